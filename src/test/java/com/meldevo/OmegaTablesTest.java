/*
 * Runs seven Omega tables through one helper, each with its own count array and the IF value
 * expected for its mode.
 */
package com.meldevo;

import static org.junit.Assert.assertEquals;

import com.syvorix.Range;

import org.junit.Test;

/**
 * The Omega tables as RfTuner.detectAndConfigure pairs them with an IF value and programFilters
 * writes them: count[0] rows of the register table.
 */
public class OmegaTablesTest {

    /**
     * Passes only if count[0] equals the table length and exactly one row has first 0x46 whose
     * second is ifValue; no such row, or a second 0x46 row, fails even when its value matches.
     */
    private static void assertTable(int[] count, Range[] table, int ifValue) {
        assertEquals(table.length, count[0]);
        int found = 0;
        for (Range row : table) {
            if (row.first == 0x46) {
                assertEquals(ifValue, row.second);
                found++;
            }
        }
        assertEquals(1, found);
    }

    @Test
    public void eachTableCountsItsRowsAndHoldsItsModesIfValueAt0x46() {
        // Some tables keep their count in deviceAddress and others in initValues; only the field
        // name differs, not the check.
        assertTable(OmegaNormalTable.deviceAddress, OmegaNormalTable.registerTable, 0x38);
        assertTable(OmegaLnaConfig1Table.initValues, OmegaLnaConfig1Table.registerTable, 0x51);
        assertTable(OmegaLnaConfig2Table.initValues, OmegaLnaConfig2Table.registerTable, 0x52);
        assertTable(OmegaV2NormalTable.deviceAddress, OmegaV2NormalTable.registerTable, 0x60);
        assertTable(OmegaV2LnaConfig1Table.initValues, OmegaV2LnaConfig1Table.registerTable, 0x61);
        assertTable(OmegaV2LnaConfig2Table.initValues, OmegaV2LnaConfig2Table.registerTable, 0x62);
        assertTable(OmegaV2LnaConfig3Table.deviceAddress, OmegaV2LnaConfig3Table.registerTable, 0x63);
    }
}
