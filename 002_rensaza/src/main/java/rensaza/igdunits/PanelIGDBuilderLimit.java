/*
 * Shows and edits one age limit of a unit: a typed age, or an age derived from a reference unit
 * and a percentage through it, plus a confidence. setup must be called before use; it stores the
 * scheme, the unit's builder and the list of other units, which the reference button later filters
 * into candidates for DialogIGDAge. refUnit and percent together are the shared state: showRef,
 * getAge and getIGDAge all read them, and while refUnit is set the age field is locked and
 * rewritten from the reference. An optional ISelectedHierProvider supplies the level chosen in the
 * surrounding dialog; without it the builder's level is used.
 */
package rensaza.igdunits;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import rensaza.DialogIGDAge;
import rensaza.FrameRensaza;

import model2_1.AgeConfidence;
import model2_1.IGDScheme;
import model2_1.IGDUnit;
import model2_1.IGDUnitBase;
import model2_1.IGDUnitClass;

/**
 * One age limit (youngest or oldest) of a unit in DialogIGDUnitBuilder: the age, its confidence,
 * and optionally the unit it is derived from with the percentage of the way through that unit.
 * While a reference unit is set the age follows from it and cannot be typed.
 */
public class PanelIGDBuilderLimit extends JPanel {

    /**
     * Optional; when null the reference button falls back to builder.getHier().
     */
    private ISelectedHierProvider hierProvider;
    private IGDScheme scheme;
    private IGDUnit.Builder builder;
    private List<IGDUnitBase.Builder> otherBuilders;
    /**
     * Null means the age is typed by the user.
     */
    private IGDUnitClass refUnit;
    /**
     * Used only while refUnit is set: 0 gives the reference's Uage, 100 its Lage.
     */
    private int percent;

    public PanelIGDBuilderLimit() {
        initComponents();
        // Default label; its first letter also sets the default percentage offered by the
        // reference dialog ("Y" gives 0, anything else 100).
        setLimitName("Youngest");
    }

    public void setLimitName(String name) {
        jLabelName.setText(name);
    }

    public JLabel getFirstLabel() {
        return jLabelName;
    }

    public void setSelectedHierProvider(ISelectedHierProvider provider) {
        this.hierProvider = provider;
    }

    /** Shows a limit of the unit being edited; the other units may be chosen as references. */
    public void setup(IGDScheme scheme, IGDUnit.Builder builder, List<IGDUnitBase.Builder> otherBuilders,
            IGDUnit.IGDAge age, IGDUnitClass ref) {
        this.scheme = scheme;
        this.builder = builder;
        this.otherBuilders = otherBuilders;
        this.refUnit = ref;
        // Percent is kept even without a reference, so a later reference choice starts from it
        // only when refUnit is set.
        this.percent = age.getPercent();
        jTextFieldAge.setText("" + age.getAge());
        jComboBoxConfidence.setSelectedItem(age.getConfidence());
        // Must follow setting the age text, because with a reference showRef overwrites the typed
        // age.
        showRef();
    }

    public IGDUnitClass getRefUnit() {
        return refUnit;
    }

    /**
     * Unlocks the age field; the field keeps the last derived age text as the typed value.
     */
    public void clearRefUnit() {
        refUnit = null;
        showRef();
    }

    /** The age shown: derived from the reference unit when there is one, else as typed (0 if not a number). */
    public double getAge() {
        if (refUnit != null) {
            // Linear interpolation through the reference; e.g. Uage 10, Lage 20, percent 25 gives
            // 10 + 0.25 * 10 = 12.5 Ma.
            return refUnit.getUage() + percent / 100.0 * (refUnit.getLage() - refUnit.getUage());
        }
        try {
            return Double.parseDouble(jTextFieldAge.getText().trim());
        } catch (NumberFormatException e) {
            // Unparsable or empty text silently yields 0.
            return 0;
        }
    }

    /** The limit as entered: age, confidence, reference and percentage. */
    public IGDUnit.IGDAge getIGDAge() {
        // A throwaway builder, filled for one limit and read back with the same flag to produce
        // the IGDAge.
        IGDUnit.Builder b = new IGDUnit.Builder(null);
        b.age(true, getAge()).ageVal(true, percent).confidence(true, (AgeConfidence) jComboBoxConfidence.getSelectedItem());
        // Only IGDUnitBase references carry a unit id; any other reference, or none, records 0.
        b.ageRef(true, refUnit instanceof IGDUnitBase ? ((IGDUnitBase) refUnit).getUnitID() : 0);
        return b.getigdAge(true);
    }

    private void showRef() {
        // E.g. "25% " followed by the reference's name, or empty without a reference.
        jTextFieldRef.setText(refUnit != null ? percent + "% " + refUnit.getName() : "");
        jTextFieldAge.setEditable(refUnit == null);
        if (refUnit != null) {
            // Rounded to six significant figures for display only; getAge still returns the exact
            // value.
            jTextFieldAge.setText("" + util.SB.roundToSignificantFigures(getAge(), 6));
        }
    }

    /** Lets the user choose the reference unit from the parent scheme and the higher-level units. */
    private void jButtonRefActionPerformed(ActionEvent evt) {
        try {
            // The level chosen in the surrounding dialog wins, since it may differ from the
            // builder until OK.
            int hier = hierProvider != null ? hierProvider.getSelectedHier() : builder.getHier();
            List<IGDUnitBase.Builder> candidates = new ArrayList<>();
            for (IGDUnitBase.Builder b : otherBuilders) {
                // Excludes the unit itself and units at the same or a lower level; e.g. hier 3
                // offers levels 1 and 2.
                if (b != builder && b.getHier() < hier) {
                    candidates.add(b);
                }
            }
            // The parent scheme is looked up only when the scheme has a positive parent id.
            IGDScheme parentScheme = scheme != null && scheme.getParentSchID() > 0
                    ? scheme.getDatabase().getIGDScheme(scheme.getParentSchID()) : null;
            DialogIGDAge dialog = new DialogIGDAge(SwingUtilities.getWindowAncestor(this), true, parentScheme, scheme,
                    candidates, scheme != null ? scheme.getName() : "", refUnit, refUnit != null ? percent
                    : jLabelName.getText().startsWith("Y") ? 0 : 100, builder);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                // When the dialog drops the reference, the unrounded derived age is written into
                // the field first, because getAge can compute it only while refUnit is still set.
                if (refUnit != null && dialog.ageRef == null) {
                    jTextFieldAge.setText("" + getAge());
                }
                refUnit = dialog.ageRef;
                // Percent is taken from the dialog even when no reference was chosen.
                percent = dialog.refVal;
                showRef();
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, scheme.getDatabase());
        }
    }

    private void initComponents() {
        jLabelName = new JLabel();
        jTextFieldAge = new JTextField(8);
        JLabel jLabelMa = new JLabel("Ma");
        jComboBoxConfidence = new JComboBox<>(AgeConfidence.values());
        JLabel jLabelFrom = new JLabel("from");
        jTextFieldRef = new JTextField(14);
        jButtonRef = new JButton("...");

        // Read-only; only the button changes the reference.
        jTextFieldRef.setEditable(false);
        jTextFieldRef.setBackground(new java.awt.Color(255, 255, 204));
        jButtonRef.setToolTipText("Derive the age from another unit");
        jButtonRef.addActionListener(this::jButtonRefActionPerformed);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createSequentialGroup()
            .addComponent(jLabelName)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jTextFieldAge, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jLabelMa)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jComboBoxConfidence, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jLabelFrom)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jTextFieldRef, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButtonRef));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(jLabelName)
            .addComponent(jTextFieldAge, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(jLabelMa)
            .addComponent(jComboBoxConfidence, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(jLabelFrom)
            .addComponent(jTextFieldRef, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(jButtonRef));
    }

    private JButton jButtonRef;
    private JComboBox<AgeConfidence> jComboBoxConfidence;
    private JLabel jLabelName;
    private JTextField jTextFieldAge;
    private JTextField jTextFieldRef;
}
