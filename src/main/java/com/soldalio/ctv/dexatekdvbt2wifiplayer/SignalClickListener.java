package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.util.Log;
import android.view.View;

/**
 * Counts taps on the signal icon while the bar is up. Five taps trigger the code action, and in
 * alternate mode every tap triggers the alternate action.
 */
class SignalClickListener implements View.OnClickListener {
	final ControlBar control;

	SignalClickListener(ControlBar control) {
		this.control = control;
	}

	public void onClick(View v) {
		if (!control.isControlEnabled())
			return;

		// Each tap keeps the bar visible so a five-tap sequence is not cut off by auto-hide.
		control.scheduleAutoHide();
		control.signalClickCount++;

		Log.i(ControlBar.TAG, "Signal Clicked: " + control.signalClickCount);

		if (control.isAltActionBlocked()) {
			control.onSignalAltAction();
			control.signalClickCount = 0;
		} else if (control.signalClickCount == 5) {
			control.onSignalCodeEntered();
			control.signalClickCount = 0;
		}
	}
}
