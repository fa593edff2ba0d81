/*
 * Writes a plain text report of the wells: a heading line with the user's name and the current
 * time, then one block per well. The Settings choose which of three sections each block gets:
 * header values, sample and analysis counts, and per-version counts of zones, events, environments
 * and comments. Every value line goes through line, which indents it and prints null as blank.
 */
package rensaza.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import model2_1.AnalystHeader;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SampleType;
import model2_1.Userdef;
import model2_1.Well;
import model2_1.WellHeader;
import model2_1.WellInterp;

import util.SB;
import util.SBException;

/**
 * Writes the organiser report: a text file describing each loaded well (its header, its samples by
 * type, its analysis suites and the interpretation data of each version), in the sections chosen.
 */
public class ReportGenerator {

    /** The report's file and the sections it has. */
    public static class Settings {

        /**
         * Must be set before generateOrganiserReport is called; the file is overwritten rather
         * than appended to.
         */
        File file;
        boolean header = true;
        boolean samples = true;
        boolean interps = true;
    }

    private final SBdb db;

    public ReportGenerator(SBdb db) {
        this.db = db;
    }

    public void generateOrganiserReport(List<Well> wells, Settings settings, Userdef user, char units)
            throws IOException, SQLException, SBException {
        // The try-with-resources closes the file even when reading a well throws, keeping what was
        // written up to that point.
        try (BufferedWriter out = new BufferedWriter(new FileWriter(settings.file))) {
            out.write("Organiser report by " + user.getName() + ", " + SB.df.format(new java.util.Date()));
            out.newLine();
            for (Well well : wells) {
                out.newLine();
                out.write("Well: " + well.getWellName() + " (" + well.getWellCode() + ")");
                out.newLine();
                // The units 'D' take each well's own units. The TD is converted from metres for
                // its line, and the label shows the unit char.
                char u = units == 'D' ? well.getWellUnits() : units;
                if (settings.header) {
                    WellHeader h = well.getHeader();
                    line(out, "Country", h.getCountry());
                    // A missing decimal latitude or longitude prints blank instead of being
                    // formatted.
                    line(out, "Latitude", h.getLat_dec() == null ? "" : h.getLatString(true));
                    line(out, "Longitude", h.getLong_dec() == null ? "" : h.getLongString(true));
                    line(out, "TD (" + u + ")", String.valueOf(util.DepthUtils.convFromM(well.getTD(), u)));
                }
                if (settings.samples) {
                    // The merge counts samples by type, and the EnumMap lists the types in
                    // declaration order. The line shows the total followed by the map, for example
                    // 12 and a map of two types with counts 2 and 10.
                    Map<SampleType, Integer> counts = new EnumMap<>(SampleType.class);
                    for (Sample s : well.getSamples()) {
                        counts.merge(s.getType(), 1, Integer::sum);
                    }
                    line(out, "Samples", well.getSamples().size() + " " + counts);
                    // Each analyst header gets one line counting the analyses found under its
                    // discipline, analyst and number.
                    for (AnalystHeader hdr : well.getAnalystHeaders()) {
                        line(out, "Analyses", SBdb.getDiscAbr(hdr.getDiscID()) + " " + hdr.getAnalyst() + "/" + hdr.getAnalyNumber()
                                + ": " + well.getAnalyses(hdr.getDiscID(), hdr.getAnalyst(), hdr.getAnalyNumber()).size());
                    }
                }
                if (settings.interps) {
                    // Each version gets one line of counts, with IGD types 3, 4 and 2 counted as
                    // chronostratigraphic, biozone and lithostratigraphic zones.
                    for (Iterator<WellInterp> it = well.getInterpIterator(); it.hasNext();) {
                        WellInterp interp = it.next();
                        line(out, "Version " + interp.getHeader(), interp.getIGDList(3).size() + " chronostratigraphic, "
                                + interp.getIGDList(4).size() + " biozone, " + interp.getIGDList(2).size() + " lithostratigraphic zones, "
                                + interp.getEvents().size() + " events, " + interp.getEnvs().size() + " palaeoenvironments, "
                                + interp.getComments().size() + " comments");
                    }
                }
            }
        }
    }

    /**
     * The two-space indent places the values under their well line, and a null value prints as
     * empty.
     */
    private static void line(BufferedWriter out, String name, String value) throws IOException {
        out.write("  " + name + ": " + (value != null ? value : ""));
        out.newLine();
    }
}
