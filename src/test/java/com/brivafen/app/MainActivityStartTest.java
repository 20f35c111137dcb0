/*
 * Starts MainActivity with the shipped config and prints which main views and bottom tabs are
 * visible. It then saves a drawing of the whole window to target/screen.png. Finally it checks the
 * title, toolbar, side menu, first tab label, loaded address and registered bridge against the
 * config that was loaded.
 */
package com.brivafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bcloud.DDDRPILD.R;
import com.brivafen.wrap.config.AppConfig;
import com.brivafen.wrap.webview.WebViewInjectInterface;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app with the shipped config (the README's start command), prints the screen and saves it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void startsWithShippedConfig() throws Exception {
        // Cleared so the config is loaded afresh at start instead of reused from another test.
        AppConfig.Instance = null;
        // setup takes the activity from creation through to visible, and idling afterwards runs
        // the work that start posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        TextView title = activity.findViewById(R.id.app_title);
        WebView webView = (WebView) activity.webViewHelper.webView;
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("title: " + title.getText());
        int[] parts = {R.id.toolbar, R.id.nav_view, R.id.refreshLayout, R.id.ad_view, R.id.guide_view,
                R.id.privacy_view, R.id.webview_nonet, R.id.menu_view};
        for (int id : parts) {
            System.out.println(activity.getResources().getResourceEntryName(id) + ": "
                    + (activity.findViewById(id).getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        }
        for (int i = 1; i <= 5; i++) {
            // Tabs are looked up by resource name, bottom_nav_btn1 to bottom_nav_btn5, and only
            // the visible ones are printed.
            View tab = activity.findViewById(MainActivity.getResId("bottom_nav_btn" + i, R.id.class));
            if (tab.getVisibility() == View.VISIBLE) {
                TextView label = activity.findViewById(MainActivity.getResId("bottom_nav_txt" + i, R.id.class));
                System.out.println("tab " + i + ": " + label.getText());
            }
        }
        System.out.println("loaded: " + url);

        View root = activity.getWindow().getDecorView();
        // Sized to the laid-out window; a zero width or height would make createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The target directory must already exist, because FileOutputStream does not create
        // directories.
        FileOutputStream out = new FileOutputStream(new File("target/screen.png"));
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        assertEquals(AppConfig.Instance.header.title, title.getText().toString());
        assertEquals(View.VISIBLE, activity.mToolbar.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_view).getVisibility());
        TextView firstTab = activity.findViewById(R.id.bottom_nav_txt1);
        assertEquals(AppConfig.Instance.footer.list.get(0).label, firstTab.getText().toString());
        assertEquals(AppConfig.Instance.appUrl, url);
        // The WebView must hold the very shared bridge instance, checked by identity.
        assertSame(WebViewInjectInterface.sharedInstance, shadowOf(webView).getJavascriptInterface("BRIVAFENBridge"));
    }
}
