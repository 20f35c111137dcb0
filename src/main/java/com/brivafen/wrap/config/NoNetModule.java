/*
 * Data holder for the no-network prompt: one public string field.
 */
package com.brivafen.wrap.config;

/** 无网络提示 */
public class NoNetModule {
    public String open;
}
