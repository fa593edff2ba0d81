/*
 * Builds a table with a row for each chronostratigraphic zone of each well's interpretation in one
 * version, listing beside it the palaeoenvironment intervals that overlap the zone.
 */
package rensaza.io;

import java.sql.SQLException;
import java.util.List;

import model2_1.IGDIntervalEnv;
import model2_1.IGDIntervalZone;
import model2_1.Well;
import model2_1.WellInterp;

import util.SBException;
import util.gridwriter.GridSheet;

/**
 * Grid of the palaeoenvironments (bathymetry) of each chronostratigraphic interval of the wells in
 * a version: a row per chronostratigraphic zone with its depths, and the proximal and distal terms
 * of the palaeoenvironment intervals overlapping it.
 */
public class GridBuilderChronoBathy {

    /**
     * Wells with no interpretation in the version add no rows. The header row is added first in
     * every case, so a result with no data is one row long.
     */
    public Object[][] buildGrid(List<Well> wells, int interpID, char units) throws SQLException, SBException {
        GridSheet sheet = new GridSheet();
        sheet.addRow("Well", "Top", "Base", "Chronostratigraphy", "Palaeoenvironments");
        for (Well well : wells) {
            WellInterp interp = well.getInterp(interpID);
            if (interp == null) {
                continue;
            }
            // The units 'D' stand for each well's own units; any other char is used for every
            // well.
            char u = units == 'D' ? well.getWellUnits() : units;
            for (IGDIntervalZone zone : interp.getIGDList(3)) {
                double top = zone.getTopSample().getDepth(), base = zone.getBaseSample().getDepth();
                StringBuilder envs = new StringBuilder();
                for (IGDIntervalEnv env : interp.getEnvs()) {
                    // The overlap test is strict. With a zone from 1000 to 1200, an interval from
                    // 1200 to 1300 is left out and one from 1100 to 1300 is listed. Intervals with
                    // no scheme are skipped.
                    if (env.getTopSample().getDepth() < base && env.getBaseSample().getDepth() > top && env.getScheme() != null) {
                        String term = env.getScheme().getTerm(env.getUp());
                        String distal = env.getScheme().getTerm(env.getUd());
                        // Equal proximal and distal terms appear once; different ones appear as
                        // "proximal - distal". Several intervals in one zone are joined with "; ".
                        if (!distal.equals(term)) {
                            term += " - " + distal;
                        }
                        envs.append(envs.length() > 0 ? "; " : "").append(term);
                    }
                }
                sheet.addRow(well.getWellName(), well.getDepth(zone.getTopSample(), u, false, false),
                        well.getDepth(zone.getBaseSample(), u, false, false), zone.toString(), envs.toString());
            }
        }
        return sheet.getObjectArray();
    }
}
