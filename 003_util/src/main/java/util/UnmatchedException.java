/*
 * Collects unmatched objects in a set, ignoring nulls and duplicates by equals. The message is
 * built from these objects one per line, in the set's unspecified iteration order, and with
 * nothing added it is only the heading line.
 */
package util;

import java.util.HashSet;

/**
 * Exception raised when there are unmatched items in the workspace.
 */
public class UnmatchedException extends Exception {

	private final HashSet unmatched;
	
	public UnmatchedException() {
		super();
		this.unmatched = new HashSet();
	}
	
	public void addUnmatched(Object unmatched) {
		if (unmatched != null)
			this.unmatched.add(unmatched);
	}
	
	public boolean hasUnmatched() {
		return !unmatched.isEmpty();
	}
	
	@Override
	public String getMessage() {
		
		String msg = "There are unmatched items in the workspace:";
		
		for (Object o : unmatched) {
			msg = msg + "\n" + o.toString();
		}
		
		return msg;
		
	}
	
}
