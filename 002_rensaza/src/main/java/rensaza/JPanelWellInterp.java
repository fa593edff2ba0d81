/*
 * Shows one version (interpretation) of a well at a time and lets each kind of interpretation data
 * in it be listed, added, edited and deleted. Choosing a version in the combo runs setVersion,
 * which loads it, moves the observer onto it and refills the scheme filter; that refill ends in
 * refresh, which reloads every table model. Adding and editing open the data's dialogs and refresh
 * afterwards. Deleting, depth-age edits and sample ages go through commit, which commits the
 * database, notifies the well and the interpretation, and refreshes again. The models and tables
 * arrays are indexed by tab, and most switch statements rely on that order.
 */
package rensaza;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import rensaza.model2.wellinterp.FaultsTableModel;
import rensaza.model2.wellinterp.SQPickTableModelWithCorrections;
import rensaza.sampleage.DialogSampleAgeAdd;
import rensaza.sampleage.ISampleAgeUpdater;
import rensaza.sampleage.SampleAgeTableModel;
import rensaza.userconnect.SbugsExceptionHandler;

import model2_1.IGDInterval;
import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnitBase;
import model2_1.InterpHdr;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.SQPick;
import model2_1.Sample;
import model2_1.Surface;
import model2_1.Well;
import model2_1.WellInterp;
import model2_1.wellinterp.InterpListViewer;

import util.AgeFormat;
import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;

/**
 * Interpretations tab of a well panel: the version (interpretation) shown, and a tab for each kind
 * of interpretation data of the well in that version (zones of an IGD type and scheme, events,
 * biostratigraphic comments, sequence stratigraphic picks, palaeoenvironments, the depth-age line,
 * sample ages and faults), each added, edited and deleted from its table. Edits are made through
 * the data's dialogs, which commit them; deletions are committed here. Observes the interpretation
 * shown and refreshes its tables when it changes.
 */
@SuppressWarnings("serial")
public class JPanelWellInterp extends JPanel implements Observer, ISampleAgeUpdater {

    /** IGD types of the zone tab, with the names of IGDInterval.getIGDName. */
    private static final int[] ZONE_TYPES = {4, 2, 3, 10, 26};
    /** The organiser data type of each tab but the zone tab (whose type follows its IGD type); -1 for faults. */
    private static final int[] TAB_DATA_TYPES = {0, 16, 3, 14, 15, 17, 1, -1};

    final FrameSamples parent;
    private final JPanelWell parentPanel;
    private final SBdb db;
    private final Well well;
    /**
     * Null until the first version is shown. Once set, this panel is registered as an observer of
     * it, so update runs when it changes.
     */
    private WellInterp interp = null;
    /**
     * Depth units handed to every dialog opened here and to the models through setUnits.
     */
    private char units = 'M';
    /**
     * True while setVersion selects the version in the combo itself, so the combo's listener does
     * not call setVersion a second time for the same change.
     */
    private boolean settingVersion = false;

    private final JComboBox<InterpHdr> jComboBoxVersion = new JComboBox<>();
    private final JComboBox<String> jComboBoxIGDType = new JComboBox<>();
    private final JComboBox<Object> jComboBoxScheme = new JComboBox<>();
    private final JTabbedPane jTabbedPane = new JTabbedPane();

    private final ZonesTableModelWithCorrected zonesModel = new ZonesTableModelWithCorrected();
    private final EventsTableModelWithCorrection eventsModel = new EventsTableModelWithCorrection();
    private final BiocomTableModelWithCorrection biocomModel = new BiocomTableModelWithCorrection();
    private final SQPickTableModelWithCorrections pickModel = new SQPickTableModelWithCorrections();
    private final EnvTableModel envModel = new EnvTableModel();
    private final LOCTableModel locModel = new LOCTableModel();
    private final SampleAgeTableModel ageModel = new SampleAgeTableModel(this);
    private final FaultsTableModel faultsModel = new FaultsTableModel();
    /**
     * Tab order: 0 zones, 1 events, 2 comments, 3 SQ picks, 4 palaeoenvironments, 5 depth-age, 6
     * sample ages, 7 faults. The tab titles, TAB_DATA_TYPES and the switches in add, edit and
     * delete follow these indexes.
     */
    private final TableModelSB[] models = {zonesModel, eventsModel, biocomModel, pickModel, envModel, locModel, ageModel,
        faultsModel};
    /**
     * Parallel to models: tables[i] shows models[i], and refresh and setUnits reach the depth-age
     * table as tables[5].
     */
    private final JTable[] tables = new JTable[models.length];

    /**
     * The components must exist before the combos are filled, because their listeners call
     * fillBioSchemeCombo and setVersion. The default version is shown last.
     */
    public JPanelWellInterp(FrameSamples parent, JPanelWell parentPanel, SBdb db, Well well) throws SQLException, SBException {
        super(new BorderLayout());
        this.parent = parent;
        this.parentPanel = parentPanel;
        this.db = db;
        this.well = well;
        initComponents();
        for (InterpHdr hdr : db.getInterps()) {
            jComboBoxVersion.addItem(hdr);
        }
        for (int type : ZONE_TYPES) {
            jComboBoxIGDType.addItem(IGDInterval.getIGDName(type));
        }
        loadDefaultVersion();
    }

    private void initComponents() {
        String[] titles = {"Zones", "Events", "Comments", "SQ Picks", "Palaeoenvironments", "Depth-Age", "Sample Ages", "Faults"};
        for (int i = 0; i < models.length; i++) {
            // Only the depth-age table (index 5) commits each cell edit at once. The other tables
            // change their data through dialogs or delete.
            JTable table = i == 5 ? new CommittingTable(models[i]) : new JTable(models[i]);
            models[i].setupTable(table, db);
            tables[i] = table;
            final int tab = i;
            table.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent evt) {
                    // Double-click editing is limited to tabs 0 to 4, the only ones edit handles;
                    // on any other tab edit would only beep.
                    if (evt.getClickCount() == 2 && tab < 5) {
                        edit();
                    }
                }
            });
            JPanel panel = new JPanel(new BorderLayout());
            if (i == 0) {
                JPanel filters = new JPanel(new FlowLayout(FlowLayout.LEFT));
                filters.add(new JLabel("Type:"));
                filters.add(jComboBoxIGDType);
                filters.add(new JLabel("Scheme:"));
                filters.add(jComboBoxScheme);
                panel.add(filters, BorderLayout.NORTH);
            }
            panel.add(new JScrollPane(table), BorderLayout.CENTER);
            jTabbedPane.addTab(titles[i], panel);
        }
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Version:"));
        top.add(jComboBoxVersion);
        JButton jButtonAdd = new JButton("Add...");
        JButton jButtonEdit = new JButton("Edit...");
        JButton jButtonDelete = new JButton("Delete");
        jButtonAdd.addActionListener(evt -> add());
        jButtonEdit.addActionListener(evt -> edit());
        jButtonDelete.addActionListener(evt -> delete());
        top.add(jButtonAdd);
        top.add(jButtonEdit);
        top.add(jButtonDelete);
        add(top, BorderLayout.NORTH);
        add(jTabbedPane, BorderLayout.CENTER);
        // A null selection, as while the combo is being emptied, is ignored.
        jComboBoxVersion.addActionListener(evt -> {
            if (!settingVersion && jComboBoxVersion.getSelectedItem() != null) {
                try {
                    setVersion((InterpHdr) jComboBoxVersion.getSelectedItem(), true);
                } catch (SQLException e) {
                    FrameRensaza.showStackError("SQL Error loading version", e, db);
                }
            }
        });
        // A new IGD type refills the scheme list with that type's schemes, which in turn reloads
        // the zone table.
        jComboBoxIGDType.addActionListener(evt -> {
            try {
                fillBioSchemeCombo();
            } catch (SQLException e) {
                FrameRensaza.showStackError("SQL Error", e, db);
            }
        });
        // Both "<all>" and a scheme reach refresh, which turns a non-scheme selection into the
        // scheme ID 0 filter.
        jComboBoxScheme.addActionListener(evt -> refresh());
    }

    /**
     * A table whose cell edits (stored by its model through the interpretation) are committed at
     * once.
     */
    private class CommittingTable extends JTable {

        CommittingTable(TableModelSB model) {
            super(model);
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            super.setValueAt(value, row, col);
            // Runs after the model has stored the value through the interpretation, so what gets
            // committed includes the edit. The depth-age line is passed as the changed item for
            // the observers.
            commit(interp.getLOC());
        }
    }

    WellInterp getInterp() {
        return interp;
    }

    /** Shows the default version (the first when there is no version 0). */
    void loadDefaultVersion() {
        // The first item is taken, then replaced by any item whose ID is 0. For IDs 3, 0, 5 the
        // result is the item with ID 0; for 3, 5 it is the item with ID 3. If several items have
        // ID 0, the last one wins.
        InterpHdr hdr = null;
        for (int i = 0; i < jComboBoxVersion.getItemCount(); i++) {
            if (hdr == null || jComboBoxVersion.getItemAt(i).getInterpID() == 0) {
                hdr = jComboBoxVersion.getItemAt(i);
            }
        }
        if (hdr != null) {
            try {
                setVersion(hdr, true);
            } catch (SQLException e) {
                FrameRensaza.showStackError("SQL Error loading version", e, db);
            }
        }
    }

    /**
     * Shows a version of the well's interpretation. With notify the well panel, its charts and
     * the other wells of the window are told; otherwise only this panel and the well panel's
     * samples follow (as when another well's version changes).
     */
    void setVersion(InterpHdr hdr, boolean notify) throws SQLException {
        try {
            // The well's interpretation for this header is fetched or created, and its data is
            // loaded before anything is shown.
            WellInterp wellInterp = well.getAddInterp(hdr);
            well.loadInterp(wellInterp);
            // The panel observes only the interpretation it shows, so it stops observing the
            // previous one before switching.
            if (interp != null) {
                interp.deleteObserver(this);
            }
            interp = wellInterp;
            interp.addObserver(this);
            // Because of the guard, the action event fired by setSelectedItem does not call
            // setVersion again. The finally block clears the flag even if filling the scheme combo
            // throws.
            settingVersion = true;
            jComboBoxVersion.setSelectedItem(hdr);
            settingVersion = false;
            fillBioSchemeCombo();
            // With notify the change spreads to the well panel and beyond. Without it only the
            // samples follow, as when the version is changed from elsewhere.
            if (notify) {
                parentPanel.setVersion(interp, this);
            } else {
                parentPanel.setSamplesInterp(interp);
            }
        } catch (SBException e) {
            // Callers only handle SQLException, so SBException is wrapped, keeping it as the
            // cause.
            throw new SQLException(e.getMessage(), e);
        } finally {
            settingVersion = false;
        }
    }

    /** Fills the scheme filter of the zone tab with the schemes of its IGD type used in the version. */
    void fillBioSchemeCombo() throws SQLException {
        jComboBoxScheme.removeAllItems();
        // The first entry is a String rather than an IGDScheme. refresh and add treat any
        // non-scheme selection as "no scheme".
        jComboBoxScheme.addItem("<all>");
        if (interp != null) {
            for (IGDScheme scheme : interp.getIGDSchemes(getIGDType())) {
                jComboBoxScheme.addItem(scheme);
            }
        }
        refresh();
    }

    private int getIGDType() {
        // The IGD type combo lists ZONE_TYPES in the same order, so its index maps straight into
        // the array. When nothing is selected (index -1) the first type is used.
        return ZONE_TYPES[Math.max(0, jComboBoxIGDType.getSelectedIndex())];
    }

    /** Shows the data of the version in every table. */
    private void refresh() {
        if (interp == null) {
            return;
        }
        Object scheme = jComboBoxScheme.getSelectedItem();
        // The scheme ID 0 stands for "<all>", meaning the zone list is not filtered by scheme.
        zonesModel.setZones(interp.getIGDList(getIGDType(), scheme instanceof IGDScheme ? ((IGDScheme) scheme).getID() : 0), well);
        eventsModel.setEvents(interp.getEventsByDepth(), well);
        biocomModel.setBioComments(interp.getComments(), well);
        pickModel.setItems(interp.getInterpListViewer(21, 0), well);
        // The palaeoenvironment model takes the interpretation's list directly, without the well.
        // edit later indexes that same list by model row.
        envModel.envs = interp.getEnvs();
        // A failure in the depth-age, sample-age or fault part is reported without stopping the
        // loop below, so the tables already set are still repainted.
        try {
            AgeFormat ageFormat = locModel.setLOC(interp, tables[5], well.getWellID(), well);
            locModel.setAgeFormat(ageFormat);
            // The depth-age line's age format is set before the cell editors are rebuilt, since
            // the editors depend on it.
            locModel.updateCellEditors(tables[5]);
            ageModel.setSamples(well.getSamples(), interp.getInterpID());
            faultsModel.setItems(new InterpListViewer<>(interp.getFaults()));
        } catch (SQLException | SBException e) {
            FrameRensaza.showStackError("Error loading interpretation", e, db);
        }
        // All eight models are notified, including any whose data was not reset because of the
        // error above.
        for (TableModelSB model : models) {
            model.fireTableDataChanged();
        }
    }

    /** The interpretation changed (an item added, changed or deleted): shows it again. */
    @Override
    public void update(Observable o, Object arg) {
        // Notifications can come from other threads, and Swing models must only be changed on the
        // event dispatch thread, so off that thread the refresh is queued.
        if (SwingUtilities.isEventDispatchThread()) {
            refresh();
        } else {
            SwingUtilities.invokeLater(this::refresh);
        }
    }

    /**
     * Each model gets the new units and repaints. The depth-age table's cell editors are rebuilt
     * because they work in depth units.
     */
    void setUnits(char units) {
        this.units = units;
        for (TableModelSB model : models) {
            model.setUnits(units);
            model.fireTableDataChanged();
        }
        pickModel.setUnits(units);
        faultsModel.setUnits(units);
        locModel.updateCellEditors(tables[5]);
    }

    void setDisplayCuttingCorrections(boolean value) {
        zonesModel.setDisplayCuttingCorrections(value);
        eventsModel.setDisplayCuttingCorrections(value);
        biocomModel.setDisplayCuttingCorrections(value);
        pickModel.setDisplayCuttingCorrections(value);
    }

    TableModelSB getSelectedTable() {
        // The model of the tab shown, relying on models being in tab order.
        return models[jTabbedPane.getSelectedIndex()];
    }

    LinkedList<TablePair> getTablePair(TableModelSB model) {
        LinkedList<TablePair> pairs = new LinkedList<>();
        for (int i = 0; i < models.length; i++) {
            // Matches on the exact runtime class, so a subclass does not match. Since the eight
            // models are of different classes, the list holds at most one pair.
            if (models[i].getClass() == model.getClass()) {
                pairs.add(new TablePair(models[i], tables[i]));
            }
        }
        return pairs;
    }

    /**
     * Stores the column widths and order of every table in the database, in tab order.
     */
    void putTableColumnWidthsAndOrder() throws SQLException {
        for (int i = 0; i < models.length; i++) {
            models[i].putTableColumnWidths(db, tables[i]);
            models[i].putTableColumnOrder(db, tables[i]);
        }
    }

    /** The organiser data type of the tab shown (zones: that of the IGD type chosen). */
    int getSelectedTabDataType() {
        // For tab 0 the type comes from the IGD type chosen. Other tabs read TAB_DATA_TYPES, so
        // tab 2 gives 3 and tab 7 (faults) gives -1.
        int tab = jTabbedPane.getSelectedIndex();
        return tab == 0 ? IGDInterval.igdType2dType(getIGDType()) : TAB_DATA_TYPES[tab];
    }

    /** Shows the tab of an organiser data type. */
    void setSelectedTab(int dataType) {
        // IGD types are checked first. A match selects that type in the combo and shows the zone
        // tab.
        for (int i = 0; i < ZONE_TYPES.length; i++) {
            if (IGDInterval.igdType2dType(ZONE_TYPES[i]) == dataType) {
                jComboBoxIGDType.setSelectedIndex(i);
                jTabbedPane.setSelectedIndex(0);
                return;
            }
        }
        // Index 0 is skipped because the zone tab's type comes from the IGD type. The loop does
        // not stop at a match, so the last matching tab wins. An unknown type leaves the tab shown
        // unchanged.
        for (int i = 1; i < TAB_DATA_TYPES.length; i++) {
            if (TAB_DATA_TYPES[i] == dataType) {
                jTabbedPane.setSelectedIndex(i);
            }
        }
    }

    private boolean checkVersion() {
        if (interp == null) {
            JOptionPane.showMessageDialog(parent, "Select a version", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
        }
        return interp != null;
    }

    /** Adds a zone of a unit of a scheme at the samples selected in the samples table. */
    void addZone(int igdType, IGDUnitBase unit, IGDScheme scheme) {
        // The unit and scheme may be null, as when add is called from the zone tab with "<all>"
        // selected.
        if (!checkVersion()) {
            return;
        }
        try {
            showDialog(new DialogInterval(parent, true, igdType, db, well, interp, units, null, parentPanel.getSelectedTopSample(),
                    parentPanel.getSelectedBaseSample(), scheme, unit, true));
        } catch (SQLException | SBException e) {
            FrameRensaza.showStackError("Error adding zone", e, db);
        }
    }

    /** Adds an event of the dictionary at the sample selected in the samples table. */
    void addEvent(SBEvent event, SBEvent.EventType evType) {
        if (!checkVersion()) {
            return;
        }
        try {
            showDialog(new DialogWellEvent(parent, true, db, well, interp, units, null, parentPanel.getSelectedSample(), event,
                    evType));
        } catch (SQLException | SBException e) {
            FrameRensaza.showStackError("Error adding event", e, db);
        }
    }

    /** Adds a pick of a surface at the sample selected in the samples table. */
    void addSQPick(Surface surface) {
        if (!checkVersion()) {
            return;
        }
        try {
            showDialog(new DialogSQPick(parent, true, db, surface.getScheme(), well, interp, units, null,
                    parentPanel.getSelectedSample(), surface));
        } catch (SQLException | SBException e) {
            FrameRensaza.showStackError("Error adding pick", e, db);
        }
    }

    /**
     * refresh runs once setVisible returns. For a modal dialog that is after it closes, so the
     * tables show what the dialog committed.
     */
    private void showDialog(java.awt.Window dialog) {
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        refresh();
    }

    /** Adds an item of the tab shown, at the samples selected in the samples table. */
    private void add() {
        if (!checkVersion()) {
            return;
        }
        try {
            Sample top = parentPanel.getSelectedTopSample();
            Sample base = parentPanel.getSelectedBaseSample();
            // The cases follow the tab order of models. Tab 7 (faults) has no add and only beeps.
            switch (jTabbedPane.getSelectedIndex()) {
                case 0:
                    Object scheme = jComboBoxScheme.getSelectedItem();
                    addZone(getIGDType(), null, scheme instanceof IGDScheme ? (IGDScheme) scheme : null);
                    break;
                case 1:
                    // The event is chosen from the dictionary first. A null selection (dialog
                    // closed without choosing) adds nothing.
                    DialogSelectEvent select = new DialogSelectEvent(parent, true, db);
                    select.setLocationRelativeTo(this);
                    select.setVisible(true);
                    if (select.selection != null) {
                        addEvent(select.selection, null);
                    }
                    break;
                case 2:
                    showDialog(new DialogBiocom(parent, true, db, well, interp, units, null, top, base));
                    break;
                case 3:
                    // The user picks a sequence scheme among the schemes of IGD type 10. With no
                    // schemes, or if the choice is cancelled, no dialog is opened.
                    Object[] schemes = db.getIGDSchemes(10).toArray();
                    Object chosen = schemes.length == 0 ? null : JOptionPane.showInputDialog(parent, "Sequence scheme:",
                            parent.getTitle(), JOptionPane.QUESTION_MESSAGE, null, schemes, schemes[0]);
                    if (chosen != null) {
                        showDialog(new DialogSQPick(parent, true, db, (IGDScheme) chosen, well, interp, units, null, top, null));
                    }
                    break;
                case 4:
                    showDialog(new DialogEnv(parent, true, db, well, interp, units, null, top, base));
                    break;
                case 5:
                    addLOCNode(top);
                    break;
                case 6:
                    // The age is stored here rather than in the dialog. It is read only if the
                    // dialog ended with OK, and showDialog has already refreshed by then.
                    DialogSampleAgeAdd dialog = new DialogSampleAgeAdd(parent, true, db, well, units, interp.getInterpID(),
                            AgeFormat.MA);
                    showDialog(dialog);
                    if (dialog.isOK()) {
                        setSampleAge(dialog.getSample(), dialog.getAge(), null, dialog.getErrorPlus(), dialog.getErrorMinus(),
                                dialog.getRatio());
                    }
                    break;
                default:
                    getToolkit().beep();
            }
        } catch (SQLException | SBException e) {
            FrameRensaza.showStackError("Error", e, db);
        }
    }

    /** Adds a node of the depth-age line at a sample's depth, with the age asked for. */
    private void addLOCNode(Sample sample) throws SQLException {
        // A node needs the depth of a sample, so with no selected sample the user is only told
        // what to do.
        if (sample == null) {
            JOptionPane.showMessageDialog(parent, "Select the sample of the node in the samples table", parent.getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        String age = JOptionPane.showInputDialog(parent, "Age (Ma) at " + sample.toString(units) + ":");
        // A null answer means the prompt was cancelled, and nothing is added.
        if (age == null) {
            return;
        }
        try {
            // The typed text is trimmed and parsed as a double in Ma, the node is placed at the
            // sample's depth, and the result is committed with the depth-age line as the changed
            // item.
            interp.addLOCNode(sample.getDepth(), Double.parseDouble(age.trim()), 0, well.getWellID());
            commit(interp.getLOC());
        } catch (NumberFormatException | InvalidFieldException e) {
            // A bad number or a rejected field rolls back anything stored, and a warning is shown
            // in place of the stack error.
            db.doRollback();
            JOptionPane.showMessageDialog(parent, "Not an age: " + e.getMessage(), parent.getTitle(),
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    /** The rows selected in the table of the tab shown, as model rows. */
    private int[] selectedRows() {
        // Selected rows are turned from view indexes into model indexes, so a sorted or filtered
        // table still maps to the right items.
        JTable table = tables[jTabbedPane.getSelectedIndex()];
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            rows[i] = table.convertRowIndexToModel(rows[i]);
        }
        return rows;
    }

    /** Edits the item selected in the tab shown. */
    private void edit() {
        int[] rows = selectedRows();
        // Editing works on exactly one row; zero or several selected rows get the same message.
        if (interp == null || rows.length != 1) {
            JOptionPane.showMessageDialog(parent, "Select one row", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int row = rows[0];
        try {
            switch (jTabbedPane.getSelectedIndex()) {
                case 0:
                    // Zones and picks are read from their models. Events, comments and
                    // environments are read from the interpretation's lists by model row, so those
                    // lists must be in the order refresh gave to the models.
                    IGDIntervalZone zone = zonesModel.getZones().get(row);
                    showDialog(new DialogInterval(parent, true, zone.getIGDType(), db, well, interp, units, zone));
                    break;
                case 1:
                    showDialog(new DialogWellEvent(parent, true, db, well, interp, units, interp.getEventsByDepth().get(row), null,
                            null, null));
                    break;
                case 2:
                    showDialog(new DialogBiocom(parent, true, db, well, interp, units, interp.getComments().get(row), null, null));
                    break;
                case 3:
                    SQPick pick = pickModel.getItem(row);
                    showDialog(new DialogSQPick(parent, true, db, pick.getSurface().getScheme(), well, interp, units, pick, null,
                            null));
                    break;
                case 4:
                    showDialog(new DialogEnv(parent, true, db, well, interp, units, interp.getEnvs().get(row), null, null));
                    break;
                default:
                    getToolkit().beep();
            }
        } catch (SQLException | SBException e) {
            FrameRensaza.showStackError("Error", e, db);
        }
    }

    /** Deletes the items selected in the tab shown, after asking. */
    private void delete() {
        int[] rows = selectedRows();
        // Checks come before the confirmation: a tab that cannot delete, no selection or no
        // version only beeps.
        int tab = jTabbedPane.getSelectedIndex();
        // depth-age nodes are moved in their table, not deleted; faults are only shown
        if (interp == null || rows.length == 0 || tab == 5 || tab > 6) {
            getToolkit().beep();
            return;
        }
        if (JOptionPane.showConfirmDialog(parent, "Delete " + rows.length + " selected row(s)?", parent.getTitle(),
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        // Collects every item removed so that commit can notify the interpretation's observers of
        // each one.
        List<Object> deleted = new ArrayList<>();
        try {
            switch (tab) {
                case 0:
                    interp.deleteZones(well, pick(zonesModel.getZones(), rows, deleted));
                    break;
                case 1:
                    interp.deleteEvents(pick(interp.getEventsByDepth(), rows, deleted));
                    break;
                case 2:
                    interp.deleteBiocoms(pick(interp.getComments(), rows, deleted), well.getWellID());
                    break;
                case 3:
                    interp.delete(pick(pickModel.getItems(), rows, deleted), well.getWellID());
                    break;
                case 4:
                    interp.deleteEnvs(pick(interp.getEnvs(), rows, deleted), well.getWellID());
                    break;
                default:
                    // Tab 6 (sample ages): an age is removed by storing empty age values for this
                    // version, not by deleting the sample.
                    for (Sample sample : pick(ageModel.getSamples(), rows, deleted)) {
                        sample.setAge(interp.getInterpID(), null, null, null, null, null, 0);
                    }
            }
            // Any failure in the switch skips the commit and rolls the transaction back.
            commit(deleted.toArray());
        } catch (SQLException | SBException | SBPermissionException e) {
            db.doRollback();
            SbugsExceptionHandler.showStackError(e, null);
        }
    }

    /**
     * Items come back in the order of rows, which is selection order, and are also appended to
     * deleted. A row outside the list throws IndexOutOfBoundsException.
     */
    private static <T> List<T> pick(List<T> list, int[] rows, List<Object> deleted) {
        List<T> picked = new ArrayList<>();
        for (int row : rows) {
            picked.add(list.get(row));
        }
        deleted.addAll(picked);
        return picked;
    }

    /** Stores an age edited in the sample ages table or added. */
    @Override
    public void setSampleAge(Sample sample, Double age, Double ageBelow, Float errorPlus, Float errorMinus, Double ratio) {
        try {
            // Stored for this version only, then committed. On SQL failure the transaction is
            // rolled back.
            sample.setAge(interp.getInterpID(), age, ageBelow, errorPlus, errorMinus, ratio, 0);
            commit(sample);
        } catch (SQLException e) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error storing age", e, db);
        }
    }

    /** Commits what was stored, tells the interpretation's observers of each item changed, and shows it. */
    private void commit(Object... changed) {
        // The well is marked changed and notified first, with the interpretation as argument. Then
        // each changed item is passed to the interpretation's notifyObservers.
        try {
            db.commit();
            well.setDataChanged();
            well.notifyObservers(interp);
            for (Object item : changed) {
                interp.notifyObservers(item);
            }
        } catch (SQLException e) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", e, db);
        }
        // Runs even after a failed commit and rollback, so the tables match what the database
        // holds.
        refresh();
    }
}
