/*
 * Status display kinds passed to setStatusText: normal, valid or invalid.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

public enum InfoType {
    INFO_TYPE_NORMAL,
    INFO_TYPE_VALID,
    INFO_TYPE_INVALID,
}
