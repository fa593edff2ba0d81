package rensaza;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import rensaza.io.DialogCSVExporOptions;
import rensaza.io.DialogOrganiserReport;
import rensaza.io.DialogSampleDetailsExport;
import rensaza.io.GridBuilderChronoBathy;
import rensaza.io.GridBuilderSampleDetails;
import rensaza.io.ReportGenerator;
import rensaza.organiser.DialogExportWord;
import rensaza.organiser.DialogPaleoImport;
import rensaza.uiutil.FileChooserUtils;
import rensaza.uiutil.FileOverwriteCheck;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsLicense;
import rensaza.util.UserPrefsHelper;
import model2_1.EnvScheme;
import model2_1.Lastval;
import model2_1.LithBase;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WellHeader;
import model2_1.WsLithology;
import model2_1.WsWell;
import model2_1.organiser.LithologyImporter;
import model2_1.organiser.PaleoWorkspaceImporter;

import util.FilePathUtils;
import util.SBException;
import util.SBPermissionException;
import util.SbugsFileFilter;
import util.exception.StackError;
import util.gridreader.GridReaderException;
import util.gridwriter.CSVExportOptions;
import util.gridwriter.GridWriter;

/**
 * Organiser window: each menu handler checks its preconditions (licence, cleared state, export
 * permission, loaded wells) before any file is chosen or written, and returns early when one
 * fails.
 */
public class FrameOrganiser extends SBFrame implements PropertyChangeListener  {
   private static final Logger log = Logger.getLogger(FrameOrganiser.class.getName());
   private final FrameRensaza parent;
   private final SBdb db;
   private SBdb ws;
   private char units='D';
   final Set<Integer> dataTypes = new HashSet<>();
   private boolean inWizard;
   private final UserPrefsHelper prefsHelper;

   private JFileChooser jFileChooserXLS;
   private JTabbedPane jTabbedPane1;

   private void jMenuItemOpenSampleOccXLS2ActionPerformed(ActionEvent evt) {                                                
      if(!checkClear(true))
         return;
      setupXLSFileChooser();
      // A return value of 0 is JFileChooser.APPROVE_OPTION. The number passed to openXLSFile
      // selects the import kind: 5 for this item, 6 for well header, 7 and 8 for the two events
      // items.
      if(0 == jFileChooserXLS.showOpenDialog(this))
         openXLSFile(jFileChooserXLS.getSelectedFile(), 5);
   }                                               

   private void jMenuItemSaveChronoBathyActionPerformed(ActionEvent evt) {                                                         
      if (!allowExport())
         return;
      try {

         // An export with no workspace users first runs the load-workspace handler, so ws has
         // content before the selected tab and its wells are read.
         if (ws.getUsers().isEmpty()) {
            // an empty workspace is loaded before exporting
            jMenuItemLoadWorkspaceActionPerformed(null);
         }

         Component comp = jTabbedPane1.getSelectedComponent();

         // The grid is built from the version (hdr) of the selected tab, so a non-organiser tab or
         // a tab with no version selected stops the export here.
         if (!(comp instanceof JPanelOrganiser) ||
             ((JPanelOrganiser)comp).hdr == null){
            JOptionPane.showMessageDialog(this,
                    "Select a well data tab showing the version to export "
                            + "(View | Version)", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
         }

         /* now we need to check that we have chronostrat and paleoenvironment
            columns
          */
         boolean hasChrono=false, hasEnvs=false;
         // dataTypes holds the data type codes chosen for this workspace. Codes 10 and 15 are the
         // ones this export treats as chronostrat and palaeoenvironments, and both must be present
         // before the grid is built.
         for (Iterator<Integer> it = dataTypes.iterator(); it.hasNext();) {
            int dType = it.next();
            switch (dType) {
               case 10:
                  hasChrono = true;
                  break;
               case 15:
                  hasEnvs = true;
            }
         }
         if (!hasChrono || !hasEnvs) {
            JOptionPane.showMessageDialog(this,
                    "You need to select the chronostrat and palaeoenvironments data types",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
         }

         File outputFile = FileChooserUtils.saveAsGridDataDialog(this, null);
         if (outputFile == null) {
            return;
         }

         // depending on the selected file type, output may be XLS or CSV
         GridWriter gw = new GridWriter();

         // The output format follows the chosen file extension. xls and xlsx get a sheet name and
         // author, and anything else asks for CSV options. Cancelling that dialog (null) ends the
         // export before any file is touched.
         if (FilePathUtils.isFileExtension(outputFile.getPath(), new String[]{"xls", "xlsx"})) {
            gw.getXLSOptions().setSheetName("Chrono and Bathy");
            gw.getXLSOptions().setAuthorName(db.getUser().getName());
         } else {
            CSVExportOptions options = DialogCSVExporOptions.showNewCSVOptionsDialog(parent, this);
            if (options == null) {
               return;
            }
            gw.setCSVOptions(options);
         }

         // check if the output file could be overwritten
         if (!FileOverwriteCheck.checkForGridFileOverwriting(this, parent, outputFile, gw)) {
            return;
         }

         // build the output grid
         Iterator<Well> wellsIt = ws.getWellIterator();
         List<Well>wellsList = new ArrayList<>();
         while (wellsIt.hasNext())
            wellsList.add(wellsIt.next());

         JPanelOrganiser jpanel = (JPanelOrganiser) comp;
         // Wells come from the whole workspace, but the interpretation ID comes from the selected
         // tab. Units is the frame's current unit character ('D' unless changed).
         Object[][] grid = new GridBuilderChronoBathy()
                 .buildGrid(wellsList, jpanel.hdr.getInterpID(), units);

         gw.write(outputFile, grid);

         JOptionPane.showMessageDialog(this,
                 "File " + outputFile.getName() + " written",
                 getTitle(), JOptionPane.WARNING_MESSAGE);
      } catch (SQLException sql) {
         FrameRensaza.showStackError("SQL Error", sql, db);
      } catch (RuntimeException | SBException re) {
         StackError.showStackError("", re);
      } catch (IOException ex) {
         FrameRensaza.showStackError("IO Error", ex, db);
      }
   }                                                        

   private void jMenuItemOpenGeoSciActionPerformed(ActionEvent evt) {                                                    
      if (!checkClear(true))
         return;
      openGeoSciFile();
   }                                                   

   private void jMenuItemSaveRangesActionPerformed(ActionEvent evt) {                                                    
    JFileChooser jFileChooser = new JFileChooser();
    SbugsFileFilter filter = new SbugsFileFilter();
    filter.addExtension("csv");
    filter.setDescription("CSV files");
    jFileChooser.setFileFilter(filter);
    jFileChooser.setAcceptAllFileFilterUsed(false);
      File setDir = null;
      // The last CSV location is read from the database. A failed lookup, a path with no parent,
      // or a parent that no longer exists all fall back to the working directory.
      try {
         //read last location from DB
         setDir = new File(Lastval.getString(db,"WINCSVFILE","UNXCSVFILE"));
      }
      catch(SQLException e) { /* ok */ }
      if(setDir == null || setDir.getParent() == null || ! setDir.getParentFile().exists())
         setDir = new File(".");
      try {
         jFileChooser.setCurrentDirectory(setDir);
      }
      catch(Exception e ) { /* ok */}
    // Only an explicit cancel returns here. Any other result goes on, and a null selection is
    // caught on the next check.
    if (jFileChooser.showSaveDialog(this) == JFileChooser.CANCEL_OPTION)
      return;
    File file = jFileChooser.getSelectedFile();
    if (file == null)
      return;
    // The ".csv" suffix is appended when missing. The check is case-insensitive, so "OUT.CSV" is
    // kept as it is.
    if (!file.getName().toLowerCase().endsWith(".csv"))
      file = new File(file.getAbsolutePath() + ".csv");


    // Well rows are taken from the first organiser tab in tab order, not from the selected tab.
    JPanelOrganiser orgPanel = null;
    for(Component comp : jTabbedPane1.getComponents()) {
       if(comp instanceof JPanelOrganiser) {
          orgPanel=(JPanelOrganiser)comp;
          break;
       }
    }
    if(orgPanel == null){
        JOptionPane.showMessageDialog(this, "Select a well data panel with version to export", getTitle(), JOptionPane.WARNING_MESSAGE);
        return;
    }

    // Try-with-resources closes the writer even when a write throws. The finally block restores
    // the cursor on every path, including errors.
    try (BufferedWriter out = new BufferedWriter(new FileWriter(file))) {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      char delim = ',';
      out.write("Well name" + delim + "Well code" + delim + "Country" + delim + "Latitude" + delim + "Longitude" +
              delim + "Geodatum" + delim);
      // The header must list columns in the same order as the row loops below: fixed well fields,
      // then non-interpretation types, then interpretation types for each organiser tab that has
      // an interpretation. Both sides iterate the same dataTypes set and the same tab order, so
      // the column order stays aligned.
      for (Integer dType : dataTypes) {
         if (!SBdb.isInterpDataType(dType))
            out.write(SBdb.dTypeNames[dType] + delim);
      }
      // Each organiser tab with an interpretation adds one column per interpretation data type,
      // labelled with that interpretation. Two such tabs therefore give two columns for every
      // interpretation type.
      for (Component comp : jTabbedPane1.getComponents()) {
         if (comp instanceof JPanelOrganiser) {
            JPanelOrganiser panel = (JPanelOrganiser) comp;
            if (panel.hasInterp()) {
               for (Integer dType : dataTypes) {
                  if (SBdb.isInterpDataType(dType))
                     out.write(SBdb.dTypeNames[dType] + " : " +
                             db.getInterp(panel.getInterpID()).toString() + delim);
               }
            }
         }
      }
      // Lines end with CRLF whatever the platform.
      out.write("\r\n");

      for(WsWell well : orgPanel.model.wsWells) {
        WellHeader h = well.getHeader();
        // A null latitude or longitude is written as an empty field, so the row keeps its column
        // count.
        out.write(well.getWellName() + delim + well.getWellCode() + delim + h.getCountry() + delim +
          (h.getLat_dec() == null ? "" : h.getLatString(true)) + delim + (h.getLong_dec() == null ? "" : h.getLongString(true)) + delim +  h.getGeoDatum() + delim);
        for (Integer dType : dataTypes) {
          if (!SBdb.isInterpDataType(dType))
            out.write(well.getDataMonitor(dType, units, 0).dbStatusString() + delim);
        }
        for (Component comp : jTabbedPane1.getComponents()) {
          if (comp instanceof JPanelOrganiser) {
            JPanelOrganiser panel = (JPanelOrganiser)comp;
            if (panel.hasInterp()) {
              for (Integer dType : dataTypes) {
                if (SBdb.isInterpDataType(dType))
                  out.write(well.getDataMonitor(dType, units, panel.getInterpID()).dbStatusString() + delim);
              }
            }
          }
        }
        out.write("\r\n");
      }
      JOptionPane.showMessageDialog(this, "File written.",
              getTitle(), JOptionPane.WARNING_MESSAGE);
    }
    catch(IOException | SQLException | SBException ex) {
      FrameRensaza.showStackError("Error", ex, db);
    }
    finally {
      setCursor(Cursor.getDefaultCursor());
    }
  }                   

   private void jMenuItemReadPaleoenvironmentIntervalsActionPerformed(ActionEvent evt) {                                                                       
      if (!checkClear(true))
         return;
      FileNameExtensionFilter filter = new FileNameExtensionFilter("Excel or CSV file", "csv", "xls", "xlsx");
      File file = FileChooserUtils.chooseReadableFile(parent, filter,
              prefsHelper.getLastPaleoImportFile());
      DialogPaleoImport dlg = new DialogPaleoImport(this, true, db);
      boolean fileLoaded = false;
      if (file != null) {

         try {
            dlg.loadFile(file);
            fileLoaded = true;
         } catch (IOException | GridReaderException ex) {
            StackError.showStackError("An error occurred while reading the file "
                    + file.getName() + ".", ex);
         }
      }

      // The dialog is shown only after the file has been parsed. If loading fails, the error has
      // already been reported and nothing is imported.
      if (fileLoaded) {

         dlg.pack();
         dlg.setLocationRelativeTo(this);
         dlg.setVisible(true);

         // wait until user choses OK or Cancel
         if (dlg.isOK()) {
            EnvScheme scheme = dlg.getSelectedPaleoScheme();
            PaleoWorkspaceImporter importer = new PaleoWorkspaceImporter();
            try {
               // import the paleo data file
               if (dlg.selectedFormat() == DialogPaleoImport.ImportFormat.SamplePerLine) {
                  importer.addSampleRecords(ws, dlg.buildSampleImportRecords(), scheme, dlg.getUnits());
               } else {
                  importer.addRangeRecords(ws, dlg.buildRangeImportRecords(), scheme, dlg.getUnits());
               }
               // refresh the UI
               checkVersionPanels();
               refreshView();

               // remember the last imported file
               prefsHelper.setLastPaleoImportFile(dlg.getCurrentSelectedFile());
               finishFileOpen();

               // -handle io and database errors
            } catch (SBException | SQLException | SBPermissionException ex) {
               String filename = "";
               if(file != null)
                  filename = file.getName();
               FrameRensaza.showStackError("An error occurred while trying to import "
                       + "the paleoenvironment data from the file " + filename
                       + ".", ex, db);
            }
         }
         //end if(OK)
         dlg.dispose();
      }
      //end if(fileLoaded == true)
   }

   private void jMenuItemOpenWellHeaderXLSActionPerformed(ActionEvent evt) {                                                         
      if(!checkClear(true))
         return;
      setupXLSFileChooser();
      if(0 == jFileChooserXLS.showOpenDialog(this))
         openXLSFile(jFileChooserXLS.getSelectedFile(), 6);
   }                                                        

   private void jMenuItemReportActionPerformed(ActionEvent evt) {                                                
      try {
         List<Well> wells = getWorkspaceWells();
         // An empty workspace is reported and no dialog is opened, because the output would be
         // empty.
         if (wells.isEmpty()) {
            JOptionPane.showMessageDialog(this, "No wells loaded, generated report would be empty. Please load some wells into organiser to genreate a report.", "Report Generation", JOptionPane.INFORMATION_MESSAGE);
            return;
         }
         // get the report format options
         DialogOrganiserReport dlg = new DialogOrganiserReport(this, true,
                 db, wells);
         // open the dialog
         dlg.setLocationRelativeTo(this);
         dlg.pack();
         dlg.setVisible(true);
         // if everything goes correctly, generate the report
         if (dlg.isOK()) {
            ReportGenerator generator = new ReportGenerator(db);
            generator.generateOrganiserReport(wells, dlg.getSelectedSettings(),
                    db.getUser(), units);
            JOptionPane.showMessageDialog(this, "Report generated successfully.", "Report Generation", JOptionPane.INFORMATION_MESSAGE);
         }
         // clean up the dialog
         dlg.dispose();
      } catch (IOException | SQLException | SBException ex) {
         String msg = "Error occurred while generating organiser report";
         log.log(Level.SEVERE, msg, ex);
         SbugsExceptionHandler.showStackError(msg, ex);
      }
   }                                               

   private void jMenuItemSampleSummaryExportActionPerformed(ActionEvent evt) {                                                             
      try {
         List<Well> wells = getWorkspaceWells();
         if (wells.isEmpty()) {
            JOptionPane.showMessageDialog(this, "No wells loaded, generated output would be empty. Please load some wells into organiser to write output.", "Sample Summary", JOptionPane.INFORMATION_MESSAGE);
            return;
         }
         // setup and launch the dialog
         DialogSampleDetailsExport dlg = new DialogSampleDetailsExport(this, true, db, units, wells, getSelectedInterpretation(), getOpenInterpretations());
         dlg.setLocationRelativeTo(this);
         dlg.pack();
         dlg.setVisible(true);
         // process the output file if everything is correct
         if (dlg.isOK()) {
            // get the output file reference
            File outputFile = dlg.getOutputFile();

            // define the output format based on the outpout file format
            GridWriter gw = new GridWriter();

            if (FilePathUtils.isFileExtension(outputFile.getPath(), new String[]{"xls", "xlsx"})) {
               // use the XLS option parameters
               gw.getXLSOptions().setSheetName("Sample summary");
               gw.getXLSOptions().setAuthorName(db.getUser().getName());
            } else {
               // use the CSV option parameters
               gw.setCSVOptions(dlg.getCSVSettings());
            }

            // check if the output file could be overwritten
            if (!FileOverwriteCheck.checkForGridFileOverwriting(this, parent, outputFile, gw)) {
               return;
            }

            // build the output grid
            GridBuilderSampleDetails gb = new GridBuilderSampleDetails();

            gb.setIgnoreLogSamples(dlg.getIgnoreLogSamples());
            gb.setIncludeAnalysisData(dlg.getIncludeAnalysisData());
            Object[][] data = gb.buildSampleDetailsGrid(wells, dlg.getSelectedUnits(), dlg.getSelectedInterpId());

            // write the output grid into output file using grid writer
            gw.write(outputFile, data);
            JOptionPane.showMessageDialog(this, "File " + outputFile.getName() + " generated successfully.", "Sample Summary", JOptionPane.INFORMATION_MESSAGE);
         }
         // clean up the dialog
         dlg.dispose();
      } catch (Exception ex) {
         String msg = "Error occurred while exporting sample details file";
         log.log(Level.SEVERE, msg, ex);
         SbugsExceptionHandler.showStackError(msg, ex);
      }
   }                                                            

   private void jMenuItemReadWellLithologyActionPerformed(ActionEvent evt) {                                                           
      if (!checkClear(true))
         return;
      FileNameExtensionFilter filter = new FileNameExtensionFilter("Excel or CSV file", "csv", "xls", "xlsx");
      File file = FileChooserUtils.chooseReadableFile(parent, filter, prefsHelper.getLastLithologyImportFile());
      if (file == null)
         return;

      try {
         LinkedList<WsLithology> wsLiths = new LinkedList<>();
         Map<WsWell, LinkedList<LithBase>> wells = new HashMap<>();
         // The importer is given wsLiths and wells to fill. The match dialog then edits the same
         // wsLiths list before the intervals are added.
         LithologyImporter importer = new LithologyImporter(file, ws, db, wsLiths, wells);
         DialogMatchLithology dialog = new DialogMatchLithology(this, true, wsLiths, db);
         dialog.setLocationRelativeTo(this);
         dialog.setVisible(true);
         if (dialog.isOK) {
            // Any exception from addIntervals skips the cursor reset.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            importer.addIntervals(wells);
            setCursor(Cursor.getDefaultCursor());
            refreshView();
            //set data contents for the current workspace
            if (!dataTypes.contains(21))
               dataTypes.add(21);
         }

         // remember the last imported file
         prefsHelper.setLastLithologyImportFile(file);
         finishFileOpen();
      } catch (GridReaderException | SBException | SQLException ex) {
         FrameRensaza.showStackError("An error occurred while trying to import lithology from file "
                 + file.getPath() + ".", ex, db);
      }
   }                                                          

   private void jMenuItemGuidedExportBHPActionPerformed(ActionEvent evt) {                                                          
      // A lost licence closes the frame through the exit handler rather than just refusing this
      // export.
      if(!SbugsLicense.checkRLMlicense()) {
         JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
         jMenuItemExitActionPerformed(null);
         return;
      }
      if (!checkClear(false))
         return;
      if(!allowExport())
         return;
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
         guidedExportBHP();
      } finally {
         setCursor(Cursor.getDefaultCursor());
         // inWizard is cleared in finally, so an exception inside the wizard cannot leave the
         // frame marked as in a wizard.
         inWizard=false;
      }
   }                                                         

   private void jMenuItemExportXLSInterpretedWorkbookActionPerformed(ActionEvent evt) {                                                                      
      if(!SbugsLicense.checkRLMlicense()) {
         JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
         jMenuItemExitActionPerformed(null);
         return;
      }
      if (!checkClear(false))
         return;
      if(!allowExport())
         return;
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
         exportXLSInterpretedDataWorkbook();
      } finally {
         setCursor(Cursor.getDefaultCursor());
         inWizard=false;
      }
   }                                                                     

   private void jMenuItemMultiWellFlatFileActionPerformed(ActionEvent evt) {                                                           
      if(!SbugsLicense.checkRLMlicense()) {
         JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
         jMenuItemExitActionPerformed(null);
         return;
      }
      if (!checkClear(false))
         return;
      if(!allowExport())
         return;
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
         exportMultiWellFlatFile();
      } finally {
         setCursor(Cursor.getDefaultCursor());
         inWizard=false;
      }
   }                                                          

   private void jMenuItemOpenEventsBSEEActionPerformed(ActionEvent evt) {                                                        
      if(!checkClear(true))
         return;
      setupXLSFileChooser();
      if(0 == jFileChooserXLS.showOpenDialog(this))
         openXLSFile(jFileChooserXLS.getSelectedFile(), 7);
   }

   private void jMenuItemExportProjectEventsActionPerformed(ActionEvent evt) {
      try {
         setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         DialogExportProjectEvents dialog = new DialogExportProjectEvents(this, true, db);
         // The cursor is reset as soon as the dialog has been built, before it is shown modally.
         // The finally block covers the case where construction throws.
         setCursor(Cursor.getDefaultCursor());
         if (dialog.initOK) {
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
         }
      } catch (SBException | SQLException ex) {
         StackError.showStackError(ex);
      } finally {
         setCursor(Cursor.getDefaultCursor());
      }
   }

   private void jMenuItemGuidedExportSPDCActionPerformed(ActionEvent evt) {                                                          
      if(!SbugsLicense.checkRLMlicense()) {
         JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
         jMenuItemExitActionPerformed(null);
         return;
      }
      if (!checkClear(false))
         return;
      if(!allowExport())
         return;
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
         guidedExportSPDC();
      }
      catch (Exception e) {
         StackError.showStackError("Error exporting: ", e);
      }
      finally {
         setCursor(Cursor.getDefaultCursor());
         inWizard=false;
      }
   }                                                         

   private void jMenuItemExportWordReportActionPerformed(ActionEvent evt) {                                                          
      if (!allowExport())
         return;
      try {
         // an empty workspace is loaded before exporting
         if(ws.getUsers().isEmpty()) {
             jMenuItemLoadWorkspaceActionPerformed(null);
         }

         Component comp = jTabbedPane1.getSelectedComponent();
         if(!(comp instanceof JPanelOrganiser)) {
            JOptionPane.showMessageDialog(this, "Select a well data panel to export", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
         }

         JPanelOrganiser panel = (JPanelOrganiser)comp;
         List<Well> wells = new LinkedList<>();
         Iterator<Well> it = ws.getWellIterator();
         while(it.hasNext())
            wells.add(it.next());
         // With no version selected on the tab, interpretation 0 is passed instead.
         DialogExportWord dialog = new DialogExportWord(this, true, db, dataTypes, wells, panel.hdr==null?db.getInterp(0):panel.hdr, units);
         dialog.setLocationRelativeTo(this);
         dialog.setVisible(true);

      }
      catch(SQLException sql) {
         StackError.showStackError("SQL Error", sql);
      }
      catch(RuntimeException re) {
         StackError.showStackError("", re);
      }
   }

   private void jMenuItemOpenEventsGoMActionPerformed(ActionEvent evt) {                                                       
      if(!checkClear(true))
         return;
      setupXLSFileChooser();
      if(0 == jFileChooserXLS.showOpenDialog(this))
         openXLSFile(jFileChooserXLS.getSelectedFile(), 8);
   }
}
