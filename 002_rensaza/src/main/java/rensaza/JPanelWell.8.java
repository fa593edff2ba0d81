package rensaza;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellEditor;
import javax.swing.undo.UndoManager;
import ixtenix.core.ChartTemplateBase;
import rensaza.userconnect.SbugsExceptionHandler;

import model2_1.AbnScheme;
import model2_1.IGDScheme;
import model2_1.IGDUnitBase;
import model2_1.InterpHdr;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SampleType;
import model2_1.Smpdtl;
import model2_1.Surface;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.Well;
import model2_1.WellInterp;
import model2_1.WsWell;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

public class JPanelWell extends JPanel implements Observer {

    final FrameSamples parent;
    final Well well;
    private final SBdb sbdb;
    FrameWellChartsDetached chartsFrameDetached = null;
    boolean inStartup = true;
    private final TableModelSamples tableModelSamples = new TableModelSamples(false);
    final TableModelOccurence tableModelOcc = new TableModelOccurence();
    final TableModelAnalyses tableModelAnalyses = new TableModelAnalyses();
    final UndoManager undoManagerOccs;
    final JPanelWellInterp jPanelInterpretations;
    private final JPanelCharts jPanelCharts;
    private int insertPrevLookback = 0;
    private static String insertPrevButtonLabel;
    private JButton jButtonOccInsertPrev;
    private JButton jButtonOccRedo;
    private JButton jButtonOccUndo;
    private JLabel jLabelSamples;
    private JPanel jPanelAnalyses;
    private JPanel jPanelOccurences;
    private JPanel jPanelSamples;
    private JPanel jPanelTotals;
    private JTabbedPane jTabbedPaneSampleData;
    private JTable jTableAnalyses;
    private JTable jTableOccurrences;
    private JTable jTableSamples;
    private JTextArea jTextAreaComments;
    HashMap<String, TotalLabel> totalLabels;

    private class UndoAction extends AbstractAction {

        private boolean undo;

        UndoAction(boolean undo) {
            this.undo = undo;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (jTabbedPaneSampleData.getSelectedComponent() == jPanelCharts) {
                new UndoRedoAction(undo, jPanelCharts).actionPerformed(e);
            } else if (jTabbedPaneSampleData.getSelectedComponent() == jPanelOccurences) {
                new UndoOccsAction(undo).actionPerformed(e);
            }
        }
    }

    private class UndoOccsAction extends AbstractAction {

        private boolean undo;

        public UndoOccsAction(boolean undo) {
            this.undo = undo;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (undo) {
                undoRedoOccs(true);
            } else {
                undoRedoOccs(false);
            }
        }
    }

    /**
     * An open cell edit is committed first, so its pending change goes into the undo history
     * before undo or redo runs.
     */
    private void undoRedoOccs(boolean undo) {
        stopCellEditor();
        if (undo && undoManagerOccs.canUndo()
                || !undo && undoManagerOccs.canRedo()) {
            if (undo) {
                undoManagerOccs.undo();
            } else {
                undoManagerOccs.redo();
            }
            tableModelOcc.fireTableDataChanged();
            // Observers of the analysis are notified after the table refresh, so other views
            // follow the restored occurrences.
            tableModelOcc.smpdtl.notifyObservers();
            setUndoTooltips();
        } else {
            // When there is nothing to undo or redo, the action only beeps and leaves the tooltips
            // unchanged.
            getToolkit().beep();
        }
    }

    private void setUndoTooltips() {
        String modifier = "Ctrl";
        if (FrameRensaza.isMacPlatform()) {
            // Code point 8984 is the Mac command-key symbol, shown in place of "Ctrl".
            char appleCmd = (char) 8984;
            modifier = "" + appleCmd;
        }
        jButtonOccUndo.setToolTipText(undoManagerOccs.getUndoPresentationName() + " (" + modifier + " + Z)");
        jButtonOccRedo.setToolTipText(undoManagerOccs.getRedoPresentationName() + " (" + modifier + " + Shift + Z)");
    }

    /**
     * Builds a separate workspace copy that holds only this well and the given analyses, then
     * writes it to file. A permission failure is shown as a warning, and an I/O failure as a stack
     * trace.
     */
    private void exportSmpdtlXML(File file, List<Smpdtl> dtls) throws SQLException, SBException {
        SBdb ws = new SBdb(sbdb);
        WsWell wsWell = ws.addWellToWorkspace(well);
        wsWell.fillAnalyses(dtls, true);
        // The modifier and creator users are added only when their ID is positive and the
        // workspace does not already hold them.
        if (ws.getUser(well.getHeader().getModifier()) == null && well.getHeader().getModifier() > 0) {
            ws.fillUser(sbdb, well.getHeader().getModifier());
        }
        if (ws.getUser(well.getHeader().getCreator()) == null && well.getHeader().getCreator() > 0) {
            ws.fillUser(sbdb, well.getHeader().getCreator());
        }
        Set<Integer> dTypes = new HashSet<Integer>();
        dTypes.add(6);
        dTypes.add(2);
        dTypes.add(4);
        dTypes.add(8);
        try {
            SbugsIO.saveSBGfile(sbdb, null, ws, file, parent, dTypes);
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), "Export Analyses", JOptionPane.WARNING_MESSAGE);
        } catch (IOException e) {
            StackError.showStackError("Error writing file", e);
        }
    }

    Sample getSelectedSample() throws SQLException, SBException {
        Sample sample = null;
        if (jTableSamples.getSelectedRowCount() > 0) {
            sample = tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(jTableSamples.getSelectedRows()[0]));
        }
        return sample;
    }

    Sample getSelectedTopSample() throws SQLException, SBException {
        if (jTableSamples.getSelectedRowCount() > 0) {
            return tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(jTableSamples.getSelectedRows()[0]));
        }
        return null;
    }

    /**
     * Returns the last selected view row, mapped to the model. This can differ from the top sample
     * when the table is sorted.
     */
    Sample getSelectedBaseSample() throws SQLException, SBException {
        if (jTableSamples.getSelectedRowCount() > 0) {
            return tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(jTableSamples.getSelectedRows()[jTableSamples.getSelectedRowCount() - 1]));
        }
        return null;
    }

    void clearSampleSelection() {
        jTableSamples.clearSelection();
    }

    void setSamplesInterp(WellInterp wellInterp) throws SQLException, SBException {
        tableModelSamples.setInterp(well, wellInterp, sbdb);
        jTableSamples.setToolTipText(null);
        jTextAreaComments.setToolTipText("Biostratigraphic Comments - "
                + wellInterp.getHeader().toString());
    }

    void setVersion(WellInterp wellInterp, Object caller) throws SQLException, SBException {
        setSamplesInterp(wellInterp);
        // Callers are skipped so that the panel which started the version change is not called
        // back, which would otherwise cause a loop.
        if (jPanelCharts != null && !(caller instanceof JPanelCharts.JPanelChartsVersionItemListener)) {
            jPanelCharts.setInterp(wellInterp);
        }
        if (jPanelInterpretations != null && caller != jPanelInterpretations) {
            jPanelInterpretations.setVersion(wellInterp.getHeader(), true);
        }
        parent.setSchemeChartVersion(well, wellInterp.getHeader().getInterpID());
        // The parent's tab title is not updated during startup.
        if (!inStartup) {
            parent.setTabVersion(this, wellInterp.getHeader());
        }
    }

    void setVersion(InterpHdr header) throws SQLException, SBException {
        jPanelInterpretations.setVersion(header, false);
    }

    void addZone(int igdType, IGDUnitBase unit, IGDScheme scheme) {
        jPanelInterpretations.addZone(igdType, unit, scheme);
    }

    void addEvent(SBEvent event, SBEvent.EventType evType) {
        jPanelInterpretations.addEvent(event, evType);
    }

    void addSQPick(Surface surface) {
        jPanelInterpretations.addSQPick(surface);
    }

    void setSelectedSample(Sample sample) throws SQLException, SBException {
        int index = tableModelSamples.getSamples().indexOf(sample);
        if (index >= 0) {
            index = jTableSamples.convertRowIndexToView(index);
            jTableSamples.setRowSelectionInterval(index, index);
            jTableSamples.scrollRectToVisible(jTableSamples.getCellRect(index, 0, true));
        }
    }

    void clearPicklistHighlighting() {
        Iterator<JPanelPicklist> it = parent.getPicklists().iterator();
        // Clearing the maps removes every highlight, because the maps are what the picklists paint
        // from.
        while (it.hasNext()) {
            JPanelPicklist picklist = it.next();
            picklist.highlightMap.clear();
            picklist.repaint();
        }
    }

    void setPicklistHighlighting(Smpdtl smpdtl) {
        if (parent.picklistHighlighting == null) {
            return;
        }
        if (smpdtl == null) {
            if (jTableAnalyses.getSelectedRow() < 0) {
                return;
            }
            smpdtl = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
        }
        // Lookback settings come from the parent frame; a null setting means highlighting is off,
        // and existing highlight maps are left untouched.
        int sampleLookBack = parent.picklistHighlighting.nSamples;
        int mostPopularCutoff = parent.picklistHighlighting.nTaxa;
        boolean mostPoularPercent = parent.picklistHighlighting.isPercent;
        List<Smpdtl> list = tableModelAnalyses.getSmpdtls();
        int ind = list.indexOf(smpdtl);
        List<JPanelPicklist> picklists = parent.getPicklists();
        Iterator<JPanelPicklist> it = picklists.iterator();
        // The loop needs ind > 0: if the analysis is first in the list (0) or not found (-1), no
        // picklist is visited and every existing highlight map is kept.
        while (ind > 0 && it.hasNext()) {
            int nAnalyses = sampleLookBack;
            JPanelPicklist picklist = it.next();
            picklist.highlightMap.clear();
            // Walks backwards from the selected analysis and counts only analyses with the same
            // disc ID, so other disciplines are skipped without using up the lookback. The
            // selected analysis itself is never counted, because ind is decremented first.
            while (ind > 0 && nAnalyses > 0) {
                ind -= 1;
                if (list.get(ind).getDiscID() == smpdtl.getDiscID()) {
                    Smpdtl s = list.get(ind);
                    Iterator<TaxonOcc> to = s.getOccurUnsorted().iterator();
                    while (to.hasNext()) {
                        TaxonOcc occ = to.next();
                        int nOcc = 0;
                        if (picklist.highlightMap.containsKey(occ.getTaxon().getSpecID())) {
                            nOcc = picklist.highlightMap.get(occ.getTaxon().getSpecID());
                        }
                        // The map value is the number of counted analyses in which the taxon
                        // occurs. A taxon listed twice in one analysis is counted twice.
                        picklist.highlightMap.put(occ.getTaxon().getSpecID(), ++nOcc);
                    }
                    nAnalyses -= 1;
                }
            }
            int mostPopular = mostPopularCutoff;
            if (mostPoularPercent) {
                // Percent mode takes a share of the distinct taxa found, truncated. For example,
                // 25 taxa at a 10% cutoff gives (int) 2.5 = 2.
                mostPopular = (int) (picklist.highlightMap.size() * (mostPopularCutoff / 100.0));
            }
            if (picklist.highlightMap.size() > 0 && mostPopular > 0) {
                List<Integer> values
                        = new LinkedList<Integer>(picklist.highlightMap.values());
                Collections.sort(values);
                // After an ascending sort, the threshold is the occurrence count of the Nth most
                // frequent taxon. For counts [1,1,2,3,5] and N=2 the threshold is 3. Ties at that
                // value can raise the number of highlighted taxa above N.
                if (values.size() > mostPopular) {
                    picklist.highlightThreshold = values.get(values.size() - mostPopular);
                } else {
                    // If there are no more taxa than N, a threshold of 0 lets every taxon through.
                    picklist.highlightThreshold = 0;
                }
            } else {
                // -1 is used when nothing was counted or the cutoff works out to zero.
                picklist.highlightThreshold = -1;
            }
            picklist.repaintList();
            // each picklist starts its lookback again from the selected analysis
            ind = list.indexOf(smpdtl);
        }
    }

    void setSelectedAnalysis(Sample sample, Smpdtl smpdtl) {
        if (smpdtl != null) {
            int index = tableModelAnalyses.getSmpdtls().indexOf(smpdtl);
            if (index >= 0) {
                index = jTableAnalyses.convertRowIndexToView(index);
                jTableAnalyses.setRowSelectionInterval(index, index);
                jTableAnalyses.scrollRectToVisible(jTableAnalyses.getCellRect(index, 0, true));
                return;
            }
        }
        if (sample != null) {
            // When no analysis is given or found, the sample's last analysis is selected. This
            // assumes the sample has at least one analysis, because get(-1) on an empty list
            // throws.
            smpdtl = sample.getAnalyses().get(sample.getAnalyses().size() - 1);
            if (smpdtl != null) {
                int index = tableModelAnalyses.getSmpdtls().indexOf(smpdtl);
                if (index >= 0) {
                    index = jTableAnalyses.convertRowIndexToView(index);
                    jTableAnalyses.setRowSelectionInterval(index, index);
                    jTableAnalyses.scrollRectToVisible(jTableAnalyses.getCellRect(index, 0, true));
                }
            }
        }
    }

    boolean isOccurrencesTableScroll() {
        return jTableOccurrences.getAutoResizeMode() != JTable.AUTO_RESIZE_ALL_COLUMNS;
    }

    void setOccurrencesTableScroll(boolean scroll) {
        if (scroll) {
            jTableOccurrences.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        } else {
            jTableOccurrences.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
    }

    void setCMF(boolean cMF) {
        Smpdtl smpdtl = tableModelOcc.smpdtl;
        setSplits(smpdtl);
        tableModelOcc.setSplits(jTableOccurrences, cMF);
        if (jTabbedPaneSampleData.getSelectedComponent() == jPanelOccurences) {
            tableModelOcc.fireTableDataChanged();
        }
    }

    void setSmpdtl(Smpdtl smpdtl) {
        setSelectedAnalysis(null, smpdtl);
        // Order matters: the analysis is selected and the occurrences shown before the
        // highlighting is rebuilt for the new analysis. The insert-previous lookback also restarts
        // at 0.
        jButtonShowAllActionPerformed(null);
        showOccurrences();
        updateOverlay();
        insertPrevLookback = 0;
        jButtonOccInsertPrev.setText(insertPrevButtonLabel);
        setPicklistHighlighting(smpdtl);
    }

    JTable getOccTable() {
        return jTableOccurrences;
    }

    void removeChart() {
        if (chartsFrameDetached != null) {
            chartsFrameDetached.setVisible(false);
            chartsFrameDetached = null;
        }
    }

    void setSampleLabel() throws SQLException, SBException {
        List<Sample> samples = well.getSamples();
        // Counts samples per type, indexed by the type's position in SampleType.values().
        int[] nSampleType = new int[SampleType.values().length];
        for (Sample sample : samples) {
            int i = 0;
            for (SampleType type : SampleType.values()) {
                if (sample.getType() == type) {
                    nSampleType[i]++;
                    break;
                }
                i++;
            }
        }
        String types = "<html>";
        int i = 0;
        for (SampleType type : SampleType.values()) {
            if (nSampleType[i] > 0) {
                types += "<b>" + nSampleType[i] + "</b> " + type.getShortName() + "<br>";
            }
            i++;
        }
        // Builds an HTML label with one line for each type that has samples, and the total last.
        // For example, 3 of one type and 2 of another give "3 …, 2 …, 5 Samples".
        types += "<b>" + samples.size() + "</b> Samples</html>";
        jLabelSamples.setText(types);
    }

    void setSelectedTaxonOcc(TaxonOcc occ) {
        // Occurrences that do not belong to the current analysis are ignored.
        if (occ != null && tableModelOcc.smpdtl.getIndexOfOccur(occ) >= 0) {
            int index = jTableOccurrences.convertRowIndexToView(tableModelOcc.smpdtl.getIndexOfOccur(occ));
            jTableOccurrences.getSelectionModel().setSelectionInterval(index, index);
            jTableOccurrences.scrollRectToVisible(jTableOccurrences.getCellRect(index, 0, true));
        }
    }

    void setSelectedTaxon(Taxon taxon) {
        if (taxon == null) {
            return;
        }
        final ArrayList<Integer> indexes = new ArrayList<Integer>();
        Iterator<TaxonOcc> itOcc = tableModelOcc.smpdtl.getOccurUnsorted().iterator();
        while (itOcc.hasNext()) {
            TaxonOcc occ = itOcc.next();
            // Matching is by object identity, so a taxon is selected only when it is the same
            // instance held by an occurrence.
            if (occ.getTaxon() == taxon) {
                indexes.add(jTableOccurrences.convertRowIndexToView(tableModelOcc.smpdtl.getIndexOfOccur(occ)));
            }
        }
        jTableOccurrences.getSelectionModel().clearSelection();
        if (!indexes.isEmpty()) {
            for (int index : indexes) {
                jTableOccurrences.getSelectionModel().addSelectionInterval(index, index);
            }
            jTableOccurrences.scrollRectToVisible(jTableOccurrences.getCellRect(indexes.get(0), 0, true));
        }
    }

    void stopCellEditor() {
        TableCellEditor editor = jTableOccurrences.getCellEditor();
        if (editor != null) {
            editor.stopCellEditing();
        }
    }

    boolean addChartTemplateTab(ChartTemplateBase templ, String chartProp, String hdrProp,
            String keyProp, int schID)
            throws SQLException {
        return jPanelCharts.addChartTemplateTab(templ, chartProp, hdrProp, keyProp,
                schID);
    }

    void updateTotals() {
        // The first four components of the totals panel are kept, and only totals rows added
        // earlier are removed.
        for (int i = jPanelTotals.getComponentCount() - 1; i > 3; i--) {
            jPanelTotals.remove(i);
        }
        totalLabels = new HashMap<String, TotalLabel>();
        jPanelTotals.setLayout(new GridLayout(0, 1, 0, 3));
        if (getSmpdtl() != null) {
            AbnScheme scheme = null;
            try {
                scheme = sbdb.getAbnScheme(getSmpdtl().getHeader().getAbnSchID(), false);
            } catch (SQLException sql) {
                SbugsExceptionHandler.showStackError("Error getting abundance scheme", sql, null);
            }
            Iterator<TaxonOcc> itOcc = getSmpdtl().getOccurSorted().iterator();
            while (itOcc.hasNext()) {
                TaxonOcc occ = itOcc.next();
                // Caved and reworked occurrences are left out of the totals when the parent option
                // is on.
                if (parent.getTotExRwCv()) {
                    if (occ.getCaved() || occ.getReworked()) {
                        continue;
                    }
                }
                String mnem = occ.getTaxon().getCatMnem();
                if (totalLabels.get(mnem) == null) {
                    totalLabels.put(mnem, new TotalLabel(mnem));
                }
                int count = occ.getTotalCount();
                // A positive count is added to the category total. Otherwise the highest abundance
                // index seen is kept. Without a scheme the index is -1, and updateLabel then shows
                // "+".
                if (count > 0) {
                    totalLabels.get(mnem).count += count;
                } else {
                    String abn = occ.getSubAbund(true);
                    if (scheme != null) {
                        totalLabels.get(mnem).abnIndex = Math.max(scheme.getIndex(abn), totalLabels.get(mnem).abnIndex);
                    } else {
                        totalLabels.get(mnem).abnIndex = -1;
                    }
                }
            }
            LinkedList<TotalLabel> values
                    = new LinkedList<TotalLabel>(totalLabels.values());
            // Totals are sorted by label text, which is still the bare mnemonic because
            // updateLabel has not run yet.
            Collections.sort(values);
            for (TotalLabel label : values) {
                label.updateLabel(scheme);
                jPanelTotals.add(label.label);
                label.label.setVisible(true);
            }
        }
        jPanelTotals.revalidate();
        jPanelTotals.repaint();
    }

    class TotalLabel implements Comparable {

        JLabel label;
        int count;
        int abnIndex = -1;

        TotalLabel(String mnem) {
            label = new JLabel(mnem);
        }

        void updateLabel(AbnScheme sch) {
            String text = "";
            if (count > 0) {
                text += count;
            } else {
                if (sch != null && abnIndex > -1) {
                    text += sch.getEntry(abnIndex);
                } else {
                    text = "+";
                }
            }
            // Appends to the current text, so updateLabel must run once per label; updateTotals
            // always creates new labels before calling it.
            label.setText(label.getText() + ": " + text);
        }

        @Override
        public int compareTo(Object o) {
            return label.getText().compareTo(((TotalLabel) o).label.getText());
        }
    }

    void putTableColumnWidths() {
        HashMap<JTable, TableModelSB> tables = new HashMap<JTable, TableModelSB>();
        tables.put(jTableOccurrences, tableModelOcc);
        tables.put(jTableAnalyses, tableModelAnalyses);
        tables.put(jTableSamples, tableModelSamples);
        try {
            for (Map.Entry<JTable, TableModelSB> entry : tables.entrySet()) {
                entry.getValue().putTableColumnWidths(sbdb, entry.getKey());
                entry.getValue().putTableColumnOrder(sbdb, entry.getKey());
            }
            jPanelInterpretations.putTableColumnWidthsAndOrder();
            // Column widths and orders for every table, including the interpretation tables, are
            // committed in one transaction. An SQL failure is only displayed.
            sbdb.commit();
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql);
        }
    }

    TableModelSB getSelectedTable() {
        Component c = jTabbedPaneSampleData.getSelectedComponent();
        if (c == jPanelSamples) {
            return tableModelSamples;
        } else if (c == jPanelAnalyses) {
            return tableModelAnalyses;
        } else if (c == jPanelOccurences) {
            return tableModelOcc;
        } else if (c instanceof JPanelWellInterp) {
            return ((JPanelWellInterp) c).getSelectedTable();
        } else {
            return null;
        }
    }

    LinkedList<TablePair> getTablePair(TableModelSB model) {
        LinkedList<TablePair> tables = new LinkedList<TablePair>();
        if (model instanceof TableModelOccurence) {
            tables.add(new TablePair(tableModelOcc, jTableOccurrences));
        } else if (model instanceof TableModelSamples) {
            tables.add(new TablePair(tableModelSamples, jTableSamples));
        } else if (model instanceof TableModelAnalyses) {
            tables.add(new TablePair(tableModelAnalyses, jTableAnalyses));
        } else {
            tables.addAll(jPanelInterpretations.getTablePair(model));
        }
        return tables;
    }

    void removeTab(ChartTemplateBase templ) {
        jPanelCharts.removeTab(templ);
    }

    public void setDisplayCuttingCorrections(boolean value) {
        tableModelSamples.setDisplayCuttingCorrections(value);
        if (jPanelInterpretations != null) {
            jPanelInterpretations.setDisplayCuttingCorrections(value);
        }
    }
}
