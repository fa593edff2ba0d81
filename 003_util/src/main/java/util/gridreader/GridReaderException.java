/*
 * Checked exception for grid reading failures; a null message becomes "Error reading file".
 */
package util.gridreader;

public class GridReaderException extends Exception {

    public GridReaderException(String message, Exception cause) {
        super(message == null ? "Error reading file" : message, cause);
    }
}
