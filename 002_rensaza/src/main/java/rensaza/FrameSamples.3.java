package rensaza;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;

import ixtenix.core.BlockTemplate;
import ixtenix.core.BlockType;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartFactory;
import ixtenix.core.ChartProperties;
import ixtenix.core.ChartTemplate;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SchemeBlock;
import ixtenix.panel.PanelFactory;
import ixtenix.panel.PanelType;
import ixtenix.panel.SBPanel;

import rensaza.chart.DialogChartFont;
import rensaza.userconnect.SbugsLicense;
import model2_1.IGDScheme;
import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Taxon;
import model2_1.TxGroup;
import model2_1.Well;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

public class FrameSamples extends SBFrame {
    final SBdb sbdb;
    final FrameRensaza parent;
    private final ChartJPanel schemeChartJPanel = new ChartJPanel(new Chart());
    private float schemeZoom = 1.0f;
    private final List<JPanelPicklist> picklists = new LinkedList<>();
    List<FrameWellDetached> wellFrames= new LinkedList<>();
    HashSet<FrameWellChartsDetached> chartsFrames=new HashSet<>();
    private JTabbedPaneWell jTabbedPaneWell;
    private boolean restrictPicklistToSelectedSamples;
    private JPanel jPanelScheme;
    private JScrollPane jScrollPaneSchemeChart;
    private JTabbedPane jTabbedPaneSchemes;
    private void jButtonSchemeZoomOutActionPerformed(ActionEvent evt) {
        // Each zoom step scales by 1.5, so one zoom out followed by one zoom in returns to roughly
        // the same size, apart from float rounding.
        schemeZoom /= 1.5;
        setSchemeScrollPaneSize();
    }
    private void jButtonSchemeZoomInActionPerformed(ActionEvent evt) {
        schemeZoom *= 1.5;
        setSchemeScrollPaneSize();
    }
    private void jButtonSchemePanelProperitesActionPerformed(ActionEvent evt)  {
        // assume only one Scheme block, or we don't know which to open
        SchemeBlock block = null;
        for (ChartBlock b : schemeChartJPanel.chart.getBlocks()) {
            if (b instanceof SchemeBlock) {
                    block = (SchemeBlock) b;
                    break;
            }
        }
        if(block != null) {
            DialogChartFont dialog = new DialogChartFont(this,
                    true, schemeChartJPanel.chart.getProperties(), sbdb, block,
                    false, true, true,false);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                ((JScrollPaneChart) jScrollPaneSchemeChart).refreshView();
                try {
                    writeSchemeChartPref();
                } catch (SQLException sql) {
                    FrameRensaza.showStackError("SQL Error", sql, sbdb);
                }
            }
        }
    }
    private void jButtonSelectSchemePanelActionPerformed(ActionEvent evt) {
        // Picking a new template clears every block, so the prompt appears only when more than one
        // scheme block exists and something beyond the template's own panels would be lost.
        if(schemeChartJPanel.chart.getnBlocks(BlockType.SCHEME) > 1) {
            int opt = JOptionPane.showConfirmDialog(this,
                    "Panels not belonging to scheme template will be lost. Continue?",
                    getTitle(), JOptionPane.YES_NO_OPTION);
            if(opt != JOptionPane.YES_OPTION) return;
        }
        DialogChartTemplates dialog = new DialogChartTemplates(this, true, sbdb, parent.getChartManager(),
                BlockType.SCHEME, null, null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if(dialog.selection != null && dialog.selection.size() == 1 && dialog.selection.get(0) instanceof BlockTemplate) {
            BlockTemplate templ = (BlockTemplate) dialog.selection.get(0);
            ChartTemplate.BlockOcc bOcc;
            // An empty chart gives a null occurrence and the block is built with default
            // properties; otherwise the new block takes the properties of the block at index 0,
            // which is about to be removed.
            if (schemeChartJPanel.chart.getBlocks().isEmpty())
                bOcc = null;
            else
                // inherit properties from first block (at index 0)
                bOcc = new ChartTemplate.BlockOcc(templ.getID(), 0, 0, 0,
                    schemeChartJPanel.chart.getBlocks().get(0).getProperties(), null);
            setSchemeBlock(templ, bOcc);
        }
        // This runs even when the dialog was cancelled or returned a non-template selection, so
        // the version is set, the view refreshed and the preferences written on every exit from
        // the dialog.
        setSchemeChartVersion();
        ((JScrollPaneChart) jScrollPaneSchemeChart).refreshView();
        try {
            writeSchemeChartPref();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }
    private void setSchemeBlock(BlockTemplate templ, ChartTemplate.BlockOcc occ) {
        // allows only one scheme block
        // clear existing scheme block
        for (ChartBlock b : schemeChartJPanel.chart.getBlocks()) {
            if (b instanceof SchemeBlock) {
                if (b.getTemplate() != null) {
                    if(b.getTemplate() == templ) {
                        JOptionPane.showMessageDialog(this, "This template is already open.",
                                getTitle(), JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                }
            }
            // Every block is removed, not only scheme blocks, unless a SchemeBlock already uses
            // this exact template, in which case the method returns at once and nothing is removed
            // or added. The list is modified while the for-each walks it, so the shown code
            // depends on the list returned by getBlocks() tolerating removal during iteration.
            schemeChartJPanel.chart.removeBlock(b);
        }
        try {
            // A SQL or SB failure here is only reported, so the chart can be left with no blocks
            // at all once the loop above has cleared it.
            schemeChartJPanel.chart.addBlock(ChartFactory.createBlock(sbdb, templ, occ));
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
    }
    /**
     * Add scheme to chart tab and scroll vertically to the oldest dating.
     * If the upper or lower age limit of the scheme panel(s) extend beyond
     * the chart limit, prompt to extend the limits.
     * @param scheme
     * @throws SQLException
     * @throws SBException
     */
    void addChartScheme(IGDScheme scheme) throws SQLException, SBException {
        List<PanelTemplate> panels = new ArrayList<>();
        PanelType type = PanelType.getSchemeType(scheme.getIGDType());
        int schemeID = scheme.getID();
        PanelType pTypes[];
        // A SEQUENCE scheme is plotted with two panels, one SEQUENCE and one SURFACE, so the
        // template search below runs once for each type.
        if(type == PanelType.SEQUENCE) pTypes = new PanelType[]{PanelType.SEQUENCE, PanelType.SURFACE};
        else pTypes = new PanelType[]{type};
        for(PanelType pType: pTypes) {
            boolean schemeAdded = false;
            ArrayList<PanelTemplate> candidates = new ArrayList<>();
            // scan panel templates for match to format and scheme
            for (PanelTemplate panel : parent.getChartManager().getPanels(pType, 0 /*global only*/, true)) {
                int panelSchemeID = panel.getProperties().getIGDSchemeID();
                if (panelSchemeID == schemeID) {
                    // found existing, add to candidates
                    candidates.add(panel);
                }
            }
            // choose candidate template
            if (candidates.size() > 0) {
                if (candidates.size() == 1) {
                    // only one option so accept
                    panels.add(candidates.get(0));
                } else {
                    // pick from multiple options
                    DialogList dialog = new DialogList(this, true, "Select Panel Template", sbdb, candidates, true, false);
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);
                    if (dialog.selection != null) {
                        panels.add((PanelTemplate) dialog.selection);
                    }
                }
                // Candidates existing counts as handled even when the selection dialog was
                // cancelled, so in that case no panel is added for this type and no new template
                // is offered.
                schemeAdded = true;
            }
            if (!schemeAdded) {
                // check can create Scheme Panel global resource 
                if (!SBRestrictable.canWrite(sbdb)) {
                    JOptionPane.showMessageDialog(this, "No global panel template for scheme '" + scheme +
                                    "'.\nYou do not have permission to create one.",
                            getTitle(), JOptionPane.WARNING_MESSAGE);
                    // Returning here also drops any panel already chosen for an earlier type, such
                    // as the SEQUENCE panel when the SURFACE template is missing.
                    return;
                }
                int opt = JOptionPane.showConfirmDialog(this,
                        "No global panel template for scheme '" + scheme + "'.\nDo you want to create one?",
                        getTitle(), JOptionPane.YES_NO_OPTION);
                if (opt == JOptionPane.YES_OPTION) {
                    // create new scheme panel template
                    String comments = "Samples & Interpretations";
                    try {
                        panels.add(parent.getChartManager().addPanelTemplate(pType, scheme.toString(), comments, 0 /*global*/,
                                        null /*default format*/, scheme, true));
                    } catch (SBPermissionException pe) {
                        JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                }
            }
        }
        // Panels are always added to the scheme block that has no template. A templated scheme
        // block holds the panels set by its template and is left alone.
        SchemeBlock untemplated = null;
        // get untemplated scheme block if it exists
        for(ChartBlock block: schemeChartJPanel.chart.getBlocks()) {
            if(block instanceof SchemeBlock && block.getTemplate() == null) {
                untemplated = (SchemeBlock) block;
                break;
            }
        }
        if(untemplated == null) {
            // The loop does not break, so when several templated scheme blocks exist the
            // properties come from the last one found.
            for(ChartBlock existing: schemeChartJPanel.chart.getBlocks()) {
            if (existing instanceof SchemeBlock && existing.getTemplate() != null) {
                // copy properties from existing scheme block
                untemplated = new SchemeBlock(existing.getProp());
            }
            }
            if(untemplated == null) untemplated = new SchemeBlock();
            schemeChartJPanel.chart.addBlock(untemplated);
        }
        // An iterator is used so that templates already plotted can be removed from the list while
        // it is walked. The match is by template ID against each existing panel's template ID.
        ListIterator<PanelTemplate> lit = panels.listIterator();
        while(lit.hasNext()) {
            PanelTemplate templ = lit.next();
            for (SBPanel p : untemplated.getPanels()) {
                if (p.getTemplateID().intValue() == templ.getID()) {
                    JOptionPane.showMessageDialog(this, "'" + templ.getName() + "' is already plotted.", getTitle(),
                            JOptionPane.WARNING_MESSAGE);
                    lit.remove();
                    break;
                }
            }
        }
        // Nothing new to plot. This also covers every prompt above having been declined or
        // cancelled.
        if(panels.isEmpty()) return;
        // check min/max age are consistent with existing range
        float minAge = (float) scheme.getMinAge();
        float maxAge = (float) scheme.getMaxAge();
        // The prompt appears only when the scheme's range reaches past the block's current limits.
        // If the user declines, the panels are still added with the old limits. For example, block
        // limits 10-50 Ma and a scheme of 5-40 Ma give the prompt "Expand age range to 5.0 - 40.0
        // Ma?".
        if(untemplated.getProp().getMin() > minAge || untemplated.getProp().getMax() < maxAge) {
            int opt = JOptionPane.showConfirmDialog(this, "Expand age range to "+minAge+" - "+maxAge+" Ma?", "Plot Schemes", JOptionPane.YES_NO_OPTION);
            if(opt == JOptionPane.YES_OPTION) {
                untemplated.getProp().setLimits(minAge, maxAge);
            }
        }
        try {
            for (PanelTemplate templ : panels) {
                untemplated.addPanel(PanelFactory.createPanel(untemplated, templ, null));
            }
            schemeChartJPanel.chart.setData();
        } catch (SQLException|SBException sql) {
            FrameRensaza.showStackError("Error", sql, sbdb);
        } catch (IOException e) {
            StackError.showStackError("Error", e);
        }
        // update panel location in chart
        schemeChartJPanel.chart.calcChartSize();
        setSchemeScrollPaneSize();
        // scroll to oldest panel
        Point2D p = schemeChartJPanel.chart.getSchemeOrigin(scheme);
        Point p2=schemeChartJPanel.getPosition(p);
        Rectangle visible = schemeChartJPanel.getVisibleRect();
        // The rectangle starts at the scheme origin and has the size of the current viewport, so
        // the origin ends up at the top-left of the visible area when scrolling allows it.
        Rectangle r = new Rectangle(p2.x, p2.y, visible.width, visible.height);
        schemeChartJPanel.scrollRectToVisible(r);
        jTabbedPaneSchemes.setSelectedComponent(jPanelScheme);
    }
    private void setSchemeScrollPaneSize(){
        schemeChartJPanel.setSize(schemeZoom);
        schemeChartJPanel.revalidate();
        schemeChartJPanel.repaint();
    }
    private void jMenuItemTableOptionsActionPerformed(ActionEvent evt) {
        TableModelSB model = getWellPanel().getSelectedTable();
        LinkedList<TablePair> tables =new LinkedList<>();
        if (model != null) {
            for(JPanelWell wellPanel: getWellPanels()) {
                LinkedList<TablePair> tablePairs = wellPanel.getTablePair(model);
                if (tablePairs != null && !tablePairs.isEmpty())
                    tables.addAll(tablePairs);
            }
        }
        if (tables.isEmpty()) {
            return;
        }
        DialogTableOptions dialog = new DialogTableOptions(this, true, tables);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }
    void insertWell(JPanelPicklist list) {
        final JPanelPicklist picklist = getSelectedPicklist(list);
        Well well = null;
        JPanelWell wellPanel = getWellPanel();
        if (wellPanel != null) {
            well = wellPanel.getWell();
        }
        final DialogWellDisc dialog = new DialogWellDisc(this, true, sbdb, well, false);
        dialog.setLocationRelativeTo(this);
        dialog.setAlwaysOnTop(true);
        dialog.setVisible(true);
        if(dialog.isOK) {
            // Depth restriction is offered only when the well open in the current panel is among
            // the wells chosen in the dialog.
            if (well != null && dialog.wells.contains(well)) {
                try {
                    Sample topSample = getWellPanel().getSelectedTopSample();
                    Sample baseSample = getWellPanel().getSelectedBaseSample();
                    // When the same sample is selected as top and base, it is treated as a
                    // top-only bound.
                    if(baseSample == topSample) baseSample = null;
                    if (topSample != null | baseSample != null) {
                        int opt = JOptionPane.showConfirmDialog(this,
                                "Restrict to depth range: " +
                                        (topSample != null ? " >= " + topSample.getDepth(getWellPanel().units) : "") +
                                        (baseSample != null ? " <= " + baseSample.getDepth(getWellPanel().units) : "") + "?",
                                getTitle(), JOptionPane.YES_NO_OPTION);
                        // Closing the dialog returns CLOSED_OPTION rather than NO, which falls
                        // through to the else branch and keeps the restriction on.
                        if (opt == JOptionPane.NO_OPTION) {
                            baseSample = null;
                            topSample = null;
                            restrictPicklistToSelectedSamples = false;
                        } else restrictPicklistToSelectedSamples = true;
                    }
                } catch (SBException|SQLException sbe) {
                    sbe.printStackTrace();
                }
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The taxa query is deferred to a later event so the wait cursor can be painted before
            // the work starts. The work still runs on the event thread, so the UI does not respond
            // until it finishes.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<Taxon> wellTaxa = new LinkedList<>();
                        for(Well well: dialog.wells) {
                            // The selection is read again here rather than taken from the values
                            // above, and the restriction applies only to the well shown in the
                            // current panel.
                            if (getWellPanel() != null && getWellPanel().getWell() == well && restrictPicklistToSelectedSamples) {
                                Sample topSample = getWellPanel().getSelectedTopSample();
                                Sample baseSample = getWellPanel().getSelectedBaseSample();
                                if (baseSample == topSample) baseSample = null;
                                wellTaxa.addAll(sbdb.getWellTaxa(well, dialog.discID, dialog.analyst, topSample, baseSample));
                            } else wellTaxa.addAll(sbdb.getWellTaxa(well, dialog.discID, dialog.analyst));
                        }
                        picklist.setTaxa(wellTaxa);
                        // Inserting taxa changes the picklist's contents, so a tab still titled
                        // with the group name is renamed "Picklist". The title comes from the
                        // currently selected tab, which is taken to be this picklist.
                        if (picklist.getGroupID() > 0) {
                            TxGroup group = sbdb.getTxGroup(picklist.getGroupID());
                            if (group != null && (jTabbedPaneSchemes.getTitleAt(jTabbedPaneSchemes.getSelectedIndex()).equals(group.getName())))
                                jTabbedPaneSchemes.setTitleAt(jTabbedPaneSchemes.getSelectedIndex(), "Picklist");
                        }
                    } catch (Exception e) {
                        StackError.showStackError("Error inserting into picklist", e);
                    } finally {
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }
            });
        }
        // Toggling always-on-top brings this frame back in front after the modal dialog closes.
        setAlwaysOnTop(true);
        setAlwaysOnTop(false);
    }
    private void jMenuItemInsertWellOutcropActionPerformed(ActionEvent evt) {
        insertWell(null);
    }
    void setPicklistGroupTitle(TxGroup group) {
        // set title of all picklists with same group ID to group name
        Component component[] = jTabbedPaneSchemes.getComponents();
        // The index of each component is used as a tab index. This holds only if every component
        // of the tabbed pane is a tab.
        for(int i=0; i<component.length; i++) {
            if (component[i] instanceof JPanelPicklist) {
                JPanelPicklist pl = (JPanelPicklist) component[i];
                if (pl.getGroupID() == group.getID()) {
                    jTabbedPaneSchemes.setTitleAt(i, group.getName());
                }
            }
        }
    }
    private void jMenuItemInsertGroupActionPerformed(ActionEvent evt) {
        if(getSelectedPicklist() != null) {
            getSelectedPicklist().insertGroup();
        } else
            JOptionPane.showMessageDialog(this, "Select a picklist", "Add to Picklist",
                    JOptionPane.WARNING_MESSAGE);
    }
    void renamePicklist(JPanelPicklist caller, String name) {
        Component component[] = jTabbedPaneSchemes.getComponents();
        for(int i=0; i<component.length; i++) {
            if (component[i] instanceof JPanelPicklist) {
                JPanelPicklist pl = (JPanelPicklist) component[i];
                if (pl == caller) {
                    jTabbedPaneSchemes.setTitleAt(i, name);
                    return;
                }
            }
        }
    }
    private void jMenuItemInsertTaxaActionPerformed(ActionEvent evt) {
        JPanelPicklist picklist = getSelectedPicklist();
        if (picklist == null) {
            JOptionPane.showMessageDialog(this, "No picklist selected!", "Add to picklist", JOptionPane.WARNING_MESSAGE);
            return;
        }
        picklist.addTaxonPick();
    }
    /** Close the frame, asking about unsaved picklists unless forced */
    void exit(final boolean force) {
        int nUnsaved = 0;
        for (JPanelPicklist picklist : picklists)
            if (picklist.isUnsaved()) nUnsaved++;
        if (!force && nUnsaved > 0) {
            String msg = nUnsaved + (nUnsaved > 1 ? " picklists are" : " picklist is") +
                    " unsaved. Exit without saving?";
            if (JOptionPane.showConfirmDialog(this, msg, "Exit", JOptionPane.YES_NO_OPTION) !=
                    JOptionPane.YES_OPTION)
                return;
        }
        // Detached frames are closed before the session is encoded and the frame disposed. Column
        // widths are stored first so that encodeSession can include them.
        for(FrameWellChartsDetached chartsFrame: chartsFrames) {
            chartsFrame.exit();
        }
        for(FrameWellDetached frame: wellFrames) {
            frame.dispose();
        }
        if (getWellPanel() != null)
            getWellPanel().putTableColumnWidths();
        encodeSession();
        dispose();
    }
    private void jMenuItemExitActionPerformed(ActionEvent evt) {
        exit(false);
    }
    private LinkedList<JPanelWell> getWellPanels() {
        LinkedList<JPanelWell> wellPanels=new LinkedList<>();
        for(Component c: jTabbedPaneWell.getComponents()) {
            if(c instanceof JPanelWell)
                wellPanels.add((JPanelWell) c);
        }
        return wellPanels;
    }
    /** Update properties for chart block templates */
    void updateChartProperties(final int blockTemplateID, final ChartProperties updatedProperties) {
        // Every well panel is updated off the event thread. An error stops the remaining panels
        // from being updated, which is why the messages warn that some tabs may be left unchanged.
        SwingWorker task = new SwingWorker() {
            @Override
            protected Object doInBackground() {
                try {
                    for(JPanelWell wellPanel: getWellPanels()) {
                        wellPanel.updateChartProperties(blockTemplateID, updatedProperties);
                    }
                } catch (SQLException sql) {
                    FrameRensaza.showStackError("SQL Error - some tabs may not be updated", sql, sbdb);
                } catch (SBException|IOException sbe) {
                    StackError.showStackError("Error - some tabs may not be updated", sbe);
                }
                return null;
            }
        };
        task.execute();
    }
    private void jMenuItemParseSampleActionPerformed(ActionEvent evt) {
        JOptionPane.showMessageDialog(this, "Not implemented - dialog for illustration only.\n" +
                "We have work in progress that can be completed if it will be of use, contact Northwind Labs for details.",
                getTitle(), JOptionPane.WARNING_MESSAGE);
        DialogParseSample dialog= new DialogParseSample(this, true);
        dialog.setVisible(true);
    }
    private void jMenuItemClearActionPerformed(ActionEvent evt) {
        if(getSelectedPicklist() != null) getSelectedPicklist().clear();
    }
    private void jMenuItemClearSelectionActionPerformed(ActionEvent evt) {
        if(getSelectedPicklist() != null) getSelectedPicklist().clearSelection();
    }
    private void jMenuItemSaveAsGroupActionPerformed(ActionEvent evt) {
        if(getSelectedPicklist() == null) {
            JOptionPane.showMessageDialog(this, "Select a picklist", "Save as group", JOptionPane.WARNING_MESSAGE);
            return;
        }
        getSelectedPicklist().saveAsGroup();
    }
    private void jMenuItemPrintChartActionPerformed(ActionEvent evt) {
        getWellPanel().printChart();
    }

    private void jMenuItemSelectWellActionPerformed(ActionEvent evt) {
        try {
            // A lost licence closes this frame without the unsaved-picklist check that exit
            // performs.
            if (!SbugsLicense.checkRLMlicense()) {
                JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", 
                        "StrataBugs", JOptionPane.ERROR_MESSAGE);
                dispose();
                return;
            }
            int opt = JOptionPane.showConfirmDialog(this, "Clear existing wells?", "Open Well",
                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // A return value of -1 is CLOSED_OPTION, meaning the dialog was closed without
            // choosing, and is treated the same as cancel.
            if (opt == JOptionPane.CANCEL_OPTION || opt == -1)
                return;
            DialogSelectWell dialog = new DialogSelectWell(this, true, sbdb, true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                if (opt == JOptionPane.YES_OPTION) {
                    // Charts, overlay servers and picklist listeners are released before the tabs
                    // are closed, so that closed panels no longer receive taxon selection events.
                    for (JPanelWell wellPanel : getWellPanels()) {
                        wellPanel.removeChart();
                        wellPanel.closeOverlayServer();
                    }
                    removeAllPicklistListeners();
                    jTabbedPaneWell.closeAllTabs();
                }
                for (Well well : dialog.selection) {
                    addWellTab(well);
                }
                // Taxon selection listeners are notified again so the newly added well tabs pick
                // up the current picklist selection.
                if (getSelectedPicklist() != null)
                    getSelectedPicklist().notifyTaxonSelectionListeners();
            }
        } catch (Exception e) {
            StackError.showStackError("Error opening well tab", e);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }
    private void formWindowGainedFocus(WindowEvent evt) {
    }
    private void formWindowLostFocus(WindowEvent evt) {
    }
    private void jMenuItemRemoveWellActionPerformed(ActionEvent evt) {
        Component c=jTabbedPaneWell.getSelectedComponent();
        if(c instanceof JPanelWell)
            removeTaxonSelectionListener(((JPanelWell)c).tableModelAnalyses);
        jTabbedPaneWell.closeTabAt(jTabbedPaneWell.getSelectedIndex(), false);
    }
}
