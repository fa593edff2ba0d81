/*
 * Supplies a Swing table model for a list of IGDIntervalZone objects, with one row per zone. Each
 * column is a SimpleTableColumn that holds a title, a default width, a value class and an
 * IGetValue that reads one value from a zone. The `columns` list sets the order of everything:
 * getValueAt, getColumnClass, getColumnTitles and getDefaultColumnWidths all index into it, so
 * inserting a column there changes every one of them together. setZones supplies the rows.
 * setupTable attaches renderers to a JTable and restores the saved column order. setUnits keeps
 * the Sample renderer's depth unit in step with the model.
 */
package rensaza;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import rensaza.table.IGetValue;
import rensaza.table.SampleRenderer;
import rensaza.table.SimpleTableColumn;

import model2_1.IGDIntervalZone;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Well;

import util.table.ColorRenderer;
import util.table.ColouredRenderer;

/**
 * A class to deliver the data required to display the Zones for
 * a Well or Template within a table.
 */
public class ZonesTableModel extends TableModelSB {
    
    /** The preference key string for the table's settings */
    private final String prefString;
    
    /** The unit to which the depths are formatted */
    private char units = 'M';
    
    /**
     * Source of the rows: list index equals row index. While null the table has no rows, because
     * getRowCount returns 0 and getValueAt returns null.
     */
    private List<IGDIntervalZone> zones = null;

    /** The preference key string to be used to keep the column order */
    private final String prefOrderString;
    
    /** The preference key string to be used to keep the auto resize setting */
    private final String prefAutoResizeString;
    
    /**
     * Uses fixed preference keys; the other constructor lets a subclass keep its settings under
     * its own keys.
     */
    public ZonesTableModel() {
        this("TMZONES", "TOZONES", "TARZONES");
    }
    
    /**
     * Builds a ZonesTableModel whose preferences are saved under the given keys.
     */
    public ZonesTableModel(String prefString, String prefOrderString, String prefAutoResizeString) {
        super();
        this.prefString = prefString;
        this.prefOrderString = prefOrderString;
        this.prefAutoResizeString = prefAutoResizeString;
    }
    
    // <editor-fold defaultstate="collapsed" desc="the columns">
    
    private SimpleTableColumn<IGDIntervalZone> topSampleColumn =
            new SimpleTableColumn<IGDIntervalZone>("Top Sample", 55, Sample.class, new IGetValue<IGDIntervalZone>() {
        @Override 
        public Object getValue(IGDIntervalZone zone ) {
            // Declared as Sample.class, so cells in this column go to the sampleRenderer that
            // setupTable registers for that class.
            return zone.getTopSample();
        }
    });
    
    /**
     * A plain String column; its default width of 25 is the narrowest among the text columns.
     */
    private SimpleTableColumn<IGDIntervalZone> topBoundaryColumn =
            new SimpleTableColumn<IGDIntervalZone>("Top Boundary", 25, String.class, new IGetValue<IGDIntervalZone>() {
        @Override 
        public Object getValue(IGDIntervalZone zone ) {
            return zone.getTopBnd();
        }
    });
    
    private SimpleTableColumn<IGDIntervalZone> baseSampleColumn =
            new SimpleTableColumn<IGDIntervalZone>("Base Sample", 55, Sample.class, new IGetValue<IGDIntervalZone>() {
        @Override 
        public Object getValue(IGDIntervalZone zone ) {
            return zone.getBaseSample();
        }
    });
    
    private SimpleTableColumn<IGDIntervalZone> baseBoundaryColumn =
            new SimpleTableColumn<IGDIntervalZone>("Base Boundary", 25, String.class, new IGetValue<IGDIntervalZone>() {
        @Override 
        public Object getValue(IGDIntervalZone zone ) {
            return zone.getBaseBnd();
        }
    });
    
    private SimpleTableColumn<IGDIntervalZone> levelColumn =
            new SimpleTableColumn<IGDIntervalZone>("Level", 40, String.class, new IGetValue<IGDIntervalZone>() {
        @Override 
        public Object getValue(IGDIntervalZone zone ) {
            // The displayed level is derived from the zone's IGD type together with its hierarchy
            // value, not from a single field.
            return IGDIntervalZone.getHierName(zone.getIGDType(), zone.getHier());
        }
    });
    
    private SimpleTableColumn<IGDIntervalZone> zoneColumn =
            new SimpleTableColumn<IGDIntervalZone>("Unit", 50, String.class, new IGetValue<IGDIntervalZone>() {
        @Override 
        public Object getValue(IGDIntervalZone zone ) {
            // Shows whatever the zone's toString returns as the unit name.
            return zone.toString();
        }
    });
    
    /**
     * Declared as Color.class so the ColorRenderer installed in setupTable draws it. If
     * getUnitColour throws, the stack trace is printed and the cell is null.
     */
    private SimpleTableColumn<IGDIntervalZone> upperColourColumn =
            new SimpleTableColumn<IGDIntervalZone>("Colour - Upper", 10, Color.class, new IGetValue<IGDIntervalZone>() {
        @Override 
        public Object getValue(IGDIntervalZone zone ) {
            try {
                return zone.getUnitColour(true);
            } catch (Exception ex) { ex.printStackTrace(); }
            return null;
        }
    });
    
    private SimpleTableColumn<IGDIntervalZone> lowerColourColumn =
            new SimpleTableColumn<IGDIntervalZone>("Colour - Lower", 10, Color.class, new IGetValue<IGDIntervalZone>() {
        @Override 
        public Object getValue(IGDIntervalZone zone) {
            try {
                // Same as the upper colour column but passes false to getUnitColour.
                return zone.getUnitColour(false);
            } catch (Exception ex) { ex.printStackTrace(); }
            return null;
        }
    });
    
    private SimpleTableColumn<IGDIntervalZone> linkedColumn = new SimpleTableColumn<IGDIntervalZone>("Linked?", 30, String.class, new IGetValue<IGDIntervalZone>() {
        @Override 
        public Object getValue(IGDIntervalZone zone ) {
            return zone.getLinkString();
        }
    });
    
    private SimpleTableColumn<IGDIntervalZone> schemeColumn = new SimpleTableColumn<IGDIntervalZone>("Scheme", 60, String.class, new IGetValue<IGDIntervalZone>() {
        @Override 
        public Object getValue(IGDIntervalZone zone ) {
            try {
                return zone.getSchemeName();
            }
            catch (Exception e) {
                // If the lookup fails, the exception message is shown in the cell in place of the
                // scheme name.
                return e.getMessage();
            }
        }
    });
    
    private SimpleTableColumn<IGDIntervalZone> modifiedByColumn = new SimpleTableColumn<IGDIntervalZone>("Mod. By", 30, String.class, new IGetValue<IGDIntervalZone>() {
        @Override 
        public Object getValue(IGDIntervalZone zone) {
            return zone.getModifierAbr();
        }
    });
    
    /**
     * Declared as Date.class, so the JTable's default renderer for dates formats this column.
     */
    private SimpleTableColumn<IGDIntervalZone> modifiedOnColumn = new SimpleTableColumn<IGDIntervalZone>("Modified", 30, Date.class, new IGetValue<IGDIntervalZone>() {
        @Override 
        public Object getValue(IGDIntervalZone zone) {
            return zone.getModified();
        }
    });
    
    /**
     * Copied into an ArrayList because the list from Arrays.asList has a fixed size, and a
     * subclass inserts extra columns into this package-visible list. List order is the model's
     * column order.
     */
    List<SimpleTableColumn<IGDIntervalZone>> columns = new ArrayList<SimpleTableColumn<IGDIntervalZone>>(
        Arrays.<SimpleTableColumn<IGDIntervalZone>>asList(
            topSampleColumn, 
            topBoundaryColumn, 
            baseSampleColumn, 
            baseBoundaryColumn, 
            levelColumn, 
            zoneColumn, 
            upperColourColumn,
            lowerColourColumn,
            linkedColumn, 
            schemeColumn,
            modifiedByColumn, 
            modifiedOnColumn
    ));

    // </editor-fold>
    
    private SampleRenderer sampleRenderer = new SampleRenderer(units);
    
    @Override
    public int getColumnCount() {
        // Counts the columns after any a subclass has inserted, not just the twelve declared here.
        return columns.size();
    }
    
    /**
     * Sets the list of zones, one per row, to appear in the table.
     * The Well is not used here but is passed on for subclasses that need it.
     */
    public void setZones(List<IGDIntervalZone> zones, Well well) {
        // Keeps the caller's list reference, so later changes to that list show in the table. The
        // well argument is ignored here, but an overriding subclass may use it.
        this.zones = zones;
    }
    
    /**
     * Returns the list of IGDIntervalZones displayed within the table,
     * or null if none have been set.
     */
    public List<IGDIntervalZone> getZones() {
        return zones;
    }
    
    /**
     * Returns the value to be shown by the JTable for the given cell
     * @param row The row to be shown in the JTable
     * @param col The column to be shown in the JTable
     */
    @Override
    public Object getValueAt(int row, int col) {
        if (zones == null) return null;
        // Row indexes map straight onto list positions; a row outside the list makes zones.get
        // throw.
        IGDIntervalZone zone = zones.get(row);
        SimpleTableColumn<IGDIntervalZone> columnValue = columns.get(col);
        return columnValue.getValueFromRow(zone);
    }
    
    @Override
    public Class getColumnClass(int col) {
        SimpleTableColumn<IGDIntervalZone> columnValue = columns.get(col);
        // The value class returned here decides which default renderer the JTable uses, for
        // example Sample or Color.
        return columnValue.getValueClass();
    }
    
    @Override
    public int getRowCount() {
        if (zones == null) return 0;
        return zones.size();
    }
    
    @Override
    public void setupTable(JTable jTable, SBdb sbdb) {
        // init runs first; the renderer and row-height settings that follow are applied on top of
        // it, and the column order is restored last.
        init(jTable, sbdb);
        jTable.setDefaultRenderer(Sample.class, sampleRenderer);
        // Finds the Level column by its position in `columns`, so the index stays right when a
        // subclass inserts columns before it. Here Level is at 4; with the two corrected columns
        // inserted it moves to 6.
        jTable.getColumnModel().getColumn(columns.indexOf(levelColumn)).setCellRenderer(new ColouredRenderer(true, new Color(220, 220, 220)));
        jTable.setDefaultRenderer(Color.class, new ColorRenderer(true));
        // Row height of 20 pixels.
        jTable.setRowHeight(20);
        restoreColumnOrder(jTable);
    }
    
    @Override
    public String[] getColumnTitles() {
        // Titles come back in the same order as the widths from getDefaultColumnWidths, one entry
        // per column.
        String[] titles = new String[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            titles[i] = columns.get(i).getTitle();
        }
        return titles;
    }
    
    @Override
    public int[] getDefaultColumnWidths() {
        int[] widths = new int[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            widths[i] = columns.get(i).getDefaultWidth();
        }
        return widths;
    }
    
    @Override
    public String getPrefString() { 
        return prefString;
    }
    
    @Override
    void setUnits(char units) {
        // Skips the renderer update when the unit is unchanged. The renderer was built with the
        // starting unit 'M'.
        if (units != this.units) {
            this.units = units;
            sampleRenderer.setUnits(units);
        }
    }

    @Override
    public String getPrefOrderString() {
        return prefOrderString;
    }

    @Override
    public String getAutoResizeString() {
        return prefAutoResizeString;
    }

    public TableModel getTableModel() {
        // The model is itself the TableModel.
        return this;
    }
    
}
