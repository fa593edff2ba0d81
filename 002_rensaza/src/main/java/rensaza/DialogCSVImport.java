/*
 * Lets the user map the columns of a grid file (delimited text or a spreadsheet) onto sample
 * fields and choose the title, category and first data rows before import. The constructor loads
 * the whole file into csvModel as CellBackground cells in two passes. Unless the file is a diatom
 * file, scanFields then guesses each role's column by whole-word title search, along with the taxa
 * block, the data start and the title and category rows, and colours the grid. Shared state is
 * colStart, colTaxaEnd, startRow, titleRow and catRow; every check box and spinner handler edits
 * it and then calls reColour. Calls to a spinner's setValue fire its own handler again, which the
 * handlers rely on to step past clashing columns until the value is valid. The OK handler checks
 * this state and leaves the choices in these fields.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumn;

import model2_1.SBdb;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.gridreader.GridReader;
import util.gridreader.GridReaderException;
import util.gridreader.XLSGridReader;

/**
 * Dialog controlling the import of a CSV file
 */
public class DialogCSVImport extends SBDialog {

    /**
     * Set only by the OK handler, and only when a comments column is mapped and the
     * biostratigraphic radio button is selected; in every other case it stays false.
     */
    boolean isBiocom = false; // import bio-stratigraphical comments?
    // CSV file name
    private final String fileName;
    // start row of data
    int startRow = 1;
    // Column titles searched for
    private static final String[] colLabels = { "TOP", "BASE", "TYPE", "ANALYST",
        "LABEL", "COMMENTS", "", };
    // grid column starts
    final int[] colStart = { -1, -1, -1, -1, -1, -1, -1, };
    // grid column numbers
    final static int TOP = 0;
    /**
     * Role indices shared by colLabels, colStart, colColour, spinners and checkBoxes. TAXA is the
     * last index, so spinners and checkBoxes, which are one entry shorter, hold only the six
     * single-column roles TOP to COMMENTS.
     */
    final static int BASE = 1;
    final static int TYPE = 2;
    final static int ANALYST = 3;
    final static int LABEL = 4;
    final static int COMMENTS = 5;
    /**
     * For TAXA, colStart holds the first taxon column and colTaxaEnd the last, both 0-based and
     * inclusive. Every other role takes one column, and -1 means not mapped. Spinners show a
     * column as its index plus one, so a spinner value of 0 means none.
     */
    final static int TAXA = 6;
    // title row number
    int titleRow;
    /**
     * 1-based row holding taxon categories, where 0 means none, which matches the category
     * spinner's minimum of 0. titleRow and startRow are also 1-based but start from a minimum of
     * 1.
     */
    int catRow;
    // taxa column end
    int colTaxaEnd = -1;
    // delimiter
    String delim = null;
    // colours
    private final Color[] colColour = new Color[colStart.length];
    // grid controls
    private final JSpinner[] spinners = new JSpinner[colStart.length - 1];
    /**
     * Filled in init in role order, so that spinners[i] and checkBoxes[i] both drive colStart[i]
     * for each role from TOP to COMMENTS.
     */
    private final JCheckBox[] checkBoxes = new JCheckBox[colStart.length - 1];
    // spinner models
    private final SpinnerNumberModel rowModel = new SpinnerNumberModel(0, 0, 20, 1);
    private final SpinnerNumberModel titleModel = new SpinnerNumberModel(0, 0, 20, 1);
    // grid
    private final TableModelCSVImport csvModel = new TableModelCSVImport();
    /**
     * Only its useSampleTops() result is read here. It decides whether a DEPTH title is assigned
     * to the top or the base role, and which of those two columns is searched for the first
     * numeric row.
     */
    private final SBdb db;
    // dialog cancelled?
    boolean isCancelled = false;
    private JButton jButtonCancel;
    private JButton jButtonHelp;
    private JButton jButtonOK;
    private JScrollPane jScrollPane1;
    private JLabel jLabel1;
    private JTextField jTextFieldFile;
    private JTable jTableFile;
    private JSpinner jSpinnerTop;
    private JSpinner jSpinnerBase;
    private JSpinner jSpinnerType;
    private JSpinner jSpinnerAnalyst;
    private JSpinner jSpinnerLabel;
    private JSpinner jSpinnerComments;
    private JCheckBox jCheckBoxType;
    private JCheckBox jCheckBoxTaxa;
    private JCheckBox jCheckBoxLabel;
    private JCheckBox jCheckBoxComments;
    private JCheckBox jCheckBoxDepthTop;
    private JCheckBox jCheckBoxAnalyst;
    private JCheckBox jCheckBoxDepthBase;
    private JPanel jPanel1;
    /**
     * Holds the two comment-destination radio buttons. The OK handler requires one of them to be
     * selected whenever a comments column is mapped.
     */
    private ButtonGroup buttonGroupComments;
    private JRadioButton jRadioButtonBioComments;
    private JRadioButton jRadioButtonCommentsSamples;
    private JPanel jPanel2;
    /**
     * Start and end of the taxa block. Their handlers keep the end at or after the start and clamp
     * the end to the last file column.
     */
    private JSpinner jSpinnerTaxa;
    private JSpinner jSpinnerTaxaEnd;
    private JLabel jLabel4;
    private JLabel jLabel5;
    /**
     * Row spinners for titles, data start and categories. scanFields replaces their models once
     * the row count and its guesses are known.
     */
    private JSpinner jSpinnerTitles;
    private JLabel jLabel6;
    private JLabel jLabel3;
    private JSpinner jSpinnerRow;
    private JSpinner jSpinnerCategories;
    /**
     * Name of the worksheet picked when a spreadsheet file has more than one sheet; it stays null
     * when there was no choice to make.
     */
    String workSheetName = null;

    /**
     * Constructor
     *
     * @param parent parent frame
     * @param modal dialog is modal?
     * @param db the database
     * @param fileName of file to read
     * @param isDiatomFile is the file a diatom file
     * @throws IOException if anything goes wrong
     */
    public DialogCSVImport(final Frame parent, final boolean modal,
            final SBdb db, final String fileName, final boolean isDiatomFile) throws IOException {
        // The parent dialog class is set up first so the frame and modality exist before any
        // components are built.
        super(parent, modal);
        this.fileName = fileName;
        this.db = db;
        // Components must exist before init runs, because init puts them into the spinners and
        // checkBoxes arrays and fills the table they display.
        initComponents();
        init();
        // Set by init when the user closes the worksheet chooser without choosing a sheet; in that
        // case the grid is left unscanned.
        if (isCancelled) {
            return;
        }
        // For a diatom file the automatic search for titles, columns and rows is skipped. All
        // roles stay unmapped and the row spinners keep their initial models for the user to set.
        if (!isDiatomFile) {
            scanFields();
        }
        // Tells the table that every cell changed, so values and any colours set by scanFields are
        // redrawn together.
        csvModel.fireTableDataChanged();
    }

    /**
     * Initialise components
     * @throws IOException if anything goes wrong
     */
    private void init() throws IOException {
        // Registers the renderer that the table uses for every CellBackground cell of the grid.
        setUpColorRenderer(jTableFile);
        setTitle("CSV File Import Parameters");
        getRootPane().setDefaultButton(jButtonOK);
        // column colours
        float factor = 1f / colColour.length;
        for (int i = 0; i < colColour.length; i++) {
            colColour[i] = new Color(Color.HSBtoRGB(i * factor, 0.4f, 0.9f));
        }
        // create arrays of objects
        spinners[0] = jSpinnerTop;
        spinners[1] = jSpinnerBase;
        spinners[2] = jSpinnerType;
        spinners[3] = jSpinnerAnalyst;
        spinners[4] = jSpinnerLabel;
        spinners[5] = jSpinnerComments;
        checkBoxes[0] = jCheckBoxDepthTop;
        checkBoxes[1] = jCheckBoxDepthBase;
        checkBoxes[2] = jCheckBoxType;
        checkBoxes[3] = jCheckBoxAnalyst;
        checkBoxes[4] = jCheckBoxLabel;
        checkBoxes[5] = jCheckBoxComments;

        jTextFieldFile.setText(fileName);
        // grid size
        int nRows = 0;
        int nCols = 0;
        GridReader in = null;

        try {
            // read in file
            in = GridReader.getGridReader(fileName, null);
            // Only a spreadsheet reader offers sheets. When there is more than one, the user picks
            // one in a modal list, and returning no selection marks the whole dialog as cancelled.
            if (in instanceof XLSGridReader) {
                XLSGridReader xin = (XLSGridReader) in;
                List<String> sheets = xin.getSheets();
                if (sheets.size() > 1) {
                    DialogList dialog = new DialogList(this, true,
                            "Select Worksheet", db, sheets, true, false,
                            null);
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);
                    if (dialog.selection == null) {
                        isCancelled = true;
                        // This early return still runs the finally block below, so the reader is
                        // closed.
                        return;
                    }
                    workSheetName = (String) dialog.selection;
                    xin.setSheet(workSheetName);
                }
            }
            // First pass: counts the rows and the widest row, because the model has to be sized
            // before any cell can be stored. Rows shorter than the widest never fill their last
            // cells, which is why later code checks cells for null.
            while (in.nextRow()) {
                nRows++;
                int cols = 0;
                while (in.getNextCell() != null) {
                    cols++;
                }
                if (cols > nCols) {
                    nCols = cols;
                }
            }
            // Rewinds so that the second pass reads the same rows again from the start.
            in.rewind();
            csvModel.setSize(nRows, nCols);
            // View column 0 is a narrow unnamed column with a grey renderer and a hand cursor. The
            // file's columns follow it with 1-based headers, which match the numbers shown in the
            // column spinners.
            TableColumn firstColumn = jTableFile.getColumnModel().getColumn(0);
            firstColumn.setHeaderValue(" ");
            firstColumn.setPreferredWidth(30);
            GreyRenderer renderer = new GreyRenderer(false);
            renderer.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            firstColumn.setCellRenderer(renderer);
            for (int i = 1; i <= nCols; i++) {
                jTableFile.getColumnModel().getColumn(i).setHeaderValue("" + i);
            }
            // Second pass: each cell value becomes a white CellBackground at its 0-based row and
            // column. The role colours are applied later by reColour.
            int row = 0;
            while (in.nextRow()) {
                int col = 0;
                String strg;
                while ((strg = in.getNextCell(false)) != null) {
                    CellBackground cell = new CellBackground();
                    cell.data = strg;
                    cell.colour = Color.white;
                    csvModel.setValueAt(cell, row, col);
                    col++;
                }
                row++;
            }
        } catch (GridReaderException eio) {
            // A read failure is shown with its cause and the method ends, leaving whatever had
            // been loaded so far in the model.
            Throwable cause = eio.getCause();
            JOptionPane.showMessageDialog(null, eio.getMessage() + "\n"
                    + (cause != null ? cause.toString() : ""));
            eio.printStackTrace();
            return;
        } finally {
            // Closes the reader on every exit path, including the cancel return and the error
            // return.
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Scan fields to check for column titles
     */
    final void scanFields() {
        // top depth
        titleRow = 0;
        int temp = scanColumn(TOP, jCheckBoxDepthTop, jSpinnerTop, null);
        if (temp > 0) {
            titleRow = temp;
        }
        // base depth
        temp = scanColumn(BASE, jCheckBoxDepthBase, jSpinnerBase, null);
        if (temp > 0) {
            titleRow = temp;
        }
        // both empty? - try "Depth"
        if (colStart[TOP] < 0 && colStart[BASE] < 0) {
            if (db.useSampleTops()) {
                temp = scanColumn(TOP, jCheckBoxDepthTop, jSpinnerTop,
                        "DEPTH");
                if (temp > 0) {
                    titleRow = temp;
                }
            } else {
                temp = scanColumn(BASE, jCheckBoxDepthBase, jSpinnerBase,
                        "DEPTH");
                if (temp > 0) {
                    titleRow = temp;
                }
            }
        }
        // type
        temp = scanColumn(TYPE, jCheckBoxType, jSpinnerType, null);
        if (temp > 0) {
            titleRow = temp;
        }
        // analyst
        temp = scanColumn(ANALYST, jCheckBoxAnalyst, jSpinnerAnalyst, null);
        if (temp > 0) {
            titleRow = temp;
        }
        // label
        scanColumn(LABEL, jCheckBoxLabel, jSpinnerLabel, null);
        // comments
        temp = scanColumn(COMMENTS, jCheckBoxComments, jSpinnerComments, "NOTES");
        // taxa start column
        colStart[TAXA] = -1;
        // The taxa block starts one past the rightmost mapped role. For example, TOP at 0, BASE at
        // 1 and COMMENTS at 4 give 5. TAXA was reset to -1 just before, so it does not affect the
        // result, and if no role is mapped the start stays -1.
        int taxaColumnStart = -1;
        // taxa start after the last other column
        for (int i = 0; i < colStart.length; i++) {
            if (colStart[i] >= 0 && colStart[i] >= taxaColumnStart) {
                taxaColumnStart = colStart[i] + 1;
            }
        }
        // do we have any?
        if (taxaColumnStart < csvModel.columnCount) {
            colStart[TAXA] = taxaColumnStart;
        }
        // By default the block runs to the file's last column, and both spinners show 1-based
        // values.
        if (colStart[TAXA] >= 0) {
            jCheckBoxTaxa.setSelected(true);
            jCheckBoxTaxa.setBackground(colColour[TAXA]);
            jSpinnerTaxa.setValue(colStart[TAXA] + 1);
            colTaxaEnd = csvModel.columnCount - 1;
            jSpinnerTaxaEnd.setValue(colTaxaEnd + 1);
            // set grid spinner limits
            for (int i = 0; i < spinners.length; i++) {
                spinners[i].setModel(new SpinnerNumberModel(colStart[i] + 1,
                        0, colStart[TAXA], 1));
                if (colStart[i] < 0) {
                    spinners[i].setEnabled(false);
                }
            }
        } else {
            jSpinnerTaxa.setEnabled(false);
            jSpinnerTaxaEnd.setEnabled(false);
        }
        // take a wild guess as to data start??
        scanFirstRow();
        if (startRow > 0) {
            jSpinnerRow.setModel(new SpinnerNumberModel(startRow, 1,
                    csvModel.rowCount, 1));
        }
        // take a wild guess as to title and category rows
        if (titleRow == 0) {
            if (startRow > 0) {
                titleRow = startRow - 2;
                catRow = titleRow + 1;
            } else {
                titleRow = 1;
                catRow = 0;
            }
        } else if (startRow - titleRow > 1) {
            catRow = titleRow + 1;
        }
        // Keeps the title row at 1 or more, which is the minimum of the title spinner.
        if (titleRow <= 0) {
            titleRow = 1;
        }
        // Math.max keeps the current value inside the model's range when the grid has fewer rows
        // than the guessed row.
        jSpinnerTitles.setModel(new SpinnerNumberModel(titleRow, 1, Math.max(
                csvModel.rowCount, titleRow), 1));
        jSpinnerCategories.setModel(new SpinnerNumberModel(catRow, 0, Math.max(
                csvModel.rowCount, catRow), 1));
        // Colours the grid to match the columns and rows just found.
        reColour();
    }

    /**
     * Scan for first data row
     */
    void scanFirstRow() {
        // Looks in the depth column chosen by db.useSampleTops(), or in column 0 when that column
        // is not mapped.
        int column;
        if (db.useSampleTops()) {
            column = colStart[TOP];
        } else {
            column = colStart[BASE];
        }
        if (column < 0) {
            column = 0;
        }
        CellBackground[][] data = (CellBackground[][]) csvModel.data;
        // Starts at the current startRow (1-based, hence the -1). It sets startRow, also 1-based,
        // to the first row whose cell reads as a number; if no row does, startRow keeps its value.
        for (int row = startRow - 1; row < csvModel.rowCount; row++) {
            if (data[row][column] == null) {
                continue;
            }
            String strg = data[row][column].data;
            if (strg != null && strg.trim().length() > 0) {
                try {
                    // A value containing a hyphen must split into exactly two parts, and only the
                    // first part is tested. 120.5-121 passes on 120.5, while -5 splits into one
                    // part and 1-2-3 into three, so both of those rows are skipped.
                    if (strg.contains("-")) {
                        StringTokenizer tok = new StringTokenizer(strg, "-");
                        if (tok.countTokens() != 2) {
                            continue;
                        }
                        strg = tok.nextToken();
                    }
                    // The parse is only a test and its value is discarded. A failure just moves
                    // the search on to the next row.
                    Float.parseFloat(strg);
                    startRow = row + 1;
                    break;
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    /**
     * Scan a grid column for a column title
     *
     * @param index grid column index
     * @param jCheckBox grid check box
     * @param spinner grid spinner
     * @param override override column title to search for
     * @return title row or 0 if not found
     */
    int scanColumn(final int index, final JCheckBox jCheckBox,
            final JSpinner spinner, final String override) {
        // Searches rows from top to bottom and, within each row, columns from left to right, so
        // the first match in the highest row wins.
        CellBackground[][] data = (CellBackground[][]) csvModel.data;
        int sRow = 0;
        int sCol = 0;
        // scan grid for the column title
        boolean found = false;
        for (int iRow = 0; iRow < csvModel.rowCount; iRow++) {
            for (int iCol = 0; iCol < csvModel.columnCount; iCol++) {
                CellBackground cell = data[iRow][iCol];
                if (cell == null) {
                    continue;
                }
                String strg = cell.data;
                String columnLabel = colLabels[index];
                // An override replaces the role's own title, as with DEPTH for a depth role or
                // NOTES for comments.
                if (override != null) {
                    columnLabel = override;
                }
                int charIndex;
                // A cell matches when the label appears in its upper-cased text with a space or
                // the start of the text before it and a space or the end of the text after it.
                // With TOP, 'Top depth' matches, 'Stop' fails on the S before it, and 'Topmost'
                // fails on the m after it.
                if (strg != null && (charIndex = strg.toUpperCase().indexOf(
                        columnLabel)) >= 0
                        && (charIndex == 0 || 
                            strg.charAt(charIndex - 1) == ' ') &&
                            (strg.length() == columnLabel.length() +
                            charIndex || strg.charAt(columnLabel.length() +
                                charIndex) == ' ')) {
                    // Keeps the row 1-based for the caller and the column 0-based for colStart.
                    sRow = iRow + 1;
                    sCol = iCol;
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }
        // colStart is set before the spinner value, so the spinner's change handler, which
        // compares the new value with colStart, sees this column as the current one and not as a
        // clash.
        if (found) {
            jCheckBox.setSelected(true);
            colStart[index] = sCol;
            spinner.setValue(sCol + 1);
            jCheckBox.setBackground(colColour[index]);
            return sRow;
        }
        // A failed search unticks the box and restores the panel background but leaves colStart as
        // it was; callers reset it where they need to.
        jCheckBox.setSelected(false);
        jCheckBox.setBackground(jPanel1.getBackground());
        return 0;
    }

    /**
     * Colour a grid area
     *
     * @param colour colour of grid area
     * @param startRow area start row
     * @param endRow area end row
     * @param startColumn area start column
     * @param endColumn area end colum
     */
    void colourGrid(final Color colour, final int startRow, final int endRow,
            final int startColumn, final int endColumn) {
        // Rows are 1-based and inclusive, from startRow to endRow; columns are 0-based and
        // inclusive. For example, (c, 3, 5, 2, 2) colours rows 3 to 5 of column 2, which are array
        // rows 2 to 4.
        final CellBackground[][] data = (CellBackground[][]) csvModel.data;
        // Does nothing when the first column lies past the width of the grid.
        if (startColumn >= csvModel.data[0].length) {
            return; // off the map
        }
        // row
        for (int iRow = startRow - 1; iRow < endRow; iRow++) {
            // column
            for (int iCol = startColumn; iCol <= endColumn; iCol++) {
                // Empty cells get a blank CellBackground so they can carry the colour as well.
                if (data[iRow][iCol] == null) {
                    data[iRow][iCol] = new CellBackground();
                }
                data[iRow][iCol].colour = colour;
            }
        }
    }

    /**
     * Reset all grid colours to white and recolour from current settings
     */
    void reColour() {
        // Clears every colour and repaints from the current state, so any handler can call this
        // after any change without tracking what was coloured before.
        final CellBackground[][] data = (CellBackground[][]) csvModel.data;
        // reset all colours to white
        for (int iRow = 0; iRow < csvModel.rowCount; iRow++) {
            for (int iCol = 0; iCol < csvModel.columnCount; iCol++) {
                if (data[iRow][iCol] != null) {
                    data[iRow][iCol].colour = Color.white;
                }
            }
        }
        // recolour grid
        for (int i = 0; i < colLabels.length - 1; i++) {
            if (colStart[i] >= 0) {
                colourGrid(colColour[i], startRow, csvModel.rowCount,
                        colStart[i], colStart[i]);
            }
        }
        // The taxa block is coloured only across the title row, from its first column to its last.
        if (colStart[TAXA] >= 0) {
            colourGrid(colColour[TAXA], titleRow, titleRow,
                    colStart[TAXA], colTaxaEnd);
        }
        // Forces the table to redraw with the new colours.
        jTableFile.updateUI();
    }

    /**
     * Set up background cell renderer for grid
     *
     * @param table grid to set up
     */
    private void setUpColorRenderer(final JTable table) {
        table.setDefaultRenderer(CellBackground.class,
                new BackgroundRenderer(false));
    }

    /**
     * Deal with a grid check box being ticked or unticked
     *
     * @param index grid column index
     */
    void actionCheckBox(final int index) {
        // Ticking searches the grid again for the role's title, which sets colStart and the
        // spinner when a match is found. Unticking clears colStart and sets the spinner to 0.
        if (checkBoxes[index].isSelected()) {
            checkBoxes[index].setBackground(colColour[index]);
            scanColumn(index, checkBoxes[index], spinners[index], null);
            reColour();
            spinners[index].setEnabled(true);
        } else {
            // colStart is cleared before the spinner is set to 0. The handler fired by that change
            // reads a spinner value of 0, so it takes its unmapped branch.
            colStart[index] = -1;
            checkBoxes[index].setBackground(getBackground());
            spinners[index].setValue(0);
            spinners[index].setEnabled(false);
            reColour();
        }
    }

    /**
     * Deal with value of a grid spinner changing
     *
     * @param index grid column index
     */
    void actionSpinner(final int index) {
        // The spinner value minus one is the 0-based column, so a spinner value of 0 gives -1,
        // meaning unmapped.
        int oldValue = colStart[index];
        int newValue = ((Number) spinners[index].getValue()).intValue() - 1;
        if (newValue != -1) {
            boolean ascending = false;
            // The direction of travel decides which way a clash is resolved. Moving from unmapped
            // (-1) to any column counts as ascending.
            if (newValue > oldValue) {
                ascending = true;
            }
            // is it a duplicate?
            boolean valueChanged = false;
            // If another role, including the taxa start, already holds the column, the value moves
            // one step further in the direction of travel and is written back to the spinner. That
            // re-enters this method, and the process repeats until a free column is reached. For
            // example, TYPE moving from 2 to 3, where ANALYST sits, becomes 4 and is shown as 5.
            for (int i = 0; i < colStart.length; i++) {
                if (i == index) {
                    continue;
                }
                if (colStart[i] == newValue) { // yes
                    if (ascending) {
                        newValue++;
                    } else {
                        // Stepping down past the first column gives a spinner value of 0 on
                        // re-entry, which unmaps the role.
                        newValue--;
                    }
                    valueChanged = true;
                    break;
                }
            }
            if (valueChanged) {
                // A step that reaches the taxa block drops the role: it is unticked, disabled and
                // reset to 0, and the user is told there is no room.
                if (colStart[TAXA] >= 0 && newValue >= colStart[TAXA]) {
                    colStart[index] = -1;
                    checkBoxes[index].setSelected(false);
                    checkBoxes[index].setBackground(getBackground());
                    JOptionPane.showMessageDialog(this,
                            "No space for data column before start of the taxa column",
                            "CSV Import", JOptionPane.INFORMATION_MESSAGE);
                    spinners[index].setValue(0);
                    spinners[index].setEnabled(false);
                } else {
                    // Only the spinner is updated here; the adjusted column is stored by the
                    // re-entered call.
                    spinners[index].setValue(newValue + 1);
                }
            } else {
                // The column is free, so it is stored and the role is ticked and coloured.
                colStart[index] = newValue;
                checkBoxes[index].setSelected(true);
                checkBoxes[index].setBackground(colColour[index]);
            }
        } else {
            // A spinner value of 0 unmaps the role and disables its spinner.
            checkBoxes[index].setBackground(getBackground());
            checkBoxes[index].setSelected(false);
            colStart[index] = newValue;
            spinners[index].setEnabled(false);
        }
        reColour();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroupComments = new ButtonGroup();
        jScrollPane1 = new JScrollPane();
        jTableFile = new JTable();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();
        jButtonHelp = new JButton();
        jLabel1 = new JLabel();
        jTextFieldFile = new JTextField();
        jPanel1 = new JPanel();
        jRadioButtonBioComments = new JRadioButton();
        jRadioButtonCommentsSamples = new JRadioButton();
        jPanel2 = new JPanel();
        jSpinnerTop = new JSpinner();
        jCheckBoxDepthTop = new JCheckBox();
        jSpinnerBase = new JSpinner();
        jCheckBoxDepthBase = new JCheckBox();
        jSpinnerType = new JSpinner();
        jCheckBoxType = new JCheckBox();
        jSpinnerAnalyst = new JSpinner();
        jCheckBoxAnalyst = new JCheckBox();
        jSpinnerLabel = new JSpinner();
        jCheckBoxLabel = new JCheckBox();
        jSpinnerComments = new JSpinner();
        jCheckBoxComments = new JCheckBox();
        jCheckBoxTaxa = new JCheckBox();
        jSpinnerTaxa = new JSpinner();
        jSpinnerTaxaEnd = new JSpinner();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jSpinnerTitles = new JSpinner();
        jLabel6 = new JLabel();
        jLabel3 = new JLabel();
        jSpinnerRow = new JSpinner();
        jSpinnerCategories = new JSpinner();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(650, 540));

        // The table displays csvModel. Automatic resizing is off, so each column keeps its width
        // and wide files scroll sideways.
        jTableFile.setModel(csvModel);
        jTableFile.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jTableFile.setGridColor(new Color(204, 204, 204));
        jScrollPane1.setViewportView(jTableFile);

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.setMargin(new Insets(2, 12, 2, 12));
        jButtonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jLabel1.setText("File:");

        jTextFieldFile.setEditable(false);
        jTextFieldFile.setBackground(new Color(255, 255, 204));

        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Comments", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(51, 102, 204)));

        // Both comment-destination buttons share one group and neither is selected here, so the OK
        // handler can tell when no destination has been chosen.
        buttonGroupComments.add(jRadioButtonBioComments);
        jRadioButtonBioComments.setText("Biostrat. comments");

        buttonGroupComments.add(jRadioButtonCommentsSamples);
        jRadioButtonCommentsSamples.setText("Sample analyses");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jRadioButtonBioComments)
                    .add(jRadioButtonCommentsSamples))
                .addContainerGap(59, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jRadioButtonBioComments)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jRadioButtonCommentsSamples)
                .addContainerGap())
        );

        jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Columns", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(51, 102, 204)));

        // Each role's spinner and check box is wired to a handler that passes its role constant to
        // actionSpinner or actionCheckBox.
        jSpinnerTop.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jSpinnerTopStateChanged(evt);
            }
        });

        jCheckBoxDepthTop.setText("Top depth");
        jCheckBoxDepthTop.setHorizontalAlignment(SwingConstants.TRAILING);
        jCheckBoxDepthTop.setHorizontalTextPosition(SwingConstants.LEADING);
        jCheckBoxDepthTop.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxDepthTopActionPerformed(evt);
            }
        });

        jSpinnerBase.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jSpinnerBaseStateChanged(evt);
            }
        });

        jCheckBoxDepthBase.setText("Base depth");
        jCheckBoxDepthBase.setHorizontalAlignment(SwingConstants.TRAILING);
        jCheckBoxDepthBase.setHorizontalTextPosition(SwingConstants.LEADING);
        jCheckBoxDepthBase.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxDepthBaseActionPerformed(evt);
            }
        });

        jSpinnerType.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jSpinnerTypeStateChanged(evt);
            }
        });

        jCheckBoxType.setText("Sample type");
        jCheckBoxType.setHorizontalAlignment(SwingConstants.TRAILING);
        jCheckBoxType.setHorizontalTextPosition(SwingConstants.LEADING);
        jCheckBoxType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxTypeActionPerformed(evt);
            }
        });

        jSpinnerAnalyst.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jSpinnerAnalystStateChanged(evt);
            }
        });

        jCheckBoxAnalyst.setText("Analyst");
        jCheckBoxAnalyst.setHorizontalAlignment(SwingConstants.TRAILING);
        jCheckBoxAnalyst.setHorizontalTextPosition(SwingConstants.LEADING);
        jCheckBoxAnalyst.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxAnalystActionPerformed(evt);
            }
        });

        jSpinnerLabel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jSpinnerLabelStateChanged(evt);
            }
        });

        jCheckBoxLabel.setText("Label");
        jCheckBoxLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        jCheckBoxLabel.setHorizontalTextPosition(SwingConstants.LEADING);
        jCheckBoxLabel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxLabelActionPerformed(evt);
            }
        });

        jSpinnerComments.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jSpinnerCommentsStateChanged(evt);
            }
        });

        jCheckBoxComments.setText("Comments");
        jCheckBoxComments.setHorizontalAlignment(SwingConstants.TRAILING);
        jCheckBoxComments.setHorizontalTextPosition(SwingConstants.LEADING);
        jCheckBoxComments.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxCommentsActionPerformed(evt);
            }
        });

        jCheckBoxTaxa.setText("Taxa");
        jCheckBoxTaxa.setHorizontalTextPosition(SwingConstants.LEADING);
        // The taxa box has its own handler, because the taxa role spans a range of columns with
        // start and end spinners.
        jCheckBoxTaxa.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxTaxaActionPerformed(evt);
            }
        });

        jSpinnerTaxa.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jSpinnerTaxaStateChanged(evt);
            }
        });

        jSpinnerTaxaEnd.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jSpinnerTaxaEndStateChanged(evt);
            }
        });

        jLabel4.setText("to:");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(jCheckBoxTaxa)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jSpinnerTaxa, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE))
                    .add(jCheckBoxDepthTop)
                    .add(jCheckBoxDepthBase)
                    .add(jCheckBoxType)
                    .add(jCheckBoxAnalyst)
                    .add(jCheckBoxLabel)
                    .add(jCheckBoxComments))
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel2Layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jSpinnerBase, GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
                            .add(jSpinnerTop, GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
                            .add(jSpinnerType, GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
                            .add(jSpinnerAnalyst, GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
                            .add(jSpinnerLabel, GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
                            .add(jSpinnerComments, GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)))
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(7, 7, 7)
                        .add(jLabel4)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jSpinnerTaxaEnd, GroupLayout.DEFAULT_SIZE, 50, Short.MAX_VALUE)))
                .addContainerGap(15, Short.MAX_VALUE))
        );

        // Gives the role spinners, the role check boxes and the two taxa spinners equal widths
        // within each set.
        jPanel2Layout.linkSize(new Component[] {jSpinnerAnalyst, jSpinnerBase, jSpinnerComments, jSpinnerLabel, jSpinnerTop, jSpinnerType}, GroupLayout.HORIZONTAL);

        jPanel2Layout.linkSize(new Component[] {jCheckBoxAnalyst, jCheckBoxComments, jCheckBoxDepthBase, jCheckBoxDepthTop, jCheckBoxLabel, jCheckBoxType}, GroupLayout.HORIZONTAL);

        jPanel2Layout.linkSize(new Component[] {jSpinnerTaxa, jSpinnerTaxaEnd}, GroupLayout.HORIZONTAL);

        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jSpinnerTop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jCheckBoxDepthTop))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jSpinnerBase, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jCheckBoxDepthBase))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jSpinnerType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jCheckBoxType))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jSpinnerAnalyst, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jCheckBoxAnalyst))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jSpinnerLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jCheckBoxLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jSpinnerComments, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jCheckBoxComments))
                .add(3, 3, 3)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jCheckBoxTaxa)
                    .add(jSpinnerTaxa, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jSpinnerTaxaEnd, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel4))
                .addContainerGap(9, Short.MAX_VALUE))
        );

        jLabel5.setFont(jLabel5.getFont().deriveFont(jLabel5.getFont().getStyle() | Font.BOLD));
        jLabel5.setText("Column titles at row:");

        jSpinnerTitles.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jSpinnerTitlesStateChanged(evt);
            }
        });

        jLabel6.setText("Taxon categories at row:");

        jLabel3.setFont(jLabel3.getFont().deriveFont(jLabel3.getFont().getStyle() | Font.BOLD));
        jLabel3.setText("Data starts at row:");

        jSpinnerRow.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jSpinnerRowStateChanged(evt);
            }
        });

        jSpinnerCategories.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jSpinnerCategoriesStateChanged(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jTextFieldFile, GroupLayout.DEFAULT_SIZE, 461, Short.MAX_VALUE))
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 485, Short.MAX_VALUE))
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(layout.createSequentialGroup()
                        .add(jButtonOK)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonHelp, GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCancel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                        .add(GroupLayout.TRAILING, jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(GroupLayout.TRAILING, jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                .add(jLabel6)
                                .add(3, 3, 3))
                            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                    .add(jLabel5)
                                    .add(jLabel3))
                                .addPreferredGap(LayoutStyle.RELATED)))
                        .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(jSpinnerTitles)
                            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                                    .add(jSpinnerRow)
                                    .add(jSpinnerCategories, GroupLayout.DEFAULT_SIZE, 61, Short.MAX_VALUE))
                                .add(3, 3, 3)))))
                .addContainerGap())
        );

        layout.linkSize(new Component[] {jButtonCancel, jButtonHelp, jButtonOK}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jTextFieldFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jSpinnerTitles, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(jLabel5))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jSpinnerRow, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(jLabel3, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel6)
                            .add(jSpinnerCategories, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .add(18, 18, 18)
                        .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, 29, Short.MAX_VALUE)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jButtonCancel)
                            .add(jButtonHelp)
                            .add(jButtonOK)))
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 443, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Sizes the dialog to its laid-out contents, within the minimum size set above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        // Closes the dialog without running the OK checks.
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        // Opens the help page for this dialog.
        FrameRensaza.openHelp("dialogcsvimport.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        // The checks run in order, and the first failure shows a warning and keeps the dialog
        // open. They require both rows to be set, the titles to be above the data, at least one
        // depth column, and a comment destination when comments are mapped.
        if (titleRow <= 0 || startRow <= 0) {
            JOptionPane.showMessageDialog(this, "No title/data row selected",
                    "CSV Import", JOptionPane.WARNING_MESSAGE);
        } else if (titleRow >= startRow) {
            JOptionPane.showMessageDialog(this,
                    "Title row must be less than start of data", "CSV Import",
                    JOptionPane.WARNING_MESSAGE);
        } else if (colStart[TOP] < 0 && colStart[BASE] < 0) {
            JOptionPane.showMessageDialog(this, "No depth column selected",
                    "CSV Import", JOptionPane.WARNING_MESSAGE);
        } else if (colStart[COMMENTS] >= 0) {
            if (buttonGroupComments.getSelection() == null) {
                JOptionPane.showMessageDialog(this,
                        "Select destination for commments", getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            // isBiocom is set to true only here; choosing the sample-analyses button leaves it
            // false.
            if (jRadioButtonBioComments.isSelected()) {
                isBiocom = true;
            }
            setOK();
        } else {
            setOK();
        }
    }//GEN-LAST:event_jButtonOKActionPerformed

    private void jCheckBoxDepthTopActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxDepthTopActionPerformed
        actionCheckBox(TOP);
    }//GEN-LAST:event_jCheckBoxDepthTopActionPerformed

    private void jCheckBoxDepthBaseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxDepthBaseActionPerformed
        actionCheckBox(BASE);
    }//GEN-LAST:event_jCheckBoxDepthBaseActionPerformed

    private void jCheckBoxTypeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxTypeActionPerformed
        actionCheckBox(TYPE);
    }//GEN-LAST:event_jCheckBoxTypeActionPerformed

    private void jCheckBoxAnalystActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxAnalystActionPerformed
        actionCheckBox(ANALYST);
    }//GEN-LAST:event_jCheckBoxAnalystActionPerformed

    private void jCheckBoxLabelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxLabelActionPerformed
        actionCheckBox(LABEL);
    }//GEN-LAST:event_jCheckBoxLabelActionPerformed

    private void jCheckBoxCommentsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxCommentsActionPerformed
        actionCheckBox(COMMENTS);
    }//GEN-LAST:event_jCheckBoxCommentsActionPerformed

    private void jCheckBoxTaxaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxTaxaActionPerformed
        if (jCheckBoxTaxa.isSelected()) {
            // The taxa start is recomputed as one past the rightmost single-column role, since
            // colStart[i] > taxaColumn - 1 is the same test as colStart[i] >= taxaColumn. With
            // nothing mapped, the first -1 entry raises taxaColumn to 0. For example, TOP at 0 and
            // BASE at 1 give 2.
            int taxaColumn = -1;
            // taxa column after end of everything else
            for (int i = 0; i < colStart.length - 1; i++) {
                if (colStart[i] > taxaColumn - 1) {
                    taxaColumn = colStart[i] + 1;
                }
            }
            // do we have any?
            if (taxaColumn < csvModel.columnCount) {
                colStart[TAXA] = taxaColumn;
                jSpinnerTaxa.setEnabled(true);
                // colStart[TAXA] is stored before setValue, so jSpinnerTaxaStateChanged, fired by
                // that change, finds the start already in place.
                jSpinnerTaxa.setValue(colStart[TAXA] + 1);
                colTaxaEnd = csvModel.columnCount - 1;
                jSpinnerTaxaEnd.setEnabled(true);
                jSpinnerTaxaEnd.setValue(colTaxaEnd + 1);
            }
            jCheckBoxTaxa.setBackground(colColour[TAXA]);
        } else {
            // Unticking sets both taxa spinners to 0, disables them and clears the start and end.
            jSpinnerTaxa.setEnabled(false);
            jSpinnerTaxa.setValue(0);
            colStart[TAXA] = -1;
            jCheckBoxTaxa.setBackground(getBackground());
            jSpinnerTaxaEnd.setEnabled(false);
            jSpinnerTaxaEnd.setValue(0);
            colTaxaEnd = -1;
        }
        reColour();
    }//GEN-LAST:event_jCheckBoxTaxaActionPerformed

    private void jSpinnerTopStateChanged(ChangeEvent evt) {//GEN-FIRST:event_jSpinnerTopStateChanged
        actionSpinner(TOP);
    }//GEN-LAST:event_jSpinnerTopStateChanged

    private void jSpinnerBaseStateChanged(ChangeEvent evt) {//GEN-FIRST:event_jSpinnerBaseStateChanged
        actionSpinner(BASE);
    }//GEN-LAST:event_jSpinnerBaseStateChanged

    private void jSpinnerTypeStateChanged(ChangeEvent evt) {//GEN-FIRST:event_jSpinnerTypeStateChanged
        actionSpinner(TYPE);
    }//GEN-LAST:event_jSpinnerTypeStateChanged

    private void jSpinnerAnalystStateChanged(ChangeEvent evt) {//GEN-FIRST:event_jSpinnerAnalystStateChanged
        actionSpinner(ANALYST);
    }//GEN-LAST:event_jSpinnerAnalystStateChanged

    private void jSpinnerLabelStateChanged(ChangeEvent evt) {//GEN-FIRST:event_jSpinnerLabelStateChanged
        actionSpinner(LABEL);
    }//GEN-LAST:event_jSpinnerLabelStateChanged

    private void jSpinnerCommentsStateChanged(ChangeEvent evt) {//GEN-FIRST:event_jSpinnerCommentsStateChanged
        actionSpinner(COMMENTS);
    }//GEN-LAST:event_jSpinnerCommentsStateChanged

    private void jSpinnerRowStateChanged(ChangeEvent evt) {//GEN-FIRST:event_jSpinnerRowStateChanged
        // startRow is 1-based, and recolouring moves the top of each role's coloured run to it.
        int value = ((Number) jSpinnerRow.getValue()).intValue();
        startRow = value;
        reColour();
}//GEN-LAST:event_jSpinnerRowStateChanged

    private void jSpinnerTaxaStateChanged(ChangeEvent evt) {//GEN-FIRST:event_jSpinnerTaxaStateChanged
        int oldValue = colStart[TAXA];
        int newValue = ((Number) jSpinnerTaxa.getValue()).intValue() - 1;
        if (newValue != -1) {
            boolean ascending = false;
            if (newValue > oldValue) {
                ascending = true;
            }
            // is it a duplicate?
            boolean valueChanged = false;
            // The taxa start must lie to the right of every single-column role. The first role
            // found at or past the requested column pushes it on by one and writes it back,
            // re-entering this handler until it clears them all. For example, COMMENTS at 4 and a
            // spinner value of 5 (index 4) give index 5, shown as 6.
            for (int i = 0; i < colStart.length - 1; i++) {
                if (colStart[i] < newValue) {
                    continue;
                }
                if (ascending) {
                    newValue++;
                    valueChanged = true;
                } else {
                    newValue++;
                    valueChanged = true;
                }
                break;
            }
            if (valueChanged) {
                jSpinnerTaxa.setValue(newValue + 1);
            } else {
                colStart[TAXA] = newValue;
                jCheckBoxTaxa.setSelected(true);
                jCheckBoxTaxa.setBackground(colColour[TAXA]);
            }
        } else {
            // A spinner value of 0 clears the taxa block, its end, and both taxa spinners.
            jCheckBoxTaxa.setBackground(getBackground());
            jCheckBoxTaxa.setSelected(false);
            colStart[TAXA] = newValue;
            colTaxaEnd = -1;
            jSpinnerTaxa.setEnabled(false);
            jSpinnerTaxaEnd.setEnabled(false);
            jSpinnerTaxaEnd.setValue(0);
        }
        // Keeps the end at or after the start by pushing the end spinner up along with the start.
        if (colStart[TAXA] > colTaxaEnd) {
            colTaxaEnd = colStart[TAXA];
            jSpinnerTaxaEnd.setValue(colTaxaEnd + 1);
        }
        reColour();
    }//GEN-LAST:event_jSpinnerTaxaStateChanged

    private void jSpinnerTaxaEndStateChanged(ChangeEvent evt) {//GEN-FIRST:event_jSpinnerTaxaEndStateChanged
        int oldValue = colTaxaEnd;
        int newValue = ((Number) jSpinnerTaxaEnd.getValue()).intValue() - 1;
        // An end set before the start clears the whole taxa block at once.
        if (newValue < colStart[TAXA]) { // instant reset to none
            jCheckBoxTaxa.setBackground(getBackground());
            jCheckBoxTaxa.setSelected(false);
            colStart[TAXA] = -1;
            colTaxaEnd = -1;
            jSpinnerTaxa.setEnabled(false);
            jSpinnerTaxaEnd.setEnabled(false);
        } else {
            boolean ascending = false;
            if (newValue > oldValue) {
                ascending = true;
            }
            // is it beyond the end?
            boolean valueChanged = false;
            if (colStart[TAXA] > newValue) {
                if (ascending) {
                    newValue++;
                    valueChanged = true;
                } else {
                    newValue++;
                    valueChanged = true;
                }
            }
            if (valueChanged) {
                jSpinnerTaxaEnd.setValue(newValue + 1);
            } else if (newValue >= csvModel.columnCount) {
                jSpinnerTaxaEnd.setValue(csvModel.columnCount);
            } else {
                // A valid end is stored as a 0-based inclusive column.
                colTaxaEnd = newValue;
            }
        }
        reColour();
    }//GEN-LAST:event_jSpinnerTaxaEndStateChanged

    private void jSpinnerTitlesStateChanged(ChangeEvent evt) {//GEN-FIRST:event_jSpinnerTitlesStateChanged
        // The title row decides which row the taxa block is coloured on, hence the repaint.
        int value = ((Number) jSpinnerTitles.getValue()).intValue();
        titleRow = value;
        reColour();
    }//GEN-LAST:event_jSpinnerTitlesStateChanged

    private void jSpinnerCategoriesStateChanged(ChangeEvent evt) {//GEN-FIRST:event_jSpinnerCategoriesStateChanged
        // The value is only stored; the category row is never coloured, so no repaint is needed.
        int value = ((Number) jSpinnerCategories.getValue()).intValue();
        catRow = value;
    }//GEN-LAST:event_jSpinnerCategoriesStateChanged
}
