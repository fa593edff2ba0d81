/*
 * Table model listing faults in four columns: sample, boundary type, label and throw, with rows
 * taken from the item list held by InterpItemTableModel. Throw is converted from metres into the
 * model's current units on each read, and is shown only when the boundary reports being a fault.
 * setupTable runs the shared init, installs the top sample renderer and a depth renderer, and then
 * restores the saved column order. The three preference keys keep this table's saved settings
 * apart from those of other tables.
 */
package rensaza.model2.wellinterp;

import javax.swing.JTable;

import rensaza.table.DepthRenderer;

import model2_1.Fault;
import model2_1.IGDIntervalZone;
import model2_1.SBdb;
import model2_1.Sample;

import util.DepthUtils;

public class FaultsTableModel extends InterpItemTableModel<Fault> {
   
  /**
   * Titles and widths are parallel arrays indexed by the COL_ constants below.
   */
  private static final String[] COL_TITLES = { "Sample", "Type", "Label", "Throw" };
  private static final int[] COL_WIDTHS = {30, 30, 30, 30 };
  
  private static final int COL_SAMPLE = 0;
  private static final int COL_TYPE = 1;
  private static final int COL_LABEL = 2;
  private static final int COL_THROW = 3;
  
  /**
   * Assigned only in setupTable.
   */
  private DepthRenderer depthRenderer;
  
  public FaultsTableModel() {
    super(Fault.class);
  }
  
  
  @Override
  public int getColumnCount() { return COL_TITLES.length; }

  @Override
  public Object getValueAt(int row, int col) {

    Fault fault = getItem(row);

    switch (col) {
      case COL_SAMPLE:
        return fault.getSample();
      case COL_TYPE:
        return fault.getBnd();
      case COL_LABEL:
        return fault.getLabel();
      case COL_THROW:
        // Non-fault boundaries return null, so their throw cell is blank; otherwise the metre
        // value is converted with the model's units character, which defaults to 'M'.
        return fault.getBnd().isFault() ? DepthUtils.convFromM(fault.getThrow(), getUnits()) : null;
      default:
        return "";
    }
  }
  
  @Override
  public Class getColumnClass(int col) {

    switch (col) {
      case COL_SAMPLE:
        return Sample.class;
      case COL_TYPE: 
        return IGDIntervalZone.Boundary.class;
      case COL_THROW:
        return Double.class;
      default:
        // The label column and any unknown index report String.
        return String.class;
    }
  }
  
  @Override
  public void setupTable(JTable jTableFaults, SBdb sbdb) {
    
    init(jTableFaults, sbdb);
    
    // initTopSampleRenderer throws IllegalStateException on a second call, so setupTable can run
    // only once per model instance.
    jTableFaults.getColumnModel().getColumn(COL_SAMPLE)
      .setCellRenderer(initTopSampleRenderer());

    depthRenderer = new DepthRenderer();
    jTableFaults.getColumnModel().getColumn(COL_THROW)
      .setCellRenderer(depthRenderer);

    // Runs after the renderers are attached, so getColumn(COL_...) still finds columns at their
    // model positions before the saved order moves them.
    restoreColumnOrder(jTableFaults);
  }

  @Override
  public String[] getColumnTitles() { return COL_TITLES; }

  @Override
  public int[] getDefaultColumnWidths() { return COL_WIDTHS; }

  /**
   * Preference keys for saved widths, column order and auto-resize mode, distinct from those of
   * the other tables.
   */
  @Override
  public String getPrefString() { return "TMFAULTS"; }

  @Override
  public String getPrefOrderString() { return "TOFAULTS"; }

  @Override
  public final String getAutoResizeString() { return "TARFAULTS"; }
  
}
