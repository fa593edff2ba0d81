/*
 * Shows one Correlation as a two-column property table with 17 fixed rows: column 0 holds each
 * row's label and column 1 its value. getValueAt reads values from the correlation and the
 * database. setValueAt writes them back, then notifies the correlation's listeners and the parent
 * frame. Editability, renderers and editors are chosen per row and depend on whether the
 * correlation belongs to a template (template ID above 0) and on its correlation type.
 * setCorrelation must be called first, because getRowCount reports no rows while the correlation
 * is null.
 */
package rensaza.chart.properties;

import java.awt.Color;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.ChartTemplate;
import ixtenix.correlation.CorrLineStyle;
import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationLine;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.text.HorizontalAlignment;

import rensaza.FrameChart;
import rensaza.table.ButtonRendererNoClear;
import rensaza.table.ChartDatumEditor;
import rensaza.table.CheckBoxEditor;
import rensaza.table.CheckBoxRenderer;
import rensaza.table.ColourChooserEditor;
import rensaza.table.ColourRenderer;
import rensaza.table.ComboRenderer;
import rensaza.table.EnumCollectionEditor;
import rensaza.table.EnumEditor;
import rensaza.table.InterpEditor;
import rensaza.table.ListEditor;

import model2_1.AgeConfidence;
import model2_1.DataType;
import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Surface;

/**
 * Correlation properties table model.
 */
public class CorrelationPropertiesTableModel
      extends PropertiesTableModel
{
    /**
     * Supplies the selected chart, the chart manager and the owner window for confirmation dialogs
     * and editors.
     */
    private final FrameChart parent;
    /**
     * Most methods read this without a null check, so they depend on getRowCount returning 0 until
     * setCorrelation has been called.
     */
    private Correlation correlation;
    /**
     * Row numbers of the data.
     */
    private static final int ROW_T1 = 0;
    private static final int ROW_VERSION = 1;
    private static final int ROW_VISIBLE = 2;
    private static final int ROW_DATA = 3;
    private static final int ROW_SCHEME = 4;
    private static final int ROW_HIER = 5;
    private static final int ROW_CONF = 6;
    private static final int ROW_CORRANGE = 7;
    /**
     * Second title row; the rows after it describe the correlation's default line style and label.
     */
    private static final int ROW_T2 = 8;
    private static final int ROW_COLOUR = 9;
    private static final int ROW_WEIGHT = 10;
    private static final int ROW_LINESTYLE = 11;
    private static final int ROW_LABEL = 12;
    private static final int ROW_LABEL_POS = 13;
    private static final int ROW_LABEL_ABR = 14;
    private static final int ROW_LABEL_SIZE = 15;
    /**
     * Must stay the highest index, because getRowCount derives the count (16 + 1 = 17) from it.
     */
    private static final int ROW_LABEL_ALIGNMENT = 16;


   /**
    * Constructor, initialising all editors and renderers.
    *
    * @param parent the <code>FrameChart</code> to which this table belongs
    * @param sbdb   the database
    */
   public CorrelationPropertiesTableModel(FrameChart parent, SBdb sbdb) {
      // Field initialisers such as interpEditor run right after this call returns, so they see the
      // sbdb stored by the superclass.
      super(sbdb);
      // correlations must have interps.
      interpEditor.allowNullValue(false);

      this.parent = parent;

      // These editors need parent, so they are built here instead of as field initialisers, which
      // run before parent is assigned.
      datumEditor = new ChartDatumEditor(this.parent);
      eventTypeEditor = new EnumCollectionEditor(this.parent, SBEvent.EventType.class);
      surfaceTypeEditor = new EnumCollectionEditor(this.parent, Surface.SurfaceType.class);
      bndTypeEditor = new EnumCollectionEditor(this.parent, IGDIntervalZone.BoundaryType.class);

      hierEditor = new ListEditor(this.parent, "Select Hierarchy Level");
      schemeEditor = new ListEditor(this.parent, "Select Scheme");
   }

   /**
    * Sets the correlation of this table model.
    *
    * @param correlation the correlation
    */
    public void setCorrelation(Correlation correlation) {
        // Replaces the correlation that every row reads and writes.
        this.correlation = correlation;
    }

    /**
     * @param row the row number
     * @return whether the row is a horizontal title row
     */
    @Override
    protected boolean isTitleRow(int row) {
       // Only these two rows are titles; neither is editable and neither has a renderer or editor.
       return row == ROW_T1 || row == ROW_T2;
    }

   /**
    * @param row the row number
    * @return whether the row is the inner part of a horizontal title
    */
   @Override
   protected boolean isTitleInnerRow(int row) {
      return false;
   }

   /**
    * @param row the row number
    * @return whether the row has a button in the title cell
    */
   @Override
   protected boolean isTitleButtonRow(int row) {
      return false;
   }

   /**
     * @param row the row number
     * @return whether a null value is allowed in this row
     */
    @Override
    protected boolean allowNull(int row) {
        return false;
    }

    /**
     * Scheme and hierarchy rows appear only for correlations of a unit type without a template. A
     * SURFACE correlation hides the confidence, label abbreviation and ranged-interval rows, while
     * an EVENT correlation hides only the ranged-interval row.
     */
    @Override protected boolean showRow(int row) {
        switch (row) {
            case ROW_SCHEME:
            case ROW_HIER:
                return correlation.getTemplateID() == 0 &&
                       CorrelationType.isUnitType(correlation.getCorrType());
            case ROW_CONF:
            case ROW_LABEL_ABR:
                return correlation.getCorrType() != CorrelationType.SURFACE;
            case ROW_CORRANGE:
                return correlation.getCorrType() != CorrelationType.SURFACE &&
                       correlation.getCorrType() != CorrelationType.EVENT;
            default:
                return true;
        }
    }

    @Override public int getRowCount() {
        if (correlation == null)
            return 0;
        
        // Counts every row whether or not showRow hides it.
        return ROW_LABEL_ALIGNMENT + 1;
    }

    @Override public int getColumnCount() {
        return 2;
    }

    @Override public boolean isCellEditable(int row, int col) {
       // the data allowed to be edited is in the second column only.
       if (col != 1)
          return false;

       // Column 0 returned false above, so only value cells reach this switch.
       switch (row) {

          case ROW_T1:
          case ROW_T2:
            // title rows
            return false;

          // Editing these rows depends on the selected chart's template. They are editable when
          // the chart has no template or sbdb grants write access to it. A SQLException prints its
          // trace and falls through to false.
          case ROW_VERSION:
          case ROW_DATA:
          case ROW_SCHEME:
          case ROW_HIER:
          case ROW_VISIBLE:
          case ROW_CONF:
          case ROW_CORRANGE:
            // Can only edit if chart can be edited.
            try {
               ChartTemplate chartTemplate = parent.getSelectedChart().getTemplate();
               if (chartTemplate == null || chartTemplate.canWrite(sbdb, null)) {
                  return true;
               }
            }
            catch(SQLException sqle) {sqle.printStackTrace();}
            return false;
          default:
            // can edit if this template can be edited.
            if (correlation.getTemplateID() > 0) {

               try {
                  return parent.getChartManager().getCorrTemplate(correlation.getTemplateID()).canWrite(sbdb, null);
               } catch (SQLException sql) {sql.printStackTrace();}
               return false;
            }
            else
               // otherwise can edit as this is not a template.
               return true;
       }
   }

    @Override
   public Object getValueAt(int rowIndex, int columnIndex) {

      // Any exception while reading prints its trace and leads to the final return of null, so the
      // cell shows empty.
      try {
         switch (rowIndex) {

            case ROW_T1:
                if (columnIndex == 0) {
                    // The title row names the correlation and, when the selected chart has a
                    // template, the chart's template.
                    String s = correlation.toString();
                    Chart chart = parent.getSelectedChart();
                    if (chart != null && chart.getTemplate() != null)
                        s += " in " + chart.getTemplate().getName();
                    return s;
                }
                return null;
            case ROW_VERSION:
               // the first column holds the row title.
               if (columnIndex == 0) {
                  return "Version";
               }

                // Shows the interp object looked up by the correlation's interp ID; setValueAt
                // casts the edited value back to an Integer ID.
                return sbdb.getInterp(correlation.getInterpID());

             case ROW_VISIBLE:
                 if (columnIndex == 0) {
                     return "Visible only";
                 }
                 return correlation.getVisibleOnly();

             case ROW_DATA:
                 if (columnIndex == 0) {
                     return correlation.getTemplateID() > 0 ? "Datum" : "Data types";
                 }
                 // A template correlation shows itself as the datum value, which the datum
                 // renderer and editor work on; other correlations show their data-type
                 // collection.
                 return correlation.getTemplateID() > 0 ? correlation : correlation.getDataTypes();

             case ROW_SCHEME:
                if (columnIndex == 0)
                    return "Scheme";
                // A scheme ID of 0 or below means no scheme and shows as null.
                if (correlation.getSchID() > 0) {
                    return sbdb.getIGDScheme(correlation.getSchID());
                }
                else return null;

             case ROW_HIER:
                if (columnIndex == 0)
                    return "Hierarchy level";
                if (correlation.getHier() > 0) {
                    // The stored hierarchy number is turned into its name within the IGD type
                    // derived from the correlation type's data type; setValueAt turns the name
                    // back into a number with getHierNumber.
                    return IGDIntervalZone.getHierName(DataType.getIGDType(correlation.getCorrType().getDataType()),
                       correlation.getHier());
                }
                else return null;

             case ROW_CONF:
                if (columnIndex == 0) {
                    switch (correlation.getCorrType()) {
                        case EVENT: return "Minimum confidence";
                        default:    return "Correlate questionable";
                    }
                }
                // Unit types show a boolean that is true only when max unconfidence is exactly
                // 100. For example, 100 shows as checked and 50 as unchecked. Other types show the
                // AgeConfidence mapped from the number.
                if (CorrelationType.isUnitType(correlation.getCorrType()))
                   return correlation.getMaxUnconfidence() == 100;
                return AgeConfidence.getMaxUnconfidence(correlation.getMaxUnconfidence());

             case ROW_CORRANGE:
                if (columnIndex == 0)
                    return "Correlate ranged intervals";
                return correlation.getCorrelateRangedIntervals();

             case ROW_COLOUR:
                if (columnIndex == 0)
                    return "Colour";
                return correlation.getDefaultLineStyle().getColour();

             // The second title row also shows the default line style's boundary in its value
             // column, the same value as ROW_LINESTYLE.
             case ROW_T2:
                if (columnIndex == 0)
                    return correlation.getTemplateID() > 0 ? "Default line style" : "Line style";
                return correlation.getDefaultLineStyle().getBnd();

             case ROW_WEIGHT:
                if (columnIndex == 0)
                    return "Weight";
                return correlation.getDefaultLineWeight();

             case ROW_LINESTYLE:
                if (columnIndex == 0)
                    return "Style";
                return correlation.getDefaultLineStyle().getBnd();

             case ROW_LABEL:
                if (columnIndex == 0)
                    return "Label";
                return correlation.getDefaultLineStyle().getLabel();

             case ROW_LABEL_POS:
                if (columnIndex == 0)
                    return "Label position";
                return correlation.getDefaultLineStyle().getLabelPosition();

             case ROW_LABEL_ABR:
                if (columnIndex == 0)
                    return "Label abbreviation";
                return correlation.getDefaultLineStyle().getLabelAbr();

             case ROW_LABEL_SIZE:
                if (columnIndex == 0)
                    return "Label font size";
                return correlation.getDefaultLineStyle().getFontSize();

             case ROW_LABEL_ALIGNMENT:
                if (columnIndex == 0)
                    return "Label alignment";
                return correlation.getDefaultLineStyle().getAlignment();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      // Reached for rows the switch does not match and after a caught exception.
      return null;
   }

   @Override public void setValueAt(Object value, int row, int col) {
      // isCellEditable allows column 1 only, so the value always belongs to a value cell.
      assert col == 1;
      if (correlation == null) return;
      switch (row) {
         // Expects an Integer interp ID; any other type throws ClassCastException before the
         // listeners are notified.
         case ROW_VERSION:   correlation.setInterpID((Integer)value); break;
          case ROW_VISIBLE:   correlation.setVisibleOnly((Boolean)value); break;
          case ROW_DATA:
                // For a template correlation the value is the array of datum lines, and the datum
                // moves to this correlation. The user is asked to confirm before the datum is
                // taken from another correlation, or before it is cleared with null. Answering No
                // returns before anything is changed or notified.
                if (correlation.getTemplateID() > 0) {
                    Chart chart = parent.getSelectedChart();
                    if (chart != null) {
                        Correlation c = chart.getCorrelationWithDatum();
                        if (c != null && c != correlation) {
                            int opt = JOptionPane.showConfirmDialog(parent,
                                "This will remove the datum from another correlation.\n" +
                                "Do you want to continue?", "Set Chart Datum",
                                JOptionPane.YES_NO_OPTION);
                                if (opt == JOptionPane.NO_OPTION)
                                    return;
                        }
                        else if (value == null) {
                            int opt = JOptionPane.showConfirmDialog(parent, "Clear datum?",
                                "Set Chart Datum", JOptionPane.YES_NO_OPTION);
                            if (opt == JOptionPane.NO_OPTION)
                                return;
                        }
                        // When there is no selected chart nothing is set, but the notifications
                        // below still run.
                        chart.setDatum(correlation, (CorrelationLine[])value);
                    }
                }
                else
                    correlation.setDataTypes((Collection)value);
                break;
          case ROW_SCHEME:    correlation.setSchID((IGDScheme)value); break;
          case ROW_HIER:      correlation.setHier(IGDIntervalZone.getHierNumber(
                                    DataType.getIGDType(correlation.getCorrType().getDataType()),
                                    (String)value, true)); break;

          // Non-unit types get an AgeConfidence from confEditor and unit types a Boolean from the
          // check box; a value of any other type changes nothing.
          case ROW_CONF:      if(value instanceof AgeConfidence) correlation.setMaxUnconfidence((AgeConfidence)value);
                              else if(value instanceof Boolean) correlation.setMaxUnconfidence(((Boolean)value).booleanValue());
                              break;
          case ROW_CORRANGE:  correlation.setCorrelateRangedIntervals((Boolean)value); break;
          case ROW_COLOUR:    correlation.setDefaultLineColour((Color)value); break;
          // The weight is parsed from its string form, so a Number or text both work. For example
          // "1.5" becomes 1.5f, and non-numeric text throws NumberFormatException.
          case ROW_WEIGHT:    correlation.setDefaultLineWeight(Float.parseFloat(value.toString())); break;
          case ROW_LINESTYLE: correlation.setDefaultLineStyle((IGDIntervalZone.Boundary)value); break;
          case ROW_LABEL:     correlation.setDefaultLineLabel((Boolean)value); break;
          case ROW_LABEL_POS: correlation.setDefaultLineLabelPosition((CorrLineStyle.LabelPosition)value); break;
          case ROW_LABEL_ABR: correlation.setDefaultLineLabelAbr((Boolean)value); break;
          case ROW_LABEL_SIZE:correlation.setDefaultLineLabelFontSize((ChartProperties.FontSize)value); break;
          case ROW_LABEL_ALIGNMENT:correlation.setDefaultLineLabelAlignment((HorizontalAlignment)value); break;
      }
      // Runs after every change that did not return early, including rows the switch did not
      // match, so listeners and the chart frame refresh.
      correlation.notifyListeners();
      parent.fireChartMightHaveChanged();
   }

   // Renderers for correlations.

   private final ComboRenderer comboRenderer = new ComboRenderer();
   /**
    * Renderers are single shared instances, each reused for every row that needs that kind of
    * cell.
    */
   private final CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
   private final ColourRenderer colourRenderer = new ColourRenderer();
   /**
    * The variant built with true is used for unit correlation types; the plain one is used for all
    * others.
    */
   private final ColourRenderer colourRendererUnits = new ColourRenderer(true);
   /**
    * The line-style renderer and bndEditor are both given "Inherited", and the label-position pair
    * are both given "Default", so each renderer matches its editor.
    */
   private final ComboRenderer bndRenderer = new ComboRenderer("Inherited");
   private final ComboRenderer labelPosRenderer = new ComboRenderer("Default");
   private final ButtonRendererNoClear datumRenderer = new ButtonRendererNoClear();
   private final ButtonRendererNoClear dataTypeRenderer = new ButtonRendererNoClear();
   private final ButtonRendererNoClear hierRenderer = new ButtonRendererNoClear();
   private final ButtonRendererNoClear schemeRenderer = new ButtonRendererNoClear();

   // Editors for both types.

   private final InterpEditor interpEditor = new InterpEditor(this.sbdb);
   /**
    * interpEditor, declared just above, is built from the sbdb set by the superclass; the
    * constructor then disallows a null value for it.
    */
   private final CheckBoxEditor checkBoxEditor = new CheckBoxEditor();
   private final ColourChooserEditor colourEditor = new ColourChooserEditor();
   private final ColourChooserEditor colourEditorUnits = new ColourChooserEditor(true);
   /**
    * Each EnumEditor gets its own new combo box, so the editors share no component.
    */
   private final EnumEditor bndEditor = new EnumEditor(new JComboBox<>(), IGDIntervalZone.Boundary.class, "Inherited");
   private final EnumEditor labelPosEditor = new EnumEditor(new JComboBox<>(), CorrLineStyle.LabelPosition.class, "Default");
   private final EnumEditor confEditor = new EnumEditor(new JComboBox<>(), AgeConfidence.class, null);

   // Editors for correlations.


   private final ChartDatumEditor datumEditor; // set in the constructor
   /**
    * These three editors are used for the data row of non-template correlations, chosen by
    * correlation type in getCellEditor.
    */
   private final EnumCollectionEditor eventTypeEditor; // set in the constructor
   private final EnumCollectionEditor surfaceTypeEditor; // set in the constructor
   private final EnumCollectionEditor bndTypeEditor; // set in the constructor
   /**
    * Both list editors get their contents refilled in getCellEditor each time their row is edited.
    */
   private final ListEditor hierEditor;
   private final ListEditor schemeEditor;
   private final EnumEditor fontSizeEditor = new EnumEditor(new JComboBox<>(), ChartProperties.FontSize.class, null);
   private final EnumEditor alignmentEditor = new EnumEditor(new JComboBox<>(), HorizontalAlignment.class, null);

   /**
    * Returns an appropriate TableCellRenderer for the row, or null for the
    * title rows and the weight row.
    * @param row the row
    * @param column the column
    * @return the renderer
    */
    @Override protected TableCellRenderer getCellRenderer(int row, int column) {
        // Only the value column gets a renderer; column 0 always gets null.
        if (column == 1) {
            switch(row) {
                case ROW_DATA:
                    return (correlation.getTemplateID() > 0) ? datumRenderer : dataTypeRenderer;
                case ROW_SCHEME:
                    return schemeRenderer;
                case ROW_HIER:
                    return hierRenderer;
                case ROW_LABEL:
                case ROW_LABEL_ABR:
                case ROW_VISIBLE:
                    return checkBoxRenderer;
                // The weight row has no specific renderer here.
                case ROW_WEIGHT: return null;
                case ROW_CONF:
                    // unit types use a check box, others a combo
                    if (!CorrelationType.isUnitType(correlation.getCorrType()))
                        break;
                case ROW_CORRANGE:
                    return checkBoxRenderer;
                case ROW_COLOUR:
                    return (CorrelationType.isUnitType(correlation.getCorrType()))?
                      colourRendererUnits : colourRenderer;
                case ROW_LINESTYLE:
                    bndRenderer.setEnabled(true);
                    return bndRenderer;
                case ROW_LABEL_POS:
                    return labelPosRenderer;
                case ROW_T1:
                case ROW_T2:
                    return null;
            }
            // Reached by the version row, the label size and alignment rows, and the confidence
            // row for non-unit types.
            comboRenderer.setEnabled(true);
            return comboRenderer;
        }
        return null;
    }

    @Override protected TableCellEditor getCellEditor(int row, int column) {
        if (column == 1) {
            switch (row) {
                case ROW_DATA:
                    // Template correlations edit their datum. Otherwise the editor depends on
                    // correlation type. Any other type fails the assertion when assertions are
                    // enabled, then breaks out and gets no editor.
                    if (correlation.getTemplateID() > 0)
                        return datumEditor;
                    switch (correlation.getCorrType()) {
                        case EVENT:
                            return eventTypeEditor;
                        case SURFACE:
                            return surfaceTypeEditor;
                        case CHRONO:
                        case LITHO:
                        case BIOZONE:
                            return bndTypeEditor;
                        default:
                            assert false;
                    }
                    break;
                case ROW_SCHEME:
                    try {
                        // The scheme list is rebuilt for every edit from the selected chart's
                        // schemes, filtered by IGD type, interp ID and the visible-only flag. Any
                        // failure leaves the list empty, so the editor still opens.
                        schemeEditor.setList(new LinkedList(parent.getSelectedChart().getIGDSchemes(
                            DataType.getIGDType(correlation.getCorrType().getDataType()),
                            correlation.getInterpID(), correlation.getVisibleOnly(), sbdb)));
                    }
                    catch(Exception e) {
                        schemeEditor.setList(new LinkedList());
                        e.printStackTrace();
                    }
                    return schemeEditor;
                case ROW_HIER:
                    hierEditor.setList(Arrays.asList(IGDIntervalZone.getHierNames(
                        DataType.getIGDType(correlation.getCorrType().getDataType()))));
                    return hierEditor;
                case ROW_VERSION: return interpEditor;
                case ROW_VISIBLE:
                case ROW_LABEL:
                case ROW_LABEL_ABR:
                    return checkBoxEditor;
                case ROW_WEIGHT: return null;
                case ROW_CONF:
                    // Non-unit types edit an AgeConfidence in a combo; unit types fall through to
                    // the check box, matching the renderer.
                    if (!CorrelationType.isUnitType(correlation.getCorrType()))
                        return confEditor;
                case ROW_CORRANGE:
                    return checkBoxEditor;
                case ROW_COLOUR:
                    return (CorrelationType.isUnitType(correlation.getCorrType()))?
                      colourEditorUnits : colourEditor;
                case ROW_LINESTYLE:
                    return bndEditor;
                case ROW_LABEL_POS:
                    return labelPosEditor;
                case ROW_LABEL_SIZE:
                    return fontSizeEditor;
                case ROW_LABEL_ALIGNMENT:
                    return alignmentEditor;
             }
           }
        // Title rows, the weight row and column 0 have no editor.
        return null;
    }
}
