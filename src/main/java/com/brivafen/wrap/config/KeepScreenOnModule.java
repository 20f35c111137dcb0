/*
 * Data holder for keeping the screen on: one public string field.
 */
package com.brivafen.wrap.config;

/** 屏幕常亮 */
public class KeepScreenOnModule {
    public String open;
}
