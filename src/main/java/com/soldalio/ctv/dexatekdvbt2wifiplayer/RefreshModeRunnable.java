/*
 * Redraws the tab buttons for the activity's current activeTab; MainHandler posts it after
 * channel-list setup.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

class RefreshModeRunnable implements Runnable {
    final MainHandler handler;
    RefreshModeRunnable(MainHandler handler) {
        this.handler = handler;
    }
    @Override
        public void run() {
            MainActivity.updateTabButtons(handler.activity, handler.activity.activeTab);
        }
}
