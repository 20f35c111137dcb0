/*
 * Tests the push bridge calls end to end: each page call goes through PushManager to the Getui
 * SDK, and heard checks the exact callback script that comes back.
 */
package com.brivafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.webkit.WebView;

import com.brivafen.wrap.webview.WebViewInjectInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Push client id, alias and tags from the page through PushManager to the Getui SDK and back. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static WebViewInjectInterface page(MainActivity a) {
        return (WebViewInjectInterface) shadowOf((WebView) a.webViewHelper.webView).getJavascriptInterface("BRIVAFENBridge");
    }

    private static void heard(MainActivity a, String call, String result) {
        // Idles first so any posted reply runs, then matches the whole script, including encode
        // false, so the result must arrive as plain unencoded text.
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:BRIVAFENBridgeCallback('{\"methodName\":\"" + call
                + "\",\"encode\":false,\"args\":[\"" + result + "\"]}');", TestApp.lastScript(a));
    }

    @Test
    public void getuiClientIdGivesPageThisInstallsId() throws Exception {
        MainActivity a = TestApp.start(null);
        // The SDK keeps this install's client id in its getui_sdk preferences after start, and the
        // page must receive that same value.
        String cid = a.getSharedPreferences("getui_sdk", 0).getString("client_id", null);
        assertNotNull(cid);
        page(a).getuiClientId();
        heard(a, "getuiClientId", cid);
    }

    @Test
    public void getuiAliasAndTagsGivePageTheSdkResult() throws Exception {
        MainActivity a = TestApp.start(null);
        page(a).getuiAlias("u1");
        heard(a, "getuiAlias", "true");
        page(a).getuiUnAlias("u1");
        heard(a, "getuiUnAlias", "true");
        page(a).getuiUnAlias("u1");
        // Unbinding an alias that is already unbound reports false.
        heard(a, "getuiUnAlias", "false");
        page(a).getuiTags("vip, beijing");
        heard(a, "getuiTags", "0");
        SharedPreferences sdk = a.getSharedPreferences("getui_sdk", 0);
        // Tags arrive comma-separated; the space after the comma is trimmed away, so the SDK
        // stores vip,beijing and the call returns 0.
        assertEquals("vip,beijing", sdk.getString("tags", null));
    }
}
