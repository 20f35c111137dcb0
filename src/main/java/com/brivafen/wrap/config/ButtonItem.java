/*
 * Data holder for one button entry: action, icon, label and url, all public strings.
 */
package com.brivafen.wrap.config;

/** 按钮配置项 */
public class ButtonItem {
    public String action;
    public String icon;
    public String label;
    public String url;
}
