package ixtenix.core;

import java.awt.Color;
import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.util.ChartKeyData;

import model2_1.Lastval;
import model2_1.SBdb;

import util.AgeFormat;
import util.ColourUtils;
import util.SB;

/**
 * Layout and style of a whole chart: font and font sizes, margins, panel header heights, gaps between
 * blocks, colours, background shading, block captions and the chart datum, plus the optional chart
 * header and key. All lengths, font sizes included, are in millimetres. The style is stored as the
 * '|'-separated string of getProperties(); the background scheme, header and key are stored
 * beside it.
 */
public class ChartProperties {

    private static final Logger LOGGER = Logger.getLogger(ChartProperties.class.getName());

    /** Millimetres per typographic point. */
    public static final float MM_PER_POINT = 0.3527f;

    /** Lastval keys under which encode() keeps the user's default chart properties. */
    static final String LASTVAL_PROPS = "CHTPROPS";
    static final String LASTVAL_HEADER = "CHTHEADER";
    static final String LASTVAL_KEY = "CHTKEY";
    static final String LASTVAL_SCHEME = "CHTSCHID";

    /**
     * Where the depths of well blocks are measured from when blocks are lined up: the rotary table,
     * sea level or the sea bed of each well; NONE lines up the blocks' tops.
     */
    public enum ChartDatum {
        /**
         * Stored by name() and read back with valueOf(), so renaming a constant makes older stored
         * strings fail to parse.
         */
        NONE("None"), RT("Rotary table"), SL("Sea level"), SB("Sea bed");

        private final String descr;

        ChartDatum(String descr) {
            this.descr = descr;
        }

        @Override
        public String toString() {
            return descr;
        }
    }

    /** Font sizes a panel, label or caption can choose, relative to the chart font size. */
    public enum FontSize {
        /**
         * Stored by name() like ChartDatum, so the constant names are part of the stored format.
         */
        TINY("Tiny"), SMALL("Small"), PANEL("Panel");

        private final String descr;

        FontSize(String descr) {
            this.descr = descr;
        }

        @Override
        public String toString() {
            return descr;
        }
    }

    /** FontSize with two larger sizes, for names drawn inside zones. */
    public enum FontSizeExtended {
        TINY("Tiny"), SMALL("Small"), PANEL("Panel"), XL("Large"), XXL("Extra large");

        private final String descr;

        FontSizeExtended(String descr) {
            this.descr = descr;
        }

        @Override
        public String toString() {
            return descr;
        }
    }

    // font sizes relative to the chart font size
    private static final float TINY = 0.6f;
    private static final float XS = 0.7f;
    private static final float SMALL = 0.8f;
    private static final float PANEL = 1.15f;
    private static final float XL = 1.5f;
    private static final float XXL = 2f;
    /** Block captions at their "giant" sizes are this many times the normal size. */
    private static final float GIANT = 2f;

    public String font = "Arial";
    /**
     * Kept in mm. setFontSize takes points and converts them.
     */
    private float fontSize = 8.5f * MM_PER_POINT;

    public float margin = 5;
    public float panelCaptionHeight = 9;
    public float panelSubHeaderHeight = 66;
    /** Part of the sub-header kept for an extended caption above the column titles. */
    public float panelExtCaptionHeight = 0;
    /** Gap between blocks. */
    public float blankPanel = 10;
    /** Gaps between wells in proportion to their distance apart. */
    public boolean blankPanelRelative = false;

    public boolean correctDepths = true;
    public boolean correctCuttings = false;
    public AgeFormat ageFormat = AgeFormat.MA;

    public Color foreground = Color.BLACK;
    public Color background = Color.WHITE;
    public Color gapHatchColour = Color.LIGHT_GRAY;
    /** Colour of marks such as TD and sea level on the depth scale. */
    public Color accent = Color.RED;
    public boolean greyscale = false;

    /** Scheme whose units shade the chart background; 0 for none. */
    public int bgSchID;
    public int bgHier = 1;
    public float bgDensity = 0.7f;
    public boolean bgBlocks = false;
    public boolean bgPinchouts = false;

    public boolean drawEmptyPanels = true;
    public boolean hideAdjacentBlankPanels = true;
    public boolean drawDisconformities = false;
    public boolean drawDisconfDuration = false;
    private ChartDatum chartDatum = ChartDatum.NONE;
    public boolean border = false;
    private boolean drawCorrelationTicks = false;
    /** Number of panels of the first block frozen at the left while scrolling. */
    private int nVfreeze = 0;

    public boolean plotBlockCaptions = false;
    public float blockCapHeight = 10;
    public boolean blockCapTop = true;
    public boolean blockCapAlignChart = false;
    public FontSize blockcapFontSize = FontSize.PANEL;

    public PanelWellHeader header;
    public PanelKey key;
    /** Set while drawing: whether any of the key is on screen. */
    public boolean keyIsVisible;
    /** Texts, lithologies and the like gathered while drawing, for the key. */
    public ChartKeyData keyData = new ChartKeyData();
    /** Date the chart was generated, shown in the header when set. */
    public Date chartGenDate;

    public ChartProperties() {
    }

    /**
     * Reads the string written by getProperties(). Missing trailing fields keep their defaults.
     *
     * @param props the style string, may be null
     * @param schID the background scheme
     */
    public ChartProperties(String props, int schID) {
        // The scheme is stored apart from the style string, so it is set even when props is null
        // or empty.
        this.bgSchID = schID;
        if (props == null || props.isEmpty()) {
            return;
        }
        // split() drops trailing empty strings, so the '|' that getProperties() writes after the
        // last value adds no field.
        String[] s = props.split("\\|");
        for (int i = 0; i < s.length; i++) {
            // An empty field keeps the default, so a field can be left blank without shifting the
            // later indexes.
            if (s[i].isEmpty()) {
                continue;
            }
            // The index is the field's place in the string and must match the order of the array
            // in getProperties(). New fields can only go at the end, or older strings will be read
            // into the wrong fields. A bad number or an unknown enum name throws a
            // RuntimeException.
            switch (i) {
                case 0: font = s[i]; break;
                case 1: fontSize = Float.parseFloat(s[i]); break;
                case 2: margin = Float.parseFloat(s[i]); break;
                case 3: panelCaptionHeight = Float.parseFloat(s[i]); break;
                case 4: panelSubHeaderHeight = Float.parseFloat(s[i]); break;
                case 5: panelExtCaptionHeight = Float.parseFloat(s[i]); break;
                case 6: blankPanel = Float.parseFloat(s[i]); break;
                case 7: blankPanelRelative = flag(s[i]); break;
                case 8: correctDepths = flag(s[i]); break;
                case 9: correctCuttings = flag(s[i]); break;
                case 10: ageFormat = AgeFormat.valueOf(s[i]); break;
                case 11: foreground = ColourUtils.getColour(s[i]); break;
                case 12: background = ColourUtils.getColour(s[i]); break;
                case 13: gapHatchColour = ColourUtils.getColour(s[i]); break;
                case 14: greyscale = flag(s[i]); break;
                case 15: bgHier = Integer.parseInt(s[i]); break;
                case 16: bgDensity = Float.parseFloat(s[i]); break;
                case 17: bgBlocks = flag(s[i]); break;
                case 18: bgPinchouts = flag(s[i]); break;
                case 19: drawEmptyPanels = flag(s[i]); break;
                case 20: drawDisconformities = flag(s[i]); break;
                case 21: drawDisconfDuration = flag(s[i]); break;
                case 22: chartDatum = ChartDatum.valueOf(s[i]); break;
                case 23: border = flag(s[i]); break;
                case 24: drawCorrelationTicks = flag(s[i]); break;
                case 25: nVfreeze = Integer.parseInt(s[i]); break;
                case 26: plotBlockCaptions = flag(s[i]); break;
                case 27: blockCapHeight = Float.parseFloat(s[i]); break;
                case 28: blockCapTop = flag(s[i]); break;
                case 29: blockCapAlignChart = flag(s[i]); break;
                case 30: blockcapFontSize = FontSize.valueOf(s[i]); break;
                // Indexes beyond the known fields are ignored.
                default: break;
            }
        }
    }

    private static boolean flag(String s) {
        // Only "1" is true and any other integer is false. Text that is not an integer throws
        // NumberFormatException.
        return Integer.parseInt(s) == 1;
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    /**
     * @return the style string read by ChartProperties(String, int); the background scheme,
     * header and key are not part of it
     */
    public String getProperties() {
        // The order here is the stored format, read back by index in ChartProperties(String, int).
        // A value added here needs a matching case at the same index there.
        Object[] props = {font, fontSize, margin, panelCaptionHeight, panelSubHeaderHeight,
            panelExtCaptionHeight, blankPanel, flag(blankPanelRelative), flag(correctDepths),
            flag(correctCuttings), ageFormat.name(), ColourUtils.getColourString(foreground),
            ColourUtils.getColourString(background), ColourUtils.getColourString(gapHatchColour),
            flag(greyscale), bgHier, bgDensity, flag(bgBlocks), flag(bgPinchouts), flag(drawEmptyPanels),
            flag(drawDisconformities), flag(drawDisconfDuration), chartDatum.name(), flag(border),
            flag(drawCorrelationTicks), nVfreeze, flag(plotBlockCaptions), blockCapHeight,
            flag(blockCapTop), flag(blockCapAlignChart), blockcapFontSize.name()};
        StringBuilder sb = new StringBuilder();
        for (Object o : props) {
            // Every value, the last included, is followed by '|'. With the defaults the string
            // starts "Arial|" followed by the font size of about 3.0 mm.
            sb.append(o).append('|');
        }
        return sb.toString();
    }

    /** @return the header's style string, or null for no header */
    public String getHeader() {
        return header != null ? header.getProperties() : null;
    }

    /** @return the key's style string, or null for no key */
    public String getKey() {
        return key != null ? key.getProperties() : null;
    }

    /**
     * Keeps these properties as the user's default chart properties, read back by
     * ChartPropertiesFactory.
     */
    public void encode(SBdb sbdb) {
        try {
            Lastval.putString(sbdb, LASTVAL_PROPS, getProperties());
            // An empty string stands for no header or key. ChartPropertiesFactory reads an empty
            // value as none.
            Lastval.putString(sbdb, LASTVAL_HEADER, header != null ? getHeader() : "");
            Lastval.putString(sbdb, LASTVAL_KEY, key != null ? getKey() : "");
            Lastval.putString(sbdb, LASTVAL_SCHEME, "" + bgSchID);
            // The four values are committed together after all the puts. On failure the error is
            // only logged, and the caller is not told.
            sbdb.commit();
        } catch (SQLException sql) {
            LOGGER.log(Level.WARNING, "Could not store the default chart properties", sql);
        }
    }

    // ---------------------------------------------------------------- font sizes

    /** @return the chart font size in mm */
    public float getFontSize() {
        return fontSize;
    }

    public float getFontSizeTiny() {
        return fontSize * TINY;
    }

    public float getFontSizeXS() {
        return fontSize * XS;
    }

    public float getFontSizeSmall() {
        return fontSize * SMALL;
    }

    /** @return the size of panel captions and other panel titles */
    public float getFontSizePanel() {
        return fontSize * PANEL;
    }

    /** @return the size of text in panel sub-headers and of the chart header's details */
    public float getFontSizeHeader() {
        return fontSize;
    }

    /**
     * A null size throws NullPointerException in the switch. PANEL and any later constant get the
     * panel size.
     */
    public float getFontSize(FontSize size) {
        switch (size) {
            case TINY: return getFontSizeTiny();
            case SMALL: return getFontSizeSmall();
            default: return getFontSizePanel();
        }
    }

    public float getFontSize(FontSizeExtended size) {
        switch (size) {
            case TINY: return getFontSizeTiny();
            case SMALL: return getFontSizeSmall();
            // With the default 3.0 mm font, XL is about 5.2 mm and XXL about 6.9 mm.
            case XL: return getFontSizePanel() * XL;
            case XXL: return getFontSizePanel() * XXL;
            default: return getFontSizePanel();
        }
    }

    /** @return the size of block captions of the given size when the caption band is tall */
    public float getGiantFontSize(FontSize size) {
        // For example, a PANEL caption at 3.45 mm becomes 6.9 mm.
        return getFontSize(size) * GIANT;
    }

    // ---------------------------------------------------------------- layout

    /** @return the height of the panel headers: caption plus sub-header */
    public float getPanelHeaderHeight() {
        return panelCaptionHeight + panelSubHeaderHeight;
    }

    /** Sets the whole panel header height, keeping the caption height. */
    public void setPanelHeaderHeight(float height) {
        // With the default 9 mm caption, a height of 75 gives a 66 mm sub-header. A height below
        // the caption height makes the sub-header negative.
        panelSubHeaderHeight = height - panelCaptionHeight;
    }

    /**
     * @param top true for the space above the blocks, false for below
     * @return the height the chart header and key take on that side
     */
    public float getHeaderFooterHeight(boolean top) {
        float h = 0;
        // The header and key add up when both are on the same side. Otherwise each counts only on
        // its own side.
        if (header != null && header.orientation == (top ? PanelWellHeader.Orientation.TOP : PanelWellHeader.Orientation.BOTTOM)) {
            h += header.height;
        }
        if (key != null && key.orientation == (top ? PanelKey.Orientation.TOP : PanelKey.Orientation.BOTTOM)) {
            h += key.height;
        }
        return h;
    }

    public ChartKeyData getKeyData() {
        return keyData;
    }

    public boolean keyIsVisible() {
        return keyIsVisible;
    }

    public ChartDatum getChartDatum() {
        return chartDatum;
    }

    public void setChartDatum(ChartDatum chartDatum) {
        this.chartDatum = chartDatum;
    }

    public boolean isDrawCorrelationTicks() {
        return drawCorrelationTicks;
    }

    public int getnVfreeze() {
        return nVfreeze;
    }

    // ---------------------------------------------------------------- setters that report a change

    public boolean setFont(String font) {
        if (SB.equal(this.font, font)) return false;
        this.font = font;
        return true;
    }

    /** @param points the chart font size in points; it is kept in mm */
    public boolean setFontSize(float points) {
        // The comparison is in mm with a 0.001 mm tolerance, so setting the same point size again
        // is not counted as a change despite float rounding.
        float mm = points * MM_PER_POINT;
        if (Math.abs(mm - fontSize) < 0.001f) return false;
        fontSize = mm;
        return true;
    }

    public boolean setMargin(float margin) {
        if (this.margin == margin) return false;
        this.margin = margin;
        return true;
    }

    public boolean setPanelCaptionHeight(float height) {
        if (panelCaptionHeight == height) return false;
        panelCaptionHeight = height;
        return true;
    }

    public boolean setPanelSubHeaderHeight(float height) {
        if (panelSubHeaderHeight == height) return false;
        panelSubHeaderHeight = height;
        return true;
    }

    public boolean setPanelExtCaptionHeight(float height) {
        if (panelExtCaptionHeight == height) return false;
        panelExtCaptionHeight = height;
        return true;
    }

    public boolean setBlankPanel(float width, boolean relative) {
        if (blankPanel == width && blankPanelRelative == relative) return false;
        blankPanel = width;
        blankPanelRelative = relative;
        return true;
    }

    public boolean setCorrections(boolean depths, boolean cuttings) {
        if (correctDepths == depths && correctCuttings == cuttings) return false;
        correctDepths = depths;
        correctCuttings = cuttings;
        return true;
    }

    public boolean setAgeFormat(AgeFormat format) {
        if (ageFormat == format) return false;
        ageFormat = format;
        return true;
    }

    public boolean setForeground(Color c) {
        // equals() on the current colour, so a null argument counts as a change and is stored.
        if (foreground.equals(c)) return false;
        foreground = c;
        return true;
    }

    public boolean setBackground(Color c) {
        if (background.equals(c)) return false;
        background = c;
        return true;
    }

    public boolean setGapHatchColour(Color c) {
        if (gapHatchColour.equals(c)) return false;
        gapHatchColour = c;
        return true;
    }

    public boolean setGreyscale(boolean greyscale) {
        if (this.greyscale == greyscale) return false;
        this.greyscale = greyscale;
        return true;
    }

    public boolean setSchID(int schID) {
        if (bgSchID == schID) return false;
        bgSchID = schID;
        return true;
    }

    public boolean setHier(int hier) {
        if (bgHier == hier) return false;
        bgHier = hier;
        return true;
    }

    public boolean setbgDensity(float density) {
        if (bgDensity == density) return false;
        bgDensity = density;
        return true;
    }

    public boolean setbgBlocks(boolean bgBlocks) {
        if (this.bgBlocks == bgBlocks) return false;
        this.bgBlocks = bgBlocks;
        return true;
    }

    public boolean setbgPinchouts(boolean bgPinchouts) {
        if (this.bgPinchouts == bgPinchouts) return false;
        this.bgPinchouts = bgPinchouts;
        return true;
    }

    public boolean setDrawEmptyPanels(boolean draw) {
        if (drawEmptyPanels == draw) return false;
        drawEmptyPanels = draw;
        return true;
    }

    public boolean setDrawDisconfs(boolean draw) {
        if (drawDisconformities == draw) return false;
        drawDisconformities = draw;
        return true;
    }

    public boolean setDrawDisconfDuration(boolean draw) {
        if (drawDisconfDuration == draw) return false;
        drawDisconfDuration = draw;
        return true;
    }

    public boolean setBorder(boolean border) {
        if (this.border == border) return false;
        this.border = border;
        return true;
    }

    public boolean setDrawCorrelationTicks(boolean draw) {
        if (drawCorrelationTicks == draw) return false;
        drawCorrelationTicks = draw;
        return true;
    }

    public boolean setNvFreeze(int n) {
        if (nVfreeze == n) return false;
        nVfreeze = n;
        return true;
    }

    public boolean setBlockCap(boolean plot, float height, boolean top, boolean alignChart, FontSize size) {
        // All five are compared together. Any difference sets all five.
        if (plotBlockCaptions == plot && blockCapHeight == height && blockCapTop == top
                && blockCapAlignChart == alignChart && blockcapFontSize == size) {
            return false;
        }
        plotBlockCaptions = plot;
        blockCapHeight = height;
        blockCapTop = top;
        blockCapAlignChart = alignChart;
        blockcapFontSize = size;
        return true;
    }
}
