/*
 * Switches the active tab to 0 and redraws the tab buttons, skipping both steps when tab 0 is
 * already active.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class ModeZeroClickListener implements View.OnClickListener{
	final MainActivity activity;
	ModeZeroClickListener (MainActivity parentActivity) {
		activity = parentActivity;
	}
	@Override
	public void onClick(View v) {
        if (activity.activeTab != 0) {
            activity.activeTab = 0;
            MainActivity.updateTabButtons(activity, activity.activeTab);
        }
	}
}
