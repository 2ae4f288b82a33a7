package com.meldevo;

import com.syvorix.Range;

/**
 * Setup that detectAndConfigure selects for OMEGA_NORMAL when the chip ID reads 0x9135 and
 * register 0x1222 reads 2.
 * Placeholder rows: the real rows are nowhere in the code. These are OmegaV2LnaConfig1Table's, with
 * the pair at 0x46 set to 0x60, the ifRegisterValue that detectAndConfigure sets for this mode.
 */
public class OmegaV2NormalTable {
    public static final int[] deviceAddress = OmegaV2LnaConfig1Table.initValues;

    public static final Range[] registerTable = OmegaV2LnaConfig1Table.registerTable.clone();

    static {
        registerTable[1] = new Range(0x46, 0x60);
    }
}
