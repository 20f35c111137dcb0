/*
 * Data holder for the side menu: string settings, colours, showIcon and a ButtonItem list.
 */
package com.brivafen.wrap.config;

import java.util.List;

/** 侧滑菜单 */
public class NavMenuModule {
    public String open;
    public String showIcon;
    public String backgroundColor;
    public String color;
    public String lineColor;
    public List<ButtonItem> list;
}
