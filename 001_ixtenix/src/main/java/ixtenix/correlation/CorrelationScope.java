package ixtenix.correlation;

/**
 * Which lines a correlation draws. SINGLE is a templated correlation; the others are standard
 * correlations, ordered from narrowest to widest: lines in every block, lines in at least two
 * blocks, lines in any block (so a later scope covers an earlier one).
 */
public enum CorrelationScope {
    /**
     * Keep the declaration order, since it is the narrowest-to-widest order the type comment
     * describes. SINGLE's empty short form adds nothing after a name.
     */
    SINGLE("Single", ""),
    OCCALL("Occurring in all blocks", "in all blocks"),
    OCCTWO("Occurring in two or more blocks", "in two or more blocks"),
    ALL("All", "All");

    private final String descr;
    private final String shortDescr;

    CorrelationScope(String descr, String shortDescr) {
        this.descr = descr;
        this.shortDescr = shortDescr;
    }

    /** @return the scope as put before (ALL) or after (the others) the lines it names */
    public String toShortString() {
        return shortDescr;
    }

    @Override
    public String toString() {
        return descr;
    }
}
