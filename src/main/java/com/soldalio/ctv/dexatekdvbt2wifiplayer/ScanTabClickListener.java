package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

/**
 * A tab of the scan page's header: shows its pager page (0 region scan, 1 manual scan).
 */
class ScanTabClickListener implements View.OnClickListener {
    final MainActivity activity;
    final int index;
    ScanTabClickListener(MainActivity parentActivity, int index) {
        activity = parentActivity;
        this.index = index;
    }
    @Override
    public void onClick(View v) {
        activity.scanPager.setCurrentItem(index);
    }
}
