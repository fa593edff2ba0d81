/*
 * Draws one correlation line between two points on an SBGraphics context, with the line's look
 * chosen by a Boundary value. The boundary comes from the line's CorrLineStyle when one is set;
 * otherwise it comes from the boundaries the caller passes. Two different boundaries split the
 * line at its midpoint, and each half is drawn in its own look. Fault kinds add a marker at the
 * segment midpoint, while dashed and unconfirmed kinds change the stroke or the path. Legend
 * symbols may also get a text label, and the colour is either solid or a gradient that fades to
 * transparent.
 */
package ixtenix.correlation;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

import ixtenix.core.ChartProperties;
import ixtenix.core.SBGraphics;

import model2_1.IGDIntervalZone.Boundary;

/**
 * drawing utilities for correlations
 */
public class CorrDrawUtils {

   private CorrDrawUtils() {}

   /**
    * draw a correlation line
    * @param g graphics context
    * @param line correlation line
    * @param x1 line end 1 x-coord
    * @param x2 line end 2 x-coord
    * @param y1 line end 1 y-coord
    * @param y2 line end 2 y-coord
    * @param symbol true if drawing symbol, false if drawing on-screen correlation line
    * @param cp chart properties
    * @param bnds optional boundaries
    */
   public static void drawCorrelationLine
           (SBGraphics g, CorrelationLine line, float x1, float x2, float y1, float y2
                   , boolean symbol, ChartProperties cp, Boundary... bnds) {
      // Passing a null background keeps the solid colour and leaves the label free to be drawn.
      drawCorrelationLine(g, line, x1, x2, y1, y2, null, symbol, cp, bnds);
   }

   /**
    * draw a correlation line
    * @param g graphics context
    * @param line correlation line
    * @param x1 line end 1 x-coord
    * @param x2 line end 2 x-coord
    * @param y1 line end 1 y-coord
    * @param y2 line end 2 y-coord
    * @param backColour background colour
    * @param symbol true if drawing symbol, false if drawing on-screen correlation line
    * @param cp chart properties
    * @param bnds optional boundaries
    */
   public static void drawCorrelationLine
           (SBGraphics g, CorrelationLine line, float x1, float x2, float y1, float y2
                   , Color backColour, boolean symbol, ChartProperties cp, Boundary... bnds) {
      // getWeight never returns less than 0.1, so h is at least 0.4. A weight of 0.2 gives h =
      // 0.8, the marker height the fault kinds use.
      CorrLineStyle style = line.getStyle();
      float h = style.getWeight() * 4.0f;
      Boundary bnd = style.getBnd();
      Boundary bnd2 = null;
      // A boundary stored on the style wins, and bnds is then ignored. A second passed boundary
      // equal to the first is dropped, so the line is not split.
      if (bnd == null && bnds != null && bnds.length > 0) {
         bnd = bnds[0];
         if (bnds.length > 1) {
            bnd2 = bnds[1];
            if (bnd2 == bnd) {
               bnd2 = null;
            }
         }
      }
      if (!symbol) {
         // On-screen lines carry a single boundary; this is checked only when assertions are
         // enabled.
         assert bnd2 == null;
         switch (bnd) {
            case FAULT: // use default confidence for on-screen line
            case RFAULT:
            case QFAULT:
               bnd = Boundary.CONF;
         }
      }
      // Only whether backColour is null matters. The gradient runs from the line colour at (x1,y1)
      // to the same RGB with alpha 0 at (x2,y2).
      if (backColour != null) {
         Color c = line.getColour();
         g.setGradientPaint(c, x1, y1, new Color(c.getRed(), c.getGreen(), c.getBlue(), 0), x2, y2);
      } else {
         g.setColor(line.getColour());
      }
      Float midX = null, midY = null;
      // With x1=0 and x2=10, midX is 5: the first boundary covers 0 to 5 and the second covers 5
      // to 10.
      if (bnd2 != null) {
         midX = x1 + ((x2 - x1) / 2.0f);
         midY = y1 + ((y2 - y1) / 2.0f);
      }
      Double angle = null;
      for (int i = 0; i < (bnd2 == null ? 1 : 2); i++) {
         Boundary b = i == 0 ? bnd : bnd2;
         if (b != null) {
            // With one boundary the single pass spans the whole line. With two, pass 0 draws the
            // first half and pass 1 draws the second.
            float px1 = i == 0 ? x1 : midX;
            float px2 = i == 0 ? (bnd2 == null ? x2 : midX) : x2;
            float py1 = i == 0 ? y1 : midY;
            float py2 = i == 0 ? (bnd2 == null ? y2 : midY) : y2;
            switch (b) {
               case FAULT:
                  g.setStroke(style.getWeight());
                  g.drawLine(px1, py1, px2, py2);
                  // A tick of height h rises from the segment midpoint (screen y decreases
                  // upward), and a filled circle of diameter 2.5×weight sits at its top. A weight
                  // of 0.2 gives a diameter of 0.5.
                  float w = style.getWeight() * 2.5f;
                  float halfx = (px2 - px1) / 2.0f;
                  float halfy = (py2 - py1) / 2.0f;
                  g.drawLine(px1 + halfx, py1 + halfy, px1 + halfx, py1 + halfy - h);
                  g.fillEllipse(px1 + halfx - w / 2.0f, py1 + halfy - h, w, w, null);
                  break;
               case QFAULT:
                  g.setStroke(style.getWeight());
                  g.drawLine(px1, py1, px2, py2);
                  w = style.getWeight() * 2.5f;
                  halfx = (px2 - px1) / 2.0f;
                  halfy = (py2 - py1) / 2.0f;
                  g.drawLine(px1 + halfx, py1 + halfy, px1 + halfx, py1 + halfy - h);
                  // The circle is raised to 1.1h, and a '?' at font size h is drawn left of the
                  // tick. The earlier font is restored afterwards so later text is unaffected.
                  g.fillEllipse(px1 + halfx - w / 2.0f, py1 + halfy - (h * 1.1f), w, w, null);
                  Font f = g.getFont();
                  g.setFontSize(h);
                  g.drawString("?", px1 + halfx - (w * 1.4f), py1 + halfy - style.getWeight());
                  g.setFont(f);
                  break;
               case RFAULT:
                  g.setStroke(style.getWeight());
                  g.drawLine(px1, py1, px2, py2);
                  w = style.getWeight() * 5.0f;
                  // Draws a filled quadrilateral 5×weight wide, centred on the midpoint and 0.4h
                  // tall above the line.
                  float h1 = h * 0.4f;
                  halfx = (px2 - px1) / 2.0f;
                  halfy = (py2 - py1) / 2.0f;
                  float[] xpos = new float[4];
                  xpos[0] = px1 + halfx - (w / 2.0f);
                  xpos[1] = px1 + halfx - (w / 2.0f);
                  xpos[2] = px1 + halfx + (w / 2.0f);
                  xpos[3] = px1 + halfx + (w / 2.0f);
                  // ydiff tilts the block's edges with the segment's slope. For a segment rising 2
                  // over 4 in x, halfy/halfx is 0.5, so with w=1 each side shifts by 0.25. py2 -
                  // halfy is the midpoint's y.
                  float ydiff = (w / 2.0f) * (halfy / halfx);
                  float[] ypos = new float[4];
                  ypos[0] = py2 - halfy - ydiff;
                  ypos[1] = py2 - halfy - ydiff - h1;
                  ypos[2] = py2 - halfy + ydiff - h1;
                  ypos[3] = py2 - halfy + ydiff;
                  g.fillPolygon(xpos, ypos, 4);
                  break;
               case CONF:
                  g.setStroke(style.getWeight());
                  g.drawLine(px1, py1, px2, py2);
                  break;
               case PROB:
                  // PROB and POSS differ only in the second setDashStroke argument, 2.5 versus
                  // 1.0.
                  g.setDashStroke(style.getWeight(), 2.5f);
                  g.drawLine(px1, py1, px2, py2);
                  break;
               case POSS:
                  g.setDashStroke(style.getWeight(), 1.0f);
                  g.drawLine(px1, py1, px2, py2);
                  break;
               case UNCF:
                  g.setStroke(style.getWeight());
                  GeneralPath p;
                  // appendUnconf extends the path started at (px1,py1). QUNCF also sets the first
                  // flag and fills the returned shape in the current colour.
                  g.appendUnconf(p = SBGraphics.createGeneralPath(px1, py1), px1, px2, py1, py2, false, true, true, false);
                  g.drawShape(p);
                  break;
               case QUNCF:
                  g.setStroke(style.getWeight());
                  Shape s = g.appendUnconf(p = SBGraphics.createGeneralPath(px1, py1), px1, px2, py1, py2, true, true, true, false);
                  g.drawShape(p);
                  g.fillShape(s, g.getColor());
                  break;
            }
            if (angle != null) {
               g.rotate(-angle, px1, py1);
               angle = null;
            }
         }
      }
      // Labels are drawn only for symbols with labelling on and no gradient. They are placed
      // against the whole x1..x2 line, never against a half segment.
      if (symbol && line.getStyle().getLabel() && backColour == null) {
         g.setFont(cp.font, Font.PLAIN, cp.getFontSize(line.getStyle().getFontSize()));
         g.drawHorizontalLineLabel(line.toString(), line.getStyle().getAlignment(), line.getLabelPosition(),
                 style.getWeight(), new Line2D.Float(x1, y1, x2, y2), cp.background);
      }
   }

}
