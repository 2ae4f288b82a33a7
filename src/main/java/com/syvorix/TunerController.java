/*
 * Drives one or two tuner devices over a USB link by reading and writing device registers,
 * covering setup, tuning, lock detection and signal reporting. Nearly every operation comes down
 * to three static primitives. readRegisterDirect reads bytes, readBlock sends bytes, and
 * readWithFallback reads a byte and sends it back with one bit field replaced. Each of the three
 * picks a one- or two-byte address from the bus and register number. initializeTuners must run
 * first: it sets tunerCount, the frequency bounds and tables, then calls setStreamType,
 * configureArchitecture and setMultiplier, which tuneFrequency, the status readers and runLockLoop
 * rely on. Static fields (the USB link, the RfTuner, the last quality figure and the bounds) are
 * shared by every instance, while per-tuner arrays hold two entries.
 */
package com.syvorix;

import android.hardware.usb.UsbManager;
import android.util.Log;

import com.alvotec.tables.CodeTables;
import com.alvotec.tables.Tables;
import com.syvorix.usb.UsbDeviceLink;
import com.meldevo.OmegaMode;
import com.meldevo.RfTuner;
import com.meldevo.TunerType;

/**
 * Status values follow one convention: zero or below is success and lets the next step run, while
 * a value above zero is a failure that callers return unchanged. Besides transfer results, 29
 * marks an unknown bandwidth code, 55 an unknown xtalKHz, 58 a zero device id after loading, 9 an
 * unknown tuner type and 1 a lock bit that never set.
 */
public class TunerController {
    /**
     * Static and public, so the link built by the most recent constructor call is the one every
     * instance and every static helper sends through; building a second controller replaces it for
     * all of them.
     */
    public static UsbDeviceLink usbDriver;
    /**
     * Static like the link; initialization and configuration read its ifRegisterValue,
     * registerValues, registerTable, lastStatus and streaming fields, and call its selectBand,
     * selectBandRange, getSignalStrength and detectAndConfigure methods.
     */
    private static RfTuner signalMeter;
    /**
     * Previous quality figure from computeSignalQuality, used to average the next one; static, so
     * readings from either tuner and from every instance feed the same running value.
     */
    private static int lastSignal;
    /**
     * Entry width-1 has the low width bits set, so only widths 1 through 8 work with maskShifted
     * and the helpers built on it; width 3 gives 0x7.
     */
    private static final int[] bitMasks = {0x1, 0x3, 0x7, 0xF, 0x1F, 0x3F, 0x7F, 0xFF};
    /**
     * Row by standard, column by the firstIndex or secondIndex from readChannelInfo (chosen by
     * polarity); computeGain subtracts the picked entry, so a more negative entry raises the gain
     * figure.
     */
    private static final int[][] lnaOffsets = {{-93, -91, -90, -89, -88}, {-87, -85, -84, -83, -82},
            {-82, -80, -78, -77, -76}};
    /**
     * Reference levels that computeSignalQuality subtracts from the level to get the margin when
     * variant is 0, indexed [standard][firstIndex or secondIndex].
     */
    private static final double[][] dbThresholds = {{5.1, 6.9, 7.9, 8.9, 9.7}, {10.8, 13.1, 14.6, 15.6, 16.0},
            {16.5, 18.7, 20.2, 21.6, 22.5}};
    /**
     * Reference levels for a nonzero variant, indexed [standard][firstIndex or secondIndex][column
     * derived from variant]; its size is 2 by 3 by 4, and computeSignalQuality checks each index
     * against these lengths before reading.
     */
    private static final double[][][] noiseTable = {
            {{6.8, 5.8, 15.0, 19.5}, {9.1, 7.9, 17.2, 21.4}, {10.4, 9.1, 18.4, 22.5}},
            {{10.9, 8.5, 16.7, 18.5}, {14.1, 11.0, 19.1, 21.2}, {15.7, 12.8, 20.9, 23.6}}};
    /**
     * Two (first, second) pairs that become minFrequency and maxFrequency; both start at zero,
     * initializeTuners fills them only for device codes 0x9135 and 0x9175 and then picks one with
     * the low four bits of register 0xD800. Being static, the values persist across instances.
     */
    private static FrequencyPair[] bounds = {new FrequencyPair(0, 0), new FrequencyPair(0, 0)};
    /**
     * Inclusive ranges that tuneChannel matches channelNum against; the index of the first match
     * (0 to 2), or 0xFF when none matches, goes to register 0x4B. 300000 lies in both of the first
     * two ranges and picks index 0.
     */
    private static BandRange[] bands = {new BandRange(30000, 300000), new BandRange(300000, 1000000),
            new BandRange(1670000, 1680000)};
    /**
     * Set from the chosen bounds pair; initializeTuners multiplies it by 1000 and converts it with
     * scaleFrequency for register 0x25.
     */
    private long minFrequency;
    /**
     * Also from bounds; passed to writeFrequencyTable as xtalKHz, so it must equal one of that
     * method's listed values or tuning fails with 55, which is what a zero left in unfilled bounds
     * produces.
     */
    private long maxFrequency;
    /**
     * The 23-bit value last sent to register 0x29; computeFrequencyStep produces it and
     * setMultiplier rescales it in place, so its meaning depends on how many times setMultiplier
     * has run since.
     */
    private long lastFrequency;
    /**
     * Recorded only at the end of a successful configureArchitecture and null before that, so
     * warmUpTuners, tuneFrequency and runLockLoop act as outside DCA until then.
     */
    private Architecture architecture;
    /**
     * ifTable, segmentTable and gainTable feed writeSegmentData as the data, the segment list and
     * the segment count (gainTable[0]); initializeTuners chooses the set by device code and
     * revision.
     */
    private int[] ifTable;
    private Point2[] segmentTable;
    private int[] gainTable;
    /**
     * offsetTable carries the count (offsetTable[0]) and pairTable the (address, value) entries
     * that programFilters writes as its first list.
     */
    private int[] offsetTable;
    private Range[] pairTable;
    /**
     * Set by initializeTuners; loops run over tuners 0 to tunerCount-1, and channelFrequency,
     * channelIndex, channelStates and configureArchitecture's flag arrays have two entries, so the
     * count must not exceed 2.
     */
    private int tunerCount = 0;
    /**
     * Last channelNum that tuneChannel finished on for each tuner, 642000 until the first success;
     * readChannelInfo copies it into frequency, which computeGain compares against 300000 or
     * 700000.
     */
    private int[] channelFrequency = {642000, 642000};
    /**
     * Bandwidth code (5000 to 8000) last programmed per tuner by tuneFrequency; tuneChannel passes
     * it to selectBandRange.
     */
    private int[] channelIndex = new int[2];
    /**
     * False until initializeTuners completes; once true, configureArchitecture runs warmUpTuners
     * before its writes and sends 0 to register 0x0 on bus 8 for each tuner after them.
     */
    private boolean needsReset = false;
    /**
     * Set when readDeviceId returns a nonzero id, or forced true after writeSegmentData loads the
     * table; while true, initializeTuners skips loading and runs its frequency setup block.
     */
    private boolean dualCarrier = false;
    private boolean retuneRequired = false;
    /**
     * Only its first element is read: configureArchitecture and setStreamType send tuner 0's pin
     * values either to 0xCFFF or to the 0xD91x registers depending on whether it is positive.
     */
    private int[] inp1 = new int[1];
    /**
     * One status object per tuner, filled by readChannelState and runLockLoop; readChannelState
     * hands out the object itself, so a caller's reference sees every later update.
     */
    private ChannelState[] channelStates = {new ChannelState(true, true, 0, 0), new ChannelState(true, true, 0, 0)};

    /**
     * Builds a new USB link from the manager and a new RfTuner and stores both in the static
     * fields, so every controller built earlier now uses these as well.
     */
    public TunerController(UsbManager manager) {
        usbDriver = new UsbDeviceLink(manager);
        signalMeter = new RfTuner();
        Log.v("Omega", "\n\n\nOmega is build");
    }

     /**
      * Places high at bit shift and keeps low except for the width-bit field there; high is
      * shifted in as is, so callers must pass a value that fits in width bits. Example:
      * packBits(1, 0xFF, 4, 1) clears bit 4 of 0xFF to 0xEF and ORs in 0x10, giving 0xFF.
      */
     private static int packBits(int high, int low, int shift, int width) {
        return (high << shift) | clearBits(low, shift, width);
     }

     /**
      * Sets bit 0 of register 63890 (0xF992) on bus 8 to 1 through readWithFallback, keeping the
      * register's other bits; the return is the transfer status, not register contents.
      */
     public static long readStatus(int device) {
        return readWithFallback(device, 8, 63890, 0, 1, 1);
     }

     /**
      * Same path as readStatus on register 63891 (0xF993), the register readChecksummed sets
      * before its block write; value lands at bit 0 unmasked.
      */
     public static long readValue(int device, int value) {
        return readWithFallback(device, 8, 63891, 0, 1, value);
     }

     /**
      * Replaces one bit field of a register. With mode 8 (a whole byte) value is sent straight
      * away; otherwise the register is read into values, the mode-bit field starting at bit width
      * is cleared, value is shifted into it and the merged byte is sent. A failed read returns its
      * status and sends nothing. Example: a register holding 0xB0 with width 5, mode 1 and value 0
      * sends 0x90.
      */
     public static long readWithFallback(int device, int bus, int reg, int width, int mode, int value) {
        // Bus-0 registers up to 255 take a one-byte address; anything else, including every bus-8
        // register, takes two bytes.
        int length = (bus == 0 && reg <= 255) ? 1 : 2;
        int[] values = {value};
        if (mode == 8) {
            return usbDriver.sendMessage(device, bus, reg, length, 1, values);
        }
        long result = usbDriver.readRegister(device, bus, reg, length, 1, values);
        if (result <= 0) {
            values[0] = packBits(value, values[0], width, mode);
            result = usbDriver.sendMessage(device, bus, reg, length, 1, values);
        }
        return result;
     }

     /**
      * Reads one byte and, when width is not 8, keeps only the width-bit field at bit offset,
      * shifted down to bit 0; after a failed read result stays as readRegister left it. Example: a
      * byte 0xB6 with offset 1 and width 3 yields 3.
      */
     public static long readWithBytes(int deviceIndex, int bus, int address, int offset, int width, int[] result) {
        int length = (bus == 0 && address <= 255) ? 1 : 2;
        long status = usbDriver.readRegister(deviceIndex, bus, address, length, 1, result);
        if (status <= 0 && width != 8) {
            result[0] = extractBits(result[0], offset, width);
        }
        return status;
     }

     /**
      * Passes length values from data to usbDriver.sendMessage in one transfer starting at
      * address, with the same address-size rule as readWithFallback; initialization, tuning and
      * filter loading use it for whole-byte and multi-byte writes.
      */
     public static long readBlock(int deviceIndex, int bus, int address, int length, int[] data) {
        int size = (bus == 0 && address <= 255) ? 1 : 2;
        return usbDriver.sendMessage(deviceIndex, bus, address, size, length, data);
     }

     /**
      * Programs one tuner for a bandwidth code: writes the code's two-bit index into register
      * 0xF904, picks eight values and two factors for the pair (code, xtalKHz), halves the eight
      * when register 0x45 on device 0 reads 1, and sends all of it as one 36-byte block at address
      * 0x1. Returns 29 for an unknown code, 55 for an unknown xtalKHz and otherwise the last
      * transfer's status.
      */
     private long writeFrequencyTable(int deviceIndex, int bandIndex, long xtalKHz) {
        int[] table = new int[36];
        int mappedBase;
        // The mapping is not in numeric order: 6000, 7000, 8000 and 5000 become 0, 1, 2 and 3;
        // readChannelInfo reads this same two-bit field back as level.
        if (bandIndex == 5000) {
            mappedBase = 3;
        } else if (bandIndex == 6000) {
            mappedBase = 0;
        } else if (bandIndex == 7000) {
            mappedBase = 1;
        } else if (bandIndex == 8000) {
            mappedBase = 2;
        } else {
            return 29L;
        }
        // Bits 0-1 of 0xF904 on bus 8 receive the index; a failed write skips the table and
        // returns its status.
        long status = readWithFallback(deviceIndex, 8, 0xF904, 0, 2, mappedBase);

        if (status <= 0) {
            long[] freqs = new long[8];
            int inverseFactor;
            int bandwidthFactor;
            // One branch per supported xtalKHz, each with four bandwidth cases; in every case
            // freqs[5] equals freqs[1] and freqs[6] equals freqs[3].
            if (xtalKHz == 20156250) {
                if (bandIndex == 5000) {
                    freqs[0] = 38050652;
                    freqs[1] = 19025326;
                    freqs[2] = 9513824;
                    freqs[3] = 9512663;
                    freqs[4] = 9511502;
                    freqs[5] = 19025326;
                    freqs[6] = 9512663;
                    freqs[7] = 4756331;
                    inverseFactor = 903;
                    bandwidthFactor = 290;

                } else if (bandIndex == 6000) {
                    freqs[0] = 45660782;
                    freqs[1] = 22830391;
                    freqs[2] = 11416589;
                    freqs[3] = 11415195;
                    freqs[4] = 11413802;
                    freqs[5] = 22830391;
                    freqs[6] = 11415195;
                    freqs[7] = 5707598;
                    inverseFactor = 753;
                    bandwidthFactor = 348;

                } else if (bandIndex == 7000) {
                    freqs[0] = 53270912;
                    freqs[1] = 26635456;
                    freqs[2] = 13319354;
                    freqs[3] = 13317728;
                    freqs[4] = 13316103;
                    freqs[5] = 26635456;
                    freqs[6] = 13317728;
                    freqs[7] = 6658864;
                    inverseFactor = 645;
                    bandwidthFactor = 406;

                } else if (bandIndex == 8000) {
                    freqs[0] = 60881043;
                    freqs[1] = 30440521;
                    freqs[2] = 15222119;
                    freqs[3] = 15220261;
                    freqs[4] = 15218403;
                    freqs[5] = 30440521;
                    freqs[6] = 15220261;
                    freqs[7] = 7610130;
                    inverseFactor = 564;
                    bandwidthFactor = 464;

                } else {
                    return 29L;
                }

            } else if (xtalKHz == 20187500) {
                if (bandIndex == 5000) {
                    freqs[0] = 37991750;
                    freqs[1] = 18995875;
                    freqs[2] = 9499097;
                    freqs[3] = 9497937;
                    freqs[4] = 9496778;
                    freqs[5] = 18995875;
                    freqs[6] = 9497937;
                    freqs[7] = 4748969;
                    inverseFactor = 904;
                    bandwidthFactor = 290;

                } else if (bandIndex == 6000) {
                    freqs[0] = 45590100;
                    freqs[1] = 22795050;
                    freqs[2] = 11398916;
                    freqs[3] = 11397525;
                    freqs[4] = 11396134;
                    freqs[5] = 22795050;
                    freqs[6] = 11397525;
                    freqs[7] = 5698762;
                    inverseFactor = 754;
                    bandwidthFactor = 348;

                } else if (bandIndex == 7000) {
                    freqs[0] = 53188449;
                    freqs[1] = 26594225;
                    freqs[2] = 13298736;
                    freqs[3] = 13297112;
                    freqs[4] = 13295489;
                    freqs[5] = 26594225;
                    freqs[6] = 13297112;
                    freqs[7] = 6648556;
                    inverseFactor = 646;
                    bandwidthFactor = 406;

                } else if (bandIndex == 8000) {
                    freqs[0] = 60786799;
                    freqs[1] = 30393400;
                    freqs[2] = 15198555;
                    freqs[3] = 15196700;
                    freqs[4] = 15194845;
                    freqs[5] = 30393400;
                    freqs[6] = 15196700;
                    freqs[7] = 7598350;
                    inverseFactor = 565;
                    bandwidthFactor = 464;

                } else {
                    return 29L;
                }

            } else if (xtalKHz == 20250000) {
                if (bandIndex == 5000) {
                    freqs[0] = 37874491;
                    freqs[1] = 18937246;
                    freqs[2] = 9469779;
                    freqs[3] = 9468623;
                    freqs[4] = 9467467;
                    freqs[5] = 18937246;
                    freqs[6] = 9468623;
                    freqs[7] = 4734311;
                    inverseFactor = 907;
                    bandwidthFactor = 289;

                } else if (bandIndex == 6000) {
                    freqs[0] = 45449389;
                    freqs[1] = 22724695;
                    freqs[2] = 11363735;
                    freqs[3] = 11362347;
                    freqs[4] = 11360961;
                    freqs[5] = 22724695;
                    freqs[6] = 11362347;
                    freqs[7] = 5681174;
                    inverseFactor = 756;
                    bandwidthFactor = 347;

                } else if (bandIndex == 7000) {
                    freqs[0] = 53024288;
                    freqs[1] = 26512144;
                    freqs[2] = 13257690;
                    freqs[3] = 13256072;
                    freqs[4] = 13254454;
                    freqs[5] = 26512144;
                    freqs[6] = 13256072;
                    freqs[7] = 6628036;
                    inverseFactor = 648;
                    bandwidthFactor = 405;

                } else if (bandIndex == 8000) {
                    freqs[0] = 60599186;
                    freqs[1] = 30299593;
                    freqs[2] = 15151646;
                    freqs[3] = 15149796;
                    freqs[4] = 15147947;
                    freqs[5] = 30299593;
                    freqs[6] = 15149796;
                    freqs[7] = 7574898;
                    inverseFactor = 567;
                    bandwidthFactor = 462;

                } else {
                    return 29L;
                }

            } else if (xtalKHz == 20583333) {
                if (bandIndex == 5000) {
                    freqs[0] = 37261140;
                    freqs[1] = 18630570;
                    freqs[2] = 9316422;
                    freqs[3] = 9315285;
                    freqs[4] = 9314148;
                    freqs[5] = 18630570;
                    freqs[6] = 9315285;
                    freqs[7] = 4657642;
                    inverseFactor = 922;
                    bandwidthFactor = 284;

                } else if (bandIndex == 6000) {
                    freqs[0] = 44713368;
                    freqs[1] = 22356684;
                    freqs[2] = 11179707;
                    freqs[3] = 11178342;
                    freqs[4] = 11176978;
                    freqs[5] = 22356684;
                    freqs[6] = 11178342;
                    freqs[7] = 5589171;
                    inverseFactor = 768;
                    bandwidthFactor = 341;

                } else if (bandIndex == 7000) {
                    freqs[0] = 52165596;
                    freqs[1] = 26082798;
                    freqs[2] = 13042991;
                    freqs[3] = 13041399;
                    freqs[4] = 13039807;
                    freqs[5] = 26082798;
                    freqs[6] = 13041399;
                    freqs[7] = 6520699;
                    inverseFactor = 659;
                    bandwidthFactor = 398;

                } else if (bandIndex == 8000) {
                    freqs[0] = 59617823;
                    freqs[1] = 29808912;
                    freqs[2] = 14906275;
                    freqs[3] = 14904456;
                    freqs[4] = 14902637;
                    freqs[5] = 29808912;
                    freqs[6] = 14904456;
                    freqs[7] = 7452228;
                    inverseFactor = 576;
                    bandwidthFactor = 455;

                } else {
                    return 29L;
                }

            } else if (xtalKHz == 20416667) {
                if (bandIndex == 5000) {
                    freqs[0] = 37565311;
                    freqs[1] = 18782656;
                    freqs[2] = 9392474;
                    freqs[3] = 9391328;
                    freqs[4] = 9390181;
                    freqs[5] = 18782656;
                    freqs[6] = 9391328;
                    freqs[7] = 4695664;
                    inverseFactor = 915;
                    bandwidthFactor = 287;

                } else if (bandIndex == 6000) {
                    freqs[0] = 45078373;
                    freqs[1] = 22539187;
                    freqs[2] = 11270969;
                    freqs[3] = 11269593;
                    freqs[4] = 11268218;
                    freqs[5] = 22539187;
                    freqs[6] = 11269593;
                    freqs[7] = 5634797;
                    inverseFactor = 762;
                    bandwidthFactor = 344;

                } else if (bandIndex == 7000) {
                    freqs[0] = 52591435;
                    freqs[1] = 26295718;
                    freqs[2] = 13149464;
                    freqs[3] = 13147859;
                    freqs[4] = 13146254;
                    freqs[5] = 26295718;
                    freqs[6] = 13147859;
                    freqs[7] = 6573929;
                    inverseFactor = 653;
                    bandwidthFactor = 401;

                } else if (bandIndex == 8000) {
                    freqs[0] = 60104498;
                    freqs[1] = 30052249;
                    freqs[2] = 15027959;
                    freqs[3] = 15026124;
                    freqs[4] = 15024290;
                    freqs[5] = 30052249;
                    freqs[6] = 15026124;
                    freqs[7] = 7513062;
                    inverseFactor = 572;
                    bandwidthFactor = 459;

                } else {
                    return 29L;
                }

            } else if (xtalKHz == 20480000) {
                if (bandIndex == 5000) {
                    freqs[0] = 37449143;
                    freqs[1] = 18724571;
                    freqs[2] = 9363429;
                    freqs[3] = 9362286;
                    freqs[4] = 9361143;
                    freqs[5] = 18724571;
                    freqs[6] = 9362286;
                    freqs[7] = 4681143;
                    inverseFactor = 918;
                    bandwidthFactor = 286;

                } else if (bandIndex == 6000) {
                    freqs[0] = 44938971;
                    freqs[1] = 22469486;
                    freqs[2] = 11236114;
                    freqs[3] = 11234743;
                    freqs[4] = 11233372;
                    freqs[5] = 22469486;
                    freqs[6] = 11234743;
                    freqs[7] = 5617371;
                    inverseFactor = 765;
                    bandwidthFactor = 343;

                } else if (bandIndex == 7000) {
                    freqs[0] = 52428800;
                    freqs[1] = 26214400;
                    freqs[2] = 13108800;
                    freqs[3] = 13107200;
                    freqs[4] = 13105600;
                    freqs[5] = 26214400;
                    freqs[6] = 13107200;
                    freqs[7] = 6553600;
                    inverseFactor = 655;
                    bandwidthFactor = 400;

                } else if (bandIndex == 8000) {
                    freqs[0] = 59918629;
                    freqs[1] = 29959314;
                    freqs[2] = 14981486;
                    freqs[3] = 14979657;
                    freqs[4] = 14977829;
                    freqs[5] = 29959314;
                    freqs[6] = 14979657;
                    freqs[7] = 7489829;
                    inverseFactor = 573;
                    bandwidthFactor = 457;

                } else {
                    return 29L;
                }

            } else if (xtalKHz == 20500000) {
                if (bandIndex == 5000) {
                    freqs[0] = 37412607;
                    freqs[1] = 18706304;
                    freqs[2] = 9354294;
                    freqs[3] = 9353152;
                    freqs[4] = 9352010;
                    freqs[5] = 18706304;
                    freqs[6] = 9353152;
                    freqs[7] = 4676576;
                    inverseFactor = 918;
                    bandwidthFactor = 285;

                } else if (bandIndex == 6000) {
                    freqs[0] = 44895129;
                    freqs[1] = 22447564;
                    freqs[2] = 11225152;
                    freqs[3] = 11223782;
                    freqs[4] = 11222412;
                    freqs[5] = 22447564;
                    freqs[6] = 11223782;
                    freqs[7] = 5611891;
                    inverseFactor = 765;
                    bandwidthFactor = 343;

                } else if (bandIndex == 7000) {
                    freqs[0] = 52377650;
                    freqs[1] = 26188825;
                    freqs[2] = 13096011;
                    freqs[3] = 13094412;
                    freqs[4] = 13092814;
                    freqs[5] = 26188825;
                    freqs[6] = 13094412;
                    freqs[7] = 6547206;
                    inverseFactor = 656;
                    bandwidthFactor = 400;

                } else if (bandIndex == 8000) {
                    freqs[0] = 59860171;
                    freqs[1] = 29930086;
                    freqs[2] = 14966870;
                    freqs[3] = 14965043;
                    freqs[4] = 14963216;
                    freqs[5] = 29930086;
                    freqs[6] = 14965043;
                    freqs[7] = 7482521;
                    inverseFactor = 574;
                    bandwidthFactor = 457;

                } else {
                    return 29L;
                }

            } else if (xtalKHz == 20625000) {
                if (bandIndex == 5000) {
                    freqs[0] = 37185864;
                    freqs[1] = 18592932;
                    freqs[2] = 9297601;
                    freqs[3] = 9296466;
                    freqs[4] = 9295331;
                    freqs[5] = 18592932;
                    freqs[6] = 9296466;
                    freqs[7] = 4648233;
                    inverseFactor = 924;
                    bandwidthFactor = 284;

                } else if (bandIndex == 6000) {
                    freqs[0] = 44623037;
                    freqs[1] = 22311518;
                    freqs[2] = 11157121;
                    freqs[3] = 11155759;
                    freqs[4] = 11154398;
                    freqs[5] = 22311518;
                    freqs[6] = 11155759;
                    freqs[7] = 5577880;
                    inverseFactor = 770;
                    bandwidthFactor = 340;

                } else if (bandIndex == 7000) {
                    freqs[0] = 52060210;
                    freqs[1] = 26030105;
                    freqs[2] = 13016641;
                    freqs[3] = 13015052;
                    freqs[4] = 13013464;
                    freqs[5] = 26030105;
                    freqs[6] = 13015052;
                    freqs[7] = 6507526;
                    inverseFactor = 660;
                    bandwidthFactor = 397;

                } else if (bandIndex == 8000) {
                    freqs[0] = 59497382;
                    freqs[1] = 29748691;
                    freqs[2] = 14876162;
                    freqs[3] = 14874346;
                    freqs[4] = 14872530;
                    freqs[5] = 29748691;
                    freqs[6] = 14874346;
                    freqs[7] = 7437173;
                    inverseFactor = 578;
                    bandwidthFactor = 454;

                } else {
                    return 29L;
                }

            } else {
                // Any xtalKHz outside the eight listed values, including 0 from bounds never
                // filled, ends here after the 0xF904 write has already gone out.
                return 55L;
            }
            int[] pllFlag = new int[1];
            // Register 0x45 on bus 8 is the one setMultiplier writes (1 for any multiplier other
            // than 1X); it is read from device 0 whatever deviceIndex is.
            status = readRegisterDirect(0, 8, 0x45, 1, pllFlag);
            if (status <= 0) {
                // Integer halving drops the low bit; with xtalKHz 20480000 and code 7000, freqs[0]
                // 52428800 becomes 26214400.
                if (pllFlag[0] == 1) {
                    freqs[0] = freqs[0] / 2L;
                    freqs[5] = freqs[5] / 2L;
                    freqs[2] = freqs[2] / 2L;
                    freqs[3] = freqs[3] / 2L;
                    freqs[4] = freqs[4] / 2L;
                    freqs[1] = freqs[1] / 2L;
                    freqs[6] = freqs[6] / 2L;
                    freqs[7] = freqs[7] / 2L;
                }
                // Each of the eight values becomes four bytes, most significant first, in the
                // order freqs[0], [5], [2], [3], [4], [7], [1], [6]; the top byte keeps two bits
                // for [0], [2], [3], [4] and [1] and one bit for [5], [7] and [6]. Example:
                // 52428800 is 0x03200000 and packs as 3, 0x20, 0x00, 0x00.
                table[0] = (int) ((freqs[0] & 0x3000000) >> 24);
                table[1] = (int) ((freqs[0] & 0xFF0000) >> 16);
                table[2] = (int) ((freqs[0] & 0xFF00) >> 8);
                table[3] = (int) (freqs[0] & 0xFF);
                table[4] = (int) ((freqs[5] & 0x1000000) >> 24);
                table[5] = (int) ((freqs[5] & 0xFF0000) >> 16);
                table[6] = (int) ((freqs[5] & 0xFF00) >> 8);
                table[7] = (int) (freqs[5] & 0xFF);
                table[8] = (int) ((freqs[2] & 0x3000000) >> 24);
                table[9] = (int) ((freqs[2] & 0xFFC000) >> 16);
                table[10] = (int) ((freqs[2] & 0xFF00) >> 8);
                table[11] = (int) (freqs[2] & 0xFF);
                table[12] = (int) ((freqs[3] & 0x3000000) >> 24);
                table[13] = (int) ((freqs[3] & 0xFFC000) >> 16);
                table[14] = (int) ((freqs[3] & 0xFF00) >> 8);
                table[15] = (int) (freqs[3] & 0xFF);
                table[16] = (int) ((freqs[4] & 0x3000000) >> 24);
                table[17] = (int) ((freqs[4] & 0xFFC000) >> 16);
                table[18] = (int) ((freqs[4] & 0xFF00) >> 8);
                table[19] = (int) (freqs[4] & 0xFF);
                table[20] = (int) ((freqs[7] & 0x1000000) >> 24);
                table[21] = (int) ((freqs[7] & 0xFF0000) >> 16);
                table[22] = (int) ((freqs[7] & 0xFF00) >> 8);
                table[23] = (int) (freqs[7] & 0xFF);
                table[24] = (int) ((freqs[1] & 0x3000000) >> 24);
                table[25] = (int) ((freqs[1] & 0xFF0000) >> 16);
                table[26] = (int) ((freqs[1] & 0xFF00) >> 8);
                table[27] = (int) (freqs[1] & 0xFF);
                table[28] = (int) ((freqs[6] & 0x1000000) >> 24);
                table[29] = (int) ((freqs[6] & 0xFF0000) >> 16);
                table[30] = (int) ((freqs[6] & 0xFF00) >> 8);
                table[31] = (int) (freqs[6] & 0xFF);
                // The two factors follow low byte first, unlike the frequency values;
                // inverseFactor 655 (0x28F) gives 0x8F then 0x02.
                table[32] = inverseFactor & 0xFF;
                table[33] = (inverseFactor & 0xFF00) >> 8;
                table[34] = bandwidthFactor & 0xFF;
                table[35] = (bandwidthFactor & 0xFF00) >> 8;
                // The whole 36-byte table goes out as one transfer starting at address 0x1 on bus
                // 8, and its status is what the method returns.
                status = readBlock(deviceIndex, 8, 0x1, 36, table);

            }
        }
        return status;
     }

     /**
      * Four steps, each run only if the previous one succeeded: set bit 0 of 0xF993, send
      * packet.value as two bytes low byte first to 0xF996, set bit 0 of 0xF994, then send address
      * as one byte to 0xF995. The first failing status, or the last status, is returned. Example:
      * value 0x1234 sends 0x34 then 0x12.
      */
     public static long readChecksummed(int deviceIndex, int address, Packet packet) {
        int[] buffer = new int[2];
        long success = readWithFallback(deviceIndex, 8, 0xF993, 0, 1, 1);
        if (success <= 0) {
            buffer[0] = packet.value;
            buffer[1] = packet.value >> 8;
            success = readBlock(deviceIndex, 8, 0xF996, 2, buffer);
            if (success <= 0) {
                success = readWithFallback(deviceIndex, 8, 0xF994, 0, 1, 1);
                if (success <= 0) {
                    success = readBlock(deviceIndex, 8, 0xF995, 1, new int[] {address});
                }
            }
        }
        return success;
    }

    /**
     * Reads three bytes from register 0x2C as a 24-bit value, low byte first, and divides it by
     * the byte in 0xF78B when that byte is positive; a zero divisor or a failed second read leaves
     * the undivided value. Example: bytes 0x10, 0x00, 0x01 give 65552, and a divisor of 4 gives
     * 16388.
     */
    private long readScaledValue(int deviceIndex, long[] scaledValue) {
        long result;
        int[] scaleFactor = new int[1];
        int[] data = new int[3];

        result = readRegisterDirect(deviceIndex, 8, 0x2C, 0x3, data);
        if (result <= 0) {
            scaledValue[0] = ((long) data[2] << 16) + ((long) data[1] << 8) + data[0];

            result = readRegisterDirect(deviceIndex, 8, 0xF78B, 0x1, scaleFactor);
            if (result <= 0) {
                if (scaleFactor[0] > 0) {
                    scaledValue[0] = scaledValue[0] / scaleFactor[0];
                }
            }
        }
        return result;
    }

    /**
     * Reads seven bytes from 0x32: bytes 0-1 form a 16-bit value, bytes 2-4 a 24-bit count and
     * bytes 5-6 the 16-bit symbolRate. The outputs are set so numerator over denominator is the
     * count over 1632 times symbolRate (204 * 8 = 1632), with the 16-bit value in symbolRateOut. A
     * zero symbolRate yields the fixed pair 1 and 2, a ratio of 0.5, and symbolRateOut 1000.
     */
    private long readSignalParams(int deviceIndex, long[] numerator, long[] denominator, long[] symbolRateOut) {
        long result;
        long numeratorVal;
        long denominatorVal;
        long symbolRate;
        int[] data = new int[7];

        // Both outputs are cleared first, so a failed read leaves them at 0 and symbolRateOut
        // untouched.
        numerator[0] = 0;
        denominator[0] = 0;

        result = readRegisterDirect(deviceIndex, 8, 0x32, 0x7, data);
        if (result <= 0) {
            numeratorVal = (data[1] << 8) + data[0];
            denominatorVal = (data[4] << 16) + (data[3] << 8) + data[2];

            symbolRate = data[5] + (data[6] << 8);

            if (symbolRate == 0) {
                numerator[0] = 0x1;
                denominator[0] = 0x2;
                symbolRateOut[0] = 0x3E8;
            } else {
                symbolRateOut[0] = numeratorVal;
                if (symbolRate == 0) {
                    numerator[0] = 0x1;
                    denominator[0] = 0x2;
                } else {
                    numerator[0] = denominatorVal;
                    // Example: a count of 16 with symbolRate 100 gives 16 over 163200, about
                    // 9.8e-5.
                    denominator[0] = 204L * symbolRate * 8L;
                }
            }
        }
        return result;
    }

    /** Fixed-point division: integer part shifted left by shiftCount plus shiftCount fractional bits. */
    private static long divideFixed(long dividend, long divisor, long shiftCount) {
        long intPart;
        long remainder;
        long quotient = 0;

        intPart = 0;
        // The integer part is taken only when dividend is strictly greater; an equal dividend
        // skips this and the loop's first round subtracts it instead, still giving 1 shifted left
        // by shiftCount. Example: 2,000,000 over 1,000,000 with 19 gives intPart 2, remainder 0
        // and a result of 2 << 19 = 1048576.
        if (dividend > divisor) {
            intPart = dividend / divisor;
            remainder = dividend - (intPart * divisor);

            dividend = remainder;
        }

        // Each round compares and subtracts before shifting both values left, so a bit found in a
        // round is itself shifted by the remaining rounds. Example: 1 over 2 with shiftCount 2:
        // round one finds nothing and doubles the dividend to 2, round two subtracts it and sets
        // quotient to 1, then shifts it to 2, the result.
        for (long i = 0; i < shiftCount; i++) {
            if (dividend >= divisor) {
                quotient = quotient + 1;
                dividend = dividend - divisor;
            }
            quotient <<= 1;
            dividend <<= 1;
        }
        quotient += (intPart << (int) shiftCount);
        return quotient;
    }

    /**
     * Folds registerValue into the range up to half of frequency, records its sign, turns the
     * folded magnitude into a fraction of frequency with 23 fractional bits, halves it when
     * register 0x45 on device 0 reads 1, and masks the result to 23 bits as two's complement.
     * Example: frequency 20480000, registerValue 5120000, flag false: no folding, the sign flips
     * to negative, the fraction is 2097152, and -2097152 masks to 6291456.
     */
    private long computeFrequencyStep(long frequency, long registerValue, boolean flag, long[] result) {
        int[] data = new int[1];
        long freq = frequency;
        long reg = registerValue;
        long fullScale = freq / 2L;

        // flag reverses the sign before anything else; initializeTuners passes
        // signalMeter.streaming here.
        if (flag) {
            reg *= -1;
        }

        long dir;
        if (reg >= 0L) {
            dir = 1L;
        } else {
            dir = -1L;
            reg *= -1;
        }

        // Only the magnitude is folded; a magnitude above half of frequency goes negative here,
        // and the sign step below makes it positive again without flipping dir. Example: 15360000
        // with frequency 20480000 becomes -5120000, so dir stays 1 and the result is +2097152.
        while (reg > fullScale) {
            reg -= freq;
        }
        if (reg >= 0L) {
            dir = -1L * dir;
        } else {
            dir = 1L * dir;
            reg *= -1;
        }
        long q = divideFixed(reg, freq, 23L);

        if (dir == -1) {
            q = -1L * q;
        }
        // A failed read of 0x45 leaves result untouched and returns that status.
        long ret = readRegisterDirect(0, 8, 0x45, 0x1, data);
        if (ret <= 0) {
            if (data[0] == 1) {
                result[0] = q / 2;
            } else {
                result[0] = q;
            }
            // The 23-bit mask turns a negative q into 8388608 plus q; setMultiplier sign-extends
            // it back before rescaling.
            result[0] = result[0] & 0x7FFFFF;
        }
        return ret;
    }

    /**
     * Converts a value to units of 1,000,000 (0xF4240) with 19 (0x13) fractional bits via
     * divideFixed and always returns 0. Example: minFrequency 12000 times 1000 is 12,000,000,
     * giving 12 << 19 = 6291456.
     */
    private long scaleFrequency(long frequency, long[] out) {
        long p = frequency;
        long q = divideFixed(p, 0xF4240L, 0x13);
        out[0] = q;
        return 0L;
    }

    /**
     * Mask of width bits starting at bit shift; a width outside 1 to 8 throws
     * ArrayIndexOutOfBoundsException. Example: shift 5, width 1 gives 0x20.
     */
    private static int maskShifted(int shift, int width) {
        return bitMasks[width - 1] << shift;
    }

    /**
     * Returns value with the width-bit field at shift cleared; clearBits(0xFF, 4, 2) gives 0xCF.
     */
    private static int clearBits(int value, int shift, int width) {
        return value & ~maskShifted(shift, width);
    }

    /**
     * Plain read of length bytes into result; the parameter named address is the bus and value is
     * the register number, sized by the same one-or-two-byte rule as readWithFallback.
     */
    public static long readRegisterDirect(int deviceIndex, int address, int value, int length, int[] result) {
        int size = (address == 0 && value <= 0xFF) ? 0x1 : 0x2;
        long ret = usbDriver.readRegister(deviceIndex, address, value, size, length, result);
        return ret;
    }

    /**
     * Same conversion as scaleFrequency (1000 * 1000, 0x13 fractional bits), applied by
     * initializeTuners to maxFrequency without the factor of 1000. Example: 20250000 gives 20 <<
     * 19 plus 131072 for the quarter remainder, 10616832 or 0xA20000, sent as 0x00, 0x00, 0xA2.
     */
    private long scaleFrequencyAlt(long inVal, long[] outVal) {
        long var8 = inVal;
        long var10 = 1000 * 1000;
        long var12 = divideFixed(var8, var10, 0x13);
        outVal[0] = var12;
        return 0L;
    }

    /**
     * Masks the field selected the same way as clearBits and shifts it down to bit 0.
     */
    private static int extractBits(int value, int shift, int width) {
        return (maskShifted(shift, width) & value) >> shift;
    }

    /**
     * Retunes one tuner to channelNum: sends 0 to registers 0x40 and 0x47, clears bit 0 of 0xF999
     * (the bit readBusyFlag reports), writes the matching bands index to 0x4B, asks signalMeter to
     * select a range for the recorded bandwidth code, then sends 0 to register 0x00 and on success
     * records channelNum. The first failing step returns its status at once.
     */
    private long tuneChannel(int deviceNumber, int channelNum) {
        int[] data = new int[1];

        // data starts as 0, so this sends 0 to 0x40.
        long ret = readBlock(deviceNumber, 0x8, 0x40, 0x1, data);
        if (ret <= 0L) {
            data[0] = 0;

            ret = readBlock(deviceNumber, 0x08, 0x47, 0x01, data);
            if (ret <= 0L) {
                ret = readWithFallback(deviceNumber, 0x8, 0xF999, 0, 0x1, 0x0);
                if (ret <= 0L) {
                    int i;
                    // The loop leaves i at 3 when no range contains channelNum. Example: 642000
                    // falls in the second range and writes 1.
                    for (i = 0; i < 3; i++) {
                        if (channelNum >= bands[i].first && channelNum <= bands[i].second) {
                            break;
                        }
                    }
                    if (i == 3) {
                        i = 0x00FF;
                    }

                    data[0] = i;
                    ret = readBlock(deviceNumber, 0x8, 0x4B, 0x1, data);
                    if (ret > 0L) {
                        return ret;
                    }

                    // With two tuners the value passed to selectBandRange is moved up by 100 on
                    // tuner 0 and down by 100 on tuner 1; a single tuner gets channelNum
                    // unchanged. The bands index above always uses the unshifted value.
                    if (tunerCount > 1 && deviceNumber == 0) {
                        ret = signalMeter.selectBandRange(deviceNumber, channelIndex[deviceNumber], channelNum + 100);
                        if (ret > 0) {
                            return ret;
                        }
                    } else if (tunerCount > 1 && deviceNumber == 1) {
                        ret = signalMeter.selectBandRange(deviceNumber, channelIndex[deviceNumber], channelNum - 100);
                        if (ret > 0) {
                            return ret;
                        }
                    } else {
                        ret = signalMeter.selectBandRange(deviceNumber, channelIndex[deviceNumber], channelNum);
                        if (ret > 0) {
                            return ret;
                        }
                    }
                    data[0] = 0;
                    ret = readBlock(deviceNumber, 0x8, 0x00, 0x1, data);
                    if (ret <= 0L) {
                        // readChannelInfo later reports this as frequency; it keeps its old value
                        // when any step fails.
                        channelFrequency[deviceNumber] = channelNum;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Builds a 0-100 quality figure for one tuner from two parts: an error ratio from
     * readSignalParams mapped onto a logarithmic score, and a margin between computeBandIndex's
     * level and a reference from dbThresholds or noiseTable that scales the score down when small.
     * The result is averaged with lastSignal and stored there.
     */
    private long computeSignalQuality(int startDeviceIndex, int[] result) {
        ChannelInfo[] channelInfo = new ChannelInfo[] { new ChannelInfo(0, 0, 0, 0, 0, 0, 0, 0, 0) };
        int[] bandLevel = new int[1];
        int quality = 0;
        long[] rs = new long[1];
        long[] cr = new long[1];
        long[] corrl2length = new long[1];

        // On a failed read the method returns at once and result keeps whatever it held.
        long ret = readChannelInfo(startDeviceIndex, channelInfo);
        if (ret <= 0L) {
            // Only bandLevel is used from this call; if it fails bandLevel stays 0.
            computeBandIndex(startDeviceIndex, bandLevel);
            // Levels above 15 are lowered by 2 before comparison, so 16 becomes 14 and 32 becomes
            // 30.
            if (bandLevel[0] > 15) {
                bandLevel[0] -= 2;
            }
            int level = bandLevel[0];
            double margin;
            // Variant 0 uses the two-dimensional table; polarity 0 selects firstIndex and polarity
            // 1 secondIndex, here and in the branches below. Example: level 12 with standard 1 and
            // firstIndex 2 gives margin 12 - 14.6 = -2.6.
            if (channelInfo[0].variant == 0) {
                if (channelInfo[0].polarity == 0) {
                    margin = level - dbThresholds[channelInfo[0].standard][channelInfo[0].firstIndex];
                } else {
                    margin = level - dbThresholds[channelInfo[0].standard][channelInfo[0].secondIndex];
                }
            } else if (channelInfo[0].standard <= noiseTable.length - 1 && channelInfo[0].firstIndex <= noiseTable[0].length - 1
                    && channelInfo[0].secondIndex <= noiseTable[0].length - 1
                    && channelInfo[0].variant - 2 <= noiseTable[0][0].length - 1
                    && channelInfo[0].variant <= noiseTable[0][0].length - 1
                    && channelInfo[0].variant - 1 <= noiseTable[0][0].length - 1
                    && channelInfo[0].variant + 1 <= noiseTable[0][0].length - 1) {
                // For standard 1 the column is variant-1 on polarity 0 and variant on polarity 1;
                // for standard 2 it is variant-1 or variant+1.
                if (channelInfo[0].standard == 1) {
                    if (channelInfo[0].polarity == 0) {
                        margin = level - noiseTable[channelInfo[0].standard][channelInfo[0].firstIndex][channelInfo[0].variant - 1];
                    } else {
                        margin = level - noiseTable[channelInfo[0].standard][channelInfo[0].secondIndex][channelInfo[0].variant];
                    }
                } else {
                    // Any other standard returns here with the read's status, without setting
                    // result or lastSignal.
                    if (channelInfo[0].standard != 2) {
                        return ret;
                    }
                    if (channelInfo[0].polarity == 0) {
                        margin = level - noiseTable[channelInfo[0].standard][channelInfo[0].firstIndex][channelInfo[0].variant - 1];
                    } else {
                        margin = level - noiseTable[channelInfo[0].standard][channelInfo[0].secondIndex][channelInfo[0].variant + 1];
                    }
                }
            } else {
                // Indices that fail the bounds checks fall back to the bare level as the margin.
                margin = level;
            }
            ret = readSignalParams(startDeviceIndex, rs, cr, corrl2length);
            if (ret <= 0L) {
                // cr is never zero on this path: readSignalParams gives either 2 or 1632 times a
                // nonzero symbolRate.
                double errorRate = (double) rs[0] / cr[0];
                // Ratios above 0.001 score 0 and ratios at or below 1e-7 score 100; in between the
                // score is 20*log10(1/ratio) - 40, running from 20 at 0.001 to 100 at 1e-7.
                // Example: 16/163200 (about 9.8e-5) scores about 40.
                if (errorRate > 0.001) {
                    quality = 0;
                } else if (errorRate <= 0.001 && errorRate > 1e-07) {
                    quality = (int) (Math.log10(1.0 / errorRate) * 20.0 - 40.0);
                } else if (errorRate <= 1e-07) {
                    quality = 100;
                }
                // A margin below -7 zeroes the score; from -7 up to 3 the score is multiplied by
                // (margin + 7) / 10; 3 or more keeps it, and a NaN margin zeroes it. Example:
                // margin -2 halves a score of 40 to 20.
                if (margin < -7.0) {
                    quality = 0;
                } else if (-7.0 <= margin && margin < 3.0) {
                    quality = (int) (((margin - 3.0) / 10.0 + 1.0) * quality);
                } else if (!(margin >= 3.0)) {
                    quality = 0;
                }
                // average with the previous reading
                if (quality > 0) {
                    // A score of 100 resets lastSignal first so older readings do not pull it
                    // down; a zero score skips averaging and resets lastSignal to 0 below.
                    // Example: lastSignal 60 and a score of 40 give 50.
                    if (quality == 0 || quality == 100) {
                        lastSignal = quality;
                    }
                    quality = (quality + lastSignal) / 2;
                }
                lastSignal = quality;
                result[0] = quality;
            }
        }
        return ret;
    }

    /**
     * Acts only for two or more tuners in DCA: clears bit 0 of 0xF73D on each tuner in order,
     * stopping at the first failure, then waits 5 ms; otherwise returns 0 without I/O. It reads
     * the stored architecture, so configureArchitecture's call sees the previous setting, not the
     * one being applied.
     */
    private long warmUpTuners() {
        if (this.tunerCount > 1 && architecture == Architecture.Architecture_DCA) {
            long result = 0;
            for (int i = 0; i < this.tunerCount; i++) {
                result = readWithFallback(i, 0x8, 0xF73D, 0x0, 0x1, 0x0);
                if (result > 0) {
                    return result;
                }
            }
            Clock.sleepMillis(5);
            return result;
        }
        return 0L;
    }

    /**
     * Calls getSignalStrength for each tuner in turn and returns only the last tuner's figure;
     * with no tuners it returns 0.
     */
    public long getTotalSignal() {
        long result = 0;
        for (int i = 0; i < this.tunerCount; i++) {
            result = signalMeter.getSignalStrength(i);
        }
        return result;
    }

    /**
     * In DCA tunerIndex is ignored and every tuner is programmed; otherwise only tunerIndex.
     * bandwidth must be a code writeFrequencyTable accepts (5000, 6000, 7000 or 8000) and
     * frequency becomes tuneChannel's channelNum. All tuners get their frequency table before any
     * is retuned, with warmUpTuners between the two passes.
     */
    public long tuneFrequency(int tunerIndex, int bandwidth, int frequency) {
        int tunerEnd;
        long result;

        if (architecture == Architecture.Architecture_DCA) {
            tunerIndex = 0;
            tunerEnd = this.tunerCount;
        } else {
            tunerEnd = tunerIndex + 1;
        }

        for (int i = tunerIndex; i < tunerEnd; i++) {
            // maxFrequency serves as the xtalKHz selector; channelIndex is updated only after that
            // tuner's table was sent.
            result = this.writeFrequencyTable(i, bandwidth, this.maxFrequency);
            if (result > 0) {
                return result;
            }
            this.channelIndex[i] = bandwidth;
        }
        result = warmUpTuners();
        if (result <= 0) {
            // tunerIndex is reused as the counter; it still holds the starting tuner because the
            // first loop counted with i.
            for (; tunerIndex < tunerEnd; tunerIndex++) {
                result = tuneChannel(tunerIndex, frequency);
                if (result > 0) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Configures the device in a fixed order: read device code and revision, pick frequency bounds
     * and tables, set single or dual tuner mode, load segment data if needed, send the IF value,
     * program the frequency registers, load filter tables, then apply stream type, architecture
     * and a 2X multiplier and set needsReset. Any failing step returns its status at once, leaving
     * later steps undone.
     */
    public long initializeTuners(int tunerCount, int flags, StreamType streamType, Architecture architecture) {
        int[] data = new int[4];
        int deviceInfo;
        int revisionCode;
        int i;
        long[] scaled = new long[1];

        this.tunerCount = tunerCount;
        // Bus-0 register 0x1222 gives the revision byte that, together with the device code, picks
        // tables and extra steps below.
        long status = readRegisterDirect(0, 0, 0x1222, 0x1, data);
        if (status > 0L) {
            return status;
        }

        revisionCode = data[0];
        int[] checkBuffer = new int[2];
        status = readRegisterDirect(0, 0, 0x1223, 0x2, checkBuffer);

        if (status > 0L) {
            return status;
        }

        // Two bytes from 0x1223, low byte first; 0x35 then 0x91 give 0x9135.
        deviceInfo = (checkBuffer[1] << 8) | (checkBuffer[0]);

        // Only device codes 0x9135 and 0x9175 fill bounds; with any other code both pairs keep
        // their previous values, zero unless an earlier call filled them.
        if (deviceInfo == 0x9135 || deviceInfo == 0x9175) {
            bounds[0].first = 12000;
            bounds[0].second = 20250000;

            bounds[1].first = 20480;
            bounds[1].second = 20480000;
        }

        status = readDeviceId(0, data);

        if (status > 0L) {
            return status;
        }

        if (data[0] != 0) {
            this.dualCarrier = true;
        } else {
            this.dualCarrier = false;
        }

        // Code 0x9135 with revision 2 takes Tables; every other combination, including code
        // 0x9175, takes CodeTables.
        if (deviceInfo == 0x9135 && revisionCode == 2) {
            this.ifTable = Tables.codeTable;
            this.segmentTable = Tables.codeEntries;
            this.gainTable = Tables.startByte;
            this.offsetTable = Tables.endByte;
            this.pairTable = Tables.rangeEntries;
        } else {
            this.ifTable = CodeTables.packedTable;
            this.segmentTable = CodeTables.entryTable;
            this.gainTable = CodeTables.initialStates;
            this.offsetTable = CodeTables.startStates;
            this.pairTable = CodeTables.rangeTable;
        }

        // Bits 0-3 of bus-0 register 0xD800 pick the bounds pair; only 0 and 1 exist, so the field
        // must read 0 or 1 or the lookup throws ArrayIndexOutOfBoundsException.
        status = readWithBytes(0, 0, 0xD800, 0, 4, data);
        if (status > 0L) {
            return status;
        }

        i = data[0];
        this.minFrequency = bounds[i].first;
        this.maxFrequency = bounds[i].second;
        this.retuneRequired = false;

        // Two tuners send 58 to 0x4BFB and 1 to 0xCFFF; one tuner sends 0 to both. Both writes go
        // to device 0 on bus 0.
        if (this.tunerCount > 1) {

            status = readBlock(0, 0, 0x4BFB, 1, new int[] {58});
            if (status > 0L) {
                return status;
            }

            data[0] = 1;
            status = readBlock(0, 0, 0xCFFF, 1, data);
            if (status > 0L) {
                return status;
            }

        } else {
            data[0] = 0;
            status = readBlock(0, 0, 0x4BFB, 1, data);
            if (status > 0L) {
                return status;
            }

            data[0] = 0;
            status = readBlock(0, 0, 0xCFFF, 1, data);
            if (status > 0L) {
                return status;
            }
        }
        // Loads the segment data only when readDeviceId reported 0; afterwards dualCarrier is
        // forced true so the frequency block below runs.
        if (ifTable != null && !dualCarrier) {
            status = writeSegmentData(ifTable, segmentTable, gainTable);
            if (status > 0L) {
                return status;
            }
            dualCarrier = true;
        }
        // 0x1A to 0xF103 follows the load; writeSegmentData itself begins by sending 7 to the same
        // register.
        data[0] = 0x1A;
        status = readBlock(0x00, 0x00, 0xF103, 0x01, data);
        if (status > 0L) {
            return status;
        }

        // Each tuner gets 0x68 at 0xEC4C followed by a 10 ms pause before the next.
        for (i = 0; i < this.tunerCount; i++) {
            data[0] = 0x68;
            status = readBlock(i, 0x08, 0xEC4C, 0x01, data);
            if (status > 0L) {
                return status;
            }
            Clock.sleepMillis(10);
        }
        // Code 0x9135 revision 1 clears 0xD827 and 0xD829 and selects the band here, before the IF
        // value goes out; code 0x9135 revision 2 and code 0x9175 do the same later, after the
        // filters.
        if (deviceInfo == 0x9135) {
            if (revisionCode == 1) {
                for (i = 0; i < this.tunerCount; i++) {
                    data[0] = 0;
                    status = readBlock(i, 0x00, 0xD827, 0x01, data);
                    if (status > 0L) {
                        return status;
                    }
                    data[0] = 0;
                    status = readBlock(i, 0x00, 0xD829, 0x01, data);
                    if (status > 0L) {
                        return status;
                    }
                }
                for (i = 0; i < this.tunerCount; i++) {
                    status = signalMeter.selectBand(i);
                    if (status > 0L) {
                        return status;
                    }
                }
            }
        }
        // Sends signalMeter.ifRegisterValue to 0xF641 on every tuner; the same value later decides
        // branches in setStreamType, configureArchitecture and computeGain.
        for (i = 0; i < this.tunerCount; i++) {
            data[0] = signalMeter.ifRegisterValue;
            status = readBlock(i, 0x00, 0xF641, 0x01, data);
            if (status > 0L) {
                return status;
            }
        }
        // Sets bit 0 of 0xF5CA and 0xF715 on each tuner, then sends three derived values to every
        // tuner, all low byte first: minFrequency in four bytes at 0x25, maxFrequency in three
        // bytes at 0xF1CD and the frequency step in three bytes at 0x29.
        if (this.dualCarrier) {
            for (i = 0; i < this.tunerCount; i++) {
                status = readWithFallback(i, 0x08, 0xF5CA, 0x00, 0x01, 0x01);
                if (status > 0L) {
                    return status;
                }
                status = readWithFallback(i, 0x08, 0xF715, 0x00, 0x01, 0x01);
                if (status > 0L) {
                    return status;
                }
            }
            // minFrequency is scaled by 1000 before conversion while maxFrequency below is not;
            // bounds pair 0 gives inputs of 12,000,000 and 20,250,000.
            status = scaleFrequency(this.minFrequency * 1000L, scaled);
            if (status > 0L) {
                return status;
            }
            long value = scaled[0];
            data[0] = (int) (0xFF & value);
            data[1] = (int) ((0xFF00 & value) >> 8);
            data[2] = (int) ((0xFF0000 & value) >> 16);
            // For minFrequency 12000 the value is 6291456 (0x600000), sent as 0x00, 0x00, 0x60,
            // 0x00.
            data[3] = (int) ((0xFF000000 & value) >> 24);
            for (i = 0; i < this.tunerCount; i++) {
                status = readBlock(i, 0x08, 0x25, 0x04, data);
                if (status > 0L) {
                    return status;
                }
            }
            status = scaleFrequencyAlt(this.maxFrequency, scaled);
            if (status > 0L) {
                return status;
            }
            value = scaled[0];
            data[0] = (int) (0xFF & value);
            data[1] = (int) ((0xFF00 & value) >> 8);
            data[2] = (int) ((0xFF0000 & value) >> 16);
            for (i = 0; i < this.tunerCount; i++) {
                status = readBlock(i, 0x08, 0xF1CD, 0x03, data);
                if (status > 0L) {
                    return status;
                }
            }
            // signalMeter.lastStatus and signalMeter.streaming feed the step; the result is kept
            // in lastFrequency because setMultiplier rescales and resends it later in this method.
            status = computeFrequencyStep(this.maxFrequency, signalMeter.lastStatus, signalMeter.streaming, scaled);
            if (status > 0L) {
                return status;
            }
            this.lastFrequency = scaled[0];
            data[0] = (int) (this.lastFrequency & 0xFF);
            data[1] = (int) ((this.lastFrequency & 0xFF00) >> 8);
            // The top byte keeps seven bits, matching the 23-bit width of the step.
            data[2] = (int) ((this.lastFrequency & 0x7F0000) >> 16);
            for (i = 0; i < this.tunerCount; i++) {
                status = readBlock(i, 0x08, 0x29, 0x03, data);
                if (status > 0L) {
                    return status;
                }
            }
        }
        // Filter entries go out only when the chosen table set has range data; offsetTable
        // supplies the count, and signalMeter's registerValues and registerTable give the second
        // list.
        if (this.pairTable != null) {
            status = programFilters(streamType, this.offsetTable, this.pairTable, signalMeter.registerValues, signalMeter.registerTable);
            if (status > 0L) {
                return status;
            }
        }
        // This group first sends 1 to register 0x00 on bus 8 for every tuner, then clears 0xD827
        // and 0xD829 and selects the band on each.
        if ((deviceInfo == 0x9135 && revisionCode == 2) || (deviceInfo == 0x9175)
        ) {
            for (i = 0; i < this.tunerCount; i++) {
                data[0] = 1;
                status = readBlock(i, 0x08, 0x00, 0x01, data);
                if (status > 0L) {
                    return status;
                }
            }
            for (i = 0; i < this.tunerCount; i++) {
                data[0] = 0;
                status = readBlock(i, 0x00, 0xD827, 0x01, data);
                if (status > 0L) {
                    return status;
                }
                data[0] = 0;
                status = readBlock(i, 0x00, 0xD829, 0x01, data);
                if (status > 0L) {
                    return status;
                }
            }
            for (i = 0; i < this.tunerCount; i++) {
                status = signalMeter.selectBand(i);
                if (status > 0L) return status;
            }
        }
        // configureArchitecture also writes 0xF985 and 0xF986, so swapping these two calls changes
        // which values stay in those registers.
        status = setStreamType(streamType);
        if (status > 0L) return status;
        status = configureArchitecture(architecture);
        if (status > 0L) return status;
        // Final per-tuner sequence: 1 to 0xD8FD and 0xD833, 0 to 0xD830, 0xEC57 and 0xEC58, the
        // multiplier on the first pass, then 0 to 0xD831 and 0xD832.
        for (i = 0; i < this.tunerCount; i++) {
            data[0] = 1;
            status = readBlock(i, 0x00, 0xD8FD, 0x01, data);
            if (status > 0L)
                return status;
            data[0] = 1;
            status = readBlock(i, 0x00, 0xD833, 0x01, data);
            if (status > 0L)
                return status;

            data[0] = 0;
            status = readBlock(i, 0x00, 0xD830, 0x01, data);
            if (status > 0L)
                return status;
            data[0] = 0;
            status = readBlock(i, 0x08, 0xEC57, 0x01, data);
            if (status > 0L)
                return status;
            data[0] = 0;
            status = readBlock(i, 0x08, 0xEC58, 0x01, data);
            if (status > 0L)
                return status;

            // setMultiplier itself writes every tuner and rescales lastFrequency on each call, so
            // here it runs only on the first pass of this loop.
            if (i == 0)
                status = setMultiplier(Multiplier.Multiplier_2X);
            // On later passes status still holds the 0xEC58 result, which has already passed its
            // own check.
            if (status > 0L)
                return status;
            data[0] = 0;
            status = readBlock(i, 0x00, 0xD831, 0x01, data);
            if (status > 0L)
                return status;
            data[0] = 0;
            status = readBlock(i, 0x00, 0xD832, 0x01, data);
            if (status > 0L) {
                return status;
            }
        }
        // Set last, so only a fully completed initialization makes later configureArchitecture
        // calls run warmUpTuners and the 0x0 writes.
        this.needsReset = true;
        return status;

    }

    /**
     * Reads bus-0 register 0x1222 only as a first check, then exchanges command 0x22 carrying one
     * value 1 and gets four bytes back, combined most significant first. Example: 0x00, 0x00,
     * 0x01, 0x02 give 258, and four 0xFF bytes give -1, which checkDevice treats like 0.
     */
    public long readDeviceId(int deviceNumber, int[] deviceId) {
        long ret;
        int[] instruction = new int[1];
        int[] data = new int[4];

        ret = readRegisterDirect(0, 0, 0x1222, 0x1, new int[1]);
        if (ret <= 0L) {
            instruction[0] = 0x1;
            ret = usbDriver.exchangeData(0x22, 0, deviceNumber, 0x1, instruction, 0x4, data);
            if (ret <= 0L) {
                deviceId[0] = (data[0] << 24) + (data[1] << 16) + (data[2] << 8) + data[3];
            }
        }
        return ret;
    }

    /**
     * Fills channelInfo[0] field by field from bus-8 registers 0xF900 to 0xF907, stopping at the
     * first failed read so later fields keep their earlier values. Field widths bound the results:
     * standard, code, rateMode and level are 0-3; variant, firstIndex and secondIndex are 0-7;
     * polarity is 0 when bit 0 of 0xF905 is set and 1 otherwise. frequency comes from
     * channelFrequency, not the device.
     */
    public long readChannelInfo(int deviceNumber, ChannelInfo[] channelInfo) {
        long ret;
        int[] data = new int[1];
        ret = readWithBytes(deviceNumber, 0x8, 0xF903, 0x0, 0x2, data);
        if (ret <= 0L) {
            channelInfo[0].standard = data[0];
            ret = readWithBytes(deviceNumber, 0x8, 0xF902, 0x0, 0x3, data);
            if (ret <= 0L) {
                channelInfo[0].variant = data[0];
                ret = readWithBytes(deviceNumber, 0x8, 0xF905, 0x0, 0x1, data);
                if (ret <= 0L) {
                    if (data[0] > 0) {
                        channelInfo[0].polarity = 0;
                    } else {
                        channelInfo[0].polarity = 1;
                    }
                    ret = readWithBytes(deviceNumber, 0x8, 0xF906, 0x0, 0x3, data);
                    if (ret <= 0L) {
                        channelInfo[0].firstIndex = data[0];
                        ret = readWithBytes(deviceNumber, 0x8, 0xF907, 0x0, 0x3, data);
                        if (ret <= 0L) {
                            channelInfo[0].secondIndex = data[0];
                            ret = readWithBytes(deviceNumber, 0x8, 0xF901, 0x0, 0x2, data);
                            if (ret <= 0L) {
                                channelInfo[0].code = data[0];
                                ret = readWithBytes(deviceNumber, 0x8, 0xF900, 0x0, 0x2, data);
                                if (ret <= 0L) {
                                    channelInfo[0].rateMode = data[0];
                                    ret = readWithBytes(deviceNumber, 0x8, 0xF904, 0x0, 0x2, data);
                                    if (ret <= 0L) {
                                        // level is the two-bit field writeFrequencyTable stores
                                        // the bandwidth index in, so code 7000 reads back as 1.
                                        channelInfo[0].level = data[0];
                                        channelInfo[0].frequency = channelFrequency[deviceNumber];
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Reads two bytes from 0x3C into locked and busy, then quality from computeSignalQuality and
     * gain from computeGain, storing each into channelStates[deviceNumber] as it goes.
     * channelState[0] receives the shared object only when all four steps succeed; a failure
     * leaves the fields updated so far and channelState untouched.
     */
    public long readChannelState(int deviceNumber, ChannelState[] channelState) {
        long ret;
        int[] data = new int[1];
        int[] data2 = new int[1];
        int[] data3 = new int[2];
        ret = readRegisterDirect(deviceNumber, 0x8, 0x3C, 0x2, data3);
        if (ret <= 0) {
            if (data3[0] > 0) {
                channelStates[deviceNumber].locked = true;
            } else {
                channelStates[deviceNumber].locked = false;
            }
            if (data3[1] > 0) {
                channelStates[deviceNumber].busy = true;
            } else {
                channelStates[deviceNumber].busy = false;
            }
            ret = computeSignalQuality(deviceNumber, data);
            if (ret <= 0) {
                channelStates[deviceNumber].quality = data[0];
                ret = computeGain(deviceNumber, data2);
                if (ret <= 0) {
                    channelStates[deviceNumber].gain = data2[0];
                    channelState[0] = channelStates[deviceNumber];
                }
            }
        }
        return ret;
    }

    /**
     * lockStatus[0] is cleared first, so a failed read reports false; otherwise it reflects bit 0
     * of 0xF5A9.
     */
    public long readLockStatus(int deviceNumber, boolean[] lockStatus) {
        long ret;
        int[] data = new int[1];
        lockStatus[0] = false;
        ret = readWithBytes(deviceNumber, 0x8, 0xF5A9, 0x0, 0x1, data);
        if (ret <= 0L) {
            if (data[0] > 0) {
                lockStatus[0] = true;
            }
        }
        return ret;
    }

    /**
     * Maps each tuner type to a configuration mode for signalMeter: the plain and V2 types share
     * the normal mode, and each LNA variant maps to the mode of the same number. Any other type
     * returns 9 without touching signalMeter.
     */
    public long setTunerModel(TunerType tunerType) {
        long ret;
        switch (tunerType) {
            case Tuner_Afatech_OMEGA:
                ret = signalMeter.detectAndConfigure(OmegaMode.OMEGA_NORMAL);
                break;
            case Tuner_Afatech_OMEGA_LNA_Config_1:
                ret = signalMeter.detectAndConfigure(OmegaMode.OMEGA_LNA_Config_1);
                break;
            case Tuner_Afatech_OMEGA_LNA_Config_2:
                ret = signalMeter.detectAndConfigure(OmegaMode.OMEGA_LNA_Config_2);
                break;
            case Tuner_Afatech_OMEGA_V2:
                ret = signalMeter.detectAndConfigure(OmegaMode.OMEGA_NORMAL);
                break;
            case Tuner_Afatech_OMEGA_V2_LNA_Config_1:
                ret = signalMeter.detectAndConfigure(OmegaMode.OMEGA_LNA_Config_1);
                break;
            case Tuner_Afatech_OMEGA_V2_LNA_Config_2:
                ret = signalMeter.detectAndConfigure(OmegaMode.OMEGA_LNA_Config_2);
                break;
            case Tuner_Afatech_OMEGA_V2_LNA_Config_3:
                ret = signalMeter.detectAndConfigure(OmegaMode.OMEGA_LNA_Config_3);
                break;
            default:
                ret = 9L;
                break;
        }
        return ret;
    }

    /**
     * Computes per-tuner output, monitor, sync, standalone and combine settings for the
     * architecture, writes them to each tuner, runs a fixed sequence on tuner 0 with extra steps
     * for two tuners in PIP, and records the architecture. Per-tuner arrays have two entries, so
     * tunerCount must be at most 2; any failing write returns at once and leaves the stored
     * architecture unchanged.
     */
    public long configureArchitecture(Architecture architecture) {
        int[] TsBuffer = new int[2];
        int[] standaloneFlags = new int[2];
        int[] outputFlags = new int[2];
        int[] outputPins = new int[2];
        int[] monitorFlags = new int[2];
        int[] monitorPins = new int[2];
        int[] combineFlags = new int[2];
        int[] syncFlags = new int[2];
        int[] syncLengths = new int[2];
        boolean dualPIP = false;
        int[] buffer = new int[2];
        int bus;
        int i;
        // Reads the device code from 0x1223 on each call; a failed read returns before anything is
        // written.
        long ret = readRegisterDirect(0, 0, 0x1223, 0x2, buffer);
        if (ret > 0) return ret;
        int deviceInfo = (buffer[1] << 8) | (buffer[0]);
        int last = this.tunerCount - 1;
        // In DCA with two tuners, the first tuner gets the output pin and monitor flag and the
        // last tuner the output flag and monitor pin; sync is on with length 0x77, or 0x44 for
        // codes 0x9135 and 0x9175, unless ifRegisterValue is 53, 57 or 58, which turns sync off.
        if (architecture == Architecture.Architecture_DCA) {
            for (i = 0; i < this.tunerCount; i++) {
                standaloneFlags[i] = 0;
                outputFlags[i] = 0;
                outputPins[i] = 0;
                monitorFlags[i] = 0;
                monitorPins[i] = 0;
                combineFlags[i] = 1;
                syncFlags[i] = 0;
                syncLengths[i] = 0;
            }
            // A single tuner in DCA is standalone with combining off, the same values the non-DCA
            // branch sets.
            if (this.tunerCount == 1) {
                standaloneFlags[0] = 1;
                combineFlags[0] = 0;
            } else if (signalMeter.ifRegisterValue != 53 && signalMeter.ifRegisterValue != 57
                    && signalMeter.ifRegisterValue != 58) {
                if (deviceInfo != 0x9135 && deviceInfo != 0x9175) {
                    outputFlags[last] = 1;
                    outputPins[0] = 1;
                    monitorFlags[0] = 1;
                    monitorPins[last] = 1;
                    syncFlags[0] = 1;
                    syncFlags[last] = 1;
                    syncLengths[0] = 0x77;
                    syncLengths[last] = 0x77;
                } else {
                    outputFlags[last] = 1;
                    outputPins[0] = 1;
                    monitorFlags[0] = 1;
                    monitorPins[last] = 1;
                    syncFlags[0] = 1;
                    syncFlags[last] = 1;
                    syncLengths[0] = 0x44;
                    syncLengths[last] = 0x44;
                }
            } else {
                outputFlags[last] = 1;
                outputPins[0] = 1;
                monitorFlags[0] = 1;
                monitorPins[last] = 1;
                syncFlags[0] = 0;
                syncFlags[last] = 0;
                syncLengths[0] = 0;
                syncLengths[last] = 0;
            }
        }
        else {
            // Outside DCA every tuner is standalone and every other setting is 0.
            for (i = 0; i < this.tunerCount; i++) {
                standaloneFlags[i] = 1;
                outputFlags[i] = 0;
                outputPins[i] = 0;
                monitorFlags[i] = 0;
                monitorPins[i] = 0;
                combineFlags[i] = 0;
                syncFlags[i] = 0;
                syncLengths[i] = 0;
            }
        }
        // needsReset is true only after initializeTuners has finished once, so the configuration
        // run during initialization skips this.
        if (needsReset) {
            ret = warmUpTuners();
            if (ret > 0) return ret;
        }
        // Two write patterns. In the first, each pin value goes to 0xD91E or 0xD91F with 0 sent to
        // bit 0 of 0xCFFF, except that tuner 0 swaps the two targets when inp1[0] is positive. The
        // second, used for ifRegisterValue 53, 57 or 58 or codes 0x9135 and 0x9175, writes only
        // the 0xD91x registers.
        if (signalMeter.ifRegisterValue != 53 && signalMeter.ifRegisterValue != 57
                && signalMeter.ifRegisterValue != 58 && deviceInfo != 0x9135 && deviceInfo != 0x9175) {
            // Tuners are configured from the last down to tuner 0, step being one more than the
            // bus index.
            for (int step = tunerCount; step > 0; step--) {
                bus = step - 1;
                ret = readWithFallback(bus, 0x8, 0xF731, 0x0, 0x01, outputFlags[bus]);
                if (ret > 0) return ret;
                if (step == 1 && inp1[0] > 0) {
                    ret = readWithFallback(bus, 0x0, 0xCFFF, 0x0, 0x01, outputPins[bus]);
                    if (ret > 0) return ret;
                    ret = readWithFallback(bus, 0x0, 0xD91E, 0x0, 0x01, 0x0);
                    if (ret > 0) return ret;
                } else {
                    ret = readWithFallback(bus, 0x0, 0xD91E, 0x0, 0x01, outputPins[bus]);
                    if (ret > 0) return ret;
                    ret = readWithFallback(bus, 0x0, 0xCFFF, 0x0, 0x01, 0x0);
                    if (ret > 0) return ret;
                }
                ret = readWithFallback(bus, 0x8, 0xF732, 0x0, 0x01, monitorFlags[bus]);
                if (ret > 0) return ret;
                if (step == 1 && inp1[0] > 0) {
                    ret = readWithFallback(bus, 0x0, 0xCFFF, 0x0, 0x01, monitorPins[bus]);
                    if (ret > 0) return ret;
                    ret = readWithFallback(bus, 0x0, 0xD91F, 0x0, 0x01, 0x0);
                    if (ret > 0) return ret;
                } else {
                    ret = readWithFallback(bus, 0x0, 0xD91F, 0x0, 0x01, monitorPins[bus]);
                    if (ret > 0) return ret;
                    ret = readWithFallback(bus, 0x0, 0xCFFF, 0x0, 0x01, 0x0);
                    if (ret > 0) return ret;
                }
                ret = readWithFallback(bus, 0x8, 0xF730, 0x0, 0x01, syncFlags[bus]);
                if (ret > 0) return ret;
                // Field width 8 makes readWithFallback send syncLengths directly as a whole byte
                // without reading the register first.
                ret = readWithFallback(bus, 0x8, 0xF778, 0x0, 0x08, syncLengths[bus]);
                if (ret > 0) return ret;
            }
        }
        else {
            for (int step = tunerCount; step > 0; step--) {
                bus = step - 1;
                ret = readWithFallback(bus, 0x8, 0xF731, 0x0, 0x01, outputFlags[bus]);
                if (ret > 0) return ret;
                ret = readWithFallback(bus, 0x0, 0xD91E, 0x0, 0x01, outputPins[bus]);
                if (ret > 0) return ret;
                ret = readWithFallback(bus, 0x8, 0xF732, 0x0, 0x01, monitorFlags[bus]);
                if (ret > 0) return ret;
                ret = readWithFallback(bus, 0x0, 0xD91F, 0x0, 0x01, monitorPins[bus]);
                if (ret > 0) return ret;
                ret = readWithFallback(bus, 0x8, 0xF730, 0x0, 0x01, syncFlags[bus]);
                if (ret > 0) return ret;
                ret = readWithFallback(bus, 0x8, 0xF778, 0x0, 0x08, syncLengths[bus]);
                if (ret > 0) return ret;
            }
        }
        // Bit 0 of 0xF73C takes the standalone flag and bit 0 of 0xF776 the combine flag, for each
        // tuner in ascending order.
        for (i = 0; i < this.tunerCount; i++) {
            ret = readWithFallback(i, 0x8, 0xF73C, 0x0, 0x1, standaloneFlags[i]);
            if (ret > 0) return ret;

            ret = readWithFallback(i, 0x8, 0xF776, 0x0, 0x1, combineFlags[i]);
            if (ret > 0) return ret;
        }
        if (needsReset) {
            for (i = 0; i < this.tunerCount; i++) {
                TsBuffer[0] = 0;
                ret = readBlock(i, 0x8, 0x0, 0x1, TsBuffer);
                if (ret > 0) return ret;
            }
        }
        // Two tuners in PIP enable the extra steps below on bit 6 of 0xDD11 and on 0xDD8A, 0xDD0D,
        // 0xF9A3, 0xF9CD, 0xF9A5, 0xF9B5 and 0xF990.
        if (tunerCount > 1 && architecture == Architecture.Architecture_PIP) dualPIP = true;
        // Bit 0 of 0xF99D and 0xF9A4 on tuner 0 are set here and cleared again after the routing
        // writes below.
        ret = readWithFallback(0, 0x8, 0xF99D, 0x0, 0x1, 0x1);
        if (ret > 0) return ret;

        ret = readWithFallback(0, 0x8, 0xF9A4, 0x0, 0x1, 0x1);
        if (ret > 0) return ret;

        // Bits 5 and 6 of bus-0 registers 0xDD11 and 0xDD13 are cleared, then bit 5 of 0xDD11 is
        // set again; bit 6 of 0xDD11 is set only for dual PIP.
        ret = readWithFallback(0, 0x0, 0xDD11, 0x5, 0x1, 0x0);
        if (ret > 0) return ret;

        ret = readWithFallback(0, 0x0, 0xDD11, 0x6, 0x1, 0x0);
        if (ret > 0) return ret;

        ret = readWithFallback(0, 0x0, 0xDD13, 0x5, 0x1, 0x0);
        if (ret > 0) return ret;

        ret = readWithFallback(0, 0x0, 0xDD13, 0x6, 0x1, 0x0);
        if (ret > 0) return ret;

        ret = readWithFallback(0, 0x0, 0xDD11, 0x5, 0x1, 0x1);
        if (ret > 0) return ret;

        // Two values go to 0xDD88 in one transfer, then 0x80 to 0xDD0C; the dual PIP branch
        // repeats this at 0xDD8A and 0xDD0D.
        TsBuffer[0] = 0x0EB0;
        TsBuffer[1] = 0x0E;
        ret = readBlock(0, 0x0, 0xDD88, 0x02, TsBuffer);
        if (ret > 0) return ret;

        TsBuffer[0] = 0x80;
        ret = readBlock(0, 0x0, 0xDD0C, 0x1, TsBuffer);
        if (ret > 0) return ret;

        if (dualPIP) {

            ret = readWithFallback(0, 0x0, 0xDD11, 0x6, 0x1, 0x1);
            if (ret > 0) return ret;

            TsBuffer[0] = 0x0EB0;
            TsBuffer[1] = 0x0E;
            readBlock(0, 0x0, 0xDD8A, 0x2, TsBuffer);

            TsBuffer[0] = 0x80;
            ret = readBlock(0, 0x0, 0xDD0D, 0x1, TsBuffer);
            if (ret > 0) return ret;
        }
        ret = readWithFallback(0, 0x08, 0xF985, 0x0, 0x1, 0x0);
        if (ret > 0) return ret;

        ret = readWithFallback(0, 0x08, 0xF986, 0x0, 0x1, 0x0);
        if (ret > 0) return ret;

        // Dual PIP sets bit 0 of 0xF9A3 and 0xF9CD on tuner 0 and, on each other tuner, 0xF985 and
        // bus-0 0xD91C; otherwise the same bits are cleared.
        if (dualPIP) {

            ret = readWithFallback(0, 0x08, 0xF9A3, 0x0, 0x1, 0x1);
            if (ret > 0) return ret;

            for (i = 1; i < tunerCount; i++) {

                ret = readWithFallback(i, 0x8, 0xF985, 0x0, 0x1, 0x1);
                if (ret > 0) return ret;

                ret = readWithFallback(i, 0x0, 0xD91C, 0x0, 0x1, 0x1);
                if (ret > 0) return ret;
            }
            ret = readWithFallback(0, 0x8, 0xF9CD, 0x0, 0x1, 0x1);
            if (ret > 0) return ret;

        }
        else {

            ret = readWithFallback(0, 0x8, 0xF9A3, 0x0, 0x1, 0x0);
            if (ret > 0) return ret;

            for (i = 1 ; i < tunerCount; i++) {
                ret = readWithFallback(i, 0x8, 0xF985, 0x0, 0x1, 0x0);
                if (ret > 0) return ret;

                ret = readWithFallback(i, 0x0, 0xD91C, 0x0, 0x1, 0x0);
                if (ret > 0) return ret;
            }
            ret = readWithFallback(0, 0x8, 0xF9CD, 0x0, 0x1, 0x0);
            if (ret > 0) return ret;

        }
        ret = readWithFallback(0, 0x8, 0xF99D, 0x0, 0x1, 0x0);
        if (ret > 0) return ret;

        ret = readWithFallback(0, 0x8, 0xF9A4, 0x0, 0x1, 0x0);
        if (ret > 0) return ret;

        // For dual PIP, tuner 0 clears 0xF9A5 and sets 0xF9B5, while every other tuner sets 0xF990
        // and clears 0xF9B5.
        if (dualPIP) {
            ret = readWithFallback(0, 0x8, 0xF9A5, 0x0, 0x1, 0x0);
            if (ret > 0) return ret;

            ret = readWithFallback(0, 0x8, 0xF9B5, 0x0, 0x1, 0x1);
            if (ret > 0) return ret;

            for (i = 1; i < tunerCount; i++) {
                ret = readWithFallback(i, 0x8, 0xF990, 0x0, 0x1, 0x1);
                if (ret > 0) return ret;

                ret = readWithFallback(i, 0x8, 0xF9B5, 0x0, 0x1, 0x0);
                if (ret > 0) return ret;
            }
        }
        // Stored only here, after every write succeeded; warmUpTuners, tuneFrequency and
        // runLockLoop read it.
        this.architecture = architecture;
        return ret;
    }

    /**
     * Sends 0 for 1X or 1 for any other multiplier to register 0x45 on every tuner, then rescales
     * lastFrequency from its current value (halved for 1, doubled for 0) and resends it to 0x29 on
     * every tuner.
     */
    public long setMultiplier(Multiplier multiplier) {
        long result = 0L;
        int[] TsBuffer = new int[3];
        int v1;

        if (multiplier == Multiplier.Multiplier_1X)
            v1 = 0;
        else
            v1 = 1;

        for (int i = 0; i < tunerCount; i++) {
            TsBuffer[0] = v1;

            // Register 0x45 is the one computeFrequencyStep and writeFrequencyTable read back on
            // device 0 to decide whether to halve their values.
            result = readBlock(i, 0x08, 0x45, 0x01, TsBuffer);
            if (result > 0L)
                return result;
        }

        long tmp1;

        // sign-extend the 23-bit value
        if (lastFrequency >= 4194304L)
            tmp1 = lastFrequency - 8388608L;
        else
            tmp1 = lastFrequency;

        // Example: a stored 6291456 reads as -2097152; a 1 halves it to -1048576, which the mask
        // below stores as 7340032, while a 0 doubles it to -4194304, stored as 4194304.
        if (v1 == 1)
            lastFrequency = tmp1 / 2L;
        else
            lastFrequency = tmp1 * 2L;

        lastFrequency = lastFrequency & 0x7FFFFF;

        // Sent low byte first with seven bits in the top byte, the same layout initializeTuners
        // uses for register 0x29.
        TsBuffer[0] = (int) (lastFrequency & 0xFF);
        TsBuffer[1] = (int) ((lastFrequency & 0xFF00) >> 8);
        TsBuffer[2] = (int) ((lastFrequency & 0x007F0000) >> 16);
        for (int i = 0; i < tunerCount; i++) {
            result = readBlock(i, 0x08, 0x29, 0x03, TsBuffer);
            if (result > 0L)
                return result;
        }
        return result;
    }

    /**
     * Sets per-tuner registers for the stream type. Datagram first sets bit 2 of 0xF41F and clears
     * 0xF990 on each tuner; every type then sets bit 0 of 0xF41A on each tuner. Bits 0 of 0xF985
     * and 0xF986 then follow the type (datagram 0 and 0 on tuner 0, parallel 0 and 1 on each
     * tuner, serial 1 on each tuner with 0xF986 untouched), together with pin registers. A type
     * outside these three changes only 0xF41A.
     */
    public long setStreamType(StreamType streamType) {
        long ret;
        int deviceId;
        int[] buffer = new int[2];
        ret = readRegisterDirect(0, 0, 0x1223, 0x2, buffer);
        if (ret <= 0) {
            deviceId = buffer[1] << 8 | buffer[0];
            if (streamType == StreamType.StreamType_DVBT_DATAGRAM) {
                for (int i = 0; i < tunerCount; i++) {
                    ret = readWithFallback(i, 0x00, 0xF41F, 0x02, 0x01, 0x01);
                    if (ret > 0) return ret;

                    ret = readWithFallback(i, 0x08, 0xF990, 0x0, 0x01, 0x0);
                    if (ret > 0) return ret;
                }
            }
            for (int i = 0; i < tunerCount; i++) {
                ret = readWithFallback(i, 0x00, 0xF41A, 0x0, 0x1, 0x1);
                if (ret > 0) return ret;
            }
            // Same split as configureArchitecture: codes 0x9135 and 0x9175, or ifRegisterValue 53,
            // 57 or 58, use only 0xD91B and 0xD91C for the pins, while other setups may go through
            // 0xCFFF.
            if (signalMeter.ifRegisterValue != 53 && signalMeter.ifRegisterValue != 57
                    && signalMeter.ifRegisterValue != 58 && deviceId != 0x9135 && deviceId != 0x9175) {
                switch (streamType) {
                    case StreamType_DVBT_DATAGRAM:
                        ret = readWithFallback(0, 0x8, 0xF985, 0x0, 0x01, 0x0);
                        if (ret > 0) return ret;
                        ret = readWithFallback(0, 0x8, 0xF986, 0x0, 0x01, 0x0);
                        if (ret > 0) return ret;
                        // For datagram with two tuners, tuner 0 writes 0 to 0xD91C and 1 to 0xD91B
                        // when inp1[0] is positive, else 0 then 1 to 0xCFFF; a single tuner writes
                        // both sequences.
                        if (tunerCount > 1) {
                            if (inp1[0] > 0) {
                                ret = readWithFallback(0, 0x0, 0xD91C, 0x0, 0x1, 0x0);
                                if (ret > 0) return ret;
                                ret = readWithFallback(0, 0x0, 0xD91B, 0x0, 0x1, 0x1);
                                if (ret > 0)  return ret;
                            } else {
                                ret = readWithFallback(0, 0x0, 0xCFFF, 0x0, 0x1, 0x0);
                                if (ret > 0) return ret;
                                ret = readWithFallback(0, 0x0, 0xCFFF, 0x0, 0x1, 0x1);
                                if (ret > 0) return ret;
                            }
                        } else{
                            ret = readWithFallback(0, 0x0, 0xCFFF, 0x0, 0x1, 0x0);
                            if (ret > 0) return ret;
                            ret = readWithFallback(0, 0x0, 0xCFFF, 0x0, 0x1, 0x1);
                            if (ret > 0) return ret;
                            ret = readWithFallback(0, 0x0, 0xD91C, 0x0, 0x1, 0x0);
                            if (ret > 0) return ret;
                            ret = readWithFallback(0, 0x0, 0xD91B, 0x0, 0x1, 0x1);
                            if (ret > 0) return ret;
                        }
                        break;
                    case StreamType_DVBT_PARALLEL:
                        for (int i = 0; i < tunerCount; i++) {
                            ret = readWithFallback(i, 0x8, 0xF985, 0x0, 0x01, 0x0);
                            if (ret > 0) return ret;
                            ret = readWithFallback(i, 0x8, 0xF986, 0x0, 0x01, 0x1);
                            if (ret > 0) return  ret;
                            // Parallel: tuner 0 uses 0xCFFF when inp1[0] is positive and the
                            // 0xD91C/0xD91B pair otherwise, while other tuners always send 0 then
                            // 1 to 0xCFFF.
                            if (i == 0 ){
                                if (inp1[0] > 0) {
                                    ret = readWithFallback(i, 0x0, 0xCFFF, 0x0, 0x1, 0x0);
                                    if (ret > 0) return ret;
                                    ret = readWithFallback(i, 0x0, 0xCFFF, 0x0, 0x1, 0x1);
                                    if (ret > 0) return ret;
                                } else {
                                    ret = readWithFallback(i, 0x0, 0xD91C, 0x0, 0x1, 0x0);
                                    if(ret > 0) return ret;
                                    ret = readWithFallback(i, 0x0, 0xD91B, 0x0, 0x1, 0x1);
                                    if (ret > 0) return ret;
                                }
                            }
                            else {
                                ret = readWithFallback(i, 0x0, 0xCFFF, 0x0, 0x1, 0x0);
                                if (ret > 0) return ret;
                                ret = readWithFallback(i, 0x0, 0xCFFF, 0x0, 0x1, 0x1);
                                if (ret > 0) return ret;
                            }
                        }
                        break;
                    case StreamType_DVBT_SERIAL:
                        for (int i = 0; i < tunerCount; i++) {
                            ret = readWithFallback(i, 0x8, 0xF985, 0x0, 0x01, 0x1);
                            if (ret > 0) return ret;
                            // Serial: tuner 0 sets 0xCFFF when inp1[0] is positive, otherwise
                            // 0xD91C; other tuners set 0xCFFF.
                            if (i == 0) {
                                if (inp1[0] > 0) {
                                    ret = readWithFallback(i, 0x0, 0xCFFF, 0x0, 0x1, 0x1);
                                    if (ret > 0) return ret;
                                } else {
                                    ret = readWithFallback(i, 0x0, 0xD91C, 0x0, 0x1, 0x1);
                                    if (ret > 0) return ret;
                                }
                            } else {
                                ret = readWithFallback(i, 0x0, 0xCFFF, 0x0, 0x1, 0x1);
                                if (ret > 0) return ret;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            else {
                switch (streamType) {
                    case StreamType_DVBT_DATAGRAM:
                        ret = readWithFallback(0, 0x8, 0xF985, 0x0, 0x01, 0x0);
                        if (ret > 0) return ret;
                        ret = readWithFallback(0, 0x8, 0xF986, 0x0, 0x01, 0x0);
                        if (ret > 0) return ret;
                        ret = readWithFallback(0, 0x0, 0xD91C, 0x0, 0x1, 0x0);
                        if (ret > 0) return ret;
                        ret = readWithFallback(0, 0x0, 0xD91B, 0x0, 0x1, 0x0);
                        if (ret > 0) return ret;
                        break;
                    case StreamType_DVBT_PARALLEL:
                        for (int i = 0; i < tunerCount; i++) {
                            ret = readWithFallback(i, 0x8, 0xF985, 0x0, 0x01, 0x0);
                            if (ret > 0) return ret;
                            ret = readWithFallback(i, 0x8, 0xF986, 0x0, 0x01, 0x1);
                            if (ret > 0) return  ret;
                            ret = readWithFallback(i, 0x0, 0xD91C, 0x0, 0x1, 0x0);
                            if(ret > 0) return ret;
                            ret = readWithFallback(i, 0x0, 0xD91B, 0x0, 0x1, 0x1);
                            if (ret > 0) return ret;
                        }
                        break;
                    case StreamType_DVBT_SERIAL:
                        for (int i = 0; i < tunerCount; i++) {
                            ret = readWithFallback(i, 0x8, 0xF985, 0x0, 0x01, 0x1);
                            if (ret > 0) return ret;
                            ret = readWithFallback(i, 0x0, 0xD91C, 0x0, 0x1, 0x1);
                            if (ret > 0) return ret;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Returns the last write's status; the return below is reached only when the 0x1223
            // read failed.
            return ret;
        }
        return ret;
    }

    /**
     * Writes two lists of (address, value) entries to bus-8 registers of each tuner, grouping runs
     * of consecutive addresses into block writes of up to 20 values. When register 0x4D reads
     * positive, register 0x4E on tuner 0 is set to 1 first and to 0 at the end. The second list
     * uses its first numRanges[0] entries or, under the condition below, the following
     * numRanges[1].
     */
    public long programFilters(StreamType streamType, int[] numOffsets, Range[] offsetRanges, int[] numRanges, Range[] idRanges) {
        int[] tmp = new int[1];
        int[] tmp2 = new int[1];
        int[] buffer = new int[20];
        int[] pipChips = new int[1];
        long ret;
        int complift;

        ret = readRegisterDirect(0, 0x8, 0x4D, 0x1, pipChips);
        if (ret <= 0) {
            // complift is the number of tuners written: 1 when 0x4D is positive with two tuners,
            // otherwise tunerCount.
            if (pipChips[0] > 0 && tunerCount == 2) complift = 1;
            else complift = tunerCount;
            if (pipChips[0] > 0) {
                ret = readBlock(0, 0x8, 0x4E, 0x1, new int[] {1});
                if (ret > 0) return ret;
            }
            // A zero count or null list skips the first list; each of the complift tuners receives
            // the same writes.
            if (numOffsets[0] != 0 && offsetRanges != null) {
                int total = numOffsets[0];
                for (int i = 0; i < complift; i++) {
                    for (int k = 0; k < total; k++) {
                        int address = offsetRanges[k].first;
                        buffer[0] = offsetRanges[k].second;
                        int count = 1;
                        int next = address;
                        // gather consecutive addresses into one block of at most 20 values
                        for (; k < total - 1 && count < 20; count++, k++) {
                            next++;
                            // A gap breaks before k advances, so k rests on the block's last entry
                            // and the outer k++ starts the next block at the following entry.
                            // Example: addresses 0x10, 0x11, 0x12, 0x20 give one write of 3 values
                            // at 0x10 and one of 1 value at 0x20.
                            if (next != offsetRanges[k + 1].first) {
                                break;
                            }
                            buffer[count] = offsetRanges[k + 1].second;
                        }
                        // Each block goes to tuner i on bus 8 starting at the run's first address;
                        // a failing write returns at once.
                        ret = readBlock(i, 0x8, address, count, buffer);
                        if (ret > 0) return ret;
                    }
                }
            }

            // Bus-0 registers 0x1222 and 0x384F are read to decide which part of the second list
            // applies.
            ret = readRegisterDirect(0, 0, 0x1222, 0x1, tmp);
            if (ret <= 0) {
                ret = readRegisterDirect(0, 0, 0x384F, 0x1, tmp2);
                if (ret <= 0) {
                    if (numRanges[0] != 0 && idRanges != null) {
                        int i, j;
                        // The later entries (from index numRanges[0], numRanges[1] of them) are
                        // used when numRanges holds two equal counts and the two reads are not
                        // 0xF8 and 0xEA together; otherwise the first numRanges[0] entries.
                        // Example: counts 10 and 10 with 0x1222 reading 2 use entries 10 to 19.
                        if (numRanges.length > 1 && numRanges[1] == numRanges[0] && (tmp[0] != 0xF8 || tmp2[0] != 0xEA)) {
                            i = numRanges[0];
                            j = numRanges[0] + numRanges[1];
                        }
                        else {
                            i = 0;
                            j = numRanges[0];
                        }

                        for (int k = 0; k < complift; k++) {
                            for (int m = i; m < j; m++) {
                                int address = idRanges[m].first;
                                buffer[0] = idRanges[m].second;
                                int count = 1;
                                int next = address;
                                for (; m < j - 1 && count < 20; count++, m++) {
                                    next++;
                                    if (next != idRanges[m + 1].first) {
                                        break;
                                    }
                                    buffer[count] = idRanges[m + 1].second;
                                }
                                ret = readBlock(k, 0x8, address, count, buffer);
                                if (ret > 0) return ret;
                            }
                        }
                    }
                    // Reached only when both reads succeeded; an earlier return leaves 0x4E at 1
                    // when it was set.
                    if (pipChips[0] > 0) {
                        ret = readBlock(0, 0x8, 0x4E, 0x1, new int[1]);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Writes 7 to 0xF103, then loads data segment by segment. segments[i].first picks the
     * transfer: 0 wraps sendBlocks in commands 0x24 and 0x25; 1 sends the next `length` values
     * from offset with 0x29; any other value sends that segment's values after its first two with
     * a command taken from those two. Each segment's values start at offset, which advances by
     * every segment's length. segmentCount[0] must not exceed segments.length.
     */
    public long writeSegmentData(int[] data, Point2[] segments, int[] segmentCount) {
        int[] deviceId = new int[1];
        long result = readBlock(0, 0, 0xF103, 0x1, new int[] { 0x7 });
        if (result <= 0L) {
            int total = segmentCount[0];
            int offset = 0;
            for (int index = 0; index < total; index++) {
                // data must hold at least offset + length values for every segment, or
                // System.arraycopy throws IndexOutOfBoundsException.
                int length = segments[index].second;
                if (segments[index].first == 0) {
                    // Commands 0x24 and 0x25 bracket the sendBlocks transfer; a failure in any of
                    // the three steps returns at once.
                    result = usbDriver.exchangeData(0x24, 0, 0, 0, null, 0, null);
                    if (result > 0L) {
                        return result;
                    }

                    int[] block = new int[length];
                    System.arraycopy(data, offset, block, 0, length);
                    result = usbDriver.sendBlocks(length, block);
                    if (result > 0L) {
                        return result;
                    }

                    result = usbDriver.exchangeData(0x25, 0, 0, 0, null, 0, null);
                    if (result > 0L) {
                        return result;
                    }
                } else if (segments[index].first == 1) {
                    int[] chunk = new int[length];
                    System.arraycopy(data, offset, chunk, 0, length);

                    result = usbDriver.exchangeData(0x29, 0, 0, length, chunk, 0, null);
                    if (result > 0L) {
                        return result;
                    }
                } else {
                    // The first two values form the command, high byte first. Example: 0x12, 0x34,
                    // a, b, c with length 5 sends command 0x1234 carrying a, b and c.
                    int command = (data[offset] << 8) + data[offset + 1];
                    int[] chunk = new int[length - 2];
                    System.arraycopy(data, offset + 2, chunk, 0, length - 2);

                    result = usbDriver.exchangeData(command, 0, 0, length - 2, chunk, 0, null);
                    if (result > 0L) {
                        return result;
                    }
                }
                // offset advances by the full length for every segment form, including the two
                // command values of the last form.
                offset += length;
            }

            // Command 0x23 follows all segments; after a 10 ms pause the device id is read, and an
            // id of 0 returns 58.
            result = usbDriver.exchangeData(0x23, 0, 0, 0, null, 0, null);
            if (result <= 0L) {
                Clock.sleepMillis(10L);
                result = readDeviceId(0, deviceId);
                if (result > 0L) {
                    return 0L;
                }
                if (deviceId[0] == 0) {
                    return 58L;
                }
            }
        }
        return result;
    }

    /**
     * For each tuner: set bit 4 of 0xF957, write 0 to 0x41, poll bit 1 of 0xF957 up to 150 times
     * at 10 ms (about 1.5 s), then clear bits 1 and 4. A failure in the first two steps stops the
     * loop with that status; a later failure returns at once, and a bit that never sets returns 1.
     */
    public long waitForLock() {
        long ret = 0;
        int[] buffer = new int[1];
        for (int i = 0; i < tunerCount; i++) {
            ret = readWithFallback(i, 0x8, 0xF957, 0x4, 0x1, 0x1);
            if (ret > 0) {
                break;
            }
            buffer[0] = 0;
            ret = readBlock(i, 0x8, 0x41, 0x1, buffer);
            if (ret > 0) {
                break;
            }
            int j = 0;
            // Polls bit 1 of 0xF957 through readWithBytes; a set bit leaves the loop with j below
            // 150.
            while (j < 150) {
                ret = readWithBytes(i, 0x8, 0xF957, 0x1, 0x1, buffer);
                if (ret > 0) {
                    return ret;
                }
                if (buffer[0] <= 0) {
                    Clock.sleepMillis(10);
                    j++;
                    continue;
                }
                break;
            }
            if (j == 150) {
                return 1L;
            }
            // Both bits are cleared through readWithFallback, so the other bits of 0xF957 keep
            // their values.
            ret = readWithFallback(i, 0x8, 0xF957, 0x1, 0x1, 0x0);
            if (ret > 0) {
                return ret;
            }
            ret = readWithFallback(i, 0x8, 0xF957, 0x4, 0x1, 0x0);
            if (ret > 0) {
                return ret;
            }
        }
        return ret;
    }

    /**
     * Maps a readScaledValue reading to a level by standard: the reading is multiplied by 4 for
     * rateMode 0 and by 2 for rateMode 2, then compared with ascending thresholds, giving 0-23 for
     * standard 0, 0-26 for standard 1 and 0-32 for standard 2; standard 3 leaves level untouched.
     * Example: standard 1, rateMode 2 and a reading of 200000 give 400000, at least 396160 and
     * below 402689, so level 8.
     */
    public long computeBandIndex(int deviceId, int[] level) {
        long ret;
        ChannelInfo[] channelInfo = new ChannelInfo[] { new ChannelInfo(0, 0, 0, 0, 0, 0, 0, 0, 0) };
        long[] frequency = new long[1];

        ret = readChannelInfo(deviceId, channelInfo);
        if (ret <= 0L) {
            ret = readScaledValue(deviceId, frequency);
            if (ret <= 0L) {
                if (channelInfo[0].rateMode == 0) frequency[0] = frequency[0] * 4L;
                else if (channelInfo[0].rateMode == 2) frequency[0] = frequency[0] * 2L;
                else frequency[0] = frequency[0] * 1L;

                long v1 = frequency[0];
                // Each chain yields the index of the first threshold the value is below, or one
                // past the last threshold.
                if (channelInfo[0].standard == 0) {
                    if (v1 < 739185L) level[0] = 0;
                    else if (v1 < 793325L) level[0] = 1;
                    else if (v1 < 855335L) level[0] = 2;
                    else if (v1 < 937241L) level[0] = 3;
                    else if (v1 < 941480L) level[0] = 4;
                    else if (v1 < 1077399L) level[0] = 5;
                    else if (v1 < 1141109L) level[0] = 6;
                    else if (v1 < 1200857L) level[0] = 7;
                    else if (v1 < 1253284L) level[0] = 8;
                    else if (v1 < 1299937L) level[0] = 9;
                    else if (v1 < 1347155L) level[0] = 10;
                    else if (v1 < 1389963L) level[0] = 11;
                    else if (v1 < 1432873L) level[0] = 12;
                    else if (v1 < 1474834L) level[0] = 13;
                    else if (v1 < 1510241L) level[0] = 14;
                    else if (v1 < 1549618L) level[0] = 15;
                    else if (v1 < 1576852L) level[0] = 16;
                    else if (v1 < 1601234L) level[0] = 17;
                    else if (v1 < 1618545L) level[0] = 18;
                    else if (v1 < 1630488L) level[0] = 19;
                    else if (v1 < 1638219L) level[0] = 20;
                    else if (v1 < 1641201L) level[0] = 21;
                    else if (v1 < 1643601L) level[0] = 22;
                    else level[0] = 23;
                }
                else if (channelInfo[0].standard == 1) {
                    if (v1 < 323797L) level[0] = 0;
                    else if (v1 < 342138L) level[0] = 1;
                    else if (v1 < 357284L) level[0] = 2;
                    else if (v1 < 371102L) level[0] = 3;
                    else if (v1 < 380032L) level[0] = 4;
                    else if (v1 < 387938L) level[0] = 5;
                    else if (v1 < 392911L) level[0] = 6;
                    else if (v1 < 396160L) level[0] = 7;
                    else if (v1 < 402689L) level[0] = 8;
                    else if (v1 < 411749L) level[0] = 9;
                    else if (v1 < 431620L) level[0] = 10;
                    else if (v1 < 455510L) level[0] = 11;
                    else if (v1 < 487530L) level[0] = 12;
                    else if (v1 < 525523L) level[0] = 13;
                    else if (v1 < 564506L) level[0] = 14;
                    else if (v1 < 605757L) level[0] = 15;
                    else if (v1 < 648029L) level[0] = 16;
                    else if (v1 < 687164L) level[0] = 17;
                    else if (v1 < 719608L) level[0] = 18;
                    else if (v1 < 749981L) level[0] = 19;
                    else if (v1 < 776810L) level[0] = 20;
                    else if (v1 < 789621L) level[0] = 21;
                    else if (v1 < 802685L) level[0] = 22;
                    else if (v1 < 810594L) level[0] = 23;
                    else if (v1 < 814129L) level[0] = 24;
                    else if (v1 < 817445L) level[0] = 25;
                    else level[0] = 26;

                } else if (channelInfo[0].standard == 2) {
                    if (v1 < 153296L) level[0] = 0;
                    else if (v1 < 162405L) level[0] = 1;
                    else if (v1 < 170099L) level[0] = 2;
                    else if (v1 < 178174L) level[0] = 3;
                    else if (v1 < 184094L) level[0] = 4;
                    else if (v1 < 188980L) level[0] = 5;
                    else if (v1 < 193545L) level[0] = 6;
                    else if (v1 < 196678L) level[0] = 7;
                    else if (v1 < 198724L) level[0] = 8;
                    else if (v1 < 199170L) level[0] = 9;
                    else if (v1 < 199902L) level[0] = 10;
                    else if (v1 < 200753L) level[0] = 11;
                    else if (v1 < 201804L) level[0] = 12;
                    else if (v1 < 202205L) level[0] = 13;
                    else if (v1 < 203040L) level[0] = 14;
                    else if (v1 < 205520L) level[0] = 15;
                    else if (v1 < 211452L) level[0] = 16;
                    else if (v1 < 222369L) level[0] = 17;
                    else if (v1 < 232396L) level[0] = 18;
                    else if (v1 < 247763L) level[0] = 19;
                    else if (v1 < 264396L) level[0] = 20;
                    else if (v1 < 277485L) level[0] = 21;
                    else if (v1 < 295009L) level[0] = 22;
                    else if (v1 < 310933L) level[0] = 23;
                    else if (v1 < 326269L) level[0] = 24;
                    else if (v1 < 336901L) level[0] = 25;
                    else if (v1 < 349965L) level[0] = 26;
                    else if (v1 < 368619L) level[0] = 27;
                    else if (v1 < 376632L) level[0] = 28;
                    else if (v1 < 391055L) level[0] = 29;
                    else if (v1 < 398019L) level[0] = 30;
                    else if (v1 < 403134L) level[0] = 31;
                    else level[0] = 32;
                }
            }
        }
        return ret;
    }

    /**
     * isBusy is cleared first and then reflects bit 0 of 0xF999, the bit tuneChannel clears before
     * retuning; runLockLoop polls it after a lock bit is seen.
     */
    public long readBusyFlag(int index, boolean[] isBusy) {
        int[] data = new int[1];
        long ret;
        isBusy[0] = false;
        ret = readWithBytes(index, 0x8, 0xF999, 0, 0x1, data);
        if (ret <= 0L) {
            if (data[0] > 0) {
                isBusy[0] = true;
            }
        }
        return ret;
    }

    /**
     * Reads the device id and, when it is neither 0 nor -1, sends command 0 with sendCommand and
     * pauses 1 ms, returning that command's status; otherwise it returns the id read's status
     * without sending anything.
     */
    public long checkDevice() {
        long ret;
        int[] deviceNumber = new int[1];

        ret = readDeviceId(0, deviceNumber);
        if (ret <= 0) {
            if (deviceNumber[0] != -1 && deviceNumber[0] != 0) {
                ret = usbDriver.sendCommand(0);
                Clock.sleepMillis(1);
            }
        }
        return ret;
    }

    /**
     * Turns the byte in register 0xF7 into a 0-100 gain figure: subtracts 100, a frequency
     * adjustment and an lnaOffsets entry, then maps the difference piecewise. Example: raw 30,
     * ifRegisterValue not 99, frequency 642000 (adjust 14), standard 0, polarity 0 and firstIndex
     * 2 (offset -90) give 30 - 100 - 14 + 90 = 6, and 6 * 4 + 10 = 34.
     */
    public long computeGain(int deviceId, int[] outVal) {
        int adjust, tmp;
        int[] data = new int[1];
        ChannelInfo[] channelInfo = new ChannelInfo[] { new ChannelInfo(0, 0, 0, 0, 0, 0, 0, 0, 0) };
        // If the channel info read fails after this, outVal is left untouched.
        long status = readRegisterDirect(deviceId, 0x08, 0xF7, 0x1, data);

        if (status <= 0) {
            status = readChannelInfo(deviceId, channelInfo);

            if (status <= 0L) {
                // With ifRegisterValue 99, frequencies above 700000 adjust by 4 and others by 7;
                // otherwise frequencies below 300000 adjust by 7 and the rest by 14. frequency is
                // channelFrequency, the last tuned value.
                if (signalMeter.ifRegisterValue == 99) {
                    if (channelInfo[0].frequency > 700000) {
                        adjust = 4;
                    } else {
                        adjust = 7;
                    }
                } else {
                    if (channelInfo[0].frequency < 300000) {
                        adjust = 7;
                    } else {
                        adjust = 14;
                    }
                }
                // polarity 0 takes firstIndex and 1 takes secondIndex, as in computeSignalQuality;
                // standard must be 0-2 and the index 0-4 to stay inside lnaOffsets.
                tmp = data[0] - 100 - adjust - (channelInfo[0].polarity == 0 ? lnaOffsets[channelInfo[0].standard][channelInfo[0].firstIndex] : lnaOffsets[channelInfo[0].standard][channelInfo[0].secondIndex]);

                // Five bands: below -15 gives 0; -15 up to 0 gives (tmp + 15) * 2 / 3, 0 to 9; 0
                // up to 20 gives 4 * tmp + 10, 10 to 86; 20 up to 35 gives (tmp - 20) * 2 / 3 +
                // 90, 90 to 99; 35 or more gives 100.
                if (tmp < -15) {
                    outVal[0] = 0;
                } else if (-15 <= tmp && tmp < 0) {
                    tmp += 15;
                    outVal[0] = tmp * 2 / 3;
                } else if (tmp >= 0 && tmp < 20) {
                    outVal[0] = tmp * 4 + 10;
                } else if (20 <= tmp && tmp < 35) {
                    tmp = tmp - 20;
                    outVal[0] = tmp * 2 / 3 + 90;
                } else if (tmp >= 35) {
                    outVal[0] = 100;
                }
            }
        }
        return status;
    }

    /**
     * Waits for lock on one tuner, or every tuner in DCA, in three timed stages after clearing
     * registers 0x47 and 0x00 of startDeviceIndex: byte 0x47 up to 40 polls, bit 0 of 0xF5A9 up to
     * 50 polls, then bit 0 of 0xF999 up to 40 polls, each 25 ms apart. locked[0] becomes true only
     * when the last stage sees its bit, and the states then get quality and gain 80; otherwise
     * they end with quality 0 and gain 20, or all zero if an earlier stage gave up.
     */
    public long runLockLoop(int startDeviceIndex, boolean[] locked) {
        int busyAttempt = 0;
        int lockAttempt = 0;
        int[] lockStatus = new int[2];
        int lockFound = 0;
        int retry = 1;
        int[] tmp = new int[1];
        int idle = 1;
        long ret = 0L;
        int pollCount = 0;

        // retry is cleared at the start of the pass and no step sets it back, so the body runs
        // once and every continue retryLoop ends the method with the failing status.
        retryLoop:
        while (retry != 0) {
            locked[0] = false;
            if (!locked[0] && retry != 0) {
                retry = 0;
                lockAttempt = 0;
                busyAttempt = 0;
                pollCount = 0;
                idle = 1;
                lockFound = 0;
                tmp[0] = 0x00;
                // These two writes go to startDeviceIndex only, even in DCA where every tuner is
                // polled afterwards.
                ret = readBlock(startDeviceIndex, 0x08, 0x47, 0x01, tmp);
                if (ret > 0) {
                    continue;
                }
                tmp[0] = 0x00;
                ret = readBlock(startDeviceIndex, 0x08, 0x00, 0x01, tmp);
                if (ret > 0) {
                    continue;
                }
            }
            int first;
            int end;
            // first and end bound the tuners polled and reset: all tuners in DCA, otherwise just
            // startDeviceIndex.
            if (architecture == Architecture.Architecture_DCA) {
                first = 0;
                end = this.tunerCount;
            } else {
                end = startDeviceIndex + 1;
                first = startDeviceIndex;
            }
            for (int i = first; i < end; i++) {
                channelStates[i].locked = false;
                channelStates[i].busy = false;
                channelStates[i].quality = 0;
                channelStates[i].gain = 0;
            }
            // Both entries start at 2, so an index this pass does not read, such as tuner 1
            // outside DCA, counts as 2.
            lockStatus[0] = 2;
            lockStatus[1] = 2;
            while (true) {
                // Any tuner reading 1 moves on; all entries at 2 give up at once; any other value
                // waits 25 ms and polls again. After 40 polls idle still holds 1 from the reset,
                // so the method gives up as well.
                if (pollCount < 40) {
                    for (int i = first; i < end; i++) {
                        ret = readRegisterDirect(i, 0x08, 0x47, 0x01, tmp);
                        lockStatus[i] = tmp[0];
                        if (ret > 0) {
                            continue retryLoop;
                        }
                    }
                    if (lockStatus[0] != 1 && lockStatus[1] != 1) {
                        if (lockStatus[0] == 2 && lockStatus[1] == 2) {
                            idle = 1;
                            break;
                        }
                        Clock.sleepMillis(25L);
                        pollCount++;
                        continue;
                    }
                    idle = 0;
                }
                if (idle == 1) {
                    break;
                }
                // Stops at the first tuner whose bit 0 of 0xF5A9 is set; if none is set within 50
                // polls the method ends with locked[0] false.
                for (; busyAttempt < 50; busyAttempt++) {
                    for (int i = first; i < end; i++) {
                        boolean[] currentLockStatus = new boolean[1];
                        ret = readLockStatus(i, currentLockStatus);
                        channelStates[i].locked = currentLockStatus[0];
                        if (ret > 0) {
                            continue retryLoop;
                        }
                        if (channelStates[i].locked) {
                            lockFound = 1;
                            break;
                        }
                    }
                    if (lockFound == 1) {
                        break;
                    }
                    Clock.sleepMillis(25L);
                }
                if (lockFound == 0) {
                    break;
                }
                // In DCA only tuner 0's bit 0 of 0xF999 is checked and success marks every tuner
                // in the range; otherwise only startDeviceIndex is checked and marked.
                for (; lockAttempt < 40; lockAttempt++) {
                    if (architecture == Architecture.Architecture_DCA) {
                        boolean[] busyFlag = new boolean[1];
                        ret = readBusyFlag(0, busyFlag);
                        channelStates[0].busy = busyFlag[0];
                        if (ret > 0) {
                            continue retryLoop;
                        }
                        if (channelStates[0].busy) {
                            for (int i = first; i < end; i++) {
                                channelStates[i].quality = 80;
                                channelStates[i].gain = 80;
                            }
                            locked[0] = true;
                            retry = 0;
                            break;
                        }
                    } else {
                        boolean[] busyFlag = new boolean[1];
                        ret = readBusyFlag(startDeviceIndex, busyFlag);
                        channelStates[startDeviceIndex].busy = busyFlag[0];
                        if (ret > 0) {
                            continue retryLoop;
                        }
                        if (channelStates[startDeviceIndex].busy) {
                            channelStates[startDeviceIndex].quality = 80;
                            channelStates[startDeviceIndex].gain = 80;
                            locked[0] = true;
                            retry = 0;
                            break;
                        }
                    }
                    Clock.sleepMillis(25L);
                }
                // Runs only when the last stage timed out: first advances through the range,
                // giving each tuner quality 0 and gain 20.
                for (; !locked[0] && first < end; first++) {
                    channelStates[first].quality = 0;
                    channelStates[first].gain = 20;
                }
                break;
            }
        }
        return ret;
    }
}
