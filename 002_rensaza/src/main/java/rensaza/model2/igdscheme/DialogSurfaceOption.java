package rensaza.model2.igdscheme;

import java.awt.Dialog;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

/**
 * Asks how units are created from the surfaces of a sequence scheme: which surfaces (sequence
 * boundaries or maximum flooding surfaces) bound the units, and whether a surface names the unit
 * below it (top) or above it (base). selection stays null when cancelled.
 */
public class DialogSurfaceOption extends javax.swing.JDialog {

    public enum SURFACEGEN {
        TOPSB, BASESB, TOPMFS, BASEMFS
    }

    /** The chosen way, or null. */
    public SURFACEGEN selection = null;

    /** @param depositional a depositional sequence scheme starts on sequence boundaries, a genetic one on flooding surfaces */
    public DialogSurfaceOption(Dialog parent, boolean modal, boolean depositional) {
        this(parent, modal, "Create Units from Surfaces", "Units are bounded by:", new String[]{
            "Sequence boundaries, each naming the unit below it", "Sequence boundaries, each naming the unit above it",
            "Maximum flooding surfaces, each naming the unit below it", "Maximum flooding surfaces, each naming the unit above it"},
                depositional ? 0 : 2);
    }

    /** Takes the option chosen with OK. */
    void choose(int option) {
        selection = SURFACEGEN.values()[option];
    }

    /** A dialog offering the options as radio buttons; OK passes the selected one to choose. */
    DialogSurfaceOption(Dialog parent, boolean modal, String title, String text, String[] options, int selected) {
        super(parent, modal);
        setTitle(title);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        JLabel label = new JLabel(text);
        ButtonGroup group = new ButtonGroup();
        JRadioButton[] buttons = new JRadioButton[options.length];
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        GroupLayout.ParallelGroup h = layout.createParallelGroup().addComponent(label);
        GroupLayout.SequentialGroup v = layout.createSequentialGroup().addContainerGap().addComponent(label);
        for (int i = 0; i < options.length; i++) {
            buttons[i] = new JRadioButton(options[i], i == selected);
            group.add(buttons[i]);
            h.addComponent(buttons[i]);
            v.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(buttons[i]);
        }
        h.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(ok)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(cancel));
        v.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(ok).addComponent(cancel))
                .addContainerGap();
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, ok, cancel);
        layout.setHorizontalGroup(layout.createSequentialGroup().addContainerGap().addGroup(h).addContainerGap());
        layout.setVerticalGroup(v);
        ok.addActionListener(e -> {
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i].isSelected()) {
                    choose(i);
                }
            }
            dispose();
        });
        cancel.addActionListener(e -> dispose());
        getRootPane().setDefaultButton(ok);
        pack();
    }
}
