/*
 * Single-method listener that receives a text message.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

public interface MessageListener {

    public void onMessage(String message);
}
