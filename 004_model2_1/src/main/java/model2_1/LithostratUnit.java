package model2_1;

import java.awt.Color;
import java.sql.SQLException;

import util.status.MergeStatus;

/**
 * A unit of a lithostratigraphic scheme (type 2, table IGD_DICT_LSTRAT). It is drawn as a
 * quadrilateral of four corners (0 top left, 1 top right, 2 base right, 3 base left), each with an
 * age and a horizontal position, so units can thin out or interfinger; its top and base have a
 * boundary style, and it may carry a lithology.
 */
public class LithostratUnit extends IGDUnitBase implements LithostratUnitClass {

    private final double[] age = new double[4];
    private final float[] x = new float[4];
    private IGDIntervalZone.Boundary uBnd;
    private IGDIntervalZone.Boundary lBnd;
    private Lithology lithology;

    LithostratUnit(SBdb db, int unitID, int schID, Builder b, Audit audit) {
        super(db, unitID, schID, audit);
        // Runs after super() has returned, when age and x exist. If it were called from the
        // superclass constructor, setShape would find them null.
        setValues(b);
    }

    @Override
    void setValues(IGDUnitBase.Builder builder) {
        super.setValues(builder);
        // The builder must be a LithostratUnit.Builder, otherwise the cast throws
        // ClassCastException.
        setShape((Builder) builder);
    }

    /** Takes the corners, the boundaries and the lithology of a builder or of another unit. */
    private void setShape(LithostratUnitClass from) {
        // Copied element by element, so the unit never shares its arrays with the builder or unit
        // it was set from.
        for (int i = 0; i < 4; i++) {
            age[i] = from.getAge(i);
            x[i] = from.getX(i);
        }
        uBnd = from.getUBnd();
        lBnd = from.getLBnd();
        lithology = from.getLithology();
    }

    @Override
    public double getAge(int i) {
        return age[i];
    }

    @Override
    public float getX(int i) {
        return x[i];
    }

    /** Youngest age: the younger of the two top corners. */
    @Override
    public double getUage() {
        // Example: top corners at 10 and 12 give 10, and base corners at 20 and 25 give 25, so an
        // inclined top or base still spans the whole unit.
        return Math.min(age[0], age[1]);
    }

    /** Oldest age: the older of the two base corners. */
    @Override
    public double getLage() {
        return Math.max(age[2], age[3]);
    }

    @Override
    public IGDIntervalZone.Boundary getUBnd() {
        return uBnd;
    }

    @Override
    public IGDIntervalZone.Boundary getLBnd() {
        return lBnd;
    }

    @Override
    public Lithology getLithology() {
        return lithology;
    }

    @Override
    protected void compareWith(IGDUnitBase other, MergeStatus ms) {
        super.compareWith(other, ms);
        // The abbreviation is compared in addition to the fields compared by IGDUnitBase.
        ms.compareStringField("Abbreviation", abr, other.abr, false);
    }

    @Override
    protected void copyValues(IGDUnitBase from) {
        // The other unit must be a LithostratUnit; only corners, boundaries and lithology are
        // taken here.
        setShape((LithostratUnit) from);
    }

    /** The values of a lithostratigraphic unit being made or edited. */
    public static class Builder extends IGDUnitBase.Builder implements LithostratUnitClass {

        final double[] age = new double[4];
        /**
         * Default corners span the full width, left at 0 and right at 1; all four ages start at 0
         * and both boundaries at CONF.
         */
        final float[] x = {0f, 1f, 1f, 0f};
        IGDIntervalZone.Boundary uBnd = IGDIntervalZone.Boundary.CONF;
        IGDIntervalZone.Boundary lBnd = IGDIntervalZone.Boundary.CONF;
        Lithology lithology;
        int nOccs;

        public Builder(SBdb db) {
            super(db);
        }

        Builder copy(LithostratUnit unit) throws SQLException {
            copyBase(unit);
            System.arraycopy(unit.age, 0, age, 0, 4);
            System.arraycopy(unit.x, 0, x, 0, 4);
            uBnd = unit.uBnd;
            lBnd = unit.lBnd;
            lithology = unit.lithology;
            // nOccs is taken when copying and does not follow later changes to the unit.
            nOccs = unit.getNoccs(false);
            return this;
        }

        @Override
        public Builder name(String name) {
            super.name(name);
            return this;
        }

        @Override
        public Builder hier(int hier) {
            super.hier(hier);
            return this;
        }

        public Builder abr(String abr) {
            this.abr = abr;
            return this;
        }

        public Builder colour(Color colour) {
            this.colour = colour;
            return this;
        }

        /** Sets the four corner ages. */
        public Builder age(double[] ages) {
            // ages needs at least four elements; only the first four are used.
            System.arraycopy(ages, 0, age, 0, 4);
            return this;
        }

        public Builder age(int i, double a) {
            age[i] = a;
            return this;
        }

        /** Sets a corner's horizontal position (0-1). */
        public Builder x(int i, float xPos) {
            // The position is not checked against 0-1 here.
            x[i] = xPos;
            return this;
        }

        public Builder bnd(boolean upper, IGDIntervalZone.Boundary bnd) {
            if (upper) {
                uBnd = bnd;
            } else {
                lBnd = bnd;
            }
            return this;
        }

        public Builder lithology(Lithology lithology) {
            this.lithology = lithology;
            return this;
        }

        @Override
        public double getAge(int i) {
            return age[i];
        }

        @Override
        public float getX(int i) {
            return x[i];
        }

        /** A corner's horizontal position in percent. */
        public int getXint(int i) {
            // Example: 0.25 gives 25.
            return Math.round(x[i] * 100);
        }

        public IGDIntervalZone.Boundary getBnd(boolean upper) {
            return upper ? uBnd : lBnd;
        }

        @Override
        public IGDIntervalZone.Boundary getUBnd() {
            return uBnd;
        }

        @Override
        public IGDIntervalZone.Boundary getLBnd() {
            return lBnd;
        }

        @Override
        public Lithology getLithology() {
            return lithology;
        }

        public int getNOccs() {
            return nOccs;
        }

        @Override
        public double getUage() {
            return Math.min(age[0], age[1]);
        }

        @Override
        public double getLage() {
            return Math.max(age[2], age[3]);
        }
    }
}
