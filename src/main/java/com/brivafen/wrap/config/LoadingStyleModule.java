/*
 * Data holder for loading style settings: three public string fields, no behaviour.
 */
package com.brivafen.wrap.config;

/** 加载样式 */
public class LoadingStyleModule {
    public String open;
    public String type;
    public String color;
}
