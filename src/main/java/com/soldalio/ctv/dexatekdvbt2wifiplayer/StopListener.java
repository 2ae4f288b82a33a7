/*
 * A single no-argument callback that signals a stop.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

public interface StopListener {
	public abstract void onStop();
}
