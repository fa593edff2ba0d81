package rensaza.chart.properties;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import model2_1.SBdb;

/**
 * Model of a two-column property table (name, value) shown in a PropertiesTable. Besides the
 * values, it tells the table which rows are shown, which are titles (full titles, inner
 * sub-titles, and the title with a save button), and the renderer and editor of each cell; a null
 * renderer or editor leaves the table's default.
 */
public abstract class PropertiesTableModel extends AbstractTableModel {

    protected final SBdb sbdb;

    protected PropertiesTableModel(SBdb sbdb) {
        this.sbdb = sbdb;
    }

    /** Whether the row is shown; hidden rows keep their index in the model. */
    protected abstract boolean showRow(int row);

    /**
     * Title rows are drawn with the table's title renderers, never with the renderer returned by
     * getCellRenderer.
     */
    protected abstract boolean isTitleRow(int row);

    /** Whether the title row is a sub-title within the properties. */
    protected abstract boolean isTitleInnerRow(int row);

    /** Whether the title row carries the save button of the template being edited. */
    protected abstract boolean isTitleButtonRow(int row);

    protected abstract boolean allowNull(int row);

    /**
     * Row and column are model indices, not view indices.
     */
    protected abstract TableCellRenderer getCellRenderer(int row, int column);

    protected abstract TableCellEditor getCellEditor(int row, int column);

    /** The tool tip of a row, or null. */
    String getToolTipText(int row) {
        // With no tip here, the table falls back to its own tool tip.
        return null;
    }
}
