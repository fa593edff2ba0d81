/*
 * Builds a grid of image labels once, in the constructor: each image of the set becomes a label
 * with its thumbnail as the icon and its caption as text below it. When captions are editable,
 * each label gets its own mouse listener bound to that image. editCaption writes the new caption
 * to the image, commits, and only then updates the label.
 */
package rensaza;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import model2_1.ImageSet;
import model2_1.SBImage;
import model2_1.SBdb;

/**
 * Shows the images of an image set as thumbnails with their captions. With editCaptions, a double
 * click on an image changes its caption.
 */
public class DialogImageSetOverview extends JDialog {

    private static final int THUMB_SIZE = 150;

    public DialogImageSetOverview(Window parent, boolean modal, ImageSet set, SBdb db, boolean editCaptions) {
        super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        setTitle("Image Set");
        // The grid has four columns with 6-pixel gaps, and the row count grows with the set, so 10
        // images give three rows.
        JPanel jPanelImages = new JPanel(new GridLayout(0, 4, 6, 6));
        for (int i = 0; i < set.getSize(); i++) {
            SBImage image = set.getImage(i);
            JLabel label = new JLabel(image.getCaption(), SwingConstants.CENTER);
            label.setHorizontalTextPosition(SwingConstants.CENTER);
            label.setVerticalTextPosition(SwingConstants.BOTTOM);
            try {
                label.setIcon(image.getThumb(THUMB_SIZE));
            } catch (Exception ex) {
                label.setText(image.getCaption() + " (" + ex.getMessage() + ")");
            }
            if (editCaptions) {
                label.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent evt) {
                        if (evt.getClickCount() > 1) {
                            editCaption(image, label, db);
                        }
                    }
                });
            }
            jPanelImages.add(label);
        }
        jPanelImages.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JButton jButtonClose = new JButton("Close");
        jButtonClose.addActionListener(e -> dispose());
        JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        jPanelButtons.add(jButtonClose);
        getContentPane().add(new JScrollPane(jPanelImages), BorderLayout.CENTER);
        getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
        // The dialog gets a fixed size rather than being packed, so larger sets scroll inside the
        // scroll pane.
        setSize(700, 500);
    }

    private void editCaption(SBImage image, JLabel label, SBdb db) {
        String caption = JOptionPane.showInputDialog(this, "Caption:", image.getCaption());
        // A null result means the input dialog was cancelled, and the caption is left as it was.
        if (caption == null) {
            return;
        }
        try {
            image.setCaption(caption);
            db.commit();
            label.setText(caption);
        } catch (java.sql.SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }
}
