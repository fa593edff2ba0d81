/*
 * Lets the user choose two hues for a colour gradient, each set on a slider from 0 to 100 that
 * stands for a hue from 0 to 1. A preview strip repaints the gradient live as either slider moves.
 * The constructor builds the controls and then moves the sliders to the given hues. getValue1 and
 * getValue2 turn the slider positions back into hues. The dialog cannot be resized; OK calls setOK
 * and Cancel disposes.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Chooses the two hues (0 to 1) at the left and right ends of a spectral fill, with a preview of
 * the colours between them.
 */
public class DialogSpectrum extends SBDialog {

    public DialogSpectrum(Frame parent, boolean modal, float hueLeft, float hueRight) {
        super(parent, modal);
        initComponents();
        setTitle("Spectrum");
        // Hues are held at a resolution of 0.01: 0.666 becomes 67 and reads back as 0.67. JSlider
        // clamps out-of-range values, so a hue of 1.2 becomes 100.
        jSliderLeft.setValue(Math.round(hueLeft * 100));
        jSliderRight.setValue(Math.round(hueRight * 100));
        getRootPane().setDefaultButton(jButtonOK);
    }

    /**
     * The hue at the left end.
     */
    public float getValue1() {
        // The result lies between 0 and 1 in steps of 0.01.
        return jSliderLeft.getValue() / 100f;
    }

    /**
     * The hue at the right end.
     */
    public float getValue2() {
        return jSliderRight.getValue() / 100f;
    }

    private void initComponents() {
        jLabelLeft = new JLabel("Left hue:");
        jLabelRight = new JLabel("Right hue:");
        jSliderLeft = new JSlider(0, 100);
        jSliderRight = new JSlider(0, 100);
        // Paints one vertical line per pixel column, reading the sliders on every paint so that it
        // always matches their current positions.
        jPanelPreview = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                // The hue runs evenly from the left to the right value across the width.
                for (int x = 0; x < getWidth(); x++) {
                    // With a width of 250, x = 0 gives the left hue and x = 249 the right. For
                    // left 0 and right 0.5, x = 124 gives 0.5 × 124 / 249 ≈ 0.249. Math.max keeps
                    // a width of 1 from dividing by zero.
                    float hue = getValue1() + (getValue2() - getValue1()) * x / Math.max(1, getWidth() - 1);
                    // Saturation and brightness are fixed at full, so only the hue varies.
                    // getHSBColor uses only the fractional part of the hue, so 1 paints the same
                    // red as 0.
                    g.setColor(Color.getHSBColor(hue, 1f, 1f));
                    g.drawLine(x, 0, x, getHeight());
                }
            }
        };
        jPanelPreview.setPreferredSize(new Dimension(250, 24));
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        // Repaints on every change, including while a slider is being dragged.
        jSliderLeft.addChangeListener(e -> jPanelPreview.repaint());
        jSliderRight.addChangeListener(e -> jPanelPreview.repaint());
        jButtonOK.addActionListener(evt -> setOK());
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jLabelLeft).addComponent(jLabelRight))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jSliderLeft).addComponent(jSliderRight)))
                .addComponent(jPanelPreview, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonCancel, jButtonOK});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(jLabelLeft).addComponent(jSliderLeft))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(jLabelRight).addComponent(jSliderRight))
                .addComponent(jPanelPreview, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JLabel jLabelLeft;
    private JLabel jLabelRight;
    private JPanel jPanelPreview;
    private JSlider jSliderLeft;
    private JSlider jSliderRight;
}
