/*
 * Data holder for pull-to-refresh: one public string field.
 */
package com.brivafen.wrap.config;

/** 下拉刷新 */
public class RefreshModule {
    public String open;
}
