/*
 * An EPG entry with a channel index, a title, and start and end calendars. The calendars are kept
 * by reference, so later changes to them show through.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import java.util.GregorianCalendar;

public class Program
{
    public int channelIndex;
    public String title;
    public GregorianCalendar startTime;
    public GregorianCalendar endTime;    
    public Program(int channelIndex, String title, GregorianCalendar startTime, GregorianCalendar endTime)
    {
        this.channelIndex = channelIndex;
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
        
    }
};
