/*
 * Checks two static BandTuner lookups at and just past their boundaries.
 */
package com.meldevo.radio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The RF tuners' lookups that need no calibration (both RadioTuner's and RfTuner's use them).
 */
public class BandTunerTest {

    @Test
    public void bandwidthGivesTheStepIndexAndEightMHzTakesTheDefault() {
        // Bandwidth in kHz maps to a step index: 5000 gives 0, 7000 gives 4, 8000 gives 6 and 8500
        // gives 7.
        assertEquals(0, BandTuner.getStepIndex(5000));
        assertEquals(4, BandTuner.getStepIndex(7000));
        assertEquals(6, BandTuner.getStepIndex(8000));
        assertEquals(7, BandTuner.getStepIndex(8500));
    }

    @Test
    public void frequencyBandsIncludeTheirUpperLimit() {
        // A limit belongs to the band below it: 440000 stays in band 0 and 440001 moves to band 1,
        // and 782000 and 782001 split bands 6 and 7.
        assertEquals(0, BandTuner.getFrequencyBand(440000));
        assertEquals(1, BandTuner.getFrequencyBand(440001));
        assertEquals(6, BandTuner.getFrequencyBand(782000));
        assertEquals(7, BandTuner.getFrequencyBand(782001));
    }
}
