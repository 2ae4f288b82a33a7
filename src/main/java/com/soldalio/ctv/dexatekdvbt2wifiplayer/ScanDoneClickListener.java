/*
 * Opens playback by calling openPlayback on the channel scan activity when the attached view is
 * clicked.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class ScanDoneClickListener implements View.OnClickListener {

	final ChannelScanActivity activity;
	ScanDoneClickListener( ChannelScanActivity activity ) { this.activity = activity; }
	@Override
	public void onClick(View v) {
		activity.openPlayback();
	}

	
}
