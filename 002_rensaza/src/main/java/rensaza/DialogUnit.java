/*
 * Edits one unit of an IGDScheme in a Swing dialog, creating a new unit when `unit` is null and
 * changing an existing one otherwise. `init` picks or copies a builder that matches the scheme
 * type, fills the controls from the unit and hides the rows that type does not use. `setAgeRef`
 * lets an ordinary unit derive a boundary age from a reference unit through `DialogIGDAge`. The OK
 * handler copies the form into the same builder and checks reference levels in both directions. It
 * can then move neighbouring units' ages that matched an old boundary, adds or updates the unit,
 * commits and notifies observers. Each exception it catches while saving rolls the database back
 * first.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import model2_1.AgeConfidence;
import model2_1.Chron;
import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnit;
import model2_1.IGDUnitBase;
import model2_1.IGDUnitClass;
import model2_1.LithostratUnit;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.exception.StackError;

/**
 * Dialog state lives in two places: the Swing controls and `builder`. Both must agree before the
 * OK handler writes anything, and `setAgeRef` and `enableRefFields` keep them in step.
 */
public class DialogUnit extends SBDialog {
	
	/**
	 * Its type decides the builder class and which controls are shown. Reads, writes, permission
	 * checks, commit and rollback all go through its database.
	 */
	private final IGDScheme scheme;
    /**
     * Character limit passed to `SB.floatFieldVal` for the youngest and oldest age fields.
     * `NAMELEN` and `ABBLEN` are the limits passed to `SB.lenField` for the name and abbreviation
     * fields.
     */
    private static final int AGELEN = 8;
    private static final int NAMELEN = 80;
    private static final int ABBLEN = 80;
    
    /**
     * `setHierCombo` fills this with one name per level, so combo index i stands for hierarchy
     * level i+1. `init` converts with -1 and the OK handler with +1.
     */
    private final DefaultComboBoxModel modelHier = new DefaultComboBoxModel();
    private final DefaultComboBoxModel modelPolarity = new DefaultComboBoxModel(Chron.Polarity.values());
    /**
     * Each confidence combo gets its own model because a Swing combo box model holds the selected
     * item. One shared model would make the youngest and oldest selections move together.
     */
    private final DefaultComboBoxModel modelConfidence1 = new DefaultComboBoxModel(AgeConfidence.values());
    private final DefaultComboBoxModel modelConfidence2 = new DefaultComboBoxModel(AgeConfidence.values());
   
    /**
     * Null while adding. After a successful OK it is replaced by the unit that `addUnit` or
     * `updateUnit` returned, and it has package visibility, so code in this package can read the
     * result.
     */
    IGDUnitBase unit;
    /**
     * Holds the pending values across `init`, `setAgeRef` and the OK handler. Its concrete class
     * (IGDUnit, LithostratUnit or Chron builder) decides which fields the OK handler writes. It
     * stays null if copying an existing unit fails in `init`.
     */
    private IGDUnitBase.Builder builder;

    /** Creates new form DialogUnit */
    public DialogUnit(JDialog parent, boolean modal, IGDScheme scheme, IGDUnitBase unit) {
        // `unit` and `scheme` are assigned before `initComponents` and `init` because `init` reads
        // both. `init` also needs the controls and models that `initComponents` creates, so that
        // call must come first.
        super(parent, modal);
        this.unit = unit;
        this.scheme = scheme;
        initComponents();
        init();
    }

    /**
     * Same setup as the JDialog-owned constructor, for a dialog owned by a frame.
     */
    public DialogUnit(JFrame parent, boolean modal, IGDScheme scheme, IGDUnitBase unit) {
        super(parent, modal);
        this.unit = unit;
        this.scheme = scheme;
        initComponents();
        init();
    }
    
    /** Sets up the builder and fills the controls from the unit being edited. */
	private void init() {

        // The level names must already be in the combo before the edit branch selects index
        // `getHier()-1`. For example, a unit at level 3 selects the third name.
        setHierCombo();

        if (unit == null) {
            // Add unit
            setTitle("Unit : Add");
            // New units get an empty builder of the class that matches the scheme type. Any scheme
            // type other than the two listed gets an ordinary IGDUnit builder.
            switch (scheme.getIGDType()) {
                case 2: // lithostratigraphic
                    builder = new LithostratUnit.Builder(scheme.getDatabase());
                    break;
                case 26: // chron
                    builder = new Chron.Builder(scheme.getDatabase());
                    break;
                default:
                    builder = new IGDUnit.Builder(scheme.getDatabase());
            }
        } else {
            // Edit unit
            setTitle("Unit : Edit");
            try {
				// Editing works on a copy, so the stored unit is not changed until the OK handler
				// passes the builder to `updateUnit`. If copying throws, the error is shown,
				// `builder` stays null and the rest of the form is still filled.
				builder = IGDUnitBase.Builder.copyOf(unit, scheme.getDatabase());
			} catch (SQLException sql) {
				FrameRensaza.showStackError("SQL Error", sql, scheme.getDatabase());
			} catch (SBException sbe) {
				StackError.showStackError("Error", sbe);
			}
            // Level 1 maps to index 0. The edit branch relies on `setHierCombo` having added at
            // least `getHier()` names.
            jComboBoxUnitType.setSelectedIndex(unit.getHier()-1);
            jTextFieldUnitName.setText(unit.getName());
            // Abbreviation and comments are read only from an IGDUnit. A LithostratUnit supplies
            // only its abbreviation and a Chron supplies neither, so those fields stay empty.
            if (unit instanceof IGDUnit) {
                jTextFieldAbbreviation.setText(((IGDUnit)unit).getAbr());
                jTextAreaComments.setText(((IGDUnit) unit).getComments());
            }
            else if (unit instanceof LithostratUnit)
                jTextFieldAbbreviation.setText(((LithostratUnit)unit).getAbr());
            // Both ages are shown first as plain double text. A derived boundary below overwrites
            // its field with the value from `SB.roundToSignificantFigures`.
            jTextFieldYoungest.setText("" + unit.getUage());
            jTextFieldOldest.setText("" + unit.getLage());

            try {
                // For a derived youngest boundary, the reference unit is looked up by ID in this
                // scheme and then in the parent scheme. The result is kept in the builder's
                // `u_age_ref` so the OK handler can check its level. The reference field shows the
                // percent, a percent sign and the reference unit's text.
                if (unit instanceof IGDUnit && ((IGDUnit) unit).isAgeDerived(true)) {
                    IGDUnit.Builder b = (IGDUnit.Builder) builder;
                    b.u_age_ref = scheme.findUnit(((IGDUnit) unit).getAgeRef(true));
                    if (b.u_age_ref == null) {
                        // Parent scheme
                        IGDScheme parentScheme = scheme.getDatabase().getIGDScheme(
                                scheme.getParentSchID());
                        b.u_age_ref = parentScheme.findUnit(((IGDUnit) unit).getAgeRef(true));
                    }
                    jTextFieldYoungestRef.setText(((IGDUnit) unit).getAgePercent(true) + "% "
                            + b.u_age_ref);
                    // The displayed text, not the stored double, is what the OK handler later
                    // parses as `uAge`.
                    jTextFieldYoungest.setText(""+SB.roundToSignificantFigures(unit.getUage(), 4));
                }
                // Same lookup for the oldest boundary, kept in `l_age_ref` and shown in the oldest
                // reference field.
                if (unit instanceof IGDUnit && ((IGDUnit) unit).isAgeDerived(false)) {
                    IGDUnit.Builder b = (IGDUnit.Builder) builder;
                    b.l_age_ref = scheme.findUnit(((IGDUnit) unit).getAgeRef(false));
                    if (b.l_age_ref == null) {
                        // Parent scheme
                        IGDScheme parentScheme = scheme.getDatabase().getIGDScheme(
                                scheme.getParentSchID());
                        b.l_age_ref = parentScheme.findUnit(((IGDUnit) unit).getAgeRef(false));
                    }
                    jTextFieldOldestRef.setText(((IGDUnit) unit).getAgePercent(false) + "% "
                            + b.l_age_ref);
                    jTextFieldOldest.setText(""+SB.roundToSignificantFigures(unit.getLage(), 4));
                }
            } catch (SQLException sql) {
                // A database failure while resolving references is reported, and the dialog
                // carries on with whatever fields were already filled.
                FrameRensaza.showStackError("SQL Error", sql, scheme.getDatabase());
            }
            // The colour is held as the colour field's background. The chooser button and the OK
            // handler read and write it there.
            jTextFieldColour.setBackground(unit.getColour());
            // Only a Chron shows its polarity. Lithostratigraphic units have no confidence values,
            // so both combos are disabled. Any other unit is cast to IGDUnit for its two
            // confidences.
            if (unit instanceof Chron)
                jComboBoxPolarity.setSelectedItem(((Chron)unit).getPolarity());
            else if (unit instanceof LithostratUnit){
                jComboBoxYoungestConf.setEnabled(false);
                jComboBoxOldestConf.setEnabled(false);
            }
            else {
                jComboBoxYoungestConf.setSelectedItem(((IGDUnit)unit).getConfidence(true));
                jComboBoxOldestConf.setSelectedItem(((IGDUnit)unit).getConfidence(false));
            }
        }
        
        try {
            // Without write permission, OK is disabled and given a tooltip. With it, OK becomes
            // the root pane's default button, so Enter triggers it. If the permission check itself
            // throws, only the stack trace is printed and OK stays enabled.
            if (!scheme.canWrite(scheme.getDatabase(), null)) {
                jButtonOK.setEnabled(false);
                jButtonOK.setToolTipText("You do not have permission to edit this scheme");
            } else {
                getRootPane().setDefaultButton(jButtonOK);
            }
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
       
        // Tidy visual stuff
        switch (scheme.getIGDType()) {
            // Case 2 has no break, so lithostratigraphic schemes disable the confidence combos and
            // then run the default branch, which hides polarity. Chron schemes break before the
            // default branch, so they keep polarity visible and hide the other optional rows
            // instead.
            case 2: // lithostratigraphic
                // Disable age confidence
                jComboBoxOldestConf.setEnabled(false);
                jComboBoxYoungestConf.setEnabled(false);
            default:
                // Polarity only for chrons
                jComboBoxPolarity.setVisible(false);
                jLabelPolarity.setVisible(false);
                break;
            // A chron edits only its type, name, ages and polarity. Its age fields therefore never
            // show references, and they stay editable through `enableRefFields`.
            case 26: // chron
                // Can't edit abbreviation, comments, colour
                jTextFieldAbbreviation.setVisible(false);
                jTextAreaComments.setVisible(false);
                jLabelAbr.setVisible(false);
                jTextFieldColour.setVisible(false);
                jButtonChooseColour.setVisible(false);
                jLabelColour.setVisible(false);
                // Can't edit age refs
                jTextFieldYoungestRef.setVisible(false);
                jButtonYoungestRef.setVisible(false);
                jLabelYoungestRef.setVisible(false);
                jTextFieldOldestRef.setVisible(false);
                jButtonOldestRef.setVisible(false);
                jLabelOldestRef.setVisible(false);
                // No confidence in chronology
                jLabelOldestConf.setVisible(false);
                jLabelYoungestConf.setVisible(false);
                jComboBoxOldestConf.setVisible(false);
                jComboBoxYoungestConf.setVisible(false);
                break;
        }

        // `pack` runs after the visibility changes so the dialog is sized to the controls that
        // remain. `enableRefFields` needs the builder chosen above, so it must come last.
        pack();
        enableRefFields();
    }

    /**
     * Adds the name of each level from 1 to the count reported by `IGDIntervalZone.getNHier` for
     * the scheme type. A count of 0 leaves the combo empty.
     */
    private void setHierCombo() {
        int nHier = IGDIntervalZone.getNHier(scheme.getIGDType(), true);
        for (int hier = 1; hier <= nHier; ++hier)
            modelHier.addElement(IGDIntervalZone.getHierName(scheme.getIGDType(), hier));
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Creates every control, wires each listener to a handler method of this class and lays
        // the controls out. `init` runs afterwards, so text set here, such as the default ages, is
        // overwritten when a unit is edited.
        jButtonOK = new JButton();
        jButtonCancel = new JButton();
        jLabel1 = new JLabel();
        jComboBoxUnitType = new JComboBox<>();
        jLabel2 = new JLabel();
        jTextFieldUnitName = new JTextField();
        jLabelAbr = new JLabel();
        jTextFieldAbbreviation = new JTextField();
        jLabel4 = new JLabel();
        jTextFieldYoungest = new JTextField();
        jLabel5 = new JLabel();
        jTextFieldOldest = new JTextField();
        jLabelColour = new JLabel();
        jTextFieldColour = new JTextField();
        jButtonChooseColour = new JButton();
        jLabelPolarity = new JLabel();
        jComboBoxPolarity = new JComboBox<>();
        jLabelYoungestRef = new JLabel();
        jTextFieldYoungestRef = new JTextField();
        jButtonYoungestRef = new JButton();
        jLabelOldestRef = new JLabel();
        jTextFieldOldestRef = new JTextField();
        jButtonOldestRef = new JButton();
        jLabelYoungestConf = new JLabel();
        jComboBoxYoungestConf = new JComboBox<>();
        jLabelOldestConf = new JLabel();
        jComboBoxOldestConf = new JComboBox<>();
        jLabel3 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTextAreaComments = new JTextArea();

        // Closing the window disposes it just as Cancel does, so nothing is written to the
        // database.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        jButtonOK.setText("OK");
        // OK runs the whole validate-and-save path in `jButtonOKActionPerformed`.
        jButtonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                DialogUnit.this.jButtonOKActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                DialogUnit.this.jButtonCancelActionPerformed(evt);
            }
        });

        jLabel1.setText("Unit type:");

        // `modelHier` is still empty here. `init` fills it afterwards through `setHierCombo`.
        jComboBoxUnitType.setModel(modelHier);

        jLabel2.setText("Unit name:");

        // Focus handlers on the text fields select all the text so typing replaces it. The key
        // handlers apply the length and number checks from `SB`.
        jTextFieldUnitName.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                DialogUnit.this.jTextFieldUnitNameFocusGained(evt);
            }
        });
        jTextFieldUnitName.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                DialogUnit.this.jTextFieldUnitNameKeyTyped(evt);
            }
        });

        jLabelAbr.setText("Abbreviation:");

        jTextFieldAbbreviation.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                DialogUnit.this.jTextFieldAbbreviationFocusGained(evt);
            }
        });
        jTextFieldAbbreviation.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                DialogUnit.this.jTextFieldAbbreviationKeyTyped(evt);
            }
        });

        jLabel4.setText("Youngest:");

        // A new unit keeps 0.00 as its age unless the user edits the field.
        jTextFieldYoungest.setText("0.00");
        jTextFieldYoungest.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                DialogUnit.this.jTextFieldYoungestFocusGained(evt);
            }
        });
        jTextFieldYoungest.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                DialogUnit.this.jTextFieldYoungestKeyTyped(evt);
            }
        });

        jLabel5.setText("Oldest:");

        jTextFieldOldest.setText("0.00");
        jTextFieldOldest.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                DialogUnit.this.jTextFieldOldestFocusGained(evt);
            }
        });
        jTextFieldOldest.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                DialogUnit.this.jTextFieldOldestKeyTyped(evt);
            }
        });

        jLabelColour.setText("Colour:");

        // The field is not editable because it only displays the chosen colour as its background.
        jTextFieldColour.setEditable(false);

        jButtonChooseColour.setText("...");
        jButtonChooseColour.setToolTipText("Select colour");
        jButtonChooseColour.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                DialogUnit.this.jButtonChooseColourActionPerformed(evt);
            }
        });

        jLabelPolarity.setText("Polarity:");

        // The polarity model holds every `Chron.Polarity` value. The OK handler casts the selected
        // item back to that type.
        jComboBoxPolarity.setModel(modelPolarity);
        jComboBoxPolarity.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                DialogUnit.this.jComboBoxPolarityActionPerformed(evt);
            }
        });

        jLabelYoungestRef.setText("Derived:");

        // Reference fields are display-only. They change only through the "..." buttons, which
        // call `setAgeRef`.
        jTextFieldYoungestRef.setEditable(false);

        jButtonYoungestRef.setText("...");
        jButtonYoungestRef.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                DialogUnit.this.jButtonYoungestRefActionPerformed(evt);
            }
        });

        jLabelOldestRef.setText("Derived:");

        jTextFieldOldestRef.setEditable(false);
        jTextFieldOldestRef.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                DialogUnit.this.jTextFieldOldestRefActionPerformed(evt);
            }
        });

        jButtonOldestRef.setText("...");
        jButtonOldestRef.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                DialogUnit.this.jButtonOldestRefActionPerformed(evt);
            }
        });

        jLabelYoungestConf.setText("Confidence:");

        // Separate models for the two confidence combos, set here once. The OK handler casts each
        // selection to `AgeConfidence`.
        jComboBoxYoungestConf.setModel(modelConfidence1);

        jLabelOldestConf.setText("Confidence:");

        jComboBoxOldestConf.setModel(modelConfidence2);

        jLabel3.setText("Comments:");

        // Line wrap with 20 columns and 5 rows keeps the comments box fixed in size, because the
        // dialog is not resizable.
        jTextAreaComments.setColumns(20);
        jTextAreaComments.setLineWrap(true);
        jTextAreaComments.setRows(5);
        jScrollPane1.setViewportView(jTextAreaComments);

        // The horizontal group puts a right-aligned OK/Cancel row above a column of labels beside
        // a column of fields. The vertical group stacks type, name with abbreviation, youngest,
        // oldest, colour, polarity, comments and the buttons.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap(305, Short.MAX_VALUE)
                .add(jButtonOK)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonCancel)
                .add(10, 10, 10))
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, jLabelPolarity)
                    .add(GroupLayout.TRAILING, jLabelColour)
                    .add(GroupLayout.TRAILING, jLabel3)
                    .add(GroupLayout.TRAILING, jLabel5)
                    .add(GroupLayout.TRAILING, jLabel4)
                    .add(GroupLayout.TRAILING, jLabel2)
                    .add(GroupLayout.TRAILING, jLabel1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                            .add(GroupLayout.LEADING, jTextFieldOldest)
                            .add(GroupLayout.LEADING, jTextFieldYoungest, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabelYoungestRef)
                            .add(layout.createSequentialGroup()
                                .add(jLabelOldestRef)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jTextFieldOldestRef, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)))
                    .addPreferredGap(LayoutStyle.UNRELATED)
                    .add(layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                            .add(jButtonYoungestRef, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(jLabelYoungestConf)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(jComboBoxYoungestConf, 0, 72, Short.MAX_VALUE))
                        .add(layout.createSequentialGroup()
                            .add(jButtonOldestRef, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(jLabelOldestConf)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(jComboBoxOldestConf, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                    .add(GroupLayout.TRAILING, jComboBoxUnitType, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(jTextFieldYoungestRef, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
                            .add(jTextFieldUnitName, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE))
                        .add(18, 18, 18)
                        .add(jLabelAbr)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jTextFieldAbbreviation))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                            .add(GroupLayout.LEADING, jComboBoxPolarity, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(layout.createSequentialGroup()
                                .add(jTextFieldColour, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jButtonChooseColour, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)))
                        .add(0, 0, Short.MAX_VALUE))
                    .add(jScrollPane1))
                .addContainerGap())
        );

        // OK and Cancel are given equal widths.
        layout.linkSize(new Component[] {jButtonCancel, jButtonOK}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jComboBoxUnitType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jTextFieldUnitName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel2)
                    .add(jLabelAbr)
                    .add(jTextFieldAbbreviation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(jTextFieldYoungest, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabelYoungestRef)
                    .add(jTextFieldYoungestRef, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jButtonYoungestRef)
                    .add(jLabelYoungestConf)
                    .add(jComboBoxYoungestConf, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel5)
                    .add(jTextFieldOldest, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabelOldestRef)
                    .add(jTextFieldOldestRef, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jButtonOldestRef)
                    .add(jLabelOldestConf)
                    .add(jComboBoxOldestConf, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelColour)
                    .add(jTextFieldColour, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jButtonChooseColour))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelPolarity)
                    .add(jComboBoxPolarity, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel3)
                    .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButtonCancel)
                    .add(jButtonOK))
                .addContainerGap())
        );

        // Sizes the dialog for all controls. `init` packs again after hiding rows.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonChooseColourActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonChooseColourActionPerformed
        // `showDialog` returns null when the user cancels, so the previous colour stays.
        Color colour =JColorChooser.showDialog(this, "Unit Colour : Select", jTextFieldColour.getBackground());
        if (colour != null) {
            jTextFieldColour.setBackground(colour);
        }
    }//GEN-LAST:event_jButtonChooseColourActionPerformed

    private void jTextFieldAbbreviationFocusGained(FocusEvent evt) {//GEN-FIRST:event_jTextFieldAbbreviationFocusGained
        jTextFieldAbbreviation.setSelectionStart(0);
        // Selecting from 0 to the text length highlights everything, so the first keystroke
        // replaces the old abbreviation.
        jTextFieldAbbreviation.setSelectionEnd(jTextFieldAbbreviation.getText().length());
    }//GEN-LAST:event_jTextFieldAbbreviationFocusGained

    private void jTextFieldAbbreviationKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldAbbreviationKeyTyped
        // `SB.lenField` checks the keystroke against `ABBLEN`, and a true result triggers a beep.
        // The name field below does the same with `NAMELEN`.
        if (SB.lenField(jTextFieldAbbreviation, ABBLEN, evt)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldAbbreviationKeyTyped

    private void jTextFieldUnitNameKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldUnitNameKeyTyped
        if (SB.lenField(jTextFieldUnitName, NAMELEN, evt)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldUnitNameKeyTyped

    private void jTextFieldUnitNameFocusGained(FocusEvent evt) {//GEN-FIRST:event_jTextFieldUnitNameFocusGained
        jTextFieldUnitName.setSelectionStart(0);
        jTextFieldUnitName.setSelectionEnd(jTextFieldUnitName.getText().length());
    }//GEN-LAST:event_jTextFieldUnitNameFocusGained

    private void jTextFieldOldestKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldOldestKeyTyped
        // `SB.floatFieldVal` checks the keystroke against the age field and `AGELEN`, and a true
        // result beeps. The youngest field uses the same call.
        if (SB.floatFieldVal(jTextFieldOldest, AGELEN, evt, false)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldOldestKeyTyped

    private void jTextFieldOldestFocusGained(FocusEvent evt) {//GEN-FIRST:event_jTextFieldOldestFocusGained
        jTextFieldOldest.setSelectionStart(0);
        jTextFieldOldest.setSelectionEnd(jTextFieldOldest.getText().length());
    }//GEN-LAST:event_jTextFieldOldestFocusGained

    private void jTextFieldYoungestFocusGained(FocusEvent evt) {//GEN-FIRST:event_jTextFieldYoungestFocusGained
        jTextFieldYoungest.setSelectionStart(0);
        jTextFieldYoungest.setSelectionEnd(jTextFieldYoungest.getText().length());

    }//GEN-LAST:event_jTextFieldYoungestFocusGained

    private void jTextFieldYoungestKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldYoungestKeyTyped
        if (SB.floatFieldVal(jTextFieldYoungest, AGELEN, evt, false)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldYoungestKeyTyped

    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        // Cancel disposes the dialog without touching the database. Changes already made to
        // `builder`, for example by `setAgeRef`, go with it.
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        // Copies the form into `builder` and then writes inside one database transaction. It ends
        // with commit on success or rollback on any caught exception. A return for invalid input
        // leaves the dialog open and makes no write, so the user can correct the input and press
        // OK again.
        try {
            // Validate and enter entered values
            //
            // Name
            String name = jTextFieldUnitName.getText();
            // An empty name stops here, before any builder or database change.
            if (name.isEmpty()) {
                JOptionPane.showMessageDialog(this, "Enter a unit name", "Warning",
					JOptionPane.WARNING_MESSAGE);
                return;
            }
            // Name first, then level. The level is the combo index plus one, so index 0 becomes
            // level 1.
            this.builder.name(name);
            // Hier
            this.builder.hier(jComboBoxUnitType.getSelectedIndex()+1);
            // Age
            double uAge = Double.parseDouble(jTextFieldYoungest.getText());
            // `parseDouble` throws `NumberFormatException` on text such as "abc" or an empty
            // field. As a `RuntimeException`, it reaches the last catch, which rolls back and
            // shows the error.
            double lAge = Double.parseDouble(jTextFieldOldest.getText());
            // Ages grow towards the oldest boundary, so oldest must be at least youngest. Youngest
            // 5 with oldest 10 passes, youngest 10 with oldest 5 stops here, and equal values
            // pass.
            if (lAge < uAge) {
                JOptionPane.showMessageDialog(this, "Oldest age is less than youngest age", "Warning",
					JOptionPane.WARNING_MESSAGE);
				return;
            }
            // These lists carry matching neighbour units from the prompts to the writes after
            // `updateUnit`. They stay null for new units and for non-IGDUnit builders, and
            // `updateAgeList` treats null as nothing to do.
            List<IGDUnit> toUpdateUageToNewTop = null,
                          toUpdateUageToNewBase = null,
                          toUpdateLageToNewTop = null,
                          toUpdateLageToNewBase = null;
            // Both flags stay false unless an existing ordinary unit moved a boundary, so the
            // post-update writes run only in that case.
            boolean updateTopAge = false, updateBaseAge = false;
            double origUage = 0, origLage = 0;
            // Two ages count as equal when they differ by less than `AGEMIN`. An old top of 10.0
            // and a new top of 10.0000005 is therefore not a change.
            final double AGEMIN = 0.000001;

            // Only ordinary units go through reference checks and neighbour-age prompts. The other
            // two builder types just take the typed values.
            if (this.builder instanceof IGDUnit.Builder) {
                IGDUnit.Builder unitBuilder = (IGDUnit.Builder) this.builder;
                // Abbreviation, colour, comments
                unitBuilder.abr(jTextFieldAbbreviation.getText())
                        .colour(jTextFieldColour.getBackground()).comments(jTextAreaComments.getText());
                // Confidence
                unitBuilder.getigdAge(true).setConfidence((AgeConfidence) jComboBoxYoungestConf.getSelectedItem());
                unitBuilder.getigdAge(false).setConfidence((AgeConfidence) jComboBoxOldestConf.getSelectedItem());
                // Dates
                if (unitBuilder.getigdAge(true).getRefID() == 0)
                    unitBuilder.age(true, uAge);
                // Each typed age is applied only when that boundary's reference ID is 0. A derived
                // boundary keeps the age computed in `setAgeRef`, which is why `enableRefFields`
                // makes its text field read-only.
                if (unitBuilder.getigdAge(false).getRefID() == 0)
                    unitBuilder.age(false, lAge);
                // Check age references
                if (unitBuilder.u_age_ref != null
                        && scheme.findUnit(unitBuilder.u_age_ref.getName()) != null
                        && unitBuilder.u_age_ref.getHier() >= this.builder.getHier()) {
					// A reference unit found by name in this scheme must have a lower level number
					// than this unit. For this unit at level 3, a reference at level 2 passes and
					// one at level 3 or 4 is refused. A reference that exists only in the parent
					// scheme is not found here, so it skips this check.
					JOptionPane.showMessageDialog(this,
                            "Illegal youngest boundary unit reference: boundary age must be derived from higher level unit.\n" +
                            "Update unit type or youngest boundary unit relationship", getTitle(),
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }
                if (unitBuilder.l_age_ref != null 
                        && scheme.findUnit(unitBuilder.l_age_ref.getName()) != null
                        && unitBuilder.l_age_ref.getHier() >= this.builder.getHier()) {
					// Same level rule for the oldest boundary's reference.
					JOptionPane.showMessageDialog(this,
                            "Illegal oldest boundary unit reference: boundary age must be derived from higher level unit.\n" +
                            "Update unit type or oldest boundary unit relationship", getTitle(),
                            JOptionPane.WARNING_MESSAGE);
					return;
                }
                // Editing existing unit: units whose ages are derived from this unit must stay
                // at a lower level than the new unit type.
                if (unit != null) {
                    // Reverse check: each scheme unit whose top or base refers to this unit's ID
                    // must have a higher level number than the new level. If this unit moves to
                    // level 3, a dependant at level 2 or 3 blocks the change and one at level 4
                    // does not.
                    for (IGDUnit base : scheme.getUnits()) {
                        for (boolean b : new boolean[]{true, false}) {
                            if (base.getAgeRef(b) == unit.getUnitID() && base.getHier() <= this.builder.getHier()) {
                                JOptionPane.showMessageDialog(this,
                                        "Can't change unit type because this unit is referenced by '"
                                        + base + "' at "
                                        + IGDIntervalZone.getHierName(scheme.getIGDType(), base.getHier()) + " level\n"
                                        + "(boundary age must be derived from higher level unit)",
                                        getTitle(), JOptionPane.WARNING_MESSAGE);
                                return;
                            }
                        }
                    }
                    // The original ages come from the stored unit. A boundary counts as changed
                    // only when the builder's value differs from it by more than `AGEMIN`.
                    origUage = ((IGDUnit) unit).getUage();
                    origLage = ((IGDUnit) unit).getLage();
                    updateTopAge = Math.abs(origUage - this.builder.getUage()) > AGEMIN;
                    updateBaseAge = Math.abs(origLage - this.builder.getLage()) > AGEMIN;

                    if (updateTopAge) {
                        // User may want to update other units whose top or base age equals the old top (youngest) age
                        toUpdateUageToNewTop = new LinkedList<IGDUnit>();
                        toUpdateLageToNewTop = new LinkedList<IGDUnit>();
                        // Collects other units whose top or base equals the old top within
                        // `AGEMIN`. A unit with a derived top is skipped entirely, so its base is
                        // not offered here even if it is typed.
                        for (IGDUnit base : scheme.getUnits()) {
                            if (base.getUnitID() == this.builder.getOriginalID()
                                    || base.isAgeDerived(true))
                            continue; // exclude this unit and units with a derived top age
                            // top
                            if (Math.abs(origUage - base.getUage()) < AGEMIN && !base.isAgeDerived(true))
                                toUpdateUageToNewTop.add(base);
                            // base
                            if (Math.abs(origUage - base.getLage()) < AGEMIN && !base.isAgeDerived(false))
                                toUpdateLageToNewTop.add(base);
                        }
                        // The prompt appears only when something matched. Cancel returns before
                        // this unit is written or committed. No clears both lists, so the later
                        // `updateAgeList` calls on them write nothing.
                        if (!toUpdateUageToNewTop.isEmpty() || !toUpdateLageToNewTop.isEmpty()) {
                            String msg = "Update other unit ages to new upper age?\n";
                            for (IGDUnit u : toUpdateUageToNewTop)
                                msg += "Top: " + u.getName() + "\n";
                            for (IGDUnit u : toUpdateLageToNewTop)
                                msg += "Base: " + u.getName() + "\n";
                            int opt = JOptionPane.showConfirmDialog(this, msg, getTitle(),
                                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                            if (opt == JOptionPane.CANCEL_OPTION)  // cancel
                                return;
                            // Yes writes one list now, before this unit is updated, and the other
                            // after `updateUnit`, chosen by direction. For example, if the top
                            // moves from 10 to 8, bases equal to 10 become 8 here and tops equal
                            // to 10 become 8 once this unit is saved. If the top moves from 10 to
                            // 12, tops move first and bases after.
                            if (opt == JOptionPane.YES_OPTION) {  // Yes
                                // Update dependent ages to updated top age
                                if (origUage > this.builder.getUage())
                                    updateAgeList(false, this.builder.getUage(), toUpdateLageToNewTop);
                                else if (origUage < this.builder.getUage()) 
                                    updateAgeList(true, this.builder.getUage(), toUpdateUageToNewTop);
                            }
                            else {  // No
                                toUpdateUageToNewTop.clear();
                                toUpdateLageToNewTop.clear();
                            }
                        }
                    }
                    if (updateBaseAge) {
                        // User may want to update other units whose top or base age equals the old base (oldest) age
                        toUpdateUageToNewBase = new LinkedList<IGDUnit>();
                        toUpdateLageToNewBase = new LinkedList<IGDUnit>();
                        // For the base boundary only this unit is excluded. Each neighbour is
                        // checked per boundary, so a unit with a derived top but a typed base can
                        // still have its base listed.
                        for (IGDUnit base : scheme.getUnits()) {
                            if (base.getUnitID() == this.builder.getOriginalID())
                                continue; // exclude this unit
                            // top
                            if (Math.abs(origLage - base.getUage()) < AGEMIN && !base.isAgeDerived(true))
                                toUpdateUageToNewBase.add(base);
                            // base
                            if (Math.abs(origLage - base.getLage()) < AGEMIN && !base.isAgeDerived(false))
                                toUpdateLageToNewBase.add(base);
                        }
                        // Same prompt as for the top. Cancel leaves, No clears both lists, and Yes
                        // splits the writes around this unit's update.
                        if (!toUpdateUageToNewBase.isEmpty() || !toUpdateLageToNewBase.isEmpty()) {
                            String msg = "Update other unit ages to new lower age?\n";
                            for (IGDUnit u : toUpdateUageToNewBase)
                                msg += "Top: " + u.getName() + "\n";
                            for (IGDUnit u : toUpdateLageToNewBase)
                                msg += "Base: " + u.getName() + "\n";
                            int opt = JOptionPane.showConfirmDialog(this, msg, getTitle(),
                                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                            if (opt == JOptionPane.CANCEL_OPTION)  // cancel
                                 return;
                            // Mirror of the top case. If the base moves from 20 to 25, matching
                            // tops move now and matching bases after `updateUnit`. If it moves
                            // from 20 to 15, matching bases move now and matching tops after.
                            if (opt == JOptionPane.YES_OPTION) {  // Yes
                                // Update dependent ages to updated base age
                                if (origLage < this.builder.getLage())
                                    updateAgeList(true, this.builder.getLage(), toUpdateUageToNewBase);
                                else if (origLage > this.builder.getLage()) 
                                    updateAgeList(false, this.builder.getLage(), toUpdateLageToNewBase);
                            }
                            else {  // No
                                toUpdateUageToNewBase.clear();
                                toUpdateLageToNewBase.clear();
                            }
                        }
                    }
                }
            } else if (this.builder instanceof LithostratUnit.Builder) {
                // Lithostratigraphic units take abbreviation and colour but no comments or
                // confidence. Their ages go in as a four-element array holding the youngest twice
                // and then the oldest twice, so 5 and 10 give {5, 5, 10, 10}.
                LithostratUnit.Builder unitBuilder = (LithostratUnit.Builder) builder;
                unitBuilder.abr(jTextFieldAbbreviation.getText())
                        .colour(jTextFieldColour.getBackground());
                double[] age = new double[4];
                age[0] = age[1] = uAge;
                age[2] = age[3] = lAge;
                unitBuilder.age(age);
            } else if (this.builder instanceof Chron.Builder) {
                // Chrons store only the polarity and the two typed ages, so no reference or
                // neighbour logic applies.
                Chron.Builder chronBuilder = (Chron.Builder) this.builder;
                chronBuilder.polarity((Chron.Polarity) jComboBoxPolarity.getSelectedItem());
                chronBuilder.uAge(uAge).lAge(lAge);
            }
           
            // Insert or update unit
            if (unit == null)
                unit = scheme.addUnit(this.builder);
            else {
                // For an edit, each changed boundary's remaining neighbour list is written here,
                // after this unit's own update. Lists that are null or were emptied by a No answer
                // write nothing.
                unit = scheme.updateUnit(this.builder);
                if (updateTopAge) {
                    if (origUage > this.builder.getUage())
                        updateAgeList(true, this.builder.getUage(), toUpdateUageToNewTop);
                    else if (origUage < this.builder.getUage())
                        updateAgeList(false, this.builder.getUage(), toUpdateLageToNewTop);
                }
                if (updateBaseAge) {
                    if (origLage < this.builder.getLage())
                        updateAgeList(false, this.builder.getLage(), toUpdateLageToNewBase);
                    else if (origLage > this.builder.getLage())
                        updateAgeList(true, this.builder.getLage(), toUpdateUageToNewBase);
                }
            }
           
            // Nothing is made permanent before this commit. Observers are notified only after it,
            // and `setOK` runs last, so a failure in either earlier step skips it.
            scheme.getDatabase().commit();
            scheme.notifyObservers();
            setOK();
        } catch (InvalidFieldException e) {
            // An `InvalidFieldException` from the builders or the scheme is shown with its message
            // after rollback, and the dialog stays open for correction.
            scheme.getDatabase().doRollback();
            JOptionPane.showMessageDialog(this, "Cannot update unit:\n" + e.getMessage(), getTitle(),
                    JOptionPane.WARNING_MESSAGE);
        } catch (SQLException ex) {
            // Every error rolls back before it is reported.
            scheme.getDatabase().doRollback();
            FrameRensaza.showStackError("SQL Error", ex, scheme.getDatabase());
        } catch (SBException sbe) {
            scheme.getDatabase().doRollback();
            StackError.showStackError("Error", sbe);
        } catch (RuntimeException re) {
            // Runtime exceptions roll back as well, including a non-numeric age from
            // `parseDouble`.
            scheme.getDatabase().doRollback();
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Sets the top age (`updateTop` true) or the base age of each listed unit to `newAge`, through
     * a copied builder and `updateUnit`. Each unit is removed from the list once written, so a
     * finished call leaves the list empty, and a null list returns at once. Exceptions propagate
     * to the OK handler, which rolls back the whole transaction.
     */
    private void updateAgeList(boolean updateTop, double newAge, List<IGDUnit> toUpdate)
            throws SQLException, SBException, InvalidFieldException {
        if (toUpdate == null)
            return;
        for (Iterator<IGDUnit> it = toUpdate.iterator(); it.hasNext();) {
            IGDUnit u = it.next();
            IGDUnit.Builder updateBuilder = IGDUnit.Builder.copyOf(u, scheme.getDatabase());
            updateBuilder.age(updateTop, newAge);
            scheme.updateUnit(updateBuilder);
            // Removing through the iterator avoids `ConcurrentModificationException` while the
            // loop walks the same list.
            it.remove();
        }
    }

    private void jButtonYoungestRefActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonYoungestRefActionPerformed
        setAgeRef(true);
    }//GEN-LAST:event_jButtonYoungestRefActionPerformed

    private void jButtonOldestRefActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOldestRefActionPerformed
        setAgeRef(false);
    }//GEN-LAST:event_jButtonOldestRefActionPerformed

    private void jTextFieldOldestRefActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jTextFieldOldestRefActionPerformed
    }//GEN-LAST:event_jTextFieldOldestRefActionPerformed

    private void jComboBoxPolarityActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxPolarityActionPerformed
    }//GEN-LAST:event_jComboBoxPolarityActionPerformed
    
    /**
     * Lets the user pick a reference unit and percent for the youngest boundary (`upper` true) or
     * the oldest one through `DialogIGDAge`. It then updates the builder and the matching age and
     * reference fields. A parent scheme is required, and builders other than `IGDUnit.Builder`
     * return without any change.
     */
    private void setAgeRef(boolean upper) {
        try {
            IGDScheme parentScheme = scheme.getDatabase().getIGDScheme(scheme.getParentSchID());
            if (parentScheme == null) {
                JOptionPane.showMessageDialog(this, "You must set a parent scheme.",
                        getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            // Only ordinary unit builders hold age references.
            if (!(builder instanceof IGDUnit.Builder))
                return;
            IGDUnitClass ageRef = null;
            // The starting reference comes from the stored unit, not the builder. It is searched
            // first in this scheme and then in the parent, as in `init`, and it stays null for a
            // new unit.
            if (unit instanceof IGDUnit && ((IGDUnit) unit).isAgeDerived(upper)) {
                ageRef = scheme.findUnit(((IGDUnit) unit).getAgeRef(upper));
                if (ageRef == null) // Try parent scheme
                    ageRef = parentScheme.findUnit(((IGDUnit) unit).getAgeRef(upper));
            }
            // The builder's current percent for that boundary is passed in as the starting value.
            // `isOK` and the chosen reference are read once `setVisible` returns.
            DialogIGDAge dialog = new DialogIGDAge(this, true,
                    parentScheme, scheme, null, scheme.getName(),
                    ageRef, ((IGDUnit.Builder) builder).getigdAge(upper).getPercent(), unit);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);

            if (dialog.isOK()) {
                IGDUnit.Builder unitBuilder = (IGDUnit.Builder) builder;
                // Taken before the reference changes, because the else branch below needs this
                // value.
                double currentAge = upper ? unitBuilder.getUage() : unitBuilder.getLage();
                // A chosen IGDUnit stores its ID as the reference. Any other result, including
                // null, stores 0, the value that `enableRefFields` and the OK handler test for "no
                // reference".
                if (dialog.ageRef instanceof IGDUnit) {
                    unitBuilder.ageRef(upper, ((IGDUnit) dialog.ageRef).getUnitID());
                } else {
                    unitBuilder.ageRef(upper, 0);
					// Clearing the age reference resets the age, so re-set the current age
					if (upper)
						unitBuilder.age(true, currentAge);
					else
						unitBuilder.age(false, currentAge);
                }
				
                // The percent from the dialog is stored either way. `calcAge` recomputes the
                // boundary age from the reference only when one was chosen.
                unitBuilder.ageVal(upper, dialog.refVal);
                if (dialog.ageRef != null)
                    unitBuilder.getigdAge(upper).calcAge(dialog.ageRef);

                (upper ? jTextFieldYoungest : jTextFieldOldest).setText("" + unitBuilder.getigdAge(upper).getAge());
                (upper ? jTextFieldYoungestRef : jTextFieldOldestRef).setText(
                        unitBuilder.getigdAge(upper).getRefID() > 0 ? unitBuilder.getigdAge(upper).getPercent() + "% " + dialog.ageRef : "");

                // The reference object is kept for the level check in the OK handler. The display
                // just above shows reference text only when the stored ID is above 0 and is blank
                // otherwise.
                if (upper)
                    unitBuilder.u_age_ref = dialog.ageRef;
                else	
                    unitBuilder.l_age_ref = dialog.ageRef;
            }
            // Runs even when the dialog was cancelled, so the age fields' editability always
            // follows the builder's reference IDs.
            enableRefFields();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, scheme.getDatabase());
        }
    }

    /**
     * Age fields stay editable for lithostratigraphic and chron builders, and also when `builder`
     * is null. For an IGDUnit builder, a field is read-only while that boundary's reference ID is
     * non-zero.
     */
    private void enableRefFields() {
        jTextFieldYoungest.setEditable(!(builder instanceof IGDUnit.Builder) || ((IGDUnit.Builder) builder).getigdAge(true).getRefID() == 0);
        jTextFieldOldest.setEditable(!(builder instanceof IGDUnit.Builder) || ((IGDUnit.Builder) builder).getigdAge(false).getRefID() == 0);
    }
    // Variables declaration//GEN-BEGIN:variables
    private JButton jButtonCancel;
    private JButton jButtonChooseColour;
    private JButton jButtonOK;
    private JButton jButtonOldestRef;
    private JButton jButtonYoungestRef;
    /**
     * Raw combo box fields. The OK handler's casts to `AgeConfidence` and `Chron.Polarity` depend
     * on the models set in `initComponents`.
     */
    private JComboBox jComboBoxOldestConf;
    private JComboBox jComboBoxPolarity;
    private JComboBox jComboBoxUnitType;
    private JComboBox jComboBoxYoungestConf;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabelAbr;
    private JLabel jLabelColour;
    private JLabel jLabelOldestConf;
    private JLabel jLabelOldestRef;
    private JLabel jLabelPolarity;
    private JLabel jLabelYoungestConf;
    private JLabel jLabelYoungestRef;
    private JScrollPane jScrollPane1;
    private JTextArea jTextAreaComments;
    private JTextField jTextFieldAbbreviation;
    /**
     * The unit colour is this field's background, not its text.
     */
    private JTextField jTextFieldColour;
    private JTextField jTextFieldOldest;
    private JTextField jTextFieldOldestRef;
    private JTextField jTextFieldUnitName;
    private JTextField jTextFieldYoungest;
    private JTextField jTextFieldYoungestRef;
    // End of variables declaration//GEN-END:variables
}
