/*
 * Builds an X5 or a system WebView with JavaScript, DOM storage and the BRIVAFENBridge interface
 * enabled, and places it in the refresh layout. Both engines' page, error, file-chooser, download,
 * long-press and touch events go to shared private handlers that call into MainActivity. Only one
 * of x5View and systemView is set, chosen once in the constructor, and the public methods branch
 * on x5View to reach it. pageError links page start, main-frame errors and page finish, so a
 * forced no-network page is hidden only after an error-free load.
 */
package app.core.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.brivafen.app.MainActivity;
import com.brivafen.wrap.webview.WebViewInjectInterface;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

import lib.app.web.view.SystemWebView;
import lib.app.web.view.X5WebView;
import me.jingbin.progress.WebProgress;

/**
 * 创建X5或系统WebView，并把网页事件接到MainActivity
 */
public class WebViewHelper {

    public MainActivity activity;
    /**
     * The live engine's view typed as a plain View, used for listeners and layout; calls specific
     * to one engine go through x5View or systemView.
     */
    public View webView;
    public X5WebView x5View;
    public SystemWebView systemView;

    public WebProgress webProgress;
    public AVLoadingIndicatorView loadingView;
    /**
     * When false, long presses on text are consumed, so the engine starts no text selection.
     */
    public boolean copyTextEnabled = true;

    /**
     * 本次页面加载是否出错
     */
    public boolean pageError = false;

    /**
     * 等待选择文件结果的回调(X5的ValueCallback也是系统ValueCallback)
     */
    public ValueCallback<Uri[]> filePathCallback;

    public WebViewHelper(SmartRefreshLayout refreshLayout, MainActivity activity, boolean useX5) {
        this.activity = activity;
        // Both branches apply the same settings and the same bridge name, so page scripts see the
        // same interface whichever engine runs.
        if (useX5) {
            x5View = new X5WebView(activity);
            x5View.getSettings().setJavaScriptEnabled(true);
            x5View.getSettings().setDomStorageEnabled(true);
            x5View.addJavascriptInterface(WebViewInjectInterface.sharedInstance, "BRIVAFENBridge");
            setupX5Clients();
            webView = x5View;
        } else {
            systemView = new SystemWebView(activity);
            systemView.getSettings().setJavaScriptEnabled(true);
            systemView.getSettings().setDomStorageEnabled(true);
            systemView.addJavascriptInterface(WebViewInjectInterface.sharedInstance, "BRIVAFENBridge");
            setupSystemClients();
            webView = systemView;
        }
        WebViewInjectInterface.sharedInstance.setWebView(webView);

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // X5的HitTestResult类型值与系统一致
                if (x5View != null) {
                    // A non-null x5View means the X5 engine is in use; otherwise systemView holds
                    // the view.
                    com.tencent.smtt.sdk.WebView.HitTestResult result = x5View.getHitTestResult();
                    return WebViewHelper.this.onLongClick(result.getType(), result.getExtra());
                }
                WebView.HitTestResult result = systemView.getHitTestResult();
                return WebViewHelper.this.onLongClick(result.getType(), result.getExtra());
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WebViewHelper.this.activity.onGestureTouchEvent(event);
                // Returns false so the touch still reaches the WebView for scrolling and taps;
                // MainActivity only observes it.
                return false;
            }
        });

        // The WebView becomes the refresh layout's content, filling it in both directions.
        refreshLayout.setRefreshContent(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void setupSystemClients() {
        systemView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return overrideUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                WebViewHelper.this.onPageStarted();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewHelper.this.onPageFinished();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures count, so a broken image or script in an otherwise
                // loaded page does not bring up the no-network page.
                if (request.isForMainFrame()) {
                    onMainFrameError(error.getErrorCode() + " " + error.getDescription());
                }
            }
        });
        systemView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                WebViewHelper.this.onProgressChanged(newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
                // Both engines pass their accept types to the shared handler, which holds the
                // callback until onFileChosen.
                return showFileChooser(callback, fileChooserParams.getAcceptTypes());
            }
        });
        systemView.setDownloadListener(new android.webkit.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                WebViewHelper.this.onDownloadStart(url, contentDisposition, mimetype);
            }
        });
    }

    private void setupX5Clients() {
        x5View.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
                return overrideUrl(url);
            }

            @Override
            public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, Bitmap favicon) {
                WebViewHelper.this.onPageStarted();
            }

            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
                WebViewHelper.this.onPageFinished();
            }

            @Override
            public void onReceivedError(com.tencent.smtt.sdk.WebView view, com.tencent.smtt.export.external.interfaces.WebResourceRequest request,
                                        com.tencent.smtt.export.external.interfaces.WebResourceError error) {
                if (request.isForMainFrame()) {
                    onMainFrameError(error.getErrorCode() + " " + error.getDescription());
                }
            }

            // This callback form carries no request and so no frame information; every error it
            // reports is handled as a main-frame error.
            @Override
            public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, String description, String failingUrl) {
                onMainFrameError(errorCode + " " + description);
            }
        });
        x5View.setWebChromeClient(new com.tencent.smtt.sdk.WebChromeClient() {
            @Override
            public void onProgressChanged(com.tencent.smtt.sdk.WebView view, int newProgress) {
                WebViewHelper.this.onProgressChanged(newProgress);
            }

            @Override
            public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> callback,
                                             FileChooserParams fileChooserParams) {
                return showFileChooser(callback, fileChooserParams.getAcceptTypes());
            }
        });
        x5View.setDownloadListener(new com.tencent.smtt.sdk.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                WebViewHelper.this.onDownloadStart(url, contentDisposition, mimetype);
            }
        });
    }

    /****************** 两种内核共用的处理 ******************/

    private boolean overrideUrl(String url) {
        // Returning false lets the WebView load http and https itself; any other scheme is handed
        // to the system, and true stops the WebView from loading it.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        // tel:, weixin: 等交给系统
        try {
            // For a scheme with no app to handle it, startActivity throws
            // ActivityNotFoundException; that is logged and the link is dropped.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.i("WebViewHelper", "no app for url:" + url);
        }
        return true;
    }

    private void onPageStarted() {
        // Cleared at every page start; onMainFrameError may set it before onPageFinished arrives
        // for the same load.
        pageError = false;
        if (loadingView != null) {
            loadingView.show();
        }
        if (webProgress != null) {
            webProgress.show();
        }
    }

    private void onProgressChanged(int newProgress) {
        if (webProgress != null) {
            webProgress.setWebProgress(newProgress);
        }
    }

    private void onPageFinished() {
        if (loadingView != null) {
            loadingView.hide();
        }
        if (webProgress != null) {
            webProgress.hide();
        }
        // 页面重新加载成功，结束强制显示的无网络页
        if (!pageError && activity.forceShow) {
            // Reached only when an earlier error forced the no-network page and this load had
            // none; a load that erred leaves the page shown.
            activity.forceShow = false;
            activity.setNoNetShow(false);
        }
        // Runs after every finished load, whether it erred or not.
        activity.checkNetStateModule();
    }

    private void onMainFrameError(String error) {
        Log.i("WebViewHelper", "main frame error:" + error);
        pageError = true;
        activity.forceShowNonet();
    }

    private boolean onLongClick(int type, String extra) {
        // Images inside links count as images here, and extra then holds the image URL rather than
        // the link.
        if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            activity.onLongClickImage(extra);
            return true;
        }
        if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            activity.onLongClickURL(extra);
            return true;
        }
        // Every other hit type, including plain text and blank areas, ends up here with whatever
        // extra the hit gave, which may be null.
        activity.onLongClickText(extra);
        // 不允许复制时拦截长按，系统不再选中文字
        return !copyTextEnabled;
    }

    private boolean showFileChooser(ValueCallback<Uri[]> callback, String[] acceptTypes) {
        // Only one pending callback is kept, so a new request replaces an earlier unanswered one.
        // Returning true tells the engine the app will answer through the callback.
        filePathCallback = callback;
        activity.openFileChooserForTypes(acceptTypes, MainActivity.REQUEST_IMG_PICKER);
        return true;
    }

    private void onDownloadStart(String url, String contentDisposition, String mimetype) {
        // guessFileName builds a name from the Content-Disposition header, the URL and the mime
        // type; for example, a URL ending in /report.pdf with no disposition gives report.pdf.
        activity.downloadFile(url, URLUtil.guessFileName(url, contentDisposition, mimetype), mimetype);
    }

    /****************** MainActivity调用 ******************/

    public void onFileChosen(Uri uri) {
        // A result that arrives with no chooser pending is ignored.
        if (filePathCallback == null) {
            return;
        }
        // A null uri is passed on as null, which reports a cancelled pick to the page; clearing
        // the field afterwards stops a second answer to the same request.
        filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        filePathCallback = null;
    }

    /**
     * This and the accessors below use x5View when it is set and systemView otherwise.
     */
    public void loadUrl(String url) {
        if (x5View != null) x5View.loadUrl(url); else systemView.loadUrl(url);
    }

    public void reload() {
        if (x5View != null) x5View.reload(); else systemView.reload();
    }

    public String getUrl() {
        return x5View != null ? x5View.getUrl() : systemView.getUrl();
    }

    public String getTitle() {
        return x5View != null ? x5View.getTitle() : systemView.getTitle();
    }

    public boolean canGoBack() {
        return x5View != null ? x5View.canGoBack() : systemView.canGoBack();
    }

    public void goBack() {
        if (x5View != null) x5View.goBack(); else systemView.goBack();
    }

    public boolean canGoForward() {
        return x5View != null ? x5View.canGoForward() : systemView.canGoForward();
    }

    public void goForward() {
        if (x5View != null) x5View.goForward(); else systemView.goForward();
    }

    public String getUserAgent() {
        return x5View != null ? x5View.getSettings().getUserAgentString() : systemView.getSettings().getUserAgentString();
    }

    public void setUserAgent(String userAgent) {
        if (x5View != null) x5View.getSettings().setUserAgentString(userAgent);
        else systemView.getSettings().setUserAgentString(userAgent);
    }

    /**
     * Optional, like the loading view; the page handlers check both for null, so pages load
     * without them.
     */
    public void setWebProgress(WebProgress webProgress) {
        this.webProgress = webProgress;
    }

    public void setLoadingView(AVLoadingIndicatorView loadingView) {
        this.loadingView = loadingView;
    }

    public void setCopyTextEnabled(boolean enabled) {
        copyTextEnabled = enabled;
    }

    /**
     * Clears the engine cache, disk files included, then deletes everything inside the app cache
     * directory while keeping the directory itself.
     */
    public void clearCache() {
        if (x5View != null) x5View.clearCache(true); else systemView.clearCache(true);
        // listFiles returns null when the directory cannot be listed, and then nothing further is
        // deleted.
        File[] files = activity.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }

    /**
     * 缓存目录大小，单位为b
     */
    public long getCacheSize() {
        // Sums the whole app cache directory recursively through fileSize.
        return fileSize(activity.getCacheDir());
    }

    public void clearCookies() {
        if (x5View != null) {
            // A null callback means the removal result is not reported; flush then writes the
            // cleared cookie store to storage, and the same is done on the system engine below.
            com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookies(null);
            com.tencent.smtt.sdk.CookieManager.getInstance().flush();
        } else {
            android.webkit.CookieManager.getInstance().removeAllCookies(null);
            android.webkit.CookieManager.getInstance().flush();
        }
    }

    /**
     * Recursive byte count. A non-directory, where listFiles gives null, counts its own length,
     * and a directory sums its children. A directory holding files of 100 and 300 bytes gives 400,
     * and the directory entry itself adds nothing.
     */
    private static long fileSize(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += fileSize(child);
        }
        return size;
    }

    /**
     * Depth-first, so children go before their directory, because a non-empty directory cannot be
     * deleted; a failed delete is ignored.
     */
    private static void deleteFile(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
