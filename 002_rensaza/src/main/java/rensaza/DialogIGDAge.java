package rensaza;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

import model2_1.IGDScheme;
import model2_1.IGDUnitBase;
import model2_1.IGDUnitClass;

/**
 * Chooses what one limit (youngest or oldest) of a unit is derived from: a unit of the parent
 * scheme or a higher-level unit of the same scheme, and the percentage of the way from that unit's
 * youngest to its oldest age. After OK, ageRef holds the chosen unit (null: the age is not
 * derived) and refVal the percentage.
 */
public class DialogIGDAge extends SBDialog {

    /** The chosen reference unit, or null for none. */
    public IGDUnitClass ageRef;
    /** Percentage (0-100) of the way through the reference unit. */
    public int refVal;

    /**
     * Always index 0 of the list; choosing it leaves ageRef null.
     */
    private static final String NONE = "<none - age entered directly>";
    private final DefaultListModel<Object> listModel = new DefaultListModel<>();

    /**
     * @param parentScheme the chronostratigraphic parent scheme, whose units may be chosen (may be null)
     * @param scheme the stored scheme of the unit, whose higher-level units are offered when list is null
     * @param list the units being edited to offer instead of the scheme's (already filtered), or null
     * @param name the scheme name, for the title
     * @param ref the current reference, selected at the start
     * @param val the current percentage
     * @param unit the unit whose limit is set; it is never offered as its own reference
     */
    public DialogIGDAge(Window parent, boolean modal, IGDScheme parentScheme, IGDScheme scheme,
            List<IGDUnitBase.Builder> list, String name, IGDUnitClass ref, int val, IGDUnitClass unit) {
        super(parent, modal);
        initComponents();
        setTitle("Derived Age : " + name + (unit != null && unit.getName() != null ? " : " + unit.getName() : ""));
        listModel.addElement(NONE);
        if (parentScheme != null) {
            // Every unit of the parent scheme is offered, ahead of the scheme's own units.
            for (IGDUnitBase u : parentScheme.getUnits()) {
                listModel.addElement(u);
            }
        }
        List<IGDUnitClass> own = new ArrayList<>();
        if (list != null) {
            // A list given by the caller is offered as it is; the scheme is then ignored.
            own.addAll(list);
        } else if (scheme != null && scheme != parentScheme) {
            for (IGDUnitBase u : scheme.getUnits()) {
                // Only units of a higher level, that is a smaller hier, than the unit being set;
                // with no unit, all are offered.
                if (unit == null || u.getHier() < unit.getHier()) {
                    own.add(u);
                }
            }
        }
        for (IGDUnitClass u : own) {
            // An identity check: the unit itself is never offered, even when it sits in the
            // caller's list.
            if (u != unit) {
                listModel.addElement(u);
            }
        }
        // indexOf gives -1 for a null ref or one not in the list, and Math.max turns that into 0,
        // the NONE entry.
        jListRef.setSelectedIndex(Math.max(0, listModel.indexOf(ref)));
        // Clamped to the spinner's 0-100 range, e.g. 150 becomes 100 and -5 becomes 0.
        jSpinnerPercent.setValue(Math.max(0, Math.min(100, val)));
        getRootPane().setDefaultButton(jButtonOK);
        // Called directly in case the two settings above changed nothing and fired no listener,
        // which would leave the label empty.
        showAge();
    }

    /** Shows the age the current choice gives. */
    private void showAge() {
        Object o = jListRef.getSelectedValue();
        if (o instanceof IGDUnitClass) {
            IGDUnitClass u = (IGDUnitClass) o;
            // Linear from the youngest age (Uage) towards the oldest (Lage). For example, 10 to 20
            // Ma at 25% gives 10 + 0.25 × 10 = 12.5 Ma.
            double age = u.getUage() + ((Integer) jSpinnerPercent.getValue()) / 100.0 * (u.getLage() - u.getUage());
            // Rounded to 6 significant figures for display only; only the whole-number percentage
            // is returned.
            jLabelAge.setText("Age: " + util.SB.roundToSignificantFigures(age, 6) + " Ma  (" + u.getUage() + " - " + u.getLage() + ")");
        } else {
            jLabelAge.setText("Age: entered directly");
        }
        // The percentage only applies to a reference unit, so the spinner is disabled for NONE.
        jSpinnerPercent.setEnabled(o instanceof IGDUnitClass);
    }

    private void initComponents() {
        jLabelRef = new JLabel("Reference unit:");
        jListRef = new JList<>(listModel);
        jScrollPane = new JScrollPane(jListRef);
        jLabelPercent = new JLabel("Percent from youngest to oldest:");
        jSpinnerPercent = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
        jLabelAge = new JLabel();
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        jListRef.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListRef.addListSelectionListener(e -> showAge());
        jSpinnerPercent.addChangeListener(e -> showAge());
        jButtonOK.addActionListener(this::jButtonOKActionPerformed);
        jButtonCancel.addActionListener(e -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabelRef)
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(jLabelPercent)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jSpinnerPercent, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                .addComponent(jLabelAge)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addComponent(jButtonOK)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jButtonCancel)))
            .addContainerGap());
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, jButtonOK, jButtonCancel);
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(jLabelRef)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelPercent)
                .addComponent(jSpinnerPercent, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jLabelAge)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonOK)
                .addComponent(jButtonCancel))
            .addContainerGap());
        pack();
    }

    private void jButtonOKActionPerformed(ActionEvent evt) {
        Object o = jListRef.getSelectedValue();
        ageRef = o instanceof IGDUnitClass ? (IGDUnitClass) o : null;
        // The percentage is stored even when ageRef is null.
        refVal = (Integer) jSpinnerPercent.getValue();
        setOK();
    }

    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JLabel jLabelAge;
    private JLabel jLabelPercent;
    private JLabel jLabelRef;
    private JList<Object> jListRef;
    private JScrollPane jScrollPane;
    private JSpinner jSpinnerPercent;
}
