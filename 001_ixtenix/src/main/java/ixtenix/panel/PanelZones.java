/*
 * Draws a well's interpreted zone intervals as one or more depth columns, with optional
 * disconformity lines and a comments column, and also renders them as HTML table rows. setData
 * reads the interpretation's column map and caches one list of DrawZone per column (real zones
 * plus uncoloured gap zones), along with matching column titles and any disconformities. draw,
 * drawBackground, getObject, getWidth and the new-zone helpers read that cache rather than
 * querying the interpretation again. Drawing runs draw → drawColumn → drawColumnIntervals →
 * drawInterval, which fills and outlines each interval and fits its names and boundary depths
 * inside it. As an observer of the WellInterp, the panel marks its data changed when relevant
 * zones, column maps or comments change.
 */
package ixtenix.panel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SBGraphics;
import ixtenix.core.WellBlock;
import ixtenix.correlation.CorrDrawUtils;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.DimensionF;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.graphics.text.ITextMeasurer;
import ixtenix.graphics.text.SBFont;
import ixtenix.graphics.text.TextDirection;
import ixtenix.graphics.text.TextSettings;
import ixtenix.graphics.text.TextWrapper;
import ixtenix.graphics.text.VerticalAlignment;
import ixtenix.panel.panelZones.PanelZoneBoundary;
import ixtenix.util.ChartObject;
import ixtenix.util.DrawZone;
import ixtenix.util.DrawingUtils;

import model2_1.Fault;
import model2_1.IGDColMap;
import model2_1.IGDInterval;
import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnitBase;
import model2_1.Intcom;
import model2_1.InterpHdr;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SampleType;
import model2_1.Smpdtl;
import model2_1.WellInterp;
import model2_1.WsWell;

import util.ColourUtils;
import util.DepthUtils;
import util.RectUtils;
import util.SBException;
import util.exception.StackError;

/**
 * Implements Observer so that the weak registration made in init lets update receive change
 * notifications from the WellInterp.
 */
public class PanelZones extends SBPanelHTML implements Observer {
	private final WellBlock block;
	private PanelZonesProperties p;
	/**
	 * Horizontal spacing between the vertical hatch lines that fillGap draws in gaps. It is static
	 * and not final, so a change affects every panel.
	 */
	public static float HATCH_SIZE = 1;
	/**
	 * Prefix of the label handed to PanelZoneBoundary when a hit falls near a zone's top or base
	 * boundary.
	 */
	public static final String BND_PREFIX = "Bnd: ";
	/**
	 * Drawing units by which a small interval is grown above and below. getObject also adds it to
	 * the hit bracket for small zones.
	 */
	private static final float smallZoneExpansion = 2.5f;
	/**
	 * Length of the correlation tick marks drawn inward from each panel edge for correlation types
	 * that are not drawn across the panel.
	 */
	private static final float CORR_TICK_SIZE = 3f;
	private static final Logger log = Logger.getLogger(PanelZones.class.getName());
	/**
	 * Lower limit for the font size of boundary depth labels. It is used whenever the chart's XS
	 * size is smaller.
	 */
	private static final float MIN_DEPTH_FONT_SIZE = 1.1f;
	/**
	 * Inset that RectUtils.makeSmallerRect applies to each interval's text box before names and
	 * depths are fitted.
	 */
	private static final float INTERVAL_BOX_PADDING = 0.1f;
	/** One list of DrawZones per drawn column */
 	private LinkedList<LinkedList<DrawZone>> drawZones;
 	/**
 	 * Fault chart objects whose sample is neither the top nor the base of any included zone. It is
 	 * null when there are none or the option is off.
 	 */
 	private LinkedList<ChartObject> disconformities;
 	/**
 	 * One title per entry of drawZones, at the same index. It is filled by setData or
 	 * setTemplateData.
 	 */
 	private String [] colTitles;

	public PanelZones(PanelTemplate template, PanelOcc occ, WellBlock block) throws SQLException,
			SBException {
		// A panel created without an occurrence gets a new PanelOcc built from the template's ID.
		super(template, occ != null ? occ : new PanelOcc(template.getID()));
		this.block = block;
		// The cast assumes the template carries PanelZonesProperties. Any other type fails here
		// with a ClassCastException.
		this.p = (PanelZonesProperties)template.getProperties();
		init();
	}

	/**
	 * Loads the well's interpretations, picks the one this panel shows, loads its data and
	 * registers this panel as a weak observer. Template blocks have no well, so they skip all of
	 * this.
	 */
	private void init() throws SQLException, SBException {
		// Template data has no well; it is set when drawn
		if(block.getWell() != null) {
			block.getWell().loadInterps();
			WellInterp interp = block.getWell().getInterp(getInterpID(block));
			block.getWell().loadInterp(interp);
			interp.addWeakObserver(this); // we need to know when igd zones are added or changed or the pickcolumns change
		}
	}

	@Override
	public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
		Object obj = getObject(x, y, cp, bp, zoom);
		if(obj != null) {
			return obj.toString();
		}
		return null;
	}
	
	@Override
	public String toString() {
		// The caption is the IGD type name plus " : " and the interpretation text when one is
		// available, giving a result such as "Name : interp".
		String string = IGDInterval.getIGDName(getIGDType());
		String interpString = getInterpString();
		string += interpString != null ? (" : " + interpString) : "";
		
		return string;
	}
	
	/**
	 * Uses the well's interpretation when the block has a well, and otherwise looks the
	 * interpretation up by ID in the database. String concatenation turns a null interpretation
	 * into the text "null", so only an exception leaves the result null.
	 */
	String getInterpString() {
		String interpString = null;
		try {
			if(block.getWell() != null) {
				interpString = ""+block.getWell().getInterp(getInterpID(block));
			} else {
				interpString = ""+getDb().getInterp(getInterpID());
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return interpString;
	}

	/**
	 * Get the nearest sample within a distance depending on the zoom
	 * @param x
	 * @param y
	 * @param zoom
	 * @param cp
	 * @return nearest sample, or null
	 */
	public Sample getSample(float x, float y, float zoom, ChartProperties cp) {
		// The search distance passed on is 2500/zoom, so it narrows as the chart zooms in: zoom 2
		// gives 1250 and zoom 10 gives 250.
		float depth = block.getDepth(y);
		try {
			return block.getWell().getSampleNearest(depth, 2500/zoom, cp.correctDepths, cp.correctCuttings);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Get nearest sample within the MD limits
	 * @param y
	 * @param cp
	 * @return nearest sample, or null
	 */
	public Sample getNearestSampleWithinBounds(float y, ChartProperties cp) {
		// The depth is computed with the block's own properties. A click outside the block's MD
		// limits returns null before any sample lookup.
		float depth = block.getDepth(y, block.getProp());
		float minDepth = block.getMDLimit(true);
		float maxDepth = block.getMDLimit(false);
		if (depth < minDepth || depth > maxDepth) {
			return null;
		}
		try {
			return block.getWell().getSampleNearestWithinRange(depth, cp.correctDepths, cp.correctCuttings,
					minDepth, maxDepth);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Get nearest boundary
	 * @param x
	 * @param y
	 * @param zoom
	 * @param cp
	 * @param bp
	 * @return sample of the boundary, or null
	 */
	public Sample getBoundarySample(float x, float y, float zoom, ChartProperties cp, BlockProperties bp) {
		// Only a PanelZoneBoundary hit yields a sample. A click inside a zone body, on a comment
		// or on empty space returns null.
		try {
			Object o = getObject(x,y,cp,bp,zoom);
			if (o instanceof PanelZoneBoundary) {
				return ((PanelZoneBoundary)o).getSample();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns every zone of this panel's IGD type in the shown interpretation, across all columns.
	 * Throws SBException when the well has no such interpretation.
	 */
	List<IGDIntervalZone> getIGDList() throws SBException, SQLException {
		WellInterp wellInterp = block.getWell().getInterp(getInterpID(block));
		if(wellInterp == null) throw new SBException("Well interp null in PanelZones");
		return wellInterp.getIGDList(getIGDType());
	}
	
	/**
	 * Returns the zones of one column. The column map gives that column's minimum and maximum
	 * hierarchy levels, and the interpretation filters zones to that range. setData numbers
	 * columns from 1. Throws when there is no column map.
	 */
	List<IGDIntervalZone> getIGDList(int column) throws SBException, SQLException {
		WellInterp wellInterp = block.getWell().getInterp(getInterpID(block));
		IGDColMap colmap = block.getWell().getInterp(getInterpID(block)).getColMap(block.getWell().getWellID(), getIGDType());
		if(wellInterp == null) throw new SBException("Well interp null in PanelZones");
		if(colmap != null) {
			return wellInterp.getIGDList(getIGDType(), 0, colmap.getMinhier(column), colmap.getMaxhier(column) );
		}
		throw new SBException("Colmap is null in PanelZones");
	}

	@Override
	public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
		if (drawZones == null || drawZones.isEmpty()) {
			return null;
		}
		// Three brackets are worked out here. depth is the click depth; depthBracket comes from
		// the block for smallZoneExpansion at this zoom; smallZoneDepthBracket is the depth
		// spanned by smallZoneExpansion drawing units below y.
		float depth = block.getDepth(y, bp);
		float depthBracket = block.getBracket(smallZoneExpansion, zoom, depth);
		float smallZoneDepthBracket = block.getDepth(y + smallZoneExpansion, bp) - depth;
		// The screen bracket shrinks with zoom, so 2.5/zoom gives 1.25 at zoom 2. Small zones add
		// the fixed SMALL_BRACKET on top of it.
		float BRACKET = smallZoneExpansion / zoom;
		float SMALL_BRACKET = smallZoneExpansion;
		float columnXMax = 0;
		Object returnObject = null;
		// The label lets the first hit end the search across all columns at once.
		l1: for (LinkedList<DrawZone> list : drawZones) {
			float xMin = columnXMax;
			columnXMax += getColumnWidth();
			// The test is x > xMin and x <= columnXMax, so an x exactly on a column's left edge
			// belongs to the column before, and x = 0 belongs to none.
			if (x > xMin && x <= columnXMax) {
				// In the correct column - 
				Iterator<DrawZone> it = list.iterator();
				List<DrawZone> zones = new ArrayList<DrawZone>();
				while(it.hasNext()) {
					DrawZone zone = it.next();
					// Gap zones carry no object, so they are never returned as hit targets.
					if (zone.getObject() == null) continue;
					zones.add(zone);
				}
				Collections.sort(zones, new Comparator<DrawZone>() {
					@Override
					public int compare(DrawZone z1, DrawZone z2) {
						return Double.compare(z2.getBaseDepth(), z1.getBaseDepth());
					}
				});
				// Small zones are expanded on the chart so their edges may overlap neighbouring zones;
				// sort by base depth to get the lowest first, because that's what 
				// you see, and may want to click on
				for (DrawZone zone : zones) {
					float bracket = BRACKET; // do not change BRACKET
					// y against topPos and basePos
					float toppos = bp.getNormal() ? zone.getYTop() : zone.getYBase();
					float basepos = bp.getNormal() ? zone.getYBase() : zone.getYTop();
					boolean small = getSmall(zone, cp.getFontSize(p.fontSize));
					// Small zones get the wider bracket. At zoom 2, a normal zone is hit within
					// 1.25 of its edges and a small one within 1.25 + 2.5 = 3.75.
					bracket = small ? (bracket + SMALL_BRACKET) : bracket;
					if (y > toppos - bracket && y < basepos + bracket) {
						// For a section other than the block's own properties, the click depth
						// must also lie within the zone's depths; otherwise the search moves on to
						// the next zone.
						if (bp != block.getProp() && (depth > zone.getBaseDepth()
								|| depth < zone.getTopDepth())) {
							continue;
						}
						if (zone.getObject() != null) {
							IGDIntervalZone z = (IGDIntervalZone) zone.getObject();

							// Including smallZoneExpansion makes up for the effect produced by zones being 
							// materially larger on the diagram. This is just to be more generous with the 
							// effective size available for identifying a boundary
							float upperBoundaryTopY = (float) (zone.getTopDepth() 
								- depthBracket - (small ? smallZoneDepthBracket : 0f));
							float upperBoundaryBaseY = (float) (zone.getTopDepth() 
									+ depthBracket - (small ? smallZoneDepthBracket : 0f));
							float lowerBoundaryTopY = (float) (zone.getBaseDepth() 
									- depthBracket + (small ? smallZoneDepthBracket : 0f));
							float lowerBoundaryBaseY = (float) (zone.getBaseDepth() 
									+ depthBracket + (small ? smallZoneDepthBracket : 0f));
							// If the click is close to one of the boundaries the object returned is a PanelZoneBoundary,
							// elsewhere it's the zone itself
							if (upperBoundaryTopY < depth && upperBoundaryBaseY > depth) {
								returnObject = new PanelZoneBoundary(z, z.getTopSample(), BND_PREFIX 
										+ z.getTopSample().toString(bp.getUnits()) + " " + z.getTopBnd());
								break l1;
							} else if (lowerBoundaryTopY < depth && lowerBoundaryBaseY > depth) {
								returnObject = new PanelZoneBoundary(z, z.getBaseSample(), BND_PREFIX 
										+ z.getBaseSample().toString(bp.getUnits()) + " " + z.getBaseBnd());
								break l1;
							} 
							// A hit inside the zone but outside both windows returns the
							// IGDIntervalZone itself.
							returnObject = zone.getObject();
							break l1;
						} else {
							returnObject = zone.getObject();
							break l1;
						}
					}
				}
			}
		}
		// Only reached when no zone was hit. The comparison is strict, so a click exactly on a
		// comment's top or base depth matches no comment.
		if (returnObject == null && p.commentsCol.show() && x > columnXMax && block.getInterp() != null) {
			// Right of the zone columns is the comments column - find the comment at this depth
			for (Intcom intcom : block.getInterp().getIntcoms(getIGDType())) {
				if (depth > intcom.getTopDepth() && depth < intcom.getBaseDepth()) {
					returnObject = intcom;
					break;
				}
			}
		}
		return returnObject;
	}

	/**
	 * drawZone objects may not exist if it's just overplotting, the check would happen on the contributing panel.
	 */
	@Override
	public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, 
		Chart.Mode mode, EnumMap<CorrelationType, 
		HashSet<ChartBlock.CorrelationPoint>> cLines) {
		// firstOrOnly is true for the block's own properties, or for a section whose minimum
		// matches the block top within 0.01. Only that section draws column titles and header
		// text.
		boolean firstOrOnly = bp == block.getProp() || Math.abs(bp.getMin() - block.getTopDepth()) < 0.01;

		// Unless the key is visible, nothing is drawn (correlation lines included) when the panel
		// rectangle is off screen. For later sections the rectangle starts at the section's scaled
		// start depth below the header, and its height leaves out the header. The width counts at
		// least one column.
		if(!cp.keyIsVisible() && !g.isVisible(x, firstOrOnly ? y
			: block.scaleDepth(bp.getNormal() ? bp.getMin() : bp.getMax()) 
			+ y + block.getPanelHeaderHeight(cp, mode), 
			(drawZones != null && !drawZones.isEmpty()?drawZones.size():1) * getColumnWidth(), bp.getHeight() + (firstOrOnly ? block.getPanelHeaderHeight(cp, mode) : 0))) {
			return x + getWidth(bp);
		}
		float xpos = x;
		try {
			// Correlation lines are drawn whether or not there are drawZones
			drawCorrelationLines(g, xpos, y, cLines, cp, mode);
			// With neither zones nor disconformities, only the correlation lines are drawn before
			// returning the full width.
			if(drawZones == null && disconformities == null) {
				return x + getWidth(bp);
			}

			if(p.disconformities) {
				drawDisconformities(g, x, y+block.getPanelHeaderHeight(cp, mode), bp, cp);
			}
			
			Float lastxpos = null;
			// topy is the screen y of the section's upper edge. It takes the smaller of the scaled
			// minimum and maximum so reversed axes work, and is offset below the panel header.
			float topy = Math.min(block.scaleValue(bp.getMin(), bp.getScaleType()), block.scaleValue(bp.getMax(), bp.getScaleType()))
					+ y + block.getPanelHeaderHeight(cp, mode); 

			g.setColor(cp.foreground);
			for(int column = 0; column < drawZones.size(); column++) {
				// This foreground call passes background false, so fills come from drawBackground.
				// Each call returns the x where the next column starts.
				float newxpos = drawColumn(g, xpos, y, topy, cp, mode, bp, column, true, true, false);
				// An overplotted panel draws no titles or dividers.
				if(!isOverplot()) {
					g.setFont(cp.font, 0, cp.getFontSizeHeader());
					// Each title is drawn vertically, centred on its column, ending one header
					// font height above the column top.
					if(mode != Chart.Mode.NO_HEADER && firstOrOnly && colTitles[column] != null) {
						g.drawStringVertical(colTitles[column],
							(xpos + (getColumnWidth() / 2)),
							y+block.getPanelHeaderHeight(cp, mode) - cp.getFontSizeHeader(),
							getMaxSubheaderStringHeight(cp), true, false, true);
					}
					// lastxpos is null on the first pass, so dividers appear only between columns,
					// at the right edge of the previous column.
					if(lastxpos != null) {
						drawColumnDivider(g, lastxpos, y, topy, firstOrOnly, cp, bp, mode);
					}
				}
				xpos = lastxpos = newxpos;
			}
			
			// The comments column starts at the right edge of the last zone column, or at x when
			// there are no zone columns.
			if(p.commentsCol.show() && hasComments()) {
				// There might be no lastxpos if there are no zone columns
				if(lastxpos == null) {
					lastxpos = x;
				}
				if(mode != Chart.Mode.NO_HEADER && firstOrOnly) {
					g.drawStringVertical("Comments",
							lastxpos + (p.commentsCol.width()/2),
							y+block.getPanelHeaderHeight(cp, mode) - cp.getFontSizeHeader(),
							getMaxSubheaderStringHeight(cp), true, false, true);
					// With a header, a full divider is drawn. Without one, a plain line covers
					// just the section height.
					drawColumnDivider(g, lastxpos, y, topy, firstOrOnly, cp, bp, mode);
				} else {
					g.drawLine(lastxpos, topy,lastxpos,topy+bp.getHeight());
				}
				drawComments(g, lastxpos, y+getPanelHeaderHeight(cp, mode), bp, cp);
			}

		} catch(Exception e) {
			// Errors are printed and passed to handleException, and the method still returns the
			// panel's full width.
			e.printStackTrace();
			handleException(g, x, y, cp, bp, e);
		}
		return x + getWidth(bp);
	}
	
	/**
	 * For each correlation type with a non-empty point set, non-unit types, and unit types of
	 * another data type, get ticks CORR_TICK_SIZE long at both panel edges. A matching unit type
	 * gets a line across the panel. Where a drawn zone edge with an unconformable boundary lies on
	 * that line, the zone's own boundary symbol is drawn in that column instead.
	 */
	private void drawCorrelationLines(SBGraphics g, float xpos, float y, EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines, ChartProperties cp, Chart.Mode mode) {
		Set<Map.Entry<CorrelationType, HashSet<ChartBlock.CorrelationPoint>>> entrySet = cLines.entrySet();
		Iterator<Map.Entry<CorrelationType, HashSet<ChartBlock.CorrelationPoint>>> it = entrySet.iterator();
		while(it.hasNext()) {
			Map.Entry<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> entry = it.next();
			// In this class drawsLines returns true, so only null or empty point sets are skipped
			// here.
			if(drawsLines(entry.getKey()) && entry.getValue() != null && !entry.getValue().isEmpty()) {
				if(!CorrelationType.isUnitType(entry.getKey())
						|| entry.getKey().getDataType() != PanelType.getDataType(getPanelType())) {
					// Other data types only get ticks at each side of the panel
					getBlock().drawCorrelationLines(g, xpos + getWidth(null) - CORR_TICK_SIZE, xpos + getWidth(null), y, cp, mode, entry.getValue());
					getBlock().drawCorrelationLines(g, xpos, xpos + CORR_TICK_SIZE, y, cp, mode, entry.getValue());
				} else {
					float ypos = y + block.getPanelHeaderHeight(cp, mode);
					List<ChartBlock.CorrelationPoint> toDraw = new ArrayList<ChartBlock.CorrelationPoint>();
					for(ChartBlock.CorrelationPoint corrP : entry.getValue()) {
						float x = xpos;
						// The line style's boundary takes precedence, and the point's own boundary
						// is used only when the style has none.
						IGDIntervalZone.Boundary lineBnd = corrP.line.getStyle().getBnd();
						if(lineBnd == null) {
							lineBnd = corrP.bnd;
						}
						if(lineBnd.isUnconformable()) {
							if(drawZones != null && !drawZones.isEmpty()) {
								boolean[] drawCol = null; // stays null if no column has an unconformable boundary here
								for(int column = 0; column < drawZones.size(); column++) {
									try {
										for(DrawZone dZone : drawZones.get(column)) {
											if(dZone.getObject() == null) continue;
											// A zone edge matches the point when its y is within
											// 0.01 of corrP.ypos. The top edge is tested before
											// the base, and the break stops after the first match
											// in a column.
											if(Math.abs(dZone.getYTop() - corrP.ypos) < 0.01) {
												if(IGDIntervalZone.Boundary.getBnd(dZone.getTopBnd()).isUnconformable()) {
													g.setColor(corrP.line.getColour());
													DrawingUtils.drawBoundary(dZone.getTopBnd(), x, x + getColumnWidth(),
														ypos + corrP.ypos, g, corrP.line.getStyle().getWeight());
													// drawCol is created only on the first match, so
													// null means no column drew a boundary symbol and
													// the whole line is left for toDraw.
													if(drawCol == null) {
														drawCol = new boolean[drawZones.size()];
													}
													drawCol[column] = true;
													break;
												}
											} else if(Math.abs(dZone.getYBase() - corrP.ypos) < 0.01) {
												if(IGDIntervalZone.Boundary.getBnd(dZone.getBaseBnd()).isUnconformable()) {
													g.setColor(corrP.line.getColour());
													DrawingUtils.drawBoundary(dZone.getBaseBnd(), x, x + getColumnWidth(),
														ypos + corrP.ypos, g, corrP.line.getStyle().getWeight());
													if(drawCol == null) {
														drawCol = new boolean[drawZones.size()];
													}
													drawCol[column] = true;
													break;
												}
											}
										}
									} finally {
										// make sure it increments!
										x += getColumnWidth();
									}
								}
								// Runs of unmarked columns get one plain line each, drawn where a
								// run ends. With drawCol {true, false, false}, i = 0 moves xStart
								// to column 1; at i = 1 the next column is also unmarked, so
								// nothing is drawn; at i = 2, the last column, a line runs from
								// the start of column 1 to the end of column 2.
								if(drawCol != null) {
									// columns without an unconformable boundary get the plain correlation line
									float xStart = xpos;
									float xEnd = xpos + getColumnWidth();
									for(int i = 0; i < drawCol.length; i++) {
										if(!drawCol[i]) {
											// draw once the run of such columns ends
											if(i >= drawCol.length - 1 || drawCol[i + 1]) {
												CorrDrawUtils.drawCorrelationLine(g, corrP.line, xStart, xEnd, 
													ypos + corrP.ypos, ypos + corrP.ypos, false, null, corrP.bnd);
												xStart += getColumnWidth();
											}
										} else {
											xStart += getColumnWidth();
										}
										xEnd += getColumnWidth();
									}
								} else {
									toDraw.add(corrP);
								}
							} else {
								toDraw.add(corrP);
							}
						} else {
							// conformable
							toDraw.add(corrP);
						}
					}
					// Points left in toDraw get one straight line across the full panel width,
					// which includes the comments column when it is shown.
					float width = getWidth(null);
					for(ChartBlock.CorrelationPoint corrP : toDraw ) {
						CorrDrawUtils.drawCorrelationLine(g, corrP.line, xpos, xpos + width, 
							ypos + corrP.ypos, ypos + corrP.ypos, false, null, corrP.bnd);
					}
				}
			}
		}
	}

	@Override
	public void drawBackground(SBGraphics g, float x, float y, ChartProperties cp,
			BlockProperties bp, Chart.Mode mode) {
		boolean firstOrOnly = bp == block.getProp() || Math.abs(bp.getMin() - block.getTopDepth()) < 0.01;
		if(!g.isVisible(x, firstOrOnly ? y
				: block.scaleDepth(bp.getNormal() ? bp.getMin() : bp.getMax()) 
					+ y + block.getPanelHeaderHeight(cp, mode), 
				(drawZones != null ? drawZones.size() : 1) * getColumnWidth(),
				bp.getHeight() + (firstOrOnly ? block.getPanelHeaderHeight(cp, mode) : 0))) {
			return;
		}
		
		if(drawZones == null || drawZones.isEmpty()) {
			return;
		}
		float xpos = x;
		float topy = Math.min(block.scaleValue(bp.getMin(), bp.getScaleType()), 
				block.scaleValue(bp.getMax(), bp.getScaleType()))
					+ y + block.getPanelHeaderHeight(cp, mode);
		
		try {
			for(int column = 0; column < drawZones.size(); column++) {
				xpos = drawColumn(g, xpos, y, topy, cp, mode, bp, column, true, false, true);
			}
		} catch(Exception e) {
			e.printStackTrace();
			handleException(g, x, y, cp, bp, e);
		}
	}
	
	@Override
	protected String getCaption() {
		if(getPanelOcc() != null && getPanelOcc().getCaption() != null) {
			return getPanelOcc().getCaption();
		}
		try {
			return getDefaultPanelCaption();
		} catch(SQLException sql) {
			return "Zones";
		}
		
	}
	
	protected String getDefaultPanelCaption() throws SQLException {
		// Chrono and litho panels get fixed captions. Every other type uses the name of its IGD
		// type.
		switch (getPanelType()) {
			case CHRONOZONE:
				return "Chrono\\stratigraphy";
			case LITHOZONE:
				return "Litho\\stratigraphy";
			default:
				return IGDIntervalZone.getIGDName(getIGDType());
		}
	}

	@Override
	protected String getSubCaption() {
		// A subcaption is shown only when the version header exists and its interp ID is positive.
		InterpHdr hdr = block.getVersion(getInterpID(block));
		if(hdr != null && hdr.getInterpID() > 0) {
			return hdr.toString();
		}
		return null;
	}

	/**
	 * Draws the visible drawZones of one column.
	 * @param g
	 * @param xpos
	 * @param y top of block
	 * @param topy
	 * @param cp
	 * @param mode
	 * @param bp
	 * @param column
	 * @param showSampleGaps
	 * @param foreground true to draw boundaries and dividers
	 * @param background true to fill
	 * @return x position after the column
	 * @throws SBException
	 * @throws SQLException
	 */
	private float drawColumn(
		SBGraphics g,
		float xpos, float y, float topy, ChartProperties cp, Chart.Mode mode, BlockProperties bp,
		int column, boolean showSampleGaps, boolean foreground, boolean background)
		throws SBException, SQLException {
		
		// The column is copied because drawColumnIntervals removes zones from the list it
		// receives. Passing the cached list would empty drawZones after a single pass.
		LinkedList<DrawZone> list = new LinkedList<DrawZone>(drawZones.get(column));
		// For a section, zones lying wholly at or beyond its limits are dropped. A zone whose base
		// equals the section minimum counts as outside.
		if(bp != block.getProp()) {
			// portions of the column may be outside the range of interest...
			LinkedList<DrawZone> toKill = new LinkedList<DrawZone>();
			for(DrawZone zone : list) {
				if((float)zone.getBaseDepth() <= bp.getMin() || (float)zone.getTopDepth() >= bp.getMax()) {
					toKill.add(zone);
				}
			}
			for(DrawZone zone : toKill) {
				list.remove(zone);
			}
		}

		// So they can be included in the key
		if(cp.key != null && cp.key.bndKey && cp.keyIsVisible()) {
			// Every zone still in the list, gap zones included, registers its top boundary type
			// with the key data.
			for(DrawZone zone : list) {
				cp.getKeyData().putBnd(IGDIntervalZone.Boundary.getBnd(zone.getTopBnd()));
			}
		}
		drawColumnIntervals(g, xpos, y, topy, list, getColumnWidth(), bp, cp, p.drawBndDepths, p.vertPref,
			mode, foreground, background, block, p.fontSize, p.boldFont, isOverplot(), p.uppercase);

		g.setColor(cp.foreground);

		xpos += getColumnWidth();

		// Leaves a 0.2 stroke set for whatever is drawn next.
		g.setStroke(0.2f);
		return xpos;
	}
	
	/**
	 * Draws in passes so that later ones lie on top. First, gaps are hatched and removed. Then
	 * large zones with no unconformable boundary are drawn, then large zones with code 4 or 5 on
	 * either boundary, and then the rest, including every small zone. The list is changed in
	 * place, so callers pass a copy.
	 */
	static void drawColumnIntervals(SBGraphics g, float xpos, float y, float blockTop, List<DrawZone> intervalList, 
			float columnWidth, BlockProperties bp, ChartProperties cp, boolean drawBndDepths, boolean vertPref, 
			Chart.Mode mode, boolean foreground, boolean background, ChartBlock block, ChartProperties.FontSizeExtended fontSize,
			boolean boldFont, boolean overplot, boolean allCaps) {
		if(intervalList.size() == 1) {
		}
		LinkedList<DrawZone> toKill = new LinkedList<DrawZone>();
		// colTop is where the column body starts, below the block's panel header. Zone y values
		// are relative to it.
		float colTop = y + block.getPanelHeaderHeight(cp, mode);
		// Gaps (no colour) are hatched and not drawn as intervals
		for(DrawZone zone : intervalList) {
			// Gaps are zones with no upper colour. They are hatched only on a background pass of a
			// panel that is not overplotted, but they are removed on every pass, so they never
			// reach drawInterval.
			if(zone.getUppColour() == null) {
				if(background && !overplot) {
					// min and max keep top above base on reversed axes. fillGap draws nothing for
					// heights below 0.01.
					float topVal = Math.min(zone.getYTop(), zone.getYBase()) + colTop;
					float baseVal = Math.max(zone.getYTop(), zone.getYBase()) + colTop;
					fillGap(g, xpos, topVal, xpos + columnWidth, baseVal, cp);
				}
				toKill.add(zone);
			}
		}
		for(DrawZone zone : toKill) {
			intervalList.remove(zone);
		}
		
		// Draw large conformable intervals first
		toKill.clear();
		for(DrawZone zone : intervalList) {
			if(!getSmall(zone, cp.getFontSize(fontSize))
				&& !IGDIntervalZone.isUnconformableBnd(zone.getTopBnd())
				&& !IGDIntervalZone.isUnconformableBnd(zone.getBaseBnd())) {
				drawInterval(g, xpos, y, blockTop, zone, columnWidth, bp, cp, mode, drawBndDepths, vertPref,
						foreground, background, colTop, fontSize, boldFont, allCaps);
				toKill.add(zone);
			}
		}
		
		for(DrawZone zone : toKill) {
			intervalList.remove(zone);
		}
		
		// Draw big unconformable intervals after
		toKill.clear();
		for(DrawZone zone : intervalList) {
			// Codes 4 and 5 are the two that drawInterval draws as jagged edges.
			if(!getSmall(zone, cp.getFontSize(fontSize)) 
					&& (zone.getTopBnd() == 4 
						|| zone.getTopBnd() == 5 
						|| zone.getBaseBnd() == 4
						|| zone.getBaseBnd() == 5)) {
				drawInterval(g, xpos, y, blockTop, zone, columnWidth, bp, cp, mode, drawBndDepths, vertPref,
						foreground, background, colTop, fontSize, boldFont, allCaps);
				toKill.add(zone);
			}
		}
		
		for(DrawZone zone : toKill) {
			intervalList.remove(zone);
		}
		
		toKill.clear();
		
		// Draw the remaining intervals last so they lie on top
		for(DrawZone zone : intervalList) {
			drawInterval(g, xpos, y, blockTop, zone, columnWidth, bp, cp, mode, drawBndDepths, vertPref, 
					foreground, background, colTop, fontSize, boldFont, allCaps);
		}
	}

	/**
	 * @param g
	 * @param xpos
	 * @param y
	 * @param blockTop
	 * @param zone
	 * @param columnWidth
	 * @param bp
	 * @param cp
	 * @param mode
	 * @param drawBndDepths
	 * @param vertPref
	 * @param foreground
	 * @param background
	 * @param colTop
	 * @param fontSize
	 * @param boldFont
	 * @param allCaps
	 */
	private static void drawInterval(SBGraphics g, float xpos, float y, float blockTop, DrawZone zone, 
			float columnWidth, BlockProperties bp, ChartProperties cp, Chart.Mode mode, boolean drawBndDepths, boolean vertPref, 
			boolean foreground, boolean background, float colTop, ChartProperties.FontSizeExtended fontSize, 
			boolean boldFont, boolean allCaps) {
		
		// Builds one closed path for the interval and fills it. A small interval is inset by
		// indent on each side and stretched vertically, and slanted segments join it to its true
		// edges. The foreground pass then draws outlines, boundaries, names and depth labels.
		boolean small = getSmall(zone, cp.getFontSize(fontSize));

		float indent = 1.75f;
		float leftX = small ? xpos + indent : xpos;
		float zoneYtop = Math.min(zone.getYTop(), zone.getYBase());
		float zoneYbase = Math.max(zone.getYTop(), zone.getYBase());
		// How far small intervals are expanded above and below
		float zoneExpansionInstance = smallZoneExpansion - (Math.abs(zoneYbase - zoneYtop)/2);
		float topY = (small ? zoneYtop - zoneExpansionInstance : zoneYtop) 
				+ colTop; 
		// trueTop and trueBase use the raw y values, unlike topY and baseY, which come from the
		// min/max pair.
		float trueTop = zone.getYTop() 
				+ colTop; 
		float rightX = small ? xpos + columnWidth - indent : xpos + columnWidth;
		float baseY = (small ? zoneYbase + zoneExpansionInstance : zoneYbase) 
				+ colTop;
		float trueBase = zone.getYBase() 
				+ colTop; 

		// The path starts at the true top-left corner and goes via the top edge, the right side,
		// the base edge and the left side back to the start. The slanted joins appear only for
		// small zones.
		GeneralPath gp = SBGraphics.createGeneralPath(xpos, trueTop);
		
		if(small) {
			// Expanded edges are clamped to the column body, so small zones at either end stay
			// inside the block.
			if(topY < blockTop) topY = blockTop;
			if(baseY > blockTop + bp.getHeight()) baseY = blockTop + bp.getHeight();
		}
		if(small) {
			SBGraphics.appendLine(gp, xpos, trueTop,leftX, topY);
		} 
		// Line(s) along the top
		if(zone.getTopBnd() != 4 && zone.getTopBnd() != 5) {
			// Just need normal (single) line for conformable boundaries
			SBGraphics.appendLine(gp, leftX, topY, rightX, topY);
		} else {
			// jagged line at top for unconformable boundaries (wave)
			g.appendUnconf(gp, leftX, rightX, topY, zone.getTopBnd() == 5, true, true, false);
		}
		if(small) {
			SBGraphics.appendLine(gp, rightX, topY, xpos + columnWidth, trueTop);
		}
		// side 1 for all intervals from top to base
		SBGraphics.appendLine(gp, xpos + columnWidth, trueTop, xpos + columnWidth, trueBase);
		if(small) {
			SBGraphics.appendLine(gp, xpos + columnWidth, trueBase, rightX, baseY);
		}
		// Line(s) along the base
		if(zone.getBaseBnd() != 4 
				&& zone.getBaseBnd() != 5) {
			// Just need normal (single) line for conformable boundaries
			SBGraphics.appendLine(gp, rightX, baseY, leftX, baseY);
		} else {
			// jagged line at base for unconformable boundaries (wave)
			g.appendUnconf(gp, rightX, leftX, baseY, zone.getBaseBnd() == 5, true, true, false);
		}
		if(small) {
			SBGraphics.appendLine(gp, leftX, baseY, xpos, trueBase);
		}
		// side 2 for all intervals from base to top
		SBGraphics.appendLine(gp, xpos, trueBase, xpos, trueTop);
		
		// Small zones are filled even on a foreground-only pass, so their expanded shape covers
		// zones drawn before them.
		if(background || small) {
			g.fillShape(gp, zone.getUppColour());
		}

		// The upper and lower colours are compared by reference, so a separate but equal Color
		// object still counts as a lower zone.
		boolean hasLowZone = zone.getLowColour() != null 
			&& zone.getLowColour() != zone.getUppColour();
		if(hasLowZone && (background || small)) {
			BasicStroke s;
			// Lower zone colour fills a diagonal part of the interval
			float f = columnWidth * 0.05f;
			float [] yPoints = new float [] {
					topY - f,
					topY - f,
					baseY + f,
					baseY + f};
			float [] xPoints = new float [] {
					xpos + columnWidth - f,
					xpos + columnWidth,
					xpos + columnWidth,
					xpos + f};
			// The stroke, clip and colour are restored afterwards, so the foreground drawing that
			// follows is unaffected.
			s = g.getStroke();
			g.setStroke(0f);
			g.setClip(gp);
			g.setColor(zone.getLowColour());
			g.fillPolygon(xPoints, yPoints, 4);
			g.setClip(null);
			g.setStroke(s);
			g.setColor(cp.foreground);
		}
		// A background-only pass stops here, before any outlines or text.
		if(!foreground) return;
		g.setColor(cp.foreground);
		g.setStroke(0.15f);
		
		if(small) {
			g.drawLine(xpos, trueTop, leftX, topY);
			g.drawLine(rightX, topY, xpos + columnWidth, trueTop);
			g.drawLine(xpos + columnWidth, trueBase, rightX, baseY);
			g.drawLine(leftX, baseY, xpos, trueBase);
		} else {
			// The sides are drawn again so the fill doesn't obscure them
			g.drawLine(xpos + columnWidth, trueTop, xpos + columnWidth, trueBase);
			g.drawLine(xpos, trueBase, xpos, trueTop);
		}
		DrawingUtils.drawBoundary(zone.getTopBnd(), leftX, rightX, topY, g, 0.15f);
		DrawingUtils.drawBoundary(zone.getBaseBnd(), leftX, rightX, baseY, g, 0.15f);
		
		// Large zones get a 0.3 inset for text. Small zones get none, since their box is already
		// inset by indent.
		float padding = !small ? 0.3f : 0f;
		
		float boxX = leftX+padding;
		float boxY = Math.min(topY, baseY)+padding;
		float boxWidth = rightX - leftX - (padding*2);
		float boxHeight = Math.abs(baseY - topY) - (padding*2);
		
		// If the XS font size is 0.8, depth labels use 1.1 instead.
		float fontSizeDepths = Math.max(cp.getFontSizeXS(), MIN_DEPTH_FONT_SIZE);
		
		// The text colour switches to the chart background when the fill is similar to the
		// foreground, so labels contrast with the fill.
		if(ColourUtils.isSimilarColour(cp.foreground, zone.getUppColour())) {
			g.setColor(cp.background);
		}
		
		// drawing hoz, vert and depths
		String hozName = zone.getHorzName();
		String vertName = zone.getVertName();
		// With no names at all, an empty string is used so that the text fitting below still runs.
		if(hozName == null && vertName == null) {
			hozName = "";
		}
		if (allCaps) {
			if(hozName != null) {
				hozName = hozName.toUpperCase();
			}
			if(vertName != null) {
				vertName = vertName.toUpperCase();
			}
		}

		Rectangle2D.Float  intervalBox = new Rectangle2D.Float(boxX, boxY, boxWidth, boxHeight);
		// The box is shrunk by INTERVAL_BOX_PADDING, then pulled in another 0.1 on each side.
		intervalBox = RectUtils.makeSmallerRect(intervalBox, INTERVAL_BOX_PADDING);
		// Moved in from the sides a small amount
		intervalBox.width = intervalBox.width - 0.2f;
		intervalBox.x = intervalBox.x + 0.1f;
		
		// Large zones under two depth-font heights tall lose their depth labels. For example, a
		// 2.0 tall box with font 1.1 needs 2.2, so the labels are dropped.
		if(drawBndDepths && !small && boxHeight < fontSizeDepths * 2) {
			drawBndDepths = false;
		}
		List<Rectangle2D.Float> depthAreas = new ArrayList<>();

		if(drawBndDepths) {
			// Depth label areas are measured first, so the name fitting can avoid them.
			depthAreas = getDepthRenderingAreas(g, zone, intervalBox, cp, fontSizeDepths);
		}
		Rectangle2D.Float drawnArea = drawMaximizedHozOrVertText(g, cp, boldFont, hozName, vertName, intervalBox, 
				fontSize, vertPref, depthAreas);
		
		if(drawBndDepths) {
			TextSettings topSettings = getTopDepthSettings(zone, cp, fontSizeDepths);
			TextSettings baseSettings = getBaseDepthSettings(zone, cp, fontSizeDepths);

			Rectangle2D.Float topArea = g.calculateRenderArea(zone.getTopDepthString(), intervalBox, topSettings);
			Rectangle2D.Float baseArea = g.calculateRenderArea(zone.getBaseDepthString(), intervalBox, baseSettings);
			
			// Depths are only drawn if they don't overlap the names and fit in the interval box
			if(!topArea.intersects(drawnArea) && !baseArea.intersects(drawnArea) && topArea.width < intervalBox.width && baseArea.width < intervalBox.width) {
				if(zone.getTopDepthString() != null) {
					g.renderLinesWithinBox(zone.getTopDepthString(), intervalBox, topSettings);
				}
				// When the top and base strings are equal, only the top label is drawn.
				if(zone.getBaseDepthString() != null && !zone.areDepthStringsEqual()) {
					g.renderLinesWithinBox(zone.getBaseDepthString(), intervalBox, baseSettings);
				}
			}
		}
	}
	
	/**
	 * The top depth sits at the top-left of the box. When both depth strings are equal, the single
	 * label is centred vertically on the left instead.
	 */
	private static TextSettings getTopDepthSettings(DrawZone zone, ChartProperties cp, float fontSizeDepths) {
		SBFont f = new SBFont(cp.font, 0, fontSizeDepths);
		
		if(zone.areDepthStringsEqual()) {
			return new TextSettings(HorizontalAlignment.Left, VerticalAlignment.Middle, TextDirection.Horizontal, f);
		}
		
		return new TextSettings(HorizontalAlignment.Left, VerticalAlignment.Top, TextDirection.Horizontal, f);
	}
	
	/**
	 * The base depth sits at the bottom-right, or right-middle when it equals the top string, so
	 * it never lies on the top label.
	 */
	private static TextSettings getBaseDepthSettings(DrawZone zone, ChartProperties cp, float fontSizeDepths) {
		SBFont f = new SBFont(cp.font, 0, fontSizeDepths);
		
		if(zone.areDepthStringsEqual()) {
			return new TextSettings(HorizontalAlignment.Right, VerticalAlignment.Middle, TextDirection.Horizontal, f);
		}
		
		return new TextSettings(HorizontalAlignment.Right, VerticalAlignment.Bottom, TextDirection.Horizontal, f);
	}
	
	/**
	 * Looks for the largest listed font at which the name fits, trying the preferred direction and
	 * then the other at each size. The first fit whose render area misses every depth area wins.
	 * If nothing fits, the TINY size is used in the direction that matches the box's longer side,
	 * and the text is truncated. Returns the area rendered.
	 */
	private static Rectangle2D.Float drawMaximizedHozOrVertText(SBGraphics g, ChartProperties cp,
			boolean boldFont, String hozText, String vertText, Rectangle2D.Float box, 
			ChartProperties.FontSizeExtended fontSize, boolean preferredVerticalText, List<Rectangle2D.Float> depthAreas) {
		ITextMeasurer tm = g.getTextMeasurer();
		TextSettings settings = null;
		TextDirection preferredDirection;
		TextDirection alternateDirection;
		
		if(!preferredVerticalText) {
			preferredDirection = TextDirection.Horizontal;
			alternateDirection = TextDirection.Vertical;
		} else {
			preferredDirection = TextDirection.Vertical;
			alternateDirection = TextDirection.Horizontal;
		}
		
		List<Float> sizes = new ArrayList<Float>();
		
		// Font sizes to try, from the chosen size downwards
		switch(fontSize) {
		// The cases fall through. XXL collects XXL, XL, PANEL, SMALL and TINY; XL starts at XL;
		// SMALL gets SMALL and TINY; any value not listed goes to default and gets PANEL, SMALL
		// and TINY.
		case XXL: sizes.add(cp.getFontSize(ChartProperties.FontSizeExtended.XXL));
		case XL: sizes.add(cp.getFontSize(ChartProperties.FontSizeExtended.XL));
		default: sizes.add(cp.getFontSize(ChartProperties.FontSizeExtended.PANEL));
		case SMALL: sizes.add(cp.getFontSize(ChartProperties.FontSizeExtended.SMALL));
		case TINY: sizes.add(cp.getFontSize(ChartProperties.FontSizeExtended.TINY));
		}
		
		TextWrapper w = new TextWrapper(tm);
		w.setHyphenateText(false);
		w.setTruncateAtWord(true);
		
		boolean fit = false;
		String text = null;
		
		l2:
		for(float s : sizes) {
			SBFont f = new SBFont(cp.font, boldFont ? 1 : 0, s);
			TextSettings preferredSettings = new TextSettings(HorizontalAlignment.Centre, VerticalAlignment.Middle, preferredDirection, f);
			TextSettings alternateSettings = new TextSettings(HorizontalAlignment.Centre, VerticalAlignment.Middle, alternateDirection, f);
			
			for(TextSettings testSettings : Arrays.asList(preferredSettings, alternateSettings)) {
				// The horizontal name is used by default. The vertical name is used when it is the
				// only one, or when the vertical direction is being tried and a vertical name
				// exists.
				text = hozText;
				
				if(hozText == null && vertText != null) {
					text = vertText;
				}

				if(testSettings.getTextDirection() == TextDirection.Vertical && vertText != null) {
					text = vertText;
				}

				String [] wrappedText = calcWrappedText(box, text, testSettings, w);
				
				if(doesTextFit(box, text, wrappedText, testSettings, tm, w)) {
					// A fit needs no leftover text after wrapping, a measured size inside the box,
					// and no overlap with any depth label area.
					fit = !doesTargetIntersectWithAny(g.calculateRenderArea(wrappedText, box, testSettings), depthAreas);
					
					if(fit) {
						settings = testSettings;
						break l2;
					}
				}
			}
		}
		
		if(settings == null) {
			// Could NOT fit all the text, so use the smallest font size, in the direction the text will fit the best
			SBFont f = new SBFont(cp.font, boldFont ? 1 : 0, cp.getFontSize(ChartProperties.FontSizeExtended.TINY));
			
			// A box wider than it is tall gets horizontal text; otherwise the text is vertical.
			if(box.width > box.height) {
				settings = new TextSettings(HorizontalAlignment.Centre, VerticalAlignment.Middle, TextDirection.Horizontal, f);
			} else {
				settings = new TextSettings(HorizontalAlignment.Centre, VerticalAlignment.Middle, TextDirection.Vertical, f);
			}
			
			text = hozText;
			
			if(hozText == null && vertText != null) {
				text = vertText;
			}
			
			if(settings.getTextDirection() == TextDirection.Vertical && vertText != null) {
				text = vertText;
			}
		}
		
		// When the key shows text, the truncation marker includes the next text key reference, and
		// any cut-off remainder is stored in the key data.
		if(cp.key != null && cp.key.text) {
			w.setTruncationMarker("...*" + cp.getKeyData().getNextTextKey());
		} else {
			w.setTruncationMarker("...");
		}
		
		String [] lines = w.wrapTextAndTruncate(text, new DimensionF(box.width, box.height), settings);
		String remaining = w.getRemainingText(text, lines);
		
		if(remaining != null && !remaining.isEmpty() && cp.key != null && cp.key.text) {
			cp.getKeyData().putText(remaining, true);
		}

		return g.renderLinesWithinBox(lines, box, settings);
	}
	
	/**
	 * Returns one area for the top depth, and a second for the base only when the two strings
	 * differ.
	 */
	private static List<Rectangle2D.Float> getDepthRenderingAreas(SBGraphics g, DrawZone zone, Rectangle2D.Float intervalBox,
			ChartProperties cp, float fontSizeDepths) {
		List<Rectangle2D.Float> areas = new ArrayList<Rectangle2D.Float>();
		
		areas.add(g.calculateRenderArea(zone.getTopDepthString(), intervalBox, getTopDepthSettings(zone, cp, fontSizeDepths)));
		
		if(!zone.areDepthStringsEqual()) {
			areas.add(g.calculateRenderArea(zone.getBaseDepthString(), intervalBox, getBaseDepthSettings(zone, cp, fontSizeDepths)));
		}
		
		return areas;
	}
	
	private static String [] calcWrappedText(Rectangle2D.Float box, String text, TextSettings settings, TextWrapper w) {
		DimensionF boxDims = new DimensionF(box.width, box.height);
		
		return w.wrapTextAndTruncate(text, boxDims, settings);
	}
	
	/**
	 * True only when wrapping left no text behind and the wrapped lines' measured dimensions fit
	 * the box.
	 */
	private static boolean doesTextFit(Rectangle2D.Float box, String text, String [] wrapped, TextSettings settings, ITextMeasurer m, TextWrapper w) {
		DimensionF boxDims = new DimensionF(box.width, box.height);
		
		return w.getRemainingText(text, wrapped).isEmpty() && m.calculateTextDimensions(wrapped, settings).fitsInside(boxDims);
	}
	
	/**
	 * Any single overlap is enough. An empty list gives false.
	 */
	private static boolean doesTargetIntersectWithAny(Rectangle2D.Float target, List<Rectangle2D.Float> other) {
		for(Rectangle2D.Float a : other) {
			if(target.intersects(a))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Whether a zone is too small for its text, so it gets drawn expanded
	 * @param yTop
	 * @param yBase
	 * @param fontSize
	 * @return true if small
	 */
	static boolean getSmall(float yTop, float yBase, float fontSize) {
		// Small means a height under 1.3 font sizes. With font 3 the threshold is 3.9, so a zone
		// 3.5 tall is small. abs lets reversed axes work.
		return Math.abs(yBase - yTop) < (fontSize * 1.3);
	}
	/**
	 * Whether a zone is too small for its text, so it gets drawn expanded
	 * @param zone DrawZone 
	 * @param fontSize
	 * @return true if small
	 */
	static boolean getSmall(DrawZone zone, float fontSize) {
		return getSmall(zone.getYTop(), zone.getYBase(), fontSize);
	}

	/**
	 * Draws vertical hatch lines every HATCH_SIZE, the first one HATCH_SIZE right of x. With a
	 * width of 3 and size 1, lines fall at x+1, x+2 and x+3. It returns false without drawing when
	 * either side is under 0.01. It also leaves the stroke and colour changed.
	 */
	public static boolean fillGap(SBGraphics g, float x, float y, float xRight, float yBot, ChartProperties cp) {
		// Not a tiny tiny gap
		if(yBot - y < 0.01 || xRight - x < 0.01) {
			return false;
		}
		g.setStroke(0.05f);
		g.setColor(cp.gapHatchColour);
		while(x < xRight) {
			x += HATCH_SIZE;
			g.drawLine(x, y, x, yBot);
		}
		return true;
	}

	/** Can't determine which interval (or column) is broken through so can't do
	 *  different things in each, so draw all lines in every column
	 * @param g
	 * @param x
	 * @param ypos top of the columns
	 * @param bp
	 * @param cp
	 */
	private void drawDisconformities(SBGraphics g, float x, float ypos, BlockProperties bp, ChartProperties cp) {
		// Lines span every zone column from x to rhs in a lightened foreground colour. For
		// sections, faults outside the section's range are skipped, and labels sit one tiny font
		// height plus padding below their line.
		if(disconformities == null || disconformities.isEmpty()) {
			return;
		}
		float rhs = x + drawZones.size() * getColumnWidth();
		g.setColor(ColourUtils.getLighterColour(cp.foreground, 0.65f));
		g.setFontSize(cp.getFontSizeTiny());
		float padding = 0.3f;
		for(ChartObject obj : disconformities) {
			if(bp != block.getProp() && (obj.getCorrDepth() < bp.getMin() || obj.getCorrDepth() > bp.getMax())) continue;
			Fault f = (Fault)obj.getO();
			DrawingUtils.drawBoundary(f.getBnd().getBndInt(), x, rhs, ypos+obj.getyPos(), g,
					0.15f);
			if(((Fault)obj.getO()).getLabel() != null) {
				g.drawString(f.getLabel(), x + 0.6f, ypos + obj.getyPos() + (cp.getFontSizeTiny() + padding));
			}
			if(cp.key!= null && cp.keyIsVisible()) {
				cp.getKeyData().putBnd(f.getBnd());
			}
		}
	}
	
	/**
	 * Draws the comments column
	 * @param g
	 * @param x
	 * @param topY
	 * @param bp
	 * @param cp
	 */
	private void drawComments(SBGraphics g, float x, float topY, BlockProperties bp, ChartProperties cp) {
		// Without a well, a single placeholder comment spans template samples 0 to 3 and says
		// where comments are entered. Otherwise the interpretation's comments for this IGD type
		// are used. A TINY zone font gives TINY comments; any other size gives SMALL.
		Iterator it;
		if(block.getWell() == null) {
			List<Intcom.Builder> list = new LinkedList<Intcom.Builder>();
			Intcom.Builder builder = new Intcom.Builder(getDb(),getIGDType(), block.getTemplateSamples().get(0).getDepth());
			builder.baseDepth(block.getTemplateSamples().get(3).getDepth());
			builder.comments("You can enter comments for "+IGDInterval.getIGDName(getIGDType())+" in the Samples"
					+ " & Interpretations module.");
			list.add(builder);
			it = list.iterator();
		} else {
			it = block.getInterp().getIntcoms(getIGDType()).iterator();
		}
		PanelIntcomsProperties ip = new PanelIntcomsProperties(null);
		
		switch(p.fontSize) {
		case TINY:
			ip.fontSize = ChartProperties.FontSize.TINY;
			break;
		default:
			ip.fontSize = ChartProperties.FontSize.SMALL;
			break;
		}
		
		ip.shrinkText = false;
		ip.showDepths = p.drawBndDepths;
		ip.panelWidth = p.commentsCol.width();
		
		PanelIntcoms.drawCommentColumn(it, g, block, cp, bp, ip, x, topY);
	}

	@Override
	public float getWidth(BlockProperties bp) {
		float width = 0;
		if(p.commentsCol.show() && hasComments()) {
			width += p.commentsCol.width();
		}
		if(drawZones != null && !drawZones.isEmpty()) {
			return width + drawZones.size() * getColumnWidth();
		}
		return width > 0 ? width : getColumnWidth();
	}

	@Override
	public boolean drawsLines(CorrelationType corrType) {
		return true;
	}

	/**
	 * For wells whose header type is 'O', the sign of the trimmed string is flipped. A leading
	 * minus is removed; otherwise a minus is added unless the string is "0", "0.0" or "0.00". So
	 * "12.5" becomes "-12.5" and "-3.0" becomes "3.0".
	 */
	private String roundSampleDepth(double corrDepth, SampleType type) {
		String depth = Sample.roundSampleDepth(corrDepth, type);
		if(block.getWell() != null && block.getWell().getHeader().getType() == 'O') {
			depth = depth.trim();
			if(depth.charAt(0) == '-') {
				depth = depth.substring(1);
			} else if(!(depth.equals("0.0") || depth.equals("0") || depth.equals("0.00"))) {
				depth = '-'+depth;
			}
				
		}
		return depth;
	}

	/**
	 * Fill drawZones with column information
	 * Consult drawZones at draw time to obtain drawingData
	 * @param cp ChartProperties
	 * @param sections
	 * @throws SBException
	 * @throws SQLException
	 */
	@Override
	public void setData(ChartProperties cp, double[][] sections) throws SBException, SQLException {
		// Rebuilds drawZones and colTitles for the block's depth range. For each column of the
		// column map that the properties plot, zones overlapping the block are clipped to it and
		// become DrawZones with colours, names and depth strings. Uncoloured gap zones fill the
		// space between zones and down to the block base, and sections then split each column.
		// Faults at samples that are not zone ends become disconformities.
		if(block.getWell() == null) {
			// Fill with dummy data for templates
			setTemplateData(cp);
			return;
		}
		drawZones = new LinkedList<LinkedList<DrawZone>>();
		LinkedList<String> titles = new LinkedList<String>();
		
		HashSet<Sample> disconfSamples = new HashSet<Sample>(); //only one disc allowed per sample
		
		try {
			// An empty zone list triggers one reload of the interpretation. An SBException, such
			// as a missing interpretation, leaves drawZones empty and ends setData.
			if(getIGDList().isEmpty()) {
				block.getWell().loadInterp(block.getInterp());
			}
		} catch (SBException se) {
			Logger.getLogger(PanelZones.class.getName()).log(Level.WARNING, "Attempt to fetch interp in PanelZones.setData() for version ", se);
			drawZones.clear();
			return;
		}
		if(p.disconformities) {
			for(Fault fault : block.getInterp().getFaults()) {
				disconfSamples.add(fault.getSample());
			}
		} else {
			disconformities = null;
		}
		IGDColMap colmap = getColMap();
		// Column numbers run from 1 to getSize inclusive.
		for(int column = 1; column <= colmap.getSize(); column++) {
			LinkedList<DrawZone> intervalList = new LinkedList<DrawZone>();
			boolean plotColumn = p.plotColumn(colmap.getMinhier(column), colmap.getMaxhier(column));
			
			if(plotColumn && !getIGDList(column).isEmpty()) {
				// lastBot holds the y of the previous included zone's base and starts at 0.
				// lastBaseSampleDepth is its depth, used for the gap zones.
				float lastBot = 0;
				ListIterator<IGDIntervalZone> it = getIGDList(column).listIterator();
				double lastBaseSampleDepth = 0;
				while(it.hasNext()) {
					IGDIntervalZone zone = it.next();
					double topSampleDepth = block.getWell().getDepth(zone.getTopSample(), cp.correctDepths, cp.correctCuttings);
					double baseSampleDepth = block.getWell().getDepth(zone.getBaseSample(), cp.correctDepths, cp.correctCuttings);
					boolean includeUnit = false;
					
					// Zones whose top and base lie within 0.0029 of each other are spot zones.
					// They are kept when within 0.0029 of the block range, inclusive. Other zones
					// must overlap strictly, so a zone ending exactly at the block top is left
					// out.
					if(Math.abs(baseSampleDepth - topSampleDepth) < 0.0029f) {
						// Spot zones get a small tolerance for rounding of the sample depth
						if(baseSampleDepth + 0.0029f >= block.getTopDepth() && topSampleDepth - 0.0029f <= block.getBaseDepth()) {
							includeUnit = true;
						}
					} else if(baseSampleDepth > block.getTopDepth() && topSampleDepth < block.getBaseDepth()) {
						includeUnit = true;
					}
					
					if(includeUnit) { // Only include the zone if it's in the range of the block
						int topBndInt = zone.getTopBndInt();
						int baseBndInt = zone.getBaseBndInt();
						// A zone reaching past the block is clipped to it, and the clipped edge
						// gets code 3. Since that is not 4 or 5, drawInterval traces the cut edge
						// with a straight segment.
						double topDepth = Math.max(topSampleDepth, block.getTopDepth());
						if(topDepth > topSampleDepth) {
							topBndInt = 3;
						}
						double baseDepth = Math.min(baseSampleDepth, block.getBaseDepth());
						if(baseDepth < baseSampleDepth) {
							baseBndInt = 3;
						}
						float yTop = block.scaleDepth((float) topDepth);
						float yBot = block.scaleDepth((float) baseDepth);
						
						// The fill defaults to the chart background. Unit colours replace it only
						// when useColours is set and the scheme holds the unit.
						Color colour = cp.background;
						IGDScheme scheme = getDb().getIGDScheme(zone.getSchID());
						// unit and lowunit will be > 0 if there is a valid unit
						if(zone.getUppZone() > 0 && p.useColours) {
							scheme.loadUnits();
							IGDUnitBase unit = scheme.findUnitBase(zone.getUppZone());
							if(unit != null) {
								colour = unit.getColour();
							}
						}

						// colour2 stays null without a lower unit, so drawInterval adds no
						// diagonal fill.
						Color colour2 = null;
						if(zone.getLowZone() > 0 && p.useColours) {
							scheme.loadUnits();
							IGDUnitBase unit = scheme.findUnitBase(zone.getLowZone());
							if(unit != null) {
								colour2 = unit.getColour();
							}
						}

						// Sample depths are converted from metres to the block's display units for
						// the labels only. The DrawZone keeps the original depths.
						double baseSampleDepthDisplayUnits = DepthUtils.convFromM(baseSampleDepth, block.getProp().getUnits());
						double topSampleDepthDisplayUnits = DepthUtils.convFromM(topSampleDepth, block.getProp().getUnits());
						String baseString = null;

						// The base depth is only shown if the next zone doesn't start at the same sample
						if(it.hasNext()) {
							// The next zone is peeked at, and previous() steps back so the outer
							// loop still visits it. Samples are compared by reference.
							IGDIntervalZone nextZone = it.next();
							if(nextZone.getTopSample() != zone.getBaseSample()) {
								baseString = roundSampleDepth(baseSampleDepthDisplayUnits, zone.getBaseSample().getType());
							}
							it.previous();
						} else {
							baseString = roundSampleDepth(baseSampleDepthDisplayUnits, zone.getBaseSample().getType());
						}

						DrawZone drawZone = new DrawZone(yTop, yBot, colour, colour2, topBndInt, baseBndInt,
								zone.toString(p.useAbrs), zone.toVertString(p.useAbrs),
								roundSampleDepth(topSampleDepthDisplayUnits, zone.getTopSample().getType()),	
								baseString, topSampleDepth, baseSampleDepth);

						// The attached zone is what getObject, hasDataInInterval, getDataBound and
						// the other readers treat as a real zone, as opposed to a gap.
						drawZone.setObject(zone);

						intervalList.add(drawZone);

						// Samples used as zone ends leave disconfSamples, so a fault there is not
						// also drawn as a disconformity.
						disconfSamples.remove(zone.getTopSample());
						disconfSamples.remove(zone.getBaseSample());

						// A gap zone (null colours, codes -1) is added when the zone's top is more
						// than 0.1 from the previous base. It is appended after the zone, so a
						// column list is not strictly in depth order. The leading gap is dropped
						// when lastBot is 0 and the block's top is not the scale top.
						if(Math.abs(yTop - lastBot) > 0.1) {
							boolean drawSampleGap = true;
							if(lastBot == 0 && !block.isTopDepthScaleTop()) {
								drawSampleGap = false;
							}

							if(drawSampleGap) { 
								intervalList.add(new DrawZone(lastBot, yTop, null, null, -1, -1, null, null, null, null, lastBaseSampleDepth, topSampleDepth));
							}
						}
						lastBot = yBot;
						lastBaseSampleDepth = baseSampleDepth;
					} // includeUnit
				}
				// base depth
				float baseY = block.scaleDepth(block.getBaseDepth());
				boolean addDummy = true;
				// If no zone was included, so lastBot is still 0: with more than two sections, one
				// gap spans the whole block from its top; otherwise no trailing gap is added and
				// section splitting is skipped.
				if(lastBot == 0) {
					if(sections != null && sections.length > 2) {
						lastBot = block.scaleDepth(block.getTopDepth());
						lastBaseSampleDepth = block.getTopDepth();
					} else {
						addDummy = false;
					}
				}
				if(addDummy) {
					if(Math.abs(baseY - lastBot) > 0.1) {
						// Gap from the last zone to the base of the block
						intervalList.add(new DrawZone(lastBot, baseY, null, null, -1, -1, null, null, null, null, lastBaseSampleDepth, block.getBaseDepth()));
						
						// On a TVD scale, the space between the block base and the scaled TVD
						// maximum gets a white "Unknown TVD" zone with code 3 at both ends and
						// depths of -1. This happens only inside the trailing-gap branch.
						if(block.getProp().getScaleType() == BlockProperties.ScaleType.TVD) {
							float tvdMax = block.scaleTVD(block.getProp().getMax());
							if(Math.abs(baseY - tvdMax) > 0.1) {
								intervalList.add(new DrawZone(baseY, tvdMax, Color.WHITE, Color.WHITE, 
									3, 3, 
									"Unknown TVD", null, null, null, -1.0, -1.0));
							}
						}	
					}
					if(sections != null && sections.length > 2) {
						// The finished column is split along the given sections.
						intervalList = DrawZone.divideDrawZones(intervalList, sections);
					}
				}
			} //plot column
			boolean forceAdd = false;
			// Keep an empty column if another panel plotted with this one has data in it
			if(intervalList.isEmpty()) {
				// For an overplot panel, the siblings are the underplot panel's other overplots
				// plus the underplot panel itself, minus this panel.
				List<SBPanel> overplotPanels;
				if(!isOverplot()) {
					overplotPanels = getOverplotPanels(cp);
				} else {
					SBPanel underplotPanel = getUnderplotPanel();
					overplotPanels = underplotPanel.getOverplotPanels(cp);
					overplotPanels.add(underplotPanel);
					overplotPanels.remove(this);
				}
				l1:
				for(SBPanel over : overplotPanels) {
					if(over instanceof PanelZones 
							&& (((PanelZones)over).getProperties().plotColumn(colmap.getMinhier(column), colmap.getMaxhier(column)))) {
						if(!((PanelZones)over).getIGDList(column).isEmpty()) {
							// forceAdd keeps the column even when it stays empty. Only the
							// underlying panel gets a full-height gap zone in it; an overplot adds
							// an empty list.
							forceAdd = true;
							if(!isOverplot()) {
								intervalList.add(new DrawZone(
									block.scaleDepth(block.getTopDepth()),
									block.scaleDepth(block.getBaseDepth()),
									null, null, -1, -1, null, null, null, null, block.getTopDepth(), block.getBaseDepth()));
							}
							break l1;
						}
					}
				}
			} 
			// Titles are added in step with the columns, so colTitles indexes match drawZones.
			if(!intervalList.isEmpty() || forceAdd) {
				drawZones.add(intervalList);
				titles.add(colmap.getColTitle(column));
			}
		}
		
		// Each remaining fault whose corrected sample depth lies within the block, inclusive,
		// becomes a ChartObject at its scaled y. With none found, disconformities becomes null.
		// With faults but no zone columns, one gap column spanning the block is added so the lines
		// have a column to cross.
		if(!disconfSamples.isEmpty()) {
			disconformities = new LinkedList<ChartObject>();
			for(Fault fault : block.getInterp().getFaults()) {
				if(!disconfSamples.contains(fault.getSample())) {
					continue;
				}
				double sampleDepth = block.getWell().getDepth( 
						fault.getSample(), cp.correctDepths, cp.correctCuttings);
				if(sampleDepth >= block.getTopDepth() && sampleDepth <= block.getBaseDepth()) {
					float yVal = block.scaleDepth((float)sampleDepth);
					ChartObject chartObject = new ChartObject(fault, yVal);
					chartObject.setCorrDepth(sampleDepth);
					disconformities.add(chartObject);
				}
			}
			if(disconformities.isEmpty()) {
				disconformities = null;
			} else if(drawZones == null || drawZones.isEmpty()) {
				LinkedList<DrawZone> intervalList = new LinkedList<DrawZone>();
				float topY = block.scaleDepth(block.getTopDepth());
				float baseY = block.scaleDepth(block.getBaseDepth());
				intervalList.add(new DrawZone(topY, baseY, null, null, -1, 
						-1, null, null, null, null, block.getTopDepth(), block.getBaseDepth()));
				if(sections != null && sections.length > 2) {
					intervalList = DrawZone.divideDrawZones(intervalList, sections);
				}				
				drawZones.add(intervalList);
			}
		} else {
			disconformities = null;
		}
		colTitles = titles.toArray(new String[drawZones.size()]);
	}

	/**
	 * drawZones is a list of lists, each list corresponds to a column made up of the consecutive
	 * DrawZones for each zone boundary.
	 * @param cp
	 */
	private void setTemplateData(ChartProperties cp) {
		drawZones = new LinkedList<LinkedList<DrawZone>>();
		LinkedList<String> titles = new LinkedList<String>();
		LinkedList<DrawZone> col1 = new LinkedList<DrawZone>();
		LinkedList<DrawZone> col2 = new LinkedList<DrawZone>();
		
		LinkedList<Sample> templateSamples = block.getTemplateSamples();
				
		int [] topSamples = new int [] {0, 0, 2};
		int [] baseSamples = new int [] {3, 2, 3};
		String [] topDepthStrings = new String[3];
		String [] baseDepthStrings = new String[3];
		String [] unitNames = new String [] {		
			p.useAbrs ? "ZON": "Zone",
			p.useAbrs ? "SZ1": "Sub Zone 1",
			p.useAbrs ? "SZ2": "Sub Zone 2"};
		
		Color [] unitColours = new Color[] {p.useColours ? new Color(0,219,197) : cp.background,
			p.useColours ? new Color(132,207,150) : cp.background, p.useColours ? new Color(132,207,150) : cp.background};
		float yTop = block.scaleDepth(block.getTopDepth());
		float yBase = block.scaleDepth(block.getBaseDepth());
		// The same topGap and baseGap objects go into both columns. They carry no zone object.
		DrawZone topGap 
			= new DrawZone(yTop, block.scaleDepth((float) templateSamples.get(topSamples[0]).getDepth()), null, null, -1, -1, null, null, null, null, -1.0, -1.0);
		col1.add(topGap);
		col2.add(topGap);
		DrawZone baseGap 
			= new DrawZone(block.scaleDepth((float) templateSamples.get(baseSamples[0]).getDepth()), yBase, null, null, -1, -1, null, null, null, null, -1.0, -1.0);
		col1.add(baseGap);
		col2.add(baseGap);
		for(int i = 0; i < topSamples.length; i++) {
			// Depth strings are built only when drawBndDepths is set; otherwise they stay null,
			// and drawInterval does not draw depth labels.
			if(p.drawBndDepths) {
				topDepthStrings[i] = roundSampleDepth(
					DepthUtils.convFromM(
					block.scaleDepth((float) templateSamples.get(topSamples[i]).getDepth()), block.getProp().getUnits()), templateSamples.get(topSamples[i]).getType());
				baseDepthStrings[i] = roundSampleDepth(DepthUtils.convFromM(
					block.scaleDepth((float) templateSamples.get(baseSamples[i]).getDepth()), block.getProp().getUnits()), templateSamples.get(baseSamples[i]).getType());
			}
			List<DrawZone> list = i == 0 ? col1 : col2;
			list.add(new DrawZone(
					block.scaleDepth((float) templateSamples.get(topSamples[i]).getDepth()),
					block.scaleDepth((float) templateSamples.get(baseSamples[i]).getDepth()),
					unitColours[i], null, 3, 3,
					unitNames[i], unitNames[i], 
					topDepthStrings[i], baseDepthStrings[i],
					templateSamples.get(topSamples[i]).getDepth(), templateSamples.get(baseSamples[i]).getDepth()));
		}
		drawZones.add(col1);
		drawZones.add(col2);
		titles.add("Column 1");
		titles.add("Column 2");
		colTitles = titles.toArray(new String[drawZones.size()]);
	}
	/**
	 * Set base & top depths as top and base samples with 20m buffer
	 */
	void setDefaultDepthRange() {
		// The block spans the first sample's metre depth minus 20 to the last sample's plus 20.
		// With no samples it spans 0 to TD. Any exception prints a warning and leaves whatever
		// depths were set before it.
		try {
			if(block.getWell().getSamples().size() > 0) {			
				block.setTopDepth((float)block.getWell().getSamples().get(0).getDepth('M') - 20f);
				block.setBaseDepth((float)block.getWell().getSamples().get(block.getWell().getSamples().size() - 1).getDepth('M') + 20f);
			} else {
				block.setTopDepth(0f);
				block.setBaseDepth((float)block.getWell().getTD());
			}
		} catch(Exception se) {
			System.out.println("Warning: top or base sample has null depth");
		}
		block.getHeight();
	}

	/**
	 * Certain changes in the Well will change the data
	 */
	@Override
	public void update(Observable o, Object arg) {
		// Only WellInterp notifications are handled here. For the shown interp ID, a zone of this
		// IGD type, an Integer equal to the type, any IGDColMap or any Intcom marks the data
		// changed and notifies listeners. A notification from another interp ID removes this panel
		// as its observer. Other observables go to the superclass.
		if((Object) o instanceof WellInterp) {
			if((((WellInterp) (Object) o).getHeader().getInterpID() == getInterpID())) {
				if((arg instanceof IGDIntervalZone && ((IGDIntervalZone)arg).getIGDType() == getIGDType()) 
				|| (arg instanceof Integer && ((Integer)arg).intValue() == getIGDType())
				|| (arg instanceof IGDColMap)
				|| (arg instanceof Intcom)) {
					log.log(Level.CONFIG,"PanelZones  {0} [{1}] updating, o is {2}, arg is {3}", new Object [] {this, Integer.toHexString(System.identityHashCode(this)), o, arg});
					setDataChanged();
					notifyListeners();
				}
			} else {
				((WellInterp) (Object) o).deleteWeakObserver(this);
			}
			return;
		} 
		super.update(o, arg);
	}

	@Override
	public final PanelZonesProperties getProperties() {
		return p;
	}

	@Override
	public void setProperties(PanelProperties p) {
		if(!(p instanceof PanelZonesProperties)) {
			throw new IllegalArgumentException("Wrong properties type for PanelZones");
		}
		this.p = (PanelZonesProperties)p;
	}
	
	public int getInterpID() {
		return getInterpID(block);
	}
	
	@Override
	public int addSamples(LinkedList<Sample> samples, ChartProperties cp) {
		int nSamples = 0;
		try {
			IGDColMap colmap = block.getWell().getInterp(getInterpID(block)).getColMap(block.getWellID(), getIGDType());
				if(getIGDList().isEmpty()) {
					block.getWell().loadInterp(block.getInterp());
				}
				for(int column = 1; column <= colmap.getSize(); column++) {
					if(!getIGDList(column).isEmpty()) {
						ListIterator<IGDIntervalZone> it = getIGDList(column).listIterator();
						while(it.hasNext()) {
							IGDIntervalZone zone = it.next();
							double topSampleDepth = block.getWell().getDepth(zone.getTopSample(), cp.correctDepths, cp.correctCuttings);
							double baseSampleDepth = block.getWell().getDepth(zone.getBaseSample(), cp.correctDepths, cp.correctCuttings);
							
							// Is there any part of the interval or spot zone in the block range?
							// If so, lets consider adding the top and base samples to the list
							if(baseSampleDepth >= block.getTopDepth() && topSampleDepth <= block.getBaseDepth()) {
								try {
									nSamples++;
									Sample.insert(samples, zone.getTopSample(), block.getProp().getUnits());
								} catch(SBException e) {
								}
								if(!zone.getTopSample().equals(zone.getBaseSample())) {
									try {
										nSamples++;
										Sample.insert(samples, zone.getBaseSample(), block.getProp().getUnits());
									} catch(SBException e) {
									}
								}
							}
						}
					}
				}
		} catch(SBException sbe) {
			StackError.showStackError("Error", sbe);
		} catch(SQLException sql) {
			StackError.showStackError("SQL Error", sql);
		}
		return nSamples;
	}
	

	@Override
	public String getRowString(LinkedList<Sample> samples, int index, ChartProperties cp) {
		String rowString = "";
		Sample sample = samples.get(index);
		try {
			IGDColMap colmap = block.getWell().getInterp(getInterpID(block)).getColMap(block.getWellID(), getIGDType());
				if(getIGDList().isEmpty()) {
					block.getWell().loadInterp(block.getInterp());
				}
				for(int column = 1; column <= colmap.getSize(); column++) {
					if(getIGDList(column).isEmpty()) continue;
					String  colString = "";
					ListIterator<IGDIntervalZone> it = getIGDList(column).listIterator();
					boolean inZone = false;
					while(it.hasNext() && !inZone) {
						IGDIntervalZone zone = it.next();
						double topSampleDepth = block.getWell().getDepth(zone.getTopSample(), cp.correctDepths, cp.correctCuttings);
						double baseSampleDepth = block.getWell().getDepth(zone.getBaseSample(), cp.correctDepths, cp.correctCuttings);

						// Is there any part of the interval or spot zone in the block range?
						if(baseSampleDepth >= block.getTopDepth() && topSampleDepth <= block.getBaseDepth()) {
							if(zone.getTopSample().equals(sample)) {
								if(colString.isEmpty()) {
									Color colour = Color.WHITE;
									
									// unit and lowunit will be > 0 if there is a valid unit
									IGDScheme scheme = getDb().getIGDScheme(zone.getSchID());
									if(zone.getUppZone() > 0 && p.useColours) {
										scheme.loadUnits();
										IGDUnitBase unit = scheme.findUnitBase(zone.getUppZone());
										if(unit != null) {
											colour = unit.getColour();
										}
									}
									
									// Color.WHITE is compared by reference. Any other colour
									// object adds a bgcolor attribute.
									if(colour != Color.WHITE) {
										colString += "<td bgcolor="+getHexColour(colour);
									} else {
										colString += "<td"; 
									}
									if(zone.isSpotZone()) {
										colString += ">";
									} else {
										// count number of rows for html
										int rowSpan = 0;
										Sample nextSample = null;
										Iterator<Sample> sampleIt = samples.listIterator(index);
										while(sampleIt.hasNext() && (nextSample == null || nextSample != zone.getBaseSample())) {
											nextSample = sampleIt.next();
											rowSpan++;
										}
										colString += " "+getHTMLRowspan(rowSpan - 1)+">";
									}
									colString += (p.drawBndDepths ? zone.getTopSample().toString(block.getProp().getUnits(), false, false) 
													+ (zone.isSpotZone() ? "" : " - "+zone.getBaseSample().toString(block.getProp().getUnits(), false, false)) + "<br>" : "")
												+zone.toString(p.useAbrs)
												+"</td>";	
								} else {
									// Existing cell needs a line feed
									colString = colString.substring(0, colString.lastIndexOf("<")) + "<br>";
									colString += (p.drawBndDepths ? 
													zone.getTopSample().toString(block.getProp().getUnits(), false, false) + 
													(zone.isSpotZone() ? "" : " - "+zone.getBaseSample().toString(block.getProp().getUnits(), false, false)) + "<br>" : "") 
													+ zone.toString(p.useAbrs) + "</td>";
									break;
								}
							// zone spans this row - but doesn't start at this sample so nothing to add to string for this column
							} else if(samples.indexOf(zone.getTopSample()) < index && samples.indexOf(zone.getBaseSample()) > index) {
								inZone = true;
							}
						} // Else Zone is outside of this depth range
					}
					if(colString.isEmpty() && !inZone) {
						// add empty cell
						colString += "<td></td>";
					}
					rowString += colString;
				}
		} catch(SBException sbe) {
			StackError.showStackError("Error", sbe);
		} catch(SQLException sql) {
			StackError.showStackError("SQL Error", sql);
		}
		return rowString;
	}
	
	@Override
	protected int getColSpan() {
		return colTitles.length;
	}

	@Override
	protected String getSubCaptionString() {
		// spans all the columns if there's more than one
		if(colTitles.length > 1) {
			return "<th colspan=\""+colTitles.length + "\">"+getSubCaption()+"</th>";
		}
		return super.getSubCaptionString();
	}

	@Override
	public String getSubHeaderString() {
		// One header cell per column title, in column order.
		String hdrs = "";
		for(String colTitle : colTitles) {
			hdrs += "<td>"+colTitle+"</td>";
		}
		return hdrs;
	}

	/**
	 * Returns the scheme ID shared by every real zone. It is 0 when two zones differ or when there
	 * are no real zones.
	 */
	public int getSchID() {
		Integer schID = null;
		for(List<DrawZone> list : drawZones) {
			for(DrawZone zone : list) {
				if(zone.getObject() instanceof IGDIntervalZone) {
					if(schID == null) {
						schID = ((IGDIntervalZone)zone.getObject()).getSchID();
					} else if(schID.intValue() != ((IGDIntervalZone)zone.getObject()).getSchID()) {
						return 0;
					}
				}
			}
		}
		return schID != null ? schID.intValue() : 0;
	}

	/**
	 * The panel type sets the IGD type. Types not listed throw IllegalStateException, which then
	 * reaches callers such as toString and update.
	 */
	public int getIGDType() {
		switch(getPanelType()) {
		case LITHOZONE: return 2;
		case CHRONOZONE: return 3;
		case MICROZONE: 
		case NANNOZONE: 
		case PALYZONE: 
		case MACROZONE: return 4;
		default:
			throw new IllegalStateException("PanelZones has no IGD type");
		}
	}
	
	@Override
	public WellBlock getBlock() {
		return block;
	}
	
	@Override
	public boolean hasData(BlockProperties bp) {
		if(p.commentsCol.show() && hasComments()) {
			return true;
		} else if(drawZones == null) {
			return true;
		}
		for(List l : drawZones) {
			if(l != null && !l.isEmpty()) {
				return true;
			}
		}
		return disconformities != null; 
	}
	
	@Override
	public boolean hasDataInInterval(BlockProperties bp) {
		if(p.commentsCol.show() && hasComments()) {
			return true;
		} else if(drawZones == null) {
			return true;
		}
		for(List l : drawZones) {
			if(l != null && !l.isEmpty()) {
				for(Object o : l) {
					DrawZone d = (DrawZone) o;
					if(d.getObject() == null) continue;
					if (d.getTopDepth() <= bp.getMax() && d.getBaseDepth() >= bp.getMin()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Template blocks without a well always report comments, which matches the placeholder that
	 * drawComments draws.
	 */
	private boolean hasComments() {
		if(block.getWell() == null) {
			return true;
		}
		return !block.getInterp().getIntcoms(getIGDType()).isEmpty();
	}

	@Override
	public Float getDataBound(boolean upper) {
		if(drawZones == null || drawZones.isEmpty()) {
			return null;
		}
		Double bound = null;
		for(List<DrawZone> list : drawZones) {
			for(DrawZone zone : list) {
				if(zone.getObject() == null) continue;
				double val = upper ? zone.getTopDepth() : zone.getBaseDepth();
				
				if(bound == null || (upper && val < bound) || (!upper && val > bound)) {
					bound = val;
				}
			}
		}
		return bound != null ? (float)(double)bound : null;
	}

	/**
	 * For the column at x, finds the top sample and unit of the first real zone with an upper
	 * unit, and the base of the last one. A click above the top or below the base then searches
	 * outward for the nearest sample with analyses; micro, nanno, paly and macro panels need the
	 * panel's discipline. It also finds the next unit in age order in the same column. Returns
	 * partly filled settings when a step finds nothing, and null for an empty column.
	 */
	public NewZoneSettings getNewIntervalSettings(float x, float y) throws SQLException, SBException {
		int igdType = getIGDType();
		NewZoneSettings settings = new NewZoneSettings(igdType); 
		float depth = block.getDepth(y);
		float xpos = 0f; 
		for(LinkedList<DrawZone> list : drawZones) {
			xpos += getColumnWidth();
			// Columns are measured from the panel's left edge at 0. An x beyond every column
			// returns the bare settings.
			if(x < xpos) {
				if(list.isEmpty()) { return null; }
				ListIterator<DrawZone> it = list.listIterator();
				IGDUnitBase topUnit = null, baseUnit = null;
				Sample topSample = null, baseSample = null;
				// First zone with data from the top, iterating to the end of the column
				while(it.hasNext()) {
					DrawZone dz = it.next();
					if(dz.getObject() == null) continue;
					// Once topSample is set, the loop keeps running to the end, which leaves the
					// iterator past the last element for the backward pass.
					if(topSample != null) {
						continue;
					}
					IGDIntervalZone zone = (IGDIntervalZone) dz.getObject();
					if(zone.getUppZone() == 0) continue;
					topSample = zone.getTopSample();
					topUnit = getDb().getIGDScheme(zone.getSchID()).findUnitBase(zone.getUppZone()); 
					settings.setSchemeId(zone.getSchID());
				}
				// Last zone with data, from the base upwards
				while(it.hasPrevious()) {
					DrawZone dz = it.previous();
					if(dz.getObject() == null) continue;
					if(baseSample != null) {
						break;
					}
					IGDIntervalZone zone = (IGDIntervalZone) dz.getObject();
					if(zone.getUppZone() == 0) continue;
					baseSample = zone.getBaseSample();
					// The base unit prefers the zone's lower unit, falling back to the upper one.
					baseUnit = getDb().getIGDScheme(zone.getSchID()).findUnitBase(zone.getLowZone() > 0 ? zone.getLowZone() : zone.getUppZone()); 
					break; //base of the last one with data
				}
				if(topSample == null || baseSample == null || topUnit == null || baseUnit == null) {
					return settings;
				}
				boolean above = false;
				ListIterator<Sample> sampleIt;
				// A click between the top and base samples returns without a sample or unit being
				// set.
				if(depth < topSample.getDepth()) {
					above = true;
					sampleIt = block.getWell().getSamples().listIterator(
						block.getWell().getSamples().indexOf(topSample));
				} else if(depth > baseSample.getDepth()) {
					// Going down, next() consumes the base sample so the search starts below it.
					// Going up, previous() starts just above the top sample.
					sampleIt = block.getWell().getSamples().listIterator(
						block.getWell().getSamples().indexOf(baseSample));
					sampleIt.next();
				} else {
					// The click is not outside the zones
					return settings;
				}
				l3:
				while(above ? sampleIt.hasPrevious() : sampleIt.hasNext()) { 
					Sample next = above ? sampleIt.previous() : sampleIt.next();
					List<Smpdtl> analyses = next.getAnalyses();
					switch(getPanelType()) {
					case MICROZONE:
					case NANNOZONE:
					case PALYZONE:
					case MACROZONE:
						for(Smpdtl dtl : analyses) {
							if(dtl.getDiscipline() == getPanelType().getDiscipline()) {
								settings.setSample(next);
								break l3;
							} 
						}
						break;
					default:
						if(!analyses.isEmpty()) {
							settings.setSample(next);
							break l3;
						}
					}
				}
				// Going up, previous() returns units before the found unit in age order. Going
				// down, next() first skips the unit itself. The first unit whose hierarchy maps to
				// the same column is chosen.
				IGDUnitBase unit = above ? topUnit : baseUnit;
				
				IGDColMap colmap = block.getWell().getInterp(getInterpID(block)).getColMap(block.getWellID(), getIGDType());
				int column = colmap.getColumn(unit.getHier());
				IGDScheme scheme = getDb().getIGDScheme(unit.getSchID());
				List<IGDUnitBase> unitBases = scheme.getUnitBases();
				Collections.sort(unitBases, new IGDScheme.UnitAgeComparator(null));
				ListIterator<IGDUnitBase> uIt = unitBases.listIterator(unitBases.indexOf(unit));
				if(!above) {
					uIt.next();
				}
				while(above ? uIt.hasPrevious() : uIt.hasNext()) { 
					IGDUnitBase u = above ? uIt.previous() : uIt.next();
					if(colmap.getColumn(u.getHier()) == column) {
						settings.setSchemeId(scheme.getID());
						settings.setUnit(u);
						break;
					}
				}
				return settings;
			}
		}
		return settings;
	}

	/**
	 * Runs the same search as getNewIntervalSettings, but returns a Builder for a spot zone at the
	 * found sample, used as both top and base, with the next unit in the column as its upper zone.
	 * It returns null whenever any step finds nothing.
	 */
	public IGDIntervalZone.Builder getNextZoneBuilder(float x, float y) throws SQLException, SBException {
		float depth = block.getDepth(y);
		float xpos = 0f; 
		for(LinkedList<DrawZone> list : drawZones) {
			xpos += getColumnWidth();
			if(x < xpos) {
				if(list.isEmpty()) { return null; }
				Sample topSample = null, baseSample = null;
				IGDUnitBase topUnit = null, baseUnit = null;
				ListIterator<DrawZone> it = list.listIterator();
				// First zone with data from the top, iterating to the end of the column
				while(it.hasNext()) {
					DrawZone dz = it.next();
					if(dz.getObject() == null) continue;
					if(topSample != null) {
						continue;
					}
					IGDIntervalZone zone = (IGDIntervalZone) dz.getObject();
					if(zone.getUppZone() == 0) continue;
					topSample = zone.getTopSample();
					topUnit = getDb().getIGDScheme(zone.getSchID()).findUnitBase(zone.getUppZone()); 
				}
				// Last zone with data, from the base upwards
				while(it.hasPrevious()) {
					DrawZone dz = it.previous();
					if(dz.getObject() == null) continue;
					if(baseSample != null) {
						break;
					}
					IGDIntervalZone zone = (IGDIntervalZone) dz.getObject();
					if(zone.getUppZone() == 0) continue;
					baseSample = zone.getBaseSample();
					baseUnit = getDb().getIGDScheme(zone.getSchID()).findUnitBase(zone.getLowZone() > 0 ? zone.getLowZone() : zone.getUppZone()); 
					break; //base of the last one with data
				}
				if(topSample == null || baseSample == null || topUnit == null || baseUnit == null) {
					return null;
				}
				boolean above = false;
				ListIterator<Sample> sampleIt;
				Sample zoneSample = null;
				if(depth < topSample.getDepth()) {
					above = true;
					sampleIt = block.getWell().getSamples().listIterator(
						block.getWell().getSamples().indexOf(topSample));
				} else if(depth > baseSample.getDepth()) {
					sampleIt = block.getWell().getSamples().listIterator(
						block.getWell().getSamples().indexOf(baseSample));
					sampleIt.next();
				} else {
					// The click is not outside the zones
					return null;
				}
				l3:
				while(above ? sampleIt.hasPrevious() : sampleIt.hasNext()) { 
					Sample next = above ? sampleIt.previous() : sampleIt.next();
					List<Smpdtl> analyses = next.getAnalyses();
					switch(getPanelType()) {
					case MICROZONE:
					case NANNOZONE:
					case PALYZONE:
					case MACROZONE:
						for(Smpdtl dtl : analyses) {
							if(dtl.getDiscipline() == getPanelType().getDiscipline()) {
								zoneSample = next;
								break l3;
							} 
						}
						break;
					default:
						if(!analyses.isEmpty()) {
							zoneSample = next;
							break l3;
						}
					}
				}
				// The loop reached the end of the well's samples without finding one with suitable
				// analyses.
				if(zoneSample == null) { // got to the top or base?
					return null;
				}
				IGDUnitBase unit = above ? topUnit : baseUnit;
				IGDColMap colmap = block.getWell().getInterp(getInterpID(block)).getColMap(block.getWellID(), getIGDType());
				int column = colmap.getColumn(unit.getHier());
				IGDScheme scheme = getDb().getIGDScheme(unit.getSchID());
				List<IGDUnitBase> unitBases = scheme.getUnitBases();
				Collections.sort(unitBases, new IGDScheme.UnitAgeComparator(null));
				ListIterator<IGDUnitBase> uIt = unitBases.listIterator(unitBases.indexOf(unit));
				
				// Going down, skip the unit itself
				if(!above) {
					uIt.next();
				}
				while(above ? uIt.hasPrevious() : uIt.hasNext()) { 
					IGDUnitBase u = above ? uIt.previous() : uIt.next();
					if(colmap.getColumn(u.getHier()) == column) {
						IGDIntervalZone.Builder builder = new IGDIntervalZone.Builder(getDb(), getIGDType(), zoneSample, zoneSample, u.getHier(), scheme.getID());
						builder.uppZone(u.getUnitID());
						return builder;
					}
				}
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns the interpretation's schemes for IGD type 4, whatever this panel's type is. It is
	 * null when the block has no well.
	 */
	public List<IGDScheme> getSchemesInWell() throws SBException, SQLException {
		if(getBlock() == null || getBlock().getWell() == null){
			return null;
		}
		WellInterp interp = block.getWell().getInterp(getInterpID(block));
		return interp.getIGDSchemes(4);
	}

	@Override
	public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
		WsWell wsWell = ((WsWell) (Object) ws.getWell(block.getWell().getWellID()));
		List<IGDIntervalZone> wsZones = new ArrayList<>();
		for(List<DrawZone> dzList : drawZones) {
			for(DrawZone dz : dzList) {
				if(dz.getObject() != null) {
					wsZones.add((IGDIntervalZone) dz.getObject());
				}
			}
		}
		if(!wsZones.isEmpty()) {
			dataTypes.add(IGDInterval.igdType2dType(getIGDType()));
			wsWell.getAddInterp(ws.fillInterp(getDb().getInterp(getInterpID(block))))
					.fillIntervals(wsWell, true, wsZones.toArray(new IGDIntervalZone[wsZones.size()]));
		}
		if(p.commentsCol.show() && hasComments()) {
			wsWell.getAddInterp(ws.fillInterp(getDb().getInterp(getInterpID(block))))
					.fillIntcoms(wsWell, block.getInterp().getIntcoms(getIGDType()));
			dataTypes.add(18);
		}
	}

	/**
	 * The column map for this panel's IGD type in the shown interpretation of the block's well.
	 */
	IGDColMap getColMap() throws SBException, SQLException {
		return block.getWell().getInterp(getInterpID(block)).getColMap(block.getWellID(), getIGDType());
	}

	/**
	 * An overplot panel uses its underplot panel's column width, so both panels compute the same
	 * column positions.
	 */
	private float getColumnWidth() {
		if(isOverplot()) {
			return ((PanelZonesProperties)getUnderplotPanel().getProperties()).columnWidth;
		}
		return p.columnWidth;
	}

	@Override
	public Set<Integer> getVisibleSchemes(int igdType) throws SBException, SQLException {
		if(getIGDType() != igdType || getBlock().getWell() == null) {
			return Collections.emptySet();
		}
		HashSet<Integer> schIDs = new HashSet<Integer>();
		if(getSchID() > 0) {
			schIDs.add(getSchID());
		} else {
			// Goes through the whole IGD list of this type
			for(IGDIntervalZone zone : getIGDList()) {
				schIDs.add(zone.getSchID());
			}
		}
		return schIDs;
	}
}
