/*
 * Exposes a set of methods to the page's JavaScript and sends results back to it. Each
 * @JavascriptInterface entry posts its work to the UI thread, where a helper calls into
 * MainActivity, Utils, WXManager, QQManager or PushManager. Results go out through callJavascript,
 * which wraps a method name, an encode flag and string arguments in JSON and evaluates a call to
 * BRIVAFENBridgeCallback in whichever web view was set. init must run before sharedInstance is
 * used, and setWebView must run before any callback can reach the page. The wxShareType and
 * qqShareType fields record which share entry ran, so the later share result is sent under that
 * name.
 */
package com.brivafen.wrap.webview;

import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;

import app.core.net.NetUtils;
import lib.app.sdk.PushManager;
import app.core.share.QQManager;
import app.wechat.WXManager;
import lib.app.web.view.SystemWebView;
import lib.app.web.view.X5WebView;
import com.brivafen.app.MainActivity;
import com.brivafen.model.NetInfoModel;
import com.brivafen.utils.Utils;
import com.brivafen.wrap.config.ButtonItem;
import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 原生向JS注入Android提供的接口方法，JS端引用即可调用Android端代码
 */
public class WebViewInjectInterface {

    /**
     * Single process-wide instance; it is null until init runs, and each init call replaces it.
     */
    public static WebViewInjectInterface sharedInstance;
    /**
     * Used for UI-thread posting and as the context for Utils calls; several helpers go through
     * MainActivity.instance instead of this field.
     */
    public MainActivity activity;
    /**
     * Held as Object because it may be either an X5WebView or a SystemWebView; callJavascript
     * checks the type on each call, and while it is null or of any other type no callback reaches
     * the page.
     */
    public Object webView;

    /**
     * 是否从H5中触发微信分享
     */
    public String wxShareType = null;

    /**
     * 是否从H5中触发QQ分享
     */
    public String qqShareType = null;

    public WebViewInjectInterface(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Creates a new instance on each call, so callers should read sharedInstance only after this
     * has run.
     */
    public static void init(MainActivity activity) {
        sharedInstance = new WebViewInjectInterface(activity);
    }

    @JavascriptInterface
    public void share(final String title, final String linkUrl, final String msg) {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareText(title, linkUrl, msg);
            }
        });
    }

    /**
     * Hands the path to Utils.systemShareImg on the UI thread; no result is sent from here,
     * because sendShareImgResult does that separately.
     */
    @JavascriptInterface
    public void shareImg(final String imgPath) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareSystemImage(imgPath);
            }
        });
    }

    /**
     * The argument is one comma-separated string, which shareMultipleImages splits later.
     */
    @JavascriptInterface
    public void shareMultipleImg(final String imgPaths) {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareMultipleImages(imgPaths);
            }
        });
    }

    @JavascriptInterface
    public void copyText(final String copyText) {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                copyTextToClipboard(copyText);
            }
        });
    }

    /**
     * The clipboard text is read on the UI thread and sent back asynchronously under the name
     * getClipboard.
     */
    @JavascriptInterface
    public void getClipboard() {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendClipboard();
            }
        });
    }

    @JavascriptInterface
    public void clearClipboard() {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearSystemClipboard();
            }
        });
    }

    @JavascriptInterface
    public void openBrowser(final String gotoUrl) {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openWebPage(gotoUrl);
            }
        });
    }

    /*============聊天使用===========*/
    @JavascriptInterface
    public void contactAll() {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fetchAllContacts();
            }
        });
    }

    @JavascriptInterface
    public void contactOne() {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pickOneContact();
            }
        });
    }

    @JavascriptInterface
    public void appInfo() {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fetchAppInfo();
            }
        });
    }

    @JavascriptInterface
    public void wxLogin() {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginWeChat();
            }
        });
    }

    @JavascriptInterface
    public void wxShare(final String title, final String link, final String desc, final String img) {
        // 注意调用的JS方法名要对应上
        wxShareType = "wxShare";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareToWeChat(title, link, desc, img);
            }
        });
    }

    @JavascriptInterface
    public void wxShareImg(final String img) {
        // 注意调用的JS方法名要对应上
        wxShareType = "wxShareImg";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareImageToWx(img);
            }
        });
    }


    /**
     * 分享代码响应回调
     */
    public void sendShareResult() {
        // Always sends the fixed argument "1"; the encode flag is false because the value needs no
        // decoding.
        callJavascript("share", false, "1");
    }

    /**
     * 分享图片代码响应回调
     */
    public void sendShareImgResult() {
        callJavascript("shareImg", false, "1");
    }

    /**
     * 打开相册分享多个图片回调
     */
    public void sendShareMultipleImgResult() {
        callJavascript("shareMultipleImg", false, "1");
    }

    /**
     * 添加推送接口方法
     */
    @JavascriptInterface
    public void getuiClientId() {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendGetuiClientId();
            }
        });
    }

    @JavascriptInterface
    public void getuiAlias(final String alias) {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindPushAlias(alias);
            }
        });
    }

    @JavascriptInterface
    public void getuiUnAlias(final String alias) {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unbindPushAlias(alias);
            }
        });
    }

    @JavascriptInterface
    public void getuiTags(final String tags) {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindPushTags(tags);
            }
        });
    }

    @JavascriptInterface
    public void drawerLeft(final String flag) {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dispatches ButtonItem action "99" on the UI thread; see performButtonAction99.
                performButtonAction99(flag);
            }
        });
    }

    @JavascriptInterface
    public void bottomBar(final String data) {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                performButtonAction98(data);
            }
        });
    }

    @JavascriptInterface
    public void getCacheSize() {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendCacheSize();
            }
        });
    }

    @JavascriptInterface
    public void clearCache() {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearAppCache();
            }
        });
    }

    /*==============扫描二维码====================*/
    @JavascriptInterface
    public void scan() {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dispatches button action "5" with source "js"; sendScanResult is the method that
                // later reports under the name scan.
                performJsButtonAction();
            }
        });
    }

    @JavascriptInterface
    public void listenNetInfo() {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableNetStateListener();
            }
        });
    }

    @JavascriptInterface
    public void getNetInfo() {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendNetInfo();
            }
        });
    }

    /*==============微信支付====================*/
    @JavascriptInterface
    public void wxPayNative(final String prepayId, final String packageValue, final String nonceStr,
                            final String timeStamp, final String sign) {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payWxNative(prepayId, packageValue, nonceStr, timeStamp, sign);
            }
        });
    }

    @JavascriptInterface
    public void wxPayPlatform(final String name, final String orderId, final String money) {
        // Logs only that the call arrived, not the order details, before posting the payment.
        Log.i("WebViewInjectInterface", "wxPayPlatform");
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payWithWxPlatform(name, orderId, money);
            }
        });
    }

    @JavascriptInterface
    public void qqLogin() {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginQq();
            }
        });
    }


    @JavascriptInterface
    public void qqShare(final String title, final String link, final String desc, final String img) {
        // 注意调用的JS方法名要对应上
        qqShareType = "qqShare";
        // qqShareType is set above before this post, so sendQqShareResult reports under "qqShare"
        // or "qqShareImg" according to the last QQ share entry.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareToQq(title, link, desc, img);
            }
        });
    }

    @JavascriptInterface
    public void qqShareImg(final String img) {
        // 注意调用的JS方法名要对应上
        qqShareType = "qqShareImg";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareImageToQq(img);
            }
        });
    }

    /**
     * 打开微信小程序
     * @param appId
     * @param path
     */
    @JavascriptInterface
    public void launchMiniProgram(final String appId, final String path) {
        // 注意调用的JS方法名要对应上
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startMiniProgram(appId, path);
            }
        });
    }

    /**
     * 扫码返回结果
     *
     * @param result
     */
    public void sendScanResult(String result) {
        // The scan result is forwarded unchanged with encode false.
        callJavascript("scan", false, result);
    }
    /*==============微信登录===================*/

    /**
     * WeChat login related
     */
    public final void loginWeChat() {
        WXManager.login();
    }


    /*===============微信分享=================*/
    /**
     * 分享文本
     */
    public final void shareText(String title, String linkUrl, String msg) {
        // linkUrl is passed separately, while title and msg are joined with no separator; for
        // example, "Hi" and "there" become "Hithere".
        Utils.systemShareText(activity, linkUrl, title + msg);
    }

    /**
     * 分享系统图片
     * @param sPath
     */
    public final void shareSystemImage(String sPath) {
        Utils.systemShareImg(activity, sPath);
    }

    /**
     * 分享多张图片
     *
     * @param sPaths 以逗号分隔的图片路径
     */
    public final void shareMultipleImages(String sPaths) {
        // sPaths must not be null. A string with no comma gives a one-element array, and
        // "a.jpg,,b.jpg" gives three entries, one of them empty.
        String[] images = sPaths.split(",");
        Utils.shareMultipleImg(activity, images);

    }

    /**
     * 聊天接口数据
     * 联系人
     */
    public void sendContactOneResult(String result) {
        callJavascript("contactOne", true, result);
    }

    /**
     * 聊天接口数据
     * 全部联系人
     */
    public void sendContactAllResult(String result) {
        callJavascript("contactAll", true, result);
    }

    /**
     * WeChat share
     *
     * @param title 标题
     * @param link  链接
     * @param msg   内容
     * @param img   图片地址
     */
    public final void shareToWeChat(String title, String link, String msg, String img) {
        // The argument order differs from this method's own: msg comes before link, and the fixed
        // "2" is passed as the fourth argument.
        WXManager.prepareWebpageShare(title, msg, link, "2", img);
    }

    /**
     * WeChat share
     */
    public final void shareImageToWx(String sPath) {
        WXManager.startShare(sPath);
    }

    /**
     * 微信登录接口数据
     *
     * @param jsonString
     */
    public void sendWxLoginResult(String jsonString) {
        callJavascript("wxLogin", true, jsonString);

    }

    /*=================qq登录===========================*/
    public final void loginQq() {
        QQManager.doLogin();
    }

    /*=================qq分享===========================*/
    public final void shareImageToQq(String imgUrl) {
        // Goes through MainActivity.instance rather than the activity field, so that static must
        // be set when this runs.
        MainActivity.instance.shareImgToQQ(imgUrl);
    }

    /**
     * QQ share
     *
     * @param title 标题
     * @param link  链接
     * @param msg   内容
     * @param img   图片地址
     */
    public final void shareToQq(String title, String link, String msg, String img) {
        QQManager.shareWebpage(title, msg, link, img);
    }

    /**
     * APP分享响应回调
     */
    public void sendQqShareResult() {
        // If no QQ share entry has run, qqShareType is null and no callback is sent; otherwise
        // only the method name goes out, with an empty args array.
        if (qqShareType != null) {
            callJavascript(qqShareType, false);
        }
    }


    /*=================微信分享===========================*/

    /**
     * APP分享响应回调
     */
    public void sendWxShareResult() {
        // Same rule as sendQqShareResult: nothing is sent until wxShare or wxShareImg has set the
        // type, and the last type set is reused for every later result.
        if (wxShareType != null) {
            callJavascript(wxShareType, false);
        }
    }

    /**
     * 微信支付之服务号支付
     *
     * @param result
     */
    public void sendWxPayNativeResult(String result) {
        callJavascript("wxPayNative", false, result);
    }

    /**
     * 微信支付之开放平台支付
     *
     * @param result
     */
    public void sendWxPayPlatformResult(String result) {
        callJavascript("wxPayPlatform", false, result);
    }

    /**
     * QQ登录接口数据
     *
     * @param jsonString
     */
    public void sendQqLoginResult(String jsonString) {
        callJavascript("qqLogin", true, jsonString);
    }

    /**
     * APP信息返回
     *
     * @param jsonString
     */
    public void sendAppInfoResult(String jsonString) {
        callJavascript("appInfo", true, jsonString);
    }

    public final void sendCacheSize() {
        // 调用javascript
        callJavascript("getCacheSize", false, "" + MainActivity.instance.getCacheSize());
    }

    public final void sendClipboard() {
        // 调用javascript
        String clipBoardText = Utils.getClipBoardText();
        // A null clipboard is sent as "", so args always holds one string.
        callJavascript("getClipboard", false, clipBoardText == null ? "" : clipBoardText);
    }

    /**
     * 获取网络状态变化回调
     *
     * @param jsonString
     */
    public void sendListenNetInfoResult(String jsonString) {
        callJavascript("listenNetInfo", true, jsonString);
    }

    public final void sendNetInfo() {
        // 调用javascript
        try {
            // The model is serialized with Gson and then URL-encoded as UTF-8, with encode set to
            // true to mark this; any exception is printed and no getNetInfo callback is sent.
            NetInfoModel model = NetUtils.getNetInfo();
            Gson gson = new Gson();
            callJavascript("getNetInfo", true,
                    URLEncoder.encode(gson.toJson(model, NetInfoModel.class), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendGetuiClientId() {
        // 调用javascript
        String cid = PushManager.getClientId();
        // The client id is passed as returned; unlike sendClipboard, no substitute is made for
        // null.
        callJavascript("getuiClientId", false, cid);

    }

    /**
     * 回调JS脚本
     */
    public final void callJavascript(String methodName, boolean needEncode, String... param) {
        // Stays null if building the JSON throws, and in that case the web view branches below
        // skip evaluation.
        String jsCode = null;
        try {
            JSONObject j = new JSONObject();
            j.put("methodName", methodName);
            j.put("encode", needEncode);//是否进行utf-8转码
            JSONArray array = new JSONArray();
            // Each vararg becomes one array entry, in order; with no params, as in
            // sendQqShareResult, args is an empty array.
            for (int i = 0; i < param.length; i++) {
                array.put(param[i]);
            }
            j.put("args", array);//传参数内容
            // 转义反斜杠和单引号，保证json原样放入JS单引号字串
            String json = j.toString().replace("\\", "\\\\").replace("'", "\\'");
            // For callJavascript("share", false, "1") the code is
            // javascript:BRIVAFENBridgeCallback('{"methodName":"share","encode":false,"args":["1"]}');
            // so the page receives the whole JSON as one string argument.
            jsCode = "javascript:BRIVAFENBridgeCallback('" + json + "');";//最终会把json拼接为字串
            Log.d("WebViewInjectInterface", "doJSCallback code:" + jsCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // instanceof is false for null, so nothing is evaluated before setWebView has been called.
        if (webView instanceof X5WebView) {
            if (jsCode != null) ((X5WebView)webView).evaluateJavascript(jsCode, null);
        } else  if (webView instanceof SystemWebView) {
            if (jsCode != null) {
                // evaluateJavascript is used from API 19 (KITKAT) on; older versions run the
                // javascript: URL through loadUrl instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    ((SystemWebView)webView).evaluateJavascript(jsCode, null);
                } else {
                    ((SystemWebView)webView).loadUrl(jsCode);
                }
            }
        }

    }

    /**
     * Replacing the web view redirects every later callback to the new one.
     */
    public void setWebView(Object webView) {
        this.webView = webView;
    }

    /****************************************************/
    /***********定义方法区域**************************/
    /**************************************************/

    /**
     * 发起扫描二维码
     */
    public final void performJsButtonAction() {
        // Builds a fresh ButtonItem with only action "5" set and passes "js" as the source to
        // Utils.doBtnAction.
        ButtonItem baseItem = new ButtonItem();
        baseItem.action = "5";
        Utils.doBtnAction(activity, baseItem, "js");
    }

    public final void copyTextToClipboard(String copyText) {
        Utils.copyToClipboard(copyText);
        // Shows a fixed toast after copying; no result is sent to the page for copyText.
        Utils.safeShowToast(activity, "\u590d\u5236\u6210\u529f");
    }

    public final void clearSystemClipboard() {
        Utils.clearClipboard();
        // Sent with no arguments once the clipboard has been cleared, as a completion signal.
        callJavascript("clearClipboard", false);
    }

    public final void fetchAllContacts() {
        MainActivity.instance.getAllContacts();
    }

    public final void pickOneContact() {
        MainActivity.instance.pickOneContact();
    }

    public final void enableNetStateListener() {
        // Only turns listening on and sends nothing here; sendListenNetInfoResult is the method
        // that reports under listenNetInfo.
        MainActivity.instance.setListernerNetState(true);
    }

    public final void bindPushAlias(String alias) {
        // Converts the bind result to text by concatenation and sends it under getuiAlias;
        // unbindPushAlias below follows the same pattern under getuiUnAlias.
        callJavascript("getuiAlias", false, "" + PushManager.bindAlias(alias));
    }

    public final void unbindPushAlias(String alias) {
        callJavascript("getuiUnAlias", false, "" + PushManager.unbindAlias(alias));
    }

    /**
     * @param tags 以逗号分隔的标签
     */
    public final void bindPushTags(String tags) {
        // tags must not be null; "a,b" is passed as two tags, and a string with no comma as one.
        callJavascript("getuiTags", false, "" + PushManager.bindTags(tags.split(",")));
    }

    public final void clearAppCache() {
        MainActivity.instance.clearCache();
        // Sent after clearCache returns, with an empty args array.
        callJavascript("clearCache", false);
    }

    /**
     * 启动小程序
     *
     * @param appId
     * @param path
     */
    public final void startMiniProgram(String appId, String path) {
        WXManager.launchMiniProgram(appId, path);
    }

    /**
     * 微信支付-服务号支付
     *
     * @param prepayId
     * @param packageValue
     * @param nonceStr
     * @param timeStamp
     * @param sign
     */
    public final void payWxNative(String prepayId, String packageValue, String nonceStr, String timeStamp, String sign) {
        WXManager.payNative(prepayId, packageValue, nonceStr, timeStamp, sign);
    }

    /**
     * 微信支付-开放平台支付
     *
     * @param name
     * @param orderId
     * @param money
     */
    public final void payWithWxPlatform(String name, String orderId, String money) {
        WXManager.payPlatform(name, orderId, money);
    }

    /**
     * 点击底部按钮或左边菜单按钮
     */
    public final void performButtonAction98(String action) {
        ButtonItem baseItem = new ButtonItem();
        // Builds a fresh ButtonItem with only action "98" set and passes an empty source string,
        // unlike the "js" source used for scanning.
        baseItem.action = "98";
        Utils.doBtnAction(activity, baseItem, "");
    }
    /**
     * 点击底部按钮或左边菜单按钮
     */
    public final void performButtonAction99(String action) {
        ButtonItem baseItem = new ButtonItem();
        baseItem.action = "99";
        Utils.doBtnAction(activity, baseItem, "");
    }

    public final void fetchAppInfo() {
        MainActivity.instance.getAppInfo();
    }

    public final void openWebPage(final String url) {
        // Leaves the opening of the URL entirely to Utils.doOpenWeb, which uses the activity as
        // its context.
        Utils.doOpenWeb(activity, url);
    }
}
