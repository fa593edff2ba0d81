package rensaza;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import ixtenix.core.Chart;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsLicense;
import model2_1.Biocom;
import model2_1.Lastval;
import model2_1.SBdb;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.Well;

import util.SB;
import util.SBException;
import util.exception.StackError;

/**
 * Samples window for one set of wells: well panels live as tabs in jTabbedPaneWell or in detached
 * frames, and picklists live as tabs in jTabbedPaneSchemes. Display settings are written to
 * LASTVAL and committed as soon as they change.
 */
public class FrameSamples extends SBFrame {

    final FrameRensaza parent;

    final SBdb sbdb;

    private final ChartJPanel schemeChartJPanel = new ChartJPanel(new Chart());

    private final List<JPanelPicklist> picklists = new LinkedList<>();

    List<FrameWellDetached> wellFrames = new LinkedList<>();

    HashSet<FrameWellChartsDetached> chartsFrames = new HashSet<>();

    private JTabbedPaneWell jTabbedPaneWell;

    private int picklistTotaliser = 0;
    private JCheckBoxMenuItem jCheckBoxMenuItemPickAuthor;
    private JCheckBoxMenuItem jCheckBoxMenuItemPickCat;
    private JCheckBoxMenuItem jCheckBoxMenuItemPickCode;
    private JCheckBoxMenuItem jCheckBoxMenuItemTotaliser;
    private JTabbedPane jTabbedPaneSchemes;


    /**
     * Closes the panel for a well. Detached frames are matched by well ID, not by reference, so a
     * different Well object for the same well still finds its frame. The window disposes itself
     * once a well has gone and no well tabs are left.
     */
    public void removeWell(Well well) {
        // The tabbed pane is tried first; the detached frames are only searched when the well was
        // not one of its tabs.
        boolean removed = jTabbedPaneWell.removeWell(well);
        if (!removed) {
            for (FrameWellDetached wellFrame : wellFrames) {
                if (wellFrame.getPanel().well.getWellID() == well.getWellID()) {
                    JPanelWell panel = wellFrame.getPanel();
                    // The chart and overlay server are released before the frame exits, while the
                    // panel is still reachable through the frame.
                    panel.removeChart();
                    panel.closeOverlayServer();
                    wellFrame.exit();
                    jTabbedPaneWell.remove(panel);
                    removed = true;
                    break;
                }
            }
        }
        // Nothing is disposed when the well was not found anywhere, even if the tab count is
        // already zero.
        if (removed && jTabbedPaneWell.getTabCount() == 0)
            this.dispose();
    }

    private void jMenuItemDetachWellActionPerformed(ActionEvent evt) {
        // At least one well must stay as a tab, because several actions read the selected tab and
        // cast it to JPanelWell.
        if (getWellPanels().size() == 1) {
            JOptionPane.showMessageDialog(this,
                    "Cannot detach - there is only one well tab.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        JPanelWell panel = (JPanelWell) jTabbedPaneWell.getSelectedComponent();
        // The panel is removed from the tab pane before the frame is built, since a Swing
        // component can only have one parent.
        jTabbedPaneWell.remove(panel);
        FrameWellDetached frame = new FrameWellDetached(this, panel);
        frame.setVisible(true);
        // The frame is tracked so that removeWell can later find and close it by well ID.
        wellFrames.add(frame);
    }

    private void formWindowClosing(WindowEvent evt) {
        exit(false);
    }

    private void jRadioButtonMenuItemQuantActionPerformed(ActionEvent evt) {
        setNumeric();
    }

    private void jRadioButtonMenuItemSemiQuantActionPerformed(ActionEvent evt) {
        setNumeric();
    }

    /**
     * Shared handler for the quantitative and semi-quantitative menu items. It pushes the mode to
     * every picklist and to the code-input dialog, if one was made, then stores it. SEMIQUANT is 0
     * when numeric and 1 otherwise. A failed save is only printed and does not undo the change on
     * screen.
     */
    private void setNumeric() {
        for (JPanelPicklist picklist : picklists) {
            picklist.setControls(this.isCMF(), this.isNumeric());
        }
        if (dialogTaxonCodeInput != null)
            dialogTaxonCodeInput.setNumeric();
        try { // update LASTVAL
            Lastval.putInt(this.sbdb, "SEMIQUANT", this.isNumeric() ? 0 : 1);
            this.sbdb.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grain-size (CMF) mode is pushed to the overlay, every picklist and every well panel,
     * including detached ones, so they all show the same mode.
     */
    private void jCheckBoxMenuItemGrainSizeActionPerformed(ActionEvent evt) {
        if (parent.getFrameOverlay() != null)
            parent.getFrameOverlay().setCMF(this.isCMF());
        for (JPanelPicklist picklist : picklists) {
            picklist.setControls(this.isCMF(), this.isNumeric());
        }
        for (JPanelWell wellPanel : getWellPanels())
            wellPanel.setCMF(this.isCMF());
    }

    private void jMenuItemOpenOverlayActionPerformed(ActionEvent evt) {
        this.getWellPanel().openOverlay();
    }

    /**
     * The overlay belongs to the parent frame and can be absent, so the limit is only sent when
     * one is open.
     */
    void setOverlayTotaliser() {
        if (parent.getFrameOverlay() != null)
            parent.getFrameOverlay().jPanelOverlay.setTotaliser(picklistTotaliser);
    }

    /**
     * Only one overlay may exist at a time because the parent holds a single FrameOverlay.
     */
    private void jMenuItemNewOverlayActionPerformed(ActionEvent evt) {
        if (parent.getFrameOverlay() != null) {
            JOptionPane.showMessageDialog(this, "An overlay is currently in use.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            DialogOverlay dialog = new DialogOverlay(this, true, this.sbdb, null);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // The dialog leaves overlay null when it is cancelled, so no frame is created in that
            // case.
            if (dialog.overlay != null) {
                FrameOverlay frameOverlay = new FrameOverlay(parent.getAltGC(), parent, this.sbdb, this.getWellPanel().well, this.getWellPanel().getSmpdtl(),
                        dialog.overlay, this.isCMF(), this);
                frameOverlay.setDesignMode();
                parent.setFrameOverlay(frameOverlay);
                // Overlay edits are recorded in the occurrences undo history of the well panel
                // that is selected when the overlay is created.
                frameOverlay.getUndoSupport().addUndoableEditListener(this.getWellPanel().undoManagerOccs);
                // The overlay starts with the current count limit, and 0 means no limit.
                setOverlayTotaliser();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Error creating overlay frame: " + e.getMessage(), this.getTitle(), JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }

    private void jTabbedPaneWellStateChanged(ChangeEvent evt) {
        // Only the selected well keeps its block-properties dialog, so dialogs from hidden tabs do
        // not stay on screen. Every tab component is cast to JPanelWell, so the pane must hold
        // only well panels.
        for (Component c : jTabbedPaneWell.getComponents())
            if (c != jTabbedPaneWell.getSelectedComponent())
                ((JPanelWell) c).hideBlockPropertiesDialog();
        setSchemeChartVersion();
    }

    private void jMenuItemOverlayEditActionPerformed(ActionEvent evt) {
        if (parent.getFrameOverlay() == null) {
            JOptionPane.showMessageDialog(this, "No overlay currently selected.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            DialogOverlay dialog = new DialogOverlay(this, true, this.sbdb, parent.getFrameOverlay().getOverlay());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.overlay != null) {
                // changes have been made
                parent.getFrameOverlay().setVisible(true);
                parent.getFrameOverlay().repaint();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Error: " + e.getMessage(), this.getTitle(), JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }

    private void jMenuItemHelpMenuActionPerformed(ActionEvent evt) {
        parent.openHelp("samples_menu.html");
    }

    private void jMenuItemHelpSamplesActionPerformed(ActionEvent evt) {
        parent.openHelp("samples_samplestab.html");
    }

    private void jMenuItemHelpAnalysesActionPerformed(ActionEvent evt) {
        parent.openHelp("samples_analysestab.html");
    }

    private void jMenuItemHelpOccurrencesActionPerformed(ActionEvent evt) {
        parent.openHelp("samples_occurrencestab.html");
    }

    private void jMenuItemHelpInterpActionPerformed(ActionEvent evt) {
        parent.openHelp("samples_interpretationstab.html");
    }

    private void jMenuItemHelpchartActionPerformed(ActionEvent evt) {
        parent.openHelp("samples_chartstab.html");
    }

    private void jMenuItemHelpSchemesActionPerformed(ActionEvent evt) {
        parent.openHelp("samples_schemestab.html");
    }

    private void jMenuItemHelpPicklistActionPerformed(ActionEvent evt) {
        parent.openHelp("samples_picklisttab.html");
    }

    /**
     * A count limit of 0 means the limit is off, and the menu item works as a toggle on that
     * value. When the limit is on, choosing the item clears it. When it is off, the item asks for
     * a total, with 100 offered as the default.
     */
    private void jCheckBoxMenuItemTotaliserActionPerformed(ActionEvent evt) {
        if (picklistTotaliser == 0) {
            String text = JOptionPane.showInputDialog(this, "Enter analysis total", 100);
            if (text != null) {
                try {
                    // Text that is not a number, or a failed save, lands in the catch block. It
                    // resets the menu item and returns before the taxa count is refreshed. The
                    // value parsed so far may already be stored in picklistTotaliser at that
                    // point.
                    picklistTotaliser = Integer.parseInt(text);
                    jCheckBoxMenuItemTotaliser.setText("Count limit set to: " + picklistTotaliser);
                    if (parent.getFrameOverlay() != null)
                        parent.getFrameOverlay().jPanelOverlay.setTotaliser(picklistTotaliser);
                    Lastval.putInt(this.sbdb, "PICKTOTAL", picklistTotaliser);
                    this.sbdb.commit();
                } catch (Exception ex) {
                    jCheckBoxMenuItemTotaliser.setSelected(false);
                    jCheckBoxMenuItemTotaliser.setText("Set count limit");
                    return;
                }
            } else {
                // A cancelled prompt leaves the limit at 0 and only unticks the item.
                jCheckBoxMenuItemTotaliser.setSelected(false);
            }
            this.getWellPanel().setNTaxaText();
        } else {
            // setSelected(false) is needed because clicking a checkbox item has already flipped
            // its state.
            picklistTotaliser = 0;
            jCheckBoxMenuItemTotaliser.setSelected(false);
            jCheckBoxMenuItemTotaliser.setText("Set count limit");
            if (parent.getFrameOverlay() != null)
                parent.getFrameOverlay().jPanelOverlay.setTotaliser(0);
            ((JPanelWell) jTabbedPaneWell.getSelectedComponent()).setNTaxaText();
            try {
                Lastval.putInt(this.sbdb, "PICKTOTAL", 0);
                this.sbdb.commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void jMenuItemOpenProjectActionPerformed(ActionEvent evt) {
        try {
            // The answer is asked for before the project is chosen. Cancel or closing the prompt
            // aborts; NO keeps the current tabs and adds the project's wells after them.
            int opt = JOptionPane.showConfirmDialog(this, "Clear existing wells?", "Open project", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION)
                return;
            DialogSelectProject dialog = new DialogSelectProject(this, true, sbdb, false, null);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null) {
                if (opt == JOptionPane.YES_OPTION)
                    jTabbedPaneWell.removeAll();
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                for (Iterator<Well> it = sbdb.getWellIterator(dialog.selection.getID()); it.hasNext(); )
                    this.addWellTab(it.next());
                // The cursor is not reset when a well fails to load, because the exception skips
                // this line.
                setCursor(Cursor.getDefaultCursor());
            }
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (java.sql.SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, this.sbdb);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    private void jMenuItemAbnSchemesActionPerformed(ActionEvent evt) {
        DialogAbnSchemes dialog;
        try {
            dialog = new DialogAbnSchemes(this, true, this.sbdb);
            SB.centreDialog(dialog);
            dialog.setVisible(true);
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(this, "Exception loading schemes: " + ex.getMessage(), this.getTitle(), JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }

    private void jMenuItemCreateVoiceRecognitionFileActionPerformed(ActionEvent evt) {
        JOptionPane.showMessageDialog(this, "Not implemented.\nWe have work in progress that can be completed if it will be of use, contact ExampleCorp for details.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
    }

    private void jMenuItemMultiplierActionPerformed(ActionEvent evt) {
        JOptionPane.showMessageDialog(this, "Not implemented.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
    }

    private void jMenuItemHelpHomeActionPerformed(ActionEvent evt) {
        parent.openHelp("samples.html");
    }

    private void jMenuItemPrintAnalysesActionPerformed(ActionEvent evt) {
        JPanelWell panel = (JPanelWell) jTabbedPaneWell.getSelectedComponent();
        List<Smpdtl> smpdtls = panel.getSelectedSmpdtls();
        // A null or empty selection ends here, before any printer dialog appears.
        if (smpdtls == null || smpdtls.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Select one or more analyses", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        boolean ok = job.printDialog();
        if (!ok)
            return;
        PageFormat pf = job.defaultPage();

        try {
            List<LoggingSheet> logSheets = new LinkedList<>();
            for (Smpdtl smpdtl : smpdtls) {
                LoggingSheet logSheet = new LoggingSheet(panel.getWell(), smpdtl, this.sbdb.getUser(), panel.units);
                logSheets.add(logSheet);
                // Without an interpretation there are no comments to attach, but the sheet is
                // still printed.
                if (panel.getInterp() == null)
                    continue;
                for (Biocom comment : panel.getInterp().getComments()) {
                    // A comment belongs to an analysis only when the disc, the sample (top ID) and
                    // the analyst string all match. Only the first match is used.
                    if (comment.getDiscID() == smpdtl.getDiscID() && comment.getTopID() == smpdtl.getSample().getSampID() &&
                            comment.getAnalystString().equals(smpdtl.getAnalyst())) {
                        logSheet.setBSComment(comment.getText());
                        break;
                    }
                }
            }
            // The saved layout preferences are applied before the print panel lays out its pages.
            decodeLogSheetPrefs(logSheets);
            PrintJPanel printPanel = new PrintJPanel(logSheets, pf);
            DialogPrintPreview dialog = new DialogPrintPreview(this, true, logSheets, printPanel, job, pf, this.sbdb);
            dialog.setVisible(true);
            if (dialog.isPrint)
                job.setPrintable(printPanel, dialog.pf);

            try {
                job.print();
            } catch (Exception exp) {
                JOptionPane.showMessageDialog(this, "Problem printing");
                exp.printStackTrace();
            }
        } catch (SQLException | SBException sql) {
            sql.printStackTrace();
        }
    }

    private void jMenuItemViewFilteredOccsActionPerformed(ActionEvent evt) {
        if (getWellPanel().getWell() == null) {
            JOptionPane.showMessageDialog(this, "No well panel selected.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        DialogTaxonWellOccFiltered dialog = new DialogTaxonWellOccFiltered(this, true, getWellPanel().getWell(), getWellPanel().units);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    private void jMenuItemDetachChartActionPerformed(ActionEvent evt) {
        JPanelWell panel = (JPanelWell) jTabbedPaneWell.getSelectedComponent();
        // The instanceof check can only fail when the selection is null, because the cast has
        // already happened.
        if (panel == null || !(panel instanceof JPanelWell))
            JOptionPane.showMessageDialog(this, "No well panel selected.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
        else {
            // detachChartTab returns false when the chart is already detached, so each charts
            // frame is added to the set only once.
            if (!panel.detachChartTab())
                JOptionPane.showMessageDialog(this, "Chart tab already detached for this well", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            else
                chartsFrames.add(panel.chartsFrameDetached);
        }
    }

    private void jMenuItemHelpOverlaysActionPerformed(ActionEvent evt) {
        parent.openHelp("howtouseoverlays.html");
    }

    private void jCheckBoxMenuItemPickAuthorActionPerformed(ActionEvent evt) {
        // These Taxon flags are static, so the change affects how taxa are shown everywhere in the
        // program, not only in this window. The picklists are repainted to show the new text.
        Taxon.includeAuthorInString = jCheckBoxMenuItemPickAuthor.isSelected();
        try {
            Lastval.putInt(this.sbdb, "TAXONAUTH", Taxon.includeAuthorInString ? 1 : 0);
            this.sbdb.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (JPanelPicklist list : picklists)
            list.repaintList();
    }

    private void jCheckBoxMenuItemPickCatActionPerformed(ActionEvent evt) {
        Taxon.includeCategoryInString = jCheckBoxMenuItemPickCat.isSelected();
        try {
            Lastval.putInt(this.sbdb, "TAXONCAT", Taxon.includeCategoryInString ? 1 : 0);
            this.sbdb.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (JPanelPicklist list : picklists)
            list.repaintList();
    }

    private void jRadioButtonMenuItemLoggingActionPerformed(ActionEvent evt) {
        setLogging(true);
    }

    private void jRadioButtonMenuItemBrowsingActionPerformed(ActionEvent evt) {
        setLogging(false);
    }

    private void jRadioButtonMenuItemPickHorizActionPerformed(ActionEvent evt) {
        // Layout 1 is horizontal and 0 is vertical, matching the two menu items. Nothing happens
        // when no picklist tab is selected.
        JPanelPicklist picklist = this.getSelectedPicklist(null);
        if (picklist != null)
            picklist.setListLayout(1);
    }

    private void jRadioButtonMenuItemPickVertActionPerformed(ActionEvent evt) {
        JPanelPicklist picklist = this.getSelectedPicklist(null);
        if (picklist != null)
            picklist.setListLayout(0);
    }

    private void jRadioButtonMenuItemWellNamesActionPerformed(ActionEvent evt) {
        setWellTabTitles(true);
    }

    private void jRadioButtonMenuItemWellCodesActionPerformed(ActionEvent evt) {
        setWellTabTitles(false);
    }

    private void jMenuItemPrintImgGalActionPerformed(ActionEvent evt) {
        JPanelWell panel = (JPanelWell) jTabbedPaneWell.getSelectedComponent();
        try {
            panel.exportImageGallery(this, false);
        } catch (Exception e) {
            SbugsExceptionHandler.showStackError(e);
        }
    }

    private void jMenuItemExportVectorActionPerformed(ActionEvent evt) {
        JPanelWell panel = (JPanelWell) jTabbedPaneWell.getSelectedComponent();
        panel.saveChart(true);
    }

    private void jMenuItemExportRastorActionPerformed(ActionEvent evt) {
        JPanelWell panel = (JPanelWell) jTabbedPaneWell.getSelectedComponent();
        panel.saveChart(false);
    }

    private void jMenuItemExportChartHelpActionPerformed(ActionEvent evt) {
        parent.openHelp("charts_export.html");
    }

    private void jMenuItemPrintSchemeActionPerformed(ActionEvent evt) {
        Chart chart = schemeChartJPanel.chart;
        if (chart == null) {
            JOptionPane.showMessageDialog(this, "Scheme chart not created", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        ChartExporter.printChart(chart, this, sbdb, SbugsLicense.isDemoLicense());
    }

    private void jCheckBoxMenuItemPickCodeActionPerformed(ActionEvent evt) {
        Taxon.includeAlphaInString = jCheckBoxMenuItemPickCode.isSelected();
        try {
            Lastval.putInt(this.sbdb, "TAXONALPHA", Taxon.includeAlphaInString ? 1 : 0);
            this.sbdb.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (JPanelPicklist list : picklists)
            list.repaintList();
    }

    /**
     * Created once on first use and reused afterwards, so setNumeric can keep it in step while it
     * exists.
     */
    DialogTaxonCodeInput dialogTaxonCodeInput = null;

    private void jMenuItemNumericCodeActionPerformed(ActionEvent evt) {
        if (dialogTaxonCodeInput == null) {
            dialogTaxonCodeInput = new DialogTaxonCodeInput(this, false, sbdb);
            dialogTaxonCodeInput.setLocationRelativeTo(jTabbedPaneSchemes);
            dialogTaxonCodeInput.setVisible(true);
        } else if (!dialogTaxonCodeInput.isVisible()) {
            dialogTaxonCodeInput.refreshDict();
            dialogTaxonCodeInput.setVisible(true);
        }
    }

    private void jMenuItemPicklistNewActionPerformed(ActionEvent evt) {
        // No more than 10 picklists may be open at once.
        if (picklists.size() == 10) {
            JOptionPane.showMessageDialog(this, "You cannot open any more picklists.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        String s = null;
        // The prompt repeats until it gets a title that is not empty and not used by another tab.
        // Cancel ends it without making a picklist.
        while (true) {
            s = JOptionPane.showInputDialog(this, "Enter picklist title: ", "New picklist", JOptionPane.QUESTION_MESSAGE);
            if (s == null)
                return;
            if (!s.isEmpty()) {
                if (s.length() > 25)
                    s = s.substring(0, 24);
                boolean found = false;
                // Titles are compared against every tab in jTabbedPaneSchemes, not only the
                // picklists.
                for (int i = 0; i < jTabbedPaneSchemes.getComponentCount(); i++)
                    if (s.equals(jTabbedPaneSchemes.getTitleAt(i))) {
                        JOptionPane.showMessageDialog(this, "That title is in use.", "New picklist", JOptionPane.WARNING_MESSAGE);
                        found = true;
                    }
                if (!found)
                    break;
            }
        }
        this.addPicklist(s, 0);
    }

    private void jMenuItemPicklistRemoveActionPerformed(ActionEvent evt) {
        JPanelPicklist picklist = getSelectedPicklist();
        if (picklist == null) {
            JOptionPane.showMessageDialog(this, "Select a picklist", "Remove picklist", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // At least one picklist must remain open.
        if (picklists.size() == 1) {
            JOptionPane.showMessageDialog(this, "You cannot remove the last picklist", "Remove picklist", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Listeners are detached first so the removed picklist no longer receives taxon-selection
        // events.
        picklist.removeAllTaxonSelectionListeners();
        jTabbedPaneSchemes.remove(picklist);
        picklists.remove(picklist);
    }
}
