/*
 * Shows a list of samples as an eight-column Swing table for one interpretation id. Depths are
 * stored in metres and ages in Ma; they are converted into the chosen display units when read, and
 * ages are converted back to Ma when edited. setSamples supplies the rows and the interpretation,
 * and setUnits and setAgeUnits fix the units that getValueAt, getColumnName and the age editors
 * read. setupTable installs renderers and editors by Columns ordinal before restoring the saved
 * column order. Edits never touch the sample directly: setValueAt rebuilds the sample's full age
 * set with one value replaced and hands it to the updater.
 */
package rensaza.sampleage;

import java.awt.Color;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;

import rensaza.TableModelSB;
import rensaza.table.DecimalRenderer;
import rensaza.table.DepthRenderer;
import rensaza.uiutil.DecimalCellEditor;

import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SampleType;

import util.AgeFormat;
import util.AgeUtils;
import util.DepthUnits;
import util.DepthUtils;
import util.NumberUtils;

/**
 * Represents a table model to display samples with their ages
 * for a single interpretation.
 */
public class SampleAgeTableModel extends TableModelSB {

    /**
     * Null until setSamples runs. getRowCount treats null as zero rows, but getValueAt and
     * getSampleByRowNum index it directly.
     */
    private List<Sample> samples;
    private int interpId;
    /**
     * Depth unit code passed to DepthUtils.convFromM and DepthUnits.getUnits. It holds the char
     * default of zero until setUnits is called.
     */
    private char units;
    private final ISampleAgeUpdater updater;
    private boolean editable = true;
    /**
     * Display unit for the age and error columns; the samples themselves hold values in Ma.
     */
    private AgeFormat ageUnits = AgeFormat.MA;

    public SampleAgeTableModel(ISampleAgeUpdater updater) {
        this.updater = updater;
    }

    /**
     * Only stores the unit. getValueAt and getColumnName read it on every call, but the age
     * editors keep the unit they were built with until buildAgeCellEditors runs again.
     */
    void setAgeUnits(AgeFormat ageUnits) {
        this.ageUnits = ageUnits;
    }

    @Override
    public String getPrefString() {
        return "TMSAMPA";
    }

    @Override
    public String getPrefOrderString() {
        return "TOSAMPA";
    }

    @Override
    public String getAutoResizeString() {
        return "TARSAMPA";
    }

    @Override
    public int[] getDefaultColumnWidths() {
        // One width per column in Columns order, so the array must stay eight long.
        return new int[]{110, 135, 100, 50, 80, 110, 110, 110};
    }

    @Override
    public String[] getColumnTitles() {
        // These are the bare titles; getColumnName is what appends the unit suffixes.
        return columnNames;
    }

    @Override
    public void setupTable(JTable table, SBdb sbdb) {

        // tcm.getColumn takes a view index, so attaching renderers and editors by ordinal relies
        // on the view order still matching Columns. That is why restoreColumnOrder comes last.
        init(table, sbdb);
        TableColumnModel tcm = table.getColumnModel();

        // Renderers for this table:
        tcm.getColumn(Columns.TOP_DEPTH.ordinal()).setCellRenderer(new DepthRenderer());
        tcm.getColumn(Columns.BASE_DEPTH.ordinal()).setCellRenderer(new DepthRenderer());
        tcm.getColumn(Columns.AGE.ordinal()).setCellRenderer(new DecimalRenderer(true));
        tcm.getColumn(Columns.AGE_ERROR_PLUS.ordinal()).setCellRenderer(new DecimalRenderer(true));
        tcm.getColumn(Columns.AGE_ERROR_MINUS.ordinal()).setCellRenderer(new DecimalRenderer(true));
        tcm.getColumn(Columns.ISOTOPE_RATIO.ordinal()).setCellRenderer(new DecimalRenderer(true));


        // The age editors are built from whatever ageUnits holds at this moment.
        buildAgeCellEditors(table);
        tcm.getColumn(Columns.ISOTOPE_RATIO.ordinal()).setCellEditor(
                buildCellEditor(SampleAgeTextFieldBuilder.BuildIsotopeRatioTextField()));

        restoreColumnOrder(table);
    }

    /**
     * Replaces the editors of the three age columns with text fields built for the current
     * ageUnits. Both error columns use the same builder, but each gets its own field instance.
     */
    public void buildAgeCellEditors(JTable table) {

        TableColumnModel tcm = table.getColumnModel();

        tcm.getColumn(Columns.AGE.ordinal()).setCellEditor(
                buildCellEditor(SampleAgeTextFieldBuilder.BuildSampleAgeTextField(ageUnits)));

        tcm.getColumn(Columns.AGE_ERROR_PLUS.ordinal()).setCellEditor(
                buildCellEditor(SampleAgeTextFieldBuilder.BuildSampleAgeErrorTextField(ageUnits)));

        tcm.getColumn(Columns.AGE_ERROR_MINUS.ordinal()).setCellEditor(
                buildCellEditor(SampleAgeTextFieldBuilder.BuildSampleAgeErrorTextField(ageUnits)));
    }

    /**
     * Common setup for every editable column: black line border, leading alignment, wrapped in a
     * DecimalCellEditor.
     */
    private DefaultCellEditor buildCellEditor(JTextField tf) {
        tf.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        tf.setHorizontalAlignment(SwingConstants.LEADING);
        return new DecimalCellEditor(tf);
    }

    /**
     * The ordinals are the model column indices used by every switch in this class. The order must
     * match columnNames and getDefaultColumnWidths.
     */
    enum Columns {
        TOP_DEPTH, BASE_DEPTH, LABEL, TYPE, AGE, AGE_ERROR_PLUS, AGE_ERROR_MINUS, ISOTOPE_RATIO
    };
    private String[] columnNames = {"Top Depth", "Base Depth", "Label", "Type", "Age", "Error +ve", "Error -ve", "Isotope Ratio"};

    /**
     * Sets the samples to use as a datasource and the interp to
     * view on.
     *
     * @param samples
     * @param interpId
     */
    public void setSamples(List<Sample> samples, int interpId) {
        // Keeps the list as given. No table change event is fired here.
        this.samples = samples;
        this.interpId = interpId;
    }

    /**
     * Retrieves the sample represented by the table row.
     *
     * @param rownum the row number to fetch the sample for (starts at 0)
     * @return the sample at that row.
     */
    public Sample getSampleByRowNum(int rownum) {
        // The row index maps straight to the list index, with no view-to-model conversion.
        return samples.get(rownum);
    }

    public List<Sample> getSamples() {
        return samples;
    }

    public void setUnits(char units) {
        this.units = units;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int getRowCount() {
        if (samples == null) {
            return 0;
        }
        return samples.size();
    }

    @Override
    public int getColumnCount() {
        return Columns.values().length;
    }

    @Override
    public Class getColumnClass(int c) {
        // The column index maps to Columns by ordinal, so an index outside 0–7 throws
        // ArrayIndexOutOfBoundsException.
        Columns column = Columns.values()[c];

        switch (column) {
            case TOP_DEPTH:
            case BASE_DEPTH:
            case AGE:
            case ISOTOPE_RATIO:
                return Double.class;

            case TYPE:
                return SampleType.class;

            case LABEL:
                return String.class;

            case AGE_ERROR_PLUS:
            case AGE_ERROR_MINUS:
                return Float.class;

            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        Sample sample = samples.get(row);
        Columns column = Columns.values()[col];

        switch (column) {
            case TOP_DEPTH:
                // A sample that has depth but no top value shows an empty cell. Otherwise the
                // metre value goes through convFromM with the current unit code.
                if (sample.hasDepth() && sample.getTopDepth() == null) {
                    return null;
                } else {
                    return DepthUtils.convFromM(sample.getTopDepth(), units);
                }
            case BASE_DEPTH:
                if (sample.hasDepth() && sample.getBaseDepth() == null) {
                    return null;
                } else {
                    return DepthUtils.convFromM(sample.getBaseDepth(), units);
                }
            case AGE:
                // Age and both errors are looked up for interpId and converted from Ma. Age stays
                // a Double and the errors stay Floats through the overloads below.
                return getAgeValueFromMa(sample.getAge(interpId));

            case ISOTOPE_RATIO:
                // The ratio has no unit and is shown as stored.
                return sample.getRatio(interpId);

            case TYPE:
                return sample.getType().getAbr();

            case LABEL:
                return sample.getLabel();

            case AGE_ERROR_PLUS:
                return getAgeValueFromMa(sample.getAgeErrorPlus(interpId));

            case AGE_ERROR_MINUS:
                return getAgeValueFromMa(sample.getAgeErrorMinus(interpId));

            default:
                return null;
        }
    }

    /**
     * The overloads keep the Double age and the Float errors in their own types. The FromMa pair
     * serves display, and the InMa pair converts parsed edits back to Ma.
     */
    private Double getAgeValueFromMa(Double ageInMa) {
        return AgeUtils.convertFromMa(ageInMa, ageUnits);
    }

    private Float getAgeValueFromMa(Float ageInMa) {
        return AgeUtils.convertFromMa(ageInMa, ageUnits);
    }

    private Double getAgeValueInMa(Double ageInUnits) {
        return AgeUtils.convertToMa(ageInUnits, ageUnits);
    }

    private Float getAgeValueInMa(Float ageInUnits) {
        return AgeUtils.convertToMa(ageInUnits, ageUnits);
    }

    @Override
    public String getColumnName(int col) {
        Columns column = Columns.values()[col];

        switch (column) {
            case TOP_DEPTH:
            case BASE_DEPTH:
                // The suffix is read on every call, e.g. "Top Depth (" + unit abbreviation + ")".
                return columnNames[col] + " (" + DepthUnits.getUnits(units).getAbr() + ")";
            case AGE:
            case AGE_ERROR_PLUS:
            case AGE_ERROR_MINUS:
                return columnNames[col] + " (" + ageUnits.getDescr() + ")";
            default:
                return columnNames[col];
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {

        // Only the four value columns can be edited, and only while editable is true. Depth, label
        // and type are never editable.
        Columns column = Columns.values()[columnIndex];

        switch (column) {
            case AGE:
            case ISOTOPE_RATIO:
            case AGE_ERROR_PLUS:
            case AGE_ERROR_MINUS:
                return editable;
            default:
                return false;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

        // With no samples loaded the edit is ignored.
        if (samples == null) {
            return;
        }

        Columns column = Columns.values()[columnIndex];
        Sample s = samples.get(rowIndex);

        // All five current values are read so that the updater receives a complete set in which
        // only the edited value differs. ageBelow is never edited here and is passed through
        // unchanged.
        Double age = s.getAge(interpId);
        Double ageBelow = s.getAgeBelow(interpId);
        Float errorPlus = s.getAgeErrorPlus(interpId);
        Float errorMinus = s.getAgeErrorMinus(interpId);
        Double ratio = s.getRatio(interpId);

        switch (column) {
            case AGE:
                // aValue must be non-null because toString is called on it. The parsed number is
                // converted from display units to Ma before it is stored.
                age = getAgeValueInMa(NumberUtils.tryParseDouble(aValue.toString()));
                break;

            case ISOTOPE_RATIO:
                ratio = NumberUtils.tryParseDouble(aValue.toString());
                break;

            case AGE_ERROR_PLUS:
                errorPlus = getAgeValueInMa(NumberUtils.tryParseFloat(aValue.toString()));
                break;

            case AGE_ERROR_MINUS:
                errorMinus = getAgeValueInMa(NumberUtils.tryParseFloat(aValue.toString()));
                break;

            default:
                // Edits to any other column return without calling the updater.
                return;
        }

        // The sample is not modified here; the updater receives the sample and the values, with
        // ages in Ma.
        updater.setSampleAge(s, age, ageBelow, errorPlus, errorMinus, ratio);

    }
}
