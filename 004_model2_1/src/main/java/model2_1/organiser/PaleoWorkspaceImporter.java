/*
 * Writes palaeoenvironment records into a workspace as intervals of interpretation version 0 of
 * each well, through a private GenericReader subclass that exposes the reader's scheme, well,
 * sample and environment helpers. Sample records are grouped by well name, sorted by depth and
 * split into runs of consecutive samples with the same environment; each run becomes one interval
 * from its shallowest to its deepest sample. Range records are written one by one, each with its
 * own top and base depth. Both entry points build a fresh reader per call and map the given scheme
 * to the workspace's scheme before writing anything.
 */
package model2_1.organiser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import model2_1.EnvScheme;
import model2_1.GenericReader;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SampleType;
import model2_1.WsWell;

import util.SBException;
import util.SBPermissionException;

/**
 * Adds palaeoenvironment records read by the palaeoenvironment import to workspace wells, as
 * intervals of a scheme in version 0: records of samples (consecutive samples of a well with the
 * same environment make one interval) or of depth ranges. Environments are terms of the scheme, or
 * ranges "term - term".
 */
public class PaleoWorkspaceImporter {

    /** A sample of a well with its environment. */
    public static class SampleRecord {

        /**
         * The well name is kept as read; addSampleRecords groups on a trimmed lower-case copy but
         * passes wellOf the untrimmed name of the first record of each group.
         */
        final String well, environment;
        final double depth;
        final SampleType type;

        public SampleRecord(String well, double depth, SampleType type, String environment) {
            this.well = well;
            this.depth = depth;
            this.type = type;
            this.environment = environment;
        }
    }

    /** A depth range of a well with its environment. */
    public static class RangeRecord {

        final String well, environment;
        final double top, base;

        public RangeRecord(String well, double top, double base, String environment) {
            this.well = well;
            this.top = top;
            this.base = base;
            this.environment = environment;
        }
    }

    /** Reader helpers working on one workspace. */
    private static class Importer extends GenericReader {

        /**
         * The description text and the depth unit character are handed straight to GenericReader;
         * the two nulls and the constant text are the same for every import.
         */
        Importer(SBdb ws, char units) {
            super(ws, "Palaeoenvironment import", null, units);
        }

        /**
         * Maps the scheme chosen for the import to the workspace's own scheme; both add methods
         * call this once before any interval is written.
         */
        EnvScheme envSchemeOf(EnvScheme scheme) throws SQLException, SBException {
            return envScheme(scheme);
        }

        WsWell wellOf(String name) throws SQLException, SBException {
            return well(name, 'W');
        }

        /**
         * Gets the well's sample at the record's depth and sample type from GenericReader.sample,
         * with the other sample details passed as null.
         */
        Sample sampleOf(WsWell well, SampleRecord r) throws SQLException, SBException {
            return sample(well, null, r.depth, r.type, null);
        }

        /**
         * Both overloads write to interpretation version 0 with an empty last argument; this one
         * bounds the interval by two samples, rangeOf below by two depths.
         */
        void envOf(WsWell well, EnvScheme scheme, String env, Sample top, Sample base) throws SQLException, SBException {
            environment(well, interp0(), scheme, env, top, base, "");
        }

        void rangeOf(WsWell well, EnvScheme scheme, String env, double top, double base) throws SQLException, SBException {
            environment(well, interp0(), scheme, env, top, base, "");
        }
    }

    public void addSampleRecords(SBdb ws, List<SampleRecord> records, EnvScheme scheme, char units)
            throws SBException, SQLException, SBPermissionException {
        Importer imp = new Importer(ws, units);
        EnvScheme wsScheme = imp.envSchemeOf(scheme);
        // Keys are trimmed and lower-cased, so "Well A" and " well a" fall in one group; the
        // LinkedHashMap keeps wells in the order they first appear.
        Map<String, List<SampleRecord>> byWell = new LinkedHashMap<>();
        for (SampleRecord r : records) {
            byWell.computeIfAbsent(r.well.trim().toLowerCase(), k -> new ArrayList<>()).add(r);
        }
        for (List<SampleRecord> list : byWell.values()) {
            // Sorting by depth makes each run contiguous in depth, so an environment that comes
            // back below a different one starts a new interval instead of joining the earlier one.
            list.sort((a, b) -> Double.compare(a.depth, b.depth));
            // A group is only created together with its first record, so get(0) always exists
            // here.
            WsWell well = imp.wellOf(list.get(0).well);
            // i is the first sample of a run and j its last; e.g. 100 Shelf, 110 shelf, 120 Slope
            // give Shelf from 100 to 110 (case ignored, the first sample's text written) and Slope
            // with top and base both the 120 sample.
            for (int i = 0; i < list.size();) {
                int j = i;
                while (j + 1 < list.size() && list.get(j + 1).environment.equalsIgnoreCase(list.get(i).environment)) {
                    j++;
                }
                Sample top = imp.sampleOf(well, list.get(i));
                Sample base = imp.sampleOf(well, list.get(j));
                imp.envOf(well, wsScheme, list.get(i).environment, top, base);
                i = j + 1;
            }
        }
    }

    public void addRangeRecords(SBdb ws, List<RangeRecord> records, EnvScheme scheme, char units)
            throws SBException, SQLException, SBPermissionException {
        Importer imp = new Importer(ws, units);
        EnvScheme wsScheme = imp.envSchemeOf(scheme);
        // Ranges are not merged or sorted: each record becomes its own interval and its well is
        // looked up again for every record.
        for (RangeRecord r : records) {
            imp.rangeOf(imp.wellOf(r.well), wsScheme, r.environment, r.top, r.base);
        }
    }
}
