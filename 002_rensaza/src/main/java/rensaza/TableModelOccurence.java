/*
 * Swing table model listing the taxon occurrences of one sample detail (smpdtl). Saved occurrences
 * (TaxonOcc) come first, and after them come the in-memory TaxonOcc.Builder entries held in
 * unsaved. getValueAt maps each column to a getter on whichever of the two kinds the row holds.
 * setValueAt writes edited coarse, medium or fine counts back through smpdtl, posts the returned
 * undoable edit, commits the well's data model and refreshes the whole table, and any failure
 * rolls the data model back. The logging and splits flags decide which count columns are editable
 * and how CountRenderer draws them.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.undo.UndoableEditSupport;

import rensaza.table.CountRenderer;
import rensaza.table.MarkerRenderer;
import rensaza.table.cell.renderer.PercentageFillCellRenderer;

import model2_1.SBdb;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.Well;

public class TableModelOccurence extends TableModelSB {

    private static Logger log = Logger.getLogger(TableModelOccurence.class.getName());
    /**
     * Source of the saved rows; while null the table has no rows, getValueAt returns null and
     * setValueAt does nothing.
     */
    Smpdtl smpdtl = null;
    /**
     * Supplies the well ID for writes, the data model that is committed or rolled back, and the
     * write permission checked by isCellEditable.
     */
    Well well = null;
    /**
     * When false only the medium column is used for counting: it is headed "Counts", and
     * setDefaultColumnWidths gives coarse, fine and total a width of 0.
     */
    boolean splits = false;
    /**
     * Index in this array is the model column index, so the order must match the COL_ constants
     * below.
     */
    static final String columnTitles[] = {"Mkr?", "Cat.", "Image", "Name", "Code", "RW", "?", "Abund.", "Coarse", "Medium", "Fine", "Total", "CV", "Type", "Preserv.", "Colour", "Comments", "Ratio"};
    /**
     * Parallel to columnTitles, with one width per column (18 entries each).
     */
    private static final int defaultColumnWidths[] = {10, 20, 20, 120, 30, 10, 10, 20, 20, 20, 20, 20, 10, 40, 50, 20, 70, 20};
    /**
     * Each index is one more than the previous, so COL_PERCENTAGE ends at 17, the last index of
     * columnTitles.
     */
    static final int COL_MARKER = 0;
    static final int COL_CAT = COL_MARKER + 1;
    static final int COL_IMAGE = COL_CAT + 1;
    static final int COL_NAME = COL_IMAGE + 1;
    static final int COL_ALPHACODE = COL_NAME + 1;
    static final int COL_RW = COL_ALPHACODE + 1;
    static final int COL_QUESTION = COL_RW + 1;
    static final int COL_ABUND = COL_QUESTION + 1;
    static final int COL_COARSE = COL_ABUND + 1;
    static final int COL_MEDIUM = COL_COARSE + 1;
    static final int COL_FINE = COL_MEDIUM + 1;
    static final int COL_AGG = COL_FINE + 1;
    static final int COL_CAVED = COL_AGG + 1;
    static final int COL_SPECTYPE = COL_CAVED + 1;
    static final int COL_PRESERV = COL_SPECTYPE + 1;
    static final int COL_COLOUR = COL_PRESERV + 1;
    static final int COL_COMMENTS = COL_COLOUR + 1;
    static final int COL_PERCENTAGE = COL_COMMENTS + 1;
    static final int IMAGE_ROW_HEIGHT = 50;
    static final int NORMAL_ROW_HEIGHT = 15;
    /**
     * Counting mode flag; together with splits it controls editability of the count columns and
     * the CountRenderer flags.
     */
    private boolean logging = false;
    /**
     * Builders not yet written to the database, shown as rows after the saved ones; null until the
     * first addUnsaved call.
     */
    LinkedList<TaxonOcc.Builder> unsaved = null;
    /**
     * Icon returned by the Image column for saved occurrences that have an image, loaded as a
     * resource relative to FrameRensaza.
     */
    ImageIcon camera = new ImageIcon(Toolkit.getDefaultToolkit().createImage(FrameRensaza.class.getResource("/resources/icon/cameraSmall.png")));
    /**
     * Receives the edits returned by incrementOcc and insertOccurrence in setValueAt.
     */
    UndoableEditSupport undoSupport = new UndoableEditSupport();

    // NB not static as each model will have different ones  - override the static method
    @Override
    public String[] getColumnTitles() {
        return (columnTitles);
    }

    /**
     * Joins the header value of each column with commas and splits the result again, so a header
     * containing a comma yields extra entries and trailing empty headers are dropped.
     */
    @Override
    String[] getColumnTitles(JTable table) {
        String titles = "";
        for (int i = 0; i < columnTitles.length; i++) {
            titles += table.getColumnModel().getColumn(table.convertColumnIndexToModel(i)).getHeaderValue() + ",";
        }
        return (titles.split(","));
    }

    /**
     * Fixed strings handed to TableModelSB for this model's preference, column order and
     * auto-resize entries.
     */
    @Override
    public final String getPrefString() {
        return ("TMOCCURREN");
    }

    @Override
    public final String getPrefOrderString() {
        return ("TOOCCURREN");
    }

    @Override
    public final String getAutoResizeString() {
        return ("TAROCCUR");
    }

    @Override
    public int[] getDefaultColumnWidths() {
        return (defaultColumnWidths);
    }

    /**
     * Creates the list on first use; the builder becomes the last row, but no table event is fired
     * here, so the view changes only on a later refresh.
     */
    public void addUnsaved(TaxonOcc.Builder occ) {
        if (unsaved == null) {
            unsaved = new LinkedList<>();
        }
        unsaved.add(occ);
    }

    /**
     * Acts only on a change, then reapplies setSplits with the current splits value so the count
     * renderers pick up the new logging flag.
     */
    public void setLogging(boolean logging, JTable table) {
        if (logging != this.logging) {
            this.logging = logging;
            setSplits(table, splits);
        }
    }

    @Override
    public int getColumnCount() {
        return (columnTitles.length);
    }

    /**
     * Saved plus unsaved rows; for example 5 saved and 2 unsaved give 7 rows, with rows 5 and 6
     * being builders.
     */
    @Override
    public int getRowCount() {
        if (smpdtl == null) {
            return (0);
        }
        return (smpdtl.getNOccs() + (unsaved != null ? unsaved.size() : 0));
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (smpdtl == null) {
            return (null);
        }
        boolean saved = true;
        Object fss;
        // Rows below getNOccs are TaxonOcc; later rows index unsaved by row minus getNOccs, so
        // with 5 saved, row 6 is unsaved.get(1). The saved flag then picks the cast in each
        // column.
        if (row < smpdtl.getNOccs()) {
            fss = smpdtl.getOccur(row);
        } else {
            fss = unsaved.get(row - smpdtl.getNOccs());
            saved = false;
        }
        if (fss == null) {
            return (null);
        }
        switch (col) {
            case COL_MARKER:
                return (saved ? ((TaxonOcc) fss).isMarker() : ((TaxonOcc.Builder) fss).isMarker());
            case COL_CAT:
                return (saved ? ((TaxonOcc) fss).getTaxon().getCatMnem() : ((TaxonOcc.Builder) fss).getTaxon().getCatMnem());
            // Only saved occurrences can show the camera; on an exception the break leaves the
            // switch and the row goes on to the ratio code below.
            case COL_IMAGE:
                try {
                    if (saved ? ((TaxonOcc) fss).getImage() != null : false) {
                        return (camera);  //how do we know if there is an image?
                    }
                    return (null);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }

            case COL_NAME:
                return ((saved ? ((TaxonOcc) fss).getTaxon() : ((TaxonOcc.Builder) fss).getTaxon()).toString(false, Taxon.includeAlphaInString, false));

            case COL_ALPHACODE:
                return ((saved ? ((TaxonOcc) fss).getTaxon() : ((TaxonOcc.Builder) fss).getTaxon()).getAlphaCode());

            case COL_RW:
                if (saved ? ((TaxonOcc) fss).getReworked() : ((TaxonOcc.Builder) fss).isReworked()) {
                    return ("Rw");
                }
                return ("");

            case COL_QUESTION:
                // A saved row counts as questionable when its ident type character is '?', while a
                // builder reports it directly.
                if (saved ? ((TaxonOcc) fss).getIdentType() == '?' : ((TaxonOcc.Builder) fss).isQuestionable()) {
                    return ("?");
                }
                return ("");

            case COL_ABUND:
                // Saved occurrences outside the count show "+" instead of a sub-abundance;
                // builders always show their sub-abundance.
                if (saved ? ((TaxonOcc) fss).isOutsideCount() : false) {
                    return ("+");
                }
                return (saved ? ((TaxonOcc) fss).getSubAbund() : ((TaxonOcc.Builder) fss).getSubAbund());

            case COL_COARSE:
                return saved ? ((TaxonOcc) fss).getCoarse() : ((TaxonOcc.Builder) fss).getCoarse();

            case COL_MEDIUM:
                return saved ? ((TaxonOcc) fss).getMedium() : ((TaxonOcc.Builder) fss).getMedium();

            case COL_FINE:
                return saved ? ((TaxonOcc) fss).getFine() : ((TaxonOcc.Builder) fss).getFine();

            // Derived count as text for saved rows and blank for builders; an SQL failure is shown
            // as its text in the cell.
            case COL_AGG:
                try {
                    return saved ? "" + getOccDerivedCount((TaxonOcc) fss) : "";
                } catch (SQLException sqle) {
                    return (sqle.toString());
                }

            // Leaves the switch so the ratio below is computed.
            case COL_PERCENTAGE:
                break;

            case COL_CAVED:
                if (saved ? ((TaxonOcc) fss).getCaved() : ((TaxonOcc.Builder) fss).isCaved()) {
                    return ("Cv");
                }
                return ("");

            case COL_SPECTYPE:
                try {
                    return saved ? ((TaxonOcc) fss).getSpecTypeString() : ((TaxonOcc.Builder) fss).getSpecTypeString();
                } catch (Exception e) {
                    return e.getMessage();
                }

            case COL_PRESERV:
                return saved ? ((TaxonOcc) fss).getPreservation() : ((TaxonOcc.Builder) fss).getPreservation();

            case COL_COLOUR:
                return (saved ? ((TaxonOcc) fss).getColour() : ((TaxonOcc.Builder) fss).getColour());

            case COL_COMMENTS:
                return saved ? ((TaxonOcc) fss).getComment() : ((TaxonOcc.Builder) fss).getComment();

            default:
                return ("Error col: " + col);
        }
        // ratio of this occurrence's derived count to the total of the saved occurrences
        if (fss instanceof TaxonOcc) {
            try {
                TaxonOcc occ = (TaxonOcc) fss;
                int occTotal = getOccDerivedCount(occ);
                int totalCount = getTotalDerivedCount();
                if (totalCount == 0) return (null);
                return ((float)occTotal / (float)totalCount);
            } catch (Exception e) {
                log.log(Level.SEVERE,null,e);
                return (null);
            }
        }
        return (null);
    }
    
    // converts a TaxonOccurrence into a derived count for the purposes of the percentage column
    private int getOccDerivedCount(TaxonOcc occ) throws SQLException{
            // Counting artifacts contribute 0. Any other occurrence is converted using the
            // abundance scheme found by the header's scheme ID and the sample's coarse, medium and
            // fine values, then truncated to int.
            if (occ.isCountingArtifact()) {
                        return (0);
                    } else {
                        return ((int) occ.getDerivedCount(smpdtl.getDatabase().getAbnScheme(smpdtl.getHeader().getAbnSchID(), false), smpdtl.getCoarse(), smpdtl.getMedium(), smpdtl.getFine()));
                    }
    }
    
    // returns total derived count
    private int getTotalDerivedCount() throws SQLException{
        // Only rows below getNOccs, the saved ones, are summed; builders never add to the total.
        int total = 0;
        for (int row = 0; row < this.getRowCount(); row++) { 
            if (row < smpdtl.getNOccs()) {
                TaxonOcc occ = smpdtl.getOccur(row);
                if (!occ.isCountingArtifact()) {
                    total += getOccDerivedCount(occ);
                }
            }                                        
        }
        return (total);                
    }    

    //get the object at the specified row
    public Object getOcc(int row) {
        Object fss = null;
        if (smpdtl != null) {
            if (row < smpdtl.getNOccs()) {
                fss = smpdtl.getOccur(row);
            } else {
                fss = unsaved.get(row - smpdtl.getNOccs());
            }
        } else {
            System.out.println("Warning: smpdtl null in TableModelOcc.getOcc");
        }
        return (fss);
    }

    //is the object at the specified row already saved?
    public boolean getSaved(int row) {
        return (row < smpdtl.getNOccs());
    }

    /**
     * The taxon is compared by reference here, whereas pruneUnsaved matches taxa by spec ID.
     */
    public boolean hasUnsaved(Taxon taxon, boolean isQuestionable, boolean isReworked, int specType) {
        // see if there is an unsaved TaxonOcc with the same parameter settings
        if (unsaved != null) {
            for (TaxonOcc.Builder occ : unsaved) {
                if (occ.getTaxon() == taxon && occ.isQuestionable() == isQuestionable && occ.isReworked() == isReworked && occ.getSpecType() == specType) {
                    return (true);
                }
            }
        }
        return (false);
    }

    /**
     * Only the three count columns react. The value is parsed as an int and null counts as 0;
     * non-numeric text throws NumberFormatException, which the catch below turns into a rollback.
     */
    @Override
    public void setValueAt(Object obj, int row, int col) {
        try {
            if (smpdtl == null) {
                return;
            }
            if (well == null) {
                System.out.println("Warning: well null in TableModelOcc.setValueAt");
                return;
            }
            boolean saved = true;
            TaxonOcc fss = null;
            TaxonOcc.Builder builder = null;

            if (row < smpdtl.getNOccs()) {
                fss = smpdtl.getOccur(row);
            } else {
                builder = unsaved.get(row - smpdtl.getNOccs());
                saved = false;
            }

            switch (col) {
                case COL_COARSE:
                    int coarse = obj != null ? Integer.parseInt(obj.toString()) : 0;
                    // A saved row acts only when the value changes and posts incrementOcc with the
                    // difference (field 1 is coarse, 2 medium, 3 fine), so coarse going from 3 to
                    // 7 passes +4. An unsaved row acts on any nonzero value: the builder is
                    // removed from unsaved, given the value and inserted.
                    if ((saved && coarse != fss.getCoarse()) || (!saved && coarse != 0)) {
                        if (saved) {
                            undoSupport.postEdit(smpdtl.incrementOcc(well.getWellID(), smpdtl.getSample().getSampID(), fss, 1, coarse - fss.getCoarse(), true));
                        } else {
                            unsaved.remove(builder);
                            builder.coarse(coarse);
                            undoSupport.postEdit(smpdtl.insertOccurrence(builder, well.getWellID()));
                        }
                        // After the write, the data model is committed, observers are notified,
                        // and the whole table is refreshed, since a newly inserted row changes the
                        // split between saved and unsaved rows.
                        well.getDataModel().commit();
                        smpdtl.notifyObservers();
                        this.fireTableDataChanged();
                    }

                    break;

                case COL_MEDIUM:
                    int medium = obj != null ? Integer.parseInt(obj.toString()) : 0;
                    // Here an unsaved builder is inserted only for a positive value, and count()
                    // is the builder call that receives the medium value.
                    if ((saved && medium != fss.getMedium()) || (!saved && medium > 0)) {
                        if (saved) {
                            undoSupport.postEdit(smpdtl.incrementOcc(well.getWellID(), smpdtl.getSample().getSampID(), fss, 2, medium - fss.getMedium(), true));

                        } else {
                            unsaved.remove(builder);
                            builder.count(medium);
                            undoSupport.postEdit(smpdtl.insertOccurrence(builder, well.getWellID()));
                        }

                        smpdtl.notifyObservers();
                        well.getDataModel().commit();
                        this.fireTableDataChanged();
                    }
                    break;

                case COL_FINE:
                    int fine = obj != null ? Integer.parseInt(obj.toString()) : 0;
                    if ((saved && fine != fss.getFine()) || (!saved && fine != 0)) {
                        if (saved) {
                            undoSupport.postEdit(smpdtl.incrementOcc(well.getWellID(), smpdtl.getSample().getSampID(), fss, 3, fine - fss.getFine(), true));
                        } else {
                            unsaved.remove(builder);
                            builder.fine(fine);
                            undoSupport.postEdit(smpdtl.insertOccurrence(builder, well.getWellID()));
                        }

                        well.getDataModel().commit();
                        smpdtl.notifyObservers();
                        this.fireTableDataChanged();
                    }

                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            well.getDataModel().doRollback();
        }
    }

    /**
     * Medium needs logging mode and write permission on the well; coarse and fine also need
     * splits. An SQL failure during the permission check makes the cell read-only.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        try {
            switch (col) {
                case COL_COARSE:
                    return (splits && logging && well.canWrite(well.getDataModel(), null));

                case COL_MEDIUM:
                    return (logging && well.canWrite(well.getDataModel(), null));

                case COL_FINE:
                    return (splits && logging && well.canWrite(well.getDataModel(), null));

                default:
                    return (false);
            }
        } catch (SQLException sql) {
            sql.printStackTrace();
            return (false);
        } 

    }

    /**
     * Integer for the count columns, Boolean for the marker and Float for the ratio column,
     * matching the values getValueAt returns for saved rows.
     */
    @Override
    public Class getColumnClass(int col) {
        switch (col) {
            case COL_IMAGE:
                return (ImageIcon.class);

            case COL_COARSE:
            case COL_MEDIUM:
            case COL_FINE:
                return (Integer.class);

            case COL_MARKER:
                return (Boolean.class);

            case COL_PERCENTAGE:
                return (Float.class);
                
            default:
                return (String.class);
        }
    }

    /**
     * Calls init first, then attaches renderers and editors by model constant, sets the flags and
     * applies setSplits. restoreColumnOrder runs last, after all of these are attached.
     */
    void setupTable(JTable jTableOccurrences, boolean splits, boolean logging, SBdb sbdb) {
        init(jTableOccurrences, sbdb);
        jTableOccurrences.setBackground(Color.WHITE);

        jTableOccurrences.getColumnModel().getColumn(COL_MARKER).setCellRenderer(new MarkerRenderer());
        jTableOccurrences.getColumnModel().getColumn(COL_PERCENTAGE).setCellRenderer(new PercentageFillCellRenderer());

        // borderless, left-aligned cell editor shared by the count columns
        javax.swing.JTextField f = new javax.swing.JTextField();
        f.setHorizontalAlignment(JTextField.LEFT);
        f.setBorder(null);
        // One editor instance serves all three count columns.
        DefaultCellEditor dce = new DefaultCellEditor(f);
        jTableOccurrences.getColumnModel().getColumn(COL_COARSE).setCellEditor(dce);
        jTableOccurrences.getColumnModel().getColumn(COL_MEDIUM).setCellEditor(dce);
        jTableOccurrences.getColumnModel().getColumn(COL_FINE).setCellEditor(dce);
        // Assigned directly rather than through setLogging, which only reacts to a change; the
        // setSplits call below applies both flags.
        this.logging = logging;
        setSplits(jTableOccurrences, splits);

        // renderer for name columns to highlight unsaved taxa
        jTableOccurrences.getColumnModel().getColumn(COL_NAME).setCellRenderer(new DefaultTableCellRenderer() {
            private final Color unsavedSelected = new Color(51, 102, 204);
            private final Color unsavedUnselected = new Color(255, 255, 204);
            
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int srow, int column) {

                if (table.getModel() instanceof TableModelOccurence) {
                    // Converts the view row to a model row so sorting does not confuse the saved
                    // test. Unsaved rows get their own background colours and the prefix "UNSAVED
                    // ".
                    int row = table.convertRowIndexToModel(srow);
                    boolean saved = row < smpdtl.getNOccs();
                    this.setBackground(saved
                            ? (isSelected ? table.getSelectionBackground() : table.getBackground())
                            : (isSelected
                            ? unsavedSelected : unsavedUnselected));
                    this.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
                    this.setValue(saved ? value : "UNSAVED " + value);
                    return (this);
                } else {
                    // For any other model the default rendering is used, with selected and focus
                    // forced to true.
                    return (super.getTableCellRendererComponent(table, value, true, true, srow, column));
                }
            }
        
});
        
        restoreColumnOrder(jTableOccurrences);
    }

    /**
     * Columns are found by converting model indices to view indices, since they may have been
     * reordered. Coarse and fine renderers get logging and splits, medium gets logging only, and
     * medium is headed "Counts" when splits is off.
     */
    void setSplits(JTable jTableOccurrences, boolean splits) {
        this.splits = splits;

        //note controled access to columns as per old code
        TableColumnModel columns = jTableOccurrences.getColumnModel();
        TableColumn coarseCol = columns.getColumn(jTableOccurrences.convertColumnIndexToView(COL_COARSE));
        TableColumn mediumCol = columns.getColumn(jTableOccurrences.convertColumnIndexToView(COL_MEDIUM));
        TableColumn fineCol = columns.getColumn(jTableOccurrences.convertColumnIndexToView(COL_FINE));
        coarseCol.setCellRenderer(new CountRenderer(logging && splits));
        mediumCol.setCellRenderer(new CountRenderer(logging));
        fineCol.setCellRenderer(new CountRenderer(logging && splits));
        mediumCol.setHeaderValue(splits ? columnTitles[COL_MEDIUM] : "Counts");
    }

    @Override
    void setDefaultColumnWidths() {
        // Copies the defaults into the working width array; without splits, coarse, fine and total
        // get width 0.
        System.arraycopy(this.getDefaultColumnWidths(), 0, this.getColumnWidths(), 0, this.getDefaultColumnWidths().length);
        if (!splits) {
            this.getColumnWidths()[TableModelOccurence.COL_COARSE] = 0;
            this.getColumnWidths()[TableModelOccurence.COL_FINE] = 0;
            this.getColumnWidths()[TableModelOccurence.COL_AGG] = 0;
        }
    }

    @Override
    public void setupTable(JTable table, SBdb sbdb) {
        // This overload must not be used: the assertion fails when assertions are enabled, and
        // otherwise the call does nothing.
        assert (false);
    }

    //returns true if unsaved entries have been removed as duplicates
    public boolean pruneUnsaved() {
        
        // Needs smpdtl to be set whenever unsaved is non-null. A builder is dropped when a saved
        // occurrence has the same spec ID, reworked and questionable flags and spec type. Removal
        // goes through the iterator so the list can change during the loop, and the inner loop
        // stops at the first match. Returns true if anything was removed.
        if (unsaved == null) return(false);
        boolean wasPruned = false;
        ListIterator<TaxonOcc.Builder> it = unsaved.listIterator();
        while (it.hasNext()) {
            TaxonOcc.Builder unsavedOcc = it.next();
            for (TaxonOcc occ : smpdtl.getOccurUnsorted()) {
                if (occ.getTaxon().getSpecID() == unsavedOcc.getTaxon().getSpecID()
                        && occ.getReworked() == unsavedOcc.isReworked()
                        && occ.getQuestionable() == unsavedOcc.isQuestionable()
                        && occ.getSpecType() == unsavedOcc.getSpecType()) {
                    it.remove();
                    wasPruned = true;
                    break;
                }
            }
        }
        return (wasPruned);
    }
}
