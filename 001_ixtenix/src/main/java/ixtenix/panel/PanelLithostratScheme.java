package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.LithologyPattern;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SBGraphics;
import ixtenix.core.SchemeBlock;
import ixtenix.correlation.CorrelationType;
import ixtenix.panel.panelIGDScheme.PanelIGDScheme;
import ixtenix.panel.panelIGDScheme.PanelIGDSchemeProperties;
import ixtenix.panel.panelIGDScheme.RenderingSummary;

import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnitBase;
import model2_1.LithostratUnit;
import model2_1.LithostratUnitClass;

import util.ColourUtils;
import util.SBException;

/**Plots a lithostratigraphic column schematically, against an age axis
 */
public class PanelLithostratScheme extends SBPanel {

	private PanelLithostratSchemeProperties p;
	
	private final SchemeBlock block;

	private List<RenderingSummary<IGDUnitBase>> drawnLabels = new ArrayList<RenderingSummary<IGDUnitBase>>();
	
	protected PanelLithostratScheme(PanelTemplate template, SchemeBlock block, PanelOcc occ) throws SQLException, SBException{
		super(template, occ != null ? occ : new PanelOcc(template.getID()));
		this.block = block;

		p = (PanelLithostratSchemeProperties)template.getProperties();
	}
	
	public PanelLithostratScheme(SchemeBlock block, IGDScheme scheme) throws SQLException, SBException{
		this.block = block;
		
		this.p = new PanelLithostratSchemeProperties(scheme, null);
	}
	
	@Override
	public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode, EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) {

		try {
		
			drawUnits(g, x, y, cp, bp, mode);

			switch (mode){
			case NORMAL:
			case HEADER_ONLY:
				//note this needs to be drawn second in case west label overlaps strat area!
				float xpos = x + (p.labelWest != null ? p.labelWest.getWidth() : 0);
				float fontSize = cp.getFontSizeHeader();
				g.setFont(cp.font, Font.PLAIN, fontSize);
				g.drawString(p.W, xpos + fontSize, y + getPanelHeaderHeight(cp, mode) - fontSize);
				g.drawString(p.E, xpos + p.columnWidth - fontSize - g.stringWidth(p.E), y + getPanelHeaderHeight(cp, mode) - fontSize);
				break;
			default:
				break;
			}
			
		} catch (SBException | SQLException e) {
			handleException(g, x, y, cp, bp, e);
		}
		
		return x + p.calcWidth();
	}
	
	private void drawUnits(SBGraphics g, float xpos, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode) throws SBException, SQLException{
		
		// Replaced on every draw so that hits on labels reflect only the most recent rendering.
		drawnLabels = new ArrayList<RenderingSummary<IGDUnitBase>>();
		
		if (p.labelWest != null)
			drawLabel(true, g, xpos, y, bp, cp, mode);
		
		float x = xpos + (p.labelWest != null ? p.labelWest.getWidth() : 0);
		
		if (p.columnWidth > 0){
			//draw units
			List<UnitForeground> foregrounds = setData(cp, null, bp);			
			g.setColor(cp.foreground);
			for (UnitForeground f : foregrounds)
				f.draw(g, cp, null, x, y + getPanelHeaderHeight(cp, mode));			
		}
		
		if (p.labelEast != null)
			drawLabel(false, g, x + p.columnWidth, y, bp, cp, mode);
	}
	
	/**Set the values for interaction with scene data etc.
	 * Also adds necessary lithologies to the key
	 * 
	 * @param cp
	 * @param sections
	 * @param bp 
	 * @throws SBException
	 * @return list of top-level foregrounds, with contained units nested as children
	 */
	protected List<UnitForeground> setData(ChartProperties cp, double[][] sections, BlockProperties bp) throws SBException{
	
		List<IGDUnitBase> bases = new ArrayList<IGDUnitBase>(p.scheme.getUnitBases());
		Collections.sort(bases, new IGDScheme.UnitHierComparator());
		
		List<UnitForeground> foregrounds = new ArrayList<UnitForeground>();		
		for (IGDUnitBase base : bases){
			// Skips unit levels that are not plotted, and units lying wholly outside the block's
			// age range. A unit whose lower age only touches the minimum, or whose upper age only
			// touches the maximum, is dropped as well, because the test uses <= and >=.
			if (!p.plotHier(base.getHier()) || base.getLage() <= bp.getMin() || base.getUage() >= bp.getMax())
				continue;
			LithostratUnit unit = (LithostratUnit)base;
	
			float[] xPoints = new float[4];
			for (int i = 0; i < xPoints.length; i++)
				xPoints[i] = unit.getX(i) * p.columnWidth;
			
			float[] yPoints = new float[4];
			for (int i = 0; i < yPoints.length; i++){
				double age = unit.getAge(i);
				switch (i){
				case 0:
				case 1:
					// Corners 0 and 1 lie on the upper boundary and corners 2 and 3 on the lower
					// one. Only the side that runs past the block is clamped, so a unit that
					// straddles an edge is cut off at that edge and not dropped.
					if (age < bp.getMin())
						age = bp.getMin();		
					break;
				case 2:
				case 3:
					if (age > bp.getMax())
						age = bp.getMax();				
					break;
				default:
					break;
				}
				yPoints[i] = block.scaleValue((float)age, BlockProperties.ScaleType.AGE);
			}
			
			UnitForeground unitF = new UnitForeground(unit, xPoints, yPoints);		
			
			if (cp.key != null && cp.keyIsVisible()){
				if (p.lithology)
					if (unit.getLithology() != null)
						cp.getKeyData().putLithology(unit);						
			}
			
			//add/nest information as appropriate
			//note all this code is horribly inefficient, but the number of 
			//units should be small
			boolean isChild = false; 
			// Units arrive in hierarchy order from UnitHierComparator, so each parent is expected
			// to be added before its children. A unit that fits into no existing foreground
			// becomes a new top-level one.
			for (UnitForeground f : foregrounds){
				if (f.addChild(unitF)){
					isChild = true;
					break;	
				}
			}
			if (!isChild)
				foregrounds.add(unitF);
		}
		return foregrounds;
	}
	
	/**Data and drawing properties for a single lithostratigraphic unit
	 */
	protected class UnitForeground{				
		final LithostratUnitClass unit;		
		protected final float[] xPoints;
		protected final float[] yPoints;
		
		Polygon polygon = null;
		
		protected ArrayList<UnitForeground> children;
		
		protected UnitForeground(LithostratUnitClass unit, float[] xPoints, float[] yPoints){
			this.unit = unit;
			this.xPoints = xPoints;
			this.yPoints = yPoints;
			
			assert xPoints.length == yPoints.length;
			
			int[] ageInts = new int[4];
			int[] xInts = new int[4];
			for (int i = 0; i < 4; i++){
				// Ages are multiplied by 1e6 and x fractions by 100 before being truncated to
				// ints, so that Polygon's integer containment test keeps enough resolution. For
				// example, an age of 12.3456789 becomes 12345678.
				ageInts[i] = (int)(unit.getAge(i) * 1000000.0);
				xInts[i] = (int)(unit.getX(i) * 100.0f);
			}
			
			//integer polygon in scaled x/age space, used for containment checks
			polygon = new Polygon(xInts, ageInts, 4);	
		}
		
		/**Tests whether the child unit is recursively contained within this one
		 * and if so, adds it to the deepest child that contains it, or to this one.
		 * (Crude recursive overlap-checking, not very efficient!)
		 * 
		 * @param child
		 * @return true if the child was added
		 */
		protected boolean addChild(UnitForeground child){
			
			// Only a unit with a strictly deeper hierarchy level can be nested, which stops a unit
			// from being added into itself or into a sibling of the same level.
			if (child.unit.getHier() <= unit.getHier())
				return false;
			
			//use the child's top-left corner for the check; it may also
			//coincide exactly with this unit's top-left corner
			double childUWx = child.unit.getX(0) * 100;
			double childUWy = child.unit.getAge(0) * 1000000.0;
			// Polygon.contains treats the top-left vertex as outside, so an exact match on that
			// corner is accepted separately. A child that shares its parent's top-left corner is
			// still nested.
			if (!polygon.contains(childUWx, childUWy)
				&& 
					!((int)childUWx == polygon.xpoints[0] && 
						(int)childUWy == polygon.ypoints[0])
				)
				return false;
				
			if (children != null){
				//see if child fits inside any of current children, if so, add it there
				for (UnitForeground f : children)				
				    if (f.addChild(child))
						return true;				
			}
			
			//if it didn't fit into any existing children (and it has to be a
			//child of this element by now) add it as a new child
			if (children == null)
				children = new ArrayList<UnitForeground>();
			// Reaching this line means the child is inside this unit but inside none of its
			// children, so it becomes a direct child of this unit.
			children.add(child);			
			
			return true;						
		}
		
		protected float[][] draw(SBGraphics g, ChartProperties cp, Area parentArea, float x, float y){
			
			//all points offset into panel pixels
			float[] ixPoints = new float[4];
			float[] iyPoints = new float[4];
			System.arraycopy(xPoints, 0, ixPoints, 0, 4); 
			System.arraycopy(yPoints, 0, iyPoints, 0, 4); 
			for (int i = 0; i < 4; i++){
				ixPoints[i] += x;
				iyPoints[i] += y;
			}
			
			//create cache to allow for modification below
			float[] ixCache = new float[4];
			float[] iyCache = new float[4];
			System.arraycopy(ixPoints, 0, ixCache, 0, 4); 
			System.arraycopy(iyPoints, 0, iyCache, 0, 4); 
									
			//modify for unconformities if appropriate 
			if (parentArea != null){
				if (unit.getUBnd().isUnconformable()){
					iyPoints[0] -= 5;
					// The x shift follows the slope of the side edge so the moved corner stays on
					// that edge. A side edge with equal y values at both ends would make this a
					// division by zero.
					ixPoints[0] += 5 * (xPoints[0] - xPoints[3]) / (yPoints[3] - yPoints[0]);
					iyPoints[1] -= 5;
					ixPoints[1] -= 5 * (xPoints[2] - xPoints[1]) / (yPoints[2] - yPoints[1]);
				}
				if (unit.getLBnd().isUnconformable()){
					iyPoints[2] += 5;
					iyPoints[3] += 5;
				}
			}
			
			//set space and clip as necessary
			GeneralPath path = SBGraphics.createGeneralPath(ixPoints[0], iyPoints[0]);
			path.setWindingRule(GeneralPath.WIND_NON_ZERO);
			
			//need to fill unconformities separately, hence
			//getting the shape out... quite horrible - should find a 
			//better way to handle OCCs and unconformities			
			ArrayList<Shape> extraShapes = new ArrayList<Shape>();
			//top
			if (unit.getUBnd().isUnconformable() && parentArea == null)
				extraShapes.add(g.appendUnconf(path, ixPoints[0], ixPoints[1], iyPoints[0], iyPoints[1], false, true, true, false));						
			else
				SBGraphics.appendLine(path, ixPoints[1], iyPoints[1]);
			//bottom
			SBGraphics.appendLine(path, ixPoints[2], iyPoints[2]);
			if (unit.getLBnd().isUnconformable() && parentArea == null)
				extraShapes.add(g.appendUnconf(path, ixPoints[2], ixPoints[3], iyPoints[2], iyPoints[3], false, true, true, false));
			else
				SBGraphics.appendLine(path, ixPoints[3], iyPoints[3]);
			//left
			SBGraphics.appendLine(path, ixPoints[0], iyPoints[0]);
			
			Shape shape = path;
			if (parentArea != null){
				Area thisArea = new Area(path);
				thisArea.intersect(parentArea);
				shape = thisArea;
			}							
			
			if (PanelLithostratScheme.this.p.lithology && unit.getLithology() != null){
				g.setClip(shape);
				LithologyPattern.draw(unit.getLithology(), g, ixPoints, iyPoints, 4, false, null, true, true);	
				g.clearClip();
			} else if (PanelLithostratScheme.this.p.colours) {
				g.fillShape(shape, unit.getColour());
			}
			
			//boundaries + outside edges	
			g.setStroke(0.15f);			
			g.setColor(cp.foreground);
			
			//unconformities
			for (Shape extraShape : extraShapes)
				if (extraShape != null)
					g.drawShape(extraShape);
			
			// The side edges and boundaries use the cached, unshifted points, so outlines land on
			// the true geometry and not on the 5-pixel shifted one.
			g.drawLine(ixCache[0], iyCache[0], ixCache[3], iyCache[3]);
			g.drawLine(ixCache[1], iyCache[1], ixCache[2], iyCache[2]);
		
			// A nested unit with an unconformable boundary relies on the parent's clipped shape
			// for that edge, so the boundary is not drawn a second time here.
			if (parentArea == null || !unit.getUBnd().isUnconformable())
				drawBoundary(unit.getUBnd(), ixCache[0], ixCache[1], iyCache[0], iyCache[1], g, 0.15f);
			if (parentArea == null || !unit.getLBnd().isUnconformable())
				drawBoundary(unit.getLBnd(), ixCache[3], ixCache[2], iyCache[3], iyCache[2], g, 0.15f);			
			
			if (children != null){
				for (UnitForeground child : children){			
					
					//this is horrible and should be fixed...
					if ((unit.getUBnd().isUnconformable() && unit.getLine(true).ptLineDist(child.unit.getX(0), child.unit.getAge(0)) == 0.0)
						||
						(unit.getLBnd().isUnconformable() && unit.getLine(false).ptLineDist(child.unit.getX(3), child.unit.getAge(3)) == 0.0))
						child.draw(g, cp, new Area(shape), x, y);
					else
						child.draw(g, cp, null, x, y);					
				}
			} else {
				//draw text if no children
				
				g.setFont(cp.font, Font.PLAIN, cp.getFontSizePanel());
				
				String label = p.useAbrs && unit.getAbr() != null && !unit.getAbr().isEmpty() ? unit.getAbr() : unit.getName();
				float labelWidth = g.stringWidth(label);
				float labelHeight = g.stringHeightSB();
				
				float upperXdiff = Math.abs(xPoints[0] - xPoints[1]);
				float lowerXdiff = Math.abs(xPoints[3] - xPoints[2]);
				float labelX;
				// The label is centred on the narrower of the top and bottom edges. This keeps it
				// over the part of the unit that is present at both ends when the unit tapers.
				if (upperXdiff < lowerXdiff)
					labelX = ixPoints[0] + upperXdiff / 2 - labelWidth / 2;
				else
					labelX = ixPoints[3] + lowerXdiff / 2 - labelWidth / 2;
				
				float upperYmax = Math.max(yPoints[0], yPoints[1]);
				float lowerYmin = Math.min(yPoints[3], yPoints[2]);
				float labelY = y + upperYmax + Math.abs(lowerYmin - upperYmax) / 2 - labelHeight / 2;
				
				Rectangle rect = g.getRectangle(labelX, labelY, labelWidth, labelHeight);				
				Area test = new Area(shape);
				Area rectArea = new Area(rect);
				test.intersect(rectArea);
				// The label is drawn inside the unit only when its rectangle lies entirely within
				// the shape, that is, when intersecting with the shape leaves the rectangle
				// unchanged.
				if (test.equals(rectArea)){	
					
					//text will fit inside shape
					
					Color colour = unit.getColour();
					if (PanelLithostratScheme.this.p.lithology && unit.getLithology() != null){
						//draw background in colour of lithology pattern
						colour = unit.getLithology().getBackColour();
						g.setColor(colour);
						g.fillRect(labelX, labelY, labelWidth, labelHeight);
					}
					
					//want text to stand out from background
					if (ColourUtils.isSimilarColour(colour, cp.foreground))
						g.setColor(cp.background);
					else
						g.setColor(cp.foreground);
					
					//draw the text, don't rotate
					g.drawString(label, labelX, labelY + labelHeight);
					
				} else {
					
					//text won't fit inside unit, store on key and
					//write a marker at the unit's corner instead
					int key = cp.getKeyData().putText(label);
					// The key number is shown only when the key is visible. Otherwise only the
					// asterisk is drawn.
					g.drawString("*" + (cp.keyIsVisible() ? key : ""), 
							ixPoints[0], iyPoints[0] + cp.getFontSizePanel());
				}
	
			}
			
			// Returns the unshifted pixel corners so that callers see the unit's true outline.
			return new float[][]{ixCache, iyCache};
		}
		
		/**Find the deepest UnitForeground contained within this one
		 * containing given x,y values (in the same panel-local coordinates
		 * as xPoints and yPoints), or this one if no children.
		 * Recursive!
		 * 
		 * @param x
		 * @param y
		 * @return the deepest containing unit, or null if the point is outside this one
		 */
		protected UnitForeground containsPoint(float x, float y){
			
			// Uses the same x100 integer scaling for the point and the corners, so the precision
			// matches on both sides of the test.
			Point p = new Point((int)(x * 100f), (int)(y * 100f));
			
			int[] iyPoints = new int[4];
			int[] ixPoints = new int[4];
			for (int i = 0; i < xPoints.length; i++){
				ixPoints[i] = (int)(xPoints[i] * 100f);
				iyPoints[i] = (int)(yPoints[i] * 100f);
			}
			if (new Polygon(ixPoints, iyPoints, 4).contains(p)){
				if (children != null)
					for (UnitForeground child : children){
						UnitForeground childContainer = child.containsPoint(x, y);
						if (childContainer != null)
							return childContainer;
					}
				// When the point is inside this unit but inside none of its children, this unit is
				// the deepest container.
				return this;				
			}
			
			return null;			
		}
		
		@Override
		public String toString(){
			return unit.toString();
		}
	}
	
	/**Plots a label on either side of the core recording its
	 * hierarchical position
	 * 
	 * @param west
	 * @param g
	 * @param xpos
	 * @param y
	 * @param bp
	 * @param cp
	 * @param mode
	 * @throws SQLException 
	 * @throws SBException 
	 */
	private void drawLabel(boolean west, SBGraphics g, float xpos, float y, BlockProperties bp, ChartProperties cp, Chart.Mode mode) throws SQLException, SBException{
		
		PanelIGDSchemeProperties label = west ? p.labelWest : p.labelEast;
		
		List<RenderingSummary<IGDUnitBase>> labelDrawSummary = PanelIGDScheme.drawUnitsAge(g, xpos, y + getPanelHeaderHeight(cp, mode), bp, cp, mode, true, true, true, block, label, label.getWidth(), null);
		
		if (!west){
			//tracking of labels drawn is horrible... needs to be changed
			//labelDrawSummary easting values are currently local to this horizontal drawing operation,
			//need to convert them to panel-local values like the others
			float correction = getWidth(bp) - p.labelEast.getWidth();
			List<RenderingSummary<IGDUnitBase>> corrected = new ArrayList<RenderingSummary<IGDUnitBase>>();
			for (RenderingSummary<IGDUnitBase> s : labelDrawSummary)
				corrected.add(new RenderingSummary<IGDUnitBase>(s.getObject(), 
						s.getDrawnAreaOfChart(), 
						new Point2D.Float(s.getPanelOffset().x - correction, s.getPanelOffset().y)));
			drawnLabels.addAll(corrected);
		} else
			drawnLabels.addAll(labelDrawSummary);
		
		float fontSize = cp.getFontSizeHeader();
		g.setFont(cp.font, Font.PLAIN, fontSize);
		g.setColor(cp.foreground);
		// West columns are laid out left to right, starting from 0. East columns are laid out
		// right to left, starting from the full label width.
		float total = west ? 0 : label.getWidth();
		for (int i = 0; i < label.nHier(); i++){
			if (!label.plotHier(i))
				continue;
			if (!west)
				total -= label.hierWidth(i);
			g.drawStringVertical(IGDIntervalZone.getHierName(p.getScheme().getIGDType(), i + 1), 
					xpos + total + label.hierWidth(i) / 2 + g.stringHeightSB() / 2f,
					y + getPanelHeaderHeight(cp, mode) - fontSize);
			if (west)
				total += label.hierWidth(i);
			
			g.drawLine(xpos + total, y + getPanelCaptionHeight(cp, mode, true), 
					xpos + total, y + getPanelHeaderHeight(cp, mode));
		}
	}

	static void drawBoundary(IGDIntervalZone.Boundary type, float leftX, float rightX, float ypos1, float ypos2, SBGraphics g, float stroke) {
		float h = 1.75f;
		switch (type){
		case PROB:
			g.setDashStroke(stroke, 2.5f);	
			g.drawLine(leftX, ypos1, rightX, ypos2);
			break;
		case POSS:
			g.setDashStroke(stroke, 1f);	
			g.drawLine(leftX, ypos1, rightX, ypos2);
			break;			
		case UNCF:
		case QUNCF:
			g.setStroke(stroke);
			GeneralPath p;
			g.appendUnconf(p = SBGraphics.createGeneralPath(leftX, ypos1), leftX, rightX, ypos1, ypos2, false, true, true, false);
			g.drawShape(p);
			break;
		default:
			g.setStroke(stroke);
			g.drawLine(leftX, ypos1, rightX, ypos2);
			break;
		}
		g.setStroke(stroke);
	}

	@Override
	public float getWidth(BlockProperties bp) {
		return p.calcWidth();
	}

	@Override
	public Object getObject(float x, float y, ChartProperties cp,
			BlockProperties bp, float zoom) {
		
		try {
			
			//check for labels
			if (p.labelEast != null && x > getWidth(bp) - p.labelEast.getWidth())
				return findDrawnLabelAtPoint(new Point2D.Float(x, y));				
			if (p.labelWest != null){
				if (x < p.labelWest.getWidth())
					return findDrawnLabelAtPoint(new Point2D.Float(x, y));
				else
					x -= p.labelWest.getWidth();
			}
			
			// Rebuilds the foregrounds on every query. This also adds lithologies to the key when
			// the key is visible.
			List<UnitForeground> data = setData(cp, null, bp);
			for (UnitForeground unit : data){
				UnitForeground found = unit.containsPoint(x, y);
				if (found != null)
					return found.unit;				
			}
				
		} catch (SBException sbe){
			// The error message is returned in place of an object, so it appears as the tooltip
			// text.
			return sbe.getMessage();
		}
		
		return null;
	}

	private IGDUnitBase findDrawnLabelAtPoint(Point2D.Float point) {
		for (RenderingSummary<IGDUnitBase> drawnLabel : drawnLabels)
			if (drawnLabel.getDrawnAreaOfPanel().contains(point))
				return drawnLabel.getObject();
		return null;
	}

	@Override
	public String getTooltip(float x, float y, ChartProperties cp,	BlockProperties bp, float zoom) {
		Object o = null;
		if ((o=getObject(x, y, cp, bp, zoom)) != null)
			return o.toString();
		return null;
	}
	
	@Override
	protected String getCaption() {	
		return getLithostratCaption();
	}

	protected String getLithostratCaption() {		
		if (getPanelOcc() != null && getPanelOcc().getCaption() != null)
			return getPanelOcc().getCaption();
		else			
			return p.getScheme().toString();		
	}
	
	@Override
	public PanelLithostratSchemeProperties getProperties(){
		return p;
	}

	@Override
	public ChartBlock getBlock() {
		return block;
	}
	
	public IGDScheme getScheme(){
		return p.scheme;
	}

	@Override
	public void setProperties(PanelProperties p) {
		if (p instanceof PanelLithostratSchemeProperties)	
			this.p = (PanelLithostratSchemeProperties)p;
		else
			throw new IllegalArgumentException("Wrong type of properties for PanelLithostratScheme");
	}

}
