/*
 * Shows a dialog that lists each workspace event beside the database event it is linked to, and
 * lets the user create those links. The constructor stores the two SBdb handles and builds the
 * Swing form. Then init copies the workspace events into the table model's list and computes
 * occurrence counts for events that already have a link. The table reads through a TableSorter
 * wrapped around that model, so every handler maps view rows to list indices and rebuilds the
 * sorter after links or rows change. Matching, adding, selecting and loading a source all set
 * links on the events. commitMatches copies the linked events into the workspace when the user
 * leaves through OK, the wizard prompt or the window close.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;

import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Source;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;
import util.table.TableSorter;

/**
 * Dialog for matching workspace events to database events
 */
@SuppressWarnings("serial")
public class DialogMatchEvents extends SBDialog {

    /**
     * Table model for select-events table
     */
    private static class TableModelMatchEvents extends AbstractTableModel {

        // Columns (workspace -> database)
        static final int COL_WS_EVENT = 0;
        /**
         * Indices 0 to 5 describe the workspace event, 6 is the link arrow, and 7 to 13 describe
         * the linked database event. getValueAt, getColumnClass and setUpTable all index by these
         * constants, so they must stay in step with colTitles and colWidths.
         */
        static final int COL_WS_TAXON = 1;
        static final int COL_WS_PAIRED = 2;
        static final int COL_WS_GEN = 3;
        static final int COL_WS_ABR = 4;
        static final int COL_WS_DESC = 5;
        static final int COL_ARROW = 6;
        static final int COL_DB_EVENT = 7;
        static final int COL_DB_TAXON = 8;
        static final int COL_DB_PAIRED = 9;
        static final int COL_DB_GEN = 10;
        static final int COL_DB_ABR = 11;
        static final int COL_DB_DESC = 12;
        static final int COL_DB_OCCS = 13;

        /**
         * Both arrays hold one entry per column constant and are read by position in setUpTable.
         * getColumnCount takes its value from colTitles, so adding a column means extending both
         * arrays and adding a constant.
         */
        static final String[] colTitles = {"Event", "Taxon", "Type", "Flag", "Abr", "Desc", "", "Event", "Taxon", "Type", "Flag", "Abr", "Desc", "Occs"};
        /**
         * These are preferred widths in pixels. The arrow column's value is also applied as its
         * maximum width, so that column stays 16 pixels wide.
         */
        static final int[] colWidths = {100, 60, 30, 20, 20, 50, 16, 100, 60, 30, 20, 20, 50, 30};

        /**
         * Rows are kept in model order, and init replaces this list with a copy of the workspace
         * events. The right-hand side of each row is read from the event's link whenever a cell is
         * drawn. Setting a link therefore needs only a table refresh, not a change to this list.
         */
        LinkedList<SBEvent> data = new LinkedList<>();

        @Override
        public int getRowCount() {
            return data.size();
        }

        @Override
        public int getColumnCount() {
            return colTitles.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Pull out the event
            SBEvent ws = data.get(rowIndex);
            // Every database column is derived from the workspace event's link. A row with no link
            // shows empty strings or nulls on the right and the unlinked arrow.
            SBEvent db = ws != null ? ws.getLink() : null;

            // Any exception from an accessor is printed, and its message is returned as the cell
            // value. One failing event then shows text in its cell instead of breaking the table
            // paint.
            try {
                switch (columnIndex) {
                    case COL_WS_EVENT:
                        return ws != null ? new StringStatus(ws.getDictionaryName(), ws.getStatus()) : null;
                    case COL_WS_TAXON:
                        // The taxon cell has its own status: it becomes STORED only when the
                        // workspace taxon has a database link. For example, an event whose status
                        // is STORED but whose taxon has no link shows a STORED name cell beside a
                        // NOTSTORED taxon cell.
                        Color status = SBEvent.NOTSTORED;

                        if (ws != null && ws.getTaxon() != null) {
                            if (ws.getTaxon().getLink() != null) {
                                status = SBEvent.STORED;
                            }
                        } else {
                            status = SBEvent.STORED;
                        }
                        return ws != null && ws.getTaxon() != null ? new StringStatus(ws.getTaxon().toString(), status) : null;
                    case COL_WS_PAIRED:
                        // The type, flag, abbreviation and description cells reuse the event's own
                        // status, so they render the same way as the event name.
                        return ws != null ? new StringStatus(ws.isSingle() ? "Single" : "Paired", ws.getStatus()) : null;
                    case COL_WS_GEN:
                        return ws != null ? new StringStatus(ws.isGenerate() ? "Yes" : "No", ws.getStatus()) : null;
                    case COL_WS_ABR:
                        // A null abbreviation or description becomes an empty string, so the
                        // status renderer always receives text.
                        return ws != null ? new StringStatus(ws.getAbr() != null ? ws.getAbr() : "", ws.getStatus()) : null;
                    case COL_WS_DESC:
                        return ws != null ? new StringStatus(ws.getEvDesc() != null ? ws.getEvDesc() : "", ws.getStatus()) : null;
                    case COL_ARROW:
                        // The arrow shows as linked only when a database link exists and the
                        // workspace event's own status is STORED. A link on an event with any
                        // other status still shows the unlinked arrow.
                        return ws != null && db != null && ws.getStatus() == SBEvent.STORED ? TableModelSB.linked : TableModelSB.unlinked;
                    case COL_DB_EVENT:
                        // The right-hand columns return plain values, which getColumnClass reports
                        // as String, so they use the table's default rendering rather than the
                        // status renderer.
                        return db != null ? db.getDictionaryName() : null;
                    case COL_DB_TAXON:
                        return db != null && db.getTaxon() != null ? db.getTaxon().toString() : "";
                    case COL_DB_PAIRED:
                        return db != null ? db.isSingle() ? "Single" : "Paired" : "";
                    case COL_DB_GEN:
                        return db != null ? db.isGenerate() ? "Yes" : "No" : "";
                    case COL_DB_ABR:
                        return db != null ? db.getAbr() != null ? db.getAbr() : "" : "";
                    case COL_DB_DESC:
                        return db != null ? db.getEvDesc() : null;
                    case COL_DB_OCCS:
                        // The occurrence count is read with false here on every repaint, whereas
                        // init calls the same method with true once for each linked event when the
                        // dialog opens.
                        return db != null ? db.getNoccs(false) : null;
                    default:
                        return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
        }

        /**
         * StringStatus for the six left columns selects the status renderer installed in
         * setUpTable. Boolean for the arrow column selects ArrowCellRenderer, and every other
         * column, including the occurrence count, falls back to String.
         */
        @Override
        public Class getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case COL_WS_EVENT: // data on left side
                case COL_WS_TAXON:
                case COL_WS_PAIRED:
                case COL_WS_GEN:
                case COL_WS_ABR:
                case COL_WS_DESC:
                    return StringStatus.class;
                case COL_ARROW: // Arrow column
                    return Boolean.class;
            }
            return String.class;
        }

        /**
         * Initialize the table column headers
         *
         * @param table
         */
        void setUpTable(JTable table) {
            SB.setTableHeaderBold(table);
            // The header's column model already exists because initComponents has set the table's
            // model before init calls this method. Titles and widths are assigned by position, so
            // column i must be model column i.
            TableColumnModel columnModel = table.getTableHeader().getColumnModel();
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                columnModel.getColumn(i).setHeaderValue(colTitles[i]);
                columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
            }
            // Capping the arrow column at its preferred width keeps it from widening when the
            // table is resized.
            columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);
            table.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer()); // different rendering if linked or not linked
            table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
            // Columns cannot be dragged, which keeps each visual position equal to the model
            // column constants used above.
            table.getTableHeader().setReorderingAllowed(false);
        }
    }

    /**
     * The table displays the sorter, not this model. Every selected view row must therefore go
     * through sorter.getIndexOf before it can index model.data, and back through getRowOf to
     * select a row.
     */
    private final TableModelMatchEvents model = new TableModelMatchEvents();
    private final TableSorter sorter = new TableSorter(model);

    // Local objects
    private Image backgroundImage;
    /**
     * ws is the workspace store: its events fill the table, deletions go to it, and commitMatches
     * copies linked events into it.
     */
    private final SBdb ws;
    /**
     * db is the database store: links are searched in it, new events are added and committed to
     * it, and error reports are passed it.
     */
    private final SBdb db;
    /**
     * source stays null until loadSource gets a selection. Once set, each manual selection is also
     * stored as a match under it.
     */
    private Source source;
    /**
     * When true, the OK button reads Continue, OK warns about unmatched events, and closing the
     * window asks for confirmation.
     */
    private final boolean inWizard; // indicates the dialog is part of a wizard

    // Components    <editor-fold desc=" Component objects ">
    private JButton jButtonAdd;
    private JButton jButtonAddAll;
    private JButton jButtonAddSelected;
    private JButton jButtonExclude;
    private JButton jButtonHelp;
    private JButton jButtonLoad;
    private JButton jButtonMatchAll;
    private JButton jButtonOK;
    private JButton jButtonSelectEvent;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JTable jTableMatchEvents;
    private JTextField jTextFieldSource;
// </editor-fold>    // End components

    /**
     * Creates new form DialogMatchEvents
     *
     * @param parent
     * @param modal
     * @param ws
     * @param db
     * @param inWizard indicates if the dialog is part of a series of dialogs
     * @throws java.sql.SQLException
     * @throws util.SBException
     */
    public DialogMatchEvents(java.awt.Frame parent, boolean modal, SBdb ws, SBdb db, boolean inWizard) throws SQLException, SBException {
        super(parent, modal);
        this.db = db;
        this.ws = ws;
        this.inWizard = inWizard;

        // The form must be built first, because init sets the OK label and configures
        // jTableMatchEvents, and both exist only after initComponents.
        initComponents();
        init();
    }

    /**
     * Sets up the table, loads the workspace events and the background image
     */
    private void init() throws SQLException, SBException {
        // initialize the dialog
        setTitle("Match Events ");

        // The label tells the user whether OK advances the wizard or simply closes the dialog.
        if (inWizard) {
            jButtonOK.setText("Continue");
        } else {
            jButtonOK.setText("Close");
        }

        model.setUpTable(jTableMatchEvents);
        // The header mouse listener lets the user sort by clicking a column header. The list is
        // then replaced wholesale on the next line.
        sorter.addMouseListenerToHeaderInTable(jTableMatchEvents);
        // A new LinkedList holds the same event objects. Removing rows here leaves the collection
        // returned by ws alone, while links set on the events are visible through both.
        model.data = new LinkedList<>(ws.getSBEvents(false)); // add copy of all sb events
        // force create occurrences count
        for (SBEvent event : model.data) {
            // Only events that already have a database link get their occurrence count computed,
            // so the Occs column has a value for them on first display.
            if (event.getLink() != null) {
                event.getLink().getNoccs(true);
            }
        }

        // populate the table
        sorter.fireTableDataChanged();
        // The sorter's indexes are rebuilt after the list was replaced, so view rows map onto the
        // new list rather than the empty initial one.
        sorter.reallocateIndexes();

        // get images
        backgroundImage = DialogMatch.getBackgroundImage();
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify
     * this code. The content of this method is always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The main panel first paints normally and then draws backgroundImage scaled to the
        // panel's current width and height. Its child components are painted afterwards, on top of
        // the image.
        jPanel1 = new JPanel()
        {
            @Override
            protected void paintComponent(Graphics g)
            {
                super.paintComponent(g);
                g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
            }
        };
        jScrollPane1 = new JScrollPane();
        jTableMatchEvents = new JTable();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jButtonOK = new JButton();
        jButtonExclude = new JButton();
        jButtonMatchAll = new JButton();
        jButtonAdd = new JButton();
        jButtonAddAll = new JButton();
        jButtonAddSelected = new JButton();
        jButtonSelectEvent = new JButton();
        jButtonHelp = new JButton();
        jPanel2 = new JPanel();
        jButtonLoad = new JButton();
        jTextFieldSource = new JTextField();

        // The window does nothing on close by itself. The close box instead runs
        // formWindowClosing, which can ask for confirmation and commits the matches before
        // disposing.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(800, 500));
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jPanel1.setMinimumSize(new java.awt.Dimension(400, 300));

        jTableMatchEvents.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // The table is given the sorter as its model, so header clicks reorder rows without
        // touching model.data.
        jTableMatchEvents.setModel(sorter);
        // A double click anywhere in the table runs the same handler as the Select button.
        jTableMatchEvents.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableMatchEventsMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableMatchEvents);

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD, jLabel1.getFont().getSize() + 2));
        // White text is used for the left label, which sits over the background image.
        jLabel1.setForeground(new java.awt.Color(255, 255, 255));
        jLabel1.setText("Workspace...");

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | java.awt.Font.BOLD, jLabel2.getFont().getSize() + 2));
        jLabel2.setText("...Database");

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonExclude.setText("Exclude");
        jButtonExclude.setToolTipText("Exclude selected events from workspace");
        jButtonExclude.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonExcludeActionPerformed(evt);
            }
        });

        jButtonMatchAll.setText("Match all");
        jButtonMatchAll.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMatchAllActionPerformed(evt);
            }
        });

        jButtonAdd.setText("Add...");
        jButtonAdd.setToolTipText("Add selected event to dictionary via dialog");
        jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });

        jButtonAddAll.setText("Add all");
        jButtonAddAll.setToolTipText("Add all unmatched events to the event dictionary");
        jButtonAddAll.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddAllActionPerformed(evt);
            }
        });

        jButtonAddSelected.setText("Add selected");
        jButtonAddSelected.setToolTipText("Add selected unmatched events to the event dictionary");
        jButtonAddSelected.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonAddSelected.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddSelectedActionPerformed(evt);
            }
        });

        jButtonSelectEvent.setText("Select...");
        jButtonSelectEvent.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectEventActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jPanel2.setBorder(BorderFactory.createTitledBorder("Data Source"));

        jButtonLoad.setText("Load...");
        jButtonLoad.setToolTipText("<html>Select a location for a text file which will store matches,<br>\nor select a previous match file to load matches.</html>");
        jButtonLoad.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonLoadActionPerformed(evt);
            }
        });

        jTextFieldSource.setEditable(false);
        jTextFieldSource.setBackground(new java.awt.Color(255, 255, 204));
        jTextFieldSource.setText("<none>");
        jTextFieldSource.setToolTipText("");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonLoad))
                    .addComponent(jTextFieldSource))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTextFieldSource, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonLoad)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel2))
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 667, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel2, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonHelp, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jButtonAddAll, GroupLayout.DEFAULT_SIZE, 83, Short.MAX_VALUE)
                        .addComponent(jButtonAdd, GroupLayout.DEFAULT_SIZE, 83, Short.MAX_VALUE)
                        .addComponent(jButtonSelectEvent, GroupLayout.DEFAULT_SIZE, 83, Short.MAX_VALUE)
                        .addComponent(jButtonAddSelected, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonMatchAll, GroupLayout.DEFAULT_SIZE, 99, Short.MAX_VALUE)
                        .addComponent(jButtonExclude, GroupLayout.DEFAULT_SIZE, 99, Short.MAX_VALUE))
                    .addComponent(jButtonOK, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // The six action buttons are forced to one common width, and the next call does the same
        // for Help and OK.
        jPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonAdd, jButtonAddAll, jButtonAddSelected, jButtonExclude, jButtonMatchAll, jButtonSelectEvent});

        jPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonHelp, jButtonOK});

        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2))
                .addGap(11, 11, 11)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jButtonMatchAll)
                        .addGap(4, 4, 4)
                        .addComponent(jButtonExclude)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonSelectEvent)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonAdd)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonAddAll)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonAddSelected)
                        .addGap(18, 18, 18)
                        .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonHelp)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonOK))
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 428, Short.MAX_VALUE))
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // pack sizes the dialog to the layout's preferred sizes, subject to the 800 by 500 minimum
        // set above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed

        // Outside wizard mode, or when every event has a link, the code falls through to commit
        // and setOK with no prompt.
        if (inWizard) {
            // Warn about unmatched events
            boolean hasUnmatched = false;
            for (SBEvent event : model.data) {
                if (event.getLink() == null) {
                    hasUnmatched = true;
                    break;
                }
            }

            // The three custom options map by position to YES, NO and CANCEL. Closing the prompt
            // returns a value handled by the default case, which leaves the dialog open.
            if (hasUnmatched) {
                String msg = "\nThere are unmatched events. They will be excluded from wells and composite standards if you continue.";
                Object[] options = {"Continue (exclude occurrences)", "Close (exit guided import)", "Cancel"};
                int opt = JOptionPane.showOptionDialog(this, msg, getTitle(),
                        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                        options, null);
                switch (opt) {
                    case JOptionPane.YES_OPTION:
                        try {
                            // If excluding fails, the error is shown and the method returns
                            // without committing, so the dialog stays open.
                            excludeUnmatched();
                        } catch (SQLException | SBException | SBPermissionException sql) {
                            StackError.showStackError("Error", sql);
                            return;
                        }
                        // Committing after the exclusion copies only the events that remain, all
                        // of which are linked.
                        commitMatches();
                        setOK();
                        return;
                    // Close commits the links made so far, keeps the unmatched events, and ends
                    // with dispose rather than setOK.
                    case JOptionPane.NO_OPTION:
                        // Exit dialog and wizard without excluding
                        commitMatches();
                        dispose();
                        return;
                    default:
                        return;
                }
            }
        }

        // Reached outside wizard mode or when no event is unmatched.
        commitMatches();
        setOK();
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Copies linked events to the Workspace
     */
    private void commitMatches() {
        // Each linked event is copied into the workspace by its ID, and unlinked events are
        // skipped. The method is called on the OK paths and on window close.
        for (SBEvent event : model.data) {
            if (event.getLink() != null) {
                ws.copyLinkedEvent(event.getEvID());
            }
        }
    }

    /**
     * Excludes un-matched events from all workspace wells and deletes from the workspace
     *
     * Needed for situations like guided import
     *
     * @throws SQLException
     * @throws SBPermissionException
     * @throws SBException
     */
    private void excludeUnmatched() throws SQLException, SBPermissionException, SBException {
        // The loop walks the workspace's own event collection rather than model.data. Each
        // unlinked event is deleted from the workspace and removed from the table list. The
        // finally block rebuilds the sorter's indexes even if a deletion throws, so the view stays
        // mapped to whatever the list now holds.
        try {
            // We need to exclude from wells and composite standards
            for (SBEvent event : ws.getEvents()) {
                if (event.getLink() == null) {
                    ws.deleteSBEvent(event);
                    model.data.remove(event);
                }
            }
        } finally {
            sorter.reallocateIndexes();
        }
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // In wizard mode, answering anything other than Yes leaves the dialog open and commits
        // nothing.
        if (inWizard) {
            int opt = JOptionPane.showConfirmDialog(this, "Exit guided import?", getTitle(), JOptionPane.YES_NO_OPTION);
            if (opt != JOptionPane.YES_OPTION) {
                return;
            }
        }
        // save before exiting
        commitMatches();
        dispose();
    }//GEN-LAST:event_formWindowClosing

    private void jButtonExcludeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonExcludeActionPerformed
        // An empty selection is reported and nothing is changed.
        if (jTableMatchEvents.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "No events selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        int[] selected = jTableMatchEvents.getSelectedRows();

        // Build list of events to remove
        LinkedList<SBEvent> toRemove = new LinkedList<>();
        // Selected view rows are first turned into event objects through the sorter. Removing
        // items from model.data shifts later indices, so resolving all rows before any removal
        // keeps every lookup against the unchanged list.
        for (int i : selected) {
            SBEvent event = model.data.get(sorter.getIndexOf(i));
            if (event != null) {
                toRemove.add(event);
            }
        }

        // The message adapts to the count: one selected event reads "this event", while three read
        // "these 3 events".
        int opt = JOptionPane.showConfirmDialog(this,
                "Are you sure you want to exclude " + (toRemove.size() > 1 ? "these " + toRemove.size() + " events" : "this event") + "?\n"
                + "They will be immediately removed from all workspace wells and composite standards.",
                "Exclude Events", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (opt != JOptionPane.YES_OPTION) {
            return;
        }

        // A failure stops at the failing event; the events before it are already deleted and
        // removed. The error is shown, and the sorter is still rebuilt and refreshed below.
        try {
            // Remove the events
            for (SBEvent event : toRemove) {
                ws.deleteSBEvent(event);
                model.data.remove(event);
            }
        } catch (SQLException | SBException | SBPermissionException e) {
            StackError.showStackError("Error", e);
        }
        sorter.reallocateIndexes();

        sorter.fireTableDataChanged();
    }//GEN-LAST:event_jButtonExcludeActionPerformed

    private void jButtonMatchAllActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonMatchAllActionPerformed
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // Set when any event was matched only under a different type, so the note below is
            // shown once rather than once per event.
            boolean switchedType = false;
            for (SBEvent event : model.data) {
                // The findlink() will try to match event type first
                if (event.getLink() == null) {
                    // Only unlinked events are searched, so links made earlier, by hand or by a
                    // loaded source, are kept.
                    event.findLink(db);
                    // If we didn't find the event, try to find it for other types
                    if (event.getLink() == null && event.findLinkAnyType(db)) {
                        // A match under another type changes the workspace event's type in its
                        // wells and composite standards to the database type, through
                        // updateWellCsEventType.
                        switchedType = true;
                        // Set workspace well event types to database
                        ws.updateWellCsEventType(event);
                    }
                }
            }

            if (switchedType) {
                JOptionPane.showMessageDialog(this, "Note: Some event types in the workspace have been changed to match the database event types.");
            }

        } catch (SBException e) {
            FrameRensaza.showStackError("Error", e, db);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }

        // The sorter is rebuilt, sorted and refreshed after the loop because links change what
        // several columns display.
        sorter.reallocateIndexes();
        sorter.sort(null);
        sorter.fireTableDataChanged();
        this.setCursor(Cursor.getDefaultCursor());
    }//GEN-LAST:event_jButtonMatchAllActionPerformed

    private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed
        // Pick one item at a time to add to db
        if (jTableMatchEvents.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one event in the table to add", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        SBEvent event = model.data.get(sorter.getIndexOf(jTableMatchEvents.getSelectedRow()));
        // The modal DialogEvent is given the database and the workspace event. A non-null sbEvent
        // after it closes becomes the event's link, and a null sbEvent leaves the row untouched.
        DialogEvent dialog = new DialogEvent(this, true, db, event);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.sbEvent != null) {
            event.setLink(dialog.sbEvent);
            sorter.reallocateIndexes();
            sorter.sort(this);
            sorter.fireTableDataChanged();
            // After sorting, the event's view row can differ from its model index. For example, an
            // event at list index 4 may now be view row 0, so the index is taken from the list and
            // converted with getRowOf before reselecting.
            int index = model.data.indexOf(event); // sorter index isn't valid until resort! (we want to select this item)
            index = sorter.getRowOf(index);
            jTableMatchEvents.setRowSelectionInterval(index, index); // Select the event we just added
        }
    }//GEN-LAST:event_jButtonAddActionPerformed

    private void jButtonAddAllActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddAllActionPerformed
        // This will take all unlinked events and add them to the database
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // The whole list is processed; each event first gets a normal type-matching search,
            // and a new database event is created only if that search finds nothing.
            for (SBEvent event : model.data) {
                if (event.getLink() == null) {
                    event.findLink(db);
                }
                // If we didn't find the event, add it
                if (event.getLink() == null) {
                    // The new database event copies the workspace event's name, single or paired
                    // flag and description.
                    SBEvent.Builder builder = new SBEvent.Builder()
                            .name(event.getName())
                            .isSingle(event.isSingle())
                            .desc(event.getEvDesc());

                    boolean generate = event.isGenerate();
                    String taxonName;
                    // With a workspace taxon, its database link becomes the new event's taxon and
                    // the taxon's short string is passed as the taxon name. The event keeps its
                    // own generate flag.
                    if (event.getTaxon() != null) {
                        builder.taxon(event.getTaxon().getLink());
                        taxonName = event.getTaxon().toString(false, false, false);
                    } else {
                        // Use the event name to infer the taxon name if possible
                        taxonName = event.getName();
                        generate = true;
                        if (taxonName.indexOf('*') > 0 && taxonName.lastIndexOf('*') > taxonName.indexOf('*')) {
                            taxonName = taxonName.substring(0, taxonName.indexOf('*'));
                            generate = false;
                        } else if (taxonName.indexOf('[') > 0) {
                            taxonName = taxonName.substring(0, taxonName.indexOf('[')).trim();
                            generate = false;
                        }
                    }
                    builder.isGenerate(generate);

                    // addSBEvent returns the new database event, which becomes this event's link.
                    event.setLink(db.addSBEvent(builder, taxonName)); // create link to new db event

                    // Committing per event means events added before a later failure remain
                    // stored.
                    db.commit();
                }
            }
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), "Permission Error", JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }

        // Update sorter indices
        sorter.reallocateIndexes();
        sorter.sort(this);
        sorter.fireTableDataChanged();
        this.setCursor(Cursor.getDefaultCursor());
    }//GEN-LAST:event_jButtonAddAllActionPerformed

    private void jButtonAddSelectedActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddSelectedActionPerformed
        // These are view rows, and each is turned into a list index through the sorter inside the
        // loop. The list is not changed in the loop, so every mapping stays valid.
        int[] selection = jTableMatchEvents.getSelectedRows();
        if (selection.length == 0) {
            JOptionPane.showMessageDialog(this, "No rows selected", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            for (int i = 0; i < selection.length; i++) {
                // Each selected event goes through the same search-then-create steps as Add all,
                // including the taxon name rules from the event name.
                SBEvent event = model.data.get(sorter.getIndexOf(selection[i]));
                if (event.getLink() == null) {
                    event.findLink(db);
                }
                // If we didn't find the event, add it
                if (event.getLink() == null) {
                    SBEvent.Builder builder = new SBEvent.Builder()
                            .name(event.getName())
                            .isSingle(event.isSingle())
                            .desc(event.getEvDesc());

                    boolean generate = event.isGenerate();
                    String taxonName;
                    if (event.getTaxon() != null) {
                        builder.taxon(event.getTaxon().getLink());
                        taxonName = event.getTaxon().toString(false, false, false);
                    } else {
                        // Use the event name to infer the taxon name if possible
                        taxonName = event.getName();
                        generate = true;
                        if (taxonName.indexOf('*') > 0 && taxonName.lastIndexOf('*') > taxonName.indexOf('*')) {
                            taxonName = taxonName.substring(0, taxonName.indexOf('*'));
                            generate = false;
                        } else if (taxonName.indexOf('[') > 0) {
                            taxonName = taxonName.substring(0, taxonName.indexOf('[')).trim();
                            generate = false;
                        }
                    }
                    builder.isGenerate(generate);

                    // The created event is linked to this row, and the commit after it keeps it if
                    // a later selected row fails.
                    event.setLink(db.addSBEvent(builder, taxonName)); // create link to new db event

                    db.commit();
                }
            }
        } catch (SBPermissionException pe) {
            // Error handling matches Add all: a permission problem is a warning, and an SQL error
            // rolls back the current uncommitted work.
            JOptionPane.showMessageDialog(this, pe.getMessage(), "Permission Error", JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }

        // Update sorter indices
        sorter.reallocateIndexes();
        // Sorting and refreshing afterwards makes the new links visible, and the rows may move.
        sorter.sort(this);
        sorter.fireTableDataChanged();
        this.setCursor(Cursor.getDefaultCursor());
    }//GEN-LAST:event_jButtonAddSelectedActionPerformed

    private void jButtonSelectEventActionPerformed(java.awt.event.ActionEvent evt) {
        // Selecting a match needs exactly one row, and this handler also serves double clicks.
        if (jTableMatchEvents.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one event in the table to add", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        SBEvent event = model.data.get(sorter.getIndexOf(jTableMatchEvents.getSelectedRow()));

        try {
            // The modal selection dialog receives the current link and the event name. A null
            // selection after it closes means no change.
            DialogSelectEvent dialog = new DialogSelectEvent(this, true, db, event.getLink(), event.getName());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null) {
                event.setLink(dialog.selection);
                sorter.reallocateIndexes();
                sorter.sort(this);
                sorter.fireTableDataChanged();
                // The list index is converted to the new view row after sorting so that the
                // changed event stays selected.
                int index = model.data.indexOf(event); // sorter index isn't valid until resort! (we want to select this item)
                index = sorter.getRowOf(index);
                jTableMatchEvents.setRowSelectionInterval(index, index); // Select the event we just added
                // Store the match if there is a Source object
                if (this.source != null) {
                    source.storeMatch(db, event);
                    db.commit();
                }
            }

        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error: ", sql, db);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    private void jTableMatchEventsMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableMatchEventsMouseClicked
        // Only double clicks act; single clicks just change the selection. The event argument is
        // passed as null because the handler does not read it.
        if (evt.getClickCount() > 1) {
            jButtonSelectEventActionPerformed(null);
        }
    }//GEN-LAST:event_jTableMatchEventsMouseClicked

    /**
     * Opens the help page for this dialog.
     */
    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        // open help page
        FrameRensaza.openHelp("dialogmatchevents.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    /**
     * Delegates to loadSource, which both picks a source and applies its stored matches.
     */
    private void jButtonLoadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonLoadActionPerformed
        // Load match file button
        loadSource();

    }//GEN-LAST:event_jButtonLoadActionPerformed

    /**
     * Allow user to pick a Source to link matches to
     */
    private void loadSource() {
        DialogSource dialog;
        // If the source dialog cannot be built, the error is shown and any source loaded earlier
        // stays in effect.
        try {
            dialog = new DialogSource(this, true, db);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("Could not load sources", sql, db);
            return;
        }
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // Cancelling the picker keeps the previous source. In that case its matches are applied
        // again below, and with none loaded the method returns.
        if (dialog.selection != null) {
            this.source = dialog.selection;
            jTextFieldSource.setText(source.getID() + "," + source.getName());
        }
        if (this.source == null) {
            return;
        }
        try {
            // The source sets links on the table's events from its stored matches. The table is
            // then rebuilt and refreshed but not re-sorted, unlike the other handlers.
            source.matchEvents(db, this.model.data);
            sorter.reallocateIndexes();
            sorter.fireTableDataChanged();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }
}
