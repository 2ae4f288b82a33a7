package com.soldalio.cipl;

import java.util.regex.Pattern;

/**
 * Stand-in for the TV engine's reply table: rows split by '\n', columns by the given separator
 * (0x1A in the app). Anything out of range reads as null.
 */
public class CSplitBlob {
	private final String[] rows;
	private final String[][] cells;

	public CSplitBlob(String text, char sep) {
		rows = (text == null || text.isEmpty()) ? new String[0] : text.split("\n", -1);
		cells = new String[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			cells[i] = rows[i].split(Pattern.quote(String.valueOf(sep)), -1);
		}
	}

	public int getNumberRows() {
		return rows.length;
	}

	public int getNumberCols(int row) {
		return (row < 0 || row >= rows.length) ? 0 : cells[row].length;
	}

	public String getItem(int row, int col) {
		return (col < 0 || col >= getNumberCols(row)) ? null : cells[row][col];
	}

	public String getRow(int row) {
		return (row < 0 || row >= rows.length) ? null : rows[row];
	}
}
