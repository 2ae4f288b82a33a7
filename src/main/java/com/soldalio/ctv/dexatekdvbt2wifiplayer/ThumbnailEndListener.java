/*
 * Forwards the result string to the activity's uiHandler as code 10, queued with zero delay. When
 * uiHandler is null, the result is only logged and dropped. The workflow argument is not used.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.os.Message;
import android.util.Log;

class ThumbnailEndListener implements SourceListener {
	final MainActivity activity;
	ThumbnailEndListener(MainActivity parentActivity) {
			activity = parentActivity;
	}
	public void onResult(ListenerRegistry workflow, String result)
	{
		if (activity.uiHandler != null)
		{
			Message message = new Message();
			message.what = 10; message.obj = result;
			activity.uiHandler.sendMessageDelayed(message, 0L);
			return;
		}
		Log.i(MainActivity.TAG, "mThumbnailListener-->onThumbEnd()-->mHandler==null");
	}
}
