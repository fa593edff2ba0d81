package util;

import java.io.IOException;

/**
 * Line-oriented text output used by the report writers.
 */
public interface ITextWriter {

    /**
     * Every call can fail with an IOException from the output being written.
     */
    void write(Object o) throws IOException;

    void writeLine(Object o) throws IOException;

    void writeLine() throws IOException;

    void writeHeader(Object o) throws IOException;

    void writeHR() throws IOException;

    void writeTable(Object[][] data) throws IOException;
}
