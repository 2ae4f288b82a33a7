/*
 * Polls for the tuner while the insert-tuner screen is shown. On message 1 it checks for a USB
 * tuner through the bridge or a Wi-Fi tuner through the application. Once the tuner is found, it
 * starts the package's launch activity with clear-top; otherwise it posts message 1 again after
 * 500 ms, so the loop runs until a tuner appears.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;

import com.soldalio.usbtuner.Bridge;

/**
 * Insert-tuner polling loop: message 1 checks every 500 ms whether the tuner is there, and once it
 * is, relaunches the package's launch activity above which this screen is cleared.
 */
class InsertTunerHandler extends Handler {
    final InsertTunerActivity activity;

    InsertTunerHandler(InsertTunerActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message paramMessage) {
        if (paramMessage.what != 1) {
            super.handleMessage(paramMessage);
            return;
        }
        // Clears any queued message 1 on the activity's uiHandler before deciding whether to post
        // the next poll.
        activity.uiHandler.removeMessages(1);
        boolean isTunerConnected = false;
        if (DeviceConfig.isUsbTuner()) {
            UsbManager usbManager = (UsbManager) activity.getApplicationContext().getSystemService("usb");
            // A CheckDevice result of 0 counts as connected; any other value leaves the flag
            // false.
            isTunerConnected = Bridge.getBridge().CheckDevice(usbManager) == 0;
        }
        // When both tuner kinds are configured, this Wi-Fi result replaces the USB one.
        if (DeviceConfig.isWifiTuner()) {
            isTunerConnected = ((SysApplication) activity.getApplication()).isTunerWifiConnected();
        }
        if (isTunerConnected) {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else {
            activity.uiHandler.sendEmptyMessageDelayed(1, 500);
        }
    }
}
