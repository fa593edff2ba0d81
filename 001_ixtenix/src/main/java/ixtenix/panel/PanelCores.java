package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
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

import model2_1.Audit;
import model2_1.CoredInterval;
import model2_1.Cores;
import model2_1.Coreshift;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WsWell;

import util.DepthUtils;
import util.SB;
import util.SBException;
import util.exception.StackError;

class PanelCores extends SBPanel
{
	private final WellBlock block;
	private PanelCoresProperties p;
	
	PanelCores(PanelTemplate template, WellBlock block, PanelOcc occ)
	{
		super(template, occ != null ? occ : new PanelOcc(template.getID()));
		assert template.getType() == PanelType.CORES;
		this.block = block;
		p = (PanelCoresProperties) template.getProperties();
	}

	@Override
	public float draw(final SBGraphics g, final float x, final float y, final ChartProperties cp, final BlockProperties bp, final Chart.Mode mode,
			final EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines)
	{
		// y is the top of the block.
		final boolean firstOrOnly = bp == block.getProp() || Math.abs(bp.getMin() - block.getTopDepth()) < 0.01;
		// Returns early when the block is off-screen, still reporting the panel width so the next
		// panel is placed as usual. A later part of a split block starts at its own scaled top and
		// has no header.
		if (!g.isVisible(x, y + (firstOrOnly ? 0 : block.scaleDepth(bp.getNormal() ? bp.getMin() : bp.getMax())), getWidth(bp),
				bp.getHeight() + getPanelHeaderHeight(cp, mode)))
			return x + getWidth(bp);
		try
		{
			Cores cores;
			if (block.getWell() != null) // Null well means this is being drawn as a template example.
				cores = block.getWell().getCores();
			else
				cores = getTemplateCores(block);
			g.setColor(cp.foreground);
			g.setStroke(0.1f); // default width
			g.setFont(cp.font, Font.PLAIN, cp.getFontSize());
			
			// Only the first or only part of a block has the panel header, so interval depths are
			// offset by it only there.
			final float internalPanelTop = y + (firstOrOnly ? getPanelHeaderHeight(cp, mode) : 0);
			float topDepth, baseDepth;	
			if (bp == block.getProp())
			{
				topDepth = block.getTopDepth();
				baseDepth = block.getBaseDepth();
			}
			else
			{
				topDepth = bp.getMin();
				baseDepth = bp.getMax();
			}
			
			for (final CoredInterval core : cores.getList())
			{
				double topUnshifted = core.getTopDepth();
				double baseUnshifted = core.getBaseDepth();
				double topShifted = topUnshifted;
				double baseShifted = baseUnshifted;
				if (cp.correctDepths || p.alwaysShowShifts)
				{
					if (block.getWell() != null)
					{					
						topShifted = block.getWell().getCorrectedDepth(topUnshifted);
						baseShifted = block.getWell().getCorrectedDepth(baseUnshifted);
					}
					else // These will do for the template
					{
						// A fixed shift of 2 gives the template example a visible dashed outline
						// of the unshifted position.
						topShifted = topUnshifted + 2.0;
						baseShifted = baseUnshifted + 2.0;
					}
				}
				
				// An interval is skipped only when its shifted and unshifted ends are both wholly
				// above the top, or both wholly below the base, so a core whose dashed unshifted
				// outline is still visible gets drawn.
				if ((topShifted < topDepth && topUnshifted < topDepth && baseShifted < topDepth && baseUnshifted < topDepth) ||
					(topShifted > baseDepth && topUnshifted > baseDepth && baseShifted > baseDepth && baseUnshifted > baseDepth))
					continue;
				// Each end is clamped to the block range. An unshifted end is clamped only when
				// its shifted end was, so the dashed outline can still reach past the block edge.
				if (topShifted < topDepth)
				{
					topShifted = topDepth;
					if (topUnshifted < topDepth)
						topUnshifted = topDepth;
				}
				if (baseShifted > baseDepth)
				{
					baseShifted = baseDepth;
					if (baseUnshifted > baseDepth)
						baseUnshifted = baseDepth;
				}
				
				float yTop = block.scaleDepth((float)topShifted) + internalPanelTop;
				float yBase = block.scaleDepth((float)baseShifted) + internalPanelTop;
				if (core.getRecovered())
				{
					// The lines on the left and right indicate recovery, so only draw if it was recovered:
					g.drawRect(x, yTop, p.width, yBase - yTop);
					g.fillRect(x, yTop, p.width / 3f, yBase - yTop, cp.foreground);
					g.fillRect(x + p.width - p.width / 3f, yTop, p.width / 3f, yBase - yTop, cp.foreground);
				}
				else
					g.fillRect(x, yTop, p.width , yBase - yTop, Color.LIGHT_GRAY);
				if (!core.getCorenum().isEmpty())
					g.drawString(core.getCorenum(),  x + p.width / 3f, yTop + (yBase - yTop) / 2f + g.stringHeightSB() / 2f, p.width / 3f, 0, true);
				if (p.depths)
				{
					g.setFont(cp.font, Font.PLAIN, cp.getFontSizeSmall());
					if (p.coreShiftColumn.show())
					{
						float tick = p.coreShiftColumn.width() / 20f;
						g.drawLine(x + p.width, yTop, x + p.width + tick, yTop);
						// When the interval is less than two text heights tall, the top and base
						// labels sit just above and below its middle so they do not overlap.
						g.drawString("" + DepthUtils.convFromM(topUnshifted, bp.getUnits()), x + p.width + tick * 3f / 2f, 
								yBase - yTop > 2f * g.stringHeightSB() ? yTop + g.stringHeightSB() : (yTop + yBase) / 2f - 0.2f, 
										p.coreShiftColumn.width() - tick * 3f / 2f, 1, true);
						g.drawLine(x + p.width, yBase, x + p.width + tick, yBase);
						g.drawString("" + DepthUtils.convFromM(baseUnshifted, bp.getUnits()), x + p.width + tick * 3f / 2f,
								yBase - yTop > 2f * g.stringHeightSB() ? yBase : (yBase + yTop) / 2f + g.stringHeightSB() + 0.2f,
										p.coreShiftColumn.width() - tick * 3f / 2f, 1, true);
					}
					else
					{
						float margin = p.width / 25f;
						if (yTop - g.stringHeightSB() > internalPanelTop) // Do not allow top depth over the block's top
							g.drawString("" + SB.round(DepthUtils.convFromM(topUnshifted, bp.getUnits()), 3), x + margin, yTop - margin / 3f, p.width, 1, true);
						if (yBase + g.stringHeightSB() < internalPanelTop + block.scaleDepth(baseDepth)) // Do not allow base depth under the block's base
							g.drawString("" + SB.round(DepthUtils.convFromM(baseUnshifted, bp.getUnits()), 3), x + p.width - margin, yBase + g.stringHeightSB() + margin / 3f, p.width, 2, true);
					}
					g.setFont(cp.font, Font.PLAIN, cp.getFontSize());
				}
				
				// The dashed outline is drawn only when either end moved by more than 0.1, so
				// rounding in the corrected depth does not draw a second outline.
				if ((Math.abs(topShifted - topUnshifted) > 0.1) || (Math.abs(baseShifted - baseUnshifted) > 0.1))
				{
					// Outline the unshifted position with a dashed line.
					yTop = block.scaleDepth((float)topUnshifted) + internalPanelTop;
					yBase = block.scaleDepth((float)baseUnshifted) + internalPanelTop;
					// Both boxes are traced in the background colour first, which clears the solid
					// recovery bars under them so the dashes show.
					g.setColor(cp.background);
					g.drawRect(x, yTop, p.width / 3f, yBase - yTop);
					g.drawRect(x + p.width - p.width / 3f, yTop, p.width / 3f, yBase - yTop);
					g.setColor(cp.foreground);
					g.setDashStroke(0.2f);
					g.drawRect(x, yTop, p.width / 3f, yBase - yTop);
					g.drawRect(x + p.width - p.width / 3f, yTop, p.width / 3f, yBase - yTop);
					g.setStroke(0.1f);
				}
			}
			
			switch (mode)
			{
			case NORMAL:
			case HEADER_ONLY:
				if (bp == block.getProp())
					drawSubHeader(g, x, x + p.width, y, cp, bp, "Cored Intervals");
				break;
			default:
				// Nothing
			}
			if (p.coreShiftColumn.show())
			{
				g.setStroke(0.2f);
				g.drawLine(x + p.width, y + cp.panelCaptionHeight, x + p.width, internalPanelTop + bp.getHeight()); 
				drawShiftCol(g, x + p.width, y, cp, bp, mode, topDepth, baseDepth);
			}
		}
		catch (SBException sbe)
		{
			StackError.showStackError("Error", sbe);
		}
		catch (SQLException sqle)
		{
    		StackError.showStackError("SQL Error", sqle);
		}
		return x + getWidth(bp);
	}
    
    /** Used to draw the scale and points for the core shift graph.
     * 
     */
    private void drawShiftCol(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode, float topDepth, float baseDepth) throws SQLException, SBException  
    {     	
    	Coreshift coreShift;
    	if (block.getWell() != null)
    		coreShift = block.getWell().getCoreShift();
    	else
    		coreShift = getTemplateCoreShift();
		// The shift axis is widened to whole units with some room on each side. Example: shifts
		// from 1.0 to 2.3 give min 0 and max 3; a minimum within 1 of its floor gets one more
		// unit.
		double min = Math.floor(coreShift.getMinShift()); 
		if (Math.abs(min - coreShift.getMinShift()) < 1)
			min--;
		double max = Math.floor(coreShift.getMaxShift()) + 1;
		assert max > min;
		double scale = p.coreShiftColumn.width() / (max - min); // Scale to use to make the shifts fit the width.
		
		
		Point2D.Float points[] = new Point2D.Float[coreShift.getSize()];

		int i;
		for (i = 0; i < coreShift.getSize(); i++)
		{
			Coreshift.CoreShiftDepth csd = coreShift.get(i);
			float yPos = block.scaleDepth((float) csd.getDepth());
			float shift = csd.getShift();
			// If the depth is off the screen, use the point on the edge of the screen as the start/end point.
			if (csd.getDepth() < topDepth) // Sorted, so this should happen at most once (for the first point)
			{
				yPos = block.scaleDepth(topDepth);
				// With a single point above the top there is nothing to interpolate toward, so
				// that slot stays null and the path loop skips it.
				if (i + 1 == coreShift.getSize()) // Break if i is now the last pt leaving points full of null pointers.
					break;
				int j = i + 1;
				while (j + 1 < coreShift.getSize() && coreShift.get(j).getDepth() < topDepth)
					j++;
				Coreshift.CoreShiftDepth prev = coreShift.get(j - 1);
				double nextDepth = coreShift.get(j).getDepth();
				float nextShift = coreShift.get(j).getShift();
				// Interpolates the shift at the block top along the line between the points either
				// side of it, so the curve starts at the top edge and not at a point above it.
				shift = (float) (prev.getShift() + (topDepth - prev.getDepth()) * (nextShift - prev.getShift()) / (nextDepth - prev.getDepth()));
			}
			else if (csd.getDepth() > baseDepth)
			{
				yPos = block.scaleDepth(baseDepth);
				// The shift is determined by the position along a line between the two most recent points:
				shift = (float) coreShift.getShift(baseDepth);
			}
			// Shifts map linearly onto the column, with min at the left edge. Example: min = -1,
			// max = 3 and a 40-wide column give scale 10, so a shift of 1.5 sits 25 right of x.
			float xPos = x + (float) ((shift * scale + (0 - min) * scale));
			points[i] =  new Point2D.Float(xPos, yPos);
			if (csd.getDepth() > baseDepth)
			{
				// Only the first point below the base is kept, clamped to the base, so the curve
				// ends exactly at the block base.
				points = Arrays.copyOf(points, i + 1); // Drop the points below the base
				break;
			}
		}

		if (min < 0 && max > 0) // Show the origin
		{
			g.setColor(Color.LIGHT_GRAY);
			g.setDotStroke(0.3f);
			float xPos = x + (float)(-min * scale);
			g.drawLine(xPos, y + cp.getPanelHeaderHeight(), xPos, y + cp.getPanelHeaderHeight() + getBlock().getHeight());
		}
		if (points.length > 0) // It is sometime 0, which throws an array index out of bounds exception, below:
		{
			try
			{
				// The path starts at the block top at the first point's x, so the curve spans the
				// whole column height.
				// Only the first or only part of a block has the header.
				final float panelTop = y + (bp == block.getProp() || Math.abs(bp.getMin() - block.getTopDepth()) < 0.01 ? getPanelHeaderHeight(cp, mode) : 0);
				GeneralPath gp = SBGraphics.createGeneralPath(points[0].x, block.scaleDepth(topDepth) + panelTop); // Need to initialise path for top of column 
				int lastPoint = -1;
				for (Point2D.Float point : points)
				{
					if (point != null)
					{						
						SBGraphics.appendLine(gp, point.x, point.y + panelTop);
						lastPoint++;
					}
				}
				// A closing segment is added down to the block base only when at least one real
				// point was appended.
				if (lastPoint > -1 && points[lastPoint] != null)
				{
					SBGraphics.appendLine(gp, points[points.length - 1].x, block.scaleDepth(baseDepth) + panelTop); // Need to complete path for base of column.
				}
				g.setStroke(0.3f);
				g.setColor(Color.LIGHT_GRAY);
				g.drawShape(gp);
			}
			catch (NullPointerException npe)
			{
				npe.printStackTrace();
			}
		}
		// Draw the column header when the header is shown for the first part of the block:
		if (mode != Chart.Mode.NO_HEADER && (bp == block.getProp() || Math.abs(bp.getMin() - block.getTopDepth()) < 0.01))
		{
			float hdrYpos = y + cp.getPanelHeaderHeight() - 10; // Draw line above the top of the block.
			g.drawLine(x, hdrYpos, x + p.coreShiftColumn.width(), hdrYpos);
			g.setFont(cp.font, Font.BOLD, cp.getFontSize());
			g.setColor(cp.foreground);
			float fontTiny = cp.getFontSizeSmall();
			g.drawString("Core Shift", x, hdrYpos - fontTiny * 1.75f, p.coreShiftColumn.width(), 0, true);
			g.setFont(cp.font, Font.PLAIN, fontTiny);
			char units = block.getWell() != null ? block.getWell().getWellUnits() : 'M'; // 'M' or 'F'
			g.drawString(units == 'M' ? "(m)" : "(ft)", x, hdrYpos - fontTiny / 2f, p.coreShiftColumn.width(), 0, true);
			
			g.drawString(SB.floatString(DepthUtils.convFromM(min, units), 0).trim(), x + 0.8f, hdrYpos - fontTiny / 2f);
			String maxstrg = SB.floatString(DepthUtils.convFromM(max, units), 0) + "";
			g.drawString(maxstrg, x + p.coreShiftColumn.width() - g.stringWidth(maxstrg) - 0.8f, hdrYpos - fontTiny / 2f);
		}
    }

	@Override
	public float getWidth(final BlockProperties bp)
	{
		return p.width + (p.coreShiftColumn.show() ? p.coreShiftColumn.width() : 0f);
	}

	@Override
	public Object getObject(final float x, final float y, final ChartProperties cp, final BlockProperties bp, final float zoom)
	{
		final float depth = block.getDepth(y, bp);
		try
		{
			// Hits use the corrected depths, matching where draw places the intervals when depths
			// are corrected.
			if (block.getWell() != null)
			{
				final Cores cores = block.getWell().getCores();
				for (final CoredInterval core : cores.getList())
				{
					final double topShifted = block.getWell().getCorrectedDepth(core.getTopDepth());
					final double baseShifted = block.getWell().getCorrectedDepth(core.getBaseDepth());
					if (depth >= topShifted && depth <= baseShifted)
						return core;
				}
			}
		}
		catch (SQLException sqle)
		{
    		StackError.showStackError("SQL Error", sqle);
		}
		catch (SBException sbe)
		{
			StackError.showStackError("Error", sbe);
		}
		return null;
	}

    @Override
	public String getTooltip(final float x, final float y, final ChartProperties cp, final BlockProperties bp, final float zoom)
	{
		if (p.coreShiftColumn.show())
		{
			try
			{
				float depth = block.getDepth(y, bp);
				String strg = "Coreshift at " + SB.round(DepthUtils.convFromM(depth, bp.getUnits()), 2) + (bp.getUnits() == 'M' ? "m" : "ft") + ": ";
				Coreshift coreShift;
				if (block.getWell() != null)
					coreShift = block.getWell().getCoreShift();
				else
					coreShift = getTemplateCoreShift();
				// With no shift points the tooltip is empty, and the cored-interval text is not
				// used, since it does not describe this column.
				if (coreShift.getSize() == 0) // If we did this, we'd get an ArrayOutOfBounds exception below:
					return ""; // Do not return "Cored Intervals" as that is not shown.
				for (int i = 0; i < coreShift.getSize(); i++)
				{
					Coreshift.CoreShiftDepth d = coreShift.get(i);
					if (depth > d.getDepth())
						continue;
					else if (depth < d.getDepth() && i == 0) // Return the shift as standard based on scale in block prop.
						return strg + (d.getShift() > 0 ? "+" : "") + 
								SB.roundToSignificantFigures(DepthUtils.convFromM(d.getShift(), block.getProp().getUnits()), 4);
					else if  (depth < d.getDepth() && i > 0)
					{
						// Return a value calculated according to its position along a line between two points:
						double proportion = (depth - coreShift.get(i-1).getDepth()) / (d.getDepth() - coreShift.get(i-1).getDepth());
						double shift = coreShift.get(i-1).getShift() + proportion * (d.getShift() - coreShift.get(i-1).getShift());
						return strg + (shift > 0 ? "+" : "") + SB.roundToSignificantFigures
								(DepthUtils.convFromM(shift, block.getProp().getUnits()), 4);
					}
				}
				// If we haven't returned, we'll use the last point:
				return strg + (coreShift.get(coreShift.getSize() - 1).getShift() > 0 ? "+" : "") 
						+ SB.roundToSignificantFigures(DepthUtils.convFromM(coreShift.get(coreShift.getSize() - 1).getShift(), 
								block.getProp().getUnits()), 4);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		final Object o = getObject(x, y, cp, bp, zoom);
		if (o != null)
		{
			if (o instanceof CoredInterval)
			{
				final CoredInterval core = (CoredInterval)o;
				return core.toString()
						+ " (" + SB.getDepthString(core.getTopDepth(), block.getProp().getUnits(), 2)
						+ " - " + SB.getDepthString(core.getBaseDepth(), block.getProp().getUnits(), 2) + ")";
			}
			return o.toString();
		}
		return "Cored Intervals" + (p.coreShiftColumn.show() ? " and shifts" : "");
	}
    
    @Override
	public String toString()
	{
		return "Cores";
	}
    
    @Override
	protected String getCaption()
	{
		return "Cores";
	}

    @Override
	public WellBlock getBlock()
	{
		return block;
	}
    
    @Override
	public PanelCoresProperties getProperties()
	{
		return p;
	}
	
	@Override
	public void setProperties(final PanelProperties prop)
	{
		if (prop instanceof PanelCoresProperties)
			p = (PanelCoresProperties) prop;
		else
			throw new IllegalArgumentException("Attempt to set panel cores properties to " + prop);
	}

	@Override
	public void update(final Observable o, final Object arg)
	{
		if (o instanceof Well)
		{
			if (o == block.getWell())
			{
				// Only core changes on this panel's own well mark the data changed. Other
				// arguments from that well are ignored.
				if (arg instanceof Cores || arg == Cores.class
						|| arg instanceof CoredInterval || arg == CoredInterval.class)
				{
					setDataChanged(); // Where data may have changed (assume so, for now)
					notifyListeners();
				}
			}
			else
				assert false;
		}
		else
			super.update(o, arg);
	}

	@Override
	public boolean hasData(final BlockProperties bp)
	{
		if (block.getWell() != null)
		{
			try
			{
				for (final CoredInterval c : block.getWell().getCores().getList())
				{
					// Uncorrected depths are compared with the block range, so an interval that
					// only overlaps after correction is not counted.
					if (c.getBaseDepth() >= block.getTopDepth() && c.getTopDepth() <= block.getBaseDepth())
						return true;
				}
			}
			catch (SBException | SQLException ex)
			{
				ex.printStackTrace();
			}
			return false;
		}
		else
			return true;
	}
	
	@Override
	public Float getDataBound(boolean upper)
	{
		if (block.getWell() != null)
		{
			try
			{
				List<CoredInterval> list = block.getWell().getCores().getList();
				if (list.isEmpty())
					return null;
				// Takes the first and last list entries as the extreme intervals, which assumes
				// the list is in depth order.
				return (float) block.getWell().getCorrectedDepth(upper ? list.get(0).getTopDepth() : list.get(list.size() - 1).getBaseDepth());
			}
			catch (SQLException | SBException ex)
			{
				ex.printStackTrace();
				return null;
			}
		}
		else
			return null;
	}

	
	private static Cores getTemplateCores(WellBlock block) throws SBException
	{
		Cores cores = new Cores(null);
		cores.add(new CoredInterval(30,40, "1", true, new Audit()));
		cores.add(new CoredInterval(50,60, "2", true, new Audit()));
		cores.add(new CoredInterval(62,68, "3", false, new Audit()));
		return cores;
	}
	
	private static Coreshift getTemplateCoreShift() throws  SBException, SQLException
	{
		Coreshift coreshift = new Coreshift();
		coreshift.add(0, 30, 2.1f);
		coreshift.add(0, 35, 1.9f);
		coreshift.add(0, 40, 2.3f);
		coreshift.add(0, 50, 1.7f);
		// A second shift at the same depth gives a step in the example curve.
		coreshift.add(0, 50, 1f);// Two shifts at the same depth are permitted.
		return coreshift;
	}

	@Override
	public void fillWorkspaceWellData(final SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException
	{
		// Needs a real well. A template block with a null well would fail here.
		WsWell wsWell = (WsWell) ws.getWell(block.getWell().getWellID());

		List<CoredInterval> toFill = new ArrayList<CoredInterval>();
		float topDepth = block.getTopDepth();
		float baseDepth = block.getBaseDepth();
		for (final CoredInterval core : block.getWell().getCores().getList())
		{
			double topUnshifted = core.getTopDepth();
			double baseUnshifted = core.getBaseDepth();
			double topShifted = block.getWell().getCorrectedDepth(topUnshifted);
			double baseShifted = block.getWell().getCorrectedDepth(baseUnshifted);
			// The same visibility test as draw, so the intervals filled into the workspace are the
			// ones the panel could show.
			if ((topShifted < topDepth && topUnshifted < topDepth && baseShifted < topDepth && baseUnshifted < topDepth) ||
				(topShifted > baseDepth && topUnshifted > baseDepth && baseShifted > baseDepth && baseUnshifted > baseDepth))
				continue;
			toFill.add(core);
		}
		if (!toFill.isEmpty())
		{
			wsWell.fillCores(toFill, null, p.coreShiftColumn.show());
			dataTypes.add(19); // Cores data type
		}
	}
}
