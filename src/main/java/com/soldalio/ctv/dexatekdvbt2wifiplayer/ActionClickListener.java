/*
 * Forwards a click on the view it is attached to into ControlBar.showChannelList on the stored
 * controller.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

	final ControlBar controller;
	ActionClickListener(ControlBar controlBar) {
		controller = controlBar;
	}


	@Override
	public void onClick(View arg0) {
		
		controller.showChannelList();
	}

}
