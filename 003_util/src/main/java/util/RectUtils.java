/*
 * Geometry helpers for java.awt.geom.Rectangle2D.Float and java.awt.Rectangle values. The methods
 * that return a rectangle build a new one, either through copyRect or a constructor, and leave the
 * argument untouched. The shrinkRect methods instead change the passed rectangle in place.
 * Insetting, outsetting and one-sided resizing all move an edge by changing the origin and the
 * size together, so the opposite edge stays where it is.
 */
package util;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D.Float;

public class RectUtils {

    /**
     * Copies the four fields into a new object, so later changes to the result never reach the
     * argument.
     */
    public static Float copyRect(Float rect) {
        return new Float(rect.x, rect.y, rect.width, rect.height);
    }

    
    
    /**
     * Grows a rectangle by the given border on every side, returning a new
     * rectangle.
     */
    public static Float getRectWithBorder(Float rect, float border) {
        Float b = copyRect(rect);
        b.x -= border;
        b.y -= border;
        b.width +=  2*border;
        b.height +=  2*border;
        
        return b;
        
        
    }
    
    /**
     * Inverse of getRectWithBorder. A border larger than half the width or height leaves a
     * negative size, and this is not checked.
     */
    public static Float makeSmallerRect(Float rect, float border) {
        Float b = copyRect(rect);
        b.x += border;
        b.y += border;
        b.width -= 2*border;
        b.height -= 2*border;
        
        return b;
    }

    /**
     * Calculates the smallest rectangle that contains both input rectangles.
     */
    public static Float calculateContainingRectangle(
            Float rect1, Float rect2) {

        // Works from edges rather than sizes: for (0,0,2,2) and (1,3,2,1) the corner is (0,0),
        // maxX is 3 and maxY is 4, giving (0,0,3,4).
        Float container = new Float();

        // find the top-left corner of the large rectangle
        container.x = Math.min(rect1.x, rect2.x);
        container.y = Math.min(rect1.y, rect2.y);

         // Find the bottom-right corner of the large rectangle
        float maxY = Math.max(
                (rect1.y + rect1.height), (rect2.y + rect2.height));
        
        float maxX = Math.max(
                (rect1.x + rect1.width), (rect2.x + rect2.width));
        // Find the large rectangle's height and width.
        container.height = maxY - container.y;
        container.width = maxX - container.x;

        return container;

    }

    /**
     * Copies first and then reuses the in-place shrink, so the caller's rectangle is unchanged.
     */
    public static Float calculateRectShrunkFromLeft(Float rect, float ammount) {
        Float newRect = copyRect(rect);
        shrinkRectFromLeft(newRect, ammount);
        return newRect;
    }

    /**
     * Moves the left edge right while the right edge stays fixed; unlike
     * calculateRectShrunkFromLeft, this mutates the argument.
     */
    public static void shrinkRectFromLeft(Float rect, float ammount) {
        rect.x += ammount;
        rect.width -= ammount;
    }
    
    public static void shrinkRectFromTop(Float rect, float ammount) {
        rect.y += ammount;
        rect.height -= ammount;
    }

    /**
     * Moves the left edge left while the right edge stays put; for example, x 10 and width 5
     * extended by 3 give x 7 and width 8.
     */
    public static Rectangle rectangleExtendedLeft(
            Rectangle rectangleToExtend, int ammount) {
        return new Rectangle(
                rectangleToExtend.x - ammount,
                rectangleToExtend.y,
                (rectangleToExtend.width + ammount),
                rectangleToExtend.height);

    }
    
    /**
     * Moves the top edge up while the bottom edge stays put; the width is unchanged.
     */
    public static Rectangle rectangleExtendedUp(
            Rectangle rectangleToExtend, int ammount) {
        return new Rectangle(
                rectangleToExtend.x ,
                rectangleToExtend.y - ammount,
                (rectangleToExtend.width ),
                rectangleToExtend.height + ammount);

    }

}
