/*
 * Swing dialog that moves the wells' uses of one palaeoenvironment scheme (the donor) onto the
 * terms of another scheme and then deletes the donor. Each table row is one donor entry. Picking a
 * target scheme in the top combo box sets it as the donor's link and refills the term list offered
 * in the host column. Editing a host cell calls setLinkTerm on the donor. OK checks the links and
 * then, in one transaction, reassigns, reloads and deletes the donor before committing; any
 * exception rolls the transaction back.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;

import model2_1.EnvScheme;
import model2_1.SBdb;

import util.SB;
import util.SBException;
import util.exception.StackError;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;
import util.table.ColorRenderer;

public class DialogEnvReassign extends SBDialog {
  // <editor-fold defaultstate="collapsed" desc="table model">

  private static class TableModelEnvReassign extends AbstractTableModel {

    /**
     * Column indexes in display order: donor term, donor colour, occurrence count, arrow, host
     * term, host colour. colTitles and colWidths are indexed by these values, so all three must
     * stay in step.
     */
    final static int COL_DONOR_OCCS = 2;
    final static int COL_DONOR_ENV = 0;
    final static int COL_DONOR_COLOUR = 1;
    final static int COL_HOST_COLOUR = 5;
    final static int COL_HOST_ENV = 4;
    final static int COL_ARROW = 3;
    final String[] colTitles = new String[]{"Environment", "Colour", "Occs", "", "Environment", "Colour"};
    final int[] colWidths = new int[]{120, 20, 20, 16, 120, 20};
    final SBdb db;
    final EnvScheme scheme;
    /**
     * One combo box serves as the editor for every host-term cell. The scheme-selection handler
     * replaces its items each time the target scheme changes.
     */
    JComboBox envComboBox = new JComboBox();

    public TableModelEnvReassign(SBdb db, EnvScheme scheme) {
      this.db = db;
      this.scheme = scheme;
    }

    @Override
    public int getRowCount() {
      // With no scheme the table is simply empty.
      if (scheme == null) {
        return 0;
      }
      // Scheme entries are 1-based, so row r shows entry r + 1 throughout this model, e.g. row 0
      // is entry 1.
      return scheme.getNClasses();
    }

    @Override
    public int getColumnCount() {
      return colTitles.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      // Any exception while reading the scheme is printed, and its message becomes the cell value,
      // so a failure shows in the table instead of breaking painting.
      try {

        switch (columnIndex) {
          case COL_DONOR_ENV:
            return new StringStatus(scheme.getTerm(rowIndex + 1), scheme.getStatus());
          case COL_DONOR_COLOUR:
            return scheme.getColour(rowIndex + 1);
          case COL_DONOR_OCCS:
            return new StringStatus("" + scheme.getNoccs(rowIndex + 1), scheme.getStatus());
          case COL_ARROW:
            // True only when this entry already has a host term; the arrow renderer registered for
            // Boolean draws from this value.
            return new Boolean(scheme.getLinkTerm(rowIndex + 1) != null);
          case COL_HOST_ENV:
            return scheme.getLinkTerm(rowIndex + 1);
          case COL_HOST_COLOUR:
            return scheme.getLinkColour(rowIndex + 1);
          default:
            return ("");
        }

      } catch (Exception e) {
        e.printStackTrace();
        return e.getMessage();
      }
    }

    /**
     * The returned classes choose the default renderers set in setUpTable: StringStatus uses the
     * status renderer, Color the colour swatch and Boolean the arrow.
     */
    @Override
    public Class getColumnClass(int c) {

      switch (c) {
        case COL_DONOR_OCCS:
          return StringStatus.class;
        case COL_DONOR_ENV:
          return StringStatus.class;
        case COL_ARROW:
          return Boolean.class;
        case COL_HOST_COLOUR:
        case COL_DONOR_COLOUR:
          return Color.class;
        // This column also gets its own renderer and editor directly on the column, and those take
        // precedence over any class-based default.
        case COL_HOST_ENV:
          return String.class;

        default:
          return String.class;
      }

    }

    @Override
    public void setValueAt(Object obj, int row, int col) {
      switch (col) {
        case COL_HOST_ENV:
          try {
            // A null value, an empty name or a missing target scheme leaves the link unchanged, so
            // an existing assignment cannot be cleared from the table. Errors are only printed.
            if (obj == null) {
              return;
            }
            if (scheme.getLink() == null) {
              return;
            }
            String termName = (String) obj;
            if (termName.length() > 0) {
              scheme.setLinkTerm(row + 1, termName);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          break;
      }
    }

    @Override
    public boolean isCellEditable(int row, int col) {
      // Only the host-term column can be edited; the other columns are read-only.
      switch (col) {
        case COL_HOST_ENV:
          return true;
        default:
          return false;
      }
    }

    /**
     * Must run after the table uses this model. The loop indexes colTitles and colWidths by column
     * position, so it expects exactly the six columns defined here.
     */
    void setUpTable(JTable table) {
      SB.setTableHeaderBold(table);

      TableColumnModel columnModel = table.getTableHeader().getColumnModel();
      for (int i = 0; i < columnModel.getColumnCount(); i++) {
        TableColumn col = columnModel.getColumn(i);
        col.setHeaderValue(colTitles[i]);
        col.setPreferredWidth(colWidths[i]);
      }
      // Keeps the arrow column at its 16-pixel width rather than letting it stretch.
      columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);

      table.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
      table.setDefaultRenderer(Color.class, new ColorRenderer(true));
      table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
      columnModel.getColumn(COL_HOST_ENV).setCellEditor(new DefaultCellEditor(envComboBox));
      columnModel.getColumn(COL_HOST_ENV).setCellRenderer(new ComboCellRenderer());

    }
  }

  // </editor-fold>


  // <editor-fold defaultstate="collapsed" desc="data">
  DefaultComboBoxModel modelSchemes = new DefaultComboBoxModel();
  TableModelEnvReassign model;
  /**
   * True while init fills the scheme list. Adding the first element to an empty
   * DefaultComboBoxModel selects it, which fires the combo's action listener, and this flag makes
   * that handler ignore it.
   */
  boolean inStartup = true;
  // </editor-fold>


  /** Creates new form DialogEnvReassign  */
  public DialogEnvReassign(java.awt.Frame parent, boolean modal, SBdb db, EnvScheme scheme) throws SQLException, SBException {
    // The model must exist before initComponents, which installs it in the table. init must come
    // after, because it writes to the components created there.
    super(parent, modal);
    model = new TableModelEnvReassign(db, scheme);
    initComponents();
    init();
  }

  // <editor-fold defaultstate="collapsed" desc="init">
  private void init() throws SQLException, SBException {
    setTitle("Palaeoenvironment Scheme : Reassign");
    jTextFieldScheme.setText(model.scheme.toString());
    // Sorted by EnvScheme's natural ordering. The donor itself is in this list; the OK handler
    // rejects choosing it by comparing IDs.
    List<EnvScheme> schemes = model.db.getEnvSchemes();
    Collections.sort(schemes);
    for (EnvScheme scheme : schemes) {
      modelSchemes.addElement(scheme);
    }
    jComboBoxSchemes.repaint();
    model.setUpTable(jTableEnvReassign);
    // Occurrence counts are loaded before the first repaint, because the Occs column and the OK
    // checks both read getNoccs.
    getDonorOccs(model.scheme);

    // 0x40 is the super user privilege bit
    if ((model.db.getUser().getPriv() & 0x40) > 0) {
    } else {
      // Users without the bit can still browse and preview links, but they cannot apply them.
      jButtonOK.setEnabled(false);
      jButtonOK.setToolTipText("You need to be a super user to do this");
    }
    model.fireTableDataChanged();
    // Startup ends here, and the handler is then run once by hand so the preselected first scheme
    // becomes the link and fills the term combo.
    inStartup = false;
    jComboBoxSchemesActionPerformed(null);
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Generated Code">
  private void initComponents() {

         jLabel1 = new javax.swing.JLabel();
         jLabel2 = new javax.swing.JLabel();
         jTextFieldScheme = new javax.swing.JTextField();
         jComboBoxSchemes = new javax.swing.JComboBox();
         jScrollPane1 = new javax.swing.JScrollPane();
         jTableEnvReassign = new javax.swing.JTable();
         jButtonCancel = new javax.swing.JButton();
         jButtonOK = new javax.swing.JButton();
         jButtonShowWells = new javax.swing.JButton();

         setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

         jLabel1.setText("Scheme:");

         jLabel2.setText("Reassign to scheme:");

         jTextFieldScheme.setEditable(false);

         jComboBoxSchemes.setModel(modelSchemes);
         jComboBoxSchemes.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jComboBoxSchemesActionPerformed(evt);
      }
    });

         jTableEnvReassign.setModel(model);
         jTableEnvReassign.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        jTableEnvReassignMouseClicked(evt);
      }
    });
         jScrollPane1.setViewportView(jTableEnvReassign);

         jButtonCancel.setText("Cancel");
         jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonCancelActionPerformed(evt);
      }
    });

         jButtonOK.setText("OK");
         jButtonOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonOKActionPerformed(evt);
      }
    });

         jButtonShowWells.setText("Show wells...");
         jButtonShowWells.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonShowWellsActionPerformed(evt);
      }
    });

         javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
         getContentPane().setLayout(layout);
         layout.setHorizontalGroup(
           layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
           .addGroup(layout.createSequentialGroup()
             .addContainerGap()
             .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
               .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 663, Short.MAX_VALUE)
               .addGroup(layout.createSequentialGroup()
                 .addComponent(jLabel1)
                 .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                 .addComponent(jTextFieldScheme, javax.swing.GroupLayout.PREFERRED_SIZE, 232, javax.swing.GroupLayout.PREFERRED_SIZE)
                 .addGap(18, 18, 18)
                 .addComponent(jLabel2)
                 .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                 .addComponent(jComboBoxSchemes, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
               .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                 .addGap(0, 0, Short.MAX_VALUE)
                 .addComponent(jButtonShowWells)
                 .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                 .addComponent(jButtonOK)
                 .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                 .addComponent(jButtonCancel)))
             .addContainerGap())
         );

         // Gives OK and Cancel the same width.
         layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});

         layout.setVerticalGroup(
           layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
           .addGroup(layout.createSequentialGroup()
             .addContainerGap()
             .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
               .addComponent(jLabel1)
               .addComponent(jLabel2)
               .addComponent(jTextFieldScheme, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
               .addComponent(jComboBoxSchemes, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
             .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
             .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 334, Short.MAX_VALUE)
             .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
             .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
               .addComponent(jButtonCancel)
               .addComponent(jButtonOK)
               .addComponent(jButtonShowWells))
             .addContainerGap())
         );

         pack();
       }// </editor-fold>

  /**
   * Checks run in order: a target must be chosen and must differ from the donor, then every entry
   * with occurrences needs a host term, with host indexes never decreasing.
   */
  private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
    if (model.scheme.getLink() == null) {
      JOptionPane.showMessageDialog(this, "No scheme selected", getTitle(), JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    if (model.scheme.getLink().getID() == model.scheme.getID()) {
      JOptionPane.showMessageDialog(this, "You can't reassign a scheme to itself!", getTitle(), JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    Integer linkIndex;
    // Starts at 0, so the first host index is always accepted. Example: indexes 2, 2, 5 pass,
    // while 3 followed by 1 is rejected at the 1. Entries with no occurrences are skipped and do
    // not affect the order.
    int lastLinkIndex = 0;
    try {
      // The finally block restores the cursor, and it also runs on the early returns inside this
      // try.
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      for (int entry = 1; entry <= model.scheme.getNClasses(); entry++) {
        if (model.scheme.getNoccs(entry) > 0) {
          if ((linkIndex = model.scheme.getLinkTermIndex(entry)) == null) {
            JOptionPane.showMessageDialog(this, "Not all entries have been assigned.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
          }
          if (linkIndex.intValue() < lastLinkIndex) {
            JOptionPane.showMessageDialog(this, "Entries to reassigned must be in ascending order, or equal to the previous entry", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
          }
          lastLinkIndex = linkIndex.intValue();
        }
      }
      // The in-memory reassignment, the reload, the delete of the donor and the commit happen in
      // this order. An exception at any step skips the rest and rolls back the uncommitted work.
      model.scheme.reassignFromLink();
      model.db.reloadReassignedEnvScheme(model.scheme);
      model.db.deleteEnvScheme(model.scheme);
      model.db.commit();
      JOptionPane.showMessageDialog(this, "Scheme: " + model.scheme + " reassigned and deleted");

      setOK();
      dispose();
    } catch (Exception ex) {
      model.db.doRollback();
      StackError.showStackError("Error reassigning: ", ex);
    } finally {
      setCursor(Cursor.getDefaultCursor());
    }
  }

  private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
    dispose();
  }

  /**
   * Called for user selections and once at the end of init. Each call resets the donor's link and
   * the host-term choices, then redraws the table so the arrow and host columns match.
   */
  private void jComboBoxSchemesActionPerformed(java.awt.event.ActionEvent evt) {
    if (inStartup) {
      return;
    }
    try {
      // The instanceof test also treats a null selection as "no target".
      if (jComboBoxSchemes.getSelectedItem() instanceof EnvScheme) {
        model.scheme.setLink((EnvScheme) jComboBoxSchemes.getSelectedItem());
        // Old terms are removed first, so the editor only ever lists terms from the current target
        // scheme.
        model.envComboBox.removeAllItems();
        model.scheme.getLink().fillCombo(model.envComboBox, 0, false);
      } else {
        model.scheme.setLink(null);
        model.envComboBox.removeAllItems();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // Fires even after a caught error, so the table always shows the link state as it currently
    // stands.
    model.fireTableDataChanged();

  }

  /**
   * Converts the selected row to its 1-based entry. An entry with zero occurrences gets a message
   * instead of an empty list.
   */
  private void jButtonShowWellsActionPerformed(java.awt.event.ActionEvent evt) {
    if (jTableEnvReassign.getSelectedRow() < 0) {
      JOptionPane.showMessageDialog(this, "No entry selected", getTitle(), JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    int entry = jTableEnvReassign.getSelectedRow() + 1;
    if (model.scheme.getNoccs(entry) == 0) {
      JOptionPane.showMessageDialog(this, "'" + model.scheme.getTerm(entry) + "' does not occur in any wells.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    try {

      List<String> wells = model.scheme.getOccs(entry);
      // The list dialog is modal, so this handler waits until it is closed.
      DialogList dialog = new DialogList(this, true, model.scheme.toString() + " occurrences of " + model.scheme.getTerm(entry), model.db, wells, true, false);
      dialog.setLocationRelativeTo(this);
      dialog.setVisible(true);


    } catch (Exception ex) {
      StackError.showStackError(ex.toString(), ex);
    }

  }

  /**
   * A double-click on a row does the same as the Show wells button. The single click has already
   * selected the row, so the selection check passes.
   */
  private void jTableEnvReassignMouseClicked(java.awt.event.MouseEvent evt) {
    if (evt.getClickCount() > 1) {
      jButtonShowWellsActionPerformed(null);
    }
  }

  /**
   * Clears the donor's counts before setDBOccs is called. Both the Occs column and the OK
   * handler's skip of unused entries depend on these counts.
   */
  private void getDonorOccs(EnvScheme scheme) throws SQLException, SBException {
    scheme.resetNoccs();
    scheme.setDBOccs();
  }

   // Variables declaration - do not modify
   private javax.swing.JButton jButtonCancel;
   private javax.swing.JButton jButtonOK;
   private javax.swing.JButton jButtonShowWells;
   private javax.swing.JComboBox jComboBoxSchemes;
   private javax.swing.JLabel jLabel1;
   private javax.swing.JLabel jLabel2;
   private javax.swing.JScrollPane jScrollPane1;
   private javax.swing.JTable jTableEnvReassign;
   private javax.swing.JTextField jTextFieldScheme;
   // End of variables declaration

}
