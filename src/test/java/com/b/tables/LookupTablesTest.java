package com.b.tables;

import static org.junit.Assert.assertEquals;

import com.alvotec.tables.CodeTables;

import org.junit.Test;

/**
 * The tables TunerDriver loads, as it walks them: sendCommandSequence takes startCodes[0] segments
 * of entryTable through codeTable, and applyPidFilters writes initialStates[0] rows of rangeTable.
 */
public class LookupTablesTest {

    @Test
    public void theSegmentCountWalksCodeTableToItsEndWithEachSegmentStartingAtCommand3() {
        int offset = 0;
        for (int i = 0; i < LookupTables.startCodes[0]; i++) {
            assertEquals(3, LookupTables.codeTable[offset]);
            offset += LookupTables.entryTable[i].end;
        }
        assertEquals(LookupTables.codeTable.length, offset);
    }

    @Test
    public void theRegisterCountCoversAllOfCodeTablesRegisterRows() {
        assertEquals(LookupTables.rangeTable.length, LookupTables.initialStates[0]);
        for (int i = 0; i < LookupTables.initialStates[0]; i++) {
            assertEquals(CodeTables.rangeTable[i].first, LookupTables.rangeTable[i].horizontal);
            assertEquals(CodeTables.rangeTable[i].second, LookupTables.rangeTable[i].vertical);
        }
    }
}
