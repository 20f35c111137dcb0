/*
 * Receives WeChat SDK callbacks, hands each intent to the shared WXManager.api, and routes each
 * response type to WXManager before closing. The activity has no UI: every path ends in finish(),
 * either because the API is missing or rejects the intent, or after onReq or onResp has run.
 * onCreate and onNewIntent both go through handleIntent, so a reused instance also processes a new
 * callback.
 */
package com.bcloud.DDDRPILD.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.wechat.WXManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信登录、分享、支付结果回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so later getIntent calls return this callback and
        // not the one that created the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // When the SDK accepts the intent it calls onReq or onResp, and those finish; when it
        // rejects the intent or the API is null, nothing else would close the activity.
        if (WXManager.api == null || !WXManager.api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("WXEntryActivity", "onResp type:" + resp.getType() + " errCode:" + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // Only a successful auth passes the SendAuth code; any other errCode passes null.
            WXManager.onAuthResult(resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : null);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // The share result reaches the web page as the errCode in decimal text, so 0 becomes
            // "0".
            WXManager.notifyWebView(String.valueOf(resp.errCode));
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WXManager.onPayResult(resp.errCode);
        }
        finish();
    }
}
