/*
 * Edits display options shared by a list of table pairs: which columns are shown, how wide they
 * are, and whether tables scroll sideways. Titles, widths and the scroll state are read from the
 * first pair only. An inner table model reads and writes the titles and widths arrays directly,
 * with a width of 0 meaning hidden. On OK, apply copies the widths into every pair's model,
 * re-runs setupColumns on it, and sets the resize mode.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

/**
 * Options of a kind of table in every open well: which columns are shown, their widths, and
 * whether the table scrolls sideways instead of fitting its columns to the window. Applied to
 * every table given on OK; the tables keep them when the window closes.
 */
public class DialogTableOptions extends SBDialog {

    /**
     * Must hold at least one pair, because the constructor reads tables.get(0) to get the starting
     * values.
     */
    private final List<TablePair> tables;
    private final String[] titles;
    /**
     * Indexed by model column. The options table edits it in place and apply reads it; 0 hides the
     * column.
     */
    private final int[] widths;
    private final JCheckBox jCheckBoxScroll = new JCheckBox("Scroll sideways (columns keep their widths)");

    public DialogTableOptions(Frame parent, boolean modal, List<TablePair> tables) {
        super(parent, modal);
        this.tables = tables;
        TablePair first = tables.get(0);
        int n = first.model.getColumnCount();
        titles = new String[n];
        widths = new int[n];
        for (int i = 0; i < n; i++) {
            titles[i] = first.model.getColumnName(i);
            // The model index is converted to a view index, so a column the user has dragged
            // elsewhere still gives its own width.
            widths[i] = first.table.getColumnModel().getColumn(first.table.convertColumnIndexToView(i)).getWidth();
        }
        // The box starts ticked when the first table already has auto-resize turned off.
        jCheckBoxScroll.setSelected(first.table.getAutoResizeMode() == JTable.AUTO_RESIZE_OFF);
        setTitle("Table Options");
        initComponents();
    }

    private void initComponents() {
        JTable jTableColumns = new JTable(new AbstractTableModel() {
            private final String[] names = {"Column", "Shown", "Width"};

            @Override
            public int getRowCount() {
                return titles.length;
            }

            @Override
            public int getColumnCount() {
                return names.length;
            }

            @Override
            public String getColumnName(int col) {
                return names[col];
            }

            @Override
            public Class<?> getColumnClass(int col) {
                return col == 0 ? String.class : col == 1 ? Boolean.class : Integer.class;
            }

            @Override
            public boolean isCellEditable(int row, int col) {
                return col > 0;
            }

            @Override
            public Object getValueAt(int row, int col) {
                // Shown is not stored but worked out from the width: true exactly when the width
                // is above 0.
                return col == 0 ? titles[row] : col == 1 ? (Object) (widths[row] > 0) : (Object) widths[row];
            }

            @Override
            public void setValueAt(Object value, int row, int col) {
                if (col == 1) {
                    // a column shown again gets a usable width
                    widths[row] = (Boolean) value ? Math.max(widths[row], 50) : 0;
                } else {
                    // A typed width below 0 is clamped to 0, which also hides the column: −5
                    // becomes 0 and Shown turns false.
                    widths[row] = Math.max(0, (Integer) value);
                }
                // The whole row is refreshed because either edit changes both the Shown and the
                // Width cells.
                fireTableRowsUpdated(row, row);
            }
        });
        JScrollPane jScrollPane = new JScrollPane(jTableColumns);
        JButton jButtonOK = new JButton("OK");
        JButton jButtonCancel = new JButton("Cancel");
        jButtonOK.addActionListener(evt -> {
            // Ends a pending cell edit so the last typed width reaches the widths array before
            // apply reads it.
            if (jTableColumns.isEditing()) {
                jTableColumns.getCellEditor().stopCellEditing();
            }
            apply();
            setOK();
        });
        jButtonCancel.addActionListener(evt -> dispose());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
                .addComponent(jCheckBoxScroll)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addComponent(jCheckBoxScroll)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK)
                        .addComponent(jButtonCancel)));
        pack();
    }

    /** Sets the widths (0 hides a column) and the resize mode of every table. */
    void apply() {
        for (TablePair pair : tables) {
            // Copies only as many widths as both arrays hold, so a table with fewer or more
            // columns than the first one is not overrun. setupColumns then applies the model's
            // widths to its table.
            System.arraycopy(widths, 0, pair.model.getColumnWidths(), 0, Math.min(widths.length, pair.model.getColumnWidths().length));
            pair.model.setupColumns(pair.table);
            // Ticked turns auto-resize off so columns keep their set widths; unticked fits all
            // columns to the window.
            pair.table.setAutoResizeMode(jCheckBoxScroll.isSelected() ? JTable.AUTO_RESIZE_OFF : JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
    }
}
