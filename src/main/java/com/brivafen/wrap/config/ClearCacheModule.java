/*
 * Data holder for cache-clearing settings: two public string fields and no behaviour.
 */
package com.brivafen.wrap.config;

/** 清理缓存 */
public class ClearCacheModule {
    public String open;
    public String auto_clear;
}
