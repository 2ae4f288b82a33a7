/*
 * Defines stream type constants: none, plus DVB-T datagram, parallel and serial.
 */
package com.valdelix;

public enum StreamType {
    StreamType_NONE, StreamType_DVBT_DATAGRAM, StreamType_DVBT_PARALLEL, StreamType_DVBT_SERIAL
}
