/*
 * Swaps the manual scan page's frequency spinner to the adapter for the chosen bandwidth: position
 * 0 takes the 6 MHz list, position 1 the 7 MHz list, and any other position the 8 MHz list.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;
import android.widget.AdapterView;

/**
 * Bandwidth spinner of the manual scan page: 6, 7 or 8 MHz shows that raster's frequencies.
 */
class BandwidthSelectListener implements AdapterView.OnItemSelectedListener {
    final MainActivity activity;
    BandwidthSelectListener(MainActivity parentActivity) {
        activity = parentActivity;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            activity.frequencySpinner.setAdapter(activity.frequencyAdapter6MHz);
        } else if (position == 1) {
            activity.frequencySpinner.setAdapter(activity.frequencyAdapter7MHz);
        } else {
            activity.frequencySpinner.setAdapter(activity.frequencyAdapter8MHz);
        }
    }
    /**
     * Nothing selected leaves the frequency spinner on the adapter it last had.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
