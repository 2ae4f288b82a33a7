/*
 * Application object that tracks open activities on a stack, registers a tuner-state broadcast
 * receiver at startup, and can send one analytics view. Activities call addActivity and
 * removeActivity to keep activityStack current. exitApp and exitAllActivities pop the stack from
 * the top, release the MainActivity session, finish each activity and then end the process.
 * onCreate initializes DeviceConfig first, and the tuner-type checks in this class read from it.
 * The exiting flag is set through setExiting and read through isExiting by activities that finish
 * themselves during shutdown.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Stack;

public class SysApplication extends Application implements ComponentCallbacks2 {

    /**
     * Raw stack of Activity objects with the most recently added on top; entries are cast back to
     * Activity whenever they are popped or read.
     */
    Stack activityStack = new Stack();
    /**
     * One receiver instance shared by both possible registrations in onCreate.
     */
    private final BroadcastReceiver wifiReceiver = new UsbWifiStateReceiver(this);
    /**
     * Set through setExiting; WelcomeActivity reads it in onResume and finishes when it is true.
     */
    private boolean exiting = false;

    /**
     * Picks the analytics client id. For a Wi-Fi tuner it is the BSSID of the connected access
     * point, and otherwise it is the device's MAC. It returns null when the Wi-Fi service or its
     * connection info is unavailable.
     */
    private String getWifiAddress() {
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo wi = wm.getConnectionInfo();
            if (wi != null) {
                Log.i("SysApplication", "BSSID: " + wi.getBSSID());
                Log.i("SysApplication", "SSID: " + wi.getSSID());
                Log.i("SysApplication", "MAC: " + wi.getMacAddress());
                if (DeviceConfig.isWifiTuner()) {
                    Log.i("SysApplication", "Is Wifi tuner, so use BSSID: " + wi.getBSSID());
                    return wi.getBSSID();
                }
                return wi.getMacAddress();
            }
        }
        return null;
    }

    /**
     * Pops every tracked activity from the top and collects their class names between angle
     * brackets. The one named MainActivity gets releaseSession before it is finished. The finally
     * block calls System.exit(0) whether or not an exception occurred.
     */
    public String exitAllActivities() {
        String str = "<";
        Activity activity;
        try {
            while (activityStack.size() != 0) {
                activity = (Activity) activityStack.pop();
                str += activity.getLocalClassName() + "\r\n";
                // Matched by local class name, so only an activity named exactly MainActivity is
                // cast and has its session released.
                if (activity.getLocalClassName().equals("MainActivity")) {
                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.releaseSession();
                }
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.exit(0);
        }
        str += ">";
        return str;
    }

    /**
     * Pushes an activity only if it is not already on the stack, so repeated calls from the same
     * activity leave a single entry.
     */
    public void addActivity(Activity activity) {
        Log.d("TRACE", "AddActivity+" + activity.getLocalClassName());

        if (activity != null) {
            //判断是否包含
            if (!activityStack.contains(activity)) {
                try {
                    activityStack.push(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public void setExiting(boolean exiting) {
        this.exiting = exiting;
    }

    /**
     * Same teardown as exitAllActivities, but it also logs the collected names just before the
     * process exits.
     */
    public String exitApp() {

        String str = "<";
        try {
            while (activityStack.size() != 0) {
                Activity activity = (Activity) activityStack.pop();
                str += activity.getLocalClassName() + "\r\n";
                if (activity.getLocalClassName().equals("MainActivity")) {
                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.releaseSession();

                }
                activity.finish();

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Log.i("SysApplication", "push: " + str);
            System.exit(0);
        }
        str += ">";
        return str;

    }

    /**
     * 出栈操作，将该Activity移除堆栈
     */
    public void removeActivity(Activity activity) {
        Log.d("TRACE", "RemoveActivity+" + activity.getLocalClassName());

        // Returns early when the activity is not tracked, so the pop loop below reaches its target
        // before emptying the stack.
        if (!activityStack.contains(activity)) {
            return;
        }

        assert (activity != null);

        // Pops entries into tmpStack until the target is found, drops the target, then pushes
        // tmpStack back so the other activities keep their order. For example, removing B from
        // A,B,C (C on top) pops C, pops B, then pushes C back, leaving A,C.
        Stack tmpStack = new Stack();

        try {
            while (activityStack.size() != 0) {
                Activity tmpActivity = (Activity) activityStack.pop();
                if (tmpActivity == activity) {
                    break;
                }
                tmpStack.push(tmpActivity);
            }

            while (tmpStack.size() != 0) {
                Activity tmpActivity = (Activity) tmpStack.pop();
                activityStack.push(tmpActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans from the top of the stack downward and returns true at the first activity whose local
     * class name is MainActivity; an empty stack gives false.
     */
    public boolean containsMainActivity() {
        boolean res = false;

        String str = "<";
        int i = activityStack.size() - 1;
        Activity activity;
        for (; i >= 0; --i) {
            activity = (Activity) activityStack.get(i);
            if (activity != null) {
                str += activity.getLocalClassName() + "\r\n";
                if (activity.getLocalClassName().equals("MainActivity")) {
                    res = true;
                    break;
                }

            }
        }
        return res;
    }

    /**
     * Builds a tracker from the ci_tracker_cfg XML and sends one app-view hit. The client id comes
     * from getWifiAddress, and the screen name joins model, manufacturer and tuner name with
     * underscores. For example, model X1 from maker Y with tuner Z gives X1_Y_Z.
     */
    public void sendAnalytics() {
        Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.ci_tracker_cfg);
        if (tracker != null) {
            tracker.setAppInstallerId(getPackageName());
            String clientId = getWifiAddress();
            tracker.setClientId(clientId);
            String screenName = Build.MODEL + "_" + Build.MANUFACTURER + "_" + DeviceConfig.getTunerName();
            tracker.setScreenName(screenName);
            Log.i("SysApplication", "screen name: " + screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
            Log.i("SysApplication", "send GAT ==>");
        }
    }
    
    public boolean isExiting() {
        return exiting;
    }

    /**
     * True only for a Wi-Fi tuner named SianoMeronWiFi whose current SSID contains one of
     * WifiTunerConnectActivity.DEVICE_SSIDS. Every other tuner configuration returns false without
     * querying the Wi-Fi service.
     */
    public boolean isTunerWifiConnected() {
        if (DeviceConfig.isWifiTuner() && DeviceConfig.getTunerName().equals("SianoMeronWiFi")) {
            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();
            if (wi != null) {
                boolean isDtvWifiDeviceFound = false;
                for (int i = 0; i < WifiTunerConnectActivity.DEVICE_SSIDS.length; i++) {
                    // This is a substring match, so the double quotes Android puts around SSIDs do
                    // not block a match.
                    if (wi.getSSID().contains(WifiTunerConnectActivity.DEVICE_SSIDS[i])) {
                        Log.i("SysApplication", "Found Device: " + wi.getSSID());
                        isDtvWifiDeviceFound = true;
                    }
                }
                if (isDtvWifiDeviceFound) {
                    return true;
                }
            }
        }
        
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("SysApplication", "OnCreate");
        (new DeviceConfig(this)).init(this);
        // USB tuners listen for device detach and Wi-Fi tuners for network state changes; if
        // neither tuner type is configured, no receiver is registered.
        if (DeviceConfig.isUsbTuner()) {
            IntentFilter filter = new IntentFilter(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED);
            registerReceiver(wifiReceiver, filter);
        }
        if (DeviceConfig.isWifiTuner()) {
            IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerReceiver(wifiReceiver, filter);
        }
        Log.i("SysApplication", "mac: " + getWifiAddress());
    }

    /**
     * Logs the event and requests a garbage collection after the framework's own handling.
     */
    @Override
    public void onLowMemory() {
        Log.i("SysApplication", "onLowMemory");
        super.onLowMemory();
        System.gc();
    }

}
