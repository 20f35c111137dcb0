/*
 * Data holder for the mini program launch setting: one public string field.
 */
package com.brivafen.wrap.config;

/** 打开微信小程序 */
public class LaunchMiniProgramModule {
    public String open;
}
