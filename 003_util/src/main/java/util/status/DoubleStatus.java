/*
 * Pairs a nullable Double with a colour for status display; a null value shows as empty text, and
 * instances sort by value.
 */
package util.status;

import java.awt.Color;

public class DoubleStatus implements SbugsStatus, Comparable<DoubleStatus> {
	private final Double d;
	private final Color colour;

	public DoubleStatus(Double d, Color colour) {
		this.d = d;
		this.colour = colour;
	}

	@Override
	public Color getStatus() {
		return colour;
	}

	public Double getDoubleValue() {
		return d;
	}

	@Override
	public String statusString() {
		if (d == null) {
			return "";
		}
		return d.toString();
	}

	@Override
	public String toString() {
		if (d == null) {
			return "";
		}
		return d.toString();
	}

	@Override
	public int compareTo(DoubleStatus o) {
		if (o == null) {
			return 1;
		}
		// A null value sorts before any number, and a null argument counts as smaller: comparing
		// null with 2.0 gives -1.
		if (getDoubleValue() == null && o.getDoubleValue() == null) {
			return 0;
		}
		if (getDoubleValue() == null) {
			return -1;
		}
		if (o.getDoubleValue() == null) {
			return 1;
		}
		Double d1 = getDoubleValue();
		Double d2 = o.getDoubleValue();
		return Double.compare(d1, d2);
	}

}
