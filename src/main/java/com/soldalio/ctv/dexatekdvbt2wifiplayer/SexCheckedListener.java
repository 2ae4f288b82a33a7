package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.widget.CompoundButton;

/**
 * Sex check box of the parental page: saves whether sex content is blocked.
 */
class SexCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;
    SexCheckedListener(MainActivity parentActivity) {
        activity = parentActivity;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ParentalPasswordStore.getInstance().setSexBlocked(activity, isChecked);
    }
}
