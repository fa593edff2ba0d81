/*
 * Joins a set's elements, in the set's iteration order, with the delimiter between them, using
 * Commons Lang.
 */
package util;

import java.util.ArrayList;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class TextUtils {
	public static String joinItems(Set<?> items, String delimiter) {
		
		return StringUtils.join(new ArrayList<Object>(items), delimiter);
	}

}
