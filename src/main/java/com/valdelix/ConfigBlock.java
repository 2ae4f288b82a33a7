package com.valdelix;

/**
 * One PID filter entry (twin of com.syvorix.Packet). The driver reads only the PID, code; callers
 * pass 0 and false for the rest.
 */
public class ConfigBlock {
    public int code;

    public ConfigBlock(int reserved0, int reserved1, int reserved2, int reserved3, int reserved4, int reserved5,
            boolean reservedFlag, int code) {
        this.code = code;
    }
}
