/*
 * Parses delimited text from a Reader into rows of trimmed string values. A null delimiter is
 * guessed once, from the first non-empty line, and then used for every line. Quoted values may
 * contain the delimiter.
 */
package util.gridreader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class CSVReader {

    private Character delimiter;

    public CSVReader() {
        this.delimiter = null;
    }
    
    public CSVReader(Character delimiter) {
        this.delimiter = delimiter;
    }

    private static Character[] POSSIBLE_DELIMS = {',', '\t', ';'};

    public List<List<String>> readData(Reader in) throws IOException {
        List<List<String>> rows = new ArrayList<>();
        BufferedReader br = new BufferedReader(in);
        String line;
        Character delim = delimiter;
        while ((line = br.readLine()) != null) {
            // Skipping empty lines also keeps readLine from reading the last character of an empty
            // line.
            if (line.length() == 0) continue;
            if (delim == null) {
                delim = guessDelim(line);
            }
            rows.add(readLine(line, delim));
        }
        return rows;
    }
    
    /**
     * Counts each candidate by how much shorter the line gets when it is removed. Only a strictly
     * larger count wins, so ties and lines with none of them fall back to comma; for "a;b;c" the
     * semicolon counts 2 and is chosen.
     */
    private Character guessDelim(String line) {
        Character delim = POSSIBLE_DELIMS[0];
        int max = 0;
        for (Character d : POSSIBLE_DELIMS) {
            int count = line.length() - line.replace(d.toString(), "").length();
            if (count > max) {
                max = count;
                delim = d;
            }
        }
        return delim;
    }
    
    private List<String> readLine(String line, Character delim) {
        List<String> values = new ArrayList<>();

        boolean quotedValue = false;
        boolean dontTrim = false;
        StringBuilder value = new StringBuilder();
        char[] lineArray = line.toCharArray();
        for (int i = 0; i < lineArray.length; i++) {
            char c = lineArray[i];

            if (c == delim && !quotedValue) {
                addValue(values, value);
                value = new StringBuilder();
            } else {

                value.append(c);

                if (c == '"') {
                    if (!quotedValue) {
                        quotedValue = true;
                    } else if (i + 1 < lineArray.length && lineArray[i + 1] == '"') {
                        // Skips the second of two quotes in a row inside a quoted value, so one
                        // quote is kept and the value stays quoted.
                        i++;
                    } else {
                        quotedValue = false;
                    }
                }
            }
        }
        // A line ending in the delimiter adds no final empty value: "a,b," gives two values, the
        // same as "a,b".
        if (lineArray[lineArray.length - 1] != delim) {
            addValue(values, value);
        }

        return values;
    }

    /**
     * Trims, then strips one leading and one trailing quote; quotes inside the value stay.
     */
    private void addValue(List<String> values, StringBuilder value) {
        String v = value.toString().trim();
        v = v.replaceAll("^\"|\"$", "");
        values.add(v);
    }
}
