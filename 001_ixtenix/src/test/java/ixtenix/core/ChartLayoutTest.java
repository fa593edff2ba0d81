/*
 * Each case runs against a fresh test database login. The cases cover a single-well MD chart's
 * sizes, datum offsets, font sizes and stored properties, an event correlation over three wells, a
 * two-well TVD block whose base depths come from each well's survey, and an age block that reaches
 * past its age model. Each chart is ended in a finally block, so a failing assertion still
 * terminates it.
 */
package ixtenix.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;

import org.junit.Test;

import ixtenix.correlation.CorrStdOcc;
import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationScope;
import ixtenix.correlation.CorrelationType;
import ixtenix.util.ChartDatumOffsetCalculator;

import model2_1.InterpHdr;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SampleType;
import model2_1.TVDepth;
import model2_1.TestDb;
import model2_1.Well;
import model2_1.WellEvent;
import model2_1.WellHeader;
import model2_1.WellInterp;

/**
 * A chart of one well block laid out on its chart properties: the block's depth scale in chart
 * millimetres, the chart's size around it, the datum and the font sizes.
 */
public class ChartLayoutTest {

    @Test
    public void oneWellBlockIsLaidOutOnTheChartProperties() throws Exception {
        SBdb db = TestDb.login();
        WellHeader header = new WellHeader("Alpha 1", "A1", 'W', 'M');
        // The 25 m rotary table elevation is what gives the -25 m sea-level offset checked below.
        header.setRTE(25);
        Well well = db.addWell("A1", header);

        BlockProperties bp = new BlockProperties(BlockProperties.ScaleType.MD);
        bp.setLimits(1000, 1100);
        bp.setScale(1000);
        WellBlock block = new WellBlock(well, db, bp);
        // 100 m at 1:1000 is 100 mm of chart
        assertEquals(100f, block.getHeight(), 0.001f);
        // 1050 m is 50 m below the 1000 m top, which at 1:1000 is 50 mm down the block.
        assertEquals(50f, block.scaleDepth(1050f), 0.001f);

        ChartProperties cp = new ChartProperties();
        cp.setFontSize(10);
        cp.header = new PanelWellHeader();
        // Turns on the 12 mm block caption band that appears in the height sums below.
        cp.setBlockCap(true, 12, true, false, ChartProperties.FontSize.PANEL);
        Chart chart = new Chart();
        try {
            chart.setProperties(cp);
            chart.addBlock(block);
            chart.calcChartSize();
            // margins, header on top, block caption band, panel headers and the block
            assertEquals(5 + 40 + 12 + 75 + 100 + 5 + 0.4f, chart.getMMheight(), 0.001f);
            assertEquals(5 + block.getWidth(cp) + 5 + 0.4f, chart.getMMwidth(), 0.001f);
            // The header height is the same bands without the block, the bottom margin and the
            // extra 0.4: 5 + 75 + 12 + 40 = 132.
            assertEquals(5 + 75 + 12 + 40, chart.getHeaderHeight(), 0.001f);

            // The 100 by 100 image only gives the drawing a target; after drawing, the chart still
            // has this one block.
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
        // Nothing is stored before encode, so decoding gives null; after encode, a new instance
        // reads back the same properties.
        assertNull(ChartPropertiesFactory.newDecodedInstance(db));
        cp.encode(db);
        assertEquals(cp.getProperties(), ChartPropertiesFactory.newInstance(db).getProperties());
    }

    @Test
    public void correlationOfLinesInAllBlocksKeepsOnlyThoseEveryBlockHas() throws Exception {
        SBdb db = TestDb.login();
        SBEvent a = db.addSBEvent(new SBEvent.Builder().name("Taxon A"));
        SBEvent b = db.addSBEvent(new SBEvent.Builder().name("Taxon B"));
        // Reuses interpretation 0 where the database has one, so every well's events go to the
        // same version that the correlation reads.
        InterpHdr version = db.getInterp(0) != null ? db.getInterp(0) : db.addInterp("Default", 0);
        Chart chart = new Chart();
        try {
            chart.setProperties(new ChartProperties());
            // the first well has the top of A, the second that of B, the third both
            SBEvent[][] tops = {{a}, {b}, {a, b}};
            for (int w = 0; w < tops.length; w++) {
                Well well = db.addWell("W" + w, new WellHeader("Well " + w, "W" + w, 'W', 'M'));
                well.getSamples();
                WellInterp interp = well.getAddInterp(version);
                for (int e = 0; e < tops[w].length; e++) {
                    // The e-th event of a well sits on a sample at 100 + 50e m, so the third well
                    // has A at 100 m and B at 150 m.
                    Sample s = well.addSampleCopy(null, new Sample(db, 'W', 100d + 50 * e, null, SampleType.CU, "", null));
                    interp.addEvent(well, new WellEvent.Builder(tops[w][e], SBEvent.EventType.TOP, s));
                }
                BlockProperties bp = new BlockProperties(BlockProperties.ScaleType.MD);
                bp.setLimits(0, 300);
                bp.setScale(1000);
                chart.addBlock(new WellBlock(well, db, bp));
            }
            // Correlates only TOP events of that interpretation, with scope OCCALL; the lines are
            // worked out when setData runs.
            Correlation c = Correlation.createCorrelation(new CorrStdOcc(CorrelationType.EVENT, CorrelationScope.OCCALL,
                    EnumSet.of(SBEvent.EventType.TOP), false, null, version.getInterpID(), 10, false), db);
            chart.addCorrelation(c);
            chart.setData();
            // neither top is in all three wells
            assertEquals(Collections.emptySet(), c.getLines());
        } finally {
            chart.terminate();
        }
    }

    @Test
    public void blockOfTwoWellsTakesTheBaseOfEachFromItsOwnSurvey() throws Exception {
        SBdb db = TestDb.login();
        Well a1 = db.addWell("A1", new WellHeader("Alpha 1", "A1", 'W', 'M'));
        Well b1 = db.addWell("B1", new WellHeader("Beta 1", "B1", 'W', 'M'));
        // A straight survey: drilled depth equals true vertical depth, so the 200 m base is also
        // 200 m drilled in this well.
        a1.getTVDlist(false).setList(Arrays.asList(new TVDepth(0, 0d), new TVDepth(300, 300d)), false);
        b1.getTVDlist(false).setList(Arrays.asList(new TVDepth(0, 0d), new TVDepth(150, 140d), new TVDepth(300, 250d)), false);
        BlockProperties bp = new BlockProperties(BlockProperties.ScaleType.TVD);
        bp.setLimits(0, 200);
        bp.setScale(1000);
        WellBlock block = new WellBlock(a1, db, bp);
        block.setWells(Arrays.asList(a1, b1).iterator());
        assertEquals(200f, block.getBaseDepth(a1.getWellID()), 0.01f);
        // 200 m true vertical depth in the deviated well is 150 + 150 * 60/110 m drilled
        assertEquals(150 + 150 * 60 / 110f, block.getBaseDepth(b1.getWellID()), 0.01f);
    }

    @Test
    public void ageBlockReachingPastItsAgeModelIsBoundedByTheModelsDepths() throws Exception {
        SBdb db = TestDb.login();
        Well well = db.addWell("A1", new WellHeader("Alpha 1", "A1", 'W', 'M'));
        InterpHdr version = db.getInterp(0) != null ? db.getInterp(0) : db.addInterp("Default", 0);
        WellInterp interp = well.getAddInterp(version);
        // Two age-model nodes: 100 m at 5 Ma and 250 m at 25 Ma.
        interp.addLOCNode(100, 5, 3, well.getWellID());
        interp.addLOCNode(250, 25, 3, well.getWellID());
        BlockProperties bp = new BlockProperties(BlockProperties.ScaleType.AGE);
        bp.setLimits(0, 30);
        bp.setScale(10);
        WellBlock block = new WellBlock(well, db, bp);
        // 0 and 30 Ma lie outside the age model: the depths of its ends bound the block
        assertArrayEquals(new float[]{100, 250}, block.getTVDLimits(null, null), 0.001f);
        // The two-way time limits come back as the same depth pair here.
        assertArrayEquals(new float[]{100, 250}, block.getTWTLimits(null, null), 0.001f);
    }
}
