/*
 * Pair of start and stop notifications for an implementer to receive.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

public interface Callback {

    public void onStart();

    public void onStop();
}
