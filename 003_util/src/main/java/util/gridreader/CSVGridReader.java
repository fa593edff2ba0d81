/*
 * Reads a delimited text file row by row through the GridReader interface: nextRow reads and
 * splits one line, and getNextCell then walks the pieces until it returns null. The delimiter is
 * picked from the first non-empty line containing a comma, semicolon or tab. It is kept for the
 * rest of the file and after rewind. Quoted cells split at an inner delimiter are joined back
 * together.
 */
package util.gridreader;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class CSVGridReader extends GridReader {

    private final String fileName;
    private BufferedReader in;
    private String delim;
    private String lineBuff;
    private String[] cell;
    private int nCell;

    /**
     * Opens the file at once, so a missing file fails here as a GridReaderException rather than on
     * the first read.
     */
    CSVGridReader(String fileName) throws GridReaderException {
        this.fileName = fileName;
        try {
            in = new BufferedReader(new FileReader(fileName));
        } catch (FileNotFoundException ex) {
            throw new GridReaderException("Text file not found", ex);
        }
    }

    @Override
    public boolean nextRow() throws GridReaderException {
        try {
            if ((lineBuff = in.readLine()) == null) {
                return false;
            } else {
                // Until a delimiter is found, each non-empty line is tried again; lines read
                // before then give a row with no cells.
                if (lineBuff.length() > 0 && delim == null) {
                    delim = parseDelim(lineBuff);
                }
                if (delim == null) {
                    cell = null;
                    return true;
                }
                // split drops trailing empty strings, so "a,b,," yields two cells, not four.
                cell = lineBuff.split(delim);
                nCell = 0;
                return true;
            }
        } catch (IOException ioe) {
            throw new GridReaderException("Error reading file", ioe);
        }
    }

    /**
     * Counts each candidate and returns the most frequent as a string. Only a strictly larger
     * count replaces the choice, so ties go to the earlier of comma, semicolon, tab. For "a;b;c,d"
     * the counts are 1, 2, 0, giving ";". A line with none of them returns null.
     */
    private String parseDelim(String buff) {

        String delims = ",;\t";
        int[] nOccs = new int[delims.length()];

        for (int i = 0; i < buff.length(); i++) {
            for (int j = 0; j < delims.length(); j++) {
                if (buff.charAt(i) == delims.charAt(j)) {
                    nOccs[j]++;
                }
            }
        }

        int pop = -1;
        int popSize = 0;
        for (int j = 0; j < delims.length(); j++) {
            if (nOccs[j] > popSize) {
                pop = j;
                popSize = nOccs[j];
            }
        }

        if (pop >= 0) {
            return "" + delims.charAt(pop);
        } else {
            return null;
        }
    }

    /**
     * Returns null when no more cells exist
     * @throws GridReaderException
     */
    @Override
    public String getNextCell() throws GridReaderException {
        return getNextCell(false);
    }

    /**
     * Returns null when no more cells exist
     * @throws GridReaderException
     */
    @Override
    public String getNextCell(boolean ignoreZeros) throws GridReaderException {
        if (cell == null || nCell >= cell.length) {
            return null;
        }
        if (cell[nCell] == null) {
            return "";
        }
        String strg = cell[nCell++];
        // A cell opening with a quote and having no inner quote is rejoined with following pieces
        // until one ends with a quote, since split also cut at delimiters inside the quotes. The
        // joined pieces keep the delimiter between them.
        if (strg.length() > 0 && strg.charAt(0) == '"' && !strg.substring(1, Math.max(1, strg.length() - 1)).contains("\"")) {
            // On the line "x,y",z the first piece "x lacks its closing quote, so y" is appended
            // with the comma between them, giving "x,y" in quotes. The quotes are then removed,
            // and the next call returns z.
            while (strg.length() < 2 || strg.charAt(strg.length() - 1) != '"') {
                if (nCell >= cell.length) {
                    throw new GridReaderException("Cannot find closing quote on line: " + lineBuff + " at cell: " + strg, null);
                }
                strg += delim + cell[nCell++];
            }
            strg = strg.substring(1, strg.length() - 1);
        }
        return strg.trim();
    }

    @Override
    public void close() {
        try {
            in.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    /**
     * Reopens the file so reading starts again at the first line; the detected delimiter is kept.
     */
    @Override
    public void rewind() throws GridReaderException {
        try {
            in.close();
            in = new BufferedReader(new FileReader(fileName));
        } catch (FileNotFoundException ex) {
            throw new GridReaderException("Error re-opening text file", ex);
        } catch (IOException ioe) {
            throw new GridReaderException("Error closing text file", ioe);
        }
    }
}
