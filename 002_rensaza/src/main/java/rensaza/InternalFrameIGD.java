/*
 * Each tab pairs a well with its WellInterp for version interpID and a ZonesTableModel of that
 * interpretation's intervals of type igdType. addPane adds entries to tabs and to the tabbed pane
 * in the same order, so the selected tab index finds its Tab. addInterval, editInterval and
 * deleteIntervals act on the selected tab. Add and edit open DialogInterval and, after OK, reload
 * the tab and select the saved interval. Delete checks write permission, asks for confirmation,
 * and then writes. setUnits passes the unit letter to every table and to later tabs and dialogs.
 */
package rensaza;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import model2_1.IGDIntervalZone;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WellInterp;

import util.SBException;
import util.exception.StackError;

/**
 * The intervals of one type in one interpretation version, a tab for each well, in the schemes
 * window; the toolbar there adds, edits and deletes intervals of the selected tab.
 */
public class InternalFrameIGD extends JInternalFrame {

    /**
     * Owner of the interval dialogs.
     */
    private final FrameInterpretations parent;
    private final int igdType;
    private final int interpID;
    private final SBdb db;
    private final JTabbedPane jTabbedPane = new JTabbedPane();
    private final List<Tab> tabs = new ArrayList<>();
    /**
     * Unit letter given to each new tab and each dialog; setUnits changes it.
     */
    private char units = 'D';

    /** A well's tab: its interpretation and the table of its intervals. */
    private static class Tab {
        final Well well;
        final WellInterp interp;
        final ZonesTableModel model = new ZonesTableModel();
        final JTable table = new JTable(model);

        Tab(Well well, WellInterp interp) {
            this.well = well;
            this.interp = interp;
        }
    }

    public InternalFrameIGD(FrameInterpretations parent, int igdType, int interpID, SBdb db) {
        // The flags make the frame resizable, closable, maximizable and iconifiable.
        super("", true, true, true, true);
        this.parent = parent;
        this.igdType = igdType;
        this.interpID = interpID;
        this.db = db;
        getContentPane().add(jTabbedPane);
        setVisible(true);
    }

    /** Adds a tab with the well's intervals. */
    public void addPane(Well well) throws SBException, SQLException {
        // The interpretation is loaded before its intervals of this type are read for the table.
        WellInterp interp = well.getAddInterp(db.getInterp(interpID));
        well.loadInterp(interp);
        Tab tab = new Tab(well, interp);
        tab.model.setZones(interp.getIGDList(igdType), well);
        tab.model.setupTable(tab.table, db);
        tab.model.setUnits(units);
        tab.table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // A double click edits the clicked row, since the click has selected both the row
                // and its tab.
                if (evt.getClickCount() > 1) {
                    editInterval();
                }
            }
        });
        // Added to tabs and to the pane together so their indices stay aligned.
        tabs.add(tab);
        jTabbedPane.addTab(well.toString(), new JScrollPane(tab.table));
    }

    public void setUnits(char units) {
        this.units = units;
        for (Tab tab : tabs) {
            tab.model.setUnits(units);
            // The tables are redrawn so their values appear in the new units.
            tab.model.fireTableDataChanged();
        }
    }

    private Tab selectedTab() {
        int i = jTabbedPane.getSelectedIndex();
        // An index of -1 means no tab has been added.
        if (i < 0) {
            JOptionPane.showMessageDialog(this, "No well is open", getTitle(), JOptionPane.WARNING_MESSAGE);
            return null;
        }
        return tabs.get(i);
    }

    private void refresh(Tab tab) {
        // Zones are read again from the interpretation so that added, changed or deleted intervals
        // show.
        tab.model.setZones(tab.interp.getIGDList(igdType), tab.well);
        tab.model.fireTableDataChanged();
    }

    private void showDialog(Tab tab, IGDIntervalZone zone) {
        try {
            DialogInterval dialog = new DialogInterval(parent, true, igdType, db, tab.well, tab.interp, units, zone, null, null,
                    null, null, false);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                refresh(tab);
                // The saved zone is found in model order and turned into a view row for selection.
                // If it is not found (-1), the selection is left alone.
                int row = tab.model.getZones().indexOf(dialog.zone);
                if (row >= 0) {
                    row = tab.table.convertRowIndexToView(row);
                    tab.table.setRowSelectionInterval(row, row);
                }
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
    }

    public void addInterval() {
        Tab tab = selectedTab();
        if (tab != null) {
            showDialog(tab, null);
        }
    }

    public void editInterval() {
        Tab tab = selectedTab();
        if (tab == null) {
            return;
        }
        // Editing needs exactly one selected row.
        if (tab.table.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one interval", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // View rows are converted to model rows, which differ once the table is sorted.
        showDialog(tab, tab.model.getZones().get(tab.table.convertRowIndexToModel(tab.table.getSelectedRow())));
    }

    public void deleteIntervals() {
        Tab tab = selectedTab();
        if (tab == null) {
            return;
        }
        int[] rows = tab.table.getSelectedRows();
        if (rows.length == 0) {
            JOptionPane.showMessageDialog(this, "Select the intervals to delete", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        List<IGDIntervalZone> list = new ArrayList<>();
        // The zones are collected before anything is deleted so that the row mapping still holds.
        for (int row : rows) {
            list.add(tab.model.getZones().get(tab.table.convertRowIndexToModel(row)));
        }
        try {
            // A denied write stops before the confirmation and before any change.
            if (!tab.well.canWrite(db, null)) {
                JOptionPane.showMessageDialog(this, tab.well.getDeniedReason(db, "well", false), getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            if (JOptionPane.showConfirmDialog(this, "Delete " + list.size() + " interval(s) from " + tab.well + "?", getTitle(),
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
            // Deletion and commit form one step. Either error rolls it back, and the tab is
            // reloaded afterwards in both cases.
            tab.interp.deleteZones(tab.well, list);
            db.commit();
        } catch (SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException sbe) {
            db.doRollback();
            StackError.showStackError("Error", sbe);
        }
        refresh(tab);
    }
}
