package model2_1;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import util.SBException;
import util.SBObservable;
import util.SBPermissionException;
import util.SbugsLink;
import util.status.SbugsStatus;

/**
 * A set of taxon groups (GROUPSET, members in SETMBR) of a project (or global); an ordered set lists its
 * groups in the order given, else by name.
 */
public class TxGroupSet extends SBObservable implements SbugsLink, SbugsStatus, Comparable<TxGroupSet> {

    /**
     * The set's groups in stored order (seq). matched reads another set's list directly, so it
     * stays package visible.
     */
    private final SBdb db;
    private final int id;
    private String name;
    private String descr;
    private boolean ordered;
    private int projID;
    final List<TxGroup> groups = new ArrayList<>();
    private TxGroupSet link;
    private java.awt.Color status = NOTSTORED;

    TxGroupSet(SBdb db, int id, String name, String descr, boolean ordered, int projID) {
        this.db = db;
        this.id = id;
        this.name = name;
        this.descr = descr;
        this.ordered = ordered;
        this.projID = projID;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescr() {
        return descr;
    }

    public boolean isOrdered() {
        return ordered;
    }

    public int getProjID() {
        return projID;
    }

    /**
     * The set's groups, in the set's order when it is ordered, else by name: a LinkedList, as the
     * logging sheet takes it.
     */
    public List<TxGroup> getGroups() {
        // A copy, so a caller that sorts or edits the result leaves the set alone. An unordered
        // set falls back to TxGroup's natural ordering.
        List<TxGroup> list = new LinkedList<>(groups);
        if (!ordered) {
            list.sort(null);
        }
        return list;
    }

    /**
     * Orders two groups as the set lists them.
     */
    public int compareGroups(TxGroup g1, TxGroup g2) {
        // Builds the list again on every call, so each comparison costs a copy and two scans. A
        // group not in the set gets index -1 and sorts before every member.
        List<TxGroup> list = getGroups();
        return Integer.compare(list.indexOf(g1), list.indexOf(g2));
    }

    /**
     * Takes a group out of the (workspace) set.
     */
    public void removeGroup(int grpID) throws SBException {
        // Drops every group with that ID, in memory only. Nothing is written to the database here.
        if (!groups.removeIf(g -> g.getID() == grpID)) {
            throw new SBException("Group " + grpID + " is not in set " + name);
        }
        setChanged();
    }

    /**
     * Stores the set's name, project (0: global), groups (in order), order flag and description.
     */
    public void update(String name, int projID, List<TxGroup> groups, boolean ordered, String descr)
            throws SQLException, SBPermissionException {
        // Checked before the connection test, so a refusal also blocks the in-memory change.
        if (!SBRestrictable.canWrite(db)) {
            throw new SBPermissionException(SBRestrictable.getDeniedReason(true));
        }
        // Without a connection only the fields below change.
        if (db.isConnected()) {
            try (PreparedStatement ps = db.getDatabase().prepareStatement("UPDATE " + db.DBTableName("GROUPSET")
                    + " SET name=?,descr=?,ordered=?,proj_id=? WHERE grpset_id=?")) {
                ps.setString(1, name);
                ps.setString(2, descr);
                ps.setString(3, ordered ? "Y" : "N");
                // A project ID of 0 or below is stored as NULL (global set).
                if (projID > 0) {
                    ps.setInt(4, projID);
                } else {
                    ps.setNull(4, java.sql.Types.INTEGER);
                }
                ps.setInt(5, id);
                ps.executeUpdate();
            }
            // Members are replaced wholesale: all rows go, then the list is inserted with seq
            // counting from 1. Three groups get seq 1, 2, 3, so seq always follows list order.
            try (PreparedStatement ps = db.getDatabase().prepareStatement("DELETE FROM " + db.DBTableName("SETMBR")
                    + " WHERE grpset_id=?")) {
                ps.setInt(1, id);
                ps.executeUpdate();
            }
            try (PreparedStatement ps = db.getDatabase().prepareStatement("INSERT INTO " + db.DBTableName("SETMBR")
                    + " (grpset_id,grp_id,seq) VALUES (?,?,?)")) {
                int seq = 0;
                for (TxGroup g : groups) {
                    ps.setInt(1, id);
                    ps.setInt(2, g.getID());
                    ps.setInt(3, ++seq);
                    ps.executeUpdate();
                }
            }
        }
        // Reached only if every statement succeeded, so an SQLException leaves the object as it
        // was. The caller's list is copied into the set's own list.
        this.name = name;
        this.projID = projID;
        this.groups.clear();
        this.groups.addAll(groups);
        this.ordered = ordered;
        this.descr = descr;
        // Only marks the set changed; observers hear of it at the next notifyObservers.
        setChanged();
    }

    @Override
    public int compareTo(TxGroupSet o) {
        // Case-insensitive by name; sets differing only in case compare equal.
        return name.compareToIgnoreCase(o.name);
    }

    // ---- workspace matching

    @Override
    public TxGroupSet getLink() {
        return link;
    }

    public void setLink(TxGroupSet link) {
        this.link = link;
        // NOTSTORED without a link, STORED when the groups match the linked set's, else
        // PARTSTORED.
        status = link == null ? NOTSTORED : matched() ? STORED : PARTSTORED;
    }

    /**
     * Not stored without a link; stored when the linked set has the groups the set's groups are linked to.
     */
    public void updateStatus() throws SQLException {
        // Runs the match again after the groups or their links have changed.
        setLink(link);
    }

    /**
     * Called only with a link. The check is two-way containment, so order and duplicates do not
     * count. An unlinked member adds null, which the linked set's list would have to hold for a
     * match.
     */
    private boolean matched() {
        List<TxGroup> linked = new ArrayList<>();
        for (TxGroup g : groups) {
            linked.add(g.getLink());
        }
        return linked.containsAll(link.groups) && link.groups.containsAll(linked);
    }

    @Override
    public java.awt.Color getStatus() {
        return status;
    }

    @Override
    public String statusString() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
