/*
 * Builds and drives the panel for one well: three generated tabs for samples, analyses and
 * occurrences, plus an interpretation panel and a chart panel inserted at tab indexes 3 and 4, all
 * backed by shared table and combo models. The panel observes the Well and the analysis currently
 * shown. update() moves each notification onto the event thread, and doUpdate() refreshes only the
 * tables and labels that the notification argument concerns. User actions run dialogs or model
 * calls, commit through SBdb, roll back on database errors, then notify observers so the other
 * views repaint. Occurrence, barren and comment edits go into one bounded UndoManager, which is
 * shared with the overlay frame, the overlay server and several dialogs. The constructor runs in a
 * fixed order: widgets first, then sub-panels, then wiring in init(), then data loading in
 * refresh().
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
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
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import ixtenix.core.ChartProperties;
import ixtenix.core.ChartTemplateBase;
import rensaza.io.ImageFileType;
import rensaza.samplesandinterps.TabView;
import rensaza.table.ColumnSortResetHandler;
import rensaza.uiutil.FileChooserUtils;
import rensaza.uiutil.FileOverwriteCheck;
import rensaza.uiutil.TableUtils;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsLicense;

import model2_1.AbnScheme;
import model2_1.AnalystHeader;
import model2_1.Biocom;
import model2_1.IGDScheme;
import model2_1.IGDUnitBase;
import model2_1.ImageSet;
import model2_1.InterpHdr;
import model2_1.Lastval;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SampleLithology;
import model2_1.SampleType;
import model2_1.Smpdtl;
import model2_1.Surface;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.Well;
import model2_1.WellHeader;
import model2_1.WellInterp;
import model2_1.WsWell;
import model2_1.api.Discipline;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.SBPrivilegeException;
import util.SbugsCompoundEdit;
import util.exception.StackError;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.fop.svg.PDFDocumentGraphics2D;
import org.apache.xmlgraphics.java2d.GraphicContext;
import org.apache.xmlgraphics.util.UnitConv;
import org.w3c.dom.Document;

/***
 * RENSAZA FORAMS SOFTWARE
 * 
 * THIS IS THE 'MAIN' PANEL INTERFACE TO ENTER, EDIT AND VIEW MICROFOSSIL DATA
 * BY AN INDIVIDUAL ANALYST ('SMPDTL'), AND TO GROUP AND COMPARE THE RESULTS BY
 * MULTIPLE ANALYSTS AN DENOMINATOR COMBO BOX.
 */
/**
 * Tabbed panel holding the tables of samples, analyses and taxon occurrences,
 * the interpretations and the charts of a well.
 * Three-tab panel (Samples, Analyses, Occurrences) for one well, registered as an Observer; the
 * tables and combo boxes are bound to the models held in the fields below, so refresh data through
 * those models rather than the components.
 * Panel containing sample and Picklist info for one well 
 */
@SuppressWarnings("serial")
public class JPanelWell extends JPanel implements Observer
{
    /**
     * One line of the Totals panel for one taxon category mnemonic. count sums the counted
     * occurrences in that category, and abnIndex keeps the highest abundance-scheme index among
     * its uncounted occurrences. updateTotals builds a new set of these on every refresh, sorts
     * them and calls updateLabel once per label, because updateLabel appends to the label text
     * instead of replacing it.
     */
    class TotalLabel implements Comparable
    {
        JLabel label;
        int count;
        /**
         * -1 means no abundance class has been recorded. updateTotals raises it with Math.max, so
         * the label ends up showing the most abundant class seen. It is set back to -1 when the
         * suite has no abundance scheme.
         */
        int abnIndex = -1;

        /**
         * The label starts with only the mnemonic. updateLabel later adds the value after a colon.
         */
        TotalLabel(String mnem)
        {
            label = new JLabel(mnem);
        }

        /**
         * Counts take priority over abundance. If count is 3, the label reads "X: 3" even when
         * some occurrences in the category carry only a subjective abundance. With no count, a
         * scheme and abnIndex 2, it shows the scheme entry at index 2. In every other case it
         * shows "+". A second call would append a second suffix, so each label is updated exactly
         * once after sorting.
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
         * Orders labels alphabetically by their current text. updateTotals sorts before it calls
         * updateLabel, so only the bare mnemonics are compared, e.g. "A" comes before "B".
         */
        @Override
        public int compareTo(Object o)
        {
            return label.getText().compareTo(((TotalLabel) o).label.getText());
        }
    }
    /**
     * The first item in the discipline combo. getDiscipline treats any item that is not a
     * Discipline, this one included, as "all disciplines" and returns null. fillAnalystCombo and
     * applyView use the same literal in the analyst and suite combos.
     */
    private static final String ALL_STRING = "<all>";
    /* Default label of samples comment window. */
    private static final String DEFAULT_COMMENT_TEXT = "Double-click to add a biostratigraphic comment...";
    /**
     * Logs only the warning raised when the comment prefill finds no occurrence at a selected row.
     */
    private static final Logger LOGGER = Logger.getLogger(JPanelWell.class.getName());
    /**
     * Shared by every well panel: getTabTitle shows the well name when this is true and the well
     * code when it is false.
     */
    static boolean tabIsName = true;
    // parent frame
    final FrameSamples parent;
    /**
     * The well shown by this panel. refresh() registers the panel as its observer, and the writing
     * actions check well.canWrite before they change data.
     */
    final Well well;
    /**
     * The database session used for every read, commit and rollback in this panel. Each writing
     * action ends with either sbdb.commit() or sbdb.doRollback().
     */
    private final SBdb sbdb;
    /**
     * The discipline last picked in the combo, or null for all disciplines. The combo handler
     * compares against it so that refreshAnalyses runs only on a real change, and the CSV export
     * passes it on as the discipline filter.
     */
    private Discipline discID;
    /**
     * Non-null while the chart panel is hosted in its own frame. detachChartTab creates that frame
     * once and then reuses it; addChartTab and removeChart set this back to null.
     */
    FrameWellChartsDetached chartsFrameDetached = null;
    /**
     * Preferred units to show.
     */
    //F or M
    char units;
    //currently selected analyst code
    private String analystString = null;
    //currently selected analysis number
    private int analyNo = 0;
    boolean hasPrefs = false;
    /**
     * The comment currently shown in the comment area, as found by updateComments. The focus-lost
     * handler saves edits into this object, and does nothing when it is null.
     */
    private Biocom biocom;
    /**
     * True until init() has finished. While it is true, setVersion does not call
     * parent.setTabVersion.
     */
    boolean inStartup = true;
    /**
     * The single overlay web server started from this panel, or null. openOverlayBrowser closes an
     * existing server before it starts another, and closeOverlayServer stops it.
     */
    private OverlayWebServer overlayServer = null;
    /**
     * The sample table model for the well page
     */
    private final TableModelSamples tableModelSamples = new TableModelSamples(false);
    /**
     * The table model for the occurrence display
     */
    final TableModelOccurence tableModelOcc = new TableModelOccurence();
    /**
     * The table model for the analyses display
     */
    final TableModelAnalyses tableModelAnalyses = new TableModelAnalyses();
    /**
     * The combo box model for the analyst field
     */
    private final DefaultComboBoxModel comboModelAnalyst = new DefaultComboBoxModel();
    /**
     * The combo model for the analysis combo box
     */
    private final DefaultComboBoxModel comboModelAnalyNo = new DefaultComboBoxModel();
    /**
     * The combo model for the Discipline
     */
    private final DefaultComboBoxModel comboModelDiscipline = new DefaultComboBoxModel(Discipline.values());
    /**
     * One undo history for occurrence, barren, comment, dialog and overlay edits on this well.
     * init limits it to 50 edits, and showOccurrences clears it whenever a different analysis is
     * shown.
     */
    final UndoManager undoManagerOccs;
    /**
     * Posting point for edits this panel makes itself. init adds undoManagerOccs as its listener,
     * and getUndoSupport hands it to other components.
     */
    private final UndoableEditSupport undoSupportOccs = new UndoableEditSupport();
    /**
     * Created after initComponents because init inserts it into the tabbed pane at index 3.
     */
    final JPanelWellInterp jPanelInterpretations;
    /**
     * Inserted at tab index 4 by addChartTab. detachChartTab can move it into a separate frame.
     */
    private final JPanelCharts jPanelCharts;
    /**
     * How many matching earlier analyses the next "Ins. prev" press skips: 0 copies from the
     * nearest match, 1 from the match before it, and so on. It goes back to 0 whenever the
     * analysis shown changes.
     */
    private int insertPrevLookback = 0;
    /** Original text of the insert-previous button. */
    private static String insertPrevButtonLabel;
    /**
     * Group the depth unit radio buttons so that only one is selected at a time.
     */
    private ButtonGroup buttonGroupDepthUnits;
    /**
     * Sample add button
     */
    private JButton jButtonAddSample;
    /**
     * analysis add button on samples tab
     */
    private JButton jButtonAddSampleSmpdtl;
    /**
     * analysis add button on analyses tab
     */
    private JButton jButtonAddSmpdtl;
    /**
     * button to view the analyst suites
     */
    private JButton jButtonAnalystHeader;
    /**
     * Delete occurrences button
     */
    private JButton jButtonDeleteOccurences;
    /**
     * Delete samples
     */
    private JButton jButtonDeleteSamples;
    /**
     * Delete analysis from Analyses tab
     */
    private JButton jButtonDeleteSmpdtl;
    /**
     * button to edit selected sample
     */
    private JButton jButtonEditSample;
    /**
     * Button to edit selected samples.
     */
    private JButton jButtonEditSelection;
    /**
     * Button to edit selected analysis
     */
    private JButton jButtonEditSmpdtl;
    /**
     * Button to move to next sample card
     */
    private JButton jButtonNext;
    /**
     * Occurrence comment button
     */
    private JButton jButtonOccComment;
    /**
     * button to edit selected occurrence(s)
     */
    private JButton jButtonOccEdit;
    /**
     * Occurrence event button
     */
    private JButton jButtonOccEvent;
    /**
     * Add all taxa from the previous analysis as unsaved occurrences.
     */
    private JButton jButtonOccInsertPrev;
    /**
     * Redo occurrence creation
     */
    private JButton jButtonOccRedo;
    /**
     * Undo occurrence creation
     */
    private JButton jButtonOccUndo;
    /**
     * Button to move to previous sample card
     */
    private JButton jButtonPrevious;
    /**
     * Save analyses as comma separated values...
     */
    private JButton jButtonSaveAsAnalyses;
    /**
     * Samples tab - save the Samples as a CSV file
     */
    private JButton jButtonSaveSamples;
    /**
     * Set selected taxa to Reworked &/or Caved
     */
    private JButton jButtonSetRwCv;
    /**
     * Show all analyses from this well (any discipline, any analyst)
     */
    private JButton jButtonShowAll;
    /**
     * Show  taxon image
     */
    private JButton jButtonTaxonImage;
    /**
     * check box to set barren
     */
    private JCheckBox jCheckBoxBarren;
    /**
     * The analysis number combo
     */
    private JComboBox jComboBoxAnalysisNumber;
    /**
     * The analyst combo box
     */
    private JComboBox jComboBoxAnalyst;
    /**
     * Discipline selected when creating new analyses
     */
    private JComboBox jComboBoxDiscipline;
    /**
     * Label "Discipline:" on Analyses tab
     */
    private JLabel jLabel1;
    /**
     * Label "Analyst:"
     */
    private JLabel jLabel2;
    /**
     * Label the sample ID for display
     */
    private JLabel jLabel3;
    /**
     * Label "Discipline"
     */
    private JLabel jLabel5;
    /**
     * Label Analysis Suite
     */
    private JLabel jLabel6;
    /**
     * Label "Suite"
     */
    private JLabel jLabel7;
    /**
     * # of Taxa label
     */
    private JLabel jLabelNtaxa;
    /**
     * number of "observed in situ" taxa on card
     */
    private JLabel jLabelNtaxaInSitu;
    /**
     * number of total taxa on card
     */
    private JLabel jLabelNtaxaTotal;
    /**
     * Label on the Samples tab
     */
    private JLabel jLabelSamples;
    /**
     * Label on the Analyses tab
     */
    private JLabel jLabelnAnalyses;
    /**
     * JPanel to contain the depth unit radio buttons
     */
    private JPanel jPanel2;
    /**
     * User analyses tab
     */
    private JPanel jPanelAnalyses;
    /**
     * Taxonomic occurrences
     */
    private JPanel jPanelOccurences;
    /**
     * The tab to display sample set
     */
    private JPanel jPanelSamples;
    /**
     * Panel showing the taxa totals
     */
    private JPanel jPanelTotals;
    /**
     * Depth units as #'s of feet
     */
    private JRadioButton jRadioButtonFeet;
    /**
     * Depth units in #'s of metres
     */
    private JRadioButton jRadioButtonMetres;
    /**
     * Scroll pane for the comments text area
     */
    private JScrollPane jScrollPane1;
    /**
     * The scroll pane for the Analyses tab
     */
    private JScrollPane jScrollPaneAnalyses;
    /**
     * Scroll pane to contain occurrence display
     */
    private JScrollPane jScrollPaneOccurences;
    /**
     * Scroll pane to display the Samples set
     */
    private JScrollPane jScrollPaneSamples;
    /**
     * separator on Occurrences tab
     */
    private JSeparator jSeparator1;
    /**
     * separator between the various controls on Analyses tab
     */
    private JSeparator jSeparator2;
    /**
     * separator between the various controls on Samples tab
     */
    private JSeparator jSeparator4;
    /**
     * separator between the various controls on Samples tab
     */
    private JSeparator jSeparator5;
    /**
     * separator for Totals panel
     */
    private JSeparator jSeparator6;
    /**
     * Split pane dividing occurrence table and comment table
     */
    private JSplitPane jSplitPane1;
    /**
     * Control tabbed pane has all sample control and display panels
     */
    private JTabbedPane jTabbedPaneSampleData;
    /**
     * Table to display analyses
     */
    private JTable jTableAnalyses;
    /**
     * Table to display occurrences
     */
    private JTable jTableOccurrences;
    /**
     * Table via which to select samples for editing...
     */
    private JTable jTableSamples;
    /**
     * Text area to display biostratigraphic comments
     */
    private JTextArea jTextAreaComments;
    /**
     * text field - the analysis suite
     */
    private JTextField jTextFieldAnalyst;
    /**
     * text field - Discipline of this analysis
     */
    private JTextField jTextFieldDiscipline;
    /**
     * text field - the sample label
     */
    private JTextField jTextFieldSample;
    /**
     * Toolbar for Undo/Redo control
     */
    private JToolBar jToolBarOccUndo;
    /**
     * Maps each category mnemonic to its TotalLabel. updateTotals replaces the map on every run.
     */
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
        // This subclass still records every incoming edit, and additionally refreshes the undo and
        // redo button tooltips so they name the newest edit. It refers to itself through the
        // field, which is assigned before any edit can reach it.
        undoManagerOccs = new UndoManager()
        {
            @Override
            public void undoableEditHappened(UndoableEditEvent e)
            {
                undoManagerOccs.addEdit(e.getEdit());
                setUndoTooltips();
            }
        };
        // Starts empty so the map is never null before the first updateTotals run.
        totalLabels = new HashMap<>();
        parent = p;
        well = w;
        sbdb = db;
        // Must run first: the sub-panels, init() and refresh() all use the generated widgets and
        // the models bound to them.
        initComponents();
        // The interpretation and chart panels receive this panel in their constructors. They are
        // created once the widgets exist, but before init() inserts them as tabs.
        jPanelInterpretations = new JPanelWellInterp(parent, this, db, w);
        jPanelCharts = new JPanelCharts(parent, this, db);
        // init() does the wiring; refresh() then registers this panel as an observer and loads the
        // samples and analyses.
        init();
        refresh();
    }

    /**
     * One-time wiring after construction. Each table gets its model set up, a row sorter and a
     * sort reset handler. The undo listeners are registered, the two extra tabs are inserted, the
     * depth units and sample label are set, and the key bindings are installed. inStartup is
     * cleared last.
     */
    private void init() throws SQLException, SBException
    {
        // The combo model was built from Discipline.values(). Inserting "<all>" at index 0 and
        // selecting it means the panel starts with no discipline filter.
        comboModelDiscipline.insertElementAt(ALL_STRING, 0);
        jComboBoxDiscipline.setSelectedIndex(0);

        // Samples table
        this.tableModelSamples.setupTable(this.jTableSamples, true, sbdb,
                !well.hasShifts(), well.getTVDlist(false).getSize() == 0);
        // A sorter lets view rows differ from model rows. That is why every lookup in this class
        // converts the selected view row with convertRowIndexToModel before indexing a model list.
        this.jTableSamples.setRowSorter(new TableRowSorter(tableModelSamples));
        new ColumnSortResetHandler(this.jTableSamples).attach();

        // Occurences table
        this.undoManagerOccs.setLimit(50);
        // Edits posted directly by this panel reach the same manager as edits posted by the
        // occurrence model's own undoSupport, added a few lines below. setLimit(50) keeps only the
        // 50 most recent edits.
        undoSupportOccs.addUndoableEditListener(undoManagerOccs);
        tableModelOcc.setupTable(this.jTableOccurrences, false, parent.getLogging(), sbdb);
        this.jTableOccurrences.setRowSorter(new TableRowSorter(tableModelOcc));
        new ColumnSortResetHandler(this.jTableOccurrences).attach();
        this.tableModelOcc.undoSupport.addUndoableEditListener(undoManagerOccs);
        // Rows of the occurrence table can be dragged; the TaxonTransferHandler set next decides
        // what is exported.
        jTableOccurrences.setDragEnabled(true);
        jTableOccurrences.setTransferHandler(new TaxonTransferHandler(sbdb, null));

        // Analyses table
        this.tableModelAnalyses.setupTable(this.jTableAnalyses, sbdb);
        this.jTableAnalyses.setRowSorter(new TableRowSorter(tableModelAnalyses));
        new ColumnSortResetHandler(this.jTableAnalyses).attach();
        // Selecting another analysis row moves the open overlay frame, if there is one, to that
        // analysis. Events that still have valueIsAdjusting set are skipped, so a drag-select
        // updates the overlay only once.
        this.jTableAnalyses.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent lse)
            {
                if (!lse.getValueIsAdjusting())
                {
                    updateOverlay();
                }
            }
        });
        // Copies the frame's current "exclude reworked and caved from totals" setting into the
        // analyses model. updateTotExRwCv keeps it in step when the setting changes later.
        tableModelAnalyses.setTotExRwCv(parent.getTotExRwCv());

        // Add interpretations tab
        this.jTabbedPaneSampleData.insertTab("Interpretations",
                IconFactory.getIcon("FrameSamples_IntTab.png"), jPanelInterpretations, null, 3);
        // Add charts tab
        addChartTab();

        // units starts as the char default '\0', so this first call with 'M' or 'F' always passes
        // the change test in setUnits and applies the well's unit to the tables.
        setUnits(well.getWellUnits());
        // Any unit other than 'F' selects the metres button.
        if (units == 'F')
        {
            jRadioButtonFeet.setSelected(true);
        }
        else
        {
            jRadioButtonMetres.setSelected(true);
        }
        // Fills the sample-count label from the well's samples.
        setSampleLabel();

        // Captured after initComponents, so it holds the designer text before any "(-n)" suffix is
        // added.
        insertPrevButtonLabel = jButtonOccInsertPrev.getText();

        // Installs the undo and redo keystrokes on this panel.
        initKeyBindings();

        // From this point on, setVersion also updates the version shown on the frame's tab.
        inStartup = false;
    }

    /**
     * True while the occurrences tab is showing.
     */
    boolean occurrencesTabSelected()
    {
        return this.jTabbedPaneSampleData.getSelectedComponent() == jPanelOccurences;
    }

    /**
     * True while the analyses tab is showing.
     */
    boolean analysesTabSelected()
    {
        return this.jTabbedPaneSampleData.getSelectedComponent() == jPanelAnalyses;
    }

    /**
     * Lets other components post their occurrence edits into this panel's undo history.
     */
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
        // getSelectedRow returns the first selected view row. That row is converted to a model
        // index before the model list is read, so with several rows selected only the first
        // counts.
        if (jTableAnalyses.getSelectedRow() >= 0)
        {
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
        // Returns null both when another tab is active and when nothing is selected, never an
        // empty list, so callers must check for null.
        if (this.jTabbedPaneSampleData.getSelectedComponent() != jPanelAnalyses)
        {
            return null;
        }
        if (jTableAnalyses.getSelectedRowCount() > 0)
        {
            List<Smpdtl> list = new LinkedList<>();
            // Rows arrive in ascending view order; each is mapped to its model index.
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
        // Delegates to the chart panel.
        jPanelCharts.hideBlockPropertiesDialog();
    }

    /**
     * Get ID of selected discipline
     *
     * @return ID of the selected discipline
     */
    char getDiscID()
    {
        // The selected discipline, or null for "<all>", goes through Discipline.getChar.
        // refreshAnalyses passes the resulting char to well.getAnalyses as the discipline filter.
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
        // "<all>" is a String in the combo, so the instanceof test fails for it and null stands
        // for all disciplines.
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
        // Moves the selected analyses into another suite (AnalystHeader). It returns at the first
        // failed check: write permission, all selections in one suite, a target suite chosen, the
        // target differs from the source, and no selected sample already has an analysis in the
        // target. Only after all checks pass are the moves made.
        DialogAnalystHeaders dialog;

        // At least one analysis row must be selected.
        if (jTableAnalyses.getSelectedRowCount() < 1)
        {
            JOptionPane.showMessageDialog(parent, "Select one or more analyses from the list",
                    parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try
        {
            // Permission is checked before any dialog opens. A SQLException raised by the check
            // stops the action with an error dialog.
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
        // hdr takes the suite of the first selected analysis. The later suites are compared with
        // != (identity), so every selection must refer to the same AnalystHeader object.
        for (int i : selection)
        {
            Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(i));
            if (hdr == null)
            {
                hdr = smpdtl.getHeader();
            }
            else
            {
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
            // A modal suite picker. Its selection field is null when the user cancels.
            dialog = new DialogAnalystHeaders(parent, true, sbdb, well, true);
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
            if (dialog.selection == null)
            {
                return;
            }
            AnalystHeader newHdr = dialog.selection;
            // Moving into the suite the analyses already belong to is refused.
            if (newHdr == hdr)
            {
                JOptionPane.showMessageDialog(parent, "The selected suite is the same as the selected analyses.",
                        parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // All samples are checked before any move is made. One sample that already has an
            // analysis in the target suite stops the action with nothing changed.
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
            // Each sample's move is committed on its own. An exception rolls back only the
            // uncommitted step, so samples moved before it stay moved.
            for (Smpdtl smpdtl : smpdtls)
            {
                Sample sample = smpdtl.getSample();
                sample.moveDtl(well.getWellID(), hdr, newHdr);
                sbdb.commit();
                lastSample = sample;
            }
            // A single notification from the last moved sample stands in for all of them.
            if (lastSample != null)
            {
                lastSample.notifyObservers();
            }
            // Selection is cleared because the moved rows may no longer match the filters.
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
        // Shows the well code instead of the name when the shared tabIsName flag is off.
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
        // Needs exactly one selected occurrence row.
        if (jTableOccurrences.getSelectedRowCount() != 1)
        {
            JOptionPane.showMessageDialog(parent, "Select one occurrence from the list on the occurrences tab.",
                    parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The model index is used against the shown analysis's unsorted occurrence list, which is
        // the order the model rows follow.
        TaxonOcc occ = tableModelOcc.smpdtl.getOccurUnsorted().get(jTableOccurrences.convertRowIndexToModel(
                jTableOccurrences.getSelectedRow()));
        if (occ == null)
        {
            JOptionPane.showMessageDialog(parent, "No occurrence selected.", parent.getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        DialogTaxonReassign dialog;
        try
        {
            // The modal reassignment dialog receives the well and the taxon of the chosen
            // occurrence.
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
        // Delegates printing to the chart panel.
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
        // An SBException from the chart panel is shown here and not passed to the caller.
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
        // Delegates HTML export to the chart panel.
        jPanelCharts.writeHTMLChart();
    }

    /**
     * Export the currently viewed chart as SBG.
     */
    void exportChartSBG()
    {
        // Delegates SBG export to the chart panel.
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
        // Passes the block template id and its new properties to the chart panel; exceptions go to
        // the caller.
        jPanelCharts.updateChartProperties(blockTemplateID, updatedProperties);
    }

    /**
     * Merge the selected analyses into the analyses of another suite
     */
    void mergeAnalyses()
    {
        // Merges each selected analysis into the analysis its sample already has in another suite.
        // The checks are the same as in moveAnalyses up to the choice of target, but the sample
        // condition is reversed: every sample must already have an analysis in the target suite,
        // and sample.mergeDtl combines the two.
        DialogAnalystHeaders dialog;

        if (jTableAnalyses.getSelectedRowCount() < 1)
        {
            JOptionPane.showMessageDialog(parent, "Select one or more analyses from the list",
                    parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try
        {
            // The same write check as for moving, run before any dialog opens.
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
        // As in moveAnalyses, the suites are compared by identity and all must match the first
        // one.
        for (int i : selection)
        {
            Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(i));
            if (hdr == null)
            {
                hdr = smpdtl.getHeader();
            }
            else
            {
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
            // foundExisting is worked out per sample. If any sample lacks a target analysis, the
            // whole merge is cancelled before anything changes.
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
            // Each merge is committed per sample, so an exception part-way leaves the earlier
            // merges in place.
            Sample lastSample = null;
            for (Smpdtl smpdtl : smpdtls)
            {
                Sample sample = smpdtl.getSample();
                sample.mergeDtl(well.getWellID(), smpdtl, newHdr);
                sbdb.commit();
                lastSample = sample;
            }
            // The selection held at least one row and each row added one analysis, so this loop
            // ran at least once and lastSample is set here.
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
        // Exactly two sample rows must be selected.
        if (jTableSamples.getSelectedRowCount() != 2)
        {
            JOptionPane.showMessageDialog(parent, "Select two contiguous samples from the list",
                    parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // getSelectedRows returns view rows in ascending order, so selection[0] is the upper row
        // in the table as currently sorted.
        int[] selection = jTableSamples.getSelectedRows();
        Sample sample1;
        Sample sample2;
        DialogMergeSamples dialog;
        try
        {
            sample1 = tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(selection[0]));
            sample2 = tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(selection[1]));
            // Contiguity is judged by position in well.getSamples(): sample2's index must be
            // sample1's index plus one. For example, positions 4 and 5 pass, while 4 and 6 fail.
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
            // The modal dialog performs the merge itself. This method only clears the table
            // selection when the dialog reports OK.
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

    /**
     * Bound to the undo and redo keystrokes. It sends the keystroke to the chart panel's undo when
     * the charts tab is showing, to the occurrence undo history when the occurrences tab is
     * showing, and ignores it on any other tab.
     */
    private class UndoAction extends AbstractAction {
        private boolean undo;
        UndoAction(final boolean undo) {
            super();
            this.undo = undo;
        }
        @Override
        public void actionPerformed(final ActionEvent e) {
            if (jTabbedPaneSampleData.getSelectedComponent() == jPanelCharts) {
                new UndoRedoAction(undo, jPanelCharts).actionPerformed(e);
            } else if (jTabbedPaneSampleData.getSelectedComponent() == jPanelOccurences) {
                new UndoOccsAction(undo).actionPerformed(e);
            }
        }
    };

    /**
     * Merges adjacent samples of the same type in the well's sample list. A pair qualifies when
     * one sample lacks a top (or base) depth and the other has one, and their remaining depths
     * differ by less than 0.0029. After each merge the scan starts again from the first pair,
     * because the merge changes the list. It stops when a full pass merges nothing, then reports
     * how many merges were made.
     */
    void mergeAllSamples() {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            boolean merged = true;
            int nMerged = 0;
            // merged records whether this pass changed anything. The break after each merge ends
            // the pass so the next one reads the updated list.
            while (merged) {
                merged = false;
                // Re-read on every pass, because a merge changes the list.
                final List<Sample> samples = well.getSamples();
                for (int i=0; i < samples.size() - 1; i++) {
                    final Sample sample1 = samples.get(i);
                    final Sample sample2 = samples.get(i + 1);
                    // Make this a parameter - within 0.0029 on level
                    if (sample1.getType() == sample2.getType()) {  // One extract per type for now
                        // First case: sample2 has no top depth, sample1 has one, and their base
                        // depths are within the tolerance, e.g. 1250.000 and 1250.002. The pair is
                        // passed as (sample2, sample1) and sample1 is announced to observers.
                        if ((sample2.getTopDepth() == null)
                            && (sample1.getTopDepth() != null) &&
                            (Math.abs(sample1.getBaseDepth().doubleValue() - sample2.getBaseDepth().doubleValue()) <
                            0.0029f)) {
                            // If a conflict reason is returned, this pair is left alone and the
                            // scan moves on to the next one.
                            final String reason = well.mergeSampleCheckConflicts(sample1.getSampID(), sample2.getSampID());
                            if (reason == null) {
                                well.mergeSamples(sample2, sample1);
                                well.notifyObservers(sample1);
                                // Each merge is committed immediately, so an exception later
                                // leaves the earlier merges saved.
                                well.getDataModel().commit();
                                merged = true;
                                ++nMerged;
                                break;
                            }
                        } else if ((sample1.getBaseDepth() == null)
                            && (sample2.getBaseDepth() != null) &&
                            (Math.abs(sample1.getTopDepth().doubleValue() - sample2.getTopDepth().doubleValue()) <
                            0.0029f)) {
                            // Mirror case: sample1 has no base depth, sample2 has one, and their
                            // top depths agree within the same tolerance. Here the pair is passed
                            // as (sample1, sample2) and sample2 is announced.
                            final String reason = well.mergeSampleCheckConflicts(sample1.getSampID(), sample2.getSampID());
                            if (reason == null) {
                                well.mergeSamples(sample1, sample2);
                                well.notifyObservers(sample2);
                                well.getDataModel().commit();
                                merged = true;
                                ++nMerged;
                                break;
                             }
                        }
                    }
                }
            }
            // E.g. "3 sample(s) merged."; a run with no qualifying pairs reports 0.
            JOptionPane.showMessageDialog(parent, nMerged + " sample(s) merged.", "Sample merge", JOptionPane.INFORMATION_MESSAGE);
        } catch (final SQLException | SBException | SBPermissionException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, null);
        } finally {
            // The wait cursor is restored on every path, errors included.
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Unlike getSmpdtls, this ignores which tab is active and returns an empty list, never null,
     * when nothing is selected. Rows come back in ascending view order.
     */
    List<Smpdtl> getSelectedSmpdtls() {
        final List<Smpdtl> smpdtls = tableModelAnalyses.getSmpdtls();
        final List<Smpdtl> selected = new LinkedList<>();
        for(final int row : jTableAnalyses.getSelectedRows()) {
            selected.add(smpdtls.get(jTableAnalyses.convertRowIndexToModel(row)));
        }
        return selected;
    }

    /**
     * Opens the overlay frame. Only one exists at a time, held by the top-level frame reached
     * through parent.parent. With exactly one analysis row selected, that analysis is passed to
     * the frame; otherwise the frame starts with none. If an overlay frame is already open, the
     * user is asked to close it first.
     */
    void openOverlay() {
        try {
            Smpdtl smpdtl = null;
            if (jTableAnalyses.getSelectedRowCount() == 1) {
                smpdtl = tableModelAnalyses.getSmpdtls().get(
                    jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
            }
            if (parent.parent.getFrameOverlay() == null) {
                final DialogOverlays dialog = new DialogOverlays(parent, parent.parent, true, sbdb, true);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                if (dialog.selection == null) {
                    return;
                }
                // The chosen overlay is loaded before FrameOverlay is built with it.
                dialog.selection.load();
                final FrameOverlay frameOverlay = new FrameOverlay(
                    parent.getParent().getAltGC(), parent.getParent(),
                    sbdb, well, smpdtl, dialog.selection, parent.isCMF(),
                    parent);
                parent.parent.setFrameOverlay(frameOverlay);
                // The new frame opens maximised.
                parent.parent.getFrameOverlay().setExtendedState(Frame.MAXIMIZED_BOTH);
                // Edits made in the overlay frame join this panel's occurrence undo history, so
                // the undo buttons here can reverse them.
                frameOverlay.getUndoSupport().addUndoableEditListener(undoManagerOccs);
                parent.setOverlayTotaliser();
            } else {
                JOptionPane.showMessageDialog(
                    this, "An overlay is already in use - close before reopening", "Close Overlay",
                    JOptionPane.WARNING_MESSAGE);
            }
        } catch (final Exception e) {
           StackError.showStackError("Error", e);
        }
    }

    /**
     * Starts an overlay web server on the port chosen in DialogOverlayWeb. An existing server is
     * closed only after the user agrees to restart it. Cancelling either the overlay choice or the
     * server dialog returns with no new server started.
     */
    void openOverlayBrowser() {
        try {
            if (overlayServer != null) {
                if (JOptionPane.showConfirmDialog(parent, "An overlay server is already in use - restart?"
                    , parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE
                    ) != JOptionPane.YES_OPTION) {
                    return;
                }
                // The old server is stopped before its reference is dropped.
                overlayServer.close();
                overlayServer = null;
            }
            final DialogOverlays dialog = new DialogOverlays(parent, parent.parent, true, sbdb, true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // The chosen overlay is loaded before it is handed to the server.
            if (dialog.selection != null) {
                dialog.selection.load();
            } else {
                return;
            }
            final DialogOverlayWeb dialogWeb = new DialogOverlayWeb(parent, true, sbdb, dialog.selection);
            dialogWeb.setLocationRelativeTo(this);
            dialogWeb.setVisible(true);
            if (!dialogWeb.isOk) {
                return;
            }
            // The server gets the port, text size and sound setting from the dialog. The message
            // then tells the user which address to open, built from the dialog's reported IP
            // address and the port.
            overlayServer = new OverlayWebServer(
                dialogWeb.portNo, dialogWeb.textSize, dialogWeb.useSounds, sbdb, parent, this, dialog.selection);
            JOptionPane.showMessageDialog(parent, "Server started, use the following address in your browser:\n"
                + "http://" + dialogWeb.myIp +  ":" + dialogWeb.portNo,
                "StrataBugs overlay server", JOptionPane.INFORMATION_MESSAGE);
            // Edits arriving through the server join this panel's undo history.
            overlayServer.getUndoSupport().addUndoableEditListener(undoManagerOccs);
        } catch (final Exception ex) {
            // Any failure is reported with its message; no server reference is kept when
            // construction fails.
            JOptionPane.showMessageDialog(parent, ex.getMessage(), parent.getTitle(), JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when no server is running. Otherwise it stops the server and clears the field,
     * so a new one can be started.
     */
    void closeOverlayServer() {
        if (overlayServer == null) {
            return;
        }
        overlayServer.close();
        overlayServer = null;
    }

    /**
     * Points the open overlay frame at the first selected analysis, or at none when nothing is
     * selected. It also registers this panel as a weak observer of that analysis.
     */
    private void updateOverlay() {
        if (parent.parent.getFrameOverlay() == null) {
            return;
        }
        if (jTableAnalyses.getSelectedRow() >= 0) {
            final Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(
                jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
            parent.parent.getFrameOverlay().setSmpdtl(well, smpdtl);
            smpdtl.addWeakObserver(this);
        } else {
            parent.parent.getFrameOverlay().setSmpdtl(well, null);
        }
    }

    /**
     * Shows the biostratigraphic comment for the analysis in the occurrence table. It searches the
     * loaded interpretation's comments for that analysis's discipline and takes the first one
     * whose top sample is the analysis's sample and whose analyst equals the suite's analyst user
     * id. A match is shown in black and can be edited; otherwise a grey, read-only placeholder is
     * shown.
     */
    private void updateComments() {
        // The same text as DEFAULT_COMMENT_TEXT. The double-click and focus-lost handlers compare
        // the area's contents against exactly this string.
        String comment = "Double-click to add a biostratigraphic comment...";
        Color foreground = Color.GRAY;
        jTextAreaComments.setEditable(false);
        try {
            final Smpdtl smpdtl = tableModelOcc.smpdtl;
            final WellInterp interp = jPanelInterpretations.getInterp();
            if (interp == null) {
                comment = "No interpretation loaded";
            } else if (smpdtl != null) {
                final char occDiscID = smpdtl.getDiscID();
                final Iterator<Biocom> it = interp.getComments(occDiscID).iterator();
                // Cleared before the search, so the result comes only from comments that match
                // this analysis.
                biocom = null;
                while (it.hasNext()) {
                    final Biocom b = it.next();
                    if (b.getTopSample() == smpdtl.getSample() &&
                        b.getAnalyst() == smpdtl.getHeader().getAnalystUsrid()) {
                        biocom = b;
                        break;
                    }
                }
                // Only a found comment makes the area editable; the focus-lost handler then saves
                // changes into biocom.
                if (biocom != null) {
                    comment = biocom.getText();
                    foreground = Color.BLACK;
                    jTextAreaComments.setEditable(true);
                }
            }
        } catch (final Exception e) {
            // On any exception, whatever text was chosen before the failure is still shown below.
            e.printStackTrace();
        }
        jTextAreaComments.setText(comment);
        jTextAreaComments.setForeground(foreground);
    }

    /**
     * Applies one user-typed weight to every selected analysis, then commits once. A cancelled or
     * empty input does nothing. A database error rolls back everything since the last commit.
     */
    void sampleWeight() {
        if (jTableAnalyses.getSelectedRowCount() < 1) {
            JOptionPane.showMessageDialog(
                this, "Select at least one sample analysis.", parent.getTitle(),
                JOptionPane.WARNING_MESSAGE);
            return;
        }
        final int[] selection = jTableAnalyses.getSelectedRows();
        final String weightString = JOptionPane.showInputDialog(parent, "Enter sample weight for all selected analyses: ");
        // A null result means the input dialog was cancelled.
        if ((weightString == null) || (weightString.length() == 0)) {
            return;
        }
        try {
            Smpdtl last = null;
            // The typed text is parsed as a float before any analysis is changed.
            final float weight = Float.parseFloat(weightString);
            for (int i=0; i < selection.length; i++) {
                final Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(
                    jTableAnalyses.convertRowIndexToModel(selection[i]));
                smpdtl.setWeight(sbdb, well.getWellID(), weight);
                last = smpdtl;
            }
            if (last != null) {
                // just need one to update the properties frame
                last.notifyObservers();
            }
            // A single commit covers all the selected analyses.
            sbdb.commit();
        } catch (SQLException | SBException ex) {
            sbdb.doRollback();
            FrameRensaza.showStackError("Error", ex, sbdb);
        }
    }

    /**
     * Copies occurrences from a source analysis, chosen in DialogSampleCopy, into the one selected
     * analysis. The target is loaded first so the dialog can be told whether it already has
     * occurrences.
     */
    void sampleCopy() {
        if (jTableAnalyses.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(
                this, "Select a sample analysis to copy into", parent.getTitle(),
                JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Pending unsaved rows are dropped (set to null) only when there are some; an empty list
        // is left as it is.
        if (tableModelOcc.unsaved != null) {
            if (!tableModelOcc.unsaved.isEmpty()) {
                tableModelOcc.unsaved = null;
            }
        }
        final Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(
            jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
        try {
            // A load failure is reported, but the dialog still opens.
            smpdtl.load(well.getWellID());
        } catch (final SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (final SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
        // Text for the dialog: the sample in the current units, followed by the suite.
        final String smpdtlStrg = smpdtl.getSample().toString(units) + " " + smpdtl.getHeader().toString();
        try {
            final DialogSampleCopy dialog = new DialogSampleCopy(
                parent, true, sbdb, well, smpdtl.getDiscID(), smpdtlStrg, smpdtl.getNOccs() == 0);
            SB.centreDialog(dialog);
            dialog.setVisible(true);
            // The dialog's abundance option, question-flag choice, comment choice and taxon list
            // are passed straight to doSampleCopy.
            if (dialog.isOK) {
                doSampleCopy(dialog.smpdtlFrom, smpdtl
                    , dialog.getKeepAbundance(), dialog.getIgnoreQs(), dialog.getKeepComments(), dialog.getTaxa());
            }
        } catch (final SQLException sql) {
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }

    /**
     * Copies the occurrences of the chosen taxa from smpdtlFrom into smpdtl. abnOpt 3 adds them
     * only as unsaved rows in the occurrence table; 2 inserts them with "+" and zero counts; any
     * other value inserts them with the source's abundance and counts. The inserted occurrences
     * form one compound undo edit, which is committed and then announced to the analysis and the
     * well.
     */
    private void doSampleCopy(final Smpdtl smpdtlFrom, final Smpdtl smpdtl
        , final int abnOpt, final boolean ignoreQ, final boolean keepComments, final List<Taxon> taxaToCopy) {
        try {
            // Makes the occurrence table show the selected analysis before copying; its result is
            // not used.
            showOccurrences();
            final int abnSchID = smpdtlFrom.getHeader().getAbnSchID();
            AbnScheme abn = null;
            if (abnSchID > 0) {
                abn = sbdb.getAbnScheme(abnSchID, false);
            }
            SbugsCompoundEdit edit = null;
            // Unsaved rows make no database change, so no compound edit is opened for them and
            // edit stays null.
            if (abnOpt != 3) {  // ie not unsaved
                edit = new SbugsCompoundEdit("copy occurrences");
            }
            for (final TaxonOcc fss : smpdtlFrom.getOccurUnsorted()) {
                // Source occurrences whose taxon is not in taxaToCopy are skipped.
                if (taxaToCopy.contains(fss.getTaxon())) {
                    // For unsaved copies, a taxon already present is skipped. With ignoreQ any
                    // occurrence of the same taxon counts as a duplicate; otherwise the reworked,
                    // questionable and specimen-type values must also match. A matching pending
                    // unsaved row is skipped as well.
                    if (abnOpt == 3) {
                        boolean duplicate = false;
                        for (final TaxonOcc occ : smpdtl.getOccurUnsorted()) {
                            if ((occ.getTaxon() == fss.getTaxon()) && (ignoreQ ||
                                ((fss.getReworked() == occ.getReworked()) &&
                                (fss.getQuestionable() == occ.getQuestionable()) &&
                                (fss.getSpecType() == occ.getSpecType())))) {
                                duplicate = true;
                                break;
                            }
                        }
                        if (duplicate) {
                            continue;
                        }
                        if (tableModelOcc.hasUnsaved(fss.getTaxon(), fss.getQuestionable()
                            , fss.getReworked(), fss.getSpecType())) {
                            continue;
                        }
                    }
                    String subj;
                    int coarse;
                    int medium;
                    int fine;
                    // Options 2 and 3 reset to subjective "+" with zero counts, and other values
                    // keep the source values. For option 3 these values are never applied to the
                    // builder, so unsaved rows carry no abundance.
                    switch (abnOpt) {
                    case 2:
                    case 3: // unsaved
                        subj = "+";
                        coarse = 0;
                        medium = 0;
                        fine = 0;
                        break;
                    default:
                        subj = fss.getSubAbund();
                        coarse = fss.getCoarse();
                        medium = fss.getMedium();
                        fine = fss.getFine();
                        break;
                    }
                    // With ignoreQ the reworked and questionable flags are dropped, and just below
                    // the caved and marker flags are left unset too. The specimen type is always
                    // copied.
                    final TaxonOcc.Builder builder = new TaxonOcc.Builder(sbdb, fss.getTaxon()
                            , ignoreQ ? false : fss.getReworked(), ignoreQ ? false : fss.getQuestionable()
                            , fss.getSpecType());
                    if (!ignoreQ) {
                        builder.caved(fss.getCaved());
                        builder.marker(fss.isMarker());
                    }
                    // Preservation, colour and comment are copied only when the user asked for
                    // them.
                    if (keepComments) {
                        builder.preservation(fss.getPreservation());
                        builder.colour(fss.getColour());
                        builder.comment(fss.getComment());
                    }
                    if (abnOpt == 3) {  // unsaved
                        // Unsaved rows appear straight away because the occurrence table is
                        // refired after each addition.
                        tableModelOcc.addUnsaved(builder);
                        tableModelOcc.fireTableDataChanged();
                    } else {
                        builder.count(coarse, medium, fine).subjAbund(subj);
                        // edit is non-null on this path because abnOpt is not 3. Each insertion
                        // contributes its own undo edit to the compound edit.
                        edit.addEdit(smpdtl.insertOccurrence(builder, well.getWellID()));
                    }
                }
            }
            // The commit also runs on the unsaved path. The compound edit is closed with end()
            // before it is posted, so it undoes as one step.
            sbdb.commit();
            if (edit != null) {
                edit.end();
                undoSupportOccs.postEdit(edit);
            }
            // The analysis and then the well notify their observers, which refreshes the
            // occurrence table and the analyses list.
            smpdtl.notifyObservers();
            well.setDataChanged();
            well.notifyObservers(smpdtl);
        } catch (final SQLException sql) {
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (final SBException sbe) {
            sbdb.doRollback();
            StackError.showStackError("Error", sbe);
        } catch (final RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    /**
     * Runs the sample generation dialog. If it generated samples and the user asked for analyses,
     * each generated sample gets an empty prepared analysis under one suite. That suite is the
     * well's only one, or one the user picks when the well has any other number of suites. One
     * commit covers all the additions.
     */
    void sampleGenerate() {
        try {
            final DialogSampleGenerate dialog = new DialogSampleGenerate(
                    parent, true, sbdb, well, units);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.addAnalyses && !dialog.generated.isEmpty()) {
                AnalystHeader hdr;
                // Exactly one suite skips the picker; with zero or several suites the user
                // chooses, and cancelling adds nothing.
                if (well.getAnalystHeaders().size() == 1) {
                    hdr = well.getAnalystHeaders().get(0);
                } else {
                    final DialogAnalystHeaders dialogAnalystHeaders = new DialogAnalystHeaders(
                        parent, true, sbdb, well, true);
                    dialogAnalystHeaders.setLocationRelativeTo(parent);
                    dialogAnalystHeaders.setVisible(true);
                    hdr = dialogAnalystHeaders.selection;
                }
                if (hdr != null) {
                    int added = 0;
                    for (final Sample sample : dialog.generated) {
                        // Text fields start empty and every numeric field starts at zero.
                        sample.addDtl(well.getWellID()
                            , hdr, Smpdtl.AnalysisType.PREPARED, "", "", "", 0.f, 0.f, 0.f, 0.f, 0, 0, 0);
                        ++added;
                    }
                    // Only a run that added something commits and notifies, with Smpdtl.class as
                    // the argument so doUpdate refreshes the analyses list.
                    if (added > 0) {
                        sbdb.commit();
                        well.setDataChanged();
                        well.notifyObservers(Smpdtl.class);
                        JOptionPane.showMessageDialog(this, added + " analyses added", "Generate samples",
                            JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        } catch (final SQLException | SBException sql) {
            FrameRensaza.showStackError("Error", sql, sbdb);
        }
    }

    private void initKeyBindings() {
        //Undo with menu-shortcut Z, redo with menu-shortcut shift Z
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
            KeyStroke.getKeyStroke(KeyEvent.VK_Z
                    , Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "undo");
        // WHEN_IN_FOCUSED_WINDOW makes the keystroke work from any component in the window, not
        // only from this panel. UndoAction then decides by the selected tab.
        getActionMap().put("undo", new UndoAction(true));
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
            KeyStroke.getKeyStroke(KeyEvent.VK_Z
                    , Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
                    | KeyEvent.SHIFT_DOWN_MASK), "redo");
        // Shift added to the same key gives redo.
        getActionMap().put("redo", new UndoAction(false));
    }

    /**
     * Puts the chart panel back at tab index 4, both from init and when a detached chart frame
     * returns it. Clearing chartsFrameDetached lets detachChartTab build a new frame next time.
     */
    void addChartTab() {
        jTabbedPaneSampleData.insertTab(
            "Charts", IconFactory.getIcon("FrameSamples_ChartTab.png")
            , jPanelCharts, null, 4);
        jPanelCharts.hideBlockPropertiesDialog();
        chartsFrameDetached = null;
    }

    /**
     * Returns true only when it creates the detached frame. Later calls show the existing frame
     * again and return false.
     */
    boolean detachChartTab() {
        boolean ret = false;
        if (chartsFrameDetached == null) {
            // The chart panel is refreshed and its block properties dialog hidden before the panel
            // is handed to the new frame.
            jPanelCharts.stateChanged();
            jPanelCharts.hideBlockPropertiesDialog();
            chartsFrameDetached = new FrameWellChartsDetached(this, jPanelCharts);
            remove(jPanelCharts);
            ret = true;
        }
        chartsFrameDetached.setLocationRelativeTo(this);
        chartsFrameDetached.setVisible(true);
        return ret;
    }

    /**
     * Notifications can arrive on any thread, but Swing components must be touched only on the
     * event dispatch thread. Calls from other threads are therefore queued with invokeLater and
     * run there later.
     */
    @Override
    public void update(final Observable observable, final Object arg) {
        if (SwingUtilities.isEventDispatchThread()) {
            doUpdate(observable, arg);
        } else {
            final Observable obs = observable;
            final Object value = arg;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    doUpdate(obs, value);
                }
            });
        }
    }

	/**
	 * ********************* GET, UPDATE AND SET ***********************
	 */
	private void doUpdate(Observable obs, Object arg) {
		final JPanelWell thisPanel = this;
		// Notifications from this panel's well are dispatched by argument type. WellInterp is
		// ignored. WellHeader updates the tab title. AnalystHeader adds new values to the filter
		// combos. Smpdtl refreshes the occurrence table or the analyses list. Sample and
		// SampleLithology refresh the samples table. Any other argument refreshes everything.
		if (obs instanceof Well && obs == well) {
			if (arg instanceof WellInterp) {
				//skip
			} else if (arg instanceof WellHeader) {
				parent.setWellTabTitle(well);
			} else if (arg instanceof AnalystHeader) {
				AnalystHeader hdr = (AnalystHeader) arg;
				// Only suite numbers and analysts not yet in the combos are added; the current
				// selection is left untouched.
				if(comboModelAnalyNo.getIndexOf(hdr.getAnalyNumber()) < 0) {
					comboModelAnalyNo.addElement(hdr.getAnalyNumber());
					jComboBoxAnalysisNumber.repaint();
				}
				try {
					if(comboModelAnalyst.getIndexOf(hdr.getAnalyst()) < 0) { //new analyst, add them to combo list of analysts
						comboModelAnalyst.addElement(hdr.getAnalyst());
						jComboBoxAnalyst.repaint();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (arg instanceof Smpdtl) {
				// If the changed analysis is the one on the visible occurrences tab, refiring its
				// table is enough; otherwise the analyses list is rebuilt.
				if (jTabbedPaneSampleData.getSelectedComponent() == jPanelOccurences
						&& (Smpdtl) arg == tableModelOcc.smpdtl) {
					tableModelOcc.fireTableDataChanged();
				} else {
					refreshAnalyses();
				}
			} else if (arg instanceof Sample || arg == Sample.class) {
				// Both a Sample instance and the Sample class token mean the sample list changed,
				// so the samples table, the analyses list and the sample-count label are all
				// refreshed.
				tableModelSamples.fireTableDataChanged();
				refreshAnalyses();
				try {
					setSampleLabel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (arg == SampleLithology.class) {
				// A lithology change affects only the samples table.
				tableModelSamples.fireTableDataChanged();
			} else { //Assume change in well, update all tables
				// Covers any other argument, including null and Smpdtl.class: all tables and the
				// sample-count label are refreshed.
				tableModelSamples.fireTableDataChanged();
				refreshAnalyses();
				try {
					setSampleLabel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (obs instanceof Smpdtl && obs == tableModelOcc.smpdtl) {
			// Notifications from the analysis shown in the occurrence table refresh its rows, the
			// suite text, the barren box, the taxa counts and the totals. Notifications from other
			// analyses are not handled here.
			tableModelOcc.fireTableDataChanged();
			Smpdtl smpdtl = tableModelOcc.smpdtl;
			try {
				jTextFieldAnalyst.setText(smpdtl.getAnalyst() + "/" + smpdtl.getHeader().getAnalyNumber());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The check box is only set when it differs from the analysis.
			if (jCheckBoxBarren.isSelected() != smpdtl.getBarren()) {
				jCheckBoxBarren.setSelected(smpdtl.getBarren());
			}
			setNTaxaText(smpdtl);
			updateTotals();
			// The analyses list is also rebuilt when its tab is visible, since it shows values of
			// the changed analysis.
			if (jTabbedPaneSampleData.getSelectedComponent() == jPanelAnalyses) {
				refreshAnalyses();
			}
		} else if (obs instanceof Sample) { //Update of samples
			// Any Sample notification rebuilds the analyses list.
			refreshAnalyses();
		} else if (obs instanceof WellInterp && obs == jPanelInterpretations.getInterp()) {
			// Only comment changes in the loaded interpretation reach the comment area.
			if (arg instanceof Biocom) {
				updateComments();
			}
		}
	}

/*****
 * ANALYSES VIEW TOTALS
 */


	void setNTaxaText() {
		// Uses the first selected analyses row, which may differ from the analysis shown in the
		// occurrence table.
		setNTaxaText(getSmpdtl());
	}

	void setNTaxaText(Smpdtl smpdtl) {
		// null leaves all three labels with their previous text.
		if (smpdtl != null) {
			String text = "<html><b>Taxa: </b>" + smpdtl.getNOccs() + "</html>";
			jLabelNtaxa.setText(text);

			//show the in situ count only when it differs from the taxa count
			int inSitu;
			// For example, 20 taxa with 17 counted by getNOccs(true) show "In situ: 17"; 20 and 20
			// hide the label.
			if ((inSitu = smpdtl.getNOccs(true)) != smpdtl.getNOccs()) {
				text = "<html><b>In situ: </b>" + inSitu + "</html>";
				jLabelNtaxaInSitu.setVisible(true);
				jLabelNtaxaInSitu.setText(text);
			} else {
				jLabelNtaxaInSitu.setVisible(false);
			}
			// The total follows the frame's exclusion setting. With a picklist totaliser of 300
			// and 120 counted it reads "Total: 120/300"; with no totaliser (0) it reads "Total:
			// 120".
			text = "<html><b>Total: </b>" + smpdtl.getTotalCount(parent.getTotExRwCv());
			if (parent.getPicklistTotaliser() > 0) {
				text += "/" + parent.getPicklistTotaliser();
			}
			text += "</html>";
			jLabelNtaxaTotal.setText(text);
		}
	}

	/**
	 * Called when the exclusion setting changes. It refreshes the taxa labels, the totals panel
	 * and the analyses model, in that order.
	 */
	void updateTotExRwCv() {
		setNTaxaText();
		updateTotals();
		tableModelAnalyses.setTotExRwCv(parent.getTotExRwCv());
	}

	/**
	 * ************** WELL REFRESH FROM DATABASE ****************
	 */
	//refresh the entire well, it's headers and analysis data
	private void refresh() {
		// Registers for well notifications before loading, so later changes reach doUpdate.
		well.addObserver(this);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			tableModelSamples.setSamples(well, this);
			// The initial load uses '\0', null and 0 as the filter arguments. refreshAnalyses
			// later passes the combo selections instead.
			tableModelAnalyses.setSmpdtls(well.getAnalyses('\0', null, 0), this);
			fillAnalystCombo();
		} catch (Exception e) {
			// Load errors are shown, but the tables are still refired and the cursor restored
			// below.
			StackError.showStackError("Error loading samples", e);
		}
		tableModelSamples.fireTableDataChanged();
		tableModelAnalyses.fireTableDataChanged();
		try {
			// Fills the interpretation panel's scheme combo; a failure is reported separately.
			jPanelInterpretations.fillBioSchemeCombo();
		} catch (Exception e) {
			StackError.showStackError("Error loading samples", e);
		}
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Accepts only 'M' or 'F', and only when the value differs from the current units; any other
	 * char is ignored. On a change, both tables get the new unit and rebuilt column titles, and
	 * the interpretation panel follows.
	 */
	void setUnits(char units) {
		if (units == 'M' && this.units != 'M' || units == 'F' && this.units != 'F') {
			this.units = units;
			tableModelSamples.setUnits(units);
			// Column titles include the unit, so they are rebuilt after the model changes.
			TableUtils.updateTableColumnNames(jTableSamples);
			tableModelSamples.fireTableDataChanged();
			tableModelAnalyses.units = units;
			TableUtils.updateTableColumnNames(jTableAnalyses);
			tableModelAnalyses.fireTableDataChanged();
			jPanelInterpretations.setUnits(units);
		}
	}

	void setBarren(boolean barren) {
		jCheckBoxBarren.setSelected(barren);
	}

	/**
	 * Rebuilds both filter combos from the well's suites: "<all>" first, then each distinct
	 * analyst and each distinct suite number, in the order the suites are listed.
	 */
	private void fillAnalystCombo() throws SQLException, SBException {
		comboModelAnalyst.removeAllElements();
		comboModelAnalyst.addElement("<all>");
		comboModelAnalyNo.removeAllElements();
		comboModelAnalyNo.addElement("<all>");
		List<AnalystHeader> hdrs = well.getAnalystHeaders();
		for (AnalystHeader hdr : hdrs) {
			if (comboModelAnalyst.getIndexOf(hdr.getAnalyst()) < 0) {
				comboModelAnalyst.addElement(hdr.getAnalyst());
			}
			if (comboModelAnalyNo.getIndexOf(hdr.getAnalyNumber()) < 0) {
				comboModelAnalyNo.addElement(hdr.getAnalyNumber());
			}
		}
		jComboBoxAnalyst.updateUI();
		// Selecting index 0 fires the combo handlers. The fields are then set directly to "" and
		// 0, the same values the handlers use for "<all>".
		jComboBoxAnalyst.setSelectedIndex(0);
		jComboBoxAnalysisNumber.setSelectedIndex(0);
		analyNo = 0;
		analystString = "";
	}

	/**
	 * ***** ADD AN ANALYSIS ******
	 */
	boolean addAnalysis(boolean fromSampleTab) {
		// Adds analyses. The sample comes from the single selected analysis (only when called from
		// the analyses tab), otherwise from a sample picker when no sample row is selected,
		// otherwise from the one selected sample row. Several selected sample rows take the
		// multi-sample path. Returns true only when something was added.
		try {
			if (!well.canWrite(sbdb, null)) {
				JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb, "add analyses", "well", false), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
			return false;
		}
		try {
			//determine if sample is selected in samples tab, else open dialog
			Sample sample = null;
			List<Sample> samples = null;
			// With one analysis row selected on the analyses tab, the new analysis goes to that
			// analysis's sample.
			if (!fromSampleTab && jTableAnalyses.getSelectedRowCount() == 1) {
				Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
				sample = smpdtl.getSample();
			} else if (jTableSamples.getSelectedRowCount() < 1) { //no samples selected, show select sample dialog
				DialogSelectSample samplesDialog = new DialogSelectSample(parent, true, sbdb, well, null, units);
				samplesDialog.setLocationRelativeTo(this);
				samplesDialog.setVisible(true);
				if (!samplesDialog.isOK()) {
					return false;
				}
				sample = samplesDialog.selection;
			} else if (jTableSamples.getSelectedRowCount() == 1) {
				sample = tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(jTableSamples.getSelectedRow()));
			} else { //multiple selected
				samples = new LinkedList<>();
				int selection[] = jTableSamples.getSelectedRows();
				for (int index = 0; index < selection.length; index++) {
					samples.add(tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(selection[index])));
				}
			}

			//determine if analyst and discipline is selected in analyses tab, else open dialog
			Discipline currentDiscID = getDiscipline();
			AnalystHeader analyHdr;
			// The suite is taken from the filters only when all three are specific: a discipline,
			// a non-empty analyst and a non-zero suite number. Otherwise the user picks one from a
			// dialog.
			if (currentDiscID != null && analystString != null && analystString.length() != 0 && analyNo != 0) {
				analyHdr = well.getAnalystHeader(analystString, currentDiscID.getChar(), analyNo, true);
			} else {
				DialogAnalystHeaders dialogAnalystHeaders = new DialogAnalystHeaders(parent, true, sbdb, well, true);
				dialogAnalystHeaders.setLocationRelativeTo(parent);
				dialogAnalystHeaders.setVisible(true);
				if (dialogAnalystHeaders.selection == null) {
					return false;
				}
				analyHdr = dialogAnalystHeaders.selection;
			}

			// Single sample: DialogAnalysis performs the insert. Afterwards the sample row and the
			// new analysis row are selected.
			if (samples == null) { // open analysis dialog for single sample
				DialogAnalysis dialog = new DialogAnalysis(parent, true, sbdb, well, sample, null, analyHdr, units);
				dialog.setLocationRelativeTo(parent);
				dialog.setVisible(true);
				if (dialog.isOK()) {
					tableModelSamples.fireTableDataChanged(); // refresh the samples table
					setSelectedSample(sample);
					setSelectedAnalysis(sample, dialog.smpdtl);
					return true;
				} else {
					return false;
				}

			} else { //more than one sample selected
				// Several samples: those that already have an analysis in this suite are skipped,
				// and each other one gets an empty prepared analysis. sample ends up as the last
				// sample that received one, or stays null.
				for (Sample toAdd : samples) {
					if (toAdd.getAnalysis(analyHdr.getAnalyID()) == null) {
						 toAdd.addDtl(well.getWellID(), analyHdr, Smpdtl.AnalysisType.PREPARED, "", "", "", 0f, 0f, 0f, 0f, 0, 0, 0);
						 sample = toAdd; //remember the last sample that got a new analysis
					}
				}
				// null here means every selected sample already had an analysis in the suite.
				if(sample == null) { //all analyses exist
					JOptionPane.showMessageDialog(parent, "Analyses already exist - no new analyses added", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
					return false;
				} else {
					// One commit covers all the additions. The last changed sample and the well
					// then notify their observers.
					sbdb.commit();
					sample.notifyObservers();
					well.setDataChanged();
					well.notifyObservers(Smpdtl.class);
					tableModelSamples.fireTableDataChanged();
					return true;
				}
			}
		} catch (SQLException | SBException ex) {
			sbdb.doRollback();
			FrameRensaza.showStackError("Error adding analyses", ex, sbdb);
			return false;
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
			return false;
		}
	}

	/**
	 * Edits the one selected analysis in DialogAnalysis, then selects the dialog's analysis row
	 * again.
	 */
	void editAnalysis() {
		if (jTableAnalyses.getSelectedRowCount() != 1) {
			JOptionPane.showMessageDialog(this, "Select one analysis from the list", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
		Sample sample = smpdtl.getSample();
		try {
			DialogAnalysis dialog = new DialogAnalysis(parent, true, sbdb, well, sample, smpdtl, smpdtl.getHeader(), units);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			// The analysis is found again by identity, because the edit may have moved its row.
			int index = jTableAnalyses.convertRowIndexToView(
					tableModelAnalyses.getSmpdtls().indexOf(dialog.smpdtl));
			if (index >= 0) {
				jTableAnalyses.getSelectionModel().setSelectionInterval(index, index);
			}
		} catch (SQLException | SBException | RuntimeException ex) {
			SbugsExceptionHandler.showStackError(ex, null);
		}
	}

	WellInterp getInterp() {
		return jPanelInterpretations.getInterp();
	}

	void selectDefaultVersion() {
		jPanelInterpretations.loadDefaultVersion();
	}

	Well getWell() {
		return well;
	}

	/**
	 * *** FILL THE SAMPLE AND ANALYSIS TABLE MODELS *****
	 */
	/**
	 * Get the list of samples for the currently selected well, and populate the
	 * table model. This method is called in several contexts when the table
	 * needs to be re-filled. THe current selection is preserved
	 */
	private void refreshAnalyses() {
		// Reloads the analyses list through the three filters. It clears the occurrence table when
		// the filters hide its analysis, updates the count label, and re-selects the previously
		// selected analysis by identity if it is still listed.
		try {
			Smpdtl selected = null;
			if (jTableAnalyses.getSelectedRow() >= 0) {
				selected = tableModelAnalyses.getSmpdtls().get(
						jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
			}
			// The current discipline, analyst and suite filters go to well.getAnalyses.
			tableModelAnalyses.setSmpdtls(well.getAnalyses(getDiscID(), analystString, analyNo), this);
			tableModelAnalyses.fireTableDataChanged();
			if (tableModelOcc.smpdtl != null) {
				// When the filters hide the analysis shown in the occurrence table, the table is
				// cleared together with its unsaved rows.
				if (tableModelAnalyses.getSmpdtls().indexOf(tableModelOcc.smpdtl) < 0) { //current occ table is no longer present
					tableModelOcc.smpdtl = null;
					tableModelOcc.unsaved = null;
				}
			}
			tableModelOcc.fireTableDataChanged();
			// E.g. "42 Analyses" for the filtered list.
			jLabelnAnalyses.setText(tableModelAnalyses.getSmpdtls().size() + " Analyses");
			// The same row index cannot be reused because the list was rebuilt, so the old object
			// is looked up instead.
			if (selected != null) {
				int index = tableModelAnalyses.getSmpdtls().indexOf(selected);
				if (index >= 0) {
					jTableAnalyses.setRowSelectionInterval(
							jTableAnalyses.convertRowIndexToView(index),
							jTableAnalyses.convertRowIndexToView(index));
				}
			}
		} catch (SQLException | SBException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * ** DETERMINE IF COARSE/FINE COLUMNS SHOULD BE SHOWN FOR THIS DISCIPLINE
	 * AND ADAPT ***
	 */
	private void setSplits(Smpdtl smpdtl) {
		// By their local names, model columns 8 to 11 hold the coarse, medium, fine and aggregate
		// counts. In CMF mode, or when the analysis has split count data, the three split columns
		// get a visible width and the medium column its normal title. Otherwise they shrink to
		// zero width and the medium column is renamed "Counts".
		TableColumnModel columns = jTableOccurrences.getColumnModel();
		TableColumn coarseCol = columns.getColumn(jTableOccurrences.convertColumnIndexToView(8));
		TableColumn mediumCol = columns.getColumn(jTableOccurrences.convertColumnIndexToView(9));
		TableColumn fineCol = columns.getColumn(jTableOccurrences.convertColumnIndexToView(10));
		TableColumn aggCol = columns.getColumn(jTableOccurrences.convertColumnIndexToView(11));
		if (parent.isCMF() || (smpdtl != null && smpdtl.hasSplitCountData())) {
			// The medium column's maximum width is reused as the maximum for the columns being
			// shown.
			int maxwidth = columns.getColumn(9).getMaxWidth();
			coarseCol.setMaxWidth(maxwidth);
			coarseCol.setMinWidth(15);
			coarseCol.setPreferredWidth(tableModelOcc.getDefaultColumnWidths()[8]);
			coarseCol.setResizable(true);
			fineCol.setMaxWidth(maxwidth);
			fineCol.setMinWidth(15);
			fineCol.setPreferredWidth(tableModelOcc.getDefaultColumnWidths()[10]);
			fineCol.setResizable(true);
			aggCol.setMinWidth(15);
			aggCol.setMaxWidth(maxwidth);
			aggCol.setPreferredWidth(tableModelOcc.getDefaultColumnWidths()[11]);
			aggCol.setResizable(true);
			mediumCol.setHeaderValue(TableModelOccurence.columnTitles[9]);
		} else { //no split counts, hide coarse/fine/aggregate columns
			// Zero minimum and maximum width with resizing off hides a column without removing it
			// from the model.
			coarseCol.setMinWidth(0);
			coarseCol.setMaxWidth(0);
			coarseCol.setResizable(false);
			fineCol.setMinWidth(0);
			fineCol.setMaxWidth(0);
			fineCol.setResizable(false);
			aggCol.setMinWidth(0);
			aggCol.setMaxWidth(0);
			aggCol.setResizable(false);
			mediumCol.setHeaderValue("Counts");
		}
	}


	/**
	 * **** GET THE OCCURRENCES FOR THE CURRENTLY SELECTED ANALYSIS *****
	 * @return false if the user cancels or loading the analysis fails,
	 * otherwise true
	 */
	private boolean showOccurrences() {
		// With no row selected, the first row is selected. Switching to a different analysis while
		// unsaved rows exist asks to discard them, and refusing returns false. On success the
		// analysis is loaded, the header fields, column layout, totals, picklists, overlay
		// totaliser and comment are refreshed, the undo history is cleared, and the occurrences
		// tab is selected.
		if (tableModelAnalyses.getRowCount() > 0) {
			int row = jTableAnalyses.getSelectedRow();
			// No selection falls back to view row 0.
			if (row < 0) {
				row = 0;
				jTableAnalyses.setRowSelectionInterval(row, row);
			}
			Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(row));
			// Unsaved rows and the insert-previous lookback belong to the analysis shown before.
			// Both are reset only when the analysis actually changes.
			if (tableModelOcc.smpdtl != null && smpdtl != tableModelOcc.smpdtl) {
				if (tableModelOcc.unsaved != null && !tableModelOcc.unsaved.isEmpty()) {
					String msg = "You will lose all unsaved occurrences in analysis '"
							+ tableModelOcc.smpdtl.getSample().toString(well.getWellUnits(), true, false)
							+ " " + tableModelOcc.smpdtl.getHeader()
							+ " " + SBdb.getDiscAbr(tableModelOcc.smpdtl.getDiscID()) + "'"
							+ "\nContinue?";
					if (JOptionPane.showConfirmDialog(parent, msg, parent.getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
						return false;
					}
					tableModelOcc.unsaved = null;
				}
				jButtonOccInsertPrev.setText(insertPrevButtonLabel);
				insertPrevLookback = 0;
			}
			try {
				// Loads the analysis's data before any field or table reads it.
				smpdtl.load(well.getWellID());
				jTextFieldDiscipline.setText(SBdb.getDiscAbr(smpdtl.getDiscID()));
				jTextFieldSample.setText(smpdtl.getSample().toString(units));
				jTextFieldAnalyst.setText(smpdtl.getAnalyst() + "/" + smpdtl.getHeader().getAnalyNumber());
				jCheckBoxBarren.setSelected(smpdtl.getBarren());
				tableModelOcc.smpdtl = smpdtl;
				tableModelOcc.well = well;
				setSplits(smpdtl);
				tableModelOcc.fireTableDataChanged();
				jTabbedPaneSampleData.setSelectedComponent(jPanelOccurences);
				setNTaxaText(smpdtl);
				updateTotals();
				// A weak observer lets changes to this analysis reach doUpdate without the
				// analysis holding this panel strongly.
				smpdtl.addWeakObserver(this);
				//set abundance schemes for all picklists
				for (JPanelPicklist picklist : parent.getPicklists()) {
					picklist.setAbnScheme();
					picklist.resetSampleTotalMessage(); //refresh the message itself
				}
				parent.setOverlayTotaliser();
				updateComments();
				// Edits to the previous analysis can no longer be undone once another analysis is
				// shown; the history starts empty.
				undoManagerOccs.discardAllEdits();
				setUndoTooltips();
				boolean enableOccButtons = true;
				// Users restricted to another discipline get the comment, edit, event and delete
				// buttons disabled.
				if (sbdb.restrictedToDiscID(smpdtl.getDiscID())) {
					enableOccButtons = false;
				}
				jButtonOccComment.setEnabled(enableOccButtons);
				jButtonOccEdit.setEnabled(enableOccButtons);
				jButtonOccEvent.setEnabled(enableOccButtons);
				jButtonDeleteOccurences.setEnabled(enableOccButtons);
				return true;

			} catch (SQLException ex) {
				FrameRensaza.showStackError("SQL Error", ex, sbdb);
			} catch (SBException ex) {
				StackError.showStackError("Error", ex);
			}
			return false;
		} else { //no analyses
			// No analyses: every field is blanked and the occurrence table is emptied.
			jTextFieldDiscipline.setText("");
			jTextFieldSample.setText("No analyses");
			jTextFieldAnalyst.setText("");
			jLabelNtaxa.setText("");
			jCheckBoxBarren.setSelected(false);
			tableModelOcc.smpdtl = null;
			tableModelOcc.fireTableDataChanged();
			setNTaxaText(null);
			// Only the first picklist's message is reset here, unlike the loop over all picklists
			// above.
			JPanelPicklist picklist = parent.getPicklists().get(0);
			if (picklist != null) {
				picklist.resetSampleTotalMessage(); //refresh the message itself
			}
			return true;
		}

	}

    /**
     * Creates and lays out the tabs, controls and listeners of this panel.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroupDepthUnits = new javax.swing.ButtonGroup();
        jTabbedPaneSampleData = new javax.swing.JTabbedPane();
        jPanelSamples = new javax.swing.JPanel();
        jButtonAddSample = new javax.swing.JButton();
        jButtonEditSample = new javax.swing.JButton();
        jButtonDeleteSamples = new javax.swing.JButton();
        jScrollPaneSamples = new javax.swing.JScrollPane();
        jTableSamples = new javax.swing.JTable();
        jButtonAddSampleSmpdtl = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jRadioButtonMetres = new javax.swing.JRadioButton();
        jRadioButtonFeet = new javax.swing.JRadioButton();
        jLabelSamples = new javax.swing.JLabel();
        jSeparator4 = new javax.swing.JSeparator();
        jSeparator5 = new javax.swing.JSeparator();
        jButtonSaveSamples = new javax.swing.JButton();
        jButtonEditSelection = new javax.swing.JButton();
        jPanelAnalyses = new javax.swing.JPanel();
        jScrollPaneAnalyses = new javax.swing.JScrollPane();
        jTableAnalyses = new javax.swing.JTable();
        jLabel1 = new javax.swing.JLabel();
        jComboBoxDiscipline = new javax.swing.JComboBox();
        jLabel2 = new javax.swing.JLabel();
        jComboBoxAnalyst = new javax.swing.JComboBox();
        jButtonAnalystHeader = new javax.swing.JButton();
        jButtonAddSmpdtl = new javax.swing.JButton();
        jButtonEditSmpdtl = new javax.swing.JButton();
        jButtonDeleteSmpdtl = new javax.swing.JButton();
        jLabel7 = new javax.swing.JLabel();
        jComboBoxAnalysisNumber = new javax.swing.JComboBox();
        jButtonShowAll = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JSeparator();
        jButtonSaveAsAnalyses = new javax.swing.JButton();
        jLabelnAnalyses = new javax.swing.JLabel();
        jPanelOccurences = new javax.swing.JPanel();
        jTextFieldSample = new javax.swing.JTextField();
        jButtonNext = new javax.swing.JButton();
        jButtonPrevious = new javax.swing.JButton();
        jCheckBoxBarren = new javax.swing.JCheckBox();
        jTextFieldAnalyst = new javax.swing.JTextField();
        jTextFieldDiscipline = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        jButtonDeleteOccurences = new javax.swing.JButton();
        jButtonOccEvent = new javax.swing.JButton();
        jButtonOccEdit = new javax.swing.JButton();
        jButtonOccComment = new javax.swing.JButton();
        jSplitPane1 = new javax.swing.JSplitPane();
        jScrollPaneOccurences = new javax.swing.JScrollPane();
        // The occurrence table is a util.table.SbugsTable, while the samples and analyses tables
        // are plain JTables.
        jTableOccurrences = new util.table.SbugsTable();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaComments = new javax.swing.JTextArea();
        jPanelTotals = new javax.swing.JPanel();
        // This GridLayout is replaced by the GroupLayout set further down. updateTotals sets a
        // one-column GridLayout again before it adds category labels.
        jPanelTotals.setLayout(new java.awt.GridLayout(0, 1, 0, 3));
        jLabelNtaxa = new javax.swing.JLabel();
        jLabelNtaxaTotal = new javax.swing.JLabel();
        jLabelNtaxaInSitu = new javax.swing.JLabel();
        jSeparator6 = new javax.swing.JSeparator();
        jToolBarOccUndo = new javax.swing.JToolBar();
        jButtonOccUndo = new javax.swing.JButton();
        jButtonOccRedo = new javax.swing.JButton();
        jButtonOccInsertPrev = new javax.swing.JButton();
        jButtonSetRwCv = new javax.swing.JButton();
        jButtonTaxonImage = new javax.swing.JButton();

        // Minimum 550 by 600 pixels for the tabbed pane.
        jTabbedPaneSampleData.setMinimumSize(new java.awt.Dimension(550, 600));
        jTabbedPaneSampleData.setPreferredSize(new java.awt.Dimension(300, 100));
        // A click on a tab header loads the occurrences when the occurrences tab is chosen.
        jTabbedPaneSampleData.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTabbedPaneSampleDataMouseClicked(evt);
            }
        });
        // Every tab change runs the licence check and the chart panel show/hide logic.
        jTabbedPaneSampleData.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPaneSampleDataStateChanged(evt);
            }
        });

        jButtonAddSample.setText("Add...");
        jButtonAddSample.setToolTipText("Add a new sample");
        jButtonAddSample.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddSampleActionPerformed(evt);
            }
        });

        jButtonEditSample.setText("Edit...");
        jButtonEditSample.setToolTipText("Edit selected sample");
        jButtonEditSample.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditSampleActionPerformed(evt);
            }
        });

        jButtonDeleteSamples.setText("Delete");
        jButtonDeleteSamples.setToolTipText("<html>Delete selected sample(s)<br>\n[DEL]");
        jButtonDeleteSamples.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteSamplesActionPerformed(evt);
            }
        });

        // Binds the samples table to its shared model before setupTable runs in init.
        jTableSamples.setModel(tableModelSamples);
        jTableSamples.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_NEXT_COLUMN);
        jTableSamples.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableSamplesMouseClicked(evt);
            }
        });
        jTableSamples.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTableSamplesKeyPressed(evt);
            }
        });
        jScrollPaneSamples.setViewportView(jTableSamples);

        jButtonAddSampleSmpdtl.setText("Add Analysis...");
        jButtonAddSampleSmpdtl.setToolTipText("Create analysis for selected sample(s)");
        jButtonAddSampleSmpdtl.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonAddSampleSmpdtl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddSampleSmpdtlActionPerformed(evt);
            }
        });

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Units", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(51, 102, 204)));

        // The group keeps exactly one of metres and feet selected.
        buttonGroupDepthUnits.add(jRadioButtonMetres);
        jRadioButtonMetres.setText("Metres");
        jRadioButtonMetres.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMetresActionPerformed(evt);
            }
        });

        buttonGroupDepthUnits.add(jRadioButtonFeet);
        jRadioButtonFeet.setText("Feet");
        jRadioButtonFeet.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonFeetActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jRadioButtonMetres)
                    .add(jRadioButtonFeet))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jRadioButtonMetres)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jRadioButtonFeet)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabelSamples.setFont(jLabelSamples.getFont().deriveFont(jLabelSamples.getFont().getStyle()&~java.awt.Font.BOLD));
        jLabelSamples.setText("Samples");

        jButtonSaveSamples.setText("Save as...");
        jButtonSaveSamples.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveSamplesActionPerformed(evt);
            }
        });

        jButtonEditSelection.setText("Edit selection...");
        jButtonEditSelection.setToolTipText("Edit the currently selected samples");
        jButtonEditSelection.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditSelectionActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanelSamplesLayout = new org.jdesktop.layout.GroupLayout(jPanelSamples);
        jPanelSamples.setLayout(jPanelSamplesLayout);
        jPanelSamplesLayout.setHorizontalGroup(
            jPanelSamplesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelSamplesLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelSamplesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(jSeparator5)
                    .add(jButtonDeleteSamples, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonEditSample, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonAddSample, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jLabelSamples)
                    .add(jSeparator4)
                    .add(jButtonSaveSamples, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonAddSampleSmpdtl, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonEditSelection, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPaneSamples, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 685, Short.MAX_VALUE))
        );
        jPanelSamplesLayout.setVerticalGroup(
            jPanelSamplesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelSamplesLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelSamplesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jScrollPaneSamples, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 606, Short.MAX_VALUE)
                    .add(jPanelSamplesLayout.createSequentialGroup()
                        .add(jButtonAddSample)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonEditSample)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonDeleteSamples)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonEditSelection)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jSeparator4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonAddSampleSmpdtl)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jSeparator5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 11, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonSaveSamples)
                        .add(28, 28, 28)
                        .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 266, Short.MAX_VALUE)
                        .add(jLabelSamples)
                        .addContainerGap())))
        );

        // Tab index 0.
        jTabbedPaneSampleData.addTab("Samples", new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_SamplesTab.png")), jPanelSamples); // NOI18N

        jTableAnalyses.setModel(tableModelAnalyses);
        jTableAnalyses.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_NEXT_COLUMN);
        jTableAnalyses.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableAnalysesMouseClicked(evt);
            }
        });
        jTableAnalyses.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTableAnalysesKeyPressed(evt);
            }
        });
        jScrollPaneAnalyses.setViewportView(jTableAnalyses);

        jLabel1.setForeground(new java.awt.Color(51, 102, 204));
        jLabel1.setText("Discipline:");

        // Uses the combo model built from Discipline.values(); init later puts "<all>" at its
        // head.
        jComboBoxDiscipline.setModel(comboModelDiscipline);
        jComboBoxDiscipline.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        jComboBoxDiscipline.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxDisciplineActionPerformed(evt);
            }
        });

        jLabel2.setForeground(new java.awt.Color(51, 102, 204));
        jLabel2.setText("Analyst:");

        jComboBoxAnalyst.setModel(comboModelAnalyst);
        jComboBoxAnalyst.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        jComboBoxAnalyst.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxAnalystActionPerformed(evt);
            }
        });

        jButtonAnalystHeader.setText("...");
        jButtonAnalystHeader.setToolTipText("View analyst suites");
        jButtonAnalystHeader.putClientProperty("JComponent.sizeVariant", "small");
        jButtonAnalystHeader.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAnalystHeaderActionPerformed(evt);
            }
        });

        jButtonAddSmpdtl.setText("Add...");
        jButtonAddSmpdtl.setToolTipText("Add new analysis for selected sample");
        jButtonAddSmpdtl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddSmpdtlActionPerformed(evt);
            }
        });

        jButtonEditSmpdtl.setText("Edit...");
        jButtonEditSmpdtl.setToolTipText("Edit selected analysis");
        jButtonEditSmpdtl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditSmpdtlActionPerformed(evt);
            }
        });

        jButtonDeleteSmpdtl.setText("Delete");
        jButtonDeleteSmpdtl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteSmpdtlActionPerformed(evt);
            }
        });

        jLabel7.setForeground(new java.awt.Color(51, 102, 204));
        jLabel7.setText("Suite:");

        jComboBoxAnalysisNumber.setModel(comboModelAnalyNo);
        jComboBoxAnalysisNumber.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        jComboBoxAnalysisNumber.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxAnalysisNumberActionPerformed(evt);
            }
        });

        jButtonShowAll.setText("Show all");
        jButtonShowAll.setToolTipText("Show all disciplines, analysts and suites");
        jButtonShowAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonShowAllActionPerformed(evt);
            }
        });

        jButtonSaveAsAnalyses.setText("Save as...");
        jButtonSaveAsAnalyses.setToolTipText("Save the list (or selected) analyses as a CSV/SBG file");
        jButtonSaveAsAnalyses.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveAsAnalysesActionPerformed(evt);
            }
        });

        jLabelnAnalyses.setFont(jLabelnAnalyses.getFont().deriveFont(jLabelnAnalyses.getFont().getStyle() | java.awt.Font.BOLD));
        jLabelnAnalyses.setText("Analyses");

        org.jdesktop.layout.GroupLayout jPanelAnalysesLayout = new org.jdesktop.layout.GroupLayout(jPanelAnalyses);
        jPanelAnalyses.setLayout(jPanelAnalysesLayout);
        jPanelAnalysesLayout.setHorizontalGroup(
            jPanelAnalysesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelAnalysesLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelAnalysesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanelAnalysesLayout.createSequentialGroup()
                        .add(jPanelAnalysesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(2, jSeparator2)
                            .add(jButtonEditSmpdtl, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonAddSmpdtl, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonDeleteSmpdtl, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonSaveAsAnalyses, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 83, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jLabelnAnalyses))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jScrollPaneAnalyses, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 703, Short.MAX_VALUE))
                    .add(jPanelAnalysesLayout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jComboBoxDiscipline, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 128, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(7, 7, 7)
                        .add(jLabel2)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jComboBoxAnalyst, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 83, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(12, 12, 12)
                        .add(jLabel7)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jComboBoxAnalysisNumber, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 60, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonAnalystHeader, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonShowAll)))
                .addContainerGap())
        );

        jPanelAnalysesLayout.linkSize(new java.awt.Component[] {jButtonAddSmpdtl, jButtonDeleteSmpdtl, jButtonEditSmpdtl, jButtonSaveAsAnalyses, jSeparator2}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        jPanelAnalysesLayout.setVerticalGroup(
            jPanelAnalysesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelAnalysesLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelAnalysesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jComboBoxDiscipline, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel2)
                    .add(jComboBoxAnalyst, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jComboBoxAnalysisNumber, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jButtonAnalystHeader)
                    .add(jButtonShowAll)
                    .add(jLabel7))
                .add(13, 13, 13)
                .add(jPanelAnalysesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanelAnalysesLayout.createSequentialGroup()
                        .add(jButtonAddSmpdtl)
                        .add(4, 4, 4)
                        .add(jButtonEditSmpdtl)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonDeleteSmpdtl)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jSeparator2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonSaveAsAnalyses)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 377, Short.MAX_VALUE)
                        .add(jLabelnAnalyses)
                        .addContainerGap())
                    .add(jScrollPaneAnalyses, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 570, Short.MAX_VALUE))
            )
        );

        // Tab index 1.
        jTabbedPaneSampleData.addTab("Analyses", new javax.swing.ImageIcon(getClass().getResource("/resources/frameicon/16Samples.png")), jPanelAnalyses); // NOI18N

        jTextFieldSample.setBackground(new java.awt.Color(255, 255, 204));
        jTextFieldSample.setDisabledTextColor(new java.awt.Color(0, 0, 0));
        // Disabled and coloured as a display field; black disabled text keeps it readable.
        jTextFieldSample.setEnabled(false);
        jTextFieldSample.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jTextFieldSampleFocusGained(evt);
            }
        });

        jButtonNext.setText("Next");
        jButtonNext.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNextActionPerformed(evt);
            }
        });
        // Key shortcuts while the Next button has focus are handled in jButtonNextKeyPressed.
        jButtonNext.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jButtonNextKeyPressed(evt);
            }
        });

        jButtonPrevious.setText("Previous");
        jButtonPrevious.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPreviousActionPerformed(evt);
            }
        });
        jButtonPrevious.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jButtonPreviousKeyPressed(evt);
            }
        });

        jCheckBoxBarren.setText("Barren");
        jCheckBoxBarren.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxBarren.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jCheckBoxBarren.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxBarrenActionPerformed(evt);
            }
        });

        jTextFieldAnalyst.setEditable(false);
        jTextFieldAnalyst.setBackground(new java.awt.Color(255, 255, 204));
        jTextFieldAnalyst.setDisabledTextColor(new java.awt.Color(0, 0, 0));
        jTextFieldAnalyst.setEnabled(false);

        jTextFieldDiscipline.setEditable(false);
        jTextFieldDiscipline.setBackground(new java.awt.Color(255, 255, 204));
        jTextFieldDiscipline.setDisabledTextColor(new java.awt.Color(0, 0, 0));
        jTextFieldDiscipline.setEnabled(false);

        jLabel5.setText("Discipline:");

        jLabel6.setText("Analysis suite:");

        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel3.setText("Sample: ");

        jButtonDeleteOccurences.setText("Delete");
        jButtonDeleteOccurences.setPreferredSize(new java.awt.Dimension(73, 23));
        jButtonDeleteOccurences.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteOccurencesActionPerformed(evt);
            }
        });

        jButtonOccEvent.setText("Event...");
        jButtonOccEvent.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOccEventActionPerformed(evt);
            }
        });

        jButtonOccEdit.setText("Edit...");
        jButtonOccEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOccEditActionPerformed(evt);
            }
        });

        jButtonOccComment.setText("Comment...");
        jButtonOccComment.setToolTipText("<html>Add selected occurrences to<br> Biostratigraphic comment at this depth</html>");
        jButtonOccComment.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOccCommentActionPerformed(evt);
            }
        });

        jSplitPane1.setBorder(null);
        jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        // A resize weight of 1.0 gives any extra height to the occurrence table rather than the
        // comment area.
        jSplitPane1.setResizeWeight(1.0);

        // Binds the occurrence table to its shared model.
        jTableOccurrences.setModel(tableModelOcc);
        jTableOccurrences.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
        jTableOccurrences.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableOccurrencesMouseClicked(evt);
            }
        });
        jTableOccurrences.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTableOccurrencesKeyPressed(evt);
            }
        });
        jScrollPaneOccurences.setViewportView(jTableOccurrences);

        jSplitPane1.setTopComponent(jScrollPaneOccurences);

        jTextAreaComments.setEditable(false);
        jTextAreaComments.setColumns(20);
        jTextAreaComments.setFont(jTextAreaComments.getFont());
        jTextAreaComments.setForeground(java.awt.Color.GRAY);
        jTextAreaComments.setLineWrap(true);
        jTextAreaComments.setRows(5);
        // The same placeholder that updateComments and the comment handlers compare against.
        jTextAreaComments.setText("Double-click to add a biostratigraphic comment...");
        jTextAreaComments.setToolTipText("Biostratigraphic comments");
        jTextAreaComments.setWrapStyleWord(true);
        // A double-click on the placeholder opens the comment dialog.
        jTextAreaComments.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTextAreaCommentsMouseClicked(evt);
            }
        });
        // Leaving the area saves edits to a shown comment.
        jTextAreaComments.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jTextAreaCommentsFocusLost(evt);
            }
        });
        jScrollPane1.setViewportView(jTextAreaComments);

        jSplitPane1.setRightComponent(jScrollPane1);

        jPanelTotals.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createTitledBorder(null, "Totals", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(51, 102, 204)), javax.swing.BorderFactory.createEmptyBorder(2, 5, 5, 5)));

        org.jdesktop.layout.GroupLayout jPanelTotalsLayout = new org.jdesktop.layout.GroupLayout(jPanelTotals);
        jPanelTotals.setLayout(jPanelTotalsLayout);
        jPanelTotalsLayout.setHorizontalGroup(
            jPanelTotalsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelTotalsLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelTotalsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(jLabelNtaxaTotal, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 57, Short.MAX_VALUE)
                    .add(jLabelNtaxa, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jLabelNtaxaInSitu, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jSeparator6))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanelTotalsLayout.linkSize(new java.awt.Component[] {jLabelNtaxa, jLabelNtaxaInSitu, jLabelNtaxaTotal}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        jPanelTotalsLayout.setVerticalGroup(
            jPanelTotalsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelTotalsLayout.createSequentialGroup()
                .add(jLabelNtaxa, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 16, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelNtaxaTotal, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 13, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelNtaxaInSitu, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 13, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(jSeparator6, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(23, Short.MAX_VALUE))
        );

        jPanelTotalsLayout.linkSize(new java.awt.Component[] {jLabelNtaxa, jLabelNtaxaInSitu, jLabelNtaxaTotal}, org.jdesktop.layout.GroupLayout.VERTICAL);

        jToolBarOccUndo.setFloatable(false);
        jToolBarOccUndo.setRollover(true);

        jButtonOccUndo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_Undo.png"))); // NOI18N
        jButtonOccUndo.setBorderPainted(false);
        jButtonOccUndo.setFocusable(false);
        jButtonOccUndo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonOccUndo.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonOccUndo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOccUndoActionPerformed(evt);
            }
        });
        jToolBarOccUndo.add(jButtonOccUndo);

        jButtonOccRedo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_Redo.png"))); // NOI18N
        jButtonOccRedo.setBorderPainted(false);
        jButtonOccRedo.setFocusable(false);
        jButtonOccRedo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonOccRedo.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonOccRedo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOccRedoActionPerformed(evt);
            }
        });
        jToolBarOccUndo.add(jButtonOccRedo);

        jButtonOccInsertPrev.setText("Ins. prev");
        jButtonOccInsertPrev.setToolTipText("Add all taxa from previous analysis as unsaved occurrences");
        jButtonOccInsertPrev.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonOccInsertPrev.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOccInsertPrevActionPerformed(evt);
            }
        });

        jButtonSetRwCv.setText("Set Rw/Cv...");
        jButtonSetRwCv.setToolTipText("Set selected occurrence(s) to Reworked and/or Caved");
        jButtonSetRwCv.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonSetRwCv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSetRwCvActionPerformed(evt);
            }
        });

        jButtonTaxonImage.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/camera.png"))); // NOI18N
        jButtonTaxonImage.setText("Image");
        jButtonTaxonImage.setToolTipText("Display image(s) of selected taxon");
        jButtonTaxonImage.setBorderPainted(false);
        jButtonTaxonImage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonTaxonImageActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanelOccurencesLayout = new org.jdesktop.layout.GroupLayout(jPanelOccurences);
        jPanelOccurences.setLayout(jPanelOccurencesLayout);
        jPanelOccurencesLayout.setHorizontalGroup(
            jPanelOccurencesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelOccurencesLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelOccurencesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 792, Short.MAX_VALUE)
                    .add(jPanelOccurencesLayout.createSequentialGroup()
                        .add(jPanelOccurencesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(jLabel5)
                            .add(jLabel6))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanelOccurencesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                            .add(jTextFieldAnalyst)
                            .add(jTextFieldDiscipline, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jLabel3)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanelOccurencesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                            .add(jPanelOccurencesLayout.createSequentialGroup()
                                .add(jButtonPrevious, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 86, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jButtonNext, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 78, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(jTextFieldSample))
                        .add(18, 18, 18)
                        .add(jCheckBoxBarren)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(jPanelOccurencesLayout.createSequentialGroup()
                        .add(jPanelOccurencesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                            .add(jToolBarOccUndo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jButtonOccEdit, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonDeleteOccurences, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonOccEvent, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonOccComment, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonOccInsertPrev, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonSetRwCv, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jPanelTotals, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonTaxonImage, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jSplitPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 695, Short.MAX_VALUE)))
                .addContainerGap())
        );

        jPanelOccurencesLayout.linkSize(new java.awt.Component[] {jButtonNext, jButtonPrevious}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        jPanelOccurencesLayout.setVerticalGroup(
            jPanelOccurencesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelOccurencesLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelOccurencesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jTextFieldDiscipline, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jTextFieldSample, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel3)
                    .add(jLabel5)
                    .add(jCheckBoxBarren, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanelOccurencesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel6)
                    .add(jTextFieldAnalyst, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jButtonPrevious)
                    .add(jButtonNext))
                .add(15, 15, 15)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 8, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanelOccurencesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanelOccurencesLayout.createSequentialGroup()
                        .add(jToolBarOccUndo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jButtonOccEdit)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonDeleteOccurences, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonOccEvent)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonOccComment)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonOccInsertPrev)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonSetRwCv)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonTaxonImage, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 31, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(31, 31, 31)
                        .add(jPanelTotals, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(jSplitPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 525, Short.MAX_VALUE))
            )
        );

        // Tab index 2. The interpretation and chart tabs are inserted after it in init.
        jTabbedPaneSampleData.addTab("Occurrences", new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_OccTab.png")), jPanelOccurences); // NOI18N

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jTabbedPaneSampleData, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 817, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jTabbedPaneSampleData, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 647, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

	/**
	 * Adds a sample through DialogSample. If the dialog also asked for an analysis, an empty
	 * prepared analysis is added under a suite, committed, announced, and opened with setSmpdtl.
	 */
	private void jButtonAddSampleActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddSampleActionPerformed
		DialogSample dialog = new DialogSample(parent, true, sbdb, well, units, null, true);
		dialog.setVisible(true);
		if (dialog.isOK()) {
			try {
				setSelectedSample(dialog.sample);
				// The sample dialog decides whether an analysis should be added along with the
				// sample.
				if (dialog.addAnalysis()) {
					AnalystHeader hdr;
					// A well with exactly one suite uses it; otherwise the user picks one and
					// cancelling adds no analysis.
					if (well.getAnalystHeaders().size() == 1) {
						hdr = well.getAnalystHeaders().get(0);
					} else {
						DialogAnalystHeaders dialogAnalystHeaders = new DialogAnalystHeaders(parent, true, sbdb, well, true);
						dialogAnalystHeaders.setLocationRelativeTo(parent);
						dialogAnalystHeaders.setVisible(true);
						hdr = dialogAnalystHeaders.selection;
					}
					if (hdr != null) {
						Smpdtl smpdtl = dialog.sample.addDtl(well.getWellID(), hdr, Smpdtl.AnalysisType.PREPARED, "", "", "", 0.0F, 0.0F, 0.0F, 0.0F, 0, 0, 0);
						sbdb.commit();
						well.setDataChanged();
						well.notifyObservers(Smpdtl.class);
						// setSmpdtl selects the new analysis, clears the filters and shows its
						// occurrences.
						setSmpdtl(smpdtl);
					}
				}
			} catch (Exception e) {
				StackError.showStackError("Error adding sample: ", e);
				e.printStackTrace();
			}
		}
	}//GEN-LAST:event_jButtonAddSampleActionPerformed

	/**
	 * Edits the one selected sample and then tries to select it again after the table refresh.
	 */
	private void jButtonEditSampleActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEditSampleActionPerformed
		if (jTableSamples.getSelectedRowCount() != 1) {
			JOptionPane.showMessageDialog(parent, "Select one sample to edit", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		try {
			Sample sample = tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(jTableSamples.getSelectedRow()));
			DialogSample dialog = new DialogSample(parent, true, sbdb, well, units, sample, false);
			dialog.setVisible(true);
			if (dialog.isOK()) {
				jTableSamples.clearSelection();
				tableModelSamples.fireTableDataChanged();
				// The edited sample is found again in the model list by identity.
				int index = jTableSamples.convertRowIndexToModel(tableModelSamples.getSamples().indexOf(dialog.sample));
				if (index >= 0) {
					jTableSamples.getSelectionModel().setSelectionInterval(index, index);
				}
			}
		} catch (Exception e) {
			StackError.showStackError("Error", e);
		}
	}//GEN-LAST:event_jButtonEditSampleActionPerformed

	/**
	 * Deletes the selected samples after three checks: write permission, no interpreted data
	 * attached to any of them, and a confirmation that says how many analyses will go with them.
	 */
	private void jButtonDeleteSamplesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteSamplesActionPerformed
		// first, ensure well is okay
		try {
			if (!well.canWrite(sbdb, null)) {
				JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb, "well", false), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
			return;
		}
		// Also reached from the Delete key on the samples table.
		int selected[] = jTableSamples.getSelectedRows();
		if (selected.length == 0) {
			JOptionPane.showMessageDialog(parent, "No samples selected", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		LinkedList<Sample> samples = new LinkedList<Sample>();
		try {

			// find selected samples
			for (int i : selected) {
				// Each selected view row is converted to its model index and looked up in
				// well.getSamples().
				samples.add(well.getSamples().get(jTableSamples.convertRowIndexToModel(i)));
			}
			// check each sample for other data
			for (Sample sample : samples) {
				// 0 means no interpreted data refers to the sample. Any other value indexes
				// SBdb.dTypeNames for the message.
				int dType = well.hasSampleIGD(sample);
				if (dType != 0) {
					String msg = "Can't delete sample '" + sample.toString(units) + "' because of associated interpreted data, which should be deleted first.\nData type: " + SBdb.dTypeNames[dType];
					JOptionPane.showMessageDialog(parent, msg, parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}
			if (!samples.isEmpty()) {
				// For example, two samples with three analyses between them give "Really delete
				// these 2 samples?" followed by "3 analyses will also be deleted."
				String msg = "Really delete " + (samples.size() > 1 ? "these " + samples.size() + " samples?" : "this sample?");
				int analyses = 0;
				for (Sample s : samples) {
					analyses += s.getAnalyses().size();
				}
				if (analyses > 0) {
					msg += "\n" + analyses + (analyses == 1 ? " analysis" : " analyses") + " will also be deleted.";
				}
				if (JOptionPane.showConfirmDialog(parent, msg, parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
					return;
				}
				// The deletion happens after confirmation; the commit follows the notification.
				well.deleteSamples(samples);
				well.setDataChanged();
				// The first deleted sample is the argument, which doUpdate treats as a change to
				// the sample list.
				well.notifyObservers(samples.get(0));
				sbdb.commit();
			}
		} catch (IllegalArgumentException pe) {
			// An IllegalArgumentException carries a message for the user and is shown as a
			// warning.
			JOptionPane.showMessageDialog(this, pe.getMessage(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
		} catch (SBPermissionException pe) {
			JOptionPane.showMessageDialog(this, pe.getMessage(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
		} catch (SQLException | SBException e) {
			sbdb.doRollback();
			FrameRensaza.showStackError("SQL Error", e, sbdb);
		}
	}//GEN-LAST:event_jButtonDeleteSamplesActionPerformed

	/**
	 * Double-click on a sample row. Model column 11 opens the lithology dialog, model column 7
	 * jumps to the sample's analyses (adding one first if it has none), and any other column opens
	 * the sample editor.
	 */
	private void jTableSamplesMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableSamplesMouseClicked
		if (evt.getClickCount() > 1) {
			// getSelectedColumn is a view index; getModelIndex maps it back, so the chosen action
			// does not depend on column order.
			int col = jTableSamples.getColumnModel().getColumn(jTableSamples.getSelectedColumn()).getModelIndex();
			int row = jTableSamples.getSelectedRow();
			Sample sample;
			try {
				sample = tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(row));
			} catch (Exception e) {
				StackError.showStackError("Error", e);
				return;
			}
			if (col == 11 && sample != null) {
				try {
					DialogSampleLithology dialog = new DialogSampleLithology(parent, true, sbdb, well, sample);
					dialog.setLocationRelativeTo(jScrollPaneSamples);
					dialog.setVisible(true);
					if (dialog.isOK()) {
						tableModelSamples.fireTableDataChanged();
					}
				} catch (Exception e) {
					StackError.showStackError("Error", e);
				}
			} else if (col == 7 && sample != null) {
				// With no analyses, the add-analysis handler runs. If the sample still has none
				// afterwards, the jump to the analyses tab is abandoned.
				if (sample.getAnalyses().isEmpty()) {
					jButtonAddSmpdtlActionPerformed(null);
					if (sample.getAnalyses().isEmpty()) {
						return; // no new analyses for this sample
					}
				} else {
					// The first matching analysis starts a new selection; each later match is
					// added to it.
					List<Smpdtl> smpdtls = tableModelAnalyses.getSmpdtls();
					boolean first = true;
					int i = 0;
					for (Smpdtl dtl : smpdtls) {
						if (dtl.getSample() == sample) {
							int index = jTableAnalyses.convertRowIndexToModel(i);
							if (first) {
								jTableAnalyses.setRowSelectionInterval(index, index);
								first = false;
							} else {
								jTableAnalyses.addRowSelectionInterval(index, index);
							}
						}
						i++;
					}
				}
				jTabbedPaneSampleData.setSelectedComponent(jPanelAnalyses);
			} else {
				// Edits the sample through the edit button's handler, which requires exactly one
				// selected row.
				jButtonEditSampleActionPerformed(null);
			}
		}
	}//GEN-LAST:event_jTableSamplesMouseClicked

	/**
	 * Switches to the analyses tab only when addAnalysis reports success.
	 */
	private void jButtonAddSampleSmpdtlActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddSampleSmpdtlActionPerformed
		if (addAnalysis(true)) {
			jTabbedPaneSampleData.setSelectedComponent(jPanelAnalyses);
		}
	}//GEN-LAST:event_jButtonAddSampleSmpdtlActionPerformed

	/**
	 * Double-click: the analysis's occurrences are shown, the overlay is moved to it and the
	 * picklist highlighting is recalculated.
	 */
	private void jTableAnalysesMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableAnalysesMouseClicked
		if (evt.getClickCount() > 1) {
			showOccurrences();
			updateOverlay();
			setPicklistHighlighting(getSmpdtl());
		}
	}//GEN-LAST:event_jTableAnalysesMouseClicked

	/**
	 * "<all>" maps to null. The combo also fires when set from code, so the list is refreshed only
	 * on a real change.
	 */
	private void jComboBoxDisciplineActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxDisciplineActionPerformed
		Object o = jComboBoxDiscipline.getSelectedItem();
		Discipline d;
		if (o instanceof Discipline) {
			d = (Discipline) o;
		} else {
			d = null;
		}
		if (d != discID) {
			discID = d;
			refreshAnalyses();
		}
	}//GEN-LAST:event_jComboBoxDisciplineActionPerformed

	private void jComboBoxAnalystActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxAnalystActionPerformed
		String tempAnalyst = (String) jComboBoxAnalyst.getSelectedItem();
		// "<all>" becomes "", which equals the analystString set by fillAnalystCombo, so resetting
		// the combo does not trigger another refresh.
		if ("<all>".equals(tempAnalyst)) {
			tempAnalyst = "";
		}
		if (tempAnalyst != null && !tempAnalyst.equals(analystString)) {
			try {
				analystString = tempAnalyst;
				refreshAnalyses();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(parent, "Error getting analyst", parent.getTitle(), JOptionPane.ERROR_MESSAGE);
			}
		}
	}//GEN-LAST:event_jComboBoxAnalystActionPerformed

	/**
	 * Opens the suite dialog to view the suites; false is passed as the dialog's last argument
	 * here, unlike the pickers elsewhere in this class.
	 */
	private void jButtonAnalystHeaderActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAnalystHeaderActionPerformed
		try {
			DialogAnalystHeaders dialog = new DialogAnalystHeaders(parent, true, sbdb, well, false);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		} catch (Exception e) {
			StackError.showStackError("Error creating dialog", e);
		}
	}//GEN-LAST:event_jButtonAnalystHeaderActionPerformed

	/**
	 * From the analyses tab, so a single selected analysis row supplies the sample.
	 */
	private void jButtonAddSmpdtlActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddSmpdtlActionPerformed
		addAnalysis(false);
	}//GEN-LAST:event_jButtonAddSmpdtlActionPerformed

	private void jButtonEditSmpdtlActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEditSmpdtlActionPerformed
		editAnalysis();
	}//GEN-LAST:event_jButtonEditSmpdtlActionPerformed

	/**
	 * Deletes the selected analyses after a write check and a confirmation. The confirmation names
	 * the analysts with their counts and warns about attached image sets. Each deletion is
	 * committed per sample, an audit trail entry records the total, and the views are then
	 * refreshed.
	 */
	private void jButtonDeleteSmpdtlActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteSmpdtlActionPerformed
		if (jTableAnalyses.getSelectedRowCount() < 1) {
			JOptionPane.showMessageDialog(parent, "Select one or more analyses from the list", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		try {
			if (!well.canWrite(sbdb, null)) {
				JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb, "delete analyses", "well", false), "Delete Analyses", JOptionPane.WARNING_MESSAGE);
				return;
			}
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
			return;
		}
		// mark analyses to be deleted
		LinkedList<Smpdtl> smpdtls = new LinkedList<Smpdtl>();
		int selection[] = jTableAnalyses.getSelectedRows();
		for (int i : selection) {
			Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(i));
			smpdtls.add(smpdtl);
		}
		try {
			// issue confirm message
			HashMap<String, Integer> analyMap = new HashMap<String, Integer>();
			// Counts selected analyses per analyst for the message, e.g. "Really delete these 3
			// analyses from: A (2), B (1)?". The analysts appear in HashMap order.
			for (Smpdtl smpdtl : smpdtls) {
				if (analyMap.get(smpdtl.getAnalyst()) == null) {
					analyMap.put(smpdtl.getAnalyst(), 1);
				} else {
					analyMap.put(smpdtl.getAnalyst(),
							analyMap.get(smpdtl.getAnalyst()) + 1);
				}
			}
			String msg;
			if (smpdtls.size() == 1) {
				msg = "Really delete this analysis?";
			} else {
				msg = "Really delete these " + smpdtls.size() + " analyses from: ";
				boolean first = true;
				for (String analyst : analyMap.keySet()) {
					if (!first) {
						msg += ", ";
					}
					msg += analyst + " (" + analyMap.get(analyst) + ")";
					first = false;
				}
				msg += "?";
			}

			// Image sets with no images are not counted.
			int nImageSets = 0;
			int nImages = 0;
			for (Smpdtl dtl : smpdtls) {
				for (TaxonOcc occ : dtl.getOccurUnsorted()) {
					ImageSet set = occ.getImageSet();
					if (set != null && set.getSize() != 0) {
						nImageSets++;
						nImages += set.getSize();
					}
				}
			}
			if (nImageSets > 0) {
				msg += "\n" + nImageSets + " image set" + (nImageSets > 1 ? "s (" : " (") + nImages + " image" + (nImages > 1 ? "s)" : ")") + " will also be deleted.";
			}
			if (JOptionPane.showConfirmDialog(parent, msg, parent.getTitle(), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
				return;
			}
			// The wait cursor stays until the finally block below.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			Sample lastSample = null;
			for (Smpdtl smpdtl : smpdtls) {
				// delete analyses
				Sample sample = well.getSample(smpdtl.getSample().getSampID());
				// The sample is looked up again in the well by its id, and the deletion is
				// committed straight away.
				sample.deleteDtl(well.getWellID(), smpdtl.getHeader().getAnalyID(), smpdtl);
				sbdb.commit();
				lastSample = sample;
			}
			// One audit entry records how many analyses were deleted and from which well.
			sbdb.updateAuditTrail("ANALYSES", new String[]{"DELETE " + smpdtls.size() + " from " + well.toString() + " [" + well.getWellID() + "]"});
			// One notification from the last affected sample, followed below by the well's own
			// notification.
			lastSample.notifyObservers();
			jTableAnalyses.clearSelection();
			refreshAnalyses();
			well.setDataChanged();
			well.notifyObservers(Smpdtl.class);
		} catch (SQLException | SBException | RuntimeException ex) {
			SbugsExceptionHandler.showStackError(ex, null);
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}//GEN-LAST:event_jButtonDeleteSmpdtlActionPerformed

	/**
	 * The combo holds Integer suite numbers plus the "<all>" string.
	 */
	private void jComboBoxAnalysisNumberActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxAnalysisNumberActionPerformed
		int tempNo = 0;
		try {
			// Casting "<all>" to Integer throws. The empty catch leaves tempNo at 0, the same
			// value fillAnalystCombo sets for "<all>".
			tempNo = (Integer) jComboBoxAnalysisNumber.getSelectedItem();
		} catch (Exception e) {
		}
		if (tempNo != analyNo) {
			try {
				analyNo = tempNo;
				refreshAnalyses();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(parent, "Error getting analyst", parent.getTitle(), JOptionPane.ERROR_MESSAGE);
			}
		}
	}//GEN-LAST:event_jComboBoxAnalysisNumberActionPerformed

	/**
	 * Selects the whole sample text when the field gains focus.
	 */
	private void jTextFieldSampleFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTextFieldSampleFocusGained
		jTextFieldSample.setSelectionStart(0);
		jTextFieldSample.setSelectionEnd(jTextFieldSample.getText().length());
	}//GEN-LAST:event_jTextFieldSampleFocusGained

	/**
	 * An SBException from nextOcc carries the message for the user.
	 */
	private void jButtonNextActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonNextActionPerformed
		try {
			nextOcc(true);
		} catch (SBException se) {
			JOptionPane.showMessageDialog(parent, se.getMessage(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
		}
	}//GEN-LAST:event_jButtonNextActionPerformed

	private void jButtonPreviousActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonPreviousActionPerformed
		try {
			nextOcc(false);
		} catch (SBException se) {
			JOptionPane.showMessageDialog(parent, se.getMessage(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
		}
	}//GEN-LAST:event_jButtonPreviousActionPerformed

	/**
	 * Moves the analyses selection one view row forward or back and shows that analysis's
	 * occurrences. An SBException with a user message is thrown when nothing is selected or there
	 * is no further row. If showOccurrences refuses, the old selection is restored. The comment,
	 * overlay, totals, insert-previous state, picklists and highlighting are then refreshed.
	 */
	void nextOcc(boolean forward) throws SBException {
		// Finishes any open cell edit in the occurrence table before the table switches analysis.
		stopCellEditor();
		int selectedRow = jTableAnalyses.getSelectedRow();
		if (selectedRow < 0) {
			throw new SBException("Make a selection from list of Analyses");
		}
		// check if next/previous selection is out of range
		if (forward) {
			selectedRow++;
		} else {
			selectedRow--;
		}
		try {
		// Used only as a bounds check: an index outside the sorted table throws and becomes the
		// "no next/previous" message. With 10 rows and row 9 selected, moving forward gives 10 and
		// fails.
		jTableAnalyses.convertRowIndexToModel(selectedRow);
		} catch (Exception e) {
			throw new SBException("There is no " + (forward ? "next" : "previous") + " sample in selected data set");
		}
		// set new selection
		jTableAnalyses.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
		// check if analysis has occurrences 
		if (!showOccurrences()) {
			// restore the previous selection
			if (forward) {
				// Undoes the step taken above, for when the user kept the unsaved rows of the
				// current analysis.
				selectedRow--;
				jTableAnalyses.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
			} else {
				selectedRow++;
				jTableAnalyses.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
			}
		}
		// These refreshes run whether or not the move succeeded.
		updateComments();
		updateOverlay();
		updateTotals();
		jButtonOccInsertPrev.setText(insertPrevButtonLabel);
		insertPrevLookback = 0;
		// Each picklist goes back to its normal state before the highlighting for the new analysis
		// is applied.
		for (JPanelPicklist picklist : parent.getPicklists()) {
			picklist.restorePicklist();
		}
		setPicklistHighlighting(tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(selectedRow)));
	}

	/**
	 * Reacts only when the box disagrees with the analysis. Marking an analysis with occurrences
	 * as barren asks whether to clear them: Cancel unticks the box and stops, No keeps them, Yes
	 * clears them. The returned edit, if any, goes to the undo history; a failure resets the box
	 * from the analysis.
	 */
	private void jCheckBoxBarrenActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxBarrenActionPerformed
		Smpdtl smpdtl = tableModelOcc.smpdtl;
		boolean clearOcc = false;
		// react only to real change
		if (jCheckBoxBarren.isSelected() != smpdtl.getBarren()) {
			// Only the change from not barren to barren, with occurrences present, asks about
			// clearing.
			if (!smpdtl.getBarren() && smpdtl.getNOccs() > 0) {
				int opt;
				if ((opt = JOptionPane.showConfirmDialog(parent, "Clear occurrences?",
						parent.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)) == JOptionPane.CANCEL_OPTION) {
					// Cancel puts the box back to unticked.
					jCheckBoxBarren.setSelected(false);
					return;
				}
				if (opt == JOptionPane.YES_OPTION) {
					clearOcc = true;
				}
			}
			try {
				// The analysis applies the flag and optional clearing and returns an undoable
				// edit, or null.
				UndoableEdit e = smpdtl.setBarren(well.getWellID(), jCheckBoxBarren.isSelected(), clearOcc);
				if (e != null) {
					undoSupportOccs.postEdit(e);
				}
				well.setDataChanged();
				well.notifyObservers(smpdtl);
				smpdtl.notifyObservers();
				sbdb.commit();
			} catch (SQLException | SBException ex) {
				sbdb.doRollback();
				FrameRensaza.showStackError("Error setting barren flag", ex, sbdb);
				// The box is reset from the analysis, so it matches what the database still holds.
				jCheckBoxBarren.setSelected(smpdtl.getBarren());
			}
		}
	}//GEN-LAST:event_jCheckBoxBarrenActionPerformed

    /**
     * Deletes the selected saved occurrences as one undoable edit. If any selected row is unsaved,
     * it only beeps and returns. The confirmation counts the attached image sets and images.
     */
    private void jButtonDeleteOccurencesActionPerformed(ActionEvent evt) {
        stopCellEditor();
        if (jTableOccurrences.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(parent, "No occurrences selected.", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            if (!well.canWrite(sbdb, null)) {
                JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb, "delete occurrences", "well", false),
                        "Delete Occurrences", JOptionPane.WARNING_MESSAGE);
                return;
            }
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql);
            return;
        }

        final int[] selection = jTableOccurrences.getSelectedRows();
        for (int i : selection) {
            // Unsaved rows exist only in the table model, so they cannot go through the database
            // delete.
            if (!tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(i))) {
                getToolkit().beep();
                return;
            }
        }

        final Smpdtl smpdtl = tableModelOcc.smpdtl;
        String msg = "Really delete " + (selection.length > 1 ? "these " + selection.length + " " : "this ") +
                "occurrence" + (selection.length > 1 ? "s?" : "?");
        int nImageSets = 0;
        int nImages = 0;

        try {
            for (int i : selection) {
                // The same model index is used to read the occurrence here and to collect it for
                // deletion below.
                final ImageSet set = smpdtl.getOccur(jTableOccurrences.convertRowIndexToModel(i)).getImageSet();
                if (set != null && set.getSize() != 0) {
                    nImageSets++;
                    nImages += set.getSize();
                }
            }
            if (nImageSets > 0) {
                msg += "\n" + nImageSets + " image set" + (nImageSets > 1 ? "s (" : " (")
                        + nImages + " image" + (nImages > 1 ? "s)" : ")") + " will also be deleted.";
                msg += "\nImage sets may not be restored by undo actions.";
            }
            // Nothing is deleted unless the user answers Yes.
            final int opt = JOptionPane.showConfirmDialog(parent, msg, parent.getTitle(),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (opt != JOptionPane.YES_OPTION) {
                return;
            }

            final LinkedList<TaxonOcc> toDelete = new LinkedList<>();
            for (int i : selection) {
                toDelete.add(smpdtl.getOccur(jTableOccurrences.convertRowIndexToModel(i)));
            }
            // deleteOccs removes the occurrences and returns the edit the undo history receives;
            // the commit follows.
            undoSupportOccs.postEdit(smpdtl.deleteOccs(well.getWellID(), toDelete));
            sbdb.commit();
            well.setDataChanged();
        } catch (SBPrivilegeException ex) {
            JOptionPane.showMessageDialog(parent, ex.getMessage(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        } catch (SQLException | SBException ex) {
            sbdb.doRollback();
            FrameRensaza.showStackError("Error", ex, sbdb);
            return;
        }
        // Reached only after a successful commit, because every error path returns first.
        well.notifyObservers(smpdtl);
        jTableOccurrences.clearSelection();
    }   

    /**
     * Creates a well event for the taxon of the first selected saved occurrence. The user picks an
     * event from the dictionary for that taxon, or is offered to add one when there are none.
     * DialogWellEvent then opens for the current interpretation, sample, discipline and analyst.
     */
    private void jButtonOccEventActionPerformed(ActionEvent evt) {
        stopCellEditor();

        if (jTableOccurrences.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(parent,
                    "Select an occurrence to create a well event from", parent.getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Only the first selected row is used, even if several are selected.
        final int selection = jTableOccurrences.getSelectedRow();
        if (!tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(selection))) {
            JOptionPane.showMessageDialog(parent, "Cannot create event for unsaved occurrence",
                    parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // Events belong to an interpretation, so one must be loaded.
        final WellInterp wellInterp = getInterp();
        if (wellInterp == null) {
            JOptionPane.showMessageDialog(parent, "Select a version", parent.getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (selection < 0) {
            JOptionPane.showMessageDialog(parent, "Select an occurrence", parent.getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            try {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The analysis is the one the occurrences table shows, not the selected analyses
                // row, which may be another analysis.
                final Smpdtl smpdtl = tableModelOcc.smpdtl;
                if (smpdtl != null) {
                    // The occurrence is taken from the unsorted list by model index: the model
                    // rows follow getOccurUnsorted order.
                    final Taxon taxon = smpdtl.getOccurUnsorted().get(jTableOccurrences.convertRowIndexToModel(selection)).getTaxon();
                    // Dictionary events registered for this taxon's species id.
                    final List<SBEvent> list = sbdb.getSBEvents(taxon.getSpecID());
                    final SBEvent event;
                    // With no events, the event dialog opens prefilled with the taxon, and closing
                    // it without an event cancels.
                    if (list == null || list.isEmpty()) {
                        final int opt = JOptionPane.showConfirmDialog(parent, "There are no events available in the event dictionary for selected taxon.\nDo you want to add it to the dictionary?",
                                parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (opt != JOptionPane.YES_OPTION) {
                            return;
                        }
                        DialogEvent dialogEvent = new DialogEvent(parent, true, sbdb, null, null);
                        dialogEvent.setTaxon(taxon);
                        dialogEvent.setLocation(jButtonOccEvent.getLocationOnScreen());
                        dialogEvent.setVisible(true);
                        if (dialogEvent.sbEvent == null) {
                            return;
                        }
                        event = dialogEvent.sbEvent;
                    } else {
                        DialogSelectEvent dialog = new DialogSelectEvent(parent, true, sbdb, list);
                        dialog.setLocation(jButtonOccEvent.getLocationOnScreen());
                        dialog.setVisible(true);
                        if (dialog.selection == null) {
                            return;
                        }
                        event = dialog.selection;
                    }
                    final DialogWellEvent dialog = new DialogWellEvent(parent, true, sbdb, well,
                            wellInterp, units, null, smpdtl.getSample(), event, null);
                    // Passes the analysis's discipline and analyst to the dialog.
                    dialog.setSmpdtl(smpdtl.getDiscID(), smpdtl.getAnalyst());
                    dialog.setLocation(jButtonOccEvent.getLocationOnScreen());
                    dialog.setVisible(true);
                }
            } catch (final Exception e) {
                StackError.showStackError("Error opening dialog", e);
            } finally {
                setCursor(Cursor.getDefaultCursor());

            }
        }
    }

    /**
     * Double-click, or any multi-click in the frame's multi-click mode, acts on the clicked row.
     * Column 2 opens images; in logging mode the click adds or adjusts the occurrence; otherwise
     * the edit dialog opens. Single clicks without Shift or Ctrl select the clicked row.
     */
    private void jTableOccurrencesMouseClicked(MouseEvent evt) {
        // && binds tighter than ||: multi-click mode accepts any count above 1, while the other
        // mode accepts only exactly 2.
        if (parent.isMultiClick() && evt.getClickCount() > 1 || !parent.isMultiClick() && evt.getClickCount() == 2) {
            try {
                final int selectedRow = jTableOccurrences.getSelectedRow();
                if (selectedRow < 0) {
                    return;
                }
                // getOcc returns a saved TaxonOcc or, for an unsaved row, a TaxonOcc.Builder.
                // getSaved tells which, and the casts below rely on it.
                final Object o = tableModelOcc.getOcc(jTableOccurrences.convertRowIndexToModel(selectedRow));
                if (o == null) {
                    return;
                }
                boolean saved = true;
                if (!tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(selectedRow))) {
                    saved = false;
                }

                // double-click in column 2 pops up taxon images
                if (jTableOccurrences.convertColumnIndexToModel(jTableOccurrences.getSelectedColumn()) == 2) {
                    jButtonTaxonImageActionPerformed(null);
                    return;
                }

                // Logging mode writes to the database on every click. Without write permission the
                // click is ignored silently.
                if (parent.getLogging()) {
                    if (!well.canWrite(sbdb, null)) {
                        return;
                    }
                    TaxonOcc newFss = null;
                    // Numeric mode works with counts; the else branches further down handle
                    // semi-quantitative abundance.
                    if (parent.isNumeric()) {
                        // A positive totaliser is a target count. Once the analysis total reaches
                        // it, e.g. 300 of 300, clicks only beep, and the message is shown once
                        // until JPanelPicklist's flag is reset.
                        if (parent.getPicklistTotaliser() > 0) {
                            final int total = tableModelOcc.smpdtl.getTotalCount();
                            if (total >= parent.getPicklistTotaliser()) {
                                getToolkit().beep();
                                if (JPanelPicklist.getSampleTotalMessage()) {
                                    JOptionPane.showMessageDialog(this, "Total count reached", "Samples",
                                            JOptionPane.INFORMATION_MESSAGE);
                                    JPanelPicklist.setSampleTotalMessage();
                                }
                                return;
                            }
                        }

                        // logging enabled and numeric data allowed
                        final int sizeFraction = parent.getPicklists().get(0).getSelectedSizeFraction();

                        // if this is not previously recorded AND doubleclick or left click:
                        if (!saved) {
                            // The unsaved row leaves the pending list because it is about to be
                            // inserted for real.
                            final TaxonOcc.Builder occBuilder = (TaxonOcc.Builder) o;
                            tableModelOcc.unsaved.remove(occBuilder);

                            // Only a left click sets an initial count; other buttons insert the
                            // taxon with no count.
                            if (evt.getButton() == MouseEvent.BUTTON1) {
                                switch (sizeFraction) {
                                    // - add new fss with occ of 1:
                                    case 1:
                                        occBuilder.coarse(1);
                                        break;
                                    case 2:
                                        occBuilder.count(1);
                                        break;
                                    case 3:
                                        occBuilder.fine(1);
                                        break;
                                    default: // 0 = any size fraction:
                                        // leave at zero count and zero abundance
                                        break;
                                }
                            }
                            // The insertion returns an edit that also gives access to the new
                            // occurrence.
                            Smpdtl.OccAddDelete edit = tableModelOcc.smpdtl.insertOccurrence(occBuilder, well.getWellID());
                            newFss = edit.getOccurrence();
                            undoSupportOccs.postEdit(edit);
                        } else {
                            // - this fss is already in the well
                            final TaxonOcc fss = (TaxonOcc) o;
                            // Right and middle clicks decrement. They beep instead when there is
                            // nothing to remove: the occurrence carries only "+", or in
                            // any-fraction mode (0) its medium count is already 0.
                            if (evt.getButton() != MouseEvent.BUTTON1
                                    && (fss.getSubAbund(true).equals("+") || sizeFraction == 0
                                    && fss.getMedium() == 0)) {
                                getToolkit().beep();
                                return;
                            }
                            // The final true marks a numeric change; the semi-quantitative branch
                            // below passes fraction 0 and false.
                            undoSupportOccs.postEdit(tableModelOcc.smpdtl.incrementOcc(well.getWellID(),
                                    tableModelOcc.smpdtl.getSample().getSampID(), fss, sizeFraction,
                                    // positive for left-click, negative for right-click
                                    (evt.getButton() == MouseEvent.BUTTON1 ? 1 : -1), true));
                        }
                    } else if (!saved) {
                        // logging enabled, semi-numeric:
                        // this is not previously recorded
                        final TaxonOcc.Builder occBuilder = (TaxonOcc.Builder) o;
                        tableModelOcc.unsaved.remove(occBuilder);

                        // A new semi-quantitative occurrence starts at the scheme's first entry
                        // when the suite has a scheme.
                        if (tableModelOcc.smpdtl.getHeader().getAbnSchID() > 0) {
                            occBuilder.subjAbund(sbdb.getAbnScheme(
                                    tableModelOcc.smpdtl.getHeader().getAbnSchID(), false).getEntry(0));
                        }

                        // The pending row becomes a saved occurrence.
                        final Smpdtl.OccAddDelete addition = tableModelOcc.smpdtl.insertOccurrence((TaxonOcc.Builder) o, well.getWellID());
                        undoSupportOccs.postEdit(addition);
                        newFss = addition.getOccurrence();
                        int select = jTableOccurrences.convertRowIndexToModel(
                                tableModelOcc.smpdtl.getOccurUnsorted().indexOf(newFss));
                        jTableOccurrences.setRowSelectionInterval(select, select);
                    } else {
                        // this fss is already in the well
                        final TaxonOcc fss = (TaxonOcc) o;
                        // Stepping an existing occurrence's abundance needs a scheme on the suite.
                        if (tableModelOcc.smpdtl.getHeader().getAbnSchID() <= 0) {
                            JOptionPane.showMessageDialog(parent,
                                    "You must set an abundance scheme for this analyst suite\n"
                                    + "before recording semi-quantitative data.",
                                    "Edit abundance", JOptionPane.WARNING_MESSAGE);
                            return;
                        }
                        // The suite's scheme supplies the class list for the limits below.
                        final AbnScheme sch = sbdb.getAbnScheme(tableModelOcc.smpdtl.getHeader().getAbnSchID(), true);

                        // An occurrence with counts must have them removed, with consent, before
                        // its abundance class can change.
                        if (fss.getTotalCount() > 0 && JOptionPane.showConfirmDialog(parent,
                                "You can't mix semi-quantitative and quantitative abundance.\n"
                                + "Delete quantitative data?",
                                "Edit abundance", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                            return;
                        }
                        // Stepping down beeps when the abundance is empty or "+". Stepping up
                        // beeps at the scheme's last class, e.g. index 4 of a five-class scheme.
                        if (evt.getButton() != MouseEvent.BUTTON1
                                && (fss.getSubAbund().isEmpty() || fss.getSubAbund(true).equals("+"))) {
                            getToolkit().beep();
                            return;
                        } else if (evt.getButton() == MouseEvent.BUTTON1
                                && fss.getSubAbund().equals(sch.getEntry(sch.getNClasses() - 1))) {
                            getToolkit().beep();
                            return;
                        }

                        undoSupportOccs.postEdit(tableModelOcc.smpdtl.incrementOcc(well.getWellID(),
                                tableModelOcc.smpdtl.getSample().getSampID(), fss, 0,
                                // positive for left-click, negative for right-click or middle
                                (evt.getButton() == MouseEvent.BUTTON1 ? 1 : -1), false));
                    }
                    // One commit for whichever branch ran; the analysis notification then repaints
                    // the table.
                    sbdb.commit();
                    tableModelOcc.smpdtl.notifyObservers(); // trigger a paint
                    // select the new row:
                    if (!saved && newFss != null) {
                        final int select = jTableOccurrences.convertRowIndexToView(
                                tableModelOcc.smpdtl.getIndexOfOccur(newFss));
                        jTableOccurrences.setRowSelectionInterval(select, select);
                    } else {
                        final int select = jTableOccurrences.convertRowIndexToView(
                                tableModelOcc.smpdtl.getIndexOfOccur((TaxonOcc) o));
                        jTableOccurrences.setRowSelectionInterval(select, select);
                    }

                    // Plays the frame's occurrence sound when that option is on.
                    if (parent.playOccSounds()) {
                        parent.playOccSound();
                    }
                } else {

                // logging not enabled - open the edit occurrence dialog
                    if (!saved) {
                        // Without logging, unsaved rows have no dialog to open.
                        System.out.println("Didn't edit unsaved occ");
                        return;
                    }
                    // Outside logging mode, a double-click opens the full occurrence editor.
                    editOccurrence((TaxonOcc) o);
                }
            } catch (SQLException | SBException e) {
                sbdb.doRollback();
                FrameRensaza.showStackError("Error", e, sbdb);
            } catch (RuntimeException re) {
                StackError.showStackError("", re);
            }
            return;
        }
        // row selection by single click BUT don't change selection if ctrl or shift key down
        if (!evt.isShiftDown() && !evt.isControlDown()) {
            // rowAtPoint gives -1 for a click below the last row.
            final int row = jTableOccurrences.rowAtPoint(evt.getPoint());
            if (row < 0) {
                return;
            }
            // Moves the selection to the clicked row and keeps the current column.
            jTableOccurrences.changeSelection(row, jTableOccurrences.getSelectedColumn(), false, false);
        }
    }

    /**
     * Opens the occurrence dialog for one saved occurrence of the shown analysis.
     */
    private void editOccurrence(final TaxonOcc fss) throws SQLException, SBException {
        stopCellEditor();
        // ask user to edit taxon or notes, and add or delete images
        final DialogOccurrence dialog = new DialogOccurrence(parent, true, sbdb, well,
                tableModelOcc.smpdtl, fss, null, false, false, false, false,
                parent.isCMF());
        dialog.setLocationRelativeTo(jScrollPaneOccurences);
        // The dialog's edits go into this panel's undo history.
        dialog.undoSupport.addUndoableEditListener(undoManagerOccs);
        dialog.setVisible(true);

    }

    /**
     * Clicking the occurrences tab loads the selected or first analysis. If the user keeps the
     * unsaved rows of another analysis, the analyses tab is shown instead.
     */
    private void jTabbedPaneSampleDataMouseClicked(MouseEvent evt) {
        if (jTabbedPaneSampleData.getSelectedComponent() == jPanelOccurences) {
            if (!showOccurrences()) {
                    jTabbedPaneSampleData.setSelectedComponent(jPanelAnalyses);
            }
            updateOverlay();
        }
    }

    private void jTabbedPaneSampleDataStateChanged(ChangeEvent evt) {
        // Every tab change checks the licence. If it is no longer available, the frame exits after
        // a message.
        if (!SbugsLicense.checkRLMlicense()) {
            JOptionPane.showMessageDialog(parent,
                    "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
            parent.exit(false);
            return;
        }
        // An open cell edit is finished before the view changes.
        stopCellEditor();
        // Entering the charts tab refreshes the chart panel and starts its hints; leaving it hides
        // the block properties dialog.
        if (jTabbedPaneSampleData.getSelectedComponent() == jPanelCharts) {
            jPanelCharts.stateChanged();
            jPanelCharts.initHintSequence();
        } else if (jPanelCharts != null) {
            jPanelCharts.hideBlockPropertiesDialog();
            if (parent.getWellPanel().getInterp() == null) {
            }
        }
    }

    /**
     * changes chart scales into metres, if possible
     *
     * @param evt ActionEvent
     */
    private void jRadioButtonMetresActionPerformed(ActionEvent evt) {
        // A click on an already-selected button changes nothing.
        if (units != 'M') {
            setUnits('M');
        }
    }

    /**
     * changes chart scales into feet, if possible
     *
     * @param evt
     */
    private void jRadioButtonFeetActionPerformed(ActionEvent evt) {
        // Same as metres, for feet.
        if (units != 'F') {
            setUnits('F');
        }
    }

    /**
     * action for edit occurrence button
     *
     * @param evt
     */
    private void jButtonOccEditActionPerformed(ActionEvent evt) {
        try {
            // Needs one selected saved row; an unsaved row only beeps.
            int selectedRow = jTableOccurrences.getSelectedRow();
            if (selectedRow < 0) {
                return;
            }
            if (jTableOccurrences.getSelectedRowCount() != 1) {
                JOptionPane.showMessageDialog(parent, "Select one row in the table.",
                        parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            if (!tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(selectedRow))) {
                getToolkit().beep();
                return;
            }

            // Looked up by model index in the shown analysis.
            final TaxonOcc fss = tableModelOcc.smpdtl.getOccur(jTableOccurrences.convertRowIndexToModel(selectedRow));
            if (fss != null) {
                editOccurrence(fss);
            }
        } catch (SQLException | SBException sql) {
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }

    }

    /**
     * The Delete key runs the same path as the delete button, confirmation included.
     */
    private void jTableSamplesKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            jButtonDeleteSamplesActionPerformed(null);
        }
    }

    /**
     * The Delete key deletes the selected analyses after confirmation.
     */
    private void jTableAnalysesKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            jButtonDeleteSmpdtlActionPerformed(null);
        }
    }
    /**
     * The Delete key deletes the selected occurrences after confirmation.
     */
    private void jTableOccurrencesKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            jButtonDeleteOccurencesActionPerformed(null);
        }
    }

    /**
     * Prefills the new or existing comment with the selected taxa.
     */
    private void jButtonOccCommentActionPerformed(ActionEvent evt) {
        editBiocomOcc(true);
    } 

   /**
    * Opens the comment dialog for the first selected analysis. It reuses a comment that matches
    * the analysis's sample, analyst and discipline, or starts a new one for that sample. With
    * useSelection, the names of the selected saved taxa are added as comma-separated text.
    */
   private void editBiocomOcc(boolean useSelection)
   {
      stopCellEditor();
      final WellInterp winterp = getInterp();
      if (winterp == null)
      {
         JOptionPane.showMessageDialog(parent, "No version selected", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
         return;
      }
      // The analysis comes from the analyses table, so a row there must be selected.
      if (jTableAnalyses.getSelectedRowCount() == 0)
      {
         JOptionPane.showMessageDialog(this, "No analysis selected!", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
         return;
      }
      try
      {
         Smpdtl s = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
         if (s != null)
         {
            // Users restricted to another discipline get a warning instead of the dialog.
            if (sbdb.restrictedToDiscID(s.getDiscID()))
               throw new SBPrivilegeException("You can only add/edit data within " + sbdb.getUser().getDiscipline());
            //check if comment already exists
            Biocom c = null;
            for (Biocom b : winterp.getComments())
            {
               // All three must match: top sample by identity, the suite's analyst user id and the
               // suite's discipline.
               if (b.getTopSample() == s.getSample() && b.getAnalyst() == s.getHeader().getAnalystUsrid() && b.getDiscID() == s.getHeader().getDiscID())
               {
                  c = b;
                  break;
               }
            }
            DialogBiocom dlg;
            // An existing comment is passed in; a new one starts from the sample, with analyst and
            // discipline set just after.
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
            // The dialog's edits go into this panel's undo history.
            dlg.undoSupport.addUndoableEditListener(undoManagerOccs);
            if (useSelection)
            {  // prefill the comment with the selected taxa
               // The frame setting decides whether taxon names are abbreviated.
               boolean abr = parent.isAbrBiocom();
               String sep = ""; //NOI18N
               int[] sel = jTableOccurrences.getSelectedRows();
               for (int i = 0; i < sel.length; i++)
               {
                  // Unsaved rows are skipped because they have no occurrence in the analysis.
                  if (tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(sel[i])))
                  {
                     TaxonOcc taxOcc = s.getOccur(jTableOccurrences.convertRowIndexToModel(sel[i]));
                     if (taxOcc == null)
                     { // defensive check
                        LOGGER.log(Level.WARNING, "Null TaxonOcc pointer in jtableOcc index: " + jTableOccurrences.convertRowIndexToModel(sel[i]) + " selection[i]: " + sel[i] + ", i=" + i);
                        continue;
                     }
                     Taxon t = taxOcc.getTaxon();
                     // Comma-joins the names: taxa A then B give "A, B".
                     if (sep.length() > 0)
                        sep = sep + ", "; //NOI18N
                     sep = sep + t.toGenString(abr, false);
                  }
               }
               dlg.addText(sep);
            }
            dlg.setLocation(jButtonOccComment.getLocationOnScreen());

            dlg.setVisible(true);
            // After a confirmed prefill the occurrence selection is cleared.
            if (dlg.isOK() && useSelection)
            {
               jTableOccurrences.clearSelection();
            }
            // The area is refreshed whether or not the dialog was confirmed.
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
      // A double-click opens the dialog only while the placeholder is shown; a shown comment is
      // edited directly in the area.
      if (evt.getClickCount() > 1 && jTextAreaComments.getText().equals("Double-click to add a biostratigraphic comment..."))    //TODO language centralise
      {
         stopCellEditor();
         editBiocomOcc(true);
      }
   }//GEN-LAST:event_jTextAreaCommentsMouseClicked

   /**
    * Saves direct edits to a shown comment when focus leaves the area. Placeholder or unchanged
    * text does nothing. Blank text deletes the comment; any other text replaces it, and biocom
    * then points at the replacement. Both paths are undoable and committed, and a failure rolls
    * back and re-reads the comment.
    */
   private void jTextAreaCommentsFocusLost(final FocusEvent evt)//GEN-FIRST:event_jTextAreaCommentsFocusLost
   {//GEN-HEADEREND:event_jTextAreaCommentsFocusLost
      // The comparisons use trimmed text, so adding only surrounding spaces counts as no change.
      String text = jTextAreaComments.getText().trim();
      if (!text.equals("Double-click to add a biostratigraphic comment..."))    //TODO language centralise
      {
         if (biocom != null)
         {
            // Users restricted to another discipline cannot change this comment.
            if (sbdb.restrictedToDiscID(biocom.getDiscID()))
            {
               JOptionPane.showMessageDialog(parent, "You can only add/edit data within " + sbdb.getUser().getDiscipline());
               return;
            }
           if (biocom.getText().equals(text))
              return;
            try
            {
               // Clearing the text removes the comment, and the removal can be undone.
               if (text.isEmpty())
               {
                  undoSupportOccs.postEdit(getInterp().deleteBiocom(biocom, well.getWellID()));
                  biocom = null;
               }
               else
               {
                  // The replacement keeps the discipline, analyst and top sample and carries only
                  // the new text.
                  Biocom.Builder update = new Biocom.Builder(sbdb, biocom.getDiscipline(), biocom.getAnalyst(), biocom.getTopSample(), text);
                  WellInterp.BiocomEdit edit = getInterp().updateBiocom(biocom, update, well.getWellID());
                  biocom = edit.getBiocom();
                  // Observers of the interpretation receive the new comment.
                  getInterp().notifyObservers(biocom);
                  undoSupportOccs.postEdit(edit);
               }
               sbdb.commit();
            }
            catch (SQLException | SBException ex)
            {
               sbdb.doRollback();
               FrameRensaza.showStackError("Error updating comment", ex, sbdb);
               // After a failure the area shows the stored comment again.
               updateComments();
            }
         }
         else
            System.out.println("Biocom null in focus lost!");
      }
   }//GEN-LAST:event_jTextAreaCommentsFocusLost

   /**
    * Resets the three filters to index 0. Each combo's action handler then refreshes the analyses
    * list if its value changed.
    */
   private void jButtonShowAllActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonShowAllActionPerformed
   {//GEN-HEADEREND:event_jButtonShowAllActionPerformed
      jComboBoxDiscipline.setSelectedIndex(0);
      jComboBoxAnalyst.setSelectedIndex(0);
      jComboBoxAnalysisNumber.setSelectedIndex(0);
   }//GEN-LAST:event_jButtonShowAllActionPerformed

   /**
    * Exports the listed analyses, or only the selected ones if the user agrees, in view order. A
    * ".sbg" suffix writes a workspace file through exportSmpdtlXML. Any other suffix hands the
    * list to DialogCSVExport together with the current filters.
    */
   private void jButtonSaveAsAnalysesActionPerformed(final ActionEvent evt)//GEN-FIRST:event_jButtonSaveAsAnalysesActionPerformed
   {//GEN-HEADEREND:event_jButtonSaveAsAnalysesActionPerformed
      // With bit 0x4000 set in the user's privilege value, export is refused.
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
            // In JOptionPane YES_OPTION and OK_OPTION are both 0, so answering Yes restricts the
            // output.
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
         // Without a restriction, all visible rows are exported in the order the table shows them.
         if (list == null)
         {
            list = new LinkedList<Smpdtl>();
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
         // The last used analyses file path is offered as the dialog's starting point.
         String smpdtlFileName = Lastval.tryGetString(sbdb, "WINSMPDTL", "UNXSMPDTL");
         File file = FileChooserUtils.saveAsDialogWithFilters(this, smpdtlFileName, SB.makeFileName(well.getWellCode()), FileChooserUtils.SBG_FILTER, FileChooserUtils.EXCEL_FILTER, FileChooserUtils.CSV_FILTER, FileChooserUtils.LEGACY_EXCEL_FILTER);
         if (file == null)
            return;

         // The text after the last dot, e.g. "wellA.sbg" gives "sbg"; a name with no dot gives the
         // whole name.
         String suff = file.getName().substring(file.getName().lastIndexOf(".") + 1);  // file suffix
         if (suff.equalsIgnoreCase("sbg"))
         {
            // The path is remembered and the file written only if overwriting is accepted.
            if (FileOverwriteCheck.checkForFileOverwrite(file, parent))
            {
               Lastval.putString(sbdb, "WINSMPDTL", "UNXSMPDTL", file.getPath());
               exportSmpdtlXML(file, list);
            }
         }
         else
         {
            // The CSV dialog also receives the discipline, the analyst's user id from
            // analystString and the suite number.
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
         // Always sets the default cursor when the method ends.
         this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
   }

   /**
    * Exports the samples to CSV through DialogSampleReport, limited to the selection if the user
    * agrees. It is refused under the same privilege bit as the analyses export.
    */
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

         // Asked only when some rows are selected; otherwise every visible row is exported in view
         // order.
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
         SbugsExceptionHandler.showStackError(ex, null);
      }
      // The last CSV location is remembered under these Lastval keys.
      File file = FrameRensaza.chooseFile(sbdb, this, "SMPRPRTWIN", "SMPRPRTUNX", new String[]
                                                                               {
                                                                                  "csv"
                                                                               }, new String[]
                                                                                           {
                                                                                              "CSV files"
                                                                                           }, null);
      if (file == null)
         return;
      // The report dialog gets the chosen path and the sample list.
      DialogSampleReport dlg = new DialogSampleReport(parent, true, well, file.getPath(), sbdb, list);
      dlg.setLocationRelativeTo(this);
      dlg.setVisible(true);
   }//GEN-LAST:event_jButtonSaveSamplesActionPerformed

   /**
    * The undo toolbar button.
    */
   private void jButtonOccUndoActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonOccUndoActionPerformed
   {//GEN-HEADEREND:event_jButtonOccUndoActionPerformed
      undoRedoOccs(true);
   }//GEN-LAST:event_jButtonOccUndoActionPerformed

   private void jButtonOccRedoActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonOccRedoActionPerformed
   {//GEN-HEADEREND:event_jButtonOccRedoActionPerformed
      undoRedoOccs(false);
   }//GEN-LAST:event_jButtonOccRedoActionPerformed

   /**
    * Adds, as unsaved rows, every taxon from an earlier analysis in the list that has the same
    * discipline, is analysed and is not barren. Each press reaches one match further back, and the
    * button shows "(-n)".
    */
   private void jButtonOccInsertPrevActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonOccInsertPrevActionPerformed
   {//GEN-HEADEREND:event_jButtonOccInsertPrevActionPerformed
      try
      {
        // Without write permission the button does nothing.
        if (!well.canWrite(sbdb, null))
          return;
      }
      catch(SQLException sql)
      {
        FrameRensaza.showStackError("SQL Error", sql, sbdb);
        return;
      }
      // Searches upward from the selected view row.
      int row = jTableAnalyses.getSelectedRow();
      if (row < 0)
      {
         JOptionPane.showMessageDialog(this, "No analysis", "Copy", JOptionPane.WARNING_MESSAGE);
         return;
      }
      Smpdtl target = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(row));
      // find previous sample in list with same discipline
      Smpdtl source = null;
      int lookBack = insertPrevLookback;
      // lookBack counts down through the matches. With insertPrevLookback 1, the first match
      // lowers it to 0 and the second match is used.
      while (source == null && row > 0)
      {
         row--;
         Smpdtl s = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(row));
         if ((s.getHeader().getDiscipline() == target.getHeader().getDiscipline()) && s.isAnalysed() && !s.getBarren())
         {
            if (lookBack == 0)
               source = s;
            lookBack--;
         }
      }
      // E.g. pressing at the top of the list finds no earlier analysis.
      if (source == null)
      {
         JOptionPane.showMessageDialog(this, "No previous analysis in " + target.getHeader().getDiscipline().getAbr(true), "copy", JOptionPane.WARNING_MESSAGE);
         return;
      }
      //copy
      ArrayList<Taxon> t = new ArrayList<Taxon>();
      for (TaxonOcc tt : source.getOccurUnsorted())
         t.add(tt.getTaxon());
      // Option 3 adds unsaved rows and skips taxa already present, with question flags respected
      // and no comments copied.
      doSampleCopy(source, target, 3, false, false, t);
      insertPrevLookback++;
      // After two presses the button reads "Ins. prev (-2)".
      jButtonOccInsertPrev.setText(JPanelWell.insertPrevButtonLabel + " (-" + insertPrevLookback + ")");
   }//GEN-LAST:event_jButtonOccInsertPrevActionPerformed

   /**
    * Opens the bulk sample editor for every selected sample row.
    */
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

   /**
    * All selected rows must be saved; one unsaved row makes it beep and stop.
    */
   private void jButtonSetRwCvActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonSetRwCvActionPerformed
   {//GEN-HEADEREND:event_jButtonSetRwCvActionPerformed
      if (jTableOccurrences.getSelectedRowCount() < 1)
      {
         JOptionPane.showMessageDialog(parent, "Select one or more rows from the table.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
         return;
      }
      int[] sel = this.jTableOccurrences.getSelectedRows();
      for(int r : sel)
        if (!tableModelOcc.getSaved(this.jTableOccurrences.convertRowIndexToModel(r)))
        {
            this.getToolkit().beep();
            return;
        }


      // Builds the list of occurrences for the dialog, by model index in the shown analysis.
      List<TaxonOcc> ss = new LinkedList<TaxonOcc>();
      for (int s : sel)
      {
        TaxonOcc x = tableModelOcc.smpdtl.getOccur(this.jTableOccurrences.convertRowIndexToModel(s));
        if (x != null) // skip missing occurrences
            ss.add(x);
      }

      DialogSetRwCv d = new DialogSetRwCv(parent, true, sbdb, ss, well, tableModelOcc.smpdtl);
      d.setLocationRelativeTo(this.jButtonSetRwCv);
      d.setVisible(true);
      // Only a confirmed dialog notifies the analysis and the well.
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

   /**
    * The same keys as on Next, except that Right moves focus to Next.
    */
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

   /**
    * Opens the image set of one selected saved occurrence, writable when the well is. The set is
    * saved back only when the dialog is confirmed and something changed: one side has a set and
    * the other not, the image count differs, or images were deleted.
    */
   private void jButtonTaxonImageActionPerformed(final ActionEvent evt)//GEN-FIRST:event_jButtonTaxonImageActionPerformed
   {//GEN-HEADEREND:event_jButtonTaxonImageActionPerformed
      try
      {
        int sel = jTableOccurrences.getSelectedRow();
        // Exactly one row must be selected.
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
        // An occurrence without a set opens the dialog on id 0.
        DialogImageSet dlg = new DialogImageSet(parent, true, sbdb, new ImageSet(sbdb, x.getImageSet() != null ? x.getImageSet().getID() : 0), well.canWrite(sbdb, null));
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        // ^ is true when exactly one of the two sides is null, which covers a set being added or
        // removed.
        if(dlg.isOK && ((x.getImageSet(false) == null) ^ (dlg.imageSet == null) || x.getImageSet().getSize() != dlg.imageSet.getSize() || dlg.imagesDeleted))
        {
          x.setImageSet(dlg.imageSet, true);
          x.setDataChanged();
          // The occurrence's image set is written under its well, analysis and sample, then
          // committed.
          x.updateImageSet(well.getWellID(), tableModelOcc.smpdtl.getAnalyID(), tableModelOcc.smpdtl.getSample().getSampID());
          sbdb.commit();
          
          // dialog for setting the default image on the taxon
          if (x.getImageSet() != null && !x.getTaxon().hasTypeImage() && DialogTaxonImageConf.show)
          {
            // When the taxon has no type image yet, the user may choose this set as the taxon's
            // default.
            String nm = x.getTaxon().toString(false);
            DialogTaxonImageConf d = new DialogTaxonImageConf(parent, true, nm);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            if (d.isYes)
              sbdb.setTaxonImageSetType(x.getTaxon(), x.getImageSet(), true);
          }
          tableModelOcc.smpdtl.notifyObservers();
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
      // Only the first picklist is used.
      JPanelPicklist picklist = parent.getPicklists().get(0);
      if (picklist != null)
         picklist.addToSample(true, asQuestionable);
   }

    /**
     * Undo or redo for occurrences only; UndoAction uses it on the occurrences tab.
     */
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
     * Beeps when there is nothing to undo or redo. Otherwise the occurrence table and the shown
     * analysis are refreshed, and the tooltips are relabelled.
     */
    private void undoRedoOccs(boolean undo) {
        stopCellEditor();
        // Checks canUndo or canRedo before calling the manager, which would otherwise throw
        // CannotUndoException or CannotRedoException.
        if (undo && undoManagerOccs.canUndo()
                || !undo && undoManagerOccs.canRedo()) {
            if (undo) {
                undoManagerOccs.undo();
            } else {
                undoManagerOccs.redo();
            }
            tableModelOcc.fireTableDataChanged();
            tableModelOcc.smpdtl.notifyObservers();
            setUndoTooltips();
        } else {
            getToolkit().beep();
        }
    }

    /**
     * The tooltips show the manager's presentation names followed by the shortcut.
     */
    private void setUndoTooltips() {
        String modifier = "Ctrl";
        // FrameRensaza.isMacPlatform() switches the modifier text from "Ctrl" to a one-character
        // symbol.
        if (FrameRensaza.isMacPlatform()) {
            char appleCmd = (char) 8984;
            modifier = "" + appleCmd;
        }
        jButtonOccUndo.setToolTipText(undoManagerOccs.getUndoPresentationName() + " (" + modifier + " + Z)");
        jButtonOccRedo.setToolTipText(undoManagerOccs.getRedoPresentationName() + " (" + modifier + " + Shift + Z)");
    }

    /**
     * Writes the analyses to an SBG file. A separate workspace SBdb is built from the session,
     * this well and the chosen analyses are added, and the well's creator and modifier users are
     * copied in when missing and their ids are positive. The file is saved limited to the data
     * type codes in dTypes.
     */
    private void exportSmpdtlXML(File file, List<Smpdtl> dtls) throws SQLException, SBException {
        SBdb ws = new SBdb(sbdb);
        WsWell wsWell = ws.addWellToWorkspace(well);
        wsWell.fillAnalyses(dtls, true);
        if (ws.getUser(well.getHeader().getModifier()) == null && well.getHeader().getModifier() > 0) {
            ws.fillUser(sbdb, well.getHeader().getModifier());
        }
        if (ws.getUser(well.getHeader().getCreator()) == null && well.getHeader().getCreator() > 0) {
            ws.fillUser(sbdb, well.getHeader().getCreator());
        }
        // The four type codes passed to saveSBGfile.
        Set<Integer> dTypes = new HashSet<Integer>();
        dTypes.add(6);
        dTypes.add(2);
        dTypes.add(4);
        dTypes.add(8);
        try {
            SbugsIO.saveSBGfile(sbdb, null, ws, file, parent, dTypes);
        } catch (SBPermissionException pe) {
            // A permission refusal is shown as a warning.
            JOptionPane.showMessageDialog(this, pe.getMessage(), "Export Analyses", JOptionPane.WARNING_MESSAGE);
        } catch (IOException e) {
            StackError.showStackError("Error writing file", e);
        }
    }

    /**
     * The first selected sample in view order, or null.
     */
    Sample getSelectedSample() throws SQLException, SBException {
        Sample sample = null;
        if (jTableSamples.getSelectedRowCount() > 0) {
            sample = tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(jTableSamples.getSelectedRows()[0]));
        }
        return sample;
    }

    /**
     * The same lookup as getSelectedSample: the first selected row in view order.
     */
    Sample getSelectedTopSample() throws SQLException, SBException {
        if (jTableSamples.getSelectedRowCount() > 0) {
            return tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(jTableSamples.getSelectedRows()[0]));
        }
        return null;
    }

    /**
     * The last selected row in view order, e.g. rows 3, 4 and 7 give row 7.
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

    /**
     * Gives the samples model the new interpretation and puts its header into the comment tooltip.
     */
    void setSamplesInterp(WellInterp wellInterp) throws SQLException, SBException {
        tableModelSamples.setInterp(well, wellInterp, sbdb);
        jTableSamples.setToolTipText(null);
        jTextAreaComments.setToolTipText("Biostratigraphic Comments - "
                + wellInterp.getHeader().toString());
    }

    /**
     * Passes a new interpretation to the samples table, the chart panel and the interpretation
     * panel, skipping whichever one passed itself as caller. The frame then records the version.
     */
    void setVersion(WellInterp wellInterp, Object caller) throws SQLException, SBException {
        setSamplesInterp(wellInterp);
        if (jPanelCharts != null && !(caller instanceof JPanelCharts.JPanelChartsVersionItemListener)) {
            jPanelCharts.setInterp(wellInterp);
        }
        if (jPanelInterpretations != null && caller != jPanelInterpretations) {
            jPanelInterpretations.setVersion(wellInterp.getHeader(), true);
        }
        parent.setSchemeChartVersion(well, wellInterp.getHeader().getInterpID());
        // During startup the frame's tab version is not updated.
        if (!inStartup) {
            parent.setTabVersion(this, wellInterp.getHeader());
        }
    }

    /**
     * Passes false as the final argument, where setVersion(WellInterp, Object) passes true.
     */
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

    /**
     * Selects and scrolls to the sample's row; a sample not in the table is ignored.
     */
    void setSelectedSample(Sample sample) throws SQLException, SBException {
        int index = tableModelSamples.getSamples().indexOf(sample);
        if (index >= 0) {
            index = jTableSamples.convertRowIndexToView(index);
            jTableSamples.setRowSelectionInterval(index, index);
            jTableSamples.scrollRectToVisible(jTableSamples.getCellRect(index, 0, true));
        }
    }

    /**
     * Clears every picklist's highlighting.
     */
    void clearPicklistHighlighting() {
        Iterator<JPanelPicklist> it = parent.getPicklists().iterator();
        while (it.hasNext()) {
            JPanelPicklist picklist = it.next();
            picklist.highlightMap.clear();
            picklist.repaint();
        }
    }

    /**
     * For each picklist, counts how often each taxon occurs in up to nSamples earlier analyses, in
     * model order, of the same discipline as the given analysis. It then sets the highlight
     * threshold from the nTaxa most frequent taxa, or nTaxa percent of them.
     */
    void setPicklistHighlighting(Smpdtl smpdtl) {
        if (parent.picklistHighlighting == null) {
            return;
        }
        // null means the first selected analysis; with none selected nothing changes.
        if (smpdtl == null) {
            if (jTableAnalyses.getSelectedRow() < 0) {
                return;
            }
            smpdtl = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
        }
        int sampleLookBack = parent.picklistHighlighting.nSamples;
        int mostPopularCutoff = parent.picklistHighlighting.nTaxa;
        boolean mostPopularPercent = parent.picklistHighlighting.isPercent;
        List<Smpdtl> list = tableModelAnalyses.getSmpdtls();
        int ind = list.indexOf(smpdtl);
        List<JPanelPicklist> picklists = parent.getPicklists();
        Iterator<JPanelPicklist> it = picklists.iterator();
        // An analysis at index 0 has nothing before it, so no picklist is changed.
        while (ind > 0 && it.hasNext()) {
            int nAnalyses = sampleLookBack;
            JPanelPicklist picklist = it.next();
            picklist.highlightMap.clear();
            while (ind > 0 && nAnalyses > 0) {
                ind -= 1;
                // Analyses of other disciplines are passed over and do not use up the lookback.
                if (list.get(ind).getDiscID() == smpdtl.getDiscID()) {
                    Smpdtl s = list.get(ind);
                    Iterator<TaxonOcc> to = s.getOccurUnsorted().iterator();
                    while (to.hasNext()) {
                        TaxonOcc occ = to.next();
                        int nOcc = 0;
                        // Each occurrence adds one to its species' count, so the value is how many
                        // looked-back analyses held that taxon.
                        if (picklist.highlightMap.containsKey(occ.getTaxon().getSpecID())) {
                            nOcc = picklist.highlightMap.get(occ.getTaxon().getSpecID());
                        }
                        picklist.highlightMap.put(occ.getTaxon().getSpecID(), ++nOcc);
                    }
                    nAnalyses -= 1;
                }
            }
            int mostPopular = mostPopularCutoff;
            if (mostPopularPercent) {
                // For example, 7 taxa at 50 percent gives 3.5, which truncates to 3.
                mostPopular = (int) (picklist.highlightMap.size() * (mostPopularCutoff / 100.0));
            }
            if (picklist.highlightMap.size() > 0 && mostPopular > 0) {
                List<Integer> values
                        = new LinkedList<Integer>(picklist.highlightMap.values());
                Collections.sort(values);
                // Counts [1,1,2,3,3] with mostPopular 2 give threshold values.get(3) = 3. If
                // mostPopular is at least the number of taxa, the threshold is 0; with no taxa or
                // mostPopular 0 it is -1.
                if (values.size() > mostPopular) {
                    picklist.highlightThreshold = values.get(values.size() - mostPopular);
                } else {
                    picklist.highlightThreshold = 0;
                }
            } else {
                picklist.highlightThreshold = -1;
            }
            picklist.repaintList();
            // each picklist starts its lookback again from the selected analysis
            ind = list.indexOf(smpdtl);
        }
    }

    /**
     * Selects smpdtl if it is in the list. Otherwise it falls back to the last analysis of sample.
     */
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
        // Used when smpdtl was null or is hidden by the filters.
        if (sample != null) {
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

    /**
     * Any auto-resize mode other than fitting all columns counts as scrolling.
     */
    boolean isOccurrencesTableScroll() {
        return jTableOccurrences.getAutoResizeMode() != JTable.AUTO_RESIZE_ALL_COLUMNS;
    }

    /**
     * Scrolling switches auto-resize off, so columns keep their widths and a horizontal scrollbar
     * can appear.
     */
    void setOccurrencesTableScroll(boolean scroll) {
        if (scroll) {
            jTableOccurrences.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        } else {
            jTableOccurrences.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
    }

    /**
     * Updates both the column widths here and the occurrence model's own split setting.
     */
    void setCMF(boolean cMF) {
        Smpdtl smpdtl = tableModelOcc.smpdtl;
        setSplits(smpdtl);
        tableModelOcc.setSplits(jTableOccurrences, cMF);
        if (jTabbedPaneSampleData.getSelectedComponent() == jPanelOccurences) {
            tableModelOcc.fireTableDataChanged();
        }
    }

    /**
     * Shows one analysis: selects it, clears all filters, loads its occurrences, moves the overlay
     * and resets insert-previous and highlighting. refreshAnalyses keeps the selection by
     * identity, so clearing the filters does not lose it.
     */
    void setSmpdtl(Smpdtl smpdtl) {
        setSelectedAnalysis(null, smpdtl);
        jButtonShowAllActionPerformed(null);
        showOccurrences();
        updateOverlay();
        insertPrevLookback = 0;
        jButtonOccInsertPrev.setText(insertPrevButtonLabel);
        setPicklistHighlighting(smpdtl);
    }

    /**
     * Gives callers access to the occurrence table.
     */
    JTable getOccTable() {
        return jTableOccurrences;
    }

    /**
     * Hides and forgets the detached chart frame.
     */
    void removeChart() {
        if (chartsFrameDetached != null) {
            chartsFrameDetached.setVisible(false);
            chartsFrameDetached = null;
        }
    }

    /**
     * Counts the samples per SampleType in enum order and builds an HTML label. For example, 12 of
     * one type and 3 of another give two lines plus "15 Samples"; types with no samples are left
     * out.
     */
    void setSampleLabel() throws SQLException, SBException {
        List<Sample> samples = well.getSamples();
        // One counter per enum constant, at the same index as in SampleType.values().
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
        types += "<b>" + samples.size() + "</b> Samples</html>";
        jLabelSamples.setText(types);
    }

    void setSelectedTaxonOcc(TaxonOcc occ) {
        // Ignores null and occurrences not in the shown analysis.
        if (occ != null && tableModelOcc.smpdtl.getIndexOfOccur(occ) >= 0) {
            int index = jTableOccurrences.convertRowIndexToView(tableModelOcc.smpdtl.getIndexOfOccur(occ));
            jTableOccurrences.getSelectionModel().setSelectionInterval(index, index);
            jTableOccurrences.scrollRectToVisible(jTableOccurrences.getCellRect(index, 0, true));
        }
    }

    /**
     * Selects every row whose occurrence has the given taxon, e.g. both a reworked and an in-situ
     * occurrence of the same taxon, and scrolls to the first.
     */
    void setSelectedTaxon(Taxon taxon) {
        if (taxon == null) {
            return;
        }
        final ArrayList<Integer> indexes = new ArrayList<Integer>();
        Iterator<TaxonOcc> itOcc = tableModelOcc.smpdtl.getOccurUnsorted().iterator();
        while (itOcc.hasNext()) {
            TaxonOcc occ = itOcc.next();
            if (occ.getTaxon() == taxon) {
                indexes.add(jTableOccurrences.convertRowIndexToView(tableModelOcc.smpdtl.getIndexOfOccur(occ)));
            }
        }
        // The selection is cleared first, so a taxon with no rows leaves nothing selected.
        jTableOccurrences.getSelectionModel().clearSelection();
        if (!indexes.isEmpty()) {
            for (int index : indexes) {
                jTableOccurrences.getSelectionModel().addSelectionInterval(index, index);
            }
            jTableOccurrences.scrollRectToVisible(jTableOccurrences.getCellRect(indexes.get(0), 0, true));
        }
    }

    /**
     * Finishes any open cell edit in the occurrence table, so the model holds the edited value
     * before an action reads it.
     */
    void stopCellEditor() {
        TableCellEditor editor = jTableOccurrences.getCellEditor();
        if (editor != null) {
            editor.stopCellEditing();
        }
    }

    /**
     * Delegates to the chart panel.
     */
    boolean addChartTemplateTab(ChartTemplateBase templ, String chartProp, String hdrProp,
            String keyProp, int schID)
            throws SQLException {
        return jPanelCharts.addChartTemplateTab(templ, chartProp, hdrProp, keyProp,
                schID);
    }

    /**
     * Rebuilds the Totals panel from the first selected analysis's sorted occurrences, grouped by
     * taxon category mnemonic. Counted occurrences add to the category count; uncounted ones raise
     * its abundance index under the suite's scheme. With the exclusion setting on, caved or
     * reworked occurrences are skipped.
     */
    void updateTotals() {
        // The first four children are the fixed taxa labels and the separator. Anything after them
        // is a category label from the previous run.
        for (int i = jPanelTotals.getComponentCount() - 1; i > 3; i--) {
            jPanelTotals.remove(i);
        }
        totalLabels = new HashMap<String, TotalLabel>();
        // One column with 3-pixel vertical gaps, so the category labels stack under the fixed
        // labels.
        jPanelTotals.setLayout(new GridLayout(0, 1, 0, 3));
        if (getSmpdtl() != null) {
            AbnScheme scheme = null;
            try {
                // A lookup failure leaves scheme null, and uncounted occurrences then show "+".
                scheme = sbdb.getAbnScheme(getSmpdtl().getHeader().getAbnSchID(), false);
            } catch (SQLException sql) {
                SbugsExceptionHandler.showStackError("Error getting abundance scheme", sql, null);
            }
            Iterator<TaxonOcc> itOcc = getSmpdtl().getOccurSorted().iterator();
            while (itOcc.hasNext()) {
                TaxonOcc occ = itOcc.next();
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
                if (count > 0) {
                    totalLabels.get(mnem).count += count;
                } else {
                    String abn = occ.getSubAbund(true);
                    if (scheme != null) {
                        // Occurrences with scheme indexes 1 and 3 in one category leave abnIndex
                        // at 3.
                        totalLabels.get(mnem).abnIndex = Math.max(scheme.getIndex(abn), totalLabels.get(mnem).abnIndex);
                    } else {
                        totalLabels.get(mnem).abnIndex = -1;
                    }
                }
            }
            LinkedList<TotalLabel> values
                    = new LinkedList<TotalLabel>(totalLabels.values());
            // Sorted alphabetically by mnemonic before the values are appended.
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

    /**
     * Saves the column widths and order of the three tables and of the interpretation tables, then
     * commits once.
     */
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
            sbdb.commit();
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql);
        }
    }

    /**
     * The model behind the visible tab, or null for the charts tab.
     */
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

    /**
     * Returns the model and table pair for the given model; other model types are resolved by the
     * interpretation panel.
     */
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

    /**
     * Delegates to the chart panel.
     */
    void removeTab(ChartTemplateBase templ) {
        jPanelCharts.removeTab(templ);
    }

    /**
     * The interpretation panel also follows the setting when it exists.
     */
    public void setDisplayCuttingCorrections(boolean value) {
        tableModelSamples.setDisplayCuttingCorrections(value);
        if (jPanelInterpretations != null) {
            jPanelInterpretations.setDisplayCuttingCorrections(value);
        }
    }

  /**
   * Stops the charts panel; call this before disposing of the panel.
   */
  public void terminate() {

    System.out.println("jpanelwell terminate called");
    // Stops the chart panel.
    jPanelCharts.terminate();

  }

  /**
   * Create a copy of the current view settings.
   * @return the view of the selected tab, or null if none matches
   */
  public TabView getCurrentView() {

    // Records the visible tab. The analyses and occurrences views also record the filters, and the
    // interpretation and chart views record the version.
    Component c = jTabbedPaneSampleData.getSelectedComponent();

    if (c == jPanelSamples) {
      return TabView.createSamplesTabView();
    }
    else if (c == jPanelAnalyses) {
      return TabView.createAnalysesTabView(getDiscipline(), analystString, analyNo);
    }
    else if (c == jPanelOccurences) {
      return TabView.createOccurrencesTabView(getDiscipline(), analystString, analyNo);
    }
    else if (c instanceof JPanelWellInterp) {
      return TabView.createInterpsTabView(getInterp().getHeader().getInterpID(), jPanelInterpretations.getSelectedTabDataType());
    }
    else if (c == jPanelCharts) {
      return TabView.createChartsTabView(getInterp().getHeader().getInterpID(), jPanelCharts.getSelectedBlockTemplateID(), jPanelCharts.getSelectedChartTemplateID());
    }

    return null;

  }

  /**
   * Restores a previously saved tab view
   * @param view
   */
  public void applyView(TabView view) {

    // Analyses and occurrences views set the three filters before switching tab. Interpretation
    // and chart views set the version first, then the sub-tab or chart template.
    switch (view.getTabType()) {

      case ANALYSES:
      case OCCURRENCES:
        // A null discipline or analyst selects "<all>".
        jComboBoxDiscipline.setSelectedItem(view.getDisc() != null ? view.getDisc() : "<all>");
        jComboBoxAnalyst.setSelectedItem(view.getAnalyst() != null ? view.getAnalyst() : "<all>");
        jComboBoxAnalysisNumber.setSelectedItem(view.getSuiteNo());

        switch (view.getTabType()) {
          case ANALYSES:
            jTabbedPaneSampleData.setSelectedComponent(jPanelAnalyses);
            break;
          case OCCURRENCES:
            jTabbedPaneSampleData.setSelectedComponent(jPanelOccurences);
        }

        break;

      case INTERPS:
      case CHARTS:
        try {
          // The version is loaded by id from the database.
          jPanelInterpretations.setVersion(sbdb.getInterp(view.getInterpID()), true);
        } catch (SQLException sqlex) {
          SbugsExceptionHandler.showStackError(sqlex);
          return;
        }

        switch (view.getTabType()) {
          case INTERPS:
            jPanelInterpretations.setSelectedTab(view.getInterpsTabDataType());
            jTabbedPaneSampleData.setSelectedComponent(jPanelInterpretations);
            break;
          case CHARTS:
            if (view.getBlockTemplateID() != null) {
              jPanelCharts.selectTemplateTab(view.getBlockTemplateID(), view.getChartTemplateID());
            }
            jTabbedPaneSampleData.setSelectedComponent(jPanelCharts);
            break;
        }

        break;

      case SAMPLES:
        jTabbedPaneSampleData.setSelectedComponent(jPanelSamples);
        break;

    } // case
  }

// *******************************************************************************************

  /**
   * Export the image gallery to a PDF file or send it to a printer.
   *
   * @param parent
   * @param asPDF if true save as a PDF rather than print it
   * @throws java.io.IOException
   */
  public void exportImageGallery(final FrameSamples parent, boolean asPDF) throws IOException {

    // Uses the selected analyses regardless of which tab is active.
    List<Smpdtl> smpdtls = getSelectedSmpdtls();
    if (smpdtls == null || smpdtls.isEmpty()) {
      JOptionPane.showMessageDialog(this, "Select one or more analyses", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    // go through removing any analyses that don't contain any images
    List<Smpdtl> toRemove = new LinkedList<Smpdtl>();
    // Keeps only analyses where at least one occurrence has an image set.
    for (Smpdtl dtl : smpdtls) {
      boolean imgfound = false;
      for (TaxonOcc occ : dtl.getOccurUnsorted()) {
        try {
          if (occ.hasImageSet()) {
            imgfound = true;
            break;
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      if (!imgfound) {
        toRemove.add(dtl);
      }
    }
    for (Smpdtl dtl : toRemove) {
      smpdtls.remove(dtl);
    }
    if (smpdtls.isEmpty()) {
      JOptionPane.showMessageDialog(this, "There are no images in the selected analyses.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    if (asPDF) {

      // PDF output: a file dialog limited to the PDF filter, starting at the last directory used.
      JFileChooser jFileChooser = new JFileChooser();
      jFileChooser.addChoosableFileFilter(ImageFileType.PDF.getFilter());
      jFileChooser.setAcceptAllFileFilterUsed(false); // tells jfilechooser NOT to allow all files to be viewed
      File pdfFile = null;

      try {
        // The last PDF path is read from Lastval.
        pdfFile = new File(Lastval.getString(sbdb, "WINGLPDF", "UNXGLPDF"));
      } catch (SQLException e) {
      }

      // Falls back to the current directory when there is no usable stored folder.
      if (pdfFile == null || pdfFile.getParent() == null || !pdfFile.getParentFile().exists()) {
        // fall back to the current directory
        pdfFile = new File(".");
      }
      try {
        jFileChooser.setCurrentDirectory(pdfFile);
        String fileName = "";
        fileName += SB.makeFileName(getWell().getWellName()) + "_Images.PDF";
        jFileChooser.setSelectedFile(new File(fileName));
      } catch (Exception e) {
      } // ignore this

      // An existing file is replaced only after a second confirmation.
      if (JFileChooser.APPROVE_OPTION == jFileChooser.showSaveDialog(this)) {
        if (jFileChooser.getSelectedFile().exists()) {
          // confirm overwrite
          if (JOptionPane.showConfirmDialog(this, "Overwrite file?", "Confirm File Overwrite", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
          }
        }
        pdfFile = jFileChooser.getSelectedFile();

      } else {
        // not approved
        return;
      }

      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      Document document = null;
      try {
        document = factory.newDocumentBuilder().newDocument();
      } catch (ParserConfigurationException p) {
        p.printStackTrace();
      }

      // The PDF writer is set up and given a graphics context.
      final PDFDocumentGraphics2D g = new PDFDocumentGraphics2D(false);
      g.setGraphicContext(new GraphicContext());
      // Allow FOP to find fonts installed on the system
      try {
        // Lets the writer find the fonts installed on the system.
        ChartExporter.configure(g, ChartExporter.createAutoFontsConfiguration());
      } catch (final ConfigurationException e) {
        throw new RuntimeException(e);
      }

      OutputStream out = null;
      try {
        out = new FileOutputStream(pdfFile);
        out = new BufferedOutputStream(out);

        // Page size in millimetres.
        int mmWidth = 210;
        int mmHeight = 297;

        // mm2pt converts 210 mm to about 595 points and 297 mm to about 842 points.
        final int widthPt = (int) Math.round(UnitConv.mm2pt(mmWidth));
        final int heightPt = (int) Math.round(UnitConv.mm2pt(mmHeight));
        // The document is 10 percent larger than the page: (int)(595 × 1.1) = 654 and (int)(842 ×
        // 1.1) = 926 points.
        g.setupDocument(out, (int) (widthPt * 1.1), (int) (heightPt * 1.1));

        // The gallery takes its layout settings from Lastval before the dialog shows them.
        ImageGallery gallery = new ImageGallery(smpdtls, getWell());

        // set gallery properties
        decodeImgGalleryPrefs(gallery);

        // The user reviews or changes the gallery settings here; nothing is written unless the
        // dialog is confirmed.
        DialogPrintImageGallery dialog = new DialogPrintImageGallery(parent, true, gallery, sbdb);

        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.isOK) {
          // get the page count once only
          final int nPages = gallery.getnPages(0, 0);

          for (int page = 0; page < nPages; page++) {
            // Each page is drawn with a margin of one twentieth of the page size, 29 by 42 points.
            gallery.draw(g, widthPt / 20, heightPt / 20, widthPt, heightPt, page);
            g.nextPage();
          }
          
          // out is set to null after closing, so the finally block does not delete the finished
          // file.
          g.finish();
          out.flush();
          out.close();
          out = null;

          // The path is stored for next time and committed.
          Lastval.putString(sbdb, "WINGLPDF", "UNXGLPDF", pdfFile.getPath());
          sbdb.commit();

          // Opens the written PDF in the desktop's default application where supported.
          if (Desktop.isDesktopSupported()) {
            try {
              Desktop.getDesktop().open(pdfFile);
            } catch (IOException ex) {
              JOptionPane.showMessageDialog(this, "File written");
            }
          }

        }
      } catch (FileNotFoundException | SQLException ex) {
        JOptionPane.showMessageDialog(this, "Problem printing");
        ex.printStackTrace();
      } finally {
        // Still open when the gallery dialog was cancelled or writing failed: the unfinished file
        // is closed and removed.
        if (out != null) {
          // Closes the stream, then deletes the partial file.
          out.close();
          pdfFile.delete();
        }
      }

    } else {
      
      // Print to a printer
      final PrinterJob job = PrinterJob.getPrinterJob();
      // A cancelled print dialog ends the export.
      if (!job.printDialog()) {
        return;
      }
      // The printer's default page is the starting format for the preview.
      PageFormat pf = job.defaultPage();

      ImageGallery gallery = new ImageGallery(smpdtls, getWell());

      // set gallery properties
      decodeImgGalleryPrefs(gallery);

      List<SBPrint> prints = new LinkedList<SBPrint>();
      prints.add(gallery);
      PrintJPanel printPanel = new PrintJPanel(prints, pf);
      // The preview may change the page format; its pf is used for printing.
      DialogPrintPreview dialog = new DialogPrintPreview(parent, true, prints, printPanel, job, pf, sbdb);

      dialog.setVisible(true);
      // Nothing is printed unless the preview dialog was confirmed.
      if (!dialog.isPrint) {
        return;
      }
      // Prints with the page format returned by the preview.
      job.setPrintable(printPanel, dialog.pf);
      try {
        job.print();
      } catch (Exception exp) {
        JOptionPane.showMessageDialog(this, "Problem printing");
        exp.printStackTrace();
      }
    }
  }

  /**
   * Loads the image gallery settings from the Lastval table of the db and passes
   * them to gallery.setProperties.
   * The stored value is '|'-separated: the image size character, then 1/0 flags for
   * whole sample set, occurrence comments, suite, category and file path.
   * @param gallery
   */
    private void decodeImgGalleryPrefs(ImageGallery gallery) {

    // Reads the gallery settings from Lastval.
    System.out.println("Decoding Image Gallery properties...");
    try {
      String params = Lastval.getString(sbdb, "IMGGALPREF");
      // An empty value leaves the gallery at its own defaults; setProperties is not called.
      if (params.isEmpty()) {
        System.out.println("No Image Gallery parameters to decode");
        return;
      }
      // Fields are split on "|". For example, "L|1|0|1|0|0" gives size L, whole set on, occurrence
      // comments off, suite on, category off and path off.
      StringTokenizer tok = new StringTokenizer(params, "|");
      // image size character
      char size = 'M';
      // Defaults for missing trailing fields: size 'M', suite on, everything else off.
      boolean wholeSet = false;
      boolean occComments = false;
      boolean suite = true;
      boolean cat = false;
      boolean path = false;     
      if (tok.hasMoreTokens()) {
        size = tok.nextToken().charAt(0);
      }
      if (tok.hasMoreTokens()) {
        // Each flag is true only for the value 1.
        int token = Integer.parseInt(tok.nextToken());
        wholeSet = token == 1;
      }
      if (tok.hasMoreTokens()) {
        int token = Integer.parseInt(tok.nextToken());
        occComments = token == 1;
      }
      if (tok.hasMoreTokens()) {
        int token = Integer.parseInt(tok.nextToken());
        suite = token == 1;
      }
      if (tok.hasMoreTokens()) {
        int token = Integer.parseInt(tok.nextToken());
        cat = token == 1;
      }
      if (tok.hasMoreTokens()) {
        int token = Integer.parseInt(tok.nextToken());
        path = token == 1;
      }

      // pass image settings to the gallery object
      gallery.setProperties(size, wholeSet, occComments, suite, cat, path);

    } catch (SQLException ex) {
      // A database error is shown to the user, and the gallery keeps its own defaults.
      JOptionPane.showMessageDialog(parent, ex.getMessage(), parent.getTitle(), JOptionPane.ERROR_MESSAGE);
      ex.printStackTrace();
    }
  }

}
