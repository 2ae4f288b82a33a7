/*
 * Runs a tuner channel scan and shows its progress, then its result, on one screen. onCreate picks
 * the first handler message: 7 for a manual scan, 6 when the container's tuner type and the saved
 * entry's tunerType disagree, otherwise 1, the code doManualScan also posts. onStatus turns
 * session callbacks into messages 2 (progress and frequency) and 3 (finish), and all view work
 * goes through updateProgress. The shared scanState drives that method: 2 shows the frequency, 3
 * stores the scan and swaps the button rows. The stop button, the back key and onPause each stop a
 * running scan and store its result.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldalio.cipl.CiplError;

import java.util.ArrayList;

public class ChannelScanActivity extends BaseActivity implements StatusListener {
    /**
     * Every message this class sends goes through this handler (codes 1, 2, 3, 6 and 7). Delays of
     * 0 queue the work behind the current lifecycle callback instead of running it inline.
     */
    Handler uiHandler = new ChannelScanHandler(this);

    /**
     * scan progress
     */
    ProgressBar scanProgress;

    /**
     * Hidden together with the progress bar once the scan reaches state 3.
     */
    TextView statusText;

    /**
     * scan channel information
     */
    TextView channelInfo;

    private Button backButton;
    private Button stopButton;
    private Button scanRepButton;
    private Button doneButton;
    /**
     * buttons shown while scanning
     */
    LinearLayout buttonLayout1;
    /**
     * buttons shown after the scan
     */
    LinearLayout buttonLayout2;

    /**
     * channel info
     */
    LinearLayout layout3;

    /**
     * contains the found frequency in the current scan, to judge if there is same frequency has been searched.
     */
    private ArrayList foundFrequencies = new ArrayList();

    /**
     * 1 and 2 both count as a running scan in every stop path, 2 makes updateProgress show the
     * current frequency, and 3 makes it store and show the result.
     */
    int scanState = 0;

    /**
     * The background monitor, started on resume and stopped on pause.
     */
    private BackgroundMonitor backgroundMonitor = new BackgroundMonitor();

    /**
     * for manual scan
     */
    TextHolder manualScanParams = new TextHolder();
    /**
     * Set from the isManualScan extra in onCreate. doManualScan does nothing while it is false.
     */
    boolean manualScan = false;
    /**
     * Field initializers run before onCreate, so these listeners already exist when bindViews
     * attaches them.
     */
    public View.OnClickListener backListener = new ChannelStore(this);
    public View.OnClickListener stopListener = new ChannelScanClickListener(this);
    public View.OnClickListener doneListener = new ScanDoneClickListener(this);
    public View.OnClickListener repeatListener = new ChannelScanResetClickListener(this);

    /**
     * Switches the tuner to the manual scan frontend if needed, then starts the scan.
     */
    final void doManualScan() {
        Log.i("ChannelScanActivity", "doManualScan");
        if (!manualScan) {
            return;
        }
        // The frontend string from the intent picks the tuner type. The source is reopened only
        // when it differs from the container's current type.
        int t = container.getTunerTypeByString(manualScanParams.third);
        if (t != CiplContainer.getTunerType()) {
            CiplContainer.setTunerType(t);
            // The old source is closed before the new tuner type's device is opened.
            session.closeSource();
            int nDevIndex = CiplContainer.getDeviceIndex(this, cipl);
            // Without a device index the method returns before posting 1, so the manual scan never
            // starts.
            if (-1 == nDevIndex) {
                Log.e("ChannelScanActivity", "[ManualScan] deviceIndex == -1");
                return;
            }
            CiplError error = session.openSource("device", nDevIndex + "");
            if (error.failed()) {
                Log.e("ChannelScanActivity", "[ManualScan] Cannot openSource: " + error.errname() + ", source : " + "device");
                return;
            }
            // Waits for the device source before the service filter is set and the scan is posted.
            session.waitFor("device");
            if (DeviceConfig.isServiceFilterEnabled()) {
                session.setValue("servicefilter", 1);
            }
        }
        uiHandler.sendEmptyMessageDelayed(1, 0);
    }

    /**
     * Marks the scan as finished and shows the result.
     *
     * @param how how the scan finished: 0 normally, 1 stopped.
     */
    void finishScan(int how) {
        // State 3 sends the updateProgress call below into its result branch.
        scanState = 3;
        if (stopButton != null) {
            stopButton.setEnabled(true);
        }
        // Passing the bar's maximum fills it, e.g. 100 as set in bindViews. Without a bar 0 is
        // passed, which would only keep the current position.
        updateProgress(((scanProgress != null) ? scanProgress.getMax() : 0), 0);
        switch (how) {
            case 0:
                Log.d("ChannelScanActivity", "======== finish normal =======");
                break;
            case 1:
                Log.d("ChannelScanActivity", "======== finish stop =======");
                break;
            default:
                break;
        }
    }

    /**
     * Updates the progress bar and the channel info for the current scan state.
     *
     * @param progress    progress position, values up to 0 keep the current one
     * @param currentfreq current frequency or channel number
     */
    final void updateProgress(int progress, int currentfreq) {
        if (scanProgress != null) {
            // A value of 0 or less keeps the bar where it is. onStopClick relies on this by
            // passing 0.
            if (progress <= 0) {
                progress = scanProgress.getProgress();
            }
            scanProgress.setProgress(progress);
            Log.d("ChannelScanActivity", "Scan Progress position : " + progress);
        }

        // Dividing by 1000 gives the number labelled MHz, e.g. 474000 becomes 474.0MHz.
        double freqMHz = (double) currentfreq / 1000;
        if (scanState == 2) {
            // The saved entry is read on each progress update only to check tunerType.
            ChannelEntry current = prefs.getChannelEntry(this);
            if (null != foundFrequencies) {
                String frequenceStr = String.valueOf(currentfreq);
                boolean bFound = false;
                // A linear string comparison keeps each frequency only once in the list, however
                // many updates report it.
                for (int i = 0; i < foundFrequencies.size(); i++) {
                    String saved = (String) foundFrequencies.get(i);
                    if (saved.equals(frequenceStr)) {
                        bFound = true;
                        break;
                    }
                }
                if (!bFound) {
                    foundFrequencies.add(frequenceStr);
                }
                // For tunerType 2 the raw value is shown as a channel number, with no MHz
                // conversion.
                if (current.tunerType == 2) {
                    Log.d("ChannelScanActivity", "Channel No: " + currentfreq);
                } else {
                    Log.d("ChannelScanActivity", "freqHz : " + currentfreq);
                }
            }
            if (channelInfo != null) {
                if (current.tunerType == 2) {
                    String content = PrefsManager.getString(this, R.string.str_scanning) + " " + currentfreq;
                    channelInfo.setText(content);
                } else {
                    String content = PrefsManager.getString(this, R.string.str_scanning) + " " + freqMHz + "MHz";
                    channelInfo.setText(content);
                }
            }
        } else if (scanState == 3) {
            // Runs on every update made in state 3, so each path that reaches it stores the scan
            // again.
            storeScanResult();
            if (null != foundFrequencies) {
                // Emptied so the next scan starts with no remembered frequencies.
                foundFrequencies.clear();
            }
            // The service count is read after the store, from the same session value
            // storeScanResult saves.
            int channelCount = session.getValue("nservice");
            if (scanProgress != null) {
                scanProgress.setVisibility(View.GONE);
                // the progress container may be missing from the layout
                View container = findViewById(R.id.scan_progress_container);
                if (null != container) {
                    container.setVisibility(View.GONE);
                }
            }
            if (statusText != null) {
                statusText.setVisibility(View.GONE);
            }
            if (buttonLayout1 != null) {
                buttonLayout1.setVisibility(View.GONE);
            }
            if (layout3 != null) {
                layout3.setVisibility(View.VISIBLE);
            }
            if (buttonLayout2 != null) {
                buttonLayout2.setVisibility(View.VISIBLE);
            }

            String channel;
            // This customer string puts the count on its own line above the label, e.g. "12\n"
            // followed by the channels-found text. Other customers get found, count and channels
            // on one line.
            if (PrefsManager.getString(this, R.string.str_customer).equals("i-mobile")) {
                channel = channelCount + "\n" + PrefsManager.getString(this, R.string.str_channels_found);
            } else {
                channel = PrefsManager.getString(this, R.string.str_found) + " " + String.valueOf(channelCount) + " "
                        + PrefsManager.getString(this, R.string.str_channels);
            }
            Log.d("ChannelScanActivity", channel);
            if (channelInfo != null) {
                channelInfo.setText(channel);
            }

            // no channels found: show the signal check hint
            if (channelCount == 0 && !DeviceConfig.isSignalHintDisabled()) {
                LinearLayout signalCheckInfo = (LinearLayout) findViewById(R.id.llSignalCheckInfo);
                signalCheckInfo.setVisibility(View.VISIBLE);
            }
            // With auto play on, playback opens right after the result is shown, without the done
            // button.
            if (DeviceConfig.isAutoPlayAfterScan()) {
                openPlayback();
            }
        }
    }

    private void prepareWindow() {

    }

    private void bindViews() {
        backButton = (Button) findViewById(R.id.back_btn);
        stopButton = (Button) findViewById(R.id.stop_btn);
        scanRepButton = (Button) findViewById(R.id.scan_rep_btn);
        doneButton = (Button) findViewById(R.id.done_btn);
        layout3 = (LinearLayout) findViewById(R.id.layout3);
        buttonLayout1 = (LinearLayout) findViewById(R.id.btn_layout1);
        buttonLayout2 = (LinearLayout) findViewById(R.id.btn_layout2);
        scanProgress = (ProgressBar) findViewById(R.id.scan_progress);
        channelInfo = (TextView) findViewById(R.id.channel_info);
        statusText = (TextView) findViewById(R.id.text15);

        if (backButton != null) {
            backButton.setOnClickListener(backListener);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(stopListener);
        }
        if (scanRepButton != null) {
            scanRepButton.setOnClickListener(repeatListener);
        }
        if (doneButton != null) {
            doneButton.setOnClickListener(doneListener);
        }
        if (scanProgress != null) {
            scanProgress.setMax(100);
            scanProgress.setFocusable(false);
        }
    }

    /**
     * Clears the default session's status listener first, so later scan callbacks no longer reach
     * this activity. It then starts live playback at service position 0, or brings MainActivity
     * back to the front.
     */
    final void openPlayback() {
        if (container != null) {
            ListenerRegistry sess = container.getSession(CiplContainer.mDefSessionStr);
            sess.setStatusListener(null);
        }
        if (DeviceConfig.isAutoPlayAfterScan()) {
            Intent it = new Intent();
            it.putExtra("isLive", true);
            it.putExtra("servicePosition", 0);
            it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            it.setClass(ChannelScanActivity.this, PlaybackActivity.class);
            startActivity(it);
        } else {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.setClass(ChannelScanActivity.this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * store scan result
     */
    private void storeScanResult() {
        CiplError error = CiplError.CI_SOK;
        // A null session returns before the scan-finished flag is set.
        if (null == session) {
            return;
        }
        // The cache path is set before storeScan so the store uses the prefs' path.
        session.setCachePath(prefs.getCachePath());
        error = session.storeScan();
        // The service list is cleared and the channel count saved only when the store succeeds.
        // The finished flag below is set either way.
        if (CiplError.CI_SOK == error) {
            int channelCount = session.getValue("nservice");
            prefs.clearServiceList();
            prefs.setServiceStatus(104);
            PrefsManager.saveChannelCount(this, channelCount);
        }
        prefs.setScanFinished(true);
    }

    /**
     * Stops a running scan when back is pressed and stores the result.
     */
    final void stopScanOnBack() {
        // Only a running scan (state 1 or 2) is stopped. Any other state just stores again.
        if (scanState == 1 || 2 == scanState) // if the scan is still scanning.
        {
            if (session != null) {
                session.stopScan();
            }
            scanState = 3;
        }

        // drop pending progress updates
        if (uiHandler != null) {
            if (uiHandler.hasMessages(2)) {
                uiHandler.removeMessages(2);
            }
        }

        storeScanResult();
    }

    public void stopAndStoreScan() {
        // Same stop and store as stopScanOnBack, but pending progress messages stay queued.
        if (scanState == 1 || 2 == scanState) // if the scan is still scanning.
        {
            if (session != null) {
                session.stopScan();
            }
            scanState = 3;
        }
        storeScanResult();
    }

    @Override
    public void onStatus(boolean isFinish, int progress, int freqHz, boolean scanning) {
        if (isFinish) {
            uiHandler.sendEmptyMessage(3);
        } else {
            Message msg = uiHandler.obtainMessage();
            msg.what = 2;
            Bundle bundle = new Bundle();
            bundle.putInt("curPercent", progress);
            bundle.putInt("nCurFrequencyHz", freqHz);
            msg.setData(bundle);
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * The back event when the Stop button is clicked.
     */
    public void onStopClick() {
        Log.i("ChannelScanActivity", "click stop button, mScanState is " + scanState + ", mCiplSession is " + session);
        // The brief state 0 is replaced by 3 a few lines below whichever branch runs.
        if (scanState == 1 || 2 == scanState) {
            if (null != session) {
                session.stopScan();
            }
            scanState = 0;
        }
        if (uiHandler != null) {
            if (uiHandler.hasMessages(2)) {
                uiHandler.removeMessages(2);
            }
        }
        scanState = 3;
        // In state 3 a progress of 0 keeps the bar in place and shows the found-channel result.
        updateProgress(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // process the broadcast
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction("com.soldalio.enterbackground");
        filter.addAction("com.soldalio.resumefrombackground");
        registerReceiver(screenReceiver, filter);

        // On low memory the activity finishes without binding views, so the views stay null.
        if (isMemoryLow()) {
            Log.d("ChannelScanActivity", "=========================onCreate!, memory is lost, exit this activity");
            finish();
        } else {
            // requestWindowFeature has to come before setContentView, or Android throws.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            prepareWindow();
            setContentView(R.layout.scan_start_ex);
            bindViews();
            if (null != channelInfo) {
                channelInfo.setText(PrefsManager.getString(this, R.string.str_prepare_to_scan));
            }
            Intent intent = getIntent();
            manualScan = intent.getBooleanExtra("isManualScan", false);

            // The manual frequency, bandwidth and frontend come from intent extras and are kept in
            // manualScanParams. Message 7 is posted instead of 1.
            if (manualScan) {
                manualScanParams.first = intent.getStringExtra("frequency");
                manualScanParams.second = intent.getStringExtra("bandWidth");
                manualScanParams.third = intent.getStringExtra("frontend");
                Log.i("ChannelScanActivity", "enter manual scan ==========> ");
                Log.i("ChannelScanActivity", "frequency: " + manualScanParams.first);
                Log.i("ChannelScanActivity", "bandWidth: " + manualScanParams.second);
                Log.i("ChannelScanActivity", "frontend: " + manualScanParams.third);
                if (null != uiHandler) {
                    uiHandler.sendEmptyMessageDelayed(7, 0);
                }
            } else {
                // Each tuner type pairs with one entry tunerType (1↔0, 2↔1, 3↔2, 0↔3). A mismatch, or a
                // tuner type of -1, posts 6 instead of starting the scan directly with 1.
                int lastTunerType = CiplContainer.getTunerType();
                ChannelEntry currentEntry = prefs.getChannelEntry(this);
                boolean condition1 = lastTunerType == 1 && currentEntry.tunerType != 0;
                boolean condition2 = lastTunerType == 2 && currentEntry.tunerType != 1;
                boolean condition3 = lastTunerType == 3 && currentEntry.tunerType != 2;
                boolean condition4 = lastTunerType == 0 && currentEntry.tunerType != 3;
                boolean condition5 = lastTunerType == -1;
                // For example, a last tuner type of 2 with an entry tunerType of 1 matches, so 1
                // is posted. A tuner type of 2 with entry tunerType 0 posts 6.
                if (condition1 || condition2 || condition3 || condition4 || condition5) {
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessageDelayed(6, 0);
                    }
                } else {
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessageDelayed(1, 0);
                    }
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        // Always paired with the registration at the start of onCreate, which runs even on low
        // memory.
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    BroadcastReceiver screenReceiver = new ChannelScanReceiver(this);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first back press stops and stores the scan. The key
        // is then still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            stopScanOnBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same low-memory check as onCreate. In that case buttonLayout1 and the monitor were never
        // set up.
        if (!isMemoryLow()) {
            // the scanning buttons are visible while a scan is running
            int visiable = buttonLayout1.getVisibility();
            Log.i("ChannelScanActivity", "mBtn_layout1 Visibility is " + visiable);
            if (visiable == View.VISIBLE) {
                // A visible scanning button row means a scan is running, so leaving the screen
                // stops it and shows the result.
                onStopClick();
            }
            backgroundMonitor.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isMemoryLow()) {
            // Guarded like onPause, so the session is touched only when onCreate fully ran.
            session.select("service", -1);
            // Paired with stop in onPause.
            backgroundMonitor.start(this);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        Log.d("ChannelScanActivity", "=========================onUserLeaveHint!");
    }
}
