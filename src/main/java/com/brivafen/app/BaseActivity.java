/*
 * Base activity that loads the app configuration before the platform onCreate and offers helpers
 * that switch the window between full-screen splash mode and normal display. initActivity and
 * hideSystemNavigation hide the status and navigation bars for the splash, and restoreWindow later
 * undoes both. setTransparentStatusBar lets content draw beneath a transparent status bar. The
 * helpers only change window state, so subclasses choose when to call them.
 */
package com.brivafen.app;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.brivafen.wrap.config.AppConfig;

/** 页面基类: 读取配置, 处理状态栏和系统导航栏 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 子类读取配置前先加载
        AppConfig.load(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * 开屏(广告、引导页)期间全屏, 结束后由 restoreWindow 恢复
     */
    public void initActivity() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 隐藏系统导航栏
     */
    public void hideSystemNavigation() {
        View decorView = getWindow().getDecorView();
        // Adds the new flags to the current visibility so that flags set earlier survive; with
        // IMMERSIVE_STICKY a swipe shows the bar briefly and then it hides again.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 开屏结束后恢复窗口, 重新显示系统栏
     */
    public void restoreWindow() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Setting VISIBLE (0) replaces every visibility flag, which also drops the layout flags
        // added by setTransparentStatusBar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * 透明状态栏, 内容延伸到状态栏下
     */
    public void setTransparentStatusBar() {
        Window window = getWindow();
        // setStatusBarColor has no effect while FLAG_TRANSLUCENT_STATUS is set, so it is cleared
        // first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The status bar colour APIs exist only from Android 5.0; on older versions only the
        // layout flags apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
