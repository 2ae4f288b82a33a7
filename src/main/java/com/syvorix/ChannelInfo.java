/*
 * Holds nine public int fields, each copied unchanged from the constructor argument at the same
 * position; nothing checks or converts them, and they stay writable afterwards.
 */
package com.syvorix;

/**
 * Transmission parameters of the channel one tuner receives, as readChannelInfo reads them.
 */
public class ChannelInfo {
    public int standard;
    public int variant;
    public int polarity;
    public int firstIndex;
    public int secondIndex;
    public int code;
    public int rateMode;
    public int level;
    public int frequency;

    /**
     * Arguments follow the field order, so callers pass standard first and frequency last.
     */
    public ChannelInfo(int standard, int variant, int polarity, int firstIndex, int secondIndex, int code,
            int rateMode, int level, int frequency) {
        this.standard = standard;
        this.variant = variant;
        this.polarity = polarity;
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
        this.code = code;
        this.rateMode = rateMode;
        this.level = level;
        this.frequency = frequency;
    }
}
