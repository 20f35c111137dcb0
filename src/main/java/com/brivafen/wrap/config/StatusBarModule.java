/*
 * Data holder for status bar settings: four public string fields, no behaviour.
 */
package com.brivafen.wrap.config;

/** 状态栏 */
public class StatusBarModule {
    public String open;
    public String type;
    public String backgroundColor;
    public String barStyle;
}
