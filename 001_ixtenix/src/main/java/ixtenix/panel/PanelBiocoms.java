/*
 * Draws a well block's comment records (Biocom objects from the well's interpretation, or
 * Biocom.Builder preview entries when the block has no well) as labelled, word-wrapped notes
 * beside the depth track, and serves later lookups from what was drawn. draw gathers the records
 * inside the depth window, filters them by discipline and analyst, and folds taxon occurrence
 * comments into Builders. It sorts the records, measures each label's height, spreads the labels
 * apart with moveSamplePositions and paints each one with drawComment. The drawn list, the moved
 * label positions and the label heights are kept in three parallel fields, which getObject,
 * getTooltip, addSamples, getRowString, hasData, getDataBound and fillWorkspaceWellData read, so
 * their answers reflect the last draw. setData clears the list and stores section bounds, and
 * update marks the panel's data changed when the observed interpretation reports a change.
 */
package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.StringTokenizer;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SBGraphics;
import ixtenix.core.WellBlock;
import ixtenix.correlation.CorrelationType;
import ixtenix.util.ChartObject;

import model2_1.Biocom;
import model2_1.InterpHdr;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.TaxonOcc;
import model2_1.WellInterp;
import model2_1.WsWell;
import model2_1.api.Discipline;

import util.ColourUtils;
import util.SBException;
import util.exception.StackError;

/**
 * Implements Observer so the interpretation registered in init can call update when its comments
 * change.
 */
public class PanelBiocoms extends SBPanelHTML implements Observer {

    /**
     * Well block whose depth scaling, depth limits, well data and template samples every drawing
     * and lookup step uses.
     */
    final WellBlock block;
    /**
     * Panel settings taken from the template: shown disciplines and analysts, panel width, font
     * size, colour options and which label columns to draw.
     */
    private PanelBiocomsProperties props;
    /**
     * Set by setData; each row holds a vertical offset at index 0 and a depth at index 1. When
     * null, draw spreads labels over the whole block as one range.
     */
    private double[][] sections = null;
    /**
     * Colour toggle for successive comments; draw resets it to false so the first comment of every
     * pass uses the main colour.
     */
    private boolean useAltColour = true;
    private static final float RANGE_ARROW_SIZE = 2.2f;
    /**
     * Width of the strip at the panel's right edge in which correlation line ticks are drawn.
     */
    private static final float CORR_TICK_SIZE = 5f; // mm
    /**
     * Parallel to totalMovedPositions and totalSymbolSizes: entry i of each describes the same
     * drawn comment, sorted as in draw. Stored positions exclude the panel origin and header
     * height.
     */
    private List<ChartObject> totalChartComments;
    private float[] totalMovedPositions;
    private float[] totalSymbolSizes;

    /**
     * Creates a fresh PanelOcc from the template ID when none is passed, then registers for
     * interpretation changes through init.
     */
    PanelBiocoms(PanelTemplate template, WellBlock block, PanelOcc occ) throws SBException, SQLException {
        super(template, occ != null ? occ : new PanelOcc(template.getID()));
        this.block = block;
        this.props = (PanelBiocomsProperties) template.getProperties();
        init();
    }

    /**
     * Loads the interpretation chosen by getInterpID and adds this panel as a weak observer of it,
     * so update hears about comment changes. A block without a well registers nothing.
     */
    private void init() throws SBException, SQLException {
        if (this.block.getWell() != null) {
            this.block.getWell().loadInterps();
            WellInterp interp = this.block.getWell().getInterp(getInterpID(this.block));
            this.block.getWell().loadInterp(interp);
            interp.addWeakObserver(this);
        }
    }

    @Override
    public synchronized float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode, EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) {

        // When bp is the block's own properties, the vertical offset is zero; otherwise it is the
        // scaled depth where the sub-range starts (min if normal, max if reversed). A panel
        // outside the visible area skips all work and leaves the stored lists as they were.
        if (!g.isVisible(x, y + (bp == block.getProp()
                ? 0 : block.scaleDepth((bp.getNormal() ? bp.getMin() : bp.getMax())))
                + getPanelHeaderHeight(cp, mode), getWidth(bp), bp.getHeight())) {
            return x + getWidth(bp);
        }
        // One pass per correlation type draws that type's lines in the CORR_TICK_SIZE strip at the
        // right edge.
        for (HashSet<ChartBlock.CorrelationPoint> lineSet : cLines.values()) {
            this.getBlock().drawCorrelationLines(g, x + getWidth(bp) - CORR_TICK_SIZE, x + getWidth(bp), y, cp, mode, lineSet);
        }

        try {
            float fontSize = cp.getFontSize(this.props.getFontSize());
            g.setFont(cp.font, Font.PLAIN, fontSize);
            g.setStroke(0.1f);
            this.useAltColour = false;

            // One entry per key, so occurrence comments at the same sample, analyst and discipline
            // merge into the record already there. With a well, the key is sample ID, analyst and
            // "-" plus discipline ID; without one it is the running map size, so each template
            // Builder gets its own entry.
            HashMap<String, ChartObject> commentMap = new HashMap<>();
            float sampleWidth = 0;
            float analystWidth = 0;

            // For the block's own properties the window is the whole block; for a sub-range it is
            // that range's bounds, ordered so min is the smaller.
            float minDepth = bp == block.getProp() ? block.getTopDepth() : Math.min(bp.getMin(), bp.getMax());
            float maxDepth = bp == block.getProp() ? block.getBaseDepth() : Math.max(bp.getMin(), bp.getMax());

            // The interpretation is looked up and loaded again on each pass, so comments changed
            // since the last draw are picked up.
            WellInterp interp = null;
            if (block.getWell() != null) {
                block.getWell().loadInterps();
                interp = block.getWell().getInterp(getInterpID(this.block));
                block.getWell().loadInterp(interp);
            }
            List comments = (interp != null ? interp.getComments() : getTemplateData());

            for (Object biocom : comments) {
                Sample topSample;
                Discipline disc;
                boolean useAnalyst;
                // Stored Biocoms pass through the analyst filter; template Builders skip it and
                // are filtered only by discipline.
                if (biocom instanceof Biocom) {
                    Biocom b = (Biocom) biocom;
                    topSample = b.getTopSample();
                    disc = b.getDiscipline();
                    useAnalyst = this.props.useAnalyst(b.getAnalystString());
                } else {
                    Biocom.Builder b = (Biocom.Builder) biocom;
                    topSample = b.getTopSample();
                    disc = b.getDiscipline();
                    useAnalyst = true;
                }
                // With a well, the depth is corrected according to the chart's depth and cuttings
                // flags; without one, the raw sample depth is used.
                double corrDepth = block.getWell() != null ? block.getWell().getDepth(topSample, cp.correctDepths, cp.correctCuttings) : topSample.getDepth();
                // Both limits allow a tolerance of 0.0029, so with a window of 1000 to 1500 a
                // sample at 999.998 is still drawn.
                if (corrDepth + 0.0029f >= minDepth && corrDepth - 0.0029f <= maxDepth) {
                    if (this.props.useDisc(disc) && useAnalyst) {
                        // True label position: drawing origin, plus scaled depth, plus header
                        // height. The label itself may be moved later.
                        final float yPos = y + this.block.scaleDepth((float) corrDepth) + getPanelHeaderHeight(cp, mode);
                        ChartObject chartComment = new ChartObject(biocom, yPos);
                        float depth = (float) topSample.getDepth();
                        // A corrected depth is recorded only when it differs from the raw depth by
                        // more than the same tolerance.
                        if (Math.abs(depth - corrDepth) > 0.0029f) {
                            chartComment.setCorrDepth(corrDepth);
                        }
                        commentMap.put(block.getWell() == null ? "" + commentMap.size() : topSample.getSampID()
                                + ((Biocom) biocom).getAnalystString()
                                + "-"
                                + ((Biocom) biocom).getDiscID(), chartComment);
                        // Short tick at the true depth on the left edge; a leader line drawn later
                        // joins it to the moved label.
                        g.drawLine(x, yPos, x + 1, yPos);
                    }
                }
            }
            // add occorrence comments
            if (block.getWell() != null) {
                if (this.props.occComments) {
                    for (Smpdtl dtl : block.getWell().getAnalyses('\0', null, 0)) {
                        if (this.props.useDisc(Discipline.getDisc(dtl.getDiscID()))) {
                            double corrDepth = block.getWell().getDepth(dtl.getSample(), cp.correctDepths, cp.correctCuttings);
                            if (corrDepth + 0.0029f >= minDepth && corrDepth - 0.0029f <= maxDepth) {
                                // Looks up the entry under the key built from the analysis's
                                // sample ID, analyst and discipline ID. It becomes the Builder
                                // directly only when the entry is already one.
                                ChartObject chartComment = commentMap.get(dtl.getSample().getSampID() + dtl.getAnalyst() + "-" + dtl.getDiscID());
                                Biocom.Builder builder = (chartComment != null && chartComment.getO() instanceof Biocom.Builder ? (Biocom.Builder) chartComment.getO() : null);
                                for (TaxonOcc occ : dtl.getOccurSorted()) {
                                    String comment = occ.getComment();
                                    if (comment != null && !comment.isEmpty()) {
                                        // The Builder is created only when the first commented
                                        // occurrence appears, so analyses with no occurrence
                                        // comments leave the map unchanged. The new ChartObject
                                        // replaces any Biocom entry under the same key.
                                        if (builder == null) {
                                            if (chartComment != null && chartComment.getO() instanceof Biocom) {
                                                builder = Biocom.Builder.copyOf((Biocom) chartComment.getO(), getDb());
                                            } else {
                                                builder = new Biocom.Builder(getDb(), Discipline.getDisc(dtl.getDiscID()), getDb().getUserID(dtl.getAnalyst()), dtl.getSample(), "");
                                            }
                                            float depth = (float) dtl.getSample().getDepth();
                                            final float yPos = y + this.block.scaleDepth((float) corrDepth) + getPanelHeaderHeight(cp, mode);
                                            ChartObject newCO = new ChartObject(builder, yPos);
                                            if (Math.abs(depth - corrDepth) > 0.0029f) {
                                                newCO.setCorrDepth(corrDepth);
                                            }
                                            commentMap.put(dtl.getSample().getSampID() + dtl.getAnalyst() + "-" + dtl.getDiscID(), newCO);
                                        }
                                        builder.appendComment(occ.getTaxon().toGenString(true, false) + " " + occ.getComment());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Sorted by ChartObject's own ordering. The section walk and getDataBound below step
            // through this list in order, comparing each entry's depth with bounds.
            List<ChartObject> chartComments = new ArrayList<>();
            chartComments.addAll(commentMap.values());

            // Both arrays are indexed like the sorted list. Moved positions start at each true y
            // and are rewritten by moveSamplePositions.
            final float[] symbolSizes = new float[chartComments.size()];
            float[] movedPositions = new float[chartComments.size()];
            Collections.sort(chartComments);
            for (int i = 0; i < chartComments.size(); i++) {
                movedPositions[i] = chartComments.get(i).getyPos();
                Object o = chartComments.get(i).getO();
                Sample topSample = (o instanceof Biocom ? ((Biocom) o).getTopSample()
                        : ((Biocom.Builder) o).getTopSample());
                Sample baseSample = (o instanceof Biocom ? ((Biocom) o).getBaseSample()
                        : ((Biocom.Builder) o).getBaseSample());

                // sampleWidth becomes the widest sample label so every comment's analyst and text
                // columns line up. A base sample's label also allows for the RANGE_ARROW_SIZE
                // arrow in front of it.
                if (this.props.drawSamples()) {
                    float sampS;
                    sampS = g.stringWidth(topSample.toString(this.block.getProp().getUnits(), false, false, true, true, null, null));
                    if (sampS > sampleWidth) {
                        sampleWidth = sampS;
                    }
                    if (baseSample != null) {
                        sampS = g.stringWidth(baseSample.toString(this.block.getProp().getUnits(), false,
                                false, true, true, null, null)) + RANGE_ARROW_SIZE;
                        if (sampS > sampleWidth) {
                            sampleWidth = sampS;
                        }
                    }
                }
                if (this.props.drawAnalyst()) {
                    // Analyst label: a Biocom's own string, a Builder's user abbreviation when
                    // there is a well, otherwise the fixed "ANA" used for template entries.
                    String analystString = (o instanceof Biocom ? ((Biocom) o).getAnalystString()
                            : (block.getWell() != null && o instanceof Biocom.Builder
                                    ? getDb().getUser(((Biocom.Builder) o).getAnalyst()).getAbr() : "ANA"));
                    float analyS = g.stringWidth(analystString);
                    if (analyS > analystWidth) {
                        analystWidth = analyS;
                    }
                }
            }
            // The x terms cancel: panel width minus 4.5 on the left, each drawn label column plus
            // 1, and 1.5 on the right. For example, width 60, sample column 12 and analyst column
            // 8 leave 60 - 4.5 - 13 - 9 - 1.5 = 32 for text.
            final float textWidth = (x + this.props.getPanelWidth()
                    - (x + 4.5f + (this.props.drawSamples() ? sampleWidth + 1 : 0) + (this.props.drawAnalyst() ? analystWidth + 1 : 0)) - 1.5f);
            for (int i = 0; i < chartComments.size(); i++) {
                Object o = chartComments.get(i).getO();
                String comment = (o instanceof Biocom ? ((Biocom) o).getText() : ((Biocom.Builder) o).getText());
                boolean hasBaseSample = (o instanceof Biocom ? ((Biocom) o).getBaseSample() : ((Biocom.Builder) o).getBaseSample()) != null;
                // Height each comment needs once wrapped to textWidth, used both to space the
                // labels and for hit testing in getObject.
                symbolSizes[i] = calcSymbolSize(g, comment, hasBaseSample, textWidth);
            }

            // Consecutive section rows bound a group: the comments whose depth does not exceed the
            // next row's depth are packed between the two rows' offsets. The range starts one font
            // size below the upper offset and ends the last comment's height above the lower
            // offset. Comments deeper than the final row's depth keep their true positions.
            if (sections != null) {
                int ypos = 0;
                int ddepth = 1;
                int pos = 0;
                for (int j = 0; j < sections.length - 1; j++) {
                    // section borders are at sections[j][0];
                    // work out which comments are in this section
                    int k = pos;
                    // k ends one past the last comment in this section, and the next section
                    // starts its scan there.
                    while (k < movedPositions.length && !(chartComments.get(k).getDepth() > sections[j + 1][1])) {
                        k++; // K is now 1 past the last point in this section
                    }
                    if (k - pos > 0) {
                        float[] section = Arrays.copyOfRange(movedPositions, pos, k);
                        float[] sizes = Arrays.copyOfRange(symbolSizes, pos, k);
                        float hPosition = (float) Math.min(sections[j][0], sections[j + 1][0]) + y
                                + getPanelHeaderHeight(cp, mode) + cp.getFontSize(this.props.getFontSize());
                        float lPosition = (float) Math.max(sections[j][0], sections[j + 1][0]) + y
                                + getPanelHeaderHeight(cp, mode) - sizes[sizes.length - 1];
                        moveSamplePositions(k - pos, section, sizes, hPosition, lPosition);
                        // Packed positions are copied back into the full array at the same
                        // indices.
                        System.arraycopy(section, 0, movedPositions, pos, k - pos);
                    }
                    pos = k;
                }
            } else {
                // Without sections the labels spread from the block top to the block base minus
                // the last label's height, both shifted down half a font size. An empty list uses
                // a height of 0.
                float hPosition = y + this.block.scaleDepth(this.block.getTopDepth()) + getPanelHeaderHeight(cp, mode) + fontSize / 2;
                float lastSymbolSize = (symbolSizes.length > 0 ? symbolSizes[symbolSizes.length - 1] : 0);
                float lPosition = y + this.block.scaleDepth(this.block.getBaseDepth()) + getPanelHeaderHeight(cp, mode) - lastSymbolSize + fontSize / 2;
                moveSamplePositions(chartComments.size(), movedPositions, symbolSizes, hPosition, lPosition);
            }

            for (int i = 0; i < chartComments.size(); i++) {
                g.setColor(cp.foreground);
                // Leader line from the tick at the true depth (x+1) to the label's moved position
                // (x+3).
                g.drawLine(x + 1, chartComments.get(i).getyPos(), x + 3, movedPositions[i]);
                Color analystColour = null;
                // Stored Biocoms and well Builders use their analyst's user colour; template
                // Builders without a well get a fixed colour.
                if (this.props.useAnalystColours()) {
                    if (chartComments.get(i).getO() instanceof Biocom) {
                        analystColour = this.block.getWell().getDataModel().getUser(((Biocom) chartComments.get(i).getO()).getAnalyst()).getColour();
                    } else if (chartComments.get(i).getO() instanceof Biocom.Builder && block.getWell() != null) {
                        analystColour = this.block.getWell().getDataModel().getUser(((Biocom.Builder) chartComments.get(i).getO()).getAnalyst()).getColour();
                    } else {
                        analystColour = new Color(148, 49, 99);
                    }
                }
                drawComment(g, chartComments.get(i).getO(), x, movedPositions[i], sampleWidth, analystWidth, analystColour, cp);
            }
            // Positions are made relative to the panel's own top plus header, so getObject can
            // compare them with y values that exclude the drawing origin.
            for (int i = 0; i < movedPositions.length; i++) {
                movedPositions[i] -= y + getPanelHeaderHeight(cp, mode);
            }
            // A sub-range that does not start at the block top (within 0.01) adds its comments,
            // positions and sizes to the lists built by an earlier piece. The block's own
            // properties, or the first piece, replace the lists instead.
            if (this.block.getProp() != bp && !(Math.abs(this.block.getTopDepth() - bp.getMin()) < 0.01)) {
                this.totalChartComments.addAll(chartComments);
                float[] temp = new float[this.totalMovedPositions.length + movedPositions.length];
                System.arraycopy(this.totalMovedPositions, 0, temp, 0, this.totalMovedPositions.length);
                System.arraycopy(movedPositions, 0, temp, this.totalMovedPositions.length, movedPositions.length);
                this.totalMovedPositions = temp;
                temp = new float[this.totalSymbolSizes.length + symbolSizes.length];
                System.arraycopy(this.totalSymbolSizes, 0, temp, 0, this.totalSymbolSizes.length);
                System.arraycopy(symbolSizes, 0, temp, this.totalSymbolSizes.length, symbolSizes.length);
                this.totalSymbolSizes = temp;
            } else {
                this.totalChartComments = chartComments;
                this.totalMovedPositions = movedPositions;
                this.totalSymbolSizes = symbolSizes;
            }

        } catch (Exception e) {
            // Any failure while drawing goes to handleException, and the stored lists keep their
            // previous contents.
            handleException(g, x, y, cp, bp, e);
        }

        return x + getWidth(bp);
    }

    /**
     * Lays one comment out left to right from x+3: a short lead line, then an optional sample
     * label, an optional analyst label and the comment text wrapped word by word. yPos starts at
     * the label's moved position.
     */
    private void drawComment(SBGraphics g, Object o, float x, float yPos, float sampleWidth, float analystWidth,
            Color analystColour, ChartProperties cp) throws SQLException, SBException {
        float xPos = x + 3;
        // Padding is a third of the chart font size and is used between every column.
        float horzPad = cp.getFontSize() / 3;
        g.drawLine(xPos, yPos, xPos += horzPad, yPos);
        // Moves the baseline down half a text height so the first text line sits around the end of
        // the lead line.
        yPos += g.stringHeightSB() / 2;
        xPos += horzPad / 2;
        if (this.props.drawSamples()) {
            Sample topSample = (o instanceof Biocom ? ((Biocom) o).getTopSample() : ((Biocom.Builder) o).getTopSample());
            Sample baseSample = (o instanceof Biocom ? ((Biocom) o).getBaseSample() : ((Biocom.Builder) o).getBaseSample());

            Double correctedTop = null;
            Double correctedBase = null;

            // With depth correction on, the top sample's label shows corrected bounds only when
            // its corrected depth differs from the raw one by more than 0.0029. An SQL error is
            // shown and the label falls back to uncorrected bounds.
            if (cp.correctDepths && block.getWell() != null) {
                try {
                    if (Math.abs(topSample.getDepth() - block.getWell().getDepth(topSample, true, cp.correctCuttings)) > 0.0029f) {
                        correctedTop = topSample.getTopDepth() != null ? block.getWell().getCorrectedDepth(topSample.getTopDepth()) : null;
                        correctedBase = topSample.getBaseDepth() != null ? block.getWell().getCorrectedDepth(topSample.getBaseDepth()) : null;
                    }
                } catch (SQLException sql) {
                    StackError.showStackError("SQL Error", sql);
                }
            }

            String comString = topSample.toString(this.block.getProp().getUnits(), false, false, true, true, correctedTop, correctedBase) + ": ";
            g.drawString(comString, xPos, yPos);
            // A range is drawn as a line down half a line and right by RANGE_ARROW_SIZE, ending in
            // a filled triangle 0.8 high. The base sample label goes one line lower at 75% of the
            // font size, after which the size is set back.
            if (baseSample != null) {
                g.drawLine(xPos, yPos, xPos, yPos + g.stringHeightSB() / 2);
                g.drawLine(xPos, yPos + g.stringHeightSB() / 2, xPos + RANGE_ARROW_SIZE, yPos + g.stringHeightSB() / 2);
                float xpoints[] = {xPos + RANGE_ARROW_SIZE / 2, xPos + RANGE_ARROW_SIZE, xPos + RANGE_ARROW_SIZE / 2};
                float ypoints[] = {yPos + g.stringHeightSB() / 2 - 0.4f, yPos + g.stringHeightSB() / 2, yPos + g.stringHeightSB() / 2 + 0.4f};
                g.fillPolygon(xpoints, ypoints, 3);
                correctedTop = null;
                correctedBase = null;

                if (cp.correctDepths && block.getWell() != null) {
                    try {
                        if (Math.abs(baseSample.getDepth() - block.getWell().getDepth(baseSample, true, cp.correctCuttings)) > 0.0029f) {
                            correctedTop = baseSample.getTopDepth() != null ? block.getWell().getCorrectedDepth(baseSample.getTopDepth()) : null;
                            correctedBase = baseSample.getBaseDepth() != null ? block.getWell().getCorrectedDepth(baseSample.getBaseDepth()) : null;
                        }
                    } catch (SQLException sql) {
                        StackError.showStackError("SQL Error", sql);
                    }
                }

                comString = baseSample.toString(this.block.getProp().getUnits(), false, false, true, true, correctedTop, correctedBase);
                float tempypos = yPos + g.stringHeightSB();
                g.setFontSize(cp.getFontSize(this.props.getFontSize()) * 0.75f);
                g.drawString(comString, xPos + RANGE_ARROW_SIZE + 0.5f, tempypos);
                g.setFontSize(cp.getFontSize(this.props.getFontSize()));
            }
            // Advances by the shared widest label width, not this label's own, keeping the columns
            // aligned across comments.
            xPos += sampleWidth + horzPad;
        }
        if (this.props.drawAnalyst()) {
            if (analystColour != null) {
                g.setColor(analystColour);
            }
            String analystString = (o instanceof Biocom ? ((Biocom) o).getAnalystString()
                    : (this.block.getWell() != null && o instanceof Biocom.Builder
                            ? getDb().getUser(((Biocom.Builder) o).getAnalyst()).getAbr() : "ANA"));
            g.drawString(analystString, xPos, yPos);
            xPos += analystWidth + horzPad;
        }
        xPos += horzPad * 0.5;
        Discipline disc = (o instanceof Biocom ? ((Biocom) o).getDiscipline() : ((Biocom.Builder) o).getDiscipline());
        // When alternating, the lighter discipline colour (or the panel's alternative colour) is
        // used, otherwise the discipline colour or the chart foreground. The toggle flips only
        // when the properties enable alternation.
        if (this.useAltColour) {
            g.setColor(this.props.useColours ? ColourUtils.getLighterColour(this.props.colours.get(disc))
                    : PanelBiocomsProperties.getAltColour());
        } else {
            g.setColor(this.props.useColours ? this.props.colours.get(disc) : cp.foreground);
        }
        if (this.props.useAltColour()) {
            this.useAltColour = !this.useAltColour;
        }

        String comment = (o instanceof Biocom ? ((Biocom) o).getText() : ((Biocom.Builder) o).getText());
        // Space left from the current column to the panel's right edge minus one padding.
        float width = x + this.props.getPanelWidth() - xPos - horzPad;
        // Tokens are split on spaces and line breaks. A line is drawn when adding the next token
        // would reach the width, and that token starts the next line one text height lower.
        if (g.stringWidth(comment) > width) {
            StringTokenizer tokeniser = new StringTokenizer(comment, " \n\r");
            String text = "";
            String tok;
            while (tokeniser.hasMoreTokens()) {
                tok = tokeniser.nextToken();
                if (g.stringWidth(text + tok) < width) {
                    text += tok + " ";
                } else {
                    g.drawString(text, xPos, yPos);
                    text = tok + " ";
                    yPos += g.stringHeight();
                }
            }
            g.drawString(text, xPos, yPos);
        } else {
            g.drawString(comment, xPos, yPos);
        }
    }

    @Override
    protected String getCaption() {
        return "Comments";
    }

    @Override
    protected String getSubCaption() {
        // Shows the version header only when it exists and its interpretation ID is positive.
        InterpHdr hdr = block.getVersion(getInterpID(block));
        return hdr != null && hdr.getInterpID() > 0 ? hdr.toString() : null;
    }

    @Override
    protected String getSubHeader() {
        // Lists discipline abbreviations only when the selection is a subset of all disciplines;
        // no selection, or all of them, gives no sub-header.
        return (this.props.getDiscs() != null && this.props.getDiscs().size() != Discipline.values().length) ? getDiscsSubHeader() : null;
    }

    private String getDiscsSubHeader() {
        String hdr = "";
        for (Discipline discID : this.props.getDiscs()) {
            if (!hdr.isEmpty()) {
                hdr += ", ";
            }
            hdr += discID.getAbr(true);
        }
        return hdr;
    }

    @Override
    public void setData(ChartProperties cp, double[][] sections) throws SQLException, SBException {
        // Clearing the drawn list makes hasData query the interpretation again, and the other
        // lookups return nothing until the next draw.
        this.totalChartComments = null;
        this.sections = sections;
    }

    @Override
    public float getWidth(BlockProperties bp) {
        return this.props.getPanelWidth();
    }

    @Override
    public WellBlock getBlock() {
        return block;
    }

    @Override
    public boolean drawsLines(CorrelationType corrType) {
        return true;
    }

    /**
     * y is in the same panel-relative frame as the stored positions.
     */
    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {

        if (this.totalMovedPositions == null || this.totalChartComments == null) {
            return null;
        }
        // The 2.5 mm margin is divided by zoom so it stays the same on screen. For example, at
        // zoom 2 a label at 50 with height 6 is hit for y between 48.75 and 56.
        final float BRACKET = 2.5f / zoom; // mm
        int i = 0;
        for (Iterator<ChartObject> it = this.totalChartComments.iterator(); it.hasNext();) {
            ChartObject chartComment = it.next();
            final float yPos = this.totalMovedPositions[i];
            final float symbolSize = this.totalSymbolSizes[i];
            if (y > yPos - BRACKET && y < yPos + symbolSize) {
                try {
                    // For a sub-range only comments strictly inside its min and max depth count;
                    // the first matching comment in list order is returned.
                    if (bp == block.getProp() || chartComment.getDepth() > bp.getMin() && chartComment.getDepth() < bp.getMax()) {
                        return chartComment.getO();
                    }
                } catch (SBException sbe) {
                    sbe.printStackTrace();
                }
            }
            i++;
        }
        return null;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        // Tooltip text is the top sample and the analyst abbreviation; template Builders without a
        // well give none.
        Object o = getObject(x, y, cp, bp, zoom);
        if (o != null) {
            try {
                if (o instanceof Biocom) {
                    Biocom b = (Biocom) o;
                    return b.getTopSample().toString(bp.getUnits()) + ", " + b.getAnalystString();
                } else if (o instanceof Biocom.Builder && this.block.getWell() != null) {
                    Biocom.Builder b = (Biocom.Builder) o;
                    return b.getTopSample().toString(bp.getUnits()) + ", " + this.block.getWell().getDataModel().getUser(b.getAnalyst()).getAbr();
                } else {
                    return null;
                }
            } catch (SBException | SQLException sbe) {
                sbe.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        if (getPanelOcc() != null && getPanelOcc().getCaption() != null) {
            return getPanelOcc().getCaption();
        }
        return "Comments";
    }

    /**
     * Counts lines the same way drawComment wraps, but splits on spaces only. It returns the
     * height for those lines plus a gap of 0.4 of the SB string height.
     */
    private float calcSymbolSize(SBGraphics g, String comment, boolean hasBaseSample, float width) {

        // count the lines the wrapped comment needs
        int lines = 1;
        if (g.stringWidth(comment) > width) {
            StringTokenizer tokeniser = new StringTokenizer(comment, " ");
            String text = "";
            String tok;
            while (tokeniser.hasMoreTokens()) {
                tok = tokeniser.nextToken();

                if (g.stringWidth(text + tok) < width) {
                    text += tok + " ";
                } else {
                    text = tok + " ";
                    lines++;
                }
            }
        }
        // A base sample's label takes a second line under the sample label, so a single-line
        // comment with a drawn range still needs two lines.
        if (this.props.drawSamples() && hasBaseSample && lines == 1) {
            lines++;
        }

        // For example, 3 lines with string height 3 and SB height 2.5 give 9 + 1 = 10.
        return g.stringHeight() * lines + g.stringHeightSB() * 0.4f;
    }

    @Override
    public PanelBiocomsProperties getProperties() {
        return this.props;
    }

    @Override
    Class<? extends PanelProperties> getPropertiesClass() {
        return PanelBiocomsProperties.class;
    }

    @Override
    public int addSamples(LinkedList<Sample> samples, ChartProperties cp) {
        if (this.totalChartComments == null) {
            return 0;
        }

        for (ChartObject comment : this.totalChartComments) {
            try {
                Sample.insert(samples, comment.getSample(), this.block.getProp().getUnits());
            } catch (SBException e) {
            }
        }

        return this.totalChartComments.size();
    }

    @Override
    public String getRowString(LinkedList<Sample> samples, int index, ChartProperties cp) {
        Sample sample = samples.get(index);
        String row = "<td>";
        if (this.totalChartComments != null) {
            for (ChartObject comment : this.totalChartComments) {
                // Entries are stored Biocoms or builders holding merged occurrence comments.
                Object o = comment.getO();
                Sample topSample = (o instanceof Biocom ? ((Biocom) o).getTopSample() : ((Biocom.Builder) o).getTopSample());
                if (topSample.equals(sample)) {
                    if (!row.equals("<td>")) {
                        row += "<br>";
                    }
                    if (this.props.drawSamples()) {
                        row += topSample.toString(this.block.getProp().getUnits(),
                                false, false, true, true, null, null) + " ";
                    }

                    // Errors while fetching the analyst label or colour are swallowed, and the row
                    // still gets the comment text.
                    try {
                        if (this.props.drawAnalyst()) {
                            if (this.props.useAnalystColours()) {
                                Color analystColour;
                                if (o instanceof Biocom) {
                                    analystColour = this.block.getWell().getDataModel().getUser(((Biocom) o).getAnalyst()).getColour();
                                } else {
                                    analystColour = this.block.getWell().getDataModel().getUser(((Biocom.Builder) o).getAnalyst()).getColour();
                                }
                                row += getHTMLFontColour(analystColour);
                            }
                            row += (o instanceof Biocom ? ((Biocom) o).getAnalystString()
                                    : getDb().getUser(((Biocom.Builder) o).getAnalyst()).getAbr()) + " ";
                            if (this.props.useAnalystColours()) {
                                row += "</font>";
                            }
                        }
                    } catch (Exception e) {
                    }
                    // A Biocom contributes its toString; a Builder contributes its accumulated
                    // text.
                    row += (o instanceof Biocom ? o.toString() : ((Biocom.Builder) o).getText());
                }
            }
        }
        return row += "</td>";
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof WellInterp) {
            if (((WellInterp) o).getHeader().getInterpID() == getInterpID(this.block)) {
                if (arg instanceof Biocom || (arg instanceof Integer && (Integer) arg == 19)) {
                    setDataChanged();
                    notifyListeners();
                }
            } else {
                assert false;
            }
        } else {
            super.update(o, arg);
        }
    }

    /**
     * Builds the preview shown when the block has no well, using the first five template samples.
     * Each Builder has no database, analyst 0 and the discipline nextDisc derives from the
     * previous one, starting from MICRO. draw later hides Builders whose discipline the panel does
     * not show.
     */
    private List<Biocom.Builder> getTemplateData() {
        final List<Biocom.Builder> list = new LinkedList<>();
        LinkedList<Sample> templateSamples = block.getTemplateSamples();
        class DiscGetter {

            private Discipline nextDisc(Discipline disc) {
                Discipline next = null;
                while (next == null) {
                    Discipline[] discs = Discipline.values();
                    for (int i = 0; i < discs.length; i++) {
                        if (discs[i] == disc) {
                            if (i < discs.length - 2) {
                                next = discs[i + 1];
                            } else {
                                next = discs[0];
                            }
                            if (props.useDisc(next)) {
                                break;
                            }
                        }
                    }
                }
                return next;
            }
        }
        DiscGetter discGetter = new DiscGetter();
        // Comments 0 and 1 sit at sample 0, comment 2 at sample 1 with sampArr[3] (sample 2) as
        // its base, comments 3 to 5 at sample 2, comment 6 at sample 3 and comment 7 at sample 4.
        // The loop runs over the eight texts, so the ninth entry is reached only as that base
        // sample.
        Sample[] sampArr = {templateSamples.get(0), templateSamples.get(0), templateSamples.get(1),
            templateSamples.get(2), templateSamples.get(2), templateSamples.get(2),
            templateSamples.get(3), templateSamples.get(4), templateSamples.get(4)};
        Discipline disc = Discipline.MICRO;
        for (int i = 0; i < templateComments.length; i++) {
            Biocom.Builder b = new Biocom.Builder(null, disc = discGetter.nextDisc(disc), 0, sampArr[i],
                    templateComments[i]);
            if (i == 2) {
                b.baseSample(sampArr[i + 1]);
            }
            list.add(b);
        }

        // append an occurrence comment to the first template comment in a shown discipline
        if (this.props.occComments && !list.isEmpty()) {
            for (Biocom.Builder b : list) {
                if (!props.useDisc(b.getDiscipline())) {
                    continue;
                }
                b.appendComment("Occurrence comment - add this on the Occurrence dialog");
                break;
            }
        }

        return list;
    }

    /**
     * Eight preview texts, used in order with sampArr.
     */
    private final static String[] templateComments = {
        "Biostratigraphic comments show data at a single sample, by a single analyst, in a single discipline",
        "They are versionable", "Comments can co-occur at samples if the analyst and/or discipline are different",
        "Biostrat. comments usually relate to the biostratigraphic analyses at the given sample",
        "E.g. an influx of a particular species", "Distribution of species",
        "Relevant notes on the composition of the sample material", "etc"};

    @Override
    public boolean hasData(BlockProperties bp) {
        if (totalChartComments == null) {
            try {
                if (block.getWell() == null) {
                    return true;
                }
                WellInterp interp = block.getWell().getInterp(getInterpID(this.block));
                block.getWell().loadInterp(interp);
                if (interp == null || interp.getComments().isEmpty()) {
                    return false;
                }
                if (this.props.getDiscs() == null) {
                    return !interp.getComments().isEmpty();
                } else {
                    for (Discipline disc : this.props.getDiscs()) {
                        if (!interp.getComments(disc.getChar()).isEmpty()) {
                            return true;
                        }
                    }
                }
            } catch (SQLException | SBException sbe) {
                sbe.printStackTrace();
                return false;
            }
            return false;
        }
        return !totalChartComments.isEmpty();
    }

    @Override
    public Float getDataBound(boolean upper) {
        if (totalChartComments != null && !totalChartComments.isEmpty()) {
            try {
                return (upper ? (float) totalChartComments.get(0).getDepth()
                        : (float) totalChartComments.get(totalChartComments.size() - 1).getDepth());
            } catch (SBException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
        WsWell wsWell = (WsWell) ws.getWell(this.block.getWell().getWellID());
        if (this.totalChartComments != null) {
            List<Biocom> wsBiocoms = new ArrayList<>();
            for (ChartObject o : this.totalChartComments) {
                Object c = o.getO();
                if (c instanceof Biocom.Builder) {
                    // A builder holds occurrence comments, merged into the stored comment at the
                    // same sample, analyst and discipline when there is one: that one is copied.
                    Biocom.Builder b = (Biocom.Builder) c;
                    c = null;
                    // The loop runs through all stored comments, so when several match, the last
                    // one found is the one copied. A Builder with no stored match, such as one
                    // holding only occurrence comments, is skipped.
                    for (Biocom stored : this.block.getWell().getInterp(getInterpID(this.block)).getComments()) {
                        if (stored.getTopSample().equals(b.getTopSample()) && stored.getAnalyst() == b.getAnalyst()
                                && stored.getDiscipline() == b.getDiscipline()) {
                            c = stored;
                        }
                    }
                    if (c == null) {
                        continue;
                    }
                }
                wsBiocoms.add((Biocom) c);
                dataTypes.add(SBdb.getBSint(((Biocom) c).getDiscipline()));
            }
            if (!wsBiocoms.isEmpty()) {
                wsWell.getAddInterp(ws.fillInterp(getDb().getInterp(getInterpID(this.block)))).fillBiocoms(wsWell, wsBiocoms, true);
            }
        }
    }
}
