/*
 * Data holder for a custom user agent: open, type and content strings.
 */
package com.brivafen.wrap.config;

/** 自定义UserAgent */
public class UserAgentModule {
    public String open;
    public String type;
    public String content;
}
