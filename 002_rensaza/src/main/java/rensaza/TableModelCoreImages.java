/*
 * Read-only table model listing a well's core images with top depth, base depth, core number or
 * number range, and a thumbnail. The caller fills well, units and images directly before any rows
 * are shown. Depths are formatted by SB.getDepthString with the well type, and the thumbnail is
 * requested at IMAGE_ROW_HEIGHT. setValueAt ignores every column.
 */
package rensaza;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import model2_1.CoreImage;
import model2_1.Well;

import util.SB;

/**
 * This class builds table of core images for a well
 */
class TableModelCoreImages extends AbstractTableModel {

    /**
     * All three must be set before getValueAt runs, because it dereferences them.
     */
    Well well;
    char units;
    List<CoreImage> images;

    /**
     * Passed to getThumb so each thumbnail is sized to the row height.
     */
    final int IMAGE_ROW_HEIGHT = 150;

    static String titles[] = {"Top", "Base", "Number", "Image"};
    static int[] widths = {30, 30, 30, 40};

    public int getColumnCount() {
        return titles.length;
    }


    public int getRowCount() {
        if (images == null)
            return 0;
        else
            return images.size();
    }

    public Object getValueAt(int row, int col) {
        CoreImage core = images.get(row);
        switch (col) {
            case 0:                            // top depth
                return SB.getDepthString(core.getTopDepth(), units, 2, well.getType());
            case 1:                            // base depth
                return SB.getDepthString(core.getBaseDepth(), units, 2, well.getType());
            case 2:
                // If the top lies in core 3 and the base in core 4 the cell shows "3 - 4"; if both
                // are in core 3 it shows "3".
                String coreNumTop = well.getCoreNumber(core.getTopDepth());
                String coreNumBase = well.getCoreNumber(core.getBaseDepth());
                if (coreNumTop.equals(coreNumBase))
                    return coreNumTop;
                else
                    return coreNumTop + " - " + coreNumBase;
            case 3:        // thumbnail of image
                // A failure while building the thumbnail shows the exception message in the cell
                // rather than breaking table painting.
                try {
                    return core.getImage().getThumb(IMAGE_ROW_HEIGHT);
                } catch (Exception e) {
                    return e.getMessage();
                }
            default:
                return "";
        }
    }

    /**
     * setValueAt
     */
    public void setValueAt(Object obj, int row, int col) {
        // set the value of object
        switch (col) {
            case 0:
            case 1:
            default:
                return;
        }
    }

    /**
     * getColumnClass
     */
    public Class getColumnClass(int c) {
        switch (c) {
            case 0:
            case 1:
            case 2:
                return String.class;
            // ImageIcon lets JTable's default icon renderer draw the thumbnail.
            case 3:
                return ImageIcon.class;
            default:
                return Object.class;
        }
    }

}
