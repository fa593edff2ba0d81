package rensaza;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipFile;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import ixtenix.core.ChartManager;
import model2_1.BugWareReader;
import model2_1.CSVReader;
import model2_1.ChecklistReader;
import model2_1.DEXFile;
import model2_1.GeoSciReader;
import model2_1.IGDXLSReader;
import model2_1.InterpHdr;
import model2_1.Lastval;
import model2_1.RGReader;
import model2_1.SBdb;
import model2_1.SISSbugsReader;
import model2_1.SampleOccReaderXLS;
import model2_1.SampleReaderXLS;
import model2_1.SampleType;
import model2_1.SbugsReader;
import model2_1.Well;
import model2_1.WellEventBSEEXLS;
import model2_1.WellEventEquinorXLS;
import model2_1.WellHeaderXLS;
import model2_1.WellInterp;
import model2_1.WellLstratBujakXLS;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import util.InvalidFieldException;
import util.SBException;
import util.SbugsFileFilter;
import util.exception.StackError;
import util.gridreader.GridReader;

/**
 * FrameOrganiser is a Frame that holds JPanelOrganiser tabs. A JPanelOrganiser may be tied to an InterpHdr; a tab is
 * added for each loaded interpretation that has data.
 */
public class FrameOrganiser extends SBFrame implements PropertyChangeListener {

    private static final Logger log = Logger.getLogger(FrameOrganiser.class.getName());

    private final FrameRensaza parent;
    private final SBdb db;
    private ChartManager wsCM;
    private SBdb ws;
    private char units = 'D';
    final Set<Integer> dataTypes = new HashSet<>();

    private boolean inWizard;
    private JFileChooser jFileChooserDEX;
    private JFileChooser jFileChooserCSV;
    private JFileChooser jFileChooserXML;
    private JFileChooser jFileChooserXLS;
    private JFileChooser jFileChooserZIP;
    private javax.swing.JTabbedPane jTabbedPane1;

    private void jMenuItemExitActionPerformed(ActionEvent evt) {
        parent.organiserFrames.remove(this);
        saveUserDefaults();
        this.dispose();
    }

    private void formWindowClosed(WindowEvent evt) {
        parent.organiserFrames.remove(this);
        saveUserDefaults();
    }

    private void jMenuItemOpenDEXActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        setupDEXFileChooser();
        if (0 == jFileChooserDEX.showOpenDialog(this)) {
            openDEXfile(jFileChooserDEX.getSelectedFile());
        }
    }

    private void setupDEXFileChooser() {
        jFileChooserDEX = setupFileChooser(jFileChooserDEX, "WINDEXFILE", "UNXDEXFILE", "DEX files", "dex");
    }

    private void setupZIPFileChooser() {
        jFileChooserZIP = setupFileChooser(jFileChooserZIP, "WINZIPFILE", "UNXZIPFILE", "StrataBugs Biostratigraphy files", "sbg", "zip");
    }

    private void setupCSVFileChooser() {
        jFileChooserCSV = setupFileChooser(jFileChooserCSV, "WINCSVFILE", "UNXCSVFILE", "CSV/Excel taxa matrix", "csv", "xls", "xlsx");
    }

    private void setupXMLFileChooser() {
        jFileChooserXML = setupFileChooser(jFileChooserXML, "JXMLFILE", "UNXXMLFILE", "XML files", "xml");
    }

    private void setupXLSFileChooser() {
        jFileChooserXLS = setupFileChooser(jFileChooserXLS, "JXLSFILE", "UNXXLSFILE", "XLS files", "xls", "xlsx");
    }

    /**
     * Builds a chooser only on first use and returns the existing one after that, so later calls
     * keep the directory and filter the user last had. The start directory is the last saved path
     * for these keys; if it cannot be read or its parent folder no longer exists, the current
     * directory is used instead.
     */
    private JFileChooser setupFileChooser(JFileChooser jFileChooser, String winKey, String unxKey, String description, String... extensions) {
        if (jFileChooser == null) {
            jFileChooser = new JFileChooser();
            File setDir = null;
            try {
                // A database error here is ignored and falls through to the current-directory
                // default.
                setDir = new File(Lastval.getString(db, winKey, unxKey));
            } catch (SQLException ex) {
            }
            if (setDir == null || setDir.getParent() == null || !setDir.getParentFile().exists()) {
                setDir = new File(".");
            }
            try {
                jFileChooser.setCurrentDirectory(setDir);
            } catch (Exception ex) {
            }
            // A null description leaves the chooser with no filter and ignores the extensions.
            if (description != null) {
                SbugsFileFilter filter = new SbugsFileFilter();
                for (String ext : extensions) {
                    filter.addExtension(ext);
                }
                filter.setDescription(description);
                jFileChooser.setFileFilter(filter);
            }
        }
        return jFileChooser;
    }

    /**
     * Reads an XML workspace (optionally inside a zip) into ws. Reader errors are collected rather
     * than thrown, so a partly read file still opens and the user is warned.
     */
    private boolean openXMLfile(File xmlFile, ZipFile zipFile) {
        try {
            List<SBException> exceptions = new LinkedList<SBException>();
            Logger logger = Logger.getLogger(FrameOrganiser.class.getName() + " XML File Read");

            wsCM = SbugsIO.parseXMLFile(xmlFile, zipFile, this, ws, 0, dataTypes, exceptions);

            if (!exceptions.isEmpty()) {
                String msg = "The following errors were found while reading the file ...";
                int exCount = 0;
                for (SBException sb : exceptions) {
                    // Only the first 19 messages go into the dialog so it stays a usable size;
                    // every error is still written to the log with its stack trace.
                    if (++exCount < 20) {
                        msg += "\n" + sb.getMessage();
                    }
                    logger.log(Level.WARNING, sb.getMessage(), sb);
                }
                JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
            }

            // A chart manager with no data is dropped so later code sees null rather than an empty
            // chart.
            if (!wsCM.hasDataLoaded()) {
                wsCM = null;
            }
            checkVersionPanels();
            refreshView();
            finishFileOpen();
            return true;
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException | ParseException pe) {
            StackError.showStackError("Error", pe);
        }
        return false;
    }

    /**
     * Adds a JPanelOrganiser tab for each loaded interpretation that has no tab yet and holds data
     * in at least one well. Interpretations with no data in any well get no tab. Calling it again
     * after more data arrives adds only the missing tabs.
     */
    private void checkVersionPanels() throws SQLException {
        if (!ws.hasInterpsLoaded()) {
            return;
        }
        for (InterpHdr interpHdr : ws.getInterps()) {
            boolean found = false;
            for (Component comp : jTabbedPane1.getComponents()) {
                if (comp instanceof JPanelOrganiser) {
                    JPanelOrganiser panel = (JPanelOrganiser) comp;
                    // Panels with no header are not tied to an interpretation, so they never count
                    // as a match.
                    if (panel.hdr == null) {
                        continue;
                    }
                    if (panel.hdr.getInterpID() == interpHdr.getInterpID()) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                boolean hasData = false;
                Iterator<Well> wellIterator = ws.getWellIterator();
                while (wellIterator.hasNext()) {
                    Well well = wellIterator.next();
                    try {
                        // A well lacking this interpretation throws; that well is skipped and the
                        // search continues with the next one.
                        WellInterp interp = well.getInterp(interpHdr.getInterpID());
                        if (interp.hasData()) {
                            hasData = true;
                            break;
                        }
                    } catch (SBException e) {
                        //ignore
                    }
                }
                if (hasData) {
                    JPanelOrganiser panel = new JPanelOrganiser(this, ws, db, interpHdr);
                    jTabbedPane1.add(panel);
                }
            }
        }
    }

    /**
     * Imports a DEX file into ws under the interpretation of the selected tab, or interpretation 0
     * when no organiser tab with a header is selected. The last-used path is saved only after a
     * successful read.
     */
    private boolean openDEXfile(File dexFile) {
        //set the cursor to a busy cursor:
        this.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        try {
            int interpID = 0;

            //look for a current selection in the JTabbedPane
            if (jTabbedPane1.getSelectedComponent() instanceof JPanelOrganiser) {
                if (((JPanelOrganiser) jTabbedPane1.getSelectedComponent()).hdr != null) {
                    interpID = ((JPanelOrganiser) jTabbedPane1.getSelectedComponent()).hdr.getInterpID();
                }
            }

            // The reader is run for its side effects on ws and dataTypes; the instance itself is
            // not kept.
            new DEXFile(ws, db.getUser(), dexFile.getPath(), dataTypes, db.getLithdesc(), interpID);

            // New tabs must be added before refreshView so the refresh covers any interpretation
            // the file introduced.
            checkVersionPanels();
            refreshView();

            Lastval.putString(db, "WINDEXFILE", "UNXDEXFILE", dexFile.getPath());
            db.getDatabase().commit();
            return true;

        } catch (OutOfMemoryError bounded) {
            // A collection is requested before the dialog so the UI has memory to show the
            // message; the import is abandoned and the workspace may hold a partial read.
            Runtime.getRuntime().gc();
            // maxMemory is divided by 1024000, so e.g. 2048000000 bytes is reported as 2000MB.
            JOptionPane.showMessageDialog(this, "Cannot read file: Memory limit for application exceeded. Total available: " + (Runtime.getRuntime().maxMemory() / 1024000) + "MB\nContact Examplesoft for workaround or reduce size of import file");
            return false;

        } catch (FileNotFoundException ex) {
            JOptionPane.showMessageDialog(this, "Can't find file: " + dexFile.getPath(), "DEX Reader", JOptionPane.WARNING_MESSAGE);
            ex.printStackTrace();
            return false;

        } catch (Exception ex) {
            StackError.showStackError("Error during file read.", ex);
            return false;

        } finally {
            // The cursor is reset on every path, including the early returns and the memory error.
            this.setCursor(Cursor.getDefaultCursor());
        }

    }

    private void openBugWarefile() {
        File bugFile = SbugsIO.chooseFileToOpen(db, this, "WINBUGWFIL", "BugWare files", "def", "den", "bwd");
        if (bugFile == null) {
            return;
        }

        // Each import starts from an empty dataTypes set, so it reflects only what this file adds.
        dataTypes.clear();
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            DialogBugWareReader dialogParam = new DialogBugWareReader(this, true, db, bugFile.getPath());
            dialogParam.setLocationRelativeTo(this);
            dialogParam.setVisible(true);
            // Cancelling the parameter dialog leaves the workspace unchanged.
            if (!dialogParam.isOK) {
                inWizard = false;
                return;
            }

            new BugWareReader(ws, bugFile.getPath(), dataTypes,
                    dialogParam.discID, dialogParam.units, dialogParam.analyst,
                    dialogParam.useBioStratComments, dialogParam.usePrimaryEvents, dialogParam.eventType, dialogParam.useSampleLithology, dialogParam.ignoreSemiQuant,
                    dialogParam.useSampleTops);
            // BugWare data goes into interpretation 0, which is then shown.
            viewVersion(ws.getInterp(0));
            refreshView();

        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (InvalidFieldException ex) {
            Logger.getLogger(FrameOrganiser.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    private void openGeoSciFile() {
        File geoSciFile = SbugsIO.chooseFileToOpen(db, this, "GEOSCIFIL", "GeoSci files", "dat");
        if (geoSciFile == null) {
            return;
        }

        dataTypes.clear();
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            DialogImportAnalyses dialogImport = new DialogImportAnalyses(this, true, db, ws);
            dialogImport.setLocationRelativeTo(this);
            dialogImport.setVisible(true);
            if (!dialogImport.isOK) {
                return;
            }

            new GeoSciReader(ws, geoSciFile.getPath(), dataTypes, dialogImport.discID, dialogImport.units, dialogImport.analyst, db.useSampleTops());
            refreshView();
        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    private void openRGFile() {

        File file = SbugsIO.chooseFileToOpen(db, this, "WINRGFILE", "RG files", "rg", "dat");
        if (file == null) {
            return;
        }
        dataTypes.clear();
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            new RGReader(file.getPath(), dataTypes, ws);
            refreshView();
        } catch (RuntimeException e) {
            StackError.showStackError("", e);
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }

    }

    /**
     * Read xls file of particular import type.
     *
     * @param xlsFile the file to read
     * @param type the import type, 1 to 9
     */
    private void openXLSFile(File xlsFile, int type) {
        this.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        dataTypes.clear();

        try {
            // The path is stored before the file is read, so it is remembered even if reading
            // fails.
            Lastval.putString(db, "JXLSFILE", "UNXSLXFILE", xlsFile.getPath());
            db.getDatabase().commit();

            switch (type) {
                case 1:
                    // The depth-units dialog opens with the last units used for XLS imports, and
                    // the choice is saved for next time.
                    DialogDepthUnits dialog = new DialogDepthUnits(this, true, Lastval.getChar(db, "XLSUNITS"));
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);
                    if (!dialog.isOK()) {
                        return;
                    }
                    Lastval.putChar(db, "XLSUNITS", dialog.getUnits());
                    db.getDatabase().commit();

                    new IGDXLSReader(ws, xlsFile, dataTypes, dialog.getUnits());
                    // Only types 1 and 2 add tabs for new interpretations here; types 7 to 9 show
                    // interpretation 0 directly.
                    checkVersionPanels();
                    return;

                case 2: // OW File
                    DialogOWXLSReader dialog1 = new DialogOWXLSReader(this, true, db, ws, xlsFile, dataTypes);
                    dialog1.setLocationRelativeTo(this);
                    dialog1.setVisible(true);
                    checkVersionPanels();
                    return;

                case 3: // well samples file:
                    new SampleReaderXLS(ws, xlsFile, dataTypes);
                    return;

                case 4: // well sample occurrence files:
                case 5:
                    DialogImportAnalyses dialogImport = new DialogImportAnalyses(this, true, db, ws);
                    dialogImport.setLocationRelativeTo(this);
                    dialogImport.setVisible(true);
                    if (!dialogImport.isOK) {
                        inWizard = false;
                        return;
                    }
                    // Types 4 and 5 map to reader modes 1 and 2.
                    new SampleOccReaderXLS(type - 3, ws, xlsFile, this.dataTypes, dialogImport.analyst,
                            dialogImport.discID, dialogImport.units, dialogImport.sampleType);
                    return;

                case 6:
                    DialogDepthUnits dialog2 = new DialogDepthUnits(this, true, Lastval.getChar(db, "XLSUNITS"));
                    dialog2.setLocationRelativeTo(this);
                    dialog2.setVisible(true);
                    if (!dialog2.isOK()) {
                        return;
                    }
                    Lastval.putChar(db, "XLSUNITS", dialog2.getUnits());
                    db.getDatabase().commit();
                    dataTypes.clear();

                    new WellHeaderXLS(ws, xlsFile, dialog2.getUnits());
                    return;

                case 7:
                    DialogDepthUnits dialog3 = new DialogDepthUnits(this, true, Lastval.getChar(db, "XLSUNITS"));
                    dialog3.setLocationRelativeTo(this);
                    dialog3.setVisible(true);
                    if (!dialog3.isOK()) {
                        return;
                    }
                    Lastval.putChar(db, "XLSUNITS", dialog3.getUnits());
                    db.getDatabase().commit();
                    dataTypes.clear();

                    new WellEventBSEEXLS(ws, xlsFile, dialog3.getUnits(), dataTypes);
                    viewVersion(ws.getInterp(0));
                    return;

                case 8:
                    dataTypes.clear();
                    // This import always uses 'F' as its units, with no dialog.
                    new WellEventEquinorXLS(ws, xlsFile, 'F', dataTypes);
                    viewVersion(ws.getInterp(0));
                    return;

                case 9:
                    dataTypes.clear();
                    new WellLstratBujakXLS(ws, xlsFile, 'F', dataTypes);
                    viewVersion(ws.getInterp(0));
                    return;
            }


        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (InvalidFormatException iof) {
            JOptionPane.showMessageDialog(this, "invalid format Exception reading file: " + iof.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "Error reading file: " + e.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (Exception ex) {
            StackError.showStackError("Error during file read", ex);
            ex.printStackTrace();
        } finally {
            try {
                refreshView();
            } catch (Exception e) {
                StackError.showStackError("Error", e);
            }
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * With a null file the user is asked to choose one; a cancelled choice returns false with
     * nothing changed.
     */
    private boolean openSbugsFile(File file) {
        if (file == null) {
            file = SbugsIO.chooseFileToOpen(db, this, "WINSBUGFIL", "Old StrataBugs files", "txt", "dat");
        }

        if (file == null) {
            return false;
        }

        dataTypes.clear();
        this.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        try {
            new SbugsReader(file.getPath(), ws, dataTypes, "SBUGSANALYST");
            refreshView();
            return true;
        } catch (SBException e) {
            StackError.showStackError("Error parsing workspace", e);
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }

        return false;
    }

    private void openSISSbugsFile() {
        File file = SbugsIO.chooseFileToOpen(db, this, "WINSISSB", null);
        if (file == null) {
            return;
        }

        this.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        dataTypes.clear();

        try {
            new SISSbugsReader(file.getPath(), ws, dataTypes, "SIS");

        } catch (SBException e) {
            StackError.showStackError("Error parsing workspace", e);
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }

        // Runs after the try block, so the view is refreshed even when parsing failed.
        refreshView();
    }

    private void openChecklistfile() {
        File file = SbugsIO.chooseFileToOpen(db, this, "WINCHECFIL", "Checklist files", "chk");
        if (file == null) {
            return;
        }
        dataTypes.clear();

        DialogChecklistReader dialogParam = new DialogChecklistReader(this, true, db, file.getPath());
        dialogParam.setLocationRelativeTo(this);
        dialogParam.setVisible(true);

        // The dialog is modal, so isOK is set by the time setVisible returns.
        if (dialogParam.isOK == false) {
            inWizard = false;
            return;
        }

        try {
            this.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
            ChecklistReader reader = new ChecklistReader(ws, file.getPath(), dataTypes, dialogParam.discID, dialogParam.units, dialogParam.analyst, dialogParam.sampleType,
                    dialogParam.useSampleTops);

            showReaderRejectsMessage(reader.rejects);
            refreshView();

        } catch (IOException ioe) {
            StackError.showStackError("Error reading file", ioe);
        } catch (SQLException | SBException ex) {
            FrameRensaza.showStackError("SQL Error", ex, db);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Returns true only when every dialog was accepted and the read finished; the view is
     * refreshed in all cases, including cancels.
     */
    private boolean openCSVfile(File csvFile) {
        this.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

        try {
            DialogCSVImport dialogParam = new DialogCSVImport(this, true, db, csvFile.getPath(), false);
            // The constructor may already have detected that the file cannot be used, in which
            // case the dialog is never shown.
            if (dialogParam.isCancelled) {
                return false;
            }
            dialogParam.setLocationRelativeTo(this);
            dialogParam.setVisible(true);
            if (dialogParam.isOK() == false) {
                return false;
            }

            DialogImportAnalyses dialogImport = new DialogImportAnalyses(this, true, db, ws);
            dialogImport.setLocationRelativeTo(this);
            dialogImport.setVisible(true);
            if (!dialogImport.isOK) {
                return false;
            }

            GridReader gr = GridReader.getGridReader(csvFile.getPath(), dialogParam.workSheetName);
            // The dialog rows are 1-based and the reader takes 0-based rows, so a title row of 1
            // is passed as 0. Column slots 4 and 5 are passed swapped relative to their index
            // order.
            CSVReader reader = new CSVReader(ws, gr, dataTypes, dialogImport.discID, dialogImport.units,
                    dialogImport.analyst.getAbr(), dialogParam.titleRow - 1, dialogParam.catRow - 1, dialogParam.startRow - 1, dialogParam.colStart[0],
                    dialogParam.colStart[1], dialogParam.colStart[2],
                    dialogParam.colStart[3], dialogParam.colStart[5],
                    dialogParam.colStart[4], dialogParam.colStart[6], dialogParam.colTaxaEnd, dialogParam.isBiocom,
                    dialogImport.isWell, dialogImport.setEmptyAsBarren, dialogImport.createEmptySmpdtl, SampleType.parseType(
                            dialogImport.sampleType));

            showReaderRejectsMessage(reader.rejects);
            // The default abundance scheme is checked only when the import brought FSS data types.
            // A failure there is shown but does not stop the import.
            if (hasFssDataTypes()) {
                try {
                    ws.checkDefaultAbnScheme();
                } catch (SBException sbe) {
                    StackError.showStackError("Error during file read", sbe);
                }
            }

            HashSet<String> donorSampleTypes = ws.getDonorSampleTypes();
            // Null means the file's sample types need no matching. Cancelling the matching dialog
            // returns false, but the data already read stays in ws.
            if (donorSampleTypes != null) {
                DialogMatchSampleTypes dialogTypes = new DialogMatchSampleTypes(this, true, ws, db, donorSampleTypes);
                dialogTypes.setLocationRelativeTo(this);
                dialogTypes.setVisible(true);
                if (!dialogTypes.isOK()) {
                    return false;
                }
            }

            Lastval.putString(db, "WINCSVFILE", "UNXCSVFILE", csvFile.getPath());
            db.getDatabase().commit();
            return true;

        } catch (Exception ex) {
            StackError.showStackError("Error during file read", ex);
            return false;

        } finally {
            refreshView();
            finishFileOpen();
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Lists the rejected tags, comma separated, in one warning; an empty set shows nothing.
     */
    private void showReaderRejectsMessage(HashSet readerRejects) {
        if (!readerRejects.isEmpty()) {
            String rejects = "";
            Iterator it = readerRejects.iterator();
            while (it.hasNext()) {
                if (!rejects.isEmpty()) {
                    rejects += ", ";
                }
                rejects += it.next();
            }
            String message = "Warning:\nSome possible semi-quantitative or qualifier tags have been\nignored in favour of numerical data:\n\n" + rejects;
            JOptionPane.showMessageDialog(this, message, this.getTitle(), JOptionPane.WARNING_MESSAGE);
        }
    }

}
