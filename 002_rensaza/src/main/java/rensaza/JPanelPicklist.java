/*
 * Keeps an ordered, deduplicated list of Taxon objects beside the samples window and turns picks
 * from it into occurrence records on the analysis the parent FrameSamples currently shows. Taxa
 * reach the list from selection dialogs, from TxGroup contents or through setTaxa, and each one
 * gets this panel as its TaxonListener; the panel also observes the database and its loaded group,
 * so edits, deletions and group changes repaint, prune or reload the list. Recording starts from a
 * double click, a key press or the add button. It reads counts or an abundance code, qualifier,
 * situation and confidence from the side controls, then posts undoable edits to the well panel and
 * commits. The list can be saved back to a group, and the sort buttons and renderer decide how
 * entries are ordered and drawn.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoableEdit;

import rensaza.userconnect.SbugsExceptionHandler;

import model2_1.AbnScheme;
import model2_1.Lastval;
import model2_1.SBdb;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.TaxonQual;
import model2_1.TxGroup;
import model2_1.Well;
import model2_1.taxa.TaxonListener;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.SbugsCompoundEdit;
import util.exception.StackError;

/**
 * Implements Observer to hear from TxGroup and SBdb, and TaxonListener to hear from each listed
 * taxon. Both routes end in list pruning, reloading or a repaint.
 */
public class JPanelPicklist extends javax.swing.JPanel implements Observer, TaxonListener {

    /**
     * Owning window. It supplies the current analysis, the well panel with its undo support, the
     * numeric or semi-quantitative mode, the totaliser and the abundance scheme, and every add
     * method consults it.
     */
    private final FrameSamples parent;
    private final SBdb sbdb;
    /**
     * Backing model of jListPick. It holds Taxon objects only. setTaxa and addTaxonPick skip taxa
     * already present, and sortPicklist rebuilds it in place.
     */
    private final DefaultListModel picklistModel = new DefaultListModel();
    /**
     * Items of the abundance combo: SELECT_STRING first, then whatever the current AbnScheme adds
     * through fillAbundCombo.
     */
    private final DefaultComboBoxModel abundModel = new DefaultComboBoxModel();
    /**
     * Spec type names loaded by initSpecTypeModel. The selected name is turned into an id by
     * sbdb.getSpecType each time occurrences are added.
     */
    private final DefaultComboBoxModel specTypeModel = new DefaultComboBoxModel();
    /**
     * Scheme the abundance combo was last filled from. It is compared by reference with
     * parent.getAbnScheme() to decide whether a refill is needed.
     */
    AbnScheme abnScheme = null;
    /**
     * Placeholder first entry of the abundance combo. If it is still selected at add time it
     * becomes an empty string, which ends up recorded as '+'.
     */
    static final String SELECT_STRING = "<select>";

    /**
     * Static, so every picklist panel shares it. Once the 'Total count reached' dialog has been
     * shown it stays suppressed until resetSampleTotalMessage clears the flag.
     */
    private static boolean sampleTotalMessage = false;
    /**
     * Id passed to Taxon.getPreferred by the renderer to spot junior synonyms. It is loaded from
     * the SYNSCHID Lastval entry (default 1) and replaced by the value from DialogSelectTaxa.
     */
    int synSchID = 1;
    /**
     * Created lazily by the first addTaxonChangedListener. Null means no listeners are registered.
     */
    List<ITaxonSelectionChangedListener> listeners = null;
    /**
     * Last taxon passed to listeners. jListPickValueChanged compares against it so that listeners
     * mostly hear about real selection changes.
     */
    Taxon selectedTaxon = null;
    /**
     * Maps a taxon's spec id to a count read by the renderer. Entries at or above
     * highlightThreshold are drawn bold and coloured.
     */
    final TreeMap<Integer, Integer> highlightMap = new TreeMap<>();
    /**
     * A negative value turns highlighting off. With threshold 3, a taxon mapped to 3 or 7 is
     * highlighted, while one mapped to 2 or missing from the map is not.
     */
    int highlightThreshold = -1;

    /**
     * initComponents must run before init, because init configures jListPick and the spec type
     * combo that initComponents creates.
     */
    public JPanelPicklist(FrameSamples parent, SBdb sbdb) {
        this.parent = parent;
        this.sbdb = sbdb;
        initComponents();
        init();
    }
    /**
     * Digits typed while the list has focus. When not empty, the value replaces the spinner value
     * of the size fraction whose radio button is selected. It is cleared after each click,
     * key-driven add and selection change.
     */
    private String tempCount = "";
    /**
     * Marks the list as differing from its group or as unsaved work. Saves and clears reset it,
     * and isChanged ignores it while the list is empty.
     */
    private boolean changed = false;
    /**
     * Group the list was loaded from or saved to. Null means an untitled picklist, and saveGroup
     * needs it to be set.
     */
    private TxGroup group = null;
    /**
     * Three states: null until the user has been asked, then the stored yes or no answer to
     * auto-saving added taxa into the group.
     */
    private Boolean groupAutoSave = null;

    /**
     * Makes this panel an observer of the group so that changes to the group reload its taxa
     * through update. Notifications from groups set earlier are ignored by update, because update
     * compares against the current group.
     */
    void setGroup(TxGroup group) {
        this.group = group;
        group.addObserver(this);
    }

    /**
     * Exposes the live model. Elements added directly through it skip the duplicate check,
     * listener registration and sorting that setTaxa performs.
     */
    DefaultListModel getModel() {
        return picklistModel;
    }

    /**
     * An empty list never counts as changed, whatever the flag says, so clearing everything needs
     * no save.
     */
    boolean isChanged() {
        if (picklistModel.isEmpty()) {
            return false;
        }
        return changed;
    }

    boolean isEmpty() {
        return picklistModel.isEmpty();
    }

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice per change.
     */
    public void addTaxonChangedListener(ITaxonSelectionChangedListener listener) {

        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        listeners.add(listener);
    }

    /**
     * Passes the current selectedTaxon, which is null when the list selection has been cleared.
     */
    public void notifyTaxonSelectionListeners() {
        if (listeners != null) {
            for (ITaxonSelectionChangedListener listener : listeners) {
                listener.selectedTaxonChanged(selectedTaxon);
            }
        }
    }

    /**
     * Discards the whole list at once. A later addTaxonChangedListener starts a fresh one.
     */
    public void removeAllTaxonSelectionListeners() {
        listeners = null;
    }

    /**
     * Expects addTaxonChangedListener to have been called earlier, since only that method creates
     * the listeners list.
     */
    void removeTaxonSelectionListener(ITaxonSelectionChangedListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Called on whatever thread notifies, so both branches defer their Swing work with
     * invokeLater. Group notifications count only for the currently loaded group. An SBdb
     * notification carrying a Taxon is treated as a deletion and prunes entries no longer in the
     * database. All other notifications are ignored.
     */
    @Override
    public void update(Observable obs, Object obj) {
        // Exact class comparison, so notifications from a subclass of TxGroup or SBdb take neither
        // branch.
        if (obs.getClass() == TxGroup.class) {
            if (obs == group) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            // setTaxa only appends missing taxa, so a taxon removed from the group
                            // stays listed until it is cleared by hand. The title is then
                            // refreshed from the group.
                            setTaxa(sbdb.getTxGroupTaxa(group));
                            parent.setPicklistGroupTitle(group);
                        } catch (Exception ex) {
                            StackError.showStackError(ex.toString(), ex);
                        }
                        jListPick.repaint();
                    }
                });
            }
        } else if (obs.getClass() == SBdb.class && obj instanceof Taxon) {
            // Taxon has been deleted
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        clearDeleted();
                    } catch (Exception ex) {
                        StackError.showStackError(ex.toString(), ex);
                    }
                    jListPick.repaint();
                }
            });
        }
    }

    /**
     * Re-arms the one-time 'Total count reached' dialog for every panel, because the flag is
     * static.
     */
    public void resetSampleTotalMessage() {
        sampleTotalMessage = false;
    }

    /**
     * Sets the abundance controls for the mode. Numeric mode enables the medium spinner and, only
     * when isCMF is true, the coarse and fine spinners and their radio buttons. Non-numeric mode
     * disables all spinners and enables the abundance combo. Without CMF the medium button is
     * forced on, so counts go to fraction 2.
     */
    void setControls(final boolean isCMF, final boolean isNumeric) {
        // One label serves both as the medium spinner's label in CMF mode and as the plain count
        // label otherwise.
        jLabelMedium.setText(isCMF ? "Medium:" : "Counts:");
        if (!isCMF) {
            jRadioButtonMedium.setSelected(true);
        }
        if (isNumeric) {
            jLabelCoarse.setEnabled(isCMF);
            jSpinnerCoarse.setEnabled(isCMF);
            jLabelFine.setEnabled(isCMF);
            jSpinnerFine.setEnabled(isCMF);
            jRadioButtonCoarse.setEnabled(isCMF);
            jRadioButtonFine.setEnabled(isCMF);
        } else {
            // Refills the combo when the parent still reports numeric mode or when the combo has
            // never been filled, so it has entries before it is enabled below.
            if (parent.isNumeric() || abundModel.getSize() == 0) {
                fillAbundCombo();
            }
            jLabelCoarse.setEnabled(false);
            jSpinnerCoarse.setEnabled(false);
            jLabelFine.setEnabled(false);
            jSpinnerFine.setEnabled(false);
            jRadioButtonCoarse.setEnabled(false);
            jRadioButtonFine.setEnabled(false);
        }
        jComboBoxAbund.setEnabled(!isNumeric);
        jLabelMedium.setEnabled(isNumeric);
        jSpinnerMedium.setEnabled(isNumeric);
        jRadioButtonMedium.setEnabled(isNumeric);
    }

    /**
     * Records every selected taxon in the analysis held by the occurrence table model. It returns
     * true when it stopped early with a message, a cancelled dialog or a beep. It returns false
     * when it ran to the end or the well was not writable. fromListClick hides the permission
     * dialog and, with nothing typed, turns each add into a single increment. isQuestionable can
     * only force the questionable flag on.
     */
    boolean addToSample(boolean fromListClick, boolean isQuestionable) {
        // Occurrences are only recorded while the Occurrences tab is showing. Returning true tells
        // callers not to reset the controls.
        if (!parent.occurrencesTabSelected()) {
            JOptionPane.showMessageDialog(this, "Select the Occurrences tab to record sample data", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return true;
        }
        final Well well = parent.getWellPanel().getWell();
        try {
            // A read-only well stops the add. For list clicks the reason dialog is not shown, so
            // repeated double clicks stay quiet.
            if (!well.canWrite(sbdb, null)) {
                if (!fromListClick) {
                    JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb, "add occurrences", "well", false), "Add Occurrence", JOptionPane.INFORMATION_MESSAGE);
                }
                return false;
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
            return false;
        }

        // The target analysis is whatever the occurrence table model currently holds. With none,
        // the user is asked to pick one from the analysis list.
        Smpdtl smpdtl = parent.getTableModelOcc().smpdtl;
        if (smpdtl == null) {
            JOptionPane.showMessageDialog(this, "Make a selection from list of analyses", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return true;
        }
        int sampID = smpdtl.getSample().getSampID();
        // Ends any active cell edit in the well panel before occurrences change.
        parent.getWellPanel().stopCellEditor();

        TaxonOcc newOcc = null;
        int count = 0;
        int coarse = 0;
        int fine = 0;
        String subjAbund = null;
        // Records whether this pass already beeped, so the duplicate-click exit below beeps only
        // once.
        boolean beeped;
        // True for a list click with nothing typed. Each fraction that is incremented then goes up
        // by exactly 1, whatever the spinners show.
        boolean single = false;
        try {
            if (parent.isNumeric()) {
                // commitEdit moves text typed into the spinner editor into its model. A
                // non-numeric entry throws ParseException, which the outer catch handles by
                // rolling back.
                jSpinnerMedium.commitEdit();
                count = Integer.parseInt("" + jSpinnerMedium.getValue()); // medium
                // Coarse and fine are read only when both spinners are enabled, which setControls
                // allows only in numeric CMF mode. Otherwise both stay 0.
                if (jSpinnerCoarse.isEnabled() && jSpinnerFine.isEnabled()) {
                    jSpinnerCoarse.commitEdit();
                    jSpinnerFine.commitEdit();
                    coarse = Integer.parseInt("" + jSpinnerCoarse.getValue());
                    fine = Integer.parseInt("" + jSpinnerFine.getValue());
                }
                // A typed count replaces the value of the fraction whose radio button is selected.
                // For example, tempCount "12" with Fine selected gives fine = 12, while the medium
                // count keeps its spinner value.
                if (!tempCount.isEmpty()) {
                    if (jRadioButtonCoarse.isSelected()) {
                        coarse = Integer.parseInt(tempCount);
                    } else if (jRadioButtonFine.isSelected()) {
                        fine = Integer.parseInt(tempCount);
                    } else {
                        count = Integer.parseInt(tempCount);
                    }
                }
                if (fromListClick && tempCount.isEmpty()) {
                    single = true;
                }
            } else {
                // Semi-quantitative path: the combo text is converted with abnScheme.getAbr, and
                // an empty result is recorded as '+', so the placeholder and empty scheme entries
                // both become '+'.
                subjAbund = "" + jComboBoxAbund.getSelectedItem();
                if (subjAbund.equals(SELECT_STRING)) {
                    subjAbund = "";
                }
                AbnScheme scheme = parent.getAbnScheme();
                // Refilling when the parent's scheme has changed keeps abnScheme current for the
                // getAbr call and for the null check that follows.
                if (scheme != abnScheme) {
                    fillAbundCombo();
                }
                if (abnScheme == null) {
                    JOptionPane.showMessageDialog(this, "No abundance scheme specified", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                    return true;
                }
                subjAbund = abnScheme.getAbr(subjAbund);
                if (subjAbund.length() == 0) {
                    subjAbund = "+";
                }
            }
            // getSelectedValues returns the selected taxa in ascending row order. Each is handled
            // in turn, and all of them share the counts read above.
            Object[] taxa = jListPick.getSelectedValues();
            if (taxa.length == 0) {
                JOptionPane.showMessageDialog(this, "No taxa selected.", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return true;
            }
            // The spec type id is resolved once from the combo's current text and used for every
            // taxon in this pass.
            int specTypeID = sbdb.getSpecType((String) jComboBoxSpecType.getSelectedItem());
            for (Object o : taxa) {
                Taxon taxon = (Taxon) o;
                try {
                    // Situation and confidence come from the radio buttons for each taxon. The
                    // isQuestionable argument can add the questionable flag but never remove it.
                    boolean reworked = jRadioButtonReworked.isSelected();
                    boolean questionable = jRadioButtonQuestionable.isSelected() || isQuestionable;
                    boolean incremented = false;
                    // With a qualifier button chosen, the picked taxon is swapped for a database
                    // taxon that carries that qualifier. The search repeats the picked taxon's
                    // category, genus, subgenus, species (or 'spp.'), subspecies and qualifiers,
                    // with getNull turning empty qualifier strings into null.
                    if (!jRadioButtonNone.isSelected()) { // a qualifier radio button selected
                        // spp, aff, cf or grp required
                        boolean found = false;

                        List<Taxon> tlist = Taxon.search(sbdb, null,
                                taxon.getCatMnem(),
                                false,
                                taxon.getGenusName(),
                                taxon.getSubGenus(),
                                jRadioButtonSpp.isSelected() ? "spp." : taxon.getSpecies(),
                                taxon.getSubSpecies(),
                                "",
                                getNull(taxon.getQualifier(0).toString()),
                                getNull(taxon.getQualifier(1).toString()),
                                getNull(taxon.getQualifier(2).toString()),
                                getNull(taxon.getQualifier(3).toString()),
                                getNull(taxon.getQualifier(4).toString()),
                                getNull(taxon.getQualifier(5).toString()),
                                getNull(taxon.getQualifier(6).toString()),
                                getNull(taxon.getQualifier(7).toString()));
                        // The first result with a matching subgenus wins. spp. accepts any such
                        // result, aff. and cf. also need that flag in the first qualifier set, and
                        // grp. needs it in the second.
                        for (Taxon t : tlist) {
                            if (!t.getSubGenus().equalsIgnoreCase(taxon.getSubGenus())) {
                                continue;
                            }
                            if (jRadioButtonSpp.isSelected()) {
                                taxon = t;
                                found = true;
                                break;
                            }
                            if (jRadioButtonAff.isSelected() && t.getQ1().hasQual(TaxonQual.AFF)) {
                                taxon = t;
                                found = true;
                                break;
                            }
                            if (jRadioButtonCf.isSelected() && t.getQ1().hasQual(TaxonQual.CF)) {
                                taxon = t;
                                found = true;
                                break;
                            }
                            if (jRadioButtonGrp.isSelected() && t.getQ2().hasQual(TaxonQual.GRP)) {
                                taxon = t;
                                found = true;
                                break;
                            }
                        }
                        // No match: a modal DialogTaxon opens on the picked taxon with the
                        // requested qualifier preset. Closing it without a taxon returns true, so
                        // taxa later in the selection are not processed.
                        if (!found) { // taxon requested is not in sbugs
                            DialogTaxon dialog = new DialogTaxon(parent, true, sbdb, taxon, true, parent.parent.getChartManager());
                            if (jRadioButtonSpp.isSelected()) {
                                dialog.setSpecies("spp.");
                            } else if (jRadioButtonAff.isSelected()) {
                                dialog.setSq1(TaxonQual.AFF);
                            } else if (jRadioButtonCf.isSelected()) {
                                dialog.setSq1(TaxonQual.CF);
                            } else if (jRadioButtonGrp.isSelected()) {
                                dialog.setSq2(TaxonQual.GRP);
                            }
                            dialog.setLocationRelativeTo(this);
                            dialog.setVisible(true);
                            if (dialog.taxon == null) {
                                return true;
                            }
                            taxon = dialog.taxon;
                        }
                    }
                    // Looks up an occurrence for this taxon, situation, confidence ('?' when
                    // questionable, 'P' otherwise) and spec type. A non-null result is the
                    // occurrence to increment, and null leads to inserting a new one.
                    TaxonOcc fss = smpdtl.getFss(taxon, reworked, questionable ? '?' : 'P', specTypeID);
                    if (parent.isNumeric()) {
                        boolean exceededTotal = false;
                        // Total-count guard. It applies only when the totaliser is positive and
                        // the analysis total has reached it, and only for list clicks or positive
                        // counts, so negative corrections still pass. Example: totaliser 300 and
                        // total 300. A click on an existing occurrence beeps and returns, while a
                        // typed 5 on a new taxon inserts it with zero counts.
                        if (smpdtl.getTotalCount() >= parent.getPicklistTotaliser() && parent.getPicklistTotaliser() > 0 && (fromListClick || count > 0)) {
                            // should always be numeric here
                            exceededTotal = true;
                            beeped = false;
                            // The dialog appears once until the static flag is reset. Later hits
                            // only beep.
                            if (!sampleTotalMessage) {
                                getToolkit().beep();
                                beeped = true;
                                JOptionPane.showMessageDialog(this, "Total count reached", "Samples", JOptionPane.INFORMATION_MESSAGE);
                                sampleTotalMessage = true;
                            }
                            // A list click on a taxon already recorded stops here, so it cannot
                            // push the count further past the total.
                            if (fss != null && fromListClick) {
                                if (!beeped) {
                                    getToolkit().beep();
                                }
                                return true;
                            }
                            // Zeroes the spinners and the local counts, so a new taxon inserted
                            // below is recorded with no counts, and an existing one is left
                            // untouched by the increments.
                            jSpinnerMedium.setValue(0);
                            jSpinnerCoarse.setValue(0);
                            jSpinnerFine.setValue(0);
                            count = 0;
                            coarse = 0;
                            fine = 0;
                        }

                        if (fss != null) {
                            // An occurrence that already holds a semi-quantitative abundance needs
                            // confirmation before counts are added. Declining returns true and
                            // abandons the remaining selected taxa.
                            if (fss.getSubAbund() != null && fss.getSubAbund().length() > 0) {
                                if (JOptionPane.showConfirmDialog(this, "Occurrence is already recorded semi-quantitatively.\nClear semi-quantitative abundance?", "Abundance", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                                    return true;
                                }
                            }

                            if (!exceededTotal) {
                                // A negative count, such as the -1 from the minus key, on an
                                // occurrence whose total is already 0 is refused with a beep.
                                if (count < 0 && fss.getTotalCount() == 0) {
                                    getToolkit().beep();
                                    return true;
                                }
                                // The increments for this taxon go into one compound edit, which
                                // is closed with end() and posted once to the well panel's undo
                                // support.
                                final SbugsCompoundEdit compoundEdit = new SbugsCompoundEdit("increment occurrence");
                                // The count is written to the fraction whose radio button is
                                // selected, not necessarily medium. Example: non-CMF mode with the
                                // spinner at 5 and a plain double click gives single, so fraction
                                // 2 rises by 1, not 5. Typing 5 first raises it by 5.
                                if (count != 0 || single && coarse == 0 && fine == 0) {
                                    // size fractions: 1 coarse, 2 medium, 3 fine
                                    int sizeFraction = 2;
                                    if (jRadioButtonCoarse.isSelected()) {
                                        sizeFraction = 1;
                                    } else if (jRadioButtonFine.isSelected()) {
                                        sizeFraction = 3;
                                    }
                                    compoundEdit.addEdit(smpdtl.incrementOcc(well.getWellID(), sampID, fss, sizeFraction, single ? 1 : count, true));
                                }
                                // Coarse and fine get their own increments in fractions 1 and 3.
                                // In single mode they are skipped whenever a medium count is
                                // present. Example: CMF with Coarse chosen after restorePicklist
                                // has coarse 1 and medium 0, so a click adds 1 to fraction 1.
                                if (coarse != 0 && (!single || single && count == 0)) {
                                    compoundEdit.addEdit(smpdtl.incrementOcc(well.getWellID(), sampID, fss, 1, single ? 1 : coarse, true));
                                }
                                if (fine != 0 && (!single || single && count == 0)) {
                                    compoundEdit.addEdit(smpdtl.incrementOcc(well.getWellID(), sampID, fss, 3, single ? 1 : fine, true));
                                }
                                compoundEdit.end();
                                parent.getWellPanel().getUndoSupport().postEdit(compoundEdit);
                            }
                            // Set even when the total guard skipped the increments, so an existing
                            // occurrence is never inserted a second time below.
                            incremented = true;
                            newOcc = fss;
                        }
                    }
                    // Semi-quantitative mode and the guard path reach here. An existing occurrence
                    // only produces a warning and the loop moves to the next taxon. Otherwise a
                    // new occurrence is built and inserted.
                    if (!incremented) {
                        if (fss != null) {
                            JOptionPane.showMessageDialog(parent, "An occurrence of " + fss.getTaxon() + " already exists in analysis", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                            continue;
                        } else {
                            // The builder receives the coarse, medium and fine counts in that
                            // order, the abundance code (still null in numeric mode), the marker
                            // flag, and reworked and caved after the name-based derivation.
                            final Smpdtl.OccAddDelete edit = smpdtl.insertOccurrence(new TaxonOcc.Builder(sbdb, taxon, getReworkedFromTaxon(taxon, reworked), questionable, specTypeID).count(coarse, count, fine).subjAbund(subjAbund).marker(jCheckBoxMarker.isSelected()).caved(getCavedFromTaxon(taxon, jCheckBoxCaved.isSelected())), well.getWellID());
                            parent.getWellPanel().getUndoSupport().postEdit(edit);
                            newOcc = edit.getOccurrence();
                        }
                    }
                    // Commits after each taxon, so earlier taxa stay saved when a later one fails.
                    // An SBException is reported for that taxon without a rollback, and the loop
                    // continues.
                    sbdb.commit();
                    smpdtl.notifyObservers();
                } catch (SBException e) {
                    StackError.showStackError("Error", e);
                }
            }
            // Failures outside the per-taxon block, such as a ParseException from a spinner or an
            // SQLException, roll back whatever has not been committed.
            sbdb.commit();
        } catch (SBException | ParseException | SQLException sqle) {
            sbdb.doRollback();
            FrameRensaza.showStackError("Error in picklist", sqle, sbdb);
        }

        // Clears the typed-count preview. If pruneUnsaved reports a change, the occurrence table
        // is redrawn and observers are told.
        jListPick.setToolTipText(null);
        if (parent.getWellPanel().tableModelOcc.pruneUnsaved()) {
            parent.getWellPanel().tableModelOcc.fireTableDataChanged();
            smpdtl.notifyObservers();
        }
        // The barren flag and the selected occurrence are refreshed from the analysis. newOcc
        // stays null when nothing was inserted or incremented, for example after a duplicate
        // warning.
        parent.getWellPanel().setBarren(smpdtl.getBarren());
        parent.getWellPanel().setSelectedTaxonOcc(newOcc);
        // The occurrence sound plays on every pass that gets this far, whether or not anything was
        // recorded.
        if (parent.playOccSounds()) {
            parent.playOccSound();
        }
        return false;
    }

    /**
     * Maps the size-fraction buttons to fraction numbers, with 2 also used when neither Coarse nor
     * Fine is selected, which is the state right after initComponents.
     */
    public int getSelectedSizeFraction() {
        int sizeFraction = 2;
        if (jRadioButtonCoarse.isSelected()) {
            sizeFraction = 1;
        } else if (jRadioButtonFine.isSelected()) {
            sizeFraction = 3;
        }
        return sizeFraction;
    }

    /**
     * With parent.deriveCvRw on, a taxon whose plain name contains 'rework' in any letter case
     * (for example one containing 'Reworked') is recorded as reworked whatever the radio button
     * says. Otherwise the button value passes through.
     */
    boolean getReworkedFromTaxon(final Taxon taxon, final boolean reworked) {
        if (parent.deriveCvRw && taxon.toString(false, false, false).toLowerCase().contains("rework")) {
            return true;
        }
        return reworked;
    }

    /**
     * Same derivation for caved, but 'caved' must stand as a whole word at the start, middle or
     * end of the lowercased name, or ' cavings' must appear. 'X caved' matches, while 'Xcaved' and
     * 'encaved' do not.
     */
    boolean getCavedFromTaxon(final Taxon taxon, final boolean caved) {
        if (parent.deriveCvRw) {
            String comp = taxon.toString(false, false, false).toLowerCase();
            if (comp.contains(" caved ") || comp.startsWith("caved ") || comp.endsWith(" caved") || comp.contains(" cavings")) {
                return true;
            }
        }
        return caved;
    }

    /**
     * Static single-taxon add for callers outside the panel. It records a given count and
     * abundance in the parent's current analysis with spec type 0, incrementing fraction 2 of an
     * existing match. It skips the tab check, the qualifier lookup and the total guard. An
     * SQLException is reported without rollback, and an SBException propagates to the caller.
     */
    static void addToSample(final Taxon taxon, final int count, final String subjAbund, boolean rw, boolean cv, boolean questionable, final FrameSamples parent, final SBdb sbdb) throws SBException {
        final Smpdtl smpdtl = parent.getTableModelOcc().smpdtl;
        final Well well = parent.getWellPanel().getWell();
        try {
            if (!well.canWrite(sbdb, null)) {
                JOptionPane.showMessageDialog(parent, well.getDeniedReason(sbdb, "add occurrences", "well", false), "Add Occurrence", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
            return;
        }
        TaxonOcc fss = null;
        if (smpdtl == null) {
            JOptionPane.showMessageDialog(parent, "Make a selection from list of analyses", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        int sampID = smpdtl.getSample().getSampID();
        try {
            // Matching uses spec type 0 and the given flags, so occurrences recorded under another
            // spec type are not found and a new one is inserted.
            fss = smpdtl.getFss(taxon, rw, questionable ? '?' : 'P', 0);
            final UndoableEdit edit;
            // An existing match is incremented by count. Otherwise a new occurrence is inserted
            // and taken from the returned edit, so it can be selected afterwards.
            if (fss != null) {
                edit = smpdtl.incrementOcc(well.getWellID(), sampID, fss, 2, count, true);
            } else {
                edit = smpdtl.insertOccurrence(new TaxonOcc.Builder(sbdb, taxon, rw, questionable, 0).count(count).subjAbund(subjAbund).caved(cv), well.getWellID());
                fss = ((Smpdtl.OccAddDelete) edit).getOccurrence();
            }
            parent.getWellPanel().getUndoSupport().postEdit(edit);
            sbdb.commit();
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql);
        }
        // Observers and the table selection are refreshed even after an SQL failure, in which case
        // fss may still be null.
        smpdtl.notifyObservers();
        parent.getWellPanel().setSelectedTaxonOcc(fss);
    }

    /**
     * Adds the single selected taxon to several analyses. Every target is checked first, and
     * nothing is inserted if any already holds a matching occurrence. After a confirmation, each
     * analysis gets its own insert, undo edit and commit. It returns true only when it stopped
     * early on a message or a cancelled dialog, which tells the add button to keep the current
     * controls.
     */
    boolean addToSamples(List<Smpdtl> smpdtls) {
        final Well well = parent.getWellPanel().getWell();
        try {
            if (!well.canWrite(sbdb, null)) {
                JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb, "add occurrences", "well", false), "Add Occurrence", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
            return false;
        }
        parent.getWellPanel().stopCellEditor();

        TaxonOcc newOcc = null;
        int count = 0;
        int coarse = 0;
        int fine = 0;
        String subjAbund = null;
        boolean single = false;
        try {
            // Counts and abundance are read as in addToSample, but there is no single-increment
            // mode here: the spinner or typed value is used as it is.
            if (parent.isNumeric()) {
                jSpinnerMedium.commitEdit();
                count = Integer.parseInt("" + jSpinnerMedium.getValue()); // medium
                if (jSpinnerCoarse.isEnabled() && jSpinnerFine.isEnabled()) {
                    jSpinnerCoarse.commitEdit();
                    jSpinnerFine.commitEdit();
                    coarse = Integer.parseInt("" + jSpinnerCoarse.getValue());
                    fine = Integer.parseInt("" + jSpinnerFine.getValue());
                }
                if (!tempCount.isEmpty()) {
                    if (jRadioButtonCoarse.isSelected()) {
                        coarse = Integer.parseInt(tempCount);
                    } else if (jRadioButtonFine.isSelected()) {
                        fine = Integer.parseInt(tempCount);
                    } else {
                        count = Integer.parseInt(tempCount);
                    }
                }
            } else {
                subjAbund = "" + jComboBoxAbund.getSelectedItem();
                if (subjAbund.equals(SELECT_STRING)) {
                    subjAbund = "";
                }
                AbnScheme scheme = parent.getAbnScheme();
                if (scheme != abnScheme) {
                    fillAbundCombo();
                }
                if (abnScheme == null) {
                    JOptionPane.showMessageDialog(this, "No abundance scheme specified", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                    return true;
                }
                subjAbund = abnScheme.getAbr(subjAbund);
                if (subjAbund.length() == 0) {
                    subjAbund = "+";
                }
            }
            // Exactly one taxon must be selected, unlike addToSample, which loops over a
            // multi-selection.
            List taxa = jListPick.getSelectedValuesList();
            if (taxa.size() != 1) {
                JOptionPane.showMessageDialog(this, "Select 1 taxon from the list.", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return true;
            }
            Taxon taxon = (Taxon) jListPick.getSelectedValue();
            int specTypeID = sbdb.getSpecType((String) jComboBoxSpecType.getSelectedItem());
            boolean reworked = jRadioButtonReworked.isSelected();
            boolean questionable = jRadioButtonQuestionable.isSelected();
            // Same qualifier substitution as in addToSample, done once because only one taxon is
            // involved.
            if (!jRadioButtonNone.isSelected()) { // a qualifier radio button selected
                // spp, aff, cf or grp required
                boolean found = false;

                List<Taxon> tlist = Taxon.search(sbdb, null,
                        taxon.getCatMnem(),
                        false,
                        taxon.getGenusName(),
                        taxon.getSubGenus(),
                        jRadioButtonSpp.isSelected() ? "spp." : taxon.getSpecies(),
                        taxon.getSubSpecies(),
                        "",
                        getNull(taxon.getQualifier(0).toString()),
                        getNull(taxon.getQualifier(1).toString()),
                        getNull(taxon.getQualifier(2).toString()),
                        getNull(taxon.getQualifier(3).toString()),
                        getNull(taxon.getQualifier(4).toString()),
                        getNull(taxon.getQualifier(5).toString()),
                        getNull(taxon.getQualifier(6).toString()),
                        getNull(taxon.getQualifier(7).toString()));
                for (Taxon t : tlist) {
                    if (!t.getSubGenus().equalsIgnoreCase(taxon.getSubGenus())) {
                        continue;
                    }
                    if (jRadioButtonSpp.isSelected()) {
                        taxon = t;
                        found = true;
                        break;
                    }
                    if (jRadioButtonAff.isSelected() && t.getQ1().hasQual(TaxonQual.AFF)) {
                        taxon = t;
                        found = true;
                        break;
                    }
                    if (jRadioButtonCf.isSelected() && t.getQ1().hasQual(TaxonQual.CF)) {
                        taxon = t;
                        found = true;
                        break;
                    }
                    if (jRadioButtonGrp.isSelected() && t.getQ2().hasQual(TaxonQual.GRP)) {
                        taxon = t;
                        found = true;
                        break;
                    }
                }
                if (!found) { // taxon requested is not in sbugs
                    DialogTaxon dialog = new DialogTaxon(parent, true, sbdb, taxon, true, parent.parent.getChartManager());
                    if (jRadioButtonSpp.isSelected()) {
                        dialog.setSpecies("spp.");
                    } else if (jRadioButtonAff.isSelected()) {
                        dialog.setSq1(TaxonQual.AFF);
                    } else if (jRadioButtonCf.isSelected()) {
                        dialog.setSq1(TaxonQual.CF);
                    } else if (jRadioButtonGrp.isSelected()) {
                        dialog.setSq2(TaxonQual.GRP);
                    }
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);
                    if (dialog.taxon == null) {
                        return true;
                    }
                    taxon = dialog.taxon;
                }
            }
            try {
                for (Smpdtl smpdtl1 : smpdtls) {
                    // The duplicate scan runs over every target before any insert. The first hit
                    // names its analysis and cancels the whole batch with false.
                    TaxonOcc fss = smpdtl1.getFss(taxon, reworked, questionable ? '?' : 'P', specTypeID);
                    if (fss != null) {
                        JOptionPane.showMessageDialog(parent, "An occurrence of " + fss.getTaxon() + " already exists in analysis: " + smpdtl1.getSample().toString(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                        return false; // nothing added
                    }
                }
                if (JOptionPane.showConfirmDialog(parent, "Add '" + taxon.toString() + " to these " + smpdtls.size() + " selected analyses?", parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
                    return false;
                }
                Smpdtl lastSmpdtl = null;
                for (Smpdtl smpdtl1 : smpdtls) {
                    // Reworked and caved come straight from the controls, without the name-based
                    // derivation used by addToSample, and questionable comes only from its radio
                    // button.
                    final Smpdtl.OccAddDelete edit = smpdtl1.insertOccurrence(new TaxonOcc.Builder(sbdb, taxon, reworked, questionable, specTypeID).count(coarse, count, fine).subjAbund(subjAbund).marker(jCheckBoxMarker.isSelected()).caved(jCheckBoxCaved.isSelected()), well.getWellID());
                    parent.getWellPanel().getUndoSupport().postEdit(edit);
                    newOcc = edit.getOccurrence();
                    sbdb.commit();
                    // The barren flag is refreshed for each analysis as soon as it is committed.
                    parent.getWellPanel().setBarren(smpdtl1.getBarren());
                    lastSmpdtl = smpdtl1;
                }
                // Only the last analysis notifies its observers, once at the end of the batch.
                if (lastSmpdtl != null) {
                    lastSmpdtl.notifyObservers();
                }

            } catch (SBException e) {
                StackError.showStackError("Error", e);
            }
            sbdb.commit();
        } catch (SBException | ParseException | SQLException sqle) {
            sbdb.doRollback();
            FrameRensaza.showStackError("Error in picklist", sqle, sbdb);
        }

        jListPick.setToolTipText(null);
        // Listeners are notified again with the current selection once the batch is done.
        notifyTaxonSelectionListeners();
        return false;
    }

    /**
     * Turns null or empty into null and returns any other string unchanged, so "" becomes null
     * while any non-empty qualifier text is returned as is.
     */
    private String getNull(String strg) {
        if (strg == null) {
            return (null);
        }
        if (strg.length() == 0) {
            return (null);
        }
        return (strg);
    }

    /**
     * Resets the combo to SELECT_STRING plus the parent's current scheme entries and records that
     * scheme in abnScheme. With no scheme, only the placeholder remains and the tooltip says so.
     * removeAllItems and addItem work on abundModel, since that is the combo's model.
     */
    private void fillAbundCombo() {
        jComboBoxAbund.removeAllItems();
        jComboBoxAbund.addItem(SELECT_STRING);
        try {
            abnScheme = parent.getAbnScheme();
            if (abnScheme == null) {
                jComboBoxAbund.setToolTipText("No abundance scheme selected for suite");
                return;
            }
            abnScheme.fillCombo(jComboBoxAbund, false);
            jComboBoxAbund.setToolTipText("Scheme: " + abnScheme.getName());
            jComboBoxAbund.repaint();
        } catch (SBException e) {
            jComboBoxAbund.setToolTipText("No abundance scheme selected for suite");
            e.printStackTrace();
        } catch (SQLException e) {
            FrameRensaza.showStackError("", e, sbdb);
        }
    }

    /**
     * Acts only in semi-quantitative mode, and only when the parent's scheme differs from the one
     * the combo was filled from. It then refills and re-enables the combo.
     */
    public void setAbnScheme() throws SBException, SQLException {
        if (!parent.isNumeric()) {
            if (parent.getAbnScheme() != abnScheme) {
                fillAbundCombo();
                jComboBoxAbund.setEnabled(true);
            }
        }
    }

    /**
     * Empties the list and resets the changed flag. If a group was loaded, the picklist is renamed
     * 'Picklist' and the group link is dropped. The group's own contents are untouched.
     */
    void clear() {
        picklistModel.removeAllElements();
        changed = false;
        if (group != null) {
            parent.renamePicklist(this, "Picklist");
            group = null;
        }
        jListPick.repaint();
    }

    /**
     * Removes the selected taxa and unregisters this panel from each one. If that empties a
     * group-backed list, the group link is dropped and the title reset, while the group itself
     * keeps its taxa.
     */
    void clearSelection() {
        List<Taxon> selection = jListPick.getSelectedValuesList();
        if (selection.isEmpty()) {
            JOptionPane.showMessageDialog(this, "No picklist entries selected", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        for (Taxon taxon : selection) {
            taxon.deleteListener(this);
            picklistModel.removeElement(taxon);
        }
        if (picklistModel.isEmpty() && group != null) {
            group = null;
            changed = false;
            parent.renamePicklist(this, "Picklist");
        }
        jListPick.repaint();
    }

    /**
     * Removes every listed taxon that sbdb.getTaxa() no longer contains. The enumeration walks the
     * live model, so it is abandoned after each removal, and n removals take n+1 passes.
     */
    void clearDeleted() {
        Enumeration en;
        Collection<Taxon> taxa = sbdb.getTaxa();
        boolean removed = true;
        while (removed) {
            removed = false;
            // restart the enumeration after each removal
            en = picklistModel.elements();
            while (en.hasMoreElements()) {
                Taxon taxon = (Taxon) en.nextElement();
                if (!taxa.contains(taxon)) {
                    taxon.deleteListener(this);
                    picklistModel.removeElement(taxon);
                    removed = true;
                    break;
                }
            }
        }

        // An emptied list also loses its group link and title, as in clearSelection.
        if (picklistModel.isEmpty() && group != null) {
            group = null;
            changed = false;
            parent.renamePicklist(this, "Picklist");
        }
        jListPick.repaint();

    }

    /**
     * Lets the user choose a target group, refuses read-only groups, and optionally empties a
     * non-empty group first. Cancel or closing the prompt aborts without changes. Each listed
     * taxon not already a member is then added and committed. On success the list is tied to that
     * group and no longer marked changed.
     */
    void saveAsGroup() {
        try {
            DialogSelectGroup dialog = new DialogSelectGroup(parent, true, sbdb, group, true, false);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null) {
                int opt;
                final TxGroup selectedGroup = dialog.selection;
                if (!selectedGroup.canWrite(sbdb, null)) {
                    JOptionPane.showMessageDialog(parent, "This group is read-only", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                if (selectedGroup.getSize() > 0) {
                    opt = JOptionPane.showConfirmDialog(this, "Clear contents of group before adding?", parent.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION) {
                        return;
                    }
                    // Yes empties the group first. No keeps its members and adds the picklist's
                    // taxa alongside them.
                    if (opt == JOptionPane.YES_OPTION) {
                        selectedGroup.deleteAllTaxa();
                    }
                }
                List<Taxon> picklistTaxa = new LinkedList<>();
                Enumeration en = picklistModel.elements();
                while (en.hasMoreElements()) {
                    Taxon taxon = (Taxon) en.nextElement();
                    // Membership is checked by spec id, so taxa already in the group are not added
                    // twice.
                    if (!selectedGroup.isMember(taxon.getSpecID(), 0)) {
                        picklistTaxa.add(taxon);
                    }
                }
                selectedGroup.addTaxa(picklistTaxa);
                sbdb.commit();
                changed = false;
                // The saved group becomes the current one, so later saveGroup calls and auto-save
                // write to it.
                group = selectedGroup;
            }
        } catch (SBPermissionException | SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    /**
     * Adds to the loaded group every listed taxon not already in it, then commits. It never
     * removes group members, so taxa cleared from the list stay in the group. group must be
     * non-null. Permission failures show as a warning rather than a stack trace.
     */
    void saveGroup() {
        try {
            List<Taxon> picklistTaxa = new LinkedList<>();
            Enumeration en = picklistModel.elements();
            while (en.hasMoreElements()) {
                Taxon taxon = (Taxon) en.nextElement();
                if (!group.isMember(taxon.getSpecID(), 0)) {
                    picklistTaxa.add(taxon);
                }
            }
            group.addTaxa(picklistTaxa);
            sbdb.commit();
            changed = false;
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), "Save Group", JOptionPane.WARNING_MESSAGE);
        }

    }

    /**
     * Applies a JList layout orientation, such as JList.VERTICAL_WRAP, and stores it under PICKCOL
     * so that init restores it in later sessions.
     */
    void setListLayout(int orientation) {
        jListPick.setLayoutOrientation(orientation);
        jListPick.repaint();
        try {
            Lastval.putInt(sbdb, "PICKCOL", orientation);
            sbdb.commit();
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql);
        }
    }

    /**
     * Appends taxa not yet listed, registers this panel as their listener, then re-sorts by
     * whichever sort button is selected. The contains check is a linear scan of the model, so
     * duplicates within one call or across calls are skipped.
     */
    synchronized void setTaxa(Collection<Taxon> taxa) {

        for (Taxon taxon : taxa) {
            if (!picklistModel.contains(taxon)) {
                picklistModel.addElement(taxon);
                taxon.registerListener(this);
            }
        }
        sortPicklist();

    }

    /**
     * Makes the list a drag source with its own TaxonTransferHandler and clears its drop target.
     * The panel gets a separate TaxonTransferHandler.
     */
    private void init() {
        jListPick.setDragEnabled(true);
        jListPick.setTransferHandler(new TaxonTransferHandler(sbdb, null));
        jListPick.setDropTarget(null);
        setTransferHandler(new TaxonTransferHandler(sbdb, null));

        setListIcon();
        // Registering with sbdb lets taxon deletions reach update, which prunes the list through
        // clearDeleted.
        sbdb.addObserver(this);

        try {
            initSpecTypeModel();
            // Restores the saved list orientation and synSchID. setListLayout writes the
            // orientation straight back and commits. An SQLException leaves the defaults from
            // initComponents in place.
            int i = Lastval.getInt(sbdb, "PICKCOL");
            setListLayout(i);
            this.synSchID = Lastval.getInt(sbdb, "SYNSCHID", 1);
        } catch (SQLException ex) {
            SbugsExceptionHandler.showStackError(ex);
        }

    }

    private void setListIcon() {
        jListPick.setCellRenderer(new PicklistListLabel());

    }

    /**
     * Repaints so the renderer redraws the changed taxon from its current state.
     */
    public void onTaxonDetailsUpdated(Taxon taxon) {
        jListPick.repaint();
    }

    /**
     * Removes the taxon if it is listed, repainting only when something was removed, and always
     * unregisters this panel from it. The group link and title are kept even if the list becomes
     * empty.
     */
    public void onTaxonDelete(Taxon taxon) {
        if (picklistModel != null) {
            if (picklistModel.removeElement(taxon)) {
                jListPick.repaint();
            }
            taxon.deleteListener(this);
        }

    }

    /**
     * A single renderer instance paints every row: a text label, a 10-pixel strut and an icon
     * label laid out horizontally. Because the instance is shared, each call resets font, icon and
     * colours before applying the current row's state.
     */
    private class PicklistListLabel extends JPanel implements ListCellRenderer {

        JLabel textLabel = new JLabel();
        JLabel iconLabel = new JLabel();

        private PicklistListLabel() {
            setOpaque(true);
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
            add(textLabel);
            add(Box.createHorizontalStrut(10));
            add(iconLabel);

        }

        /**
         * Width is the sum of the two labels and the 10-pixel strut, and height comes from the
         * panel's own layout. JList uses this to size the wrapped columns.
         */
        @Override
        public Dimension getPreferredSize() {
            return new Dimension(textLabel.getPreferredSize().width + iconLabel.getPreferredSize().width + 10, super.getPreferredSize().height);
        }

        /**
         * Text is the abbreviated genus form when 'Abr. genus' is ticked, otherwise the taxon's
         * full toString. A camera icon marks taxa with a type image, bold marks highlighted taxa,
         * and the colour encodes selection, highlight and junior-synonym status.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Resets to plain first, because the shared label may still be bold from a highlighted
            // row painted earlier.
            if (textLabel.getFont().getStyle() != Font.PLAIN) {
                textLabel.setFont(textLabel.getFont().deriveFont(Font.PLAIN));
            }
            // The icon is cleared for the same reason before the image check.
            iconLabel.setIcon(null);
            boolean highlight = false;
            boolean isJuniorSynonym = false;

            if (value instanceof Taxon) {
                Taxon taxon = (Taxon) value;

                if (jCheckBoxAbrGenus.isSelected()) {
                    textLabel.setText(taxon.toGenString(true, Taxon.includeCategoryInString));
                } else {
                    textLabel.setText(taxon.toString());
                }
                try {
                    if (taxon.hasTypeImage()) {

                        iconLabel.setIcon(new ImageIcon(this.getClass().getResource("/resources/icon/cameraSmall_bw.png")));
                    }

                    // The lookup is by spec id. A missing entry or a negative threshold leaves the
                    // row unhighlighted.
                    Integer nOccs = highlightMap.get(taxon.getSpecID());
                    if (highlightThreshold >= 0 && nOccs != null && nOccs >= highlightThreshold) {
                        highlight = true;
                    }
                    if (highlight) {
                        textLabel.setFont(textLabel.getFont().deriveFont(Font.BOLD));
                    }
                    // A non-null preferred taxon under the current synonymy scheme marks this
                    // taxon as a junior synonym, which is drawn in lighter colours below.
                    if (taxon.getPreferred(synSchID) != null) {
                        isJuniorSynonym = true;
                    }
                } catch (SBException | SQLException sqle) {
                    sqle.printStackTrace();
                }
            } else {
                // Values that are not taxa are drawn with their toString, and null as blank text,
                // with no icon or highlight.
                if (value == null) {
                    textLabel.setText("");
                } else {
                    textLabel.setText(value.toString());
                }
            }
            // Selected rows use the list's selection colours. Otherwise junior synonyms are cyan
            // when highlighted and light grey when not, and other taxa are blue when highlighted
            // and in the list's normal foreground when not.
            if (isJuniorSynonym) {
                textLabel.setForeground(isSelected ? list.getSelectionForeground() : highlight ? Color.cyan : Color.lightGray);
            } else {
                textLabel.setForeground(isSelected ? list.getSelectionForeground() : highlight ? Color.BLUE : list.getForeground());
            }
            // The background follows only the selection, so highlighting changes the text alone.
            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            return this;
        }
    }

    /**
     * Rebuilds the spec type entries in the database iterator's order. With DefaultComboBoxModel,
     * the first element added to the emptied model becomes the selected one.
     */
    private void initSpecTypeModel() throws SQLException {
        specTypeModel.removeAllElements();
        final Iterator it = sbdb.getSpecTypeIterator();
        while (it.hasNext()) {
            specTypeModel.addElement(it.next());
        }
        jComboBoxSpecType.repaint();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Five button groups make the sort order, confidence, situation, qualifier and
        // size-fraction choices each mutually exclusive.
        buttonGroupPickSort = new javax.swing.ButtonGroup();
        buttonGroupConfidence = new javax.swing.ButtonGroup();
        buttonGroupSituation = new javax.swing.ButtonGroup();
        buttonGroupQualifiers = new javax.swing.ButtonGroup();
        jPopupMenuPicklist = new javax.swing.JPopupMenu();
        jMenuItemWeb = new javax.swing.JMenuItem();
        jMenuItemURL = new javax.swing.JMenuItem();
        jMenuItemRefNotes = new javax.swing.JMenuItem();
        jMenuItemEdit = new javax.swing.JMenuItem();
        jMenuItemRemove = new javax.swing.JMenuItem();
        buttonGroupSizeFraction = new javax.swing.ButtonGroup();
        jPanel13 = new javax.swing.JPanel();
        jPanel8 = new javax.swing.JPanel();
        jRadioButtonNone = new javax.swing.JRadioButton();
        jRadioButtonSpp = new javax.swing.JRadioButton();
        jRadioButtonGrp = new javax.swing.JRadioButton();
        jRadioButtonAff = new javax.swing.JRadioButton();
        jRadioButtonCf = new javax.swing.JRadioButton();
        jPanel9 = new javax.swing.JPanel();
        jSpinnerCoarse = new javax.swing.JSpinner();
        jLabelCoarse = new javax.swing.JLabel();
        jSpinnerFine = new javax.swing.JSpinner();
        jLabelMedium = new javax.swing.JLabel();
        jLabelFine = new javax.swing.JLabel();
        jSpinnerMedium = new javax.swing.JSpinner();
        jComboBoxAbund = new javax.swing.JComboBox<>();
        jRadioButtonCoarse = new javax.swing.JRadioButton();
        jRadioButtonMedium = new javax.swing.JRadioButton();
        jRadioButtonFine = new javax.swing.JRadioButton();
        jPanel10 = new javax.swing.JPanel();
        jRadioButtonReworked = new javax.swing.JRadioButton();
        jRadioButtonInSitu = new javax.swing.JRadioButton();
        jCheckBoxCaved = new javax.swing.JCheckBox();
        jCheckBoxMarker = new javax.swing.JCheckBox();
        jPanel11 = new javax.swing.JPanel();
        jRadioButtonConfident = new javax.swing.JRadioButton();
        jRadioButtonQuestionable = new javax.swing.JRadioButton();
        jPanel12 = new javax.swing.JPanel();
        jRadioButtonCategory = new javax.swing.JRadioButton();
        jRadioButtonSpecies = new javax.swing.JRadioButton();
        jRadioButtonGenus = new javax.swing.JRadioButton();
        jToolBar2 = new javax.swing.JToolBar();
        jButtonAddToSample = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        jButtonRestore = new javax.swing.JButton();
        jButtonClearSelected = new javax.swing.JButton();
        jButtonClearAll = new javax.swing.JButton();
        jToolBar1 = new javax.swing.JToolBar();
        jButtonInsertTaxa = new javax.swing.JButton();
        jButtonInsertGroup = new javax.swing.JButton();
        jButtonInsertWell = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jToolBar3 = new javax.swing.JToolBar();
        jButtonTaxonImage = new javax.swing.JButton();
        jComboBoxSpecType = new javax.swing.JComboBox<>();
        jButtonSelectSpecType = new javax.swing.JButton();
        jCheckBoxAbrGenus = new javax.swing.JCheckBox();
        jScrollPanePicklist = new javax.swing.JScrollPane();
        jListPick = new rensaza.SBList(false);

        jMenuItemWeb.setText("Search web...");
        jMenuItemWeb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemWebActionPerformed(evt);
            }
        });
        jPopupMenuPicklist.add(jMenuItemWeb);

        jMenuItemURL.setText("Go to URL...");
        jMenuItemURL.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemURLActionPerformed(evt);
            }
        });
        jPopupMenuPicklist.add(jMenuItemURL);

        jMenuItemRefNotes.setText("References and notes...");
        jMenuItemRefNotes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemRefNotesActionPerformed(evt);
            }
        });
        jPopupMenuPicklist.add(jMenuItemRefNotes);

        jMenuItemEdit.setText("Edit...");
        jMenuItemEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemEditActionPerformed(evt);
            }
        });
        jPopupMenuPicklist.add(jMenuItemEdit);

        jMenuItemRemove.setText("Remove from picklist");
        jMenuItemRemove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemRemoveActionPerformed(evt);
            }
        });
        jPopupMenuPicklist.add(jMenuItemRemove);

        setMinimumSize(new java.awt.Dimension(200, 600));

        // Titled borders split the side controls into the Qualifiers, Abundance, Situation,
        // Confidence and Sort panels.
        jPanel8.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Qualifiers", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(51, 102, 204)));
        jPanel8.setPreferredSize(new java.awt.Dimension(153, 106));

        // None starts selected and restorePicklist selects it again. Choosing any other qualifier
        // makes the add methods search for a qualified taxon.
        buttonGroupQualifiers.add(jRadioButtonNone);
        jRadioButtonNone.setSelected(true);
        jRadioButtonNone.setText("None");
        jRadioButtonNone.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonNone.setMargin(new java.awt.Insets(0, 0, 0, 0));

        buttonGroupQualifiers.add(jRadioButtonSpp);
        jRadioButtonSpp.setText("spp.");
        jRadioButtonSpp.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonSpp.setMargin(new java.awt.Insets(0, 0, 0, 0));

        buttonGroupQualifiers.add(jRadioButtonGrp);
        jRadioButtonGrp.setText("grp.");
        jRadioButtonGrp.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonGrp.setMargin(new java.awt.Insets(0, 0, 0, 0));

        buttonGroupQualifiers.add(jRadioButtonAff);
        jRadioButtonAff.setText("aff.");
        jRadioButtonAff.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonAff.setMargin(new java.awt.Insets(0, 0, 0, 0));

        buttonGroupQualifiers.add(jRadioButtonCf);
        jRadioButtonCf.setText("cf.");
        jRadioButtonCf.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonCf.setMargin(new java.awt.Insets(0, 0, 0, 0));

        org.jdesktop.layout.GroupLayout jPanel8Layout = new org.jdesktop.layout.GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel8Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jRadioButtonNone)
                    .add(jRadioButtonSpp)
                    .add(jRadioButtonGrp))
                .add(18, 18, 18)
                .add(jPanel8Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jRadioButtonCf)
                    .add(jRadioButtonAff))
                .addContainerGap(74, Short.MAX_VALUE))
        );
        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel8Layout.createSequentialGroup()
                .add(jPanel8Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jRadioButtonNone)
                    .add(jRadioButtonAff))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel8Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jRadioButtonCf)
                    .add(jRadioButtonSpp))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 11, Short.MAX_VALUE)
                .add(jRadioButtonGrp)
                .addContainerGap())
        );

        jPanel9.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Abundance", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(51, 102, 204)));

        // All three spinners accept whole numbers from 0 to 999999 in steps of 1, so a negative
        // count can only come from the minus key through tempCount.
        jSpinnerCoarse.setModel(new javax.swing.SpinnerNumberModel(0, 0, 999999, 1));
        jSpinnerCoarse.setEnabled(false);
        // Raising a spinner above zero selects the matching size-fraction button, which also
        // decides where a medium count and typed digits are recorded.
        jSpinnerCoarse.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSpinnerCoarseStateChanged(evt);
            }
        });

        jLabelCoarse.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelCoarse.setText("Coarse:");
        jLabelCoarse.setEnabled(false);

        jSpinnerFine.setModel(new javax.swing.SpinnerNumberModel(0, 0, 999999, 1));
        jSpinnerFine.setEnabled(false);
        jSpinnerFine.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSpinnerFineStateChanged(evt);
            }
        });

        jLabelMedium.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelMedium.setText("Counts:");

        jLabelFine.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelFine.setText("Fine:");
        jLabelFine.setEnabled(false);

        jSpinnerMedium.setModel(new javax.swing.SpinnerNumberModel(0, 0, 999999, 1));
        // Starts at 0 when parent.isCMF() is true and at 1 otherwise. In non-CMF mode this matches
        // what restorePicklist sets.
        jSpinnerMedium.setValue(parent.isCMF() ? 0 : 1
        );
        jSpinnerMedium.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSpinnerMediumStateChanged(evt);
            }
        });

        // The abundance combo uses abundModel, so fillAbundCombo's item calls edit that shared
        // model.
        jComboBoxAbund.setModel(abundModel);
        jComboBoxAbund.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

        // Coarse and fine start disabled, and setControls enables them only in numeric CMF mode.
        buttonGroupSizeFraction.add(jRadioButtonCoarse);
        jRadioButtonCoarse.setEnabled(false);

        // No size-fraction button is selected at start. Code that tests Coarse and Fine then falls
        // back to medium.
        buttonGroupSizeFraction.add(jRadioButtonMedium);

        buttonGroupSizeFraction.add(jRadioButtonFine);
        jRadioButtonFine.setEnabled(false);

        org.jdesktop.layout.GroupLayout jPanel9Layout = new org.jdesktop.layout.GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        jPanel9Layout.setHorizontalGroup(
            jPanel9Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel9Layout.createSequentialGroup()
                .add(24, 24, 24)
                .add(jPanel9Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jLabelFine)
                    .add(jLabelMedium)
                    .add(jLabelCoarse))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jPanel9Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                    .add(jSpinnerCoarse, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 67, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jSpinnerMedium, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE)
                    .add(jSpinnerFine, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE))
                .add(6, 6, 6)
                .add(jPanel9Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jRadioButtonCoarse)
                    .add(jRadioButtonMedium)
                    .add(jRadioButtonFine))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(jPanel9Layout.createSequentialGroup()
                .addContainerGap()
                .add(jComboBoxAbund, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        jPanel9Layout.linkSize(new java.awt.Component[] {jLabelCoarse, jLabelFine, jLabelMedium}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        jPanel9Layout.setVerticalGroup(
            jPanel9Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel9Layout.createSequentialGroup()
                .add(jPanel9Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel9Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(jSpinnerCoarse, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(jLabelCoarse))
                    .add(jRadioButtonCoarse))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel9Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel9Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(jSpinnerMedium, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(jLabelMedium))
                    .add(jRadioButtonMedium))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel9Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel9Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(jLabelFine)
                        .add(jSpinnerFine, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jRadioButtonFine))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jComboBoxAbund, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jPanel10.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Situation", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(51, 102, 204)));

        // Reworked and In-situ are exclusive, while Caved and Marker are independent check boxes
        // read directly when an occurrence is inserted.
        buttonGroupSituation.add(jRadioButtonReworked);
        jRadioButtonReworked.setText("Reworked");
        jRadioButtonReworked.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonReworked.setMargin(new java.awt.Insets(0, 0, 0, 0));

        buttonGroupSituation.add(jRadioButtonInSitu);
        // In-situ and Confident are the defaults. restorePicklist and the key-driven add both put
        // them back.
        jRadioButtonInSitu.setSelected(true);
        jRadioButtonInSitu.setText("In-situ");
        jRadioButtonInSitu.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonInSitu.setMargin(new java.awt.Insets(0, 0, 0, 0));

        jCheckBoxCaved.setText("Caved");
        jCheckBoxCaved.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxCaved.setMargin(new java.awt.Insets(0, 0, 0, 0));

        jCheckBoxMarker.setText("Marker");
        jCheckBoxMarker.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxMarker.setMargin(new java.awt.Insets(0, 0, 0, 0));

        org.jdesktop.layout.GroupLayout jPanel10Layout = new org.jdesktop.layout.GroupLayout(jPanel10);
        jPanel10.setLayout(jPanel10Layout);
        jPanel10Layout.setHorizontalGroup(
            jPanel10Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel10Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel10Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jRadioButtonInSitu)
                    .add(jCheckBoxCaved)
                    .add(jCheckBoxMarker)
                    .add(jRadioButtonReworked))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel10Layout.setVerticalGroup(
            jPanel10Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel10Layout.createSequentialGroup()
                .add(jRadioButtonInSitu)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jRadioButtonReworked)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jCheckBoxCaved)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jCheckBoxMarker)
                .addContainerGap())
        );

        jPanel11.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Confidence", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(51, 102, 204)));

        buttonGroupConfidence.add(jRadioButtonConfident);
        jRadioButtonConfident.setSelected(true);
        jRadioButtonConfident.setText("Confident");
        jRadioButtonConfident.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonConfident.setMargin(new java.awt.Insets(0, 0, 0, 0));

        buttonGroupConfidence.add(jRadioButtonQuestionable);
        jRadioButtonQuestionable.setText("Questionable");
        jRadioButtonQuestionable.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonQuestionable.setMargin(new java.awt.Insets(0, 0, 0, 0));

        org.jdesktop.layout.GroupLayout jPanel11Layout = new org.jdesktop.layout.GroupLayout(jPanel11);
        jPanel11.setLayout(jPanel11Layout);
        jPanel11Layout.setHorizontalGroup(
            jPanel11Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel11Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel11Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jRadioButtonConfident)
                    .add(jRadioButtonQuestionable))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel11Layout.setVerticalGroup(
            jPanel11Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel11Layout.createSequentialGroup()
                .add(jRadioButtonConfident)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jRadioButtonQuestionable)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel12.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Sort", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(51, 102, 204)));

        buttonGroupPickSort.add(jRadioButtonCategory);
        jRadioButtonCategory.setText("Category");
        jRadioButtonCategory.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonCategory.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // Each sort button re-sorts the list as soon as it is clicked.
        jRadioButtonCategory.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonCategoryActionPerformed(evt);
            }
        });

        buttonGroupPickSort.add(jRadioButtonSpecies);
        jRadioButtonSpecies.setText("Species");
        jRadioButtonSpecies.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonSpecies.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jRadioButtonSpecies.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonSpeciesActionPerformed(evt);
            }
        });

        buttonGroupPickSort.add(jRadioButtonGenus);
        // Genus is the initial sort. The no-argument sortPicklist reads these buttons to re-sort
        // after taxa are added.
        jRadioButtonGenus.setSelected(true);
        jRadioButtonGenus.setText("Genus");
        jRadioButtonGenus.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonGenus.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jRadioButtonGenus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonGenusActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel12Layout = new org.jdesktop.layout.GroupLayout(jPanel12);
        jPanel12.setLayout(jPanel12Layout);
        jPanel12Layout.setHorizontalGroup(
            jPanel12Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel12Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel12Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jRadioButtonSpecies)
                    .add(jRadioButtonGenus)
                    .add(jRadioButtonCategory))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel12Layout.setVerticalGroup(
            jPanel12Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel12Layout.createSequentialGroup()
                .add(jRadioButtonCategory)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jRadioButtonSpecies)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jRadioButtonGenus))
        );

        jToolBar2.setFloatable(false);
        jToolBar2.setRollover(true);

        jButtonAddToSample.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_AddTaxon.png"))); // NOI18N
        jButtonAddToSample.setToolTipText("<html>Add selected taxon to analysis<br>and restore default settings</html>");
        jButtonAddToSample.setBorderPainted(false);
        jButtonAddToSample.setFocusable(false);
        jButtonAddToSample.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonAddToSample.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonAddToSample.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddToSampleActionPerformed(evt);
            }
        });
        jToolBar2.add(jButtonAddToSample);
        jToolBar2.add(jSeparator1);

        jButtonRestore.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_Restore.png"))); // NOI18N
        jButtonRestore.setToolTipText("Restore default settings");
        jButtonRestore.setBorderPainted(false);
        jButtonRestore.setFocusable(false);
        jButtonRestore.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonRestore.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonRestore.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRestoreActionPerformed(evt);
            }
        });
        jToolBar2.add(jButtonRestore);

        jButtonClearSelected.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_ClearSelected.png"))); // NOI18N
        jButtonClearSelected.setToolTipText("Clear selected items from the picklist");
        jButtonClearSelected.setBorderPainted(false);
        jButtonClearSelected.setFocusable(false);
        jButtonClearSelected.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonClearSelected.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonClearSelected.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonClearSelectedActionPerformed(evt);
            }
        });
        jToolBar2.add(jButtonClearSelected);

        jButtonClearAll.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_ClearAll.png"))); // NOI18N
        jButtonClearAll.setToolTipText("Clear picklist");
        jButtonClearAll.setBorderPainted(false);
        jButtonClearAll.setFocusable(false);
        jButtonClearAll.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonClearAll.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonClearAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonClearAllActionPerformed(evt);
            }
        });
        jToolBar2.add(jButtonClearAll);

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        jButtonInsertTaxa.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameTaxa_FindTaxon.png"))); // NOI18N
        jButtonInsertTaxa.setToolTipText("Add individual taxa to picklist");
        jButtonInsertTaxa.setBorderPainted(false);
        jButtonInsertTaxa.setFocusable(false);
        jButtonInsertTaxa.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonInsertTaxa.setMargin(new java.awt.Insets(2, 1, 2, 1));
        jButtonInsertTaxa.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonInsertTaxa.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonInsertTaxaActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonInsertTaxa);

        jButtonInsertGroup.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_AddGroup.png"))); // NOI18N
        jButtonInsertGroup.setToolTipText("Add group to picklist");
        jButtonInsertGroup.setBorderPainted(false);
        jButtonInsertGroup.setFocusable(false);
        jButtonInsertGroup.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonInsertGroup.setMargin(new java.awt.Insets(2, 1, 2, 1));
        jButtonInsertGroup.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonInsertGroup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonInsertGroupActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonInsertGroup);

        jButtonInsertWell.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/frameicon/24Wells.png"))); // NOI18N
        jButtonInsertWell.setToolTipText("Add taxa from a well to picklist");
        jButtonInsertWell.setBorderPainted(false);
        jButtonInsertWell.setFocusable(false);
        jButtonInsertWell.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonInsertWell.setMargin(new java.awt.Insets(2, 1, 2, 1));
        jButtonInsertWell.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonInsertWell.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonInsertWellActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonInsertWell);

        jLabel1.setForeground(new java.awt.Color(51, 102, 204));
        jLabel1.setText("Add taxa to picklist:");

        jToolBar3.setFloatable(false);
        jToolBar3.setRollover(true);

        jButtonTaxonImage.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/camera.png"))); // NOI18N
        jButtonTaxonImage.setToolTipText("Display image(s) of selected taxon");
        jButtonTaxonImage.setBorderPainted(false);
        jButtonTaxonImage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonTaxonImageActionPerformed(evt);
            }
        });
        jToolBar3.add(jButtonTaxonImage);

        // The spec type combo and its '...' editor button sit below the side panels. The editor
        // refills the combo's model when it closes.
        jComboBoxSpecType.setModel(specTypeModel);
        jComboBoxSpecType.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

        jButtonSelectSpecType.setText("...");
        jButtonSelectSpecType.putClientProperty("JComponent.sizeVariant", "small");
        jButtonSelectSpecType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectSpecTypeActionPerformed(evt);
            }
        });

        // Toggling this switches the renderer to the abbreviated genus text and enables the
        // full-name tooltip on mouse moves.
        jCheckBoxAbrGenus.setText("Abr. genus");
        jCheckBoxAbrGenus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxAbrGenusActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel13Layout = new org.jdesktop.layout.GroupLayout(jPanel13);
        jPanel13.setLayout(jPanel13Layout);
        jPanel13Layout.setHorizontalGroup(
            jPanel13Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel13Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel13Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jToolBar2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 192, Short.MAX_VALUE)
                    .add(jPanel13Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                        .add(jPanel13Layout.createSequentialGroup()
                            .add(jComboBoxSpecType, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(jButtonSelectSpecType, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 32, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .add(org.jdesktop.layout.GroupLayout.LEADING, jPanel8, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 192, Short.MAX_VALUE)
                        .add(org.jdesktop.layout.GroupLayout.LEADING, jPanel11, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(org.jdesktop.layout.GroupLayout.LEADING, jPanel10, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(org.jdesktop.layout.GroupLayout.LEADING, jToolBar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 116, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel1)
                        .add(org.jdesktop.layout.GroupLayout.LEADING, jPanel13Layout.createSequentialGroup()
                            .add(jPanel12, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(jPanel13Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                .add(jToolBar3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(jCheckBoxAbrGenus)))
                        .add(org.jdesktop.layout.GroupLayout.LEADING, jPanel9, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel13Layout.setVerticalGroup(
            jPanel13Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel13Layout.createSequentialGroup()
                .add(jLabel1)
                .add(1, 1, 1)
                .add(jToolBar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel13Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jPanel13Layout.createSequentialGroup()
                        .add(jCheckBoxAbrGenus)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jToolBar3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jPanel12, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel8, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 96, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel9, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel11, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel13Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jComboBoxSpecType, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jButtonSelectSpecType))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jToolBar2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(22, 22, 22))
        );

        jScrollPanePicklist.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jScrollPanePicklist.setMinimumSize(new java.awt.Dimension(205, 628));

        jListPick.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2));
        jListPick.setModel(picklistModel);
        // Starts in VERTICAL_WRAP with visibleRowCount 0, so entries wrap into columns that fill
        // the viewport height. init then applies the saved orientation.
        jListPick.setLayoutOrientation(javax.swing.JList.VERTICAL_WRAP);
        jListPick.setVisibleRowCount(0);
        // Press and release both check for a popup trigger, because Swing delivers it on different
        // events depending on the platform. Clicks drive the add.
        jListPick.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jListPickMouseClicked(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jListPickMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jListPickMouseReleased(evt);
            }
        });
        jListPick.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                jListPickMouseMoved(evt);
            }
        });
        jListPick.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                jListPickValueChanged(evt);
            }
        });
        // Key presses build the typed count and trigger adds through jListPickKeyPressed.
        jListPick.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jListPickKeyPressed(evt);
            }
        });
        jScrollPanePicklist.setViewportView(jListPick);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPanePicklist, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE)
                .add(2, 2, 2)
                .add(jPanel13, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jScrollPanePicklist, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
                    .add(jPanel13, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                )
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Returns the value at the lowest selected row, or null when nothing is selected.
     */
    Taxon getSelectedTaxon() {
        return (Taxon) jListPick.getSelectedValue();
    }

    /**
     * Loads one or more groups chosen in a multi-select dialog. With exactly one group, the list
     * becomes tied to it. With several, their taxa are merged without changing the group link. The
     * wait cursor is reset in finally, even after an error.
     */
    void insertGroup() {
        try {
            DialogSelectGroup dialog = new DialogSelectGroup(parent, true, sbdb, null, false, true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.multiSelection != null) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                if (dialog.multiSelection.size() == 1) {
                    setGroup(dialog.selection);
                    // The title is taken before setTaxa runs. Example: an empty, unchanged list
                    // loading group X is titled X, while a list that already held taxa keeps
                    // 'Picklist' even though group is now X.
                    String title = isEmpty() && !changed ? group.getName() : "Picklist";
                    parent.renamePicklist(this, title);
                }
                for (TxGroup txGroup : dialog.multiSelection) {
                    setTaxa(sbdb.getTxGroupTaxa(txGroup));
                }
            }
            // Turning always-on-top on and straight off again raises the parent window after the
            // dialog closes.
            parent.setAlwaysOnTop(true);
            parent.setAlwaysOnTop(false);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Opens the taxon selector seeded with the current selection and appends each chosen taxon not
     * already listed. The additions are then either saved straight into the group (auto-save) or
     * the list is marked changed. Sorting and selecting the new entries are deferred with
     * invokeLater.
     */
    void addTaxonPick() {
        try {
            DialogSelectTaxa dialog = new DialogSelectTaxa(parent, true, sbdb, false, (Taxon) jListPick.getSelectedValue());
            // The picklist adopts the dialog's synonymy scheme id, read before the dialog is
            // shown, so junior-synonym colouring follows it.
            if (dialog.getSynSchID() != synSchID) {
                synSchID = dialog.getSynSchID();
            }
            dialog.setLocationRelativeTo(this);
            dialog.setAlwaysOnTop(true);
            dialog.setVisible(true);
            if (dialog.selection != null) {
                for (Taxon t : dialog.selection) {
                    if (!picklistModel.contains(t)) {
                        picklistModel.addElement(t);
                        t.registerListener(this);
                    }
                }
                if (getGroupAutoSave()) {
                    saveGroup();
                } else {
                    changed = true;
                }
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        sortPicklist();
                        // Indices are looked up after sorting, because sorting rebuilds the model
                        // and moves entries. The scroll then covers the cells from the first to
                        // the last chosen taxon in dialog order.
                        int[] selection = new int[dialog.selection.size()];
                        int i = 0;
                        for (Taxon t : dialog.selection) {
                            selection[i] = picklistModel.indexOf(t);
                            i++;
                        }
                        jListPick.setSelectedIndices(selection);
                        JPanelPicklist.this.jListPick.scrollRectToVisible(JPanelPicklist.this.jListPick.getCellBounds(selection[0], selection[selection.length - 1]));
                    }
                });

            }
            parent.setAlwaysOnTop(true);
            parent.setAlwaysOnTop(false);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    /**
     * Asks only when a group is loaded and the list is unchanged. The answer is cached in
     * groupAutoSave and never reset, so the question comes up at most once per panel. In every
     * other state it returns false, and addTaxonPick marks the list changed instead.
     */
    boolean getGroupAutoSave() {
        if (group != null && !changed) {
            if (groupAutoSave == null) {
                int opt = JOptionPane.showConfirmDialog(parent, "Do you want to update your picklist group: " + group.getName() + " with all new taxa as they are added to the list?", "Picklist", JOptionPane.YES_NO_OPTION);
                groupAutoSave = (opt == JOptionPane.YES_OPTION);
            }
            return groupAutoSave;
        }
        return false;
    }

    /**
     * True only for a non-empty list with the changed flag set, which is the same result as
     * isChanged.
     */
    boolean isUnsaved() {
        return picklistModel.size() > 0 && changed;

    }
    /**
     * Adds on a left-button multi-click: any count above 1 when parent.isMultiClick() is true,
     * otherwise exactly 2. In semi-quantitative mode, a false result from addToSample restores the
     * default controls. The typed count is cleared after every click, including single clicks.
     */
    private void jListPickMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jListPickMouseClicked
        parent.getWellPanel().stopCellEditor();
        if ((parent.isMultiClick() && evt.getClickCount() > 1 || !parent.isMultiClick() && evt.getClickCount() == 2) && evt.getButton() == MouseEvent.BUTTON1) {
            boolean added = addToSample(true, false);
            if (!added && !parent.isNumeric()) {
                restorePicklist();
            }
        }
        tempCount = "";
    }//GEN-LAST:event_jListPickMouseClicked

    /**
     * Returns 0 when no group is loaded.
     */
    int getGroupID() {
        if (group != null) {
            return group.getID();
        }
        return (0);
    }

    private void jRadioButtonCategoryActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonCategoryActionPerformed
        sortPicklist(Taxon.SortOrder.SORT_CATEGORY);
    }//GEN-LAST:event_jRadioButtonCategoryActionPerformed

    private void jRadioButtonSpeciesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonSpeciesActionPerformed
        sortPicklist(Taxon.SortOrder.SORT_SPECIES);
    }//GEN-LAST:event_jRadioButtonSpeciesActionPerformed

    private void jRadioButtonGenusActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonGenusActionPerformed
        sortPicklist(Taxon.SortOrder.SORT_GENUS);
    }//GEN-LAST:event_jRadioButtonGenusActionPerformed

    private void jButtonInsertTaxaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonInsertTaxaActionPerformed
        addTaxonPick();

    }//GEN-LAST:event_jButtonInsertTaxaActionPerformed

    /**
     * Loading a group into a non-empty list marks it changed. Loading into an empty list leaves
     * the flag as it was.
     */
    private void jButtonInsertGroupActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonInsertGroupActionPerformed
        boolean empty = picklistModel.isEmpty();
        insertGroup();
        if (!empty) {
            changed = true;
        }
    }//GEN-LAST:event_jButtonInsertGroupActionPerformed

    /**
     * Any insert from a well marks the list changed, whether or not taxa were actually added.
     */
    private void jButtonInsertWellActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonInsertWellActionPerformed
        parent.insertWell(this);
        changed = true;
    }//GEN-LAST:event_jButtonInsertWellActionPerformed

    /**
     * Takes the multi-analysis path when the parent returns a list of selected analyses and the
     * single-analysis path otherwise. True from either means it stopped early, so the defaults are
     * restored only after a completed run.
     */
    private void jButtonAddToSampleActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddToSampleActionPerformed
        List<Smpdtl> smpdtls = parent.getSelectedSmpdtls();
        if (smpdtls != null) {
            if (addToSamples(smpdtls)) {
                return;
            }
        } else if (addToSample(false, false)) {
            return;
        }
        restorePicklist();

    }//GEN-LAST:event_jButtonAddToSampleActionPerformed

    /**
     * Resets qualifiers, situation, caved, marker, confidence and spec type to their defaults. In
     * numeric CMF mode the selected fraction's spinner goes to 1 and the others to 0, so the next
     * single add goes to that fraction. Numeric non-CMF mode resets to medium with 1.
     */
    void restorePicklist() {
        jRadioButtonNone.setSelected(true);
        jRadioButtonInSitu.setSelected(true);
        jCheckBoxCaved.setSelected(false);
        jCheckBoxMarker.setSelected(false);
        jRadioButtonConfident.setSelected(true);
        if (parent.isNumeric()) {
            if (parent.isCMF()) {
                if (jRadioButtonCoarse.isSelected()) {
                    jSpinnerCoarse.setValue(1);
                    jSpinnerFine.setValue(0);
                    jSpinnerMedium.setValue(0);
                } else if (jRadioButtonFine.isSelected()) {
                    jSpinnerFine.setValue(1);
                    jSpinnerCoarse.setValue(0);
                    jSpinnerMedium.setValue(0);
                } else {
                    jSpinnerMedium.setValue(1);
                    jSpinnerCoarse.setValue(0);
                    jSpinnerFine.setValue(0);
                }
            } else {
                jSpinnerMedium.setValue(1);
                jRadioButtonMedium.setSelected(true);
            }
        } else {
            // abundModel holds SELECT_STRING at index 0. With entries [<select>, a, b], index 1
            // ('a') is chosen, and with only the placeholder, index 0.
            jComboBoxAbund.setSelectedIndex(abundModel.getSize() > 1 ? 1 : 0);
        }
        // Requires at least one spec type in the model, because index 0 must exist.
        jComboBoxSpecType.setSelectedIndex(0);

    }

    private void jButtonRestoreActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRestoreActionPerformed
        restorePicklist();
    }//GEN-LAST:event_jButtonRestoreActionPerformed

    private void jButtonClearSelectedActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonClearSelectedActionPerformed
        clearSelection();
        // The flag simply reflects whether anything is left after the removal.
        changed = !picklistModel.isEmpty();
    }//GEN-LAST:event_jButtonClearSelectedActionPerformed

    private void jButtonClearAllActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonClearAllActionPerformed
        clear();
        changed = false;
    }//GEN-LAST:event_jButtonClearAllActionPerformed

    private void jButtonTaxonImageActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonTaxonImageActionPerformed
        try {
            // Any exception, including one raised while building or showing the dialog, is
            // reported in a stack error dialog.
            Object[] taxa = jListPick.getSelectedValues();
            if (taxa.length == 0) {
                JOptionPane.showMessageDialog(this, "No taxa selected.", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            for (Object o : taxa) {
                Taxon taxon = (Taxon) o;
                DialogTaxonImages dialog = new DialogTaxonImages(parent, true, sbdb, taxon);
                dialog.setLocationRelativeTo(this.jButtonTaxonImage);
                dialog.setVisible(true);
                // only the first selected taxon is shown
                break;
            }
        } catch (Exception ex) {
            StackError.showStackError(ex.getMessage(), ex);
        }
    }//GEN-LAST:event_jButtonTaxonImageActionPerformed

    /**
     * After the modal spec type editor closes, the combo is refilled, so entries added or removed
     * there show at once.
     */
    private void jButtonSelectSpecTypeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSelectSpecTypeActionPerformed
        try {
            final DialogSpecType dialog = new DialogSpecType(parent, true, sbdb);
            dialog.setLocationRelativeTo(this.jButtonSelectSpecType);
            dialog.setVisible(true);
            initSpecTypeModel();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }//GEN-LAST:event_jButtonSelectSpecTypeActionPerformed

    /**
     * Every selection event clears the typed count, so digits typed for one taxon never carry over
     * to another. Listeners are notified when the previous selection was null or differs from the
     * new one.
     */
    private void jListPickValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_jListPickValueChanged
        tempCount = "";
        final Taxon t = getSelectedTaxon();
        if (selectedTaxon == null || !selectedTaxon.equals(t)) {
            selectedTaxon = t;
            notifyTaxonSelectionListeners();
        }
    }//GEN-LAST:event_jListPickValueChanged

    /**
     * Builds a count in tempCount from typed keys and adds on Enter or minus. Digits accumulate,
     * '+' sets "0" and Backspace drops the last character. '?' or '/' toggle the confidence, and
     * Alt with R, C or M toggles reworked, caved and marker. After each key that does not add, the
     * tooltip previews the pending entry.
     */
    private void jListPickKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jListPickKeyPressed
        parent.getWellPanel().stopCellEditor();
        char c;
        switch (evt.getKeyCode()) {
            // Enter falls through to the add using whatever tempCount holds. With nothing typed,
            // that add becomes a single increment.
            case KeyEvent.VK_ENTER:
                break;
            case KeyEvent.VK_BACK_SPACE:
                // Deleting the last character clears both the count and the tooltip. A shorter
                // remaining count is shown only while it is still positive.
                if (tempCount.length() > 0) {
                    if (tempCount.length() == 1) {
                        tempCount = "";
                        jListPick.setToolTipText(null);
                    } else {
                        tempCount = tempCount.substring(0, tempCount.length() - 1);
                        if (Integer.parseInt(tempCount) > 0) {
                            jListPick.setToolTipText(tempCount);
                        } else {
                            jListPick.setToolTipText(null);
                        }
                    }
                }
                return;
            // Minus sets a count of -1 for the selected fraction and adds immediately.
            case KeyEvent.VK_MINUS:
            case KeyEvent.VK_SUBTRACT:
                tempCount = "-1";
                break;
            default:
                c = evt.getKeyChar();
                // Keys that produce no character return early and leave the pending entry as it
                // is.
                if (c == KeyEvent.CHAR_UNDEFINED) {
                    return;
                }
                if (c >= '0' && c <= '9') {
                    // Digits append only while the count is positive, so a first digit, or any
                    // digit after "0" or "-1", starts over. Example: 1, 2, 3 gives "123". At six
                    // characters further digits only beep, which matches the spinners' 999999
                    // maximum.
                    if (!tempCount.isEmpty() && Integer.parseInt(tempCount) > 0) {
                        if (tempCount.length() >= 6) {
                            getToolkit().beep();
                        } else {
                            tempCount += Character.toString(c);
                        }
                    } else {
                        tempCount = Character.toString(c);
                    }
                } else if (c == '+') {
                    // '+' leaves "0", which the tooltip hides. On Enter the count is then 0 rather
                    // than single, so a new taxon is inserted with no counts and an existing one
                    // is not incremented.
                    tempCount = "0";
                } else if (c == '?' || c == '/') {
                    if (jRadioButtonQuestionable.isSelected()) {
                        jRadioButtonConfident.setSelected(true);
                    } else {
                        jRadioButtonQuestionable.setSelected(true);
                    }
                } else if (Character.toLowerCase(c) == 'r' && evt.isAltDown()) {
                    if (jRadioButtonReworked.isSelected()) {
                        jRadioButtonInSitu.setSelected(true);
                    } else {
                        jRadioButtonReworked.setSelected(true);
                    }
                } else if (Character.toLowerCase(c) == 'c' && evt.isAltDown()) {
                    jCheckBoxCaved.setSelected(!jCheckBoxCaved.isSelected());
                } else if (Character.toLowerCase(c) == 'm' && evt.isAltDown()) {
                    jCheckBoxMarker.setSelected(!jCheckBoxMarker.isSelected());
                }
                // Preview example: questionable and reworked with "25" shows '?Rw25'. An empty
                // count or "0" shows no tooltip.
                if (tempCount.length() > 0 && !tempCount.equals("0")) {
                    jListPick.setToolTipText((jRadioButtonQuestionable.isSelected() ? "?" : "") + (jRadioButtonReworked.isSelected() ? "Rw" : "") + (jCheckBoxCaved.isSelected() ? "Cv" : "") + tempCount);
                } else {
                    jListPick.setToolTipText(null);
                }
                return;
        }
        // After a key-driven add, situation, confidence, caved and marker reset, while the
        // qualifier, spinners and spec type keep their values.
        addToSample(true, false);
        tempCount = "";
        jRadioButtonInSitu.setSelected(true);
        jRadioButtonConfident.setSelected(true);
        jCheckBoxCaved.setSelected(false);
        jCheckBoxMarker.setSelected(false);
    }//GEN-LAST:event_jListPickKeyPressed

    /**
     * Opens the selected taxon's URL in the system browser, and an empty URL does nothing. The
     * popup already disables this item when the URL is empty.
     */
    private void jMenuItemURLActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemURLActionPerformed
        Taxon taxon = getSelectedTaxon();
        try {
            String url = taxon.getURL(true);
            if (url.isEmpty()) {
                return;
            }
            Desktop.getDesktop().browse(URI.create(url));

        } catch (SQLException | IOException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }//GEN-LAST:event_jMenuItemURLActionPerformed

    private void jListPickMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jListPickMouseReleased
        evaluatePopup(evt);
    }//GEN-LAST:event_jListPickMouseReleased

    /**
     * Builds a search URL from the taxon's plain name with WebSearch and opens it in the system
     * browser.
     */
    private void jMenuItemWebActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemWebActionPerformed
        Taxon taxon = getSelectedTaxon();
        try {
            WebSearch webSearch = new WebSearch();
            String taxonName = taxon.toString(false, false);
            Desktop.getDesktop().browse(URI.create(webSearch.getURL(sbdb, taxonName)));

        } catch (SQLException | IOException e) {
            FrameRensaza.showStackError("SQL Error", e, sbdb);
        }
    }//GEN-LAST:event_jMenuItemWebActionPerformed

    /**
     * Works only in abbreviated-genus mode: the tooltip shows the full name of the row under the
     * pointer in bold HTML. locationToIndex returns the nearest row, so a pointer below the last
     * entry shows that entry.
     */
    private void jListPickMouseMoved(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jListPickMouseMoved
        if (!jCheckBoxAbrGenus.isSelected()) {
            return;
        }
        int index = jListPick.locationToIndex(evt.getPoint());
        if (index > -1) {
            jListPick.setToolTipText(null);
            Taxon taxon = (Taxon) jListPick.getModel().getElementAt(index);
            jListPick.setToolTipText("<html><strong>" + taxon.toString(true) + "</strong></html>");

        }
    }//GEN-LAST:event_jListPickMouseMoved

    /**
     * Drops any tooltip and sets visibleRowCount to -1 before repainting with the other text form,
     * so the wrapped layout is recomputed for the new cell widths.
     */
    private void jCheckBoxAbrGenusActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxAbrGenusActionPerformed
        jListPick.setToolTipText(null);
        jListPick.setVisibleRowCount(-1);
        jListPick.repaint();
    }//GEN-LAST:event_jCheckBoxAbrGenusActionPerformed

    /**
     * Needs a selected taxon. The modal notes dialog is centred with SB.centreDialog, and SQL,
     * SBException and runtime errors each get their own report.
     */
    private void jMenuItemRefNotesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemRefNotesActionPerformed
        Taxon taxon = getSelectedTaxon();
        if (taxon == null) {
            JOptionPane.showMessageDialog(this, "No taxon selected", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {

            DialogTaxonNotes dialog = new DialogTaxonNotes(parent, true, sbdb, taxon);
            SB.centreDialog(dialog);
            dialog.setVisible(true);

        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError("SQL Error", sql, this);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jMenuItemRefNotesActionPerformed

    /**
     * Only positive values move the selection. Lowering the spinner back to 0 leaves the radio
     * button where it was.
     */
    private void jSpinnerCoarseStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSpinnerCoarseStateChanged
        if (((Integer) jSpinnerCoarse.getValue()) > 0) {
            jRadioButtonCoarse.setSelected(true);
        }
    }//GEN-LAST:event_jSpinnerCoarseStateChanged

    private void jSpinnerMediumStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSpinnerMediumStateChanged
        if (((Integer) jSpinnerMedium.getValue()) > 0) {
            jRadioButtonMedium.setSelected(true);
        }
    }//GEN-LAST:event_jSpinnerMediumStateChanged

    private void jSpinnerFineStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSpinnerFineStateChanged
        if (((Integer) jSpinnerFine.getValue()) > 0) {
            jRadioButtonFine.setSelected(true);
        }
    }//GEN-LAST:event_jSpinnerFineStateChanged

    /**
     * Limited to exactly one selected entry, then handled by clearSelection, which also
     * unregisters the taxon and may drop the group link.
     */
    private void jMenuItemRemoveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemRemoveActionPerformed
        if (jListPick.getSelectedIndices().length != 1) {
            JOptionPane.showMessageDialog(this, "Select one entry to remove", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        clearSelection();

    }//GEN-LAST:event_jMenuItemRemoveActionPerformed

    /**
     * Edits the single selected taxon in a modal DialogTaxon, then notifies that taxon's
     * listeners, this panel among them, whether or not anything was saved.
     */
    private void jMenuItemEditActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemEditActionPerformed
        if (jListPick.getSelectedIndices().length != 1) {
            JOptionPane.showMessageDialog(this, "Select one entry to edit", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            Taxon taxon = (Taxon) jListPick.getSelectedValue();
            DialogTaxon dialog = new DialogTaxon(parent, true, sbdb, taxon, false, parent.parent.getChartManager());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            taxon.notifyListeners();
            jListPick.repaint();
        } catch (SQLException ex) {
            FrameRensaza.showStackError("SQL Error", ex, sbdb);
        }
    }//GEN-LAST:event_jMenuItemEditActionPerformed

    private void jListPickMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jListPickMousePressed
        evaluatePopup(evt);
    }//GEN-LAST:event_jListPickMousePressed

    /**
     * On a popup trigger, the row under the pointer becomes the only selection, which also fires
     * jListPickValueChanged. The menu appears only over a taxon, with 'Go to URL' enabled only
     * when that taxon has a URL.
     */
    private void evaluatePopup(java.awt.event.MouseEvent evt) {
        if (evt.isPopupTrigger()) {
            jListPick.setSelectedIndex(jListPick.locationToIndex(evt.getPoint()));
            if (jListPick.getSelectedIndex() >= 0 && getSelectedTaxon() != null) {
                try {
                    jMenuItemURL.setEnabled(!getSelectedTaxon().getURL(true).isEmpty());
                    jPopupMenuPicklist.show(jListPick, evt.getX(), evt.getY());
                } catch (SQLException sql) {
                    FrameRensaza.showStackError("SQL Error", sql, sbdb);
                }
            }
        }
    }

    /**
     * Sorts by whichever sort button is selected, falling back to Category when neither Genus nor
     * Species is.
     */
    private void sortPicklist() {
        if (jRadioButtonGenus.isSelected()) {
            sortPicklist(Taxon.SortOrder.SORT_GENUS);
        } else if (jRadioButtonSpecies.isSelected()) {
            sortPicklist(Taxon.SortOrder.SORT_SPECIES);
        } else {
            sortPicklist(Taxon.SortOrder.SORT_CATEGORY);
        }
    }

    /**
     * Copies the model into a list, sorts it with Taxon.sort and refills the model with the same
     * Taxon objects, so their listeners stay registered. Clearing the model removes every row, so
     * the selection is lost and must be set again, as addTaxonPick does.
     */
    private void sortPicklist(Taxon.SortOrder order) {
        List<Taxon> picklist = new LinkedList<>();
        Enumeration en = picklistModel.elements();
        while (en.hasMoreElements()) {
            picklist.add((Taxon) en.nextElement());
        }

        Taxon.sort(picklist, order);
        picklistModel.clear();
        for (Taxon t : picklist) {
            picklistModel.addElement(t);
        }

        jListPick.repaint();
    }

    /**
     * Static accessors let other classes read the shared one-time flag, or set it so the next
     * 'Total count reached' dialog is skipped.
     */
    static boolean getSampleTotalMessage() {
        return sampleTotalMessage;
    }

    static void setSampleTotalMessage() {
        sampleTotalMessage = true;
    }

    /**
     * Repaints so the renderer picks up state it reads at paint time, such as highlightMap,
     * highlightThreshold and synSchID.
     */
    void repaintList() {
        jListPick.repaint();
    }

    /**
     * Component fields created by initComponents. Their selection state is the input that the add,
     * save and key-handling methods read directly.
     */
    private ButtonGroup buttonGroupConfidence;
    private ButtonGroup buttonGroupPickSort;
    private ButtonGroup buttonGroupQualifiers;
    private ButtonGroup buttonGroupSituation;
    private ButtonGroup buttonGroupSizeFraction;
    private JButton jButtonAddToSample;
    private JButton jButtonClearAll;
    private JButton jButtonClearSelected;
    private JButton jButtonInsertGroup;
    private JButton jButtonInsertTaxa;
    private JButton jButtonInsertWell;
    private JButton jButtonRestore;
    private JButton jButtonSelectSpecType;
    private JButton jButtonTaxonImage;
    private JCheckBox jCheckBoxAbrGenus;
    private JCheckBox jCheckBoxCaved;
    private JCheckBox jCheckBoxMarker;
    private JComboBox jComboBoxAbund;
    private JComboBox jComboBoxSpecType;
    private JLabel jLabel1;
    private JLabel jLabelCoarse;
    private JLabel jLabelFine;
    private JLabel jLabelMedium;
    /**
     * Displays picklistModel. Its selection is the input to every add, image, edit and popup
     * action.
     */
    private JList jListPick;
    private JMenuItem jMenuItemEdit;
    private JMenuItem jMenuItemRefNotes;
    private JMenuItem jMenuItemRemove;
    private JMenuItem jMenuItemURL;
    private JMenuItem jMenuItemWeb;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JPopupMenu jPopupMenuPicklist;
    private JRadioButton jRadioButtonAff;
    private JRadioButton jRadioButtonCategory;
    private JRadioButton jRadioButtonCf;
    private JRadioButton jRadioButtonCoarse;
    private JRadioButton jRadioButtonConfident;
    private JRadioButton jRadioButtonFine;
    private JRadioButton jRadioButtonGenus;
    private JRadioButton jRadioButtonGrp;
    private JRadioButton jRadioButtonInSitu;
    private JRadioButton jRadioButtonMedium;
    private JRadioButton jRadioButtonNone;
    private JRadioButton jRadioButtonQuestionable;
    private JRadioButton jRadioButtonReworked;
    private JRadioButton jRadioButtonSpecies;
    private JRadioButton jRadioButtonSpp;
    private JScrollPane jScrollPanePicklist;
    private JToolBar.Separator jSeparator1;
    private JSpinner jSpinnerCoarse;
    private JSpinner jSpinnerFine;
    private JSpinner jSpinnerMedium;
    private JToolBar jToolBar1;
    private JToolBar jToolBar2;
    private JToolBar jToolBar3;

}
