package com.b.tables;

import com.alvotec.tables.CodeTables;
import com.valdelix.Interval;
import com.valdelix.Resolution;

/**
 * The tables TunerDriver loads: CodeTables' data in com.valdelix types. The two count arrays cross
 * over: startCodes is CodeTables.initialStates (the entryTable count) and initialStates is
 * CodeTables.startStates (the rangeTable count).
 */
public class LookupTables {
    public static final int[] codeTable = CodeTables.packedTable;
    public static final int[] startCodes = CodeTables.initialStates;
    public static final int[] initialStates = CodeTables.startStates;
    public static final Interval[] entryTable = new Interval[CodeTables.entryTable.length];
    public static final Resolution[] rangeTable = new Resolution[CodeTables.rangeTable.length];

    static {
        for (int i = 0; i < entryTable.length; i++) {
            entryTable[i] = new Interval(CodeTables.entryTable[i].first, CodeTables.entryTable[i].second);
        }
        for (int i = 0; i < rangeTable.length; i++) {
            rangeTable[i] = new Resolution(CodeTables.rangeTable[i].first, CodeTables.rangeTable[i].second);
        }
    }
}
