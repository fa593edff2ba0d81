/*
 * Builds a chart panel's legend: public flags choose which sections appear, and the flags can be
 * rebuilt from a pipe-delimited property string and written back to one in the same positional
 * order. The draw method collects TextItem entries from the chart's key data in a fixed section
 * order, with a header item before each section. It then flows them top to bottom into columns
 * within the panel bounds, handing each non-header entry to drawItem for its symbol and label.
 * TextItem supplies each entry's width and height from its type; FloatColor carries a bar width
 * and colour for abundance classes.
 */
package ixtenix.core;

import java.awt.Color;
import java.awt.Font;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ixtenix.correlation.CorrLineStyle;
import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationLine;
import ixtenix.util.DrawingUtils;

import model2_1.AbnScheme;
import model2_1.Category;
import model2_1.EnvScheme;
import model2_1.IGDIntervalZone;
import model2_1.Lithology;
import model2_1.SampleType;
import model2_1.TxGroup;

/**
 * A key, displayed in a chart panel. The structure of the key can be changed
 * by modifying the class members.
 *
 */
public class PanelKey {

    /**
     * Says which side of the panel the key sits on: TOP and BOTTOM give it height vertically and
     * the panel length horizontally, while LEFT and RIGHT swap the two.
     */
    public enum Orientation {

        TOP, BOTTOM, LEFT, RIGHT
    };

    public Orientation orientation;

    public boolean border;

    /**
     * The key's depth across the panel: the vertical extent for TOP and BOTTOM, but the horizontal
     * extent for LEFT and RIGHT.
     */
    public float height;

    /**
     * When set, unplaced text from the key data is listed under numbered labels *1, *2 and so on.
     */
    public boolean text;

    public boolean bndKey;

    public boolean lithBase;

    public boolean lithQual;

    /**
     * Unlike the other sections, sampling adds three fixed entries whether or not the chart has
     * any samples.
     */
    public boolean sampling;

    public boolean abnSchemes;

    public boolean correlationLines;

    public boolean txGroups;

    public boolean envSchemes;

    public boolean categories;

    /**
     * Defaults show every section, with a bordered key of depth 50 on the right.
     */
    public PanelKey() {
        orientation = Orientation.RIGHT;
        border = true;
        height = 50f;
        text = true;
        bndKey = true;
        lithBase = true;
        lithQual = true;
        sampling = true;
        abnSchemes = true;
        correlationLines = true;
        txGroups = true;
        envSchemes = true;
        categories = true;
    }

    /**
     * Reads tokens by position in the order getProperties writes them; missing trailing tokens
     * keep their defaults and tokens past the thirteenth are ignored. A flag is true only when its
     * token parses to 1. For example "LEFT|0|1|40.0" gives LEFT, text off, boundaries on and
     * height 40, with everything else at the defaults. A bad orientation name or a non-numeric
     * token throws from valueOf or parse.
     */
    public PanelKey(String prop) {
        // Defaults must be set first so a short or empty string still leaves every field
        // initialised.
        this();
        if (prop == null || prop.trim().isEmpty()) {
            return;
        }
        // split takes a regex, so the pipe is escaped; trailing empty strings are dropped, so the
        // trailing pipe from getProperties adds no extra token.
        String s[] = prop.split("\\|");
        for (int i = 0; i < s.length; i++) {
            switch (i) {
                case 0:
                    orientation = Orientation.valueOf(s[i]);
                    break;
                case 1:
                    text = Integer.parseInt(s[i]) == 1;
                    break;
                case 2:
                    bndKey = Integer.parseInt(s[i]) == 1;
                    break;
                case 3:
                    height = Float.parseFloat(s[i]);
                    break;
                case 4:
                    border = Integer.parseInt(s[i]) == 1;
                    break;
                case 5:
                    lithBase = Integer.parseInt(s[i]) == 1;
                    break;
                case 6:
                    lithQual = Integer.parseInt(s[i]) == 1;
                    break;
                case 7:
                    abnSchemes = Integer.parseInt(s[i]) == 1;
                    break;
                case 8:
                    correlationLines = Integer.parseInt(s[i]) == 1;
                    break;
                case 9:
                    sampling = Integer.parseInt(s[i]) == 1;
                    break;
                case 10:
                    txGroups = Integer.parseInt(s[i]) == 1;
                    break;
                case 11:
                    envSchemes = Integer.parseInt(s[i]) == 1;
                    break;
                case 12:
                    categories = Integer.parseInt(s[i]) == 1;
                    break;
            }
        }
    }

    /**
     * Draws the key with its top-left corner at (x, y); widthOrHeight is the panel length along
     * the key's long side. Items are placed down a column until the next one would pass the bottom
     * edge, then continue in a new column to the right. It always returns y + height, even for
     * LEFT and RIGHT, whose vertical extent is widthOrHeight.
     */
    float draw(final SBGraphics g, float x, float y, final float widthOrHeight, ChartProperties cp) {
        // MARGIN insets from the edges and separates columns, PAD widens the column gap, and PAD2
        // spaces items within a column.
        final float MARGIN = 3;
        final float PAD = 3;
        final float PAD2 = 1;
        final float fontSize = cp.getFontSize();
        float xpos = x + MARGIN, ypos = y + MARGIN;
        // Kept so each new column restarts at the same top.
        final float ytop = ypos;
        g.setColor(cp.foreground);
        g.setFont(cp.font, Font.PLAIN, fontSize);
        //The maximum horizontal and vertical extents.
        float maxYpos = 0;
        float maxXpos = 0;
        // Turns the orientation into the right and bottom limits that the column layout must stay
        // within.
        switch (orientation) {
            case TOP:
            case BOTTOM:
                maxYpos = y + height;
                maxXpos = x + widthOrHeight;
                break;
            case LEFT:
            case RIGHT:
                maxYpos = y + widthOrHeight;
                maxXpos = x + height;
                break;
            default:
                assert false;
                return y + height;
        }
        //Collect the items for display.
        List<TextItem> items = new LinkedList<>();
        // Each unplaced text entry is labelled with its 1-based position, so the third is drawn as
        // *3.
        List<Object> unplacedText = cp.getKeyData().getUnplacedText();
        if (text && !unplacedText.isEmpty()) {
            items.add(new TextItem("Text Keys", null));
            for (int i = 0; i < unplacedText.size(); i++) {
                items.add(new TextItem("*" + (i + 1), unplacedText.get(i)));
            }
        }
        if (correlationLines && cp.getKeyData().hasCorr()) {
            items.add(new TextItem("Correlation Lines", null));
            for (Correlation correlation : cp.getKeyData().getCorrelations()) {
                // Only correlations with a template ID of zero or below are added, shown with
                // their default line style.
                if (correlation.getTemplateID() > 0) {
                    assert false;
                } else {
                    items.add(new TextItem(correlation.getDefaultLineStyle(), correlation.toString()));
                }
            }
            for (Map.Entry<CorrelationLine, CorrLineStyle> entry : cp.getKeyData().getCorrLines().entrySet()) {
                CorrLineStyle style = entry.getValue();
                // A style without a colour is copied from its properties and given the line's own
                // colour, so the style held in the map is not changed.
                if (style.getColour() == null) {
                    style = new CorrLineStyle(style.getProperties());
                    style.setColour(entry.getKey().getColour());
                }
                items.add(new TextItem(style, entry.getKey().toString()));
            }
        }
        if (lithBase && !cp.getKeyData().getLithInt().isEmpty()) {
            // Sorted on a copy so the key data's own collection is not reordered.
            List<Lithology> lithInt = new LinkedList<>(cp.getKeyData().getLithInt());
            Collections.sort(lithInt);
            items.add(new TextItem("Base Lithology", null));
            for (Lithology lith : lithInt) {
                items.add(new TextItem(lith, lith.getDescr()));
            }
        }
        if (lithQual && !cp.getKeyData().getLithQual().isEmpty()) {
            List<Lithology> lithQuals = new LinkedList<>(cp.getKeyData().getLithQual());
            Collections.sort(lithQuals);
            items.add(new TextItem("Lithology Qualifiers", null));
            for (Lithology lith : lithQuals) {
                items.add(new TextItem(lith, lith.getDescr()));
            }
        }
        Set<IGDIntervalZone.Boundary> bnds = cp.getKeyData().getBnds();
        //Add the entry for the boundaries as a whole.
        if (bndKey && !bnds.isEmpty()) {
            items.add(new TextItem("Boundary Types", null));
            // Walking the enum values instead of the set lists boundaries in declaration order,
            // whatever order the set iterates in.
            for (IGDIntervalZone.Boundary bnd : IGDIntervalZone.Boundary.values()) {
                if (bnds.contains(bnd)) {
                    items.add(new TextItem(bnd, bnd.toString()));
                }
            }
        }
        if (sampling) {
            items.add(new TextItem("Sampling", null));
            items.add(new TextItem(SampleType.CU, "Cutting"));
            items.add(new TextItem(SampleType.CO, "Core"));
            items.add(new TextItem(SampleType.SC, "Sidewall Core"));
        }
        // Each scheme's header is the scheme object itself with no value, so it is laid out as a
        // header and drawn from its toString. Bar widths grow by class: iWidth is 2.5 divided by
        // the class count, so four classes give 0.625, 1.25, 1.875 and 2.5.
        if (abnSchemes && !cp.getKeyData().getAbnSchemes().isEmpty()) {
            for (Map.Entry<AbnScheme, Color> entry : cp.getKeyData().getAbnSchemes().entrySet()) {
                AbnScheme sch = entry.getKey();
                items.add(new TextItem(sch, null));
                float iWidth = 2.5f / sch.getNClasses();
                for (int i = 0; i < sch.getNClasses(); i++) {
                    //Class name and range.
                    String s = sch.getClassName(i) + " (" + sch.getOutputValue(i)
                            + (i == sch.getNClasses() - 1 ? "+"
                                    : Math.abs(sch.getOutputValue(i) - (sch.getOutputValue(i + 1) - 1)) > 0
                                            ? "-" + (sch.getOutputValue(i + 1) - 1) : "")
                            + ")";
                    items.add(new TextItem(new FloatColor((i + 1) * iWidth, entry.getValue()), s));
                }
            }
        }
        if (txGroups && !cp.getKeyData().getTxGroups().isEmpty()) {
            items.add(new TextItem("Taxon Groups", null));
            ArrayList<TxGroup> groups = new ArrayList<>(cp.getKeyData().getTxGroups());
            Collections.sort(groups);
            for (TxGroup group : groups) {
                // The description is appended after " - " only when it is not null.
                items.add(new TextItem(group, group.getName() + (group.getDescr() != null ? " - " + group.getDescr() : "")));
            }
        }
        if (categories && !cp.getKeyData().getCategories().isEmpty()) {
            items.add(new TextItem("Taxon Categories", null));
            ArrayList<Category> cats = new ArrayList<>(cp.getKeyData().getCategories());
            Collections.sort(cats);
            for (Category cat : cats) {
                items.add(new TextItem(cat, cat.getMnem() + " - " + cat.getName()));
            }
        }
        if (envSchemes && !cp.getKeyData().getEnvSchemes().isEmpty()) {
            for (EnvScheme envSch : cp.getKeyData().getEnvSchemes()) {
                items.add(new TextItem("Environment: " + envSch.getName(),null));
                // Environment classes are numbered from 1 through getNClasses inclusive, and a
                // comment is appended in parentheses only when it is non-blank after trimming.
                for (int i = 1; i <= envSch.getNClasses(); i++) {
                    String term = envSch.getTerm(i);
                    if (envSch.getComment(i) != null) {
                        String comment = envSch.getComment(i).trim();
                        if (!comment.isEmpty()) {
                            term += " ("+comment+")";
                        }
                    }
                    items.add(new TextItem(envSch.getColour(i), term));
                }
            }
        }
        //Draw the items.
        float colWidth = 0;
        for (TextItem item : items) {
            // ypos is the bottom of the item, so it moves down by the item's height before the
            // item is drawn.
            ypos += item.getHeight(fontSize);
            if (colWidth > 0) {   //Pad below the previous item in this column.
                ypos += PAD2;
            }
            //Start a new column when this item, or a header and its first item, won't fit.
            if (ypos > maxYpos - MARGIN || item.value == null && items.indexOf(item) < items.size() - 1
                    && ypos + items.get(items.indexOf(item) + 1).getHeight(fontSize) + PAD2 > maxYpos - MARGIN) {
                // The new column starts at the top and moves right by the widest item in the
                // previous column plus MARGIN and PAD.
                ypos = ytop + item.getHeight(fontSize);
                xpos += colWidth + MARGIN + PAD;
                if (xpos > maxXpos) {
                    // The loop ends here, so every later item is left undrawn once the columns
                    // pass the right edge.
                    break;   //No room left; stop drawing further items.
                }
                colWidth = 0;
            }
            // A null value marks a header, drawn in bold with an extra PAD2 below it.
            if (item.value == null) {
                g.setFontStyle(Font.BOLD);
                g.drawString(item.item.toString(), xpos, ypos);
                ypos += PAD2;
            } else {
                drawItem(item, g, xpos, ypos, fontSize, maxXpos, cp);
            }
            //Track the widest item in the column, used to offset the next column.
            colWidth = Math.max(colWidth, item.getWidth(g, fontSize));
        }
        //Now draw a bounding rectangle for the textKey.
        g.setStroke(0.4f);
        if (border) {
            switch (orientation) {
                case TOP:
                case BOTTOM:
                    g.drawRect(x, y, widthOrHeight, height);
                    break;
                case LEFT:
                case RIGHT:
                    g.drawRect(x, y, height, widthOrHeight);
                    break;
            }
        }
        // For LEFT and RIGHT this is the key's depth below y, not the widthOrHeight extent used
        // for the border.
        return y + height;   //Return the bottom of the key.
    }

    /**
     * Draws the item's symbol in a slot of width getItemWidth ending at baseline ypos, then its
     * label to the right, limited to the space left before maxXpos. Branches are chosen by the
     * runtime type of the item.
     */
    private void drawItem(TextItem item, final SBGraphics g, float xpos, float ypos,
            final float fontSize, final float maxXpos, ChartProperties cp) {
        //Draw a symbol representing the item, then its value alongside.
        if (item.item instanceof IGDIntervalZone.Boundary) {
            IGDIntervalZone.Boundary bnd = (IGDIntervalZone.Boundary) item.item;
            DrawingUtils.drawBoundary(bnd.getBndInt(), xpos, xpos + item.getItemWidth(g, fontSize), ypos - 1.5f, g, 0.15f);
        } else if (item.item instanceof CorrLineStyle) {
            CorrLineStyle style = (CorrLineStyle) item.item;
            // The current colour is saved and restored so the label is not drawn in the line's
            // colour.
            Color c = g.getColor();
            g.setColor(style.getColour());
            DrawingUtils.drawBoundary(3, xpos, xpos + item.getItemWidth(g, fontSize), ypos - 1.5f, g, style.getWeight());
            g.setColor(c);
        } else if (item.item instanceof Lithology) {
            Lithology lith = (Lithology) item.item;
            // Corners of the swatch rectangle, clockwise from top-left, one item-height above the
            // baseline.
            float[] xPoints = new float[]{xpos, xpos + item.getItemWidth(g, fontSize),
                xpos + item.getItemWidth(g, fontSize), xpos};
            float[] yPoints = new float[]{ypos - item.getHeight(fontSize), ypos - item.getHeight(fontSize),
                ypos, ypos};
            // Pattern drawing is skipped when the swatch lies outside the visible area.
            if (g.isVisible(xPoints[0], yPoints[0], xPoints[1] - xPoints[0], yPoints[2] - yPoints[1])) {
                // Base lithologies fill the rectangle with their pattern; qualifiers draw one
                // symbol at its centre and then outline the box.
                if (!lith.isQual()) {
                    LithologyPattern.draw((Lithology) item.item, g, xPoints, yPoints, 4, false, g.getColor(), false);
                } else {
                    LithologyPattern.draw(lith, g, xpos + item.getItemWidth(g, fontSize) / 2,
                            ypos - item.getHeight(fontSize) / 2, false, true, false);
                    g.setStroke(0.1f);
                    g.drawRect(xpos, ypos - item.getHeight(fontSize), item.getItemWidth(g, fontSize), item.getHeight(fontSize));
                }
            }
            // Moves the label baseline so the text is centred on the swatch: it goes up half the
            // swatch height, then down half the string height.
            ypos = ypos - item.getHeight(fontSize) / 2 + g.stringHeightSB() / 2;
        } else if (item.item instanceof TxGroup || item.item instanceof Color || item.item instanceof Category) {
            Color c;
            if (item.item instanceof TxGroup) {
                c = ((TxGroup) item.item).getColour();
            } else if (item.item instanceof Category) {
                c = ((Category) item.item).getColour();
            } else {
                // Plain colours come from environment scheme classes.
                c = (Color) item.item;
            }
            g.fillRect(xpos, ypos - item.getHeight(fontSize), item.getItemWidth(g, fontSize),
                    item.getHeight(fontSize), c);
            ypos = ypos - item.getHeight(fontSize) / 2 + g.stringHeightSB() / 2;
        } else if (item.item instanceof SampleType) {
            g.setStroke(0.1f);
            // Sample entries are a horizontal line at mid-height with the sample symbol drawn 3 in
            // from its right end.
            g.drawLine(xpos, ypos - item.getHeight(fontSize) / 2, xpos + item.getItemWidth(g, fontSize),
                    ypos - item.getHeight(fontSize) / 2);
            DrawingUtils.drawSampleSymbol(item.item.toString(), g,
                    xpos + item.getItemWidth(g, fontSize) - 3, ypos - item.getHeight(fontSize) / 2);
        } else if (item.item instanceof String) {
            // String items that have a value, such as the *n labels of text keys, are drawn as
            // plain text.
            g.setFontStyle(Font.PLAIN);
            g.drawString("" + item.item, xpos, ypos);
        } else if (item.item instanceof FloatColor) {
            // The abundance bar is centred in the slot, using the panel foreground when the scheme
            // has no colour.
            float width = ((FloatColor) item.item).width;
            g.fillRect(xpos + item.getItemWidth(g, fontSize) / 2 - width / 2, ypos - item.getHeight(fontSize),
                    width, item.getHeight(fontSize), (((FloatColor) item.item).colour != null ? ((FloatColor) item.item).colour : cp.foreground));
        }

        //Return to plain style.
        g.setFontStyle(Font.PLAIN);
        g.setFontSize(fontSize);
        //Draw the corresponding value/label for this item.
        float x = xpos + item.getItemWidth(g, fontSize) + TextItem.PAD;
        // AttributedString values keep their styling; other values are drawn from toString. Both
        // are limited to the width left before maxXpos.
        if (item.value instanceof AttributedString) {
            g.drawString((AttributedString) item.value, x, ypos, maxXpos - x - TextItem.PAD, true);
        } else {
            g.drawString(item.value.toString(), x, ypos, maxXpos - x - TextItem.PAD, 1, true);
        }
    }

    /**
     * Retrieve the height of the key.
     *
     * @return The height of the key.
     */
    float getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "Chart Key";
    }

    /**
     * Compares every layout field. height is compared by its bit pattern, so NaN equals NaN but
     * 0.0 and -0.0 differ.
     */
    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PanelKey other = (PanelKey) obj;
        if (Float.floatToIntBits(this.height) != Float.floatToIntBits(other.height)) {
            return false;
        }
        if (this.orientation != other.orientation) {
            return false;
        }
        if (this.text != other.text) {
            return false;
        }
        if (this.border != other.border) {
            return false;
        }
        if (this.lithBase != other.lithBase) {
            return false;
        }
        if (this.lithQual != other.lithQual) {
            return false;
        }
        if (this.sampling != other.sampling) {
            return false;
        }
        if (this.abnSchemes != other.abnSchemes) {
            return false;
        }
        if (this.envSchemes != other.envSchemes) {
            return false;
        }
        if (this.correlationLines != other.correlationLines) {
            return false;
        }
        if (this.txGroups != other.txGroups) {
            return false;
        }
        if (this.categories != other.categories) {
            return false;
        }
        return this.bndKey == other.bndKey;
    }

    /**
     * Writes the thirteen fields in the order the String constructor reads them, each followed by
     * "|", booleans as 1 or 0. The defaults give RIGHT|1|1|50.0|1|1|1|1|1|1|1|1|1|, which parses
     * back to the same values.
     */
    String getProperties() {
        String props[] = new String[13];
        props[0] = "" + orientation.name();
        props[1] = "" + (text ? 1 : 0);
        props[2] = "" + (bndKey ? 1 : 0);
        props[3] = "" + height;
        props[4] = "" + (border ? 1 : 0);
        props[5] = "" + (lithBase ? 1 : 0);
        props[6] = "" + (lithQual ? 1 : 0);
        props[7] = "" + (abnSchemes ? 1 : 0);
        props[8] = "" + (correlationLines ? 1 : 0);
        props[9] = "" + (sampling ? 1 : 0);
        props[10] = "" + (txGroups ? 1 : 0);
        props[11] = "" + (envSchemes ? 1 : 0);
        props[12] = "" + (categories ? 1 : 0);
        String string = new String();
        for (String prop : props) {
            string += prop + "|";
        }
        return string;
    }

    /**
     * Item for one abundance class: width is the bar width drawn in the symbol slot, and colour
     * may be null.
     */
    private static class FloatColor {

        final float width;

        final Color colour;

        FloatColor(float width, Color colour) {
            this.width = width;
            this.colour = colour;
        }

    }

    /**
     * A simple TextItem of the key, representing an item/value or item-only
     * pair in the key.
     */
    private static class TextItem {

        final static float PAD = 1.5f;  //The padding between the item and value (mm).

        /**
         * The symbol source, or the header text or object when value is null.
         */
        final Object item;

        /**
         * The label drawn beside the symbol; null marks the item as a header.
         */
        final Object value;

        private Float itemWidth;

        /**
         * Computed on the first getValueWidth call and reused after that.
         */
        private Float valueWidth;

        /**
         * Create a new item. If value = null, then the item is a header of some
         * kind, and will be assigned the required display characteristics.
         */
        TextItem(Object item, Object value) {
            assert item != null;
            this.item = item;
            this.value = value;
        }

        /**
         * Retrieve the item width (the first part of the pair).
         */
        float getItemWidth(SBGraphics g, float fontSize) {
            // Header text is measured in bold, which also leaves the graphics in bold until
            // drawItem resets the style to plain.
            if (item instanceof String && value == null) {
                g.setFontStyle(Font.BOLD);
                itemWidth = g.stringWidth(item.toString());
            } else if (item instanceof IGDIntervalZone.Boundary || item instanceof CorrLineStyle) {
                // Symbol slots scale with the font size: at size 3, lines get 9, sample symbols 6
                // and swatches 3.6.
                itemWidth = fontSize * 3;
            } else if (item instanceof SampleType) {
                itemWidth = fontSize * 2;
            } else if (item instanceof Lithology || item instanceof FloatColor
                    || item instanceof TxGroup || item instanceof Color || item instanceof Category) {
                return fontSize * 1.2f;
            } else {
                // Other items, including abundance scheme headers and *n labels, are measured as
                // their text in the current font style.
                itemWidth = g.stringWidth(item.toString());
            }
            return itemWidth;
        }

        /**
         * Retrieve the width of the value (second) part of the item.
         *
         * @param g The graphics context to use when calculating the string
         * width.
         */
        float getValueWidth(SBGraphics g) {
            if (valueWidth == null) {
                if (value != null) {
                    if (value instanceof AttributedString) {
                        valueWidth = g.stringWidth((AttributedString) value);
                    } else {
                        valueWidth = g.stringWidth(value.toString());
                    }
                } else {
                    valueWidth = 0f;
                }
            }
            return valueWidth;
        }

        /**
         * Retrieve the total width of the item, if treated as an item/value
         * pair.
         */
        float getWidth(SBGraphics g, float fontSize) {
            // The width used for column spacing: symbol slot, label and the gap between them.
            return getItemWidth(g, fontSize) + getValueWidth(g) + PAD;
        }

        /**
         * At font size 3, lithology and taxon-group swatches are 3.6 high, headers 4.5, and other
         * items 3.
         */
        float getHeight(float fontSize) {
            if (item instanceof Lithology || item instanceof TxGroup) {
                return fontSize * 1.2f;
            } else if (value == null) {
                return fontSize * 1.5f;
            } else if (item instanceof Float) {
                return 2.5f;
            } else {
                return fontSize;
            }
        }
    }

}
