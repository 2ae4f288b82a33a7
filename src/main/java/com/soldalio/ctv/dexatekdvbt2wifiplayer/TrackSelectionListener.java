/*
 * Passes each message to the activity's prefs handler, and ignores it while prefs is null.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

class TrackSelectionListener implements MessageListener {
	final BaseActivity activity;

	TrackSelectionListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMessage(String message) {
		if (activity.prefs != null) {
			activity.prefs.handleMessage(activity, message);
		}
	}
}
