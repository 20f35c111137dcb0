/*
 * Plain subclass of Tencent's X5 WebView that adds only a context constructor.
 */
package lib.app.web.view;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/**
 * 腾讯X5内核的WebView
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
    }
}
