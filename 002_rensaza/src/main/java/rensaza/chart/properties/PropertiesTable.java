/*
 * Shows a PropertiesTableModel as a two-column table. Each cell's renderer and editor, and each
 * row's tool tip, come from the model, and JTable's defaults apply wherever the model returns
 * null. setModel installs a row sorter that never sorts and only filters rows through the model's
 * showRow, so view rows and model rows differ and every query to the model first converts the view
 * index. Title rows get their renderers before the model is asked. In the title button row, a
 * click near the right end of the value cell calls the model's saveTemplate, but only while a
 * template other than a taxon panel template is being edited.
 */
package rensaza.chart.properties;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import ixtenix.core.PanelTemplate;

import rensaza.table.RolloverMouseAdapter;
import rensaza.table.TitleButtonRenderer;
import rensaza.table.TitleRenderer;

/**
 * Table of a PropertiesTableModel: it shows only the rows the model shows, draws title rows as
 * titles, and takes each cell's renderer, editor and the row tool tips from the model. The title
 * row of a panel template being edited carries a save button that saves the template.
 */
public class PropertiesTable extends JTable {

    /**
     * Dark background of full title rows with white text; the save-button renderer uses the same
     * colours, so the button row looks like any other title.
     */
    private static final Color TITLE_BACKGROUND = new Color(0x33, 0x66, 0x99);
    /**
     * Light background of inner sub-title rows, drawn with black text.
     */
    private static final Color INNER_TITLE_BACKGROUND = new Color(0xcc, 0xdd, 0xee);

    private final TitleRenderer titleRenderer = new TitleRenderer(TITLE_BACKGROUND, Color.WHITE);
    private final TitleRenderer innerTitleRenderer = new TitleRenderer(INNER_TITLE_BACKGROUND, Color.BLACK);
    /**
     * The same adapter is registered as both mouse and motion listener in the constructor and is
     * also handed to the title button renderer.
     */
    private final RolloverMouseAdapter rollover = new RolloverMouseAdapter(this);
    private final TitleButtonRenderer titleButtonRenderer = new TitleButtonRenderer(rollover, TITLE_BACKGROUND, Color.WHITE);

    public PropertiesTable() {
        setRowHeight(20);
        // Typing into a cell starts editing and passes the keyboard focus to the editor component.
        setSurrendersFocusOnKeystroke(true);
        // JTable reads this client property: when focus leaves the table, the current edit is
        // ended rather than left open.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        addMouseListener(rollover);
        addMouseMotionListener(rollover);
        // Save-button clicks are handled by a separate listener, apart from the rollover adapter.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                saveButtonClicked(e);
            }
        });
    }

    /** A properties model gets a row filter that hides the rows it does not show. */
    @Override
    public void setModel(TableModel model) {
        super.setModel(model);
        if (model instanceof PropertiesTableModel) {
            final PropertiesTableModel pModel = (PropertiesTableModel) model;
            // Sorting is turned off on every column, so rows keep the model's order and only the
            // filtered rows drop out.
            TableRowSorter<TableModel> sorter = new TableRowSorter<>(model);
            for (int i = 0; i < model.getColumnCount(); i++) {
                sorter.setSortable(i, false);
            }
            // The filter is asked once per model row index, which is the entry identifier, so
            // showRow always receives model indices.
            sorter.setRowFilter(new RowFilter<TableModel, Integer>() {
                @Override
                public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
                    return pModel.showRow(entry.getIdentifier());
                }
            });
            setRowSorter(sorter);
        } else {
            // Any other model gets no sorter, so its view rows and model rows coincide.
            setRowSorter(null);
        }
    }

    /**
     * Returns null for any other model, and each override below then falls back to JTable's own
     * behaviour.
     */
    private PropertiesTableModel getPropertiesModel() {
        return getModel() instanceof PropertiesTableModel ? (PropertiesTableModel) getModel() : null;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        PropertiesTableModel model = getPropertiesModel();
        if (model != null) {
            // Hidden rows shift view indices down. For example, with model rows 2 and 3 hidden,
            // view row 2 is model row 4.
            int mRow = convertRowIndexToModel(row);
            int mCol = convertColumnIndexToModel(column);
            // Title rows are settled here, so the model's getCellRenderer is never asked about a
            // title row.
            if (model.isTitleRow(mRow)) {
                if (model.isTitleButtonRow(mRow)) {
                    if (mCol == 1) {
                        return titleButtonRenderer;
                    }
                    // The template itself is named in the value column, beside its save button.
                    return (table, value, isSelected, hasFocus, r, c) -> titleRenderer.getTableCellRendererComponent(
                            table, value instanceof PanelTemplate ? "Panel template" : value, isSelected, hasFocus, r, c);
                }
                // Inner sub-titles get the light renderer and every other title row gets the dark
                // one.
                return model.isTitleInnerRow(mRow) ? innerTitleRenderer : titleRenderer;
            }
            // A null renderer from the model leaves JTable's default renderer for the column
            // class.
            TableCellRenderer renderer = model.getCellRenderer(mRow, mCol);
            if (renderer != null) {
                return renderer;
            }
        }
        return super.getCellRenderer(row, column);
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        PropertiesTableModel model = getPropertiesModel();
        if (model != null) {
            // Both indices are converted, as for renderers; a null editor from the model leaves
            // JTable's default editor.
            TableCellEditor editor = model.getCellEditor(convertRowIndexToModel(row), convertColumnIndexToModel(column));
            if (editor != null) {
                return editor;
            }
        }
        return super.getCellEditor(row, column);
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        PropertiesTableModel model = getPropertiesModel();
        // rowAtPoint returns -1 outside every row, and then the model is not asked.
        int row = rowAtPoint(e.getPoint());
        if (model != null && row >= 0) {
            String tip = model.getToolTipText(convertRowIndexToModel(row));
            if (tip != null) {
                return tip;
            }
        }
        // Falls back to the tool tip of the renderer component under the mouse.
        return super.getToolTipText(e);
    }

    /** A click on the save button (the right end of the template's title) saves the template. */
    private void saveButtonClicked(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        int col = columnAtPoint(e.getPoint());
        // Only a PanelPropertiesTableModel can save a template; a click outside every cell, where
        // an index is -1, is ignored.
        if (row < 0 || col < 0 || !(getModel() instanceof PanelPropertiesTableModel)) {
            return;
        }
        PanelPropertiesTableModel model = (PanelPropertiesTableModel) getModel();
        int mRow = convertRowIndexToModel(row);
        PanelTemplate templ = model.getPanelTemplate();
        // Cell bounds without the intercell spacing, used to locate the button at the cell's right
        // edge.
        Rectangle cell = getCellRect(row, col, false);
        // Every condition must hold: the button row, the value column, a template being edited
        // that is not a taxon panel template, and an x within BUTTON_SIZE pixels of the right
        // edge. For example, a cell at x=100 with width 200 accepts clicks from 300 - BUTTON_SIZE
        // up to 300.
        if (model.isTitleButtonRow(mRow) && convertColumnIndexToModel(col) == 1 && templ != null && templ.isEditing() && !templ.isTaxonPanelTemplate()
                && e.getX() >= cell.x + cell.width - TitleButtonRenderer.BUTTON_SIZE) {
            model.saveTemplate();
            // Repaints the whole table after the save, since the model's values may have changed.
            repaint();
        }
    }
}
