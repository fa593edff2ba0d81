/*
 * Shows each imported lithology description beside the dictionary lithology it is linked to, and
 * lets the user link the selected row to a main-type lithology chosen from the database. The table
 * model reads the links live from the WsLithology list, so calling refreshSorter after setLink is
 * what makes a new link show. The dialog closes through setOK only once OK finds no row without a
 * link.
 */
package rensaza;

import java.awt.Frame;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import rensaza.table.ArrowCellRenderer;

import model2_1.Lithdesc;
import model2_1.SBdb;
import model2_1.WsLithology;

import util.SB;

/**
 * Matches the lithology descriptions of an imported lithology file to the lithology dictionary:
 * those found by description are matched already, the others are chosen with Select. isOK is set
 * when every description is matched.
 */
public class DialogMatchLithology extends DialogMatch {

    /**
     * Read by the caller after the dialog closes; only OK sets it, so it stays false when the
     * dialog is closed any other way.
     */
    boolean isOK = false;
    private final List<WsLithology> wsLiths;
    private final SBdb db;

    /**
     * Column 0 is the file's description, column 1 a Boolean drawn as an arrow telling whether a
     * link exists, and column 2 the linked lithology itself, null when unlinked.
     */
    private final AbstractTableModel model = new AbstractTableModel() {
        @Override
        public int getRowCount() {
            return wsLiths.size();
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public String getColumnName(int col) {
            return col == 0 ? "Lithology in file" : col == 1 ? "" : "Lithology";
        }

        @Override
        public Class<?> getColumnClass(int col) {
            return col == 1 ? Boolean.class : Object.class;
        }

        @Override
        public Object getValueAt(int row, int col) {
            WsLithology lith = wsLiths.get(row);
            return col == 0 ? lith.getDescr() : col == 1 ? lith.getLink() != null : lith.getLink();
        }
    };

    public DialogMatchLithology(Frame parent, boolean modal, List<WsLithology> wsLiths, SBdb db) {
        super(parent, modal, false);
        this.wsLiths = wsLiths;
        this.db = db;
        // Select is the one action given a handler here; every other action slot is passed null.
        init(model, "Match Lithologies", null, null, null, null, e -> select(), null, null, null, null);
        // The arrow column is held to 16 pixels since it only shows the Boolean as an arrow.
        jTableMatch.getColumnModel().getColumn(1).setMaxWidth(16);
        jTableMatch.getColumnModel().getColumn(1).setCellRenderer(new ArrowCellRenderer());
        SB.setTableHeaderBold(jTableMatch);
    }

    private void select() {
        WsLithology ws = getSelectedOne(wsLiths, "lithology");
        if (ws == null) {
            return;
        }
        try {
            // Only lithologies of type MAIN are offered, and the choice is cast to Lithology, so
            // that list must hold Lithology values.
            Object chosen = chooseFromDatabase("Select Lithology", db, db.getLithdesc().getList(Lithdesc.LithType.MAIN));
            if (chosen != null) {
                ws.setLink((model2_1.Lithology) chosen);
                refreshSorter();
            }
        } catch (Exception ex) {
            // Any exception from loading the list or linking is reported, and the dialog stays
            // open.
            FrameRensaza.showStackError("Error", ex, db);
        }
    }

    @Override
    void OK() {
        // Stops at the first unlinked description and leaves the dialog open, so isOK stays false.
        for (WsLithology lith : wsLiths) {
            if (lith.getLink() == null) {
                JOptionPane.showMessageDialog(this, "You must match all lithologies.", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        isOK = true;
        setOK();
    }
}
