/*
 * Plain subclass of the platform WebView that adds only a context constructor.
 */
package lib.app.web.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * 系统内核的WebView
 */
public class SystemWebView extends WebView {

    public SystemWebView(Context context) {
        super(context);
    }
}
