package com.bcloud.DDDRPILD.wxapi;

/**
 * 微信支付结果回调, 处理同 WXEntryActivity
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
