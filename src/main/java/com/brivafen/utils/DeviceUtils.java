/*
 * Detects a display cutout. On Android 10+ it reads the display, on Android 9 it reads the decor
 * view's insets, and on older versions it reports false.
 */
package com.brivafen.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * 设备相关
 */
public class DeviceUtils {

    /**
     * 是否刘海屏. MainActivity在setContentView之前调用, 此时窗口还没有insets,
     * 所以Android 10+ 直接读屏幕的cutout
     */
    public static boolean hasNotchInScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return activity.getWindowManager().getDefaultDisplay().getCutout() != null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decorView = activity.getWindow().peekDecorView();
            // peekDecorView returns null before the decor exists, and getRootWindowInsets is null
            // until the view is attached, so an early call on Android 9 reports no notch.
            WindowInsets insets = decorView == null ? null : decorView.getRootWindowInsets();
            return insets != null && insets.getDisplayCutout() != null;
        }
        return false;
    }
}
