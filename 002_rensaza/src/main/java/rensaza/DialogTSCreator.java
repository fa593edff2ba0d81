/*
 * Lets the user choose what to import from a parsed TSCreator file. The choices are a scheme
 * column with an interval type, whose block columns are listed in a table, and an event list to
 * read as a composite standard. Changing the scheme or the type reruns loadScheme, which writes
 * the chosen type into the scheme object and reloads the block table. OK only sets isOK; the
 * choices are read through useScheme, getScheme and getEventList. Age curve imports and commits a
 * curve at once, separately from OK.
 */
package rensaza;

import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.jdesktop.layout.GroupLayout;

import model2_1.AgeCurve;
import model2_1.IGDInterval;
import model2_1.SBdb;
import model2_1.TSCreatorReader;

/**
 * Chooses what to take from a TSCreator file: a scheme column, with the interval type it holds and
 * the hierarchy level of each of its block columns, and an event list for a composite standard.
 * Age curve reads one of the file's point columns into the database as an age curve at once.
 */
public class DialogTSCreator extends JDialog {

    /** The interval types a TSCreator scheme can be read as. */
    private static final int[] IGD_TYPES = {2, 3, 4, 10, 26};

    /**
     * Set only by OK; Cancel and closing the window leave it false.
     */
    boolean isOK = false;
    private final SBdb db;
    private final TSCreatorReader reader;
    /**
     * Holds the block rows of the selected scheme, reloaded by loadScheme for the current type.
     */
    private final TableModelTSCreator model = new TableModelTSCreator();
    private final JComboBox jComboBoxScheme;
    private final JComboBox jComboBoxType = new JComboBox();
    private final JComboBox jComboBoxEvents;
    private final JCheckBox jCheckBoxScheme = new JCheckBox("Read scheme", true);
    private final JCheckBox jCheckBoxEvents = new JCheckBox("Read events as a composite standard");

    public DialogTSCreator(Frame parent, boolean modal, SBdb db, SBdb ws, TSCreatorReader reader) {
        super(parent, modal);
        this.db = db;
        this.reader = reader;
        setTitle("TSCreator File");
        // The combos list the reader's schemes and event lists in the reader's order, and are
        // empty when the file has none.
        jComboBoxScheme = new JComboBox(new DefaultComboBoxModel(reader.getSchemes().toArray()));
        jComboBoxEvents = new JComboBox(new DefaultComboBoxModel(reader.getEventLists().toArray()));
        // Overrides the initial ticks, so each box starts ticked only when the file has something
        // of that kind.
        jCheckBoxScheme.setSelected(!reader.getSchemes().isEmpty());
        jCheckBoxEvents.setSelected(!reader.getEventLists().isEmpty());
        // Index 0 is the no-selection entry and index i > 0 maps to IGD_TYPES[i - 1]. The items
        // must be added in the array's order for that mapping to hold.
        jComboBoxType.addItem(TableModelTSCreator.NO_SELECTION);
        for (int type : IGD_TYPES) {
            jComboBoxType.addItem(IGDInterval.getIGDName(type));
        }
        JTable jTableBlocks = new JTable(model);
        model.setupTable(jTableBlocks);
        jComboBoxScheme.addActionListener(e -> loadScheme());
        jComboBoxType.addActionListener(e -> loadScheme());
        // Loads the table for the initial selection, with no type chosen, because the listeners
        // only fire on later changes.
        loadScheme();

        JLabel jLabelScheme = new JLabel("Scheme:");
        JLabel jLabelType = new JLabel("Scheme type:");
        JLabel jLabelEvents = new JLabel("Event list:");
        JScrollPane jScrollPane = new JScrollPane(jTableBlocks);
        JButton jButtonCurve = new JButton("Age curve...");
        jButtonCurve.addActionListener(e -> readAgeCurve());
        // Disabled when the file has no curves to read.
        jButtonCurve.setEnabled(!reader.getCurves().isEmpty());
        JButton jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(e -> {
            isOK = true;
            dispose();
        });
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(e -> dispose());
        getRootPane().setDefaultButton(jButtonOK);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutocreateGaps(true);
        layout.setAutocreateContainerGaps(true);
        // The zero-width, stretchable gap in the button row pushes OK and Cancel to the right and
        // leaves Age curve at the left.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(jCheckBoxScheme)
                .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING).add(jLabelScheme).add(jLabelType))
                        .add(layout.createParallelGroup(GroupLayout.LEADING).add(jComboBoxScheme).add(jComboBoxType)))
                .add(jScrollPane, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                .add(jCheckBoxEvents)
                .add(layout.createSequentialGroup().add(jLabelEvents).add(jComboBoxEvents))
                .add(layout.createSequentialGroup().add(jButtonCurve)
                        .add(0, 0, Short.MAX_VALUE).add(jButtonOK).add(jButtonCancel)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .add(jCheckBoxScheme)
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelScheme).add(jComboBoxScheme))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelType).add(jComboBoxType))
                .add(jScrollPane, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .add(jCheckBoxEvents)
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelEvents).add(jComboBoxEvents))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButtonCurve).add(jButtonOK).add(jButtonCancel)));
        pack();
    }

    /** Shows the selected scheme's blocks for the type chosen, which the scheme takes. */
    private void loadScheme() {
        TSCreatorReader.TSCScheme scheme = getScheme();
        if (scheme != null) {
            int index = jComboBoxType.getSelectedIndex();
            // Type index 3 selects IGD_TYPES[2] = 4, and index 0 sets type 0. Whichever scheme is
            // selected takes the combo's current type, so switching schemes carries the type
            // across.
            scheme.setIGDType(index > 0 ? IGD_TYPES[index - 1] : 0);
            // Passes back the type just set, so the table always shows the blocks for the scheme's
            // own type.
            model.load(scheme, scheme.getIGDType());
            model.fireTableDataChanged();
        }
    }

    TSCreatorReader.TSCScheme getScheme() {
        return (TSCreatorReader.TSCScheme) jComboBoxScheme.getSelectedItem();
    }

    /** The event list chosen, or null when events are not to be read. */
    TSCreatorReader.TSCEventList getEventList() {
        // Null when the box is unticked. When the box is ticked but the file has no event lists,
        // getSelectedItem also gives null.
        return jCheckBoxEvents.isSelected() ? (TSCreatorReader.TSCEventList) jComboBoxEvents.getSelectedItem() : null;
    }

    boolean useScheme() {
        // False when the box is unticked or the file has no schemes.
        return jCheckBoxScheme.isSelected() && getScheme() != null;
    }

    /** Stores one of the file's curves, for the scheme and in the units chosen, as a database age curve. */
    private void readAgeCurve() {
        DialogTSCAgeCurveReader dialog = new DialogTSCAgeCurveReader(this, true, db, reader);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // A cancelled reader dialog leaves the database unchanged.
        if (!dialog.isOK) {
            return;
        }
        try {
            // Built from the file curve, scheme ID and units picked in the reader dialog. It is
            // stored and committed on its own, so it stays in the database even if this dialog is
            // then cancelled.
            AgeCurve curve = dialog.curve.getAgeCurve(db, dialog.schID, dialog.units);
            curve.store();
            db.commit();
            javax.swing.JOptionPane.showMessageDialog(this, "Age curve " + curve + " added.", getTitle(),
                    javax.swing.JOptionPane.INFORMATION_MESSAGE);
        } catch (SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }
}
