/*
 * Sends each touch on the overlay's root view to the shared GestureDetector and returns its result
 * as the consumed flag.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.MotionEvent;
import android.view.View;

class ControlBarTouchListener implements View.OnTouchListener {
	final ControlBar control;

	ControlBarTouchListener(ControlBar control) {
		this.control = control;
	}

	public boolean onTouch(View v, MotionEvent event) {
		return control.gestureDetector.onTouchEvent(event);
	}
}
