/*
 * Builds and draws a taxon chart's samples column: one label per sample, optional barren-sample
 * markers and an optional analyst column to its right. Callers must size it first:
 * initSampleString creates the label array and zeroes width, setSampleString is called per sample
 * and widens the column to the widest label, completeSampleString adjusts the width for the
 * dog-leg layout, and setAnalystStrings supplies per-sample analyst text and colours. draw then
 * renders the labels, markers, sub-headers and border lines, using sample positions and barren
 * flags held by the parent group. All settings are read through p() from the occurrence's
 * PanelTaxonSamplesProperties.
 */
package ixtenix.panel;

import java.awt.Color;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.SBGraphics;

import model2_1.Sample;

import util.SBException;

public class PanelTaxonSamples extends PanelTaxonBase {

    /**
     * One label pair per sample, filled by setSampleString; only element 0 is measured for the
     * column width.
     */
    private String[][] sampleString;
    /**
     * Widest measured label plus marker allowance; getWidth adds the analyst column to this.
     */
    private float width;
    private boolean hasDogLegs = true;
    private String[] analystStrings;
    private Color[] analystColours;
    /**
     * Stays 10 until setAnalystStrings measures the real column.
     */
    float analystWidth = 10;

    /**
     * The cast requires the occurrence to carry PanelTaxonSamplesProperties, or a
     * ClassCastException follows.
     */
    private PanelTaxonSamplesProperties p() {
        return (PanelTaxonSamplesProperties) getPanelTaxonOcc().getProperties();
    }

    PanelTaxonSamples(PanelTaxonGroup parent, String props) {
        super(parent, null);
    }

    PanelTaxonSamples(PanelTaxonGroup parent, PanelTaxonOcc occ) {
        // A null occurrence is replaced by a new SAMPLES occurrence, so the base class always
        // receives one.
        super(parent, occ == null ? new PanelTaxonOcc(PanelTaxonType.SAMPLES, true, null, null, false) : occ);
    }

    void initSampleString(int size) {
        // Rows start null and each must be set by setSampleString before draw reads it; width
        // restarts at zero for the new measurement.
        sampleString = new String[size][2];
        width = 0f;
    }

    void setSampleString(int nSample, Sample sample, ChartProperties cp) {
        sampleString[nSample] = PanelSamples.getSampleString(sample, cp, getBlock(), p().panelSamplesProperties);
        // Example with a 40-unit label and small font 10: 40 + 2 = 42, plus 9.5 + 10.85 * 0.6 =
        // 16.01, giving 58.01; width keeps only the maximum over all samples.
        float currentSampleWidth = SBGraphics.stringWidth(sampleString[nSample][0], cp.getFontSizeSmall()) + 2f;
        currentSampleWidth += 9.5f + (cp.getFontSizeSmall() + 0.85f) * 0.6f;
        if (currentSampleWidth > width) {
            width = currentSampleWidth;
        }
    }

    void completeSampleString(boolean hasDogLegs) {
        // Without dog legs the column is 8 narrower, less 4 back when barren marking is on and any
        // sample is barren, so 58 becomes 54 rather than 50.
        if (!hasDogLegs) {
            if (p().plotBarren) {
                for (boolean b : parent.barren) {
                    if (b) {
                        width += 4f;
                        break;
                    }
                }
            }
            width -= 8f;
        }
        // The clamp keeps the width from going negative when every label is short.
        if (width < 0f) {
            width = 0f;
        }
        this.hasDogLegs = hasDogLegs;
    }

    void setAnalystStrings(String[] analystStrings, Color[] analystColours, ChartProperties cp) {
        this.analystStrings = analystStrings;
        this.analystColours = analystColours;
        // Checked only when assertions are enabled; draw indexes both arrays by sample number.
        assert this.analystStrings.length == this.analystColours.length;
        // The column is at least the header font height plus 2 and grows to the widest analyst
        // string plus 2 in the small font.
        analystWidth = SBGraphics.fontHeightWithFontMetrics(cp.font, java.awt.Font.PLAIN, cp.getFontSizeHeader()) + 2f;
        for (String string : analystStrings) {
            float currentWidth = SBGraphics.stringWidthWithFontMetrics(string, cp.font, java.awt.Font.PLAIN, cp.getFontSizeSmall())+2f;
            if (currentWidth >analystWidth){
                analystWidth=currentWidth;
            }
        }
    }

    @Override
    PanelTaxonPropertiesBase getPanelTaxonProperties() {
        return p();
    }

    @Override
    float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode, int firstSample, int lastSample, Integer iKey, HashSet<ChartBlock.CorrelationPoint> cLines, List<String> overplotStackSubHeaders, float headerKeyHeight) throws SBException {
        // When the area is off-screen nothing is drawn, but the right edge is still returned so
        // the next panel is placed as usual. The header height counts only when bp is the block's
        // own properties.
        if (!g.isVisible(x, (bp == parent.getBlock().getProp() ? 0f : parent.getBlock().scaleDepth(bp.getNormal() ? bp.getMin() : bp.getMax())) + y, getWidth(bp), bp.getHeight() + (bp == getBlock().getProp() ? getPanelHeaderHeight(cp, mode) : 0f))) {
            return x + getWidth(bp);
        }
        g.setColor(cp.foreground);
        // The full block draws every sample; a section passes the slices from firstSample up to,
        // but not including, lastSample.
        if (getBlock().getProp() == bp) {
            PanelSamples.drawSamples(g, y, x, cp, mode, p().panelSamplesProperties, parent.samplePosition, parent.origSamplePosition, sampleString, width, getBlock(), hasDogLegs);                    
        } else {
            PanelSamples.drawSamples(g, y, x, cp, mode, p().panelSamplesProperties, Arrays.copyOfRange(parent.samplePosition, firstSample, lastSample), Arrays.copyOfRange(parent.origSamplePosition, firstSample, lastSample), Arrays.copyOfRange(sampleString, firstSample, lastSample), width, getBlock(), hasDogLegs);            
        }
        // Marker size tracks the small font, e.g. 6 for font 10.
        float boxsize = cp.getFontSizeSmall() * 0.6f;
        boolean hasBarren = false;
        for (int j = firstSample; j < lastSample; j++) {
            if (p().plotBarren && parent.barren[j]) {
                float yPos = y + getPanelHeaderHeight(cp, mode) + parent.samplePosition[j];
                // The square is centred on the sample depth, inset 3.5 from the right edge with
                // dog legs or 1 without.
                g.fillRect(x + width - (hasDogLegs ? 3.5f : 1) - boxsize, yPos - boxsize / 2f, boxsize, boxsize, cp.foreground);
                hasBarren = true;
            }
        }
        // The legend box and vertical "Barren" caption appear only if a barren sample fell inside
        // the drawn range.
        if (hasBarren) {
            g.setFontSize(cp.getFontSizeSmall());
            float yPos = y + getPanelHeaderHeight(cp, mode) - 1f;
            g.fillRect(x + width - 1f - boxsize, yPos - boxsize, boxsize, boxsize, cp.foreground);
            g.drawStringVertical("Barren", x + width - 1f, yPos - boxsize - 1f, cp.panelSubHeaderHeight, false, false, true);
        }
        float xpos = x + width;
        // The sub-header is drawn only with headers on, when there are samples, and for the whole
        // block or a section starting at the block top (within 0.01). Units 'F' give "(ft)"; any
        // other value gives "(m)".
        if (mode != Chart.Mode.NO_HEADER && (getBlock().getProp() == bp || Math.abs(getBlock().getTopDepth() - bp.getMin()) < 0.01) && parent.getnSamples() > 0) {
            String subHeader = "Samples" + (getBlock().getProp().getUnits() == 'F' ? " (ft)" : " (m)");
            drawSubHeader(g, x, xpos, y, cp, bp, subHeader);
            g.drawLine(xpos, y + cp.panelCaptionHeight + headerKeyHeight, xpos, y + bp.getHeight() + getPanelHeaderHeight(cp, mode));
        } else {
            // Other sections draw only the right border, starting at the shallower scaled depth.
            float topy = Math.min(getBlock().scaleDepth(bp.getMin()), getBlock().scaleDepth(bp.getMax())) + y + getPanelHeaderHeight(cp, mode);
            g.drawLine(xpos, topy, xpos, topy + bp.getHeight());
        }
        if (p().analystPanel) {
            float fontSize = cp.getFontSizeSmall();
            g.setFont(cp.font, java.awt.Font.PLAIN, fontSize);            
            // Indexes analystStrings and analystColours by sample, so both need at least
            // getnSamples entries.
            for (int nSample = 0; nSample < parent.getnSamples(); nSample++) {
                if (nSample < firstSample || nSample >= lastSample) {
                    continue;
                }
                float ypos1 = y + getPanelHeaderHeight(cp, mode) + parent.samplePosition[nSample];
                // The colour array is used only when the analyst-colours flag is on; otherwise the
                // foreground set earlier remains.
                if (p().analystColours){g.setColor(analystColours[nSample]);}
                // Raising the baseline by 2/5 of the font size centres the text on the sample
                // position.
                g.drawString(analystStrings[nSample], xpos + 1f, ypos1 + fontSize * 2f / 5f);
            }
            float xposA = x + width + analystWidth;
            g.setColor(cp.foreground);
            
            if (mode != Chart.Mode.NO_HEADER && (getBlock().getProp() == bp || Math.abs(getBlock().getTopDepth() - bp.getMin()) < 0.01) && parent.getnSamples() > 0) {
                drawSubHeader(g, xpos, xposA, y, cp, bp, "Analyst");
                g.drawLine(xposA, y + cp.panelCaptionHeight + headerKeyHeight, xposA, y + bp.getHeight() + getPanelHeaderHeight(cp, mode));
            } else {
                float topy = Math.min(getBlock().scaleDepth(bp.getMin()), getBlock().scaleDepth(bp.getMax())) + y + getPanelHeaderHeight(cp, mode);
                g.drawLine(xposA, topy, xposA, topy + bp.getHeight());
            }
        }
        return x + getWidth(bp);
    }

    @Override
    int getnKeyTracks() {
        return 0;
    }

    @Override
    String getDataProps() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public float getWidth(BlockProperties bp) {
        return width + (p().analystPanel ? analystWidth : 0f);
    }

    @Override
    Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        return null;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        // The tooltip is the same at every point in the panel.
        return parent.getDiscID().getAbr(true) + " samples";
    }

    @Override
    void setData(ChartProperties cp, double[][] sections) throws SQLException, SBException {
    }

    @Override
    public void update(Observable o, Object arg) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    String getText(int nSample, String delim) {
        // Indices 0 and 2 of the properties resolve to analystPanel and plotBarren; both are
        // negated before being passed to toString.
        String s = parent.plotSmpdtl[nSample].getSample().toString(parent.getBlock().getProp().getUnits(), !((Boolean)p().getProperty(0)), !((Boolean)p().getProperty(2)));
        if (p().analystPanel){
            // The analyst field is appended in the same order as the columns named by
            // getTextTitle.
            s += delim + analystStrings[nSample];
        }
        return s;
    }

    @Override
    String getTextTitle(String delim) {
        String s = "Samples";
        if (p().analystPanel){
            s += delim + "Analyst";
        }
        return s;
    }

}
