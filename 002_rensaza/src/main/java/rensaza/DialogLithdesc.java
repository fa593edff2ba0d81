/*
 * Fills a read-only table with every lithology in the database's dictionary, grouped by kind in
 * the order the kinds are declared. The table model is built and handed to the DialogTable base
 * first, and rows are added afterwards through getTable(). Renderers keyed by column class then
 * draw the colour as a swatch and the pattern from the Lithology itself.
 */
package rensaza;

import java.awt.Color;
import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.table.DefaultTableModel;

import model2_1.Lithdesc;
import model2_1.Lithology;
import model2_1.SBdb;

import util.SB;
import util.SBException;
import util.table.ColorRenderer;

/**
 * Shows the lithology dictionary: each lithology's code, kind (main lithology, qualifier,
 * accessory or stringer), description, colour, pattern and symbol width.
 */
public class DialogLithdesc extends DialogTable {

    public DialogLithdesc(Frame parent, boolean modal, SBdb db) throws SQLException, SBException {
        super(parent, modal, new DefaultTableModel(new Object[]{"Code", "Kind", "Description", "Colour", "Pattern", "Width"}, 0) {
            @Override
            public Class<?> getColumnClass(int col) {
                // Column 3 holds a Color and column 4 the Lithology object, so these classes
                // select the two renderers set below.
                return col == 3 ? Color.class : col == 4 ? Lithology.class : Object.class;
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        }, "Lithology Descriptions", false);
        DefaultTableModel model = (DefaultTableModel) getTable().getModel();
        Lithdesc lithdesc = db.getLithdesc();
        for (Lithdesc.LithType type : Lithdesc.LithType.values()) {
            for (Lithology lith : lithdesc.getList(type)) {
                // Kind keeps only the first letter of the enum name upper case, so a name such as
                // QUALIFIER shows as "Qualifier". The Lithology object itself fills the pattern
                // cell.
                model.addRow(new Object[]{lith.getLithID(), type.name().charAt(0) + type.name().substring(1).toLowerCase(),
                    lith.getDescr(), lith.getBackColour(), lith, lith.getWidth()});
            }
        }
        getTable().setDefaultRenderer(Color.class, new ColorRenderer(true));
        getTable().setDefaultRenderer(Lithology.class, new LithologyCellRenderer());
        getTable().setRowHeight(24);
        // Sorting is enabled, so the order on screen can differ from the order in which rows were
        // added.
        getTable().setAutoCreateRowSorter(true);
        SB.setTableHeaderBold(getTable());
    }
}
