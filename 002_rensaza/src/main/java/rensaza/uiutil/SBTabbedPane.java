package rensaza.uiutil;

import java.awt.Component;
import java.awt.event.MouseListener;

import javax.swing.JTabbedPane;

@SuppressWarnings("serial")
public abstract class SBTabbedPane extends JTabbedPane
{
		
	/**
	 * Replaces the UI's mouse handler with a wrapper that forwards to it, so tab selection keeps
	 * working and the context menu is added.
	 */
	public void installTabCloserContextMenu(){
		MouseListener handler = findUIMouseListener();
		this.removeMouseListener(handler);
		this.addMouseListener(new TabTitleContextMenuMouseListener(this, handler));
	}

	private MouseListener findUIMouseListener() {
		for (MouseListener l : this.getMouseListeners()){
			// The UI handler is recognised only by a nested class name containing "$Handler"; null
			// is returned if none matches.
			if (l.getClass().getName().contains("$Handler"))
				return l;
		}
		return null;
	}
	
	/**
	 * Closes the tab at the given index; returns false if the tab was not closed.
	 */
	public abstract boolean closeTabAt(int index, boolean closeWithoutPrompting);
	
	public void closeAllTabs(){
		closeAllTabs(-1);
	}
		
	/**
	 * Closes tabs from the end, keeping the tab at excludedIndex, or all tabs when the index is
	 * negative.
	 */
	public void closeAllTabs(int excludedIndex){
		int minTabCount = 0;
		Component excludedTab = null; 
		if (excludedIndex >= 0){
			// The tab is tracked by component rather than index, since closing tabs shifts
			// indices.
			excludedTab = this.getComponentAt(excludedIndex);
			minTabCount++;
		}		
		while (this.getTabCount() > minTabCount){
			// Close from the end, skipping the excluded tab if it is last.
			boolean lastTabShouldStayOpen = (this.getComponentAt(this.getTabCount() - 1) == excludedTab);				
			int indexToClose = this.getTabCount() - (lastTabShouldStayOpen ? 2 : 1);
			// Stops when a close is refused so the loop cannot spin on a tab that stays open.
			if (!closeTabAt(indexToClose, true))
				break;
		}
		
	}

}
