package model2_1;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import model2_1.api.Discipline;
import util.SBException;
import util.SBPermissionException;
import util.SbugsLink;
import util.SortEntry;
import util.status.SbugsStatus;

/**
 * A taxon group (TXGROUP) of a project (or global): its members are taxa (GROUPMBR) and genera
 * (GROUPMBR_GENUS), a genus standing for all its species. Member changes are stored at once; the caller
 * commits.
 */
public class TxGroup extends SBRestrictable implements Comparable<TxGroup>, SbugsLink, SbugsStatus, SortEntry {

    private final SBdb db;
    private final int grpID;
    private String name;
    private String descr;
    private Color colour;
    private int projID;
    /**
     * These sets mirror GROUPMBR and GROUPMBR_GENUS; as sets they hold each ID once, and the add
     * and delete methods rely on that.
     */
    final Set<Integer> specIDs = new LinkedHashSet<>();
    final Set<Integer> genIDs = new LinkedHashSet<>();
    private TxGroup link;
    /**
     * Stays NOTSTORED until a link is set and compared.
     */
    private Color status = NOTSTORED;

    TxGroup(SBdb db, int grpID, String name, String descr, Color colour, int projID) {
        super("TXGROUP", "GRP_ID", false);
        this.db = db;
        this.grpID = grpID;
        this.name = name;
        this.descr = descr;
        this.colour = colour;
        this.projID = projID;
    }

    @Override
    public int getID() {
        return grpID;
    }

    public String getName() {
        return name;
    }

    public String getDescr() {
        return descr;
    }

    public Color getColour() {
        return colour;
    }

    public int getProjID() {
        return projID;
    }

    public SBdb getDatabase() {
        return db;
    }

    /** The number of taxa listed in the group. */
    public int getSize() {
        return specIDs.size();
    }

    /** The number of genera listed in the group. */
    public int getGenSize() {
        return genIDs.size();
    }

    /** The number of taxa in the group, those of its genera included. */
    public int getSpecSize() throws SQLException {
        // Unlike getSize, this counts the species of listed genera too, and it queries the
        // database on every call.
        return db.getTxGroupTaxa(this).size();
    }

    /**
     * Whether the taxon is in the group, itself or by its genus; with a synonymy scheme, also when its
     * preferred term is.
     */
    public boolean isMember(int specID, int synSchID) throws SQLException {
        // Checks run in this order: listed taxon, then listed genus, then the preferred term.
        if (specIDs.contains(specID)) {
            return true;
        }
        Taxon taxon = db.getTaxon(specID);
        if (taxon != null && genIDs.contains(taxon.getGenID())) {
            return true;
        }
        if (synSchID > 0 && taxon != null) {
            Taxon pref = db.getPreferredTerm(synSchID, specID);
            // The recursive call passes scheme 0, so at most one synonym step is taken; the
            // identity check skips a taxon that is its own preferred term.
            return pref != null && pref != taxon && isMember(pref.getSpecID(), 0);
        }
        return false;
    }

    /**
     * The discipline of all the group's taxa, or null if they are of several (or none).
     */
    public Discipline getDiscipline(SBdb db) throws SQLException {
        Discipline disc = null;
        for (Taxon t : db.getTxGroupTaxa(this)) {
            if (disc != null && t.getDisc() != disc) {
                return null;
            }
            disc = t.getDisc();
        }
        return disc;
    }

    public boolean isReadOnly() throws SBException {
        try {
            return !canWrite(db, null);
        } catch (SQLException e) {
            throw new SBException("Cannot check access to group " + name, e);
        }
    }

    /**
     * The names of the taxon group sets the group is in.
     */
    public List<String> getSets() throws SQLException {
        List<String> names = new ArrayList<>();
        for (TxGroupSet set : db.getTxGroupSets(this)) {
            names.add(set.getName());
        }
        return names;
    }

    // ---- changes

    private void checkWrite() throws SQLException, SBPermissionException {
        if (!canWrite(db, null)) {
            throw new SBPermissionException(getDeniedReason(db, "group", true));
        }
    }

    private void member(String table, String column, int id, boolean add) throws SQLException {
        // Without a connection nothing is written, and only the in-memory sets change.
        if (!db.isConnected()) {
            return;
        }
        String sql = add ? "INSERT INTO " + db.DBTableName(table) + " (grp_id," + column + ") VALUES (?,?)"
                : "DELETE FROM " + db.DBTableName(table) + " WHERE grp_id=? AND " + column + "=?";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, grpID);
            ps.setInt(2, id);
            ps.executeUpdate();
        }
    }

    public void addTaxa(Collection<Taxon> taxa) throws SQLException, SBPermissionException {
        checkWrite();
        for (Taxon t : taxa) {
            // Only IDs new to the set get an INSERT, so a repeated taxon or an existing member
            // adds no second row.
            if (specIDs.add(t.getSpecID())) {
                member("GROUPMBR", "spec_id", t.getSpecID(), true);
            }
        }
        setChanged();
    }

    public void addGenera(Collection<Genus> genera) throws SQLException, SBPermissionException {
        checkWrite();
        for (Genus g : genera) {
            if (genIDs.add(g.getGenID())) {
                member("GROUPMBR_GENUS", "gen_id", g.getGenID(), true);
            }
        }
        setChanged();
    }

    public void deleteTaxa(Collection<Taxon> taxa) throws SQLException, SBPermissionException {
        checkWrite();
        for (Taxon t : taxa) {
            // Only IDs actually removed from the set get a DELETE.
            if (specIDs.remove(t.getSpecID())) {
                member("GROUPMBR", "spec_id", t.getSpecID(), false);
            }
        }
        setChanged();
    }

    public void deleteGenera(Collection<Genus> genera) throws SQLException, SBPermissionException {
        checkWrite();
        for (Genus g : genera) {
            if (genIDs.remove(g.getGenID())) {
                member("GROUPMBR_GENUS", "gen_id", g.getGenID(), false);
            }
        }
        setChanged();
    }

    /**
     * Takes out of the collection the taxa and genera that are in the group already.
     */
    public void removeMembers(Collection<?> items) throws SQLException {
        for (java.util.Iterator<?> it = items.iterator(); it.hasNext();) {
            Object o = it.next();
            // A taxon counts as present also through its genus, but no synonymy scheme is applied;
            // a genus counts only when it is listed itself.
            if (o instanceof Taxon && isMember(((Taxon) o).getSpecID(), 0) || o instanceof Genus && genIDs.contains(((Genus) o).getGenID())) {
                it.remove();
            }
        }
    }

    /**
     * Removes all taxa and genera from the group.
     */
    public void deleteAllTaxa() throws SQLException, SBPermissionException {
        checkWrite();
        if (db.isConnected()) {
            // Both member tables are cleared; the TXGROUP row itself stays.
            for (String table : new String[]{"GROUPMBR", "GROUPMBR_GENUS"}) {
                try (PreparedStatement ps = db.getDatabase().prepareStatement("DELETE FROM " + db.DBTableName(table)
                        + " WHERE grp_id=?")) {
                    ps.setInt(1, grpID);
                    ps.executeUpdate();
                }
            }
        }
        specIDs.clear();
        genIDs.clear();
        setChanged();
    }

    public void setColour(Color colour) throws SQLException, SBPermissionException {
        // updateDetails writes all four fields, so the others are passed at their current values.
        updateDetails(name, colour, projID, descr);
    }

    public void setName(String name) throws SQLException, SBPermissionException {
        // The parameter shadows the field, so the new name is the one stored.
        updateDetails(name, colour, projID, descr);
    }

    /**
     * Stores the group's name, colour, project (0: global) and description.
     */
    public void updateDetails(String name, Color colour, int projID, String descr) throws SQLException, SBPermissionException {
        checkWrite();
        if (db.isConnected()) {
            try (PreparedStatement ps = db.getDatabase().prepareStatement("UPDATE " + db.DBTableName("TXGROUP")
                    + " SET name=?,descr=?,colour=?,proj_id=? WHERE grp_id=?")) {
                ps.setString(1, name);
                ps.setString(2, descr);
                // A null colour is stored as 0. getRGB includes alpha, so opaque colours are
                // negative, e.g. red gives 0xFFFF0000 = -65536.
                ps.setInt(3, colour == null ? 0 : colour.getRGB());
                // A project ID of 0 or less is stored as NULL, which marks a global group.
                if (projID > 0) {
                    ps.setInt(4, projID);
                } else {
                    ps.setNull(4, java.sql.Types.INTEGER);
                }
                ps.setInt(5, grpID);
                ps.executeUpdate();
            }
        }
        // Fields change only after the statement succeeds, so a failed write leaves them as they
        // were.
        this.name = name;
        this.colour = colour;
        this.projID = projID;
        this.descr = descr;
        setChanged();
    }

    @Override
    public void notifyObservers() {
        // Marking the group changed first means every call reaches the observers.
        setChanged();
        super.notifyObservers();
    }

    // ---- workspace matching

    @Override
    public TxGroup getLink() {
        return link;
    }

    public void setLink(TxGroup link) {
        this.link = link;
        try {
            updateStatus();
        } catch (SQLException e) {
            // The setter declares no checked exceptions, so a database failure is rethrown
            // unchecked.
            throw new IllegalStateException("Cannot compare group " + name + " with " + link, e);
        }
    }

    /**
     * Not stored without a link; stored when the linked group has the same members, else partly stored.
     */
    public void updateStatus() throws SQLException {
        if (link == null) {
            status = NOTSTORED;
            return;
        }
        Set<Integer> linked = new LinkedHashSet<>();
        for (Taxon t : db.getTxGroupTaxa(this)) {
            // Each of this group's taxa is mapped to its linked taxon; all unlinked taxa collapse
            // into the single entry -1.
            linked.add(t.getLink() == null ? -1 : t.getLink().getSpecID());
        }
        Set<Integer> dbTaxa = new LinkedHashSet<>();
        for (Taxon t : link.db.getTxGroupTaxa(link)) {
            dbTaxa.add(t.getSpecID());
        }
        // Set equality ignores order; both sides include the species of listed genera.
        status = linked.equals(dbTaxa) ? STORED : PARTSTORED;
    }

    @Override
    public Color getStatus() {
        return status;
    }

    @Override
    public String statusString() {
        return name;
    }

    /** The linked group's name, so that a workspace group sorts with the database group it is linked to. */
    @Override
    public String getSortEntry() {
        return link != null ? link.name : name;
    }

    /** A group of the same sort entry (any case). */
    @Override
    public boolean isFuncEquivalent(SortEntry second) {
        return second instanceof TxGroup && getSortEntry().equalsIgnoreCase(second.getSortEntry());
    }

    @Override
    public int compareTo(TxGroup o) {
        // Ordering uses the group's own name, whereas isFuncEquivalent uses the sort entry.
        return name.compareToIgnoreCase(o.name);
    }

    @Override
    public String toString() {
        return name;
    }
}
