/*
 * Tests for wells stored in an H2 test database and for their parts: header, casing, cores with
 * core shifts, TVD and TWT depth lists, log curves, lithology intervals and workspace copies. Each
 * test logs in through TestDb, creates well W1 with newWell, edits it, and commits. It then reads
 * the data back through a second connection made by reopen, so the checks see what was actually
 * written, not the objects held in memory. The last tests cover a workspace well that stores only
 * the casing its database link lacks, and depth status shown in feet.
 */
package model2_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import util.DoubleRange;
import util.SBException;
import util.SbugsCompoundEdit;
import util.status.SbugsStatus;

public class WellsTest {

    /**
     * Tolerance for floating-point depth and time comparisons.
     */
    private static final double E = 1e-6;

    /** A database with one stored well, W1 ("Well One", metres). */
    private static Well newWell(SBdb db) throws Exception {
        // The header arguments are name, a blank second field, and the characters 'W' and 'M'. The
        // database's well code is W1.
        Well well = db.addWell("W1", new WellHeader("Well One", "", 'W', 'M'));
        db.commit();
        return well;
    }

    /** A second connection to the same database, so that data are read back from it. */
    private static SBdb reopen(SBdb db) throws Exception {
        SBdb db2 = new SBdb();
        // The JDBC URL is cut down to the bare H2 path by removing the "jdbc:h2:" prefix and
        // everything from the first ';', so the new connection opens the same database.
        db2.connect("h2", db.getDatabase().getMetaData().getURL().replace("jdbc:h2:", "").replaceAll(";.*", ""), "", "", "");
        db2.login(TestDb.USER, TestDb.PASSWORD);
        return db2;
    }

    @Test
    public void wellWithHeaderIsCreatedEditedListedAndDeleted() throws Exception {
        SBdb db = TestDb.login();
        Well well = newWell(db);
        well.getHeader().setTD(db, 2500);
        well.getHeader().setCountry(db, "Norway");
        well.getHeader().setLat(db, 60.5);
        Project project = db.addProject("North");
        db.addWellToProject(well, project.getID());
        db.commit();

        SBdb db2 = reopen(db);
        Iterator<Well> it = db2.getWellIterator(project.getID());
        Well read = it.next();
        assertFalse(it.hasNext());
        assertEquals("Well One", read.getWellName());
        assertEquals("W1", read.getWellCode());
        assertEquals(2500, read.getTD(), E);
        // The country set as "Norway" comes back upper-cased.
        assertEquals("NORWAY", read.getHeader().getCountry());
        // The latitude 60.5 comes back as 60 degrees and 30 minutes.
        assertEquals(60, read.getHeader().getLat_deg());
        assertEquals(30, read.getHeader().getLat_min());
        // Asking the same connection for W1 again returns the very object the iterator gave, not a
        // new copy.
        assertSame(read, db2.getWell("W1"));

        db2.deleteWell(read);
        db2.commit();
        // After the delete is committed, a fresh connection finds no well with that ID, and the
        // project counts no wells.
        assertNull(reopen(db).getWell(well.getWellID()));
        assertEquals(0, db2.getnWells(project.getID()));
    }

    @Test
    public void wellRulesRefuseBadInput() throws Exception {
        SBdb db = TestDb.login();
        Well well = newWell(db);
        // Each pair must be refused: a code already used (W1), an empty code, and a name that is
        // only blank.
        for (String[] codeName : new String[][]{{"W1", "Again"}, {"", "No code"}, {"W2", " "}}) {
            try {
                db.addWell(codeName[0], new WellHeader(codeName[1], "", 'W', 'M'));
                fail("added " + Arrays.toString(codeName));
            } catch (SBException expected) {
            }
        }
        try {
            well.getHeader().setLat(db, 95.0);
            fail("latitude 95");
        } catch (SBException expected) {
        }
        // makeCode upper-cases the name and turns the space and '#' into underscores, so "New well
        // #1" gives NEW_WELL__1.
        assertEquals("NEW_WELL__1", Well.makeCode("New well #1"));
    }

    @Test
    public void datumDepthsFollowTheWellDatum() throws Exception {
        WellHeader h = new WellHeader("Offshore", "OFF", 'W', 'M');
        h.setRTE(25);
        h.setSB(100);
        // With the default datum, depths are measured from the rotary table. With RTE 25 and SB
        // 100, sea level is at 25 and the sea bed at 25 + 100 = 125.
        assertEquals(0, h.getRTDepth(), E);
        assertEquals(25, h.getSLDepth(), E);
        assertEquals(125, h.getSBDepth(), E);
        h.setDatum(WellHeader.DATUM_SL);
        // Switching to the sea-level datum shifts all three by -25.
        assertEquals(-25, h.getRTDepth(), E);
        assertEquals(0, h.getSLDepth(), E);
        assertEquals(100, h.getSBDepth(), E);
    }

    @Test
    public void casingIsStoredAndDeleted() throws Exception {
        SBdb db = TestDb.login();
        Well well = newWell(db);
        well.getCasing().add(new CasingPoint(1200, "9 5/8\"", null));
        well.getCasing().add(new CasingPoint(500, "13 3/8\"", null));
        db.commit();
        try {
            // A second casing point at a depth already used (500) is refused.
            well.getCasing().add(new CasingPoint(500, "7\"", null));
            fail("two casing points at one depth");
        } catch (SBException expected) {
        }

        Casing read = reopen(db).getWell(well.getWellID()).getCasing();
        assertEquals(2, read.getList().size());
        // Points come back sorted by depth, so 500 is first even though it was added second.
        assertEquals(500, read.getList().get(0).getDepth(), E);
        assertEquals("9 5/8\"", read.getList().get(1).toString());

        well.getCasing().delete(well.getCasing().getList().get(0));
        db.commit();
        // getCasing(true) reloads the list, which now holds only the 1200 point.
        assertEquals(1, well.getCasing(true).getList().size());
    }

    @Test
    public void coresAreCorrectedByTheCoreShift() throws Exception {
        SBdb db = TestDb.login();
        Well well = newWell(db);
        well.getCores().add(new CoredInterval(1000, 1010, "1", true, null));
        well.getCores().add(new CoredInterval(1020, 1030, "2", false, null));
        try {
            // 1005–1015 overlaps core 1 (1000–1010), so it is refused.
            well.getCores().add(new CoredInterval(1005, 1015, "3", true, null));
            fail("overlapping cores");
        } catch (SBException expected) {
        }
        Coreshift shift = new Coreshift();
        // Shifts of 2 at 1000 and 5 at 1030. Depths above the first shift take its value, and
        // depths between two shifts are interpolated linearly.
        shift.add(0, 1000, 2f);
        shift.add(0, 1030, 5f);
        shift.store(well);
        db.commit();

        Well read = reopen(db).getWell(well.getWellID());
        assertEquals(2, read.getCores().getSize());
        assertFalse(read.getCores().getCore(1).getRecovered());
        assertTrue(read.hasShifts());
        assertEquals(990 + 2, read.getCorrectedDepth(990), E); // above the first shift
        // 1015 lies halfway between 1000 and 1030, so the shift is 2 + 0.5 * 3 = 3.5.
        assertEquals(1015 + 3.5, read.getCorrectedDepth(1015), E); // interpolated
        assertEquals(2, read.getCores().getCore(0).getDeltaTop(read), E);
        assertEquals("2", read.getCoreNumber(1025));
        // 1015 lies in the gap between cores 1 and 2, so it has no core number.
        assertEquals("", read.getCoreNumber(1015));

        read.deleteCoredIntervals(Collections.singletonList(read.getCores().getCore(0)));
        // The delete goes through the reopened well's own data model, which is why its commit is
        // the one that persists it.
        read.getDataModel().commit();
        assertEquals(1, reopen(db).getWell(well.getWellID()).getCores().getSize());
    }

    @Test
    public void tvdAndTwtListsConvertDepths() throws Exception {
        SBdb db = TestDb.login();
        Well well = newWell(db);
        // vertical to 1000, deviated to 2000 (TVD 1500), then turning back up to TVD 1400
        well.getTVDlist(false).setList(Arrays.asList(new TVDepth(0, 0d), new TVDepth(1000, 1000d), new TVDepth(2000, 1500d),
                new TVDepth(2200, 1400d)), false);
        well.getTWTlist().setList(Arrays.asList(new TWTDepth(0, 0), new TWTDepth(1000, 800), new TWTDepth(2000, 1400)));
        db.commit();

        Well read = reopen(db).getWell(well.getWellID());
        TVDList tvd = read.getTVDlist(false);
        assertEquals(4, tvd.getSize());
        // MD 1500 lies halfway along 1000–2000, so TVD = 1000 + 0.5 * 500 = 1250.
        assertEquals(1250, tvd.getTVD(1500).getTVDepth(), E);
        // Beyond the last point (2200), getTVD gives no depth unless extrapolation is asked for.
        assertNull(tvd.getTVD(2300).getTVDepth());
        // The last segment drops 100 of TVD over 200 of MD, so at 2300 the TVD is 1400 - 50 =
        // 1350.
        assertEquals(1350, tvd.getTVDwithExtrapolation(2300).getTVDepth(), E); // last gradient continued
        // TVD 1450 is reached twice: at MD 1900 going down (1000 + 450/500 * 1000) and at MD 2100
        // coming back up.
        TVDepth[] mds = tvd.getDepths(1450);
        assertEquals(2, mds.length);
        assertEquals(1900, mds[0].getDDepth(), E);
        assertEquals(2100, mds[1].getDDepth(), E);
        // Given 2000 as a hint, getDepth picks the MD at or below it, which is 2100 rather than
        // 1900.
        assertEquals(2100, tvd.getDepth(1450, true, 2000d, null).getDDepth(), E);
        assertEquals(1, tvd.getReversals().length);
        // The single reversal is reported at MD 2000, where TVD starts to decrease.
        assertEquals(2000, tvd.getReversals()[0][0], E);
        // Across MD 1500–2200 the TVD runs from 1250 up to the 1500 peak at 2000, so the limits
        // are the least and greatest TVD, not the TVDs at the two ends.
        float[] limits = tvd.getTVDlimits(1500, 2200);
        assertEquals(1250, limits[0], E);
        assertEquals(1500, limits[1], E);

        TWTList twt = read.getTWTlist();
        // 1500 lies halfway between 1000 (800) and 2000 (1400), so TWT = 1100. The inverse lookup
        // of 1100 gives 1500 back.
        assertEquals(1100, twt.getTWT(1500).getTWT(), E);
        assertEquals(1500, twt.getDepths(1100)[0].getDepth(), E);
        // Beyond the last point, the last gradient of 0.6 continues: 1400 + 500 * 0.6 = 1700.
        assertEquals(1700, twt.getTWT(2500).getTWT(), E);
        try {
            read.getTWTlist().setList(Arrays.asList(new TWTDepth(10, 5), new TWTDepth(10, 6)));
            fail("two times at one depth");
        } catch (SBException expected) {
        }
    }

    @Test
    public void logDefinitionAndCurveAreReadAndStored() throws Exception {
        SBdb db = TestDb.login();
        Well well = newWell(db);
        LogDef gr = db.getLogDef("GR");
        // Rebuilding a LogDef from its own properties gives an equal object.
        assertEquals(gr, new LogDef(gr.getProperties()));
        File las = Files.createTempFile("log", ".las").toFile();
        // A minimal LAS 2.0 file in feet, whose NULL value -999.25 marks the second data row as
        // missing.
        Files.write(las.toPath(), Arrays.asList("~Version", "VERS. 2.0 :", "~Well", "NULL.  -999.25 : null value", "~Curve",
                "DEPT.FT : depth", "GR.GAPI : gamma", "~A", "3280.84 50.5", "3290.84 -999.25", "3300.84 70"));
        LogFile file = new LogFile(las);
        assertEquals(Arrays.asList("DEPT", "GR"), file.getColumns());
        assertFalse(file.hasformatException());
        // The 'F' argument makes the depths feet, so 3280.84 ft becomes about 1000 m at the top.
        Curve curve = new Curve(db, file, 'F', gr, 1, null, 'W', "from test");
        assertEquals(1000, curve.getTopDepth(), 1e-3); // feet to metres; the NULL value is left out
        well.addCurve(curve);
        db.commit();

        SBdb db2 = reopen(db);
        Curves curves = db2.getWell(well.getWellID()).getCurves();
        Curve read = curves.getCurves().get(0);
        // Only the two non-null rows are stored.
        assertEquals(2, read.getTrace().size());
        assertEquals(70, read.getTrace().get(1).getValue(), E);
        assertEquals("Gamma ray", db2.getLogDef("GR").getTitle());
        // A second curve of the same definition over the same depths is reported as overlapping
        // the stored one.
        assertTrue(curves.checkOverlap(new Curve(db, file, 'F', gr, 1, null, 'W', "")));
        // Limiting the curve to 0–900 m leaves no data, since the file starts at 1000 m, so there
        // is no top depth.
        assertNull(new Curve(db, file, 'F', gr, 1, new DoubleRange(0, 900), 'W', "").getTopDepth());
    }

    @Test
    public void lithologyIntervalsAreAddedSplitMovedAndUndone() throws Exception {
        SBdb db = TestDb.login();
        Well well = newWell(db);
        Lithdesc liths = db.getLithdesc();
        Lithology sand = liths.getLithology(1000), chalk = liths.getLithology(1064), shale = liths.getLithology(1030);
        well.addLithInterval(sand, 100, 200);
        // Chalk at 140–160 splits the 100–200 sandstone into 100–140 and 160–200.
        well.addLithInterval(chalk, 140, 160); // splits the sandstone
        // The returned edit moves the boundary at 160 down to 170, but only takes effect once
        // doEdits is called.
        SbugsCompoundEdit move = well.updateLithInterval(160, 170);
        move.doEdits();
        SbugsCompoundEdit qual = well.addLithInterval(new LithQualifier.Builder(db, 150, liths.getLithology(3034)).xPos(30));
        qual.doEdits();
        db.commit();

        // Read back in depth order: sand to 140, chalk 140–170, the qualifier at 150, then sand
        // from 170.
        List<LithBase> read = reopen(db).getWell(well.getWellID()).getLithIntervals();
        assertEquals(4, read.size());
        assertEquals(140, ((LithInterval) read.get(0)).getBaseDepth(), E);
        assertSame(chalk, read.get(1).getLithology());
        assertEquals(170, ((LithInterval) read.get(1)).getBaseDepth(), E);
        assertTrue(read.get(2) instanceof LithQualifier);
        assertEquals('Q', ((LithQualifier) read.get(2)).getType());
        assertEquals(170, read.get(3).getTopDepth(), E);

        // Undoing the move puts the chalk base back at 160 on the in-memory well.
        move.undo();
        assertEquals(160, ((LithInterval) well.getLithIntervals().get(1)).getBaseDepth(), E);
        well.addLithInterval(shale, 300, 400);
        // insertInterval at 250 fills the whole gap between the sandstone base (200) and the shale
        // top (300), so the second-to-last interval starts at 200.
        well.insertInterval(shale, 250); // fills the gap 200-300
        assertEquals(200, well.getLithIntervals().get(well.getLithIntervals().size() - 2).getTopDepth(), E);
        try {
            // 120 lies inside the sandstone, not in a gap, so the insert is refused.
            well.insertInterval(shale, 120);
            fail("inserted into an interval");
        } catch (SBException expected) {
        }
        // The qualified description of a lithology maps back to the same Lithology object.
        assertSame(chalk, liths.getLithologyFromDescription(liths.getQualifiedLithdesc(chalk)));
        assertSame(liths.getLithology(3034), liths.getLithologyFromDescription("calcareous (qualifier)"));
    }

    @Test
    public void workspaceWellStoresOnlyWhatItsLinkLacks() throws Exception {
        SBdb db = TestDb.login();
        Well well = newWell(db);
        well.getCasing().add(new CasingPoint(500, "13 3/8\"", null));
        db.commit();
        // A workspace built on db. Adding the stored well gives a WsWell linked to it, and
        // fillData loads data type 20 from the link.
        SBdb ws = new SBdb(db);
        WsWell wsWell = ws.addWellToWorkspace(well);
        wsWell.fillData(new HashSet<>(Collections.singletonList(20)));
        wsWell.getCasing().add(new CasingPoint(1200, "9 5/8\"", null));
        wsWell.getCasing().add(new CasingPoint(1500, "7\"", null));
        // After the status update, the 1200 and 1500 points are NOTSTORED and the 500 point from
        // the link is STORED.
        wsWell.updateCasingStatus(false);
        // Index 0 is the linked 500 point, since the list is kept in depth order.
        assertEquals(SbugsStatus.STORED, wsWell.getCasing().getList().get(0).getStatus());
        assertEquals(SbugsStatus.NOTSTORED, wsWell.getCasing().getList().get(1).getStatus());
        // With some points stored and some not, type 20 as a whole is PARTSTORED.
        assertEquals(SbugsStatus.PARTSTORED, wsWell.getDataMonitor(20, 'M', 0).getStatus());

        // Storing type 20 writes only the missing points, so the database then holds all three,
        // and the monitor shows STORED.
        wsWell.store(new HashSet<>(Collections.singletonList(20)));
        db.commit();
        assertEquals(3, reopen(db).getWell(well.getWellID()).getCasing().getList().size());
        assertEquals(SbugsStatus.STORED, wsWell.getDataMonitor(20, 'M', 0).getStatus());
        // Adding the same well a second time returns the existing workspace well.
        assertSame(wsWell, ws.addWellToWorkspace(well));
    }

    @Test
    public void asDrilledDepthsOfAWellDrilledInFeetAreInFeet() throws Exception {
        SBdb ws = new SBdb();
        WsWell well = new WsWell(ws, "a.dex", new WellHeader("Alpha", "A", 'W', 'F'));
        // The depth is converted from 1000 ft to metres before the sample is built.
        well.getSamples().add(new Sample(ws, 'W', util.DepthUtils.convToM(1000.0, 'F'), null, SampleType.CU, "", null));
        // The 'D' monitor reports the range in the well's drilled units, so the feet well shows
        // 1000.00 again.
        assertEquals("1: 1000.00 - 1000.00", well.getDataMonitor(1, 'D', 0).statusString());
    }
}
