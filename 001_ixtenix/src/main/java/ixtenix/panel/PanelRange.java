/*
 * Draws one column per dictionary event of a composite standard, with the event's top, base or
 * single position turned into ages on the scheme block's age scale. getRanges gathers the
 * standard's events by dictionary event, filters them by taxon group set and event selection, and
 * sorts them. draw, getWidth, getObject and hasData each rebuild that list, so the column order is
 * the same for all of them. The panel observes the standard from construction until terminate, and
 * redraws when the standard changes.
 */
package ixtenix.panel;

import java.awt.Font;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SBGraphics;
import ixtenix.core.SchemeBlock;
import ixtenix.correlation.CorrelationType;

import model2_1.CompositeStandard;
import model2_1.CompositeStandardEvent;
import model2_1.SBEvent;
import model2_1.TxGroup;

/**
 * A range chart of a composite standard in a scheme block: one column per event (usually a
 * taxon), with a bar from the age of its base (oldest) to that of its top (youngest), a dot for a
 * single event, and an open-ended dashed bar where only one end is in the standard.
 */
public class PanelRange extends SBPanel {

    /** The composite standard events of one dictionary event. */
    public static class EventRange {

        /**
         * The dictionary event all three slots belong to; its name is the range's text.
         */
        public final SBEvent event;
        /** the top (youngest end), or null */
        public CompositeStandardEvent minAge;
        /** the base (oldest end), or null */
        public CompositeStandardEvent maxAge;
        /** a single event, or null */
        public CompositeStandardEvent singleAge;

        EventRange(SBEvent event) {
            this.event = event;
        }

        /** @return the position in the standard that orders the ranges */
        double getCSU(boolean base) {
            // With base true the base is preferred, then the top; with base false the reverse;
            // singleAge is used only when neither end exists. E.g. a range with only a top gives
            // its top's position either way.
            CompositeStandardEvent e = base ? (maxAge != null ? maxAge : minAge) : (minAge != null ? minAge : maxAge);
            return (e != null ? e : singleAge).getCSU();
        }

        @Override
        public String toString() {
            return event.getName();
        }
    }

    private final SchemeBlock block;
    private PanelRangeProperties p;

    PanelRange(SchemeBlock block, PanelTemplate template, PanelOcc occ) {
        super(template, occ != null ? occ : new PanelOcc(template.getID()));
        assert template.getType() == PanelType.RANGE;
        this.block = block;
        p = (PanelRangeProperties) template.getProperties();
        // The panel is added as a weak observer so that changes to the standard reach update;
        // terminate removes it.
        if (p.cmpStd != null) p.cmpStd.addWeakObserver(this);
    }

    public CompositeStandard getComposite() {
        return p.cmpStd;
    }

    /** @return the age at y below the top of the panel's data */
    public double getAge(float y) {
        // The block's properties turn the y offset into an age.
        return block.getProp().getAge(y);
    }

    /** @return the ranges shown, in order */
    List<EventRange> getRanges() throws SQLException {
        List<EventRange> ranges = new ArrayList<>();
        if (p.cmpStd == null) return ranges;
        // Events are loaded on every call, before they are listed.
        p.cmpStd.loadEvents();
        // Ranges are keyed by event ID in first-seen order; each standard event fills its range's
        // top, base or single slot, and a later event of the same type replaces an earlier one.
        Map<Integer, EventRange> byEvent = new LinkedHashMap<>();
        for (CompositeStandardEvent e : p.cmpStd.getEvents()) {
            if (!inGroupSet(e.getEvent())) continue;
            EventRange r = byEvent.computeIfAbsent(e.getEvID(), id -> new EventRange(e.getEvent()));
            switch (e.getType()) {
                case TOP: r.minAge = e; break;
                case BASE: r.maxAge = e; break;
                default: r.singleAge = e;
            }
        }
        for (EventRange r : byEvent.values()) {
            boolean range = r.minAge != null || r.maxAge != null;
            // RANGES keeps ranges with both ends, TOPS those with a top, BASES those with a base,
            // and ALL keeps every one; a single event with no ends is kept only by ALL.
            switch (p.selection) {
                case RANGES: if (r.minAge == null || r.maxAge == null) continue; break;
                case TOPS: if (r.minAge == null) continue; break;
                case BASES: if (r.maxAge == null) continue; break;
                default:
            }
            if (range || r.singleAge != null) ranges.add(r);
        }
        Comparator<EventRange> c;
        switch (p.sort) {
            // Names compare in upper case, so order doesn't depend on letter case.
            case NAME: c = Comparator.comparing(r -> r.event.getName().toUpperCase()); break;
            case TOP: c = Comparator.comparingDouble(r -> r.getCSU(false)); break;
            // The default (BASE) sorts by base position, largest first, e.g. bases at 12, 30 and 7
            // give the order 30, 12, 7.
            default: c = Comparator.<EventRange>comparingDouble(r -> r.getCSU(true)).reversed();
        }
        ranges.sort(c);
        return ranges;
    }

    private boolean inGroupSet(SBEvent event) throws SQLException {
        // With no group set every event passes; with one, only events that have a taxon belonging
        // to one of the set's groups pass.
        if (p.groupSet == null) return true;
        if (event.getTaxon() == null) return false;
        for (TxGroup g : p.groupSet.getGroups()) {
            if (g.isMember(event.getSpecID(), 0)) return true;
        }
        return false;
    }

    private float agePos(CompositeStandardEvent e) {
        // The standard converts the position to an age and the block scales that to a y offset
        // from the top of the data area; draw adds top, while getObject compares against y
        // unchanged.
        return block.scaleAge((float) p.cmpStd.getAge(e.getCSU()));
    }

    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
            EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) {
        float header = getPanelHeaderHeight(cp, mode);
        // Range positions are measured from top, just below the header.
        float top = y + header;
        try {
            List<EventRange> ranges = getRanges();
            float w = p.columnWidth;
            // The block's age limits (true for the top) bound the bars and supply the open ends.
            float blockTop = top + block.scaleAge(block.getAgeLimit(true));
            float blockBase = top + block.scaleAge(block.getAgeLimit(false));
            g.setFont(cp.font, Font.PLAIN, cp.getFontSize(p.fontSize));
            for (int i = 0; i < ranges.size(); i++) {
                EventRange r = ranges.get(i);
                // The column centre, e.g. with w = 4 column 2 is centred at x + 10.
                float cx = x + i * w + w / 2;
                g.setColor(cp.foreground);
                // Names are drawn vertically in the header, unless the mode has no header; the
                // abbreviation is used only when chosen and not empty.
                if (mode != Chart.Mode.NO_HEADER && p.names) {
                    String name = p.abrs && r.event.getAbr() != null && !r.event.getAbr().isEmpty() ? r.event.getAbr() : r.event.getName();
                    g.drawStringVertical(name, cx, top - 1, header - getPanelCaptionHeight(cp, mode) - 2, true, false, true);
                }
                // Each column is clipped to the block's age span so bars beyond it are cut off;
                // the clip is removed after each column.
                g.setClip(x, blockTop, getWidth(bp), blockBase - blockTop);
                if (r.singleAge != null && r.minAge == null && r.maxAge == null) {
                    // The dot's diameter is 0.6 of the column width, capped at 1.2, e.g. 1.2 for w
                    // = 4 and 0.6 for w = 1.
                    float d = Math.min(w * 0.6f, 1.2f);
                    g.fillEllipse(cx - d / 2, top + agePos(r.singleAge) - d / 2, d, d, cp.foreground);
                } else {
                    // A missing top or base is taken at the block's top or base, so the bar runs
                    // to that edge.
                    float yTop = r.minAge != null ? top + agePos(r.minAge) : blockTop;
                    float yBase = r.maxAge != null ? top + agePos(r.maxAge) : blockBase;
                    // Line width is 0.4 of the column width, capped at 0.8.
                    g.setStroke(Math.min(w * 0.4f, 0.8f));
                    g.drawLine(cx, yTop, cx, yBase);
                    // an open end runs on dashed to the edge of the block
                    if (r.minAge == null || r.maxAge == null) {
                        g.setDashStroke(0.2f);
                        if (r.minAge == null) g.drawLine(cx, blockTop, cx, yBase);
                        else g.drawLine(cx, yTop, cx, blockBase);
                    }
                }
                g.setClip(null);
            }
        } catch (SQLException e) {
            // On a read failure the remaining columns are skipped.
            handleException(g, x, y, cp, bp, e);
        }
        // The stroke and colour are reset after drawing, whether or not it succeeded.
        g.setStroke(0.2f);
        g.setColor(cp.foreground);
        return x + getWidth(bp);
    }

    @Override
    public float getWidth(BlockProperties bp) {
        try {
            // At least one column wide, also when there are no ranges; on a read failure the width
            // is one column.
            return Math.max(1, getRanges().size()) * p.columnWidth;
        } catch (SQLException e) {
            return p.columnWidth;
        }
    }

    /** @return the composite standard event at the point, else the range of the column */
    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        try {
            List<EventRange> ranges = getRanges();
            // x is relative to the panel's left edge, e.g. x = 9 with column width 4 gives column
            // 2.
            int i = (int) (x / p.columnWidth);
            if (i < 0 || i >= ranges.size()) return null;
            EventRange r = ranges.get(i);
            // The top, then the base, then the single event is checked; the first within 2 / zoom
            // of y is returned.
            for (CompositeStandardEvent e : new CompositeStandardEvent[]{r.minAge, r.maxAge, r.singleAge}) {
                if (e != null && Math.abs(agePos(e) - y) < 2 / zoom) return e;
            }
            return r;
        } catch (SQLException e) {
            return null;
        }
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        Object o = getObject(x, y, cp, bp, zoom);
        // A standard event gets its detailed text; a range shows its event's name.
        if (o instanceof CompositeStandardEvent) return ((CompositeStandardEvent) o).toString(true, true, true, false, true);
        return o != null ? o.toString() : null;
    }

    @Override
    public boolean hasData(BlockProperties bp) {
        try {
            return !getRanges().isEmpty();
        } catch (SQLException e) {
            return false;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any notice from the observed standard redraws the panel.
        if (o == p.cmpStd) {
            setDataChanged();
            notifyListeners();
        } else {
            super.update(o, arg);
        }
    }

    @Override
    public void terminate() {
        super.terminate();
        // Removes the observer that the constructor added.
        if (p.cmpStd != null) p.cmpStd.deleteWeakObserver(this);
    }

    @Override
    protected String getCaption() {
        // The caption names the standard when there is one.
        return p.cmpStd != null ? p.cmpStd.getName() : "Stratigraphic Range";
    }

    @Override
    public String toString() {
        return "Stratigraphic Range";
    }

    @Override
    public SchemeBlock getBlock() {
        return block;
    }

    @Override
    public PanelRangeProperties getProperties() {
        return p;
    }

    @Override
    Class<? extends PanelProperties> getPropertiesClass() {
        return PanelRangeProperties.class;
    }
}
