/*
 * Exercises the two exchange readers on small files written on the fly by TextReadersTest.file. A
 * DEX file is read into an in-memory SBdb, written out again in metres from that model, and read a
 * second time, so the checks on the second model cover both the reader and the writer. A TSCreator
 * datapack is read into schemes, event lists and curves. Each of these is then turned into model
 * objects in the same SBdb, and malformed input of either format must fail with a message naming
 * the line.
 */
package model2_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.junit.Test;

import util.SBException;

/** The exchange formats: DEX files (read and written) and TSCreator datapacks. */
public class ExchangeReadersTest {

    @Test
    public void dexFileRoundTrip() throws Exception {
        File in = TextReadersTest.file("a.dex", "DEX|1|AB\nSCH|4|NSB\nUNIT|NSB 5|2|10|12\n"
                + "WELL|Alpha|AL1|W|F|UK|Forties|Op|9000\nSMP||1000|CU|\nOCC|M|AB|FOR|Globigerina bulloides|7||\n"
                + "EVT|T|Orbulina universa||1000|CU\nZONE|4|NSB|NSB 5|2|900|1000\nLITH|900|1000|Sandstone\n");
        SBdb ws = new SBdb();
        Set<Integer> types = new HashSet<>();
        new DEXFile(ws, null, in.getPath(), types, ws.getLithdesc(), 0);
        // The reader adds the code of each record kind it met to the passed set, and the same set
        // later tells the writer which kinds to write.
        assertEquals(Set.of(0, 1, 2, 11, 16, 21), types);

        File out = TextReadersTest.file("b.dex", "");
        try (FileWriter w = new FileWriter(out)) {
            // Writes ws with depth unit 'M', so depths read back are the feet of the first file
            // times 0.3048.
            new DEXFile(w, ws, new SBdb(), types, 'M', 0, false, 0);
        }
        SBdb ws2 = new SBdb();
        new DEXFile(ws2, null, out.getPath(), new HashSet<>(), ws2.getLithdesc(), 0);
        Well well = ws2.getWell("AL1");
        assertEquals('M', well.getWellUnits());
        assertEquals(2, well.getSamples().size()); // the zone's top at 900 ft and the sample at 1000 ft
        // The sample at 1000 ft comes back as 1000 times 0.3048 = 304.8 m.
        assertEquals("304.8 CU Globigerina bulloides 7", TextReadersTest.occ(well, 1));
        WellInterp interp = well.getInterp(0);
        assertEquals("Orbulina universa", interp.getEvents().get(0).getEvent().getName());
        // The zone top at 900 ft comes back as 900 times 0.3048 = 274.32 m.
        assertEquals(274.32, interp.getIGDList(4).get(0).getTopSample().getDepth(), 1e-6);
        // 12 is the last field of the UNIT record of NSB 5 in the first file, carried through the
        // write and the second read.
        assertEquals(12, ((IGDUnit) ws2.getIGDSchemes(4).get(0).findUnitBase("NSB 5")).getLage(), 0);
        assertEquals(1, well.getLithIntervals().size());
        try {
            new DEXFile(new SBdb(), null, TextReadersTest.file("c.dex", "DEX|1|\nSMP||1000|CU|\n").getPath(), types, null, 0);
            fail();
        } catch (SBException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("line 2: data before a WELL record"));
        }
    }

    @Test
    public void tsCreatorDatapack() throws Exception {
        SBdb ws = new SBdb();
        TSCreatorReader reader = new TSCreatorReader(ws, TextReadersTest.file("d.txt", "format version:\t1.3\n\n"
                + "Time Scale\t:\tPeriods\tEpochs\n"
                + "Periods\tblock\t100\n\tTOP\t0\n\tNeogene\t23.03\n\tPaleogene\t66\n\n"
                + "Epochs\tblock\n\tTOP\t0\n\tMiocene\t23.03\n\n"
                + "Forams\tevent\nLAD\n\tOrbulina universa *x*\t1.5\nFAD\n\tOrbulina universa\t15.1\n\t \t16\n\n"
                + "Sea level\tpoint\n\t0\t10\n\t5\t20\n").getPath());
        assertEquals(3, reader.getLists().size());
        TSCreatorReader.TSCScheme scheme = reader.getSchemes().get(0);
        assertEquals("Time Scale", scheme.toString());
        // Hierarchy levels are set on the two block columns before getScheme, so units built from
        // the second column carry 5, as the Miocene check shows.
        scheme.getBlock(0).setHier(3);
        scheme.getBlock(1).setHier(5);
        scheme.setIGDType(3);
        IGDScheme igd = scheme.getScheme(ws);
        assertEquals(66, ((IGDUnit) igd.findUnitBase("Paleogene")).getLage(), 0);
        assertEquals(5, igd.findUnitBase("Miocene").getHier());
        ws.addIGDScheme(igd);
        // A second getScheme on the same TSCScheme builds a new scheme, so adding both leaves two
        // schemes of type 3.
        ws.addIGDScheme(scheme.getScheme(ws));
        assertEquals("each scheme read has its own ID", 2, ws.getIGDSchemes(3).size());

        TSCreatorReader.TSCEventList events = reader.getEventLists().get(0);
        // The '*x*' mark on a name makes the list need filtering. filterNames and
        // removeBlankEvents run before getEvents, after which the LAD and FAD rows name one event.
        assertTrue(events.needsFilter());
        events.filterNames();
        events.removeBlankEvents();
        events.getEvents(ws);
        assertEquals(1, ws.getEvents().size());
        CompositeStandard std = events.getCompositeStandard(new LinkedList<>());
        assertEquals(1.5, std.getAge(ws.getEvents().get(0).getEvID(), SBEvent.EventType.TOP), 0);
        // Point 1 of the Sea level column is (5, 20), so its y is 20.
        assertEquals(20, reader.getCurves().get(0).getAgeCurve(ws, 1, "m").getPoints().get(1).y, 0);
        try {
            new TSCreatorReader(ws, TextReadersTest.file("e.txt", "Periods\tblock\n\tTOP\tnone\n").getPath());
            fail();
        } catch (IOException e) {
            assertEquals("Line 2: no age in 'TOP\tnone'", e.getMessage());
        }
    }
}
