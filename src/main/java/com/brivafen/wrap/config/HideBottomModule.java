/*
 * Data holder for hiding the system navigation bar: one public string field.
 */
package com.brivafen.wrap.config;

/** 隐藏系统导航栏 */
public class HideBottomModule {
    public String open;
}
