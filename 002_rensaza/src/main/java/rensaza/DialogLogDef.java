/*
 * Lets the user edit one LogDef's drawing settings. The constructor copies the definition's values
 * into the text fields, spinner and check boxes, and into the colour buttons, whose backgrounds
 * hold the chosen colours. OK checks the range and writes every value back into the same LogDef
 * object. Only when a database was given does it also update and commit that object, rolling back
 * and showing the error on failure. The caller reads isOK after the modal dialog closes; Cancel
 * and the window's close button just dispose.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import model2_1.LogDef;
import model2_1.SBdb;

import util.NumberUtils;

/**
 * Edits how a wireline log (curve) is drawn: title, units, scale range, log scale, line and fill
 * colours, pen width and wrapping. OK changes the given LogDef in place, and when a database is
 * given also saves it there as the default for that log; Cancel leaves it unchanged.
 */
public class DialogLogDef extends SBDialog {

    /**
     * Edited in place and shared with the caller, so a confirmed change shows wherever this object
     * is used.
     */
    private final LogDef def;
    /**
     * Null means only the object is changed and nothing is written to a database.
     */
    private final SBdb db;

    /**
     * @param db the database to save the definition to, or null to only change the object (e.g.
     * a chart's own definition)
     */
    public DialogLogDef(Frame parent, boolean modal, LogDef def, SBdb db) {
        super(parent, modal);
        this.def = def;
        this.db = db;
        // initComponents creates the fields, so it must run before they are filled below.
        initComponents();
        setTitle("Log Definition : " + def.getAbr());
        jTextFieldTitle.setText(def.getTitle());
        jTextFieldUnits.setText(def.getUnits());
        // Float.toString gives text such as "150.0", which OK parses back.
        jTextFieldMin.setText(Float.toString(def.getMinval()));
        jTextFieldMax.setText(Float.toString(def.getMaxval()));
        jCheckBoxLog.setSelected(def.isAsLog());
        jCheckBoxWrap.setSelected(def.getWrapTrace());
        // The buttons' backgrounds are where the colours live; OK reads them back from there.
        jButtonLineColour.setBackground(def.getLineColour());
        jButtonFillColour.setBackground(def.getBackColour());
        // Boxed as a Double to match the spinner model's Double bounds and step.
        jSpinnerPenWidth.setValue((double) def.getPenWidth());
        // Enter presses OK, which validates before anything is changed.
        getRootPane().setDefaultButton(jButtonOK);
    }

    private void initComponents() {
        jLabelTitle = new JLabel("Title:");
        jLabelUnits = new JLabel("Units:");
        jLabelMin = new JLabel("Minimum:");
        jLabelMax = new JLabel("Maximum:");
        jLabelPen = new JLabel("Pen width:");
        jTextFieldTitle = new JTextField(20);
        jTextFieldUnits = new JTextField(8);
        jTextFieldMin = new JTextField(8);
        jTextFieldMax = new JTextField(8);
        // Pen width runs from 0.1 to 10 in steps of 0.1, starting at 1 until the constructor sets
        // the definition's width.
        jSpinnerPenWidth = new JSpinner(new SpinnerNumberModel(1.0, 0.1, 10.0, 0.1));
        jCheckBoxLog = new JCheckBox("Logarithmic scale");
        jCheckBoxWrap = new JCheckBox("Wrap trace");
        jButtonLineColour = new JButton("Line colour...");
        jButtonFillColour = new JButton("Fill colour...");
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");

        // Closing the window disposes it without setOK, the same as Cancel.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        // Both colour buttons share chooseColour, which changes only the pressed button's
        // background.
        jButtonLineColour.addActionListener(evt -> chooseColour(jButtonLineColour));
        jButtonFillColour.addActionListener(evt -> chooseColour(jButtonFillColour));
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(jLabelTitle).addComponent(jLabelUnits).addComponent(jLabelMin)
                                .addComponent(jLabelMax).addComponent(jLabelPen))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jTextFieldTitle).addComponent(jTextFieldUnits, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jTextFieldMin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jTextFieldMax, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jSpinnerPenWidth, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)))
                .addComponent(jCheckBoxLog)
                .addComponent(jCheckBoxWrap)
                .addGroup(layout.createSequentialGroup().addComponent(jButtonLineColour).addComponent(jButtonFillColour))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        // OK and Cancel are linked so they get one width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonCancel, jButtonOK});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelTitle).addComponent(jTextFieldTitle))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelUnits).addComponent(jTextFieldUnits))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelMin).addComponent(jTextFieldMin))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelMax).addComponent(jTextFieldMax))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelPen).addComponent(jSpinnerPenWidth))
                .addComponent(jCheckBoxLog)
                .addComponent(jCheckBoxWrap)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonLineColour).addComponent(jButtonFillColour))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    private void chooseColour(JButton button) {
        // The chooser opens on the current colour and returns null on cancel, which leaves the
        // button's colour as it was.
        Color c = JColorChooser.showDialog(this, "Colour : Select", button.getBackground());
        if (c != null) {
            button.setBackground(c);
        }
    }

    /**
     * The range must be two different numbers, both above zero for a logarithmic scale; a
     * minimum above the maximum draws the trace reversed.
     */
    private void jButtonOKActionPerformed() {
        // tryParseFloat gives null for text it cannot read, which the first check below reports.
        Float min = NumberUtils.tryParseFloat(jTextFieldMin.getText());
        Float max = NumberUtils.tryParseFloat(jTextFieldMax.getText());
        String error = null;
        if (min == null || max == null) {
            error = "The minimum and maximum must be numbers.";
        } else if (min.equals(max)) {
            error = "The minimum and maximum must differ.";
        } else if (jCheckBoxLog.isSelected() && (min <= 0 || max <= 0)) {
            error = "A logarithmic scale needs a minimum and maximum above zero.";
        }
        if (error != null) {
            JOptionPane.showMessageDialog(this, error, getTitle(), JOptionPane.WARNING_MESSAGE);
            // On any error the dialog stays open with the fields as typed, and def is untouched.
            return;
        }
        // Title and units are trimmed; an empty result is stored as it is.
        def.setTitle(jTextFieldTitle.getText().trim());
        def.setUnits(jTextFieldUnits.getText().trim());
        // min and max are non-null here because of the first check, so unboxing is safe.
        def.setMinval(min);
        def.setMaxval(max);
        def.setAsLog(jCheckBoxLog.isSelected());
        def.setWrapTrace(jCheckBoxWrap.isSelected());
        def.setLineColour(jButtonLineColour.getBackground());
        def.setBackColour(jButtonFillColour.getBackground());
        // The spinner holds a Double; it is read as a Number and narrowed to float.
        def.setPenWidth(((Number) jSpinnerPenWidth.getValue()).floatValue());
        // def is changed before the save, so if the save fails the object keeps the new values
        // while the database is rolled back.
        if (db != null) {
            try {
                db.updateLogDef(def);
                db.commit();
            } catch (SQLException sql) {
                // The rollback undoes the update before the error is shown. return skips setOK and
                // keeps the dialog open.
                db.doRollback();
                FrameRensaza.showStackError("SQL Error", sql, db);
                return;
            }
        }
        // Marks the dialog confirmed for the caller's isOK check.
        setOK();
    }

    private JButton jButtonCancel;
    private JButton jButtonFillColour;
    private JButton jButtonLineColour;
    private JButton jButtonOK;
    private JCheckBox jCheckBoxLog;
    private JCheckBox jCheckBoxWrap;
    private JLabel jLabelMax;
    private JLabel jLabelMin;
    private JLabel jLabelPen;
    private JLabel jLabelTitle;
    private JLabel jLabelUnits;
    private JSpinner jSpinnerPenWidth;
    private JTextField jTextFieldMax;
    private JTextField jTextFieldMin;
    private JTextField jTextFieldTitle;
    private JTextField jTextFieldUnits;
}
