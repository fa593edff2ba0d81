/*
 * Shows the nodes of a well interpretation's LOC as table rows, one row per node, with depth, age,
 * boundary style, the rate or gap to the next node, and the nearest well sample. setLOC must run
 * first to supply the interpretation, well id and well; until then getLOC returns null and the
 * table has zero rows. Reads turn stored depths and ages into display units and the current age
 * format, and edits are converted back and written through the interpretation's updateLOCNode.
 * setupTable attaches renderers and editors once, and updateCellEditors rebuilds the age and depth
 * ones from the current format and units.
 */
package rensaza;

import java.sql.SQLException;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;

import rensaza.depthage.DepthAgeTextFieldBuilder;
import rensaza.table.AlignedHeaderRenderer;
import rensaza.table.DecimalRenderer;
import rensaza.table.EditableComboCellRenderer;
import rensaza.table.PaddingCellRenderer;
import rensaza.table.SampleDistance;
import rensaza.table.SampleDistanceRenderer;
import rensaza.util.SampleUtils;

import model2_1.IGDIntervalZone;
import model2_1.LOC;
import model2_1.LOCNode;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Well;
import model2_1.WellInterp;

import util.AgeFormat;
import util.DepthUnits;
import util.DepthUtils;
import util.InvalidFieldException;
import util.SBException;
import util.table.ColumnHeaderToolTips;

public class LOCTableModel extends TableModelSB {

    /**
     * Display depth unit code, passed to every DepthUtils conversion, to the depth editor and to
     * the sample-distance renderer.
     */
    private char units = 'M';
    //default unit is metres
    char type = 'W';
    /**
     * Source of the LOC and target of every edit; null until setLOC, which makes getLOC return
     * null.
     */
    private WellInterp interp;
    /**
     * Stays -1 until setLOC and is passed unchanged to updateLOCNode.
     */
    private int wellID = -1;
    SBdb db;
    //default column names
    private String[] columnTitles = {"Depth", "Age", "Style",
        "Accumulation rate/Disconformity duration", "Nearest Sample"};
    /**
     * One width per entry of columnTitles, in the same order; setDefaultColumnWidths copies these.
     */
    private final static int[] defaultColumnWidths = {100, 100, 120, 400, 410};
    /**
     * The COL_ constants are model indices matching the positions in columnTitles.
     */
    public static final int COL_DEPTH = 0;
    public static final int COL_AGE = 1;
    public static final int COL_STYLE = 2;
    public static final int COL_LENGTH = 3;
    public static final int COL_DISTANCE = 4;
    JComboBox bndEditor = new JComboBox();
    /**
     * getValueAt multiplies stored ages by this format's multiplier and setValueAt divides by it,
     * so an edited value round-trips; setLOC may replace it with the LOC's ideal format.
     */
    private AgeFormat ageFormat = AgeFormat.MA;
    /**
     * Null until setupTable creates it, which is why setUnits checks it before use.
     */
    private SampleDistanceRenderer sampleDistanceRenderer;
    /**
     * Supplies the samples searched for the nearest-sample column; set by setLOC.
     */
    private Well well;

    @Override
    public int getColumnCount() {
        return columnTitles.length;
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (getLOC() == null) {
            return null;
        }
        // The row index is used directly as the node index in the LOC.
        LOCNode node = getLOC().getNode(row);
        switch (col) {
            case COL_DEPTH:
                // Nodes hold depth in metres; it is converted to the display unit here and back in
                // setValueAt.
                return DepthUtils.convFromM(node.getDepth(), units, type);
            case COL_AGE:
                // A stored age a is shown as a × multiplier of the current format.
                return node.getAge() * ageFormat.getMultiplier();
            case COL_STYLE:
                return node.getBoundaryType();
            case COL_LENGTH:
                // The last row has no following node, so with n nodes only rows 0 to n-2 get a
                // rate and the last falls through to the empty string.
                if (row < getLOC().getSize() - 1) {
                    return getLOC().getRateString(node, units, ageFormat);
                }
                break;
            case COL_DISTANCE:
                // Stays null if the sample lookup throws SQLException, so that cell gets a null
                // value.
                SampleDistance value = null;
                try {
                    double nodeDepth = node.getDepth();
                    Sample closest = SampleUtils.findNearestSample(nodeDepth,
                            well.getSamples());
                    if (closest == null) {
                        value = SampleDistance.NoSingleSampleFound();
                    } else {
                        // Counts exact double equality, so the flag is set only when another node
                        // has the identical stored depth.
                        boolean multipleNodes = countNodesAtDepth(nodeDepth) > 1;
                        // Signed offset, sample depth minus node depth: a node at 100 with its
                        // nearest sample at 102.5 gives +2.5, a sample above it gives a negative
                        // value.
                        value = new SampleDistance(closest,
                            closest.getDepth() - nodeDepth, multipleNodes);
                    }
                } catch (SQLException ex) {
                    System.out.print(ex);
                }
                return value;
        }
        // Reached for the last row's rate cell and for any column index outside the five defined.
        return "";
    }

    /**
     * The node being shown is counted too, so a node alone at its depth gives 1; with no LOC the
     * result is 0.
     */
    private int countNodesAtDepth(double depth) {
        int count = 0;
        if (getLOC() == null) {
            return count;
        }
        for (LOCNode node: getLOC().getNodes()) {
            if (node.getDepth() == depth) {
                count++;
            }
        }
        return count;
    }

    /**
     * Each editable column parses the input and calls updateLOCNode with the other two node fields
     * unchanged. Unparseable numbers are dropped silently, InvalidFieldException shows a warning
     * dialog, and SQLException or SBException goes to showStackError; other columns are ignored.
     */
    @Override
    public void setValueAt(Object obj, int row, int col) {
        if (getLOC() == null) {
            return;
        }
        LOCNode node = getLOC().getNode(row);
        switch (col) {
            case COL_DEPTH:
                try {
                    // A NumberFormatException here leaves the node untouched; the parsed value is
                    // in display units and is converted to metres before the update.
                    double depth = Double.parseDouble(obj.toString());
                    //convert from display units to metres
                    interp.updateLOCNode(node, DepthUtils.convToM(depth,
                            units, type), node.getAge(), node.getBnd(), wellID);
                } catch (NumberFormatException e) {
                    //ignore
                } catch (InvalidFieldException ife) {
                    JOptionPane.showMessageDialog(null, ife.getMessage(), "Node editor",
                            JOptionPane.WARNING_MESSAGE);
                } catch (SQLException | SBException sql) {
                    FrameRensaza.showStackError("Error updating node", sql, db);
                }
                break;
            case COL_AGE:
                try {
                    double age = Double.parseDouble(obj.toString());
                    // Undoes the multiplier applied in getValueAt, so the node stores the age in
                    // the format-independent form.
                    age = age / ageFormat.getMultiplier();
                    interp.updateLOCNode(node, node.getDepth(), age,
                            node.getBnd(), wellID);
                } catch (NumberFormatException e) {
                    //ignore
                } catch (InvalidFieldException ife) {
                    JOptionPane.showMessageDialog(null, ife.getMessage(), "Node editor",
                            JOptionPane.WARNING_MESSAGE);
                } catch (SQLException | SBException sql) {
                    FrameRensaza.showStackError("Error updating node", sql, db);
                }
                break;
            case COL_STYLE:
                try {
                    String style = obj.toString();
                    // The style text chosen from bndEditor is mapped back to a boundary type code.
                    interp.updateLOCNode(node, node.getDepth(), node.getAge(),
                            IGDIntervalZone.getBoundaryTypeFromString(style), wellID);
                } catch (NumberFormatException e) {
                    //ignore
                } catch (InvalidFieldException ife) {
                    JOptionPane.showMessageDialog(null, ife.getMessage(), "Node editor",
                            JOptionPane.WARNING_MESSAGE);
                } catch (SQLException | SBException sql) {
                    FrameRensaza.showStackError("Error updating node", sql, db);
                }
                break;
        }
    }

    @Override
    public int getRowCount() {
        if (getLOC() == null) {
            return 0;
        }
        return getLOC().getSize();
    }

    /**
     * Depth and age report Double so JTable treats them as numbers; style and the rate column fall
     * through to String.
     */
    @Override
    public Class getColumnClass(int col) {
        switch (col) {
            case COL_AGE:
            case COL_DEPTH:
                return Double.class ;
            case COL_DISTANCE:
                return SampleDistance.class;
            default:
                return String.class;
        }
    }

    /**
     * Matches the three cases handled in setValueAt; every other column is read-only.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        switch (col) {
            case COL_DEPTH:
            case COL_AGE:
            case COL_STYLE:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void setupTable(final JTable jTableLOC, SBdb sbdb) {
        // db is stored before init so that init and later error dialogs receive it.
        this.db = sbdb;
        init(jTableLOC, db);
        TableColumnModel columns = jTableLOC.getColumnModel();
        // The style combo offers exactly the entries of IGDIntervalZone.bnds, whose text
        // setValueAt converts back to a code.
        bndEditor.setModel(new DefaultComboBoxModel(IGDIntervalZone.bnds));
        columns.getColumn(COL_STYLE).setCellEditor(new DefaultCellEditor(
                bndEditor));
        columns.getColumn(COL_STYLE).setCellRenderer(
                new EditableComboCellRenderer(true));
        // Built with the current units and kept in a field so setUnits can update it later.
        sampleDistanceRenderer = new SampleDistanceRenderer(units);
        columns.getColumn(COL_LENGTH).setCellRenderer(new PaddingCellRenderer());
        columns.getColumn(COL_DISTANCE).setCellRenderer(sampleDistanceRenderer);
        jTableLOC.getTableHeader().setDefaultRenderer(new AlignedHeaderRenderer(
                SwingConstants.CENTER, jTableLOC.getTableHeader().getDefaultRenderer()));
        // Same length as the titles, but only the rate column gets a tooltip; the other entries
        // stay null.
        String[] tips = new String[columnTitles.length];
        tips[COL_LENGTH] = "<html>Sedimentation rate (depth units/Ma)<br>or duration of unconformity (Ma)</html>";
        jTableLOC.getTableHeader().addMouseMotionListener(
                ColumnHeaderToolTips.createColumnHeaderToolTips(tips, jTableLOC));
        updateCellEditors(jTableLOC);
        // Runs after all renderers and editors are attached, while view column positions still
        // equal the COL_ indices used above.
        restoreColumnOrder(jTableLOC);
    }

    /**
     * Age shows three decimals in the MA format and whole numbers in any other; depth uses two
     * decimals in both unit branches. The age and depth editors are rebuilt from the current
     * ageFormat and units.
     */
    public void updateCellEditors(JTable jTableLOC) {
        TableColumnModel columns = jTableLOC.getColumnModel();
        DecimalRenderer ageRenderer = null;
        if (ageFormat == AgeFormat.MA) {
            ageRenderer = new DecimalRenderer(true, "0.000");
        } else {
            ageRenderer = new DecimalRenderer(true, "0");
        }
        ageRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        columns.getColumn(COL_AGE).setCellRenderer(ageRenderer);
        DecimalRenderer depthRenderer;
        if (DepthUnits.getUnits(units) == DepthUnits.F) {
            depthRenderer = new DecimalRenderer(true, "0.00");
        } else {
            depthRenderer = new DecimalRenderer(true, "0.00");
        }
        depthRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        columns.getColumn(COL_DEPTH).setCellRenderer(depthRenderer);
        TableColumnModel tcm = jTableLOC.getColumnModel();
        tcm.getColumn(COL_AGE).setCellEditor(DepthAgeTextFieldBuilder.BuildNodeAgeCellEditor(ageFormat));
        tcm.getColumn(COL_DEPTH).setCellEditor(DepthAgeTextFieldBuilder.BuildNodeDepthCellEditor(units));
    }

    @Override
    void setDefaultColumnWidths() {
        // Copies in place, so the array from getColumnWidths must hold at least five entries.
        System.arraycopy(getDefaultColumnWidths(), 0, getColumnWidths(), 0,
                getDefaultColumnWidths().length);
    }

    /**
     * Returns null both before setLOC and when the interpretation has no LOC; every table method
     * checks for this.
     */
    public LOC getLOC() {
        if (interp == null) {
            return null;
        }
        return interp.getLOC();
    }

    /**
     * Returns the age format now in effect: the LOC's ideal format when a LOC exists, otherwise
     * the previous format is kept.
     */
    public AgeFormat setLOC(WellInterp interp, JTable jTableLOC, int wellID,
                Well well) throws SQLException, SBException {
        this.interp = interp;
        this.wellID = wellID;
        this.well = well;
        if (interp.getLOC() != null) {
            ageFormat = interp.getLOC().getAgeFormatIdeal();
        }
        return ageFormat;
    }

    /**
     * Only the sample-distance renderer follows the change here; the depth editor keeps the units
     * it was built with until updateCellEditors runs again.
     */
    @Override
    public void setUnits(char units) {
        this.units = units;
        if (sampleDistanceRenderer != null) {
            sampleDistanceRenderer.setUnits(units);
        }
    }

    @Override
    public String[] getColumnTitles() {
        return columnTitles;
    }

    @Override
    public int[] getDefaultColumnWidths() {
        return defaultColumnWidths;
    }

    @Override
    public String getPrefString() {
        return "TMLOC";
    }

    @Override
    public String getPrefOrderString() {
        return "TOLOC";
    }

    @Override
    public final String getAutoResizeString() {
        return "TARLOC";
    }

    /**
     * Only stores the format; the age renderer and editor change when updateCellEditors runs
     * again.
     */
    void setAgeFormat(AgeFormat af) {
        this.ageFormat = af;
    }

    AgeFormat getAgeFormat() {
        return ageFormat;
    }
}
