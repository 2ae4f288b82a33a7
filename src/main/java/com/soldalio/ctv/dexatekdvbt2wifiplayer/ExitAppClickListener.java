/*
 * Click handler for the tuner initialization screen that asks for the app to exit by broadcasting
 * an intent.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Intent;
import android.view.View;

class ExitAppClickListener implements View.OnClickListener {
    final TunerInitialActivity activity;

    ExitAppClickListener(TunerInitialActivity activity) {
        this.activity = activity;
    }

    /**
     * Sends the com.soldalio.exitapp broadcast instead of finishing this activity directly.
     */
    public void onClick(View view) {
        Intent intent = new Intent("com.soldalio.exitapp");
        // The intent names no component, so it goes to every receiver registered for that action.
        activity.sendBroadcast(intent);
    }
}
