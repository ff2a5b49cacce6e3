/*
 * Splits a spreadsheet-style cell reference such as "B12" into zero-based column and row numbers
 * when constructed: trailing digits give the row, the letters before them the column.
 */
package com.dorlera.exam.core.util;

/**
 *This class parses the cell ident into a column number and row number.
 */
public final class CellIdent {

	
	public CellIdent(String ident) {
		this.ident = ident;
		invoke();
	}

	/**
	 * The zero indexed column number
	 */
	public int getColNum() {
		return colNum;
	}

	/**
	 * The zero indexed row number
	 */
	public int getRowNum() {

		return rowNum;
	}

	public String getIdent() {
		return ident;
	}

	private void invoke() {
		colNum = 0;
		rowNum = 0;
		// Scans back past trailing digits; the first non-digit marks the split, and an all-digit
		// ident leaves both numbers 0.
		int i = ident.length() - 1;
		while (i >=0) {
			char part = ident.charAt(i);
			if (Character.isDigit(part)) {
				i--;
				continue;			
			}
			else {
				String column = ident.substring(0,i+1);
				String row = ident.substring(i+1);
				colNum = transformColumnLetterToNumber(column.trim()) - 1;
				rowNum = Integer.valueOf(row) - 1;

				break;
			}
		}
	}

	/**
	 * Reads letters in base 26 with a=1: "AB" reversed is "ba", giving 2 + 1*26 = 28, so colNum
	 * 27.
	 */
	private static int transformColumnLetterToNumber(String colName) {
		StringBuilder buff = new StringBuilder(colName);
		char [] chars = buff.reverse().toString().toLowerCase().toCharArray();
		int multiplier, retVal = 0;
		for (int i = 0; i < chars.length; i++) {
			multiplier = (chars[i] - 96);
			retVal += (int) (multiplier * Math.pow(26, i));
		}
		return retVal;
	}

	private final String ident;
	private int colNum;
	private int rowNum;

}
