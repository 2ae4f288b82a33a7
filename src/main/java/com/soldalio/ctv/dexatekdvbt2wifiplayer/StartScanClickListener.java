/*
 * Starts the channel scan screen from the scan-preparation screen when its bound view is clicked.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Intent;
import android.view.View;

class StartScanClickListener implements View.OnClickListener {

	final ScanPrepareActivity activity ;
	StartScanClickListener (ScanPrepareActivity activity) { this.activity = activity; } 
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NO_USER_ACTION suppresses onUserLeaveHint on the activity being left.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		// The explicit class target resolves straight to ChannelScanActivity in this app.
		intent.setClass(activity, ChannelScanActivity.class);
		activity.startActivity(intent);
	}

}
