/*
 * When stopped, queues code 12 on the activity's uiHandler with zero delay instead of acting
 * directly.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.util.Log;

	class ThumbnailPlaybackEndListener implements StopListener {
	final MainActivity activity;
	ThumbnailPlaybackEndListener(MainActivity parentActivity) {
		activity = parentActivity;
	}

	public void onStop()
	{
		Log.i(MainActivity.TAG, "onThumbPlaybackEnd!!!!!!!");
		activity.uiHandler.sendEmptyMessageDelayed(12, 0L);
	}
}
