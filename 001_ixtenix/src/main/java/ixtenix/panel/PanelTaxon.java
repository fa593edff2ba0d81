/*
 * Turns taxon occurrence data from one or more wells into per-sample curves for a panel of tracks,
 * and draws them as histograms, sawtooth outlines, curves, stick-and-dot marks or numbers, with
 * track headers, age boxes, events and an image column. setData picks a builder by grouping, or
 * template data when there is no well. Each builder sets up tracks and colours, adds counts into a
 * sampleData[sample][track][curve] array and passes it to copySampleData, which sorts tracks,
 * stacks curves into cumulative curveData, sets labels and widens tracks. The draw methods read
 * curveData, curveLabels, colours, markerData and events by one shared track index, so those
 * arrays must stay in the order of the tracks list. As an Observer the panel either marks its data
 * changed or stops observing when groups, sets, occurrences, interpretations or standards change.
 * Overplotting panels share tracks and a list of drawn sub-headers with the panel they overlay.
 */
package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.sql.SQLException;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.SBGraphics;
import ixtenix.core.SubBlockProperties;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.graphics.text.SBFont;
import ixtenix.graphics.text.TextDirection;
import ixtenix.graphics.text.TextLayoutPreferences;
import ixtenix.graphics.text.TextSettings;
import ixtenix.graphics.text.VerticalAlignment;
import ixtenix.util.ChartImage;
import ixtenix.util.ChartObject;
import ixtenix.util.ChartObjectCompareDepth;
import ixtenix.util.TickScheme;

import model2_1.AbnScheme;
import model2_1.AnalystHeader;
import model2_1.Category;
import model2_1.CompositeStandard;
import model2_1.CompositeStandardEvent;
import model2_1.Genus;
import model2_1.IGDScheme;
import model2_1.IGDUnit;
import model2_1.ImageSet;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.TxGroup;
import model2_1.TxGroupSet;
import model2_1.Well;
import model2_1.WellEvent;
import model2_1.WellInterp;

import org.apache.commons.lang3.StringUtils;
import util.ColourUtils;
import util.NumberUtils;
import util.RectUtils;
import util.SB;
import util.SBException;
import util.SBObservable;
import util.exception.StackError;
import javax.swing.ImageIcon;

/**
 * A taxon panel showing abundance data for taxa, drawn as tracks of curves.
 * Builds the per-sample curve arrays for a taxon panel, one track per taxon or event, or one
 * multi-curve track, and keeps them as the Observer of the models it charts.
 */
public class PanelTaxon extends PanelTaxonBase implements Observer
{
	private static final Logger LOGGER = Logger.getLogger(PanelTaxon.class.getName());
	private static final int PA_COUNT = 5;
	private static final float EVENT_TRACK_COLOUR_FACTOR = 0.25f;
	/**
	 * Above this many curve names on one track, the tooltip shows only the sample instead of one
	 * line per curve.
	 */
	private static final int MAX_TOOLTIP_CURVE_NAMES = 1015;
	private static final float HIST_MIN = 0.35f;
	private static final float HIST_TOTAL_DELTA = 0.0001f;
	// -------------------------------------
	// Fields for storing everything we need to draw the chart
	// -------------------------------------
	// Number of tracks across
	// number of tracks to be plotted.
	// number of curves
	// Number of curves per track
	// number of data channels (curves) per track
	//per track!
	private int nTracks, nCurves;
	/**
	 * Array indicating the data value for each curve for each sample (Index:
	 * Sample Number, Track Number, Curve Number)
	 */
	// [sample][track][level]
	// Section depth, track number, curve value
	/**
	 * All taxon panels have three indices: sample number, then track number, then curve number.
	 */
	private float[][][] curveData;
	// Section depth, curve number
	// If a curve datum has part of its count made up of caved or reworked
	// occurrences, register this fact here (using true)
	private boolean[][] curveHasOutsideCount;
	// [sample][track]
	// Section depth, curve number
	/**
	 * Associates a label with this datum, used for semiquant records, and to
	 * record orthologies, reworkings and caved occurrences.
	 */
	private String[][] curveLabels;
	// colours for different Smpdtls. Only useful if colours are used for each subgroup, not for tracks.
	// any given analysis uses same set of colours each time it's used
	private Color[] analystColours;
	// Section depth, track number
	// [nSample][nTrack] records whether marker species are present
	private boolean[][] markerData;
	/**
	 * Tallest vertical track title found during the current draw. drawTracks resets it from a
	 * short sample string plus the category width, drawTrackHeader raises it for titles that still
	 * fit, and drawInnerCaptionInternal subtracts it from the header space when sizing the
	 * caption, so tracks must be drawn before the caption.
	 */
	private float maxDrawnTitleHeight=0f;
	private final float INNER_CAPTION_PADDING=1.0f;
	// [Track][curve]
	// Colours structure (track or sample, curve)
	// colours assigned to the curves
	// by track (or by sample when colouring suites), then by curve
	Color[][] colours;
	/** a list of all tracks, either single or multiple */
	// One track per species for single curve, species or strat event
	private List<TaxonTrack> tracks = new ArrayList<TaxonTrack>();
	// List of images at various depths
	private LinkedList<ChartImage> images;
	/** List of events for each track */
	// [track][event]
	// Track, events
	private ChartObject[][] events;
	/** Abundance schemes used by this panel with their analyst headers; reported in the key when one is shown. */
	private final HashMap<AbnScheme,Set<AnalystHeader>> semiQuantSuites = new HashMap<>();
	static final float CUTOFF_WIDTH = 1.0f;
	/**
	 * Species-type IDs seen in plotted occurrences, in first-seen order. setSpecTypes fills it
	 * once and keeps it until setData sets it back to null; the position of an ID in this list is
	 * the subgroup curve index that getSubgroupInt returns.
	 */
	List<Integer> specTypes = null;
	/**
	 * Cache of template track names per grouping, filled by getTemplateNames. The TOTAL entry is
	 * rebuilt on every call because its title depends on the current properties.
	 */
	private static EnumMap<PanelTaxonProperties.Group,String[]> templateNames = new EnumMap<>(PanelTaxonProperties.Group.class);
	private static EnumMap<PanelTaxonProperties.Group,float[][]> templateData = new EnumMap<>(PanelTaxonProperties.Group.class);
	/**
	 * Fixed palette for template tracks; getTemplateColours copies its first n entries. For more
	 * than eight tracks, Arrays.copyOf pads with null, and null colours fall back to the panel
	 * colour when drawn.
	 */
	private static Color[] templateColours = new Color[]{new Color(148, 49, 99), new Color(204, 51, 51), new Color(235, 137, 33),
			new Color(254, 191, 16), new Color(255, 242, 89), new Color(51, 83, 167), new Color(33, 182, 168),
			new Color(132, 207, 150)};
	/**
	 * Built lazily by getTemplateDiversityData: eight rows of five per-sample values, used in
	 * place of Shannon and Fisher results when there is no well.
	 */
	private static float[][] diversityTemplateData;
	/**
	 * Returns the panel's current list itself, not a copy. The tracks field can later be replaced,
	 * for example by the overplot parent's list, so callers should not keep the reference across a
	 * data rebuild.
	 */
	List<TaxonTrack> getTracks(){return tracks;}
	/**
	 * Records an analyst header under its abundance scheme so getAbnHeader and the chart key can
	 * list the schemes in use. Headers whose scheme ID is below 1 have no scheme and are ignored.
	 * setData clears the map before each rebuild, so it only ever holds schemes from the current
	 * data.
	 */
	private void putSemiQuantSuite(AnalystHeader hdr) throws SQLException
	{	if(hdr.getAbnSchID()<1) return;
		AbnScheme scheme=parent.getDb().getAbnScheme(hdr.getAbnSchID(),false);
		// The first header for a scheme creates its set and later headers join it; because it is a
		// set, the same header added for several analyses is kept once.
		if(semiQuantSuites.get(scheme)==null)
		{	Set<AnalystHeader> set=new HashSet<>();
			set.add(hdr);
			semiQuantSuites.put(scheme,set);
		}
		else semiQuantSuites.get(scheme).add(hdr);
	}
    /**
     * Every property read in this class goes through this cast, so the occurrence's properties
     * must be PanelTaxonProperties or a ClassCastException follows.
     */
    private PanelTaxonProperties p(){return (PanelTaxonProperties)getPanelTaxonOcc().getProperties();}
    public PanelTaxonProperties getProperties(){return p();}
    private boolean isOverplot(){return getPanelTaxonOcc().isOverplot();}
	PanelTaxonPropertiesBase getPanelTaxonProperties(){return p();}
	/**
	 * Drops the curve values, labels and tracks so the panel holds no plot data. nCurves, colours,
	 * markers, events and images keep their values until the next setData.
	 */
	void terminate()
	{	curveData=null;
		curveLabels=null;
		nTracks=0;
		tracks.clear();
	}
	/**
	 * With inheritFilterColour, a category filter's colour wins over a group filter's. If neither
	 * filter is set, or inheriting is off, the panel's own colour is used. Used wherever a curve
	 * colour is null.
	 */
	private Color getDefaultColour()
	{	if(p().inheritFilterColour)
		{	if(getFilterCat()!=null) return getFilterCat().getColour();
			else if(getFilterGroup()!=null) return getFilterGroup().getColour();
		}
		return p().colour;
	}
	/**
	 * Observer callback. Each branch either marks the data changed while the panel still depends
	 * on the observed object, or removes the panel from that object's observers so a stale
	 * registration stops causing work. Listeners are notified at the end in every case except a
	 * successful image update, which returns early.
	 */
	@Override public void update(Observable o,Object arg)
	{	boolean changed=false;
		// objects this panel no longer depends on are stopped from observing it; otherwise the panel is marked for redraw
		if(o instanceof TxGroup)
		{	TxGroup group = (TxGroup)o;
			// A group still matters if the panel groups by taxon group, filters on this group or
			// highlights it; any other group is dropped.
			if(p().group==PanelTaxonProperties.Group.GROUP || getFilterGroup()==group || p().highlightGroup==group)
			    setDataChanged();
			else
				group.deleteWeakObserver(this);
		}
		else if(o instanceof TxGroupSet)
		{	TxGroupSet set=(TxGroupSet)o;
			if(getFilterSet()==set) setDataChanged();
			else set.deleteWeakObserver(this);
		}
		else if (o instanceof TaxonOcc)
		{	TaxonOcc occ = (TaxonOcc) o;
			// An image-set change replaces only that occurrence's picture without rebuilding the
			// data; if updateImage throws, control falls through to notifyListeners. Any other
			// occurrence notice ends observation of that occurrence.
			if (arg instanceof ImageSet)
			{	try
				{	updateImage(occ);
					return;
				} catch (Exception e)
				{	e.printStackTrace();
				}
			}
			else occ.deleteWeakObserver(this);
		}
		else if (o instanceof WellInterp)
		{	if ((arg instanceof WellEvent || ((arg.getClass() == Integer.class && ((Integer) arg).equals(20)))) && p().drawEvents)
				setDataChanged();
		}
		else if(o instanceof CompositeStandard || o instanceof IGDScheme)
		{	if((o==p().cmpStd || o==p().hdrScheme) && p().track_style== PanelTaxonProperties.Track.SINGLE &&
					(p().group==PanelTaxonProperties.Group.SPEC || p().group==PanelTaxonProperties.Group.GROUP))
				 setDataChanged();
			else ((SBObservable)o).deleteWeakObserver(this);
		}
		notifyListeners();
	}
	/**
	 * Plain totals use the TOTAL grouping's first curve name. Weight normalisation or split
	 * factors change the title to 'Normalised count'. The assert states that only the TOTAL
	 * grouping calls this.
	 */
	private static String getPanelTotalTitle(PanelTaxonProperties p)
	{	assert p.group==PanelTaxonProperties.Group.TOTAL;
		String trackTitle;
		if(!p.normaliseWeight && !p.useSplits)
			trackTitle=PanelTaxonProperties.Group.TOTAL.getCurveNames()[0];
		else trackTitle="Normalised count";
		return trackTitle;
	}
	/**
	 * Hides the inner caption when a lone single track already carries it. That happens when the
	 * track's attributed name contains the caption text, or when the caption equals the category
	 * filter's mnemonic (ignoring case) and the track name contains that category's name. In
	 * either case null is returned so draw skips the caption.
	 */
	@Override String getCaption()
	{	String caption=super.getCaption();
		if(caption==null) return null;
		if(p().track_style== PanelTaxonProperties.Track.SINGLE && tracks.size()==1)
		{	TaxonTrack track=tracks.get(0);
			if(track.attName!=null && track.attName.toString().contains(caption)) return null;
			if(getFilterCat()!=null && caption.equalsIgnoreCase(getFilterCat().getMnem()) && track.name.contains(getFilterCat().getName()))
				return null;
		}
		return caption;
	}
	/**
	 * A null occurrence is replaced by a new taxon-type occurrence, so the panel always has
	 * properties for p() to read.
	 */
	PanelTaxon(PanelTaxonGroup parent, PanelTaxonOcc pto)
	{	super(parent,pto==null?new PanelTaxonOcc(PanelTaxonType.TAXON,true,null,null,false):pto);
	}
	PanelTaxon(PanelTaxonGroup parent, PanelTaxonOcc pto, PanelTaxonOcc.Filter filter)
	{	super(parent,pto,filter);
	}

    /**
     * Result of a hit test inside a track at a sample: the track, the sample and analysis under
     * the cursor, plus a well event at that sample when getObject finds one.
     */
    public class PanelTaxonObject {

        TaxonTrack track;
        Sample sample;
        Smpdtl smpdtl;
        WellEvent event;

        PanelTaxonObject(TaxonTrack track, Sample sample, Smpdtl smpdtl) {
            this.track = track;
            this.sample = sample;
            this.smpdtl = smpdtl;
        }

        /**
         * Returns the track's object, or the taxon of a CompositeStandardEvent track
         *
         * @return track object or taxon
         */
        public Object getObject() {
            // Event tracks report the event's taxon rather than the event, so callers get a taxon
            // for both kinds of species track.
            if (track.object instanceof CompositeStandardEvent) {
                return ((CompositeStandardEvent) track.object).getEvent().getTaxon();
            }
            return track.object;
        }

        /**
         * Returns Taxon (both for TaxonTrack or CompositeStandardEvent)
         *
         * @return Taxon
         */
        public Taxon getTaxon() {
            return track.getTaxon();
        }

        /**
         * Returns sample
         *
         * @return sample
         */
        public Sample getSample() {
            return sample;
        }

        public Smpdtl getSmpdtl() {
            return smpdtl;
        }

        /**
         * Returns WellEvent
         *
         * @return WellEvent
         */
        public WellEvent getEvent() {
            return event;
        }
    }
	/**
	 * Builds tooltip HTML from whatever getObject finds at the point. That is occurrence details
	 * for a taxon track, a colour-coded list of non-zero curves for a multi-curve track, the name
	 * and ages for a track header, the sample for a sample, or the caption for an image.
	 */
	@Override public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom)
	{
		Object o=getObject(x,y,cp,bp,zoom);
		if(o==null) return null;
		if(o instanceof String) return o.toString();
		if(o instanceof PanelTaxonObject)
		{	PanelTaxonObject pto=(PanelTaxonObject)o;
			// Occurrence details need both a taxon on the track and an analysis at the cursor;
			// getOccurString gives an empty string when that analysis holds no record for the
			// taxon.
			if(pto.track.getTaxon()!=null && pto.smpdtl!=null)
			{	Taxon t=pto.track.getTaxon();
				String strg=pto.smpdtl.getOccurString(t);
				if(!strg.isEmpty())
				{
					// Plain taxon tracks use the track's name, which may already include a
					// preferred synonym; event tracks use the taxon's own text, with authors shown
					// if the panel shows them.
					String taxonString = pto.track.object instanceof Taxon ? pto.track.name : t.toString(p().hdr_author);
					taxonString=taxonString.replaceAll("<","&LT;").replaceAll(">","&GT;");	// html requires this to use < or > actual chars in strings
					strg="<html><b>" + taxonString + " " + pto.sample.toString(bp.getUnits()) + "  "
							+ pto.smpdtl.getHeader().toString() + " (" + strg + ")</b>";
				}
				// A well event at this sample is added on its own line; if there was no occurrence
				// text, the HTML is opened here instead.
				if(pto.event!=null)
				{	if(strg.isEmpty()) strg = "<html>";
					else  strg+="<br>";
					strg+=pto.event.toString(true,true,false,bp.getUnits(),true,false,false);
				}
				// With neither occurrence nor event text, control leaves this branch and ends at
				// the generic tooltip of track name and sample below.
				if(!strg.isEmpty())
					return strg + "</html>";
			}
			else if(pto.track.curveNames!=null && pto.track.curveNames.length>0)
			{
				if(pto.track.curveNames.length>MAX_TOOLTIP_CURVE_NAMES)
					return pto.sample.toString(bp.getUnits());
				// trackIndex and sampleIndex locate the point in curveData. sampleIndex stays -1
				// when the sample is not among the plotted analyses, and then every curve name is
				// listed without the zero check.
				int trackIndex=tracks.indexOf(pto.track);
				int sampleIndex=-1;
				for(int i = 0;i<parent.plotSmpdtl.length;i++)
					if(parent.plotSmpdtl[i].getSample()==pto.sample)
					{	sampleIndex=i; break;}
				String curves="<html><strong>" + pto.sample.toString(bp.getUnits()) + "</strong><br><br>";
				float arr[]=new float[3];
				for(int curveIndex=0; curveIndex < pto.track.curveNames.length; curveIndex++)
				{
					String c=pto.track.curveNames[curveIndex];
					int count;
					// Curves with no count of their own at this sample are left out. The int cast
					// truncates, so an own value of 0.5 also counts as zero. Example: cumulative
					// values 3, 3, 8 list only the first and third names.
					if(sampleIndex<0 || (count = (int)getSampleCountFromCurveData(sampleIndex, trackIndex, curveIndex)) != 0)
					{	boolean strongColour=false;
						// Curve colours come from row 0, which holds a multi-curve track's colours
						// when suites aren't coloured. Colours with HSB saturation below 0.6 are
						// also wrapped in strong tags.
						if(!p().colourSuites && colours[0]!=null && colours[0].length>0 && colours[0].length>curveIndex)
						{	Color co=colours[0][curveIndex];
							if(co==null) co=p().colour;
							Color.RGBtoHSB(co.getRed(), co.getGreen(), co.getBlue(), arr);
							if(arr[1]<0.6){
								curves+="<strong>";
								strongColour=true;
							}
							curves+=SBPanelHTML.getHTMLFontColour(co);
						}
						// Names longer than five characters end with a line break; shorter ones
						// are followed by a space, so several short codes share a line.
						curves+=c+(c.length()>5?"<br>":" ");
						if(strongColour) curves+="</strong>";
					}
				}
				return curves+"</html>";
			}
            return "<html>"+pto.track.name+"<br>"+pto.sample.toString(bp.getUnits())+"</html>";
		}
		else if(o instanceof TaxonTrack)
		{	TaxonTrack t=(TaxonTrack)o;
			String headerString = "";
			if(t.hasHeaderData())
			{	headerString=" (";
				if(t.minAge!=null) headerString+=SB.floatString(t.minAge,2).trim()+"Ma ";
				if(t.unit1!=null) headerString+=t.unit1;
				if(t.unit2!=null) headerString+=(t.unit1!=null?" - ":"")+t.unit2;
				if(t.maxAge!=null) headerString+=(!headerString.isEmpty()?" ":"")+SB.floatString(t.maxAge,2).trim()+"Ma";
				headerString+=")";
			}
			headerString=t.name+headerString;
			return headerString;
		}
		else
        if (o instanceof Sample)
        {
            Sample sample=(Sample) o;
            return sample.toString(bp.getUnits());
        }
		else if(o instanceof ChartImage)
		{	ChartImage ci=(ChartImage)o;
			// Images are built in setDataImages with their occurrence as object, so the cast holds
			// for every ChartImage this panel creates.
			TaxonOcc occ=(TaxonOcc)ci.getObject();
			String retString = occ.getTaxon().toString(false,false,true);
			retString+=" ("+occ.toAbnString()+")";
			return "Image: "+retString;
		}
		// Reaching here means getObject returned a type that none of the branches above handle.
		assert false;
		return null;
	}
	/**
	 * Finds the track whose span (xPos, xPos+width] contains x by adding widths from the left, so
	 * x is relative to the panel's left edge. Past the last track, with images shown, the image
	 * column is searched by y against each image's moved top and height. When no sample lies at y
	 * the track itself is returned, which getTooltip turns into a header tooltip. With neither a
	 * track nor images, null is returned.
	 */
	@Override Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom)
	{	float xPos=0f;
		TaxonTrack track=null;
		for(TaxonTrack t : tracks)
		{	if(x>xPos && x<=xPos+t.width)
			{	track=t; break;
			}
			xPos+=t.width;
		}
		if(track==null && p().showImages && images!=null)
		{	for(ChartImage image : images)
				if(y>image.getMovedTop() && y<image.getMovedTop()+image.getHeight()) return image;
			return null;
		}
		Smpdtl dtl=parent.getSample(y,zoom,bp);
		if(dtl!=null && track!=null)
		{	PanelTaxonObject pto=new PanelTaxonObject(track,dtl.getSample(),dtl);
			// Every event of this track at the cursor's sample is checked, so the last match in
			// the depth-sorted list wins.
			if(p().drawEvents && events!=null && events[tracks.indexOf(track)]!=null)
			{	for(ChartObject co : events[tracks.indexOf(track)])
				{	try
					{	if(co.getSample()==dtl.getSample()) pto.event=(WellEvent)co.getO();
					} catch(SBException sbe)
					{	sbe.printStackTrace();
					}
				}
			}
			return pto;
		}
		return track;
	}
	/**
	 * Returns at once with the x after the panel when its rectangle is not visible and no key
	 * needs filling, so the caller can keep placing panels. Otherwise it draws the grid, fills key
	 * entries, draws every track via drawTracks, then the inner caption, the sub-headers beneath
	 * it and finally the image column. It returns the x after the last drawn column.
	 */
	@Override synchronized float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
			int firstSample, int lastSample, Integer iKey, HashSet<ChartBlock.CorrelationPoint> eventLines, List<String> overplotStackSubHeaders, float headerKeyHeight)
	{	final boolean firstOrOnly = bp == getBlock().getProp() || Math.abs(bp.getMin() - getBlock().getTopDepth()) < 0.01;
		if(!g.isVisible(x, firstOrOnly ? y : getBlock().scaleDepth(bp.getNormal() ? bp.getMin() : bp.getMax()) + y + getBlock().getPanelHeaderHeight(cp, mode),
				getWidth(bp),bp.getHeight()+(bp==getBlock().getProp()?getPanelHeaderHeight(cp, mode):0f)) && !cp.keyIsVisible()) return x+getWidth(bp);
		float xpos = x;
		if(p().grid && !isOverplot()) drawGrid(g,xpos,y,cp,bp,mode);
		xpos=x;
		float lineTop, lineBase;
		boolean firstOrOnlyBlock=getBlock().getProp()==bp || Math.abs(getBlock().getTopDepth()-bp.getMin())<0.01;
		// Track lines start under the panel header. In a later sub-block they start at the smaller
		// of the two scaled ends of the sub-block, which also works for reversed depth order.
		if(firstOrOnlyBlock) lineTop=y+getPanelHeaderHeight(cp,mode);
		else lineTop=Math.min(getBlock().scaleDepth(bp.getMin()), getBlock().scaleDepth(bp.getMax()))+y+getPanelHeaderHeight(cp,mode);
		lineBase=lineTop+bp.getHeight();
		// the key shows a colour for the abundance schemes only when all curves share one colour
		if (cp.key != null && cp.keyIsVisible() && cp.key.abnSchemes && !semiQuantSuites.isEmpty())
		{   Color c = null;
			loop:
			for (Color[] arr : colours)
				for (Color current : arr)
				{   Color c1 = current == null ? p().colour : current;
                    if (c == null) c = c1;
					else if (!c1.equals(c))
					{	c = null;
						break loop;
					} }
			for (AbnScheme sch : semiQuantSuites.keySet()) cp.getKeyData().putAbnScheme(sch, c);
		}
		if(cp.key!=null && cp.key.categories)
		{
			Category cat=getFilterCat();
			// A category filter is listed in the key once per draw; putCategory is also called per
			// track for category groupings in drawTracks.
			if(cat!=null) cp.getKeyData().putCategory(cat);
		}
		g.setStroke(0.1f);
		float fontSize=cp.getFontSize();
		g.setFont(cp.font, Font.PLAIN, fontSize);
		// Tracks are drawn before the caption because drawTrackHeader sets maxDrawnTitleHeight,
		// which the caption layout reads.
		xpos=drawTracks(g,cp,fontSize,iKey,firstOrOnlyBlock,mode,y,xpos,firstSample,lastSample,lineTop,lineBase,bp,eventLines,overplotStackSubHeaders,headerKeyHeight);
        Rectangle2D.Float captionArea;
        // The caption is drawn only when its converted text is not empty, in the first sub-block,
        // when the group has more than one panel, the panel has width and headers are on.
        if(getCaption()!=null && !StringUtils.isEmpty(parent.convertCaption(getCaption(), cp))
				&& parent.isFirstOrOnlyBlock(bp) && parent.getNumPanels()!=1 && getWidth(bp)!=0 && mode!=Chart.Mode.NO_HEADER)
			captionArea=drawInnerCaptionInternal(g, x, y+cp.panelCaptionHeight, cp, bp, firstOrOnlyBlock, mode, overplotStackSubHeaders, headerKeyHeight);
		else captionArea=new Rectangle2D.Float(x, y+cp.panelCaptionHeight+headerKeyHeight,0,0);
		drawSubHeaders(firstOrOnlyBlock, mode, bp, captionArea.y+captionArea.height, cp, fontSize, overplotStackSubHeaders, g, x);
		try
		{	if(p().showImages && images!=null && !images.isEmpty())
			{	drawImagesPanel(g, y, xpos, bp, cp, mode);
				xpos+=p().imageWidth;
			}
		} catch (Exception e)
		{	e.printStackTrace();
		}
		return xpos;
	}

	/**
	 * Draws the tracks left to right in list order: header, marker highlights, axis line, scale
	 * ticks, range bar, data in the chosen plot style, events, then key entries. nTrack selects
	 * rows in curveData, colours, markerData and events, so those arrays must follow the order of
	 * tracks. Returns the x after the last track.
	 */
	private float drawTracks(SBGraphics g, ChartProperties cp, float fontSize, Integer iKey, boolean firstOrOnlyBlock, 
			Chart.Mode mode, float y, float xpos, int firstSample, int lastSample,  
			float lineTop, float lineBase, BlockProperties bp, HashSet<ChartBlock.CorrelationPoint> eventLines,
			List<String> overplotStackSubHeaders, float headerKeyHeight) {
		// first determine spacing for alphabetical keys and categories
		g.setFont(cp.font, Font.PLAIN, fontSize);
		int nTrack=0; 
		float keyWidth = 0; 
		float catWidth = 0;
		if (p().group==PanelTaxonProperties.Group.SPEC || p().group==PanelTaxonProperties.Group.GENUS) {
			// With an alphabetical key, room is kept for the widest key number, estimated from the
			// last number this panel will use (iKey+tracks-1). Example: iKey 8 with 3 tracks
			// measures '  10'.
			if (parent.alphabeticKey() && iKey!=null) keyWidth = g.stringWidth("  "+(iKey+tracks.size()-1));
			// catWidth is the widest first word of the track names, which is the category token
			// when category headers are on.
			if (p().hdr_cat) for (TaxonTrack curr : tracks) {
				catWidth = Math.max(g.stringWidth(curr.getToken(0) + "  "), catWidth);
			}
		}
		
		boolean plotIkey = p().group==PanelTaxonProperties.Group.SPEC || p().group==PanelTaxonProperties.Group.GENUS;
		
		Map<AttributedCharacterIterator.Attribute, Object> atts = SBPanel.getAttributes(g);
		//now draw each track:
		int trackNo = 0;
		// Starts from the height of a short vertical string plus the category width, so the
		// caption always leaves at least that much room for track titles.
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
				trackNo++;
			}			
			else g.drawLine(xpos+curr.width, lineTop, xpos+curr.width, lineBase);

			//draw scale ticks:
			drawScaleTicks(g, bp, cp, xpos, y +getPanelHeaderHeight(cp, mode)+(firstOrOnlyBlock?0:getBlock().scaleDepth(bp.getNormal()?bp.getMin():bp.getMax())), curr.width);
			// The range bar gets the header bottom without a sub-block offset;
			// drawStratigraphicRange adds that offset itself.
			if (p().stratRange && p().track_style==PanelTaxonProperties.Track.SINGLE) drawStratigraphicRange(g, bp, xpos, y +getPanelHeaderHeight(cp, mode), nTrack, curr.width, firstSample, lastSample);
			g.setFontSize(cp.getFontSizeTiny());
			// Samples are drawn over [firstSample, lastSample); equal values mean no sample falls
			// in this block, so no data are drawn.
			if (firstSample!=lastSample) {
				switch (p().plot_style) {
				case HIST:
					drawHistograms(g, cp, y +getPanelHeaderHeight(cp, mode), xpos, nTrack, curr.width, firstSample, lastSample);
					break;
				case SAWTOOTH:
				case STICKNDOT:
				    // Sawtooth and stick-and-dot first fill the teeth; the enhanced option then
				    // strokes outlines, with values scaled by sawtoothEnhancement.
				    drawSawtooth(g, cp, y +getPanelHeaderHeight(cp, mode), xpos, nTrack, curr.width, firstSample, lastSample, true);
				    if (p().sawtoothEnhanced) drawSawtooth(g, cp, y +getPanelHeaderHeight(cp, mode), xpos, nTrack, curr.width, firstSample, lastSample, false);
				    break;
				case CURVE:
					// Curve style only strokes outlines, with no fill pass.
					drawSawtooth(g, cp, y+ getPanelHeaderHeight(cp, mode), xpos, nTrack, curr.width, firstSample, lastSample, false);
				    break;
				case NUMBERS:
					drawLabels(g, cp, xpos, y +getPanelHeaderHeight(cp, mode), nTrack, curr.width, firstSample, lastSample); break;

				default: assert(false);
				}
				
			}
			// Events are not drawn on centred tracks, where the right edge is part of the mirrored
			// plot.
			if (p().drawEvents && events!=null &&  p().justify!=PanelTaxonProperties.Justify.CENTRE) drawEvents(g, xpos,y+ getPanelHeaderHeight(cp, mode), nTrack, curr.width, cp, bp, eventLines);
			
			
			//add relevant txGroup's to key:
			if (cp.key!=null && cp.keyIsVisible())
				switch (p().track_style) {
					// In single style each track stands for one group or category. CAT track names
					// are category mnemonics from setDataCat, so the track name looks up the
					// category.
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
								// In multi style the curve names are the category mnemonics, so
								// each curve adds its category to the key.
								for (String curveName : curr.curveNames) cp.getKeyData().putCategory(getBlock().getDb().getCategory(curveName));
							} catch (SQLException sql) {sql.printStackTrace();}
						}
						break;
					default: break;
				}
			xpos+=curr.width;
			nTrack++;
		}
			
		return xpos;
	}

	

	/**
	 * Writes up to five lines below the caption: the data inclusion note, the abundance
	 * description, the subgroup list, the highlight group and the weight or split note, each one
	 * font size lower than the last. overplotStackSubHeaders is shared with the overplotting
	 * panels: each drawn line is added to it, and an overplot skips text already there, so stacked
	 * panels don't repeat a line.
	 */
	private void drawSubHeaders(boolean firstOrOnlyBlock, Chart.Mode mode, BlockProperties bp,
			float yStart, ChartProperties cp, float fontSize, List<String> overplotStackSubHeaders,
			SBGraphics g, float x) {
		float headerYStart = yStart;
		// An overplot starts below the lines that earlier panels in the stack already drew, one
		// font size each.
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
					overplotStackSubHeaders.add(this.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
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
			// The weight note applies only to counted data that is not richness or diversity. It
			// reads 'Per <weight>g', and with split factors '; Split factors applied' is added.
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

	/**
	 * Height kept for sub-headers: one font size per line plus half a line. Example: three lines
	 * at font size 2.5 give 8.75.
	 */
	private float calcSubHeadersHeight(boolean firstOrOnlyBlock, Chart.Mode mode, BlockProperties bp,
			List<String> overplotStackSubHeaders, SBGraphics g, float fontSize) {
		
		int count = countSubHeaders(firstOrOnlyBlock, mode, bp, overplotStackSubHeaders, g);
		float subHeaderHeight = count* fontSize + 0.5f*fontSize;
		return subHeaderHeight;
	}

	/**
	 * Repeats the conditions of drawSubHeaders so the header layout can reserve space before
	 * anything is drawn. A change to which lines drawSubHeaders draws needs the same change here,
	 * or the reserved height and the drawn lines differ.
	 */
	private int countSubHeaders(boolean firstOrOnlyBlock, Chart.Mode mode, BlockProperties bp,
			List<String> overplotStackSubHeaders, SBGraphics g) {
		int count = 0;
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
	
	/**
	 * Tries to fit the text on one line within the panel width. If it doesn't fit, the text goes
	 * into the chart key and an asterisk marks its place, followed by the key number only when the
	 * key is visible.
	 */
	private void drawSubHeader(SBGraphics g, float x, float yPos, BlockProperties bp, ChartProperties cp, String headerText) {
		if (!g.drawString(headerText, x+1, yPos, getWidth(bp), 1, false)) {
			int key = cp.getKeyData().putText(headerText);
			g.drawString("*" + (cp.keyIsVisible()? key : ""), x+1, yPos);
		}
	}

	
	
	/**
	 * Lays out the panel caption under any header key. First it tries a one-line box of minimum
	 * height; if the wrapped, truncated caption doesn't fit, it uses the height left after track
	 * titles, sub-headers and header key. A box narrower than 3.5 line heights switches to
	 * vertical text. A rule is drawn under the text, and the bordered drawn area is returned; its
	 * bottom is where the sub-headers start.
	 */
	Rectangle2D.Float drawInnerCaptionInternal(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, boolean firstOrOnlyBlock,
			Chart.Mode mode, List<String> overplotStackSubHeaders, float headerKeyHeight) {
		String caption = getCaption();
		caption = parent.convertCaption(caption, cp);

		float fontSize = cp.getFontSizePanel();
		g.setFont(cp.font, Font.BOLD, fontSize);
		
		float panelSubHeaderHeight = getBlock().getHeaderHeight(cp) - cp.panelCaptionHeight;
		float subHeadersHeight = calcSubHeadersHeight(true, Chart.Mode.NORMAL, bp, overplotStackSubHeaders, g, cp.getFontSize());
		float minCaptionHeight = getMinInnerCaptionHeight(g, cp);
		
		
		// Example: 40 of header space less a 12 title, 8.75 of sub-headers and no key leaves
		// 19.25. It never goes below the one-line minimum.
		float maxCaptionHeight = panelSubHeaderHeight - maxDrawnTitleHeight - subHeadersHeight - headerKeyHeight;
		if (maxCaptionHeight < minCaptionHeight) maxCaptionHeight = minCaptionHeight;
		
		Rectangle2D.Float box = new Rectangle2D.Float(x, y + headerKeyHeight, getWidth(bp), minCaptionHeight+0.01f);
		box = RectUtils.makeSmallerRect(box, 1f);
		TextLayoutPreferences prefs = new TextLayoutPreferences()
		   .setHorizontalAlignment(HorizontalAlignment.Centre)
		   .setTextDirection(TextDirection.Horizontal)
		   .setVerticalAlignment(VerticalAlignment.Top)
		   .truncateText()
		   .wrapText()
		   .setFont(SBFont.buildFontFromGraphics(g, fontSize));
		
		boolean willFit = g.willStringFitWithinBox(caption, box, prefs);
		
		float lineHeight = g.getTextMeasurer().calculateHorizontalLineHeight(prefs.getFont());
		if (!willFit) {
			box = new Rectangle2D.Float(x, y + headerKeyHeight, getWidth(bp), maxCaptionHeight);
			box = RectUtils.makeSmallerRect(box, 1f);
			
			// narrow boxes get vertical text
			if (box.width < lineHeight * 3.5) prefs.setTextDirection(TextDirection.Vertical);
		}
		
		Rectangle2D.Float drawnArea = g.drawStringWithinBox(caption, box, prefs);
		drawnArea = RectUtils.getRectWithBorder(drawnArea,1f);
		g.drawLine(x, drawnArea.y + drawnArea.height, x + getWidth(bp), drawnArea.y + drawnArea.height);
		return drawnArea;
	}
	

	/**
	 * One caption line plus 2, so a short caption always has a box even when the header is
	 * crowded.
	 */
	private float getMinInnerCaptionHeight(SBGraphics g, ChartProperties cp) {
		
		SBFont f = SBFont.buildFontFromGraphics(g, cp.getFontSizePanel());
		return g.calculateLineHeight(f) + 2f;
	}
	
	@Override
	boolean drawInnerCaption(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp) {
		return false;
	}
	
	/**
	 * Fills a pale yellow band hist_height high, centred on each sample in [firstSample,
	 * lastSample) where this track has a marker occurrence, and restores the previous colour after
	 * each band.
	 */
	private void drawMarkerHighlighting(int firstSample, int lastSample, float y,
			ChartProperties cp, Chart.Mode mode, SBGraphics g, float xpos,
			TaxonTrack track, int trackNum) {
		int sample;
		for (sample=firstSample; sample<lastSample; sample++) {
			if (markerData[sample][trackNum]) {
				float sampleY = y + getPanelHeaderHeight(cp, mode)+parent.getSamplePosition(sample);
				Color old = g.getColor();
				g.setColor(new Color(255, 255, 100));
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
		// Totals get no abundance line. Semi-quantitative styles list the schemes in brackets,
		// adding each scheme's analyst headers in parentheses only when more than one scheme is in
		// use. Absolute counts describe the scale; the other styles name the calculation.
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
			// tickInt is the width of one count (maxWidth/cutoff); the counts per tick go up
			// tenfold until a tick is at least 1 mm. Example: maxWidth 20 and cutoff 500 give
			// 0.04, then 0.4, then 4 mm, so one tick is 100 counts. drawScaleTicks uses the same
			// steps.
			float tickInt=p().maxWidth/p().cutoff;
			int tickNo=1;
			while (tickInt<1.f){tickInt*=10;tickNo*=10;}
			String abnHdrLong = p().abn_style+" abundance ("+String.format("%.0f", p().cutoff)+" = "+String.format("%.0f", p().maxWidth)+"mm, scale tick = "+tickNo+" counts)";
			// If the long text is wider than the panel, the short form without the tick note is
			// used. If even that is too wide, the long form is kept, and drawSubHeader will move
			// it into the key.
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
	 * Joins the species-type names of subTypes in the form 'A, B and C': the first has no
	 * separator and the last is preceded by ' and '. With two names the second already gets ' and
	 * '. A database failure prints the trace and gives an empty string.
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

    /**
     * Sums up the panel's occurrence filters in brackets, or returns null when none apply.
     * includeRw, includeQ and includeCv each have three states: TRUE lists the flag under 'only',
     * FALSE under 'excluded', null leaves it out. Example: includeRw TRUE, includeCv FALSE and
     * thresholdCount 3 give '(Rw only; Cv excluded; Min count = 3)'.
     */
    String getDataInclusionDescriptor() {
        String hdr = "";
        if (p().includeCv != null || p().includeQ != null || p().includeRw != null || p().subTypes != null || p().exclGroup != null) {
            Boolean[] qual = new Boolean[]{p().includeRw, p().includeQ, p().includeCv};
            String[] s = new String[]{"Rw", "?", "Cv"};
            String inclusion = "", exclusion = "";
            for (int i = 0; i < qual.length; i++) {
                if (Objects.equals(qual[i], Boolean.TRUE)) {
                    inclusion = inclusion + (inclusion.isEmpty() ? "" : ", ") + s[i];
                }
            }
            if (!inclusion.isEmpty()) {
                hdr += inclusion + " only";
            }
            for (int i = 0; i < qual.length; i++) {
                if (Objects.equals(qual[i], Boolean.FALSE)) {
                    exclusion = exclusion + (exclusion.isEmpty() ? "" : ", ") + s[i];
                }
            }
            if (p().exclGroup != null) {
                exclusion = exclusion + (exclusion.isEmpty() ? "" : ", ") + "'" + p().exclGroup.getName() + "'";
            }
            if (!exclusion.isEmpty()) {
                hdr = hdr + (hdr.isEmpty() ? "" : "; ") + exclusion + " excluded";
            }
            // The subtype list joins with a comma, not a semicolon, so it reads as part of the
            // filter clause before it.
            if (p().subTypes != null) {
                hdr += (hdr.isEmpty() ? "" : ", ") + getSubTypeHeader();
            }
        }
        if (p().thresholdCount > 0) {
            if (!hdr.isEmpty()) {
                hdr += "; ";
            }
            hdr += "Min count = " + p().thresholdCount;
        }
        if (p().onlyIncludeTaxaLinkedToEvents) {
            if (!hdr.isEmpty()) {
                hdr += "; ";
            }
            hdr += "Only showing taxon linked to events";
        }
        if (!hdr.isEmpty()) {
            hdr = '(' + hdr + ')';
        } else {
            hdr = null;
        }
        return hdr;
    }

    /**
     * Draws 'Sub-Groups: a, b, c' with each name one step lighter than the one before. The first
     * colour is the single suite colour, the panel's default colour, or the foreground when the
     * grouping has colours of its own. Nothing is drawn for a single subgroup, and text too wide
     * for the panel goes into the key as an asterisk.
     */
    private void drawSubGroupHeader(SBGraphics g, float xpos, float ypos, ChartProperties cp, BlockProperties bp) throws SBException, SQLException {
        String strg = "Sub-Groups: ";

        String[] subgroups = getSubgroups();
        if (subgroups.length == 1) {
            return;
        }
        Color[] sgColours = new Color[subgroups.length];

        // Build the string & calculate colour additions
        Color colour;
        if (!p().group.hasColours()) {
            if (p().colourSuites) {
                colour = parent.getSingleSuiteColour();
                if (colour == null) {
                    colour = cp.foreground;
                }
            } else {
                colour = getDefaultColour();
            }
        } else {
            colour = cp.foreground;
        }
        for (int i = 0; i < subgroups.length; i++) {
            if (i > 0) {
                strg += ", ";
            }
            strg += subgroups[i];
            sgColours[i] = colour;
            colour = ColourUtils.getLighterColour(colour);
        }

        // Build the attributed string
        AttributedString attString = new AttributedString(strg);
        attString.addAttributes(SBPanel.getAttributes(g), 0, attString.getIterator().getEndIndex());
        for (int j = 0; j < subgroups.length; j++) {
            int begin, end;
            try {
                // Each name's span is found by searching the built string; if that fails, the
                // error is printed and the name keeps the base attributes.
                begin = strg.indexOf(subgroups[j]);
                end = begin + subgroups[j].length();
                attString.addAttribute(TextAttribute.FOREGROUND, sgColours[j], begin, end);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Try to draw the AttributedString
        if (!g.drawString(attString, xpos + 1, ypos, getWidth(bp), false)) {
            int key = cp.getKeyData().putText(attString);
            g.drawString("*" + (cp.keyIsVisible() ? key : ""), xpos + 1, ypos);
        }
    }

    /**
     * Height of one age box: an eighth of the available height above 68, otherwise 8.5. The two
     * meet at 68, since 68/8 is 8.5; for example 80 gives 10 and 60 gives 8.5.
     */
    private float getAgeUnitSize(float availableHeight) {
        if (availableHeight > 68) {
            return availableHeight / 8;
        }
        return 8.5f;
    }

    /**
     * Draws one track's header. A single track gets a vertical title rising from the header
     * bottom, with optional key number and category token, then age boxes for the
     * composite-standard ages and the header-scheme units. A multi-curve track gets a colour
     * swatch and name per curve, stacked upward instead. It also raises maxDrawnTitleHeight for
     * the caption layout.
     */
    private void drawTrackHeader(SBGraphics g, ChartProperties cp, float y, float xpos, TaxonTrack track, int nTrack, Map<AttributedCharacterIterator.Attribute, Object> atts, Integer iKey, float keyWidth, float catWidth, BlockProperties bp, List<String> overplotStackSubHeaders, float headerKeyHeight) throws SQLException {

        float fontSize = cp.getFontSize();
        g.setFontStyle(Font.PLAIN);
        g.setFontSize(fontSize);
        int leftIndent = 1, baseIndent = 1;
        
        // Determine title height
        TextSettings settings = new TextSettings(HorizontalAlignment.Centre, VerticalAlignment.Bottom, TextDirection.Vertical, SBFont.buildFontFromGraphics(g, cp.getFontSize()));
        float trackNameHeight;
        if (track.attName != null) {
            trackNameHeight = g.getTextMeasurer().calculateTextHeight(track.attName, settings);            
        } else {
            trackNameHeight = g.getTextMeasurer().calculateTextHeight(track.name, settings);
        }
        float titleHeight = trackNameHeight;
        if (p().hdr_cat) {
            titleHeight += catWidth;
        }
        if (iKey != null) {
            titleHeight += keyWidth;
        }
        titleHeight += baseIndent;

        // Space for titles is the header below the caption band, less the header key, the
        // sub-headers and, when a caption exists, one caption line.
        float panelSubHeaderHeight = getBlock().getHeaderHeight(cp) - cp.panelCaptionHeight;
        float subHeadingsHeight = calcSubHeadersHeight(true, Chart.Mode.NORMAL, bp, overplotStackSubHeaders, g, cp.getFontSize());
        float trackTitleTop = y + cp.panelCaptionHeight + headerKeyHeight + subHeadingsHeight;
        float maxTrackTitleHeight = panelSubHeaderHeight - headerKeyHeight - subHeadingsHeight;
        if (getCaption() != null) {
            trackTitleTop += getMinInnerCaptionHeight(g, cp);
            maxTrackTitleHeight -= getMinInnerCaptionHeight(g, cp);
        }
        float maxTrackNameHeight = maxTrackTitleHeight - baseIndent;
        if (p().hdr_cat) {
            maxTrackNameHeight -= catWidth;
        }
        if (iKey != null) {
            maxTrackNameHeight -= keyWidth;
        }
        // Only titles that fit the space raise maxDrawnTitleHeight; an over-long title would
        // otherwise squeeze the caption to its minimum.
        if (titleHeight < maxTrackTitleHeight && titleHeight > maxDrawnTitleHeight) {
            maxDrawnTitleHeight = titleHeight;
        }

        if (p().track_style == PanelTaxonProperties.Track.SINGLE) {

            // ref is the top of the age boxes. It sits below the panel caption, half the
            // sub-header height with an alphabetical key, then one font line and 1.5 of padding.
            // Lines for the subgroup and inclusion sub-headers and the inner caption push it
            // further down. The empty catch leaves ref at whatever was added before the failure.
            float ref = y + cp.panelCaptionHeight + (parent.alphabeticKey() ? cp.panelSubHeaderHeight / 2.0f : 0) + fontSize + 1.5f;
            float refPlus = 0f;
            try {
                if (p().hdr_key) {
                    if (p().subgroup != PanelTaxonProperties.SubGroup.NONE && getSubgroups().length > 1) {
                        refPlus = fontSize + 1.5f;
                        ref += refPlus;
                    }
                    if (getDataInclusionDescriptor() != null) {
                        ref += fontSize + 1.5f;
                    }
                }
                if (getCaption() != null && parent.size() > 1 && !parent.alphabeticKey()) {
                    refPlus += parent.getInnerPanelCaptionHeight(cp);
                    ref += refPlus;
                }
            } catch (Exception e) {
            }
            float ageSpace = 0f;
            // Halved with an alphabetical key and reduced by refPlus. The composite standard and
            // the header scheme each reserve two box heights in ageSpace.
            float ageUnit = getAgeUnitSize(cp.panelSubHeaderHeight);
            if (parent.alphabeticKey()) {
                ageUnit /= 2.0f;
            }
            ageUnit -= refPlus;
            if (p().cmpStd != null) {
                ageSpace += ageUnit * 2;
            }
            if (p().hdrScheme != null) {
                ageSpace += ageUnit * 2;
            }

            float textPos;
            // textPos is the baseline x for vertical text: the centre, just inside the right edge,
            // or one font size in from the left.
            switch (p().justify) {
                case CENTRE:
                    textPos = xpos + (track.width / 2f) + g.stringHeightSB() / 2f;
                    break;
                case RIGHT:
                    textPos = xpos + track.width - (fontSize - g.stringHeightSB());
                    break;
                default:
                    textPos = xpos + fontSize;
                    break;
            }
            // Each overplotting panel shifts its titles by its offset times the font size, to the
            // left for right-justified tracks, so stacked titles don't overlap.
            if (isOverplot()) {
                switch (p().justify) {
                    case RIGHT:
                        textPos -= parent.getOverplotOffset(this) * fontSize;
                        break;
                    default:
                        textPos += parent.getOverplotOffset(this) * fontSize;
                        break;
                }
            }

            if (track.attName != null) {
                // Build the attributed string
                track.attName.addAttributes(atts, 0, track.attName.getIterator().getEndIndex());
                float basePos = y + parent.getBlock().getHeaderHeight(cp) - baseIndent;
                // Highlighting applies only to taxon tracks whose species is in the highlight
                // group under the chart's synonymy scheme.
                boolean highlight = p().highlightGroup != null && track.object instanceof Taxon && p().highlightGroup.isMember(((Taxon) track.object).getSpecID(), parent.p.getSynSchID());
                if (highlight) {
                    g.setColor(p().highlightColour);
                    track.attName.addAttribute(TextAttribute.FOREGROUND, p().highlightColour);
                }
                if (iKey != null) {
                    g.drawStringVertical(iKey + "", textPos, basePos);
                    basePos = basePos - keyWidth;
                }
                // Try to draw the AttributedString
                boolean trackNameDrawn = false;
                // Alpha codes replace the full name only when the track has a non-empty code.
                if (p().hdr_alphacodes && track.codeName != null && !track.codeName.isEmpty()) {
                    trackNameDrawn = g.drawStringVertical(track.codeName, textPos, basePos - (p().hdr_cat ? catWidth : 0), maxTrackNameHeight, false, false, false);
                } else {
                    trackNameDrawn = g.drawStringVertical(track.attName, textPos, basePos - (p().hdr_cat ? catWidth : 0), maxTrackNameHeight, false);
                }
                // A title that doesn't fit goes into the key. With category headers the key text
                // is the taxon name with its category, so the asterisk stands for both.
                if (!trackNameDrawn) {
                    if (p().hdr_cat) {
                        AttributedString aString = toAttString(track.object, true);
                        aString.addAttributes(atts, 0, aString.getIterator().getEndIndex());
                        int key = cp.getKeyData().putText(aString);
                        g.drawStringVertical("*" + (cp.keyIsVisible() ? key : ""), textPos, basePos);
                    } else {
                        int key = cp.getKeyData().putText(track.attName);
                        g.drawStringVertical("*" + (cp.keyIsVisible() ? key : ""), textPos, basePos);
                    }
                } else if (p().hdr_cat) {
                    // When the title fit, the category token is drawn at the header bottom, below
                    // the space kept for it.
                    g.setFontStyle(Font.PLAIN);
                    g.drawStringVertical(track.getToken(0), textPos, basePos, basePos, false, false, true);
                }
                if (highlight) {
                    g.setColor(cp.foreground);
                }
            } else {
                // Build the string
                float basePos = y + parent.getBlock().getHeaderHeight(cp) - baseIndent;
                if (iKey != null) {
                    g.drawStringVertical(iKey + "", textPos, basePos);
                    basePos = basePos - keyWidth;
                }
                // Plain titles may use the room between the base and ref, less the age boxes when
                // the track has header data.
                if (!g.drawStringVertical(track.name, textPos, basePos, basePos - ref - (track.hasHeaderData() ? ageSpace : 0), false, false, false)) {
                    int key = cp.getKeyData().putText(track.name);
                    g.drawStringVertical("*" + (cp.keyIsVisible() ? key : ""), textPos, basePos);
                }
            }

            g.setStroke(0.1f);
            g.setFontStyle(Font.PLAIN);
            // The maximum-age box sits at ref+ageSpace-ageUnit and the minimum-age box at ref;
            // each label is centred in its box.
            if (track.maxAge != null) {
                g.drawRect(xpos, (ref) + ageSpace - ageUnit, track.width, ageUnit);
                g.drawStringVertical(SB.floatString(track.maxAge.doubleValue(), 1).trim(), textPos, (ref) + ageSpace, ageUnit, false, true, true);
            }
            if (track.minAge != null) {
                g.drawRect(xpos, ref, track.width, ageUnit);
                g.drawStringVertical(SB.floatString(track.minAge.doubleValue(), 1).trim(), textPos, (ref) + ageUnit, ageUnit, false, true, true);
            }
            // With exactly one unit name, one coloured box spans the unit rows (two units high
            // when both ages exist, else three) and carries that name. With two names each gets a
            // one-unit box, with a dash between the names and an outline round both.
            if (track.unit2 != null ^ track.unit1 != null) {
                g.fillRect(xpos, ref + (track.unit2 != null && track.minAge == null ? 0 : ageUnit), track.width, (track.maxAge != null && track.minAge != null ? ageUnit * 2 : ageUnit * 3), track.unit2 != null ? track.col2 : track.col1);
                g.drawStringVertical((track.unit2 != null ? track.unit2 : track.unit1), textPos, ref + ageSpace - ageUnit, ageUnit * 2, false, true, true);
            } else {
                if (track.unit2 != null) {
                    g.setColor(track.col2);
                    g.fillRect(xpos, ref + ageUnit * 2, track.width, ageUnit);
                    g.setColor(cp.foreground);
                    g.drawStringVertical(track.unit2, textPos, ref + ageUnit * 3, ageUnit, false, true, true);
                }
                if (track.unit1 != null) {
                    g.setColor(track.col1);
                    g.fillRect(xpos, ref + ageUnit, track.width, ageUnit);
                    g.setColor(cp.foreground);
                    g.drawStringVertical(track.unit1, textPos, ref + ageUnit * 2, ageUnit, false, true, true);
                }
                if (track.unit2 != null && track.unit1 != null) {
                    g.drawStringVertical("-", textPos, ref + ageUnit * 2 + g.stringWidth("-") / 2f, ageUnit, false, false, true);
                }
                if (track.unit2 != null || track.unit1 != null) {
                    g.drawRect(xpos, ref + ageUnit, track.width, ageUnit * 2);
                }
            }

        } else { // Show Multiple Events under one track

            float boxHeight = g.stringHeightSB();
            float ypos = y + parent.getBlock().getHeaderHeight(cp) - baseIndent;

            // With coloured suites every curve takes a lightened series from the single suite
            // colour; otherwise it takes the track's own curve colours.
            Color[] fillColours = new Color[track.curveNames.length];
            if (p().colourSuites) {
                Color baseColour = parent.getSingleSuiteColour();
                if (baseColour == null) {
                    baseColour = cp.foreground;
                }
                fillColourArray(baseColour, fillColours);
            } else {
                fillColours = colours[nTrack];
            }

            // Curves are drawn from last to first while ypos moves up one and a half font sizes
            // each, so the first curve's entry ends up at the top.
            for (int nCurve = track.curveNames.length - 1; nCurve > -1; nCurve--) {
                boolean drawKey = true;
                // With clearEmptyTracks on, curves that have no count in any sample are left out
                // of the legend, except for species panels in multi style. A curve's own count is
                // its cumulative value minus the curve below.
                if (p().clearEmptyTracks && (p().group != PanelTaxonProperties.Group.SPEC || p().track_style != PanelTaxonProperties.Track.MULTI)) {
                    boolean empty = true;
                    for (int nSample = 0; nSample < parent.getnSamples(); nSample++) {
                        if ((nCurve == 0 && curveData[nSample][0][nCurve] > 0)
                                || (nCurve > 0 && curveData[nSample][0][nCurve] > curveData[nSample][0][nCurve - 1])) {
                            empty = false;
                            break;
                        }
                    }
                    if (empty) {
                        drawKey = false;
                    }
                }
                if (drawKey) {
                    Color fillColour = (fillColours[nCurve] == null ? getDefaultColour() : fillColours[nCurve]);
                    g.fillRect(xpos + 1, ypos - boxHeight, boxHeight, boxHeight, fillColour);
                    g.drawString(track.curveNames[nCurve], xpos + boxHeight + 2, ypos, track.width - boxHeight - 2, 1, true);
                    ypos -= fontSize * 1.5;
                }
            }
        }
    }

    /**
     * Draws one bar per sample and non-zero curve, from last curve to first. curveData is
     * cumulative, so each bar spans from zero to its running total; drawing the longest outer bar
     * first lets the shorter inner ones lie on top.
     */
    private void drawHistograms(SBGraphics g, ChartProperties cp, float y, float xpos, int nTrack, float trackWidth, int firstSample, int lastSample) {
        for (int nSample = firstSample; nSample < lastSample; nSample++) {
            for (int nCurve = nCurves - 1; nCurve > -1; nCurve--) {
                float curveValue = curveData[nSample][nTrack][nCurve];
                if (curveValue > 0) {
                    float hHist = p().hist_height;
                    float ypos;
                    // With the sample-range option, the bar starts at the sample's top and
                    // stretches over the sample's range when that is taller than hist_height.
                    if (p().histHeightSampleRange) {
                        // Stretch the bar over the sample's range where that is taller
                        float[] positions = parent.getSamplePositionRange(nSample, cp, hHist);
                        ypos = y + positions[0];
                        float range = Math.abs(positions[0] - positions[1]);
                        if (range > 0 && range > hHist) {
                            hHist = range;
                        }
                    } else {
                        ypos = y + parent.getSamplePosition(nSample) - hHist / 2f;
                    }
                    boolean wasCutoff = false;
                    // Values above cutoff (with a 0.0001 tolerance) are clamped to it and drawn as
                    // a shorter bar with arrow heads, showing that the value runs past the scale.
                    if (curveValue > p().cutoff + 0.0001f) {
                        wasCutoff = true;
                        curveValue = p().cutoff;
                    }
                    // Bars are at least 0.35 wide so tiny values stay visible; with horzScale 1, a
                    // value of 0.1 gives 0.35.
                    float barWidth = curveValue * p().horzScale;
                    if (barWidth < 0.35f) {
                        barWidth = 0.35f;
                    }
                    // Colours are looked up by sample when suites are coloured, else by track,
                    // then changed by any event pick on this track.
                    Color c = p().colourSuites ? colours[nSample][nCurve] : colours[nTrack][nCurve];
                    if (c == null) {
                        c = getDefaultColour();
                    }
                    c = getEventColour(c, nTrack, nSample);
                    if (!wasCutoff) {
                        switch (p().justify) {
                            case LEFT:
                                g.fillRect(xpos, ypos, barWidth, hHist, c);
                                break;
                            case CENTRE: {
                                float centre = xpos + trackWidth / 2f;
                                g.fillRect(centre - barWidth / 2f, ypos, barWidth, hHist, c);
                                break;
                            }
                            case RIGHT:
                                g.fillRect(xpos + trackWidth - barWidth, ypos, barWidth, hHist, c);
                                break;
                            default:
                                assert false;
                                break;
                        }
                    } else {
                        // Value exceeds the cutoff: draw a shortened bar with arrow heads
                        barWidth -= 1;
                        // barWidth was cut by 1 above to leave room for the 1 mm arrow tip beyond
                        // the bar.
                        Rectangle rect;
                        switch (p().justify) {
                            default:
                                assert false;
                            case LEFT:
                                rect = g.createRect(xpos, ypos, barWidth, hHist);
                                break;
                            case CENTRE: {
                                float centre = xpos + trackWidth / 2f;
                                rect = g.createRect(centre - barWidth / 2f, ypos, barWidth, hHist);
                                break;
                            }
                            case RIGHT:
                                rect = g.createRect(xpos + trackWidth - barWidth, ypos, barWidth, hHist);
                                break;
                        }
                        Area area = new Area(rect);
                        g.setStroke(0.1f);
                        // curveValue is now the full clamped width, where the right-pointing tip
                        // goes. The y points span one bar height above and below the middle, so
                        // the arrow is twice as tall as the bar.
                        curveValue *= p().horzScale;
                        float mid = ypos + hHist / 2f;
                        float[] ypoints = new float[]{mid - hHist, mid, mid + hHist};
                        // Right-pointing arrow head
                        switch (p().justify) {
                            case LEFT: {
                                float[] xpoints = new float[]{xpos + curveValue - 1, xpos + curveValue, xpos + curveValue - 1};
                                area.add(g.pointsToArea(xpoints, ypoints, 3));
                                break;
                            }
                            case CENTRE: {
                                // For centred bars the tip falls half a millimetre past the bar's
                                // right end: with curveValue equal to barWidth+1,
                                // xpos+curveValue+extraSpace/2 works out to centre+barWidth/2+0.5.
                                float extraSpace = trackWidth - barWidth - 1;
                                float arrowPos = xpos + curveValue + extraSpace * 0.5f;
                                float[] xpoints = new float[]{arrowPos - 1, arrowPos, arrowPos - 1};
                                area.add(g.pointsToArea(xpoints, ypoints, 3));
                                break;
                            }
                            default:
                                break;
                        }
                        // Left-pointing arrow head
                        float extraSpace = trackWidth - barWidth - 1;
                        // Only centred and right-justified bars get a left-pointing head: at the
                        // left end of a centred bar, or at the bar start of a right-justified one.
                        switch (p().justify) {
                            case CENTRE: {
                                float arrowPos = xpos + extraSpace * 0.5f;
                                float[] xpointsRight = new float[]{arrowPos + 1, arrowPos, arrowPos + 1};
                                area.add(g.pointsToArea(xpointsRight, ypoints, 3));
                                break;
                            }
                            case RIGHT: {
                                float arrowPos = xpos + extraSpace;
                                float[] xpointsRight = new float[]{arrowPos + 1, arrowPos, arrowPos + 1};
                                area.add(g.pointsToArea(xpointsRight, ypoints, 3));
                                break;
                            }
                            default:
                                break;
                        }
                        g.fillShape(area, c);
                        g.drawShape(area);
                    }
                }
            }
        }
        // Labels go on after the bars so no bar covers them; multi-curve tracks have no per-track
        // labels.
        if (p().track_style == PanelTaxonProperties.Track.SINGLE) {
            drawLabels(g, cp, xpos, y, nTrack, trackWidth, firstSample, lastSample);
        }
    }

	/**
	 * Only for composite-standard event tracks sorted by age. Samples are white when the well has
	 * no pick for that event and type. At or above the picked depth the colour is unchanged; below
	 * it the colour is lightened by 0.35 for a probable pick, 0.5 for a possible one and 0.2
	 * otherwise.
	 */
	private Color getEventColour(Color c, int nTrack, int nSample) {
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
						if (parent.plotSmpdtl[nSample].getSample().getDepth()>wellEvent.getSample().getDepth()) {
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
		// When outlining (fill false), one path per curve is built over all samples and stroked at
		// the end. The enhancement factor applies only to outlines in sawtooth and stick-and-dot
		// styles, so fills always use the unscaled values.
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
			// The first sample has nothing above it to join to, so only a horizontal line the
			// width of the first curve, capped at maxWidth, is drawn, and only in the fill pass.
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
				// Both samples' values are cumulative widths before scaling, with any enhancement
				// factor already applied.
				float[] total1=new float[nCurves];
				// find start and end values (widths) accounting for sawtooth enhancement.
				for (int i=0; i<nCurves; i++) {
					total0[i]=(curveData[nSample-1][nTrack][i]*enhance);
					total1[i]=(curveData[nSample][nTrack][i]*enhance);
				}
				float yposTop2=0, ypos2=0;
				// Samples further apart than sawtoothCutoff get two short teeth instead of one
				// long one. The first runs from half the cutoff above this sample down to it; the
				// second runs from the previous sample down half the cutoff. Example: samples 20
				// mm apart with cutoff 10 get teeth over the 5 mm next to each sample, leaving 10
				// mm blank.
				if (ypos-yposTop>p().sawtoothCutoff) {
					// plot 2 shorter sawtooths
					secondPolygon=true;
					yposTop=ypos-p().sawtoothCutoff/2f; // 1st fill from end of last sample
					yposTop2=y+(parent.getSamplePosition(nSample-1));
					ypos2=yposTop2+p().sawtoothCutoff/2f;
				}
				// offset x to simulate justification
				float pxpos=(p().justify==PanelTaxonProperties.Justify.CENTRE) ? xpos+trackWidth/2f : xpos;
				// draw the curves from the last to the first
				for (int i=nCurves-1; i>-1; i--) {
					// A curve with no count of its own in either sample is skipped even though the
					// cumulative values may be non-zero.
					float thisSampleCount=getSampleCountFromCurveData(nSample, nTrack, i);
					float previousSampleCount=getSampleCountFromCurveData(nSample-1, nTrack, i);
					if (thisSampleCount==0 && previousSampleCount==0)
						// no real data in either sample, so don't draw
						continue;
					Color c=colours[nTrack][i];
					if (c==null)
						c=getDefaultColour();
					c=getEventColour(c, nTrack, nSample);
					// A tooth reaches this sample when it has a value, or, in single-tooth mode,
					// when the value drops to zero from a non-zero value above.
					if (total1[i]>0 || (!secondPolygon && total1[i]==0 && total0[i]>0)) {
						float topWidth;
						// In two-tooth mode a value change starts from the midpoint to soften the
						// step; values 4 and 10 start the tooth at 7.
						if (secondPolygon && total0[i]>0 && Math.abs(total1[i]-total0[i])>0) {
							// smooth out transition from top of sawtooth
							topWidth=Math.min(total0[i], total1[i])+
								(Math.abs(total1[i]-total0[i])/2f);
						} else
							topWidth=total0[i];
						// setPolygonPoints fills five points; the three middle ones form the outer
						// edge used for outlines.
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
							// The outline uses points 1 to 3. Point 2 is added only when its x
							// differs from point 1 or point 3, so a straight edge stays a single
							// segment.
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
					if (secondPolygon && total0[i]>0) {
						// The second tooth runs from the previous sample's value to the midpoint,
						// or to this sample's value when the values are equal or this one is zero.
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
		// Outlines are stroked at 0.3 for curve style and 0.1 otherwise, each curve in its track
		// colour or the default colour.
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
		// Stick-and-dot adds its marks over the teeth, and single tracks then get their labels.
		if (p().plot_style==PanelTaxonProperties.Plot.STICKNDOT)
			drawDotAndStick(g, cp, xpos, y, nTrack, trackWidth, firstSample, lastSample);
		if (p().track_style==PanelTaxonProperties.Track.SINGLE)
			drawLabels(g, cp, xpos, y, nTrack, trackWidth, firstSample, lastSample);
	}

	/**
	 * Reverses the stacking in curveData: curve 0 is its own value and each later curve is its
	 * total minus the curve below. Example: cumulative 3, 7, 12 gives 3, 4, 5.
	 */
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
		// cutoff here is the value that exactly fills the track (trackWidth/horzScale), not the
		// panel's cutoff. Points 0 and 4 sit on the track edge at the two depths; points 1 to 3
		// trace the outer edge, and a value past the track width is clipped at the track edge.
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
			// Example: a top value 20 mm wide on a 10 mm track, with depths from 0 to 8, gives
			// yp[2] = 8-8*(10/20) = 4.
			yp[2]=yposBase-((yposBase-yposTop)*(trackWidth/(topVal*p().horzScale)));
			xp[3]=xpos+baseVal*p().horzScale;
			yp[3]=yposBase;
		} else if (baseVal>cutoff) {
			// find intersection of TopCutoff to BottomRight
			xp[2]=xpos+trackWidth;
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
			// Right justification mirrors every x within the track, so the shape grows leftward
			// from the right edge.
			xp[0]+=trackWidth;
			xp[1]=xpos+trackWidth-(xp[1]-xpos);
			xp[2]=xpos+trackWidth-(xp[2]-xpos);
			xp[3]=xpos+trackWidth-(xp[3]-xpos);
			xp[4]+=trackWidth;
		}
	}
	
	/**
	 * Turns a five-point half shape into eight points by mirroring points 3, 2 and 1 about xpos,
	 * the track centre. They are added in reverse so the polygon outline stays unbroken and the
	 * tooth is symmetric.
	 */
	private void centrePolygonPoints(float[] xpoints, float[] ypoints, 
		float[] newxpoints, float[] newypoints, float xpos) {
		System.arraycopy(xpoints, 0, newxpoints, 0, 5);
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
		// Each sample's track label is drawn at the sample's position; samples without a label are
		// skipped.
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
				// Numbers style always places labels as if centred, whatever the panel's
				// justification.
				switch ((p().plot_style==PanelTaxonProperties.Plot.NUMBERS) ? PanelTaxonProperties.Justify.CENTRE : p().justify) { 
					case CENTRE:
						// Centred: the label is centred on the track when it fits inside the bar
						// or is too wide to sit beside it, in black or white for contrast unless
						// it is more than twice the bar width. With no bar, or in numbers style,
						// it is centred plainly; otherwise it goes just right of the bar's right
						// half.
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
						// Above cutoff the label sits inside the clipped end: at the track edge
						// for sawtooth, else just inside the cutoff width, in a contrasting colour
						// except for curves.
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
							// When a label beside the bar would run past the track but fits inside
							// the bar, it is drawn inside the bar's end, padded from it.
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
				// A lone '+' is drawn bold. A label containing '+' is drawn in three pieces so
				// that only the plus is bold, each piece starting after the width of the text
				// before it.
				if (label.equalsIgnoreCase("+"))
					g.setFontStyle(Font.BOLD);
				else if (label.contains("+")) {
					// split into 3 parts, drawing each at the appropriate width positions
					String label1=label.substring(0,label.indexOf("+"));
					String label2=label.length()>label.indexOf("+")?
						label.substring(label.indexOf("+")+1):"";
					g.drawString(label1, x, ypos);
					float w1=g.stringWidth(label1);
					g.setFontStyle(Font.BOLD);
					g.drawString("+", x+w1, ypos);
					g.setFontStyle(Font.PLAIN);
					float w2=g.stringWidth(label1+"+");
					g.drawString(label2, x+w2, ypos);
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
		// For each non-zero value, draws a 0.3 mm stick the length of the value with a 1 mm dot at
		// its end, or an arrow head when the value was clamped to cutoff. Centred sticks get a
		// mark at both ends. All marks are filled in the foreground colour.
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
							// CENTRE moves the dot to the right end of the centred stick and then
							// falls through to the LEFT code, which draws the dot or arrow.
							case CENTRE:
								// move position of dot to around the mid-section instead of width
								cValue=trackWidth/2f+curveValue/2f;
							case LEFT:
								if (wasCutoff) {
									// merges axis with an arrow
									float xpoints[]={xpos+curveValue-1, xpos+curveValue, xpos+curveValue-1};
									area.add(g.pointsToArea(xpoints, ypoints, 3));
								} else {
									Ellipse2D dot=new Ellipse2D.Float();
									dot.setFrame((xpos+cValue-hDot/2f)*100,
										(ypos-hDot/2f)*100, hDot*100, hDot*100);
									area.add(new Area(dot));
								}
								break;
						}
					}
					{
						// The second block marks the stick's left end: RIGHT puts the dot at
						// trackWidth-barWidth and CENTRE at the centred stick's left end.
						// Left-justified sticks have no case here and get no second mark.
						float cValue=trackWidth-barWidth;
						switch (p().justify) {
							case CENTRE:
								// move position of dot to around the mid-section instead of width
								cValue=trackWidth/2f-curveValue/2f;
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

    /**
     * Draws a small triangle for each event of the track at its y position, on the right edge (the
     * left edge for right-justified tracks), with the event label beside it. In a sub-block only
     * events whose correlation depth lies inside the sub-block's range are drawn.
     */
    private void drawEvents(SBGraphics g, float x, float y, int nTrack, float trackWidth, ChartProperties cp,
            BlockProperties bp, HashSet<ChartBlock.CorrelationPoint> cLines) {
        ChartObject[] evs = events[nTrack];
        if (evs == null) {
            return;
        }
        g.setColor(cp.foreground);
        float arrowHeight = 0.8F;
        float indent = 1.0F;
        for (ChartObject co : evs) {
            if (bp == getBlock().getProp() || co.getCorrDepth() >= bp.getMin() && co.getCorrDepth() <= bp.getMax()) {
                // On a composite standard event track, only that event is drawn in full colour
                boolean eventIsTrackEvent = true;
                // On a composite-standard event track only the event matching the track's event
                // and type is drawn in full colour; the others are lightened.
                if (tracks.get(nTrack).object instanceof CompositeStandardEvent) {
                    eventIsTrackEvent = false;
                    CompositeStandardEvent cse = (CompositeStandardEvent) tracks.get(nTrack).object;
                    WellEvent wellEvent = (WellEvent) co.getO();
                    if (wellEvent.getEvent() == cse.getEvent() && wellEvent.getTypeObj() == cse.getType()) {
                        eventIsTrackEvent = true;
                    }
                }
                // Use the colour of the first correlation line through this event
                boolean correlating = false;
                // An event on a correlation line takes that line's colour; the foreground is
                // restored after the event is drawn.
                if (cLines != null) {
                    for (ChartBlock.CorrelationPoint corrP : cLines) {
                        if (corrP.line.getObject() == ((WellEvent) co.getO()).getEvent()
                                && corrP.line.getObjectType() == ((WellEvent) co.getO()).getTypeObj()) {
                            g.setColor(corrP.line.getColour());
                            correlating = true;
                            break;
                        }
                    }
                }
                boolean left = p().justify == PanelTaxonProperties.Justify.RIGHT;
                float xPos = left ? x + 0.1F : x + trackWidth - 0.1F;
                float[] xP = new float[3];
                float[] yP = new float[3];
                yP[0] = y + co.getyPos();
                WellEvent ev = (WellEvent) co.getO();
                // Base events get a triangle above the depth line, top events one below it, and
                // single events one straddling it. The triangle's flat side is 1 mm in from the
                // edge and it is 2 mm wide.
                switch (ev.getTypeObj()) {
                    case BASE:
                        yP[1] = yP[0] - arrowHeight;
                        yP[2] = yP[0];
                        break;
                    case TOP:
                        yP[1] = yP[0] + arrowHeight;
                        yP[2] = yP[0];
                        break;
                    case SINGLE:
                        yP[1] = yP[0] - arrowHeight / 2.0F;
                        yP[2] = yP[0] + arrowHeight / 2.0F;
                        break;
                    default:
                        break;
                }
                float lineStart = xPos;
                xPos = left ? xPos + indent : xPos - indent;
                g.drawLine(lineStart, yP[0], xPos, yP[0]);
                xP[1] = xPos;
                xP[0] = xPos;
                xPos = left ? xPos + 2.0F : xPos - 2.0F;
                xP[2] = xPos;
                g.fillPolygon(xP, yP, 3,
                        eventIsTrackEvent ? g.getColor() : ColourUtils.getLighterColour(g.getColor(), 0.2F));
                // Labels sit inside the track, left of the triangle, or right of it on
                // right-justified tracks; top labels drop a text height and single labels half of
                // one.
                if (!co.getPlotName().isEmpty()) {
                    float stringPos = yP[0];
                    switch (ev.getTypeObj()) {
                        case TOP:
                            stringPos += g.stringHeightSB();
                            break;
                        case SINGLE:
                            stringPos += g.stringHeightSB() / 2.0F;
                            break;
                        default:
                            break;
                    }
                    switch (p().justify) {
                        case LEFT:
                        case CENTRE:
                            xPos -= g.stringWidth(co.getPlotName()) + 0.2F;
                            break;
                        case RIGHT:
                            xPos += 0.2F;
                            break;
                        default:
                            break;
                    }
                    g.drawString(co.getPlotName(), xPos, stringPos);
                }
                if (correlating) {
                    g.setColor(cp.foreground);
                }
            }
        }
    }

    /**
     * Draws a vertical bar from the track's first to its last sample with data: a white bar when
     * centred, an outline at the left edge otherwise. An index of -1 means the range continues
     * beyond the block, and is drawn as a white wedge at the top of the first sub-block or the
     * base of the last.
     */
    private void drawStratigraphicRange(SBGraphics g, BlockProperties bp, float xpos, float y, int nTrack,
            float trackWidth, int firstSample, int lastSample) {
        TaxonTrack track = tracks.get(nTrack);
        if (track.nSampleTop != null && track.nSampleBase != null) {
            // Range lies entirely outside the samples of this block
            if (track.nSampleBase.intValue() > -1 && track.nSampleBase.intValue() < firstSample
                    || track.nSampleTop.intValue() > -1 && track.nSampleTop.intValue() >= lastSample) {
                return;
            }
            // Only sub-blocks that don't start at the block top need their scaled starting depth
            // added to positions outside the range.
            boolean firstOrOnlySubBlock = true;
            if (bp instanceof SubBlockProperties && Math.abs(getBlock().getTopDepth() - bp.getMin()) > 0.01) {
                firstOrOnlySubBlock = false;
            }
            float yTop;
            // The bar starts at the top sample when that sample lies in this sub-block, else at
            // the sub-block top.
            if (track.nSampleTop.intValue() >= 0 && track.nSampleTop.intValue() >= firstSample) {
                yTop = y + parent.getSamplePosition(track.nSampleTop);
            } else {
                yTop = y + (firstOrOnlySubBlock ? 0.0F
                        : getBlock().scaleDepth(((SubBlockProperties) bp).getNormal() ? bp.getMin() : bp.getMax()));
            }
            float yBase;
            // The bar ends at the base sample when it lies before lastSample, else at the
            // sub-block bottom.
            if (track.nSampleBase.intValue() >= 0 && track.nSampleBase.intValue() < lastSample) {
                yBase = y + parent.getSamplePosition(track.nSampleBase);
            } else {
                yBase = y + bp.getHeight() + (firstOrOnlySubBlock ? 0.0F
                        : getBlock().scaleDepth(((SubBlockProperties) bp).getNormal() ? bp.getMin() : bp.getMax()));
            }
            g.setStroke(0.1F);
            // Bars less than 0.01 high, such as a range of one sample, are not drawn.
            if (Math.abs(yTop - yBase) > 0.01) {
                float barWidth = 0.35F;
                float arrowWidth = 0.8F;
                float arrowHeight = 2.0F;
                if (p().justify == PanelTaxonProperties.Justify.CENTRE) {
                    float centre = xpos + trackWidth / 2.0F;
                    g.fillRect(centre - barWidth / 2.0F, yTop, barWidth, yBase - yTop, Color.WHITE);
                    float[] x = {centre - barWidth, centre + barWidth, centre + barWidth + arrowWidth / 2.0F,
                        centre - barWidth - arrowWidth / 2.0F};
                    if (track.nSampleTop.intValue() < 0 && firstOrOnlySubBlock) {
                        float[] ypos = {y, y, y + arrowHeight, y + arrowHeight};
                        g.fillPolygon(x, ypos, 4, Color.WHITE);
                    }
                    if (track.nSampleBase.intValue() < 0
                            && (bp == getBlock().getProp() || Math.abs(getBlock().getBaseDepth() - bp.getMax()) < 0.01)) {
                        float[] ypos = {yBase, yBase, yBase - arrowHeight, yBase - arrowHeight};
                        g.fillPolygon(x, ypos, 4, Color.WHITE);
                    }
                } else {
                    g.drawRect(xpos, yTop, barWidth, yBase - yTop);
                    if (track.nSampleTop.intValue() < 0 && firstOrOnlySubBlock) {
                        float[] x = {xpos, xpos + barWidth, xpos + barWidth + arrowWidth, xpos};
                        float[] ypos = {y, y, y + arrowHeight, y + arrowHeight};
                        g.fillPolygon(x, ypos, 4, Color.WHITE);
                    }
                    if (track.nSampleBase.intValue() < 0
                            && (bp == getBlock().getProp() || Math.abs(getBlock().getBaseDepth() - bp.getMax()) < 0.01)) {
                        float[] x = {xpos, xpos + barWidth + arrowWidth, xpos + barWidth, xpos};
                        float[] ypos = {yBase - arrowHeight, yBase - arrowHeight, yBase, yBase};
                        g.fillPolygon(x, ypos, 4, Color.WHITE);
                    }
                }
            }
        }
    }

    /**
     * Marks ticks along the top and bottom of the track every tickInt mm, with the same tenfold
     * steps as getAbnHeader, so one tick is a power of ten counts. Every fifth tick is longer and
     * every tenth longest, and centred tracks tick outward from the centre both ways. Single-track
     * panels showing a total or a multi-curve track also print the value that fills the track.
     */
    private void drawScaleTicks(SBGraphics g, BlockProperties bp, ChartProperties cp, float xLeft, float ypos,
            float trackWidth) {
        if (p().plot_style != PanelTaxonProperties.Plot.NUMBERS && !p().abn_style.setSemiQuant()) {
            if (isOverplot()) {
                return;
            }
            float tickInt;
            // The empty loop only raises tickInt tenfold until it is at least 1 mm; 0.04 becomes
            // 4.
            for (tickInt = p().maxWidth / p().cutoff; tickInt < 1.0F; tickInt *= 10.0F) {
            }
            // Draws a tick at the top and bottom of the track, longer every 5th and 10th tick
            class TickDraw {
                void drawTick(int i, float xpos) {
                    if (i % 10 == 0) {
                        g.drawLine(xpos, ypos, xpos, ypos + 1.0F);
                        g.drawLine(xpos, ypos + bp.getHeight(), xpos, ypos + bp.getHeight() - 1.0F);
                    } else if (i % 5 == 0) {
                        g.drawLine(xpos, ypos, xpos, ypos + 0.75F);
                        g.drawLine(xpos, ypos + bp.getHeight(), xpos, ypos + bp.getHeight() - 0.75F);
                    } else {
                        g.drawLine(xpos, ypos, xpos, ypos + 0.5F);
                        g.drawLine(xpos, ypos + bp.getHeight(), xpos, ypos + bp.getHeight() - 0.5F);
                    }
                }
            }
            TickDraw tickDraw = new TickDraw();
            int i = 1;
            switch (p().justify) {
                default:
                    assert false;
                case LEFT:
                    for (float xpos = xLeft + tickInt; xpos < xLeft + trackWidth; xpos += tickInt) {
                        tickDraw.drawTick(i, xpos);
                        i++;
                    }
                    break;
                case CENTRE:
                    for (float xpos = xLeft + tickInt + trackWidth / 2.0F; xpos < xLeft + trackWidth; xpos += tickInt) {
                        tickDraw.drawTick(i, xpos);
                        i++;
                    }
                    i = 1;
                    for (float xpos = xLeft + trackWidth / 2.0F - tickInt; xpos > xLeft; xpos -= tickInt) {
                        tickDraw.drawTick(i, xpos);
                        i++;
                    }
                    break;
                case RIGHT:
                    for (float xpos = xLeft + trackWidth - tickInt; xpos > xLeft; xpos -= tickInt) {
                        tickDraw.drawTick(i, xpos);
                        i++;
                    }
                    break;
            }
            // Label the scale limit
            if (nTracks == 1 && (!isOverplot() || !parent.overplotDataMatches(this)) && (p().group
                    == PanelTaxonProperties.Group.TOTAL || p().track_style != PanelTaxonProperties.Track.SINGLE)) {
                g.setFontSize(cp.getFontSizeTiny());
                // The printed limit is the value that fills the track: 30 mm at horzScale 0.5
                // gives 60.
                int limit = Math.round(trackWidth / p().horzScale);
                String limitString = "" + limit;
                float yPos2 = ypos + g.stringHeightSB() + 0.2F;
                switch (p().justify) {
                    case LEFT:
                    case CENTRE:
                        break;
                    // Right-justified tracks print the limit at the left edge and stop; left and
                    // centred tracks print it at the right edge below.
                    case RIGHT:
                        g.drawString(limitString, xLeft + 0.2F, yPos2);
                        return;
                    default:
                        assert false;
                        break;
                }
                g.drawString(limitString, xLeft + trackWidth - g.stringWidth(limitString) - 0.2F, yPos2);
            }
        }
    }

    /**
     * Width is the sum of the track widths plus the image column when images are shown and exist.
     */
    @Override
    public float getWidth(BlockProperties bp) {
        // Returns the width of this panel
        float width = 0;
        if (p().showImages && images != null && !images.isEmpty()) {
            width += p().imageWidth;
        }
        width += getTracksWidth();
        return width;
    }

    private float getTracksWidth() {
        float width = 0;
        for (TaxonTrack track : tracks) {
            width += track.width;
        }
        return width;
    }

    /**
     * Sets the block's depth range to the first and last sample depths widened by 20 each way;
     * samples at 1000 and 1500 give 980 to 1520. With no samples it spans 0 to the well's total
     * depth. A null sample depth prints a warning and leaves the range as it was.
     */
    void setDefaultDepthRange() {
        // If depths are set to empty then set them to whole well plus/minus 20
        try {
            if (getBlock().getWell().getSamples().size()>0) {
                getBlock().setTopDepth((float) getBlock().getWell().getSamples().get(0).getDepth('M') - 20);
                getBlock().setBaseDepth((float) getBlock().getWell().getSamples().get(getBlock().getWell().getSamples().size() - 1).getDepth('M') + 20);
            } else {
                getBlock().setTopDepth(0);
                getBlock().setBaseDepth((float) getBlock().getWell().getTD());
            }
        } catch (SQLException se) {
            System.out.println("Warning: top or base sample has null depth");
        }
        getBlock().getHeight();
    }


    /**
     * Sets the data to be shown in the chart. If the well is empty then creates fake data.
     */
    @Override
    void setData(ChartProperties cp, double[][] sections) throws SQLException, SBException {
        // All rebuilding runs under the parent group's lock. The per-build state (semi-quant
        // suites, spec types, events) is cleared before the grouping's builder runs, so nothing
        // from the previous build remains. Without a well, template data are built instead.
        synchronized (parent) {
            if (getBlock().getWell()!=null) {
                getBlock().getWell().loadAnalyses();
            }
            p().setScale();
            specTypes = null;
            semiQuantSuites.clear(); 
            events = null;
            if (getBlock().getWell() == null) {
                setDataTemplate(cp);
            } else {                
                // Observation is registered before the data are built so later changes to filters
                // and standards reach update.
                initObservation();

                switch (p().group) {
                    case CAT:
                        setDataCat(cp);
                        break;
                    case GENUS:
                        setDataGenus(cp);
                        break;
                    case GROUP:
                        setDataGroup(cp);
                        break;          
                    case SITU:
                    case CONF:
                    case CV:
                        setDataBoolean(cp);
                        break;
                    case SPEC:
                        setDataSpecies(cp);
                        break;
                    case SUBTYPE:
                        setDataSubType(cp);
                        break;
                    case TOTAL:
                        setDataTotal(cp);
                        break;
                    default:
                        assert false;
                }
            }
           
            // Images are only collected from a real well; otherwise the list is dropped and
            // getWidth leaves out the image column.
            if (p().showImages && getBlock().getWell() != null) {
                setDataImages(cp, sections);
            } else {
                images = null;
            }
        } // End of synchronised
    }

   /**
    * Registers the panel as a weak observer of its filter group and set, its highlight group and,
    * for single species or group tracks, its composite standard and header scheme. update()
    * removes registrations that stop being relevant.
    */
   private void initObservation() {
        if (getFilterGroup() != null) {
            getFilterGroup().addWeakObserver(this);
        }
        if (p().highlightGroup != null) {
            p().highlightGroup.addWeakObserver(this);
        }
        if (getFilterSet() != null) {
            getFilterSet().addWeakObserver(this);
        }
        if (p().track_style == PanelTaxonProperties.Track.SINGLE
                && (p().group == PanelTaxonProperties.Group.SPEC || p().group == PanelTaxonProperties.Group.GROUP)) {
            if (p().cmpStd != null) {
                p().cmpStd.addWeakObserver(this);
            }
            if (p().hdrScheme != null) {
                p().hdrScheme.addWeakObserver(this);
            }
        }
   }

    /**
     * Used if well is null (empty well)
     */
    private void setDataTemplate(ChartProperties cp) throws SBException, SQLException {
        // Builds placeholder data for a chart with no well: track names come from
        // getTemplateNames, values from the static template table, and the result goes through
        // copySampleData like real data.
        if (getBlock().getWell() != null) {
            return;     // No template for regular wells
        }
        int n = getNTemplateTracks(p(), getPanelTaxonOcc());
        String[] subgroups = getSubgroups();
        int m = subgroups.length;
        events = null;

        if (!isOverplot()) {
            // Create tracks
            tracks.clear();
            // Multi style puts every template name on one track. Names get 'CAT ' in front with
            // category headers, and the fifth name (index 4) gets an author suffix when authors
            // are shown.
            if (p().track_style == PanelTaxonProperties.Track.MULTI) {
                nCurves = n;
                nTracks = 1;
                String[] curveNames = new String[n];
                for (int i = 0; i < n; i++) {
                    String tString = (p().group == PanelTaxonProperties.Group.SPEC && p().hdr_cat ? "CAT " : "") + getTemplateNames(p(), getPanelTaxonOcc())[i];
                    if (p().hdr_author && i == 4) {
                        tString += " (author 2014)";
                    }
                    curveNames[i] = tString;
                }
                TaxonTrack track = new TaxonTrack(null, "Species", curveNames, null, null);
                tracks.add(track);
            } else {
                nCurves = m;
                nTracks = n;
                for (int nTaxon = 0; nTaxon < getNTemplateTracks(p(), getPanelTaxonOcc()); nTaxon++) {
                    tracks.add(new TaxonTrack(null, (p().group == PanelTaxonProperties.Group.SPEC && p().hdr_cat ? "CAT " : "")
                            + (p().group == PanelTaxonProperties.Group.SPEC && p().hdr_alphacodes
                                    ? getTemplateTaxonAlphacodes(p(), getPanelTaxonOcc())[nTaxon]
                                    : getTemplateNames(p(), getPanelTaxonOcc())[nTaxon])
                            + (p().group == PanelTaxonProperties.Group.SPEC && p().hdr_author && nTaxon == 4 ? " (author 2014)" : ""), null, null, null));
                }
            }
        } else {
            tracks = parent.getOverplotTracks(this);      // Get tracks from the overplot
            nTracks = tracks.size();
            nCurves = m;
        }
        // Indexed [sample][template track][subgroup]; only subgroup 0 is filled below.
        float[][][] sampleData = new float[parent.getnSamples()][n][m];    // Sample, taxon, subgroup
        AbnScheme abnSchemes[] = new AbnScheme[parent.getnSamples()];
        float sampleTotal[] = new float[parent.getnSamples()];
        Color[] tcColours = getTemplateColours(p(), getPanelTaxonOcc());
        if (p().colourSuites) {
            colours = new Color[parent.getnSamples()][nCurves];
        } else {
            colours = new Color[nTracks][nCurves]; 
        }
        curveData = new float[parent.getnSamples()][nTracks][nCurves];
        curveHasOutsideCount = new boolean[parent.getnSamples()][nCurves];
        curveLabels = new String[parent.getnSamples()][n];
        // If markers are needed, make it all false, then set a marker on the second track at the middle sample

        if (p().group == PanelTaxonProperties.Group.SPEC && p().track_style == PanelTaxonProperties.Track.SINGLE) {
            // Species templates have eight tracks, so column 1 exists for the one marker placed at
            // the middle sample.
            markerData = new boolean[parent.getnSamples()][nTracks];
            markerData[(int) Math.floor(parent.getnSamples() * 0.5)][1] = true;
        }

        // maxValue is the value whose scaled width equals hist_height, used as the top of the
        // semi-quantitative classes.
        float maxValue = p().hist_height / p().horzScale;
        for (int nSample = 0; nSample < parent.getnSamples(); nSample++) {
            for (int i = 0; i < getNTemplateTracks(p(), getPanelTaxonOcc()); i++) {
                // The template table has eight rows, so track i reads row i mod 8; track 9 reads
                // row 1.
                int j = i;
                while (j >= 8) {
                    j -= 8;
                }
                switch (p().abn_style) {    // Makes criteria jump up according to scale
                    case Q:                 // Arbitrary steps, only used for the template
                    case SEMIQ: {
                        float count = getTemplateData()[j][nSample];
                        // Counts map to classes 1 to 5 at thresholds 2, 5, 10, 25 and 50; 50 or
                        // more maps to 0. Each class is a fifth of maxValue. Example: count 7 is
                        // class 3, so its value is 3/5 of maxValue.
                        int index = count < 2 ? 1 : count < 5 ? 2 : count < 10 ? 3 : count < 25 ? 4 : count < 50 ? 5 : 0;
                        sampleData[nSample][i][0] = (maxValue/5) * index;        // 5 is max
                        break;
                    }
                    case MIX:
                        sampleData[nSample][i][0] = getTemplateData()[j][nSample];
                        break;
                    case PA:
                        // Presence-absence templates use 5 for any presence, the same value real
                        // presence-absence data take in setDataSpecies.
                        sampleData[nSample][i][0] = (getTemplateData()[j][nSample] > 0 ? 5 : 0);
                        break;
                    default:
                        assert false;
                }
                if (p().track_style == PanelTaxonProperties.Track.MULTI) {  // Multiple species on one track
                    if (!p().colourSuites) {    // If !colourSuites, object colours only
                        // In multi style row 0 holds one colour per curve, shared by the whole
                        // track.
                        colours[0] = tcColours;     // all tracks same colours
                    }
                } else if (nTracks > 0) { // Single species, multiple samples on track
                    if (!p().colourSuites && nTracks > 0) {
                        // A single track gets its template colour, or the panel colour where that
                        // is null, lightened step by step for each subgroup.
                        fillColourArray(tcColours[i] != null ? tcColours[i] : p().colour, colours[i]);
                    }
                    // Only tracks with a value at a sample widen their range to include it, which
                    // feeds the range bar and the depth-based sorts.
                    if (sampleData[nSample][i][0] > 0) {
                        tracks.get(i).setDataRange(nSample, null);
                    }
                }
            }
            if (p().colourSuites) {
                // Colour suites take one colour per sample from analystColours, so
                // setAnalystColours must have been called with at least one colour per sample.
                fillColourArray(analystColours[nSample], colours[nSample]);
            }
        }
        
        // Cosine-theta plots get random placeholder curve values
        if (p().calc_style == PanelTaxonProperties.Calc.COSINETHETA) {
            // The last sample has no following sample to compare with, so it stays zero, as in
            // copySampleDataMatrix.
            for (int nSample = parent.getnSamples() - 2; nSample >= 0; nSample--) {
                for (int nTrack = 0; nTrack < nTracks; nTrack++) {
                    curveData[nSample][nTrack][0] = (float) Math.random();
                }
            }
        }
        
        // Now set the curve data if it exists
        copySampleData(sampleData, null, m, cp, sampleTotal, null);
    }

    /**
     * Builds species data. It collects candidate taxa, sorts them, keeps those that pass the panel
     * filter, and makes one track per taxon, or per composite-standard event when sorting by age.
     * Then it scans every plotted analysis and adds each occurrence's count to the matching track
     * and subgroup in sampleData. Semi-quantitative styles turn counts into classes, and
     * copySampleData stacks and scales the result into curveData.
     */
    private void setDataSpecies(ChartProperties cp) throws SQLException, SBException
    {
        String[] subgroups = getSubgroups();
        int m = subgroups.length;

        int n;	//number of taxa or events.
        Color[][] tcColours;
        List<Taxon> taxa = null;	// list of taxa whether used for tracks or not

        if (!isOverplot())
        {
            // Restricting to event-linked taxa uses only taxa named by the interpretation's
            // events; events without a taxon add nothing.
            if (getInterp() != null && p().onlyIncludeTaxaLinkedToEvents)
            {
                HashSet<Taxon> taxaSet = new HashSet();

                for (WellEvent ev : getInterp().getEvents())
                {
                    Taxon eventTaxon = ev.getEvent().getTaxon();
                    if (eventTaxon != null)
                        taxaSet.add(eventTaxon);
                }

                taxa = new ArrayList(taxaSet);
            }
            else
            {
                // The map is keyed by an integer, so a taxon found in several wells appears once.
                HashMap<Integer, Taxon> taxaMap = new HashMap();
                for (Well well : getBlock().getWells())
                    well.fillTaxonList(taxaMap, parent.getDiscID().getChar(), 0, 0);
                taxa = new ArrayList(taxaMap.values());
            }

            // A single well sorts with its own method; several wells use sortTaxonList, which
            // combines their end depths.
            if (getBlock().getWells().size() == 1) // single well
                getBlock().getWell().sortTaxonList(taxa, parent.getDiscID(), p().sortType.getIntegerEquivalent());
            else						// multiple wells
                sortTaxonList(taxa);				// create sorted list of taxa
            ListIterator<Taxon> listIt = taxa.listIterator();
            while (listIt.hasNext())
            {
                Taxon taxon = listIt.next();
                // Only the first filter that is set is applied, since each filter block ends with
                // continue whether or not it removed the taxon. The composite-standard filter,
                // last in the chain, acts only when no other filter is set.
                if (getFilterSpec() != null)
                {
                    if (taxon.getSpecID() != getFilterSpec().getSpecID())
                        listIt.remove();
                    continue;
                }
                if (getFilterCat() != null)
                {
                    // With subcategories included, a prefix match is enough: filter mnemonic 'AB'
                    // keeps taxa in 'ABC' as well as 'AB'.
                    if (getIncludeSubCats())
                    {
                        if (!taxon.getCatMnem().startsWith(getFilterCat().getMnem()))
                            listIt.remove();
                    }
                    else if (!taxon.getCatMnem().equals(getFilterCat().getMnem()))
                        listIt.remove();
                    continue;
                }
                if (getFilterGroup() != null)
                {
                    if (!getFilterGroup().isMember(taxon.getSpecID(), parent.p.applySynToGroups ? parent.p.synschID : 0))
                        listIt.remove();
                    continue;
                }

                if (getFilterSet() != null)
                {
                    boolean found = false;
                    for (TxGroup group : getFilterSet().getGroups())
                    {
                        if (group.isMember(taxon.getSpecID(), parent.p.applySynToGroups ? parent.p.synschID : 0))
                        {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                        listIt.remove();
                    continue;
                }

                if (getFilterCmpStd() != null)
                {
                    getFilterCmpStd().loadEvents();
                    if (!getFilterCmpStd().hasTaxon(taxon.getSpecID()))
                        listIt.remove();
                }
            }

            n = taxa.size();

            tracks.clear();
            events = null;
            // Multi style names each curve by taxon, adding the preferred synonym in brackets when
            // a synonymy scheme is active.
            if (p().track_style == PanelTaxonProperties.Track.MULTI)
            {
                nCurves = n;
                nTracks = 1;
                tcColours = new Color[nTracks][nCurves];
                String[] curveNames = new String[n];
                for (int i = 0; i < n; i++)
                {
                    Taxon t = taxa.get(i);
                    String tString = t.toString(p().hdr_author);
                    if (parent.p.synschID > 0)
                    {
                        Taxon pref = t.getPreferred(parent.p.synschID);
                        if (pref != null)
                            tString += " (" + pref.toString(p().hdr_author) + ")";
                    }
                    curveNames[i] = tString;
                }
                TaxonTrack track = new TaxonTrack(null, "Species", curveNames, null, null);
                tracks.add(track);
            }
            else
            {
                // one track per taxon or event
                nCurves = m;
                Iterator it;

                // Age sorting builds tracks from the standard's events instead of the taxa, and
                // needs a composite-standard filter to supply them.
                if (p().sortType != PanelTaxonProperties.Sort.SORTAGE)
                    it = taxa.iterator();
                else
                {
                    if (getFilterCmpStd() == null)
                        throw new SBException("Attempt to sort data by Event Age when Inner Panel not restricted to Composite Standard.");
                    getFilterCmpStd().loadEvents();
                    List<CompositeStandardEvent> csEvs = new ArrayList<>(getFilterCmpStd().getEvents());
                    ListIterator<CompositeStandardEvent> evit = csEvs.listIterator();

                    while (evit.hasNext())
                    {
                        CompositeStandardEvent cse = evit.next();
                        Taxon et = cse.getEvent().getTaxon();

                        // Events whose taxon is absent from the filtered taxa, or that have no
                        // taxon, are removed from this copy of the standard's event list.
                        if (et != null && taxa.contains(et))
                            continue;
                        evit.remove();
                    }
                    n = csEvs.size();
                    // note: the tracks now come from the Composite Standard events rather than the taxa.
                    it = csEvs.iterator();
                }

                // nTracks is the count after filtering: taxa, or events kept for taxa in the list.
                nTracks = n;
                tcColours = new Color[nTracks][nCurves];
                int i = -1;

                while (it.hasNext())
                {
                    Object o = it.next();
                    AttributedString attString = null;	//if event, leave taxon name empty
                    Taxon taxon;
                    String tName;

                    if (o instanceof Taxon)
                    {
                        taxon = (Taxon) o;
                        tName = taxon.toString(p().hdr_author);
                        // Preferred-synonym lookup failures are printed and the plain name is
                        // kept.
                        if (parent.p.getSynSchID() > 0)
                        {
                            try
                            {
                                Taxon pref = taxon.getPreferred(parent.p.synschID);
                                if (pref != null)
                                {
                                    tName += "  (";
                                    tName += pref.toString(p().hdr_author, false);
                                    tName += ")";
                                }
                            }
                            // catch exceptions as trying to handle them at this point
                            // will throw off the whole remainder of the method.
                            // Anyway, if there's an error, the list will simply go without
                            // synonyms, which isn't too bad.
                            catch (SQLException | SBException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        attString = toAttString(taxon, false);
                    }
                    else
                    {
                        taxon = ((CompositeStandardEvent) o).getEvent().getTaxon();
                        tName = ((CompositeStandardEvent) o).toStringName();
                    }

                    // Events with no taxon were removed above, so taxon is never null here.
                    TaxonTrack track = new TaxonTrack(attString, tName, null, o, taxon.getAlphaCode());
                    // Tracks get ages only when a composite standard is set: an event track its
                    // one age, a taxon track the standard's age range for that taxon. Units are
                    // then looked up from the header scheme.
                    if (p().cmpStd != null)
                    {
                        p().cmpStd.loadEvents();
                        if (o instanceof CompositeStandardEvent)
                            track.minAge = ((CompositeStandardEvent) o).getCSU();	// for a single event, only the minimum age is set
                        else
                        {
                            CompositeStandard.AgeRange range = p().cmpStd.getAgeRange(taxon);
                            if (range != null)
                            {
                                track.minAge = range.getMinAge();
                                track.maxAge = range.getMaxAge();
                            }
                        }
                        setTrackUnits(track);
                    }
                    tracks.add(track);

                    // Set the colours
                    Color colour;
                    // Members of the highlight group use the highlight colour and all other taxa
                    // the default colour; fillColourArray lightens it for each subgroup.
                    if (p().highlightGroup != null && p().highlightGroup.isMember(taxon.getSpecID(), parent.p.getSynSchID()))
                        colour = p().highlightColour;
                    else
                        colour = getDefaultColour();

                    // i counts the tracks made so far and indexes tcColours and events in step
                    // with tracks.
                    i++;
                    fillColourArray(colour, tcColours[i]);

                    // Track events are collected only for a single well whose interpretation has
                    // events, and only when events are drawn.
                    if (p().drawEvents && getBlock().getWells().size() == 1 && getInterp() != null && !getInterp().getEvents().isEmpty())
                    {
                        Taxon pref = null;
                        if (parent.p.getSynSchID() > 0)
                            pref = taxon.getPreferred(parent.p.synschID);
                        List<ChartObject> trackEvents = new LinkedList();
                        for (WellEvent ev : getInterp().getEvents())
                        {
                            // An event belongs to the track when its species ID is the taxon's or
                            // the taxon's preferred synonym's.
                            if ((ev.getEvent().getSpecID() == taxon.getSpecID()) || (pref != null && ev.getEvent().getSpecID() == pref.getSpecID()))
                            {
                                double depth = getBlock().getWell().getDepth(ev.getSample(), cp.correctDepths, cp.correctCuttings);
                                // Only events strictly between the block's top and base depths are
                                // kept; an event exactly on either boundary is left out.
                                if (depth > getBlock().getTopDepth() && depth < getBlock().getBaseDepth())
                                {
                                    ChartObject co = new ChartObject(ev, getBlock().scaleDepth((float) depth));
                                    String evString = ev.toString(false, false, false); //disable default decor switches so only choose these locally
                                    // The label keeps only what the event text adds beyond the
                                    // taxon name, trimmed, so the track header isn't repeated
                                    // beside every arrow.
                                    if (evString.contains(taxon.toString(false, false, false)))
                                    {
                                        evString = evString.replace(taxon.toString(false, false, false), "");
                                    }
                                    co.setPlotName(evString.trim()); //set track events label to whatever is not taxon name
                                    co.setCorrDepth(depth);
                                    trackEvents.add(co);
                                }
                            }
                        }
                        if (!trackEvents.isEmpty())
                        {
                            // Sorted by depth so drawEvents and the getObject lookup see them from
                            // top to bottom.
                            Collections.sort(trackEvents, new ChartObjectCompareDepth());
                            // The array is sized for all tracks; rows for tracks without events
                            // stay null, which drawEvents and getObject check for.
                            if (events == null)
                                events = new ChartObject[nTracks][];
                            events[i] = trackEvents.toArray(new ChartObject[trackEvents.size()]);
                        }
                    }
                }
            }
        }
        else
        {	// overplot
            // An overplot reuses the parent's tracks and only sets colours; their objects must be
            // taxa for the highlight cast.
            assert p().track_style == PanelTaxonProperties.Track.SINGLE;
            tracks = parent.getOverplotTracks(this);
            n = tracks.size();
            nTracks = n;
            nCurves = m;
            tcColours = new Color[nTracks][nCurves];

            for (int nTrack = 0; nTrack < nTracks; nTrack++)
            {
                TaxonTrack track = tracks.get(nTrack);
                Color colour;
                if (p().highlightGroup != null && p().highlightGroup.isMember(((Taxon) track.object).getSpecID(), parent.p.getSynSchID()))
                    colour = p().highlightColour;
                else
                    colour = getDefaultColour();

                fillColourArray(colour, tcColours[nTrack]);
            }
        }

        // Now take the data
        float[][][] sampleData = new float[parent.getnSamples()][n][m];
        // tally counts occurrences per sample and track, leaving out outside-count ones;
        // semi-quant and presence-absence conversion only treat cells with a positive tally.
        int[][] tally = new int[parent.getnSamples()][n];		// number of occurrences, excluding outside-count data
        AbnScheme[] abnSchemes = new AbnScheme[parent.getnSamples()];	// This is the sample (analysis) abnschemes.
        float[] sampleTotal = new float[parent.getnSamples()]; 		// stores sample totals for relative abundance calculations
        curveData = new float[parent.getnSamples()][nTracks][nCurves];
        // Marker flags are reset on each build; drawMarkerHighlighting reads them only in single
        // style.
        markerData = new boolean[parent.getnSamples()][nTracks];
        curveHasOutsideCount = new boolean[parent.getnSamples()][nCurves];	// this tracks whether any outside count data is present
        curveLabels = new String[parent.getnSamples()][n];

        if (p().colourSuites)
            colours = new Color[parent.getnSamples()][nCurves];
        else
            colours = tcColours;		// point to the previously-filled colour array.

        Iterator<Sample> sampleIt = parent.getSampleIterator(cp);

        int nSample = 0;	//Count of the included samples

        while (sampleIt.hasNext())
        {
            Sample sample = sampleIt.next();
            // null means the sample is inside the block. Otherwise its data are not counted, and
            // the Boolean tells setDataRange which end of a track's range runs past the block.
            Boolean sampleOutsideRange = isOutsideBlockRange(sample);
            // Each usable analysis of a sample is its own row, so nSample counts analyses, not
            // samples.
            for (Smpdtl smpdtl : sample.getAnalyses())
            {
                if (!parent.useAnalysis(smpdtl, false))
                    continue;
                if (sampleOutsideRange == null)
                {
                    // More usable analyses than allocated rows stop the scan of this sample with a
                    // message instead of overrunning the arrays.
                    if (nSample > abnSchemes.length - 1)
                    {
                        System.out.println("Quitting sample/analysis setting loop in PanelTaxon.setData due to array size mismatch");
                        break;
                    }
                    // Suite colours and the analysis's abundance scheme are stored per row before
                    // its occurrences are counted, since the counts below read the scheme.
                    if (p().colourSuites)
                        fillColourArray(analystColours[nSample], colours[nSample]);
                    abnSchemes[nSample] = parent.getDb().getAbnScheme(smpdtl.getHeader().getAbnSchID(), false);
                    if (abnSchemes[nSample] != null && p().abn_style == PanelTaxonProperties.Abundance.SEMIQ)
                        putSemiQuantSuite(smpdtl.getHeader());
                }
                Iterator<TaxonOcc> it = smpdtl.getOccurUnsorted().iterator();
                while (it.hasNext())
                {
                    TaxonOcc fss = it.next();
                    if (useOcc(fss))
                    {
                        ArrayList<Integer> matchingTracks = new ArrayList();
                        // Finds the tracks that take this occurrence: single style matches on
                        // species ID, multi style finds the taxon's position in the taxa list.
                        switch (p().track_style)
                        {
                            case SINGLE:
                                for (int trackNo = 0; trackNo < tracks.size(); trackNo++)
                                {
                                    Taxon t = tracks.get(trackNo).getTaxon();
                                    if (fss.getTaxon().getSpecID() == t.getSpecID())
                                    {
                                        matchingTracks.add(trackNo);
                                        // Without age sorting an occurrence goes to the first
                                        // matching track only; with it, every event track of the
                                        // same taxon gets the count.
                                        if (p().sortType != PanelTaxonProperties.Sort.SORTAGE) // only with age sort can one occurrence go to several tracks
                                            break;
                                    }
                                }
                                break;
                            case MULTI:
                                // index of the taxon within the taxa list
                                int groupIndex = 0;
                                // The last matching position wins, and an occurrence whose taxon
                                // is not in the list goes to curve 0.
                                if (taxa != null)
                                    for (int taxaNum = 0; taxaNum < taxa.size(); taxaNum++)
                                    {
                                        Taxon t = taxa.get(taxaNum);
                                        if (fss.getTaxon().getSpecID() == t.getSpecID())
                                            groupIndex = taxaNum;
                                    }

                                matchingTracks.add(groupIndex);
                                break;
                        }

                        // At this point we have got the track(s)
                        // that will accept the data in this analysis, TaxonOcc.
                        // Now go on to add the data to the track(s).

                        for (Integer j : matchingTracks)
                        {
                            if (sampleOutsideRange == null)
                            {
                                if (p().subgroup != PanelTaxonProperties.SubGroup.CMF) // (integrate size fractions)
                                {
                                    float count = 0f;
                                    switch (p().abn_style)
                                    {
                                        case Q:
                                            // Counts use the row's abundance scheme, with coarse,
                                            // medium and fine split factors when splits are on
                                            // (zero otherwise).
                                            count = (float) fss.getDerivedCount(abnSchemes[nSample], p().useSplits ? smpdtl.getCoarse() : 0, p().useSplits ? smpdtl.getMedium() : 0, p().useSplits ? smpdtl.getFine() : 0);
                                            break;
                                        case SEMIQ:
                                            if (abnSchemes[nSample] == null)
                                                count = 0f;
                                            else
                                                count = fss.isOutsideCount() ? 0 : fss.getDerivedCount(abnSchemes[nSample]);
                                            break;
                                        case MIX:
                                            count = (float) fss.getTotalCount(p().useSplits ? smpdtl.getCoarse() : 0, p().useSplits ? smpdtl.getMedium() : 0, p().useSplits ? smpdtl.getFine() : 0);
                                            break;
                                        case PA:
                                            count = fss.isOutsideCount() ? 0 : 5; // automatically set to 5 if present; any counts or flags are ignored
                                            break;
                                        default:
                                            assert false;
                                    }

                                    if (p().abn_style != PanelTaxonProperties.Abundance.PA)
                                    {
                                        // Weights of 0.0029 or less are treated as missing and not
                                        // normalised. Example: a count of 12 in a 5 g analysis
                                        // normalised to 10 g becomes 24.
                                        if (p().normaliseWeight && smpdtl.getWeight() > 0.0029f && !p().abn_style.setSemiQuant()) // don't normalise for semiquant
                                            count *= p().normalWeight / smpdtl.getWeight();

                                        // Counts are added per subgroup; with one subgroup
                                        // everything goes to curve 0.
                                        sampleData[nSample][j][m > 1 ? getSubgroupInt(fss) : 0] += count;
                                    }
                                    else // presence-absence is not normalised, and is set rather than summed
                                        sampleData[nSample][j][m > 1 ? getSubgroupInt(fss) : 0] = count;
                                }
                                else // coarse, medium and fine fractions as separate curves
                                {
                                    switch (p().abn_style)
                                    {
                                        case Q:
                                            sampleData[nSample][j][0] += fss.getDerivedCount(abnSchemes[nSample], TaxonOcc.SizeFraction.COARSE, p().useSplits ? smpdtl.getCoarse() : 0);
                                            sampleData[nSample][j][1] += fss.getDerivedCount(abnSchemes[nSample], TaxonOcc.SizeFraction.MEDIUM, p().useSplits ? smpdtl.getMedium() : 0);
                                            sampleData[nSample][j][2] += fss.getDerivedCount(abnSchemes[nSample], TaxonOcc.SizeFraction.FINE, p().useSplits ? smpdtl.getFine() : 0);
                                            break;
                                        case MIX:
                                            sampleData[nSample][j][0] += fss.getCoarse() * (p().useSplits ? smpdtl.getCoarse() : 1);
                                            sampleData[nSample][j][1] += fss.getMedium() * (p().useSplits ? smpdtl.getMedium() : 1);
                                            sampleData[nSample][j][2] += fss.getFine() * (p().useSplits ? smpdtl.getFine() : 1);
                                            break;
                                        default:
                                            throw new SBException("Attempt to use split-factor sub-grouping for " + p().abn_style.toString());
                                    }
                                }

                                // Outside-count occurrences may add to sampleData but never to the
                                // tally, so a cell holding only those gets no class bar.
                                if (!fss.isOutsideCount())
                                    tally[nSample][j]++;

                                // Set the label.
                                boolean useSubjAbund = p().abn_style == PanelTaxonProperties.Abundance.MIX || (p().abn_style == PanelTaxonProperties.Abundance.SEMIQ && p().plot_style == PanelTaxonProperties.Plot.NUMBERS);
                                setLabel(fss, nSample, j, !Boolean.TRUE.equals(p().includeRw),
                                        useSubjAbund, true,
                                        abnSchemes[nSample]);

                                // a single track gets the marker flags of all taxa
                                if (nTracks == 1)
                                    markerData[nSample][0] = markerData[nSample][0] || fss.isMarker();
                                else
                                    markerData[nSample][j] = markerData[nSample][j] || fss.isMarker();
                            }

                            // Set down the track's range of first and last sample positions.
                            if (p().track_style == PanelTaxonProperties.Track.SINGLE && !fss.getCaved() && !fss.getReworked())
                                tracks.get(j).setDataRange(nSample, sampleOutsideRange);
                        }		//next track in list to place data

                    }		// end if useOcc

                    // parentUseOcc, so that in overplot the total covers the full set of corresponding wells.
                    if (p().calc_style == PanelTaxonProperties.Calc.RELATIVE_OUTER && sampleOutsideRange == null)
                    {
                        // For relative-outer percentages the sample total adds every occurrence
                        // the parent panel would use, not just this panel's, so an overplot's
                        // total covers the full set of corresponding wells.
                        if (parentUseOcc(fss))
                            sampleTotal[nSample] += getDerivedCount(fss, smpdtl, abnSchemes[nSample], 1);
                    }
                }			// end while (it.hasNext())

                // Rows only advance for analyses inside the block, so curveData rows match the
                // samples plotted in this block.
                if (sampleOutsideRange == null)
                    nSample++;
            }			// end for Smpdtl

        } // next sample

        // Semi-quantitative and presence-absence styles replace counts with class bars before
        // stacking.
        if (p().abn_style.setSemiQuant())
            setSemiQuant(sampleData, tally, abnSchemes, n);

        copySampleData(sampleData, null, m, cp, sampleTotal, null);

    } // End setDataSpecies

    void setAnalystColours(Color[] colours)
    {
        analystColours = colours;
    }

    private void sortTaxonList(List taxa) throws SBException, SQLException
    {
        // Orders taxa from several wells by where they end. Taxa are first sorted by genus, then
        // each gets the shallowest scaled end-sample position over all wells for sort 0, the
        // deepest otherwise. A bubble sort on those positions puts them in ascending order for
        // sort 0 and descending for 1, and leaves other sort values untouched. Equal positions are
        // never swapped, so the genus order breaks ties.
        int sort = p().sortType.getIntegerEquivalent();
        Taxon.sort(taxa, Taxon.SortOrder.SORT_GENUS);
        Float[] ypos = new Float[taxa.size()];
        for (int i = 0; i < taxa.size(); i++)
        {
            Taxon taxon = (Taxon) taxa.get(i);
            // combine the end-sample positions over all wells: the minimum for sort 0, otherwise the maximum
            for (Well well : getBlock().getWells())
            {
                double depth = well.getEndSampleDepth(taxon.getSpecID(), parent.getDiscID(), sort);
                float y = getBlock().scaleDepth((float) depth, well);
                if (ypos[i] == null)
                    ypos[i] = y;
                else if (p().sortType.getIntegerEquivalent() == 0)
                    ypos[i] = Math.min(ypos[i], y);
                else
                    ypos[i] = Math.max(ypos[i], y);
            }

        }

        // Bubble sort taxa with new depth values
        boolean swap = true;
        while (swap)
        {
            swap = false;
            // After each swap the scan starts again from the front, so the loop ends only on a
            // pass with no swaps; positions and taxa move together.
            for (int i = 1; i < ypos.length; i++)
            {
                if ((sort == 0 && ypos[i] < ypos[i - 1]) || (sort == 1 && ypos[i] > ypos[i - 1]))
                {
                    swap = true;
                    float tempDepth = ypos[i];
                    ypos[i] = ypos[i - 1];
                    ypos[i - 1] = tempDepth;
                    Taxon tempTaxon = (Taxon) taxa.get(i);
                    taxa.remove(i);
                    taxa.add(i - 1, tempTaxon);
                    break;
                }
            }

        }
    }

    /**
     * Method to get the AttributedString for either Taxon or Genus.
     */
    private AttributedString toAttString(Object o, boolean overrideCat)
    {
        // Only taxa and genera have attributed names; groups, events and strings give null, and
        // headers then use the plain name.
        if (o instanceof Taxon)
            return ((Taxon) o).toAttributedString(p().hdr_italics, p().hdr_author, overrideCat, parent.p.synschID > 0 ? parent.p.synschID : null);
        if (o instanceof Genus)
            return ((Genus) o).toAttributedString(p().hdr_italics, overrideCat);
        return null;
    }

    private List<TxGroup> getTxGroups() throws SQLException
    {
        // The panel's own set comes first, then the parent's set, then a one-element list holding
        // the panel's filter group, which can be null.
        if (getFilterSet() != null)
            return getFilterSet().getGroups();

        if (parent.getFilterSet() != null)
            return parent.getFilterSet().getGroups();

        List<TxGroup> groups = new LinkedList();
        groups.add(getFilterGroup());
        return groups;
    }

    private void setDataGroup(final ChartProperties cp) throws SQLException, SBException {
        // Grouping by taxon group needs a set or group filter, here or on the parent, to say which
        // groups become tracks or curves.
        if (getFilterSet() == null && getFilterGroup() == null && parent.getFilterSet() == null) {
            throw new SBException("Cannot group by taxon group unless filtered by set or group");
        }

        final List<TxGroup> groups = getTxGroups();
        int n = groups.size();
        final String[] subgroups = getSubgroups();
        // At least one curve per track even when there are no subgroup names.
        final int m = (subgroups.length > 0 ? subgroups.length : 1);

        if (p().track_style == PanelTaxonProperties.Track.MULTI) {
            nCurves = n;
            nTracks = 1;
        } else {
            nCurves = m;
            nTracks = n;
        }

        // An overplot takes its groups from the parent's tracks, in the parent's order, so each
        // track's data lines up.
        if (isOverplot()) {
            tracks = parent.getOverplotTracks(this);
            nTracks = tracks.size();
            assert (p().track_style == PanelTaxonProperties.Track.SINGLE);
            groups.clear();
            for (TaxonTrack track : tracks) {
                groups.add((TxGroup) track.object);
            }
            n = groups.size();
        }

        Color[] tcColours = new Color[n];
        final String[] names = new String[n];
        for (int i = 0; i < n; i++) {
            // Each group is observed so that editing its members triggers a rebuild through
            // update.
            groups.get(i).addWeakObserver(this);
            tcColours[i] = (p().inheritFilterColour ? groups.get(i).getColour() : p().colour);
            names[i] = groups.get(i).getName();
        }

        if (p().colourSuites) {
            colours = new Color[parent.getnSamples()][nCurves];
        } else {
            colours = new Color[nTracks][nCurves];

            // Overplot tracks already exist, so their colours are filled here; other tracks get
            // colours as they are made below.
            if (isOverplot()) {
                for (int i = 0; i < nTracks; i++) {
                    fillColourArray(tcColours[i], colours[i]);
                }
            }
        }

        if (!isOverplot()) {
            tracks.clear();
            for (int i = 0; i < nTracks; i++) {
                TaxonTrack newTrack;

                if (p().track_style == PanelTaxonProperties.Track.MULTI) {
                    newTrack = new TaxonTrack(null, "Groups", names, null, null);
                    if (!p().colourSuites) {
                        colours[i] = tcColours;
                    }
                } else {
                    newTrack = new TaxonTrack(null, names[i], subgroups, groups.get(i), null);
                    if (!p().colourSuites) {
                        fillColourArray(tcColours[i], colours[i]);
                    }
                    // set track ages, if required
                    if (p().cmpStd != null) {
                        // A group track's age range spans the ages of its member taxa in the
                        // standard; any member without a range clears both ages.
                        p().cmpStd.loadEvents();
                        final TxGroup group = groups.get(i);
                        Double minAge = null;
                        Double maxAge = null;
                        for (final Taxon t : parent.getDb().getTxGroupTaxa(group)) {
                            final CompositeStandard.AgeRange r = p().cmpStd.getAgeRange(t);
                            if (r == null) { // fails if any range is null
                                minAge = null;
                                maxAge = null;
                                break;
                            }
                            // Both ends of every member range are compared with the running
                            // minimum and maximum, so ranges (10, 20) and (15, 30) give 10 and 30.
                            if (r.getMinAge() != null) {
                                if (minAge == null || r.getMinAge() < minAge) {
                                    minAge = r.getMinAge();
                                }
                                if (maxAge == null || r.getMinAge() > maxAge) {
                                    maxAge = r.getMinAge();
                                }
                            }
                            if (r.getMaxAge() != null) {
                                if (maxAge == null || r.getMaxAge() > maxAge) {
                                    maxAge = r.getMaxAge();
                                }
                                if (minAge == null || r.getMaxAge() < minAge) {
                                    minAge = r.getMaxAge();
                                }
                            }
                        }
                        // Units are looked up only when some age was found.
                        if (minAge != null || maxAge != null) {
                            newTrack.minAge = minAge;
                            newTrack.maxAge = maxAge;
                            setTrackUnits(newTrack);
                        }
                    }
                }
                tracks.add(newTrack);
            }
        }
        curveData = new float[parent.getnSamples()][nTracks][nCurves];
        curveHasOutsideCount = new boolean[parent.getnSamples()][nCurves];
        curveLabels = new String[parent.getnSamples()][nTracks];
        fillSampleData(cp, groups.toArray(), m, n);
    }

    /**
     * Makes one track or curve per category found among usable occurrences of usable analyses. The
     * parent sorts and filters the list, tracks are named by mnemonic, and fillSampleData then
     * matches occurrences to tracks by mnemonic.
     */
    private void setDataCat(final ChartProperties cp) throws SQLException, SBException {
        List<Category> cats = new LinkedList<Category>();
        for (final Smpdtl smpdtl : parent.plotSmpdtl) {
            if (parent.useAnalysis(smpdtl, true)) {
                for (final TaxonOcc occ : smpdtl.getOccurUnsorted()) {
                    if (useOcc(occ)) {
                        final Category c = parent.getDb().getCategory(occ.getTaxon().getCatMnem());
                        if (!cats.contains(c)) {
                            cats.add(c);
                        }
                    }
                }
            }
        }
        cats = parent.sortFilterCategories(cats);
        final int n = cats.size();

        final Color[] tcColours = new Color[n];
        final String[] names = new String[n];
        for (int i = 0; i < cats.size(); i++) {
            tcColours[i] = (p().inheritFilterColour ? cats.get(i).getColour() : p().colour);
            names[i] = cats.get(i).getMnem();
        }

        final int m = setTracks(names, null, tcColours, n);
        fillSampleData(cp, names, m, n);
    }

    /**
     * Genera are collected in first-seen order and then sorted; an overplot takes the parent's
     * genera in the parent's track order instead. Tracks hold the Genus objects, and
     * fillSampleData matches occurrences by genus ID.
     */
    private void setDataGenus(final ChartProperties cp) throws SQLException, SBException {
        final LinkedList<Genus> genera = new LinkedList<Genus>();

        if (!isOverplot()) {
            for (final Smpdtl smpdtl : parent.plotSmpdtl) {
                for (final TaxonOcc occ : smpdtl.getOccurUnsorted()) {
                    if (useOcc(occ)) {
                        final Genus g = occ.getTaxon().getGenus();
                        if (!genera.contains(g)) {
                            genera.add(g);
                        }
                    }
                }
            }
            Collections.sort(genera);
        } else {
            for (final TaxonTrack track : parent.getOverplotTracks(this)) {
                genera.add((Genus) track.object);
            }
        }

        final int n = genera.size();
        final Color[] tcColours = new Color[n];
        final AttributedString[] attNames = new AttributedString[n];

        for (int i = 0; i < genera.size(); i++) {
            tcColours[i] = getDefaultColour();
            attNames[i] = toAttString(genera.get(i), false);
        }
        final Object[] arr = genera.toArray();
        final int m = setTracks(arr, attNames, tcColours, n);
        fillSampleData(cp, arr, m, n);
    }

    /**
     * One track or curve per species-type string found among usable occurrences, sorted
     * alphabetically; fillSampleData matches occurrences by the same string.
     */
    private void setDataSubType(final ChartProperties cp) throws SQLException, SBException {
        final LinkedList<String> types = new LinkedList<String>();

        for (final Smpdtl smpdtl : parent.plotSmpdtl) {
            for (final TaxonOcc occ : smpdtl.getOccurUnsorted()) {
                if (useOcc(occ)) {
                    final String type = occ.getSpecTypeString();
                    if (!types.contains(type)) {
                        types.add(type);
                    }
                }
            }
        }
        final int n = types.size();
        Collections.sort(types);

        final Color[] tcColours = new Color[n];
        final String[] names = new String[n];
        for (int i = 0; i < types.size(); i++) {
            tcColours[i] = getDefaultColour();
            names[i] = types.get(i);
        }
        final int m = setTracks(names, null, tcColours, n);
        fillSampleData(cp, names, m, n);
    }

    /**
     * Two fixed curves or tracks, blue for the false case and red for the true case of the
     * grouping's flag (reworked, questionable or caved), as mapped in fillSampleData.
     */
    private void setDataBoolean(final ChartProperties cp) throws SQLException, SBException {
        final int n = 2;
        final Color[] tcColours = new Color[] { new Color(0x3366CC), new Color(0xCC3333) }; // blue and red
        final String[] curveNames = p().group.getCurveNames();
        assert (curveNames != null);

        final int m = setTracks(curveNames, null, tcColours, n);
        fillSampleData(cp, curveNames, m, n);
    }

    private void setDataTotal(final ChartProperties cp) throws SQLException, SBException {
        final int n = 1;
        String trackTitle;
        String prefix = null; // text shown before final track title
        // A filter object adds its name in front: an integer filter uses the category or group
        // name, any other filter its own text.
        if (getPanelTaxonOcc().getFilterObj() != null) {
            if (getPanelTaxonOcc().getFilterObj().getFilter() instanceof Integer) {
                if (getFilterCat() != null) {
                    prefix = getFilterCat().getName();
                } else if (getFilterGroup() != null) {
                    prefix = getFilterGroup().getName();
                } else {
                    assert false;
                }
            } else {
                prefix = getPanelTaxonOcc().getFilterObj().toString(false);
            }
        }

        // Relative-outer totals are titled '% ' with the parent's filter set name, or the
        // discipline abbreviation when there is no set.
        switch (p().calc_style) {
        case RELATIVE_OUTER:
            trackTitle = "% ";
            if (parent.p.filter_set != null) {
                trackTitle += parent.p.filter_set.getName();
            } else {
                trackTitle += parent.getDiscID().getAbr(true);
            }
            break;

        case RICHNESS:
        case SHANNON:
        case FISHER:
        case COSINETHETA:
            trackTitle = p().calc_style.toString();
            // The calculation name gets its first letter upper-cased, so 'species richness' would
            // read 'Species richness'.
            trackTitle = trackTitle.substring(0, 1).toUpperCase() + trackTitle.substring(1); // hack for capitalising
                                                                                              // first letter
            break;

        default:
            trackTitle = getPanelTotalTitle(p());
            if (isOverplot()) {
                trackTitle += ", cutoff = " + (int) p().cutoff;
            }
        }

        // When sub-header keys are off, the inclusion note goes into the title instead.
        if (!p().hdr_key) {
            String dataInclusionDescriptor = getDataInclusionDescriptor();
            if (dataInclusionDescriptor != null) {
                trackTitle += ' ' + dataInclusionDescriptor;
            }
        }

        // A prefix turns the title into 'Prefix (title)', with the title lower-cased.
        if (prefix != null) {
            trackTitle = prefix + " (" + trackTitle.toLowerCase() + ")";
        }

        final int m = setTracks(new String[] { trackTitle }, null, new Color[] { getDefaultColour() }, n); // wrap
                                                                                                           // string in
                                                                                                           // array
        fillSampleData(cp, null, m, n);

        // A total overplot that doesn't match the parent sets both tracks to the wider width so
        // the two scales line up. With no parent track the width is set to zero and a warning is
        // logged.
        if (isOverplot() && !parent.overplotDataMatches(this) && !tracks.isEmpty()) {
            final List<TaxonTrack> overplotTracks = parent.getOverplotTracks(this);
            if (overplotTracks.isEmpty()) {
                tracks.get(0).width = 0.0f;
                LOGGER.log(Level.WARNING, "inner taxon panel '" + toString() + "' overplot track non-empty on empty underlying track: ", this);
            } else {
                // find max width
                final TaxonTrack parentTrack = overplotTracks.get(0);
                final float maxWidth = Math.max(parentTrack.width, tracks.get(0).width);
                parentTrack.width = maxWidth;
                tracks.get(0).width = maxWidth;
            }
        }
    }

    /**
     * Shared counting for every grouping except species. It scans the usable analyses in sample
     * order and maps each usable occurrence to a track index j: categories and subtypes by name,
     * genera by ID, groups by membership, or the occurrence's flag. Counts are added with
     * countOcc. An occurrence in several groups is counted in each, with its count divided by the
     * number of groups.
     */
    private void fillSampleData(final ChartProperties cp, final Object[] objects, final int m, final int n) throws SQLException,
        SBException {
        assert (objects == null || objects.length == n);

        // objects holds one entry per track in track order, or null for totals, where every
        // occurrence goes to track 0.
        final float[][][] sampleData = new float[(parent.getnSamples())][n][m];
        final boolean[][][] sampleDataOutsideCount = new boolean[(parent.getnSamples())][n][m];
        // only needed for relative-outer method
        final float[] sampleTotal = p().calc_style == PanelTaxonProperties.Calc.RELATIVE_OUTER ? new float[parent.getnSamples()] : null;

        // per-taxon counts used for diversity, richness and semiquant calculations
        final HashMap[][] tally = new HashMap[parent.getnSamples()][n];
        // Per-sample schemes read by countOcc and setSemiQuant; rows outside the block stay null.
        final AbnScheme[] abnSchemes = new AbnScheme[parent.getnSamples()];
        Set<Taxon> eventTaxa = null;
        // The event-linked set may contain null for events without a taxon; only occurrences of
        // taxa in the set are counted.
        if (getInterp() != null && p().onlyIncludeTaxaLinkedToEvents) {
            eventTaxa = new HashSet<Taxon>();
            for (final WellEvent ev : getInterp().getEvents()) {
                final Taxon eventTaxon = ev.getEvent().getTaxon();
                eventTaxa.add(eventTaxon);
            }
        }
        final Iterator sampleIt = parent.getSampleIterator(cp);
        int nSample = 0; // index of sample excluding when missing analysis or sample is outside block range
        while (sampleIt.hasNext()) {
            final Sample sample = (Sample) sampleIt.next();
            final Boolean sampleOutside = isOutsideBlockRange(sample);
            for (final Smpdtl smpdtl : sample.getAnalyses()) {
                if (parent.useAnalysis(smpdtl, true)) {
                    if (sampleOutside == null) { // omit stuff when sample outside block range
                        // guard against more analyses than allocated sample slots
                        if (nSample > (abnSchemes.length - 1)) {
                            // More usable analyses than rows stop this sample's scan with a
                            // message instead of overrunning the arrays.
                            System.out
                            .println("Quitting sample/analysis setting loop in PanelTaxon.fillSampleData due to array size mismatch");
                            break;
                        }
                        if (p().colourSuites) {
                            fillColourArray(analystColours[nSample], colours[nSample]);
                        }
                        abnSchemes[nSample] = parent.getDb().getAbnScheme(smpdtl.getHeader().getAbnSchID(), false);
                        if (abnSchemes[nSample] != null && p().abn_style == PanelTaxonProperties.Abundance.SEMIQ) {
                            putSemiQuantSuite(smpdtl.getHeader());
                        }
                    }
                    for (final TaxonOcc fss : smpdtl.getOccurUnsorted()) {
                        // Occurrences of taxa not linked to events are skipped before any
                        // counting, range or total is updated.
                        if (eventTaxa != null && !(eventTaxa.contains(fss.getTaxon()))) {
                            continue;
                        }
                        if (useOcc(fss)) {
                            // j stays null when no track matches, which is allowed only for
                            // overplots, where the parent's tracks may not include every value.
                            Integer j = null; // always must be set unless overplotting or outside block range

                            List<Integer> multiCurves = null; // in grouping mode, may need to add data to more than
                                                              // one curve

                            switch (p().group) {
                            case CAT:
                            case SUBTYPE:
                                final String compString;
                                switch (p().group) {
                                case CAT:
                                    compString = fss.getTaxon().getCatMnem();
                                    break;
                                case SUBTYPE:
                                    compString = fss.getSpecTypeString();
                                    break;
                                default:
                                    assert false;
                                    compString = "";
                                }
                                // find the curve index of this string
                                for (int i = 0; i < n; i++) {
                                    if (compString.equals(objects[i])) {
                                        j = i;
                                        break;
                                    }
                                }
                                break;

                            case GENUS:
                                for (int i = 0; i < n; i++) {
                                    if (((Genus) objects[i]).getGenID() == fss.getTaxon().getGenID()) {
                                        j = i;
                                        break;
                                    }
                                }
                                break;

                            case GROUP:
                                for (int i = 0; i < n; i++) {
                                    // Membership uses the synonymy scheme only when synonyms apply
                                    // to groups; each further matching group is collected in
                                    // multiCurves.
                                    if (((TxGroup) objects[i]).isMember(fss.getTaxon().getSpecID(),
                                                                        parent.p.applySynToGroups ? parent.p
                                                                                .getSynSchID() : 0)) {
                                        if (j == null) {
                                            j = i;
                                        } else {
                                            if (multiCurves == null) {
                                                multiCurves = new LinkedList<Integer>();
                                                multiCurves.add(j);
                                            }
                                            multiCurves.add(i);
                                        }
                                    }
                                }

                                break;

                            case SITU:
                                j = fss.getReworked() ? 1 : 0; // map rw true to curve 1
                                break;

                            case CONF:
                                j = fss.getQuestionable() ? 1 : 0; // map quest true to curve 1
                                break;

                            case CV:
                                j = fss.getCaved() ? 1 : 0; // needed to register labels for caved
                                                            // occurrences and store caved status, even
                                                            // though these aren't used for plotting
                                break;

                            default:
                                j = 0;
                                break;
                            }

                            if (sampleOutside == null) {

                                assert (isOverplot() || j != null);
                                if (j != null) {

                                    // jArr holds every curve the occurrence goes to; with several
                                    // matches each receives count/jArr.length.
                                    Integer[] jArr = new Integer[multiCurves != null ? multiCurves.size() : 1];

                                    if (multiCurves != null) {
                                        jArr = multiCurves.toArray(new Integer[] {});
                                    } else {
                                        jArr[0] = j;
                                    }

                                    // added for group mode in which a single occurrence may need to be added to
                                    // multiple curves
                                    for (final Integer j2 : jArr) {
                                        countOcc(sampleData, sampleDataOutsideCount, nSample, j2, m, fss,
                                                 smpdtl, abnSchemes[nSample], tally, jArr.length);

                                        // Reworked flags are shown unless grouping by situ or
                                        // reworked data are included; confidence flags are shown
                                        // unless grouping by confidence.
                                        setLabel(fss, nSample, j2,
                                                 p().group != PanelTaxonProperties.Group.SITU
                                                         && !Boolean.TRUE.equals(p().includeRw), p().group == PanelTaxonProperties.Group.SPEC
                                                         && p().abn_style == PanelTaxonProperties.Abundance.MIX,
                                                 p().group != PanelTaxonProperties.Group.CONF, null);
                                    }
                                }
                            }

                            // The range bar only covers in-place, uncaved occurrences;
                            // tracks.size() guards overplots with fewer tracks than indices.
                            if (p().track_style == PanelTaxonProperties.Track.SINGLE && j != null && tracks.size() > j
                                                                                 && !fss.getCaved()
                                                                                 && !fss.getReworked()) {
                                tracks.get(j).setDataRange(nSample, sampleOutside);
                            }
                        }
                        // The relative-outer total adds each occurrence the parent would use,
                        // undivided, so a sample's total counts each occurrence once.
                        if (p().calc_style == PanelTaxonProperties.Calc.RELATIVE_OUTER && sampleOutside == null && parentUseOcc(fss)) {
                            sampleTotal[nSample] += getDerivedCount(fss, smpdtl, abnSchemes[nSample], 1); // 1 for divisor, since a
                                                                                             // single total per sample
                                                                                             // is required
                        }
                    }
                    if (sampleOutside == null) {
                        // note that nSample counts samples and analyses, but omits samples outside block range--thus
                        // analyses without blocks increment nSample
                        nSample++;
                    }
                }
            }
        }
        if (p().abn_style.setSemiQuant()) {
            setSemiQuant(sampleData, tally, abnSchemes, n);
        }
        // Per-taxon tallies go on to copySampleData for the diversity and cosine calculations.
        copySampleData(sampleData, sampleDataOutsideCount, m, cp, sampleTotal, tally);
    }

    private float getDerivedCount(final TaxonOcc fss, final Smpdtl smpdtl, final AbnScheme abnScheme, final int divisor) {
        // with mixed abundance, no abundance scheme is applied
        double derivedCount = fss.getDerivedCount(p().abn_style == PanelTaxonProperties.Abundance.MIX ? null : abnScheme, (p().useSplits ? smpdtl.getCoarse() : 0.0f), (p().useSplits ? smpdtl.getMedium() : 0.0f), (p().useSplits ? smpdtl.getFine() : 0.0f));
        derivedCount = getNormalisedCount(smpdtl, derivedCount);
        if (divisor > 1) {
            derivedCount /= divisor;
        }
        return (float) derivedCount;
    }

    private double getNormalisedCount(final Smpdtl smpdtl, double derivedCount) {
        // Semi-quantitative counts and analyses with no weight are not normalised; otherwise
        // count*normalWeight/weight.
        if (p().normaliseWeight && smpdtl.getWeight() > 0 && p().abn_style != PanelTaxonProperties.Abundance.SEMIQ) {
            derivedCount *= p().normalWeight / smpdtl.getWeight();
        }
        return derivedCount;
    }

    /**
     * Adds the count of an occurrence to the sample data and tally arrays.
     *
     * @param divisor number by which the count is to be divided--the number of
     *                curves the occurrence is shared among
     */
    private void countOcc(final float[][][] sampleData, final boolean[][][] sampleDataOutsideCount, final int nSample, final int j, final int m,
                          final TaxonOcc fss, final Smpdtl smpdtl, final AbnScheme abnScheme, final HashMap[][] tally, final int divisor) {
        if (p().abn_style == PanelTaxonProperties.Abundance.MIX && fss.getTotalCount() == 0) {
            return; // omit not present taxa
        }
        // Per-taxon tallies are kept only for diversity, richness and semi-quantitative styles,
        // and never for outside-count occurrences.
        if (!fss.isOutsideCount()
            && (p().calc_style.isDiversity || p().calc_style == PanelTaxonProperties.Calc.RICHNESS || p().abn_style
                    .setSemiQuant())) {
            // Each cell of the tally maps taxon to summed count; its size is the number of
            // distinct taxa and its values feed Shannon and cosine.
            if (tally[nSample][j] == null) {
                tally[nSample][j] = new HashMap<Object, Float>();
            }
            if (tally[nSample][j].get(fss.getTaxon()) == null) {
                tally[nSample][j].put(fss.getTaxon(), getDerivedCount(fss, smpdtl, abnScheme, divisor));
            } else {
                float count = (Float) tally[nSample][j].get(fss.getTaxon());
                count += (getDerivedCount(fss, smpdtl, abnScheme, divisor));
                tally[nSample][j].put(fss.getTaxon(), count);
            }
        }

        // Richness adds one per occurrence to its subgroup; Shannon and Fisher sum the counts into
        // curve 0, which copySampleDataTracks uses as N.
        switch (p().calc_style) {
        case RICHNESS:
            sampleData[nSample][j][m > 1 ? getSubgroupInt(fss) : 0] += 1;
            break;

        case SHANNON:
        case FISHER:
            sampleData[nSample][j][0] += getDerivedCount(fss, smpdtl, abnScheme, divisor);
            break;

        default: // abundance horizontal range track
            // The size-fraction grouping puts coarse, medium and fine counts on curves 0, 1 and 2,
            // each normalised but not divided among groups.
            if (p().subgroup == PanelTaxonProperties.SubGroup.CMF) {
                final AbnScheme abnSch =
                        (p().abn_style == PanelTaxonProperties.Abundance.MIX ? null : abnScheme);
                sampleData[nSample][j][0] +=
                        getNormalisedCount(smpdtl,
                                           fss.getDerivedCount(abnSch,
                                                               TaxonOcc.SizeFraction.COARSE,
                                                               p().useSplits ? smpdtl.getCoarse() : 0.0f));
                sampleData[nSample][j][1] +=
                        getNormalisedCount(smpdtl,
                                           fss.getDerivedCount(abnSch,
                                                               TaxonOcc.SizeFraction.MEDIUM,
                                                               p().useSplits ? smpdtl.getMedium() : 0.0f));
                sampleData[nSample][j][2] +=
                        getNormalisedCount(smpdtl,
                                           fss.getDerivedCount(abnSch,
                                                               TaxonOcc.SizeFraction.FINE, p().useSplits ? smpdtl
                                                                       .getFine() : 0.0f));
            } else {
                sampleData[nSample][j][m > 1 ? getSubgroupInt(fss) : 0] += getDerivedCount(fss, smpdtl, abnScheme, divisor);

                // The outside-count flag of the cell is set by each occurrence in turn, so the
                // last occurrence counted decides it.
                sampleDataOutsideCount[nSample][j][m > 1 ? getSubgroupInt(fss) : 0] = fss.isOutsideCount();
            }
            break;
        }
    }

    /**
     * Sets nCurves and nTracks depending on the track style and builds the tracks and their colours.
     * If the overplot data matches, the parent's tracks are reused and the track objects are reordered to match them.
     * @param track : array to hold track names and values
     * @return number of subgroups (at least 1)
     */
    private int setTracks(Object[] track, AttributedString[] title, Color[] tcColour, int nColour)
            throws SBException, SQLException {
        // Works out track and curve counts from the track style and builds tracks and colours.
        // Without an overplot match it rebuilds tracks from the names; string-named tracks get a
        // null object and genus tracks the Genus. With a match it keeps the parent's tracks and
        // reorders track[] in place by name to the parent's order. Returns the subgroup count, at
        // least 1, and resets the data arrays to the new sizes.
        assert track.length==tcColour.length;
        assert track.length==nColour;
        boolean overplotMatch=false;
        String[] curves=getSubgroups();
        int nCurve=curves.length>0 ? curves.length : 1;
        if (p().track_style==PanelTaxonProperties.Track.MULTI) {
            nCurves=nColour;
            nTracks=1;
        }
        else {
            nCurves=nCurve;
            nTracks=nColour;
        }
        if (isOverplot()) {
            assert p().track_style==PanelTaxonProperties.Track.SINGLE;
            // A total overplot adds its own title to the shared track name after a comma, so the
            // name lists every stacked total.
            if (parent.overplotDataMatches(this)) {
                tracks = parent.getOverplotTracks(this);
                overplotMatch=true;
                assert nTracks>=tracks.size();
                nTracks=tracks.size();
                if (nTracks>0 && p().group==PanelTaxonProperties.Group.TOTAL) {
                    TaxonTrack t=tracks.get(0);
                    t.name=t.name+", "+ track[0].toString();
                }
            }
            else {
                assert nTracks==1;
            }
        }
        // Colour rows are per sample with colour suites, else per track.
        if (p().colourSuites)
            colours = new Color[parent.getnSamples()][nCurves];
        else
            colours = new Color[nTracks][nCurves];  // groups colours within same track

        // The copy keeps the objects in build order; track[] itself may be rewritten in the
        // parent's order below.
        Object[] track1 = Arrays.copyOf(track,nColour);
        String[] trackNames=new String[track1.length];
        for (int i=0; i<track1.length; i++) {
            trackNames[i]= track1[i] instanceof Genus ? ((Genus)track1[i]).toString(true) : track1[i].toString();
            // Without a match, string names carry no object, so later lookups by object see null
            // for categories, subtypes, flags and totals.
            if (!overplotMatch && track1[i] instanceof String) track1[i]=null;
        }
        if (overplotMatch) {
            if (nTracks>1) {
                // sort tracks according to order in tracks array
                for (int i=0; i<tracks.size(); i++) {
                    // Tracks are matched by name. Each parent track takes the object and colour of
                    // the entry with the same name, and a parent track with no match keeps its old
                    // entry in track[] and gets no colours.
                    for (int j=0; j<trackNames.length; j++) {
                        if (!Objects.equals(tracks.get(i).name, trackNames[j])) continue;
                        track[i]=track1[j];
                        if (!p().colourSuites) fillColourArray(tcColour[j], colours[i]);
                        break;
                    }
                }
            }
            else if (!p().colourSuites && nTracks>0)
                fillColourArray(tcColour[0], colours[0]);

        } else {
            // Multi style makes one track named by the grouping's adjective, with all names as
            // curves sharing the colour row.
            tracks.clear();
            for (int i=0; i<nTracks; i++) {
                TaxonTrack t;
                if (p().track_style==PanelTaxonProperties.Track.MULTI) {
                    t = new TaxonTrack(null, p().group.getTrackAdj(), trackNames,null,null);
                    if (!p().colourSuites) colours[i]=tcColour;
                }
                else {
                    t = new TaxonTrack(title!=null ? title[i] : null, trackNames[i], curves, track1[i], null);
                    if (!p().colourSuites) fillColourArray(tcColour[i], colours[i]);
                }
                tracks.add(t);
            }
        }

        // reset data arrays
        curveData = new float[parent.getnSamples()][nTracks][nCurves];
        // Arrays are re-sized here; fillSampleData and copySampleData fill them afterwards.
        curveHasOutsideCount = new boolean[parent.getnSamples()][nCurves];
        curveLabels = new String[parent.getnSamples()][nTracks];
        return nCurve;
    }

    private void setSpecTypes() throws SBException, SQLException {
        // Computed once per data build; setData resets specTypes to null so new occurrences are
        // seen next time.
        if (specTypes!=null && !specTypes.isEmpty()) return;
        specTypes = new LinkedList<>();
        // get all the spectypes for plotted occurrences for this chart only
        for (Smpdtl s : parent.plotSmpdtl) {
            if (!parent.useAnalysis(s, false)) continue;
            for (TaxonOcc oc : s.getOccurUnsorted()) {
                // can only subgroup plotted occurrences
                if (!useOcc(oc)) continue;
                int i=oc.getSpecType();
                if (!specTypes.contains(i))
                    specTypes.add(i);
            }
        }
    }

    private static void fillColourArray(Color c, Color[] colours) {
        // The first slot gets c and each later slot is one step lighter than the one before; three
        // slots give c, lighter(c), lighter(lighter(c)). An empty array is left as it is.
        if (colours.length==0) return;
        int i=0;
        colours[i]=c;
        for (++i; i<colours.length; i++) {
            colours[i]=ColourUtils.getLighterColour(colours[i-1]);
        }
    }

    private String[] getSubgroups() throws SBException, SQLException {
        // Subgroupings with fixed names return them. Species-type subgrouping lists the names of
        // types seen in usable occurrences with a well, or 'Adult' and 'Juvenile' without one.
        if (p().subgroup.getGroupNames()==null) {
            if (getBlock().getWell()!=null) {
                setSpecTypes();
                String[] s=new String[specTypes.size()];
                for (int i=0; i<specTypes.size(); i++) {
                    s[i]=parent.getDb().getSpecType(specTypes.get(i));
                }
                return s;
            }
            else {
                return new String[]{"Adult", "Juvenile"};
            }
        }
        return p().subgroup.getGroupNames();
    }

    private int getSubgroupInt(TaxonOcc fss) {
        // Maps an occurrence to its subgroup curve: reworked or questionable give 1, a species
        // type gives its position in specTypes, anything else 0. For species types, getSubgroups
        // must have run first so specTypes is filled.
        switch (p().subgroup) {
            case SITU:
                if (fss.getReworked())
                    return 1;
                else
                    return 0;
            case CONF:
                if (fss.getQuestionable())
                    return 1;
                else
                    return 0;
            case SUBTYPE:
                for (int j=0; j<specTypes.size(); j++)
                    if (fss.getSpecType()==specTypes.get(j))
                        return j;
                return 0;
        }
        return 0;
    }

    private void setSemiQuant(float[][][] data, int[][] tally, AbnScheme[] schemes, int nCurve) throws SBException {
        // SEMIQ replaces each cell's first-curve count with a class bar: the scheme's class index
        // plus one, times hist_height/horzScale divided by the number of classes, so the top class
        // fills hist_height. Example: four classes, hist_height 4, horzScale 1 and index 2 give
        // 4/4*3 = 3. A cell without a scheme becomes 0. PA gives the full bar to any tallied cell.
        switch (p().abn_style) {
            case SEMIQ:
                // The scheme array must have one entry per sample row; anything else throws
                // IllegalArgumentException.
                if (schemes==null || schemes.length!=data.length)
                    throw new IllegalArgumentException("Abundance scheme array invalid in setSemiQuant()");
                float f=p().hist_height/p().horzScale;
                for (int i=0; i<parent.getnSamples(); i++) {
                    for (int j=0; j<nCurve; j++) {
                        if (data[i][j][0]>0 && tally[i][j] > 0) {
                            int count=(int)data[i][j][0];
                            if (schemes[i]!=null) {
                                int l=schemes[i].getIndex(count) +1;
                                data[i][j][0]=(f / schemes[i].getNClasses()) * l;
                            }
                            else data[i][j][0]=0;
                        }
                    }
                }
                break;
            case PA:
                for (int i=0; i<parent.getnSamples(); i++) {
                    for (int j=0; j<nCurve; j++) {
                        if (tally[i][j] > 0) {
                            data[i][j][0]=p().hist_height/p().horzScale;
                        }
                    }
                }
                break;
            default:
        }
    }

    private void setSemiQuant(float[][][] data, HashMap[][] tally, AbnScheme[] schemes, int nCurve) throws SBException {
        // The map tallies are reduced to the number of distinct taxa per cell, which is all the
        // int version needs to tell empty cells from full ones.
        int[][] new_tally = new int[tally.length][nCurve];
        for (int i = 0; i < tally.length; i++) {
            HashMap[] t = tally[i];
            for (int j = 0; j < t.length; j++) {
                new_tally[i][j] = t[j] != null ? t[j].size() : 0;
            }
        }
        setSemiQuant(data, new_tally, schemes, nCurve);
    }

    /**
     * Sets the track's unit names and colours from the header scheme, if there is one
     * @param track
     * @throws SQLException
     * @throws SBException
     */
    private void setTrackUnits(TaxonTrack track) throws SQLException, SBException {
        // The minimum age names the first unit and the maximum age the second, which is skipped
        // when both ages fall in the same unit. Abbreviations are used only when schAbrs is set
        // and the unit has one.
        if (p().hdrScheme==null) return;
        IGDUnit unit = null;
        if (track.minAge!=null) {
            unit=p().hdrScheme.findUnit(track.minAge, true, false);
            if (unit!=null) {
                track.unit1 = unit.getAbr();
                if (track.unit1==null || !p().schAbrs) track.unit1 = unit.getName();
                track.col1 = unit.getColour();
            }
        }
        if (track.maxAge!=null) {
            IGDUnit unit1 = p().hdrScheme.findUnit(track.maxAge, false, true);
            if (unit1!=null && ((unit!=null && unit1!=unit) || unit==null)) {   // skip if same unit as the min age
                track.unit2 = unit1.getAbr();
                if (track.unit2==null || !p().schAbrs) track.unit2 = unit1.getName();
                track.col2 = unit1.getColour();
            }
        }
    }

    private void copySampleData(float[][][] data1, boolean[][][] outsideData, int nCurve, ChartProperties cp, float[] dataTotals, HashMap[][] tally) {
        // Last step of every build. Multi-curve tracks stack curves per sample and take the widest
        // sample as track width. Single tracks are first sorted, then filled per sample (or by
        // cosine similarity of neighbouring samples), widened for event labels, and optionally
        // cleared of empty tracks. Sorting must come first because it reorders labels, markers,
        // colours, events and tally to the new track order.
        if (p().track_style == PanelTaxonProperties.Track.MULTI) {
            assert !isOverplot();
            float overallWidth = 0;
            for (int j = 0; j < parent.getnSamples(); j++) {
                float width = copySampleDataCurves(data1[j], outsideData!=null ? outsideData[j] : null, j, dataTotals!=null ? dataTotals[j] : 0);
                if (width > overallWidth) overallWidth = width;
            }
            TaxonTrack tt = tracks.get(0);
            tt.width = overallWidth;
        } else {
            data1 = sortTracks(data1, tally);
            switch (p().calc_style) {
                case COSINETHETA:
                    copySampleDataMatrix(data1,tally);
                    break;
                default:
                    for (int j = 0; j < parent.getnSamples(); j++) {
                        copySampleDataTracks(data1[j], j, nCurve, dataTotals != null ? dataTotals[j] : 0, tally != null ? tally[j] : null);
                    }
                    break;
            }
            if (events!=null) setTrackWidthEvents(cp);
        }
        if (p().clearEmptyTracks) clearEmptyTracks();
    }

    private float copySampleDataCurves(float[][] data1, boolean[][] dataOutsideCount, int nSample, float dataTotal) {
        // Stacks one sample's curve values into running totals in track 0 and returns the width
        // needed: the outermost total times horzScale, at least minWidth, or maxWidth once the
        // total reaches cutoff. RELATIVE then rescales every curve to a percentage of the
        // outermost total, RELATIVE_OUTER to the given sample total, and both set the width to
        // maxWidth. Example: values 2, 3, 5 stack to 2, 5, 10, and RELATIVE gives 20, 50, 100.
        if (nCurves == 0) return 0;
        float maxwidth = p().minWidth;
        for (int i = 0; i < nCurves; i++) {
            float f = data1[i][0];
            if (dataOutsideCount!=null) curveHasOutsideCount[nSample][i] = curveHasOutsideCount[nSample][i]  || dataOutsideCount[i][0];
            if (i > 0)
                f += curveData[nSample][0][i - 1];
            if (i == nCurves - 1) {
                if (f < p().cutoff) {
                    if (f * p().horzScale > maxwidth) maxwidth = f * p().horzScale;
                }
                else
                    maxwidth=p().maxWidth;
            }
            curveData[nSample][0][i] = f;
        }

        float total=dataTotal;
        switch (p().calc_style) {
            // RELATIVE sets its own total and falls through into the RELATIVE_OUTER rescaling.
            case RELATIVE:
                total=curveData[nSample][0][nCurves-1];
            case RELATIVE_OUTER:
                maxwidth = p().maxWidth;
                for (int i = nCurves - 1; i > -1; i--) {
                    if (curveData[nSample][0][i] > 0)
                        curveData[nSample][0][i] = curveData[nSample][0][i] / total * 100;
                }
                break;
        }
        return maxwidth;
    }

    /**
     * Turns one sample's raw per-track, per-curve values into curveData and labels, then widens
     * each track to fit. Relative styles take each value as a percentage of the sample total and
     * stack it across curves. Fisher and Shannon compute one diversity value per track from the
     * taxon tally; other styles just stack the raw values.
     */
    private void copySampleDataTracks(float[][] data, int nSample, int nCurve, float dataTotal, HashMap[] hashes) {
        float sampletotal=0;
        // The relative-outer total comes from the parent's occurrences; otherwise the total is the
        // sum over all tracks and curves of this sample. Example: tracks with 3 and 1 give 75% and
        // 25%.
        if (p().calc_style == PanelTaxonProperties.Calc.RELATIVE_OUTER && getBlock().getWell()!=null)
            sampletotal = dataTotal;
        else
            for (int i=0; i<nTracks; i++)
                for (int j=0; j<nCurve; j++)
                    sampletotal+= data[i][j];
        switch (p().calc_style) {
            case RELATIVE:
            case RELATIVE_OUTER:
                for (int i=0; i<nTracks; i++) {
                    for (int j=0; j<nCurve; j++) {
                        float f;
                        if (sampletotal > 0)
                            f = data[i][j] / sampletotal * 100;
                        else
                            f = 0;
                        if (j > 0)
                            f += curveData[nSample][i][j-1];
                        curveData[nSample][i][j] = f;
                        if (p().showAbundance && j == nCurve - 1) {
                            // Percentages of 1 or more become a rounded integer label in front of
                            // any flags. Smaller ones above 0.0001 use the rounded value's string
                            // with its first character dropped.
                            if (f >= 1.0)
                                curveLabels[nSample][i] = (int) SB.round(f, 0) +
                                        (curveLabels[nSample][i]!=null ? " " + curveLabels[nSample][i] : "");
                            else if (f > 0.0001)
                                curveLabels[nSample][i] = ("" + SB.roundToSignificantFigures(f, 2)).substring(1) +
                                        (curveLabels[nSample][i]!=null ? " " + curveLabels[nSample][i] : "");
                        }
                    }
                }
                break;
            case FISHER:
                for (int i = 0; i < nTracks; i++) {
                    float val=0;
                    if (getBlock().getWell() == null)  // no well - get from templates
                        val=getTemplateDiversityData()[i][nSample]*2.5f;
                    else {
                        HashMap hash=hashes[i];
                        if (hash!=null) {
                            // Fisher's alpha solves S = alpha*ln(1+N/alpha), with N the summed
                            // count and S the number of distinct taxa. It runs only when N > 1 and
                            // 0 < S < N, starting from alpha 1 and repeating alpha =
                            // S/ln(1+N/alpha) until two results differ by at most 0.00001.
                            // Example: N 100, S 10 goes 2.17, 2.60, 2.72 and settles near 2.77.
                            double N = data[i][0];
                            double S = hash.size();
                            if (N>1 && S!= 0 && S<N) {
                                double prevD = 1;
                                double b = 1;
                                while (b > 0.00001) {
                                    //alpha is defined a S =	alpha * ln ( 1 + (N / alpha) )
                                    double d = S / (Math.log(1 + (N / prevD)));  // fixed-point iteration for alpha
                                    b = Math.abs(d - prevD);
                                    prevD = d;
                                }
                                if (prevD > 0 && prevD!=Double.NaN)
                                    val = (float) prevD;
                            }
                        }
                    }
                    curveData[nSample][i][0] = val;
                    if (p().showAbundance && val>0)
                        curveLabels[nSample][i] = SB.round(val, 2) +
                                (curveLabels[nSample][i]!=null ? " " + curveLabels[nSample][i] : "");
                }
                break;
            case SHANNON:
                for(int i=0; i<nTracks; i++) {
                    float val=0;
                    if (getBlock().getWell() == null)  // no well - get from templates
                        val=getTemplateDiversityData()[i][nSample];
                    else {
                        HashMap hash=hashes[i];
                        if (hash!=null) {
                            // Shannon H = -sum(p*ln p), with p each taxon's count over the track's
                            // summed count. Example: two taxa of 5 each give p = 0.5 and H = ln 2,
                            // about 0.69.
                            double N = data[i][0];
                            double sum_p = 0;
                            for (Iterator it2 = hash.values().iterator(); it2.hasNext(); ) {
                                float n = (Float) it2.next();
                                double p_i = n / N;
                                sum_p += p_i * Math.log(p_i);
                            }
                            sum_p *= -1;
                            val = (float) sum_p;
                        }
                    }
                    curveData[nSample][i][0]=val;
                    if (p().showAbundance && val>0)
                        curveLabels[nSample][i] = SB.round(val, 2) +
                                (curveLabels[nSample][i]!=null ? " " + curveLabels[nSample][i] : "");
                }
                break;
            // Other styles stack raw values. The outer value becomes the label when abundances are
            // shown, outside semi-quantitative styles; existing '+' flags are dropped because a
            // number now shows the presence, and the other flags are kept after it.
            default:
                for (int i=0; i<nTracks; i++) {
                    for (int j=0; j<nCurve; j++) {
                        float f = data[i][j];
                        if (j > 0)
                            f += curveData[nSample][i][j-1];
                        curveData[nSample][i][j] = f;
                        if (p().showAbundance && !p().abn_style.setSemiQuant() && j == nCurve - 1 && f > 0) {
                            String s = f < 1 ? ("" + SB.roundToSignificantFigures(f, 2)).substring(1) : "" + (int)f;
                            String s2 = curveLabels[nSample][i];
                            if (s2!=null && s2.contains("+")) {
                                s2 = s2.replaceAll("[\\+]","");
                                if (s2.trim().isEmpty()) s2 = null;
                            }
                            curveLabels[nSample][i] = s + (s2!=null ? " " + s2 : "");
                        }
                    }
                }
                break;
        }
        // Track width: in numbers style the label length in characters; otherwise bar plus label
        // characters plus 1.5, doubled when centred, capped at maxWidth. It only grows, so the
        // widest sample sets it. Example: left-justified, total 10, horzScale 0.5, 3-character
        // label gives 3+5+1.5 = 9.5.
        for (int i=0; i<nTracks; i++) {
            TaxonTrack tt=tracks.get(i);
            float width=0;
            int labelplus = curveLabels[nSample][i]!=null ? curveLabels[nSample][i].length() : 0;
            switch(p().plot_style) {
                case NUMBERS:
                    width=labelplus;  //width number of characters for numbers without bars
                    break;
                default:
                    float curvetotal=curveData[nSample][i][nCurve-1];
                    if (p().justify==PanelTaxonProperties.Justify.CENTRE) {
                        width = (curvetotal * p().horzScale / 2) + labelplus + 1.5f ;
                        width*=2;  // have to double it
                    }
                    else {  // left or right justified
                        width = labelplus + (curvetotal*p().horzScale) + 1.5f;
                    }
            }
            if (width>p().maxWidth) width=p().maxWidth;
            if (tt.width < width) tt.width = width;
            // Total tracks round the value that fills the track with
            // NumberUtils.significantDigitRounder, using a different digit setting from 100
            // upward, and convert back to mm, so the printed scale limit is a rounded figure.
            if (p().group==PanelTaxonProperties.Group.TOTAL && p().plot_style!=PanelTaxonProperties.Plot.NUMBERS) {
                float totalwidth=tt.width/p().horzScale;
                float f2;
                if (totalwidth<100)
                    f2 = (float) NumberUtils.significantDigitRounder(totalwidth, 1, 1);
                else
                    f2 = (float) NumberUtils.significantDigitRounder(totalwidth, 2, 1);
                tt.width = f2 *p().horzScale;
            }
        }
    }

    /**
     * Cosine similarity between each sample and the next one down, per track, over the taxa
     * present in either: sum(xi*xj)/sqrt(sum xi^2 * sum xj^2). Example: counts A 1, B 0 against A
     * 1, B 1 give 1/sqrt(2), about 0.71. The last sample stays 0; a result of NaN, where one side
     * sums to zero, becomes 0.
     */
    private void copySampleDataMatrix(float[][][] data, HashMap[][] tally) {
        assert p().calc_style == PanelTaxonProperties.Calc.COSINETHETA;
        if (tally==null) return;
        if (data.length<2) return;
        for (int nSample = parent.getnSamples()-2 ; nSample >=0 ; nSample--) {
            for (int nTrack=0; nTrack<nTracks; nTrack++) {

                HashMap iTally = tally[nSample+1][nTrack];
                HashMap jTally = tally[nSample][nTrack];
                float sumij=0, sumisq=0, sumjsq=0;
                Set taxa = new HashSet();
                if (iTally!=null) taxa.addAll(iTally.keySet());
                if (jTally!=null) taxa.addAll(jTally.keySet());
                float cos_theta=0;
                if (!taxa.isEmpty()) {
                    for (Object o : taxa) {
                        Taxon g = (Taxon) o;
                        float xik=0, xjk=0;
                        boolean oneWasUsed = false;
                        if (iTally!=null && iTally.get(g)!=null) {
                            xik = (Float) iTally.get(g);
                            oneWasUsed=true;
                        }
                        if (jTally!=null && jTally.get(g)!=null) {
                            xjk = (Float) jTally.get(g);
                            oneWasUsed=true;
                        }
                        assert oneWasUsed;
                        sumij += (xik * xjk);
                        sumisq += Math.pow(xik, 2);
                        sumjsq += Math.pow(xjk, 2);
                    }
                    cos_theta = (float) (sumij / Math.sqrt(sumisq * sumjsq));
                    if (Float.isNaN(cos_theta)) cos_theta=0;
                    if (p().showAbundance)
                        curveLabels[nSample][nTrack] = SB.round(cos_theta, 2) +
                                (curveLabels[nSample][nTrack] != null ? " " + curveLabels[nSample][nTrack] : "");
                }
                curveData[nSample][nTrack][0] = cos_theta;
                float width = 0;
                int labelplus = curveLabels[nSample][nTrack] != null ? curveLabels[nSample][nTrack].length() : 0;
                switch (p().plot_style) {
                    case NUMBERS:
                        width = labelplus;
                        break;
                    default:
                        float curvetotal = cos_theta;
                        if (p().justify == PanelTaxonProperties.Justify.CENTRE) {
                            width = (curvetotal * p().horzScale / 2) + labelplus + 1.5f;
                            width *= 2;  // have to double it
                        } else {  // left or right justified
                            width = labelplus + (curvetotal * p().horzScale) + 1.5f;
                        }
                }
                if (width > p().maxWidth) width = p().maxWidth;
                TaxonTrack tt = tracks.get(nTrack);
                if (tt.width < width) tt.width = width;
            }
        }
    }

    /**
     * Each track with events widens by its widest event label at the small font size, plus 2.3, so
     * labels beside the edge arrows stay inside the track.
     */
    private void setTrackWidthEvents(ChartProperties cp) {
        for (int i = 0; i < nTracks; i++) {
            TaxonTrack track = tracks.get(i);
            if (events[i] != null) {
                //add extra width for Event lines/names
                float maxEvWidth = 0;
                for (ChartObject co : events[i]) {
                    if (!co.getPlotName().isEmpty()) {
                        float w = SBGraphics.stringWidth(co.getPlotName(), cp.getFontSizeSmall());
                        if (w > maxEvWidth)
                            maxEvWidth = w;
                    }
                }
                track.width += maxEvWidth + 2.3f;
            }
        }
    }

    /**
     * Builds a sample's label for a track from one occurrence. First '+' for outside-count
     * occurrences that are not caved (and not reworked when reworked ones are flagged). Then, with
     * flags shown, subjective abundance, 'Rw', 'Cv' and '?', then short occurrence comments. Each
     * marker is added once, separated by spaces, so several occurrences in one analysis give one
     * combined label.
     */
    private void setLabel(TaxonOcc occ, int nSample, int track, boolean useRw, boolean useSubAbund, boolean useConf, AbnScheme subAbnScheme) {
        if ((occ.isOutsideCount() && !occ.getCaved()) && (!useRw || !occ.getReworked())) {
            // The bounds check guards multi-style arrays, whose label rows are sized by taxa
            // rather than by the single track.
            if (track < curveLabels[nSample].length && (curveLabels[nSample][track] == null || !curveLabels[nSample][track].contains("+"))) {
                if (curveLabels[nSample][track] == null) {
                    curveLabels[nSample][track] = "";
                } else {
                    curveLabels[nSample][track] += " ";
                }
                curveLabels[nSample][track] += "+";
            }
        }
        // Multi-curve tracks have one label slot, so all flags go on track 0.
        if (p().showFlags) {
            if (p().track_style == PanelTaxonProperties.Track.MULTI) {
                track = 0;
            }
            if (useSubAbund) {
                // Subjective abundance replaces the whole label rather than adding to it: the raw
                // text when there is no count, else the scheme's text for semi-quantitative style.
                if (occ.getTotalCount() == 0 && occ.getSubAbund().length() > 0) {
                    curveLabels[nSample][track] = occ.getSubAbund();
                } else if (p().abn_style == PanelTaxonProperties.Abundance.SEMIQ && subAbnScheme != null) {
                    curveLabels[nSample][track] = occ.getSubAbund(subAbnScheme);
                }
            }
            // 'Rw' is added unless reworked data have their own subgroup curve, where the colour
            // already shows it.
            if (occ.getReworked() && useRw && p().subgroup != PanelTaxonProperties.SubGroup.SITU) {
                if (curveLabels[nSample][track] == null || !curveLabels[nSample][track].contains("Rw")) {
                    if (curveLabels[nSample][track] == null) {
                        curveLabels[nSample][track] = "";
                    } else {
                        curveLabels[nSample][track] += " ";
                    }
                    curveLabels[nSample][track] += "Rw";
                }
            }
            if (occ.getCaved() && p().group != PanelTaxonProperties.Group.CV) {
                if (curveLabels[nSample][track] == null || !curveLabels[nSample][track].contains("Cv")) {
                    if (curveLabels[nSample][track] == null) {
                        curveLabels[nSample][track] = "";
                    } else {
                        curveLabels[nSample][track] += " ";
                    }
                    curveLabels[nSample][track] += "Cv";
                }
            }
            // '?' marks questionable identifications unless confidence has its own subgroup curve;
            // outside-count ones are marked either way.
            if (useConf && occ.getIdentType() == '?' && (p().subgroup != PanelTaxonProperties.SubGroup.CONF || occ.isOutsideCount())) {
                if (curveLabels[nSample][track] == null || !curveLabels[nSample][track].contains("?")) {
                    if (curveLabels[nSample][track] == null) {
                        curveLabels[nSample][track] = "";
                    } else {
                        curveLabels[nSample][track] += " ";
                    }
                    curveLabels[nSample][track] += "?";
                }
            }
        }
        // Comments no longer than occCommentsMaxLength are added once each, after an extra space.
        if (p().showOccComments) {
            if (occ.getComment() != null && !occ.getComment().isEmpty()) {
                if ((occ.getComment().length() <= p().occCommentsMaxLength) &&
                        (curveLabels[nSample][track] == null || !curveLabels[nSample][track].contains(occ.getComment()))) {
                    if (curveLabels[nSample][track] == null) {
                        curveLabels[nSample][track] = "";
                    } else {
                        curveLabels[nSample][track] += " ";
                    }
                    curveLabels[nSample][track] += " " + occ.getComment();
                }
            }
        }
    }

    /**
     * Removes tracks with no positive value in any sample and no label, copying curveData, labels,
     * markers, colours and events into new arrays in the same order. A track with only labels, for
     * example '+' for outside-count occurrences, is kept.
     */
    private void clearEmptyTracks() {        //remove any tracks that have no occurrences
        LinkedList<Integer> empties = new LinkedList<Integer>();
        for (int nTrack = 0; nTrack < nTracks; nTrack++) {
            boolean empty = true;
            for (int nSample = 0; nSample < parent.getnSamples(); nSample++) {
                for (int nCurve = 0; nCurve < nCurves; nCurve++) {
                    if (curveData[nSample][nTrack][nCurve] > 0) {
                        empty = false;
                        break;
                    }
                }
                if (!empty)
                    break;
            }
            if (empty) {
                empties.add(nTrack);
            }
        }
        if (empties.isEmpty())
            return;
        //empties contains set of tracks that have no curve data
        //are there any labels to show on the empty tracks?
        LinkedList<Integer> reallyEmpty = new LinkedList<Integer>();
        for (Integer empty : empties) {
            boolean hasLabel = false;
            for (int nSample = 0; nSample < parent.getnSamples(); nSample++) {
                if (curveLabels[nSample].length > empty && curveLabels[nSample][empty] != null && !curveLabels[nSample][empty].isEmpty()) {
                    hasLabel = true;
                    break;
                }
            }
            if (!hasLabel)
                reallyEmpty.add(empty);
        }

        if (reallyEmpty.isEmpty())
            return;
        empties = reallyEmpty;

        // The kept tracks keep their order, so new index k is the k-th kept old index in every
        // array below.
        List<TaxonTrack> newTracks = new ArrayList<TaxonTrack>();
        int i = 0;
        for (Iterator it = tracks.iterator(); it.hasNext(); ) {
            TaxonTrack t = (TaxonTrack) it.next();
            if (!empties.contains(i)) {
                newTracks.add(t);
            }
            i++;
        }
        tracks = newTracks;
        float[][][] newCurveData = new float[parent.getnSamples()][nTracks - empties.size()][nCurves];
        boolean[][] newCurveDataOutsideCount = new boolean[parent.getnSamples()][nCurves];
        boolean[][] newMarkerData = new boolean[parent.getnSamples()][nTracks];
        String[][] newCurveLabels = new String[parent.getnSamples()][nTracks];
        Color[][] newCurveColour = null;
        if (!p().colourSuites) {
            newCurveColour = new Color[nTracks - empties.size()][nCurves];
        }
        for (int nSample = 0; nSample < parent.getnSamples(); nSample++) {
            for (int nTrack = 0, track = 0; nTrack < nTracks; nTrack++) {
                if (empties.contains(nTrack))
                    continue;
                System.arraycopy(curveData[nSample][nTrack], 0, newCurveData[nSample][track], 0, nCurves);
                newCurveLabels[nSample][track] = curveLabels[nSample][nTrack];
                if (!p().colourSuites) {
                    System.arraycopy(colours[nTrack], 0, newCurveColour[track], 0, nCurves);
                }
                if (markerData != null && p().highlightMarkers) {
                    newMarkerData[nSample][track] = markerData[nSample][nTrack];
                }
                track++;
            }
            System.arraycopy(curveHasOutsideCount[nSample], 0, newCurveDataOutsideCount[nSample], 0, nCurves);
        }
        int nOrigTracks = nTracks;
        nTracks -= empties.size();

        curveData = newCurveData;
        curveHasOutsideCount = newCurveDataOutsideCount;
        curveLabels = newCurveLabels;
        markerData = newMarkerData;
        if (!p().colourSuites) {
            colours = newCurveColour;
        }
        //Also events!
        if (p().drawEvents && events != null) {
            // Event rows are moved in step with tracks so drawEvents still finds each track's
            // events by index.
            ChartObject[][] newEvents = new ChartObject[nTracks][];
            int track = 0;
            for (int nTrack = 0; nTrack < nOrigTracks; nTrack++) {
                if (empties.contains(nTrack))
                    continue;
                newEvents[track] = events[nTrack];
                track++;
            }
            events = newEvents;
        }
    }

    /**
     * Draws dashed light grey depth lines across all tracks at the depth-label interval. Starting
     * from depth 0 it steps to the first multiple of the interval at or below the top depth...
     * more precisely the first at or after it, then draws one each interval through the base, with
     * a 0.0029 tolerance. Example: top 1013 with interval 50 gives the first line at 1050.
     */
    private void drawGrid(SBGraphics g, float xpos, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode) {
        g.setDashStroke(0.1f, 1.7f);
        g.setColor(Color.LIGHT_GRAY);
        TickScheme scheme = new TickScheme();
        scheme.calcScaleLabels(getBlock().getTopDepth(), getBlock().getScale(), getBlock().getProp().getUnits());
        float depth = 0;
        float x2 = xpos + getTracksWidth();
        double blockBaseDepth = ((getBlock().getProp() == bp) ? getBlock().getBaseDepth() : bp.getMax());
        double blockTopDepth = ((getBlock().getProp() == bp) ? getBlock().getTopDepth() : bp.getMin());
        // Stepping down past the top and back one interval, or up to it, lands on the first
        // multiple at or after the top; a top of -30 with interval 50 gives 0.
        if (depth > blockTopDepth) {
            while (depth > blockTopDepth) {
                depth -= scheme.getLabelInterval();
            }
            depth += scheme.getLabelInterval();
        } else {
            while (depth < blockTopDepth) {
                depth += scheme.getLabelInterval();
            }
        }
        for (; depth <= blockBaseDepth + 0.0029f; depth += scheme.getLabelInterval()) {
            float ypos = getBlock().scaleDepth(depth) + y + getPanelHeaderHeight(cp, mode);
            g.drawLine(xpos, ypos, x2, ypos);
        }
        g.setColor(cp.foreground);
    }

    /**
     * Collects one image for each usable occurrence with an image set (markers only when
     * filtered), in sample and occurrence order. The existing ChartImage is reused when the old
     * list has the same occurrence at the same position. At the first mismatch the old list is
     * dropped and its later occurrences are no longer observed, so all later images are rebuilt.
     * Images are then spread so they don't overlap.
     */
    void setDataImages(ChartProperties cp, double[][] sections) throws SBException {
        float width = p().imageWidth - p().imagePadding;
        LinkedList newImages = new LinkedList<ChartImage>();
        ChartImage pi;
        try {
            for (Iterator sampleIt = getBlock().getWell().getSamples().iterator(); sampleIt.hasNext(); ) {
                Sample sample = (Sample) sampleIt.next();
                for (Smpdtl smpdtl : sample.getAnalyses()) {
                    if (parent.useAnalysis(smpdtl, true)) {
                        for (TaxonOcc occ : smpdtl.getOccurSorted()) {
                            if (occ.hasImageSet() &&
                                    useOcc(occ) &&
                                    (!p().filterMkrImages || occ.isMarker())) {
                                //get index of image in images list
                                int i = newImages.size();
                                //has it already previously been extracted
                                double sampleDepth = getBlock().getWell().getDepth(sample, cp.correctDepths, cp.correctCuttings);
                                float yPos = getBlock().scaleDepth((float) sampleDepth);
                                pi = null;
                                // A reused image keeps its icon and only gets the new depth and
                                // position, since scale or depth corrections may have changed.
                                if (images != null && images.size() > i) {
                                    if (images.get(i).getObject() == occ) {
                                        pi = images.get(i);
                                        //already have the image - just reset the origTop and depth fields
                                        pi.setOrigTop(yPos);
                                        pi.setDepth(sampleDepth);
                                    } else {
                                        //de-register any previously registered observers for occurrences in images list
                                        for (int j = i; j < images.size(); j++) {
                                            TaxonOcc to = (TaxonOcc) images.get(j).getObject();
                                            to.deleteObserver(this);
                                        }
                                        images = null; //old images list no longer matches, new images will be generated
                                    }
                                }
                                if (pi == null) {
                                    ImageIcon icon = occ.getImage().getImage();
                                    // An occurrence whose image can't be loaded is printed and its
                                    // image set cleared, so it is skipped on later builds too.
                                    if (icon == null) {
                                        System.out.println("Warning: image null for occ: " + occ.toString() + ", analysis: " + smpdtl.toString() + ", sample: " + sample.toString());
                                        occ.getImageSet().clearImages();
                                        occ.clearImageSet();
                                        continue;
                                    }
                                    float imgHeight = icon.getIconHeight();
                                    float imgWidth = icon.getIconWidth();
                                    if (imgWidth > width) {
                                        // Wide images are scaled down to the column width keeping
                                        // their shape: 200 by 150 into a width of 40 gives ratio 5
                                        // and height 30.
                                        float ratio = imgWidth / width;
                                        imgHeight /= ratio;
                                        imgWidth = width;
                                    }
                                    pi = new ChartImage(icon, yPos, imgWidth, imgHeight);
                                    pi.setObject(occ);
                                    pi.setDepth(sampleDepth);
                                    // The icon now lives in the ChartImage, so the occurrence's
                                    // image set can let go of its copy; the occurrence is observed
                                    // for later image changes.
                                    occ.getImageSet().clearImages(); //icon is kept in pi
                                    occ.addWeakObserver(this);
                                }
                                newImages.add(pi);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            StackError.showStackError(e);
            throw new SBException("Error setting data in taxon images panel:\n" + e.getMessage());
        }
        images = newImages;
        if (images.isEmpty())
            return;

        //Set up a list of the positions of the tops of images, necessary for moveSamplePositions algorithm
        float[] symbolSizes = new float[images.size()];
        float[] movedPositions = new float[images.size()];
        for (int i = 0; i < images.size(); i++) {
            pi = images.get(i);
            // Each slot is image height plus a 1 gap plus one line of caption; positions start
            // with the image centred on its depth.
            symbolSizes[i] = pi.getHeight() + 1 + cp.getFontSizeSmall();    //gap plus height of caption text
            movedPositions[i] = pi.getOrigTop() - pi.getHeight() / 2;
        }
        if (sections != null) {
            int ypos = 0;
            int ddepth = 1;
            // spread the images within each section separately
            int pos = 0;
            // Section j takes the images up to the first one deeper than sections[j+1][1] and
            // spreads them between positions sections[j][0] and sections[j+1][0], keeping room for
            // the last image. Images are taken in list order, so they must be in depth order.
            for (int j = 0; j < sections.length - 1; j++) { //loop over sections
                int k;
                for (k = pos; k < movedPositions.length; k++) {
                    if (images.get(k).getDepth() > sections[j + 1][1])
                        break;
                }
                if (k - pos > 0) {
                    float[] section = Arrays.copyOfRange(movedPositions, pos, k);
                    float pos1 = (float) sections[j][0];
                    float pos2 = (float) sections[j + 1][0];
                    float[] symbolSizesSection = Arrays.copyOfRange(symbolSizes, pos, k);
                    SBPanel.moveSamplePositions(k - pos,
                            section,
                            symbolSizesSection,
                            Math.min(pos1, pos2),
                            Math.max(pos1, pos2) - symbolSizesSection[symbolSizesSection.length - 1]);
                    //copy new positions back into movedPositions
                    System.arraycopy(section, 0, movedPositions, pos, k - pos);
                }
                pos = k;
            }
        } else {
            // Without sections, the images spread over the whole block, ending early enough for
            // the last image and its caption.
            float hPosition = getBlock().scaleDepth(getBlock().getTopDepth());
            float lPosition = getBlock().scaleDepth(getBlock().getBaseDepth()) - images.getLast().getHeight() - cp.getFontSizeSmall() - 2;
            SBPanel.moveSamplePositions(images.size(), movedPositions, symbolSizes, hPosition, lPosition);
        }
        for (int i = 0; i < images.size(); i++) {
            pi = images.get(i);
            pi.setMovedTop(movedPositions[i]);
        }
    }

    /**
     * Replaces the ChartImage for this occurrence at the same position, keeping getOrigTop and
     * getMovedTop so the layout doesn't shift. If the occurrence no longer has an image, its
     * ChartImage is removed. Only the first matching image is handled.
     */
    void updateImage(TaxonOcc occ) throws SQLException, SBException, IOException {
        System.out.println("PanelTaxon updating image for: " + occ);
        if (images == null || images.isEmpty())
            return;
        float width = p().imageWidth - p().imagePadding;
        //Find the image that belongs to occ
        for (ChartImage image : images) {
            if (image.getObject() == occ) {
                ImageIcon icon = (occ.getImage() != null) ? occ.getImage().getImage() : null;
                if (icon == null) {
                    //occ has no image now: drop its old one, as setDataImages leaves it out
                    images.remove(image);
                    return;
                }
                float imgHeight = icon.getIconHeight();
                float imgWidth = icon.getIconWidth();
                if (imgWidth > width) {
                    float ratio = imgWidth / width;
                    imgHeight /= ratio;
                    imgWidth = width;
                }

                //now create a new instance of the image based on this
                ChartImage newImage = new ChartImage(icon, image.getOrigTop(), imgWidth, imgHeight);
                newImage.setObject(occ);
                newImage.setDepth(image.getDepth());
                newImage.setMovedTop(image.getMovedTop());

                occ.getImageSet().clearImages();

                //now replace the old image with the new one
                int index = images.indexOf(image);
                // Inserting before removing keeps the new image at the old one's index.
                images.add(index, newImage);
                images.remove(image);
                return;
            }
        }
        //no image was found to update
        System.out.println("TaxonPanel updateImage did not find image to update for occ: " + occ);
    }

    /**
     * Draws the image column: a left rule, a sub-header in the first sub-block, then for each
     * image a three-segment leader from its true depth to its moved position, the image, a border
     * and its taxon caption. In sub-blocks, images outside the sub-block's depth range are
     * skipped.
     */
    void drawImagesPanel(SBGraphics g, float y, float xpos, BlockProperties bp, ChartProperties cp, Chart.Mode mode) throws SQLException, SBException {
        //y is position of top of taxon panel header (i.e. the top of the sub-panel)
        if (images == null || images.isEmpty())
            return;

        // Later sub-blocks only draw the rule over their own depth range; the first block's rule
        // runs up into the header.
        if (bp != getBlock().getProp() && !(Math.abs(getBlock().getTopDepth() - bp.getMin()) < 0.01)) {
            g.drawLine(xpos,
                    y + getPanelHeaderHeight(cp, mode) + getBlock().scaleDepth(bp.getNormal() ? bp.getMin() : bp.getMax()),
                    xpos,
                    y + bp.getHeight() + getPanelHeaderHeight(cp, mode) + getBlock().scaleDepth((bp.getNormal() ? bp.getMin() : bp.getMax())));
        } else {
            //extend scale line down sub-block panel heading
            float ref = y + cp.panelCaptionHeight + ((parent.alphabeticKey()) ? cp.panelSubHeaderHeight / 2 : 0);
            if (getCaption() != null && parent.size() > 1 && !parent.alphabeticKey()) {
                ref += parent.getInnerPanelCaptionHeight(cp);
            }
            g.drawLine(xpos, ref, xpos, y + bp.getHeight() + getPanelHeaderHeight(cp, mode));

            String subHeader = "Images" + (p().filterMkrImages ? " (markers)" : "");
            drawSubHeader(g, xpos, xpos + p().imageWidth, y, cp, bp, subHeader);
        }

        ChartImage pi;
        g.setStroke(0.1f);
        g.setColor(cp.foreground);
        g.setFontSize(cp.getFontSizeSmall());
        float shift = y + getPanelHeaderHeight(cp, mode);    //position of image non-offset label top

        // The leader uses three equal segments that together take the padding: out from the depth,
        // diagonally to the image middle, then into the image.
        float xincr = p().imagePadding / 3;
        float xleft;
        for (Iterator i = images.iterator(); i.hasNext(); ) {
            pi = (ChartImage) i.next();
            if (bp instanceof SubBlockProperties) {
                if (pi.getDepth() < bp.getMin() || pi.getDepth() > bp.getMax()) {
                    continue; //don't draw outside depth range
                }
            }
            xleft = xpos;
            g.drawLine(xleft, pi.getOrigTop() + shift, xleft += xincr, pi.getOrigTop() + shift);
            g.drawLine(xleft, pi.getOrigTop() + shift, xleft += xincr, pi.getMovedTop() + shift + pi.getHeight() / 2);
            g.drawLine(xleft, pi.getMovedTop() + shift + pi.getHeight() / 2, xleft += xincr, pi.getMovedTop() + shift + pi.getHeight() / 2);
            g.drawImage(pi.getImage(), xleft, pi.getMovedTop() + shift + 0.5f, p().imageWidth - p().imagePadding, pi.getHeight());
            g.drawRect(xleft, pi.getMovedTop() + shift + 0.5f, p().imageWidth - p().imagePadding, pi.getHeight());
            float yString = pi.getMovedTop() + shift + pi.getHeight() + cp.getFontSizeSmall() + 0.5f;
            g.drawString(((TaxonOcc) pi.getObject()).toStringNoCat(), xleft, yString, p().imageWidth - p().imagePadding, 1, true);
        }
    }

    /**
     * Discipline id character of the parent chart panel
     */
    public char getDiscID() {
        return parent.getDiscID().getChar();
    }

    /**
     * Sorts tracks with TaxonTrackComparator and builds reordered copies of sample data, labels,
     * markers, colours, events and tally, finding each sorted track's old index by identity.
     * Overplots keep the parent's order. The tally rows are copied back into the caller's array
     * because the caller still holds it; the reordered sample data is returned.
     */
    private float[][][] sortTracks(float[][][] sampleData, HashMap[][] tally) {
        assert tracks.size() == nTracks;
        if (isOverplot()) {
            return sampleData;
        }
        Object[] trackArr = tracks.toArray();
        Collections.sort(tracks, new TaxonTrackComparator(p().sortType));
        float[][][] newSampleData = new float[parent.getnSamples()][nTracks][];
        boolean[][] newMarkerData = new boolean[parent.getnSamples()][nTracks];
        String[][] newCurveLabels = new String[parent.getnSamples()][nTracks];
        Color[][] newColours = new Color[nTracks][];
        ChartObject[][] newEvents = (events == null) ? null : new ChartObject[nTracks][];
        HashMap[][] newTally = (tally == null) ? null : new HashMap[parent.getnSamples()][nTracks];
        // For each new position b the old index a is found by identity, so equal-named tracks
        // still keep their own data.
        for (int b = 0; b < nTracks; b++) {
            TaxonTrack track = tracks.get(b);
            for (int a = 0; a < nTracks; a++) {
                if (trackArr[a] == track) {
                    for (int s = 0; s < parent.getnSamples(); s++) {
                        newSampleData[s][b] = sampleData[s][a];
                        newCurveLabels[s][b] = curveLabels[s][a];
                        if (markerData != null) {
                            newMarkerData[s][b] = markerData[s][a];
                        }
                        if (newTally != null) {
                            newTally[s][b] = tally[s][a];
                        }
                    }
                    if (!p().colourSuites) {
                        newColours[b] = colours[a];
                    }
                    if (newEvents != null) {
                        newEvents[b] = events[a];
                    }
                    break;
                }
            }
        }
        curveLabels = newCurveLabels;
        if (markerData != null)
            markerData = newMarkerData;
        events = newEvents;
        if (!p().colourSuites)
            colours = newColours;
        if (newTally != null && tally != null) {
            System.arraycopy(newTally, 0, tally, 0, tally.length);
        }
        return newSampleData;
    }

    @Override
    String getDataProps() {
        String[] data = new String[5];
        String props = "";
        for (String string : data) {
            props += string + "|";
        }
        return props;
    }

    Iterator getTrackIterator() {
        return tracks.iterator();
    }

    @Override
    int getnKeyTracks() {
        assert nTracks == tracks.size();
        // Only species and genus grouping in individual columns gives one key entry per track;
        // stacked curves and other groupings add no key tracks, as in setDataAlphabeticKey.
        if ((p().group == PanelTaxonProperties.Group.SPEC || p().group == PanelTaxonProperties.Group.GENUS)
                && p().track_style != PanelTaxonProperties.Track.MULTI) {
            return tracks.size();
        } else {
            return 0;
        }
    }


    /**
     * Joins track names with the delimiter, putting quotes round names that contain it; with a
     * comma, 'A, b' becomes "A, b" in quotes. Multi style lists the curve names instead.
     */
    @Override
    String getTextTitle(String delim) {
        String titles = "";
        switch (p().track_style) {
            case SINGLE:
                for (TaxonTrack track : tracks) {
                    if (!titles.isEmpty())
                        titles += delim;
                    String trackName = track.name;
                    if (track.name.contains(delim)) {
                        trackName = "\"" + trackName + "\"";
                    }
                    titles += trackName;
                }
                break;
            case MULTI:
                for (String s : tracks.get(0).curveNames) {
                    if (!titles.isEmpty())
                        titles += delim;
                    titles += s;
                }
                break;
            default:
                assert false;
        }
        return titles;
    }

    @Override
    String getText(int nSample, String delim) {
        String text = "";
        switch (p().track_style) {
            case SINGLE:
                for (int i = 0; i < nTracks; i++) {
                    if (i > 0) {
                        text += delim;
                    }
                    if (p().showAbundance) {
                        if (curveLabels[nSample][i] != null) {
                            text += curveLabels[nSample][i];
                        }
                    } else {
                        int nCurve = curveData[nSample][i].length - 1;
                        text += curveData[nSample][i][nCurve] > 0 ? curveData[nSample][i][nCurve] : "";
                        if (p().showFlags) {
                            text += (curveLabels[nSample][i] != null ? curveLabels[nSample][i] : "");
                        }
                    }
                }
                break;
            case MULTI:
                for (int i = 0; i < nCurves; i++) {
                    if (i > 0)
                        text += delim;
                    if (curveData[nSample][0][i] > 0) {
                        float val = curveData[nSample][0][i]
                                - ((i > 0) ? curveData[nSample][0][i - 1] : 0);
                        if (val > 0) {
                            text += val;
                        } else if (curveHasOutsideCount[nSample][i]) {
                            text += "+";
                        }
                    } else if (curveHasOutsideCount[nSample][i]) {
                        text += "+";
                    }
                }
                break;
        }
        return text;
    }

    int getNtracks() {
        return nTracks;
    }

    int getNcurves() {
        return nCurves;
    }

    float[][][] getCurveData() {
        return curveData;
    }

    private String[] getTemplateNames(PanelTaxonProperties p, PanelTaxonOcc occ) throws SQLException {
        // Template names: a category filter gives its mnemonic; a group set gives its group names;
        // a per-group filter gives 'Group'. Otherwise the grouping's curve names or fixed
        // placeholders are cached per grouping.
        switch (p.group) {
            case CAT:
                if (occ.getFilterCat() != null) {
                    return new String[]{occ.getFilterCat().getMnem()};
                }
                break;
            case GROUP: {
                if (occ.getFilter() == PanelTaxonOcc.Filter.FOR_EACH_GROUP) {
                    return new String[]{"Group"};
                }
                // Return group names if available
                TxGroupSet set = null;
                if (occ.getFilterSet() != null) {
                    set = occ.getFilterSet();
                } else if (parent.getFilterSet() != null) {
                    set = parent.getFilterSet();
                }
                if (set != null) {
                    List<TxGroup> groups = set.getGroups();
                    String[] groupNames = new String[groups.size()];
                    for (int i = 0; i < groupNames.length; i++) {
                        groupNames[i] = groups.get(i).getName();
                    }
                    return groupNames;
                }
                assert false;
                return new String[]{"Group"};
            }
        }
        
        // TOTAL is always rebuilt because its title depends on the normalisation and split
        // settings.
        if ((templateNames.get(p.group) == null)
                || p.group == PanelTaxonProperties.Group.TOTAL) {

            String[] names = p.group.getCurveNames();

            if (names == null || p.group == PanelTaxonProperties.Group.TOTAL) {
                switch (p.group) {
                    case CAT:
                        names = new String[]{"CATA", "CATB", "CATC", "CATD"};
                        break;
                    case GENUS:
                        names = new String[]{"Genusone", "Genustwo", "Genusthree",
                            "Genusfour", "Genusfive", "Genussix"};
                        break;
                    case GROUP:
                        names = new String[]{"Group"};
                        break;
                    case SPEC:
                        names = new String[]{"Species A", "Species B", "Species C",
                            "Species D", "Species E", "Species F",
                            "Species G", "Species H"};
                        break;
                    case SUBTYPE:
                        names = new String[]{"Adult", "Juvenile"};
                        break;
                    case TOTAL:
                        names = new String[]{getPanelTotalTitle(p)};
                        break;
                    default:
                        assert false;
                }
            }
            templateNames.put(p.group, names);
        }
        return templateNames.get(p.group);
    }

    private int getNTemplateTracks(PanelTaxonProperties p, PanelTaxonOcc occ) throws SQLException {
        // Number of template tracks per grouping: 2 for flag and subtype groupings, 1 or 4 for
        // categories, the set size for groups, 1 for totals, 6 for genera and 8 for species.
        switch (p.group) {
            case SITU:
            case CONF:
            case CV:
            case SUBTYPE:
                return 2;
            case CAT:
                if (occ.getFilter() instanceof Category)
                    return 1;
                else
                    return 4;
            case GROUP: {
                if (occ.getFilter() instanceof TxGroupSet)
                    return ((TxGroupSet) occ.getFilter()).getGroups().size();
                else if (occ.getFilter() == PanelTaxonOcc.Filter.FOR_EACH_GROUP)
                    return 1;
                else if (parent.getFilterSet() != null)
                    return parent.getFilterSet().getGroups().size();
                assert false;
                return 1;
            }
            case TOTAL:
                return 1;
            case GENUS:
                return 6;
            case SPEC:
                return 8;
        }
        assert false;
        return 0;
    }

    private Color[] getTemplateColours(PanelTaxonProperties p, PanelTaxonOcc occ) throws SQLException {
        // Species and total templates get an all-null colour array, so they take the default
        // colour; other groupings take the fixed palette.
        switch (p.group) {
            case SPEC:
            case TOTAL:
                return new Color[getNTemplateTracks(p, occ)];
            default:
                return Arrays.copyOf(PanelTaxon.templateColours, getNTemplateTracks(p, occ));
        }
    }

    private String [] getTemplateTaxonAlphacodes(PanelTaxonProperties p, PanelTaxonOcc occ) throws SQLException{
        // Short codes for the eight template species; other groupings have none and fall back to
        // names.
        switch (p.group) {
            case SPEC:
                String[] codes = new String[] {"Spc A", "Spc B", "Spc C", "Spc D", "Spc E", "Spc F", "Spc G", "Spc H"};
                assert getNTemplateTracks(p, occ) <= codes.length;
                return codes;
            default:
                return null;
        }
    }

    static float[][] getTemplateDiversityData() {
        // Built once and shared by all panels; rows are taken by track index and columns by
        // sample, so templates read at most five samples.
        if (diversityTemplateData == null) {
            diversityTemplateData = new float[8][];
            diversityTemplateData[0] = new float[]{2.78f, 2.88f, 0, 3.21f, 2.95f};
            diversityTemplateData[1] = new float[]{0.9f, 1f, 0, 0, 0};
            diversityTemplateData[2] = new float[]{0, 1f, 0, 0, 1.2f};
            diversityTemplateData[3] = new float[]{2.35f, 3.13f, 2.56f, 3.10f, 3.41f};
            diversityTemplateData[4] = new float[]{1.45f, 1.89f, 1.00f, 1.87f, 2.31f};
            diversityTemplateData[5] = new float[]{0, 1.74f, 0, 1.89f, 2.35f};
            diversityTemplateData[6] = new float[]{0, 2.67f, 0, 3.51f, 1.54f};
            diversityTemplateData[7] = new float[]{2.11f, 2.21f, 1.13f, 1.56f, 0};
        }
        return diversityTemplateData;
    }
    
    /**
     * One column of the panel: its title (plain, attributed or alpha code), the object behind it
     * (taxon, event, group, genus, or null for string-named tracks), curve names for multi style,
     * width, optional ages and header-scheme units with colours, and the first and last sample
     * indices with data.
     */
    class TaxonTrack {

        final AttributedString attName;
        String name;
        final String codeName;
        final Object object;
        final String[] curveNames;
        /**
         * Starts at minWidth; the copy methods only widen it, event labels add to it and totals
         * round it.
         */
        float width;
        Double minAge;
        Double maxAge;
        String unit1;
        String unit2;
        Color col1;
        Color col2;
        Integer nSampleTop; // top and base of ranges
        Integer nSampleBase; // -1 indicates outside bounds

        TaxonTrack(AttributedString attName, String name, String[] curveNames, Object object,
                final String code) {
            this.width = p().minWidth;
            this.minAge = null;
            this.maxAge = null;
            this.unit1 = null;
            this.unit2 = null;
            this.col1 = null;
            this.col2 = null;
            if (name == null) {
                name = "";
            }
            this.name = name;
            if (code == null || code.isEmpty()) {
                this.codeName = null;
            } else {
                this.codeName = code;
            }
            this.curveNames = curveNames;
            this.attName = attName;
            this.object = object;
        }

        /**
         * Token 0 is the first word of the name (the category part when category headers are on);
         * token 1 is the rest, joined with single spaces; any other index gives an empty string.
         * Any run of spaces splits words, and an empty name throws NoSuchElementException.
         */
        String getToken(int i) {
            StringTokenizer tok = new StringTokenizer(name, "   ");
            String cat = tok.nextToken();
            if (i == 0) {
                return cat;
            }
            String tname = "";
            if (tok.hasMoreTokens()) {
                tname = tok.nextToken();
            }
            while (tok.hasMoreTokens()) {
                tname += (" " + tok.nextToken());
            }
            if (i == 1) {
                return tname;
            }
            return "";
        }

        boolean hasHeaderData() {
            return (minAge != null || maxAge != null
                    || unit1 != null || unit2 != null);
        }

        /**
         * A null outside widens the range to include this sample index. TRUE sets the top to -1
         * and FALSE the base, meaning the range runs past the block. Example: samples 3 then 7
         * give top 3 and base 7; a later TRUE sets the top to -1, and later samples can't move it
         * since indices are never below -1.
         */
        void setDataRange(int nSample, Boolean outside) {
            if (outside != null) {
                if (outside) {
                    nSampleTop = -1;
                } else {
                    nSampleBase = -1;
                }
            } else {
                if (nSampleTop == null || nSample < nSampleTop) {
                    nSampleTop = nSample;
                }
                if (nSampleBase == null || nSample > nSampleBase) {
                    nSampleBase = nSample;
                }
            }
        }

        boolean hasData() {
            return nSampleTop != null && nSampleBase != null;
        }

        @Override
        public String toString() {
            return name + " (" + nSampleTop + " - " + nSampleBase + ")";
        }

        /**
         * For Taxon tracks provides taxon reference
         *
         * @return Taxon or null
         */
        private Taxon getTaxon() {
            if (object instanceof Taxon)
                return (Taxon) object;
            else if (object instanceof CompositeStandardEvent)
                return ((CompositeStandardEvent) object).getEvent().getTaxon();
            return null;
        }

    }

    /**
     * Orders tracks for sortTracks. Age sort compares the events' getCSU values, then falls
     * through to species names for taxa and then to names, or the group set's own order for
     * groups. Downhole puts earlier top samples first, then earlier bases. Uphole puts deeper
     * bases first, with -1 treated as deepest, then deeper tops. Tracks with data come before
     * those without.
     */
    private class TaxonTrackComparator implements Comparator {

        private final PanelTaxonProperties.Sort sort;

        TaxonTrackComparator(PanelTaxonProperties.Sort sort) {
            this.sort = sort;
        }

        @Override
        public int compare(Object o1, Object o2) {
            if (!(o1 instanceof TaxonTrack && o2 instanceof TaxonTrack)) {
                throw new IllegalArgumentException("Unidentified object in Taxon Track Comparator");
            }
            TaxonTrack t1 = (TaxonTrack) o1;
            TaxonTrack t2 = (TaxonTrack) o2;

            // Generate names for fall back comparison
            String t1name = (t1.object instanceof Taxon)
                    ? ((Taxon) t1.object).toString(false, false, false)
                    : (t1.object instanceof Genus) ? ((Genus) t1.object).toString(false)
                    : t1.name;

            String t2name = (t2.object instanceof Taxon)
                    ? ((Taxon) t2.object).toString(false, false, false)
                    : (t2.object instanceof Genus) ? ((Genus) t2.object).toString(false)
                    : t2.name;

            switch (sort) {

                // Equal or missing ages fall through to the species comparison and then the name
                // comparison; with a real well, mixed non-event tracks trip the assert.
                case SORTAGE:
                    if (t1.object instanceof CompositeStandardEvent && t2.object instanceof CompositeStandardEvent) {
                        CompositeStandardEvent e1 = (CompositeStandardEvent) t1.object;
                        CompositeStandardEvent e2 = (CompositeStandardEvent) t2.object;
                        if (e1.getCSU() < e2.getCSU())
                            return -1;
                        else if (e1.getCSU() > e2.getCSU())
                            return 1;
                    } else if (parent.getBlock().getWell() != null) {
                        assert false;
                    }
                    // Equal or missing ages fall through to the species and name comparisons
                case SORTALPHASPEC:
                    // Taxon tracks compare by species name and return; others fall through to the
                    // name comparison.
                    if (t1.object instanceof Taxon && t2.object instanceof Taxon) {
                        return ((Taxon) t1.object).getSpecies().compareTo(((Taxon) t2.object).getSpecies());
                    }
                    //    Fallthrough   
                case SORTALPHA:
                    // Groups from an ordered set keep the set's order; otherwise names decide.
                    if ((t1.object instanceof TxGroup && t2.object instanceof TxGroup) // Sort using groupset order.
                            && (parent.getFilterSet() != null || getFilterSet() != null)) {
                        assert p().group == PanelTaxonProperties.Group.GROUP;
                        TxGroupSet set = getFilterSet() != null ? getFilterSet() : parent.getFilterSet();
                        if (set.isOrdered()) {
                            return set.compareGroups((TxGroup) t1.object, (TxGroup) t2.object);
                        }
                    }
                    return t1name.compareTo(t2name);
                case SORTDOWNHOLE:
                case SORTUPHOLE: {
                    if (t1.hasData() && t2.hasData()) {
                        if (sort == PanelTaxonProperties.Sort.SORTDOWNHOLE) {
                            if (t1.nSampleTop < t2.nSampleTop) {
                                return -1;
                            } else if (t1.nSampleTop > t2.nSampleTop) {
                                return 1;
                            }
                            if (t1.nSampleBase < t2.nSampleBase) {
                                return -1;
                            } else if (t1.nSampleBase > t2.nSampleBase) {
                                return 1;
                            }
                            return t1name.compareTo(t2name);
                        } else {                                 // Uphole
                            // A base of -1 means the range runs below the block, so it is treated
                            // as the deepest base and comes first uphole.
                            int t1nSampleBase = t1.nSampleBase == -1 ? Integer.MAX_VALUE : t1.nSampleBase;
                            int t2nSampleBase = t2.nSampleBase == -1 ? Integer.MAX_VALUE : t2.nSampleBase;
                            if (t1nSampleBase > t2nSampleBase) {
                                return -1;
                            } else if (t1nSampleBase < t2nSampleBase) {
                                return 1;
                            }
                            // Equal base
                            if (t1.nSampleTop > t2.nSampleTop) {
                                return -1;
                            } else if (t1.nSampleTop < t2.nSampleTop) {
                                return 1;
                            }
                            return t1name.compareTo(t2name);
                        }

                    } else if (!t1.hasData() && !t2.hasData()) {
                        // Tracks with no data anywhere compare by their display name.
                        return t1.name.compareTo(t2.name);
                    } else if (t1.hasData()) {
                        return -1;
                    }
                    return 1;
                }
            }
            assert false;
            return 0;
        }
    }
}
