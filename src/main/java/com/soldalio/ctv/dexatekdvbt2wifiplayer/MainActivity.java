/*
 * Runs the main screen of a TV tuner player, with three tabs (channel list, recordings grid,
 * settings) whose pages are shown or hidden by updateTabButtons. Inside settings, showPage fills
 * one details frame with a page chosen by pageState. The lifecycle methods attach and detach the
 * default session's stream and program-update listeners, check the tuner on resume, and open
 * connect or welcome screens when needed. Recording thumbnails use a second session: openTsFile
 * queues a path as message 7 on uiHandler, openThumbnailSource opens a path on that session, and
 * the duration, timeout and stop paths close it and wake waiting callers, all gated by
 * tunerAttached. releaseSession and exitApp tear the sessions down and store the scan first when
 * the channel list was initialised.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soldalio.cipl.CiplError;
import com.soldalio.cipl.CiplSession;
import com.soldalio.usbtuner.Bridge;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registered as the default session's stream and program-update listener in onCreate and onResume
 * and removed in onPause, so those callbacks stop between onPause and a completed onResume.
 */
public class MainActivity extends BaseActivity
        implements ServiceListListener, ProgramUpdateListener {
    static String TAG = "PCTVMainActivity";
    private ListView channelListView;
    private FrameLayout detailsLayout;
    private RelativeLayout sortLayout;
    private RelativeLayout scanLayout;
    RelativeLayout parentalLayout;
    private RelativeLayout deviceLayout;
    private ImageView divider1;
    private ImageView divider2;
    private ImageView divider3;
    private ImageView divider4;
    private View liveTvTabLayout;
    private View recordTabLayout;
    private View epgTabLayout;
    private View settingTabLayout;
    private TextView liveTvTabText;
    private TextView epgTabText;
    private TextView settingTabText;
    private TextView recordTabText;
    private TextView sortText;
    private TextView scanText;
    ImageView sortBg;
    ImageView scanBg;
    ImageView parentalBg;
    ImageView deviceBg;
    private TextView titleText;
    private TextView parentalText;
    private TextView deviceText;
    private RelativeLayout liveTvPage;
    private RelativeLayout recordPage;
    private RelativeLayout settingPage;
    private TextView moreButton;
    /**
     * Adapter for the tab 0 channel list: created once, on the first pass through case 0 of
     * updateTabButtons, then refilled from prefs every time that tab is shown.
     */
    ChannelAdapter liveChannelAdapter;
    EpgRequest channelInfoHolder;
    DraggableListView sortChannelList;
    /**
     * Adapter behind the draggable list shown when pageState is MODE_LIVE_TV; created on first use
     * and given a fresh channel list on every showPage call.
     */
    ChannelAdapter scanChannelAdapter;

    GridView recordGrid;
    VideoGridAdapter recordGridAdapter;
    /**
     * Replaced wholesale with prefs.getRecords() each time case 1 of updateTabButtons runs, then
     * handed to recordGridAdapter.
     */
    ArrayList recordList = new ArrayList<>();
    /**
     * pageState values as showPage reads them: 0 shows the draggable channel list, 1 the scan
     * pager, 2 the device info page and 3 the parental control flow.
     */
    final private int MODE_LIVE_TV = 0;
    final private int MODE_SORT = 1;
    final private int MODE_SCAN = 2;
    final private int MODE_PARENTAL = 3;
    /**
     * Page showPage draws inside the settings tab. showChannelSort, showAbout,
     * showServiceUpdateResult and updateLayoutForMode move it away from a page whose button they
     * hide.
     */
    int pageState = MODE_LIVE_TV;
    /**
     * Compared against the cases of updateTabButtons; value 2 is the case that shows settingPage,
     * and several callers only redraw the settings page when it holds 2.
     */
    int activeTab = 0;
    ImageView regionFlag;
    private RelativeLayout regionButtonLayout;
    /**
     * Cleared by showPasswordResult on a successful change; a failed result leaves it as it was.
     */
    boolean pendingPasswordChange = false;
    String pendingTitle;
    int savedTab;
    /**
     * Insert with four placeholders, to be bound in column order: channel_name, id,
     * channel_const_info, channel_hz.
     */
    String insertChannelSql =
            "insert into channel_list (channel_name,id,channel_const_info,channel_hz)" +
                    "values (?,?,?,?)";
    private WaitDialog waitDialog = null;


    private Thread initThread = null;
    /**
     * Set by exitApp before teardown; while true, openDeviceSource opens no device and onDeinitEnd
     * does not reopen the tuner connect screen.
     */
    private boolean exiting = false;

    /**
     * Recomputed from the stored password on each parental visit while no alertDialog is held: an
     * empty password means the setup dialog is shown instead of the input dialog.
     */
    private boolean passwordNeedsSetup = true;
    /**
     * Set back to true each time the parental page itself is built, so later visits ask for the
     * password again unless something sets it false first.
     */
    boolean passwordNeedsInput = true;
    PopupWindow moreMenuWindow = null;
    /**
     * Set when onCreate opens the welcome screen; while true, onResume skips the tuner lookup and
     * the scan handling, and onPause clears it again.
     */
    public boolean inOtherActivity = false;
    /**
     * True only between a full onResume and the next onPause; onServicesLoaded ignores incoming
     * service lists while it is false.
     */
    private boolean channelListening = false;
    /**
     * Read from the application's exiting flag in onResume; while true the EPG tab is hidden and
     * onResume skips opening screens.
     */
    boolean inBackground = false;

    /**
     * Same two registrations that onResume repeats; onPause sets both listeners back to null.
     */
    private void bindSessionCallbacks() {
        container.getSession(CiplContainer.mDefSessionStr).setStreamListener(this);
        container.getSession(CiplContainer.mDefSessionStr).setProgramUpdateListener(this);
    }

    /**
     * Looks up the tab row, settings buttons and pages, then attaches the click listeners; each
     * listener is attached only to a view that was found, and the live TV tab starts with the
     * selected left-tab background.
     */
    private void bindViews() {
        liveTvTabLayout = findViewById(R.id.rl_btn_live_tv);
        recordTabLayout = findViewById(R.id.rl_btn_record);
        epgTabLayout = findViewById(R.id.rl_btn_epg);
        settingTabLayout = findViewById(R.id.rl_btn_setting);
        liveTvTabText = (TextView) findViewById(R.id.btn_live_tv);
        recordTabText = (TextView) findViewById(R.id.btn_record);
        epgTabText = (TextView) findViewById(R.id.btn_epg);
        settingTabText = (TextView) findViewById(R.id.btn_setting);
        moreButton = (Button) findViewById(R.id.btn_more);
        liveTvTabLayout.setBackgroundResource(R.drawable.button_tab_s_left);
        sortLayout = (RelativeLayout) findViewById(R.id.sort_layout);
        scanLayout = (RelativeLayout) findViewById(R.id.scan_layout);
        parentalLayout = (RelativeLayout) findViewById(R.id.parental_layout);
        deviceLayout = (RelativeLayout) findViewById(R.id.device_layout);
        settingPage = (RelativeLayout) findViewById(R.id.page_setting);
        liveTvPage = (RelativeLayout) findViewById(R.id.page_live_tv);
        recordPage = (RelativeLayout) findViewById(R.id.page_record);
        sortBg = (ImageView) findViewById(R.id.sort_bg);
        scanBg = (ImageView) findViewById(R.id.scan_bg);
        parentalBg = (ImageView) findViewById(R.id.parental_bg);
        deviceBg = (ImageView) findViewById(R.id.device_bg);
        detailsLayout = (FrameLayout) findViewById(R.id.details);
        sortText = (TextView) findViewById(R.id.sort_tv);
        scanText = (TextView) findViewById(R.id.scan_tv);
        parentalText = (TextView) findViewById(R.id.parental_tv);
        deviceText = (TextView) findViewById(R.id.device_tv);
        titleText = (TextView) findViewById(R.id.title);
        channelListView = (ListView) findViewById(R.id.channellist);
        recordGrid = (GridView) findViewById(R.id.grid_content);
        divider1 = (ImageView) findViewById(R.id.divider1);
        divider2 = (ImageView) findViewById(R.id.divider2);
        divider3 = (ImageView) findViewById(R.id.divider3);
        divider4 = (ImageView) findViewById(R.id.divider4);

        if (sortLayout != null) {
            sortLayout.setOnClickListener(sortClickListener);
        }
        if (scanLayout != null) {
            scanLayout.setOnClickListener(scanClickListener);
        }
        if (parentalLayout != null) {
            parentalLayout.setOnClickListener(parentalClickListener);
        }
        if (deviceLayout != null) {
            deviceLayout.setOnClickListener(deviceClickListener);
        }
        if (sortBg != null) {
            sortBg.setVisibility(View.VISIBLE);
        }
        if (sortText != null) {
            sortText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (scanText != null) {
            scanText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (parentalText != null) {
            parentalText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (deviceText != null) {
            deviceText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (titleText != null) {
            titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (liveTvTabLayout != null) {
            liveTvTabLayout.setOnClickListener(liveTvClickListener);
        }
        if (recordTabLayout != null) {
            recordTabLayout.setOnClickListener(recordClickListener);
        }
        if (epgTabLayout != null) {
            epgTabLayout.setOnClickListener(epgClickListener);
        }
        if (settingTabLayout != null) {
            settingTabLayout.setOnClickListener(settingClickListener);
        }
        if (moreButton != null) {
            moreButton.setOnClickListener(moreClickListener);
        }

        // Zero weight gives the record tab no share of the tab row's spare width, so it keeps only
        // its own measured width.
        if (DeviceConfig.shrinkRecordTab()) {
            LinearLayout.LayoutParams recordTabParams =
                    (LinearLayout.LayoutParams) recordTabLayout.getLayoutParams();
            recordTabParams.weight = 0.0F;
            recordTabParams.rightMargin = 0;
            recordTabLayout.setLayoutParams(recordTabParams);
        }
    }

    /**
     * Ends one thumbnail request: clears the request guard, detaches the stream, error and ready
     * listeners of the Ex2 session, then wakes any thread waiting on the callback or on the
     * pending path.
     */
    final void releaseThumbnailSession() {
        thumbnailRequested = false;

        ListenerRegistry session = container.getSession(CiplContainer.mSessionStr_Ex2);
        if (session != null) {
            session.setStreamListener(null);
            session.setErrorListener(null);
            session.setReadyListener(null);
        }

        if (tsFileCallback != null) {
            // notify wakes one thread waiting on the callback's monitor; the finally clears the
            // field even when notify throws.
            synchronized (tsFileCallback) {
                try {
                    tsFileCallback.notify();
                } catch (Exception e) {
                } finally {
                    tsFileCallback = null;
                }
            }
        }

        if (tsFilePath != null) {
            // Wakes every openTsFile caller waiting on this string. They loop until the field no
            // longer refers to it, which the finally guarantees by setting it to null.
            synchronized (tsFilePath) {
                try {
                    tsFilePath.notifyAll();
                } catch (IllegalMonitorStateException e) {
                    e.printStackTrace();
                } finally {
                    tsFilePath = null;
                }
            }
        }
    }

    /**
     * If thumbnail work is allowed and service 0 can be selected on the thumbnail session, message
     * 12 is queued for 10 000 ms later; otherwise the source is closed and message 11 is sent at
     * once.
     */
    final void checkThumbnailState() {
        if (tunerAttached && !thumbnailSession.select("service", 0).failed()) {
            uiHandler.sendEmptyMessageDelayed(12, 1000 * 10);
        } else {
            closeThumbnailSource();
            uiHandler.sendEmptyMessageDelayed(11, 0);
        }
    }

    /**
     * Only the first service change after a source is opened sends the thumbnail command:
     * thumbnailRequested blocks repeats until openThumbnailSource or releaseThumbnailSession
     * clears it.
     */
    final void onThumbnailServiceChanged() {
        if (this.thumbnailRequested) {
            Log.d(TAG, "pmsg_tn_tvc_service_changed --> return");
            return;
        }
        this.thumbnailRequested = true;

        // Any queued message 12 is dropped so that only one timer, the one queued below, is
        // pending.
        if (uiHandler.hasMessages(12)) {
            uiHandler.removeMessages(12);
        }

        if (!tunerAttached) {
            closeThumbnailSource();
            uiHandler.sendEmptyMessageDelayed(11, 0);
        } else {
            // The command goes to the Ex2 session through cipl, and a new message 12 is scheduled
            // 10 × 1000 = 10 000 ms later.
            cipl.execute(CiplContainer.mSessionStr_Ex2, "thumbnail bmp 0");
            Log.d(TAG, "pmsg_tn_tvc_service_changeed         send cmd : (thumbnail bmp)");
            uiHandler.sendEmptyMessageDelayed(12, 1000 * 10);
        }
    }

    /**
     * Handles a thumbnail that did not arrive in time: drops any further message 12, closes the
     * source, records the timeout flag in PrefsManager and sends message 11 right away.
     */
    final void onThumbnailTimeout() {
        Log.e(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX " + "----> get thumbnai time out!");
        if (uiHandler.hasMessages(12)) {
            uiHandler.removeMessages(12);
        }

        closeThumbnailSource();
        PrefsManager.setThumbnailTimeout(true);
        uiHandler.sendEmptyMessageDelayed(11, 0);
    }

    /**
     * Closes only the opened source; the thumbnail session object is kept for reuse and is
     * destroyed only by releaseSession.
     */
    private void closeThumbnailSource() {
        if (thumbnailSession != null) {
            Log.i(TAG, "==========================Thumbnail close Source 1");
            thumbnailSession.closeSource();
            Log.i(TAG, "==========================Thumbnail close Source 2");
        }
    }

    /**
     * Shuts the app down in order: mark exiting, wait for initThread, release sessions, run the
     * application's exit, kill background processes of this package, finish, then kill this
     * process.
     */
    final void exitApp() {
        exiting = true;
        Log.i(TAG, "enter exitApp");
        // join blocks the UI thread until initThread ends, so releaseSession cannot run while
        // initialisation is still using the sessions.
        if (initThread != null) {
            try {
                initThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        releaseSession();

        SysApplication application = (SysApplication) getApplication();
        String retStr = application.exitApp();
        Log.i(TAG, "retStr: " + retStr);

        final ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final String packageName = this.getPackageName();
        activityManager.killBackgroundProcesses(packageName);
        finish();

        // Killing the own process ends everything at once, including work still queued on
        // uiHandler.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Shows the "more" popup just below the tab container. The popup window is created on the
     * first call and reused afterwards, so the restore-default click listener is attached only
     * once.
     */
    final void showMoreMenu() {
        LayoutInflater menuInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        RelativeLayout moreMenuLayout = (RelativeLayout) menuInflater.inflate(R.layout.more_menu,
                null);

        if (moreMenuWindow == null) {
            moreMenuWindow = new PopupWindow(moreMenuLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            moreMenuWindow.setFocusable(true);
            moreMenuWindow.setOutsideTouchable(true);
            // A non-null background drawable is what lets a focusable, outside-touchable
            // PopupWindow be dismissed by touching outside it or pressing back.
            moreMenuWindow.setBackgroundDrawable(new BitmapDrawable());

            View restoreDefaultButton = moreMenuLayout.findViewById(R.id.rl_restore_default);
            restoreDefaultButton.setOnClickListener(new CloseDialogListener(this));
        }

        LinearLayout buttonGroup = (LinearLayout) findViewById(R.id.tab_container);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        moreMenuWindow.showAsDropDown(buttonGroup);
        moreMenuWindow.update();
    }

    /**
     * Asks whether to restore defaults; the dialog cannot be cancelled, so it closes only through
     * the restore or cancel button listeners.
     */
    final void showRestoreDefaultDialog() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(PrefsManager.getString(this, R.string.str_restore_default_info));
        builder.setTitle(R.string.str_restore_default);
        String restoreText = PrefsManager.getString(this, R.string.str_restore);
        String cancelText = PrefsManager.getString(this, R.string.str_cancel);
        builder.setCancelable(false);
        builder.setPositiveButton(restoreText, new RestoreConfirmListener(this));
        builder.setNegativeButton(cancelText, new RestoreCancelListener(this));
        builder.create().show();
    }

    /**
     * Deselects the current service (index -1), resets the scan preferences and sends a
     * "restorescan" command with the cache path, e.g. cache path "/c" gives "restorescan /c"; the
     * settings page is redrawn only when tab 2 is active.
     */
    final void restoreDefaultScan() {
        if (prefs != null) {
            if (session != null && session.select("service", -1).failed()) {
                Log.e(TAG, "select -1 found error");
            } else {
                Log.i(TAG, "select -1 succeed");
            }

            prefs.resetScanDefaults(this);
            String scanCmd = "restorescan " + prefs.getCachePath();
            session.execute(scanCmd);
            if (activeTab == 2) {
                showPage(pageState);
            }
            updateTabButtons(activeTab);
            updateScanButtonVisibility();
        }
    }

    /**
     * Non-cancellable dialog whose confirm and ignore buttons go to DecoderConfirmListener and
     * DecoderIgnoreListener; updateTabButtons case 1 shows it at most once.
     */
    final void showDecoderErrorDialog() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(PrefsManager.getString(this, R.string.str_decoder_errinfo));
        builder.setTitle(R.string.str_decoder_errtitle);
        String confirmText = PrefsManager.getString(this, R.string.str_decoder_confirm);
        String ignoreText = PrefsManager.getString(this, R.string.str_decoder_ignore);
        builder.setCancelable(false);
        builder.setPositiveButton(confirmText, new DecoderConfirmListener(this));
        builder.setNegativeButton(ignoreText, new DecoderIgnoreListener(this));
        builder.create().show();
    }

    /**
     * Shows the EPG tab only when channel list 104 has at least one entry and the app is not in
     * background mode; otherwise the tab is removed from the layout.
     */
    final void updateScanButtonVisibility() {
        if (prefs.getChannelList(104).size() > 0 && !inBackground) {
            epgTabLayout.setVisibility(View.VISIBLE);
        } else {
            epgTabLayout.setVisibility(View.GONE);
        }
    }

    // update layout according to new mode
    private void updateLayoutForMode() {
        // In background mode only the record and settings tabs remain: live TV and EPG tabs,
        // divider0, the sort, scan and parental buttons and dividers 1 and 2 are hidden. The local
        // views are looked up by the same ids as the fields bound in bindViews.
        if (((SysApplication) getApplication()).isExiting()) {
            liveTvTabLayout.setVisibility(View.GONE);
            epgTabLayout.setVisibility(View.GONE);
            // Tab 2 is kept as it is; any other tab is switched to tab 1, since tab 0 is hidden.
            if (activeTab != 2) {
                updateTabButtons(1);
            }

            View divider0 = findViewById(R.id.divider0);
            if (divider0 != null) {
                divider0.setVisibility(View.GONE);
            }

            View sortLayout = findViewById(R.id.sort_layout);
            if (sortLayout != null) {
                sortLayout.setVisibility(View.GONE);
            }

            View divider1 = findViewById(R.id.divider1);
            if (divider1 != null) {
                divider1.setVisibility(View.GONE);
            }

            View scanLayout = findViewById(R.id.scan_layout);
            if (scanLayout != null) {
                scanLayout.setVisibility(View.GONE);
            }

            View divider2 = findViewById(R.id.divider2);
            if (divider2 != null) {
                divider2.setVisibility(View.GONE);
            }

            View parentalLayout = findViewById(R.id.parental_layout);
            if (parentalLayout != null) {
                parentalLayout.setVisibility(View.GONE);
            }

            // Device info is the only settings page whose button stays visible, so pageState is
            // moved there and its highlight shown.
            pageState = MODE_SCAN;
            if (deviceBg != null) {
                deviceBg.setVisibility(View.VISIBLE);
            }
        } else {
            liveTvTabLayout.setVisibility(View.VISIBLE);
        }
    }

    private void launchSplashIfNeeded() {
        if (DeviceConfig.shouldShowSplash()) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.setClass(this, SplashActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Item click handlers for the channel lists, built once per activity with this activity passed
     * in.
     */
    AdapterView.OnItemClickListener channelItemClickListener =
            new ScanPageItemClickListener(this);

    AdapterView.OnItemClickListener presetItemClickListener =
            new PresetItemClickListener(this);

    /**
     * Builds the scan pager view on the first call and caches it in scanView; every call then
     * reapplies paging and header visibility, the region label, the indicator position and the
     * current page before attaching the view to detailsLayout.
     */
    private void buildScanPager() {
        if (scanView == null) {
            Log.i(TAG, "create detail view for scan");
            LayoutInflater inflater = LayoutInflater.from(this);
            scanView = View.inflate(this, R.layout.scan_channels_pager, null);
            scanPager = (CustomViewPager) scanView.findViewById(R.id.scan_viewpager);
            scanPager.setOnPageChangeListener(pageChangeListener);

            // viewPagerLine must be found before computePagerOffset runs, because that method sets
            // this image's matrix.
            viewPagerLine = (ImageView) scanView.findViewById(R.id.imgVP_Line);

            View scanPage1 = inflater.inflate(R.layout.scan_channels, null);
            View manualScanPage = inflater.inflate(R.layout.manual_scan, null);
            ArrayList<View> scanPageList = new ArrayList<>();
            scanPageList.add(scanPage1);

            // The manual scan page is added to the pager only when DeviceConfig allows it, so the
            // pager holds one or two pages.
            if (DeviceConfig.hasManualScan()) {
                scanPageList.add(manualScanPage);
            }

            computePagerOffset();

            TextView ttvRegScanTab = (TextView) scanView.findViewById(R.id.tvRegionScan);
            TextView ttvManualScanTab = (TextView) scanView.findViewById(R.id.tvManualScan);

            // Both tab labels get a listener carrying their index (0 region scan, 1 manual scan),
            // even when the pager holds a single page; in that case the header holding them is
            // hidden below.
            scanTabs.add(ttvRegScanTab);
            scanTabs.add(ttvManualScanTab);

            for (int i = 0; i < scanTabs.size(); i++) {
                ((TextView) scanTabs.get(i)).setOnClickListener(new ScanTabClickListener(this, i));
            }

            ScanPagerAdapter scanPagerAdapter = new ScanPagerAdapter(this, scanPageList);
            scanPager.setAdapter(scanPagerAdapter);

            Button scanButton = (Button) scanPage1.findViewById(R.id.set_scan_btn);
            regionFlag = (ImageView) scanPage1.findViewById(R.id.flag);
            regionButtonLayout = (RelativeLayout) scanPage1.findViewById(R.id.reg_chs_btn);
            regionText = (TextView) scanPage1.findViewById(R.id.region_text);
            regionText.setSingleLine();
            regionText.setSelected(true);

            scanButton.setOnClickListener(scanSetClickListener);
            regionButtonLayout.setOnClickListener(regionClickListener);

            RelativeLayout manualScanButton =
                    (RelativeLayout) manualScanPage.findViewById(R.id.manual_scan_btn);
            manualScanButton.setOnClickListener(manualScanClickListener);

            frequencySpinner = (Spinner) manualScanPage.findViewById(R.id.spinFreq);

            frequencyAdapter6MHz = new ArrayAdapter<>(this, R.layout.spinner_item);
            frequencyAdapter6MHz.setDropDownViewResource(R.layout.cidrop_down_item);
            // Values from 473000 to 803000 in steps of 6000: (803000 − 473000) / 6000 = 55 steps,
            // so 56 entries ending exactly at 803000.
            for (int i = 473000; i <= 803000; ) {
                frequencyAdapter6MHz.add(String.valueOf(i));
                i += 6000;
            }

            frequencyAdapter7MHz = new ArrayAdapter<>(this, R.layout.spinner_item);
            frequencyAdapter7MHz.setDropDownViewResource(R.layout.cidrop_down_item);
            // Two runs with step 7000: 177500 to 226500 gives 8 entries, then 474000 upward gives
            // 55 entries whose last value is 474000 + 54 × 7000 = 852000, since 859000 passes the
            // limit.
            for (int i = 177500; i <= 226500; ) {
                frequencyAdapter7MHz.add(String.valueOf(i));
                i += 7000;
            }
            for (int i = 474000; i <= 858000; ) {
                frequencyAdapter7MHz.add(String.valueOf(i));
                i += 7000;
            }

            frequencyAdapter8MHz = new ArrayAdapter<>(this, R.layout.spinner_item);
            frequencyAdapter8MHz.setDropDownViewResource(R.layout.cidrop_down_item);
            // Values from 474000 to 858000 in steps of 8000: 384000 / 8000 = 48 steps, so 49
            // entries ending at 858000.
            for (int i = 474000; i <= 858000; ) {
                frequencyAdapter8MHz.add(String.valueOf(i));
                i += 8000;
            }

            bandwidthSpinner = (Spinner) manualScanPage.findViewById(R.id.spinBandwidth);
            bandwidthAdapter = new ArrayAdapter<>(this, R.layout.spinner_item);
            bandwidthAdapter.add("6");
            bandwidthAdapter.add("7");
            bandwidthAdapter.add("8");
            bandwidthAdapter.setDropDownViewResource(R.layout.cidrop_down_item);
            bandwidthSpinner.setAdapter(bandwidthAdapter);
            // Index 2 of the three bandwidth entries is "8", so the 8 entry is selected by
            // default.
            bandwidthSpinner.setSelection(2);
            bandwidthSpinner.setOnItemSelectedListener(bandwidthSelectedListener);

            frontendSpinner = (Spinner) manualScanPage.findViewById(R.id.spinFrontend);
            ArrayAdapter frontendAdapter = new ArrayAdapter<>(this, R.layout.spinner_item);

            // One spinner entry per element of the container's frontend array, in array order; the
            // spinner is then fixed on the first entry and disabled, so the user cannot change it.
            int count = this.container.mFrontendArray.size();
            Log.i(TAG, "count: " + count);
            for (int i = 0; i < this.container.mFrontendArray.size(); i++) {
                String frontEndStr = (String) this.container.mFrontendArray.get(i);
                Log.i(TAG, i + ": " + frontEndStr);
                frontendAdapter.add(this.container.mFrontendArray.get(i));
            }

            frontendAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            frontendSpinner.setAdapter(frontendAdapter);
            frontendSpinner.setSelection(0);
            frontendSpinner.setEnabled(false);
        }

        // Paging is enabled again on every call and switched off below when manual scan is
        // unavailable or no frontend is stored, in which case the tab header, indicator line and
        // divider are hidden too.
        scanPager.setPagingEnabled(true);
        if (!DeviceConfig.hasManualScan() || !prefs.hasFrontend(this)) {
            LinearLayout scanHeader = (LinearLayout) scanView.findViewById(R.id.llScanPageHeader);
            View headerDivider = scanView.findViewById(R.id.header_divider);
            if (scanPager != null) {
                scanPager.setPagingEnabled(false);
            }

            if (scanHeader != null) {
                scanHeader.setVisibility(View.GONE);
            }

            if (viewPagerLine != null) {
                viewPagerLine.setVisibility(View.GONE);
            }

            if (headerDivider != null) {
                headerDivider.setVisibility(View.GONE);
            }

        }

        if (regionText != null) {
            // Region name and flag come from the stored channel entry each time, so a region
            // changed elsewhere shows up on the next visit.
            ChannelEntry channelEntry = prefs.getChannelEntry(this);
            regionText.setText(PrefsManager.getString(this, channelEntry.nameResId));
            regionFlag.setImageResource(channelEntry.flagResId);
            Log.i(TAG, "=============" + channelEntry.name);
        }

        // With page 1 current, the indicator is moved at once (duration 0) by halfPagerWidth and
        // kept there by fillAfter, placing it under the second tab.
        if (scanPageIndex == 1) {
            Log.i(TAG, "================================================>>>>>>>>>>");
            final int iOffest = halfPagerWidth;
            Animation animation = new TranslateAnimation(0, iOffest, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(0);
            viewPagerLine.startAnimation(animation);
        }

        // showPage has already removed all children of detailsLayout, which detaches a cached
        // scanView, so adding it again here does not fail on an existing parent.
        scanPager.setCurrentItem(scanPageIndex);
        detailsLayout.addView(scanView);
    }

    /**
     * Opens the connect screen that fits the tuner kind: the insert-tuner screen for USB, the WiFi
     * connect screen for WiFi, and nothing for any other kind.
     */
    private void startTunerConnectActivity() {
        Log.i(TAG, "startTunerConnectActivity ===>");
        if (DeviceConfig.isUsbTuner()) {
            Intent tunerIntent = new Intent(this, InsertTunerActivity.class);
            startActivity(tunerIntent);
        } else if (DeviceConfig.isWifiTuner()) {
            Intent wifiTunerIntent = new Intent(this, WifiTunerConnectActivity.class);
            startActivity(wifiTunerIntent);
        }
    }

    /**
     * Clears detailsLayout and builds the page for the given pageState; a value outside 0 to 3
     * leaves the frame empty.
     */
    private void showPage(int pageState) {
        View page;
        if (detailsLayout != null) {
            detailsLayout.removeAllViews();
        }

        switch (pageState) {
            case MODE_LIVE_TV:
                page = View.inflate(this, R.layout.sort_channel_list, null);

                sortChannelList = (DraggableListView) page.findViewById(R.id.list);
                sortChannelList.setCacheColorHint(0);
                sortChannelList.setDivider(null);
                RelativeLayout.LayoutParams paramList = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                // The adapter is made once and then reused; each call only gives it the current
                // channel list.
                if (scanChannelAdapter == null) {
                    scanChannelAdapter = new ChannelAdapter(this, R.layout.channels_item, 1);
                }

                ArrayList<ChannelInfo> scanChannelList = prefs.getChannelList(104);
                scanChannelAdapter.setItems(scanChannelList);

                // Position -1 clears any highlighted row, so the list opens with nothing selected.
                scanChannelAdapter.setSelectedPosition(-1);

                sortChannelList.setAdapter(scanChannelAdapter);
                sortChannelList.setDropListener(channelDropListener);
                sortChannelList.setRemoveListener(channelRemoveListener);
                sortChannelList.setLongClickListener(channelLongClickListener);
                sortChannelList.getAdapter();
                detailsLayout.addView(sortChannelList, paramList);
                break;
            case MODE_SORT:
                buildScanPager();
                break;

            case MODE_SCAN:
                // Device info page: it is attached to detailsLayout before the lookups below,
                // which is why the activity's findViewById can find its version views.
                View infoPage = View.inflate(this, R.layout.device_info, null);
                RelativeLayout container = new RelativeLayout(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                container.addView(infoPage, params);
                detailsLayout.addView(container);
                PackageManager pm = this.getPackageManager();
                try {
                    PackageInfo info = pm.getPackageInfo(
                            this.getPackageName(), 0);
                    TextView versionNumber = (TextView) findViewById(R.id.text_version_Number);
                    String expirationTime = this.container.getExpirationTime();

                    if (versionNumber != null) {
                        versionNumber.setClickable(true);
                        String verInfo = info.versionName;

                        // A non-empty expiration time is appended in brackets, e.g. version "1.2"
                        // with expiration X reads "1.2 ( Expiration: X )".
                        if (!expirationTime.equals("")) {
                            verInfo += " ( Expiration: " + expirationTime + " )";
                        }

                        if (DeviceConfig.isDummyBuild()) {
                            verInfo += " dummy test";
                        }
                        versionNumber.setText(verInfo);
                    }

                    // Without detail lines the two detail texts are blanked and the version line
                    // is centred horizontally within its parent.
                    if (!DeviceConfig.hasDetailLines()) {
                        TextView detail1 = (TextView) findViewById(R.id.text1);
                        if (detail1 != null) {
                            detail1.setText("");
                        }

                        TextView detail2 = (TextView) findViewById(R.id.text2);
                        if (detail2 != null) {
                            detail2.setText("");
                        }

                        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)
                                versionNumber.getLayoutParams();
                        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        versionNumber.setLayoutParams(params2);
                    }

                    // With extra version info enabled, the extra text comes from the container's
                    // version info under the "VersionInfo" key, and the version line is rewritten
                    // with the app name first and the expiration on its own line.
                    if (DeviceConfig.showExtraVersionInfo()) {
                        TextView extraVersion = (TextView) findViewById(R.id.extra_version_info);

                        if (extraVersion != null &&
                                this.container != null &&
                                prefs != null) {
                            String strVersionInfo = PrefsManager.getExtraInfo(
                                    this.container.mStrExtraVersionInfo,
                                    "VersionInfo");

                            if (strVersionInfo != null) {
                                extraVersion.setText(strVersionInfo);
                            }
                        }

                        if (versionNumber != null) {
                            String verInfo = PrefsManager.getString(this,
                                    R.string.app_name) +
                                    ": " + info.versionName;

                            if (!expirationTime.equals("")) {
                                verInfo += " \n( Expiration: " +
                                        expirationTime + " )";
                            }

                            if (DeviceConfig.isDummyBuild()) {
                                verInfo += " dummy test";
                            }

                            // the driver version line is never shown
                            String driverVerInfo = null;
                            if (DeviceConfig.isUsbTuner() && false) {
                                verInfo += "\n" + PrefsManager.getString(this,
                                        R.string.str_driver_version) + driverVerInfo;
                            }
                            versionNumber.setText(verInfo);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case MODE_PARENTAL:
                // Nothing is drawn while alertDialog is still held. Otherwise one of three things
                // happens: a setup dialog when no password is stored, an input dialog when input
                // is required, or the parental page itself.
                String password = ParentalPasswordStore.getInstance().getPassword(this);
                if (alertDialog == null) {
                    passwordNeedsSetup = password.isEmpty();

                    if (passwordNeedsSetup) {
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                        builder.setTitle(R.string.str_title_setup_parental_control_password);

                        LayoutInflater layoutInflater = getLayoutInflater();
                        View passwordSetupView = layoutInflater.inflate(
                                R.layout.setup_parental_ctrl_password, null);
                        builder.setView(passwordSetupView)
                                .setPositiveButton(R.string.str_ok,
                                        new SetupPasswordListener(this, passwordSetupView));
                        builder.create().show();

                    } else if (passwordNeedsInput) {
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                        builder.setTitle(R.string.str_title_input_parental_control_password);

                        LayoutInflater layoutInflater = getLayoutInflater();
                        View passwordInputView = layoutInflater.inflate(
                                R.layout.input_parental_ctrl_password, null);
                        builder.setView(passwordInputView)
                                .setPositiveButton(R.string.str_ok,
                                        new InputPasswordListener(this, passwordInputView));
                        builder.create().show();

                    } else {
                        // Reset as soon as the page is built, so the next visit to this page asks
                        // for the password again.
                        passwordNeedsInput = true;
                        View parentalCtrlPage = View.inflate(this, R.layout.parental_ctrl, null);
                        sexCheckBox = (CheckBox) parentalCtrlPage.findViewById(R.id.checkBoxSex);
                        violenceCheckBox =
                                (CheckBox) parentalCtrlPage.findViewById(R.id.checkBoxViolence);
                        drugsCheckBox = (CheckBox) parentalCtrlPage.findViewById(R.id.checkBoxDrugs);

                        RadioButton age0 = (RadioButton) parentalCtrlPage.findViewById(R.id.radioAge0);
                        RadioButton age10 = (RadioButton) parentalCtrlPage.findViewById(R.id.radioAge10);
                        RadioButton age12 = (RadioButton) parentalCtrlPage.findViewById(R.id.radioAge12);
                        RadioButton age14 = (RadioButton) parentalCtrlPage.findViewById(R.id.radioAge14);
                        RadioButton age16 = (RadioButton) parentalCtrlPage.findViewById(R.id.radioAge16);
                        RadioButton age18 = (RadioButton) parentalCtrlPage.findViewById(R.id.radioAge18);

                        resetPasswordButton =
                                (LinearLayout) parentalCtrlPage.findViewById(R.id.reset_password_btn);

                        sexCheckBox.setOnCheckedChangeListener(sexCheckListener);
                        violenceCheckBox.setOnCheckedChangeListener(violenceCheckListener);
                        drugsCheckBox.setOnCheckedChangeListener(drugsCheckListener);
                        // All six buttons are cleared first, so exactly one ends up checked by the
                        // switch below.
                        age0.setChecked(false);
                        age10.setChecked(false);
                        age12.setChecked(false);
                        age14.setChecked(false);
                        age16.setChecked(false);
                        age18.setChecked(false);

                        drugsCheckBox.setChecked(ParentalPasswordStore.getInstance()
                                .isDrugsBlocked(this));
                        violenceCheckBox.setChecked(ParentalPasswordStore.getInstance()
                                .isViolenceBlocked(this));
                        sexCheckBox.setChecked(ParentalPasswordStore.getInstance()
                                .isSexBlocked(this));

                        int ageLimit = ParentalPasswordStore.getInstance().getAgeLimit(this);
                        // Only 0, 10, 12, 14, 16 and 18 have their own button; any other stored
                        // value, e.g. 15, checks the age 0 button.
                        switch (ageLimit) {
                            case 0:
                                age0.setChecked(true);
                                break;
                            case 10:
                                age10.setChecked(true);
                                break;
                            case 12:
                                age12.setChecked(true);
                                break;
                            case 14:
                                age14.setChecked(true);
                                break;
                            case 16:
                                age16.setChecked(true);
                                break;
                            case 18:
                                age18.setChecked(true);
                                break;
                            default:
                                age0.setChecked(true);
                        }

                        // Each age listener gets its own limit and the other five buttons, so the
                        // six buttons act as one group.
                        age0.setOnClickListener(new AgeLimitListener(this, 0, age10, age12, age14, age16, age18));
                        age10.setOnClickListener(new AgeLimitListener(this, 10, age0, age12, age14, age16, age18));
                        age12.setOnClickListener(new AgeLimitListener(this, 12, age0, age10, age14, age16, age18));
                        age14.setOnClickListener(new AgeLimitListener(this, 14, age0, age10, age12, age16, age18));
                        age16.setOnClickListener(new AgeLimitListener(this, 16, age0, age10, age12, age14, age18));
                        age18.setOnClickListener(new AgeLimitListener(this, 18, age0, age10, age12, age14, age16));

                        resetPasswordButton.setOnClickListener(new ResetPasswordListener(this));
                        RelativeLayout parentalCtrlPageContainer = new RelativeLayout(this);
                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        parentalCtrlPageContainer.addView(parentalCtrlPage, params2);
                        detailsLayout.addView(parentalCtrlPageContainer);
                    }
                }
                break;
        }
    }

    /**
     * Adds or removes the parental button and its divider3 in the button group. Removal needs an
     * index above 0, and a settings view sitting on the parental page is sent to the device info
     * page.
     */
    private void showServiceUpdateResult(boolean isShow) {
        Log.i(TAG, "[showParentalCtrl] isShow " + isShow);
        LinearLayout buttonGroup = (LinearLayout) findViewById(R.id.button_group);
        int indexParental = buttonGroup.indexOfChild(parentalLayout);
        Log.i(TAG, "indexParental is " + indexParental);

        if (!isShow) {
            Log.i(TAG, "tuner type is not ISDBT!");
            if (indexParental > 0) {
                buttonGroup.removeView(parentalLayout);
                buttonGroup.removeView(divider3);
            }

            if (pageState == MODE_PARENTAL) {
                pageState = MODE_SCAN;
            }
        } else {
            if (indexParental < 0) {
                int indexDivider2 = buttonGroup.indexOfChild(divider2);
                Log.i(TAG, "divider2 index is " + indexDivider2);
                // The parental button goes right after divider2 and divider3 after it: with
                // divider2 at index 4, the button lands at 5 and the divider at 6.
                buttonGroup.addView(parentalLayout, indexDivider2 + 1);
                buttonGroup.addView(divider3, indexDivider2 + 2);
            }
        }
    }

    /**
     * Picks the message for a password result. On failure, each of four known results has its own
     * text and any other result gets the generic change-failed text; on success the pending-change
     * flag is cleared.
     */
    private void showPasswordResult(boolean success, PasswordResult result) {
        int tipsID = R.string.tips_password_changed_ok;
        if (!success) {
            if (result.equals(PasswordResult.PASSWORD_WRONG)) {
                tipsID = R.string.tips_parental_psw_cur_incor;
            } else if (result.equals(PasswordResult.PASSWORD_NOT_CONFIRM)) {
                tipsID = R.string.tips_parental_psw_confirm_err;
            } else if (result.equals(PasswordResult.PASSWORD_EMPTY)) {
                tipsID = R.string.tips_parental_psw_new_empty;
            } else if (result.equals(PasswordResult.PASSWORD_BLOCKED)) {
                tipsID = R.string.tips_parental_psw_incor;
            } else {
                tipsID = R.string.tips_password_changed_fail;
            }
        } else {
            pendingPasswordChange = false;
        }

        AlertDialog.Builder tipBuilder =
                new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
        tipBuilder.setMessage(tipsID);
        tipBuilder.setOnCancelListener(new DialogCancelListener(this));
        // The tip dialog replaces alertDialog; while it is held, showPage's parental case draws
        // nothing, until the cancel listener deals with it.
        if (alertDialog != null) {
            alertDialog = null;
        }
        alertDialog = tipBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    // The listeners call these in static form.
    static void showPage(MainActivity a, int pageState) { a.showPage(pageState); }
    static void updateTabButtons(MainActivity a, int state) { a.updateTabButtons(state); }
    static void openThumbnailSource(MainActivity a, String path) { a.openThumbnailSource(path); }
    static void showChannelSort(MainActivity a, boolean isShow) { a.showChannelSort(isShow); }
    static void showAbout(MainActivity a, boolean isShow) { a.showAbout(isShow); }
    static void showServiceUpdateResult(MainActivity a, boolean isShow) { a.showServiceUpdateResult(isShow); }
    static void showPasswordResult(MainActivity a, boolean success, PasswordResult result) {
        a.showPasswordResult(success, result);
    }

    /**
     * Shows the page for tab 0, 1 or 2 and hides the other two; the selected tab gets the "s"
     * background with black text, the others the "n" background with white text. Any other value
     * changes nothing.
     */
    private void updateTabButtons(int state) {
        switch (state) {
            case 0:
                liveTvTabLayout.setBackgroundResource(R.drawable.button_tab_s_left);
                liveTvTabText.setTextColor(0xff000000);
                settingTabLayout.setBackgroundResource(R.drawable.button_tab_n_right);
                settingTabText.setTextColor(0xffffffff);
                recordTabLayout.setBackgroundResource(R.drawable.button_tab_n_middle);
                recordTabText.setTextColor(0xffffffff);
                recordPage.setVisibility(View.GONE);
                settingPage.setVisibility(View.GONE);
                // Leaving the records tab ends thumbnail work before the live list is shown,
                // because stopThumbnail clears tunerAttached and cancels queued messages 7 to 12.
                stopThumbnail();
                liveTvPage.setVisibility(View.VISIBLE);
                if (liveChannelAdapter == null) {
                    liveChannelAdapter = new ChannelAdapter(this, R.layout.channels_item, 0);
                    liveChannelAdapter.setItemListener(channelItemListener);
                    channelListView.setAdapter(liveChannelAdapter);
                }
                ArrayList<ChannelInfo> channelList = prefs.getChannelList(104);

                liveChannelAdapter.setItems(channelList);
                liveChannelAdapter.notifyDataSetChanged();

                // The stored current channel id is turned into a list position before scrolling to
                // it.
                int index = prefs.getCurrentChannelId();
                int position = prefs.getChannelPosition(index);

                // Selects the row before the one getChannelPosition returns. Example: position 5
                // selects row 4.
                channelListView.setSelection(position - 1);
                break;
            case 1:
                settingPage.setVisibility(View.GONE);
                liveTvPage.setVisibility(View.GONE);
                recordPage.setVisibility(View.VISIBLE);

                settingTabLayout.setBackgroundResource(R.drawable.button_tab_n_right);
                settingTabText.setTextColor(0xffffffff);

                recordTabLayout.setBackgroundResource(R.drawable.button_tab_s_middle);
                recordTabText.setTextColor(0xff000000);

                liveTvTabLayout.setBackgroundResource(R.drawable.button_tab_n_left);
                liveTvTabText.setTextColor(0xffffffff);

                // The grid adapter is built and wired to its click, long-click and scroll
                // listeners only once; later visits just hand it the new record list and refresh
                // it.
                this.recordList = prefs.getRecords();

                if (recordGridAdapter == null) {
                    recordGridAdapter = new VideoGridAdapter(this,
                            R.layout.general_grid_item_l);
                    recordGridAdapter.setData(recordList, true, null);
                    recordGrid.setAdapter(recordGridAdapter);

                    recordGrid.setOnItemClickListener(recordItemClickListener);
                    recordGrid.setOnItemLongClickListener(recordItemLongClickListener);
                    recordGrid.setOnScrollListener(scrollListener);

                    recordGrid.setFastScrollEnabled(true);
                } else {
                    recordGridAdapter.setData(recordList, false, null);
                    recordGridAdapter.notifyDataSetChanged();
                }

                // The record tab allows thumbnail work until stopThumbnail ends it.
                tunerAttached = true;
                // A delay of 0 still runs the runnable only after the current message has
                // finished, so the grid is set up first.
                uiHandler.postDelayed(new DelayedStartRunnable(this), 0);

                // The decoder dialog is shown at most once, and only after a nonzero channel count.
                // setHintShown stops it from appearing again.
                if (DeviceConfig.isDecoderDialogRequiredAtFirstRun() && !prefs.isHintShown(this)) {
                    if (prefs.getChannelCount(this) != 0) {
                        showDecoderErrorDialog();
                        prefs.setHintShown(this, true);
                    }
                }
                break;
            case 2:
                liveTvPage.setVisibility(View.GONE);
                recordPage.setVisibility(View.GONE);
                // As in case 0, thumbnail work stops before the settings page appears.
                stopThumbnail();
                settingPage.setVisibility(View.VISIBLE);
                liveTvTabLayout.setBackgroundResource(R.drawable.button_tab_n_left);
                liveTvTabText.setTextColor(0xffffffff);
                settingTabLayout.setBackgroundResource(R.drawable.button_tab_s_right);
                settingTabText.setTextColor(0xff000000);

                recordTabLayout.setBackgroundResource(R.drawable.button_tab_n_middle);
                recordTabText.setTextColor(0xffffffff);
        }
    }

    /**
     * Hiding removes the sort button and divider1 only when the button sits above index 0; a
     * settings view on the draggable list page is moved to the scan pager. A true argument changes
     * nothing.
     */
    private void showChannelSort(boolean isShow) {
        Log.i(TAG, "[showCHSort] isShow " + isShow);
        LinearLayout buttonGroup = (LinearLayout) findViewById(R.id.button_group);
        int indexCHSort = buttonGroup.indexOfChild(sortLayout);
        Log.i(TAG, "indexCHSort is " + indexCHSort);
        if (!isShow) {
            if (indexCHSort > 0) {
                buttonGroup.removeView(sortLayout);
                buttonGroup.removeView(divider1);
            }

            if (pageState == MODE_LIVE_TV) {
                pageState = MODE_SORT;
            }
        }
    }


    /**
     * Opens a recording file on the thumbnail session. It sends message 11 without opening
     * anything when thumbnail work is not allowed or no cipl or session is available, and sends
     * message 12 when the open fails or throws.
     */
    private void openThumbnailSource(String tsFilePath) {
        if (!tunerAttached) {
            uiHandler.sendEmptyMessageDelayed(11, 0);
            return;
        }

        // Clearing the guard lets the next service change send a fresh thumbnail command.
        thumbnailRequested = false;

        if (this.thumbnailSession == null) {
            this.thumbnailSession = container.createGTNSession();
        }

        // The error, ready and stop listeners are attached before openSource, so events raised by
        // the open already reach them.
        ListenerRegistry session = this.container.getSession(CiplContainer.mSessionStr_Ex2);
        if (session != null) {
            session.setErrorListener(this.thumbnailErrorListener);
            session.setReadyListener(this.thumbnailWaitListener);
            session.setStopListener(this.thumbnailResultListener);
        }

        if (cipl == null || thumbnailSession == null) {
            uiHandler.sendEmptyMessageDelayed(11, 0);
            return;
        }

        // The path is wrapped in double quotes before being passed on, e.g. rec.ts becomes
        // "rec.ts" with the quote characters included.
        tsFilePath = "\"" + tsFilePath + "\"";
        Log.d(TAG, "pmsg_tn_opensource : " + tsFilePath);

        try {
            // Any earlier source is closed before the new file is opened, so one session serves
            // one file at a time.
            thumbnailSession.closeSource();
            thumbnailSession.setValue("videocodecmode", 0);
            CiplError hr = thumbnailSession.openSource("file", tsFilePath);
            if (hr.failed()) {
                Log.i(TAG, "openSource failed: hr: " + hr);
                uiHandler.sendEmptyMessageDelayed(12, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            uiHandler.sendEmptyMessageDelayed(12, 0);
        }
    }

    /**
     * Hiding removes the device info button and divider4 when they sit above index 0, and moves
     * pageState from the device page to the draggable list page; a true argument changes nothing.
     */
    private void showAbout(boolean isShow) {
        Log.i(TAG, "[showAbout] isShow " + isShow);

        LinearLayout buttonGroup = (LinearLayout) findViewById(R.id.button_group);
        int indexAbout = buttonGroup.indexOfChild(deviceLayout);
        Log.i(TAG, "indexAbout is " + indexAbout);
        if (!isShow) {
            if (indexAbout > 0) {
                buttonGroup.removeView(deviceLayout);
                buttonGroup.removeView(divider4);
            }

            if (pageState == MODE_SCAN) {
                pageState = MODE_LIVE_TV;

            }
        }
    }

    /**
     * Records the duration of the opened recording and finishes the request: it cancels the
     * pending timeout, stores a RecordingEntry in prefs.thumbnailDurations, clears the timeout
     * flag, closes the source and sends message 11.
     */
    final void saveThumbnailDuration(String tsFilePath) {
        // check -- record length
        if (uiHandler.hasMessages(12)) {
            uiHandler.removeMessages(12);
        }

        if (!tunerAttached) {
            closeThumbnailSource();
            uiHandler.sendEmptyMessageDelayed(11, 0);
        } else {
            if (prefs.thumbnailDurations == null) {
                prefs.thumbnailDurations = new HashMap<>();
            }

            // A null or empty path stores nothing, but the timeout flag is still cleared and the
            // source closed.
            if (tsFilePath != null && !tsFilePath.equals("")) {
                if (prefs.thumbnailDurations.containsKey(tsFilePath)) {
                    prefs.thumbnailDurations.remove(tsFilePath);
                }
                // The duration read from the thumbnail session is formatted from its string form,
                // e.g. a null value is passed on as "null".
                Integer durationInfo = thumbnailSession.getValue("duration");
                RecordingEntry recordingInfo = new RecordingEntry();
                recordingInfo.filePath = tsFilePath;
                recordingInfo.duration = PrefsManager.formatDuration(String.valueOf(durationInfo));
                // The entry is stored under the tsFilePath field, not the key removed above.
                prefs.thumbnailDurations.put(this.tsFilePath, recordingInfo);
            }
            PrefsManager.setThumbnailTimeout(false);

            closeThumbnailSource();
            uiHandler.sendEmptyMessageDelayed(11, 0);
        }
    }

    /**
     * Collapses bursts of program updates: each call drops a pending message 4 and queues a new
     * one for 1000 ms later, so updates arriving 200 ms apart produce one message 1 s after the
     * last.
     */
    @Override
    public void onProgramUpdate() {
        if (uiHandler != null) {
            if (uiHandler.hasMessages(4)) {
                uiHandler.removeMessages(4);
            }
            uiHandler.sendEmptyMessageDelayed(4, 1000);
        }
    }

    /**
     * Copies name, service type, provider, CA status and LCN from each new entry into every stored
     * entry with an equal constInfo; stored entries with no match keep their values, and new
     * entries with no match are not added.
     */
    @Override
    public void onServicesLoaded(
            ArrayList<ChannelInfo>
                    channelList) {
        channelInfoHolder = null;

        Log.i(TAG, "==============> SDK channel info start");
        for (int i = 0; i < channelList.size(); i++) {
            ChannelInfo channelInfo = channelList.get(i);
            Log.i(TAG, "lcn: " + channelInfo.lcn + ", " + channelInfo.name);
        }
        Log.i(TAG, "==============> SDK channel info end");

        if (channelListening && channelList != null && channelList.size() > 0) {
            ArrayList<ChannelInfo> oldList;
            // update common channel info
            oldList = prefs.getChannelList(104);
            if (oldList != null) {
                for (int i = 0; i < oldList.size(); i++) {
                    ChannelInfo oldInfo = oldList.get(i);
                    for (int j = 0; j < channelList.size(); j++) {
                        ChannelInfo newInfo = channelList.get(j);
                        if (oldInfo.constInfo.equals(newInfo.constInfo)) {
                            oldInfo.name = newInfo.name;
                            oldInfo.serviceType = newInfo.serviceType;
                            oldInfo.provider = newInfo.provider;
                            oldInfo.caStatus = newInfo.caStatus;
                            oldInfo.lcn = newInfo.lcn;
                        }
                    }
                }
                // Only the tab 0 list is refreshed here; it shows the same stored objects that
                // were just updated.
                if (activeTab == MODE_LIVE_TV && liveChannelAdapter != null) {
                    liveChannelAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Dismisses the wait dialog. A failed init sends message 14, and then message 2 is sent too
     * unless in background, so a failure can queue both.
     */
    @Override
    public void onInitEnd(boolean isSucceed, String errMessage) {
        super.onInitEnd(isSucceed, errMessage);
        Log.i(TAG, "onInitEnd");
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }

        if (!isSucceed) {
            uiHandler.sendEmptyMessage(14);
        }

        if (!inBackground) {
            uiHandler.sendEmptyMessageDelayed(2, 0);
        }
    }

    /**
     * Hands one recording path to the UI thread. A caller blocks while another path is pending,
     * and returns true only when thumbnail work is allowed and the path was queued as message 7.
     */
    public boolean openTsFile(String tsFilePath, TsFileCallback tsFileCallback) {
        if (uiHandler != null) {
            String pendingPath = this.tsFilePath;
            if (pendingPath != null) {
                synchronized (pendingPath) {
                    try {
                        Log.i(TAG, "mTSFilePath.wait()");
                        // Loops on the field's identity, so a wake-up counts only after the field
                        // stops referring to the pending string; stopThumbnail and
                        // releaseThumbnailSession both clear it and notify.
                        while (this.tsFilePath == pendingPath) {
                            pendingPath.wait();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Path and callback are stored before the message is sent, so whatever handles message
            // 7 sees both.
            if (tunerAttached) {
                Log.i(TAG, "mTSFilePath == null");
                this.tsFilePath = tsFilePath;
                this.tsFileCallback = tsFileCallback;
                Message message = new Message();
                message.what = 7;
                message.obj = tsFilePath;
                uiHandler.sendMessageDelayed(message, 0);
                return true;
            }
        }

        return false;
    }

    /**
     * Releases the sessions and, for USB or WiFi tuners, opens the connect screen so the user can
     * attach a tuner again.
     */
    public void onTunerDetached() {
        Log.i(TAG, "HandleTunerDetach");
        releaseSession();

        if (DeviceConfig.isUsbTuner() | DeviceConfig.isWifiTuner()) {
            startTunerConnectActivity();
        }
    }

    /**
     * After deinit of a USB tuner, the bridge is detached if still attached, and the connect
     * screen is opened unless the app is exiting.
     */
    @Override
    public void onDeinitEnd() {
        if (DeviceConfig.isUsbTuner()) {
            if (Bridge.getBridge().IsAttached()) {
                Bridge.getBridge().SetDetach();
            }

            if (!exiting) {
                startTunerConnectActivity();
            }
        }
    }

    /**
     * Drops any queued message 13 and sends a new one at once, so at most one is pending.
     */
    @Override
    public void onServiceInfoUpdated() {
        if (uiHandler != null) {
            if (uiHandler.hasMessages(13)) {
                uiHandler.removeMessages(13);
            }
            uiHandler.sendEmptyMessage(13);
        }
    }

    /**
     * Handles screen on/off and this app's exit, background, resume and play broadcasts;
     * registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver screenReceiver = new ServiceBroadcastReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature is requested before setContentView, which Android requires for window
        // features to take effect.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        prefs.init();
        Log.i(TAG, "android.os.Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
        Log.i(TAG, "android.os.Build.VERSION.RELEASE = " + Build.VERSION.RELEASE);

        PackageManager pm = this.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
            Log.i(TAG, "package version: " + info.versionName);

            Point size = new Point();
            this.getWindowManager().getDefaultDisplay().getSize(size);
            Log.i(TAG, "screen size: " + size.x + " x " + size.y);

            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            Log.i(TAG, "screen density: " + dm.density + ", densityDpi: " + dm.densityDpi);

        } catch (PackageManager.NameNotFoundException pex) {
            pex.printStackTrace();
        }

        bindSessionCallbacks();

        // Stays -1 unless a USB tuner is configured, so the 32767 checks below can only match for
        // USB.
        int bIsUsbBridge = -1;
        if (DeviceConfig.isUsbTuner()) {
            bIsUsbBridge = Bridge.getBridge().CheckDevice(null);
        }

        Log.i(TAG, "Device Status: " + bIsUsbBridge);

        // The welcome screen opens only when no scan is stored (channel count 0), no preset is
        // saved, and CheckDevice did not return 32767. A result of 32767 finishes the activity
        // instead. Both branches are skipped in scan-only mode.
        if (!DeviceConfig.isScanOnlyMode()) {
            if (PrefsManager.getChannelCount(this) == 0 &&
                    !PrefsManager.hasPreset(this) &&
                    (bIsUsbBridge != 32767)) {
                Log.i(TAG, "Start Welcome Activity");
                inOtherActivity = true;
                Intent welcomeIntent = new Intent();

                welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                welcomeIntent.setClass(this, WelcomeActivity.class);
                startActivity(welcomeIntent);
            } else if (bIsUsbBridge == 32767) {
                Log.i(TAG, "Finish current Activity");
                this.finish();
            }
        }

        // The views are bound even after starting the welcome screen or calling finish, since
        // neither stops onCreate from running to its end.
        bindViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction("com.soldalio.exitapp");
        intentFilter.addAction("com.soldalio.enterbackground");
        intentFilter.addAction("com.soldalio.resumefrombackground");
        intentFilter.addAction("com.soldalio.playcurrentservice");
        // The receiver listens for the two screen actions plus four app-specific actions.
        registerReceiver(screenReceiver, intentFilter);

        launchSplashIfNeeded();
        Log.d(TAG, "=========================after onCreate!");
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "=========================onDestroy!");

        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    /**
     * The first back press closes the region popup if shown, else the more menu if shown, else
     * exits the app; repeated key events from a held key go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean status = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (event.getRepeatCount() == 0) {
                    if (backHandler != null && backHandler.isShowing()) {
                        backHandler.dismiss();
                    } else if (moreMenuWindow != null && moreMenuWindow.isShowing()) {
                        moreMenuWindow.dismiss();
                    } else {
                        exitApp();
                        status = true;
                    }
                } else {
                    status = super.onKeyDown(keyCode, event);
                }
                break;
            }

            default: {
                status = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return status;
    }

    /**
     * Stops all listener-driven work while hidden: detaches the default session listeners, stops
     * thumbnails, deselects the service with index -1 and drops any pending debounced program
     * update.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "+++++++++++++++++++++++++onPause, mInOtherActivityFormCreate:" +
                inOtherActivity);

        channelListening = false;
        this.container.getSession(CiplContainer.mDefSessionStr)
                .setStreamListener(null);
        this.container.getSession(CiplContainer.mDefSessionStr)
                .setProgramUpdateListener(null);
        stopThumbnail();

        if (session != null) {
            if (session.select("service", -1).failed()) {
                Log.e(TAG, "select -1 found error");
            } else {
                Log.i(TAG, "select -1 succeed");
            }
        }

        if (uiHandler != null) {
            if (uiHandler.hasMessages(4)) {
                uiHandler.removeMessages(4);
            }
        }

        if (inOtherActivity) {
            inOtherActivity = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "+++++++++++++++++++++++++onResume, mInOtherActivityFormCreate:" +
                inOtherActivity);
        // releaseSession (the tuner lost) drops the shared store: go on with the one read anew.
        prefs = PrefsManager.getInstance(this);
        if (recordGridAdapter != null) {
            recordGridAdapter.thumbnailManager = prefs;
        }

        inBackground = ((SysApplication) getApplication()).isExiting();
        boolean deviceAttached = false;
        if (DeviceConfig.isUsbTuner() || DeviceConfig.isWifiTuner()) {

            int bIsUsbBridge = -1;
            if (DeviceConfig.isUsbTuner()) {
                UsbManager usbManager = (UsbManager) getApplicationContext().
                        getSystemService(Context.USB_SERVICE);
                bIsUsbBridge = Bridge.getBridge().CheckDevice(usbManager);
            }
            // A USB tuner counts as attached only when CheckDevice returns 0; for WiFi this stays
            // false and the application's connection state is used instead.
            deviceAttached = (DeviceConfig.isUsbTuner()) ? (bIsUsbBridge == 0) : false;

            // A missing tuner outside background mode opens the connect screen and returns before
            // the listeners are bound again, so channelListening stays false until a later resume
            // succeeds.
            if ((DeviceConfig.isWifiTuner()) ?
                    (!((SysApplication) getApplication()).isTunerWifiConnected()) :
                    (!deviceAttached)) {
                if (!inBackground) {
                    startTunerConnectActivity();
                    return;
                }
            } else {
                ((SysApplication) getApplication()).setExiting(false);
                inBackground = false;
            }
        }

        channelListening = true;

        this.container.getSession(CiplContainer.mDefSessionStr)
                .setStreamListener(this);
        this.container.getSession(CiplContainer.mDefSessionStr)
                .setProgramUpdateListener(this);

        // Returning from a child screen or from background skips the tuner lookup and scan
        // handling. Until the channel list is initialised, a found tuner index opens the WiFi
        // connect screen or the tuner's initial screen.
        if (!inOtherActivity && !inBackground) {
            if (!PrefsManager.channelListInitialized) {
                int deviceIndex = CommonUtils.findTunerDevice(this.session,
                        this.container, this);
                if (deviceIndex >= 0) {
                    if (DeviceConfig.isWifiTuner()) {
                        Intent wifiTunerIntent1 = new Intent(this, WifiTunerConnectActivity.class);
                        startActivity(wifiTunerIntent1);
                    } else {    //Other Tuner.
                        CommonUtils.openTunerInitialActivity(this,
                                Intent.FLAG_ACTIVITY_NO_USER_ACTION, deviceIndex);
                    }
                }
            } else {
                if (DeviceConfig.isScanOnlyMode()) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(this, ChannelScanActivity.class);
                    startActivity(intent);
                    return;
                }

                uiHandler.sendEmptyMessageDelayed(2, 0);
            }
        }
        // Runs on every resume that gets this far, so background mode hides its buttons again.
        updateLayoutForMode();

        // On the settings tab the parental button is shown only for a non-fixed tuner whose type
        // is 2; otherwise it is removed.
        if (activeTab == 2) {
            boolean showParental = true;
            if (!DeviceConfig.isFixedTuner()) {
                if (CiplContainer.getTunerType() != 2) {
                    showParental = false;
                }
            } else {
                showParental = false;
            }
            showServiceUpdateResult(showParental);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
        Log.d(TAG, "=========================onUserLeaveHint!");
    }

    /**
     * Reselects the stored channel after an update. An id outside 0 to count − 1 falls back to 0,
     * e.g. id 7 with 5 channels selects 0; the id is stored only when the select succeeds.
     */
    @Override
    public void onUpdateDialogOk() {
        super.onUpdateDialogOk();

        Log.i(TAG, "onTVUpdated" + this);
        if (session != null) {
            int nSelIndex = prefs.getCurrentChannelId();

            int nCount = prefs.getChannelList(104).size();
            if ((nSelIndex < 0) || (nSelIndex > (nCount - 1))) {
                nSelIndex = 0;
            }

            if (session.select("service", nSelIndex).failed()) {
                Log.e(TAG, "select " + nSelIndex + " found error");
            } else {
                prefs.setCurrentChannelId(nSelIndex);
                Log.i(TAG, "select " + nSelIndex + " succeed, service count is " + nCount);
            }
        }

        // MODE_SCAN equals 2, the settings tab, so the settings page is redrawn only while that
        // tab is active.
        if (activeTab == MODE_SCAN) {
            showPage(pageState);
        }
        updateTabButtons(activeTab);
    }

    /**
     * Tears down both sessions. The thumbnail session's queued messages 7 to 12 are dropped, its
     * source closed and the session destroyed; then the default session may store the scan,
     * deselects, closes its source, and the shared PrefsManager is released.
     */
    public void releaseSession() {
        if (thumbnailSession != null) {
            try {
                // Errors while closing are swallowed so that the finally still destroys the
                // session and clears the field.
                for (int i = 7; i <= 12; i++) {
                    if (uiHandler.hasMessages(i)) {
                        uiHandler.removeMessages(i);
                    }
                }

                closeThumbnailSource();
            } catch (Exception e) {
            } finally {
                try {
                    container.destoryGTNSession();
                    thumbnailSession = null;
                } catch (Exception e) {
                }
            }
        }

        if (session != null) {
            // channelListInitialized is cleared before storeScan, so a failed store is not retried on the
            // next release.
            if (PrefsManager.channelListInitialized) {
                PrefsManager.channelListInitialized = false;
                session.setCachePath(prefs.getCachePath());
                CiplError hr = CiplError.CI_SOK;
                hr = session.storeScan();

                if (CiplError.CI_SOK == hr && prefs != null) {
                    // After a successful store, the channel list is written back and the saved
                    // channels are rebuilt, one saveChannel call per entry in list order.
                    ArrayList<ChannelInfo> list = prefs.getChannelList(104);
                    prefs.setChannelList(list);
                    prefs.clearChannels();

                    for (int i = 0; i < list.size(); i++) {
                        ChannelInfo channelInfo = list.get(i);
                        prefs.saveChannel(channelInfo.name, channelInfo.channelId,
                                channelInfo.constInfo, channelInfo.frequency, channelInfo.lcn);
                    }
                }
            }

            // Selecting index -1 deselects any service before the source is closed.
            if (session.select("service", -1).failed()) {
                Log.e(TAG, "select -1 found error");
            } else {
                Log.i(TAG, "select -1 succeed");
            }
            session.closeSource();
        }

        // Runs even without a session; onResume takes a new instance afterwards.
        PrefsManager.release();
    }

    /**
     * Clears tunerAttached first. Until the record tab sets it again, openThumbnailSource and
     * openTsFile refuse new work. Then it detaches all four listeners of the Ex2 session and drops
     * queued messages 7 through 12.
     */
    public void stopThumbnail() {
        tunerAttached = false;

        ListenerRegistry streamSession = null;
        if (this.container != null) {
            streamSession = this.container.getSession(CiplContainer.mSessionStr_Ex2);
        }

        if (streamSession != null) {
            streamSession.setStreamListener(null);
            streamSession.setErrorListener(null);
            streamSession.setReadyListener(null);
            streamSession.setStopListener(null);
        }

        for (int i = 7; i <= 12; i++) {
            if (uiHandler.hasMessages(i)) {
                uiHandler.removeMessages(i);
            }
        }

        // Read into a local first so that notifyAll runs on the same object openTsFile waits on,
        // after the field has been cleared inside the lock.
        String pendingPath = tsFilePath;
        if (pendingPath != null) {
            closeThumbnailSource();

            synchronized (pendingPath) {
                tsFilePath = null;
                pendingPath.notifyAll();
            }
            tsFileCallback = null;

            Log.i(TAG, Thread.currentThread().getName() + "------>" + "PMSG_TN_FINISHED");
        }

        // Refreshing the grid adapter lets it react to the stopped thumbnail work.
        if (recordGridAdapter != null) {
            Log.d(TAG, "mRecordGridAdapter.stopLoader()-->1");
            recordGridAdapter.refresh();
            Log.d(TAG, "mRecordGridAdapter.stopLoader()-->2");
        }
    }

    /**
     * Opens the tuner device on the default session unless exiting or the session's origin is
     * already "living". The container's tuner type is first brought in line with the stored
     * channel entry, and servicefilter is set when enabled.
     */
    public void openDeviceSource() {
        if (!exiting) {
            if (session != null && !session.getString("origin").equalsIgnoreCase("living")) {
                int tunerType = CiplContainer.getTunerType();
                ChannelEntry channelEntry = prefs.getChannelEntry(this);
                // Container types 1, 2, 3, 0 pair with entry types 0, 1, 2, 3. On a mismatch or
                // type -1 the container is set from the entry, e.g. container 2 with entry 0
                // becomes 1.
                if (tunerType == 1 && channelEntry.tunerType != 0
                        || tunerType == 2 && channelEntry.tunerType != 1
                        || tunerType == 3 && channelEntry.tunerType != 2
                        || tunerType == 0 && channelEntry.tunerType != 3
                        || tunerType == -1) {
                    if (channelEntry.tunerType == 0) {
                        CiplContainer.setTunerType(1);
                    }
                    if (channelEntry.tunerType == 1) {
                        CiplContainer.setTunerType(2);
                    }
                    if (channelEntry.tunerType == 2) {
                        CiplContainer.setTunerType(3);
                    }
                    if (channelEntry.tunerType == 3) {
                        CiplContainer.setTunerType(0);
                    }
                }

                int deviceIndex = CiplContainer.getDeviceIndex(this, this.cipl);
                // An index of -1 means no device was found, so nothing is opened.
                if (deviceIndex == -1) {
                    Log.e(TAG, "deviceIndex == -1");
                } else {
                    if (!exiting) {
                        CiplError hr = session.openSource("device", String.valueOf(deviceIndex));

                        if (hr.failed()) {
                            Log.e(TAG, "Cannot openSource: " + hr.errname() + ", source : device");
                        } else {
                            // Waits for the device source before setting the filter value, so the
                            // value applies to the opened device.
                            session.waitFor("device");

                            if (DeviceConfig.isServiceFilterEnabled()) {
                                session.setValue("servicefilter", 1);
                            }
                            Log.e(TAG, "openSource: deviceIndex:" + String.valueOf(deviceIndex));
                        }
                    }
                }
            }
        }
    }

    AdapterView.OnItemClickListener recordItemClickListener = new FileItemClickListener(this);
    AdapterView.OnItemLongClickListener recordItemLongClickListener =
            new FileItemLongClickListener(this);


    /**
     * Places the pager indicator under the first of two tabs, using the current width of
     * detailsLayout; both results depend on that layout having been measured.
     */
    public void computePagerOffset() {
        int iBmpCursorW = BitmapFactory.decodeResource(getResources(),
                R.drawable.viewpager_line).getWidth();
        Log.i(TAG, "iBmpCursorW: " + iBmpCursorW);

        int[] rc = new int[2];
        detailsLayout.getLocationOnScreen(rc);
        int iDetLayoutX = rc[0];
        int iDetLayoutY = rc[1];
        Log.i(TAG, "mDetailsLayout(x,y):(" + iDetLayoutX + ", " + iDetLayoutY + ")");

        int iDetLayoutW = detailsLayout.getWidth();
        int iDetLayoutH = detailsLayout.getHeight();

        Log.i(TAG, "mDetailsLayout(w,h):(" + iDetLayoutW + ", " + iDetLayoutH + ")");

        // Example: with detailsLayout 1000 wide and an indicator bitmap 100 wide, halfPagerWidth
        // is 500 and pagerOffset is (500 − 100) / 2 = 200, centring the line in the left half.
        pagerOffset = (iDetLayoutW / 2 - iBmpCursorW) / 2;
        halfPagerWidth = (iDetLayoutW / 2);

        Log.i(TAG, "mOffset: " + pagerOffset);
        Matrix matrix = new Matrix();
        matrix.postTranslate(pagerOffset, 0);
        viewPagerLine.setImageMatrix(matrix);
    }

    /**
     * Region label on the scan page; set only once buildScanPager has created that page.
     */
    TextView regionText;
    private CheckBox sexCheckBox;
    private CheckBox violenceCheckBox;
    private CheckBox drugsCheckBox;

    public View.OnClickListener sortClickListener = new SortClickListener(this);
    public View.OnClickListener scanClickListener = new TabOneClickListener(this);
    public View.OnClickListener parentalClickListener = new TabThreeClickListener(this);
    public View.OnClickListener deviceClickListener = new TabTwoClickListener(this);

    /***********************************************************************
     * Sort List ctrl                                                        *
     ***********************************************************************/
    private DraggableListView.DropListener channelDropListener =
            new ChannelDropListener(this);
    private DraggableListView.RemoveListener channelRemoveListener =
            new ChannelRemoveListener(this);

    private DraggableListView.LongClickListener channelLongClickListener =
            new ChannelLongClickListener(this);

    /**
     * Region popup; while shown, the back key dismisses it before anything else.
     */
    RegionPopup backHandler = null;

    public CompoundButton.OnCheckedChangeListener sexCheckListener =
            new SexCheckedListener(this);

    public CompoundButton.OnCheckedChangeListener violenceCheckListener =
            new ViolenceCheckedListener(this);

    public CompoundButton.OnCheckedChangeListener drugsCheckListener =
            new DrugsCheckedListener(this);

    ArrayList<ChannelEntry> pendingChannels = new ArrayList<ChannelEntry>();
    ArrayList<ChannelEntry> tempChannels = new ArrayList<ChannelEntry>();


    public View.OnClickListener liveTvClickListener = new ModeZeroClickListener(this);

    public View.OnClickListener recordClickListener = new ModeOneClickListener(this);
    public View.OnClickListener epgClickListener = new OpenEpgListener(this);


    public View.OnClickListener settingClickListener = new ModeTwoClickListener(this);

    public View.OnClickListener moreClickListener = new ToggleMenuListener(this);

    /**
     * Receives every numbered message posted above (2, 4, 7, 11, 12, 13, 14) along with delayed
     * runnables, all on the UI thread.
     */
    final Handler uiHandler = new MainHandler(this);

    ViewBinder channelItemListener = new ServiceItemBinder(this);

    private AbsListView.OnScrollListener scrollListener = new PageScrollListener(this);

    boolean scrollLoading = false;

    /**
     * Guard so that a single thumbnail command is sent per opened source.
     */
    private boolean thumbnailRequested = false;
    /**
     * Allows thumbnail work; set by the records tab and cleared by stopThumbnail.
     */
    public boolean tunerAttached = false;
    /**
     * Path of the pending thumbnail request; it also serves as the monitor that openTsFile waits
     * on, so it is cleared only while holding that monitor or right after notifying it.
     */
    private String tsFilePath = null;
    private TsFileCallback tsFileCallback = null;
    /**
     * Created lazily by openThumbnailSource and destroyed, then set to null, by releaseSession.
     */
    private CiplSession thumbnailSession = null;

    private Callback thumbnailWaitListener = new ServiceEventListener(this);

    private SourceListener thumbnailErrorListener = new ThumbnailEndListener(this);

    private StopListener thumbnailResultListener =
            new ThumbnailPlaybackEndListener(this);

    private int lastSelectedTab = 0;
    LinearLayout resetPasswordButton = null;
    private Toast toast = null;

    DeleteTask scanResultHandler = null;
    ProgressDialog progressDialog2 = null;

    AlertDialog alertDialog = null;

    CustomViewPager scanPager = null;
    View scanView = null;
    ImageView viewPagerLine = null;
    private int pagerOffset = 0;
    int halfPagerWidth = 0;
    /**
     * Pager page shown by buildScanPager; at 1 the indicator line is shifted under the second tab.
     */
    int scanPageIndex = 0;
    Spinner frequencySpinner = null;
    Spinner bandwidthSpinner = null;
    Spinner frontendSpinner = null;
    /**
     * Tab labels of the scan pager, filled once when the pager is first built.
     */
    final ArrayList scanTabs = new ArrayList<>();
    ArrayAdapter bandwidthAdapter = null;
    ArrayAdapter frequencyAdapter6MHz = null;
    ArrayAdapter frequencyAdapter7MHz = null;
    ArrayAdapter frequencyAdapter8MHz = null;

    RegionPopup secondaryBackHandler = null;

    public View.OnClickListener scanSetClickListener = new OpenChannelScanListener(this);
    public View.OnClickListener regionClickListener = new PresetListOpenListener(this);
    public ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(this);
    public View.OnClickListener manualScanClickListener = new ManualScanClickListener(this);

    public AdapterView.OnItemSelectedListener bandwidthSelectedListener = new
            BandwidthSelectListener(this);
}
