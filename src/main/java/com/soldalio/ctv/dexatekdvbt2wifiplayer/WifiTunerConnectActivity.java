/*
 * Checklist screen that takes a Wi-Fi tuner connection through three rows: Wi-Fi enabled (row 1),
 * connected to a tuner network (row 2), and tuner source opened (row 4). checkAllSteps resets rows
 * 2 and 4 to waiting, then runs the three checks in order and stops at the first failure. It runs
 * on every resume, and again when updateWifiState sees Wi-Fi enabled or disabled or
 * updateNetworkState sees the network connected or disconnected. A WifiStateReceiver registered in
 * onCreate listens for Wi-Fi and connectivity broadcasts. uiHandler receives delayed step messages
 * and the init result from onInitEnd.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldalio.cipl.CiplError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WifiTunerConnectActivity extends BaseActivity {

    /**
     * Substrings that mark a tuner's network name; findTunerNetworks here and
     * SysApplication.isTunerWifiConnected both match against them.
     */
    public static final String[] DEVICE_SSIDS = {
        "Meron_1", "iDTV_WiFi_"
    };

    public static final String[] DEVICE_MACS = {
        "3C:6A:9D", "00:1f:CF"
    };

    /**
     * Message codes for uiHandler. STEP2 is posted 500 ms after Wi-Fi turns on and removed when it
     * turns off. STEP6 carries the init result, and STEP1 and STEP7 are removed in onPause.
     */
    private final int MSG_STEP1 = 1;
    private final int MSG_STEP2 = 2;
    private final int MSG_STEP3 = 3;
    private final int MSG_STEP4 = 4;
    private final int MSG_STEP6 = 6;
    private final int MSG_STEP7 = 7;

    TextView offlineModeView = null;
    
    private TextView row1StatusView = null;
    private TextView row2StatusView = null;
    TextView row4StatusView = null;

    private TextView row1OperationView = null;
    private TextView row2OperationView = null;
    TextView row4OperationView = null;

    /**
     * Created in onCreate and stays null if onCreate finishes early; onDestroy uses it to tell
     * whether the receiver was registered.
     */
    WifiHelper wifiChecker = null;

    final Handler uiHandler = new WifiTunerConnectHandler(this);

    public View.OnTouchListener touchListener = new WifiTunerTouchListener(this);

    final void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    /**
     * Keeps each scan result whose SSID contains any DEVICE_SSIDS entry. The break stops a network
     * that matches two entries from being added twice. No matches gives an empty list.
     */
    private List findTunerNetworks() {

        List scanResults = wifiChecker.getScanResults();
        List searchedResults = new ArrayList();

        for (int i = 0; i < scanResults.size(); i++) {
            ScanResult sr = (ScanResult) scanResults.get(i);
            for (int j = 0; j < DEVICE_SSIDS.length; j++) {
                if (sr.SSID.contains(DEVICE_SSIDS[j])) {
                    searchedResults.add(sr);
                    Log.i("WifiTunerConnectActivity", "Found Device: " + sr.SSID);
                    break;
                }
            }
        }

        return searchedResults;
    }

    /**
     * Maps a WifiManager state to row 1's text and colour. Only ENABLED and DISABLED also swap the
     * visible operation link and rerun checkAllSteps. ENABLED schedules MSG_STEP2 after 500 ms and
     * DISABLED removes a pending one, so a quick on-off leaves no step-2 message queued. Any other
     * state value changes nothing.
     */
    void updateWifiState(int wifiState) {

        if (wifiState == WifiManager.WIFI_STATE_DISABLING) {

            setStatusText(row1StatusView, PrefsManager.getString(
                this, R.string.str_disabling), InfoType.INFO_TYPE_NORMAL);

        } else if (wifiState == WifiManager.WIFI_STATE_ENABLING) {

            setStatusText(row1StatusView, PrefsManager.getString(
                this, R.string.str_enabling), InfoType.INFO_TYPE_NORMAL);

        } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {

            setStatusText(row1StatusView, PrefsManager.getString(
                this, R.string.str_enabled), InfoType.INFO_TYPE_VALID);

            uiHandler.sendEmptyMessageDelayed(MSG_STEP2, 500);

            row1OperationView.setVisibility(View.INVISIBLE);
            row2OperationView.setVisibility(View.VISIBLE);
            checkAllSteps();

        } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {

            setStatusText(row1StatusView, PrefsManager.getString(
                this, R.string.str_disabled), InfoType.INFO_TYPE_INVALID);

            uiHandler.removeMessages(MSG_STEP2);

            row1OperationView.setVisibility(View.VISIBLE);
            row2OperationView.setVisibility(View.INVISIBLE);
            checkAllSteps();
        }
    }

    /**
     * Maps the connection state to row 2's text. Only CONNECTED and DISCONNECTED rerun
     * checkAllSteps; transitional states just update the label.
     */
    void updateNetworkState(NetworkInfo networkInfo) {

        NetworkInfo.State state = networkInfo.getState();
        Log.i("WifiTunerConnectActivity", "NetworkInfo: " + networkInfo.toString());

        networkInfo.getExtraInfo();

        NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();

        Log.i("WifiTunerConnectActivity", String.format("updateNetworkState --- State: %s, DetailedState: %s", state.toString(), detailedState));

        if (state == NetworkInfo.State.CONNECTING) {
            setStatusText(row2StatusView, PrefsManager.getString(
                this, R.string.str_connecting), InfoType.INFO_TYPE_NORMAL);
        } else if (state == NetworkInfo.State.CONNECTED) {
            setStatusText(row2StatusView, PrefsManager.getString(
                this, R.string.str_connected), InfoType.INFO_TYPE_VALID);
            checkAllSteps();
        } else if (state == NetworkInfo.State.SUSPENDED) {
            setStatusText(row2StatusView, PrefsManager.getString(
                this, R.string.str_suspended), InfoType.INFO_TYPE_INVALID);
        } else if (state == NetworkInfo.State.DISCONNECTING) {
            setStatusText(row2StatusView, PrefsManager.getString(
                this, R.string.str_disconnecting), InfoType.INFO_TYPE_INVALID);
        } else if (state == NetworkInfo.State.DISCONNECTED) {
            setStatusText(row2StatusView, PrefsManager.getString(
                this, R.string.str_disconnected), InfoType.INFO_TYPE_INVALID);
            checkAllSteps();
        } else if (state == NetworkInfo.State.UNKNOWN) {
            setStatusText(row2StatusView, PrefsManager.getString(
                this, R.string.str_unknown), InfoType.INFO_TYPE_INVALID);
        }
    }

    /**
     * The colour defaults to the normal info colour. VALID and INVALID replace it, and any other
     * type, including null, keeps the normal colour.
     */
    final void setStatusText(TextView view, String status, InfoType type) {

        int color = PrefsManager.getColor(this, R.color.info_text_normal);

        if (type == InfoType.INFO_TYPE_VALID) {
            color = PrefsManager.getColor(this, R.color.info_text_valid);
        } else if (type == InfoType.INFO_TYPE_INVALID) {
            color = PrefsManager.getColor(this, R.color.info_text_invalid);
        }

        view.setText(status);
        view.setTextColor(color);

    }

    /**
     * Dialog with one OK button; setCancelable(false) stops Back or an outside touch from
     * dismissing it.
     */
    void showDialog(String title, String msg) {

        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this,
            AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        localBuilder.setMessage(msg);
        localBuilder.setTitle(title);

        String caption = PrefsManager.getString(this, R.string.str_ok);
        localBuilder.setCancelable(false);
        localBuilder.setPositiveButton(caption,
            new EmptyDialogClickListener(this));

        localBuilder.create().show();
    }

    /**
     * The ssid argument is expected in quoted form, so each scan SSID is wrapped in double quotes
     * before comparing. For example, scan result Meron_1 becomes "Meron_1" and matches a connected
     * SSID of "Meron_1". An empty ssid, or no equal entry, gives false.
     */
    private boolean containsSsid(List searchedResults, String ssid) {

        if (ssid.isEmpty()) {
            return false;
        }

        Iterator localIterator = searchedResults.iterator();

        // The loop returns false once the iterator runs out and falls through to true at the first
        // equal SSID.
        do {
            if (!localIterator.hasNext()) {
                return false;
            }
        } while (!("\"" + ((ScanResult) localIterator.next()).SSID + "\"").equals(ssid));

        return true;
    }

    /**
     * Finds the tuner's device index, closes whatever source the session has open, then opens the
     * "device" source at that index. It returns true only when an index of 0 or more was found and
     * openSource did not fail.
     */
    private boolean openTunerSource() {

        container.getSession(CiplContainer.mDefSessionStr).setStreamListener(this);

        boolean res = false;
        int deviceIndex = CommonUtils.findTunerDevice(session,
            container, this);
        if (deviceIndex >= 0) {
            Log.i("WifiTunerConnectActivity", String.format("openSource --- type: %d, index: %d", CiplContainer.getTunerType(), deviceIndex));

            session.closeSource();
            CiplError err = session.openSource("device", String.valueOf(deviceIndex));
            if (err.failed()) {

                Log.e("WifiTunerConnectActivity", "Cannot openSource: " + err.errname() + ", source : " + "device");
            } else {
                res = true;
            }
        }

        return res;
    }

    /**
     * Short-circuits: the connection is checked only if Wi-Fi is enabled, and the tuner only if
     * the connection is to a confirmed tuner network. Rows 2 and 4 are reset to waiting first, so
     * rows after a failed step show waiting instead of results from an earlier run.
     */
    private boolean checkAllSteps() {
        showWaitingStatus();
        boolean res = checkWifiEnabled();
        if (res) {
            res = checkWifiConnected();
            if (res) {
                res = checkTunerReady();
            }
        }
        return res;
    }

    /**
     * Shows row 1 as enabled or disabled and swaps the visible operation link the same way
     * updateWifiState does. The row 1 link shows while Wi-Fi is off, and the row 2 link once it is
     * on.
     */
    private boolean checkWifiEnabled() {

        Log.i("WifiTunerConnectActivity", "checkStep1");

        boolean wifiEnabled = false;
        if (wifiChecker.isWifiEnabled()) {
            setStatusText(row1StatusView, PrefsManager.getString(
                this, R.string.str_enabled), InfoType.INFO_TYPE_VALID);
            row1OperationView.setVisibility(View.INVISIBLE);
            row2OperationView.setVisibility(View.VISIBLE);

            wifiEnabled = true;
        } else {
            setStatusText(row1StatusView, PrefsManager.getString(
                this, R.string.str_disabled), InfoType.INFO_TYPE_INVALID);
            row1OperationView.setVisibility(View.VISIBLE);
            row2OperationView.setVisibility(View.INVISIBLE);

        }
        return wifiEnabled;

    }

    /**
     * Has three outcomes. An empty connected SSID shows "not available". A connected SSID found
     * among tuner scan results passes only if SysApplication also confirms the tuner Wi-Fi
     * connection, otherwise row 2 shows the illegal-tuner text. Any other SSID shows "ssid (ip)"
     * in the invalid colour. Only the confirmed case returns true.
     */
    private boolean checkWifiConnected() {
        Log.i("WifiTunerConnectActivity", "checkStep2");

        boolean wifiConnected = false;
        String ssid = wifiChecker.getConnectedSsid();

        if (ssid.isEmpty()) {

            setStatusText(row2StatusView, PrefsManager.getString(
                this, R.string.str_wifi_not_avaiable), InfoType.INFO_TYPE_INVALID);
            wifiConnected = false;
        } else {

            findTunerNetworks();
            List searchedResults = findTunerNetworks();
            boolean isScanSsid = containsSsid(searchedResults, ssid);
            String ipAddress = wifiChecker.getIpAddress2();

            String statusText = ssid + " (" + ipAddress + ")";

            if (isScanSsid) {
                if (!((SysApplication) this.getApplication()).isTunerWifiConnected()) {
                    setStatusText(row2StatusView, PrefsManager.getString(
                        this, R.string.str_wifituner_illegal), InfoType.INFO_TYPE_INVALID);
                    wifiConnected = false;
                } else {
                    setStatusText(row2StatusView, statusText, InfoType.INFO_TYPE_VALID);
                    wifiConnected = true;
                }
            } else {
                setStatusText(row2StatusView, statusText, InfoType.INFO_TYPE_INVALID);
                wifiConnected = false;
            }
        }

        return wifiConnected;
    }

    /**
     * A successful open shows "checking" in row 4 rather than a final result. A failed open shows
     * the inner-error text and reveals the row 4 info link.
     */
    private boolean checkTunerReady() {
        boolean tunerCheckStarted = false;
        if (openTunerSource()) {
            setStatusText(row4StatusView, PrefsManager.getString(
                this, R.string.str_checking), InfoType.INFO_TYPE_NORMAL);
            tunerCheckStarted = true;
        } else {
            setStatusText(row4StatusView, PrefsManager.getString(
                this, R.string.str_wifituner_inner_error), InfoType.INFO_TYPE_INVALID);
            row4OperationView.setVisibility(View.VISIBLE);
            tunerCheckStarted = false;
        }
        return tunerCheckStarted;
    }

    /**
     * Also hides the row 4 info link, which only checkTunerReady makes visible again, on failure.
     */
    private void showWaitingStatus() {
        setStatusText(row2StatusView, PrefsManager.getString(
            this, R.string.str_waiting), InfoType.INFO_TYPE_NORMAL);
        setStatusText(row4StatusView, PrefsManager.getString(
            this, R.string.str_waiting), InfoType.INFO_TYPE_NORMAL);

        row4OperationView.setVisibility(View.INVISIBLE);
    }

    private BroadcastReceiver wifiReceiver = new WifiStateReceiver(this);

    /**
     * Posts the init result to uiHandler as MSG_STEP6, with arg1 set to 1 for success or 0 for
     * failure, delayed by 100 ms.
     */
    @Override
    public void onInitEnd(boolean result, String arg2) {
        super.onInitEnd(result, arg2);
        Log.i("WifiTunerConnectActivity", "onInitEnd");
        Message m = new Message();
        m.arg1 = result ? 1 : 0;
        m.what = MSG_STEP6;
        uiHandler.sendMessageDelayed(m, 100);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only USB or Wi-Fi tuner configurations use this screen; others finish before any view or
        // receiver is set up.
        if (!(DeviceConfig.isUsbTuner() || DeviceConfig.isWifiTuner())) {
            finish();
            return;
        }

        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wifi_tuner_connect);

        TextView tv = (TextView) findViewById(R.id.tvWifiSettingPage);
        tv.setOnClickListener(new WifiTunerRetryClickListener(this));

        offlineModeView = (TextView) findViewById(R.id.tvOfflineMode);
        // The offline-mode link is made visible and wired to exit only when offline mode is
        // configured.
        if (DeviceConfig.isOfflineMode()) {
            offlineModeView.setVisibility(View.VISIBLE);
            offlineModeView.setOnClickListener(new WifiTunerExitClickListener(this));
        }

        row1StatusView = (TextView) findViewById(R.id.tvRow1_status);
        row2StatusView = (TextView) findViewById(R.id.tvRow2_status);
        row4StatusView = (TextView) findViewById(R.id.tvRow4_status);

        row1OperationView = (TextView) findViewById(R.id.tvRow1_operation);
        row2OperationView = (TextView) findViewById(R.id.tvRow2_operation);
        row4OperationView = (TextView) findViewById(R.id.tvRow4_operation);

        row1OperationView.setOnClickListener(new WifiScanClickListener(this));
        row2OperationView.setOnClickListener(new WifiTunerRefreshClickListener(this));
        row4OperationView.setOnClickListener(new WifiTunerInfoClickListener(this));

        wifiChecker = new WifiHelper(this);

        // One receiver covers scan results, Wi-Fi on/off, network state, signal strength,
        // supplicant, network id and connectivity changes.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(wifiReceiver, intentFilter);     
    }

    /**
     * Unregisters only when wifiChecker is set, which happens in the same onCreate path that
     * registers the receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wifiChecker != null) {
            unregisterReceiver(wifiReceiver);
        }
        Log.i("WifiTunerConnectActivity", "unregisterReceiver(mBReceiver)");
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // Every Back press, repeats included, tears down all tracked activities and ends the
        // process through SysApplication.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((SysApplication) getApplication()).exitAllActivities();
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * Pending STEP1 and STEP7 messages are removed so they do not run while paused; other message
     * codes stay queued.
     */
    @Override
    protected void onPause() {
        super.onPause();

        uiHandler.removeMessages(MSG_STEP1);
        uiHandler.removeMessages(MSG_STEP7);
    }

    /**
     * Reruns the whole checklist, so changes made in the Wi-Fi settings screen show when the user
     * returns.
     */
    @Override
    protected void onResume() {
        super.onResume();

        checkAllSteps();
    }

    private PopupWindow popupWindow = null;
}
