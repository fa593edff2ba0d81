/*
 * Draws a well's vertical section by building a path of (section, TVD, MD) points from the
 * deviation survey, in which section adds up the horizontal part of each survey step. Across, the
 * section is scaled to the panel width by a maximum that is either fixed or taken from the data.
 * Down, TVD uses the block's TVD scale. Zones of a scheme are shaded behind the path by MD, and
 * events are placed on the path by interpolating their MD between survey stations. The draggable
 * predict point is shared by drawing, scaling and hit-testing; setting it appends a station to the
 * survey and notifies listeners.
 */
package ixtenix.panel;

import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SBGraphics;
import ixtenix.core.WellBlock;
import ixtenix.correlation.CorrelationType;

import model2_1.IGDIntervalZone;
import model2_1.IGDUnitBase;
import model2_1.SBdb;
import model2_1.TVDList;
import model2_1.TVDepth;
import model2_1.WellEvent;
import model2_1.WellInterp;
import model2_1.WsWell;

import util.SB;
import util.SBException;

/**
 * The vertical section of a deviated well: the horizontal distance drilled from the top of the
 * deviation survey (across) against true vertical depth (down), with the zones of a scheme behind
 * the path and events labelled along it. A predicted point below the survey can be dragged to
 * extend the survey.
 */
public class PanelWellVS extends SBPanel {

    /** The point that extends the survey, as (section, TVD). */
    public static class PredictPoint extends Point2D.Double {
        /**
         * x holds the horizontal section and y the TVD, and draw, getObject and the tooltip read
         * them that way.
         */
        PredictPoint(double section, double tvd) {
            super(section, tvd);
        }
    }

    private final WellBlock block;
    private PanelWellVSProperties p;
    /**
     * Null until setPredictPoint succeeds; once set, it widens the automatic maximum section and
     * is drawn and hit-tested first.
     */
    private PredictPoint predict;

    PanelWellVS(WellBlock block, PanelTemplate template, PanelOcc occ) {
        // Uses the occurrence given, or creates one from the template's ID when it is null.
        super(template, occ != null ? occ : new PanelOcc(template.getID()));
        assert template.getType() == PanelType.VS;
        this.block = block;
        // This cast relies on the template being of the VS type asserted above.
        p = (PanelWellVSProperties) template.getProperties();
    }

    private TVDList getSurvey() throws SQLException {
        // Null when the block has no well; callers treat that as having no survey.
        return block.getWell() != null ? block.getWell().getTVDlist(false) : null;
    }

    /**
     * @return the path as (section, TVD, MD) points: each step of the survey adds the horizontal
     * part of its length
     */
    List<double[]> getPath() throws SQLException {
        List<double[]> path = new ArrayList<>();
        TVDList survey = getSurvey();
        if (survey == null) {
            // With no survey, a sample path is built: vertical to 40, then each 10 of MD adds 8 of
            // section and 6 of TVD, so each step is 10 long. At MD 100 this gives section 48 and
            // TVD 76.
            for (int md = 0; md <= 100; md += 10) path.add(new double[]{md < 40 ? 0 : (md - 40) * 0.8, md < 40 ? md : 40 + (md - 40) * 0.6, md});
            return path;
        }
        double section = 0;
        TVDepth last = null;
        for (TVDepth d : survey.getList()) {
            // Stations without a TVD are skipped, so the next step is measured from the last
            // station that has one.
            if (d.getTVDepth() == null) continue;
            if (last != null) {
                double dMD = d.getDDepth() - last.getDDepth(), dTVD = d.getTVDepth() - last.getTVDepth();
                // Treats each step as straight, so its horizontal part is sqrt(dMD² − dTVD²); dMD
                // 50 and dTVD 30 add 40. The max(0, …) gives 0 when dTVD exceeds dMD, and the
                // section never decreases.
                section += Math.sqrt(Math.max(0, dMD * dMD - dTVD * dTVD));
            }
            path.add(new double[]{section, d.getTVDepth(), d.getDDepth()});
            last = d;
        }
        return path;
    }

    private double getMaxSection(List<double[]> path) {
        // With automatic section off, the fixed maximum applies and the path and predict point are
        // not looked at.
        if (!p.autoSection) return p.maxSection;
        double max = predict != null ? predict.x : 0;
        for (double[] pt : path) max = Math.max(max, pt[0]);
        // Adds 10% headroom, so a furthest point at 200 gives 220; when nothing lies beyond 0 it
        // returns 1, so xPos never divides by zero.
        return max > 0 ? max * 1.1 : 1;
    }

    private float xPos(double section, double maxSection) {
        // Maps 0 to maxSection onto 0 to the panel width; section 110 of 220 with width 40 gives
        // 20.
        return (float) (section / maxSection * p.width);
    }

    private float yPos(double tvd) {
        // The result is relative to the data top, and callers add top themselves.
        return block.scaleValue((float) tvd, BlockProperties.ScaleType.TVD);
    }

    /** @return the TVD at y below the data top, on the block's (TVD) scale */
    private double tvdAt(float y) {
        BlockProperties bp = block.getProp();
        // Inverts scaleDepth by bisection over the data range widened by 100000 each way. This
        // assumes scaleDepth grows with depth. A y outside the widened range ends at one of its
        // limits.
        double lo = bp.getMin() - 100000, hi = bp.getMax() + 100000;
        // Sixty halvings shrink a range of over 200000 to far below any depth step that can be
        // shown.
        for (int i = 0; i < 60; i++) {
            double mid = (lo + hi) / 2;
            if (bp.scaleDepth((float) mid) < y) lo = mid;
            else hi = mid;
        }
        return (lo + hi) / 2;
    }

    public PredictPoint getPredictPoint() {
        return predict;
    }

    /** @return the last point of the survey, relative to the panel's data top */
    public Point2D.Float getLastNodePoint() {
        try {
            List<double[]> path = getPath();
            // An empty path, or a database failure below, gives the origin.
            if (path.isEmpty()) return new Point2D.Float(0, 0);
            double[] last = path.get(path.size() - 1);
            return new Point2D.Float(xPos(last[0], getMaxSection(path)), yPos(last[1]));
        } catch (SQLException e) {
            return new Point2D.Float(0, 0);
        }
    }

    /**
     * Extends the deviation survey to the point (relative to the panel's data top), which must lie
     * below and beyond its last point.
     *
     * @return false if it doesn't
     */
    public boolean setPredictPoint(Point2D.Float point) {
        try {
            List<double[]> path = getPath();
            TVDList survey = getSurvey();
            if (path.isEmpty() || survey == null) return false;
            double[] last = path.get(path.size() - 1);
            // Turns x back into a section with the inverse of xPos, and y into a TVD by bisection.
            double section = point.x / p.width * getMaxSection(path), tvd = tvdAt(point.y);
            // The new point must lie strictly beyond and strictly below the last station; anything
            // else is refused without a change.
            if (section <= last[0] || tvd <= last[1]) return false;
            double dSection = section - last[0], dTVD = tvd - last[1];
            List<TVDepth> list = new ArrayList<>(survey.getList());
            // The new station's MD is the last MD plus the straight distance. Last (100, 800, MD
            // 900) and point (130, 840) give dSection 30 and dTVD 40, so MD 950 at TVD 840;
            // getPath then gives back section 130.
            list.add(new TVDepth(last[2] + Math.sqrt(dSection * dSection + dTVD * dTVD), tvd));
            // Sets a copy of the station list, with the new station added, on the survey and keeps
            // its TVDSS flag.
            survey.setList(list, survey.isIsTVDSS());
            // Set only after setList returns, so a failure there leaves the earlier predict point
            // in place.
            predict = new PredictPoint(section, tvd);
            // Marks the data changed before listeners are told, so they see the change.
            setDataChanged();
            notifyListeners();
            return true;
        } catch (SQLException | SBException e) {
            return false;
        }
    }

    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
            EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) {
        // Drawing order matters: zones first so the path lies over them, then the path, the
        // predicted extension and the event labels on top.
        return drawClipped(g, x, y, cp, bp, mode, top -> {
            try {
                if (p.interpretation == PanelWellVSProperties.VSInterpretationType.ZONES) drawZones(g, x, top);
                List<double[]> path = getPath();
                double max = getMaxSection(path);
                GeneralPath line = null;
                for (double[] pt : path) {
                    float px = x + xPos(pt[0], max), py = top + yPos(pt[1]);
                    // The first point starts the shape and each later point adds a segment; with
                    // an empty path no shape is made and nothing is stroked.
                    if (line == null) line = SBGraphics.createGeneralPath(px, py);
                    else SBGraphics.appendLine(line, px, py);
                }
                g.setColor(cp.foreground);
                g.setStroke(0.3f);
                if (line != null) g.drawShape(line);
                if (predict != null && !path.isEmpty()) {
                    double[] last = path.get(path.size() - 1);
                    g.setDashStroke(0.3f);
                    // A dashed line from the last station to the predicted point, which is then
                    // marked by a 1.4-wide dot centred on it.
                    g.drawLine(x + xPos(last[0], max), top + yPos(last[1]), x + xPos(predict.x, max), top + yPos(predict.y));
                    g.fillEllipse(x + xPos(predict.x, max) - 0.7f, top + yPos(predict.y) - 0.7f, 1.4f, 1.4f, cp.accent);
                }
                if (p.eventLabels != PanelWellVSProperties.EventLabelStyle.NONE) drawEvents(g, x, top, cp, path, max);
            } finally {
                // Resets the stroke even when drawing throws, so the 0.3 or dashed stroke set
                // above doesn't carry over to later drawing.
                g.setStroke(0.2f);
            }
        });
    }

    private WellInterp getWellInterp() throws SBException {
        // Uses the well interpretation picked by getInterpID for this block.
        return block.getWell().getInterp(getInterpID(block));
    }

    /** Shades the depths of the scheme's zones in the well with their units' colours. */
    private void drawZones(SBGraphics g, float x, float top) throws SQLException, SBException {
        // Nothing is shaded without a scheme or a well.
        if (p.scheme == null || block.getWell() == null) return;
        for (IGDIntervalZone zone : getWellInterp().getIGDList(p.scheme.getIGDType(), p.scheme.getID())) {
            IGDUnitBase unit = p.scheme.findUnitBase(zone.getUppZone());
            // Zones whose unit isn't found in the scheme, or whose unit has no colour, are left
            // unshaded.
            if (unit == null || unit.getColour() == null) continue;
            // Zone depths are placed on the MD scale, not on the TVD scale the path uses.
            float yTop = top + block.scaleValue((float) zone.getTopSample().getDepth(), BlockProperties.ScaleType.MD);
            float yBase = top + block.scaleValue((float) zone.getBaseSample().getDepth(), BlockProperties.ScaleType.MD);
            // min and abs keep the height positive when the base scales above the top; the band
            // spans the full panel width.
            g.fillRect(x, Math.min(yTop, yBase), p.width, Math.abs(yBase - yTop), unit.getColour());
        }
    }

    /** Marks the well's events on the path and labels them. */
    private void drawEvents(SBGraphics g, float x, float top, ChartProperties cp, List<double[]> path, double max) throws SBException {
        // At least one segment is needed to place events on.
        if (block.getWell() == null || path.size() < 2) return;
        g.setFont(cp.font, Font.PLAIN, cp.getFontSizeSmall());
        for (WellEvent e : getWellInterp().getEventsByDepth()) {
            double md = e.getSample().getDepth();
            for (int i = 0; i < path.size() - 1; i++) {
                double[] a = path.get(i), b = path.get(i + 1);
                // Finds the first segment whose MD range holds the event; events outside the
                // path's MD range are not drawn.
                if (md < a[2] || md > b[2]) continue;
                // Linear fraction along the segment: MD 900 to 950 with the event at 925 gives
                // 0.5. A zero-length segment uses its start.
                double f = b[2] > a[2] ? (md - a[2]) / (b[2] - a[2]) : 0;
                float px = x + xPos(a[0] + f * (b[0] - a[0]), max), py = top + yPos(a[1] + f * (b[1] - a[1]));
                g.drawLine(px - 0.5f, py, px + 0.5f, py);
                // Uses the abbreviation only when that style is chosen and the event has one;
                // otherwise it uses the name.
                String label = p.eventLabels == PanelWellVSProperties.EventLabelStyle.ABBREVIATION && e.getEvent().getAbr() != null
                        ? e.getEvent().getAbr() : e.getEvent().getName();
                // The label starts just right of the tick, is lowered by half a text height, and
                // is limited to the width left in the panel.
                g.drawString(label, px + 1, py + g.stringHeightSB() / 2, x + p.width - px - 1, 1, true);
                // Stops after the first segment that matches, so an event at a shared station is
                // drawn once.
                break;
            }
        }
    }

    @Override
    public float getWidth(BlockProperties bp) {
        return p.width;
    }

    /** @return the predicted point, else the survey point, near the position */
    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        try {
            List<double[]> path = getPath();
            double max = getMaxSection(path);
            // The predict point is tested first, so it wins over a station at the same place; a
            // tolerance of 2/zoom keeps the pick distance the same on screen at any zoom.
            if (predict != null && Math.abs(xPos(predict.x, max) - x) < 2 / zoom && Math.abs(yPos(predict.y) - y) < 2 / zoom) {
                return predict;
            }
            TVDList survey = getSurvey();
            if (survey == null) return null;
            // Stations are matched on their TVD row alone, in list order, so the first station
            // near y is returned whatever its section.
            for (TVDepth d : survey.getList()) {
                if (d.getTVDepth() != null && Math.abs(yPos(d.getTVDepth()) - y) < 2 / zoom) return d;
            }
        } catch (SQLException e) {
            // nothing to point at
        }
        // Reached with no match, with no survey, or on a database failure.
        return null;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        Object o = getObject(x, y, cp, bp, zoom);
        char units = block.getProp().getUnits();
        if (o instanceof PredictPoint) {
            return "Predicted: section " + SB.getDepthString(((PredictPoint) o).x, units, 1) + ", TVD "
                    + SB.getDepthString(((PredictPoint) o).y, units, 1);
        }
        if (o instanceof TVDepth) {
            return "MD " + SB.getDepthString(((TVDepth) o).getDDepth(), units, 1) + ", TVD "
                    + SB.getDepthString(((TVDepth) o).getTVDepth(), units, 1);
        }
        return "Vertical Section";
    }

    @Override
    public boolean hasData(BlockProperties bp) {
        try {
            // Needs at least two points to draw a path; a block without a well still counts,
            // through the sample path.
            return getPath().size() > 1;
        } catch (SQLException e) {
            return false;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Reacts to well data of the TVDList class.
        updateWellData(o, arg, TVDList.class);
    }

    @Override
    public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
        // Without a survey there is nothing to fill and no data type is recorded.
        if (getSurvey() == null) return;
        ((WsWell) ws.getWell(block.getWell().getWellID())).fillTVD(false);
        // Records data type 25 as filled for this panel.
        dataTypes.add(25);
    }

    @Override
    protected String getCaption() {
        return "Vertical Section";
    }

    @Override
    public String toString() {
        return "Vertical Section";
    }

    @Override
    public WellBlock getBlock() {
        return block;
    }

    @Override
    public PanelWellVSProperties getProperties() {
        return p;
    }

    @Override
    Class<? extends PanelProperties> getPropertiesClass() {
        return PanelWellVSProperties.class;
    }
}
