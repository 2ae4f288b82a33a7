/*
 * Resets the channel scan screen to its pre-scan layout on click. It clears the channel info text,
 * deselects the service in the session, sends message 1 to the screen's handler, and puts the
 * progress bar back to zero with its container shown. It then hides the signal-check panel,
 * layout3 and the second button row, and shows the status text and first button row.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;
import android.widget.LinearLayout;

class ChannelScanResetClickListener implements View.OnClickListener {
    final ChannelScanActivity activity;

    ChannelScanResetClickListener(ChannelScanActivity activity) {
        this.activity = activity;
    }

    public void onClick(View paramView) {
        if (activity.channelInfo != null) {
            activity.channelInfo.setText("");
        }
        // An index of -1 selects no service, so a new scan starts from no chosen channel.
        activity.session.select("service", -1);
        if (activity.uiHandler != null) {
            activity.uiHandler.sendEmptyMessage(1);
        }
        if (activity.scanProgress != null) {
            activity.scanProgress.setProgress(0);
            activity.scanProgress.setVisibility(View.VISIBLE);
            View localView = activity.findViewById(R.id.scan_progress_container);
            if (localView != null) {
                localView.setVisibility(View.VISIBLE);
            }
        }
        ((LinearLayout) activity.findViewById(R.id.llSignalCheckInfo)).setVisibility(View.GONE);
        if (activity.statusText != null) {
            activity.statusText.setVisibility(View.VISIBLE);
        }
        if (activity.buttonLayout1 != null) {
            activity.buttonLayout1.setVisibility(View.VISIBLE);
        }
        if (activity.layout3 != null) {
            activity.layout3.setVisibility(View.GONE);
        }
        if (activity.buttonLayout2 != null) {
            activity.buttonLayout2.setVisibility(View.GONE);
        }
    }
}
