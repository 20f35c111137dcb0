/*
 * Connects an Android activity and an embedded web page to the WeChat SDK for login, sharing,
 * payment and mini-program launch, and keeps all in-flight state in static fields that the UI
 * thread and worker threads both read and write. init must run first. It stores the activity,
 * reads the app id and key from manifest metadata and registers the SDK client; most methods that
 * start a request return early while the manager is disabled. Login and share work across several
 * calls: a request is sent or a menu is shown, results come back through callback methods, worker
 * threads fetch tokens, user info or images, and the activity's handler is signalled to finish the
 * step. Payment either sends a prepared request straight away or first creates an order through a
 * configured server, then reports the outcome to the web page and back to that server.
 */
package app.wechat;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;

import com.bcloud.DDDRPILD.R;
import com.brivafen.app.MainActivity;
import com.brivafen.utils.JwtUtils;
import com.brivafen.utils.Utils;
import com.brivafen.wrap.config.AppConfig;
import com.brivafen.wrap.config.LaunchMiniProgramModule;
import com.brivafen.wrap.config.WXLoginModule;
import com.brivafen.wrap.config.WXPayModule;
import com.brivafen.wrap.config.WXShareModule;
import com.brivafen.wrap.webview.WebViewInjectInterface;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WXManager {
    /**
     * An empty app id means init left the manager disabled and never created the SDK client.
     */
    public static String appId               = "";
    /**
     * Stays null unless init found an app id, so anything that touches it must run only while
     * enabled is true.
     */
    public static IWXAPI api                 = null;
    public static MainActivity activity      = null;
    public static boolean enabled            = false;
    public static String shareTitle          = null;
    public static String shareDescription    = null;
    /**
     * Holds "1" for the timeline scene; any other value selects a chat session. completeShare sets
     * it before an async download, and onDownloadImg reads it once the bitmap arrives.
     */
    public static String shareScene          = null;
    /**
     * A non-null value marks a pending image share, which completeShare handles before any webpage
     * share.
     */
    public static String shareImageUrl       = null;
    public static String webpageUrl          = null;
    public static String thumbUrl            = null;
    public static Bitmap shareBitmap         = null;
    public static Bitmap webIcon             = null;
    public static String appKey              = "";
    /**
     * login clears this login state, and the auth callbacks fill it in. sendResultToWeb then reads
     * whatever is present.
     */
    public static String accessToken         = "";
    public static String openId              = "";
    public static String code                = "";
    public static String userInfo            = "";
    /**
     * Chooses which web callback and which report body onPayResult uses. payPlatform and payNative
     * set it on entry, before any of their checks.
     */
    public static String payMode             = "native";
    /**
     * These payment parameters are kept only so that onPayResult can send them back in its report.
     */
    public static String payId               = "";
    public static String prepayId            = "";
    public static String packageValue        = "";
    public static String nonceStr            = "";
    public static String timeStamp           = "";
    public static String paySign             = "";

    public static void init(MainActivity activity)
    {
        WXManager.activity = activity;

        // The WX_APPID metadata decides whether the integration is on at all; the app key is
        // needed only later, for the token exchange.
        appId = Utils.getMeta(WXManager.activity, "WX_APPID");
        if (appId == null || appId.isEmpty()) {
            enabled = false;
            return;
        }

        appKey = Utils.getMeta(WXManager.activity, "WX_APPKEY");
        enabled = true;

        // The third argument asks the SDK to check the app signature. registerApp must follow
        // before any sendReq call.
        api = WXAPIFactory.createWXAPI(WXManager.activity, WXManager.appId, true);
        api.registerApp(appId);
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    /**
     * Each gate returns silently except the missing-app case, which shows a toast: the manager
     * must be enabled, the login module must be configured with open set to "1", and the app must
     * be installed.
     */
    public static void login()
    {
        if (!WXManager.isEnabled()) {
            return;
        }

        WXLoginModule wxlogin = AppConfig.Instance.wxLogin;
        if (wxlogin == null || !wxlogin.open.equals("1")) {
            return;
        }

        if (!api.isWXAppInstalled()) {
            Utils.safeShowToast(activity, "未安装微信");
            return;
        }

        // Clearing the previous session means sendResultToWeb cannot report an old user's token or
        // profile if this attempt fails.
        code        = "";
        userInfo    = "";
        accessToken = "";
        openId      = "";

        final SendAuth.Req req = new SendAuth.Req();
        // The scopes are sent as one comma-separated string, and the SDK returns the state value
        // along with the response.
        req.scope = "snsapi_message,snsapi_userinfo,snsapi_friend,snsapi_contact";
        req.state = "wechat_sdk_auth";
        api.sendReq(req);
    }

    public static void onAuthResult(String code)
    {
        // A null code counts as a cancel. The parameter hides the field, so assigning "" changes
        // only the local value, which the next line then copies into the field.
        if (code != null) {
            Toast.makeText(activity, "授权成功", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, "取消授权", Toast.LENGTH_LONG).show();
            code = "";
        }

        WXManager.code = code;

        // Without a code, or without an app key to trade it for a token, the web page gets only
        // the raw code at once. An empty code is sent after a cancel.
        if (WXManager.code.isEmpty()) {
            sendResultToWeb();
            return;
        }

        if (appKey == null || appKey.isEmpty()) {
            sendResultToWeb();
            return;
        }

        // From here the exchange runs on a worker thread. The web page is not told directly; the
        // handler message that the chain ends with is the signal.
        WXManager.requestAccessToken();
    }

    public static String getCode() {
        return code;
    }

    public static void requestAccessToken()
    {
        // A new thread is needed because HttpURLConnection blocks, and Android forbids network I/O
        // on the main thread.
        new Thread() {
            public void run() {
                try {
                    String accessTokenUrl = String.format("https://api.weixin.qq.com/sns/oauth2/access_token" +
                            "?appid=%s&secret=%s&code=%s&grant_type=authorization_code", WXManager.getAppId(),
                            WXManager.getAppKey(), WXManager.getCode());

                    // The app secret is replaced with asterisks before logging; the real value
                    // still goes out in the request.
                    Log.d("WXManager", "getAccessToekn accessTokenUrl:"
                            + accessTokenUrl.replace("secret=" + WXManager.getAppKey(), "secret=***"));
                    URL url = new URL(accessTokenUrl);

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setRequestMethod("GET");
                    int code = connection.getResponseCode();
                    // A non-200 status, or a body without access_token, leaves the token empty.
                    // requestUserInfo then skips its request and only signals the handler.
                    if (code == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder stringBuilder = new StringBuilder();
                        String str;
                        while ((str = reader.readLine()) != null) {
                            stringBuilder.append(str);
                        }
                        reader.close();

                        String back = stringBuilder.toString();
                        Log.d("WXManager", "getAccessToekn back:" + back);
                        JSONObject object = new JSONObject(back);
                        if (object.has("access_token")) {
                            WXManager.setAccessToken(object.getString("access_token"));
                            WXManager.setOpenId(object.getString("openid"));
                        }
                    }
                    connection.disconnect();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // This runs in finally, so every outcome of the exchange, exceptions included,
                    // moves on to the user-info step on this same worker thread.
                    WXManager.fetchUserInfo();
                }
            }
        }.start();
    }

    public static void fetchUserInfo()
    {
        WXManager.requestUserInfo();
    }

    /**
     * Blocks on network I/O on the calling thread; requestAccessToken calls it from its worker
     * thread. Every path, including the early return, sends exactly one MESSAGE_WX_AUTH to the
     * activity's handler.
     */
    public static void requestUserInfo()
    {
        if (accessToken == null || accessToken.isEmpty()) {
            activity.handler.sendEmptyMessage(MainActivity.MESSAGE_WX_AUTH);
            return;
        }

        try {
            String userInfoUrl = String.format("https://api.weixin.qq.com/sns/userinfo" +
                    "?access_token=%s&openid=%s", accessToken, openId);

            Log.d("WXManager", "getUserInfo userInfoUrl:" + userInfoUrl);
            URL url = new URL(userInfoUrl);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            if (code == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String str;
                while ((str = reader.readLine()) != null) {
                    stringBuilder.append(str);
                }
                reader.close();

                String back = stringBuilder.toString();
                // Encodes to UTF-8 bytes and decodes them with the platform default charset, which
                // is UTF-8 on Android, so the text comes out unchanged.
                back = new String(back.getBytes("UTF-8"));
                Log.d("WXManager", "getUserInfo 111 back:" + back);
                // The raw JSON text is stored here and parsed only later, in sendResultToWeb.
                WXManager.userInfo = back;
            }
            connection.disconnect();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The handler is signalled even after a failed request, so the activity always
            // finishes the login step.
            activity.handler.sendEmptyMessage(MainActivity.MESSAGE_WX_AUTH);
        }
    }

    /**
     * Sends one of two payloads. With user info, the web page gets a URL-encoded JSON object
     * holding code, openid, access_token and the parsed userinfo object. Without it, the page gets
     * the bare code string.
     */
    public static void sendResultToWeb()
    {
        if (!WXManager.userInfo.isEmpty())
        {
            JSONObject object = new JSONObject();
            String str = "";
            try {
                object.put("code", WXManager.code);
                object.put("openid", WXManager.openId);
                object.put("access_token", WXManager.accessToken);
                object.put("userinfo", new JSONObject(WXManager.userInfo));
                // If userInfo is not valid JSON, the exception leaves str empty, and that empty
                // string is still sent on the next step.
                str = URLEncoder.encode(object.toString(), "UTF-8");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            WebViewInjectInterface.sharedInstance.sendWxLoginResult(str);
        }
        else
        {
            WebViewInjectInterface.sharedInstance.sendWxLoginResult(WXManager.code);
        }
    }

    /**
     * Each setter returns the value it stored. The worker threads call them to publish results
     * into the shared fields.
     */
    public static String setAccessToken(String accessToken) {
        WXManager.accessToken = accessToken;
        return WXManager.accessToken;
    }

    public static String setOpenId(String openId) {
        WXManager.openId = openId;
        return WXManager.openId;
    }

    public static Bitmap setShareBitmap(Bitmap shareBitmap) {
        WXManager.shareBitmap = shareBitmap;
        return WXManager.shareBitmap;
    }

    public static Bitmap setWebIcon(Bitmap webIcon) {
        WXManager.webIcon = webIcon;
        return WXManager.webIcon;
    }

    public static void prepareWebpageShare(String title, String desc,
                                           String webpageUrl, String scene, String thumbUrl)
    {
        // Uses the same three gates as startShare. The arguments are stored only after every gate
        // passes.
        if (!WXManager.isEnabled()) {
            return;
        }

        WXShareModule wxshare = AppConfig.Instance.wxShare;
        if (wxshare == null || !wxshare.open.equals("1")) {
            return;
        }

        if (!api.isWXAppInstalled()) {
            Utils.safeShowToast(activity, "未安装微信");
            return;
        }

        // Nothing is shared yet: the stored values wait for the user to choose a destination in
        // the share menu, which leads to completeShare.
        WXManager.shareTitle = title;
        WXManager.shareDescription = desc;
        WXManager.webpageUrl = webpageUrl;
        WXManager.thumbUrl = thumbUrl;

        WXManager.showShareMenu();
    }

    /**
     * Does not check enabled, configuration or installation itself, and uses api directly. Callers
     * must therefore reach it only through the gated entry points.
     */
    public static void shareWebpage(String title, String desc,
                                    String webpageUrl, String scene, Bitmap bitmap)
    {
        final WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = webpageUrl;

        final WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = desc;
        // The thumbnail is limited to 32 KB (32 * 1024 = 32768 bytes) by compressThumb's quality
        // loop.
        msg.thumbData = compressThumb(bitmap, 32 * 1024);

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Prefixing "webpage" gives ids such as "webpage" followed by the current milliseconds.
        req.transaction = buildTransactionId("webpage");
        req.message = msg;
        req.scene = scene.equals("1") ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Takes whichever download result is present. An image share and a webpage share are checked
     * independently, and either bitmap field is null when its download failed.
     */
    public static void onDownloadImg()
    {
        Log.d("WXManager", "onDownloadImg");

        if (shareBitmap != null) {
            WXManager.sharePicture(shareScene, shareBitmap);
        }

        if (webIcon != null) {
            // After a webpage share, all of its pending fields are cleared, so a later menu pick
            // cannot share the same page twice.
            WXManager.shareWebpage(shareTitle, shareDescription, webpageUrl, shareScene, webIcon);
            shareTitle = null;
            shareDescription = null;
            webpageUrl = null;
            thumbUrl = null;
            webIcon = null;
            shareScene = null;
        }
        // shareBitmap is cleared even when sharePicture returned early at a gate. completeShare
        // overwrites shareScene before each download, so it is left as is here.
        shareBitmap = null;
    }

    public static void downloadShareImage(final String url)
    {
        // Clearing the field first means a failed download leaves null instead of the previous
        // image, and onDownloadImg then shares nothing.
        WXManager.setShareBitmap(null);

        Log.d("WXManager", "downloadShareImg url:" + url);
        new Thread() {
            public void run() {
                try {
                    if (url.startsWith("data:")) {
                        // For a URL of the form "data:image/png;base64,<payload>", only the part
                        // after the first comma is decoded. With no comma, indexOf gives -1 and
                        // the whole string is decoded.
                        String base64 = url.substring(url.indexOf(",") + 1);

                        Log.d("WXManager", "decodeQRCodeFromUrl base64:" + base64);
                        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                        WXManager.setShareBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                    } else {
                        URL myFileUrl = new URL(url);

                        HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                        conn.setConnectTimeout(5000);
                        conn.setRequestMethod("GET");

                        int code = conn.getResponseCode();
                        // A non-200 status leaves the field null. decodeStream also returns null
                        // for data it cannot decode.
                        if (code == 200) {
                            InputStream is = conn.getInputStream();
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            is.close();
                            WXManager.setShareBitmap(bitmap);
                        }
                        conn.disconnect();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    WXManager.setShareBitmap(null);
                }
                finally {
                    // The handler is signalled on every outcome. The result goes through the
                    // shared field and not through the message.
                    getActivity().handler.sendEmptyMessage(MainActivity.MESSAGE_WX_DOWNLOAD);
                }
            }
        }.start();
    }

    /**
     * Works like downloadShareImage but fills webIcon, which onDownloadImg treats as a webpage
     * thumbnail.
     */
    public static void downloadWebIcon(final String url)
    {
        WXManager.setWebIcon(null);

        Log.d("WXManager", "downloadWebImgIcon url:" + url);
        new Thread() {
            public void run() {
                try {
                    if (url.startsWith("data:")) {
                        String base64 = url.substring(url.indexOf(",") + 1);

                        Log.d("WXManager", "decodeQRCodeFromUrl base64:" + base64);
                        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                        WXManager.setWebIcon(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                    } else {
                        URL myFileUrl = new URL(url);

                        HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                        conn.setConnectTimeout(5000);
                        conn.setRequestMethod("GET");

                        int code = conn.getResponseCode();
                        if (code == 200) {
                            InputStream is = conn.getInputStream();
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            is.close();
                            WXManager.setWebIcon(bitmap);
                        }
                        conn.disconnect();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    WXManager.setWebIcon(null);
                }
                finally {
                    getActivity().handler.sendEmptyMessage(MainActivity.MESSAGE_WX_DOWNLOAD);
                }
            }
        }.start();
    }

    public static void notifyWebView(String way)
    {
        // Forwards the share signal to the web page through the injected interface.
        WebViewInjectInterface.sharedInstance.sendWxShareResult();
    }

    /**
     * Stores the image URL and opens the share menu. The download starts only after a destination
     * is chosen.
     */
    public static void startShare(String imageUrl)
    {
        if (!WXManager.isEnabled()) {
            return;
        }

        WXShareModule wxshare = AppConfig.Instance.wxShare;
        if (wxshare == null || !wxshare.open.equals("1")) {
            return;
        }

        if (!api.isWXAppInstalled()) {
            Utils.safeShowToast(activity, "未安装微信");
            return;
        }

        WXManager.shareImageUrl = imageUrl;

        WXManager.showShareMenu();
    }

    /**
     * Called when a menu item is picked. A pending image URL wins over a pending webpage; with
     * neither pending, nothing happens.
     */
    public static void completeShare(String scene)
    {
        if (WXManager.shareImageUrl != null) {
            shareScene = scene;
            WXManager.downloadShareImage(WXManager.shareImageUrl);
            // Cleared at once, so a second pick before the download ends does not start another
            // download.
            WXManager.shareImageUrl = null;
        }
        else if (WXManager.shareTitle != null) {
            if (WXManager.thumbUrl == null || WXManager.thumbUrl.isEmpty()) {
                // Without a thumbnail URL, the bundled share_img drawable is used and the share
                // goes out synchronously, with no download or handler round trip.
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_img);
                WXManager.shareWebpage(shareTitle, shareDescription, webpageUrl, scene, bitmap);
                shareTitle = null;
                shareDescription = null;
                webpageUrl = null;
                thumbUrl = null;
            }
            else {
                shareScene = scene;
                // The title, description and page URL stay set until onDownloadImg uses and clears
                // them after the icon download.
                WXManager.downloadWebIcon(WXManager.thumbUrl);
                thumbUrl = null;
            }
        }
    }

    /**
     * The annotation silences Android lint for SupportMenuInflater and MenuBuilder, which
     * appcompat marks as library-internal API.
     */
    @SuppressLint("RestrictedApi")
    public static void showShareMenu() {
        SupportMenuInflater menuInflater = new SupportMenuInflater(MainActivity.instance);
        MenuBuilder shareMenu = new MenuBuilder(MainActivity.instance);
        menuInflater.inflate(R.menu.menu_wxshare, shareMenu);

        List<MenuItem> menuItemList = new ArrayList<>(shareMenu.size());
        for (int i=0; i<shareMenu.size(); ++i) {
            // Items are found by resource name in menu order. For example, i = 0 looks up
            // "bottom_wxshare_btn_1". Each menu item needs a matching id, or findItem returns null
            // and setVisible throws.
            int menuItemId = MainActivity.getResId("bottom_wxshare_btn_" + (i+1), R.id.class);
            MenuItem menuItem = shareMenu.findItem(menuItemId);
            menuItem.setVisible(true);
            menuItemList.add(menuItem);
        }

        g.a.a.a bottomSheetDialog = new g.a.a.a(MainActivity.instance);
        bottomSheetDialog.a("分享到");
        bottomSheetDialog.b(0);
        bottomSheetDialog.c(0);
        bottomSheetDialog.a(true);
        bottomSheetDialog.a(shareMenu, new g.a.a.c_2() {
            @Override
            public void a(g.a.a.b_2 item) {
                // btn_1 passes "2", which sharePicture and shareWebpage map to a chat session;
                // btn_2 passes "1", the timeline.
                switch (item.a())
                {
                case R.id.bottom_wxshare_btn_1:
                    WXManager.shareWithScene("2");
                    break;
                case R.id.bottom_wxshare_btn_2:
                    WXManager.shareWithScene("1");
                    break;
                }
            }
        });

        bottomSheetDialog.a(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // When the menu is cancelled, nothing is shared and the activity's decor bar setup
                // runs again.
                MainActivity.instance.setupDecorBar();
            }
        });

        bottomSheetDialog.a();
    }

    public static void shareWithScene(String scene)
    {
        WXManager.completeShare(scene);
    }

    public static MainActivity getActivity() {
        return activity;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Starts with a lossless PNG. While the result exceeds the limit, it re-encodes as JPEG at
     * quality 100, 90, and so on down to 20. The loop stops once options reaches 10, so there are
     * at most nine JPEG attempts, and the last output is returned even if it is still too large.
     */
    public static byte[] compressThumb(Bitmap aBitmap, final int aMaxPictureSize) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        aBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        int options = 100;
        while (out.toByteArray().length > aMaxPictureSize && options != 10) {
            out.reset();
            aBitmap.compress(Bitmap.CompressFormat.JPEG, options, out);
            options -= 10;
        }

        return out.toByteArray();
    }

    /**
     * A null type gives just the milliseconds. Two calls within the same millisecond return the
     * same id.
     */
    public static String buildTransactionId(final String type) {
        return ((type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis());
    }

    public static void sharePicture(String scene, Bitmap bitmap) {
        // These are the same three gates as the other share entry points, checked again because
        // onDownloadImg calls this asynchronously.
        if (!enabled) {
            return;
        }

        WXShareModule wxshare = AppConfig.Instance.wxShare;
        if (wxshare == null || !wxshare.open.equals("1")) {
            return;
        }

        if (!api.isWXAppInstalled()) {
            Utils.safeShowToast(activity, "未安装微信");
            return;
        }

        Log.i("WXManager", "********** begin doSharePic ********** ");
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Images wider than 800 px are scaled down with the aspect ratio kept. For example,
        // 1600x1200 becomes 800x600 (1200 * 800 / 1600).
        if (w > 800) {
            Log.i("WXManager", "********** picWidth > 800 scale the image ********** ");
            bitmap = Bitmap.createScaledBitmap(bitmap, 800, h * 800 / w, true);
        }

        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail height uses the original w and h, so the ratio matches. For example,
        // 1600x1200 gives 150x112, since 1200 * 150 / 1600 = 112.5, truncated.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, h * 150 / w, true);
        // When no scaling happened, this recycles the caller's bitmap, so shareBitmap must not be
        // drawn again afterwards.
        bitmap.recycle();

        int maxTries = 7;
        int tries = 0;

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Tries JPEG 100 first and falls back to PNG if that is over 32 KB. The loop then tries
        // JPEG quality 88, 76, 64, 52, 40, 28 and 16, stopping at the first result that fits or
        // after those seven tries.
        thumb.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        if (stream.size() > (32 * 1024)) {
            stream = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }

        while (stream.size() > (32 * 1024) && (tries < maxTries)) {
            stream = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 100 - ((tries + 1) * 12), stream);
            tries++;
        }

        msg.thumbData = stream.toByteArray();
        thumb.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Unlike shareWebpage, every image share uses this same fixed transaction string.
        req.transaction = "WECHAT_SHARE_IMAGE";
        req.message = msg;
        req.scene = scene.equals("1") ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;

        // 调用api接口，发送数据到微信
        if (api != null) {
            api.sendReq(req);
        }
        else {
            Log.i("WeChatManager", "********** no weChatapi ********** ");
        }
    }

    public static void payPlatform(String name, String order_id, String money)
    {
        // The mode is set before the gates, so an early return still changes how a later
        // onPayResult is routed.
        payMode = "platform";
        if (!WXManager.isEnabled()) {
            return;
        }

        if (!api.isWXAppInstalled()) {
            Utils.safeShowToast(activity, "您未安装微信，请选择其他方式支付");
            return;
        }

        WXPayModule wxpay = AppConfig.Instance.wxPay;
        if (wxpay == null || !wxpay.open.equals("1")) {
            return;
        }

        final JSONObject versionConfig = MainActivity.instance.getVersionConfig();
        // A missing version config stops the order here, because createOrderPlatform reads its
        // appKey.
        if (versionConfig == null) {
            return;
        }

        // The loading indicator shown here is hidden in startWeChatPay. Every outcome of
        // createOrderPlatform (success, HTTP failure or exception) reaches that method through
        // onPayOrderResult.
        MainActivity.instance.showUserLoading();

        WXManager.createOrderPlatform(name, order_id, money);
    }

    public static void payNative(String prepayid, String packageValue, String nonceStr, String timeStamp, String sign)
    {
        // The parameters are stored before any gate, so a later onPayResult report includes them
        // even when this call returns early.
        WXManager.prepayId      = prepayid;
        WXManager.packageValue  = packageValue;
        if (packageValue == null || packageValue.isEmpty()) {
            WXManager.packageValue = "Sign=WXPay";
        }
        WXManager.nonceStr      = nonceStr;
        WXManager.timeStamp     = timeStamp;
        WXManager.paySign       = sign;

        payMode = "native";
        if (!WXManager.isEnabled()) {
            return;
        }

        if (!api.isWXAppInstalled()) {
            Utils.safeShowToast(activity, "您未安装微信，请选择其他方式支付");
            return;
        }

        if (appId.isEmpty()) {
            Utils.safeShowToast(activity, "微信支付参数缺失");
            return;
        }

        final JSONObject versionConfig = MainActivity.instance.getVersionConfig();
        if (versionConfig == null) {
            return;
        }

        WXPayModule wxpay = AppConfig.Instance.wxPay;
        if (wxpay == null || !wxpay.open.equals("1")) {
            return;
        }

        PayReq wxReq = new PayReq();
        wxReq.appId = appId;
        // The merchant id comes from the configured pay module; the other fields come from the
        // caller.
        wxReq.partnerId = wxpay.macId;
        wxReq.prepayId = prepayid;

        // An empty or null package defaults to "Sign=WXPay", the same value that was stored in
        // packageValue above.
        if (packageValue == null || packageValue.isEmpty()) {
            wxReq.packageValue = "Sign=WXPay";
        }
        else {
            wxReq.packageValue = packageValue;
        }

        wxReq.nonceStr = nonceStr;
        wxReq.timeStamp = timeStamp;
        wxReq.sign = sign;
        Log.i("DoPay", wxReq.appId + ",\n" + wxReq.partnerId + ",\n" + wxReq.prepayId + ",\n" +
                wxReq.packageValue + ",\n" + wxReq.nonceStr + ",\n" + wxReq.timeStamp + ",\n" + wxReq.sign);

        api.sendReq(wxReq);
    }

    /**
     * This hop and onOrderCreated form the chain worker thread → dispatchOrderResult → UI thread →
     * startWeChatPay.
     */
    public static void onPayOrderResult(int code, JSONObject object)
    {
        WXManager.dispatchOrderResult(code, object);
    }

    public static void onOrderCreated(int code, JSONObject object)
    {
        WXManager.startWeChatPay(code, object);
    }

    /**
     * The SDK reports 0 as success. For example, errorCode -2 becomes key "-2" and stat "2", while
     * 0 gives stat "3". The same code goes to the web page and into a server report.
     */
    public static void onPayResult(int errorCode)
    {
        Log.i("WXManager", "doPayBack errorCode:" + errorCode);
        String key = errorCode + "";

        //微信支付结果
        if (payMode.equals("native")) {
            WebViewInjectInterface.sharedInstance.sendWxPayNativeResult(key);
        }
        else if (payMode.equals("platform")) {
            WebViewInjectInterface.sharedInstance.sendWxPayPlatformResult(key);
        }

        String stat = errorCode == 0 ? "3" : "2";

        JSONObject json = MainActivity.instance.getVersionConfig();
        String str = "";

        final WXPayModule wxpay = AppConfig.Instance.wxPay;

        JSONObject data = new JSONObject();
        if (payMode.equals("native"))
        {
            try {
                // The app key here comes from the version config, and this local hides the static
                // appKey field.
                String appKey = json.getString("appKey");
                data.put("stat", stat);
                data.put("app_key", appKey);
                data.put("channel", 1);

                JSONObject params = new JSONObject();
                // In native mode, the full request that was sent is echoed back from the fields
                // stored by payNative.
                params.put("appid", WXManager.appId);
                params.put("partnerid", wxpay.macId);
                params.put("prepayid", WXManager.prepayId);
                params.put("package", WXManager.packageValue);
                params.put("noncestr", WXManager.nonceStr);
                params.put("timestamp", WXManager.timeStamp);
                params.put("sign", WXManager.paySign);

                data.put("config", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (payMode.equals("platform"))
        {
            try {
                data.put("stat", stat);
                data.put("pay_id", WXManager.payId);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The report is posted as a single form field "d" holding the JwtUtils-encoded body.
        // OkHttp's enqueue sends it asynchronously, and the reply is only decoded and logged.
        try {
            String clientBackUrl = wxpay.clientBackUrl;

            final OkHttpClient client = new OkHttpClient();
            final FormBody.Builder bodyBuilder = new FormBody.Builder();

            String json2 = data.toString();
            Log.i("WXManager", "doPayBack json:" + json2);
            str = JwtUtils.mainEncode(data);
            Log.i("WXManager", "doPayBack d:" + json2);

            bodyBuilder.add("d", str);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(clientBackUrl);
            requestBuilder.post(bodyBuilder.build());

            final Request request = requestBuilder.build();
            final Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //失败时在此打印
                    Log.e("WXManager", "doPayBack back: onFailure");
                }

                @Override
                public void onResponse(Call call, Response response)  throws IOException {
                    try {
                        String responseBody = response.body().string();
                        // The reply is expected as JSON whose "r" field holds an encoded body for
                        // JwtUtils.mainDecode.
                        JSONObject json = new JSONObject(responseBody);
                        json = JwtUtils.mainDecode(json.getString("r"));

                        Log.i("WXManager", "doPayBack back:" + json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread. Code -1 means the request or its parsing failed, and any code other
     * than 1 shows the server's msg text.
     */
    public static void startWeChatPay(int code, JSONObject object)
    {
        MainActivity.instance.hideUserLoading();

        if (code == -1) {
            Utils.safeShowToast(activity, "创建订单失败");
            return;
        }

        String msg = "";
        try {
            msg = object.getString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (code != 1) {
            Utils.safeShowToast(activity, msg);
            return;
        }

        String prepayId = "";
        String nonceStr = "";
        String timeStamp = "";
        String sign = "";
        // Fields are read in order, so if one is missing, the fields before it keep their values
        // and the rest stay empty. payId is stored only when all five were read.
        try {
            JSONObject data = object.getJSONObject("data");
            String payId = data.getString("pay_id");
            prepayId    = data.getString("prepay_id");
            nonceStr    = data.getString("nonce_str");
            sign        = data.getString("sign");
            timeStamp   = data.getString("timeStamp");
            WXManager.payId = payId;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        final WXPayModule wxpay = AppConfig.Instance.wxPay;

        PayReq wxReq = new PayReq();
        wxReq.appId = WXManager.appId;
        wxReq.partnerId = wxpay.macId;
        wxReq.prepayId = prepayId;
        // Platform orders always use this fixed package value; the server's reply does not carry
        // one.
        wxReq.packageValue = "Sign=WXPay";
        wxReq.nonceStr = nonceStr;
        wxReq.timeStamp = timeStamp;
        wxReq.sign = sign;
        Log.i("DoPay", wxReq.appId + ",\n" + wxReq.partnerId + ",\n" + wxReq.prepayId + ",\n" +
                wxReq.packageValue + ",\n" + wxReq.nonceStr + ",\n" + wxReq.timeStamp + ",\n" + wxReq.sign);

        api.sendReq(wxReq);
    }

    public static void createOrderPlatform(String name, String order_id, String money)
    {
        // Read on the calling thread and captured by the worker. A null config makes getString
        // throw, and the catch reports -1.
        final JSONObject versionConfig = MainActivity.instance.getVersionConfig();

        new Thread() {
            public void run() {
                try {
                    String appKey = versionConfig.getString("appKey");
                    final WXPayModule wxpay = AppConfig.Instance.wxPay;
                    String clientUrl = wxpay.clientUrl;

                    final OkHttpClient client = new OkHttpClient();
                    final FormBody.Builder bodyBuilder = new FormBody.Builder();

                    // The request body has the form {app_key, channel: 1, config: {appid, mch_id,
                    // key, name, orderid, money, notify_url}}. The pay credentials come from the
                    // pay module configuration, not from the static fields.
                    JSONObject json = new JSONObject();
                    JSONObject jsonConfig = new JSONObject();
                    jsonConfig.put("appid", wxpay.appId);
                    jsonConfig.put("mch_id", wxpay.macId);
                    jsonConfig.put("key", wxpay.key);
                    jsonConfig.put("name", name);
                    jsonConfig.put("orderid", order_id);
                    jsonConfig.put("money", money);
                    jsonConfig.put("notify_url", wxpay.notifyUrl);

                    json.put("app_key", appKey);
                    json.put("channel", 1);
                    json.put("config", jsonConfig);

                    // log a copy with the merchant key masked
                    JSONObject logJson = new JSONObject(json.toString());
                    // Only the copy, built from json's string form, is changed, so the encoded
                    // request still carries the real key.
                    logJson.getJSONObject("config").put("key", "***");
                    Log.i("WXManager", "createOrderPlatform json:" + logJson);
                    String str = JwtUtils.mainEncode(json);
                    Log.i("WXManager", "createOrderPlatform d:" + str);

                    bodyBuilder.add("d", str);
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(clientUrl);
                    requestBuilder.post(bodyBuilder.build());

                    final Request request = requestBuilder.build();
                    final Call call = client.newCall(request);
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            //失败时在此打印
                            onPayOrderResult(-1, null);
                        }

                        @Override
                        public void onResponse(Call call, Response response)  throws IOException {
                            JSONObject jsonResult = null;
                            int code = -1;
                            try {
                                String responseBody = response.body().string();
                                JSONObject json = new JSONObject(responseBody);
                                jsonResult = JwtUtils.mainDecode(json.getString("r"));
                                // code is parsed from a string field, so a missing or non-numeric
                                // value throws and ends up as -1.
                                code = Integer.parseInt(jsonResult.getString("code"));

                                Log.i("WXManager", "createOrderPlatform back:" + jsonResult);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                code = -1;
                            }
                            finally {
                                // finally ensures exactly one result callback per response,
                                // including one that failed to parse.
                                onPayOrderResult(code, jsonResult);
                            }
                        }
                    });
                }
                catch (Exception e) {
                    e.printStackTrace();

                    onPayOrderResult(-1, null);
                }
            }
        }.start();
    }

    /**
     * OkHttp runs callbacks on its own threads, while startWeChatPay shows toasts and hides the
     * loading view. Posting to the UI thread keeps that work on the main thread.
     */
    public static void dispatchOrderResult(final int code, final JSONObject jsonResult)
    {
        MainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onOrderCreated(code, jsonResult);
            }
        });
    }

    public static void launchMiniProgram(String userName, String path)
    {
        LaunchMiniProgramModule lm = AppConfig.Instance.launchMiniProgram;
        // The module configuration is checked before enabled, and either one failing returns
        // silently.
        if (lm == null || !lm.open.equals("1") || !WXManager.isEnabled()) {
            return;
        }

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        // path is set only when non-empty; otherwise the request leaves it unset and only the mini
        // program's user name is sent.
        if (path != null && !path.isEmpty()) {
            req.path = path;
        }
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

        api.sendReq(req);
    }
}
