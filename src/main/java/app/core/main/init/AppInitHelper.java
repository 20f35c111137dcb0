/*
 * Startup work run by init: version.txt is copied from the app assets into the files directory if
 * no copy is there yet, and then push is initialised with the activity.
 */
package app.core.main.init;

import android.util.Log;

import com.brivafen.app.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import lib.app.sdk.PushManager;

/** 启动时的初始化：版本信息文件、推送 */
public class AppInitHelper {
    public MainActivity activity;

    public AppInitHelper(MainActivity activity) {
        this.activity = activity;
    }

    public void init() {
        copyVersionFile();

        // 推送
        PushManager.init(activity);
    }

    // 把 assets 里的 version.txt 放到 files 目录，getVersionConfig 从那里读取
    public void copyVersionFile() {
        File file = new File(activity.getFilesDir(), "version.txt");
        // length() is 0 both for a missing file and for an empty one, so either case triggers the
        // copy; a non-empty copy is kept even if the asset changes.
        if (file.length() > 0) {
            return;
        }

        try {
            InputStream is = activity.getAssets().open("version.txt");
            OutputStream os = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, and the last chunk may be shorter than 1024 bytes,
            // so only len bytes are written each time.
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.close();
            is.close();
            Log.i("AppInitHelper", "version.txt copied");
        } catch (Exception e) {
            // Any failure, such as a missing asset, is only printed, and init still goes on to the
            // push setup.
            e.printStackTrace();
        }
    }
}
