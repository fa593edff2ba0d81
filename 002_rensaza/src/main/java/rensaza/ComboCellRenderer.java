package rensaza;

import rensaza.table.ComboRenderer;

/**
 * Renderer for the cells of the tables in this package that are edited with a combo box: a
 * ComboRenderer, so the cell shows the combo arrow whether or not it has focus.
 */
public class ComboCellRenderer extends ComboRenderer {
}
