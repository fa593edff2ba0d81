package ixtenix.panel;

import java.awt.Color;
import java.util.LinkedList;

import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;

import model2_1.Sample;

/**
 * A panel that can also be written as columns of an HTML table, one row per sample that any of
 * the written panels uses (see WellBlock.writeHTML).
 */
public abstract class SBPanelHTML extends SBPanel {

    protected SBPanelHTML(PanelTemplate template, PanelOcc occ) {
        super(template, occ);
    }

    /**
     * Adds the samples the panel's data starts or ends at to the depth-ordered list.
     *
     * @return the number of samples the panel uses
     */
    public abstract int addSamples(LinkedList<Sample> samples, ChartProperties cp);

    /** @return the table cells of the panel for the sample at index */
    public abstract String getRowString(LinkedList<Sample> samples, int index, ChartProperties cp);

    /** @return the number of table columns the panel writes */
    protected int getColSpan() {
        return 1;
    }

    /** @return the header cell with the caption */
    public String getCaptionString() {
        String caption = getCaption();
        // Caption break markers are dropped, as in the vertical caption; a null caption gives an
        // empty cell.
        return "<th" + colSpan() + ">" + (caption != null ? caption.replace("\\", "") : "") + "</th>";
    }

    /** @return the header cell with the sub-caption */
    protected String getSubCaptionString() {
        String subCaption = getSubCaption();
        return "<th" + colSpan() + ">" + (subCaption != null ? subCaption : "") + "</th>";
    }

    /** @return the second header row's cells: the sub-header, else the sub-caption */
    public String getSubHeaderString() {
        String subHeader = getSubHeader();
        // Only a null sub-header falls back to the sub-caption; an empty one still writes an empty
        // cell.
        if (subHeader == null) return getSubCaptionString();
        return "<td" + colSpan() + ">" + subHeader + "</td>";
    }

    private String colSpan() {
        // The attribute is written only for more than one column and starts with a space, ready to
        // follow the tag name.
        return getColSpan() > 1 ? " colspan=\"" + getColSpan() + "\"" : "";
    }

    /** @return the colour as "#rrggbb" */
    static String getHexColour(Color c) {
        // Alpha is dropped; each channel is two lower-case hex digits, e.g. (255, 128, 0) gives
        // "#ff8000".
        return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }

    /** @return an opening font tag in the colour */
    static String getHTMLFontColour(Color c) {
        return "<font color=\"" + getHexColour(c) + "\">";
    }

    /** @return the attribute making a cell span the rows */
    static String getHTMLRowspan(int nRows) {
        // No leading space; the caller adds one before the attribute.
        return "rowspan=\"" + nRows + "\"";
    }
}
