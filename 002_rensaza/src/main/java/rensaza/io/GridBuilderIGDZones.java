package rensaza.io;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import model2_1.IGDIntervalZone;
import model2_1.Sample;
import model2_1.Userdef;
import model2_1.Well;

import util.gridwriter.CellFormat;
import util.gridwriter.GridSheet;

/**
 * Builds row-per-zone grids of interval zone picks with sample depths, optionally corrected per
 * well depending on the sample type and the two correction flags.
 */
public class GridBuilderIGDZones {
	
	private boolean useCoreSampleCorrections = false;
	private boolean useCuttingSampleCorrections = false;

	public GridBuilderIGDZones() {}
	
	/**
	 * One row per zone with seven cells: name, top depth, top sample type, top boundary, base
	 * depth, base sample type, base boundary. An empty list gives a grid with no rows.
	 */
	public Object[][] exportZonesToStandardGrid(Well well, List<IGDIntervalZone> zones, char units) {
		GridSheet builder = new GridSheet();
		
		for (IGDIntervalZone zone : zones) {
			builder.addRow();
			builder.append(new Object[]{ zone.toString() });
			builder.append(new Object[]{ getSampleDepth(well, zone.getTopSample(), units) });
			builder.append(new Object[]{ zone.getTopSample().getType().getAbr() });
			builder.append(new Object[]{ zone.getTopBnd() });
			builder.append(new Object[]{ getSampleDepth(well, zone.getBaseSample(), units) });
			builder.append(new Object[]{ zone.getBaseSample().getType().getAbr() });
			builder.append(new Object[]{ zone.getBaseBnd() });
		}
		
		return builder.getObjectArray();
	}
	
    /**
     * Age prefixes moved to the end of chron zone names. Matching is case-insensitive and only the
     * first match in this order is applied.
     */
    String[] prefix = {"early", "middle", "late", "mid", "upper", "lower"};
    /**
     * Export interval zones to a grid in the format used by OpenWorks. This consists
     * of two rows for each zone, one for teh top and one for the base. The zone name
     * is appended with either "Top" or "Base" to distinguish between the two.
     * @param well
     * @param zones
     * @param units
     * @return
     */
    public Object[][] exportZonesToOpenWorksStyleGrid(Well well, List<IGDIntervalZone> zones, char units) {
        GridSheet builder = new GridSheet();
        
        for (IGDIntervalZone zone : zones) {
            // Chron units have an age prefix such as early, middle or late
            // e.g. early Pliocene - which needs to be moved to the back of the name
            // as Pliocene early Top.
            String zoneName = zone.toString();
            for (String prefix1 : prefix) {
                // The prefix must be followed by a space, and a name like "early - x" is left
                // alone. For example "Early Pliocene" becomes "Pliocene Early", keeping the
                // original case of the prefix.
                if (zoneName.toLowerCase().startsWith(prefix1+" ") && !zoneName.toLowerCase().startsWith(prefix1+" -")) {
                    String suffix = zoneName.substring(0, prefix1.length());
                    zoneName = zoneName.substring(suffix.length()+1) + " " + suffix;
                    break;
                }
            }
            // Each zone produces two rows, top then base, so the grid has twice as many rows as
            // zones.
            builder.addRow(new Object[]{ zoneName + " Top" });
            builder.append(new Object[]{ getSampleDepth(well, zone.getTopSample(), units) });
            builder.append(new Object[]{ "BIOSTRAT" });
            
            builder.addRow(new Object[]{ zoneName + " Base" });
            builder.append(new Object[]{ getSampleDepth(well, zone.getBaseSample(), units) });
            builder.append(new Object[]{ "BIOSTRAT" });
        }
        
        return builder.getObjectArray();
    }

    /**
     * Export interval zones to a grid in the format used by OpenWorks. This consists
     * of two rows for each zone, one for teh top and one for the base. The zone name
     * is appended with either "Top" or "Base" to distinguish between the two.
     * @param well
     * @param zones
     * @param units
     * @return
     */
    public Object[][] exportZonesToExtendedOpenWorksStyleGrid(Well well, List<IGDIntervalZone> zones, char units) {
        GridSheet builder = new GridSheet();

        // add the header row that is in bold
        builder.addRow(new CellFormat().setBold(true),
                "Well name", "Pick", "Interp", "Obs", "Depth (" + Character.toLowerCase(units) + " MD)", "Confidence", "Qualifier",
                "Remarks", "Interval Remarks", "Source");

        // Counts how often each reordered zone name has been seen, so repeated picks of the same
        // name get Obs numbers 1, 2, 3 in list order.
        HashMap<String,Integer> obs = new HashMap<>();
        for (IGDIntervalZone zone : zones) {
        	String wellName = well.getWellName();
        	
            // Chron units have an age prefix such as early, middle or late
            // e.g. early Pliocene - which needs to be moved to the back of the name
            // as Pliocene early Top.
            String zoneName = zone.toString();
            for (String prefix1 : prefix) {
                if (zoneName.toLowerCase().startsWith(prefix1+" ") && !zoneName.toLowerCase().startsWith(prefix1+" -")) {
                    String suffix = zoneName.substring(0, prefix1.length());
                    zoneName = zoneName.substring(suffix.length()+1) + " " + suffix;
                    break;
                }
            }
            
            Userdef modifier = null;
            try {
                // A failed lookup is only logged. The row is still written with the fallback
                // modifier "BIOS".
                modifier = well.getDataModel().getUser(zone.getModifier());
            } catch (SQLException ex) {
                Logger.getLogger(GridBuilderIGDZones.class.getName()).log(Level.SEVERE, "Error getting modifier for well " + wellName + " and zone " + zoneName, ex);
            }
            String modifierAbr = (modifier != null) ? modifier.getAbr() : "BIOS";
            
            // The first occurrence of a name gets 1. The top and base rows of one zone share the
            // same number.
            int obsNumber = 0;
            if (obs.get(zoneName) != null)
            	obsNumber = obs.get(zoneName);
            obsNumber++;
            
            obs.put(zoneName, obsNumber);
            
            builder.addRow(new Object[]{ wellName }); // well name
            builder.append(new Object[]{ zoneName + " Top" }); // pick
            builder.append(new Object[]{ "BIOS" }); // interp
            builder.append(new Object[]{ obsNumber }); // Obs
            builder.append(new Object[]{ getSampleDepth(well, zone.getTopSample(), units) });
            builder.append(new Object[]{ getOWConfidenceString(zone.getTopBndInt()) });
            builder.append(new Object[]{ getOWQualifierString(zone.getTopBndInt()) });
            builder.append(new Object[]{ modifierAbr });
            // The remarks column holds the zone name before the prefix is moved, not the reordered
            // pick name.
            builder.append(new Object[]{ zone.toString() });
            builder.append(new Object[]{ "SBUGS" });
            
            builder.addRow(new Object[]{ wellName }); // well name
            builder.append(new Object[]{ zoneName + " Base" }); // pick
            builder.append(new Object[]{ "BIOS" }); // interp
            builder.append(new Object[]{ obsNumber }); // Obs
            builder.append(new Object[]{ getSampleDepth(well, zone.getBaseSample(), units) });
            builder.append(new Object[]{ getOWConfidenceString(zone.getBaseBndInt()) });
            builder.append(new Object[]{ getOWQualifierString(zone.getBaseBndInt()) });
            builder.append(new Object[]{ modifierAbr });
            builder.append(new Object[]{ zone.toString() });
            builder.append(new Object[]{ "SBUGS" });
        }
        
        return builder.getObjectArray();
    }
    
    /**
     * Maps a boundary code to a confidence letter: 2 gives F, 3 gives G, and 1 or 4 to 7 give P.
     * Any other code gives an empty string.
     */
    private String getOWConfidenceString(int bnd) {
        switch(bnd) {
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
                return "P";
            case 2:
                return "F";
            case 3:
                return "G";
                
        }
        return "";
    }
    

    /**
     * Codes 4 to 7 are also flagged "ER" here, alongside their P confidence.
     */
    private String getOWQualifierString(int bnd) {
        switch(bnd) {
            case 4:
            case 5:
            case 6:
            case 7:
                return "ER";
            default:
                return "";
        }
    }
	
	/**
	 * Returns null when the sample has no depth, which leaves an empty cell.
	 */
	private Double getSampleDepth(Well well, Sample sample, char units) {
		if (!sample.hasDepth()) {
			return null;
		}
		
		Double depth = sample.getDepth(units);
		return correctSampleDepth(depth, sample, well);
	}
	
	/**
	 * Returns null if the depth is null or the corrected-depth lookup fails. Otherwise the depth
	 * is corrected only when the sample type asks for it under the current core and cutting flags.
	 */
	private Double correctSampleDepth(Double depth, Sample sample, Well well) {
		if (depth == null) return null;
		
		if (sample.getType().correctDepth(useCoreSampleCorrections, useCuttingSampleCorrections)) {
			try {
				return well.getCorrectedDepth(depth);
				
			} catch (SQLException ex) {
				Logger.getLogger(GridBuilderIGDZones.class.getName()).log(Level.SEVERE, "Failed to get corrected depth for well " + well.getWellName(), ex);
				return null;
			}
		} else {
			return depth;
		}
	}
	
	public boolean getUseCoreSampleCorrections() {
		return useCoreSampleCorrections;
	}

	public void setUseCoreSampleCorrections(boolean value) {
		useCoreSampleCorrections = value;
	}

	public boolean getUseCuttingSampleCorrections() {
		return useCuttingSampleCorrections;
	}

	public void setUseCuttingSampleCorrections(boolean value) {
		useCuttingSampleCorrections = value;
	}
}
