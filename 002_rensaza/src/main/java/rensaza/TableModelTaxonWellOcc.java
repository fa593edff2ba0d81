/*
 * Supplies a read-only Swing table of taxon occurrences, one row per TaxonWellOccItem in occs,
 * each row joining an occurrence with its well, sample, sample detail and well interpretation.
 * getValueAt maps each of the twenty column indices to one of these objects, turning flags into
 * short marks ("Rw", "?", "Cv", "+") and returning exception messages as cell text where a lookup
 * can fail. setupTable applies titles, widths and renderers to a JTable. setRowHeight should be
 * run after occs changes so rows that have an image get the taller height; it walks occs in model
 * order and converts each index to view order.
 */
package rensaza;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import rensaza.table.CountRenderer;
import rensaza.table.MarkerRenderer;

import model2_1.Sample;
import model2_1.TaxonOcc;
import model2_1.WellInterp;

import util.SB;
import util.table.ColouredRenderer;

class TableModelTaxonWellOcc extends AbstractTableModel {

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        // The count comes from the titles array, so columnTitles, columnWidths and the COL_
        // constants must stay in step; setupTable indexes columnWidths with the same loop index.
        return columnTitles.length;
    }

    /**
     * A null list reads as an empty table: getRowCount gives 0, getValueAt gives null and
     * setRowHeight does nothing.
     */
    List<TaxonWellOccItem> occs;

    static String[] columnTitles = {"Well", "Sample", "Age", "Stratigraphy", "Discipline", "Analyst", "Suite", "Mkr?",
            "Image", "RW", "?", "Abund.", "Coarse", "Medium", "Fine", "CV", "Type", "Preserv.", "Colour", "Comments"};

    /**
     * These are half widths; setupTable doubles each one, so the Well column gets a preferred
     * width of 100.
     */
    static int[] columnWidths = {50, 60, 25, 80, 20, 20, 10,
            20, 20, 20, 20, 20, 20, 20, 20, 20,
            40, 50, 20, 80};

    static final int
            COL_WELL = 0,
            COL_SAMPLE = 1,
            COL_LOCAGE = 2,
            COL_LOCSTRAT = 3,
            COL_DISC = 4,
            COL_ANALYST = 5,
            COL_SUITE = 6,
            COL_MARKER = 7,
            COL_IMAGE = 8,
            COL_RW = 9,
            COL_QUESTION = 10,
            COL_ABUND = 11,
            COL_COARSE = 12,
            COL_MEDIUM = 13,
            COL_FINE = 14,
            COL_CAVED = 15,
            COL_SPECTYPE = 16,
            COL_PRESERV = 17,
            COL_COLOUR = 18,
            COL_COMMENTS = 19;

    /**
     * Also the size passed to getThumb, so a thumbnail fits the taller row.
     */
    static final int IMAGE_ROW_HEIGHT = 50;
    static final int NORMAL_ROW_HEIGHT = 15;

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount() {
        if (occs == null) {
            return 0;
        }
        return occs.size();
    }

    public void setRowHeight(JTable table) {
        if (occs == null) {
            return;
        }
        // i is the model index of the current item and must advance in step with the list, because
        // the table may be sorted and rows are resized at their view position.
        int i = 0;
        for (TaxonWellOccItem twi : occs) {
            try {
                if (twi.occ.getImage() != null) {
                    table.setRowHeight(table.convertRowIndexToView(i), IMAGE_ROW_HEIGHT);
                } else {
                    table.setRowHeight(table.convertRowIndexToView(i), NORMAL_ROW_HEIGHT);
                }
            } catch (Exception e) {
                table.setRowHeight(table.convertRowIndexToView(i), NORMAL_ROW_HEIGHT);
            }
            i++;
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int rowIndex, int col) {

        if (occs == null) {
            return null;
        }

        // rowIndex is a model index; all four parts of the same item are read up front for the
        // cases below.
        TaxonOcc fss = occs.get(rowIndex).occ;
        Sample sample = occs.get(rowIndex).sample;
        WellInterp wellInterp = occs.get(rowIndex).wellInterp;

        switch (col) {

            case COL_WELL:
                return occs.get(rowIndex).well.getWellName();
            case COL_SAMPLE:
                return sample;
            case COL_LOCAGE:
                // An age is shown only when the interpretation and its LOC both exist; an age of
                // zero or below is shown blank, and a positive one is formatted by SB.floatString
                // with 3 as its precision argument.
                if (wellInterp != null && wellInterp.getLOC() != null) {
                    double age = wellInterp.getLOC().getAge(sample.getDepth(), false);
                    if (age > 0) {
                        return SB.floatString(age, 3);
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            case COL_LOCSTRAT:
                // The exception message becomes the cell text, so a failing lookup shows in the
                // table instead of breaking rendering.
                try {
                    return sample.getStratigraphy(wellInterp, false);
                } catch (Exception ex) {
                    return ex.getMessage();
                }
            case COL_DISC:
                return occs.get(rowIndex).smpdtl.getHeader().getDiscipline().getAbr(true);
            case COL_ANALYST:
                try {
                    return occs.get(rowIndex).smpdtl.getAnalyst();
                } catch (Exception ex) {
                    return ex.getMessage();
                }
            case COL_SUITE:
                try {
                    return occs.get(rowIndex).smpdtl.getAnalyNo();
                } catch (Exception ex) {
                    return ex.getMessage();
                }
            case COL_MARKER:
                // The boolean autoboxes to Boolean, matching getColumnClass for this column.
                return fss.isMarker();
            case COL_IMAGE:
                try {
                    if (fss.getImage() == null) {
                        return null;
                    } else {
                        // getColumnClass reports ImageIcon for this column; rows without an image
                        // return null and keep the normal height.
                        return fss.getImage().getThumb(IMAGE_ROW_HEIGHT);
                    }
                } catch (Exception e) {
                    return e.getMessage();
                }
            case COL_RW:
                if (fss.getReworked()) {
                    return "Rw";
                } else {
                    return "";
                }

            case COL_QUESTION:
                if (fss.getIdentType() == '?') {
                    return "?";
                } else {
                    return "";
                }

            case COL_ABUND:
                // Occurrences counted outside the count show "+" in place of their sub-abundance.
                if (fss.isOutsideCount()) {
                    return "+";
                } else {
                    return fss.getSubAbund();
                }
            case COL_COARSE:
                return fss.getCoarse();
            case COL_MEDIUM:
                return fss.getMedium();
            case COL_FINE:
                return fss.getFine();
            case COL_CAVED:
                if (fss.getCaved()) {
                    return "Cv";
                } else {
                    return "";
                }

            case COL_SPECTYPE:
                try {
                    return fss.getSpecTypeString();
                } catch (Exception e) {
                    return e.getMessage();
                }

            case COL_PRESERV:
                return fss.getPreservation();
            case COL_COLOUR:
                return fss.getColour();
            case COL_COMMENTS:
                return fss.getComment();
            default:
                // An unknown index yields visible error text instead of an exception.
                return "Error col: " + col;

        }
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        // The class reported here chooses the JTable default renderer and, when a row sorter is
        // attached, how values compare: Integer for the three counts, Boolean for the marker, and
        // String for every column not listed.
        switch (columnIndex) {
            case COL_SAMPLE:
                return Sample.class;
            case COL_IMAGE:
                return ImageIcon.class;
            case COL_MARKER:
                return Boolean.class;
            case COL_COARSE:
            case COL_MEDIUM:
            case COL_FINE:
                return Integer.class;
            default:
                return String.class;
        }
    }

    void setupTable(JTable jTableOccurrences) {
        // Header text and widths come from this model's arrays, not from the table's own defaults.
        SB.setTableHeaderBold(jTableOccurrences);
        for (int i = 0; i < getColumnCount(); i++) {
            jTableOccurrences.getColumnModel().getColumn(i).setHeaderValue(columnTitles[i]);
            jTableOccurrences.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i] * 2);
        }
        // The marker and the three count columns get dedicated renderers; the LOC age and
        // stratigraphy columns get a grey ColouredRenderer, and the header tooltip explains where
        // those two values come from.
        jTableOccurrences.getColumnModel().getColumn(COL_MARKER).setCellRenderer(new MarkerRenderer());
        jTableOccurrences.getColumnModel().getColumn(COL_COARSE).setCellRenderer(new CountRenderer(false));
        jTableOccurrences.getColumnModel().getColumn(COL_MEDIUM).setCellRenderer(new CountRenderer(false));
        jTableOccurrences.getColumnModel().getColumn(COL_FINE).setCellRenderer(new CountRenderer(false));
        jTableOccurrences.getColumnModel().getColumn(COL_LOCAGE).setCellRenderer(new ColouredRenderer(true, new Color(220, 220, 220)));
        jTableOccurrences.getColumnModel().getColumn(COL_LOCSTRAT).setCellRenderer(new ColouredRenderer(true, new Color(220, 220, 220)));
        jTableOccurrences.getTableHeader().setToolTipText("(age and Stratigraphy from Default Version)");
    }


}
