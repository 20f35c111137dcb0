/*
 * Data holder for the drop-down menu: string settings, colours and a ButtonItem list.
 */
package com.brivafen.wrap.config;

import java.util.List;

/** 下拉菜单 */
public class DownMenuModule {
    public String open;
    public String backgroundColor;
    public String color;
    public String lineColor;
    public List<ButtonItem> list;
}
