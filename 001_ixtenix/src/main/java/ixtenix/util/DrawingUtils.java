/*
 * Static drawing helpers for chart boundaries and sample symbols on an SBGraphics. A boundary is
 * drawn as a horizontal line at level y between two x positions, styled by an integer code. Some
 * codes add a midpoint symbol, and the unconformable codes use an appendUnconf path. Strokes and
 * fonts changed for a symbol are restored before returning.
 */
package ixtenix.util;

import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

import ixtenix.core.SBGraphics;

public class DrawingUtils
{
	//Standard stroke width for boundaries
	public final static float STD_BND_STROKE = 0.15f;

	//Dash sizes for possible and probable boundaries
	public final static float BND_POSS_DASH = 1.0f;
	public final static float BND_PROB_DASH = 2.5f;

	private DrawingUtils() {}

	/**
	 * Codes outside 1 to 8 draw nothing. stdStroke sets the line width for every style.
	 */
	public static void drawBoundary(int boundary, float currX, float x, float y, SBGraphics g, float stdStroke)
	{
		float bsSymbolHeight = 1.75f;
		
		switch(boundary)
		{
			case 1: //Possible
				g.setDashStroke(stdStroke, BND_POSS_DASH);
				g.drawLine(currX, y, x, y);
				break;

			case 2: //Probable
				g.setDashStroke(stdStroke, BND_PROB_DASH);
				g.drawLine(currX, y, x, y);
				break;

			case 3:	//Sharp boundary
				g.setStroke(stdStroke);
				g.drawLine(currX, y, x, y);
				break;

			case 4: //Unconformable
				g.setStroke(stdStroke);
				GeneralPath topPath;
				// The path built by appendUnconf is then drawn with the stroke set just above.
				g.appendUnconf(topPath = SBGraphics.createGeneralPath(currX, y),
					currX, x, y, false, true, true, false);
				//Need this to draw line with different stroke than in appendUnconf
				g.drawShape(topPath);
				break;

			case 5: //Conf/downcutting
				g.setStroke(stdStroke);
				GeneralPath basePath;
				// For this code appendUnconf also returns a closed shape, which is filled with the
				// current colour after the outline is drawn.
				Shape filledShape = g.appendUnconf(basePath = SBGraphics.createGeneralPath(currX, y), 
					currX, x, y, true, true, true, false);			

				//Draws the outline
				g.drawShape(basePath);
				g.fillShape(filledShape, g.getColor());
				break;
				

			case 6: //Bioturb 1
				g.setStroke(stdStroke);
				g.drawLine(currX, y, x, y);
				float ellHeight = bsSymbolHeight;
				float ellWidth = 0.8f;
				
				g.setStroke(stdStroke * 1.5f);
				// Example: with currX 0 and x 10, a stem at x 5 runs from y to y-1.75. A dot of
				// diameter 0.8 is centred on x 5 with its top at y-1.75.
				g.drawLine(currX + (x - currX)/2, y, currX + (x - currX)/2, y-ellHeight);
				g.fillEllipse(currX + (x-currX)/2-ellWidth/2, y-ellHeight, ellWidth, ellWidth, g.getColor());
				// Resets the width after the thicker stem so later drawing uses stdStroke.
				g.setStroke(stdStroke);
				break;

			case 7: //Bioturb 2
				g.setStroke(stdStroke);
				g.drawLine(currX, y, x, y);
				float ellipseHeight = bsSymbolHeight;
				float ellipseWidth = 0.8f;
				
				g.setStroke(stdStroke * 1.5f);
				g.drawLine(currX + (x - currX)/2, y, currX + (x - currX)/2, y-ellipseHeight);
				g.fillEllipse(currX + (x-currX)/2-ellipseWidth/2, y-ellipseHeight, ellipseWidth, ellipseWidth, g.getColor());
				//Draw a "?"
				Font currFont = g.getFont();
				// Shrinks the font to size 2.2 for the mark and restores the caller's font right
				// afterwards.
				g.setFont(currFont.getName(), currFont.getStyle(), 2.2f);
				g.drawString("?", currX + (x-currX)/2 - 2.2f, y-.25f);
				g.setFont(currFont);
				g.setStroke(stdStroke);
				break;

			case 8: //Burrows
				g.setStroke(stdStroke);
				g.drawLine(currX, y, x, y);
				float burrowWidth = 3.5f;
				float burrowHeight = bsSymbolHeight * 0.4f;
				// A bar 3.5 wide and 0.7 high (1.75 × 0.4), centred on the midpoint, with its
				// lower edge on the line.
				g.fillRect(currX + (x-currX)/2 - burrowWidth/2, y-burrowHeight, burrowWidth, burrowHeight);
				break;

			default: break;
		}
	}
	
	/**
	 * Unlike drawBoundary, which passes fixed flags, this lets the caller choose flat ends and
	 * forceUp for the unconformity path.
	 */
	public static void drawUnconfBoundary(int boundary, float leftX, float rightX, float y, SBGraphics g, 
		float stdStroke, boolean flatStart, boolean flatEnd, boolean forceUp)
	{
		switch(boundary)
		{
			case 4: //Unconformable
				g.setStroke(stdStroke);
				GeneralPath topPath;
				g.appendUnconf(topPath = SBGraphics.createGeneralPath(leftX, y),
					leftX, rightX, y, false, flatStart, flatEnd, forceUp);
				//Need this to draw line with different stroke than in appendUnconf
				g.drawShape(topPath);
				break;

			case 5: //Conf/downcutting
				g.setStroke(stdStroke);
				GeneralPath basePath;
				Shape filledShape = g.appendUnconf(basePath = SBGraphics.createGeneralPath(leftX, y),
					leftX, rightX, y, true, flatStart, flatEnd, forceUp);			

				//Draws the outline
				g.drawShape(basePath);
				g.fillShape(filledShape, g.getColor());
				break;
				
			default:break;	//Only unconformable boundaries are drawn here
		}
	}

	//Draws the symbol for sample type "CO" (dot) or "SC" (triangle)
	public static void drawSampleSymbol(String sampleString, SBGraphics g, float xPos, float yPos)
	{
		switch(sampleString)
		{
			case "CO":
				// A dot of diameter 1 covering xPos+2 to xPos+3, centred vertically on yPos.
				g.fillEllipse(xPos + 2, yPos - 0.5f, 1, 1, g.getColor());
				break;
			case "SC":
				// A triangle with its tip at (xPos, yPos) and a vertical base at xPos+3 running
				// from yPos-0.5 to yPos+0.5. Other strings draw nothing.
				float[] xPoints = new float[]{xPos, xPos+3, xPos+3};
				float[] yPoints = new float[]{yPos, yPos-0.5f, yPos+0.5f};
				g.fillPolygon(xPoints, yPoints, 3);
				break;
		}
	}
}
