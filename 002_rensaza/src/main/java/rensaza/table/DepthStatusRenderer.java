/*
 * Supplies cell text to BaseStatusRenderer by formatting depths to a fixed number of decimal
 * places with DepthRendererStringFormatter. DoubleStatus values also get the units abbreviation
 * appended when units are set.
 */
package rensaza.table;

import org.apache.commons.lang3.StringUtils;

import util.DepthUnits;
import util.status.BaseStatusRenderer;
import util.status.DoubleStatus;

public class DepthStatusRenderer extends BaseStatusRenderer {

    private final int dps;
    private final DepthRendererStringFormatter formatter;
    
    /**
     * Stays null until setUnits is called; while null, no suffix is added.
     */
    private Character units = null;
    
    public DepthStatusRenderer(int dps) {
        super();
        formatter = new DepthRendererStringFormatter();
        this.dps = dps;
    }

    public String getTextFromItem(Object dbItem) {
        String text = "";
        if (dbItem != null && dbItem instanceof DoubleStatus) {
            DoubleStatus s = (DoubleStatus) dbItem;
            text = formatter.getFormattedString(s.getDoubleValue(), dps);
            // Empty formatted text gets no suffix, so blank cells stay blank.
            if (units != null && StringUtils.isNotEmpty(text)) {
                text = text + DepthUnits.getUnits(units).getAbr();
            }
        } else if (dbItem != null) {
            // Any other non-null value is formatted as it is, never with a units suffix.
            text = formatter.getFormattedString(dbItem, dps);
        }
        return text;
    }

    public Character getUnits() {
        return units;
    }

    public void setUnits(Character units) {
        this.units = units;
    }
}
