/*
 * Turns gestures on the control overlay into actions. A single tap hides the bar, a fling is
 * passed to PlaybackActivity.onSwipeChannel when the context is one, and every other gesture is
 * left unhandled.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

class ControlBarGestureListener implements GestureDetector.OnGestureListener {
	final ControlBar control;

	ControlBarGestureListener(ControlBar control) {
		this.control = control;
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	// let the playback activity handle the fling
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Without a PlaybackActivity context the fling is reported as unhandled.
		boolean fling = false;
		if (control.context != null && control.context instanceof PlaybackActivity)
			fling = ((PlaybackActivity) control.context).onSwipeChannel(e1, e2);
		return fling;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		Log.i(ControlBar.TAG, "PlaybackControl+++++++++++++++++++onSingleTapUp+" + e.getAction());
		control.hide();
		return true;
	}
}
