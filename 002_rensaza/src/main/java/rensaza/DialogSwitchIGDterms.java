/*
 * Renames an informal term, one used at the upper or lower end of interval zones, across every
 * interpretation of every well in the workspace. The constructor gathers the distinct terms found
 * at zone ends that have zone number 0 and a non-empty informal name. OK walks the same zones
 * again and replaces each matching end's informal name with the new one. Nothing is committed
 * here; isOK is set once the switch has run.
 */
package rensaza;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;

import model2_1.IGDIntervalZone;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WellInterp;

/**
 * Switches an informal term (a zone end named without a unit) of the workspace's zones to another
 * name in every interpretation, so that it can match a database unit. isOK is set when terms were
 * switched.
 */
public class DialogSwitchIGDterms extends JDialog {

    /**
     * The interval types whose zones are scanned. Both the constructor and OK go through zones(),
     * so they always look at the same set of types.
     */
    private static final int[] IGD_TYPES = {2, 3, 4, 10};

    boolean isOK = false;
    private final SBdb ws;
    private final JComboBox jComboBoxTerm = new JComboBox();
    private final JTextField jTextFieldNew = new JTextField(25);

    public DialogSwitchIGDterms(Dialog parent, boolean modal, SBdb ws) {
        super(parent, modal);
        this.ws = ws;
        setTitle("Switch Interval Terms");
        // The set ignores case, so "Upper" and "upper" appear as one entry. TreeSet keeps
        // whichever spelling it meets first.
        TreeSet<String> terms = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (IGDIntervalZone zone : zones()) {
            // Only ends with zone number 0 and a non-empty informal term are offered for
            // switching.
            if (zone.getUppZone() == 0 && zone.getUppInf() != null && !zone.getUppInf().isEmpty()) {
                terms.add(zone.getUppInf());
            }
            if (zone.getLowZone() == 0 && zone.getLowInf() != null && !zone.getLowInf().isEmpty()) {
                terms.add(zone.getLowInf());
            }
        }
        for (String term : terms) {
            jComboBoxTerm.addItem(term);
        }
        JLabel jLabelTerm = new JLabel("Term:");
        JLabel jLabelNew = new JLabel("Switch to:");
        JButton jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(e -> OK());
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(e -> dispose());
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutocreateGaps(true);
        layout.setAutocreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING).add(jLabelTerm).add(jLabelNew))
                        .add(layout.createParallelGroup(GroupLayout.LEADING).add(jComboBoxTerm).add(jTextFieldNew)))
                .add(GroupLayout.TRAILING, layout.createSequentialGroup().add(jButtonOK).add(jButtonCancel)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelTerm).add(jComboBoxTerm))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelNew).add(jTextFieldNew))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButtonOK).add(jButtonCancel)));
        pack();
    }

    /** The zones of every interpretation of the workspace wells. */
    private List<IGDIntervalZone> zones() {
        // Rebuilt on every call rather than cached, so OK works on the zones as they are when it
        // is pressed.
        List<IGDIntervalZone> zones = new ArrayList<>();
        for (Iterator<Well> wells = ws.getWellIterator(); wells.hasNext();) {
            for (Iterator<WellInterp> it = wells.next().getInterpIterator(); it.hasNext();) {
                WellInterp interp = it.next();
                for (int igdType : IGD_TYPES) {
                    zones.addAll(interp.getIGDList(igdType));
                }
            }
        }
        return zones;
    }

    private void OK() {
        String term = (String) jComboBoxTerm.getSelectedItem();
        String to = jTextFieldNew.getText().trim();
        // term is null when no terms were found and the combo is empty.
        if (term == null || to.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Choose a term and enter the new name", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        for (IGDIntervalZone zone : zones()) {
            // Matching ignores case like the term set, so choosing "upper" also renames ends
            // spelled "Upper". An end with a non-zero zone number keeps its informal term even
            // when that term matches.
            if (zone.getUppZone() == 0 && term.equalsIgnoreCase(zone.getUppInf())) {
                zone.setUppInf(to);
            }
            if (zone.getLowZone() == 0 && term.equalsIgnoreCase(zone.getLowInf())) {
                zone.setLowInf(to);
            }
        }
        // Set whenever OK gets past the input check, and the dialog then closes.
        isOK = true;
        dispose();
    }
}
