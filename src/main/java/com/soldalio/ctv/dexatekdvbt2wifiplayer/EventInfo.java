package com.soldalio.ctv.dexatekdvbt2wifiplayer;

/**
 * One programme-guide event; times are "yyyy/MM/dd HH:mm:ss". present marks the event on air,
 * startInDay/endInDay whether it starts/ends on the day shown.
 */
public class EventInfo {
    int channelId;
    String eventId;
    String title;
    String content;
    String startTime;
    String endTime;
    boolean present;
    boolean startInDay;
    boolean endInDay;
}
