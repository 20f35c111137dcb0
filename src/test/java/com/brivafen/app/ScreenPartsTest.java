/*
 * Exercises MainActivity's config-driven screen parts under Robolectric. Each test edits fields of
 * the shipped AppConfig, starts an activity through TestApp.start, and drives it with clicks,
 * drags or key events. It then checks colours, visibility, the URL handed to the WebView, or the
 * intent the activity started. Robolectric runs posted work and animations only when the paused
 * main looper is advanced, so the helpers idle it for set times. Several tests change the same
 * config and start again, so later starts see the earlier edits; saved state, such as an accepted
 * agreement or a finished guide, also carries over to those starts.
 */
package com.brivafen.app;

import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;

import com.bcloud.DDDRPILD.R;
import com.brivafen.utils.IconFontUtils;
import com.brivafen.wrap.config.AppConfig;
import com.brivafen.wrap.config.ButtonItem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The config-driven screen parts of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScreenPartsTest {

    /**
     * The config under test. It is reloaded before every test, so edits in one test never reach
     * another.
     */
    private AppConfig c;

    /**
     * Parses the asset config.json afresh, giving each test an untouched copy to change.
     */
    @Before
    public void loadShippedConfig() throws Exception {
        c = TestApp.shippedConfig();
    }

    /**
     * Builds one bar or list entry. Action and icon are strings; the tests expect an icon such as
     * "2302" to show as the character U+2302 in the icon font.
     */
    private static ButtonItem item(String action, String icon, String label, String url) {
        ButtonItem item = new ButtonItem();
        item.action = action;
        item.icon = icon;
        item.label = label;
        item.url = url;
        return item;
    }

    /**
     * Copies into an ArrayList because Arrays.asList has a fixed size, and
     * footerTabsShowTypesAndSelection removes a tab from the list.
     */
    private static List<ButtonItem> items(ButtonItem... items) {
        return new ArrayList<ButtonItem>(Arrays.asList(items));
    }

    /**
     * The helper's webView field is cast so the WebView shadow can be read.
     */
    private static WebView web(MainActivity a) {
        return (WebView) a.webViewHelper.webView;
    }

    private static String loaded(MainActivity a) {
        // The shadow records the last loadUrl argument; no page is actually fetched, so this is
        // how a navigation is observed.
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every delayed task that falls
     * due in that window.
     */
    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int color(String hex) {
        return Color.parseColor(hex);
    }

    private static TextView view(MainActivity a, String name, int i) {
        // Looks up a numbered view id by its name; for example "bottom_nav_icon" with 3 resolves
        // to R.id.bottom_nav_icon3.
        return a.findViewById(MainActivity.getResId(name + i, R.id.class));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static int bg(View v) {
        // Works only for views whose background was set as a plain colour; any other drawable
        // fails the cast with ClassCastException.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /**
     * Pops the intent from the queue, so a second call returns the next started activity, or null.
     */
    private static Intent started(MainActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    // a tap, then a second of frames drawn (Robolectric draws none; drawer and pager scrolls advance in draw)
    private static void click(View v) {
        v.performClick();
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Each pass redraws the whole window so scroll-driven animations can take a step, then
        // idles 100 ms so timed animators keep pace.
        for (int i = 0; i < 10; i++) {
            v.getRootView().draw(canvas);
            idle(100);
        }
    }

    private static void clickDialogOk() {
        // Goes through click rather than performClick so the frames that follow the dialog's
        // dismissal are also drawn.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void click(MainActivity a, int id) {
        click(a.findViewById(id));
    }

    private static int pixel(View v, int x) {
        // The view must already be laid out with a non-zero size, or createBitmap throws. The
        // pixel is sampled from the middle row at column x.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, v.getHeight() / 2);
    }

    @Test
    public void headerTitleColoursAndIconButtons() throws Exception {
        // Left holds a URL button (action "6") and an action "98" button. Right holds an action
        // "97" button, which the test expects to open the dropdown menu.
        c.header.title = "Shop";
        c.header.backgroundColor = "#112233";
        c.header.color = "#445566";
        c.header.left = items(item("6", "2302", "", "http://a.test/home"), item("98", "2630", "", ""));
        c.header.right = items(item("97", "22ee", "", ""));
        // With the bottom bar off, the test expects the action "98" left button to stay hidden,
        // which the GONE check on btn_bar_left_2 asserts.
        c.bottomBar.open = "0";
        MainActivity a = TestApp.start(c);
        TextView title = a.findViewById(R.id.app_title);
        TextView left1 = a.findViewById(R.id.btn_bar_left_1);
        assertEquals("Shop", text(title));
        assertEquals(color("#445566"), title.getCurrentTextColor());
        assertEquals(color("#112233"), bg(a.mToolbar));
        assertEquals("\u2302", text(left1));
        assertEquals(color("#445566"), left1.getCurrentTextColor());
        // Icon buttons must use the shared icon-font typeface; otherwise the code point would
        // render as a plain glyph.
        assertEquals(IconFontUtils.typeface, left1.getTypeface());
        assertEquals(GONE, a.findViewById(R.id.btn_bar_left_2).getVisibility());
        click(a, R.id.btn_bar_left_1);
        assertEquals("http://a.test/home", loaded(a));
        click(a, R.id.btn_bar_right_1);
        assertEquals(VISIBLE, a.mMenuView.getVisibility());
    }

    @Test
    public void footerTabsShowTypesAndSelection() throws Exception {
        c.footer.backgroundColor = "#101010";
        c.footer.color = "#202020";
        c.footer.selectedColor = "#303030";
        c.footer.list = new ArrayList<ButtonItem>();
        for (int i = 1; i <= 5; i++) {
            // The icons run "2631" to "2635", which is why the check below compares against the
            // character 0x2630 + i.
            c.footer.list.add(item("6", "263" + i, "Tab" + i, "http://a.test/" + i));
        }
        MainActivity a = TestApp.start(c);
        assertEquals(color("#101010"), bg(a.findViewById(R.id.nav_view)));
        for (int i = 1; i <= 5; i++) {
            assertEquals(VISIBLE, a.findViewById(MainActivity.getResId("bottom_nav_btn" + i, R.id.class)).getVisibility());
            assertEquals(String.valueOf((char) (0x2630 + i)), text(view(a, "bottom_nav_icon", i)));
            assertEquals("Tab" + i, text(view(a, "bottom_nav_txt", i)));
        }
        // Tapping tab 3 should give only its icon the selected colour, leave tab 1's label in the
        // normal colour, and load tab 3's URL.
        click(a, R.id.bottom_nav_btn3);
        assertEquals(color("#303030"), view(a, "bottom_nav_icon", 3).getCurrentTextColor());
        assertEquals(color("#202020"), view(a, "bottom_nav_txt", 1).getCurrentTextColor());
        assertEquals("http://a.test/3", loaded(a));

        // Show type "2" hides the labels. remove(4) uses the int overload, dropping the fifth tab
        // by index, so its button must be GONE.
        c.footer.showType = "2";
        c.footer.list.remove(4);
        a = TestApp.start(c);
        assertEquals(GONE, a.findViewById(R.id.bottom_nav_btn5).getVisibility());
        assertEquals(GONE, view(a, "bottom_nav_txt", 1).getVisibility());

        // Show type "3" hides the icons instead of the labels.
        c.footer.showType = "3";
        a = TestApp.start(c);
        assertEquals(GONE, view(a, "bottom_nav_icon", 1).getVisibility());
    }

    @Test
    public void drawerRowsActAndClose() throws Exception {
        // Action "99" on the left button opens the start drawer.
        c.header.left = items(item("99", "2630", "", ""));
        c.drawer.showIcon = "0";
        c.drawer.backgroundColor = "#0000FF";
        c.drawer.color = "#00FF00";
        c.drawer.lineColor = "#FF0000";
        c.drawer.list = items(item("6", "2302", "Home", "http://a.test/d"), item("7", "2197", "Web", "http://a.test/w"));
        MainActivity a = TestApp.start(c);
        click(a, R.id.btn_bar_left_1);
        assertTrue(a.mDrawLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(color("#0000FF"), bg(a.mNavMenu));
        // With showIcon "0", the drawer's first header view is hidden; "1" shows it again at the
        // end of this test.
        assertEquals(GONE, a.mNavMenu.getHeaderView(0).getVisibility());
        // One row per configured drawer item, here two.
        assertEquals(2, a.mNavList.getChildCount());
        View row = a.mNavList.getChildAt(0);
        TextView label = row.findViewById(R.id.menu_item_label);
        assertEquals("\u2302", text(row.findViewById(R.id.menu_item_icon)));
        assertEquals("Home", text(label));
        assertEquals(color("#00FF00"), label.getCurrentTextColor());
        assertEquals(color("#FF0000"), bg(row.findViewById(R.id.menu_item_line)));
        // The click helper's draw loop lets the drawer's closing slide finish before isDrawerOpen
        // is checked.
        click(row);
        assertEquals("http://a.test/d", loaded(a));
        assertFalse(a.mDrawLayout.isDrawerOpen(GravityCompat.START));

        c.drawer.showIcon = "1";
        a = TestApp.start(c);
        assertEquals(VISIBLE, a.mNavMenu.getHeaderView(0).getVisibility());
    }

    @Test
    public void dropdownMenuLeftRightAndClosing() throws Exception {
        c.header.left = items(item("97", "22ee", "", ""));
        c.header.right = items(item("97", "22ee", "", ""));
        c.dropdownBar.list = items(item("6", "2302", "Home", "http://a.test/m"));
        MainActivity a = TestApp.start(c);
        // Plain performClick, without the draw loop, so the open animation is still attached when
        // getAnimation is checked.
        a.findViewById(R.id.btn_bar_right_1).performClick();
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) a.mMenudown.getLayoutParams();
        assertEquals(VISIBLE, a.mMenuView.getVisibility());
        assertNotNull(a.mMenudown.getAnimation());
        // 0 is ConstraintLayout's PARENT_ID and -1 is UNSET. Opened from the right button, the
        // menu is tied to the parent's right edge and not its left.
        assertEquals(0, lp.rightToRight);
        assertEquals(-1, lp.leftToLeft);
        // A touch at x = 5 with no movement (dx = dy = 0) acts as a tap on the backdrop, which
        // must hide the menu.
        drag(a.mMenuView, 5, 0, 0);
        assertEquals(GONE, a.mMenuView.getVisibility());

        a.findViewById(R.id.btn_bar_left_1).performClick();
        idle(1000);
        lp = (ConstraintLayout.LayoutParams) a.mMenudown.getLayoutParams();
        // Opened from the left button, the same menu is now anchored to the parent's left edge.
        assertEquals(0, lp.leftToLeft);
        // A tap on the first dropdown row must load its URL and close the menu.
        a.mDownList.getChildAt(0).performClick();
        idle(1000);
        assertEquals("http://a.test/m", loaded(a));
        assertEquals(GONE, a.mMenuView.getVisibility());
    }

    @Test
    public void bottomSheetMenuItems() throws Exception {
        c.header.right = items(item("98", "2630", "", ""));
        // Here the icons are drawable resource names rather than code points; the sheet resolves
        // them to R.drawable ids.
        c.bottomBar.list = items(item("6", "ic_menu_home", "Home", "http://a.test/b"),
                item("7", "ic_menu_browser", "Web", "http://a.test/w"));
        MainActivity a = TestApp.start(c);
        click(a, R.id.btn_bar_right_1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View decor = dialog.getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<View>();
        // No view in the sheet may carry this fixed label. found stays empty, so the next search's
        // first hit is at index 0.
        decor.findViewsWithText(found, "\u626b\u4e00\u626b", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(0, found.size());
        decor.findViewsWithText(found, "Web", View.FIND_VIEWS_WITH_TEXT);
        // The label's parent is the whole cell, and the cell's first child is the icon.
        ViewGroup cell = (ViewGroup) found.get(0).getParent();
        ImageView icon = (ImageView) cell.getChildAt(0);
        assertEquals(R.drawable.ic_menu_browser, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Action "7" must start an outside activity with the URL as its data and dismiss the
        // sheet.
        cell.performClick();
        assertEquals("http://a.test/w", started(a).getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pullToRefreshAndLoadingStyles() throws Exception {
        c.fresh.open = "1";
        c.loadStyle.open = "1";
        c.loadStyle.type = "1";
        c.loadStyle.color = "#FF0000";
        MainActivity a = TestApp.start(c);
        // Four steps of 80 px downward from y = 100 pull the page 320 px, enough to trigger a
        // reload.
        drag(a.mWebviewRoot, 100, 0, 80);
        assertEquals(1, shadowOf(web(a)).getReloadInvocations());
        WebViewClient client = shadowOf(web(a)).getWebViewClient();
        // The shadow WebView loads nothing, so the page lifecycle callbacks are fired by hand to
        // drive the loading indicators.
        client.onPageStarted(web(a), c.appUrl, null);
        shadowOf(web(a)).getWebChromeClient().onProgressChanged(web(a), 50);
        idle(100);
        assertEquals(VISIBLE, a.mWebProgress.getVisibility());
        // At 50 % progress the bar's filled part starts at the left, so x = 2 shows the configured
        // colour.
        assertEquals(color("#FF0000"), pixel(a.mWebProgress, 2));
        client.onPageFinished(web(a), c.appUrl);
        assertEquals(GONE, a.mWebProgress.getVisibility());

        // Loading type "2" switches from the progress bar to the loading animation, sampled a
        // sixth of the way across.
        c.loadStyle.type = "2";
        c.loadStyle.color = "#00FF00";
        a = TestApp.start(c);
        client = shadowOf(web(a)).getWebViewClient();
        client.onPageStarted(web(a), c.appUrl, null);
        idle(100);
        assertEquals(VISIBLE, a.mWebLoadingAni.getVisibility());
        assertEquals(color("#00FF00"), pixel(a.mWebLoadingAni, a.mWebLoadingAni.getWidth() / 6));
        client.onPageFinished(web(a), c.appUrl);
        assertEquals(GONE, a.mWebLoadingAni.getVisibility());
    }

    /**
     * Starts a new activity every call, so the result reflects whatever the userAgent fields hold
     * at that moment.
     */
    private String userAgent() throws Exception {
        return web(TestApp.start(c)).getSettings().getUserAgentString();
    }

    @Test
    public void userAgentTypes() throws Exception {
        // The default agent string of a bare WebView, used as the prefix the app appends to.
        String base = new WebView(RuntimeEnvironment.getApplication()).getSettings().getUserAgentString();
        c.userAgent.open = "1";
        c.userAgent.type = "1";
        c.userAgent.content = " Shop/2 ";
        // Type "1" appends the content and then the suffix: base + " Shop/2 " + "bufanapp". The
        // content's spaces are kept as given.
        assertEquals(base + " Shop/2 bufanapp", userAgent());
        c.userAgent.type = "2";
        // Type "2" replaces the default string, so only the content and the suffix remain.
        assertEquals(" Shop/2 bufanapp", userAgent());
        c.userAgent.open = "0";
        // With the feature off, the suffix is still appended, directly with no separating space.
        assertEquals(base + "bufanapp", userAgent());
    }

    /**
     * Sends DOWN at (x, 100), three MOVEs and an UP at 10 ms steps, each step adding dx and dy.
     * For example, (10, 80, 0) ends at x = 330. The 2 s idle then lets any settle animation or
     * delayed action run.
     */
    private static void drag(View v, float x, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                    x + i * dx, 100 + i * dy, 0));
        }
        idle(2000);
    }

    @Test
    public void swipeBackFromLeftEdge() throws Exception {
        c.skidBack.open = "1";
        MainActivity a = TestApp.start(c);
        shadowOf(web(a)).setCanGoBack(true);
        // A drag starting at x = 10 counts as a left-edge swipe and goes back once. One starting
        // at x = 150 must not, so the count stays 1.
        drag(web(a), 10, 80, 0);
        assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
        drag(web(a), 150, 80, 0);
        assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
        shadowOf(web(a)).setCanGoBack(false);
        // With no history to go back to, the same edge swipe only shows a toast.
        drag(web(a), 10, 80, 0);
        assertEquals("\u5df2\u7ecf\u5230\u8fbe\u6700\u4e0a\u5c42", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusBarNavigationBarAndKeepScreenOn() throws Exception {
        c.statusBar.open = "1";
        c.statusBar.type = "1";
        c.statusBar.backgroundColor = "#123456";
        // "dark-content" must set the light-status-bar flag, which asks the system for dark icons.
        c.statusBar.barStyle = "dark-content";
        c.hideBottom.open = "1";
        c.keepScreen.open = "1";
        Window w = TestApp.start(c).getWindow();
        int ui = w.getDecorView().getSystemUiVisibility();
        assertEquals(color("#123456"), w.getStatusBarColor());
        assertTrue((ui & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        assertTrue((ui & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertTrue((w.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // Type "2" makes the bar transparent with the layout drawn under it, and the test expects
        // the toolbar hidden. Hide-bottom and keep-screen off clear their flags.
        c.statusBar.type = "2";
        c.statusBar.barStyle = "light-content";
        c.hideBottom.open = "0";
        c.keepScreen.open = "0";
        MainActivity a = TestApp.start(c);
        w = a.getWindow();
        ui = w.getDecorView().getSystemUiVisibility();
        assertEquals(Color.TRANSPARENT, w.getStatusBarColor());
        assertTrue((ui & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
        assertEquals(0, w.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(GONE, a.mToolbar.getVisibility());
    }

    @Test
    public void privacyView() throws Exception {
        c.agreement.open = "1";
        c.agreement.type = "1";
        c.agreement.title = "Terms";
        // Percent-encoded content is decoded for display: "Hi%21%20there" becomes "Hi! there".
        c.agreement.content = "Hi%21%20there";
        c.agreement.leftLink = "http://a.test/l";
        // An empty right text hides the second link, as the GONE check on mPrivacyURL2 confirms.
        c.agreement.rightText = "";
        c.agreement.cancleBtn = "No";
        c.agreement.confirmBtn = "Yes";
        MainActivity a = TestApp.start(c);
        assertEquals(VISIBLE, a.mPrivacyView.getVisibility());
        assertEquals("Terms", text(a.mPrivacyTitle));
        assertEquals("Hi! there", text(a.mPrivacyContent));
        assertEquals("No", text(a.mPrivacyRefuse));
        assertEquals("Yes", text(a.mPrivacyAgree));
        assertEquals(GONE, a.mPrivacyURL2.getVisibility());
        click(a.mPrivacyURL1);
        assertEquals("http://a.test/l", started(a).getDataString());
        click(a.mPrivacyAgree);
        assertEquals(GONE, a.mPrivacyView.getVisibility());
        // Agreeing is remembered, so a fresh start no longer shows the view.
        assertEquals(GONE, TestApp.start(c).mPrivacyView.getVisibility());

        // Type "2" must show the view again even though agreement was saved above. Refusing it
        // kills the process.
        c.agreement.type = "2";
        a = TestApp.start(c);
        assertEquals(VISIBLE, a.mPrivacyView.getVisibility());
        click(a.mPrivacyRefuse);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void guidePagesShownOnce() throws Exception {
        c.guide.open = "1";
        c.guide.color = "#FF0000";
        MainActivity a = TestApp.start(c);
        LinearLayout dots = a.findViewById(R.id.ll_guide_point);
        // The shipped config gives two guide pages and one dot per page.
        assertEquals(2, a.guideVp.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        assertEquals(GONE, a.guidePre.getVisibility());
        assertEquals(GONE, a.guideIbStart.getVisibility());
        assertEquals(color("#FF0000"), a.guideIbStart.getCurrentTextColor());
        // Moving to page 1, the last page, shows start and previous, hides next, and gives the
        // second dot the selected drawable.
        click(a, R.id.guide_ib_next);
        assertEquals(1, a.guideVp.getCurrentItem());
        assertEquals(VISIBLE, a.guideIbStart.getVisibility());
        assertEquals(VISIBLE, a.guidePre.getVisibility());
        assertEquals(GONE, a.guideNext.getVisibility());
        assertEquals(R.drawable.guide_dot_select, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        click(a, R.id.guide_ib_pre);
        assertEquals(0, a.guideVp.getCurrentItem());
        click(a, R.id.guide_ib_start);
        assertEquals(GONE, a.mGuideView.getVisibility());
        assertEquals(GONE, TestApp.start(c).mGuideView.getVisibility());

        // Clears the saved finished flag so the guide shows again. A 7 × 5 PNG named img_guide_1
        // in files/source/image must then become the only page.
        AppConfig.writeLocalConfig(MainActivity.LOCAL_KEY_GUIDE, "false");
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "source/image");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "img_guide_1.png"));
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // An empty colour must not stop the start button from showing on the single, last page.
        c.guide.color = "";
        a = TestApp.start(c);
        assertEquals(1, a.guideVp.getAdapter().getCount());
        assertEquals(7, ((BitmapDrawable) ((ImageView) a.guideViews.get(0)).getDrawable()).getBitmap().getWidth());
        assertEquals(VISIBLE, a.guideIbStart.getVisibility());
    }

    @Test
    public void splashAd() throws Exception {
        c.advertising.open = "1";
        // A time of "3" makes the skip button count 3, 2, 1 on one-second steps, as the check
        // after idle(1000) shows.
        c.advertising.time = "3";
        c.advertising.action = "6";
        c.advertising.url = "http://a.test/ad";
        MainActivity a = TestApp.start(c);
        assertEquals(VISIBLE, a.mADView.getVisibility());
        assertNotNull(((ImageView) a.findViewById(R.id.img_ad)).getDrawable());
        assertEquals("\u8df3\u8fc7 3", text(a.mTimerAD));
        idle(1000);
        assertEquals("\u8df3\u8fc7 2", text(a.mTimerAD));
        // Action "6" loads the ad URL in the WebView, closes the ad and clears the fullscreen flag
        // it set.
        click(a, R.id.btn_ad);
        assertEquals("http://a.test/ad", loaded(a));
        assertEquals(GONE, a.mADView.getVisibility());
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Action "7" opens the ad URL outside the app. Tapping the timer skips the ad, and an
        // untouched ad hides itself after its 3 s.
        c.advertising.action = "7";
        a = TestApp.start(c);
        click(a, R.id.btn_ad);
        assertEquals("http://a.test/ad", started(a).getDataString());
        click(a, R.id.timer_ad);
        assertEquals(GONE, a.mADView.getVisibility());
        a = TestApp.start(c);
        idle(3000);
        assertEquals(GONE, a.mADView.getVisibility());
    }

    private static void back(MainActivity a) {
        // Calls onKeyDown directly, then idles briefly so any posted toast or dialog appears.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(100);
    }

    @Test
    public void backKeyByExitModule() throws Exception {
        // Type "2" with a confirmation ignores the page history: the first press only shows a
        // toast, and the second opens a dialog whose OK button goes to the home screen.
        c.exit.open = "1";
        c.exit.type = "2";
        c.exit.exitConfirm = "1";
        c.exit.stat = "0";
        MainActivity a = TestApp.start(c);
        shadowOf(web(a)).setCanGoBack(true);
        back(a);
        assertEquals("\u518d\u6309\u4e00\u6b21\u8fd4\u56de\u9000\u51fa\u7a0b\u5e8f", ShadowToast.getTextOfLatestToast());
        back(a);
        assertEquals(0, shadowOf(web(a)).getGoBackInvocations());
        clickDialogOk();
        assertTrue(started(a).hasCategory(Intent.CATEGORY_HOME));

        // Type "0" goes back while there is history. After that, one press alone must not quit; a
        // second press within 300 ms kills the process.
        c.exit.type = "0";
        c.exit.exitConfirm = "0";
        c.exit.stat = "1";
        a = TestApp.start(c);
        shadowOf(web(a)).setCanGoBack(true);
        back(a);
        assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
        shadowOf(web(a)).setCanGoBack(false);
        back(a);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        back(a);
        idle(300);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void noNetViewAndNotificationTipOnce() throws Exception {
        c.noNet.open = "1";
        c.installTip.open = "1";
        Context app = RuntimeEnvironment.getApplication();
        // Notifications reported as off make the activity offer a dialog shortly after start; OK
        // opens the app's notification settings.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainActivity a = TestApp.start(c);
        idle(200);
        clickDialogOk();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started(a).getAction());

        // A null active network plus the connectivity broadcast, followed by a finished page, must
        // show the offline view. Its reload button reloads once.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), c.appUrl);
        assertEquals(VISIBLE, a.mWebViewNoNet.getVisibility());
        click(a, R.id.nonet_reload);
        assertEquals(1, shadowOf(web(a)).getReloadInvocations());

        // getShownDialogs accumulates across starts in one test, so a count of 1 means the tip was
        // not offered a second time.
        TestApp.start(c);
        idle(200);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
