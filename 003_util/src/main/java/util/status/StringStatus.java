package util.status;

import java.awt.Color;

/* a class that wraps a string with a status, so that it can be displayed with an appropriate background colour
 * 
 */
public class StringStatus implements SbugsStatus {
	private final String string;
	private final Color colour;

	public StringStatus(String string, Color colour) {
		this.string = string;
		this.colour = colour;
	}

	@Override
	public Color getStatus() {
		return colour;
	}

	/**
	 * Always null, because a StringStatus carries no database-side status.
	 */
	public Color getDbStatus() {
		return null;
	}

	@Override
	public String statusString() {
		if (string == null) {
			return "";
		}
		return string;
	}

	public String dbStatusString() {
		return null;
	}

	@Override
	public String toString() {
		// Unlike statusString, this returns null when the wrapped string is null.
		return string;
	}

}
