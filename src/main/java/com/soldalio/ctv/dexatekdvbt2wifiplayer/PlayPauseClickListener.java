/*
 * On click, restarts the control bar's auto-hide timer and flips the mute state, passing true as
 * the second argument. It then refreshes the volume display.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {

	final ControlBar controller;
	PlayPauseClickListener(ControlBar controlBar) {
		controller = controlBar;
	}


	@Override
	public void onClick(View button) {
		controller.scheduleAutoHide();		
		boolean isMute = controller.isMuted();		
		controller.setMute(! isMute, true);
		controller.refreshVolume();
	}

}
