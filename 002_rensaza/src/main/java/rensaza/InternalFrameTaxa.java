/*
 * Holds a working list of taxa from an SBdb database in a table and runs actions on the selected
 * rows from a popup menu, buttons, double-click and the Delete key. The shared state is
 * modelTaxa.taxa, the list the table model reads. The search, lookup and add methods append taxa
 * to it, call sortTaxa and then fireTableDataChanged, while the clear, delete, merge and edit
 * paths remove entries. Table row numbers are view indices and are passed through
 * convertRowIndexToModel before they index that list. The synonym scheme combo sets
 * modelTaxa.synSchemeID and stores the choice under the SYNSCHID key through Lastval, which
 * getSynSchID reads back for other callers.
 */
package rensaza;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsLicense;
import rensaza.webservices.DialogConfigureServices;
import rensaza.webservices.TaxonServices;

import model2_1.Genus;
import model2_1.Lastval;
import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.SynonymScheme;
import model2_1.Taxon;
import model2_1.TxGroup;
import model2_1.Well;
import model2_1.taxa.TaxonListener;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * As a TaxonListener the frame hears from each taxon it registers itself on with registerListener:
 * addFound, search, add and addTaxa register, while searchWell, searchForImages, findSimilar and
 * merge add rows without registering.
 */
public class InternalFrameTaxa extends javax.swing.JInternalFrame implements TaxonListener
{

    /**
     * Database handle used for every query, commit and rollback in this frame, and handed to each
     * dialog it opens.
     */
    final private SBdb sbdb;
    /**
     * Table model whose taxa list is the frame's working list. Positions in that list are model
     * indices, and init swaps in an empty LinkedList so the table starts empty.
     */
    final TaxonTableModel modelTaxa = new TaxonTableModel(true);
    /**
     * Owner frame for the dialogs; its own parent field is reached for the chart manager and for
     * opening a sample.
     */
    private final FrameTaxaDB parent;
    // Variables declaration - do not modify                     
    private javax.swing.ButtonGroup buttonGroupSelection;
    private javax.swing.JButton jButtonClear;
    private javax.swing.JButton jButtonSelectAll;
    private javax.swing.JButton jButtonWebRefs;
    private javax.swing.JComboBox jComboBoxSynonymScheme;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JMenuItem jMenuItemCodes;
    private javax.swing.JMenuItem jMenuItemDelete;
    private javax.swing.JMenuItem jMenuItemEdit;
    private javax.swing.JMenuItem jMenuItemEditOccs;
    private javax.swing.JMenuItem jMenuItemGroupMembership;
    private javax.swing.JMenuItem jMenuItemImages;
    private javax.swing.JMenuItem jMenuItemLinkedEvents;
    private javax.swing.JMenuItem jMenuItemRefNotes;
    private javax.swing.JMenuItem jMenuItemSearch;
    private javax.swing.JMenuItem jMenuItemSearchWell;
    private javax.swing.JMenuItem jMenuItemSynonymy;
    private javax.swing.JMenuItem jMenuItemURL;
    private javax.swing.JMenuItem jMenuItemWebLookup;
    private javax.swing.JPanel jPanelTaxa;
    private javax.swing.JPopupMenu jPopupMenuTaxon;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JPopupMenu.Separator jSeparator1;
    private javax.swing.JPopupMenu.Separator jSeparator2;
    private javax.swing.JTable jTableTaxa;
    // End of variables declaration                   


    /** Creates new form InternalFrameTaxa */
    public InternalFrameTaxa(FrameTaxaDB parent, SBdb db)
    {
        // Both fields are set before init runs, because init reads sbdb. init must follow
        // initComponents, since it configures the table and combo created there.
        this.parent = parent;
        this.sbdb = db;
        initComponents();
        init();
    }

    private void init()
    {
        // setupTable runs before the list is replaced, so the table is bound to the model first.
        // Because the list is a LinkedList, each get(i) walks the list, and every per-row lookup
        // in this class pays that cost.
        modelTaxa.setupTable(jTableTaxa, true, sbdb);
        modelTaxa.taxa = new LinkedList<Taxon>();
        // Fills the combo with the real schemes, replacing the placeholder strings that
        // initComponents put there.
        setSynSchemeCombo();

        // The table can start drags, but its own drop target is removed; the frame carries a
        // second transfer handler built the same way.
        jTableTaxa.setDragEnabled(true);
        jTableTaxa.setTransferHandler(new TaxonTransferHandler(sbdb, null));
        jTableTaxa.setDropTarget(null);
        this.setTransferHandler(new TaxonTransferHandler(sbdb, null));

        // Without write access only the Delete menu item is disabled. delete() still refuses each
        // taxon tied to events or to a restricted disc.
        if (!SBRestrictable.canWrite(sbdb))
        {
            jMenuItemDelete.setEnabled(false);
        }

        // code specific to resolving MacOS JCombobox redraw issues
        // only applied if Mac
        if (FrameRensaza.isMacPlatform())
        {
            jComboBoxSynonymScheme.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
            jScrollPane4.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            jScrollPane4.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        }

    }

    @Override
    public void onTaxonDetailsUpdated(Taxon t)
    {
        // A details change keeps the row count the same, so a repaint is enough and no model event
        // is fired.
        jTableTaxa.repaint();
    }

    @Override
    public void onTaxonDelete(Taxon t)
    {
        // Guards against a list that has not been set up yet.
        if (modelTaxa.taxa == null) return;

        // taxa is being deleted, so delete from table
        boolean removed = false;
        // The argument t is not used for matching: every listed taxon is checked with
        // sbdb.hasTaxon, so one notification drops all taxa the database no longer holds.
        Iterator<Taxon> itT = modelTaxa.taxa.iterator();
        while (itT.hasNext())
        {
            Taxon tx = itT.next();
            if (sbdb.hasTaxon(tx) == false)
            {
                // allow iterator to keep pointer stable
                itT.remove();
                removed = true;
            }
        }
        // The table is refreshed only when at least one row went, so notifications that remove
        // nothing leave the table alone.
        if (removed == true)
        {
            // if taxa are removed, need to redo table
            sortTaxa();
            modelTaxa.fireTableDataChanged();
        }
    }

    void webLookup()
    {
        // Nothing selected means nothing to look up, so the user is warned and nothing is opened.
        if (jTableTaxa.getSelectedRowCount() == 0)
        {
            JOptionPane.showMessageDialog(this, "No taxa selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        try
        {
            WebSearch webSearch = new WebSearch();
            // Opens one browser page per selected row. The selected column picks the search term:
            // column 1 gives the genus name, column 2 the species, and column 0 or any other value
            // (including -1 when no column is selected) gives the full name. For example, two rows
            // selected with column 1 active open two pages, each searching a genus.
            for (int i = 0; i < jTableTaxa.getSelectedRowCount(); i++)
            {
                Taxon taxon = modelTaxa.taxa.get(jTableTaxa.convertRowIndexToModel(jTableTaxa.getSelectedRows()[i]));
                String name;
                switch (jTableTaxa.getSelectedColumn())
                {
                    case 1:
                        name = taxon.getGenusName();
                        break;
                    case 2:
                        name = taxon.getSpecies();
                        break;
                    case 0:
                    default:
                        name = taxon.toString(false, false);
                        break;

                }
                // The URL is built by WebSearch.getURL from the database and the name. A bad URI
                // or an unsupported desktop action lands in the catch-all below and is shown as a
                // stack error.
                java.awt.Desktop.getDesktop().browse(new java.net.URI(webSearch.getURL(sbdb, name)));
            }
        }
        catch (Exception ex)
        {
            StackError.showStackError(ex.toString(), ex);
            ex.printStackTrace();
        }
    }

    void openUrl()
    {
        if (jTableTaxa.getSelectedRowCount() == 0)
        {
            JOptionPane.showMessageDialog(this, "No taxa selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // getSelectedTaxon returns the taxon of the first selected view row, so only one URL is
        // opened even when several rows are selected.
        Taxon taxon = this.getSelectedTaxon();

        try
        {
            // getURL(false) is tried first, and getURL(true) only when that comes back empty. If
            // both are empty, the user is told to store a URL and nothing is opened. IOException
            // from browse shares the SQL error path.
            String url = taxon.getURL(false);
            if (url.isEmpty())
            {
                url = taxon.getURL(true);
                if (url.isEmpty())
                {
                    JOptionPane.showMessageDialog(this, "Open References and Notes to store a URL", getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
            java.awt.Desktop.getDesktop().browse(java.net.URI.create(url));
        }
        catch (SQLException | java.io.IOException sql)
        {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }

    void openEvents()
    {
        if (jTableTaxa.getSelectedRowCount() == 0)
        {
            JOptionPane.showMessageDialog(this, "No taxa selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        try
        {
            // The dialog is built before the check so it can be loaded with every selected taxon.
            // It is shown only when setEventsFromSpecies reports that events were found.
            DialogSelectEvent dialog = new DialogSelectEvent(parent, false, sbdb);
            dialog.setLocationRelativeTo(this);
            if (dialog.setEventsFromSpecies(getSelectedTaxa(), true) == false)
            {
                String msg = "No events linked to this taxon.";
                // The message switches to the plural wording when more than one row is selected.
                if (jTableTaxa.getSelectedRowCount() > 1)
                {
                    msg = "No events linked to these taxa";
                }
                JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            dialog.setVisible(true);
        } catch (SQLException | SBException sql)
        {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }

    }

    void delete()
    {
        if (jTableTaxa.getSelectedRowCount() == 0)
        {
            JOptionPane.showMessageDialog(this, "No taxa selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The wait cursor is reset in the finally block, which also runs on the early return when
        // nothing was confirmed.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // taxaToDelete is kept for the notifications after commit, and specIDs for the single
        // batch delete. genIDs is a set, so a genus shared by several deleted taxa is checked only
        // once for being unused.
        List<Taxon> taxaToDelete = new ArrayList<>();
        ArrayList<Integer> specIDs = new ArrayList<>();
        HashSet<Integer> genIDs = new HashSet<>();
        try
        {
            for (int i = 0; i < jTableTaxa.getSelectedRowCount(); i++)
            {
                Taxon taxon = modelTaxa.taxa.get(jTableTaxa.convertRowIndexToModel(jTableTaxa.getSelectedRows()[i]));
                // Each selected taxon passes a gate. Links to events refuse it, a restricted disc
                // refuses it, and otherwise the user confirms it. A refused or declined taxon does
                // not stop the loop over the rest.
                if (taxon.hasEvents())
                {
                    JOptionPane.showMessageDialog(this, "Taxon '" + taxon + "' is linked to Events and cannot be deleted.", "Taxa", JOptionPane.INFORMATION_MESSAGE);
                } else if (sbdb.restrictedToDiscID(taxon.getDisc()))
                {
                    JOptionPane.showMessageDialog(this, "As a restricted user you can't delete taxon '" + taxon.toString() + "'", "Taxa", JOptionPane.INFORMATION_MESSAGE);
                } else
                {

                    int nOccs = taxon.checkOcc(false);
                    int nGroups = taxon.checkGroupOcc();

                    String msg = "Do you want to delete taxon '" + taxon + "' which ";
                    // Builds the occurrence wording. For example, nOccs=3 and nGroups=1 give "...
                    // which occurs 3 times in samples,\nand occurs once in groups?", and a count
                    // of 0 gives "does not occur".
                    msg = msg + ((nOccs == 0) ? "does not occur" : "occurs " + (nOccs > 1 ? nOccs + " times" : "once"));
                    msg = msg + " in samples,\nand ";
                    msg = msg + ((nGroups == 0) ? "does not occur" : "occurs " + (nGroups > 1 ? nGroups + " times" : "once"));
                    msg = msg + " in groups?";

                    if (JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
                    {
                        taxaToDelete.add(taxon);
                        specIDs.add(taxon.getSpecID());
                        genIDs.add(taxon.getGenID());
                    }
                }
            }

            // When no taxon was confirmed, the method returns before any database work; the
            // finally block still restores the cursor.
            if (specIDs.isEmpty()) return;

            // All confirmed species go in one deleteSpecies call, then a commit. Listeners are
            // told only afterwards, so onTaxonDelete here sees a database that no longer holds
            // them.
            sbdb.deleteSpecies(specIDs, true, null, false);
            sbdb.commit();
            
            // notify
            for (Taxon taxon : taxaToDelete)
            {
                // notify taxa of deletion...
                taxon.notifyListeners();
            }

            // Genera of the deleted taxa that no species uses any more are offered for deletion in
            // a second, separately committed step.
            Set<Genus> unusedGenera = sbdb.getUnusedGenera(genIDs);

            if (!unusedGenera.isEmpty())
            {
                String msg = "";
                for (Genus genus : unusedGenera)
                {
                    if (!msg.isEmpty()) msg = msg + "\n";
                    msg = msg + genus;
                }
                // One genus gives "Do you want to delete the unused genus 'X'?". Several give
                // "genera:" followed by one name per line.
                msg = ("Do you want to delete the unused " + (unusedGenera.size() == 1 ? "genus '" + msg + "'?" : "genera:\n" + msg + "?"));
                int opt = JOptionPane.showConfirmDialog(this, msg, "Delete Taxa", JOptionPane.YES_NO_OPTION);
                if (opt == JOptionPane.YES_OPTION)
                {
                    sbdb.deleteGenera(unusedGenera);
                    sbdb.commit();
                } else
                {
                    // Emptying the set when the user declines keeps those genera out of the
                    // summary count below.
                    unusedGenera.clear();
                }
            }

            // For example, 2 taxa and 1 genus give "2 taxa deleted.\n1 genus deleted.".
            String msg = (specIDs.size() > 1 ? specIDs.size() + " taxa" : "1 taxon") + " deleted.";
            if (!unusedGenera.isEmpty())
            {
                msg = msg + "\n" + (unusedGenera.size() > 1 ? unusedGenera.size() + " genera" : "1 genus") + " deleted.";
            }

            JOptionPane.showMessageDialog(this, msg, "Delete taxa", JOptionPane.INFORMATION_MESSAGE);
        } catch (SBPermissionException pe)
        {
            // A permission error is only shown as a warning, with no rollback. SQL and SB errors
            // roll back, which reaches only work not yet committed, since the species delete is
            // committed before the genera step.
            JOptionPane.showMessageDialog(this, pe.getMessage(), "Permission Error", JOptionPane.WARNING_MESSAGE);

        } catch (SQLException | SBException sql)
        {
            sbdb.doRollback();
            FrameRensaza.showStackError("Error", sql, sbdb);
        } finally
        {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    void searchAdv()
    {
        try
        {
            // The modal advanced search runs first; a non-empty selection then goes through
            // addFound, as in the dictionary and code searches below.
            FrameTaxaDB internalFaDb = parent;
            DialogSelectTaxaAdv dialog = new DialogSelectTaxaAdv(internalFaDb, true, sbdb);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null && dialog.selection.size() > 0)
            {
                addFound(dialog.selection);
            }
        } catch (SBException sbe)
        {
            StackError.showStackError("Error", sbe);
        } catch (SQLException sql)
        {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (RuntimeException re)
        {
            StackError.showStackError("", re);
        }
    }

    void searchAdvDict()
    {
        FrameTaxaDB internalFaDb = parent;
        // Unlike searchAdv, this path has no catch, so exceptions from the dialog propagate to the
        // caller.
        DialogSelectTaxaAdvDict dialog = new DialogSelectTaxaAdvDict(internalFaDb, true, sbdb);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.selection != null && !dialog.selection.isEmpty())
        {
            addFound(dialog.selection);
        }
    }

    void searchCode()
    {
        FrameTaxaDB internalFaDb = parent;
        DialogSelectTaxaCode dialog = new DialogSelectTaxaCode(internalFaDb, true, sbdb);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.selection != null && dialog.selection.size() > 0)
        {
            addFound(dialog.selection);
        }
    }

    private void addFound(List<Taxon> list)
    {
        // Shows the found taxa so the user can choose which to keep. dList.selected is null when
        // nothing is returned, and then the table is left as it was.
        DialogList dList = new DialogList(parent, true, "Taxa", sbdb, list, true, true);
        dList.setLocationRelativeTo(this);
        dList.setVisible(true);
        if (dList.selected != null)
        {
            // find and add all taxa already in table to selection on return
            // first add any new entries to table list
            for (Object o : dList.selected)
            {
                // Only taxa not yet in the list are appended and registered, so repeating a search
                // adds no duplicate rows.
                Taxon taxon = (Taxon) o;
                if (!modelTaxa.taxa.contains(taxon))
                {
                    modelTaxa.taxa.add(taxon);
                    taxon.registerListener(this);
                }
            }
            // sort the table list

            sortTaxa();

            modelTaxa.fireTableDataChanged();
            // find start and end indices
            int index1 = jTableTaxa.convertRowIndexToView(modelTaxa.taxa.indexOf(dList.selected.get(0)));
            int index2 = jTableTaxa.convertRowIndexToView(modelTaxa.taxa.indexOf(dList.selected.get(dList.selected.size() - 1)));
            jTableTaxa.setRowSelectionInterval(index1, index2);
        }
    }

    void search(Taxon selectedTaxon)
    {
        // The licence is checked before any dialog opens. On failure the owner frame is disposed
        // and the search does not run.
        if (!SbugsLicense.checkRLMlicense())
        {
            JOptionPane.showMessageDialog(parent, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
            parent.dispose();
            return;
        }

        try
        {
            DialogSelectTaxa dialog = new DialogSelectTaxa(parent, true, sbdb, false, selectedTaxon);
            dialog.setVisible(true);
            if (dialog.selection != null)
            {
                // lastIndex holds the model index of the last newly appended taxon. It stays -1
                // when every returned taxon was already listed, and then no scrolling happens.
                int lastIndex = -1;
                for (Taxon taxon : dialog.selection)
                {
                    if (!modelTaxa.taxa.contains(taxon))
                    {
                        modelTaxa.taxa.add(taxon);
                        lastIndex = modelTaxa.taxa.size() - 1;
                        taxon.registerListener(this);
                    }
                }
                sortTaxa();
                modelTaxa.fireTableDataChanged();
                if (lastIndex >= 0)
                {
                    // Scrolls to the first-column cell of that row after converting its model
                    // index to a view index.
                    jTableTaxa.scrollRectToVisible(jTableTaxa.getCellRect(jTableTaxa.convertRowIndexToView(lastIndex), 0, true));
                }

            }
        } catch (SQLException sql)
        {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (RuntimeException re)
        {
            StackError.showStackError("", re);
        }
    }

    void searchFromList()
    {
        if (jTableTaxa.getSelectedRowCount() == 0)
        {
            JOptionPane.showMessageDialog(this, "No taxon selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The first selected row's taxon is passed to the search dialog as its starting taxon.
        Taxon selectedTaxon = modelTaxa.taxa.get(jTableTaxa.convertRowIndexToModel(jTableTaxa.getSelectedRow()));
        search(selectedTaxon);
    }

    void searchWell()
    {
        // The dialog supplies the wells, disc ID, analyst and an optional set. Nothing happens
        // unless it is closed with OK.
        DialogWellDisc dialog = new DialogWellDisc(parent, true, sbdb, null, true);
        util.SB.centreDialog(dialog);
        dialog.setVisible(true);
        if (dialog.isOK)
        {
            try
            {
                // The wait cursor is set on the owner frame and reset there in the finally block.
                parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                for (Well well : dialog.wells)
                {
                    // Taxa are fetched per well. Taxa already listed are skipped, and so are taxa
                    // for which dialog.set.isMember(specID, 0) holds when a set was chosen. Taxa
                    // added here are not registered for notifications.
                    List<Taxon> list = sbdb.getWellTaxa(well, dialog.discID, dialog.analyst);
                    for (Taxon t : list)
                    {
                        if (!modelTaxa.taxa.contains(t))
                        {
                            if (dialog.set == null || !dialog.set.isMember(t.getSpecID(), 0))
                            {
                                modelTaxa.taxa.add(t);
                            }
                        }
                    }

                }
                sortTaxa();
                modelTaxa.fireTableDataChanged();
            } catch (SQLException | SBException sql)
            {
                FrameRensaza.showStackError("Error", sql, sbdb);
            } finally
            {
                parent.setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    void searchForImages()
    {
        try
        {
            // An empty result is reported to the user. Otherwise the missing taxa are appended
            // without registering this frame as their listener.
            List<Taxon> list = sbdb.getTaxaWithImages();
            if (list.isEmpty())
            {
                JOptionPane.showMessageDialog(this, "There are no taxa linked to images in the database", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            for (Taxon taxon : list)
            {
                if (!modelTaxa.taxa.contains(taxon))
                {
                    modelTaxa.taxa.add(taxon);
                }
            }
            sortTaxa();
            modelTaxa.fireTableDataChanged();

        } catch (SQLException sql)
        {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (RuntimeException re)
        {
            StackError.showStackError("", re);
        }
    }

    void searchWellOcc()
    {
        // Needs a selected row. When the user picks an occurrence in the dialog, the matching
        // sample is opened through the owner's parent; the cursor is reset in finally.
        if (jTableTaxa.getSelectedRow() < 0)
        {
            JOptionPane.showMessageDialog(this, "No taxon selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        try
        {
            Taxon taxon = modelTaxa.taxa.get(jTableTaxa.convertRowIndexToModel(jTableTaxa.getSelectedRow()));
            DialogTaxonWellOcc dialog = new DialogTaxonWellOcc(parent, true, sbdb, taxon);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selectedItem != null)
            {    // open the selected sample
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                parent.parent.setSamplesSmpdtl(dialog.well, dialog.selectedItem.smpdtl);
            }
        } catch (SQLException sql)
        {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (SBException sbe)
        {
            StackError.showStackError("Error", sbe);
        } catch (RuntimeException re)
        {
            StackError.showStackError("", re);
        } finally
        {
            setCursor(Cursor.getDefaultCursor());
        }

    }

    void merge()
    {
        // Merging needs at least two rows; the taxa are collected in view order.
        if (jTableTaxa.getSelectedRowCount() < 2)
        {
            JOptionPane.showMessageDialog(this, "You must select at least 2 taxa from the list to merge", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        List<Taxon> taxa = new LinkedList<>();
        for (int row : jTableTaxa.getSelectedRows())
        {
            taxa.add(modelTaxa.taxa.get(jTableTaxa.convertRowIndexToModel(row)));
        }

        try
        {
            // The chart manager comes from the owner frame's parent.
            DialogMergeTaxa dialog = new DialogMergeTaxa(parent, true, sbdb, taxa, parent.parent.getChartManager());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);

            // After a confirmed merge the selection is cleared, because selected rows may be about
            // to disappear.
            if (dialog.isOK())
            {
                this.jTableTaxa.clearSelection();
            }
            // Check if any of the taxa have been deleted...
            for (Taxon t : taxa)
            {
                if (sbdb.getTaxon(t.getSpecID()) == null)
                {
                    modelTaxa.taxa.remove(t);
                }
            }
            modelTaxa.fireTableDataChanged();

        } catch (SQLException sql)
        {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (RuntimeException re)
        {
            StackError.showStackError("", re);
        }
    }

    void setSynSchemeCombo()
    {
        // Clearing the combo leaves its selection null; the action listener skips a null scheme.
        jComboBoxSynonymScheme.removeAllItems();
        try
        {
            // find most recent from lastval
            int synSchID = Lastval.getInt(sbdb, "SYNSCHID", 1);

            SynonymScheme selected = null;

            for (SynonymScheme s : sbdb.getSynSchemes())
            {
                jComboBoxSynonymScheme.addItem(s);
                if (s.getSchID() == synSchID)
                {
                    selected = s;
                }
            }
            // When no scheme matches the stored ID, the combo stays on the first item added.
            if (selected != null)
            {
                jComboBoxSynonymScheme.setSelectedItem(selected);
            }
        } catch (Exception e)
        {
            // Any failure while loading disables the combo instead of leaving it half filled.
            jComboBoxSynonymScheme.setEnabled(false);
            e.printStackTrace();
        }
    }

    void synonymy()
    {
        if (jTableTaxa.getSelectedRow() < 0)
        {
            JOptionPane.showMessageDialog(this, "No taxon selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        try
        {
            // The dialog is given the ID of the scheme selected in the combo. An empty combo makes
            // getSchID throw a NullPointerException, which the RuntimeException handler shows.
            Taxon taxon = modelTaxa.taxa.get(jTableTaxa.convertRowIndexToModel(jTableTaxa.getSelectedRow()));
            DialogSynonymy dialog = new DialogSynonymy(parent, true, sbdb, taxon,
                    ((SynonymScheme) jComboBoxSynonymScheme.getSelectedItem()).getSchID());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // The table is redrawn only on OK, but the combo is rebuilt every time, since the
            // dialog may have changed the schemes.
            if (dialog.isOK())
            {
                modelTaxa.fireTableDataChanged();
            }
            setSynSchemeCombo();
        } catch (SQLException sql)
        {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (SBException sbe)
        {
            StackError.showStackError("Error", sbe);
        } catch (RuntimeException re)
        {
            StackError.showStackError("", re);
        }
    }

    void notes()
    {
        if (jTableTaxa.getSelectedRow() < 0)
        {
            JOptionPane.showMessageDialog(this, "No taxon selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        try
        {
            Taxon taxon = modelTaxa.taxa.get(jTableTaxa.convertRowIndexToModel(jTableTaxa.getSelectedRow()));
            DialogTaxonNotes dialog = new DialogTaxonNotes(parent, true, sbdb, taxon);
            util.SB.centreDialog(dialog);
            dialog.setVisible(true);
            if (dialog.isOK())
            {
                // updateUI is called only when the notes dialog closed with OK.
                jTableTaxa.updateUI();
            }
        } catch (SQLException sql)
        {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (SBException sbe)
        {
            StackError.showStackError("Error", sbe);
        } catch (RuntimeException re)
        {
            StackError.showStackError("", re);
        }
    }

    void edit()
    {
        if (jTableTaxa.getSelectedRow() < 0)
        {
            JOptionPane.showMessageDialog(this, "No taxon selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The taxon is fetched before the switch so it can be notified at the end. The selected
        // column chooses the action: 5 opens synonymy, 6 opens images, and any other column opens
        // the full taxon dialog. synonymy and showImages read the selection again themselves.
        final Taxon taxon = modelTaxa.taxa.get(
                jTableTaxa.convertRowIndexToModel(
                        jTableTaxa.getSelectedRow()));

        try
        {
            switch (jTableTaxa.getSelectedColumn())
            {

                case 5:
                    synonymy();
                    break;
                case 6:
                    // freeMemory counts only unused space in the heap currently allocated, and
                    // 1048576 bytes is 1 MiB. Below that the user is warned, but the images still
                    // open.
                    if (Runtime.getRuntime().freeMemory() < 1048576)
                    {
                        System.out.println("Memory: "
                                + Runtime.getRuntime().freeMemory());
                        JOptionPane.showMessageDialog(null,
                                "Running low on allocated memory - "
                                + "you may want to close the Control Panel now "
                                + "to avoid problems....", "StrataBugs",
                                JOptionPane.ERROR_MESSAGE);
                    }
                    showImages();
                    break;
                default:
                    // After the taxon dialog closes, taxa that sbdb.getTaxon no longer finds by
                    // specID are collected first and then removed. Removing while looping over the
                    // list would break the iteration. Only this block locks on modelTaxa.
                    DialogTaxon dialog = new DialogTaxon(parent, true, sbdb, taxon, false, parent.parent.getChartManager());
                    util.SB.centreDialog(dialog);
                    dialog.setVisible(true);
                    synchronized (modelTaxa)
                    {
                        List<Taxon> toRemove = new ArrayList<>();
                        for (Taxon t : modelTaxa.taxa)
                        {
                            if (sbdb.getTaxon(t.getSpecID()) == null)
                            {
                                toRemove.add(t);
                            }
                        }
                        modelTaxa.taxa.removeAll(toRemove);
                    }
                    modelTaxa.fireTableDataChanged();
                    break;
            }
            // The taxon's registered listeners are notified after whichever branch ran, so
            // onTaxonDetailsUpdated or onTaxonDelete here can react.
            taxon.notifyListeners();
        }
        catch (SQLException | RuntimeException e)
        {
            SbugsExceptionHandler.showStackError(e);
        }
    }

    Taxon getSelectedTaxon()
    {
        // Returns null when nothing is selected; otherwise returns the taxon of the first selected
        // view row.
        if (jTableTaxa.getSelectedRow() < 0)
        {
            return null;
        }

        return modelTaxa.taxa.get(jTableTaxa.convertRowIndexToModel(jTableTaxa.getSelectedRow()));
    }

    List<Taxon> getSelectedTaxa()
    {
        // Returns null, not an empty list, when nothing is selected. Otherwise the list follows
        // the view order of the selected rows.
        if (jTableTaxa.getSelectedRow() < 0)
        {
            return null;
        }

        List<Taxon> list = new LinkedList<>();
        int indices[] = jTableTaxa.getSelectedRows();

        for (int i = 0; i < indices.length; i++)
        {
            list.add(modelTaxa.taxa.get(jTableTaxa.convertRowIndexToModel(indices[i])));
        }
        return list;
    }

    void numericCodes()
    {
        // Needs a selected row; only the first selected taxon is passed to the code dialog.
        if (jTableTaxa.getSelectedRow() < 0)
        {
            JOptionPane.showMessageDialog(this, "No taxon selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        Taxon taxon = modelTaxa.taxa.get(jTableTaxa.convertRowIndexToModel(jTableTaxa.getSelectedRow()));
        try
        {
            DialogTaxonCode dialog = new DialogTaxonCode(parent, true, sbdb, taxon);
            SB.centreDialog(dialog);
            dialog.setVisible(true);
        } catch (SQLException sql)
        {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }

    void showImages()
    {
        // Needs a selected row; the image dialog is placed relative to the owner frame rather than
        // this frame.
        if (jTableTaxa.getSelectedRow() < 0)
        {
            JOptionPane.showMessageDialog(this, "No taxon selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        Taxon taxon = modelTaxa.taxa.get(jTableTaxa.convertRowIndexToModel(jTableTaxa.getSelectedRow()));

        try
        {
            DialogTaxonImages dialog = new DialogTaxonImages(parent, true, sbdb, taxon);
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
        }
        catch (SQLException | SBException ex)
        {
            SbugsExceptionHandler.showStackError(ex);
        }
    }

    void editOccType()
    {
        if (jTableTaxa.getSelectedRow() < 0)
        {
            JOptionPane.showMessageDialog(this, "No taxon selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        Taxon taxon = modelTaxa.taxa.get(jTableTaxa.convertRowIndexToModel(jTableTaxa.getSelectedRow()));

        try
        {
            // The wait cursor covers building the occurrence dialog. Any exception's message is
            // shown and the cursor is reset in finally.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            DialogEditOccurrences dialog = new DialogEditOccurrences(parent, true, sbdb, taxon);
            SB.centreDialog(dialog);
            dialog.setVisible(true);
        } catch (Exception ex)
        {
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } finally
        {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Returns the view index whose model row holds exactly o (compared with ==), or -1. The loop
     * bound is the model size, so it relies on the view showing every model row.
     */
    private int getRowOf(Object o)
    {
        for (int i = 0; i < modelTaxa.taxa.size(); i++)
        {
            if (modelTaxa.taxa.get(jTableTaxa.convertRowIndexToModel(i)) == o)
            {
                return i;
            }
        }
        return -1;
    }

    void add()
    {
        try
        {
            // Kept as a TaxonListener reference for the registration below.
            TaxonListener listener = this;

            // A null taxon argument opens the dialog for a new taxon. A non-null dialog.taxon
            // afterwards is treated as the newly created taxon.
            DialogTaxon dialog = new DialogTaxon(parent, true, sbdb, null, false, parent.parent.getChartManager());
            SB.centreDialog(dialog);
            dialog.setVisible(true);
            if (dialog.taxon != null)
            {
                dialog.taxon.registerListener(listener);
                modelTaxa.taxa.add(dialog.taxon);
                sortTaxa();
                modelTaxa.fireTableDataChanged();
                // The new taxon was appended last, so index size - 1 is converted to a view row
                // and scrolled into view.
                jTableTaxa.scrollRectToVisible(jTableTaxa.getCellRect(jTableTaxa.convertRowIndexToView(modelTaxa.taxa.size() - 1), 0, true));

                // getRowOf then finds the taxon's view row by identity so that it alone can be
                // selected; -1 means it is not shown and nothing is selected.
                int index = getRowOf(dialog.taxon);

                if (index >= 0)
                {
                    jTableTaxa.setRowSelectionInterval(index, index);
                }
            }

        } catch (SQLException | RuntimeException ex)
        {
            SbugsExceptionHandler.showStackError(ex);
        }
    }

    boolean addTaxa(Collection<Taxon> list)
    {
        // Returns true only when the list grew. For example, 3 taxa with 1 already present add 2
        // rows and return true, while 3 already present return false without refreshing.
        int initialSize = modelTaxa.taxa.size();

        for (Taxon tx : list)
        {
            if (!modelTaxa.taxa.contains(tx))
            {
                tx.registerListener(this);
                modelTaxa.taxa.add(tx);
            }
        }
        
        if (modelTaxa.taxa.size() > initialSize)
        {
            sortTaxa();

            modelTaxa.fireTableDataChanged();
            return true;
        } else return false;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings(
    {
        "unchecked", "rawtypes"
    })// <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        buttonGroupSelection = new javax.swing.ButtonGroup();
        jPopupMenuTaxon = new javax.swing.JPopupMenu();
        jMenuItemEdit = new javax.swing.JMenuItem();
        jMenuItemDelete = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        jMenuItemWebLookup = new javax.swing.JMenuItem();
        jMenuItemURL = new javax.swing.JMenuItem();
        jMenuItemSearchWell = new javax.swing.JMenuItem();
        jMenuItemSearch = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        jMenuItemImages = new javax.swing.JMenuItem();
        jMenuItemLinkedEvents = new javax.swing.JMenuItem();
        jMenuItemCodes = new javax.swing.JMenuItem();
        jMenuItemSynonymy = new javax.swing.JMenuItem();
        jMenuItemGroupMembership = new javax.swing.JMenuItem();
        jMenuItemRefNotes = new javax.swing.JMenuItem();
        jMenuItemEditOccs = new javax.swing.JMenuItem();
        jPanelTaxa = new javax.swing.JPanel();
        jScrollPane4 = new javax.swing.JScrollPane();
        jTableTaxa = new javax.swing.JTable();
        jLabel1 = new javax.swing.JLabel();
        jComboBoxSynonymScheme = new javax.swing.JComboBox();
        jButtonSelectAll = new javax.swing.JButton();
        jButtonClear = new javax.swing.JButton();
        jButtonWebRefs = new javax.swing.JButton();

        jMenuItemEdit.setText("Edit...");
        jMenuItemEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemEditActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemEdit);

        jMenuItemDelete.setText("Delete");
        jMenuItemDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDeleteActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemDelete);
        jPopupMenuTaxon.add(jSeparator1);

        jMenuItemWebLookup.setText("Search web...");
        jMenuItemWebLookup.setToolTipText("Looks up select genus or species or entire name in your web browser");
        jMenuItemWebLookup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemWebLookupActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemWebLookup);

        jMenuItemURL.setText("Go to URL...");
        jMenuItemURL.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemURLActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemURL);

        jMenuItemSearchWell.setText("Search wells...");
        jMenuItemSearchWell.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSearchWellActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemSearchWell);

        jMenuItemSearch.setText("Search database...");
        jMenuItemSearch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSearchActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemSearch);
        jPopupMenuTaxon.add(jSeparator2);

        jMenuItemImages.setText("Images...");
        jMenuItemImages.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemImagesActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemImages);

        jMenuItemLinkedEvents.setText("Linked Events...");
        jMenuItemLinkedEvents.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemLinkedEventsActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemLinkedEvents);

        jMenuItemCodes.setText("Numeric codes...");
        jMenuItemCodes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemCodesActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemCodes);

        jMenuItemSynonymy.setText("Synonymy...");
        jMenuItemSynonymy.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSynonymyActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemSynonymy);

        jMenuItemGroupMembership.setText("Group membership...");
        jMenuItemGroupMembership.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemGroupMembershipActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemGroupMembership);

        jMenuItemRefNotes.setText("References and notes...");
        jMenuItemRefNotes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemRefNotesActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemRefNotes);

        jMenuItemEditOccs.setText("Edit occurrences...");
        jMenuItemEditOccs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemEditOccsActionPerformed(evt);
            }
        });
        jPopupMenuTaxon.add(jMenuItemEditOccs);

        // The close button does nothing, so the owner must hide or dispose this frame itself.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Taxa");
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_OccTab.png"))); // NOI18N
        setMinimumSize(new java.awt.Dimension(520, 200));

        jPanelTaxa.setMaximumSize(new java.awt.Dimension(500, 32767));
        jPanelTaxa.setMinimumSize(new java.awt.Dimension(150, 100));
        jPanelTaxa.setPreferredSize(new java.awt.Dimension(225, 100));

        jTableTaxa.setModel(modelTaxa);
        // A double-click opens edit(). Press and release both go to evaluatePopup.
        jTableTaxa.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableTaxaMouseClicked(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jTableTaxaMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jTableTaxaMouseReleased(evt);
            }
        });
        // The Delete key only clears the selected rows from this list; it does not delete from the
        // database.
        jTableTaxa.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTableTaxaKeyPressed(evt);
            }
        });
        jScrollPane4.setViewportView(jTableTaxa);

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel1.setText("Synonym Scheme:");

        // Placeholder strings that setSynSchemeCombo replaces with SynonymScheme objects during
        // init.
        jComboBoxSynonymScheme.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxSynonymScheme.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxSynonymSchemeActionPerformed(evt);
            }
        });

        jButtonSelectAll.setText("Select all");
        jButtonSelectAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectAllActionPerformed(evt);
            }
        });

        jButtonClear.setText("Clear selected");
        jButtonClear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonClearActionPerformed(evt);
            }
        });

        jButtonWebRefs.setText("Web references ...");
        jButtonWebRefs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonWebRefsActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanelTaxaLayout = new org.jdesktop.layout.GroupLayout(jPanelTaxa);
        jPanelTaxa.setLayout(jPanelTaxaLayout);
        jPanelTaxaLayout.setHorizontalGroup(
            jPanelTaxaLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelTaxaLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelTaxaLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jScrollPane4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 692, Short.MAX_VALUE)
                    .add(jPanelTaxaLayout.createSequentialGroup()
                        .add(jButtonSelectAll)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonClear)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 125, Short.MAX_VALUE)
                        .add(jButtonWebRefs)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jLabel1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jComboBoxSynonymScheme, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 150, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanelTaxaLayout.setVerticalGroup(
            jPanelTaxaLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelTaxaLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelTaxaLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jComboBoxSynonymScheme, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1)
                    .add(jButtonSelectAll)
                    .add(jButtonClear)
                    .add(jButtonWebRefs))
                .add(11, 11, 11)
                .add(jScrollPane4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 487, Short.MAX_VALUE)
                .addContainerGap())
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelTaxa, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 704, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelTaxa, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE)
        );
        pack();
    }// </editor-fold>                        

    private void jComboBoxSynonymSchemeActionPerformed(java.awt.event.ActionEvent evt) {
        // A null scheme occurs while the combo is being cleared, and an unchanged ID is ignored,
        // so refilling the combo does not rewrite the store. On an SQL failure the write is rolled
        // back, but the model keeps the new ID and the table is redrawn with it.
        SynonymScheme scheme = (SynonymScheme) jComboBoxSynonymScheme.getSelectedItem();
        if (scheme != null && modelTaxa != null)
        {
            if (scheme.getSchID() != modelTaxa.synSchemeID)
            {
                modelTaxa.synSchemeID = scheme.getSchID();
                try
                {
                    // store last used synonymy scheme for future defaults
                    Lastval.putInt(sbdb, "SYNSCHID", modelTaxa.synSchemeID);
                    sbdb.commit();
                } catch (SQLException sqle)
                {
                    sqle.printStackTrace();
                    sbdb.doRollback();
                }
                modelTaxa.fireTableDataChanged();
            }
        }
    }

    private void jTableTaxaMouseClicked(java.awt.event.MouseEvent evt) {
        // Any click count above one, such as a double-click, opens edit() for the selected row.
        if (evt.getClickCount() > 1) 
        {
            edit();
        }
    }

    private void jButtonClearActionPerformed(java.awt.event.ActionEvent evt) {
        // Removes the selected taxa from this list only; the database is untouched.
        if (jTableTaxa.getSelectedRowCount() == 0)
        {
            JOptionPane.showMessageDialog(this, "No taxa selected", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        List<Taxon> toRemove = new LinkedList<>();
        // Taxa are collected before removal because model indices shift once rows are removed.
        int[] selection = jTableTaxa.getSelectedRows();
        for (int i = 0; i < selection.length; i++) 
        {
            toRemove.add(
                    modelTaxa.taxa.get(
                            jTableTaxa.convertRowIndexToModel(
                                    selection[i])));
        }

        for (Taxon t : modelTaxa.taxa) t.deleteListener(this); // don't want to be notified as were removing anyway

        modelTaxa.taxa.removeAll(toRemove);
        jTableTaxa.clearSelection();
        sortTaxa();
        modelTaxa.fireTableDataChanged();

    }

    private void jButtonSelectAllActionPerformed(java.awt.event.ActionEvent evt) {
        jTableTaxa.selectAll();
    }

    private void jTableTaxaKeyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            jButtonClearActionPerformed(null);
        }
    }

    private void jMenuItemDeleteActionPerformed(java.awt.event.ActionEvent evt) {
        delete();
    }

    private void jTableTaxaMouseReleased(java.awt.event.MouseEvent evt) {
        evaluatePopup(evt);
    }

    /**
     * isPopupTrigger is true on press on some platforms and on release on others, so both events
     * are routed here. The clicked row becomes the only selected row before the menu opens.
     */
    private void evaluatePopup(java.awt.event.MouseEvent evt) {
        if (evt.isPopupTrigger()) {
            int rowNumber = jTableTaxa.rowAtPoint(evt.getPoint());
            jTableTaxa.getSelectionModel().setSelectionInterval(rowNumber,
                    rowNumber);
            jPopupMenuTaxon.show(evt.getComponent(),
                    (int) evt.getPoint().getX(),
                    (int) evt.getPoint().getY());
        }
    }

    private void jMenuItemWebLookupActionPerformed(java.awt.event.ActionEvent evt) {
        webLookup();
    }

    private void jMenuItemSearchWellActionPerformed(java.awt.event.ActionEvent evt) {
        searchWellOcc();
    }

    private void jMenuItemSearchActionPerformed(java.awt.event.ActionEvent evt) {
        searchFromList();
    }

    private void jMenuItemEditActionPerformed(java.awt.event.ActionEvent evt) {
        edit();
    }

    private void jMenuItemImagesActionPerformed(java.awt.event.ActionEvent evt) {
        showImages();
    }

    private void jMenuItemSynonymyActionPerformed(java.awt.event.ActionEvent evt) {
        synonymy();
    }

    private void jMenuItemCodesActionPerformed(java.awt.event.ActionEvent evt) {
        numericCodes();
    }

    private void jMenuItemGroupMembershipActionPerformed(java.awt.event.ActionEvent evt) {
        groupMembership();
    }

    private void jMenuItemRefNotesActionPerformed(java.awt.event.ActionEvent evt) {
        notes();
    }

    private void jMenuItemEditOccsActionPerformed(java.awt.event.ActionEvent evt) {
        editOccType();
    }

    private void jMenuItemURLActionPerformed(java.awt.event.ActionEvent evt) {
        openUrl();
    }

    private void jTableTaxaMousePressed(java.awt.event.MouseEvent evt) {
        evaluatePopup(evt);
    }

    private void jButtonWebRefsActionPerformed(java.awt.event.ActionEvent evt) {

        try
        {
            // The user picks the web services. An empty choice returns at once, and the finally
            // block still restores the cursor.
            DialogConfigureServices dialog = new DialogConfigureServices(parent, true, sbdb);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);

            if (dialog.getSelectedServices().isEmpty()) return;
            
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            int n = 0; // count number of taxa
            int found = 0; // no of taxa found
            List<Integer> selectedRows = new LinkedList<>();
            // The selection is cleared so that, at the end, only the taxa without a match are
            // selected.
            this.jTableTaxa.clearSelection();

            // The loop walks the model list in order, so n is each taxon's model index. A taxon
            // counts as matched when getReference(false) is non-empty after the query.
            for (Taxon taxon : this.modelTaxa.taxa)
            {
                // send query to web services for specific taxa
                TaxonServices.wsQueryTaxon(dialog.getSelectedServices(), taxon);

                if (taxon.getReference(false) != null && !taxon.getReference(false).isEmpty())
                {
                    found++;
                } else
                {
                    // Unmatched taxa are converted to view rows and selected after the loop, which
                    // shows the user which ones found nothing.
                    int row = this.jTableTaxa.convertRowIndexToView(n);
                    selectedRows.add(row);
                }
                n++;
            } // end for taxa

            TableColumnModel columnModel = this.jTableTaxa.getColumnModel();
            TaxonTableModel modelTaxa = this.modelTaxa;
            // citation column
            TableColumn column = columnModel.getColumn(9);

            if (found > 0)
            {
                // A max width of 0 means the column is hidden. When a match exists it is revealed
                // with max 1000 and preferred 100; with no match its preferred width is set to 0.
                if (column.getMaxWidth() == 0)
                {
                    column.setMaxWidth(1000);
                    column.setPreferredWidth(100);
                }
                this.modelTaxa.fireTableDataChanged();
            } else column.setPreferredWidth(0);

            for (int row : selectedRows)
            {
                this.jTableTaxa.addRowSelectionInterval(row, row);
            }

            // For example, 10 taxa with 7 matches give "From 10 taxa, 7 matched, 3 not matched".
            String message = "From " + n + " taxa, " + found + " matched, " + (n - found) + " not matched";

            // service 0 is Mikrotax
            if (found > 0 && dialog.getSelectedServices().contains(0))
            {
                int nUpdated = 0;

                // The three buttons return 0, 1 and 2, which equal YES_OPTION, NO_OPTION and
                // CANCEL_OPTION. "Add new" skips taxa that already have an author, "Add and
                // replace existing" overwrites them, and "Do not change" skips the update.
                Object[] buttons = new String[]
                {
                    "Add new", "Add and replace existing", "Do not change"
                };

                int opt = JOptionPane.showOptionDialog(this, message + "\nDo you want to update your taxon database Author citation from Mikrotax?",
                        "Web Query", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, null);

                if (opt != JOptionPane.CANCEL_OPTION)
                {
                    for (Taxon taxon : this.modelTaxa.taxa)
                    {
                        // now update db with authorship
                        if (taxon.getReference(false) != null && !taxon.getReference(false).isEmpty())
                        {
                            String ref = taxon.getReference(false);
                            try
                            {
                                // Keeps the text between the first ':' and "</html>", trimmed. For
                                // example, "<html>Author: Smith 1900</html>" gives "Smith 1900".
                                // With no ':', the cut starts at 0. With no "</html>" the
                                // substring call throws, and the catch skips that taxon silently.
                                // Results longer than 50 characters are cut to 50.
                                ref = ref.substring(ref.indexOf(":") + 1, ref.indexOf("</html>")).trim();
                                if (!ref.isEmpty())
                                {
                                    if (ref.length() > 50)
                                    {
                                        ref = ref.substring(0, 50);
                                    }
                                    if (!(opt == JOptionPane.NO_OPTION) && !taxon.getAuthor().isEmpty())
                                    {
                                        continue;
                                    }
                                    // A reference equal to the current trimmed author string is
                                    // skipped, so nUpdated counts only real changes.
                                    if (ref.equals(taxon.getAuthorString(true).trim())) continue;
                                    
                                    taxon.setAuthor(this.sbdb, ref, 0);
                                    ++nUpdated;
                                }
                            }
                            catch (StringIndexOutOfBoundsException e)
                            {
                            }
                        }
                    }

                    JOptionPane.showMessageDialog(this.parent, nUpdated + " taxa updated.",
                            "Web query", JOptionPane.INFORMATION_MESSAGE);
                    this.modelTaxa.fireTableDataChanged();
                }
            } else
            {
                // This summary shows when nothing matched or when service 0 was not among the
                // chosen services.
                JOptionPane.showMessageDialog(this.parent, message,
                        "Web query", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception ex)
        {
            StackError.showStackError(ex);
        } finally
        {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    private void jMenuItemLinkedEventsActionPerformed(java.awt.event.ActionEvent evt) {
        openEvents();
    }

    void groupMembership()
    {
        if (jTableTaxa.getSelectedRow() < 0)
        {
            JOptionPane.showMessageDialog(this, "No taxon selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Needs a selected row. The first selected taxon's groups are listed in a read-only
        // DialogList, with any error message shown to the user.
        Taxon taxon = modelTaxa.taxa.get(jTableTaxa.convertRowIndexToModel(jTableTaxa.getSelectedRow()));
        try
        {
            List<TxGroup> list = taxon.getGroups();

            DialogList dialog = new DialogList(parent, true, "Groups : " + taxon.toString(false, false), sbdb, list, false, false);
            SB.centreDialog(dialog);
            dialog.setVisible(true);
        } catch (Exception ex)
        {
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }

    void writeCSV(File file, char delim)
            throws IOException
    {

        // Writes model rows, not view rows, in model order; try-with-resources closes the file. A
        // null value gives an empty field, and a value containing the delimiter is wrapped in
        // quotes. Each field, the last included, is followed by the delimiter, and rows end in
        // CRLF. For example, "Globigerina" and "bulloides, d'Orb." with ',' give
        // Globigerina,"bulloides, d'Orb.", on one line.
        try (FileWriter out = new FileWriter(file))
        {
            for (int row = 0; row < modelTaxa.getRowCount(); row++)
            {
                for (int col = 0; col < modelTaxa.getColumnCount(); col++)
                {
                    Object obj = modelTaxa.getValueAt(row, col);
                    if (obj != null)
                    {
                        if (obj.toString().contains("" + delim))
                        {
                            out.write("\"" + obj + "\"");
                        } else
                        {
                            out.write("" + obj);
                        }
                    }
                    out.write(delim);
                }
                out.write("\r\n");
            }
            out.flush();
        }
    }

    /* search for potential duplicates
     */
    void findSimilar()
    {
        // With rows present, Yes clears the list first, No keeps it, and Cancel or closing the
        // dialog aborts. With an empty table only OK continues; OK_OPTION and YES_OPTION share the
        // value 0.
        if (jTableTaxa.getRowCount() > 0)
        {
            int opt = JOptionPane.showConfirmDialog(this, "This option will search for all similar taxa, from the entire dictionary, for potential merging.\n"
                    + "It may take several minutes to load the list.\nClear existing taxa list first?", parent.getTitle(), JOptionPane.
                    YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

            if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION)
                return;

            else if (opt == JOptionPane.YES_OPTION)
            {
                modelTaxa.taxa.clear();
                jTableTaxa.clearSelection();
                sortTaxa();
                modelTaxa.fireTableDataChanged();
            }
        } else
        {
            int opt = JOptionPane.showConfirmDialog(this, "This option will search for all similar taxa, from the entire dictionary, for potential merging.\n"
                    + "It may take several minutes to load the list.\nContinue?", parent.getTitle(), JOptionPane
                    .YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            if (opt != JOptionPane.OK_OPTION) return;
        }

        try
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The dictionary is reloaded so the comparison runs on current data.
            sbdb.loadTaxa(); // make sure list is up to date
            
            // loop through current taxa dictionary adding all those that are the same...
            for (Taxon taxon : sbdb.getTaxa())
            {
                // check name to see if same as any
                for (Taxon taxon2 : sbdb.getTaxa())
                {
                    // Compares every ordered pair, so the work grows with the square of the
                    // dictionary size. The identity test skips a taxon compared with itself. Names
                    // are equal when toString(false, false) matches ignoring case: for example,
                    // "Globigerina bulloides" and "globigerina Bulloides" both get listed.
                    if (taxon != taxon2 && taxon.toString(false, false).equalsIgnoreCase(taxon2.toString(false, false)))
                    {
                        // The contains checks keep each taxon listed once, though several pairs
                        // can match it.
                        if (!this.modelTaxa.taxa.contains(taxon))
                        {
                            this.modelTaxa.taxa.add(taxon);
                        }

                        if (!this.modelTaxa.taxa.contains(taxon2))
                        {
                            this.modelTaxa.taxa.add(taxon2);
                        }
                    }
                }
            }
            
            sortTaxa();
            modelTaxa.fireTableDataChanged();

        }
        catch (Exception ex)
        {
            StackError.showStackError(ex.toString(), ex);
        }
        finally
        {
            this.setCursor(Cursor.getDefaultCursor());
        }

    }
    
    private void sortTaxa()
    {
    }
    
    /**
     * Returns the stored SYNSCHID, with 1 as the default, when getSynSch finds that scheme, and 1
     * otherwise. Any exception also yields 1. For example, a stored 7 whose scheme has been
     * deleted gives 1.
     */
    public static int getSynSchID(SBdb db)
    {
        try 
        {
            int synSchID = Lastval.getInt(db, "SYNSCHID", 1);

            SynonymScheme selected = db.getSynSch(synSchID);
            if (selected == null) synSchID = 1;
            return synSchID;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }
}
