/*
 * Asks a yes/no question about using an occurrence's new image set as the taxon's type images.
 * Both buttons go through close, which records the answer in isYes, clears the static show when
 * "Don't ask again" is ticked, and ends with setOK. Because show is static and nothing here sets
 * it back to true, the choice lasts as long as the class stays loaded.
 */
package rensaza;

import java.awt.Component;
import java.awt.Window;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Asks whether an occurrence's new image set should become the taxon's type images. "Don't ask
 * again" clears show for the rest of the session. After the dialog isYes holds the answer.
 */
public class DialogTaxonImageConf extends SBDialog {

    /** Whether the question is asked at all (until the user says not to). */
    static boolean show = true;
    /**
     * Stays false unless Yes is pressed, so closing the window without a button counts as No.
     */
    boolean isYes = false;
    private final JCheckBox jCheckBoxDontAsk = new JCheckBox("Don't ask again");

    public DialogTaxonImageConf(Window parent, boolean modal, String taxonName) {
        super(parent, modal);
        setTitle("Taxon Images");
        // The taxon name goes into the HTML label as it is.
        JLabel jLabelQuestion = new JLabel("<html>" + taxonName + " has no type images.<br>"
                + "Use these images as the type images of the taxon?</html>");
        JButton jButtonYes = new JButton("Yes");
        JButton jButtonNo = new JButton("No");
        jButtonYes.addActionListener(evt -> close(true));
        jButtonNo.addActionListener(evt -> close(false));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabelQuestion).addComponent(jCheckBoxDontAsk)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonYes)
                        .addComponent(jButtonNo)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonYes, jButtonNo});
        layout.setVerticalGroup(layout.createSequentialGroup().addComponent(jLabelQuestion).addComponent(jCheckBoxDontAsk)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonYes)
                        .addComponent(jButtonNo)));
        // Pressing Enter answers Yes.
        getRootPane().setDefaultButton(jButtonYes);
        pack();
    }

    private void close(boolean yes) {
        isYes = yes;
        // The checkbox only counts when a button is pressed; closing the window another way leaves
        // show unchanged.
        if (jCheckBoxDontAsk.isSelected()) {
            show = false;
        }
        setOK();
    }
}
