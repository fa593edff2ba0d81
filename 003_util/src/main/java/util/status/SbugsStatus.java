/*
 * Shared status colours plus the two methods renderers read. MergeStatus.merge tests against these
 * exact instances with ==, so an equal Color built elsewhere would not match its special cases.
 */
package util.status;

import java.awt.Color;

public interface SbugsStatus {
	public static final Color STORED = new Color(255, 255, 255); // white
	public static final Color NOTSTORED = new Color(200, 255, 200); // light green
	public static final Color PARTSTORED = new Color(255, 255, 200); // cream
	public static final Color CONFLICT = new Color(255, 200, 200); // light red
	public static final Color UNKNOWN = new Color(180, 180, 180); // grey
	public static final Color NODATA = new Color(220, 220, 220); // no data here

	public Color getStatus();

	public String statusString();
}
