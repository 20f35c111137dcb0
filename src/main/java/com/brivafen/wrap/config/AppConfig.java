/*
 * On first load, Gson parses the bundled config.json into a single static AppConfig. The class
 * also keeps the application context for small key-value settings stored in private
 * SharedPreferences. Each section is a module object whose fields match the JSON keys, and
 * sections absent from the file stay null, which is why checkButtonItemOpen null-checks them. load
 * must run before getLocalConfig or writeLocalConfig, because those read the saved context.
 */
package com.brivafen.wrap.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;

/** 应用配置, 从 assets/config.json 读取 */
public class AppConfig {
    public static AppConfig Instance;

    private static Context context;

    public String appUrl;

    public X5Module useX5;
    public StatusBarModule statusBar;
    public AppBarModule header;
    public BottomNavModule footer;
    public NavMenuModule drawer;
    public DownMenuModule dropdownBar;
    public BottomDialogModule bottomBar;
    public RefreshModule fresh;
    public LoadingStyleModule loadStyle;
    public UserAgentModule userAgent;
    public SwipeBackModule skidBack;
    public HideBottomModule hideBottom;
    public PrivacyModule agreement;
    public LongPressModule longPress;
    public ClearCacheModule cache;
    public ADModule advertising;
    public GuideModule guide;
    public InstallTipModule installTip;
    public KeepScreenOnModule keepScreen;
    public BackBtnModule exit;
    public NoNetModule noNet;
    public ContactModule contact;
    public SystemShareModule share;
    public WXLoginModule wxLogin;
    public WXShareModule wxShare;
    public WXPayModule wxPay;
    public LaunchMiniProgramModule launchMiniProgram;

    public static void load(Context ctx) {
        // The context is saved even when Instance already exists, so it is set after any call to
        // load.
        context = ctx.getApplicationContext();
        // Later calls reuse the parsed config; a failed parse leaves Instance null, so the next
        // load tries again.
        if (Instance != null) {
            return;
        }

        try {
            InputStream is = context.getAssets().open("config.json");
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            // Gson fills fields by name and ignores unknown JSON keys.
            Instance = new Gson().fromJson(reader, AppConfig.class);
            reader.close();
            Log.i("AppConfig", "config loaded, appUrl:" + Instance.appUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 本地保存的配置
    public static String getLocalConfig(String key) {
        SharedPreferences sp = context.getSharedPreferences("app_local_config", Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }

    public static void writeLocalConfig(String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("app_local_config", Context.MODE_PRIVATE);
        // apply writes to disk in the background, but getLocalConfig sees the new value at once
        // from the in-memory copy.
        sp.edit().putString(key, value).apply();
    }
}
