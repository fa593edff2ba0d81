package model2_1;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import util.status.MergeStatus;

/**
 * A unit of a chronostratigraphic, biozone or sequence scheme (table IGD_DICT). Each limit (the
 * youngest, upper, and the oldest, lower) has an age, a confidence, and may be derived from
 * another unit: the age then lies at a percentage of the way from that unit's youngest to its
 * oldest age.
 */
public class IGDUnit extends IGDUnitBase {

    /**
     * Default percentages: a derived youngest age sits at 0% (the reference unit's youngest age),
     * and a derived oldest age at 100% (its oldest age).
     */
    private final IGDAge uAge = new IGDAge(0);
    private final IGDAge lAge = new IGDAge(100);
    private String comments;

    IGDUnit(SBdb db, int unitID, int schID, Builder b, Audit audit) {
        super(db, unitID, schID, audit);
        // Called here, not from the superclass constructor, so uAge and lAge are already
        // initialised when setValues uses them.
        setValues(b);
    }

    @Override
    void setValues(IGDUnitBase.Builder builder) {
        super.setValues(builder);
        // The builder must be an IGDUnit.Builder, or this cast throws ClassCastException.
        Builder b = (Builder) builder;
        uAge.set(b.uAge);
        // Must follow set(), which copied the builder's own refID. A stored reference unit's ID
        // takes precedence.
        uAge.refID = b.refID(true);
        lAge.set(b.lAge);
        lAge.refID = b.refID(false);
        comments = b.comments;
    }

    @Override
    public double getUage() {
        return uAge.age;
    }

    @Override
    public double getLage() {
        return lAge.age;
    }

    /** The ID of the unit an age is derived from (upper: the youngest age), or 0. */
    public int getAgeRef(boolean upper) {
        return (upper ? uAge : lAge).refID;
    }

    public boolean isAgeDerived(boolean upper) {
        // An ID of 0 means the age was entered directly and is not derived.
        return getAgeRef(upper) > 0;
    }

    /** Where a derived age lies in its reference unit, in percent from youngest to oldest. */
    public int getAgePercent(boolean upper) {
        return (upper ? uAge : lAge).percent;
    }

    public AgeConfidence getConfidence(boolean upper) {
        return (upper ? uAge : lAge).confidence;
    }

    public String getComments() {
        return comments;
    }

    /** Changes the unit's colour in the database (not committed) and here. */
    public void setColour(Color colour) throws SQLException {
        // Without a connection only the in-memory colour changes.
        if (db.isConnected()) {
            String sql = "UPDATE " + db.DBTableName("IGD_DICT") + " SET colour=? WHERE igd_id=?";
            try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                // Stored as the packed ARGB int, alpha included; opaque white is -1.
                pStmt.setInt(1, colour.getRGB());
                pStmt.setInt(2, unitID);
                pStmt.executeUpdate();
            }
        }
        this.colour = colour;
    }

    /** Fills a combo with the names of every lithostratigraphic unit of the database, sorted. */
    public static void getAllLstrat(SBdb db, javax.swing.DefaultComboBoxModel model) throws SQLException {
        // Names differing only in case collapse to one entry, the first one added. Sorting ignores
        // case.
        java.util.Set<String> names = new java.util.TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        // Type 2 schemes hold the lithostratigraphic units.
        for (IGDScheme s : db.getIGDSchemes(2)) {
            for (LithostratUnit u : s.getLithostratUnits()) {
                names.add(u.getName());
            }
        }
        for (String n : names) {
            // Entries already in the model are kept; names are appended after them.
            model.addElement(n);
        }
    }

    @Override
    protected void compareWith(IGDUnitBase other, MergeStatus ms) {
        super.compareWith(other, ms);
        ms.compareStringField("Abbreviation", abr, other.abr, false);
        // Comments and confidences are compared only against another IGDUnit. Ages are compared by
        // the superclass.
        if (other instanceof IGDUnit) {
            IGDUnit o = (IGDUnit) other;
            ms.compareStringField("Comments", comments, o.comments, true);
            ms.compareStringField("Youngest confidence", uAge.confidence.name(), o.uAge.confidence.name(), false);
            ms.compareStringField("Oldest confidence", lAge.confidence.name(), o.lAge.confidence.name(), false);
        }
    }

    @Override
    protected void copyValues(IGDUnitBase from) {
        // from must be an IGDUnit, so copyLink works only when the link is the same kind of unit.
        IGDUnit o = (IGDUnit) from;
        // Copies the whole limit, including the reference ID as it stands.
        uAge.set(o.uAge);
        lAge.set(o.lAge);
        comments = o.comments;
    }

    /**
     * One limit of a unit: its age, its confidence and, for a derived age, the reference unit's
     * ID and the percentage of the way through that unit.
     */
    public static class IGDAge {
        double age;
        int refID;
        int percent;
        AgeConfidence confidence = AgeConfidence.CONFIDENT;

        IGDAge(int percent) {
            this.percent = percent;
        }

        IGDAge(IGDAge from) {
            set(from);
        }

        void set(IGDAge from) {
            age = from.age;
            refID = from.refID;
            percent = from.percent;
            confidence = from.confidence;
        }

        public double getAge() {
            return age;
        }

        public int getRefID() {
            return refID;
        }

        public int getPercent() {
            return percent;
        }

        public AgeConfidence getConfidence() {
            return confidence;
        }

        public void setConfidence(AgeConfidence confidence) {
            // Null becomes CONFIDENT, so this setter never leaves the confidence null.
            this.confidence = confidence != null ? confidence : AgeConfidence.CONFIDENT;
        }

        /** Sets the age to the percentage of the way from ref's youngest to its oldest age. */
        public void calcAge(IGDUnitClass ref) {
            // Dividing by 100.0 avoids integer division (25/100 would be 0). E.g. ref 100–120 Ma
            // at 25% gives 100 + 0.25 × 20 = 105. A percent outside 0–100 places the age outside
            // the reference unit.
            age = ref.getUage() + percent / 100.0 * (ref.getLage() - ref.getUage());
        }
    }

    /** The values of a unit being made or edited. */
    public static class Builder extends IGDUnitBase.Builder {

        final IGDAge uAge = new IGDAge(0);
        final IGDAge lAge = new IGDAge(100);
        String comments;
        int nOccs;
        /** The units (stored or being edited) the youngest and oldest ages are derived from. */
        public IGDUnitClass u_age_ref;
        public IGDUnitClass l_age_ref;

        public Builder(SBdb db) {
            super(db);
        }

        /**
         * A copy of a unit's values. Its age references are looked up in the unit's scheme and
         * then in that scheme's parent.
         */
        public static Builder copyOf(IGDUnit unit, SBdb db) throws SQLException {
            Builder b = new Builder(db);
            b.copyBase(unit);
            b.uAge.set(unit.uAge);
            b.lAge.set(unit.lAge);
            b.comments = unit.comments;
            // Uses the cached count, querying only if it was never counted.
            b.nOccs = unit.getNoccs(false);
            // The scheme is looked up through the unit's own database, not the db argument.
            IGDScheme scheme = unit.db.getIGDScheme(unit.schID);
            b.u_age_ref = findRef(unit.db, scheme, unit.uAge.refID);
            b.l_age_ref = findRef(unit.db, scheme, unit.lAge.refID);
            return b;
        }

        private static IGDUnitClass findRef(SBdb db, IGDScheme scheme, int refID) throws SQLException {
            // refID 0 means no reference. With no scheme there is nowhere to look.
            if (refID <= 0 || scheme == null) {
                return null;
            }
            IGDUnitBase ref = scheme.findUnit(refID);
            // Only the direct parent scheme is searched, not further ancestors.
            if (ref == null && scheme.getParentSchID() > 0) {
                IGDScheme parent = db.getIGDScheme(scheme.getParentSchID());
                ref = parent != null ? parent.findUnit(refID) : null;
            }
            // Null when neither scheme holds the ID; refID() then keeps the stored ID.
            return ref;
        }

        /**
         * Narrows the return type so chained calls keep IGDUnit.Builder's setters.
         */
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

        public Builder comments(String comments) {
            this.comments = comments;
            return this;
        }

        /** Sets the youngest (upper) or oldest age. */
        public Builder age(boolean upper, double age) {
            (upper ? uAge : lAge).age = age;
            return this;
        }

        /** Takes a whole limit: age, reference, percentage and confidence. */
        public Builder age(boolean upper, IGDAge age) {
            // A null limit leaves the current one unchanged.
            if (age != null) {
                (upper ? uAge : lAge).set(age);
            }
            return this;
        }

        /**
         * Sets only the ages; references, percentages and confidences are untouched.
         */
        public Builder age(double uAge, double lAge) {
            this.uAge.age = uAge;
            this.lAge.age = lAge;
            return this;
        }

        /** Sets the ID of the unit an age is derived from; 0 for none. */
        public Builder ageRef(boolean upper, int refID) {
            (upper ? uAge : lAge).refID = refID;
            return this;
        }

        /** Sets the percentage of the reference unit a derived age lies at. */
        public Builder ageVal(boolean upper, Integer percent) {
            (upper ? uAge : lAge).percent = percent != null ? percent : (upper ? 0 : 100);
            // A null percent above restores the limit's default: 0 for youngest, 100 for oldest.
            return this;
        }

        public Builder confidence(boolean upper, AgeConfidence confidence) {
            (upper ? uAge : lAge).setConfidence(confidence);
            return this;
        }

        /**
         * Returns the builder's own limit, so changes to it change the builder.
         */
        public IGDAge getigdAge(boolean upper) {
            return upper ? uAge : lAge;
        }

        @Override
        public double getUage() {
            return uAge.age;
        }

        @Override
        public double getLage() {
            return lAge.age;
        }

        public String getComments() {
            return comments;
        }

        public int getNOccs() {
            return nOccs;
        }

        /** The reference ID of a limit, taken from its reference unit when that is stored. */
        int refID(boolean upper) {
            IGDUnitClass ref = upper ? u_age_ref : l_age_ref;
            // A stored reference supplies its unit ID. A reference that is a builder, or none,
            // leaves the limit's own refID.
            return ref instanceof IGDUnitBase ? ((IGDUnitBase) ref).getUnitID() : (upper ? uAge : lAge).refID;
        }

        /** Whether the unit's age range overlaps any other unit of the same level in the list. */
        boolean overlaps(List<? extends IGDUnitBase.Builder> list) {
            for (IGDUnitBase.Builder b : list) {
                // The 1e-6 margin lets units that only share a limit pass. 100–110 and 110–120 do
                // not overlap; 100–110.5 and 110–120 do.
                if (b != this && b.getHier() == hier && b.getUage() < getLage() - 1e-6 && b.getLage() > getUage() + 1e-6) {
                    return true;
                }
            }
            return false;
        }
    }
}
