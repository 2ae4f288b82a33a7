package com.syvorix;

/**
 * Lock and signal state of one tuner, kept by TunerController (twin of com.valdelix.TunerState).
 */
public class ChannelState {
    public boolean locked;
    public boolean busy;
    public int quality;
    public int gain;

    public ChannelState(boolean locked, boolean busy, int quality, int gain) {
        this.locked = locked;
        this.busy = busy;
        this.quality = quality;
        this.gain = gain;
    }
}
