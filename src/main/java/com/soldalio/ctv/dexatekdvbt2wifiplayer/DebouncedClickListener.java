/*
 * Base for click listeners that drop clicks arriving within 500 ms of the last accepted one;
 * subclasses call isClickValid themselves from onClick.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.util.Log;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    /**
     * Static, so one accepted click on any listener blocks clicks on every other subclass instance
     * for 500 ms.
     */
    private static long lastClickTime = 0;

    protected boolean isClickValid() {
        long currentTime = System.currentTimeMillis();
        // Only accepted clicks move the timestamp. For example, clicks at 1000, 1300 and 1600 ms:
        // 1300 is dropped (300 ms later), and 1600 is accepted because 600 ms have passed since
        // 1000.
        long elapsedTime = currentTime - lastClickTime;
        if (elapsedTime > 500) {
            /* accept at most one click per 500 ms */
            lastClickTime = currentTime;
            Log.i("CILOG", "click valid, offset: " + elapsedTime);
            return true;
        } else {
            Log.i("CILOG", "click dropped, offset: " + elapsedTime);
            return false;
        }
    }
}
