/*
 * Supplies a table model of taxon image search results, one row per TaxonWellImage in data,
 * showing its well, sample, sample detail and the first image of its image set. data is assigned
 * directly by the caller; while it is null the table has no rows. Most cell failures are caught
 * and shown as the exception message in place of a value.
 */
package rensaza;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import model2_1.SBdb;
import model2_1.TaxonWellImage;
import model2_1.Well;

/**
 * used by the Taxon Search for images, to associate an image with a Taxon
 * (and other objects).
 */
class TableModelTaxonImage extends AbstractTableModel {
    // cached data
    List<TaxonWellImage> data = null;
    // needs the DB
    SBdb db;
    static String[] colTitles = {"Well", "Depth", "Sample Type", "Disc", "Analyst", "Analy.No.",
        "Caption to 1st image", "No. in Set", "Image", "Type?"};
    static int[] colWidth = {50, 30, 20, 10, 20, 10, 100, 10, 80, 10};
    static final int COL_WELL = 0;
    static final int COL_DEPTH = 1;
    static final int COL_TYPE = 2;
    static final int COL_DISC = 3;
    static final int COL_ANALYST = 4;
    static final int COL_ANALYNO = 5;
    static final int COL_CAPTION = 6;
    static final int COL_NIMAGES = 7;
    static final int COL_IMAGE = 8;
    // flags whether the image is a type or not for this name
    static final int COL_TXTYPE = 9;
    static final int IMAGE_SIZE = 80;   // icon size

    @Override
    public int getColumnCount() {
        return colTitles.length;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // The row is fetched outside the try, so an index beyond data is not caught here; the
        // table asks only for rows below getRowCount.
        TaxonWellImage item = data.get(row);
        try {

            switch (col) {
                case COL_WELL:
                    return item.well;
                case COL_DEPTH:
                    // Depth is given in the well's own units; without a sample the cell is null.
                    return (item.sample != null) ? item.sample.getDepth(item.well.getWellUnits()) : null;
                case COL_TYPE:
                    return (item.sample != null) ? item.sample.getType().getAbr() : null;
                case COL_DISC:
                    // The discipline, analyst and analysis number are null when the item has no
                    // sample detail.
                    return item.smpdtl != null ? SBdb.getDiscAbr(item.smpdtl.getDiscID()) : null;
                case COL_ANALYST:
                    return item.smpdtl != null ? item.smpdtl.getAnalyst() : null;
                case COL_ANALYNO:
                    return item.smpdtl != null ? item.smpdtl.getAnalyNo() : null;
                case COL_CAPTION:
                    // Caption and image come from image 0; an empty image set throws, and the
                    // catch shows its message instead.
                    return item.imageSet.getImage(0).getCaption();
                case COL_NIMAGES:
                    return item.imageSet.getSize();
                case COL_IMAGE:
                    // The icon is requested at IMAGE_SIZE by IMAGE_SIZE, that is 80 by 80.
                    return item.imageSet.getImage(0).getImage(IMAGE_SIZE, IMAGE_SIZE, true);
                case COL_TXTYPE:
                    // "Y" marks an image that is a type for this name; other images show blank.
                    return item.isType ? "Y" : "";
                default:
                    return "";
            }
        } catch (Exception e) {
            return e.getMessage(); // show the error message in the cell
        }
    }

    @Override
    public Class getColumnClass(int col) {
        switch (col) {
            case COL_WELL:
                return Well.class;
            case COL_DEPTH:
                // Depth is declared Float, so the table sorts and renders it as a number.
                return Float.class;
            case COL_NIMAGES:
            case COL_ANALYNO:
                return Integer.class;
            case COL_IMAGE:
                return ImageIcon.class;
            default:
                return String.class;
        }
    }

    @Override
    public int getRowCount() {
        if (data == null) {
            return 0;
        }
        {
            return data.size();
        }
    }
}
