/*
 * Builds a table of sample details for a list of wells, one row per sample, optionally with a
 * stratigraphy column taken from one interpretation. buildSampleDetailsGrid writes the header
 * first and then walks each well's samples, using the two private depth helpers to leave cells
 * empty where a depth is missing; the two setters must be called before building to take effect.
 */
package rensaza.io;

import java.sql.SQLException;
import java.util.List;

import model2_1.Sample;
import model2_1.SampleType;
import model2_1.Well;
import model2_1.WellInterp;

import util.SBException;
import util.gridwriter.GridBuilder;

public class GridBuilderSampleDetails {
	
	private boolean ignoreLogSamples = true;
	private boolean includeAnalysis = true;
	
	public GridBuilderSampleDetails() {}
	
	public Object[][] buildSampleDetailsGrid(List<Well> wells, char units, Integer interpId) throws SQLException, SBException {
		
		GridBuilder gb = new GridBuilder();
		gb.addRow(new Object[]{
			"Well Name", "Well Code", "Top Depth", "Base Depth", "Type", "Label", "Created", "Modified", "Num Analyis",
		});
		
		// The extra header column lines up with the stratigraphy cell appended per sample further
		// down, which also requires includeAnalysis.
		if (interpId != null && includeAnalysis)
			gb.append(new Object[]{ "Stratigraphy"});
		
		for (Well w : wells) {
			WellInterp interp = null;
			if (interpId != null)
				interp = w.getInterp(interpId);
		
			for (Sample s : w.getSamples()) {
				// Log samples are skipped by default; calling setIgnoreLogSamples(false) keeps
				// them in the grid.
				if (ignoreLogSamples && s.getType() == SampleType.LOG) {
					continue;
				}
				
				gb.addRow();
				gb.append(new Object[]{ w.getWellName() });
				gb.append(new Object[]{ w.getWellCode() });
				gb.append(new Object[]{ getTopDepth(s, units) });
				gb.append(new Object[]{ getBaseDepth(s, units) });
				gb.append(new Object[]{ s.getType().getAbr() });
				gb.append(new Object[]{ s.getLabel() });
				gb.append(new Object[]{ s.getCreated() });
				gb.append(new Object[]{ s.getModified() });
				gb.append(new Object[]{ s.getAnalysesCopy().size() });
				
				if (interp != null && includeAnalysis) {
					gb.append(new Object[]{ s.getStratigraphy(interp, true) });
				}
			}
		}
		return gb.getDataArray();
	}

	/**
	 * Returns null without calling getTopDepth when the sample has no top depth, so the cell stays
	 * empty instead of the call throwing.
	 */
	private Double getTopDepth(Sample s, char units) throws SBException {
		if (s.hasTopDepth())
			return s.getTopDepth(units);
		return null;
	}
	
	private Double getBaseDepth(Sample s, char units) throws SBException {
		if (s.hasBaseDepth())
			return s.getBaseDepth(units);
		return null;
	}
	
	public void setIgnoreLogSamples(boolean value) {
		ignoreLogSamples = value;
	}
	
	public void setIncludeAnalysisData(boolean value) {
		includeAnalysis = value;
	}
}
