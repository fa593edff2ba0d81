package rensaza;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;
import rensaza.uiutil.FileChooserUtils;
import rensaza.uiutil.FileOverwriteCheck;
import rensaza.userconnect.SbugsExceptionHandler;
import model2_1.Biocom;
import model2_1.ImageSet;
import model2_1.Lastval;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.Well;
import model2_1.WellInterp;
import model2_1.api.Discipline;

import util.SB;
import util.SBException;
import util.SBPrivilegeException;
import util.exception.StackError;

public class JPanelWell extends JPanel implements Observer
{
   private static final Logger LOGGER = Logger.getLogger(JPanelWell.class.getName());
   final FrameSamples parent;  // parent frame
   final Well well;
   private final SBdb sbdb;
   private Discipline discID;
   char units;
   private String analystString = null;
   private int analyNo = 0;
   private Biocom biocom;
   final private TableModelSamples tableModelSamples = new TableModelSamples(false);
   final TableModelOccurence tableModelOcc = new TableModelOccurence();
   final TableModelAnalyses tableModelAnalyses = new TableModelAnalyses();
   final UndoManager undoManagerOccs;
   private final UndoableEditSupport undoSupportOccs = new UndoableEditSupport();
   private int insertPrevLookback = 0;
   private static String insertPrevButtonLabel;
   private JButton jButtonNext;
   private JButton jButtonOccComment;
   private JButton jButtonOccInsertPrev;
   private JButton jButtonPrevious;
   private JButton jButtonSetRwCv;
   private JComboBox jComboBoxAnalysisNumber;
   private JComboBox jComboBoxAnalyst;
   private JComboBox jComboBoxDiscipline;
   private JTable jTableAnalyses;
   private JTable jTableOccurrences;
   private JTable jTableSamples;
   private JTextArea jTextAreaComments;

   private void editBiocomOcc(boolean useSelection)
   {
      stopCellEditor();
      final WellInterp winterp = getInterp();
      if (winterp == null)
      {
         JOptionPane.showMessageDialog(parent, "No version selected", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
         return;
      }
      if (jTableAnalyses.getSelectedRowCount() == 0)
      {
         JOptionPane.showMessageDialog(this, "No analysis selected!", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
         return;
      }
      try
      {
         // The analysis row is picked by the selected view row converted to model index, so
         // sorting or filtering the table does not change which Smpdtl is edited.
         Smpdtl s = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
         if (s != null)
         {
            if (sbdb.restrictedToDiscID(s.getDiscID()))
               throw new SBPrivilegeException("You can only add/edit data within " + sbdb.getUser().getDiscipline());
            //check if comment already exists
            Biocom c = null;
            for (Biocom b : winterp.getComments())
            {
               // An existing comment matches on top sample, analyst and discipline by reference or
               // primitive equality, so at most one comment per sample, analyst and discipline is
               // reused; otherwise a new one is created.
               if (b.getTopSample() == s.getSample() && b.getAnalyst() == s.getHeader().getAnalystUsrid() && b.getDiscID() == s.getHeader().getDiscID())
               {
                  c = b;
                  break;
               }
            }
            DialogBiocom dlg;
            if (c != null)
            {  // an existing comment
               dlg = new DialogBiocom(parent, true, sbdb, well, winterp, units, c, null, null);
            }
            else
            {  // new comment
               dlg = new DialogBiocom(parent, true, sbdb, well, winterp, units, null, s.getSample(), null);
               dlg.setAnalyst(s.getAnalyst());
               dlg.setDiscipline(Discipline.getDisc(s.getDiscID()));
            }
            // Edits made inside the dialog go into the same undo manager as occurrence edits, so
            // the occurrence undo and redo buttons also step through comment changes.
            dlg.undoSupport.addUndoableEditListener(undoManagerOccs);
            if (useSelection)
            {  // prefill the comment with the selected taxa
               boolean abr = parent.isAbrBiocom();
               String sep = ""; //NOI18N
               int[] sel = jTableOccurrences.getSelectedRows();
               for (int i = 0; i < sel.length; i++)
               {
                  // Only saved occurrence rows contribute taxa to the prefilled text; unsaved rows
                  // are skipped without notice.
                  if (tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(sel[i])))
                  {
                     TaxonOcc taxOcc = s.getOccur(jTableOccurrences.convertRowIndexToModel(sel[i]));
                     if (taxOcc == null)
                     { // defensive check
                        LOGGER.log(Level.WARNING, "Null TaxonOcc pointer in jtableOcc index: " + jTableOccurrences.convertRowIndexToModel(sel[i]) + " selection[i]: " + sel[i] + ", i=" + i);
                        continue;
                     }
                     Taxon t = taxOcc.getTaxon();
                     // Builds a comma-separated list; the separator is added only once the text is
                     // non-empty, so the first taxon has no leading comma.
                     if (sep.length() > 0)
                        sep = sep + ", "; //NOI18N
                     sep = sep + t.toGenString(abr, false);
                  }
               }
               dlg.addText(sep);
            }
            dlg.setLocation(jButtonOccComment.getLocationOnScreen());

            dlg.setVisible(true);
            // The occurrence selection is cleared only when the dialog was confirmed and the
            // selection was used, so a cancelled dialog keeps the user's selection.
            if (dlg.isOK() && useSelection)
            {
               jTableOccurrences.clearSelection();
            }
            updateComments();
         }
      }
      catch (SBPrivilegeException sbpe)
      {
         JOptionPane.showMessageDialog(parent, sbpe.getMessage(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
         sbpe.printStackTrace();
      }
      catch (Exception ex)
      {
         StackError.showStackError("Error opening dialog", ex);
      }
   }

   private void jTextAreaCommentsMouseClicked(final MouseEvent evt)//GEN-FIRST:event_jTextAreaCommentsMouseClicked
   {//GEN-HEADEREND:event_jTextAreaCommentsMouseClicked
      // A double-click opens the dialog only while the area still shows the placeholder text; once
      // a comment is shown the text is edited in place.
      if (evt.getClickCount() > 1 && jTextAreaComments.getText().equals("Double-click to add a biostratigraphic comment..."))    //TODO language centralise
      {
         stopCellEditor();
         editBiocomOcc(true);
      }
   }//GEN-LAST:event_jTextAreaCommentsMouseClicked

   private void jTextAreaCommentsFocusLost(final FocusEvent evt)//GEN-FIRST:event_jTextAreaCommentsFocusLost
   {//GEN-HEADEREND:event_jTextAreaCommentsFocusLost
      String text = jTextAreaComments.getText().trim();
      // The placeholder text is never saved as a comment.
      if (!text.equals("Double-click to add a biostratigraphic comment..."))    //TODO language centralise
      {
         if (biocom != null)
         {
            if (sbdb.restrictedToDiscID(biocom.getDiscID()))
            {
               JOptionPane.showMessageDialog(parent, "You can only add/edit data within " + sbdb.getUser().getDiscipline());
               return;
            }
           // Unchanged text returns early so no database write or undo edit is produced.
           if (biocom.getText().equals(text))
              return;
            try
            {
               // Clearing the text deletes the comment rather than saving an empty one, and the
               // field is set to null so later focus losses do nothing.
               if (text.isEmpty())
               {
                  undoSupportOccs.postEdit(getInterp().deleteBiocom(biocom, well.getWellID()));
                  biocom = null;
               }
               else
               {
                  Biocom.Builder update = new Biocom.Builder(sbdb, biocom.getDiscipline(), biocom.getAnalyst(), biocom.getTopSample(), text);
                  // The update returns an edit object whose Biocom replaces the field, so the
                  // panel keeps the stored instance; observers are told before the edit is posted
                  // for undo.
                  WellInterp.BiocomEdit edit = getInterp().updateBiocom(biocom, update, well.getWellID());
                  biocom = edit.getBiocom();
                  getInterp().notifyObservers(biocom);
                  undoSupportOccs.postEdit(edit);
               }
               // Commit happens only after both the change and the undo edit are recorded; on
               // failure the transaction is rolled back and the comments are reloaded to drop the
               // unsaved text.
               sbdb.commit();
            }
            catch (SQLException | SBException ex)
            {
               sbdb.doRollback();
               FrameRensaza.showStackError("Error updating comment", ex, sbdb);
               updateComments();
            }
         }
         else
            System.out.println("Biocom null in focus lost!");
      }
   }//GEN-LAST:event_jTextAreaCommentsFocusLost

   private void jButtonShowAllActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonShowAllActionPerformed
   {//GEN-HEADEREND:event_jButtonShowAllActionPerformed
      // Index 0 of each filter combo is taken as the no-filter entry, so setting all three shows
      // every analysis.
      jComboBoxDiscipline.setSelectedIndex(0);
      jComboBoxAnalyst.setSelectedIndex(0);
      jComboBoxAnalysisNumber.setSelectedIndex(0);
   }//GEN-LAST:event_jButtonShowAllActionPerformed

   private void jButtonSaveAsAnalysesActionPerformed(final ActionEvent evt)//GEN-FIRST:event_jButtonSaveAsAnalysesActionPerformed
   {//GEN-HEADEREND:event_jButtonSaveAsAnalysesActionPerformed
      // Bit 0x4000 in the user's privilege flags blocks export; any set value of that bit stops
      // here.
      if ((sbdb.getUser().getPriv() & 0x4000) > 0)
      {
         JOptionPane.showMessageDialog(this, "You are not allowed to export data.\n(See config | Personnel for privilege options)", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
         return;
      }
      try
      {
         List<Smpdtl> list = null;

         if (jTableAnalyses.getSelectedRowCount() > 0)
         {
            int res = JOptionPane.showConfirmDialog(this, "Restrict output to the selected " + jTableAnalyses.getSelectedRowCount() + " analyses only?", parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Answering no, or closing the dialog, falls through to exporting every row currently
            // visible in the table.
            if (res == JOptionPane.OK_OPTION)
            {
               list = new LinkedList<Smpdtl>();
               int[] sel = jTableAnalyses.getSelectedRows();
               for (int i = 0; i < sel.length; i++)
               {
                  list.add(tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(sel[i])));
               }
            }
         }
         if (list == null)
         {
            list = new LinkedList<Smpdtl>();
            // Iterates view rows, so the export follows the table's current sort and filter and
            // omits rows hidden by a filter.
            for (int i = 0; i < jTableAnalyses.getRowCount(); i++)
            {
               list.add(tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(i)));
            }
         }
         if (list.isEmpty())
         {
            JOptionPane.showMessageDialog(this, "No analyses to export", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
         }
         String smpdtlFileName = Lastval.tryGetString(sbdb, "WINSMPDTL", "UNXSMPDTL");
         File file = FileChooserUtils.saveAsDialogWithFilters(this, smpdtlFileName, SB.makeFileName(well.getWellCode()), FileChooserUtils.SBG_FILTER, FileChooserUtils.EXCEL_FILTER, FileChooserUtils.CSV_FILTER, FileChooserUtils.LEGACY_EXCEL_FILTER);
         if (file == null)
            return;

         // Takes the text after the last dot; a name with no dot yields the whole name, which then
         // goes to the CSV export path.
         String suff = file.getName().substring(file.getName().lastIndexOf(".") + 1);  // file suffix
         if (suff.equalsIgnoreCase("sbg"))
         {
            // The previous-path setting is stored only when the user accepts overwriting, so a
            // cancelled save keeps the old default folder.
            if (FileOverwriteCheck.checkForFileOverwrite(file, parent))
            {
               Lastval.putString(sbdb, "WINSMPDTL", "UNXSMPDTL", file.getPath());
               exportSmpdtlXML(file, list);
            }
         }
         else
         {
            // Every suffix other than sbg, including Excel ones, is handled by this dialog, which
            // gets the current discipline, analyst and analysis number filters.
            DialogCSVExport dlg = new DialogCSVExport(parent, true, sbdb, list, well, units, discID, sbdb.getUserID(analystString), analyNo, file.getPath());
            dlg.setLocationRelativeTo(this);
            dlg.setVisible(true);
         }
      }
      catch (SQLException | SBException ex)
      {
         StackError.showStackError("Error writing file", ex);
         sbdb.doRollback();
      }
      finally
      {
         // Resets the cursor on every exit path, including the early returns inside the try.
         this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
   }

   private void jButtonSaveSamplesActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonSaveSamplesActionPerformed
   {//GEN-HEADEREND:event_jButtonSaveSamplesActionPerformed
      if ((sbdb.getUser().getPriv() & 0x4000) > 0)
      {
         JOptionPane.showMessageDialog(this, "You are not allowed to export data.\n(See config | Personnel for privilege options)", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
         return;
      }
      List<Sample> list = null;
      try
      {

         if (jTableSamples.getSelectedRowCount() > 0)
         {
            int res = JOptionPane.showConfirmDialog(this, "Restrict output to the selected " + jTableSamples.getSelectedRowCount() + " samples only?", parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (res == JOptionPane.OK_OPTION)
            {
               list = new LinkedList<Sample>();
               int[] sel = jTableSamples.getSelectedRows();
               for (int i = 0; i < sel.length; i++)
               {
                  list.add(tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(sel[i])));
               }
            }
         }
         if (list == null)
         {
            list = new LinkedList<Sample>();
            for (int i = 0; i < jTableSamples.getRowCount(); i++)
            {
               list.add(tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(i)));
            }
         }
         if (list.isEmpty())
         {
            JOptionPane.showMessageDialog(this, "No samples to export", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
         }
      }
      catch (SQLException | SBException | RuntimeException ex)
      {
         // After an error the method still goes on to the file chooser, with the list as far as it
         // was built.
         SbugsExceptionHandler.showStackError(ex, null);
      }
      File file = FrameRensaza.chooseFile(sbdb, this, "SMPRPRTWIN", "SMPRPRTUNX", new String[]
                                                                               {
                                                                                  "csv"
                                                                               }, new String[]
                                                                                           {
                                                                                              "CSV files"
                                                                                           }, null);
      if (file == null)
         return;
      DialogSampleReport dlg = new DialogSampleReport(parent, true, well, file.getPath(), sbdb, list);
      dlg.setLocationRelativeTo(this);
      dlg.setVisible(true);
   }//GEN-LAST:event_jButtonSaveSamplesActionPerformed

   private void jButtonOccUndoActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonOccUndoActionPerformed
   {//GEN-HEADEREND:event_jButtonOccUndoActionPerformed
      undoRedoOccs(true);
   }//GEN-LAST:event_jButtonOccUndoActionPerformed

   private void jButtonOccRedoActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonOccRedoActionPerformed
   {//GEN-HEADEREND:event_jButtonOccRedoActionPerformed
      undoRedoOccs(false);
   }//GEN-LAST:event_jButtonOccRedoActionPerformed

   private void jButtonOccInsertPrevActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonOccInsertPrevActionPerformed
   {//GEN-HEADEREND:event_jButtonOccInsertPrevActionPerformed
      try
      {
        // A write check that fails ends the action silently; only a database error is reported.
        if (!well.canWrite(sbdb, null))
          return;
      }
      catch(SQLException sql)
      {
        FrameRensaza.showStackError("SQL Error", sql, sbdb);
        return;
      }
      int row = jTableAnalyses.getSelectedRow();
      if (row < 0)
      {
         JOptionPane.showMessageDialog(this, "No analysis", "Copy", JOptionPane.WARNING_MESSAGE);
         return;
      }
      Smpdtl target = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(row));
      // find previous sample in list with same discipline
      Smpdtl source = null;
      // Each press reaches one matching analysis further back: with a lookback of 0 the nearest
      // earlier analysis is used, with 2 the third nearest.
      int lookBack = insertPrevLookback;
      // Searches upward in view order from the selected row, counting only analysed, non-barren
      // rows with the same discipline as the target.
      while (source == null && row > 0)
      {
         row--;
         Smpdtl s = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(row));
         // Disciplines are compared by reference.
         if ((s.getHeader().getDiscipline() == target.getHeader().getDiscipline()) && s.isAnalysed() && !s.getBarren())
         {
            if (lookBack == 0)
               source = s;
            lookBack--;
         }
      }
      if (source == null)
      {
         JOptionPane.showMessageDialog(this, "No previous analysis in " + target.getHeader().getDiscipline().getAbr(true), "copy", JOptionPane.WARNING_MESSAGE);
         return;
      }
      //copy
      ArrayList<Taxon> t = new ArrayList<Taxon>();
      for (TaxonOcc tt : source.getOccurUnsorted())
         t.add(tt.getTaxon());
      doSampleCopy(source, target, 3, false, false, t);
      // The lookback counter grows after each successful copy and the button label shows it, e.g.
      // "(-1)" after the first press.
      insertPrevLookback++;
      jButtonOccInsertPrev.setText(JPanelWell.insertPrevButtonLabel + " (-" + insertPrevLookback + ")");
   }//GEN-LAST:event_jButtonOccInsertPrevActionPerformed

   private void jButtonEditSelectionActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonEditSelectionActionPerformed
   {//GEN-HEADEREND:event_jButtonEditSelectionActionPerformed
      List<Sample> samples = new LinkedList<Sample>();
      int[] sel = jTableSamples.getSelectedRows();
      try
      {
         for (int i = 0; i < sel.length; i++)
            samples.add(tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(sel[i])));
         if (samples.isEmpty())
         {
            JOptionPane.showMessageDialog(parent, "No sample(s) selected", "Sample Edit", JOptionPane.INFORMATION_MESSAGE);
            return;
         }

         DialogEditSamples dlg = new DialogEditSamples(parent, true, sbdb, well, this.units, samples);
         dlg.setLocationRelativeTo(this);
         dlg.setVisible(true);
      }
      catch (SQLException | SBException sqle)
      {
         FrameRensaza.showStackError(sqle.getMessage(), sqle, sbdb);
         sqle.printStackTrace();
      }
   }//GEN-LAST:event_jButtonEditSelectionActionPerformed

   private void jButtonSetRwCvActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonSetRwCvActionPerformed
   {//GEN-HEADEREND:event_jButtonSetRwCvActionPerformed
      if (jTableOccurrences.getSelectedRowCount() < 1)
      {
         JOptionPane.showMessageDialog(parent, "Select one or more rows from the table.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
         return;
      }
      int[] sel = this.jTableOccurrences.getSelectedRows();
      // If any selected row is unsaved the action is refused with a beep, before the dialog opens.
      for(int r : sel)
        if (!tableModelOcc.getSaved(this.jTableOccurrences.convertRowIndexToModel(r)))
        {
            this.getToolkit().beep();
            return;
        }


      List<TaxonOcc> ss = new LinkedList<TaxonOcc>();
      for (int s : sel)
      {
        TaxonOcc x = tableModelOcc.smpdtl.getOccur(this.jTableOccurrences.convertRowIndexToModel(s));
        // Rows without an occurrence are left out, so the dialog may receive fewer occurrences
        // than rows selected.
        if (x != null) // skip missing occurrences
            ss.add(x);
      }

      DialogSetRwCv d = new DialogSetRwCv(parent, true, sbdb, ss, well, tableModelOcc.smpdtl);
      d.setLocationRelativeTo(this.jButtonSetRwCv);
      d.setVisible(true);
      // Observers are notified only when the dialog was confirmed; the well is marked changed
      // first so listeners see that state.
      if (d.isOK)
      {
         tableModelOcc.smpdtl.notifyObservers();
         well.setDataChanged();
         well.notifyObservers(tableModelOcc.smpdtl);
      }
   }//GEN-LAST:event_jButtonSetRwCvActionPerformed


   private void jButtonNextKeyPressed(KeyEvent evt)//GEN-FIRST:event_jButtonNextKeyPressed
   {//GEN-HEADEREND:event_jButtonNextKeyPressed
      if (evt.getKeyCode() == KeyEvent.VK_INSERT || evt.getKeyCode() == KeyEvent.VK_I)
      {
         insertPicklistTaxon(false);
      }
      else if (evt.getKeyCode() == KeyEvent.VK_NUMBER_SIGN || evt.getKeyCode() == KeyEvent.VK_Q)
      {
         insertPicklistTaxon(true);
      }
      else if (evt.getKeyCode() == KeyEvent.VK_LEFT)
      {
         jButtonPrevious.requestFocusInWindow();
      }
      else if (evt.getKeyCode() == KeyEvent.VK_UP)
      {
         jButtonPreviousActionPerformed(null);
      }
      else if (evt.getKeyCode() == KeyEvent.VK_DOWN)
      {
         jButtonNextActionPerformed(null);
      }
      else if (evt.getKeyCode() == KeyEvent.VK_DELETE)
      {
         jButtonDeleteOccurencesActionPerformed(null);
      }
   }//GEN-LAST:event_jButtonNextKeyPressed

   private void jButtonPreviousKeyPressed(KeyEvent evt)//GEN-FIRST:event_jButtonPreviousKeyPressed
   {//GEN-HEADEREND:event_jButtonPreviousKeyPressed
      if (evt.getKeyCode() == KeyEvent.VK_INSERT || evt.getKeyCode() == KeyEvent.VK_I)
      {
         insertPicklistTaxon(false);
      }
      else if (evt.getKeyCode() == KeyEvent.VK_NUMBER_SIGN || evt.getKeyCode() == KeyEvent.VK_Q)
      {
         insertPicklistTaxon(true);
      }
      else if (evt.getKeyCode() == KeyEvent.VK_RIGHT)
      {
         jButtonNext.requestFocusInWindow();
      }
      else if (evt.getKeyCode() == KeyEvent.VK_UP)
      {
         jButtonPreviousActionPerformed(null);
      }
      else if (evt.getKeyCode() == KeyEvent.VK_DOWN)
      {
         jButtonNextActionPerformed(null);
      }
      else if (evt.getKeyCode() == KeyEvent.VK_DELETE)
      {
         jButtonDeleteOccurencesActionPerformed(null);
      }
   }//GEN-LAST:event_jButtonPreviousKeyPressed

   private void jButtonTaxonImageActionPerformed(final ActionEvent evt)//GEN-FIRST:event_jButtonTaxonImageActionPerformed
   {//GEN-HEADEREND:event_jButtonTaxonImageActionPerformed
      try
      {
        int sel = jTableOccurrences.getSelectedRow();
        if (sel < 0 || jTableOccurrences.getSelectedRowCount() != 1)
        {
          JOptionPane.showMessageDialog(parent, "Select one row in the table.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
          return;
        }
        if (!tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(sel)))
        {
          JPanelWell.this.getToolkit().beep();
          return;
        }
        
        TaxonOcc x = tableModelOcc.smpdtl.getOccur(jTableOccurrences.convertRowIndexToModel(sel));
        // An occurrence with no image set opens the dialog on ID 0; the dialog is writable only if
        // the well can be written.
        DialogImageSet dlg = new DialogImageSet(parent, true, sbdb, new ImageSet(sbdb, x.getImageSet() != null ? x.getImageSet().getID() : 0), well.canWrite(sbdb, null));
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        // Saves only when confirmed and something changed: an image set added or removed (the
        // XOR), a different image count, or images deleted. With neither set, the XOR is false and
        // the size check is not reached.
        if(dlg.isOK && ((x.getImageSet(false) == null) ^ (dlg.imageSet == null) || x.getImageSet().getSize() != dlg.imageSet.getSize() || dlg.imagesDeleted))
        {
          x.setImageSet(dlg.imageSet, true);
          x.setDataChanged();
          x.updateImageSet(well.getWellID(), getSmpdtl().getAnalyID(), getSmpdtl().getSample().getSampID());
          // The image set change is committed before the optional type-image prompt, so declining
          // that prompt does not undo it.
          sbdb.commit();
          
          // dialog for setting the default image on the taxon
          if (x.getImageSet() != null && !x.getTaxon().hasTypeImage() && DialogTaxonImageConf.show)
          {
            String nm = x.getTaxon().toString(false);
            DialogTaxonImageConf d = new DialogTaxonImageConf(parent, true, nm);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            if (d.isYes)
              sbdb.setTaxonImageSetType(x.getTaxon(), x.getImageSet(), true);
          }
          getSmpdtl().notifyObservers();
          tableModelOcc.fireTableDataChanged();
        }
      }
      catch(SQLException | SBException | IOException ex)
      {
        SbugsExceptionHandler.showStackError("Error", ex);
      }
   }//GEN-LAST:event_jButtonTaxonImageActionPerformed
  
   /**
    * Adds a taxon to the sample from the picklist
    * @param asQuestionable whether the taxon is added as questionable
    */
   private void insertPicklistTaxon(boolean asQuestionable)
   {
      // Always uses the first picklist of the parent frame; nothing is inserted if that entry is
      // null.
      JPanelPicklist picklist = (JPanelPicklist) parent.getPicklists().get(0);
      if (picklist != null)
         picklist.addToSample(true, asQuestionable);
   }

}
