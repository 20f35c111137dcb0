/*
 * Each public method passes a fixed list of permissions for one feature to getDenied, which
 * returns the ones the activity has not been granted. The result can be used as the array for a
 * runtime permission request.
 */
package com.brivafen.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 各功能所需权限中尚未授予的部分(全部已授予时为空数组)
 */
public class CheckPermissionUtils {

    public static String[] checkPermissionDownload(Activity activity) {
        return getDenied(activity, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    public static String[] checkPermissionScan(Activity activity) {
        return getDenied(activity, new String[]{
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    public static String[] checkPermissionVideo(Activity activity) {
        return getDenied(activity, new String[]{
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    public static String[] checkPermissionContacts(Activity activity) {
        return getDenied(activity, new String[]{Manifest.permission.READ_CONTACTS});
    }

    /**
     * Keeps the input order; for example, for video with only CAMERA granted, the result is
     * [RECORD_AUDIO, WRITE_EXTERNAL_STORAGE].
     */
    private static String[] getDenied(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // Passing a zero-length array makes toArray allocate a String[] of the right size.
        return denied.toArray(new String[0]);
    }
}
