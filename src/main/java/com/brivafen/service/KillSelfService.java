/*
 * Started service that waits the number of milliseconds given in the intent, then launches the
 * named package's launcher activity in a new task and stops itself.
 */
package com.brivafen.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

/** 延迟后重新启动应用 */
public class KillSelfService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String packageName = intent.getStringExtra("packageName");
        // A missing "delayed" extra defaults to 0, so the launch is posted to run immediately.
        long delayed = intent.getLongExtra("delayed", 0);
        Log.i("KillSelfService", "restart " + packageName + " after " + delayed + "ms");

        // new Handler() binds to the thread that calls onStartCommand, the main thread for a
        // service, so the runnable runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                // NEW_TASK is needed because the activity is started from a Service context, not
                // an Activity.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
                stopSelf();
            }
        }, delayed);

        // 进程被杀后不需要系统重启本服务
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
