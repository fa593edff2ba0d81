/*
 * Checks that a workspace written by SbugsIO.saveSBGfile and read back by SbugsIO.parseFile keeps
 * what went into it. The first test saves wells and occurrences read from a DEX text file, an
 * image set on a taxon, and block and panel templates copied from the database's ChartManager. The
 * second test saves a chart whose well block has no template. Each test logs into a test database,
 * builds a workspace SBdb over it, saves to a temporary file, then parses the file into a second
 * empty workspace and compares.
 */
package rensaza;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipFile;

import org.junit.Test;

import ixtenix.core.BlockTemplate;
import ixtenix.core.BlockType;
import ixtenix.core.Chart;
import ixtenix.core.ChartManager;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.TemplateFactory;
import ixtenix.core.WellBlock;
import ixtenix.panel.PanelType;

import model2_1.DEXFile;
import model2_1.ImageSet;
import model2_1.SBImage;
import model2_1.SBdb;
import model2_1.TaxonOcc;
import model2_1.TestDb;
import model2_1.Well;
import model2_1.WellHeader;

import util.SBException;

/** The workspace file (.sbg): a workspace and its chart templates saved and opened again. */
public class SbugsIOTest {

    @Test
    public void sbgFileRoundTrip() throws Exception {
        SBdb db = TestDb.login();
        ChartManager dbCM = new ChartManager(db);
        // The panel template is stored first so the block can point at its ID, and the block is
        // added and committed before copyToWs looks it up.
        PanelTemplate scale = dbCM.addPanelTemplate(PanelType.SCALE, "Depth scale", null, 0, null, null, true);
        BlockTemplate block = TemplateFactory.newBlockTemplate(dbCM, BlockType.WELL, "Well block", null, 0);
        block.addPanel(new PanelOcc(scale.getID()));
        dbCM.addBlockTemplate(block);
        db.commit();

        SBdb ws = new SBdb(db);
        ChartManager wsCM = new ChartManager(ws);
        // Copies the block template, found by its ID, into the workspace's chart manager, so that
        // the saved file carries it.
        ChartManager.copyToWs(dbCM, wsCM, block.getID());
        File dex = Files.createTempFile("ws", ".dex").toFile();
        try (FileWriter w = new FileWriter(dex)) {
            // One well, one sample at 1000 and one occurrence; its 7 comes back as the
            // occurrence's medium in the check below.
            w.write("DEX|1|AB\nWELL|Alpha|ALPHA|W|M|UK|Forties|Op|3000\nSMP||1000|CU|\nOCC|M|AB|FOR|Globigerina bulloides|7||\n");
        }
        Set<Integer> types = new HashSet<>();
        // The reader is built only for its side effect: it fills the workspace and collects into
        // types.
        new DEXFile(ws, null, dex.getPath(), types, null, 0);
        ImageSet images = new ImageSet(ws);
        // A 3 by 2 image, so that its width of 3 can be recognised after the reload.
        images.insert(0, new SBImage(ws, new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB)));
        ws.getTaxa().get(0).getWsImageSets().add(images);

        File file = new File(Files.createTempDirectory("sbg").toFile(), "Alpha.sbg");
        // The collected types are passed so that the reload can be checked against the same set.
        SbugsIO.saveSBGfile(db, wsCM, ws, file, null, types);
        try (ZipFile zip = new ZipFile(file)) {
            // The saved file is a zip whose first entry is named after the file, with .xml in
            // place of .sbg.
            assertEquals("Alpha.xml", zip.entries().nextElement().getName());
        }

        SBdb ws2 = new SBdb(db);
        Set<Integer> types2 = new HashSet<>();
        List<SBException> warnings = new LinkedList<>();
        // parseFile fills ws2 and types2, adds any problems to warnings and returns the chart
        // manager it read.
        ChartManager cm2 = SbugsIO.parseFile(file, null, ws2, 0, types2, warnings);
        // An empty list prints as "[]", so this fails on any warning and shows its text.
        assertEquals("[]", warnings.toString());
        assertEquals(types, types2);
        TaxonOcc occ = ws2.getWell("ALPHA").getSamples().get(0).getAnalyses().get(0).getOccurUnsorted().get(0);
        assertEquals("Globigerina bulloides 7", occ.toStringNoCat() + " " + occ.getMedium());
        assertEquals(3, ws2.getTaxa().get(0).getWsImageSets().get(0).getImage(0).getImage().getIconWidth()); // from the zip
        // The block template keeps its ID across the save and the load.
        BlockTemplate block2 = cm2.getBlockTemplate(block.getID());
        assertEquals("Well block", block2.getName());
        assertEquals(PanelType.SCALE, cm2.getPanelTemplate(block2.getPanels().get(0).getPanelID()).getType());
    }

    @Test
    public void wellsOwnChartWithoutTemplatesIsWrittenWithTheWell() throws Exception {
        SBdb db = TestDb.login();
        Well well = db.addWell("W1", new WellHeader("Well One", "W1", 'W', 'M'));
        db.commit();
        // the samples window's own chart of the well: its block has no template
        Chart chart = new Chart();
        // The block is built straight from the well, not from a block template.
        chart.addBlock(new WellBlock(well, db));
        SBdb ws = new SBdb(db);
        ChartManager wsCM = new ChartManager(ws);
        Set<Integer> types = new HashSet<>();
        // This overload copies a whole chart, and the reload below shows that its well is written
        // into the file.
        ChartManager.copyToWs(new ChartManager(db), wsCM, chart, types);
        File file = new File(Files.createTempDirectory("sbg").toFile(), "W1.sbg");
        SbugsIO.saveSBGfile(db, wsCM, ws, file, null, types);

        SBdb ws2 = new SBdb(db);
        // Warnings and types are thrown away here, because only the well header is checked.
        SbugsIO.parseFile(file, null, ws2, 0, new HashSet<>(), new LinkedList<>());
        assertEquals("Well One", ws2.getWell("W1").getHeader().getWellName());
    }
}
