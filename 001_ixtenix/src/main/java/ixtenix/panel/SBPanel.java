package ixtenix.panel;

import java.awt.Font;
import java.io.IOException;
import java.sql.SQLException;
import java.text.AttributedCharacterIterator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.core.BlockProperties;
import ixtenix.core.BlockTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SBGraphics;
import ixtenix.correlation.CorrelationType;
import ixtenix.listener.ChartEvent;
import ixtenix.listener.ChartUpdate;

import model2_1.InterpHdr;
import model2_1.SBdb;
import model2_1.Userdef;
import model2_1.Well;
import model2_1.WellInterp;

import util.SBException;

/**
 * A column of a chart block: draws its data between the block's depth (or age) limits under a
 * panel header made of a caption and a sub-header. Subclasses draw their contents; this class
 * draws the frame, caption and sub-header, and holds the helpers the panels share.
 */
public abstract class SBPanel extends ChartPanel {

    private static final Logger LOGGER = Logger.getLogger(SBPanel.class.getName());

    /** Used as assert(ASSERTIONS_OFF) where a branch must not be reached. */
    static final boolean ASSERTIONS_OFF = false;

    /**
     * When false, drawFrame and drawOutline skip the rectangle, but the header lines are still
     * drawn.
     */
    private boolean outline = true;

    protected SBPanel(PanelTemplate template, PanelOcc occ) {
        super(template, occ);
    }

    /** A panel without template, such as a blank spacer or a scale drawn on its own. */
    protected SBPanel() {
        super(null, null);
    }

    /**
     * Draws the panel contents.
     *
     * @param y top of the panel header
     * @return x at the right of the panel
     */
    public abstract float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
            EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines);

    public abstract float getWidth(BlockProperties bp);

    public abstract Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom);

    public abstract String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom);

    /** @return the caption shown when the block's panel occurrence sets none */
    protected abstract String getCaption();

    /** @return the sub-caption shown when the block's panel occurrence sets none, or null */
    protected String getSubCaption() {
        return null;
    }

    /** @return the text drawn vertically in the sub-header, or null */
    protected String getSubHeader() {
        return null;
    }

    // ------------------------------------------------------------------ data

    /** Loads the data the panel draws; sections are the block's [y position, depth] rows, or null. */
    public void setData(ChartProperties cp, double[][] sections) throws SQLException, SBException, IOException {
    }

    @Override
    public void setData(ChartEvent e, ChartUpdate update) throws SBException, SQLException, IOException {
        setData(update.getChartProperties(), update.getDataSections());
    }

    @Override
    public void prepareData(ChartUpdate update) {
    }

    public boolean hasData(BlockProperties bp) {
        return true;
    }

    /** @return whether the panel has data within the depths (or ages) of bp */
    public boolean hasDataInInterval(BlockProperties bp) {
        return hasData(bp);
    }

    /** @return the number of inner panels the panel is made of; 0 for a panel without */
    public int size() {
        return 0;
    }

    /** @return the top (upper) or base of the panel's data, or null if it has none */
    public Float getDataBound(boolean upper) {
        return null;
    }

    /** Copies the data the panel shows into the workspace database and adds its data types. */
    public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
    }

    /** @return whether the panel is drawn again beside each part of a block split into sub-blocks */
    public boolean pipe() {
        return false;
    }

    /** @return whether the panel draws its own correlation lines of that type */
    public boolean drawsLines(CorrelationType corrType) {
        return false;
    }

    protected SBdb getDb() {
        return getBlock().getDb();
    }

    /** @return the interpretation the panel shows: its own, or else the block's */
    public int getInterpID(ChartBlock block) {
        // The panel occurrence's interpretation wins; with no occurrence, or no interpretation on
        // it, the block's is used.
        Integer id = getPanelOcc() != null ? getPanelOcc().getInterpID() : null;
        return id != null ? id : block.getInterpID();
    }

    public Set<InterpHdr> getVersionsInWell() throws SQLException, SBException {
        Well well = getBlock().getWell();
        // Null rather than an empty set when the block has no well.
        if (well == null) return null;
        // Interpretations are loaded before iterating; the set keeps each header once.
        well.loadInterps();
        Set<InterpHdr> set = new HashSet<>();
        for (Iterator<WellInterp> it = well.getInterpIterator(); it.hasNext();) {
            set.add(it.next().getHeader());
        }
        return set;
    }

    public List<Userdef> getAnalystsInWell() throws SQLException, SBException {
        return null;
    }

    // ------------------------------------------------------------------ overplotting

    /** @return whether the block plots this panel over the panel before it */
    public boolean isOverplot() {
        // A panel is overplotted only with both an occurrence and a template, and a caption
        // orientation that is not the default one.
        return getPanelOcc() != null && getTemplate() != null && getPanelType().allowOverplot
                && getPanelOcc().getCapOrient() == BlockTemplate.CaptionOrientation.getNotDefault();
    }

    /** @return the panels plotted over this one (a new list) */
    public List<SBPanel> getOverplotPanels(ChartProperties cp) {
        if (getBlock() == null) return new LinkedList<>();
        // A copy, so callers may change the list without touching the block's.
        return new LinkedList<>(getBlock().getOverplotPanels(this));
    }

    /** @return the panel this overplot panel is plotted over, or null */
    public SBPanel getUnderplotPanel() {
        if (!isOverplot() || getBlock() == null) return null;
        List<SBPanel> panels = getBlock().getPanels();
        // Walks back to the nearest panel that is not itself overplotted. If this panel is not in
        // the list, indexOf gives -1 and the result is null.
        for (int i = panels.indexOf(this) - 1; i >= 0; i--) {
            if (!panels.get(i).isOverplot()) return panels.get(i);
        }
        return null;
    }

    // ------------------------------------------------------------------ header layout

    protected static float getPanelHeaderHeight(ChartProperties cp, Chart.Mode mode, ChartBlock block) {
        return block.getPanelHeaderHeight(cp, mode);
    }

    /** @return the height of caption plus sub-header above the panel's data */
    public float getPanelHeaderHeight(ChartProperties cp, Chart.Mode mode) {
        if (getBlock() != null) return getPanelHeaderHeight(cp, mode, getBlock());
        // With no block, NO_HEADER mode has no header at all.
        return mode == Chart.Mode.NO_HEADER ? 0f : cp.getPanelHeaderHeight();
    }

    /**
     * @param extended whether an extended caption counts, where the panel type allows one
     * @return the height of the caption at the top of the header
     */
    protected float getPanelCaptionHeight(ChartProperties cp, Chart.Mode mode, boolean extended) {
        if (mode == Chart.Mode.NO_HEADER) return 0f;
        float h = cp.panelCaptionHeight;
        if (extended && getPanelType() != null && getPanelType().allowExtendedCaption) h += cp.panelExtCaptionHeight;
        return h;
    }

    protected float getPanelCaptionHeight(ChartProperties cp, Chart.Mode mode) {
        return getPanelCaptionHeight(cp, mode, true);
    }

    /** @return the height of the header below the caption */
    protected float getPanelSubHeaderHeight(ChartProperties cp, Chart.Mode mode) {
        // The caption height here includes any extended caption, because the two-argument overload
        // passes extended = true.
        return getPanelHeaderHeight(cp, mode) - getPanelCaptionHeight(cp, mode);
    }

    /** @return the longest text that fits upright in the sub-header */
    protected float getMaxSubheaderStringHeight(ChartProperties cp) {
        // Leaves a margin of two header font sizes. A small header can make this negative.
        return getPanelSubHeaderHeight(cp, Chart.Mode.NORMAL) - 2 * cp.getFontSizeHeader();
    }

    /** @return the caption with its placeholders filled; an empty caption set on the block hides it */
    public String getTemplatedCaption(ChartProperties cp, BlockProperties bp) {
        String caption = getPanelOcc() != null ? getPanelOcc().getCaption() : null;
        if (caption == null) return getCaption();
        return convertCaption(caption, cp);
    }

    public String getTemplatedSubCaption(ChartProperties cp) {
        String caption = getPanelOcc() != null ? getPanelOcc().getSubCaption() : null;
        if (caption == null) return getSubCaption();
        return convertCaption(caption, cp);
    }

    /** @return the caption with its placeholders (well name, interpretation ...) filled from the block */
    String convertCaption(String caption, ChartProperties cp) {
        return getBlock() != null ? getBlock().convertCaption(caption, cp) : caption;
    }

    // ------------------------------------------------------------------ frame and header

    public void setOutline(boolean outline) {
        this.outline = outline;
    }

    /** Sets the stroke for a panel outline: heavier when the panel is selected, dashed when its template is. */
    protected static void setOutlineStroke(SBGraphics g, float width, boolean panelOccSelected, boolean templateSelected) {
        if (panelOccSelected) g.setStroke(width * 6);
        else if (templateSelected) g.setDashStroke(width * 4, 2f);
        else g.setStroke(width);
    }

    /** Draws anything that goes under the correlation lines and the contents. */
    public void drawBackground(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode) {
    }

    public void drawFrame(SBGraphics g, float x, float y, ChartProperties cp, ChartBlock block, String caption,
            String subCaption) {
        drawFrame(g, x, y, cp, block, block.getProp(), caption, subCaption);
    }

    /** Draws the outline of the panel with its header, the caption and the sub-caption. */
    public void drawFrame(SBGraphics g, float x, float y, ChartProperties cp, ChartBlock block, BlockProperties bp,
            String caption, String subCaption) {
        float w = getWidth(block.getProp());
        // Panels narrower than 1 are not drawn at all, header included.
        if (w < 1f) return;
        float capH = getPanelCaptionHeight(cp, Chart.Mode.NORMAL);
        float hdrH = getPanelHeaderHeight(cp, Chart.Mode.NORMAL);
        g.setColor(cp.foreground);
        setOutlineStroke(g, 0.2f, isPanelOccSelected(), isTemplateSelected());
        // The rectangle spans the header plus the block's data height.
        if (outline) g.drawRect(x, y, w, hdrH + bp.getHeight());
        // The selection stroke applies only to the outline; the header lines stay thin.
        g.setStroke(0.2f);
        g.drawLine(x, y + hdrH, x + w, y + hdrH);
        BlockTemplate.CaptionOrientation orient = getPanelOcc() != null ? getPanelOcc().getCapOrient()
                : BlockTemplate.CaptionOrientation.TOP;
        if (orient == BlockTemplate.CaptionOrientation.VERT) {
            // the caption runs up the sub-header on one line (its break markers dropped), the sub-caption beside it
            g.setFont(cp.font, Font.BOLD, cp.getFontSizePanel());
            float h = g.stringHeightSB();
            // With a sub-caption, the caption sits one text height left of centre and the
            // sub-caption just right of it. Otherwise the caption is centred: with w = 20 and h =
            // 4, right is 6 with a sub-caption and 8 without.
            float right = subCaption != null && !subCaption.isEmpty() ? x + w / 2 - h : x + w / 2 - h / 2;
            // Text is anchored 1 above the header's bottom and limited to the header height less
            // 2.
            g.drawStringVertical(caption != null ? caption.replace("\\", "") : null, right, y + hdrH - 1, hdrH - 2, true, false, true);
            if (subCaption != null && !subCaption.isEmpty()) {
                g.setFont(cp.font, Font.PLAIN, cp.getFontSizeSmall());
                g.drawStringVertical(subCaption, x + w / 2 + 1, y + hdrH - 1, hdrH - 2, true, false, true);
            }
            // In vertical orientation there is no caption line and no horizontal sub-caption.
            return;
        }
        g.drawLine(x, y + capH, x + w, y + capH);
        if (caption != null && !caption.isEmpty()) {
            g.setFont(cp.font, Font.BOLD, cp.getFontSizePanel());
            // wrapped (at its break markers too), and shrunk by 0.5 until it fits, giving up below size 1
            float size = cp.getFontSizePanel();
            // The font is left at the last size tried. The sub-caption below sets its own font
            // again.
            while (size >= 1 && !g.drawStringBox(caption, x + 0.5f, y, w - 1f, capH, true)) {
                g.setFontSize(size -= 0.5f);
            }
        }
        if (subCaption != null && !subCaption.isEmpty()) {
            g.setFont(cp.font, Font.PLAIN, cp.getFontSizeSmall());
            // The sub-caption goes one text height below the caption line.
            g.drawString(subCaption, x + 0.5f, y + capH + g.stringHeight(), w - 1f, 0, true);
        }
    }

    /** Draws the outline of the panel's data area, without header (for later parts of split blocks). */
    public void drawOutline(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode) {
        float w = getWidth(bp);
        if (!outline || w < 1f) return;
        g.setColor(cp.foreground);
        setOutlineStroke(g, 0.2f, isPanelOccSelected(), isTemplateSelected());
        // Same height as the drawFrame rectangle: header plus data.
        g.drawRect(x, y, w, bp.getHeight() + getPanelHeaderHeight(cp, mode));
        g.setStroke(0.2f);
    }

    /** Draws the panel's sub-header text, if it has one. */
    public void drawSubHeader(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp) {
        String subHeader = getSubHeader();
        if (subHeader == null || subHeader.isEmpty()) return;
        g.setColor(cp.foreground);
        g.setFont(cp.font, Font.PLAIN, cp.getFontSizeHeader());
        drawSubHeader(g, x, x + getWidth(bp), y, cp, bp, subHeader);
    }

    /** Draws the text upwards, centred between x1 and x2, in the sub-header of a panel whose header starts at y. */
    protected void drawSubHeader(SBGraphics g, float x1, float x2, float y, ChartProperties cp, BlockProperties bp, String text) {
        float hdrH = getPanelHeaderHeight(cp, Chart.Mode.NORMAL);
        float capH = getPanelCaptionHeight(cp, Chart.Mode.NORMAL);
        g.drawStringVertical(text, (x1 + x2) / 2f, y + hdrH - 1f, hdrH - capH - 2f, true, false, true);
    }

    /**
     * Draws a line between two columns of a panel, from the caption (or from topy in a later part
     * of a split block) down through the data of bp, or of the whole block when bp is null.
     */
    protected void drawColumnDivider(SBGraphics g, float x, float y, float topy, boolean firstOrOnly, ChartProperties cp,
            BlockProperties bp, Chart.Mode mode) {
        g.setStroke(0.2f);
        g.setColor(cp.foreground);
        // In the first or only part, the divider starts below the caption so it crosses the
        // sub-header. Later parts and NO_HEADER start at topy.
        float from = firstOrOnly && mode != Chart.Mode.NO_HEADER ? y + getPanelCaptionHeight(cp, mode) : topy;
        // With bp null, the divider runs the height of the whole block.
        g.drawLine(x, from, x, topy + (bp != null ? bp.getHeight() : getBlock().getHeight()));
    }

    /** The contents of a panel drawn by drawClipped. */
    interface ClippedContents {
        /** @param top the top of the panel's data area, below the header */
        void draw(float top) throws SQLException, SBException, IOException;
    }

    /**
     * Draws the contents of a visible panel clipped to its data area (the block's height below
     * the header), showing any error inside the panel.
     *
     * @return x at the right of the panel
     */
    protected float drawClipped(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
            ClippedContents contents) {
        float width = getWidth(bp);
        // An off-screen panel is skipped but still returns its right edge, so the panels after it
        // keep their x.
        if (!g.isVisible(x, y, width, bp.getHeight() + getPanelHeaderHeight(cp, mode))) return x + width;
        float top = y + getPanelHeaderHeight(cp, mode);
        // The clip height is the block's, not bp's.
        g.setClip(x, top, width, getBlock().getHeight());
        try {
            contents.draw(top);
        } catch (SQLException | SBException | IOException e) {
            // Errors are shown in the panel instead of stopping the chart. handleException also
            // clears the clip.
            handleException(g, x, y, cp, bp, e);
        }
        g.setClip(null);
        return x + width;
    }

    /**
     * Marks the data changed and tells the listeners when o is the block's well and arg is one of
     * the data classes or an object of one; anything else goes on to ChartPanel.update.
     */
    protected void updateWellData(Observable o, Object arg, Class<?>... dataClasses) {
        // Changes to any other well, or to other data, go to ChartPanel.update.
        if (o instanceof Well && o == getBlock().getWell() && isDataOf(arg, dataClasses)) {
            setDataChanged();
            notifyListeners();
        } else {
            super.update(o, arg);
        }
    }

    /** @return whether arg is one of the classes or an object of one */
    private static boolean isDataOf(Object arg, Class<?>... dataClasses) {
        for (Class<?> c : dataClasses) {
            // arg == c lets a notifier pass the data class itself rather than an instance.
            if (c.isInstance(arg) || arg == c) return true;
        }
        return false;
    }

    /** Shows a drawing error inside the panel and logs it. */
    protected void handleException(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Exception e) {
        LOGGER.log(Level.WARNING, "Error drawing " + this, e);
        // The clip is cleared first so the message is not cut off by the data area.
        g.setClip(null);
        g.setColor(cp.accent);
        g.setFont(cp.font, Font.PLAIN, cp.getFontSizeSmall());
        // The message runs upward from the bottom of the data area, over at most the data height.
        g.drawStringVertical("Error: " + e.getMessage(), x + getWidth(bp) / 2, y + getPanelHeaderHeight(cp, Chart.Mode.NORMAL) + bp.getHeight(),
                bp.getHeight(), true, false, true);
        g.setColor(cp.foreground);
    }

    // ------------------------------------------------------------------ horizontal (age) layout

    /**
     * Draws the panel on its side, ages running across.
     *
     * @return the height taken
     */
    public float drawHorz(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp) {
        return 0f;
    }

    /** @return the distance from the left of a horizontal panel to the age */
    protected static float getXPos(double age, BlockProperties bp) {
        float pos = bp.scaleAge((float) age);
        // Right-to-left mirrors the scaled age: with calcHeight 100, a position of 30 becomes 70.
        return bp.getAgeLeftToRight() ? pos : bp.calcHeight() - pos;
    }

    protected void drawHorzOutline(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp) {
        g.setColor(cp.foreground);
        g.setStroke(0.2f);
        // Width and height are swapped: across the page the rectangle spans the age range, and
        // down it spans the panel width.
        g.drawRect(x, y, getXPos(bp.getAgeLeftToRight() ? bp.getMax() : bp.getMin(), bp), getWidth(bp));
    }

    // ------------------------------------------------------------------ shared helpers

    /** @return the text attributes of the current font, for attributed strings */
    protected static Map<AttributedCharacterIterator.Attribute, Object> getAttributes(SBGraphics g) {
        // A copy, so callers can add attributes without changing the font's own map.
        return new HashMap<>(g.getFont().getAttributes());
    }

    /**
     * Every position gets the same size; see the overload below.
     */
    protected static void moveSamplePositions(int n, float[] positions, float size, float hPosition, float lPosition) {
        float[] sizes = new float[n];
        java.util.Arrays.fill(sizes, size);
        moveSamplePositions(n, positions, sizes, hPosition, lPosition);
    }

    /**
     * Moves the first n positions (in ascending order, each taking its size below it) apart so
     * they don't overlap, keeping them between hPosition (top) and lPosition (lowest start) where
     * there is room.
     */
    protected static void moveSamplePositions(int n, float[] positions, float[] sizes, float hPosition, float lPosition) {
        // positions and sizes must hold at least n entries.
        if (n < 1) return;
        // First pass, downward: each start is at least the previous start plus its size.
        positions[0] = Math.max(positions[0], hPosition);
        for (int i = 1; i < n; i++) {
            positions[i] = Math.max(positions[i], positions[i - 1] + sizes[i - 1]);
        }
        // If the last start fits above lPosition, nothing more is needed.
        if (positions[n - 1] <= lPosition) return;
        positions[n - 1] = lPosition;
        // Second pass, upward: the last start is pinned to lPosition and the others are pulled up
        // to clear the one below.
        for (int i = n - 2; i >= 0; i--) {
            positions[i] = Math.min(positions[i], positions[i + 1] - sizes[i]);
        }
        // with too little room the first ones go back to the top and the rest overlap at the bottom
        if (positions[0] < hPosition) {
            positions[0] = hPosition;
            for (int i = 1; i < n; i++) {
                positions[i] = Math.max(positions[i], Math.min(positions[i - 1] + sizes[i - 1], lPosition));
            }
        }
    }
}
