/*
 * Edits one stratigraphic scheme, new or stored, as two lists of builders: unit builders in the
 * Units table and, for sequence schemes, surface builders in the Surfaces table, with a graphic
 * chart added for the lithostratigraphic type. The constructors pick the units table model from
 * the scheme type and build the surfaces model. They then lay out the widgets and call init, which
 * copies the stored scheme's units and surfaces into builders and shows, hides or disables
 * controls by type and by write permission. The button handlers only change the builder lists and
 * refresh the tables. Nothing is written until OK passes both lists, the name, the parent scheme
 * and the chosen options to IGDSchemeUpdate. The Create button derives surfaces from unit
 * boundaries or units from surfaces, and the public setUpdate methods merge incoming unit and
 * surface values into builders matched by name.
 */
package rensaza.model2.igdscheme;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.RowSorter;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableRowSorter;
import javax.swing.undo.UndoManager;

import ixtenix.core.ChartBlock;
import ixtenix.core.ChartManager;

import rensaza.DialogIGDAge;
import rensaza.DialogList;
import rensaza.FrameRensaza;
import rensaza.HintSequence;
import rensaza.JScrollPaneChart;
import rensaza.SBDialog;
import rensaza.chart.DialogChartFont;
import rensaza.controls.EnumButtonGroup;
import rensaza.controls.EnumRadioButton;
import rensaza.igdunits.DialogIGDUnitBuilder;
import rensaza.igdunits.DialogLithostratUnit;
import rensaza.table.ButtonEditor;
import rensaza.table.ColumnSortResetHandler;
import rensaza.util.SbugsProcessHandler;

import model2_1.Chron;
import model2_1.IGDInterval;
import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDSchemeXLSReader;
import model2_1.IGDUnit;
import model2_1.IGDUnitBase;
import model2_1.IGDUnitClass;
import model2_1.Lastval;
import model2_1.Lithdesc;
import model2_1.Lithology;
import model2_1.LithostratUnit;
import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.Surface;
import model2_1.api.Discipline;

import net.java.balloontip.BalloonTip;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SB;
import util.SBException;
import util.exception.StackError;
import util.process.SbugsProcess;
import util.table.SbugsTable;

/**
 * Dialog whose state is held mostly in the two table models. modelUnits.scheme and
 * modelSurfaces.scheme are the live builder lists that the tables, the row editors, the chart
 * panel and every button handler read and change in place. The stored scheme object is only read
 * from, apart from loading its surfaces.
 */
public class DialogIGDScheme extends SBDialog
{
    /**
     * Database the dialog reads from and passes to new builders. The constructors reject null, so
     * every handler may use it without a check.
     */
    private final SBdb db;
    /**
     * May be null; init then builds no graphic panel even for the lithostratigraphic type, and the
     * Graphic tab is removed.
     */
    private final ChartManager chartManager;
    /**
     * Units table model, fixed by the scheme type in the constructor: LithostratTableModel for
     * type 2, IGDSchTableModel for every other type. Its scheme list holds the unit builders and
     * its surfaces field is pointed at the surface builder list.
     */
    private final SchTableModel modelUnits;
    /**
     * Editor combo handed to the units model's setupTable; it is filled and used only by the
     * model.
     */
    private final JComboBox hierComboBox = new JComboBox();
    /**
     * Surfaces table model whose scheme list holds Surface.Builder rows. It is built in both
     * constructors even when the Surfaces tab is later removed, so handlers can always read its
     * list.
     */
    private final SurfaceTableModel modelSurfaces;
    /**
     * Offers every Surface.SurfaceType value; it is used as the type cell editor only when init
     * sets up the surfaces table for type 10.
     */
    private final JComboBox typeCombo = new JComboBox(Surface.SurfaceType.values());
    /**
     * The stored scheme being edited, or null when a new scheme is being added. Several handlers
     * check for null before reading stored units or well occurrences.
     */
    private final IGDScheme scheme;
    /**
     * Scheme returned by a successful OK; it stays null after Cancel or a failed update, so
     * callers of getSchemeAdded must check for null.
     */
    private IGDScheme schemeAdded = null;

    /**
     * Maximum name length enforced while typing in the name field.
     */
    private static final int NAME_LEN = 80;
    /**
     * Colour held by Copy colour for later pastes; null until a copy, and the paste handler
     * refuses to run while it is null.
     */
    private Color copyColour = null;
    /**
     * Scheme whose units the age references may point into. It is loaded with its units whenever
     * it is set, in init and in the timescale handler, and is passed to each age dialog.
     */
    private IGDScheme parentScheme;
    /**
     * Owner for the unit usage and unit edit dialogs; set only by the Frame constructor and left
     * null by the JDialog one.
     */
    Frame frameParent = null;
    /**
     * Static, so it is shared by every instance: once it holds a tip, later tab changes in any
     * dialog skip showing the hint.
     */
    private static BalloonTip LSTRAT_BALLOONTIP;


    /**
     * Builds the dialog for a stored scheme, or for a new one when scheme is null. A stored
     * scheme's own type overrides igdType. The models must exist before initComponents because the
     * tables are constructed with them, and init needs the widgets that initComponents creates.
     */
    public DialogIGDScheme(final Frame parent, final boolean modal, final SBdb db,
                           final IGDScheme scheme, int igdType, final ChartManager chartManager)
            throws SQLException, SBException
    {
        super(parent, modal);
        if (db == null)
            throw new IllegalArgumentException("Null data model in DialogIGDScheme");
        this.db = db;
        this.chartManager = chartManager;
        this.scheme = scheme;
        igdType = scheme != null ? scheme.getIGDType() : igdType;
        // Only type 2 gets the lithostratigraphic model; any other value, including ones not
        // handled elsewhere in this class, gets the general model with that type.
        switch (igdType)
        {
            case 2:
                modelUnits = new LithostratTableModel();
                break;
            default:
                modelUnits = new IGDSchTableModel(igdType);
        }
        // The surfaces model is given the unit builder list; in init the units model gets the
        // surface list in return, so both models can see both lists.
        modelSurfaces = new SurfaceTableModel(modelUnits.scheme);
        // Only this constructor records the owner frame; the JDialog constructor below leaves
        // frameParent null.
        frameParent = parent;
        initComponents();
        init();
    }

    /**
     * Same set-up as the Frame constructor but owned by another dialog; it does not set
     * frameParent.
     */
    public DialogIGDScheme(final JDialog parent, final boolean modal, final SBdb db,
                           final IGDScheme scheme, int igdType, final ChartManager chartManager)
            throws SQLException, SBException
    {
        super(parent, modal);
        if (db == null)
            throw new IllegalArgumentException("Null data model in DialogIGDScheme");
        this.db = db;
        this.chartManager = chartManager;
        this.scheme = scheme;
        igdType = scheme != null ? scheme.getIGDType() : igdType;

        switch (igdType)
        {
            case 2:
                modelUnits = new LithostratTableModel();
                break;
            default:
                modelUnits = new IGDSchTableModel(igdType);
        }
        modelSurfaces = new SurfaceTableModel(modelUnits.scheme);
        initComponents();
        init();
    }


    /**
     * @throws SBException if database error creating builder
     */
    private void init() throws SQLException, SBException
    {
        // Each table gets its own sorter over its model. From here on, view rows and model rows
        // can differ, which is why every handler converts selected rows with
        // convertRowIndexToModel before indexing a builder list.
        jTableScheme.setRowSorter(new TableRowSorter<SchTableModel>(modelUnits));
        new ColumnSortResetHandler(jTableScheme).attach();

        jTableSurfaces.setRowSorter(new TableRowSorter<SurfaceTableModel>(modelSurfaces));
        new ColumnSortResetHandler(jTableSurfaces).attach();

        // Reads the type from the model, so a stored scheme's type takes effect here even when the
        // caller passed a different igdType.
        final int igdType = modelUnits.igdType;
        setTitle(igdType == 26 ? "Magnetostratigraphy Scheme" : "Stratigraphic Scheme");
        discButtonGroup = new EnumButtonGroup<Discipline>(jRadioButtonMicro, jRadioButtonNanno,
                                                          jRadioButtonPaly, jRadioButtonMacro);
        sqButtonGroup = new EnumButtonGroup<IGDScheme.SequenceType>(jRadioButtonSqD, jRadioButtonSqG);

        // Only type 10 keeps the Surfaces tab, selects it and gives its table the type combo.
        // Every other type drops the tab, leaving Graphic and Units, or only Units once the
        // Graphic tab is removed further down.
        if (igdType == 10)
        {
            jTabbedPane1.setSelectedComponent(jScrollPaneSurfaces);
            modelSurfaces.setupTable(jTableSurfaces, typeCombo);
        }
        else
        {
            jScrollPaneSurfaces.setEnabled(false);
            jTabbedPane1.remove(jScrollPaneSurfaces);
        }
        // Types 3 and 2 show no timescale picker and no discipline or sequence panels, and pack
        // shrinks the dialog to the remaining widgets.
        if (igdType == 3 || igdType == 2)
        {
            jLabelChrono.setVisible(false);
            jTextFieldChrono.setVisible(false);
            jButtonChrono.setVisible(false);
            jPanelDisc.setVisible(false);
            jPanelSequence.setVisible(false);
            pack();
        }
        // magnetostrat - remove unwanted buttons
        if (igdType == 26)
        {
            // Type 26 also loses the well lookups, Create, the colour tools, the spreadsheet
            // import and their separators, so only add, insert, remove and edit remain beside the
            // table.
            jButtonWells.setVisible(false);
            jButtonShowUnlinked.setVisible(false);
            jButtonCreate.setVisible(false);
            jSeparator1.setVisible(false);
            jSeparator2.setVisible(false);
            jSeparator3.setVisible(false);
            jButtonCopyColour.setVisible(false);
            jTextFieldColour.setVisible(false);
            jButtonPasteColour.setVisible(false);
            jButtonRead.setVisible(false);
            jPanelDisc.setVisible(false);
            jPanelSequence.setVisible(false);
            pack();
        }
        // Only a stored scheme is loaded. Its units become builders in the units list, so edits
        // never touch the stored objects until OK writes them.
        if (scheme != null)
        {
            // need all for copying to new scheme
            modelUnits.scheme.addAll(IGDScheme.copyUnits(scheme, db));

            // A positive parent ID names the scheme this one's age references point into. Its
            // units are loaded now so the age dialogs can list them.
            if (scheme.getParentSchID() > 0)
            {
                parentScheme = db.getIGDScheme(scheme.getParentSchID());
                parentScheme.loadUnits();
                jTextFieldChrono.setText(parentScheme.getName());
            }
            // For sequence schemes each stored surface is copied into a builder. The same list is
            // then given to the units model, so both tables share one list of surface builders.
            if (scheme.isSequence())
            {
                scheme.loadSurfaces();
                for (final Surface surface : scheme.getSurfacesX())
                {
                    final Surface.Builder builder = Surface.Builder.copyOf(db, surface);
                    builder.setNOccs(surface.getNoccs(true));   // both excluded and included, for splitting
                    modelSurfaces.scheme.add(builder);
                }
                // Points the units model at the shared surface list.
                modelUnits.surfaces = modelSurfaces.scheme;
            }
            // The title reads, for example, "Stratigraphic Scheme : " followed by the scheme's
            // text form.
            setTitle(getTitle() + " : " + scheme.toString());

            // well lookups need a connected database
            if (scheme.getDatabase() == null || !scheme.getDatabase().isConnected())
            {
                // Without a connected database the well and unlinked lookups are disabled here.
                // The tab handler applies the same connection test again on each tab change.
                jButtonWells.setEnabled(false);
                jButtonShowUnlinked.setEnabled(false);
            }
            jTextFieldName.setText(scheme.toString());

            // Missing dates show "<unknown>", while a missing user shows an empty field; a user is
            // looked up only when both an ID above zero and a database are present.
            if (scheme.getCreated() != null)
                jTextFieldCreated.setText(SB.df.format(scheme.getCreated()));
            else
                jTextFieldCreated.setText("<unknown>");

            if (scheme.getCreator() > 0 && scheme.getDatabase() != null)
                jTextFieldCreator.setText(scheme.getDatabase().getUser(scheme.getCreator()).getAbr());
            else
                jTextFieldCreator.setText("");

            if (scheme.getModified() != null)
                jTextFieldModified.setText(SB.df.format(scheme.getModified()));
            else
                jTextFieldModified.setText("<unknown>");

            if (scheme.getModifier() > 0 && scheme.getDatabase() != null)
                jTextFieldModifier.setText(scheme.getDatabase().getUser(scheme.getModifier()).getAbr());
            else
                jTextFieldModifier.setText("");

            // Restores the radio selection that matches the type: the sequence type for type 10,
            // the discipline for type 4. Other types leave both groups unselected.
            if (scheme.getIGDType() == 10)
                sqButtonGroup.setSelection(scheme.getSqType());
            else if (scheme.getIGDType() == 4)
                discButtonGroup.setSelection(scheme.getDiscipline());
            // Tells the units table that its whole list was replaced, so the sorter and rows pick
            // up the copied units.
            modelUnits.fireTableDataChanged();
        }
        else
        {
            // New schemes have nothing stored in wells, so both well lookups are disabled; the
            // title ends with the type's name, e.g. " : Add " plus IGDInterval.getIGDName(type).
            setTitle(getTitle() + " : Add " + IGDInterval.getIGDName(igdType));
            jButtonWells.setEnabled(false);
            jButtonShowUnlinked.setEnabled(false);
        }

        // set size of columns and cell editors
        modelUnits.setupTable(jTableScheme, hierComboBox);
        // Columns 4 and 7 of the general model hold the upper and lower age references, edited
        // through the dialog button editor below rather than typed.
        if (modelUnits instanceof IGDSchTableModel)
        {
            jTableScheme.getColumnModel().getColumn(4).setCellEditor(new RefEditor());
            jTableScheme.getColumnModel().getColumn(7).setCellEditor(new RefEditor());
        }
        else if (modelUnits instanceof LithostratTableModel)
        {
            // A leading null item lets the user clear a unit's lithology. The rest are the main
            // lithologies from the database, placed as the editor of column 13.
            final JComboBox lithBox = new JComboBox();
            lithBox.addItem(null);
            for (final Lithology lith : db.getLithdesc().getList(Lithdesc.LithType.MAIN))
                lithBox.addItem(lith);
            lithBox.setMaximumRowCount(30);
            jTableScheme.getColumnModel().getColumn(13).setCellEditor(
                    new DefaultCellEditor(lithBox));
        }

        // Create and the sequence type choice are enabled only for type 10, and the discipline
        // choice only for type 4; the matching panels were already hidden above for some other
        // types.
        if (igdType != 10)
        {
            jButtonCreate.setEnabled(false);
            jPanelSequence.setEnabled(false);
            jRadioButtonSqD.setEnabled(false);
            jRadioButtonSqG.setEnabled(false);
        }
        if (igdType != 4)
        {
            jRadioButtonMicro.setEnabled(false);
            jRadioButtonMacro.setEnabled(false);
            jRadioButtonNanno.setEnabled(false);
            jRadioButtonPaly.setEnabled(false);
        }
        // still viewable, but OK is disabled if the user can't write
        if (scheme != null && !scheme.canWrite(scheme.getDatabase(), null) || scheme == null && !SBRestrictable.canWrite(db))
        {
            // The condition groups as (stored and not writable) or (new and the database not
            // writable), because && binds tighter than ||. In either case the dialog stays
            // viewable, but OK is disabled and its tooltip gives the denial reason.
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(scheme != null ? scheme.getDeniedReason(db, "scheme", false)
                                                    : SBRestrictable.getDeniedReason(false));
        }
        // The graphic tab needs both the lithostratigraphic type and a chart manager. The chart
        // panel is given the same table model, so it works on the same unit builders as the Units
        // table, and a new scheme passes ID 0.
        if (igdType == 2 && chartManager != null)
        {
            try
            {
                final InteractiveChartJPanelLithostrat interactiveChartJPanelLithostrat =
                        new InteractiveChartJPanelLithostrat((LithostratTableModel) modelUnits, db,
                                                             scheme != null ? scheme.getID() : 0, chartManager);
                final JScrollPaneChart scrollPane = new JScrollPaneChart(interactiveChartJPanelLithostrat);
                scrollPane.setBorder(null);
                scrollPane.refreshView();
                scrollPane.setAlignmentX(LEFT_ALIGNMENT);
                jPanelLstrat.add(scrollPane);

                // The toolbar buttons get their listeners only here, inside the graphic set-up.
                // For every other type the toolbar panel is removed before it can be shown.
                jButtonLstratZoomIn.addActionListener(new ActionListener()
                {
                    public void actionPerformed(final ActionEvent e)
                    {
                        scrollPane.zoom(true);
                    }
                });
                jButtonLstratZoomOut.addActionListener(new ActionListener()
                {
                    public void actionPerformed(final ActionEvent e)
                    {
                        scrollPane.zoom(false);
                    }
                });
                // Opens the font and properties dialog for the chart's single selected block. Only
                // a confirmed dialog updates the chart preferences and redraws, and runtime
                // failures are shown instead of escaping the event thread.
                jButtonLstratBlockProp.addActionListener(new ActionListener()
                {

                    public void actionPerformed(final ActionEvent e)
                    {
                        try
                        {
                            final ChartBlock block = interactiveChartJPanelLithostrat.chart.getBlockSingle();
                            final DialogChartFont dialog = new DialogChartFont(DialogIGDScheme.this,
                                                                               true,
                                                                               interactiveChartJPanelLithostrat.chart.
                                                                                       getProperties()
                                    , db, block, false, true);
                            dialog.setLocationRelativeTo(DialogIGDScheme.this);
                            dialog.setVisible(true);
                            if (dialog.isOK())
                            {
                                interactiveChartJPanelLithostrat.updatePref();
                                scrollPane.refreshView();
                            }
                        }
                        catch (RuntimeException re)
                        {
                            StackError.showStackError("", re);
                        }
                    }
                });

                jButtonLstratTemplate.addActionListener(new ActionListener()
                {
                    public void actionPerformed(final ActionEvent e)
                    {
                        interactiveChartJPanelLithostrat.chooseTemplate(DialogIGDScheme.this,
                                                                        DialogIGDScheme.this.chartManager);
                    }
                });
                // Undo and redo act on the scroll pane's undo manager and beep when there is none
                // or nothing to undo or redo.
                jButtonLstratUndo.addActionListener(new ActionListener()
                {
                    public void actionPerformed(final ActionEvent e)
                    {
                        final UndoManager manager = scrollPane.getUndoManager();
                        if (manager != null && manager.canUndo())
                        {
                            manager.undo();
                            scrollPane.repaint();
                        }
                        else
                            getToolkit().beep();
                    }
                });
                jButtonLstratRedo.addActionListener(new ActionListener()
                {
                    public void actionPerformed(final ActionEvent e)
                    {
                        final UndoManager manager = scrollPane.getUndoManager();
                        if (manager != null && manager.canRedo())
                        {
                            manager.redo();
                            scrollPane.repaint();
                        }
                        else
                            getToolkit().beep();
                    }
                });
            }
            catch (SQLException | SBException e)
            {
                // A failure here leaves the Graphic tab in place without its chart, while the rest
                // of the dialog still opens.
                FrameRensaza.showStackError("Error", e, db);
            }
            catch (RuntimeException re)
            {
                StackError.showStackError("", re);
            }
        }
        else
        {
            // Without a chart the Graphic tab is removed and its panel reference cleared. The tab
            // handler's compare with jPanelLstrat then never matches, so every button stays
            // enabled.
            jTabbedPane1.remove(jPanelLstrat);
            jPanelLstrat = null;
            // Run by hand because removing tabs need not fire a change with the final selection;
            // this sets the Create label and the button states once.
            jTabbedPane1StateChanged(null);    // update button states for the current tab
        }
        // A second change listener beside the one added while building the widgets; it keeps the
        // Edit button enabled only on the Units tab.
        jTabbedPane1.addChangeListener(new ChangeListener()
        {
            public void stateChanged(final ChangeEvent e)
            {
                tabbedPanelChanged();
            }
        });
        // Sets the Edit button for the tab that is selected when the dialog opens.
        setEditButtonEnabled();
    }

    /**
     * Edits reference and value.  Value is percent not age
     */
    private class RefEditor extends ButtonEditor
    {
        /**
         * Builder of the row being edited, fetched through the model index each time editing
         * starts.
         */
        IGDUnit.Builder builder;
        /**
         * Reference unit for the edited boundary; null means the boundary has no reference.
         */
        IGDUnitClass ref;
        /**
         * Percent value passed to and read back from the age dialog; it defaults to 0 for the
         * upper boundary and 100 for the lower one when there is no reference.
         */
        int val;    // % in range for different edit dialogs
        /**
         * Set from the column: true for column 4, the upper boundary, and false for column 7, the
         * lower one.
         */
        private boolean youngest;   // is this youngest boundary or oldest boundary?

        /**
         * Hands the table model a two-element array, the reference and the percent, when editing
         * stops; the model's setValueAt has to unpack that pair.
         */
        @Override
        public Object getCellEditorValue()
        {
            return new Object[]{ref, val};
        }

        /**
         * Records which builder and which boundary is being edited. It returns the component drawn
         * by the inherited renderer, not an input widget, so the cell keeps its normal look.
         */
        @Override
        public Component getTableCellEditorComponent(final JTable table, final Object value,
                                                     final boolean isSelected, final int row,
                                                     final int column)
        {
            // The row comes from the sorted view and is converted so the builder list is indexed
            // by model position.
            builder = (IGDUnit.Builder) modelUnits.scheme.get(jTableScheme.convertRowIndexToModel(row));

            switch (column)
            {
                case 4:
                    ref = builder.u_age_ref;
                    // Reads the current percent from the builder's upper boundary age only when a
                    // reference exists; otherwise it starts at 0.
                    val = ref == null ? 0 : builder.getigdAge(true).getPercent();
                    youngest = true;
                    break;
                case 7:
                    ref = builder.l_age_ref;
                    // The lower boundary starts at 100 when unreferenced, mirroring the upper
                    // case.
                    val = ref == null ? 100 : builder.getigdAge(false).getPercent();
                    youngest = false;
                    break;
                default:
                    break;
            }
            return renderer.getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);
        }

        public void actionPerformed(final ActionEvent e)
        {
            // Offers as references only units whose hierarchy value is strictly below the edited
            // unit's. For example, a unit with hierarchy 2 can refer to units with hierarchy 0 or
            // 1, but not to itself or to its siblings.
            final List<IGDUnitBase.Builder> filteredList = new LinkedList<IGDUnitBase.Builder>();
            for (final IGDUnitBase.Builder b : modelUnits.scheme)
            {
                if (b.getHier() < builder.getHier())
                    filteredList.add(b);
            }
            // When this boundary has no reference, the dialog starts from the other boundary's
            // reference; the upper boundary borrows the lower one's and vice versa. The value may
            // still be null.
            IGDUnitClass refForDialog = ref;
            if (refForDialog == null)
            {
                if (youngest)
                    refForDialog = builder.l_age_ref;
                else
                    refForDialog = builder.u_age_ref;
            }
            // Modal age dialog given the parent scheme, the filtered units, the scheme name, the
            // starting reference and percent, and the builder itself.
            final DialogIGDAge dialog = new DialogIGDAge(DialogIGDScheme.this, true, parentScheme, null,
                                                         filteredList, jTextFieldName.getText(),
                                                         refForDialog,
                                                         val, builder);
            dialog.setLocationRelativeTo(DialogIGDScheme.this);
            dialog.setVisible(true);
            if (dialog.isOK())
            {
                // On OK the chosen reference and percent are kept, and stopCellEditing makes the
                // table fetch them through getCellEditorValue. On Cancel the cell is left
                // unchanged.
                ref = dialog.ageRef;
                val = dialog.refVal;
                stopCellEditing(); // redraw
            }
            else
                cancelCellEditing();
        }
    }

    /**
     * Selects the radio button for the given discipline; null is ignored and leaves the current
     * selection as it is.
     */
    public void setDiscipline(final Discipline discipline)
    {
        if (discipline == null)
            return;
        switch (discipline)
        {
            case MICRO:
                jRadioButtonMicro.setSelected(true);
                break;
            case NANNO:
                jRadioButtonNanno.setSelected(true);
                break;
            case PALY:
                jRadioButtonPaly.setSelected(true);
                break;
            case MACRO:
                jRadioButtonMacro.setSelected(true);
                break;
        }
    }

    /**
     * Builds every widget, wires each button and text field to its handler, adds the tabs in the
     * order Surfaces, Graphic, Units, and lays everything out with GroupLayout.
     */
    @SuppressWarnings({"unchecked"})
    private void initComponents()
    {
// <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
        jLabel1 = new JLabel();
        jTextFieldName = new JTextField();
        jLabel2 = new JLabel();
        jTextFieldCreator = new JTextField();
        jLabel3 = new JLabel();
        jTextFieldCreated = new JTextField();
        jButtonCancel = new JButton();
        jButtonOK = new JButton();
        jButtonInsert = new JButton();
        jButtonAdd = new JButton();
        jButtonDelete = new JButton();
        jButtonShowUnlinked = new JButton();
        jSeparator1 = new JSeparator();
        jButtonWells = new JButton();
        jButtonCreate = new JButton();
        jPanelDisc = new JPanel();
        jRadioButtonMicro = new EnumRadioButton(Discipline.MICRO);
        jRadioButtonNanno = new EnumRadioButton(Discipline.NANNO);
        jRadioButtonPaly = new EnumRadioButton(Discipline.PALY);
        jRadioButtonMacro = new EnumRadioButton(Discipline.MACRO);
        jPanelSequence = new JPanel();
        jRadioButtonSqD = new EnumRadioButton(IGDScheme.SequenceType.DEPOSITIONAL);
        jRadioButtonSqG = new EnumRadioButton(IGDScheme.SequenceType.GENETIC);
        jButtonHelp = new JButton();
        jTabbedPane1 = new JTabbedPane();
        jScrollPaneSurfaces = new JScrollPane();
        // The surfaces table is constructed with modelSurfaces, which is why the constructors
        // create the models first.
        jTableSurfaces = new SbugsTable(modelSurfaces);
        jPanelLstrat = new JPanel();
        jToolBar1 = new JToolBar();
        jButtonLstratZoomIn = new JButton();
        jButtonLstratZoomOut = new JButton();
        jButtonLstratUndo = new JButton();
        jButtonLstratRedo = new JButton();
        jButtonLstratBlockProp = new JButton();
        jButtonLstratTemplate = new JButton();
        jScrollPaneUnits = new JScrollPane();
        // The units table is constructed with modelUnits in the same way.
        jTableScheme = new SbugsTable(modelUnits);
        jButtonCopyColour = new JButton();
        jTextFieldColour = new JTextField();
        jButtonPasteColour = new JButton();
        jSeparator2 = new JSeparator();
        jButtonRead = new JButton();
        // Fixed 5-pixel-high spacer that can stretch horizontally to the widest width; in the
        // layout it sits above the column of buttons.
        filler1 = new Box.Filler(new Dimension(0, 5), new Dimension(0, 5), new Dimension(32767, 5));
        jLabelChrono = new JLabel();
        jTextFieldChrono = new JTextField();
        jButtonChrono = new JButton();
        jSeparator3 = new JSeparator();
        jLabel4 = new JLabel();
        jTextFieldModifier = new JTextField();
        jLabel5 = new JLabel();
        jTextFieldModified = new JTextField();
        jButtonEdit = new JButton();

        // Closing the window disposes the dialog like Cancel, so no update runs and getSchemeAdded
        // stays null.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(600, 580));
        jLabel1.setText("Name:");

        // Every typed key goes through the length check, so the name cannot grow past NAME_LEN
        // characters by typing.
        jTextFieldName.addKeyListener(new KeyAdapter() {
            public void keyTyped(final KeyEvent evt) {
                jTextFieldNameKeyTyped(evt);
            }
        });

        jLabel2.setText("Created by:");

        jTextFieldCreator.setEditable(false);

        jLabel3.setText("On:");

        jTextFieldCreated.setEditable(false);

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.setToolTipText("");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonInsert.setText("Insert");
        jButtonInsert.setToolTipText("");
        jButtonInsert.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                jButtonInsertActionPerformed(evt);
            }
        });

        jButtonAdd.setText("Add");
        jButtonAdd.setToolTipText("");
        jButtonAdd.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Remove");
        jButtonDelete.setToolTipText("");
        jButtonDelete.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jButtonShowUnlinked.setText("Show unlinked...");
        jButtonShowUnlinked.setToolTipText("Show unlinked intervals in this scheme");
        jButtonShowUnlinked.setMargin(new Insets(2, 8, 2, 8));
        jButtonShowUnlinked.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                jButtonShowUnlinkedActionPerformed(evt);
            }
        });

        jButtonWells.setText("Show wells...");
        jButtonWells.setToolTipText("");
        jButtonWells.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                jButtonWellsActionPerformed(evt);
            }
        });

        jButtonCreate.setText("Create...");
        jButtonCreate.setMargin(new Insets(2, 7, 2, 7));
        jButtonCreate.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                jButtonCreateActionPerformed(evt);
            }
        });

        jPanelDisc.setBorder(BorderFactory.createTitledBorder(null, "Discipline", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(51, 102, 204)));
        jRadioButtonMicro.setText("Micro");

        jRadioButtonNanno.setText("Nanno");

        jRadioButtonPaly.setText("Paly");

        jRadioButtonMacro.setText("Macro");

        final GroupLayout jPanelDiscLayout = new GroupLayout(jPanelDisc);
        jPanelDisc.setLayout(jPanelDiscLayout);
        jPanelDiscLayout.setHorizontalGroup(
            jPanelDiscLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelDiscLayout.createSequentialGroup()
                .addContainerGap()
                .add(jRadioButtonMicro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jRadioButtonNanno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jRadioButtonPaly, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jRadioButtonMacro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelDiscLayout.setVerticalGroup(
            jPanelDiscLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelDiscLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(jRadioButtonMicro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(jRadioButtonNanno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(jRadioButtonPaly, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(jRadioButtonMacro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        jPanelSequence.setBorder(BorderFactory.createTitledBorder(null, "Sequence Type", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(51, 102, 204)));
        jPanelSequence.setMinimumSize(new Dimension(580, 600));
        jRadioButtonSqD.setText("Depositional (Vail)");

        jRadioButtonSqG.setText("Genetic (Galloway)");

        final GroupLayout jPanelSequenceLayout = new GroupLayout(jPanelSequence);
        jPanelSequence.setLayout(jPanelSequenceLayout);
        jPanelSequenceLayout.setHorizontalGroup(
            jPanelSequenceLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelSequenceLayout.createSequentialGroup()
                .add(jRadioButtonSqD, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jRadioButtonSqG, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        jPanelSequenceLayout.setVerticalGroup(
            jPanelSequenceLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelSequenceLayout.createSequentialGroup()
                .add(jPanelSequenceLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jRadioButtonSqD, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jRadioButtonSqG, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        // This listener updates the Create label and the button enabling; init adds a second
        // listener for the Edit button.
        jTabbedPane1.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent evt) {
                jTabbedPane1StateChanged(evt);
            }
        });

        jTableSurfaces.setModel(modelSurfaces);
        jScrollPaneSurfaces.setViewportView(jTableSurfaces);

        // Surfaces is added first, which makes it the first selected tab; init either keeps it
        // selected for type 10 or removes it.
        jTabbedPane1.addTab("Surfaces", jScrollPaneSurfaces);

        jPanelLstrat.setLayout(new BoxLayout(jPanelLstrat, BoxLayout.PAGE_AXIS));

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);
        jToolBar1.setAlignmentX(0.0F);
        jToolBar1.setPreferredSize(new Dimension(100, 30));
        jButtonLstratZoomIn.setIcon(new ImageIcon(getClass().getResource("/resources/icon/ZoomIn24.png")));
        jButtonLstratZoomIn.setFocusable(false);
        jButtonLstratZoomIn.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonLstratZoomIn.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(jButtonLstratZoomIn);

        jButtonLstratZoomOut.setIcon(new ImageIcon(getClass().getResource("/resources/icon/ZoomOut24.png")));
        jButtonLstratZoomOut.setFocusable(false);
        jButtonLstratZoomOut.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonLstratZoomOut.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(jButtonLstratZoomOut);

        jButtonLstratUndo.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameSamples_Undo.png")));
        jButtonLstratUndo.setFocusable(false);
        jButtonLstratUndo.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonLstratUndo.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(jButtonLstratUndo);

        jButtonLstratRedo.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameSamples_Redo.png")));
        jButtonLstratRedo.setFocusable(false);
        jButtonLstratRedo.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonLstratRedo.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(jButtonLstratRedo);

        jButtonLstratBlockProp.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameSamples_ChartProperties.png")));
        jButtonLstratBlockProp.setFocusable(false);
        jButtonLstratBlockProp.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonLstratBlockProp.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(jButtonLstratBlockProp);

        jButtonLstratTemplate.setIcon(new ImageIcon(getClass().getResource("/resources/icon/openSchemeTemplate.png")));
        jButtonLstratTemplate.setFocusable(false);
        jButtonLstratTemplate.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonLstratTemplate.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(jButtonLstratTemplate);

        jPanelLstrat.add(jToolBar1);

        jTabbedPane1.addTab("Graphic", jPanelLstrat);

        jTableScheme.setModel(modelUnits);
        jScrollPaneUnits.setViewportView(jTableScheme);

        jTabbedPane1.addTab("Units", jScrollPaneUnits);

        jButtonCopyColour.setText("Copy colour");
        jButtonCopyColour.setToolTipText("Copy colour of selected unit");
        jButtonCopyColour.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                jButtonCopyColourActionPerformed(evt);
            }
        });

        jTextFieldColour.setEditable(false);
        jTextFieldColour.setToolTipText("Selected colour");

        jButtonPasteColour.setText("Paste colour");
        jButtonPasteColour.setToolTipText("Paste selected colour to selected unit");
        jButtonPasteColour.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                jButtonPasteColourActionPerformed(evt);
            }
        });

        jButtonRead.setText("Read...");
        jButtonRead.setToolTipText("Read the contents of an XLS file into scheme units");
        jButtonRead.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                jButtonReadActionPerformed(evt);
            }
        });

        jLabelChrono.setText("Timescale:");

        jTextFieldChrono.setEditable(false);
        jTextFieldChrono.setBackground(new Color(255, 255, 204));

        jButtonChrono.setText("...");
        jButtonChrono.putClientProperty("JComponent.sizeVariant", "small");
        jButtonChrono.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                jButtonChronoActionPerformed(evt);
            }
        });

        jLabel4.setText("Last Modified:");

        jTextFieldModifier.setEditable(false);

        jLabel5.setText("On:");

        jTextFieldModified.setEditable(false);

        jButtonEdit.setText("Edit");
        jButtonEdit.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                jButtonEditActionPerformed(evt);
            }
        });

        final GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(10, 10, 10)
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jTextFieldName, GroupLayout.PREFERRED_SIZE, 248, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(jLabelChrono)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jTextFieldChrono, GroupLayout.PREFERRED_SIZE, 255, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonChrono, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jPanelDisc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanelSequence, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(2, layout.createSequentialGroup()
                        .add(jLabel2)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jTextFieldCreator, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel3)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jTextFieldCreated, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, 68, Short.MAX_VALUE)
                        .add(jLabel4)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jTextFieldModifier, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel5)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jTextFieldModified, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                        .add(71, 71, 71)
                        .add(jButtonOK)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonHelp)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCancel))
                    .add(jTabbedPane1))
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createParallelGroup(GroupLayout.LEADING)
                        .add(2, jButtonRead, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(2, jSeparator3)
                        .add(2, jButtonPasteColour, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(2, jTextFieldColour)
                        .add(2, jButtonCopyColour, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(2, jSeparator2, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                        .add(2, jButtonCreate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(2, jButtonShowUnlinked, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                        .add(2, jButtonWells, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                        .add(2, jSeparator1)
                        .add(2, jButtonEdit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(2, jButtonDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(2, jButtonAdd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(2, jButtonInsert, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(filler1, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        // Gives the name and timescale fields the same width, the three bottom buttons the same
        // width, and all side buttons, separators and the colour field one shared width.
        layout.linkSize(new Component[] {jTextFieldChrono, jTextFieldName}, GroupLayout.HORIZONTAL);
        layout.linkSize(new Component[] {jButtonCancel, jButtonHelp, jButtonOK}, GroupLayout.HORIZONTAL);
        layout.linkSize(new Component[] {jButtonAdd, jButtonCopyColour, jButtonCreate, jButtonDelete, jButtonEdit, jButtonInsert, jButtonPasteColour, jButtonRead, jButtonShowUnlinked, jButtonWells, jSeparator1, jSeparator2, jSeparator3, jTextFieldColour}, GroupLayout.HORIZONTAL);
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jTextFieldName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabelChrono)
                    .add(jTextFieldChrono, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jButtonChrono))
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jPanelDisc, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanelSequence, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 487, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(filler1, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonInsert)
                        .add(5, 5, 5)
                        .add(jButtonAdd)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonDelete)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonEdit)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonWells)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonShowUnlinked)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCreate)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCopyColour)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jTextFieldColour, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonPasteColour)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonRead)
                        .add(0, 0, Short.MAX_VALUE)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jLabel4)
                        .add(jTextFieldModifier, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel5)
                        .add(jTextFieldModified, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jButtonCancel)
                        .add(jButtonOK)
                        .add(jButtonHelp))
                    .add(layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jLabel2)
                        .add(jTextFieldCreator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel3)
                        .add(jTextFieldCreated, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .add(18, 18, 18))
        );
        // Sizes the dialog to the layout's preferred sizes; init packs again after hiding panels.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Discards every change: the builder lists are thrown away and schemeAdded stays null.
     */
    private void jButtonCancelActionPerformed(final ActionEvent evt)
    {//GEN-FIRST:event_jButtonCancelActionPerformed
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    @SuppressWarnings({"unchecked"})
    private void jButtonOKActionPerformed(final ActionEvent evt)
    {//GEN-FIRST:event_jButtonOKActionPerformed
        // Commits edits in progress in both tables, so values still in a cell editor reach the
        // builders before the lists are handed to the update.
        if (jTableScheme.isEditing())
            jTableScheme.getCellEditor().stopCellEditing();
        if (jTableSurfaces.isEditing())
            jTableSurfaces.getCellEditor().stopCellEditing();

        // The update gets the original scheme, which is null for a new one, and the type. It takes
        // the name, parent scheme, selected discipline and sequence type, and both builder lists,
        // as they are when OK is pressed.
        final IGDSchemeUpdate update = new IGDSchemeUpdate(modelUnits.igdType, scheme);
        update.setDetails(jTextFieldName.getText(), parentScheme, discButtonGroup.getSelectedValue(),
                          sqButtonGroup.getSelectedValue(), modelUnits.scheme, modelSurfaces.scheme);

        // Runs the update through the process handler, which shows progress and reports failures
        // for this dialog.
        new SbugsProcessHandler(update, this).handleProcess();

        // Only a successful update records the added scheme and marks the dialog as OK. Any other
        // result leaves the dialog open with its edits intact, so the user can correct and retry.
        if (update.getResult() == SbugsProcess.ProcessResult.SUCCESS)
        {
            schemeAdded = update.getSchemeAdded();
            setOK();
        }
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Removes the selected rows of whichever table's tab is shown. Unit removal asks before
     * breaking age references, while surface removal refuses if any selected surface is picked in
     * wells.
     */
    private void jButtonDeleteActionPerformed(final ActionEvent evt)
    {//GEN-FIRST:event_jButtonDeleteActionPerformed
        try
        {
            if (jTabbedPane1.getSelectedComponent() == jScrollPaneUnits)
            {
                // Cancels an edit in progress first, so a stale editor cannot write into a row
                // that is about to disappear.
                jTableScheme.editingCanceled(null); // drop any edit in progress before removing rows
                final int[] indices = jTableScheme.getSelectedRows();

                if (indices.length == 0)
                {
                    JOptionPane.showMessageDialog(this, "Select one or more rows to remove", getTitle(),
                                                  JOptionPane.WARNING_MESSAGE);
                    return;
                }
                // Builders are collected before any removal, because removing by index would shift
                // the model positions of the rows still to be removed.
                final LinkedList<IGDUnitBase.Builder> toDie = new LinkedList<IGDUnitBase.Builder>();
                for (int i = 0; i < indices.length; i++)
                {
                    toDie.add(modelUnits.scheme.get(jTableScheme.convertRowIndexToModel(indices[i])));
                }
                // A ListIterator is used so a unit the user chooses to keep can be dropped from
                // the kill list while it is being walked.
                final ListIterator<IGDUnitBase.Builder> toDieIt = toDie.listIterator();
                final ArrayList<IGDUnit.Builder> list = new ArrayList<IGDUnit.Builder>();// units referencing the dying one
                while (toDieIt.hasNext())
                {
                    final IGDUnitBase.Builder dying = toDieIt.next();
                    list.clear();
                    for (final IGDUnitBase.Builder referencing : modelUnits.scheme)
                    {
                        // A unit referring to itself is not counted as a referencing unit.
                        if (referencing == dying)
                            continue;
                        // Collects units whose upper or lower age reference is the dying builder,
                        // compared by identity.
                        if (referencing instanceof IGDUnit.Builder &&
                                (((IGDUnit.Builder) referencing).l_age_ref == dying ||
                                        ((IGDUnit.Builder) referencing).u_age_ref == dying))
                            list.add((IGDUnit.Builder) referencing);
                    }
                    if (!list.isEmpty())
                    {
                        String msg = "'" + dying + "' is referenced by units:";
                        for (final IGDUnitBase.Builder b : list)
                            msg += "\n  " + b;

                        // One question per referenced unit, listing its referrers. Answering No
                        // keeps that unit, and the remaining selected units are still processed.
                        final int opt = JOptionPane.showConfirmDialog(this,
                                                                      msg + "\nAre you sure you want to delete it?",
                                                                      "Delete Units", JOptionPane.YES_NO_OPTION);
                        if (opt != JOptionPane.YES_OPTION)
                        {
                            // Removes the kept unit from the kill list so the removal loop below
                            // leaves it in place.
                            toDieIt.remove();
                            continue;
                        }

                        // Each referencing boundary becomes an absolute age. The age is read
                        // before the reference is cleared and then set back, so the boundary keeps
                        // the value it showed while it was referenced.
                        for (final IGDUnit.Builder referencing : list)
                        {
                            if (referencing.u_age_ref == dying)
                            {
                                final double age = referencing.getUage();
                                referencing.ageRef(true, 0);
                                referencing.age(true, age);
                            }
                            if (referencing.l_age_ref == dying)
                            {
                                final double age = referencing.getLage();
                                referencing.ageRef(false, 0);
                                referencing.age(false, age);
                            }
                        }
                    }
                }
                // Removes every builder still on the kill list, the ones confirmed or
                // unreferenced.
                final Iterator<IGDUnitBase.Builder> it = toDie.iterator();
                while (it.hasNext())
                    modelUnits.scheme.remove(it.next());
                // After a multi-row removal the selection is cleared. A single-row removal leaves
                // the selection to the table's own update.
                if (indices.length > 1)
                    jTableScheme.clearSelection();
                modelUnits.fireTableDataChanged();
            }
            else     // surface
            {
                // Surfaces are never asked about one by one: the first selected surface with well
                // picks aborts the whole removal with a warning.
                final int[] indices = jTableSurfaces.getSelectedRows();
                jTableSurfaces.editingCanceled(null);

                if (indices.length == 0)
                {
                    JOptionPane.showMessageDialog(this, "Select one or more rows to remove", getTitle(),
                                                  JOptionPane.WARNING_MESSAGE);
                    return;
                }
                final LinkedList<Surface.Builder> toDie = new LinkedList<Surface.Builder>();
                for (int i = 0; i < indices.length; i++)
                    toDie.add(modelSurfaces.scheme.get(jTableSurfaces.convertRowIndexToModel(indices[i])));

                // getNOccs comes from the count copied in init, which includes both excluded and
                // included picks, so a surface with any pick cannot be removed here.
                for (final Surface.Builder surface : toDie)
                {
                    if (surface.getNOccs() > 0)
                    {
                        JOptionPane.showMessageDialog
                                (this,
                                 "You can't delete surfaces that are picked in wells. You must delete the well data first.",
                                 getTitle(), JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                }

                final Iterator<Surface.Builder> it = toDie.iterator();
                while (it.hasNext())
                    modelSurfaces.scheme.remove(it.next());
                if (indices.length > 1)
                    jTableSurfaces.clearSelection();
                modelSurfaces.fireTableDataChanged();
            }
        }
        catch (RuntimeException re)
        {
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jButtonDeleteActionPerformed

    /**
     * Inserts a blank unit or surface at the model position of the selected row, pushing the
     * selected row and those after it down by one in the model list.
     */
    private void jButtonInsertActionPerformed(final ActionEvent evt)
    {//GEN-FIRST:event_jButtonInsertActionPerformed
        if (jTabbedPane1.getSelectedComponent() == jScrollPaneUnits)
        {
            if (jTableScheme.getSelectedRow() < 0)
            {
                JOptionPane.showMessageDialog(this, "No row selected", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            // The new unit copies the selected unit's hierarchy so it lands at the same level.
            final IGDUnitBase.Builder selected = modelUnits.scheme.get(
                    jTableScheme.convertRowIndexToModel(jTableScheme.getSelectedRow()));
            final IGDUnitBase.Builder unit = modelUnits.newBuilder(db).hier(selected.getHier());
            int sort = -1;
            // Keeps the column of the last sort key, or -1 when the table is unsorted.
            for (final RowSorter.SortKey k : jTableScheme.getRowSorter().getSortKeys())
                sort = k.getColumn();

            // sorted by column 6: new unit takes the lower age of the selected row
            if (sort == 6)
            {
                final double age = selected.getLage();
                if (unit instanceof IGDUnit.Builder)
                    ((IGDUnit.Builder) unit).age(age, age);
            }
            // sorted by column 3: new unit takes the upper age of the selected row
            else if (sort == 3)
            {
                final double age = selected.getUage();
                if (unit instanceof IGDUnit.Builder)
                    ((IGDUnit.Builder) unit).age(age, age);
            }
            // Model index of the selected row, so the insert goes before it in the list even when
            // the view is sorted.
            modelUnits.scheme.add(jTableScheme.convertRowIndexToModel(jTableScheme.getSelectedRow()), unit);
            modelUnits.fireTableDataChanged();
        }
        else        // surface
        {
            if (jTableSurfaces.getSelectedRow() < 0)
            {
                JOptionPane.showMessageDialog(this, "No row selected", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            // A new surface starts blank unless the table is sorted by its age column.
            final Surface.Builder surface = new Surface.Builder(db);
            final Surface.Builder selected = modelSurfaces.scheme.get(jTableSurfaces.convertRowIndexToModel(
                    jTableSurfaces.getSelectedRow()));
            int sort = -1;
            for (final RowSorter.SortKey k : jTableSurfaces.getRowSorter().getSortKeys())
                sort = k.getColumn();

            // sorted by age: new surface takes the age of the selected row
            if (sort == 3)
            {
                final double age = selected.getAge();
                surface.age(age);
            }
            // Inserts the new surface in front of the selected one in the model list and refreshes
            // the table.
            modelSurfaces.scheme.add(jTableSurfaces.convertRowIndexToModel(jTableSurfaces.getSelectedRow()), surface);
            modelSurfaces.fireTableDataChanged();
        }
    }//GEN-LAST:event_jButtonInsertActionPerformed

    /**
     * Appends a blank unit or surface at the end of the list and scrolls to and selects the last
     * table row.
     */
    private void jButtonAddActionPerformed(final ActionEvent evt)
    {//GEN-FIRST:event_jButtonAddActionPerformed
        try
        {
            if (jTabbedPane1.getSelectedComponent() == jScrollPaneUnits)
            {
                final int hier;
                // The new unit copies the hierarchy of the last unit in the list; an empty scheme
                // uses the type's default hierarchy.
                if (modelUnits.scheme.size() > 0)
                    hier = modelUnits.scheme.get(modelUnits.scheme.size() - 1).getHier();
                else
                    hier = IGDIntervalZone.getDefaultHier(modelUnits.igdType);
                final IGDUnitBase.Builder builder = modelUnits.newBuilder(db);
                builder.hier(hier);
                modelUnits.scheme.add(builder);
                modelUnits.fireTableDataChanged();
                // The table has one row per list entry, so size minus one is the last row index,
                // used for scrolling and selection.
                final int index = modelUnits.scheme.size() - 1;
                jTableScheme.scrollRectToVisible(jTableScheme.getCellRect(index, 0, false));
                jTableScheme.setRowSelectionInterval(index, index);
            }
            else        // surface
            {
                final Surface.Builder surface = new Surface.Builder(db);
                modelSurfaces.scheme.add(surface);
                modelSurfaces.fireTableDataChanged();
                final int index = modelSurfaces.scheme.size() - 1;
                jTableSurfaces.scrollRectToVisible(jTableSurfaces.getCellRect(index, 0, false));
                jTableSurfaces.setRowSelectionInterval(index, index);
            }
        }
        catch (SBException sbe)
        {
            StackError.showStackError("Error", sbe);
        }
        catch (RuntimeException re)
        {
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jButtonAddActionPerformed

    /**
     * Lists informal interval names that are not linked to this stored scheme, and adds the ones
     * the user picks as new units.
     */
    private void jButtonShowUnlinkedActionPerformed(final ActionEvent evt)
    {//GEN-FIRST:event_jButtonShowUnlinkedActionPerformed
        if (scheme == null)
        {
            JOptionPane.showMessageDialog(this, "Scheme is not stored", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try
        {
            // Unlinked intervals come from the stored scheme, so a new scheme is rejected above.
            final List<IGDScheme.UnlinkedInterval> list = scheme.getUnlinkedIntervals();
            if (list.isEmpty())
            {
                JOptionPane.showMessageDialog(this, "There are no unlinked informal terms for this scheme", getTitle(),
                                              JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            final DialogUnlinked dialog = new DialogUnlinked(this, true, scheme, list);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null)
            {
                // Track the first and last rows appended so the whole run can be selected. Both
                // stay -1 when nothing is added, and then the selection is left alone.
                int startIndex = -1, endIndex = startIndex;
                for (final IGDScheme.UnlinkedInterval interval : dialog.selection)
                {
                    // A picked name that already exists in the stored scheme is skipped. For
                    // example, with 10 rows and two new names, rows 10 and 11 are added and
                    // selected.
                    if (scheme.findUnitBase(interval.informalName) == null)
                    {
                        // New unlinked units use the stored scheme's database and the default
                        // hierarchy for the scheme's type.
                        final IGDUnitBase.Builder b = modelUnits.newBuilder(scheme.getDatabase());
                        b.name(interval.informalName);
                        b.hier(IGDIntervalZone.getDefaultHier(scheme.getIGDType()));
                        modelUnits.scheme.add(b);
                        endIndex = modelUnits.scheme.size() - 1;
                        if (startIndex < 0)
                            startIndex = endIndex;
                    }
                }
                modelUnits.fireTableDataChanged();
                if (startIndex >= 0)
                {
                    jTableScheme.scrollRectToVisible(jTableScheme.getCellRect(endIndex, 0, false));
                    jTableScheme.setRowSelectionInterval(startIndex, endIndex);
                }
            }
        }
        catch (SQLException sql)
        {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        catch (RuntimeException | SBException re)
        {
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jButtonShowUnlinkedActionPerformed

    /**
     * Shows where the one selected unit or surface occurs in wells. It only works for rows that
     * came from the stored scheme and still match a stored unit or surface.
     */
    private void jButtonWellsActionPerformed(final ActionEvent evt)
    {//GEN-FIRST:event_jButtonWellsActionPerformed
        try
        {
            if (jTabbedPane1.getSelectedComponent() == jScrollPaneUnits)
            {
                final int[] indices = jTableScheme.getSelectedRows();
                if (indices.length != 1)
                {
                    JOptionPane.showMessageDialog(this, "Select one unit to display", getTitle(),
                                                  JOptionPane.WARNING_MESSAGE);
                    return;
                }
                final IGDUnitBase.Builder unit = modelUnits.scheme.get(jTableScheme.convertRowIndexToModel(indices[0]));
                // Builders created in this dialog have no positive original ID, so they have no
                // well occurrences to show.
                if (unit.getOriginalID() <= 0)
                {
                    JOptionPane.showMessageDialog(this, "No original unit", getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                // Looks the builder's original ID up in the stored scheme; an ID of 0 on the
                // stored unit is also treated as not stored.
                final IGDUnitBase origUnit = scheme.findUnitBase(unit.getOriginalID());
                if (origUnit == null || origUnit.getUnitID() == 0)
                {
                    JOptionPane.showMessageDialog(this, "Unit is not stored in scheme.", getTitle(),
                                                  JOptionPane.WARNING_MESSAGE);
                    return;
                }
                // The count includes excluded occurrences. The usage dialog is modeless and owned
                // by frameParent, which is null when this dialog was opened from another dialog.
                if (origUnit.getNoccs(true) > 0)
                {
                    final DialogUnitUsage dialog = new DialogUnitUsage(frameParent, false, origUnit, db);
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);
                }
                else
                    JOptionPane.showMessageDialog(this, "Unit: " + unit.getName() + " does not occur in any wells.",
                                                  getTitle(), JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
                final int[] indices = jTableSurfaces.getSelectedRows();
                if (indices.length != 1)
                {
                    JOptionPane.showMessageDialog(this, "Select one surface to display", getTitle(),
                                                  JOptionPane.WARNING_MESSAGE);
                    return;
                }
                final Surface.Builder surface = modelSurfaces.scheme.get(jTableSurfaces.convertRowIndexToModel(
                        indices[0]));
                // The surface is found in the stored scheme by original ID, and its occurrences
                // are listed by name from the database.
                final Surface origSurface = scheme.getSurface(surface.getOriginalID());
                if (origSurface == null || origSurface.getSurfaceID() == 0)
                {
                    JOptionPane.showMessageDialog(this, "Surface is not stored in scheme.", getTitle(),
                                                  JOptionPane.WARNING_MESSAGE);
                    return;
                }

                final List<String> list = origSurface.getOccs(db);
                if (list.size() > 0)
                {
                    final DialogList dialog = new DialogList(this, true, surface.getName(), db, list, true, false);
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);
                }
                else
                    JOptionPane.showMessageDialog(this, "'" + surface.getName() +
                            "' is not picked in any wells.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            }
        }
        catch (SQLException sql)
        {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        catch (SBException sbe)
        {
            StackError.showStackError("Error", sbe);
        }
        catch (RuntimeException re)
        {
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jButtonWellsActionPerformed

    /**
     * Creates surfaces from unit boundaries, or units from surfaces, depending on the selected tab
     */
    private void jButtonCreateActionPerformed(final ActionEvent evt)
    {//GEN-FIRST:event_jButtonCreateActionPerformed
        // Label and action follow the tab: on Units it builds surfaces from unit boundaries, on
        // Surfaces it builds units from surfaces.
        if (jTabbedPane1.getSelectedComponent() == jScrollPaneUnits)     // gen surface
        {
            try
            {
                if (modelSurfaces.scheme.size() > 0)
                {
                    // Existing surfaces may be cleared only when none is picked in wells.
                    // Otherwise the user can only continue and add surfaces at new ages.
                    boolean canClear = true;
                    for (final Surface.Builder b : modelSurfaces.scheme)
                    {
                        if (b.getNOccs() > 0)
                            canClear = false;
                    }
                    if (canClear)
                    {
                        final int opt = JOptionPane.showConfirmDialog(this, "Clear all existing surfaces?",
                                                                      getTitle(), JOptionPane.YES_NO_CANCEL_OPTION,
                                                                      JOptionPane.QUESTION_MESSAGE);
                        // Cancel or closing the question aborts. No keeps the existing surfaces,
                        // and new ones are added only at ages not already used.
                        if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION)
                            return;

                        if (opt == JOptionPane.YES_OPTION)
                            modelSurfaces.scheme.clear();
                    }
                    else
                    {
                        final int opt = JOptionPane.showConfirmDialog
                                (this,
                                 "Cannot clear existing surfaces because some have been picked in wells.\nContinue to create non-conflicting surfaces?"
                                        , getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (opt != JOptionPane.YES_OPTION)
                            return;
                    }
                }
                // The option dialog starts from the current sequence type choice; a null selection
                // means it was dismissed and nothing is created.
                final DialogSurfaceOption2 dialog = new DialogSurfaceOption2(this, true, jRadioButtonSqD.isSelected());
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);

                String msg;
                if (dialog.selection != null)
                {
                    int created = 0;
                    // Top options use each unit's upper age, and bottom options use its lower age,
                    // but only when that is above 0. For example, units A 0-2.5 and B 2.5-4 with a
                    // bottom option give surfaces at 2.5 and 4, both named after their units. A
                    // top option gives surfaces at 0 and 2.5.
                    for (final IGDUnitBase.Builder unitB : modelUnits.scheme)
                    {
                        if (dialog.selection == DialogSurfaceOption2.SURFACEGEN.SBTOP
                                || dialog.selection == DialogSurfaceOption2.SURFACEGEN.MFSTOP)     // top
                        {
                            // skip if a surface already exists at this age
                            if (findSurface(modelSurfaces.scheme, unitB.getUage()) == null)
                            {
                                created++;
                                final Surface.Builder surface = new Surface.Builder(db).age(unitB.getUage())
                                        .name(unitB.getName());
                                if (dialog.selection == DialogSurfaceOption2.SURFACEGEN.SBTOP)
                                    surface.type(Surface.SurfaceType.SB);
                                else if (dialog.selection == DialogSurfaceOption2.SURFACEGEN.MFSTOP)
                                    surface.type(Surface.SurfaceType.MFS);
                                modelSurfaces.scheme.add(surface);
                            }
                        }
                        // bottom
                        else if (unitB.getLage() > 0. && findSurface(modelSurfaces.scheme, unitB.getLage()) == null)
                        {
                            created++;
                            final Surface.Builder surface = new Surface.Builder(db).age(unitB.getLage())
                                    .name(unitB.getName());
                            if (dialog.selection == DialogSurfaceOption2.SURFACEGEN.SB)
                                surface.type(Surface.SurfaceType.SB);
                            else if (dialog.selection == DialogSurfaceOption2.SURFACEGEN.MFS)
                                surface.type(Surface.SurfaceType.MFS);
                            modelSurfaces.scheme.add(surface);
                        }
                    }
                    // The count reports only new surfaces; duplicates skipped by age are not
                    // counted.
                    if (created > 0)
                        msg = created + " surfaces were created. Press Surfaces tab to view.";
                    else
                        msg = "No surfaces were created. There are no ages on the unit boundaries, or there are existing surfaces at boundary ages.";

                    JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    modelSurfaces.fireTableDataChanged();
                }
            }
            catch (RuntimeException re)
            {
                StackError.showStackError("", re);
            }
        }
        else        // gen units
        {
            try
            {
                // Clearing follows the same rule as for surfaces: allowed only when no unit has
                // well picks. Every unit builder is cast to the IGDUnit builder type here.
                if (modelUnits.scheme.size() > 0)
                {
                    boolean canClear = true;
                    for (final IGDUnitBase.Builder builder : modelUnits.scheme)
                    {
                        final IGDUnit.Builder b = (IGDUnit.Builder) builder;
                        if (b.getNOccs() > 0)
                            canClear = false;
                    }
                    if (canClear)
                    {
                        final int opt = JOptionPane.showConfirmDialog(this, "Clear all existing units?", getTitle(),
                                                                      JOptionPane.YES_NO_CANCEL_OPTION,
                                                                      JOptionPane.QUESTION_MESSAGE);
                        if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION)
                            return;

                        if (opt == JOptionPane.YES_OPTION)
                            modelUnits.scheme.clear();
                    }
                    else
                    {
                        final int opt = JOptionPane.showConfirmDialog
                                (this, "Cannot clear existing units because some have been picked in wells." +
                                        "\nContinue to create non-conflicting units?", getTitle(),
                                 JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (opt != JOptionPane.YES_OPTION)
                            return;
                    }
                }
                final DialogSurfaceOption dialog = new DialogSurfaceOption(this, true,
                                                                           jRadioButtonSqD.isSelected());
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);

                // Holds the unit still open while the surfaces are walked in list order; each
                // matching surface closes it and opens the next.
                IGDUnit.Builder unit = null;
                String msg;
                if (dialog.selection != null)
                {
                    int created = 0;
                    for (final Surface.Builder surface : modelSurfaces.scheme)
                    {
                        // Top options: each sequence boundary or correlative conformity surface
                        // closes the open unit at its age and opens a new unit whose top is that
                        // surface and whose name is the surface's. For example, surfaces at 1.0
                        // and 3.0 give a unit 1.0-3.0, plus a final unit opened at 3.0.
                        if ((surface.getType() == Surface.SurfaceType.SB || surface.getType() == Surface.SurfaceType.CC) &&
                                dialog.selection == DialogSurfaceOption.SURFACEGEN.TOPSB)
                        {
                            if (unit != null)
                            {
                                unit.age(false, surface.getAge());
                                if (addUnitToScheme(unit))
                                    created++;
                            }
                            unit = new IGDUnit.Builder(db);
                            unit.age(true, surface.getAge()).hier(1);
                            unit.name(filterSurfaceName(surface.getName()));
                        }
                        else if ((surface.getType() == Surface.SurfaceType.SB || surface.getType() == Surface.SurfaceType.CC) &&
                                dialog.selection == DialogSurfaceOption.SURFACEGEN.BASESB)
                        {
                            if (unit == null)   // start of section
                            {
                                unit = new IGDUnit.Builder(db);
                                unit.age(true, 0.).hier(1);
                            }
                            unit.name(filterSurfaceName(surface.getName()));
                            unit.age(false, surface.getAge());
                            if (addUnitToScheme(unit))
                                created++;
                            unit = new IGDUnit.Builder(db);
                            unit.age(true, surface.getAge()).hier(1);
                        }
                        else if (surface.getType() == Surface.SurfaceType.MFS &&
                                dialog.selection == DialogSurfaceOption.SURFACEGEN.TOPMFS)
                        {
                            if (unit != null)       // draw to surface
                            {
                                unit.age(false, surface.getAge());
                                if (addUnitToScheme(unit))
                                    created++;
                            }
                            unit = new IGDUnit.Builder(db);
                            unit.age(true, surface.getAge()).hier(1);
                            unit.name(filterSurfaceName(surface.getName()));
                        }
                        else if (surface.getType() == Surface.SurfaceType.MFS &&
                                dialog.selection == DialogSurfaceOption.SURFACEGEN.BASEMFS)
                        {
                            if (unit == null)
                            {
                                unit = new IGDUnit.Builder(db);
                                unit.age(true, 0.).hier(1);
                            }
                            unit.name(filterSurfaceName(surface.getName()));
                            unit.age(false, surface.getAge());
                            if (addUnitToScheme(unit))
                                created++;
                            unit = new IGDUnit.Builder(db);
                            unit.age(true, surface.getAge()).hier(1);
                        }
                    }
                    // last unit
                    if (unit != null && (dialog.selection == DialogSurfaceOption.SURFACEGEN.TOPMFS
                            || dialog.selection == DialogSurfaceOption.SURFACEGEN.TOPSB))
                    {
                        // Under a top option the last open unit has no lower surface, so its lower
                        // age is set equal to its upper age, giving a unit of zero thickness.
                        unit.age(false, unit.getUage());
                        if (addUnitToScheme(unit))
                            created++;
                    }

                    if (created > 0)
                        msg = created + " units were created. Select Units tab to view.";
                    else
                        msg = "No units were created.";

                    JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.INFORMATION_MESSAGE);

                    // Both tables are refreshed because units were added to one list and the other
                    // is shown on the current tab.
                    modelSurfaces.fireTableDataChanged();
                    modelUnits.fireTableDataChanged();
                }
            }
            catch (RuntimeException re)
            {
                StackError.showStackError("", re);
            }
        }
    }//GEN-LAST:event_jButtonCreateActionPerformed

    /**
     * Drops a trailing surface type name from a surface name so the unit name does not repeat it.
     * For example, "K20 MFS" becomes "K20". Only the first type in enum order whose name ends the
     * text is removed, the match is case-sensitive, and the rest is trimmed.
     */
    private String filterSurfaceName(String surfaceName)
    {
        for (final Surface.SurfaceType type : Surface.SurfaceType.values())
        {
            if (surfaceName.endsWith(type.name()))
            {
                surfaceName = surfaceName.substring(0, surfaceName.length() - type.name().length()).trim();
                break;
            }
        }
        return surfaceName;
    }

    /**
     * @return true if the unit was added, i.e. its name and age range are not already in the scheme
     */
    private boolean addUnitToScheme(final IGDUnit.Builder unit)
    {
        // Rejects a unit whose name matches an existing unit, ignoring case, or whose age range
        // overlaps one according to IGDScheme.isOverlap.
        if (findUnit(unit.getName()) != null || IGDScheme.isOverlap(modelUnits.scheme, unit))
            return false;
        // insert correctly in sorted order
        boolean inserted = false;
        // Inserts before the first builder whose sort entry compares greater than the new unit's,
        // or appends when none does. A list that was already ordered stays ordered.
        int i = 0;
        for (final IGDUnitBase.Builder b : modelUnits.scheme)
        {
            if (b.getSortEntry().compareTo(unit.getSortEntry()) > 0)
            {
                modelUnits.scheme.add(i, unit);
                inserted = true;
                break;
            }
            i++;
        }
        if (!inserted)
            modelUnits.scheme.add(unit);
        return true;
    }

    /**
     * Type 26 opens its own help page; every other type shares the general scheme page.
     */
    private void jButtonHelpActionPerformed(final ActionEvent evt)
    {//GEN-FIRST:event_jButtonHelpActionPerformed
        switch (modelUnits.igdType)
        {
            case 26:
                FrameRensaza.openHelp("magnetostrat.html");
                break;
            default:
                FrameRensaza.openHelp("dialogigdscheme.html");
        }
    }//GEN-LAST:event_jButtonHelpActionPerformed

    /**
     * Runs on every tab change and once from init. It relabels Create for the tab and gives the
     * units model the surface list if it has none yet.
     */
    private void jTabbedPane1StateChanged(final ChangeEvent evt)
    {//GEN-FIRST:event_jTabbedPane1StateChanged
        if (jTabbedPane1.getSelectedComponent() == jScrollPaneSurfaces)
            jButtonCreate.setText("Create units...");
        else
        {
            jButtonCreate.setText("Create surfaces...");
            // send all surfaces to unit table
            if (modelUnits.surfaces == null && modelSurfaces != null)
                modelUnits.surfaces = modelSurfaces.scheme;
        }
        // Every editing button is disabled while the Graphic tab is shown; b is true on any other
        // tab.
        final boolean b = jTabbedPane1.getSelectedComponent() != jPanelLstrat;
        // The well and unlinked lookups also need a stored scheme with a connected database,
        // matching the checks made in init.
        final boolean connected = scheme != null && scheme.getDatabase() != null
                && scheme.getDatabase().isConnected();
        jButtonAdd.setEnabled(b);
        jButtonInsert.setEnabled(b);
        jButtonDelete.setEnabled(b);
        jButtonShowUnlinked.setEnabled(b && connected);
        jButtonWells.setEnabled(b && connected);
        // Create stays disabled for every type except 10, even on the Units and Surfaces tabs.
        jButtonCreate.setEnabled(b && modelUnits.igdType == 10);
        jButtonCopyColour.setEnabled(b);
        jButtonPasteColour.setEnabled(b);

        // Shows the graphic hint next to the template button at most while the static field is
        // empty; after that no dialog shows it again.
        if (b && LSTRAT_BALLOONTIP == null)
        {
            LSTRAT_BALLOONTIP = HintSequence.showHint(
                    null, jButtonLstratTemplate,
                    "You can show this scheme as part of an existing scheme block template.\n\n" +
                            "Click and drag whole units or corners.\n" +
                            "\n" +
                            "Hold down SHIFT to constrain the age, or ALT to constrain x.\n" +
                            "\n" +
                            "Hold down CTRL to create a new unit.", false);
        }
    }//GEN-LAST:event_jTabbedPane1StateChanged

    /**
     * Beeps when the typed key would take the name past NAME_LEN characters.
     */
    private void jTextFieldNameKeyTyped(final KeyEvent evt)//GEN-FIRST:event_jTextFieldNameKeyTyped
    {//GEN-HEADEREND:event_jTextFieldNameKeyTyped
        if (SB.lenField(jTextFieldName, NAME_LEN, evt))
            getToolkit().beep();
    }//GEN-LAST:event_jTextFieldNameKeyTyped

    /**
     * Copies the colour of the single selected unit and shows it as the colour field's background.
     * It does nothing outside the Units tab and warns unless exactly one row is selected.
     */
    private void jButtonCopyColourActionPerformed(final ActionEvent evt)
    {//GEN-FIRST:event_jButtonCopyColourActionPerformed
        try
        {
            if (jTabbedPane1.getSelectedComponent() != jScrollPaneUnits)
                return;
            final int[] indices = jTableScheme.getSelectedRows();
            if (indices.length == 1)
            {
                final IGDUnitBase.Builder unit = modelUnits.scheme.get(jTableScheme.convertRowIndexToModel(indices[0]));
                copyColour = unit.getColour();
                jTextFieldColour.setBackground(copyColour);
            }
            else
                JOptionPane.showMessageDialog(this, "Select one unit to copy", getTitle(), JOptionPane.WARNING_MESSAGE);
        }
        catch (RuntimeException re)
        {
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jButtonCopyColourActionPerformed

    /**
     * Pastes the copied colour onto every selected unit, whichever of the two builder types it is;
     * other builder types are skipped.
     */
    private void jButtonPasteColourActionPerformed(final ActionEvent evt)
    {//GEN-FIRST:event_jButtonPasteColourActionPerformed
        if (copyColour == null)
        {
            JOptionPane.showMessageDialog(this, "No colour selected - copy first");
            return;
        }
        try
        {
            if (jTabbedPane1.getSelectedComponent() == jScrollPaneUnits)
            {
                final int[] indices = jTableScheme.getSelectedRows();
                if (indices.length == 0)
                    return;
                // Commits any edit in progress first, so it cannot be written back after the
                // colour change.
                if (jTableScheme.isEditing())
                    jTableScheme.getCellEditor().stopCellEditing();
                for (int i = 0; i < indices.length; i++)
                {
                    final IGDUnitBase.Builder builder =
                            modelUnits.scheme.get(jTableScheme.convertRowIndexToModel(indices[i]));
                    if (builder instanceof IGDUnit.Builder)
                        ((IGDUnit.Builder) builder).colour(copyColour);
                    else if (builder instanceof LithostratUnit.Builder)
                        ((LithostratUnit.Builder) builder).colour(copyColour);
                }
            }
            modelUnits.fireTableDataChanged();
        }
        catch (RuntimeException re)
        {
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jButtonPasteColourActionPerformed

    /**
     * Imports units from an Excel file and appends them to the units list; the chooser offers only
     * xls and xlsx files.
     */
    private void jButtonReadActionPerformed(final ActionEvent evt)
    {//GEN-FIRST:event_jButtonReadActionPerformed
        final JFileChooser jFileChooser = new JFileChooser();
        // set up file filter
        final FileNameExtensionFilter filter = new FileNameExtensionFilter("Excel files (xls)", "xls", "xlsx");
        jFileChooser.setFileFilter(filter);
        jFileChooser.setAcceptAllFileFilterUsed(false);
        File setDir = null;
        try
        {
            // The last file path read is stored under a database key. A lookup failure leaves the
            // chooser at its default folder.
            setDir = new File(Lastval.getString(db, "JXLSFILE"));
        }
        catch (SQLException ignore) {}
        try
        {
            // When given a file rather than a folder, JFileChooser opens at the file's parent; any
            // failure here is ignored and the default folder is kept.
            jFileChooser.setCurrentDirectory(setDir);
        }
        catch (java.lang.Exception ignore) {}
        if (JFileChooser.APPROVE_OPTION == jFileChooser.showOpenDialog(this))
        {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            try
            {
                final File file = jFileChooser.getSelectedFile();
                final String fileName = file.getPath();
                try
                {
                    // The chosen path is saved and committed before reading. If saving fails, the
                    // import is skipped.
                    Lastval.putString(db, "JXLSFILE", fileName);
                    db.commit();
                }
                catch (SQLException sql)
                {
                    FrameRensaza.showStackError("SQL Error", sql, db);
                    return;
                }
                // The reader builds builders for this scheme's type, and they are appended after
                // the existing rows without checking names or overlaps.
                final List<IGDUnitBase.Builder> units =
                        IGDSchemeXLSReader.read(db, file, modelUnits.igdType);
                for (final IGDUnitBase.Builder b : units)
                    modelUnits.scheme.add(b);
                modelUnits.fireTableDataChanged();
            }
            catch (SQLException sql)
            {
                FrameRensaza.showStackError("SQL Error", sql, db);
            }
            catch (java.lang.Exception re)
            {
                StackError.showStackError("", re);
            }
            finally
            {
                // Restores the normal cursor whether the import succeeded, failed or threw.
                this.setCursor(Cursor.getDefaultCursor());
            }
        }
    }//GEN-LAST:event_jButtonReadActionPerformed

    /**
     * Chooses the parent scheme from the type 3 schemes, with the type 10 schemes added after them
     * for type 4. Each group is sorted separately.
     */
    private void jButtonChronoActionPerformed(final ActionEvent evt)
    {//GEN-FIRST:event_jButtonChronoActionPerformed
        try
        {
            final List<IGDScheme> schemes = new LinkedList<IGDScheme>(db.getIGDSchemes(3));
            Collections.sort(schemes);
            if (modelUnits.igdType == 4)
            {
                final List<IGDScheme> sqSchemes = new LinkedList<IGDScheme>(db.getIGDSchemes(10));
                Collections.sort(sqSchemes);
                schemes.addAll(sqSchemes);
            }
            final DialogList dialog = new DialogList(this, true, "Select Scheme", db, schemes, true, false);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // Nothing happens when the dialog is dismissed or the current parent object is picked
            // again.
            if (dialog.getSelection() != null && dialog.getSelection() != parentScheme)
            {
                final ArrayList<IGDUnit.Builder> referencing = new ArrayList<IGDUnit.Builder>();
                // Finds units with a reference held as a stored IGDUnit, not as a builder from
                // this table; those point into the old parent. The scan stops at the first builder
                // that is not an IGDUnit builder.
                for (final IGDUnitBase.Builder b : modelUnits.scheme)
                {
                    if (!(b instanceof IGDUnit.Builder))
                        break;
                    if ((((IGDUnit.Builder) b).u_age_ref instanceof IGDUnit) ||
                            (((IGDUnit.Builder) b).l_age_ref instanceof IGDUnit))
                        referencing.add((IGDUnit.Builder) b);
                }
                if (!referencing.isEmpty())
                {
                    String msg = "The current parent scheme is referenced by " + referencing.size() + " unit";
                    msg += referencing.size() > 1 ? "s." : ".";
                    msg += "\nSelecting a new scheme will reset all references.\nContinue?";
                    // If the user declines, the parent and all references stay as they were.
                    if (JOptionPane.showConfirmDialog(this, msg, "Change Parent Scheme", JOptionPane.YES_NO_OPTION) !=
                            JOptionPane.YES_OPTION)
                        return;
                    // update units
                    for (final IGDUnit.Builder b : referencing)
                    {
                        // Each reference into the old parent becomes an absolute age, read before
                        // the reference is cleared so the displayed value is kept.
                        if (b.u_age_ref instanceof IGDUnit)
                        {
                            final double age = b.getUage();
                            b.ageRef(true, 0);
                            b.age(true, age);
                        }
                        if (b.l_age_ref instanceof IGDUnit)
                        {
                            final double age = b.getLage();
                            b.ageRef(false, 0);
                            b.age(false, age);
                        }
                    }
                    modelUnits.fireTableDataChanged();
                }
                // The new parent's units are loaded so later age dialogs can offer them.
                parentScheme = (IGDScheme) dialog.getSelection();
                parentScheme.loadUnits();
                jTextFieldChrono.setText(parentScheme.getName());
            }
        }
        catch (SQLException sql)
        {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }//GEN-LAST:event_jButtonChronoActionPerformed

    /**
     * Opens the full editor for the single selected unit and, on OK, replaces its builder in the
     * list with the dialog's builder.
     */
    private void jButtonEditActionPerformed(final ActionEvent evt)
    {//GEN-FIRST:event_jButtonEditActionPerformed
        try
        {
            if (jTabbedPane1.getSelectedComponent() != jScrollPaneUnits)
                return;
            final int[] indices = jTableScheme.getSelectedRows();
            if (indices.length == 1)
            {
                final int modelIndex = jTableScheme.convertRowIndexToModel(indices[0]);
                final IGDUnitBase.Builder builder =
                        modelUnits.scheme.get(modelIndex);
                if (builder instanceof LithostratUnit.Builder)
                {
                    // Any open cell editor is cancelled, so it cannot write into a builder that
                    // the dialog's result may replace.
                    stopSchemeTableEditing();
                    final DialogLithostratUnit dialog = new DialogLithostratUnit(frameParent, true);
                    final LithostratUnit.Builder lithBuilder = (LithostratUnit.Builder) builder;
                    dialog.setup(lithBuilder, scheme);
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);
                    if (dialog.isOK())
                    {
                        // Replaces the builder at the same model index, so the row keeps its list
                        // position.
                        modelUnits.scheme.set(modelIndex, dialog.getBuilder());
                        modelUnits.fireTableDataChanged();
                    }
                }
                else if (builder instanceof IGDUnit.Builder)
                {
                    stopSchemeTableEditing();
                    final DialogIGDUnitBuilder dialog = new DialogIGDUnitBuilder(frameParent, true);
                    dialog.setup(scheme, modelUnits.igdType, (IGDUnit.Builder) builder, modelUnits.scheme);
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);
                    if (dialog.isOK())
                    {
                        // Remembers the view row because a full data change clears the table
                        // selection; the row is selected again afterwards.
                        final int old = jTableScheme.getSelectedRow();
                        modelUnits.scheme.set(modelIndex, dialog.getBuilder());
                        modelUnits.fireTableDataChanged();
                        jTableScheme.setRowSelectionInterval(old, old);
                    }

                }
                else
                    JOptionPane.showMessageDialog(this, "Unknown builder type, can't open editor.", getTitle(),
                                                  JOptionPane.WARNING_MESSAGE);
            }
            else
                JOptionPane.showMessageDialog(this, "Select one unit to edit", getTitle(), JOptionPane.WARNING_MESSAGE);
        }
        catch (RuntimeException re)
        {
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jButtonEditActionPerformed

    /**
     * Cancels, not commits, an edit in progress in the units table, discarding its value.
     */
    private void stopSchemeTableEditing()
    {
        if (jTableScheme.isEditing())
            jTableScheme.getCellEditor().cancelCellEditing();
    }

    private Box.Filler filler1;
    private JButton jButtonAdd;
    private JButton jButtonCancel;
    private JButton jButtonChrono;
    private JButton jButtonCopyColour;
    private JButton jButtonCreate;
    private JButton jButtonDelete;
    private JButton jButtonEdit;
    private JButton jButtonHelp;
    private JButton jButtonInsert;
    private JButton jButtonLstratBlockProp;
    private JButton jButtonLstratRedo;
    private JButton jButtonLstratTemplate;
    private JButton jButtonLstratUndo;
    private JButton jButtonLstratZoomIn;
    private JButton jButtonLstratZoomOut;
    private JButton jButtonOK;
    private JButton jButtonPasteColour;
    private JButton jButtonRead;
    private JButton jButtonShowUnlinked;
    private JButton jButtonWells;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabelChrono;
    private JPanel jPanelDisc;
    private JPanel jPanelLstrat;
    private JPanel jPanelSequence;
    private EnumRadioButton jRadioButtonMacro;
    private EnumRadioButton jRadioButtonMicro;
    private EnumRadioButton jRadioButtonNanno;
    private EnumRadioButton jRadioButtonPaly;
    private EnumRadioButton jRadioButtonSqD;
    private EnumRadioButton jRadioButtonSqG;
    private JScrollPane jScrollPaneSurfaces;
    private JScrollPane jScrollPaneUnits;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JTabbedPane jTabbedPane1;
    private JTable jTableScheme;
    private JTable jTableSurfaces;
    private JTextField jTextFieldChrono;
    private JTextField jTextFieldColour;
    private JTextField jTextFieldCreated;
    private JTextField jTextFieldCreator;
    private JTextField jTextFieldModified;
    private JTextField jTextFieldModifier;
    private JTextField jTextFieldName;
    private JToolBar jToolBar1;
    /**
     * Both button groups are created in init, after the radio buttons exist, and read by OK to get
     * the selected discipline and sequence type.
     */
    private EnumButtonGroup<Discipline> discButtonGroup;
    private EnumButtonGroup<IGDScheme.SequenceType> sqButtonGroup;
// End of variables declaration//GEN-END:variables

    /**
     * List of parent-scheme units with final merges from other schemes
     */
    public void setUpdateUnits(final LinkedList<IGDUnitBase> toUpdate, final List<IGDUnitBase> workspaceUnits)
            throws SBException, SQLException
    {
        // For each incoming unit, finds the builder with the same name, ignoring case, and copies
        // changed values into it according to the builder's type. Incoming units without a match
        // are ignored.
        for (final IGDUnitBase unit : toUpdate)
        {
            final IGDUnitBase.Builder b = findUnit(unit.getName());
            if (b != null)
            {
                b.name(unit.getName());     // allow to be renamed for unlinked
                if (b instanceof IGDUnit.Builder)
                {
                    final IGDUnit.Builder bUnit = (IGDUnit.Builder) b;

                    // The abbreviation is replaced only when the current one does not already end
                    // with the incoming one. For example, "X-Lo" is kept for an incoming "Lo".
                    if (!bUnit.getAbr().endsWith(unit.getAbr()))
                        bUnit.abr(unit.getAbr());

                    if (unit instanceof IGDUnit)
                    {
                        if (!bUnit.getComments().equals(((IGDUnit) unit).getComments()))
                            bUnit.comments(((IGDUnit) unit).getComments());
                    }

                    // Ages count as changed only when they differ by more than 1e-05, so small
                    // rounding differences do not rewrite them.
                    if (Math.abs(b.getUage() - unit.getUage()) > 1e-05)
                        bUnit.age(true, unit.getUage());

                    if (Math.abs(b.getLage() - unit.getLage()) > 1e-05)
                        bUnit.age(false, unit.getLage());
                    bUnit.colour(unit.getColour());

                    // Confidence changes go through the table model's helper rather than the
                    // builder directly. This branch casts the incoming unit to IGDUnit.
                    if (bUnit.getigdAge(true).getConfidence() != ((IGDUnit) unit).getConfidence(true))
                        ((IGDSchTableModel) modelUnits)
                                .updateBuilderConf(bUnit, true, ((IGDUnit) unit).getConfidence(true));
                    if (bUnit.getigdAge(false).getConfidence() != ((IGDUnit) unit).getConfidence(false))
                        ((IGDSchTableModel) modelUnits).updateBuilderConf(bUnit, false, ((IGDUnit) unit).getConfidence(
                                false));

                    // ages and references are for linking to merge scheme
                    for (int i = 0; i < 2; i++)
                    {
                        // Pass 0 handles the upper boundary and pass 1 the lower. A reference ID
                        // above 0 is first matched to a workspace unit with that unit ID.
                        if (((IGDUnit) unit).getAgeRef(i == 0) > 0)
                        {
                            IGDUnitBase refUnit = null;
                            for (final IGDUnitBase base : workspaceUnits)
                            {
                                if (base.getUnitID() == ((IGDUnit) unit).getAgeRef(i == 0))
                                {
                                    refUnit = base;
                                    break;
                                }
                            }
                            // A reference missing from the workspace stops the whole merge with an
                            // exception that names the unit.
                            if (refUnit == null)
                                throw new IllegalStateException("No reference unit for " + unit);
                            // The workspace unit's link ID is matched to a builder's original ID.
                            // That builder becomes the reference, and the boundary takes the
                            // incoming percent. If no builder matches, the boundary keeps its old
                            // reference.
                            for (final IGDUnitBase.Builder builder2 : modelUnits.scheme)
                            {
                                if (builder2.getOriginalID() == refUnit.getLink().getUnitID())
                                {
                                    if (i == 0)
                                        bUnit.u_age_ref = builder2;
                                    else
                                        bUnit.l_age_ref = builder2;
                                    bUnit.ageVal(i == 0, ((IGDUnit) unit).getAgePercent(i == 0));
                                    break;
                                }

                            }
                        }
                    }
                }
                else if (b instanceof Chron.Builder)
                {
                    // Chrons take changed ages, with the same 1e-05 tolerance, and always take the
                    // incoming polarity.
                    final Chron.Builder bChron = (Chron.Builder) b;
                    if (Math.abs(b.getUage() - unit.getUage()) > 1e-05)
                        bChron.uAge(unit.getUage());
                    if (Math.abs(b.getLage() - unit.getLage()) > 1e-05)
                        bChron.lAge(unit.getLage());
                    bChron.polarity(((Chron) unit).getPolarity());
                }
                else if (b instanceof LithostratUnit.Builder)
                {
                    final LithostratUnit.Builder bLithUnit = (LithostratUnit.Builder) b;
                    //FIXME tablemodel needs to understand that colour is denormalised to IGD_INT as well as IGD_UNIT (IGD_INT will later override)
                    // - could be null here
                    if (unit.getColour() != null)
                        bLithUnit.colour(unit.getColour());
                    // The incoming lithology always replaces the builder's, even when it is null.
                    bLithUnit.lithology(((LithostratUnit) unit).getLithology());

                    // Boundary changes, like confidence above, go through the table model's
                    // helper.
                    if (bLithUnit.getBnd(true) != ((LithostratUnit) unit).getUBnd())
                        ((LithostratTableModel) modelUnits).updateBuilderBnd(bLithUnit, true,
                                                                             ((LithostratUnit) unit).getUBnd());
                    if (bLithUnit.getBnd(false) != ((LithostratUnit) unit).getLBnd())
                        ((LithostratTableModel) modelUnits).updateBuilderBnd(bLithUnit, false,
                                                                             ((LithostratUnit) unit).getLBnd());
                    if (!bLithUnit.getAbr().endsWith(unit.getAbr()))
                        bLithUnit.abr(unit.getAbr());
                    // The four age and x values are compared pairwise: ages are updated past
                    // 1e-06, and x positions past 0.01.
                    for (int i = 0; i < 4; i++)
                    {
                        if (Math.abs(bLithUnit.getAge(i) - ((LithostratUnit) unit).getAge(i)) > 1e-06)
                            bLithUnit.age(i, ((LithostratUnit) unit).getAge(i));
                        if (Math.abs(bLithUnit.getX(i) - ((LithostratUnit) unit).getX(i)) > 0.01)
                            bLithUnit.x(i, ((LithostratUnit) unit).getX(i));
                    }
                }
            }
        }
    }

    /**
     * Updates ages of surfaces matched by name and type
     */
    public void setUpdateSurfaces(final LinkedList<Surface> toUpdate) throws SBException, SQLException
    {
        // Each incoming surface updates the builder with the same name, ignoring case, and the
        // same type, and only when the ages differ by more than 1e-05.
        for (final Surface surface : toUpdate)
        {
            final Surface.Builder b = findSurface(surface.getName(), surface.getType());
            if (b != null && Math.abs(b.getAge() - surface.getAge()) > 1e-05)
                b.age(surface.getAge());
        }
    }

    /**
     * Returns the first surface whose age is within 1e-05 of the given age, or null. Create uses
     * it to avoid two surfaces at one age.
     */
    private static Surface.Builder findSurface(final List<Surface.Builder> list, final double age)
    {
        for (final Surface.Builder surface : list)
        {
            if (Math.abs(age - surface.getAge()) < 1e-05)
                return surface;
        }
        return null;
    }

    /**
     * Returns the first surface with the same name, ignoring case, and the same type, or null.
     */
    private Surface.Builder findSurface(final String surfaceName, final Surface.SurfaceType type)
    {
        for (final Surface.Builder b : modelSurfaces.scheme)
        {
            if (b.getName().compareToIgnoreCase(surfaceName) == 0 && b.getType() == type)
                return b;
        }
        return null;
    }

    /**
     * Returns the first unit with the same name, ignoring case, or null. Duplicate names are
     * resolved to the earliest in list order.
     */
    private IGDUnitBase.Builder findUnit(final String unitName)
    {
        for (final IGDUnitBase.Builder b : modelUnits.scheme)
        {
            if (b.getName().compareToIgnoreCase(unitName) == 0)
                return b;
        }
        return null;
    }

    /**
     * The scheme created or updated by a successful OK, or null.
     */
    public IGDScheme getSchemeAdded()
    {
        return schemeAdded;
    }

    private void tabbedPanelChanged()
    {
        setEditButtonEnabled();
    }

    /**
     * Edit opens dialogs only for units, so it is enabled only while the Units tab is selected.
     */
    private void setEditButtonEnabled()
    {
        jButtonEdit.setEnabled(jTabbedPane1.getSelectedComponent().equals((jScrollPaneUnits)));
    }
}
