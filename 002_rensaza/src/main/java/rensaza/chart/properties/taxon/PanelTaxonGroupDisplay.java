package rensaza.chart.properties.taxon;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import ixtenix.panel.PanelTaxonOcc;

/**
 * Common interface for lists and trees that display occurrence panels.
 */
public interface PanelTaxonGroupDisplay
{
	/**
	 * Set up data in the list or the tree.
	 */
	public abstract void initData();

	/**
	 * Is the data being changed at the moment? (used to ignore GUI changes during
	 * initialisation)
	 */
	public abstract boolean isInitialising();

	/**
	 * Add a listener for changes in selections.
	 * 
	 * @param listener
	 *            Listener to be added.
	 */
	public abstract void addSelectionListener(PanelTaxonGroupDisplaySelectionListener listener);

	/**
	 * Add a listener for mouse events.
	 * 
	 * @param listener
	 *            Listener to be added.
	 */
	public abstract void addMouseListener(MouseListener listener);

	/**
	 * Mark as selected the element of the list or tree under the most recent mouse
	 * event.
	 * 
	 * @param evt
	 *            Mouse event, as passed to a mouse listener.
	 */
	public abstract void setSelectedAtLocationOfEvent(MouseEvent evt);

	/**
	 * Obtain the currently selected occurrence panel. If none is selected, return
	 * null.
	 */
	public abstract PanelTaxonOcc getSelection();

	/**
	 * Seek to mark the given occurrence panel as selected.
	 */
	public abstract void setSelection(PanelTaxonOcc toSelect);

	/**
	 * Alias of the identically named method in JList. When a JTree is used, this
	 * has the effect of just calling "setSelection(toSelect)", if the argument is
	 * of the expected type. Otherwise, it does nothing.
	 */
	public abstract void setSelectedValue(Object anObject);
}
