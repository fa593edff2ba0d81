/*
 * Draws a chart's header panel and keeps its settings, which can be saved to a pipe-separated
 * string and read back. draw lays out a logo at the top right, the title, the template name, a
 * column block of chart details and then columns of well facts. Each step gets the space left over
 * after the rectangle the step before it actually drew, so later blocks flow below or to the right
 * of earlier ones. The public fields are the shared state: draw and the serializer read them, and
 * the String constructor sets them. equals compares only the settings that matter for the chosen
 * style.
 */
package ixtenix.core;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import ixtenix.graphics.DimensionF;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.graphics.text.SBFont;
import ixtenix.graphics.text.TextLayoutPreferences;
import ixtenix.graphics.text.TextSettings;
import ixtenix.graphics.text.VerticalAlignment;
import ixtenix.util.LogoCache;

import model2_1.Well;

import util.RectUtils;
import util.SB;

/**
 * Holds the header settings as public mutable fields that draw reads on every call. getProperties
 * and the String constructor copy these fields to and from text by fixed index.
 */
public class PanelWellHeader {
    /**
     * Added after each well-info label before it is measured and drawn, so the label widths
     * include it.
     */
    private static final String WELL_INFO_SEPARATOR = ": ";
    /**
     * Gap between the widest label in a well-info column and the left edge of the values.
     */
    private static final float WELL_INFO_VALUE_SEPARATION = 2;

    /**
     * Inset on all four sides of the header box; draw shrinks the box by twice this in width and
     * height.
     */
    private static final float HEADER_MARGIN = 2;
    /**
     * Used as the logo's inset from the top and right edges, and as the gap between columns of
     * details and well info.
     */
    private static final float PADDING = 4;
    public static final float HEADING_PADDING = 4;

    /**
     * Gap between the chart-details block and the first well-info column.
     */
    private static final float WELL_INFO_LEFT_PADDING = 7.5f;

    private static final float TEMPLATE_NAME_BOTTOM_PADDING = 2;

    /**
     * Total header height. draw always returns y plus this value, and the logo's height limit is
     * taken from it.
     */
    public float height = 40;

    /**
     * Each of these flags adds one entry, or with spud two, to the well-info list in
     * buildWellItems. decimalLocation only picks the latitude and longitude format.
     */
    public boolean wellCode = true;
    public boolean operator = true;
    public boolean location = true;
    public boolean decimalLocation = false;
    public boolean spud = true;
    public boolean border = true;
    public boolean logo = true;
    public boolean comments = false;
    public boolean depthInterval = true;

    /**
     * These flags control the title placement and the chart-details block; templName and
     * templDescr take effect only when a template is passed to draw.
     */
    public boolean scale = true;
    public boolean centreName = false;
    public boolean templName = false;
    public boolean templDescr = false;
    public boolean templDate = false;

    public String title = "";
    public String author = "";
    public String enclosure = "";

    /**
     * In this class orientation is only stored, written to the property string and compared in
     * equals.
     */
    public enum Orientation {TOP, BOTTOM}
    public Orientation orientation = Orientation.TOP;

    /**
     * WELL shows the well name and well facts; FREE shows the fixed title and no well facts.
     */
    public enum HeaderStyle {WELL, FREE}
    public HeaderStyle style = HeaderStyle.WELL;

    /**
     * Shared by all instances. It formats the current date for the template-date detail line.
     */
    private static final DateFormat chartDateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);

    /**
     * Every field keeps its declared default: a 40-unit WELL-style header with border, logo, well
     * code, operator, location, spud and depth interval turned on.
     */
    public PanelWellHeader() {
    }
    
    /**
     * Parses the pipe-separated string written by getProperties; token i sets the field at index
     * i, and missing trailing tokens keep their defaults. A non-numeric flag or an unknown enum
     * name throws instead of being skipped. Because split drops trailing empty strings, empty
     * title, author or enclosure at the end are simply not applied. Those three are read back from
     * the escaped form getProperties writes.
     */
    public PanelWellHeader(String prop) {
        // A null or empty string leaves every field at its default.
        if ((prop != null) && (!prop.isEmpty())) {
            // The pipe is a regex metacharacter, so it must be escaped; a pipe in a title, author
            // or enclosure is written escaped, so it never splits a token.
            String[] s = prop.split("\\|");
            for (int i=0;i<s.length;i++) {
                switch (i) {
                    // Only the exact token 1 turns a flag on in the cases below; 0 or any other
                    // integer turns it off.
                    case 0: height = Float.parseFloat(s[i]); break;

                    case 1: wellCode = (Integer.parseInt(s[i])==1); break;
                    case 2: operator = (Integer.parseInt(s[i])==1); break;
                    case 3: location = (Integer.parseInt(s[i])==1); break;
                    case 4: decimalLocation = (Integer.parseInt(s[i])==1); break;
                    case 5: spud = (Integer.parseInt(s[i])==1); break;
                    case 6: border = (Integer.parseInt(s[i])==1); break;
                    case 7: logo = (Integer.parseInt(s[i])==1); break;
                    case 8: comments = (Integer.parseInt(s[i])==1); break;
                    case 9: scale = (Integer.parseInt(s[i])==1); break;
                    case 10: centreName = (Integer.parseInt(s[i])==1); break;
                    case 11: orientation = Orientation.valueOf(s[i]); break;
                    case 12: title = unescape(s[i]); break;
                    case 13: author = unescape(s[i]); break;
                    case 14: enclosure = unescape(s[i]); break;

                    case 15: templName = (Integer.parseInt(s[i])==1); break;
                    case 16: templDescr = (Integer.parseInt(s[i])==1); break;
                    case 17: style = HeaderStyle.valueOf(s[i]); break;
                    case 18: templDate = (Integer.parseInt(s[i])==1); break;
                    case 19: depthInterval = (Integer.parseInt(s[i])==1); break;
                }
            }
        }
    }

	/**
	 * Returns the y just below the header so the caller can place the next panel there. A width
	 * under 1 draws nothing but still uses up the full height.
	 */
	float draw(SBGraphics g, float x, float y, float width,
			ChartProperties cp, Well well, String scaleString, TemplateDescr templ, String depthIntervalRange) {
        if (width < 1)
            return y + height;

        // The title starts at three times the header font size, and the logo height cap is taken
        // from this value.
        float titleSize = cp.getFontSizeHeader() * 3;
        g.setColor(cp.foreground);

        float imgwidth = drawLogo(titleSize, width, g, x, y);

        // The well name is used only when there is a well in WELL style; otherwise the free title
        // is used.
        String titleText = ((style == HeaderStyle.WELL) && (well != null)) ? well.getWellName() : title;

        g.setFont(cp.font, Font.BOLD, titleSize);
        // The guard keeps the bound positive; with a bound of zero or less, the loop below could
        // never stop for a non-empty title. For example, width 400 and logo 50 give a bound of
        // 142. A title 400 wide is cut by 0.75 steps to about 300 and then 225 wide, and half of
        // 225 (112.5) fits.
        if (centreName && (width/2.0 - imgwidth - 8 > 0))  {
            while (g.stringWidth(titleText) / 2.0 > width/2.0 - imgwidth - 8)  {
                titleSize = (float) (titleSize*0.75);
                g.setFont(cp.font, Font.BOLD, titleSize);
            }
        }

        Rectangle2D.Float headerBounds = new Rectangle2D.Float(x+HEADER_MARGIN, y+HEADER_MARGIN, width-2*HEADER_MARGIN, height-2*HEADER_MARGIN);
        // A left-aligned title must stop short of the logo at the right.
        Rectangle2D.Float titleBounds = (centreName || imgwidth <= 0) ? headerBounds
                : new Rectangle2D.Float(headerBounds.x, headerBounds.y, headerBounds.width - imgwidth - PADDING, headerBounds.height);
        Rectangle2D.Float titleDrawnArea = drawTitle(cp, titleSize, g, titleText, titleBounds);
        // When the title is centred, the template name starts at the top of the header instead of
        // below the title.
        Rectangle2D.Float templateNameAvailableArea = RectUtils.copyRect(headerBounds);
        if (!centreName) {
            RectUtils.shrinkRectFromTop(templateNameAvailableArea, titleDrawnArea.height+HEADING_PADDING);
        }

        float templLineHeight = g.calculateLineHeight(new SBFont(cp.font, Font.BOLD, cp.getFontSizeHeader()));
        float detailsLineHeight = g.calculateLineHeight(new SBFont(cp.font, Font.PLAIN, cp.getFontSizePanel()));
        // The title leaves too little room below it for one template-name line plus one detail
        // line.
        if (templateNameAvailableArea.height <= templLineHeight + TEMPLATE_NAME_BOTTOM_PADDING + detailsLineHeight) {
            // Not enough room below the title, so use the space beside it
            templateNameAvailableArea = RectUtils.copyRect(headerBounds);
            RectUtils.shrinkRectFromLeft(templateNameAvailableArea, titleDrawnArea.width+HEADING_PADDING);
            RectUtils.shrinkRectFromTop(templateNameAvailableArea, HEADING_PADDING);
        }

        Rectangle2D.Float templateNameDrawnArea = drawTemplateName(templateNameAvailableArea, templ, cp, g);
        // The chart details start just below whatever the template name drew. That is a height of
        // zero when the name is not drawn.
        Rectangle2D.Float chartDetailsAvailableArea = RectUtils.copyRect(templateNameAvailableArea);
        RectUtils.shrinkRectFromTop(chartDetailsAvailableArea, templateNameDrawnArea.height+TEMPLATE_NAME_BOTTOM_PADDING);
        Rectangle2D.Float chartDetailsDrawnArea = drawChartDetails(cp, g, chartDetailsAvailableArea, scaleString, templ);
        // Well info goes to the right of the widest extent the chart details reached.
        Rectangle2D.Float wellItemsAvailableArea = RectUtils.copyRect(chartDetailsAvailableArea);
        RectUtils.shrinkRectFromLeft(wellItemsAvailableArea, chartDetailsDrawnArea.width + WELL_INFO_LEFT_PADDING);
        drawWellInfo(g, well, wellItemsAvailableArea, cp, depthIntervalRange);

		// The border is drawn last, on the outer bounds rather than the inset ones, so no text is
		// painted over it.
		if (border) {
			g.setStroke(0.4f);
			g.drawRect(x, y, width, height);
		}
		return y + height;
	}

    /**
     * Returns the width the logo takes, or 0 if no logo is drawn, so that draw can keep the title
     * clear of it. For example, a 200x100 image in a 40-high header has 32 available units. It
     * scales to 64x32, and with a width of 200 the quarter cap of 50 shrinks it to 46x23. It is
     * drawn at x+150, y+4.
     */
    private float drawLogo(float titleSize, float width, SBGraphics g, float x, float y) {
        float imgwidth = 0;
        if (logo) {
            BufferedImage image = LogoCache.getLogo();

            if (image != null) {
                float availHeight = height - 2*PADDING;
                float maxHeight = titleSize*2;
                // The logo is never taller than twice the title size.
                if (availHeight > maxHeight) {
                    availHeight = maxHeight;
                }
                float imgheight = image.getHeight();
                imgwidth = image.getWidth();
                if (imgheight > availHeight) {
                    imgwidth /= imgheight/availHeight;
                    imgheight = availHeight;
                }

                // The logo and its padding must fit in a quarter of the width. At widths of 16 or
                // less the logo is dropped.
                if (width / 4 > PADDING) {
                    if (imgwidth > width/4) {
                        float newImgWidth = width/4-PADDING;
                        imgheight *= newImgWidth/imgwidth;
                        imgwidth = newImgWidth;
                    }
                    g.drawImage(image, x+width-imgwidth-PADDING, y+PADDING, imgwidth, imgheight);
                } else {
                    image = null;
                    imgwidth = 0;
                }
            }
        }
        return imgwidth;
    }

    /**
     * Truncates the title to the box and returns the area actually drawn. draw uses that area's
     * height or width to place the template name.
     */
    private Rectangle2D.Float drawTitle(ChartProperties cp, float titleSize, SBGraphics g, String titleText, Rectangle2D.Float headerBounds) {
        Rectangle2D.Float drawnArea;
        TextLayoutPreferences titleLayout = new TextLayoutPreferences().truncateText().setFont(new SBFont(cp.font, Font.BOLD, titleSize));
        if (centreName) {
            titleLayout.setHorizontalAlignment(HorizontalAlignment.Centre).setVerticalAlignment(VerticalAlignment.Middle);
            drawnArea = g.drawStringWithinBox(titleText, headerBounds, titleLayout);
        } else {
            titleLayout.setHorizontalAlignment(HorizontalAlignment.Left).setVerticalAlignment(VerticalAlignment.Top);
            drawnArea = g.drawStringWithinBox(titleText, headerBounds, titleLayout);
        }
        return drawnArea;
    }

    /**
     * When nothing is drawn, returns a zero-size rectangle at the area's origin, so the following
     * shrink by its height moves nothing.
     */
    private Rectangle2D.Float drawTemplateName(Rectangle2D.Float availableArea, TemplateDescr templ, ChartProperties cp, SBGraphics g) {
        TextLayoutPreferences templateNameLayout = new TextLayoutPreferences().setFont(new SBFont(cp.font, Font.BOLD, cp.getFontSizeHeader())).wrapText().truncateText();
        Rectangle2D.Float templateNameDrawnArea = new Rectangle2D.Float(availableArea.x, availableArea.y, 0, 0);
        if (this.templName && (templ != null)) {
            String templName;
            // A block-template child shows its parent's name. If that lookup fails, the exception
            // message is drawn in place of the name.
            if (templ instanceof BlockTemplateChild) {
                try {
                    templName = ((BlockTemplateChild) templ).getParentName();
                } catch (SQLException e) {
                    templName = e.getMessage();
                    e.printStackTrace();
                }
            } else {
                templName = templ.getName();
            }
            templateNameDrawnArea = g.drawStringWithinBox(templName, availableArea, templateNameLayout);
        }
        return templateNameDrawnArea;
    }

    /**
     * Stacks the author, date, scale and enclosure lines in columns, then adds the template
     * comments. Returns the union of everything drawn; its width tells draw where the well info
     * may start.
     */
    private Rectangle2D.Float drawChartDetails(ChartProperties cp, SBGraphics g, Rectangle2D.Float availableArea, String scaleString, TemplateDescr templ) {
        TextLayoutPreferences detailsLayout = new TextLayoutPreferences().setFont(new SBFont(cp.font, Font.PLAIN, cp.getFontSizePanel())).hideOnOverflow();
        float lh = g.calculateLineHeight(detailsLayout);
        Rectangle2D.Float nextDetailBox = new Rectangle2D.Float(availableArea.x, availableArea.y, availableArea.width, availableArea.height);
        float maxWidth = 0;
        // The union starts at the area's origin, so its width is measured from the area's left
        // edge.
        Rectangle2D.Float chartDetailsDrawnArea = new Rectangle2D.Float(availableArea.x, availableArea.y, 0, 0);

        for (String d : getChartDetails(scaleString)) {
            Rectangle2D.Float r = g.drawStringWithinBox(d, nextDetailBox, detailsLayout);
            chartDetailsDrawnArea = RectUtils.calculateContainingRectangle(chartDetailsDrawnArea, r);
            if (r.width > maxWidth) {
                maxWidth = r.width;
            }
            RectUtils.shrinkRectFromTop(nextDetailBox, r.height);
            // Less than one line is left, so a new full-height column starts to the right of
            // everything drawn so far. maxWidth is reset so that it tracks only the current
            // column.
            if (nextDetailBox.height < lh) {
                nextDetailBox = RectUtils.calculateRectShrunkFromLeft(availableArea, chartDetailsDrawnArea.width + PADDING);
                maxWidth = 0;
            }
            // No horizontal room is left for another column.
            if (nextDetailBox.width <= 0) {
                break;
            }
        }
        detailsLayout.setFont(new SBFont(cp.font, Font.PLAIN, cp.getFontSizePanel()));

        if (templDescr && (templ != null) && (templ.getComments() != null) && (!templ.getComments().isEmpty())) {
            Rectangle2D.Float r;
            boolean fitsInExistingColumn = false;
            String[] wrappedComments = null;
            // maxWidth is non-zero only when the current column already holds text. The comments
            // then try to wrap to that column's width, but never narrower than 100.
            if (maxWidth > 0) {
                if (maxWidth < 100) {
                    maxWidth = 100;
                }
                wrappedComments = g.wrapHorizontalText(templ.getComments(), maxWidth, detailsLayout);
                if (g.measureText(wrappedComments, detailsLayout).getHeight() < nextDetailBox.height) {
                    fitsInExistingColumn = true;
                } else {
                    // The wrapped comments are too tall for the space left, so they move to a new
                    // column on the right.
                    nextDetailBox = RectUtils.calculateRectShrunkFromLeft(availableArea, chartDetailsDrawnArea.width + PADDING);
                }
            }
            // In a fresh column the comments are wrapped to a fixed width of 100.
            if (!fitsInExistingColumn) {
                wrappedComments = g.wrapHorizontalText(templ.getComments(), 100, detailsLayout);
            }
            TextSettings settings = detailsLayout.buildSettings();

            DimensionF dims = new DimensionF(nextDetailBox.width, nextDetailBox.height);
            // The comments are drawn only if the whole wrapped block fits the box. Otherwise a
            // zero-size rectangle keeps the union unchanged.
            if (!g.getTextMeasurer().calculateTextDimensions(wrappedComments, settings).fitsInside(dims)) {
                r = new Rectangle2D.Float(nextDetailBox.x, nextDetailBox.y, 0, 0);
            } else {
                r = g.renderLinesWithinBox(wrappedComments, nextDetailBox, settings);
            }
            chartDetailsDrawnArea = RectUtils.calculateContainingRectangle(chartDetailsDrawnArea, r);
        }
        return chartDetailsDrawnArea;
    }

    /**
     * Draws only in WELL style with a well. Items fill columns from top to bottom, and labels in
     * each column are padded to the widest label so that the values line up.
     */
    private void drawWellInfo(SBGraphics g, Well well, Rectangle2D.Float wellItemsAvailableArea, ChartProperties cp, String depthIntervalRange) {
        TextLayoutPreferences wellInfoLayout = new TextLayoutPreferences().setFont(new SBFont(cp.font, Font.PLAIN, cp.getFontSizePanel())).hideOnOverflow();

        if ((style == HeaderStyle.WELL) && (well != null)) {
            Rectangle2D.Float nextItemBox = new Rectangle2D.Float(wellItemsAvailableArea.x, wellItemsAvailableArea.y, wellItemsAvailableArea.width, wellItemsAvailableArea.height);
            Rectangle2D.Float wellItemsDrawnArea = new Rectangle2D.Float(wellItemsAvailableArea.x, wellItemsAvailableArea.y, 0, 0);

            List<TextItem> items = buildWellItems(well, cp, depthIntervalRange);
            LinkedList<TextItem> column = new LinkedList<TextItem>();

            float lineHeight = g.calculateLineHeight(wellInfoLayout);
            // For example, a height of 30 and a line height of 12 give 2 items per column. A
            // height below one line gives 0, and then nothing is drawn.
            int numItemsInColumn = (int) Math.floor(wellItemsAvailableArea.height / lineHeight);

            // Each pass takes at least one item off the list, so the loop ends.
            while (!items.isEmpty() && (numItemsInColumn > 0)) {
                for (int i = 0; i < numItemsInColumn; i++) {
                    column.add(items.remove(0));
                    if (items.isEmpty()) {
                        break;
                    }
                }
                Rectangle2D.Float r;
                float maxTitleWidth = 0;
                for (TextItem textItem : column) {
                    float w = g.measureText(textItem.title + WELL_INFO_SEPARATOR, wellInfoLayout).getWidth();
                    if (w > maxTitleWidth) {
                        maxTitleWidth = w;
                    }
                }
                for (TextItem textItem : column) {
                    float vWidth =  g.measureText(textItem.value, wellInfoLayout).getWidth();
                    // An item whose label and value do not fit the width is skipped without using
                    // a line, so the next item moves up into its place.
                    if (maxTitleWidth + WELL_INFO_VALUE_SEPARATION + vWidth > nextItemBox.width) {
                        continue;
                    }
                    r = g.drawStringWithinBox(textItem.title + WELL_INFO_SEPARATOR, nextItemBox, wellInfoLayout);
                    wellItemsDrawnArea = RectUtils.calculateContainingRectangle(r, wellItemsDrawnArea);
                    // The box is shifted right to the value position and then shifted back by the
                    // negative amount, which returns it to the column's left edge.
                    RectUtils.shrinkRectFromLeft(nextItemBox, maxTitleWidth + WELL_INFO_VALUE_SEPARATION);
                    r = g.drawStringWithinBox(textItem.value, nextItemBox, wellInfoLayout);
                    wellItemsDrawnArea = RectUtils.calculateContainingRectangle(r, wellItemsDrawnArea);
                    RectUtils.shrinkRectFromLeft(nextItemBox, -maxTitleWidth - WELL_INFO_VALUE_SEPARATION);
                    RectUtils.shrinkRectFromTop(nextItemBox, lineHeight);
                }
                // The next column starts to the right of everything drawn so far plus PADDING, at
                // the full available height.
                nextItemBox = RectUtils.calculateRectShrunkFromLeft(wellItemsAvailableArea, wellItemsDrawnArea.width+PADDING);
                column.clear();
            }
            // The well description is wrapped into the space to the right of the last column.
            if (comments) {
                Rectangle2D.Float commentBox = RectUtils.calculateRectShrunkFromLeft(wellItemsAvailableArea, wellItemsDrawnArea.width+PADDING);
                String descrip = well.getHeader().getDescrip();
                if ((descrip != null) && (!descrip.isEmpty())) {
                    wellInfoLayout.wrapText();
                    g.drawStringWithinBox(descrip, commentBox, wellInfoLayout);
                }
            }
        }
    }

    /**
     * The order of the list is the order the items appear in, column by column.
     */
    private List<TextItem> buildWellItems(Well well, ChartProperties cp, String depthIntervalRange) {
        List<TextItem> items = new ArrayList<TextItem>();

        if (wellCode) {
            items.add(new TextItem("Well Code", well.getWellCode()));
        }
        if (operator && (!well.getHeader().getOper().isEmpty())) {
            items.add(new TextItem("Operator", well.getHeader().getOper()));
        }
        if (spud && (well.getHeader().getSpud() != null)) {
            items.add(new TextItem("Spudded", DateFormat.getDateInstance(DateFormat.MEDIUM).format(well.getHeader().getSpud())));
        }
        // The spud flag also controls the completion date.
        if (spud && (well.getHeader().getComp() != null)) {
            items.add(new TextItem("Completed", DateFormat.getDateInstance(DateFormat.MEDIUM).format(well.getHeader().getComp())));
        }
        // A location needs both decimal coordinates. The datum, when present, is added to the
        // label in parentheses.
        if (location && (well.getHeader().getLat_dec() != null) && (well.getHeader().getLong_dec() != null)) {
            String value = well.getHeader().getLatString(decimalLocation);
            value += " "+well.getHeader().getLongString(decimalLocation);
            String locString = "Location";
            if (well.getHeader().getGeoDatum() != null && !well.getHeader().getGeoDatum().isEmpty())
                locString += " (" + well.getHeader().getGeoDatum() + ")";
            items.add(new TextItem(locString, value));
        }
        // This date comes from the chart properties and does not depend on any flag. The templDate
        // detail line, by contrast, uses the current date.
        if (cp.chartGenDate != null) {
            items.add(new TextItem("Chart date", DateFormat.getDateInstance(DateFormat.MEDIUM).format(cp.chartGenDate)));
        }
        // The range string is added as given, whatever its value.
        if (depthInterval) {
            items.add(new TextItem("Interval", depthIntervalRange));
        }
        return items;
    }

    /**
     * Lines appear in this order. An empty author or enclosure adds no line, and scaleString must
     * not be null when scale is set, because isEmpty is called on it.
     */
    private List<String> getChartDetails(String scaleString) {
        List<String> details = new ArrayList<String>();
        if (!author.isEmpty()) {
            details.add(author);
        }
        if (templDate) {
            // The date is the current date at draw time, not a stored one.
            details.add("Chart date: " + chartDateFormat.format(Calendar.getInstance().getTime()));
        }
        if (scale && !scaleString.isEmpty()) {
            details.add("Scale: " + scaleString);
        }
        if (!enclosure.isEmpty()) {
            details.add(enclosure);
        }
       return details;
    }

    @Override
    public String toString() {
        return "Well Header";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PanelWellHeader other = (PanelWellHeader) obj;
        if (Float.floatToIntBits(this.height) != Float.floatToIntBits(other.height)) {
            return false;
        }
        if (this.scale != other.scale) {
            return false;
        }
        if (this.centreName != other.centreName) {
            return false;
        }
        if (this.orientation != other.orientation) {
            return false;
        }
        if (!SB.equal(this.author,other.author)) {
            return false;
        }
        if (!SB.equal(this.enclosure,other.enclosure)) {
            return false;
        }
        if (this.templName != other.templName) {
            return false;
        }
        if (this.templDescr != other.templDescr) {
            return false;
        }
        if (this.templDate != other.templDate) {
            return false;
        }
        if (style != other.style) {
            return false;
        }

        if (style == HeaderStyle.WELL) {
            if (this.wellCode != other.wellCode) {
                return false;
            }
            if (this.operator != other.operator) {
                return false;
            }
            if (this.location != other.location) {
                return false;
            }
            if (this.decimalLocation != other.decimalLocation) {
                return false;
            }
            if (this.spud != other.spud) {
                return false;
            }
            if (this.border != other.border) {
                return false;
            }
            if (this.logo != other.logo) {
                return false;
            }
            if (this.comments != other.comments) {
                return false;
            }
            if (this.depthInterval != other.depthInterval) {
                return false;
            }
        } else if (style == HeaderStyle.FREE) {
            if (!SB.equal(this.title,other.title)) {
                return false;
            }
        }

        return orientation == other.orientation;
    }

    /**
     * Passes no default, so this header's own title and enclosure are written.
     */
    String getProperties() {
        return getProperties(null);
    }

    /**
     * Builds the string the String constructor parses, with the same 20 indexes and a trailing
     * pipe. When a default is given, its title and enclosure are written instead of this header's.
     * In the title, author and enclosure '%' and '|' are written as %25 and %7C.
     */
    String getProperties(PanelWellHeader defaultForExclusions) {
        // One slot for each index the String constructor reads, from 0 to 19.
        String props[] = new String[20];

        props[0] = "" + height;

        // Flags are written as 1 or 0, which the constructor maps back to true or false.
        props[1] = ""+((wellCode)?1:0);
        props[2] = ""+((operator)?1:0);
        props[3] = ""+((location)?1:0);
        props[4] = ""+((decimalLocation)?1:0);
        props[5] = ""+((spud)?1:0);
        props[6] = ""+((border)?1:0);
        props[7] = ""+((logo)?1:0);
        props[8] = ""+((comments)?1:0);
        props[9] = ""+((scale)?1:0);
        props[10] = ""+((centreName)?1:0);

        // The enum is written by name so that valueOf in the constructor can read it back.
        props[11] = orientation.name();

        if (defaultForExclusions == null) {
            props[12] = (title!=null)?escape(title):"";
        } else {
            props[12] = escape(defaultForExclusions.title);
        }
        props[13] = (author!=null)?escape(author):"";
        if (defaultForExclusions == null) {
            props[14] = (enclosure!=null)?escape(enclosure):"";
        } else {
            props[14] = escape(defaultForExclusions.enclosure);
        }

        props[15] = ""+((templName)?1:0);
        props[16] = ""+((templDescr)?1:0);
        props[17] = style.name();
        props[18] = ""+((templDate)?1:0);
        props[19] = ""+((depthInterval)?1:0);

        // Every token, including the last, is followed by a pipe, giving for example
        // "40.0|1|1|1|0|…|1|".
        String string = new String();
        for (String prop : props) {
            string += prop + "|";
        }
        return string;
    }

    /**
     * The percent sign is replaced first, so the %7C added for a pipe is not escaped again. For
     * example, "a|b%" becomes "a%7Cb%25".
     */
    private static String escape(String text) {
        return (text!=null)?text.replace("%", "%25").replace("|", "%7C"):null;
    }

    /**
     * The replacements run in the reverse order of escape. A literal "%7C" in the text, written as
     * "%257C", comes back as "%7C" and not as a pipe.
     */
    private static String unescape(String token) {
        return token.replace("%7C", "|").replace("%25", "%");
    }

    /**
     * A label and value pair for one well-info line. The label gets WELL_INFO_SEPARATOR appended
     * when it is drawn.
     */
    private static class TextItem {
        final String title;
        final String value;

        TextItem(String title, String value) {
            this.title = title;
            this.value = value;
        }
    }
}
