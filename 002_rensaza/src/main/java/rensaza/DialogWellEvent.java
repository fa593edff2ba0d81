/*
 * Collects the fields of one well event in a form and writes them to the interpretation. The
 * discipline and analyst lists are filled first, then the form is built. When editing, the widgets
 * are filled from the stored event; when adding, only the type may be preselected. The chosen
 * dictionary event and sample are kept in two fields, which the "..." selector dialogs replace and
 * showValues displays. On OK, store checks write access, builds a WellEvent.Builder from the
 * widgets, removes the old event when editing, adds the new one and commits; any failure rolls
 * back through DialogEdits.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.Collections;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import model2_1.AgeConfidence;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Well;
import model2_1.WellEvent;
import model2_1.WellInterp;
import model2_1.api.Discipline;

import util.InvalidFieldException;
import util.SBException;

/**
 * Adds an event of the event dictionary to a well interpretation (wellEvent null) or edits one:
 * its type (top or base, or single), sample, confidence, qualifier, comments, depth errors and the
 * discipline and analyst who recognised it. A new event may be given its dictionary event, sample
 * and type. Stored and committed on OK; Delete removes an existing event.
 */
public class DialogWellEvent extends SBDialog {

    private final SBdb db;
    private final Well well;
    private final WellInterp interp;
    /**
     * The depth-unit code used each time a sample is formatted or chosen.
     */
    private final char units;
    /**
     * Null when adding. When it is set, store replaces it and the dialog locks the event selector.
     */
    private final WellEvent wellEvent;
    /**
     * Not final, because the constructor may take these two from wellEvent and the "..." buttons
     * replace them.
     */
    private SBEvent event;
    private Sample sample;
    private final JTextField jTextFieldEvent = new JTextField(25);
    private final JTextField jTextFieldSample = new JTextField(25);
    private final JComboBox<SBEvent.EventType> jComboBoxType = new JComboBox<>(SBEvent.EventType.values());
    private final JComboBox<AgeConfidence> jComboBoxConfidence = new JComboBox<>(AgeConfidence.values());
    private final JTextField jTextFieldQualifier = new JTextField(10);
    private final JTextField jTextFieldComments = new JTextField(25);
    private final JTextField jTextFieldErrMinus = new JTextField(6);
    private final JTextField jTextFieldErrPlus = new JTextField(6);
    /**
     * Typed as Object so it can hold the blank first entry beside the Discipline values; store
     * turns anything that is not a Discipline into 0.
     */
    private final JComboBox<Object> jComboBoxDisc = new JComboBox<>();
    private final JComboBox<String> jComboBoxAnalyst = new JComboBox<>();
    /**
     * Kept as a field so the constructor can disable it when editing an existing event.
     */
    private final JButton jButtonEvent = new JButton("...");
    /**
     * Kept as a field so the constructor can hide it when adding, because there is nothing to
     * delete yet.
     */
    private final JButton jButtonDelete = new JButton("Delete");

    public DialogWellEvent(Frame parent, boolean modal, SBdb db, Well well, WellInterp interp, char units,
            WellEvent wellEvent, Sample sample, SBEvent event, SBEvent.EventType type) {
        super(parent, modal);
        this.db = db;
        this.well = well;
        this.interp = interp;
        this.units = units;
        this.wellEvent = wellEvent;
        this.event = event;
        this.sample = sample;
        // The blank entry stands for no discipline.
        jComboBoxDisc.addItem("");
        for (Discipline d : Discipline.values()) {
            jComboBoxDisc.addItem(d);
        }
        // The blank entry stands for no analyst; store maps it to user ID 0.
        jComboBoxAnalyst.addItem("");
        try {
            // If loading fails, only an error is shown, and the dialog still opens with just the
            // blank analyst.
            for (String analyst : well.getAnalysts(null)) {
                jComboBoxAnalyst.addItem(analyst);
            }
        } catch (SQLException | SBException e) {
            FrameRensaza.showStackError("SQL Error", e, db);
        }
        initComponents();
        if (wellEvent != null) {
            setTitle("Well Event : Edit - " + interp.getHeader());
            // When editing, the event and sample passed in are ignored; the stored event's own are
            // used.
            this.event = wellEvent.getEvent();
            this.sample = wellEvent.getSample();
            jComboBoxType.setSelectedItem(wellEvent.getTypeObj());
            jComboBoxConfidence.setSelectedItem(wellEvent.getConfidence());
            jTextFieldQualifier.setText(wellEvent.getQualifier());
            jTextFieldComments.setText(wellEvent.getComments());
            jTextFieldErrMinus.setText(wellEvent.getErrMinus() == null ? "" : String.valueOf(wellEvent.getErrMinus()));
            jTextFieldErrPlus.setText(wellEvent.getErrPlus() == null ? "" : String.valueOf(wellEvent.getErrPlus()));
            if (wellEvent.getDiscipline() != null) {
                jComboBoxDisc.setSelectedItem(wellEvent.getDiscipline());
            }
            try {
                // Analyst 0 selects the blank entry. Otherwise the name must match one loaded
                // above, because a non-editable combo box ignores a setSelectedItem call for an
                // item it does not hold.
                jComboBoxAnalyst.setSelectedItem(wellEvent.getAnalyst() == 0 ? "" : wellEvent.getAnalystString());
            } catch (SQLException | SBException e) {
                FrameRensaza.showStackError("Error", e, db);
            }
            // The dictionary event of an existing well event cannot be changed; only its other
            // fields can.
            jButtonEvent.setEnabled(false);
        } else {
            setTitle("Well Event : Add - " + interp.getHeader());
            jButtonDelete.setVisible(false);
            // An explicit type wins over the event's single flag. With neither, the combo box
            // keeps its first value.
            if (type != null) {
                jComboBoxType.setSelectedItem(type);
            } else if (event != null && event.isSingle()) {
                jComboBoxType.setSelectedItem(SBEvent.EventType.SINGLE);
            }
        }
        showValues();
    }

    /**
     * Sets the discipline and analyst of the analysis the event is recognised in.
     */
    void setSmpdtl(char discID, String analyst) {
        // If the analyst name is not among the loaded entries, the combo box keeps its current
        // selection.
        jComboBoxDisc.setSelectedItem(Discipline.getDisc(discID));
        jComboBoxAnalyst.setSelectedItem(analyst);
    }

    private void showValues() {
        // A null event or sample shows as an empty field.
        jTextFieldEvent.setText(event == null ? "" : event.toString());
        jTextFieldSample.setText(sample == null ? "" : sample.toString(units));
    }

    private void initComponents() {
        // Read-only, so these fields only change through the "..." buttons and showValues, and
        // always match event and sample.
        jTextFieldEvent.setEditable(false);
        jTextFieldSample.setEditable(false);
        JButton jButtonSample = new JButton("...");
        JButton jButtonOK = new JButton("OK");
        JButton jButtonCancel = new JButton("Cancel");
        jButtonEvent.addActionListener(evt -> {
            try {
                DialogSelectEvent dialog = new DialogSelectEvent(this, true, db);
                dialog.setLocationRelativeTo(jButtonEvent);
                dialog.setVisible(true);
                // A null selection means the selector was cancelled, so the current event is kept.
                // Picking a single event forces type SINGLE; picking any other event leaves the
                // type as it was.
                if (dialog.selection != null) {
                    event = dialog.selection;
                    if (event.isSingle()) {
                        jComboBoxType.setSelectedItem(SBEvent.EventType.SINGLE);
                    }
                    showValues();
                }
            } catch (SQLException | SBException e) {
                FrameRensaza.showStackError("Error", e, db);
            }
        });
        jButtonSample.addActionListener(evt -> {
            try {
                // The current sample is passed in as the starting choice; a null result keeps it.
                Sample s = DialogSelectSample.choose(this, jButtonSample, db, well, sample, units);
                if (s != null) {
                    sample = s;
                    showValues();
                }
            } catch (SQLException | SBException e) {
                FrameRensaza.showStackError("Error", e, db);
            }
        });
        jButtonOK.addActionListener(evt -> store());
        jButtonDelete.addActionListener(evt -> delete());
        jButtonCancel.addActionListener(evt -> dispose());
        // Closing the window acts like Cancel: nothing is stored.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // names[i] labels the components in rows[i], so the two arrays must keep the same length
        // and order.
        String[] names = {"Event:", "Type:", "Sample:", "Confidence:", "Qualifier:", "Comments:", "Depth error -/+:",
            "Discipline:", "Analyst:"};
        Component[][] rows = {{jTextFieldEvent, jButtonEvent}, {jComboBoxType}, {jTextFieldSample, jButtonSample},
            {jComboBoxConfidence}, {jTextFieldQualifier}, {jTextFieldComments}, {jTextFieldErrMinus, jTextFieldErrPlus},
            {jComboBoxDisc}, {jComboBoxAnalyst}};
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        GroupLayout.ParallelGroup labelColumn = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
        GroupLayout.ParallelGroup fieldColumn = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
        // Each row puts its label in the right-aligned label column and its components in a
        // sequential group of the field column; the vertical group aligns the row on baselines.
        for (int i = 0; i < names.length; i++) {
            JLabel label = new JLabel(names[i]);
            labelColumn.addComponent(label);
            GroupLayout.SequentialGroup h = layout.createSequentialGroup();
            GroupLayout.ParallelGroup v = layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(label);
            for (Component c : rows[i]) {
                // Text fields wider than 10 columns stretch with the dialog, and everything else
                // keeps its preferred width. For example, comments (25 columns) stretches, while
                // the qualifier (10) and the depth errors (6) do not.
                h.addComponent(c, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        c instanceof JTextField && ((JTextField) c).getColumns() > 10 ? Short.MAX_VALUE : GroupLayout.PREFERRED_SIZE);
                v.addComponent(c);
            }
            fieldColumn.addGroup(h);
            vertical.addGroup(v);
        }
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addGroup(labelColumn).addGroup(fieldColumn))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonDelete)
                        .addComponent(jButtonOK).addComponent(jButtonCancel)));
        // An unrelated-size gap separates the buttons from the last form row.
        layout.setVerticalGroup(vertical.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonDelete)
                        .addComponent(jButtonOK).addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonDelete, jButtonOK, jButtonCancel});
        // Pressing Enter anywhere in the form triggers OK.
        getRootPane().setDefaultButton(jButtonOK);
        pack();
    }

    /**
     * Blank text gives null, meaning no error value. For example, " 2.5 " gives 2.5, while "abc"
     * throws an SBException whose message store shows as a warning.
     */
    private static Double parseError(JTextField field) throws SBException {
        String text = field.getText().trim();
        try {
            return text.isEmpty() ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            throw new SBException("Not a depth error: '" + text + "'", e);
        }
    }

    private void store() {
        try {
            // Write access is checked before anything changes, so a denied user changes nothing
            // and the dialog stays open.
            if (!well.canWrite(db, null)) {
                JOptionPane.showMessageDialog(this, well.getDeniedReason(db, "well", false), getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            Object disc = jComboBoxDisc.getSelectedItem();
            // The blank entries give 0: disc because "" is not a Discipline, and analyst by the
            // empty-string test. A name is turned into its user ID by the database.
            String analyst = (String) jComboBoxAnalyst.getSelectedItem();
            // The whole builder, including parsing the depth errors, is made before any database
            // change, so bad input throws before the old event is deleted.
            WellEvent.Builder builder = new WellEvent.Builder(event, (SBEvent.EventType) jComboBoxType.getSelectedItem(), sample)
                    .confidence((AgeConfidence) jComboBoxConfidence.getSelectedItem())
                    .qualifier(jTextFieldQualifier.getText().trim()).comments(jTextFieldComments.getText().trim())
                    .errors(parseError(jTextFieldErrMinus), parseError(jTextFieldErrPlus))
                    .disc(disc instanceof Discipline ? ((Discipline) disc).getChar() : 0)
                    .analyst(analyst == null || analyst.isEmpty() ? 0 : db.getUserID(analyst));
            // An edit is done as delete-then-add in one transaction. If addEvent fails, the
            // rollback in the catch blocks undoes the delete as well.
            if (wellEvent != null) {
                interp.deleteEvents(Collections.singletonList(wellEvent));
            }
            WellEvent stored = interp.addEvent(well, builder);
            db.commit();
            // Observers are told only after the commit, and they are given the newly stored event.
            interp.notifyObservers(stored);
            setOK();
        } catch (InvalidFieldException | SBException e) {
            // Invalid input and SBException errors are shown as a plain warning; SQL errors get
            // the stack trace. Both roll back, and both leave the dialog open.
            rollback();
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException e) {
            rollback();
            FrameRensaza.showStackError("SQL Error", e, db);
        }
    }

    /** Undoes what was stored and reloads the interpretation's data to match the database. */
    private void rollback() {
        DialogEdits.rollback(db, interp);
    }

    private void delete() {
        // Delete is only visible when editing, so wellEvent is never null here. The lambda
        // performs the deletion once confirmAndDelete has asked.
        DialogEdits.confirmAndDelete(this, "Delete this event?", db, interp, wellEvent,
                () -> interp.deleteEvents(Collections.singletonList(wellEvent)));
    }
}
