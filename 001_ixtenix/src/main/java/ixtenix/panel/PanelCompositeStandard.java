/*
 * Builds and draws the events panel of a composite standard in a scheme block. getChartObjects
 * reads the standard's events in CSU order, filters them by the properties and places each one at
 * its age, scaled to the block. addEvents then packs neighbouring entries of one type at one
 * position into list groups, and puts base events in a second column when columns are separate.
 * draw renders those groups, and getObject maps a point back to one event within a group. From
 * construction until terminate, the panel observes the standard weakly, and a change to it marks
 * the data stale.
 */
package ixtenix.panel;

import java.awt.Font;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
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
import ixtenix.util.ChartObject;

import model2_1.CompositeStandard;
import model2_1.CompositeStandardEvent;
import model2_1.Sample;

import util.SBException;

/**
 * The events of a composite standard in a scheme block: each event at the age of its position
 * (CSU) in the standard, labelled as the events properties say. Events at the same age and of
 * the same type are listed together.
 */
public class PanelCompositeStandard extends PanelEventsBase {

    private final SchemeBlock block;

    PanelCompositeStandard(PanelTemplate template, PanelOcc occ, SchemeBlock block) {
        // A missing occurrence is replaced by a fresh one keyed to the template's ID.
        super(template, occ != null ? occ : new PanelOcc(template.getID()));
        this.block = block;
        p = (PanelEventsProperties) template.getProperties();
        // The panel registers only when a standard is set, and terminate removes this same
        // registration.
        if (p.getCmpStd() != null) p.getCmpStd().addWeakObserver(this);
    }

    public CompositeStandard getCmpStd() {
        return p.getCmpStd();
    }

    public CompositeStandard getStd() {
        return p.getCmpStd();
    }

    @Override
    List<ChartObject> getChartObjects(ChartProperties cp) throws SBException, SQLException {
        List<ChartObject> list = new ArrayList<>();
        CompositeStandard std = p.getCmpStd();
        if (std == null) return list;
        // Events must be loaded before they can be listed by CSU.
        std.loadEvents();
        for (CompositeStandardEvent e : std.getEventsByCSU(true)) {
            // An event is dropped unless its discipline, category and type are all selected and
            // its confidence code lies between minUnconfidence and maxUnconfidence inclusive.
            if (!p.plotEventDisc(e.getDisc()) || !p.plotEventCategory(e.getEvent().getCatMnem())
                    || !p.plotEventType(e.getType().getChar())
                    || e.getConfidence().getDBint() > p.maxUnconfidence || e.getConfidence().getDBint() < p.minUnconfidence) {
                continue;
            }
            float age = (float) std.getAge(e.getCSU());
            // getAgeLimit(true) is the lower bound and getAgeLimit(false) the upper, so only ages
            // inside the block are kept.
            if (age < block.getAgeLimit(true) || age > block.getAgeLimit(false)) continue;
            list.add(new ChartObject(e, block.scaleAge(age)));
        }
        // addEvents compares each entry only with the group just before it, so equal positions
        // need to be adjacent after this sort.
        Collections.sort(list);
        return list;
    }

    /** Lists events at the same position and of the same type together. */
    @Override
    void addEvents(ChartProperties cp, List<ChartObject> compositeList) {
        LinkedList<Object> group = null;
        float groupPos = 0;
        for (ChartObject co : compositeList) {
            // Positions within 1e-4 count as equal, and the type is compared with the group's
            // first event. Example: same-type events at 10.0 and 10.00005 share one group. An
            // event of another type at 10.0 starts a new group, and a later first-type event at
            // 10.0 then starts a third group rather than rejoining the first.
            if (group != null && Math.abs(co.getyPos() - groupPos) < 1e-4
                    && getEventType(co.getO()) == getEventType(group.getFirst())) {
                group.add(co.getO());
                continue;
            }
            group = new LinkedList<>();
            group.add(co.getO());
            groupPos = co.getyPos();
            // The group is stored as soon as it is made, and later events are added to the same
            // list object, so the stored entry grows with it. Its position is that of its first
            // event.
            ChartObject listObject = new ChartObject(group, groupPos);
            if (separate && getEventType(co.getO()) == model2_1.SBEvent.EventType.BASE) chartObjects2.add(listObject);
            else chartObjects.add(listObject);
        }
    }

    @Override
    float gethPosition(ChartProperties cp, BlockProperties bp) {
        // Labels start half a font height below the block's scaled top age.
        return block.scaleAge(block.getAgeLimit(true)) + cp.getFontSize(p.fontSize) / 2f;
    }

    @Override
    public void setData(ChartProperties cp, double[][] sections) throws SQLException, SBException {
        setData(cp, block.getProp(), null, null);
    }

    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
            EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) {
        // Before setData has run there are no groups, but the panel still takes up its width.
        if (chartObjects == null) return x + getWidth(bp);
        g.setFont(cp.font, Font.PLAIN, cp.getFontSize(p.fontSize));
        g.setStroke(0.1f);
        // A data error stops the remaining groups from being drawn and is shown through
        // handleException, and the colour is reset afterwards either way.
        try {
            for (int i = 0; i < chartObjects.size(); i++) {
                drawEvents(g, cp, mode, x, y, i, chartObjects.get(i), block.getProp().getUnits(), cLines.get(CorrelationType.EVENT));
            }
            if (chartObjects2 != null) {
                for (int i = 0; i < chartObjects2.size(); i++) {
                    drawEvents(g, cp, mode, x, y, i, chartObjects2.get(i), block.getProp().getUnits(), cLines.get(CorrelationType.EVENT));
                }
            }
        } catch (SQLException | SBException e) {
            handleException(g, x, y, cp, bp, e);
        }
        g.setColor(cp.foreground);
        return x + getWidth(bp);
    }

    /** @return the event whose label is at y */
    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        // Positions exist only after the labels have been laid out, so until then nothing can be
        // hit.
        if (movedPositions == null) return null;
        boolean second = separate && x > getWidth(bp) / 2f && chartObjects2 != null;
        List<ChartObject> list = second ? chartObjects2 : chartObjects;
        float[] pos = second ? movedPositions2 : movedPositions;
        float[] sizes = second ? symbolSizes2 : symbolSizes;
        for (int i = 0; i < list.size(); i++) {
            // A label is hit from 2.5/zoom above its moved position down to the end of its symbol
            // block.
            if (y > pos[i] - 2.5f / zoom && y < pos[i] + sizes[i]) {
                List events = (List) list.get(i).getO();
                // The hit height is split evenly among the group's events. Example: a size of 9
                // with 3 events and y 4 below the position gives row 1. The clamp keeps points
                // just above the label on row 0.
                int row = (int) ((y - pos[i]) / (sizes[i] / events.size()));
                return events.get(Math.max(0, Math.min(events.size() - 1, row)));
            }
        }
        return null;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        Object o = getObject(x, y, cp, bp, zoom);
        return o instanceof CompositeStandardEvent ? ((CompositeStandardEvent) o).toString(true, true, true, false, true) : null;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o == p.getCmpStd()) {
            setDataChanged();
            notifyListeners();
        } else {
            super.update(o, arg);
        }
    }

    @Override
    public boolean hasData(BlockProperties bp) {
        // This is true whenever a standard is set, even one with no events in range.
        return p.getCmpStd() != null;
    }

    @Override
    public int addSamples(LinkedList<Sample> samples, ChartProperties cp) {
        return 0;
    }

    @Override
    public String getRowString(LinkedList<Sample> samples, int index, ChartProperties cp) {
        return null;
    }

    @Override
    protected String getCaption() {
        // A fixed caption is used when no standard is chosen.
        return p.getCmpStd() != null ? p.getCmpStd().getName() : "Composite Standard";
    }

    @Override
    public String toString() {
        return "Composite Standard";
    }

    @Override
    public SchemeBlock getBlock() {
        return block;
    }

    @Override
    public void terminate() {
        super.terminate();
        if (p.getCmpStd() != null) p.getCmpStd().deleteWeakObserver(this);
    }
}
