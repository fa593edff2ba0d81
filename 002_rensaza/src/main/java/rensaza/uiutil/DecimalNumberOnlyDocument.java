/*
 * A plain text document accepts an insertion only when the whole text it would produce is a
 * decimal number within the sign, decimal-place and magnitude limits. A rejected insertion is
 * dropped and the optional listener is told. insertString first screens each character against
 * allowedValues, then builds the prospective full text. It lets lone partial entries through, then
 * checks in order: parse, sign, precision and magnitude.
 */
package rensaza.uiutil;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class DecimalNumberOnlyDocument extends PlainDocument  {
	private IDocumentInsertErrorListener listener = null;
	
	public DecimalNumberOnlyDocument() {
	}
	public DecimalNumberOnlyDocument(IDocumentInsertErrorListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null)
			return;
		for (int i = 0; i < str.length(); i++) {
			// Any character outside digits, '.' and '-' rejects the whole insertion, so pasting
			// "12a" inserts nothing.
			if (allowedValues.indexOf(str.charAt(i)) < 0) {
				notifyOfInsertError();
				return;
			}
		}

		// The insertion is spliced into the current contents; for example, inserting "5" at offset
		// 1 of "12" gives "152".
		String text = getText(0, offs) + str + getText(offs, getLength() - offs);

		// These lone partial entries don't parse as a double but are needed to start typing values
		// such as ".5" or "-3".
		if (".".equals(text) || getAllowNegative() && "-".equals(text) || getAllowNegative() && "-.".equals(text)) {
			super.insertString(offs, str, a);
			return;
		}

		boolean success = true;
		Double newValue = null;
		try {
			newValue = Double.parseDouble(text);
		} catch (NumberFormatException ex) {
			success = false;
		}
		if (!success) {
			notifyOfInsertError();
			return;
		}
		if (!getAllowNegative() && (newValue < 0)) {
			notifyOfInsertError();
			return;		
		}
		// With the default maxPrecision of 10, "1.12345678901" has 11 decimal places and is
		// refused.
		if (getPrecision(text) > getMaxPrecision()){
			notifyOfInsertError();
			return;
		}
		// The limit is on magnitude, so with maxValue 100 both 150 and -150 are refused.
		if (Math.abs(newValue) > getMaxValue()){
			notifyOfInsertError();
			return;			
		}
				
		super.insertString(offs, str, a);
	}
	private int getPrecision(String text){
		int indexOfDecimalMark = text.indexOf('.');
		if (indexOfDecimalMark >= 0)
		{
			// This counts the characters after the first '.'; for example, "3.141" gives 3 and
			// "7." gives 0.
			return (text.length() - indexOfDecimalMark - 1);
		} else {
			return 0;
		}
	}

	private String allowedValues = "0123456789.-";

	private void notifyOfInsertError() {
		if (listener != null)
			listener.notifyOfInsertError();
	}

	private boolean allowNegative = true;

	/**
	 * @return the allowNegative
	 */
	public boolean getAllowNegative() {
		return allowNegative;
	}

	/**
	 * @param allowNegative
	 *            the allowNegative to set
	 */
	public void setAllowNegative(boolean allowNegative) {
		this.allowNegative = allowNegative;
	}


	private Double maxValue = Double.MAX_VALUE;

	/**
	 * @return the max legal value
	 */
	public Double getMaxValue() {
		return maxValue;
	}

	/**
	 * @param maxValue the maxValue to set
	 */
	public void setMaxValue(Double maxValue) {
		this.maxValue = maxValue;
	}
	
	
	private int maxPrecision = 10;
	/**
	 * Gets max number of digits after the decimal mark.
	 */
	public int getMaxPrecision()
	{
		return maxPrecision;
	}
	/**
	 * Sets the max number of digits after the decimal mark
	 */
	public void setMaxPrecision(int value)
	{
		maxPrecision = value;
	}	
}
