/*
 * Splash ad settings read from the config JSON; every value, time included, is kept as a string.
 */
package com.brivafen.wrap.config;

/** 开屏广告 */
public class ADModule {
    public String open;
    public String time;
    public String action;
    public String url;
}
