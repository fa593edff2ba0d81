package model2_1;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A wireline log file read into columns: either an LAS file (curve mnemonics in the ~C section,
 * values after ~A, the NULL value of the ~W section skipped) or a plain table whose first line
 * names the columns (separated by tabs, commas or spaces). The first column is the depth.
 * Columns that hold text are not read.
 */
public class LogFile {

    private final String path;
    private final List<String> columns = new ArrayList<>();
    private final List<Float[]> rows = new ArrayList<>();
    private final List<String> unread = new ArrayList<>();
    private boolean formatException;

    public LogFile(File file) throws IOException {
        path = file.getPath();
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = in.readLine()) != null) {
                // Lines are trimmed, and blank lines and lines starting with '#' are dropped
                // before any parsing.
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                    lines.add(line.trim());
                }
            }
        }
        Float nullValue = null;
        int data = -1;
        String section = "";
        // The header scan stops at the first ~A line; the line after it is the first data row.
        for (int i = 0; i < lines.size() && data < 0; i++) {
            String line = lines.get(i);
            if (line.startsWith("~")) {
                section = line.substring(1, 2).toUpperCase();
                if (section.equals("A")) {
                    data = i + 1;
                }
            } else if (section.equals("C")) {
                // The mnemonic is the text before the first dot, e.g. "DEPT.M : depth" gives
                // "DEPT"; a line without a dot, or one starting with a dot, is taken whole.
                columns.add(line.substring(0, line.indexOf('.') > 0 ? line.indexOf('.') : line.length()).trim());
            } else if (section.equals("W") && line.toUpperCase().startsWith("NULL")) {
                // NULL.UNIT  VALUE : DESCRIPTION (the unit, if any, directly after the dot)
                String rest = line.substring(line.indexOf('.') + 1);
                rest = rest.lastIndexOf(':') >= 0 ? rest.substring(0, rest.lastIndexOf(':')) : rest;
                // A unit directly after the dot is dropped: "NULL.M -999.25 : null" leaves
                // "-999.25", and "NULL. -999.25 : null" gives the same because the text then
                // starts with a space.
                nullValue = Float.valueOf(rest.replaceFirst("^\\S+\\s", " ").trim());
            }
        }
        // Without an ~A section the file is a plain table whose first line names the columns.
        if (data < 0) {
            if (lines.isEmpty()) {
                throw new IOException("Empty log file: " + path);
            }
            for (String c : split(lines.get(0))) {
                columns.add(c);
            }
            data = 1;
        }
        boolean[] text = new boolean[columns.size()];
        for (int i = data; i < lines.size(); i++) {
            String[] f = split(lines.get(i));
            Float[] row = new Float[columns.size()];
            for (int c = 0; c < row.length && c < f.length; c++) {
                try {
                    float v = Float.parseFloat(f[c]);
                    // A value equal to the NULL value as a float stays null.
                    row[c] = nullValue != null && v == nullValue ? null : v;
                } catch (NumberFormatException e) {
                    // A non-number in the depth column, or one without a letter elsewhere (such as
                    // "1.2.3"), is a format error. A field with a letter marks its column as text,
                    // and the value stays null.
                    if (c == 0 || !f[c].matches(".*[A-Za-z].*")) {
                        formatException = true;
                    } else {
                        text[c] = true;
                    }
                }
            }
            // A row with fewer fields than columns is flagged; extra fields are ignored.
            if (f.length < row.length) {
                formatException = true;
            }
            // Rows without a depth are dropped, as are rows whose depth is the NULL value, so
            // getDepth never unboxes null.
            if (row[0] != null) {
                rows.add(row);
            }
        }
        // Starts at 1 because the depth column is never marked as text.
        for (int c = 1; c < text.length; c++) {
            if (text[c]) {
                unread.add(columns.get(c));
            }
        }
    }

    private static String[] split(String line) {
        // The separator is chosen line by line: tab if present, else comma, else runs of
        // whitespace.
        return line.trim().split(line.contains("\t") ? "\t" : line.contains(",") ? "," : "\\s+");
    }

    public String getPath() {
        return path;
    }

    /** Column names (mnemonics), the depth column first. */
    public List<String> getColumns() {
        return columns;
    }

    public int getnRows() {
        return rows.size();
    }

    public float getDepth(int row) {
        return rows.get(row)[0];
    }

    /** A value, or null where the file has none (or it is the NULL value or text). */
    public Float getValue(int row, int column) {
        return rows.get(row)[column];
    }

    /** Whether some values could not be read as numbers. */
    public boolean hasformatException() {
        return formatException;
    }

    public boolean hasUnreadColumns() {
        return !unread.isEmpty();
    }

    /** Names of the columns holding text, which are not read. */
    public String getUnreadColumns() {
        return String.join(", ", unread);
    }
}
