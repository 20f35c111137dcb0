// Plain stand-in for the Getui push SDK (com.igexin.sdk, not served on Maven Central),
// written from the app's calls only. The push service is outside the app: this class keeps
// this install's client id, alias and tags locally (SharedPreferences "getui_sdk").
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

/**
 * 个推推送入口
 */
public class PushManager {

    public static final int SETTAG_SUCCESS = 0;
    public static final int SETTAG_ERROR_COUNT = 20001;
    public static final int SETTAG_ERROR_NULL = 20006;
    public static final int MAX_TAG_COUNT = 200;

    private static PushManager instance;

    /**
     * 本次进程 initialize 后的 clientId
     */
    private String clientId = null;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("getui_sdk", Context.MODE_PRIVATE);
    }

    public void initialize(Context context) {
        SharedPreferences sp = prefs(context);
        String cid = sp.getString("client_id", null);
        if (cid == null) {
            // 每个安装只分配一次
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("client_id", cid).apply();
        }
        clientId = cid;
        Log.i("PushManager", "initialize clientId:" + clientId);
    }

    public String getClientid(Context context) {
        return clientId;
    }

    public boolean bindAlias(Context context, String alias) {
        if (TextUtils.isEmpty(alias)) {
            return false;
        }
        prefs(context).edit().putString("alias", alias).apply();
        return true;
    }

    /**
     * @param isSelf 只解绑本机（本地只有本机一个 clientId）
     */
    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        SharedPreferences sp = prefs(context);
        if (TextUtils.isEmpty(alias) || !alias.equals(sp.getString("alias", null))) {
            return false;
        }
        sp.edit().remove("alias").apply();
        return true;
    }

    public int setTag(Context context, Tag[] tags, String sn) {
        if (tags == null) {
            return SETTAG_ERROR_NULL;
        }
        if (tags.length > MAX_TAG_COUNT) {
            return SETTAG_ERROR_COUNT;
        }
        StringBuilder names = new StringBuilder();
        for (Tag tag : tags) {
            if (tag == null || TextUtils.isEmpty(tag.getName())) {
                continue;
            }
            if (names.length() > 0) {
                names.append(",");
            }
            names.append(tag.getName());
        }
        if (names.length() == 0) {
            return SETTAG_ERROR_NULL;
        }
        prefs(context).edit().putString("tags", names.toString()).apply();
        Log.i("PushManager", "setTag sn:" + sn + " tags:" + names);
        return SETTAG_SUCCESS;
    }
}
