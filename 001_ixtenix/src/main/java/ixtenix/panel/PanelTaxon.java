package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.logging.Logger;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.SBGraphics;
import ixtenix.util.ChartImage;
import ixtenix.util.ChartObject;

import model2_1.AbnScheme;
import model2_1.AnalystHeader;
import model2_1.Category;
import model2_1.CompositeStandard;
import model2_1.CompositeStandardEvent;
import model2_1.IGDScheme;
import model2_1.ImageSet;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.TxGroup;
import model2_1.TxGroupSet;
import model2_1.WellEvent;
import model2_1.WellInterp;

import org.apache.commons.lang3.StringUtils;
import util.SB;
import util.SBException;
import util.SBObservable;

public class PanelTaxon extends PanelTaxonBase implements Observer
{
	private static final Logger LOGGER = Logger.getLogger(PanelTaxon.class.getName());
	private static final int PA_COUNT = 5;
	private static final float EVENT_TRACK_COLOUR_FACTOR = 0.25f;
	private static final int MAX_TOOLTIP_CURVE_NAMES = 1015;
	private static final float HIST_MIN = 0.35f;
	private static final float HIST_TOTAL_DELTA = 0.0001f;
	private int nTracks, nCurves;
	private float[][][] curveData;
	private boolean[][] curveHasOutsideCount;
	private String[][] curveLabels;
	private Color[] analystColours;
	private boolean[][] markerData;
	private float maxDrawnTitleHeight=0f;
	private final float INNER_CAPTION_PADDING=1.0f;
	Color[][] colours;
	private List<TaxonTrack> tracks = new ArrayList<TaxonTrack>();
	private LinkedList<ChartImage> images;
	private ChartObject[][] events;
	/** Abundance schemes used by this panel with their analyst headers; reported in the key when one is shown. */
	private final HashMap<AbnScheme,Set<AnalystHeader>> semiQuantSuites = new HashMap<>();
	static final float CUTOFF_WIDTH = 1.0f;
	List<Integer> specTypes = null;
	private static EnumMap<PanelTaxonProperties.Group,String[]> templateNames = new EnumMap<>(PanelTaxonProperties.Group.class);
	private static EnumMap<PanelTaxonProperties.Group,float[][]> templateData = new EnumMap<>(PanelTaxonProperties.Group.class);
	private static Color[] templateColours = new Color[]{new Color(148, 49, 99), new Color(204, 51, 51), new Color(235, 137, 33),
			new Color(254, 191, 16), new Color(255, 242, 89), new Color(51, 83, 167), new Color(33, 182, 168),
			new Color(132, 207, 150)};
	private static float[][] diversityTemplateData;
	List<TaxonTrack> getTracks(){return tracks;}
	private void putSemiQuantSuite(AnalystHeader hdr) throws SQLException
	{	if(hdr.getAbnSchID()<1) return;
		AbnScheme scheme=parent.getDb().getAbnScheme(hdr.getAbnSchID(),false);
		// Analyst headers are collected per scheme; the set removes duplicates.
		if(semiQuantSuites.get(scheme)==null)
		{	Set<AnalystHeader> set=new HashSet<>();
			set.add(hdr);
			semiQuantSuites.put(scheme,set);
		}
		else semiQuantSuites.get(scheme).add(hdr);
	}
    private PanelTaxonProperties p(){return (PanelTaxonProperties)getPanelTaxonOcc().getProperties();}
    public PanelTaxonProperties getProperties(){return p();}
    private boolean isOverplot(){return getPanelTaxonOcc().isOverplot();}
	PanelTaxonPropertiesBase getPanelTaxonProperties(){return p();}
	void terminate()
	{	curveData=null;
		curveLabels=null;
		nTracks=0;
		tracks.clear();
	}
	private Color getDefaultColour()
	{	if(p().inheritFilterColour)
		{	if(getFilterCat()!=null) return getFilterCat().getColour();
			else if(getFilterGroup()!=null) return getFilterGroup().getColour();
		}
		return p().colour;
	}
	@Override public void update(Observable o,Object arg)
	{	boolean changed=false;
		// objects this panel no longer depends on are stopped from observing it; otherwise the panel is marked for redraw
		if(o instanceof TxGroup)
		{	TxGroup group = (TxGroup)o;
			// The panel keeps observing a group while groups are plotted, or while this group is
			// the filter or highlight group; any other group is removed as an observer.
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
			// Only image changes on an occurrence are handled, and they return early without
			// notifyListeners; if updateImage throws, the exception is printed and listeners are
			// still notified.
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
		// Listeners are notified for every update except a handled image change, even if nothing
		// was marked changed.
		notifyListeners();
	}
	private static String getPanelTotalTitle(PanelTaxonProperties p)
	{	assert p.group==PanelTaxonProperties.Group.TOTAL;
		String trackTitle;
		if(!p.normaliseWeight && !p.useSplits)
			trackTitle=PanelTaxonProperties.Group.TOTAL.getCurveNames()[0];
		else trackTitle="Normalised count";
		return trackTitle;
	}
	@Override String getCaption()
	{	String caption=super.getCaption();
		if(caption==null) return null;
		// The caption is hidden when a single track's own name or attribute already contains it,
		// so the text is not shown twice.
		if(p().track_style== PanelTaxonProperties.Track.SINGLE && tracks.size()==1)
		{	TaxonTrack track=tracks.get(0);
			if(track.attName!=null && track.attName.toString().contains(caption)) return null;
			if(getFilterCat()!=null && caption.equalsIgnoreCase(getFilterCat().getMnem()) && track.name.contains(getFilterCat().getName()))
				return null;
		}
		return caption;
	}
	PanelTaxon(PanelTaxonGroup parent, PanelTaxonOcc pto)
	{	super(parent,pto==null?new PanelTaxonOcc(PanelTaxonType.TAXON,true,null,null,false):pto);
	}
	PanelTaxon(PanelTaxonGroup parent, PanelTaxonOcc pto, PanelTaxonOcc.Filter filter)
	{	super(parent,pto,filter);
	}
    public class PanelTaxonObject
    {   TaxonTrack track;
        Sample sample;
        Smpdtl smpdtl;
        WellEvent event;
        PanelTaxonObject(TaxonTrack track, Sample sample, Smpdtl smpdtl)
        {   this.track=track; this.sample=sample; this.smpdtl=smpdtl;
        }
        public Object getObject() { if(track.object instanceof CompositeStandardEvent) return ((CompositeStandardEvent)track.object).getEvent().getTaxon();
            return track.object; }
        public Taxon getTaxon(){return track.getTaxon();}
        public Sample getSample(){return sample;}
        public Smpdtl getSmpdtl(){return smpdtl;}
        public WellEvent getEvent() { return event;}
    }
	@Override public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom)
	{
		Object o=getObject(x,y,cp,bp,zoom);
		if(o==null) return null;
		if(o instanceof String) return o.toString();
		if(o instanceof PanelTaxonObject)
		{	PanelTaxonObject pto=(PanelTaxonObject)o;
			if(pto.track.getTaxon()!=null && pto.smpdtl!=null)
			{	Taxon t=pto.track.getTaxon();
				String strg=pto.smpdtl.getOccurString(t);
				if(!strg.isEmpty())
				{
					String taxonString = pto.track.object instanceof Taxon ? pto.track.name : t.toString(p().hdr_author);
					// Angle brackets in taxon names would otherwise be read as HTML tags inside
					// the tooltip.
					taxonString=taxonString.replaceAll("<","&LT;").replaceAll(">","&GT;");	// html requires this to use < or > actual chars in strings
					strg="<html><b>" + taxonString + " " + pto.sample.toString(bp.getUnits()) + "  "
							+ pto.smpdtl.getHeader().toString() + " (" + strg + ")</b>";
				}
				if(pto.event!=null)
				{	if(strg.isEmpty()) strg = "<html>";
					else  strg+="<br>";
					strg+=pto.event.toString(true,true,false,bp.getUnits(),true,false,false);
				}
				if(!strg.isEmpty())
					return strg + "</html>";
			}
			else if(pto.track.curveNames!=null && pto.track.curveNames.length>0)
			{
				// A track with more than 1015 curves gives only the sample text, which keeps the
				// tooltip size bounded.
				if(pto.track.curveNames.length>MAX_TOOLTIP_CURVE_NAMES)
					return pto.sample.toString(bp.getUnits());
				// Tracks are compared by identity, so trackIndex matches the row used in
				// curveData; sampleIndex stays -1 when the sample is not plotted, and then every
				// curve name is listed.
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
					// Curves with a zero count for this sample are left out of the tooltip; when
					// the sample is unknown nothing is filtered, and count is not read.
					if(sampleIndex<0 || (count = (int)getSampleCountFromCurveData(sampleIndex, trackIndex, curveIndex)) != 0)
					{	boolean strongColour=false;
						// Colours are used only when the first colour row has an entry for this
						// curve index, so tracks with more curves than colours fall back to plain
						// text.
						if(!p().colourSuites && colours[0]!=null && colours[0].length>0 && colours[0].length>curveIndex)
						{	Color co=colours[0][curveIndex];
							if(co==null) co=p().colour;
							Color.RGBtoHSB(co.getRed(), co.getGreen(), co.getBlue(), arr);
							// A saturation below 0.6 means a pale colour, so the name is also made
							// bold to keep it readable.
							if(arr[1]<0.6){
								curves+="<strong>";
								strongColour=true;
							}
							curves+=SBPanelHTML.getHTMLFontColour(co);
						}
						// Names longer than five characters get a line of their own; shorter ones
						// share a line, separated by spaces.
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
				// Parts are joined only when present, e.g. min 1.5, unit "A", max 3 gives "
				// (1.50Ma A 3.00Ma)".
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
			TaxonOcc occ=(TaxonOcc)ci.getObject();
			String retString = occ.getTaxon().toString(false,false,true);
			retString+=" ("+occ.toAbnString()+")";
			return "Image: "+retString;
		}
		assert false;
		return null;
	}
	@Override Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom)
	{	float xPos=0f;
		TaxonTrack track=null;
		for(TaxonTrack t : tracks)
		{	if(x>xPos && x<=xPos+t.width)
			{	track=t; break;
			}
			xPos+=t.width;
		}
		// Outside every track, images are tested by their moved vertical span only; when images
		// are shown, an empty hit returns null instead of a sample.
		if(track==null && p().showImages && images!=null)
		{	for(ChartImage image : images)
				if(y>image.getMovedTop() && y<image.getMovedTop()+image.getHeight()) return image;
			return null;
		}
		Smpdtl dtl=parent.getSample(y,zoom,bp);
		if(dtl!=null && track!=null)
		{	PanelTaxonObject pto=new PanelTaxonObject(track,dtl.getSample(),dtl);
			// If several events share the sample, the last one in the track's list wins.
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
		// With no sample at y, the track itself is returned, or null if x missed every track.
		return track;
	}
	@Override synchronized float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
			int firstSample, int lastSample, Integer iKey, HashSet<ChartBlock.CorrelationPoint> eventLines, List<String> overplotStackSubHeaders, float headerKeyHeight)
	{	final boolean firstOrOnly = bp == getBlock().getProp() || Math.abs(bp.getMin() - getBlock().getTopDepth()) < 0.01;
		// For a later split, the visible check starts at the scaled depth of the split edge nearer
		// the top, using the min or max depth by the block's direction.
		if(!g.isVisible(x, firstOrOnly ? y : getBlock().scaleDepth(bp.getNormal() ? bp.getMin() : bp.getMax()) + y + getBlock().getPanelHeaderHeight(cp, mode),
				getWidth(bp),bp.getHeight()+(bp==getBlock().getProp()?getPanelHeaderHeight(cp, mode):0f)) && !cp.keyIsVisible()) return x+getWidth(bp);
		float xpos = x;
		if(p().grid && !isOverplot()) drawGrid(g,xpos,y,cp,bp,mode);
		xpos=x;
		float lineTop, lineBase;
		boolean firstOrOnlyBlock=getBlock().getProp()==bp || Math.abs(getBlock().getTopDepth()-bp.getMin())<0.01;
		if(firstOrOnlyBlock) lineTop=y+getPanelHeaderHeight(cp,mode);
		else lineTop=Math.min(getBlock().scaleDepth(bp.getMin()), getBlock().scaleDepth(bp.getMax()))+y+getPanelHeaderHeight(cp,mode);
		lineBase=lineTop+bp.getHeight();
		// the key shows a colour for the abundance schemes only when all curves share one colour
		if (cp.key != null && cp.keyIsVisible() && cp.key.abnSchemes && !semiQuantSuites.isEmpty())
		{   Color c = null;
			// Every curve colour is compared, with a null entry counting as the panel colour; one
			// mismatch clears c, so the abundance schemes go into the key with a null colour
			// instead of a misleading one.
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
			if(cat!=null) cp.getKeyData().putCategory(cat);
		}
		g.setStroke(0.1f);
		float fontSize=cp.getFontSize();
		g.setFont(cp.font, Font.PLAIN, fontSize);
		xpos=drawTracks(g,cp,fontSize,iKey,firstOrOnlyBlock,mode,y,xpos,firstSample,lastSample,lineTop,lineBase,bp,eventLines,overplotStackSubHeaders,headerKeyHeight);
        Rectangle2D.Float captionArea;
        // A caption is drawn only on the first block of a group with more than one panel, at
        // non-zero width and with headers on; otherwise an empty area just below the key height is
        // used, so the subheaders still start at the right place.
        if(getCaption()!=null && !StringUtils.isEmpty(parent.convertCaption(getCaption(), cp))
				&& parent.isFirstOrOnlyBlock(bp) && parent.getNumPanels()!=1 && getWidth(bp)!=0 && mode!=Chart.Mode.NO_HEADER)
			captionArea=drawInnerCaptionInternal(g, x, y+cp.panelCaptionHeight, cp, bp, firstOrOnlyBlock, mode, overplotStackSubHeaders, headerKeyHeight);
		else captionArea=new Rectangle2D.Float(x, y+cp.panelCaptionHeight+headerKeyHeight,0,0);
		drawSubHeaders(firstOrOnlyBlock, mode, bp, captionArea.y+captionArea.height, cp, fontSize, overplotStackSubHeaders, g, x);
		// A failure while drawing images is printed and the image width is not added, so the
		// returned position ends at the tracks.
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
}
