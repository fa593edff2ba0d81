/*
 * Edits the synonymy of one taxon within a synonym scheme: which name is preferred and which names
 * are its junior synonyms. The constructor builds the form, then init picks the scheme and refresh
 * loads the preferred term and its synonym list from SBdb into the fields pref and synonyms. The
 * buttons change only these in-memory fields, and updateList copies synonyms into the list model
 * after each change. Nothing reaches the database until OK passes its checks and calls
 * updateSynonymy followed by commit. Picking another scheme or another preferred name reloads the
 * list from the database and drops unsaved edits.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.SynonymScheme;
import model2_1.Taxon;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * Whether OK can be used at all depends on write access to the database, checked once in init.
 */
public class DialogSynonymy extends SBDialog {
	/**
	 * Source of schemes, preferred terms and synonym lists, and target of the single write done by
	 * OK.
	 */
	private final SBdb db;
        /**
         * The taxon whose synonymy is edited; fixed for the life of the dialog and the one that
         * 'Make preferred' promotes.
         */
        private final Taxon taxon;
        /**
         * Preferred term shown in the yellow field; refresh defaults it to taxon, and null means
         * the user removed it, which OK treats as a request to clear the synonymy.
         */
        private Taxon pref;
        /**
         * Current synonym scheme ID; every load and the final update use it.
         */
        private int synSch;
        /**
         * Working list of junior synonyms of pref, edited in memory; updateList must run after
         * each change so the list on screen matches it.
         */
        private List<Taxon> synonyms = null;
        /**
         * Backs jListJunior (set in initComponents); its contents are only ever rebuilt from
         * synonyms by updateList.
         */
        DefaultListModel listModel = new DefaultListModel();

        private JButton jButtonCancel;
        private JButton jButtonHelp;
        private JButton jButtonOK;
        private JButton jButtonPrefName;
        private JButton jButtonPreferred;
        private JButton jButtonRemovePref;
        private JButton jButtonRemoveSynonym;
        private JButton jButtonScheme;
        private JButton jButtonSynonyms;
        private JLabel jLabel1;
        private JLabel jLabel2;
        private JLabel jLabel3;
        private JLabel jLabel4;
        private JList jListJunior;
        private JScrollPane jScrollPane1;
        private JSeparator jSeparator1;
        private JTextField jTextFieldPreferredName;
        private JTextField jTextFieldSynonymScheme;
        private JTextField jTextFieldTaxonName;
        /**
         * The dialog is placed 25 pixels right of and below the parent. initComponents must run
         * before init because init and refresh write into the text fields and list model it
         * creates; both database queries may throw out of the constructor.
         */
        public DialogSynonymy(java.awt.Frame parent, boolean modal, SBdb db, Taxon taxon, int synSchID) throws SQLException, SBException {
		super(parent, modal);
                setTitle("Synonymy");
                this.taxon = taxon;
		this.db = db;
                setLocation(parent.getLocation().x+25, parent.getLocation().y+25);
		initComponents();
                init(synSchID);
	}

	/**
	 * ID 0 is treated as no scheme given and mapped to scheme 1; a negative ID is kept, leaves the
	 * scheme field blank and is passed to the queries unchanged, since only positive IDs are
	 * looked up for a name.
	 */
	private void init(int synSchID) throws SQLException, SBException {
            this.synSch = synSchID;
            // no scheme given: fall back to scheme 1
            if (synSchID==0) {
                this.synSch = 1;
            }
            if (synSch>0) {
                jTextFieldSynonymScheme.setText(db.getSynSch(synSch).getName());
            }
            refresh();
            // Without write access the OK button is disabled with the denial reason as its
            // tooltip, and Enter triggers Cancel instead of OK.
            if (!SBRestrictable.canWrite(db)) {
		jButtonOK.setEnabled(false);
		jButtonOK.setToolTipText(SBRestrictable.getDeniedReason(false));
		getRootPane().setDefaultButton(jButtonCancel);
            }
            else {
                getRootPane().setDefaultButton(jButtonOK);
            }
	}

        /**
         * Reloads pref and synonyms for the current scheme from the database, so any unsaved edits
         * are discarded; runs at start and after a scheme change.
         */
        private void refresh() throws SQLException, SBException {
            jTextFieldTaxonName.setText(taxon.toString(true));
            pref = db.getPreferredTerm(synSch, taxon.getSpecID());
            // A taxon with no preferred term in this scheme is treated as its own preferred name,
            // so pref is not null after this line.
            if (pref==null) pref = taxon;
            jTextFieldPreferredName.setText(pref.toString(true));
            // With pref set above, the list is loaded for the preferred term: when taxon A has
            // preferred term B, the list holds B's junior synonyms rather than A's.
            synonyms = db.getSynonymy(synSch, pref!=null?pref.getSpecID():taxon.getSpecID());
            updateList();
        }

        /**
         * Rebuilds the model from synonyms in list order; the model has no other writer, so
         * skipping this after a change leaves the screen stale.
         */
        private void updateList() {
            listModel.clear();
            for (Taxon tx : synonyms) listModel.addElement(tx);
            jListJunior.updateUI();
        }


        /**
         * Builds the form with a GroupLayout: taxon, preferred-name and scheme rows with their
         * buttons at the right, the junior synonym list in the middle, and OK, Help and Cancel
         * below a separator.
         */
        private void initComponents() {
                jButtonCancel = new JButton();
                jButtonHelp = new JButton();
                jButtonOK = new JButton();
                jSeparator1 = new JSeparator();
                jLabel1 = new JLabel();
                jTextFieldTaxonName = new JTextField();
                jButtonPreferred = new JButton();
                jLabel2 = new JLabel();
                jTextFieldPreferredName = new JTextField();
                jButtonPrefName = new JButton();
                jButtonRemovePref = new JButton();
                jScrollPane1 = new JScrollPane();
                jListJunior = new JList();
                jLabel3 = new JLabel();
                jButtonSynonyms = new JButton();
                jButtonRemoveSynonym = new JButton();
                jTextFieldSynonymScheme = new JTextField();
                jLabel4 = new JLabel();
                jButtonScheme = new JButton();

                // Closing through the window frame disposes the dialog like Cancel, without
                // saving.
                setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                setMinimumSize(new Dimension(500, 300));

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

                jButtonOK.setText("OK");
                jButtonOK.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                jButtonOKActionPerformed(evt);
                        }
                });

                jLabel1.setText("Taxon name:");

                jTextFieldTaxonName.setEditable(false);

                jButtonPreferred.setText("Make preferred");
                jButtonPreferred.setMargin(new Insets(2, 8, 2, 8));
                jButtonPreferred.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                jButtonPreferredActionPerformed(evt);
                        }
                });

                jLabel2.setText("Preferred name:");

                // The preferred-name and scheme fields are read-only; they change only through
                // their buttons, which keep pref and synSch in step with the text.
                jTextFieldPreferredName.setBackground(new Color(255, 255, 204));
                jTextFieldPreferredName.setEditable(false);

                jButtonPrefName.setText("...");
                jButtonPrefName.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                jButtonPrefNameActionPerformed(evt);
                        }
                });

                jButtonRemovePref.setText("Remove");
                jButtonRemovePref.setMargin(new Insets(2, 10, 2, 10));
                jButtonRemovePref.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                jButtonRemovePrefActionPerformed(evt);
                        }
                });

                jListJunior.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
                // The list shows listModel, which updateList keeps in step with synonyms.
                jListJunior.setModel(listModel);
                jScrollPane1.setViewportView(jListJunior);

                jLabel3.setText("Junior synonyms of preferred name:");

                jButtonSynonyms.setText("...");
                jButtonSynonyms.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                jButtonSynonymsActionPerformed(evt);
                        }
                });

                jButtonRemoveSynonym.setText("Remove");
                jButtonRemoveSynonym.setMargin(new Insets(2, 10, 2, 10));
                jButtonRemoveSynonym.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                jButtonRemoveSynonymActionPerformed(evt);
                        }
                });

                jTextFieldSynonymScheme.setBackground(new Color(255, 255, 204));
                jTextFieldSynonymScheme.setEditable(false);

                jLabel4.setText("Synonym scheme:");

                jButtonScheme.setText("...");
                jButtonScheme.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                jButtonSchemeActionPerformed(evt);
                        }
                });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                        .add(jButtonOK)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(jButtonHelp)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(jButtonCancel))
                                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                                .add(GroupLayout.LEADING, layout.createSequentialGroup()
                                                        .add(jLabel4)
                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                        .add(jTextFieldSynonymScheme, GroupLayout.DEFAULT_SIZE, 287, Short.MAX_VALUE))
                                                .add(GroupLayout.LEADING, layout.createSequentialGroup()
                                                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                                                .add(jLabel2)
                                                                .add(jLabel1))
                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                                .add(jTextFieldPreferredName, GroupLayout.DEFAULT_SIZE, 295, Short.MAX_VALUE)
                                                                .add(jTextFieldTaxonName, GroupLayout.DEFAULT_SIZE, 295, Short.MAX_VALUE)))
                                                .add(GroupLayout.LEADING, jLabel3)
                                                .add(GroupLayout.LEADING, jScrollPane1, GroupLayout.DEFAULT_SIZE, 378, Short.MAX_VALUE))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                                                .add(jButtonPreferred)
                                                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                                                .add(GroupLayout.LEADING, jButtonSynonyms, GroupLayout.PREFERRED_SIZE, 27, Short.MAX_VALUE)
                                                                .add(GroupLayout.LEADING, jButtonPrefName, GroupLayout.PREFERRED_SIZE, 26, Short.MAX_VALUE)
                                                                .add(GroupLayout.LEADING, jButtonScheme, GroupLayout.PREFERRED_SIZE, 27, Short.MAX_VALUE))
                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                        .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                                                                .add(jButtonRemoveSynonym, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                .add(jButtonRemovePref, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))))
                                .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE))
                        .addContainerGap())
        );

        // OK, Help and Cancel share one width.
        layout.linkSize(new Component[] {jButtonCancel, jButtonHelp, jButtonOK}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(jLabel1)
                                .add(jButtonPreferred)
                                .add(jTextFieldTaxonName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(jLabel2)
                                .add(jButtonPrefName)
                                .add(jButtonRemovePref)
                                .add(jTextFieldPreferredName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .add(20, 20, 20)
                        .add(jLabel3)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(jButtonSynonyms)
                                        .add(jButtonRemoveSynonym))
                                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 149, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(jLabel4)
                                .add(jTextFieldSynonymScheme, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(jButtonScheme))
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .add(1, 1, 1)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(jButtonCancel)
                                .add(jButtonHelp)
                                .add(jButtonOK))
                        .addContainerGap())
        );

        pack();
        }

    /**
     * Removes each selected entry from the working list only; the database is untouched until OK.
     * List.remove drops the first element equal to each selection.
     */
    private void jButtonRemoveSynonymActionPerformed(ActionEvent evt) {
        // With nothing selected the user gets a notice and the list is left as is.
        if (jListJunior.getSelectedValue()==null) {
            JOptionPane.showMessageDialog(this, "Nothing selected", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Object[] obs = jListJunior.getSelectedValues();
        for (Object o : obs) {
            Taxon t = (Taxon)o;
            synonyms.remove(t);
        }
        updateList();
    }

    /**
     * Clears pref but leaves synonyms as they are; OK then asks whether to clear the synonymy and,
     * if confirmed, sends null for both.
     */
    private void jButtonRemovePrefActionPerformed(ActionEvent evt) {
        if (pref==null) return;
        pref = null;
        jTextFieldPreferredName.setText("");
    }

    /**
     * Makes the edited taxon the preferred term: the previous preferred term, if any, is demoted
     * into the synonym list and the taxon is taken out of it. Example: taxon A with pref B and
     * synonyms [A, C] becomes [A, C, B] after the add, then [C, B] after removing A, with pref A.
     */
    private void jButtonPreferredActionPerformed(ActionEvent evt) {
        // Reference check: nothing to do when the taxon object is already the preferred term, as
        // refresh sets when the taxon has none.
        if (pref==taxon) return;
        if (pref!=null) {
            synonyms.add(pref);
        }
        pref = taxon;
        synonyms.remove(pref);
        updateList();
        jTextFieldPreferredName.setText(pref.toString(true));
    }

    /**
     * A null selection means the picker was cancelled and nothing changes. A new scheme reloads
     * pref and synonyms through refresh, dropping unsaved edits.
     */
    private void jButtonSchemeActionPerformed(ActionEvent evt) {
        try{
            DialogSelectSynonymScheme dialog = new DialogSelectSynonymScheme(this, true, db);
            dialog.setVisible(true);
            if (dialog.selection==null) return;
            SynonymScheme scheme = dialog.selection;
            jTextFieldSynonymScheme.setText(scheme.toString());
            synSch = scheme.getSchID();
            refresh();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }catch (SBException sbe) {
            StackError.showStackError("Error",sbe);
        }
    }

    /**
     * Adds the picked taxa to the working list, skipping any already present by equals, so
     * repeated picks do not create duplicates; the database is only written by OK.
     */
    private void jButtonSynonymsActionPerformed(ActionEvent evt) {
        try {
            DialogSelectTaxa dialog = new DialogSelectTaxa(this, true, db, true, taxon);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection==null) return;
            for (Taxon t : dialog.selection) {
                if (!synonyms.contains(t)) {
                    synonyms.add(t);
                }
            }
            updateList();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    /**
     * Takes the first picked taxon as preferred term and replaces synonyms with that term's list
     * from the database, discarding unsaved additions and removals.
     */
    private void jButtonPrefNameActionPerformed(ActionEvent evt) {
        try {
            DialogSelectTaxa dialog = new DialogSelectTaxa(this, true, db, true, taxon);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection == null) {
                return;
            }
            pref = dialog.selection.get(0);
            jTextFieldPreferredName.setText(pref.toString(true));
            synonyms = db.getSynonymy(synSch, pref.getSpecID());
            updateList();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException sbe) {
            StackError.showStackError("Error",sbe);
        }
    }

    /**
     * Closes without writing anything to the database.
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
		dispose();
	}

	/**
	 * Validates, then writes the whole synonymy in one call and commits. On a checked exception
	 * the transaction is rolled back and the error shown, leaving the dialog open; runtime
	 * exceptions are only reported.
	 */
	private void jButtonOKActionPerformed(ActionEvent evt) {
                 try {
                     // With a preferred term, aborts if that same object appears among the
                     // synonyms; the comparison is by reference, not equals.
                     if (pref!=null) {
                         for (Taxon t : synonyms) {
                             if (t==pref) {
                                 JOptionPane.showMessageDialog(this, "Cannot make taxon  '"+t+"' a synonym of itself.", this.getTitle(),JOptionPane.INFORMATION_MESSAGE);
                                 return;
                             }
                         }
                     }
                     else if (JOptionPane.showConfirmDialog(this, "No preferred term specified? Clear synonymy?", this.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE)!=JOptionPane.YES_OPTION) {
                         return;
                     }
                     else synonyms = null;
                    // Commit runs only after updateSynonymy returns; a throw from either skips
                    // setOK and goes to the rollback.
                    db.updateSynonymy(synSch, taxon, pref, synonyms);
                    db.commit();
                     setOK();
                 } catch(SQLException | SBException | SBPermissionException ex) {
                    db.doRollback();
                    FrameRensaza.showStackError("Error", ex, db);                     
                 } catch (RuntimeException re) {
                    StackError.showStackError("", re);
                }
	}

	/**
	 * Opens this dialog's page in the help system.
	 */
	private void jButtonHelpActionPerformed(ActionEvent evt) {
		FrameRensaza.openHelp("dialogsynonymy.html");
	}

}
