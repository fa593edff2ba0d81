/*
 * Formats rows as plain text, with left-aligned columns padded to the widest cell, one space
 * between columns, and the given newline after each row.
 */
package util;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for creating text table.
 *
 */
public class TextTableMaker {
	
	private final String newline;
	
	public TextTableMaker() {
		this("\n");
	}
	
	public TextTableMaker(String newline) {
		this.newline = newline;		
	}
	
	public String buildTable(Object[][] data) {
			
		StringBuilder sb = new StringBuilder();

		// Rows may differ in length, so the column count is taken from the longest row; empty data
		// yields an empty result.
		int ncol = 0;
		for (int i = 0; i<data.length; i++) {
			if (data[i].length > ncol)
				ncol = data[i].length;
		}
		
		int widths[] = new int[ncol];
		for (int col = 0; col<ncol; col++) {
			
			int max = 0;
			for (int i = 0; i<data.length; i++) {
				// Short rows and null cells add nothing to a column's width.
				if ((col < data[i].length) && (data[i][col] != null)) {
					int l = data[i][col].toString().length();
					if (l > max)
						max = l;
				}
			}
			
			widths[col] = max;
		}
		
		for (int i = 0; i < data.length; i++) {
			StringBuilder line = new StringBuilder();
			for (int j = 0; j <data[i].length; j++) {
				
				String format = "%s ";
				// If every cell in a column is null or empty, the width is zero, which would
				// produce "%-0s", and Formatter rejects that.
				if (widths[j] > 0)
					format = "%-" + widths[j] + "s ";
				
				Object o = data[i][j];
				if (o == null)
					o = "";
				
				line.append(String.format(format, o));
			}
			// Trailing padding is dropped: rows {"a","bbb"} and {"cc"} give widths 2 and 3,
			// producing "a  bbb" and "cc".
			sb.append(StringUtils.stripEnd(line.toString(), " "));
			sb.append(newline);
		}
		

		return sb.toString();
	}

}
