/*
 * Runnable that finishes the stored splash activity each time it runs.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

class SplashFinisher implements Runnable {
    final SplashActivity activity;

    SplashFinisher(SplashActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.finish();
    }
}
