/*
 * Lets the user search wells and outcrops by four patterns and pick one or, in multiple mode,
 * several. The constructor sets the table's selection mode, then either searches at once for a
 * given well name or refills the pattern fields from the Lastval entry WSEARCH. search replaces
 * the table model's results with those of dataModel.selectWells and makes OK the default button
 * once something is found. OK maps the selected view rows to model rows, fetches each well again
 * by ID, and saves the four patterns back to WSEARCH. Only then does it set selection and call
 * setOK.
 */
package rensaza;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import model2_1.Lastval;
import model2_1.SBdb;
import model2_1.Well;

import util.SBException;
import util.exception.StackError;

/**
 * Searches the wells and outcrops of a database by name, code, country and field ('%' matches any
 * text) and selects one, or several when multiple. After the dialog closes selection holds the
 * chosen wells in table order, or null when it was cancelled. The last search is kept for the next
 * time unless a well name is given to search for.
 */
public class DialogSelectWell extends SBDialog {

    /**
     * The database the wells are searched in and come from.
     */
    public final SBdb dataModel;
    /**
     * Stays null until OK succeeds; when set it holds at least one well, since OK refuses an empty
     * table selection.
     */
    public List<Well> selection = null;
    /**
     * Its results list is replaced by search and read by the OK handler through model row indexes.
     */
    private final TableModelWells model = new TableModelWells(false);

    public DialogSelectWell(Window parent, boolean modal, SBdb db, boolean multiple) {
        this(parent, modal, db, multiple, null);
    }

    /**
     * @param wellName a well name to search for at once, or null to restore the last search
     */
    public DialogSelectWell(Window parent, boolean modal, SBdb db, boolean multiple, String wellName) {
        super(parent, modal);
        this.dataModel = db;
        initComponents();
        setTitle(multiple ? "Wells : Select" : "Well : Select");
        // Needs jTableWells, so it must run after initComponents.
        model.setupTable(jTableWells, false, db);
        jTableWells.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        getRootPane().setDefaultButton(jButtonSearch);
        // Only the name is set; the other fields keep the '%' they got in initComponents, so the
        // search matches any code, country and field.
        if (wellName != null) {
            jTextFieldName.setText(wellName);
            search();
        } else {
            // stored as "name|code|country|field|"
            String stored = Lastval.tryGetString(db, "WSEARCH");
            // Example: 'A%|%|NL|%|' gives A%, %, NL and %. String.split drops trailing empty
            // strings, so 'A%|%|||' gives only two parts and the country and field keep their '%'.
            // A leading empty part, as in '|%|NL|%|', is kept and empties the name field.
            String[] last = stored == null || stored.isEmpty() ? new String[0] : stored.split("\\|");
            JTextField[] fields = {jTextFieldName, jTextFieldCode, jTextFieldCountry, jTextFieldField};
            // Bounded by both lengths so a stored value with fewer or more parts cannot index past
            // either array.
            for (int i = 0; i < fields.length && i < last.length; i++) {
                fields[i].setText(last[i]);
            }
        }
    }

    /**
     * The first selected well, or null.
     */
    public Object getSelected() {
        // Once set, selection always has at least one element for get(0).
        return selection == null ? null : selection.get(0);
    }

    private void initComponents() {
        jLabelName = new JLabel("Well name:");
        jLabelCode = new JLabel("Well code:");
        jLabelCountry = new JLabel("Country:");
        jLabelField = new JLabel("Field:");
        // Each pattern starts as '%', which matches any text.
        jTextFieldName = new JTextField("%", 15);
        jTextFieldCode = new JTextField("%", 15);
        jTextFieldCountry = new JTextField("%", 15);
        jTextFieldField = new JTextField("%", 15);
        jButtonSearch = new JButton("Search");
        jButtonClear = new JButton("Clear");
        jTableWells = new JTable(model);
        jScrollPane = new JScrollPane(jTableWells);
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        jButtonSearch.addActionListener(evt -> search());
        // Clear resets the patterns to '%' but leaves the current results in the table.
        jButtonClear.addActionListener(evt -> {
            for (JTextField f : new JTextField[]{jTextFieldName, jTextFieldCode, jTextFieldCountry, jTextFieldField}) {
                f.setText("%");
            }
            jTextFieldName.requestFocusInWindow();
        });
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());
        jTableWells.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                // A double click runs the same handler as OK on the table's current selection.
                if (evt.getClickCount() == 2) {
                    jButtonOKActionPerformed();
                }
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        // Horizontally: two label-and-input column pairs side by side, the Search and Clear row,
        // the table stretching to fill the width, and OK and Cancel at the right edge.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabelName).addComponent(jLabelCode))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jTextFieldName).addComponent(jTextFieldCode))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabelCountry).addComponent(jLabelField))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jTextFieldCountry).addComponent(jTextFieldField)))
                .addGroup(layout.createSequentialGroup().addComponent(jButtonSearch).addComponent(jButtonClear))
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        // Gives all four buttons the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonCancel, jButtonOK, jButtonSearch, jButtonClear});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelName).addComponent(jTextFieldName)
                        .addComponent(jLabelCountry).addComponent(jTextFieldCountry))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelCode).addComponent(jTextFieldCode)
                        .addComponent(jLabelField).addComponent(jTextFieldField))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonSearch).addComponent(jButtonClear))
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    private void search() {
        // A wait cursor during the query; the finally block restores the default cursor even when
        // the query fails.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            model.results = dataModel.selectWells(jTextFieldName.getText(), jTextFieldCode.getText(),
                    jTextFieldCountry.getText(), jTextFieldField.getText());
            // Tells the table its whole model changed, so it redraws every row from the new
            // results list.
            model.fireTableDataChanged();
            // When nothing is found the default button is not changed, so Enter still searches if
            // it did before.
            if (model.results.isEmpty()) {
                JOptionPane.showMessageDialog(this, "No wells found", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            } else {
                // After a search Enter confirms the choice instead of searching again.
                getRootPane().setDefaultButton(jButtonOK);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, dataModel);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void jButtonOKActionPerformed() {
        int[] rows = jTableWells.getSelectedRows();
        // An empty selection shows a warning and keeps the dialog open.
        if (rows.length == 0) {
            JOptionPane.showMessageDialog(this, "No well selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        List<Well> wells = new ArrayList<>();
        try {
            for (int row : rows) {
                // Selected rows are view indexes of the sortable table.
                wells.add(dataModel.getWell(model.results.get(jTableWells.convertRowIndexToModel(row)).getWellID()));
            }
        } catch (SQLException sql) {
            // Any failure returns before the patterns are saved or selection is set, so the dialog
            // stays open and the caller never sees a partial list.
            FrameRensaza.showStackError("SQL Error", sql, dataModel);
            return;
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
            return;
        }
        // Saved only on a successful OK, in the pipe-separated form the constructor splits, so a
        // cancelled search is not remembered.
        Lastval.tryPutString(dataModel, "WSEARCH", jTextFieldName.getText() + "|" + jTextFieldCode.getText() + "|"
                + jTextFieldCountry.getText() + "|" + jTextFieldField.getText() + "|");
        selection = wells;
        setOK();
    }

    private JButton jButtonCancel;
    private JButton jButtonClear;
    private JButton jButtonOK;
    private JButton jButtonSearch;
    private JLabel jLabelCode;
    private JLabel jLabelCountry;
    private JLabel jLabelField;
    private JLabel jLabelName;
    private JScrollPane jScrollPane;
    /**
     * Created in initComponents; the constructor sets up its model and selection mode afterwards.
     */
    private JTable jTableWells;
    private JTextField jTextFieldCode;
    private JTextField jTextFieldCountry;
    private JTextField jTextFieldField;
    private JTextField jTextFieldName;
}
