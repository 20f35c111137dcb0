/*
 * Data holder for swipe-back: one public string field.
 */
package com.brivafen.wrap.config;

/** 滑动返回 */
public class SwipeBackModule {
    public String open;
}
