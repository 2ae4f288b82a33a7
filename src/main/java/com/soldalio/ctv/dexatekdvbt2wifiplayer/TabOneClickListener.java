/*
 * Selects settings page 1. Of the four highlight backgrounds, only scanBg is made visible;
 * pageState becomes 1 and showPage draws the page. Other code reads pageState back to redraw the
 * current page, as DialogCancelListener does.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class TabOneClickListener implements View.OnClickListener {
    final MainActivity activity;
    TabOneClickListener(MainActivity instance) { this.activity = instance; }

    @Override
    public void onClick(View v) {
        if (activity.sortBg != null) activity.sortBg.setVisibility(View.INVISIBLE);
        if (activity.scanBg != null) activity.scanBg.setVisibility(View.VISIBLE);
        if (activity.deviceBg != null) activity.deviceBg.setVisibility(View.INVISIBLE);
        if (activity.parentalBg != null) activity.parentalBg.setVisibility(View.INVISIBLE);
        activity.pageState = 1;
        MainActivity.showPage(activity, activity.pageState);
    }
}
