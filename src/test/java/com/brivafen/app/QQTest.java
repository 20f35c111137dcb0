/*
 * Tests the QQ bridge calls. start sets the QQ app id in the app's metadata and can install the QQ
 * package. answer plays QQ's part by returning a response for the request the app started, and
 * heard checks the callback script that follows. The last two tests cover QQ not being installed
 * and an empty app id.
 */
package com.brivafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.util.Base64;
import android.webkit.WebView;

import com.brivafen.wrap.webview.WebViewInjectInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** QQ login and share from the page through QQManager to the QQ app and back. */
@RunWith(RobolectricTestRunner.class)
public class QQTest {

    private MainActivity start(String appId, boolean installed) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app id is read from manifest metadata, so it is set there before the activity
        // starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("QQ_APPID", appId);
        if (installed) {
            // Installing a package named com.tencent.mobileqq makes QQ appear installed.
            PackageInfo qq = new PackageInfo();
            qq.packageName = "com.tencent.mobileqq";
            shadowOf(app.getPackageManager()).installPackage(qq);
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return TestApp.start(null);
    }

    private static WebViewInjectInterface page(MainActivity a) {
        return (WebViewInjectInterface) shadowOf((WebView) a.webViewHelper.webView).getJavascriptInterface("BRIVAFENBridge");
    }

    /** QQ's answer to the request QQ got, delivered as the activity result. */
    private static Intent answer(MainActivity a, String response) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The request must use code 11101 and target the QQ package.
        assertEquals(11101, r.requestCode);
        assertEquals("com.tencent.mobileqq", r.intent.getPackage());
        // The response JSON goes back under key_response as QQ's result.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("key_response", response));
        ShadowLooper.idleMainLooper();
        // The request intent is returned so tests can check what was sent.
        return r.intent;
    }

    private static void heard(MainActivity a, String call) {
        // A substring match up to the end of args, with the whole script shown as the failure
        // message.
        assertTrue(TestApp.lastScript(a), TestApp.lastScript(a).contains("{\"methodName\":" + call + "]}"));
    }

    @Test
    public void qqLoginGivesPageTheAnswer() throws Exception {
        MainActivity a = start("1101", true);
        page(a).qqLogin();
        assertEquals("action_login", answer(a, "{\"openid\":\"O1\"}").getStringExtra("key_action"));
        // Login replies with encode true, so the response JSON arrives URL-encoded:
        // {"openid":"O1"} becomes %7B%22openid%22%3A%22O1%22%7D.
        heard(a, "\"qqLogin\",\"encode\":true,\"args\":[\"%7B%22openid%22%3A%22O1%22%7D\"");
    }

    @Test
    public void qqShareSendsWebPage() throws Exception {
        MainActivity a = start("1101", true);
        page(a).qqShare("T1", "https://example.com/p", "D1", "https://example.com/i.png");
        Intent req = answer(a, "{}");
        // The share request carries title, targetUrl and summary as extras.
        assertEquals("T1", req.getStringExtra("title"));
        assertEquals("https://example.com/p", req.getStringExtra("targetUrl"));
        assertEquals("D1", req.getStringExtra("summary"));
        heard(a, "\"qqShare\",\"encode\":false,\"args\":[");
    }

    @Test
    public void qqShareImgDownloadsThenSendsImage() throws Exception {
        final MainActivity a = start("1101", true);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 30x20 PNG passed as a data address. The request to QQ only appears after this image is
        // saved locally, hence the wait below.
        page(a).qqShareImg("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        TestApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivityForResult() != null;
            }
        });
        Intent req = answer(a, "{}");
        // imageLocalUrl names the saved file, which must be non-empty.
        assertTrue(new File(req.getStringExtra("imageLocalUrl")).length() > 0);
        heard(a, "\"qqShareImg\",\"encode\":false,\"args\":[");
    }

    @Test
    public void qqMissingTellsUser() throws Exception {
        MainActivity a = start("1101", false);
        page(a).qqLogin();
        // Without the QQ package, login only shows a toast and starts nothing.
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void noQQAppIdTurnsQQOff() throws Exception {
        // An empty app id with QQ installed: none of the three calls shows a toast or starts QQ.
        MainActivity a = start("", true);
        page(a).qqLogin();
        page(a).qqShare("T1", "https://example.com/p", "D1", "");
        page(a).qqShareImg("data:,");
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }
}
