package ixtenix.util;

import java.util.List;

import model2_1.Sample;
import model2_1.SbugsSampleObject;

import util.SBException;

/**
 * Wraps a chart item with its y position; sorting is by yPos.
 */
public class ChartObject implements Comparable<ChartObject>
{
	private Object o;
	private float yPos;
	private String plotName;
	public boolean special;
	private Double corrDepth;

	public ChartObject(Object o, float yPos)
	{
		this.o = o;
		this.yPos = yPos;
	}

	/**
	 * Orders on yPos; equal yPos falls back to comparing the wrapped objects.
	 * @param o chartobject to compare to
	 * @return 1 if o has lesser yPos, -1 if o has greater yPos
	 */
	@Override
	public int compareTo(ChartObject o)
	{
		// On equal yPos the comparison is made from the other object's side, so ties order in
		// reverse of the wrapped objects' natural order.
		if(o.yPos < yPos) return 1;
		else if(o.yPos > yPos) return -1;
		else
		{
			if(o.o instanceof Comparable)
				return ((Comparable)o.o).compareTo(this.o);
			else return 0;
		}
	}

	//Different kinds of objects may have depth inside their containers
	public double getDepth() throws SBException
	{
		// A List wrapper uses its first element's depth; an empty list throws
		// IndexOutOfBoundsException.
		Object obj = o instanceof List ? (((List)o).get(0)) : o;

		// A corrected depth, when set, takes precedence over the sample depth.
		if(obj instanceof SbugsSampleObject)
			return corrDepth != null ? corrDepth : ((SbugsSampleObject)obj).getSample().getDepth();	//Uses corrected depth if present
		
		else throw new SBException("Unexpected object in ChartObject getDepth: " + obj.getClass());
	}

	public Sample getSample() throws SBException
	{
		// Unlike getDepth, a List wrapper is not unwrapped here and throws.
		if(o instanceof SbugsSampleObject) return ((SbugsSampleObject)o).getSample();
		else throw new SBException("Unexpected object in ChartObject getSample: " + o.getClass());
	}

	//////////////////////////////////////
	// Getters and setters below here
	//////////////////////////////////////

	public Double getCorrDepth() {
		return corrDepth;
	}

	public void setCorrDepth(Double corrDepth) {
		this.corrDepth = corrDepth;
	}

	public Object getO(){return o;}
	public float getyPos(){return yPos;}
	public String getPlotName(){return plotName;}
	public void setPlotName(String plotName){this.plotName = plotName;}
}
