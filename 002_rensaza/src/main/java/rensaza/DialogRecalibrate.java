/*
 * Moves every age of a zonation scheme or a composite standard from one chronostratigraphic scheme
 * to another, and makes the target its parent. The user picks the two schemes. OK calls one of the
 * recalibrate overloads, which copy the object into builders, pass absolute ages through
 * recalibrate(double), re-point references to units of the source scheme, and call update only
 * when the shared problems set stays empty. If any problem was collected, the work is rolled back
 * and listed; otherwise it is committed and observers are notified. The fields from and to are set
 * by OK and read by every overload.
 */
package rensaza;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import rensaza.uiutil.FormLayout;

import model2_1.Chron;
import model2_1.CompositeStandard;
import model2_1.CompositeStandardEvent;
import model2_1.IGDScheme;
import model2_1.IGDUnit;
import model2_1.IGDUnitBase;
import model2_1.IGDUnitClass;
import model2_1.SBdb;
import model2_1.Surface;

import util.InvalidFieldException;
import util.SBException;
import util.exception.StackError;

/**
 * Recalibrates a zonation scheme or a composite standard from one chronostratigraphic scheme (its
 * parent) to another, e.g. to a newer time scale. Each age is placed in the finest unit of the old
 * scheme that holds it and moved to the same relative position in the unit of the same name in
 * the new scheme; ages derived from units of the old scheme are derived from the matching units of
 * the new one. Nothing changes while an age cannot be placed. The new scheme becomes the parent.
 */
public class DialogRecalibrate extends SBDialog {

    private final SBdb db;
    /**
     * Either an IGDScheme or a CompositeStandard; every branch that is not an IGDScheme casts it
     * to CompositeStandard.
     */
    private final Object object;
    /** The ages or units that could not be recalibrated, reported instead of storing. */
    private final Set<String> problems = new LinkedHashSet<>();
    /**
     * Together with to, this is set at the start of each OK and is null before the first OK.
     */
    private IGDScheme from;
    private IGDScheme to;

    /** @param object an IGDScheme (not a chronostratigraphic one) or a CompositeStandard */
    public DialogRecalibrate(Frame parent, boolean modal, SBdb db, Object object) throws SQLException {
        super(parent, modal);
        this.db = db;
        this.object = object;
        initComponents();
        setTitle("Recalibrate : " + object);
        // The same sorted list fills both combo boxes, so a scheme chosen in both is the same
        // object.
        List<IGDScheme> chrono = new ArrayList<>(db.getIGDSchemes(3));
        Collections.sort(chrono);
        for (IGDScheme s : chrono) {
            jComboBoxFrom.addItem(s);
            jComboBoxTo.addItem(s);
        }
        int parentID = object instanceof IGDScheme ? ((IGDScheme) object).getParentSchID()
                : ((CompositeStandard) object).getParentSchID();
        IGDScheme parentScheme = db.getIGDScheme(parentID);
        // The current parent is preselected as the source. No target is preselected, so OK needs
        // an explicit choice.
        jComboBoxFrom.setSelectedItem(parentScheme);
        jComboBoxTo.setSelectedIndex(-1);
    }

    private void initComponents() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        jComboBoxFrom = new JComboBox<>();
        jComboBoxTo = new JComboBox<>();
        jButtonOK = new JButton("Recalibrate");
        jButtonCancel = new JButton("Cancel");
        jButtonOK.addActionListener(this::jButtonOKActionPerformed);
        jButtonCancel.addActionListener(e -> dispose());
        FormLayout.layout(getContentPane(), new Component[][]{
            {new JLabel("From chronostratigraphic scheme:"), jComboBoxFrom},
            {new JLabel("To chronostratigraphic scheme:"), jComboBoxTo}}, jButtonOK, jButtonCancel);
        pack();
    }

    /** The age moved from the old scheme to the new one (the age itself when it cannot be, noted as a problem). */
    double recalibrate(double age) throws SQLException {
        // The second lookup, with the middle flag false, is used only when the first finds no
        // unit.
        IGDUnit unit = from.findUnit(age, true, true);
        if (unit == null) {
            unit = from.findUnit(age, false, true);
        }
        if (unit == null) {
            problems.add("Age " + age + " is outside '" + from + "'");
            return age;
        }
        // The matching unit in the new scheme is found only by name.
        IGDUnit target = to.findUnit(unit.getName());
        if (target == null) {
            problems.add("'" + unit.getName() + "' is not in '" + to + "'");
            return age;
        }
        double span = unit.getLage() - unit.getUage();
        // A linear map within the matching unit. For example, an old unit with uage 10 and lage
        // 20, a target with uage 11 and lage 23, and age 15 give 11 + (5 / 10) × 12 = 17. A
        // zero-span unit sends every age to the target's uage.
        return target.getUage() + (span == 0 ? 0 : (age - unit.getUage()) / span * (target.getLage() - target.getUage()));
    }

    private void recalibrate(IGDScheme scheme) throws SQLException, SBException {
        // The scheme's units are copied into builders; the scheme itself changes only when update
        // runs.
        List<IGDUnitBase.Builder> units = IGDScheme.copyUnits(scheme, db);
        List<IGDUnit.Builder> derivedInScheme = new ArrayList<>();
        for (IGDUnitBase.Builder b : units) {
            // Chrons carry plain ages, so both ends are mapped directly and the unit-reference
            // handling below is skipped.
            if (b instanceof Chron.Builder) {
                Chron.Builder cb = (Chron.Builder) b;
                cb.uAge(recalibrate(cb.getUage())).lAge(recalibrate(cb.getLage()));
                continue;
            }
            IGDUnit.Builder ub = (IGDUnit.Builder) b;
            // Each unit is handled twice, once for its upper age and once for its lower.
            for (boolean upper : new boolean[]{true, false}) {
                IGDUnitClass ref = upper ? ub.u_age_ref : ub.l_age_ref;
                // A reference to a unit of the source scheme is replaced by the same-named unit of
                // the target, and the age is recomputed from it. A missing name is recorded as a
                // problem and that end is left as it was.
                if (ref instanceof IGDUnitBase && ((IGDUnitBase) ref).getSchID() == from.getID()) {
                    IGDUnit target = to.findUnit(ref.getName());
                    if (target == null) {
                        problems.add("'" + ref.getName() + "' is not in '" + to + "'");
                        continue;
                    }
                    if (upper) {
                        ub.u_age_ref = target;
                    } else {
                        ub.l_age_ref = target;
                    }
                    ub.getigdAge(upper).calcAge(target);
                } else if (ref instanceof IGDUnitBase.Builder) {
                    // Deferred because the referenced unit's own age may not be final yet. A unit
                    // is added once for each end that refers this way, so it can appear twice.
                    derivedInScheme.add(ub);
                } else {
                    // Every other case, including no reference at all, maps the stored age
                    // directly.
                    ub.age(upper, recalibrate(upper ? ub.getUage() : ub.getLage()));
                }
            }
        }
        // ages derived from units of the scheme follow those units, higher levels first
        Collections.sort(derivedInScheme, new IGDScheme.UnitHierComparator());
        // Runs after the sort, so a referenced higher-level unit has its age before the units that
        // derive from it.
        for (IGDUnit.Builder ub : derivedInScheme) {
            for (boolean upper : new boolean[]{true, false}) {
                IGDUnitClass ref = upper ? ub.u_age_ref : ub.l_age_ref;
                if (ref instanceof IGDUnitBase.Builder) {
                    ub.getigdAge(upper).calcAge(ref);
                }
            }
        }
        // Stays null for schemes that are not sequences, and is passed to update as null.
        List<Surface.Builder> surfaces = null;
        if (scheme.isSequence()) {
            surfaces = new ArrayList<>();
            for (Surface s : scheme.getSurfaces()) {
                surfaces.add(Surface.Builder.copyOf(db, s).age(recalibrate(s.getAge())));
            }
        }
        // Any problem recorded during this call blocks the update, whether it came from a
        // reference or from recalibrate(double).
        if (problems.isEmpty()) {
            scheme.update(units, surfaces, scheme.getName(), scheme.getDiscipline(), scheme.getSqType(), to.getID());
        }
    }

    private void recalibrate(CompositeStandard std) throws SQLException, InvalidFieldException, util.SBPermissionException {
        // Loads the events first, because the loop below reads them through getEvents.
        std.loadEvents();
        List<CompositeStandardEvent.Builder> events = new ArrayList<>();
        for (CompositeStandardEvent e : std.getEvents()) {
            CompositeStandardEvent.Builder b = CompositeStandardEvent.Builder.copyOf(e);
            // Event positions move only on an age scale; otherwise their CSU values are copied
            // unchanged.
            events.add(std.isAgeScale() ? b.csu(recalibrate(e.getCSU())) : b);
        }
        double top = std.isAgeScale() ? recalibrate(std.getTopCSU()) : std.getTopCSU();
        double base = std.isAgeScale() ? recalibrate(std.getBaseCSU()) : std.getBaseCSU();
        // The minimum and maximum ages are always recalibrated, whether or not the standard is an
        // age scale.
        double min = recalibrate(std.getMinAge());
        double max = recalibrate(std.getMaxAge());
        if (problems.isEmpty()) {
            std.update(std.getName(), min, max, top, base, std.isAgeScale(), events, to.getID());
        }
    }

    private void jButtonOKActionPerformed(ActionEvent evt) {
        from = (IGDScheme) jComboBoxFrom.getSelectedItem();
        to = (IGDScheme) jComboBoxTo.getSelectedItem();
        // from == to compares identity. Both boxes share one list, so choosing the same scheme
        // twice yields the same object.
        if (from == null || to == null || from == to) {
            JOptionPane.showMessageDialog(this, "Select two different chronostratigraphic schemes", getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Cleared so that problems from an earlier attempt do not block this one.
        problems.clear();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            if (object instanceof IGDScheme) {
                recalibrate((IGDScheme) object);
            } else {
                recalibrate((CompositeStandard) object);
            }
            if (!problems.isEmpty()) {
                // Every collected problem is listed, one per line, in first-seen order without
                // duplicates, as the LinkedHashSet keeps them.
                db.doRollback();
                JOptionPane.showMessageDialog(this, "Nothing was changed:\n" + String.join("\n", problems), getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            db.commit();
            // Observers are told only after the commit succeeds, so they see stored data.
            if (object instanceof IGDScheme) {
                ((IGDScheme) object).notifyObservers(object);
            } else {
                ((CompositeStandard) object).notifyObservers(object);
            }
            setOK();
        } catch (InvalidFieldException | util.SBPermissionException e) {
            db.doRollback();
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException sbe) {
            db.doRollback();
            StackError.showStackError("Error", sbe);
        } finally {
            // Runs on the early return after listing problems as well, so the wait cursor never
            // stays.
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JComboBox<IGDScheme> jComboBoxFrom;
    private JComboBox<IGDScheme> jComboBoxTo;
}
