/*
 * Receives screen on and off and the app's own background and resume broadcasts for
 * ChannelScanActivity. It logs every action it receives along with the context; none of the four
 * matched actions leads to further work.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ChannelScanReceiver extends BroadcastReceiver {

    final ChannelScanActivity activity;

    ChannelScanReceiver(ChannelScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("ChannelScanActivity", "[ChannelScanActivity] receive action:"
                + action + " context:" + context);
        if (action.equals("android.intent.action.SCREEN_ON")) {

        } else if (action.equals("com.soldalio.resumefrombackground")) {

        } else if (action.equals("android.intent.action.SCREEN_OFF")) {

        } else if (action.equals("com.soldalio.enterbackground")) {

        }
    }
}
