/*
 * Data holder for back-key settings: six public string fields and no behaviour.
 */
package com.brivafen.wrap.config;

/** 返回键 */
public class BackBtnModule {
    public String open;
    public String back;
    public String type;
    public String exitConfirm;
    public String stat;
    public String clearCookie;
}
