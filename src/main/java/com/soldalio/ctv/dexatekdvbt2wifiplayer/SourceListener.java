/*
 * Receives a string result together with the ListenerRegistry that produced it.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

public interface SourceListener {

    public void onResult(ListenerRegistry who, String result);
}
