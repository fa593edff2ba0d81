package model2_1.api;

import java.awt.Color;

/**
 * The four analytical disciplines. Each is stored in the database as its one-character ID
 * (M, N, P, A), e.g. the disc_id column of analyst headers, categories and biocoms.
 */
public enum Discipline {
    MICRO('M', "Micro", "Micropalaeontology", "Micropalaeontological", Color.red),
    NANNO('N', "Nanno", "Nannopalaeontology", "Nannopalaeontological", Color.blue),
    PALY('P', "Paly", "Palynology", "Palynological", new Color(0, 150, 0)),
    /**
     * MACRO's ID is 'A', not its initial. IDs must stay distinct, since getDisc returns the first
     * discipline whose ID matches.
     */
    MACRO('A', "Macro", "Macropalaeontology", "Macropalaeontological", Color.magenta);

    private final char id;
    private final String abr;
    private final String noun;
    private final String adj;
    private final Color colour;

    Discipline(char id, String abr, String noun, String adj, Color colour) {
        this.id = id;
        this.abr = abr;
        this.noun = noun;
        this.adj = adj;
        this.colour = colour;
    }

    /** The one-character ID stored in the database. */
    public char getChar() {
        return id;
    }

    /** The ID of a discipline, or ' ' for none (all disciplines). */
    public static char getChar(Discipline disc) {
        return disc == null ? ' ' : disc.id;
    }

    /** Short name, e.g. "Micro", or "micro" when lowerCase. */
    public String getAbr(boolean lowerCase) {
        return lowerCase ? abr.toLowerCase() : abr;
    }

    public String getNoun() {
        return noun;
    }

    public String getAdj() {
        return adj;
    }

    /** Default chart colour of the discipline. */
    public Color getColour() {
        return colour;
    }

    /** The discipline of a one-character ID (either case), or null for any other character. */
    public static Discipline getDisc(char id) {
        for (Discipline d : values()) {
            // Only the argument is upper-cased, and all stored IDs are upper case, so 'm' and 'M'
            // both give MICRO.
            if (d.id == Character.toUpperCase(id)) {
                return d;
            }
        }
        return null;
    }

    /** The discipline of a stored ID string, e.g. "M"; null for null, empty or "null". */
    public static Discipline getDisc(String id) {
        // Only a one-character string can be an ID. Longer strings such as "MA" give null rather
        // than the discipline of their first character.
        if (id == null || id.length() != 1) {
            return null;
        }
        return getDisc(id.charAt(0));
    }

    @Override
    public String toString() {
        return noun;
    }
}
