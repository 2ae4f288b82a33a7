package com.valdelix;

/**
 * Lock and signal state of one tuner, kept by TunerDriver (twin of com.syvorix.ChannelState):
 * parameter is the quality (0x49) and register the value of 0x13E.
 */
public class TunerState {
    public boolean locked;
    public boolean active;
    public int parameter;
    public int register;

    public TunerState(boolean locked, boolean active, int parameter, int register) {
        this.locked = locked;
        this.active = active;
        this.parameter = parameter;
        this.register = register;
    }
}
