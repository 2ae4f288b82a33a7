/*
 * Toggles the more-menu popup: it dismisses the popup when it is showing, and otherwise asks the
 * activity to show it. Clicks are ignored while the activity is flagged as in the background.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class ToggleMenuListener implements View.OnClickListener {
    final MainActivity activity;
    ToggleMenuListener(MainActivity parentActivity) {
        activity = parentActivity;
    }
    @Override
            public void onClick(View v) {
                if (activity.inBackground) return;
                if (activity.moreMenuWindow != null && activity.moreMenuWindow.isShowing()) {
                    activity.moreMenuWindow.dismiss();
                } else {
                    activity.showMoreMenu();
                }
            }
}
