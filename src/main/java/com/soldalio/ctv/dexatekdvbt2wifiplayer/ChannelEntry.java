package com.soldalio.ctv.dexatekdvbt2wifiplayer;

/**
 * A country (or preset) the scan screens offer. tunerType is its standard: 0 DVB-T, 1 ISDB-T,
 * 2 ATSC, 3 DVB-T2. Resource ids are -1 when absent; regionId is -1 until the engine names one.
 */
public class ChannelEntry {
    String name;
    int nameResId = -1;
    int flagResId = -1;
    int standardFlagResId = -1;
    int tunerType;
    int countryId;
    int regionId = -1;
    int presetId;
    int channelType;
}
