package model2_1;

import util.InvalidFieldException;

/**
 * The kinds of sample. The abbreviation is what the samples table stores; the precision is the number of
 * decimal places a sample depth of the type is shown with (log samples take the database's LOGPREC setting).
 */
public enum SampleType {
    CU("CU", "cuttings", "Cutting", 1),
    SC("SC", "sidewall cores", "Sidewall core", 2),
    CO("CO", "cores", "Core", 2),
    OC("OC", "outcrop samples", "Outcrop", 2),
    LOG("LOG", "log samples", "Log", 2);

    private final String abr;
    private final String shortName;
    private final String name;
    /**
     * Not final, because setLogDp changes LOG's value. Enum constants are single instances, so
     * that change applies everywhere the type is used.
     */
    private int precision;

    SampleType(String abr, String shortName, String name, int precision) {
        this.abr = abr;
        this.shortName = shortName;
        this.name = name;
        this.precision = precision;
    }

    public String getAbr() {
        return abr;
    }

    public String getShortName() {
        return shortName;
    }

    public int getPrecision() {
        return precision;
    }

    /**
     * Sets the decimal places of log sample depths: 1 to 3.
     */
    public static void setLogDp(int dp) throws InvalidFieldException {
        // Only 1, 2 or 3 is accepted. Any other value throws and leaves the current precision as
        // it was.
        if (dp < 1 || dp > 3) {
            throw new InvalidFieldException("Log sample precision must be 1 to 3 decimal places: " + dp);
        }
        LOG.precision = dp;
    }

    /**
     * Whether a depth of this type of sample takes the well's depth corrections: core shifts for cores,
     * cutting corrections for cuttings.
     */
    public boolean correctDepth(boolean correctDepths, boolean correctCuttings) {
        // Only cores and cuttings take corrections. SC, OC and LOG return false whatever flags are
        // passed.
        return this == CO ? correctDepths : this == CU && correctCuttings;
    }

    /**
     * The type stored under the abbreviation, or null.
     */
    public static SampleType getType(String abr) {
        for (SampleType type : values()) {
            // A null abbreviation counts as blank, and surrounding spaces are ignored, so " cu "
            // finds CU.
            if (type.abr.equalsIgnoreCase(abr == null ? "" : abr.trim())) {
                return type;
            }
        }
        return null;
    }

    /**
     * The type named by an abbreviation, a name or a short name (any case), or null.
     */
    public static SampleType parseType(String s) {
        // Abbreviations are tried before names. The constant name is also accepted below, though
        // for these types it is the same as the abbreviation.
        SampleType type = getType(s);
        if (type == null && s != null) {
            for (SampleType t : values()) {
                if (t.name.equalsIgnoreCase(s.trim()) || t.shortName.equalsIgnoreCase(s.trim()) || t.name().equalsIgnoreCase(s.trim())) {
                    return t;
                }
            }
        }
        return type;
    }

    @Override
    public String toString() {
        return name;
    }
}
