/*
 * Callbacks for playback having started and having stopped.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

public interface PlaybackListener {

	public abstract void onStart2();

	public abstract void onStopped();
}
