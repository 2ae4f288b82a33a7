package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;
import android.widget.RadioButton;

/**
 * An age button of the parental page: the other five are unchecked and its age limit is saved.
 */
class AgeLimitListener implements View.OnClickListener {
    final MainActivity activity;
    final int age;
    final RadioButton[] others;
    AgeLimitListener(MainActivity parentActivity, int age, RadioButton... others) {
        activity = parentActivity;
        this.age = age;
        this.others = others;
    }
    @Override
    public void onClick(View v) {
        for (RadioButton other : others) {
            other.setChecked(false);
        }
        ParentalPasswordStore.getInstance().setAgeLimit(activity, age);
    }
}
