package rensaza;

import java.awt.Color;

/**
 * A cell of the CSV import grid: its text and the background colour of the field it is in.
 */
class CellBackground {

    String data;
    Color colour = Color.white;

    @Override
    public String toString() {
        // A cell with no text shows as empty, never as "null".
        return data != null ? data : "";
    }
}
