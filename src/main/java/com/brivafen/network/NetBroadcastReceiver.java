/*
 * Reacts to connectivity-change broadcasts by reading the current state through NetUtils and
 * passing it to the listener held in the static MainActivity.evevt. Other broadcast actions are
 * ignored. When no listener is set, the state is only logged.
 */
package com.brivafen.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import app.core.net.NetUtils;

import com.brivafen.app.MainActivity;

/** 网络变化广播, 通知给 MainActivity.evevt */
public class NetBroadcastReceiver extends BroadcastReceiver {

    /**
     * Receives the value returned by NetUtils.getNetState.
     */
    public interface NetChangeListener {
        void onNetChange(int state);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            int state = NetUtils.getNetState(context);
            Log.i("NetBroadcastReceiver", "net state:" + state);
            if (MainActivity.evevt != null) {
                MainActivity.evevt.onNetChange(state);
            }
        }
    }
}
