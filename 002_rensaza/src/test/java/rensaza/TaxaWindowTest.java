/*
 * Opens the taxonomic database window on a session to a fresh test database, drives it mostly
 * through its menus by the text of a menu and item, and lets an Answerer fill in and close each
 * dialog that appears before checking the database and the window's tables. openWindow runs before
 * every test and closeWindow after it: windows are disposed, the refresh stopped and the session
 * ended, so each test starts with a new database and no window left over. Private fields of
 * dialogs and frames are reached by reflection to type into them or to click popup items that have
 * no menu path. Overlays, composite standards and their table model are driven directly, without
 * the window.
 */
package rensaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static rensaza.SharedDialogsTest.find;
import static rensaza.TaxaDialogsTest.click;
import static rensaza.TaxaDialogsTest.first;
import static rensaza.TaxaDialogsTest.taxon;

import java.awt.Point;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rensaza.TaxaDialogsTest.Answerer;
import rensaza.overlay.OverlayJPanel;
import rensaza.refresh.RefreshHelper;
import rensaza.userconnect.SbugsSession;
import rensaza.userconnect.TestSession;

import model2_1.CompositeStandardEvent;
import model2_1.Overlay;
import model2_1.SBdb;
import model2_1.Taxon;
import model2_1.TaxonQual;
import model2_1.TestDb;
import model2_1.TxGroup;
import model2_1.TxGroupSet;

/**
 * The taxonomic database window's groups, sets and overlays, driven through its menus.
 */
public class TaxaWindowTest {

    /**
     * The session's database, read once the session has started; tests store their fixtures in it
     * and commit before the window reads them.
     */
    private SBdb db;
    /**
     * Built on the event thread in openWindow and passed to every FrameTaxaDB as its owner.
     */
    private FrameRensaza controlPanel;
    /**
     * Built in openWindow before any test data exists; a test that stores data the window must
     * list at startup replaces it with a new frame.
     */
    private FrameTaxaDB frame;

    /**
     * Opens the window as the control panel does, on a session to a new test database behind the
     * licence check.
     */
    @Before
    public void openWindow() throws Exception {
        // The Answerer stays open while the session starts and the control panel is built, and is
        // closed again before the test runs.
        try (Answerer user = new Answerer()) {
            TestSession.start();
            // invokeAndWait blocks until the control panel exists, so controlPanel is set before
            // the frame below is given it.
            SwingUtilities.invokeAndWait(() -> controlPanel = new FrameRensaza());
        }
        db = SbugsSession.getDb();
        frame = new FrameTaxaDB(controlPanel, db);
    }

    @After
    public void closeWindow() throws Exception {
        // Windows go first, while the session they use is still open; the session ends last.
        MenuSmoke.disposeWindows();
        RefreshHelper.stopRefresh();
        SbugsSession.endSession();
    }

    /**
     * Walks every menu of the bar, and inside a menu only when its text equals menu; the first
     * item whose text equals item is clicked and the search stops. getItem gives null for a
     * separator, hence the null check. When no menu and item match, the IllegalArgumentException
     * names both, e.g. "No menu item Sets | Export...".
     */
    static void menu(FrameTaxaDB frame, String menu, String item) {
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            JMenu m = frame.getJMenuBar().getMenu(i);
            for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++) {
                if (m.getItem(j) != null && item.equals(m.getItem(j).getText())) {
                    m.getItem(j).doClick();
                    return;
                }
            }
        }
        throw new IllegalArgumentException("No menu item " + menu + " | " + item);
    }

    /**
     * getDeclaredField looks only at the dialog's own class, so the field must be declared there
     * and hold a JTextField; otherwise NoSuchFieldException or ClassCastException is thrown.
     */
    static void setText(Object dialog, String field, String text) throws ReflectiveOperationException {
        Field f = dialog.getClass().getDeclaredField(field);
        f.setAccessible(true);
        ((JTextField) f.get(dialog)).setText(text);
    }

    @Test
    public void taxonAddedInTheWindowIsStoredAndListed() throws Exception {
        db.addCategory("MF", model2_1.api.Discipline.MICRO, "Forams", java.awt.Color.black);
        db.commit();
        // Every dialog shown gets OK clicked; only the taxon dialog is filled in first. The
        // handler cannot throw checked exceptions, so a reflective failure is rethrown as
        // IllegalStateException.
        try (Answerer user = new Answerer(d -> {
            try {
                if (d instanceof DialogTaxon) {
                    setText(d, "jTextFieldGenus", "Globigerina");
                    setText(d, "jTextFieldSpecies", "bulloides");
                    setText(d, "jTextFieldAuthor", "d'Orbigny");
                    setText(d, "jTextFieldYear", "1826");
                }
                click(d.getContentPane(), "OK");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        })) {
            menu(frame, "Taxa", "Add...");
        }
        // The taxon is found by genus and species joined with a space.
        Taxon added = db.lookupTaxon("Globigerina bulloides");
        assertNotNull(added);
        // Of all the window's tables, the one whose model is a TaxonTableModel lists the taxa.
        JTable taxa = find(frame.getContentPane(), JTable.class).stream().filter(t -> t.getModel() instanceof TaxonTableModel)
                .findFirst().get();
        assertEquals(Arrays.asList(added), ((TaxonTableModel) taxa.getModel()).taxa);
        // the name is painted with its author in grey
        int name = taxa.convertColumnIndexToView(TaxonTableModel.COL_NAME);
        assertEquals("<html>Globigerina bulloides <font color='gray'>(d'Orbigny 1826)</font></html>",
                ((JLabel) taxa.prepareRenderer(taxa.getCellRenderer(0, name), 0, name)).getText());
    }

    @Test
    public void qualifiersClearedInTheTaxonDialogAreNotStored() throws Exception {
        db.addCategory("MF", model2_1.api.Discipline.MICRO, "Forams", java.awt.Color.black);
        db.commit();
        try (Answerer user = new Answerer(d -> {
            try {
                if (d instanceof DialogTaxon) {
                    // Both first qualifiers are set to CF before Clear taxon, so the lookup by the
                    // plain name below passes only if clearing also reset them.
                    for (String combo : new String[]{"jComboBoxGenusQualifier1", "jComboBoxSpeciesQualifier1"}) {
                        Field f = DialogTaxon.class.getDeclaredField(combo);
                        f.setAccessible(true);
                        ((JComboBox) f.get(d)).setSelectedItem(TaxonQual.CF);
                    }
                    click(d.getContentPane(), "Clear taxon");
                    setText(d, "jTextFieldGenus", "Globigerina");
                    setText(d, "jTextFieldSpecies", "bulloides");
                }
                click(d.getContentPane(), "OK");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        })) {
            menu(frame, "Taxa", "Add...");
        }
        assertNotNull(db.lookupTaxon("Globigerina bulloides"));
    }

    @Test
    public void aTaxonDeletedInTheWindowLeavesItsList() throws Exception {
        Taxon kept = taxon(db, "Globigerina", "bulloides");
        Taxon deleted = taxon(db, "Orbulina", "universa");
        db.commit();
        InternalFrameTaxa list = first(frame.getContentPane(), InternalFrameTaxa.class);
        list.addTaxa(Arrays.asList(kept, deleted));
        JTable taxa = first(list.getContentPane(), JTable.class);
        List<Taxon> listed = ((TaxonTableModel) taxa.getModel()).taxa;
        // The row is mapped from model to view, as the table may be sorted.
        int row = taxa.convertRowIndexToView(listed.indexOf(deleted));
        taxa.setRowSelectionInterval(row, row);
        try (Answerer user = new Answerer()) {
            // The Answerer answers the question of confirming the delete.
            list.delete();
        }
        assertNull(db.getTaxon(deleted.getSpecID()));
        // listed was read before the delete, so this passes only when the model's own list lost
        // the taxon.
        assertEquals(Arrays.asList(kept), listed);
    }

    @Test
    public void groupAddedInTheWindowShowsItsTaxaInItsFrame() throws Exception {
        Taxon bulloides = taxon(db, "Globigerina", "bulloides");
        Taxon universa = taxon(db, "Orbulina", "universa");
        db.commit();
        // A one-element array lets the handler hand the dialog out, since a lambda can capture
        // only effectively final locals.
        Object[] add = new Object[1];
        try (Answerer user = new Answerer(d -> {
            add[0] = d;
            first(d.getContentPane(), JTextField.class).setText("Planktics");
            click(d.getContentPane(), "OK");
        })) {
            menu(frame, "Groups", "Add...");
        }
        TxGroup group = db.getTxGroup("Planktics", 0);
        assertNotNull(group);
        // the window stores no description for a new group, so none can be typed
        Field descr = DialogTxGroup.class.getDeclaredField("jTextFieldDescr");
        descr.setAccessible(true);
        // add[0] is the last dialog the handler saw; Field.get throws IllegalArgumentException if
        // it is not a DialogTxGroup.
        assertFalse(((JTextField) descr.get(add[0])).isEnabled());
        // The taxa are added in code after the group exists, not through the dialog.
        group.addTaxa(Arrays.asList(bulloides, universa));
        db.commit();

        // The frame is made for the group, then looked up through the window as the window itself
        // would.
        frame.createInternalFrameGroup(group);
        InternalFrameGroup groupFrame = frame.getGroupFrame(group);
        JList<?> list = first(groupFrame.getContentPane(), JList.class);
        assertEquals(2, list.getModel().getSize());
        // With index 0 selected, the assertions below expect the popup's first item to take
        // bulloides out of both the group and the list.
        list.setSelectedIndex(0);
        Field popup = InternalFrameGroup.class.getDeclaredField("jPopupMenu");
        popup.setAccessible(true);
        try (Answerer user = new Answerer()) {
            ((JMenuItem) ((JPopupMenu) popup.get(groupFrame)).getComponent(0)).doClick();
        }
        assertFalse(group.isMember(bulloides.getSpecID(), 0));
        assertEquals(1, list.getModel().getSize());
    }

    @Test
    public void setAddedInTheWindowHoldsTheChosenGroups() throws Exception {
        TxGroup planktics = db.addTxGroup("Planktics", null, 0, 0);
        TxGroup benthics = db.addTxGroup("Benthics", null, 0, 0);
        db.commit();
        try (Answerer user = new Answerer(d -> {
            // Add... in the set dialog opens the group selection, which this same handler answers
            // by selecting every group from 0 to size minus 1; the set dialog then gets its name
            // and OK.
            if (d instanceof DialogSelectGroup) {
                JList<?> groups = first(d.getContentPane(), JList.class);
                groups.setSelectionInterval(0, groups.getModel().getSize() - 1);
                click(d.getContentPane(), "OK");
            } else {
                first(d.getContentPane(), JTextField.class).setText("Forams");
                click(d.getContentPane(), "Add...");
                click(d.getContentPane(), "OK");
            }
        })) {
            menu(frame, "Sets", "Add...");
        }
        TxGroupSet set = db.getTxGroupSet("Forams", 0);
        assertTrue(set.getGroups().containsAll(Arrays.asList(planktics, benthics)));
        // The sets table is told apart by its first column header, and holds the one new set.
        assertEquals(1, find(frame.getContentPane(), JTable.class).stream().filter(t -> t.getModel().getColumnName(0).equals("Group Set"))
                .findFirst().get().getRowCount());
    }

    @Test
    public void aSetExportedAndImportedAgainPairsItsGroupsAndTheirTaxa() throws Exception {
        TxGroup group = db.addTxGroup("Planktics", null, 0, 0);
        Taxon bulloides = taxon(db, "Globigerina", "bulloides");
        group.addTaxa(Arrays.asList(bulloides, taxon(db, "Orbulina", "universa")));
        // Two taxa and one genus make the group's match table three rows long, hence "3 of 3"
        // below.
        group.addGenera(Arrays.asList(bulloides.getGenus()));
        db.addTxGroupSet("Forams", null, 0).update("Forams", 0, Arrays.asList(group), false, null);
        db.commit();
        // A new frame lists the set stored after openWindow built the first one.
        frame = new FrameTaxaDB(controlPanel, db);
        File file = new File(Files.createTempDirectory("set").toFile(), "Forams.sbg");
        List<String> matches = new ArrayList<>();
        try (Answerer user = new Answerer(d -> {
            // The handler meets the file chooser of each of the export and the import, then the
            // taxa match and the match tables in turn; the null check covers dialogs that hold no
            // chooser.
            JFileChooser chooser = first(d.getContentPane(), JFileChooser.class);
            if (chooser != null) {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            } else if (d instanceof DialogMatchTaxa) {
                click(d.getContentPane(), "Match all");
                click(d.getContentPane(), "Continue");
            } else if (d instanceof DialogMatch) {
                // the group's and then the set's match table: rows whose arrow shows a stored partner
                JTable rows = ((DialogMatch) d).jTableMatch;
                // Column 3 is counted only where it holds Boolean.TRUE.
                int paired = 0;
                for (int r = 0; r < rows.getRowCount(); r++) {
                    paired += Boolean.TRUE.equals(rows.getValueAt(r, 3)) ? 1 : 0;
                }
                matches.add(d.getTitle() + ": " + paired + " of " + rows.getRowCount());
                click(d.getContentPane(), "OK");
            }
        })) {
            JTable sets = find(frame.getContentPane(), JTable.class).stream().filter(t -> t.getModel().getColumnName(0).equals("Group Set"))
                    .findFirst().get();
            // Export works on the selected set; the selection is cleared before the import, so the
            // check below sees the import select the set again.
            sets.setRowSelectionInterval(0, 0);
            menu(frame, "Sets", "Export...");
            sets.clearSelection();
            menu(frame, "Sets", "Import...");
            // The group's table pairs the two taxa and the genus, and the set's table pairs its
            // one group.
            assertEquals(Arrays.asList("Match Group : Planktics: 3 of 3", "Match Group Set: 1 of 1"), matches);
            // the set announced is selected in the list
            assertEquals(0, sets.getSelectedRow());
        }
    }

    @Test
    public void taxaDroppedOnAnOverlayFillItsCellsAndMoveWithTheSelection() throws Exception {
        Taxon bulloides = taxon(db, "Globigerina", "bulloides");
        Taxon universa = taxon(db, "Orbulina", "universa");
        db.getDatabase().createStatement().executeUpdate("INSERT INTO OVERLAY VALUES (1,'Tray',2,3)");
        db.commit();
        Overlay overlay = Overlay.getOverlays(db).get(0);
        // The overlay is loaded before the panel reads its cells.
        overlay.load();
        OverlayJPanel panel = new OverlayJPanel(db, overlay, null);
        panel.setCountMode(false);
        // The panel is sized by hand, as it is laid out in no window.
        panel.setSize(300, 200);

        // The drop at (150, 50) puts bulloides in cell (0, 1) and universa in (0, 2); selecting
        // (0, 1) and moving it to (150, 150) leaves (0, 1) at 0 and puts bulloides in (1, 1).
        panel.fillSpecies(new Point(150, 50), Arrays.asList(bulloides, universa));
        overlay.setSelection(0, 1, true);
        panel.moveSelectedTaxa(new Point(150, 150));
        // The overlay is read and loaded again, so the checks see what was stored, not the panel's
        // copy.
        Overlay stored = Overlay.getOverlays(db).get(0);
        stored.load();
        assertEquals(0, stored.getSpecID(0, 1));
        assertEquals(universa.getSpecID(), stored.getSpecID(0, 2));
        assertEquals(bulloides.getSpecID(), stored.getSpecID(1, 1));
    }

    @Test
    public void aNewCompositeStandardThatCannotBeSavedOnCloseStaysOpen() throws Exception {
        // A new composite standard with no owner and no name.
        InternalFrameCmpStd std = new InternalFrameCmpStd(null, db);
        // saving is asked for and answered yes; with no name the save is refused
        try (Answerer user = new Answerer()) {
            std.close();
            // The Answerer's messages hold both texts in the order the boxes were shown.
            assertEquals(Arrays.asList("Do you want to save changes?", "Enter a name"), user.messages);
        }
        assertFalse(std.isClosed());
    }

    @Test
    public void anErrorBarClearedInACompositeStandardsTableIsAChange() {
        TableModelCmpStd model = new TableModelCmpStd();
        model.hasEventError = true;
        model.cmpStd.add(new CompositeStandardEvent.Builder().csu(10.0).errMinus(9.5).errPlus(11.0));
        List<String> changes = new ArrayList<>();
        // Each property change is recorded by name, so the count below is one per cleared cell.
        model.addPropertyChangeListener(e -> changes.add(e.getPropertyName()));
        // the table's number editor passes null for a cleared cell
        model.setValueAt(null, 0, TableModelCmpStd.COL_ERRMINUS);
        // Both error bars start as numbers, 9.5 and 11.0, so each null is a real change.
        model.setValueAt(null, 0, TableModelCmpStd.COL_ERRPLUS);
        assertNull(model.cmpStd.get(0).getErrMinus());
        assertNull(model.cmpStd.get(0).getErrPlus());
        assertEquals(2, changes.size());
    }
}
