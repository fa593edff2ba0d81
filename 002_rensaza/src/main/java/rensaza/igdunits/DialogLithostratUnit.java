/*
 * Fills a dialog from a LithostratUnit.Builder, lets the user edit it, and on OK checks the fields
 * and writes them back into that same builder before marking the dialog OK. A setup method must
 * run before the dialog is shown, because setup fills the type and lithology combos and the four
 * age and position field pairs that the OK handler reads. ageFields and xFields share one corner
 * index (0 top west, 1 top east, 2 base east, 3 base west), so index i of both arrays describes
 * the same corner. Cancel or closing the window disposes the dialog without writing to the
 * builder.
 */
package rensaza.igdunits;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import rensaza.FrameRensaza;
import rensaza.SBDialog;
import rensaza.uiutil.ColourChooser;
import rensaza.uiutil.FormLayout;
import rensaza.userconnect.SbugsSession;

import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnitBase;
import model2_1.Lithdesc;
import model2_1.Lithology;
import model2_1.LithostratUnit;
import model2_1.SBdb;

import util.SBException;
import util.exception.StackError;

/**
 * Edits one lithostratigraphic unit: its type, name, abbreviation, lithology and colour, and the
 * four corners of its shape (the west and east ages of its top and base, each at a horizontal
 * position in percent of the scheme width) with the styles of its top and base boundaries. OK
 * writes the values into the builder (getBuilder); the caller stores it.
 */
public class DialogLithostratUnit extends SBDialog {

    private LithostratUnit.Builder builder;
    /**
     * Age text in Ma per corner, indexed as labelled in initComponents.
     */
    private final JTextField[] ageFields = new JTextField[4];
    /**
     * Positions are typed as percentages; the OK handler divides by 100 before passing them to the
     * builder.
     */
    private final JTextField[] xFields = new JTextField[4];

    public DialogLithostratUnit(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setTitle("Lithostratigraphic Unit");
        // Enter in any field triggers OK.
        getRootPane().setDefaultButton(jButtonOK);
    }

    /** Edits a unit of a scheme being edited; the builder changes only with OK. */
    public void setup(LithostratUnit.Builder builder, IGDScheme scheme) {
        this.builder = builder;
        // Without a scheme, the session's database supplies the lithology list.
        SBdb db = scheme != null ? scheme.getDatabase() : SbugsSession.getDb();
        // The type combo gets one entry per level 1..nHier, so combo index equals hier - 1; the OK
        // handler relies on this when it writes hier(index + 1).
        int nHier = IGDIntervalZone.getNHier(2, true);
        for (int hier = 1; hier <= nHier; hier++) {
            jComboBoxType.addItem(IGDIntervalZone.getHierName(2, hier));
        }
        // The null first item lets the user choose no lithology; OK then passes null to the
        // builder.
        jComboBoxLith.addItem(null);
        // On a database error the message is shown and setup carries on with the lithologies added
        // so far, possibly only the null entry.
        try {
            for (Lithology lith : db.getLithdesc().getList(Lithdesc.LithType.MAIN)) {
                jComboBoxLith.addItem(lith);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
        // A builder without a name is taken as a new unit, so the title ends in "Add".
        setTitle(getTitle() + (builder.getName() != null ? " : " + builder.getName() : " : Add"));
        // Clamps the stored level into the combo range; e.g. with nHier 3, hier 5 gives min 3,
        // index 2, and hier 0 gives -1, raised to index 0.
        jComboBoxType.setSelectedIndex(Math.max(0, Math.min(nHier, builder.getHier()) - 1));
        jTextFieldName.setText(builder.getName());
        jTextFieldAbr.setText(builder.getAbr());
        jComboBoxLith.setSelectedItem(builder.getLithology());
        colourChooser.setColour(builder.getColour());
        for (int i = 0; i < 4; i++) {
            // Both numbers are shown in their plain Java string form so that the OK handler can
            // parse them back.
            ageFields[i].setText("" + builder.getAge(i));
            xFields[i].setText("" + builder.getXint(i));
        }
        jComboBoxUBnd.setSelectedItem(builder.getUBnd());
        jComboBoxLBnd.setSelectedItem(builder.getLBnd());
    }

    /** Edits a stored unit (from a chart); the caller stores getBuilder() in the scheme after OK. */
    public void setup(LithostratUnit unit, IGDScheme scheme) throws SQLException, SBException {
        // Converts the stored unit into a builder via IGDUnitBase.Builder.copyOf, casts it, and
        // continues on the builder path; errors from that conversion go to the caller.
        setup((LithostratUnit.Builder) IGDUnitBase.Builder.copyOf(unit, scheme.getDatabase()), scheme);
    }

    /**
     * The builder given to setup, carrying the edited values once OK has passed.
     */
    public LithostratUnit.Builder getBuilder() {
        return builder;
    }

    private void initComponents() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        jComboBoxType = new JComboBox<>();
        jTextFieldName = new JTextField(20);
        jTextFieldAbr = new JTextField(6);
        jComboBoxLith = new JComboBox<>();
        colourChooser = new ColourChooser();
        jComboBoxUBnd = new JComboBox<>(new DefaultComboBoxModel<>(IGDIntervalZone.Boundary.values()));
        jComboBoxLBnd = new JComboBox<>(new DefaultComboBoxModel<>(IGDIntervalZone.Boundary.values()));
        for (int i = 0; i < 4; i++) {
            ageFields[i] = new JTextField(7);
            xFields[i] = new JTextField(4);
        }
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");
        jButtonOK.addActionListener(this::jButtonOKActionPerformed);
        // Cancel only disposes; setOK is not called and the builder keeps its values.
        jButtonCancel.addActionListener(e -> dispose());
        // corners 0 top west, 1 top east, 2 base east, 3 base west
        FormLayout.layout(getContentPane(), new Component[][]{
            {new JLabel("Type:"), jComboBoxType, new JLabel("Name:"), jTextFieldName, new JLabel("Abr.:"), jTextFieldAbr},
            {new JLabel("Lithology:"), jComboBoxLith, new JLabel("Colour:"), colourChooser},
            {new JLabel(""), new JLabel("West age (Ma)"), new JLabel("at %"), new JLabel("East age (Ma)"), new JLabel("at %"),
                new JLabel("Boundary")},
            {new JLabel("Youngest:"), ageFields[0], xFields[0], ageFields[1], xFields[1], jComboBoxUBnd},
            {new JLabel("Oldest:"), ageFields[3], xFields[3], ageFields[2], xFields[2], jComboBoxLBnd}},
                jButtonOK, jButtonCancel);
        // Sizes the dialog to the form laid out above.
        pack();
    }

    /** Checks the values (a name; numbers; percentages 0-100; the base not above the top) and takes them. */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        // The name is trimmed before the empty check, so blanks alone are rejected.
        String name = jTextFieldName.getText().trim();
        if (name.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Enter a name", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Values are parsed into locals first, so a bad field leaves the builder unchanged.
        double[] ages = new double[4];
        float[] xs = new float[4];
        try {
            for (int i = 0; i < 4; i++) {
                ages[i] = Double.parseDouble(ageFields[i].getText().trim());
                // Percent becomes a fraction, e.g. "25" gives 0.25; values outside 0-100 are
                // reported through the same NumberFormatException path as unparsable text.
                xs[i] = Float.parseFloat(xFields[i].getText().trim()) / 100f;
                if (xs[i] < 0 || xs[i] > 1) {
                    throw new NumberFormatException("Positions are percentages from 0 to 100");
                }
            }
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, "Invalid number: " + nfe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Ages grow older downwards: base west (3) must not be younger than top west (0), nor base
        // east (2) than top east (1); equal ages pass. E.g. top west 10, base west 8 is rejected.
        if (ages[3] < ages[0] || ages[2] < ages[1]) {
            JOptionPane.showMessageDialog(this, "The oldest age is younger than the youngest age", getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Reached only after every check, so the builder is written all at once; hier is the combo
        // index + 1.
        builder.name(name).abr(jTextFieldAbr.getText().trim()).hier(jComboBoxType.getSelectedIndex() + 1)
                .colour(colourChooser.getColour()).lithology((Lithology) jComboBoxLith.getSelectedItem())
                .bnd(true, (IGDIntervalZone.Boundary) jComboBoxUBnd.getSelectedItem())
                .bnd(false, (IGDIntervalZone.Boundary) jComboBoxLBnd.getSelectedItem()).age(ages);
        // Positions use the same corner index as the ages.
        for (int i = 0; i < 4; i++) {
            builder.x(i, xs[i]);
        }
        setOK();
    }

    private ColourChooser colourChooser;
    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JComboBox<Lithology> jComboBoxLith;
    private JComboBox<String> jComboBoxType;
    private JComboBox<IGDIntervalZone.Boundary> jComboBoxLBnd;
    private JComboBox<IGDIntervalZone.Boundary> jComboBoxUBnd;
    private JTextField jTextFieldAbr;
    private JTextField jTextFieldName;
}
