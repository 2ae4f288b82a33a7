package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.widget.CompoundButton;

/**
 * Violence check box of the parental page: saves whether violence content is blocked.
 */
class ViolenceCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;
    ViolenceCheckedListener(MainActivity parentActivity) {
        activity = parentActivity;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ParentalPasswordStore.getInstance().setViolenceBlocked(activity, isChecked);
    }
}
