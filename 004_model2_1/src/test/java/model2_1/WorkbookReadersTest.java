/*
 * Tests for the readers of workbooks and CSV tables that build wells, headers, samples,
 * occurrences, events, zones, schemes, composite standards and environments in an in-memory SBdb.
 * The xlsx helper writes each workbook from compact strings. Every test runs a reader, usually
 * through its constructor, then walks the resulting wells and interpretations. Most readers also
 * get a wrong layout or term, and the test checks their error message. Some tests chain readers
 * into one workspace, so later readers add to wells that earlier ones created.
 */
package model2_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.Set;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import model2_1.organiser.LithologyImporter;
import model2_1.organiser.PaleoWorkspaceImporter;

import util.SBException;

/** The readers of workbooks (and of CSV tables) of samples, headers, interpretations, schemes and events. */
public class WorkbookReadersTest {

    /** A workbook of sheets "name", rows of cells separated by ',' and rows by ';' (numbers as numbers). */
    static File xlsx(String name, String... sheets) throws Exception {
        // Each workbook goes into its own temporary directory, because several readers take the
        // well code or scheme name from the file name.
        File f = Files.createTempDirectory("xl").resolve(name).toFile();
        try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(f)) {
            // Arguments come in pairs of sheet name and sheet content, so an odd count would leave
            // a name without content and fail.
            for (int i = 0; i < sheets.length; i += 2) {
                Sheet sheet = wb.createSheet(sheets[i]);
                String[] rows = sheets[i + 1].split(";");
                for (int r = 0; r < rows.length; r++) {
                    Row row = sheet.createRow(r);
                    // The -1 limit keeps trailing empty cells, so a row such as "A-1,,200,CU,"
                    // still has five columns in the right places.
                    String[] cells = rows[r].split(",", -1);
                    for (int c = 0; c < cells.length; c++) {
                        // A cell that GenericReader.num can parse becomes a numeric cell; any
                        // other cell, including an empty one, becomes a string cell.
                        if (GenericReader.num(cells[c]) != null) {
                            row.createCell(c).setCellValue(GenericReader.num(cells[c]));
                        } else {
                            row.createCell(c).setCellValue(cells[c]);
                        }
                    }
                }
            }
            // The workbook is written to the file before the try block closes both the workbook
            // and the stream.
            wb.write(out);
        }
        return f;
    }

    @Test
    public void samplesHeadersAndAnalyses() throws Exception {
        SBdb ws = new SBdb();
        Set<Integer> types = new HashSet<>();
        // The well name A-1 becomes the code A_1. The second row has no Top but has a Base of 200,
        // and it still gives a sample.
        new SampleReaderXLS(ws, xlsx("s.xlsx", "S", "Well,Top,Base,Type,Label;A-1,100,110,SC,core 1;A-1,,200,CU,"), types);
        assertEquals(2, ws.getWell("A_1").getSamples().size());
        assertEquals("core 1", ws.getWell("A_1").getSamples().get(0).getLabel());
        try {
            // A Depth column alone does not meet the required layout, so the reader refuses the
            // sheet.
            new SampleReaderXLS(new SBdb(), xlsx("s2.xlsx", "S", "Well,Depth;A-1,100"), types);
            fail();
        } catch (SBException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("the first row must name the Well, Top or Base, and Type columns"));
        }

        new WellHeaderXLS(ws, xlsx("h.xlsx", "H", "Well name,Country,TD,Latitude;B-2,Norway,3000,60.5"), 'M');
        // The header reader keeps the country as written.
        assertEquals("Norway", ws.getWell("B_2").getHeader().getCountry());
        assertEquals(3000, ws.getWell("B_2").getTD(), 0);

        // In layout 1, the well C_3 comes from the file name and each row is one occurrence, with
        // the genus and species joined. The blank type takes the default CU.
        new SampleOccReaderXLS(1, ws, xlsx("C-3.xlsx", "O", "Depth,Type,Genus,Species,Count;500,,Globigerina,bulloides,8"), types, null,
                'M', 'F', "CU");
        assertEquals("500.0 CU Globigerina bulloides 8", TextReadersTest.occ(ws.getWell("C_3"), 0));
        // In layout 2, a row that starts with a depth opens a new sample, and the rows below it
        // are taxon/count pairs. The 600 sample therefore gets two occurrences and the 700 sample
        // gets one.
        new SampleOccReaderXLS(2, ws, xlsx("D-4.xlsx", "O", "600,SC;Orbulina universa,3;Globigerina bulloides,2;700;Orbulina universa,1"),
                types, null, 'M', 'F', "CU");
        assertEquals("700.0 CU Orbulina universa 1", TextReadersTest.occ(ws.getWell("D_4"), 1));
        assertEquals(2, ws.getWell("D_4").getSamples().get(0).getAnalyses().get(0).getOccurUnsorted().size());
    }

    @Test
    public void wellEventsAndZones() throws Exception {
        SBdb ws = new SBdb();
        Set<Integer> types = new HashSet<>();
        // This layout has no type column, and the event it gives is a TOP.
        new WellEventBSEEXLS(ws, xlsx("b.xlsx", "P", "WELL_NAME,TOP_MD,TAXON;E-5,4200,Discoaster brouweri"), 'F', types);
        new WellEventEquinorXLS(ws, xlsx("g.xlsx", "P", "Well,Depth,Event,Type;E-5,4500,Globorotalia menardii,B"), 'F', types);
        // The two readers add to the same well E_5, and events are listed by depth, so the 4200
        // event comes first.
        List<WellEvent> events = ws.getWell("E_5").getInterp(0).getEventsByDepth();
        assertEquals(SBEvent.EventType.TOP, events.get(0).getTypeObj());
        assertEquals("Globorotalia menardii", events.get(1).getEvent().getName());
        assertEquals(4500, events.get(1).getSample().getDepth('F'), 1e-9);
        try {
            // Only known event type letters are taken, and row numbers count the header as row 1.
            new WellEventEquinorXLS(ws, xlsx("g2.xlsx", "P", "Well,Depth,Event,Type;E-5,4500,Globorotalia menardii,X"), 'F', types);
            fail();
        } catch (SBException e) {
            assertEquals("Invalid event type 'X' on row 2", e.getMessage());
        }

        // Each column names a formation and holds its top depth. Sorted by depth, Sele 2000 ends
        // at Lista 2100, and Lista runs to the TD 2500, giving two zones in level 2. The scheme is
        // named after the file, Fms.
        new WellLstratBujakXLS(ws, xlsx("Fms.xlsx", "F", "Well,Lista,Sele,TD;F-6,2100,2000,2500"), 'F', types);
        List<IGDIntervalZone> zones = ws.getWell("F_6").getInterp(0).getIGDList(2);
        assertEquals(2, zones.size());
        IGDScheme fms = ws.getIGDSchemes(2).get(0);
        assertEquals("Fms", fms.getName());
        assertEquals("Lista", fms.findUnitBase(zones.get(1).getUppZone()).getName());
        assertEquals(2500, zones.get(1).getBaseSample().getDepth('F'), 1e-9);

        // Sheets are chosen by name. The comments, events, zone and period sheets fill the
        // interpretation's comments, events and levels 4 and 3.
        new IGDXLSReader(ws, xlsx("igd.xlsx", "Micro Comments", "Well,Depth,Analyst,Comment;G-7,100,AB,rich fauna",
                "Events", "Well,Depth,Type,Event;G-7,150,T,Orbulina universa", "Zone", "Well,Top,Base,Scheme,Unit,Discipline;G-7,100,200,NSB,NSB 5,M",
                "Period", "Well,Top,Base,Scheme,Unit;G-7,100,200,GTS,Neogene", "Notes", "anything"), types, 'M');
        WellInterp interp = ws.getWell("G_7").getInterp(0);
        assertEquals("rich fauna", interp.getComments().get(0).getText());
        assertEquals("Orbulina universa", interp.getEvents().get(0).getEvent().getName());
        // A zone from the Zone sheet is stored in level 4 with hierarchy 2.
        assertEquals(2, interp.getIGDList(4).get(0).getHier());
        assertEquals("the workbook's level is the model's", "Period", interp.getIGDList(3).get(0).getHierString());
        // The reader reports data-type codes 3, 11, 12 and 16 among those it loaded.
        assertTrue(types.containsAll(Set.of(3, 11, 12, 16)));
    }

    @Test
    public void schemesAndEventLists() throws Exception {
        // Sheet Chrono A has a Hier column and Chrono B does not; both give a scheme, so level 3
        // holds two.
        File units = xlsx("u.xlsx", "Chrono A", "Name,Hier,Top age,Base age;Neogene,3,2.58,23.03;Miocene,5,5.33,23.03", "Chrono B",
                "Name,Top age,Base age;Paleogene,23.03,66");
        SBdb ws = new SBdb();
        IGDSchemeXLSReader.read(ws, units, 3, true);
        assertEquals(2, ws.getIGDSchemes(3).size());
        assertEquals(23.03, ((IGDUnit) ws.getIGDSchemes(3).get(0).findUnitBase("Miocene")).getLage(), 1e-9);
        // The call without the flag still returns the two schemes read.
        assertEquals(2, IGDSchemeXLSReader.read(new SBdb(), units, 3).size());
        try {
            // A sheet without both age columns is refused with this fixed message.
            IGDSchemeXLSReader.read(new SBdb(), xlsx("u2.xlsx", "X", "Name,Hier;A,1"), 4);
            fail();
        } catch (SBException e) {
            assertEquals("The first row must name the Name, Top age and Base age columns", e.getMessage());
        }

        SequenceXLSReader.read(ws, xlsx("q.xlsx", "Seq", "Name,Type,Top age,Base age;S1,HST,1,2;S1,TST,2,3"), true);
        // A sequence name is joined with its type, so the second S1 unit is "S1 TST".
        assertEquals("S1 TST", ws.getIGDSchemes(10).get(0).getUnitBases().get(1).getName());

        File events = xlsx("Std.xlsx", "E", "Event,Age;LAD Orbulina universa,1.5;FAD Orbulina universa,15.1;Ash bed,4,extra");
        EventXLSReader reader = new EventXLSReader(ws, events);
        List<String> ignored = new ArrayList<>();
        // scanPrefixes collects the first word of each event name, giving LAD, FAD and Ash. The
        // unnamed third column of the last row is reported in ignored.
        assertEquals(List.of("LAD", "FAD", "Ash"), reader.scanPrefixes(ignored));
        assertEquals(List.of("Column 3"), ignored);
        // After only LAD and FAD are kept, the ash bed is not an event, which leaves two.
        reader.setPrefixes("LAD", "FAD");
        reader.getEvents(ws);
        CompositeStandard std = reader.getCompositeStandard(new LinkedList<>());
        assertEquals("Std", std.getName());
        // The standard is named after the file, and the FAD age 15.1 is its BASE age.
        assertEquals(15.1, std.getAge(ws.getEvents().get(0).getEvID(), SBEvent.EventType.BASE), 1e-9);
        assertEquals(2, ws.getEvents().size());

        EventXLSReader bujak = new EventXLSReader(new SBdb(), xlsx("Bj.xlsx", "E", "Name,Top,Base;Orbulina universa,1.5,15.1;Orbulina universa,2,3"));
        SBdb ws2 = new SBdb();
        bujak.getBujakEvents(ws2);
        List<SBException> rejected = new LinkedList<>();
        // The Bujak layout gives each name a top and base age. The duplicated Orbulina universa
        // row leaves two events in the standard, and two problems are collected in rejected.
        assertEquals(2, bujak.getCompositeStandard(rejected).getEventsByCSU(true).size());
        assertEquals(2, rejected.size());
    }

    @Test
    public void environmentsAndLithology() throws Exception {
        SBdb db = new SBdb();
        EnvScheme bathy = new EnvScheme(db, 0, "Bathymetry");
        bathy.addClass("Inner shelf", null, null);
        bathy.addClass("Outer shelf", null, null);
        db.addEnvScheme(bathy);
        SBdb ws = new SBdb();
        WellEPaleoReader ep = new WellEPaleoReader(ws, TextReadersTest.file("e.csv",
                "Well,Interpretation,Top,Base,Environment\nH-8,Client,100,200,Inner shelf - Outer shelf\n"), 'F', new HashSet<>(), bathy);
        IGDIntervalEnv env = ws.getWell("H_8").getInterp(ep.interpMap.get("Client").getInterpID()).getEnvs().get(0);
        assertEquals(1, env.getUp());
        assertEquals(2, env.getUd());
        assertEquals(bathy, env.getScheme().getLink());
        try {
            // Abyssal is not a class of the scheme, so the reader fails, naming the term and the
            // scheme.
            new WellEPaleoReader(ws, TextReadersTest.file("e2.csv", "Well,Top,Base,Environment\nH-8,1,2,Abyssal\n"), 'F', new HashSet<>(), bathy);
            fail();
        } catch (SBException e) {
            assertEquals("'Abyssal' is not a term of the environment scheme Bathymetry", e.getMessage());
        }

        // The records are sorted by depth. The two Inner shelf samples at 200 and 300 merge into
        // one interval based at 300, and the 400 Outer shelf sample starts a second.
        new PaleoWorkspaceImporter().addSampleRecords(ws, List.of(new PaleoWorkspaceImporter.SampleRecord("J-9", 300, SampleType.CU, "Inner shelf"),
                new PaleoWorkspaceImporter.SampleRecord("J-9", 200, SampleType.CU, "Inner shelf"),
                new PaleoWorkspaceImporter.SampleRecord("J-9", 400, SampleType.CU, "Outer shelf")), bathy, 'M');
        List<IGDIntervalEnv> envs = ws.getWell("J_9").getInterp(0).getEnvs();
        assertEquals(2, envs.size());
        assertEquals(300, envs.get(0).getBaseSample().getDepth(), 0);
        new PaleoWorkspaceImporter().addRangeRecords(ws, List.of(new PaleoWorkspaceImporter.RangeRecord("J-9", 500, 600, "Outer shelf")), bathy, 'M');
        // envs is the live list of the interpretation, so the range record added at 500–600 shows
        // in it without another lookup.
        assertEquals(3, envs.size());

        List<WsLithology> liths = new ArrayList<>();
        Map<WsWell, LinkedList<LithBase>> wells = new HashMap<>();
        // The importer fills liths with one entry per distinct lithology name, and fills wells
        // with the intervals per well, for addIntervals to place later.
        LithologyImporter li = new LithologyImporter(TextReadersTest.file("l.csv", "Well,Top,Base,Lithology\nK-1,10,20,Sandstone\nK-1,20,30,Gneiss\n"),
                ws, db, liths, wells);
        assertEquals(2, liths.size());
        assertEquals("Sandstone", liths.get(0).getLink().getDescr());
        li.addIntervals(wells); // Gneiss is not matched, so its interval is left out
        assertEquals(1, ws.getWell("K_1").getLithIntervals().size());
        // Only the Sandstone interval at 10–20 is placed, so its base is 20.
        assertEquals(20, ((LithInterval) ws.getWell("K_1").getLithIntervals().get(0)).getBaseDepth(), 0);
    }
}
