/*
 * Extends the biocom comment table with a "Corrected" depth column, placed second. It shows each
 * comment's top sample depth corrected against the well given to setBioComments. Cuttings samples
 * show their raw depth unless setDisplayCuttingCorrections(true) has been called. setupTable
 * registers a renderer for SampleDepth values, and setUnits keeps both renderers on the same unit.
 */
package rensaza;

import java.sql.SQLException;
import java.util.List;

import javax.swing.JTable;

import rensaza.table.CorrectedDepthRenderer;
import rensaza.table.IGetValue;
import rensaza.table.SimpleTableColumn;

import model2_1.Biocom;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SampleDepth;
import model2_1.SampleType;
import model2_1.Well;

public class BiocomTableModelWithCorrection extends BiocomTableModel {

  private Well well = null;
  private boolean displayCuttingSampleCorrections = false;
  /**
   * 'M' matches the base class's default unit, so both renderers start out in agreement.
   */
  private CorrectedDepthRenderer correctedRenderer = new CorrectedDepthRenderer(
      'M');
  private SimpleTableColumn<Biocom> correctionColumn = new SimpleTableColumn<Biocom>(
      "Corrected", 55, SampleDepth.class, new IGetValue<Biocom>() {
        @Override
        public Object getValue(Biocom biocom) {

          // Before setBioComments has supplied a well, the corrected cell stays empty.
          if (well != null)
            return getSampleDepth(biocom.getTopSample());
          else
            return null;
        }
      });

  private Object getSampleDepth(Sample sample) {

    try {
      // Cuttings samples are only corrected when requested
      if (!displayCuttingSampleCorrections
          && sample.getType().equals(SampleType.CU))
        return new SampleDepth(sample.getDepth());
      else
        return SampleDepth.BuildCorrectedSampleDepth(well, sample);
    } catch (SQLException ex) {
      // A database error during correction is shown as its message in the cell.
      return ex.getMessage();
    }
  }


  public BiocomTableModelWithCorrection() {
    super();
    // By now super() has finished, so the base columns list exists. Inserting at index 1 gives
    // Sample, Corrected, Discipline, Analyst, Comment, Mod. By, Moddified.
    columns.add(1, correctionColumn);
  }


  @Override
  void setUnits(char units) {
    super.setUnits(units);
    correctedRenderer.setUnits(units);
  }


  @Override
  public void setBioComments(List<Biocom> comments, Well well) {
    super.setBioComments(comments, well);
    this.well = well;
  }

  @Override
  public void setupTable(JTable jTableComments, SBdb sbdb) {
    super.setupTable(jTableComments, sbdb);
    // This runs after the base setup so that SampleDepth cells in the corrected column use this
    // renderer.
    jTableComments.setDefaultRenderer(SampleDepth.class, correctedRenderer);
  }

  @Override
  public String getPrefString() {
    return "TMBCOMWC";
  }

  @Override
  public String getPrefOrderString() {
    return "TOBCOMWC";
  }

  @Override
  public String getAutoResizeString() {
    return "TARBCOMWC";
  }

  public void setDisplayCuttingCorrections(boolean value) {
    displayCuttingSampleCorrections = value;
    // The repaint event is needed because every corrected cell is recomputed on read, so cuttings
    // depths switch immediately.
    fireTableDataChanged();
  }

}
