/*
 * Checks samples, analyses and taxa against fresh H2 databases. It covers sample depth rules and
 * edits, and counted and semi-quantitative occurrences under an analyst header. It also covers
 * analyst and abundance-scheme links between a workspace and the database, and taxon groups, sets
 * and synonymy. Most tests write through one SBdb, commit, and read through a new session from
 * reopen, so stored state is checked and not only objects in memory. The taxon helper adds a
 * category and genus on first use and reuses them afterwards.
 */
package model2_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.undo.UndoableEdit;

import org.junit.Test;

import model2_1.api.Discipline;

import util.InvalidFieldException;
import util.SBException;

public class SamplesTaxaTest {

    /** A second session on the same database, to see what was stored. */
    private static SBdb reopen(String path) throws Exception {
        SBdb db = new SBdb();
        db.connect("h2", path, "", "", "");
        db.login(TestDb.USER, TestDb.PASSWORD);
        return db;
    }

    /**
     * Adds a sample with a top and an optional base, returning the sample the well hands back from
     * addSampleCopy.
     */
    private static Sample sample(Well well, Double top, Double base, SampleType type) throws Exception {
        return well.addSampleCopy(null, new Sample(well.getDataModel(), 'W', top, base, type, "", null));
    }

    @Test
    public void samplesOfAWellAreAddedEditedAndDeletedWithTheirDepthRules() throws Exception {
        String path = TestDb.create();
        SBdb db = reopen(path);
        Well well = db.addWell("W1", new WellHeader("Well 1", "W1", 'W', 'M'));
        well.getSamples();
        Sample range = sample(well, 100d, 110d, SampleType.CU);
        Sample single = sample(well, 50d, null, SampleType.CO);
        db.commit();
        // the depth of a range is its base, or its top when the database uses sample tops
        assertEquals(110, range.getDepth(), 0);
        assertEquals(50, single.getDepth(), 0);
        // Switching to sample tops makes the range report its top, 100; the 50 sample still sorts
        // first.
        db.setSampleTops(true, false);
        assertEquals(100, range.getDepth(), 0);
        assertEquals(Arrays.asList(single, range), well.getSamples());

        // The builder replaces top, base, type and label of the existing range sample.
        well.updateSample(range, new Sample.Builder().topDepth(100d).baseDepth(120d).type(SampleType.SC).label("edited"));
        well.deleteSamples(new ArrayList<>(Collections.singletonList(single)));
        db.commit();
        // Read through a new session, only the edited range remains.
        List<Sample> stored = reopen(path).getWell(well.getWellID()).getSamples();
        assertEquals(1, stored.size());
        // toString('M') prints top and base to two decimals, then the type and the label.
        assertEquals("100.00-120.00 SC edited", stored.get(0).toString('M'));
        // 120 m in feet is 120 / 0.3048, about 393.70.
        assertEquals(393.7, stored.get(0).getBaseDepth('F'), 0.01);
        // getSample finds a sample by its exact top, base and type.
        assertNotNull(well.getSample(100d, 120d, SampleType.SC));

        // a top below the base is refused
        try {
            well.updateSample(range, new Sample.Builder().topDepth(130d).baseDepth(120d).type(SampleType.SC));
            fail("top below base");
        } catch (SBException expected) {
        }
        // log sample depths take the LOGPREC precision, 1 to 3 decimal places
        SampleType.setLogDp(3);
        // 1234.5678 rounded to 3 decimal places gives 1234.568.
        assertEquals("1234.568", Sample.roundSampleDepth(1234.5678, SampleType.LOG));
        try {
            SampleType.setLogDp(4);
            fail("4 decimal places");
        } catch (InvalidFieldException expected) {
            // A refused precision leaves the previous setting of 3 in place.
            assertEquals(3, SampleType.LOG.getPrecision());
        }
        // Sets the shared log precision back to 1, so no later test runs with 3.
        SampleType.setLogDp(1);
    }

    @Test
    public void occurrencesAndCountsAreRecordedUnderAnAnalystHeader() throws Exception {
        String path = TestDb.create();
        SBdb db = reopen(path);
        Taxon taxon = taxon(db, "MF", "Globigerina", "bulloides");
        Taxon other = taxon(db, "MF", "Globigerina", "falconensis");
        // Abundance scheme 1 has classes R 1-2, F 5-8 and C 20-30, in that order.
        db.getDatabase().createStatement().executeUpdate("INSERT INTO ABNSCHME VALUES (1,'RFC');"
                + "INSERT INTO ABNSCHMBR VALUES (1,0,'R','Rare',1,2),(1,1,'F','Few',5,8),(1,2,'C','Common',20,30)");
        Well well = db.addWell("W1", new WellHeader("Well 1", "W1", 'W', 'M'));
        well.getSamples();
        Sample sample = sample(well, 100d, 110d, SampleType.CU);
        // The abundance scheme ID 1 in this call ties the header's analyses to the scheme inserted
        // above.
        AnalystHeader hdr = well.addAnalystHeader("SYS", 'M', 1, null, null, null, null, "", 0, 1, null);
        Smpdtl dtl = sample.addDtl(well.getWellID(), hdr, Smpdtl.AnalysisType.PREPARED, "", "", "", 0f, 1f, 1f, 2f, 0, 0, 0);
        // The first taxon is counted as 2/5/1 across three size fractions.
        TaxonOcc occ = dtl.insertOccurrence(new TaxonOcc.Builder(db, taxon, false, false, 0).count(2, 5, 1), well.getWellID())
                .getOccurrence();
        // This increment raises the middle count from 5 to 8, giving 2/8/1 and a total of 11. The
        // returned edit can undo it.
        UndoableEdit more = dtl.incrementOcc(well.getWellID(), sample.getSampID(), occ, 2, 3, true);
        TaxonOcc semiQuant = dtl.insertOccurrence(new TaxonOcc.Builder(db, other, true, false, 0).subjAbund("R"),
                well.getWellID()).getOccurrence();
        // For the semi-quantitative taxon the step moves its class one up, from R to F.
        dtl.incrementOcc(well.getWellID(), sample.getSampID(), semiQuant, 0, 1, false);
        db.commit();

        // 19 is 11 counted for the first taxon plus 8 derived from class F, the top of its 5-8
        // range.
        assertEquals(19, occ.getTotalCount() + semiQuant.getDerivedCount(db.getAbnScheme(1, false)));
        assertEquals(12, occ.getTotalCount(dtl.getCoarse(), dtl.getMedium(), dtl.getFine()), 0);
        assertEquals("F", semiQuant.getSubAbund());
        assertEquals(11, dtl.getTotalCount(true));
        assertEquals("F", well.hasSemiQuantData(hdr));
        // the same taxon with the same flags cannot be recorded twice
        try {
            // Same taxon and same two flags as the first occurrence, so the insert is refused.
            dtl.insertOccurrence(new TaxonOcc.Builder(db, taxon, false, false, 0), well.getWellID());
            fail("duplicate occurrence");
        } catch (SBException expected) {
        }
        Smpdtl stored = reopen(path).getWell(well.getWellID()).getSamples().get(0).getAnalysis(hdr.getAnalyID());
        // The split count read through a new session shows the increment was stored: 2/8/1.
        assertEquals("2/8/1", stored.getFss(stored.getDatabase().getTaxon(taxon.getSpecID()), false, 'P', 0).getSplitCountString());

        // Undoing restores the middle count to 5 both in memory and in storage.
        more.undo();
        assertEquals(5, occ.getMedium());
        assertEquals("2/5/1", reopen(path).getWell(well.getWellID()).getSamples().get(0).getAnalysis(hdr.getAnalyID())
                .getOccurSorted(Smpdtl.SortOrder.SORT_ABUND).get(0).getSplitCountString());
    }

    @Test
    public void workspaceAnalysesAreStoredUnderTheUserTheirAnalystIsMatchedTo() throws Exception {
        String path = TestDb.create();
        SBdb db = reopen(path);
        Well well = db.addWell("W1", new WellHeader("Well 1", "W1", 'W', 'M'));
        db.commit();
        SBdb ws = new SBdb(db);
        WsWell wsWell = ws.addWellToWorkspace(well);
        // The workspace user AB is linked to the database's seeded user. Storing the workspace
        // well therefore records the header under that user's name rather than AB.
        ws.addUser("AB", "A Bee", "", Discipline.MICRO, Color.black, null, 0).setLink(db.getUser(TestDb.USER));
        AnalystHeader hdr = AnalystHeader.insert(wsWell, "AB", 'M', 1, null, null, null, null, "", 0, 0, null);
        wsWell.getAnalystHeaders().add(hdr);
        sample(wsWell, 100d, null, SampleType.CU).addDtl(wsWell.getWellID(), hdr, Smpdtl.AnalysisType.PREPARED, "", "", "", 0f, 0f,
                0f, 0f, 0, 0, 0);
        wsWell.store(new HashSet<>(Arrays.asList(1, 2)));
        db.commit();
        assertEquals(TestDb.USER, reopen(path).getWell(well.getWellID()).getAnalystHeaders().get(0).getAnalyst());
    }

    @Test
    public void workspaceCopiesOfAnalysesBringTheirAnalystAndAbundanceScheme() throws Exception {
        SBdb db = TestDb.login();
        Well well = db.addWell("W1", new WellHeader("Well 1", "W1", 'W', 'M'));
        Userdef analyst = db.addUser("AB", "A Bee", "", Discipline.MICRO, Color.black, null, 0);
        AbnScheme rare = new AbnScheme(db, 1, "Rare");
        rare.addClass("R", "Rare", 1, 2);
        rare.store();
        AnalystHeader hdr = AnalystHeader.insert(well, "AB", 'M', 1, null, null, null, null, "", 0, rare.getID(), null);
        well.getAnalystHeaders().add(hdr);
        sample(well, 100d, null, SampleType.CU).addDtl(well.getWellID(), hdr, Smpdtl.AnalysisType.PREPARED, "", "", "", 0f, 0f,
                0f, 0f, 0, 0, 0);
        db.commit();
        // fillData copies the analyses for data kinds 1 and 2 into the workspace. It brings along
        // the abundance scheme and the user the header names, each linked back to its database
        // object.
        WsWell wsWell = new SBdb(db).addWellToWorkspace(well);
        wsWell.fillData(new HashSet<>(Arrays.asList(1, 2)));
        // a workspace file of the well names them, so that an import of it can match them
        assertSame(db.getAbnScheme(rare.getID(), false), wsWell.getDataModel().getAbnScheme(rare.getID(), false).getLink());
        assertSame(analyst, wsWell.getDataModel().getUser("AB").getLink());
    }

    /**
     * Adds category cat with the MICRO discipline when it is absent. It reuses the genus when
     * lookupGenus finds one, adds it otherwise, then adds the species.
     */
    private static Taxon taxon(SBdb db, String cat, String genus, String species) throws Exception {
        if (db.getCategory(cat) == null) {
            db.addCategory(cat, Discipline.MICRO, "Forams", Color.black);
        }
        Genus.Builder gb = new Genus.Builder().category(db.getCategory(cat)).genusName(genus);
        Genus[] genera = db.lookupGenus(gb);
        return db.addTaxon(new Taxon.Builder().genus(genera != null ? genera[0] : db.addGenus(gb)).species(species));
    }

    @Test
    public void taxaAndGeneraHaveGroupsSetsAndSynonymy() throws Exception {
        String path = TestDb.create();
        SBdb db = reopen(path);
        Taxon bulloides = taxon(db, "MF", "Globigerina", "bulloides");
        Taxon junior = taxon(db, "MF", "Globigerina", "bulloidea");
        Taxon menardii = taxon(db, "MF", "Globorotalia", "menardii");
        // Species lookup ignores case in the genus and species names.
        assertSame(bulloides, db.lookupSpecies("MF", "globigerina", "", "BULLOIDES", "", null, null, null, null, null, null, null,
                null)[0]);
        // 'Globo' occurs in Globorotalia but not in Globigerina, so one genus is found.
        assertEquals(1, db.searchGenera(new Genus.Builder().genusName("Globo")).size());
        // a genus needs a name
        try {
            // A name of only blanks counts as empty.
            new Genus.Builder().category(db.getCategory("MF")).genusName(" ").verify();
            fail("empty genus name");
        } catch (InvalidFieldException expected) {
        }

        TxGroup group = db.addTxGroup("Planktics", null, Color.red.getRGB(), 0);
        group.addTaxa(Collections.singletonList(bulloides));
        group.addGenera(Collections.singletonList(menardii.getGenus()));
        // Adding a genus to the group brings in its taxa, so menardii is listed with bulloides.
        assertEquals(Arrays.asList(bulloides, menardii), db.getTxGroupTaxa(group));
        // a second group of the same name is refused
        assertNotNull(db.isTxGroupNameAllowed("PLANKTICS", 0));
        try {
            db.addTxGroup("planktics", null, 0, 0);
            fail("duplicate group name");
        } catch (SBException expected) {
        }

        // the synonymy dialog with only a preferred name hands on that name's (no) synonyms
        db.updateSynonymy(1, junior, bulloides, Collections.emptyList());
        assertTrue(group.isMember(junior.getSpecID(), 1));
        assertFalse(group.isMember(junior.getSpecID(), 0));
        // Set 1 is inserted as raw rows with the group as its member, for getSets to report after
        // reopening.
        db.update("INSERT INTO GROUPSET VALUES (1,'Set','',NULL,NULL)");
        db.update("INSERT INTO SETMBR VALUES (1,?,1)", group.getID());
        db.commit();

        SBdb again = reopen(path);
        TxGroup stored = again.getTxGroup(group.getID());
        assertEquals(Color.red, stored.getColour());
        assertEquals(Collections.singletonList("Set"), stored.getSets());
        assertEquals(bulloides.getSpecID(), again.getTaxon(junior.getSpecID()).getPreferred(1).getSpecID());
        assertEquals(1, again.getSynonymy(1, bulloides.getSpecID()).size());

        // Deleting the junior synonym removes it from storage, and bulloides then reports no
        // preferred name in synonymy 1.
        db.deleteSpecies(Collections.singletonList(junior.getSpecID()), true, null, false);
        db.commit();
        assertNull(reopen(path).getTaxon(junior.getSpecID()));
        assertNull(bulloides.getPreferred(1));

        // a deleted group's permissions go with it, and are not passed to the next group
        group.setPermissions(db, 1, Collections.singletonList(1));
        db.deleteTxGroup(group);
        // The new group starts with an empty ACL even though permissions were granted to the
        // deleted one.
        assertTrue(db.addTxGroup("Benthics", null, 0, 0).getACL(db).isEmpty());
    }
}
