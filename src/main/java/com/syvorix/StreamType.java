/*
 * Enumerates stream kinds: none, plus DVBT datagram, parallel and serial variants.
 */
package com.syvorix;

public enum StreamType {
    StreamType_NONE,
    StreamType_DVBT_DATAGRAM,
    StreamType_DVBT_PARALLEL,
    StreamType_DVBT_SERIAL
}
