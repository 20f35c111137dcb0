package com.brivafen.app;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.brivafen.wrap.config.AppConfig;
import com.google.gson.Gson;
import com.liulishuo.okdownload.OkDownload;

import java.io.FileReader;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: the shipped config, a started MainActivity and what the page was sent. */
public class TestApp {

    public static AppConfig shippedConfig() throws Exception {
        // A relative path, so the tests must run with the module directory as the working
        // directory.
        FileReader reader = new FileReader("src/main/assets/config.json");
        AppConfig config = new Gson().fromJson(reader, AppConfig.class);
        reader.close();
        return config;
    }

    /** Starts MainActivity with the given config (the shipped one when null). */
    public static MainActivity start(AppConfig config) throws Exception {
        // 静态缓存会带着上一个测试的目录和上下文
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<Object, Object>());
        // Cleared for the same reason, so the downloader singleton from a previous test is not
        // reused.
        ReflectionHelpers.setStaticField(OkDownload.class, "singleton", null);
        // MainActivity reads this global during setup, so it must be set before the activity is
        // built.
        AppConfig.Instance = config == null ? shippedConfig() : config;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during create and resume before the caller asserts.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The last script sent to the page (the bridge's BRIVAFENBridgeCallback calls). */
    public static String lastScript(MainActivity activity) {
        return shadowOf((WebView) activity.webViewHelper.webView).getLastEvaluatedJavascript();
    }

    /** Runs the main looper until the condition holds (work done on other threads), at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Uses the wall clock, because other threads run in real time. On timeout it returns
        // without failing, and the caller's assertion reports it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Runs any callback posted by the last piece of work.
        ShadowLooper.idleMainLooper();
    }
}
