/*
 * Writes text, lines, underlined headers, 80-dash rules and tables to a wrapped Writer. Every line
 * ends with CRLF, including the table rows built by the shared TextTableMaker. Nothing here
 * flushes or closes the writer; that stays with the caller.
 */
package util;

import java.io.IOException;
import java.io.Writer;

public class TextWriter implements ITextWriter {

	private static String NEWLINE = "\r\n";
	private TextTableMaker tableMaker = new TextTableMaker(NEWLINE);
	
	private final Writer writer;
	
	public TextWriter(Writer writer) {
		this.writer = writer;
	}
	
	protected Writer getWriter() {
		return this.writer;
	}
	
	/* (non-Javadoc)
	 * @see util.ITextWriter#write(java.lang.Object)
	 */
	@Override
	public void write(Object o) throws IOException {
		// A null is skipped rather than written as "null".
		if (o != null)
			writer.write(o.toString());
	}
	
	/* (non-Javadoc)
	 * @see util.ITextWriter#writeLine(java.lang.Object)
	 */
	@Override
	public void writeLine(Object o) throws IOException {
		write(o);
		// The line break is written even when o is null.
		writeLine();
	}
	
	/* (non-Javadoc)
	 * @see util.ITextWriter#writeLine()
	 */
	@Override
	public void writeLine() throws IOException {
		write(NEWLINE);
	}
	
	/* (non-Javadoc)
	 * @see util.ITextWriter#writeHeader(java.lang.Object)
	 */
	@Override
	public void writeHeader(Object o) throws IOException {
		// A null header writes nothing, not even a blank line.
		if (o != null) {
			String s = o.toString();
			
			int len = s.length();
			
			writeLine(o);
			// Builds a string of len NUL characters and turns each into a dash, so "Title" is
			// underlined with five dashes.
			writeLine(new String(new char[len]).replace("\0", "-"));
		}
	}
	
	/* (non-Javadoc)
	 * @see util.ITextWriter#writeHR()
	 */
	@Override
	public void writeHR() throws IOException {
		writeLine(new String(new char[80]).replace("\0", "-"));
	}
	
	/* (non-Javadoc)
	 * @see util.ITextWriter#writeTable(java.lang.Object[][])
	 */
	@Override
	public void writeTable(Object[][] data) throws IOException {
		write(tableMaker.buildTable(data));
	}


    
}
