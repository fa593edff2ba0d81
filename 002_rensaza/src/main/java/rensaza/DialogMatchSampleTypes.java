/*
 * Keeps matches keyed by each donor type name, with every entry starting at null so that an
 * unchosen type can be detected. The second column edits that map through a combo box of all
 * SampleType values. OK commits any open edit, refuses while a null remains, then passes the map
 * to the workspace's matchDonorSampleTypes, and the dialog closes only if that call succeeds.
 */
package rensaza;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import rensaza.userconnect.SbugsExceptionHandler;

import model2_1.SBdb;
import model2_1.SampleType;

import util.SB;

/**
 * Shows the sample types named in an imported file that are not the database's types (the donor
 * types), with the database type each stands for, chosen in the last column. Their samples were
 * read with the import's default type; OK gives them the types chosen (matches), Cancel abandons
 * the import.
 */
public class DialogMatchSampleTypes extends DialogMatch {

    /**
     * Read by the caller; holds one entry per donor type, null until a type is chosen.
     */
    final Map<String, SampleType> matches = new HashMap<>();
    private final List<String> donorTypes;
    private final SBdb ws;

    private final AbstractTableModel model = new AbstractTableModel() {
        @Override
        public int getRowCount() {
            return donorTypes.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int col) {
            return col == 0 ? "Type in file" : "Database type";
        }

        @Override
        public Object getValueAt(int row, int col) {
            return col == 0 ? donorTypes.get(row) : matches.get(donorTypes.get(row));
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return col == 1;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            matches.put(donorTypes.get(row), (SampleType) value);
        }
    };

    public DialogMatchSampleTypes(Frame parent, boolean modal, SBdb ws, SBdb db, Set<String> donorSampleTypes) {
        super(parent, modal, false);
        this.ws = ws;
        // Copied to a list so that the rows have a fixed order.
        donorTypes = new ArrayList<>(donorSampleTypes);
        for (String type : donorTypes) {
            // The null placeholders let containsValue(null) in OK catch any type never chosen.
            matches.put(type, null);
        }
        init(model, "Match Sample Types", null, null, null, null, null, null, null, null, null);
        // Editing goes through a combo of SampleType values, so setValueAt receives a SampleType
        // for the cast it makes.
        jTableMatch.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox(SampleType.values())));
        SB.setTableHeaderBold(jTableMatch);
    }

    @Override
    void OK() {
        if (jTableMatch.isEditing()) {
            // Commits a choice still held in the editor; without this the last combo selection
            // would miss the check and the match.
            jTableMatch.getCellEditor().stopCellEditing();
        }
        if (matches.containsValue(null)) {
            JOptionPane.showMessageDialog(this, "You must match all sample types.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            ws.matchDonorSampleTypes(matches);
        } catch (Exception ex) {
            // On failure the dialog stays open so the user can try again or cancel.
            SbugsExceptionHandler.showStackError(ex, this);
            return;
        }
        setOK();
    }
}
