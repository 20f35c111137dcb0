/*
 * Robolectric tests that drive MainActivity's WebView hooks the way a page would: the file
 * chooser, download links, long-press menus, the injected JavaScript bridge, the back-key exit and
 * the main-frame error view. Each test starts its own activity through TestApp.start, with null or
 * a shipped config changed beforehand. The helpers fire the WebView's registered clients and
 * listeners through Robolectric shadows, then idle the main looper so posted work runs. They read
 * or click bottom-sheet entries by walking the latest dialog's views, and poll for a toast or a
 * started activity when the work finishes later.
 */
package com.brivafen.app;

import static android.Manifest.permission.*;
import static android.webkit.WebView.HitTestResult.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.*;
import android.webkit.*;
import android.widget.TextView;


import app.wechat.WXManager;

import com.bcloud.DDDRPILD.R;
import com.brivafen.wrap.config.AppConfig;
import com.brivafen.wrap.webview.WebViewInjectInterface;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.*;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.*;
import java.lang.reflect.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Callable;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The web view's joins to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebViewJoinsTest {

    /**
     * Last value the page's file-chooser callback received, or null after a cancel; pick installs
     * the callback that writes it, and it is never reset, so each assert checks the newest answer.
     */
    static Uri[] chosen;

    @Test
    public void fileInputChoosesThroughSheetAndAnswersPage() throws Exception {
        MainActivity activity = TestApp.start(null);
        grant(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA, RECORD_AUDIO);
        // Each pair is a sheet label and what it must start: for capture entries the intent
        // action, for chooser entries the MIME type of the intent wrapped in EXTRA_INTENT.
        String[][] cases = {{"拍照", MediaStore.ACTION_IMAGE_CAPTURE}, {"录像", MediaStore.ACTION_VIDEO_CAPTURE},
                {"文件", "image/*,video/*,audio/*"}, {"图片", "image/*"}, {"视频", "video/*"}};
        for (String[] c : cases) {
            pick(activity, "image/*", "video/*");
            sheet(c[0]);
            Intent i = shadowOf(activity).getNextStartedActivityForResult().intent;
            // Anything but ACTION_CHOOSER counts as a capture; a capture result carries no data,
            // so the page must get back the EXTRA_OUTPUT uri the app supplied, while chooser
            // results hand back a made-up content uri.
            boolean capture = !Intent.ACTION_CHOOSER.equals(i.getAction());
            assertEquals(c[1], capture ? i.getAction() : ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
            Uri uri = capture ? (Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : Uri.parse("content://media/" + c[0]);
            shadowOf(activity).receiveResult(i, Activity.RESULT_OK, capture ? null : new Intent().setData(uri));
            assertArrayEquals(new Uri[]{uri}, chosen);
        }
        pick(activity, "video/*");
        assertEquals(Arrays.asList("选择文件", "录像", "文件", "视频"), sheet(null));
        // Cancelling the sheet must still answer the page, with null; idling runs the posted
        // cancel handling first.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertNull(chosen);
    }

    @Test
    public void downloadLinkAsksPermissionThenDownloadsAndTells() throws Exception {
        // Port 0 lets the system pick a free local port, read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "downloaded".getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        AppConfig config = TestApp.shippedConfig();
        // The apk half of this test expects an install activity to be started with this option set
        // to "1".
        config.installTip.open = "1";
        MainActivity activity = TestApp.start(config);
        DownloadListener links = shadowOf(web(activity)).getDownloadListener();

        // The first download must ask for storage permission; the test grants what was asked in
        // the shadow and replies with a zeroed array, and 0 is PERMISSION_GRANTED for every entry.
        links.onDownloadStart(base + "/notes.txt", "ua", "", "text/plain", 10);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        grant(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // Cleared so the apk step's wait for a started activity is not met by one started earlier.
        shadowOf(activity).clearNextStartedActivities();
        File notes = new File(Environment.getExternalStorageDirectory(), "Download/notes.txt");
        assertEquals("下载已完成，文件已下载至" + notes, await(activity, "下载已完成"));
        // The completion notification is looked up by the id of the activity's current download
        // task.
        Notification n = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(activity.currentDownloadTask.getId());
        assertEquals("notes.txt", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("下载完成", n.extras.getString(Notification.EXTRA_TEXT));

        String apk = "application/vnd.android.package-archive";
        links.onDownloadStart(base + "/app.apk", "ua", "", apk, 8);
        // Waits until the install intent is started, so the server is stopped only after the apk
        // has been fetched.
        await(activity, null);
        server.stop(0);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(apk, install.getType());
        assertTrue(install.getData().getPath().endsWith("/Download/app.apk"));
    }

    @Test
    public void longPressSheetsFollowModuleAndDoTheirWork() throws Exception {
        MainActivity activity = TestApp.start(null);
        grant(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        String link = "https://www.example.com/a";
        // A link long press is handled and offers two entries; sheet both lists them and clicks
        // the named one.
        assertTrue(longPress(activity, SRC_ANCHOR_TYPE, link));
        assertEquals(Arrays.asList("打开网页", "复制文本"), sheet("打开网页"));
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
        longPress(activity, SRC_ANCHOR_TYPE, link);
        sheet("复制文本");
        assertEquals(link, clip(activity));
        // With the shipped config an edit-text long press is not handled; after copyText and the
        // share options are set to "0" the test expects it to be handled.
        assertFalse(longPress(activity, EDIT_TEXT_TYPE, null));

        // The image is a data URL of a PNG QR code; the scan entry must decode it and toast the
        // text.
        String img = qrImage("qr text");
        assertTrue(longPress(activity, IMAGE_TYPE, img));
        assertEquals(Arrays.asList("识别二维码", "微信分享图片", "保存图片", "复制链接", "系统分享"), sheet("识别二维码"));
        await(activity, "qr text");

        longPress(activity, IMAGE_TYPE, img);
        sheet("复制链接");
        assertEquals(img, clip(activity));

        longPress(activity, IMAGE_TYPE, img);
        sheet("保存图片");
        // The toast text after the prefix is the saved file's path, which must sit directly in
        // external storage's Pictures folder.
        File saved = new File(await(activity, "图片已保存至").substring("图片已保存至".length()));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures"), saved.getParentFile());

        longPress(activity, IMAGE_TYPE, img);
        sheet("系统分享");
        await(activity, null);
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_SYSTEM_SHARE_IMG, share.requestCode);
        Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // WeChat sharing is switched on through WXManager's static fields with a fake API whose
        // boolean methods all return true.
        WXManager.enabled = true;
        WXManager.api = fake(IWXAPI.class);
        longPress(activity, IMAGE_TYPE, img);
        sheet("微信分享图片");
        // Choosing WeChat opens a second sheet listing the share targets; the image URL is
        // expected to be left in WXManager.shareImageUrl.
        assertEquals(Arrays.asList("分享到", "微信好友", "朋友圈"), sheet(null));
        assertEquals(img, WXManager.shareImageUrl);

        AppConfig config = TestApp.shippedConfig();
        // The chained assignment sets all three options to "0", and the image-anchor sheet below
        // must then drop the WeChat and system share entries.
        config.longPress.copyText = config.longPress.wxShareImg = config.longPress.shareImg = "0";
        activity = TestApp.start(config);
        assertTrue(longPress(activity, EDIT_TEXT_TYPE, null));
        longPress(activity, SRC_IMAGE_ANCHOR_TYPE, link);
        assertEquals(Arrays.asList("识别二维码", "保存图片", "复制链接"), sheet(null));
    }

    @Test
    public void cacheSizeClearAutoClearAndCookiesOnExit() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // A 10-byte file written before start must be gone once start runs with auto_clear set to
        // "1".
        File stale = Files.write(new File(cache, "stale").toPath(), new byte[10]).toFile();
        AppConfig config = TestApp.shippedConfig();
        config.cache.auto_clear = "1";
        MainActivity activity = TestApp.start(config);
        assertFalse(stale.exists());

        WebViewInjectInterface page = (WebViewInjectInterface) shadowOf(web(activity)).getJavascriptInterface("BRIVAFENBridge");
        new File(cache, "d").mkdirs();
        // 1000 bytes plus 234 in a nested folder make the 1234 the page must be sent, so
        // subfolders are counted.
        Files.write(new File(cache, "a").toPath(), new byte[1000]);
        Files.write(new File(cache, "d/b").toPath(), new byte[234]);
        page.getCacheSize();
        ShadowLooper.idleMainLooper();
        assertTrue(TestApp.lastScript(activity).contains("\"args\":[\"1234\"]"));
        page.clearCache();
        ShadowLooper.idleMainLooper();
        assertEquals(0, cache.list().length);
        assertTrue(TestApp.lastScript(activity).contains("clearCache"));

        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(config.appUrl, "a=1");
        // The same config object was passed to start, so these changes reach the exit that the
        // back key triggers; with them set the cookie must be cleared.
        config.exit.type = "3";
        config.exit.clearCookie = "1";
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(cookies.getCookie(config.appUrl));
    }

    @Test
    public void mainFrameErrorForcesNoNetUntilPageLoads() throws Exception {
        MainActivity activity = TestApp.start(null);
        WebView w = web(activity);
        WebViewClient client = shadowOf(w).getWebViewClient();
        View noNet = activity.findViewById(R.id.webview_nonet);
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP.
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_FAILED"; }
        };
        // fake makes isForMainFrame return true, so the error counts as a main-frame failure.
        client.onReceivedError(w, fake(WebResourceRequest.class), error);
        assertEquals(View.VISIBLE, noNet.getVisibility());
        // A finish alone keeps the no-network view; it hides only once a new page load starts and
        // then finishes.
        client.onPageFinished(w, "about:blank");
        assertEquals(View.VISIBLE, noNet.getVisibility());
        client.onPageStarted(w, "about:blank", null);
        client.onPageFinished(w, "about:blank");
        assertEquals(View.GONE, noNet.getVisibility());
    }

    static WebView web(MainActivity a) {
        return (WebView) a.webViewHelper.webView;
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Calls the chrome client's onShowFileChooser as the page would, with a callback that stores
     * the answer in chosen and open-mode params without capture; idling lets the sheet appear.
     */
    static void pick(MainActivity a, final String... types) {
        WebView w = web(a);
        shadowOf(w).getWebChromeClient().onShowFileChooser(w, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) { chosen = value; }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return types; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets the hit-test result the long-click listener will read, then returns whether that
     * listener handled the press.
     */
    static boolean longPress(MainActivity a, int type, String extra) {
        WebView w = web(a);
        shadowOf(w).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        boolean handled = shadowOf(w).getOnLongClickListener().onLongClick(w);
        ShadowLooper.idleMainLooper();
        return handled;
    }

    /**
     * Returns every TextView text in the newest dialog, title included, in depth-first order; with
     * a null label nothing is clicked.
     */
    static List<String> sheet(String label) {
        List<String> shown = new ArrayList<String>();
        visit(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label, shown);
        return shown;
    }

    static void visit(View view, String label, List<String> shown) {
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            shown.add(text);
            if (text.equals(label)) {
                // The clickable view is the label's parent cell, not the TextView; the walk goes
                // on after the click, so later entries are still collected.
                assertTrue(((View) view.getParent()).performClick());
                ShadowLooper.idleMainLooper();
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            visit(((ViewGroup) view).getChildAt(i), label, shown);
        }
    }

    /**
     * With a null toast it waits for any started activity, otherwise for the latest toast to start
     * with the prefix; appending "" turns a missing toast into "null" instead of throwing.
     */
    static String await(final MainActivity a, final String toast) throws Exception {
        Callable<Boolean> done = new Callable<Boolean>() {
            public Boolean call() {
                return toast == null ? shadowOf(a).peekNextStartedActivity() != null
                        : (ShadowToast.getTextOfLatestToast() + "").startsWith(toast);
            }
        };
        TestApp.waitFor(done);
        // Repeats the check after waiting, so a wait that ran out fails here instead of passing
        // silently.
        assertTrue(done.call());
        return ShadowToast.getTextOfLatestToast();
    }

    static String clip(MainActivity a) {
        return a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    static String qrImage(String text) throws Exception {
        com.google.zxing.common.BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Pixel index i maps to x = i % 200 and y = i / 200; for example i = 201 lands on (1, 1).
        for (int i = 0; i < 200 * 200; i++) {
            bitmap.setPixel(i % 200, i / 200, matrix.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps line breaks out of the Base64, so the data URL stays one token.
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    static <T> T fake(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Boolean methods answer true and every other method null; a method returning any
                // other primitive fails when that null is unboxed.
                return method.getReturnType() == boolean.class ? true : null;
            }
        });
    }
}
