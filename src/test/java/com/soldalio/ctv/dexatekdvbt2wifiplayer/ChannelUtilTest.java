/*
 * Checks the mapping from a frequency in hertz to its RF channel number: 474 MHz gives 21, 858 MHz
 * gives 69, and 100 MHz gives 0.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChannelUtilTest {

    @Test
    public void frequenciesGiveTheirRfChannel() {
        assertEquals(21, ChannelUtil.getChannelNumber(474000000));
        assertEquals(69, ChannelUtil.getChannelNumber(858000000));
        assertEquals(5, ChannelUtil.getChannelNumber(177500000));
        assertEquals(0, ChannelUtil.getChannelNumber(100000000));
    }
}
