/*
 * Data holder for the contacts setting: a single public string field.
 */
package com.brivafen.wrap.config;

/** 通讯录 */
public class ContactModule {
    public String open;
}
