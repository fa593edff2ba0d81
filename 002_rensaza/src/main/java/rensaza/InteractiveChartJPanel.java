/*
 * Turns mouse input on a chart into edits of the loaded well interpretation. Hovering sets the
 * cursor, the status label and the tooltip. Dragging draws rubber-band previews of boundary,
 * lithology, LOC, disconformity and predict-point moves. Releasing commits the move as an undoable
 * edit and then commits the database. Double-clicking opens an edit dialog for the object under
 * the pointer. Drags keep their progress in the origin fields: the first drag event sets them,
 * later drag events read them, and every release that reaches the try block clears them in its
 * finally clause, so a press-drag-release cycle must run in that order.
 */
package rensaza;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

import ixtenix.core.BlockProperties;
import ixtenix.core.BlockType;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartTemplate;
import ixtenix.core.WellBlock;
import ixtenix.panel.ChartPanel;
import ixtenix.panel.NewZoneSettings;
import ixtenix.panel.PanelBiocoms;
import ixtenix.panel.PanelEnv;
import ixtenix.panel.PanelEvents;
import ixtenix.panel.PanelIntLith;
import ixtenix.panel.PanelSQPicks;
import ixtenix.panel.PanelSampleLithology;
import ixtenix.panel.PanelTaxon;
import ixtenix.panel.PanelTaxonGroup;
import ixtenix.panel.PanelWellDepthAge;
import ixtenix.panel.PanelWellVS;
import ixtenix.panel.PanelZones;
import ixtenix.panel.SBPanel;
import ixtenix.panel.panelZones.PanelZoneBoundary;

import rensaza.chart.component.SbugsUndoManager;
import rensaza.userconnect.SbugsExceptionHandler;

import model2_1.Biocom;
import model2_1.IGDIntervalEnv;
import model2_1.IGDIntervalZone;
import model2_1.Intcom;
import model2_1.Lithology;
import model2_1.SQPick;
import model2_1.Sample;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.WellEvent;
import model2_1.WellInterp;
import model2_1.wellinterp.InterpEdit;

import util.CursorFactory;
import util.DepthUtils;
import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.SbugsCompoundEdit;
import util.exception.StackError;

/**
 * Adds editing to the chart display. Hover, drag, release and double-click handlers ignore any
 * WellBlock whose well is not the parent panel's current well. Popups are suppressed for such
 * blocks as well.
 */
public class InteractiveChartJPanel extends ChartJPanel
{

    /**
     * Owning chart container, used for the status label, undo tooltips, popups, the database
     * handle in parent.sbdb, and the frame and lithology palette reached through parent.parent.
     */
    final JPanelCharts parent;
    /**
     * Sample at which a zone, SQ pick or environment boundary drag began. While this is non-null,
     * mDragged sends every drag to continueZonePanelDrag and mReleased treats the release as a
     * boundary move.
     */
    private Sample ZoneBndOrigin = null;
    /**
     * Panel where the boundary drag began. On release the edit goes to this panel and not to the
     * panel under the pointer, so a drop over a neighbouring panel still moves the original
     * boundary.
     */
    private SBPanel dragPanelOrigin = null;
    /*the depth of the drag origin, or LITH_BND_DRAG if the drag should not move a lithology boundary.*/
    private Double depthBndOrigin = null;
    /**
     * Chart y of the first drag point when a new lithology interval is drawn in quick-entry mode.
     * The next drag event converts it into lithBndOrigin and sets this field back to null, so the
     * start line is drawn only once.
     */
    private Float lithBndOriginDraw = null;
    /**
     * Start depth of a new lithology interval. On release, a non-null value means a new interval
     * is added with addLithInterval; a null value means an existing boundary is moved with
     * updateLithInterval.
     */
    private Double lithBndOrigin = null;
    /**
     * Sentinel for depthBndOrigin. The != tests compare references, so only this exact Double
     * object counts as the sentinel. A boundary depth of 0.0 boxed elsewhere is a different object
     * and is still treated as a real depth.
     */
    private static final Double LITH_BND_DRAG = 0.0;
    /**
     * Chart point where the last rubber-band shape was drawn. As the code's own comments note,
     * drawing the same shape again in rubber-band mode is how the previous one is erased before
     * the next one is drawn.
     */
    private Point2D.Float lastDragPoint;
    /**
     * Point where the hover guide line for a quantitative lithology brush was last drawn. It is
     * null when no guide is on screen.
     */
    private Point2D.Float lastLithMouseLoc;
    /**
     * Depth label drawn at lastDragPoint during a lithology boundary drag. It is redrawn at the
     * same place to erase it.
     */
    private String lastDepthString = null;
    /**
     * LOC node grabbed in a PanelWellDepthAge, in panel coordinates as returned by getLOCorigin.
     * It is passed unchanged to updateLOCNode on release.
     */
    private Point2D.Float LOCorigin = null;
    /**
     * Disconformity end points found at the start of a drag, converted to chart coordinates. Their
     * x values fix the horizontal extent of the preview line.
     */
    private Point2D.Float disconfMinOrigin, disconfMaxOrigin;
    /**
     * Chart coordinates of the LOC neighbours above (top) and below (base) the dragged node. They
     * clamp the pointer y during the drag and on release. For example, with top y 40 and base y
     * 90, a pointer at y 100 is treated as 90 and one at y 30 as 40.
     */
    private Point2D.Float dragBaseLOC, dragTopLOC;

    /**
     * Undo manager and undo support may be null; init then creates its own.
     */
    public InteractiveChartJPanel(Chart chart, JPanelCharts parent, UndoManager undoManager, UndoableEditSupport undoSupport)
    {
        super(chart);
        this.parent = parent;
        // init both stores the undo objects and registers the listeners, so it must run before the
        // panel receives any mouse events.
        init(undoManager, undoSupport);
    }

    private void init(UndoManager undoManager, UndoableEditSupport undoSupport)
    {
        // Falls back to a fresh SbugsUndoManager or UndoableEditSupport, so postEdit never has a
        // null target.
        this.undoManager = undoManager == null ? new SbugsUndoManager() : undoManager;
        this.undoSupport = undoSupport == null ? new UndoableEditSupport() : undoSupport;
        // Lithology drops go through their own transfer handler. Its undo support forwards edits
        // to this panel's undo manager, which makes drops undoable alongside drag edits.
        LithologyTransferHandler lth = new LithologyTransferHandler();
        lth.undoSupport.addUndoableEditListener(this.undoManager);
        this.setTransferHandler(lth);
        // Move and drag are registered as two separate adapters, and press/release and click as
        // two more. Each just forwards to the matching m-method below.
        this.addMouseMotionListener(new MouseMotionAdapter()
        {
            @Override
            public void mouseMoved(MouseEvent evt)
            {
                mMoved(evt);
            }
        });
        this.addMouseMotionListener(new MouseMotionAdapter()
        {
            @Override
            public void mouseDragged(MouseEvent evt)
            {
                mDragged(evt);
            }
        });
        this.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseReleased(MouseEvent evt)
            {
                mReleased(evt);
            }

            @Override
            public void mousePressed(MouseEvent evt)
            {
                mPressed(evt);
            }
        });
        this.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent evt)
            {
                mClicked(evt);
            }
        });
    }

    /**
     * Records an edit in two places: it is added straight to undoManager and it is also posted to
     * undoSupport listeners. A null edit, which the update calls may return, is ignored and causes
     * no repaint.
     */
    private void postEdit(final UndoableEdit edit)
    {
        if (edit != null)
        {
            undoManager.addEdit(edit);
            undoSupport.postEdit(edit);
            // Undo/redo tooltips are refreshed after every recorded edit so they name the newest
            // edit.
            parent.setUndoTooltips();
            repaint();
        }
    }

    /**
     * Sets the interpretation for the chart.
     *
     * @param interpID the new interpretation id
     */
    void setVersion(int interpID) throws SQLException, SBException
    {
        // Collects the blocks whose interpretation should switch. Without a template every chart
        // block is taken. With a template, only blocks placed without their own well are taken.
        ArrayList<ChartBlock> blocks = new ArrayList<ChartBlock>();
        if (chart.getTemplate() == null)
        {
            for (ChartBlock block : chart.getBlocks())
            {
                blocks.add(block);
            }
        }
        else
        {
            // i walks chart.getBlocks() in step with the template's occurrences. This relies on
            // both lists holding the blocks in the same order.
            int i = 0;
            for (ChartTemplate.BlockOcc occ : chart.getTemplate().getBlocks())
            { //use blocks in template to ensure we don't change loose blocks.
                // Only occurrences with well ID 0 and a type that inherits the chart's well are
                // switched. Blocks tied to a specific well keep their version.
                if (occ.getWellID() == 0 && BlockType.inheritsWell(parent.parent.getParent().getChartManager().getBlockTemplate(occ.getBlockID()).getType()))
                {
                    blocks.add(chart.getBlocks().get(i));
                }
                i++;
            }
        }
        for (ChartBlock block : blocks)
        {
            // Every collected block gets the new interpretation ID. Well blocks are then
            // re-initialised against the chart properties.
            block.setInterpID(interpID);
            if (block instanceof WellBlock)
            {
                try
                {
                    ((WellBlock) block).bzPanelInit(chart.getProperties());
                }
                catch (IOException ex)
                {
                    // An IOException from re-initialising one well block is logged as a warning
                    // and the loop carries on. SQLException and SBException reach the caller.
                    Logger.getLogger(InteractiveChartJPanel.class.getName()).log(Level.WARNING, ex.getMessage(), this);
                }
            }
        }
    }

    /**
     * Runs on every pointer move and is also called from drag handling to refresh the status text.
     * It sets the cursor, fills the status label and tooltip, and draws the guide line for a
     * lithology brush.
     */
    private void mMoved(MouseEvent evt)
    {
        // With Alt held, the move is ignored entirely, so neither the cursor nor the status text
        // changes.
        if (altKeyDown())
        {
            return;
        }
        // getPoint maps the pixel position to chart coordinates. The rest of this method works in
        // that float space.
        Point2D pTemp = getPoint(evt.getPoint());
        Point2D.Float mmPoint = new Point2D.Float(
                (float) pTemp.getX(),
                (float) pTemp.getY());
        String text;
        // With no interpretation loaded there is nothing to edit, so a red warning replaces the
        // tooltip text.
        if (parent.getInterp() == null)
        {
            parent.setJLabelInfoColour(Color.RED);
            text = "Warning: no version loaded";
        }
        else
        {
            ChartBlock block = chart.getBlock(mmPoint, getMode(false));
            // Over another well's block the cursor is left unchanged, but the status text below is
            // still updated.
            if (block instanceof WellBlock && ((WellBlock) block).getWell() != parent.parentPanel.getWell())
            {
                //don't allow interaction with other wells
            }
            else
            {
                //set cursor.
                if (ZoneBndOrigin == null && depthBndOrigin == null)
                { //otherwise fix the cursor so the previous cursor is displayed while dragging.
                    // Cursor changes are skipped while a boundary drag is active (ZoneBndOrigin or
                    // depthBndOrigin set), so the drag cursor chosen at drag start stays on
                    // screen.
                    String tooltip = getTooltip(evt);
                    //first deal with getting interval boudaries to display the pointer hand.
                    if (tooltip != null
                            && tooltip.contains("Bnd: ")
                            || getObject(evt) instanceof SQPick)
                    {
                        // In the test above, && binds tighter than ||, so the hand cursor is
                        // considered for either a "Bnd: " tooltip or an SQ pick. It is shown only
                        // on MD-scale blocks; on other scales the cursor is left as it was.
                        if (block != null && block.getProp().getScaleType() == BlockProperties.ScaleType.MD)
                        {
                            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                        }
                    }
                    else
                    {
                        // A Point2D.Float under the pointer is treated as a draggable point and
                        // gets the hand cursor; anything else restores the default.
                        Object o = getObject(evt);
                        if (o instanceof Point2D.Float)
                        {
                            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                        }
                        else
                        {
                            setCursor(Cursor.getDefaultCursor());
                        }
                    }
                }
                // LOC and disconformity hover checks run only when no such drag is in progress.
                if (LOCorigin == null && disconfMinOrigin == null && disconfMaxOrigin == null)
                {
                    try
                    {
                        //change the cursor if we can change the LOC or a disconformity
                        ChartPanel panel = chart.getSelectedPanel(mmPoint, getMode(false));
                        if (panel !=  null && panel instanceof PanelWellDepthAge)
                        {
                            // The chart point is converted into panel coordinates because
                            // getLOCorigin and getDisconfNeighbours take positions relative to the
                            // panel.
                            Point2D.Float pInPanel = chart.getPointInPanel(mmPoint, true, getMode(true), getMode(false));
                            PanelWellDepthAge wellPanel = (PanelWellDepthAge) panel;
                            // A grabbable LOC node is tested before a disconformity, which matches
                            // the order mDragged uses when starting a drag.
                            if (wellPanel.interactive() && pInPanel != null && wellPanel.getLOCorigin(pInPanel.x, pInPanel.y, zoom) != null)
                            {
                                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                            }
                            else if (wellPanel.interactive() && pInPanel != null && wellPanel.getDisconfNeighbours(pInPanel.x, pInPanel.y) != null)
                            {
                                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                            }
                            else
                            {
                                setCursor(Cursor.getDefaultCursor());
                            }
                        }
                    }
                    catch (RuntimeException re)
                    {
                        // Runtime errors here are printed and swallowed so that the status text
                        // and tooltip below are still set for this move.
                        re.printStackTrace(); //ensure that no errors here stop the parent panel from receiving mouse moved events.
                    }
                }
            }
            //set the status text
            text = getTooltip(evt);
        }
        // The label and the tooltip always show the same text.
        parent.setJLabelInfoText(text);
        setToolTipText(text);

        //record the mouse position so we can draw a line if we paint a lithology.
        if (parent.parent.getLithPalette() != null)
        {
            // Guide lines are drawn only while the palette has a non-qualitative lithology
            // selected, which is the quick-entry brush also checked in mDragged.
            Lithology lith = parent.parent.getLithPalette().getSelectedLithology();
            if (lith != null && !lith.isQual())
            {
                //we have a quantative selected paint brush. Are we over a lithology panel?
                ChartPanel pan = chart.getSelectedPanel(mmPoint, getMode(false));
                // Drawing is entered either to erase an old guide line or to draw a new one over a
                // PanelIntLith. Leaving the panel therefore still removes the last line.
                if (lastLithMouseLoc != null || (pan != null && pan instanceof PanelIntLith))
                {
                    Graphics g = getGraphics();
                    AffineTransform tf = setRubberBandMode(g);
                    //erase the last x axis line
                    if (lastLithMouseLoc != null)
                    {
                        // Redrawing the previous full-width line in gray removes it;
                        // lastLithMouseLoc is then cleared until a new line is drawn.
                        g.setColor(Color.gray);
                        drawLine(g, new Point2D.Float(0, lastLithMouseLoc.y), new Point2D.Float(this.getMaximumSize().width, lastLithMouseLoc.y));
                        g.setColor(Color.black);
                        lastLithMouseLoc = null;
                    }
                    //draw a new x axis line
                    if (pan != null && pan instanceof PanelIntLith)
                    {
                        PanelIntLith panel = (PanelIntLith) pan;
                        // The guide line's stored point takes its x from the panel origin and its
                        // y from the pointer. Only the y is used when the line is erased.
                        Point2D.Float p = chart.getPanelOrigin(panel, true, getMode(true), mmPoint.x, getMode(false));
                        Point2D.Float target = new Point2D.Float();
                        target.x = p.x;
                        target.y = mmPoint.y;
                        g.setColor(Color.gray);
                        // The new line spans the whole component at the pointer height, from x 0
                        // to the maximum width.
                        drawLine(g, new Point2D.Float(0, mmPoint.y), new Point2D.Float(this.getMaximumSize().width, mmPoint.y));
                        g.setColor(Color.black);
                        lastLithMouseLoc = target;
                    }
                    // Restores the graphics state saved by setRubberBandMode; every rubber-band
                    // drawing block ends this way.
                    clearRubberBandMode(g, tf);
                }
            }
        }
    }

    /**
     * Handles each drag event. The first event on a panel records the drag origin in the fields,
     * and later events draw the rubber-band preview from those fields. Marquee zoom and other
     * wells' blocks take precedence.
     */
    private void mDragged(MouseEvent evt)
    {
        final Point2D pTemp = getPoint(evt.getPoint());
        final Point2D.Float mmPoint = new Point2D.Float(
                (float) pTemp.getX(),
                (float) pTemp.getY());
        // If a marquee zoom is under way, it consumes the drag and no editing state is touched.
        if (mDraggedMarqueeZoom(mmPoint))
        {
            return;
        }
        final ChartBlock block = chart.getBlock(mmPoint, getMode(false));
        if (block instanceof WellBlock && ((WellBlock) block).getWell() != parent.parentPanel.getWell())
        {
            //don't allow interaction with other wells
        }
        else
        {
            final ChartPanel pan = chart.getSelectedPanel(mmPoint, getMode(false));
            if (pan != null && pan instanceof SBPanel)
            {
                // Vertical-section panels accept drags only on TVD-scale blocks; every other
                // SBPanel needs an MD scale. Otherwise the drag is ignored.
                if (pan instanceof PanelWellVS)
                {
                    if (pan.getBlock().getProp().getScaleType() != BlockProperties.ScaleType.TVD)
                    {
                        return;
                    }
                }
                else if (pan.getBlock().getProp().getScaleType() != BlockProperties.ScaleType.MD)
                {
                    return;
                }
                final SBPanel panel = (SBPanel) pan;
                // panelOrigin and pInPanel convert between chart and panel coordinates: the
                // pointer in the panel equals the chart point minus the panel origin.
                final Point2D.Float panelOrigin = chart.getPanelOrigin(panel, true, getMode(true), mmPoint.x, getMode(false));
                final Point2D.Float pInPanel = chart.getPointInPanel(mmPoint, true, getMode(true), getMode(false));

                // Once a boundary drag has started, it continues even when the pointer passes over
                // another panel type.
                if (ZoneBndOrigin != null)
                {
                    continueZonePanelDrag(pInPanel, panel, mmPoint, evt);
                }
                else if (
                    //dragging on the zones, SQ picks and environment panels is handled separately
                    !(panel instanceof PanelZones)
                    && !(panel instanceof PanelSQPicks)
                    && !(panel instanceof PanelEnv)
                )
                {
                    // In a lithology panel, the first drag event (depthBndOrigin null) picks the
                    // mode. It is either moving a boundary, drawing a new interval, or a no-op
                    // drag marked with the sentinel.
                    if (panel instanceof PanelIntLith)
                    {
                        if (depthBndOrigin == null)
                        {
                            // getBndDepth yields the depth of a boundary near the pointer at the
                            // current zoom, or null if none is close enough.
                            depthBndOrigin = ((PanelIntLith) panel).getBndDepth(pInPanel.y, zoom);
                            if (depthBndOrigin == null)
                            {
                                //not on a boundary. Are we in an interval?
                                if (((PanelIntLith) panel).isWithinInterval(pInPanel.y))
                                {
                                    //We are within the interval, so allow drags to pass here.
                                    depthBndOrigin = LITH_BND_DRAG;
                                }
                                else
                                {
                                    final DialogLithPalette lithPalette = parent.parent.getLithPalette();
                                    // Outside any interval, a new interval can be drawn only with
                                    // a quantitative lithology selected in an open palette. The
                                    // press depth becomes the boundary origin, and its chart y is
                                    // kept for the start line.
                                    if (lithPalette != null && lithPalette.getSelectedLithology() != null && !lithPalette.getSelectedLithology().isQual())
                                    {
                                        //if we are not in an interval, is there a palette open to handle quick entry and are we
                                        //in quick entry mode?
                                        depthBndOrigin = ((PanelIntLith) panel).getDepth(pInPanel.y);
                                        lithBndOriginDraw = mmPoint.y;
                                    }
                                    else
                                    {
                                        //stop any future drags from doing anything
                                        depthBndOrigin = LITH_BND_DRAG;
                                    }
                                }
                            }
                        }
                        else if (depthBndOrigin != LITH_BND_DRAG)
                        {
                            // Later drag events redraw the depth label and the horizontal line at
                            // the pointer. A sentinel-marked drag skips all drawing.
                            Graphics g = getGraphics();
                            AffineTransform tf = setRubberBandMode(g);
                            double depth = ((PanelIntLith) panel).getDepth(pInPanel.y);
                            // The pointer depth is passed through SB.round with a digit count from
                            // getRounding, so the label shows the same value that mReleased will
                            // commit.
                            depth = SB.round(depth, getRounding(depth));
                            // The label is converted from metres into the well block's units and
                            // suffixed "m" when the unit is 'M', otherwise "ft".
                            String depthString = DepthUtils.convFromM(depth,
                                    chart.getWellBlock().getProp().getUnits(),
                                    chart.getWellBlock().getWell().getType())
                                    + (chart.getWellBlock().getProp().getUnits() == 'M' ? "m" : "ft");
                            //we are drawing a lithology interval
                            if (lithBndOriginDraw != null)
                            {
                                //draw a line for display across the panel.
                                drawLine(g, new Point2D.Float(0, lithBndOriginDraw), new Point2D.Float(this.getMaximumSize().width, lithBndOriginDraw));
                                // The stored chart y is made panel-relative by subtracting the
                                // panel origin's y. That gives the start depth of the new
                                // interval.
                                double depth1 = ((PanelIntLith) panel).getDepth(lithBndOriginDraw - panelOrigin.y);
                                lithBndOrigin = SB.round(depth1, getRounding(depth1));
                                lithBndOriginDraw = null;
                            }
                            // Erasing happens after the start line is drawn so that the first drag
                            // event in quick entry puts both on screen before the moving line is
                            // replaced.
                            if (lastDragPoint != null && lastDepthString != null)
                            {
                                //erase anything previously drawn AFTER any drag line has been drawn.
                                drawString(g, lastDragPoint, lastDepthString);
                                g.setColor(Color.gray);
                                drawLine(g, new Point2D.Float(0, lastDragPoint.y), new Point2D.Float(this.getMaximumSize().width, lastDragPoint.y));
                                g.setColor(Color.black);
                            }
                            Point2D.Float target = new Point2D.Float();
                            // The label is anchored at the panel's drawn left edge, at the pointer
                            // height.
                            Point2D.Float panelOriginAsDrawn = chart.getPointChart(null, panel, true, getMode(true), mmPoint.x, getMode(false));
                            target.x = panelOriginAsDrawn.x;
                            target.y = mmPoint.y;
                            drawString(g, target, depthString);
                            g.setColor(Color.gray);
                            drawLine(g, new Point2D.Float(0, mmPoint.y), new Point2D.Float(this.getMaximumSize().width, mmPoint.y));
                            g.setColor(Color.black);
                            lastDragPoint = target;
                            lastDepthString = depthString;
                            clearRubberBandMode(g, tf);
                        }
                    }
                    else if (panel instanceof PanelWellDepthAge)
                    {
                        // The first drag in a depth-age panel grabs either an LOC node or a
                        // disconformity. A LOC node is tried first and wins when both are near the
                        // pointer.
                        if (LOCorigin == null && disconfMinOrigin == null && disconfMaxOrigin == null)
                        {
                            PanelWellDepthAge wellPanel = ((PanelWellDepthAge) panel);
                            // Non-interactive depth-age panels leave all origin fields null, so
                            // every later drag on them comes back here and returns.
                            if (!wellPanel.interactive())
                            {
                                return;
                            }
                            LOCorigin = wellPanel.getLOCorigin(pInPanel.x, pInPanel.y, zoom);
                            if (LOCorigin != null)
                            {
                                this.setCursor(CursorFactory.getDragMoveCursor());
                                // Neighbours are looked up while LOCorigin is still in panel
                                // coordinates. The true flag gives the node above and false the
                                // node below.
                                dragTopLOC = wellPanel.getNeighbourPoint(LOCorigin.x, LOCorigin.y, true);
                                dragBaseLOC = wellPanel.getNeighbourPoint(LOCorigin.x, LOCorigin.y, false);
                            }
                            else if (wellPanel.getDisconfNeighbours(pInPanel.x, pInPanel.y) != null)
                            {
                                this.setCursor(CursorFactory.getDragMoveCursor());
                                // Element 0 is the min end and element 1 the max end. Each
                                // neighbour is fetched from the panel-coordinate point before that
                                // point is converted to chart coordinates, so the conversion order
                                // matters.
                                Point2D.Float[] disconfNeighbours = wellPanel.getDisconfNeighbours(pInPanel.x, pInPanel.y);
                                disconfMinOrigin = disconfNeighbours[0];
                                dragTopLOC = wellPanel.getNeighbourPoint(disconfMinOrigin.x, disconfMinOrigin.y, true);
                                disconfMinOrigin = chart.getPointChart(disconfMinOrigin, panel, true, getMode(true), mmPoint.x, getMode(false));
                                disconfMaxOrigin = disconfNeighbours[1];
                                dragBaseLOC = wellPanel.getNeighbourPoint(disconfMaxOrigin.x, disconfMaxOrigin.y, false);
                                disconfMaxOrigin = chart.getPointChart(disconfMaxOrigin, panel, true, getMode(true), mmPoint.x, getMode(false));
                            }
                            // Neighbours are converted to chart coordinates here, after both
                            // branches, so the clamping below compares like with like.
                            if (dragTopLOC != null)
                            {
                                dragTopLOC = chart.getPointChart(dragTopLOC, panel, true, getMode(true), mmPoint.x, getMode(false));
                            }
                            if (dragBaseLOC != null)
                            {
                                dragBaseLOC = chart.getPointChart(dragBaseLOC, panel, true, getMode(true), mmPoint.x, getMode(false));
                            }
                        }
                        else
                        {
                            // Later drags clamp the pointer between the neighbours, erase the
                            // previous preview at lastDragPoint and draw the new one.
                            Graphics g = getGraphics();
                            AffineTransform tf = setRubberBandMode(g);
                            //erase the last line.
                            //keep the mouse within bounds
                            if (dragBaseLOC != null && mmPoint.y > dragBaseLOC.y)
                            {
                                mmPoint.y = dragBaseLOC.y;
                            }
                            if (dragTopLOC != null && mmPoint.y < dragTopLOC.y)
                            {
                                mmPoint.y = dragTopLOC.y;
                            }
                            // For a disconformity, the preview is a horizontal line between its
                            // two ends plus links to the neighbours. For a node, it is links to
                            // the neighbours plus gray crosshair guides.
                            if (lastDragPoint != null)
                            {
                                if (disconfMinOrigin != null && disconfMaxOrigin != null)
                                {
                                    drawLine(g, new Point2D.Float(disconfMinOrigin.x, lastDragPoint.y), new Point2D.Float(disconfMaxOrigin.x, lastDragPoint.y));
                                    if (dragTopLOC != null)
                                    {
                                        drawLine(g, dragTopLOC, new Point2D.Float(disconfMinOrigin.x, lastDragPoint.y));
                                    }
                                    if (dragBaseLOC != null)
                                    {
                                        drawLine(g, dragBaseLOC, new Point2D.Float(disconfMaxOrigin.x, lastDragPoint.y));
                                    }
                                }
                                else
                                {
                                    if (dragTopLOC != null)
                                    {
                                        drawLine(g, dragTopLOC, lastDragPoint);
                                    }
                                    if (dragBaseLOC != null)
                                    {
                                        drawLine(g, dragBaseLOC, lastDragPoint);
                                    }
                                    g.setColor(Color.gray);
                                    drawLine(g, new Point2D.Float(lastDragPoint.x, 0), new Point2D.Float(lastDragPoint.x, this.getMaximumSize().height));
                                    drawLine(g, new Point2D.Float(0, lastDragPoint.y), new Point2D.Float(this.getMaximumSize().width, lastDragPoint.y));
                                    g.setColor(Color.black);
                                }
                            }
                            if (disconfMinOrigin != null && disconfMaxOrigin != null)
                            {
                                drawLine(g, new Point2D.Float(disconfMinOrigin.x, mmPoint.y), new Point2D.Float(disconfMaxOrigin.x, mmPoint.y));
                                if (dragTopLOC != null)
                                {
                                    drawLine(g, dragTopLOC, new Point2D.Float(disconfMinOrigin.x, mmPoint.y));
                                }
                                if (dragBaseLOC != null)
                                {
                                    drawLine(g, dragBaseLOC, new Point2D.Float(disconfMaxOrigin.x, mmPoint.y));
                                }
                            }
                            else
                            {
                                if (dragTopLOC != null)
                                {
                                    drawLine(g, dragTopLOC, mmPoint);
                                }
                                if (dragBaseLOC != null)
                                {
                                    drawLine(g, dragBaseLOC, mmPoint);
                                }
                                //draw some dashed lines as a guide
                                g.setColor(Color.gray);
                                drawLine(g, new Point2D.Float(mmPoint.x, 0), new Point2D.Float(mmPoint.x, this.getMaximumSize().height));
                                drawLine(g, new Point2D.Float(0, mmPoint.y), new Point2D.Float(this.getMaximumSize().width, mmPoint.y));
                                g.setColor(Color.black);
                            }
                            clearRubberBandMode(g, tf);
                            // Because mmPoint was clamped above, both the status text and
                            // lastDragPoint reflect the clamped position.
                            parent.setJLabelInfoText(getTooltip(evt));
                            lastDragPoint = mmPoint;
                        }
                    }
                    else if (panel instanceof PanelWellVS)
                    {
                        //suport Predict point drag
                        PanelWellVS vspanel = (PanelWellVS) panel;
                        // A predict-point drag starts only if the first drag event is over the
                        // panel's predict point. The comparison is by identity with the object
                        // getObject returns.
                        if (lastDragPoint == null && getObject(evt) == vspanel.getPredictPoint())
                        {
                            lastDragPoint = mmPoint;
                            setCursor(CursorFactory.getDragMoveCursor());
                        }
                        else if (lastDragPoint != null)
                        {
                            // The last survey node point is shifted by the panel origin into chart
                            // coordinates. The rubber-band line runs from there to the pointer.
                            Point2D.Float p = vspanel.getLastNodePoint();
                            p.setLocation(p.x + panelOrigin.x, p.y + panelOrigin.y);

                            //draw rubber band
                            Graphics g = getGraphics();
                            AffineTransform tf = setRubberBandMode(g);
                            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                            if (lastDragPoint != null)
                            {
                                drawLine(g, p, lastDragPoint);
                            }
                            drawLine(g, p, mmPoint);
                            lastDragPoint = mmPoint;
                            // mMoved refreshes the cursor and status text for the new pointer
                            // position while the line is being dragged.
                            mMoved(evt);
                            clearRubberBandMode(g, tf);
                        }
                    }
                }
                else if (ZoneBndOrigin == null)
                {
                    dragPanelOrigin = panel;
                    if (panel instanceof PanelZones)
                    {
                        PanelZones p = (PanelZones) panel;
                        // Zone boundaries are hit-tested in both x and y at the current zoom using
                        // the chart and block properties.
                        ZoneBndOrigin = p.getBoundarySample(pInPanel.x, pInPanel.y, zoom, chart.getProperties(), block.getProp());
                    }
                    else if (panel instanceof PanelSQPicks)
                    {
                        Object o = getObject(evt);
                        if (o instanceof SQPick)
                        {
                            SQPick pick = (SQPick) o;
                            // An SQ pick is dragged by its sample, so ZoneBndOrigin holds the
                            // pick's sample, not the pick itself.
                            ZoneBndOrigin = pick.getSample();
                        }
                    }
                    else
                    {
                        // Only PanelEnv can reach this branch, since the enclosing test admits
                        // just zones, SQ picks and environment panels.
                        ZoneBndOrigin = ((PanelEnv) panel).getBoundarySample(pInPanel.y, zoom);
                    }
                    if (ZoneBndOrigin != null)
                    {
                        setCursor(CursorFactory.getDragMoveCursor());
                    }
                }
            }
        }
    }

    /**
     * Moves the boundary preview line to the sample nearest the pointer on the panel where the
     * drag began. The line snaps to the sample's depth rather than following the pointer. The
     * status text shows that sample, or "No sample".
     */
    private void continueZonePanelDrag(Point2D.Float pInPanel, SBPanel panel, Point2D.Float mmPoint, MouseEvent evt)
    {
        Graphics g = getGraphics();
        AffineTransform tf = setRubberBandMode(g);
        // With no recorded origin panel nothing is drawn, but the rubber-band mode is still
        // cleared below.
        if (dragPanelOrigin == null)
        {
            //do nothing
        }
        else
        {
            Sample sample;
            if (dragPanelOrigin instanceof PanelZones)
            {
                // Zone panels snap by y alone, within their bounds. SQ pick and environment panels
                // look up a sample from x and y at the current zoom.
                sample = ((PanelZones) dragPanelOrigin).getNearestSampleWithinBounds(pInPanel.y, chart.getProperties());
            }
            else if (dragPanelOrigin instanceof PanelSQPicks)
            {
                sample = ((PanelSQPicks) dragPanelOrigin).getSample(pInPanel.x, pInPanel.y, zoom, chart.getProperties());
            }
            else
            {
                sample = ((PanelEnv) dragPanelOrigin).getSample(pInPanel.x, pInPanel.y, zoom, chart.getProperties());
            }
            Point2D.Float newDragPoint = null;
            // The line is as wide as the origin panel, measured with the well block's properties.
            float panelWidth = dragPanelOrigin.getWidth(chart.getWellBlock().getProp());
            if (sample != null)
            {
                try
                {
                    // The pointer's x is passed only when the pointer is still over the origin
                    // panel; otherwise 0 is used. mReleased picks the same x, so preview and
                    // commit use the same panel origin.
                    float panelX = 0;
                    if (dragPanelOrigin.equals(panel))
                    {
                        panelX = mmPoint.x;
                    }
                    Point2D.Float panelOriginAsDrawn = chart.getPointChart(null, dragPanelOrigin, true, getMode(true), panelX, getMode(false));
                    newDragPoint = new Point2D.Float();
                    // The line's y is the panel's drawn origin plus the scaled depth of the
                    // sample, including the chart's depth and cuttings correction flags.
                    float sampleDepth = (float) chart.getWellBlock().getWell().getDepth(sample, chart.getProperties().correctDepths, chart.getProperties().correctCuttings);
                    newDragPoint.x = panelOriginAsDrawn.x;
                    newDragPoint.y = panelOriginAsDrawn.y + chart.getWellBlock().scaleDepth(sampleDepth);
                }
                catch (SQLException sql)
                {
                    // On a database error the old line is erased and the drag point cleared, so no
                    // stale line remains. The status text is not updated for this event.
                    sql.printStackTrace();
                    if (lastDragPoint != null)
                    {
                        drawHozLine(g, lastDragPoint, panelWidth);
                    }
                    lastDragPoint = null;
                    return;
                }
            }
            // The old line is erased only when the snap target changed or vanished. A pointer move
            // within the same sample leaves the line untouched and avoids flicker.
            if (lastDragPoint != null && (newDragPoint == null || !newDragPoint.equals(lastDragPoint)))
            {
                //erase the last line
                drawHozLine(g, lastDragPoint, panelWidth);
                lastDragPoint = null;
            }
            if (newDragPoint != null && (lastDragPoint == null || !newDragPoint.equals(lastDragPoint)))
            {
                //draw a line for display
                drawHozLine(g, newDragPoint, panelWidth);
                lastDragPoint = newDragPoint;
            }
            // mMoved sets the status text from the tooltip first. The two lines after it overwrite
            // that text with the snapped sample.
            mMoved(evt);
            String text = sample != null ? sample.toString() : "No sample";
            parent.setJLabelInfoText(text);
            setToolTipText(text);
        }
        clearRubberBandMode(g, tf);

    }

    /**
     * Draws a horizontal line of the given width to the right of the point. Drawing it again at
     * the same place erases it in rubber-band mode.
     */
    private void drawHozLine(Graphics g, Point2D.Float point, float width)
    {
        drawLine(g, point, new Point2D.Float(point.x + width, point.y));
    }

    /**
     * Returns the number of decimal places for depths at the current zoom and vertical scale. A
     * denser display gives more places.
     */
    private int getRounding(double depth)
    {
        //get an appropriate rounding if we are in the main scale, or work out an appropriate
        //rounding if we are on another scale.
        //get the density of depth per drawn point.
        Float scale = chart.getWellBlock().getProp().getScale((float) depth);
        // Depths outside any scaled section have no scale of their own, so the scale of the
        // longest section is used instead.
        if (scale == null)
        {
            scale = chart.getWellBlock().getProp().getScale(chart.getWellBlock().getProp().getLongestSection());
        }
        // Example: zoom 4 and scale 100 give 4 × 2.8346457 / 100 × 1000 ≈ 113.4, and log10 of that
        // is about 2.05, giving 2 places. With zoom 1 and scale 1000 the value is ≈ 2.83, giving
        // 0.
        double depthRes = zoom * 2.8346457f / scale * 1000;
        // The int cast truncates toward zero, so values between 0.1 and 1, whose logarithm lies
        // between -1 and 0, also give 0.
        int round = (int) Math.log10(depthRes);
        return round;
    }

    /**
     * Ends a drag by committing the change it previewed. Popup triggers and marquee zoom are
     * handled first. After the try block, every origin field is cleared and the chart repainted.
     */
    private void mReleased(MouseEvent evt)
    {
        final Point2D pTemp = getPoint(evt.getPoint());
        final Point2D.Float mmPoint = new Point2D.Float(
                (float) pTemp.getX(),
                (float) pTemp.getY());
        // Some platforms raise the popup trigger on release and others on press, so mPressed
        // repeats this check.
        if (evt.isPopupTrigger())
        {
            ChartBlock block = chart.getBlock(mmPoint, getMode(false));
            if (block instanceof WellBlock && ((WellBlock) block).getWell() != parent.parentPanel.getWell())
            {
                //don't allow interaction with other wells
            }
            else
            {
                parent.showPopup(evt);
            }
            return;
        }
        // A finished marquee zoom consumes the release, and no edit is made.
        if (mReleasedMarqueeZoom())
        {
            return;
        }
        final ChartPanel panel = chart.getSelectedPanel(mmPoint, getMode(false));
        // Releases outside an SBPanel return before the try, so the drag fields are reset
        // here.
        if (!(panel instanceof SBPanel))
        {
            lastDragPoint = null;
            ZoneBndOrigin = null;
            dragPanelOrigin = null;
            depthBndOrigin = null;
            lithBndOriginDraw = null;
            lithBndOrigin = null;
            lastLithMouseLoc = null;
            LOCorigin = null;
            disconfMinOrigin = null;
            disconfMaxOrigin = null;
            this.repaint();
            return;
        }
        // panelOrigin belongs to the panel under the pointer. A boundary drag recomputes it for
        // the origin panel below.
        Point2D.Float panelOrigin = chart.getPanelOrigin((SBPanel) panel, true, getMode(true), mmPoint.x, getMode(false));
        panel.setExpectingUrgentChange();
        try
        {
            // Boundary drags commit against dragPanelOrigin. Each of the three branches turns the
            // release point into a sample and posts an update when it differs from the start
            // sample.
            if (ZoneBndOrigin != null)
            {
                if (dragPanelOrigin == null)
                {
                    // Returning here still runs the finally block, so the drag fields are cleared.
                    return; //not dragging on a good panel
                }
                // Same x rule as continueZonePanelDrag: the pointer's x only if the release is
                // over the origin panel, otherwise 0.
                float xPos = 0;
                if (panel != null && dragPanelOrigin.equals(panel))
                {
                    xPos = mmPoint.x;
                }
                panelOrigin = chart.getPanelOrigin(dragPanelOrigin, true, getMode(true), xPos, getMode(false));
                if (dragPanelOrigin instanceof PanelZones)
                {
                    PanelZones panelZones = ((PanelZones) dragPanelOrigin);
                    WellInterp interp = panelZones.getBlock().getWell().getInterp(panelZones.getInterpID());
                    Sample newSample = panelZones.getSample(
                            (float) (mmPoint.getX() - panelOrigin.getX()),
                            (float) (mmPoint.getY() - panelOrigin.getY()),
                            zoom, chart.getProperties());
                    // Releasing at no sample, or at the starting sample, makes no edit. The
                    // database commit below still runs.
                    if (newSample == null || newSample.equals(ZoneBndOrigin))
                    {
                        //no change
                    }
                    else
                    {
                        dragPanelOrigin.setExpectingUrgentChange();
                        // The zone boundary update covers the origin sample, the new sample, the
                        // well, and the panel's IGD type and scheme.
                        postEdit(interp.updateIntervalBoundary(
                                ZoneBndOrigin,
                                newSample,
                                panelZones.getBlock().getWell().getWellID(),
                                panelZones.getIGDType(),
                                panelZones.getSchID()));
                    }
                }
                else if (dragPanelOrigin instanceof PanelSQPicks)
                {
                    PanelSQPicks pickPanel = ((PanelSQPicks) dragPanelOrigin);
                    WellInterp interp = pickPanel.getBlock().getWell().getInterp(pickPanel.getInterpID());
                    Sample newSample = pickPanel.getSample(
                            (float) (mmPoint.getX() - panelOrigin.getX()),
                            (float) (mmPoint.getY() - panelOrigin.getY()),
                            zoom, chart.getProperties());
                    if (newSample == null || newSample.equals(ZoneBndOrigin))
                    {
                        //no change
                    }
                    else
                    {
                        dragPanelOrigin.setExpectingUrgentChange();
                        // The pick update is committed to the database before observers are
                        // notified and the edit is recorded.
                        InterpEdit<SQPick> edit = interp.updateSQPick(pickPanel.getBlock().getWell(), ZoneBndOrigin, newSample);
                        parent.sbdb.commit();
                        interp.notifyObservers(edit.getNotifier());
                        postEdit(edit);
                    }
                }
                else if (dragPanelOrigin instanceof PanelEnv)
                {
                    PanelEnv envPanel = ((PanelEnv) dragPanelOrigin);
                    WellInterp interp = envPanel.getBlock().getWell().getInterp(envPanel.getInterpID());
                    Sample newSample = envPanel.getSample(
                            (float) (mmPoint.getX() - panelOrigin.getX()),
                            (float) (mmPoint.getY() - panelOrigin.getY()),
                            zoom, chart.getProperties());
                    if (newSample == null || newSample.equals(ZoneBndOrigin))
                    {
                        //no change
                    }
                    else
                    {
                        dragPanelOrigin.setExpectingUrgentChange();
                        postEdit(interp.updateEnvBoundary(
                                ZoneBndOrigin,
                                newSample,
                                envPanel.getBlock().getWell().getWellID()));
                    }
                }
                else
                {
                    // Reached only if the origin panel is none of the three supported types;
                    // nothing is edited.
                    System.out.println("No longer in Zones panel");
                }
                lastDragPoint = null;
            }
            else if (depthBndOrigin != null && depthBndOrigin != LITH_BND_DRAG)
            {
                // A lithology drag released outside a PanelIntLith makes no change.
                if (panel instanceof PanelIntLith)
                {
                    PanelIntLith lithPanel = (PanelIntLith) panel;
                    double depthTemp = lithPanel.getDepth((float) (mmPoint.getY() - panelOrigin.getY()));
                    // The release depth is rounded the same way as the drag label, so the
                    // committed depth matches what was shown.
                    double newDepth = SB.round(depthTemp, getRounding(depthTemp));
                    double origDepth;
                    if (lithBndOrigin != null)
                    {
                        origDepth = lithBndOrigin;
                        //we are drawing a new interval.
                        postEdit(lithPanel.getBlock().getWell().addLithInterval(parent.parent.getLithPalette().getSelectedLithology(), origDepth, newDepth));
                    }
                    else
                    {
                        origDepth = depthBndOrigin;
                        SbugsCompoundEdit edit = lithPanel.getBlock().getWell().updateLithInterval(origDepth, newDepth);
                        edit.doEdits(); //apply the edits before posting them.
                        postEdit(edit);

                    }
                }
            }
            else if (panel instanceof PanelWellDepthAge)
            {
                PanelWellDepthAge wellPanel = ((PanelWellDepthAge) panel);
                int bnd = -1; //set when the point is clamped to the base neighbour
                // The same clamp as in mDragged, so the committed position matches the last
                // preview.
                if (dragBaseLOC != null && mmPoint.y > dragBaseLOC.y)
                {
                    mmPoint.y = dragBaseLOC.y;
                    bnd = 4;
                }
                if (dragTopLOC != null && mmPoint.y < dragTopLOC.y)
                {
                    mmPoint.y = dragTopLOC.y;
                }
                if (LOCorigin != null)
                {
                    // The clamped chart point is converted back into panel coordinates for
                    // updateLOCNode.
                    Point2D newPoint = chart.getPointInPanel(mmPoint, true, getMode(true), getMode(false));
                    try
                    {
                        postEdit(wellPanel.updateLOCNode(LOCorigin, newPoint, bnd));
                    }
                    catch (InvalidFieldException ife)
                    {
                        // A field validation failure is shown as a warning and no edit is
                        // recorded. The finally clause restores the default cursor in every case.
                        JOptionPane.showMessageDialog(this, ife.getMessage(), "Update node", JOptionPane.WARNING_MESSAGE);
                    }
                    catch (SQLException sql)
                    {
                        FrameRensaza.showStackError("SQL Error updating node", sql, parent.sbdb);
                    }
                    catch (SBException sbe)
                    {
                        StackError.showStackError("Error", sbe);
                    }
                    finally
                    {
                        setCursor(Cursor.getDefaultCursor());
                    }
                }
                else if (disconfMinOrigin != null && disconfMaxOrigin != null)
                {
                    // Old and new positions differ only in y. Both use the min end's x and are
                    // converted to panel coordinates, and only their y values go to updateDisconf.
                    Point2D oldMinPoint = chart.getPointInPanel(disconfMinOrigin, true, getMode(true), getMode(false));
                    Point2D newMinPoint = chart.getPointInPanel(new Point2D.Float(disconfMinOrigin.x, mmPoint.y), true, getMode(true), getMode(false));
                    try
                    {
                        postEdit(wellPanel.updateDisconf((float) oldMinPoint.getY(), (float) newMinPoint.getY()));
                    }
                    catch (InvalidFieldException ife)
                    {
                        JOptionPane.showMessageDialog(this, ife.getMessage(), "Update Disconformity", JOptionPane.WARNING_MESSAGE);
                    }
                    catch (SQLException sql)
                    {
                        FrameRensaza.showStackError("SQL Error updating disconformity", sql, parent.sbdb);
                    }
                    catch (SBException sbe)
                    {
                        StackError.showStackError("Error", sbe);
                    }
                    finally
                    {
                        setCursor(Cursor.getDefaultCursor());
                    }

                }

                // Depth-age drag state is cleared here, and again in the outer finally clause.
                lastDragPoint = null;
                LOCorigin = null;
                disconfMaxOrigin = null;
                disconfMinOrigin = null;
            }
            else if (panel instanceof PanelWellVS)
            {
                // The new predict point is committed only if the drag started on it, which is the
                // only case in which mDragged sets lastDragPoint in this panel.
                if (lastDragPoint != null)
                {
                    //we have a valid end point
                    PanelWellVS panelvs = (PanelWellVS) panel;
                    Point2D.Float newPoint = new Point2D.Float(
                            mmPoint.x - panelOrigin.x,
                            mmPoint.y - panelOrigin.y);
                    // setPredictPoint returns false when it rejects the point. The user sees an
                    // error naming the constraint, and no edit is recorded.
                    if (!panelvs.setPredictPoint(newPoint))
                    {
                        JOptionPane.showMessageDialog(this, "Vertical section must be greater than last point on deviation survey",
                                parent.parent.getTitle(), JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
            // Runs after whichever branch handled the release, including the no-change cases.
            parent.sbdb.commit();
        }
        catch (InvalidFieldException | SQLException | SBException | SBPermissionException ex)
        {
            // Checked errors from any branch are reported in one stack-error dialog against the
            // main frame.
            SbugsExceptionHandler.showStackError("Error on mouse release", ex, parent.parent);
        }
        finally
        {
            // The hand cursor is kept because the pointer may still be over a draggable item; any
            // other cursor, such as the drag-move cursor, is reset.
            if (getCursor() != null && getCursor() != Cursor.getPredefinedCursor(Cursor.HAND_CURSOR))
            {
                setCursor(Cursor.getDefaultCursor());
            }
            lastDragPoint = null;
            ZoneBndOrigin = null;
            dragPanelOrigin = null;
            depthBndOrigin = null;
            lithBndOriginDraw = null;
            lithBndOrigin = null;
            lastLithMouseLoc = null;
            LOCorigin = null;
            disconfMinOrigin = null;
            disconfMaxOrigin = null;
            // The full repaint also removes any rubber-band lines left on screen.
            this.repaint(); //make sure everything is redrawn. This picks up zone updates.
        }
    }

    /**
     * Only the popup trigger is handled on press. Drags begin at the first mDragged event, not
     * here.
     */
    private void mPressed(MouseEvent evt)
    {
        // Covers platforms that raise the popup trigger on press. Other wells' blocks get no
        // popup.
        if (evt.isPopupTrigger())
        {
            Point2D pTemp = getPoint(evt.getPoint());
            final Point2D.Float mmPoint = new Point2D.Float(
                    (float) pTemp.getX(),
                    (float) pTemp.getY());
            ChartBlock block = chart.getBlock(mmPoint, getMode(false));
            if (block instanceof WellBlock && ((WellBlock) block).getWell() != parent.parentPanel.getWell())
            {
                //don't allow interaction with other wells
            }
            else
            {
                parent.showPopup(evt);
            }
            return;
        }
    }

    /**
     * Opens an edit dialog for the object under the pointer on a double-click. The dialog type
     * depends on both the panel and the object's type, and the first matching branch wins.
     */
    private void mClicked(MouseEvent evt)
    {
        // Single clicks are ignored; a click count of 2 or more opens a dialog.
        if (evt.getClickCount() < 2)
        {
            return;
        }
        Point2D pTemp = getPoint(evt.getPoint());
        final Point2D.Float mmPoint = new Point2D.Float(
                (float) pTemp.getX(),
                (float) pTemp.getY());
        ChartBlock block = chart.getBlock(mmPoint, getMode(false));
        if (block instanceof WellBlock && ((WellBlock) block).getWell() != parent.parentPanel.getWell())
        {
            //don't allow interaction with other wells
        }
        else
        {
            Dialog dialog = null;
            Object obj = getObject(evt);
            ChartPanel panel = chart.getSelectedPanel(mmPoint, getMode(false));
            try
            {
                // In a zones panel, a boundary hit is replaced by its zone, so double-clicking a
                // boundary edits the zone itself.
                if (panel instanceof PanelZones)
                {
                    PanelZones zonesPanel = (PanelZones) panel;
                    if (obj instanceof PanelZoneBoundary)
                    {
                        obj = ((PanelZoneBoundary) obj).getZone();
                    }
                    if (obj instanceof IGDIntervalZone)
                    {
                        IGDIntervalZone zone = (IGDIntervalZone) obj;
                        dialog = new DialogInterval(parent.getParentFrame(), true, zone.getIGDType(),
                                parent.sbdb, zonesPanel.getBlock().getWell(), zonesPanel.getBlock().getWell().getInterp(zonesPanel.getInterpID()),
                                parent.getUnits(), zone, null, null, null, null, true);
                    }
                    else if (obj instanceof Intcom)
                    {
                        dialog = new DialogIntervalComment(parent.getParentFrame(), true,
                                parent.sbdb, zonesPanel.getBlock().getWell(), zonesPanel.getBlock().getWell().getInterp(zonesPanel.getInterpID()),
                                (Intcom) obj, parent.getUnits(), zonesPanel.getIGDType());
                    }
                    else if (obj == null && zonesPanel.hasData(block.getProp()))
                    {
                        // Double-clicking empty space in a zones panel that has data asks the
                        // panel for settings for a new interval at that point. Null settings open
                        // no dialog.
                        Point2D.Float pInPanel = chart.getPointInPanel(mmPoint, true, getMode(true), getMode(false));
                        NewZoneSettings settings = zonesPanel.getNewIntervalSettings(pInPanel.x, pInPanel.y);
                        if (settings != null)
                        {
                            dialog = new DialogInterval(parent.getParentFrame(), true,
                                    parent.sbdb, zonesPanel.getBlock().getWell(), zonesPanel.getBlock().getWell().getInterp(zonesPanel.getInterpID()), parent.getUnits(), settings);
                        }
                    }
                }
                else if (panel instanceof PanelSQPicks && obj instanceof SQPick)
                {
                    PanelSQPicks pickPanel = (PanelSQPicks) panel;
                    // The SQ pick dialog is given the panel's IGD scheme, loaded from the database
                    // by scheme ID.
                    dialog = new DialogSQPick(parent.getParentFrame(), true,
                            parent.sbdb, parent.sbdb.getIGDScheme(pickPanel.getSchID()), pickPanel.getBlock().getWell(), pickPanel.getBlock().getWell().getInterp(pickPanel.getInterpID(pickPanel.getBlock())),
                            parent.getUnits(), (SQPick) obj, null, null);
                }
                else if (panel instanceof PanelEnv && obj instanceof IGDIntervalEnv)
                {
                    PanelEnv envPanel = (PanelEnv) panel;
                    dialog = new DialogEnv(parent.getParentFrame(), true,
                            parent.sbdb,
                            envPanel.getBlock().getWell(), envPanel.getBlock().getWell().getInterp(envPanel.getInterpID()),
                            parent.getUnits(),
                            (IGDIntervalEnv) obj, null, null);
                }
                else if (panel instanceof PanelEvents && obj instanceof WellEvent)
                {
                    PanelEvents panelEvents = (PanelEvents) panel;
                    dialog = new DialogWellEvent(parent.getParentFrame(), true,
                            parent.sbdb, panelEvents.getBlock().getWell(), panelEvents.getBlock().getWell().getInterp(panelEvents.getInterpID(panelEvents.getBlock())), parent.getUnits(),
                            (WellEvent) obj, null, null, null);
                }
                else if (panel instanceof PanelBiocoms && (obj instanceof Biocom || obj instanceof Biocom.Builder))
                {
                    // The panel may hand back either a Biocom or a Builder naming the top sample,
                    // discipline and analyst. In the Builder case the matching comment is looked
                    // up below.
                    PanelBiocoms panelBiocoms = (PanelBiocoms) panel;
                    Biocom biocom = null;
                    if (obj instanceof Biocom)
                    {
                        biocom = (Biocom) obj;
                    }
                    else
                    {
                        //panel returns a builder. This happens if we look in a screen scheme for the biodisc in use and click on an interval not containing a comment.
                        //the builder provides a sample, discipline and analyst to check to find the comment.
                        final Biocom.Builder builder = (Biocom.Builder) obj;
                        WellInterp interp = panelBiocoms.getBlock().getWell().getInterp(panelBiocoms.getInterpID(panelBiocoms.getBlock()));
                        //iterate through to find a matching biocomment
                        for (Biocom b : interp.getComments(builder.getDiscID()))
                        {
                            // Sample and analyst are matched by reference, and the first match
                            // wins. If none matches, biocom stays null and no dialog opens.
                            if (b.getSample() == builder.getTopSample() && b.getAnalyst() == builder.getAnalyst())
                            {
                                biocom = b;
                                break;
                            }
                        }
                    }
                    if (biocom == null)
                    {
                        return;
                    }
                    dialog = new DialogBiocom(parent.getParentFrame(), true,
                            parent.sbdb, panelBiocoms.getBlock().getWell(), panelBiocoms.getBlock().getWell().getInterp(panelBiocoms.getInterpID(panelBiocoms.getBlock())), parent.getUnits(),
                            biocom, null, null);
                }
                else if (obj instanceof Intcom)
                {
                    // A comment outside a zones panel opens the comment dialog with 0 where the
                    // zones branch passes the panel's IGD type.
                    dialog = new DialogIntervalComment(parent.getParentFrame(), true,
                            parent.sbdb, panel.getBlock().getWell(), panel.getBlock().getWell().getInterp(((SBPanel) panel).getInterpID(panel.getBlock())), (Intcom) obj, parent.getUnits(),
                            0);
                }
                else if (panel instanceof PanelSampleLithology && obj instanceof Sample)
                {
                    PanelSampleLithology psl = (PanelSampleLithology) panel;
                    dialog = new DialogSampleLithology(parent.getParentFrame(), true, parent.sbdb, psl.getBlock().getWell(), (Sample) obj);
                }
                else if (panel instanceof PanelTaxonGroup && obj instanceof PanelTaxon.PanelTaxonObject)
                {
                    // A taxon hit opens the event dialog when the taxon has an event here.
                    // Otherwise its occurrences in the sample detail are collected by taxon
                    // identity.
                    PanelTaxon.PanelTaxonObject pto = (PanelTaxon.PanelTaxonObject) obj;
                    ArrayList<TaxonOcc> occs = new ArrayList<TaxonOcc>();
                    if (pto.getObject() instanceof Taxon && pto.getSmpdtl() != null)
                    {
                        if (pto.getEvent() != null)
                        {
                            dialog = new DialogWellEvent(parent.getParentFrame(), true,
                                    parent.sbdb, panel.getBlock().getWell(), panel.getBlock().getWell().getInterp(((SBPanel) panel).getInterpID(panel.getBlock())), parent.getUnits(),
                                    pto.getEvent(), null, null, null);
                        }
                        else
                        {
                            for (TaxonOcc occ : pto.getSmpdtl().getOccurUnsorted())
                            {
                                if (occ.getTaxon() == pto.getObject())
                                {
                                    occs.add(occ);
                                }
                            }
                        }
                    }
                    // One occurrence opens the occurrence dialog. Several get a message pointing
                    // to the analysis view. None opens nothing, which is also the case after the
                    // event dialog branch.
                    if (occs.size() == 1)
                    {
                        dialog = new DialogOccurrence(parent.getParentFrame(), true,
                                parent.sbdb,
                                panel.getBlock().getWell(),
                                pto.getSmpdtl(),
                                occs.get(0),
                                null, false, false, false, false, false);
                    }
                    else if (occs.size() > 1)
                    {
                        JOptionPane.showMessageDialog(this, "There is more than one occurrence here. Right click and go to analysis to edit.", "Edit Occurrence", JOptionPane.INFORMATION_MESSAGE);
                    }

                }
                if (dialog != null)
                {
                    // The panel is told a change is coming before the dialog opens, and the dialog
                    // is centred on the parent.
                    panel.setExpectingUrgentChange();
                    dialog.setLocationRelativeTo(parent);
                    dialog.setVisible(true);
                    // Only an occurrence dialog closed with OK triggers an explicit data-change
                    // notice on the panel; other dialogs get none here.
                    if (dialog instanceof DialogOccurrence && ((SBDialog) dialog).isOK())
                    {
                        panel.doDataChangeNotify();
                    }
                }
            }
            catch (SBException | SQLException e)
            {
                // Database and application errors from building a dialog are reported against the
                // main frame, and no dialog is shown.
                SbugsExceptionHandler.showStackError(e, parent.parent);
            }
        }
    }
}
