/*
 * A single no-argument callback that signals a program update.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

public interface ProgramUpdateListener {
	public abstract void onProgramUpdate();
}
