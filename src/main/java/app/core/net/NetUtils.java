/*
 * Reports the device's connected network. getNetState returns the ConnectivityManager type code,
 * or -1 when there is none. getNetInfo fills a NetInfoModel with the same code plus a lower-case
 * name for the page. Both go through getActiveInfo, which treats an active but unconnected network
 * the same as no network. getNetInfo reads MainActivity.instance, so that must be set before it is
 * called.
 */
package app.core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brivafen.app.MainActivity;
import com.brivafen.model.NetInfoModel;

/** 网络状态工具 */
public class NetUtils {

    /**
     * 当前网络状态: -1 无网络, 否则为网络类型 (ConnectivityManager.TYPE_WIFI / TYPE_MOBILE ...)
     */
    public static int getNetState(Context context) {
        NetworkInfo info = getActiveInfo(context);
        if (info == null) {
            return -1;
        }
        return info.getType();
    }

    /**
     * 当前网络状态及其类型名称, 汇报给h5
     */
    public static NetInfoModel getNetInfo() {
        NetInfoModel model = new NetInfoModel();
        NetworkInfo info = getActiveInfo(MainActivity.instance);
        if (info == null) {
            model.state = -1;
            model.type = "none";
            return model;
        }

        model.state = info.getType();
        if (model.state == ConnectivityManager.TYPE_WIFI) {
            model.type = "wifi";
        } else if (model.state == ConnectivityManager.TYPE_MOBILE) {
            model.type = "mobile";
        } else {
            // Any other type uses the platform's own type name in lower case.
            model.type = info.getTypeName().toLowerCase();
        }
        return model;
    }

    // 已连接的活动网络, 没有时为null
    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // An active network that is still connecting or has dropped counts as none, so callers get
        // -1 or "none".
        if (info == null || !info.isConnected()) {
            return null;
        }
        return info;
    }
}
