package ixtenix.panel.panelIGDScheme;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * A scheme unit laid out for drawing in age representation: its box, label, fill and the area
 * its label may use (wider than the box when it spans empty hierarchies).
 */
class UnitZone {
    /**
     * There is no constructor, so the fields stay null or false until they are assigned.
     */
    Rectangle2D.Float rect;
    Rectangle2D.Float labelArea;
    String name;
    Color background;
    /** whether the well's interval zones use the unit */
    boolean drawInterval;
}
