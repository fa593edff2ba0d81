/*
 * Lists biocom comments, one per row. Each column is a SimpleTableColumn that pairs a title, a
 * default width and a value class with a getter that pulls one value from a Biocom. The columns
 * list is the single source for column count, cell values, value classes, titles and default
 * widths, so adding a column object is enough to extend the table. setupTable hands the table to
 * the base class and installs the sample renderer on the first column, then restores the column
 * order. setBioComments supplies the rows, and setUnits passes depth-unit changes on to the sample
 * renderer.
 */
package rensaza;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;

import rensaza.table.IGetValue;
import rensaza.table.SampleRenderer;
import rensaza.table.SimpleTableColumn;

import model2_1.Biocom;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Well;

import util.SBException;

/**
 * This table model displays components of Biocoms (ie included samples and well
 * depth (if following a Well))
 */
public class BiocomTableModel extends TableModelSB {

  /**
   * This field is declared before sampleRenderer, so its 'M' default is already assigned when that
   * renderer is built from it.
   */
  private char units = 'M';

  @Override
  void setUnits(char units) {
    // The renderer is updated only on an actual change. Passing the current unit again does
    // nothing.
    if (this.units != units) {
      this.units = units;
      sampleRenderer.setUnits(units);
    }
  }

  List<Biocom> comments = null; // Comments(Descriptions) following a sample or
                                // within interval .
  public void setBioComments(List<Biocom> comments, Well well) {
    // The well argument is ignored here; BiocomTableModelWithCorrection overrides this method to
    // keep it.
    this.comments = comments;
  }


  public char getUnits() {
    return units;
  }


  static String[] columnTitles = new String[] { "Sample",
      "Corrected Depth", "Discipline", "Analyst", "Comment",
      "Mod. By", "Modified" };
  private static final int[] defaultColumnWidths = new int[] { 55, 55, 30, 30, 200,
      30, 30 };

  final static int COL_SAMPLE = 0;
  final static int COL_CORRECTED = 1;
  final static int COL_DISC = 2;
  final static int COL_ANALYST = 3;
  final static int COL_TEXT = 4;
  final static int COL_MODIFIER = 5;
  final static int COL_MODIFIED = 6;

  
  @Override
  public int getColumnCount() {
    // The count comes from the columns list: 6 here, and 7 in the subclass after it inserts its
    // corrected-depth column.
    return columns.size();
  }

  
  private SampleRenderer sampleRenderer = new SampleRenderer(units);
  private SimpleTableColumn<Biocom> sampleColumn = new SimpleTableColumn<Biocom>(
      "Sample", 55, Sample.class, new IGetValue<Biocom>() {
        @Override
        public Object getValue(Biocom biocom) {
          return biocom.getTopSample();
        }
      });
  private SimpleTableColumn<Biocom> disciplineColumn = new SimpleTableColumn<Biocom>(
      "Discipline", 30, String.class, new IGetValue<Biocom>() {
        @Override
        public Object getValue(Biocom biocom) {
          return biocom.getDiscipline().getNoun();
        }
      });
  private SimpleTableColumn<Biocom> analystColumn = new SimpleTableColumn<Biocom>(
      "Analyst", 30, String.class, new IGetValue<Biocom>() {
        @Override
        public Object getValue(Biocom biocom) {
          // A failed analyst lookup shows the SQL or SB exception message as the cell text, so one
          // bad row does not abort painting.
          try {
            return biocom.getAnalystString();
          } catch (SQLException ex) {
            return ex.getMessage();
          } catch (SBException ex) {
            return ex.getMessage();
          }
        }
      });

  private SimpleTableColumn<Biocom> commentsColumn = new SimpleTableColumn<Biocom>(
      "Comment", 200, String.class, new IGetValue<Biocom>() {
        @Override
        public Object getValue(Biocom biocom) {
          return biocom.getText();         
        }
      });
  private SimpleTableColumn<Biocom> modifiedByColumn = new SimpleTableColumn<Biocom>(
      "Mod. By", 30, String.class, new IGetValue<Biocom>() {
        @Override
        public Object getValue(Biocom biocom) {
          return biocom.getModifierAbr();
        }
      });
  private SimpleTableColumn<Biocom> modifiedOnColumn = new SimpleTableColumn<Biocom>(
      "Moddified", 30, Date.class, new IGetValue<Biocom>() {
        @Override
        public Object getValue(Biocom biocom) {
          return biocom.getModified();
        }
      });
  
  /**
   * This list must be declared after the column fields it lists. Field initialisers run in textual
   * order, so an earlier position would fill it with nulls. It is wrapped in an ArrayList because
   * the fixed-size list from Arrays.asList cannot take the column the subclass inserts.
   */
  List<SimpleTableColumn<Biocom>> columns = new ArrayList<SimpleTableColumn<Biocom>>(
      Arrays.asList(sampleColumn, disciplineColumn,
          analystColumn,
          commentsColumn, modifiedByColumn, modifiedOnColumn));

  private boolean displayCuttingSampleCorrections = true;


  @Override
  public Object getValueAt(int row, int col) {

    // Without comments, cells read as null rather than failing on an empty list.
    if (comments == null)
      return null;
    Biocom biocom = comments.get(row);
    SimpleTableColumn<Biocom> columnValue = columns.get(col);
    return columnValue.getValueFromRow(biocom);
  }

  @Override
  public int getRowCount() {
    if (comments == null)
      return 0;
    return comments.size();
  }

  @Override
  public Class getColumnClass(int col) {
    SimpleTableColumn<Biocom> columnValue = columns.get(col);
    return columnValue.getValueClass();
  }

  @Override
  public void setupTable(JTable jTableComments, SBdb sbdb) {
    init(jTableComments, sbdb);

    // The renderer is attached to the model's first column, Sample, before restoreColumnOrder can
    // move columns around.
    jTableComments.getColumnModel().getColumn(0).setCellRenderer(
        sampleRenderer);

    restoreColumnOrder(jTableComments);

  }

  @Override
  public String[] getColumnTitles() {
    // Titles come from the column objects in list order, so they follow any column a subclass
    // inserts.
    String[] titles = new String[columns.size()];

    for (int i = 0; i < columns.size(); i++) {
      titles[i] = columns.get(i).getTitle();
    }

    return titles;
  }

  @Override
  public String getPrefString() {
    // This key and the two below differ from those returned by BiocomTableModelWithCorrection, so
    // the two models are stored under separate keys.
    return "TMBIOCOM";
  }

  @Override
  public String getPrefOrderString() {
    return "TOBIOCOM";
  }
  
  @Override
  public String getAutoResizeString() {
    return "TARBIOCOM";
  }

  @Override
  public int[] getDefaultColumnWidths() {
    // Widths follow list order. For this class that gives 55, 30, 30, 200, 30, 30.
    int[] widths = new int[columns.size()];

    for (int i = 0; i < columns.size(); i++) {
      widths[i] = columns.get(i).getDefaultWidth();
    }

    return widths;

  }

}
