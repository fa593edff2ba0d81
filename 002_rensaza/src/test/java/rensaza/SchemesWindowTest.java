/*
 * Runs the dialogs and internal frames of the schemes and interpretations window directly on a
 * test database, without the main window. Private fields are read or set by reflection through
 * field and setStatic. Modal dialogs and option panes are answered through WellsWindowTest.robot,
 * and the messages shown are collected in messages. Results are checked against stored rows
 * counted by WellsWindowTest.rows. Tests that need the program's session install one with session,
 * and closeWindows clears it and disposes the windows after every test.
 */
package rensaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static rensaza.OrganiserTest.sample;
import static rensaza.WellsWindowTest.answer;
import static rensaza.WellsWindowTest.rows;

import java.awt.Container;
import java.awt.Frame;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import ixtenix.core.ChartManager;
import ixtenix.panel.PanelLithostratScheme;

import rensaza.model2.igdscheme.DialogIGDScheme;
import rensaza.model2.igdscheme.DialogSurfaceOption2;
import rensaza.model2.igdscheme.InteractiveChartJPanelLithostrat;
import rensaza.userconnect.SbugsSession;

import model2_1.AbnScheme;
import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnit;
import model2_1.IGDUnitBase;
import model2_1.LithostratUnit;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Surface;
import model2_1.TestDb;
import model2_1.Well;
import model2_1.WellHeader;
import model2_1.WellInterp;

/**
 * The schemes & interpretations window's jobs on a database: schemes with units and surfaces,
 * recalibration, palaeoenvironment schemes, intervals and picks in wells, abundance schemes.
 */
public class SchemesWindowTest {

    /**
     * Holds the text of each option pane answered through answer. It is synchronized so that the
     * robot's callbacks can add to it from whichever thread shows the dialog.
     */
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    @After
    public void closeWindows() throws Exception {
        // Runs after every test, so no window or session, nor the database it holds, is left for
        // the next test.
        MenuSmoke.disposeWindows();
        setStatic(SbugsSession.class, "session", null);
    }

    /**
     * Sets a private static field; the null receiver is what Field.set takes for a static field.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The program's session, as after the start, on the test database (test code alone may do this). */
    private static void session(SBdb db) throws Exception {
        // The session's constructor is private, so it is called by reflection.
        java.lang.reflect.Constructor<SbugsSession> c = SbugsSession.class.getDeclaredConstructor();
        c.setAccessible(true);
        SbugsSession session = c.newInstance();
        // Each entry names a field; the value is chosen by that name, with sbdb getting db and
        // chartManager a new ChartManager on db.
        for (String[] f : new String[][]{{"sbdb", null}, {"chartManager", null}}) {
            Field field = SbugsSession.class.getDeclaredField(f[0]);
            field.setAccessible(true);
            field.set(session, f[0].equals("sbdb") ? db : new ChartManager(db));
        }
        // The session is installed as the static field that closeWindows resets to null.
        setStatic(SbugsSession.class, "session", session);
    }

    private static void click(Container c, String text) throws Exception {
        // Runs the click on the event dispatch thread and waits for it to finish.
        SwingUtilities.invokeAndWait(() -> DialogListTest.click(c, text));
    }

    /** A field of an object, declared by its class or a superclass. */
    private static Object field(Object o, String name) throws Exception {
        // Walks up from the object's class until the field is found. If Object is reached without
        // it, its null superclass makes the NoSuchFieldException escape.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** A stored chronostratigraphic scheme with one stage of the given ages. */
    private static IGDScheme chrono(SBdb db, String name, double uAge, double lAge) throws Exception {
        db.getIGDSchemes(); // read, as the window has, before a scheme is added
        IGDScheme scheme = new IGDScheme(db, 3, name, null, null, 0);
        scheme.storeDetails();
        // The single unit is at hierarchy level 4, with uAge as its younger age and lAge as its
        // older age, as the tests' 113 and 125 for Aptian show.
        scheme.addUnit(new IGDUnit.Builder(db).name("Aptian").age(uAge, lAge).hier(4));
        db.addIGDScheme(scheme);
        db.commit();
        return scheme;
    }

    @Test
    public void sequenceSchemeIsAddedWithUnitsAndSurfacesMadeFromThem() throws Exception {
        SBdb db = TestDb.login();
        session(db);
        IGDScheme parent = chrono(db, "GTS", 113, 125);
        // A new scheme (null) of type 10, with no chart manager.
        DialogIGDScheme dialog = new DialogIGDScheme((Frame) null, false, db, null, 10, null);
        ((JTextField) field(dialog, "jTextFieldName")).setText("Sequences");
        // The parent scheme is set by reflection, so no selection dialog is needed.
        Field p = DialogIGDScheme.class.getDeclaredField("parentScheme");
        p.setAccessible(true);
        p.set(dialog, parent);
        ((JRadioButton) field(dialog, "jRadioButtonSqD")).setSelected(true);
        JTable units = (JTable) field(dialog, "jTableScheme");
        @SuppressWarnings("unchecked")
        List<IGDUnitBase.Builder> builders = (List<IGDUnitBase.Builder>) field(units.getModel(), "scheme");
        builders.add(new IGDUnit.Builder(db).name("S1").age(113, 117).hier(2));
        builders.add(new IGDUnit.Builder(db).name("S2").age(117, 121).hier(2));
        ((JTabbedPane) field(dialog, "jTabbedPane1")).setSelectedComponent((java.awt.Component) field(dialog, "jScrollPaneUnits"));
        // The surface options dialog gets its third radio button and OK, and every other window is
        // answered OK with its message recorded.
        WellsWindowTest.robot(w -> {
            if (w instanceof DialogSurfaceOption2) {
                SharedDialogsTest.find(((JDialog) w).getContentPane(), JRadioButton.class).get(2).doClick();
                DialogListTest.click(((JDialog) w).getContentPane(), "OK");
            } else {
                answer(w, JOptionPane.OK_OPTION, messages);
            }
        }, () -> click(dialog.getContentPane(), "Create surfaces..."));
        // Two units gave two surfaces.
        assertTrue(messages.get(0).startsWith("2 surfaces were created"));
        WellsWindowTest.robot(w -> answer(w, JOptionPane.OK_OPTION, messages), () -> click(dialog.getContentPane(), "OK"));
        assertTrue(dialog.isOK());
        IGDScheme stored = db.getIGDScheme("Sequences", 10);
        assertEquals(2, stored.getUnits().size());
        // The first surface has type SB, and the second takes 121, the older age of S2.
        assertEquals(Surface.SurfaceType.SB, stored.getSurfaces().get(0).getType());
        assertEquals(121, stored.getSurfaces().get(1).getAge(), 1e-9);
        assertEquals(2, rows(db, "SURFACE"));
    }

    /** The row of the units table (model order) that shows the unit of that name. */
    private static int row(JTable units, String name) {
        // Searches the model, not the view, so the index is right even if the table is sorted; it
        // fails the test when no row matches.
        for (int i = 0; i < units.getModel().getRowCount(); i++) {
            if (name.equals(units.getModel().getValueAt(i, 0))) {
                return i;
            }
        }
        throw new AssertionError("no unit " + name);
    }

    @Test
    public void ageDerivedFromAUnitFollowsTheAgeTypedForIt() throws Exception {
        SBdb db = TestDb.login();
        IGDScheme scheme = chrono(db, "GTS", 113, 125);
        IGDUnit.Builder derived = new IGDUnit.Builder(db).name("Early Aptian").age(119, 119).hier(4);
        // Early Aptian takes its age from Aptian, at 50 of the way through it.
        derived.ageRef(true, scheme.getUnits().get(0).getUnitID()).ageVal(true, 50);
        scheme.addUnit(derived);
        db.commit();
        DialogIGDScheme dialog = new DialogIGDScheme((Frame) null, false, db, scheme, 3, null);
        JTable units = (JTable) field(dialog, "jTableScheme");
        // the oldest age of Aptian is typed as 133 Ma: half way through it is now 123 Ma
        units.getModel().setValueAt(133.0, row(units, "Aptian"), 6);
        assertEquals(123, (Double) units.getModel().getValueAt(row(units, "Early Aptian"), 3), 1e-9);
    }

    @Test
    public void unitUpdatedFromAnotherSchemeTakesItsComments() throws Exception {
        SBdb db = TestDb.login();
        session(db);
        db.getIGDSchemes();
        IGDScheme[] schemes = new IGDScheme[2];
        for (int i = 0; i < 2; i++) {
            schemes[i] = new IGDScheme(db, 3, "GTS " + i, null, null, 0);
            schemes[i].storeDetails();
            schemes[i].addUnit(new IGDUnit.Builder(db).name("Aptian").abr("Apt").comments(i == 0 ? "old" : "new")
                    .age(113, 125).hier(4));
            db.addIGDScheme(schemes[i]);
        }
        db.commit();
        DialogIGDScheme dialog = new DialogIGDScheme((Frame) null, false, db, schemes[0], 3, null);
        // The units of the second scheme are given as the update, so OK rewrites the first
        // scheme's Aptian with the second scheme's comments.
        dialog.setUpdateUnits(new java.util.LinkedList<>(schemes[1].getUnitBases()), schemes[1].getUnitBases());
        WellsWindowTest.robot(w -> answer(w, JOptionPane.OK_OPTION, messages), () -> click(dialog.getContentPane(), "OK"));
        assertTrue(messages.toString(), dialog.isOK());
        IGDUnit stored = db.getIGDScheme(schemes[0].getID()).findUnit("Aptian");
        assertEquals("new", stored.getComments());
        // The abbreviation, which is the same in both schemes, is kept.
        assertEquals("Apt", stored.getAbr());
    }

    @Test
    public void unitOfASchemeNotYetStoredIsEdited() throws Exception {
        SBdb db = TestDb.login();
        DialogIGDScheme dialog = new DialogIGDScheme((Frame) null, false, db, null, 4, null);
        // Add puts a new unit in the table of a scheme that has not been stored.
        click(dialog.getContentPane(), "Add");
        JTable units = (JTable) field(dialog, "jTableScheme");
        // The row is selected so that Edit opens the unit dialog for it.
        units.setRowSelectionInterval(0, 0);
        WellsWindowTest.robot(w -> {
            // The unit dialog gets the new name and OK; any other window is answered OK.
            if (w instanceof rensaza.igdunits.DialogIGDUnitBuilder) {
                try {
                    ((JTextField) field(w, "jTextFieldName")).setText("Zone A");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                DialogListTest.click(((JDialog) w).getContentPane(), "OK");
            } else {
                answer(w, JOptionPane.OK_OPTION, messages);
            }
        }, () -> click(dialog.getContentPane(), "Edit"));
        assertEquals(messages.toString(), "Zone A", units.getValueAt(0, 0));
    }

    @Test
    public void recalibrationMovesAgesToTheNewScaleOrChangesNothing() throws Exception {
        SBdb db = TestDb.login();
        IGDScheme old = chrono(db, "Old", 113, 125);
        IGDScheme scale = chrono(db, "New", 113.2, 121.4);
        IGDScheme zones = new IGDScheme(db, 4, "Zones", model2_1.api.Discipline.PALY, null, old.getID());
        zones.storeDetails();
        zones.addUnit(new IGDUnit.Builder(db).name("Z1").age(115, 119).hier(2));
        IGDUnit.Builder derived = new IGDUnit.Builder(db).name("Z2").age(119, 119).hier(2);
        // Z2's lower age refers to the old scheme's stage at 50.
        derived.ageRef(false, old.getUnits().get(0).getUnitID()).ageVal(false, 50);
        derived.l_age_ref = old.getUnits().get(0);
        // The lower age is computed from the referenced stage before the unit is stored.
        derived.getigdAge(false).calcAge(derived.l_age_ref);
        zones.addUnit(derived);
        db.addIGDScheme(zones);
        db.commit();

        DialogRecalibrate dialog = new DialogRecalibrate(null, false, db, zones);
        ((JComboBox<?>) field(dialog, "jComboBoxTo")).setSelectedItem(scale);
        // Old spans 113 to 125 (12 Ma) and New spans 113.2 to 121.4 (8.2 Ma). Each age keeps its
        // share of the stage, so 115 goes to 113.2 + 2/12 × 8.2 and 119 to 113.2 + 6/12 × 8.2.
        click(dialog.getContentPane(), "Recalibrate");
        assertTrue(dialog.isOK());
        assertEquals(scale.getID(), zones.getParentSchID());
        IGDUnit z1 = zones.findUnit("Z1");
        assertEquals(113.2 + 2 / 12.0 * 8.2, z1.getUage(), 1e-9);
        assertEquals(113.2 + 6 / 12.0 * 8.2, z1.getLage(), 1e-9);
        // the derived age now comes from the new scale's stage
        assertEquals(scale.getUnits().get(0).getUnitID(), zones.findUnit("Z2").getAgeRef(false));
        // Halfway through the new stage is 113.2 + 8.2 / 2 = 117.3.
        assertEquals(117.3, zones.findUnit("Z2").getLage(), 1e-9);

        // an age outside the scheme it is moved from: nothing changes
        zones.addUnit(new IGDUnit.Builder(db).name("Z3").age(130, 131).hier(2));
        db.commit();
        DialogRecalibrate back = new DialogRecalibrate(null, false, db, zones);
        ((JComboBox<?>) field(back, "jComboBoxFrom")).setSelectedItem(scale);
        ((JComboBox<?>) field(back, "jComboBoxTo")).setSelectedItem(old);
        // Z3 at 130 lies outside New's 113.2 to 121.4, so going back is refused. The parent stays
        // New, as the stored scheme shows, and Z1 keeps its recalibrated age.
        WellsWindowTest.robot(w -> answer(w, JOptionPane.OK_OPTION, messages), () -> click(back.getContentPane(), "Recalibrate"));
        assertTrue(messages.get(0).contains("Age 130.0 is outside 'New'"));
        assertEquals(scale.getID(), db.getIGDScheme(zones.getID()).getParentSchID());
        assertEquals(113.2 + 2 / 12.0 * 8.2, zones.findUnit("Z1").getUage(), 1e-9);
    }

    @Test
    public void palaeoenvironmentSchemeIsEnteredAndStoredWithUniqueTerms() throws Exception {
        SBdb db = TestDb.login();
        InternalFrameEnvSchemes frame = new InternalFrameEnvSchemes(null, db, new JCheckBoxMenuItem());
        WellsWindowTest.robot(w -> {
            // The name asked for by the input pane is given as "Shelf" and accepted.
            List<JOptionPane> panes = SharedDialogsTest.find(((JDialog) w).getContentPane(), JOptionPane.class);
            panes.get(0).setInputValue("Shelf");
            panes.get(0).setValue(JOptionPane.OK_OPTION);
        }, () -> click(frame.getContentPane(), "Add..."));
        JTable table = SharedDialogsTest.find(frame.getContentPane(), JTable.class).get(0);
        // After Add class the table has two rows, and both are given the same term.
        click(frame.getContentPane(), "Add class");
        table.setValueAt("Inner shelf", 0, 1);
        table.setValueAt("Inner shelf", 1, 1);
        // Store refuses the repeated term with a message, and no scheme row is written.
        WellsWindowTest.robot(w -> answer(w, JOptionPane.OK_OPTION, messages), () -> click(frame.getContentPane(), "Store"));
        assertTrue(messages.get(0).contains("entered twice"));
        assertEquals(0, rows(db, "ENV_SCH"));

        table.setValueAt("Outer shelf", 1, 1);
        click(frame.getContentPane(), "Store");
        assertEquals(1, rows(db, "ENV_SCH"));
        assertEquals(2, rows(db, "ENVSCHMBR"));
        // Once the terms differ, one scheme and two member rows are stored, and getTerm(2) gives
        // the second term.
        assertEquals("Outer shelf", db.getEnvScheme("Shelf").getTerm(2));
    }

    @Test
    public void intervalIsAddedInAWellAndDeletedFromItsTab() throws Exception {
        SBdb db = TestDb.login();
        IGDScheme scheme = chrono(db, "GTS", 113, 125);
        Well well = db.addWell("W1", new WellHeader("Well One", "W1", 'W', 'M'));
        Sample s100 = sample(well, 100), s200 = sample(well, 200);
        db.commit();
        WellInterp interp = well.getAddInterp(db.getInterp(0));

        // With no top or base sample (null), OK is refused with the message checked below.
        DialogInterval refused = new DialogInterval(null, false, 3, db, well, interp, 'M', null, null, null, scheme,
                scheme.getUnits().get(0), false);
        WellsWindowTest.robot(w -> answer(w, JOptionPane.OK_OPTION, messages), () -> click(refused.getContentPane(), "OK"));
        assertEquals("A zone needs a top and a base sample.", messages.get(0));

        // With samples at 100 and 200, the same unit is stored as one IGD row.
        DialogInterval dialog = new DialogInterval(null, false, 3, db, well, interp, 'M', null, s100, s200, scheme,
                scheme.getUnits().get(0), false);
        click(dialog.getContentPane(), "OK");
        assertTrue(dialog.isOK());
        assertEquals(1, rows(db, "IGD"));
        assertEquals("Aptian", dialog.zone.toString());
        // The usage dialog lists the well that uses the unit, with a count of 1 in column 2.
        JTable usage = new rensaza.model2.igdscheme.DialogUnitUsage(null, false, scheme.getUnits().get(0), db).getTable();
        assertEquals("Well One", usage.getValueAt(0, 0));
        assertEquals(1, usage.getValueAt(0, 2));

        InternalFrameIGD frame = new InternalFrameIGD(null, 3, 0, db);
        // Adds the well's tab to the frame; its table shows the one interval.
        frame.addPane(well);
        JTable table = SharedDialogsTest.find(frame.getContentPane(), JTable.class).get(0);
        assertEquals(1, table.getRowCount());
        table.setRowSelectionInterval(0, 0);
        // The selected interval is deleted after a YES to the confirmation, both from the table
        // and from the database.
        WellsWindowTest.robot(w -> answer(w, JOptionPane.YES_OPTION, messages), frame::deleteIntervals);
        assertEquals(0, table.getRowCount());
        assertEquals(0, rows(db, "IGD"));
    }

    @Test
    public void surfaceIsPickedOnceInAWell() throws Exception {
        SBdb db = TestDb.login();
        IGDScheme seq = new IGDScheme(db, 10, "Seq", null, IGDScheme.SequenceType.DEPOSITIONAL, 0);
        seq.storeDetails();
        seq.addSurface(new Surface.Builder(db).name("SB1").type(Surface.SurfaceType.SB).age(5));
        db.addIGDScheme(seq);
        Well well = db.addWell("W1", new WellHeader("Well One", "W1", 'W', 'M'));
        Sample s100 = sample(well, 100);
        db.commit();
        WellInterp interp = well.getAddInterp(db.getInterp(0));

        // The first pick of SB1 at the 100 sample is stored as one SQPICK row.
        DialogSQPick dialog = new DialogSQPick(null, false, db, seq, well, interp, 'M', null, s100, seq.getSurface("SB1"));
        click(dialog.getContentPane(), "OK");
        assertEquals("SB1", dialog.getPick().getName());
        assertEquals(1, rows(db, "SQPICK"));

        DialogSQPick again = new DialogSQPick(null, false, db, seq, well, interp, 'M', null, s100, seq.getSurface("SB1"));
        // A second pick of the same surface in the same well is refused, leaves getPick null and
        // writes no row.
        WellsWindowTest.robot(w -> answer(w, JOptionPane.OK_OPTION, messages), () -> click(again.getContentPane(), "OK"));
        assertEquals("'SB1' is already picked in the well", messages.get(0));
        assertNull(again.getPick());
        assertEquals(1, rows(db, "SQPICK"));
    }

    @Test
    public void abundanceSchemeIsAddedAndMatchingSchemesMergedIntoIt() throws Exception {
        SBdb db = TestDb.login();
        DialogAbnScheme dialog = new DialogAbnScheme(null, false, db, null);
        ((JTextField) field(dialog, "jTextFieldName")).setText("Counts");
        JTable table = SharedDialogsTest.find(dialog.getContentPane(), JTable.class).get(0);
        click(dialog.getContentPane(), "Add class");
        click(dialog.getContentPane(), "Add class");
        // Two classes are typed, then a third, "a", is added straight to the model's scheme with
        // value 1.
        table.setValueAt("r", 0, 0);
        table.setValueAt("c", 1, 0);
        ((AbnScheme) field(table.getModel(), "scheme")).addClass("a", "", 1, 0);
        // OK is refused with a message that the values must rise. Removing the third class (index
        // 2) lets the next OK store two member rows.
        WellsWindowTest.robot(w -> answer(w, JOptionPane.OK_OPTION, messages), () -> click(dialog.getContentPane(), "OK"));
        assertTrue(messages.get(0).contains("must rise"));
        ((AbnScheme) field(table.getModel(), "scheme")).removeClass(2);
        click(dialog.getContentPane(), "OK");
        assertTrue(dialog.isOK());
        assertEquals(2, rows(db, "ABNSCHMBR"));
        // The class typed as "c" is read back as "C".
        assertEquals("C", db.getAbnSchemes().get(0).getEntry(1));

        // a scheme read from a file is added as a copy
        AbnScheme read = new AbnScheme(null, 0, "Counts 2");
        read.addClass("R", "", 1, 0);
        read.addClass("C", "", 2, 0);
        DialogAbnScheme copy = new DialogAbnScheme(null, false, db, read);
        click(copy.getContentPane(), "OK");
        AbnScheme host = db.getAbnSchemes().get(0), donor = copy.origScheme;
        // An analysis header using the copied scheme, so that the merge has an occurrence to move.
        db.update("INSERT INTO ANALY_HDR (well_id,analy_id,analyst_id,disc_id,analy_no,abnsch_id) VALUES (1,1,1,'P',1,?)",
                donor.getID());
        db.commit();

        DialogMergeAbn merge = new DialogMergeAbn(null, false, db, host, Collections.singletonList(donor));
        // Merging the copy into the first scheme leaves one ABNSCHME row, and the first scheme now
        // counts the one occurrence.
        click(merge.getContentPane(), "Merge");
        assertTrue(merge.isOK);
        assertEquals(1, rows(db, "ABNSCHME"));
        assertEquals(1, host.getNoccs());
    }

    @Test
    public void unitsAreFoundByPartsOfTheirNames() throws Exception {
        SBdb db = TestDb.login();
        chrono(db, "GTS", 113, 125);
        // The search text holds two parts split by "; ". "xx" matches nothing, and "apt" finds
        // Aptian alone.
        DialogSearchUnit dialog = new DialogSearchUnit(null, false, db, "xx; apt");
        JTable table = SharedDialogsTest.find(dialog.getContentPane(), JTable.class).get(0);
        assertEquals(1, table.getRowCount());
        assertEquals("GTS", table.getValueAt(0, 2).toString());
        // Column 1 shows the hierarchy name for scheme type 3, level 4.
        assertEquals(IGDIntervalZone.getHierName(3, 4), table.getValueAt(0, 1));
    }
    @Test
    public void lithostratigraphicUnitIsReshapedButNotWithCrossedAges() throws Exception {
        SBdb db = TestDb.login();
        db.getIGDSchemes();
        IGDScheme scheme = new IGDScheme(db, 2, "Lithostrat", null, null, 0);
        scheme.storeDetails();
        // The four ages are 10, 10, 20, 20, and the unit is stored in IGD_DICT_LSTRAT.
        scheme.addUnit(new LithostratUnit.Builder(db).age(new double[]{10, 10, 20, 20}).name("Fm A").hier(2));
        db.addIGDScheme(scheme);
        db.commit();
        rensaza.igdunits.DialogLithostratUnit dialog = new rensaza.igdunits.DialogLithostratUnit(null, false);
        dialog.setup(scheme.getLithostratUnits().get(0), scheme);
        JTextField[] ages = (JTextField[]) field(dialog, "ageFields");
        // The fourth age set to 5 is younger than the youngest age of 10, so OK is refused with a
        // message.
        ages[3].setText("5");
        WellsWindowTest.robot(w -> answer(w, JOptionPane.OK_OPTION, messages), () -> click(dialog.getContentPane(), "OK"));
        assertTrue(messages.get(0).contains("younger than the youngest"));
        // 25 is accepted, and the edited builder is stored through the scheme.
        ages[3].setText("25");
        click(dialog.getContentPane(), "OK");
        assertTrue(dialog.isOK());
        // as the scheme chart stores a unit edited from it
        scheme.updateUnit(dialog.getBuilder());
        db.commit();
        assertEquals(25, scheme.getLithostratUnits().get(0).getAge(3), 1e-9);
        assertEquals(1, rows(db, "IGD_DICT_LSTRAT"));

        // the scheme editor's graphic draws the units of its table, and follows their changes
        DialogIGDScheme editor = new DialogIGDScheme((Frame) null, false, db, scheme, 0, new ChartManager(db));
        InteractiveChartJPanelLithostrat graphic = SharedDialogsTest.find(editor.getContentPane(),
                InteractiveChartJPanelLithostrat.class).get(0);
        // its block spans the units' ages, 10 to 25 Ma
        assertEquals(25, graphic.chart.getBlockSingle().getProp().getMax(), 1e-6);
        JTable units = (JTable) field(editor, "jTableScheme");
        @SuppressWarnings("unchecked")
        List<IGDUnitBase.Builder> builders = (List<IGDUnitBase.Builder>) field(units.getModel(), "scheme");
        // A second unit added to the table model, with the change fired, is redrawn by the
        // graphic, which then shows two units.
        builders.add(new LithostratUnit.Builder(db).age(new double[]{12, 12, 15, 15}).name("Mbr B").hier(3));
        ((javax.swing.table.AbstractTableModel) units.getModel()).fireTableDataChanged();
        PanelLithostratScheme drawn = (PanelLithostratScheme) graphic.chart.getBlockSingle().getPanels().get(0);
        assertEquals(2, drawn.getScheme().getLithostratUnits().size());
    }

    @Test
    public void magnetostratigraphySchemeIsListedAndDeleted() throws Exception {
        SBdb db = TestDb.login();
        db.getIGDSchemes();
        // A scheme of type 26, listed by the chrons dialog and deleted after YES, which leaves no
        // IGD_SCH row.
        IGDScheme chrons = new IGDScheme(db, 26, "Chrons", null, null, 0);
        chrons.storeDetails();
        db.addIGDScheme(chrons);
        db.commit();
        DialogChronSchemes dialog = new DialogChronSchemes(null, false, db);
        javax.swing.JList<?> list = SharedDialogsTest.find(dialog.getContentPane(), javax.swing.JList.class).get(0);
        assertEquals(1, list.getModel().getSize());
        list.setSelectedIndex(0);
        WellsWindowTest.robot(w -> answer(w, JOptionPane.YES_OPTION, messages), () -> click(dialog.getContentPane(), "Delete"));
        assertEquals(0, list.getModel().getSize());
        assertEquals(0, rows(db, "IGD_SCH"));
    }

    @Test
    public void ageCurveIsReadFromATSCreatorFile() throws Exception {
        SBdb db = TestDb.login();
        IGDScheme scheme = chrono(db, "GTS", 113, 125);
        java.io.File file = java.nio.file.Files.createTempFile("curve", ".txt").toFile();
        // Tab-separated text: a title line, then two points at 114 and 120, which become the two
        // AGE_TRACE rows.
        java.nio.file.Files.write(file.toPath(), "Sea level\tpoint\n\t114\t-20\n\t120\t30\n".getBytes());
        DialogAgeCurves dialog = new DialogAgeCurves(null, false, db);
        // The file chooser gets the temporary file. The reader dialog gets the scheme's ID, "m" in
        // its second text field, and OK.
        WellsWindowTest.robot(w -> {
            List<javax.swing.JFileChooser> choosers = SharedDialogsTest.find(((JDialog) w).getContentPane(),
                    javax.swing.JFileChooser.class);
            if (!choosers.isEmpty()) {
                choosers.get(0).setSelectedFile(file);
                choosers.get(0).approveSelection();
            } else if (w instanceof DialogTSCAgeCurveReader) {
                ((DialogTSCAgeCurveReader) w).schID = scheme.getID();
                SharedDialogsTest.find(((JDialog) w).getContentPane(), JTextField.class).get(1).setText("m");
                DialogListTest.click(((JDialog) w).getContentPane(), "OK");
            }
        }, () -> click(dialog.getContentPane(), "Read TSCreator..."));
        assertEquals(1, rows(db, "AGE_CURVE"));
        assertEquals(2, rows(db, "AGE_TRACE"));
        assertEquals("Sea level", db.getAgeCurves().get(0).getTitle());
        // The oldest point read is 120.
        assertEquals(120, db.getAgeCurves().get(0).getOldest(), 1e-9);
    }

    @Test
    public void lithologyDescriptionsAreListed() throws Exception {
        SBdb db = TestDb.login();
        JTable table = new DialogLithdesc(null, false, db).getTable();
        // Column 4 of the first row holds the first main lithology, and there are more rows than
        // main lithologies.
        assertEquals(db.getLithdesc().getList(model2_1.Lithdesc.LithType.MAIN).get(0), table.getValueAt(0, 4));
        assertTrue(table.getRowCount() > db.getLithdesc().getList(model2_1.Lithdesc.LithType.MAIN).size());
    }
    @Test
    public void schemeWithInterpretationHeadersIsDeletedOnlyWhenConfirmed() throws Exception {
        SBdb db = TestDb.login();
        IGDScheme scheme = chrono(db, "GTS", 113, 125);
        Well well = db.addWell("W1", new WellHeader("Well One", "W1", 'W', 'M'));
        // An interpretation header on the well refers to the scheme, so deleting the scheme
        // involves it.
        well.getAddInterp(db.getInterp(0)).addIGDHdr(well.getWellID(), scheme.getID(), "Checked", "", "");
        db.commit();
        InternalFrameIGDSchemes frame = new InternalFrameIGDSchemes(null, db, new JCheckBoxMenuItem());
        ((javax.swing.DefaultListModel<Object>) field(frame, "model")).addElement(scheme);
        ((javax.swing.JList<?>) field(frame, "jListSchemes")).setSelectedIndex(0);
        // Cancelling the first window leaves the scheme stored.
        WellsWindowTest.robot(w -> DialogListTest.click(((JDialog) w).getContentPane(), "Cancel"),
                () -> click(frame.getContentPane(), "Delete"));
        assertEquals(1, rows(db, "IGD_SCH"));
        // The header dialog lists the one header and its Delete is clicked, and other windows get
        // YES. Both the scheme and its header rows go.
        WellsWindowTest.robot(w -> {
            if (w instanceof DialogIGDHdrOccs) {
                assertEquals(1, SharedDialogsTest.find(((JDialog) w).getContentPane(), javax.swing.JList.class).get(0)
                        .getModel().getSize());
                DialogListTest.click(((JDialog) w).getContentPane(), "Delete");
            } else {
                answer(w, JOptionPane.YES_OPTION, messages);
            }
        }, () -> click(frame.getContentPane(), "Delete"));
        assertEquals(0, rows(db, "IGD_SCH"));
        assertEquals(0, rows(db, "IGD_HDR"));
    }
}
