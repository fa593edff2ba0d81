package model2_1.organiser;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import model2_1.GenericReader;
import model2_1.LithBase;
import model2_1.LithInterval;
import model2_1.Lithology;
import model2_1.SBdb;
import model2_1.WsLithology;
import model2_1.WsWell;

import util.SBException;
import util.gridreader.GridReader;
import util.gridreader.GridReaderException;

/**
 * Reads interpreted lithology intervals (CSV, or a workbook's first sheet) for workspace wells: a
 * title row naming Well, Top, Base and Lithology, then one interval a row. The lithologies named are
 * listed once each for matching with the database's lithology dictionary (those with the same
 * description come matched); once matched, addIntervals adds the intervals to their wells.
 */
public class LithologyImporter extends GenericReader {

    /** The lithology named for each interval read. */
    private final Map<LithBase, WsLithology> lithologies = new HashMap<>();

    public LithologyImporter(File file, SBdb ws, SBdb db, List<WsLithology> wsLiths, Map<WsWell, LinkedList<LithBase>> wells)
            throws GridReaderException, SBException, SQLException {
        // Lithology names, not their IDs, come from the file, so no discipline-specific parsing is
        // needed here.
        super(ws, file.getPath(), null, 'M');
        List<List<String>> rows = readRows(GridReader.getGridReader(fileName, null));
        // An empty file gives an empty title row, so the check below reports the missing titles
        // instead of get(0) failing.
        List<String> t = rows.isEmpty() ? List.of() : rows.get(0);
        int well = column(t, "Well"), top = column(t, "Top"), base = column(t, "Base"), lith = column(t, "Lithology");
        if (well < 0 || top < 0 || base < 0 || lith < 0) {
            throw new SBException(fileName + ": the first row must name the Well, Top, Base and Lithology columns");
        }
        Map<String, WsLithology> byName = new HashMap<>();
        for (int r = 1; r < rows.size(); r++) {
            List<String> row = rows.get(r);
            // Rows with no well, such as blank lines, are skipped and make no interval.
            if (text(row, well).isEmpty()) {
                continue;
            }
            String descr = text(row, lith);
            // Names are matched ignoring case, so "Sandstone" and "sandstone" share one
            // WsLithology and one dictionary match. The first spelling read is the one kept.
            WsLithology wsLith = byName.get(descr.toLowerCase());
            if (wsLith == null) {
                wsLith = new WsLithology(descr);
                wsLith.setLink(db.getLithdesc().getLithologyFromDescription(descr));
                byName.put(descr.toLowerCase(), wsLith);
                wsLiths.add(wsLith);
            }
            // Depths are parsed with the row index r, so a bad number is reported against its row.
            LithBase interval = new LithInterval(ws, num(text(row, top), "top depth", r), num(text(row, base), "base depth", r), null);
            // Keyed by the interval object itself, so addIntervals must be given the same objects
            // that were put in wells.
            lithologies.put(interval, wsLith);
            // Intervals are added to the caller's map even when their lithology is unmatched;
            // addIntervals skips those.
            wells.computeIfAbsent(well(text(row, well), 'W'), w -> new LinkedList<>()).add(interval);
        }
    }

    /** Adds the intervals whose lithology is matched to their wells. */
    public void addIntervals(Map<WsWell, LinkedList<LithBase>> wells) throws SBException, SQLException {
        for (Map.Entry<WsWell, LinkedList<LithBase>> e : wells.entrySet()) {
            for (LithBase interval : e.getValue()) {
                // Intervals not read by this importer have no entry here, and are skipped like
                // unmatched ones.
                WsLithology wsLith = lithologies.get(interval);
                Lithology lith = wsLith == null ? null : wsLith.getLink();
                if (lith != null) {
                    // The cast holds for every interval the constructor made, since all are
                    // LithInterval.
                    e.getKey().addLithInterval(lith, interval.getTopDepth(), ((LithInterval) interval).getBaseDepth());
                }
            }
        }
    }
}
