/*
 * Pairs each wireline log header of the workspace with a database header and lets the user correct
 * the pairs. The constructor copies the workspace's headers into defs and runs matchAll once, so
 * rows whose abbreviation exists in the database arrive linked. Select links the highlighted row
 * to any database header, and Add writes a copy into the database and links to it at once. Links
 * live on the workspace LogDef objects, so the table reads them straight from there.
 */
package rensaza;

import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import rensaza.table.ArrowCellRenderer;

import model2_1.LogDef;
import model2_1.SBdb;

import util.SB;

/**
 * Matches the workspace's wireline log headers (donor) to those of the database (host) by
 * abbreviation, or by choice; Add stores a copy of a workspace header in the database.
 */
public class DialogMatchLogdef extends DialogMatch {

    /**
     * Three workspace columns, then the arrow column, then three database columns; getValueAt
     * depends on this layout.
     */
    private static final String[] colTitles = {"Abr.", "Title", "Units", "", "Abr.", "Title", "Units"};
    private static final int COL_ARROW = 3;

    private final SBdb ws;
    private final SBdb db;
    private final List<LogDef> defs;

    private final AbstractTableModel model = new AbstractTableModel() {
        @Override
        public int getRowCount() {
            return defs.size();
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
            return col == COL_ARROW ? Boolean.class : String.class;
        }

        @Override
        public Object getValueAt(int row, int col) {
            // Columns left of the arrow read the workspace header; the arrow column and those
            // right of it read its link, which may be null.
            LogDef def = col < COL_ARROW ? defs.get(row) : defs.get(row).getLink();
            if (col == COL_ARROW) {
                // The arrow shows only whether a link exists; an unlinked row shows empty strings
                // in the database columns.
                return def != null;
            } else if (def == null) {
                return "";
            }
            // col % 4 maps both sides onto the same fields: columns 0 and 4 give 0 (abbreviation),
            // 1 and 5 give 1 (title), 2 and 6 give 2 (units).
            switch (col % 4) {
                case 0:
                    return def.getAbr();
                case 1:
                    return def.getTitle();
                default:
                    return def.getUnits();
            }
        }
    };

    public DialogMatchLogdef(Frame parent, boolean modal, SBdb ws, SBdb db, boolean inWizard) throws SQLException {
        super(parent, modal, inWizard);
        this.ws = ws;
        this.db = db;
        // The list is copied but the LogDef objects are shared, so links set here stay on the
        // workspace headers.
        defs = new ArrayList<>(ws.getLogDefs());
        init(model, "Match Wireline Log Headers", null, null, e -> matchAll(), e -> add(), e -> select(), null, null, null, null);
        jTableMatch.getColumnModel().getColumn(COL_ARROW).setMaxWidth(16);
        jTableMatch.getColumnModel().getColumn(COL_ARROW).setCellRenderer(new ArrowCellRenderer());
        SB.setTableHeaderBold(jTableMatch);
        // Run once on opening so that exact abbreviation matches need no action from the user.
        matchAll();
    }

    /** Links each unlinked header to the database header of the same abbreviation. */
    private void matchAll() {
        try {
            for (LogDef def : defs) {
                // Rows already linked are skipped, so a choice made with Select or Add is never
                // overwritten by the abbreviation lookup.
                if (def.getLink() == null) {
                    def.setLink(db.getLogDef(def.getAbr()));
                }
            }
        } catch (SQLException sql) {
            // An SQL failure ends the loop, leaving later rows unlinked; the table is still
            // refreshed afterwards.
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        refreshSorter();
    }

    private LogDef selected() {
        return getSelectedOne(defs, "log header");
    }

    private void select() {
        LogDef def = selected();
        if (def == null) {
            return;
        }
        try {
            Object chosen = chooseFromDatabase("Select Log Header", db, db.getLogDefs());
            if (chosen != null) {
                def.setLink((LogDef) chosen);
                refreshSorter();
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    /** Stores a copy of the selected workspace header in the database; its abbreviation must be new there. */
    private void add() {
        LogDef def = selected();
        if (def == null) {
            return;
        }
        try {
            // A duplicate abbreviation is refused, since matchAll and add both look database
            // headers up by abbreviation.
            if (db.getLogDef(def.getAbr()) != null) {
                JOptionPane.showMessageDialog(this, "The database already has a log header " + def.getAbr(), getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            // The database gets its own LogDef built from the workspace one, and the workspace
            // header is then linked to that new object.
            LogDef dbDef = new LogDef(def);
            db.updateLogDef(dbDef);
            // Committed at once, so the new header stays in the database even if the dialog is
            // later cancelled.
            db.commit();
            def.setLink(dbDef);
            refreshSorter();
        } catch (SQLException sql) {
            // Rolling back undoes a partial insert, and the row stays unlinked because setLink was
            // not reached.
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    @Override
    void OK() {
        for (LogDef def : defs) {
            // Unlinked headers block OK only inside the wizard; outside it OK always closes the
            // dialog.
            if (inWizard && def.getLink() == null) {
                JOptionPane.showMessageDialog(this, "You must match all log headers.", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        setOK();
    }
}
