/*
 * Data holder for WX pay settings: ids, a key and callback addresses, all public strings.
 */
package com.brivafen.wrap.config;

/** 微信支付 */
public class WXPayModule {
    public String open;
    public String appId;
    public String macId;
    public String key;
    public String notifyUrl;
    public String clientUrl;
    public String clientBackUrl;
}
