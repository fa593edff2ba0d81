/*
 * Turns the chart datum picked in the chart properties into a depth offset for a well. The offset
 * is the negated depth of that datum, taken either as measured depth straight from the well header
 * or converted to true vertical depth through a TVD list.
 */
package ixtenix.util;

import ixtenix.core.ChartProperties;

import model2_1.TVDList;
import model2_1.WellHeader;

public class ChartDatumOffsetCalculator
{
	public float calculateMDOffset(ChartProperties.ChartDatum cd, WellHeader h)
	{
		// Example: RT with an RT depth of 25 gives -25. Any other datum gives 0. A null header is
		// not checked here.
		switch(cd)
		{
			case RT:
				return -1f * h.getRTDepth();
			case SL:
				return -1f * h.getSLDepth();
			case SB:
				return -1f * h.getSBDepth();
			default:
				return 0f;
		}
	}
	
	public float calculateTVDOffset(ChartProperties.ChartDatum cd, WellHeader h, TVDList tvdList)
	{
		// Without a header or TVD list there is nothing to convert, so no shift is applied.
		if(h == null || tvdList == null)
		{
			return 0f;
		}
		
		switch(cd)
		{
			case RT:
				return -1f * tvdList.getTVD(h.getRTDepth()).getTVDepth().floatValue();
			case SL:
				return -1f * tvdList.getTVD(h.getSLDepth()).getTVDepth().floatValue();
			case SB:
				return -1f * tvdList.getTVD(h.getSBDepth()).getTVDepth().floatValue();
			default:
				return 0f;
		}
	}
	
}
