/*
 * Swing table model that shows a list of surface builders as seven columns and writes cell edits
 * straight back into those builders. Rows come from the scheme list. The Unit column is derived on
 * every read by looking up the surface age in the unit list passed to the constructor. setupTable
 * should be called on the JTable that uses this model: it installs header titles, widths and combo
 * editors for type, magnitude and confidence, plus grey renderers for the occurrence and unit
 * columns, whose edits setValueAt discards. The COL_ indices must match positions in colTitles and
 * colWidths.
 */
package rensaza.model2.igdscheme;

import java.util.LinkedList;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import rensaza.table.ComboRenderer;
import rensaza.table.EnumEditor;

import model2_1.AgeConfidence;
import model2_1.IGDScheme;
import model2_1.IGDUnit;
import model2_1.IGDUnitBase;
import model2_1.Surface;

import util.SB;
import util.table.ColouredRenderer;

/**
 * Table Model for the List of Surfaces
 */
class SurfaceTableModel extends AbstractTableModel {

  /**
   * Column headers, indexed by the COL_ constants; their length fixes getColumnCount.
   */
  static String colTitles[] = {"Surface Name", "Type", "Magnitude", "Age", "Confidence", "Occs", 
    "Unit"};
  
  /**
   * Preferred widths, parallel to colTitles; setupTable walks both arrays with one index, so they
   * must keep the same length.
   */
  static int colWidths[] = {90, 20, 20, 20, 25, 20, 30};
  
  // column indices
  final static int COL_NAME = 0;
  final static int COL_TYPE = 1;
  final static int COL_MAG = 2;
  final static int COL_AGE = 3;
  final static int COL_CONF = 4;
  final static int COL_OCCS = 5;
  final static int COL_UNIT = 6;
  
  /**
   * Unit list shared with the caller and used only to derive the Unit column from each surface's
   * age.
   */
  private final LinkedList<IGDUnitBase.Builder>units;
  /**
   * Table rows; package-visible so the owning code can fill or replace it, and getRowCount treats
   * a null list as zero rows.
   */
  LinkedList<Surface.Builder> scheme = new LinkedList<>();
  
  SurfaceTableModel(LinkedList<IGDUnitBase.Builder>units) {
    this.units = units;
  }

  @Override
  public int getColumnCount() { return colTitles.length; }
  
  @Override
  public int getRowCount() { 
    if (scheme == null) return 0;
    return scheme.size(); 
  }
  
  @Override
  public Object getValueAt(int row, int col) {
    // With no rows this returns an empty string instead of calling get(row), which would throw
    // IndexOutOfBoundsException.
    if (scheme.isEmpty()) return "";
    
    Surface.Builder surface = scheme.get(row);
    
    switch(col) {
      case COL_NAME:
        return surface.getName();
      case COL_TYPE:
        return surface.getTypeString();
      case COL_MAG:
        // Magnitude applies only to MFS surfaces; for any other type, null leaves the cell blank.
        // The stored magnitude is turned into a Surface.Magnitude for the combo renderer.
        return surface.getType() == Surface.SurfaceType.MFS ? 
                Surface.Magnitude.getMagnitude(surface.getMagnitude()) : null;
      case COL_AGE:
        return surface.getAge();
      case COL_CONF:
        return surface.getConfidence();
      case COL_OCCS:
        return surface.getNOccs();
      case COL_UNIT:
        // Looked up again on every read, so changing a surface's age changes its Unit cell; when
        // no unit matches, the cell is empty.
        IGDUnitBase.Builder unit = 
          IGDScheme.findUnit(units, surface.getAge(), false);
        if (unit == null) return "";
        return unit.getName();
      default:
        return "";
    }
  }

  @Override
  public void setValueAt(Object obj, int row, int col) {
    // Same empty-list guard as getValueAt, so an edit that arrives after the rows are cleared is
    // dropped.
    if (scheme.isEmpty()) return;
    
    Surface.Builder surface = scheme.get(row);
    
    switch(col) {
      case COL_NAME:
        surface.name((String)obj);
        break;
      case COL_TYPE:
        // The cast relies on the combo passed to setupTable holding SurfaceType items; any other
        // item type throws ClassCastException here.
        surface.type((Surface.SurfaceType)obj);
        break;    
      case COL_MAG:
        // The EnumEditor installed for this column supplies a Surface.Magnitude, and its getValue
        // is what the builder stores.
        surface.magnitude(((Surface.Magnitude)obj).getValue());
        break;    
      case COL_AGE:
        // Age reports Double.class, so JTable's default number editor hands back a Double for this
        // cast.
        surface.age((Double)obj);
        break;    
      case COL_CONF:
        surface.confidence((AgeConfidence)obj);
        break;    
      case COL_OCCS:
        // the number of occurrences is not editable
        break;
      case COL_UNIT:
        // the unit is not editable
        break;    
      default:

    }
  }
  
  @Override
  public Class getColumnClass(int c) {
    // These classes pick JTable's default renderers and editors. Confidence reports Object so that
    // the ComboRenderer and EnumEditor installed in setupTable handle it.
    switch (c){
      case COL_NAME: return String.class;
      case COL_TYPE: return String.class;
      case COL_MAG: return Surface.Magnitude.class;
      case COL_AGE: return Double.class;
      case COL_CONF:return Object.class;
      case COL_OCCS: return Integer.class;
      case COL_UNIT: return IGDUnit.class;
      default: return Object.class;
    }
  }
  
  @Override
  public boolean isCellEditable(int row, int col) {
    // Magnitude, occurrence and unit cells are editable only on MFS rows; every other column is
    // editable on every row.
    switch (col) {
      case COL_MAG:
      case COL_OCCS:
      case COL_UNIT:
        // does the cell contain an MFS?
        if (scheme.isEmpty()) return false;

        Surface.Builder surface = scheme.get(row);
        return surface.getType() == Surface.SurfaceType.MFS;
        
      default:
        return true;
    }
  }

  
 /** sets up the table by setting the headers, column widths, colors, 
     * renderers and editors.
     **/      
    void setupTable(JTable table, JComboBox typeCombo) {
      int i;

      // view option settings
      SB.setTableHeaderBold(table);
      // With reordering off, view column positions stay equal to the COL_ indices that the
      // getColumn calls below rely on.
      table.getTableHeader().setReorderingAllowed(false); 

      // Sets the preferred width and header text of each column from the two parallel arrays.
      for (i = 0; i < colTitles.length; i++) {
        table.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]); 
        table.getColumnModel().getColumn(i).setHeaderValue(colTitles[i]);
        
      }

      // The type column is edited through the caller's combo, so its items must be SurfaceType
      // values to satisfy the cast in setValueAt.
      table.getColumnModel().getColumn(COL_TYPE).setCellEditor(new DefaultCellEditor(typeCombo));

      // The grey renderer marks the occurrence and unit columns, which setValueAt never writes.
      table.getColumnModel().getColumn(COL_OCCS)
        .setCellRenderer(new ColouredRenderer(false, ColouredRenderer.GREY, SwingConstants.RIGHT));
      table.getColumnModel().getColumn(COL_UNIT)
        .setCellRenderer(new ColouredRenderer(false, ColouredRenderer.GREY, SwingConstants.RIGHT));
      

      table.getColumnModel().getColumn(COL_TYPE).setCellRenderer(new ComboRenderer());
      table.getColumnModel().getColumn(COL_MAG).setCellEditor(
              new EnumEditor(new JComboBox<>(), Surface.Magnitude.class, null));
      table.getColumnModel().getColumn(COL_MAG).setCellRenderer(new ComboRenderer());
      table.getColumnModel().getColumn(COL_CONF).setCellRenderer(new ComboRenderer());
      table.getColumnModel().getColumn(COL_CONF).setCellEditor(
              new EnumEditor(new JComboBox<>(), AgeConfidence.class, null));
      
    }
    
    
}
