/*
 * Keeps the activity passed to init in a static field for share code to reach later; it is null
 * until init runs.
 */
package app.core.share;

import com.brivafen.app.MainActivity;

/**
 * 分享：保存发起分享的界面
 */
public class ShareManager {

    public static MainActivity activity = null;

    public static void init(MainActivity activity) {
        ShareManager.activity = activity;
    }
}
