package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class ChannelScanClickListener2 implements View.OnClickListener {

	final ChannelScanActivity activity;
	ChannelScanClickListener2( ChannelScanActivity activity ) { this.activity = activity; }
	/**
	 * Any click on the bound view opens playback through the scan activity.
	 */
	@Override
	public void onClick(View v) {
		activity.openPlayback();
	}

	
}
