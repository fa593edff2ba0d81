/*
 * A mouse listener wraps the tabbed pane's UI mouse listener through its MouseEventDelegator
 * superclass. It forwards each press and release before checking for a popup trigger. When the
 * trigger lands on the selected tab's title, it shows a menu with Close, Close other tabs and
 * Close all tabs. Each item acts on the selected index through SBTabbedPane.
 */
package rensaza.uiutil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class TabTitleContextMenuMouseListener extends MouseEventDelegator {
	
	private final SBTabbedPane tabbedPane;

	TabTitleContextMenuMouseListener(SBTabbedPane tabbedPane, MouseListener delegate) {
		super(delegate);
		this.tabbedPane = tabbedPane;
		
		popup = new JPopupMenu();

		JMenuItem closeItem = new JMenuItem("Close");
		closeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A single close passes false so the pane may prompt, whereas the bulk closes
				// reach closeTabAt with true through closeAllTabs.
				tabbedPane.closeTabAt(tabbedPane.getSelectedIndex(), false);
			}
		});
		popup.add(closeItem);		

		JMenuItem closeOtherItem = new JMenuItem("Close other tabs");
		closeOtherItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tabbedPane.closeAllTabs(tabbedPane.getSelectedIndex());
			}
		});
		popup.add(closeOtherItem);

		JMenuItem closeAllItem = new JMenuItem("Close all tabs");
		closeAllItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tabbedPane.closeAllTabs(-1);
			}
		});
		popup.add(closeAllItem);
	}

	private final JPopupMenu popup;

	public void mousePressed(MouseEvent e) {
        
    	// The delegate sees the event first. The trigger is checked on both press and release
    	// because platforms differ on which one reports isPopupTrigger.
    	super.mousePressed(e);
        if (e.isPopupTrigger()) {
        	doPopup(e);
        } 
    }

    public void mouseReleased(MouseEvent e) {
    
    	super.mouseReleased(e);
    	if (e.isPopupTrigger()) {
            doPopup(e);
        }
    }

    private void doPopup(MouseEvent evt) {
    	
    	int tabIndex = tabbedPane.indexAtLocation(evt.getX(), evt.getY());
    	// A value of -1 means the point is over no tab title; for example, a click in the content
    	// area.
    	if (tabIndex < 0)
    		return;
    	// Only the selected tab's title opens the menu, since every item acts on getSelectedIndex.
    	if (tabbedPane.getSelectedIndex() != tabIndex)
    		return;
    	// There must a better way to determine if the click was on the tab label,
    	// i.e. vs in the tab content area.
    	popup.show(evt.getComponent(), evt.getX(), evt.getY());    	
    }
}
