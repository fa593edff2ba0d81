/*
 * Holds one seismic marker picked in a well, with its depth, name and colour, and the workspace
 * status it is shown with. Markers sort by depth through compareTo, but getSortEntry and
 * isFuncEquivalent go by name, ignoring case, so two markers of one name at different depths count
 * as the same marker.
 */
package model2_1;

import java.awt.Color;

import util.SortEntry;
import util.status.SbugsStatus;

/** A seismic marker (horizon) picked in a well: its drilled depth (metres), name and colour. */
public class SeismicMarker implements SbugsStatus, SortEntry, Comparable<SeismicMarker> {

    private final double depth;
    private final String name;
    private final Color colour;
    /**
     * Package-private so other classes of the package can set it; a new marker starts as not
     * stored.
     */
    Color status = NOTSTORED;

    public SeismicMarker(double depth, String name, Color colour) {
        this.depth = depth;
        // A null name becomes "" and a null colour black, so the getters and the name comparisons
        // never meet null.
        this.name = name == null ? "" : name;
        this.colour = colour != null ? colour : Color.BLACK;
    }

    public double getDepth() {
        return depth;
    }

    public String getName() {
        return name;
    }

    public Color getColour() {
        return colour;
    }

    @Override
    public Color getStatus() {
        return status;
    }

    @Override
    public String statusString() {
        return WsWell.statusText(status);
    }

    @Override
    public String getSortEntry() {
        return name;
    }

    /** The same marker: the same name. */
    @Override
    public boolean isFuncEquivalent(SortEntry second) {
        return second instanceof SeismicMarker && name.equalsIgnoreCase(((SeismicMarker) second).name);
    }

    @Override
    public int compareTo(SeismicMarker o) {
        // Sorts by depth alone, shallowest first: 120.5 comes before 130.0.
        return Double.compare(depth, o.depth);
    }

    @Override
    public String toString() {
        return name;
    }
}
