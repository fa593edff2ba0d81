/*
 * Writes organiser exports of workspace wells to files: an interpreted data workbook, summary
 * workbooks of chosen data types (either combined or one per well), and a flat sheet of taxon
 * occurrences. Each public method first asks for the target through a chooser and then for the
 * depth units through askUnits, where a 0 char stops the export. It then builds a GridBook or grid
 * in memory, writes it, stores the target in the user preferences and reports to the user. Any
 * exception ends the export with an error dialog before the preference is stored.
 */
package rensaza.io;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import rensaza.DialogDepthUnits;
import rensaza.FrameOrganiser;
import rensaza.io.analysis.AnalysisOccurrenceCategory;
import rensaza.io.analysis.OccurrenceCollator;
import rensaza.io.analysis.OccurrenceCollection;
import rensaza.io.analysis.TaxonOccurrenceCategory;
import rensaza.io.igdxlsworkbook.IGDWorksheetWriterEvents;
import rensaza.io.igdxlsworkbook.IGDWorksheetWriterIntervalZone;
import rensaza.io.igdxlsworkbook.IGDWorksheetWriterSQPick;
import rensaza.io.igdxlsworkbook.IXLSWorksheetWriter;
import rensaza.io.igdxlsworkbook.SampleFormatter;
import rensaza.uiutil.FileChooserUtils;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsSession;
import rensaza.util.UserPrefsHelper;

import model2_1.IGDInterval;
import model2_1.IGDIntervalEnv;
import model2_1.IGDIntervalZone;
import model2_1.Lastval;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.Well;
import model2_1.WellInterp;

import util.gridwriter.GridBook;
import util.gridwriter.GridSheet;
import util.gridwriter.GridWriter;

/**
 * The organiser's file exports of loaded workspace wells: the interpreted data workbook, the
 * summary workbooks of chosen interpretation data types (one for all wells, or one per well) and
 * the flat file of every well's sample analyses. Each asks for its file (or folder), and the depth
 * units where the data holds depths, then reports the result.
 */
public class OrganiserExportHelper {

    /** The data types of zones. */
    private static final List<Integer> ZONE_TYPES = Arrays.asList(10, 11, 12, 13);

    private final FrameOrganiser frame;

    public OrganiserExportHelper(FrameOrganiser frame) {
        this.frame = frame;
    }

    /**
     * The database is fetched from the current session on each call rather than held in a field.
     */
    private SBdb db() {
        return SbugsSession.getSession().getDB();
    }

    /** Asks the depth units, starting with the last used for XLS files; 0 when cancelled. */
    private char askUnits() throws Exception {
        DialogDepthUnits dialog = new DialogDepthUnits(frame, true, Lastval.getChar(db(), "XLSUNITS"));
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
        // A 0 char doubles as the cancel sign. Callers also use it when no file was chosen, so a
        // single check covers both cancellations.
        return dialog.isOK() ? dialog.getUnits() : 0;
    }

    /** Writes the interpreted data workbook (read back by IGDXLSReader) of a version of the wells. */
    public void writeIGDXLSWorkbook(List<Well> wells, int interpID) {
        try {
            UserPrefsHelper prefs = new UserPrefsHelper(db());
            File last = prefs.getLastIGDXLSWorkbookFile();
            File file = FileChooserUtils.saveAsExcelWorkbookDialog(frame, last != null ? last.getPath() : null, "Interpreted data");
            // The units are asked only after a file has been chosen; a cancelled file chooser
            // gives 0 and ends the export without showing the units dialog.
            char units = file == null ? 0 : askUnits();
            if (units == 0) {
                return;
            }
            // The formatter carries the chosen units, so every depth in the workbook is written in
            // them.
            GridBook book = new IGDXLSWorkbookBuilder(new SampleFormatter(units)).buildWorkbookData(wells, interpID);
            writeBook(file, book);
            // The file is remembered only after a successful write, because an exception jumps to
            // the catch first.
            prefs.setLastIGDXLSWorkbookFile(file);
            // An empty book writes no sheet, and the user is told there was no data instead of the
            // file name.
            report(file, book.isEmpty());
        } catch (Exception ex) {
            SbugsExceptionHandler.showStackError("Error writing interpreted data workbook", ex);
        }
    }

    /** One workbook of the data types' sheets for all the wells. */
    public void writeBHPSummaryWorkbook(List<Well> wells, int interpID, Set<Integer> dataTypes) {
        try {
            UserPrefsHelper prefs = new UserPrefsHelper(db());
            File last = prefs.getLastInterpSummaryFile();
            File file = FileChooserUtils.saveAsExcelWorkbookDialog(frame, last != null ? last.getPath() : null, "Summary");
            char units = file == null ? 0 : askUnits();
            if (units == 0) {
                return;
            }
            // There is one sheet for each data type that has a writer and data in any well, in the
            // set's iteration order.
            GridBook book = buildBook(wells, interpID, writers(dataTypes, new SampleFormatter(units)));
            writeBook(file, book);
            prefs.setLastInterpSummaryFile(file);
            report(file, book.isEmpty());
        } catch (Exception ex) {
            SbugsExceptionHandler.showStackError("Error writing summary workbook", ex);
        }
    }

    /**
     * One workbook for each well, named after the well, in a chosen folder: a sheet of the well's
     * zones of each zone data type in the OpenWorks pick layout, and one of each other data type.
     */
    public void writeSPDCSummaryWorkbooks(List<Well> wells, int interpID, Set<Integer> dataTypes) {
        try {
            UserPrefsHelper prefs = new UserPrefsHelper(db());
            // The chooser starts at the last export folder and accepts only folders.
            JFileChooser chooser = new JFileChooser(prefs.getLastExportFolder());
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setDialogTitle("Folder for the well workbooks");
            // A cancelled folder choice gives 0 without asking for units, the same sign as a
            // cancelled units dialog.
            char units = chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION ? 0 : askUnits();
            if (units == 0) {
                return;
            }
            File folder = chooser.getSelectedFile();
            // Zone types are removed from the writer list because they get OpenWorks-style pick
            // sheets below instead. The removal works on a copy, so the caller's set is left
            // unchanged.
            List<Integer> otherTypes = new ArrayList<>(dataTypes);
            otherTypes.removeAll(ZONE_TYPES);
            List<IXLSWorksheetWriter> writers = writers(otherTypes, new SampleFormatter(units));
            // The zone grid applies the core and cutting sample corrections as the user
            // preferences set them.
            GridBuilderIGDZones zoneGrid = new GridBuilderIGDZones();
            zoneGrid.setUseCoreSampleCorrections(prefs.getUseCoreSampleCorrections());
            zoneGrid.setUseCuttingSampleCorrections(prefs.getUseCuttingSampleCorrections());
            int n = 0;
            for (Well well : wells) {
                // Each well gets its own book from the same writers, holding only that well's
                // data.
                GridBook book = buildBook(Collections.singletonList(well), interpID, writers);
                WellInterp interp = well.getInterp(interpID);
                for (int dType : dataTypes) {
                    // Non-zone types, and wells without the version, give no zones. A zone data
                    // type is turned into its interval type through dType2IGDtype before the list
                    // is fetched.
                    List<IGDIntervalZone> zones = interp == null || !ZONE_TYPES.contains(dType) ? Collections.emptyList()
                            : interp.getIGDList(IGDInterval.dType2IGDtype(dType));
                    if (!zones.isEmpty()) {
                        GridSheet sheet = new GridSheet();
                        for (Object[] row : zoneGrid.exportZonesToExtendedOpenWorksStyleGrid(well, zones, units)) {
                            sheet.addRow(row);
                        }
                        // Zone sheets are named after their data type and come after the writer
                        // sheets in the book.
                        book.addSheet(SBdb.dTypeNames[dType], sheet);
                    }
                }
                if (!book.isEmpty()) {
                    // Characters not allowed in file names are replaced by "_", so a well named
                    // "A/1" is written to "A_1.xlsx". Wells whose book is empty get no file and
                    // are not counted.
                    writeBook(new File(folder, well.getWellName().replaceAll("[\\\\/:*?\"<>|]", "_") + ".xlsx"), book);
                    n++;
                }
            }
            prefs.setLastExportFolder(folder);
            // The count is of files actually written: 3 wells of which 2 have data give "2
            // workbook(s)".
            JOptionPane.showMessageDialog(frame, n + " workbook(s) written to " + folder.getPath(), frame.getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception ex) {
            SbugsExceptionHandler.showStackError("Error writing well workbooks", ex);
        }
    }

    /**
     * A row for each taxon occurrence of every analysis of the wells: project, well, sample depths,
     * type and label, analysis and its status, taxon, category and the count or abundance.
     */
    public void writeMultiWellFlatFile(List<Well> wells, String projectName) {
        try {
            UserPrefsHelper prefs = new UserPrefsHelper(db());
            // This export shares the last file preference with the summary workbook, so each one
            // starts at the other's last file.
            File last = prefs.getLastInterpSummaryFile();
            File file = FileChooserUtils.saveAsGridDataDialog(frame, last != null ? last.getPath() : null, projectName);
            char units = file == null ? 0 : askUnits();
            if (units == 0) {
                return;
            }
            GridWriter gw = new GridWriter();
            gw.getXLSOptions().setSheetName("Sample analyses");
            // The whole grid is written as a single sheet named "Sample analyses".
            Object[][] grid = buildFlatFile(wells, projectName, units);
            gw.write(file, grid);
            prefs.setLastInterpSummaryFile(file);
            // A grid that holds only the header row counts as empty.
            report(file, grid.length <= 1);
        } catch (Exception ex) {
            SbugsExceptionHandler.showStackError("Error writing sample analyses file", ex);
        }
    }

    /**
     * Builds the occurrence grid without any dialog or file: one header row, then one row for each
     * occurrence of each well.
     */
    Object[][] buildFlatFile(List<Well> wells, String projectName, char units) throws Exception {
        GridSheet sheet = new GridSheet();
        sheet.addRow("Project", "Well", "Depth", "Top", "Base", "Type", "Label", "Analysis", "Status", "Taxon", "Category", "Value");
        // One collator serves all wells, and its units are set once before the loop.
        OccurrenceCollator collator = new OccurrenceCollator();
        collator.setUnits(units);
        for (Well well : wells) {
            // For each well, every analysis of every sample is gathered together with the distinct
            // taxa they hold; a taxon found in several analyses is listed once.
            List<Smpdtl> analyses = new ArrayList<>();
            List<Taxon> taxa = new ArrayList<>();
            for (Sample sample : well.getSamples()) {
                for (Smpdtl analysis : sample.getAnalyses()) {
                    analyses.add(analysis);
                    for (TaxonOcc occ : analysis.getOccurUnsorted()) {
                        if (!taxa.contains(occ.getTaxon())) {
                            taxa.add(occ.getTaxon());
                        }
                    }
                }
            }
            // The well's taxa list is passed in both taxon arguments. The resulting collection is
            // then read back by analysis category and taxon category.
            OccurrenceCollection data = collator.collectOccurrenceData(well, analyses, well.getDataModel(), taxa, taxa, null, 0);
            // Rows follow the collection's category order: each analysis, then each taxon, then
            // each occurrence of that pair.
            for (AnalysisOccurrenceCategory a : data.getAnalysisCategories()) {
                for (TaxonOccurrenceCategory t : data.getTaxonCategories()) {
                    for (TaxonOcc occ : data.getOccurrences(a, t)) {
                        // A null project name leaves the first column blank. The value column
                        // holds the occurrence as abundance text.
                        sheet.addRow(projectName != null ? projectName : "", well.getWellName(), a.getDepth(), a.getTop(), a.getBase(),
                                a.getSampleType(), a.getLabel(), a.getAnalysis(), a.getStatus(), t.getName(), t.getCatMnem(),
                                occ.toAbnString());
                    }
                }
            }
        }
        return sheet.getObjectArray();
    }

    /** The sheet writers of the data types, in the order given. */
    private static List<IXLSWorksheetWriter> writers(Collection<Integer> dataTypes, SampleFormatter formatter) {
        List<IXLSWorksheetWriter> writers = new ArrayList<>();
        for (int dType : dataTypes) {
            // Data types 10, 11, 12, 14, 15 and 16 get a writer, and any other type is skipped
            // without a sheet. Types 10 to 12 give interval zone sheets of IGD types 3, 4 and 2,
            // and only the biozone sheet adds the discipline.
            switch (dType) {
                case 10:
                    writers.add(new IGDWorksheetWriterIntervalZone("Chronostratigraphy", 3, formatter, null));
                    break;
                case 11:
                    writers.add(new IGDWorksheetWriterIntervalZone("Biozone", 4, formatter, null).setIncludeDiscipline(true));
                    break;
                case 12:
                    writers.add(new IGDWorksheetWriterIntervalZone("Lithostratigraphy", 2, formatter, null));
                    break;
                case 14:
                    writers.add(new IGDWorksheetWriterSQPick(formatter));
                    break;
                case 15:
                    writers.add(new EnvWriter(formatter));
                    break;
                case 16:
                    writers.add(new IGDWorksheetWriterEvents(formatter));
                    break;
                default:
            }
        }
        return writers;
    }

    /** A sheet for each writer with data in the version of any of the wells. */
    private static GridBook buildBook(List<Well> wells, int interpID, List<IXLSWorksheetWriter> writers) throws Exception {
        GridBook book = new GridBook();
        IGDXLSWorkbookBuilder builder = new IGDXLSWorkbookBuilder(null, null);
        for (IXLSWorksheetWriter writer : writers) {
            GridSheet sheet = builder.buildWorksheetData(writer, wells, interpID);
            // A null sheet adds nothing, so the book holds only the sheets that a writer returned.
            if (sheet != null) {
                book.addSheet(writer.getName(), sheet);
            }
        }
        return book;
    }

    /** Writes the book's sheets into a new workbook file. */
    static void writeBook(File file, GridBook book) throws java.io.IOException {
        // Each sheet is appended to the workbook at the given file, so an existing file is deleted
        // first. If the delete fails, an IOException stops the write before any sheet is written.
        if (file.exists() && !file.delete()) {
            throw new java.io.IOException("Cannot replace " + file.getPath());
        }
        GridWriter gw = new GridWriter();
        for (String name : book.getSheetNames()) {
            // The sheet name and the append flag are set before each write, so every sheet lands
            // under its own name in the same file.
            gw.getXLSOptions().setSheetName(name).setAppendSheetToWorkbook(true);
            gw.write(file, book.getSheet(name).getObjectArray());
        }
    }

    private void report(File file, boolean empty) {
        // Only the file's name, not its path, is shown in the message.
        JOptionPane.showMessageDialog(frame, empty ? "There was no data to write." : "File " + file.getName() + " written.",
                frame.getTitle(), JOptionPane.INFORMATION_MESSAGE);
    }

    /** Palaeoenvironment intervals: Well, Top, Base, Scheme, Proximal, Distal. */
    private static class EnvWriter implements IXLSWorksheetWriter {

        /**
         * Depths are formatted in the units the formatter was made with.
         */
        private final SampleFormatter formatter;

        EnvWriter(SampleFormatter formatter) {
            this.formatter = formatter;
        }

        @Override
        public String getName() {
            return "Palaeoenvironments";
        }

        @Override
        public boolean hasDataToWrite(Well well, WellInterp interp) {
            // Only the interval list is checked, so intervals without a scheme still produce rows
            // with blank scheme cells.
            return !interp.getEnvs().isEmpty();
        }

        @Override
        public void writeHeader(GridSheet sheet) {
            sheet.addRow("Well", "Top", "Base", "Scheme", "Proximal", "Distal");
        }

        @Override
        public void writeData(GridSheet sheet, Well well, WellInterp interp) throws Exception {
            // Proximal is the scheme term of getUp and distal the term of getUd; a missing scheme
            // leaves all three scheme cells blank.
            for (IGDIntervalEnv env : interp.getEnvs()) {
                sheet.addRow(well.getWellName(), formatter.getDepth(well, env.getTopSample()), formatter.getDepth(well, env.getBaseSample()),
                        env.getScheme() != null ? env.getScheme().getName() : "",
                        env.getScheme() != null ? env.getScheme().getTerm(env.getUp()) : "",
                        env.getScheme() != null ? env.getScheme().getTerm(env.getUd()) : "");
            }
        }
    }
}
