package model2_1.wellinterp;

import java.awt.Color;
import java.sql.SQLException;
import java.util.Date;

import model2_1.Audit;
import model2_1.SBdb;
import model2_1.Userdef;

import util.SBException;
import util.SortEntry;
import util.status.SbugsStatus;

/**
 * One item of a well's interpretation version: a zone, pick, event, comment and the like. It
 * knows its well, its version, who made and changed it, and (in a workspace) how it compares with
 * the database item it is linked to.
 */
public abstract class InterpItem implements SbugsStatus, SortEntry {

    protected final SBdb db;
    protected int wellID;
    protected int interpID;
    protected Audit audit;
    /**
     * New items start as not stored until setStatus changes that.
     */
    protected Color status = SbugsStatus.NOTSTORED;
    protected String conflictReason;

    protected InterpItem(SBdb db, int wellID, int interpID, Audit audit) {
        this.db = db;
        this.wellID = wellID;
        this.interpID = interpID;
        // A null audit is replaced by an empty Audit, so the audit getters never dereference null.
        this.audit = audit != null ? audit : new Audit();
    }

    public SBdb getDatabase() {
        return db;
    }

    public int getWellID() {
        return wellID;
    }

    public int getInterpID() {
        return interpID;
    }

    public Audit getAudit() {
        return audit;
    }

    public Date getCreated() {
        return audit.getCreated();
    }

    public int getCreator() {
        return audit.getCreator();
    }

    public Date getModified() {
        return audit.getModified();
    }

    public int getModifier() {
        return audit.getModifier();
    }

    /** Abbreviation of the user who last changed the item, or "" when unknown or unreadable. */
    public String getModifierAbr() {
        try {
            return getModifierString();
        } catch (SQLException | SBException e) {
            return "";
        }
    }

    /** Abbreviation of the user who last changed the item, or "" when unknown. */
    public String getModifierString() throws SQLException, SBException {
        // A modifier of 0 means unknown, and no user lookup is made.
        Userdef user = audit.getModifier() != 0 ? db.getUser(audit.getModifier()) : null;
        return user != null ? user.getAbr() : "";
    }

    @Override
    public Color getStatus() {
        return status;
    }

    public void setStatus(Color status) {
        this.status = status;
    }

    @Override
    public String statusString() {
        // Status colours are compared by reference. Any status other than CONFLICT, STORED or
        // PARTSTORED reads as "Not stored".
        return status == SbugsStatus.CONFLICT ? "Conflict" + (conflictReason != null ? ": " + conflictReason : "")
                : status == SbugsStatus.STORED ? "Stored" : status == SbugsStatus.PARTSTORED ? "Part stored" : "Not stored";
    }

    /** Orders items of a well for matching workspace and database items; by default the item's text. */
    @Override
    public String getSortEntry() {
        // String.valueOf uses the subclass's toString as the key.
        return String.valueOf(this);
    }

    /** Whether another item stands for the same thing: of the same kind with the same sort entry. */
    @Override
    public boolean isFuncEquivalent(SortEntry second) throws SBException, SQLException {
        // Only the exact same class matches, not a subclass. The keys are compared ignoring case.
        return second != null && second.getClass() == getClass() && getSortEntry().equalsIgnoreCase(second.getSortEntry());
    }

    /** A sample's depth for sort entries, fixed width so that the text sorts by depth. */
    protected static String depthKey(model2_1.Sample sample) {
        // Adding 100000 keeps depths above -100000 non-negative, and %012.3f pads to 12
        // characters. For example, depth 1234.5 gives "00101234.500". A null sample gives
        // "00000000.000", which sorts before any such depth.
        return String.format("%012.3f", sample != null ? sample.getDepth() + 100000 : 0);
    }

    /** Why a workspace item conflicts with the database, or null. */
    public String getConflictReason() {
        return conflictReason;
    }
}
