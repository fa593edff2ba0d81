/*
 * Supplies a Swing table model of one well's samples, with columns for measured and TVD depths,
 * type, label, interpreted age, analysis count, depth correction, created and modified dates,
 * lithology and stratigraphy. setSamples or setInterp installs the well. Every cell and row lookup
 * reads the well again, filtered through an optional list of hidden samples, so getRowCount and
 * getValueAt must apply the same filter. setInterp supplies the interpretation behind the age and
 * stratigraphy columns, and setUnits chooses the depth units shown. The five-argument setupTable
 * then fits renderers, tooltips and column hiding to a JTable whose columns follow the COL
 * constants.
 */
package rensaza;

import java.awt.Color;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;

import rensaza.table.DateRenderer;
import rensaza.table.DepthCorrectionRenderer;
import rensaza.table.DepthRenderer;
import rensaza.uiutil.TableUtils;

import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SampleType;
import model2_1.Well;
import model2_1.WellInterp;

import util.DepthUnits;
import util.DepthUtils;
import util.SB;
import util.SBException;
import util.exception.StackError;
import util.table.ColouredRenderer;
import util.table.ColumnHeaderToolTips;

/**
 * Model for Samples. This is used in a simple display (without core analysis,
 * dates, litho, stratigraphy) and in a more complex display for the sample
 * editor. NB these models do not have specific methods for setValueAt().
 *
 * This model also controls column width defaults, column hiding and the sample
 * lithology renderer.
 */
class TableModelSamples extends TableModelSB {

    // store currently displayed units so any new samples are set up with these units
    // in case this changes between changing well and selecting the sample database table
    private char units = 'M';
    // required for stratigraphy tops
    private WellInterp wellInterp = null;
    /**
     * Null until setSamples or setInterp runs; while it is null there are no rows and cells read
     * as empty.
     */
    private Well well = null;
    // the hidden samples, if any
    private List<Sample> hiddenSamples = null;
    // database, set in setInterp()
    SBdb db;
    /**
     * When true, getColumnCount reports only the length of simpleDisplayColumns, so columns from
     * COL_NANALY onward are absent from the model and setupTable skips their renderers.
     */
    private boolean simpleDisplay = false;
    // default show cutting corrections
    private boolean displayCuttingCorrections = true;
    /**
     * When false, the TVD cells return null even if their columns are still visible; hideTVD and
     * setShowTVD change it.
     */
    private boolean showTVD = true;
    // these ints hold the column numbers
    static final int COLTOP = 0;
    static final int COLTOPTVD = 1;
    static final int COLBASE = 2;
    static final int COLBASETVD = 3;
    static final int COLTYPE = 4;
    static final int COLLABEL = 5;
    static final int COLLOCAGE = 6;
    static final int COL_NANALY = 7;
    static final int COL_CORR = 8;
    static final int COLCREATED = 9;
    static final int COLMODIFIED = 10;
    static final int COLLITH = 11;
    static final int COLSTRAT = 12;
    /**
     * column titles, displayed in JTable
     */
    static String[] columnHeaders = {"Top Depth", "Top TVD", "Base Depth", "Base TVD", "Type",
        "Label", "Interp. Age", "No.analy.", "Correction +/-", "Created", "Modified", "Lithology", "Stratigraphy"};
    /**
     * Per instance rather than static, because setInterp replaces the COLSTRAT entry with the
     * header text of the current interpretation.
     */
    String[] columnTooltips = {"Top Depth", "", "Base Depth", "",
        "Sample Type", "Label", "Calculated age from depth/age curve",
        "Number of analyses", "Core Correction +/-", "Created Date", "Modified Date", "Lithology % (cuttings log)",
        "Stratigraphy"};
    /**
     * Only the length of this array is used (7), so simple mode works only because these are the
     * leading columns 0 to 6.
     */
    static final int[] simpleDisplayColumns = {COLTOP, COLTOPTVD, COLBASE, COLBASETVD, COLTYPE, COLLABEL, COLLOCAGE};
    /**
     * One preferred width per column, in COL order, handed to the base class through
     * getDefaultColumnWidths.
     */
    private static final int[] defaultColumnWidths = {90, 70, 90, 70, 30, 90, 70, 20, 90, 100, 100, 90, 100};

    /**
     * constructor
     */
    public TableModelSamples(boolean simpleDisplay) {
        this.simpleDisplay = simpleDisplay;
    }

    /**
     * sets well and observes its samples
     *
     * @param well
     * @param obs
     * @throws SQLException
     * @throws SBException
     */
    void setSamples(Well well, Observer obs) throws SQLException, SBException {
        // Leaves any hidden-sample list in place, so samples hidden before a change of well stay
        // filtered out if they still match.
        this.well = well;

        // add as observer
        for (Sample s : well.getSamples()) {
            // Each sample gets a weak observer, while the well itself gets an ordinary observer.
            s.addWeakObserver(obs);
        }
        well.addObserver(obs);
    }

    /**
     * Returns null with no well, a new filtered copy while samples are hidden, and otherwise the
     * list that the well returns.
     */
    List<Sample> getSamples() throws SQLException, SBException {
        if (well == null) {
            return null;
        }

        if (hiddenSamplesPresent()) {
            return getVisibleSamples();
        } else {
            return well.getSamples();
        }
    }

    // get the samples of the well, not containing hidden samples, if any
    @SuppressWarnings("unchecked")
    private List<Sample> getVisibleSamples() {
        if (well == null) {
            return null;
        }
        // Stays null if reading the well's samples throws SQLException; getRowCount then reports
        // zero rows.
        List<Sample> samples = null;

        try {
            // A copy, so hiding samples never takes them out of the well's own list.
            samples = new ArrayList<>(well.getSamples());
        } catch (SQLException ex) {
            Logger.getLogger(TableModelSamples.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Hidden samples are matched through List.contains and remove, so by equals; entries that
        // are not in this well are ignored.
        if (hiddenSamplesPresent() && samples != null) {
            for (Sample s : hiddenSamples) {
                if (samples.contains(s)) {
                    samples.remove(s);
                }
            }

        }
        return samples;
    }

    // add units to column depths
    @Override
    public String getColumnName(int col) {
        // Only the two measured-depth columns get a unit suffix, built as " (" + abbreviation +
        // ")" from the current units character; every other column uses its plain header.
        String suffix;
        switch (col) {
            case COLTOP:
            case COLBASE:
                suffix = " (" + DepthUnits.getUnits(units).getAbr() + ")";
                break;
            default:
                suffix = "";
        }
        return columnHeaders[col] + suffix;
    }

    @Override
    public int getColumnCount() {
        // 7 columns in simple mode, otherwise all 13 headers.
        return simpleDisplay ? simpleDisplayColumns.length : columnHeaders.length;
    }

    @Override
    public int getRowCount() {
        if (well == null) {
            return 0;
        }
        // Without hidden samples the count comes straight from the well, which matches the
        // getnthSample path in getValueAt.
        if (!hiddenSamplesPresent()) {
            return well.getnSamples(); // all samples are visible
        }

        // A filtered copy is built on each call, so the count follows the current hidden list.
        List<Sample> visibleSamples = getVisibleSamples();

        if (visibleSamples == null) {
            return 0; // see getvisiblesamples
        }

        return visibleSamples.size();
    }

    /**
     * sets the well, interp and database; the stratigraphy is then read from
     * the sample later on.
     *
     * @param well
     * @param interp
     * @param db
     * @throws SBException
     * @throws SQLException
     */
    public void setInterp(Well well, WellInterp interp, SBdb db) throws SQLException, SBException {
        // Replaces the well as well as the interpretation, so it can be called instead of
        // setSamples, although it adds no observers.
        this.wellInterp = interp;
        this.well = well;
        this.db = db;

        // clear existing stratigraphy if any; this could come from a different
        // interp set
        for (Sample sample : well.getSamples()) {
            // Passing true makes each sample drop any stratigraphy it holds, since it may come
            // from a different interpretation; interp must not be null, because its header is read
            // next.
            sample.getStratigraphy(wellInterp, true);
        }
        columnTooltips[COLSTRAT] = interp.getHeader().toString();
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (well == null) {
            return "";
        }

        // While samples are hidden, row numbers index the filtered copy, which is rebuilt for each
        // cell.
        List<Sample> visibleSamples = null;
        if (hiddenSamplesPresent()) {
            visibleSamples = getVisibleSamples();
        }
        try {
            Sample sample = null;
            if (visibleSamples == null) {
                sample = well.getnthSample(row);
            } else {
                sample = visibleSamples.get(row);
            }
            if (sample == null) {
                return "";
            }

            switch (col) {
                case COLTOP:
                    // Blank depths are returned as null rather than "" so that the Double column
                    // class still holds for sorting.
                    if (sample.hasTopDepth()) {
                        return sample.getTopDepth(units);
                    } else {
                        return null;
                    }
                case COLTOPTVD:
                    if (!showTVD) {
                        return null;
                    }
                    if (!sample.hasTopDepth()) {
                        return null;
                    }
                    // The TVD lookup uses the sample's depth in metres and converts the result to
                    // the display units; a well with no TVD entries gives blank TVD cells.
                    if (well.getTVDlist(false).getSize() > 0) {
                        return DepthUtils.convFromM(
                                well.getTVDlist(false).getTVD(sample.getTopDepth().doubleValue()).getTVDepth().doubleValue(), units);
                    } else {
                        return null;
                    }

                case COLBASE:
                    if (sample.hasBaseDepth()) {
                        return sample.getBaseDepth(units);
                    } else {
                        return null;
                    }
                case COLBASETVD:
                    if (!showTVD) {
                        return null;
                    }
                    if (!sample.hasBaseDepth()) {
                        return null;
                    }
                    if (well.getTVDlist(false).getSize() > 0) {
                        return DepthUtils.convFromM(
                                well.getTVDlist(false).getTVD(sample.getBaseDepth().doubleValue()).getTVDepth().doubleValue(), units);
                    } else {
                        return null;
                    }
                case COLTYPE:
                    return sample.getType().getAbr();
                case COLLABEL:
                    return sample.getLabel();
                case COLLOCAGE:
                    // Blank when there is no interpretation or it has no depth/age curve.
                    if (wellInterp == null || wellInterp.getLOC() == null) {
                        return "";
                    }
                    double age = wellInterp.getLOC().getAge(sample.getDepth(), false);
                    // Ages of zero or less are shown blank; positive ages become text through
                    // SB.floatString with 3 as its second argument.
                    if (age > 0) {
                        return SB.floatString(age, 3);
                    } else {
                        return "";
                    }
                case COL_NANALY:
                    return sample.getAnalyses().size();
                case COL_CORR:
                    try {
                        // The correction is the corrected depth minus the raw depth, for example
                        // 1502.0 - 1500.0 = 2.0 m, converted to the display units. Differences no
                        // larger than 0.0029 m in absolute value, such as 0.002, give a blank
                        // cell.
                        double correctedDepth = well.getDepth(sample, true, true);
                        double depth = sample.getDepth();
                        // Cuttings corrections are blanked only after both depths are computed, so
                        // a failure there still shows as a message.
                        if (sample.getType() == SampleType.CU && !displayCuttingCorrections) {
                            return null;
                        }
                        double correction = correctedDepth - depth;
                        if (Math.abs(correction) > 0.0029f) {
                            return DepthUtils.convFromM(correction, units);
                        }
                    } catch (Exception ex) {
                        // A failure in the depth calculation is shown as text in the cell.
                        return ex.getMessage();
                    }
                    return null;
                case COLCREATED:
                    return sample.getCreated();
                case COLMODIFIED:
                    Date modified = null;
                    // The modified date is shown only when it differs from the created date;
                    // otherwise the cell holds null.
                    if (!sample.getModified().equals(sample.getCreated())) {
                        return sample.getModified();
                    } else {
                        return modified;
                    }
                // The lithology is returned as-is under the List column class, so the List
                // renderer installed by setupTable draws it.
                case COLLITH:
                    sample.getLithology();
                    return sample.getLithology();
                case COLSTRAT:
                    try {
                        // Passing false leaves any stratigraphy the sample already holds in place;
                        // setInterp is the call that clears it.
                        return sample.getStratigraphy(wellInterp, false);
                    } catch (Exception ex) {
                        return ex.getMessage();
                    }
                default:
                    return "";
            }
        } catch (Exception e) {
            // Any other failure, including a row outside the list, shows its message in the cell.
            return e.getMessage();
        }
    }

    // set the class of the column so that the table sorter can sort
    @Override
    public Class getColumnClass(int col) {
        // These classes select the default renderers that setupTable installs, Double for
        // FloatRenderer, Integer for the shaded renderer and List for the lithology renderer, and
        // let the sorter compare values by type. The stratigraphy column falls through to String.
        switch (col) {
            case COLTOP:
            case COLTOPTVD:
            case COLBASE:
            case COLBASETVD:
            case COL_CORR:
                return Double.class;
            case COLTYPE:
                return String.class;
            case COLLABEL:
            case COLLOCAGE:
                return String.class;
            case COL_NANALY:
                return Integer.class;
            case COLCREATED:
            case COLMODIFIED:
                return Date.class;
            case COLLITH:
                return List.class;
            default:
                return String.class;
        }
    }

    /**
     * Calls init from the base class first, then sets per-column renderers, which take priority
     * over the per-class defaults. Column lookups use model indices, so it runs before
     * restoreColumnOrder at the end.
     */
    void setupTable(JTable jTableSamples, boolean tips, SBdb sbdb, boolean hideCorrectionColumns, boolean hideTVD) {
        // set default editors and renderers on jtable
        init(jTableSamples, sbdb);
        jTableSamples.getColumnModel().getColumn(COLTOP).setCellRenderer(new DepthRenderer());
        jTableSamples.getColumnModel().getColumn(COLBASE).setCellRenderer(new DepthRenderer());

        // Each TVD column gets its own grey DepthRenderer instance.
        DepthRenderer dr = new DepthRenderer();
        dr.setBackground(ColouredRenderer.GREY);
        jTableSamples.getColumnModel().getColumn(COLTOPTVD).setCellRenderer(dr);
        dr = new DepthRenderer();
        dr.setBackground(ColouredRenderer.GREY);
        jTableSamples.getColumnModel().getColumn(COLBASETVD).setCellRenderer(dr);

        jTableSamples.setDefaultRenderer(List.class, new SampleLithologyCellRenderer());
        jTableSamples.setDefaultRenderer(Double.class, new FloatRenderer());
        // to get shading on these columns
        jTableSamples.setDefaultRenderer(Integer.class, new ColouredRenderer(true, new Color(220, 220, 220)));

        jTableSamples.getColumnModel().getColumn(COLLOCAGE).setCellRenderer(
                new ColouredRenderer(false, new Color(220, 220, 220)));

        // In simple mode these columns are not in the table, so asking the column model for them
        // would fail.
        if (!simpleDisplay) {
            jTableSamples.getColumnModel().getColumn(COLCREATED).setCellRenderer(new DateRenderer());
            jTableSamples.getColumnModel().getColumn(COLMODIFIED).setCellRenderer(new DateRenderer());
            jTableSamples.getColumnModel().getColumn(COL_CORR).setCellRenderer(new DepthCorrectionRenderer());
            jTableSamples.getColumnModel().getColumn(COLSTRAT).setCellRenderer(
                    new ColouredRenderer(true, new Color(220, 220, 220)));
        }

        if (tips) {
            jTableSamples.getTableHeader().addMouseMotionListener(
                    ColumnHeaderToolTips.createColumnHeaderToolTips(columnTooltips, jTableSamples));
        }


        // The correction column exists only in full mode, which is why simpleDisplay is checked as
        // well.
        if (hideCorrectionColumns && !simpleDisplay) {
            TableUtils.hideColumn(jTableSamples.getColumnModel().getColumn(COL_CORR));
        }

        if (hideTVD) {
            hideTVD(jTableSamples);
        }

        // do not hide analyses column - this may have a user value
        restoreColumnOrder(jTableSamples);
    }

    @Override
    void setUnits(char units) {
        this.units = units;
        // Pushes the new units into every sample's displayUnits and keeps them here for the depth
        // cells; no table change event is fired, so the caller must repaint.
        if (well != null) {
            try {
                for (Sample sample : well.getSamples()) {
                    sample.displayUnits = units;
                }
            } catch (Exception ex) {
                StackError.showStackError(ex.toString(), ex);
            }
        }
    }

    char getUnits() {
        return units;
    }

    @Override
    public String[] getColumnTitles() {
        return columnHeaders;
    }

    @Override
    public int[] getDefaultColumnWidths() {
        return defaultColumnWidths;
    }

    @Override
    public String getPrefString() {
        return "TMSAMPLES";
    }

    @Override
    public void setupTable(JTable table, SBdb sbdb) {
        // Only the five-argument setupTable is meant to be used with this model.
        assert (false); // this method should never be called
    }

    @Override
    public String getPrefOrderString() {
        return "TOSAMPLES";
    }

    @Override
    public final String getAutoResizeString() {
        return "TARSAMPLES";
    }

    // Methods to hide samples.
    public void hideSamples(List<Sample> samplesToHide) {
        // Keeps the caller's list itself. Null shows every sample, while an empty list still takes
        // the filtered-copy path without hiding anything.
        hiddenSamples = samplesToHide;
        fireTableDataChanged();
    }

    public void removeHiddenSamples() {
        // Fires no change event, unlike hideSamples, so the view updates only when the caller
        // refreshes it.
        hiddenSamples = null;
    }

    private boolean hiddenSamplesPresent() {
        return (hiddenSamples != null);
    }

    public boolean getDisplayCuttingCorrections() {
        return displayCuttingCorrections;
    }

    public void setDisplayCuttingCorrections(boolean value) {
        displayCuttingCorrections = value;
        fireTableDataChanged();
    }

    // could encode this into getColumnCount() to save work but this gets messy
    void hideTVD(JTable jTableSamples) {
        // Clears the flag and hides both TVD columns but fires no change event.
        showTVD = false;
        TableUtils.hideColumn(jTableSamples.getColumnModel().getColumn(COLTOPTVD));
        TableUtils.hideColumn(jTableSamples.getColumnModel().getColumn(COLBASETVD));
    }

    void setShowTVD(JTable jTableSamples, boolean b) {
        showTVD = b;
        if (!showTVD) {
            TableUtils.hideColumn(jTableSamples.getColumnModel().getColumn(COLTOPTVD));
            TableUtils.hideColumn(jTableSamples.getColumnModel().getColumn(COLBASETVD));
        } else {
            // Resets the width limits on both TVD columns so they can be seen and resized again.
            jTableSamples.getColumnModel().getColumn(COLTOPTVD).setMinWidth(15);
            jTableSamples.getColumnModel().getColumn(COLTOPTVD).setMaxWidth(Integer.MAX_VALUE);
            jTableSamples.getColumnModel().getColumn(COLBASETVD).setMinWidth(15);
            jTableSamples.getColumnModel().getColumn(COLBASETVD).setMaxWidth(Integer.MAX_VALUE);

            // 80% of the top depth column width
            int prefWidth = (int) (jTableSamples.getColumnModel().getColumn(COLTOP).getWidth() * .8);
            jTableSamples.getColumnModel().getColumn(COLTOPTVD).setPreferredWidth(prefWidth);
            jTableSamples.getColumnModel().getColumn(COLBASETVD).setPreferredWidth(prefWidth);
            fireTableDataChanged();
        }
    }
}
