/*
 * Chart block that shows the project location: it hands drawing, tooltips and sizing to a
 * PanelProjectLocation panel and converts the panel's sizes by a scale factor. The panel field
 * must be set before draw, getHeight, getWidth or getTooltip is called. Object lookup, panel
 * origins and correlation queries throw UnsupportedOperationException, and getBlockType returns
 * null.
 */
package ixtenix.core;

import java.awt.geom.Point2D;
import java.sql.SQLException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Set;

import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationLine;
import ixtenix.correlation.CorrelationType;
import ixtenix.panel.PanelProjectLocation;
import ixtenix.panel.SBPanel;

import model2_1.SBdb;

import util.SBException;

/** A block displaying the project location. */
public class LocationBlock extends ChartBlock {
	public PanelProjectLocation panel;
	/**
	 * Scale denominator: panel sizes are multiplied by 1000/scale, so the default 10000 shrinks
	 * them tenfold, for example 50 becomes 5.
	 */
	public float scale = 10000f;

	public LocationBlock(SBdb sbdb) {
		super(sbdb,null);
		prop = new BlockProperties(BlockProperties.ScaleType.MD);
	}

	@Override
	float draw(SBGraphics g, float x, float y, ChartProperties p,Chart.Mode mode,
			EnumMap<CorrelationType,HashSet<CorrelationPoint>> correlationLines,Chart.Mode vMode) {

		x = panel.draw(g, x,y,p, prop, mode,correlationLines);
		return x;

	}

	public void clearPanel() {
		panel = null;
	}

	/**
	 * Applies the same 1000/scale factor as the size methods; with scale 10000, an offset of 200
	 * gives 20.
	 */
	public float scale(float offset) {
		return offset*1000f/scale;
	}

	@Override
	Object getObject(float x, float y, ChartProperties cp, float zoom) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	@Override
	String getTooltip(float x, float y, ChartProperties cp, float zoom) {
		return panel.getTooltip(x, y, cp, prop, zoom);
	}
	@Override
	Point2D.Float getPanelOrigin(SBPanel panel,float x, float y, Chart.Mode mode,
			float xPos, ChartProperties cp) {
		throw new UnsupportedOperationException("Not supported yet.");
	}


	@Override
	public float getHeight() {
		// Stores the scaled height in the block properties as a side effect before returning it.
		prop.setHeight(panel.getHeight(prop)*1000f/scale);
		return prop.getHeight();
	}
	@Override
	public float getWidth(ChartProperties cp) {
		return panel.getWidth(prop)*1000f/scale;
	}
	public PanelProjectLocation getPanel() {
		return panel;
	}
	@Override
	public BlockType getBlockType() {
		return null;
	}

	// correlation lines

	@Override
	Set<CorrelationLine> getCorrelationLines(Correlation c, ChartProperties cp) throws SQLException, SBException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	Collection<CorrelationPoint> getYPos(CorrelationLine line, boolean visibleOnly, ChartProperties cp, int maxUnconfidence, boolean correlateRangedIntervals) throws SBException, SQLException {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
