package com.meldevo;

import com.syvorix.Range;

/**
 * Setup that detectAndConfigure selects for OMEGA_NORMAL when the chip is not V2.
 * Placeholder rows: the real rows are nowhere in the code. These are OmegaLnaConfig1Table's, with
 * the pair at 0x46 set to 0x38, the ifRegisterValue that detectAndConfigure sets for this mode.
 */
public class OmegaNormalTable {
    public static final int[] deviceAddress = OmegaLnaConfig1Table.initValues;

    public static final Range[] registerTable = OmegaLnaConfig1Table.registerTable.clone();

    static {
        registerTable[1] = new Range(0x46, 0x38);
    }
}
