package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

/**
 * Channel sort entry of the settings menu: only its background shows, and the sort list is the
 * page shown (pageState 0).
 */
class SortClickListener implements View.OnClickListener {
    final MainActivity activity;
    SortClickListener(MainActivity instance) { this.activity = instance; }

    @Override
    public void onClick(View v) {
        if (activity.sortBg != null) activity.sortBg.setVisibility(View.VISIBLE);
        if (activity.scanBg != null) activity.scanBg.setVisibility(View.INVISIBLE);
        if (activity.deviceBg != null) activity.deviceBg.setVisibility(View.INVISIBLE);
        if (activity.parentalBg != null) activity.parentalBg.setVisibility(View.INVISIBLE);
        activity.pageState = 0;
        MainActivity.showPage(activity, activity.pageState);
    }
}
