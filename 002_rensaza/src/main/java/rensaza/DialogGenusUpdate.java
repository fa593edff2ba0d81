/*
 * Asks, when a taxon's genus details change and the genus has other species, whether to change the
 * genus for all its species or add a new genus for this taxon only. The constructor fills the
 * message and the first option's text from the genus, the species count and namesChanged. OK
 * copies the chosen option into updateAll and calls setOK, while Cancel only disposes. The caller
 * reads updateAll once the dialog has closed.
 */
package rensaza;

import java.awt.Component;
import java.awt.Dialog;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import model2_1.Genus;

/**
 * Asked when a taxon's genus is changed and other species share the genus: the change is made
 * either to the genus of all its species (updateAll) or as a new genus for this taxon only.
 */
public class DialogGenusUpdate extends SBDialog {

    /**
     * Starts true to match the preselected first option. Only OK changes it, so after Cancel it
     * still reads true and is meaningful only when the dialog ended with OK.
     */
    boolean updateAll = true;

    /**
     * @param namesChanged whether the genus or sub-genus name changed (not only category or
     * qualifiers)
     */
    public DialogGenusUpdate(Dialog parent, boolean modal, Genus genus, int nSpecies, boolean namesChanged) {
        super(parent, modal);
        initComponents();
        setTitle("Genus : Update");
        // The label uses HTML to italicise the genus and break the text onto two lines.
        // namesChanged chooses between the words "name" and "details".
        jLabelInfo.setText("<html>The " + (namesChanged ? "name" : "details") + " of genus <i>" + genus.toString(false)
                + "</i> changed.<br>The genus has " + nSpecies + " species.</html>");
        jRadioButtonAll.setText("Change the genus of all " + nSpecies + " species");
        getRootPane().setDefaultButton(jButtonOK);
    }

    private void initComponents() {
        jLabelInfo = new JLabel();
        jRadioButtonAll = new JRadioButton();
        jRadioButtonNew = new JRadioButton("Add a new genus for this taxon only");
        ButtonGroup group = new ButtonGroup();
        group.add(jRadioButtonAll);
        group.add(jRadioButtonNew);
        // The all-species option is preselected, matching updateAll's starting value.
        jRadioButtonAll.setSelected(true);
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        jButtonOK.addActionListener(evt -> {
            // The choice is read once, when OK is pressed, not on each change of option.
            updateAll = jRadioButtonAll.isSelected();
            setOK();
        });
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabelInfo)
                .addComponent(jRadioButtonAll)
                .addComponent(jRadioButtonNew)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        // Gives OK and Cancel the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jLabelInfo)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonAll)
                .addComponent(jRadioButtonNew)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JLabel jLabelInfo;
    private JRadioButton jRadioButtonAll;
    private JRadioButton jRadioButtonNew;
}
