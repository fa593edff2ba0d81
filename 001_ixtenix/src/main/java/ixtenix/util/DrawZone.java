package ixtenix.util;

import java.awt.Color;
import java.util.LinkedList;
import java.util.List;

import util.DepthUtils;

/**
 * A class to contain data needed for functions to draw lithological, age and abn zones in the
 * main chart.
 */
public class DrawZone
{
	private float yTop;
	private float yBase;

	//Drawing characteristics
	private Color uppColour;
	/**
	 * Boundary codes follow DrawingUtils.drawBoundary: 1 possible, 2 probable, 3 sharp, 4
	 * unconformable, 5 downcutting, 6 to 8 symbols.
	 */
	private Color lowColour;
	private int topBnd;			//What to draw at the top level
	private int baseBnd;		//What to draw at the base level
	private String horzName;		//Horisontal name for legend
	private String vertName;			//Vertical name for chart
	private String topDepthString;
	private String baseDepthString;
	private double topDepth;	//Depth at (yTop)
	private double baseDepth;
	private Object o;

	public DrawZone(float yTop, float yBase, Color uppColour, Color lowColour, int topBnd,
					int baseBnd, String horzName, String vertName, String topDepthString,
					String baseDepthString, double topDepth, double baseDepth)
	{
		this.yTop = yTop;
		this.yBase = yBase;
		this.uppColour = uppColour;
		this.lowColour = lowColour;
		this.topBnd = topBnd;
		this.baseBnd = baseBnd;
		this.horzName = horzName;
		this.vertName = vertName;
		this.topDepthString = topDepthString;
		this.baseDepthString = baseDepthString;
		this.topDepth = topDepth;
		this.baseDepth = baseDepth;
	}

	public float getYTop() {
		return yTop;
	}

	public float getYBase() {
		return yBase;
	}
	
	public void setYBase(float yBase) {
		this.yBase = yBase;
	}
	
	public void setYTop(float yTop) {
		this.yTop = yTop;
	}

	public void setObject(Object o)
	{
		this.o = o;
	}
	
	public Object getObject(){return o;}

	public double getTopDepth() {return topDepth;}
	public double getBaseDepth() {return baseDepth;}
	/**
	 * Both depth strings are trimmed on read, but areDepthStringsEqual compares them untrimmed.
	 */
	public String getTopDepthString() {
		if(topDepthString != null) return topDepthString.trim();
		else return topDepthString;
	}
	public String getBaseDepthString() {
		if(baseDepthString != null) return baseDepthString.trim();
		else return baseDepthString;
	}

	public boolean areDepthStringsEqual()
	{
		if(topDepthString == null || baseDepthString == null) return false;
		else return topDepthString.equalsIgnoreCase(baseDepthString);
	}

	public Color getUppColour() {return uppColour;}
	public Color getLowColour() {return lowColour;}
	public int getTopBnd() {	return topBnd;}
	public int getBaseBnd() {	return baseBnd;	}
	public String getHorzName() {return horzName;}
	public String getVertName() {return vertName;}

	/**
	 * Creates a DrawZone from the original which is split in several. It inherits topBnd from original if
	 * the new zone has the same top as original, otherwise topBnd is set to 3. The same applies to the base.
	 * @param orig original zone to copy from
	 * @param yTop top y value of new zone
	 * @param yBase base y value of new zone
	 * @param topDepth top depth
	 * @param baseDepth base depth
	 */
	private DrawZone(DrawZone orig, float yTop, float yBase, double topDepth, double baseDepth)
	{
		// A piece whose top lies within 0.001 of the original's top keeps the original top
		// boundary and depth string; an inner cut gets a sharp boundary, code 3, and no depth
		// string.
		if(Math.abs(yTop - orig.yTop)<0.001)
		{
			topDepthString = orig.topDepthString;
			topBnd = orig.topBnd;
		}
		else
		{
			topBnd = 3;
		}
		if(Math.abs(yBase - orig.yBase) < 0.001)
		{
			baseDepthString = orig.baseDepthString;
			baseBnd = orig.baseBnd;
		}
		else
		{
			baseBnd = 3;
		}

		this.yTop = yTop;
		this.yBase = yBase;
		uppColour = orig.uppColour;
		lowColour = orig.lowColour;
		horzName = orig.horzName;
		vertName = orig.vertName;
		this.topDepth = topDepth;
		this.baseDepth = baseDepth;

		this.o = orig.o;
	}

	@Override
	public String toString() {
		if(o != null) return o.toString();
		else return super.toString();
	}

	/**
	 * Takes a list of DrawZones and
	 * sections (y,depth) and produces a new list: Each DrawZone in original list
	 * is cropped to the sections it "passes through", a new DrawZone created and put in new list.
	 * Used for correlations, so each zone in divided to new list in intervals matching those in
	 * the correlation interval list.
	 * If a DrawZone in original list is fully contained in a section, it is added "as is" to the
	 * new list without the cloning.
	 *
	 * @param intervalList List with DrawZones, one list for each domain
	 * @param sections y-pos, depth of interval levels to cut at
	 * @return List with only modified zones added
	 */
	public static LinkedList<DrawZone> divideDrawZones(List<DrawZone> intervalList, double[][] sections)
	{
		// Sections must be ordered by increasing depth; each row is y then depth.
		LinkedList<DrawZone> modList = new LinkedList<>();

		int ypos = 0;	//yPos is index 0 in sections
		int ddepth = 1; //depth is index 1 in sections

		// Rows with depths within 0.001 of each other give an empty section and are skipped.
		for(int j=1; j<sections.length; j++)	//Run over sections
		{
			//If section intervals are equal, skip
			if(Math.abs(sections[j-1][1] - sections[j][1]) < 0.001)
			{
				continue;
			}

			double sectionTopDepth = sections[j-1][1];
			double sectionBaseDepth = sections[j][1];

			for(DrawZone dZone : intervalList)
			{
				//If zone is on the other side of section (i.e. all above or below), continue with next
				if(DepthUtils.ltOrEqWithinTolerance(dZone.baseDepth, sectionTopDepth)
					|| DepthUtils.gtOrEqWithinTolerance(dZone.topDepth, sectionBaseDepth))
				{
					continue;
				}

				//If DrawZone is fully inside section, add to set and continue
				else if(DepthUtils.gtOrEqWithinTolerance(dZone.topDepth, sectionTopDepth)
					&& DepthUtils.ltOrEqWithinTolerance(dZone.baseDepth, sectionBaseDepth))
				{
					//Adjust Y values if they are very similar to section
					if(Math.abs(dZone.topDepth - sectionTopDepth) < 0.01)
						dZone.setYTop((float)sections[j-1][0]);

					if(Math.abs(dZone.baseDepth - sectionBaseDepth) < 0.01)
						dZone.setYBase((float)sections[j][0]);

					modList.add(dZone);
					continue;
				}

				//DrawZone hits both ends of interval (i.e. split to several)
				else if(dZone.topDepth < sectionTopDepth &&  dZone.baseDepth > sectionBaseDepth)
				{
					modList.add(new DrawZone(dZone, (float)sections[j-1][0], (float)sections[j][0],
						sectionTopDepth, sectionBaseDepth));
				}

				else if(DepthUtils.gtOrEqWithinTolerance(dZone.topDepth, sectionTopDepth) && dZone.topDepth < sectionBaseDepth)
				{
					modList.add(new DrawZone(dZone, dZone.getYTop(), (float)sections[j][0],
						dZone.topDepth, sectionBaseDepth));
				}

				else if(DepthUtils.ltOrEqWithinTolerance(dZone.baseDepth, sectionBaseDepth) && dZone.baseDepth > sectionTopDepth)
				{
					modList.add(new DrawZone(dZone, (float)sections[j-1][0], dZone.getYBase(),
						sectionTopDepth, dZone.baseDepth));
				}
			}
		}

		return modList;
	}
}
