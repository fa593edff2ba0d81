/*
 * Backs a two-sided Swing table with workspace units on the left ("donor" columns), their paired
 * or linked units on the right ("host" columns), and between them an arrow column that is true
 * when both sides exist. The model runs in one of two exclusive modes. initData fills a MatchData
 * of unit pairs. setUnits instead walks every well interpretation to gather the scheme units
 * actually used and count their occurrences. Calling either after the other throws
 * IllegalStateException. In the setUnits mode the host unit column can be edited through a combo
 * box, and setValueAt writes the chosen link back to the workspace unit.
 */
package rensaza;

import java.awt.Color;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;

import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnit;
import model2_1.IGDUnitBase;
import model2_1.Lithology;
import model2_1.LithostratUnit;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WellInterp;

import util.MatchData;
import util.SB;
import util.SBException;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;
import util.table.ColorRenderer;

/**
 * TableModel for match unit dialog
 *
 *
 */
class TableModelMatchIGDSchemeUnits extends AbstractTableModel {

  /**
   * Donor columns 0 to 11 describe the workspace unit; each index must match its position in
   * colTitles and colWidths.
   */
  static final int COL_DONOR_UNIT = 0;
  static final int COL_DONOR_HIER = 1;
  static final int COL_DONOR_TOP = 2;
  static final int COL_DONOR_TOP_REF = 3;
  static final int COL_DONOR_TOP_CONF = 4;
  static final int COL_DONOR_BASE = 5;
  static final int COL_DONOR_BASE_REF = 6;
  static final int COL_DONOR_BASE_CONF = 7;
  static final int COL_DONOR_ABR = 8;
  static final int COL_DONOR_LITH = 9;
  static final int COL_DONOR_COLOUR = 10;
  static final int COL_DONOR_COMMENTS = 11;

  static final int COL_ARROW = 12;

  /**
   * Host columns 13 to 24 mirror donor columns 0 to 11 with an offset of 13, so each host column
   * holds the same field as its donor twin.
   */
  static final int COL_HOST_UNIT = 13;
  static final int COL_HOST_HIER = 14;
  static final int COL_HOST_TOP = 15;
  static final int COL_HOST_TOP_REF = 16;
  static final int COL_HOST_TOP_CONF = 17;
  static final int COL_HOST_BASE = 18;
  static final int COL_HOST_BASE_REF = 19;
  static final int COL_HOST_BASE_CONF = 20;
  static final int COL_HOST_ABR = 21;
  static final int COL_HOST_LITH = 22;
  static final int COL_HOST_COLOUR = 23;
  static final int COL_HOST_COMMENTS = 24;

  /**
   * Only the host side has an occurrence column, so there are 26 columns and the last index is 25.
   */
  static final int COL_HOST_OCCS = 25;

  /**
   * Titles are indexed by the COL_ constants, and getColumnCount returns this array's length. The
   * empty titles belong to the reference columns and the arrow column.
   */
  static final String[] colTitles = {"Unit", "Hierarchy", "Youngest", "", "Confidence", "Oldest", "", "Confidence", "Abr.", "Lithology", "Colour", "Comments", "",
    "Unit", "Hierarchy", "Youngest", "", "Confidence", "Oldest", "", "Confidence", "Abr.", "Lithology", "Colour", "Comments", "Occs"};
  /**
   * Preferred widths by column index; the arrow column's 16 also becomes its maximum width in
   * setUpTable.
   */
  static final int[] colWidths = {100, 60, 50, 30, 30, 50, 30, 30, 30, 20, 20, 30, 16,
    100, 60, 50, 30, 30, 50, 30, 30, 30, 20, 20, 30, 20};

  /** Workspace scheme */
  IGDScheme scheme;
  /** Match up of ws to db units: active during unit mapping dialog */
  private MatchData<IGDUnitBase> data;
  /** List of workspace units: active during pick units dialog */
  private List<IGDUnitBase> list;

  TableModelMatchIGDSchemeUnits() {
  }

  /**
   * Return row count
   *
   * @return row count
   */
  public int getRowCount() {
    // The row source depends on which mode set the model up; before initData or setUnits is called
    // the table has no rows.
    if (data != null) {
      return data.size();
    } else if (list != null) {
      return list.size();
    } else {
      return 0;
    }
  }

  /**
   * Return column count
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
    IGDUnitBase ws, db;
    // In match mode both sides come from the stored pair. In pick mode the host side is the
    // workspace unit's current link, so an edit made through setValueAt shows up on the next
    // repaint.
    if (data != null) {
      MatchData.MatchPair pair = data.get(iRow);
      if (pair == null) {
        // A missing pair gives an empty string in every column of that row.
        return "";
      }
      ws = (IGDUnitBase) pair.getWs();
      db = (IGDUnitBase) pair.getDb();
    } else {
      ws = list.get(iRow);
      db = ws.getLink();
    }
    try {
      switch (iCol) {
        case COL_DONOR_UNIT:
          obj = ws != null ? new StringStatus(ws.getName(), ws.getStatus()) : null;
          break;
        case COL_DONOR_HIER:
          // The hierarchy name depends on the scheme's IGD type, so the scheme field must be set
          // before rows are drawn.
          obj = ws != null ? new StringStatus(IGDIntervalZone.getHierName(scheme.getIGDType(), ws.getHier()), ws.getStatus()) : null;
          break;
        case COL_DONOR_TOP:
        case COL_DONOR_BASE:
          if (ws != null) {
            String s;
            if (ws instanceof LithostratUnit) {
              // Lithostrat units store their ages by address: top uses 0 and base uses 3. The
              // fraction is scaled by 100 and truncated, so an age of 12.5 with an X of 0.456
              // gives "12.5/45".
              int address = iCol == COL_DONOR_TOP ? 0 : 3;
              s = (float) ((LithostratUnit) ws).getAge(address) + "/" + (int) (100.0f * ((LithostratUnit) ws).getX(address));
            } else {
              // Other unit types show the upper age for top and the lower age for base, to 3
              // places through SB.floatString.
              s = SB.floatString(iCol == COL_DONOR_TOP ? ws.getUage() : ws.getLage(), 3);
            }
            obj = new StringStatus(s, ws.getStatus());
          } else {
            obj = null;
          }
          break;
        case COL_DONOR_TOP_REF:
        case COL_DONOR_BASE_REF:
          if (ws != null) {
            if (ws instanceof IGDUnit) {
              int age_ref = ((IGDUnit) ws).getAgeRef(iCol == COL_DONOR_TOP_REF);
              // A percentage followed by "%..." appears only when the unit has a positive age
              // reference. Otherwise an empty StringStatus still carries the unit's status to the
              // renderer.
              if (age_ref > 0) {
                obj = new StringStatus(((IGDUnit) ws).getAgePercent(iCol == COL_DONOR_TOP_REF) + "%...", ws.getStatus());
              } else {
                obj = new StringStatus("", ws.getStatus());
              }
            } else if (ws instanceof LithostratUnit) {
              // The reference columns use the inner addresses, 1 for top and 2 for base, in the
              // same "age/percent" format as the age columns.
              int address = iCol == COL_DONOR_TOP_REF ? 1 : 2;
              String s = (float) ((LithostratUnit) ws).getAge(address) + "/" + (int) (100.0f * ((LithostratUnit) ws).getX(address));
              obj = new StringStatus(s, ws.getStatus());
            } else {
              obj = new StringStatus("", ws.getStatus());
            }
          } else {
            obj = null;
          }
          break;
        case COL_DONOR_TOP_CONF:
        case COL_DONOR_BASE_CONF:
          if (ws != null) {
            if (ws instanceof IGDUnit) {
              obj = new StringStatus(((IGDUnit) ws).getConfidence(iCol == COL_DONOR_TOP_CONF).toString(), ws.getStatus());
            } else if (ws instanceof LithostratUnit) {
              // Lithostrat units show their upper or lower boundary object through toString in
              // place of an IGDUnit confidence.
              IGDIntervalZone.Boundary bnd = (iCol == COL_DONOR_TOP_CONF ? ((LithostratUnit) ws).getUBnd() : ((LithostratUnit) ws).getLBnd());
              obj = new StringStatus(bnd.toString(), ws.getStatus());
            } else {
              obj = new StringStatus("", ws.getStatus());
            }
          } else {
            obj = null;
          }
          break;
        case COL_DONOR_ABR:
          obj = ws != null ? new StringStatus(ws.getAbr() != null ? ws.getAbr() : "", ws.getStatus()) : null;
          break;
        case COL_DONOR_LITH:
          // The Lithology object is returned as is, so that LithologyCellRenderer can draw it; any
          // other unit type leaves the cell null.
          obj = null;
          if (ws != null && ws instanceof LithostratUnit) {
            obj = ((LithostratUnit) ws).getLithology();
          }
          break;
        case COL_DONOR_COLOUR:
          obj = ws != null ? ws.getColour() : null;
          break;
        case COL_DONOR_COMMENTS:
          // instanceof is false for null, so a missing workspace unit also gives null here.
          if (ws instanceof IGDUnit) {
            obj = new StringStatus(((IGDUnit) ws).getComments() != null ? ((IGDUnit) ws).getComments() : "", ws.getStatus());
          } else {
            obj = null;
          }
          break;
        case COL_ARROW:
          // This Boolean is drawn by ArrowCellRenderer and is true only when both sides of the row
          // are present.
          obj = ws != null && db != null;
          break;
        case COL_HOST_UNIT:
          // Host cells return plain strings rather than StringStatus, because getColumnClass maps
          // only donor columns to StringStatus, so host text carries no status colouring.
          obj = db != null ? db.getName() : null;
          break;
        case COL_HOST_HIER:
          obj = db != null ? IGDIntervalZone.getHierName(scheme.getIGDType(), db.getHier()) : null;
          break;
        case COL_HOST_TOP:
        case COL_HOST_BASE:
          if (db != null) {
            if (db instanceof LithostratUnit) {
              int address = iCol == COL_HOST_TOP ? 0 : 3;
              // Same "age/percent" format as the donor side. When there is no host unit the cell
              // stays null.
              obj = (float) ((LithostratUnit) db).getAge(address) + "/" + (int) (100.0f * ((LithostratUnit) db).getX(address));
            } else {
              obj = SB.floatString(iCol == COL_HOST_TOP ? db.getUage() : db.getLage(), 3);
            }
          }
          break;
        case COL_HOST_TOP_REF:
        case COL_HOST_BASE_REF:
          if (db != null) {
            if (db instanceof IGDUnit) {
              int age_ref = ((IGDUnit) db).getAgeRef(iCol == COL_HOST_TOP_REF);
              if (age_ref > 0) {
                // With no positive age reference, obj stays null and the cell is blank.
                obj = ((IGDUnit) db).getAgePercent(iCol == COL_HOST_TOP_REF) + "%...";
              }
            } else if (db instanceof LithostratUnit) {
              int address = iCol == COL_HOST_TOP_REF ? 1 : 2;
              String s = (float) ((LithostratUnit) db).getAge(address) + "/" + (int) (100.0f * ((LithostratUnit) db).getX(address));
              obj = s;
            }
          }
          break;
        case COL_HOST_TOP_CONF:
        case COL_HOST_BASE_CONF:
          if (db != null) {
            if (db instanceof IGDUnit) {
              obj = ((IGDUnit) db).getConfidence(iCol == COL_HOST_TOP_CONF).toString();
            } else if (db instanceof LithostratUnit) {
              IGDIntervalZone.Boundary bnd = (iCol == COL_HOST_TOP_CONF ? ((LithostratUnit) db).getUBnd() : ((LithostratUnit) db).getLBnd());
              obj = bnd.toString();
            }
          }
          break;
        case COL_HOST_ABR:
          // With no host unit, the abbreviation cell gives an empty string where most other host
          // columns give null.
          obj = db != null ? db.getAbr() : "";
          break;
        case COL_HOST_LITH:
          obj = null;
          if (db != null && db instanceof LithostratUnit) {
            obj = ((LithostratUnit) db).getLithology();
          }
          break;
        case COL_HOST_COLOUR:
          obj = db != null ? db.getColour() : null;
          break;
        case COL_HOST_COMMENTS:
          // instanceof is false for null, so a missing host unit gives an empty string.
          obj = db instanceof IGDUnit ? ((IGDUnit) db).getComments() : "";
          break;
        case COL_HOST_OCCS:
          obj = db != null ? db.getNoccs(false) : null;
          break;
        default:
          obj = "";
          break;
      }
    } catch (SQLException ex) {
      // A query failure is printed, and its message fills the cell in place of the value.
      ex.printStackTrace();
      obj = ex.getMessage();
    }
    return obj;
  }

  /**
   * Get column class. All workspace cells are context dependent
   *
   * @param iCol column index
   * @return a class type
   */
  public Class getColumnClass(int iCol) {
    // Columns not listed here fall back to String and use the table's default renderer. These are
    // the donor comments and every host column except lithology and colour.
    Class cc = String.class;
    switch (iCol) {

      case COL_DONOR_UNIT:
      case COL_DONOR_HIER:
      case COL_DONOR_TOP:
      case COL_DONOR_TOP_REF:
      case COL_DONOR_TOP_CONF:
      case COL_DONOR_BASE:
      case COL_DONOR_BASE_REF:
      case COL_DONOR_BASE_CONF:
      case COL_DONOR_ABR:
        cc = StringStatus.class;
        break;
      case COL_DONOR_LITH:
      case COL_HOST_LITH:
        cc = Lithology.class;
        break;
      case COL_DONOR_COLOUR:
      case COL_HOST_COLOUR:
        cc = Color.class;
        break;
      case COL_ARROW:
        cc = Boolean.class;
        break;
    }
    return cc;
  }

  /**
   * Cell editing is defined to allow workspace unit linkage assignment
   *
   * @param iRow row index
   * @param iCol column index
   * @return true if only host unit column and host scheme
   */
  public boolean isCellEditable(int iRow, int iCol) {
    // Match mode is read-only.
    if (data != null) {
      return false;
    }
    switch (iCol) {
      case COL_HOST_UNIT:
        // Only the host unit column can be edited, and only when the workspace scheme has a linked
        // scheme.
        return scheme.getLink() != null;
      default:
        return false;
    }
  }

  /**
   * Set linked unit
   *
   * @param val value object
   * @param iRow row index
   * @param iCol column index
   */
  public void setValueAt(Object val, int iRow, int iCol) {
    if (data != null) {
      // Edits are ignored in match mode, matching isCellEditable.
      return;
    }
    switch (iCol) {
      case COL_HOST_UNIT:
        try {
          // Assign link to workspace unit
          IGDUnitBase ws = list.get(iRow);
          // val is the item selected in the combo editor installed by setUpTable. It is cast to
          // IGDUnitBase, and setLink also receives all of the scheme's units.
          IGDUnitBase db = (IGDUnitBase) val;
          ws.setLink(db, scheme.getUnitBases());
          // The status is recomputed and observers of the scheme are notified after each link
          // change.
          scheme.updateStatus();
          scheme.notifyObservers();
        } catch (Exception ex) {
          // On failure the stack trace is printed and the edit is dropped, with no message to the
          // user.
          ex.printStackTrace();
        }
        break;
    }
  }

  /**
   * Set up the JTable appearance
   *
   * @param table the table
   * @param iIgdType workspace IGD type
   * @param schemeCombo the host unit choices
   */
  void setUpTable(JTable table, int iIgdType, JComboBox schemeCombo) {
    SB.setTableHeaderBold(table);
    TableColumnModel cm = table.getTableHeader().getColumnModel();
    // Capping the arrow column at its preferred width keeps it a narrow marker between the two
    // sides.
    cm.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);

    /* Set cell renderers */
    table.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
    table.setDefaultRenderer(Color.class, new ColorRenderer(true));
    table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
    table.setDefaultRenderer(Lithology.class, new LithologyCellRenderer());

    table.getTableHeader().setReorderingAllowed(false);

    // Set editor for host units
    if (schemeCombo != null) {
      // The host unit editor and its ComboCellRenderer are installed only when a combo box is
      // given.
      cm.getColumn(COL_HOST_UNIT).setCellEditor(new DefaultCellEditor(schemeCombo));
      cm.getColumn(COL_HOST_UNIT).setCellRenderer(new ComboCellRenderer());
    }

    // This switch relies on deliberate fall-through. A lithology column is hidden unless the type
    // is 2; when shown, it drops into the next group, which is hidden for type 26; anything that
    // survives reaches default, which sets width and title. For example, with type 2,
    // COL_HOST_OCCS reaches default and gets width 20 and the title "Occs".
    for (int iCol = 0; iCol < colTitles.length; iCol++) {

      switch (iCol) {
        case COL_DONOR_LITH:
        case COL_HOST_LITH:
          // Lithology columns are shown only for IGD type 2
          if (iIgdType != 2) {
            // Setting zero minimum, preferred and maximum widths hides a column while keeping it
            // in the column model, so indices still match the COL_ constants.
            cm.getColumn(iCol).setMinWidth(0);
            cm.getColumn(iCol).setPreferredWidth(0);
            cm.getColumn(iCol).setMaxWidth(0);
            break;
          }

        case COL_DONOR_TOP_REF:
        case COL_DONOR_TOP_CONF:
        case COL_DONOR_BASE_REF:
        case COL_DONOR_BASE_CONF:
        case COL_DONOR_ABR:
        case COL_HOST_TOP_REF:
        case COL_HOST_TOP_CONF:
        case COL_HOST_BASE_REF:
        case COL_HOST_BASE_CONF:
        case COL_HOST_ABR:
        case COL_HOST_OCCS:
          if (iIgdType == 26) {
            cm.getColumn(iCol).setMinWidth(0);
            cm.getColumn(iCol).setPreferredWidth(0);
            cm.getColumn(iCol).setMaxWidth(0);
            break;
          }

        default:
          cm.getColumn(iCol).setPreferredWidth(colWidths[iCol]);
          cm.getColumn(iCol).setHeaderValue(colTitles[iCol]);
          break;
        // The colour cases come after default, so only these two columns reach this code; type 26
        // retitles them "Polarity".
        case COL_DONOR_COLOUR:
        case COL_HOST_COLOUR:
          cm.getColumn(iCol).setPreferredWidth(colWidths[iCol]);
          cm.getColumn(iCol).setHeaderValue(iIgdType == 26 ? "Polarity" : colTitles[iCol]);
      }
      // For type 2 the top and base titles are overwritten after the first switch, replacing
      // titles set in default or left empty for the reference columns.
      if (iIgdType == 2) {
        switch (iCol) {
          case COL_DONOR_TOP:
          case COL_HOST_TOP:
            cm.getColumn(iCol).setHeaderValue("Youngest W");
            break;
          case COL_DONOR_TOP_REF:
          case COL_HOST_TOP_REF:
            cm.getColumn(iCol).setHeaderValue("Youngest E");
            break;
          case COL_DONOR_TOP_CONF:
          case COL_HOST_TOP_CONF:
            cm.getColumn(iCol).setHeaderValue("Youngest Boundary");
            break;
          case COL_DONOR_BASE:
          case COL_HOST_BASE:
            cm.getColumn(iCol).setHeaderValue("Oldest W");
            break;
          case COL_DONOR_BASE_REF:
          case COL_HOST_BASE_REF:
            cm.getColumn(iCol).setHeaderValue("Oldest E");
            break;
          case COL_DONOR_BASE_CONF:
          case COL_HOST_BASE_CONF:
            cm.getColumn(iCol).setHeaderValue("Oldest Boundary");
        }
      }
    }
  }

  /**
   * Initialize the unit match lists
   *
   * @param ws workspace units
   * @param db database units
   * @throws SBException If query failure if called on linked units
   */
  void initData(List<IGDUnitBase> ws, List<IGDUnitBase> db) throws SBException, SQLException {
    // Refuses to enter match mode once pick mode has been used.
    if (list != null) {
      throw new IllegalStateException("Misuse of table model");
    }
    data = new MatchData<IGDUnitBase>();
    // MatchData.init builds the pairs of workspace and database units.
    data.init(ws, db);
  }

  /**
   * Return data element in table
   *
   * @param iRow row index
   * @param bWs workspace if true else database
   * @return data element
   */
  IGDUnitBase getData(int iRow, boolean bWs) {
    // Works only in match mode; in pick mode data is null.
    return bWs ? data.get(iRow).getWs() : data.get(iRow).getDb();

  }

  /**
   * Return list of workspace units
   *
   * @return the unit list
   */
  List<IGDUnitBase> getList() {
    // Returns the field itself, so callers see later changes made by setUnits.
    return list;
  }

  /**
   * Initializes the to system unit pick table. Gets list of workspace units
   *
   * @param parent the parent
   * @param sch our scheme
   * @param ws current database
   * @throws SBException If query failure
   */
  void setUnits(JDialog parent, IGDScheme sch, SBdb ws) throws SBException, SQLException {
    if (data != null) {
      throw new IllegalStateException("Misuse of table model");
    }
    // The list is created once and cleared on each call, so units from an earlier call do not
    // carry over.
    if (list == null) {
      list = new LinkedList<IGDUnitBase>();
    }
    list.clear();
    int iIgdType = sch.getIGDType();
    if (iIgdType == 0) {
      throw new IllegalStateException("IGD type 0 in units table setup");
    }

    // What scheme(s) do we have?
    if (sch == null) {
      throw new IllegalStateException("No workspace scheme available for this data type: " + iIgdType);
    }
    // The scheme is stored here because getValueAt reads its IGD type and isCellEditable reads its
    // link.
    this.scheme = sch;

    // Zero the occurrence counts of the workspace scheme units
    for (IGDUnitBase db : sch.getUnitBases()) {
      // Counts are reset first because the scan below only increments them; without this, a second
      // call would add to the old totals.
      db.setNoccs(0);
    }

    // Run each workspace well
    Iterator<Well> it = ws.getWellIterator();
    boolean bWarnUnits = false;
    while (it.hasNext()) {
      Well well = it.next();
      Iterator<WellInterp> iit = well.getInterpIterator();
      while (iit.hasNext()) {
        WellInterp interp = iit.next();

        // Find the IGD zones for this well from the scheme
        for (IGDIntervalZone zone : interp.getIGDList(iIgdType, sch.getID())) {

          // Get the associated workspace units
          int iUnit = zone.getUppZone();
          // The upper unit ID is kept so that a zone whose upper and lower units match counts
          // once. A zone with both set to 5 adds 1 to unit 5, not 2.
          int iUppUnit = iUnit;
          // IDs of zero or below mean no unit, so they are skipped.
          if (iUnit > 0) {
            IGDUnitBase ws_unit = sch.findUnitBase(iUnit);
            if (ws_unit != null) {
              ws_unit.setNoccs(ws_unit.getNoccs(false) + 1);
              // contains keeps each unit once, in first-seen order, while noccs counts every zone
              // that uses it.
              if (!list.contains(ws_unit)) {
                list.add(ws_unit);
              }
            } else {
              System.out.println("Unit null for unit ID: " + iUnit + " zone: " + zone);
              // An ID missing from the scheme is cleared on the zone itself, and a flag is set so
              // that a single warning appears after the scan.
              zone.setUppZone(0);
              bWarnUnits = true;
            }
          }
          iUnit = zone.getLowZone();
          if (iUnit > 0 && iUnit != iUppUnit) {
            IGDUnitBase ws_unit = sch.findUnitBase(iUnit);
            if (ws_unit != null) {
              ws_unit.setNoccs(ws_unit.getNoccs(false) + 1);
              if (!list.contains(ws_unit)) {
                list.add(ws_unit);
              }
            } else {
              System.out.println("Unit null for unit ID: " + iUnit + " zone: " + zone);
              zone.setLowZone(0);
              bWarnUnits = true;
            }
          }
        }
      }
    }
    // The status is recomputed once, after all counts and zone clearances are done.
    sch.updateStatus();

    // Warn about units
    if (bWarnUnits) {
      // parent's title is read, so a warning needs a non-null parent.
      JOptionPane.showMessageDialog(parent,
          "Warning: units found in some well intervals which are not found in scheme assigned to them.\n"
          + "Unit/Scheme linkage ignored in these cases.",
          parent.getTitle(), JOptionPane.WARNING_MESSAGE);
    }
  }
}
