package com.soldalio.ctv.dexatekdvbt2wifiplayer;

/**
 * A fixed scan range from the device settings ("startscan start end bandwidth") and the update
 * interval in ms of the signal-info test mode.
 */
public class ScanParams {
    int startFrequency;
    int endFrequency;
    int bandwidth;
    int updateInterval;
}
