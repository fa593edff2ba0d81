/*
 * Shows a well's casing points in a table whose model reads straight from the well's Casing list,
 * and keeps the table current by observing that list. The constructor builds the components first
 * and only then attaches the list through setObserver; until then the model reports no rows
 * because the list is null. Add converts the typed depth with DialogEdits and stores the new point
 * through storeAndCommit, and Delete passes the selected rows to deleteSelected. Both change the
 * list, and its notification redraws the table.
 */
package rensaza;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

import model2_1.Casing;
import model2_1.CasingPoint;
import model2_1.SBdb;
import model2_1.Well;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.DepthUnits;
import util.SB;

/**
 * Dialog which manages the casing points of a well: a table of shoe depths and diameters. A point
 * is added from the depth (in the well's units) and diameter typed below the table; Add and
 * Delete are stored and committed at once.
 */
public class DialogCasing extends JDialog implements Observer {

    private final Well well;
    private final SBdb db;
    /**
     * Depth unit code of the well, used both to show depths and to convert typed ones.
     */
    private final char units;
    /** The well's casing list shown; replaced by setObserver after the frame reloads it. */
    private Casing casing;

    private final AbstractTableModel model = new AbstractTableModel() {
        @Override
        public int getRowCount() {
            // No rows until setObserver has run, since the table is created in initComponents
            // before the list is attached.
            return casing == null ? 0 : casing.getList().size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int col) {
            return col == 0 ? "Depth" : "Diameter";
        }

        @Override
        public Object getValueAt(int row, int col) {
            // Rows map one-to-one to list positions in list order; depth is formatted in the
            // well's units and the diameter is shown as stored.
            CasingPoint cp = casing.getList().get(row);
            return col == 0 ? SB.getDepthString(cp.getDepth(), units, 2, well.getType()) : cp.getDiam();
        }
    };

    public DialogCasing(Frame parent, boolean modal, Well well) throws SQLException {
        super(parent, modal);
        this.well = well;
        db = well.getDataModel();
        units = well.getWellUnits();
        initComponents();
        setTitle("Casing : " + well.getWellName());
        // The abbreviation beside the depth field shows which units the typed depth is read in.
        jLabelUnits.setText(DepthUnits.getUnits(units).getAbr());
        SB.setTableHeaderBold(jTableCasing);
        setObserver();
        // Without write access the points can only be viewed.
        if (!well.canWrite(db, null)) {
            jButtonAdd.setEnabled(false);
            jButtonDelete.setEnabled(false);
        }
        // Enter closes the dialog rather than adding a point, since Close is the default button.
        getRootPane().setDefaultButton(jButtonClose);
    }

    public Well getWell() {
        return well;
    }

    /**
     * Observes the well's current casing list and shows it. Called again by FrameWells after it
     * reloads the casing, which replaces the list object.
     */
    public void setObserver() throws SQLException {
        // Detaching from the old list stops it from notifying this dialog, or holding on to it,
        // once a reloaded list has replaced it.
        if (casing != null) {
            casing.deleteObserver(this);
        }
        casing = well.getCasing();
        casing.addObserver(this);
        // Needed because the new list may differ in size and contents from the one shown before.
        model.fireTableDataChanged();
    }

    /**
     * Only cored intervals have a master table (SBdb.hasCoresMaster); there is none for casing
     * points to be compared with, so this only redraws the table before the dialog is shown again.
     */
    public void testMaster() {
        model.fireTableDataChanged();
    }

    @Override
    public void update(Observable obs, Object obj) {
        // Notifications from any list other than the one shown are ignored, so a replaced list
        // cannot redraw the table.
        if (obs == casing) {
            model.fireTableDataChanged();
        }
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jTableCasing = new JTable(model);
        jLabelDepth = new JLabel("Depth:");
        jTextFieldDepth = new JTextField(8);
        jLabelUnits = new JLabel();
        jLabelDiam = new JLabel("Diameter:");
        jTextFieldDiam = new JTextField(8);
        jButtonAdd = new JButton("Add");
        jButtonDelete = new JButton("Delete");
        jButtonClose = new JButton("Close");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jScrollPane1.setViewportView(jTableCasing);
        jTextFieldDepth.addKeyListener(new KeyAdapter() {
            // Checks each keystroke in the depth field as it is typed, beeping when
            // SB.floatFieldVal flags it.
            public void keyTyped(KeyEvent evt) {
                if (SB.floatFieldVal(jTextFieldDepth, 10, evt, true)) {
                    getToolkit().beep();
                }
            }
        });
        jButtonAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });
        jButtonDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });
        jButtonClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jLabelDepth)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jTextFieldDepth, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabelUnits)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(jLabelDiam)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jTextFieldDiam, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jButtonAdd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonClose, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Delete sits at the top right of the table and Close at the bottom, with a stretching gap
        // between them; Add sits on the entry row, next to the fields it reads.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jButtonDelete)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonClose)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelDepth)
                    .add(jTextFieldDepth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabelUnits)
                    .add(jLabelDiam)
                    .add(jTextFieldDiam, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jButtonAdd))
                .addContainerGap())
        );
        pack();
    }

    /** Adds the typed point; Casing.add refuses a second point at one depth. */
    private void jButtonAddActionPerformed(ActionEvent evt) {
        double depth;
        try {
            // An empty or unparsable depth throws NumberFormatException here, so nothing is stored
            // and both fields keep their text.
            depth = DialogEdits.depthInMetres(jTextFieldDepth, units, well);
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "Enter a depth", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // On success both fields are cleared for the next point; when storeAndCommit returns false
        // they keep the typed values so they can be corrected. The diameter is the trimmed text
        // and may be empty.
        if (DialogEdits.storeAndCommit(this, db, () -> casing.add(new CasingPoint(depth, jTextFieldDiam.getText().trim(), null)))) {
            jTextFieldDepth.setText("");
            jTextFieldDiam.setText("");
        }
    }

    private void jButtonDeleteActionPerformed(ActionEvent evt) {
        // Selected table rows index the list directly, since the model shows it in list order with
        // no sorter; casing::delete is handed over for the removal itself.
        DialogEdits.deleteSelected(this, jTableCasing, casing.getList(), "casing point", "casing points", db, casing::delete);
    }

    private JButton jButtonAdd;
    private JButton jButtonClose;
    private JButton jButtonDelete;
    private JLabel jLabelDepth;
    private JLabel jLabelDiam;
    private JLabel jLabelUnits;
    private JScrollPane jScrollPane1;
    private JTable jTableCasing;
    private JTextField jTextFieldDepth;
    private JTextField jTextFieldDiam;
}
