package rensaza;

import java.awt.Color;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import rensaza.userconnect.SbugsExceptionHandler;

import model2_1.Category;
import model2_1.SBdb;

import util.SB;
import util.table.ColorRenderer;

/**
 * Model for a list of categories
 */
class TableModelCategories extends AbstractTableModel
{

    private SBdb db;
    /**
     * Category list
     */
    List<Category> catList = null;

    // Table columns
    static final int COL_DISC = 0;
    static final int COL_ABR = 1;
    static final int COL_NAME = 2;
    static final int COL_COLOUR = 3;
    static final int COL_OCCS = 4;
    /**
     * Titles of the columns
     */
    static String columnTitles[] =
    {
        "Disc.",
        "Abr.",
        "Name",
        "Colour",
        "Genera"
    };
    /**
     * Widths of the columns
     */
    static int columnWidths[] =
    {
        30,  // Disc.
        20,  // Abr
        100, // Name
        5,   // Colour
        5    // Genera
    };

    public int getColumnCount()
    {
        return columnTitles.length;
    } // getColumnCount

    /**
     * Set category list from database
     *
     * @param db The database to get the categories from
     */
    public void setCats(SBdb db) throws SQLException
    {
        this.db = db;
        
        // Category-genus occurrences are loaded before the list is read so the genera count column
        // is filled in.
        db.loadCatGenOcc();
        catList = db.getCategoryList();
    } // setCats

    /**
     * Setup the table model
     *
     * @param table The table to set up
     */
    void setupTable(JTable table)
    {
        // Bold the column names
        SB.setTableHeaderBold(table);

        // Set the names and widths of the table columns
        for (int i = 0; i < getColumnCount(); i++)
        {
            // Titles and widths are indexed together, so both arrays must keep the same length as
            // the column count.
            table.getColumnModel().getColumn(i).setHeaderValue(columnTitles[i]);
            table.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);
        } // for

        // Set the colour element renderer
        table.setDefaultRenderer(java.awt.Color.class, new ColorRenderer(true));

    } // setupTable

    /**
     * Return the value at a certain row column
     *
     * @param row The row number
     * @param col The column number
     * @return The value of the cell
     */
    public Object getValueAt(int row, int col)
    {
        // Check there is a category list
        if (catList == null || catList.isEmpty())
        {
            return null;
        }

        // Get the category at this row
        Category cat = catList.get(row);

        // A null entry in the list shows as an empty row instead of failing.
        if (cat == null)
        {
            return null;
        }

        switch (col)
        {
            case COL_DISC:
                return SBdb.getDiscAbr(cat.getDiscID());

            case COL_ABR:
                return cat.getMnem();

            case COL_NAME:
                return cat.getName();

            case COL_COLOUR:
                return cat.getColour();

            case COL_OCCS:
                return cat.getNGenera();
        } // switch

        return null;
    } // getValueAt

    /**
     * Get the class of a column
     */
    @Override
    public Class getColumnClass(int col)
    {
        switch (col)
        {
            case COL_COLOUR:
                return java.awt.Color.class;

            case COL_OCCS:
                return Integer.class;

            default:
                return String.class;
        } // switch
    } // getColumnClass

    /**
     * Return the number of categories
     */
    public int getRowCount()
    {
        if (catList == null)
        {
            return 0;
        } // if

        return catList.size();
    } // getRowCount

    /**
     * Returns true if a cell is editable
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        switch (columnIndex)
        {
            // Only the colour is editable; its new value is written straight to the database in
            // setValueAt.
            case COL_COLOUR:
                return true;

            default:
                return false;
        } // switch
    } // isCellEditable

    /**
     * Actually set the value at a cell
     */
    public void setValueAt(Object obj, int row, int col)
    {
        // Ensure there is a category list
        if (catList == null)
        {
            return;
        } // if

        // Get the category
        Category cat = catList.get(row);
        if (cat == null)
        {
            return;
        } // if

        // Set the corresponding value
        switch (col)
        {
            case COL_COLOUR:
                try
                {
                    // The colour is stored by the category's mnemonic and committed at once; the
                    // cached Category object is not updated here.
                    db.setCatColour(cat.getMnem(), (Color)obj);
                    db.commit();
                }
                catch (SQLException e)
                {
                    // A database failure is shown to the user and the edit is dropped without
                    // retry.
                    SbugsExceptionHandler.showStackError (e);

                }
                break;
        } // switch

    } // setValueAt
}
