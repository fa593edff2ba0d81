/*
 * Tests the ODM and Paleo-Data readers against real Access database files that accdb builds in a
 * temporary directory through the UCanAccess JDBC driver. The ODM test checks the metadata order,
 * well search, projects, and loading zones, events and comments into a new workspace, then the
 * refusal of a malformed table name. The Paleo-Data test reads one count into a workspace, then
 * adds a row with an unknown discipline to the same file and expects a second read to fail.
 */
package model2_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import model2_1.api.Discipline;

import util.SBException;

/** The readers of MS Access databases (ODM and Paleo-Data), on databases made by the UCanAccess driver. */
public class AccessReadersTest {

    /** A new Access database holding the tables and rows of the SQL statements; returns its path. */
    public static String accdb(String... sql) throws Exception {
        // Each call makes its own temporary directory, so every test works on a fresh file;
        // newdatabaseversion=V2010 has the driver create the database file at that path.
        String path = Files.createTempDirectory("acc").resolve("t.accdb").toString();
        // Try-with-resources closes the statement and connection before the path is returned, so
        // the readers open the file on their own connections.
        try (Connection con = DriverManager.getConnection("jdbc:ucanaccess://" + path + ";newdatabaseversion=V2010");
                Statement st = con.createStatement()) {
            for (String s : sql) {
                st.execute(s);
            }
        }
        return path;
    }

    @Test
    public void odmDatabase() throws Exception {
        ODMReader reader = new ODMReader(accdb(
                "CREATE TABLE WELL (WELL_ID INTEGER, WELL_NAME VARCHAR(40), WELL_CODE VARCHAR(20), COUNTRY VARCHAR(20),"
                        + " FIELD VARCHAR(20), LOCATION VARCHAR(20), DEPTH_UNITS VARCHAR(1))",
                "INSERT INTO WELL VALUES (1, 'North 1', 'N1', 'Norway', 'Troll', 'Block 31', 'F')",
                "INSERT INTO WELL VALUES (2, 'South 2', 'S2', 'UK', 'Forties', 'Block 21', 'M')",
                "CREATE TABLE PROJECT (PROJECT_ID INTEGER, PROJECT_NAME VARCHAR(40))",
                "INSERT INTO PROJECT VALUES (7, 'Northern')",
                "CREATE TABLE PROJECT_WELL (PROJECT_ID INTEGER, WELL_ID INTEGER)",
                "INSERT INTO PROJECT_WELL VALUES (7, 1)",
                "CREATE TABLE ODM_METADATA (TABLE_ID INTEGER, TABLE_NAME VARCHAR(40), TABLE_DESCRIP VARCHAR(40), DATA_TYPE VARCHAR(20),"
                        + " COLUMN_DESCRIP VARCHAR(40))",
                "INSERT INTO ODM_METADATA VALUES (1, 'STRAT', 'Client zonation', 'ZONE', 'Biozones')",
                "INSERT INTO ODM_METADATA VALUES (1, 'STRAT', 'Client zonation', 'EVENT', 'Events')",
                "INSERT INTO ODM_METADATA VALUES (2, 'COMMENTS', 'Comments', 'MICRO', 'Micro comments')",
                "CREATE TABLE STRAT (WELL_ID INTEGER, DATA_TYPE VARCHAR(20), TOP_DEPTH DOUBLE, BASE_DEPTH DOUBLE, NAME VARCHAR(60),"
                        + " VALUE VARCHAR(20))",
                "INSERT INTO STRAT VALUES (1, 'ZONE', 1000, 1500, 'NSB 5', NULL)",
                "INSERT INTO STRAT VALUES (1, 'EVENT', 1200, NULL, 'Orbulina universa', 'B')",
                "CREATE TABLE COMMENTS (WELL_ID INTEGER, DATA_TYPE VARCHAR(20), TOP_DEPTH DOUBLE, BASE_DEPTH DOUBLE, NAME VARCHAR(60),"
                        + " VALUE VARCHAR(20))",
                "INSERT INTO COMMENTS VALUES (1, 'MICRO', 1000, 1200, 'rich fauna', NULL)"));
        // Sorted by table ID then data type the rows run STRAT EVENT, STRAT ZONE, COMMENTS MICRO,
        // so index 1 is the zone row although it was inserted first.
        assertEquals(3, reader.metadata.size());
        assertEquals("Biozones", reader.metadata.get(1).getODMColumnDescrip()); // by table, then data type
        // Of the two wells only well 1 matches the third pattern "nor%", and its depth unit letter
        // F comes back on the result.
        List<WellSearchResult> found = reader.selectWells("%", "%", "nor%", "%", "");
        assertEquals(1, found.size());
        assertEquals('F', found.get(0).getUnits());
        // Project 7 links only well 1 through PROJECT_WELL; a well's text is its name followed by
        // its code in brackets.
        List<ODMReader.ODMWell> wells = reader.getProjects().get(0).getWells();
        assertEquals("North 1 (N1)", wells.get(0).toString());

        SBdb ws = new SBdb();
        // The 4 is the IGD list that the assertions below read back through getIGDList(4) and
        // getIGDSchemes(4).
        reader.loadIntervals(ws, wells, "Client zonation", "STRAT", "ZONE", 4, 2);
        reader.loadEvents(ws, wells, "STRAT", "EVENT");
        reader.loadBiocom(ws, wells, "COMMENTS", "MICRO", Discipline.MICRO);
        // Loading creates the workspace well under its code N1, with the header country taken from
        // the WELL row.
        assertEquals("Norway", ws.getWell("N1").getHeader().getCountry());
        WellInterp interp = ws.getWell("N1").getInterp(0);
        IGDIntervalZone zone = interp.getIGDList(4).get(0);
        // The zone's base sample lies at the row's BASE_DEPTH of 1500, read in feet, the well's
        // unit.
        assertEquals(1500, zone.getBaseSample().getDepth('F'), 1e-9);
        assertEquals("NSB 5", ws.getIGDSchemes(4).get(0).findUnitBase(zone.getUppZone()).getName());
        // The EVENT row's value "B" becomes a base event, and the comment row from 1000 to 1200
        // keeps 1200 as its base.
        assertEquals(SBEvent.EventType.BASE, interp.getEvents().get(0).getTypeObj());
        assertEquals(1200, interp.getComments().get(0).getBaseSample().getDepth('F'), 1e-9);
        // A table name carrying a statement separator is refused with an SBException whose message
        // repeats the name.
        try {
            reader.loadEvents(ws, wells, "STRAT; DROP TABLE WELL", "EVENT");
            fail();
        } catch (SBException e) {
            assertEquals("Invalid ODM table name: STRAT; DROP TABLE WELL", e.getMessage());
        }
        reader.close();
    }

    @Test
    public void paleoDataDatabase() throws Exception {
        // One well in metres with one sample of type CU at depth 250 and one count of discipline
        // N.
        String path = accdb("CREATE TABLE WELLS (WELL_ID INTEGER, WELL_NAME VARCHAR(40), DEPTH_UNITS VARCHAR(1))",
                "INSERT INTO WELLS VALUES (1, 'West 3', 'M')",
                "CREATE TABLE SAMPLES (SAMPLE_ID INTEGER, WELL_ID INTEGER, DEPTH DOUBLE, SAMPLE_TYPE VARCHAR(4))",
                "INSERT INTO SAMPLES VALUES (10, 1, 250, 'CU')",
                "CREATE TABLE COUNTS (SAMPLE_ID INTEGER, DISCIPLINE VARCHAR(1), TAXON VARCHAR(60), ABUNDANCE VARCHAR(10))",
                "INSERT INTO COUNTS VALUES (10, 'N', 'Coccolithus pelagicus', '15')");
        SBdb ws = new SBdb();
        // The well is found under its name with the space turned into an underscore.
        new PDIReader(ws, new HashSet<>(), path);
        assertEquals("250.0 CU Coccolithus pelagicus 15", TextReadersTest.occ(ws.getWell("WEST_3"), 0));
        // A separate connection adds to the same file a count whose discipline X is none of the
        // four discipline IDs.
        try (Connection con = DriverManager.getConnection("jdbc:ucanaccess://" + path); Statement st = con.createStatement()) {
            st.execute("INSERT INTO COUNTS VALUES (10, 'X', 'Unknown thing', '1')");
        }
        // Reading the file again into a new workspace must fail, with a message that starts by
        // naming the sample type and the discipline of the bad row.
        try {
            new PDIReader(new SBdb(), new HashSet<>(), path);
            fail();
        } catch (SBException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unknown sample type 'CU' or discipline 'X'"));
        }
    }
}
