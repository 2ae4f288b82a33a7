package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the screen on while the grid guide is resumed: its EPG collection dwells a minute on each
 * frequency and stops when the screen pauses, so the screen must not time out meanwhile.
 */
class ResumeHelper {
    private Activity activity = null;

    /** On resume. */
    void keepScreenOn(Activity resumed) {
        this.activity = resumed;
        resumed.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** On pause. */
    void releaseScreen() {
        if (this.activity != null) {
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.activity = null;
        }
    }
}
