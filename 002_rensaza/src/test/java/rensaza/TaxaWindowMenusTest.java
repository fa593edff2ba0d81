package rensaza;

import static org.junit.Assert.assertEquals;
import static rensaza.SharedDialogsTest.find;
import static rensaza.TaxaDialogsTest.first;
import static rensaza.TaxaDialogsTest.taxon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JToolBar;

import org.junit.Test;

import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Taxon;
import model2_1.TxGroup;
import model2_1.api.Discipline;

/**
 * Every menu item and tool of the taxonomic database window, clicked in turn with a taxon, group
 * and set selected, as ControlPanelMenusTest walks the control panel; the items that check the
 * licence again are refused.
 */
public class TaxaWindowMenusTest {

    /**
     * The whole walk of every menu item and tool must finish within five minutes.
     */
    @Test(timeout = 300000)
    public void everyMenuItemAndToolRunsWithoutFault() throws Exception {
        try (MenuSmoke smoke = new MenuSmoke(false)) {
            SBdb db = smoke.db;
            List<Taxon> taxa = Arrays.asList(smoke.taxon, taxon(db, "Orbulina", "universa"));
            TxGroup group = db.addTxGroup("Planktics", null, 0, 0);
            group.addTaxa(taxa);
            db.addTxGroupSet("Forams", null, 0).update("Forams", 0, Arrays.asList(group), false, null);
            db.addSBEvent(new SBEvent.Builder().name("LO G. bulloides").taxon(taxa.get(0)));
            db.addSBEvent(new SBEvent.Builder().name("Ash A"));
            db.commit();
            FrameTaxaDB frame = new FrameTaxaDB(smoke.controlPanel, db);
            frame.setVisible(true);
            List<AbstractButton> items = new ArrayList<>(find(first(frame.getContentPane(), JToolBar.class), AbstractButton.class));
            items.addAll(MenuSmoke.items(frame.getJMenuBar()));
            // The discipline filters end on None, which lists the groups again; deleting and closing come
            // last, so that the items before them find the data.
            int none = items.indexOf(items.stream().filter(i -> i.getText().equals("None")).findFirst().get());
            items.add(none + Discipline.values().length, items.remove(none));
            // List.sort is stable. Sorting on false before true moves "Delete..." items and "Exit"
            // to the end and keeps the order of everything else.
            items.sort(Comparator.comparing(i -> i.getText().startsWith("Delete") || i.getText().equals("Exit")));
            smoke.answer = MenuSmoke::yes;
            // These items check the licence again and are expected to be refused.
            smoke.licensed.addAll(Arrays.asList("Search for taxa", "Select taxa...", "Search database..."));
            // Before each click, the taxa are listed again and every table with rows but no
            // selection gets row 0 selected, so each item has something to act on.
            smoke.click(items, () -> {
                first(frame.getContentPane(), InternalFrameTaxa.class).addTaxa(taxa);
                for (JTable table : find(frame.getContentPane(), JTable.class)) {
                    if (table.getRowCount() > 0 && table.getSelectedRow() < 0) {
                        table.setRowSelectionInterval(0, 0);
                    }
                }
            });
            assertEquals(String.join("\n", smoke.faults), 0, smoke.faults.size());
            // The delete items ran and removed both events.
            assertEquals(Collections.emptyList(), db.getSBEvents(true));
        }
    }
}
