/*
 * Builds one row of label and colour button per key, the button's background holding the colour
 * being edited. The three colours are read from the database into the buttons after they are
 * built. Each button opens a colour chooser seeded with its current background. OK writes all
 * three back under the keys and commits, while Cancel discards the edits.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

import model2_1.SBdb;

/**
 * Config | Misc colours: the chart colours of the systems tracts (highstand, transgressive and
 * lowstand), kept with the category colours under their "**" keys.
 */
public class DialogMiscColours extends SBDialog {

    /**
     * KEYS, LABELS and buttons are parallel: the same index names a key, its label and its button.
     */
    private static final String[] KEYS = {"**HST", "**TST", "**LST"};
    private static final String[] LABELS = {"Highstand systems tract (HST):", "Transgressive systems tract (TST):", "Lowstand systems tract (LST):"};
    private final SBdb db;
    private final JButton[] buttons = new JButton[KEYS.length];

    public DialogMiscColours(Frame parent, boolean modal, SBdb db) throws SQLException {
        super(parent, modal);
        this.db = db;
        initComponents();
        setTitle("Misc Colours");
        // Set after initComponents, which creates the buttons; indexes 0 to 2 follow the order of
        // KEYS.
        buttons[0].setBackground(db.getHstColour());
        buttons[1].setBackground(db.getTstColour());
        buttons[2].setBackground(db.getLstColour());
    }

    private void initComponents() {
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        GroupLayout.ParallelGroup labels = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
        GroupLayout.ParallelGroup colours = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup rows = layout.createSequentialGroup();
        for (int i = 0; i < KEYS.length; i++) {
            JLabel label = new JLabel(LABELS[i]);
            // The blank text gives the button a width, so its background shows as a swatch.
            JButton button = new JButton("      ");
            buttons[i] = button;
            // Captures this iteration's button, so each chooser edits only its own swatch.
            button.addActionListener(evt -> {
                Color c = JColorChooser.showDialog(this, getTitle(), button.getBackground());
                // A cancelled chooser returns null, and the colour is left as it was.
                if (c != null) {
                    button.setBackground(c);
                }
            });
            labels.addComponent(label);
            colours.addComponent(button);
            rows.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(label).addComponent(button));
        }
        jButtonOK.addActionListener(evt -> save());
        jButtonCancel.addActionListener(evt -> dispose());
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(layout.createSequentialGroup().addGroup(labels).addGroup(colours))
                .addGroup(layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        // The vertical group starts from the label rows built in the loop and then adds the row of
        // OK and Cancel.
        layout.setVerticalGroup(rows
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    private void save() {
        try {
            for (int i = 0; i < KEYS.length; i++) {
                // Every colour is written, changed or not, and all are committed together.
                db.setCatColour(KEYS[i], buttons[i].getBackground());
            }
            db.commit();
            setOK();
        } catch (SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    private JButton jButtonCancel;
    private JButton jButtonOK;
}
