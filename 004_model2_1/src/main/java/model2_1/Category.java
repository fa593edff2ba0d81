package model2_1;

import java.awt.Color;

import model2_1.api.Discipline;

/**
 * A taxon category: a mnemonic of two characters, or longer for a sub-category of the
 * two-character one it starts with (CATEGORY row), with its chart colour (CATCOL row).
 */
public class Category implements Comparable<Category> {

    private String mnem;
    private Discipline disc;
    private String name;
    private Color colour;
    private int nGenera;

    Category(String mnem, Discipline disc, String name, Color colour) {
        this.mnem = mnem;
        this.disc = disc;
        this.name = name;
        this.colour = colour;
    }

    /**
     * Replaces every field except the genus count, which keeps its value.
     */
    void set(String mnem, Discipline disc, String name, Color colour) {
        this.mnem = mnem;
        this.disc = disc;
        this.name = name;
        this.colour = colour;
    }

    void setColour(Color colour) {
        this.colour = colour;
    }

    void setNGenera(int nGenera) {
        this.nGenera = nGenera;
    }

    public String getMnem() {
        return mnem;
    }

    /** Categories sort by mnemonic, so sub-categories follow the category they belong to. */
    @Override
    public int compareTo(Category o) {
        // A prefix sorts before any longer string that starts with it, so "AB" comes before "ABC"
        // and "ABD". The comparison is case-sensitive.
        return mnem.compareTo(o.mnem);
    }

    public Discipline getDisc() {
        return disc;
    }

    /** The discipline's one-character ID, or ' ' for none. */
    public char getDiscID() {
        return Discipline.getChar(disc);
    }

    public String getName() {
        return name;
    }

    public Color getColour() {
        return colour;
    }

    /** Number of genera in the category, as counted by SBdb.loadCatGenOcc. */
    public int getNGenera() {
        return nGenera;
    }

    /** Shown in category combos as "mnemonic - name"; Categories.getCatmnem reads it back. */
    @Override
    public String toString() {
        return mnem + " - " + name;
    }
}
