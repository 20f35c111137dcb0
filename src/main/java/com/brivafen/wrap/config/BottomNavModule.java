/*
 * Data holder for the bottom navigation bar: string settings, three colours and a ButtonItem list.
 */
package com.brivafen.wrap.config;

import java.util.List;

/** 底部导航栏 */
public class BottomNavModule {
    public String open;
    public String showType;
    public String backgroundColor;
    public String color;
    public String selectedColor;
    public List<ButtonItem> list;
}
