/*
 * Data holder for the X5 kernel switch: one public string field.
 */
package com.brivafen.wrap.config;

/** 使用X5内核 */
public class X5Module {
    public String open;
}
