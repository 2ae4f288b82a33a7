/*
 * Posted 500 ms after a channel click, clears scrollLoading so the channel list accepts clicks
 * again.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

class ServiceClickResetRunnable implements Runnable {
        final ServiceClickListener click;
        ServiceClickResetRunnable(ServiceClickListener click) {
            this.click = click;
        }
        @Override
        public void run() {
            this.click.binder.activity.scrollLoading = false;
        }
}
