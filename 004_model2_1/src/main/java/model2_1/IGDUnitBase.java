package model2_1;

import java.awt.Color;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import util.SBException;
import util.SortEntry;
import util.status.MergeStatus;
import util.status.SbugsStatus;

/**
 * A unit of a stratigraphic scheme: a chronostratigraphic unit, biozone or sequence (IGDUnit), a
 * chron (Chron) or a lithostratigraphic unit (LithostratUnit). Units are made and changed by their
 * scheme from builders. In a workspace a unit may be linked to the database unit it matches.
 */
public abstract class IGDUnitBase implements IGDUnitClass, Comparable<IGDUnitBase>, SbugsStatus, SortEntry {

    protected final SBdb db;
    protected final int unitID;
    protected final int schID;
    protected String name;
    protected String abr;
    protected int hier;
    protected Color colour;
    protected Audit audit;

    private IGDUnitBase link;
    /**
     * A unit counts as not stored until setLink finds its database unit.
     */
    private Color status = SbugsStatus.NOTSTORED;
    /**
     * -1 means not yet counted.
     */
    private int noccs = -1;

    protected IGDUnitBase(SBdb db, int unitID, int schID, Audit audit) {
        this.db = db;
        this.unitID = unitID;
        this.schID = schID;
        // A null audit is replaced, so getModified and copyBase can always call it.
        this.audit = audit != null ? audit : new Audit();
    }

    /** Takes the builder's values (when made, and when its scheme updates it). */
    void setValues(Builder b) {
        this.name = b.name;
        this.abr = b.abr;
        this.hier = b.hier;
        this.colour = b.colour;
    }

    public int getUnitID() {
        return unitID;
    }

    public int getSchID() {
        return schID;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getAbr() {
        return abr;
    }

    @Override
    public int getHier() {
        return hier;
    }

    public Color getColour() {
        return colour;
    }

    public Audit getAudit() {
        return audit;
    }

    public Date getModified() {
        return audit.getModified();
    }

    /** Number of well intervals naming the unit; counted once, or again when refresh is set. */
    public int getNoccs(boolean refresh) throws SQLException {
        // Without a connection nothing is counted and 0 is returned.
        if ((noccs < 0 || refresh) && db.isConnected()) {
            // Lithostratigraphic units are looked up in IGD_LSTRAT, others in IGD. An interval
            // naming the unit as both upper and lower zone matches one row.
            noccs = IGDScheme.count(db, this instanceof LithostratUnit ? "IGD_LSTRAT" : "IGD",
                    "upp_zone=? OR low_zone=?", unitID, unitID);
        }
        return Math.max(noccs, 0);
    }

    /**
     * A negative value makes the next getNoccs query again.
     */
    public void setNoccs(int noccs) {
        this.noccs = noccs;
    }

    public IGDUnitBase getLink() {
        return link;
    }

    /**
     * Links a workspace unit to a database unit and works out how they compare. The database
     * scheme's units (linkUnits) are used to compare age references; null compares ages only.
     */
    public void setLink(IGDUnitBase link, List<IGDUnitBase> linkUnits) {
        this.link = link;
        // Unlinking also resets the status.
        if (link == null) {
            status = SbugsStatus.NOTSTORED;
            return;
        }
        // Starts as STORED; compareWith records any differences found.
        MergeStatus ms = new MergeStatus(SbugsStatus.STORED);
        compareWith(link, ms);
        status = ms.getStatus();
    }

    /** Adds the differences between this unit and another to ms. */
    protected void compareWith(IGDUnitBase other, MergeStatus ms) {
        ms.compareStringField("Name", name, other.name, false);
        ms.compareIntField("Hierarchy", hier, other.hier);
        // Ages differing by no more than MergeStatus.SMALL count as equal. Only a real difference
        // is recorded, as "youngest-oldest" strings.
        if (Math.abs(getUage() - other.getUage()) > MergeStatus.SMALL
                || Math.abs(getLage() - other.getLage()) > MergeStatus.SMALL) {
            ms.compareStringField("Age", getUage() + "-" + getLage(), other.getUage() + "-" + other.getLage(), false);
        }
    }

    /** Takes the linked database unit's values into this workspace unit. */
    public void copyLink() {
        if (link == null) {
            return;
        }
        name = link.name;
        abr = link.abr;
        hier = link.hier;
        colour = link.colour;
        // Runs after the base fields are copied; the subclass casts, so the link must be the same
        // kind.
        copyValues(link);
        // Set directly, without comparing again.
        status = SbugsStatus.STORED;
    }

    /** Copies the subclass's own values from a unit of the same kind. */
    protected abstract void copyValues(IGDUnitBase from);

    @Override
    public Color getStatus() {
        return status;
    }

    @Override
    public String statusString() {
        // Any status other than STORED or CONFLICT reads "Not stored".
        return status == SbugsStatus.STORED ? "Stored" : status == SbugsStatus.CONFLICT ? "Conflict" : "Not stored";
    }

    /** Units match by name. */
    @Override
    public String getSortEntry() {
        // String.valueOf turns a null name into "NULL" instead of throwing.
        return String.valueOf(name).toUpperCase();
    }

    /** Whether another unit is this one's link (or it this one's), or has its name. */
    @Override
    public boolean isFuncEquivalent(SortEntry second) {
        if (!(second instanceof IGDUnitBase)) {
            return false;
        }
        IGDUnitBase o = (IGDUnitBase) second;
        // Matches a link in either direction, or a name equal but for case.
        return o == link || o.link == this || String.valueOf(name).equalsIgnoreCase(o.name);
    }

    @Override
    public int compareTo(IGDUnitBase o) {
        // Orders by youngest age, then hierarchy level, then name (case-sensitive).
        int c = Double.compare(getUage(), o.getUage());
        if (c == 0) {
            c = Integer.compare(hier, o.hier);
        }
        return c != 0 ? c : String.valueOf(name).compareTo(String.valueOf(o.name));
    }

    @Override
    public String toString() {
        return name;
    }

    /** The name, and with ages the age range in the given format, e.g. "Aptian (113.0 - 125.0 Ma)". */
    public String toString(boolean ages, util.AgeFormat format) {
        return ages ? name + " (" + format.toAgeString(getUage(), 1, false) + " - " + format.toAgeString(getLage(), 1) + ")" : name;
    }

    /**
     * The values of a unit being made or edited. Setters return the builder so they can be
     * chained; the scheme stores it with addUnit or updateUnit.
     */
    public abstract static class Builder implements IGDUnitClass, SortEntry {

        protected final SBdb db;
        /** The unit this builder was copied from, or 0 for a new unit. */
        protected int originalID;
        protected String name;
        protected String abr;
        /**
         * A builder starts at level 1 with a white colour.
         */
        protected int hier = 1;
        protected Color colour = Color.white;
        protected Date modified;
        protected String modifier;

        protected Builder(SBdb db) {
            this.db = db;
        }

        /** A builder holding a copy of a unit's values, of the unit's own kind. */
        public static Builder copyOf(IGDUnitBase unit, SBdb db) throws SQLException, SBException {
            Builder b;
            if (unit instanceof IGDUnit) {
                b = IGDUnit.Builder.copyOf((IGDUnit) unit, db);
            } else if (unit instanceof Chron) {
                b = new Chron.Builder(db).copy((Chron) unit);
            } else if (unit instanceof LithostratUnit) {
                b = new LithostratUnit.Builder(db).copy((LithostratUnit) unit);
            } else {
                // Only IGDUnit, Chron and LithostratUnit have builders.
                throw new SBException("Unknown unit type: " + unit.getClass().getSimpleName());
            }
            return b;
        }

        protected void copyBase(IGDUnitBase unit) throws SQLException {
            originalID = unit.unitID;
            name = unit.name;
            abr = unit.abr;
            hier = unit.hier;
            colour = unit.colour;
            modified = unit.audit.getModified();
            // A modifier of 0, or one with no user record, gives null.
            modifier = unit.audit.getModifier() != 0 && unit.db.getUser(unit.audit.getModifier()) != null
                    ? unit.db.getUser(unit.audit.getModifier()).getAbr() : null;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder hier(int hier) {
            this.hier = hier;
            return this;
        }

        public int getOriginalID() {
            return originalID;
        }

        @Override
        public String getName() {
            return name;
        }

        public String getAbr() {
            return abr;
        }

        @Override
        public int getHier() {
            return hier;
        }

        public Color getColour() {
            return colour;
        }

        public Date getModified() {
            return modified;
        }

        /** Abbreviation of the user who last changed the unit, or null. */
        public String getModifier() {
            return modifier;
        }

        /** Orders units by youngest age, then by hierarchy level. */
        @Override
        public String getSortEntry() {
            // Adding 1e6 keeps ages above -1e6 positive, so the zero-padded text sorts like the
            // numbers. E.g. 125.5 Ma, level 2, "Aptian" gives "01000125.500000 002 Aptian". Level
            // padding keeps the order for levels 0–999.
            return String.format("%015.6f %03d %s", getUage() + 1e6, hier, name);
        }

        @Override
        public boolean isFuncEquivalent(SortEntry second) {
            // Equivalent only when age, level and name all match, since together they form the
            // sort entry.
            return second instanceof Builder && getSortEntry().equals(second.getSortEntry());
        }

        /** Checks the values before the unit is stored. */
        void validate() throws util.InvalidFieldException {
            if (name == null || name.trim().isEmpty()) {
                throw new util.InvalidFieldException("A unit has no name.");
            }
            // Equal youngest and oldest ages are allowed.
            if (getLage() < getUage()) {
                throw new util.InvalidFieldException("The oldest age of '" + name + "' is less than its youngest age.");
            }
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
