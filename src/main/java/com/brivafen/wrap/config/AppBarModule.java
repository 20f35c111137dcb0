/*
 * Title bar settings from the config; left and right hold the ButtonItems shown on each side.
 */
package com.brivafen.wrap.config;

import java.util.List;

/** 顶部标题栏 */
public class AppBarModule {
    public String open;
    public String title;
    public String backgroundColor;
    public String color;
    public List<ButtonItem> left;
    public List<ButtonItem> right;
}
