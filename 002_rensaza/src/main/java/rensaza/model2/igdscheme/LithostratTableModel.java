/*
 * Swing table model for editing the units of a scheme of type 2, one row per
 * LithostratUnit.Builder held in the inherited scheme list. getValueAt and setValueAt map each
 * column to a builder property; the four age columns and the four %E columns are resolved to a
 * corner address through getAddress. Changing a unit's boundary type goes through
 * updateBuilderBnd, which copies the new type to other units whose boundary lines lie on the same
 * line and fires cell updates for them. setupTable must be called on the JTable to install the
 * combo, enum, colour and integer editors that deliver the value types setValueAt casts to.
 */
package rensaza.model2.igdscheme;

import java.awt.Color;
import java.awt.geom.Line2D;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import rensaza.LithologyCellRenderer;
import rensaza.table.ComboRenderer;
import rensaza.table.EnumEditor;
import rensaza.table.IntegerEditor;

import model2_1.IGDIntervalZone;
import model2_1.IGDUnitBase;
import model2_1.Lithology;
import model2_1.LithostratUnit;
import model2_1.SBdb;

import util.SB;
import util.table.ColorEditor;
import util.table.ColorRenderer;
import util.table.ColouredRenderer;

class LithostratTableModel extends SchTableModel {

    /**
     * Passes 2 as the scheme type, the same number this class passes to the IGDIntervalZone
     * hierarchy lookups.
     */
    LithostratTableModel() {
        super(2);
    }

    //column names
    static String[] colTitles = { "Unit name", "Abr.", "Type", "Youngest West", "%E", "Youngest East", "%E", "Bnd (Youngest)",
        "Oldest West", "%E", "Oldest East", "%E", "Bnd (Oldest)", "Lithology", "Colour", "Occs" };
    /**
     * Widths are paired with colTitles by index, and setupTable reads both arrays up to
     * colTitles.length, so the two arrays must stay the same length.
     */
    static int[] colWidths = { 90, 20, 30, 35, 15, 35, 15, 35, 15, 35, 15, 25, 25, 70, 10, 10 };

    /**
     * These are model column indices; because setupTable disables column reordering, they also
     * serve as view indices for columnModel.getColumn.
     */
    static final int COL_NAME = 0;
    static final int COL_ABR = 1;
    static final int COL_TYPE = 2;
    static final int COL_UW = 3;
    static final int COL_UW_X = 4;
    static final int COL_UE = 5;
    static final int COL_UE_X = 6;
    static final int COL_U_BND = 7;
    static final int COL_LW = 8;
    static final int COL_LW_X = 9;
    static final int COL_LE = 10;
    static final int COL_LE_X = 11;
    static final int COL_L_BND = 12;
    static final int COL_LITH = 13;
    static final int COL_COLOUR = 14;
    static final int COL_OCCS = 15;

    @Override
    public int getColumnCount() {
        return colTitles.length;
    }

    @Override
    public int getRowCount() {
        return scheme.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        // The cast holds only while every row is a LithostratUnit.Builder, which is what
        // newBuilder creates.
        LithostratUnit.Builder unit = (LithostratUnit.Builder)scheme.get(row);
        switch (col) {
            case COL_NAME:
                return unit.getName();
            case COL_ABR:
                return unit.getAbr();
            case COL_TYPE:
                return IGDIntervalZone.getHierName(2, unit.getHier());
            // Each age column and its %E column share one address, so COL_LW and COL_LW_X both
            // read corner 3.
            case COL_UW:
                return unit.getAge(getAddress(col));
            case COL_UE:
                return unit.getAge(getAddress(col));
            case COL_LW:
                return unit.getAge(getAddress(col));
            case COL_LE:
                return unit.getAge(getAddress(col));
            case COL_LITH:
                return unit.getLithology();
            case COL_COLOUR:
                return unit.getColour();
            case COL_U_BND:
                return unit.getBnd(true);
            case COL_L_BND:
                return unit.getBnd(false);
            case COL_UE_X:
                return unit.getXint(getAddress(col));
            case COL_UW_X:
                return unit.getXint(getAddress(col));
            case COL_LE_X:
                return unit.getXint(getAddress(col));
            case COL_LW_X:
                return unit.getXint(getAddress(col));
            case COL_OCCS:
                return unit.getNOccs();
            default:
                return "";
        }
    }

    public LithostratUnit.Builder getValue(int row) {
        return (LithostratUnit.Builder)scheme.get(row);
    }

    @Override
    public void setValueAt(Object obj, int row, int col) {
        LithostratUnit.Builder unit = (LithostratUnit.Builder)scheme.get(row);
        switch (col) {
            case COL_NAME:
                unit.name((String)obj);
                break;
            case COL_ABR:
                unit.abr((String)obj);
                break;
            case COL_TYPE:
                unit.hier(IGDIntervalZone.getHierNumber(2, (String)obj, true));
                break;
            case COL_UW:
                // The editor must hand back a Double; any other type fails the cast, and null
                // fails on unboxing.
                unit.age(getAddress(col), (double)((Double)obj));
                break;
            case COL_UE:
                unit.age(getAddress(col), (double)((Double)obj));
                break;
            case COL_LW:
                unit.age(getAddress(col), (double)((Double)obj));
                break;
            case COL_LE:
                unit.age(getAddress(col), (double)((Double)obj));
                break;
            case COL_UW_X:
                // Text is parsed and divided by 100, so an entry of 25 is stored as 0.25; using
                // toString accepts either an Integer or a String from the editor.
                unit.x(getAddress(col), Float.parseFloat(obj.toString()) / 100);
                break;
            case COL_UE_X:
                unit.x(getAddress(col), Float.parseFloat(obj.toString()) / 100);
                break;
            case COL_LW_X:
                unit.x(getAddress(col), Float.parseFloat(obj.toString()) / 100);
                break;
            case COL_LE_X:
                unit.x(getAddress(col), Float.parseFloat(obj.toString()) / 100);
                break;
            case COL_LITH:
                unit.lithology((Lithology)obj);
                break;
            case COL_COLOUR:
                unit.colour((Color)obj);
                break;
            case COL_U_BND:
                IGDIntervalZone.Boundary ubnd = (IGDIntervalZone.Boundary)obj;
                // Boundary values are compared by identity, so neighbouring units are only touched
                // when the type really changes.
                if (ubnd != unit.getBnd(true)) {
                    // if have changed top bnd
                    updateBuilderBnd(unit,true, ubnd);
                }
                break;
            case COL_L_BND:
                IGDIntervalZone.Boundary lbnd = (IGDIntervalZone.Boundary)obj;
                if (lbnd != unit.getBnd(false)) {
                    // if have changed bottom bnd
                    updateBuilderBnd(unit,false, lbnd);
                }
                break;
        }
    }

    /**
     * If bnd type is changed for a unit, find if any other unit is touching its boundary, and change that too.
     * @param toChange
     * @param upper
     * @param bnd
     */
    void updateBuilderBnd(LithostratUnit.Builder toChange, boolean upper, IGDIntervalZone.Boundary bnd) {
        // The edited unit is set first, and every other row is then compared against its boundary
        // line on the same side.
        toChange.bnd(upper, bnd);
        for (IGDUnitBase.Builder baseBuilder : scheme) {
            LithostratUnit.Builder builder = (LithostratUnit.Builder)baseBuilder;
            if (builder == toChange) continue;
            Line2D builderLine = builder.getLine(upper);
            // Line2D.ptLineDist measures distance to the infinite line through the segment and the
            // test needs exactly 0.0, so both endpoints of the other unit's same-side boundary
            // must lie on the extension of this unit's boundary.
            if ((toChange.getLine(upper).ptLineDist(builder.getLine(upper).getX1(),builderLine.getY1()) == 0.0)
                && (toChange.getLine(upper).ptLineDist(builder.getLine(upper).getX2(),builderLine.getY2()) == 0.0)) { // if touching top boundary
                builder.bnd(upper,bnd);
                // The row index is looked up so the table repaints the changed neighbour's cell.
                int index = scheme.indexOf(builder);
                fireTableCellUpdated(index, COL_U_BND);
            } else if ((toChange.getLine(upper).ptLineDist(builder.getLine(!upper).getX1(),builder.getLine(!upper).getY1()) == 0.0)
                && (toChange.getLine(upper).ptLineDist(builder.getLine(!upper).getX2(),builder.getLine(!upper).getY2()) == 0.0)) { // if touching bottom boundary
                builder.bnd(!upper, bnd);
                int index = scheme.indexOf(builder);
                fireTableCellUpdated(index,COL_L_BND);
            }
        }
    }

    /**
     * Table column to address in unit file
     * @param col
     * @return
     */
    private int getAddress(int col) {
        // The corner addresses do not follow column order on the lower side: east gets 2 and west
        // gets 3. Any column without an age or percentage returns -1.
        switch (col) {
            case COL_UW:
                return 0;
            case COL_UE:
                return 1;
            case COL_LW:
                return 3;
            case COL_LE:
                return 2;
            case COL_UW_X:
                return 0;
            case COL_UE_X:
                return 1;
            case COL_LW_X:
                return 3;
            case COL_LE_X:
                return 2;
        }
        return -1;
    }

    /**
     * @param c Column number
     * @return Class of information in this column
     */
    @Override
    public Class getColumnClass(int c) {
        // Declaring the %E columns as Integer makes the table use the 0–100 IntegerEditor
        // installed in setupTable, and Color picks up the default colour renderer and editor.
        switch (c) {
            case COL_NAME:
            case COL_ABR:
            case COL_TYPE:
                return String.class;
            case COL_LW:
            case COL_UW:
            case COL_LE:
            case COL_UE:
                return Double.class;
            case COL_LW_X:
            case COL_UW_X:
            case COL_LE_X:
            case COL_UE_X:
            case COL_OCCS:
                return Integer.class;
            case COL_COLOUR:
                return Color.class;
            default:
                return Object.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // The occurrence count is the only read-only column; Type, boundaries and lithology are
        // edited through the editors set in setupTable.
        switch (col) {
            case COL_OCCS:
                return false;
            default:
                return true; // can edit text, etc.
        }
    }

    /**
     * Allows changing column widths, adding renderers and editors, etc.
     */
    @Override
    void setupTable(JTable jTableScheme, JComboBox hierComboBox) {
        SB.setTableHeaderBold(jTableScheme);
        // The combo is filled only when it is empty, so calling setup again does not add
        // duplicates; hierarchy numbers start at 1.
        if (hierComboBox.getItemCount() == 0) {
            for (int i = 1; i <= IGDIntervalZone.getNHier(2, true); i++) { //combo box in hier column
                hierComboBox.addItem(IGDIntervalZone.getHierName(2, i));
            }
        }

        TableColumnModel columnModel = jTableScheme.getColumnModel();

        // The switch has only a default branch, so every column gets its width and title.
        for (int i = 0; i < colTitles.length; i++) {
            switch (i) {
                default:
                    columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
                    columnModel.getColumn(i).setHeaderValue(colTitles[i]);
            }
        }

        //set up combo- and colour renderers/editors
        columnModel.getColumn(COL_TYPE).setCellRenderer(new ComboRenderer());
        columnModel.getColumn(COL_TYPE).setCellEditor(new DefaultCellEditor(hierComboBox));
        columnModel.getColumn(COL_OCCS).setCellRenderer(new ColouredRenderer(false, ColouredRenderer.GREY, 4));
        columnModel.getColumn(COL_U_BND).setCellEditor(new EnumEditor(new JComboBox<IGDIntervalZone.Boundary>(), IGDIntervalZone.Boundary.class, null));
        columnModel.getColumn(COL_U_BND).setCellRenderer(new ComboRenderer());
        columnModel.getColumn(COL_L_BND).setCellEditor(new EnumEditor(new JComboBox<IGDIntervalZone.Boundary>(), IGDIntervalZone.Boundary.class, null));
        columnModel.getColumn(COL_L_BND).setCellRenderer(new ComboRenderer());
        columnModel.getColumn(COL_LITH).setCellRenderer(new LithologyCellRenderer());
        jTableScheme.setDefaultRenderer(Color.class, new ColorRenderer(true));
        // This applies to every Integer-class column, bounding %E entries to 0–100 before
        // setValueAt divides them by 100.
        jTableScheme.setDefaultEditor(Integer.class, new IntegerEditor(0, 100));
        ColorEditor.setUpColorEditor(jTableScheme);
        // With reordering off, view indices stay equal to model indices, which keeps the COL_
        // constants valid for getColumn.
        jTableScheme.getTableHeader().setReorderingAllowed(false);
        jTableScheme.getDefaultEditor(Object.class);
    }

    @Override
    LithostratUnit.Builder newBuilder(SBdb sbdb) {
        // Used by the shared base model to create new rows of the builder type that the casts in
        // this class expect.
        return new LithostratUnit.Builder(sbdb);
    }
}
