/*
 * Data holder for install and notification tips: one public string field.
 */
package com.brivafen.wrap.config;

/** 安装提示和通知提示 */
public class InstallTipModule {
    public String open;
}
