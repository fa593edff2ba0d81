/*
 * Plots depth, TVD or subsidence against age for a single well or for a project block of several
 * wells. It draws depth/age curves (LOC), sample age bars, composite-standard events, taxon
 * occurrences, zone boxes and SQ picks, and it draws placeholder template data when the block has
 * no well. The constructor loads each well's interpretation and registers this panel as its
 * observer; init then widens the block's AGE alternate axis, and restrictSBlock may narrow it
 * again through sBlockProp. getXPos and getAge convert between age and panel x, and every drawing
 * and hit-test method relies on them. The hit tests (getObject, getLocNode, getSample, getEvents)
 * use the same BRACKET tolerance divided by zoom, so tooltips and edits find what draw placed.
 * Edits go through the WellInterp and return an UndoableEdit, setData rebuilds the scheme header,
 * and fillWorkspaceWellData copies the drawn records into a workspace database.
 */
package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.font.TextAttribute;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.sql.SQLException;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.undo.UndoableEdit;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartFactory;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.ProjectBlock;
import ixtenix.core.SBGraphics;
import ixtenix.core.SchemeBlock;
import ixtenix.core.WellBlock;
import ixtenix.correlation.CorrelationType;
import ixtenix.util.DrawingUtils;

import model2_1.AbnScheme;
import model2_1.AgeConfidence;
import model2_1.CompositeStandardEvent;
import model2_1.IGDInterval;
import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnit;
import model2_1.IGDUnitBase;
import model2_1.LOC;
import model2_1.LOCNode;
import model2_1.Project;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.SQPick;
import model2_1.Sample;
import model2_1.SampleType;
import model2_1.Smpdtl;
import model2_1.Surface;
import model2_1.TVDList;
import model2_1.TaxonOcc;
import model2_1.Well;
import model2_1.WellEvent;
import model2_1.WellInterp;
import model2_1.WsWell;
import model2_1.api.Discipline;

import util.ColourUtils;
import util.DepthUnits;
import util.DepthUtils;
import util.InvalidFieldException;
import util.SB;
import util.SBException;

// Todo - have Zone boundaries coloured depending on unit top/base or
// internal
public class PanelWellDepthAge extends SBPanel {

    // <editor-fold defaultstate="collapsed" desc="Global constants">
    private BlockProperties sBlockProp;
    /**
     * Scheme block drawn horizontally in the panel header. It is null when prop.sBlockTempl is
     * null or creation fails in setData. plotEvent also searches its panels for a matching
     * composite-standard panel to filter events.
     */
    private SchemeBlock sBlock;
    /**
     * Panel settings that switch each drawing layer on or off. They can be replaced through
     * setProperties, and restrictSBlock and setData read them again.
     */
    private PanelWellDepthAgeProperties prop;
    /**
     * Block that supplies the wells, the depth window, the depth scaling and the AGE alternate
     * axis (min, max, scale, direction) for every coordinate conversion here.
     */
    private final WellBlock block;
    // permitted depth difference to snap to LOC node during edit mode

    private static final float SNAPDEPTH = 2f; // depth units for snapping in margin
    /**
     * Hit-test half-width in panel units. Callers divide it by zoom so the tolerance stays the
     * same on screen; at zoom 2 a point must lie within 1 unit. updateLOCNodeBnd also uses it as
     * the largest depth gap allowed between the two nodes of an unconformity.
     */
    private static final float BRACKET = 2f;
    /**
     * Half-width in age units for matching composite-standard events under the cursor; it is
     * divided by zoom, so at zoom 1 an event within 0.1 of the cursor age matches.
     */
    private static final double AGEBRACKET = 0.1d;
    // colours for set sample data
    private static final Color DEEP_GREEN = new Color(0, 128, 128); // for LogScan samples
    private static final Color LIGHT_GREEN = new Color(0, 180, 180);  // for all others
    // colours for depth pick symbols
    private final Color hstColour, tstColour, lstColour;
    // template data for alternate lines of correlation            
    // formatted as array[n][m], where n = number of lines, m = number of nodes               
    private static final double[][] LOC_TEMPLATE_DEPTH = new double[3][];
    /**
     * Fractions of the age range for the same nodes. Row 0, columns 1 and 2, are reused by
     * drawSampleAges and by the template branch of drawIGD so the placeholder sample and zone line
     * up with the main template curve.
     */
    private static final double[][] LOC_TEMPLATE_AGE = new double[3][];
    /**
     * Index 0 is null because template row 0 is drawn in the chart foreground by drawLOC. Rows 1
     * and 2 are drawn lighter by drawAltCurves and listed in the key.
     */
    private static final Color[] LOC_COLOURS = new Color[]{
        null, Color.RED, Color.BLUE
    };
    /**
     * Lazily built template curves, one per row. The array is static, so all panels share it.
     * setData clears it for blocks without a well so the curves are rebuilt from the current
     * extents.
     */
    private static final LOC[] LOC_TEMPLATES = new LOC[3];

    static {
        // In every row, nodes 2 and 3 share one depth fraction while their ages differ, giving a
        // horizontal step across an age gap; getTemplateLOC gives node 2 boundary code 4.
        LOC_TEMPLATE_DEPTH[0] = new double[]{
            0.15, // top l
            0.22, // up knickpoint
            0.55, // top m
            0.55, // base m
            0.78 // base top
        };
        LOC_TEMPLATE_DEPTH[1] = new double[]{0.17, 0.23, 0.58, 0.58, 0.8};
        LOC_TEMPLATE_DEPTH[2] = new double[]{0.17, 0.21, 0.56, 0.56, 0.95};
        LOC_TEMPLATE_AGE[0] = new double[]{0.18, 0.26, 0.45, 0.67, 0.91};
        LOC_TEMPLATE_AGE[1] = new double[]{0.1, 0.28, 0.47, 0.64, 0.93};
        LOC_TEMPLATE_AGE[2] = new double[]{0.14, 0.28, 0.47, 0.71, 0.87};
    }

    // definitions for samples/events
    private static final float EV_TOP_AGES[] = {
        0.22f, 0.31f, 0.35f, 0.36f, 0.8f, 0.82f
    };
    /**
     * Paired by index with EV_TOP_AGES: six template top events, given as fractions of the block
     * depth range.
     */
    private static final float EV_TOP_DEPTHS[] = {
        0.24f, 0.32f, 0.38f, 0.4f, 0.86f, 0.88f
    };
    /**
     * Age fractions for the four template base events, paired by index with EV_BASE_DEPTHS.
     */
    private static final float EV_BASE_AGES[] = {
        0.36f, 0.365f, 0.42f, 0.81f
    };
    /**
     * Because the base arrays have the same length as each other, drawOccurrences can offset into
     * them with either EV_TOP_DEPTHS.length or EV_TOP_AGES.length; both are six.
     */
    private static final float EV_BASE_DEPTHS[] = {
        0.37f, 0.39f, 0.45f, 0.67f
    };
    // </editor-fold>  

    // <editor-fold defaultstate="collapsed" desc="Constructor & set-up">  
    /**
     * * Constructor (properties set at header) *
     */
    PanelWellDepthAge(WellBlock block, PanelTemplate template, PanelOcc occ) throws SQLException, SBException {
        // When no occurrence record is supplied, a new PanelOcc is made from the template id. The
        // template's properties must be PanelWellDepthAgeProperties, or the cast on the next line
        // throws.
        super(template, occ != null ? occ : new PanelOcc(template.getID()));
        this.block = block;
        prop = (PanelWellDepthAgeProperties) template.getProperties();
        // colours for pick symbols
        hstColour = getDb().getCatColour("**HST", Color.red);
        tstColour = getDb().getCatColour("**TST", Color.green);
        lstColour = getDb().getCatColour("**LST", Color.blue);
        // init must run before the scheme block is built, because it sets the AGE alternate range
        // that the scheme block's properties are built from.
        init();
        if (prop.sBlockTempl != null) {
            // The header block receives the panel's wells and a BlockProperties made from the
            // block's AGE alternate properties, so it spans the same ages as the panel body.
            sBlock = (SchemeBlock) ChartFactory.createBlock(getDb(), prop.sBlockTempl);
            sBlock.setWells(block.getWells().iterator());
            this.sBlockProp = new BlockProperties(block.getProp().getAltProp(BlockProperties.ScaleType.AGE).getProperties());
            sBlock.setProperties(sBlockProp);
        }
        // Called last so that any curve-based age narrowing replaces the properties just given to
        // the scheme block.
        restrictSBlock();
    }

    /**
     * Loads the selected interpretation of every well and subscribes to it. When the AGE alternate
     * properties are fetched, it also fits their range: to the union of all curve ages when there
     * are wells, otherwise to the composite standard's age span.
     */
    private void init() throws SQLException, SBException {
        BlockProperties altProp = null;
        // altProp is fetched only when hasAltProp reports false. Otherwise it stays null and the
        // existing alternate range and scale are left alone.
        if (!block.getProp().hasAltProp(BlockProperties.ScaleType.AGE)) {
            altProp = block.getProp().getAltProp(BlockProperties.ScaleType.AGE);
        }
        if (block.getWells() != null && !block.getWells().isEmpty()) {
            for (Well well : block.getWells()) {
                // Interpretations are loaded first so getInterp can find the one whose id this
                // panel uses. loadInterp then fills it, and addWeakObserver routes its changes to
                // update().
                well.loadInterps();
                WellInterp interp = well.getInterp(getInterpID(block));
                well.loadInterp(interp);
                interp.addWeakObserver(this);
                if (altProp != null && interp.getLOC() != null) {
                    // Min and max only ever grow. With an existing range of 10 to 50 and a curve
                    // spanning 5 to 40, the range becomes 5 to 50.
                    altProp.setMin((float) Math.min(altProp.getMin(), interp.getLOC().getMinAge()));
                    altProp.setMax((float) Math.max(altProp.getMax(), interp.getLOC().getMaxAge()));
                }
            }
            if (altProp != null) {
                // The scale is computed once, after all wells have widened the range.
                altProp.setScale(SchemeBlock.calcIdealScale(altProp.getMin(), altProp.getMax()));
            }
        } else {
            if (altProp != null) {
                // Without wells the range falls back to the composite standard's ages, or to 0 to
                // 100 when none is set, and the ideal scale is halved.
                altProp.setMin(prop.getCmpStd() != null ? (float) prop.getCmpStd().getMinAge() : 0);
                altProp.setMax(prop.getCmpStd() != null ? (float) prop.getCmpStd().getMaxAge() : 100);
                altProp.setScale(SchemeBlock.calcIdealScale(altProp.getMin(), altProp.getMax()) / 2);
            }
        }
    }

    /**
     * Narrows the age axis to the part of the depth/age curve inside the block's depth window,
     * padded by extraAge and kept inside the block's AGE alternate limits. This applies only when
     * restrictAgeRangeToCurve is set and the block holds exactly one well. The result sets
     * sBlockProp, which getMinAge, getMaxAge and getWidth prefer, and it is pushed to the scheme
     * header.
     */
    private void restrictSBlock() {
        if (prop.restrictAgeRangeToCurve && block.getWells() != null && block.getWells().size() == 1) {
            // Reset on every call so a narrowing from an earlier curve or depth window never
            // survives.
            sBlockProp = null;
            if (getWellInterp() != null && getWellInterp().getLOC() != null) {
                // When age is the primary scale, the primary min and max are copied instead of
                // being derived from the curve.
                if (block.getProp().getScaleType() == BlockProperties.ScaleType.AGE) {
                    if (sBlockProp == null) {
                        sBlockProp = new BlockProperties(block.getProp().getAltProp(BlockProperties.ScaleType.AGE).getProperties());
                    }
                    sBlockProp.setMin(block.getProp().getMin());
                    sBlockProp.setMax(block.getProp().getMax());
                } else {
                    // Curve ages at the top and base measured-depth limits of the block give the
                    // age span actually plotted.
                    double min = getWellInterp().getLOC().getAge(block.getMDLimit(true), true);
                    double max = getWellInterp().getLOC().getAge(block.getMDLimit(false), false);
                    // The minimum is narrowed only when the curve starts later than the axis. With
                    // an axis minimum of 0, a curve minimum of 12 and extraAge 2, the minimum
                    // becomes 10; a padded value below 0 becomes 0, and one below the axis minimum
                    // becomes that minimum.
                    if (min > block.getProp().getAltMin(BlockProperties.ScaleType.AGE)) {
                        if (sBlockProp == null) {
                            sBlockProp = new BlockProperties(block.getProp().getAltProp(BlockProperties.ScaleType.AGE).getProperties());
                        }
                        sBlockProp.setMin((float) min - prop.extraAge);
                        if (sBlockProp.getMin() < 0) {
                            sBlockProp.setMin(0);
                        }
                        if (sBlockProp.getMin() < block.getProp().getAltMin(BlockProperties.ScaleType.AGE)) {
                            sBlockProp.setMin(block.getProp().getAltMin(BlockProperties.ScaleType.AGE));
                        }
                    }
                    // Same for the maximum. With an axis maximum of 100, a curve maximum of 60 and
                    // extraAge 2, the maximum becomes 62, capped at the axis maximum.
                    if (max < block.getProp().getAltMax(BlockProperties.ScaleType.AGE)) {
                        if (sBlockProp == null) {
                            sBlockProp = new BlockProperties(block.getProp().getAltProp(BlockProperties.ScaleType.AGE).getProperties());
                        }
                        sBlockProp.setMax((float) max + prop.extraAge);
                        if (sBlockProp.getMax() > block.getProp().getAltMax(BlockProperties.ScaleType.AGE)) {
                            sBlockProp.setMax(block.getProp().getAltMax(BlockProperties.ScaleType.AGE));
                        }
                    }
                }
            }
        } else {
            sBlockProp = null;
        }
        // The header block always gets the same age range the panel body uses, either the narrowed
        // one or the block's own AGE alternate properties.
        if (sBlock != null) {
            sBlock.setProperties(sBlockProp != null ? sBlockProp : block.getProp().getAltProp(BlockProperties.ScaleType.AGE));
        }
    }
    
    /**
     * Caption text. Project blocks prefix the project name. With no well the text follows the
     * panel type, otherwise the block's scale type.
     */
    @Override
    public String toString() {
        String s = "";
        if (block instanceof ProjectBlock) {
            ProjectBlock b = (ProjectBlock) block;
            if (b.getProject() != null) {
                s = b.getProject() + " ";
            }
        }
        if (block == null || block.getWell() == null) {
            switch (getPanelType()) {
                case DEPTHAGE:
                    return "Depth/Age Plot";
                case SUBSIDENCE:
                    return "Subsidence";
                default:
                    // Only DEPTHAGE and SUBSIDENCE panel types are expected here; with assertions
                    // disabled, a generic caption is returned.
                    assert false;
                    return "Depth/Age Panel";
            }
        } else {
            switch (block.getProp().getScaleType()) {
                case MD:
                    return s + "Depth/Age Plot";
                case TVD:
                    return s + "TVD/Age Plot";
                case SUBSIDENCE:
                    return s + "Subsidence";
                default:
                    // This fallback omits the project prefix that the named scale types receive.
                    return "Depth/Age Panel";
            }
        }
    }

    // </editor-fold>  
    public boolean interactive() {
        // Returns true only when the block's primary scale is MD.
        return (block.getProp().getScaleType() == BlockProperties.ScaleType.MD);
    }

    // <editor-fold defaultstate="collapsed" desc="Methods to support UI">  
    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        // Builds the tooltip from what getObject finds, in order: the header scheme block gives no
        // tooltip, a well event lists all events of that sample near x, and a composite-standard
        // event lists matching occurrences in the nearest sample. Otherwise a nearby curve node is
        // described, and failing that the age at x is shown with an optional unit name and the
        // object found.
        Object obj = getObject(x, y, cp, bp, zoom);
        if (obj instanceof SchemeBlock) {
            return null;
        }
        if (obj instanceof WellEvent) {
            String string = "<html>";
            boolean insertBreak = false;
            // getEvents cannot return null here, because getObject returns a WellEvent only when
            // getEvents for that sample found at least one.
            for (WellEvent event : getEvents(x, ((WellEvent) obj).getSample(), bp, zoom)) {
                if (insertBreak) {
                    string += "<br>";
                }
                SBEvent sbEvent = event.getEvent();
                // Each line shows the composite-standard age for the event id and type, formatted
                // to two decimals.
                double age = getProperties().getCmpStd().getAge(sbEvent.getEvID(), event.getTypeObj());
                string += cp.ageFormat.toAgeString(age, 2) + "  Event: " + event.toString();
                insertBreak = true;
            }
            string += "</html>";
            return string;
        }
        if (obj instanceof CompositeStandardEvent) {
            // When no sample lies near y, this branch adds nothing and the tooltip falls through
            // to the curve-node and age checks below.
            Sample sample = getSample(y, zoom, cp);
            if (sample != null) {
                CompositeStandardEvent[] cse = getCmpStdEvent(x, bp, zoom);
                String occString = "";
                for (Smpdtl smpdtl : sample.getAnalyses()) {
                    for (TaxonOcc occ : smpdtl.getOccurUnsorted()) {
                        for (CompositeStandardEvent ev : cse) {
                            // Occurrences are matched to the events under the cursor by species
                            // id. One occurrence can be listed once per matching event.
                            if (occ.getSpecID() == ev.getEvent().getSpecID()) {
                                occString += occ.toString();
                                occString += "<br>";
                            }
                        }
                    }
                }
                if (!occString.isEmpty()) {
                    String cmpStdString = "<html>";
                    cmpStdString += cp.ageFormat.toAgeString(getAge(x), 2) + " ";
                    cmpStdString += " (" + sample + ")";
                    cmpStdString += "<br>Occurrence : ";
                    cmpStdString += occString;
                    return cmpStdString + "</html>";
                }
                // A sample is near but none of its occurrences match an event, so only the age is
                // shown.
                return cp.ageFormat.toAgeString(getAge(x), 2);
            }
        }
        if (getWellInterp() != null && getWellInterp().getLOC() != null) {
            LOCNode node = getLocNode(x, y, zoom);
            if (node != null) {
                // Node depth is converted with DepthUtils.convFromM into the block's depth units
                // and labelled with that unit's abbreviation.
                String locString = "Depth/Age Curve: " + cp.ageFormat.toAgeString(node.getAge(), 2) + " ("
                        + SB.floatString(DepthUtils.convFromM(node.getDepth(), block.getProp().getUnits()), 2)
                        + DepthUnits.getUnits(block.getProp().getUnits()).getAbr() + ")";
                return locString;
            }
        }
        String strg = cp.ageFormat.toAgeString(getAge(x), 2) + " ";
        if (block instanceof ProjectBlock) {
            // Unit names are looked up only for project blocks, at the cursor age as a top.
            String s = getUnitName(getAge(x), true);
            if (s != null) {
                strg += s + " ";
            }
        }
        if (obj != null) {
            strg += "(" + obj.toString() + ")";
        }
        return strg;
    }

    /**
     * Resolves the well's interpretation with the panel's interp id on every call. It returns null
     * for project blocks, for blocks without a well, and when the lookup throws SBException, after
     * printing it.
     */
    private WellInterp getWellInterp() {
        if (block instanceof ProjectBlock) {
            return null; // not applicable
        }
        if (block.getWell() == null) {
            return null; // no data
        }
        try {
            return block.getWell().getInterp(getInterpID(block));
        } catch (SBException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * * Sets the boundary type of the depth/age node near the cursor *
     */
    public UndoableEdit updateLOCNodeBnd(float x, float y, int bnd, float zoom) throws SBException, SQLException, InvalidFieldException {
        // Changes the boundary code of the curve node nearest the cursor and returns the undoable
        // edit, or null when the code is already set. It throws when no interpretation is selected
        // or no node is near.
        if (getWellInterp() == null) {
            throw new SBException("No version/composite standard selected");
        }
        // getLOCorigin returns the node's panel position, not the node, so the loop below finds
        // the node again by matching that position within SMALL.
        Point2D node = getLOCorigin(x, y, zoom);
        if (node == null) {
            throw new SBException("No node found near cursor.\n(use upper node to select line below, expand depth/age range of chart if "
                    + "at edge of panel)");
        }
        final float SMALL = 0.0001f; // node.getX/Y may be x2/y2 of line so use tolerance
        boolean done = false;
        LOC loc = getWellInterp().getLOC();
        int originalBnd = -1;
        for (Iterator<LOCNode> nodeIt = loc.getNodeIterator(); nodeIt.hasNext();) {
            LOCNode locNode = nodeIt.next();
            float yN = block.scaleDepth((float) locNode.getDepth());
            float xN = getXPos((float) locNode.getAge());
            if (Math.abs(node.getY() - yN) < SMALL && Math.abs(node.getX() - xN) < SMALL) {
                // Setting the same code again creates no edit.
                if (locNode.getBnd() == bnd) {
                    return null;
                }
                // A disconformable boundary needs a following node at nearly the same depth. A gap
                // over BRACKET throws. A gap between 0.001 and BRACKET moves this node to the next
                // node's depth, for example from 1500.0 to 1501.2, so the segment becomes
                // horizontal as it is set.
                if (IGDIntervalZone.isDisconformableBnd(bnd)) {
                    if (nodeIt.hasNext()) {
                        LOCNode nextNode = nodeIt.next();
                        if (Math.abs(locNode.getDepth() - nextNode.getDepth()) > BRACKET) {
                            throw new InvalidFieldException("Unconformity can only be set between horizontal nodes");
                        }
                        if (Math.abs(locNode.getDepth() - nextNode.getDepth()) > 0.001f) {
                            return getWellInterp().updateLOCNode(locNode, nextNode.getDepth(), locNode.getAge(), bnd, block.getWell().getWellID());
                        }
                    } else {
                        // The last node has no following node to form the horizontal step, so it
                        // is rejected.
                        throw new InvalidFieldException("Cannot set disconfirmity at last node");
                    }
                }
                // Non-disconformable codes keep the node's depth and age and change only its
                // boundary.
                return getWellInterp().updateLOCNode(locNode, locNode.getDepth(), locNode.getAge(), bnd, block.getWell().getWellID());
            }
        }
        return null;
    }

    /**
     * Panel-relative position of the nearest curve node, without the panel's x offset. It uses the
     * same getXPos and scaleDepth mapping as the hit test, so the result can be fed back into
     * getNeighbourPoint.
     */
    public Point2D.Float getLOCorigin(float x, float y, float zoom) {
        LOCNode node = getLocNode(x, y, zoom);
        if (node != null) {
            float xN = getXPos((float) node.getAge());
            float yN = block.scaleDepth((float) node.getDepth());
            return new Point2D.Float(xN, yN);
        }
        return null;
    }

    /**
     * Finds the curve node closest to the cursor, measured as dx plus dy, among nodes inside a
     * BRACKET/zoom box on both axes. It starts from 1000 so any node in the box wins, and on a tie
     * the earlier node is kept. It returns null without an interpretation, without a curve, or
     * when no node is in the box.
     */
    public LOCNode getLocNode(float x, float y, float zoom) {
        if (getWellInterp() == null) {
            return null;
        }
        float nearest = 1000;
        LOCNode origin = null;
        LOC locLine = getWellInterp().getLOC();
        if (locLine != null) {
            for (Iterator<LOCNode> it = locLine.getNodeIterator(); it.hasNext();) {
                LOCNode loc = it.next();
                float xN = getXPos((float) loc.getAge());
                float yN = block.scaleDepth((float) loc.getDepth());
                float tryNearest = isNear(x, xN, y, yN, nearest, zoom);
                if (tryNearest < nearest) {
                    nearest = tryNearest;
                    origin = loc;
                }
            }
            return origin;
        }
        return null;
    }

    /**
     * Given the exact panel position of a node, as returned by getLOCorigin and matched within
     * 0.0001, returns the position of the next node, or of the previous node when before is true.
     * It returns null at either end of the curve or when nothing matches.
     */
    public Point2D.Float getNeighbourPoint(float x, float y, boolean before) {
        if (getWellInterp() == null) {
            return null;
        }
        final float SMALL = 0.0001f;
        LOC locLine = getWellInterp().getLOC();
        LOCNode previous = null;
        for (Iterator<LOCNode> it = locLine.getNodeIterator(); it.hasNext();) {
            LOCNode loc = it.next();
            float xN = getXPos((float) loc.getAge());
            float yN = block.scaleDepth((float) loc.getDepth());
            if (Math.abs(y - yN) < SMALL && Math.abs(x - xN) < SMALL) {
                if (!before) {
                    if (it.hasNext()) {
                        LOCNode next = it.next();
                        return new Point2D.Float(getXPos((float) next.getAge()),
                                block.scaleDepth((float) next.getDepth()));
                    }
                } else if (previous != null) {
                    return new Point2D.Float(getXPos((float) previous.getAge()),
                            block.scaleDepth((float) previous.getDepth()));
                }
                return null;
            }
            // previous tracks the node before the one being tested, so a match on the first node
            // has no previous position.
            previous = loc;
        }
        return null;
    }

    /**
     * Detects a cursor over the middle of a disconformity segment and returns its two end
     * positions. A segment counts when its starting node carries a disconformable boundary code.
     */
    public Point2D.Float[] getDisconfNeighbours(float x, float y) {
        if (getWellInterp() == null) {
            return null;
        }
        // One tolerance serves both as the expected depth equality of the two nodes and as the hit
        // box around the midpoint. It is not divided by zoom.
        final float SMALL = 1.5f;
        if (getWellInterp().getLOC() == null) {
            return null;
        }
        Iterator<LOCNode> it = getWellInterp().getLOC().getNodeIterator();
        LOCNode previous = null;
        while (it.hasNext()) {
            LOCNode node = it.next();
            if (previous != null && IGDIntervalZone.isDisconformableBnd(previous.getBnd())) {
                // previous & next should be at the same depth
                assert Math.abs(node.getDepth() - previous.getDepth()) < SMALL;
                // find the midpoint of the disconformity on the panel
                float xN = getXPos((float) (Math.abs(node.getAge() - previous.getAge()) / 2 + Math.min(node.getAge(), previous.getAge())));
                // For nodes aged 20 and 30 the midpoint age is 25. Both returned points use the
                // earlier node's depth so the segment is reported horizontal.
                float yN = block.scaleDepth((float) node.getDepth());
                if (Math.abs(y - yN) < SMALL && Math.abs(x - xN) < SMALL) {
                    return new Point2D.Float[]{
                        new Point2D.Float(getXPos((float) previous.getAge()), block.scaleDepth((float) previous.getDepth())),
                        new Point2D.Float(getXPos((float) node.getAge()), block.scaleDepth((float) previous.getDepth())),};
                }
            }
            previous = node;
        }
        return null;
    }

    /**
     * Returns the dx-plus-dy distance when the point lies inside the BRACKET/zoom box and is
     * closer than nearest; otherwise it returns nearest unchanged. At zoom 1, dx 0.5 and dy 1 give
     * 1.5.
     */
    private float isNear(float x, float x1, float y, float y1, float nearest, float zoom) {
        if (Math.abs(x - x1) < BRACKET / zoom && Math.abs(y - y1) < BRACKET / zoom) {
            if (Math.abs(x - x1) + Math.abs(y - y1) < nearest) {
                nearest = Math.abs(x - x1) + Math.abs(y - y1);
            }
        }
        return nearest;
    }
    // </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Methods to edit LOC display">
    public UndoableEdit updateLOCNode(Point2D oldPoint, Point2D newPoint, int bnd) throws SQLException, SBException, InvalidFieldException {
        // Moves the node found at oldPoint to newPoint, converting x back to age with the same
        // formula as getAge and y to depth through the block. A positive bnd replaces the node's
        // code and zero or below keeps it. It returns null without an interpretation or when no
        // node lies within SMALL of oldPoint.
        WellInterp wellInterp = getWellInterp();
        if (wellInterp == null) {
            return null;
        }
        float age;
        if (block.getProp().getAltAgeLeftToRight(BlockProperties.ScaleType.AGE)) {
            age = (float) newPoint.getX() / block.getProp().getAltScale(BlockProperties.ScaleType.AGE) + getMinAge();
        } else {
            age = getMaxAge() - (float) newPoint.getX() / block.getProp().getAltScale(BlockProperties.ScaleType.AGE);
        }

        float y = block.getDepth((float) newPoint.getY());
        final float SMALL = 0.1f; // node.getX/Y may be x2/y2 of line so use tolerance
        LOC locLine = wellInterp.getLOC();
        for (Iterator<LOCNode> it = locLine.getNodeIterator(); it.hasNext();) {
            LOCNode loc = it.next();
            float xN = getXPos((float) loc.getAge());
            float yN = block.scaleDepth((float) loc.getDepth());
            if (Math.abs(oldPoint.getX() - xN) < SMALL && Math.abs(oldPoint.getY() - yN) < SMALL) {
                return wellInterp.updateLOCNode(loc, SB.round(y, 3), SB.round(age, 2),
                        bnd > 0 ? bnd : loc.getBnd(), block.getWell().getWellID());
            }
        }
        return null;
    }

    /**
     * *** Edits LOCNode at disconformity *
     */
    public UndoableEdit updateDisconf(float oldY, float newY) throws SQLException, SBException, InvalidFieldException {
        // Converts both panel y positions to depths and lets the interpretation move the
        // disconformity and build the edit for the block's well.
        WellInterp wellInterp = getWellInterp();
        if (wellInterp == null) {
            return null;
        }
        return wellInterp.updateLOCDisconf(block.getDepth(oldY), block.getDepth(newY), block.getWellID());
    }

    // </editor-fold> 
// <editor-fold defaultstate="collapsed" desc="get/setProperties">  
    /////////////////////////////////////////////////////////////
    // get/set properties/data  
    /////////////////////////////////////////////////////////////    
    @Override
    public PanelWellDepthAgeProperties getProperties() {
        return prop;
    }

    @Override
    public void setProperties(PanelProperties prop) {
        // Rejects any other property type. Age restriction is not recomputed here; setData does
        // that through restrictSBlock.
        if (!(prop instanceof PanelWellDepthAgeProperties)) {
            throw new IllegalArgumentException("Attempt to set PanelWellDepthAge properties to " + prop);
        }
        this.prop = (PanelWellDepthAgeProperties) prop;
    }

    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        // A negative y is inside the header, where the scheme block is drawn, so that block, which
        // may be null, is the object.
        if (y < 0) {
            return sBlock;
        }
        
        // The fallback object is the depth under the cursor, converted from metres into the
        // block's units.
        float depth = block.getDepth(y, bp);
        Object obj = DepthUtils.convFromM(depth, block.getProp().getUnits());
        if (block.getWell() != null) {
            // Priority: an event on the nearest sample, then an event on any sample within the
            // bracket, then a composite-standard event near x, then the sample, then the depth.
            Sample nearestSample = getSample(y, zoom, cp);
            if (nearestSample != null) {
                obj = nearestSample;
                WellEvent event = getEvent(x, nearestSample, bp, zoom);
                if (event != null) {
                    return event;
                }
                List<Sample> samples = getSamples(y, zoom, cp);
                if (samples != null) {
                    for (Sample sample : samples) {
                        event = getEvent(x, sample, bp, zoom);
                        if (event != null) {
                            return event;
                        }
                    }
                }
            }
        }
        CompositeStandardEvent[] cmpStdEvent = getCmpStdEvent(x, bp, zoom);
        if (cmpStdEvent != null && cmpStdEvent.length > 0) {
            return cmpStdEvent[0];
        }
        return obj;
    }

    /**
     * Returns the sample whose depth is closest to the depth at y, within DEPTH_BRACKET, which is
     * the depth span covered by BRACKET/zoom panel units at that point, so the tolerance follows
     * the depth scale. It returns null when the well has no samples, when the depth lies outside
     * the first and last sample depths plus the bracket, or on any error reading them.
     */
    public Sample getSample(float y, float zoom, ChartProperties cp) {
        float depth = block.getDepth(y, null);
        float DEPTH_BRACKET = block.getDepth(y + BRACKET / zoom) - depth;
        Sample sample = null;
        List<Sample> samples;
        try {
            samples = block.getWell().getSamples();
            if (samples == null || samples.isEmpty()) {
                return sample;
            }
        } catch (Exception ex) {
            return sample;
        }
        try {
            // First and last samples are taken as the shallowest and deepest, so the samples must
            // be in depth order; the loop below relies on the same order when it stops.
            double minSampDepth = block.getWell().getDepth(samples.get(0), cp.correctDepths, cp.correctCuttings);
            double maxSampDepth = block.getWell().getDepth(samples.get(samples.size() - 1),
                    cp.correctDepths, cp.correctCuttings);
            if (depth < minSampDepth - DEPTH_BRACKET || depth > (maxSampDepth) + DEPTH_BRACKET) {
                return sample;
            }
        } catch (Exception e) {
            return sample;
        }
        float distance = 1000;
        for (Sample s : samples) {
            try {
                double sDepth = block.getWell().getDepth(s, cp.correctDepths, cp.correctCuttings);
                if (sDepth >= depth - DEPTH_BRACKET && sDepth <= depth + DEPTH_BRACKET) {
                    if (Math.abs(sDepth - depth) < distance) {
                        distance = Math.abs((float) sDepth - depth);
                        sample = s;
                    }
                } else if (sDepth > depth + DEPTH_BRACKET) {
                    // Once a sample is deeper than the bracket, no later sample can be inside it.
                    break;
                }
            } catch (Exception e) {
                // A failing sample is reported and skipped so the search continues with the rest.
                System.out.println("Exception in getSample loop of PanelWellDepth.getObject: " + e.getMessage());
            }
        }
        return sample;
    }

    /**
     * Same depth bracket and early exits as getSample, but returns every sample inside the
     * bracket, in list order. It returns null rather than an empty list when there are none.
     */
    public List<Sample> getSamples(float y, float zoom, ChartProperties cp) {
        float depth = block.getDepth(y, null);
        float DEPTH_BRACKET = block.getDepth(y + BRACKET / zoom) - depth;
        List<Sample> wellSamples;
        try {
            wellSamples = block.getWell().getSamples();
            if (wellSamples == null || wellSamples.isEmpty()) {
                return null;
            }
            double minSampDepth = block.getWell().getDepth(wellSamples.get(0), cp.correctDepths, cp.correctCuttings);
            double maxSampDepth = block.getWell().getDepth(wellSamples.get(wellSamples.size() - 1),
                    cp.correctDepths, cp.correctCuttings);
            if (depth < minSampDepth - DEPTH_BRACKET || depth > (maxSampDepth) + DEPTH_BRACKET) {
                return null;
            }
        } catch (Exception ex) {
            return null;
        }
        float distance = 1000;
        List<Sample> samples = null;
        for (Sample s : wellSamples) {
            try {
                double sDepth = block.getWell().getDepth(s, cp.correctDepths, cp.correctCuttings);
                if (sDepth >= depth - DEPTH_BRACKET && sDepth <= depth + DEPTH_BRACKET) {
                    if (samples == null) {
                        samples = new ArrayList<>();
                    }
                    samples.add(s);
                } else if (sDepth > depth + DEPTH_BRACKET) {
                    break;
                }
            } catch (Exception e) {
                System.out.println("Exception in getSample loop of PanelWellDepth.getObject: " + e.getMessage());
            }
        }
        return samples;
    }

    /**
     * First event of getEvents, which getEvents puts nearest to x.
     */
    private WellEvent getEvent(float x, Sample sample, BlockProperties bp, float zoom) {
        List<WellEvent> events = getEvents(x, sample, bp, zoom);
        if (events != null) {
            return events.get(0);
        }
        return null;
    }

    /**
     * Name of the scheme unit found at the age, prefixed with a space. It returns null with no
     * scheme, no unit, or an SQL error, which is printed.
     */
    String getUnitName(double age, boolean top) {
        if (prop.getScheme() != null) {
            try {
                IGDUnit unit = prop.getScheme().findUnit(age, top, true);
                if (unit == null) {
                    return null;
                }
                return " " + unit.getName();
            } catch (SQLException sql) {
                sql.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Finds this sample's well events whose composite-standard position lies within BRACKET/zoom
     * of x and whose event and character type match. It returns null when event drawing is off,
     * there is no interpretation or composite standard, or nothing matches.
     */
    private List<WellEvent> getEvents(float x, Sample sample, BlockProperties bp, float zoom) {
        if (!prop.drawEvents) {
            return null;
        }
        WellInterp wellInterp = getWellInterp();
        if (wellInterp == null) {
            return null;
        }
        if (getProperties().getCmpStd() == null) {
            return null;
        }
        float zoomBracket = BRACKET / zoom;
        List<WellEvent> wellEvents = wellInterp.getEvents();
        // Events are requested in the axis direction. The break below assumes that this order
        // gives increasing x, so scanning stops once an event lies right of the bracket.
        List<CompositeStandardEvent> events = getProperties().getCmpStd().getEventsByCSU(
                block.getProp().getAltAgeLeftToRight(BlockProperties.ScaleType.AGE));
        List<WellEvent> returnedEvents = null;
        WellEvent nearest = null;
        float distance = 1000;
        for (WellEvent event : wellEvents) {
            if (event.getSample() == sample) {
                for (CompositeStandardEvent csEvent : events) {
                    float xPos = getXPos((float) getProperties().getCmpStd().getAge(csEvent.getCSU()));
                    if (x > xPos - zoomBracket && x < xPos + zoomBracket) {
                        if (csEvent.getEvent() == event.getEvent() && csEvent.getEvType() == event.getCharType()
                                && Math.abs(xPos - x) < distance) {
                            distance = Math.abs(xPos - x);
                            nearest = event;
                            if (returnedEvents == null) {
                                returnedEvents = new LinkedList<>();
                            }
                            returnedEvents.add(event);
                        }
                    } else if (xPos - zoomBracket > x) {
                        break;
                    }
                }
            }
        }
        // The nearest event is moved to the head of the list, where getEvent and the tooltip
        // expect it.
        if (returnedEvents != null && returnedEvents.size() > 1) {
            returnedEvents.remove(nearest);
            returnedEvents.add(0, nearest);
        }
        return returnedEvents;
    }

    /**
     * Returns the composite-standard events whose age lies within AGEBRACKET/zoom of the age at x.
     * The array is empty when none are near, and null when there is no composite standard or the
     * age is outside its span. At zoom 1 and age 10.05, events aged 10.0 and 10.12 both match,
     * because the window is 9.95 to 10.15.
     */
    private CompositeStandardEvent[] getCmpStdEvent(float x, BlockProperties bp, float zoom) {
        if (getProperties().getCmpStd() == null) {
            return null;
        }
        double age = getAge(x);
        if (age > prop.getCmpStd().getMaxAge() || age < prop.getCmpStd().getMinAge()) {
            return null;
        }
        List<CompositeStandardEvent> events = new LinkedList<>();
        double zoomBracket = AGEBRACKET / zoom;
        // Events are taken in ascending age order, so the loop stops at the first one older than
        // the window.
        for (CompositeStandardEvent e : getProperties().getCmpStd().getEventsByCSU(true)) {
            double eage = getProperties().getCmpStd().getAge(e.getCSU());
            if (age < eage + zoomBracket && age > eage - zoomBracket) {
                events.add(e);
            }
            if (eage > age + zoomBracket) {
                break;
            }
        }
        return events.toArray(new CompositeStandardEvent[events.size()]);
    }
    // </editor-fold> 
// <editor-fold defaultstate="collapsed" desc="draw">  
    /////////////////////////////////////////////////////////////
    // Draw chart methods
    /////////////////////////////////////////////////////////////    

    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
            EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) {
        // Draws in two parts chosen by mode: the header part (key, scheme header,
        // palaeoenvironment strip) for NORMAL and HEADER_ONLY, and the body for NORMAL and
        // NO_HEADER. Any exception is passed to handleException, and the method still returns x
        // plus the panel width.
        try {
            Color[] colours = null;
            if (block instanceof ProjectBlock) {
                // Per-well colours exist only for project blocks, and drawKey, drawLOC and
                // drawEvents index them in well order.
                colours = getColours();
            }
            switch (mode) {
                case NORMAL:
                case HEADER_ONLY:
                    // ypos moves down past the caption and then past the key by the height drawKey
                    // reports.
                    float ypos = y + cp.panelCaptionHeight;
                    if (block instanceof ProjectBlock || prop.drawLOCAlternatives) {
                        ypos += drawKey(g, x, ypos, cp, bp, colours);
                    }
                    if (sBlock != null) {
                        // The scheme header is placed at the bottom of the panel header, directly
                        // above the palaeoenvironment strip whose height getEnvHeaderHeight gives.
                        float sPos = y + block.getPanelHeaderHeight(cp, mode) - sBlock.getWidth(cp)
                                - getEnvHeaderHeight();
                        sBlock.drawHorz(g, x, sPos, cp);
                        ypos += sBlock.getWidth(cp);
                    }
                    if (prop.getEnvScheme() != null && block.getWell() != null) {
                        // The strip uses the same age properties as the body, the narrowed
                        // sBlockProp when set.
                        PanelEnv.drawHorz(g, x, ypos, cp, sBlockProp != null ? sBlockProp
                                : block.getProp().getAltProp(BlockProperties.ScaleType.AGE),
                                ((ProjectBlock) block).getWells(), prop.getEnvScheme(),
                                getInterpID(block), prop.wellSort);

                    }
                    break;
                case NO_HEADER:
                    break;
                default:
                    assert false;
            }

            switch (mode) {
                case NORMAL:
                case NO_HEADER:
                    // Alternative curves are drawn before the main curve so the main curve sits on
                    // top; samples, events and occurrences follow in that order.
                    if (prop.drawLOCAlternatives) {
                        drawAltCurves(g, x, y, cp, mode);
                    }
                    if (prop.drawLOCs) {
                        drawLOC(g, x, y, cp, mode, colours);
                    }
                    if (prop.drawSampleAges) {
                        drawSampleAges(g, x, y, cp, bp, mode);
                    }
                    if (prop.drawEvents) {
                        drawEvents(g, x, y, cp, bp, mode, colours);
                    }
                    if (getProperties().drawOccs) {
                        drawOccurrences(g, x, y, cp, bp, mode);
                    }
                    break;
                case HEADER_ONLY:
                    //nothing to do
                    break;
                default:
                    assert false;
            }
        } catch (Exception e) {
            handleException(g, x, y, cp, bp, e);
        }
        return (x + getWidth(bp));
    }

    @Override
    public void drawBackground(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode) {
        // Zones and SQ picks belong to the background pass, so the layers drawn by draw() appear
        // over them.
        try {
            switch (mode) {
                case NORMAL:
                case NO_HEADER:
                    if (prop.drawZones) {
                        drawIGD(g, x, y, cp, bp, mode);
                    }
                    if (prop.drawSQPicks) {
                        drawSQPicks(g, x, y, cp, bp, mode);
                    }
                    break;
                case HEADER_ONLY:
                    //nothing to do
                    break;
                default:
                    assert false;
            }
        } catch (Exception e) {
            handleException(g, x, y, cp, bp, e);
        }
    }

    @Override
    protected String getCaption() {
        // A caption stored on the panel occurrence overrides the generated one.
        if (getPanelOcc() != null && getPanelOcc().getCaption() != null) {
            return getPanelOcc().getCaption();
        } else {
            return toString();
        }
    }

    @Override
    protected String getSubCaption() {
        // A stored sub-caption wins. Otherwise the composite standard, scheme and
        // palaeoenvironment scheme names are joined with commas, each comma added only when
        // something came before it.
        if (getPanelOcc() != null && getPanelOcc().getSubCaption() != null) {
            return getPanelOcc().getSubCaption();
        } else {
            String subcap = "";
            try {
                getDb().getInterp(getInterpID(block));
            } catch (SQLException sql) {
                sql.printStackTrace();
            }
            if (prop.getCmpStd() != null) {
                if (!subcap.isEmpty()) {
                    subcap += ", ";
                }
                subcap += "Composite: " + prop.getCmpStd().getName();
            }
            if (prop.getScheme() != null) {
                if (!subcap.isEmpty()) {
                    subcap += ", ";
                }
                subcap += "Scheme: " + prop.getScheme().toString();
            }
            if (prop.getEnvScheme() != null) {
                String envString = "";
                if (!subcap.isEmpty()) {
                    envString += ", ";
                }
                try {
                    envString += "Palaeoenvironments: " + prop.getEnvScheme();
                    subcap += envString;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return subcap;
        }
    }
    
    /**
     * Draws one key line such as "Showing depth/age curves for versions: a, b", with each name in
     * its curve's colour. It returns the height used (font size plus 2) or 0 when there is nothing
     * to list, matching getKeyHeight.
     */
    private float drawKey(SBGraphics g, float x, float ypos, ChartProperties cp, BlockProperties bp, Color[] wellColours) {
        float fontSize = cp.getFontSize();
        ypos += fontSize;
        String strg = "Showing "
                + (block.getProp().getScaleType() == BlockProperties.ScaleType.SUBSIDENCE ? "subsidence" : "depth/age") + " curves for ";

        LinkedList<String> strings = new LinkedList<>();
        LinkedList<Color> colours = new LinkedList<>();
        if (block instanceof ProjectBlock) {
            ProjectBlock pb = (ProjectBlock) block;
            strg += " wells: ";
            if (pb.getProject() == null) {
                // A project block with no project draws the three template curves, so the key
                // shows one placeholder entry.
                strings.add("<all with data>");
                colours.add(Color.red);
            } else {
                int i = 0;
                for (Iterator<Well> wellIterator = ((ProjectBlock) block).getWells().iterator(); wellIterator.hasNext();) {
                    Well well = wellIterator.next();
                    strings.add(well.getWellName());
                    // wellColours is indexed in the same well order that drawLOC uses, so each
                    // name gets its curve's colour.
                    colours.add(wellColours[i]);
                    i++;
                }
            }
        } else {
            strg += " versions: ";
            if (prop.drawLOCAlternatives) {
                if (block.getWell() == null) {
                    // Without a well the key lists template rows 1 and 2, in the lighter colours
                    // drawAltCurves uses.
                    for (int i = 1; i < LOC_TEMPLATES.length; i++) {
                        strings.add("alternative " + i);
                        colours.add(ColourUtils.getLighterColour(LOC_COLOURS[i]));
                    }
                } else {
                    for (Iterator<WellInterp> it = block.getWell().getInterpIterator(); it.hasNext();) {
                        WellInterp interp = it.next();
                        // Other interpretations of the well are listed only when they have a
                        // curve, which matches what drawAltCurves draws.
                        if (interp.getLOC() != null && interp.getHeader().getInterpID() != getInterpID(block)) {
                            strings.add(interp.getHeader().getDescription());
                            colours.add(ColourUtils.getLighterColour(interp.getLOC().getColour()));
                        }
                    }
                }
            }
        }
        if (strings.isEmpty()) {
            return 0;
        }
        g.setFontSize(fontSize);
        assert strings.size() == colours.size();
        for (int i = 0; i < strings.size(); i++) {
            if (i > 0) {
                strg += ", ";
            }
            strg += strings.get(i);
        }
        AttributedString attString = new AttributedString(strg);
        g.setColor(cp.foreground);
        // Base attributes cover the whole string, and then each name's span, found with indexOf,
        // gets its own foreground colour.
        attString.addAttributes(getAttributes(g), 0, attString.getIterator().getEndIndex());
        for (int j = 0; j < strings.size(); j++) {
            int begin = strg.indexOf(strings.get(j));
            int end = begin + strings.get(j).length();
            attString.addAttribute(TextAttribute.FOREGROUND, colours.get(j), begin, end);
        }
        g.drawString(attString, x + 1, ypos, getWidth(bp), true);
        return fontSize + 2;
    }

    /////////////////////////////////////////////////////////////
    // Header methods:
    /////////////////////////////////////////////////////////////      
    public float getHeaderHeight(ChartProperties cp) {
        // Total header height added by this panel. It must agree with the space draw() uses for
        // the key, scheme header and palaeoenvironment strip.
        return (getKeyHeight(cp) + getSchemeHeaderHeight(cp) + getEnvHeaderHeight());
    }

    @Override
    public boolean pipe() {
        return false;
    }

    /**
     * Height of the horizontal scheme header, or 0 when there is none.
     */
    private float getSchemeHeaderHeight(ChartProperties cp) {
        float height = 0;
        if (sBlock != null) {
            height = sBlock.getWidth(cp);
        }
        return height;
    }

    @Override
    public ChartBlock getBlock() {
        return block;
    }

    /**
     * Height of the palaeoenvironment strip: 10 units for each project well whose interpretation
     * has a curve and uses the panel's palaeoenvironment scheme, 10 when the block has no well,
     * and 0 for non-project blocks or with no scheme. Three wells with two matching give 20.
     */
    private float getEnvHeaderHeight() {
        if (!(block instanceof ProjectBlock) || prop.getEnvScheme() == null) {
            return 0;
        }
        if (block.getWell() == null) {
            return 10;
        }
        float width = 0;
        for (Iterator<Well> wellIterator = ((ProjectBlock) block).getWells().iterator(); wellIterator.hasNext();) {
            Well well = wellIterator.next();
            try {
                if (well.getInterp(getInterpID(block)) != null
                        && well.getInterp(getInterpID(block)).getLOC() != null
                        && well.getInterp(getInterpID(block)).getEnvScheme() == prop.getEnvScheme() ) {
                    width += 10;
                }
            } catch (SBException | SQLException sbe) {
                sbe.printStackTrace();
            }
        }
        return width;
    }

    /**
     * One key line for project blocks. For a well block with alternatives shown, one line when
     * some other interpretation has a curve; a block without a well always gets one line for the
     * template alternatives.
     */
    private float getKeyHeight(ChartProperties cp) {
        float keyHeight = 0;
        float fontSize = cp.getFontSize();
        if (block instanceof ProjectBlock) {
            keyHeight += fontSize + 2;
        } else if (prop.drawLOCAlternatives) {
            if (block.getWell() != null) {
                WellInterp interp;
                for (Iterator<WellInterp> it = block.getWell().getInterpIterator(); it.hasNext();) {
                    interp = it.next();
                    if (interp.getHeader().getInterpID() != getInterpID(block) && interp.getLOC() != null) {
                        keyHeight += fontSize + 2;
                        break;
                    }
                }
            } else {
                keyHeight += fontSize + 2;
            }
        }
        return keyHeight;
    }

    /////////////////////////////////////////////////////////////
    // Draw routines for contrained age bars
    /////////////////////////////////////////////////////////////
    // draws age errors bars on analyses at sample depth
    private void drawSampleAges(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp,
            Chart.Mode mode) throws SQLException, SBException {
        // Draws each dated sample at its depth and age as a dot, with horizontal bars for its
        // minus and plus age errors and a grey link to an older age given by getAgeBelow. LOG
        // samples use the darker colour.
        if (block instanceof ProjectBlock) {
            return; //samples not used in projects blocks
        }
        int interpID;
        List<Sample> samples;
        if (block.getWell() == null) {
            // Without a well the block's template samples are used, and the first one is given an
            // age at the template curve's second node so the placeholder sample sits on that
            // curve.
            interpID = 0;
            samples = block.getTemplateSamples();
            double sampleAge = getMinAge() + (getMaxAge() - getMinAge()) * LOC_TEMPLATE_AGE[0][1];
            samples.get(0).setAge(interpID, sampleAge, null, (float) 1.6, (float) 1.2, null, 0);
        } else {
            interpID = getInterpID(block);
            samples = block.getWell().getSamples();
        }
        float symbolSize = 2f;
        float thickLine = 0.32f;
        float thinLine = 0.05f;
        float endLine = symbolSize * 1.5f;
        Color logSampleColour = DEEP_GREEN;
        Color sampleColour = LIGHT_GREEN;
        for (Sample sample : samples) {
            // Only samples inside the depth window with a positive age inside the current age axis
            // are drawn.
            if (sample.getDepth() >= block.getTopDepth() && sample.getDepth() <= block.getBaseDepth()
                    && sample.hasAgeData(interpID) && sample.getAge(interpID) >= getMinAge()
                    && sample.getAge(interpID) <= getMaxAge() && sample.getAge(interpID) > 0.0d) {
                float yPos = block.scaleDepth((float) sample.getDepth()) + y + getPanelHeaderHeight(cp, mode);
                float xPos = x + getXPos(sample.getAge(interpID).floatValue());
                // Each error bar ends in a vertical tick of 1.5 times the symbol size; a null or
                // zero error draws no bar.
                if (sample.getAgeErrorMinus(interpID) != null && sample.getAgeErrorMinus(interpID).floatValue() != 0) {
                    g.setStroke(thickLine);
                    g.setColor(sample.getType() == SampleType.LOG ? logSampleColour : sampleColour);
                    float barxPos = x + getXPos(sample.getAge(interpID).floatValue()
                            - sample.getAgeErrorMinus(interpID).floatValue());
                    g.drawLine(xPos, yPos, barxPos, yPos);
                    g.drawLine(barxPos, yPos + endLine / 2, barxPos, yPos - endLine / 2);
                }
                if (sample.getAgeErrorPlus(interpID) != null && sample.getAgeErrorPlus(interpID).floatValue() != 0) {
                    g.setStroke(thickLine);
                    g.setColor(sample.getType() == SampleType.LOG ? logSampleColour : sampleColour);
                    float barxPos = x + getXPos(sample.getAge(interpID).floatValue()
                            + sample.getAgeErrorPlus(interpID).floatValue());
                    g.drawLine(xPos, yPos, barxPos, yPos);
                    g.drawLine(barxPos, yPos + endLine / 2, barxPos, yPos - endLine / 2);
                }
                // Draw an upper constraint
                if (sample.getAgeBelow(interpID) != null && sample.getAgeBelow(interpID) > sample.getAge(interpID).floatValue()) {
                    float xPos2 = x + getXPos(sample.getAgeBelow(interpID).floatValue());
                    g.setStroke(thinLine);
                    g.fillEllipse(xPos2 - symbolSize / 2, yPos - symbolSize / 2, symbolSize, symbolSize,
                            sample.getType() == SampleType.LOG ? logSampleColour : sampleColour);
                    g.setStroke(thinLine);
                    g.setColor(Color.LIGHT_GRAY);
                    GeneralPath gp = SBGraphics.createGeneralPath(xPos, yPos);
                    g.appendUnconf(gp, xPos, xPos2, yPos, false, false, false, false);
                    g.drawShape(gp);
                }
                // The sample dot is drawn last so it sits over its bars.
                g.setColor(sample.getType() == SampleType.LOG ? logSampleColour : sampleColour);
                g.setStroke(thinLine);
                g.fillEllipse(xPos - symbolSize / 2, yPos - symbolSize / 2, symbolSize,
                        symbolSize, sample.getType() == SampleType.LOG ? logSampleColour : sampleColour);
            }
        }
    }

    // draws discipline occurrences on well samples, or symbols at template positions
    private void drawOccurrences(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode) throws SBException, SQLException {
        // Marks each occurrence of a species in the well's analyses at the species'
        // composite-standard top age (a cross) and base age (a circle), at the sample's depth.
        // Without a well it draws clusters of template symbols. Project blocks and panels without
        // a composite standard draw nothing.
        if (block instanceof ProjectBlock || prop.getCmpStd() == null) {
            return;
        }
        float meanSymbolSize = 0.30f;
        g.setStroke(0.2f);
        if (block.getWell() != null) {
            for (Discipline disc : Discipline.values()) { // draw occs for each discipline
                List<Smpdtl> analyses = block.getWell().getAnalyses(disc, null, 0);
                for (Smpdtl smpdtl : analyses) {
                    float depth = (float) block.getWell().getDepth(smpdtl.getSample(), cp.correctDepths, cp.correctCuttings);
                    if (depth <= block.getBaseDepth() && depth >= block.getTopDepth()) {
                        float yPos = block.scaleDepth(depth) + y + getPanelHeaderHeight(cp, mode);
                        for (TaxonOcc fss : smpdtl.getOccurUnsorted()) {
                            // Caved or reworked occurrences are skipped unless includeCvRw is set,
                            // and are drawn light grey when kept.
                            if (!getProperties().includeCvRw && (fss.getCaved() || fss.getReworked())) {
                                continue; // skip this occurrence
                            }
                            if (!fss.getCaved() && !fss.getReworked()) {
                                g.setColor(Color.DARK_GRAY);
                            } else {
                                g.setColor(Color.LIGHT_GRAY);
                            }
                            float symbolSize = 0.30f;
                            // With an abundance scheme the symbol grows with the abundance class:
                            // size = 0.30 × (entry + 1) × 2/3, so class 2 gives 0.6, and an
                            // occurrence outside the count uses class 1, giving 0.4. Without a
                            // scheme the size stays 0.30.
                            if (smpdtl.getHeader().getAbnSchID() > 0) {
                                AbnScheme abnScheme = getDb().getAbnScheme(smpdtl.getHeader().getAbnSchID(), false);
                                abnScheme.getNClasses();
                                int entry;
                                if (fss.getTotalCount() > 0) {
                                    entry = abnScheme.getIndex(fss.getTotalCount());
                                } else if (!fss.isOutsideCount()) {
                                    entry = abnScheme.getIndex(fss.getSubAbund());
                                } else {
                                    entry = 1;
                                }
                                symbolSize = meanSymbolSize * (entry + 1) * (float) 2 / 3;
                            }
                            float topAge = (float) getProperties().getCmpStd().getSpecAge(fss.getSpecID(), SBEvent.EventType.TOP);
                            // Ages of 0 or below are not drawn. An age within the axis but below
                            // the block's own AGE minimum is moved to that minimum.
                            if (topAge > 0.0f && topAge >= getMinAge() && topAge <= getMaxAge()) {
                                if (topAge < block.getProp().getAltMin(BlockProperties.ScaleType.AGE)) {
                                    topAge = block.getProp().getAltMin(BlockProperties.ScaleType.AGE);
                                }
                                float xPosTop = getXPos(topAge);
                                xPosTop += x;
                                g.drawLine(xPosTop - symbolSize, yPos, xPosTop + symbolSize, yPos);
                                g.drawLine(xPosTop, yPos - symbolSize, xPosTop, yPos + symbolSize);
                            }
                            float baseAge = (float) getProperties().getCmpStd().getSpecAge(fss.getSpecID(), SBEvent.EventType.BASE);
                            if (baseAge > 0.0f && baseAge >= getMinAge() && baseAge <= getMaxAge()) {
                                if (baseAge > block.getProp().getAltMax(BlockProperties.ScaleType.AGE)) {
                                    baseAge = block.getProp().getAltMax(BlockProperties.ScaleType.AGE);
                                }
                                float xPosBase = getXPos(baseAge);
                                xPosBase += x;
                                drawOccSymbol(g, false, symbolSize, xPosBase, yPos);
                            }
                        }
                    }
                }
            }
        } else { // draw template occurrence symbols 
            // Template branch: each of the ten template events gets a cluster of symbols offset
            // from its depth. The offsets cycle through the three rows of depthMultipliers. Top
            // clusters extend downwards and base clusters upwards.
            float top = block.getTopDepth();
            final float[][] depthMultipliers; // indicates which occurrence positions are 'top'
            // in clusters going from top to base
            depthMultipliers = new float[3][];
            depthMultipliers[0] = new float[]{
                0.100f, 0.250f, 0.50f, 0.700f
            };
            depthMultipliers[1] = new float[]{
                0.250f, 0.51f, 0.67f, 0.85f
            };
            depthMultipliers[2] = new float[]{
                0.120f, 0.230f, 0.600f
            };
            int m = 0;
            int nEvents = EV_TOP_AGES.length + EV_BASE_AGES.length;
            for (int i = 0; i < nEvents; i++) {
                boolean topEvent = i < EV_TOP_AGES.length;
                // Indexes past the six top events read the base arrays, using i minus the number
                // of top entries.
                float evDepth = top + (block.getBaseDepth() - top) * (topEvent ? EV_TOP_DEPTHS[i] :
                        EV_BASE_DEPTHS[i - EV_TOP_DEPTHS.length]);
                if (m > depthMultipliers.length - 1) {
                    m = 0;
                }
                float xPos = x + getXPos(getMinAge() + (getMaxAge() - getMinAge()) * (topEvent ? EV_TOP_AGES[i] :
                        EV_BASE_AGES[i - EV_TOP_AGES.length]));
                // Offsets are 30% of the event's distance from the block top. With top 1000, base
                // 2000 and depth fraction 0.24, evDepth is 1240, range 72, and row 0 gives symbols
                // at 1247.2, 1258, 1276 and 1290.4.
                float range = (evDepth - top) * (float) 0.30;
                for (int j = 0; j < depthMultipliers[m].length; j++) {
                    // In row 1, the first symbol of a top cluster or the last of a base cluster
                    // stands for a caved or reworked occurrence: grey with includeCvRw, otherwise
                    // skipped.
                    if ((m == 1 || m == 3) && (topEvent ? j == 0 : j == depthMultipliers[m].length - 1)) {
                        if (prop.includeCvRw) {
                            g.setColor(Color.LIGHT_GRAY);
                        } else {
                            continue;
                        }
                    } else {
                        g.setColor(Color.DARK_GRAY);
                    }
                    float multiplier = range * depthMultipliers[m][j];
                    float depth = evDepth + (topEvent ? multiplier : -multiplier);
                    // Symbols falling outside the depth window are skipped rather than clamped.
                    if (depth > block.getBaseDepth() || depth < block.getTopDepth()) {
                        continue;
                    }
                    drawOccSymbol(g, topEvent, meanSymbolSize, xPos,
                            block.scaleDepth(depth) + y + getPanelHeaderHeight(cp, mode));
                }
                m++;
            }
        }
    }

    /**
     * Cross for a top occurrence, circle of the given diameter for a base.
     */
    private void drawOccSymbol(SBGraphics g, boolean topEvent, float symbolSize, float xPos, float yPos) {
        if (topEvent) {
            g.drawLine(xPos - symbolSize, yPos, xPos + symbolSize, yPos);
            g.drawLine(xPos, yPos - symbolSize, xPos, yPos + symbolSize);
        } else {
            g.drawEllipse(xPos - symbolSize * 0.5f, yPos - symbolSize * 0.5f, symbolSize, symbolSize);
        }
    }

    /////////////////////////////////////////////////////////////
    // Draw routines for Depth/age curves (LOC)
    /////////////////////////////////////////////////////////////   
    //draw alternative LOCs
    private void drawAltCurves(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode mode) throws SQLException {
        // Draws the curves of the well's other interpretations in lighter colours and thinner
        // lines. Without a well it draws template rows 1 and 2 instead.
        if (block.getWell() != null) {
            if (getWellInterp() != null) {
                Iterator<WellInterp> it = block.getWell().getInterpIterator();
                while (it.hasNext()) {
                    WellInterp interp = it.next();
                    if (interp.getHeader().getInterpID() != getInterpID(block) && interp.getLOC() != null) {
                        Color c = interp.getLOC().getColour();
                        c = ColourUtils.getLighterColour(c);
                        drawCurve(g, x, y, cp, mode, block.getWell(), interp.getLOC(), true, c);
                    }
                }
            }
        } else {
            for (int i = 1; i < LOC_TEMPLATES.length; i++) {
                Color c = LOC_COLOURS[i];
                c = ColourUtils.getLighterColour(c);
                drawCurve(g, x, y, cp, mode, block.getWell(), getTemplateLOC(cp, i), true, c);
            }
        }
    }

    /**
     * Draws the main curves. A project with no project set gets the three templates, a project
     * gets each well's curve in its per-well colour, a well block gets its own curve in the
     * curve's colour, and a block without a well gets template row 0 in the foreground.
     */
    private void drawLOC(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode mode,
            Color[] colours) throws SQLException, SBException {
        if (block instanceof ProjectBlock) {
            ProjectBlock pBlock = (ProjectBlock) block;
            if (pBlock.getProject() == null) {
                for (int i = 0; i < LOC_TEMPLATES.length; i++) {
                    drawCurve(g, x, y, cp, mode, null, getTemplateLOC(cp, i), false, colours[i]);
                }
            } else {
                int i = 0;
                for (Iterator<Well> wellIterator = pBlock.getWells().iterator(); wellIterator.hasNext();) {
                    Well well = wellIterator.next();
                    if (well.hasInterpLoaded(getInterpID(block))) {
                        WellInterp interp = well.getInterp(getInterpID(block));
                        if (interp.getLOC() != null) {
                            drawCurve(g, x, y, cp, mode, well, interp.getLOC(), false, colours[i]);
                        }
                    }
                    // The colour index advances for every well, drawn or not, so colours stay
                    // aligned with the key's well order.
                    i++;
                }
            }
        } else {
            if (block.getWell() == null) {
                drawCurve(g, x, y, cp, mode, null, getTemplateLOC(cp, 0), false, cp.foreground);
            } else {
                if (getWellInterp() != null && getWellInterp().getLOC() != null) {
                    drawCurve(g, x, y, cp, mode, block.getWell(), getWellInterp().getLOC(), false,
                            getWellInterp().getLOC().getColour());
                }
            }
        }
    }

    /**
     * Walks the nodes of a curve and adds each segment, clipped to the visible age/depth
     * rectangle, to one path. The boundary code of the segment's start node picks its stroke and
     * decoration. Node dots are drawn after the path. In subsidence mode node depths are converted
     * to TVD and shifted so the deepest point meets the block maximum.
     */
    private void drawCurve(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode mode,
            Well well, LOC locLine, boolean basic, Color colour) throws SQLException {
        if (locLine == null) {
            return;
        }
        float symbolSize = basic ? 0.5f : 0.75f;
        g.setColor(colour);
        g.setFontSize(cp.getFontSize());
        GeneralPath gp = null;
        List<Point2D> nodePoints = new LinkedList<>();

        Iterator<LOCNode> it = locLine.getNodeIterator();
        Rectangle2D.Float boundary = new Rectangle2D.Float(getMinAge(), block.getTopDepth(), getMaxAge() - getMinAge(),
                block.getBaseDepth() - block.getTopDepth());
        if (block.getProp().getScaleType() == BlockProperties.ScaleType.SUBSIDENCE) {
            // Subsidence depths are measured from 0, so the clip rectangle starts there instead of
            // at the block top.
            boundary = new Rectangle2D.Float(getMinAge(), 0, getMaxAge() - getMinAge(),
                    block.getBaseDepth() - block.getTopDepth());
        }

        float subsidenceShift = 0f;
        if (locLine != null && block.getProp().getScaleType() == BlockProperties.ScaleType.SUBSIDENCE) {
            subsidenceShift = calcSubsidenceTVDShift(well, locLine);
        }

        float lastDepth = 0;
        float lastAge = 0;
        int bnd = 0;
        LOCNode lastNode = null;
        while (it.hasNext()) {
            LOCNode loc = it.next();

            double locDepth = loc.getDepth();
            if (block.getProp().getScaleType() == BlockProperties.ScaleType.SUBSIDENCE) {
                // convert to TVD to get subsidence
                locDepth = convertDepthToTVDForSubsidence((float) locDepth, well) + subsidenceShift;
            }

            if (lastNode != null) {
                // With age as the primary scale, a segment with no depth change is skipped. Its
                // node's boundary code is kept for the next segment, and the previous node stays
                // as the segment start.
                if (block.getProp().getScaleType() == BlockProperties.ScaleType.AGE
                        && Float.compare((float) locDepth, lastDepth) == 0) {
                    // skip to avoid plotting isochron as vertical line
                    bnd = loc.getBnd();
                    continue;
                } else {
                    Line2D.Float line = new Line2D.Float(lastAge, lastDepth, (float) loc.getAge(), (float) locDepth);
                    // A segment is drawn only if it crosses the visible rectangle and clipLine
                    // accepts it; the line's coordinates are read back afterwards, and those are
                    // the ones converted.
                    if (boundary.intersectsLine(line)
                            && g.clipLine(line, boundary.x, boundary.y, boundary.x + boundary.width, boundary.y + boundary.height)) {
                        float x1 = getXPos(line.x1) + x;
                        float x2 = getXPos(line.x2) + x;

                        float y1;
                        float y2;
                        if (block.getProp().getScaleType() == BlockProperties.ScaleType.SUBSIDENCE) {
                            // Subsidence depths are scaled through the block properties directly,
                            // while other modes use the block's own depth scaling for the given
                            // well.
                            y1 = block.getProp().scaleDepth(line.y1) + y + getPanelHeaderHeight(cp, mode);
                            y2 = block.getProp().scaleDepth(line.y2) + y + getPanelHeaderHeight(cp, mode);
                        } else {
                            y1 = (block.scaleDepth(line.y1, well) + y + getPanelHeaderHeight(cp, mode));
                            y2 = (block.scaleDepth(line.y2, well) + y + getPanelHeaderHeight(cp, mode));
                        }

                        // The path begins at the start of the first visible segment.
                        if (gp == null) {
                            gp = SBGraphics.createGeneralPath(x1, y1);
                        }
                        // Boundary codes 1 and 2 switch to a dotted or dashed stroke before
                        // appendBnd adds the segment.
                        if (bnd == 1) {
                            g.setDotStroke(locLine.getLineWidth());
                        } else if (bnd == 2) {
                            g.setDashStroke(locLine.getLineWidth());
                        }
                        Shape s = g.appendBnd(gp, bnd, x1, x2, y1, y2);

                        // Code 5 puts a bold "?" above the segment's midpoint at header font size
                        // and restores the previous font afterwards. Other codes fill any shape
                        // appendBnd returns.
                        if (bnd == 5) {
                            Font f = g.getFont();
                            g.setFontStyle(Font.BOLD);
                            g.setFontSize(cp.getFontSizeHeader());
                            g.drawString("?", (x1 + x2) / 2, y1 - symbolSize * 2);
                            g.setFont(f);
                        } else if (s != null) {
                            g.fillShape(s, g.getColor());
                        }
                        // Node dots and rate labels are added only for non-project blocks, and
                        // dots only for segment ends inside the age axis and depth window.
                        if (!(block instanceof ProjectBlock)) {
                            if (lastAge >= getMinAge() && lastDepth >= block.getTopDepth()) {
                                nodePoints.add(new Point2D.Float(x1, y1));
                            }
                            if ((float) loc.getAge() <= getMaxAge() && (float) loc.getDepth() <= block.getBaseDepth()) {
                                nodePoints.add(new Point2D.Float(x2, y2));

                            }
                            if (!basic && prop.drawRates) {
                                String string = locLine.getRateString(lastNode, block.getProp().getUnits(), cp.ageFormat);
                                g.drawString(string, new Point2D.Float(x1, y1), new Point2D.Float(x2, y2));
                            }
                        }
                    }
                }
            }
            // The previous node, depth, age and code move on only for nodes that were not skipped
            // above.
            lastNode = loc;
            lastDepth = (float) locDepth;
            lastAge = (float) loc.getAge();
            bnd = loc.getBnd();
        }
        if (gp != null) {
            // Basic curves, meaning alternatives, are stroked at half the curve's line width.
            g.setStroke(basic ? locLine.getLineWidth() / 2 : locLine.getLineWidth());
            g.drawShape(gp);
        }
        if (!nodePoints.isEmpty()) {
            for (Point2D node : nodePoints) {
                // Dots use the curve's own colour, not the lightened colour passed in.
                g.fillEllipse(
                        (float) node.getX() - symbolSize / 2,
                        (float) node.getY() - symbolSize / 2,
                        symbolSize,
                        symbolSize,
                        locLine.getColour());
            }
        }
    }

    /**
     * Converts a measured depth to TVD through the well's TVD list, extrapolating outside it. It
     * returns the input depth unchanged when no list is available or no TVD results; an SQL error
     * is logged.
     */
    private float convertDepthToTVDForSubsidence(float depthMD, Well well) {

        TVDList tvdList = null;
        float depth = depthMD;

        try {
            tvdList = well.getTVDlist(false);
        } catch (SQLException ex) {
            Logger.getLogger(PanelWellDepthAge.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (tvdList != null) {
            Double tvDepth = tvdList.getTVDwithExtrapolation(depthMD).getTVDepth();
            if (tvDepth != null) {
                depth = tvDepth.floatValue();
            }
        }

        return depth;
    }

    /**
     * Offset added to every subsidence depth so the curve's deepest node, in TVD, lands on the
     * block maximum. With a block maximum of 3000 and a deepest TVD of 2600 the shift is 400; it
     * is never negative.
     */
    private float calcSubsidenceTVDShift(Well well, LOC locLine) {
        float maxLOCDepth = (float) locLine.getMaxDepth();
        maxLOCDepth = convertDepthToTVDForSubsidence(maxLOCDepth, well);
        float shift = 0;
        if (block.getProp().getMax() > maxLOCDepth) {
            shift = block.getProp().getMax() - maxLOCDepth;
        }
        return shift;
    }

    /**
     * Builds template curve row n once from the block's current depth and age extents and caches
     * it. When either range is below 1, an empty curve is returned without caching so a later call
     * can retry. Nodes get boundary codes 3, 3, 4, 3, 3.
     */
    private LOC getTemplateLOC(ChartProperties cp, int n) {
        if (LOC_TEMPLATES[n] == null) {
            LOC loc = new LOC(null, 0, 0, 0, cp.foreground, 1.0f);
            float topDepth = block.getTopDepth();
            float baseDepth = block.getBaseDepth();
            float depthRange = baseDepth - topDepth;
            float minAge = getMinAge();
            float maxAge = getMaxAge();
            float ageRange = maxAge - minAge;                
            if (depthRange < 1 || ageRange < 1) { // draw a dummy array then try again for a valid data range
                return loc;
            }
            // With top 1000, base 2000 and ages 0 to 100, row 0's first node lands at depth 1150
            // and age 18.
            loc.addNode(topDepth + depthRange * LOC_TEMPLATE_DEPTH[n][0],
                    minAge + ageRange * LOC_TEMPLATE_AGE[n][0], 3, true);
            loc.addNode(topDepth + depthRange * LOC_TEMPLATE_DEPTH[n][1],
                    minAge + ageRange * LOC_TEMPLATE_AGE[n][1], 3, true);
            loc.addNode(topDepth + depthRange * LOC_TEMPLATE_DEPTH[n][2],
                    minAge + ageRange * LOC_TEMPLATE_AGE[n][2], 4, true);
            loc.addNode(topDepth + depthRange * LOC_TEMPLATE_DEPTH[n][3],
                    minAge + ageRange * LOC_TEMPLATE_AGE[n][3], 3, true);
            loc.addNode(topDepth + depthRange * LOC_TEMPLATE_DEPTH[n][4],
                    minAge + ageRange * LOC_TEMPLATE_AGE[n][4], 3, true);
            LOC_TEMPLATES[n] = loc;
        }
        return LOC_TEMPLATES[n];
    }

    /////////////////////////////////////////////////////////////
    // Draw routines for composite standard events    
    ////////////////////////////////////////////////////////////   
    void drawEvents(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp,
            Chart.Mode mode, Color[] colours) throws SQLException, SBException {
        // Chooses what to draw events for. A project with no project draws template events in the
        // first colour. A project draws one colour per well that has the interpretation loaded; a
        // well block draws its own well in normal style.
        if (block instanceof ProjectBlock) {
            if (((ProjectBlock) block).getProject() == null) {
                drawEvents(g, x, y, cp, bp, mode, null, true, colours[0]);
            } else {
                // In project mode category colouring is switched off on the shared properties
                // object, and it stays off after drawing.
                prop.useCatColours = false;
                // The colour index advances only for wells whose interpretation is loaded.
                int i = -1;
                for (Iterator<Well> wellIterator = ((ProjectBlock) block).getWells().iterator(); wellIterator.hasNext();) {
                    Well well = wellIterator.next();
                    if (well.hasInterpLoaded(getInterpID(block))) {
                        i++;
                        drawEvents(g, x, y, cp, bp, mode, well, true, colours[i]);
                    }
                }
            }
        } else {
            drawEvents(g, x, y, cp, bp, mode, block.getWell(), false, null);
        }
    }

    /**
     * Draws each well event at its sample's corrected depth and its composite-standard age, with
     * optional guide lines, depth and age error bars and text labels. Without a well it draws the
     * template events. Labels are collected and laid out together at the end so overlaps can be
     * spread apart.
     */
    void drawEvents(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp,
            Chart.Mode mode, Well well, boolean basic, Color colour) throws SQLException, SBException {
        if (getProperties().getCmpStd() == null) {
            return;
        }
        // Events are loaded before any age lookup, because the loop reads ages and events from the
        // composite standard.
        getProperties().getCmpStd().loadEvents();
        float yTop = y + getPanelHeaderHeight(cp, mode);
        g.setStroke(0.25f);
        g.setFontSize(cp.getFontSizeSmall());
        List<EventLabel> eventLabels = new LinkedList<>();
        if (well != null) {
            WellInterp interp = well.getInterp(getInterpID(block));
            well.loadInterp(interp);
            for (Iterator it = interp.getEvents().iterator(); it.hasNext();) {
                WellEvent event = (WellEvent) it.next();
                // check that the event's discipline is selected for plotting in the cmpSd panel
                if (!plotEvent(event)) {
                    continue;
                }
                double depth = well.getDepth(event.getSample(), cp.correctDepths, cp.correctCuttings);
                int evID = event.getEvent().getEvID();
                CompositeStandardEvent cmpStdEvt = getProperties().getCmpStd().getEvent(evID, event.getTypeObj());
                float age = (float) getProperties().getCmpStd().getAge(evID, event.getTypeObj());
                if (age >= getMinAge() && age <= getMaxAge()) {
                    float xPos = x + getXPos(age);
                    float yPos = block.scaleDepth((float) depth, well) + y + getPanelHeaderHeight(cp, mode);
                    // In subsidence mode an event is skipped when its symbol would sit above the
                    // panel body; otherwise it is skipped when its depth lies outside the window
                    // by more than 0.0029.
                    if (block.getProp().getScaleType() == BlockProperties.ScaleType.SUBSIDENCE ? yPos < y + getPanelHeaderHeight(cp, mode)
                            || y > y + block.getHeight()
                            : depth - 0.0029f > block.getBaseDepth()
                            || depth + 0.0029f < block.getTopDepth()) {
                        continue;
                    }
                    Color evColour = colour != null ? colour : cp.foreground;
                    // Category colours apply only to non-project blocks with useCatColours set,
                    // and only when the event has a taxon.
                    if (!(block instanceof ProjectBlock) && prop.useCatColours && event.getEvent().getTaxon() != null) {
                        evColour = getDb().getCatColour(event.getEvent().getTaxon().getCatMnem(), evColour);
                    }
                    AgeConfidence confidence = null;
                    // With useEvConf the colour is lightened by the event's confidence, and the
                    // composite-standard event's confidence is passed on for the stroke.
                    if (prop.useEvConf) {
                        float factor;
                        switch (event.getConfidence()) {
                            case PROBABLE:
                                factor = 0.35f;
                                break;
                            case POSSIBLE:
                                factor = 0.5f;
                                break;
                            default:
                                factor = 0.2f;
                        }
                        evColour = event.getConfidence().getLighterColor(evColour);
                        confidence = prop.getCmpStd().getEvent(evID, event.getTypeObj()).getConfidence();
                    }
                    Sample prevSample = null;
                    Sample nextSample = null;
                    // For depth error bars, the nearest samples above and below the event's sample
                    // that are not LOG samples and have data for the event's discipline are found;
                    // an event without a discipline accepts any such sample.
                    if (!basic && prop.drawDepthErrorBars) {
                        int index = block.getWell().getSamples().indexOf(event.getSample()) - 1;
                        while (index >= 0) {
                            prevSample = block.getWell().getSamples().get(index);
                            if (prevSample.getType() == SampleType.LOG) {
                                index--;
                            } else {
                                if (event.getDiscipline() == null || prevSample.hasDisciplineData(event.getDiscipline().getChar())) {
                                    break;
                                }
                                index--;
                            }
                        }
                        index = block.getWell().getSamples().indexOf(event.getSample()) + 1;
                        while (index >= 0 && index < block.getWell().getSamples().size()) {
                            nextSample = block.getWell().getSamples().get(index);
                            if (nextSample.getType() != SampleType.LOG) {
                                if (event.getDiscipline() == null || nextSample.hasDisciplineData(event.getDiscipline().getChar())) {
                                    break;
                                }
                                index++;
                            } else {
                                index++;
                            }
                        }
                    }
                    // The label joins abbreviation, qualifier and comments as enabled, separated
                    // by spaces, and is cut to 50 characters plus "..." when longer.
                    String label = "";
                    if (prop.drawEventAbbreviations && event.getEvent().getAbr() != null) {
                        label += event.getEvent().getAbr();
                    }
                    if (prop.drawEventQualifiers) {
                        if (!label.isEmpty()) {
                            label += " ";
                        }
                        label += event.getQualifier();
                    }
                    if (prop.drawEventComments) {
                        if (!label.isEmpty()) {
                            label += " ";
                        }
                        label += event.getComments();
                    }
                    if (label.length() > 50) {
                        label = label.substring(0, 50) + "...";
                    }
                    drawEvent(g, well, cp, event, event.getTypeObj(), cmpStdEvt, x, xPos, yTop, yPos, evColour, bp,
                            !basic && prop.drawEventLines, prevSample, nextSample, label, confidence, eventLabels);
                }
            }
        } else { // draw template event symbols    
            float ageRange = getMaxAge() - getMinAge();
            float depthRange = block.getBaseDepth() - block.getTopDepth();
            if (colour == null) {
                colour = cp.foreground;
            }
            // Template tops and bases are placed by their age and depth fractions. A placeholder
            // "qualifier" label goes on the second top and the fourth base when qualifiers are on,
            // and category colouring shows as red.
            for (int i = 0; i < EV_TOP_AGES.length; i++) {
                drawEvent(g, null, cp, null, SBEvent.EventType.TOP, null, x,
                        x + getXPos(getMinAge() + ageRange * EV_TOP_AGES[i]), yTop,
                        yTop + block.scaleDepth(block.getTopDepth() + depthRange * EV_TOP_DEPTHS[i]),
                        prop.useCatColours ? Color.red : colour, bp, !basic && prop.drawEventLines,
                        null, null, prop.drawEventQualifiers && i == 1 ? "qualifier" : null, null,
                        eventLabels);
            }
            for (int i = 0; i < EV_BASE_AGES.length; i++) {
                drawEvent(g, null, cp, null, SBEvent.EventType.BASE, null, x,
                        x + getXPos(getMinAge() + ageRange * EV_BASE_AGES[i]), yTop,
                        yTop + block.scaleDepth(block.getTopDepth() + depthRange * EV_BASE_DEPTHS[i]),
                        prop.useCatColours ? Color.red : colour, bp, !basic && prop.drawEventLines,
                        null, null, prop.drawEventQualifiers && i == 3 ? "qualifier" : null, null, eventLabels);
            }
        }
        if (!eventLabels.isEmpty()) {
            drawEventLabels(g, eventLabels, cp);
        }
    }

    /**
     * Decides whether an event passes the filters of the first composite-standard panel in the
     * scheme header that uses this panel's composite standard: discipline, category and event type
     * must all be enabled. It returns true when no such panel exists, and false when this panel
     * has no composite standard.
     */
    public boolean plotEvent(WellEvent e) throws SQLException {
        if (prop.getCmpStd() == null) {
            return false;
        }
        if (sBlock != null) {
            for (SBPanel p : sBlock.getPanels()) {
                if (p instanceof PanelCompositeStandard) {
                    PanelCompositeStandard pcs = (PanelCompositeStandard) p;
                    if (pcs.getCmpStd() == prop.getCmpStd()) {
                        // check if this discipline is plotted
                        if (!pcs.getProperties().plotEventDisc(e.getDiscIDTaxon())) {
                            return false;
                        }
                        if (!pcs.getProperties().plotEventCategory(e.getEvent().getCatMnem())) {
                            return false;
                        }
                        if (!pcs.getProperties().plotEventType(e.getCharType())) {
                            return false;
                        }
                        return true;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Draws one event symbol and its extras. Guide lines run from the symbol up to the panel top
     * and sideways to the minimum-age edge. Depth error bars come from the database error range or
     * from neighbouring samples, age error bars from the composite-standard event. A label is
     * queued when there is text.
     */
    private void drawEvent(SBGraphics g, Well well, ChartProperties cp, WellEvent wellEvent, SBEvent.EventType type,
            CompositeStandardEvent cmpStdEvt, float x, float xPos, float yTop, float yPos,
            Color evColour, BlockProperties bp, boolean eventLines, Sample prevSample, Sample nextSample,
            String qualifier, AgeConfidence ageConf, List<EventLabel> labels) throws SQLException {
        if (eventLines) {
            g.setColor(Color.LIGHT_GRAY);
            g.setStroke(0.05f);
            g.drawLine(xPos, yPos, xPos, yTop);
            // When ages increase left to right the minimum-age edge is x; otherwise the horizontal
            // guide runs to the right edge.
            if (block.getProp().getAltAgeLeftToRight(BlockProperties.ScaleType.AGE)) {
                g.drawLine(xPos, yPos, x, yPos);
            } else {
                g.drawLine(xPos, yPos, x + getWidth(bp), yPos);
            }
        }
        float symbolSize = prop.symbolSize;
        g.setColor(evColour);
        if (ageConf != null) {
            g.setStroke(ageConf.getLighterStroke(0.4f));
        } else {
            g.setStroke((float) 0.4);
        }
        // -1 means no bar; only positive depths are drawn, so an error limit at depth 0 or above
        // it draws nothing.
        double errorTop = -1;
        double errorBase = -1;
        switch (type) {
            case TOP:
                g.drawLine(xPos, yPos - symbolSize, xPos, yPos + symbolSize);
                g.drawLine(xPos - symbolSize, yPos, xPos + symbolSize, yPos);
                if (wellEvent != null && prop.drawDepthErrorBars) {
                    // When the database stores event error ranges they give the bar ends as sample
                    // depth minus and plus the errors. Otherwise a top reaches up to the previous
                    // sample and a base down to the next.
                    if (getDb().hasEventErrRange()) {
                        if (wellEvent.getErrMinus() != null) {
                            errorTop = well.getDepth(wellEvent.getSample(), cp.correctDepths, cp.correctCuttings)
                                    - wellEvent.getErrMinus();
                        }
                        if (wellEvent.getErrPlus() != null) {
                            errorBase = well.getDepth(wellEvent.getSample(), cp.correctDepths, cp.correctCuttings)
                                    + wellEvent.getErrPlus();
                        }
                    } else {
                        if (prevSample != null) {
                            errorTop = well.getDepth(prevSample, cp.correctDepths, cp.correctCuttings);
                        }
                    }
                }
                break;
            case BASE:
                g.drawEllipse(xPos - symbolSize / 2, yPos - symbolSize / 2, symbolSize, symbolSize);
                if (wellEvent != null && prop.drawDepthErrorBars) {
                    if (getDb().hasEventErrRange()) {
                        if (wellEvent.getErrMinus() != null) {
                            errorTop = well.getDepth(wellEvent.getSample(), cp.correctDepths, cp.correctCuttings)
                                    - wellEvent.getErrMinus();
                        }
                        if (wellEvent.getErrPlus() != null) {
                            errorBase = well.getDepth(wellEvent.getSample(), cp.correctDepths, cp.correctCuttings)
                                    + wellEvent.getErrPlus();
                        }
                    } else {
                        if (nextSample != null) {
                            errorBase = well.getDepth(nextSample, cp.correctDepths, cp.correctCuttings);
                        }
                    }
                }
                break;
            case SINGLE:
                g.drawLine(xPos - symbolSize, yPos - symbolSize, xPos + symbolSize, yPos + symbolSize);
                g.drawEllipse(xPos - symbolSize / 2, yPos - symbolSize / 2, symbolSize, symbolSize);
                // Single events use database error ranges whenever present, whether or not
                // drawDepthErrorBars is set.
                if (wellEvent != null && getDb().hasEventErrRange()) {
                    if (wellEvent.getErrMinus() != null) {
                        errorTop = well.getDepth(wellEvent.getSample(), cp.correctDepths, cp.correctCuttings)
                                - wellEvent.getErrMinus();
                    }
                    if (wellEvent.getErrPlus() != null) {
                        errorBase = well.getDepth(wellEvent.getSample(), cp.correctDepths, cp.correctCuttings)
                                + wellEvent.getErrPlus();
                    }
                }
                break;
            default:
                assert false;
        }
        // draw depth error bars
        if (errorTop > 0) {
            boolean overPlot = false;
            // A bar reaching above the window is clamped to the block top and drawn without its
            // end tick, which shows it continues beyond the panel; the base bar below works the
            // same way.
            if (errorTop < block.getTopDepth()) {
                overPlot = true;
            }
            float prevYPos = block.scaleDepth(overPlot ? block.getTopDepth() : (float) errorTop) + yTop;
            g.setStroke(0.25f);
            g.drawLine(xPos, prevYPos, xPos, yPos);
            if (!overPlot) {
                g.drawLine(xPos - symbolSize / 2, prevYPos, xPos + symbolSize / 2, prevYPos);
            }
        }
        if (errorBase > 0) {
            boolean overPlot = false;
            if (errorBase > block.getBaseDepth()) {
                overPlot = true;
            }
            float nextYPos = block.scaleDepth(overPlot ? block.getBaseDepth() : (float) errorBase) + yTop;
            g.setStroke(0.25f);
            g.drawLine(xPos, nextYPos, xPos, yPos);
            if (!overPlot) {
                g.drawLine(xPos - symbolSize / 2, nextYPos, xPos + symbolSize / 2, nextYPos);
            }
        }
        // draw age range of cmpstd event
        if (prop.drawAgeErrorBars && getDb().hasEventErrRange()) {
            g.setStroke(0.25f);
            Float[] errXpos = new Float[2];
            // Age bars span the event's CSU value minus and plus its errors. Template events use
            // fixed offsets of -2.5 and +4 panel units.
            if (cmpStdEvt != null) {
                if (cmpStdEvt.getErrMinus() != null) {
                    errXpos[0] = x + getXPos((float) (cmpStdEvt.getCSU() - cmpStdEvt.getErrMinus()));
                }
                if (cmpStdEvt.getErrPlus() != null) {
                    errXpos[1] = x + getXPos((float) (cmpStdEvt.getCSU() + cmpStdEvt.getErrPlus()));
                }
            } else if (wellEvent == null) {
                errXpos[0] = xPos - (2.5f);
                errXpos[1] = xPos + 4;
            }
            for (Float f : errXpos) {
                if (f != null) {
                    float xErr = f;
                    boolean overPlot = false;
                    // An age bar end outside the panel is clamped to the edge and drawn without
                    // its tick.
                    if (xErr < x) {
                        overPlot = true;
                        xErr = x;
                    } else if (xErr > x + getWidth(bp)) {
                        overPlot = true;
                        xErr = x + getWidth(bp);
                    }
                    g.drawLine(xErr, yPos, xPos, yPos);
                    if (!overPlot) {
                        g.drawLine(xErr, yPos - symbolSize / 2, xErr, yPos + symbolSize / 2);
                    }
                }
            }
        }
        // draw event qualifier
        if (qualifier != null && !qualifier.isEmpty()) {
            // The label anchor sits just right of the symbol; drawEventLabels may move it
            // vertically.
            labels.add(new EventLabel(qualifier, evColour, xPos + symbolSize, yPos));
        }
    }

    /**
     * A queued event label: fixed text and colour, an anchor position, and a width that
     * drawEventLabels fills in before comparing labels.
     */
    private static class EventLabel {

        final Color colour;
        final String label;
        float xpos;
        float ypos;
        Float stringWidth;

        EventLabel(String label, Color colour, float xpos, float ypos) {
            this.colour = colour;
            this.label = label;
            this.xpos = xpos;
            this.ypos = ypos;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Lays out queued labels. Labels whose horizontal spans overlap go into one column, and a
     * label that overlaps two columns merges them. Each column is sorted by y and its positions
     * spread by PanelSamples.moveSamplePositions with small-font spacing. Each label is drawn at
     * its adjusted y plus half the text height.
     */
    private void drawEventLabels(SBGraphics g, List<EventLabel> labels, ChartProperties cp) {
        float offset = g.stringHeightSB() / 2;
        List<List<EventLabel>> columns = new LinkedList<>();
        for (EventLabel label : labels) {
            label.stringWidth = g.stringWidth(label.label);
            List<EventLabel> addedToColumn = null;
            for (ListIterator<List<EventLabel>> columnIterator = columns.listIterator(); columnIterator.hasNext();) {
                List<EventLabel> column = columnIterator.next();
                for (EventLabel comp : column) {
                    // Overlap means the new label's start or end lies inside a member's span. A
                    // label at x 25, width 15, overlaps one at x 10, width 20, because 25 lies
                    // within 10 to 30.
                    if ((label.xpos >= comp.xpos && label.xpos <= comp.xpos + comp.stringWidth)
                            || (label.xpos + label.stringWidth >= comp.xpos
                            && label.xpos + label.stringWidth <= comp.xpos + comp.stringWidth)) {
                        if (addedToColumn == null) {
                            column.add(label);
                            addedToColumn = column;
                        } else {   // this column joins previous column
                            addedToColumn.addAll(column);
                            // After merging, the absorbed column is removed through the iterator
                            // so later labels see one combined column.
                            columnIterator.remove();
                        }
                        break;
                    }
                }
            }
            if (addedToColumn == null) {  // no overlap
                List<EventLabel> newColumn = new LinkedList<>();
                newColumn.add(label);
                columns.add(newColumn);
            }
        }
        for (List<EventLabel> column : columns) {
            // Sorting by y lets the spreading step keep each label's top-to-bottom order.
            Collections.sort(column, new Comparator<EventLabel>() {
                @Override
                public int compare(EventLabel o1, EventLabel o2) {
                    if (o1.ypos < o2.ypos) {
                        return -1;
                    }
                    if (o1.ypos > o2.ypos) {
                        return 1;
                    }
                    return 0;
                }
            });
            float[] newPositions = new float[column.size()];
            for (int i = 0; i < newPositions.length; i++) {
                newPositions[i] = column.get(i).ypos;
            }
            if (column.size() > 1) {
                // Only columns with two or more labels need spreading, between the first and last
                // label's original y.
                PanelSamples.moveSamplePositions(column.size(), newPositions, cp.getFontSizeSmall(),
                        column.get(0).ypos, column.get(column.size() - 1).ypos);
            } else {
                newPositions[0] = column.get(0).ypos;
            }
            for (int i = 0; i < column.size(); i++) {
                EventLabel label = column.get(i);
                g.setColor(label.colour);
                g.drawString(label.label, label.xpos, newPositions[i] + offset);
            }
        }
    }
    
    /////////////////////////////////////////////////////////////
    // Draw routines for stage/zones        
    ////////////////////////////////////////////////////////////    
    private void drawIGD(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode)
            throws SQLException, SBException {
        // Draws the scheme's units as background. For project blocks, full-height bands coloured
        // by age interval. For well blocks, one box per zone at its depth and unit age span, with
        // its name and optional shading that leads from the box back to the axes. Without a well,
        // a single template zone. It returns at once when no scheme is set.
        if (prop.getScheme() == null) {
            return;
        }
        // Draw shading or unit names for project
        if (block instanceof ProjectBlock) { // shade individual units
            if (prop.drawShading) {
                prop.getScheme().loadUnits();
                for (Iterator<IGDScheme.ShadeInterval> it = prop.getScheme().getShadingIntervals(getMinAge(), getMaxAge()).iterator(); it.hasNext();) {
                    IGDScheme.ShadeInterval shadeInterval = it.next();
                    float ux = getXPos(shadeInterval.getUage(), block.getProp().getAltProp());
                    float lx = getXPos(shadeInterval.getLage(), block.getProp().getAltProp());
                    // Min and max of the two ends keep the band's width positive whichever way the
                    // axis runs.
                    float x1 = Math.min(ux, lx);
                    float x2 = Math.max(ux, lx);
                    g.setColor(shadeInterval.getColour());
                    Color colour = ColourUtils.getLighterColour(shadeInterval.getColour());
                    g.fillRect(x1 + x, y + getPanelHeaderHeight(cp, mode),
                            x2 - x1, bp.getHeight(), colour);
                }
            }
        } else {
            if (prop.drawZones) {
                // Panel x of the far edge of the age axis, which equals the panel width.
                float panelRight = getXPos(block.getProp().getAltAgeLeftToRight(BlockProperties.ScaleType.AGE) ? getMaxAge() : getMinAge());
                g.setStroke((float) 0.2);
                LinkedList<Color> colours = new LinkedList<>();
                LinkedList<Rectangle2D> rects = new LinkedList<>();
                LinkedList<String> names = new LinkedList<>();
                if (block.getWell() != null) { // real data
                    if (getWellInterp() == null) {
                        return;
                    }
                    // The method returns without drawing for IGD type 10.
                    if (prop.getScheme().getIGDType() == 10) {
                        return;
                    }
                    List<IGDIntervalZone> zones = getWellInterp().getIGDList(prop.getScheme().getIGDType(), getProperties().getScheme().getID(), 1,
                            IGDIntervalZone.getNHier(prop.getScheme().getIGDType(), true));
                    for (IGDIntervalZone zone : zones) {
                        if (zone.getSchID() == prop.getScheme().getID()) {
                            double topDepth = block.getWell().getDepth(zone.getTopSample(), cp.correctDepths, cp.correctCuttings);
                            double baseDepth = block.getWell().getDepth(zone.getBaseSample(), cp.correctDepths, cp.correctCuttings);
                            // Zones entirely outside the depth window are skipped, and the rest
                            // are clamped to it.
                            if (baseDepth < block.getTopDepth() || topDepth > block.getBaseDepth()) {
                                continue;
                            }
                            if (block.getTopDepth() > topDepth) {
                                topDepth = block.getTopDepth();
                            }
                            if (baseDepth > block.getBaseDepth()) {
                                baseDepth = block.getBaseDepth();
                            }
                            float ytop = y + getPanelHeaderHeight(cp, mode) + block.scaleDepth((float) topDepth);
                            float ybase = y + getPanelHeaderHeight(cp, mode) + block.scaleDepth((float) baseDepth);
                            IGDUnitBase unit = prop.getScheme().findUnitBase(zone.getUppZone());
                            if (unit != null) {
                                float xleft = getXPos(block.getProp().getAltAgeLeftToRight(BlockProperties.ScaleType.AGE) ?
                                        (float) unit.getUage() : (float) unit.getLage());
                                float xright = getXPos(block.getProp().getAltAgeLeftToRight(BlockProperties.ScaleType.AGE) ?
                                        (float) unit.getLage() : (float) unit.getUage());
                                // Units whose age span lies wholly outside 0 to panelRight are
                                // skipped; the rest are clamped to the panel and offset by x.
                                if (!(xright < 0 || xleft > panelRight)) { // unit in age range
                                    xright = Math.min(xright, panelRight) + x;
                                    xleft = Math.max(xleft, 0) + x;
                                    // The zone's own text replaces the unit name when present, and
                                    // a "?" prefix marks a questioned zone.
                                    names.add((zone.isQUzone() ? "?" : "")
                                            + (zone.getUppInf().isEmpty() ? unit.getName() : zone.getUppInf()));
                                    rects.add(new Rectangle2D.Float(xleft, ytop, xright - xleft, ybase - ytop));
                                    // White units are filled light grey so their boxes stay
                                    // visible.
                                    colours.add(unit.getColour().equals(Color.WHITE) ? Color.lightGray : unit.getColour());
                                    // draw shading
                                    if (prop.drawShading) {
                                        g.setColor(unit.getColour());
                                        Color lighter = ColourUtils.getLighterColour(unit.getColour());
                                        // Shading fills the column above the box up to the panel
                                        // body top, and the band between the box and the
                                        // minimum-age edge at the box's depths.
                                        g.fillRect(xleft, y + getPanelHeaderHeight(cp, mode), xright - xleft,
                                                ytop - y - getPanelHeaderHeight(cp, mode), lighter);
                                        if (block.getProp().getAltAgeLeftToRight(BlockProperties.ScaleType.AGE)) {
                                            g.fillRect(x, ytop, xleft - x, ybase - ytop, lighter);
                                        } else {
                                            g.fillRect(xright, ytop, x + panelRight - xright, ybase - ytop, lighter);
                                        }
                                    }
                                }
                            }
                            // A zone with a lower unit adds a second box over the same depths for
                            // that unit.
                            if (zone.getLowZone() > 0) {
                                unit = prop.getScheme().findUnitBase(zone.getLowZone());
                                if (unit != null) {
                                    float xleft = getXPos(block.getProp().getAltAgeLeftToRight(BlockProperties.ScaleType.AGE)
                                            ? (float) unit.getUage() : (float) unit.getLage());
                                    float xright = getXPos(block.getProp().getAltAgeLeftToRight(BlockProperties.ScaleType.AGE)
                                            ? (float) unit.getLage() : (float) unit.getUage());
                                    if (xright < 0 || xleft > panelRight) {
                                        continue;  // unit not in age range
                                    }
                                    xright = Math.min(xright, panelRight) + x;
                                    xleft = Math.max(xleft, 0) + x;
                                    colours.add(unit.getColour().equals(Color.WHITE) ? Color.lightGray : unit.getColour());
                                    rects.add(new Rectangle2D.Float(xleft, ytop, xright - xleft, ybase - ytop));
                                    names.add((zone.isQLzone() ? "?" : "") + (zone.getLowInf().isEmpty() ? unit.getName() : zone.getLowInf()));
                                    // draw shading
                                    if (prop.drawShading) {
                                        g.setColor(unit.getColour());
                                        Color lighter = ColourUtils.getLighterColour(unit.getColour());
                                        g.fillRect(xleft, y + getPanelHeaderHeight(cp, mode), xright - xleft,
                                                ytop - y - getPanelHeaderHeight(cp, mode), lighter);
                                        if (block.getProp().getAltAgeLeftToRight(BlockProperties.ScaleType.AGE)) {
                                            g.fillRect(x, ytop, xleft - x, ybase - ytop, lighter);
                                        } else {
                                            g.fillRect(xright, ytop, x + panelRight - xright, ybase - ytop, lighter);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else { // template data
                    // The template zone spans template samples 2 and 3 in depth and the template
                    // curve's second and third node ages.
                    double topDepth = block.getTemplateSamples().get(2).getDepth();
                    double baseDepth = block.getTemplateSamples().get(3).getDepth();
                    float ytop = y + getPanelHeaderHeight(cp, mode) + block.scaleDepth((float) topDepth);
                    float ybase = y + getPanelHeaderHeight(cp, mode) + block.scaleDepth((float) baseDepth);
                    double uAge = getMinAge() + (getMaxAge() - getMinAge()) * LOC_TEMPLATE_AGE[0][1];
                    double lAge = getMinAge() + (getMaxAge() - getMinAge()) * LOC_TEMPLATE_AGE[0][2];
                    float xleft = getXPos((float) (block.getProp().getAltAgeLeftToRight(BlockProperties.ScaleType.AGE) ? uAge : lAge));
                    float xright = getXPos((float) (block.getProp().getAltAgeLeftToRight(BlockProperties.ScaleType.AGE) ? lAge : uAge));
                    rects.add(new Rectangle2D.Float(xleft, ytop, xright - xleft, ybase - ytop));
                    names.add("Sub Zone 2");
                    Color c = new Color(132, 207, 150);
                    colours.add(c);
                    if (prop.drawShading) {
                        g.setColor(c);
                        Color lighter = ColourUtils.getLighterColour(c);
                        g.fillRect(xleft, y + getPanelHeaderHeight(cp, mode), xright - xleft,
                                ytop - y - getPanelHeaderHeight(cp, mode), lighter);
                        if (block.getProp().getAltAgeLeftToRight(BlockProperties.ScaleType.AGE)) {
                            g.fillRect(x, ytop, xleft - x, ybase - ytop, lighter);
                        } else {
                            g.fillRect(xright, ytop, x + panelRight - xright, ybase - ytop, lighter);
                        }
                    }
                }
                assert colours.size() == rects.size();
                assert names.size() == rects.size();
                // Boxes are filled first, then named. drawString shrinks the font until the name
                // fits, and drawStringBox is then called once more at the final font.
                for (int i = 0; i < rects.size(); i++) {
                    Color c = colours.get(i);
                    Rectangle2D r = rects.get(i);
                    g.setColor(c);
                    // draw shading
                    g.fillRect((float) r.getX(), (float) r.getY(), (float) r.getWidth(), (float) r.getHeight(), colours.get(i));
                    g.setColor(cp.foreground);
                    drawString(g, names.get(i), (float) r.getX(), (float) r.getY(),
                            (float) r.getWidth(), (float) r.getHeight(), cp.font, Font.PLAIN, cp.getFontSizePanel());
                    if (!g.drawStringBox(names.get(i), (float) r.getX(), (float) r.getY(),
                            (float) r.getWidth(), (float) (r.getHeight()), false)) {
                        g.drawStringBox(names.get(i), (float) r.getX(), (float) r.getY(),
                                (float) r.getWidth(), (float) (r.getHeight()), true);
                    }
                }
            }
        }
    }

    /**
     * Tries drawStringBox with false, then with true. When both fail it retries 0.5 smaller, so a
     * size of 8 steps through 7.5, 7 and so on. Below size 1 it returns false; once the size is 1
     * or more it returns true, whether or not the text fitted.
     */
    boolean drawString(SBGraphics g, String string, float x, float y, float width, float height, String fontName, int fontStyle, float fontSize) {
        if (fontSize < 1) {
            return false;
        }
        g.setFont(fontName, fontStyle, fontSize);
        if (!g.drawStringBox(string, x, y, width, height, false)) {
            if (!g.drawStringBox(string, x, y, width, height, true)) {
                drawString(g, string, x, y, width, height, fontName, fontStyle, fontSize - (float) 0.5);
            }
        }
        return true;
    }

    /**
     * Draws each SQ pick of the interpretation whose depth is inside the window and whose surface
     * age lies strictly inside the axis. Without a well it draws four template picks at the first
     * four template sample depths.
     */
    void drawSQPicks(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode) {
        if (!prop.drawSQPicks) {
            return;
        }
        float yTop = y + getPanelHeaderHeight(cp, mode);
        if (block.getWell() != null) {
            for (SQPick pick : getWellInterp().getSQPicks()) {
                double depth;
                try {
                    depth = block.getWell().getDepth(pick.getSample(), cp.correctDepths, cp.correctCuttings);
                } catch (SQLException sql) {
                    sql.printStackTrace();
                    // When the corrected depth cannot be read, the sample's raw depth is used.
                    depth = pick.getSample().getDepth();
                }
                if (depth < block.getTopDepth() || depth > block.getBaseDepth()) {
                    continue;
                }
                float yPos = block.scaleDepth((float) depth) + yTop;
                double age = pick.getSurface().getAge();
                if (age > getMinAge() && age < getMaxAge()) {
                    float xPos = x + getXPos((float) age);
                    drawSQPick(g, x, xPos, yTop, yPos, pick.getSurfaceType(), pick.getBndInt(), bp);
                }
            }
        } else { // draw template sq picks
            float ageRange = getMaxAge() - getMinAge();
            int[] bnds = {4, 3, 2, 4};
            Surface.SurfaceType[] surfaceTypes = {Surface.SurfaceType.SB, Surface.SurfaceType.MFS,
                Surface.SurfaceType.TS, Surface.SurfaceType.SB};
            float[] ages = {0.25f, 0.35f, 0.4f, 0.78f};
            for (int i = 0; i < 4; i++) {
                drawSQPick(g, x, x + getXPos(getMinAge() + ageRange * ages[i]), yTop,
                        block.scaleDepth((float) block.getTemplateSamples().get(i).getDepth()) + yTop,
                        surfaceTypes[i], bnds[i], bp);
            }
        }
    }

    /**
     * Colours a pick by surface type using the category colours read in the constructor; other
     * types keep the current colour. Boundary codes 4 and 5 use an unconformity path from the
     * right edge to the pick's age, other codes DrawingUtils.drawBoundary over the same span. A
     * vertical line then joins the pick to the panel top.
     */
    private void drawSQPick(SBGraphics g, float x, float xPos, float y, float yPos,
            Surface.SurfaceType surfaceType, int bnd, BlockProperties bp) {
        switch (surfaceType) {
            case MFS:
                g.setColor(hstColour);
                break;
            case SB:
            case CC:
                g.setColor(lstColour);
                break;
            case TS:
                g.setColor(tstColour);
                break;
            default:
                break;
        }
        g.setStroke(0.15f);
        if (bnd == 4 || bnd == 5) {
            GeneralPath p = SBGraphics.createGeneralPath(x + getWidth(bp), yPos);
            Shape q = g.appendUnconf(p, x + getWidth(bp), xPos, yPos,
                    bnd == 5, true, true, false);
            g.drawShape(p);
            if (q != null) {
                g.drawShape(q);
            }
        } else {
            DrawingUtils.drawBoundary(bnd, xPos, x + getWidth(bp), yPos, g, 0.15f);
        }
        g.setStroke(0.15f);
        g.drawLine(xPos, yPos, xPos, y);
    }

    /////////////////////////////////////////////////////////////
    // Utility routines        
    ////////////////////////////////////////////////////////////
    private float getXPos(float age) {
        // Panel-relative x for an age. With min 10, max 60 and scale 2, age 20 maps to 20 when
        // ages run left to right and to 80 when they run right to left.
        float xpos;
        if (block.getProp().getAltAgeLeftToRight(BlockProperties.ScaleType.AGE)) {
            xpos = (age - getMinAge()) * block.getProp().getAltScale(BlockProperties.ScaleType.AGE);
        } else {
            xpos = (getMaxAge() - age) * block.getProp().getAltScale(BlockProperties.ScaleType.AGE);
        }
        return xpos;
    }

    /**
     * Inverse of getXPos. With the same settings right to left, x 80 gives 60 − 40 = 20.
     */
    public float getAge(float xpos) {
        float age;
        if (block.getProp().getAltAgeLeftToRight(BlockProperties.ScaleType.AGE)) {
            age = xpos / block.getProp().getAltScale(BlockProperties.ScaleType.AGE) + getMinAge();
        } else {
            age = getMaxAge() - xpos / block.getProp().getAltScale(BlockProperties.ScaleType.AGE);
        }
        return age;
    }

    /**
     * Width follows the current age range, so a narrowing by restrictSBlock also narrows the
     * panel. A range of 50 at scale 2 gives 100.
     */
    @Override
    public float getWidth(BlockProperties bp) {
        return (getMaxAge() - getMinAge())
                * block.getProp().getAltScale(BlockProperties.ScaleType.AGE);
    }

    /**
     * The narrowed range in sBlockProp takes precedence over the block's AGE alternate range, as
     * in getMinAge.
     */
    private float getMaxAge() {
        if (sBlockProp != null) {
            return sBlockProp.getMax();
        }
        return block.getProp().getAltMax(BlockProperties.ScaleType.AGE);
    }

    private float getMinAge() {
        if (sBlockProp != null) {
            return sBlockProp.getMin();
        }
        return block.getProp().getAltMin(BlockProperties.ScaleType.AGE);
    }

    /**
     * One colour per project well, or per template curve when there is no project, with hues
     * spread evenly. Four wells get hues 0, 0.25, 0.5 and 0.75. It returns null for a project with
     * no wells.
     */
    private Color[] getColours() {
        Project project = ((ProjectBlock) block).getProject();
        int nColours;
        if (project == null) {
            nColours = LOC_TEMPLATES.length;
        } else {
            nColours = ((ProjectBlock) block).getWells().size();
            if (nColours == 0) {
                return null;
            }
        }
        Color[] colours = new Color[nColours];
        float inc = 1 / (float) colours.length;
        float hue = 0f;
        float saturation = 0.8f;
        float brightness = 0.8f;
        for (int i = 0; i < colours.length; i++) {
            colours[i] = Color.getHSBColor(hue, saturation, brightness);
            hue += inc;
        }
        return colours;
    }

    // </editor-fold>   
    @Override
    public void setData(ChartProperties cp, double[][] sections) {
        // Refreshes the panel before drawing. The shared template curve cache is cleared for
        // well-less blocks, the scheme header is rebuilt when its template has changed, the age
        // narrowing is recomputed, and the header receives the panel's interp id and its data.
        if (block.getWell() == null) { // reset template data
            for (int i = 0; i < LOC_TEMPLATES.length; i++) {
                LOC_TEMPLATES[i] = null;
            }
        }
        if (prop.sBlockTempl == null) {
            sBlock = null;
        } else {
            // The header is rebuilt only when absent or built from another template. A failure is
            // printed and leaves no header.
            if (sBlock == null || sBlock.getTemplate() != prop.sBlockTempl) {
                try {
                    sBlock = (SchemeBlock) ChartFactory.createBlock(getDb(), prop.sBlockTempl);
                    sBlock.setWells(block.getWells().iterator());
                } catch (Exception e) {
                    e.printStackTrace(); // try to continue
                    sBlock = null;
                }
            }
        }
        // Must follow header creation so a new header receives the narrowed or default age
        // properties.
        restrictSBlock();
        if (sBlock != null) {
            try {
                if (sBlock.getInterpID() != getInterpID(block)) {
                    sBlock.setInterpID(getInterpID(block));
                }
                sBlock.setData(cp);
            } catch (SQLException | SBException | IOException sql) {
                // Checked errors from the header are rethrown unchecked.
                throw new RuntimeException("Error setting data for scheme block header", sql);
            }
        }
    }

    /**
     * Well notifications are ignored. A notification from this panel's interpretation carrying a
     * curve marks the panel soft-changed. Every interpretation notification is passed to
     * listeners; anything else goes to the superclass.
     */
    @Override
    public void update(Observable obs, Object arg) {
        if (obs instanceof Well) {
            assert block.getWells().contains((Well) obs);
            return;
        }
        if (obs instanceof WellInterp) {
            if (((WellInterp) obs).getHeader().getInterpID() == getInterpID(block)) {
                if (arg instanceof LOC) {
                    setSoftChanged();
                }
            } else {
                assert false;
            }
            notifyListeners();
            return;
        }
        super.update(obs, arg);
    }

    @Override
    public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
        // Copies into the workspace database ws the records this panel would draw, and adds a
        // data-type code to dataTypes for each kind copied: 17 with curves, 16 with events, and
        // the scheme's converted type with zones. Filters mirror the drawing code but test raw
        // sample depths.
        WsWell wsWell = (WsWell) ws.getWell(block.getWell().getWellID());
        // With alternatives shown, every other interpretation of the well is copied with its
        // curve, whether it has one or not.
        if (prop.drawLOCAlternatives && !(block instanceof ProjectBlock)) {
            // add them all, regardless if they have LOCs
            for (Iterator<WellInterp> it = block.getWell().getInterpIterator(); it.hasNext();) {
                WellInterp dbAltInterp = it.next();
                if (dbAltInterp.getHeader().getInterpID() != getInterpID(block)) {
                    // The interpretation header is created in the workspace first when missing,
                    // before the well gets it and its curve.
                    if (ws.getInterp(dbAltInterp.getHeader().getInterpID()) == null) {
                        ws.fillInterp(dbAltInterp.getHeader());
                    }
                    wsWell.getAddInterp(ws.fillInterp(dbAltInterp.getHeader())).fillLOC(dbAltInterp);
                    dataTypes.add(17);
                }
            }
        }
        if (prop.drawLOCs) {
            for (Well dbWell : block.getWells()) {
                ws.getWell(dbWell.getWellID()).getAddInterp(
                        ws.fillInterp(getDb().getInterp(getInterpID(block)))).fillLOC(dbWell.getInterp(getInterpID(block)));
                dataTypes.add(17);
            }
        }
        if (prop.drawZones && prop.getScheme() != null && !(block instanceof ProjectBlock)) {
            List<IGDIntervalZone> toFill = new LinkedList<>();
            List<IGDIntervalZone> zones = getWellInterp().getIGDList(prop.getScheme().getIGDType(), getProperties().getScheme().getID(), 1,
                            IGDIntervalZone.getNHier(prop.getScheme().getIGDType(), true));
            for (IGDIntervalZone zone : zones) {
                // Zones are kept only when they belong to the panel's scheme, have an upper unit
                // and overlap the depth window.
                if (zone.getSchID() != prop.getScheme().getID() || (zone.getUppZone() == 0) || zone.getBaseSample().getDepth() < block.getTopDepth()
                        || zone.getTopSample().getDepth() > block.getBaseDepth()) {
                    continue;
                }
                toFill.add(zone);
            }
            if (!toFill.isEmpty()) {
                dataTypes.add(IGDInterval.igdType2dType(prop.getScheme().getIGDType()));            
                wsWell.getAddInterp(ws.fillInterp(getDb().getInterp(getInterpID(block))))
                        .fillIntervals(wsWell, true, toFill.toArray(new IGDIntervalZone[toFill.size()]));
            }
        }
        if (prop.drawSQPicks && !(block instanceof ProjectBlock)) {
            List<SQPick> toFill = new LinkedList<>();
            for (SQPick pick : getWellInterp().getSQPicks()) {
                double age = pick.getSurface().getAge();
                // SQ picks are filtered by surface age only, strictly inside the axis.
                if (age > getMinAge() && age < getMaxAge()) {
                    toFill.add(pick);
                }
            }
            wsWell.getAddInterp(ws.fillInterp(getDb().getInterp(getInterpID(block)))).fillWorkspace(wsWell, true, toFill.toArray(new SQPick[toFill.size()]));
        }
        if (prop.drawEvents) {
            // get the events
            List<Well> dbWells = new LinkedList<>();
            // Project blocks copy events only for wells with the interpretation loaded, as
            // drawEvents does.
            if (block instanceof ProjectBlock) {
                for (Iterator<Well> wellIterator = ((ProjectBlock) block).getWells().iterator(); wellIterator.hasNext();) {
                    Well well = wellIterator.next();
                    if (well.hasInterpLoaded(getInterpID(block))) {
                        dbWells.add(well);
                    }
                }
            } else {
                dbWells.add(block.getWell());
            }
            for (Well well : dbWells) {
                WellInterp dbInterp = well.getInterp(getInterpID(block));
                List<WellEvent> toFill = new LinkedList<>();
                for (WellEvent event : dbInterp.getEvents()) {
                    if (!plotEvent(event)) {
                        continue;
                    }
                    double depth = event.getSample().getDepth();
                    float age = (float) getProperties().getCmpStd().getAge(event.getEvent().getEvID(), event.getTypeObj());
                    // Events outside the depth window (with the 0.0029 tolerance) or outside the
                    // age axis are not copied.
                    if (depth - 0.0029f > block.getBaseDepth()
                            || depth + 0.0029f < block.getTopDepth()
                            || !(age >= getMinAge()) || !(age <= getMaxAge())) {
                        continue;
                    }
                    toFill.add(event);
                }
                if (!toFill.isEmpty()) {
                    WsWell workspaceWell = (WsWell) ws.getWell(well.getWellID());
                    workspaceWell.getAddInterp(ws.fillInterp(dbInterp.getHeader())).fillEvents(workspaceWell, true, toFill.toArray(new WellEvent[toFill.size()]));
                    dataTypes.add(16);
                }
            }
        }
        if (prop.drawOccs && !(block instanceof ProjectBlock) && prop.getCmpStd() != null) {
            List<Smpdtl> toFill = new LinkedList<>();
            for (Discipline disc : Discipline.values()) { // for each discipline
                for (Smpdtl smpdtl : block.getWell().getAnalyses(disc, null, 0)) {
                    double depth = smpdtl.getSample().getDepth();
                    // An analysis is copied when its sample lies in the window and at least one of
                    // its species has a positive top age inside the axis.
                    if (depth <= block.getBaseDepth() && depth >= block.getTopDepth()) {
                        boolean found = false;
                        for (TaxonOcc fss : smpdtl.getOccurUnsorted()) {
                            float topAge = (float) getProperties().getCmpStd().getSpecAge(fss.getSpecID(), SBEvent.EventType.TOP);
                            if (topAge > 0.0f && topAge >= getMinAge() && topAge <= getMaxAge()) {
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            toFill.add(smpdtl);
                        }
                    }
                }
            }
            wsWell.fillAnalyses(toFill, true);
        }
    }
}
