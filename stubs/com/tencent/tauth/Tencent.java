// Plain stand-in for the QQ open SDK (com.tencent.tauth, not served on Maven Central),
// written from the app's calls only. The QQ app and its sign-in service are outside the app:
// this class starts QQ's activity and reads back what QQ answers.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ 互联入口
 */
public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String QQ_ACTION = "com.tencent.mobileqq.action.SDK";
    public static final int REQUEST_CODE = 11101;

    /**
     * 最近一次请求的回调，onActivityResultData 未传回调时使用
     */
    public static IUiListener lastListener = null;

    public String appId;
    public Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = newQQIntent("action_login");
        intent.putExtra("scope", scope);
        return startQQ(activity, intent, listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = newQQIntent("action_share");
        intent.putExtras(params);
        startQQ(activity, intent, listener);
    }

    private Intent newQQIntent(String action) {
        Intent intent = new Intent(QQ_ACTION).setPackage(QQ_PACKAGE);
        intent.putExtra("appid", appId);
        intent.putExtra("key_action", action);
        return intent;
    }

    private int startQQ(Activity activity, Intent intent, IUiListener listener) {
        lastListener = listener;
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
            return 0;
        } catch (ActivityNotFoundException e) {
            Log.i("Tencent", "QQ activity not found: " + e.getMessage());
            listener.onError(new UiError(-6, "QQ not found", e.getMessage()));
            return -1;
        }
    }

    /**
     * QQ 返回结果：RESULT_OK 带 key_response(JSON) 为完成，RESULT_CANCELED 为取消，其余为错误
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        IUiListener l = listener != null ? listener : lastListener;
        if (l == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            String response = data == null ? null : data.getStringExtra("key_response");
            try {
                l.onComplete(response == null ? new JSONObject() : new JSONObject(response));
            } catch (JSONException e) {
                l.onError(new UiError(-4, "json error", response));
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            l.onCancel();
        } else {
            int code = data == null ? resultCode : data.getIntExtra("key_error_code", resultCode);
            String msg = data == null ? null : data.getStringExtra("key_error_msg");
            String detail = data == null ? null : data.getStringExtra("key_error_detail");
            l.onError(new UiError(code, msg, detail));
        }
        return true;
    }
}
