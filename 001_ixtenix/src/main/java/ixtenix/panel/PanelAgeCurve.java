/*
 * Draws an age curve panel for a scheme block from its template's properties. getPoints reads the
 * curve's (age, value) points and applies the running-mean smoothing. getRange picks the value
 * span. draw maps each point's value across the panel width and its age down the block through the
 * block's age scale. The result is one polyline through the points inside the block's age limits,
 * clipped to the panel. getObject and getTooltip also go through getPoints, so hit tests and
 * tooltips see the same smoothed values that are drawn.
 */
package ixtenix.panel;

import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SBGraphics;
import ixtenix.core.SchemeBlock;
import ixtenix.correlation.CorrelationType;

import util.SB;

/**
 * A curve of a value against age (an age curve) in a scheme block: the value runs across the
 * panel between the range's ends, the age down it, smoothed by running means if asked.
 */
class PanelAgeCurve extends SBPanel {

    private final SchemeBlock block;
    private PanelAgeCurveProperties p;

    PanelAgeCurve(PanelTemplate template, SchemeBlock block, PanelOcc occ) {
        // A panel built without an occurrence gets a new one made from the template's ID.
        super(template, occ != null ? occ : new PanelOcc(template.getID()));
        assert template.getType() == PanelType.AGECURVE;
        this.block = block;
        p = (PanelAgeCurveProperties) template.getProperties();
    }

    /** @return the points as (age, value), smoothed as the properties say */
    List<Point2D.Double> getPoints() {
        // Without a curve the list is empty, so getRange falls back to the fixed range and draw
        // finds no path.
        List<Point2D.Double> points = p.ageCurve != null ? p.ageCurve.getPoints() : new ArrayList<Point2D.Double>();
        // halfWidth is 0 for NONE, 1 for LIGHT and 3 for HEAVY; with 0 the raw points are returned
        // unchanged.
        int h = p.smoothing.halfWidth;
        if (h == 0) return points;
        List<Point2D.Double> smooth = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            double sum = 0;
            int n = 0;
            // The window is clipped at both ends of the list, and n counts only the points that
            // exist. With h = 1 the first point averages points 0 and 1 (n = 2), while a middle
            // point averages three. Only the value (y) is averaged; point i keeps its own age (x).
            for (int j = Math.max(0, i - h); j <= Math.min(points.size() - 1, i + h); j++, n++) sum += points.get(j).y;
            smooth.add(new Point2D.Double(points.get(i).x, sum / n));
        }
        return smooth;
    }

    /** @return the value range drawn across the panel */
    private float[] getRange(List<Point2D.Double> points) {
        // The fixed min and max are used when automatic range is off or there are no points to
        // measure.
        if (!p.autoRange || points.isEmpty()) return new float[]{p.min, p.max};
        // Starting at the extreme doubles lets the first point set both ends; -Double.MAX_VALUE is
        // used because Double.MIN_VALUE is positive.
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (Point2D.Double pt : points) {
            min = Math.min(min, pt.y);
            max = Math.max(max, pt.y);
        }
        // The range covers every point, including ones outside the block's age limits that draw
        // skips.
        return new float[]{(float) min, (float) max};
    }

    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
            EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) {
        float top = y + getPanelHeaderHeight(cp, mode);
        List<Point2D.Double> points = getPoints();
        float[] range = getRange(points);
        // No labels are drawn in NO_HEADER mode. Otherwise min is written at the left edge and max
        // right-aligned by its string width at the right edge, just above the top of the plot.
        if (mode != Chart.Mode.NO_HEADER) {
            g.setColor(cp.foreground);
            g.setFont(cp.font, Font.PLAIN, cp.getFontSizeSmall());
            g.drawString(SB.floatString(range[0], 1).trim(), x + 0.5f, top - 0.5f);
            String max = SB.floatString(range[1], 1).trim();
            g.drawString(max, x + p.width - g.stringWidth(max) - 0.5f, top - 0.5f);
        }
        // The clip keeps values outside the range from drawing beyond the panel's own width.
        g.setClip(x, top, p.width, block.getHeight());
        GeneralPath path = null;
        // When max is not above min, the span is taken as 1 to avoid dividing by zero or by a
        // negative span; for example, min = max = 5 puts every point of value 5 at the left edge.
        float span = range[1] > range[0] ? range[1] - range[0] : 1;
        for (Point2D.Double pt : points) {
            // Points outside getAgeLimit(true) to getAgeLimit(false) are skipped, and the line
            // joins the next drawn point directly across the gap.
            if (pt.x < block.getAgeLimit(true) || pt.x > block.getAgeLimit(false)) continue;
            // Worked example: with range 0..100 and width 30, a value of 25 gives px = x + 7.5.
            float px = x + (float) ((pt.y - range[0]) / span) * p.width;
            float py = top + block.scaleAge((float) pt.x);
            // The first drawn point starts the path, and each later one adds a segment.
            if (path == null) path = SBGraphics.createGeneralPath(px, py);
            else SBGraphics.appendLine(path, px, py);
        }
        // path stays null when no point falls within the block's age limits, and then nothing is
        // stroked.
        if (path != null) {
            g.setColor(p.colour);
            g.setStroke(0.3f);
            g.drawShape(path);
        }
        // The clip is cleared and the foreground colour restored so that later drawing is not
        // affected.
        g.setClip(null);
        g.setColor(cp.foreground);
        // Returns the right edge, where the next panel starts.
        return x + p.width;
    }

    @Override
    public float getWidth(BlockProperties bp) {
        return p.width;
    }

    /** @return the point of the curve nearest the age at y */
    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        // Scans all points, not only those within the block's limits. On a tie it keeps the
        // earlier point, because the comparison is strict. With no points it returns null.
        float age = bp.getAge(y);
        Point2D.Double nearest = null;
        for (Point2D.Double pt : getPoints()) {
            if (nearest == null || Math.abs(pt.x - age) < Math.abs(nearest.x - age)) nearest = pt;
        }
        return nearest;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        Object o = getObject(x, y, cp, bp, zoom);
        // Anything but a point, or no curve, falls back to the caption.
        if (!(o instanceof Point2D.Double) || p.ageCurve == null) return getCaption();
        Point2D.Double pt = (Point2D.Double) o;
        return p.ageCurve.getTitle() + ": " + SB.roundToSignificantFigures(pt.y, 4) + " " + p.ageCurve.getUnits()
                + " at " + SB.getAgeFloat((float) pt.x, cp.ageFormat);
    }

    @Override
    public boolean hasData(BlockProperties bp) {
        // Judged on the raw points, so smoothing doesn't affect it.
        return p.ageCurve != null && !p.ageCurve.getPoints().isEmpty();
    }

    @Override
    protected String getCaption() {
        return p.ageCurve != null ? p.ageCurve.getTitle() : "Age Curve";
    }

    @Override
    protected String getSubHeader() {
        return p.ageCurve != null ? p.ageCurve.getUnits() : null;
    }

    @Override
    public String toString() {
        return "Age Curve";
    }

    @Override
    public SchemeBlock getBlock() {
        return block;
    }

    @Override
    public PanelAgeCurveProperties getProperties() {
        return p;
    }

    @Override
    Class<? extends PanelProperties> getPropertiesClass() {
        return PanelAgeCurveProperties.class;
    }
}
