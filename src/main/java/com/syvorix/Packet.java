package com.syvorix;

/**
 * One PID filter entry (twin of com.valdelix.ConfigBlock). The driver reads only the PID, value;
 * callers pass 0 and false for the rest.
 */
public class Packet {
    public int value;

    public Packet(int reserved0, int reserved1, int reserved2, int reserved3, int reserved4, int reserved5,
            boolean reservedFlag, int value) {
        this.value = value;
    }
}
