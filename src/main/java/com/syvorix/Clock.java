/*
 * Wraps Android's SystemClock.sleep to pause the calling thread; both methods simply return 0.
 */
package com.syvorix;

import android.os.SystemClock;

public class Clock {
    public static long sleepMillis(long n) {
        SystemClock.sleep(n);
        return 0;
    }

    public static long elapsedMillis() {
        return 0;
    }
}
