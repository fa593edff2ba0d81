package ixtenix.core;

/**
 * Placeholders in block and panel captions, filled in when a caption is drawn. Captions are shown
 * and edited with the display form ("&lt;Well name&gt;") and stored with the database form
 * ("&lt;WELLNAME&gt;").
 */
public enum CaptionTemplate {
    /**
     * toDbString() uses the constant's name, so renaming a constant leaves captions already stored
     * in the old form unconverted.
     */
    WELLNAME("Well name"),
    WELLCODE("Well code"),
    VERSION("Interpretation"),
    TEMPLNAME("Template name"),
    SCHEME("Scheme"),
    UNITS("Units");

    private final String descr;

    CaptionTemplate(String descr) {
        this.descr = descr;
    }

    public String toDisplayString() {
        return "<" + descr + ">";
    }

    public String toDbString() {
        return "<" + name() + ">";
    }

    @Override
    public String toString() {
        return toDisplayString();
    }

    /** @return the caption with its placeholders in database form; null stays null */
    public static String getDbString(String displayCaption) {
        if (displayCaption == null) {
            return null;
        }
        String s = displayCaption;
        // Each placeholder is replaced in turn. Text in angle brackets that matches no placeholder
        // is left as it is, so both conversions pass it through unchanged.
        for (CaptionTemplate t : values()) {
            s = s.replace(t.toDisplayString(), t.toDbString());
        }
        return s;
    }

    /** @return the stored caption with its placeholders in display form; null stays null */
    public static String getDisplayString(String dbCaption) {
        if (dbCaption == null) {
            return null;
        }
        String s = dbCaption;
        for (CaptionTemplate t : values()) {
            s = s.replace(t.toDbString(), t.toDisplayString());
        }
        return s;
    }
}
