/*
 * Holds an image for placement on the chart together with its column-based size and two top
 * levels: the one set from data and the one after layout expansion. It also carries a depth and an
 * arbitrary attached object. The image is shrunk on construction when it exceeds the size limit
 * derived from width and height.
 */
package ixtenix.util;

import java.awt.Image;

import javax.swing.ImageIcon;

public class ChartImage
{
	private Image image;
	private float origTop;	//Original top level, determined by data
	private float width;
	private float height;
	/**
	 * Stays 0 until setMovedTop is called.
	 */
	private float movedTop;	//Top level after expansion
	private Object object;
	private double depth;

	//ALL UNITS COLUMN BASED
	public ChartImage(ImageIcon icon, float origTop, float width, float height)
	{
		this.origTop = origTop;
		this.width = width;
		this.height = height;

		setImage(icon);
	}

	private void setImage(ImageIcon icon)
	{
		//Scale image if too large
		if(icon.getIconWidth() > width*100 || icon.getIconHeight() > height*100)
		{
			image = icon.getImage().getScaledInstance((int)(width*100), (int)(height*100), Image.SCALE_FAST);
		}
		else
		{
			image = icon.getImage();
		}
	}

	public float getWidth(){return width;}
	public float getHeight(){return height;}
	public double getDepth(){return depth;}
	public float getOrigTop(){return origTop;}

	public Object getObject(){return object;}

	public Image getImage() {
		return image;
	}

	public float getMovedTop() {
		return movedTop;
	}

	public void setMovedTop(float movedTop) {
		this.movedTop = movedTop;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void setDepth(double depth) {
		this.depth = depth;
	}

	public void setOrigTop(float origTop) {
		this.origTop = origTop;
	}

}
