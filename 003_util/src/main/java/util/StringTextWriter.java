/*
 * TextWriter that collects its output in memory; getString returns everything written so far.
 */
package util;

import java.io.StringWriter;

public class StringTextWriter extends TextWriter {
	
	StringWriter stringWriter;
	
	public StringTextWriter() {
		super(new StringWriter());
		// The writer is read back through getWriter because it cannot be stored in a field before
		// the super call.
		stringWriter = (StringWriter)super.getWriter();
	}
	
	public String getString() {
		return stringWriter.toString();
	}

}
