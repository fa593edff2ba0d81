/*
 * Holds a depth interval and a status colour and text for one row, with an optional linked
 * DTMonitor whose colour and text are reported as the database side. setDataRanges fills the
 * interval from four result-set columns, preferring the bottom column for the deeper end and the
 * top column for the shallower end, and DTMonitorRenderer draws both sides.
 */
package util.status;

import java.awt.Color;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import util.SB;

public class DTMonitor implements SbugsStatus {
	private double depthFrom = 0.0;
	private double depthTo = 0.0;
	private boolean hasData = false;
	private Color status = UNKNOWN;
	private String statusString = "Unassigned";
	/**
	 * Other monitor supplying getDbStatus and dbStatusString; while it is null both return null.
	 */
	private DTMonitor link = null;

	@Override
	public String statusString() {
		return toString();
	}

	@Override
	public String toString() {
		return statusString;
	}

	@Override
	public Color getStatus() {
		return status;
	}

	public Color getDbStatus() {
		return link != null ? link.status : null;
	}

	public String dbStatusString() {
		return link != null ? link.statusString : null;
	}

	public double getDepthFrom() {
		return depthFrom;
	}

	public void setDepthFrom(double depthFrom) {
		this.depthFrom = depthFrom;
	}

	public double getDepthTo() {
		return depthTo;
	}

	public void setDepthTo(double depthTo) {
		this.depthTo = depthTo;
	}

	public boolean isHasData() {
		return hasData;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}

	public String getStatusString() {
		return statusString;
	}

	public void setStatusString(String statusString) {
		this.statusString = statusString;
	}

	public DTMonitor getLink() {
		return link;
	}

	public void setLink(DTMonitor link) {
		this.link = link;
	}

	public void setStatus(Color status) {
		this.status = status;
	}

	/**
	 * 
	 * @param rs
	 * @param maxtop  - used for the depth-to value only if maxbot is not found
	 * @param maxbot  - sets the depth-to value
	 * @param mintop  - sets the depth-from value
	 * @param minbot  - used for the depth-from value only if mintop is not found
	 * @param useString
	 * @throws SQLException
	 */
	public void setDataRanges(ResultSet rs, String maxtop, String maxbot, String mintop, String minbot, boolean useString) throws SQLException {
		BigDecimal maxTop = SB.getBigDecimal(rs, maxtop, useString);
		BigDecimal maxBot = SB.getBigDecimal(rs, maxbot, useString);

		BigDecimal minTop = SB.getBigDecimal(rs, mintop, useString);
		BigDecimal minBot = SB.getBigDecimal(rs, minbot, useString);

		boolean baseAssigned = false;
		boolean topAssigned = false;

		// Example: maxbot null, maxtop 12.5, mintop and minbot null gives depthTo 12.5, then
		// depthFrom is copied to 12.5 below and hasData becomes true.
		if (maxBot != null) {
			setDepthTo(maxBot.doubleValue());
			baseAssigned = true;
		} else {
			if (maxTop != null) {
				setDepthTo(maxTop.doubleValue());
				baseAssigned = true;
			}
		}
		if (minTop != null) {
			setDepthFrom(minTop.doubleValue());
			topAssigned = true;
		} else if (minBot != null) {
			setDepthFrom(minBot.doubleValue());
			topAssigned = true;
		}
		// With only one end found, the interval collapses to that single depth.
		if (topAssigned && !baseAssigned) {
			setDepthTo(getDepthFrom());
		}
		if (baseAssigned && !topAssigned) {
			setDepthFrom(getDepthTo());
		}
		// hasData is only ever set true here; when no column yields a value, the earlier interval
		// and hasData stay as they were.
		if (topAssigned || baseAssigned) {
			setHasData(true);
		}
	}
}
