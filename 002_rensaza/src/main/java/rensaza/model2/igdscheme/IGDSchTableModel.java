/*
 * Presents a list of unit builders (the inherited scheme) as a Swing table of unit name, type,
 * youngest and oldest ages with their reference and confidence columns, colour, comments and
 * occurrence, surface and modification data. getValueAt reads each cell from the builder in that
 * row, and setValueAt writes edits back. An age edit then recomputes other rows that use the
 * edited unit as their age reference, and a confidence edit is copied to the same-level neighbour
 * that shares that boundary. When igdType is 26 the rows are Chron builders, the colour column
 * edits polarity, and setupTable hides the columns that only IGDUnit builders have.
 */
package rensaza.model2.igdscheme;

import java.awt.Color;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import rensaza.table.ButtonRendererNoClear;
import rensaza.table.ComboRenderer;
import rensaza.table.DateRenderer;
import rensaza.table.EnumEditor;

import model2_1.AgeConfidence;
import model2_1.Chron;
import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnit;
import model2_1.IGDUnitBase;
import model2_1.IGDUnitClass;
import model2_1.SBdb;

import util.SB;
import util.table.ColorEditor;
import util.table.ColorRenderer;
import util.table.ColouredRenderer;

// ==================================================================================
class IGDSchTableModel extends SchTableModel
// ==================================================================================
{
  /**
   * The type is handed to the superclass; every method below branches on the inherited igdType.
   */
  public IGDSchTableModel(int type)
  { super(type);
  }

  /**
   * Indexed by the COL_ constants, and its length sets the column count; the two empty titles head
   * the reference columns beside the youngest and oldest ages.
   */
  static String [] colTitles =
  {"Unit name", "Abr.", "Type", 
   "Youngest", "", "Confidence", "Oldest", "", "Confidence",
   "Colour",
   "Comments", 
   "Occs", "Surfaces", "Modified", "By"};
  
  /**
   * Parallel to colTitles by index; both arrays hold 15 entries, and setupTable reads widths with
   * the same index it uses for titles.
   */
  static int [] colWidths =  // Columns widths
  {90, 20, 30, 
   25, 35, 25, 25, 35, 25, 25,
   15, 10, 20, 20, 20};
  
  /**
   * These indices must follow the order of colTitles and colWidths, because every switch here and
   * setupTable's getColumn(i) calls rely on them.
   */
  static final int COL_NAME =           0;
  static final int COL_ABR =            1;
  static final int COL_TYPE =           2;
  static final int COL_YOUNGEST =       3;
  static final int COL_YOUNGEST_REF =   4;
  static final int COL_YOUNGEST_CONF =  5;
   static final int COL_OLDEST =        6;
  static final int COL_OLDEST_REF =     7;
  static final int COL_OLDEST_CONF =    8;
  static final int COL_COLOUR =         9;
  static final int COL_COMMENTS =      10;
  static final int COL_OCCS =          11;
  static final int COL_SURFACE =       12;
   static final int COL_MODIFIED =     13;
  static final int COL_MODIFIER =      14;
  

  @Override
  public int getColumnCount()
  { return colTitles.length;
  }

  @Override
  public int getRowCount()
  { return scheme.size();
  }

  /**
   * Columns that exist only for IGDUnit builders fall back to "" (or null for confidence, 0 for
   * occurrences) when the row holds another builder type such as Chron.
   */
  @Override
  public Object getValueAt(int row, int col)
  { IGDUnitBase.Builder unit = scheme.get(row);
    switch (col)
    {
      case COL_NAME:            return unit.getName();
      case COL_ABR:
      { if (!(unit instanceof IGDUnit.Builder)) return "";
        IGDUnit.Builder igdUnit_ui = (IGDUnit.Builder )unit;          
        return igdUnit_ui.getAbr();
      }
      
      case COL_TYPE:            return IGDIntervalZone.getHierName(igdType, unit.getHier());
      case COL_YOUNGEST:        return unit.getUage();
      case COL_YOUNGEST_REF:
      { 
        if (!(unit instanceof IGDUnit.Builder)) return "";
        IGDUnit.Builder b = (IGDUnit.Builder)unit;
        if (b.u_age_ref == null) return "";
        // The cell shows the percent, then the reference unit's text, for example 50 and unit X
        // give "50% X".
        return b.getigdAge(true).getPercent()+"% "+b.u_age_ref.toString();
      }
      case COL_YOUNGEST_CONF:
      { return unit instanceof IGDUnit.Builder ? 
          ((IGDUnit.Builder )unit).getigdAge(true).getConfidence() : null;
      }
      case COL_OLDEST:         return unit.getLage();
      case COL_OLDEST_REF:
      { 
        if (!(unit instanceof IGDUnit.Builder)) return "";
        IGDUnit.Builder b = (IGDUnit.Builder)unit;
        if (b.l_age_ref == null) return "";
        return b.getigdAge(false).getPercent()+"% "+b.l_age_ref.toString();
      }
      case COL_OLDEST_CONF: return unit instanceof IGDUnit.Builder ? 
          ((IGDUnit.Builder )unit).getigdAge(false).getConfidence() : null;

      case COL_COLOUR:
      { if (unit instanceof Chron.Builder)
        { Chron.Builder chron_b = (Chron.Builder) unit;
          // Top-level chron rows show no colour, which matches isCellEditable refusing the edit at
          // level 1 for type 26.
          if (chron_b.getHier()==1) return null;
        }
        
        return unit.getColour();
      }
      case COL_COMMENTS:       return unit instanceof IGDUnit.Builder ? ((IGDUnit.Builder )unit).getComments() : "";
      case COL_OCCS:           return unit instanceof IGDUnit.Builder ? ((IGDUnit.Builder )unit).getNOccs() : 0;
      case COL_SURFACE:        return (surfaces!=null) ? IGDScheme.getSurfaces(surfaces, unit) : "";
      case COL_MODIFIED:       return unit.getModified();
      case COL_MODIFIER:       return unit.getModifier();
    }
    // Any column index not handled above shows an empty string.
    return "";
  }

  @Override
  public void setValueAt(Object obj, int row, int col)
  { IGDUnitBase.Builder unit = scheme.get(row);
    switch (col)
    {
      case COL_NAME:
        unit.name((String )obj);
        break;
       case COL_ABR:
      {
        if (!(unit instanceof IGDUnit.Builder)) break;
        IGDUnit.Builder igdUnit_ui = (IGDUnit.Builder )unit;
        igdUnit_ui.abr((String )obj);        
        break;
      }
      case COL_TYPE:
        // The combo box filled in setupTable offers names made by getHierName, so the chosen name
        // maps back to its level number here.
        unit.hier(IGDIntervalZone.getHierNumber(igdType, (String )obj, true));
        break;
      case COL_YOUNGEST:
      { 
        // The cast relies on getColumnClass reporting Double for this column. Changes below 0.001
        // are ignored, so re-entering 10.0 as 10.0005 keeps any existing reference.
        double newUAge =  (Double )obj;
        // A typed age clears the reference (ID 0) so the typed value stands, and then rows
        // referring to this unit are recomputed.
        if (Math.abs(newUAge - unit.getUage()) > 0.001)
        { if (unit instanceof IGDUnit.Builder)
          { ((IGDUnit.Builder )unit).ageRef(true, 0);
            ((IGDUnit.Builder )unit).age(true, newUAge);
          }
          else if (unit instanceof Chron.Builder) 
            ((Chron.Builder )unit).uAge(newUAge);
          updateBuilderAges(unit);
        }
        break;
      }
      
      case COL_YOUNGEST_REF: 
      {
        // The reference editor supplies a pair: the reference unit, or something that is not an
        // IGDUnit for none, and the percent as an Integer.
        Object [] arr = (Object [] )obj;
        if (arr ==null || arr.length != 2 || !(unit instanceof IGDUnit.Builder)) break;
        IGDUnit.Builder u = (IGDUnit.Builder )unit;
        // An unchanged unit and percent pair leaves the row untouched.
        if (u.u_age_ref == arr[0] && 
           u.getigdAge(true).getPercent()==((Integer )arr[1]).intValue()) break;
        // The age is read before the reference changes, so removing a reference keeps the shown
        // age as a plain value.
        double currentAge = unit.getUage();
        if (arr[0] instanceof IGDUnit) 
          u.ageRef(true, ((IGDUnit )arr[0]).getUnitID());
        else
        { u.ageRef(true, 0);
          u.age(true, currentAge);
        }
        u.u_age_ref = (IGDUnitClass )arr[0];
        u.ageVal(true, (Integer )arr[1]);
        // The age is recalculated from the reference only when one is set; otherwise the value
        // kept above stays.
        if (u.u_age_ref != null)
          u.getigdAge(true).calcAge(u.u_age_ref);

        updateBuilderAges(unit);   
        break;
      }
      
      // Only IGDUnit builders carry a confidence; edits on other rows are dropped.
      case COL_YOUNGEST_CONF:
      { if (unit instanceof IGDUnit.Builder)
          updateBuilderConf((IGDUnit.Builder )unit, true, (AgeConfidence )obj);
        break;
      }
       case COL_OLDEST:
      {
        double newLAge = (Double )obj;
        if (Math.abs(newLAge - unit.getLage()) > 0.001)
        { if (unit instanceof IGDUnit.Builder)
          { ((IGDUnit.Builder )unit).ageRef(false, 0);
            ((IGDUnit.Builder )unit).age(false, newLAge);
          }
          else if (unit instanceof Chron.Builder) 
            ((Chron.Builder )unit).lAge(newLAge);
          updateBuilderAges(unit);
        }
        break;
      }

      case COL_OLDEST_REF: 
      {
        Object [] arr = (Object [] )obj;
        if (arr == null || arr.length != 2 || !(unit instanceof IGDUnit.Builder)) break;
        IGDUnit.Builder u = (IGDUnit.Builder )unit;
        if (u.l_age_ref == arr[0] &&
            u.getigdAge(false).getPercent()==((Integer )arr[1]).intValue()) break;
        double currentAge = unit.getLage();
        if (arr[0] instanceof IGDUnit) 
          u.ageRef(false, ((IGDUnit )arr[0]).getUnitID());
        else
        { u.ageRef(false, 0);
          u.age(false, currentAge);
        }
        u.l_age_ref = (IGDUnitClass )arr[0];
        u.ageVal(false, (Integer )arr[1]);
        if (u.l_age_ref != null)
          u.getigdAge(false).calcAge(u.l_age_ref);
        updateBuilderAges(unit);      
        break;
      }

      // Same as the youngest case, but for the oldest boundary.
      case COL_OLDEST_CONF:
      { if (unit instanceof IGDUnit.Builder)
          updateBuilderConf((IGDUnit.Builder )unit, false, (AgeConfidence )obj);
        break;
      }
      case COL_COLOUR:
        // For type 26 this column holds Chron polarity from the EnumEditor installed in
        // setupTable, not a colour.
        if (igdType == 26)
          ((Chron.Builder )unit).polarity((Chron.Polarity) obj);
        else  
          ((IGDUnit.Builder )unit).colour((Color )obj);
        break;
      case COL_COMMENTS:
      {
        if (unit instanceof IGDUnit.Builder)
          ((IGDUnit.Builder )unit).comments((String )obj);
        break;
      }
    }
  }

  /**
   * Goes one level deep: rows whose youngest or oldest reference is the changed builder get
   * calcAge and a cell update event. Rows that depend on those rows are not revisited.
   */
  private void updateBuilderAges(IGDUnitBase.Builder hasChanged)
  { for (int i = 0; i < scheme.size(); i++)
    { IGDUnitBase.Builder builder = scheme.get(i);
      if (!(builder instanceof IGDUnit.Builder) || builder==hasChanged) continue;
      IGDUnit.Builder b = (IGDUnit.Builder )builder;
      if (b.u_age_ref == hasChanged)
      { b.getigdAge(true).calcAge(hasChanged);
        fireTableCellUpdated(i, COL_YOUNGEST); 
      }
      if (b.l_age_ref == hasChanged)
      { b.getigdAge(false).calcAge(hasChanged);
        fireTableCellUpdated(i, COL_OLDEST);
      }
    }
  }

  // -------------------------------------
  void updateBuilderConf(IGDUnit.Builder toChange, boolean upper, AgeConfidence f)
  { if (toChange.getigdAge(upper).getConfidence() == f) return;
    toChange.getigdAge(upper).setConfidence(f);
    for (IGDUnitBase.Builder builder : scheme)
    { if ((builder instanceof IGDUnit.Builder) && builder != toChange && builder.getHier() == toChange.getHier())
        if (upper && Math.abs(builder.getLage() - toChange.getUage()) < 1e-06 || !upper && Math.abs(builder.getUage() - toChange.getLage()) < 1e-06)
        { ((IGDUnit.Builder)builder).getigdAge(!upper).setConfidence(f);
          // The for-each loop has no index, so the row for the update event is looked up.
          int index = scheme.indexOf(builder);
          // When the youngest boundary was edited, the neighbour's oldest changed, and the
          // reverse.
          fireTableCellUpdated(index, !upper ? COL_YOUNGEST_CONF : COL_OLDEST_CONF);
          // The loop stops at the first neighbour found, so at most one other row changes.
          break;
        }
    }
  }

  @Override
  public Class getColumnClass(int c)
  {
    switch (c)
    {
      case COL_NAME:
      case COL_TYPE:
      case COL_ABR: return String.class;
      
      case COL_OCCS:         return Integer.class;      
      case COL_COLOUR:        return Color.class;
      case COL_YOUNGEST:     return Double.class;
      case COL_OLDEST:    return Double.class;
      
      case COL_SURFACE: 
      case COL_COMMENTS:      return String.class;
    }
    return Object.class;
  }
  @Override
  public boolean isCellEditable(int row, int col)
  { switch (col)
    {
      case COL_COLOUR:
        // For type 26, top-level rows have no polarity, matching the null that getValueAt returns
        // for them.
        if (igdType == 26)
        { IGDUnitBase.Builder unit = scheme.get(row);
          if (unit.getHier() == 1) return false;
        }
        break;

      case COL_MODIFIED:
      case COL_MODIFIER:
      case COL_OCCS:
      // These columns are derived or bookkeeping values and are display-only.
      case COL_SURFACE: return false;        
    }
    return true;
  }
  /**
   * Must be called on a table that uses this model. The combo box is filled only when empty, so
   * calling again does not duplicate the level names.
   */
  void setupTable(JTable jTableScheme, JComboBox hierComboBox)
  { SB.setTableHeaderBold(jTableScheme);
    if (hierComboBox.getItemCount() == 0)
      for (int i = 1; i <= IGDIntervalZone.getNHier(igdType, true); i++)
        hierComboBox.addItem(IGDIntervalZone.getHierName(igdType, i));
    TableColumnModel columnModel = jTableScheme.getColumnModel();
    for (int i = 0; i < colTitles.length; i++)
    { switch (i)
        {
          case COL_YOUNGEST_REF: 
          case COL_YOUNGEST_CONF: 
          case COL_OLDEST_REF: 
          case COL_OLDEST_CONF: 
          case COL_COMMENTS:
          case COL_ABR:
          case COL_OCCS:
          case COL_SURFACE:
            // Type 26 hides all of these; the surface column is shown only for type 10
            if (igdType == 26 || (i == COL_SURFACE && igdType != 10))
            { columnModel.getColumn(i).setMinWidth(0);
              columnModel.getColumn(i).setPreferredWidth(0);
              columnModel.getColumn(i).setMaxWidth(0);
              continue;
            }
            break;
          
          case COL_COLOUR:
            columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
            columnModel.getColumn(i).setHeaderValue(igdType == 26 ? "Polarity" : colTitles[i] );
            if (igdType == 26)
              columnModel.getColumn(i).setCellEditor(new EnumEditor(new JComboBox(), Chron.Polarity.class, null));
            // Skips the generic width and header step below, which this case has already done.
            continue;
        }
        columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
        columnModel.getColumn(i).setHeaderValue(colTitles[i]);
    }
    // Type edits go through the level-name combo box, so the value reaching setValueAt is a String
    // level name.
    columnModel.getColumn(COL_TYPE).setCellEditor(new DefaultCellEditor(hierComboBox));
    columnModel.getColumn(COL_OCCS).setCellRenderer(new ColouredRenderer(false, ColouredRenderer.GREY, 4));
    columnModel.getColumn(COL_SURFACE).setCellRenderer(new ColouredRenderer(false, ColouredRenderer.GREY, 0));
    
    columnModel.getColumn(COL_TYPE).setCellRenderer(new ComboRenderer());
    columnModel.getColumn(COL_YOUNGEST_REF).setCellRenderer(new ButtonRendererNoClear(""));
    columnModel.getColumn(COL_OLDEST_REF).setCellRenderer(new ButtonRendererNoClear(""));
    columnModel.getColumn(COL_TYPE).setCellRenderer(new ComboRenderer());
    columnModel.getColumn(COL_YOUNGEST_CONF).setCellRenderer(new ComboRenderer());
    columnModel.getColumn(COL_OLDEST_CONF).setCellRenderer(new ComboRenderer());

    // Both confidence columns edit through an AgeConfidence enum combo, which is the value
    // updateBuilderConf compares.
    columnModel.getColumn(COL_YOUNGEST_CONF).setCellEditor(new EnumEditor(new JComboBox(), AgeConfidence.class, null));    
    columnModel.getColumn(COL_OLDEST_CONF).setCellEditor(new EnumEditor(new JComboBox(), AgeConfidence.class, null));    

    columnModel.getColumn(COL_MODIFIED).setCellRenderer(new DateRenderer());
    columnModel.getColumn(COL_MODIFIER).setCellRenderer(new ColouredRenderer(false, ColouredRenderer.GREY, 2));
    
    // Colour cells use ColorRenderer through the Color column class. The colour editor is skipped
    // for type 26, where the column edits polarity instead.
    jTableScheme.setDefaultRenderer(Color.class, new ColorRenderer(true));    
    if (igdType != 26)
      ColorEditor.setUpColorEditor(jTableScheme, false);
    // Disabling reordering keeps the view column order equal to the COL_ indices used with
    // getColumn.
    jTableScheme.getTableHeader().setReorderingAllowed(false);
  }  

  @Override
  IGDUnitBase.Builder newBuilder(SBdb sbdb)
  { if (igdType == 26)
      return new Chron.Builder(sbdb);
    return new IGDUnit.Builder(sbdb);
  }

  
}
