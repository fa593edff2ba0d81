/*
 * Matches the events of a workspace composite standard against the events of a database composite
 * standard, shown side by side in a 13-column table. Workspace columns are on the left, a link
 * arrow is in the middle, and database columns are on the right. A combo box chooses the database
 * standard; choosing one sets the workspace standard's link and reloads the row pairs. Sidebar
 * buttons exclude workspace events, delete database events, or store the workspace's unsaved
 * events in the linked standard and commit. After a successful change, the shared MatchData is
 * refilled from both event lists and fireTableDataChanged redraws the table.
 */
package rensaza;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;

import model2_1.Audit;
import model2_1.CompositeStandard;
import model2_1.CompositeStandardEvent;
import model2_1.SBdb;

import util.InvalidFieldException;
import util.MatchData;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;
import util.status.SbugsStatus;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;
import util.table.ColorRenderer;

/**
 * Dialog that links one workspace composite standard to a database one and moves events between
 * them; the link stored on wsStd decides whether Save, Delete and (in a wizard) OK may proceed.
 */
public class DialogMatchCmpStd extends DialogMatchDict {

    /**
     * Table model backed by MatchData; each row is one pair, and either the workspace side or the
     * database side of a pair may be null.
     */
    private class TableModelMatchCmpStd extends AbstractTableModel {

        /**
         * Column positions index both colTitles and colWidths, so all three must keep the same
         * order: 0-5 workspace, 6 arrow, 7-12 database.
         */
        static final int COL_WS_EVENT = 0;
        static final int COL_WS_TYPE = 1;
        static final int COL_WS_CSUMINUS = 2;
        static final int COL_WS_CSU = 3;
        static final int COL_WS_CSUPLUS = 4;
        static final int COL_WS_COMMENTS = 5;
        static final int COL_ARROW = 6;
        static final int COL_DB_EVENT = 7;
        static final int COL_DB_TYPE = 8;
        static final int COL_DB_CSUMINUS = 9;
        static final int COL_DB_CSU = 10;
        static final int COL_DB_CSUPLUS = 11;
        static final int COL_DB_COMMENTS = 12;

        /**
         * Headers repeat for each half; the arrow column has an empty title.
         */
        final String[] colTitles = {
            "Event",
            "Type",
            "-",
            "CSU",
            "+",
            "Comment",
            "",
            "Event",
            "Type",
            "-",
            "CSU",
            "+",
            "Comment",};

        /**
         * Preferred widths by column position; the arrow's 16 is also applied as its maximum width
         * in setUpTable.
         */
        final int[] colWidths = {
            60,
            15,
            5,
            20,
            5,
            25,
            16,
            60,
            15,
            5,
            20,
            5,
            25,};

        /**
         * Shared with the enclosing dialog, which calls init with the workspace events and the
         * database events (or null) and then fires a data change.
         */
        final MatchData data = new MatchData();

        @Override
        public int getRowCount() {
            if (data == null) {
                return 0;
            }
            return data.size();
        }

        @Override
        public int getColumnCount() {
            return colTitles.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // A row without a pair shows as an empty cell.
            MatchData.MatchPair pair = data.get(rowIndex);
            if (pair == null) {
                return "";
            }
            // Workspace cells wrap their text with the workspace event's status in a StringStatus
            // so SbugsStatusRenderer can mark it; database cells return plain values.
            CompositeStandardEvent ws = (CompositeStandardEvent) pair.getWs();
            CompositeStandardEvent db = (CompositeStandardEvent) pair.getDb();
            try {
                switch (columnIndex) {
                    case COL_WS_EVENT:
                        return ws == null ? null : new StringStatus(ws.getEvent().toString(), ws.getStatus());
                    case COL_WS_TYPE:
                        return ws == null ? null : new StringStatus(ws.getEvTypeString(), ws.getStatus());
                    case COL_WS_CSUMINUS:
                        // Error bounds may be absent; a null bound yields an empty cell instead of
                        // the text "null".
                        return ws == null ? null
                                : ws.getErrMinus() == null ? null
                                        : new StringStatus(ws.getErrMinus().toString(), ws.getStatus());
                    case COL_WS_CSU:
                        // Concatenating with "" turns the CSU value into the string StringStatus
                        // needs.
                        return ws == null ? null : new StringStatus(ws.getCSU() + "", ws.getStatus());
                    case COL_WS_CSUPLUS:
                        return ws == null ? null
                                : ws.getErrPlus() == null ? null
                                        : new StringStatus(ws.getErrPlus().toString(), ws.getStatus());
                    case COL_WS_COMMENTS:
                        return ws == null ? null : new StringStatus(ws.getComments(), ws.getStatus());
                    case COL_ARROW:
                        // Rendered by ArrowCellRenderer through the Boolean column class; a row
                        // counts as linked only when both sides are present.
                        return ws == null || db == null ? TableModelSB.unlinked : TableModelSB.linked;
                    case COL_DB_EVENT:
                        return db == null ? null : db.getEvent().toString();
                    case COL_DB_TYPE:
                        return db == null ? null : db.getEvTypeString();
                    case COL_DB_CSUMINUS:
                        return db == null ? null : db.getErrMinus();
                    case COL_DB_CSU:
                        return db == null ? null : db.getCSU();
                    case COL_DB_CSUPLUS:
                        return db == null ? null : db.getErrPlus();
                    case COL_DB_COMMENTS:
                        return db == null ? null : db.getComments();
                    default:
                        return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
        }
        
        /**
         * Must agree with the value types from getValueAt so the renderers registered in
         * setUpTable are chosen: StringStatus for the workspace half, Boolean for the arrow,
         * String for the rest.
         */
        @Override
        public Class getColumnClass(int c) {
            switch (c) {
                case COL_WS_EVENT:
                case COL_WS_TYPE:
                case COL_WS_CSUMINUS:
                case COL_WS_CSU:
                case COL_WS_CSUPLUS:
                case COL_WS_COMMENTS:
                    return StringStatus.class;
                case COL_ARROW:
                    return Boolean.class;
                default:
                    return String.class;
            }
        }

        /**
         * Every cell is read-only; matching is changed only through the combo and sidebar buttons.
         */
        @Override
        public boolean isCellEditable(int row, int col) {
            switch (col) {
                default:
                    return false;
            }
        }

        /**
         * The loop indexes colTitles and colWidths by column position, so the table's column model
         * must not hold more columns than colTitles.
         */
        void setUpTable(JTable table) {
            SB.setTableHeaderBold(table);

            TableColumnModel columnModel = table.getTableHeader().getColumnModel();
            columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);

            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                columnModel.getColumn(i).setHeaderValue(colTitles[i]);
                columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
            }

            table.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
            table.setDefaultRenderer(Color.class, new ColorRenderer(true));
            table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
        }

    }

    /**
     * One instance per dialog; its data is refilled in place rather than replaced.
     */
    private final TableModelMatchCmpStd model = new TableModelMatchCmpStd();

    /**
     * Connection used to list standards, check privileges, commit writes and report SQL errors.
     */
    private final SBdb db;

    /**
     * Workspace standard being matched; its link holds the selected database standard or null.
     */
    private final CompositeStandard wsStd;

    public DialogMatchCmpStd(Frame parent, boolean modal, CompositeStandard std, SBdb db, boolean inWizard) throws SBException, SQLException {
        super(parent, modal, inWizard);
        this.db = db;
        this.wsStd = std;
        init();
    }

    /**
     * Rows start with workspace events only (database side null) before initStdCombo picks a
     * database standard.
     */
    private void init() throws SBException, SQLException {
        super.init(model, "Match Composite Standard Events", wsStd.getName());
        model.data.init(wsStd.getEvents(), null);
        model.setUpTable(jTableMatch);
        initStdCombo();

        JButton jButtonExclude = new JButton("Exclude");
        jButtonExclude.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                deleteEvents(false);
            }
        });
        addSidebarButton(jButtonExclude);
        JButton jButtonDelete = new JButton("Delete");
        jButtonDelete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Delete removes events from the linked database standard, so a link is required
                // first.
                if (wsStd.getLink() == null) {
                    JOptionPane.showMessageDialog(DialogMatchCmpStd.this,
                            "Select a database composite",
                            DialogMatchCmpStd.this.getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                deleteEvents(true);
            }
        });
        addSidebarButton(jButtonDelete);

        JButton jButtonSave = new JButton("Save");
        jButtonSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonSaveActionPerformed(e);
            }
        });
        addSidebarButton(jButtonSave);
    }

    /**
     * Rebuilds the combo with a "<Select>" placeholder followed by every database standard. With
     * no link yet, the first standard whose name matches ignoring case is loaded, linked and
     * selected, and the search stops there; for example, workspace "abc" links to database "ABC".
     */
    private void initStdCombo() throws SQLException, SBException {
        dbModel.removeAllElements();
        dbModel.addElement("<Select>");
        for (CompositeStandard std : db.getCompositeStandards()) {
            dbModel.addElement(std);
        }

        if (wsStd.getLink() == null) {
            // try to find one with the same name (case insensitive)
            for (CompositeStandard dbCmpStd : db.getCompositeStandards()) {
                if (dbCmpStd.getName().equalsIgnoreCase(wsStd.getName())) {
                    // Events are loaded before linking so that later matching sees them.
                    dbCmpStd.loadEvents();
                    wsStd.setLink(dbCmpStd);
                    dbModel.setSelectedItem(dbCmpStd);
                    break;
                }
            }
        } else {
            dbModel.setSelectedItem(wsStd.getLink());
        }
    }

    /**
     * Selecting a standard loads its events, links it and pairs both lists; any other item, such
     * as the placeholder, clears the link and shows the workspace events alone.
     */
    @Override
    void comboModelActionPerformed() {
        Object item = dbModel.getSelectedItem();
        if (item instanceof CompositeStandard) {
            CompositeStandard std = (CompositeStandard) item;
            try {
                std.loadEvents();
                wsStd.setLink(std);
                model.data.init(wsStd.getEvents(), std.getEvents());
            } catch (SBException sbe) {
                StackError.showStackError("Error", sbe);
            } catch (SQLException sql) {
                FrameRensaza.showStackError("SQL Error", sql, db);
            }
        } else {
            try {
                wsStd.setLink(null);
                model.data.init(wsStd.getEvents(), null);
            } catch (SBException sbe) {
                StackError.showStackError("Error", sbe);
            } catch (SQLException sql) {
                FrameRensaza.showStackError("SQL Error", sql, db);
            }
        }
        // The table is redrawn even when loading failed, so it reflects whatever data.init last
        // produced.
        model.fireTableDataChanged();
    }

    /**
     * Opens DialogCmpStd to create a database standard from the workspace one; on OK the combo is
     * rebuilt so the new standard is listed, then selected.
     */
    @Override
    void add() {
        try {
            DialogCmpStd dialog = new DialogCmpStd(this, true, db, wsStd);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                initStdCombo();
                dbModel.setSelectedItem(dialog.cmpStdAdded);                
            }
        } catch (IllegalStateException ie) {
            JOptionPane.showMessageDialog(this, "You can't add this Composite Standard: " + ie.toString());
            ie.printStackTrace();
        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);           
        }
    }

    @Override
    void OK() {
        // Inside a wizard the dialog cannot close without a link; outside one, OK is accepted
        // unlinked.
        if (inWizard && wsStd.getLink() == null) {
            JOptionPane.showMessageDialog(this, "You must match or add this composite standard.",
                    this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        super.setOK();
    }

    @Override
    String getHelpPage() {
        return null;
    }

    /**
     * Walks the workspace events in order and stops at the first CONFLICT or unlinked event.
     * Comment updates for PARTSTORED events earlier in the list have already been issued by then,
     * but commit is not reached. NOTSTORED events are gathered and added together after the loop.
     */
    private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) {
        if (wsStd.getLink() == null) {
            JOptionPane.showMessageDialog(this, "Workspace composite must be matched or added before saving",
                    this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        try {
            LinkedList<CompositeStandardEvent.Builder> builders = new LinkedList<>();
            for (CompositeStandardEvent event : wsStd.getEvents()) {
                if (event.getStatus() == SbugsStatus.CONFLICT) {
                    JOptionPane.showMessageDialog(this, "Conflicting data in workspace",
                            this.getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                } else if (event.getEvent().getLink() == null) {
                    JOptionPane.showMessageDialog(this, "Cannot save: unlinked event in workspace: " + event.getEvent(),
                            this.getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                } else if (event.getStatus() == SbugsStatus.NOTSTORED) {
                    // The copy points at the linked database event instead of the workspace event,
                    // and its audit is rebuilt for the database from the workspace audit.
                    CompositeStandardEvent.Builder copy = CompositeStandardEvent.Builder.copyOf(event);
                    copy.event(event.getEvent().getLink()).audit(new Audit(db, wsStd.getDatabase(), event.getAudit()));
                    builders.add(copy);
                } else if (event.getStatus() == SbugsStatus.PARTSTORED) {
                    // For PARTSTORED events the matching database event is found by linked event
                    // id and type, and only its comment is updated.
                    CompositeStandardEvent dbEvt = wsStd.getLink().getEvent(event.getEvent().getLink().getEvID(), event.getType());
                    if (dbEvt == null) {
                        throw new SBException("Missing event match for part stored event: "+ event);
                    }
                    wsStd.getLink().updateEventComment(dbEvt, event.getComments());
                }
            }
            // Stored events are added in one call, then committed; status is recomputed afterwards
            // so rows show the new stored state.
            wsStd.getLink().addEvents(builders);
            db.commit();
            wsStd.updateStatus();
            model.data.init(wsStd.getEvents(), wsStd.getLink().getEvents());
            model.fireTableDataChanged();
        } catch (SBPermissionException | IllegalStateException | InvalidFieldException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(),
                    this.getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }

    }

    /**
     * With fromDatabase true, removes the database-side events of the selected rows from the
     * linked standard and commits. With false, removes the workspace-side events from wsStd
     * without a commit.
     */
    private void deleteEvents(boolean fromDatabase) {
        if (jTableMatch.getSelectedRowCount() < 1) {
            JOptionPane.showMessageDialog(this, "Select events to " + (fromDatabase ? "delete" : "exclude"),
                    this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // Only deletion from the database checks write privilege on the linked standard.
            if (fromDatabase && !wsStd.getLink().canWrite(db, null)) {
                JOptionPane.showMessageDialog(this, "You do not have the privilege to edit the database composite",
                        this.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
            return;
        }
        LinkedList<CompositeStandardEvent> toRemove = new LinkedList<>();
        // Selected rows whose chosen side is empty are skipped, so toRemove may be shorter than
        // the selection, or empty.
        for (int i : jTableMatch.getSelectedRows()) {
            CompositeStandardEvent evt;
            if (fromDatabase) {
                evt = (CompositeStandardEvent) model.data.get(i).getDb();
            } else {
                evt = (CompositeStandardEvent) model.data.get(i).getWs();
            }
            if (evt != null) {
                toRemove.add(evt);
            }
        }
        CompositeStandard std = fromDatabase ? wsStd.getLink() : wsStd;
        try {
            std.deleteEvents(toRemove);
            wsStd.updateStatus(); //needed to update when events from db are deleted
            if (fromDatabase) {
                // Observers of the linked standard are told about the removal before the commit.
                wsStd.getLink().notifyObservers();
                db.commit();
            }
            // When only workspace events were excluded, the link may be null and the rows are
            // rebuilt with no database side.
            model.data.init(wsStd.getEvents(), wsStd.getLink() != null ? wsStd.getLink().getEvents() : null);
            model.fireTableDataChanged();

        }  catch (SQLException | SBException | SBPermissionException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }
}
