/*
 * Starts a manual scan. The Scan button copies the spinners' selected frequency, bandwidth and
 * frontend as strings into the intent's extras, adds isManualScan, and opens ChannelScanActivity.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Intent;
import android.view.View;

/**
 * Scan button of the manual scan page: opens ChannelScanActivity on the chosen frequency (kHz),
 * bandwidth (MHz) and frontend.
 */
class ManualScanClickListener implements View.OnClickListener {
    final MainActivity activity;
    ManualScanClickListener(MainActivity parentActivity) {
        activity = parentActivity;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("isManualScan", true);
        // The cast expects each spinner to hold String items; any other item type throws
        // ClassCastException.
        intent.putExtra("frequency", (String) activity.frequencySpinner.getSelectedItem());
        intent.putExtra("bandWidth", (String) activity.bandwidthSpinner.getSelectedItem());
        intent.putExtra("frontend", (String) activity.frontendSpinner.getSelectedItem());
        // This flag keeps the main activity from getting onUserLeaveHint when the scan screen
        // opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setClass(activity, ChannelScanActivity.class);
        activity.startActivity(intent);
    }
}
