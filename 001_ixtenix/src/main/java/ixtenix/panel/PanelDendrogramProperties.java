/*
 * Holds the settings of a dendrogram panel on top of the taxon filters kept by
 * PanelTaxonPropertiesBase, and exposes them to a property table as numbered rows. Each PROP_
 * constant is a row index shared by propNames, getProperty, setProperty, getPropertyClass and
 * showRow. setProperty validates each value and reports whether anything actually changed. The
 * settings are saved as a pipe-separated string by getPropertiesString and read back by decode,
 * whose field positions follow their own order rather than the row numbers. equals, hashCode and
 * isSimilarTo decide when two instances count as the same settings or as close enough to share.
 */
package ixtenix.panel;

import java.awt.Color;
import java.util.Objects;
import java.util.Set;

import javax.swing.JSlider;

import model2_1.TaxonOcc;
import model2_1.TxGroup;

import util.ColourUtils;

public class PanelDendrogramProperties extends PanelTaxonPropertiesBase {
	// Additional to PanelTaxonPropertiesBase
	boolean constrained = true;
	boolean clusterWellList = false;
	boolean convertToProportions = true;
	float panelWidth = 70;
	boolean drawShading = true;
	/**
	 * setShadingCutoff only accepts 0 to 1 inclusive, but decode stores whatever value the saved
	 * string holds.
	 */
	float shadingCutoff = 0.5f;
	/**
	 * Like shadingCutoff, this is kept in 0 to 1 by its setter but not by decode.
	 */
	float unconstrainedColourSaturation = 0.8f;
	
	
	Color shadingColour = new Color(220,220,220);
	
	@Override
	public PanelTaxonPropertiesBase createCopy() {
		return new PanelDendrogramProperties(this);
	}
	
	/**
	 * inputData and transformation have no property row and are not written by
	 * getPropertiesString. They are only carried by the copy constructor and compared in equals
	 * and hashCode.
	 */
	enum InputData {COUNT, PERCENTAGE};
	InputData inputData = InputData.COUNT;
	enum Transformation {NONE, SQRT, STDISEVARS, NRMLISESAMPS};
	Transformation transformation = Transformation.SQRT;
	boolean inheritFilterColours = false;

	boolean excludeBarren = false;
	
	/**
	 * setMaxClusterColours keeps this in the range 3 to 200.
	 */
	int maxClusterColours = 10;

	PanelWirelineLogProperties.Spectrum spectrum = new PanelWirelineLogProperties.Spectrum();
	/**
	 * setClusterSymbolHeight keeps this in the range 2 to 100.
	 */
	int clusterSymbolHeight = 5;
	
	/**
	 * There are 21 row indices, numbered 0 to 20. Each must equal the position of its label in
	 * propNames and its entry in getPropertyClass.
	 */
	private static final int PROP_RW = 0, PROP_CV = 1, PROP_Q = 2, 
			PROP_EXCL_GRP = 3,  
			PROP_SUBTYPES = 4, 
			PROP_MIN_COUNT = 5, 
			PROP_SPLITS = 6, 
			PROP_NORMAL = 7,
			PROP_NORMAL_WEIGHT = 8, 
			PROP_EXCLUDE_BARREN = 9, 
			PROP_PANELWIDTH = 10, 
			PROP_CONSTRAINED = 11, 
			PROP_SHADING = 12, 
			PROP_SHADINGCUTOFF = 13, 
			PROP_SHADING_COLOUR = 14, 
			PROP_INHERIT_COLOURS = 15, 
			PROP_MAX_CLUSTER_COLOURS = 16, 
			PROP_SPECTRUM = 17, 
			PROP_CLUSTER_COLOUR_SATURATION = 18, 
			PROP_CLUSTER_SYMBOL_HEIGHT = 19, 
			PROP_WELLIST = 20;
	
	/**
	 * The labels are in row order, and the array length is what getnProps reports.
	 */
	private static final String[] propNames = {"Situation (In-situ/Rw)", "Caving", "Identification (Positive/?)", 
			"Exclude group", "Include sub-types",  "Minimum count", 
			"Split factors", "Normalise weights", "Normal weight (g)", 
			"Exclude barren samples",
			"Panel width", "Depth constrained", 
			"Shading", "Shading cutoff", "Default shading colour", 
			"Inherit colours", "Max no. cluster colours",   
			"Spectrum", "Colour density", "Cluster block thickness",
			"All sections in project"};

	/**
	 * These are the rows that begin a titled section. The entry at the same position in titleNames
	 * names each section, so the two arrays must stay the same length.
	 */
	private static final int[]     titleRows = {0, PROP_PANELWIDTH};
	private static final String[]  titleNames = {"Data", "Clustering column"};
	
	/**
	 * There is one slot per row, and any row not filled in the static block below stays null.
	 */
	private static final String[] TOOLTIP_TEXT = new String[PanelDendrogramProperties.propNames.length];

	static {
		TOOLTIP_TEXT[PanelDendrogramProperties.PROP_EXCLUDE_BARREN] = "Exclude barren samples so they are ignored, rather than counted as samples with zero counts";
		TOOLTIP_TEXT[PanelDendrogramProperties.PROP_SHADING] = "Shade the portion of dendrogram below the shding cutoff level";
		TOOLTIP_TEXT[PanelDendrogramProperties.PROP_CONSTRAINED] = "Perform clustering by clustering samples which are next to each other: otherwise cluster similar samples at any depth";
		TOOLTIP_TEXT[PanelDendrogramProperties.PROP_MAX_CLUSTER_COLOURS] = "For unconstraned clusters, the maximum number of distinct colour classes to use";
		TOOLTIP_TEXT[PanelDendrogramProperties.PROP_SPECTRUM] = "Colour spectrum used by the unconstrained clusters";
		
		TOOLTIP_TEXT[PanelDendrogramProperties.PROP_WELLIST] = "For PROJECT well blocks only - Clusters apply to all depths for all wells in project";
	}
	
	/**
	 * With a null string every field keeps its declared default. Otherwise decode overwrites only
	 * the fields present in the string.
	 */
	PanelDendrogramProperties(String props) {
		super();
		if (props != null) {
			decode(props);
		}
	}

	/**
	 * Backs createCopy. The Color and Spectrum objects are assigned by reference, so the copy and
	 * rhs point at the same instances.
	 */
	private PanelDendrogramProperties(PanelDendrogramProperties rhs) {
		super(rhs);
		inputData = rhs.inputData;
		transformation = rhs.transformation;
		constrained = rhs.constrained;
		convertToProportions = rhs.convertToProportions;
		panelWidth = rhs.panelWidth;
		drawShading = rhs.drawShading;
		shadingColour = rhs.shadingColour;
		shadingCutoff = rhs.shadingCutoff;
		inheritFilterColours = rhs.inheritFilterColours;
		excludeBarren = rhs.excludeBarren;
		constrained = rhs.constrained;
		maxClusterColours = rhs.maxClusterColours;
		spectrum = rhs.spectrum;
		clusterSymbolHeight = rhs.clusterSymbolHeight;
		clusterWellList = rhs.clusterWellList;
		unconstrainedColourSaturation = rhs.unconstrainedColourSaturation;
	}

	/**
	 * Always throws. Persistence goes through getPropertiesString and the String constructor.
	 */
	@Override
	public String getPrefs() {
		throw new UnsupportedOperationException("Call to redundant getPrefs in PanelDendrogramPropereties");
	}

	/**
	 * Each index into the '|'-split string picks one field, in the order written by
	 * getPropertiesString. A shorter string leaves the later fields at their current values. A
	 * non-numeric field makes parseInt or parseFloat throw NumberFormatException, which aborts the
	 * rest of the decoding.
	 */
	private void decode(String props) {
		String[] splits = props.split("\\|");
		for (int i = 0; i < splits.length; i++) {
			switch (i) {
				case 0:
					// The tri-state is encoded as 1 for null, 2 for true and any other number for
					// false. For example, "0" sets includeRw to false.
					int rwInt = Integer.parseInt(splits[i]);
					includeRw = rwInt == 1 ? null : rwInt == 2;
					break;
				case 1:
					int cvInt = Integer.parseInt(splits[i]);
					includeCv = cvInt == 1 ? null : cvInt == 2;
					break;
				case 2:
					int qInt = Integer.parseInt(splits[i]);
					includeQ = qInt == 1 ? null : qInt == 2;
					break;
				// Field 3 is always written empty and has no case here, so it is skipped.
				case 4:
					panelWidth = Float.parseFloat(splits[i]);
					break;
				case 5:
					drawShading = Integer.parseInt(splits[i]) == 1;
					break;
				case 6:
					shadingCutoff = Float.parseFloat(splits[i]);
					break;
				case 7:
					inheritFilterColours = Integer.parseInt(splits[i]) == 1;
					break;
				case 8:
					thresholdCount = Integer.parseInt(splits[i]);
					break;
				case 9:
					excludeBarren = Integer.parseInt(splits[i]) == 1;
					break;
				case 10:
					constrained = Integer.parseInt(splits[i]) == 1;
					break;
				case 11:
					maxClusterColours = Integer.parseInt(splits[i]);
					break;
				case 12:
					// The spectrum is stored as "left,right" hue values. Anything without exactly
					// two comma-separated parts leaves the current spectrum in place.
					String[] limits = splits[i].split(",");
					if (limits.length == 2) {
						float l = Float.parseFloat(limits[0]);
						float r = Float.parseFloat(limits[1]);
						spectrum = new PanelWirelineLogProperties.Spectrum(l,  r);
					}
					break;
				case 13:
					clusterSymbolHeight = Integer.parseInt(splits[i]);
					break;
				case 14:
					clusterWellList = Integer.parseInt(splits[i]) == 1;
					break;
				case 15:
					// This reads back the text produced by ColourUtils.getColourString in
					// getPropertiesString.
					shadingColour = ColourUtils.getColour(splits[i]);
					break;
				case 16:
					unconstrainedColourSaturation = Float.parseFloat(splits[i]);
					break;
				case 17:
					useSplits = Integer.parseInt(splits[i]) == 1;
					break;
				case 18:
					normaliseWeight = Integer.parseInt(splits[i]) == 1;
					break;
				case 19:
					normalWeight = Float.parseFloat(splits[i]);
					break;
			}
		}
	}
	
	@Override
	public int hashCode() {
		// Each field is folded in with multiplier 41. Every field hashed here is also compared in
		// equals, so equal objects hash alike even though maxClusterColours and
		// clusterSymbolHeight are left out of the hash. floatToIntBits makes the float fields
		// agree with the bitwise comparison in equals.
		int hash = 5;
		hash = 41 * hash + super.hashCode();
		hash = 41 * hash + (this.constrained ? 1 : 0);
		hash = 41 * hash + (this.convertToProportions ? 1 : 0);
		hash = 41 * hash + Float.floatToIntBits(this.panelWidth);
		hash = 41 * hash + (this.drawShading ? 1 : 0);
		hash = 41 * hash + Float.floatToIntBits(this.shadingCutoff);
		hash = 41 * hash + (this.inputData != null ? this.inputData.hashCode() : 0);
		hash = 41 * hash + (this.transformation != null ? this.transformation.hashCode() : 0);
		hash = 41 * hash + (this.inheritFilterColours ? 1 : 0);
		hash = 41 * hash + (this.excludeBarren ? 1 : 0);
		hash = 41 * hash + (this.clusterWellList ? 1 : 0);
		hash = 41 * hash + Objects.hashCode(this.spectrum);
		hash = 41 * hash + (this.shadingColour != null ? this.shadingColour.hashCode() : 0);
		hash = 41 * hash + Float.floatToIntBits(this.unconstrainedColourSaturation);
		return hash;
	}
	
	@Override
	public boolean equals(Object obj) {
		// The instanceof test also turns away null.
		if (!(obj instanceof PanelDendrogramProperties)) {
			return false;
		}
		PanelDendrogramProperties rhs = (PanelDendrogramProperties)obj;
		// The base-class filters are compared first, before any dendrogram field.
		if (!super.equals(rhs)) {
			return false;
		}
		PanelDendrogramProperties other = (PanelDendrogramProperties)obj;
		if (constrained != other.constrained) {
			return false;
		}
		if (convertToProportions != other.convertToProportions) {
			return false;
		}
		// The floats are compared by bit pattern, so NaN equals NaN while 0.0f and -0.0f differ.
		if (Float.floatToIntBits(panelWidth) != Float.floatToIntBits(other.panelWidth)) {
			return false;
		}
		if (drawShading != other.drawShading) {
			return false;
		}
		if (!shadingColour.equals(rhs.shadingColour)) {
			return false;
		}
		if (Float.floatToIntBits(shadingCutoff) != Float.floatToIntBits(other.shadingCutoff)) {
			return false;
		}
		if (inputData != other.inputData) {
			return false;
		}
		if (transformation != other.transformation) {
			return false;
		}
		if (inheritFilterColours != other.inheritFilterColours) {
			return false;
		}
		if (excludeBarren != other.excludeBarren) {
			return false;
		}
		if (maxClusterColours != other.maxClusterColours) {
			return false;
		}
		if (!spectrum.equals(other.spectrum)) {
			return false;
		}
		if (clusterSymbolHeight != other.clusterSymbolHeight) {
			return false;
		}
		if (clusterWellList != other.clusterWellList) {
			return false;
		}
		if (Float.floatToIntBits(unconstrainedColourSaturation) != Float.floatToIntBits(other.unconstrainedColourSaturation)) {
			return false;
		}
			return true;
	}

	
	@Override
	public String getPropertiesString() {
		String props;
		// Serialised field order matches decode(), not the property row order
		String[] data = new String[20];
		// The tri-state is written as null → 1, true → 2, false → 0, which is the inverse of
		// decode. For example, includeRw = true writes "2".
		data[PROP_RW]           = (includeRw == null ? 1 : includeRw ? 2 : 0) + "";
		data[PROP_CV]           = (includeCv == null ? 1 : includeCv ? 2 : 0) + "";
		data[PROP_Q]            = (includeQ == null ? 1 : includeQ ? 2 : 0) + "";
		// This empty placeholder keeps every later field at the position decode expects.
		data[PROP_EXCL_GRP]     = "";
		
		data[4]    = panelWidth + "";
		data[5] = (drawShading ? 1 : 0) + "";
		data[6] = shadingCutoff + "";
		data[7] = (inheritFilterColours ? 1 : 0) + "";
		
		data[8] = thresholdCount + "";
		
		data[PROP_EXCLUDE_BARREN     ] = (excludeBarren ? 1 : 0) + "";
		data[10] = (constrained ? 1 : 0) + "";
		data[11] = maxClusterColours + "";
		// Written as "left,right" to match the two-part split in decode.
		data[12] = spectrum.sfHueLeft + "," + spectrum.sfHueRight;
		data[13] = clusterSymbolHeight + "";
		data[14] = (clusterWellList ? 1 : 0) + "";
		data[15] = ColourUtils.getColourString(shadingColour);
		data[16] = this.unconstrainedColourSaturation + "";
		data[17]     = (useSplits ? 1 : 0) + "";
		data[18]     = (normaliseWeight ? 1 : 0) + "";
		data[19] = normalWeight + "";
		
		// Every field is followed by '|', so the string ends with a separator, as in
		// "2|1|0||70.0|1|…|". String.split in decode drops that trailing empty piece but keeps the
		// empty field 3.
		props = "";
		for (String string : data) {
			props = props + string + "|";
		}
		
		return props;
	}
	

	@Override
	public int getnProps() {
		return propNames.length;
	}

	@Override
	public String getPropertyName(int nProp) {
		// nProp must be 0 to 20, because there is no bounds check.
		return propNames[nProp];
	}

	@Override
	public Object getProperty(int nProp) {
		switch (nProp) {
			case PROP_RW:
				// A stored null means either value is accepted and is shown as null. true maps to
				// the qualified enum value and false to the other one.
				return includeRw == null ? null : includeRw ? TaxonOcc.Situation.RW : TaxonOcc.Situation.INSITU;
			case PROP_CV:
				return includeCv == null ? null : includeCv ? TaxonOcc.Caving.CAVED : TaxonOcc.Caving.NOTCAVED;
			case PROP_Q:
				return includeQ == null ? null : includeQ ? TaxonOcc.Identification.Q : TaxonOcc.Identification.POSITIVE;

			case PROP_EXCL_GRP: 
				return exclGroup;
			case PROP_SUBTYPES:
							return subTypes;  
			case PROP_MIN_COUNT:		
				return thresholdCount;
			case PROP_SPLITS:
				return useSplits;
			case PROP_NORMAL:
				return normaliseWeight;
			case PROP_NORMAL_WEIGHT:
				return normalWeight;
				
				case PROP_EXCLUDE_BARREN:
				return excludeBarren;
				
			// Dendro specific
			case PROP_PANELWIDTH : return panelWidth;
			case PROP_CONSTRAINED : return constrained;
			case PROP_SHADING : return drawShading;
			case PROP_SHADINGCUTOFF : return shadingCutoff;
			case PROP_SHADING_COLOUR : return shadingColour;
			case PROP_INHERIT_COLOURS : return inheritFilterColours;
			case PROP_MAX_CLUSTER_COLOURS : return maxClusterColours;
			case PROP_SPECTRUM : return spectrum;
			case PROP_CLUSTER_COLOUR_SATURATION : return unconstrainedColourSaturation;
			case PROP_CLUSTER_SYMBOL_HEIGHT : return clusterSymbolHeight;
			case PROP_WELLIST : return clusterWellList;
			// Unknown rows return null, which setProperty then treats like an unset value.
			default :
				return null;
		}
	}

	@Override
	public boolean setProperty(int nProp, Object prop) {
		
		// Nothing to do if the value is unchanged
		if (!(getProperty(nProp) == null ^ prop == null) && (getProperty(nProp) == null || getProperty(nProp).equals(prop))) {
			return false;
		}
		float f;
		
		switch (nProp) {
			case PROP_RW:
				// The enum is turned back into the tri-state through isQualified, and null
				// restores the "either" state.
				TaxonOcc.Situation s = (TaxonOcc.Situation)prop;
				includeRw  = s == null ? null : s.isQualified();
				break;
			case PROP_CV:
				TaxonOcc.Caving c = (TaxonOcc.Caving)prop;
				includeCv  = c == null ? null : c.isQualified();
				break;
			case PROP_Q:
				TaxonOcc.Identification q = (TaxonOcc.Identification)prop;
				includeQ  = q == null ? null : q.isQualified();
				break;

			case PROP_EXCL_GRP: 
						exclGroup = (TxGroup)prop;    
				break;
			case PROP_SUBTYPES:
						subTypes = (Set<TxGroup>)prop;  
				break;
			case PROP_MIN_COUNT:	
						// Integers are taken as they are. Anything else is parsed from its text.
						thresholdCount = prop instanceof Integer ? (Integer)prop : Integer.parseInt(prop == null ? "" : prop.toString());
				break;
			case PROP_SPLITS:		
				useSplits      = (Boolean)prop;
				break;
			case PROP_NORMAL:		
				normaliseWeight         = (Boolean)prop;
				break;
			case PROP_NORMAL_WEIGHT:
				if (prop instanceof Float) {
					f = (Float)prop;
				}
				else {
					f = Float.parseFloat(prop.toString());
				}
				// Weights below 0.1 are rejected, and so are changes smaller than 0.1. For
				// example, with normalWeight 10.0, 10.05 returns false and 10.2 is stored.
				if (f < 0.1 || Math.abs(f - normalWeight) < .1) {
					return false;
				}
				else {
					normalWeight = f;
				}
				break;
			case PROP_EXCLUDE_BARREN:
				excludeBarren         = (Boolean)prop;
				break;
				
			// Dendro specific
			case PROP_PANELWIDTH : 
				// These cases return straight from the helper, so its false result for a rejected
				// value reaches the caller.
				if (prop instanceof Float) {
					return setPanelWidth((float)prop);
				}
				else {
					return setPanelWidth(Float.parseFloat(prop.toString()));
				}
			case PROP_CONSTRAINED : 
					constrained = (Boolean)prop; 
				break;
			case PROP_SHADING : 
					drawShading = (Boolean)prop; 
				break;
			case PROP_SHADINGCUTOFF : 
				return setShadingCutoff(prop instanceof Float ? (float)prop : Float.parseFloat(prop.toString()));
			case PROP_SHADING_COLOUR : 
					shadingColour = (Color)prop; 
				break;
			case PROP_INHERIT_COLOURS : 
					inheritFilterColours = (Boolean)prop; 
				break;
			case PROP_MAX_CLUSTER_COLOURS :
				// The value is parsed from its text so that Integer and String input both work.
				return setMaxClusterColours(Integer.parseInt(prop.toString()));
			case PROP_SPECTRUM : 
					spectrum = (PanelWirelineLogProperties.Spectrum)prop; 
				break; 
			case PROP_CLUSTER_COLOUR_SATURATION : 
				return setUnconstrainedColourSaturation(prop instanceof Float ? (float)prop : Float.parseFloat(prop.toString()));
			case PROP_CLUSTER_SYMBOL_HEIGHT : 
				return setClusterSymbolHeight(Integer.parseInt(prop.toString()));
			case PROP_WELLIST : 
					clusterWellList = (Boolean)prop; 
				break;
		}
		return true;
	}
	
	@Override
	public boolean showRow(int row) {
		// A row's visibility depends on other settings. The normal-weight row follows
		// normaliseWeight, the shading rows show only when clustering is constrained, and the
		// cluster-colour rows only when it is not.
		switch (row) {
			case PROP_NORMAL_WEIGHT:
				return normaliseWeight;
			case PROP_SHADINGCUTOFF:
			case PROP_SHADING :
			case PROP_SHADING_COLOUR :
			case PROP_INHERIT_COLOURS :
				return constrained;
			case PROP_MAX_CLUSTER_COLOURS :
			case PROP_SPECTRUM : 
			case PROP_CLUSTER_COLOUR_SATURATION : 
			case PROP_CLUSTER_SYMBOL_HEIGHT : 
			case PROP_WELLIST : 
				return !constrained;
			default:
				return true;
		}
	}
	
	
	/**
	 * Both widths are truncated to int before comparing. From 70.0, a new width of 71.9 gives a
	 * difference of 1 and is rejected, while 72.0 gives 2 and is stored.
	 */
	private boolean setPanelWidth(float panelWidth) {
		if (panelWidth > 10 && Math.abs((int)this.panelWidth - (int)panelWidth) > 1) { // Ignore widths of 10 or less and changes of a pixel or so
			this.panelWidth = panelWidth;
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Values outside 3 to 200 leave the field unchanged and return false.
	 */
	private boolean setMaxClusterColours(int max) {
		if (max < 3 || max > 200) {
			return false;
		}
		else {
			maxClusterColours = max;
			return true;
		}
	}
	
	/**
	 * Heights outside 2 to 100 leave the field unchanged and return false.
	 */
	private boolean setClusterSymbolHeight(int h) {
		if (h < 2 || h > 100) {
			return false;
		}
		else {
			this.clusterSymbolHeight = h;
			return true;
		}
	}	
	
	/**
	 * The bounds are inclusive, so both 0 and 1 are accepted.
	 */
	private boolean setShadingCutoff(float cutoff) {
		if (cutoff < 0 || cutoff > 1) {
			return false;
		}
		else {
			shadingCutoff = cutoff;
			return true;
		}
	}
	
	/**
	 * The bounds are inclusive, as for setShadingCutoff.
	 */
	private boolean setUnconstrainedColourSaturation(float sat) {
		if (sat < 0 || sat > 1) {
			return false;
		}
		else {
			unconstrainedColourSaturation = sat;
			return true;
		}
	}
	
	@Override
	public Class<?> getPropertyClass(int nProp) {
		// The numbers are the PROP_ row indices. For example, 13 and 18 (shading cutoff and colour
		// density) report JSlider, while 8 and 10 (normal weight and panel width) report Float.
		switch(nProp) {
			case 0: return TaxonOcc.Situation.class;
			case 1: return TaxonOcc.Caving.class;
			case 2: return TaxonOcc.Identification.class;
			case 3: return TxGroup.class;
			case 4: return Integer[].class;  
			case 5: case 16 : case 19 : return Integer.class; //  PROP_MIN_COUNT case 
			case 6 : case 7 : case 9 : case 11 : case 12 : case 15 : case 20 :
				return Boolean.class;
			case 8 : case 10 : 
				return Float.class;
			case 13 : case 18 : 
				return JSlider.class;
			case 14 :
				return Color.class;
			case 17 :
				return PanelWirelineLogProperties.Spectrum.class;
			default:
				return null;
		}
	}
	
	@Override
	public int[] getTitleRows() {
		return titleRows;
	}

	@Override
	public String getTitleName(int titleNo) {
		// Anything outside 0 to titleNames.length - 1 returns null rather than throwing.
		if (titleNo < 0 || titleNo > titleNames.length - 1) {
			return null;
		}
		else {
			return titleNames[titleNo];
		}
	}

	@Override
	public PanelProperties copy() {
		// Always throws. createCopy is the copying route these properties support.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void copy(PanelProperties pp) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
 /**
  * Returns true if two dendrogram properties are the similar
  * enough to be shared between instances from desimilar
  * block or panel types eg original and selected.
  * 
  * Properties not handled explicitly are required to be equal.
  * @param comp
  * @return 
  */ 
	@Override
	public boolean isSimilarTo(PanelProperties comp) {
		if (!(comp instanceof PanelDendrogramProperties)) {
			return false;
		}
		// Exact equality settles the answer at once, before the tolerant per-row checks.
		if (this.equals(comp)) {
			return true;
		}
		
		PanelDendrogramProperties rhs = (PanelDendrogramProperties)comp;
		// Only values reachable as property rows are compared here, so inputData, transformation
		// and convertToProportions are not checked on this path.
		for (int i = 0; i < getnProps(); i++) {
			switch (i) {
				case PROP_PANELWIDTH : 
					// Widths within 3 of each other count as similar. For example, 70 and 73 pass,
					// while 70 and 73.5 fail.
					if (Math.abs(panelWidth - rhs.panelWidth) > 3) {
						return false;
					}
					break;
				case PROP_SHADINGCUTOFF : 
					// Cutoffs within 0.2 match, so 0.5 and 0.65 are similar.
					if (Math.abs(shadingCutoff - rhs.shadingCutoff) > 0.2) {
						return false;
					}
					break;
				case PROP_CONSTRAINED : 
					if (constrained != rhs.constrained) {
						return false;
					}
				case PROP_CLUSTER_COLOUR_SATURATION : 
					if (Math.abs(unconstrainedColourSaturation - rhs.unconstrainedColourSaturation) > 0.2) {
						return false;
					}
					break;					
				default :  // Default is to require equality
					// Every other row must be equal as returned by getProperty, with null matching
					// only null.
					if (!Objects.equals(getProperty(i), rhs.getProperty(i))) {
						return false;
					}
			}
		}
		return true;
	}
}
