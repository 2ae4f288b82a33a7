/*
 * Starts ChannelScanActivity on click. FLAG_ACTIVITY_NO_USER_ACTION marks the launch as not
 * user-initiated, so the current activity's onUserLeaveHint is not called.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Intent;
import android.view.View;

class OpenChannelScanListener implements View.OnClickListener {
	final MainActivity activity;

	OpenChannelScanListener(MainActivity parentActivity) {
		activity = parentActivity;
	}

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setClass(activity, ChannelScanActivity.class);
        activity.startActivity(intent);
    }
}
