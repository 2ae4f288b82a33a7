package com.soldalio.ctv.dexatekdvbt2wifiplayer;

/**
 * One TV service as the engine lists it ("show service i"): channelId is the index given to
 * select("service", ..), constInfo the engine's constant parameter string that identifies the
 * service across scans.
 */
public class ChannelInfo {
    int channelId;
    String name = "";
    String constInfo;
    String frequency;
    String lcn = "0";
    String serviceType;
    String provider;
    String caStatus;
    String signalLevel;
    String programId;
    String startTime;
    String endTime;
}
