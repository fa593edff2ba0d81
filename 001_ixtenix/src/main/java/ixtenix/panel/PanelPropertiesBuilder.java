package ixtenix.panel;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import ixtenix.core.ChartBlock;
import ixtenix.core.SchemeBlock;
import ixtenix.panel.panelIGDScheme.PanelIGDSchemeProperties;

import model2_1.AgeCurve;
import model2_1.CompositeStandard;
import model2_1.EnvScheme;
import model2_1.IGDScheme;
import model2_1.SBdb;
import model2_1.TxGroupSet;
import model2_1.Userdef;

/* IGDscheme, CmpStd, Synonymy & Environmental schemes are extremely large
 * objects. Only their IDs are held here and they are allowed to be null.
 */
public class PanelPropertiesBuilder {

    private final PanelType type;
    private final String props;

    /**
     * A null ID means no object is loaded, and build() passes null on to the properties
     * constructor. The setters map any ID of 0 or less to null.
     */
    private Integer schID;
    private Integer cmpStdID;
    private Integer envSchID;
    private Integer grpSetID;
    private Integer ageCurveID;

    /* This is only needed for depth-age and subsidence panels
     * but is allowed to be null otherwise.
     */
    private ChartBlock mbrBlock;

    /**
     * Unlike the other IDs, this one uses 0 rather than null to mean unset.
     */
    private int synSchID=0;

    /* Inner panels, only used by taxon panels.
     */
    private LinkedList<PanelTaxonOcc> txInnerPanels;

    private HashSet<Userdef> analysts;

    private LinkedHashMap<String, String> logDef;


    /** Called when properties are read from chart.
     * The construction of actual properties objects is deferred until all other
     * database information, such as the color scheme has been read.
     */
    public PanelPropertiesBuilder(PanelType type, String props) {
	this.type = type;
	this.props = props;
    }


    /** Build the panel properties from the given database */
    public PanelProperties build(SBdb sbdb) throws SQLException {
	/* Preload any large objects such as the Composite Standard that may be
	 * used for multiple properties over multiple panels!
	 */
	IGDScheme scheme = schID!=null ? sbdb.getIGDScheme(schID) : null;
	// Each object is loaded at most once per build and then shared among the properties built from
	// it.
	CompositeStandard cmpStd = cmpStdID!=null ? sbdb.getCompositeStandard(cmpStdID) : null;
	EnvScheme envScheme = envSchID!=null ? sbdb.getEnvScheme(envSchID) : null;
	TxGroupSet txGroupSet = grpSetID!=null ? sbdb.getTxGroupSet(grpSetID) : null;
	AgeCurve ageCurve = ageCurveID!=null ? sbdb.getAgeCurve(ageCurveID) : null;

	switch (type) {

	    // Scheme
	    case SEQUENCE:
	    case BIOSCHEME:
	    case MAGNETOSCHEME:
	    case CHRONOSCHEME:
		// These panel types cannot work without a scheme, so a missing one fails loudly.
		// LITHOSCHEME and SQPICK accept null instead.
		if (scheme==null) throw new IllegalStateException("No scheme for IGDScheme panel. Scheme ID: "+schID);
		return new PanelIGDSchemeProperties(scheme, (float)scheme.getMinAge(), (float)scheme.getMaxAge(), props);
	    case LITHOSCHEME:
		return new PanelLithostratSchemeProperties(scheme, props);
	    case CMPSTD:
		if (cmpStd==null) throw new IllegalStateException("No composite for Composite Standard panel, cmpStdID="+cmpStdID);
		// Fall through: composite standard panels use event properties
	    case EVENT:
		return new PanelEventsProperties(props, sbdb, cmpStd, type);
	    case SQPICK:
		return new PanelSequencesProperties(props, scheme, type);
	    case SURFACE:
		if (scheme==null) throw new IllegalStateException("No sequence scheme for surfaces panel");
		return new PanelSequencesProperties(props, scheme, type);

	    // Zones
	    case CHRONOZONE:
	    case MICROZONE:
	    case PALYZONE:
	    case MACROZONE:
	    case NANNOZONE:
	    case LITHOZONE:
		return new PanelZonesProperties(props, type);

	    // Lithology
	    case SAMPLELITH:
		return new PanelSampleLithologyProperties(props);
	    case INTLITH:
		return new PanelIntLithProperties(props);

	    // Stratigraphic Section panels
	    case DEPTHAGE:
	    case SUBSIDENCE:
		// The cast fails with ClassCastException if mbrBlock is not a SchemeBlock. A null mbrBlock
		// passes through the cast as null.
		return new PanelWellDepthAgeProperties(sbdb, type, (SchemeBlock)mbrBlock, cmpStd, scheme, envScheme, props);
	    case ACCUMRATE:
		return new PanelAccumulationRateProperties(props);

	    // Taxon panels
	    case PALY:
	    case MICRO:
	    case MACRO:
	    case NANNO:
		return new PanelTaxonGroupProperties(type, sbdb, props, txInnerPanels, synSchID, txGroupSet, analysts);
	    case RANGE:
		return new PanelRangeProperties(sbdb, props, cmpStd, txGroupSet);

	    // Structure panels
	    case CASING:
		return new PanelCasingProperties(props);
	    case CORES:
		return new PanelCoresProperties(props);
	    case MARKERS:
		return new PanelMarkersProperties(props);
	    case COREIMAGES:
		return new PanelCoreImagesProperties(props);

	    // Logging panels
	    case WLOG:
		return new PanelWirelineLogProperties(props, logDef);
	    case VS:
		return new PanelWellVSProperties(sbdb, props, scheme, logDef);
	    case CHROMALOG:
		return new PanelChromalogProperties(props);
	    
	    // Simple unique panels
	    case SCALE:
		return new PanelScaleProperties(props);
	    case BLANK:
		return new PanelBlankProperties(props);
	    case AGECURVE:
		return new PanelAgeCurveProperties(ageCurve, props);
	    case ENV:
		return new PanelEnvProperties(props, envScheme, getAnalystStrings());
	    case INTCOM:
		return new PanelIntcomsProperties(props);
	    case SAMPLES:
		return new PanelSamplesProperties(props);
	    case BIOCOMS:
		return new PanelBiocomsProperties(props, getAnalystStrings());

	    // Unlisted types drop out of the switch and reach the exception below.
	    default:
	}
	throw new IllegalArgumentException("Unexpected panel type: "+type);
    }

    /* Optional parameters for passing in schemes that
     * are used in many places!
     */
    public void schID(int schID) { this.schID = schID>0 ? schID : null; }
    public void cmpStdID(int cmpStdID) { this.cmpStdID = cmpStdID>0 ? cmpStdID : null; }
    public void envSchID(int envSchID) { this.envSchID = envSchID>0 ? envSchID : null; }
    public void grpSetID(int grpSetID) { this.grpSetID = grpSetID>0 ? grpSetID : null; }
    /**
     * Values of 0 or less are all normalised to 0.
     */
    public void synSchID(int synSchID) { this.synSchID = synSchID>0 ? synSchID : 0; }
    public void ageCurveID(int ageCurveID) { this.ageCurveID = ageCurveID>0 ? ageCurveID : null; }
    public void mbrBlock(ChartBlock mbrBlock) { this.mbrBlock = mbrBlock; }
    /**
     * Analysts are held in a set, so adding the same Userdef twice has no effect, and iteration
     * order is not guaranteed.
     */
    public void analyst(Userdef analyst) { if(analysts==null) analysts=new HashSet<>(); analysts.add(analyst); }
    public void logDef(String abr, String abbrDef) {
	// A LinkedHashMap keeps the definitions in insertion order. A repeated abbreviation replaces
	// its earlier definition but keeps its original position.
	if (logDef==null) logDef = new LinkedHashMap<>();
	logDef.put(abr, abbrDef);
    }

    private Collection<String> getAnalystStrings() {
	// This returns null rather than an empty list when no analysts were given.
	if (null==analysts || analysts.isEmpty()) return null;
	LinkedList<String> analystStrings = new LinkedList<>();
	for (Userdef analyst: analysts) {
	    analystStrings.add(analyst.getAbr());
	}
	return analystStrings;
    }


    public void innerPanel(PanelTaxonOcc occ) {
	// Non-taxon types are rejected, failing only when assertions are enabled and being silently
	// ignored otherwise.
	if (!PanelType.isTaxonPanel(type)) {
	    assert(false);
	    return; // Do nothing for other types
	}
	// The first occurrence only creates the list, so sharing is checked from the second one on.
	if (txInnerPanels==null) {
	    txInnerPanels = new LinkedList<>();
	} else if (occ.isDefault()) {
	    /* Determine whether there is a panel of this type already defined.
	     * If so, store the new one with the old ones rather than create a new
	     * properties object.
	     * Note that specialised occurrence panels may not use default
	     * properties for all panels of this type?
	     */
	    for (PanelTaxonOcc o: txInnerPanels) {
		if (o.type==occ.type && o.isDefault()) {
		    assert(o.getProperties().equals(occ.getProperties()));
		    // Default occurrences of the same type share one properties object, so changing it
		    // affects all of them.
		    occ.setPropertiesObj(o.getProperties());
		    break;
		}
	    }
	}
	txInnerPanels.add(occ);
    }

    /* Handle all allowed schemes uniformly by storing the ID
     * of whichever scheme type is given.
     */
    public PanelPropertiesBuilder schemeObject(Object scheme) {
	// Other object types are silently ignored.
	if (scheme instanceof IGDScheme) schID(((IGDScheme)scheme).getID());
	else if (scheme instanceof CompositeStandard) cmpStdID(((CompositeStandard)scheme).getStdID());
	else if (scheme instanceof AgeCurve) ageCurveID(((AgeCurve)scheme).getCurveID());
	return this;
    }

}
