/*
 * This receiver reacts to device broadcasts during playback: screen off or entering background,
 * music-service stop or pause commands, and battery changes. DeviceConfig.isBackgroundPlayback()
 * decides which of these suspends playback. A suspend is attempted only while playState.suspended
 * is false, so an already suspended state is left alone.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class PlaybackStateReceiver extends BroadcastReceiver {
    final PlaybackActivity activity;

    PlaybackStateReceiver(PlaybackActivity playbackactivity) {
        activity = playbackactivity;
    }

    public void onReceive(Context context, Intent intent) {
        String s = intent.getAction();
        Log.i("PlaybackActivity", (new StringBuilder()).append("[PlaybackActivity] receive action:").append(s).append(" context:").append(context).toString());
        // Screen-on and resume-from-background actions skip every branch and have no effect here.
        if (!s.equals("android.intent.action.SCREEN_ON") && !s.equals("com.soldalio.resumefrombackground")) {
            if (s.equals("android.intent.action.SCREEN_OFF") || s.equals("com.soldalio.enterbackground")) {
                // When background playback is off, screen off or entering background suspends
                // playback and shows the popup.
                if (!DeviceConfig.isBackgroundPlayback() && !activity.playState.suspended)
                {
                    activity.suspendPlayback();
                    activity.showPlayPopup();
                }
            } else if (s.equals("android.intent.action.BATTERY_CHANGED")) {
                    int i = intent.getIntExtra("level", 0);
                    int j = intent.getIntExtra("scale", 100);
                    // Converts the level to a percentage, so level 45 at scale 50 gives 4500 / 50
                    // = 90. The integer division drops any fraction.
                    int k = (100 * i) / j;
                    activity.updateBattery(k);
                    Log.i("PlaybackActivity", (new StringBuilder()).append("level: ").append(i).append(", scale: ").append(j).append(", battery: ").append(k).append("%").toString());
            } else if (s.equals("com.android.music.musicservicecommand")) {
                String CommandAction = intent.getStringExtra("command");
                // A stop or pause command suspends playback only when background playback is on,
                // which is the opposite condition from the screen-off branch.
                if (CommandAction != null && (CommandAction.equals("stop") || CommandAction.equals("pause"))
                    && DeviceConfig.isBackgroundPlayback() && !activity.playState.suspended) {
    				activity.suspendPlayback();
                }
            }
        }
    }
}
