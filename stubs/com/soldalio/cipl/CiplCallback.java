package com.soldalio.cipl;

/**
 * Stand-in for the TV engine's callback interface: the engine calls it from its own thread.
 * pkt is {session name, event name and arguments split by the column separator, payload}.
 */
public interface CiplCallback {
	void eventCallback(String[] pkt);

	void subtitleCallback(int[] picture, int lineSize, int posY, int type, boolean valid);

	void videoFrameCallback(String arg0, long[] buffer, int frmsize, int nSamples, int[] picture);
}
