/*
 * Public string fields for app, device and signing-certificate details, with no logic or defaults,
 * so any field left unset stays null.
 */
package com.brivafen.model;

/** 应用信息, 以json返回给h5 */
public class AppInfoModel {
    public String appID;
    public String appVersion;
    public String appName;
    public String appURL;
    public String packageName;
    public String platformVersion;
    public String deviceName;
    public String deviceID;
    public String certMD5;
    public String certSHA1;
}
