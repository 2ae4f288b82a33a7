/*
 * Receives int-array data tagged with a stream and a length, then an end signal.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

public interface DataListener {

    public void onData(int data[], int stream, int datalen);

    public void onEnd();
}
