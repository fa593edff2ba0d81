/*
 * Presents the classes of one abundance scheme as four editable table columns (abbreviation,
 * minimum, output, description), with one row per class. Reads and writes go straight through to
 * the AbnScheme held in the scheme field. Before an edit is stored, text is clipped to its length
 * limit and the parent dialog beeps. Errors raised by the scheme are shown in a warning dialog
 * owned by parent. While no scheme is set, the table has no rows.
 */
package rensaza;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import model2_1.AbnScheme;

import util.SBException;

/**
 * TableModel for the table of Abundance Scheme Classes.
 */
class AbnSchemeTableModel extends AbstractTableModel {

  AbnScheme scheme = null;
  JDialog parent = null;
  final static String titles[] = new String[] { "Abr.", "Minimum", "Output",
     "Description" };

  final static int COL_ABR = 0;
  final static int COL_MIN = 1;
  final static int COL_OUTPUT = 2;
  final static int COL_DESC = 3;
  final static int[] widths = new int[] { 60, 60, 60, 150 };

  /*
   * @see javax.swing.table.AbstractTableModel#getColumnCount()
   */
  @Override
  public int getColumnCount() {
    return titles.length;
  }

  /*
   * @see javax.swing.table.AbstractTableModel#getRowCount()
   */
  @Override
  public int getRowCount() {
    if (scheme == null)
      return 0;
    return scheme.getNClasses();
  }

  /*
   * @see javax.swing.table.TableModel#getValueAt(int, int)
   */
  @Override
  public Object getValueAt(int row, int col) {
    // Any row at or beyond the scheme's class count shows an empty string in every column, not an
    // index error.
    if ( !(row < scheme.getNClasses()))
      return "";
    switch (col) {
    case COL_ABR:
      return scheme.getEntry(row);
    case COL_DESC:
      return scheme.getClassName(row);
    case COL_MIN:
      return new Integer(scheme.getLowBound(row));
    case COL_OUTPUT:
      return new Integer(scheme.getOutputValue(row));
    default:
      return "";
    }
  }

  /*
   * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int,
   * int)
   */
  @Override
  public void setValueAt(Object obj, int row, int col) {
    if (obj == null)
      return;

    try {
      switch (col) {
      case COL_ABR: {
        // Abbreviations are stored in upper case and cut to at most 4 characters, so "abcdef" is
        // stored as "ABCD" and triggers a beep.
        String strg = ((String) obj).toUpperCase();
        if (strg.length() > 4) {
          strg = strg.substring(0, 4);
          parent.getToolkit().beep();
        }
        scheme.setEntry(strg, row);
        break;
      }
      case COL_DESC: {
        String strg = (String) obj;
        // Descriptions keep their case but are cut to 25 characters, again with a beep when
        // clipped.
        if (strg.length() > 25) {
          strg = strg.substring(0, 25);
          parent.getToolkit().beep();
        }

        scheme.setClassName(strg, row);
        break;
      }
      case COL_MIN:
        // The Integer cast holds because getColumnClass reports Integer for this column, so the
        // table's default editor supplies Integer values.
        scheme.setLowBound(((Integer) obj).intValue(), row);
        break;
      case COL_OUTPUT:
        scheme.setOutputValue(((Integer) obj).intValue(), row);
        break;
      }
    } catch (NumberFormatException e) {
    } // silently discard malformed numbers.
    catch (SBException se) {
      // Rule violations reported by the scheme leave the cell unchanged; the user sees the
      // exception text as a warning.
      JOptionPane.showMessageDialog(parent, se.toString(), "Entry Error",
          JOptionPane.WARNING_MESSAGE);
    }
  }

  /*
   * @see
   * javax.swing.table.AbstractTableModel#getColumnClass(int)
   */
  @Override
  public Class getColumnClass(int c) {
    // Mapping the numeric columns to Integer makes the table right-align them and parse their
    // edits as whole numbers.
    switch (c) {
    case COL_ABR:
    case COL_DESC:
      return String.class;
    case COL_MIN:
    case COL_OUTPUT:
      return Integer.class;
    default:
      return Object.class;
    }
  }

  /*
   * @see
   * javax.swing.table.AbstractTableModel#isCellEditable(int, int)
   */
  @Override
  public boolean isCellEditable(int row, int col) {
    switch (col) {
    case COL_ABR:
    case COL_DESC:
    case COL_MIN:
    case COL_OUTPUT:
      return true;
    default:
      return false;
    }
  }
}
