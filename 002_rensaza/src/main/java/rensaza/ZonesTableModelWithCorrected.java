/*
 * Extends the zone table with "Top Corrected" and "Base Corrected" columns, whose cells are
 * SampleDepth values worked out from each zone's top or base sample and the well passed to
 * setZones. getSampleDepth builds a corrected depth unless the sample is a cuttings sample and
 * cuttings corrections are turned off. setupTable adds a SampleDepth renderer after the base
 * setup, and setUnits passes unit changes to both renderers. setZones needs to supply the well
 * before the corrected cells are read.
 */
package rensaza;

import java.sql.SQLException;
import java.util.List;

import javax.swing.JTable;

import rensaza.table.CorrectedDepthRenderer;
import rensaza.table.IGetValue;
import rensaza.table.SimpleTableColumn;

import model2_1.IGDIntervalZone;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SampleDepth;
import model2_1.SampleType;
import model2_1.Well;

public class ZonesTableModelWithCorrected extends ZonesTableModel {

    /**
     * The well used for corrections; it stays null until setZones is called.
     */
    private Well well = null;
    /**
     * Starts with 'M', matching the base model's starting unit; setUnits keeps the two in step
     * afterwards.
     */
    private CorrectedDepthRenderer correctedRenderer = new CorrectedDepthRenderer('M');
    private boolean displayCuttingSampleCorrections = true;
    
    // <editor-fold defaultstate="collapsed" desc="the columns">
    
    SimpleTableColumn<IGDIntervalZone> topCorrectedColumn =
            new SimpleTableColumn<IGDIntervalZone>("Top Corrected", 55, SampleDepth.class, new IGetValue<IGDIntervalZone>() {
        @Override 
        public Object getValue(IGDIntervalZone zone) {
            return getSampleDepth(zone.getTopSample());
        }
    });
    
    // Cuttings samples only get corrected depths when displayCuttingSampleCorrections
    // is set; otherwise their uncorrected depth is shown.
    private Object getSampleDepth(Sample sample) {
        try {
            // Example: with the flag false, a CU sample gets its raw depth wrapped in SampleDepth,
            // while any other sample type still gets a corrected depth. Returns Object so that an
            // error message can stand in the cell.
            if (displayCuttingSampleCorrections || 
                !sample.getType().equals(SampleType.CU)) 
            {
               return SampleDepth.BuildCorrectedSampleDepth(well, sample); 
            } else {
               return new SampleDepth(sample.getDepth());
            }
        }
        catch (SQLException ex) {
            // A database failure puts the exception's message in the cell in place of a depth.
            return ex.getMessage();
        }
    }

    
    SimpleTableColumn<IGDIntervalZone> baseCorrectedColumn =
            new SimpleTableColumn<IGDIntervalZone>("Base Corrected", 55, SampleDepth.class, new IGetValue<IGDIntervalZone>() {
        @Override 
        public Object getValue(IGDIntervalZone zone) {
            return getSampleDepth(zone.getBaseSample());
        }
    });
    
    
    // </editor-fold>
    
    public ZonesTableModelWithCorrected() {
        // Uses its own preference keys, so this table's layout is saved apart from the plain zones
        // table.
        this("TMZSWC", "TOZSWC", "TARZSWC");
    }
    
    /**
     * Builds a ZonesTableModelWithCorrected to display the Well's Zones,
     * with preferences saved under the given keys.
     */
    public ZonesTableModelWithCorrected(String prefString, String prefOrderString, String prefAutoResizeString) {
        super(prefString, prefOrderString, prefAutoResizeString);
        // The base model's columns list already exists at this point. Inserting at 1 and then at 4
        // gives Top Sample, Top Corrected, Top Boundary, Base Sample, Base Corrected, so each
        // corrected column follows its sample column.
        this.columns.add(1, this.topCorrectedColumn);
        this.columns.add(4, this.baseCorrectedColumn);
    }
    
    @Override
    public void setZones(List<IGDIntervalZone> zones, Well well) {
        super.setZones(zones, well);
        // The well is stored after the base call, and each corrected column uses it the next time
        // its cells are read.
        this.well = well;
    }
    
    @Override
    public void setupTable(JTable jTable, SBdb sbdb) {
        super.setupTable(jTable, sbdb);
        // Runs after the base setup, so the SampleDepth renderer is added alongside the base
        // renderers.
        jTable.setDefaultRenderer(SampleDepth.class, correctedRenderer);
    }
    
    @Override
    void setUnits(char units) {
        super.setUnits(units);
        correctedRenderer.setUnits(units);
    }
    
    /**
     * Sets whether downhole corrections are displayed for cuttings samples.
     */
    public void setDisplayCuttingCorrections(boolean value) {
        this.displayCuttingSampleCorrections = value;
        // The corrected values are computed on every read, so firing a data change is enough to
        // make the table show the new setting.
        this.fireTableDataChanged();
    }
    
}
