/*
 * Wraps the label produced by the parent title renderer in a horizontal panel. For a PanelTemplate
 * that is being edited and is not a taxon panel, it adds a save button pushed to the right edge.
 * The same panel, toolbar and button serve every cell, so each call clears the panel and rebuilds
 * it. The rollover adapter decides which of two icons the button shows.
 */
package rensaza.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;

import ixtenix.core.PanelTemplate;
import ixtenix.panel.PanelType;

public class TitleButtonRenderer extends TitleRenderer {

    public static final int BUTTON_SIZE = 24;
    private final static Icon icon = TableCellUtils.getIcon("save24.png");
    private final static Icon rollIcon = TableCellUtils.getIcon("save24rollover.png");

    private final JPanel panel;
    private final JToolBar toolbar;
    private final JButton button;
    private final RolloverMouseAdapter adapter;
    
    public TitleButtonRenderer(RolloverMouseAdapter adapter, Color background, Color foreground) {
        super(background, foreground);
        this.adapter = adapter;
        
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        
        button = new JButton(icon);
        button.setRolloverEnabled(true);
        // Setting the minimum and maximum width to BUTTON_SIZE keeps the box layout from
        // stretching or squeezing the button sideways.
        button.setMaximumSize(new Dimension(BUTTON_SIZE, 100));
        button.setMinimumSize(new Dimension(BUTTON_SIZE, 100));
        button.setPreferredSize(new Dimension(BUTTON_SIZE, 10));
        button.setOpaque(false);
        button.setBorderPainted(false);
        
        toolbar = new JToolBar();
        toolbar.setOpaque(false);
        toolbar.setFloatable(false);
        toolbar.add(button);
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel oLabel = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // The label takes the table width less the toolbar and one pixel: if the toolbar wants 30
        // pixels in a 300-pixel table, the label asks for 269, leaving the toolbar room at the
        // right.
        Dimension d = new Dimension(table.getWidth() - toolbar.getPreferredSize().width - 1, 16);
        oLabel.setPreferredSize(d);
        
        panel.setBackground(oLabel.getBackground());
        
        // removeAll is needed because the panel is shared between cells and would otherwise keep
        // the previous cell's glue and toolbar.
        panel.removeAll();
        panel.add(oLabel);

        boolean isEditing = false;
        
        if (value instanceof PanelTemplate) {
            PanelTemplate pTemp = (PanelTemplate) value;
            oLabel.setIcon(pTemp.getType().getIcon());
            isEditing = pTemp.isEditing();
        }
        
        if (isEditing) {
            oLabel.setFont(oLabel.getFont().deriveFont(Font.BOLD));
            // Only non-taxon panels get the save button, and only while editing; the glue pushes
            // it to the right edge.
            if (value instanceof PanelTemplate && !PanelType.isTaxonPanel(((PanelTemplate) value).getType())) {
                panel.add(Box.createHorizontalGlue());
                panel.add(toolbar);
                button.setIcon(adapter.isRolloverCell(row, column) ? rollIcon : icon);
            }
        }
        
        return panel;
    }
}
