package rensaza;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;
import java.util.logging.Logger;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.table.TableRowSorter;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

import ixtenix.core.ChartProperties;
import rensaza.table.ColumnSortResetHandler;
import rensaza.userconnect.SbugsExceptionHandler;

import model2_1.AbnScheme;
import model2_1.AnalystHeader;
import model2_1.Biocom;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.TaxonOcc;
import model2_1.Well;
import model2_1.api.Discipline;
import util.SBException;
import util.exception.StackError;

/**
 * Tabbed panel holding the tables of samples, analyses and taxon occurrences,
 * the interpretations and the charts of a well.
 */
public class JPanelWell extends JPanel implements Observer
{
    class TotalLabel implements Comparable
    {
        JLabel label;
        int count;
        int abnIndex = -1;

        TotalLabel(String mnem)
        {
            label = new JLabel(mnem);
        }

        /**
         * Appends to the existing label text, so each call adds another ": value" suffix to
         * whatever the label already shows. A positive count takes precedence, then the scheme
         * entry at abnIndex, and otherwise "+" is shown.
         */
        void updateLabel(AbnScheme sch)
        {
            String text = "";
            if (count > 0)
            {
                text = text + count;
            }
            else if (sch != null && abnIndex > -1)
            {
                text = text + sch.getEntry(abnIndex);
            }
            else
            {
                text = "+";
            }
            label.setText(label.getText() + ": " + text);
        }

        /**
         * Ordering is by current label text, which includes any suffixes added by updateLabel.
         */
        @Override
        public int compareTo(Object o)
        {
            return label.getText().compareTo(((TotalLabel) o).label.getText());
        }
    }
    private static final String ALL_STRING = "<all>";
    /* Default label of samples comment window. */
    private static final String DEFAULT_COMMENT_TEXT = "Double-click to add a biostratigraphic comment...";
    private static final Logger LOGGER = Logger.getLogger(JPanelWell.class.getName());
    static boolean tabIsName = true;
    final FrameSamples parent;
    final Well well;
    private final SBdb sbdb;
    private Discipline discID;
    FrameWellChartsDetached chartsFrameDetached = null;
    char units;
    private String analystString = null;
    private int analyNo = 0;
    boolean hasPrefs = false;
    private Biocom biocom;
    boolean inStartup = true;
    private OverlayWebServer overlayServer = null;
    private final TableModelSamples tableModelSamples = new TableModelSamples(false);
    final TableModelOccurence tableModelOcc = new TableModelOccurence();
    final TableModelAnalyses tableModelAnalyses = new TableModelAnalyses();
    private final DefaultComboBoxModel comboModelAnalyst = new DefaultComboBoxModel();
    private final DefaultComboBoxModel comboModelAnalyNo = new DefaultComboBoxModel();
    private final DefaultComboBoxModel comboModelDiscipline = new DefaultComboBoxModel(Discipline.values());
    final UndoManager undoManagerOccs;
    private final UndoableEditSupport undoSupportOccs = new UndoableEditSupport();
    final JPanelWellInterp jPanelInterpretations;
    private final JPanelCharts jPanelCharts;
    private int insertPrevLookback = 0;
    /** Original text of the insert-previous button. */
    private static String insertPrevButtonLabel;
    private ButtonGroup buttonGroupDepthUnits;
    private JButton jButtonAddSample;
    private JButton jButtonAddSampleSmpdtl;
    private JButton jButtonAddSmpdtl;
    private JButton jButtonAnalystHeader;
    private JButton jButtonDeleteOccurences;
    private JButton jButtonDeleteSamples;
    private JButton jButtonDeleteSmpdtl;
    private JButton jButtonEditSample;
    private JButton jButtonEditSelection;
    private JButton jButtonEditSmpdtl;
    private JButton jButtonNext;
    private JButton jButtonOccComment;
    private JButton jButtonOccEdit;
    private JButton jButtonOccEvent;
    private JButton jButtonOccInsertPrev;
    private JButton jButtonOccRedo;
    private JButton jButtonOccUndo;
    private JButton jButtonPrevious;
    private JButton jButtonSaveAsAnalyses;
    private JButton jButtonSaveSamples;
    private JButton jButtonSetRwCv;
    private JButton jButtonShowAll;
    private JButton jButtonTaxonImage;
    private JCheckBox jCheckBoxBarren;
    private JComboBox jComboBoxAnalysisNumber;
    private JComboBox jComboBoxAnalyst;
    private JComboBox jComboBoxDiscipline;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabelNtaxa;
    private JLabel jLabelNtaxaInSitu;
    private JLabel jLabelNtaxaTotal;
    private JLabel jLabelSamples;
    private JLabel jLabelnAnalyses;
    private JPanel jPanel2;
    private JPanel jPanelAnalyses;
    private JPanel jPanelOccurences;
    private JPanel jPanelSamples;
    private JPanel jPanelTotals;
    private JRadioButton jRadioButtonFeet;
    private JRadioButton jRadioButtonMetres;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPaneAnalyses;
    private JScrollPane jScrollPaneOccurences;
    private JScrollPane jScrollPaneSamples;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator4;
    private JSeparator jSeparator5;
    private JSeparator jSeparator6;
    private JSplitPane jSplitPane1;
    private JTabbedPane jTabbedPaneSampleData;
    private JTable jTableAnalyses;
    private JTable jTableOccurrences;
    private JTable jTableSamples;
    private JTextArea jTextAreaComments;
    private JTextField jTextFieldAnalyst;
    private JTextField jTextFieldDiscipline;
    private JTextField jTextFieldSample;
    private JToolBar jToolBarOccUndo;
    HashMap<String, TotalLabel> totalLabels;

    /**
     * Create the panel for a well.
     *
     * @param p parent frame
     * @param db Database
     * @param w Well
     */
    public JPanelWell(FrameSamples p, SBdb db, Well w) throws SQLException, SBException
    {
        // The manager is subclassed so the undo/redo tooltips refresh on every recorded edit. It
        // refers to the field itself, which is assigned before any edit can arrive.
        undoManagerOccs = new UndoManager()
        {
            @Override
            public void undoableEditHappened(UndoableEditEvent e)
            {
                undoManagerOccs.addEdit(e.getEdit());
                setUndoTooltips();
            }
        };
        totalLabels = new HashMap<>();
        parent = p;
        well = w;
        sbdb = db;
        // Components must exist before the interpretation and chart panels are built and before
        // init() wires tables and inserts tabs into jTabbedPaneSampleData.
        initComponents();
        jPanelInterpretations = new JPanelWellInterp(parent, this, db, w);
        jPanelCharts = new JPanelCharts(parent, this, db);
        init();
        refresh();
    }

    private void init() throws SQLException, SBException
    {
        // The "<all>" entry sits at index 0 and is not a Discipline, so getDiscipline returns null
        // while it is selected.
        comboModelDiscipline.insertElementAt(ALL_STRING, 0);
        jComboBoxDiscipline.setSelectedIndex(0);

        // Samples table
        this.tableModelSamples.setupTable(this.jTableSamples, true, sbdb,
                !well.hasShifts(), well.getTVDlist(false).getSize() == 0);
        this.jTableSamples.setRowSorter(new TableRowSorter(tableModelSamples));
        new ColumnSortResetHandler(this.jTableSamples).attach();

        // Occurences table
        this.undoManagerOccs.setLimit(50);
        undoSupportOccs.addUndoableEditListener(undoManagerOccs);
        tableModelOcc.setupTable(this.jTableOccurrences, false, parent.getLogging(), sbdb);
        this.jTableOccurrences.setRowSorter(new TableRowSorter(tableModelOcc));
        new ColumnSortResetHandler(this.jTableOccurrences).attach();
        // Edits from both the panel's own support and the occurrence table model feed the same
        // manager, so they undo in one combined order.
        this.tableModelOcc.undoSupport.addUndoableEditListener(undoManagerOccs);
        jTableOccurrences.setDragEnabled(true);
        jTableOccurrences.setTransferHandler(new TaxonTransferHandler(sbdb, null));

        // Analyses table
        this.tableModelAnalyses.setupTable(this.jTableAnalyses, sbdb);
        this.jTableAnalyses.setRowSorter(new TableRowSorter(tableModelAnalyses));
        new ColumnSortResetHandler(this.jTableAnalyses).attach();
        this.jTableAnalyses.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent lse)
            {
                // Waits until the selection has settled, so a drag-select updates the overlay once
                // rather than for every intermediate row.
                if (!lse.getValueIsAdjusting())
                {
                    updateOverlay();
                }
            }
        });
        tableModelAnalyses.setTotExRwCv(parent.getTotExRwCv());

        // Add interpretations tab
        this.jTabbedPaneSampleData.insertTab("Interpretations",
                IconFactory.getIcon("FrameSamples_IntTab.png"), jPanelInterpretations, null, 3);
        // Add charts tab
        addChartTab();

        setUnits(well.getWellUnits());
        // Any unit code other than 'F' selects metres.
        if (units == 'F')
        {
            jRadioButtonFeet.setSelected(true);
        }
        else
        {
            jRadioButtonMetres.setSelected(true);
        }
        setSampleLabel();

        // The label is kept in a static field, so it is shared by all panels, and the last panel
        // built sets it.
        insertPrevButtonLabel = jButtonOccInsertPrev.getText();

        initKeyBindings();

        // Cleared last, so listeners that check inStartup treat all the setup above as
        // initialisation.
        inStartup = false;
    }

    boolean occurrencesTabSelected()
    {
        return this.jTabbedPaneSampleData.getSelectedComponent() == jPanelOccurences;
    }

    boolean analysesTabSelected()
    {
        return this.jTabbedPaneSampleData.getSelectedComponent() == jPanelAnalyses;
    }

    UndoableEditSupport getUndoSupport()
    {
        return undoSupportOccs;
    }

    /**
     * Get the highlighted Smpdtl in the analyses table
     *
     * @return selected Smpdtl, or null if none selected
     */
    Smpdtl getSmpdtl()
    {
        if (jTableAnalyses.getSelectedRow() >= 0)
        {
            // The selected row is a view index. It must be converted through the row sorter before
            // indexing the model's list, otherwise a sorted table returns the wrong Smpdtl.
            return tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
        }
        else
        {
            return null;
        }
    }

    /**
     * Get selected Smpdtls, if analyses tab active
     *
     * @return selected Smpdtls, or null if none selected or another tab is active
     */
    List<Smpdtl> getSmpdtls()
    {
        // Returns null, not an empty list, both when another tab is active and when nothing is
        // selected.
        if (this.jTabbedPaneSampleData.getSelectedComponent() != jPanelAnalyses)
        {
            return null;
        }
        if (jTableAnalyses.getSelectedRowCount() > 0)
        {
            List<Smpdtl> list = new LinkedList<>();
            for (int row : jTableAnalyses.getSelectedRows())
            {
                list.add(tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(row)));
            }
            return list;
        }
        else
        {
            return null;
        }
    }

    /**
     * Hide the block properties dialog of the charts panel.
     */
    void hideBlockPropertiesDialog()
    {
        jPanelCharts.hideBlockPropertiesDialog();
    }

    /**
     * Get ID of selected discipline
     *
     * @return ID of the selected discipline
     */
    char getDiscID()
    {
        // getDiscipline is null when "<all>" is selected, so Discipline.getChar receives null in
        // that case.
        return Discipline.getChar(getDiscipline());
    }

    /**
     * Get selected discipline
     *
     * @return discipline, or null if all disciplines selected
     */
    Discipline getDiscipline()
    {
        Object o = jComboBoxDiscipline.getSelectedItem();
        Discipline d;
        if (o instanceof Discipline)
        {
            d = (Discipline) o;
        }
        else
        {
            d = null;
        }
        return d;
    }

    /**
     * Move the selected analyses to a new suite
     */
    void moveAnalyses()
    {
        DialogAnalystHeaders dialog;

        if (jTableAnalyses.getSelectedRowCount() < 1)
        {
            JOptionPane.showMessageDialog(parent, "Select one or more analyses from the list",
                    parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try
        {
            if (!well.canWrite(sbdb, null))
            {
                JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb, "move analyses", "well", false),
                        "Move Analyses", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        catch (SQLException sql)
        {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
            return;
        }
        LinkedList<Smpdtl> smpdtls = new LinkedList<>();
        int[] selection = jTableAnalyses.getSelectedRows();
        AnalystHeader hdr = null;
        for (int i : selection)
        {
            Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(i));
            if (hdr == null)
            {
                hdr = smpdtl.getHeader();
            }
            else
            {
                // Headers are compared by identity. All selected analyses must share the header of
                // the first selected row, because the move is from that single suite.
                if (hdr != smpdtl.getHeader())
                {
                    JOptionPane.showMessageDialog(parent, "You must select analyses from the same suite.",
                            parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            }
            smpdtls.add(smpdtl);
        }
        try
        {
            dialog = new DialogAnalystHeaders(parent, true, sbdb, well, true);
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
            if (dialog.selection == null)
            {
                return;
            }
            AnalystHeader newHdr = dialog.selection;
            // This is an identity check against the source suite. Picking the suite the analyses
            // already belong to would make the operation a no-op.
            if (newHdr == hdr)
            {
                JOptionPane.showMessageDialog(parent, "The selected suite is the same as the selected analyses.",
                        parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // This runs before any sample is changed. A move is refused outright if any selected
            // sample already has an analysis in the target suite, so no partial move starts on
            // that condition.
            for (Smpdtl smpdtl : smpdtls)
            {
                Sample sample = smpdtl.getSample();
                Iterator iterator = sample.getAnalyses().iterator();
                while (iterator.hasNext())
                {
                    Smpdtl dtl = (Smpdtl) iterator.next();
                    if (dtl.getHeader() == newHdr)
                    {
                        JOptionPane.showMessageDialog(parent, "Can't move - already analysis in target set for sample: " + sample,
                                parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                }
            }
            Sample lastSample = null;
            for (Smpdtl smpdtl : smpdtls)
            {
                Sample sample = smpdtl.getSample();
                sample.moveDtl(well.getWellID(), hdr, newHdr);
                // Each move is committed on its own, so if a later sample fails, the catch block's
                // rollback undoes only the pending change. Samples already moved stay in the
                // target suite.
                sbdb.commit();
                lastSample = sample;
            }
            if (lastSample != null)
            {
                lastSample.notifyObservers();
            }
            jTableAnalyses.clearSelection();
        }
        catch (SQLException | SBException ex)
        {
            sbdb.doRollback();
            StackError.showStackError("Error", ex);
        }
        catch (RuntimeException re)
        {
            StackError.showStackError("", re);
        }
    }

    public String getTabTitle()
    {
        // tabIsName is static, so toggling it changes the title source for every well panel.
        if (!tabIsName)
        {
            return well.getWellCode();
        }
        return well.getWellName();
    }

    /**
     * Open the taxon reassignment dialog for the selected occurrence.
     */
    void reassignTaxon()
    {
        if (jTableOccurrences.getSelectedRowCount() != 1)
        {
            JOptionPane.showMessageDialog(parent, "Select one occurrence from the list on the occurrences tab.",
                    parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The row is converted to a model index and looked up in the unsorted occurrence list.
        // This relies on the table model rows following getOccurUnsorted order.
        TaxonOcc occ = tableModelOcc.smpdtl.getOccurUnsorted().get(jTableOccurrences.convertRowIndexToModel(
                jTableOccurrences.getSelectedRow()));
        // The lookup above indexes the list directly, so this branch runs only when the stored
        // entry itself is null.
        if (occ == null)
        {
            JOptionPane.showMessageDialog(parent, "No occurrence selected.", parent.getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        DialogTaxonReassign dialog;
        try
        {
            dialog = new DialogTaxonReassign(parent, true, sbdb, well, occ.getTaxon());
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
            jTableOccurrences.clearSelection();
        }
        catch (SQLException | RuntimeException ex)
        {
            SbugsExceptionHandler.showStackError(ex, null);
        }
    }

    /**
     * Print a local representation of the current chart view.
     */
    void printChart()
    {
        jPanelCharts.printChart();
    }

    /**
     * Save a local representation of the currently viewed chart.
     *
     * @param vector if true and supported by selected filetype, chart should contain vector
     * content.
     */
    void saveChart(boolean vector)
    {
        try
        {
            jPanelCharts.saveChart(vector);
        }
        catch (SBException sbe)
        {
            StackError.showStackError("Error", sbe);
        }
    }

    /**
     * Export HTML for the currently viewed chart.
     */
    void exportChartHTML()
    {
        jPanelCharts.writeHTMLChart();
    }

    /**
     * Export the currently viewed chart as SBG.
     */
    void exportChartSBG()
    {
        jPanelCharts.writeSBGChart();
    }

    /**
     * Update a chart block with the given properties.
     *
     * @param blockTemplateID template block identifier in database
     * @param updatedProperties block parameters
     */
    void updateChartProperties(int blockTemplateID, ChartProperties updatedProperties)
            throws SQLException, SBException, IOException
    {
        jPanelCharts.updateChartProperties(blockTemplateID, updatedProperties);
    }

    /**
     * Merge the selected analyses into the analyses of another suite
     */
    void mergeAnalyses()
    {
        DialogAnalystHeaders dialog;

        if (jTableAnalyses.getSelectedRowCount() < 1)
        {
            JOptionPane.showMessageDialog(parent, "Select one or more analyses from the list",
                    parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try
        {
            if (!well.canWrite(sbdb, null))
            {
                JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb, "merge analyses", "well", false),
                        "Move Analyses", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        catch (SQLException sql)
        {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
            return;
        }
        LinkedList<Smpdtl> smpdtls = new LinkedList<>();
        int[] selection = jTableAnalyses.getSelectedRows();
        AnalystHeader hdr = null;
        for (int i : selection)
        {
            Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(i));
            if (hdr == null)
            {
                hdr = smpdtl.getHeader();
            }
            else
            {
                // Headers are compared by identity, so the selected analyses must all belong to
                // the suite of the first selected row.
                if (hdr != smpdtl.getHeader())
                {
                    JOptionPane.showMessageDialog(parent, "You must select analyses from the same suite.",
                            parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            }
            smpdtls.add(smpdtl);
        }
        try
        {
            dialog = new DialogAnalystHeaders(parent, true, sbdb, well, true);
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
            if (dialog.selection == null)
            {
                return;
            }
            AnalystHeader newHdr = dialog.selection;
            if (newHdr == hdr)
            {
                JOptionPane.showMessageDialog(parent, "The selected suite is the same as the selected analyses.",
                        parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // A merge is the reverse of a move: every selected sample must already have an
            // analysis in the target suite, and one sample without it cancels the whole merge
            // before anything is written.
            for (Smpdtl smpdtl : smpdtls)
            {
                Sample sample = smpdtl.getSample();
                boolean foundExisting = false;
                for (Smpdtl dtl : sample.getAnalyses())
                {
                    if (dtl.getHeader() == newHdr)
                    {
                        foundExisting = true;
                        break;
                    }
                }
                if (!foundExisting)
                {
                    JOptionPane.showMessageDialog(parent, "Can't merge - "
                            + "there is no analysis in target set for sample: " + sample,
                            parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            }
            Sample lastSample = null;
            for (Smpdtl smpdtl : smpdtls)
            {
                Sample sample = smpdtl.getSample();
                sample.mergeDtl(well.getWellID(), smpdtl, newHdr);
                // Each merge is committed per sample, so a failure part way through leaves earlier
                // samples merged. The rollback in the catch block covers only the sample that
                // failed.
                sbdb.commit();
                lastSample = sample;
            }
            // Unlike moveAnalyses, there is no null check here: the selection was verified
            // non-empty above, so the loop always runs and lastSample is set before this call.
            // Only the last sample is notified, so one observer refresh follows the whole batch.
            lastSample.notifyObservers();
            jTableAnalyses.clearSelection();
        }
        catch (SQLException | SBException ex)
        {
            sbdb.doRollback();
            StackError.showStackError("Error", ex);
        }
    }

    /**
     * Merge the two selected contiguous samples into one sample.
     */
    void mergeSamples()
    {
        if (jTableSamples.getSelectedRowCount() != 2)
        {
            JOptionPane.showMessageDialog(parent, "Select two contiguous samples from the list",
                    parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int[] selection = jTableSamples.getSelectedRows();
        Sample sample1;
        Sample sample2;
        DialogMergeSamples dialog;
        try
        {
            sample1 = tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(selection[0]));
            sample2 = tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(selection[1]));
            // The two rows are taken in view order but checked against the well's own sample
            // order. The merge goes ahead only when sample2 directly follows sample1 there, so
            // sorting the table in reverse makes an adjacent pair fail this check.
            if (well.getSamples().indexOf(sample2) != well.getSamples().indexOf(sample1) + 1)
            {
                JOptionPane.showMessageDialog(parent, "Selected samples are not contiguous in the well."
                        + " Remove intervening samples if necessary",
                        parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // Check for merge conflicts
            String reason = this.well.mergeSampleCheckConflicts(sample1.getSampID(), sample2.getSampID());
            if (reason != null)
            {
                JOptionPane.showMessageDialog(this, "Cannot merge these samples without creating conflicting data: " + reason
                        + "\nDelete data before proceeding", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            dialog = new DialogMergeSamples(parent, true, sbdb, units, well, sample1, sample2);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK())
            {
                jTableSamples.clearSelection();
            }
        }
        catch (SQLException | SBException | RuntimeException ex)
        {
            SbugsExceptionHandler.showStackError(ex, null);
        }
    }

}
