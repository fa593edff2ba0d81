/*
 * Table cell editor whose button lets the user pick a well, project or scheme for a chart block,
 * using a selection dialog chosen by the block type last given to setBlockType.
 * getTableCellEditorComponent seeds the current value from the cell and returns the renderer's
 * component. actionPerformed then opens the matching dialog, or clears the value, and ends
 * editing. allowNullValue only decides whether the renderer shows its clear button.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.JTable;

import ixtenix.core.BlockType;

import rensaza.DialogChartBlockImport;
import rensaza.DialogSelectProject;
import rensaza.DialogSelectWell;
import rensaza.FrameRensaza;

import model2_1.Project;
import model2_1.SBdb;
import model2_1.Well;

import util.SBException;
import util.exception.StackError;

/**
 * Basically the same as the TableEditor except with a slightly different type
 * based on the type of block being imported from a well. It currently throws
 * this out to a range of dialogues.
 *
 *
 *
 * TODO: sort the dialogs out
 */
public class ChartBlockWellEditor extends ButtonEditor implements AllowNullEditor {

    private final Frame parent;
    private final SBdb sbdb;
    /**
     * Holds whatever object the chosen dialog returned, not only a well; getCellEditorValue
     * returns it unchanged.
     */
    private Object well;
    private BlockType blockType;
    /**
     * Passed only to the scheme import dialog; the well and project dialogs ignore it.
     */
    private Project chartProject;

    public ChartBlockWellEditor(Frame parent, SBdb sbdb) {
        this.parent = parent;
        this.sbdb = sbdb;
    }

    @Override
    public Object getCellEditorValue() {
        return well;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the renderer's select and clear buttons are handled; events from any other source
        // are ignored.
        if (e.getSource() == renderer.getButton()) {
            //get a well 
            Object o = null;
            // setBlockType must run before the first button press, because switching on a null
            // enum throws NullPointerException.
            switch (blockType) {
                case WELL:
                    DialogSelectWell dialog = new DialogSelectWell(parent, true, sbdb, false);
                    dialog.setLocationRelativeTo(renderer);
                    dialog.setVisible(true);
                    o = dialog.getSelected();
                    break;
                case PROJECT:
                    // The project dialog's constructor can throw; after either error o stays null,
                    // so the edit is cancelled below.
                    try {
                        DialogSelectProject d = new DialogSelectProject(parent, true, sbdb, false, null);
                        d.setLocationRelativeTo(renderer);
                        d.setVisible(true);
                        o = d.getSelection();
                    } catch (SQLException sql) {
                        FrameRensaza.showStackError("SQL Error", sql, sbdb);
                    } catch (SBException sbe) {
                        StackError.showStackError("Error", sbe);
                    }
                    break;
                case SCHEME:
                    DialogChartBlockImport diag = new DialogChartBlockImport(parent, true, sbdb, BlockType.SCHEME, chartProject, false);
                    diag.setLocationRelativeTo(renderer);
                    diag.setVisible(true);
                    o = diag.getObject();
                    break;
                default:
                    // An unexpected type leaves o null and cancels the edit; the assert fails only
                    // when assertions are enabled.
                    assert false;
            }
            // A null result, such as a dialog closed without a choice, keeps the previous value
            // and cancels rather than commits.
            if (o != null) {
                well = o;
                fireEditingStopped();
            } else {
                fireEditingCanceled();
            }
        } else if (e.getSource() == renderer.getClearButton()) {
            well = null;
            fireEditingStopped();
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        assert (value == null || value instanceof Well || value instanceof Project);
        // Seeding from the cell means a cancelled edit still reports the value the cell already
        // had.
        well = value;
        // The editor shows the renderer's own component, so editing looks like the rendered cell;
        // isSelected is also passed as hasFocus.
        return super.renderer.getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);
    }

    @Override
    public void allowNullValue(boolean canClear) {
        renderer.canClear(canClear);
    }

    /**
     * Set the block type used to select a value in the editor.
     */
    public void setBlockType(BlockType blockType, Project chartProject) {
        // Both values are only stored here and are read when the select button fires.
        this.blockType = blockType;
        this.chartProject = chartProject;
    }
}
