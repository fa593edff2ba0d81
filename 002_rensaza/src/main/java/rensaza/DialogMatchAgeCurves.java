/*
 * Pairs each workspace age curve with a host database curve. The constructor adds the workspace
 * curves to a list, links each unlinked one to the first host curve with the same title ignoring
 * case, and builds a read-only table showing each pair. Add copies a selected curve into the host
 * database and links it if the edit dialog is confirmed, while select links it to a curve picked
 * from a list.
 */
package rensaza;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JOptionPane;

import rensaza.table.ArrowCellRenderer;

import model2_1.AgeCurve;
import model2_1.SBdb;

import util.SB;
import util.SBException;

public class DialogMatchAgeCurves 
extends DialogMatch{
    /**
     * Column indices into colTitles and colWidths; both arrays hold five entries in this order.
     */
    private static final int COL_DONOR_NAME=0;
    private static final int COL_DONOR_UNITS=1;
    private static final int COL_ARROW = 2;
    private static final int COL_HOST_NAME=3;
    private static final int COL_HOST_UNITS=4;
    private static final String [] colTitles={
    	"Name","Units","","Name","Units"};
    private static final int []colWidths={
    	60,30,16,60,30};
    private class TableModelMatchAgeCurves extends javax.swing.table.AbstractTableModel {

        /**
         * Rows are read straight from ageCurves, so row indices are positions in that list;
         * refreshSorter is called after links change.
         */
        @Override
        public int getRowCount() { return ageCurves.size();}
        @Override
        public int getColumnCount() { return colTitles.length;}
        @Override
        public Object getValueAt(int row, int columnIndex) {
            // An empty list returns null for every cell.
            if (ageCurves.isEmpty()) {
                return null;
            }
            AgeCurve c = ageCurves.get(row);
            switch (columnIndex) {
                case COL_DONOR_NAME:
                    return c.getTitle();
                case COL_DONOR_UNITS:
                    return c.getUnits();
                case COL_ARROW:
                    // The arrow cell is true while the curve has a link.
                    return c.getLink()!=null;
                case COL_HOST_NAME:
                    return c.getLink()!=null	?
                        c.getLink().getTitle():
                        null;
                case COL_HOST_UNITS:
                    return c.getLink()!=null	?
                        c.getLink().getUnits(): null;
            }
            assert false;
            return null;
        }
        /**
         * Only the arrow column is Boolean, which ties it to the ArrowCellRenderer that init sets
         * as the default for that class.
         */
        @Override
        public Class getColumnClass(int c) {
            switch (c) {
                case COL_ARROW:
                    return Boolean.class;
            }
            return String.class;
        }
    }

    private final List<AgeCurve> ageCurves = new java.util.ArrayList<AgeCurve>();
    private final SBdb ws;
    private final SBdb db;


    public DialogMatchAgeCurves (java.awt.Frame parent, boolean modal,
        SBdb ws, SBdb db, boolean _inWizard)  throws java.sql.SQLException {
        super(parent, modal,_inWizard);
        this.ws = ws;
        this.db = db;
        // The workspace curves are added once, so rows follow the workspace order at construction.
        ageCurves.addAll(ws.getAgeCurves());
        init();
    }

    /**
     * Auto-matching runs before the table is built, so the first view already shows links. Only
     * the add and select actions are passed to the base init; the other slots are null.
     */
    private void init() throws java.sql.SQLException {
        matchAll();
        TableModelMatchAgeCurves model = new TableModelMatchAgeCurves();
        ActionListener addAction = new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) { add();}
        };
        ActionListener selectAction = new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) { select();}
        };
        super.init(model, "Match Age Curves", null, null,null,
            addAction,selectAction, null, null,null,  null);
        for (int i=0;i<colTitles.length;i++) {
            jTableMatch.getColumnModel().getColumn(i).setHeaderValue(colTitles[i]);
            jTableMatch.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
        }
        // The arrow column's width cap is read from TableModelMatchSamples.colWidths at the same
        // index.
        jTableMatch.getColumnModel().getColumn(COL_ARROW).setMaxWidth(TableModelMatchSamples.colWidths[COL_ARROW]);
        jTableMatch.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
        SB.setTableHeaderBold(jTableMatch);
    }

    /**
     * Existing links are kept; for other curves the first host curve with an equal title ignoring
     * case wins, so workspace "Standard" links to host "STANDARD". Curves without a title match
     * stay unlinked.
     */
    private void matchAll() throws java.sql.SQLException {
        for (AgeCurve c : ageCurves) {
            if (c.getLink()==null) {
                for(AgeCurve dbC : db.getAgeCurves()) {
                    if (c.getTitle().equalsIgnoreCase(dbC.getTitle())) {
                        c.setLink(dbC);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Needs exactly one selected row. The curve is copied into the host database and opened in the
     * curve editor, and the workspace curve is linked only when the editor returns OK.
     */
    private void add() {
        if (getSelectedRows().size()!=1) {
            JOptionPane.showMessageDialog(this, "Select one curve to add.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        AgeCurve wsCurve = ageCurves.get(getSelectedRows().get(0));

        try {
            AgeCurve dbCurve = wsCurve.copyToDatabase(ws, db);

            DialogAgeCurve dialog = new DialogAgeCurve(this, true, dbCurve, db);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                assert(dbCurve.getCurveID()>0);
                wsCurve.setLink(dbCurve);
            }
            refreshSorter();
        } catch (java.sql.SQLException e) {
            FrameRensaza.showStackError("Error", e, db);
        } catch (SBException e) {
            FrameRensaza.showStackError("Error", e, db);
        }
    }

    /**
     * Needs exactly one selected row. With no host curves the user is offered add instead;
     * otherwise a list of host curves is shown and the picked one becomes the link, while a null
     * selection leaves the link as it was.
     */
    private void select() {
        if (getSelectedRows().size()!=1) {
            JOptionPane.showMessageDialog(this, "Select one curve to match.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        AgeCurve wsCurve = ageCurves.get(getSelectedRows().get(0));
        try {

            if (db.getAgeCurves().isEmpty()) {
                int opt = JOptionPane.showConfirmDialog(this, "There are no age curves in your database!" +
                    " Add workspace curve to database?", getTitle(), JOptionPane.YES_NO_OPTION);
                if (opt==JOptionPane.YES_OPTION) {
                    add();
                }
                return;
            }

            DialogList dialog = new DialogList(this, true, "Select Age Curve",
                db, db.getAgeCurves(), true, false);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection!=null) {
                wsCurve.setLink((AgeCurve)dialog.selection);
                refreshSorter();
            }
        } catch(java.sql.SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }


}
