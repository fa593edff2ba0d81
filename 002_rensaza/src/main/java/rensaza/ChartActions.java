package rensaza;

/**
 * What a chart window offers to its key bindings and toolbar actions: zoom, undo/redo of chart
 * edits and the chart properties dialog, applied to the chart it shows.
 */
public interface ChartActions {

    /** Zooms the shown chart in (true) or out (false). */
    void zoom(boolean in);

    /** Undoes (true) or redoes (false) the last chart edit. */
    void undoRedo(boolean undo);

    /** Opens the properties of the shown chart. */
    void chartProperties();
}
