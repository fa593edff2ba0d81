package rensaza.io.igdxlsworkbook;

import java.util.ArrayList;
import java.util.List;

import rensaza.userconnect.ISBSession;

import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.Well;
import model2_1.WellInterp;

import util.gridwriter.GridSheet;

/**
 * Zones of one IGD type (2 lithostratigraphy, 3 chronostratigraphy, 4 biozones): Well, Top, Base,
 * Scheme, Unit, then Hier when the sheet holds every level (no hierarchy filter) and Discipline
 * when asked for, as the columns IGDXLSReader reads back.
 */
public class IGDWorksheetWriterIntervalZone implements IXLSWorksheetWriter {

    private final String name;
    private final int igdType;
    private final SampleFormatter formatter;
    /**
     * 0 keeps every hierarchy level and also adds the Hier column.
     */
    private int hierFilter = 0;
    private boolean includeDiscipline = false;

    /** The zones written are those of the wells' own interpretations, whatever the session. */
    public IGDWorksheetWriterIntervalZone(String name, int igdType, SampleFormatter formatter, ISBSession session) {
        this.name = name;
        this.igdType = igdType;
        this.formatter = formatter;
    }

    /** Only zones of this hierarchy level (from 1); 0 for all. */
    public IGDWorksheetWriterIntervalZone setHierFilter(int hier) {
        // The setters return this so they can chain after the constructor, as in new
        // IGDWorksheetWriterIntervalZone(...).setIncludeDiscipline(true).
        this.hierFilter = hier;
        return this;
    }

    public IGDWorksheetWriterIntervalZone setIncludeDiscipline(boolean include) {
        this.includeDiscipline = include;
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    private List<IGDIntervalZone> zones(WellInterp interp) {
        List<IGDIntervalZone> zones = new ArrayList<>();
        for (IGDIntervalZone z : interp.getIGDList(igdType)) {
            if (hierFilter == 0 || z.getHier() == hierFilter) {
                zones.add(z);
            }
        }
        return zones;
    }

    @Override
    public boolean hasDataToWrite(Well well, WellInterp interp) {
        // The hierarchy filter applies here too, so a well whose zones are all at other levels is
        // left out.
        return !zones(interp).isEmpty();
    }

    @Override
    public void writeHeader(GridSheet sheet) {
        sheet.addRow("Well", "Top", "Base", "Scheme", "Unit");
        // After Unit come Hier, then Discipline. writeData appends them under the same tests, so
        // each row lines up with the header.
        if (hierFilter == 0) {
            sheet.append("Hier");
        }
        if (includeDiscipline) {
            sheet.append("Discipline");
        }
    }

    @Override
    public void writeData(GridSheet sheet, Well well, WellInterp interp) throws Exception {
        for (IGDIntervalZone z : zones(interp)) {
            IGDScheme scheme = z.getScheme();
            // The Unit cell is the zone's toString. A zone without a scheme gets an empty Scheme
            // cell.
            sheet.addRow(well.getWellName(), formatter.getDepth(well, z.getTopSample()), formatter.getDepth(well, z.getBaseSample()),
                    scheme != null ? scheme.getName() : "", z.toString());
            if (hierFilter == 0) {
                sheet.append(z.getHier());
            }
            if (includeDiscipline) {
                // The cell holds the discipline's one-letter char, or is empty when there is no
                // scheme or no discipline.
                sheet.append(scheme != null && scheme.getDiscipline() != null ? String.valueOf(scheme.getDiscipline().getChar()) : "");
            }
        }
    }
}
