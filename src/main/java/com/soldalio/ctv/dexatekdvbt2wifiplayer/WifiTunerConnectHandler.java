/*
 * Drives the Wi-Fi tuner connect screen through messages on its handler. Message 6 reports tuner
 * init: success loads the preset or restores the cached scan, marks row 4 OK and queues message 7,
 * which finishes the screen three seconds later. Failure marks row 4 with an error and shows its
 * operation button. Message 2 starts a Wi-Fi scan, 3 and 4 do nothing, and 1 polls every 500 ms
 * until the tuner is connected, then relaunches the app's launch activity.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.soldalio.usbtuner.Bridge;

class WifiTunerConnectHandler extends Handler {
    final WifiTunerConnectActivity activity;

    WifiTunerConnectHandler(WifiTunerConnectActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message paramMessage) {
        int what = paramMessage.what;
        boolean isTunerConnected=false;
        switch (what) {
            // default is listed first, but a switch matches by value, so it runs only for codes
            // with no case of their own.
            default:
                super.handleMessage(paramMessage);
                break;
            case 6: // tuner init result, arg1 == 1 on success
                if (paramMessage.arg1 == 1) {
                    Log.i("WifiTunerConnectActivity", "Tuner init successed!");
                    PrefsManager.channelListInitialized = true;
                    // A stored preset takes priority over the cached scan; the session gets the
                    // same cache path the restorescan command uses.
                    if (PrefsManager.hasPreset(activity)) {
                        int channel = PrefsManager.getPresetType(activity);
                        int programNumber = PrefsManager.getPresetIndex(activity);
                        activity.session.execute("load preset " + channel + " " + programNumber);
                    } else {
                        activity.session.setCachePath(activity.prefs.getCachePath());
                        activity.session.execute("restorescan " + activity.prefs.getCachePath());
                        Log.i("WifiTunerConnectActivity", "restore scan from:" + activity.prefs.getCachePath());
                    }
                    // In offline mode the offline notice is hidden on success and shown again on
                    // failure.
                    if (DeviceConfig.isOfflineMode()) {
                        activity.offlineModeView.setVisibility(View.INVISIBLE);
                    }
                    activity.setStatusText(activity.row4StatusView, PrefsManager.getString(activity, R.string.str_ok), InfoType.INFO_TYPE_VALID);
                    // Message 7 finishes the activity 3000 ms later, so the OK status stays
                    // visible meanwhile.
                    activity.uiHandler.sendEmptyMessageDelayed(7, 3000);
                } else {
                    Log.e("WifiTunerConnectActivity", "Tuner init failed!!");
                    if (DeviceConfig.isOfflineMode()) {
                        activity.offlineModeView.setVisibility(View.VISIBLE);
                    }
                    activity.setStatusText(activity.row4StatusView, PrefsManager.getString(activity, R.string.str_wifituner_inner_error), InfoType.INFO_TYPE_INVALID);
                    // Row 4's operation view is shown only on failure, giving the user a next
                    // step.
                    activity.row4OperationView.setVisibility(View.VISIBLE);
                }
                break;
            case 2: // scan network
                Log.i("WifiTunerConnectActivity", "MSG: " + "MSG_SCAN_NETWORK");
                activity.wifiChecker.startWifiScan();
                break;
            // Codes 3 and 4 are consumed without action, unlike unknown codes, which reach
            // Handler's default.
            case 3:
                break;
            case 4:
                break;
            case 1: // poll until the tuner is connected
                // Removing queued 1 messages first keeps only one poll pending when 1 is sent
                // again while a delayed one waits.
                activity.uiHandler.removeMessages(1);
                isTunerConnected=false;
                if(DeviceConfig.isUsbTuner()) {
                    // "usb" is the value of Context.USB_SERVICE; CheckDevice returning 0 means the
                    // tuner is present.
                    if (Bridge.getBridge().CheckDevice((UsbManager) activity.getApplicationContext().getSystemService("usb")) == 0) {
                        isTunerConnected = true;
                    }
                }
                // When both tuner types are configured, the Wi-Fi result replaces the USB one.
                if(DeviceConfig.isWifiTuner()){
                    isTunerConnected=((SysApplication)activity.getApplication()).isTunerWifiConnected();
                }
                if (isTunerConnected) {
                    Intent intent = activity.getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
                    // CLEAR_TOP closes the activities above an existing instance of the launch
                    // activity in the task instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                } else {
                    // One check every 500 ms, so ten failed checks span about five seconds;
                    // polling continues until connected.
                    activity.uiHandler.sendEmptyMessageDelayed(1, 500);
                }
                break;
            case 7: // finish
                activity.finish();
                break;
        }

    }
}
