package rensaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import ixtenix.core.BlockTemplate;
import ixtenix.core.BlockType;
import ixtenix.core.Chart;
import ixtenix.core.ChartFactory;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartTemplate;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.TemplateFactory;
import ixtenix.panel.PanelType;

import model2_1.Project;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SampleType;
import model2_1.TestDb;
import model2_1.Well;
import model2_1.WellEvent;
import model2_1.WellHeader;
import model2_1.WellInterp;

/**
 * The command-line chart generator end to end, in its own process: a chart file per well of the
 * project, the chart URL stored per well, and the arguments it refuses.
 */
public class ChartGenTest {

    /**
     * A database with project North holding well W1 (samples at 100-110 and 250 m, an event at
     * each), a well W2 outside it, and the well chart of North with the panels.
     */
    static String database(PanelType... panels) throws Exception {
        String path = TestDb.create();
        SBdb db = new SBdb();
        db.connect("h2", path, "", "", "");
        db.login(TestDb.USER, TestDb.PASSWORD);
        Project north = db.addProject("North");
        Well w1 = db.addWell("W1", new WellHeader("Well One", "W1", 'W', 'M'));
        db.addWell("W2", new WellHeader("Well Two", "W2", 'W', 'M'));
        db.addWellToProject(w1, north.getID());
        w1.getSamples();
        Sample top = w1.addSampleCopy(null, new Sample(db, 'W', 100d, 110d, SampleType.CU, "", null));
        Sample base = w1.addSampleCopy(null, new Sample(db, 'W', 250d, null, SampleType.SC, "", null));
        SBEvent event = db.addSBEvent(new SBEvent.Builder().name("Taxon A"));
        WellInterp interp = w1.getAddInterp(db.getInterp(0));
        interp.addEvent(w1, new WellEvent.Builder(event, SBEvent.EventType.TOP, top));
        interp.addEvent(w1, new WellEvent.Builder(event, SBEvent.EventType.BASE, base));
        db.commit();

        // The database is closed before returning so that the chart generator, run in its own
        // process, can open the same H2 file.
        wellChart(db, new ChartManager(db), north.getID(), panels);
        db.close();
        return path;
    }

    /**
     * The panel templates, the global well block template "Well block" with them, and the chart
     * template "Well chart" of the project with that block, made as the charts window saves it.
     */
    static ChartTemplate wellChart(SBdb db, ChartManager cm, int projID, PanelType... panels) throws Exception {
        BlockTemplate block = TemplateFactory.newBlockTemplate(cm, BlockType.WELL, "Well block", null, 0);
        for (PanelType type : panels) {
            PanelTemplate panel = cm.addPanelTemplate(type, type.toString(), null, 0, null, null, true);
            block.addPanel(new PanelOcc(panel.getID()));
        }
        cm.addBlockTemplate(block);
        // The template is built with ID 0 and takes its stored ID from addChartTemplate.
        ChartTemplate template = new ChartTemplate(cm, 0, "Well chart", null, projID, null, 0, null, null, null, 0);
        cm.addChartTemplate(template);
        Chart chart = ChartFactory.createChart(template, db, cm);
        chart.addBlock(ChartFactory.createBlock(db, block));
        // This stores the chart's block back into the template. Without it the chart template
        // would have no block to draw.
        cm.updateChartTemplate(chart);
        db.commit();
        return template;
    }

    /** Runs ChartGen in a new Java process; returns its exit status and output. */
    static Object[] chartGen(String... args) throws Exception {
        // The child runs on the test's own Java and class path, so it runs the code under test.
        // Headless mode lets it run without a display.
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), ChartGen.class.getName()));
        cmd.addAll(Arrays.asList(args));
        File log = File.createTempFile("chartgen", ".log");
        // Standard error is merged into the log, so the error messages the tests look for are in
        // the output. Writing to a file, not a pipe, means a full pipe buffer can't stall the
        // child.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
        // A run that fails with an exception leaves the chart refresh threads running.
        boolean ended = p.waitFor(120, TimeUnit.SECONDS);
        // This is also called after a normal end. After a timeout it kills the child, whose
        // exitValue would otherwise throw.
        p.destroyForcibly();
        String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // "not ended" never equals an exit status, so a hung run fails the test's assertEquals
        // with the output as the message.
        return new Object[]{ended ? p.exitValue() : "not ended", out};
    }

    @Test
    public void writesAChartPdfAndUrlForEachWellOfTheProject() throws Exception {
        // a block with every panel type of well blocks
        String path = database(PanelType.getPanelTypes(BlockType.WELL).toArray(new PanelType[0]));
        File dir = Files.createTempDirectory("charts").toFile();
        Object[] run = chartGen("driver=h2", "host=" + path, "instance=", "sbugslogin=" + TestDb.USER,
                "sbugspassword=" + TestDb.PASSWORD, "template=Well chart", "project=North",
                "path=" + dir + "/North/<filename>.pdf", "URL=http://charts/<FileName>.pdf");
        assertEquals(run[1].toString(), 0, run[0]);
        // A failed save is checked in the output as well as through the exit status.
        assertFalse(run[1].toString(), run[1].toString().contains("Error saving chart"));
        File pdf = new File(dir, "North/W1.pdf");
        assertTrue(run[1].toString(), pdf.isFile());
        byte[] bytes = Files.readAllBytes(pdf.toPath());
        // Every PDF file starts with the four bytes "%PDF".
        assertEquals("%PDF", new String(bytes, 0, 4, StandardCharsets.US_ASCII));
        assertFalse("well outside the project", new File(dir, "North/W2.pdf").exists());

        SBdb db = new SBdb();
        db.connect("h2", path, "", "", "");
        // The rows are ordered by code, so W1 comes first and W2 second. W2 is outside the
        // project, so it gets no URL.
        try (ResultSet rs = db.getDatabase().createStatement()
                .executeQuery("SELECT well_code, chart_url FROM WELLS ORDER BY well_code")) {
            assertTrue(rs.next());
            assertEquals("http://charts/W1.pdf", rs.getString(2));
            assertTrue(rs.next());
            assertEquals(null, rs.getString(2));
        }
        db.close();

        // Without a project every well is charted, here from the global block template; a plain
        // folder takes the files by well code.
        run = chartGen("driver=h2", "host=" + path, "instance=", "sbugslogin=" + TestDb.USER,
                "sbugspassword=" + TestDb.PASSWORD, "template=Well block", "path=" + dir);
        assertEquals(run[1].toString(), 0, run[0]);
        assertTrue(new File(dir, "W1.pdf").isFile());
        assertTrue(new File(dir, "W2.pdf").isFile());
    }

    @Test
    public void refusesMissingArgumentsUnknownTemplatesAndBadLogins() throws Exception {
        // The refusal cases stop before any chart is drawn, so one scale panel is enough.
        String path = database(PanelType.SCALE);
        String dir = Files.createTempDirectory("charts").toString();
        Object[] run = chartGen("driver=h2", "host=" + path, "instance=", "template=Well chart", "path=" + dir);
        assertEquals(1, run[0]);
        assertTrue(run[1].toString().contains("login name."));

        // No password is given here, yet the missing folder is what gets reported.
        run = chartGen("driver=h2", "host=" + path, "instance=", "sbugslogin=SYS", "template=Well chart",
                "path=" + dir + "/missing");
        assertEquals(1, run[0]);
        assertTrue(run[1].toString().contains("existing directory"));

        run = chartGen("driver=h2", "host=" + path, "instance=", "sbugslogin=SYS", "sbugspassword=WRONG",
                "template=Well chart", "path=" + dir);
        // An exit status of -1 reaches the parent process as its low byte, 255.
        assertEquals(-1 & 0xff, run[0]);
        assertTrue(run[1].toString().contains("Error connecting to database."));

        run = chartGen("driver=h2", "host=" + path, "instance=", "sbugslogin=SYS", "sbugspassword=SYSTEM",
                "template=No such chart", "path=" + dir);
        assertEquals(1, run[0]);
        assertTrue(run[1].toString().contains("No templates found with name: No such chart"));
        // An unknown template writes no files into the folder.
        assertEquals(0, new File(dir).list().length);
    }
}
