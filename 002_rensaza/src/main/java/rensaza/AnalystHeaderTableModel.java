/*
 * Shows a list of AnalystHeader records as a read-only seven-column table. Abundance and
 * environment scheme ids are resolved to scheme objects through the SBdb passed to the
 * constructor. setupTable prepares a JTable for this model by setting bold headers, per-column
 * titles and widths, and a colour renderer. The row count is zero until the hdrs list is set.
 */
package rensaza;

import java.awt.Color;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import model2_1.AbnScheme;
import model2_1.AnalystHeader;
import model2_1.SBdb;

import util.SB;
import util.table.ColorRenderer;

class AnalystHeaderTableModel extends AbstractTableModel {

  /**
   * This database handle is used only to turn scheme ids into scheme objects when cells are read.
   */
  final SBdb db;

  AnalystHeaderTableModel(SBdb sbdb) {
    db = sbdb;
  }

  /**
   * TableModel for the list of AnalystHeaders.
   */

  List<AnalystHeader> hdrs = null;

  private static String[] columnHeaders = new String[] { "Discipline",
      "Analyst", "Suite No.", "Abund.Sch.", "Env.Sch.", "Comments", "Colour" };
  final static int COL_DISC = 0;
  final static int COL_ANALYST = 1;
  final static int COL_NUMBER = 2;
  final static int COL_ABUND = 3;
  final static int COL_ENV = 4;
  final static int COL_COMMENTS = 5;
  final static int COL_COLOUR = 6;
  private static int[] columnWidths = new int[] { 30, 20, 20, 40, 30, 120, 8 };

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getColumnCount()
   */
  @Override
  public int getColumnCount() {
    return columnHeaders.length;
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getRowCount()
   */
  @Override
  public int getRowCount() {
    if (hdrs == null)
      return 0;
    return hdrs.size();
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getValueAt(int, int)
   */

  @Override
  public Object getValueAt(int row, int col) {

    // With no list loaded, every cell reads as an empty string.
    if (hdrs == null)
      return "";
    AnalystHeader hdr = hdrs.get(row);
    try {
      switch (col) {
      case COL_DISC:
        return hdr.getDiscipline().getAbr(true);
      case COL_ANALYST:
        return hdr.getAnalyst();
      case COL_NUMBER:
        // The int analyst number is turned into a String so its value matches the String class
        // reported for this column.
        return "" + hdr.getAnalyNumber(); // an int
      case COL_ABUND:
        // An id of zero or less means no scheme is assigned, so the cell stays blank and the
        // database is not queried.
        if (hdr.getAbnSchID() > 0)
          return db.getAbnScheme(hdr.getAbnSchID(), true);
        return "";
      case COL_ENV:
        if (hdr.getEnvSchID() > 0)
          return db.getEnvScheme(hdr.getEnvSchID());

        return "";
      case COL_COMMENTS:
        return hdr.getComments();
      case COL_COLOUR:
        return hdr.getColour();
      default:
        return "";
      }
    } catch (Exception e) {
      // Any failure while reading a header, including a failed scheme lookup, is shown as the
      // exception message in the cell rather than being thrown to the table.
      return e.getMessage();
    }

  }

  /*
   * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
   */
  @Override
  public Class getColumnClass(int c) {

    switch (c) {
    case COL_DISC:
    case COL_ANALYST:
    case COL_NUMBER:
    case COL_ENV:
    case COL_COMMENTS:
      return String.class;
    case COL_ABUND:
      // Reporting AbnScheme for the abundance column lets a renderer registered for that class
      // draw it. Color for the colour column matches the ColorRenderer installed in setupTable.
      return AbnScheme.class;
    case COL_COLOUR:
      return Color.class;
    }
    return String.class;
  }

  void setupTable(JTable jTableAnalystHeader) {

    SB.setTableHeaderBold(jTableAnalystHeader);
    // Setting column headings and properties
    for (int i = 0; i < jTableAnalystHeader.getColumnCount(); i++) {
      jTableAnalystHeader.getColumnModel().getColumn(i).setHeaderValue(
         columnHeaders[i]);
      jTableAnalystHeader.getColumnModel().getColumn(i).setPreferredWidth(
         columnWidths[i]);
    }
    // Registering by class means any column whose getColumnClass is Color uses this renderer.
    jTableAnalystHeader.setDefaultRenderer(Color.class, new ColorRenderer(true));
  }

}
