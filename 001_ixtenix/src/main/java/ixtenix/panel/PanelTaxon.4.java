package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import ixtenix.core.ChartProperties;
import ixtenix.core.SBGraphics;
import ixtenix.util.ChartObject;
import model2_1.CompositeStandardEvent;
import model2_1.WellEvent;

import util.ColourUtils;

public class PanelTaxon extends PanelTaxonBase implements Observer {

	private int nCurves; // number of curves
	private float curveData[][][]; // [sample][track][level]
	private String curveLabels[][]; // [sample][track]
	Color colours[][]; // [Track][curve]
	/** a list of all tracks, either single or multiple */
	private List<TaxonTrack> tracks = new ArrayList<TaxonTrack>();
	/** List of events for each track */
	private ChartObject[][] events; // [track][event]

	private Color getEventColour(Color c, int nTrack, int nSample) {
		// Only composite events are recoloured, and only in SORTAGE order with events loaded.
		// Every other case returns the colour unchanged.
		if (tracks.get(nTrack).object instanceof CompositeStandardEvent &&
			p().sortType==PanelTaxonProperties.Sort.SORTAGE && events!=null) {
			boolean eventIsPicked=false;
			if (events[nTrack]!=null) {
				// if this is a pick, use the colour 
				CompositeStandardEvent cse=(CompositeStandardEvent)tracks.get(nTrack).object;
				for (ChartObject co : events[nTrack]) {
					WellEvent wellEvent=(WellEvent)co.getO();
					if (wellEvent.getEvent()==cse.getEvent() &&
						wellEvent.getTypeObj()==cse.getType()) {
						eventIsPicked=true;
						// Samples deeper than the matching pick are lightened by confidence:
						// PROBABLE by 0.35, POSSIBLE by 0.50, and anything else by 0.20. Samples
						// at or above the pick keep the full colour.
						if (parent.plotSmpdtl[nSample].getSample().getDepth()<wellEvent.getSample().getDepth()) {
							// lighten colour if deeper than pick
							float factor;
							switch(wellEvent.getConfidence()) {
								case PROBABLE: factor=0.35f; break;
								case POSSIBLE: factor=0.50f; break;
								default: factor=0.20f;
							}
							c=ColourUtils.getLighterColour(c, factor);
						}
						break;
					}
				}
			}
			// A composite event with no matching pick in this track is always drawn white, even if
			// an event list exists.
			if (!eventIsPicked)
				return Color.WHITE; // events that were not picked are drawn white
		}
		return c;
	}
	
	/** 
	 * Draw a sawtooth or hist (or curve) at position 'xpos'.
	 * Note the hist data is accumulative (sawtooth is per sample), so
	 * it is necessary to extract data differences for each drawing.
	 * <br>
	 * <b>NOTE:</b> width and height here are in mm.
	 */
	private void drawSawtooth(SBGraphics g, ChartProperties cp, float y, float xpos, int nTrack,
		float trackWidth, int firstSample, int lastSample, boolean fill) {
		/* NOTE that this can result in quite a number of paths for each track 
		 as there is a separate path for each track and hist level */
		GeneralPath gp[] = null;
		int enhance=1;
		if (!fill) {
			// make sure all are initialised to null
			gp=new GeneralPath[nCurves];
			// apply sawtooth 'enhancement' to shape, but only if line style
			if (p().plot_style==PanelTaxonProperties.Plot.SAWTOOTH || p().plot_style==PanelTaxonProperties.Plot.STICKNDOT)
				enhance=p().sawtoothEnhancement;
		}
		for (int nSample=firstSample; nSample<lastSample; nSample++) {
			float[] xp=new float[5]; // x-points (mm) for each sample
			float[] yp=new float[5]; // y-points (mm) for each sample
			// position this sample in the context of the chart
			float ypos=y+(parent.getSamplePosition(nSample));
			// The first sample has no sample before it to pair with. Only a flat line at its width
			// is drawn, and only when filling.
			if (nSample==0) {
				if (curveData[nSample][nTrack].length>0 && curveData[nSample][nTrack][0]>0) {
					// just draw the line drop.
					float width=curveData[nSample][nTrack][0]*p().horzScale;
					if (width>p().maxWidth)
						width=p().maxWidth;
					if (fill) {
						switch (p().justify) {
							case LEFT:
								g.drawLine(xpos, ypos, xpos+width, ypos);
								break;
							case CENTRE:
								g.drawLine(xpos+trackWidth/2f-width/2f, ypos, 
									xpos+trackWidth/2f+width/2f, ypos);
								break;
							case RIGHT:
								g.drawLine(xpos+trackWidth, ypos, 
									xpos+trackWidth-width, ypos);
								break;
						}
					}
				}
			} else {
				// curve polygon pairs defined for 2 samples
				float yposTop=y+(parent.getSamplePosition(nSample-1));
				boolean secondPolygon=false;
				// get each curves sample depth (width). General rule: top<bot
				float[] total0=new float[nCurves];
				float[] total1=new float[nCurves];
				// find start and end values (widths) accounting for sawtooth enhancement.
				for (int i=0; i<nCurves; i++) {
					// The enhancement factor is greater than 1 only for unfilled SAWTOOTH and
					// STICKNDOT. Filled shapes always use the raw cumulative values.
					total0[i]=(curveData[nSample-1][nTrack][i]*enhance);
					total1[i]=(curveData[nSample][nTrack][i]*enhance);
				}
				float yposTop2=0, ypos2=0;
				if (ypos-yposTop>p().sawtoothCutoff) {
					// plot 2 shorter sawtooths
					secondPolygon=true;
					// A long gap between samples is drawn as two short ramps of sawtoothCutoff/2
					// each. One rises into this sample and one falls away from the previous
					// sample, with the blank space between them.
					yposTop=ypos-p().sawtoothCutoff/2f; // 1st fill from end of last sample
					yposTop2=y+(parent.getSamplePosition(nSample-1));
					ypos2=yposTop2+p().sawtoothCutoff/2f;
				}
				// offset x to simulate justification
				float pxpos=(p().justify==PanelTaxonProperties.Justify.CENTRE) ? xpos+trackWidth/2f : xpos;
				// draw the curves from the last to the first
				for (int i=nCurves-1; i>-1; i--) {
					float thisSampleCount=getSampleCountFromCurveData(nSample, nTrack, i);
					float previousSampleCount=getSampleCountFromCurveData(nSample-1, nTrack, i);
					// Curve levels are cumulative, so the level's own count is the difference from
					// the level below. A level that adds nothing in either sample draws no band.
					if (thisSampleCount==0 && previousSampleCount==0)
						// no real data in either sample, so don't draw
						continue;
					Color c=colours[nTrack][i];
					if (c==null)
						c=getDefaultColour();
					c=getEventColour(c, nTrack, nSample);
					// With a split ramp, a sample that drops to zero is drawn only by the second
					// polygon, falling from the previous sample. This stops the first ramp from
					// drawing a zero-width sliver.
					if (total1[i]>0 || (!secondPolygon && total1[i]==0 && total0[i]>0)) {
						float topWidth;
						// When the ramp is split, both ramps meet at the midpoint width. For
						// example, total0=4 and total1=10 give a top width of 4+3=7, which avoids
						// a jump where they join.
						if (secondPolygon && total0[i]>0 && Math.abs(total1[i]-total0[i])>0) {
							// smooth out transition from top of sawtooth
							topWidth=Math.min(total0[i], total1[i])+
								(Math.abs(total1[i]-total0[i])/2f);
						} else
							topWidth=total0[i];
						setPolygonPoints(xp, yp, pxpos, topWidth, yposTop, total1[i], ypos, trackWidth);
						if (p().justify==PanelTaxonProperties.Justify.CENTRE) {
							// create a new polygon using all old points as well as reversed old points
							float newxpoints[]=new float[8], newypoints[]=new float[8];
							centrePolygonPoints(xp, yp, newxpoints, newypoints, pxpos);
							xp=newxpoints;
							yp=newypoints;
						}
						if (fill) {
							g.fillPolygon(xp, yp, xp.length, c);
						} else {
							GeneralPath segment=SBGraphics.createGeneralPath(xp[1], yp[1]);
							// The middle vertex is added only when it differs from the corners on
							// either side of it. This keeps zero-length segments out of the
							// outline path.
							if (Math.abs(xp[2]-xp[1])>0 || Math.abs(xp[2]-xp[3])>0)
								SBGraphics.appendLine(segment, xp[2], yp[2]);
							SBGraphics.appendLine(segment, xp[3], yp[3]);
							if (gp[i]==null)
								gp[i]=segment;
							else
								gp[i].append(segment, false);
						}
					}
					if (secondPolygon && total0[i]>0) {
						float topWidth2;
						// smooth out transition from top of sawtooth
						if (Math.abs(total1[i]-total0[i])>0 && total1[i]>0)
							topWidth2=Math.min(total0[i], total1[i])+
								(Math.abs(total1[i]-total0[i])/2f);
						else
							topWidth2=total1[i];
						setPolygonPoints(xp, yp, pxpos, total0[i], yposTop2, topWidth2, ypos2, trackWidth);
						if (p().justify==PanelTaxonProperties.Justify.CENTRE) {
							// create a new polygon using all old points as well as reversed old points
							float newxpoints[]=new float[8], newypoints[]=new float[8];
							centrePolygonPoints(xp, yp, newxpoints, newypoints, pxpos);
							xp=newxpoints;
							yp=newypoints;
						}
						if (fill) {
							g.fillPolygon(xp, yp, xp.length, c);
						} else {
							GeneralPath segment=SBGraphics.createGeneralPath(xp[1], yp[1]);
							if (Math.abs(xp[2]-xp[1])>0 || Math.abs(xp[2]-xp[3])>0)
								SBGraphics.appendLine(segment, xp[2], yp[2]);
							SBGraphics.appendLine(segment, xp[3], yp[3]);
							if (gp[i]==null)
								gp[i]=segment;
							else
								gp[i].append(segment, false);
						}
					}
				}
			}
		}
		// gp is allocated only for outline (non-fill) drawing. Each level's segments were
		// collected into one path, so each level is stroked once in its own colour.
		if (gp!=null) {
			if (p().plot_style==PanelTaxonProperties.Plot.CURVE)
				g.setStroke(0.3f, 0, 1);
			else
				g.setStroke(0.1f, 0, 1);
			for (int i=0; i<nCurves; i++) {
				GeneralPath path=gp[i];
				if (path!=null) {
					Color c=colours[nTrack][i];
					if (c==null)
						c=getDefaultColour();
					g.setColor(c);
					g.drawShape(path);
				}
			}
		}
		if (p().plot_style==PanelTaxonProperties.Plot.STICKNDOT)
			drawDotAndStick(g, cp, xpos, y, nTrack, trackWidth, firstSample, lastSample);
		if (p().track_style==PanelTaxonProperties.Track.SINGLE)
			drawLabels(g, cp, xpos, y, nTrack, trackWidth, firstSample, lastSample);
	}

	private float getSampleCountFromCurveData(int numSample, int numTrack, int numCurve) {
		if (numCurve==0)
			return curveData[numSample][numTrack][numCurve]; // bottom curve (from zero)
		else
			return curveData[numSample][numTrack][numCurve]-
				curveData[numSample][numTrack][numCurve-1]; // difference on top of last curve
	}

	// return values in adjusted xp and yp
	private void setPolygonPoints(float[] xp, float[] yp, float xpos, float topVal,
		float yposTop, float baseVal, float yposBase, float trackWidth) {
		// The cutoff is in data units, so the track width is divided by horzScale. A value above
		// it would draw wider than the track and is clamped to the track edge.
		float cutoff=trackWidth/p().horzScale;
		if (p().justify==PanelTaxonProperties.Justify.CENTRE) {
			// halve the values so that both sides of the double-ended histogram fit into the track width
			topVal=(topVal>cutoff) ? cutoff/2f : topVal/2f ;
			baseVal=(baseVal>cutoff) ? cutoff/2f : baseVal/2f ;
		}
		yp[0]=yposTop;
		xp[0]=xpos;
		yp[1]=yposTop;
		if (topVal>cutoff)
			xp[1]=xpos+trackWidth;
		else
			xp[1]=xpos+topVal*p().horzScale;
		// this is the last vertex on upper border, keep going to create sawtooth effect
		if (topVal>cutoff && baseVal>cutoff) {
			// find intersection of TopRight to BottomRight
			xp[2]=xpos+trackWidth;
			yp[2]=yposTop;
			xp[3]=xpos+trackWidth;
			yp[3]=yposBase;
		} else if (topVal>cutoff) {
			// find intersection of TopRight to BottomCutoff
			xp[2]=xpos+trackWidth;
			// The sloped top edge leaves the track side partway down. With yposTop=0, yposBase=10,
			// trackWidth=20 and topVal*horzScale=40, it meets the right edge at y=10-10*(20/40)=5.
			yp[2]=yposBase-((yposBase-yposTop)*(trackWidth/(topVal*p().horzScale)));
			xp[3]=xpos+baseVal*p().horzScale;
			yp[3]=yposBase;
		} else if (baseVal>cutoff) {
			// find intersection of TopCutoff to BottomRight
			xp[2]=xpos+trackWidth;
			// Mirror of the case above for a bottom value past the cutoff. With a 20 mm track and
			// baseVal*horzScale=40 over a 0..10 span, the crossing is at y=0+10*0.5=5.
			yp[2]=yposTop+((yposBase-yposTop)*(trackWidth/(baseVal*p().horzScale)));
			xp[3]=xpos+trackWidth;
			yp[3]=yposBase;
		} else {
			// neither cutoff, so join top and bottom
			xp[2]=xpos+topVal*p().horzScale;
			yp[2]=yposTop;
			xp[3]=xpos+baseVal*p().horzScale;
			yp[3]=yposBase;
		}
		xp[4]=xpos;
		yp[4]=yposBase;
		// reflect this shape horizontally within track width if RIGHT-JUSTIFY 
		if (p().justify==PanelTaxonProperties.Justify.RIGHT) {
			// Mirror each vertex across the track: a point d mm from the left edge lands d mm from
			// the right edge, so the wedge grows leftwards from xpos+trackWidth.
			xp[0]+=trackWidth;
			xp[1]=xpos+trackWidth-(xp[1]-xpos);
			xp[2]=xpos+trackWidth-(xp[2]-xpos);
			xp[3]=xpos+trackWidth-(xp[3]-xpos);
			xp[4]+=trackWidth;
		}
	}
	
	private void centrePolygonPoints(float[] xpoints, float[] ypoints, 
		float[] newxpoints, float[] newypoints, float xpos) {
		System.arraycopy(xpoints, 0, newxpoints, 0, 5);
		// Points 5..7 reflect points 3, 2 and 1 about xpos in reverse order, so the outline goes
		// down the right side and back up the left as one 8-point polygon. The xp and yp arrays
		// must hold at least 5 points.
		newxpoints[5]=xpos-(xpoints[3]-xpos);
		newxpoints[6]=xpos-(xpoints[2]-xpos);
		newxpoints[7]=xpos-(xpoints[1]-xpos);
		System.arraycopy(ypoints, 0, newypoints, 0, 5);
		newypoints[5]=ypoints[3];
		newypoints[6]=ypoints[2];
		newypoints[7]=ypoints[1];
	}
	
	/**
	 * Draw simple sample label texts for each sample 
	 * @param g graphics
	 * @param cp element properties (override defaults)
	 * @param xpos screen x pos of track (mm)
	 * @param y screen y position of y-top (mm)
	 * @param nTrack index of this track in the n-tracks
	 * @param trackWidth width of this track (not necessarily same as p().width)
	 * @param firstSample index of first sample being drawn
	 * @param lastSample index of last sample being drawn
	 */
	private void drawLabels(SBGraphics g, ChartProperties cp, float xpos, float y, 
			int nTrack, float trackWidth, int firstSample, int lastSample) {
		for (int nSamp=firstSample; nSamp<lastSample; nSamp++) {
			String label=curveLabels[nSamp][nTrack];
			if (label!=null) {
				float ypos=y+(parent.getSamplePosition(nSamp));
				// move paint position half the font-height for the main sampling bar
				if (p().histHeightSampleRange) {
					if (parent.getDb().useSampleTops()) 
						// put text at the top if sample top facility is being used
						ypos+=g.stringHeightSB();
				}
				else
					ypos+=g.stringHeightSB()/2f;
				// resolve colour to be used for the label
				Color c=p().colourSuites ? colours[nSamp][0] : colours[nTrack][0];
				if (c==null)
					c=getDefaultColour();
				c=getEventColour(c, nTrack, nSamp);
				g.setColor(p().colourLabels ? c : cp.foreground);
				// paint text just to left of rightmost sawtooth so it doesn't get overwritten
				float data=curveData[nSamp][nTrack][nCurves-1];
				float pad=p().plot_style==PanelTaxonProperties.Plot.STICKNDOT ? 0.6f : 0.4f;
				float x=0;
				// The NUMBERS style always centres its label, whatever the justification setting.
				switch ((p().plot_style==PanelTaxonProperties.Plot.NUMBERS) ? PanelTaxonProperties.Justify.CENTRE : p().justify) { 
					case CENTRE:
						if (data>0 && p().plot_style!=PanelTaxonProperties.Plot.NUMBERS && 
							(g.stringWidth(label)+pad<data*p().horzScale ||
								(g.stringWidth(label)+pad>(trackWidth/2f)-data*p().horzScale/2f))) {
							if (!(g.stringWidth(label)>data*p().horzScale*2))
								g.setColorContrastingBW(c);
							// find string width (in mm) convert to str width in screen mm and work backwards
							// to find centre of range from track x and trackWidth and substract 1/2 str len
							x=xpos+(trackWidth/2f)-(g.stringWidth(label)/2f);
						} else if (data==0 || p().plot_style==PanelTaxonProperties.Plot.NUMBERS)
							x=xpos+(trackWidth/2f)-(g.stringWidth(label)/2f);
						else
							x=xpos+(trackWidth/2f)+(data*p().horzScale/2f)+pad;
						break;
					default:
						// Past the cutoff the bar fills the track, so the label is placed inside
						// the bar in a contrasting colour.
						if (data>p().cutoff) {
							// decide whether to ensconce label in a graphic
							if (p().plot_style!=PanelTaxonProperties.Plot.CURVE)
								g.setColorContrastingBW(c);
							if (p().justify==PanelTaxonProperties.Justify.RIGHT) {
								// swop ends (and direction) because went from right to left
								if (p().plot_style==PanelTaxonProperties.Plot.SAWTOOTH)
									x=xpos+pad;
								else
									x=xpos+trackWidth-(p().cutoff*p().horzScale)+1f;
							} else {
								if (p().plot_style==PanelTaxonProperties.Plot.SAWTOOTH)
									x=xpos+trackWidth-g.stringWidth(label)-1f;
								else
									x=xpos+(p().cutoff*p().horzScale)-g.stringWidth(label)-1f;
							}
						} else if (data>0 && (data*p().horzScale+pad+g.stringWidth(label)>trackWidth) &&
							g.stringWidth(label)+pad<data*p().horzScale) {
							// decide whether to ensconce label in a graphic
							if (p().plot_style!=PanelTaxonProperties.Plot.CURVE)
								g.setColorContrastingBW(c);
							if (p().justify==PanelTaxonProperties.Justify.RIGHT)
								x=xpos+trackWidth-(data*p().horzScale)+pad; // take bit of line length off pad
							else
								x=xpos+(data*p().horzScale)-g.stringWidth(label)-pad; // take bit of line length off pad
						} else {	
							// current sample depth is below cutoff and it wont touch label or won't fit
							// THIS IS where most labels should appear
							if (p().justify==PanelTaxonProperties.Justify.RIGHT)
								x=xpos+trackWidth-(data*p().horzScale)-g.stringWidth(label)-pad;
							else
								x=xpos+(data*p().horzScale)+pad;
						}
						break;
				}
				// draw the label text, accounting for principal part styling
				int fontStyle=g.getFont().getStyle();
				// A label of exactly "+" is drawn bold. A label containing "+" is drawn in three
				// parts, with only the "+" in bold.
				if (label.equalsIgnoreCase("+"))
					g.setFontStyle(Font.BOLD);
				else if (label.contains("+")) {
					// split into 3 parts, drawing each at the appropriate width positions
					String label1=label.substring(0,label.indexOf("+"));
					// After substring, label.length() is always greater than indexOf, so the text
					// after the "+" is always used. A trailing "+" gives an empty string.
					String label2=label.length()>label.indexOf("+")?
						label.substring(label.indexOf("+")+1):"";
					g.drawString(label1, x, ypos);
					float w1=g.stringWidth(label1);
					g.setFontStyle(Font.BOLD);
					g.drawString("+", x+w1, ypos);
					g.setFontStyle(Font.PLAIN);
					float w2=g.stringWidth(label1+"+");
					g.drawString(label2, x+w2, ypos);
					// This branch skips the font and colour reset below, so the next label starts
					// in PLAIN style with the colour last set here.
					continue;
				}
				g.drawString(label, x, ypos);
				g.setFontStyle(fontStyle);
				g.setColor(cp.foreground);
			}
		}
	}

	/**
	 * Draws a line with a dot on left representing the sample population.
	 * A line also draws from right to left.
	 * @param g sbgraphics
	 * @param xpos left x position (mm)
	 * @param y top y position (mm)
	 * @param nTrack index of track to display
	 */
	private void drawDotAndStick(SBGraphics g, ChartProperties cp, float xpos, float y, int nTrack, 
			float trackWidth, int firstSample, int lastSample) {
		float hStick=0.3f; // 0.3 mm
		float hDot=1f; // 1 mm
		// cycle through every curve of each sample
		for (int nSample=firstSample; nSample<lastSample; nSample++)
			for (int nCurve=nCurves-1; nCurve>-1; nCurve--) {
				float curveValue=curveData[nSample][nTrack][nCurve];
				if (curveValue>0) {
					float ypos=y+(parent.getSamplePosition(nSample));
					boolean wasCutoff=false;
					// check if cutoff was reached for the final level
					if (curveValue>p().cutoff) {
						wasCutoff=true;
						// The value is clamped to the cutoff, and barWidth is shortened by 1 mm to
						// leave room for the arrow head that marks a clipped value.
						curveValue=p().cutoff;
					}
					float barWidth=curveValue*p().horzScale;
					if (wasCutoff)
						barWidth-=1;
					// now do the drawing, paying attention to justification
					Rectangle rect=null;
					Area area = null;
					switch (p().justify) {
						case LEFT:
						default:
							assert p().justify==PanelTaxonProperties.Justify.LEFT;
							rect=g.createRect(xpos, ypos-(hStick/2f), barWidth, hStick);
							break;
						case CENTRE:
							// centre the bar in the track
							float centre=xpos+trackWidth/2f;
							rect=g.createRect(centre-(barWidth/2f), ypos-(hStick/2f), barWidth, hStick);
							break;
						case RIGHT:
							rect=g.createRect(xpos+trackWidth-barWidth, ypos-(hStick/2f), barWidth, hStick);
							break;
					}
					area=new Area(rect);
					g.setStroke(0.1f);
					curveValue*=p().horzScale;
					// y points of the arrow head
					float[] ypoints={ypos-hDot*0.3f, ypos, ypos+hDot*0.3f};
					{
						float cValue=curveValue;
						switch (p().justify) {
							case CENTRE:
								// move position of dot to around the mid-section instead of width
								cValue=trackWidth/2f+curveValue/2f;
							// CENTRE falls through into LEFT on purpose, sharing the dot and arrow
							// drawing after moving the dot position to the centre.
							case LEFT:
								if (wasCutoff) {
									// merges axis with an arrow
									float xpoints[]={xpos+curveValue-1, xpos+curveValue, xpos+curveValue-1};
									area.add(g.pointsToArea(xpoints, ypoints, 3));
								} else {
									Ellipse2D dot=new Ellipse2D.Float();
									// The ellipse is built at 100 times the mm coordinates to
									// match the units of the rectangles and areas from SBGraphics.
									dot.setFrame((xpos+cValue-hDot/2f)*100,
										(ypos-hDot/2f)*100, hDot*100, hDot*100);
									area.add(new Area(dot));
								}
								break;
						}
					}
					{
						// For RIGHT the left end of the bar is trackWidth-barWidth from xpos, and
						// the dot sits there.
						float cValue=trackWidth-barWidth;
						switch (p().justify) {
							case CENTRE:
								// move position of dot to around the mid-section instead of width
								cValue=trackWidth/2f-curveValue/2f;
							// CENTRE falls through into RIGHT here too, adding the second dot on
							// the mirrored side. This gives centred sticks a dot at each end.
							case RIGHT:
								if (wasCutoff) {
									// merges axis with an arrow
									float xpoints[]={xpos+1, xpos, xpos+1};
									area.add(g.pointsToArea(xpoints, ypoints, 3));
								} else {
									Ellipse2D dot=new Ellipse2D.Float();
									dot.setFrame((xpos+cValue-hDot/2f)*100,
										(ypos-hDot/2f)*100, hDot*100, hDot*100);
									area.add(new Area(dot));
								}
						}
					}
					g.fillShape(area, cp.foreground);
					g.drawShape(area);
				}
			}
	}	
}
