/*
 * Reacts to the tuner going away: a USB detach when the device uses a USB tuner, or a network
 * state change when it uses a Wi-Fi tuner. It checks the connection again and, if the tuner is
 * gone, pops activities off the application's stack and finishes them. The loop stops at the Wi-Fi
 * connect screen (for Wi-Fi tuners) or at the main screen, which is told of the detach first;
 * whichever screen stops it is pushed back so it stays on the stack.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.soldalio.usbtuner.Bridge;

class UsbWifiStateReceiver extends BroadcastReceiver {
    final SysApplication application;

    UsbWifiStateReceiver(SysApplication application) {
        this.application = application;
    }

    public void onReceive(Context context,Intent intent) {
        Activity inProcessingAct;
        String action=intent.getAction();
        Log.i("SysApplication","receive intent:" + intent + " context:" + context);
        if((UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action) && DeviceConfig.isUsbTuner()) ||
                (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action) && DeviceConfig.isWifiTuner()) ) {
            boolean isTunerConnected = false;

            if (DeviceConfig.isUsbTuner()) {
                UsbManager usbMgr = (UsbManager) context.getSystemService(
                        Context.USB_SERVICE);
                // CheckDevice returning 0 counts as connected; any other value counts as not
                // connected.
                if (Bridge.getBridge().CheckDevice(usbMgr) == 0) {
                    isTunerConnected = true;
                } else {
                    isTunerConnected = false;
                }
            }
            // When both tuner types are configured, the Wi-Fi result replaces the USB one.
            if(DeviceConfig.isWifiTuner()){
                isTunerConnected=application.isTunerWifiConnected();
            }
            if(!isTunerConnected) {
                try {
                    // The stack is unwound from the top. For a stack of MainActivity under
                    // ChannelScanActivity, the scan screen is stopped, stored and finished, then
                    // MainActivity is notified and kept.
                    while (application.activityStack.size() != 0) {
                        inProcessingAct = (Activity) application.activityStack.pop();
                        // getLocalClassName gives the name relative to the app package, so these
                        // checks match only classes in this package.
                        if ((inProcessingAct.getLocalClassName().equals("WifiTunerConnectActivity"))
                                && DeviceConfig.isWifiTuner()) {
                            application.activityStack.push(inProcessingAct);
                            break;
                        }
                        // The scan screen stops and stores its scan before it is finished below.
                        if (inProcessingAct.getLocalClassName().equals("ChannelScanActivity")) {
                            ChannelScanActivity act = (ChannelScanActivity) inProcessingAct;
                            act.stopAndStoreScan();

                        }
                        if (inProcessingAct.getLocalClassName().equals("MainActivity")) {
                            MainActivity act = (MainActivity) inProcessingAct;
                            act.onTunerDetached();
                            application.activityStack.push(inProcessingAct);
                            break;
                        }
                        inProcessingAct.finish();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
