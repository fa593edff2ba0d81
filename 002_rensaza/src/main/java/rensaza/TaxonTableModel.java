/*
 * Table model listing taxa, one row per Taxon in taxa, with category, name parts, code, synonymy
 * preference, type-image flag, modifier, date and reference columns. Only the Code column is
 * editable: an edit writes to the taxon, commits its database and notifies the taxon's listeners.
 * The three-argument setupTable initialises through TableModelSB, attaches a sorter and optional
 * header tooltips, hides the Reference column at zero width and sets TaxonNameRenderer for the
 * Name column through its Taxon class.
 */
package rensaza;

import java.awt.Color;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableRowSorter;

import rensaza.table.ColumnSortResetHandler;
import rensaza.table.TaxonNameRenderer;

import model2_1.SBdb;
import model2_1.Taxon;

import util.exception.StackError;
import util.table.ColouredRenderer;
import util.table.ColumnHeaderToolTips;

public class TaxonTableModel extends TableModelSB {

    List<Taxon> taxa;
    /**
     * Scheme passed to getPrefString when filling the Pref./(syn.) column.
     */
    int synSchemeID = 1;


    static String[] columnTitles = {
        "Category", "Genus", "Species", "Name", "Code",
        "Pref./(syn.)", "Type Image", "Mod. By", "Modified", "Reference"};

    /**
     * Entry i is the header tooltip for column i; null means no tooltip.
     */
    static String[] columnTooltips = {null, null, null, null, "Alphanumeric code", null,
            "If taxon has a type specimen image", null, null};

    /**
     * The Reference width of 0 matches the column being hidden in setupTable.
     */
    private static final int[] defaultColumnWidths = {10, 20, 20,
            120, 20, 20, 20, 15, 25, 0};

    static final int
            COL_CAT = 0, // category mnemonic
            COL_GENUS = 1,
            COL_SPECIES = 2,
            COL_NAME = 3,
            COL_CODE = 4,
            COL_PREF = 5,
            COL_IMAGE = 6,
            COL_MODIFIER = 7,
            COL_MODIFIED = 8,
            COL_REF = 9;

    boolean showPreferred = false;

    public TaxonTableModel() {
    }

    public TaxonTableModel(boolean showPreferred) {
        this.showPreferred = showPreferred;
    }

    @Override
    public String[] getColumnTitles() {
        return columnTitles;
    }

    @Override
    public int[] getDefaultColumnWidths() {
        return defaultColumnWidths;
    }

    @Override
    public int getColumnCount() {
        return columnTitles.length;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int rowIndex, int col) {

        if (taxa == null) {
            return "";
        }

        // rowIndex is a model index; a sorter maps view rows to it before this is called.
        Taxon taxon = taxa.get(rowIndex);

        switch (col) {
            case COL_NAME:
                // The Taxon object itself is returned so getColumnClass reports Taxon.class and
                // the TaxonNameRenderer set in setupTable draws the name.
                return taxon;
            case COL_CAT:
                return taxon.getCatMnem();
            case COL_GENUS:
                return taxon.getGenusName();
            case COL_SPECIES:
                return taxon.getSpecies();
            case COL_CODE:
                return taxon.getAlphaCode();
            case COL_PREF:
                try {
                    // Exceptions from these lookups become the cell text instead of propagating
                    // into painting.
                    return taxon.getPrefString(synSchemeID);
                } catch (Exception e) {
                    return e.getMessage();
                }
            case COL_IMAGE:
                try {
                    return taxon.hasTypeImage() ? "Y" : "";
                } catch (Exception e) {
                    return e.getMessage();
                }
            case COL_MODIFIER:
                return taxon.getModifier();
            case COL_MODIFIED:
                return taxon.getModified();
            case COL_REF:
                try {
                    // A null reference and a database failure both show as a blank cell; the
                    // failure is only printed.
                    return taxon.getReference(false) != null ? taxon.getReference(false) : "";
                } catch (SQLException e) {
                    e.printStackTrace();
                    return "";
                }
            default:
                return "";
        }
    }

    @Override
    public Class getColumnClass(int col) {
        switch (col) {
            case COL_NAME:
                return Taxon.class;
            case COL_MODIFIED:
                return Date.class;
            default:
                return String.class;
        }
    }

    @Override
    public void setValueAt(Object newValue, int rowIndex, int col) {
        try {
            // Every failure here, including a null list or a null newValue, is caught and reported
            // through StackError instead of reaching Swing.
            Taxon taxon = taxa.get(rowIndex);
            switch (col) {
                case COL_CODE:
                    // Set, commit, then notify, so listeners see the value already committed; any
                    // column other than Code is ignored, matching isCellEditable.
                    taxon.setAlphaCode(newValue.toString());
                    taxon.getDatabase().commit();
                    taxon.notifyListeners();
                    break;
            }

        } catch (Exception ex) {
            StackError.showStackError(ex.getMessage(), ex);
        }

    }

    @Override
    public int getRowCount() {
        if (taxa == null) {
            return 0;
        }
        return taxa.size();
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        switch (col) {
            case COL_CODE:
                return true;
            default:
                return false;
        }
    }

    @Override
   public final String getPrefString() {
        return "TMTAXON";
    }

    @Override
    public String getPrefOrderString() {
        return "TOTAXON";
    }

    @Override
    public final String getAutoResizeString() {
        return "TARTAXON";
    }

    void setupTable(JTable jTableTaxa, boolean tips, SBdb sbdb) {

        init(jTableTaxa, sbdb);
        jTableTaxa.setRowSorter(new TableRowSorter<TaxonTableModel>(this));
        // The reset handler keeps the chosen sort order when the model's data changes.
        new ColumnSortResetHandler(jTableTaxa).attach();

        if (tips) {
            jTableTaxa.getTableHeader().addMouseMotionListener(
                    ColumnHeaderToolTips.createColumnHeaderToolTips(columnTooltips, jTableTaxa));
        }
        // Prints the column count to standard output.
        System.out.println("Column model length: " + getColumnCount());

        jTableTaxa.getColumnModel().getColumn(TaxonTableModel.COL_REF).
                setCellRenderer(new ColouredRenderer(false, new Color(220, 220, 220)));
        // Minimum, maximum and preferred widths of 0 hide the column on screen while it stays in
        // the model and the column model.
        jTableTaxa.getColumnModel().getColumn(TaxonTableModel.COL_REF).setMinWidth(0);
        jTableTaxa.getColumnModel().getColumn(TaxonTableModel.COL_REF).setMaxWidth(0);
        jTableTaxa.getColumnModel().getColumn(TaxonTableModel.COL_REF).setPreferredWidth(0);

        // A renderer registered by class applies to the Name column, the only one reporting
        // Taxon.class.
        jTableTaxa.setDefaultRenderer(Taxon.class, new TaxonNameRenderer());
    }


    @Override
    public void setupTable(JTable table, SBdb sbdb) {
        // Fails only when assertions are enabled; setup goes through the three-argument overload
        // above.
        assert(false);
    }

}
