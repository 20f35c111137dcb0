/*
 * Data holder for the WX share setting: one public string field.
 */
package com.brivafen.wrap.config;

/** 微信分享 */
public class WXShareModule {
    public String open;
}
