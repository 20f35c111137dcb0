/*
 * Drives the page bridge's WeChat calls end to end under Robolectric, with the test playing both
 * the WeChat app and the billing server. A local HttpServer answers each request with a small PNG,
 * except paths under /pay: for those it decodes the body, records it in billed, and replies with
 * an encoded result. start sets the app id, can install a fake WeChat package, and points the pay
 * URLs at the server. wechat then waits for the intent the SDK started, answer sends a response
 * back through the app's entry activities, and heard checks the script the page received.
 */
package com.brivafen.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import app.wechat.WXManager;

import com.bcloud.DDDRPILD.wxapi.WXEntryActivity;
import com.bcloud.DDDRPILD.wxapi.WXPayEntryActivity;
import com.brivafen.utils.JwtUtils;
import com.brivafen.wrap.config.AppConfig;
import com.brivafen.wrap.webview.WebViewInjectInterface;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** WeChat login, share, pay and mini program through the OpenSDK; the test plays WeChat and the billing server. */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    /**
     * Bound to port 0 so the system picks a free port; stopped after every test.
     */
    private HttpServer server;
    /**
     * Written on the server's thread and read on the test thread, hence the concurrent map.
     */
    private final Map<String, JSONObject> billed = new ConcurrentHashMap<String, JSONObject>();
    /**
     * While null, pay requests get the "unpaid" result with code "0"; once set, they get code "1"
     * with this object as data.
     */
    private JSONObject order;
    private byte[] png;
    private String url;
    private Application app;

    @Before
    public void serve() throws Exception {
        // A 30 × 20 PNG, used as every served image and as the image-share payload.
        Bitmap b = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                String path = x.getRequestURI().getPath();
                byte[] body = png;
                try {
                    if (path.startsWith("/pay")) {
                        // The \A delimiter makes next() return the whole body as one token.
                        String d = new Scanner(x.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
                        // The first two characters of the body are skipped before it is
                        // URL-decoded and passed to the decoder.
                        billed.put(path, JwtUtils.mainDecode(URLDecoder.decode(d.substring(2), "UTF-8")));
                        JSONObject r = order == null ? new JSONObject().put("code", "0").put("msg", "unpaid")
                                : new JSONObject().put("code", "1").put("msg", "ok").put("data", order);
                        body = new JSONObject().put("r", JwtUtils.mainEncode(r)).toString().getBytes("UTF-8");
                    }
                } catch (Exception e) {
                    // handle may throw only IOException, so JSON and decoding errors are wrapped.
                    throw new IOException(e);
                }
                x.sendResponseHeaders(200, body.length);
                x.getResponseBody().write(body);
                x.close();
            }
        });
        server.start();
        // The trailing slash lets paths such as "pay/create" be appended directly.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private MainActivity start(String appId, boolean installed) throws Exception {
        app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // The app reads its id from the WX_APPID metadata; an empty id is used below as the "off"
        // case.
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("WX_APPID", appId);
        if (installed) {
            // The fake WeChat package is signed with the value held in the SDK's static signature
            // field.
            Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            sig.setAccessible(true);
            PackageInfo wx = new PackageInfo();
            wx.packageName = "com.tencent.mm";
            wx.signatures = new Signature[] {new Signature((String) sig.get(null))};
            wx.applicationInfo = new ApplicationInfo();
            wx.applicationInfo.metaData = new Bundle();
            // The pay tests expect the pay request to arrive at this class name.
            wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
            shadowOf(pm).installPackage(wx);
        }
        // These static share fields would otherwise carry one test's values into the next.
        WXManager.shareImageUrl = null;
        WXManager.shareTitle = null;
        AppConfig config = TestApp.shippedConfig();
        config.wxPay.macId = "M1";
        config.wxPay.clientUrl = url + "pay/create";
        config.wxPay.clientBackUrl = url + "pay/back";
        return TestApp.start(config);
    }

    private static WebViewInjectInterface page(MainActivity a) {
        // The bridge object the page would reach under the name BRIVAFENBridge.
        return (WebViewInjectInterface) shadowOf((WebView) a.webViewHelper.webView).getJavascriptInterface("BRIVAFENBridge");
    }

    private Bundle wechat(String entry) throws Exception {
        // The SDK may start WeChat from another thread, so this waits, up to the helper's 10 s
        // limit, for an intent to appear.
        TestApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(entry, i.getComponent().getClassName());
        return i.getExtras();
    }

    private void answer(Class<? extends Activity> entry, BaseResp resp) {
        Bundle b = new Bundle();
        // The response is written into a bundle, and the extras below are added alongside it
        // before the entry activity is launched.
        resp.toBundle(b);
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        Intent i = new Intent(app, entry).putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", pkg).putExtra("_mmessage_checksum", a.a(content, 1, pkg));
        // Builds and sets up the app's entry activity with this intent, as if WeChat had returned
        // the result.
        Robolectric.buildActivity(entry, i).setup();
        ShadowLooper.idleMainLooper();
    }

    private static void heard(MainActivity a, String call) {
        // The script itself is the failure message, so a mismatch shows what the page actually
        // received.
        assertTrue(TestApp.lastScript(a), TestApp.lastScript(a).contains("{\"methodName\":" + call + "]}"));
    }

    private static void tap(String label) {
        ArrayList<View> found = new ArrayList<View>();
        // Finds the label in the latest dialog and clicks its parent cell, which holds the click
        // listener.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
    }

    @Test
    public void wxLoginGivesPageTheCode() throws Exception {
        MainActivity a = start("wx1", true);
        page(a).wxLogin();
        Bundle req = wechat("com.tencent.mm.plugin.base.stub.WXEntryActivity");
        // The auth request must carry this fixed state string.
        assertEquals("wechat_sdk_auth", req.getString("_wxapi_sendauth_req_state"));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "C1";
        answer(WXEntryActivity.class, resp);
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        // The code "C1" must reach the page as the wxLogin result, with encode true.
        heard(a, "\"wxLogin\",\"encode\":true,\"args\":[\"C1\"");
    }

    @Test
    public void wxShareSendsLinkWithThumbnailFromItsAddress() throws Exception {
        MainActivity a = start("wx1", true);
        // The thumbnail address points at the test server, which returns the PNG.
        page(a).wxShare("T1", "https://example.com/p", "D1", url + "t.png");
        ShadowLooper.idleMainLooper();
        // Tapping this share option must select the timeline scene, as the next check asserts.
        tap("朋友圈");
        Bundle req = wechat("com.tencent.mm.plugin.base.stub.WXEntryActivity");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertEquals("T1", req.getString("_wxobject_title"));
        assertEquals("https://example.com/p", req.getString("_wxwebpageobject_webpageUrl"));
        // Bytes 1 to 3 of every PNG file are the ASCII letters "PNG", proving the thumbnail holds
        // image data.
        assertEquals("PNG", new String(req.getByteArray("_wxobject_thumbdata"), 1, 3, "US-ASCII"));
        answer(WXEntryActivity.class, new SendMessageToWX.Resp());
        heard(a, "\"wxShare\",\"encode\":false,\"args\":[");
    }

    @Test
    public void wxShareImgSendsImage() throws Exception {
        MainActivity a = start("wx1", true);
        page(a).wxShareImg("data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP));
        ShadowLooper.idleMainLooper();
        tap("朋友圈");
        Bundle req = wechat("com.tencent.mm.plugin.base.stub.WXEntryActivity");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertNotNull(req.getByteArray("_wximageobject_imageData"));
        answer(WXEntryActivity.class, new SendMessageToWX.Resp());
        heard(a, "\"wxShareImg\",\"encode\":false,\"args\":[");
    }

    @Test
    public void wxPayNativePaysAndReportsBack() throws Exception {
        MainActivity a = start("wx1", true);
        // The five arguments map in order to prepayid, package, noncestr, timestamp and sign, so
        // "V" + i must meet key i.
        page(a).wxPayNative("V0", "V1", "V2", "V3", "V4");
        Bundle req = wechat("com.tencent.mm.Pay");
        String[] keys = {"prepayid", "packagevalue", "noncestr", "timestamp", "sign"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals("V" + i, req.getString("_wxapi_payreq_" + keys[i]));
        }
        // A default PayResp has errCode 0. The page hears "0", and the report to /pay/back carries
        // stat "3" with the original prepayid.
        answer(WXPayEntryActivity.class, new PayResp());
        heard(a, "\"wxPayNative\",\"encode\":false,\"args\":[\"0\"");
        JSONObject back = billed("/pay/back");
        assertEquals("3", back.getString("stat"));
        assertEquals("V0", back.getJSONObject("config").getString("prepayid"));
    }

    @Test
    public void wxPayPlatformCreatesOrderPaysAndReportsBack() throws Exception {
        // org.json accepts unquoted keys and values, so this parses as five string fields.
        order = new JSONObject("{pay_id:PAY1,prepay_id:PP1,nonce_str:N2,sign:S2,timeStamp:T2}");
        MainActivity a = start("wx1", true);
        page(a).wxPayPlatform("Goods", "O1", "9.9");
        Bundle req = wechat("com.tencent.mm.Pay");
        JSONObject created = billed.get("/pay/create");
        // The order request must carry the configured app key together with the order id and
        // amount from the page.
        assertEquals("local-app-key", created.getString("app_key"));
        assertEquals("O1", created.getJSONObject("config").getString("orderid"));
        assertEquals("9.9", created.getJSONObject("config").getString("money"));
        assertEquals("PP1", req.getString("_wxapi_payreq_prepayid"));
        PayResp resp = new PayResp();
        // ERR_USER_CANCEL is -2. The page hears "-2", and the report carries stat "2" with the
        // pay_id from the created order.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(WXPayEntryActivity.class, resp);
        heard(a, "\"wxPayPlatform\",\"encode\":false,\"args\":[\"-2\"");
        JSONObject back = billed("/pay/back");
        assertEquals("2", back.getString("stat"));
        assertEquals("PAY1", back.getString("pay_id"));
    }

    @Test
    public void launchMiniProgramAsksWeChat() throws Exception {
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        MainActivity a = start("wx1", true);
        page(a).launchMiniProgram("gh_1", "pages/a");
        ShadowLooper.idleMainLooper();
        // The query's selection arguments must be the app id, the program id, the path, "0" and an
        // empty string.
        assertArrayEquals(new String[] {"wx1", "gh_1", "pages/a", "0", ""}, WeChatProvider.args);
    }

    @Test
    public void weChatMissingOrOffSendsNothing() throws Exception {
        MainActivity a = start("wx1", false);
        page(a).wxLogin();
        ShadowLooper.idleMainLooper();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // With an empty app id, neither a toast nor an intent may appear; reset clears the toast
        // left by the first half.
        a = start("", true);
        ShadowToast.reset();
        page(a).wxLogin();
        page(a).wxShareImg("data:,");
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Waits for the server thread to record a request at this path, then returns its decoded body.
     */
    private JSONObject billed(final String path) throws Exception {
        TestApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return billed.containsKey(path);
            }
        });
        return billed.get(path);
    }

    public static class WeChatProvider extends ContentProvider {
        /**
         * Static so the test can read it without a handle on the provider instance.
         */
        static String[] args;

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Records selection arguments only for paths ending in "Miniprogram" and keeps the
            // earlier value for any other query. A null cursor is returned.
            args = u.getPath().endsWith("Miniprogram") ? a : args;
            return null;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
