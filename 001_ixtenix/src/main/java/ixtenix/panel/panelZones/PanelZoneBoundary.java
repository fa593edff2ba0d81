/*
 * Holds an interval zone together with the sample that marks its boundary, exposing both through
 * getters. Its text form is only the description given to the constructor.
 */
package ixtenix.panel.panelZones;

import model2_1.IGDIntervalZone;
import model2_1.Sample;

public class PanelZoneBoundary
{
	private final IGDIntervalZone zone;
	private final String description;
	private final Sample boundarySample;
	
	public PanelZoneBoundary(IGDIntervalZone theZone, Sample theSample, String description)
	{
		zone = theZone;
		boundarySample = theSample;
		this.description = description;
	}

	public IGDIntervalZone getZone()
	{
		return zone;
	}
	
	public Sample getSample()
	{
		return boundarySample;
	}
	
	@Override
	public String toString()
	{
		return description;
	}
}
