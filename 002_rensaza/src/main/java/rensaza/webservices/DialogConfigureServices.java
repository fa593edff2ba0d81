/*
 * Shows one check box per entry of TaxonServices.SERVICES, pre-ticked from a stored string of
 * service numbers. OK records the ticked numbers in selected, saves them as a digit string through
 * Lastval, commits, and calls setOK. Cancel and closing the window leave the list empty. A caller
 * reads getSelectedServices once the dialog has closed.
 */
package rensaza.webservices;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.LayoutStyle;

import rensaza.SBDialog;

import model2_1.Lastval;
import model2_1.SBdb;

/**
 * Chooses the taxonomic web services to query for the listed taxa. The choice is remembered for
 * the user; Cancel chooses none.
 */
public class DialogConfigureServices extends SBDialog {

    /**
     * Lastval key under which the ticked service numbers are kept as a string of digits.
     */
    private static final String PREF = "TXSERVICES";
    private final SBdb db;
    /**
     * Index i holds the box for service i; the boxes are created in initComponents.
     */
    private final JCheckBox[] checks = new JCheckBox[TaxonServices.SERVICES.length];
    /**
     * Filled only by save, so it stays empty unless OK is pressed.
     */
    private final List<Integer> selected = new ArrayList<>();

    public DialogConfigureServices(Frame parent, boolean modal, SBdb db) {
        super(parent, modal);
        this.db = db;
        // Must run before the loop below, which reads the check boxes created here.
        initComponents();
        setTitle("Web References");
        getRootPane().setDefaultButton(jButtonOK);
        // Mikrotax is chosen until the user has made a choice.
        String pref = "0";
        try {
            String stored = Lastval.getString(db, PREF);
            // save stores "" when nothing is ticked, so a saved choice of no services also falls
            // back to the default here.
            if (!stored.isEmpty()) {
                pref = stored;
            }
        } catch (SQLException ex) {
            // If the stored choice can't be read, the default stays in force and the dialog still
            // opens.
            ex.printStackTrace();
        }
        for (int i = 0; i < checks.length; i++) {
            // A box is ticked when its number appears in the string; for example "02" ticks
            // services 0 and 2 and leaves 1 clear.
            checks[i].setSelected(pref.contains(Integer.toString(i)));
        }
    }

    /**
     * The numbers of the chosen services, empty when cancelled.
     */
    public List<Integer> getSelectedServices() {
        return selected;
    }

    private void initComponents() {
        jLabel1 = new javax.swing.JLabel("Look up the listed taxa in:");
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        GroupLayout.ParallelGroup horizontal = layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel1);
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup().addComponent(jLabel1);
        for (int i = 0; i < checks.length; i++) {
            // Each box is labelled with its service's name and added to both layout groups, so
            // boxes stack one under another below the label.
            checks[i] = new JCheckBox(TaxonServices.SERVICES[i]);
            horizontal.addComponent(checks[i]);
            vertical.addComponent(checks[i]);
        }
        jButtonOK.addActionListener(evt -> save());
        jButtonCancel.addActionListener(evt -> dispose());
        // The buttons are aligned to the trailing edge under the boxes.
        layout.setHorizontalGroup(horizontal
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(vertical
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    private void save() {
        String pref = "";
        for (int i = 0; i < checks.length; i++) {
            if (checks[i].isSelected()) {
                // With boxes 0 and 2 ticked, selected becomes [0, 2] and the stored string becomes
                // "02".
                selected.add(i);
                pref += i;
            }
        }
        try {
            Lastval.putString(db, PREF, pref);
            // The commit makes the choice last beyond this session.
            db.commit();
        } catch (SQLException ex) {
            // A failure to store is only printed; the selection made in this dialog is still
            // returned to the caller.
            ex.printStackTrace();
        }
        setOK();
    }

    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabel1;
}
