package rensaza.chart.properties.taxon;

import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ixtenix.panel.PanelTaxonGroupProperties;
import ixtenix.panel.PanelTaxonOcc;

import util.ColourUtils;

/**
 * List of occurrence property panels.
 */
class JListPTG extends JList implements PanelTaxonGroupDisplay
{
	/**
	 * Panel that contains this list.
	 */
	private final PanelTaxonPropertiesPanel parent;

	/**
	 * Boolean lock used by methods that change the contents of the list to indicate that a change is in progress.
	 */
	private boolean isSettingList;

	/**
	 * Create a list to contain the set of occurrence panels for a taxon panel.
	 * 
	 * @param parent Taxon properties panel that will contain this list.
	 */
	JListPTG(PanelTaxonPropertiesPanel parent)
	{
		super(new DefaultListModel());
		this.parent = parent;
		setSelectionBackground(ColourUtils.getLighterColour(getSelectionBackground(), 0.2f));
		setCellRenderer(new PanelTaxonGroupPropertiesRenderer(parent));
	}

	@Override
	public void initData()
	{
		// Raised before the model is cleared so listeners can ignore the selection events the
		// clear fires.
		isSettingList = true;
		final DefaultListModel model =(DefaultListModel) getModel();
		model.clear();

		final PanelTaxonGroupProperties ptgProp = parent.getPanelProperties();
		// With no properties the list is left empty, and the flag must still be reset before
		// returning.
		if (ptgProp == null)
		{
			isSettingList = false;
			return;
		}
		for (final PanelTaxonOcc occ : ptgProp.getInnerPanels())
		{
			model.addElement(occ);
		}
		isSettingList = false;
	}

	@Override
	public boolean isInitialising()
	{
		return isSettingList;
	}

	@Override
	public void setSelectedValue(Object anObject, boolean shouldScroll)
	{
		// A null argument clears the selection rather than searching the model for it.
		if (anObject == null)
		{
			setSelectedIndex(-1);
		}
		else if (anObject != getSelectedValue())
		{
			final ListModel dm = getModel();
			for (int i = 0; i < dm.getSize(); ++i)
			{
				// Matches by identity, not equals, so a distinct but equal panel is not selected.
				if (anObject == dm.getElementAt(i))
				{
					setSelectedIndex(i);
					if (shouldScroll)
					{
						ensureIndexIsVisible(i);
					}
					repaint();
					return;
				}
			}
			// An object that is not in the model clears any previous selection.
			setSelectedIndex(-1);
		}
		repaint();
	}

	/**
	 * Sets the specified object to be selected for this list.
	 * <p>
	 * This is equivalent to setSelectedValue(anObject,true).
	 * 
	 * @param anObject - The object to select.
	 */
	@Override
	public void setSelectedValue(Object anObject)
	{
		setSelectedValue(anObject, true);
	}

	@Override
	public void setSelectedAtLocationOfEvent(MouseEvent evt)
	{
		// A point below the last cell maps to the last index, so that cell is selected.
		setSelectedIndex(locationToIndex(evt.getPoint()));
	}

	@Override
	public PanelTaxonOcc getSelection()
	{
		return (PanelTaxonOcc) getSelectedValue();
	}

	@Override
	public void addSelectionListener(PanelTaxonGroupDisplaySelectionListener listener)
	{
		addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				listener.valueChanged();
			}
		});
	}

	@Override
	public void setSelection(PanelTaxonOcc selected)
	{
		if (selected == null)
		{
			return;
		}
		for (int i = 0; i < getModel().getSize(); i++)
		{
			final PanelTaxonOcc occ =(PanelTaxonOcc) getModel().getElementAt(i);
			// A panel and its copy count as the same, so a selection survives when the list holds
			// copies of the panels. A panel that matches nothing leaves the current selection as
			// it was.
			if (occ == selected ||occ.wasCopiedFrom(selected) ||selected.wasCopiedFrom(occ))
			{
				setSelectedIndex(i);
				return;
			}
		}
	}
}
