package rensaza.table;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Shared sizing, border and icon helpers for the table cell classes.
 */
class TableCellUtils {

    static final String ICON_PATH = "/resources/icon/";

    private TableCellUtils() {
    }

    static Border getEmptyBorder() {
        return new EmptyBorder(2, 3, 2, 3);
    }

    /**
     * Set the maximum, minimum and preferred dimensions of a group of buttons
     * using the default height.
     *
     * @param buttons buttons to set the size for.
     */
    static void setButtonDimensions(AbstractButton... buttons) {
        // 17 is the default button width for cell buttons.
        setButtonDimensions(17, buttons);
    }

    /**
     * The first argument sets button width despite its name; the heights passed let the button
     * stretch up to 100 and default to 10.
     */
    static void setButtonDimensions(int buttonHeight, AbstractButton... buttons) {
        for (AbstractButton b : buttons) {
            b.setMaximumSize(new Dimension(buttonHeight, 100));
            b.setMinimumSize(new Dimension(buttonHeight, 100));
            b.setPreferredSize(new Dimension(buttonHeight, 10));
        }
    }

    static ImageIcon getIcon(String pathSuffix) {
        ImageIcon imageIcon;
        try {
            // A missing resource or any load failure returns null, so callers must handle a null
            // icon.
            imageIcon = new ImageIcon(TableCellUtils.class.getResource(ICON_PATH + pathSuffix));
        } catch (Exception e) {
            imageIcon = null;
        }
        return imageIcon;
    }
}
