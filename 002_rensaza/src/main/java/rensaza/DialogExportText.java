/*
 * Lets the user choose a version, depth units and data types, then writes the interpreted data of
 * the wells passed in as a grid through GridWriter. The constructor checks the boxes for the types
 * passed in. export validates the choices, asks for a file, sets Excel or CSV options from the
 * file's extension, confirms any overwrite, and passes the grid from buildGrid to the writer.
 * buildGrid walks the wells and, for each well, the chosen types in ascending code order. It asks
 * interpRows for each type's rows, and depth turns each sample into a rounded depth in the
 * requested units. buildGrid and interpRows are static and take every input as a parameter, so
 * they run without the dialog.
 */
package rensaza;

import java.awt.Frame;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;

import rensaza.io.DialogCSVExporOptions;
import rensaza.uiutil.FileChooserUtils;
import rensaza.uiutil.FileOverwriteCheck;

import model2_1.Biocom;
import model2_1.IGDInterval;
import model2_1.IGDIntervalEnv;
import model2_1.IGDIntervalZone;
import model2_1.InterpHdr;
import model2_1.Intcom;
import model2_1.SBdb;
import model2_1.SQPick;
import model2_1.Sample;
import model2_1.Well;
import model2_1.WellEvent;
import model2_1.WellInterp;

import util.FilePathUtils;
import util.SBException;
import util.gridwriter.CSVExportOptions;
import util.gridwriter.GridSheet;
import util.gridwriter.GridWriter;

/**
 * Exports the interpreted data of the loaded wells in one version to a text (CSV) file or an
 * Excel sheet: a row for each comment, zone, pick, palaeoenvironment, event or interpretation
 * comment of the data types chosen, with the well, the data type, the top and base depths in the
 * units chosen, the item and its details (scheme, type or analyst).
 */
public class DialogExportText extends SBDialog {

    /** The interpretation data types this export writes. */
    static final int[] DATA_TYPES = {3, 5, 7, 9, 10, 11, 12, 13, 14, 15, 16, 18};

    private final SBdb db;
    private final List<Well> wells;
    /**
     * Filled in the constructor with the versions passed in, sorted.
     */
    private final JComboBox jComboBoxVersion = new JComboBox();
    /**
     * The position of each entry matters. The constructor and export convert between index and
     * unit character by position: 0 is 'M', 1 is 'F' and 2 is 'D'.
     */
    private final JComboBox jComboBoxUnits = new JComboBox(new String[]{"Metres", "Feet", "Drilled (well units)"});
    /**
     * Holds one box per DATA_TYPES entry in the same order. selectedTypes pairs box i with
     * DATA_TYPES[i].
     */
    private final List<JCheckBox> checkBoxes = new ArrayList<>();

    public DialogExportText(Frame parent, boolean modal, SBdb db, Set<Integer> dataTypes, List<Well> wells, InterpHdr hdr,
            char units, Set<InterpHdr> interps) {
        super(parent, modal);
        this.db = db;
        this.wells = wells;
        setTitle("Export Interpreted Data");
        // The TreeSet sorts the versions by their natural order, and versions that compare equal
        // appear only once.
        for (InterpHdr interp : new TreeSet<>(interps)) {
            jComboBoxVersion.addItem(interp);
        }
        if (hdr != null) {
            // If hdr is not in the list, this non-editable combo keeps its current selection,
            // which is the first version.
            jComboBoxVersion.setSelectedItem(hdr);
        }
        // 'M' selects Metres and 'F' selects Feet. Any other character selects the well's own
        // drilled units.
        jComboBoxUnits.setSelectedIndex(units == 'M' ? 0 : units == 'F' ? 1 : 2);
        JPanel jPanelTypes = new JPanel(new GridLayout(0, 3));
        jPanelTypes.setBorder(BorderFactory.createTitledBorder("Data types"));
        for (int dType : DATA_TYPES) {
            // dTypeNames is indexed by type code. A box starts checked when the caller's set
            // contains its type.
            JCheckBox box = new JCheckBox(SBdb.dTypeNames[dType], dataTypes.contains(dType));
            checkBoxes.add(box);
            jPanelTypes.add(box);
        }
        JLabel jLabelVersion = new JLabel("Version:");
        JLabel jLabelUnits = new JLabel("Depth units:");
        JButton jButtonOK = new JButton("Export...");
        jButtonOK.addActionListener(e -> export());
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(e -> dispose());
        // Pressing Enter runs export.
        getRootPane().setDefaultButton(jButtonOK);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutocreateGaps(true);
        layout.setAutocreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING).add(jLabelVersion).add(jLabelUnits))
                        .add(layout.createParallelGroup(GroupLayout.LEADING).add(jComboBoxVersion).add(jComboBoxUnits)))
                .add(jPanelTypes)
                .add(GroupLayout.TRAILING, layout.createSequentialGroup().add(jButtonOK).add(jButtonCancel)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelVersion).add(jComboBoxVersion))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelUnits).add(jComboBoxUnits))
                .add(jPanelTypes)
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButtonOK).add(jButtonCancel)));
        pack();
    }

    private Set<Integer> selectedTypes() {
        // The TreeSet returns type codes in ascending order whatever order the boxes were checked
        // in. For example, events (16) and picks (14) give [14, 16], so each well's picks are
        // written before its events.
        Set<Integer> types = new TreeSet<>();
        for (int i = 0; i < DATA_TYPES.length; i++) {
            if (checkBoxes.get(i).isSelected()) {
                types.add(DATA_TYPES[i]);
            }
        }
        return types;
    }

    private void export() {
        InterpHdr hdr = (InterpHdr) jComboBoxVersion.getSelectedItem();
        // Nothing is asked or written until a version and at least one type are chosen.
        if (hdr == null || selectedTypes().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Select a version and at least one data type", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // A null file means the user cancelled.
        File file = FileChooserUtils.saveAsGridDataDialog(this, null);
        if (file == null) {
            return;
        }
        GridWriter gw = new GridWriter();
        // The file extension picks the format. xls and xlsx get a sheet name and the current user
        // as author; any other extension is written as CSV after the user chooses options, and
        // cancelling that dialog stops the export.
        if (FilePathUtils.isFileExtension(file.getPath(), new String[]{"xls", "xlsx"})) {
            gw.getXLSOptions().setSheetName("Interpreted data");
            gw.getXLSOptions().setAuthorName(db.getUser().getName());
        } else {
            CSVExportOptions options = DialogCSVExporOptions.showNewCSVOptionsDialog(this, this);
            if (options == null) {
                return;
            }
            gw.setCSVOptions(options);
        }
        // False means the user declined to overwrite, so nothing is written.
        if (!FileOverwriteCheck.checkForGridFileOverwriting(this, this, file, gw)) {
            return;
        }
        try {
            int index = jComboBoxUnits.getSelectedIndex();
            // Converts the units index back to 'M', 'F' or 'D' and rebuilds the type set from the
            // boxes.
            gw.write(file, buildGrid(wells, hdr.getInterpID(), selectedTypes(), index == 0 ? 'M' : index == 1 ? 'F' : 'D'));
            JOptionPane.showMessageDialog(this, "File " + file.getName() + " written", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            // The dialog is closed only on success. On an exception the error is shown and the
            // dialog stays open.
            dispose();
        } catch (IOException | SQLException | SBException ex) {
            FrameRensaza.showStackError("Error exporting data", ex, db);
        }
    }

    /** The grid: a title row, then the rows of each well's data of each type, in the units given ('D': the well's). */
    static Object[][] buildGrid(Collection<Well> wells, int interpID, Collection<Integer> dataTypes, char units)
            throws SQLException, SBException {
        GridSheet sheet = new GridSheet();
        // The title row has six cells, and every data row added below fills the same six columns.
        sheet.addRow("Well", "Data", "Top", "Base", "Item", "Details");
        for (Well well : wells) {
            WellInterp interp = well.getInterp(interpID);
            // Wells without this version add no rows.
            if (interp == null) {
                continue;
            }
            for (int dType : dataTypes) {
                // 'D' is replaced by each well's own units, so one grid can hold wells in
                // different units.
                for (Object[] row : interpRows(well, interp, dType, units == 'D' ? well.getWellUnits() : units)) {
                    // The four cells from interpRows fill the Top, Base, Item and Details columns.
                    sheet.addRow(well.getWellName(), SBdb.dTypeNames[dType], row[0], row[1], row[2], row[3]);
                }
            }
        }
        return sheet.getObjectArray();
    }

    /** A well's items of one interpretation data type: top, base (null for a single depth), item and details. */
    public static List<Object[]> interpRows(Well well, WellInterp interp, int dType, char units) throws SQLException, SBException {
        List<Object[]> rows = new ArrayList<>();
        // Cases share a getter where their data does. Codes 3, 5, 7 and 9 are comments selected by
        // discipline through dt2discID, and codes 10 to 13 are zone lists selected by IGD type.
        // Any other code returns an empty list.
        switch (dType) {
            case 3:
            case 5:
            case 7:
            case 9:
                // For comments, the Details column holds the analyst.
                for (Biocom b : interp.getComments(SBdb.dt2discID(dType))) {
                    rows.add(new Object[]{depth(well, b.getTopSample(), units), depth(well, b.getBaseSample(), units), b.getText(),
                        b.getAnalystString()});
                }
                break;
            case 10:
            case 11:
            case 12:
            case 13:
                // For zones, the Details column holds the scheme name.
                for (IGDIntervalZone z : interp.getIGDList(IGDInterval.dType2IGDtype(dType))) {
                    rows.add(new Object[]{depth(well, z.getTopSample(), units), depth(well, z.getBaseSample(), units), z.toString(),
                        z.getSchemeName()});
                }
                break;
            case 14:
                for (SQPick p : interp.getSQPicks()) {
                    // A pick has a single depth, so Base is null and Details is empty.
                    rows.add(new Object[]{depth(well, p.getSample(), units), null, p.toString(), ""});
                }
                break;
            case 15:
                for (IGDIntervalEnv env : interp.getEnvs()) {
                    rows.add(new Object[]{depth(well, env.getTopSample(), units), depth(well, env.getBaseSample(), units), env.toString(),
                        env.getScheme() != null ? env.getScheme().getName() : ""});
                }
                break;
            case 16:
                for (WellEvent e : interp.getEventsByDepth()) {
                    // For an event, the Details column holds its type.
                    rows.add(new Object[]{depth(well, e.getSample(), units), null, e.getEvent().toString(), e.getType()});
                }
                break;
            case 18:
                for (Intcom c : interp.getIntcoms()) {
                    rows.add(new Object[]{depth(well, c.getTopSample(), units), depth(well, c.getBaseSample(), units), c.getComments(),
                        c.getIGDType() > 0 ? IGDInterval.getIGDName(c.getIGDType()) : ""});
                }
                break;
            default:
        }
        return rows;
    }

    private static Double depth(Well well, Sample sample, char units) throws SQLException {
        // A null sample gives a null cell, as with an interval that has no base sample. Otherwise
        // the depth is converted to the requested units and rounded by roundSampleDepth.
        return sample == null ? null : Double.valueOf(Sample.roundSampleDepth(well.getDepth(sample, units, false, false), null));
    }
}
