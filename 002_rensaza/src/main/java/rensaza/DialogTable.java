/*
 * Puts any TableModel into a JTable inside a scrolling dialog. A constructor flag chooses between
 * selection mode, with OK and Cancel, and view-only mode with a single Close button. Callers
 * configure the table through getTable and read it back after the dialog closes.
 */
package rensaza;

import java.awt.Component;
import java.awt.Window;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

/**
 * Shows a table model in a dialog; callers set up the columns through getTable(). When
 * selectable, rows can be selected and the dialog closes with OK (isOK) or Cancel; otherwise the
 * table is only shown with a Close button.
 */
public class DialogTable extends SBDialog {

    public DialogTable(Window parent, boolean modal, TableModel model, String title, boolean selectable) {
        super(parent, modal);
        initComponents(model);
        setTitle(title);
        // In view-only mode row selection is off, OK is hidden, the cancel button reads Close, and
        // Enter presses it as the default button.
        jTable.setRowSelectionAllowed(selectable);
        jButtonOK.setVisible(selectable);
        jButtonCancel.setText(selectable ? "Cancel" : "Close");
        getRootPane().setDefaultButton(selectable ? jButtonOK : jButtonCancel);
    }

    /**
     * Returns the dialog's own table, so columns set by the caller and the selection read after OK
     * both act on what the user sees.
     */
    public JTable getTable() {
        return jTable;
    }

    private void initComponents(TableModel model) {
        jTable = new JTable(model);
        jScrollPane = new JScrollPane(jTable);
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // OK goes through setOK and Cancel only disposes, which is the difference callers test
        // through isOK.
        jButtonOK.addActionListener(evt -> setOK());
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)));
        // Keeps OK and Cancel the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonCancel, jButtonOK});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        pack();
    }

    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JScrollPane jScrollPane;
    private JTable jTable;
}
