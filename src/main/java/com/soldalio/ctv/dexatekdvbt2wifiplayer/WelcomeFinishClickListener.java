/*
 * Click listener that closes the WelcomeActivity it was built with; the clicked view is never
 * read, so any view can share it.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class WelcomeFinishClickListener implements View.OnClickListener {
    final WelcomeActivity activity;

    WelcomeFinishClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Any click closes the welcome screen.
     */
    public void onClick(View view) {
        activity.finish();
    }
}
