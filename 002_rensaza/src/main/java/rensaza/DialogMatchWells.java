/*
 * Shows a dialog that pairs each well loaded in the workspace database ws with a well in the main
 * database db. The inner table model reads straight from ws on every call and shows the workspace
 * well's file, name and code, an arrow cell that is true when a link exists, and the linked
 * database well's name and code. Buttons link wells automatically, by picking a database well, or
 * by adding workspace wells to db, and they can also clear links. Each well's link is recorded
 * when the dialog opens, so Cancel or closing the window puts those links back by position. OK
 * first removes unlinked wells from the workspace if the user agrees, then calls setOK.
 */
package rensaza;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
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
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import rensaza.table.ArrowCellRenderer;
import rensaza.table.ColumnSortResetHandler;

import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Well;
import model2_1.WsWell;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SB;
import util.SBException;
import util.exception.StackError;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

public class DialogMatchWells extends SBDialog 
{    
    /**
     * Column headers, kept in the same order as the COL_* indices and colWidths; the first three
     * describe the workspace well, index 3 is the untitled arrow column, and the last two describe
     * the linked database well.
     */
    static String[] colTitle = {"File", "Name", "Code", "", "Name", "Code"};
    /**
     * Preferred pixel widths, one for each entry of colTitle; entry 3 is the narrow arrow column.
     */
    static int[] colWidths = {80, 60, 60, 16, 60, 60};

    /**
     * Keeps no rows of its own: every call reads ws, so row numbers here are model indices in ws
     * well order, and handlers must convert sorted view rows with convertRowIndexToModel before
     * calling getWellAt.
     */
    private class WellsTableModel extends AbstractTableModel {
        /**
         * Column indices; each must equal the position of its title in colTitle.
         */
        static final int COL_WS_FILE = 0;
        static final int COL_WS_NAME=1;
        static final int COL_WS_CODE=2;
        static final int COL_ARROW = 3;
        static final int COL_DB_NAME = 4;
        static final int COL_DB_CODE = 5;

        public int getColumnCount() {
            return colTitle.length;
        }

        public int getRowCount() {
            // A null ws yields an empty table instead of a NullPointerException.
            return ws == null? 0: ws.getnLoadedWells();
        }

        /**
         * Builds each cell from the workspace well at this row and its link; a RuntimeException is
         * printed and the cell shown blank, so one bad well does not stop the rest of the table
         * from painting.
         */
        public Object getValueAt(final int row, final int col) {
            try {
                WsWell well = (WsWell) ws.getWellAt(row);
                // A row with no well at this index shows blank text in every column.
                if (well == null) return "";
                Well link = well.getLink();
                switch (col) {
                    case COL_WS_FILE:
                        // With a file name, the text carries the header status; with no file name,
                        // the cell still gets a StringStatus, using empty text and the well's own
                        // status, so the status renderer always receives the same type.
                        return well.fileName != null && !well.fileName.isEmpty()? 
                                new StringStatus(well.fileName, well.getHeader().getStatus()): new StringStatus("", well.getStatus());
                    case COL_WS_NAME:
                        return new StringStatus(well.getWellName(), well.getHeader().getStatus());
                    case COL_ARROW:
                        // A Boolean link flag, drawn by the ArrowCellRenderer registered for
                        // Boolean.class.
                        return link != null;
                    case COL_WS_CODE:
                        return new StringStatus(well.getWellCode(), well.getHeader().getStatus());
                    case COL_DB_NAME:
                        // Database columns are plain strings and stay blank while the well has no
                        // link.
                        return link != null? link.getWellName(): "";
                    case COL_DB_CODE:
                        return link != null? link.getWellCode() : "";
                }
                // Any column index without a case falls through to blank text.
                return "";
            } catch (RuntimeException ex) {
                ex.printStackTrace();
                return "";
            }
        }

        /**
         * These classes must agree with the values getValueAt returns, because setupTable picks
         * renderers by column class; changing one without the other breaks the renderer choice for
         * that column.
         */
        @Override
        public Class getColumnClass(int c) {
            switch (c) {
                case COL_WS_FILE:
                case COL_WS_NAME:
                case COL_WS_CODE:
                    return StringStatus.class;
                case COL_ARROW:
                    return Boolean.class;
                case COL_DB_NAME:
                case COL_DB_CODE:
                    return String.class;
                default:
                    return Object.class;
            }
        }

        /**
         * Must run after the table's model is set, since it looks up columns in the column model
         * built from this model. The header values replace the default names that
         * AbstractTableModel would give the columns.
         */
        void setupTable(JTable jTableWells) {
            for (int i = 0; i < DialogMatchWells.colTitle.length; i++) {
                jTableWells.getColumnModel().getColumn(i).setHeaderValue(DialogMatchWells.colTitle[i]);
                jTableWells.getColumnModel().getColumn(i).setPreferredWidth(DialogMatchWells.colWidths[i]);
            }
            // Caps the arrow column at the width stored at index 3 of
            // TableModelMatchSamples.colWidths, so resizing cannot widen it.
            jTableWells.getColumnModel().getColumn(WellsTableModel.COL_ARROW).setMaxWidth(TableModelMatchSamples.colWidths[3]);

            // The renderers are keyed by the classes returned from getColumnClass, so the three
            // workspace columns show their status and the arrow column shows the link flag.
            jTableWells.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
            jTableWells.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());

            SB.setTableHeaderBold(jTableWells);
        }
    }

    /**
     * One model instance is shared by the table and its row sorter.
     */
    private final WellsTableModel model = new WellsTableModel();
    /**
     * Database that supplies link targets and receives wells added by this dialog.
     */
    private final SBdb db;
    /**
     * Workspace whose wells are listed and changed; OK can remove wells from it.
     */
    private final SBdb ws;
    private final Image backgroundImage;
    /**
     * Link of each workspace well when the dialog opened, stored in ws iteration order; Cancel
     * restores them by the same position.
     */
    private final LinkedList<Well> links = new LinkedList<>();
    private JButton jButton3;
    private JButton jButtonAddAll;
    private JButton jButtonAddEdit;
    private JButton jButtonCancel;
    private JButton jButtonHelp;
    private JButton jButtonMatchAll;
    private JButton jButtonOK;
    private JButton jButtonSelect;
    private JButton jButtonSelectMaster;
    private JButton jButtonUnmatch;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JTable jTableWells;
    
    /** Creates new form DialogMatchWells */
    public DialogMatchWells(final java.awt.Frame parent, final boolean modal, final SBdb ws, final SBdb db) throws SQLException, SBException {
        super(parent, modal);
        this.ws = ws;
        this.db = db;
        // Image that the main panel stretches over its whole area when it paints.
        backgroundImage = DialogMatch.getBackgroundImage();
        // initComponents must come first, since init uses the table and buttons that it creates.
        initComponents();
        init();
    }

    private void init() throws SQLException, SBException {
        setTitle("Match Wells");
        getRootPane().setDefaultButton(jButtonOK);
        this.model.setupTable(jTableWells);
        // Makes the table re-read its row count and cells after the setup.
        model.fireTableDataChanged();
        // With a single well the row is selected at once, so Select and Add/Edit work without a
        // click.
        if (ws.getnLoadedWells() == 1) jTableWells.setRowSelectionInterval(0,0);
        jTableWells.getTableHeader().setReorderingAllowed(false);
        // Once a sorter is set, view rows can differ from model rows, which is why every handler
        // converts selected rows before looking up wells.
        TableRowSorter<WellsTableModel> sorter = new TableRowSorter<>(model);
        jTableWells.setRowSorter(sorter);
        new ColumnSortResetHandler(jTableWells).attach();
        Iterator it = ws.getWellIterator();
        while (it.hasNext()) {
            WsWell well = (WsWell) it.next();
            // Null links are stored too, so each position in links keeps matching the same well in
            // iteration order.
            links.add(well.getLink());
        }
        // Hidden, because its handler only reports that the feature is not implemented.
        jButtonSelectMaster.setVisible(false);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jButton3 = new JButton();
        jLabel2 = new JLabel();
        // Panel that draws the background image over its full size on every paint.
        jPanel1 = new JPanel() {

            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                // Drawn after super.paintComponent, so the image covers the default fill and is
                // rescaled whenever the panel is resized.
                g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
            }
        }
        ;
        jScrollPane1 = new JScrollPane();
        jTableWells = new JTable();
        jLabel3 = new JLabel();
        jLabel1 = new JLabel();
        jButtonMatchAll = new JButton();
        jButtonSelect = new JButton();
        jButtonSelectMaster = new JButton();
        jButtonAddEdit = new JButton();
        jButtonAddAll = new JButton();
        jSeparator1 = new JSeparator();
        jButtonUnmatch = new JButton();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();
        jButtonHelp = new JButton();

        jButton3.setText("jButton3");

        jLabel2.setText("jLabel2");

        // Closing the window disposes the dialog, but the listener below first runs the Cancel
        // logic, so closing restores the links just as Cancel does.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(450, 350));
        setModal(true);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jScrollPane1.setViewportBorder(BorderFactory.createLineBorder(new Color(255, 255, 255)));

        jTableWells.setModel(model);
        // A double click on a row opens the same selection dialog as the Select button.
        jTableWells.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTableWellsMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableWells);

        // Bold and two points larger than the default font; white text so it stands out on the
        // background image.
        jLabel3.setFont(jLabel3.getFont().deriveFont(jLabel3.getFont().getStyle() | Font.BOLD, jLabel3.getFont().getSize()+2));
        jLabel3.setForeground(new Color(255, 255, 255));
        jLabel3.setText("Workspace...");

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | Font.BOLD, jLabel1.getFont().getSize()+2));
        jLabel1.setText("...Database");

        jButtonMatchAll.setText("Match all");
        jButtonMatchAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonMatchAllActionPerformed(evt);
            }
        });

        jButtonSelect.setText("Select...");
        jButtonSelect.setToolTipText("Select a well from database to match to selected well");
        jButtonSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSelectActionPerformed(evt);
            }
        });

        jButtonSelectMaster.setText(" Select master...");
        jButtonSelectMaster.setEnabled(false);
        jButtonSelectMaster.setMargin(new Insets(2, 8, 2, 8));
        jButtonSelectMaster.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSelectMasterActionPerformed(evt);
            }
        });

        jButtonAddEdit.setText("Add/Edit...");
        jButtonAddEdit.setToolTipText("Add selected workspace well to database");
        jButtonAddEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAddEditActionPerformed(evt);
            }
        });

        jButtonAddAll.setText("Add all");
        jButtonAddAll.setToolTipText("Add all workspace wells to database");
        jButtonAddAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAddAllActionPerformed(evt);
            }
        });

        jButtonUnmatch.setText("Unmatch");
        jButtonUnmatch.setToolTipText("Reverse all matches made in current session");
        jButtonUnmatch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonUnmatchActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        // The table and column labels fill the left and grow with the dialog; the buttons form a
        // right column of equal width, because that group is not resizable and each button may
        // stretch to the widest.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jLabel3)
                        .addPreferredGap(LayoutStyle.RELATED, 288, Short.MAX_VALUE)
                        .add(jLabel1))
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 467, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(GroupLayout.TRAILING, jButtonUnmatch, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, jSeparator1)
                    .add(GroupLayout.TRAILING, jButtonMatchAll, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, jButtonSelect, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, jButtonAddAll, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, jButtonAddEdit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, jButtonSelectMaster, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, jButtonCancel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonHelp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonOK, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The gap before OK can grow from 25 without limit, which keeps OK, Help and Cancel at the
        // bottom as the dialog gets taller.
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(jLabel1))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jButtonMatchAll)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonSelect)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonSelectMaster)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonAddEdit)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonAddAll)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonUnmatch)
                        .addPreferredGap(LayoutStyle.RELATED, 25, Short.MAX_VALUE)
                        .add(jButtonOK)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonHelp)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCancel))
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 344, Short.MAX_VALUE))
                .addContainerGap())
        );

        // The background panel fills the whole content pane in both directions.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the dialog to its preferred size, never below the 450 x 350 minimum set above.
        pack();
    }// </editor-fold>                        

    /**
     * Placeholder handler; init hides this button, so it is only reached if the button is made
     * visible again.
     */
    private void jButtonSelectMasterActionPerformed(ActionEvent evt) {                                                    
        JOptionPane.showMessageDialog(this, "Not implemented", getTitle(), JOptionPane.INFORMATION_MESSAGE);
    }                                                   

    /**
     * Puts back the link each well had at open, pairing the i-th well from the iterator with
     * links.get(i). It relies on ws keeping the same wells in the same order; a well past the end
     * of links makes get throw, which is shown and skipped. The window closing handler also calls
     * this method, passing null.
     */
    private void jButtonCancelActionPerformed(final ActionEvent evt) {                                              
       final Iterator it = ws.getWellIterator();
        int i = 0;
        while (it.hasNext()) {
            WsWell well = (WsWell) it.next();
            try {
                well.setLink(links.get(i));
            } catch (SQLException |SBException e) {
                // Each failure is reported on its own and the loop goes on, so the remaining wells
                // are still restored.
                FrameRensaza.showStackError("Error updating link/status for well: " + well, e, db);
            } catch (RuntimeException re) {
                StackError.showStackError("", re);
            }
            // The counter advances even after a failure, so later wells stay paired with their own
            // stored links.
            i++;
        }
        // Disposes without calling setOK.
        this.dispose();
    }                                             

    /**
     * Tries to link every unlinked well; wells that already have a link are left alone. Each one
     * gets match(db, true), then match(db, false) if it is still unlinked and has a non-empty
     * code. The first checked exception ends the loop, but wells linked before it keep their
     * links.
     */
    private void jButtonMatchAllActionPerformed(final ActionEvent evt) {                                                
        try {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Iterator it = ws.getWellIterator();
            while (it.hasNext()) {
                WsWell well = (WsWell) it.next();
                if (well.getLink() == null) {
                    well.match(db, true);
                    // The second attempt is skipped for wells with an empty code.
                    if (well.getLink() == null && !well.getWellCode().isEmpty()) {
                        well.match(db, false);
                    }
                    // The header status is refreshed after the attempts whether or not a link was
                    // found.
                    well.updateHeaderStatus();
                }
            }
            // A single full refresh after the loop, instead of one per well.
            model.fireTableDataChanged();
        } catch (SQLException |SBException e) {
            FrameRensaza.showStackError("Error", e, db);
        } finally {
            // Runs in finally, so the wait cursor is cleared even when matching throws.
            this.setCursor(Cursor.getDefaultCursor());
        }
    }                                               

    /**
     * Needs exactly one selected row. It opens a well picker seeded with the workspace well's name
     * and links the first well chosen; a null selection leaves the well unchanged.
     */
    private void jButtonSelectActionPerformed(final ActionEvent evt) {                                              
        if (jTableWells.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one well to match", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Converts the view row to a model row, because the sorter may have reordered the
            // view.
            WsWell well = (WsWell) ws.getWellAt(jTableWells.convertRowIndexToModel(jTableWells.getSelectedRow()));
            DialogSelectWell dialog = new DialogSelectWell(this, true, db, false, well.getWellName());
            dialog.setLocationRelativeTo(this);
            // The code below reads dialog.selection right away, so it depends on this call
            // returning only after the picker closes.
            dialog.setVisible(true);
            if (dialog.selection != null) {
                Well dbWell = dialog.selection.get(0);
                // The section type is set to the database well's type before linking, so the two
                // types agree once the link is made.
                if (well.getType() != dbWell.getType()) {
                    well.setSectionType(dbWell.getType());
                }
                well.setLink(dbWell);
                model.fireTableDataChanged();
            }
        } catch (SQLException|SBException e) {
            FrameRensaza.showStackError("Error linking well", e, db);
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }                                             

    /**
     * Clears the link of every selected row that has one; selected rows without a link are
     * skipped. At least one row must be selected.
     */
    private void jButtonUnmatchActionPerformed(final ActionEvent evt) {                                               
        if (jTableWells.getSelectedRowCount() < 1 ) {
            JOptionPane.showMessageDialog(this, "Select well(s) to unmatch", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;            
        }
        try {
           int[] selection = jTableWells.getSelectedRows();
            for(int i = 0; i < selection.length; i++){
                // Each view row is converted to its model index before the well is looked up.
                WsWell well = (WsWell) ws.getWellAt(jTableWells.convertRowIndexToModel(selection[i]));
                if (well.getLink() != null) {
                    well.unMatch();
                }
            }
            // Refreshes the table display so the cleared links show.
            jTableWells.updateUI();
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }                                              

    /**
     * Needs exactly one selected row. It opens the well editor on that workspace well and, only
     * when the editor ends with isOK, copies its type and header into the workspace well and links
     * it to the editor's well.
     */
    private void jButtonAddEditActionPerformed(final ActionEvent evt) {                                               
        if (jTableWells.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select well to add/edit", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;            
        }
        try {
            WsWell well = (WsWell)ws.getWellAt(jTableWells.convertRowIndexToModel(jTableWells.getSelectedRow()));
            DialogWell dialog = new DialogWell(this, true, db, well);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK) {
                // The type is set before the header copy and the link, matching the order used by
                // the Select handler.
                if (well.getType() != dialog.well.getType()) {
                    well.setSectionType(dialog.well.getType());
                }
                well.getHeader().copy(dialog.well.getHeader());
                /*
                 * If the OK button was clicked then the dialog holds a valid well (either an
                 * existing, matched well or a well created by the add-edit dialog), so it can be
                 * set as the link of the well currently displayed.
                 */
                well.setLink(dialog.well); 
            }
            // Runs whether or not the editor was confirmed.
            jTableWells.updateUI();
        } catch (SQLException | SBException e) {
            FrameRensaza.showStackError("Error", e, db);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
       }
    }                                              

    /**
     * Adds every unlinked workspace well to db and links it. A well with no TD or top first gets a
     * TD equal to its deepest sample: depths 88, 340 and 120.5 give 340, and no samples (or only
     * negative depths) give 0. A well with a blank country, or one that still fails hasTDorTop, is
     * skipped and reported; a well with an empty code gets one made from its name.
     */
    private void jButtonAddAllActionPerformed(final ActionEvent evt) {                                              

        try {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            boolean countryMissing = false;
            final Iterator it = ws.getWellIterator();
            boolean TDderived = false;
            double derivedTD;
            while (it.hasNext()) {
                WsWell well = (WsWell) it.next();
                if (well.getLink() == null) {
                    String wellCode = well.getWellCode();
                    if (!well.hasTDorTop()) {
                        // Reset for each well, so one well's depth never carries into the next.
                        derivedTD = 0;
                        for (Sample sample : well.getSamples()) {
                            if (sample.getDepth() > derivedTD) derivedTD = sample.getDepth();
                        }
                        well.getHeader().setTD(derivedTD);
                        TDderived = true;
                    }
                    // hasTDorTop is checked again after the TD was set, so a well that still fails
                    // it is skipped and not added.
                    if ( well.getHeader().getCountry() == null || well.getHeader().getCountry().length() == 0 || !well.hasTDorTop()) {
                        countryMissing = true;
                    } else {
                        if (wellCode.length() == 0) {
                            wellCode = Well.makeCode(well.getWellName());
                        }
                        // Each well is committed as soon as it is added and linked, so wells added
                        // before a later failure stay in db; the rollback in the catch can only
                        // undo work since the last commit.
                        Well temp = db.addWell(wellCode, well.getHeader());
                        well.setLink(temp);
                        db.commit();
                    }
                }
            }
            // Each message is shown at most once, after the loop, no matter how many wells it
            // covers.
            if (countryMissing) {
                JOptionPane.showMessageDialog(this, "Some well(s) were not added because the country name or TD/top is missing. Add these well(s) using the Add/edit button.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            }
            if (TDderived) {
                JOptionPane.showMessageDialog(this, "Some well(s) were added with an assumed TD of the depth of the deepest sample.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            }
            model.fireTableDataChanged();
        } catch (SQLException | SBException ex) {
            db.doRollback();
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
       } catch (RuntimeException re) {
            StackError.showStackError("", re);
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }                                             

    /**
     * If every well is linked it goes straight to setOK. At the first unlinked well it asks once:
     * No returns, leaving the dialog open and nothing removed; Yes removes that well and every
     * later unlinked one from ws through the iterator, then calls setOK.
     */
    private void jButtonOKActionPerformed(final ActionEvent evt) {                                          
        boolean askExclusion = false;
        try {
            final Iterator it =  ws.getWellIterator();
            while (it.hasNext()) {
                WsWell well = (WsWell) it.next();
                if (well.getLink() == null) {
                    if (!askExclusion) {
                        int opt = JOptionPane.showConfirmDialog(this,  "Not all wells matched. Do you want to exclude unmatched wells?", getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                        // Returning here changes nothing, because the question is asked at the
                        // first unlinked well and every well before it was linked.
                        if (opt != JOptionPane.YES_OPTION) {
                            return;
                        }
                        else {
                            askExclusion = true;
                        }
                     }
                     System.out.println("Excluding well: " + well);
                     // Removed through the iterator itself, which is the only way to remove wells
                     // from ws while this loop is running.
                     it.remove();
                     if (well.getLink() != null) well.getLink().deleteObservers();
                }
            } 
            // Reached only when every remaining well is linked or the user agreed to exclude the
            // unlinked ones.
            setOK();
        }
        catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }                                         

    /**
     * Closing the window behaves exactly like Cancel: the opening links are restored and the
     * dialog is disposed.
     */
    private void formWindowClosing(final WindowEvent evt) {                                   
        jButtonCancelActionPerformed(null);
    }                                  

    private void jButtonHelpActionPerformed(final ActionEvent evt) {                                            
        FrameRensaza.openHelp("dialogmatchwells.html");
    }                                           

    /**
     * A single click only selects a row; a double click or more runs the Select handler, which
     * checks that exactly one row is selected.
     */
    private void jTableWellsMouseClicked(final MouseEvent evt) {                                         
        if (evt.getClickCount() > 1) {
            jButtonSelectActionPerformed(null);
        }
    }                                        
}
