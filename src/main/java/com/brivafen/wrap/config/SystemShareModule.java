/*
 * Data holder for system share: one public string field.
 */
package com.brivafen.wrap.config;

/** 系统分享 */
public class SystemShareModule {
    public String open;
}
