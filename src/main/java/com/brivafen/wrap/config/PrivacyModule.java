/*
 * Data holder for the privacy dialog: type, title, content, two link texts with their links, and
 * two button texts, all strings.
 */
package com.brivafen.wrap.config;

/** 隐私政策 */
public class PrivacyModule {
    public String open;
    public String type;
    public String title;
    public String content;
    public String leftText;
    public String leftLink;
    public String rightText;
    public String rightLink;
    public String cancleBtn;
    public String confirmBtn;
}
