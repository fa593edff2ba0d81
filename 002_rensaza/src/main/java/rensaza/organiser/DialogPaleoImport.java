/*
 * Turns the lines of a CSV or Excel file into palaeoenvironment import records. The caller first
 * calls loadFile, which reads every line into rows, shows them in the preview table and fills four
 * column choosers from the first line. After OK, which insists on a scheme, the caller reads the
 * format, units and scheme through the getters and calls the build method for the chosen format.
 * Both build methods go through dataRows and cell, which read each line by the column each chooser
 * selects at that moment.
 */
package rensaza.organiser;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;

import rensaza.FrameRensaza;
import rensaza.SBDialog;

import model2_1.EnvScheme;
import model2_1.SBdb;
import model2_1.SampleType;
import model2_1.organiser.PaleoWorkspaceImporter.RangeRecord;
import model2_1.organiser.PaleoWorkspaceImporter.SampleRecord;

import util.gridreader.GridReader;
import util.gridreader.GridReaderException;

/**
 * Import of palaeoenvironments from a CSV or Excel file: shows the file and lets the user say
 * whether each line is a sample (well, depth, sample type, environment) or a depth range (well,
 * top, base, environment), which columns hold them, the depth units and the palaeoenvironment
 * scheme the environments are terms of.
 */
public class DialogPaleoImport extends SBDialog {

    /**
     * The line layout the radio buttons chose, as returned by selectedFormat.
     */
    public enum ImportFormat {
        SamplePerLine, RangePerLine
    }

    private final SBdb db;
    private File file;
    /**
     * Each file line as trimmed cell text; lines may hold different numbers of cells, and cell
     * allows for short ones.
     */
    private final List<List<String>> rows = new ArrayList<>();
    private final DefaultTableModel preview = new DefaultTableModel();
    private final JRadioButton jRadioButtonSamples = new JRadioButton("Sample per line: well, depth, type, environment", true);
    private final JRadioButton jRadioButtonRanges = new JRadioButton("Range per line: well, top, base, environment");
    private final JCheckBox jCheckBoxTitles = new JCheckBox("First line holds titles", true);
    private final JComboBox jComboBoxUnits = new JComboBox(new String[]{"Metres", "Feet"});
    private final JComboBox jComboBoxScheme = new JComboBox();
    /** Column choosers: well, depth or top, type or base, environment. */
    private final JComboBox[] columns = {new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox()};

    public DialogPaleoImport(Frame parent, boolean modal, SBdb db) {
        super(parent, modal);
        this.db = db;
        setTitle("Palaeoenvironment Import");
        // A failure to read the schemes is shown and the dialog still opens with an empty scheme
        // list, so OK will then only warn.
        try {
            for (EnvScheme scheme : db.getEnvSchemes()) {
                jComboBoxScheme.addItem(scheme);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        initComponents();
    }

    private void initComponents() {
        // Grouping the two radio buttons makes choosing one deselect the other.
        ButtonGroup group = new ButtonGroup();
        group.add(jRadioButtonSamples);
        group.add(jRadioButtonRanges);
        JScrollPane jScrollPane = new JScrollPane(new JTable(preview));
        JLabel[] labels = {new JLabel("Well column:"), new JLabel("Depth/top column:"), new JLabel("Type/base column:"),
            new JLabel("Environment column:")};
        JLabel jLabelUnits = new JLabel("Depth units:");
        JLabel jLabelScheme = new JLabel("Scheme:");
        JButton jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(e -> {
            // OK is refused while no scheme is selected, so getSelectedPaleoScheme is non-null
            // once the dialog is accepted.
            if (getSelectedPaleoScheme() == null) {
                JOptionPane.showMessageDialog(this, "Select a palaeoenvironment scheme", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            setOK();
        });
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(e -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutocreateGaps(true);
        layout.setAutocreateContainerGaps(true);
        GroupLayout.ParallelGroup labelGroup = layout.createParallelGroup(GroupLayout.LEADING).add(jLabelUnits).add(jLabelScheme);
        GroupLayout.ParallelGroup fieldGroup = layout.createParallelGroup(GroupLayout.LEADING).add(jComboBoxUnits).add(jComboBoxScheme);
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup()
                .add(jScrollPane, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .add(jRadioButtonSamples).add(jRadioButtonRanges).add(jCheckBoxTitles);
        // labels[i] and columns[i] are paired, so each chooser sits beside its label in its own
        // row.
        for (int i = 0; i < columns.length; i++) {
            labelGroup.add(labels[i]);
            fieldGroup.add(columns[i]);
            vertical.add(layout.createParallelGroup(GroupLayout.BASELINE).add(labels[i]).add(columns[i]));
        }
        vertical.add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelUnits).add(jComboBoxUnits))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelScheme).add(jComboBoxScheme))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButtonOK).add(jButtonCancel));
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(jScrollPane, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                .add(jRadioButtonSamples).add(jRadioButtonRanges).add(jCheckBoxTitles)
                .add(layout.createSequentialGroup().add(labelGroup).add(fieldGroup))
                .add(GroupLayout.TRAILING, layout.createSequentialGroup().add(jButtonOK).add(jButtonCancel)));
        layout.setVerticalGroup(vertical);
    }

    /** Reads the file (the first sheet of a workbook) and shows it; the columns are offered by their first line. */
    public void loadFile(File file) throws IOException, GridReaderException {
        this.file = file;
        rows.clear();
        GridReader gr = GridReader.getGridReader(file.getPath(), null);
        try {
            int nCols = 0;
            while (gr.nextRow()) {
                List<String> row = new ArrayList<>();
                String cell;
                // getNextCell returns null at the end of the line, ending the inner loop.
                while ((cell = gr.getNextCell(false)) != null) {
                    row.add(cell.trim());
                }
                // The widest line sets the column count, so every cell of every line can be shown
                // and chosen.
                nCols = Math.max(nCols, row.size());
                rows.add(row);
            }
            preview.setColumnCount(nCols);
            for (List<String> row : rows) {
                preview.addRow(row.toArray());
            }
            for (int i = 0; i < columns.length; i++) {
                columns[i].removeAllItems();
                for (int c = 0; c < nCols; c++) {
                    // The choosers are titled from the first line whether or not it is marked as
                    // titles; where the first line is shorter than the widest, the title is empty,
                    // e.g. "4: ".
                    String title = rows.isEmpty() || c >= rows.get(0).size() ? "" : rows.get(0).get(c);
                    columns[i].addItem((c + 1) + ": " + title);
                }
                // Chooser i starts on column i, clamped to the last column: with three columns the
                // environment chooser (i = 3) starts on index 2, column 3. With no columns the
                // index is -1, leaving it unselected, and cell then reads every field as empty.
                columns[i].setSelectedIndex(Math.min(i, nCols - 1));
            }
        } finally {
            // The reader is closed in finally, even when reading a line fails.
            gr.close();
        }
    }

    public File getCurrentSelectedFile() {
        return file;
    }

    public ImportFormat selectedFormat() {
        return jRadioButtonSamples.isSelected() ? ImportFormat.SamplePerLine : ImportFormat.RangePerLine;
    }

    public EnvScheme getSelectedPaleoScheme() {
        return (EnvScheme) jComboBoxScheme.getSelectedItem();
    }

    public char getUnits() {
        // Only the Feet entry (index 1) gives 'F'; Metres gives 'M'.
        return jComboBoxUnits.getSelectedIndex() == 1 ? 'F' : 'M';
    }

    private String cell(List<String> row, int column) {
        int c = columns[column].getSelectedIndex();
        // A column beyond the end of this line, or no selection (-1), reads as an empty string
        // rather than failing.
        return c >= 0 && c < row.size() ? row.get(c) : "";
    }

    /** The data lines: those after the title line, with a well and an environment. */
    private List<List<String>> dataRows() {
        List<List<String>> data = new ArrayList<>();
        for (int r = jCheckBoxTitles.isSelected() ? 1 : 0; r < rows.size(); r++) {
            // Lines with an empty well or environment cell are dropped, so blank or partial lines
            // never reach the record builders.
            if (!cell(rows.get(r), 0).isEmpty() && !cell(rows.get(r), 3).isEmpty()) {
                data.add(rows.get(r));
            }
        }
        return data;
    }

    /** The lines as samples; an unknown sample type is read as cuttings. */
    public List<SampleRecord> buildSampleImportRecords() {
        List<SampleRecord> records = new ArrayList<>();
        for (List<String> row : dataRows()) {
            // A type that does not parse (null) falls back to SampleType.CU.
            SampleType type = SampleType.parseType(cell(row, 2));
            // The depth must be a number: an empty or non-numeric cell makes Double.parseDouble
            // throw NumberFormatException, which is unchecked and ends the build with no records
            // returned.
            records.add(new SampleRecord(cell(row, 0), Double.parseDouble(cell(row, 1)), type != null ? type : SampleType.CU,
                    cell(row, 3)));
        }
        return records;
    }

    public List<RangeRecord> buildRangeImportRecords() {
        List<RangeRecord> records = new ArrayList<>();
        for (List<String> row : dataRows()) {
            // Top and base are parsed like the sample depth, so either one being empty or
            // non-numeric throws NumberFormatException.
            records.add(new RangeRecord(cell(row, 0), Double.parseDouble(cell(row, 1)), Double.parseDouble(cell(row, 2)), cell(row, 3)));
        }
        return records;
    }
}
