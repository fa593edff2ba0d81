/*
 * Lets the user pick a data source, or add a new one, while viewing the taxon matches stored for
 * the highlighted source. Sources are loaded once into the list model when the dialog is built.
 * Each selection change reruns a query on SOURCE_TAXON and refills the match table model. New...
 * prompts for an ID and a name, stores and commits the source, then appends and selects it. OK
 * refuses to close until a source is highlighted.
 */
package rensaza;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import model2_1.SBdb;
import model2_1.Source;
import model2_1.Taxon;

import util.InvalidFieldException;

/**
 * Chooses (or adds) the data source whose earlier matches are used in matching: the matches kept
 * for the selected source are listed beside it. selection is the source chosen.
 */
public class DialogSource extends SBDialog {

    /**
     * Stays null unless OK is pressed while a source is highlighted.
     */
    Source selection = null;
    private final SBdb db;
    private final DefaultListModel listModel = new DefaultListModel();
    private final JList jListSources = new JList(listModel);
    private final TableModelSourceMatches matchModel = new TableModelSourceMatches();

    public DialogSource(Window parent, boolean modal, SBdb db) throws SQLException {
        super(parent, modal);
        this.db = db;
        setTitle("Data Source");
        for (Source source : Source.getSources(db)) {
            listModel.addElement(source);
        }
        jListSources.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Fires on every selection change, including the one made after adding a source, so the
        // match table always follows the highlighted source.
        jListSources.addListSelectionListener(e -> showMatches());
        JTable jTableMatches = new JTable(matchModel);
        matchModel.setupTable(jTableMatches);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(jListSources), new JScrollPane(jTableMatches));
        // Gives the source list 180 pixels of the dialog's 600-pixel width.
        split.setDividerLocation(180);
        JButton jButtonNew = new JButton("New...");
        jButtonNew.addActionListener(e -> addSource());
        JButton jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(e -> {
            selection = (Source) jListSources.getSelectedValue();
            if (selection == null) {
                JOptionPane.showMessageDialog(this, "Select a source", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            setOK();
        });
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(jButtonNew);
        buttons.add(jButtonOK);
        buttons.add(jButtonCancel);
        split.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
        getContentPane().add(split, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(600, 350);
    }

    /** Lists the taxon matches kept for the selected source. */
    private void showMatches() {
        // Both lists are cleared first, so a cleared selection or a failed query leaves an empty
        // table rather than the previous source's matches.
        matchModel.taxa.clear();
        matchModel.donor.clear();
        Source source = (Source) jListSources.getSelectedValue();
        if (source != null) {
            // Only the table name comes from db; the source ID is bound as a parameter. Rows come
            // back sorted by name.
            String sql = "SELECT name,spec_id FROM " + db.DBTableName("SOURCE_TAXON") + " WHERE source_id=? ORDER BY name";
            try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
                pStmt.setString(1, source.getID());
                try (ResultSet rs = pStmt.executeQuery()) {
                    while (rs.next()) {
                        // Rows whose spec_id resolves to no taxon are skipped. donor and taxa are
                        // appended together, so index i of each list refers to the same row.
                        Taxon taxon = db.getTaxon(rs.getInt(2));
                        if (taxon != null) {
                            matchModel.donor.add(rs.getString(1));
                            matchModel.taxa.add(taxon);
                        }
                    }
                }
            } catch (SQLException ex) {
                FrameRensaza.showStackError("SQL Error", ex, db);
            }
        }
        // Runs even when nothing was loaded, so the table is redrawn empty.
        matchModel.fireTableDataChanged();
    }

    private void addSource() {
        String id = JOptionPane.showInputDialog(this, "Source ID:", getTitle(), JOptionPane.QUESTION_MESSAGE);
        // Cancelling, or entering a blank ID, stops before the name is asked for.
        if (id == null || id.trim().isEmpty()) {
            return;
        }
        String name = JOptionPane.showInputDialog(this, "Source name:", getTitle(), JOptionPane.QUESTION_MESSAGE);
        // Only cancelling stops at this prompt; an empty name is passed on to Source.add.
        if (name == null) {
            return;
        }
        try {
            // The ID and the name are both trimmed before they are stored.
            Source source = Source.add(db, id.trim(), name.trim());
            db.commit();
            // The source is added to the list only after the commit succeeds. Selecting it fires
            // the listener, which loads its matches.
            listModel.addElement(source);
            jListSources.setSelectedValue(source, true);
        } catch (InvalidFieldException ife) {
            JOptionPane.showMessageDialog(this, ife.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }
}
