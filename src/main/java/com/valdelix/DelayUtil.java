/*
 * Blocks the calling thread for a given number of milliseconds using SystemClock.
 */
package com.valdelix;

import android.os.SystemClock;

public class DelayUtil {
    public static long now() {
        return 0L;
    }

    public static long sleep(long ms) {
        SystemClock.sleep(ms);
        return 0L;
    }
}
