/*
 * Turns OkDownload task callbacks into status-bar notifications, showing percent progress while a
 * task runs and a final text when it ends. Each task's id doubles as its notification id. start
 * must run before any task callback, because it sets up the OkDownload singleton and the channel
 * and assigns manager, which every notification method uses. Each posted id is recorded in taskIds
 * so clearTask and release can cancel it later. One lastPercent field throttles progress updates,
 * and a completed download runs the attached taskEndRunnable on the UI thread.
 */
package app.core.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bcloud.DDDRPILD.R;
import com.brivafen.app.MainActivity;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.util.HashSet;
import java.util.Set;

/** OkDownload 的下载监听，在通知栏显示下载进度 */
public class DownloadNotifier extends DownloadListener1 {
    /**
     * Used both for the channel created in start and for every builder from newBuilder, so the two
     * must stay the same.
     */
    public static final String CHANNEL_ID = "download";

    public MainActivity activity;
    public NotificationManager manager;
    public String notificationTitle = "";
    public Runnable taskEndRunnable;
    /**
     * Ids of tasks that have had a notification posted; since the id is also the notification id,
     * cancel(id) removes exactly that task's notification.
     */
    public Set<Integer> taskIds = new HashSet<>();
    /**
     * Starts at -1, which no computed percent equals, so the first progress call after taskStart
     * always posts.
     */
    public int lastPercent = -1;

    public DownloadNotifier(MainActivity activity) {
        this.activity = activity;
    }

    public void setNotificationTitle(String title) {
        this.notificationTitle = title;
    }

    public void start() {
        // 库的 manifest 未合并，其 provider 不会初始化 OkDownload，这里设置
        try {
            // The catch and its log treat IllegalArgumentException as the singleton already being
            // set, for example when start runs a second time; that case is only logged.
            OkDownload.setSingletonInstance(new OkDownload.Builder(activity).build());
        } catch (IllegalArgumentException e) {
            Log.d("DownloadNotifier", "OkDownload already set");
        }

        manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26 (O), and below that notifications post without one. Low
        // importance keeps the frequent progress updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
    }

    public void attachTaskEndRunnable(Runnable runnable) {
        this.taskEndRunnable = runnable;
    }

    /**
     * The id must be a task id as passed to showNotification; it is cancelled and dropped from the
     * set.
     */
    public void clearTask(int id) {
        manager.cancel(id);
        taskIds.remove(id);
    }

    /**
     * Cancels every notification this listener has posted, finished ones included, then empties
     * the set.
     */
    public void release() {
        for (int id : taskIds) {
            manager.cancel(id);
        }
        taskIds.clear();
    }

    /**
     * The title is read when the builder is made, so setNotificationTitle only affects later
     * notifications; setOnlyAlertOnce stops repeated updates under the same id from alerting
     * again.
     */
    public NotificationCompat.Builder newBuilder() {
        return new NotificationCompat.Builder(activity, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(notificationTitle)
                .setOnlyAlertOnce(true);
    }

    /**
     * Posting again under the task id replaces that task's earlier notification instead of adding
     * a new one.
     */
    public void showNotification(DownloadTask task, NotificationCompat.Builder builder) {
        taskIds.add(task.getId());
        manager.notify(task.getId(), builder.build());
    }

    @Override
    public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
        Log.d("DownloadNotifier", "taskStart id:" + task.getId() + " url:" + task.getUrl());
        // Reset before posting 0%, so the next progress callback compares against -1 and posts.
        lastPercent = -1;
        showNotification(task, newBuilder().setOngoing(true).setProgress(100, 0, false).setContentText("0%"));
    }

    @Override
    public void retry(DownloadTask task, ResumeFailedCause cause) {
        Log.d("DownloadNotifier", "retry id:" + task.getId() + " cause:" + cause);
    }

    @Override
    public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
        Log.d("DownloadNotifier", "connected id:" + task.getId() + " total:" + totalLength);
    }

    @Override
    public void progress(DownloadTask task, long currentOffset, long totalLength) {
        // A zero or unknown total length would divide by zero below, so an indeterminate bar is
        // shown instead; lastPercent is not used, so this posts on every such callback.
        if (totalLength <= 0) {
            // 长度未知
            showNotification(task, newBuilder().setOngoing(true).setProgress(100, 0, true));
            return;
        }

        // Multiplies in long before the cast: offset 512000 of total 2048000 gives 51200000 /
        // 2048000 = 25.
        int percent = (int) (currentOffset * 100 / totalLength);
        // 百分比变化时才刷新通知
        if (percent == lastPercent) {
            return;
        }
        // Only a change in the integer percent gets here; offsets from 25.0% to 25.9% all give 25,
        // and the later ones return early above.
        lastPercent = percent;
        showNotification(task, newBuilder().setOngoing(true).setProgress(100, percent, false).setContentText(percent + "%"));
    }

    @Override
    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
        Log.d("DownloadNotifier", "taskEnd id:" + task.getId() + " cause:" + cause + " realCause:" + realCause);

        String text;
        // Any cause other than COMPLETED or CANCELED, such as ERROR, is shown as a failure.
        if (cause == EndCause.COMPLETED) {
            text = "下载完成";
        } else if (cause == EndCause.CANCELED) {
            text = "已取消";
        } else {
            text = "下载失败";
        }
        // Without setOngoing, this final notification replaces the ongoing one and can be swiped
        // away; its id stays in taskIds until clearTask or release.
        showNotification(task, newBuilder().setContentText(text));

        // Only completed downloads trigger the runnable, and runOnUiThread runs it on the UI
        // thread whichever thread delivered the callback.
        if (cause == EndCause.COMPLETED && taskEndRunnable != null) {
            activity.runOnUiThread(taskEndRunnable);
        }
    }
}
