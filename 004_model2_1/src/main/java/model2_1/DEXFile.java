/*
 * Reads and writes the '|'-separated DEX exchange format. The reading constructor goes through the
 * file line by line and keeps a current scheme, well and sample, so each UNIT, SMP, OCC, EVT, ZONE
 * or LITH line attaches to the record above it. It builds the data through the GenericReader
 * helpers. The writing constructor puts out the header, then the schemes of the chosen zone types,
 * then each selected well followed by its samples, occurrences, events, zones and lithology.
 * Depths are converted to the chosen units. line escapes '|' so that a file written here splits
 * back into the same fields.
 */
package model2_1;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import model2_1.api.Discipline;

import util.DepthUtils;
import util.SBException;

/**
 * The DEX data exchange file: workspace wells with their samples, analyses, events, zones and
 * interpreted lithology, and the schemes of the zones, in one version. One record a line, fields
 * separated by '|' (a '|' in a value is written as '/'):
 * <pre>
 * DEX|1|user                                   header
 * SCH|igdType|name                             a scheme; UNIT lines follow
 * UNIT|name|hier|top age|base age
 * WELL|name|code|type|units|country|field|operator|TD   a well; its data lines follow
 * SMP|top|base|type|label                      a sample; its OCC lines follow
 * OCC|disc|analyst|category|taxon|count|abundance|?    an occurrence (? when questionable)
 * EVT|T/B/S|event|top|base|sample type          an event at a sample's depths
 * ZONE|igdType|scheme|unit|hier|top|base       a zone between two depths
 * LITH|top|base|lithology                      an interpreted lithology interval
 * </pre>
 * Depths are in the units of their well record (held in metres, see WellHeader).
 */
public class DEXFile extends GenericReader {

    /**
     * Reads a DEX file into a workspace, its events and zones into the version interpID (added when
     * missing). Lithology intervals are read only with a lithology dictionary to look them up in.
     */
    public DEXFile(SBdb ws, Userdef user, String fileName, Set<Integer> dataTypes, Lithdesc lithdesc, int interpID)
            throws IOException, SQLException, SBException {
        // Reading starts in metres, and each WELL record sets the units of the depths that follow
        // it.
        super(ws, fileName, dataTypes, 'M');
        // The version is fetched only when the first EVT or ZONE line is met. A file without them
        // therefore never adds a version.
        InterpHdr hdr = null;
        IGDScheme scheme = null;
        WsWell well = null;
        Sample s = null;
        int lineNo = 0;
        try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
            String line;
            while ((line = in.readLine()) != null) {
                lineNo++;
                if (line.trim().isEmpty()) {
                    continue;
                }
                // The -1 limit keeps trailing empty fields, so "OCC|…|" with an empty last flag
                // still has 8 fields.
                String[] f = line.split("\\|", -1);
                String key = f[0];
                if (lineNo == 1 && !key.equals("DEX")) {
                    throw new SBException(fileName + " is not a DEX file");
                } else if (key.equals("DEX")) {
                    continue;
                } else if (key.equals("SCH") && f.length >= 3) {
                    scheme = scheme((int) num(f[1], "IGD type", lineNo - 1), f[2], null);
                } else if (key.equals("UNIT") && f.length >= 5 && scheme != null) {
                    unit(scheme, f[1], (int) num(f[2], "hierarchy level", lineNo - 1), num(f[3]), num(f[4]));
                } else if (key.equals("WELL") && f.length >= 9) {
                    // Any units value other than F or f means metres. The setting is used by toM
                    // for the TD and the lithology depths of this well.
                    units = f[4].equalsIgnoreCase("F") ? 'F' : 'M';
                    // An empty well type defaults to 'W'.
                    well = well(f[1], f[2], f[3].isEmpty() ? 'W' : f[3].charAt(0));
                    WellHeader h = well.getHeader();
                    h.setCountry(f[5]);
                    h.setField(f[6]);
                    h.setOper(f[7]);
                    if (num(f[8]) != null) {
                        h.setTD(toM(num(f[8]), well));
                    }
                    // Clearing the sample makes OCC lines after a new WELL, and before its first
                    // SMP, fall through to the "cannot read" error instead of joining the previous
                    // well's sample.
                    s = null;
                } else if (well == null) {
                    throw new SBException(fileName + " line " + lineNo + ": data before a WELL record");
                } else if (key.equals("SMP") && f.length >= 5) {
                    s = sample(well, num(f[1]), num(f[2]), SampleType.getType(f[3]), f[4]);
                    if (s == null) {
                        throw new SBException(fileName + " line " + lineNo + ": a sample without depth");
                    }
                } else if (key.equals("OCC") && f.length >= 8 && s != null) {
                    // An empty discipline field becomes ' ', which fails as an unknown discipline
                    // when getDisc returns null for it.
                    Discipline disc = Discipline.getDisc(f[1].isEmpty() ? ' ' : f[1].charAt(0));
                    if (disc == null) {
                        throw new SBException(fileName + " line " + lineNo + ": unknown discipline '" + f[1] + "'");
                    }
                    // The count field is used unless it is empty or "0", in which case the
                    // abundance is used; the questionable flag is then appended. Example: count
                    // "12", flag "?" gives "12?"; count "0", abundance "C", flag "" gives "C".
                    String value = (f[5].isEmpty() || f[5].equals("0") ? f[6] : f[5]) + f[7];
                    occurrence(well, analysis(well, s, analyst(f[2], null, disc), disc), taxon(f[3], disc, f[4]), value, false);
                } else if (key.equals("EVT") && f.length >= 6) {
                    hdr = hdr != null ? hdr : version(interpID);
                    SBEvent.EventType type = SBEvent.EventType.parseType(f[1]);
                    SampleType st = SampleType.getType(f[5]);
                    // An unknown sample type falls back to LOG. The event's depths find or make
                    // the sample it is tied to.
                    Sample at = sample(well, num(f[3]), num(f[4]), st == null ? SampleType.LOG : st, null);
                    if (type == null || at == null) {
                        throw new SBException(fileName + " line " + lineNo + ": invalid event '" + line + "'");
                    }
                    event(well, hdr, f[2], type, at);
                } else if (key.equals("ZONE") && f.length >= 7) {
                    hdr = hdr != null ? hdr : version(interpID);
                    // The zone's scheme is looked up again by type and name on each line, not
                    // taken from the last SCH.
                    zone(well, hdr, scheme((int) num(f[1], "IGD type", lineNo - 1), f[2], null), f[3],
                            (int) num(f[4], "hierarchy level", lineNo - 1), num(f[5], "top depth", lineNo - 1),
                            num(f[6], "base depth", lineNo - 1));
                } else if (key.equals("LITH") && f.length >= 4) {
                    // Without a lithology dictionary, or when the description is not found in it,
                    // the LITH line is skipped with no error.
                    Lithology lith = lithdesc == null ? null : lithdesc.getLithologyFromDescription(f[3]);
                    if (lith != null) {
                        well.addLithInterval(lith, toM(num(f[1], "top depth", lineNo - 1), well),
                                toM(num(f[2], "base depth", lineNo - 1), well));
                        // Adds data type 21 to the read data types once a lithology interval has
                        // actually been added.
                        this.dataTypes.add(21);
                    }
                } else {
                    throw new SBException(fileName + " line " + lineNo + ": cannot read '" + line + "'");
                }
            }
        }
    }

    private InterpHdr version(int interpID) throws SQLException, SBException {
        // Version 0 maps to interp0(), and an existing version is returned as it is. Otherwise a
        // version named "Version n" is added with that ID.
        if (interpID == 0 || ws.getInterp(interpID) != null) {
            return interpID == 0 ? interp0() : ws.getInterp(interpID);
        }
        try {
            return ws.addInterp("Version " + interpID, interpID);
        } catch (util.InvalidFieldException e) {
            throw new SBException(e.getMessage(), e);
        }
    }

    /**
     * Writes the workspace's wells (of the project projID, or all for 0) with the data of the data
     * types and the version interpID to a DEX file; units 'M' or 'F' convert depths, 'D' keeps each
     * well's. With headersOnly only the well records are written. The writer of db is named in the
     * header.
     */
    public DEXFile(Writer out, SBdb ws, SBdb db, Set<Integer> dataTypes, char units, int interpID, boolean headersOnly, int projID)
            throws IOException, SQLException, SBException {
        super(ws, "", dataTypes, 'M');
        // The header names the abbreviation of db's user, or nothing when db has no user.
        out.write(line("DEX", "1", db.getUser() == null ? "" : db.getUser().getAbr()));
        List<Well> wells = new ArrayList<>();
        for (Iterator<Well> it = ws.getWellIterator(); it.hasNext();) {
            Well w = it.next();
            // projID 0 keeps every workspace well; any other value keeps only that project's
            // members.
            if (projID == 0 || w.getHeader().isProjectMember(projID)) {
                wells.add(w);
            }
        }
        if (!headersOnly) {
            // Schemes are written before all WELL records, because the reader attaches UNIT lines
            // to the last SCH line read.
            for (int igdType : new int[]{2, 3, 4, 10}) {
                if (dataTypes.contains(IGDInterval.igdType2dType(igdType))) {
                    for (IGDScheme sch : ws.getIGDSchemes(igdType)) {
                        out.write(line("SCH", "" + igdType, sch.getName()));
                        for (IGDUnitBase u : sch.getUnitBases()) {
                            // Ages are written only for IGDUnit; other unit bases get empty age
                            // fields.
                            out.write(line("UNIT", u.getName(), "" + u.getHier(), u instanceof IGDUnit ? "" + ((IGDUnit) u).getUage() : "",
                                    u instanceof IGDUnit ? "" + ((IGDUnit) u).getLage() : ""));
                        }
                    }
                }
            }
        }
        for (Well w : wells) {
            // Any units value other than 'M' or 'F' writes each well in its own units. The WELL
            // record carries that letter, so the reader converts these depths back.
            char u = units == 'M' || units == 'F' ? units : w.getWellUnits();
            WellHeader h = w.getHeader();
            out.write(line("WELL", w.getWellName(), w.getWellCode(), "" + w.getType(), "" + u, h.getCountry(), h.getField(), h.getOper(),
                    "" + DepthUtils.convFromM(h.getTD(), u, w.getType())));
            if (headersOnly) {
                continue;
            }
            // Samples are written when data type 1 or any of types 2, 4, 6 or 8 is selected.
            // Within a sample, only analyses whose discipline's data type is selected are written.
            boolean analyses = dataTypes.contains(2) || dataTypes.contains(4) || dataTypes.contains(6) || dataTypes.contains(8);
            for (Sample s : dataTypes.contains(1) || analyses ? w.getSamples() : new ArrayList<Sample>()) {
                out.write(line("SMP", str(s.getTopDepth(u)), str(s.getBaseDepth(u)), s.getType().getAbr(), s.getLabel()));
                for (Smpdtl dtl : s.getAnalyses()) {
                    if (!dataTypes.contains(SBdb.getDType(Discipline.getDisc(dtl.getDiscID())))) {
                        continue;
                    }
                    for (TaxonOcc occ : dtl.getOccurUnsorted()) {
                        Taxon t = occ.getTaxon();
                        // The count field holds the medium value and the abundance field holds the
                        // sub-abundance. The last field is "?" only for identification type '?',
                        // which is the field the reader appends to the value.
                        out.write(line("OCC", "" + dtl.getDiscID(), dtl.getHeader().getAnalyst(), t.getCatMnem(), t.toString(false, false),
                                "" + occ.getMedium(), occ.getSubAbund() == null ? "" : occ.getSubAbund(), occ.getIdentType() == '?' ? "?" : ""));
                    }
                }
            }
            // Events and zones are written only when the version is loaded for this well.
            if (w.hasInterpLoaded(interpID)) {
                WellInterp interp = w.getInterp(interpID);
                if (dataTypes.contains(16)) {
                    for (WellEvent e : interp.getEvents()) {
                        Sample s = e.getSample();
                        out.write(line("EVT", "" + e.getTypeObj().getChar(), e.getEvent().getName(), str(s.getTopDepth(u)),
                                str(s.getBaseDepth(u)), s.getType().getAbr()));
                    }
                }
                for (int igdType : new int[]{2, 3, 4, 10}) {
                    if (dataTypes.contains(IGDInterval.igdType2dType(igdType))) {
                        for (IGDIntervalZone z : interp.getIGDList(igdType)) {
                            IGDScheme sch = ws.getIGDScheme(z.getSchID());
                            // A zone whose scheme or upper unit is not found is left out.
                            IGDUnitBase unit = sch == null ? null : sch.findUnitBase(z.getUppZone());
                            if (unit != null) {
                                out.write(line("ZONE", "" + igdType, sch.getName(), unit.getName(), "" + z.getHier(),
                                        "" + z.getTopSample().getDepth(u), "" + z.getBaseSample().getDepth(u)));
                            }
                        }
                    }
                }
            }
            if (dataTypes.contains(21)) {
                for (LithBase l : w.getLithIntervals()) {
                    // Only LithInterval entries with a lithology are written, with top and base
                    // converted from metres.
                    if (l instanceof LithInterval && l.getLithology() != null) {
                        out.write(line("LITH", "" + DepthUtils.convFromM(l.getTopDepth(), u, w.getType()),
                                "" + DepthUtils.convFromM(((LithInterval) l).getBaseDepth(), u, w.getType()), l.getLithology().getDescr()));
                    }
                }
            }
        }
    }

    private static String str(Double d) {
        return d == null ? "" : d.toString();
    }

    /**
     * Joins the fields with '|', writes null as empty and replaces any '|' inside a value with
     * '/'. Example: line("SMP", "10.0", null, "a|b") gives "SMP|10.0||a/b" followed by the line
     * separator.
     */
    private static String line(String... fields) {
        StringBuilder b = new StringBuilder();
        for (String f : fields) {
            b.append(b.length() > 0 ? "|" : "").append(f == null ? "" : f.replace('|', '/'));
        }
        return b.append(System.lineSeparator()).toString();
    }
}
