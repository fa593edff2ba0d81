/*
 * Shows a well's seismic markers in a three-column table that reads the Markers list on every
 * call. The depth is shown in the well's units through SB.getDepthString, and the colour as a
 * filled cell. The dialog observes that Markers object and redraws the whole table when it
 * notifies, so Add and Delete do not refresh the table themselves. Add converts the typed depth to
 * metres through DialogEdits, checks the name and stores the marker inside
 * DialogEdits.storeAndCommit. Delete hands the selected rows and Markers.delete to
 * DialogEdits.deleteSelected.
 */
package rensaza;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import model2_1.Markers;
import model2_1.SBdb;
import model2_1.SeismicMarker;
import model2_1.Well;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.DepthUnits;
import util.SB;

/**
 * Dialog which manages the seismic markers of a well: a table of depths, names and colours. A
 * marker is added from the depth (in the well's units), name and colour entered below the table;
 * Add and Delete are stored and committed at once.
 */
public class DialogMarkers extends JDialog implements Observer {

    private final Well well;
    private final SBdb db;
    /**
     * The well's depth unit code, used both to show depths and to read a typed depth.
     */
    private final char units;
    private final Markers markers;

    private final AbstractTableModel model = new AbstractTableModel() {
        @Override
        public int getRowCount() {
            // Row count and cell values come from markers.getList() on every call, so the table
            // follows the list without a copy.
            return markers.getList().size();
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public String getColumnName(int col) {
            return col == 0 ? "Depth" : col == 1 ? "Name" : "Colour";
        }

        @Override
        public Object getValueAt(int row, int col) {
            SeismicMarker m = markers.getList().get(row);
            // The depth is returned as a string formatted to 2 decimals in the well's units, so
            // column 0 is declared as String.
            return col == 0 ? SB.getDepthString(m.getDepth(), units, 2, well.getType()) : col == 1 ? m.getName() : m.getColour();
        }

        @Override
        public Class getColumnClass(int col) {
            // The Color class of column 2 selects the swatch renderer set in initComponents.
            return col == 2 ? Color.class : String.class;
        }
    };

    public DialogMarkers(Frame parent, boolean modal, Well well) throws SQLException {
        super(parent, modal);
        this.well = well;
        db = well.getDataModel();
        units = well.getWellUnits();
        markers = well.getMarkers();
        initComponents();
        setTitle("Seismic Markers : " + well.getWellName());
        // The label beside the depth field shows the abbreviation of the well's unit, the unit in
        // which depths are typed.
        jLabelUnits.setText(DepthUnits.getUnits(units).getAbr());
        SB.setTableHeaderBold(jTableMarkers);
        // From here on, changes that markers notifies reach update below.
        markers.addObserver(this);
        // Without write access the markers can only be viewed.
        if (!well.canWrite(db, null)) {
            jButtonAdd.setEnabled(false);
            jButtonDelete.setEnabled(false);
        }
        // Enter closes the dialog; it does not add a marker.
        getRootPane().setDefaultButton(jButtonClose);
    }

    public Well getWell() {
        return well;
    }

    /**
     * Only cored intervals have a master table (SBdb.hasCoresMaster); there is none for seismic
     * markers to be compared with, so this only redraws the table before the dialog is shown again.
     */
    public void testMaster() {
        // The table re-reads the row count and every cell from the Markers list.
        model.fireTableDataChanged();
    }

    @Override
    public void update(Observable obs, Object obj) {
        // Only notifications from this well's Markers refresh the table.
        if (obs == markers) {
            model.fireTableDataChanged();
        }
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jTableMarkers = new JTable(model);
        jLabelDepth = new JLabel("Depth:");
        jTextFieldDepth = new JTextField(8);
        jLabelUnits = new JLabel();
        jLabelName = new JLabel("Name:");
        jTextFieldName = new JTextField(12);
        jButtonColour = new JButton("Colour...");
        // Black is the colour of a new marker until another is chosen. The choice carries over
        // between adds, since Add clears only the text fields.
        jButtonColour.setBackground(Color.BLACK);
        jButtonAdd = new JButton("Add");
        jButtonDelete = new JButton("Delete");
        jButtonClose = new JButton("Close");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jScrollPane1.setViewportView(jTableMarkers);
        jTableMarkers.setDefaultRenderer(Color.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                // The base renderer sets its own background, including the selection colour,
                // before calling setValue, so the marker colour wins even on selected rows. No
                // text is set, so the cell shows only the colour.
                setBackground((Color) value);
            }
        });
        jButtonColour.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Color c = JColorChooser.showDialog(DialogMarkers.this, "Marker Colour", jButtonColour.getBackground());
                if (c != null) {
                    jButtonColour.setBackground(c);
                }
            }
        });
        jTextFieldDepth.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                // Each typed key is checked by SB.floatFieldVal, and a true result sounds a beep.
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
        // The table fills the top left with the depth, unit, name and colour inputs beneath it. A
        // column of equal-width buttons sits on the right: Delete at the top and Close at the
        // bottom of the table's height, and Add on the baseline of the input row.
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
                        .add(jLabelName)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jTextFieldName, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonColour)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jButtonAdd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonClose, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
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
                    .add(jLabelName)
                    .add(jTextFieldName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jButtonColour)
                    .add(jButtonAdd))
                .addContainerGap())
        );
        pack();
    }

    /** Adds the typed marker; Markers.add refuses a second marker of one name. */
    private void jButtonAddActionPerformed(ActionEvent evt) {
        double depth;
        try {
            // A NumberFormatException from the conversion means the text could not be read as a
            // depth. depth is assigned only here, so the lambda below can capture it.
            depth = DialogEdits.depthInMetres(jTextFieldDepth, units, well);
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "Enter a depth", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // A name of only spaces counts as empty and is refused.
        if (jTextFieldName.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Enter a name", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The fields are cleared only when storeAndCommit reports success, so after a failure or a
        // refused duplicate name the typed values stay for another try. The name is trimmed again
        // inside the lambda, giving the same text that was checked.
        if (DialogEdits.storeAndCommit(this, db,
                () -> markers.add(new SeismicMarker(depth, jTextFieldName.getText().trim(), jButtonColour.getBackground())))) {
            jTextFieldDepth.setText("");
            jTextFieldName.setText("");
        }
    }

    private void jButtonDeleteActionPerformed(ActionEvent evt) {
        // Table rows are list indices, since no sorter is set, so the selected rows map straight
        // to markers.getList(). "marker" and "markers" are the singular and plural words used in
        // its messages, and markers::delete does the removal.
        DialogEdits.deleteSelected(this, jTableMarkers, markers.getList(), "marker", "markers", db, markers::delete);
    }

    private JButton jButtonAdd;
    private JButton jButtonClose;
    private JButton jButtonColour;
    private JButton jButtonDelete;
    private JLabel jLabelDepth;
    private JLabel jLabelName;
    private JLabel jLabelUnits;
    private JScrollPane jScrollPane1;
    private JTable jTableMarkers;
    private JTextField jTextFieldDepth;
    private JTextField jTextFieldName;
}
