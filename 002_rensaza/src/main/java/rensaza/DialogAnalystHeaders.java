/*
 * Shows the well's suites in a table whose AnalystHeaderTableModel holds the list in hdrs. That
 * list is read from well.getAnalystHeaders() at construction and again after each successful edit.
 * Table rows are used directly as indexes into hdrs, which holds because no row sorter is set.
 * Add, Edit and a double-click in normal mode go to edit, which runs DialogAnalystHeader modally
 * and reselects the stored suite. In select mode the OK button reads Select, Cancel is shown, and
 * a double-click picks the row instead of editing it.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import model2_1.AnalystHeader;
import model2_1.SBdb;
import model2_1.Well;

import util.SBException;

/**
 * The analysis suites (analyst headers) of a well, added and edited through DialogAnalystHeader.
 * With select set, OK returns the chosen suite in selection (null when cancelled).
 */
public class DialogAnalystHeaders extends SBDialog {

    /**
     * Package-visible result; it stays null unless OK is pressed in select mode with a row
     * selected.
     */
    AnalystHeader selection = null;
    private final SBdb db;
    private final Well well;
    private final boolean select;
    private final AnalystHeaderTableModel model;
    private final JTable jTableHeaders;

    public DialogAnalystHeaders(Frame parent, boolean modal, SBdb db, Well well, boolean select) throws SQLException {
        super(parent, modal);
        this.db = db;
        this.well = well;
        this.select = select;
        model = new AnalystHeaderTableModel(db);
        // The model's list is set directly; row i of the table shows model.hdrs.get(i).
        model.hdrs = well.getAnalystHeaders();
        jTableHeaders = new JTable(model);
        setTitle((select ? "Select " : "") + "Analysis Suites : " + well.getWellName());
        initComponents();
    }

    private void initComponents() {
        model.setupTable(jTableHeaders);
        // With single selection, getSelectedRow names the one suite that Edit, Select or the
        // double-click acts on.
        jTableHeaders.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane jScrollPane = new JScrollPane(jTableHeaders);
        JButton jButtonAdd = new JButton("Add...");
        JButton jButtonEdit = new JButton("Edit...");
        JButton jButtonOK = new JButton(select ? "Select" : "Close");
        JButton jButtonCancel = new JButton("Cancel");
        // Cancel is shown only in select mode; in normal mode OK is labelled Close and is the only
        // way out besides closing the window.
        jButtonCancel.setVisible(select);
        jButtonAdd.addActionListener(evt -> edit(null));
        jButtonEdit.addActionListener(evt -> {
            if (jTableHeaders.getSelectedRow() < 0) {
                JOptionPane.showMessageDialog(this, "Select a suite", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            } else {
                edit(model.hdrs.get(jTableHeaders.getSelectedRow()));
            }
        });
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());
        jTableHeaders.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // A double-click acts only when a row is selected; in select mode it works as the
                // Select button.
                if (evt.getClickCount() == 2 && jTableHeaders.getSelectedRow() >= 0) {
                    if (select) {
                        jButtonOKActionPerformed();
                    } else {
                        edit(model.hdrs.get(jTableHeaders.getSelectedRow()));
                    }
                }
            }
        });
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup().addComponent(jButtonAdd).addComponent(jButtonEdit)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonOK).addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonAdd, jButtonEdit, jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonAdd)
                        .addComponent(jButtonEdit).addComponent(jButtonOK).addComponent(jButtonCancel)));
        getRootPane().setDefaultButton(jButtonOK);
        pack();
    }

    /** Adds a suite (hdr null) or edits one, then shows the well's suites again. */
    private void edit(AnalystHeader hdr) {
        try {
            DialogAnalystHeader dialog = new DialogAnalystHeader(this, true, db, well, hdr);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                // The list is read again so an added suite appears; fireTableDataChanged clears
                // the table's selection, which is why the stored suite is reselected below.
                model.hdrs = well.getAnalystHeaders();
                model.fireTableDataChanged();
                // indexOf uses equals to find the suite the dialog returns in hdr; when it is not
                // found, the row is -1 and nothing is selected.
                int row = model.hdrs.indexOf(dialog.hdr);
                if (row >= 0) {
                    jTableHeaders.setRowSelectionInterval(row, row);
                }
            }
        } catch (SQLException | SBException e) {
            FrameRensaza.showStackError("Error", e, db);
        }
    }

    private void jButtonOKActionPerformed() {
        // Outside select mode OK only sets the OK state and leaves selection null.
        if (select) {
            if (jTableHeaders.getSelectedRow() < 0) {
                JOptionPane.showMessageDialog(this, "Select a suite, or add one", getTitle(),
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            selection = model.hdrs.get(jTableHeaders.getSelectedRow());
        }
        setOK();
    }
}
