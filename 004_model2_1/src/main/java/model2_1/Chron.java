/*
 * Models a unit of a magnetostratigraphic scheme that has an upper age, a lower age and a
 * polarity. Its colour is always derived from the polarity: NORMAL is black and REVERSED is white.
 * Builder keeps its own colour in step each time the polarity is set, and setValues takes the
 * colour from the polarity, not from the builder's colour.
 */
package model2_1;

import java.awt.Color;

import util.status.MergeStatus;

/**
 * A unit of a magnetostratigraphic scheme (type 26): a chron or subchron of normal or reversed
 * polarity, drawn black (normal) or white (reversed). Stored in IGD_DICT like other units.
 */
public class Chron extends IGDUnitBase {

    public enum Polarity {
        NORMAL('N', Color.black), REVERSED('R', Color.white);

        private final char code;
        private final Color colour;

        Polarity(char code, Color colour) {
            this.code = code;
            this.colour = colour;
        }

        public char getCode() {
            return code;
        }

        public Color getColour() {
            return colour;
        }

        /** The polarity stored as a code; normal for anything but 'R'. */
        public static Polarity getPolarity(String code) {
            // Only a code starting with "R" gives REVERSED. Null, "N" or any other code gives
            // NORMAL.
            return code != null && code.startsWith("R") ? REVERSED : NORMAL;
        }

        @Override
        public String toString() {
            return this == NORMAL ? "Normal" : "Reversed";
        }
    }

    private double uAge;
    private double lAge;
    private Polarity polarity;

    Chron(SBdb db, int unitID, int schID, Builder b, Audit audit) {
        super(db, unitID, schID, audit);
        // Applies the builder's values through setValues, which also sets the colour.
        setValues(b);
    }

    @Override
    void setValues(IGDUnitBase.Builder builder) {
        super.setValues(builder);
        // Any builder that is not a Chron.Builder fails here with a ClassCastException.
        Builder b = (Builder) builder;
        uAge = b.uAge;
        lAge = b.lAge;
        polarity = b.polarity;
        // Overwrites whatever colour the superclass took from the builder, so the colour always
        // follows the polarity.
        colour = polarity.getColour();
    }

    @Override
    public double getUage() {
        return uAge;
    }

    @Override
    public double getLage() {
        return lAge;
    }

    public Polarity getPolarity() {
        return polarity;
    }

    @Override
    protected void compareWith(IGDUnitBase other, MergeStatus ms) {
        super.compareWith(other, ms);
        // Polarity is compared only when the other unit is also a Chron. Otherwise only the base
        // fields are compared.
        if (other instanceof Chron) {
            ms.compareStringField("Polarity", polarity.name(), ((Chron) other).polarity.name(), false);
        }
    }

    @Override
    protected void copyValues(IGDUnitBase from) {
        // Copies only the ages and the polarity, and the source must be a Chron or the cast fails.
        Chron o = (Chron) from;
        uAge = o.uAge;
        lAge = o.lAge;
        polarity = o.polarity;
    }

    /** The values of a chron being made or edited. */
    public static class Builder extends IGDUnitBase.Builder {

        double uAge;
        double lAge;
        Polarity polarity = Polarity.NORMAL;

        public Builder(SBdb db) {
            super(db);
            // The starting colour matches the default polarity NORMAL.
            colour = Polarity.NORMAL.getColour();
        }

        Builder copy(Chron chron) throws java.sql.SQLException {
            // Fills the base fields before the chron's own ages and polarity.
            copyBase(chron);
            uAge = chron.uAge;
            lAge = chron.lAge;
            polarity = chron.polarity;
            return this;
        }

        public Builder polarity(Polarity polarity) {
            // A null polarity becomes NORMAL, and the colour is set from the result, so the two
            // never disagree.
            this.polarity = polarity != null ? polarity : Polarity.NORMAL;
            this.colour = this.polarity.getColour();
            return this;
        }

        public Builder uAge(double uAge) {
            this.uAge = uAge;
            return this;
        }

        public Builder lAge(double lAge) {
            this.lAge = lAge;
            return this;
        }

        public Polarity getPolarity() {
            return polarity;
        }

        @Override
        public double getUage() {
            return uAge;
        }

        @Override
        public double getLage() {
            return lAge;
        }
    }
}
