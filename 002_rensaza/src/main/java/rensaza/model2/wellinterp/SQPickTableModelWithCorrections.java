/*
 * Extends the pick table with a Corrected column placed after Sample, showing each pick's sample
 * depth corrected for the current well. The well arrives through setItems and is read by every
 * corrected-depth lookup. Cutting samples can be shown uncorrected when the display option is
 * switched off, which refreshes the whole table. A renderer for SampleDepth values follows the
 * unit setting alongside the inherited sample renderer. Separate preference keys keep this table's
 * layout apart from the plain pick table.
 */
package rensaza.model2.wellinterp;

import java.sql.SQLException;

import javax.swing.JTable;

import rensaza.table.CorrectedDepthRenderer;
import rensaza.table.IGetValue;
import rensaza.table.SimpleTableColumn;

import model2_1.SBdb;
import model2_1.SQPick;
import model2_1.Sample;
import model2_1.SampleDepth;
import model2_1.SampleType;
import model2_1.Well;
import model2_1.wellinterp.InterpListViewer;

public class SQPickTableModelWithCorrections extends SQPickTableModel {

  /**
   * Stays null until setItems is called; the corrected-depth lookup uses whatever is here.
   */
  private Well well = null;
  /**
   * Starts at 'M', the same default as the base class units.
   */
  private CorrectedDepthRenderer correctedRenderer = new CorrectedDepthRenderer('M');

  private boolean displayCuttingSampleCorrections = true;

  private final SimpleTableColumn<SQPick> correctedColumn =
    new SimpleTableColumn<>("Corrected", 55, SampleDepth.class, new IGetValue<SQPick>() {
            @Override
            public Object getValue(SQPick pick) {
              return getSampleDepth(pick.getSample());
            }
          });

  public SQPickTableModelWithCorrections() {
    // Subclass field initialisers run before this body, so correctedColumn is already built. Index
    // 1 puts it right after Sample and shifts the remaining columns right.
    columns.add(1, correctedColumn);
  }

  /**
   * Returns a SampleDepth, or the SQLException message as cell text. Example: with the option off,
   * a CU sample gets new SampleDepth(sample.getDepth()), while a sample of any other type is still
   * corrected.
   */
  private Object getSampleDepth(Sample sample) {

    try {
      // cutting samples are only corrected when that display option is on
      return (displayCuttingSampleCorrections || !sample.getType().equals(SampleType.CU)) ?
        SampleDepth.BuildCorrectedSampleDepth(well, sample) :
        new SampleDepth(sample.getDepth());
    } catch (SQLException ex) {
      return ex.getMessage();
    }
  }


  @Override
  public void setItems(InterpListViewer<SQPick> picks, Well well) {
    super.setItems(picks);
    this.well = well;
  }
  
  @Override
  public void setupTable(JTable jTable, SBdb sbdb) {
    super.setupTable(jTable, sbdb);
    // Registered by class so the Corrected column uses it wherever that column sits.
    jTable.setDefaultRenderer(SampleDepth.class, correctedRenderer);
  }

  @Override public String getPrefString() { return "TMSQPIWC"; }
  
  @Override
  public void setUnits(char units){
    super.setUnits(units);
    // Keeps the corrected-depth renderer in step with the inherited sample renderers.
    correctedRenderer.setUnits(units);
  }

  @Override
  public String getPrefOrderString() { return "TOSQPIWC"; }

  @Override
  public String getAutoResizeString() { return "TARSQPIWC"; }

  public void setDisplayCuttingCorrections(boolean value) {
    displayCuttingSampleCorrections = value;
    // A full data-changed event is needed because any Corrected cell may change with this option.
    fireTableDataChanged();
  }
}
