/*
 * Draws a column of the samples of a well block. setData picks the samples in the block's depth
 * range whose type is shown, scales their depths to positions and builds their texts. It then
 * spreads the positions so labels do not overlap and sizes the column to the widest text. draw
 * uses the index-aligned arrays positions, origPositions, strings and samples to draw texts, dog
 * legs and symbols inside a clipped area, and getObject and getTooltip hit-test the moved
 * positions. The static helpers take all their state as arguments, so they do not depend on an
 * instance.
 */
package ixtenix.panel;

import java.awt.Font;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SBGraphics;
import ixtenix.core.WellBlock;
import ixtenix.correlation.CorrelationType;

import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.Well;

import util.SBException;

/**
 * The samples of a well at their depths: a tick and sample type symbol at each sample, with its
 * depth and label, moved apart where they would overlap (with dog legs back to the true depth),
 * and optionally the depth range of cuttings and the unshifted depth of corrected samples.
 */
public class PanelSamples extends SBPanel {

    /** space for the sample type symbol and the dog legs after the text */
    private static final float DOGLEG = 8f;

    private final WellBlock block;
    private PanelSamplesProperties p;
    /**
     * samples, positions, origPositions and strings are index-aligned and replaced together at the
     * end of setData; until then they are empty.
     */
    private List<Sample> samples = new ArrayList<>();
    private float[] positions = new float[0];
    private float[] origPositions = new float[0];
    private String[][] strings = new String[0][];
    /**
     * Recomputed by setData from the widest text; 20 is only the width before any data is set.
     */
    private float width = 20f;

    PanelSamples(PanelTemplate template, WellBlock block, PanelOcc occ) {
        super(template, occ != null ? occ : new PanelOcc(template.getID()));
        assert template.getType() == PanelType.SAMPLES;
        this.block = block;
        // The cast relies on the template being of type SAMPLES, as the assert checks.
        p = (PanelSamplesProperties) template.getProperties();
    }

    /** @return the texts drawn for a sample: its depth and label, and its unshifted depth (or null) */
    static String[] getSampleString(Sample sample, ChartProperties cp, WellBlock block, PanelSamplesProperties p) {
        char units = block.getProp().getUnits();
        Double top = null, base = null;
        String unshifted = null;
        Well well = block.getWell();
        // Only samples whose type is corrected under the chart's depth-correction settings get a
        // shifted depth; a block without a well is never corrected here.
        if (well != null && sample.getType().correctDepth(cp.correctDepths, cp.correctCuttings)) {
            try {
                double corrected = well.getDepth(sample, cp.correctDepths, cp.correctCuttings);
                // A shift of 0.001 or less counts as none, so top, base and unshifted stay null
                // and the stored depths are printed.
                if (Math.abs(corrected - sample.getDepth()) > 0.001) {
                    // Top and base move by the same offset as the sample depth; e.g. depth 1000,
                    // corrected 1003 and top 998 give a drawn top of 1001.
                    top = sample.hasTopDepth() ? sample.getTopDepth() + corrected - sample.getDepth() : null;
                    base = sample.hasBaseDepth() ? sample.getBaseDepth() + corrected - sample.getDepth() : null;
                    // The unshifted text is built with null top and base, so it shows the stored
                    // depths, in parentheses.
                    if (p.drawUnshifted()) unshifted = "(" + sample.toString(units, false, false, false, p.drawRange(), null, null) + ")";
                }
            } catch (SQLException e) {
                // drawn at its stored depth
            }
        }
        // With depths off the text starts empty, so a label is then added without a leading space.
        String text = p.isDrawDepths() ? sample.toString(units, false, false, false, p.drawRange(), top, base) : "";
        if (p.drawLabels() && sample.getLabel() != null && !sample.getLabel().isEmpty()) {
            text += (text.isEmpty() ? "" : " ") + sample.getLabel();
        }
        // Element 0 is the main text, possibly empty, and element 1 the unshifted text or null;
        // drawSamples reads them at these indices.
        return new String[]{text, unshifted};
    }

    /**
     * Draws the samples of a column: text at the (moved) positions, the sample type symbols, and
     * dog legs from the moved positions to the true ones at the right of the column.
     *
     * @param positions the moved sample positions below the block top
     * @param origPositions the true positions
     */
    static void drawSamples(SBGraphics g, float y, float x, ChartProperties cp, Chart.Mode mode, PanelSamplesProperties p,
            float[] positions, float[] origPositions, String[][] strings, float width, WellBlock block, boolean dogLegs) {
        // Positions are relative to the block top below the panel header, so the header height is
        // added here.
        float top = y + getPanelHeaderHeight(cp, mode, block);
        float fontSize = cp.getFontSizeSmall();
        // The symbol size tracks the small font; drawSymbols and setData's width use the same
        // formula, so the text stops left of the symbol.
        float symbol = (fontSize + 0.85f) * 0.6f;
        float right = x + width;
        // With dog legs, the last DOGLEG units of the column hold the symbol and the leg, so text
        // and legs are measured from there.
        float legStart = dogLegs ? right - DOGLEG : right;
        g.setColor(cp.foreground);
        g.setStroke(0.1f);
        g.setFont(cp.font, Font.PLAIN, fontSize);
        for (int i = 0; i < positions.length; i++) {
            float moved = top + positions[i];
            float orig = top + origPositions[i];
            if (strings[i][0] != null && !strings[i][0].isEmpty()) {
                // The text is centred on the moved position, and its width runs from x+1 to 2
                // units left of the symbol.
                g.drawString(strings[i][0], x + 1, moved + g.stringHeightSB() / 2, legStart - symbol - x - 2, 1, true);
            }
            if (strings[i][1] != null) {
                // The unshifted text goes one line below in the tiny font, and the small font is
                // restored for the next sample.
                g.setFontSize(cp.getFontSizeTiny());
                g.drawString(strings[i][1], x + 1, moved + g.stringHeightSB() + fontSize * 0.6f);
                g.setFontSize(fontSize);
            }
            // Each dog leg is three segments: a 2-unit stub at the moved height, a slanted line to
            // the true height and a 2-unit stub ending at the right edge. E.g. moved 50, true 46,
            // right 30: (22,50)-(24,50), (24,50)-(28,46), (28,46)-(30,46).
            if (dogLegs) {
                g.drawLine(legStart, moved, legStart + 2, moved);
                g.drawLine(legStart + 2, moved, right - 2, orig);
                g.drawLine(right - 2, orig, right, orig);
            } else {
                // Without dog legs, only a 1-unit tick at the right edge marks each sample.
                g.drawLine(right - 1, moved, right, moved);
            }
        }
    }

    /** Draws the sample type symbols (and depth ranges) left of the dog legs. */
    private void drawSymbols(SBGraphics g, float x, float top, ChartProperties cp, float[] pos, List<Sample> list) {
        float symbol = (cp.getFontSizeSmall() + 0.85f) * 0.6f;
        // The symbol's x matches drawSamples: just left of the dog-leg area, with a half-unit gap.
        float sx = x + width - DOGLEG - symbol - 0.5f;
        for (int i = 0; i < pos.length; i++) {
            Sample s = list.get(i);
            // Symbols are centred vertically on the moved position, not the true depth.
            float sy = top + pos[i] - symbol / 2;
            if (p.drawSymbols()) {
                // CU is a filled circle, SC an upward triangle and CO a filled square; any other
                // type gets an outlined square.
                switch (s.getType()) {
                    case CU:
                        g.fillEllipse(sx, sy, symbol, symbol, cp.foreground);
                        break;
                    case SC:
                        g.fillPolygon(new float[]{sx, sx + symbol, sx + symbol / 2}, new float[]{sy + symbol, sy + symbol, sy}, 3, cp.foreground);
                        break;
                    case CO:
                        g.fillRect(sx, sy, symbol, symbol, cp.foreground);
                        break;
                    default:
                        g.drawRect(sx, sy, symbol, symbol);
                }
            }
            if (p.drawRange() && s.hasDepthRange()) {
                float yTop = top + block.scaleDepth(s.getTopDepth().floatValue());
                float yBase = top + block.scaleDepth(s.getBaseDepth().floatValue());
                g.drawLine(x + width - 1, yTop, x + width - 1, yBase);
            }
        }
    }

    /**
     * Moves sample positions apart so that their labels (size high) don't overlap, within each
     * section of the block (rows of [y position, depth] where the block is split; null for one).
     * The samples are those of the analyses when given, else the samples.
     */
    static void moveSamplePositions(ChartProperties cp, double[][] sections, WellBlock block, float[] positions,
            Sample[] samples, Smpdtl[] smpdtls, float size) {
        int n = positions.length;
        // Fewer than two samples cannot overlap, so their positions are left as they are.
        if (n < 2) return;
        float top = block.scaleDepth(block.getTopDepth());
        float base = block.scaleDepth(block.getBaseDepth());
        // Without sections all samples share the whole block, bounded half a label inside the
        // scaled top and base; min and max keep this working when the scale runs upward.
        if (sections == null || sections.length < 2) {
            moveSamplePositions(n, positions, size, Math.min(top, base) + size / 2, Math.max(top, base) - size / 2);
            return;
        }
        int pos = 0;
        // Sections are walked in order with one cursor into the samples, so samples are expected
        // in depth order.
        for (int j = 0; j < sections.length - 1; j++) {
            // k advances past each sample whose depth is not beyond the next section row's depth,
            // so a sample exactly on a boundary stays in the upper section.
            int k = pos;
            while (k < n && !(depth(k, samples, smpdtls) > sections[j + 1][1])) k++;
            if (k - pos > 0) {
                // Each section's slice is spread within its own y range and copied back, so no
                // sample is moved across a section boundary.
                float[] section = Arrays.copyOfRange(positions, pos, k);
                float pos1 = (float) sections[j][0], pos2 = (float) sections[j + 1][0];
                moveSamplePositions(k - pos, section, size, Math.min(pos1, pos2) + size / 2, Math.max(pos1, pos2) - size / 2);
                System.arraycopy(section, 0, positions, pos, k - pos);
            }
            pos = k;
        }
    }

    /**
     * Reads the depth from the analysis's sample when smpdtls is given, else from samples;
     * whichever is used must cover index i.
     */
    private static double depth(int i, Sample[] samples, Smpdtl[] smpdtls) {
        return smpdtls != null ? smpdtls[i].getSample().getDepth() : samples[i].getDepth();
    }

    @Override
    public void setData(ChartProperties cp, double[][] sections) throws SQLException, SBException {
        List<Sample> list = new ArrayList<>();
        // A block with a well reads its samples under the chart's depth-correction settings;
        // without a well it uses the block's template samples.
        for (Sample s : block.getWell() != null ? block.getWell().getSamples(cp.correctDepths, cp.correctCuttings)
                : block.getTemplateSamples()) {
            // Keeps only samples of shown types that have a depth inside the block's inclusive
            // top-to-base range; this check uses the stored depth.
            if (p.showType(s.getType()) && s.hasDepth()
                    && s.getDepth() >= block.getTopDepth() && s.getDepth() <= block.getBaseDepth()) {
                list.add(s);
            }
        }
        float[] orig = new float[list.size()];
        String[][] text = new String[list.size()][];
        float w = 0;
        for (int i = 0; i < orig.length; i++) {
            Sample s = list.get(i);
            // The true position uses the corrected depth when there is a well, so it can differ
            // from the depth used to filter.
            double depth = block.getWell() != null ? block.getWell().getDepth(s, cp.correctDepths, cp.correctCuttings) : s.getDepth();
            orig[i] = block.scaleDepth((float) depth);
            text[i] = getSampleString(s, cp, block, p);
            // w tracks the widest main text in the small font; the unshifted text is not measured.
            w = Math.max(w, SBGraphics.stringWidth(text[i][0], cp.getFontSizeSmall()));
        }
        // The moved positions start as a copy, so origPositions keeps the true depths for the dog
        // legs.
        float[] moved = Arrays.copyOf(orig, orig.length);
        moveSamplePositions(cp, sections, block, moved, list.toArray(new Sample[0]), null, cp.getFontSizeSmall());
        // Fields are assigned only after every step has succeeded, so an SQLException part way
        // through leaves the previous data in place.
        samples = list;
        origPositions = orig;
        positions = moved;
        strings = text;
        // Text width plus a 2-unit margin, the dog-leg space, the symbol and 1 unit; e.g. text 30
        // and small font 8 give 30 + 2 + 8 + 5.31 + 1 = 46.31.
        width = w + 2f + DOGLEG + (cp.getFontSizeSmall() + 0.85f) * 0.6f + 1f;
    }

    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
            EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) {
        // The lambda receives the content top used by drawSymbols, and the texts are always drawn
        // with dog legs here.
        return drawClipped(g, x, y, cp, bp, mode, top -> {
            drawSamples(g, y, x, cp, mode, p, positions, origPositions, strings, width, block, true);
            drawSymbols(g, x, top, cp, positions, samples);
        });
    }

    @Override
    protected String getSubHeader() {
        return "Samples" + (block.getProp().getUnits() == 'F' ? " (ft)" : " (m)");
    }

    @Override
    public float getWidth(BlockProperties bp) {
        return width;
    }

    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        for (int i = 0; i < positions.length; i++) {
            // Returns the first sample whose moved position lies within 2/zoom of y, so the
            // tolerance shrinks as the zoom grows.
            if (Math.abs(y - positions[i]) < 2 / zoom) return samples.get(i);
        }
        return null;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        Object o = getObject(x, y, cp, bp, zoom);
        return o != null ? ((Sample) o).toString(block.getProp().getUnits(), true, true, true) : null;
    }

    @Override
    public boolean hasData(BlockProperties bp) {
        // A block without a well counts as having data even with no samples.
        return !samples.isEmpty() || block.getWell() == null;
    }

    @Override
    public Float getDataBound(boolean upper) {
        if (samples.isEmpty()) return null;
        // upper picks the first kept sample and otherwise the last, in the order the samples were
        // read.
        return (float) samples.get(upper ? 0 : samples.size() - 1).getDepth();
    }

    @Override
    public void update(Observable o, Object arg) {
        updateWellData(o, arg, Sample.class);
    }

    @Override
    protected String getCaption() {
        return "Samples";
    }

    @Override
    public String toString() {
        return "Samples";
    }

    @Override
    public WellBlock getBlock() {
        return block;
    }

    @Override
    public PanelSamplesProperties getProperties() {
        return p;
    }

    @Override
    Class<? extends PanelProperties> getPropertiesClass() {
        return PanelSamplesProperties.class;
    }
}
