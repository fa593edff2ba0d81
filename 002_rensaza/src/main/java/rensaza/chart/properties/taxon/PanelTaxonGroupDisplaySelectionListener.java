package rensaza.chart.properties.taxon;

/**
 * Told when the selected occurrence panel of a list or tree of occurrence panels changes.
 */
public interface PanelTaxonGroupDisplaySelectionListener
{
	/**
	 * This carries no arguments; listeners read the new selection from the display.
	 */
	void valueChanged();
}
