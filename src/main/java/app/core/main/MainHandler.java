/*
 * Brings work finished on other threads back to the main thread. The sender posts a Message whose
 * what code, one of the MainActivity MESSAGE_ constants, picks the handler to run. The QR-code
 * case reads the shared Utils.qrCodeResult rather than anything in the message, so that value must
 * be stored before the message is sent.
 */
package app.core.main;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.wechat.WXManager;

import com.brivafen.app.MainActivity;
import com.brivafen.utils.Utils;

/**
 * 子线程任务完成后回到主线程处理
 */
public class MainHandler extends Handler {

    public MainActivity activity;

    public MainHandler(MainActivity activity) {
        // Bound to the main looper, so handleMessage runs on the UI thread no matter which thread
        // sends.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.d("MainHandler", "handleMessage what:" + msg.what);
        // A what code not listed here is only logged.
        switch (msg.what) {
            case MainActivity.MESSAGE_QRCODE:
                Utils.onQRCodeResult(Utils.qrCodeResult);
                break;
            case MainActivity.MESSAGE_WX_DOWNLOAD:
                WXManager.onDownloadImg();
                break;
            case MainActivity.MESSAGE_SHARE_DOWNLOAD:
                Utils.shareDownloadedImgs();
                break;
            case MainActivity.MESSAGE_WX_AUTH:
                WXManager.sendResultToWeb();
                break;
            case MainActivity.MESSAGE_GET_ALL_CONTACTS:
                activity.onGetAllContacts();
                break;
        }
    }
}
