package com.meldevo;

import com.syvorix.Range;

/**
 * Setup that detectAndConfigure selects for OMEGA_LNA_Config_3 when the chip ID reads 0x9135 and
 * register 0x1222 reads 2.
 * Placeholder rows: the real rows are nowhere in the code. These are OmegaV2LnaConfig2Table's, with
 * the pair at 0x46 set to 0x63, the ifRegisterValue that detectAndConfigure sets for this mode.
 */
public class OmegaV2LnaConfig3Table {
    public static final int[] deviceAddress = OmegaV2LnaConfig2Table.initValues;

    public static final Range[] registerTable = OmegaV2LnaConfig2Table.registerTable.clone();

    static {
        registerTable[1] = new Range(0x46, 0x63);
    }
}
