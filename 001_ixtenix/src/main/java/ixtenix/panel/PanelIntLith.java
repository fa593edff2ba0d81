/*
 * Draws an interpreted-lithology column for one well block: lithology intervals as patterned
 * rectangles, qualifiers and stringers placed by a stored percent of the column width, and
 * optionally a grain-size curve on a log scale in an adjoining column. Data comes from the block's
 * well, with grain size reloaded from the database, or, when the block has no well, from a sample
 * set built once into static fields and shared. drawBackground calls initLithology before drawing,
 * so list and gsl reflect the latest paint. getBndDepth, canInsertInterval, isWithinInterval and
 * the data-bound methods read that list, while getObject and fillWorkspaceWellData read the well's
 * intervals directly. The panel observes its well and turns lithology changes into data-changed
 * notices.
 */
package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.undo.AbstractUndoableEdit;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.LithologyPattern;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SBGraphics;
import ixtenix.core.WellBlock;
import ixtenix.correlation.CorrelationType;

import model2_1.GrainSizeDepth;
import model2_1.GrainSizeList;
import model2_1.LithBase;
import model2_1.LithInterval;
import model2_1.LithQualifier;
import model2_1.Lithdesc;
import model2_1.Lithology;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WsWell;

import util.SB;
import util.SBException;
import util.SbugsCompoundEdit;

public class PanelIntLith extends SBPanel implements Observer {
	private final WellBlock block;
	private PanelIntLithProperties properties;
	/**
	 * Intervals and qualifiers in the order the well supplies them. Several methods rely on that
	 * depth order and stop at the first item past a depth. Without a well this is the shared
	 * TEMPLATE_LITH object itself, not a copy.
	 */
	private LinkedList<LithBase> list;
	private GrainSizeList gsl;
	//Wentworth grain size cutoffs in mm
	static int nDunham = 6, nWentworth = 9;
	/**
	 * Nine Wentworth cutoffs but ten labels: label 0 sits at the axis edge and label i+1 at cutoff
	 * i, so 0.0625 is labelled "VF snd", the class that starts there.
	 */
	static float[] wentValue = {0.0039f, 0.0625f, 0.125f, 0.25f, 0.5f, 1, 2, 4, 64};
	static String[] wentText = {"Clay", "Silt", "VF snd", "F snd", "M snd.", "C snd.", "VC snd.", "Gran.", "Peb.", "Cobb."};
	//Dunham texture cutoffs
	static float[] dunhamValue = {0.025f, 0.2f, 0.8f, 3.2f, 10f, 32};
	/**
	 * Seven labels for six cutoffs, using the same one-place offset as the Wentworth arrays.
	 */
	static String[] dunhamText = {"Mdstn.", "Wckstn.", "Pckstn.", "Pckstn. (lean)", "Grnstn.", "Ftlstn.", "Rdstn."};

	/**
	 * Built lazily by the first panel without a well, then reused by every such panel.
	 */
	private static LinkedList<LithBase> TEMPLATE_LITH;
	private static GrainSizeList TEMPLATE_GSL;

	public PanelIntLith(PanelTemplate template, WellBlock block, PanelOcc occ) {
		// A null occurrence is replaced by a fresh PanelOcc keyed on the template's ID.
		super(template, (occ!=null)?occ:new PanelOcc(template.getID()));
		assert template.getType()==PanelType.INTLITH;
		this.block=block;
		// Assumes the template carries PanelIntLithProperties; any other type fails here with a
		// ClassCastException.
		this.properties=(PanelIntLithProperties)template.getProperties();
		init();
	}

	private void init() {
		if (block.getWell() != null) {
			// Lets update receive this well's change notices; a block without a well gets none.
			block.getWell().addWeakObserver(this);
		}
	}

	@Override
	public WellBlock getBlock() {
		return block;
	}

	/**
	 * Rebuilds list on each call. For a real well it also reloads grain size from the database and
	 * copies it into a new GrainSizeList. Errors are printed and swallowed, leaving whatever was
	 * added before the failure.
	 */
	private void initLithology() {
		try {
			list=new LinkedList<LithBase>();
			if (block.getWell() != null) {
				list.addAll(block.getWell().getLithIntervals());
				block.getWell().getGrainSize().load(getDb(), block.getWell().getWellID());
				gsl=new GrainSizeList(block.getWell().getGrainSize());
			}
			else {
				if (TEMPLATE_LITH == null) {
					// Both static fields are assigned before being filled, so if filling throws
					// partway, the partial sample stays and is not rebuilt on later calls, because
					// TEMPLATE_LITH is no longer null.
					initTemplateLithology(getDb(), TEMPLATE_LITH=new LinkedList<LithBase>(), TEMPLATE_GSL=new GrainSizeList());
				}
				list=TEMPLATE_LITH;
				gsl=TEMPLATE_GSL;
			}
		}
		catch (SQLException sql) {sql.printStackTrace();}
		catch (SBException sb) {sb.printStackTrace();}
	}

	//sample lithology and grain size shown when the block has no well
	static void initTemplateLithology(SBdb sbdb, List<LithBase> list, GrainSizeList gsl) throws SBException, SQLException {
		// Two adjacent sample intervals, 10–30 and 30–60, added in depth order, followed by
		// qualifiers at depths 20 and 40 that fall inside them.
		list.add(new LithInterval(sbdb, 10, 30, sbdb.getLithdesc().getLithology(1064)));
		list.add(new LithInterval(sbdb, 30, 60, sbdb.getLithdesc().getLithology(1000)));

		LithQualifier q = new LithQualifier(null);
		q.setTopDepth(20);
		q.setLithology(sbdb.getLithdesc().getLithology(3034));
		q.setAlignment('C');
		// xpos is a percent of the column width, so 30 places the symbol 30% across.
		q.setXpos(30);
		list.add(q);

		q = new LithQualifier(null);
		q.setTopDepth(40);
		q.setLithology(sbdb.getLithdesc().getLithology(3037));
		q.setAlignment('C');
		q.setXpos(70);
		list.add(q);

		q = new LithQualifier(null);
		q.setTopDepth(20);
		q.setLithology(sbdb.getLithdesc().getLithology(4010));
		// A left-aligned qualifier with no xpos set.
		q.setAlignment('L');
		list.add(q);

		// Samples every 2 depth units from 10 to 60: coarse values (0.1–0.8) over the upper
		// interval and fine values (at most 0.01) over the lower one, so the curve steps at the
		// shared boundary at 30.
		if (gsl != null) {
			gsl.add(new GrainSizeDepth(10d, .2f));
			gsl.add(new GrainSizeDepth(12d, .25f));
			gsl.add(new GrainSizeDepth(14d, .7f));
			gsl.add(new GrainSizeDepth(16d, .2f));
			gsl.add(new GrainSizeDepth(18d, .1f));
			gsl.add(new GrainSizeDepth(20d, .3f));
			gsl.add(new GrainSizeDepth(22d, .25f));
			gsl.add(new GrainSizeDepth(24d, .5f));
			gsl.add(new GrainSizeDepth(26d, .7f));
			gsl.add(new GrainSizeDepth(28d, .8f));
			gsl.add(new GrainSizeDepth(30d, .7f));
			gsl.add(new GrainSizeDepth(32d, .002f));
			gsl.add(new GrainSizeDepth(34d, .003f));
			gsl.add(new GrainSizeDepth(36d, .0025f));
			gsl.add(new GrainSizeDepth(38d, .002f));
			gsl.add(new GrainSizeDepth(40d, .001f));
			gsl.add(new GrainSizeDepth(42d, .003f));
			gsl.add(new GrainSizeDepth(44d, .0025f));
			gsl.add(new GrainSizeDepth(46d, .001f));
			gsl.add(new GrainSizeDepth(48d, .002f));
			gsl.add(new GrainSizeDepth(50d, .01f));
			gsl.add(new GrainSizeDepth(52d, .002f));
			gsl.add(new GrainSizeDepth(54d, .001f));
			gsl.add(new GrainSizeDepth(56d, .0025f));
			gsl.add(new GrainSizeDepth(58d, .0035f));
			gsl.add(new GrainSizeDepth(60d, .0025f));
		}
	}

	@Override
	public PanelIntLithProperties getProperties() {
		return properties;
	}

	@Override
	public void setProperties(PanelProperties prop) {
		// Only PanelIntLithProperties is accepted; anything else, including null, raises
		// IllegalArgumentException.
		if (prop instanceof PanelIntLithProperties) properties=(PanelIntLithProperties)prop;
		else throw new IllegalArgumentException("Attempt to set panel interpreted lithology properties to " + prop);
	}

	@Override
	public void drawBackground(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode) {
		// True when bp is the block's own properties, or when bp's minimum lies within 0.01 of the
		// block top. The first column is then tested for visibility from its header, and later
		// columns from the scaled depth of their start.
		boolean firstOrOnly = (bp==block.getProp() || Math.abs(bp.getMin() - block.getTopDepth()) < 0.01);  //first, or only column for this well
		// When off-screen, lithologies are still loaded into the visible key so the legend lists
		// them, and drawing is then skipped.
		if (!g.isVisible(x, (firstOrOnly?0:block.scaleDepth(bp.getNormal()?bp.getMin():bp.getMax()))+y+getPanelHeaderHeight(cp, mode), getWidth(bp), bp.getHeight() )) {
			if (cp.key != null && cp.keyIsVisible()) {
				initLithology();
				for (LithBase base : list) {
					cp.getKeyData().putLithology(base);
				}
			}
			return;
		}
		g.setStroke(0.2f);
		initLithology();
		if (properties.grainSizeColumn.show()) drawGrainSizeHeader(g, x, y, cp, mode, properties.width, properties.grainSizeColumn.width());
		float topDepth, baseDepth;
		// The block's own properties use the whole block range; other properties describe a split
		// column and supply their own min and max.
		if (bp==block.getProp()) {
			topDepth=block.getTopDepth();
			baseDepth=block.getBaseDepth();
		}
		else {
			topDepth=bp.getMin();
			baseDepth=bp.getMax();
		}
		// Passing a null grain-size list selects the plain-pattern branch in drawLithology.
		drawLithology(g, x, y, cp, bp, mode, list, properties.width, properties.grainSizeColumn.width(), block, properties.drawQualifiers, (properties.grainSizeColumn.show()?gsl:null), topDepth, baseDepth, block);
	}

	@Override
	public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
			EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) {
		// Nothing is painted here; all drawing happens in drawBackground, and this only advances x
		// by the panel width.
		return x + getWidth(bp);
	}

	@Override
	protected String getCaption() {
		return (getPanelOcc() != null && getPanelOcc().getCaption() != null) ? getPanelOcc().getCaption() : "Lithology";
	}

	@Override
	protected String getSubCaption() {
		String lithTitle=null;
		// The subcaption is null unless the grain-size column is shown.
		if (properties.grainSizeColumn.show()) lithTitle="and Grain Size";
		return lithTitle;
	}

	private void drawGrainSizeHeader(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode mode, float panelWidth, float gsWidth) {
		float yTop = y + getPanelHeaderHeight(cp, mode), yBase= yTop + block.scaleDepth(block.getBaseDepth());
		float tickHeight=5f;
		// A grain-size column narrower than 36 uses the small font so the vertical labels fit.
		g.setFont("Ariel", Font.PLAIN, (gsWidth<36?cp.getFontSizeSmall():cp.getFontSize()));
		g.setStroke(0.2f);
		//dunham or wentworth label
		g.drawLine(x + panelWidth, yTop, x + panelWidth, yTop-tickHeight);
		g.setColor(cp.foreground);
		g.drawStringVertical((properties.dunham?dunhamText[0]:wentText[0]), x+panelWidth+g.stringHeightSB()/2, yTop-tickHeight-0.5f);
		//Data Axis
		g.setColor(Color.LIGHT_GRAY);
		g.drawLine(x + panelWidth, yTop, x + panelWidth, yBase);

		// Each cutoff gets a grey grid line, a tick and a label. The x offset is
		// (log10(size)+3)*gsWidth/5, so 0.001 mm maps to the column's left edge and 100 mm to its
		// right edge. For example, 0.25 mm with gsWidth 50 gives (-0.602+3)*10 ≈ 24.
		for (int i =0; i<(properties.dunham?dunhamValue.length:wentValue.length); i++) {
			//Axis scale - log base 10 of the cutoff
			float xpos = x + panelWidth + (float)((Math.log10(properties.dunham?dunhamValue[i]:wentValue[i])+3)*gsWidth/5);
			g.setColor(Color.LIGHT_GRAY);
			g.drawLine(xpos, yTop, xpos, yBase);
			g.setColor(cp.foreground);
			g.drawLine(xpos, yTop, xpos, yTop-tickHeight);
			g.drawStringVertical((properties.dunham?dunhamText[i+1]:wentText[i+1]), xpos+g.stringHeightSB()/2, yTop-tickHeight-0.5f);
		}
	}

	/**
	 * Walks lithList in depth order and breaks at the first interval whose top lies below
	 * baseDepth. Intervals are clipped to topDepth..baseDepth. Qualifiers are drawn only when
	 * qualifiers is true and are filtered against the whole well block. wellBlock scales depths,
	 * and block only sets the header height.
	 */
	static void drawLithology(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode, List<LithBase> lithList, float columnWidth, float gsWidth, WellBlock wellBlock, boolean qualifiers, GrainSizeList gsl, float topDepth, float baseDepth, ChartBlock block) {
		float colTop=y+getPanelHeaderHeight(cp, mode, block);
		for (LithBase base : lithList) {
			if (base instanceof LithInterval) {
				LithInterval interval=(LithInterval)base;
				if (interval.getTopDepth()>baseDepth) break;
				float yTop = colTop+wellBlock.scaleDepth((float) interval.getTopDepth());
				if (interval.getTopDepth() < topDepth) {
					// Skips an interval that ends above the visible range; one that straddles it
					// is clipped to its top.
					if (interval.getBaseDepth() < topDepth) continue; //lithInterval completely above this block
					yTop=colTop+wellBlock.scaleDepth(topDepth);
				}
				float yBase = colTop + wellBlock.scaleDepth((float) interval.getBaseDepth());
				if (interval.getBaseDepth() > baseDepth) {
					yBase = colTop + wellBlock.scaleDepth(baseDepth);
				}
				//swap if top and base are reversed
				if (yTop > yBase) {
					float temp = yTop;
					yTop = yBase;
					yBase = temp;
				}
				// Rectangle corners run clockwise from top-left; indices 1 and 2 are the right
				// edge's top and base, which anchor the grain-size polygon.
				float[] xPoints= {x, x+columnWidth, x+columnWidth, x};
				float[] yPoints= {yTop, yTop, yBase, yBase};

				if (cp.key!=null) cp.getKeyData().putLithology(base);
				if (gsl != null) {
					List<GrainSizeDepth> newDepths=new LinkedList<GrainSizeDepth>();
					// Picks the samples at the interval's top or base (within 0.001) or strictly
					// inside it, and stops at the first sample below the base. With the sample
					// data, both 10–30 and 30–60 take the sample at 30.
					for (GrainSizeDepth gsd: gsl) {
						if (Math.abs(((LithInterval) base).getTopDepth()-gsd.getDepth()) < 0.001
								|| Math.abs(((LithInterval) base).getBaseDepth()-gsd.getDepth()) < 0.001
								|| (gsd.getDepth() > ((LithInterval) base).getTopDepth() && gsd.getDepth() < ((LithInterval) base).getBaseDepth()) ) newDepths.add(gsd);
						if (gsd.getDepth()>((LithInterval) base).getBaseDepth()) break;
					}
					// At least two samples are needed for a curve; otherwise the plain pattern is
					// drawn with a foreground outline.
					if (newDepths.size()>1) {
						// Polygon from the right edge's top, through one vertex per sample, to the
						// right edge's base. Filled with the lithology's back colour, it shades
						// the area between the column and the grain-size curve.
						float[] xPs=new float[newDepths.size()+2];
						float[] yPs=new float[newDepths.size()+2];
						xPs[0]=xPoints[1];
						yPs[0]=yPoints[1];
						for (int i=1; i<(newDepths.size()+1); i++) {
							xPs[i]=x+columnWidth+(float)((Math.log10(newDepths.get(i-1).getGrainSize())+3)*gsWidth/5);
							// A vertex that maps left of x=0 is pulled back to the column's right
							// edge.
							if (xPs[i]<0) xPs[i]=xPs[0];
							yPs[i]=y+getPanelHeaderHeight(cp, mode, block)+wellBlock.scaleDepth((float) newDepths.get(i-1).getDepth());
						}
						xPs[newDepths.size()+1]=xPoints[2];
						yPs[newDepths.size()+1]=yPoints[2];
						
						g.setColor(interval.getLithology().getBackColour());
						g.fillPolygon(xPs, yPs, xPs.length);
						LithologyPattern.draw(interval.getLithology(), g, xPoints, yPoints, 4, false, null, false);   //draw lithology pattern
						g.setColor(cp.foreground);
						g.setStroke(0.1f);  //hairline
						g.drawLine(xPoints[0], yPoints[0], xPoints[1], yPoints[1]);
						g.drawPolyline(xPs, yPs, xPs.length, true);
						g.drawLine(xPoints[2], yPoints[2], xPoints[3], yPoints[3]);
					}
					else {
						LithologyPattern.draw(interval.getLithology(), g, xPoints, yPoints, 4, false, cp.foreground, false);
					}
				} else { //!show grain size
					// Without grain size, the pattern is drawn only when its rectangle is visible.
					if (g.isVisible(xPoints[0], yPoints[0], xPoints[1]-xPoints[0], yPoints[2]-yPoints[1])) LithologyPattern.draw(interval.getLithology(), g, xPoints, yPoints, 4, false, cp.foreground, false);
				}

			}
			else if (qualifiers) {
				LithQualifier qual=(LithQualifier)base;
				// Qualifiers outside the well block's full range are skipped, even if they fall
				// inside a split column's range.
				if (qual.getTopDepth()<wellBlock.getTopDepth()) continue;
				if (qual.getTopDepth() > wellBlock.getBaseDepth()) continue;
				if (cp.key!=null) cp.getKeyData().putLithology(base);
				float yTop = colTop+wellBlock.scaleDepth((float) qual.getTopDepth());
				float xPos=0f;
				switch (qual.getType()) {
				case 'A': case 'Q': //Accessory or qualifier
					// Converts the percent to x: xpos 30 in a 100-wide column gives x+30. A symbol
					// within its own width of either edge is moved inward so it stays in the
					// column.
					xPos=x+(qual.getXpos()/100)*columnWidth;
					if (Math.abs(xPos-x) < qual.getLithology().getWidth()) xPos=x+qual.getLithology().getWidth()/2;
					else if (x+columnWidth-xPos < qual.getLithology().getWidth()) xPos=x+columnWidth-qual.getLithology().getWidth()/2;
					LithologyPattern.draw(qual.getLithology(), g, xPos, yTop, false, false, false);
					break;
				case 'S': //Stringer, xpos is its width in percent of the column
					char alignment=qual.getAlignment();
					float width = qual.getXpos();
					// Stringers wider than 100% are capped at the full width and left-aligned.
					if (width > 100) {
						width = 100;
						alignment='L';
					}
					// Example: width 30, 'C', column 100 gives xPos = x+50-15 = x+35 and a drawn
					// width of 30. Any other alignment leaves xPos at 0.
					switch (alignment) {
					case 'C': xPos=x + columnWidth/2 - (width/2)/100 * columnWidth;
					break;
					case 'L': xPos=x;
					break;
					case 'R': xPos=x + columnWidth - width/100 * columnWidth;
					default:
					}
					width=(width/100)*columnWidth;
					LithologyPattern.drawStringer(qual.getLithology(), g, xPos, yTop, width, false, false, false);
					break;
				default:
				}
			}
		}

	}

	@Override
	public float getWidth(BlockProperties bp) {
		// The lithology column plus the grain-size column, whose width is added whether or not it
		// is shown.
		return properties.width + properties.grainSizeColumn.width();
	}

	@Override
	public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
		// A first pass returns a qualifier within the depth bracket and a 4% horizontal bracket,
		// so qualifiers win over the interval beneath them. A second pass returns the interval
		// strictly containing the depth, so exact boundaries match nothing.
		float depth = block.getDepth(y,  bp);
		float bracket=block.getBracket(1.25f, zoom, depth);
		float width_bracket=4f;  //bracket in percentage
		try {
			for (LithBase base : block.getWell().getLithIntervals()) {
				if (base.getTopDepth()>(depth+bracket)) break;
				if (base instanceof  LithQualifier) {
					LithQualifier qual=(LithQualifier)base;
					if (Math.abs(qual.getTopDepth() - depth) < bracket) {
						// The click x is converted to a percent of the lithology column width,
						// to compare with the stored xpos percent.
						float xpos=(x/properties.width)*100;
						float lhs=0f;
						switch (Lithdesc.getLithType(qual.getType())) {
						case QUALIFIER: case ACCESSORY:
							if (Math.abs(qual.getXpos() - xpos) < width_bracket) return qual;
							break;
						case STRINGER:
							switch (qual.getAlignmentType()) {
							case LEFT: lhs=0f;
							break;
							// A centred stringer starts at 50 minus half its width: xpos 30 gives
							// lhs 35, so clicks between 31% and 69% hit it.
							case CENTRE: lhs=50-qual.getXpos()/2;
							break;
							case RIGHT: lhs=100-qual.getXpos();
							break;
							default: assert false;
							}
							if (xpos > (lhs-width_bracket) && xpos < (lhs+qual.getXpos()+width_bracket)) return qual; 
							break;
						default:
						}
					}
				}
			}
			for (LithBase base : block.getWell().getLithIntervals()) {
				if (base instanceof LithInterval) {
					LithInterval interval = (LithInterval)base;
					if (depth>interval.getTopDepth() && depth < interval.getBaseDepth()) return interval;
				}
			}
		}
		catch (SQLException sql) {sql.printStackTrace();}
		return null;
	}

	@Override
	public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
		float depth = block.getDepth(y,  bp);
		// Returns null outside the block's range or when there is no well.
		if (depth<block.getTopDepth() || depth>block.getBaseDepth()) return null;
		else if (block.getWell()==null) return null;
		else {
			String depthString=SB.getDepthString(depth, block.getProp().getUnits(), 1, block.getWell().getType());
			Object obj = getObject(x, y, cp, bp, zoom);
			if (obj!=null) {
				if (obj instanceof LithInterval) {
					LithInterval lith = (LithInterval)obj;
					float bracket=block.getBracket(1.25f, zoom, depth);
					// A hit near an interval's top or base shows that boundary to two decimals,
					// prefixed "Bnd:", in place of the interval description.
					if (Math.abs(lith.getTopDepth() - depth) < bracket) depthString = "Bnd: " + SB.getDepthString(lith.getTopDepth(), block.getProp().getUnits(), 2, block.getWell().getType());
					else if (Math.abs(lith.getBaseDepth() - depth) < bracket) depthString = "Bnd: " + SB.getDepthString(lith.getBaseDepth(), block.getProp().getUnits(), 2, block.getWell().getType());
					else depthString+=" " + lith.toString();
				}
				else if (obj instanceof LithQualifier) depthString+=" " + obj.toString();
			}
			return depthString;
		}
	}

	/**
	 * Uses the list from the last initLithology. It returns the first interval whose top, checked
	 * before its base, lies within the zoom-dependent bracket, and null when none does.
	 */
	public Double getBndDepth(float y, float zoom) {
		float depth = block.getDepth(y,  null);
		for (LithBase base : list) {
			if (base instanceof LithInterval) {
				LithInterval lith = (LithInterval)base;
				float bracket=block.getBracket(1.25f, zoom, depth);
				if (Math.abs(lith.getTopDepth() - depth) < bracket) return lith.getTopDepth();
				else if (Math.abs(lith.getBaseDepth() - depth) < bracket) return lith.getBaseDepth();
			}
		}
		return null;
	}

	public double getDepth(float y) {
		float depth = block.getDepth(y,  null);
		// Returns 0 for depths on or outside the block limits.
		if (depth > block.getTopDepth() && depth < block.getBaseDepth()) return depth;
		else return 0;
	}

	@Override
	public String toString() {
		return "Interpreted Lithology";
	}

	/**
	 * Converts the click to a depth and a percent of the lithology width, then has the well build
	 * the insertion. The edits are applied before returning, so the caller receives an edit that
	 * is already done, for undo.
	 */
	public AbstractUndoableEdit insertQualifier(Lithology qual, float xpos, float ypos) throws SBException, SQLException {
		assert qual.isQual();
		double depth=block.getDepth(ypos, null);
		// The insert position is stored as a percent of the lithology column width.
		float x=(xpos/properties.width)*100;
		LithQualifier.Builder builder = new LithQualifier.Builder(getDb(), depth, qual).xPos(x);
		SbugsCompoundEdit edit = block.getWell().addLithInterval(builder);
		edit.doEdits();
		return edit;
	}

	/**
	 * return true if ypos is between last interval base and top of next interval
	 */
	public boolean canInsertInterval(float ypos) {
		// Only a gap strictly between one interval's base and the next interval's top qualifies.
		// Adjacent intervals such as 10–30 and 30–60 leave no gap, and depths above the first or
		// below the last interval return false.
		double depth=block.getDepth(ypos, null);
		LithInterval lastInterval=null;
		for (LithBase base : list) {
			if (base instanceof LithInterval) {
				LithInterval interval=(LithInterval)base;
				if (lastInterval==null) {
					lastInterval=interval;
					continue;
				}
				if (depth > lastInterval.getBaseDepth() && depth < interval.getTopDepth()) {
					return true;
				}
				lastInterval=interval;
			}
		}
		return false;
	}

	/**
	 * return true if ypos is within interval
	 */
	public boolean isWithinInterval(float ypos) {
		double depth=block.getDepth(ypos, null);
		for (LithBase base : list) {
			if (base instanceof LithInterval) {
				LithInterval interval=(LithInterval)base;
				if (depth > interval.getTopDepth() && depth < interval.getBaseDepth()) return true;
			}
		}
		return false;
	}

	@Override
	public void update(Observable o, Object arg) {
		if (o instanceof Well) {
			if (o==block.getWell()) {
				// Only notices carrying a LithBase, or the LithBase class itself, mark the panel
				// changed; other notices from the well are ignored.
				if (arg instanceof LithBase || arg==LithBase.class) {
					setDataChanged();
					notifyListeners();
				}
			}
			else {assert false;}//well of occ and block different!
		}
		else super.update(o, arg);
	}

	@Override
	public boolean hasData(BlockProperties bp) {
		// A list not yet loaded by a draw is treated as having data.
		if (list==null) return true;
		return !list.isEmpty();
	}

	@Override
	public Float getDataBound(boolean upper) {
		if (list == null || list.isEmpty()) return null;
		// The upper bound is the first item's top, relying on depth order. The lower bound scans
		// every item, using an interval's base or a qualifier's top; the sample data gives max(30,
		// 60, 20, 40, 20) = 60.
		if (upper) return (float)list.getFirst().getTopDepth();
		else {
			Double bound=null;
			for (LithBase lith : list) {
				double val=(lith instanceof LithInterval?((LithInterval)lith).getBaseDepth():lith.getTopDepth());
				if (bound==null || val>bound) bound=val;
			}
			return bound!=null?bound.floatValue():null;
		}
	}

	@Override
	public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
		// Copies the well's items that overlap the block into the workspace well. Intervals
		// straddling the block top are kept, qualifiers above it are dropped, and the scan stops
		// past the base. Data type 21 is recorded only when something was copied.
		WsWell wsWell=(WsWell)ws.getWell(block.getWell().getWellID());
		float topDepth=block.getTopDepth();
		float baseDepth=block.getBaseDepth();
		List<LithBase> toFill=new LinkedList<LithBase>();
		for (LithBase li : block.getWell().getLithIntervals()) {
			if (li.getTopDepth()>baseDepth) break;
			if (li.getTopDepth()<topDepth) {
				if (!(li instanceof LithInterval)) continue; //qualifier above the block
				else if (!(((LithInterval) li).getBaseDepth()>topDepth)) continue; //interval ends above the block
			}
			toFill.add(li);
		}
		if (!toFill.isEmpty()) {
			wsWell.fillLithology(toFill);
			dataTypes.add(21);
		}
	}
}
