/*
 * Edits the image gallery's display options, starting from the gallery's current settings. On OK
 * it applies them to the gallery and saves them as one preference string. The size is a character
 * 'S', 'M' or 'L', chosen by three exclusive buttons; the five checkboxes map to the gallery's
 * boolean properties in a fixed order. A failed save is only reported: the gallery keeps the new
 * settings, and isOK and setOK still follow.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import model2_1.Lastval;
import model2_1.SBdb;

/**
 * Options of the image gallery of analyses: thumbnail size and what is shown with each image. OK
 * applies them to the gallery and keeps them in LASTVAL "IMGGALPREF" as
 * "size|wholeSet|occComments|suite|categories|path" (flags 1 or 0), the form JPanelWell reads.
 */
public class DialogPrintImageGallery extends SBDialog {

    /**
     * Set to true only by OK, after the gallery has been updated. Callers can read it to tell OK
     * from Cancel or closing.
     */
    boolean isOK = false;
    /**
     * The gallery is changed in place on OK; the dialog keeps no copy of its earlier settings.
     */
    private final ImageGallery gallery;
    private final SBdb db;
    private final JRadioButton jRadioButtonSmall = new JRadioButton("Small (4 x 4)");
    private final JRadioButton jRadioButtonMedium = new JRadioButton("Medium (3 x 3)");
    private final JRadioButton jRadioButtonLarge = new JRadioButton("Large (2 x 2)");
    private final JCheckBox jCheckBoxWholeSet = new JCheckBox("All images of each image set");
    private final JCheckBox jCheckBoxOccComments = new JCheckBox("Occurrence comments");
    private final JCheckBox jCheckBoxSuite = new JCheckBox("Analyst suite");
    private final JCheckBox jCheckBoxCats = new JCheckBox("Leave out categories");
    private final JCheckBox jCheckBoxPath = new JCheckBox("Image file path");

    public DialogPrintImageGallery(Frame parent, boolean modal, ImageGallery gallery, SBdb db) {
        super(parent, modal);
        this.gallery = gallery;
        this.db = db;
        setTitle("Image Gallery");
        initComponents();
        jRadioButtonSmall.setSelected(gallery.getSize() == 'S');
        // Any size other than 'S' or 'L' shows as Medium, so exactly one button is selected. OK
        // then writes 'M' back for it.
        jRadioButtonMedium.setSelected(gallery.getSize() != 'S' && gallery.getSize() != 'L');
        jRadioButtonLarge.setSelected(gallery.getSize() == 'L');
        jCheckBoxWholeSet.setSelected(gallery.getWholeSet());
        jCheckBoxOccComments.setSelected(gallery.getOccComments());
        jCheckBoxSuite.setSelected(gallery.getSuite());
        jCheckBoxCats.setSelected(gallery.getCats());
        jCheckBoxPath.setSelected(gallery.getPicPath());
    }

    private void initComponents() {
        // The group keeps the three sizes exclusive, which the OK handler relies on when it picks
        // a single character.
        ButtonGroup sizes = new ButtonGroup();
        sizes.add(jRadioButtonSmall);
        sizes.add(jRadioButtonMedium);
        sizes.add(jRadioButtonLarge);
        JLabel jLabelSize = new JLabel("Image size:");
        JButton jButtonOK = new JButton("OK");
        JButton jButtonCancel = new JButton("Cancel");
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabelSize)
                .addGroup(layout.createSequentialGroup().addComponent(jRadioButtonSmall).addComponent(jRadioButtonMedium)
                        .addComponent(jRadioButtonLarge))
                .addComponent(jCheckBoxWholeSet).addComponent(jCheckBoxOccComments).addComponent(jCheckBoxSuite)
                .addComponent(jCheckBoxCats).addComponent(jCheckBoxPath)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jLabelSize)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jRadioButtonSmall)
                        .addComponent(jRadioButtonMedium).addComponent(jRadioButtonLarge))
                .addComponent(jCheckBoxWholeSet).addComponent(jCheckBoxOccComments).addComponent(jCheckBoxSuite)
                .addComponent(jCheckBoxCats).addComponent(jCheckBoxPath)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        pack();
    }

    private void jButtonOKActionPerformed() {
        // Medium is the fallback when neither Small nor Large is selected, matching how the
        // constructor shows unknown sizes.
        char size = jRadioButtonSmall.isSelected() ? 'S' : jRadioButtonLarge.isSelected() ? 'L' : 'M';
        gallery.setProperties(size, jCheckBoxWholeSet.isSelected(), jCheckBoxOccComments.isSelected(),
                jCheckBoxSuite.isSelected(), jCheckBoxCats.isSelected(), jCheckBoxPath.isSelected());
        // The string starts with the size character, and each flag is appended after a bar. For
        // example, Small with only the path box ticked gives "S|0|0|0|0|1".
        String prefs = String.valueOf(size);
        // This array order sets the field order in the string and must stay in step with the
        // documented form.
        for (JCheckBox box : new JCheckBox[]{jCheckBoxWholeSet, jCheckBoxOccComments, jCheckBoxSuite, jCheckBoxCats,
            jCheckBoxPath}) {
            prefs += "|" + (box.isSelected() ? 1 : 0);
        }
        try {
            // Written under the fixed key "IMGGALPREF", which replaces the previous value for that
            // key.
            Lastval.putString(db, "IMGGALPREF", prefs);
            db.commit();
        } catch (SQLException sql) {
            // The error is only reported; there is no rollback, and the dialog still finishes as
            // OK.
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        isOK = true;
        setOK();
    }
}
