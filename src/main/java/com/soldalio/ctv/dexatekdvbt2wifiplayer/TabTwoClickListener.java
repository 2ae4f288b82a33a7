/*
 * Selects settings page 2. Of the four highlight backgrounds, only deviceBg is made visible;
 * pageState becomes 2 and showPage draws the page. The page-1 and page-3 listeners follow the same
 * steps and differ only in which background shows.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class TabTwoClickListener implements View.OnClickListener {
    final MainActivity activity;
    TabTwoClickListener(MainActivity parentActivity) {
        activity = parentActivity;
    }
    @Override
            public void onClick(View v) {
        if (activity.sortBg != null)
            activity.sortBg.setVisibility(View.INVISIBLE);
        if (activity.scanBg != null)
            activity.scanBg.setVisibility(View.INVISIBLE);
        if (activity.deviceBg != null)
            activity.deviceBg.setVisibility(View.VISIBLE);
        if (activity.parentalBg != null)
            activity.parentalBg.setVisibility(View.INVISIBLE);
        activity.pageState = 2;
        MainActivity.showPage(activity, activity.pageState);
            }
}
