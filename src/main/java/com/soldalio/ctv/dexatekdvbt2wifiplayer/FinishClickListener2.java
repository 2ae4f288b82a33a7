package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class FinishClickListener2 implements View.OnClickListener {
    final WelcomeActivity activity;

    FinishClickListener2(WelcomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Any click closes the welcome screen.
     */
    public void onClick(View view) {
        activity.finish();
    }
}
