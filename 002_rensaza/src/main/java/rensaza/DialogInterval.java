/*
 * Sets up a dialog for a well interpretation interval of type igdType, then saves that interval.
 * Its combo boxes list that type's schemes, sorted, and its hierarchy levels. It then loads either
 * an existing zone's values or the presets of a new zone. fillUnits rebuilds the upper and lower
 * unit lists from the selected scheme and level, and runs again on each later change of either.
 * The "..." buttons replace topSample or baseSample through DialogSelectSample. OK turns the
 * fields into an IGDIntervalZone.Builder, adds or updates the zone through wellInterp, and
 * commits, rolling back on SQL or SB errors.
 */
package rensaza;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import ixtenix.panel.NewZoneSettings;

import rensaza.uiutil.FormLayout;

import model2_1.IGDInterval;
import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnitBase;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Well;
import model2_1.WellInterp;

import util.InvalidFieldException;
import util.SBException;
import util.exception.StackError;

/**
 * Adds or edits an interval (zone) of a well interpretation: its scheme and level, its top and
 * base samples, the units (or informal terms) at its top and base with whether each is
 * questionable, the styles of its boundaries and a comment. OK stores and commits it; zone then
 * holds the interval.
 */
public class DialogInterval extends SBDialog {

    /** The interval edited, or added with OK. */
    IGDIntervalZone zone;

    /**
     * Interpretation type that picks the schemes, the levels and their names, and the type given
     * to the builder.
     */
    private final int igdType;
    private final SBdb db;
    private final Well well;
    private final WellInterp wellInterp;
    /**
     * Depth units code; used only to display samples and passed on to DialogSelectSample.
     */
    private final char units;
    /**
     * For an added zone, OK calls notifyObservers itself; for an edited one, the flag is passed to
     * updateZone.
     */
    private final boolean notify;
    /**
     * Set by the constructor, then only by selectSample. baseSample may stay null, in which case
     * OK uses topSample as the base too.
     */
    private Sample topSample;
    private Sample baseSample;

    /** Edits a zone (opened from a scheme's usage). */
    public DialogInterval(Window parent, boolean modal, int igdType, SBdb db, Well well, WellInterp wellInterp, char units,
            IGDIntervalZone zone) throws SQLException, SBException {
        // Edit path: it has no presets and does not notify observers.
        this(parent, modal, igdType, db, well, wellInterp, units, zone, null, null, null, null, false);
    }

    /** Adds a new zone at a sample of a chart, with the unit clicked. */
    public DialogInterval(Window parent, boolean modal, SBdb db, Well well, WellInterp wellInterp, char units,
            NewZoneSettings settings) throws SQLException, SBException {
        // The clicked sample is passed as both top and base, so a new zone starts as a one-sample
        // interval; the scheme is looked up only when the settings carry an ID.
        this(parent, modal, settings.getIGDType(), db, well, wellInterp, units, null, settings.getSample(), settings.getSample(),
                settings.getSchemeId() != null ? db.getIGDScheme(settings.getSchemeId()) : null, settings.getUnit(), true);
    }

    /**
     * @param zone the zone to edit, or null to add one
     * @param topSample the top sample of a new zone (or null)
     * @param baseSample the base sample of a new zone (or null)
     * @param scheme the scheme of a new zone (or null)
     * @param unit the unit of a new zone (or null)
     * @param notify whether the interpretation's observers are told of the change
     */
    public DialogInterval(Window parent, boolean modal, int igdType, SBdb db, Well well, WellInterp wellInterp, char units,
            IGDIntervalZone zone, Sample topSample, Sample baseSample, IGDScheme scheme, IGDUnitBase unit, boolean notify)
            throws SQLException, SBException {
        super(parent, modal);
        this.igdType = igdType;
        this.db = db;
        this.well = well;
        this.wellInterp = wellInterp;
        this.units = units;
        this.zone = zone;
        this.notify = notify;
        // Must run before the combos are filled below, since it creates them.
        initComponents();
        // Sorts a copy of the schemes into their natural order, leaving the list returned by db
        // unchanged.
        List<IGDScheme> schemes = new ArrayList<>(db.getIGDSchemes(igdType));
        Collections.sort(schemes);
        for (IGDScheme s : schemes) {
            jComboBoxScheme.addItem(s);
        }
        // Levels are numbered from 1, so level hier sits at combo index hier - 1 (level 3 at index
        // 2); every later index and level conversion relies on this.
        int nHier = IGDIntervalZone.getNHier(igdType, true);
        for (int hier = 1; hier <= nHier; hier++) {
            jComboBoxLevel.addItem(IGDIntervalZone.getHierName(igdType, hier));
        }
        String title = IGDInterval.getIGDName(igdType) + " : " + well;
        // Chooses the default level before the first fillUnits so that the initial unit lists
        // match it.
        jComboBoxLevel.setSelectedIndex(IGDIntervalZone.getDefaultHier(igdType) - 1);
        fillUnits();
        if (zone == null) {
            setTitle(title + " : Add");
            this.topSample = topSample;
            this.baseSample = baseSample;
            // No listeners are attached yet (see below), so each scheme or level change here is
            // followed by an explicit fillUnits.
            if (scheme != null) {
                jComboBoxScheme.setSelectedItem(scheme);
            }
            if (unit != null) {
                // Switches to the preset unit's own level and refills, so the lists offer units of
                // that level.
                jComboBoxLevel.setSelectedIndex(unit.getHier() - 1);
                fillUnits();
                jComboBoxUpper.setSelectedItem(unit);
            }
        } else {
            setTitle(title + " : Edit");
            this.topSample = zone.getTopSample();
            this.baseSample = zone.getBaseSample();
            IGDScheme zoneScheme = db.getIGDScheme(zone.getSchID());
            jComboBoxScheme.setSelectedItem(zoneScheme);
            // Clamps the stored level into 1..nHier before taking the index. With nHier 4, level 7
            // gives index 3, and level 0 gives min(4, 0) - 1 = -1, raised to 0.
            jComboBoxLevel.setSelectedIndex(Math.max(0, Math.min(nHier, zone.getHier()) - 1));
            fillUnits();
            // Shows the unit when its ID resolves in the zone's scheme, otherwise the informal
            // term. The editable combo can display a term even though it is not among its items.
            jComboBoxUpper.setSelectedItem(unitOrTerm(zoneScheme, zone.getUppZone(), zone.getUppInf()));
            jComboBoxLower.setSelectedItem(unitOrTerm(zoneScheme, zone.getLowZone(), zone.getLowInf()));
            jCheckBoxQUpper.setSelected(zone.isQUzone());
            jCheckBoxQLower.setSelected(zone.isQLzone());
            // Maps the stored boundary codes to their enum values for the combos.
            jComboBoxTopBnd.setSelectedItem(IGDIntervalZone.Boundary.getBnd(zone.getTopBnd()));
            jComboBoxBaseBnd.setSelectedItem(IGDIntervalZone.Boundary.getBnd(zone.getBaseBnd()));
            jTextFieldComments.setText(zone.getComments());
        }
        jTextFieldTop.setText(this.topSample != null ? this.topSample.toString(units) : "");
        jTextFieldBase.setText(this.baseSample != null ? this.baseSample.toString(units) : "");
        // Attached only after setup, so the selections made above don't trigger extra refills.
        // fillUnits changes only the unit combos, so it never fires these listeners.
        jComboBoxScheme.addActionListener(e -> fillUnits());
        jComboBoxLevel.addActionListener(e -> fillUnits());
        // Without write access the dialog still opens for viewing, but OK is disabled and its
        // tooltip gives the reason.
        if (!well.canWrite(db, null)) {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(well.getDeniedReason(db, "well", false));
        }
        getRootPane().setDefaultButton(jButtonOK);
        pack();
    }

    /**
     * Falls back to the term when there is no scheme, when unitID <= 0, or when the ID is not
     * found; the term itself may be null.
     */
    private static Object unitOrTerm(IGDScheme scheme, int unitID, String term) throws SQLException {
        IGDUnitBase unit = scheme != null && unitID > 0 ? scheme.findUnitBase(unitID) : null;
        return unit != null ? unit : term;
    }

    /** Offers the units of the scheme at the chosen level (the typed term of an edit stays). */
    private void fillUnits() {
        // Both unit combos are rebuilt the same way, with an empty first entry so the user can
        // clear the unit.
        IGDScheme scheme = (IGDScheme) jComboBoxScheme.getSelectedItem();
        for (JComboBox<Object> combo : List.of(jComboBoxUpper, jComboBoxLower)) {
            // Saves the selection before removeAllItems clears it; it is put back afterwards.
            // Because the combos are editable, a unit of another level or a typed term stays shown
            // even when it is no longer listed.
            Object selected = combo.getSelectedItem();
            combo.removeAllItems();
            combo.addItem("");
            if (scheme != null) {
                for (IGDUnitBase u : scheme.getUnitBases()) {
                    // Only units whose level equals the selected index + 1 are offered.
                    if (u.getHier() == jComboBoxLevel.getSelectedIndex() + 1) {
                        combo.addItem(u);
                    }
                }
            }
            combo.setSelectedItem(selected);
        }
    }

    private void initComponents() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        jComboBoxScheme = new JComboBox<>();
        jComboBoxLevel = new JComboBox<>();
        jTextFieldTop = new JTextField(16);
        jTextFieldBase = new JTextField(16);
        // Samples can't be typed; they change only through the "..." buttons.
        jTextFieldTop.setEditable(false);
        jTextFieldBase.setEditable(false);
        jButtonTop = new JButton("...");
        jButtonBase = new JButton("...");
        jComboBoxUpper = new JComboBox<>();
        jComboBoxLower = new JComboBox<>();
        // Editable so that informal terms which are not scheme units can be entered.
        jComboBoxUpper.setEditable(true);
        jComboBoxLower.setEditable(true);
        jCheckBoxQUpper = new JCheckBox("?");
        jCheckBoxQLower = new JCheckBox("?");
        jComboBoxTopBnd = new JComboBox<>(IGDIntervalZone.Boundary.values());
        jComboBoxBaseBnd = new JComboBox<>(IGDIntervalZone.Boundary.values());
        // New zones start with both boundaries set to CONF; an edit overwrites them from the zone.
        jComboBoxTopBnd.setSelectedItem(IGDIntervalZone.Boundary.CONF);
        jComboBoxBaseBnd.setSelectedItem(IGDIntervalZone.Boundary.CONF);
        jTextFieldComments = new JTextField(30);
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");
        jButtonTop.addActionListener(e -> selectSample(true));
        jButtonBase.addActionListener(e -> selectSample(false));
        jButtonOK.addActionListener(this::jButtonOKActionPerformed);
        jButtonCancel.addActionListener(e -> dispose());
        FormLayout.layout(getContentPane(), new Component[][]{
            {new JLabel("Scheme:"), jComboBoxScheme, new JLabel("Level:"), jComboBoxLevel},
            {new JLabel("Top sample:"), jTextFieldTop, jButtonTop, null},
            {new JLabel("Base sample:"), jTextFieldBase, jButtonBase, null},
            {new JLabel("Upper unit:"), jComboBoxUpper, jCheckBoxQUpper, jComboBoxTopBnd},
            {new JLabel("Lower unit:"), jComboBoxLower, jCheckBoxQLower, jComboBoxBaseBnd},
            {new JLabel("Comments:"), jTextFieldComments}}, jButtonOK, jButtonCancel);
        pack();
    }

    /**
     * Opens a modal sample picker preselected with the current top or base sample. Only OK with a
     * non-null selection replaces that sample and its text. On error a message is shown and the
     * sample is kept.
     */
    private void selectSample(boolean top) {
        try {
            DialogSelectSample dialog = new DialogSelectSample(this, true, db, well, top ? topSample : baseSample, units);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK() && dialog.selection != null) {
                if (top) {
                    topSample = dialog.selection;
                    jTextFieldTop.setText(topSample.toString(units));
                } else {
                    baseSample = dialog.selection;
                    jTextFieldBase.setText(baseSample.toString(units));
                }
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
    }

    private void jButtonOKActionPerformed(ActionEvent evt) {
        IGDScheme scheme = (IGDScheme) jComboBoxScheme.getSelectedItem();
        // A scheme is required because the builder needs its ID and unit names are looked up in
        // it.
        if (scheme == null) {
            JOptionPane.showMessageDialog(this, "Select a scheme", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // The level is index + 1, and a missing base sample is replaced by the top sample.
            IGDIntervalZone.Builder b = new IGDIntervalZone.Builder(db, igdType, topSample, baseSample != null ? baseSample : topSample,
                    jComboBoxLevel.getSelectedIndex() + 1, scheme.getID())
                    .questionable(true, jCheckBoxQUpper.isSelected()).questionable(false, jCheckBoxQLower.isSelected())
                    .bnd(true, ((IGDIntervalZone.Boundary) jComboBoxTopBnd.getSelectedItem()).getBndInt())
                    .bnd(false, ((IGDIntervalZone.Boundary) jComboBoxBaseBnd.getSelectedItem()).getBndInt())
                    .comments(jTextFieldComments.getText().trim());
            // Resolves each unit entry. A listed unit object is used directly, and typed text is
            // looked up by name in the scheme. A match is stored as its unit ID with no term.
            // Otherwise the ID is 0 and the trimmed text becomes the informal term, or null when
            // blank. Typing an unmatched "sandy" gives uppZone 0 and uppInf "sandy".
            IGDUnitBase upper = unit(scheme, jComboBoxUpper.getSelectedItem());
            IGDUnitBase lower = unit(scheme, jComboBoxLower.getSelectedItem());
            String upperTerm = term(jComboBoxUpper.getSelectedItem());
            String lowerTerm = term(jComboBoxLower.getSelectedItem());
            b.uppZone(upper != null ? upper.getUnitID() : 0).uppInf(upper == null && !upperTerm.isEmpty() ? upperTerm : null);
            b.lowZone(lower != null ? lower.getUnitID() : 0).lowInf(lower == null && !lowerTerm.isEmpty() ? lowerTerm : null);
            // A null zone means add: the new zone is kept in zone, so the caller can read it after
            // OK.
            if (zone == null) {
                zone = wellInterp.addZone(well, b);
                if (notify) {
                    wellInterp.notifyObservers(zone);
                }
            } else {
                wellInterp.updateZone(zone, b, well, notify, false);
            }
            // Commits only after the add or update has succeeded; setOK follows the commit.
            db.commit();
            setOK();
        } catch (InvalidFieldException ife) {
            // Shows the field error as a warning and leaves the dialog open for correction.
            JOptionPane.showMessageDialog(this, ife.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            // Rolls back so the interval is not left partly written.
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException sbe) {
            db.doRollback();
            StackError.showStackError("Error", sbe);
        }
    }

    /** The unit chosen or typed (by its name), or null for an informal term. */
    private static IGDUnitBase unit(IGDScheme scheme, Object item) throws SQLException {
        // Text that matches no unit name gives null and is then stored as a term by the OK
        // handler.
        return item instanceof IGDUnitBase ? (IGDUnitBase) item : scheme.findUnitBase(term(item));
    }

    /**
     * Trimmed display text of an entry, or "" for null; for a unit this is its toString.
     */
    private static String term(Object item) {
        return item == null ? "" : item.toString().trim();
    }

    private JButton jButtonBase;
    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JButton jButtonTop;
    private JCheckBox jCheckBoxQLower;
    private JCheckBox jCheckBoxQUpper;
    private JComboBox<IGDIntervalZone.Boundary> jComboBoxBaseBnd;
    /**
     * Selected index + 1 is the hierarchy level.
     */
    private JComboBox<String> jComboBoxLevel;
    private JComboBox<Object> jComboBoxLower;
    private JComboBox<IGDScheme> jComboBoxScheme;
    private JComboBox<IGDIntervalZone.Boundary> jComboBoxTopBnd;
    /**
     * Holds Object items because the list mixes "", units and typed strings.
     */
    private JComboBox<Object> jComboBoxUpper;
    private JTextField jTextFieldBase;
    private JTextField jTextFieldComments;
    private JTextField jTextFieldTop;
}
