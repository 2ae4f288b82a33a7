package com.soldalio.ctv.dexatekdvbt2wifiplayer;

/**
 * RF channel numbers of the European DVB-T/T2 plan.
 */
public class ChannelUtil {

    /**
     * UHF 470-862 MHz has 8 MHz channels from 21 (474 MHz centre), VHF band III 174-230 MHz 7 MHz
     * channels from 5 (177.5 MHz); any other frequency gives 0.
     */
    public static int getChannelNumber(int frequencyHz) {
        if (frequencyHz >= 470000000 && frequencyHz <= 862000000) {
            return (frequencyHz - 306000000) / 8000000;
        }
        if (frequencyHz >= 174000000 && frequencyHz <= 230000000) {
            return (frequencyHz - 142500000) / 7000000;
        }
        return 0;
    }
}
