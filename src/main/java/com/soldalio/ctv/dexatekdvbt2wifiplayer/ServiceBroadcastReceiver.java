/*
 * Reacts to screen broadcasts and app-wide broadcasts on the activity's behalf. Screen-on and
 * resume do nothing. Screen-off and entering background select service -2, which the logs describe
 * as closing the tuner. Exit asks the activity to quit, and play-current starts live playback of
 * the current channel.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ServiceBroadcastReceiver extends BroadcastReceiver {
	final MainActivity activity;
	ServiceBroadcastReceiver(MainActivity instance) {
		this.activity = instance;
	}
	@Override
            public void onReceive(Context context, Intent intent) {
                // Each received intent must carry an action, since equals is called on it
                // directly.
                String action = intent.getAction ();
                Log.i(MainActivity.TAG,"receive action:"+action +" context:" + context);
                if(action.equals(Intent.ACTION_SCREEN_ON) || action.equals("com.soldalio.resumefrombackground")){//resume from screen off
                }else if(action.equals(Intent.ACTION_SCREEN_OFF) || action.equals("com.soldalio.enterbackground")){//enter screen off
                    // Nothing is closed when there is no session or when DeviceConfig reports the
                    // tuner in use.
                    if(this.activity.session ==null)return;
                    if (DeviceConfig.isTunerInUse()) return;
                    if(this.activity.session.select("service",-2).failed()){
                        Log.e(MainActivity.TAG, "select -2 found error, close tuner failed");
                    }
                    else{
                        Log.e(MainActivity.TAG, "select -2 OK, close tuner succeed");
                    }
                }else if(action.equals("com.soldalio.exitapp")) {
                    Log.i(MainActivity.TAG, "receive BROADACTION_EXIT, context:" + context);
                    this.activity.exitApp();
                }else if(action.equals("com.soldalio.playcurrentservice")){
                    Log.i(MainActivity.TAG, "receive BROADACTION_PLAYCURRENTSERVICE, context:" + context);
                    // The stored current channel id is turned into a list position, which
                    // PlaybackActivity receives as servicePosition together with isLive true.
                    int index = this.activity.prefs.getChannelPosition(this.activity.prefs.getCurrentChannelId());
                    Intent in = new Intent();
                    in.putExtra("isLive", true);
                    in.putExtra("servicePosition", index);
                    in.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    in.setClass(this.activity, PlaybackActivity.class);
                    this.activity.startActivity(in);
                }
            }
}
