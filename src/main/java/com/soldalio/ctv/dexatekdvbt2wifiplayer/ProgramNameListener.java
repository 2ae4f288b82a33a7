package com.soldalio.ctv.dexatekdvbt2wifiplayer;

/**
 * There is one listener per registry, and a later registration replaces the earlier one.
 */
public interface ProgramNameListener {
	/**
	 * @param sessionName
	 *            name of this session
	 */
	public abstract void onProgramName(String sessionName);
}
