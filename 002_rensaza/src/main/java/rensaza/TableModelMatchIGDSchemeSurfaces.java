package rensaza;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;

import model2_1.IGDScheme;
import model2_1.Surface;

import util.MatchData;
import util.SB;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

/**
 * TableModel for matching workspace to database surfaces
 *
 *
 */
class TableModelMatchIGDSchemeSurfaces extends AbstractTableModel {

  static final int COL_WS_NAME = 0;
  static final int COL_WS_TYPE = 1;
  static final int COL_WS_AGE = 2;

  static final int COL_ARROW = 3;

  static final int COL_DB_NAME = 4;
  static final int COL_DB_TYPE = 5;
  static final int COL_DB_AGE = 6;
  static final int COL_HOST_OCCS = 7;

  /**
   * Header titles by column index; getColumnCount returns colTitles.length, so this array fixes
   * the number of columns.
   */
  String[] colTitles = {"Surface", "Type", "Age", "", "Surface", "Type", "Age", "Occs"};
  /**
   * Widths are read by the same index as colTitles in setUpTable, so both arrays must stay the
   * same length or setUpTable throws.
   */
  int[] colWidths = {100, 30, 30, 10, 16, 100, 30, 30};

  /** Workspace scheme */
  IGDScheme scheme;
  /** Match up of ws to db surfaces */
  MatchData<Surface> data;

  TableModelMatchIGDSchemeSurfaces() {
    data = new MatchData<Surface>();
  }
  /**
   * returns row count
   *
   * @return row count
   */
  public int getRowCount() {
    return data.size();
  }

  /**
   * return column count
   *
   * @return column count
   *
   */
  public int getColumnCount() {
    return colTitles.length;
  }

  /**
   * Get value at row, column
   *
   * @param iRow the row index
   * @param iCol the column index
   * @return cell data
   */
  public Object getValueAt(int iRow, int iCol) {
    Object obj = null;
    MatchData.MatchPair pair = data.get(iRow);
    if (pair == null) {
      return "";
    }
    Surface ws = (Surface) pair.getWs();
    Surface db = (Surface) pair.getDb();
    try {
      switch (iCol) {
        case COL_WS_NAME:
          obj = ws != null ? new StringStatus(ws.getName(), ws.getStatus()) : null;
          break;
        case COL_WS_TYPE:
          obj = ws != null ? new StringStatus(ws.getTypeString(), ws.getStatus()) : null;
          break;
        case COL_WS_AGE:
          obj = ws != null ? new StringStatus(SB.floatString(ws.getAge(), 3), ws.getStatus()) : null;
          break;
        case COL_ARROW:
          // A Boolean, so getColumnClass maps this column to ArrowCellRenderer; true only when
          // both sides of the pair are present.
          obj = ws != null && db != null;
          break;
        case COL_DB_NAME:
          obj = db != null ? db.getName() : null;
          break;
        case COL_DB_TYPE:
          obj = db != null ? db.getTypeString() : "";
          break;
        case COL_DB_AGE:
          obj = db != null ? SB.floatString(db.getAge(), 3) : "";
          break;
        case COL_HOST_OCCS:
          obj = db != null ? db.getNoccs(false) : null;
          break;
        default:
          obj = "";
          break;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      obj = ex.getMessage();
    }
    return obj;
  }

  /**
   * Get column class. Ensures correct renderers exist.
   *
   * @param iCol the column index
   * @return a class type
   */
  public Class getColumnClass(int iCol) {
    // Indices 0 to 2 are the workspace columns and 3 is the arrow; keep in step with the COL_
    // constants if columns move.
    Class cc = String.class;
    switch (iCol) {
      case 0:
      case 1:
      case 2:
        cc = StringStatus.class;
        break;
      case 3:
        cc = Boolean.class;
        break;
    }
    return cc;
  }

  /**
   * Set up the JTable appearance
   *
   * @param table the jtable
   */
  void setUpTable(JTable table) {
    SB.setTableHeaderBold(table);
    TableColumnModel cm = table.getTableHeader().getColumnModel();
    for (int iCol = 0; iCol < cm.getColumnCount(); iCol++) {
      cm.getColumn(iCol).setHeaderValue(colTitles[iCol]);
      cm.getColumn(iCol).setPreferredWidth(colWidths[iCol]);
    }
    // Caps the arrow column at its preferred width so resizing cannot widen it.
    cm.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);

    /* Set cell renderers */
    table.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
    // Renderers are registered by class, so they match only columns whose getColumnClass returns
    // that class.
    table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());

    table.getTableHeader().setReorderingAllowed(false);
  }
}
