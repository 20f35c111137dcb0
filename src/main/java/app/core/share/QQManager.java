/*
 * Keeps process-wide QQ SDK state in static fields and runs QQ login and sharing from the main
 * activity. init must run first: it stores the activity and enables the feature only when the
 * QQ_APPID meta value is non-empty, and then it creates the Tencent instance. Each request records
 * its listener in currentListener so onActivityResult hands the returned data to it. A login
 * result is URL-encoded and sent to the page through WebViewInjectInterface. A share success or
 * cancel is reported to the page the same way.
 */
package app.core.share;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brivafen.app.MainActivity;
import com.brivafen.utils.Utils;
import com.brivafen.wrap.webview.WebViewInjectInterface;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URLEncoder;

/**
 * QQ 登录与分享
 */
public class QQManager {
    public static String appId               = "";
    public static Tencent tencent            = null;
    public static MainActivity activity      = null;
    /**
     * False until init finds an app id; isInstalled checks it first, so tencent is not touched
     * while it is still null.
     */
    public static boolean enabled            = false;
    public static IUiListener currentListener = null;

    public static void init(MainActivity activity)
    {
        QQManager.activity = activity;

        appId = Utils.getMeta(activity, "QQ_APPID");
        if (appId == null || appId.isEmpty()) {
            enabled = false;
            return;
        }

        enabled = true;
        tencent = Tencent.createInstance(appId, activity.getApplicationContext());
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isInstalled() {
        // Short-circuit: tencent is reached only when enabled is true, which means init has
        // created it.
        return enabled && tencent.isQQInstalled(activity);
    }

    public static void doLogin()
    {
        if (!isEnabled()) {
            return;
        }
        if (!isInstalled()) {
            Utils.safeShowToast(activity, "未安装QQ");
            return;
        }

        // Set before login starts so that onActivityResult sends the reply to the login listener
        // rather than the share listener.
        currentListener = loginListener;
        tencent.login(activity, "all", loginListener);
    }

    public static void shareWebpage(String title, String summary, String url, String imageUrl)
    {
        if (!isEnabled()) {
            return;
        }
        if (!isInstalled()) {
            Utils.safeShowToast(activity, "未安装QQ");
            return;
        }

        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);

        currentListener = shareListener;
        tencent.shareToQQ(activity, params, shareListener);
    }

    /**
     * 分享本地图片（可在工作线程调用，切回UI线程发起）
     */
    public static void shareImage(final String localPath)
    {
        // No enabled or installed check is made here, so init must already have created tencent;
        // posting to the UI thread lets callers on worker threads start the share.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, localPath);

                currentListener = shareListener;
                tencent.shareToQQ(activity, params, shareListener);
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Call this from the activity's onActivityResult. The result goes to currentListener,
        // which belongs to whichever request started last.
        Tencent.onActivityResultData(requestCode, resultCode, data, currentListener);
    }

    public static IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            Log.i("QQManager", "login onComplete:" + response);
            try {
                // The response text is URL-encoded as UTF-8 before it goes to the page; an
                // encoding or bridge failure is only printed.
                WebViewInjectInterface.sharedInstance.sendQqLoginResult(URLEncoder.encode(response.toString(), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError error) {
            Log.i("QQManager", "login onError:" + error);
            Utils.safeShowToast(activity, "QQ登录失败");
        }

        @Override
        public void onCancel() {
            Log.i("QQManager", "login onCancel");
            Utils.safeShowToast(activity, "取消授权");
        }
    };

    public static IUiListener shareListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            Log.i("QQManager", "share onComplete:" + response);
            WebViewInjectInterface.sharedInstance.sendQqShareResult();
        }

        @Override
        public void onError(UiError error) {
            Log.i("QQManager", "share onError:" + error);
            Utils.safeShowToast(activity, "分享失败");
        }

        @Override
        public void onCancel() {
            Log.i("QQManager", "share onCancel");
            // A cancel reports to the page exactly like a success; only an error differs, showing
            // a toast instead.
            WebViewInjectInterface.sharedInstance.sendQqShareResult();
        }
    };
}
