/*
 * Tests for the taxonomic database dialogs that merge taxa and events, delete unused taxa, give
 * numeric codes, keep notes and edit an analysis's taxon total. Helpers build taxa and analyses
 * and read table rows back as comma-joined strings, so the results can be compared as plain lists.
 * Actions that raise message boxes run inside an Answerer. Its background thread polls the open
 * windows every 50 ms and answers each new message box once on the event thread, so a click that
 * waits on a box can return. The Answerer must be closed to stop the polling.
 */
package rensaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static rensaza.SharedDialogsTest.find;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import ixtenix.core.ChartManager;

import rensaza.samplesandinterps.taxonoccurrences.DialogTaxonOccurrences;
import rensaza.table.AnalysisTaxonTotal;

import model2_1.AnalystHeader;
import model2_1.Genus;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SampleType;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.TestDb;
import model2_1.TxGroup;
import model2_1.Well;
import model2_1.WellHeader;
import model2_1.api.Discipline;

/**
 * Jobs of the taxonomic database window done in its dialogs: merging taxa and events, deleting
 * unused taxa, numeric codes, and references and notes.
 */
public class TaxaDialogsTest {

    /**
     * Stands in for the user: answers every message box that shows up (Yes, or OK) and records its
     * text; hands any other dialog, once, to the handler on the event thread.
     */
    static class Answerer implements AutoCloseable {
        /**
         * Synchronized because the polling thread adds messages while the test thread reads them.
         */
        final List<String> messages = Collections.synchronizedList(new ArrayList<>());
        /**
         * Volatile so that close, called on the test thread, is seen by the polling loop.
         */
        private volatile boolean running = true;
        /**
         * This holds both dialogs and option panes. Each is handled once even though it stays
         * visible over several polls. Weak keys let windows that have been thrown away be
         * collected.
         */
        private final java.util.Set<Object> seen = Collections.newSetFromMap(new java.util.WeakHashMap<>());

        Answerer() {
            this(d -> { });
        }

        Answerer(java.util.function.Consumer<JDialog> handler) {
            Thread t = new Thread(() -> {
                while (running) {
                    for (Window w : Window.getWindows()) {
                        // Dialogs that WellsWindowTest.ready does not yet accept are skipped and
                        // looked at again on the next poll.
                        if (!(w instanceof JDialog) || !WellsWindowTest.ready(w)) {
                            continue;
                        }
                        JOptionPane pane = first(((JDialog) w).getContentPane(), JOptionPane.class);
                        // A dialog with no option pane goes to the handler only on its first
                        // sighting, and the handler runs on the event thread.
                        if (pane == null && seen.add(w)) {
                            javax.swing.SwingUtilities.invokeLater(() -> handler.accept((JDialog) w));
                        } else if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE && seen.add(pane)) {
                            messages.add(String.valueOf(pane.getMessage()));
                            // A choice of named buttons (the web services question) is declined.
                            Object answer = pane.getOptions() != null && Arrays.asList(pane.getOptions()).contains("Decline") ? "Decline"
                                    : JOptionPane.YES_OPTION;
                            // Setting the value on the event thread is what closes a box made by
                            // JOptionPane's own dialog methods.
                            javax.swing.SwingUtilities.invokeLater(() -> pane.setValue(answer));
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread, in the same way as close.
                        return;
                    }
                }
            });
            // As a daemon, the poller cannot keep the JVM alive if close is never called.
            t.setDaemon(true);
            t.start();
        }

        @Override
        public void close() {
            // Polling stops at the next check of the loop. The recorded messages stay readable
            // after close.
            running = false;
        }
    }

    static <T extends java.awt.Component> T first(Container c, Class<T> type) {
        List<T> list = find(c, type);
        // Returns null rather than throwing when c holds no component of the type.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Clicks only the first button, in layout order, whose text equals the given text exactly. If
     * no button matches, it throws instead of passing silently.
     */
    static void click(Container c, String text) {
        for (javax.swing.AbstractButton b : find(c, javax.swing.AbstractButton.class)) {
            if (text.equals(b.getText())) {
                b.doClick();
                return;
            }
        }
        throw new IllegalArgumentException("No button: " + text);
    }

    static Taxon taxon(SBdb db, String genus, String species) throws Exception {
        // The MF category is made on first use only, so later calls add their genera under the
        // same category.
        if (db.getCategory("MF") == null) {
            db.addCategory("MF", Discipline.MICRO, "Forams", Color.black);
        }
        Genus.Builder gb = new Genus.Builder().category(db.getCategory("MF")).genusName(genus);
        Genus[] genera = db.lookupGenus(gb);
        // The first matching genus is reused, so calling this twice with the same names gives two
        // distinct taxa under one genus. The merge test relies on this.
        return db.addTaxon(new Taxon.Builder().genus(genera != null ? genera[0] : db.addGenus(gb)).species(species));
    }

    /** An analysis of a new sample of the well, for recording occurrences. */
    static Smpdtl analysis(Well well, double depth) throws Exception {
        well.getSamples();
        Sample sample = well.addSampleCopy(null, new Sample(well.getDataModel(), 'W', depth, null, SampleType.CU, "", null));
        // The first existing analyst header is reused; a header is added only when the well has
        // none.
        AnalystHeader hdr = well.getAnalystHeaders().isEmpty()
                ? well.addAnalystHeader("SYS", 'M', 1, null, null, null, null, "", 0, 0, null) : well.getAnalystHeaders().get(0);
        return sample.addDtl(well.getWellID(), hdr, Smpdtl.AnalysisType.PREPARED, "", "", "", 0f, 1f, 1f, 1f, 0, 0, 0);
    }

    static List<String> rows(SBdb db, String sql, Object... args) throws SQLException {
        List<String> list = new ArrayList<>();
        // Both the statement and the result set are closed, even when a read fails.
        try (PreparedStatement ps = db.prepare(sql, args); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // A NULL column is appended as the text "null", since StringBuilder appends a
                    // null String that way.
                    sb.append(i > 1 ? "," : "").append(rs.getString(i));
                }
                list.add(sb.toString());
            }
        }
        return list;
    }

    @Test
    public void mergingTaxaPassesOccurrencesGroupsAndEventsToTheKeptTaxon() throws Exception {
        SBdb db = TestDb.login();
        Taxon kept = taxon(db, "Globigerina", "bulloides");
        Taxon merged = taxon(db, "Globigerina", "bulloides");
        Well well = db.addWell("W1", new WellHeader("Well 1", "W1", 'W', 'M'));
        Smpdtl dtl = analysis(well, 100);
        // Kept has 2 in situ, and merged has 3 in situ and 1 reworked, in the same analysis. After
        // the merge, in situ gives 2 + 3 = 5 and reworked stays at 1.
        dtl.insertOccurrence(new TaxonOcc.Builder(db, kept, false, false, 0).count(2), well.getWellID());
        dtl.insertOccurrence(new TaxonOcc.Builder(db, merged, false, false, 0).count(3), well.getWellID());
        dtl.insertOccurrence(new TaxonOcc.Builder(db, merged, true, false, 0).count(1), well.getWellID());
        TxGroup group = db.addTxGroup("Planktics", null, 0, 0);
        group.addTaxa(Collections.singletonList(merged));
        SBEvent keptLO = db.addSBEvent(new SBEvent.Builder().name("LO G. bulloides").taxon(kept));
        SBEvent mergedLO = db.addSBEvent(new SBEvent.Builder().name("LO G. bulloides").taxon(merged));
        SBEvent mergedFO = db.addSBEvent(new SBEvent.Builder().name("FO G. bulloides").taxon(merged));
        // The merged taxon's LO event gets a pick, to check that the pick follows the merge.
        db.update("INSERT INTO EVENTS (well_id,interp_id,ev_id,ev_type) VALUES (?,1,?,'TOP')", well.getWellID(), mergedLO.getEvID());
        db.commit();

        DialogMergeTaxa dialog = new DialogMergeTaxa((Window) null, false, db, Arrays.asList(merged, kept), kept, new ChartManager(db));
        try (Answerer answerer = new Answerer()) {
            click(dialog.getContentPane(), "Merge");
        }
        assertTrue(dialog.isOK());
        assertNull(db.getTaxon(merged.getSpecID()));
        // counts of one occurrence type in one analysis are added together
        assertEquals(Arrays.asList("N,5", "Y,1"), rows(db, "SELECT reworked,medium FROM TAXONOCC WHERE spec_id=? ORDER BY reworked",
                kept.getSpecID()));
        assertTrue(rows(db, "SELECT * FROM TAXONOCC WHERE spec_id=?", merged.getSpecID()).isEmpty());
        assertTrue(group.isMember(kept.getSpecID(), 0));
        // the event of the same name is merged into the kept taxon's, the other one moves to it
        assertEquals(Arrays.asList(keptLO.getEvID() + ",TOP"), rows(db, "SELECT ev_id,ev_type FROM EVENTS"));
        // Both kept events now belong to the kept taxon, and none are left on the merged one.
        assertEquals(Arrays.asList(keptLO.getEvID() + "," + kept.getSpecID(), mergedFO.getEvID() + "," + kept.getSpecID()),
                rows(db, "SELECT ev_id,spec_id FROM EVENTDIC ORDER BY ev_id"));
    }

    @Test
    public void mergingEventsMovesPicksAndDropsOnesTheKeptEventHas() throws Exception {
        SBdb db = TestDb.login();
        SBEvent kept = db.addSBEvent(new SBEvent.Builder().name("Ash A"));
        // The two spaces make this name differ from the kept "Ash A".
        SBEvent merged = db.addSBEvent(new SBEvent.Builder().name("Ash  A"));
        // Well 1 has picks of both events, and well 2 has only the merged one. After the merge,
        // well 1 keeps a single pick and well 2's pick is moved to the kept event.
        db.update("INSERT INTO EVENTS (well_id,interp_id,ev_id,ev_type) VALUES (1,1,?,'TOP'),(1,1,?,'TOP'),(2,1,?,'TOP')",
                kept.getEvID(), merged.getEvID(), merged.getEvID());
        db.commit();

        DialogMergeEvents dialog = new DialogMergeEvents(null, false, Arrays.asList(kept, merged), db, new ChartManager(db));
        try (Answerer answerer = new Answerer()) {
            click(dialog.getContentPane(), "Merge");
        }
        assertTrue(dialog.isOK);
        assertEquals(Arrays.asList("1," + kept.getEvID(), "2," + kept.getEvID()),
                rows(db, "SELECT well_id,ev_id FROM EVENTS ORDER BY well_id"));
        assertEquals(Arrays.asList("Ash A"), rows(db, "SELECT name FROM EVENTDIC"));
    }

    @Test
    public void deletingUnusedTaxaSparesOccurringLinkedAndGroupedOnes() throws Exception {
        SBdb db = TestDb.login();
        Taxon occurring = taxon(db, "Globigerina", "bulloides");
        Taxon linked = taxon(db, "Globigerina", "falconensis");
        Taxon grouped = taxon(db, "Globigerina", "praebulloides");
        Taxon unused = taxon(db, "Orbulina", "universa");
        Well well = db.addWell("W1", new WellHeader("Well 1", "W1", 'W', 'M'));
        analysis(well, 100).insertOccurrence(new TaxonOcc.Builder(db, occurring, false, false, 0).count(1), well.getWellID());
        db.addSBEvent(new SBEvent.Builder().name("LO G. falconensis").taxon(linked));
        db.addTxGroup("G", null, 0, 0).addTaxa(Collections.singletonList(grouped));
        db.commit();

        DialogTaxaDelete dialog = new DialogTaxaDelete(null, false, db);
        JList<?> list = first(dialog.getContentPane(), JList.class);
        // At first only one taxon is offered. The occurring, linked and grouped taxa are held
        // back.
        assertEquals(1, list.getModel().getSize());
        first(dialog.getContentPane(), JCheckBox.class).doClick();
        // Once the check box is ticked, the grouped taxon is offered as well, and both are
        // selected.
        assertEquals(Arrays.asList(grouped, unused), list.getSelectedValuesList());
        try (Answerer answerer = new Answerer()) {
            click(dialog.getContentPane(), "Delete");
        }
        assertTrue(dialog.isOK());
        assertNull(db.getTaxon(grouped.getSpecID()));
        assertNull(db.getTaxon(unused.getSpecID()));
        // Of the four taxa, the grouped and the unused ones are deleted, which leaves 2.
        assertEquals(2, Integer.parseInt(rows(db, "SELECT COUNT(*) FROM SPECIES").get(0)));
        // the genus left without species goes too
        assertEquals(Arrays.asList("Globigerina"), rows(db, "SELECT genus FROM GENUS"));
    }

    @Test
    public void numericCodesAreStoredSearchedAndNotGivenTwice() throws Exception {
        SBdb db = TestDb.login();
        Taxon first = taxon(db, "Globigerina", "bulloides");
        Taxon second = taxon(db, "Orbulina", "universa");
        int dict = db.addSipmDict("Shell codes");
        first.storeSipmCode(dict, 5);
        db.commit();

        DialogTaxonCode dialog = new DialogTaxonCode(null, false, db, second);
        JTable table = first(dialog.getContentPane(), JTable.class);
        // Row 0, column 1 is the code cell for the new dictionary, given the code 5 that the first
        // taxon already has.
        table.setValueAt(5, 0, 1);
        try (Answerer answerer = new Answerer()) {
            click(dialog.getContentPane(), "OK");
            assertTrue(answerer.messages.get(0).contains("already given to"));
        }
        // The clash is refused, so the dialog is not OK and nothing is stored for the second
        // taxon.
        assertFalse(dialog.isOK());
        assertNull(second.getSipmCode(dict));
        table.setValueAt(7, 0, 1);
        // No Answerer is open here, because a free code raises no message box.
        click(dialog.getContentPane(), "OK");
        assertEquals(Integer.valueOf(7), second.getSipmCode(dict));

        DialogSelectTaxaCode search = new DialogSelectTaxaCode(null, false, db);
        // Both codes 5 and 7 fall in 1..10. The 6..7 search finds code 7, so the upper bound
        // counts as inside the range.
        assertEquals(Arrays.asList(first, second), search.search(dict, 1, 10));
        assertEquals(Arrays.asList(second), search.search(dict, 6, 7));
    }

    @Test
    public void referencesAndNotesAreKeptWithTheTaxon() throws Exception {
        SBdb db = TestDb.login();
        Taxon taxon = taxon(db, "Globigerina", "bulloides");
        db.commit();
        DialogTaxonNotes dialog = new DialogTaxonNotes(null, false, db, taxon);
        // In layout order, the three text components are the URL, the reference and the note.
        List<JTextComponent> fields = find(dialog.getContentPane(), JTextComponent.class);
        fields.get(0).setText("http://example.org/bulloides");
        fields.get(1).setText("d'Orbigny 1826");
        fields.get(2).setText("Holotype lost");
        click(dialog.getContentPane(), "OK");
        assertTrue(dialog.isOK());

        // A new dialog reads the saved values back from the taxon, not from the first dialog's
        // fields.
        List<JTextComponent> shown = find(new DialogTaxonNotes(null, false, db, taxon).getContentPane(), JTextComponent.class);
        assertEquals("http://example.org/bulloides", taxon.getURL(false));
        assertEquals(Arrays.asList("http://example.org/bulloides", "d'Orbigny 1826", "Holotype lost"),
                Arrays.asList(shown.get(0).getText(), shown.get(1).getText(), shown.get(2).getText()));
    }

    @Test
    public void editingATaxonTotalGivesTheChangesToStore() throws Exception {
        SBdb db = TestDb.login();
        Taxon counted = taxon(db, "Globigerina", "bulloides");
        Taxon absent = taxon(db, "Orbulina", "universa");
        Well well = db.addWell("W1", new WellHeader("Well 1", "W1", 'W', 'M'));
        Smpdtl dtl = analysis(well, 100);
        TaxonOcc insitu = dtl.insertOccurrence(new TaxonOcc.Builder(db, counted, false, false, 0).count(3), well.getWellID())
                .getOccurrence();
        TaxonOcc reworked = dtl.insertOccurrence(new TaxonOcc.Builder(db, counted, true, false, 0).count(1), well.getWellID())
                .getOccurrence();
        db.commit();

        DialogTaxonOccurrences dialog = new DialogTaxonOccurrences(null,
                new AnalysisTaxonTotal(dtl, counted, Arrays.asList(insitu, reworked), null));
        JTable table = first(dialog.getContentPane(), JTable.class);
        // The last column holds the count.
        int count = table.getColumnCount() - 1;
        table.setValueAt("7", 0, count);
        // Clearing a count asks for that occurrence to be deleted, as the deletions asserted below
        // show.
        table.setValueAt(null, 1, count);
        click(dialog.getContentPane(), "OK");
        TaxonOccurrenceChanges changes = dialog.getChanges();
        assertEquals(7, changes.getCountUpdates().get(0).getMedium());
        assertEquals(Arrays.asList(reworked), changes.getDeletions());
        // Only existing occurrences were changed, so there are no additions.
        assertTrue(changes.getAdditions().isEmpty());

        // a first count of a taxon not yet in the analysis is an addition
        dialog = new DialogTaxonOccurrences(null, new AnalysisTaxonTotal(dtl, absent, Collections.emptyList(), null));
        first(dialog.getContentPane(), JTable.class).setValueAt("2", 0, count);
        click(dialog.getContentPane(), "OK");
        assertEquals(2, dialog.getChanges().getAdditions().get(0).getMedium());
        // A new occurrence shows up only as an addition, not as a count update.
        assertTrue(dialog.getChanges().getCountUpdates().isEmpty());
    }
}
