package model2_1;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import util.SBObservable;
import util.SBPermissionException;

/**
 * A named group of wells (SBWLLST row; its wells are the SBWLMB rows with its id). Observers are
 * told when its wells change.
 */
public class Project extends SBObservable {

    private final int id;
    private String name;

    Project(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Renames the project (not committed); a name another project has (in any case) is refused. */
    public void update(SBdb sbdb, String name) throws SQLException, SBPermissionException {
        // Permission is checked before anything is read or written.
        if (!SBRestrictable.canWrite(sbdb)) {
            throw new SBPermissionException(SBRestrictable.getDeniedReason(true));
        }
        Project other = sbdb.getProject(name);
        // This compares identity, so renaming a project to its own name is allowed.
        if (other != null && other != this) {
            throw new SBPermissionException("A project named " + name + " already exists");
        }
        String sql = "UPDATE " + sbdb.DBTableName("SBWLLST") + " SET name=? WHERE id=?";
        try (PreparedStatement pStmt = sbdb.getDatabase().prepareStatement(sbdb.modQuery(sql))) {
            pStmt.setString(1, name);
            pStmt.setInt(2, id);
            pStmt.executeUpdate();
        }
        // The field changes only after the UPDATE succeeds.
        this.name = name;
    }

    /** Tells the observers that the project's wells changed. */
    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }

    @Override
    public String toString() {
        return name;
    }
}
