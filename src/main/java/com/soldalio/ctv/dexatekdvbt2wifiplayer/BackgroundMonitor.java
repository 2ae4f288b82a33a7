package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Background monitor of the scan and playback screens, started on resume and stopped on pause.
 * Once a second it checks that the app is still in front (a process of this package foreground
 * or visible, as BaseActivity judges it on stop); when it has left, it sends
 * "com.soldalio.enterbackground" once, so the screens' receivers react as on going to the
 * background.
 */
public class BackgroundMonitor {
    private Timer timer = null;

    public void start(Context context) {
        stop();
        final Context appContext = context.getApplicationContext();
        timer = new Timer("BackgroundMonitor", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isAppInForeground(appContext)) {
                    Log.i("BackgroundMonitor", "app left the foreground");
                    appContext.sendBroadcast(new Intent("com.soldalio.enterbackground"));
                    cancel();
                }
            }
        }, 1000, 1000);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private static boolean isAppInForeground(Context context) {
        ActivityManager ami = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processes = ami.getRunningAppProcesses();
        // With no process list nothing is known, and nothing is sent.
        if (processes == null) {
            return true;
        }
        for (RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())
                    && (process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || process.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE)) {
                return true;
            }
        }
        return false;
    }
}
