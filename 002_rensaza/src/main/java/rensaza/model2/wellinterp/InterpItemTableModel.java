/*
 * Abstract base for tables of interpretation items. It holds the viewer that supplies rows, the
 * display units and up to two sample renderers that follow those units. Subclasses define the
 * columns and call initTopSampleRenderer or initBaseSampleRenderer from their table setup, each at
 * most once. Until setItems is called the table reports zero rows and indexOf returns -1. setUnits
 * pushes a unit change to whichever renderers exist.
 */
package rensaza.model2.wellinterp;

import java.util.List;

import rensaza.TableModelSB;
import rensaza.table.SampleRenderer;

import model2_1.wellinterp.InterpItem;
import model2_1.wellinterp.InterpListViewer;

public abstract class InterpItemTableModel<T extends InterpItem> extends TableModelSB {
  
  /**
   * Keeps the item class at runtime, since the generic type T is erased.
   */
  private final Class<? extends InterpItem> typeParameterClass;
  private InterpListViewer<T> items;
  
  private SampleRenderer topSampleRenderer;
  private SampleRenderer baseSampleRenderer;
  /**
   * A renderer created later starts with whatever value this holds at that moment.
   */
  private char units = 'M'; // default units
  
  public InterpItemTableModel(Class<? extends InterpItem>typeParameterClass) {
    this.typeParameterClass = typeParameterClass;
  }
  
  public Class<? extends InterpItem> getTypeParameterClass() {
    return typeParameterClass;
  }
  
  public void setItems(InterpListViewer<T> items) {
    this.items = items;
  }
  
  /**
   * Requires setItems to have been called first; there is no null check here.
   */
  public T getItem(int row) {
    return items.get(row);
  }
  
  public List<T> getItems() {
    return items.getList();
  }

  @Override
  public int getRowCount() {
    if (items == null) return 0;
    return items.size();
  }
  
  public int indexOf(T item) {
    if (items == null) return -1;
    return items.getList().indexOf(item);
  }


  SampleRenderer initTopSampleRenderer() {
    // Each renderer is created only once, so setUnits keeps updating the same instance that the
    // table is using.
    if (topSampleRenderer != null) {
      throw new IllegalStateException("Top sample renderer already initialised");
    }
    topSampleRenderer = new SampleRenderer(units);
    return topSampleRenderer;
  }
  
  
  SampleRenderer initBaseSampleRenderer() {
    if (baseSampleRenderer != null) {
      throw new IllegalStateException("Base sample renderer already initialised");
    }
    baseSampleRenderer = new SampleRenderer(units);
    return baseSampleRenderer;
  }
  
  public void setUnits(char units) {

    // When the units are unchanged, the renderer updates are skipped.
    if (units != this.units) {
      this.units = units;
      if (topSampleRenderer != null) topSampleRenderer.setUnits(units);
      if (baseSampleRenderer != null) baseSampleRenderer.setUnits(units);
    }

  }

  public char getUnits() {
    return units;
  }

}
