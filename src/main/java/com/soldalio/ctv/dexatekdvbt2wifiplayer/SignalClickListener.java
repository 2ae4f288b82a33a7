package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.util.Log;
import android.view.View;

/**
 * Counts taps on the signal icon while the bar is up. Five taps show the signal status, and while
 * it is shown every tap hides it.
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

		if (control.isSignalStatusShown()) {
			control.hideSignalStatus();
			control.signalClickCount = 0;
		} else if (control.signalClickCount == 5) {
			control.showSignalStatus();
			control.signalClickCount = 0;
		}
	}
}
