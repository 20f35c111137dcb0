/*
 * Data holder for the WX login setting: one public string field.
 */
package com.brivafen.wrap.config;

/** 微信登录 */
public class WXLoginModule {
    public String open;
}
