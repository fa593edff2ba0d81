package rensaza;

import java.sql.SQLException;
import java.util.List;

import javax.swing.JTable;

import rensaza.table.CorrectedDepthRenderer;
import rensaza.table.IGetValue;
import rensaza.table.SimpleTableColumn;

import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SampleDepth;
import model2_1.SampleType;
import model2_1.Well;
import model2_1.WellEvent;

/**
 * Events table that adds a "Corrected" depth column at index 2, between Sample and Error +.
 */
public class EventsTableModelWithCorrection extends EventsTableModel {

    /**
     * The well associated with the events.
     */
    private Well well = null;
    /**
     * Whether the cutting samples should be corrected.
     */
    private boolean displayCuttingSampleCorrections = false;
    /**
     * The renderer for the corrected depths.
     */
    private CorrectedDepthRenderer correctedRenderer = new CorrectedDepthRenderer('M');
    /**
     * The corrected depth column.
     */
    private SimpleTableColumn<WellEvent> correctionColumn = new SimpleTableColumn<WellEvent>("Corrected", 55, SampleDepth.class, new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent row) {
            // Without a well, a corrected depth cannot be built and the cell is empty.
            if (well != null) {
                return getSampleDepth(row.getSample());               
            }

            return null;
        }
    });

    private Object getSampleDepth(Sample sample) {
        try {
            // Unless corrections are enabled, cutting samples show their raw depth. All other
            // samples are always corrected.
            if (!displayCuttingSampleCorrections && sample.getType().equals(SampleType.CU)) {
                return new SampleDepth(sample.getDepth());
            }
            return SampleDepth.BuildCorrectedSampleDepth(well, sample);
        } catch (SQLException ex) {
            // An SQL failure shows the error message text in the cell. The renderer for
            // SampleDepth then receives a String.
            return ex.getMessage();
        }
    }

    /**
     * Constructor.
     */
    public EventsTableModelWithCorrection() {
        // add the correction column.
        columns.add(2, correctionColumn);
    }

    @Override
    public void setupTable(JTable jTable, SBdb sbdb) {
        super.setupTable(jTable, sbdb);

        // Set the renderer for the corrected depth column.
        jTable.setDefaultRenderer(SampleDepth.class, correctedRenderer);
    }

    @Override
    public void setEvents(List<WellEvent> events, Well well) {
        super.setEvents(events, well);

        // set the well
        this.well = well;
    }

    @Override
    void setUnits(char units) {
        super.setUnits(units);

        // set units on corrected depth renderer, which was initialised to M
        correctedRenderer.setUnits(units);
    }

    /**
     * Sets if cutting samples should be converted to corrected depths.
     *
     * @param value
     */
    public void setDisplayCuttingCorrections(boolean value) {
        displayCuttingSampleCorrections = value;
        // Redraws all rows so the corrected column reflects the new setting.
        fireTableDataChanged();
    }

    @Override
    public String getPrefString() {
        return "TMEVESWC";
    }

    @Override
    public String getPrefOrderString() {
        return "TOEVTSWC";
    }

    @Override
    public String getAutoResizeString() {
        return "TAREVESWC";
    }
}
