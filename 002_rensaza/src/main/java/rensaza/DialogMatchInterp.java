/*
 * Lists every workspace version as a row, with its chart use and the database version it is linked
 * to, read live from each version's link. matchAll runs when the dialog opens and again on
 * request. It links each version that has no link yet to the first database version that matches:
 * ID 0 to ID 0, and any other version by description. Select links the chosen row to a version
 * picked from the database, and Add creates a database version from the workspace one and links to
 * it. OK in a wizard refuses while any version is unlinked.
 */
package rensaza;

import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import ixtenix.core.ChartManager;

import rensaza.table.ArrowCellRenderer;

import model2_1.InterpHdr;
import model2_1.SBdb;

import util.InvalidFieldException;
import util.SB;

/**
 * Matches the workspace's versions (donor) to the database's (host): by ID for the default
 * version and by description for the others, or by choice; Add makes a database version of the
 * workspace one. The chart column tells which versions the workspace's charts use.
 */
public class DialogMatchInterp extends DialogMatch {

    /**
     * Columns 0 to 2 describe the workspace version, column 3 the link arrow, and columns 4 and 5
     * the database version.
     */
    private static final String[] colTitles = {"ID", "Version", "Charts", "", "ID", "Version"};
    /**
     * The untitled arrow column holds a Boolean that is true when the row is linked.
     */
    private static final int COL_ARROW = 3;

    private final SBdb db;
    private final ChartManager wsCM;
    private final List<InterpHdr> interps;

    private final AbstractTableModel model = new AbstractTableModel() {
        @Override
        public int getRowCount() {
            return interps.size();
        }

        @Override
        public int getColumnCount() {
            return colTitles.length;
        }

        @Override
        public String getColumnName(int col) {
            return colTitles[col];
        }

        @Override
        public Class<?> getColumnClass(int col) {
            return col == COL_ARROW ? Boolean.class : Object.class;
        }

        @Override
        public Object getValueAt(int row, int col) {
            InterpHdr ws = interps.get(row);
            InterpHdr link = ws.getLink();
            switch (col) {
                case 0:
                    return ws.getInterpID();
                case 1:
                    return ws.getDescription();
                case 2:
                    // Shows "Yes" only when a chart manager is given and it has occurrences for
                    // this version's ID.
                    return wsCM != null && wsCM.hasInterpOccs(ws.getInterpID()) ? "Yes" : "";
                case COL_ARROW:
                    return link != null;
                case 4:
                    // An unlinked row shows a null ID but an empty description.
                    return link != null ? link.getInterpID() : null;
                default:
                    return link != null ? link.getDescription() : "";
            }
        }
    };

    public DialogMatchInterp(Frame parent, boolean modal, SBdb ws, SBdb db, ChartManager wsCM, boolean inWizard) throws SQLException {
        super(parent, modal, inWizard);
        this.db = db;
        this.wsCM = wsCM;
        // A copy of the workspace versions, so the rows are fixed once the dialog is built.
        interps = new ArrayList<>(ws.getInterps());
        // The three handlers given to init run matchAll, add and select.
        init(model, "Match Versions", null, null, e -> matchAll(), e -> add(), e -> select(), null, null, null, null);
        // The arrow column is capped at 16 pixels and drawn by the arrow renderer.
        jTableMatch.getColumnModel().getColumn(COL_ARROW).setMaxWidth(16);
        jTableMatch.getColumnModel().getColumn(COL_ARROW).setCellRenderer(new ArrowCellRenderer());
        SB.setTableHeaderBold(jTableMatch);
        matchAll();
    }

    private void matchAll() {
        try {
            for (InterpHdr ws : interps) {
                // Existing links, whether set by hand or by an earlier pass, are never replaced.
                if (ws.getLink() != null) {
                    continue;
                }
                for (InterpHdr dbHdr : db.getInterps()) {
                    // For example, a workspace version described "Final" links to a database
                    // "FINAL"; version 0 is matched only to database version 0, never by
                    // description.
                    if (ws.getInterpID() == 0 ? dbHdr.getInterpID() == 0 : dbHdr.getDescription().equalsIgnoreCase(ws.getDescription())) {
                        ws.setLink(dbHdr);
                        break;
                    }
                }
            }
        } catch (SQLException sql) {
            // An SQL error stops the pass but keeps the links already made, and the sorter is
            // still refreshed.
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        refreshSorter();
    }

    private InterpHdr selected() {
        return getSelectedOne(interps, "version");
    }

    private void select() {
        InterpHdr ws = selected();
        if (ws == null) {
            return;
        }
        try {
            Object chosen = chooseFromDatabase("Select Version", db, db.getInterps());
            // A null choice leaves the link as it was.
            if (chosen != null) {
                ws.setLink((InterpHdr) chosen);
                refreshSorter();
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    /** Adds a database version with the workspace version's description, and links to it. */
    private void add() {
        InterpHdr ws = selected();
        if (ws == null) {
            return;
        }
        try {
            // The new version takes the next ID from the INTERP control for interp_id and is
            // committed before the link is set. A failed insert is rolled back and leaves the row
            // unlinked.
            InterpHdr dbHdr = db.addInterp(ws.getDescription(), db.nextControl("INTERP", "interp_id"));
            db.commit();
            ws.setLink(dbHdr);
            refreshSorter();
        } catch (InvalidFieldException ife) {
            // An invalid field only warns, and no link is made.
            JOptionPane.showMessageDialog(this, ife.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    @Override
    void OK() {
        // Outside a wizard the loop finds nothing to refuse, so OK always succeeds.
        for (InterpHdr ws : interps) {
            if (inWizard && ws.getLink() == null) {
                JOptionPane.showMessageDialog(this, "You must match all versions.", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        setOK();
    }
}
