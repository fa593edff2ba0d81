/*
 * Drives the charts window end to end on a real session. Each test starts with a stored
 * connection, a new session and the control panel. Its data is well W1 in project North with two
 * samples, and a well chart template with scale and samples panels made by ChartGenTest.wellChart.
 * Dialogs are handled through WellsWindowTest.robot, which takes a handler for the windows that
 * open and the action that opens them. The handlers note the texts of message boxes in messages.
 * Results are checked on the in-memory charts and templates and, after a rollback, in the database
 * tables. endSession disposes the windows, stops chart refresh and ends the session, in that
 * order.
 */
package rensaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static rensaza.WellsWindowTest.answer;
import static rensaza.WellsWindowTest.content;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ixtenix.core.BlockTemplate;
import ixtenix.core.BlockType;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartTemplate;
import ixtenix.core.PanelTemplate;
import ixtenix.core.TemplateFactory;
import ixtenix.core.PanelOcc;
import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationScope;
import ixtenix.correlation.CorrelationTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.panel.PanelTaxonGroupProperties;
import ixtenix.panel.PanelType;
import ixtenix.panel.SBPanel;

import rensaza.chart.DialogChartFont;
import rensaza.chart.properties.taxon.PanelTaxonPropertiesPanel;
import rensaza.chartgen.DialogChartGen;
import rensaza.refresh.RefreshHelper;
import rensaza.userconnect.SbugsSession;
import rensaza.userconnect.StartTest;

import model2_1.IGDScheme;
import model2_1.Lastval;
import model2_1.Project;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SampleType;
import model2_1.TestDb;
import model2_1.Well;
import model2_1.WellEvent;
import model2_1.WellHeader;

/**
 * The charts window on a session: a well chart opened from its template, plotted for a well,
 * edited through the properties table and saved, exported, previewed for printing; new
 * templates; taxon panels' inner panels; and the scheme chart tabs of the other windows.
 */
public class ChartsWindowTest {

    /**
     * Texts of message boxes answered by the handlers. It is a synchronized list because the
     * handlers may not run on the test thread, and one test polls its size while a run is in
     * progress.
     */
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private FrameRensaza controlPanel;
    private SBdb db;
    private ChartManager cm;
    private Well well;
    private ChartTemplate template;

    /**
     * Runs once before all tests, so preferences written by the windows go to a temporary folder.
     */
    @BeforeClass
    public static void preferencesInTempFolder() throws Exception {
        StartTest.preferencesInTempFolder();
    }

    /**
     * A licence in place (test code only), a session on a new database, the control panel, well
     * W1 of project North with two samples, and the well chart of North (scale and samples).
     */
    @Before
    public void openSession() throws Exception {
        new StartTest().installLicence();
        // storeConnection is a private static method, so it is reached by reflection and invoked
        // with a null target. It stores a connection named TEST with the test password for
        // startSession to use.
        java.lang.reflect.Method store = StartTest.class.getDeclaredMethod("storeConnection", String.class, String.class);
        store.setAccessible(true);
        store.invoke(null, "TEST", TestDb.PASSWORD);
        // Any window that opens while the session starts has its "Decline" button clicked.
        WellsWindowTest.robot(w -> DialogListTest.click(content(w), "Decline"), () -> {
            SbugsSession.startSession(false);
            // The control panel is built on the event thread and finished before the fields below
            // read it.
            SwingUtilities.invokeAndWait(() -> controlPanel = new FrameRensaza());
        });
        db = SbugsSession.getDb();
        cm = controlPanel.getChartManager();
        Project north = db.addProject("North");
        well = db.addWell("W1", new WellHeader("Well One", "W1", 'W', 'M'));
        db.addWellToProject(well, north.getID());
        well.getSamples();
        well.addSampleCopy(null, new Sample(db, 'W', 100d, 110d, SampleType.CU, "", null));
        well.addSampleCopy(null, new Sample(db, 'W', 250d, null, SampleType.SC, "", null));
        // The well and samples are committed before wellChart builds the templates that refer to
        // the project.
        db.commit();
        // Kept in a field so that tests can open this chart template and compare against it.
        template = ChartGenTest.wellChart(db, cm, north.getID(), PanelType.SCALE, PanelType.SAMPLES);
    }

    @After
    public void endSession() throws Exception {
        // Windows are disposed before refresh stops and the session ends, so no window is left
        // using a closed session.
        MenuSmoke.disposeWindows();
        RefreshHelper.stopRefresh();
        SbugsSession.endSession();
    }

    /**
     * Searches only the direct components of each top-level menu and clicks the first item whose
     * text matches exactly. Items inside submenus are not reached. Because a JMenu is itself a
     * JMenuItem, a submenu title with matching text would be clicked instead.
     */
    private static void menu(JFrame frame, String text) {
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            for (Component c : frame.getJMenuBar().getMenu(i).getMenuComponents()) {
                if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                    ((JMenuItem) c).doClick();
                    return;
                }
            }
        }
        // A missing item fails the test, rather than letting the test go on without the click.
        throw new AssertionError("no menu item " + text);
    }

    /** The charts window showing the well chart, opened as the control panel opens a template. */
    private FrameChart openWellChart() throws Exception {
        // openCharts runs on the event thread and finishes before chartFrame is read.
        SwingUtilities.invokeAndWait(() -> controlPanel.openCharts(template));
        FrameChart frame = controlPanel.chartFrame;
        assertTrue(frame.isVisible());
        return frame;
    }

    /** The row of the table that shows a property. */
    private static int row(JTable table, String name) {
        // Compares only the first column, the property name. It returns -1 when no row has that
        // name, which tests use to show that a row is hidden.
        for (int i = 0; i < table.getRowCount(); i++) {
            if (name.equals(table.getValueAt(i, 0))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void wellChartFromATemplateIsPlottedEditedAndSaved() throws Exception {
        FrameChart frame = openWellChart();
        Chart chart = frame.getSelectedChart();
        assertSame(template, chart.getTemplate());
        // Before plotting, the block taken from the template has no well.
        assertNull(chart.getBlocks().get(0).getWell());
        assertEquals("Well chart", frame.jTabbedPaneCharts.getTitleAt(0));

        frame.plotWell(chart, well);
        ChartBlock block = chart.getBlocks().get(0);
        assertEquals(well, block.getWell());
        // One panel each for the scale and samples templates of the well block.
        assertEquals(2, block.getPanels().size());
        // the block now differs from the template's free well block
        assertEquals("Well chart *", frame.jTabbedPaneCharts.getTitleAt(0));
        // opening the template again shows its tab
        frame.openTemplate(template);
        // Opening the same template selects its existing tab instead of adding a second one.
        assertEquals(1, frame.jTabbedPaneCharts.getTabCount());

        // the block's properties: a caption typed in the table
        frame.showProperties(block);
        JTable table = frame.jTableProperties;
        int caption = row(table, "Caption");
        // Greater than zero because the caption row is never the first row of the block's
        // properties.
        assertTrue(caption > 0);
        // Editing through the table writes straight to the block, with no commit step.
        table.setValueAt("Well <Well Name>", caption, 1);
        assertEquals("Well <Well Name>", block.getCaption());

        // saved, the chart template keeps the well and caption
        menu(frame, "Save");
        // After saving, the title loses its "*" again.
        assertEquals("Well chart", frame.jTabbedPaneCharts.getTitleAt(0));
        // The rollback drops anything uncommitted, so the query below sees only what Save
        // committed.
        db.doRollback();
        try (ResultSet rs = db.getDatabase().createStatement().executeQuery("SELECT well_id, caption FROM CHTMBR WHERE chart_id="
                + template.getID())) {
            assertTrue(rs.next());
            assertEquals(well.getWellID(), rs.getInt(1));
            assertEquals("Well <Well Name>", rs.getString(2));
        }
    }

    @Test
    public void blockDepthRangeOpensForAChartWithNoWell() throws Exception {
        FrameChart frame = openWellChart();
        // the template's block has no well, so there is no version to choose
        List<Window> shown = new ArrayList<>();
        // Only the depth-range dialog is handled; other windows are left alone, and the list
        // proves the dialog opened exactly once.
        WellsWindowTest.robot(w -> {
            if (w instanceof DialogChartBlockDepthRange) {
                shown.add(w);
                DialogListTest.click(content(w), "Cancel");
            }
        }, () -> menu(frame, "Block depth range..."));
        assertEquals(1, shown.size());
    }

    @Test
    public void chartPropertiesOfAPlottedWellBlockKeepItsWell() throws Exception {
        // The global well block template that wellChart created in openSession.
        BlockTemplate block = cm.searchBlocks(BlockType.WELL, "Well block", null, null, null, null).get(0);
        SwingUtilities.invokeAndWait(() -> controlPanel.openCharts(block));
        FrameChart frame = controlPanel.chartFrame;
        Chart chart = frame.getSelectedChart();
        frame.plotWell(chart, well);
        // OK unchanged; the dialog is closed after, so a fault in OK can't leave it waiting
        WellsWindowTest.robot(w -> {
            try {
                // The dispose in finally closes the dialog even if the OK click throws.
                DialogListTest.click(content(w), "OK");
            } finally {
                w.dispose();
            }
        }, () -> menu(frame, "Chart properties..."));
        assertEquals(well, chart.getBlocks().get(0).getWell());
    }

    @Test
    public void chartPropertiesOfASchemeBlockSetTheWellChosen() throws Exception {
        BlockTemplate schemes = TemplateFactory.newBlockTemplate(cm, BlockType.SCHEME, "Schemes", null, 0);
        cm.addBlockTemplate(schemes);
        SwingUtilities.invokeAndWait(() -> controlPanel.openCharts(schemes));
        Chart chart = controlPanel.chartFrame.getSelectedChart();
        // "..." beside Well/Project, Well(s): the one well found, OK in each dialog
        java.lang.reflect.Field wellObj = DialogChartFont.class.getDeclaredField("jButtonWellObj");
        wellObj.setAccessible(true);
        // The handler follows one chain. In the font dialog it clicks the well button, in the
        // import dialog the "Well(s):" choice, and in the well dialog it searches and takes the
        // first row. OK is then clicked in every window the chain opens.
        WellsWindowTest.robot(w -> {
            try {
                if (w instanceof DialogChartFont) {
                    ((JButton) wellObj.get(w)).doClick();
                } else if (w instanceof DialogChartBlockImport) {
                    DialogListTest.click(content(w), "Well(s):");
                } else if (w instanceof DialogSelectWell) {
                    DialogListTest.click(content(w), "Search");
                    SharedDialogsTest.find(content(w), JTable.class).get(0).setRowSelectionInterval(0, 0);
                }
                DialogListTest.click(content(w), "OK");
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            } finally {
                // Only the font dialog is disposed here; the other windows are expected to close
                // through their OK.
                if (w instanceof DialogChartFont) {
                    w.dispose();
                }
            }
        }, () -> menu(controlPanel.chartFrame, "Chart properties..."));
        // The only well, W1, is the one found, so the scheme block now shows it.
        assertEquals(well, chart.getBlockSingle().getWell());
    }

    /**
     * Two scheme blocks: the well link's question, closed, leaves the other block's well; once
     * linked, the list of wells the scheme editor gives sets the well of both.
     */
    @Test
    public void schemeBlocksWellLinkTakesAClosedQuestionAsNoAndAListOfWells() throws Exception {
        BlockTemplate schemes = TemplateFactory.newBlockTemplate(cm, BlockType.SCHEME, "Schemes", null, 0);
        cm.addBlockTemplate(schemes);
        SwingUtilities.invokeAndWait(() -> controlPanel.openCharts(schemes));
        FrameChart frame = controlPanel.chartFrame;
        Chart chart = frame.getSelectedChart();
        // A second block from the same template, so the chart has two scheme blocks to link.
        chart.addBlock(ixtenix.core.ChartFactory.createBlock(db, schemes));
        ChartBlock first = chart.getBlocks().get(0), second = chart.getBlocks().get(1);
        // Only the second block has a well, so linking the first one raises a question about that
        // well.
        second.setWell(well);
        frame.showProperties(first);
        JTable table = frame.jTableProperties;
        // setLinked is declared on the properties table model's own class, so it is reached by
        // reflection.
        java.lang.reflect.Method setLinked = table.getModel().getClass().getDeclaredMethod("setLinked", int.class, boolean.class);
        setLinked.setAccessible(true);
        // Row 1 of the scheme block's properties is taken to be the well row.
        int wellRow = 1;
        // Closing the question counts as No: one message is noted and the second block keeps W1.
        WellsWindowTest.robot(w -> answer(w, JOptionPane.CLOSED_OPTION, messages),
                () -> SwingUtilities.invokeAndWait(() -> {
                    try {
                        setLinked.invoke(table.getModel(), wellRow, true);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }));
        assertEquals(1, messages.size());
        assertEquals(well, second.getWell());

        // With the second block's well cleared, the row is linked again with no dialog handler in
        // place.
        second.setWell(null);
        setLinked.invoke(table.getModel(), wellRow, true);
        // The value is a list of wells, the form the scheme editor gives; once linked, both blocks
        // take W1.
        table.setValueAt(Collections.singletonList(well), wellRow, 1);
        assertEquals(well, first.getWell());
        assertEquals(well, second.getWell());
    }

    @Test
    public void panelPropertiesAreEditedInTheTableAndSavedWithItsButton() throws Exception {
        FrameChart frame = openWellChart();
        Chart chart = frame.getSelectedChart();
        frame.plotWell(chart, well);
        SBPanel scale = chart.getBlocks().get(0).getPanels().get(0);
        PanelTemplate templ = scale.getTemplate();
        // Width before the edit, to show later that a wider panel widens the chart.
        float width = chart.getMMwidth();

        // a click on the scale panel shows its properties
        ChartJPanel view = (ChartJPanel) frame.getSelectedPane().getViewport().getView();
        SwingUtilities.invokeAndWait(() -> {
            view.setSize(view.getPreferredSize());
            // 9 mm from the left is within the scale panel, after the 5 mm margin
            int x = (int) (9 * ChartJPanel.pixPerMM * view.zoom);
            // The event is handed straight to the listeners, not posted to the queue, so it is
            // handled before invokeAndWait returns.
            MouseEvent click = new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0, 0, x, view.getHeight() / 2, 1, false);
            for (java.awt.event.MouseListener l : view.getMouseListeners()) {
                l.mouseClicked(click);
            }
        });
        JTable table = frame.jTableProperties;
        // The properties now show the scale panel's template, which proves the click landed in
        // that panel.
        assertSame(templ, frame.panelModel.getPanelTemplate());
        // a row shown only with a second scale appears when that is ticked
        assertEquals(-1, row(table, "Second scale type"));
        table.setValueAt(Boolean.TRUE, row(table, "Second scale"), 1);
        assertTrue(row(table, "Second scale type") > 0);

        // Setting the panel width to 30 mm puts the template into editing and makes the chart
        // wider than before.
        table.setValueAt(30f, row(table, "Panel width"), 1);
        assertTrue(templ.isEditing());
        assertTrue(chart.getMMwidth() > width);

        // the save button at the right of the template's title row
        int title = -1;
        // The loop stops at the first row whose value cell holds the template itself, which is its
        // title row.
        for (int i = 0; i < table.getRowCount() && title < 0; i++) {
            title = table.getValueAt(i, 1) == templ ? i : -1;
        }
        // clicked on the event thread, so the new window's pending layout can't move the cell in between
        int titleRow = title;
        SwingUtilities.invokeAndWait(() -> {
            Rectangle cell = table.getCellRect(titleRow, 1, false);
            // The click is 5 px in from the right edge and 5 px down from the top of the title
            // cell, where the save button is.
            MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + cell.width - 5, cell.y + 5, 1, false);
            for (java.awt.event.MouseListener l : table.getMouseListeners()) {
                l.mouseClicked(click);
            }
        });
        // Saving ends editing.
        assertFalse(templ.isEditing());
        // A new ChartManager reads the template from the database, so property 0, the width,
        // proves that 30 mm was stored.
        assertEquals(30f, (Float) new ChartManager(db).getPanelTemplate(templ.getID()).getProperties().getProperty(0), 0);
    }

    @Test
    public void correlationIsAddedToTheChartEditedAndSavedInItsTemplate() throws Exception {
        // An event correlation template named "Tops", added before the window opens so the tree
        // lists it.
        CorrelationTemplate tops = cm.addCorrTemplate(CorrelationType.EVENT, "Tops", null, 0);
        FrameChart frame = openWellChart();
        Chart chart = frame.getSelectedChart();
        frame.plotWell(chart, well);
        frame.jTreeTemplates.setSelectionPath(new TreePath(tops));
        menu(frame, "Add selected correlation template");
        assertEquals(1, chart.getCorrelations().size());
        Correlation corr = chart.getCorrelations().get(0);
        JTable table = frame.jTableProperties;
        // A newly added correlation starts with "Visible only" ticked.
        assertEquals(Boolean.TRUE, table.getValueAt(row(table, "Visible only"), 1));
        table.setValueAt(Boolean.FALSE, row(table, "Visible only"), 1);
        assertFalse(corr.getVisibleOnly());

        menu(frame, "Save");
        // As in the chart test, the rollback limits the query to what Save committed.
        db.doRollback();
        try (ResultSet rs = db.getDatabase().createStatement().executeQuery("SELECT corrsch_id FROM CHTCORROCC WHERE chart_id="
                + template.getID())) {
            assertTrue(rs.next());
            assertEquals(tops.getID(), rs.getInt(1));
        }
    }

    @Test
    public void standardCorrelationFromTheTreeIsAddedWithTheLinesOfTheWellsEvents() throws Exception {
        // One top event on the well's first sample, committed before the window opens, gives the
        // standard correlation one line to draw.
        SBEvent event = db.addSBEvent(new SBEvent.Builder().name("Taxon A"));
        well.getAddInterp(db.getInterp(0)).addEvent(well, new WellEvent.Builder(event, SBEvent.EventType.TOP, well.getSamples().get(0)));
        db.commit();
        FrameChart frame = openWellChart();
        Chart chart = frame.getSelectedChart();
        frame.plotWell(chart, well);
        // The standard event correlation over all scopes, selected in the tree by its own path.
        frame.jTreeTemplates.setSelectionPath(new TreePath(ChartManager.getCorrStd(CorrelationType.EVENT, CorrelationScope.ALL)));
        // Adding the standard correlation asks a question, which is answered with OK.
        WellsWindowTest.robot(w -> answer(w, JOptionPane.OK_OPTION, messages), () -> menu(frame, "Add selected correlation template"));
        // The noted messages are shown if the count is wrong.
        assertEquals(messages.toString(), 1, chart.getCorrelations().size());
        Correlation corr = chart.getCorrelations().get(0);
        // the chart has no events panel: lines of every event once not only visible ones are correlated
        JTable table = frame.jTableProperties;
        table.setValueAt(Boolean.FALSE, row(table, "Visible only"), 1);
        // One event on one well gives one line.
        assertEquals(1, corr.getLines().size());
    }

    /** Saves the selected chart through the export menu item, choosing the file type and name. */
    private void export(FrameChart frame, String item, String extension, File file) throws Exception {
        // In a window with a file chooser, it picks the filter that accepts "x." plus the
        // extension; if several match, the last one wins. It then sets the file and approves. Any
        // other window is answered with OK and its text is noted.
        WellsWindowTest.robot(w -> {
            List<JFileChooser> choosers = SharedDialogsTest.find(content(w), JFileChooser.class);
            if (!choosers.isEmpty()) {
                JFileChooser chooser = choosers.get(0);
                for (FileFilter f : chooser.getChoosableFileFilters()) {
                    if (f.accept(new File("x." + extension))) {
                        chooser.setFileFilter(f);
                    }
                }
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            } else {
                answer(w, JOptionPane.OK_OPTION, messages);
            }
        }, () -> menu(frame, item));
    }

    @Test
    public void chartIsExportedAsPdfSvgAndPng() throws Exception {
        FrameChart frame = openWellChart();
        frame.plotWell(frame.getSelectedChart(), well);
        File dir = Files.createTempDirectory("export").toFile();
        // The name is given without an extension; the file is found as chart.svg, so the export
        // adds the extension of the chosen filter.
        export(frame, "Export vector image (PDF, SVG)...", "svg", new File(dir, "chart"));
        String svg = new String(Files.readAllBytes(new File(dir, "chart.svg").toPath()), StandardCharsets.UTF_8);
        assertTrue(svg.contains("<svg"));
        assertTrue(svg.contains("Samples"));
        export(frame, "Export vector image (PDF, SVG)...", "pdf", new File(dir, "chart"));
        byte[] pdf = Files.readAllBytes(new File(dir, "chart.pdf").toPath());
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));
        // The PNG export gets its file name with the extension already on it.
        export(frame, "Export image (PNG)...", "png", new File(dir, "chart.png"));
        BufferedImage png = ImageIO.read(new File(dir, "chart.png"));
        // The chart is taller than it is wide, so the image is too.
        assertTrue(png.getHeight() > png.getWidth());
        // Each of the three exports ends with one "Image written." message.
        assertEquals(3, messages.stream().filter("Image written."::equals).count());
        // the folder is kept for the next export
        assertTrue(Lastval.getString(db, "WINVECIMG").endsWith("chart.pdf"));
    }

    @Test
    public void chartGeneratorDialogWritesTheProjectsChartsAndKeepsItsChoices() throws Exception {
        File dir = Files.createTempDirectory("generated").toFile();
        DialogChartGen[] dialog = new DialogChartGen[1];
        // The generator dialog comes from getInstance on the event thread, not from a constructor.
        SwingUtilities.invokeAndWait(() -> dialog[0] = DialogChartGen.getInstance(controlPanel));
        Container c = dialog[0].getContentPane();
        // no project yet
        WellsWindowTest.robot(w -> answer(w, JOptionPane.OK_OPTION, messages), () -> DialogListTest.click(c, "Generate"));
        assertEquals("You must select a project.", messages.get(0));
        SharedDialogsTest.find(c, JComboBox.class).get(0).setSelectedIndex(1);
        // the template: the well block found by the template search; the folder from the chooser
        WellsWindowTest.robot(w -> {
            if (w instanceof DialogChartTemplates) {
                DialogListTest.click(content(w), "Search");
                SharedDialogsTest.find(content(w), JTable.class).get(0).setRowSelectionInterval(0, 0);
                DialogListTest.click(content(w), "Open...");
            }
        }, () -> DialogListTest.click(c, "..."));
        assertEquals("Well block", SharedDialogsTest.find(c, JTextField.class).get(0).getText());
        // The second "..." button in the dialog opens the folder chooser, hence skip(1); the
        // chooser is given the temporary folder.
        WellsWindowTest.robot(w -> {
            List<JFileChooser> choosers = SharedDialogsTest.find(content(w), JFileChooser.class);
            if (!choosers.isEmpty()) {
                choosers.get(0).setSelectedFile(dir);
                choosers.get(0).approveSelection();
            }
        }, () -> ((javax.swing.AbstractButton) SharedDialogsTest.find(c, javax.swing.JButton.class).stream()
                .filter(b -> "...".equals(b.getText())).skip(1).findFirst().get()).doClick());

        // confirmed; the run ends with its counts
        WellsWindowTest.robot(w -> answer(w, JOptionPane.YES_OPTION, messages), () -> {
            DialogListTest.click(c, "Generate");
            for (int i = 0; i < 200 && messages.size() < 3; i++) {
                Thread.sleep(50);
            }
        });
        // The result message is also the failure text if the count is missing.
        assertTrue(messages.get(2), messages.get(2).contains("1 new chart PDF created."));
        assertTrue(new File(dir, "W1.pdf").isFile());
        // the choices are kept for the user
        assertEquals(dir.getAbsolutePath(), Lastval.getString(db, "CHTGENDIR"));
        assertEquals(cm.searchBlocks(BlockType.WELL, "Well block", null, null, null, null).get(0).getID(),
                Lastval.getInt(db, "CHTGENTMPL"));
    }

    @Test
    public void printPreviewKeepsThePageFitAndPagesFollowIt() throws Exception {
        FrameChart frame = openWellChart();
        Chart chart = frame.getSelectedChart();
        frame.plotWell(chart, well);
        PageFormat pf = new PageFormat(); // letter, 1 inch margins: the 255 mm chart is too tall
        // Built with the stored print preference; with nothing chosen yet, the page fit is
        // fit-to-page.
        ChartJPanel panel = new ChartJPanel(chart, pf, db.decodeChartPrintPrefs());
        assertEquals(ChartJPanel.PageFit.FITTOPAGE, panel.getPageFit());
        DialogPrintPreviewChart[] preview = new DialogPrintPreviewChart[1];
        WellsWindowTest.robot(w -> {
            if (w instanceof DialogPrintPreviewChart) {
                // The third page-fit choice is picked before Print. The checks below show that it
                // is stored as 2 and maps to SINGLE.
                SharedDialogsTest.find(content(w), JComboBox.class).get(0).setSelectedIndex(2);
                DialogListTest.click(content(w), "Print");
            }
        }, () -> SwingUtilities.invokeAndWait(() -> {
            preview[0] = new DialogPrintPreviewChart(frame, true, panel, PrinterJob.getPrinterJob(), db);
            preview[0].setVisible(true);
        }));
        assertTrue(preview[0].isOK());
        assertEquals(2, db.decodeChartPrintPrefs());
        assertEquals(ChartJPanel.PageFit.SINGLE, panel.getPageFit());

        // A 10 × 10 image is only somewhere to draw; what is checked is the pages print reports.
        java.awt.Graphics2D g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics();
        try {
            // At true scale on one page the chart does not fit, so print throws
            // PrinterAbortException; if it returns instead, the test fails.
            panel.print(g, pf, 0);
            throw new AssertionError("a single page at true scale does not hold the chart");
        } catch (PrinterAbortException expected) {
        }
        // Tiling splits the chart over two pages, 0 and 1, so page 2 does not exist.
        panel.setPageFit(ChartJPanel.PageFit.TILE);
        assertEquals(Printable.PAGE_EXISTS, panel.print(g, pf, 1));
        assertEquals(Printable.NO_SUCH_PAGE, panel.print(g, pf, 2));
        // Fitted to the page, the chart is a single page, number 0.
        panel.setPageFit(ChartJPanel.PageFit.FITTOPAGE);
        assertEquals(Printable.PAGE_EXISTS, panel.print(g, pf, 0));
        assertEquals(Printable.NO_SUCH_PAGE, panel.print(g, pf, 1));
    }

    /**
     * Runs a menu item: its description dialog gets the name and OK, an input box the value, and
     * message boxes are noted and closed.
     */
    private void newTemplate(FrameChart frame, String item, Object inputValue, String name) throws Exception {
        // Windows are checked in order: the description dialog first, then an input box, and any
        // other message box last.
        WellsWindowTest.robot(w -> {
            List<JOptionPane> panes = SharedDialogsTest.find(content(w), JOptionPane.class);
            if (w instanceof DialogChartDesc) {
                SharedDialogsTest.find(content(w), JTextField.class).get(0).setText(name);
                DialogListTest.click(content(w), "OK");
            } else if (!panes.isEmpty() && panes.get(0).getWantsInput()) {
                // Setting the value to OK after the input closes the box as if OK had been pressed
                // with that value.
                panes.get(0).setInputValue(inputValue);
                panes.get(0).setValue(JOptionPane.OK_OPTION);
            } else {
                answer(w, JOptionPane.OK_OPTION, messages);
            }
        }, () -> menu(frame, item));
    }

    @Test
    public void newTemplatesAreStoredAndDuplicateNamesRefused() throws Exception {
        FrameChart frame = openWellChart();
        // The block type is the input value; the name goes into the description dialog.
        newTemplate(frame, "New block template...", BlockType.SCHEME, "Schemes");
        assertEquals(1, cm.searchBlocks(BlockType.SCHEME, "Schemes", null, null, null, null).size());
        // "Well block" already exists from openSession, so it is refused and still only one
        // exists.
        newTemplate(frame, "New block template...", BlockType.WELL, "Well block");
        assertEquals("That name is in use", messages.get(messages.size() - 1));
        assertEquals(1, cm.searchBlocks(BlockType.WELL, "Well block", null, null, null, null).size());

        // A new chart template opens in a second tab and becomes the selected chart.
        newTemplate(frame, "New chart template...", null, "Second chart");
        assertEquals(2, frame.jTabbedPaneCharts.getTabCount());
        assertEquals("Second chart", frame.getSelectedChart().getTemplate().getName());
        assertEquals(1, cm.searchCharts("Second chart", null).size());

        // a scheme panel template takes the scheme chosen for it
        IGDScheme zones = new IGDScheme(db, 4, "Zones", model2_1.api.Discipline.MICRO, null, 0);
        zones.storeDetails();
        db.addIGDScheme(zones);
        // The panel type of the new template is taken from the node selected in the tree.
        frame.jTreeTemplates.setSelectionPath(new TreePath(PanelType.BIOSCHEME));
        newTemplate(frame, "New panel template...", zones, "Zones panel");
        // The new scheme panel's properties hold the ID of the scheme given as input.
        assertEquals(zones.getID(), cm.getPanels(PanelType.BIOSCHEME, 0, true).get(0).getProperties().getIGDSchemeID());
    }

    @Test
    public void taxonPanelInnerPanelsAreAddedButTheLastNotRemoved() throws Exception {
        // A taxon panel template, committed so the window can show it.
        PanelTemplate taxa = cm.addPanelTemplate(PanelType.MICRO, "Forams", null, 0, null, null, true);
        db.commit();
        FrameChart frame = openWellChart();
        frame.showProperties(taxa);
        PanelTaxonPropertiesPanel panel = frame.taxonPanel;
        assertTrue(panel.isVisible());
        // Count of inner panels before Add, for the checks that follow.
        int inner = ((PanelTaxonGroupProperties) taxa.getEditableProp()).getInnerPanels().size();
        DialogListTest.click(panel, "Add");
        assertEquals(inner + 1, panel.getPanelProperties().getInnerPanels().size());
        assertTrue(taxa.isEditing());
        // Saving ends editing, as with other panel templates.
        DialogListTest.click(panel, "Save");
        assertFalse(taxa.isEditing());

        // all but one removed; the last one stays
        javax.swing.JList<?> list = SharedDialogsTest.find(panel, javax.swing.JList.class).get(0);
        WellsWindowTest.robot(w -> answer(w, JOptionPane.OK_OPTION, messages), () -> {
            // After Add there are inner + 1 panels, and the loop tries to remove that many. For
            // example, inner = 1 gives 2 panels and 2 removals: the first succeeds, the second is
            // refused with a message, and 1 panel is left.
            for (int i = 0; i <= inner; i++) {
                list.setSelectedIndex(0);
                DialogListTest.click(panel, "Remove");
            }
        });
        assertEquals(1, panel.getPanelProperties().getInnerPanels().size());
        assertTrue(messages.contains("You can't remove the last inner panel!"));
    }

    @Test
    public void schemesPlottedOnTheUntemplatedChartWidenItsAgeRange() throws Exception {
        // A scheme chart window with no template, at the INT location.
        InternalFrameChart frame = new InternalFrameChart(new JFrame(), db, cm, "Schemes", null, ChartManager.INT_CHART_LOC_STRING);
        // The first panel sets the block's age range to 10–50 Ma.
        frame.addStandardSchemePanels(new ArrayList<>(Collections.singletonList(
                cm.addPanelTemplate(PanelType.BLANK, "Blank 1", null, 0, null, null, true))), 10, 50);
        // The second panel at 5–40 Ma lies partly outside, so the question asks to expand to 5–50
        // Ma and is answered Yes. The new range is the union: 5 from the second panel and 50 from
        // the first.
        WellsWindowTest.robot(w -> answer(w, JOptionPane.YES_OPTION, messages),
                () -> frame.addStandardSchemePanels(new ArrayList<>(Collections.singletonList(
                        cm.addPanelTemplate(PanelType.BLANK, "Blank 2", null, 0, null, null, true))), 5, 40));
        assertEquals(Collections.singletonList("Expand age range to 5.0 - 50.0 Ma?"), messages);
        // getChart is private, so it is reached by reflection.
        java.lang.reflect.Method chart = InternalFrameChart.class.getDeclaredMethod("getChart");
        chart.setAccessible(true);
        ChartBlock block = ((Chart) chart.invoke(frame)).getBlockSingle();
        assertEquals(5f, block.getProp().getMin(), 0f);
        assertEquals(50f, block.getProp().getMax(), 0f);
    }

    @Test
    public void schemeChartTabsAreKeptPerWindowAndUser() throws Exception {
        BlockTemplate schemes = TemplateFactory.newBlockTemplate(cm, BlockType.SCHEME, "Schemes", null, 0);
        schemes.addPanel(new PanelOcc(cm.addPanelTemplate(PanelType.BLANK, "Blank", null, 0, null, null, true).getID()));
        cm.addBlockTemplate(schemes);
        db.commit();
        JFrame owner = new JFrame();
        // This window is at the TXDB location; tabs are kept per location.
        InternalFrameChart frame = new InternalFrameChart(owner, db, cm, "Schemes", null, ChartManager.TXDB_CHART_LOC_STRING);
        // Adding the tab stores it, so a later window at the same location can load it.
        frame.addBlockTemplateTab(schemes, null, null, true, null, null, 0);
        assertTrue(frame.hasCharts());

        // another window of the same kind restores the tab; another location has none
        InternalFrameChart restored = InternalFrameChart.createLoadedInstance(ChartManager.TXDB_CHART_LOC_STRING, owner, db,
                cm, "Schemes", null);
        assertNotNull(restored);
        assertTrue(restored.hasCharts());
        // A window at another location finds no kept tabs and returns null.
        assertNull(InternalFrameChart.createLoadedInstance(ChartManager.INT_CHART_LOC_STRING, owner, db, cm, "Schemes", null));

        // deleting the block template closes the restored window's tab and forgets it
        cm.deleteTemplate(schemes);
        db.commit();
        // After the template is deleted and the deletion committed, no kept tab is left to
        // restore.
        assertNull(InternalFrameChart.createLoadedInstance(ChartManager.TXDB_CHART_LOC_STRING, owner, db, cm, "Schemes", null));
    }
}
