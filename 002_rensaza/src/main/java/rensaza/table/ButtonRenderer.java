/*
 * Renders a table cell as a panel holding a text label, a "..." button and, optionally, a clear
 * button. The label text comes from the cell value: collections are joined with commas, Category
 * arrays are shown by mnemonic, and a Correlation is shown by its datum string. The same panel and
 * buttons are reused for every cell, so each render call rebuilds the panel's contents. canClear
 * changes both the text shown for null and whether the clear button appears.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import ixtenix.correlation.Correlation;

import model2_1.Category;
import model2_1.SBEvent;
import model2_1.WellEvent;
import model2_1.api.Discipline;

public class ButtonRenderer extends DefaultTableCellRenderer {

    private final JPanel panel;
    private final JButton button;
    private final String nullString;
    private final JButton clearButton;
    private boolean canClear = false;

    public ButtonRenderer() {
        this(null);
    }

    public ButtonRenderer(String nullString) {
        super();
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        button = new JButton("...");
        clearButton = new JButton(TableCellUtils.getIcon("closeTab.png"));
        TableCellUtils.setButtonDimensions(new AbstractButton[]{button, clearButton});
        this.nullString = nullString;
    }

    /**
     * Exposes the superclass label, with its selection and focus styling, so that subclasses can
     * reuse it.
     */
    JLabel getSuperLabel(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        return (JLabel) super.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, column);
    }

    /**
     * An explicit null string takes precedence; otherwise a clearable cell shows an empty label
     * and a non-clearable one shows "all".
     */
    private String getNullText() {
        if (nullString != null) {
            return nullString;
        } else if (canClear) {
            return "";
        } else {
            return "all";
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel oLabel = getSuperLabel(table, value, isSelected, hasFocus, row, column);
        panel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        if (value == null) {
            oLabel.setText(getNullText());
        } else if (value instanceof Collection) {
            String label = "";
            // Elements are joined with ", ". Discipline elements use their abbreviation, event
            // types use WellEvent's type text, and null elements show "none".
            for (Iterator iterator = ((Collection) value).iterator(); iterator.hasNext();) {
                if(!label.isEmpty()){
                    label+=", ";
                }
                Object o = iterator.next();
                if(o instanceof Discipline){
                    label+=((Discipline)o).getAbr(false);
                } else if (o instanceof SBEvent.EventType){
                    label+=WellEvent.getType((SBEvent.EventType)o);
                } else {
                    label+= o==null? "none": o.toString();
                }
            }
            oLabel.setText(label);
        } else if (value.getClass() == Category[].class){
            String label = "";
            Category[] cats = (Category[])value;
            for(Category cat: cats){
                if(!label.isEmpty()){
                    label+=", ";
                }
                label+=cat.getMnem();
            }
            oLabel.setText(label);
        } else if (value instanceof Correlation) {
            oLabel.setText(((Correlation) value).toDatumString());
        } else {
            oLabel.setText(value.toString());
        }

        // The outer line border uses the label's own background color, so it adds spacing around
        // the text without a visible edge.
        oLabel.setBorder(new CompoundBorder(new LineBorder(oLabel.getBackground()), TableCellUtils.getEmptyBorder()));
        // The label gets the column width minus one button width, or two when clearable, minus 1.
        // For example, a 150-pixel column with 30-pixel buttons leaves 119 pixels, or 89 when
        // clearable.
        Dimension d = new Dimension(table.getColumnModel().getColumn(column).getWidth() - button.getPreferredSize().width * (canClear ? 2 : 1) - 1, 100);
        oLabel.setPreferredSize(d);

        // The panel is shared across all cells, so it must be emptied before adding the parts for
        // this cell; otherwise components from earlier renders would accumulate.
        panel.removeAll();
        panel.add(oLabel);
        panel.add(Box.createHorizontalGlue());
        panel.add(button);
        // The clear button is shown only when there is a value to clear.
        if (canClear && value!=null) {
            panel.add(clearButton);
        }

        return panel;
    }

    public void canClear(boolean clearable) {
        this.canClear = clearable;
    }

    public boolean canClear() {
        return canClear;
    }

    JButton getButton() {
        return button;
    }

    JButton getClearButton() {
        return clearButton;
    }

    JPanel getPanel() {
        return panel;
    }
}
