/*
 * Abstract base for a chart panel that draws stratigraphic events as labelled ticks at their
 * vertical positions. setData lays the panel out: it measures depth and label widths, decides
 * whether BASE events can go in a separate right-hand column, and has the subclass fill
 * chartObjects and chartObjects2 through addEvents. It then computes label positions shifted off
 * the ticks and spreads them between limits so groups do not overlap. drawEvents draws one group
 * per call and reads those per-group arrays by index, so setData must run first. The remaining
 * helpers turn event objects into IDs, types, colours, depth strings and label text.
 */
package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SBGraphics;
import ixtenix.correlation.CorrelationType;
import ixtenix.correlation.EventLine;
import ixtenix.util.ChartObject;

import model2_1.CompositeStandardEvent;
import model2_1.SBEvent;
import model2_1.Sample;
import model2_1.WellEvent;
import model2_1.api.Discipline;

import util.SB;
import util.SBException;
import util.exception.StackError;

abstract public class PanelEventsBase extends SBPanelHTML {

    /**
     * Panel settings shared by every method here; getProperties returns it unchanged.
     */
    PanelEventsProperties p;
    /**
     * Horizontal length, in chart units, of the short leader drawn after each arrow or plain tick.
     */
    final static float indent = 1f;
    /**
     * Vertical extent of the arrowhead triangle that marks TOP and BASE events.
     */
    final static float arrowHeight = 0.6f;
    /**
     * Horizontal space reserved for depth labels on each side; calcTickIndent sets these to the
     * widest depth string, or 0 when depths are hidden.
     */
    float leftTickIndent = indent, rightTickIndent = indent;
    /**
     * True only when the widest BASE label and the widest other label fit side by side with both
     * tick indents plus 15 units of margin.
     */
    boolean separate = false;
    /**
     * Label block tops per chart object, aligned with chartObjects and chartObjects2; symbolSizes
     * hold each group's height (event count times font size).
     */
    float[] movedPositions, movedPositions2 = null, symbolSizes, symbolSizes2;
    List<ChartObject> chartObjects, chartObjects2;

    PanelEventsBase(PanelTemplate template, PanelOcc panelOcc) {
        super(template, panelOcc);
    }

    /**
     * Draws the group at index i: arrow or plain tick at the event's position, a leader line, a
     * bracket beside the shifted label block, an optional depth string, then one label line per
     * event. i indexes movedPositions2 for BASE groups when that array exists, otherwise
     * movedPositions.
     */
    void drawEvents(final SBGraphics g, final ChartProperties cp, Chart.Mode mode, float x, float y, int i, ChartObject chartObject, char units, HashSet<ChartBlock.CorrelationPoint> cLines) throws SQLException, SBException {
        List events = (List) chartObject.getO();
        if (events.isEmpty()) {
            return;
        }

        /**
         * get line for correlations
         */
        SBEvent.EventType type = getEventType(events.get(0));
        EventLine[] correlated = null;
        if (cLines != null && !cLines.isEmpty()) {
            correlated = new EventLine[events.size()];
            boolean hasCorrelation = false;
            for (int j = 0; j < events.size(); j++) {
                for (ChartBlock.CorrelationPoint point : cLines) {
                    EventLine eLine = (EventLine) point.line;
                    if (eLine.getEventID() == getEventID(events.get(j)) && (eLine.getEventType() == type || events.get(j) instanceof PanelEvents.EventPair)) {
                        hasCorrelation = true;
                        correlated[j] = eLine;
                    }
                }
            }
            if (!hasCorrelation) {
                correlated = null;
            }
        }

        float yPos = chartObject.getyPos() + y + getPanelHeaderHeight(cp, mode);

        Color colour = cp.foreground;
        // The correlation colour is used for the tick only when the group holds a single event.
        if (correlated != null && correlated.length == 1) {
            colour = correlated[0].getStyle().getColour();
        }
        g.setColor(colour);
        // In two-column layout BASE events are drawn from the right edge leftwards; every other
        // case starts at x and moves right.
        boolean left = (p.singleColumn() || type != SBEvent.EventType.BASE);
        boolean list2 = (type == SBEvent.EventType.BASE && movedPositions2 != null);
        float xPos = (left ? x : x + getWidth(null));

        float[] xP = new float[3];
        float[] yP = new float[3];

        // Triangle with its base on the event line: BASE points up by arrowHeight, TOP points
        // down. SINGLE gets a flat 2-unit line instead, so yP is nulled to skip the fill.
        xP[0] = xPos;
        xPos = (left ? xPos + 2 : xPos - 2);
        xP[2] = xPos;
        xP[1] = xPos;

        yP[0] = yPos;

        switch (type) {
            case BASE:
                yP[1] = yPos - arrowHeight;
                yP[2] = yPos;
                break;
            case TOP:
                yP[1] = yPos + arrowHeight;
                yP[2] = yPos;
                break;
            // Any unexpected type trips the assertion and then falls through to the SINGLE
            // drawing.
            default:
                assert false;
            case SINGLE:
                g.drawLine(xP[0], yPos, xP[1], yPos);
                yP = null;
                break;
        }

        if (yP != null) // draw arrows
        {
            g.fillPolygon(xP, yP, 3, g.getColor());
        }

        float lineStartX = xP[2];
        xPos = left ? xPos + indent : xPos - indent;
        g.drawLine(lineStartX, yPos, xPos, yPos);
        float movedPos = (list2 ? movedPositions2[i] : movedPositions[i]) + y + getPanelHeaderHeight(cp, mode);


        float fontSize = cp.getFontSize(p.fontSize);
        // Block height: n-1 font-size steps plus one string height. For example, 3 events at font
        // size 10 with string height 8 give 28.
        float symbolSize = (events.size() - 1) * fontSize + g.stringHeightSB();
        float l1, l2;

        // l1 is where the leader meets the bracket. For BASE it is the bottom of the block, so the
        // block sits above the tick. For TOP it is the top, so the block hangs below.
        switch (type) {
            case BASE:
                l1 = movedPos + symbolSize;
                l2 = l1 - symbolSize;
                break;
            case TOP:

            case SINGLE:
                l1 = movedPos;
                l2 = movedPos + symbolSize;
                break;
            default:
                assert false;
                l1 = 0;
                l2 = 0;
        }

        float tickStartX = xPos;
        xPos = left ? xPos + 1.5f : xPos - 1.5f;
        // For SINGLE the leader runs to the middle of the block; otherwise it runs to the l1 end.
        g.drawLine(tickStartX, yPos, xPos, type == SBEvent.EventType.SINGLE ? movedPos + (symbolSize / 2f) : l1);

        g.drawLine(xPos, l1, xPos, l2);

        /**
         * add depths to ticks
         */
        if (p.showDepths()) {
            float depthPos = movedPos;
            // BASE depths sit at the block's bottom; TOP and SINGLE depths sit on the first text
            // baseline.
            switch (type) {
                case BASE:
                    depthPos += symbolSize;
                    break;
                case TOP:

                case SINGLE:
                    depthPos += g.stringHeightSB();
                    break;
                default:
                    assert false;
            }
            String depthString = getDepthString(events.get(0), cp);

            // The depth is bold when any event in the group is correlated.
            g.setFont(g.getFont().deriveFont(correlated != null ? Font.BOLD : Font.PLAIN));
            if (left) {
                // After the depth, x moves by the shared tick indent rather than this string's
                // width, so labels in the column line up.
                xPos += 0.5;
                g.drawString(depthString, xPos, depthPos, x + p.panelWidth() - xPos, 1, true);
                xPos += leftTickIndent;
            } else {
                xPos -= 0.5;
                g.drawString(depthString, xPos, depthPos, xPos - x, 2, true);
                xPos -= rightTickIndent;
            }
        }
        xPos = left ? xPos + 1f : xPos - 1f;

        // First label baseline is one string height below the block top; each later event is one
        // font size lower.
        float yPosText = movedPos + g.stringHeightSB();

        for (int j = 0; j < events.size(); j++) {
            Object event = events.get(j);

            if (correlated != null && correlated[j] != null) {
                g.setColor(getEventColor(event, cp, correlated[j].getStyle().getColour()));
                g.setFont(g.getFont().deriveFont(Font.BOLD));
            } else {
                g.setColor(getEventColor(event, cp));
                g.setFont(g.getFont().deriveFont(Font.PLAIN));
            }

            // When drawString returns false, the full text is stored in the chart key. An asterisk
            // is drawn in its place, followed by the key number when the key is visible.
            if (!g.drawString(getEventString(event, cp), xPos, yPosText, left ? x + p.panelWidth() - xPos : xPos - x, left ? 1 : 2, false)) {
                int key = cp.getKeyData().putText(getEventString(event, cp));
                g.drawString("*" + (cp.keyIsVisible() ? key : ""), xPos, yPosText);
            }

            yPosText += fontSize;
        }
    }

    /**
     * Fixed fraction of the font size per type. At font size 10 this gives BASE 0.5, TOP 7 and
     * other types 3.
     */
    float getEvTypeOffset(SBEvent.EventType type, float fontSize) {
        float offset;
        switch (type) {
            case BASE:
                offset = 0.05f * fontSize;
                break;
            case TOP:
                offset = 0.7f * fontSize;
                break;
            default: // single
                offset = 0.3f * fontSize;
                break;
        }
        return offset;
    }

    /**
     * Distance from a group's tick to its label block top: the whole block height for BASE, 0 for
     * TOP, half of n times font size for SINGLE. Any other type throws.
     */
    float getEvTypeOffset(ChartObject co, float fontSize, final SBGraphics g) {
        List list = (List) co.getO();
        SBEvent.EventType type = getEventType(list);

        switch (type) {
            case BASE:
                return (list.size() - 1) * fontSize + g.stringHeightSB();
            case TOP:
                return 0;
            case SINGLE:
                return (list.size() * fontSize) / 2;
            default:
                throw new IllegalArgumentException("Unrecognised event type");
        }
    }

    @Override
    public float getWidth(BlockProperties bp) {
        return p.panelWidth();
    }

    @Override
    public PanelEventsProperties getProperties() {
        return p;
    }

    @Override
    Class<? extends PanelProperties> getPropertiesClass() {
        return PanelEventsProperties.class;
    }

    abstract List<ChartObject> getChartObjects(ChartProperties cp) throws SBException, SQLException;

    abstract void addEvents(ChartProperties cp, List<ChartObject> compositeList) throws SBException, SQLException;

    abstract float gethPosition(ChartProperties cp, BlockProperties bp) throws SBException;

    /**
     * Rebuilds all layout state for a draw. It computes tick indents, decides separate, collects
     * groups through addEvents, derives block positions, then moves them. Moves use the data rows
     * when given, otherwise hPosition and the block's scaled maximum as limits. g may be null;
     * sizes then come from static width measures or 0.8 times the font size.
     */
    void setData(ChartProperties cp, BlockProperties bp, double data[][], final SBGraphics g) throws SQLException, SBException {
        chartObjects2 = null;
        chartObjects = null;
        List<ChartObject> compositeList = getChartObjects(cp);
        calcTickIndent(true, cp, g, compositeList);
        if (!getProperties().singleColumn()) {
            // The right-hand indent is only measured when BASE events get their own column.
            calcTickIndent(false, cp, g, compositeList);
        }

        float fontSize = cp.getFontSize(p.fontSize);
        separate = false;
        if (!p.singleColumn()) {
            float maxLeft = 0, maxRight = 0;
            for (ChartObject event : compositeList) {
                String strg = getEventString(event.getO(), cp);
                SBEvent.EventType type = getEventType(event.getO());
                float width = SBGraphics.stringWidth(strg, fontSize);
                if (type == SBEvent.EventType.BASE) {
                    if (width > maxRight) {
                        maxRight = width;
                    }
                } else {
                    if (width > maxLeft) {
                        maxLeft = width;
                    }
                }
                // Once the two maxima already exceed the panel width, separate cannot become true,
                // so the scan stops.
                if (maxLeft + maxRight > p.panelWidth()) {
                    break;
                }
            }

            // Example: width 100, widest left 30, widest right 40, indents 5 and 5. That gives 30
            // + 40 + 25 = 95, which is under 100, so separate is set.
            float extra = leftTickIndent + rightTickIndent + 15;

            if (maxRight + maxLeft + extra < p.panelWidth()) {
                separate = true;
            }
        }

        // addEvents must fill these two lists; the arrays below are sized from them.
        chartObjects = new LinkedList<ChartObject>();
        chartObjects2 = new LinkedList<ChartObject>();
        addEvents(cp, compositeList);

        movedPositions = new float[chartObjects.size()];
        symbolSizes = new float[chartObjects.size()];
        symbolSizes2 = null;

        // Same offsets as getEvTypeOffset(ChartObject, ...), except SINGLE centres n-1 steps plus
        // one string height. It also works without graphics.
        class SymbolOffsetter {

            float getOffset(ChartObject co) {
                List list = (List) co.getO();
                SBEvent.EventType type = getEventType(list);

                switch (type) {
                    case BASE:
                        return (list.size() - 1) * fontSize + (g != null ? g.stringHeightSB() : 0.8f * fontSize);
                    case TOP:
                        return 0;
                    case SINGLE:
                        return ((list.size() - 1) * fontSize + (g != null ? g.stringHeightSB() : 0.8f * fontSize)) / 2;
                    default:
                        throw new IllegalArgumentException("Unrecognised event type");
                }

            }
        }
        SymbolOffsetter offsetter = new SymbolOffsetter();

        for (int i = 0; i < chartObjects.size(); i++) {
            // Block top is the tick position minus the offset. For example, a BASE group of 3 at y
            // 200, font size 10 and string height 8 starts at 172.
            movedPositions[i] = chartObjects.get(i).getyPos() - offsetter.getOffset(chartObjects.get(i));
            symbolSizes[i] = ((List) chartObjects.get(i).getO()).size() * fontSize;
        }
        if (chartObjects2.size() > 0) {
            // chartObjects2 is sorted before its positions are computed; drawEvents indexes them
            // by i.
            Collections.sort(chartObjects2);
            movedPositions2 = new float[chartObjects2.size()];
            symbolSizes2 = new float[chartObjects2.size()];
            for (int i = 0; i < chartObjects2.size(); i++) {
                movedPositions2[i] = chartObjects2.get(i).getyPos() - offsetter.getOffset(chartObjects2.get(i));
                symbolSizes2[i] = ((List) chartObjects2.get(i).getO()).size() * fontSize;
            }
        } else {
            movedPositions2 = null;
        }

        // Each data row is a (y position, depth) pair. Between consecutive rows, the groups whose
        // depth is not greater than the lower row's depth form one section. A section is moved
        // within the rows' y range, inset by 1.8 font sizes at each end.
        if (data != null) {
            final int ypos = 0, ddepth = 1;
            for (int it = 0; it < 2; it++) {
                int pos = 0;
                List<ChartObject> list;
                float[] positions;

                if (it == 0) {
                    list = chartObjects;
                    positions = movedPositions;
                } else {
                    if (chartObjects2 == null || chartObjects2.isEmpty()) {
                        break;
                    }
                    list = chartObjects2;
                    positions = movedPositions2;
                }

                // The scan only advances, so the lists must be in ascending depth for each group
                // to land in its interval. Groups shallower than the first row join the first
                // section; groups deeper than the last row are never moved.
                for (int j = 0; j < data.length - 1; j++) {
                    int k = pos;
                    while (k < list.size() && !(list.get(k).getDepth() > data[j + 1][ddepth])) {
                        k++;
                    }
                    if (k - pos > 0) {
                        float[] section = Arrays.copyOfRange(positions, pos, k);
                        float pos1 = (float) data[j][ypos], pos2 = (float) data[j + 1][ypos];
                        // For example, rows at y 50 and 150 with font size 10 give limits 68 and
                        // 132.
                        moveSamplePositions(k - pos, section, fontSize, Math.min(pos1, pos2) + fontSize * 1.8f, Math.max(pos1, pos2) - fontSize * 1.8f);
                        // The moved copy is written back in place, so later reads see the adjusted
                        // positions.
                        System.arraycopy(section, 0, positions, pos, k - pos);
                    }

                    pos = k;
                }
            }
        } else {
            if (symbolSizes != null && symbolSizes.length > 0) {
                // Without data rows, the limits run from the subclass's hPosition to the bottom of
                // the block's scale, less the last group's height. This keeps the final label
                // block inside the panel.
                float hPosition = gethPosition(cp, bp);
                /**
                 * Ensure that the hPosition of the last event is squarely
                 * within the region of the panel margins
                 */
                float lastSymbolSize = symbolSizes[symbolSizes.length - 1];
                float lPosition = getBlock().scaleValue(bp.getMax(), bp.getScaleType()) - lastSymbolSize;

                if (movedPositions.length > 0) {
                    moveSamplePositions(movedPositions.length,
                            movedPositions,
                            symbolSizes,
                            hPosition,
                            lPosition);
                }
                if (movedPositions2 != null) {
                    float lastSymbolSize2 = symbolSizes2[symbolSizes2.length - 1];
                    float lPosition2 = getBlock().scaleValue(bp.getMax(), bp.getScaleType()) - lastSymbolSize2;

                    moveSamplePositions(movedPositions2.length,
                            movedPositions2,
                            symbolSizes2,
                            hPosition,
                            lPosition2);
                }
            }
        }
    }

    /**
     * Stores the widest depth string for one side in leftTickIndent or rightTickIndent. In
     * two-column layout the left side counts only non-BASE groups and the right only BASE groups.
     * If a depth string fails, an error is shown and that indent keeps its previous value.
     */
    private void calcTickIndent(boolean left, ChartProperties cp, final SBGraphics g, List<ChartObject> l) throws SQLException {
        if (!p.showDepths()) {
            if (left) {
                leftTickIndent = 0;
            } else {
                rightTickIndent = 0;
            }
            return;
        }

        float maxWidth = 0;
        try {
            for (ChartObject co : l) {
                if (!p.singleColumn() && ((left && getEventType(co.getO()) == SBEvent.EventType.BASE) || (!left && getEventType(co.getO()) != SBEvent.EventType.BASE))) {
                    continue;
                }

                String strg = getDepthString(co.getO(), cp);
                final float width;
                if (g == null) {
                    width = SBGraphics.stringWidth(strg, cp.getFontSize(p.fontSize));
                } else {
                    width = g.stringWidth(strg);
                }
                if (maxWidth < width) {
                    maxWidth = width;
                }
            }
            if (left) {
                leftTickIndent = maxWidth;
            } else {
                rightTickIndent = maxWidth;
            }
        } catch (SBException e) {
            StackError.showStackError("Error getting events: ", e);
        }
    }

    @Override
    public boolean drawsLines(CorrelationType corrType) {
        switch (corrType) {
            case EVENT:
                return true;
            default:
                return false;
        }
    }

    /**
     * A list is resolved to its first element; an empty list or unknown type throws. EventPairs
     * always count as SINGLE.
     */
    static SBEvent.EventType getEventType(Object o) {
        if (o instanceof List && !((List) o).isEmpty()) {
            o = ((List) o).get(0);
        }
        if (o instanceof CompositeStandardEvent) {
            return ((CompositeStandardEvent) o).getType();
        } else if (o instanceof WellEvent) {
            return ((WellEvent) o).getTypeObj();
        } else if (o instanceof PanelEvents.EventPair) {
            return SBEvent.EventType.SINGLE;
        } else if (o instanceof TemplateEvent) {
            return ((TemplateEvent) o).type;
        }

        throw new IllegalArgumentException("Unrecognised object: " + o);
    }

    /**
     * Template events have no ID and return 0; EventPairs use the ID of e1.
     */
    static int getEventID(Object o) {
        if (o instanceof List && !((List) o).isEmpty()) {
            o = ((List) o).get(0);
        }
        if (o instanceof CompositeStandardEvent) {
            return ((CompositeStandardEvent) o).getEvID();
        } else if (o instanceof WellEvent) {
            return ((WellEvent) o).getEvent().getEvID();
        } else if (o instanceof PanelEvents.EventPair) {
            WellEvent event = ((PanelEvents.EventPair) o).e1;
            return event.getEvent().getEvID();
        } else if (o instanceof TemplateEvent) {
            return 0;
        }

        throw new IllegalArgumentException("Unrecognised object: " + o);
    }

    /**
     * Only composite standard events have a depth string here, formatted from the standard's age
     * for the event's CSU. Well and template events raise SBException.
     */
    protected String getDepthString(Object o, ChartProperties cp) throws SBException {
        if (o instanceof WellEvent) {
            throw new SBException("Attempt to getDepthString for WellEvent in PanelEventsBase");
        } else if (o instanceof TemplateEvent) {
            throw new SBException("Attempt to getDepthString for TemplateEvent in PanelEventsBase");
        } else if (o instanceof CompositeStandardEvent) {
            CompositeStandardEvent event = (CompositeStandardEvent) o;
            float age = (float) p.getCmpStd().getAge(event.getCSU());
            return "" + SB.getAgeFloat(age, cp.ageFormat);
        } else {
            throw new IllegalArgumentException("Unrecognised object: " + o);
        }
    }

    /**
     * Builds a prefix of composite-standard ages, or an empty string when there is no standard or
     * showCmpStdAge is off. Both events found gives "(A - B) ", one found gives "(A) ", and none
     * gives "". An event missing from the standard is skipped.
     */
    String getCmpStdAgeString(ChartProperties cp, WellEvent event1, WellEvent event2) {
        if (p.getCmpStd() != null && p.showCmpStdAge) {
            String str = "";
            CompositeStandardEvent cmpStdEv;

            cmpStdEv = p.getCmpStd().getEvent(event1.getEvent().getEvID(), event1.getTypeObj());
            if (cmpStdEv != null) {
                float age = (float) p.getCmpStd().getAge(cmpStdEv.getCSU());
                str = "(" + SB.getAgeFloat(age, cp.ageFormat);
            }
            if (event2 != null) {
                cmpStdEv = p.getCmpStd().getEvent(event2.getEvent().getEvID(), event2.getTypeObj());
                if (cmpStdEv != null) {
                    float age = (float) p.getCmpStd().getAge(cmpStdEv.getCSU());
                    String s = "" + SB.getAgeFloat(age, cp.ageFormat);
                    if (str.isEmpty()) {
                        str = "(";
                    } else {
                        str += " - ";
                    }
                    str += s;
                }
            }
            if (!str.isEmpty()) {
                str += ") ";
            }
            return str;
        } else {
            return "";
        }
    }

    public String getEventString(Object o, ChartProperties cp) throws SBException {
        if (o instanceof WellEvent) {
            WellEvent event = (WellEvent) o;

            return getCmpStdAgeString(cp, event, null)
                    + event.toString(
                            p.showType(),
                            true,
                            false,
                            getBlock().getProp().getUnits(),
                            false,
                            p.abrs,
                            p.eventNames);
        } else if (o instanceof PanelEvents.EventPair) {
            WellEvent event = ((PanelEvents.EventPair) o).e1;

            // For a pair, the age of e2 comes first in the prefix, then e1's; the label text is
            // e1's without its type.
            return getCmpStdAgeString(cp, ((PanelEvents.EventPair) o).e2, event)
                    + event.toString(false, true, false, getBlock().getProp().getUnits(), false, p.abrs, p.eventNames);

        } else if (o instanceof CompositeStandardEvent) {
            CompositeStandardEvent cse = (CompositeStandardEvent) o;
            return cse.toString(p.showType, false, false, p.abrs, p.eventNames);
        } else if (o instanceof TemplateEvent) {
            TemplateEvent te = (TemplateEvent) o;
            if (p.showType()) {
                return WellEvent.getType(te.type.getChar()) + " " + te.eventString;
            } else {
                return te.eventString;
            }

        } else {
            throw new IllegalArgumentException("Unrecognised object: " + o);
        }
    }

    Color getEventColor(Object o, ChartProperties cp) {
        return getEventColor(o, cp, null);
    }

    /**
     * Colour priority is the correlation colour, then the discipline colour when colours are on,
     * then the foreground. A confidence setting lightens well and composite events. Template
     * events ignore both the correlation colour and confidence.
     */
    Color getEventColor(Object o, ChartProperties cp, Color corrColour) {

        if (o instanceof PanelEvents.EventPair) {
            o = ((PanelEvents.EventPair) o).e1;
        }

        if (o instanceof WellEvent) {
            WellEvent event = (WellEvent) o;
            Color c = corrColour != null ? corrColour : p.useColours() ? p.getColor(event.getDiscIDTaxon()) : cp.foreground;
            c = p.confidence ? event.getConfidence().getLighterColor(c) : c;
            return c;
        } else if (o instanceof CompositeStandardEvent) {
            CompositeStandardEvent cse = (CompositeStandardEvent) o;
            Color c = corrColour != null ? corrColour : p.useColours() ? p.getColor(cse.getDisc()) : cp.foreground;
            c = p.confidence ? cse.getConfidence().getLighterColor(c) : c;
            return c;
        } else if (o instanceof TemplateEvent) {
            return p.useColours() ? p.getColor(((TemplateEvent) o).disc) : cp.foreground;
        } else {
            throw new IllegalArgumentException("Unrecognised object: " + o);
        }
    }

    /**
     * Lightweight event used for template panels. Its label is eventString, shown verbatim or
     * prefixed with the type name when types are shown.
     */
    static class TemplateEvent {

        SBEvent.EventType type;
        String eventString;
        Sample sample;
        Discipline disc;

        TemplateEvent(SBEvent.EventType type, String eventString, Sample sample, Discipline disc) {
            this.type = type;
            this.eventString = eventString;
            this.sample = sample;
            this.disc = disc;
        }
    }
}
