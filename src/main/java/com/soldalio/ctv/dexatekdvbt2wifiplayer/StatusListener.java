/*
 * Reports the lock flag, two signal figures and a channel flag in one call.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

public interface StatusListener {
	public abstract void onStatus(boolean isLocked, int mSignalQ, int mSignalStrentgh, boolean onChannel);
}
