/*
 * Plots the surfaces of a scheme as a column in a chart block, and in horizontal mode as vertical
 * lines. The block's age limits and plot positions place each surface. initSurfaces fills the
 * shared chartObjects list. The drawing methods walk that list, and getObject and getTooltip
 * hit-test it afterwards, so lookups reflect whichever draw ran last. In vertical mode the nearest
 * surfaces just outside the block are kept while the tract polygons are filled between consecutive
 * surfaces. They are then dropped before the boundaries are drawn.
 */
package ixtenix.panel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.sql.SQLException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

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

import model2_1.IGDScheme;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Surface;

import util.SB;
import util.SBException;

public class PanelSurfaces extends PanelSequences
{
	/**
	 * Block whose age limits and calcPlotPositions map each surface age to a y position within
	 * this panel.
	 */
	SchemeBlock block;

  public PanelSurfaces(PanelTemplate parent, SchemeBlock block, PanelOcc panelOcc) throws SQLException, SBException
  {
    super(parent, panelOcc != null ? panelOcc : new PanelOcc (parent.getID()));
		this.block = block;
    // Scheme, column width and the drawTracts/drawDepths switches are read through p, so the
    // parent's properties must be a PanelSequencesProperties or this cast throws
    // ClassCastException.
    p = (PanelSequencesProperties)parent.getProperties ();
  }

  public IGDScheme getScheme() { return p.getScheme(); }

	@Override
	public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom)
	{
    // The hit tolerance shrinks as zoom grows, keeping it about 2.5 screen units: at zoom 2, a
    // surface at yPos 100 matches y strictly between 98.75 and 101.25.
    final float BRACKET = 2.5f / zoom;
		// Scans in list order and returns the first match, so where two surfaces lie within the
		// tolerance the earlier one in the list wins.
		for (ChartObject chartObject : chartObjects)
		{
			float yPos = chartObject.getyPos();
			if (yPos - BRACKET < y && yPos + BRACKET > y)
        return chartObject.getO();
 		}
		return null;
	}

	public String toString()
	{ return "Surfaces " + (p.getScheme() != null ? " - " + p.getScheme().toString() : ""); }

	@Override
  public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom)
  {
    var o = getObject(x, y, cp, bp, zoom);
    // Only Surface hits get a tooltip, showing the surface plus its age formatted to two decimals.
    if (o != null && o instanceof Surface)
      return ((Surface)o).toString(true) + " (" + cp.ageFormat.toAgeString(((Surface)o).getAge(), 2) + ")";
		return null;
  }

	@Override
	public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp,
           				  Chart.Mode mode, EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines)
	{
    // Off-screen panels skip drawing but still report their width, so the next panel's x stays
    // correct.
    if (!g.isVisible(x, y, getWidth(bp), bp.getHeight() + cp.getPanelHeaderHeight()))
      return x + getWidth(bp);
    drawSurfaces(g, x, y, cp, bp, mode);
    return x + getWidth(bp);
	}

	@Override
	public float drawHorz(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp)
	{
    // Adjacent surfaces are not added here, so only surfaces inside the block's age range are
    // drawn; a null result means this block cannot be plotted and only the width is returned.
    ChartObject[] xAdj = initSurfaces(bp, false);
    if (xAdj == null) return getWidth(bp);
    final float OFFSET = 0.3f;
		g.setStroke(OFFSET);                    // reuse OFFSET in other contexts
    for (Iterator<ChartObject> it = chartObjects.iterator(); it.hasNext(); )
    {
			ChartObject obj = it.next();
			if (!(obj.getO() instanceof Surface))
				throw new IllegalStateException("Unexpected ChartObject type in PanelSurfaces");
      Surface surface = (Surface)obj.getO();
      Surface.SurfaceType type = surface.getType();
			final float y2 = y + getWidth(bp);            	 // end of surface line
      final float xPos = x + getXPos((float)surface.getAge(), bp);
      final float xPosOffset = xPos - OFFSET;
			try
			{
				// Line colour follows the surface type: MFS uses the hst colour, SB and CC share
				// the lst colour and TS uses the tst colour.
				switch (type)
				{
					case MFS: g.setColor(getHstColour()); break;
					case SB:
					case CC: g.setColor(getLstColour()); break;
					case TS: g.setColor(getTstColour());
				}
			}
			catch (SQLException sql) { throw new RuntimeException (sql); }
      g.drawLine(xPos, y, xPos, y2);
			g.setColor(cp.foreground);
			// Labels are drawn only when the line is more than one font size from the panel's left
			// edge.
			if (Math.abs(xPos - x) > cp.getFontSize())
      {
      	g.setFont(cp.font, Font.BOLD, cp.getFontSize());
        g.drawStringVertical(surface.toString(true), xPosOffset, y2 - OFFSET, y2 - y - OFFSET, false, false, true);
        // Age labels are written in small font beside each non-TS line when depths are switched
        // on.
        if (p.isDrawDepths() && type != Surface.SurfaceType.TS)
        {
          String str = SB.floatString(surface.getAge(), 2);
          g.setFont(cp.font, Font.PLAIN, cp.getFontSizeSmall());
          g.drawStringVertical(str, xPos + cp.getFontSizeSmall(), y + g.stringWidth(str) + OFFSET);
        }
      }
		}
 		drawHorzOutline(g, x, y, cp, bp);
		return getWidth(bp);
   }

  protected String getCaption()
  {
    if (getPanelOcc() != null && getPanelOcc().getCaption() != null)
      return getPanelOcc().getCaption();
    return p.getScheme().toString();
  }

  protected String getSubHeader()
  { return "Systems Tracts and Surfaces"; }

  SBdb getDataModel()
  { return p.getScheme().getDatabase(); }

  /**
   * draws surfaces on the plot
   * @param g SBGraphics
   * @param x float
   * @param y float
   * @param cp ChartProperties
   * @param bp BlockProperties
   * @param mode Mode
   */
  private void drawSurfaces(SBGraphics g, float x, float y, ChartProperties cp,
    BlockProperties bp, Chart.Mode mode)
  {
    ChartObject[] xAdj = initSurfaces(bp, true);
    if (xAdj == null) return;
    // Nearest surfaces just beyond each end of the block, added so tract fills run to the block
    // edges.
    ChartObject prevSurface = xAdj[0];     // previous surface above start of plot
    ChartObject postSurface = xAdj[1];     // next surface below end of plot
    try
    {
      if (p.isDrawTracts()) drawPolygons(g, x, y, cp, mode);
    // remove offset surfaces from chartObject list
      if (prevSurface != null) chartObjects.remove(prevSurface);
      // Removed after polygons are filled so that boundaries are drawn only for surfaces inside
      // the block.
      if (postSurface != null) chartObjects.remove(postSurface);
			drawBoundaries(g, x, y, cp, mode, chartObjects, bp);
    }
    catch (Exception e) { e.printStackTrace (); }
	}

  /**
   * builds list of surfaces within the age range of the block
   * @param bp BlockProperties
   * @param addAdjacent boolean
   * @return ChartObject[2] of adjacent surfaces above and below the block, or null if none can be plotted
   */
  private ChartObject[] initSurfaces(BlockProperties bp, boolean addAdjacent)
  {
    // Clears the shared list first, so a null return leaves nothing for getObject to hit.
    chartObjects.clear();
    // Outside an AGE scale, ages can only be placed through the block's interpretation LOC, so
    // without one nothing is plotted.
    if (bp.getScaleType() != BlockProperties.ScaleType.AGE &&
        (block.getInterp() == null || block.getInterp().getLOC() == null))
      return null;
    double minAge = block.getAgeLimit(true);
    double maxAge = block.getAgeLimit(false);
    Iterable<Surface> sortedSurfaces;
    try
    {
      sortedSurfaces = p.getScheme().getSurfaces();
    }
    catch (Exception e)
    { e.printStackTrace(); return null; }
    for (Surface surface : sortedSurfaces)
    {
      final float age = (float)surface.getAge();
      // One age may map to several positions, each kept as its own entry, or to none, when it is
      // skipped.
      var positions = block.calcPlotPositions(age);
      if (positions == null) continue;
      for (float position : positions)
        chartObjects.add(new ChartObject (surface, position));
    }
    Collections.sort(chartObjects);
  // remove surfaces outside age range of the ChartBlock
    ChartObject prevSurface = null;
    ChartObject postSurface = null;
    for (Iterator<ChartObject> it = chartObjects.iterator(); it.hasNext();)
    {
      ChartObject o = it.next();
      // After sorting, prevSurface ends as the last below-range entry met and postSurface as the
      // first above-range entry. For example, with ages 5, 8, 12, 20 and limits 10 to 15, these
      // are 8 and 20.
      if (((Surface)o.getO()).getAge() < minAge)
      {
        prevSurface = o;
        it.remove();
      }
      else if (((Surface)o.getO()).getAge() > maxAge)
      {
        if (postSurface == null) postSurface = o;
        it.remove();
      }
    }
    if (addAdjacent)
    {
      if (prevSurface != null) chartObjects.add(0, prevSurface);
      if (postSurface != null) chartObjects.add(postSurface);
      // Either element may be null; without addAdjacent the array is empty but non-null, which
      // only signals that plotting can go ahead.
      return new ChartObject[] {prevSurface, postSurface};
    }
    else
      return new ChartObject[2];
	}

  private void drawPolygons(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode mode)
   		throws SBException, SQLException
  {
		ChartObject prevSurface = null;
		boolean clipped = false;
		for (Iterator<ChartObject> it = chartObjects.iterator(); it.hasNext(); )
		{
			ChartObject o = it.next();
			// The first entry only seeds prevSurface, unless it lies above the block's minimum. In
			// that case the tract would start above the block, so drawing is clipped to the block
			// area below the header.
			if (prevSurface == null)
 			{
          prevSurface = o;
          if (((Surface)prevSurface.getO()).getAge() < block.getProp().getMin())
  				{
        // set clip area on first call if top of block is below top of plot
   					BasicStroke sk = g.getStroke();
						// A zero stroke is set while the clip is applied and the previous stroke
						// is restored afterwards.
						g.setStroke(0f);
  					g.setClip(x, y + getPanelHeaderHeight (cp, mode), getWidth(null), block.getHeight());
						clipped = true;
  					g.setStroke(sk);
  				}
          else
            continue;
 			}
 			Color fillColour = getTractType(prevSurface, o);
			// A null colour from getTractType means no tract between this pair, so the pair is
			// skipped but the walk still advances.
			if (fillColour == null) prevSurface = o;
      else
      {
				// A surface past the block maximum would let the fill run below the base, so the
				// clip is set once here if not already done.
				if (!clipped && ((Surface)o.getO()).getAge() > block.getProp().getMax())
				{
      		// set clip area if surface lies below base of block
 					BasicStroke sk = g.getStroke();
					g.setStroke(0f);
					g.setClip(x, y + getPanelHeaderHeight (cp, mode), getWidth(null), block.getHeight());
  				g.setStroke(sk);
					clipped = true;
				}
        Surface osurface = (Surface) o.getO();
        Surface prevSurfaceO = (Surface) prevSurface.getO();
        final int SHALLOW_MAGNITUDE = 3, DEEP_MAGNITUDE = 3;
        // List y positions are relative to the panel body, so the panel's y and header height are
        // added to reach drawing coordinates.
        drawPolygon(g, x, prevSurface.getyPos() + y + getPanelHeaderHeight (cp, mode),
                    o.getyPos() + y + getPanelHeaderHeight (cp, mode),
                    prevSurfaceO.getType(), osurface.getType(),
                    ((Surface)prevSurface.getO()).getMagnitude(), osurface.getMagnitude(),
                    SHALLOW_MAGNITUDE, DEEP_MAGNITUDE,
										fillColour, false, false);
  			prevSurface = o;      // prevSurface needed for fill colour and depths
      }
		}
		// Clears any clip set above so later drawing is not restricted.
		g.setClip(null);
  }

  /**
   * draw String in rectangle, reducing font size until it fits
   * @param g SBGraphics
   * @param str String
   * @param x float
   * @param y float
   * @param width float
   * @param height float
   * @param font String
   * @param style int
   * @param size float
   * @return boolean
   */
  boolean drawString(SBGraphics g, String str, float x, float y,
                             float width,  float height, String font, int style,
                             float size)
  {
    // Recursion stops once the font falls below 1, so starting at size 3 it tries 3, 2.5, 2, 1.5
    // and 1 before giving up.
    if (size < 1) return false;
    g.setFont(font, style, size);
	  // Tries the text on one line first, then allows line breaks, and only then shrinks the font
	  // by 0.5.
	  if (g.drawStringBox(str, x, y, width, height, false))
      return true;                      // fits on one line without break
// undesirable to have broken words
    if (!g.drawStringBox(str, x, y, width, height, true))
  		drawString(g, str, x, y, width, height, font, style, size - 0.5f);
    return true;
  }

  public int addSamples(LinkedList<Sample> samples, ChartProperties p) { return 0; }

  public String getRowString(LinkedList<Sample> samples, int n, ChartProperties p) { return null; }

  public ChartBlock getBlock()
  { return block; }

  @Override
  public float getWidth(BlockProperties bp)
  { return p.getColumnWidth(); }

}
