/*
 * Posted 500 ms after a recording click, clears scrollLoading so the recording list accepts clicks
 * again.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

class FileClickResetRunnable implements Runnable {
        final FileItemClickListener listener;
        FileClickResetRunnable(FileItemClickListener listener) {
            this.listener = listener;
        }
        @Override
        public void run() {
            this.listener.activity.scrollLoading = false;
        }
}
