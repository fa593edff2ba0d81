/*
 * Implements an age-scaled chart block whose panels show stratigraphic schemes, composite
 * standards, sequence surfaces and ranges. Panels sit side by side, and hit tests, tooltips and
 * panel origins walk them from left to right, summing widths. Correlation lines and the y
 * positions of correlation points come from the composite standards, sequence schemes and IGD
 * schemes found in those panels, limited to the block's age window from getAgeLimit. setData also
 * builds optional background zones from the IGD scheme chosen by cp.bgSchID, clipped to that
 * window and sorted by hierarchy. Scales are picked from a fixed ascending list, so that the age
 * range fills about 500 units.
 */
package ixtenix.core;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;

import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationLine;
import ixtenix.correlation.CorrelationType;
import ixtenix.correlation.EventLine;
import ixtenix.correlation.IGDUnitLine;
import ixtenix.correlation.SurfaceLine;
import ixtenix.panel.PanelCompositeStandard;
import ixtenix.panel.PanelLithostratScheme;
import ixtenix.panel.PanelRange;
import ixtenix.panel.PanelSequences;
import ixtenix.panel.PanelSurfaces;
import ixtenix.panel.SBPanel;
import ixtenix.panel.panelIGDScheme.PanelIGDScheme;
import ixtenix.util.DrawZone;

import model2_1.CompositeStandard;
import model2_1.CompositeStandardEvent;
import model2_1.DataType;
import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnit;
import model2_1.IGDUnitBase;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Surface;

import util.ColourUtils;
import util.InvalidFieldException;
import util.SBException;

public class SchemeBlock extends ChartBlock {

    /**
     * Candidate age scales in ascending order; calcIdealScale and setIdealScale depend on that
     * order.
     */
    public static float[] scales = {0.5f, 1, 5, 20, 50, 100};
    public final static float AGE_SCALE_MIN = 0.1f, AGE_SCALE_MAX = 1000f;
    /**
     * Background zones built by setData; null when no background scheme is chosen or when it
     * cannot be loaded.
     */
    private LinkedList<DrawZone> backgroundUnits;

    /**
     * Block with no database or template, given a fresh age-scaled set of properties.
     */
    public SchemeBlock() {
        super(null, null);
        prop = new BlockProperties(BlockProperties.ScaleType.AGE);
    }

    /**
     * Empty scheme block to initialise template fields
     *
     * @param db
     * @param parent
     */
    public SchemeBlock(SBdb db, BlockTemplate parent, BlockProperties bp) {
        // A null bp is replaced with fresh age-scaled properties instead of being rejected.
        super(db, parent);
        if (bp != null) {
            prop = bp;
        } else {
            prop = new BlockProperties(BlockProperties.ScaleType.AGE);
        }
    }

    /**
     * Sets the age range to the union of the ranges of all scheme and composite-standard panels,
     * then picks a scale for it. Panels that give neither are skipped; if none give any, min and
     * max both become 0 and calcIdealScale(0, 0) returns the largest scale, 100.
     */
    public void setTemplateProperties() throws SQLException {
        Double min = null, max = null;
        for (SBPanel panel : getPanels()) {
            IGDScheme scheme = null;
            CompositeStandard cmpStd = null;
            // Sequence and IGD scheme panels keep their scheme as property 0; the other panel
            // types expose it through a getter.
            if (panel instanceof PanelSequences) {
                scheme = (IGDScheme) panel.getProperties().getProperty(0);
            } else if (panel instanceof PanelIGDScheme) {
                scheme = (IGDScheme) panel.getProperties().getProperty(0);
            } else if (panel instanceof PanelLithostratScheme) {
                scheme = ((PanelLithostratScheme) panel).getScheme();
            } else if (panel instanceof PanelCompositeStandard) {
                cmpStd = ((PanelCompositeStandard) panel).getCmpStd();
            } else if (panel instanceof PanelRange) {
                cmpStd = ((PanelRange) panel).getComposite();
            }
            double smin, smax;
            if (scheme != null) {
                smin = scheme.getMinAge();
                smax = scheme.getMaxAge();
            } else if (cmpStd != null) {
                smin = cmpStd.getMinAge();
                smax = cmpStd.getMaxAge();
            } else {
                continue;
            }
            if (min == null || min > smin) {
                min = smin;
            }
            // Example: schemes spanning 10–60 and 40–120 give min 10 and max 120.
            if (max == null || max < smax) {
                max = smax;
            }
        }
        prop.setMin(min != null ? min.floatValue() : 0);
        prop.setMax(max != null ? max.floatValue() : 0);
        prop.setScale(calcIdealScale(prop.getMin(), prop.getMax()));
    }

    /**
     * Unlike the template constructor, this one refuses null properties.
     */
    public SchemeBlock(BlockProperties bp) {
        super(null, null);
        if (bp != null) {
            prop = bp;
        } else {
            throw new IllegalArgumentException("Attempt to create scheme block with null properties");
        }
    }

    public IGDScheme getScheme() {
        // Only an exact PanelIGDScheme class matches, not a subclass; the first match wins, and
        // null is returned when none exists.
        for (SBPanel panel : getPanels()) {
            if (panel.getClass().equals(PanelIGDScheme.class)) {
                PanelIGDScheme schemePanel = (PanelIGDScheme) panel;
                return schemePanel.getScheme();
            }
        }
        return null;
    }

    public CompositeStandard getCompositeStandard() {
        for (SBPanel panel : getPanels()) {
            // Exact-class match, so a PanelRange or a subclass is not used here; returns the first
            // match or null.
            if (panel.getClass().equals(PanelCompositeStandard.class)) {
                PanelCompositeStandard schemePanel = (PanelCompositeStandard) panel;
                return schemePanel.getStd();
            }
        }
        return null;
    }

    /**
     * Returns the panel drawn at the indicated y position. Only applies when
     * drawn horizontally.
     *
     * @param y Height from the top of the chart area
     * @return
     */
    public SBPanel getPanelHorz(float y) {
        // Each panel covers the band (start, start + width]; a y at or below 0, or past the sum of
        // all widths, finds no panel.
        int totalWidth = 0;
        for (SBPanel panel : getPanels()) {
            if (y > totalWidth && y <= (totalWidth += panel.getWidth(prop))) {
                return panel;
            }
        } //No panel at this position
        return null;
    }

    @Override
    Point2D.Float getPanelOrigin(SBPanel panel, float x, float y, Chart.Mode mode, float xPosInPanel, ChartProperties cp) {
        // Sums the widths of the panels left of the target, skipping panels with no data unless
        // cp.drawEmptyPanels is set; y is passed through, and null means the panel is not in this
        // block.
        float xPos = 0;
        for (SBPanel p : getPanels()) {
            if (p == panel) {
                return new Point2D.Float(xPos, y);
            } else if (cp.drawEmptyPanels || p.hasData(prop)) {
                xPos += p.getWidth(prop);
            }
        }
        return null;
    }

    Point2D.Float getPanelOrigin(SBPanel panel) {
        // Counts every panel's width, empty or not, and always puts the origin at y 0.
        float xPos = 0;
        float y = 0;
        for (SBPanel p : getPanels()) {
            if (p == panel) {
                return new Point2D.Float(xPos, y);
            } else {
                xPos += p.getWidth(prop);
            }
        }
        return null;
    }

    @Override
    String getTooltip(float x, float y, ChartProperties cp, float zoom) {
        String obj = null;
        float xLeft = 0;
        // The first panel whose right edge lies beyond x gets the query, with x shifted to that
        // panel's own left edge; an x past all panels gives null. Every panel's width counts here,
        // whether or not it has data.
        for (SBPanel panel : getPanels()) {
            float xRight = xLeft + panel.getWidth(prop);
            if (x < xRight) {
                obj = panel.getTooltip(x - xLeft, y, cp, prop, zoom);
                break;
            }
            xLeft = xRight;
        }
        return obj;
    }

    @Override
    Object getObject(float x, float y, ChartProperties cp, float zoom) {
        Object obj = null;
        float xLeft = 0;
        // Same left-to-right search as getTooltip, returning the panel's object at the local x.
        for (SBPanel panel : getPanels()) {
            float xRight = xLeft + panel.getWidth(prop);
            if (x < xRight) {
                obj = panel.getObject(x - xLeft, y, cp, prop, zoom);
                break;
            }
            xLeft = xRight;
        }
        return obj;
    }

    @Override
    synchronized float draw(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode mode,
            EnumMap<CorrelationType, HashSet<CorrelationPoint>> correlationEvents, Chart.Mode correlationMode) {
        return drawPanels(g, x, y, cp, mode, correlationEvents, correlationMode);
    }

    public float drawHorz(SBGraphics g, float x, float y, ChartProperties cp) {
        // Stacks panels downwards by adding each panel's returned amount to yPos; the x passed in
        // is returned unchanged.
        Iterator<SBPanel> it = panels.iterator();
        float yPos = y;
        while (it.hasNext()) {
            SBPanel panel = it.next();
            yPos += panel.drawHorz(g, x, yPos, cp, prop);
        }
        return x;
    }

    public static void fillScaleCombo(DefaultComboBoxModel model) {
        // Replaces the model's contents with the scales, in ascending order.
        model.removeAllElements();
        for (int i = 0; i < scales.length; i++) {
            model.addElement(scales[i]);
        }
    }

    public static float calcIdealScale(double minAge, double maxAge) {
        // ideal is the scale at which the range spans 500 units. The loop walks down from the
        // largest scale while ideal is smaller, leaving the smallest scale above ideal. Example:
        // ages 0–50 give ideal 10, and the loop passes 100, 50, 20, stopping at 5, so 20 is
        // chosen. An ideal of 100 or more keeps 100, one below 0.5 gives 0.5, and equal ages give
        // an infinite ideal and so 100.
        double ideal = 500.0 / (maxAge - minAge);
        float closest = scales[scales.length - 1];
        for (int i = scales.length; 0 < i && ideal < scales[i - 1]; --i) {
            closest = scales[i - 1];
        }
        return closest;
    }

    public void setIdealScale() {
        // Same selection as calcIdealScale but on the current prop min and max, and the result is
        // stored instead of returned.
        float ideal = 500.0f / (prop.getMax() - prop.getMin());
        float closest = scales[scales.length - 1];
        for (int i = scales.length; 0 < i && ideal < scales[i - 1]; --i) {
            closest = scales[i - 1];
        }
        prop.setScale(closest);
    }

    public float scaleAge(float value) {
        // The assert only runs when assertions are enabled; without them a non-age block is still
        // scaled as age.
        assert prop.scaleType == BlockProperties.ScaleType.AGE;
        return scaleValue(value, BlockProperties.ScaleType.AGE);
    }

    /**
     * Calculates plotting positions for every location where an age value
     * occurs in the well
     *
     * @param age
     * @return
     */
    public Float[] calcPlotPositions(float age) {
        double[] depths;
        // On a depth scale the age is turned into every depth where it occurs through the
        // interpretation's LOC, so one age can give several positions; no depths gives null.
        if (prop.scaleType != BlockProperties.ScaleType.AGE) {
            depths = getInterp().getLOC().getDepths(age);
            if (depths == null) {
                return null;
            }
        } else {
            depths = new double[1];
            depths[0] = age;
        }
        LinkedList<Float> posList = new LinkedList<>();
        for (int i = 0; i < depths.length; i++) {
            // On an age scale every value is kept; on a depth scale, depths outside prop min to
            // max are dropped, so the result can be an empty array.
            if (prop.scaleType == BlockProperties.ScaleType.AGE || !(depths[i] < prop.getMin()) && !(depths[i] > prop.getMax())) {
                posList.add(scaleValue((float) depths[i], prop.scaleType));
            }
        }
        return posList.toArray(new Float[posList.size()]);
    }

    /**
     * @return preference key for the given template id
     */
    public static String getPrefKey(int temp_id) {
        // Example: template id 12 gives "C120000".
        return "C" + temp_id + "0000";
    }

    @Override

    public BlockType getBlockType() {
        return BlockType.SCHEME;
    }

    @Override
    public void setMin(float min, int sbupd) throws InvalidFieldException {
        // Negative ages are clamped to 0, and a change below 1e-6 is ignored, so the super call
        // runs only for a real change. Example: setMin(-3) when min is already 0 does nothing.
        if (min < 0) {
            min = 0;
        }
        if (Math.abs(min - prop.getMin()) < 0.000001) {
            return;
        }
        super.setMin(min, sbupd);
    }

    @Override
    public void setMin(float min) throws InvalidFieldException {
        // Same clamping and no-change check as the overload that takes sbupd.
        if (min < 0) {
            min = 0;
        }
        if (Math.abs(min - prop.getMin()) < 0.000001) {
            return;
        }
        super.setMin(min);
    }

    public Collection<CompositeStandard> getCompositeStandards() {
        // Uses instanceof, so subclasses of both panel types count; the set collapses standards
        // shown in more than one panel.
        Set<CompositeStandard> set = new HashSet<>();
        for (SBPanel panel : getPanels()) {
            if (panel instanceof PanelCompositeStandard) {
                set.add(((PanelCompositeStandard) panel).getStd());
            } else if (panel instanceof PanelRange) {
                set.add(((PanelRange) panel).getComposite());
            }
        }
        return set;
    }

    public Collection<IGDScheme> getSequenceSchemes() {
        Set<IGDScheme> list = new HashSet<>();
        for (SBPanel panel : getPanels()) {
            // Only panels of exactly the PanelSurfaces class supply sequence schemes.
            if (panel.getClass().equals(PanelSurfaces.class)) {
                PanelSurfaces surfacePanel = (PanelSurfaces) panel;
                list.add(surfacePanel.getScheme());
            }
        }
        return list;
    }

    private Collection<IGDScheme> getIGDSchemes(int igdType) {
        Set<IGDScheme> list = new HashSet<>();
        for (SBPanel panel : getPanels()) {
            // Exact PanelIGDScheme class only, and only schemes whose IGD type equals igdType.
            if (panel.getClass().equals(PanelIGDScheme.class)) {
                PanelIGDScheme p = (PanelIGDScheme) panel;
                if (p.getScheme().getIGDType() == igdType) {
                    list.add(p.getScheme());
                }
            }
        }
        return list;
    }

    /**
     * Returns y positions of matching points on this block
     *
     * @param line
     * @param visibleOnly
     * @param cp
     * @param maxUnconfidence
     * @param correlateRangedIntervals
     * @return
     * @throws SQLException
     */
    @Override
    Collection<CorrelationPoint> getYPos(CorrelationLine line, boolean visibleOnly, ChartProperties cp,
            int maxUnconfidence, boolean correlateRangedIntervals) throws SQLException {

        // Pairs an age with the boundary marker given to the CorrelationPoint built for it.
        class AgeBndPair {

            final double age;
            final IGDIntervalZone.Boundary bnd;

            AgeBndPair(double age, IGDIntervalZone.Boundary bnd) {
                this.age = age;
                this.bnd = bnd;
            }
        }

        ArrayList<AgeBndPair> ages = new ArrayList<>();
        // Every point below gets the CONF boundary when the line style sets no boundary, and a
        // null boundary when it does.
        IGDIntervalZone.Boundary bnd = line.getStyle().getBnd();
        switch (line.getCorrelationType()) {
            case EVENT:
                EventLine eLine = (EventLine) line;
                //Find if this block has the specified composite standard
                for (CompositeStandard std : getCompositeStandards()) {
                    // An event matches on event ID and event type and needs a confidence code no
                    // greater than maxUnconfidence; a standard holding several matches adds a
                    // point for each.
                    for (CompositeStandardEvent e : std.getEvents()) {
                        if (e.getEvID() == ((SBEvent) eLine.getObject()).getEvID()
                                && e.getType() == eLine.getEventType()
                                && e.getConfidence().getDBint() <= maxUnconfidence) {
                            ages.add(new AgeBndPair(std.getAge(e.getCSU()), bnd == null ? IGDIntervalZone.Boundary.CONF : null));
                        }
                    }
                }
                break;
            case SURFACE:
                for (IGDScheme scheme : getSequenceSchemes()) {
                    for (Surface surface : scheme.getSurfaces()) {
                        // Surfaces match by surface ID across all sequence schemes.
                        if (surface.getSurfaceID() == ((Surface) line.getObject()).getSurfaceID()) {
                            ages.add(new AgeBndPair(surface.getAge(), bnd == null ? IGDIntervalZone.Boundary.CONF : null));
                        }
                    }
                }
                break;
            case CHRONO:
            case LITHO:
            case BIOZONE:
                int igdType = DataType.getIGDType(line.getCorrelationType().getDataType());
                IGDUnitBase unit = (IGDUnitBase) line.getObject();
                for (IGDScheme scheme : getIGDSchemes(igdType)) {
                    // A unit counts only in the scheme it belongs to; a TOP line uses the unit's
                    // upper age, a BASE line its lower age.
                    if (scheme.getID() == unit.getSchID()) {
                        if (line.getObjectType() == IGDIntervalZone.BoundaryType.TOP) {
                            ages.add(new AgeBndPair(unit.getUage(), bnd == null ? IGDIntervalZone.Boundary.CONF : null));
                        } else if (line.getObjectType() == IGDIntervalZone.BoundaryType.BASE) {
                            ages.add(new AgeBndPair(unit.getLage(), bnd == null ? IGDIntervalZone.Boundary.CONF : null));
                        }
                    }
                }
                break;
            default:
                assert false;
                return null;
        }
        // No matching object gives null, not an empty collection, and so does a list whose ages
        // all fall outside the window.
        if (ages.isEmpty()) {
            return null;
        }
        ArrayList<CorrelationPoint> ypos;
        ypos = new ArrayList<>();
        for (AgeBndPair pair : ages) {
            // Only ages inside the block's window from getAgeLimit become points, placed at their
            // scaled age.
            if (pair.age >= this.getAgeLimit(true) && pair.age <= getAgeLimit(false)) {
                ypos.add(new CorrelationPoint(line, this.scaleAge((float) pair.age), pair.bnd));
            }
        }
        return ypos.isEmpty() ? null : ypos;
    }

    @Override
    Set<CorrelationLine> getCorrelationLines(Correlation c, ChartProperties cp) throws SQLException, SBException {
        // Offers one line per object whose age lies in the block's age window, using the
        // correlation's default style and interpretation ID.
        float minAge = this.getAgeLimit(true);
        float maxAge = this.getAgeLimit(false);
        HashSet<CorrelationLine> lines = new HashSet<>();
        switch (c.getCorrType()) {
            case EVENT:
                for (CompositeStandard std : getCompositeStandards()) {
                    for (CompositeStandardEvent e : std.getEvents()) {
                        // Events whose type the correlation does not include are skipped before
                        // their age is looked up.
                        if (!c.includesType(e.getType())) {
                            continue;
                        }
                        double age = std.getAge(e.getCSU());
                        if (age >= minAge && age <= maxAge) {
                            lines.add(new EventLine(e.getEvent(), e.getType(), c.getDefaultLineStyle(), c.getInterpID()));
                        }
                    }
                }
                break;
            case SURFACE:
                for (IGDScheme scheme : getSequenceSchemes()) {
                    for (Surface surface : scheme.getSurfaces()) {
                        double age = surface.getAge();
                        if (age >= minAge && age <= maxAge) {
                            lines.add(new SurfaceLine(surface, c.getDefaultLineStyle(), c.getInterpID()));
                        }
                    }
                }
                break;
            case CHRONO:
            case LITHO:
            case BIOZONE:
                int igdType = DataType.getIGDType(c.getCorrType().getDataType());
                for (IGDScheme scheme : getIGDSchemes(igdType)) {
                    // Only the correlation's scheme and hierarchy level are used; top and base
                    // boundaries are added as separate lines, each only if its type is included
                    // and its age is in the window.
                    if (scheme.getID() != c.getSchID()) {
                        continue;
                    }
                    for (IGDUnit unit : scheme.getUnits()) {
                        if (unit.getHier() != c.getHier()) {
                            continue;
                        }
                        if (c.includesType(IGDIntervalZone.BoundaryType.TOP)) {
                            double topAge = unit.getUage();
                            if (topAge >= minAge && topAge <= maxAge) {
                                lines.add(new IGDUnitLine(c.getCorrType(), unit, IGDIntervalZone.BoundaryType.TOP, c.getDefaultLineStyle(), c.getInterpID()));
                            }
                        }
                        if (c.includesType(IGDIntervalZone.BoundaryType.BASE)) {
                            double baseAge = unit.getLage();
                            if (baseAge >= minAge && baseAge <= maxAge) {
                                lines.add(new IGDUnitLine(c.getCorrType(), unit, IGDIntervalZone.BoundaryType.BASE, c.getDefaultLineStyle(), c.getInterpID()));
                            }
                        }
                    }
                }
                break;
            default:
                assert false;
                return null;
        }
        return lines;
    }

    @Override
    List<DrawZone> getBackgroundZones() {
        return backgroundUnits;
    }

    @Override
    public void setData(ChartProperties cp) throws SQLException, SBException, IOException {
        // The inherited data is set first; the background is then rebuilt or cleared on each call.
        super.setData(cp);
        if (cp.bgSchID <= 0) {
            backgroundUnits = null;
        } else {
            // An ID that loads no scheme also leaves no background.
            IGDScheme scheme = getDb().getIGDScheme(cp.bgSchID);
            if (scheme != null) {
                scheme.loadUnits();
                float minAge = this.getAgeLimit(true);
                float maxAge = getAgeLimit(false);
                backgroundUnits = new LinkedList<>();
                //Type 2 schemes hold lithostratigraphic units
                for (IGDUnitBase unit : scheme.getIGDType() == 2
                        ? scheme.getLithostratUnits() : scheme.getUnitsX()) {
                    // Units deeper than cp.bgHier in the hierarchy are left out.
                    if (unit.getHier() > cp.bgHier) {
                        continue;
                    }
                    // The unit overlaps the window and is clipped to it. Example: window 10–50 and
                    // a unit from 5 to 20 give a zone from 10 to 20.
                    if (unit.getLage() >= minAge && unit.getUage() <= maxAge) {
                        double uAge = Math.max(unit.getUage(), minAge);
                        double lAge = Math.min(unit.getLage(), maxAge);
                        float yTop = scaleAge((float) uAge);
                        float yBase = scaleAge((float) lAge);
                        if (Math.abs(yTop - yBase) < 1) { //Skip less than one pixel in height
                            continue;
                        }
                        DrawZone zone = new DrawZone(yTop, yBase, ColourUtils.getLighterColour(unit.getColour(), cp.bgDensity),
                                null, -1, -1, null, null,
                                null, null, 0, 0);
                        zone.setObject(unit);
                        backgroundUnits.add(zone);
                    }
                }
                // Sorts by ascending hierarchy level; as Collections.sort is stable, zones with
                // equal levels keep their order.
                Collections.sort(backgroundUnits, new Comparator<DrawZone>() {

                    @Override
                    public int compare(DrawZone o1, DrawZone o2) {
                        // Zones whose objects are not both IGDUnit compare as equal, so they stay
                        // in place.
                        if (o1.getObject() != null && o1.getObject() instanceof IGDUnit && o2.getObject() != null && o2.getObject() instanceof IGDUnit) {
                            IGDUnit z1 = (IGDUnit) o1.getObject();
                            IGDUnit z2 = (IGDUnit) o2.getObject();
                            if (z1.getHier() > z2.getHier()) {
                                return 1;
                            } else if (z1.getHier() < z2.getHier()) {
                                return -1;
                            }
                        }
                        return 0;
                    }

                });
            } else {
                backgroundUnits = null;
            }
        }

    }

    public HashSet<SBEvent> getCompositeStandardEvents() {
        // Only PanelCompositeStandard panels count here, unlike getCompositeStandards, which also
        // reads PanelRange panels.
        HashSet<SBEvent> events = new HashSet<>();
        for (SBPanel panel : getPanels()) {
            if (panel instanceof PanelCompositeStandard) {
                CompositeStandard cmpStd = ((PanelCompositeStandard) panel).getStd();
                for (CompositeStandardEvent cse : cmpStd.getEvents()) {
                    events.add(cse.getEvent());
                }
            }
        }
        return events;
    }

    public void setProperties(BlockProperties bp) {
        // Replaces the properties with no null check, unlike the constructor that takes bp alone.
        this.prop = bp;
    }

}
