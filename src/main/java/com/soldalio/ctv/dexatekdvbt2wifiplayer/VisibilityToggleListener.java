/*
 * On click, restarts the control bar's auto-hide timer and switches the setup container between
 * VISIBLE and GONE. A container in any other state, such as INVISIBLE, is left as it is, and a
 * null container is ignored.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class VisibilityToggleListener implements View.OnClickListener {

	final ControlBar controller;
	VisibilityToggleListener(ControlBar controlBar) {
		controller = controlBar;
	}


	@Override
	public void onClick(View button) {
		controller.scheduleAutoHide();
		if (controller.ctrlSetupContainer != null) {
			if (controller.ctrlSetupContainer.getVisibility() == View.VISIBLE) {
				controller.ctrlSetupContainer.setVisibility(View.GONE);
			} else if (controller.ctrlSetupContainer.getVisibility() == View.GONE) {
				controller.ctrlSetupContainer.setVisibility(View.VISIBLE);
			}
		}
	}

}
