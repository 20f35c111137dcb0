/*
 * Data holder for the long-press menu: open plus one public string field per menu entry, ten
 * fields in all.
 */
package com.brivafen.wrap.config;

/** 长按菜单 */
public class LongPressModule {
    public String open;
    public String copyText;
    public String qrcode;
    public String qecodeOpenWeb;
    public String wxShareImg;
    public String downloadImg;
    public String copyImgUrl;
    public String openWeb;
    public String copyUrl;
    public String shareImg;
}
