package com.meldevo;

import android.os.SystemClock;

import com.meldevo.radio.BandTuner;

/**
 * The Omega RF tuner's own steps, which RfTuner runs on the tuner in RfTuner.currentBand:
 * initialize calibrates the low band limits, tune sets a channel. Twin of
 * com.meldevo.radio.BandTuner, talking through com.syvorix.TunerController's register calls; the
 * lookups that need no calibration are BandTuner's. All state is static, as there.
 */
public class TunerController {
    private static int mode;
    private static int divider;
    private static int multiplier;
    /**
     * initialize overwrites entries 1 to 7; getBandIndex scans them as ascending.
     */
    private static int[] lowBandLimits = {53000, 74000, 111000, 148000, 222000, 296000, 445000, 573000, 950000};

    /**
     * Returns 0 on success, the first failing status, or 0x5000000 when a poll runs out.
     */
    public static long initialize() {
        int[] data = new int[2];
        long status = read(0xEC86, 1, data);
        if (status > 0) return status;
        mode = data[0];
        int modeSetting = 6;
        if (mode == 0) {
            divider = 2000;
            multiplier = 3;
            modeSetting = 0x10;
        } else if (mode == 1) {
            divider = 0x5000;
            multiplier = 0x12;
        } else {
            divider = 640;
            multiplier = 1;
        }
        status = read(0xED03, 1, data);
        if (status > 0) return status;
        int stepDivisor = BandTuner.getStepDivisor(data[0]);
        // poll until the 16-bit counter (low byte first) reads non-zero
        int counter = 0;
        for (int i = 0; i < 50 && counter == 0; i++) {
            if (i > 0) SystemClock.sleep(2);
            status = read(0xED23, 2, data);
            if (status > 0) return status;
            counter = data[0] + (data[1] << 8);
        }
        if (counter == 0) return 0x5000000;
        counter = counter * divider;
        lowBandLimits[7] = counter / (multiplier * stepDivisor);
        int[] divisors = {32, 24, 16, 12, 8, 6};
        for (int i = 1; i <= 6; i++) {
            lowBandLimits[i] = (counter / multiplier) / divisors[i - 1];
        }
        // chip id and revision of device 0: 0x9175 revision 1 takes a fixed wait instead of the poll
        int[] revision = new int[1];
        int[] chipId = new int[2];
        status = com.syvorix.TunerController.readRegisterDirect(0, 0, 0x1222, 1, revision);
        if (status > 0) return status;
        status = com.syvorix.TunerController.readRegisterDirect(0, 0, 0x1223, 2, chipId);
        if (status > 0) return status;
        if ((chipId[1] << 8 | chipId[0]) == 0x9175 && revision[0] == 1) {
            SystemClock.sleep(50);
        } else {
            data[0] = 0;
            for (int i = 0; i < 50 && data[0] == 0; i++) {
                if (i > 0) SystemClock.sleep(2);
                status = read(0xEC82, 1, data);
                if (status > 0) return status;
            }
            if (data[0] == 0) return 0x5000000;
        }
        // tune reads this back as the correction for computeRegisterValue
        status = write(new int[] {0xED81}, new int[] {modeSetting});
        if (status > 0) return status;
        status = read(0x1DC, 1, data);
        if (status > 0 || data[0] != 1) return status;
        status = setBit(0xD8D0, 1);
        if (status > 0) return status;
        return setBit(0xD8D1, 1);
    }

    /**
     * Tunes to frequency (kHz) in bandwidth (kHz), stopping at the first failing status. Run
     * initialize first, or divider is 0.
     */
    public static long tune(int bandwidth, int frequency) {
        int[] data = new int[1];
        long status = read(0xEC4C, 1, data);
        if (status > 0) return status;
        int control = data[0] & 0xE7 | (frequency < 312000 ? 0 : 8);
        status = read(0xED81, 1, data);
        if (status > 0) return status;
        int corrected = computeRegisterValue(frequency, data[0]);
        int plain = computeDividers(frequency);
        status = write(new int[] {0x160, 0xEC56, 0xEC4C, 0xEC4D, 0xEC4E, 0x15E, 0x15F},
                new int[] {BandTuner.getFrequencyBand(frequency), BandTuner.getStepIndex(bandwidth), control,
                        corrected & 0xFF, corrected >> 8 & 0xFF, plain & 0xFF, plain >> 8 & 0xFF});
        if (status > 0) return status;
        status = read(0x1DC, 1, data);
        if (status > 0) return status;
        if (data[0] == 1) {
            status = setBit(0xD8CF, frequency < 176143 ? 0 : 1);
            if (status > 0) return status;
        }
        // the same band and divider for half the frequency
        int half = computeDividers(frequency / 2);
        return write(new int[] {0x1E3, 0x1E1, 0x1E2},
                new int[] {BandTuner.getFrequencyBand(frequency / 2), half & 0xFF, half >> 8 & 0xFF});
    }

    private static int getBandIndex(int frequency) {
        int band = 0;
        while (band < 8 && frequency > lowBandLimits[band + 1]) band++;
        return band;
    }

    /**
     * multiplier × step divisor × frequency / divider, rounded to nearest.
     */
    private static int quotient(int frequency, int divisor) {
        int product = multiplier * (divisor * frequency);
        int result = product / divider;
        return product - result * divider >= divider >> 1 ? result + 1 : result;
    }

    /**
     * The band in bits 13 to 15 plus the quotient.
     */
    private static int computeDividers(int frequency) {
        int band = getBandIndex(frequency);
        return ((band & 0x7) << 13) + quotient(frequency, BandTuner.getStepDivisor(band));
    }

    /**
     * As computeDividers, with value, a 6-bit signed correction, added to the quotient.
     */
    private static int computeRegisterValue(int frequency, int value) {
        int band = getBandIndex(frequency);
        int divisor = BandTuner.getStepDivisor(band);
        int result = quotient(frequency, divisor);
        if (mode == 0 && value < 32) {
            result += 9 * (divisor * value) >> 5;
        } else if (mode == 0) {
            result -= 9 * (divisor * (64 - value)) >> 5;
        } else if (mode == 1 && value < 32) {
            result += divisor * value >> 1;
        } else {
            result -= divisor * (64 - value) >> 1;
        }
        return ((band & 0x7) << 13) + result;
    }

    private static long read(int address, int count, int[] data) {
        return com.syvorix.TunerController.readRegisterDirect(RfTuner.currentBand, 8, address, count, data);
    }

    /**
     * Writes values[i] to addresses[i] on bus 8 in order, stopping at the first failing status.
     */
    private static long write(int[] addresses, int[] values) {
        long status = 0;
        for (int i = 0; i < addresses.length && status <= 0; i++) {
            status = com.syvorix.TunerController.readBlock(RfTuner.currentBand, 8, addresses[i], 1, new int[] {values[i]});
        }
        return status;
    }

    private static long setBit(int address, int value) {
        return com.syvorix.TunerController.readWithFallback(RfTuner.currentBand, 0, address, 0, 1, value);
    }
}
