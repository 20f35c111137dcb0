/*
 * Data holder for the guide page settings: two public string fields.
 */
package com.brivafen.wrap.config;

/** 引导页 */
public class GuideModule {
    public String open;
    public String color;
}
