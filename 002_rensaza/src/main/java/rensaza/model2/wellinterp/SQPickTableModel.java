/*
 * Table model for SQPick items built from a list of column descriptors instead of fixed index
 * constants: each SimpleTableColumn bundles a title, default width, value class and value getter.
 * getValueAt, getColumnClass, getColumnTitles and getDefaultColumnWidths all index the same
 * columns list, so adding or removing an entry changes all of them consistently, and a subclass
 * can insert columns from its constructor. Renderers are chosen by value class (Sample, Date)
 * rather than by column position. Lookups that can fail with SQLException put the exception
 * message in the cell instead of propagating.
 */
package rensaza.model2.wellinterp;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;

import rensaza.table.DateRenderer;
import rensaza.table.IGetValue;
import rensaza.table.SimpleTableColumn;

import model2_1.SBdb;
import model2_1.SQPick;
import model2_1.Sample;
import model2_1.Well;
import model2_1.wellinterp.InterpListViewer;

import util.SBException;

public class SQPickTableModel extends InterpItemTableModel<SQPick> {

    public SQPickTableModel() {
        super(SQPick.class);
    }

    /**
     * The well is not used here; the two-argument form lets a subclass keep it, as the
     * corrected-depth subclass does.
     */
    public void setItems(InterpListViewer<SQPick> picks, Well well) {
        super.setItems(picks);
    }

    /**
     * Sample values have their own class so the Sample renderer set in setupTable finds this
     * column wherever it ends up.
     */
    private final SimpleTableColumn<SQPick> sampleColumn
            = new SimpleTableColumn<>("Sample", 55, Sample.class, new IGetValue<SQPick>() {
                @Override
                public Object getValue(SQPick pick) {
                    return pick.getSample();
                }
            });

    private final SimpleTableColumn<SQPick> qualifierColumn
            = new SimpleTableColumn<>("Qualifier", 20, String.class, new IGetValue<SQPick>() {
                @Override
                public Object getValue(SQPick pick) {
                    return pick.getQualifier();
                }
            });

    private final SimpleTableColumn<SQPick> surfaceColumn
            = new SimpleTableColumn<>("Surface", 50, String.class, new IGetValue<SQPick>() {
                @Override
                public Object getValue(SQPick pick) {
                    return pick.getName();
                }
            });

    private final SimpleTableColumn<SQPick> schemeColumn
            = new SimpleTableColumn<>("Scheme", 70, String.class, new IGetValue<SQPick>() {
                @Override
                public Object getValue(SQPick pick) {
                    try {
                        // Reaching the scheme can throw SQLException; its message is returned as
                        // the cell text so a database error does not break rendering.
                        return pick.getSurface().getScheme().toString();
                    } catch (SQLException ex) {
                        return ex.getMessage();
                    }
                }
            });

    private final SimpleTableColumn<SQPick> typeColumn
            = new SimpleTableColumn<>("Type", 20, String.class, new IGetValue<SQPick>() {
                @Override
                public Object getValue(SQPick pick) {
                    return pick.getTypeString();
                }
            });

    private final SimpleTableColumn<SQPick> boundaryColumn
            = new SimpleTableColumn<>("Boundary", 20, String.class, new IGetValue<SQPick>() {
                @Override
                public Object getValue(SQPick pick) {
                    return pick.getBnd();
                }
            });

    private final SimpleTableColumn<SQPick> obsColumn
            = new SimpleTableColumn<>("Obs.", 20, String.class, new IGetValue<SQPick>() {
                @Override
                public Object getValue(SQPick pick) {
                    // The observed flag is shown as the text Yes or No.
                    return pick.isObserved() ? "Yes" : "No";
                }
            });

    private final SimpleTableColumn<SQPick> modifiedByColumn
            = new SimpleTableColumn<>("Mod. By", 40, String.class, new IGetValue<SQPick>() {
                @Override
                public Object getValue(SQPick pick) {
                    try {
                        // Either exception type yields its message as the cell text.
                        return pick.getModifierString();
                    } catch (SQLException | SBException e) {
                        return e.getMessage();
                    }
                }
            });

    /**
     * Date class so the DateRenderer installed in setupTable formats this column.
     */
    private final SimpleTableColumn<SQPick> modifiedOnColumn
            = new SimpleTableColumn<>("Modified", 40, Date.class, new IGetValue<SQPick>() {
                @Override
                public Object getValue(SQPick pick) {
                    return pick.getModified();
                }
            });

    /**
     * Declared after the column fields because initialisers run top to bottom, so every field is
     * already set here. The ArrayList copy is needed because Arrays.asList is fixed-size, and a
     * subclass calls add on this list.
     */
    List<SimpleTableColumn<SQPick>> columns = new ArrayList<>(Arrays.<SimpleTableColumn<SQPick>>asList(
        sampleColumn,
        qualifierColumn,
        surfaceColumn,
        schemeColumn,
        typeColumn,
        boundaryColumn,
        obsColumn,
        modifiedByColumn,
        modifiedOnColumn
    ));

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public Object getValueAt(int row, int col) {

        SQPick pick = getItem(row);

        // col is a model index, so the lookup follows list order and is not affected by how the
        // view has reordered columns.
        SimpleTableColumn<SQPick> columnValue = columns.get(col);
        return columnValue.getValueFromRow(pick);
    }

    @Override
    public Class getColumnClass(int col) {

        SimpleTableColumn<SQPick> columnValue = columns.get(col);
        return columnValue.getValueClass();
    }

    @Override
    public void setupTable(JTable jTableSQPicks, SBdb sbdb) {

        init(jTableSQPicks, sbdb);

        // Registered by class, not column position, so it survives column insertion and
        // reordering; it can run only once per model because initTopSampleRenderer throws on a
        // repeat.
        jTableSQPicks.setDefaultRenderer(Sample.class, initTopSampleRenderer());

        jTableSQPicks.setDefaultRenderer(Date.class, new DateRenderer());

        jTableSQPicks.setRowHeight(20);

        restoreColumnOrder(jTableSQPicks);
    }

    @Override
    public String[] getColumnTitles() {

        // Built fresh from the columns list on every call, so it includes columns a subclass has
        // inserted.
        String[] titles = new String[columns.size()];

        for (int i = 0; i < columns.size(); ++i) {
            titles[i] = columns.get(i).getTitle();
        }

        return titles;
    }

    @Override
    public int[] getDefaultColumnWidths() {

        // Same approach as getColumnTitles, which keeps widths aligned with titles.
        int[] widths = new int[columns.size()];

        for (int i = 0; i < columns.size(); ++i) {
            widths[i] = columns.get(i).getDefaultWidth();
        }

        return widths;
    }

    /**
     * Preference keys for widths, column order and auto-resize mode.
     */
    @Override
    public String getPrefString() {
        return "TMSQPICK";
    }

    @Override
    public String getPrefOrderString() {
        return "TOSQPICK";
    }

    @Override
    public String getAutoResizeString() {
        return "TARSQPICK";
    }
}
