/*
 * Holds one log's display settings: column width, trace offset, vertical shift and whether to draw
 * a line at the scale centre, together with its LogDef. The Object-taking setters parse their
 * input and store it only when it is in range and differs by at least 0.1, returning whether it
 * changed.
 */
package ixtenix.util;

import model2_1.LogDef;

public class LogInfo {
	public static final int NFIELDS = 5;
	public static final String[]
			PROP_NAMES = {"Trace", "Width", "Offset", "Shift", "Line at scale centre"};
	LogDef logDef;
	double logShift = 0;
	float logColWidth = 40;
	float logTraceOffset = 40;
	boolean logScaleLine = true;

	public LogInfo() {}
	
	/**
	 * The LogDef is deep-copied through its own copy constructor, and stays null when the source
	 * has none.
	 */
	LogInfo(LogInfo rhs) {
		logShift = rhs.logShift;
		logColWidth = rhs.logColWidth;
		logTraceOffset = rhs.logTraceOffset;
		logScaleLine = rhs.logScaleLine;
		if (rhs.logDef != null) {
			logDef = new LogDef(rhs.logDef);
		}
	}

	/**
	 * Needs logDef to be set; defaults give its properties, then "^40.0|40.0|0.0|1|".
	 */
	public String getPropertiesString() {
		String s = logDef.getProperties() + "^";
		String[] prop = new String[]{
				"" + logColWidth,
				"" + logTraceOffset,
				"" + logShift,
				"" + (logScaleLine ? 1 : 0)
		};
		for (String item : prop) {
			s += item + "|";
		}
		return s;
	}
	
	/**
	 * Logs count as similar with equal abbreviation and flag, shift within 1, offset and width
	 * within 5; widths 40 and 45 match, 40 and 45.5 do not.
	 */
	public boolean isSimilarTo(LogInfo rhs) {
		if (!this.logDef.getAbr().equals(rhs.logDef.getAbr())) return false;
		if (logScaleLine != rhs.logScaleLine) return false;
		if (Math.abs(logShift - rhs.logShift) > 1) return false;
		if (Math.abs(logTraceOffset - rhs.logTraceOffset) > 5) return false;
		return Math.abs(logColWidth - rhs.logColWidth) <= 5;
	}

	public boolean setColWidth(Object o) {
		float width = getFloat(o);
		// A change from 40 to 40.05 is rejected, as is any width below 10.
		if (width >= 10 && width < 1000 && Math.abs(logColWidth - width) >= 0.1) {
			logColWidth = width;
			return true;
		}
		return false;
	}

	public boolean setTraceOffset(Object o) {
		float width = getFloat(o);
		if (width > -1000 && width < 1000 && Math.abs(logTraceOffset - width) >= 0.1) {
			logTraceOffset = width;
			return true;
		}
		return false;
	}

	public boolean setShift(Object o) {
		float width = getFloat(o);
		// Shift has no range check, only the 0.1 change threshold.
		if (Math.abs(logShift - width) >= 0.1) {
			logShift = width;
			return true;
		}
		return false;
	}
	
	/**
	 * Non-Float input is parsed from its text, so unparsable text throws NumberFormatException.
	 */
	private float getFloat(Object o) {
		if (o instanceof Float) return (Float)o;
		return Float.parseFloat(o.toString());
	}

	public LogDef getLogDef() {
		return logDef;
	}

	public double getLogShift() {
		return logShift;
	}

	public float getLogColWidth() {
		return logColWidth;
	}

	public float getLogTraceOffset() {
		return logTraceOffset;
	}

	public boolean getLogScaleLine() {
		return logScaleLine;
	}

	public void setLogDef(LogDef logDef) {
		this.logDef = logDef;
	}

	public void setLogShift(double logShift) {
		this.logShift = logShift;
	}

	public void setLogColWidth(float logColWidth) {
		this.logColWidth = logColWidth;
	}

	public void setLogTraceOffset(float logTraceOffset) {
		this.logTraceOffset = logTraceOffset;
	}

	public void setLogScaleLine(boolean logScaleLine) {
		this.logScaleLine = logScaleLine;
	}

}
