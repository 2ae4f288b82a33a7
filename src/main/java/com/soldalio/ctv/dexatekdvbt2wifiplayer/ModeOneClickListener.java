/*
 * Switches the active tab to 1 and redraws the tab buttons; a click while tab 1 is already active
 * does nothing.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class ModeOneClickListener implements View.OnClickListener {
	final MainActivity activity;
	ModeOneClickListener(MainActivity parentActivity) {
		activity = parentActivity;
	}
	@Override
	public void onClick(View v) {
        if (activity.activeTab == 1) {return;}

        activity.activeTab = 1;
        MainActivity.updateTabButtons(activity, activity.activeTab);
	}

}
