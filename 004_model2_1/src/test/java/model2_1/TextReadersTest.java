/*
 * Tests for the text-file readers. Each test writes a small file into its own temporary directory,
 * runs one reader into a fresh in-memory SBdb, and checks the resulting wells, samples and
 * occurrences through the occ helper. The tests also check the failure message each reader gives
 * for a bad line. The readers are driven only through their constructors, which parse the whole
 * file at once. The types sets passed in collect the data-type codes a reader reports loading.
 */
package model2_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import util.SBException;
import util.gridreader.GridReader;

/** The readers of text files of analyses: each file is read into a workspace and its occurrences checked. */
public class TextReadersTest {

    /**
     * Each call makes a new temporary directory, so the same file name can be reused across tests.
     * Some readers take the well name from the file name, as the CSV grid test does with Kappa.csv
     * becoming KAPPA.
     */
    static File file(String name, String text) throws Exception {
        File f = Files.createTempDirectory("rd").resolve(name).toFile();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    /** The first occurrence of a sample of the well, as "depth (in the well's units) type taxon count". */
    static String occ(Well well, int sample) throws Exception {
        // Only the first analysis and the first unsorted occurrence are used. A sample with no
        // analyses or occurrences makes this throw rather than return a string.
        Sample s = well.getSamples().get(sample);
        TaxonOcc o = s.getAnalyses().get(0).getOccurUnsorted().get(0);
        // The depth is given in the well's own units, so a feet well read from feet gives back the
        // file's number, for example 1200.0.
        return s.getDepth(well.getWellUnits()) + " " + s.getType().getAbr() + " " + o.getTaxon().toString(false, false) + " " + o.getMedium();
    }

    @Test
    public void sbugsAndSISFiles() throws Exception {
        SBdb ws = new SBdb();
        Set<Integer> types = new HashSet<>();
        // The UNITS line makes the well a feet well, and the WELL name "Alpha 1" becomes the code
        // ALPHA_1. The '#' line is skipped. Both data lines share depth 1200 and type CU, so they
        // land in one sample: the numeric abundance 12 becomes a count, and R, with its NAN:
        // prefix, becomes a second occurrence that carries only a sub-abundance.
        new SbugsReader(file("a.txt", "UNITS F\nWELL Alpha 1\n# comment\n1200 CU 12 Globigerina bulloides\n1200 CU R NAN:Coccolithus pelagicus\n")
                .getPath(), ws, types, "SBUGSANALYST");
        Well well = ws.getWell("ALPHA_1");
        assertEquals('F', well.getWellUnits());
        assertEquals("1200.0 CU Globigerina bulloides 12", occ(well, 0));
        assertEquals("R", well.getSamples().get(0).getAnalyses().get(0).getOccurUnsorted().get(1).getSubAbund());
        // The reader adds codes 0, 1 and 2 to the shared set; the test checks only that they are
        // present.
        assertTrue(types.contains(0) && types.contains(1) && types.contains(2));

        ws = new SBdb();
        // The SIS layout is tab-separated well, depth, type, taxon and count, with one well per
        // distinct name, so this file gives two wells.
        new SISSbugsReader(file("b.txt", "Beta\t10\tSC\tGlobigerina bulloides\t3\nGamma\t20\tCU\tOrbulina universa\t4\n").getPath(), ws, types, "SIS");
        assertEquals(2, ws.getnLoadedWells());
        assertEquals("20.0 CU Orbulina universa 4", occ(ws.getWell("GAMMA"), 0));
        try {
            // A data line with no WELL line before it is refused, and the message names the line
            // number.
            new SbugsReader(file("c.txt", "1200 CU 12 Globigerina bulloides\n").getPath(), new SBdb(), types, "X");
            fail();
        } catch (SBException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("line 1: data before a WELL line"));
        }
    }

    @Test
    public void bugWareFileAndDictionary() throws Exception {
        SBdb ws = new SBdb();
        // The TAXON lines set up the numeric codes that the data lines under SAMPLE refer to.
        // COMMENT and EVENT lines go to the well's first interpretation rather than to the sample.
        File f = file("a.bwd", "WELL Delta\nTAXON 101 Globigerina bulloides\nTAXON 102 Orbulina universa\n"
                + "SAMPLE 500 SC Sandstone\n101 7\n102 C\nCOMMENT barren above\nEVENT 101\n");
        // The many positional flags and unit characters are passed as the reader expects; this
        // call reads lithology, comments and events as well as counts.
        new BugWareReader(ws, f.getPath(), new HashSet<>(), 'M', 'M', null, true, true, 'T', true, true, false);
        Well well = ws.getWellAt(0);
        Sample s = well.getSamples().get(0);
        assertEquals(500.0, s.getBaseDepth(), 0);
        assertEquals("Sandstone", s.getLithology().get(0).getDescription().getDescr());
        assertEquals(1, s.getAnalyses().get(0).getOccurUnsorted().size()); // the abundance C is left out
        WellInterp interp = well.getInterp(0);
        assertEquals("barren above", interp.getComments().get(0).getText());
        // EVENT with only a taxon code is read as a TOP event of that taxon.
        assertEquals(SBEvent.EventType.TOP, interp.getEvents().get(0).getTypeObj());
        assertEquals("Globigerina bulloides", interp.getEvents().get(0).getEvent().getTaxon().toString(false, false));

        SBdb dict = new SBdb();
        // The dictionary maps each looked-up taxon to its numeric code, so Orbulina universa maps
        // back to 102.
        assertEquals(Integer.valueOf(102), dict.parseBugWareDictionary(file("d.mas", "101 Globigerina bulloides\n102 Orbulina universa\n"))
                .get(dict.lookupTaxon("Orbulina universa")));
        try {
            new BugWareReader(new SBdb(), file("e.bwd", "WELL Delta\nSAMPLE 500\n999 7\n").getPath(), new HashSet<>(), 'M', 'M', null,
                    false, false, 'T', false, false, false);
            fail();
        } catch (SBException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("line 3: unknown taxon code '999'"));
        }
    }

    @Test
    public void geoSciRGAndChecklistFiles() throws Exception {
        SBdb ws = new SBdb();
        // The TAXA section numbers the taxa. In the DATA line "300 CU 1=5 2=6", each index=count
        // pair becomes one occurrence, giving two.
        new GeoSciReader(ws, file("g.dat", "WELL: Eta\nTAXA:\n1 Globigerina bulloides\n2 Orbulina universa\nDATA:\n300 CU 1=5 2=6\n").getPath(),
                new HashSet<>(), 'M', 'M', null, true);
        assertEquals(300.0, ws.getWellAt(0).getSamples().get(0).getTopDepth(), 0);
        assertEquals(2, ws.getWellAt(0).getSamples().get(0).getAnalyses().get(0).getOccurUnsorted().size());

        ws = new SBdb();
        // The first row holds key/value pairs: well Theta, discipline P and units F. The second
        // row names the columns, and each later row is one sample.
        new RGReader(file("r.rg", "Well,Theta,Discipline,P,Units,F\nDepth,Type,Deflandrea phosphoritica\n40,CO,9\n").getPath(), new HashSet<>(), ws);
        assertEquals("40.0 CO Deflandrea phosphoritica 9", occ(ws.getWellAt(0), 0));
        assertEquals('P', ws.getWellAt(0).getSamples().get(0).getAnalyses().get(0).getDiscID());
        try {
            // RGReader reports a bad type with IllegalStateException rather than SBException, and
            // counts rows from 1 including both header rows.
            new RGReader(file("r2.rg", "Well,Theta\nDepth,Type,Deflandrea phosphoritica\n40,XX,9\n").getPath(), new HashSet<>(), new SBdb());
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Unknown sample type 'XX' on row 3", e.getMessage());
        }

        ws = new SBdb();
        // Each depth in the Depth row becomes its own sample, with type CU from the constructor.
        // In the cell "12R", the 12 is kept as the count and the R is collected in rejects.
        ChecklistReader chk = new ChecklistReader(ws, file("c.chk", "Well,Iota\nDepth,100,200\nGlobigerina bulloides,3,12R\n").getPath(),
                new HashSet<>(), 'M', 'M', null, "CU", false);
        assertEquals(2, ws.getWellAt(0).getSamples().size());
        assertEquals("200.0 CU Globigerina bulloides 12", occ(ws.getWellAt(0), 1));
        assertEquals(Set.of("R"), chk.rejects);
    }

    @Test
    public void csvGrid() throws Exception {
        SBdb ws = new SBdb();
        File f = file("Kappa.csv", "Top,Base,Type,Comments,Globigerina bulloides,Orbulina universa\n,,,,FOR,FOR\n"
                + "100,110,CU,first,4,\n120,130,Chips,,,\n");
        // The file name supplies the well KAPPA, and the second row gives each taxon column its
        // category (FOR). The integer arguments are column and row indexes laid out for this
        // header.
        new CSVReader(ws, GridReader.getGridReader(f.getPath(), null), new HashSet<>(), 'M', 'M', "AB", 0, 1, 2, 0, 1, 2,
                -1, 3, -1, 4, 5, false, true, true, false, SampleType.SC);
        Well well = ws.getWell("KAPPA");
        // With both Top 100 and Base 110 given, the depth reported is 110.0.
        assertEquals("110.0 CU Globigerina bulloides 4", occ(well, 0));
        assertEquals("FOR", well.getSamples().get(0).getAnalyses().get(0).getOccurUnsorted().get(0).getTaxon().getCatMnem());
        assertEquals("first", well.getSamples().get(0).getAnalyses().get(0).getNotes());
        // The row with no counts gives a barren analysis. Its unknown type "Chips" falls back to
        // the default SC and is kept as a donor sample type.
        assertTrue(well.getSamples().get(1).getAnalyses().get(0).getBarren());
        assertEquals(SampleType.SC, well.getSamples().get(1).getType());
        assertEquals(Set.of("Chips"), ws.getDonorSampleTypes());
        try {
            new CSVReader(new SBdb(), GridReader.getGridReader(file("Bad.csv", "Top,Taxon A\nabc,1\n").getPath(), null), new HashSet<>(),
                    'M', 'M', "AB", 0, -1, 1, 0, -1, -1, -1, -1, -1, 1, 1, false, true, false, false, SampleType.CU);
            fail();
        } catch (SBException e) {
            // "abc" in the depth column fails at row 2, counting the header as row 1.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid depth on row 2 of "));
        }
        // A workspace that never read a grid has no donor types at all (null), not an empty set.
        assertNull(new SBdb().getDonorSampleTypes());
    }
}
