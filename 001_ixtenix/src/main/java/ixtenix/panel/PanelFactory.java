package ixtenix.panel;

import java.sql.SQLException;

import ixtenix.core.ChartBlock;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SchemeBlock;
import ixtenix.core.WellBlock;
import ixtenix.panel.panelIGDScheme.PanelIGDScheme;

import util.SBException;

/**
 * Factory creating the chart panel matching the panel type of a template.
 */
public class PanelFactory {
	/**
	 * Only static factory methods; no instances.
	 */
	private PanelFactory(){}
	
	/**Create a new panel linked to an occurrence chart
	 * 
	 * @param block the chart block
	 * @param template the template describing the type of data to display
	 * @param occ the occurrence chart linked to this panel
	 * @param schID if the panel displays biozones, the alt scheme ID
	 * @return the chart panel
	 * @throws SQLException if an SQL error is encountered
	 * @throws SBException if an unexpected error is encountered
	 */
	public static SBPanel createPanel(ChartBlock block, PanelTemplate template, PanelOcc occ, int schID) throws SQLException, SBException{
		assert(template!=null);
		// The casts below rely on this check: well-only types cast the block to WellBlock and
		// scheme types to SchemeBlock, so a mismatched block fails with a ClassCastException when
		// assertions are off.
		assert(template.getType().canPlot(block.getBlockType()));
		
		switch (template.getType()) {
		case SCALE:
			return new PanelScale(template,block,occ);

		case SAMPLES:
			return new PanelSamples(template,(WellBlock)block,occ);
			
		case BIOCOMS:
			return new PanelBiocoms(template,(WellBlock)block,occ);
		
		case SQPICK:
			return new PanelSQPicks(template,(WellBlock)block,occ);
			
		case SURFACE:
			return new PanelSurfaces(template, (SchemeBlock)block,occ);
			
		case CHRONOSCHEME:
		case BIOSCHEME:
		case SEQUENCE:
		case MAGNETOSCHEME:
			return new PanelIGDScheme(template, (SchemeBlock)block,occ);

		case LITHOSCHEME:
			return new PanelLithostratScheme(template, (SchemeBlock)block,occ);
	
		case EVENT:
			return new PanelEvents(template,occ,(WellBlock)block);
		
		case CMPSTD:
			return new PanelCompositeStandard(template,occ,(SchemeBlock)block);
		
		case CHRONOZONE:
		case LITHOZONE:
			return new PanelZones(template, occ, (WellBlock)block);
			
		case MICROZONE:
		case PALYZONE:
		case NANNOZONE:
		case MACROZONE:
			// A positive schID passed in wins; only a zero or negative one falls back to the
			// occurrence's scheme ID, and stays as given when occ is null or has no positive
			// scheme ID.
			if (schID<=0 && occ!=null && occ.getSchID()>0) schID= occ.getSchID();
			return new PanelBiozones(template, occ, (WellBlock)block, schID);
					
		case SAMPLELITH:
			return new PanelSampleLithology(template, (WellBlock)block,occ);
			
		case INTLITH:
			return new PanelIntLith(template,(WellBlock)block,occ);
			
		case DEPTHAGE:
		case SUBSIDENCE:
			return new PanelWellDepthAge((WellBlock)block, template,occ);
			
		case ACCUMRATE:
			return new PanelAccumulationRate((WellBlock)block, template,occ);
			
		case MICRO:
		case PALY:
		case NANNO:
		case MACRO:
			return new PanelTaxonGroup((WellBlock)block, template,occ);
			
		case VS:
			return new PanelWellVS((WellBlock)block,template,occ);
			
		case RANGE:
			return new PanelRange((SchemeBlock)block,template,occ);
			
		case AGECURVE:
			return new PanelAgeCurve(template,(SchemeBlock)block,occ);
		
		case ENV:
			return new PanelEnv(template,(WellBlock)block,occ);
			
		case CASING:
			return new PanelCasing(template,(WellBlock)block,occ);

		case MARKERS:
			return new PanelMarkers(template,(WellBlock)block,occ);

		case CORES:
			return new PanelCores(template,(WellBlock)block,occ);
			
		case COREIMAGES:
			return new PanelCoreImages(template,(WellBlock)block,occ);
		
		case WLOG:
			return new PanelWirelineLog(template,(WellBlock)block,occ);
			
		case INTCOM:
			return new PanelIntcoms(template,(WellBlock)block,occ);
		
		case CHROMALOG:
			return new PanelChromalog(template,(WellBlock)block,occ);
			
		// Scale and blank panels accept any block type, so the block is passed without a cast.
		case BLANK:
			return new PanelBlank(template, block,occ);
			
		}
		// Reached only for a panel type with no case above; every case returns, so any new type
		// must get its own case or creation fails here.
		throw new IllegalStateException("Cannot create panel type: "+template.getType());
	}
	
	public static SBPanel createPanel(ChartBlock block, PanelTemplate template, PanelOcc occ) throws SQLException, SBException{
		// Passes -1 so biozone panels take the scheme ID from the occurrence chart, if it has one.
		return createPanel(block, template, occ,-1);
	}
	
	/**
	 * Create a blank panel
	 * @param chartBlock the block
	 * @return the new panel
	 */
	public static SBPanel createBlankPanel(ChartBlock chartBlock){
		// Builds a blank panel from the block alone, without a template or occurrence chart.
		return new PanelBlank(chartBlock);
	}
}
