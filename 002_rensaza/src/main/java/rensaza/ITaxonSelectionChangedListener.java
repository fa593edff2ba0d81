package rensaza;

import model2_1.Taxon;

/**
 * Receives a call when the selected taxon changes.
 */
public interface ITaxonSelectionChangedListener {
  /** Called, when the selected taxon changes. */
  public void selectedTaxonChanged(Taxon taxon);
  
}
