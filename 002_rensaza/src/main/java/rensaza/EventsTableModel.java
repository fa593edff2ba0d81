package rensaza;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import rensaza.table.DateRenderer;
import rensaza.table.IGetValue;
import rensaza.table.SampleRenderer;
import rensaza.table.SimpleTableColumn;

import model2_1.AgeConfidence;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Well;
import model2_1.WellEvent;

/**
 * The TableModel for a single event type.
 *
 * When adding a new column:
 *
 * 1) Create a new instance of SimpleTableColumn with defaults. 2) Add the
 * defaults to the "columns" List. Their order is important!
 *
 *
 *
 */
public class EventsTableModel extends TableModelSB {

    /**
     * The list of all events.
     */
    List<WellEvent> events = null;
    /**
     * The units for displaying the samples.
     */
    private char units = 'M';

    /**
     * Represents the "Error -" column. Each row is a WellEvent; the value is
     * the negated "Error -" component of the WellEvent.
     */
    private SimpleTableColumn<WellEvent> errorMinusColumn = new SimpleTableColumn<WellEvent>("Error -", 22, String.class, new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent row) {
            // A stored error of 2.5 is shown as "-2.5". A missing error gives an empty cell.
            if (row.getErrMinus() != null) {
                return "" + (0.0 - row.getErrMinus());
            } else {
                return null;
            }
        }
    });
    /**
     * The column containing the sample/depth of the WellEvent.
     */
    private SimpleTableColumn<WellEvent> sampleColumn = new SimpleTableColumn<WellEvent>("Sample", 55, Sample.class, new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent row) {
            return row.getSample();
        }
    });
    /**
     * Represents the "Error +" column.
     */
    private SimpleTableColumn<WellEvent> errorPlusColumn = new SimpleTableColumn<WellEvent>("Error +", 20, String.class, new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent row) {
            if (row.getErrPlus() != null) {
                // A stored error of 2.5 is shown as "+2.5".
                return "+" + row.getErrPlus();
            } else {
                return null;
            }
        }
    });
    /**
     * Represents the "Event Type"
     */
    private SimpleTableColumn<WellEvent> typeColumn = new SimpleTableColumn<WellEvent>("Event Type", 55, String.class, new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent row) {
            return row.getTypeObj().toString(true, true);
        }
    });
    /**
     * Represents the "Abr."
     */
    private SimpleTableColumn<WellEvent> eventAbrColumn = new SimpleTableColumn<WellEvent>("Abr.", 40, String.class, new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent row) {
            return row.getEvent().getAbr();
        }
    });
    /**
     * Represents the "Event Name".
     */
    private SimpleTableColumn<WellEvent> eventColumn = new SimpleTableColumn<WellEvent>("Event Name", 120, String.class, new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent row) {
            // here we want event without abr
            return row.getEvent().toString(false);
        }
    });
    /**
     * Represents the "Qualifier".
     */
    private SimpleTableColumn<WellEvent> qualifierColumn = new SimpleTableColumn<WellEvent>("Qualifier", 45, String.class, new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent row) {
            return row.getQualifier();
        }
    });
    /**
     * Represents the "Discipline" column
     */
    private SimpleTableColumn<WellEvent> disciplineColumn = new SimpleTableColumn<WellEvent>("Discipline", 35, String.class, new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent row) {
            // A discipline id of 0 means none is set and shows as an empty string.
            char discID = row.getDiscID();
            if (discID != 0) {
                return SBdb.getDiscAbr(discID);
            } else {
                return "";
            }
        }
    });
    /**
     * Represents the "Comments" column
     */
    private SimpleTableColumn<WellEvent> commentsColumn = new SimpleTableColumn<WellEvent>("Comments", 100, String.class, new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent row) {
            return row.getComments();
        }
    });
    /**
     * Represents the "Confidence" column
     */
    private SimpleTableColumn<WellEvent> confidenceColumn = new SimpleTableColumn<WellEvent>("Confidence", 45, AgeConfidence.class, new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent row) {
            return row.getConfidence();
        }
    });
    /**
     * Represents the "Modified By" column
     */
    private SimpleTableColumn<WellEvent> modifiedByColumn = new SimpleTableColumn<WellEvent>("Mod. By", 30, String.class, new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent row) {
            return row.getModifierAbr();
        }
    });
    /**
     * Represents the "Modified On" column
     */
    private SimpleTableColumn<WellEvent> modifiedOnColumn = new SimpleTableColumn<WellEvent>("Modified", 30, Date.class, new IGetValue<WellEvent>() {
        @Override
        public Object getValue(WellEvent row) {
            return row.getModified();
        }
    });
    /**
     * The list of all columns that will be displayed.
     */
    List<SimpleTableColumn<WellEvent>> columns = new ArrayList<SimpleTableColumn<WellEvent>>(Arrays.asList(
            errorMinusColumn, sampleColumn, errorPlusColumn, typeColumn, eventAbrColumn, eventColumn, qualifierColumn, disciplineColumn,
            commentsColumn, confidenceColumn, modifiedByColumn, modifiedOnColumn));
    /**
     * Created with the initial units. setUnits updates it afterwards instead of replacing it.
     */
    private SampleRenderer sampleRenderer = new SampleRenderer(units);

    /**
     * Sets the events.
     *
     * @param events
     * @param well
     */
    public void setEvents(List<WellEvent> events, Well well) {
        this.events = events; // set the data
    }

    @Override
    void setUnits(char units) {
        if (this.units != units) {
            this.units = units;

            // set units on sample renderer
            if (sampleRenderer != null) {
                sampleRenderer.setUnits(units);
            }
        }
    }

    /**
     * Gets the units.
     *
     * @return
     */
    public char getUnits() {
        return units;
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    /**
     * Gets the value for the given row/col.
     *
     * Each row is a WellEvent. The column's "getValueFromRow()" method returns
     * the data for that WellEvent.
     *
     * @param row
     * @param col
     * @return
     */
    @Override
    public Object getValueAt(int row, int col) {

        if (events == null) {
            return null;
        }
        WellEvent event = events.get(row);
        // Column values come from the column object at this index, so reordering the list changes
        // which value appears in each column.
        SimpleTableColumn<WellEvent> columnValue = columns.get(col);
        return columnValue.getValueFromRow(event);
    }

    /**
     * Gets the class of the specified column.
     *
     * @param col
     * @return
     */
    @Override
    public Class getColumnClass(int col) {

        SimpleTableColumn<WellEvent> columnValue = columns.get(col);
        return columnValue.getValueClass();

    }

    @Override
    public int getRowCount() {

        if (events == null) {
            return 0;
        }

        return events.size();
    }

    /**
     * Sample and Date columns are matched by class through default renderers, so every column of
     * those classes uses them.
     */
    @Override
    public void setupTable(JTable table, SBdb sbdb) {
        init(table, sbdb);

        // equiv renderer for sample used on all tables
        table.setDefaultRenderer(Sample.class, sampleRenderer);

        table.setDefaultRenderer(Date.class, new DateRenderer());

        // copy and paste actions
        ActionListener copyAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // if your action listener is registered to the JTable, take the following cast.
                if (!(e.getSource() instanceof JTable)) {
                    return;
                }
                JTable jTable1 = (JTable) e.getSource();

                // Rows are read through the JTable, so values come in view order and view columns.
                // Each cell is appended using its toString, and null cells appear as "null".
                if (e.getActionCommand().compareTo("Copy") == 0) {
                    StringBuilder sbf = new StringBuilder();
                    // copy the selected rows, tab separated
                    int rowsselected[] = jTable1.getSelectedRows();
                    // getSelectedRows returns view indexes, and JTable.getValueAt takes view
                    // indexes, so sorting does not break the copy.
                    for (Integer i : rowsselected) {
                        for (int j = 0; j < getColumnCount(); j++) {
                            sbf.append(jTable1.getValueAt(i, j));
                            if (j < getColumnCount() - 1) {
                                sbf.append("\t");
                            }
                        }
                        sbf.append("\n");
                    }
                    
                    StringSelection stsel = new StringSelection(sbf.toString());
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stsel, stsel);
                }
            }
        };

        // add accelerator Ctrl-C for copy
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false);
        // Identifying the copy KeyStroke user can modify this
        // to copy on some other Key combination.
        table.registerKeyboardAction(copyAction, "Copy", copy, JComponent.WHEN_FOCUSED);

        // restore the states of the column order
        restoreColumnOrder(table);
    }

    /**
     * Titles are built from the current column list, so any column the subclass adds is included.
     */
    @Override
    public String[] getColumnTitles() {
        String[] titles = new String[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            titles[i] = columns.get(i).getTitle();
        }
        return titles;
    }

    @Override
    public int[] getDefaultColumnWidths() {
        int[] widths = new int[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            widths[i] = columns.get(i).getDefaultWidth();
        }
        return widths;
    }

    @Override
    public String getPrefString() {
        return "TMEVENTS";
    }

    @Override
    public String getPrefOrderString() {
        return "TOEVENTS";
    }

    @Override
    public String getAutoResizeString() {
        return "TAREVENTS";
    }
}
