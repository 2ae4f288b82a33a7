/*
 * Holds tuner settings and picks the register tables for a detected chip variant.
 * detectAndConfigure reads one byte at 0x1222 and two bytes at 0x1223 through
 * com.syvorix.TunerController.readRegisterDirect, and builds a chip ID from the two bytes. Chip ID
 * 0x9135 with the first byte equal to 2 selects the V2 tables; anything else selects V1. The
 * OmegaMode argument then chooses registerTable, registerValues and ifRegisterValue. selectBand
 * and selectBandRange store the band in a static field before delegating to TunerController.
 */
package com.meldevo;

import com.syvorix.Range;

public class RfTuner {
    /**
     * Static, so every RfTuner instance shares one band value, and the last select call wins.
     */
    public static int currentBand = 0;
    public Range[] registerTable;
    public int[] registerValues;
    public int defaultGain = 152; // 0x98
    public int bandwidthMode = 2;
    public int lastStatus = 0;
    public boolean streaming = false;
    /**
     * detectAndConfigure overwrites this with 0x38, 0x51 or 0x52 on V1 and 0x60 to 0x63 on V2; the
     * default equals the V1 normal value.
     */
    public int ifRegisterValue = 0x38; // 56 default

    /**
     * Returns the status from TunerController.initialize() after recording the band.
     */
    public long selectBand(int band) {
        currentBand = band;
        return TunerController.initialize();
    }

    /**
     * Returns the status from TunerController.tune with the given min and max after recording the
     * band.
     */
    public long selectBandRange(int band, int min, int max) {
        currentBand = band;
        return TunerController.tune(min, max);
    }

    public RfTuner() {}

    // ── Detection ───────────────────────────────────────────────

    public long detectAndConfigure(OmegaMode mode) {
        long result = 0;
        // Single-element and two-element arrays act as out-parameters that readRegisterDirect
        // fills.
        int[] i2cAddr = new int[1];
        int[] chipIdData = new int[2];

        // Read register 0x1222 (1 byte)
        result = com.syvorix.TunerController.readRegisterDirect(0x00, 0x00, 0x1222, 1, i2cAddr);
        // A positive status stops detection and is returned unchanged; zero or negative continues.
        if (result > 0) return result;

        // Read chip ID: register 0x1223 (2 bytes)
        result = com.syvorix.TunerController.readRegisterDirect(0x00, 0x00, 0x1223, 2, chipIdData);
        if (result > 0) return result;

        // Low byte first: bytes 0x35 then 0x91 combine to 0x9135.
        int chipId = chipIdData[0] | (chipIdData[1] << 8);

        // Detect OMEGA variant: V2 = 0x9135 with register 0x1222 == 2, V1 = anything else
        if (chipId == 0x9135 && i2cAddr[0] == 0x02) {
            // OMEGA V2 variants
            switch (mode) {
                // Normal and LNA config 3 take their values from deviceAddress, while configs 1
                // and 2 use initValues.
                case OMEGA_NORMAL:
                    registerTable = OmegaV2NormalTable.registerTable;
                    registerValues = OmegaV2NormalTable.deviceAddress;
                    ifRegisterValue = 0x60;
                    break;
                case OMEGA_LNA_Config_1:
                    registerTable = OmegaV2LnaConfig1Table.registerTable;
                    registerValues = OmegaV2LnaConfig1Table.initValues;
                    ifRegisterValue = 0x61;
                    break;
                case OMEGA_LNA_Config_2:
                    registerTable = OmegaV2LnaConfig2Table.registerTable;
                    registerValues = OmegaV2LnaConfig2Table.initValues;
                    ifRegisterValue = 0x62;
                    break;
                case OMEGA_LNA_Config_3:
                    registerTable = OmegaV2LnaConfig3Table.registerTable;
                    registerValues = OmegaV2LnaConfig3Table.deviceAddress;
                    ifRegisterValue = 0x63;
                    break;
                // At this point result is zero or negative, since positive values returned
                // earlier.
                default:
                    return result;
            }
        } else {
            // OMEGA V1 variants
            switch (mode) {
                case OMEGA_NORMAL:
                    registerTable = OmegaNormalTable.registerTable;
                    registerValues = OmegaNormalTable.deviceAddress;
                    ifRegisterValue = 0x38;
                    break;
                case OMEGA_LNA_Config_1:
                    registerTable = OmegaLnaConfig1Table.registerTable;
                    registerValues = OmegaLnaConfig1Table.initValues;
                    ifRegisterValue = 0x51;
                    break;
                case OMEGA_LNA_Config_2:
                    registerTable = OmegaLnaConfig2Table.registerTable;
                    registerValues = OmegaLnaConfig2Table.initValues;
                    ifRegisterValue = 0x52;
                    break;
                // OMEGA_LNA_Config_3 reaches this branch on V1, which leaves the previous tables
                // and IF value in place.
                default:
                    // No V1 table for this mode: report the last read status
                    return result;
            }
        }

        // Zero means a table set was chosen.
        return 0;
    }

    public long getSignalStrength(int initialized) {
        return 0;
    }

}
