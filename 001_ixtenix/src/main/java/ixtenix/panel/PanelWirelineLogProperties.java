/*
 * Holds the display settings of a wireline log panel and exposes them as numbered property rows
 * for a table-style editor. Rows 0 to 12 are fixed settings addressed by the PROP_* indices. Each
 * entry of defs adds one further row, so a row number past the fixed ones is resolved by walking
 * defs in insertion order. Settings are saved as a pipe-separated string by getPropertiesString
 * and read back by the string constructor, while trace definitions travel separately as strings
 * through getLogDefs. Some setters clear other settings, so copy replays them in index order.
 */
package ixtenix.panel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map.Entry;
import java.util.Objects;

import model2_1.LogDef;

import util.SB;

public final class PanelWirelineLogProperties extends PanelProperties {
	float columnWidth=40;
	boolean drawLithology=false;
	String spectralFillLogAbr=null;
	Spectrum spectrum=new Spectrum();
	String azimuthAbr=null;
	boolean drawDepthGuides=true;
	int depthGuideInterval=100;
	double logShift=0;
	boolean drawVerticalGrid=false;
	String gridAbr="";
	boolean mirror=false;
	boolean hideEmptyTraceHeaders=false;
	/**
	 * Insertion order fixes the row order of the trace rows. A key may map to null when no
	 * definition has been set for it yet.
	 */
	public final LinkedHashMap<String,LogDef> defs=new LinkedHashMap<>();

	public LinkedHashMap<String, LogDef> getDefs() {
		return defs;
	}

	/**
	 * These indices are both row numbers in the property table and positions in PROP_NAMES. They
	 * are not the field positions of the saved string, which the constructor and
	 * getPropertiesString order differently.
	 */
	private static final int PROP_WIDTH=0, PROP_DEPTH_GUIDES=1, PROP_DEPTH_GUIDE_INTERVAL=2, PROP_GRID=3, PROP_GRID_ABR=4, PROP_SHIFT=5, 
			PROP_MIRROR=6,
			PROP_AZIMUTH=7,
			PROP_HIDE_HDR=8,
			PROP_LITHOLOGY=9,
			PROP_SFABR=10,
			PROP_SPECTRUM=11,
			PROP_DEFS=12;


	/**
	 * Its length, 13, is the offset of the first trace row. With two defs, rows 13 and 14 are the
	 * traces and getnProps returns 15.
	 */
	private static final String[] PROP_NAMES={"Panel width","Depth guides","Depth guide interval","Vertical grid","Vertical grid based on","Vertical shift","Mirror traces","Tadpole azimuth trace(s)","Hide headers for missing traces","Lithology","Spectral fill trace","   Spectrum","Traces"};
	/**
	 * Only five rows get tooltip text in the static block; the rest stay null, and getToolTipText
	 * returns that null.
	 */
	private static final String[] TOOLTIP_TEXT=new String[PROP_NAMES.length];
	private static final String[] TITLE_NAMES={"Background Fill","Plot traces"};
	/**
	 * Row 9 is PROP_LITHOLOGY and row 13 is the first trace row, so each title heads the group
	 * that starts there.
	 */
	private static final int[] TITLE_ROWS={9,13};
	static {
		TOOLTIP_TEXT[PROP_GRID_ABR]="Abbreviation of trace that the vertical grid is based on";
		TOOLTIP_TEXT[PROP_SHIFT]="ft/m to shift log up/down";
		TOOLTIP_TEXT[PROP_AZIMUTH]="Abbreviation of traces used for tadpole (dipmeter) plot";
		TOOLTIP_TEXT[PROP_SFABR]="Abbreviation of trace used for spectral fill e.g. GR";
		TOOLTIP_TEXT[PROP_SPECTRUM]="Colour spectrum used by the spectral fill trace";

	}


	PanelWirelineLogProperties() {
		super(PanelType.WLOG);
	}


	/**
	 * Trace definitions are loaded first, so they exist even when prop is empty. An empty or null
	 * definition string stores a null LogDef under its key.
	 */
	PanelWirelineLogProperties(String prop, HashMap<String,String> defs){
		super(PanelType.WLOG);
		if(defs!=null) {

			for(Iterator<Entry<String, String>> it=defs.entrySet().iterator();it.hasNext();) {
				Entry<String,String> entry=it.next();
				this.defs.put(entry.getKey(), (entry.getValue()==null||entry.getValue().isEmpty())?null:new LogDef(entry.getValue()));
			}
		}

		if(prop==null||prop.isEmpty())return;

		// String.split drops trailing empty strings, so the trailing "|" written by
		// getPropertiesString adds no extra field.
		String[] s=prop.split("\\|");
		try {
			for(int i=0;i<s.length;i++) {
				// Fields are positional, and their order differs from the PROP_* indices. Field 5
				// must precede field 6, because the grid abbreviation is kept only when the grid
				// flag has already been read as 1.
				switch(i) {
				case 0:
					columnWidth=Float.parseFloat(s[i]);
					break;
				case 1:
					drawLithology=Integer.parseInt(s[i])==1?true:false;
					break;
				case 2:
					drawDepthGuides=Integer.parseInt(s[i])==1?true:false;
					break;
				case 3:
					depthGuideInterval=Integer.parseInt(s[i]);
					break;
				case 4:
					logShift=Double.parseDouble(s[i]);
					break;
				case 5:
					drawVerticalGrid=Integer.parseInt(s[i])==1?true:false;
					break;
				case 6:
					if(drawVerticalGrid)gridAbr=s[i];
					break;
				case 7:
					// This goes through setProperty, so a non-empty abbreviation is upper-cased,
					// cut to 10 characters and turns off the lithology flag read from field 1. An
					// empty field leaves it null.
					setProperty(PROP_SFABR, s[i]);
					break;
				case 8:
				{
					// Expects "left,right", as in "0.0,1.0"; any other count of parts keeps the
					// default spectrum. The Spectrum constructor rejects hues outside 0 to 1.
					String[] limits=s[i].split(",");
					if(limits.length==2) {
						float l=Float.parseFloat(limits[0]);
						float r=Float.parseFloat(limits[1]);
						spectrum=new Spectrum(l,r);
					}
					break;
				}
				case 9:
					mirror=Integer.parseInt(s[i])==1?true:false;
					break;
				case 10:  	//active tadpole/dipmeter set
					setProperty(PROP_AZIMUTH,s[i]);

					break;
				case 11:
					hideEmptyTraceHeaders=Integer.parseInt(s[i])==1?true:false;
					break;
				} 
			}
		} catch (NumberFormatException nfe) {
			// Fields parsed before the bad one keep their values; later fields keep their
			// defaults.
			System.out.println("PanelWirelineLog properties parsing failed: "+nfe.getMessage());
		}
	}

	@Override public int[] getTitleRows() {return TITLE_ROWS;}


	@Override public String getToolTipText(int nProp) {
		if(nProp>=TOOLTIP_TEXT.length)return null;
		return TOOLTIP_TEXT[nProp];
	}
	@Override public String getTitleName(int titleNo) {
		if(titleNo<0||titleNo>TITLE_NAMES.length-1)return null;
		return TITLE_NAMES[titleNo];
	}
	/**
	 * Fixed rows plus one row per trace definition, so the count changes whenever defs gains or
	 * loses entries.
	 */
	@Override public int getnProps() {return PROP_NAMES.length+defs.size();}
	@Override public String getPropertyName(int nProp) {
		if(nProp<PROP_NAMES.length)
			return PROP_NAMES[nProp];
		else {
			//find the trace definition at this row
			int i=0;
			// Walks defs to the entry whose position plus 13 equals nProp; a row past the last
			// trace gives null.
			for(Iterator<Entry<String,LogDef>> it=defs.entrySet().iterator();it.hasNext();i++) {
				Entry<String,LogDef> entry=it.next();
				if(i+PROP_NAMES.length==nProp) {
					return "   Properties: "+entry.getKey();
				}
			}

			return null;
		}
	}

	@Override public Object getProperty(int nProp) {
		switch(nProp) {
		// The stored width is a float, but the editor sees it truncated to an int, which matches
		// Integer in getPropertyClass.
		case PROP_WIDTH: return (int)columnWidth;
		case PROP_DEPTH_GUIDES: return drawDepthGuides;
		case PROP_DEPTH_GUIDE_INTERVAL: return depthGuideInterval;
		case PROP_LITHOLOGY: return drawLithology;
		case PROP_GRID: return drawVerticalGrid;
		case PROP_GRID_ABR: return gridAbr;
		case PROP_SHIFT: return logShift;
		case PROP_MIRROR: return mirror;
		case PROP_HIDE_HDR: return hideEmptyTraceHeaders;
		case PROP_AZIMUTH: return azimuthAbr;
		case PROP_SFABR: return spectralFillLogAbr;
		case PROP_SPECTRUM: return spectrum;
		// Hands out a fresh list of keys, so a caller editing the list does not change defs.
		case PROP_DEFS: return defs.isEmpty()?null:new LinkedList<String>(defs.keySet());
		}
		int i=0;
		for(Iterator<Entry<String,LogDef>> it=defs.entrySet().iterator();it.hasNext();i++) {
			Entry<String,LogDef> entry=it.next();
			if(i+PROP_NAMES.length==nProp) {
				// A trace row with no definition yet returns its key, so the row still shows
				// something.
				if(entry.getValue()!=null)return entry.getValue();
				else return entry.getKey();
			}
		}

		throw new IllegalArgumentException("No property for PanelWirelineLog found at: "+nProp);

	}
	@Override public boolean setProperty(int nProp, Object prop) {
		// Returns false without changing anything when the new value matches the current one: both
		// null, or both non-null and equal. The comparison uses the raw value, so "gr" against a
		// stored "GR" still goes on and is upper-cased.
		if(!(prop==null^getProperty(nProp)==null)&&(getProperty(nProp)==null||getProperty(nProp).equals(prop)))return false;

		switch(nProp) {
		case PROP_WIDTH: return setColumnWidth(prop);
		case PROP_DEPTH_GUIDES: drawDepthGuides=(Boolean)prop; break;
		case PROP_DEPTH_GUIDE_INTERVAL:return setDepthGuideInterval(prop); 
		case PROP_GRID: drawVerticalGrid=(Boolean)prop;break;
		case PROP_GRID_ABR: if(prop!=null) {
			gridAbr=prop.toString().trim().toUpperCase();
			if(gridAbr.length()>10)gridAbr=gridAbr.substring(0,10);
		}else {
			gridAbr="";
		}break;
		// Accepts a Double, null (taken as 0) or anything whose text parses as a double.
		case PROP_SHIFT: logShift=prop instanceof Double?((Double)prop).doubleValue():prop==null?0:Double.parseDouble(prop.toString()); break;
		case PROP_MIRROR: mirror=(Boolean)prop; break;
		// Empty text or a non-String clears the abbreviation. A comma list of several traces is
		// never cut, but a single name over 10 characters is. Setting one turns lithology off.
		case PROP_AZIMUTH:	azimuthAbr=prop instanceof String&&!((String)prop).isEmpty()?(String)prop:null;
		if(azimuthAbr!=null) {
			azimuthAbr=azimuthAbr.toUpperCase();
			if(azimuthAbr.length()>10&&!azimuthAbr.contains(","))azimuthAbr=azimuthAbr.substring(0,10);
			drawLithology=false;
		}break;
		case PROP_HIDE_HDR: hideEmptyTraceHeaders=(Boolean)prop; break;
		case PROP_LITHOLOGY: drawLithology=(Boolean)prop;
		// Lithology and the spectral fill trace exclude each other: turning lithology on clears
		// the fill trace, and setting a fill trace turns lithology off.
		if(drawLithology)spectralFillLogAbr=null;break;
		case PROP_SFABR: spectralFillLogAbr=prop instanceof String&&!((String)prop).isEmpty()?(String)prop:null;
		if(spectralFillLogAbr!=null) {
			spectralFillLogAbr=spectralFillLogAbr.toUpperCase();
			if(spectralFillLogAbr.length()>10)spectralFillLogAbr=spectralFillLogAbr.substring(0,10);
			drawLithology=false;
		}break;
		case PROP_SPECTRUM: spectrum=(Spectrum)prop;break;

		case PROP_DEFS:
			// Any non-collection value clears every trace definition.
			if(prop==null||!(prop instanceof Collection<?>)) {
				defs.clear();
			}else{

				LinkedHashMap<String, LogDef> newDefs=new LinkedHashMap<String, LogDef>();
				LinkedList<String> strings=new LinkedList<String>();
				for(Object o:(Collection<?>)prop) {
					strings.add(o.toString());
				}
				// The new key set is sorted by name. Definitions already held are kept for keys
				// that remain, new keys get null, and keys not listed are dropped. Example:
				// {RHOB:d} and [RHOB, GR] give GR:null, then RHOB:d.
				Collections.sort(strings);
				for(String s:strings) {

					newDefs.put(s, defs!=null?defs.get(s):null);

				}
				defs.clear();
				defs.putAll(newDefs);

			}break;
		default:{
			int i=0;
			String key=null;
			// Locates the key for a trace row by position, as getProperty does. The value replaces
			// the definition but keeps the key and its row.
			for(Iterator<Entry<String,LogDef>> it=defs.entrySet().iterator();it.hasNext();i++) {
				Entry<String,LogDef> entry=it.next();
				if(i+PROP_NAMES.length==nProp) {
					key=entry.getKey();
					break;
				}
			}
			if(key!=null) {
				defs.put(key, (LogDef)prop);
			}else 
				throw new IllegalArgumentException("No property for PanelWirelineLog found at: "+nProp);
		}
		}
		return true;
	}
	private boolean setColumnWidth(Object o) {
		float width=o instanceof Float?((Float)o).floatValue():Float.parseFloat(o.toString());
		// Rejects widths under 10 and changes smaller than 0.1, reporting false so the caller
		// knows nothing changed.
		if(!(width>=10&&Math.abs(columnWidth-width)>=0.1))return false;
		columnWidth=width; 
		return true;
	}

	private boolean setDepthGuideInterval(Object o) {
		int interval=o instanceof Integer?((Integer)o).intValue():Integer.parseInt(o.toString());
		// Rejects intervals under 1. For ints, a difference under 1 means the interval is
		// unchanged.
		if(interval<1||Math.abs(depthGuideInterval-interval)<1)return false;
		depthGuideInterval=interval; 
		return true;
	}
	/**
	 * These rows change what showRow returns for other rows, or the number of rows, so the editor
	 * must refresh when they change.
	 */
	@Override public boolean hasShowRowDependencies(int row) {
		switch(row) {
		case PROP_GRID:
		case PROP_AZIMUTH:
		case PROP_SFABR:
		case PROP_DEFS:
			return true;
		default:
			return false;
		}
	}
	@Override public boolean showRow(int row) {
		switch(row) {
		case PROP_GRID_ABR: return drawVerticalGrid;
		// The spectrum row is visible only while a spectral fill trace is set.
		case PROP_SPECTRUM: return spectralFillLogAbr!=null;
		default: return true;
		}
	}
	private PanelWirelineLogProperties createCopy(PanelWirelineLogProperties rhs) {
		PanelWirelineLogProperties p=new PanelWirelineLogProperties();
		p.copy(rhs);
		return p;
	}
	@Override
	public PanelProperties copy() {
		return createCopy(this);
	}
	@Override public void copy(PanelProperties pp) {
		if(!(pp instanceof PanelWirelineLogProperties))throw new IllegalArgumentException("PanelWirelineLogProperties cannot copy "+ pp);
		PanelWirelineLogProperties rhs=(PanelWirelineLogProperties)pp;
		// Replays the fixed rows in index order through setProperty, so the cross-clearing between
		// azimuth, lithology and fill trace leaves the same result as rhs. The spectrum and defs
		// are rebuilt as new objects rather than shared.
		for(int i=0;i<PROP_NAMES.length;i++) {
			switch(i) {
			case PROP_SPECTRUM:
				this.spectrum=new Spectrum(rhs.spectrum.sfHueLeft,rhs.spectrum.sfHueRight);break;
			case PROP_DEFS:
				defs.clear();
				if(rhs.defs.isEmpty())break;
				for(Iterator<Entry<String, LogDef>> it=rhs.defs.entrySet().iterator();it.hasNext();) {
					Entry<String,LogDef>entry=it.next();
					defs.put(entry.getKey(),entry.getValue()!=null?new LogDef(entry.getValue()):null);
				}break;
			default: {
				setProperty(i, rhs.getProperty(i));

			}}
		}
	}
	@Override
	public String getPropertiesString() {
		// Same 12 positional fields the string constructor reads, each followed by "|", for
		// example "40.0|0|1|100|0.0|0||||0.0,1.0|0||0|" for defaults.
		String[] prop=new String[12];
		prop[0]=columnWidth+"";
		prop[1]=drawLithology?"1":"0";
		prop[2]=drawDepthGuides?"1":"0";
		prop[3]=depthGuideInterval+"";
		prop[4]=logShift+"";
		prop[5]=drawVerticalGrid?"1":"0";
		prop[6]=gridAbr+"";
		prop[7]=spectralFillLogAbr!=null?spectralFillLogAbr:""; 
		prop[8]=spectrum.sfHueLeft+","+spectrum.sfHueRight;
		prop[9]=mirror?"1":"0";
		prop[10]=azimuthAbr!=null?azimuthAbr:"";
		prop[11]=hideEmptyTraceHeaders?"1":"0";
		String strg="";
		for(String s:prop)strg+=s+"|";
		return strg;
	}
	@Override public Class<?> getPropertyClass(int nProp) {
		switch(nProp) {

		case PROP_WIDTH:
		case PROP_DEPTH_GUIDE_INTERVAL:return Integer.class;
		case PROP_DEPTH_GUIDES:
		case PROP_GRID:
		case PROP_MIRROR:
		case PROP_HIDE_HDR:
		case PROP_LITHOLOGY: return Boolean.class;
		case PROP_GRID_ABR:
		case PROP_AZIMUTH:
		case PROP_SFABR: return String.class;
		case PROP_SHIFT: return Double.class;
		case PROP_SPECTRUM: return Spectrum.class;
		case PROP_DEFS: return LogDef[].class;
		}
		// Any row between 13 and the last trace row is a trace definition.
		if(nProp<getnProps()) return LogDef.class;
		throw new IllegalArgumentException("No property for PanelWirelineLog found at: "+nProp);
	}
	@Override
	public boolean allowNull(int iProp) {
		// Only trace rows accept null, meaning no definition.
		return iProp>=PROP_NAMES.length;
	} 
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof PanelWirelineLogProperties))return false;
		final PanelWirelineLogProperties rhs=(PanelWirelineLogProperties)obj;
		// Compares every fixed row through getProperty, with defs compared as whole maps.
		for(int i=0;i<PROP_NAMES.length;i++) {
			switch(i) {

			case PROP_DEFS:

				if(!SB.equal(defs,rhs.defs))return false;
				break;
			default:
				if(!SB.equal(getProperty(i),rhs.getProperty(i)))return false;
				break;
			}
		}
		return true;
	}

	@Override
	public String getPrefs() {
		// Keeps only width, depth guides and guide interval, pipe-separated like the full
		// properties string.
		String string=new String();
		String[] props=new String[3];
		props[0]=columnWidth+"";
		props[1]=drawDepthGuides?"1":"0";
		props[2]=depthGuideInterval+"";
		for(String prop:props)string+=prop+"|";
		return string;
	}
	/**
	 * Clamps rather than rejects: 5 becomes 10 and 250 becomes 200.
	 */
	void setColumnWidth(float w) {
		if(w<10)w=10;
		else if(w>200)w=200;
		columnWidth=w;
	}

	void setShift(double s) { 
		if(s< -200)s=-200;
		else if(s>200)s=200;
		logShift=s;
	}

	void setGridAbr(String abr) {
		// Accepts only an abbreviation that has a non-null definition in defs; otherwise the grid
		// trace stays unchanged.
		if(defs.get(abr)!=null)this.gridAbr=abr;		
	}
	/**
	 * Return HashMap of curve defs indexed by their abbreviations
	 */
	@Override
	public HashMap<String,String> getLogDefs(){
		// Null rather than an empty map when there are no traces. Values are definition strings in
		// the form the string constructor turns back into LogDef objects, but the HashMap does not
		// keep row order.
		if(defs.isEmpty())return null;
		HashMap<String,String> defStrings=new HashMap<String, String>();
		for(Iterator<Entry<String, LogDef>> it=defs.entrySet().iterator();it.hasNext();) {
			Entry<String,LogDef> entry=it.next();
			defStrings.put(entry.getKey(),entry.getValue()!=null?entry.getValue().getProperties():null);
		}

		return defStrings;
	}


	@Override
	public int hashCode() {
		int hash=3;
		hash=37*hash+Float.floatToIntBits(columnWidth);
		hash=37*hash+(drawLithology?1:0);
		hash=37*hash+(drawDepthGuides?1:0);
		hash=37*hash+(mirror?1:0);
		hash=37*hash+depthGuideInterval;
		hash=37*hash+(int)(Double.doubleToLongBits(logShift)^(Double.doubleToLongBits(logShift)>>>32));
		hash=37*hash+(drawVerticalGrid?1:0);
		hash=37*hash+(hideEmptyTraceHeaders?1:0);
		hash=37*hash+Objects.hashCode(this.gridAbr);
		hash=37*hash+Objects.hashCode(this.spectralFillLogAbr);
		hash=37*hash+Objects.hashCode(this.defs);
		hash=37*hash+Objects.hashCode(this.spectrum);
		hash=37*hash+Objects.hashCode(this.azimuthAbr);
		return hash;
	}


	@Override
	public boolean isSimilarTo(PanelProperties comp) {
		if(!(comp instanceof PanelWirelineLogProperties))return false;
		if(this.equals(comp))return true;
		final PanelWirelineLogProperties rhs=(PanelWirelineLogProperties)comp;
		for(int i=0;i<PROP_NAMES.length;i++) {
			switch(i) {
			case PROP_WIDTH:
				// Widths within 3 of each other count as similar, such as 40 and 42.5.
				if(Math.abs(this.columnWidth-rhs.columnWidth)>3)return false;
				break;
			case PROP_DEFS:
				// Definitions may differ as long as both panels have the same set of trace keys.
				if(!Objects.equals(this.defs, rhs.defs)&&!this.defs.keySet().equals(rhs.defs.keySet()))return false;
				break;
			default:
				if(!Objects.equals(getProperty(i),rhs.getProperty(i)))return false;
				break;
			}
		}
		return true;	
	}

	/**
	 * Hue range for the spectral fill, kept as two fixed values; a changed range needs a new
	 * instance.
	 */
	public static class Spectrum{
		public final float sfHueLeft, sfHueRight;
		Spectrum(){
			this(0,1);
		}
		public Spectrum(float sfHueLeft, float sfHueRight) {
			// Both hues must lie in 0 to 1, so the default is the full range 0 to 1.
			if(sfHueLeft<0||sfHueLeft>1||sfHueRight<0||sfHueRight>1)throw new IllegalArgumentException("Illegal spectrum hues: "+sfHueLeft+","+sfHueRight);
			this.sfHueLeft = sfHueLeft;
			this.sfHueRight = sfHueRight;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final Spectrum other = (Spectrum) obj;
			// Compares bit patterns, in step with hashCode below.
			if (Float.floatToIntBits(this.sfHueLeft) != Float.floatToIntBits(other.sfHueLeft)) {
				return false;
			}
			if (Float.floatToIntBits(this.sfHueRight) != Float.floatToIntBits(other.sfHueRight)) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			int hash = 7;
			hash = 53 * hash + Float.floatToIntBits(this.sfHueLeft);
			hash = 53 * hash + Float.floatToIntBits(this.sfHueRight);
			return hash;
		}

	}

}
