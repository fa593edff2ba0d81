package rensaza.chart.properties;

import java.awt.Color;
import java.util.Collection;

import javax.swing.table.TableCellRenderer;

import ixtenix.panel.PanelProperties;

import rensaza.chart.properties.taxon.PanelTaxonPropertiesPanel;
import rensaza.table.AnalystRenderer;
import rensaza.table.ButtonRenderer;
import rensaza.table.CheckBoxRenderer;
import rensaza.table.ColourRenderer;
import rensaza.table.ColumnWidthRendererEditor;
import rensaza.table.ComboRenderer;
import rensaza.table.LogDefRenderer;
import rensaza.table.SpecTypeRenderer;

import model2_1.LogDef;
import model2_1.Userdef;

/**
 * Base of the tables of panel properties: the properties of a panel template or a local panel,
 * and those of an inner panel of a taxon panel. A cell's renderer follows the class of its value
 * (getCellClass): colours, check boxes, column widths, analysts, wireline log definitions, choices
 * from a list, and the "..." button of values chosen in a dialog. In an inner taxon panel, whole
 * numbers in a list are specimen (sub-)types; elsewhere they are plain numbers.
 */
public abstract class PanelPropertiesTableModelBase extends PropertiesTableModel {

    /** The taxon panel whose inner panel is shown, or null for a whole panel's properties. */
    protected final PanelTaxonPropertiesPanel taxonPanel;

    /**
     * One renderer of each kind is shared by every cell. Per-cell state such as canClear and
     * enabled is set just before the renderer is returned.
     */
    private final ColourRenderer colourRenderer = new ColourRenderer();
    private final CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
    private final ColumnWidthRendererEditor columnWidthRenderer = new ColumnWidthRendererEditor();
    private final AnalystRenderer analystRenderer = new AnalystRenderer();
    private final LogDefRenderer logDefRenderer = new LogDefRenderer();
    private final SpecTypeRenderer specTypeRenderer;
    private final ComboRenderer comboRenderer = new ComboRenderer();
    private final ButtonRenderer buttonRenderer = new ButtonRenderer();

    protected PanelPropertiesTableModelBase(model2_1.SBdb sbdb, PanelTaxonPropertiesPanel taxonPanel) {
        super(sbdb);
        this.taxonPanel = taxonPanel;
        // This renderer needs the database, so it is made here.
        specTypeRenderer = new SpecTypeRenderer(sbdb);
    }

    /** The properties that the row belongs to. */
    public abstract PanelProperties getProperties(int row);

    /** The class of the value in a cell, which picks its renderer and editor. */
    public Class<?> getCellClass(int row, int col) {
        // Subclasses override this where the values of one column differ in class from row to row.
        return getColumnClass(col);
    }

    @Override
    protected TableCellRenderer getCellRenderer(int row, int column) {
        // Only column 1 gets a renderer of its own here. Every other column gets null.
        if (column != 1) {
            return null;
        }
        Class<?> c = getCellClass(row, column);
        // Strings and rows of unknown class get no renderer of their own.
        if (c == null || c == String.class) {
            return null;
        } else if (c == Color.class) {
            return colourRenderer;
        } else if (c == Boolean.class) {
            return checkBoxRenderer;
        } else if (c == PanelProperties.ColumnWidth.class) {
            return columnWidthRenderer;
        } else if (c == Userdef[].class) {
            return analystRenderer;
        } else if (c == LogDef.class) {
            return logDefRenderer;
        } else if (c == Integer[].class && taxonPanel != null) {
            return specTypeRenderer;
        } else if (c.isArray() || getValueAt(row, column) instanceof Collection) {
            buttonRenderer.canClear(allowNull(row));
            return buttonRenderer;
        } else if (c.isEnum()) {
            // An enum's combo is disabled when the cell cannot be edited.
            comboRenderer.setEnabled(isCellEditable(row, column));
            return comboRenderer;
        }
        return null;
    }
}
