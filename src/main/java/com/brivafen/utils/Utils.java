/*
 * Static helpers for the web-app shell: manifest metadata, package and device info, clipboard,
 * button actions, QR decoding, image download and saving, and system sharing. Slow work runs on
 * plain threads and returns either through runOnUiThread or by posting an empty message to
 * MainActivity.instance.handler. Because those messages carry no data, results wait in the static
 * fields scanFrom, qrCodeResult and shareImgFiles until the handler-driven method reads them. Many
 * helpers reach their context through MainActivity.instance, so they need that activity to exist.
 */
package com.brivafen.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.brivafen.app.MainActivity;
import com.brivafen.wrap.config.AppConfig;
import com.brivafen.wrap.config.ButtonItem;
import com.brivafen.wrap.webview.WebViewInjectInterface;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用工具方法
 */
public class Utils {

    /**
     * 扫码的发起方, "js" 时扫码结果回传网页
     */
    public static String scanFrom = "";

    /**
     * 识别出的二维码内容, 由MainHandler交给onQRCodeResult
     */
    public static String qrCodeResult = null;

    /**
     * 已下载待分享的多张图片, 由MainHandler发起分享
     */
    private static List<File> shareImgFiles = null;

    /**
     * Returns null both when the key is absent and when the package lookup throws, so callers
     * cannot tell the two apart.
     */
    public static String getMeta(Context ctx, String key) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(key) == null) {
                return null;
            }
            // 纯数字的值会被编译为整数, 统一转为字符串
            return String.valueOf(info.metaData.get(key));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void safeShowToast(final Activity activity, final String text) {
        // Posting to the UI thread lets worker threads call this; the toast appears after current
        // UI work, not before this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static int dpToPx(Context ctx, float dp) {
        // Adding 0.5 before the int cast rounds to nearest; for example, 10 dp at density 2.75
        // gives 27.5 + 0.5, which is 28 px.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getPackageName() {
        return MainActivity.instance.getPackageName();
    }

    public static String getVersionName() {
        try {
            // Looks up this app's own package; any failure returns the empty string.
            PackageInfo info = MainActivity.instance.getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAppName(Context ctx) {
        return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
    }

    public static String getDeviceId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 签名证书摘要, 形如 "AB:CD:..."
     *
     * @param type "MD5" 或 "SHA1"
     */
    public static String getSingInfo(Context ctx, String pkg, String type) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            // Java names the algorithm "SHA-1", so "SHA1" is mapped; "MD5" is passed through
            // unchanged.
            MessageDigest md = MessageDigest.getInstance(type.equals("SHA1") ? "SHA-1" : type);
            // Only the first signing certificate is hashed.
            byte[] digest = md.digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                if (i > 0) {
                    sb.append(":");
                }
                // Masking with 0xff prints each byte as two unsigned hex digits, so -1 becomes FF;
                // with colons between bytes, a 16-byte MD5 gives 47 characters.
                sb.append(String.format("%02X", digest[i] & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 用外部浏览器打开
     */
    public static void doOpenWeb(Context ctx, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-activity context start the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /*===============剪贴板=================*/

    private static ClipboardManager getClipboardManager() {
        return (ClipboardManager) MainActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static String getClipBoardText() {
        ClipData clip = getClipboardManager().getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // coerceToText also turns URI or intent items into text, so only the first item is read
        // and returned as a string.
        CharSequence text = clip.getItemAt(0).coerceToText(MainActivity.instance);
        return text == null ? null : text.toString();
    }

    public static boolean copyToClipboard(String text) {
        try {
            // Any failure is reported through the false return instead of being thrown.
            getClipboardManager().setPrimaryClip(ClipData.newPlainText("text", text));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void clearClipboard() {
        // clearPrimaryClip exists only from Android 9; older versions overwrite the clip with
        // empty text instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getClipboardManager().clearPrimaryClip();
        } else {
            getClipboardManager().setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }

    /*===============按钮动作=================*/

    /**
     * 按钮打开的模块(97下拉菜单, 98底部弹窗, 99侧边栏)未开启时返回false
     */
    public static boolean checkButtonItemOpen(ButtonItem item) {
        // Starts at "1", so every action other than 97, 98 and 99 counts as open; for those three,
        // a module missing from the config gives null and thus false.
        String open = "1";
        if ("97".equals(item.action)) {
            open = AppConfig.Instance.dropdownBar == null ? null : AppConfig.Instance.dropdownBar.open;
        } else if ("98".equals(item.action)) {
            open = AppConfig.Instance.bottomBar == null ? null : AppConfig.Instance.bottomBar.open;
        } else if ("99".equals(item.action)) {
            open = AppConfig.Instance.drawer == null ? null : AppConfig.Instance.drawer.open;
        }
        return "1".equals(open);
    }

    public static void doBtnAction(MainActivity activity, ButtonItem item, String direction) {
        Log.i("Utils", "doBtnAction action:" + item.action + " direction:" + direction);
        // Action codes without a case match nothing and do nothing.
        switch (item.action) {
            case "5": // 扫描二维码
                // The direction is remembered so onQRCodeResult sends the result back to the page
                // when it is "js".
                scanFrom = direction;
                activity.openScanQRCode();
                break;
            case "6": // 当前页面打开
                activity.loadUrl(item.url);
                break;
            case "7": // 浏览器打开
                doOpenWeb(activity, item.url);
                break;
            case "97": // 下拉菜单
                activity.toggleMenuDown(direction);
                break;
            case "98": // 底部弹窗
                activity.showBottomDialog();
                break;
            case "99": // 侧边栏
                activity.toggleSlideMenu();
                break;
        }
    }

    /*===============二维码=================*/

    private static boolean isWebAddress(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * 扫码结果: 来自js则回传网页, 网址在当前页面打开, 其他内容提示给用户
     */
    public static void onQRCodeResult(String text) {
        if ("js".equals(scanFrom)) {
            WebViewInjectInterface.sharedInstance.sendScanResult(text);
        } else if (isWebAddress(text)) {
            MainActivity.instance.loadUrl(text);
        } else {
            safeShowToast(MainActivity.instance, text);
        }
        // Reset after each result so a later native scan is not mistaken for a request from js.
        scanFrom = "";
    }

    /**
     * 识别网络图片(或data:图片)中的二维码, 结果按原生扫码处理
     */
    public static void decodeQRCodeFromUrl(final String url) {
        // Cleared before decoding so an image result is never sent to the page; it opens as a URL
        // or shows as a toast.
        scanFrom = "";
        new Thread() {
            @Override
            public void run() {
                String text = null;
                Bitmap bitmap = downloadImg(url);
                if (bitmap != null) {
                    try {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // One int per pixel; for example, a 1000 by 1000 image needs a 4 MB array.
                        int[] pixels = new int[width * height];
                        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
                        Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
                        // TRY_HARDER trades speed for better detection, which this worker thread
                        // can afford.
                        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                        Result result = new MultiFormatReader().decode(binaryBitmap, hints);
                        text = result.getText();
                    } catch (Exception e) {
                        // When no code is found, the decoder throws, text stays null, and this is
                        // reported below like a failed download.
                        e.printStackTrace();
                    }
                }

                if (text == null) {
                    safeShowToast(MainActivity.instance, "识别二维码失败");
                    return;
                }
                Log.i("Utils", "decodeQRCodeFromUrl result:" + text);
                // sendEmptyMessage carries no data, so the decoded text travels in this static
                // field.
                qrCodeResult = text;
                MainActivity.instance.handler.sendEmptyMessage(MainActivity.MESSAGE_QRCODE);
            }
        }.start();
    }

    /*===============图片=================*/

    /**
     * 下载图片(http(s)或data:), 失败返回null; 需在子线程调用
     */
    public static Bitmap downloadImg(String url) {
        Log.d("Utils", "downloadImg url:" + url);
        try {
            // Everything after the first comma is decoded as base64;
            // "data:image/png;base64,<payload>" keeps only <payload>.
            if (url.startsWith("data:")) {
                byte[] bytes = Base64.decode(url.substring(url.indexOf(",") + 1), Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // 5 s to connect and 10 s to read, so the calling thread blocks for at most about that
            // long per stage.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            // Any status other than 200, such as 304 or 404, returns null.
            if (conn.getResponseCode() != 200) {
                Log.i("Utils", "downloadImg response:" + conn.getResponseCode());
                conn.disconnect();
                return null;
            }
            InputStream is = conn.getInputStream();
            // decodeStream returns null for data that is not an image, and callers treat that like
            // a failed download.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 以JPEG保存到目录, 文件名不重复
     */
    public static File savaImage(Bitmap bitmap, File dir) throws IOException {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // createTempFile inserts a generated part between "IMG_" and ".jpg", so an existing file
        // is never overwritten.
        File file = File.createTempFile("IMG_", ".jpg", dir);
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100 is the highest JPEG setting; JPEG keeps no alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
        return file;
    }

    /**
     * 网址或data:图片存为文件, 本地路径直接使用; 失败返回null. 需在子线程调用
     */
    private static File fetchImgFile(String pathOrUrl) {
        // Anything that is neither http(s) nor data: is treated as a local path and used only if
        // the file exists; nothing is copied.
        if (!isWebAddress(pathOrUrl) && !pathOrUrl.startsWith("data:")) {
            File file = new File(pathOrUrl);
            return file.exists() ? file : null;
        }

        Bitmap bitmap = downloadImg(pathOrUrl);
        if (bitmap == null) {
            return null;
        }
        try {
            // Downloaded images are written under the Pictures directory of external storage.
            return savaImage(bitmap, new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存图片到相册
     */
    public static void saveUrlToPicture(final String url) {
        new Thread() {
            @Override
            public void run() {
                // Runs on a worker thread because fetchImgFile may download.
                File file = fetchImgFile(url);
                if (file == null) {
                    safeShowToast(MainActivity.instance, "图片保存失败");
                    return;
                }
                // 通知相册
                MediaScannerConnection.scanFile(MainActivity.instance, new String[]{file.getAbsolutePath()}, null, null);
                safeShowToast(MainActivity.instance, "图片已保存至" + file.getAbsolutePath());
            }
        }.start();
    }

    /*===============系统分享=================*/

    public static void systemShareText(MainActivity activity, String url, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Text and url are joined with one space, so text T and url U give "T U".
        intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        // Started for a result so MainActivity receives REQUEST_SYSTEM_SHARE when the chooser
        // returns.
        activity.startActivityForResult(Intent.createChooser(intent, "分享"), MainActivity.REQUEST_SYSTEM_SHARE);
    }

    /**
     * @param pathOrUrl 本地路径, 网址或data:图片
     */
    public static void systemShareImg(final MainActivity activity, final String pathOrUrl) {
        new Thread() {
            @Override
            public void run() {
                // On failure an empty list is still passed on, so startImgShare shows the failure
                // toast on the UI thread.
                final List<File> files = new ArrayList<File>();
                File file = fetchImgFile(pathOrUrl);
                if (file != null) {
                    files.add(file);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startImgShare(activity, files, MainActivity.REQUEST_SYSTEM_SHARE_IMG);
                    }
                });
            }
        }.start();
    }

    public static void shareMultipleImg(MainActivity activity, String[] paths) {
        // Arrays.asList gives a fixed-size list view of the array.
        activity.systemShareWithPermission(Arrays.asList(paths));
    }

    /**
     * 准备好全部图片后由MainHandler调用shareDownloadedImgs发起一次分享
     */
    public static void downloadShareImgs(final List<String> paths) {
        new Thread() {
            @Override
            public void run() {
                List<File> files = new ArrayList<File>();
                for (String path : paths) {
                    // Paths are trimmed and failures are skipped, so the share can hold fewer
                    // images than requested.
                    File file = fetchImgFile(path.trim());
                    if (file != null) {
                        files.add(file);
                    }
                }
                // A second call before shareDownloadedImgs runs replaces this list.
                shareImgFiles = files;
                MainActivity.instance.handler.sendEmptyMessage(MainActivity.MESSAGE_SHARE_DOWNLOAD);
            }
        }.start();
    }

    public static void shareDownloadedImgs() {
        List<File> files = shareImgFiles;
        // Cleared on read so each prepared list is shared only once.
        shareImgFiles = null;
        startImgShare(MainActivity.instance, files, MainActivity.REQUEST_SYSTEM_SHARE_IMGS);
    }

    /**
     * 单张(REQUEST_SYSTEM_SHARE_IMG)或多张(REQUEST_SYSTEM_SHARE_IMGS)图片分享
     */
    private static void startImgShare(MainActivity activity, List<File> files, int requestCode) {
        // Null also covers shareDownloadedImgs running with nothing prepared.
        if (files == null || files.isEmpty()) {
            safeShowToast(activity, "图片获取失败");
            return;
        }

        try {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (File file : files) {
                // Content URIs from FileProvider use the package name plus ".fileprovider" as the
                // authority; a file outside the provider's paths throws IllegalArgumentException.
                uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
            }

            Intent intent;
            if (requestCode == MainActivity.REQUEST_SYSTEM_SHARE_IMGS) {
                intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
                intent = new Intent(Intent.ACTION_SEND);
                // A single-image share uses only the first URI.
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }
            intent.setType("image/*");
            // Gives the receiving app read access to the content URIs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(Intent.createChooser(intent, "分享图片"), requestCode);
        } catch (IllegalArgumentException e) {
            // 文件不在FileProvider共享的目录中
            e.printStackTrace();
            safeShowToast(activity, "图片获取失败");
        }
    }
}
