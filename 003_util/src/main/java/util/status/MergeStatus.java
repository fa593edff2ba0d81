package util.status;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.Vector;

/**
 * Collects a status colour and a list of conflicts while each current field value is compared with
 * its old value.
 */
public class MergeStatus {
	/**
	 * Tolerance for double and float fields. A magnitude below it counts as empty, and a
	 * difference within it counts as equal. For example, 1.000 against 1.002 differs by 0.002, so
	 * there is no conflict.
	 */
	public static final float SMALL = 0.0029F;

	public static class Conflict {
		String field;
		String newValue;
		String oldValue;

		public Conflict(String field, String newValue, String oldValue) {
			this.field = field;
			this.newValue = newValue;
			this.oldValue = oldValue;
		}

		public String getField() {
			return field;
		}
	};

	private Color status;

	/**
	 * A raw Vector of Conflict entries. getConflicts returns it directly.
	 */
	Vector conflicts = new Vector();

	public MergeStatus(Color status) {
		this.status = status;
	}

	public Vector getConflicts() {
		return conflicts;
	}

	public Color getStatus() {
		return status;
	}

	public static Color merge(Color orig, Color addition) {
		// Order matters. Equal colours come first, then UNKNOWN or NODATA give way to addition,
		// then a CONFLICT addition wins, then any mix of the three stored kinds gives PARTSTORED.
		// Anything else keeps orig. For example, STORED with NOTSTORED gives PARTSTORED.
		if (Objects.equals(orig, addition)) {
			return orig;
		}
		// Compared by reference, so only the SbugsStatus constants themselves match, not equal new
		// Colors.
		if (orig == SbugsStatus.UNKNOWN) {
			return addition; // ANY merge with Unknown results in the other color
		}

		if (orig == SbugsStatus.NODATA) {
			return addition; // ANY merge with No Data results in the other color
		}
		if (addition == SbugsStatus.CONFLICT) {
			return SbugsStatus.CONFLICT;
		}
		
		if ((orig == SbugsStatus.STORED || orig == SbugsStatus.PARTSTORED || orig == SbugsStatus.NOTSTORED)
				&& (addition == SbugsStatus.NOTSTORED || addition == SbugsStatus.PARTSTORED || addition == SbugsStatus.STORED)){
			return SbugsStatus.PARTSTORED;
		}
		 
		 return orig;

	}

	/**
	 * 
	 * @param field  - field name
	 * @param value  - returns combined value if fillvalue is true
	 * @param oldValue - old value to compare with current
	 * @param fillValue - if true, fill value instead of returning conflict
	 */
	public void compareStringField(String field, StringBuffer value, String oldValue, boolean fillValue) {
		// If both values are non-empty and differ, this is a conflict and value is left unchanged.
		// If only the old value has data, it is appended to value or recorded as a conflict. If
		// only value has data, the status becomes PARTSTORED unless it is already CONFLICT. If
		// both are empty, the status is unchanged.
		if (value != null && value.length() > 0 && oldValue != null && oldValue.length() > 0 && oldValue.compareTo(value.toString()) != 0) {
			status = SbugsStatus.CONFLICT; // found conflict

			conflicts.add(new Conflict(field, value.toString(), oldValue)); // add record of conflict
			return;
		} else if ((value == null || value.length() == 0) && (oldValue != null && oldValue.length() > 0)) {
			if (fillValue && value != null) {
				value.append(oldValue);
			} else { // add record of conflict - current value has no data
				status = SbugsStatus.CONFLICT;
				conflicts.add(new Conflict(field, value == null ? null : value.toString(), oldValue)); // add record of conflict
				return;
			}
		} else if (value != null && value.length() > 0 && (oldValue == null || oldValue.length() == 0)) {
			if (status != SbugsStatus.CONFLICT) {
				status = SbugsStatus.PARTSTORED;
			}
		}
	}

	/**
	 * @param field
	 * @param value
	 * @param oldValue
	 * @return value
	 */
	public String compareStringField(String field, String value, String oldValue, boolean fillValue) {
		// Same rules as the StringBuffer version, but the merged value is returned instead of
		// appended.
		if (value != null && value.length() > 0 && oldValue != null && oldValue.length() > 0 && oldValue.compareTo(value.toString()) != 0) {
			status = SbugsStatus.CONFLICT; // found conflict

			conflicts.add(new Conflict(field, value, oldValue)); // add record of conflict
			return value; // return current value
		} else if ((value == null || value.length() == 0) && (oldValue != null && oldValue.length() > 0)) {
			if (fillValue) {
				value = oldValue;
			} else {
				status = SbugsStatus.CONFLICT;
				conflicts.add(new Conflict(field, value, oldValue)); // add record of conflict
				return value;
			}
		} else if ((value != null && value.length() > 0) && (oldValue == null || oldValue.length() == 0)) {
			if (status != SbugsStatus.CONFLICT) {
				status = SbugsStatus.PARTSTORED;
			}
		}
		return value;
	}

	public int compareIntField(String field, int value, int oldValue) {
		// Only positive values count as data. Zero is empty and is filled from oldValue, so (0, 7)
		// returns 7 with the status unchanged. Negative values are neither compared nor filled.
		if (value > 0 && oldValue > 0 && value != oldValue) {
			status = SbugsStatus.CONFLICT;

			conflicts.add(new Conflict(field, String.valueOf(value), String.valueOf(oldValue))); // add record of conflict
			return value; // return current value
		} else if (value == 0 && oldValue > 0) {
			value = oldValue;
		}
		// After a fill, oldValue is positive, so PARTSTORED applies only when the old value is
		// empty.
		if (value > 0 && oldValue == 0) {
			if (status != SbugsStatus.CONFLICT) {
				status = SbugsStatus.PARTSTORED;
				return value;
			}
		}
		return value;
	}

	public long compareLongField(String field, long value, long oldValue) {
		// Same rules as compareIntField.
		if (value > 0 && oldValue > 0 && value != oldValue) {
			status = SbugsStatus.CONFLICT;

			conflicts.add(new Conflict(field, String.valueOf(value), String.valueOf(oldValue))); // add record of conflict
			return value; // return current value
		} else if (value == 0 && oldValue > 0) {
			value = oldValue;
		}
		if (value > 0 && oldValue == 0) {
			if (status != SbugsStatus.CONFLICT) {
				status = SbugsStatus.PARTSTORED;
				return value;
			}
		}
		return value;
	}

	public char compareCharField(String field, char value, char oldValue) {
		// Same rules as compareIntField. The NUL character counts as empty.
		if (value > 0 && oldValue > 0 && value != oldValue) {
			status = SbugsStatus.CONFLICT;

			conflicts.add(new Conflict(field, String.valueOf(value), String.valueOf(oldValue))); // add record of conflict
			return value; // return current value
		} else if (value == 0 && oldValue > 0) {
			value = oldValue;
		}
		if (value > 0 && oldValue == 0) {
			if (status != SbugsStatus.CONFLICT) {
				status = SbugsStatus.PARTSTORED;
				return value;
			}
		}
		return value;
	}

	public double compareDoubleField(String field, double value, double oldValue) {
		if (Math.abs(value) > SMALL && Math.abs(oldValue) > SMALL && Math.abs(value - oldValue) > SMALL) {
			status = SbugsStatus.CONFLICT;
			conflicts.add(new Conflict(field, String.valueOf(value), String.valueOf(oldValue))); // add record of conflict
			return value; // return current value
		} else if (Math.abs(value) < SMALL && Math.abs(oldValue) > SMALL) {
			value = oldValue;
		}

		if (Math.abs(value) > SMALL && Math.abs(oldValue) < SMALL) {
			if (status != SbugsStatus.CONFLICT) {
				status = SbugsStatus.PARTSTORED;
				return value;
			}
		}
		return value;
	}

	public float compareFloatField(String field, float value, float oldValue) {
		if (Math.abs(value) > SMALL && Math.abs(oldValue) > SMALL && Math.abs(value - oldValue) > SMALL) {
			status = SbugsStatus.CONFLICT;
			conflicts.add(new Conflict(field, String.valueOf(value), String.valueOf(oldValue))); // add record of conflict
			return value; // return current value
		} else if (Math.abs(value) < SMALL && Math.abs(oldValue) > SMALL) {
			value = oldValue;
		}

		if (Math.abs(value) > SMALL && Math.abs(oldValue) < SMALL) {
			if (status != SbugsStatus.CONFLICT) {
				status = SbugsStatus.PARTSTORED;
				return value;
			}
		}
		return value;
	}

	public Date compareDateField(String field, Date value, Date oldValue) {
		// Compared to the millisecond but recorded as day, month and year only, so both conflict
		// texts can read the same.
		if (value != null && oldValue != null && !value.equals(oldValue)) { // values different
			status = SbugsStatus.CONFLICT;

			SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
			conflicts.add(new Conflict(field, df.format(value), df.format(oldValue))); // add record of conflict
			return value; // return current value
		} else if (value == null && oldValue != null) {
			value = oldValue;
		}

		if (value != null && oldValue == null) {
			if (status != SbugsStatus.CONFLICT) {
				status = SbugsStatus.PARTSTORED;
				return value;
			}
		}
		return value;
	}

}
