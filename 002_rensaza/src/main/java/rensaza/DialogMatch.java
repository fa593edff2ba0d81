package rensaza;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import rensaza.table.ArrowCellRenderer;
import rensaza.table.DepthRenderer;
import rensaza.table.DepthStatusRenderer;

import model2_1.InterpHdr;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WellInterp;
import model2_1.WsWell;

import util.MatchData;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.status.DoubleStatus;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

/**
 * Base of the organiser's match dialogs: a table of workspace (donor) items beside the database
 * (host) items they stand for, a side bar of action buttons and OK, Cancel and Help. inWizard
 * tells a dialog that it is one page of the guided import, where leaving unmatched is refused.
 */
public abstract class DialogMatch extends SBDialog {

    /** Blank placeholder for the match dialogs' background art. */
    private static final Image BACKGROUND = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

    /**
     * True when the dialog is one page of the guided import.
     */
    final boolean inWizard;
    final JTable jTableMatch = new JTable();
    /**
     * One column and any number of rows, 4 pixels apart, so buttons stack in the order they are
     * added.
     */
    private final JPanel jPanelSidebar = new JPanel(new GridLayout(0, 1, 0, 4));
    /**
     * Null until init; refreshSorter must not run before init has set it.
     */
    private AbstractTableModel model;
    private WsWell dataWell;
    private int dataType;

    DialogMatch(Frame parent, boolean modal, boolean inWizard) {
        super(parent, modal);
        this.inWizard = inWizard;
        initComponents();
    }

    DialogMatch(Dialog parent, boolean modal, boolean inWizard) {
        super(parent, modal);
        this.inWizard = inWizard;
        initComponents();
    }

    static Image getBackgroundImage() {
        return BACKGROUND;
    }

    private void initComponents() {
        // The close button goes through closeWindow like Cancel, so subclasses that override
        // closeWindow see both.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeWindow();
            }
        });
        jTableMatch.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // Only double clicks are passed on; single clicks just select.
                if (evt.getClickCount() > 1) {
                    jTableMouseDoubleClick();
                }
            }
        });
        JPanel side = new JPanel(new BorderLayout());
        side.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
        side.add(jPanelSidebar, BorderLayout.NORTH);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // The help page is asked for at click time, with the general match page when it gives
        // null.
        buttons.add(button("Help", e -> FrameRensaza.openHelp(getHelpPage() != null ? getHelpPage() : "matchdialogs.html")));
        buttons.add(button("Cancel", e -> closeWindow()));
        JButton ok = button("OK", e -> OK());
        buttons.add(ok);
        // Enter triggers OK.
        getRootPane().setDefaultButton(ok);
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(new JScrollPane(jTableMatch), BorderLayout.CENTER);
        content.add(side, BorderLayout.EAST);
        content.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(content, BorderLayout.CENTER);
        setSize(800, 450);
    }

    private static JButton button(String text, ActionListener action) {
        JButton b = new JButton(text);
        b.addActionListener(action);
        return b;
    }

    /**
     * Sets the model and title, and adds a side-bar button for each action given (a null action
     * leaves its button out).
     */
    void init(AbstractTableModel model, String title, ActionListener exclude, ActionListener delete,
            ActionListener matchAll, ActionListener add, ActionListener select, ActionListener addAll,
            ActionListener read, ActionListener save, ActionListener load) {
        this.model = model;
        setTitle(title);
        jTableMatch.setModel(model);
        // The sorter must be rebuilt for the new model; the old one would still index the previous
        // model.
        refreshSorter();
        // Names and actions are paired by index; this order is the order of the side-bar buttons.
        String[] names = {"Exclude", "Delete", "Match all", "Add", "Select", "Add all", "Read file...", "Save", "Load"};
        ActionListener[] actions = {exclude, delete, matchAll, add, select, addAll, read, save, load};
        for (int i = 0; i < names.length; i++) {
            if (actions[i] != null) {
                addSidebarButton(button(names[i], actions[i]));
            }
        }
    }

    void addSidebarButton(JButton button) {
        jPanelSidebar.add(button);
        jPanelSidebar.revalidate();
    }

    /** Rebuilds the rows (and the sorter over them) after the match data has changed. */
    void refreshSorter() {
        model.fireTableDataChanged();
        // A new sorter is set every time, so any sort the user chose is dropped on each refresh.
        jTableMatch.setRowSorter(new TableRowSorter<>(model));
    }

    /** The selected rows as model indices. */
    List<Integer> getSelectedRows() {
        List<Integer> rows = new ArrayList<>();
        for (int row : jTableMatch.getSelectedRows()) {
            // The table may be sorted, so view rows are turned into model rows before indexing the
            // data.
            rows.add(jTableMatch.convertRowIndexToModel(row));
        }
        return rows;
    }

    /**
     * The item of the one selected row; when not exactly one row is selected, asks for one ("Select
     * one " and what) and gives null.
     */
    <T> T getSelectedOne(List<T> items, String what) {
        if (getSelectedRows().size() != 1) {
            JOptionPane.showMessageDialog(this, "Select one " + what, getTitle(), JOptionPane.WARNING_MESSAGE);
            return null;
        }
        // items is indexed by model row, so it must be in the same order as the table model's
        // rows.
        return items.get(getSelectedRows().get(0));
    }

    /**
     * Shows the database items in a list to choose one from; the item chosen, or null when none was.
     */
    Object chooseFromDatabase(String title, SBdb db, Collection<?> items) {
        // The list dialog is modal, so setVisible blocks until a choice is made or the list is
        // closed.
        DialogList dialog = new DialogList(this, true, title, db, items, true, false);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        return dialog.selection;
    }

    /**
     * Sets the column titles and widths, and the renderers of the match tables' cells: arrows,
     * status-coloured text and depths.
     */
    void setColumns(String[] titles, int[] widths) {
        TableColumnModel columns = jTableMatch.getColumnModel();
        // titles must not be longer than the table has columns, and widths must be at least as
        // long as titles.
        for (int i = 0; i < titles.length; i++) {
            columns.getColumn(i).setHeaderValue(titles[i]);
            columns.getColumn(i).setPreferredWidth(widths[i]);
            if (jTableMatch.getModel().getColumnClass(i) == Boolean.class) {
                // Boolean (arrow) columns are capped at their width so extra space goes to the
                // other columns.
                columns.getColumn(i).setMaxWidth(widths[i]);
            }
        }
        jTableMatch.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
        jTableMatch.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
        jTableMatch.setDefaultRenderer(DoubleStatus.class, new DepthStatusRenderer(2));
        jTableMatch.setDefaultRenderer(Double.class, new DepthRenderer(2));
        // Columns stay in model order, so the titles and widths set above by index keep their
        // places.
        jTableMatch.getTableHeader().setReorderingAllowed(false);
        SB.setTableHeaderBold(jTableMatch);
    }

    /** The items of the selected rows on the database or the workspace side; rows without one are left out. */
    @SuppressWarnings("unchecked")
    <T> List<T> getSelectedItems(MatchData<?> data, boolean fromDatabase) {
        List<T> items = new ArrayList<>();
        for (int row : getSelectedRows()) {
            // data is indexed by model row, which is what getSelectedRows gives.
            Object item = fromDatabase ? data.get(row).getDb() : data.get(row).getWs();
            if (item != null) {
                items.add((T) item);
            }
        }
        return items;
    }

    /**
     * Sets up a dialog of a workspace well's data of one type, matched with the data of the
     * database well it is matched to: Exclude removes the selected items from the workspace,
     * Delete from the database well, Save stores the workspace items the database well lacks.
     */
    void initWellData(AbstractTableModel model, String title, WsWell well, int dataType, String[] titles, int[] widths)
            throws SQLException, SBException {
        this.dataWell = well;
        this.dataType = dataType;
        // Only Exclude, Delete and Save are given; the other side-bar buttons are left out.
        init(model, title + " - " + well.getWellName(), e -> removeWellData(false), e -> removeWellData(true), null, null, null,
                null, null, e -> saveWellData(), null);
        setColumns(titles, widths);
        // The match data is rebuilt before the sorter, so the first rows shown are the well's
        // current ones.
        reloadWellData();
        refreshSorter();
    }

    /**
     * The database well's interpretation of the version the workspace version is matched to
     * (loaded), or null when the well or the version is not matched.
     */
    static WellInterp getDbInterp(WsWell well, InterpHdr hdr) throws SQLException, SBException {
        if (well.getLink() == null || hdr == null || hdr.getLink() == null) {
            return null;
        }
        // Interpretations are loaded before the lookup, and the one found is loaded in turn before
        // it is returned.
        well.getLink().loadInterps();
        WellInterp interp = well.getLink().getAddInterp(hdr.getLink());
        well.getLink().loadInterp(interp);
        return interp;
    }

    /** The match data of a well-data dialog. */
    MatchData<?> getMatchData() {
        // Subclasses that use initWellData override this; with null, removing selected rows would
        // fail.
        return null;
    }

    /** Updates the statuses of the well's data of the type and rebuilds the match data. */
    void reloadWellData() throws SQLException, SBException {
    }

    /** Removes items from the workspace well or from its database well (not committed). */
    void removeItems(Well from, List<Object> items) throws SQLException, SBException, SBPermissionException {
    }

    private void removeWellData(boolean fromDatabase) {
        List<Object> items = getSelectedItems(getMatchData(), fromDatabase);
        // Deleting needs a matched database well and is checked first; Exclude only needs rows
        // selected.
        String msg = fromDatabase && dataWell.getLink() == null ? "No well data - use Exclude to remove from workspace"
                : items.isEmpty() ? "No rows selected" : null;
        if (msg != null) {
            JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Only deleting from the database asks for confirmation; excluding from the workspace does
        // not.
        if (fromDatabase && JOptionPane.showConfirmDialog(this, "Really delete " + items.size() + " item(s) from the database?",
                getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }
        Well from = fromDatabase ? dataWell.getLink() : dataWell;
        try {
            removeItems(from, items);
            // Only the database deletion is committed and announced; a workspace exclusion is left
            // uncommitted.
            if (fromDatabase) {
                from.getDataModel().commit();
                from.setDataChanged();
                from.notifyObservers();
            }
            reloadWellData();
            refreshSorter();
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException ex) {
            // The rollback is on the data model of the well that was being changed; a permission
            // error rolls nothing back.
            from.getDataModel().doRollback();
            FrameRensaza.showStackError("Error " + (fromDatabase ? "deleting" : "excluding"), ex, from.getDataModel());
        }
    }

    /** Save: stores the well's data of the type into its database well, commits, and tells the database well's observers. */
    private void saveWellData() {
        if (dataWell.getLink() == null) {
            JOptionPane.showMessageDialog(this, "The well is not matched to a database well", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // Only the dialog's own data type is stored.
            dataWell.store(Collections.singleton(dataType));
            dataWell.getLink().getDataModel().commit();
            dataWell.getLink().setDataChanged();
            dataWell.getLink().notifyObservers();
            reloadWellData();
            refreshSorter();
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException | IOException ex) {
            dataWell.getLink().getDataModel().doRollback();
            FrameRensaza.showStackError("Error saving data", ex, dataWell.getLink().getDataModel());
        }
    }

    /** OK: marks the dialog confirmed and closes it. */
    void OK() {
        setOK();
    }

    /** Cancel or the window's close button. */
    void closeWindow() {
        dispose();
    }

    void jTableMouseDoubleClick() {
    }

    /** The help page, or null for the general page on match dialogs. */
    String getHelpPage() {
        return null;
    }
}
