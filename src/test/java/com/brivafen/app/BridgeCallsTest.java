/*
 * Robolectric tests that drive the bridge object registered on the activity's WebView as
 * BRIVAFENBridge. They check what each call produces: the callback script the activity runs,
 * toasts, started activities, dialogs and the drawer. Each test calls start first, which fills the
 * shared fields; reply, method, arg and text then parse the last script that TestApp recorded.
 * Asynchronous work is awaited through waitFor, and activity results are handed back by hand
 * through the shadow activity. Each flow therefore runs in order: request, then result, then
 * reply.
 */
package com.brivafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.brivafen.utils.Utils;
import com.brivafen.wrap.config.AppConfig;
import com.brivafen.wrap.webview.WebViewInjectInterface;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The page's bridge calls reach their result through BRIVAFENBridgeCallback. */
@RunWith(RobolectricTestRunner.class)
public class BridgeCallsTest {

    MainActivity activity;
    ShadowActivity screen;
    WebView webView;
    /**
     * Taken from the WebView's registered JavaScript interfaces, so tests call the same object the
     * page would.
     */
    WebViewInjectInterface bridge;

    void start(AppConfig config) throws Exception {
        // Utils.scanFrom is static and outlives a test; resetting it keeps scan state left by one
        // test from reaching the next.
        Utils.scanFrom = "";
        activity = TestApp.start(config);
        screen = shadowOf(activity);
        // Granted up front so the scan and share flows go straight to their activities instead of
        // stopping at a permission request.
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Cast to the platform WebView so Robolectric's shadow can read loaded URLs and registered
        // interfaces.
        webView = (WebView) activity.webViewHelper.webView;
        bridge = (WebViewInjectInterface) shadowOf(webView).getJavascriptInterface("BRIVAFENBridge");
    }

    JSONObject reply() throws Exception {
        String js = TestApp.lastScript(activity);
        // The script has the form javascript:BRIVAFENBridgeCallback('{...}'); so the JSON is cut
        // out between the first and last single quote, and its \' and \\ escapes are undone. For
        // example, ...Callback('{"methodName":"scan","encode":false,"args":["hello"]}'); gives
        // methodName scan and args ["hello"]. With no script yet, the result is null.
        return js == null ? null : new JSONObject(js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\''))
                .replace("\\'", "'").replace("\\\\", "\\"));
    }

    String method() throws Exception {
        // Returns null when nothing has been sent yet, so waitFor can poll this before any reply
        // exists.
        return reply() == null ? null : reply().getString("methodName");
    }

    String arg() throws Exception {
        // Replies checked here carry their result as the first entry of args.
        return reply().getJSONArray("args").getString(0);
    }

    String text() throws Exception {
        // Used for replies whose argument is URL-encoded JSON; decoding a plain value such as
        // "hello" leaves it unchanged.
        return URLDecoder.decode(arg(), "UTF-8");
    }

    void waitFor(final String method, final String toast) throws Exception {
        TestApp.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Exactly one condition is polled. If method is given, the check is the last
                // reply's method name; otherwise, if toast is given, it is the latest toast text.
                // Otherwise it is whether any activity was started for a result, checked with peek
                // so the activity stays queued for started to take.
                return method != null ? method.equals(method()) : toast != null ? toast.equals(ShadowToast.getTextOfLatestToast())
                        : screen.peekNextStartedActivityForResult() != null;
            }
        });
    }

    IntentForResult started() throws Exception {
        // With both arguments null, this waits until some activity is started for a result, then
        // takes it off the queue.
        waitFor(null, null);
        return screen.getNextStartedActivityForResult();
    }

    void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    void idle(int seconds) {
        // Moves the main looper's clock forward and runs every task due by then; idle(0) runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    void shareReturns(IntentForResult share) {
        // Hands the share activity an OK result; the two idle seconds let any delayed callback the
        // activity posts run before the reply is checked.
        screen.receiveResult(share.intent, Activity.RESULT_OK, null);
        idle(2);
    }

    static Intent shared(IntentForResult share) {
        // The started intent is a chooser; the real share intent is the one wrapped in its
        // EXTRA_INTENT.
        return share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4x4 image, so reading back a width of 4 later proves the shared bytes are this image.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static File write(File file, byte[] bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    @Test
    public void shareTextRepliesWhenTheShareReturns() throws Exception {
        start(null);
        bridge.share("T", "https://example.org/p", "M");
        IntentForResult share = started();
        assertEquals("TM https://example.org/p", shared(share).getStringExtra(Intent.EXTRA_TEXT));
        // There is no reply yet: the bridge answers only after the share activity returns.
        assertNull(reply());
        shareReturns(share);
        assertEquals("share", method());
    }

    @Test
    public void shareImgSharesAnImageAddress() throws Exception {
        start(null);
        // A base64 data address rather than a file path or http address, so the image bytes come
        // from the address itself.
        bridge.shareImg("data:image/png;base64," + Base64.encodeToString(png(), Base64.NO_WRAP));
        IntentForResult share = started();
        Uri uri = shared(share).getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the shared uri back through the content resolver must give the 4-pixel-wide
        // image.
        assertEquals(4, BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri)).getWidth());
        shareReturns(share);
        assertEquals("shareImg", method());
    }

    @Test
    public void shareMultipleImgSharesAPathAndADownload() throws Exception {
        start(null);
        File local = write(new File(activity.getFilesDir(), "a.png"), png());
        // Port 0 lets the system pick a free port, which is read back to build the address below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/b.png", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                byte[] body = png();
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        server.start();
        try {
            // One comma-joined string: the local file path first, then the http address, covering
            // both sources in one call.
            bridge.shareMultipleImg(local.getPath() + ",http://127.0.0.1:" + server.getAddress().getPort() + "/b.png");
            IntentForResult share = started();
            // Both addresses become streams, so the list has 2 entries.
            assertEquals(2, shared(share).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
            shareReturns(share);
            assertEquals("shareMultipleImg", method());
        } finally {
            // Stopped even when an assertion fails, so the port is released.
            server.stop(0);
        }
    }

    @Test
    public void shareOfAMissingImageTellsTheUser() throws Exception {
        start(null);
        // The path names a file that was never written, so the share ends in a toast and no
        // activity is started.
        bridge.shareImg(activity.getFilesDir() + "/none.png");
        waitFor(null, "图片获取失败");
        assertNull(screen.getNextStartedActivityForResult());
    }

    @Test
    public void clipboardCopyReadClearAndReadEmpty() throws Exception {
        start(null);
        bridge.copyText("abc");
        // The copy is confirmed by a toast.
        assertEquals("\u590d\u5236\u6210\u529f", ShadowToast.getTextOfLatestToast());
        bridge.getClipboard();
        assertEquals("getClipboard", method());
        assertEquals("abc", arg());
        bridge.clearClipboard();
        assertEquals("clearClipboard", method());
        bridge.getClipboard();
        // After clearing, reading gives an empty string rather than null.
        assertEquals("", arg());
    }

    @Test
    public void openBrowserOpensTheAddress() throws Exception {
        start(null);
        bridge.openBrowser("https://example.org/x");
        // Opened with a plain start, not for a result, so it is read from the started-activities
        // queue.
        Intent view = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/x", view.getDataString());
    }

    /** Contacts: one contact, id 7, with data rows for queries naming that id. */
    public static class Contacts extends ContentProvider {
        /**
         * Columns are chosen by path. The contacts table gives _id and display_name, phones and
         * emails give data1, and any other data path gives data2, data3 and data1: the given,
         * family and display name columns.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            boolean phones = path.equals("/data/phones");
            boolean emails = path.equals("/data/emails");
            MatrixCursor c = new MatrixCursor(path.startsWith("/contacts") ? new String[]{"_id", "display_name"}
                    : phones || emails ? new String[]{"data1"} : new String[]{"data2", "data3", "data1"});
            if (path.startsWith("/contacts")) {
                c.addRow(new Object[]{"7", "Ann Lee"});
            } else if ((selection + Arrays.toString(args)).contains("7")) {
                c.addRow(phones ? new Object[]{"555"} : emails ? new Object[]{"ann@example.org"} : new Object[]{"Ann", "Lee", "Ann Lee"});
            }
            return c;
        }

        /**
         * These are stubs; the tests need only query.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * One contact as the bridge reports it, built from the rows above: id and name from the
     * contacts table, given and family names from the name row, and one phone and one email.
     */
    static final String ANN = "{\"id\":\"7\",\"name\":\"Ann Lee\",\"familyName\":\"Lee\",\"givenName\":\"Ann\","
            + "\"phones\":[\"555\"],\"emails\":[\"ann@example.org\"]}";

    @Test
    public void contactAllAsksPermissionThenSendsTheContacts() throws Exception {
        start(null);
        // Registers the fake provider under the real contacts authority so the app's queries reach
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        bridge.contactAll();
        // contactAll first asks for the contacts permission under this request code.
        assertEquals(MainActivity.REQUEST_CONTACTS_PERM, screen.getLastRequestedPermission().requestCode);
        grant(Manifest.permission.READ_CONTACTS);
        // The answer is delivered by hand with result 0, which is PERMISSION_GRANTED, because
        // Robolectric doesn't answer the request itself.
        activity.onRequestPermissionsResult(MainActivity.REQUEST_CONTACTS_PERM, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        waitFor("contactAll", null);
        // All contacts arrive wrapped in a contacts array inside an object.
        assertEquals("{\"contacts\":[" + ANN + "]}", text());
    }

    @Test
    public void contactOneSendsThePickedContact() throws Exception {
        start(null);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Granted beforehand, so contactOne goes straight to the picker.
        grant(Manifest.permission.READ_CONTACTS);
        bridge.contactOne();
        IntentForResult pick = screen.getNextStartedActivityForResult();
        screen.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("contactOne", method());
        // A single picked contact is sent as the bare object, without the contacts wrapper.
        assertEquals(ANN, text());
    }

    @Test
    public void appInfoSendsTheVersionsOfVersionTxt() throws Exception {
        start(null);
        bridge.appInfo();
        assertEquals("appInfo", method());
        // The reply is URL-encoded JSON, and its appVersion field is checked.
        assertEquals("1.0", new JSONObject(text()).getString("appVersion"));
    }

    @Test
    public void appInfoIgnoresAVersionTxtWithAWrongSignature() throws Exception {
        // Written to the files directory before start so it is in place when the app reads it. The
        // token's last part does not verify, so appInfo sends no reply at all.
        write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "version.txt"),
                "eyJhbGciOiJIUzI1NiJ9.eyJwYWNrVmVyc2lvbiI6IjkiLCJuYXRpdmVWZXJzaW9uIjoiOSJ9.AAAA".getBytes("UTF-8"));
        start(null);
        bridge.appInfo();
        assertNull(reply());
    }

    void network(NetworkInfo info) {
        // Sets the active network, then broadcasts the connectivity change; idle(0) runs the
        // receivers that were queued.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
    }

    @Test
    public void getNetInfoSendsTheActiveNetwork() throws Exception {
        start(null);
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        bridge.getNetInfo();
        assertEquals("getNetInfo", method());
        // A connected wifi network maps to state 1 and type wifi.
        assertEquals("{\"state\":1,\"type\":\"wifi\"}", text());
    }

    @Test
    public void listenNetInfoReportsChangesOnlyAfterAsking() throws Exception {
        start(null);
        // A change that happens before listenNetInfo is not reported.
        network(null);
        assertNull(reply());
        bridge.listenNetInfo();
        // After listening starts, a change to no network reports state -1 and type none.
        network(null);
        assertEquals("listenNetInfo", method());
        assertEquals("{\"state\":-1,\"type\":\"none\"}", text());
    }

    File cacheFile() throws Exception {
        // 100 bytes of zeros, so the reported size is 100 when nothing else is cached.
        return write(new File(activity.getCacheDir(), "page.bin"), new byte[100]);
    }

    @Test
    public void cacheSizeAndClear() throws Exception {
        start(null);
        // Cleared first so earlier cache content doesn't add to the size measured next.
        bridge.clearCache();
        assertEquals("clearCache", method());
        File file = cacheFile();
        bridge.getCacheSize();
        // The size comes back as the byte count in string form.
        assertEquals("100", arg());
        bridge.clearCache();
        // clearCache deletes the files themselves, not just the reported size.
        assertFalse(file.exists());
    }

    void scanned(int type, String text) {
        // Takes the scan activity off the queue, checks that it is the zxing CaptureActivity, and
        // returns result_type and result_string as its result.
        IntentForResult scan = screen.getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        screen.receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("result_type", type).putExtra("result_string", text));
    }

    @Test
    public void scanSendsTheResultOrTellsAFailure() throws Exception {
        start(null);
        bridge.scan();
        // Type 1 is the success case, and its string is sent to the page.
        scanned(1, "hello");
        assertEquals("scan", method());
        assertEquals("hello", arg());
        bridge.scan();
        // Type 2 with no string ends in a toast instead of a reply.
        scanned(2, null);
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
    }

    static boolean click(View view, String text) {
        // Depth-first search for a TextView with exactly this text. The click is performed on its
        // parent rather than on the text view, and the first match ends the search.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return ((View) view.getParent()).performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void bottomBarMenuScanOpensTheAddressInTheWebView() throws Exception {
        start(null);
        bridge.bottomBar("");
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's items come from the config's bottomBar list; the third entry is expected to
        // start a scan.
        assertTrue(click(sheet.getWindow().getDecorView(), AppConfig.Instance.bottomBar.list.get(2).label));
        scanned(1, "https://example.org/scanned");
        // A scan started from the menu loads the scanned address into the WebView and, unlike
        // bridge.scan, sends no bridge reply.
        assertEquals("https://example.org/scanned", shadowOf(webView).getLastLoadedUrl());
        assertNull(reply());
    }

    /** The drawer slides only when drawn. */
    boolean drawerOpen() {
        // Idles first so the open request runs, draws once so the drawer can move, then idles
        // again for anything the draw queued.
        idle(1);
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        idle(0);
        return activity.mDrawLayout.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void drawerLeftOpensTheDrawer() throws Exception {
        start(null);
        bridge.drawerLeft("");
        assertTrue(drawerOpen());
    }

    @Test
    public void modulesThatAreOffDoNothing() throws Exception {
        AppConfig config = TestApp.shippedConfig();
        // A chained assignment switches all four modules off with "0" in one line.
        config.contact.open = config.cache.open = config.drawer.open = config.bottomBar.open = "0";
        start(config);
        bridge.contactAll();
        bridge.contactOne();
        bridge.drawerLeft("");
        bridge.bottomBar("");
        // Checked first, because drawerOpen idles the looper and so runs any work the calls above
        // posted before the next assertions.
        assertFalse(drawerOpen());
        assertNull(reply());
        assertNull(screen.getLastRequestedPermission());
        assertNull(ShadowDialog.getLatestDialog());
        File file = cacheFile();
        bridge.getCacheSize();
        // With the cache module off, a size reply is still sent, but it reads 0 despite the
        // 100-byte file.
        assertEquals("0", arg());
        bridge.clearCache();
        // clearCache also leaves the file in place.
        assertTrue(file.exists());
    }
}
