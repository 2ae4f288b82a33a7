/*
 * Passes Wi-Fi broadcasts to the Wi-Fi tuner connect screen. When scan results arrive and the
 * checker still wants a rescan, message 2 is queued five seconds later and starts a new scan, so
 * scans repeat. Network state changes go to updateNetworkState and Wi-Fi on/off changes go to
 * updateWifiState; supplicant changes are only logged.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

class WifiStateReceiver extends BroadcastReceiver {
    final WifiTunerConnectActivity activity;
    WifiStateReceiver(WifiTunerConnectActivity activity) {
        this.activity = activity;
    }
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("WifiTunerConnectActivity", "receive intent:" + intent + " context:" + context);
        if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            if (activity.wifiChecker.needsRescan()) {
                // rescan the network after 5 seconds
                activity.uiHandler.sendEmptyMessageDelayed(2, 5 * 1000);
            }
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            // getParcelableExtra returns null when the extra is absent, and networkinfo is passed
            // on as read.
            NetworkInfo networkinfo = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            WifiInfo wifiinfo = (WifiInfo) intent
                    .getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);

            Log.i("WifiTunerConnectActivity", "[rowan check] =========================>");
            if (null != wifiinfo) {
                Log.i("WifiTunerConnectActivity",
                        "ssid: " + wifiinfo.getSSID());
            }
            activity.updateNetworkState(networkinfo);

            Log.i("WifiTunerConnectActivity", "[rowan check] <=========================");

        } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // A missing extra reads as 0, the value of WifiManager.WIFI_STATE_DISABLING.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            Log.i("WifiTunerConnectActivity", "wifiState: " + wifiState);
            activity.updateWifiState(wifiState);

        } else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            SupplicantState supState = (SupplicantState) intent
                    .getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            Log.i("WifiTunerConnectActivity",
                    "[SUPPLICANT_STATE_CHANGED_ACTION] supplicantState: "
                            + supState.toString());
        }
    }
}
