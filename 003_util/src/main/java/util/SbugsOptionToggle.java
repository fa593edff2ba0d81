/*
 * Toggle button that shows its registered components while selected and hides them while not
 * selected. It switches its label between "<" and ">" and changes its tooltip to match. Clicks
 * reach action() through the action listener, while addComponents calls it directly.
 */
package util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

/**
 * Button which displays or hides other components when toggled.
 */
public class SbugsOptionToggle extends JToggleButton {
    
    /**
     * Components whose visibility follows the selected state; all of them share that one state.
     */
    private final ArrayList<JComponent> comp;
    
    private final String ON_TEXT =      "<";
    private final String OFF_TEXT =     ">";
    private final String ON_TOOLTIP =   "Hide options";
    private final String OFF_TOOLTIP =  "Show options";
    
    /**
     * The button has no text or tooltip until addComponents is called.
     */
    public SbugsOptionToggle() {
        super();
        
        comp = new ArrayList<JComponent>();
        
        this.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                action();
            }
        });
    }
    private void action() {
        for (JComponent c : comp) {
            c.setVisible(this.isSelected());
        }
        
        // When selected, the button shows "<" with "Hide options"; when unselected, it shows ">"
        // with "Show options".
        this.setText(this.isSelected() ? ON_TEXT : OFF_TEXT);
        this.setToolTipText(this.isSelected() ? ON_TOOLTIP : OFF_TOOLTIP);
    }
    
    public void addComponents(boolean setSelected, JComponent ... comps) {
        comp.addAll(Arrays.asList(comps));
        
        this.setSelected(setSelected);
        // setSelected does not fire action listeners, so action() is called here to apply the new
        // state to every component, including ones added earlier.
        action();
    }
}
