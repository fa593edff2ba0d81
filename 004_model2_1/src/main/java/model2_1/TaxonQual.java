package model2_1;

/**
 * The qualifiers of a taxon name. Each name part (genus, sub-genus, species, sub-species) has a qualifier
 * field before it (even field index: cf., aff.) and one after it (odd field index: ?, gr.).
 */
public enum TaxonQual {
    /**
     * The flag says whether the qualifier stands before its name part (even field) or after it
     * (odd field).
     */
    CF("cf.", true), AFF("aff.", true), GRP("gr.", false), Q("?", false);

    private final String text;
    private final boolean before;

    TaxonQual(String text, boolean before) {
        this.text = text;
        this.before = before;
    }

    /**
     * Whether the qualifier may stand in the field of the index (0 to 7).
     */
    public boolean use(int index) {
        // For example, CF suits fields 0, 2, 4 and 6, and GRP suits fields 1, 3, 5 and 7.
        return before == (index % 2 == 0);
    }

    /**
     * Whether a name part is free of qualifiers (which belong in the qualifier fields).
     */
    public static boolean allowName(String name) {
        if (name == null) {
            return true;
        }
        for (String word : name.trim().split("\\s+")) {
            for (TaxonQual q : values()) {
                // A word is refused if it is a qualifier with or without its dot ("cf" as well as
                // "cf."), or holds a "?" anywhere.
                if (word.equalsIgnoreCase(q.text) || (q == Q && word.contains("?"))
                        || word.equalsIgnoreCase(q.text.replace(".", ""))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The qualifier written as the text, or null.
     */
    static TaxonQual parse(String text) {
        for (TaxonQual q : values()) {
            // Case is ignored; a null text matches no qualifier and so gives null.
            if (q.text.equalsIgnoreCase(text)) {
                return q;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return text;
    }
}
