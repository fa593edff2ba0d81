package ixtenix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;

import org.junit.Test;

import ixtenix.util.ChartDatumOffsetCalculator;

import model2_1.SBdb;
import model2_1.TestDb;
import model2_1.Well;
import model2_1.WellHeader;

/**
 * A chart of one well block laid out on its chart properties: the block's depth scale in chart
 * millimetres, the chart's size around it, the datum and the font sizes.
 */
public class ChartLayoutTest {

    @Test
    public void oneWellBlockIsLaidOutOnTheChartProperties() throws Exception {
        SBdb db = TestDb.login();
        WellHeader header = new WellHeader("Alpha 1", "A1", 'W', 'M');
        header.setRTE(25);
        Well well = db.addWell("A1", header);

        BlockProperties bp = new BlockProperties(BlockProperties.ScaleType.MD);
        bp.setLimits(1000, 1100);
        bp.setScale(1000);
        WellBlock block = new WellBlock(well, db, bp);
        // 100 m at 1:1000 is 100 mm of chart
        assertEquals(100f, block.getHeight(), 0.001f);
        assertEquals(50f, block.scaleDepth(1050f), 0.001f);

        ChartProperties cp = new ChartProperties();
        cp.setFontSize(10);
        cp.header = new PanelWellHeader();
        cp.setBlockCap(true, 12, true, false, ChartProperties.FontSize.PANEL);
        Chart chart = new Chart();
        try {
            chart.setProperties(cp);
            chart.addBlock(block);
            chart.calcChartSize();
            // margins, header on top, block caption band, panel headers and the block
            assertEquals(5 + 40 + 12 + 75 + 100 + 5 + 0.4f, chart.getMMheight(), 0.001f);
            assertEquals(5 + block.getWidth(cp) + 5 + 0.4f, chart.getMMwidth(), 0.001f);
            assertEquals(5 + 75 + 12 + 40, chart.getHeaderHeight(), 0.001f);

            BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
            chart.draw(new SBGraphics(image.createGraphics(), null, true, true), Chart.Mode.NORMAL, Chart.Mode.NORMAL);
            assertEquals(block, chart.getBlockSingle());
        } finally {
            chart.terminate();
        }

        // a single block is not moved to a datum; its depths are shown from the chosen one
        assertEquals(0, block.getDatumOffset(), 0);
        ChartDatumOffsetCalculator datum = new ChartDatumOffsetCalculator();
        assertEquals(-25f, datum.calculateMDOffset(ChartProperties.ChartDatum.SL, well.getHeader()), 0.001f);
        assertEquals(0f, datum.calculateMDOffset(ChartProperties.ChartDatum.NONE, well.getHeader()), 0);

        // font sizes follow the chart font size, given in points and kept in mm
        assertEquals(3.527f, cp.getFontSize(), 0.001f);
        assertEquals(cp.getFontSizeSmall(), cp.getFontSize(ChartProperties.FontSize.SMALL), 0);
        assertEquals(cp.getFontSize(ChartProperties.FontSize.PANEL) * 2, cp.getGiantFontSize(ChartProperties.FontSize.PANEL), 0.001f);
        assertEquals(cp.getFontSize(ChartProperties.FontSizeExtended.PANEL) * 2,
                cp.getFontSize(ChartProperties.FontSizeExtended.XXL), 0.001f);
        assertNull(ChartPropertiesFactory.newDecodedInstance(db));
        cp.encode(db);
        assertEquals(cp.getProperties(), ChartPropertiesFactory.newInstance(db).getProperties());
    }
}
