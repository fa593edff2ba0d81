package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.sql.SQLException;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.SBGraphics;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.graphics.text.SBFont;
import ixtenix.graphics.text.TextDirection;
import ixtenix.graphics.text.TextLayoutPreferences;
import ixtenix.graphics.text.TextSettings;
import ixtenix.graphics.text.VerticalAlignment;
import ixtenix.util.ChartObject;

import model2_1.AbnScheme;
import model2_1.AnalystHeader;
import model2_1.Category;
import model2_1.TxGroup;
import util.RectUtils;
import util.SB;

public class PanelTaxon extends PanelTaxonBase implements Observer {
	private boolean[][] markerData;
	private float maxDrawnTitleHeight = 0;
	private List<TaxonTrack> tracks=new ArrayList<TaxonTrack>();
	private ChartObject[][] events;
	
	private final HashMap<AbnScheme, Set< AnalystHeader >> semiQuantSuites = new HashMap<AbnScheme, Set< AnalystHeader >>();

	private float drawTracks(SBGraphics g, ChartProperties cp, float fontSize, Integer iKey, boolean firstOrOnlyBlock, 
			Chart.Mode mode, float y, float xpos, int firstSample, int lastSample,  
			float lineTop, float lineBase, BlockProperties bp, HashSet<ChartBlock.CorrelationPoint> eventLines,
			List<String> overplotStackSubHeaders, float headerKeyHeight) {
		// first determine spacing for alphabetical keys and categories
		g.setFont(cp.font, Font.PLAIN, fontSize);
		// nTrack is the column index into the per-track data, such as markerData[sample][nTrack].
		int nTrack=0; 
		float keyWidth = 0; 
		float catWidth = 0;
		if (p().group==PanelTaxonProperties.Group.SPEC || p().group==PanelTaxonProperties.Group.GENUS) {
			// Key numbers run from iKey to iKey+tracks.size()-1, so the width is sized for the
			// largest one. For example, iKey 7 with 3 tracks measures "  9".
			if (parent.alphabeticKey() && iKey!=null) keyWidth = g.stringWidth("  "+(iKey+tracks.size()-1));
			if (p().hdr_cat) for (TaxonTrack curr : tracks) {
				catWidth = Math.max(g.stringWidth(curr.getToken(0) + "  "), catWidth);
			}
		}
		
		boolean plotIkey = p().group==PanelTaxonProperties.Group.SPEC || p().group==PanelTaxonProperties.Group.GENUS;
		
		Map<AttributedCharacterIterator.Attribute, Object> atts = SBPanel.getAttributes(g);
		//now draw each track:
		int trackNo = 0;
		// The vertical height of "*10", plus the widest category label, is kept in
		// maxDrawnTitleHeight. drawInnerCaptionInternal later subtracts it from the space left for
		// the caption, so the caption does not overlap the track titles.
		maxDrawnTitleHeight = g.getTextMeasurer().calculateTextHeight("*10", new TextSettings(HorizontalAlignment.Centre, VerticalAlignment.Middle, TextDirection.Vertical, SBFont.buildFontFromGraphics(g, fontSize)));
		if (p().hdr_cat) {
			maxDrawnTitleHeight += catWidth;
		}

		for (TaxonTrack curr : tracks) {
			g.setColor(cp.foreground);
			g.setFontSize(cp.getFontSize());
			//draw track label
			if ((!(isOverplot() && parent.overplotDataMatches(this))) &&firstOrOnlyBlock && mode!=Chart.Mode.NO_HEADER) {
				try {
									
					drawTrackHeader(g, cp, y,  xpos,curr, nTrack, atts, plotIkey ? iKey : null, keyWidth, catWidth, bp,
							overplotStackSubHeaders, headerKeyHeight);
					// iKey is a local copy, so incrementing it here only numbers the following
					// tracks and leaves the caller's value unchanged. It advances only when a
					// header was actually drawn.
					if (plotIkey && iKey!=null) iKey++;
				} catch (SQLException sql) {System.out.println("Error drawing panel taxon header for track "+curr.name);
					sql.printStackTrace();}
			}

			//highlight data for this sample if necessary:
			if (p().highlightMarkers && markerData!=null && p().track_style==PanelTaxonProperties.Track.SINGLE)
				drawMarkerHighlighting(firstSample, lastSample, y, cp, mode, g, xpos, curr, nTrack);
			//draw track line:
			if (p().justify==PanelTaxonProperties.Justify.CENTRE) {
				if (p().plot_style!=PanelTaxonProperties.Plot.NUMBERS && !p().abn_style.setSemiQuant()) g.drawLine(xpos+curr.width/2f, lineTop, xpos+curr.width/2f, lineBase);
				else if (p().grid) {
					// grid line every fifth track
					if (trackNo>0 && Math.abs(Math.IEEEremainder(trackNo, 5))<0.001) {
						g.setDashStroke(0.1f, 1.7f);
						g.setColor(Color.LIGHT_GRAY);
						g.drawLine(xpos, lineTop, xpos, lineBase);
						g.setColor(cp.foreground);
					}
				}
				// trackNo is counted only for centre justification, because it is used only for
				// the grid lines above.
				trackNo++;
			}			
			else g.drawLine(xpos+curr.width, lineTop, xpos+curr.width, lineBase);

			//draw scale ticks:
			drawScaleTicks(g, bp, cp, xpos, y +getPanelHeaderHeight(cp, mode)+(firstOrOnlyBlock?0:getBlock().scaleDepth(bp.getNormal()?bp.getMin():bp.getMax())), curr.width);
			if (p().stratRange && p().track_style==PanelTaxonProperties.Track.SINGLE) drawStratigraphicRange(g, bp, xpos, y +getPanelHeaderHeight(cp, mode), nTrack, curr.width, firstSample, lastSample);
			g.setFontSize(cp.getFontSizeTiny());
			// When firstSample equals lastSample there are no samples in range, so no data is
			// plotted for this track.
			if (firstSample!=lastSample) {
				switch (p().plot_style) {
				case HIST:
					drawHistograms(g, cp, y +getPanelHeaderHeight(cp, mode), xpos, nTrack, curr.width, firstSample, lastSample);
					break;
				case SAWTOOTH:
				case STICKNDOT:
				    drawSawtooth(g, cp, y +getPanelHeaderHeight(cp, mode), xpos, nTrack, curr.width, firstSample, lastSample, true);
				    if (p().sawtoothEnhanced) drawSawtooth(g, cp, y +getPanelHeaderHeight(cp, mode), xpos, nTrack, curr.width, firstSample, lastSample, false);
				    break;
				case CURVE:
					drawSawtooth(g, cp, y+ getPanelHeaderHeight(cp, mode), xpos, nTrack, curr.width, firstSample, lastSample, false);
				    break;
				case NUMBERS:
					drawLabels(g, cp, xpos, y +getPanelHeaderHeight(cp, mode), nTrack, curr.width, firstSample, lastSample); break;

				// Every Plot value used here is expected to have its own case.
				default: assert(false);
				}
				
			}
			// Events are drawn only for tracks that are not centre justified.
			if (p().drawEvents && events!=null &&  p().justify!=PanelTaxonProperties.Justify.CENTRE) drawEvents(g, xpos,y+ getPanelHeaderHeight(cp, mode), nTrack, curr.width, cp, bp, eventLines);
			
			
			//add relevant txGroup's to key:
			if (cp.key!=null && cp.keyIsVisible())
				switch (p().track_style) {
					case SINGLE:
						if (cp.key.txGroups && curr.object instanceof TxGroup) cp.getKeyData().putTxGroup((TxGroup) curr.object);
						if (cp.key.categories && p().group == PanelTaxonProperties.Group.CAT) {
							try {
								Category c = getBlock().getDb().getCategory(curr.name);
								if (c != null) cp.getKeyData().putCategory(c);
							} catch (SQLException sql) {
								sql.printStackTrace();
							}
						}
						break;
					case MULTI:
						if (cp.key.txGroups && p().group==PanelTaxonProperties.Group.GROUP) try {
							for (TxGroup tg: getTxGroups()) cp.getKeyData().putTxGroup(tg);
						} catch (SQLException sql) {sql.printStackTrace();}
						if (cp.key.categories && p().group == PanelTaxonProperties.Group.CAT) {
							try {
								// Each curve of a multi-curve track adds its own category to the
								// key.
								for (String curveName : curr.curveNames) cp.getKeyData().putCategory(getBlock().getDb().getCategory(curveName));
							} catch (SQLException sql) {sql.printStackTrace();}
						}
						break;
					default: break;
				}
			// xpos moves to the right edge of this track. After the loop it is the right edge of
			// the last track, which is the value returned.
			xpos+=curr.width;
			nTrack++;
		}
			
		return xpos;
	}

	

	private void drawSubHeaders(boolean firstOrOnlyBlock, Chart.Mode mode, BlockProperties bp,
			float yStart, ChartProperties cp, float fontSize, List<String> overplotStackSubHeaders,
			SBGraphics g, float x) {
		float headerYStart = yStart;
		// In an overplot, the new headers start below the ones already stacked by earlier
		// overlays, one fontSize per line.
		if (isOverplot() && !overplotStackSubHeaders.isEmpty()) headerYStart+=(fontSize)*overplotStackSubHeaders.size();
		if (firstOrOnlyBlock && mode!=Chart.Mode.NO_HEADER && parent.getnSamples()>0 && p().hdr_key && getWidth(bp)>0) {
			
			float hdrtextpos=headerYStart+fontSize;
			g.setFont(cp.font, Font.PLAIN, fontSize);
			g.setColor(cp.foreground);

			if (!isOverplot()) {
				//check if taxon is different to overall chart - print explanatory text if so:
				String dataInclusion = getDataInclusionDescriptor();
				if (dataInclusion!=null) {
					drawSubHeader(g, x, hdrtextpos, bp, cp, dataInclusion);
					hdrtextpos += fontSize;
					overplotStackSubHeaders.add(dataInclusion);
				}
				
			}
			
			//draw string describing abundance in this sub-element:
			String abnHdr = getAbnHeader(g);
			// In an overplot, a header text that is already in the shared list is skipped, so each
			// text appears only once.
			if(!abnHdr.isEmpty() && ((!isOverplot()) || !overplotStackSubHeaders.contains(abnHdr))) {
				drawSubHeader(g, x, hdrtextpos, bp, cp, abnHdr);
				hdrtextpos += fontSize;
				overplotStackSubHeaders.add(abnHdr);
			}
			
			
			//draw string describing subgroup:
			try {
				if (p().subgroup!=PanelTaxonProperties.SubGroup.NONE) {
					drawSubGroupHeader(g,x, hdrtextpos,cp,bp);
					hdrtextpos += fontSize;
					// The stored value is this.toString(), not the drawn subgroup text.
					overplotStackSubHeaders.add(this.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The line is still advanced after an error, which matches countSubHeaders always
				// counting the subgroup line.
				hdrtextpos += fontSize;
			}
			//draw string describing highlight group:
			if (p().highlightGroup!=null && p().group==PanelTaxonProperties.Group.SPEC) {
				g.setColor(p().highlightColour);
				String hString = "Highlighted: " + p().highlightGroup.toString();
				if (!isOverplot() || !overplotStackSubHeaders.contains(hString)) {
					drawSubHeader(g, x, hdrtextpos, bp, cp, hString);
					g.setColor(cp.foreground);
					hdrtextpos += fontSize;
					overplotStackSubHeaders.add(hString);
				}
			}
			
			//draw string noting if data has been split/normalised:
			String weightSplitString="";
			if (p().normaliseWeight && !p().abn_style.setSemiQuant() && p().calc_style!=PanelTaxonProperties.Calc.RICHNESS && !p().calc_style.isDiversity) weightSplitString+="Per "+SB.round(p().normalWeight, 0)+"g";
			if (p().useSplits && !p().abn_style.setSemiQuant()) {
				if (!weightSplitString.isEmpty()) weightSplitString += "; ";
				weightSplitString+="Split factors applied";
			}
			if (!weightSplitString.isEmpty() && ((!isOverplot()) || !overplotStackSubHeaders.contains(weightSplitString))) {
				drawSubHeader(g, x, hdrtextpos, bp, cp, weightSplitString);
				overplotStackSubHeaders.add(weightSplitString);
			}

			
		}
	}

	private float calcSubHeadersHeight(boolean firstOrOnlyBlock, Chart.Mode mode, BlockProperties bp,
			List<String> overplotStackSubHeaders, SBGraphics g, float fontSize) {
		
		// countSubHeaders must test the same conditions, in the same order, as drawSubHeaders;
		// otherwise the reserved height no longer matches what is drawn.
		int count = countSubHeaders(firstOrOnlyBlock, mode, bp, overplotStackSubHeaders, g);
		// Each header takes one line of fontSize, plus half a line of padding. For example, 3
		// headers at size 8 give 28.
		float subHeaderHeight = count* fontSize + 0.5f*fontSize;
		return subHeaderHeight;
	}

	private int countSubHeaders(boolean firstOrOnlyBlock, Chart.Mode mode, BlockProperties bp,
			List<String> overplotStackSubHeaders, SBGraphics g) {
		int count = 0;
		// This only counts and never adds to overplotStackSubHeaders, so the duplicate checks here
		// see the list as it stood before drawing.
		if (firstOrOnlyBlock && mode!=Chart.Mode.NO_HEADER && parent.getnSamples()>0 && p().hdr_key && getWidth(bp)>0) {
			if (!isOverplot()) {
				//check if taxon is different to overall chart:
				String dataInclusion = getDataInclusionDescriptor();
				if (dataInclusion!=null) {
				    count++;
				}
				
			}
			
			//string describing abundance in this sub-element:
			String abnHdr = getAbnHeader(g);
			if(!abnHdr.isEmpty() && ((!isOverplot()) || !overplotStackSubHeaders.contains(abnHdr))) {
				count++;
			}
			if (p().subgroup!=PanelTaxonProperties.SubGroup.NONE) {
				count++;
			}
			//string describing highlight group:
			if (p().highlightGroup!=null && p().group==PanelTaxonProperties.Group.SPEC) {
				count++;
			}
			
			//string noting if data has been split/normalised:
			String weightSplitString="";
			if (p().normaliseWeight && !p().abn_style.setSemiQuant() && p().calc_style!=PanelTaxonProperties.Calc.RICHNESS && !p().calc_style.isDiversity) weightSplitString+="Per "+SB.round(p().normalWeight, 0)+"g";
			if (p().useSplits && !p().abn_style.setSemiQuant()) {
				if (!weightSplitString.isEmpty()) weightSplitString += "; ";
				weightSplitString+="Split factors applied";
			}
			if (!weightSplitString.isEmpty() && ((!isOverplot()) || !overplotStackSubHeaders.contains(weightSplitString))) {
				count++;
			}

			
		}
		return count;
	}
	
	private void drawSubHeader(SBGraphics g, float x, float yPos, BlockProperties bp, ChartProperties cp, String headerText) {
		// If the text does not fit on one line across the panel width, it goes into the key and
		// only "*n" is drawn. When the key is hidden, just "*" is drawn.
		if (!g.drawString(headerText, x+1, yPos, getWidth(bp), 1, false)) {
			int key = cp.getKeyData().putText(headerText);
			g.drawString("*" + (cp.keyIsVisible()? key : ""), x+1, yPos);
		}
	}

	
	
	Rectangle2D.Float drawInnerCaptionInternal(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, boolean firstOrOnlyBlock,
			Chart.Mode mode, List<String> overplotStackSubHeaders, float headerKeyHeight) {
		String caption = getCaption();
		caption = parent.convertCaption(caption, cp);

		float fontSize = cp.getFontSizePanel();
		g.setFont(cp.font, Font.BOLD, fontSize);
		
		float panelSubHeaderHeight = getBlock().getHeaderHeight(cp) - cp.panelCaptionHeight;
		// Sub-headers are measured as if this were the first block in normal mode, so the caption
		// space is the same for every block.
		float subHeadersHeight = calcSubHeadersHeight(true, Chart.Mode.NORMAL, bp, overplotStackSubHeaders, g, cp.getFontSize());
		float minCaptionHeight = getMinInnerCaptionHeight(g, cp);
		
		
		float maxCaptionHeight = panelSubHeaderHeight - maxDrawnTitleHeight - subHeadersHeight - headerKeyHeight;
		// The caption always gets at least one line, even if the headers use up the rest of the
		// header height.
		if (maxCaptionHeight < minCaptionHeight) maxCaptionHeight = minCaptionHeight;
		
		// The first try is a single-line box. The extra 0.01 lets text of exactly one line height
		// pass the fit test.
		Rectangle2D.Float box = new Rectangle2D.Float(x, y + headerKeyHeight, getWidth(bp), minCaptionHeight+0.01f);
		box = RectUtils.makeSmallerRect(box, 1f);
		TextLayoutPreferences prefs = new TextLayoutPreferences()
		   .setHorizontalAllignment(HorizontalAlignment.Centre)
		   .setTextDirection(TextDirection.Horizontal)
		   .setVerticalAllignment(VerticalAlignment.Top)
		   .truncateText()
		   .wrapText()
		   .setFont(SBFont.buildFontFromGraphics(g, fontSize));
		
		boolean willFit = g.willStringFitWithinBox(caption, box, prefs);
		
		float lineHeight = g.getTextMeasurer().calculateHorizontalLineHeight(prefs.getFont());
		if (!willFit) {
			// If one line is not enough, the box grows to all the height remaining above the
			// titles, sub-headers and key.
			box = new Rectangle2D.Float(x, y + headerKeyHeight, getWidth(bp), maxCaptionHeight);
			box = RectUtils.makeSmallerRect(box, 1f);
			
			// narrow boxes get vertical text
			if (box.width < lineHeight * 3.5) prefs.setTextDirection(TextDirection.Vertical);
		}
		
		Rectangle2D.Float drawnArea = g.drawStringWithinBox(caption, box, prefs);
		drawnArea = RectUtils.getRectWithBorder(drawnArea,1f);
		// The underline sits at the bottom of the area actually drawn, including its 1-unit
		// border, not at the bottom of the box.
		g.drawLine(x, drawnArea.y + drawnArea.height, x + getWidth(bp), drawnArea.y + drawnArea.height);
		return drawnArea;
	}
	

	private float getMinInnerCaptionHeight(SBGraphics g, ChartProperties cp) {
		
		SBFont f = SBFont.buildFontFromGraphics(g, cp.getFontSizePanel());
		return g.calculateLineHeight(f) + 2f;
	}
	
	@Override
	boolean drawInnerCaption(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp) {
		// This panel draws its caption through drawInnerCaptionInternal instead, so this always
		// reports that nothing was drawn.
		return false;
	}
	
	private void drawMarkerHighlighting(int firstSample, int lastSample, float y,
			ChartProperties cp, Chart.Mode mode, SBGraphics g, float xpos,
			TaxonTrack track, int trackNum) {
		int sample;
		// lastSample is exclusive here.
		for (sample=firstSample; sample<lastSample; sample++) {
			if (markerData[sample][trackNum]) {
				float sampleY = y + getPanelHeaderHeight(cp, mode)+parent.getSamplePosition(sample);
				Color old = g.getColor();
				g.setColor(new Color(255, 255, 100));
				// The highlight band is centred on the sample depth and is one histogram bar high.
				g.fillRect(xpos, sampleY-p().hist_height*.5f, track.width, p().hist_height);
				g.setColor(old);
			}
		}		
	}
	

	/**
	 * Returns String describing the calculation used for abundances in this sub-element
	 * @param g graphics used to measure the header width
	 * @return the header text, empty if none applies
	 */
	private String getAbnHeader(SBGraphics g) {
		String hdr="";
		if (p().group==PanelTaxonProperties.Group.TOTAL) return hdr;
		if (p().abn_style.setSemiQuant()) {
			hdr+=p().abn_style;
			if (!semiQuantSuites.isEmpty()) {
				hdr+=" [";
				boolean first=true;
				for (AbnScheme sch: semiQuantSuites.keySet()) {
					if (!first) hdr+=", ";
					first=false;
					hdr+=sch.toString();
					// Analyst names are listed only when more than one scheme is in use.
					if (semiQuantSuites.size()>1) {
						hdr+=" (";
						int i=0;
						AnalystHeader[] arr = semiQuantSuites.get(sch).toArray(new AnalystHeader[semiQuantSuites.get(sch).size()]);
						for(i=0;i<arr.length; i++) {
							if (i>0) hdr+=",";
							hdr+=arr[i].toString();
						}
						hdr+=")";
					}
					
				}
				hdr+="]";
			}
		} else if (p().calc_style==PanelTaxonProperties.Calc.ABS) {
			// tickInt is mm per count; it is multiplied by 10 until it reaches at least 1mm, and
			// tickNo records the counts per tick. For example, maxWidth 20 and cutoff 100 give
			// 0.2, so one tick is 2mm = 10 counts.
			float tickInt=p().maxWidth/p().cutoff;
			int tickNo=1;
			while (tickInt<1.f){tickInt*=10;tickNo*=10;}
			String abnHdrLong = p().abn_style+" abundance ("+String.format("%.0f", p().cutoff)+" = "+String.format("%.0f", p().maxWidth)+"mm, scale tick = "+tickNo+" counts)";
			// The long form is used if it fits the block width, otherwise the short form if that
			// fits. If neither fits, the long form is used.
			if (g.stringWidth(abnHdrLong)>getWidth(parent.getBlock().getProp())) {
				String abnHdrShort = p().abn_style+" abundance ("+String.format("%.0f", p().cutoff)+" = "+String.format("%.0f", p().maxWidth)+"mm)";
				if (g.stringWidth(abnHdrShort)>getWidth(parent.getBlock().getProp())) hdr+=abnHdrLong;
				else hdr+=abnHdrShort;
			}
			else hdr+=abnHdrLong;
		}
		else if (p().calc_style==PanelTaxonProperties.Calc.RELATIVE) 
			hdr+=""+p().abn_style+" abundance, % panel";
		else if (p().calc_style==PanelTaxonProperties.Calc.RELATIVE_OUTER)
			hdr+=""+p().abn_style+" abundance, % "+parent.getDataDescriptor();
		else if (p().calc_style==PanelTaxonProperties.Calc.RICHNESS)
			hdr+="species richness";
		else if (p().calc_style==PanelTaxonProperties.Calc.SHANNON)
			hdr+="Shannon diversity";
		else if (p().calc_style==PanelTaxonProperties.Calc.FISHER)
			hdr+="Fisher's alpha diversity";
		else if (p().calc_style==PanelTaxonProperties.Calc.COSINETHETA)
			hdr+="Cosine theta similarity";
		
		return hdr;
	}

	/**
	 * Names are joined as "A", "A and B" or "A, B and C". The result is empty when subTypes is
	 * null or the lookup fails.
	 */
	private String getSubTypeHeader() {
		if (p().subTypes!=null) try {
			String specType="";
			int i=0;
			for (Iterator<Integer> it = p().subTypes.iterator(); it.hasNext();) {
				Integer specTypeID = it.next();
				if (i==0) specType=""+specType;
				else if (i==p().subTypes.size()-1) specType+=" and ";
				else specType+=", ";
				specType+=parent.getDb().getSpecType(specTypeID);
				i++;
			}
			return specType;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return "";
		
	}

}
