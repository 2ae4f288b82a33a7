/*
 * Holds off auto-hide while a finger is on the expanded channel list: a down event cancels the
 * 5-second timer, an up event restarts it, and every event is consumed.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.MotionEvent;
import android.view.View;

class ListTouchListener implements View.OnTouchListener {
	final ControlBar control;

	ListTouchListener(ControlBar control) {
		this.control = control;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			control.cancelAutoHide();
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			control.scheduleAutoHide();
		}
		// intercept all touch events
		return true;
	}
}
