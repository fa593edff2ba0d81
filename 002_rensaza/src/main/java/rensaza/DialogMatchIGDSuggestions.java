/*
 * Shows the candidate database schemes in a single-selection table, with the first row preselected
 * when there is any. Select with no row warns and leaves the dialog open; otherwise it stores the
 * row's scheme in selection and closes. Cancel closes and leaves selection null, so a caller reads
 * selection once the dialog has closed.
 */
package rensaza;

import java.awt.Dialog;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.jdesktop.layout.GroupLayout;

import model2_1.IGDScheme;

/**
 * Lists the database schemes that have units (or informal terms) named as a workspace scheme's,
 * with the numbers of matches, to choose the scheme to match to. selection stays null when
 * cancelled.
 */
public class DialogMatchIGDSuggestions extends JDialog {

    /**
     * Stays null unless Select closes the dialog with a row chosen.
     */
    IGDScheme selection = null;
    private final TableModelIGDSuggest model = new TableModelIGDSuggest();
    private final JTable jTableSuggest = new JTable(model);

    public DialogMatchIGDSuggestions(Dialog parent, boolean modal, List<IGDScheme.MatchSchemes> matches, int nInformal) {
        super(parent, modal);
        setTitle("Suggested Schemes");
        model.list = matches;
        // The model receives the number of informal terms together with the match list.
        model.nInformal = nInformal;
        model.setUpTable(jTableSuggest);
        jTableSuggest.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if (!matches.isEmpty()) {
            jTableSuggest.setRowSelectionInterval(0, 0);
        }
        JScrollPane jScrollPane = new JScrollPane(jTableSuggest);
        JButton jButtonOK = new JButton("Select");
        jButtonOK.addActionListener(e -> {
            // With single selection, getSelectedRow is the chosen row, or -1 when nothing is
            // chosen.
            if (jTableSuggest.getSelectedRow() < 0) {
                JOptionPane.showMessageDialog(this, "Select a scheme", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            // The row index is used directly as an index into matches, the same list the model
            // shows.
            selection = matches.get(jTableSuggest.getSelectedRow()).getScheme();
            dispose();
        });
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(e -> dispose());
        // Pressing Enter triggers Select.
        getRootPane().setDefaultButton(jButtonOK);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutocreateGaps(true);
        layout.setAutocreateContainerGaps(true);
        // The table stretches in both directions from a 500 by 200 starting size, with the two
        // buttons side by side at the trailing edge below it.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.TRAILING)
                .add(jScrollPane, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                .add(layout.createSequentialGroup().add(jButtonOK).add(jButtonCancel)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .add(jScrollPane, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButtonOK).add(jButtonCancel)));
        // pack sizes the dialog to those preferred sizes.
        pack();
    }
}
