/*
 * Runs a configurable web page inside one activity and wraps it in native controls driven by
 * AppConfig.Instance: status bar, toolbar buttons, bottom tabs, side drawer, dropdown menu,
 * pull-to-refresh, loading indicators, a splash ad, a privacy notice and guide pages. onCreate
 * binds the views, builds WebViewHelper, applies each config module and loads appUrl. The ad and
 * guide overlays start on top, and initAfterSplash restores the normal window only once neither of
 * them is visible. Native features the page asks for (downloads, saving and sharing images,
 * camera, video, file picking, contacts, QR scanning) first store their input in public fields,
 * then either run a private task at once or request permissions with a code whose
 * @AfterPermissionGranted task EasyPermissions runs later. Results go back to the page through
 * WebViewInjectInterface.sharedInstance or WebViewHelper.onFileChosen.
 */
package com.brivafen.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.core.download.DownloadNotifier;
import app.core.main.GuidePagerAdapter;
import app.core.main.MainHandler;
import app.core.main.drawer.NavItemClickListener;
import app.core.main.drawer.NavMenuAdapter;
import app.core.main.dropdown.DropdownItemClickListener;
import app.core.main.dropdown.DropdownMenuAdapter;
import app.core.main.init.AppInitHelper;
import app.core.net.NetUtils;
import app.core.share.QQManager;
import app.core.share.ShareManager;
import app.wechat.WXManager;
import app.core.web.WebViewHelper;

import com.bcloud.DDDRPILD.R;
import com.brivafen.model.AppInfoModel;
import com.brivafen.model.ContactListModel;
import com.brivafen.model.ContactModel;
import com.brivafen.model.NetInfoModel;
import com.brivafen.network.NetBroadcastReceiver;
import com.brivafen.service.KillSelfService;
import com.brivafen.utils.CheckPermissionUtils;
import com.brivafen.utils.DeviceUtils;
import com.brivafen.utils.IconFontUtils;
import com.brivafen.utils.JwtUtils;
import com.brivafen.utils.NotificationUtils;
import com.brivafen.utils.Utils;
import com.brivafen.wrap.config.ADModule;
import com.brivafen.wrap.config.AppBarModule;
import com.brivafen.wrap.config.AppConfig;
import com.brivafen.wrap.config.BackBtnModule;
import com.brivafen.wrap.config.BottomDialogModule;
import com.brivafen.wrap.config.BottomNavModule;
import com.brivafen.wrap.config.ButtonItem;
import com.brivafen.wrap.config.ClearCacheModule;
import com.brivafen.wrap.config.ContactModule;
import com.brivafen.wrap.config.DownMenuModule;
import com.brivafen.wrap.config.GuideModule;
import com.brivafen.wrap.config.HideBottomModule;
import com.brivafen.wrap.config.InstallTipModule;
import com.brivafen.wrap.config.KeepScreenOnModule;
import com.brivafen.wrap.config.LoadingStyleModule;
import com.brivafen.wrap.config.LongPressModule;
import com.brivafen.wrap.config.NavMenuModule;
import com.brivafen.wrap.config.NoNetModule;
import com.brivafen.wrap.config.PrivacyModule;
import com.brivafen.wrap.config.RefreshModule;
import com.brivafen.wrap.config.StatusBarModule;
import com.brivafen.wrap.config.SwipeBackModule;
import com.brivafen.wrap.config.SystemShareModule;
import com.brivafen.wrap.config.UserAgentModule;
import com.brivafen.wrap.config.X5Module;
import com.brivafen.wrap.webview.WebViewInjectInterface;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.UnifiedListenerManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.jingbin.progress.WebProgress;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements three listeners. EasyPermissions.PermissionCallbacks lets a permanently denied
 * permission lead to a settings dialog. NetChangeListener lets network changes reach onNetChange.
 * ViewPager.OnPageChangeListener lets the guide pager update its dots and buttons as pages scroll
 * and change.
 */
public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, NetBroadcastReceiver.NetChangeListener, ViewPager.OnPageChangeListener {

    // 主页所有控件

    public ViewGroup rootView;

    @BindView(R.id.toolbar)
    public Toolbar mToolbar;

    @BindView(R.id.drawer_layout)
    public DrawerLayout mDrawLayout;

    @BindView(R.id.nav_menu)
    public NavigationView mNavMenu;

    /**
     * Holds the dropdown panel itself. toggleMenuDown moves it between the left and right edges by
     * rewriting its ConstraintLayout params, and it animates in and out inside mMenuView.
     */
    @BindView(R.id.menu_down)
    public NavigationView mMenudown;

    /**
     * Full-screen overlay behind the dropdown panel. Its visibility, not menuShown, is what
     * closeOpenMenus and toggleMenuDown check to decide whether the menu is open.
     */
    @BindView(R.id.menu_view)
    public ConstraintLayout mMenuView;

    @BindView(R.id.nav_list)
    public RecyclerView mNavList;

    @BindView(R.id.down_list)
    public RecyclerView mDownList;

    /**
     * Passed to WebViewHelper as the web view's container. applyHeaderConfig and setupRefresh also
     * look the same view up again by id to change its margins and refresh behaviour.
     */
    @BindView(R.id.refreshLayout)
    public SmartRefreshLayout mWebviewRoot;

    /**
     * Page shown instead of the web content when setNoNetShow(true) is called; its reload button
     * is handled by onReloadClicked.
     */
    @BindView(R.id.webview_nonet)
    public ConstraintLayout mWebViewNoNet;

    /**
     * Blocking mask shown by showUserLoading and hidden by hideUserLoading; getAllContactsTask
     * shows it and onGetAllContacts hides it when the contacts read ends.
     */
    @BindView(R.id.user_loading_mask)
    public ConstraintLayout mUserLoadingMask;

    @BindView(R.id.user_loading_ani)
    public AVLoadingIndicatorView mUserLoadingAni;

    @BindView(R.id.web_progress)
    public WebProgress mWebProgress;

    @BindView(R.id.web_loading_ani)
    public AVLoadingIndicatorView mWebLoadingAni;

    /**
     * Splash ad overlay. While it is VISIBLE, initAfterSplash returns early, so hideAd must make
     * it GONE before calling initAfterSplash.
     */
    @BindView(R.id.ad_view)
    public ConstraintLayout mADView;

    @BindView(R.id.timer_ad)
    public Button mTimerAD;

    /**
     * Privacy notice overlay. setupPrivacyView decides whether it appears, and onPrivacyBtnClick
     * hides it on agree or ends the process on refuse.
     */
    @BindView(R.id.privacy_view)
    public ConstraintLayout mPrivacyView;

    @BindView(R.id.privacy_title)
    public TextView mPrivacyTitle;

    @BindView(R.id.privacy_content)
    public TextView mPrivacyContent;

    @BindView(R.id.privacy_btn_url1)
    public TextView mPrivacyURL1;

    @BindView(R.id.privacy_btn_url2)
    public TextView mPrivacyURL2;

    @BindView(R.id.privacy_btn_refuse)
    public Button mPrivacyRefuse;

    @BindView(R.id.privacy_btn_agree)
    public Button mPrivacyAgree;

    /**
     * Not bound by ButterKnife; initGuideDots fills it with findViewById, and it stays null if the
     * guide never shows.
     */
    public LinearLayout llGuidePoint;

    /**
     * Guide overlay; like mADView, while it is VISIBLE, initAfterSplash does nothing.
     */
    @BindView(R.id.guide_view)
    public RelativeLayout mGuideView;

    @BindView(R.id.guide_vp)
    public ViewPager guideVp;

    @BindView(R.id.guide_ib_next)
    public Button guideNext;

    @BindView(R.id.guide_ib_pre)
    public Button guidePre;

    @BindView(R.id.guide_ib_start)
    public Button guideIbStart;


    /**
     * Keys for AppConfig's local store. The value "true" is written after the user agrees to the
     * privacy notice and as soon as the guide is shown, and each setup method compares against
     * that exact string.
     */
    public static String LOCAL_KEY_PRIVACY = "LOCAL_KEY_PRIVACY";
    public static String LOCAL_KEY_GUIDE = "LOCAL_KEY_GUIDE";

    static {
        // Runs once when the class is loaded, before any activity instance exists; if the native
        // library cannot be found, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("tbs");
    }

    /**
     * Message ids for MainHandler; of these, only MESSAGE_GET_ALL_CONTACTS is sent from this
     * class, by the contacts worker thread when it finishes.
     */
    public static final int MESSAGE_QRCODE = 1;
    public static final int MESSAGE_WX_DOWNLOAD = 2;
    public static final int MESSAGE_SHARE_DOWNLOAD = 3;
    public static final int MESSAGE_WX_AUTH = 4;
    public static final int MESSAGE_WXSHARE_DOWNLOAD = 5;
    public static final int MESSAGE_GET_ALL_CONTACTS = 6;

    public static final int REQUEST_CAMERA_PERM = 101;
    public static final int REQUEST_DOWNLOAD_PERM = 102;
    public static final int REQUEST_SAVE_PERM = 103;
    public static final int REQUEST_SYSTEM_SHARE = 104;
    public static final int REQUEST_SYSTEM_SHARE_IMG = 105;
    public static final int REQUEST_SYSTEM_SHARE_IMGS = 106;
    public static final int REQUEST_IMG_PICKER = 107;
    public static final int REQUEST_CAMERA_PICKER = 108;
    public static final int REQUEST_CAMERA_PICKER_PERM = 109;
    public static final int REQUEST_SHARE_PERM = 110;
    public static final int REQUEST_QQSHARE_PERM = 111;
    public static final int REQUEST_VIDEO_PICKER_PERM = 201;
    public static final int REQUEST_DIALOG_ITEM_CLICK = 202;
    public static final int REQUEST_CONTACTS_PERM = 203;
    public static final int REQUEST_CONTACT_ONE_PERM = 204;
    public static final int REQUEST_CONTACT = 205;
    public static final int REQUEST_WXSHARE_PERM = 300;

    /**
     * Set to the newest activity in onCreate. The contacts worker thread reaches handler through
     * it, and the long-press menu passes it to Utils.
     */
    public static MainActivity instance;

    /**
     * Static handle to the same activity typed as a NetChangeListener, assigned in onCreate right
     * after instance.
     */
    public static NetBroadcastReceiver.NetChangeListener evevt;

    /**
     * Computed in onCreate before super.onCreate, so it is already set when the base class
     * initialises.
     */
    public static boolean hasNotch = false;

    /**
     * Result code used to start CaptureActivity; onActivityResult checks it first and reads
     * result_type and result_string from the returned extras.
     */
    public static final int REQUEST_SCAN = 111;

    /**
     * Set by openCameraTask to the EXTRA_OUTPUT location before the camera starts, and read back
     * in onActivityResult. The camera branch hands it over as is, and the file-chooser branch uses
     * it as a fallback and then clears it.
     */
    public Uri cameraUri;   // 相机拍照uri
    public File cameraFile;

    /**
     * Same role as cameraUri for video capture; set by openVideoTask and cleared in the
     * REQUEST_IMG_PICKER result branch.
     */
    public Uri videoUri;    // 相机录像uri
    public File videoFile;

    /**
     * Created in onCreate; sendEmptyMessage and the contacts worker thread would fail if they ran
     * before it is assigned.
     */
    public MainHandler handler = null;

    // 开屏广告剩余秒数
    public int countdownSeconds = 3;
    /**
     * Built during field initialisation on the thread that creates the activity, so it posts to
     * the main looper.
     */
    public Handler countdownHandler = new Handler();
    /**
     * Ticks once a second. With AD.time "3", the label starts at "跳过 3", reads "跳过 2" after 1 s
     * and "跳过 1" after 2 s, and at 3 s the count reaches 0 and hideAd runs. The skip button calls
     * hideAd without removing this callback, so the countdown keeps running and calls hideAd again
     * when it reaches zero, which makes initAfterSplash run more than once.
     */
    public Runnable adCountdownTask = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds <= 0) {
                hideAd();
            } else {
                mTimerAD.setText("跳过 " + countdownSeconds);
                countdownHandler.postDelayed(this, 1000);
            }
        }
    };


    //////引导页
    public String[] imageExtensions = {".jpg", ".png", ".jpeg"};
    /**
     * Filled by loadGuideBitmaps; its size sets the page count and the dot count, and
     * onPageSelected uses it to find the last page.
     */
    public List<Bitmap> guideBitmaps;
    /**
     * 引导页数组
     */
    public List<View> guideViews;
    /**
     * Stays -1 until initGuidePages records the number of pages. The next button compares against
     * it, so with -1 it never advances.
     */
    public int guidePageCount = -1;

    /**
     * 装载点点的ImageView数组
     */
    public ImageView[] guideDots;

    /**
     * 当前创建的指示点
     */
    public ImageView guideDot;

    /**
     * Created and initialised near the end of onCreate, after the first page load has started.
     */
    public AppInitHelper appInitHelper;
    /**
     * Created in startDownloadListener and released in onDestroy. okDownloadFile uses it as the
     * okdownload listener and sets its notification title, so downloads need it to exist first.
     */
    public DownloadNotifier downloader;

    /**
     * Created in onCreate before any setup method that changes the web view. Most public helpers
     * check it for null, but handleBackPress and the file-chooser cancel path use it directly.
     */
    public WebViewHelper webViewHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Must run before super.onCreate so that the static value is ready for code that runs
        // inside the base class setup.
        hasNotch = DeviceUtils.hasNotchInScreen(this);

        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        initActivity();

        instance = this;
        evevt = this;
        // Seeds netState so isNetConnect gives an answer before the first network broadcast
        // arrives after onResume.
        initNetState();

        // Must exist before any worker thread finishes, because loadContactsAsync posts its
        // completion message through instance.handler.
        handler = new MainHandler(this);

        WebViewInjectInterface.init(this);

        // Each manager keeps this activity from here on; later calls such as QQManager.shareImage
        // and WXManager.startShare depend on this having run.
        WXManager.init(this);
        QQManager.init(this);
        ShareManager.init(this);

        IconFontUtils.init(this);

        // 状态栏处理
        setupStatusBar();

        // setContentView() must be called before initializing the bottom nav.
        setContentView(R.layout.activity_main);

        // Fills the @BindView fields and wires the @OnClick methods; it has to follow
        // setContentView, since it looks up ids in the inflated layout.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        // Runs before webViewHelper exists; it uses only findViewById and the footer config.
        // Because it appends to the bottom-nav lists, it must run only once per activity.
        applyFooterConfig();

        rootView = findViewById(R.id.root_view);

        // X5 is used only when the module exists and open is exactly "1". The flag goes into the
        // WebViewHelper constructor, so changing it later has no effect on this activity.
        X5Module x5Module = AppConfig.Instance.useX5;
        boolean useX5 = false;
        if (x5Module != null) {
            if (x5Module.open.equals("1")) {
                useX5 = true;
            }
        }

        // Every later setup call that changes the web view (loading style, user agent, long press,
        // cache and the first loadUrl) depends on this object, so it must stay ahead of them.
        webViewHelper = new WebViewHelper(mWebviewRoot, this, useX5);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The toolbar shows its own app_title TextView, set in applyHeaderConfig, so the
            // built-in action bar title is turned off.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // 显示标题栏
        applyHeaderConfig();

        // 滑动菜单
        setupDrawer();

        // 下拉菜单
        setupDropdownMenu();

        // 刷新
        setupRefresh();

        // 加载样式
        setupLoadingStyle();

        // 自定义agent
        setupUserAgent();

        // 滑动关闭
        setupSwipeBack();

        // 底部栏
        setupDecorBar();

        // 隐私政策
        setupPrivacyView();

        // 长按相关
        applyLongPressConfig();

        // 是否自动清理缓存
        autoClearCache();

        // 首页加载
        webViewHelper.loadUrl(AppConfig.Instance.appUrl);

        // 开屏广告计时
        startAdCountdown();

        // 展示引导页
        showGuide();

        Log.i("MainActivity", "app name:" + Utils.getPackageName());
        Log.i("MainActivity", "app version:" + Utils.getVersionName());

        // Created after the first page load has been started, so its init runs while the page may
        // already be loading.
        appInitHelper = new AppInitHelper(this);
        appInitHelper.init();

        // 初始化下载监听
        startDownloadListener();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);

        // 用户加载
        mUserLoadingAni.setIndicatorColor(Color.GRAY);
        // The mask starts INVISIBLE rather than GONE, so it keeps its layout space and only
        // showUserLoading makes it appear.
        mUserLoadingMask.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onResume() {
        // Each resume registers both receivers and onPause unregisters them, so they are active
        // only while the activity is in the foreground.
        super.onResume();
        Log.d("MainActivity", "onResume");

        // 监听网络连接
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // A fresh receiver is made on each resume because onPause has unregistered the previous
        // one. The legacy action string and CONNECTIVITY_ACTION both name the same broadcast.
        netReceiver = new NetBroadcastReceiver();
        registerReceiver(netReceiver, filter);

        // 注册下载广播
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // Runs on every resume, for example after returning from the camera or a share sheet. It
        // reapplies the window state, but only once both the ad and the guide overlays are gone.
        initAfterSplash();

        // 动态设置屏幕常亮flag
        keepScreenOn();
    }

    /**
     * Replaced on every onResume and unregistered in onPause; outside that window the field points
     * to a receiver that is no longer registered.
     */
    public NetBroadcastReceiver netReceiver;

    /**
     * 必须在splash页面显示完毕之后才能调用的方法
     */
    public final void initAfterSplash() {
        // 广告或引导页仍在显示时不处理
        if (mADView.getVisibility() == View.VISIBLE
                || mGuideView.getVisibility() == View.VISIBLE) {
            // With an overlay still up, the window stays as setupStatusBar left it (possibly
            // fullscreen); hideAd or finishGuide will call again.
            return;
        }

        // From here on the splash overlays are gone. The action bar shows, and the fullscreen and
        // translucent flags are cleared before setupStatusBar runs again. When the status bar
        // module is off, setupStatusBar sets FULLSCREEN back, so this clearing only sticks when
        // the module is on.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        restoreWindow();

        // These calls are repeated in a fixed order: the status bar first, then the header (whose
        // layout depends on the status bar type), then the hidden system navigation.
        setupStatusBar();

        applyHeaderConfig();

        setupDecorBar();

        // 延迟刷新底部导航布局
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms later on the main looper, after the window flag changes above; the
                // notification tip dialog is shown from the same callback.
                invalidateNavLayout();
                // 弹出通知设置提示
                showNotificationTip();
            }
        }, 100);
    }

    /**
     * 动态设置屏幕常亮
     */
    public final void keepScreenOn() {
        // The flag is added only when the keepScreen module is open; with any other value the
        // window keeps its default timeout.
        KeepScreenOnModule keepScreenOnModule = AppConfig.Instance.keepScreen;
        if (keepScreenOnModule == null || !keepScreenOnModule.open.equals("1")) return;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Uses the same check as keepScreenOn, so the flag is cleared on pause only when this activity
     * would have set it.
     */
    public final void clearKeepScreenOn() {
        KeepScreenOnModule keepScreenOnModule = AppConfig.Instance.keepScreen;
        if (keepScreenOnModule == null || !keepScreenOnModule.open.equals("1")) return;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 重新绘制根布局并刷新底部导航
     */
    public final void invalidateNavLayout() {
        // Invalidates the root and asks nav_view to lay out again, so the bottom bar picks up size
        // changes after the system bar flags change.
        rootView.invalidate();
        findViewById(R.id.nav_view).requestLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("MainActivity", "onPause");
        // These calls must match the registrations in onResume; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(netReceiver);
        unregisterReceiver(downloadReceiver);
        clearKeepScreenOn();
    }

    @Override
    public void onDestroy() {
        // cancelReceiver is registered in okDownloadFile and survives pauses, so it is
        // unregistered only here; downloader.release runs after it.
        super.onDestroy();
        if (cancelReceiver != null) {
            unregisterReceiver(cancelReceiver);
        }
        if (downloader != null) {
            downloader.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press is handled here; auto-repeat events from a
        // held key have a repeat count above zero and go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions receives the results, calls onPermissionsGranted or onPermissionsDenied,
        // and, when every permission for the code is granted, runs the @AfterPermissionGranted
        // method with that code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on requestCode. Permission codes can also arrive here when AppSettingsDialog,
        // opened from onPermissionsDenied with that code, returns.
        super.onActivityResult(requestCode, resultCode, data);

        //处理扫描结果
        if (requestCode == REQUEST_SCAN) {
            // result_type 1 carries the decoded text in result_string and goes to
            // Utils.onQRCodeResult, while 2 shows a failure toast. Any other type, a null intent
            // or a null extras bundle does nothing.
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    Log.i("MainActivity", "扫码成功:" + result);
                    Utils.onQRCodeResult(result);
                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
                }

            }
        }
        // 需要去权限设置打开的权限
        else if (requestCode == REQUEST_CAMERA_PERM) {
            // Reached when the user comes back from the settings screen that onPermissionsDenied
            // opened for the camera; the result is only logged, and the scan is not retried.
            Log.i("MainActivity", "从设置页面返回...");
        }

        // 系统分享
        else if (requestCode == REQUEST_SYSTEM_SHARE) {
            Log.i("MainActivity", "系统分享返回 requestCode:" + requestCode);
            // The three share branches report back after a 1000 ms delay and ignore resultCode, so
            // the page is told the share has finished whether or not the user completed it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WebViewInjectInterface.sharedInstance.sendShareResult();
                }
            }, 1000);
        } else if (requestCode == REQUEST_SYSTEM_SHARE_IMG) {
            Log.i("MainActivity", "系统分享返回 requestCode:" + requestCode);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WebViewInjectInterface.sharedInstance.sendShareImgResult();
                }
            }, 1000);
        } else if (requestCode == REQUEST_SYSTEM_SHARE_IMGS) {
            Log.i("MainActivity", "系统分享返回 requestCode:" + requestCode);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WebViewInjectInterface.sharedInstance.sendShareMultipleImgResult();
                }
            }, 1000);
        }

        // 拍照返回
        else if (requestCode == REQUEST_CAMERA_PICKER) {
            // Reached when openCamera was given REQUEST_CAMERA_PICKER. On RESULT_OK the page gets
            // the EXTRA_OUTPUT uri prepared in openCameraTask; on any other result it gets null,
            // which still completes its pending file request.
            Log.i("MainActivity", "相机返回返回 resultCode:" + resultCode);
            if (resultCode == RESULT_OK) {
                webViewHelper.onFileChosen(cameraUri);
            } else {
                webViewHelper.onFileChosen(null);
            }
        }

        // 选择文件
        else if (requestCode == REQUEST_IMG_PICKER) {
            // When the result has an intent, its data uri is used even if that uri is null. With
            // no intent, the capture uris act as a fallback, camera first. For example, a camera
            // started by the chooser with this code returns RESULT_OK and null data, so cameraUri
            // is chosen. Both uris are cleared afterwards so that a later pick cannot reuse them.
            Log.i("MainActivity", "选择文件返回 resultCode:" + resultCode);
            Uri result = null;
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    result = data.getData();
                } else {
                    if (cameraUri != null) {
                        result = cameraUri;
                    } else if (videoUri != null) {
                        result = videoUri;
                    }
                }
                cameraUri = null;
                videoUri = null;

                Log.i("MainActivity", "选择文件返回 result:" + result);
                webViewHelper.onFileChosen(result);
            } else {
                webViewHelper.onFileChosen(null);
            }

        }
        // QQ
        else if (requestCode == 11101) {
            QQManager.onActivityResult(requestCode, resultCode, data);
        }

        // 选择联系人
        else if (requestCode == REQUEST_CONTACT) {
            // When data is null, data.getData() throws; the exception lands in the catch below, so
            // no result is sent to the page for that case.
            try {
                Uri contactUri = data.getData();
                if (contactUri == null) {
                    return;
                }
                loadContactFromUri(contactUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only logs. The real work happens in the @AfterPermissionGranted task, which
        // EasyPermissions calls on its own once every permission for the code is granted.
        Log.i("MainActivity", "执行onPermissionsGranted()...");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.i("MainActivity", "onPermissionsDenied()...");
        // Shown only when at least one permission was denied with "don't ask again". The dialog
        // carries the original requestCode, so the return from settings comes back to
        // onActivityResult with that same code.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // 引导用户去设置页面打开权限
            new AppSettingsDialog.Builder(this)
                    .setRationale("当前App需要申请相应权限才能正常运行,需要打开设置页面么?")
                    .setTitle("权限申请").setPositiveButton("确认").setNegativeButton("取消")
                    .setRequestCode(requestCode)
                    .build().show();
        }
    }

    /**
     * 初始化网络状态
     */
    public final void initNetState() {
        // NetUtils returns -1 when there is no connection; isNetConnect treats any other value as
        // connected.
        netState = NetUtils.getNetState(this);
    }

    /**
     * 设置状态栏
     */
    public final void setupStatusBar() {

        // With no status bar module, or open not "1", the window goes fullscreen and nothing else
        // is set. Type "1" paints backgroundColor (on API 21 and up), and type "2" makes the
        // status bar transparent. barStyle "dark-content" switches to the light-status-bar mode,
        // which gives dark icons; any other value clears that mode.
        final StatusBarModule statusBarConfig = AppConfig.Instance.statusBar;
        if (statusBarConfig == null || !statusBarConfig.open.equals("1")) {
            // 默认全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            return;
        }

        final String barStyle = AppConfig.Instance.statusBar.barStyle;
        final String type = AppConfig.Instance.statusBar.type;
        // A type other than "1" or "2" changes no colour, but the barStyle step below still runs.
        if (type.equals("1")) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor(AppConfig.Instance.statusBar.backgroundColor));
            }
        } else if (type.equals("2")) {
            // 透明状态栏
            setTransparentStatusBar();
        }

        // 改变 statusBar text color
        setStatusBarLightMode(barStyle.equals("dark-content"));
    }

    /**
     * On API 23 and up, only SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is set or cleared and the other bits
     * are kept. For example, flags 0x2 become 0x2002 with light true and stay 0x2 with light
     * false. Below API 23 nothing changes.
     */
    public void setStatusBarLightMode(boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            int visibility = window.getDecorView().getSystemUiVisibility();
            visibility = light ? visibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : visibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(visibility);
        }
    }

    /**
     * 显示标题栏
     */
    public void applyHeaderConfig() {
        // The toolbar is hidden when the header is missing or its open value is not "1". It is
        // also hidden whenever the status bar is the transparent type "2", even with the header
        // on, because the page then runs up under the status bar.
        final AppBarModule header = AppConfig.Instance.header;
        StatusBarModule statusConfig = AppConfig.Instance.statusBar;

        // 透明状态栏
        if (header == null
                || !header.open.equals("1")
                || (statusConfig != null && statusConfig.open.equals("1") && statusConfig.type.equals("2"))) {
            mToolbar.setVisibility(View.GONE);

            // Both views are looked up by id, so this also works when called again from
            // initAfterSplash.
            SmartRefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
            ConstraintLayout web_progress_layout = findViewById(R.id.web_progress_layout);

            ViewGroup.LayoutParams layoutParams = refreshLayout.getLayoutParams();
            ViewGroup.LayoutParams layoutParams2 = web_progress_layout.getLayoutParams();

            // Top margins drop to zero so the web content and progress bar start at the top of the
            // screen instead of below the missing toolbar.
            if ((layoutParams instanceof ViewGroup.MarginLayoutParams)) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = 0;
                ((ViewGroup.MarginLayoutParams) layoutParams2).topMargin = 0;

                refreshLayout.setLayoutParams(layoutParams);
            }

            return;
        }

        //1.title
        TextView appTitle = findViewById(R.id.app_title);
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException
        // for other strings, so the header colours must be in that form.
        appTitle.setText(header.title);

        // 2.bac color
        mToolbar.setBackgroundColor(Color.parseColor(header.backgroundColor));

        // 3.fore color
        appTitle.setTextColor(Color.parseColor(header.color));

        // There are two fixed buttons per side; entries past the second in header.left or
        // header.right are never shown. All four buttons send clicks to onHeaderClick, which maps
        // the button id back to a list index.
        Button btnLeft1 = findViewById(R.id.btn_bar_left_1);
        Button btnLeft2 = findViewById(R.id.btn_bar_left_2);
        Button btnRight1 = findViewById(R.id.btn_bar_right_1);
        Button btnRight2 = findViewById(R.id.btn_bar_right_2);

        btnLeft1.setOnClickListener(headerClickListener);
        btnLeft2.setOnClickListener(headerClickListener);
        btnRight1.setOnClickListener(headerClickListener);
        btnRight2.setOnClickListener(headerClickListener);

        List<ButtonItem> leftList = header.left;
        // With a one-item left list whose item is open, btnLeft1 shows that item's icon font glyph
        // and btnLeft2 is GONE. An item that checkButtonItemOpen rejects still gets its text and
        // colour set, but stays GONE.
        if (leftList != null && !(leftList.size() == 0)) {
            ButtonItem item1 = header.left.get(0);
            ButtonItem item2 = null;
            if (header.left.size() >= 2) {
                item2 = header.left.get(1);
            }

            int visibility1 = View.VISIBLE;
            if (!Utils.checkButtonItemOpen(item1)) {
                visibility1 = View.GONE;
            }

            btnLeft1.setVisibility(visibility1);
            btnLeft1.setText(Html.fromHtml(IconFontUtils.getFontString(item1.icon)));
            btnLeft1.setTextColor(Color.parseColor(header.color));

            if (item2 != null) {
                int visibility2 = View.VISIBLE;
                if (!Utils.checkButtonItemOpen(item2)) {
                    visibility2 = View.GONE;
                }

                btnLeft2.setVisibility(visibility2);
                btnLeft2.setText(Html.fromHtml(IconFontUtils.getFontString(item2.icon)));
                btnLeft2.setTextColor(Color.parseColor(header.color));
            } else {
                btnLeft2.setVisibility(View.GONE);
            }

        } else {
            btnLeft1.setVisibility(View.GONE);
            btnLeft2.setVisibility(View.GONE);
        }

        // Same rules as the left side, using header.right and the two right buttons.
        List<ButtonItem> rightList = header.right;
        if (rightList != null && !(rightList.size() == 0)) {
            ButtonItem item1 = header.right.get(0);
            ButtonItem item2 = null;
            if (header.right.size() >= 2) {
                item2 = header.right.get(1);
            }

            int visibility1 = View.VISIBLE;
            if (!Utils.checkButtonItemOpen(item1)) {
                visibility1 = View.GONE;
            }

            btnRight1.setVisibility(visibility1);
            btnRight1.setText(Html.fromHtml(IconFontUtils.getFontString(item1.icon)));
            btnRight1.setTextColor(Color.parseColor(header.color));

            if (item2 != null) {
                int visibility2 = View.VISIBLE;
                if (!Utils.checkButtonItemOpen(item2)) {
                    visibility2 = View.GONE;
                }

                btnRight2.setVisibility(visibility2);
                btnRight2.setText(Html.fromHtml(IconFontUtils.getFontString(item2.icon)));
                btnRight2.setTextColor(Color.parseColor(header.color));
            } else {
                btnRight2.setVisibility(View.GONE);
            }

        } else {
            btnRight1.setVisibility(View.GONE);
            btnRight2.setVisibility(View.GONE);
        }
    }

    /**
     * A single listener shared by the four toolbar buttons; onHeaderClick tells them apart by view
     * id.
     */
    public View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onHeaderClick(v);
        }
    };

    /**
     * 对外公开接口
     */
    public void hideAppbar() {
        AppBarModule header = AppConfig.Instance.header;
        // Compares open against "0" rather than "1", so any other value still lets the page hide
        // the toolbar. A missing header ignores the call.
        if (header == null || header.open.equals("0")) return;
        mToolbar.setVisibility(View.GONE);
    }

    public void showAppbar() {
        AppBarModule header = AppConfig.Instance.header;
        if (header == null || header.open.equals("0")) return;
        mToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * 对外公开接口
     */
    public void showUserLoading() {
        // Called by page-facing code and by getAllContactsTask; it does not count nested calls, so
        // one hideUserLoading hides the mask no matter how many show calls came before.
        mUserLoadingMask.setVisibility(View.VISIBLE);
    }

    /**
     * 对外公开接口
     */
    public void hideUserLoading() {
        // Uses INVISIBLE, matching the state set in onCreate.
        mUserLoadingMask.setVisibility(View.INVISIBLE);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 以下是Internal API
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 显示tabbar
     */
    public List<LinearLayoutCompat> bottomNavItems = new ArrayList<>();
    /**
     * Three parallel lists with index i holding the item, icon and label of button i+1.
     * applyFooterConfig fills all three in the same order. When the footer is off they stay empty,
     * and loops over them do nothing.
     */
    public List<TextView> bottomNavIcons = new ArrayList<>();
    public List<TextView> bottomNavLabels = new ArrayList<>();

    /**
     * Turns the five fixed button ids into indexes 0 to 4 for onBottomNavMenuClick; any other id
     * is ignored.
     */
    public View.OnClickListener bottomNavClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bottom_nav_btn1:
                    onBottomNavMenuClick(0);
                    break;
                case R.id.bottom_nav_btn2:
                    onBottomNavMenuClick(1);
                    break;
                case R.id.bottom_nav_btn3:
                    onBottomNavMenuClick(2);
                    break;
                case R.id.bottom_nav_btn4:
                    onBottomNavMenuClick(3);
                    break;
                case R.id.bottom_nav_btn5:
                    onBottomNavMenuClick(4);
                    break;
                default:
                    break;
            }
        }
    };

    public final void applyFooterConfig() {
        // With the footer module missing or not open, the whole bar is hidden and the lists stay
        // empty.
        ConstraintLayout navView = findViewById(R.id.nav_view);
        BottomNavModule footerConfig = AppConfig.Instance.footer;
        if (footerConfig == null || !footerConfig.open.equals("1")) {
            navView.setVisibility(View.GONE);
            return;
        }

        // The ids come from names through reflection. getResId returns -1 for a name that is not a
        // field of R.id, and findViewById then gives null for that slot.
        for (int i = 1; i <= 5; i++) {
            LinearLayoutCompat item = findViewById(getResId("bottom_nav_btn" + i, R.id.class));
            TextView icon = findViewById(getResId("bottom_nav_icon" + i, R.id.class));
            TextView label = findViewById(getResId("bottom_nav_txt" + i, R.id.class));

            bottomNavItems.add(item);
            bottomNavIcons.add(icon);
            bottomNavLabels.add(label);

            item.setOnClickListener(bottomNavClickListener);
        }

        // 初始化底部tab第一个为选中状态
        selectBottomNavItem(0);

        // The first tab gets the selected colour just before this line, before any items are
        // hidden, so index 0 is highlighted even if the config later shows fewer items.
        navView.setBackgroundColor(Color.parseColor(footerConfig.backgroundColor));

        // 隐藏所有
        for (int i = 0; i < bottomNavItems.size(); i++) {
            // Every slot starts hidden; only slots with a config entry are shown again below.
            bottomNavItems.get(i).setVisibility(View.GONE);
        }

        // 设置图标和文字
        if (footerConfig.list != null) {
            // Only the first min(list size, 5) slots become visible. With 3 entries, slots 0 to 2
            // show and slots 3 and 4 stay GONE; entries past the fifth are ignored.
            for (int i = 0; i < footerConfig.list.size(); i++) {
                if (i < bottomNavItems.size()) {
                    bottomNavItems.get(i).setVisibility(View.VISIBLE);

                    TextView icon = bottomNavIcons.get(i);
                    TextView label = bottomNavLabels.get(i);

                    ButtonItem btnItem = footerConfig.list.get(i);

                    icon.setText(Html.fromHtml(IconFontUtils.getFontString(btnItem.icon)));
                    label.setText(btnItem.label);

                }
            }
        }

        // showType "1" keeps both icon and label. "2" hides the labels. "3" hides the icons and
        // enlarges the labels to 14sp. Any other value changes nothing.
        if (footerConfig.showType.equals("1")) {
            // 文字图标都显示
        } else if (footerConfig.showType.equals("2")) {
            // 仅图标
            for (int i = 0; i < footerConfig.list.size(); i++) {
                if (i < bottomNavItems.size()) {
                    TextView label = bottomNavLabels.get(i);
                    label.setVisibility(View.GONE);
                }
            }
        } else if (footerConfig.showType.equals("3")) {
            // 仅文字
            for (int i = 0; i < footerConfig.list.size(); i++) {
                if (i < bottomNavItems.size()) {
                    TextView label = bottomNavLabels.get(i);
                    label.setTextSize(14.f);

                    TextView icon = bottomNavIcons.get(i);
                    icon.setVisibility(View.GONE);
                }
            }
        }

        if (!footerConfig.open.equals("1")) {
            // 为"0"一定为隐藏
            navView.setVisibility(View.GONE);
        }
    }

    // 设置底部tab选中项颜色
    public final void selectBottomNavItem(int idx) {
        // Every icon and label is first reset to the normal colour, then only idx gets
        // selectedColor. With 5 items and idx 2, the third tab is highlighted; an idx outside
        // 0..count-1 leaves all tabs in the normal colour.
        BottomNavModule footerConfig = AppConfig.Instance.footer;
        if (footerConfig == null || !footerConfig.open.equals("1")) {
            return;
        }

        int normalColor = Color.parseColor(footerConfig.color);
        int selectedColor = Color.parseColor(footerConfig.selectedColor);
        int count = bottomNavItems.size();
        for (int i = 0; i < count; i++) {
            bottomNavIcons.get(i).setTextColor(normalColor);
            bottomNavLabels.get(i).setTextColor(normalColor);
        }

        // This bounds check also covers the empty lists left behind when the footer is off.
        if (idx >= 0 && idx < count) {
            bottomNavIcons.get(idx).setTextColor(selectedColor);
            bottomNavLabels.get(idx).setTextColor(selectedColor);
        }
    }

    public final void chmodFile(String path) {
        // Runtime.exec(String) splits the command on whitespace, so a path containing spaces
        // reaches chmod as several arguments. The process is started but not waited for, and only
        // an IOException is caught.
        String cmd = "chmod 777 " + path;

        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void setupPrivacyView() {
        // A missing module, or open not "1", hides the notice for good.
        PrivacyModule privacyModule = AppConfig.Instance.agreement;

        if (privacyModule == null || !privacyModule.open.equals("1")) {
            mPrivacyView.setVisibility(View.GONE);
            return;
        }

        // A stored "true" hides the notice only when type is "1". With any other type, the notice
        // shows on every launch even after the user has agreed.
        String privacyKey = AppConfig.getLocalConfig(LOCAL_KEY_PRIVACY);
        if (privacyKey != null && privacyKey.equals("true")) {
            if (privacyModule.type.equals("1")) {
                mPrivacyView.setVisibility(View.GONE);
                return;
            }
        }

        // A link button is hidden when either its link or its label is null or empty; a button is
        // never shown again within this method.
        if (privacyModule.leftLink == null || privacyModule.leftText == null || privacyModule.leftLink.isEmpty() || privacyModule.leftText.isEmpty()) {
            mPrivacyURL1.setVisibility(View.GONE);
        }

        if (privacyModule.rightLink == null || privacyModule.rightText == null || privacyModule.rightLink.isEmpty() || privacyModule.rightText.isEmpty()) {
            mPrivacyURL2.setVisibility(View.GONE);
        }

        mPrivacyView.setVisibility(View.VISIBLE);
        mPrivacyTitle.setText(privacyModule.title);
        try {
            // URLDecoder turns "+" into a space and %XX sequences into bytes read as UTF-8, so
            // "Hello%20World+now" becomes "Hello World now". A malformed % sequence throws, and
            // the raw content is shown instead.
            String content = URLDecoder.decode(privacyModule.content, "UTF-8");
            mPrivacyContent.setText(content);
        } catch (Exception e) {
            e.printStackTrace();
            mPrivacyContent.setText(privacyModule.content);
        }

        mPrivacyRefuse.setText(privacyModule.cancleBtn);
        mPrivacyAgree.setText(privacyModule.confirmBtn);
    }

    public final void showGuide() {
        // With the guide off, or already shown before, the overlay is hidden and no bitmaps are
        // loaded.
        GuideModule guideConfig = AppConfig.Instance.guide;
        if (guideConfig == null || !guideConfig.open.equals("1")) {
            mGuideView.setVisibility(View.GONE);
            return;
        }

        String guideShow = AppConfig.getLocalConfig(LOCAL_KEY_GUIDE);
        if (guideShow != null && guideShow.equals("true")) {
            mGuideView.setVisibility(View.GONE);
            return;
        }

        // Pages must be built before the dots, since initGuideDots sizes its array from
        // guideViews.
        initGuidePages();

        initGuideDots();

        if (!AppConfig.Instance.guide.color.isEmpty()) {
            int color = Color.parseColor(AppConfig.Instance.guide.color);
            ((GradientDrawable) guideIbStart.getBackground()).setStroke(2, color);
            guideIbStart.setTextColor(color);
        }

        // The flag is written when the guide is first displayed, not when the user finishes it, so
        // leaving the app halfway still keeps it from showing again.
        AppConfig.writeLocalConfig(LOCAL_KEY_GUIDE, "true");
    }

    public void setupDrawer() {
        // A missing or closed drawer module locks the drawer closed and skips building the list.
        NavMenuModule drawerConfig = AppConfig.Instance.drawer;
        if (drawerConfig == null
                || !drawerConfig.open.equals("1")) {
            mDrawLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            return;
        }

        //侧滑列表框布局加载
        mNavMenu.setBackgroundColor(Color.parseColor(drawerConfig.backgroundColor));

        // Without the header icon, the header view is hidden and the list is moved down 50dp so it
        // still clears the top of the drawer.
        if (!drawerConfig.showIcon.equals("1")) {
            // 隐藏头部
            mNavMenu.getHeaderView(0).setVisibility(View.GONE);

            // 动态设置列表top
            ViewGroup.LayoutParams layoutParams = mNavList.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = Utils.dpToPx(this, 50);

                mNavList.setLayoutParams(layoutParams);
            }
        }

        // The adapter gets the config list directly. A tap runs the item's action, then
        // toggleSlideMenu, which closes the open drawer.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mNavList.setLayoutManager(layoutManager);
        //添加Adapter
        navItems = drawerConfig.list;
        NavMenuAdapter dataAdapter = new NavMenuAdapter(this, navItems, Color.parseColor(drawerConfig.color), Color.parseColor(drawerConfig.lineColor));
        mNavList.setAdapter(dataAdapter);
        //添加点击事件
        dataAdapter.setOnItemClickListener(new NavItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onDrawerItemClick(position);

                toggleSlideMenu();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        // The drawer stays LOCKED_CLOSED even when it is enabled, so an edge swipe cannot open it;
        // toggleSlideMenu opens it in code, which DrawerLayout still allows in this mode.
        mDrawLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * 下拉菜单是否显示
     */
    public boolean menuShown = false;

    /**
     * Set from the dropdown config list in setupDropdownMenu; it stays null when the module is
     * off.
     */
    public List<ButtonItem> dropdownItems = null;
    /**
     * The side chosen by the last toggleMenuDown call. The overlay tap and closeOpenMenus pass it
     * back so the menu closes with the animation of the same side it opened on.
     */
    public String menuDirection = "right";
    public final void setupDropdownMenu() {
        // Always starts hidden, even with the module off, so toggleMenuDown's GONE check correctly
        // treats the menu as closed.
        mMenuView.setVisibility(View.GONE);
        menuShown = false;

        DownMenuModule dropdownBar = AppConfig.Instance.dropdownBar;
        if (dropdownBar == null || !dropdownBar.open.equals("1")) {
            return;
        }

        // The touch listener and adapter are attached only when the module is on.
        mMenuView.setOnTouchListener(menuTouchListener);
        mMenudown.setBackgroundColor(Color.parseColor(dropdownBar.backgroundColor));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mDownList.setLayoutManager(layoutManager);
        //添加Adapter
        dropdownItems = dropdownBar.list;
        DropdownMenuAdapter dataAdapter = new DropdownMenuAdapter(this, dropdownItems, Color.parseColor(dropdownBar.color), Color.parseColor(dropdownBar.lineColor));
        mDownList.setAdapter(dataAdapter);
        //添加点击事件
        dataAdapter.setOnItemClickListener(new DropdownItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onDownMenuClick(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

    }

    public View.OnTouchListener menuTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns true for every event, so touches on the dim overlay never reach the web view
            // underneath. Only ACTION_UP closes the menu, and only while menuShown is true.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:

                    break;
                case MotionEvent.ACTION_UP:

                    if (menuShown) {
                        toggleMenuDown(menuDirection);
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * 显示下拉按钮
     */
    public void toggleMenuDown(String direction) {
        // Any direction other than "left" anchors the panel on the right. The params are rewritten
        // before the animation starts, so the panel animates from the side that was asked for.
        this.menuDirection = direction;

        // The side being left gets UNSET and a margin of -1 while the chosen side is constrained
        // to the parent with a 5dp margin; both sides are rewritten every time so a previous
        // direction cannot linger.
        if (!direction.equals("left")) {
            ViewGroup.LayoutParams layoutParams = mMenudown.getLayoutParams();
            if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                // 右边显示
                ((ConstraintLayout.LayoutParams) layoutParams).leftToLeft = ConstraintLayout.LayoutParams.UNSET;
                ((ConstraintLayout.LayoutParams) layoutParams).rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                ((ConstraintLayout.LayoutParams) layoutParams).leftMargin = -1;
                ((ConstraintLayout.LayoutParams) layoutParams).rightMargin = Utils.dpToPx(this, 5);
                mMenudown.setLayoutParams(layoutParams);
            }
        } else {
            ViewGroup.LayoutParams layoutParams = mMenudown.getLayoutParams();
            if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                // 左边显示
                ((ConstraintLayout.LayoutParams) layoutParams).leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                ((ConstraintLayout.LayoutParams) layoutParams).rightToRight = ConstraintLayout.LayoutParams.UNSET;
                ((ConstraintLayout.LayoutParams) layoutParams).leftMargin = Utils.dpToPx(this, 5);
                ((ConstraintLayout.LayoutParams) layoutParams).rightMargin = -1;
                mMenudown.setLayoutParams(layoutParams);
            }
        }

        Animation animation;

        // Opening sets menuShown at once and plays the panel and background show animations for
        // the chosen side.
        if (mMenuView.getVisibility() == View.GONE) {
            mMenuView.setVisibility(View.VISIBLE);
            menuShown = true;

            if (menuDirection.equals("left")) {
                animation = AnimationUtils.loadAnimation(this, R.anim.ani_menu_show_left);
                mMenudown.startAnimation(animation);
            } else {
                animation = AnimationUtils.loadAnimation(this, R.anim.ani_menu_show_right);
                mMenudown.startAnimation(animation);
            }

            animation = AnimationUtils.loadAnimation(this, R.anim.ani_menu_bg_show);
            mMenuView.startAnimation(animation);
        } else {
            // menuShown turns false right away, but mMenuView stays VISIBLE until the panel's hide
            // animation ends. A call made during that animation sees VISIBLE and takes this
            // closing branch again.
            menuShown = false;
            if (menuDirection.equals("left")) {
                animation = AnimationUtils.loadAnimation(this, R.anim.ani_menu_hide_left);
                mMenudown.startAnimation(animation);
            } else {
                animation = AnimationUtils.loadAnimation(this, R.anim.ani_menu_hide_right);
                mMenudown.startAnimation(animation);
            }

            Animation animationAlpha = AnimationUtils.loadAnimation(this, R.anim.ani_menu_bg_hide);
            mMenuView.startAnimation(animationAlpha);

            // The listener belongs to the panel's hide animation; only its end makes the overlay
            // GONE, which lets the next call open the menu again.
            animation.setAnimationListener(new Animation.AnimationListener() {
                // 当菜单关闭动画结束后隐藏该布局
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.i("MainActivity", "toggleMenuDown onAnimationStart");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.i("MainActivity", "toggleMenuDown onAnimationEnd");

                    mMenuView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Log.i("MainActivity", "toggleMenuDown onAnimationRepeat");
                }
            });
        }
    }

    public void setupDecorBar() {
        // Called again from initAfterSplash and from dialog dismiss and cancel callbacks, because
        // dialogs can bring the system navigation bar back.
        final HideBottomModule decorConfig = AppConfig.Instance.hideBottom;
        if (decorConfig != null
                && decorConfig.open.equals("1")) {
            hideSystemNavigation();
        }
    }

    public void setupBottomDialog() {
        BottomDialogModule bottomDialogModule = AppConfig.Instance.bottomBar;
        if (bottomDialogModule != null && !bottomDialogModule.open.equals("1")) {
        }
    }

    public void setupRefresh() {
        // Load-more is turned off in both branches; only pull-to-refresh depends on the module.
        RefreshLayout refresh = findViewById(R.id.refreshLayout);

        RefreshModule refreshConfig = AppConfig.Instance.fresh;
        if (refreshConfig == null
                || !refreshConfig.open.equals("1")) {
            refresh.setEnableLoadMore(false);
            refresh.setEnableAutoLoadMore(false);
            refresh.setEnableRefresh(false);
            return;
        }

        refresh.setEnableLoadMore(false);
        refresh.setEnableAutoLoadMore(false);
        //下拉刷新:重新加载页面
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                reload();
                // The refresh indicator finishes 1000 ms after the pull, whether or not the reload
                // has completed.
                refreshlayout.finishRefresh(1000);
            }
        });

    }

    public final void setupSwipeBack() {
        // When swipe-back is off, gestureDetector stays null and onGestureTouchEvent returns false
        // for every event.
        SwipeBackModule swipeBack = AppConfig.Instance.skidBack;
        if (swipeBack == null || !swipeBack.open.equals("1")) {
            return;
        }

        // Long press is disabled on the detector, so a held finger does not break up the scroll
        // and fling tracking that gestureListener uses.
        gestureDetector = new GestureDetector(this, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
    }

    public final void setupUserAgent() {
        // "bufanapp" is appended in every configured case. Each call appends again, so this must
        // run only once per WebViewHelper.
        UserAgentModule userAgentConfig = AppConfig.Instance.userAgent;
        if (userAgentConfig == null
                || !userAgentConfig.open.equals("1")) {
            String defaultUA = webViewHelper.getUserAgent();
            // With the module off, the result is the default agent plus the suffix, for example
            // "UA" becomes "UAbufanapp".
            defaultUA += "bufanapp";
            webViewHelper.setUserAgent(defaultUA);
            return;
        }

        String userAgent = userAgentConfig.content;
        // Type "1" keeps the default agent and inserts content before the suffix, so "UA" and
        // "X/2" give "UAX/2bufanapp". Type "2" replaces the default with content plus the suffix.
        // Any other type leaves the agent untouched.
        if (userAgentConfig.type.equals("1")) {
            userAgent = webViewHelper.getUserAgent() + userAgent + "bufanapp";
            webViewHelper.setUserAgent(userAgent);
        } else if (userAgentConfig.type.equals("2")) {
            userAgent += "bufanapp";
            webViewHelper.setUserAgent(userAgent);
        }
    }

    public final void setupLoadingStyle() {
        // 重置
        mWebProgress.reset();

        // With the module off, neither indicator is attached to WebViewHelper, but the progress
        // bar has still been reset above.
        LoadingStyleModule loadingStyleConfig = AppConfig.Instance.loadStyle;
        if (loadingStyleConfig == null
                || !loadingStyleConfig.open.equals("1")) {
            mWebLoadingAni.hide();
            return;
        }

        // Type "1" attaches the progress bar and hides the spinner. Type "2" attaches the spinner,
        // and its colour string must be in a form Color.parseColor accepts. Any other type
        // attaches neither indicator.
        if (loadingStyleConfig.type.equals("1")) {
            mWebLoadingAni.hide();
            // 进度条
            mWebProgress.setColor(loadingStyleConfig.color);
            webViewHelper.setWebProgress(mWebProgress);
        }
        else if (loadingStyleConfig.type.equals("2")) {
            // google+动画
            mWebLoadingAni.setIndicatorColor(Color.parseColor(loadingStyleConfig.color));
            webViewHelper.setLoadingView(mWebLoadingAni);
        }
    }

    public final void applyLongPressConfig() {
        // Copying text is allowed only when the module is open and copyText is "1"; in every other
        // case it is turned off.
        LongPressModule longPressConfig = AppConfig.Instance.longPress;
        if (longPressConfig == null || !longPressConfig.open.equals("1")) {
            webViewHelper.setCopyTextEnabled(false);
            return;
        }

        webViewHelper.setCopyTextEnabled(longPressConfig.copyText.equals("1"));
    }

    public final void autoClearCache() {
        // Runs on every onCreate when both open and auto_clear are "1", before the first loadUrl,
        // so the first page loads without any earlier cache.
        ClearCacheModule clearCacheModule = AppConfig.Instance.cache;
        if (clearCacheModule != null && clearCacheModule.open.equals("1") && clearCacheModule.auto_clear.equals("1")) {
            webViewHelper.clearCache();
        }
    }

    /**
     * At most one is registered at a time; okDownloadFile unregisters the previous one before
     * registering a new one, and onDestroy unregisters the last.
     */
    public CancelDownloadReceiver cancelReceiver;

    /**
     * A static nested class, so it holds only the task it was built with. A "cancelOkdownload"
     * broadcast cancels exactly that task.
     */
    public static class CancelDownloadReceiver extends BroadcastReceiver {
        public CancelDownloadReceiver(DownloadTask downloadTask) {
            this.downloadTask = downloadTask;
        }

        public DownloadTask downloadTask;

        @Override
        public void onReceive(Context context, Intent intent) {
            // This cancels the task given at construction. Since the receiver is replaced for each
            // download, only the most recent download can be cancelled this way.
            downloadTask.cancel();
        }
    }

    //ok 下载
    public DownloadTask currentDownloadTask;

    /**
     * The arguments are kept in fields because EasyPermissions calls downloadTask with no
     * arguments after permission is granted.
     */
    public String downloadUrl;
    public String downloadFileName;
    public String downloadTag;

    public void downloadFile(String url, String fileName, String tag) {
        this.downloadUrl = url;
        this.downloadTag = tag;
        this.downloadFileName = fileName;

        // An empty array means every needed permission is already held; otherwise the request's
        // result comes back through onRequestPermissionsResult to downloadTask.
        String[] permissions = CheckPermissionUtils.checkPermissionDownload(this);
        if (permissions.length == 0) {
            downloadTask();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_DOWNLOAD_PERM);
        }
    }

    /**
     * EasyPermissions runs this once REQUEST_DOWNLOAD_PERM is fully granted. It reads the fields
     * that downloadFile set, and does nothing if no URL was stored.
     */
    @AfterPermissionGranted(REQUEST_DOWNLOAD_PERM)
    private void downloadTask() {
        if (downloadUrl == null || downloadUrl.isEmpty()) {
            return;
        }
        // The file name is passed both as the directory argument, which becomes the stored file
        // name, and as the display name for the notification title.
        okDownloadFile(downloadUrl, downloadFileName, downloadFileName, downloadTag);
        Utils.safeShowToast(this, "开始下载 " + downloadFileName);
    }

    public void okDownloadFile(String url, String destFileDir, String destFileName, String tag) {
        // Files always go into the Downloads folder of external storage; only the base name from
        // baseFileName decides where inside it the file lands.
        File file = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        downloader.setNotificationTitle(destFileName);
        // setPassIfAlreadyCompleted(false) downloads again even if the same file is already
        // complete. Progress callbacks arrive at most once every 80 ms, and mobile data is
        // allowed.
        currentDownloadTask = new DownloadTask.Builder(url, file)
                .setFilename(baseFileName(destFileDir))
                .setPassIfAlreadyCompleted(false)
                .setMinIntervalMillisCallbackProcess(80)
                .setWifiRequired(false)
                .build();
        // The old receiver is removed before the new one is built, so a cancel broadcast can only
        // reach the task that was just created.
        IntentFilter intentFilter = new IntentFilter("cancelOkdownload");
        if (cancelReceiver != null) {
            unregisterReceiver(cancelReceiver);
        }
        cancelReceiver = new CancelDownloadReceiver(currentDownloadTask);
        // API 33 added the export-flag overload, and apps targeting API 34 or later must pass a
        // flag when registering for non-system broadcasts like this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(cancelReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(cancelReceiver, intentFilter);
        }

        // addTask attaches the listener and cancelTask detaches all listeners for the id without
        // stopping any transfer. startTask then attaches again and enqueues only if the task is
        // not already running, which leaves exactly one listener.
        DownloadManagerHolder.getInstance().addTask(currentDownloadTask, downloader);
        DownloadManagerHolder.getInstance().cancelTask(currentDownloadTask.getId());
        DownloadManagerHolder.getInstance().startTask(currentDownloadTask, downloader);
    }

    // 只保留文件名部分，文件始终落在下载目录内
    private static String baseFileName(String name) {
        // File.getName keeps only the part after the last separator, so "../../x/app.apk" becomes
        // "app.apk". A null name, and names whose last part is empty, "." or "..", all give null.
        if (name == null) {
            return null;
        }
        String base = new File(name).getName();
        if (base.isEmpty() || base.equals(".") || base.equals("..")) {
            return null;
        }
        return base;
    }

    ///////////////////////////////////////////////////////////////////////////
    // LISTENER
    ///////////////////////////////////////////////////////////////////////////
    @OnClick(R.id.nonet_reload)
    public void onReloadClicked(View view) {
        reload();
    }

    @OnClick({R.id.btn_ad, R.id.timer_ad})
    public void onADViewClicked(View view) {
        // Only btn_ad reads the advertising action. "0" ignores the tap. "6" loads the ad URL in
        // this web view and closes the ad. "7" opens it through Utils.doOpenWeb and leaves the ad
        // showing. Any other value does nothing.
        switch (view.getId()) {
            case R.id.btn_ad:
                Log.i("MainActivity", "on ad click");
                final String action = AppConfig.Instance.advertising.action;
                if (action.equals("0")) {
                    return;
                }

                if (action.equals("6")) {
                    // 当前页跳转
                    loadUrl(AppConfig.Instance.advertising.url);
                    hideAd();
                } else if (action.equals("7")) {
                    Utils.doOpenWeb(getApplicationContext(), AppConfig.Instance.advertising.url);
                }
                break;
            case R.id.timer_ad:
                Log.i("MainActivity", "on ignore click");
                hideAd();
                break;
        }
    }

    @OnClick({R.id.privacy_btn_url1, R.id.privacy_btn_url2, R.id.privacy_btn_agree, R.id.privacy_btn_refuse})
    public void onPrivacyBtnClick(View view) {
        // The two link buttons open the configured links without closing the notice. Agreeing
        // hides the notice and stores "true", which setupPrivacyView checks on later launches.
        switch (view.getId()) {
            case R.id.privacy_btn_url1:
                Utils.doOpenWeb(this, AppConfig.Instance.agreement.leftLink);
                break;
            case R.id.privacy_btn_url2:
                Utils.doOpenWeb(this, AppConfig.Instance.agreement.rightLink);
                break;
            case R.id.privacy_btn_agree:
                // Agreeing does not call initAfterSplash; the privacy view is not one of the
                // overlays that method checks.
                mPrivacyView.setVisibility(View.GONE);
                AppConfig.writeLocalConfig(LOCAL_KEY_PRIVACY, "true");
                break;
            // Refusing ends the process at once, before anything is stored, so the notice appears
            // again on the next launch.
            case R.id.privacy_btn_refuse:
                // 立即退出
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
        }
    }

    @OnClick({R.id.guide_ib_next, R.id.guide_ib_pre, R.id.guide_ib_start})
    public void onGuideViewClicked(View view) {
        // Next and previous move one page with animation and are bounded by guidePageCount and 0.
        // With 3 pages and index 2, next does nothing.
        switch (view.getId()) {
            case R.id.guide_ib_next:
                int index1 = guideVp.getCurrentItem();
                Log.d("MainActivity", "onGuideViewClicked 2 index1:" + index1);
                // Uses guidePageCount, not the adapter size; both come from the same bitmap count
                // in initGuidePages.
                if (index1 + 1 < guidePageCount) {
                    guideVp.setCurrentItem(index1 + 1, true);
                }

                break;
            case R.id.guide_ib_pre:
                int index = guideVp.getCurrentItem();
                Log.d("MainActivity", "onGuideViewClicked 1 index:" + index);
                if (index - 1 >= 0) {
                    guideVp.setCurrentItem(index - 1, true);
                }
                break;
            case R.id.guide_ib_start:
                // 关闭引导页
                finishGuide();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called on every scroll frame, so the button state follows the pager's current item while
        // a swipe is still in progress.
        Log.d("MainActivity", "onPageScrolled position:" + position);
        updateGuideButtons();
    }

    @Override
    public void onPageSelected(int position) {
        // By the end of the loop, dots[position] has the selected background and every other dot
        // the unselected one. With 4 pages and position 3, only the fourth dot is selected and the
        // start button appears.
        int count = guideBitmaps.size();
        for (int i = 0; i < count; i++) {
            guideDots[position].setBackgroundResource(R.drawable.guide_dot_select);
            if (position != i) {
                guideDots[i].setBackgroundResource(R.drawable.guide_dot_unselect);
            }
        }

        // 如果是最后一个,则显示开始体验按钮
        if (position >= guideBitmaps.size() - 1) {
            guideIbStart.setVisibility(View.VISIBLE);
        } else {
            // 否则不显示
            guideIbStart.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    ///////////////////////////////////////////////////////////////////////////
    // HELPER
    ///////////////////////////////////////////////////////////////////////////
    public final void showNotificationTip() {
        // Shown at most once per install. It needs the installTip module on, no stored
        // "tipNotificationPermission" flag, and notifications currently disabled.
        final InstallTipModule tipModule = AppConfig.Instance.installTip;
        if (tipModule == null || !tipModule.open.equals("1")) {
            return;
        }

        // installTip controls both this tip and the automatic APK install in
        // startDownloadListener.
        String notificationTip = AppConfig.getLocalConfig("tipNotificationPermission");
        if (notificationTip != null && notificationTip.equals("true")) {
            return;
        }

        if (NotificationUtils.isNotificationEnabled(this)) {
            return;
        }

        // The flag is written before the dialog appears, so the tip does not come back whichever
        // button the user presses or if the dialog is dismissed.
        AppConfig.writeLocalConfig("tipNotificationPermission", "true");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否前往设置打开消息通知，及时接受应用消息？");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NotificationUtils.gotoSet(MainActivity.this);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Any way the dialog closes, the hidden-navigation setting is applied again.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 重新设置一下底部
                setupDecorBar();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public final void exitProcess(boolean clearCookie) {
        // Cookies are cleared before the 200 ms delay starts; the process is then killed from the
        // main looper without finishing the activity.
        if (clearCookie) {
            webViewHelper.clearCookies();
        }

        // 延迟退出
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 200);
    }

    public final void goHomeScreen() {
        // Only brings the launcher to the front; this activity and its process keep running in the
        // background.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    public final void initGuidePages() {
        // The bitmaps must be loaded first because the number of pages, guidePageCount and the
        // start button rule all come from guideBitmaps.
        loadGuideBitmaps();

        guideViews = new ArrayList<>();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Each page is an ImageView that crops its bitmap to fill the pager; they all share one
        // MATCH_PARENT params object.
        int count = guideBitmaps.size();
        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(this);
            iv.setImageBitmap(guideBitmaps.get(i));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setLayoutParams(params);
            guideViews.add(iv);
        }

        // The pager registers this activity as its page-change listener here; calling this method
        // a second time would register it again.
        guidePageCount = count;
        guideVp.setAdapter(new GuidePagerAdapter(guideViews));
        // 滑动监听
        guideVp.addOnPageChangeListener(this);

        guideNext.setVisibility(View.VISIBLE);
        guidePre.setVisibility(View.GONE);

        // onPageSelected does not fire for the first page, so a guide with one page shows the
        // start button here, while the next button stays visible.
        if (guidePageCount == 1) {
            guideIbStart.setVisibility(View.VISIBLE);
        }
    }

    public final void updateGuideButtons() {
        // With 3 pages, index 0 shows only next, index 1 shows both, and index 2 shows only
        // previous.
        int index = guideVp.getCurrentItem();
        guideNext.setVisibility(index < guidePageCount - 1 ? View.VISIBLE : View.GONE);
        guidePre.setVisibility(index > 0 ? View.VISIBLE : View.GONE);
    }

    public final void initGuideDots() {
        // The dot array has exactly as many entries as there are pages, so onPageSelected can
        // index it with any valid page position.
        llGuidePoint = findViewById(R.id.ll_guide_point);
        guideDots = new ImageView[guideViews.size()];

        // 点
        int count = guideViews.size();
        for (int i = 0; i < count; i++) {
            guideDot = new ImageView(this);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, not dp, so dot spacing changes with screen density.
            params.setMargins(20, 0, 20, 0);
            guideDot.setLayoutParams(params);

            guideDots[i] = guideDot;

            // Only the first dot starts selected, and only its background is tinted with
            // guide.color.
            if (i == 0) {
                guideDot.setBackgroundResource(R.drawable.guide_dot_select);

                //设置底部小圆点颜色
                if (!AppConfig.Instance.guide.color.isEmpty()) {
                    Drawable dotBackground = guideDot.getBackground();
                    int color = Color.parseColor(AppConfig.Instance.guide.color);
                    DrawableCompat.setTint(DrawableCompat.wrap(dotBackground), color);
                }
            } else {
                guideDot.setBackgroundResource(R.drawable.guide_dot_unselect);
            }

            llGuidePoint.addView(guideDots[i]);

        }
    }

    public List<ButtonItem> navItems = null;

    ///////////////////////////////////////////////////////////////////////////
    // UTILS
    ///////////////////////////////////////////////////////////////////////////

    public static int getResId(String variableName, Class<?> c) {
        // Reads a static int field by name; for a static field, getInt ignores its argument.
        // getResId("bottom_nav_btn3", R.id.class) gives the value of R.id.bottom_nav_btn3, and an
        // unknown name prints the exception and gives -1.
        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void sendEmptyMessage(int msgid) {
        // Relies on handler, which is assigned only in onCreate.
        handler.sendEmptyMessage(msgid);
    }

    /**
     * 控制侧边栏的显示隐藏
     */
    public void toggleSlideMenu() {
        // Does nothing unless the drawer module is open; otherwise it flips the drawer at the
        // start edge between open and closed.
        NavMenuModule drawerConfig = AppConfig.Instance.drawer;
        if (drawerConfig == null || !drawerConfig.open.equals("1")) {
            return;
        }

        if (mDrawLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawLayout.openDrawer(GravityCompat.START);
        }
    }

    // 保存图片
    @AfterPermissionGranted(REQUEST_SAVE_PERM)
    private void saveUrlToPictureTask() {
        // EasyPermissions runs this for REQUEST_SAVE_PERM; it uses the URL stored by saveImageUrl,
        // which is not cleared after saving.
        Log.d("MainActivity", "saveUrlToPictureTask");
        if (pendingImageUrl == null || pendingImageUrl.isEmpty()) {
            return;
        }
        Utils.saveUrlToPicture(pendingImageUrl);
    }

    /**
     * Set by saveImageUrl before the permission check so the task can read it after a delayed
     * grant.
     */
    public String pendingImageUrl = null;   // 长按图片需要保存的URL

    /**
     * Uses the same permission set as downloads; a null or empty URL returns before anything is
     * stored.
     */
    public final void saveImageUrl(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }

        pendingImageUrl = url;

        // An empty array means the image is saved right away; otherwise saving waits for
        // REQUEST_SAVE_PERM to be granted.
        String[] permissions = CheckPermissionUtils.checkPermissionDownload(this);
        if (permissions.length == 0) {
            saveUrlToPictureTask();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_SAVE_PERM);
        }
    }

    // 系统图片分享
    @AfterPermissionGranted(REQUEST_SHARE_PERM)
    private void systemShareTask() {
        // The list is cleared after it is handed off, so a second grant callback finds nothing to
        // share.
        if (shareImagePaths == null || (shareImagePaths.size() == 0)) {
            return;
        }
        Utils.downloadShareImgs(shareImagePaths);
        shareImagePaths = null;
    }

    /**
     * Filled by systemShareWithPermission and cleared by systemShareTask.
     */
    public List<String> shareImagePaths = null;

    public void systemShareWithPermission(List<String> paths) {
        if (paths == null || paths.size() == 0) {
            return;
        }

        // The list is stored before the permission check because systemShareTask takes no
        // arguments.
        shareImagePaths = paths;
        String[] permissions = CheckPermissionUtils.checkPermissionDownload(this);
        if (permissions.length == 0) {
            systemShareTask();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_SHARE_PERM);
        }
    }

    // 设置联系人

    public String contactsJson = null;

    /**
     * 在子线程中读取，避免数据量大时卡住界面
     */
    @AfterPermissionGranted(REQUEST_CONTACTS_PERM)
    private void getAllContactsTask() {
        // The mask goes up and the previous result is cleared before the worker starts, so an
        // interrupted read leaves contactsJson null and nothing is sent.
        showUserLoading();
        contactsJson = null;
        loadContactsAsync();
    }

    /**
     * 联系人读取完成后由handler回调
     */
    public void onGetAllContacts() {
        // The mask is hidden before the null check, so a failed read still removes it. The JSON is
        // sent once and then cleared.
        hideUserLoading();
        if (contactsJson == null) return;
        WebViewInjectInterface.sharedInstance.sendContactAllResult(contactsJson);

        contactsJson = null;
    }

    // 获取全部联系人
    public void getAllContacts() {
        // Does nothing unless the contact module is open; the same check guards pickOneContact.
        ContactModule contactModule = AppConfig.Instance.contact;
        if (contactModule == null || !contactModule.open.equals("1")) {
            return;
        }

        String[] permissions = CheckPermissionUtils.checkPermissionContacts(this);
        if (permissions.length == 0) {
            getAllContactsTask();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CONTACTS_PERM);
        }
    }

    // 单个联系人
    @AfterPermissionGranted(REQUEST_CONTACT_ONE_PERM)
    private void pickOneContactTask() {
        // The picked contact returns to onActivityResult under REQUEST_CONTACT and is read by
        // loadContactFromUri.
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_CONTACT);
    }

    // 选择联系人
    public void pickOneContact() {
        ContactModule contactModule = AppConfig.Instance.contact;
        if (contactModule == null || !contactModule.open.equals("1")) {
            return;
        }

        String[] permissions = CheckPermissionUtils.checkPermissionContacts(this);
        if (permissions.length == 0) {
            pickOneContactTask();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CONTACT_ONE_PERM);
        }
    }

    /**
     * -1 is the value NetUtils uses for no connection; any other state counts as connected.
     */
    public boolean isNetConnect() {
        return this.netState != -1;
    }

    /**
     * Set by initNetState in onCreate and updated by onNetChange for every broadcast the receiver
     * forwards.
     */
    public int netState;

    // 主动通知h5重新获取网络状态
    public void checkNetStateModule() {
        // Changes the no-network page only when the noNet module is on; onNetChange itself does
        // not call this.
        NoNetModule noNetConfig = AppConfig.Instance.noNet;
        if (noNetConfig == null || !noNetConfig.open.equals("1")) {
            return;
        }
        setNoNetShow(!isNetConnect());
    }

    public void setNoNetShow(boolean show) {
        // While forceShow is true, calls that would hide the page are ignored; nothing in this
        // class sets it back to false.
        if (forceShow && !show) {
            return;
        }
        mWebViewNoNet.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // 清理缓存
    public void clearCache() {
        // Both cache methods do nothing (or return 0) unless the cache module is open, even when
        // webViewHelper exists.
        ClearCacheModule clearCacheModule = AppConfig.Instance.cache;
        if (clearCacheModule == null || !clearCacheModule.open.equals("1")) {
            return;
        }
        if (webViewHelper == null) {
            return;
        }
        webViewHelper.clearCache();
    }

    // 获取缓存大小,单位为b
    public long getCacheSize() {
        // The size is in bytes, as WebViewHelper reports it; 0 can mean either an empty cache or
        // the module being off.
        ClearCacheModule clearCacheModule = AppConfig.Instance.cache;
        if (clearCacheModule == null || !clearCacheModule.open.equals("1")) {
            return 0;
        }
        if (webViewHelper == null) {
            return 0;
        }
        return webViewHelper.getCacheSize();
    }

    public void restartSelf(long millSec) {
        // KillSelfService receives the package name and the delay in milliseconds, then this
        // process is killed right away without waiting for the service.
        Intent intent = new Intent(this, KillSelfService.class);
        intent.putExtra("packageName", getPackageName());
        intent.putExtra("delayed", millSec);
        startService(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // 界面跳转
    public void loadMainPage() {
        // Loads the configured home page again in the same web view, adding to its history.
        if (webViewHelper != null) {
            webViewHelper.loadUrl(AppConfig.Instance.appUrl);
        }
    }

    ///util
    public void forceShowNonet() {
        // Shows the page first and then sets forceShow, so this one call cannot be blocked by its
        // own flag.
        NoNetModule noNetConfig = AppConfig.Instance.noNet;
        if (noNetConfig == null || !noNetConfig.open.equals("1")) {
            return;
        }

        setNoNetShow(true);

        // 强制显示期间关闭nonet的控制权限
        forceShow = true;
    }

    /**
     * Only controls reportNetInfo; netState is still updated on every change.
     */
    public void setListernerNetState(boolean on) {
        netListenerEnabled = on;
    }

    public boolean netListenerEnabled = false;

    @Override
    public void onNetChange(int state) {
        // netState is updated on every broadcast, but only reportNetInfo reacts to it here, and
        // the no-network page is not touched.
        Log.i("MainActivity", "onNetChange: " + state);
        netState = state;
        reportNetInfo();

    }

    /**
     * Does nothing until the page turns listening on with setListernerNetState(true).
     */
    public final void reportNetInfo() {
        if (!netListenerEnabled) return;

        // 汇报通知
        try {
            NetInfoModel model = NetUtils.getNetInfo();
            String jsonString = new Gson().toJson(model, NetInfoModel.class);
            // The JSON is URL-encoded before it is passed to the page, so {"a":1} travels as
            // %7B%22a%22%3A1%7D; the page must decode it.
            jsonString = URLEncoder.encode(jsonString, "UTF-8");

            WebViewInjectInterface.sharedInstance.sendListenNetInfoResult(jsonString);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject versionConfig = null;
    public JSONObject getVersionConfig() {

        // A parsed config is cached for the life of the activity. A null result is not cached, so
        // a later call reads the file again.
        if (versionConfig != null) {
            return versionConfig;
        }

        // A missing file has length 0 too, so both a missing file and an empty one return null
        // without trying to open it.
        File jsonFile = new File(getFilesDir(), "version.txt");
        if (jsonFile.length() == 0) return null;

        try {
            InputStream is = new FileInputStream(jsonFile);
            int size = is.available();
            byte[] bytes = new byte[size];
            is.read(bytes);

            String str = new String(bytes, "utf-8");
            is.close();
            // If reading or decoding throws, versionConfig stays null and the method returns null.
            versionConfig = JwtUtils.mainDecode(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionConfig;
    }

    /**
     * Needs version.txt to parse; without it nothing is sent to the page.
     */
    public void getAppInfo() {
        JSONObject json = getVersionConfig();
        if (json == null) return;

        try {
            // 汇报通知
            AppInfoModel model = new AppInfoModel();
            model.appID = "";
            // The version joins two fields with a dot, so packVersion "2" and nativeVersion "5"
            // give "2.5". A missing key makes getString throw JSONException, which is caught, and
            // nothing is sent.
            model.appVersion = json.getString("packVersion") + "." + json.getString("nativeVersion");
            model.appName = Utils.getAppName(this);
            model.appURL = AppConfig.Instance.appUrl;
            model.packageName = this.getPackageName();
            model.platformVersion = json.getString("packVersion");
            model.deviceName = android.os.Build.MODEL;
            model.deviceID = Utils.getDeviceId(this);
            model.certMD5 = Utils.getSingInfo(this.getApplicationContext(), this.getPackageName(), "MD5");
            model.certSHA1 = Utils.getSingInfo(this.getApplicationContext(), this.getPackageName(), "SHA1");

            String jsonString = new Gson().toJson(model, AppInfoModel.class);
            // Like the other reports, the JSON is URL-encoded before it goes to the page.
            jsonString = URLEncoder.encode(jsonString, "UTF-8");

            WebViewInjectInterface.sharedInstance.sendAppInfoResult(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String shareImageUrl = null;
    public File shareImageFile = null;

    /**
     * Returns without a message when QQManager is turned off, and shows a toast when the app is
     * not installed; the URL is stored only after both checks pass.
     */
    public void shareImgToQQ(String imgUrl) {
        if (!QQManager.isEnabled()) return;
        if (!QQManager.isInstalled()) {
            Utils.safeShowToast(this, "未安装QQ");
            return;
        }

        try {
            // Stored before the permission check because downloadQQShareImgTask takes no
            // arguments.
            shareImageUrl = imgUrl;
            String[] permissions = CheckPermissionUtils.checkPermissionDownload(this);
            if (permissions.length == 0) {
                downloadQQShareImgTask();
            } else {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_QQSHARE_PERM);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @AfterPermissionGranted(REQUEST_QQSHARE_PERM)
    public void downloadQQShareImgTask() {
        // Cleared first so that a failed download leaves null, and shareSavedImageFile then shows
        // the failure toast instead of sharing an older file.
        shareImageFile = null;
        Log.d("MainActivity", "downloadShareImg url:" + shareImageUrl);

        // 下载用户分享图片
        new Thread() {
            @Override
            public void run() {

                // The download runs on a new thread. The finally block calls shareSavedImageFile
                // on that same worker thread, whether the download succeeded or not.
                try {
                    Bitmap bitmap = Utils.downloadImg(shareImageUrl);
                    if (bitmap != null) {

                        // 保存到图片目录
                        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
                        // Saved into the Pictures folder of external storage; a null bitmap skips
                        // saving and leaves the file null.
                        shareImageFile = Utils.savaImage(bitmap, dir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // 无论成功不成功都发起分享
                    shareSavedImageFile();
                }

            }
        }.start();
    }

    /**
     * A null file shows the failure toast; otherwise the path is shared and the field is cleared
     * so it is not shared twice.
     */
    public final void shareSavedImageFile() {
        if (shareImageFile == null) {
            Utils.safeShowToast(this, "图片获取失败");
            return;
        }

        QQManager.shareImage(shareImageFile.getAbsolutePath());
        shareImageFile = null;
    }

    /**
     * The navigation helpers below all check webViewHelper for null and fall back to "", false, or
     * doing nothing.
     */
    public String getUrl() {
        if (webViewHelper != null) {
            return webViewHelper.getUrl();
        }
        return "";
    }

    public String getWebTitle() {
        if (webViewHelper == null) {
            return "";
        } else {
            return webViewHelper.getTitle();
        }
    }

    public boolean canGoForward() {
        if (webViewHelper != null) {
            return webViewHelper.canGoForward();
        }
        return false;
    }

    public boolean canGoBack() {
        if (webViewHelper != null) {
            return webViewHelper.canGoBack();
        }
        return false;
    }

    /**
     * canGoForward is checked before goForward, so calling this with no forward history does
     * nothing.
     */
    public void goForward() {
        if (webViewHelper != null) {
            if (webViewHelper.canGoForward()) {
                webViewHelper.goForward();
            }
        }
    }

    public void goBack() {
        if (webViewHelper != null) {
            if (webViewHelper.canGoBack()) {
                webViewHelper.goBack();
            }
        }
    }

    // 扫描二维码
    public void openScanQRCode() {

        // The first check uses the scan permission set. onCameraTask then checks CAMERA again
        // through EasyPermissions before starting CaptureActivity.
        Log.i("MainActivity", "openScanQRCode()...");

        String[] permissions = CheckPermissionUtils.checkPermissionScan(this);
        if (permissions.length == 0) {
            onCameraTask();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CAMERA_PERM);
        }
    }

    @AfterPermissionGranted(REQUEST_CAMERA_PERM)
    private void onCameraTask() {
        Log.i("MainActivity", "onCameraTask()...");

        // If CAMERA is still missing, EasyPermissions requests it with the rationale text under
        // REQUEST_CAMERA_PERM, and this same method runs again once it is granted.
        if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
            startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN);
        } else {
            EasyPermissions.requestPermissions(this, "需要请求camera权限",
                    REQUEST_CAMERA_PERM, new String[]{Manifest.permission.CAMERA});
        }
    }

    // 调起相机拍照
    @AfterPermissionGranted(REQUEST_CAMERA_PICKER_PERM)
    private void openCameraTask() {
        // The photo file sits in the Pictures folder of external storage, named by the current
        // time in milliseconds with ".jpg".
        File outDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        cameraFile = new File(outDir, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            cameraUri = Uri.fromFile(cameraFile);
        }

        // With EXTRA_OUTPUT set, the photo is written to cameraUri, and onActivityResult hands
        // that uri back instead of relying on the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

        startActivityForResult(intent, cameraRequestCode);
    }

    @AfterPermissionGranted(REQUEST_VIDEO_PICKER_PERM)
    private void openVideoTask() {
        // The video file sits in the Movies folder of external storage, named by the current time
        // in milliseconds with ".mp4", and gets the same uri handling as the camera.
        File outDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES);
        videoFile = new File(outDir, System.currentTimeMillis() + ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            videoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", videoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            videoUri = Uri.fromFile(videoFile);
        }

        // 录像输出路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);

        // Uses whatever code openVideo stored; -1 if openVideoTask were somehow reached first.
        startActivityForResult(intent, videoRequestCode);
    }

    /**
     * Both start at -1 and are set by openCamera and openVideo before the permission check, since
     * the tasks take no arguments.
     */
    public int cameraRequestCode = -1;
    public int videoRequestCode = -1;

    /**
     * The camera uses the same permission set as QR scanning, under its own
     * REQUEST_CAMERA_PICKER_PERM code.
     */
    public void openCamera(int requestCode) {
        cameraRequestCode = requestCode;
        String[] permissions = CheckPermissionUtils.checkPermissionScan(this);
        if (permissions.length == 0) {
            openCameraTask();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CAMERA_PICKER_PERM);
        }
    }

    /**
     * Video uses its own permission set from checkPermissionVideo.
     */
    public void openVideo(int requestCode) {
        videoRequestCode = requestCode;
        String[] permissions = CheckPermissionUtils.checkPermissionVideo(this);
        if (permissions.length == 0) {
            openVideoTask();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_VIDEO_PICKER_PERM);
        }
    }

    /**
     * ACTION_GET_CONTENT with CATEGORY_OPENABLE offers only content that can be opened as a
     * stream. The result comes back under the given requestCode, usually REQUEST_IMG_PICKER from
     * the page.
     */
    public void openFileChooserActivity(String type, int requestCode) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(type);

        startActivityForResult(Intent.createChooser(i, "选择文件"), requestCode);
    }

    // 显示底部弹窗
    @SuppressLint("RestrictedApi")
    public void showBottomDialog() {
        // Does nothing unless the bottom dialog module is open.
        BottomDialogModule bottomDialogModule = AppConfig.Instance.bottomBar;
        if (bottomDialogModule == null || !bottomDialogModule.open.equals("1")) {
            return;
        }

        // Every item in menu_bottom_grid is hidden first; then the first entries of the config
        // list reveal items in menu order.
        SupportMenuInflater menuInflater = new SupportMenuInflater(this);
        MenuBuilder menu = new MenuBuilder(this);
        menuInflater.inflate(R.menu.menu_bottom_grid, menu);

        List<MenuItem> menuList = new ArrayList<MenuItem>();
        {
            for (int i = 0; i < menu.size(); i++) {

                // Get each menu item
                MenuItem item = menu.getItem(i);

                item.setVisible(false);
                menuList.add(item);
            }
        }

        // Config entries beyond the number of menu items are ignored.
        if (bottomDialogModule.list != null) {
            for (int i = 0; i < bottomDialogModule.list.size(); i++) {
                if (i < menuList.size()) {
                    MenuItem item = menuList.get(i);
                    item.setVisible(true);

                    ButtonItem btnItem = bottomDialogModule.list.get(i);
                    // Icons are looked up by drawable resource name; getIdentifier returns 0 for
                    // an unknown name.
                    int id = getResources().getIdentifier(btnItem.icon, "drawable", getPackageName());
                    item.setIcon(id);
                    item.setTitle(btnItem.label);
                }
            }
        }

        g.a.a.a bottomSheetDialog = new g.a.a.a(this);
        bottomSheetDialog.a(Color.parseColor(bottomDialogModule.backgroundColor));
        bottomSheetDialog.d(Color.parseColor(bottomDialogModule.color));
        bottomSheetDialog.b(1);
        bottomSheetDialog.c(1);

        bottomSheetDialog.a(menu, new g.a.a.c_2() {
            @Override
            public void a(g.a.a.b_2 item) {
                Log.i("MainActivity", "OnItemClickListener id:" + item.a());
                // The value passed is used as the index into bottomBar.list, so the menu items
                // must keep the same order as that list.
                onBottomDialogClick(item.b());
            }
        });

        bottomSheetDialog.a(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d("MainActivity", "DialogInterface onCancel");
                // Cancelling the dialog brings the hidden-navigation setting back.
                setupDecorBar();
            }
        });

        bottomSheetDialog.a();

    }

    public void onLongClickText(String longPressContent) {
        Log.i("MainActivity", "onLongClickText: " + longPressContent);
        // Text long-presses only store the content, with no menu shown.
        LongPressModule longPressConfig = AppConfig.Instance.longPress;
        if (longPressConfig == null || !longPressConfig.open.equals("1")) {
            return;
        }

        // Kept in the shared longPressContent field, so the next menu action of any kind acts on
        // this text.
        this.longPressContent = longPressContent;
    }

    @SuppressLint("RestrictedApi")
    public void onLongClickImage(String longPressContent) {
        Log.i("MainActivity", "onLongClickImage: " + longPressContent);
        LongPressModule longPressConfig = AppConfig.Instance.longPress;
        if (longPressConfig == null || !longPressConfig.open.equals("1")) {
            return;
        }

        this.longPressContent = longPressContent;
        SupportMenuInflater menuInflater = new SupportMenuInflater(this);
        MenuBuilder menu = new MenuBuilder(this);
        menuInflater.inflate(R.menu.menu_longpress, menu);

        // Items are fetched by the names longpress_btn_1, longpress_btn_2 and so on in order, so
        // index i holds longpress_btn_(i+1) whatever their order in the XML. For an image, only
        // indexes 0, 1, 2, 3 and 6 can be shown, matching QR decode, share, save, copy URL and
        // system share in onLongPressMenuClick.
        List<MenuItem> menuList = new ArrayList<MenuItem>(menu.size());
        {
            for (int i = 0; i < menu.size(); i++) {

                // Get each menu item
                MenuItem item = menu.findItem(getResId("longpress_btn_" + (i + 1), R.id.class));

                item.setVisible(false);
                menuList.add(item);
            }
        }

        // Each flag reveals one item, and each size check keeps a shorter menu from throwing. With
        // only downloadImg "1", only index 2 (longpress_btn_3, save) is visible.
        if (longPressConfig.downloadImg.equals("1")) {
            if (menuList.size() > 2) {
                menuList.get(2).setVisible(true);
            }
        }

        if (longPressConfig.qrcode.equals("1") || longPressConfig.qecodeOpenWeb.equals("1")) {
            if (menuList.size() > 0) {
                menuList.get(0).setVisible(true);
            }
        }

        if (longPressConfig.copyImgUrl.equals("1")) {
            if (menuList.size() > 3) {
                menuList.get(3).setVisible(true);
            }
        }

        if (longPressConfig.wxShareImg.equals("1")) {
            if (menuList.size() > 1) {
                menuList.get(1).setVisible(true);
            }

        }

        if (longPressConfig.shareImg.equals("1")) {
            // This item shows only when shareImg is "1"; onLongPressMenuClick also checks the
            // share module before acting.
            if (menuList.size() > 6) {
                menuList.get(6).setVisible(true);
            }

        }

        g.a.a.a bottomSheetDialog = new g.a.a.a(this);
        bottomSheetDialog.b(0);
        bottomSheetDialog.c(1);

        bottomSheetDialog.a(menu, new g.a.a.c_2() {
            @Override
            public void a(g.a.a.b_2 item) {
                // The value passed is used as a menu item id, and onLongPressMenuClick compares it
                // with the longpress_btn_* ids.
                onLongPressMenuClick(item.a());
            }
        });

        bottomSheetDialog.a(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setupDecorBar();
            }
        });

        bottomSheetDialog.a();
    }

    @SuppressLint("RestrictedApi")
    public void onLongClickURL(String longPressContent) {
        Log.i("MainActivity", "onLongClickURL: " + longPressContent);
        // URL long-presses build the same menu but can show only index 4 (open in browser) and
        // index 5 (copy).
        LongPressModule longPressConfig = AppConfig.Instance.longPress;
        if (longPressConfig == null || !longPressConfig.open.equals("1")) {
            return;
        }

        this.longPressContent = longPressContent;
        SupportMenuInflater menuInflater = new SupportMenuInflater(this);
        MenuBuilder menu = new MenuBuilder(this);
        menuInflater.inflate(R.menu.menu_longpress, menu);

        List<MenuItem> menuList = new ArrayList<MenuItem>(menu.size());
        {
            for (int i = 0; i < menu.size(); i++) {

                // Get each menu item
                MenuItem item = menu.findItem(getResId("longpress_btn_" + (i + 1), R.id.class));

                item.setVisible(false);
                menuList.add(item);
            }
        }

        // With both openWeb and copyUrl off, the sheet still opens but with no visible items.
        if (longPressConfig.openWeb.equals("1")) {
            if (menuList.size() > 4) {
                menuList.get(4).setVisible(true);
            }
        }

        if (longPressConfig.copyUrl.equals("1")) {
            if (menuList.size() > 5) {
                menuList.get(5).setVisible(true);
            }
        }


        g.a.a.a bottomSheetDialog = new g.a.a.a(this);
        bottomSheetDialog.b(0);
        bottomSheetDialog.c(1);

        bottomSheetDialog.a(menu, new g.a.a.c_2() {
            @Override
            public void a(g.a.a.b_2 item) {
                onLongPressMenuClick(item.a());
            }
        });

        bottomSheetDialog.a(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setupDecorBar();
            }
        });

        bottomSheetDialog.a();
    }

    public void loadUrl(String url) {
        if (webViewHelper != null) {
            // Does nothing if the web view helper has not been created yet.
            webViewHelper.loadUrl(url);
        }
    }

    public void reload() {
        if (webViewHelper != null) {
            webViewHelper.reload();
        }
    }

    // 处理弹出菜单按钮点击
    public final void onDownMenuClick(int idx) {
        // Returns quietly for a closed module, a missing list, or an index at or past the end of
        // the list.
        Log.i("MainActivity", "onDownMenuClick index:" + idx);

        DownMenuModule dropdownBar = AppConfig.Instance.dropdownBar;
        if (dropdownBar == null || !dropdownBar.open.equals("1")) {
            return;
        }

        if (dropdownBar.list == null) return;
        if (idx >= dropdownBar.list.size()) return;

        // The dropdown closes before the action runs, so an action that opens it again starts from
        // a closed state.
        if (menuShown) {
            toggleMenuDown(menuDirection);
        }

        ButtonItem btnItem = dropdownBar.list.get(idx);
        // Action "97" gives "left" for the first two items and "right" after that; "5" gives
        // "menu"; anything else gives "". For example, index 3 with action "97" gives "right".
        final String direction = btnItem.action.equals("97") ? idx < 2 ? "left" : "right" :
                btnItem.action.equals("5") ? "menu" : "";
        Utils.doBtnAction(this, btnItem, direction);
    }

    // 处理导航按钮点击
    public final void onBottomNavMenuClick(int idx) {
        Log.i("MainActivity", "onBottomNavMenuClick index:" + idx);
        BottomNavModule footerConfig = AppConfig.Instance.footer;
        if (footerConfig == null || !footerConfig.open.equals("1")) {
            return;
        }

        if (AppConfig.Instance.footer.list == null) return;
        if (idx >= AppConfig.Instance.footer.list.size()) return;

        // The tapped tab is highlighted before its action runs, even when the action leaves the
        // page unchanged.
        selectBottomNavItem(idx);

        ButtonItem btnItem = AppConfig.Instance.footer.list.get(idx);
        final String direction = btnItem.action.equals("97") ? idx < 2 ? "left" : "right" :
                btnItem.action.equals("5") ? "menu" : "";
        Utils.doBtnAction(this, btnItem, direction);
    }

    // 处理侧边栏按钮
    public final void onDrawerItemClick(int idx) {
        NavMenuModule drawerConfig = AppConfig.Instance.drawer;
        if (drawerConfig == null || !drawerConfig.open.equals("1")) {
            return;
        }

        if (drawerConfig.list == null) return;
        if (idx >= drawerConfig.list.size()) return;

        ButtonItem btnItem = drawerConfig.list.get(idx);
        // Drawer items always use "right" for action "97"; the other actions follow the same rule
        // as the dropdown.
        final String direction = btnItem.action.equals("97") ? "right" :
                btnItem.action.equals("5") ? "menu" : "";
        Utils.doBtnAction(this, btnItem, direction);
    }

    // 处理底部弹窗点击
    public final void onBottomDialogClick(int idx) {
        BottomDialogModule bottomDialogModule = AppConfig.Instance.bottomBar;
        if (bottomDialogModule == null || !bottomDialogModule.open.equals("1")) {
            return;
        }

        if (bottomDialogModule.list == null) return;
        if (idx >= bottomDialogModule.list.size()) return;

        ButtonItem btnItem = bottomDialogModule.list.get(idx);
        // Same direction rule as the drawer.
        final String direction = btnItem.action.equals("97") ? "right" :
                btnItem.action.equals("5") ? "menu" : "";
        Utils.doBtnAction(this, btnItem, direction);
    }

    // 顶部按钮点击处理
    public void onHeaderClick(View view) {
        // A tap while the drawer or dropdown is open only closes it; a second tap is needed to run
        // the button's action.
        if (closeOpenMenus()) return;

        switch (view.getId()) {
            case R.id.btn_bar_left_1:
                if (AppConfig.Instance.header.left.size() > 0) {
                    ButtonItem btn = AppConfig.Instance.header.left.get(0);
                    // Left buttons use "left" for action "97". The size checks guard against a
                    // button that was shown by a previous config, since the list is read again on
                    // every tap.
                    final String direction = btn.action.equals("97") ? "left" :
                            btn.action.equals("5") ? "menu" : "";
                    Utils.doBtnAction(this, btn, direction);
                }
                break;
            case R.id.btn_bar_left_2:
                if (AppConfig.Instance.header.left.size() > 1) {
                    ButtonItem btn = AppConfig.Instance.header.left.get(1);
                    final String direction = btn.action.equals("97") ? "left" :
                            btn.action.equals("5") ? "menu" : "";
                    Utils.doBtnAction(this, btn, direction);
                }
                break;
            case R.id.btn_bar_right_1:
                if (AppConfig.Instance.header.right.size() > 0) {
                    ButtonItem btn = AppConfig.Instance.header.right.get(0);
                    // Right buttons use "right" for action "97", so the same action opens on the
                    // side of the button that was tapped.
                    final String direction = btn.action.equals("97") ? "right" :
                            btn.action.equals("5") ? "menu" : "";
                    Utils.doBtnAction(this, btn, direction);
                }
                break;
            case R.id.btn_bar_right_2:
                if (AppConfig.Instance.header.right.size() > 1) {
                    ButtonItem btn = AppConfig.Instance.header.right.get(1);
                    final String direction = btn.action.equals("97") ? "right" :
                            btn.action.equals("5") ? "menu" : "";
                    Utils.doBtnAction(this, btn, direction);
                }
                break;
        }
    }

    // 如有打开的侧边栏或下拉菜单则先关闭
    public final boolean closeOpenMenus() {
        // The drawer is checked before the dropdown, and only one of them is closed per call.
        if (mDrawLayout.isDrawerOpen(GravityCompat.START)) {
            toggleSlideMenu();
            return true;
        }

        // Checks visibility rather than menuShown, so a dropdown that is still running its hide
        // animation counts as open and is toggled again.
        if (mMenuView.getVisibility() != View.GONE) {
            toggleMenuDown(menuDirection);
            return true;
        }

        return false;
    }

    /**
     * 下载
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        // Handles completions from the system DownloadManager, which are separate from the
        // okdownload tasks. It installs an APK only when cacheDownloadPath was set beforehand.
        // onResume registers it for ACTION_DOWNLOAD_COMPLETE only.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                String action = intent.getAction();
                if (action == null) {
                    return;
                }

                Log.d("MainActivity", "downloadReceiver action:" + action);
                if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                    // Gives -1 when the extra is missing. getMimeTypeForDownloadedFile then
                    // returns null, and nothing is installed.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    Log.d("MainActivity", "downloadReceiver downloadID:" + downloadId);

                    // An APK is recognised by its MIME type, and the path used for the install is
                    // whatever was last stored, not one looked up from this download id.
                    String type = downloadManager.getMimeTypeForDownloadedFile(downloadId);

                    // 根据文件类型确定APP的安装
                    if (cachedDownloadPath != null && type != null) {
                        Log.d("MainActivity", "downloadReceiver: path:" + cachedDownloadPath + " mimie:" + type);

                        if (type.equals("application/vnd.android.package-archive")) {
                            startInstallApk(cachedDownloadPath);
                        }
                    }
                } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                    // Opens the system downloads list in a new task.
                    Intent viewDownloads = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                    viewDownloads.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(viewDownloads);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Kept after an install, so a later APK completion with no new path stored reuses this one.
     */
    public String cachedDownloadPath = null;

    public void cacheDownloadPath(String path) {
        this.cachedDownloadPath = path;
    }

    public final void startInstallApk(String path) {
        // chmod runs before the installer starts, on the file at path.
        chmodFile(path);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(path);
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    public final void startDownloadListener() {
        // DownloadNotifier also acts as the okdownload listener that okDownloadFile passes to
        // DownloadManagerHolder, so it must be created before any okdownload download starts.
        downloader = new DownloadNotifier(this);

        downloader.attachTaskEndRunnable(new Runnable() {
            @Override
            public void run() {
                // Reads currentDownloadTask when the task ends, so if two downloads overlap, this
                // reports the newer task's file.
                String path = currentDownloadTask.getFile().getAbsolutePath();
                Log.d("MainActivity", "attachTaskEndRunnable::run path:" + path);
                clearDownloadTaskDelayed(currentDownloadTask.getId());

                // An ".apk" file is installed at once only when the installTip module is open;
                // otherwise, and for all other files, a toast shows the saved path.
                if (path.endsWith(".apk")) {
                    final InstallTipModule installTipConfig = AppConfig.Instance.installTip;
                    if (installTipConfig != null
                            && installTipConfig.open.equals("1")) {
                        startInstallApk(path);
                        return;
                    }
                }

                // The toast names the full absolute path of the file in the Downloads folder.
                Utils.safeShowToast(MainActivity.this, "下载已完成，文件已下载至" + path);
            }
        });

        downloader.start();
    }

    /**
     * The notifier drops the finished task 2000 ms later, on the looper of the thread that calls
     * this method.
     */
    public final void clearDownloadTaskDelayed(final int taskId) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                downloader.clearTask(taskId);
            }
        }, 2000);
    }

    public final void loadContactFromUri(Uri contactUri) {
        // The first query only finds the contact _ID from the picked uri; if nothing comes back,
        // no result is sent.
        Cursor mCursor = getContentResolver().query(contactUri, null, null, null, null);
        String contactid = null;
        if (mCursor != null && mCursor.moveToFirst()) {
            contactid = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts._ID));
        }
        if (mCursor != null) {
            mCursor.close();
        }

        // No id means nothing is sent to the page.
        if (contactid == null) {
            return;
        }

        {
            try {
                ContactModel contactModel = new ContactModel();
                contactModel.phones = new ArrayList<>();
                contactModel.emails = new ArrayList<>();
                contactModel.id = contactid;

                // Name rows are sorted by given name, and each row overwrites the fields, so a
                // contact with several name rows keeps the values of the last one.
                Cursor nameCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        null,
                        ContactsContract.Data.MIMETYPE + " = ?" + " AND " + ContactsContract.Data.CONTACT_ID + " = ?",
                        new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, contactModel.id},
                        ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                // A null cursor from any query here throws, and the catch below prints it; no
                // result is sent in that case.
                while (nameCursor.moveToNext()) {
                    // 获取联系人姓名
                    String givenName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                    String familyName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                    String displayName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));

                    contactModel.familyName = familyName;
                    contactModel.givenName = givenName;
                    contactModel.name = displayName;
                }
                nameCursor.close();

                // 获取选出联系人电话号码
                Cursor phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactModel.id,
                        null,
                        null);
                // Every phone number is kept, in the order the provider returns them; the
                // selection puts the contact id directly into the SQL text.
                while (phoneCursor.moveToNext()) {
                    String phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    contactModel.phones.add(phone);
                }
                phoneCursor.close();

                // 获取选出联系人的邮箱号
                Cursor emailCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + contactModel.id,
                        null,
                        null);
                // The email column index is looked up only when rows exist; with no rows, the loop
                // does not run and the placeholder 0 is never used.
                int columnIndex = 0;
                if (emailCursor.getCount() > 0) {
                    columnIndex = emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);
                }
                while (emailCursor.moveToNext()) {
                    String email = emailCursor.getString(columnIndex);
                    Log.i("MainActivity", email);
                    contactModel.emails.add(email);
                }
                emailCursor.close();

                // The model is serialised with Gson and URL-encoded, like the other results sent
                // to the page.
                String jsonString = new Gson().toJson(contactModel, ContactModel.class);
                jsonString = URLEncoder.encode(jsonString, "UTF-8");

                WebViewInjectInterface.sharedInstance.sendContactOneResult(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public final void loadContactsAsync() {
        // Runs on a worker thread, and uses one query for the contact list plus three more per
        // contact, so 100 contacts take 301 queries.
        new Thread() {
            @Override
            public void run() {
                try {

                    // Built up locally; contactsJson is assigned only after every contact has been
                    // read and encoded.
                    List<ContactModel> contacts = new ArrayList<>();

                    Cursor cursor = getContentResolver().query(
                            ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

                    // A null cursor here throws into the catch, and the finally block still sends
                    // the completion message.
                    while (cursor.moveToNext()) {
                        ContactModel contactModel = new ContactModel();
                        contactModel.phones = new ArrayList<>();
                        contactModel.emails = new ArrayList<>();


                        contactModel.id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        // The display name comes from the Contacts table; the structured-name loop
                        // below does not overwrite it.
                        contactModel.name = cursor.getString(cursor.getColumnIndex(
                                ContactsContract.Contacts.DISPLAY_NAME));

                        // Same name query as loadContactFromUri, but only the given and family
                        // names are kept.
                        Cursor nameCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                null,
                                ContactsContract.Data.MIMETYPE + " = ?" + " AND " + ContactsContract.Data.CONTACT_ID + " = ?",
                                new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, contactModel.id},
                                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                        while (nameCursor.moveToNext()) {
                            // 获取联系人姓名
                            String givenName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                            String familyName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                            // This value is read and thrown away; the name stays the one taken
                            // from the Contacts row above.
                            nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));

                            contactModel.familyName = familyName;
                            contactModel.givenName = givenName;
                        }
                        nameCursor.close();

                        // 获取联系人电话号码
                        Cursor phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactModel.id,
                                null,
                                null);
                        while (phoneCursor.moveToNext()) {
                            String phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            contactModel.phones.add(phone);
                        }
                        phoneCursor.close();

                        // 获取联系人的邮箱号
                        Cursor emailCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + contactModel.id,
                                null,
                                null);
                        int columnIndex = 0;
                        if (emailCursor.getCount() > 0) {
                            columnIndex = emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);
                        }
                        while (emailCursor.moveToNext()) {
                            String email = emailCursor.getString(columnIndex);
                            Log.i("MainActivity", email);
                            contactModel.emails.add(email);
                        }
                        emailCursor.close();

                        // Contacts with no phones or emails are still added, with empty lists.
                        contacts.add(contactModel);
                    }
                    cursor.close();

                    ContactListModel contactListModel = new ContactListModel();
                    contactListModel.contacts = contacts;
                    String jsonString = new Gson().toJson(contactListModel, ContactListModel.class);
                    jsonString = URLEncoder.encode(jsonString, "UTF-8");

                    // Set only on full success; after any exception it stays null, and
                    // onGetAllContacts sends nothing.
                    contactsJson = jsonString;

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Always runs, even after an exception, so the loading mask is removed; it
                    // reaches the handler through the static instance.
                    instance.handler.sendEmptyMessage(MESSAGE_GET_ALL_CONTACTS);
                }
            }
        }.start();
    }

    /**
     * When the guide is also showing, initAfterSplash returns at once, and finishGuide later
     * completes the switch to the normal window.
     */
    public final void hideAd() {
        mADView.setVisibility(View.GONE);
        initAfterSplash();
    }

    /**
     * When the ad is still showing, initAfterSplash waits; the ad's own hideAd then completes the
     * switch.
     */
    public final void finishGuide() {
        mGuideView.setVisibility(View.GONE);
        initAfterSplash();
    }

    @Override
    public void hideSystemNavigation() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else {
            // From KitKat on, the hide-navigation and immersive-sticky flags are added to the
            // existing flags, so the navigation bar stays hidden and only reappears briefly when
            // the user swipes from the edge.
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    // 开屏广告
    public final void startAdCountdown() {
        // With the ad module missing or closed, the overlay is hidden, no countdown starts, and
        // initAfterSplash only has to wait for the guide.
        ADModule AD = AppConfig.Instance.advertising;
        if (AD == null || !AD.open.equals("1")) {
            mADView.setVisibility(View.GONE);
            return;
        }

        // Integer.parseInt throws NumberFormatException for text such as "3s" or an empty string,
        // so AD.time must hold digits only; a value of "0" or less makes the first tick hide the
        // ad.
        countdownSeconds = Integer.parseInt(AD.time);

        mADView.setVisibility(View.VISIBLE);
        mTimerAD.setText("跳过 " + countdownSeconds);
        // The first tick comes one second after the label is set, so the initial number stays on
        // screen for a full second.
        countdownHandler.postDelayed(adCountdownTask, 1000);

        loadAdImage();
    }

    // 优先读取私有目录的广告图，否则读取assets
    public final void loadAdImage() {
        // The private folder files/source/image is tried first, in .jpg, .png, .jpeg order, and
        // the first file that opens wins. If none is found, the assets are tried in the same
        // order.
        ImageView adImage = findViewById(R.id.img_ad);
        boolean loaded = false;
        // A file that exists counts as loaded even when decodeStream returns null, because
        // decodeStream reports a bad image as null rather than throwing.
        for (int i = 0; i < imageExtensions.length; i++) {
            File image = new File(getFilesDir() + "/source/image", "img_ad" + imageExtensions[i]);
            if (image.exists()) {
                try {
                    InputStream inputStream = new FileInputStream(image);
                    // decodeStream reads the whole stream before it is closed on the next line.
                    adImage.setImageBitmap(BitmapFactory.decodeStream(inputStream));
                    inputStream.close();
                    loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    loaded = false;
                }
                if (loaded) {
                    break;
                }
            }
        }

        // Assets are read only when the private folder had no usable file, so a downloaded ad
        // image takes precedence over the bundled one.
        if (!loaded) {
            for (int i = 0; i < imageExtensions.length; i++) {
                Bitmap bitmap = loadAssetBitmap("source/image/img_ad" + imageExtensions[i]);
                if (bitmap != null) {
                    adImage.setImageBitmap(bitmap);
                    break;
                }
            }
        }

        // The image is forced to fill the overlay and is cropped, whichever source it came from.
        adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams layoutParams = adImage.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        adImage.setLayoutParams(layoutParams);
    }

    ///////////////////////////////////////////////////////////////////////////
    // FINAL HELPER
    ///////////////////////////////////////////////////////////////////////////
    public float scrollX = 0.f;
    /**
     * Holds the scroll distance added up since the last onDown, and only for gestures that started
     * within 90 px of the left edge.
     */
    public float scrollY = 0.f;
    public boolean edgeSwipe = false;
    /**
     * Set by forceShowNonet; while true, setNoNetShow ignores requests to hide the no-network
     * page.
     */
    public boolean forceShow = false;
    /**
     * Created only by setupSwipeBack; while null, onGestureTouchEvent passes every event on as
     * unhandled.
     */
    public GestureDetector gestureDetector;

    /**
     * Together these callbacks let a horizontal drag from the left edge trigger goBack when it
     * ends in a fling.
     */
    public GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("MainActivity", "onDown x:" + e.getX());
            scrollX = 0.f;
            scrollY = 0.f;
            // The edge zone is 90 raw pixels from the left, not dp, so its physical width depends
            // on screen density.
            edgeSwipe = e.getX() < 90.f;
            return false;
        }

        // GestureDetector's distance is the previous position minus the current one, so dragging
        // right makes scrollX negative. Starting at x 40 and flinging to x 260 with 50 px of
        // downward drift gives scrollX -220 and scrollY -50, which passes both limits and goes
        // back. Drags that did not start at the edge added nothing, so they leave scrollX at 0.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // 从左侧边缘向右滑动时后退
            if (scrollX < -150.f && scrollY > -300.f && scrollY < 300.f) {
                // With no history to go back to, a toast says the top page has been reached
                // instead.
                if (webViewHelper != null) {
                    if (webViewHelper.canGoBack()) {
                        goBack();
                    } else {
                        Utils.safeShowToast(MainActivity.this, "已经到达最上层");
                    }
                }
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.d("MainActivity", "onLongPress");
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (edgeSwipe) {
                // Only gestures that started at the edge add to the totals; other gestures keep
                // them at the zero set in onDown.
                scrollX += distanceX;
                scrollY += distanceY;
            }

            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    };

    public boolean onGestureTouchEvent(MotionEvent event) {
        // Returns the detector's result. Every callback above returns false, so this usually
        // reports the event as unhandled.
        if (gestureDetector == null) {
            return false;
        }

        return gestureDetector.onTouchEvent(event);
    }

    //////-------
    public final void onFileChooserItemClick(int id) {
        // The chosen item id is stored first because openFileChooserDialogItemTask reads it after
        // a possibly delayed permission grant.
        fileChooserItemId = id;

        Log.i("MainActivity", "onFileChooserDialogItemClick id:" + fileChooserItemId);

        // Storage permissions are requested first. Camera and video then check their own
        // permissions inside openCamera and openVideo.
        String[] permissions = CheckPermissionUtils.checkPermissionDownload(this);
        if (permissions.length == 0) {
            openFileChooserDialogItemTask();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_DIALOG_ITEM_CLICK);
        }
    }

    @AfterPermissionGranted(REQUEST_DIALOG_ITEM_CLICK)
    private void openFileChooserDialogItemTask() {
        // Each item passes fileChooserIndex (the page's request code) on as the activity result
        // code. An id not listed here starts nothing.
        switch (fileChooserItemId) {
            case R.id.filechooser_dialog_btn_camera:    // 摄像头
            {
                openCamera(fileChooserIndex);
            }
            break;
            case R.id.filechooser_dialog_btn_video:     // 摄像头 录像
            {
                openVideo(fileChooserIndex);
            }
            break;
            case R.id.filechooser_dialog_btn_file:
            {
                openFileChooserActivity("image/*,video/*,audio/*", fileChooserIndex);

            }
            break;
            case R.id.filechooser_dialog_btn_picture:   // "image/*"
            {
                openFileChooserActivity("image/*", fileChooserIndex);
            }
            break;
            case R.id.filechooser_dialog_btn_movie://"video/*"
            {
                openFileChooserActivity("video/*", fileChooserIndex);
            }
            break;
        }
    }

    /**
     * Set after an item is tapped, so the cancel callback can tell a pick apart from a sheet that
     * was dismissed with nothing chosen.
     */
    public boolean fileChooserPicked = false;
    /**
     * Holds the last menu item id tapped in the file chooser sheet, from menu_filechooser_grid; -1
     * before the first tap.
     */
    public int fileChooserItemId = -1;
    /**
     * The request code given by the page for the pending file request; it becomes the result code
     * for the camera, video and chooser activities.
     */
    public int fileChooserIndex = -1;

    @SuppressLint("RestrictedApi")
    public void openFileChooserForTypes(String[] acceptTypes, final int requestCode) {
        // Both fields are reset on each new request, so an earlier pick does not stop the null
        // result being sent when this sheet is cancelled.
        fileChooserIndex = requestCode;
        fileChooserPicked = false;
        SupportMenuInflater menuInflater = new SupportMenuInflater(this);
        MenuBuilder menu = new MenuBuilder(this);
        menuInflater.inflate(R.menu.menu_filechooser_grid, menu);

        for (int i = 0; i < menu.size(); i++) {
            // Get each menu item
            MenuItem item = menu.getItem(i);
            // Each menu item is shown only if one of the accepted types allows it; see
            // isFileTypeAllowed for the matching.
            boolean showIcon = isFileTypeAllowed(acceptTypes, item.getItemId());
            item.setVisible(showIcon);
        }

        g.a.a.a bottomSheetDialog = new g.a.a.a(this);
        bottomSheetDialog.a("选择文件");
        bottomSheetDialog.b(1);
        bottomSheetDialog.c(1);

        bottomSheetDialog.a(menu, new g.a.a.c_2() {
            @Override
            public void a(g.a.a.b_2 item) {
                Log.i("MainActivity", "OnItemClickListener id:" + item.a());
                // The item's id goes to onFileChooserItemClick. The picked flag is set after that
                // call returns, by which time an activity may already have been started.
                onFileChooserItemClick(item.a());
                fileChooserPicked = true;
            }
        });

        bottomSheetDialog.a(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d("MainActivity", "DialogInterface onCancel");
                setupDecorBar();

                // A cancel with nothing picked sends null to the page so that its pending file
                // request is completed.
                if (!fileChooserPicked) {
                    // 未选择任何项时需要置空文件选择回调
                    webViewHelper.onFileChosen(null);
                }
            }
        });

        bottomSheetDialog.a();
    }

    public final boolean isFileTypeAllowed(String[] acceptTypes, int id) {
        // A null or empty list of accepted types shows every item.
        if (acceptTypes == null) {
            return true;
        } else if (acceptTypes.length == 0) {
            return true;
        }

        // Camera and picture match "image/", video and movie match "video/", and the generic file
        // item is always allowed. An id not listed keeps "" and returns false.
        String type = "";
        switch (id) {
            case R.id.filechooser_dialog_btn_camera://"image/*"
            {
                type = "image/";
            }
            break;
            case R.id.filechooser_dialog_btn_video://"video/*"
            {
                type = "video/";
            }
            break;
            case R.id.filechooser_dialog_btn_file://"*/*"
            {
                type = "*";
            }
            break;
            case R.id.filechooser_dialog_btn_picture://"image/*"
            {
                type = "image/";
            }
            break;
            case R.id.filechooser_dialog_btn_movie://"video/*"
            {
                type = "video/";
            }
            break;
        }

        // The generic file item stays visible whatever types are accepted.
        if (type.equals("*")) {
            return true;
        }

        // Ids not listed above are never shown.
        if (type.equals("")) {
            return false;
        }

        // Only a prefix match counts. ["image/png"] shows camera and picture but not video or
        // movie, while an extension-only list such as [".jpg"] leaves only the generic file item.
        for (int i = 0; i < acceptTypes.length; i++) {
            if (acceptTypes[i].startsWith(type)) {
                return true;
            }
        }

        return false;
    }

    public final void onLongPressMenuClick(int id) {
        // Every action needs the content stored by the last long press; a null or empty value
        // ignores the tap.
        if (longPressContent == null || longPressContent.isEmpty()) {
            return;
        }

        Log.i("MainActivity", "onLongPressMenuClick id:" + id);
        // The ids line up with the indexes used by the long-press menus: btn_1 decodes a QR code,
        // btn_2 shares through WXManager, btn_3 saves the image, btn_4 and btn_6 copy, btn_5 opens
        // the browser, and btn_7 does a system share.
        switch (id) {
            case R.id.longpress_btn_1: // 扫描二维码
                Utils.decodeQRCodeFromUrl(longPressContent);
                break;
            case R.id.longpress_btn_2: // 微信分享图片
                if (!WXManager.isEnabled()) {
                    Utils.safeShowToast(this, "微信分享功能未打开");
                    return;
                }

                WXManager.startShare(longPressContent);

                break;
            case R.id.longpress_btn_3: // 保存图片到相册
                saveImageUrl(longPressContent);
                break;
            case R.id.longpress_btn_4: // 复制url
            case R.id.longpress_btn_6: // 复制文本
                // Copying the URL and copying text run the same code and show a toast for success
                // or failure.
                if (Utils.copyToClipboard(longPressContent)) {
                    Utils.safeShowToast(this, "复制成功");
                } else {
                    Utils.safeShowToast(this, "复制失败");
                }
                break;
            case R.id.longpress_btn_5: // 打开网页
                Utils.doOpenWeb(instance, longPressContent);
                break;
            case R.id.longpress_btn_7: {
                //system share
                final SystemShareModule systemShare = AppConfig.Instance.share;
                // Even when the menu item is visible, the system share runs only if the share
                // module is open; otherwise the tap does nothing.
                boolean shareEnabled = systemShare != null && systemShare.open.equals("1");
                if (shareEnabled) {
                    Utils.systemShareImg(instance, longPressContent);
                }
            }
            break;
        }
    }

    /**
     * Shared by all three long-press handlers and read by onLongPressMenuClick; each new long
     * press replaces it.
     */
    public String longPressContent = null; // 长按需要动作的内容

    /**
     * Shared by handleBackPress and handleDoubleBackExit; each sets it and clears it again 1000 ms
     * later.
     */
    public boolean exitPending = false;

    public final void handleBackPress() {
        // With the exit module missing or closed, back moves through the page history and, when
        // there is none, falls to the double-press exit.
        BackBtnModule backBtnModule = AppConfig.Instance.exit;

        if (backBtnModule == null

                || !backBtnModule.open.equals("1")) {
            // This call is not guarded against a null webViewHelper.
            if (webViewHelper.canGoBack()) {
                webViewHelper.goBack();
            } else {
                handleDoubleBackExit();
                return;
            }
        } else {
            // back "0" swallows the key completely; no navigation and no exit.
            if (backBtnModule.back.equals("0")) {
                return;
            }

            // Types "0" and "1" go through the page history first. Type "2" never goes back in the
            // page and goes straight to the exit steps.
            if (backBtnModule.type.equals("0") || backBtnModule.type.equals("1")) {
                if (webViewHelper.canGoBack()) {
                    webViewHelper.goBack();
                    return;
                }
            }

            // Types "0" and "2" need a second press within 1000 ms. On the second press
            // exitPending is already true, so this block is skipped and the exit steps below run.
            // Type "1" exits on the first press once the history is empty.
            if ((backBtnModule.type.equals("0") || backBtnModule.type.equals("2")) && !exitPending) {
                Utils.safeShowToast(this, "再按一次返回退出程序");
                exitPending = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 1000);
                return;
            }

            // With exitConfirm "1", the exit waits for the dialog. Cancelling only brings back the
            // hidden navigation, and a later back press starts the sequence again.
            if (backBtnModule.exitConfirm.equals("1")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("是否确认退出程序？");
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // stat "1" ends the process, clearing cookies when clearCookie is "1". Any
                        // other value sends the user to the home screen and keeps the app running.
                        if (backBtnModule.stat.equals("1")) {
                            // 退出程序
                            exitProcess(backBtnModule.clearCookie.equals("1"));
                        } else {
                            goHomeScreen();
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // 重新设置一下底部
                        setupDecorBar();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                return;
            }

            // The same choice as in the dialog, taken without asking.
            if (backBtnModule.stat.equals("1")) {
                // 退出程序
                exitProcess(backBtnModule.clearCookie.equals("1"));
            } else {
                goHomeScreen();
            }
        }
    }

    public final void handleDoubleBackExit() {
        // A second press within 1000 ms kills the process at once, without exitProcess's cookie
        // clearing or 200 ms delay.
        if (exitPending) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            exitPending = true;
            Utils.safeShowToast(this, "再按一次返回退出程序");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 1000);
        }
    }

    // 读取引导图：优先私有目录，其次assets
    public final void loadGuideBitmaps() {
        // The private folder is read first and the assets are read only if it has no images at
        // all, so the two sources never mix.
        guideBitmaps = new ArrayList<>();

        // At most 10 pages, numbered img_guide_1 to img_guide_10.
        for (int index = 1; index <= 10; index++) {
            for (int i = 0; i < imageExtensions.length; i++) {
                // 私有文件路径 读取图片
                File image = new File(getFilesDir() + "/source/image", "img_guide_" + index + imageExtensions[i]);
                // Gaps are allowed in the private folder. With img_guide_1.jpg and img_guide_3.png
                // present, two pages load, in that order.
                if (!image.exists()) {
                    continue;
                }
                try {
                    InputStream inputStream = new FileInputStream(image);
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    guideBitmaps.add(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The first file that exists ends the search for this index, even if reading it
                // threw, so other extensions for the same index are not tried.
                break;
            }
        }

        // The assets stop at the first missing number. With img_guide_1, img_guide_2 and
        // img_guide_4 in the assets, only the first two load.
        if (guideBitmaps.size() == 0) {
            // 私有目录没有，查找assets/source/image/，遇到缺失的序号即停止
            boolean missing = false;
            // A number with no asset file for any extension ends the whole load, since missing is
            // set on the last extension tried.
            for (int index = 1; index <= 10; index++) {
                for (int i = 0; i < imageExtensions.length; i++) {
                    Bitmap bitmap = loadAssetBitmap("source/image/img_guide_" + index + imageExtensions[i]);
                    if (bitmap != null) {
                        guideBitmaps.add(bitmap);
                        break;
                    }

                    // An asset that exists but fails to decode also returns null here, so it ends
                    // the load just like a missing file.
                    if (i == imageExtensions.length - 1) {
                        missing = true;
                    }
                }
                if (missing) {
                    return;
                }
            }
        }
    }

    public final Bitmap loadAssetBitmap(String filePath) {
        Bitmap bitmap;
        // Returns null when the asset is missing (open throws) or when decodeStream cannot decode
        // it; the stream is left open if decoding throws.
        try {
            InputStream inputStream = getAssets().open(filePath);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * The root view found in onCreate after setContentView; null before that.
     */
    public ViewGroup getRootViewGroup() {
        return rootView;
    }

    /**
     * A process-wide holder for a single okdownload UnifiedListenerManager, so every download in
     * okDownloadFile shares one listener registry.
     */
    public static class DownloadManagerHolder {
        /**
         * One manager for all tasks; it tracks listeners by task id.
         */
        public UnifiedListenerManager manager = new UnifiedListenerManager();

        public DownloadManagerHolder() {
        }

        /**
         * The JVM creates INSTANCE once, when Holder is first loaded by this call.
         */
        public static DownloadManagerHolder getInstance() {
            return Holder.get();
        }

        public void startTask(DownloadTask task, DownloadListener listener) {
            manager.attachAndEnqueueIfNotRun(task, listener);
        }

        /**
         * Only detaches the listeners for the id through detachListener; the transfer itself keeps
         * running.
         */
        public void cancelTask(int taskId) {
            manager.detachListener(taskId);
        }

        public void addTask(DownloadTask task, DownloadListener listener) {
            manager.attachListener(task, listener);
        }

        /**
         * A nested holder class delays creating INSTANCE until getInstance is first called.
         */
        public static class Holder {
            public static final DownloadManagerHolder INSTANCE = new DownloadManagerHolder();

            public static DownloadManagerHolder get() {
                return INSTANCE;
            }
        }
    }
}
