/*
 * Lists the stored schemes, sorted, and shows the classes of the selected scheme in a table backed
 * by ClassTableModel. A scheme with ID 0 is a new one that has not been saved: add creates it, its
 * rows are edited in the table, and store turns the rows into classes, writes the scheme, reloads
 * the list and selects the scheme. Selecting a scheme in the list calls show, which counts the
 * uses of a stored scheme and enables the class editing buttons only for a new one. Closing the
 * frame hides it and unticks the menu check box. The write buttons are disabled when the database
 * cannot be written.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.AbstractTableModel;

import rensaza.uiutil.FormLayout;

import model2_1.EnvScheme;
import model2_1.SBRestrictable;
import model2_1.SBdb;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;
import util.table.ColorEditor;
import util.table.ColorRenderer;

/**
 * The palaeoenvironment schemes of the database in the schemes window: each scheme's classes
 * (terms from proximal to distal, with colours and comments) and how often each is used. A new
 * scheme is entered in the table and stored as a whole; a scheme in use is removed by
 * reassigning its uses to another scheme.
 */
public class InternalFrameEnvSchemes extends JInternalFrame {

    /**
     * Owner of the reassign and wells dialogs.
     */
    private final FrameInterpretations parent;
    private final SBdb db;
    /**
     * Stored schemes only, rebuilt in sorted order by refreshList; a new scheme never appears here
     * until it is stored.
     */
    private final DefaultListModel<EnvScheme> listModel = new DefaultListModel<>();
    private final ClassTableModel tableModel = new ClassTableModel();

    /** The classes shown: of the selected scheme, or of a new scheme being entered (editable). */
    private class ClassTableModel extends AbstractTableModel {
        /**
         * Column indices: 0 number, 1 term, 2 colour, 3 comment, 4 uses.
         */
        final String[] titles = {"No.", "Term", "Colour", "Comment", "Uses"};
        /**
         * A null value shows an empty table. An ID of 0 means a new scheme whose cells come from
         * rows. Any other value is read from the stored scheme.
         */
        EnvScheme scheme;
        /** Rows of a new scheme: term, colour, comment. */
        List<Object[]> rows = new ArrayList<>();

        boolean isNew() {
            // Stored schemes have positive IDs, as show tests with getID() > 0.
            return scheme != null && scheme.getID() == 0;
        }

        @Override
        public int getRowCount() {
            // No scheme gives 0 rows, a new scheme gives one row per entered class, and a stored
            // scheme gives its class count.
            return scheme == null ? 0 : isNew() ? rows.size() : scheme.getNClasses();
        }

        @Override
        public int getColumnCount() {
            return titles.length;
        }

        @Override
        public String getColumnName(int col) {
            return titles[col];
        }

        @Override
        public Class<?> getColumnClass(int col) {
            // The Color type selects the ColorRenderer and ColorEditor installed on the table; the
            // number and uses columns are Integer.
            return col == 2 ? Color.class : col == 0 || col == 4 ? Integer.class : String.class;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the term, colour and comment of a new scheme can be edited; a stored scheme is
            // read-only.
            return isNew() && col >= 1 && col <= 3;
        }

        @Override
        public Object getValueAt(int row, int col) {
            if (col == 0) {
                // Shown numbers start at 1.
                return row + 1;
            }
            if (isNew()) {
                // Each row array holds columns 1 to 3 at indices 0 to 2, hence col - 1; a new
                // scheme has no uses to show.
                return col == 4 ? null : rows.get(row)[col - 1];
            }
            // Classes of a stored scheme are numbered from 1, so table row 0 reads class 1.
            switch (col) {
                case 1:
                    return scheme.getTerm(row + 1);
                case 2:
                    return scheme.getColour(row + 1);
                case 3:
                    return scheme.getComment(row + 1);
                default:
                    // Column 4 shows the use counts that show loads through setDBOccs.
                    return scheme.getNoccs(row + 1);
            }
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            // JTable calls this only for editable cells, so row always refers to the rows of a new
            // scheme.
            rows.get(row)[col - 1] = value;
        }
    }

    public InternalFrameEnvSchemes(FrameInterpretations parent, SBdb db, JCheckBoxMenuItem menuCheckBox) throws SQLException {
        // The flags make the frame resizable, closable, maximizable and iconifiable.
        super("Palaeoenvironment Schemes", true, true, true, true);
        this.parent = parent;
        this.db = db;
        initComponents();
        // Hiding keeps the frame so it can be opened again with its state intact.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosing(InternalFrameEvent e) {
                menuCheckBox.setSelected(false);
            }
        });
        refreshList();
        // Add class, Remove class and Store need a new scheme, which only Add starts, so they need
        // no separate check here.
        if (!SBRestrictable.canWrite(db)) {
            for (JButton b : new JButton[]{jButtonAdd, jButtonDelete, jButtonReassign}) {
                b.setEnabled(false);
                b.setToolTipText(SBRestrictable.getDeniedReason(false));
            }
        }
    }

    private void refreshList() throws SQLException {
        listModel.clear();
        // Sorts a copy in EnvScheme's natural order.
        List<EnvScheme> schemes = new ArrayList<>(db.getEnvSchemes());
        Collections.sort(schemes);
        for (EnvScheme s : schemes) {
            listModel.addElement(s);
        }
    }

    private void initComponents() {
        jListSchemes = new JList<>(listModel);
        jListSchemes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Only the final selection event counts. A cleared selection passes null, which empties
        // the table.
        jListSchemes.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                show(jListSchemes.getSelectedValue());
            }
        });
        jTable = new JTable(tableModel);
        jTable.setDefaultRenderer(Color.class, new ColorRenderer(true));
        jTable.setDefaultEditor(Color.class, new ColorEditor(false));
        SB.setTableHeaderBold(jTable);
        jTable.getColumnModel().getColumn(0).setMaxWidth(40);
        jButtonAdd = new JButton("Add...");
        jButtonAddClass = new JButton("Add class");
        jButtonRemoveClass = new JButton("Remove class");
        jButtonStore = new JButton("Store");
        jButtonDelete = new JButton("Delete");
        jButtonReassign = new JButton("Reassign...");
        jButtonWells = new JButton("Wells...");
        jButtonClose = new JButton("Close");
        jButtonAdd.addActionListener(e -> add());
        jButtonAddClass.addActionListener(e -> {
            // A new class starts with an empty term, white colour and empty comment.
            tableModel.rows.add(new Object[]{"", Color.white, ""});
            tableModel.fireTableDataChanged();
        });
        jButtonRemoveClass.addActionListener(e -> {
            // The table has no sorter, so the selected view row is the index in rows.
            if (jTable.getSelectedRow() >= 0) {
                tableModel.rows.remove(jTable.getSelectedRow());
                tableModel.fireTableDataChanged();
            }
        });
        jButtonStore.addActionListener(e -> store());
        jButtonDelete.addActionListener(e -> delete());
        jButtonReassign.addActionListener(e -> reassign());
        jButtonWells.addActionListener(e -> wells());
        jButtonClose.addActionListener(e -> doDefaultCloseAction());
        JScrollPane listPane = new JScrollPane(jListSchemes);
        listPane.setPreferredSize(new java.awt.Dimension(300, 120));
        FormLayout.layout(getContentPane(), new Component[][]{
            {new JLabel("Schemes:")},
            {listPane},
            {new JLabel("Classes:")},
            {new JScrollPane(jTable)},
            {jButtonAddClass, jButtonRemoveClass, jButtonStore}},
                jButtonAdd, jButtonDelete, jButtonReassign, jButtonWells, jButtonClose);
        // Starts with an empty table and the class editing buttons disabled.
        show(null);
        pack();
    }

    /** Shows a scheme's classes, with their uses counted for a stored scheme. */
    private void show(EnvScheme scheme) {
        try {
            // Uses are counted only for stored schemes. After an SQL error the classes are still
            // shown, without fresh counts.
            if (scheme != null && scheme.getID() > 0) {
                scheme.setDBOccs();
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        // Rows are kept when a new scheme is shown. For example, add clears the selection, which
        // calls show(null) and empties the rows; then show(new scheme) keeps the empty rows and
        // add appends the first row.
        if (scheme == null || scheme.getID() > 0) {
            tableModel.rows.clear();
        }
        tableModel.scheme = scheme;
        tableModel.fireTableDataChanged();
        for (JButton b : new JButton[]{jButtonAddClass, jButtonRemoveClass, jButtonStore}) {
            // Class editing and storing are possible only while a new scheme is shown.
            b.setEnabled(tableModel.isNew());
        }
    }

    /** Starts a new scheme, whose classes are then entered in the table. */
    private void add() {
        String name = JOptionPane.showInputDialog(this, "Name of the new scheme:", getTitle(), JOptionPane.QUESTION_MESSAGE);
        // Cancelling returns null and blank names are ignored; the name is trimmed before every
        // use.
        if (name == null || name.trim().isEmpty()) {
            return;
        }
        try {
            // The name is checked against stored schemes before the new scheme is built.
            if (db.getEnvScheme(name.trim()) != null) {
                JOptionPane.showMessageDialog(this, "A scheme of that name already exists", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
            return;
        }
        // Clearing the selection fires show(null), which drops the rows of any earlier unsaved
        // scheme.
        jListSchemes.clearSelection();
        show(new EnvScheme(db, 0, name.trim()));
        tableModel.rows.add(new Object[]{"", Color.white, ""});
        tableModel.fireTableDataChanged();
    }

    /** Stores the new scheme with the classes entered. */
    private void store() {
        // Ends any edit in progress so the last typed value reaches rows before it is read.
        if (jTable.isEditing()) {
            jTable.getCellEditor().stopCellEditing();
        }
        EnvScheme scheme = tableModel.scheme;
        for (Object[] row : tableModel.rows) {
            String term = row[0] == null ? "" : row[0].toString().trim();
            // Classes are added in row order, so a term already added by an earlier row has index
            // > 0. For example, rows A, B, A fail at the third row.
            if (term.isEmpty() || scheme.getIndex(term) > 0) {
                JOptionPane.showMessageDialog(this, term.isEmpty() ? "Every class needs a term" : "'" + term + "' is entered twice",
                        getTitle(), JOptionPane.WARNING_MESSAGE);
                // On rejection the scheme is replaced by an empty one of the same name, so classes
                // already added are discarded and the next Store starts again from the rows, which
                // stay in the table.
                tableModel.scheme = new EnvScheme(db, 0, scheme.getName());
                return;
            }
            // The colour column only ever holds a Color, from the initial white or from
            // ColorEditor; a null comment stays null.
            scheme.addClass(term, (Color) row[1], row[2] == null ? null : row[2].toString());
        }
        // No rows means no classes, so nothing is written.
        if (scheme.getNClasses() == 0) {
            JOptionPane.showMessageDialog(this, "Add the classes of the scheme", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // The scheme is written and committed together. An SQL failure rolls the transaction
            // back.
            db.addEnvScheme(scheme);
            db.commit();
            refreshList();
            // Selecting the stored scheme calls show, which displays it read-only with its use
            // counts.
            jListSchemes.setSelectedValue(scheme, true);
        } catch (SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Warns and returns null when no scheme is selected, so callers only need to test for null.
     */
    private EnvScheme selected() {
        EnvScheme scheme = jListSchemes.getSelectedValue();
        if (scheme == null) {
            JOptionPane.showMessageDialog(this, "Select a scheme", getTitle(), JOptionPane.WARNING_MESSAGE);
        }
        return scheme;
    }

    /** Deletes a scheme that nothing uses. */
    private void delete() {
        EnvScheme scheme = selected();
        if (scheme == null) {
            return;
        }
        try {
            // A scheme with uses cannot be deleted here; the message points the user to Reassign.
            if (db.hasEnvSchemeOccs(scheme)) {
                JOptionPane.showMessageDialog(this, "'" + scheme + "' is used in wells: reassign it to another scheme instead.",
                        getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            if (JOptionPane.showConfirmDialog(this, "Delete scheme '" + scheme + "'?", getTitle(), JOptionPane.YES_NO_OPTION)
                    != JOptionPane.YES_OPTION) {
                return;
            }
            db.deleteEnvScheme(scheme);
            db.commit();
            refreshList();
        } catch (SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
    }

    /** Moves every use of the scheme to another scheme and deletes it. */
    private void reassign() {
        EnvScheme scheme = selected();
        if (scheme == null) {
            return;
        }
        try {
            // The dialog is modal, so isOK is read after the user closes it; the list is reloaded
            // only when the user confirms.
            DialogEnvReassign dialog = new DialogEnvReassign(parent, true, db, scheme);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                refreshList();
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
    }

    /** Lists the wells whose intervals use the selected class. */
    private void wells() {
        EnvScheme scheme = selected();
        int row = jTable.getSelectedRow();
        // A null scheme has already been warned about by selected.
        if (scheme == null || scheme.getID() == 0) {
            return;
        }
        if (row < 0) {
            JOptionPane.showMessageDialog(this, "Select a class", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // Table rows map to class numbers from 1; the result is the names of the wells that
            // use the class.
            List<String> wells = scheme.getOccs(row + 1);
            if (wells.isEmpty()) {
                JOptionPane.showMessageDialog(this, "'" + scheme.getTerm(row + 1) + "' is not used in well intervals", getTitle(),
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // Shows the well names under the class term as its title.
            DialogList dialog = new DialogList(parent, true, scheme.getTerm(row + 1), db, wells, false, false);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    private JButton jButtonAdd;
    private JButton jButtonAddClass;
    private JButton jButtonClose;
    private JButton jButtonDelete;
    private JButton jButtonReassign;
    private JButton jButtonRemoveClass;
    private JButton jButtonStore;
    private JButton jButtonWells;
    private JList<EnvScheme> jListSchemes;
    private JTable jTable;
}
