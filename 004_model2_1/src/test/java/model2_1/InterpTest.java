/*
 * Checks the interpretation side of the model against fresh H2 databases: schemes of units and
 * surfaces, zones and events recorded in a well's version, composite standards and depth-age (LOC)
 * lines. Most tests build data through one SBdb, commit, then open a second session on the same
 * path with reopen and check what was read back there, so the checks cover both storing and
 * loading. The workspace tests copy a stored well into an SBdb made from the database one, add
 * data there and store it back. Version 0 of the database serves as the well interpretation
 * throughout.
 */
package model2_1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import util.InvalidFieldException;
import util.SBException;

/** Schemes, well interpretations, composite standards and depth-age lines, stored and read back. */
public class InterpTest {

    /**
     * Tolerance for comparing depths and ages read back from the database.
     */
    private static final double E = 1e-6;

    /**
     * Opens a separate SBdb on an existing database file and logs in as the seeded user, so the
     * checks read what was committed rather than the writing session's objects.
     */
    private static SBdb reopen(String path) throws Exception {
        SBdb db = new SBdb();
        db.connect("h2", path, "", "", "");
        db.login(TestDb.USER, TestDb.PASSWORD);
        return db;
    }

    /**
     * Every test records interpretations under the version at index 0.
     */
    private static InterpHdr version(SBdb db) throws Exception {
        return db.getInterp(0);
    }

    /**
     * Adds a cuttings sample at one depth with no base, and hands back the sample the well
     * returns, which tests then use as zone and event anchors.
     */
    private static Sample sample(Well well, double depth) throws Exception {
        return well.addSampleCopy(null, new Sample(well.getDataModel(), 'W', depth, null, SampleType.CU, "", null));
    }

    /** A chronostratigraphic scheme: Neogene 0-20 Ma and a stage whose base lies half way through it. */
    private static IGDScheme chronoScheme(SBdb db) throws Exception {
        // The scheme's details are stored first, before any unit is added to it.
        IGDScheme scheme = new IGDScheme(db, 3, "Chrono", null, null, 0);
        scheme.storeDetails();
        IGDUnitBase neogene = scheme.addUnit(new IGDUnit.Builder(db).abr("N").age(0, 20).name("Neogene").hier(2));
        IGDUnit.Builder stage = new IGDUnit.Builder(db).age(0, 0).name("Upper").hier(4);
        // The stage base is not given directly: it is set 50 percent of the way through Neogene.
        // With Neogene at 0-20 Ma, calcAge gives 10 Ma. After Neogene's base is moved to 40 Ma,
        // the stage reads back at 20 Ma.
        stage.ageRef(false, neogene.getUnitID()).ageVal(false, 50);
        stage.l_age_ref = neogene;
        stage.getigdAge(false).calcAge(neogene);
        scheme.addUnit(stage);
        db.addIGDScheme(scheme);
        return scheme;
    }

    @Test
    public void schemeWithUnitsAndSurfacesIsStoredAndDerivedAgesFollowTheirReference() throws Exception {
        String path = TestDb.create();
        SBdb db = reopen(path);
        IGDScheme chrono = chronoScheme(db);
        // A depositional sequence scheme of type 10 whose parent is the chrono scheme;
        // getSchemeChildren later finds it through that parent ID.
        IGDScheme seq = new IGDScheme(db, 10, "Sequences", null, IGDScheme.SequenceType.DEPOSITIONAL, chrono.getID());
        seq.storeDetails();
        seq.addSurface(new Surface.Builder(db).name("SB1").type(Surface.SurfaceType.SB).age(5));
        seq.addSurface(new Surface.Builder(db).name("K10").type(Surface.SurfaceType.MFS).magnitude(2).age(12.5));
        db.commit();
        try {
            // Unit names clash without regard to case, so 'neogene' is refused next to 'Neogene'.
            chrono.addUnit(new IGDUnit.Builder(db).age(1, 2).name("neogene"));
            fail("two units of one name");
        } catch (InvalidFieldException expected) {
        }
        // copyOf gives a builder holding the unit's current values. Only the base age is changed
        // to 40 Ma before updateUnit, which also moves the derived stage base from 10 to 20 Ma.
        IGDUnitBase.Builder longer = IGDUnitBase.Builder.copyOf(chrono.findUnitBase("Neogene"), db);
        ((IGDUnit.Builder) longer).age(false, 40);
        chrono.updateUnit(longer);
        db.commit();

        SBdb db2 = reopen(path);
        // Scheme lookup by name ignores case.
        IGDScheme read = db2.getIGDScheme("chrono", 3);
        assertEquals(Arrays.asList("Neogene", "Upper"), Arrays.asList(read.getUnitBases().get(0).getName(),
                read.getUnitBases().get(1).getName()));
        IGDUnit upper = read.findUnit("Upper");
        assertTrue(upper.isAgeDerived(false));
        assertEquals(20, upper.getLage(), E);
        // At 3 Ma both units apply: with the last argument true the hier 4 stage Upper is
        // returned, with false the hier 2 Neogene.
        assertSame(upper, read.findUnit(3.0, true, true));
        assertSame(read.findUnit("Neogene"), read.findUnit(3.0, true, false));
        IGDScheme seqRead = db2.getIGDSchemes(10).get(0);
        assertEquals(chrono.getID(), seqRead.getParentSchID());
        assertEquals(Arrays.asList("SB1", "K10"), Arrays.asList(seqRead.getSurfaces().get(0).getName(),
                seqRead.getSurfaces().get(1).getName()));
        // findSurface by age and type reaches K10 through its 12.5 Ma age, the same object the
        // name lookup gives.
        assertSame(seqRead.getSurface("K10", Surface.SurfaceType.MFS), seqRead.findSurface(12.5, Surface.SurfaceType.MFS));
        assertEquals("K10 MFS", seqRead.getSurface("K10", null).toString(true));
        assertEquals(Collections.singletonList(seqRead), db2.getSchemeChildren(read.getID()));
    }

    @Test
    public void zonesAndEventsOfAWellVersionAreStoredAndReadBack() throws Exception {
        String path = TestDb.create();
        SBdb db = reopen(path);
        IGDScheme chrono = chronoScheme(db);
        Well well = db.addWell("W1", new WellHeader("Well 1", "W1", 'W', 'M'));
        Sample s100 = sample(well, 100);
        Sample s200 = sample(well, 200);
        WellInterp interp = well.getAddInterp(version(db));
        // A zone of scheme type 3 from s100 to s200 whose top names the Neogene unit and whose
        // base is the free text 'Paleogene'. bnd(false, 4) sets the side that
        // isUnconformable(false) later reports as unconformable.
        interp.addZone(well, new IGDIntervalZone.Builder(db, 3, s100, s200, 2, chrono.getID())
                .uppZone(chrono.findUnitBase("Neogene").getUnitID()).lowInf("Paleogene").bnd(false, 4));
        SBEvent lo = db.addSBEvent(new SBEvent.Builder().name("LO Globigerina"));
        interp.addEvent(well, new WellEvent.Builder(lo, SBEvent.EventType.TOP, s100).confidence(AgeConfidence.PROBABLE));
        try {
            // lo was added as a paired event, so only TOP or BASE is accepted for it and SINGLE is
            // refused.
            interp.addEvent(well, new WellEvent.Builder(lo, SBEvent.EventType.SINGLE, s200));
            fail("a paired event as a single event");
        } catch (InvalidFieldException expected) {
        }
        // One fault is put on each of the two samples in version 0, so the merge check below
        // reports a conflict naming faults.
        Fault fault = new Fault(db, well.getWellID(), 0, s100, IGDIntervalZone.Boundary.FAULT, 10, "F", new Audit());
        fault.store();
        new Fault(db, well.getWellID(), 0, s200, IGDIntervalZone.Boundary.FAULT, 10, "F", new Audit()).store();
        db.commit();
        // a sample holds one fault per version: samples with faults in one version are not merged
        assertTrue(well.mergeSampleCheckConflicts(s100.getSampID(), s200.getSampID()).contains("fault"));
        // Only the fault on s100 is deleted; the one on s200 stays with what becomes the zone's
        // base sample.
        fault.delete();
        db.commit();

        SBdb db2 = reopen(path);
        Well read = db2.getWell(well.getWellID());
        WellInterp readInterp = read.getAddInterp(db2.getInterp(0));
        read.loadInterp(readInterp);
        List<IGDIntervalZone> zones = readInterp.getIGDList(3);
        assertEquals(1, zones.size());
        IGDIntervalZone zone = zones.get(0);
        // toString gives full unit names. toString(true) uses a unit's abbreviation where it has
        // one, so Neogene shows as N while the free-text Paleogene stays whole.
        assertEquals("Neogene - Paleogene", zone.toString());
        assertEquals("N - Paleogene", zone.toString(true));
        assertEquals(100, zone.getTopSample().getDepth(), E);
        assertEquals(200, zone.getBaseSample().getDepth(), E);
        assertTrue(zone.isUnconformable(false));
        assertEquals(1, readInterp.getEvents().size());
        WellEvent event = readInterp.getEvents().get(0);
        assertEquals("LO Globigerina", event.getEvent().getName());
        assertSame(SBEvent.EventType.TOP, event.getTypeObj());
        assertSame(AgeConfidence.PROBABLE, event.getConfidence());
        assertSame(zone.getTopSample(), event.getSample());
        assertEquals(10, readInterp.getSampleDataType(zone.getBaseSample()));

        // merging the zone's top sample into its base carries the zone's top and the event along
        Sample base = zone.getBaseSample();
        // Merging moves the zone top and the event from the 100 sample onto the 200 sample both in
        // this session's objects and in storage, as the checks here and in a fresh session show.
        read.mergeSamples(zone.getTopSample(), base);
        db2.commit();
        assertSame(base, zone.getTopSample());
        assertSame(base, event.getSample());
        Well merged = reopen(path).getWell(well.getWellID());
        WellInterp mergedInterp = merged.getAddInterp(merged.getDataModel().getInterp(0));
        merged.loadInterp(mergedInterp);
        assertEquals(200, mergedInterp.getIGDList(3).get(0).getTopSample().getDepth(), E);
        assertEquals(200, mergedInterp.getEvents().get(0).getSample().getDepth(), E);

        // deleteZones removes the zone from storage; a fresh session then finds no zone of type 3.
        readInterp.deleteZones(read, zones);
        db2.commit();
        read = reopen(path).getWell(well.getWellID());
        readInterp = read.getAddInterp(read.getDataModel().getInterp(0));
        read.loadInterp(readInterp);
        assertTrue(readInterp.getIGDList(3).isEmpty());
    }

    @Test
    public void compositeStandardConvertsUnitsToAgesAndKeepsTopsAboveBases() throws Exception {
        String path = TestDb.create();
        SBdb db = reopen(path);
        SBEvent lo = db.addSBEvent(new SBEvent.Builder().name("Taxon A"));
        SBEvent ash = db.addSBEvent(new SBEvent.Builder().name("Ash").isSingle(true));
        // CS1 maps CSU 0-100 linearly onto 10-20 Ma, so age = 10 + CSU / 10. For example, CSU 50
        // gives 15 Ma and CSU 20 gives 12 Ma.
        CompositeStandard std = db.addCompositeStandard("CS1", 10, 20, 0, 100, false, Arrays.asList(
                new CompositeStandardEvent.Builder().event(lo).type(SBEvent.EventType.TOP).csu(20.0),
                new CompositeStandardEvent.Builder().event(lo).type(SBEvent.EventType.BASE).csu(60.0),
                new CompositeStandardEvent.Builder().event(ash).type(SBEvent.EventType.SINGLE).csu(50.0)), null, 0);
        db.commit();
        try {
            // validateBuilders checks builders without storing them; ash was added as a single
            // event, so it cannot be a top.
            CompositeStandard.validateBuilders(Arrays.asList(
                    new CompositeStandardEvent.Builder().event(ash).type(SBEvent.EventType.TOP)), db);
            fail("a single event as a top");
        } catch (InvalidFieldException expected) {
        }

        SBdb db2 = reopen(path);
        CompositeStandard read = db2.getCompositeStandard(std.getStdID());
        read.loadEvents();
        assertEquals(3, read.getEvents().size());
        assertEquals(15, read.getAge(50), E);
        CompositeStandardEvent top = read.getEvent(lo.getEvID(), SBEvent.EventType.TOP);
        assertEquals(12, read.getAge(top.getCSU()), E);
        // getEventsByCSU(true) lists events by ascending CSU: the top at 20, the ash at 50 and the
        // base at 60.
        assertEquals(Arrays.asList("Top Taxon A", "Event Ash", "Base Taxon A"), Arrays.asList(
                read.getEventsByCSU(true).get(0).toString(), read.getEventsByCSU(true).get(1).toString(),
                read.getEventsByCSU(true).get(2).toString()));
        try {
            // The top of Taxon A may not lie below its base at CSU 60: 70 is refused, while 30 is
            // accepted and stored.
            read.updateEventCsu(top, 70);
            fail("top moved below its base");
        } catch (SBException expected) {
        }
        read.updateEventCsu(top, 30);
        db2.commit();
        assertEquals(30, reopenStd(path, std.getStdID()).getEvent(lo.getEvID(), SBEvent.EventType.TOP).getCSU(), E);
    }

    /**
     * Reads the standard through a fresh session and loads its events before they are looked up.
     */
    private static CompositeStandard reopenStd(String path, int stdID) throws Exception {
        CompositeStandard std = reopen(path).getCompositeStandard(stdID);
        std.loadEvents();
        return std;
    }

    @Test
    public void depthAgeLineGivesAgesAtDepthsAcrossAnUnconformity() throws Exception {
        String path = TestDb.create();
        SBdb db = reopen(path);
        Well well = db.addWell("W1", new WellHeader("Well 1", "W1", 'W', 'M'));
        WellInterp interp = well.getAddInterp(version(db));
        // Nodes are depth and age pairs: 1000/10, 2000/20, 2000/30 and 3000/40. The two nodes at
        // depth 2000 make a jump from 20 to 30 Ma, which comes back as one disconformity.
        interp.addLOCNode(1000, 10, 3, well.getWellID());
        interp.addLOCNode(2000, 20, 3, well.getWellID());
        interp.addLOCNode(2000, 30, 4, well.getWellID());
        interp.addLOCNode(3000, 40, 3, well.getWellID());
        try {
            // A negative age is refused; the line stays at four nodes.
            interp.addLOCNode(3500, -1, 3, well.getWellID());
            fail("a negative age");
        } catch (InvalidFieldException expected) {
        }
        db.commit();

        Well read = reopen(path).getWell(well.getWellID());
        WellInterp readInterp = read.getAddInterp(read.getDataModel().getInterp(0));
        read.loadInterp(readInterp);
        LOC loc = readInterp.getLOC();
        // 1500 lies half way from 1000 to 2000, giving 15 Ma. At 2000 the upper age, 20, is taken.
        // 2500 lies half way from 30 Ma at 2000 to 40 Ma at 3000, giving 35.
        assertEquals(15, loc.getAge(1500, false), E);
        assertEquals(20, loc.getAge(2000, false), E);
        assertEquals(35, loc.getAge(2500, false), E);
        // Above the first node the line gives -1 unless extrapolation is asked for. With it, the
        // first segment's slope of 0.01 Ma per depth unit gives 10 - 500 times 0.01 = 5.
        assertEquals(-1, loc.getAge(500, false), E);
        assertEquals(5, loc.getAge(500, true), E);
        // getDepths returns each depth at which the line reaches the given age, here only 1500.
        assertArrayEquals(new double[]{1500}, loc.getDepths(15), E);
        assertEquals(1, loc.getDisconformities().length);
        assertArrayEquals(new double[]{20, 30}, loc.getDisconformities()[0].getAges(), E);
        // Ages here never decrease with depth, so getReversals gives null.
        assertNull(loc.getReversals());
        assertFalse(loc.getNodes().isEmpty());
    }

    @Test
    public void workspaceZonesAndEventsAreStoredAgainstTheStoredSamples() throws Exception {
        String path = TestDb.create();
        SBdb db = reopen(path);
        IGDScheme chrono = chronoScheme(db);
        SBEvent lo = db.addSBEvent(new SBEvent.Builder().name("Taxon A"));
        Well well = db.addWell("W1", new WellHeader("Well 1", "W1", 'W', 'M'));
        db.commit();
        // An SBdb built from db serves as a workspace. The well, version, scheme and event are
        // copied into it with addWellToWorkspace and the fill methods before the zone and event
        // refer to them.
        SBdb ws = new SBdb(db);
        WsWell wsWell = ws.addWellToWorkspace(well);
        Sample top = sample(wsWell, 1000), base = sample(wsWell, 1100);
        WellInterp interp = wsWell.getAddInterp(ws.fillInterp(version(db)));
        IGDScheme wsChrono = ws.fillIGDScheme(db, chrono.getID());
        interp.addZone(wsWell, new IGDIntervalZone.Builder(ws, 3, top, base, 2, wsChrono.getID())
                .uppZone(wsChrono.findUnitBase("Neogene").getUnitID()));
        interp.addEvent(wsWell, new WellEvent.Builder(ws.fillEvent(db, lo), SBEvent.EventType.TOP, base));
        // store writes the workspace well back for the listed data kinds, and the zone and event
        // end up attached to the database samples created for top and base.
        wsWell.store(new HashSet<>(Arrays.asList(1, 10, 16)));
        db.commit();

        Well read = reopen(path).getWell(well.getWellID());
        WellInterp readInterp = read.getAddInterp(read.getDataModel().getInterp(0));
        read.loadInterp(readInterp);
        // Samples read back are in depth order, so index 0 is the 1000 sample and index 1 the 1100
        // sample.
        assertSame(read.getSamples().get(0), readInterp.getIGDList(3).get(0).getTopSample());
        assertSame(read.getSamples().get(1), readInterp.getEvents().get(0).getSample());
    }

    @Test
    public void replacingAWellDeletesTheEventsOfItsUnmatchedDefaultVersionButNoSamples() throws Exception {
        SBdb db = TestDb.login();
        SBEvent lo = db.addSBEvent(new SBEvent.Builder().name("Taxon A"));
        Well well = db.addWell("W1", new WellHeader("Well 1", "W1", 'W', 'M'));
        well.getAddInterp(version(db)).addEvent(well, new WellEvent.Builder(lo, SBEvent.EventType.TOP, sample(well, 1000)));
        db.commit();
        SBdb ws = new SBdb(db);
        WsWell wsWell = ws.addWellToWorkspace(well);
        // Adds a new Default version in the workspace well, one not matched to the database well's
        // version.
        wsWell.getAddInterp(ws.addInterp("Default", 0)); // as a file import makes it
        // With these data kinds, deleteLinkData removes the database well's event but keeps its
        // one sample, as the row counts below show.
        wsWell.deleteLinkData(new HashSet<>(Arrays.asList(1, 16)));
        db.commit();
        for (String table : new String[]{"EVENTS", "SAMPLES"}) {
            try (java.sql.ResultSet rs = db.getDatabase().createStatement().executeQuery("SELECT count(*) FROM " + table)) {
                rs.next();
                assertEquals(table, table.equals("EVENTS") ? 0 : 1, rs.getInt(1));
            }
        }
    }
}
