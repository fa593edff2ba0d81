/*
 * Shows a well's samples in a table and lets the user pick one or, when multiple is set, several;
 * the static choose helper wraps the whole modal round trip. The constructor sets the units and
 * samples on the table model, passing an observer that refreshes the table when the well notifies.
 * It then preselects an initial sample. OK or a double click maps the selected view rows back to
 * model rows and stores those samples. dispose detaches the observer from the well.
 */
package rensaza;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Well;

import util.SBException;

/**
 * Picks a sample of a well (several when multiple) from its sample table. After the dialog
 * closes with OK, selection holds the (first) chosen sample and selections all of them.
 */
public class DialogSelectSample extends SBDialog {

    Sample selection = null;
    /**
     * OK appends to this in table row order; selection is its first element.
     */
    List<Sample> selections = new ArrayList<>();
    private final Well well;
    private final TableModelSamples model = new TableModelSamples(true);
    private final JTable jTableSamples = new JTable(model);
    // refreshes the table while the well's samples change
    private final Observer observer = (o, arg) -> model.fireTableDataChanged();

    public DialogSelectSample(Window parent, boolean modal, SBdb db, Well well, Sample initial, char units)
            throws SQLException, SBException {
        this(parent, modal, db, well, initial, units, false);
    }

    public DialogSelectSample(Window parent, boolean modal, SBdb db, Well well, Sample initial, char units,
            boolean multiple) throws SQLException, SBException {
        super(parent, modal);
        this.well = well;
        setTitle(multiple ? "Samples : Select" : "Sample : Select");
        model.setUnits(units);
        model.setSamples(well, observer);
        model.setupTable(jTableSamples, false, db, false, well.getTVDlist(false).getSize() == 0);
        jTableSamples.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                : ListSelectionModel.SINGLE_SELECTION);
        initComponents();
        // Runs after initComponents and setupTable, so the table is fully configured before a row
        // is selected.
        setSelected(initial);
    }

    /**
     * Shows the dialog next to a component and returns the sample chosen, or null when cancelled.
     */
    static Sample choose(Window owner, Component near, SBdb db, Well well, Sample initial, char units)
            throws SQLException, SBException {
        DialogSelectSample dialog = new DialogSelectSample(owner, true, db, well, initial, units);
        // Set before setVisible, which blocks on this modal dialog until it closes; selection is
        // then null unless OK succeeded.
        dialog.setLocationRelativeTo(near);
        dialog.setVisible(true);
        return dialog.selection;
    }

    /**
     * Leaves these samples out of the list.
     */
    public void hideSamples(List<Sample> samples) {
        model.hideSamples(samples);
    }

    public Sample getSelection() {
        return selection;
    }

    private void setSelected(Sample sample) throws SQLException, SBException {
        // A null sample, or one not in the model, gives -1 and leaves nothing selected.
        int row = sample == null ? -1 : model.getSamples().indexOf(sample);
        if (row >= 0) {
            jTableSamples.setRowSelectionInterval(row, row);
            // Scrolls the preselected row into view in a long table.
            jTableSamples.scrollRectToVisible(jTableSamples.getCellRect(row, 0, true));
        }
    }

    private void initComponents() {
        JScrollPane jScrollPane = new JScrollPane(jTableSamples);
        JButton jButtonOK = new JButton("OK");
        JButton jButtonCancel = new JButton("Cancel");
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());
        jTableSamples.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // A double click runs the same OK path, including its empty-selection check.
                if (evt.getClickCount() == 2) {
                    jButtonOKActionPerformed();
                }
            }
        });
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        // Enter presses OK.
        getRootPane().setDefaultButton(jButtonOK);
        pack();
    }

    private void jButtonOKActionPerformed() {
        // With no row selected a message is shown, and selection keeps its earlier value.
        if (jTableSamples.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "Select a sample", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            List<Sample> samples = model.getSamples();
            for (int row : jTableSamples.getSelectedRows()) {
                // convertRowIndexToModel maps each view row to its model row, so a sorted or
                // filtered table still yields the sample shown in that row.
                selections.add(samples.get(jTableSamples.convertRowIndexToModel(row)));
            }
        } catch (SQLException | SBException e) {
            // On a load error the message is shown and setOK is skipped, which leaves the dialog
            // open.
            FrameRensaza.showStackError("Error", e, null);
            return;
        }
        selection = selections.get(0);
        setOK();
    }

    @Override
    public void dispose() {
        // Cancel and the window close button, set to DISPOSE_ON_CLOSE, both reach this, so the
        // well stops calling back into this dialog's model.
        well.deleteObserver(observer);
        super.dispose();
    }
}
