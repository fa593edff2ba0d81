/*
 * Supplies the text that the status renderer base displays. A Sample item is formatted with the
 * units fixed at construction and the showUnits/showLabels flags, which default to off. Any other
 * non-null item uses its toString, and null gives "". Unlike SampleRenderer, the units cannot be
 * changed later.
 */
package rensaza.table;

import model2_1.Sample;

import org.apache.commons.lang3.StringUtils;

import util.status.BaseStatusRenderer;

public class SampleStatusRenderer extends BaseStatusRenderer {

    private final char units;
    private boolean showUnits;
    private boolean showLabels;

    public SampleStatusRenderer(char units) {
        showUnits = false; //default
        showLabels = false; //default
        this.units = units;
    }

    public boolean getShowUnits() {
        return showUnits;
    }

    public void setShowUnits(boolean showUnits) {
        this.showUnits = showUnits;
    }

    public boolean getShowLabels() {
        return showLabels;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    @Override
    public String getTextFromItem(Object dbItem) {
        String text = "";
        if (dbItem != null && dbItem instanceof Sample) {
            Sample s = (Sample) dbItem;
            // stripToEmpty removes surrounding whitespace and maps a null toString result to "".
            text = StringUtils.stripToEmpty(s.toString(units, showUnits, showLabels, true));
        } else if (dbItem != null) {
            text = StringUtils.stripToEmpty(dbItem.toString());
        }
        return text;
    }
}
