/*
 * Hard-coded sample EPG data made of fifteen Channel records and fifteen per-channel Program
 * lists, all built as field initializers when an EpgDataSource is created. Nothing is loaded or
 * computed, and callers read the two public arrays directly. Because the arrays and their elements
 * are mutable public fields, a change made through one reference is seen by every other holder of
 * the same instance. Java runs field initializers in declaration order, so channels is filled
 * before programs. Each Channel is given this as its owner, which refers to the instance still
 * under construction; Channel only stores that reference.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import java.util.GregorianCalendar;

/**
 * Channel index values 0 to 14 match their array positions, and only the channels at positions 1,
 * 6 and 11 are highlighted. programs also has fifteen inner arrays; arrays 5 to 9 and 10 to 14
 * repeat arrays 0 to 4 entry for entry, channelIndex included, so programs[i][k].channelIndex
 * equals i % 5. Each inner array is in start order, and every program starts one minute after the
 * previous one ends, e.g. an end at 6:30 is followed by a start at 6:31. The third array holds
 * five entries and the others hold four. GregorianCalendar takes a zero-based month argument.
 */
public class EpgDataSource
{
    // Channels
    //
    public Channel[] channels = new Channel[] {
            new Channel(this, 0, "CCTV-1", false),
            new Channel(this, 1, "CCTV-2", true),
            new Channel(this, 2, "CCTV-3", false),
            new Channel(this, 3, "CCTV-4", false),
            new Channel(this, 4, "CCTV-5", false),
            new Channel(this, 5, "CCTV-6", false),
            new Channel(this, 6, "CCTV-7", true),
            new Channel(this, 7, "CCTV-8", false),
            new Channel(this, 8, "CCTV-9", false),
            new Channel(this, 9, "CCTV-10", false),
            new Channel(this, 10, "CCTV-11", false),
            new Channel(this, 11, "CCTV-12", true),
            new Channel(this, 12, "CCTV-13", false),
            new Channel(this, 13, "CCTV-14", false),
            new Channel(this, 14, "CCTV-15", false)
    };
    
    // Programs on channels
    // Each inner array per channel.
    //
    public Program[][] programs = new Program[][] {
            new Program[] {
                    new Program(0, "NEWS ASIA", new GregorianCalendar(2011, 4, 24, 23, 58, 00), new GregorianCalendar(2011, 4, 25, 6, 30, 00)),
                    new Program(0, "LEARNING CHINESE", new GregorianCalendar(2011, 4, 25, 6, 31, 00), new GregorianCalendar(2011, 4, 25, 13, 58, 00)),
                    new Program(0, "DOCUMENTARY", new GregorianCalendar(2011, 4, 25, 13, 59, 00), new GregorianCalendar(2011, 4, 25, 19, 31, 00)),
                    new Program(0, "KUNGFU", new GregorianCalendar(2011, 4, 25, 19, 32, 00), new GregorianCalendar(2011, 4, 26, 0, 59, 00))
            },
            new Program[] {
                    new Program(1, "ShouShou", new GregorianCalendar(2011, 4, 24, 23, 30, 00), new GregorianCalendar(2011, 4, 25, 3, 50, 00)),
                    new Program(1, "YanFengJiao", new GregorianCalendar(2011, 4, 25, 3, 51, 00), new GregorianCalendar(2011, 4, 25, 12, 28, 00)),
                    new Program(1, "Feng Sister", new GregorianCalendar(2011, 4, 25, 12, 29, 00), new GregorianCalendar(2011, 4, 25, 18, 46, 00)),
                    new Program(1, "FuRong Sister", new GregorianCalendar(2011, 4, 25, 18, 47, 00), new GregorianCalendar(2011, 4, 26, 1, 29, 00))
            },
            new Program[] {
                    new Program(2, "CULTURE EXPRESS", new GregorianCalendar(2011, 4, 24, 23, 22, 00), new GregorianCalendar(2011, 4, 25, 11, 35, 00)),
                    new Program(2, "AROUND CHINA", new GregorianCalendar(2011, 4, 25, 11, 36, 00), new GregorianCalendar(2011, 4, 25, 16, 22, 00)),
                    new Program(2, "CCTV NEWS", new GregorianCalendar(2011, 4, 25, 16, 23, 00), new GregorianCalendar(2011, 4, 25, 20, 36, 00)),
                    new Program(2, "CENTRE STAGE", new GregorianCalendar(2011, 4, 25, 20, 37, 00), new GregorianCalendar(2011, 4, 25, 23, 20, 00)),
                    new Program(2, "CENTRE STAGE", new GregorianCalendar(2011, 4, 25, 23, 21, 00), new GregorianCalendar(2011, 4, 26, 1, 50, 00))
            },
            new Program[] {
                    new Program(3, "China News", new GregorianCalendar(2011, 4, 24, 22, 50, 00), new GregorianCalendar(2011, 4, 25, 3, 40, 00)),
                    new Program(3, "WORLD WIDE WATCH", new GregorianCalendar(2011, 4, 25, 3, 41, 00), new GregorianCalendar(2011, 4, 25, 13, 50, 00)),
                    new Program(3, "AROUND CHINA 30", new GregorianCalendar(2011, 4, 25, 13, 51, 00), new GregorianCalendar(2011, 4, 25, 17, 20, 00)),
                    new Program(3, "FINANCIAL REPORT", new GregorianCalendar(2011, 4, 25, 17, 21, 00), new GregorianCalendar(2011, 4, 26, 0, 30, 00))
            },
            new Program[] {
                    new Program(4, "SPORTSCENE", new GregorianCalendar(2011, 4, 24, 23, 10, 00), new GregorianCalendar(2011, 4, 25, 2, 10, 00)),
                    new Program(4, "NEWS ASIA", new GregorianCalendar(2011, 4, 25, 2, 11, 00), new GregorianCalendar(2011, 4, 25, 8, 29, 00)),
                    new Program(4, "CULTURE EXPRESS", new GregorianCalendar(2011, 4, 25, 8, 30, 00), new GregorianCalendar(2011, 4, 25, 16, 55, 00)),
                    new Program(4, "CHINESE COOKING", new GregorianCalendar(2011, 4, 25, 16, 56, 00), new GregorianCalendar(2011, 4, 26, 0, 30, 00))
            },
            
            // the first five channels, repeated twice more
            new Program[] {
                    new Program(0, "NEWS ASIA", new GregorianCalendar(2011, 4, 24, 23, 58, 00), new GregorianCalendar(2011, 4, 25, 6, 30, 00)),
                    new Program(0, "LEARNING CHINESE", new GregorianCalendar(2011, 4, 25, 6, 31, 00), new GregorianCalendar(2011, 4, 25, 13, 58, 00)),
                    new Program(0, "DOCUMENTARY", new GregorianCalendar(2011, 4, 25, 13, 59, 00), new GregorianCalendar(2011, 4, 25, 19, 31, 00)),
                    new Program(0, "KUNGFU", new GregorianCalendar(2011, 4, 25, 19, 32, 00), new GregorianCalendar(2011, 4, 26, 0, 59, 00))
            },
            new Program[] {
                    new Program(1, "ShouShou", new GregorianCalendar(2011, 4, 24, 23, 30, 00), new GregorianCalendar(2011, 4, 25, 3, 50, 00)),
                    new Program(1, "YanFengJiao", new GregorianCalendar(2011, 4, 25, 3, 51, 00), new GregorianCalendar(2011, 4, 25, 12, 28, 00)),
                    new Program(1, "Feng Sister", new GregorianCalendar(2011, 4, 25, 12, 29, 00), new GregorianCalendar(2011, 4, 25, 18, 46, 00)),
                    new Program(1, "FuRong Sister", new GregorianCalendar(2011, 4, 25, 18, 47, 00), new GregorianCalendar(2011, 4, 26, 1, 29, 00))
            },
            new Program[] {
                    new Program(2, "CULTURE EXPRESS", new GregorianCalendar(2011, 4, 24, 23, 22, 00), new GregorianCalendar(2011, 4, 25, 11, 35, 00)),
                    new Program(2, "AROUND CHINA", new GregorianCalendar(2011, 4, 25, 11, 36, 00), new GregorianCalendar(2011, 4, 25, 16, 22, 00)),
                    new Program(2, "CCTV NEWS", new GregorianCalendar(2011, 4, 25, 16, 23, 00), new GregorianCalendar(2011, 4, 25, 20, 36, 00)),
                    new Program(2, "CENTRE STAGE", new GregorianCalendar(2011, 4, 25, 20, 37, 00), new GregorianCalendar(2011, 4, 25, 23, 20, 00)),
                    new Program(2, "CENTRE STAGE", new GregorianCalendar(2011, 4, 25, 23, 21, 00), new GregorianCalendar(2011, 4, 26, 1, 50, 00))
            },
            new Program[] {
                    new Program(3, "China News", new GregorianCalendar(2011, 4, 24, 22, 50, 00), new GregorianCalendar(2011, 4, 25, 3, 40, 00)),
                    new Program(3, "WORLD WIDE WATCH", new GregorianCalendar(2011, 4, 25, 3, 41, 00), new GregorianCalendar(2011, 4, 25, 13, 50, 00)),
                    new Program(3, "AROUND CHINA 30", new GregorianCalendar(2011, 4, 25, 13, 51, 00), new GregorianCalendar(2011, 4, 25, 17, 20, 00)),
                    new Program(3, "FINANCIAL REPORT", new GregorianCalendar(2011, 4, 25, 17, 21, 00), new GregorianCalendar(2011, 4, 26, 0, 30, 00))
            },
            new Program[] {
                    new Program(4, "SPORTSCENE", new GregorianCalendar(2011, 4, 24, 23, 10, 00), new GregorianCalendar(2011, 4, 25, 2, 10, 00)),
                    new Program(4, "NEWS ASIA", new GregorianCalendar(2011, 4, 25, 2, 11, 00), new GregorianCalendar(2011, 4, 25, 8, 29, 00)),
                    new Program(4, "CULTURE EXPRESS", new GregorianCalendar(2011, 4, 25, 8, 30, 00), new GregorianCalendar(2011, 4, 25, 16, 55, 00)),
                    new Program(4, "CHINESE COOKING", new GregorianCalendar(2011, 4, 25, 16, 56, 00), new GregorianCalendar(2011, 4, 26, 0, 30, 00))
            },            
            new Program[] {
                    new Program(0, "NEWS ASIA", new GregorianCalendar(2011, 4, 24, 23, 58, 00), new GregorianCalendar(2011, 4, 25, 6, 30, 00)),
                    new Program(0, "LEARNING CHINESE", new GregorianCalendar(2011, 4, 25, 6, 31, 00), new GregorianCalendar(2011, 4, 25, 13, 58, 00)),
                    new Program(0, "DOCUMENTARY", new GregorianCalendar(2011, 4, 25, 13, 59, 00), new GregorianCalendar(2011, 4, 25, 19, 31, 00)),
                    new Program(0, "KUNGFU", new GregorianCalendar(2011, 4, 25, 19, 32, 00), new GregorianCalendar(2011, 4, 26, 0, 59, 00))
            },
            new Program[] {
                    new Program(1, "ShouShou", new GregorianCalendar(2011, 4, 24, 23, 30, 00), new GregorianCalendar(2011, 4, 25, 3, 50, 00)),
                    new Program(1, "YanFengJiao", new GregorianCalendar(2011, 4, 25, 3, 51, 00), new GregorianCalendar(2011, 4, 25, 12, 28, 00)),
                    new Program(1, "Feng Sister", new GregorianCalendar(2011, 4, 25, 12, 29, 00), new GregorianCalendar(2011, 4, 25, 18, 46, 00)),
                    new Program(1, "FuRong Sister", new GregorianCalendar(2011, 4, 25, 18, 47, 00), new GregorianCalendar(2011, 4, 26, 1, 29, 00))
            },
            new Program[] {
                    new Program(2, "CULTURE EXPRESS", new GregorianCalendar(2011, 4, 24, 23, 22, 00), new GregorianCalendar(2011, 4, 25, 11, 35, 00)),
                    new Program(2, "AROUND CHINA", new GregorianCalendar(2011, 4, 25, 11, 36, 00), new GregorianCalendar(2011, 4, 25, 16, 22, 00)),
                    new Program(2, "CCTV NEWS", new GregorianCalendar(2011, 4, 25, 16, 23, 00), new GregorianCalendar(2011, 4, 25, 20, 36, 00)),
                    new Program(2, "CENTRE STAGE", new GregorianCalendar(2011, 4, 25, 20, 37, 00), new GregorianCalendar(2011, 4, 25, 23, 20, 00)),
                    new Program(2, "CENTRE STAGE", new GregorianCalendar(2011, 4, 25, 23, 21, 00), new GregorianCalendar(2011, 4, 26, 1, 50, 00))
            },
            new Program[] {
                    new Program(3, "China News", new GregorianCalendar(2011, 4, 24, 22, 50, 00), new GregorianCalendar(2011, 4, 25, 3, 40, 00)),
                    new Program(3, "WORLD WIDE WATCH", new GregorianCalendar(2011, 4, 25, 3, 41, 00), new GregorianCalendar(2011, 4, 25, 13, 50, 00)),
                    new Program(3, "AROUND CHINA 30", new GregorianCalendar(2011, 4, 25, 13, 51, 00), new GregorianCalendar(2011, 4, 25, 17, 20, 00)),
                    new Program(3, "FINANCIAL REPORT", new GregorianCalendar(2011, 4, 25, 17, 21, 00), new GregorianCalendar(2011, 4, 26, 0, 30, 00))
            },
            new Program[] {
                    new Program(4, "SPORTSCENE", new GregorianCalendar(2011, 4, 24, 23, 10, 00), new GregorianCalendar(2011, 4, 25, 2, 10, 00)),
                    new Program(4, "NEWS ASIA", new GregorianCalendar(2011, 4, 25, 2, 11, 00), new GregorianCalendar(2011, 4, 25, 8, 29, 00)),
                    new Program(4, "CULTURE EXPRESS", new GregorianCalendar(2011, 4, 25, 8, 30, 00), new GregorianCalendar(2011, 4, 25, 16, 55, 00)),
                    new Program(4, "CHINESE COOKING", new GregorianCalendar(2011, 4, 25, 16, 56, 00), new GregorianCalendar(2011, 4, 26, 0, 30, 00))
            }
    };
}
