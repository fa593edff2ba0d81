/*
 * Renders list entries by building a new ChartBlockListItem for each ChartBlockSummary value.
 * Column widths and the selection colour are stored through setters and copied onto every item
 * rendered afterwards. Selected rows use the stored background with white text; other rows are
 * black on white.
 */
package rensaza.chart;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A ListCellRenderer that will produce a row of information about a 
 * ChartBlock as a ChartBlockSummary item.
 */
public class ChartBlockListRenderer implements ListCellRenderer {
    
    /**
     * Widths in the item's own units, 30 by default, handed to every item at render time.
     */
    private int targetWidth = 30;
    private int nameWidth = 30;
    private int captionWidth = 30;
    
    /**
     * Used only for selected rows; it can be changed through setSelectionBackground.
     */
    private Color selectedBackground = new Color(0, 120, 215);

    public void setSelectionBackground(Color c) {
        this.selectedBackground = c;
    }
    
    public void setTargetWidth(int width) {
        this.targetWidth = width;
    }
    
    public void setNameWidth(int width) {
        this.nameWidth = width;
    }
    
    public void setCaptionWidth(int width) {
        this.captionWidth = width;
    }
    
    @Override
    public Component getListCellRendererComponent(JList list, Object value,
        int index, boolean isSelected, boolean cellHasFocus) 
    {
        // Only ChartBlockSummary values get a component; any other value returns null.
        if (value != null && value instanceof ChartBlockSummary) {
            ChartBlockSummary summary = (ChartBlockSummary) value;
            // A fresh component is made on every call, so no state carries over from one cell to
            // the next.
            ChartBlockListItem item = new ChartBlockListItem();
            item.setSummaryData(summary);
            item.setTargetWidth(this.targetWidth);
            item.setNameWidth(this.nameWidth);
            item.setCaptionWidth(this.captionWidth);
            
            // Which colour pair is used depends only on the selection state.
            if (isSelected) {
                item.setBackground(this.selectedBackground);
                item.setForeground(Color.white);
            }
            else
            {
                item.setBackground(Color.white);
                item.setForeground(Color.black);
            }
            return item;
        } 
        else 
        {
            return null;
        }
    }
    
}
