/*
 * Backs a Swing table where each row is one taxon occurrence line: four yes/no flags plus either a
 * subjective abundance code or coarse, medium and fine counts. Every column is a SimpleTableColumn
 * whose IGetValue callback reads its value from a row. All index-based JTable calls are routed
 * through the columns list that the constructors build. Rows and the abundance scheme are supplied
 * from outside, and while no rows are set the table is empty and edits are ignored. Edits write
 * straight into the row objects, keep the abundance code and the numeric counts mutually
 * exclusive, and then fire a full data change.
 */
package rensaza.samplesandinterps.taxonoccurrences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import rensaza.table.IGetValue;
import rensaza.table.SimpleTableColumn;
import rensaza.uiutil.ComboboxItem;

import model2_1.AbnScheme;
import model2_1.TaxonOcc;

public class TaxonOccurrencesTableModel extends AbstractTableModel {

    private final SimpleTableColumn<TaxonOccurrencesTableRow> reworkedColumn
            = new SimpleTableColumn<>("RW", 30, String.class,
                    new IGetValue<TaxonOccurrencesTableRow>() {
                @Override
                public Object getValue(TaxonOccurrencesTableRow row) {
                    return row.reworked ? "Rw" : "";
                }
            });
    private final SimpleTableColumn<TaxonOccurrencesTableRow> questionableColumn
            = new SimpleTableColumn<>("?", 30, String.class,
                    new IGetValue<TaxonOccurrencesTableRow>() {
                @Override
                public Object getValue(TaxonOccurrencesTableRow row) {
                    return row.questionable ? "?" : "";
                }
            });
    private final SimpleTableColumn<TaxonOccurrencesTableRow> markerColumn
            = new SimpleTableColumn<>("Mkr?", 30, String.class,
                    new IGetValue<TaxonOccurrencesTableRow>() {
                @Override
                public Object getValue(TaxonOccurrencesTableRow row) {
                    return row.marker ? "Mkr" : "";
                }
            });
    private final SimpleTableColumn<TaxonOccurrencesTableRow> cavedColumn
            = new SimpleTableColumn<>("CV", 30, String.class,
                    new IGetValue<TaxonOccurrencesTableRow>() {
                @Override
                public Object getValue(TaxonOccurrencesTableRow row) {
                    return row.caved ? "Cv" : "";
                }
            });
    /**
     * Returns the row's abundance code unchanged, so the cell holds whatever string, or null, the
     * row carries.
     */
    private final SimpleTableColumn<TaxonOccurrencesTableRow> subjectiveColumn
            = new SimpleTableColumn<>("Abund.", 30, String.class,
                    new IGetValue<TaxonOccurrencesTableRow>() {
                @Override
                public Object getValue(TaxonOccurrencesTableRow row) {
                    return row.subjective;
                }
            }, true);
    private final SimpleTableColumn<TaxonOccurrencesTableRow> coarseColumn
            = new SimpleTableColumn<>("Coarse", 30, Integer.class,
                    new IGetValue<TaxonOccurrencesTableRow>() {
                @Override
                public Object getValue(TaxonOccurrencesTableRow row) {
                    return row.coarse;
                }
            }, true);
    /**
     * Each model has its own instance of this column, so when a constructor retitles it "Count"
     * only this model's header changes.
     */
    private final SimpleTableColumn<TaxonOccurrencesTableRow> mediumColumn
            = new SimpleTableColumn<>("Medium", 30, Integer.class,
                    new IGetValue<TaxonOccurrencesTableRow>() {
                @Override
                public Object getValue(TaxonOccurrencesTableRow row) {
                    return row.medium;
                }
            }, true);
    private final SimpleTableColumn<TaxonOccurrencesTableRow> fineColumn
            = new SimpleTableColumn<>("Fine", 30, Integer.class,
                    new IGetValue<TaxonOccurrencesTableRow>() {
                @Override
                public Object getValue(TaxonOccurrencesTableRow row) {
                    return row.fine;
                }
            }, true);
    /**
     * Nothing is stored for this column; the value is recomputed from the row's current counts and
     * the abundance scheme each time the cell is read.
     */
    private final SimpleTableColumn<TaxonOccurrencesTableRow> totalColumn
            = new SimpleTableColumn<>("Total", 30, String.class,
                    new IGetValue<TaxonOccurrencesTableRow>() {
                @Override
                public Object getValue(TaxonOccurrencesTableRow row) {
                    return buildTotalString(row);
                }
            });
    /**
     * Position in this list is the model column index used by every getter and by
     * getSubjectiveColumnIndex.
     */
    List<SimpleTableColumn<TaxonOccurrencesTableRow>> columns;

    /**
     * Shows all nine columns in declaration order, with the medium column keeping its "Medium"
     * title.
     */
    public TaxonOccurrencesTableModel() {
        columns = new ArrayList<>(Arrays.asList(
                reworkedColumn, questionableColumn, markerColumn, cavedColumn,
                subjectiveColumn, coarseColumn, mediumColumn, fineColumn, totalColumn));
    }

    /**
     * semiQuantOnly takes precedence over the other two flags. Traces: (false,false,false) gives
     * the flags plus "Count"; (false,true,false) gives the flags, "Abund." and "Count";
     * (true,false,false) gives the flags, Coarse, Medium, Fine and Total; (true,true,true) gives
     * the flags and "Abund." only.
     */
    public TaxonOccurrencesTableModel(boolean includeSplitFactions, boolean includeSemiquant, boolean semiQuantOnly) {
        columns = new ArrayList<>();
        columns.addAll(Arrays.asList(
                reworkedColumn, questionableColumn, markerColumn, cavedColumn));
        if (semiQuantOnly) {
            columns.add(subjectiveColumn);
        } else if (!includeSplitFactions && !includeSemiquant) {
            columns.add(mediumColumn);
            mediumColumn.setTitle("Count");
        } else {
            if (includeSemiquant) {
                columns.add(subjectiveColumn);
            }
            if (includeSplitFactions) {
                columns.add(coarseColumn);
                columns.add(mediumColumn);
                columns.add(fineColumn);
                columns.add(totalColumn);
            } else {
                columns.add(mediumColumn);
                mediumColumn.setTitle("Count");
            }
        }
    }
    //this is the data set using the model
    public List<TaxonOccurrencesTableRow> rows;

    /**
     * Keeps the caller's list reference and fires no table event, so the caller must trigger a
     * refresh after replacing rows.
     */
    public void setRows(List<TaxonOccurrencesTableRow> rows) {
        this.rows = rows;
    }
    /**
     * Only buildTotalString reads this; when it is null, abundance codes appear in the Total
     * column as written.
     */
    private AbnScheme abundanceScheme;

    public void setAbundanceScheme(AbnScheme abundanceScheme) {
        this.abundanceScheme = abundanceScheme;
    }

    @Override
    public String getColumnName(int column) {
        return columns.get(column).getTitle();
    }

    @Override
    public int getRowCount() {
        // With no rows set, the table reports zero rows, so JTable never asks for cell values.
        if (rows == null) {
            return 0;
        }
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rows == null) {
            return null;
        }
        TaxonOccurrencesTableRow r = rows.get(rowIndex);
        SimpleTableColumn<TaxonOccurrencesTableRow> column = columns.get(columnIndex);
        return column.getValueFromRow(r);
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        SimpleTableColumn<TaxonOccurrencesTableRow> column = columns.get(columnIndex);
        return column.getValueClass();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        SimpleTableColumn<TaxonOccurrencesTableRow> column = columns.get(columnIndex);
        return column.isColumnEditable();
    }

    /**
     * Edits are ignored when no rows are set or when the column does not report itself as
     * editable.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (rows == null) {
            return;
        }
        TaxonOccurrencesTableRow r = rows.get(rowIndex);
        SimpleTableColumn<TaxonOccurrencesTableRow> column = columns.get(columnIndex);
        if (column.isColumnEditable()) {
            // Only ComboboxItem values are applied to the abundance column; any other value leaves
            // the row untouched, but the change event below still fires. Choosing a code clears
            // all three counts, while an item whose value is null clears only the code.
            if (column.equals(subjectiveColumn)) {
                if (aValue instanceof ComboboxItem) {
                    @SuppressWarnings("unchecked")
                    ComboboxItem<String> item = (ComboboxItem<String>) aValue;
                    if (item.getValue() == null) {
                        r.subjective = null;
                    } else if (item.getValue().equals("+")) {
                        r.subjective = item.getValue();
                        r.coarse = null;
                        r.fine = null;
                        r.medium = null;
                    } else {
                        r.subjective = item.getValue();
                        r.coarse = null;
                        r.fine = null;
                        r.medium = null;
                    }
                }
            } else if (column.equals(coarseColumn)) {
                if (aValue == null) {
                    r.coarse = null;
                } else {
                    r.subjective = null;
                    r.coarse = Integer.parseInt(aValue.toString());
                }
            } else if (column.equals(mediumColumn)) {
                if (aValue == null) {
                    r.medium = null;
                } else {
                    r.subjective = null;
                    r.medium = Integer.parseInt(aValue.toString());
                }
            } else if (column.equals(fineColumn)) {
                if (aValue == null) {
                    r.fine = null;
                } else {
                    r.subjective = null;
                    r.fine = Integer.parseInt(aValue.toString());
                }
            }
            // A full data change is fired rather than a single-cell update, because one edit can
            // also change the abundance, count and Total cells of the same row.
            fireTableDataChanged();
        }
    }

    /**
     * Matches on the four flags alone and returns the first such row, or null when no rows are set
     * or none match; the counts and abundance code are not compared.
     */
    TaxonOccurrencesTableRow getCorrespondingRow(TaxonOcc occ) {
        if (rows == null) {
            return null;
        }
        for (TaxonOccurrencesTableRow row : rows) {
            if (row.caved == occ.getCaved() && row.marker == occ.isMarker()
                    && row.questionable == occ.getQuestionable() && row.reworked == occ.getReworked()) {
                return row;
            }
        }
        return null;
    }

    /**
     * A non-empty code other than "+" is shown as the scheme's count for that code when a scheme
     * is set; otherwise the code itself is shown. Without a code: all counts null gives
     * "(deleted)"; coarse 3, medium null, fine 2 gives "5"; counts that sum to 0 give "+".
     */
    private String buildTotalString(TaxonOccurrencesTableRow r) {
        String total = "";
        if (r.subjective != null && !r.subjective.isEmpty()) {
            if (abundanceScheme != null && !"+".equals(r.subjective)) {
                total = Integer.toString(abundanceScheme.getCount(r.subjective));
            } else {
                total = r.subjective;
            }
        } else if (r.coarse == null && r.medium == null && r.fine == null) {
            total = "(deleted)";
        } else {
            int t = 0;
            if (r.coarse != null) {
                t += r.coarse;
            }
            if (r.medium != null) {
                t += r.medium;
            }
            if (r.fine != null) {
                t += r.fine;
            }
            if (t == 0) {
                total = "+";
            } else {
                total = Integer.toString(t);
            }
        }
        return total;
    }

    /**
     * Returns -1 when the chosen constructor left the abundance column out.
     */
    public int getSubjectiveColumnIndex() {
        return columns.indexOf(subjectiveColumn);
    }
}
