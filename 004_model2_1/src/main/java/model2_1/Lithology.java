package model2_1;

import java.awt.Color;

/**
 * A lithology description of the dictionary (Lithdesc): its code, component type (N main
 * lithology drawn as intervals, Y qualifier, A accessory, S stringer), description, colour and
 * the width of its symbol.
 */
public class Lithology implements Comparable<Lithology> {

    private final int lithID;
    private final char cmp;
    private final String descr;
    private final Color backColour;
    private final float width;

    Lithology(int lithID, char cmp, String descr, Color backColour, float width) {
        this.lithID = lithID;
        this.cmp = cmp;
        this.descr = descr;
        this.backColour = backColour;
        this.width = width;
    }

    public int getLithID() {
        return lithID;
    }

    /** Component type: 'N', 'Y', 'A' or 'S'. */
    public char getCmp() {
        return cmp;
    }

    /** Whether it is placed at a depth (qualifier, accessory or stringer) rather than as an interval. */
    public boolean isQual() {
        // Any code other than 'N', including an unknown one, counts as placed at a depth.
        return cmp != 'N';
    }

    public String getDescr() {
        return descr;
    }

    public Color getBackColour() {
        return backColour;
    }

    /** Width of the symbol of a qualifier or accessory. */
    public float getWidth() {
        return width;
    }

    @Override
    public int compareTo(Lithology o) {
        // Ordered by code alone, as in the dictionary. equals is not overridden, so two objects
        // with the same code are still different.
        return Integer.compare(lithID, o.lithID);
    }

    @Override
    public String toString() {
        return descr;
    }
}
