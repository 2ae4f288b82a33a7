package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.widget.CompoundButton;

/**
 * Drugs check box of the parental page: saves whether drugs content is blocked.
 */
class DrugsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;
    DrugsCheckedListener(MainActivity parentActivity) {
        activity = parentActivity;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ParentalPasswordStore.getInstance().setDrugsBlocked(activity, isChecked);
    }
}
