/*
 * Callback interface for a session becoming ready or closed, and for its warning, error and
 * message text.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

public interface InfoListener {
	public abstract void onReady();

	public abstract void onClosed();

	public abstract void onWarning(String warning);

	public abstract void onError(String error);

	public abstract void onMessage(String warning);
}
