/*
 * Static wrapper over the Getui SDK's own PushManager. init stores the application context in a
 * shared static field and starts the SDK, and every later call passes that field to the SDK, so
 * init must run before any other method. The alias and tag calls log their outcome and return the
 * SDK's result unchanged.
 */
package lib.app.sdk;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.Tag;

/**
 * 个推推送：clientId、别名、标签
 */
public class PushManager {

    public static Context context = null;

    public static void init(Context context) {
        // The application context is kept, not the caller's, so the static field never holds on to
        // an activity.
        PushManager.context = context.getApplicationContext();
        com.igexin.sdk.PushManager.getInstance().initialize(PushManager.context);
    }

    public static String getClientId() {
        return com.igexin.sdk.PushManager.getInstance().getClientid(context);
    }

    public static boolean bindAlias(String alias) {
        boolean result = com.igexin.sdk.PushManager.getInstance().bindAlias(context, alias);
        Log.i("PushManager", "bindAlias " + alias + ":" + result);
        return result;
    }

    public static boolean unbindAlias(String alias) {
        boolean result = com.igexin.sdk.PushManager.getInstance().unBindAlias(context, alias, true);
        Log.i("PushManager", "unbindAlias " + alias + ":" + result);
        return result;
    }

    public static int bindTags(String[] tags) {
        Tag[] tagArr = new Tag[tags.length];
        for (int i = 0; i < tags.length; i++) {
            Tag tag = new Tag();
            // Each name is trimmed, so an entry like " beijing" is sent as "beijing".
            tag.setName(tags[i].trim());
            tagArr[i] = tag;
        }
        // The current time in milliseconds is passed as the request's serial string, so two calls
        // made at different moments send different serials.
        int result = com.igexin.sdk.PushManager.getInstance().setTag(context, tagArr, String.valueOf(System.currentTimeMillis()));
        Log.i("PushManager", "bindTags result:" + result);
        return result;
    }
}
