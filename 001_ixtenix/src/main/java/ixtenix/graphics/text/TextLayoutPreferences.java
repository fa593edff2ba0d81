package ixtenix.graphics.text;

/**
 * Holds the settings for text layout. Using the
 * "{@link TextLayoutPreferences#buildSettings() buildSettings()}" method allows
 * the preferences to be passed on. Allows for initial text settings to be used
 * at a later point.
 *
 */
public class TextLayoutPreferences {

    /**
     * The horizontal alignment of text.
     */
    private HorizontalAlignment hozAlign = HorizontalAlignment.Left;

    /**
     * The vertical alignment of text.
     */
    private VerticalAlignment vertAlign = VerticalAlignment.Top;

    /**
     * The text direction of the string.
     */
    private TextDirection textDirection = TextDirection.Horizontal;

    /**
     * The font of the text (plain style).
     */
    private SBFont font = new SBFont("Arial", 0, 10f);

    /**
     * If the text is to be hidden should it overflow its space.
     */
    private boolean hideOnOverflow = false;

    /**
     * If the text is to be wrapped onto multiple lines.
     */
    private boolean wrapText = false;

    /**
     * The minimum size that the font should be, if the text is to resize. Only
     * has an effect if the text size is to change (hideOnOverflow or
     * resizeText)
     */
    private float minFontSize = 10f;

    /**
     * If the text should be truncated if it overflows its space.
     */
    private boolean truncateText = false;

    /**
     * The handler to be used if truncation of the text is required.
     */
    private ITruncationHandler truncationHandler = null;

    /**
     * Creates a copy of the preferences.
     *
     * @return the copy
     */
    public TextLayoutPreferences copy() {
        // setFont comes before minFontSize here because setFont overwrites the minimum size; the
        // other order would lose the copied value.
        TextLayoutPreferences tlp = new TextLayoutPreferences()
                .setHorizontalAlignment(hozAlign)
                .setVerticalAlignment(vertAlign)
                .setTextDirection(textDirection)
                .setFont(font)
                .minFontSize(minFontSize);

        // Each flag is set in both branches so the copy matches this object whatever the defaults
        // are.
        if (hideOnOverflow) {
            tlp.hideOnOverflow();
        } else {
            tlp.overflowVisible();
        }
        if (wrapText) {
            tlp.wrapText();
        } else {
            tlp.singleLineOfText();
        }
        if (truncateText) {
            tlp.truncateText();
        } else {
            tlp.dontTruncateText();
        }
        tlp.setTruncationHandler(truncationHandler);

        return tlp;
    }

    /**
     * Sets the horizontal alignment of the text.
     *
     * @param value alignment to use
     * @return this object (chaining pattern)
     */
    public TextLayoutPreferences setHorizontalAlignment(final HorizontalAlignment value) {
        this.hozAlign = value;
        return this;
    }

    /**
     * Sets the vertical alignment of the text.
     *
     * @param value alignment to use
     * @return this object (chaining pattern)
     */
    public TextLayoutPreferences setVerticalAlignment(final VerticalAlignment value) {
        this.vertAlign = value;
        return this;
    }

    /**
     * Sets the direction in which to draw the text.
     *
     * @param value the direction to draw the text
     * @return this object (chaining pattern)
     */
    public TextLayoutPreferences setTextDirection(final TextDirection value) {
        textDirection = value;
        return this;
    }

    /**
     * Sets the font to use. This also sets the minimum font size to be the same
     * as the font size given.
     *
     * @param value font to use
     * @return this object (chaining pattern)
     */
    public TextLayoutPreferences setFont(final SBFont value) {
        font = value;
        // Setting the font always resets the minimum size to that font's size, so call minFontSize
        // after setFont to allow shrinking.
        minFontSize = value.getSize();
        return this;
    }

    /**
     * Sets hideOnOverflow to true. If when drawing the text does not fit in the
     * given space, it will not be drawn.
     *
     * @return this object (chaining pattern)
     */
    public TextLayoutPreferences hideOnOverflow() {
        hideOnOverflow = true;
        return this;
    }

    /**
     * Sets hideOnOverflow to false. If when drawing the text does not fit in
     * the given space, it will still be drawn.
     *
     * @return this object (chaining pattern)
     */
    public TextLayoutPreferences overflowVisible() {
        hideOnOverflow = false;
        return this;
    }

    /**
     * Sets truncateText to true. If when drawing the text does not fit in the
     * given space, it will be truncated.
     *
     * @return this object (chaining pattern)
     */
    public TextLayoutPreferences truncateText() {
        truncateText = true;
        return this;
    }

    /**
     * Sets wrapText to true. When drawing the text will wrap to a second line
     * (or more) if it needs to in order to fit in the given space.
     *
     * @return this object (chaining pattern)
     */
    public TextLayoutPreferences wrapText() {
        wrapText = true;
        return this;
    }

    /**
     * Sets wrapText to false. If when drawing the text is wrapped to multiple
     * lines the first line will be used and the rest will be ignored.
     *
     * @return this object (chaining pattern)
     */
    public TextLayoutPreferences singleLineOfText() {
        wrapText = false;
        return this;
    }

    /**
     * Sets truncateText to false. If when drawing the text does not fit in the
     * given space, it will be left as is.
     *
     * @return this object (chaining pattern)
     */
    public TextLayoutPreferences dontTruncateText() {
        truncateText = false;
        return this;
    }

    /**
     * Sets the smallest number of points that the font can be, if resizeText is
     * true.
     *
     * @param value the minimum number of points
     * @return this object (chaining pattern)
     */
    public TextLayoutPreferences minFontSize(final float value) {
        // The value is not checked against the font size, so a minimum larger than the font is
        // kept as given.
        minFontSize = value;
        return this;
    }

    /**
     * Sets the minimum font size to be the same as the font size given. Font
     * size won't be changed when drawing the text.
     *
     * @return this object (chaining pattern)
     */
    public TextLayoutPreferences dontResizeText() {
        // Reads the current font, so calling this before setFont ties the minimum to the previous
        // font's size.
        minFontSize = font.getSize();
        return this;
    }

    /**
     * Sets the truncation handler that is to be used if truncation of the text
     * is required.
     *
     * @param handler the truncation handler to use
     * @return this object (chaining pattern)
     */
    public TextLayoutPreferences setTruncationHandler(ITruncationHandler handler) {
        truncationHandler = handler;
        return this;
    }

    public HorizontalAlignment getHorizontalAlignment() {
        return hozAlign;
    }

    public VerticalAlignment getVerticalAlignment() {
        return vertAlign;
    }

    public TextDirection getTextDirection() {
        return textDirection;
    }

    public SBFont getFont() {
        return font;
    }

    public float getMinFontSize() {
        return minFontSize;
    }

    public boolean getWrapText() {
        return wrapText;
    }

    public boolean shouldTruncate() {
        return truncateText;
    }

    public boolean shouldHideIfOverflow() {
        return hideOnOverflow;
    }

    public boolean hasTruncationHandler() {
        return this.truncationHandler != null;
    }

    public ITruncationHandler getTruncationHandler() {
        return truncationHandler;
    }

    /**
     * Generates the text settings according to these preferences.
     *
     * @return the generated settings
     */
    public TextSettings buildSettings() {
        // Only alignment, direction and font go into the settings; the overflow, wrap, truncation
        // and minimum size options stay here.
        TextSettings settings = new TextSettings(getHorizontalAlignment(),
                getVerticalAlignment(), getTextDirection(), getFont());

        return settings;
    }

}
