/*
 * Builds a table of the subjective abundance abbreviations that the workspace uses under one donor
 * abundance scheme, lets the user link that scheme to a host database scheme and pair each
 * abbreviation with a host abundance, then rewrites the workspace occurrences. setScheme walks the
 * wells, the analyst headers carrying the scheme's ID, the analyses under those headers and their
 * taxon occurrences, and counts each distinct abbreviation into one MatchAbnItem row. Choosing a
 * host scheme in the upper combo runs comboModelActionPerformed, which resets and auto-matches the
 * rows; cell edits then adjust single rows. OK repeats the same walk to write host abbreviations
 * into each occurrence and then calls scheme.updateFromLink.
 */
package rensaza;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import rensaza.table.ArrowCellRenderer;
import rensaza.table.ColumnSortResetHandler;

import model2_1.AbnScheme;
import model2_1.AnalystHeader;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.TaxonOcc;
import model2_1.Well;

import util.SB;
import util.SBException;
import util.exception.StackError;

/** Map each abundance abbreviation in the abundance scheme to the 
 * close match in the host database. */

public class DialogMatchAbundance 
extends DialogMatchDict {
    /**
     * Column indices used by getValueAt, setValueAt and setupTable; each must equal the position
     * of its entry in colTitles and colWidths, which both hold twelve entries.
     */
    private static final int COL_DONOR_ABR		= 0;
    private static final int COL_DONOR_DESCRIPTION	= 1;
    private static final int COL_DONOR_MIN		= 2;
    private static final int COL_DONOR_OUTPUT	= 3;
    private static final int COL_DONOR_OCCS		= 4;
    private static final int COL_ARROW		        = 5;
    private static final int COL_HOST_ABUNDANCE	= 6;
    private static final int COL_HOST_MIN		= 7;
    private static final int COL_HOST_RW		= 8;
    private static final int COL_HOST_CV		= 9;
    private static final int COL_HOST_QU		= 10;
    private static final int COL_HOST_ADDITIONAL	= 11;
    /**
     * One table row: a distinct donor abbreviation with its donor-scheme description, lower bound,
     * output value and occurrence count, plus the host description and flags chosen for it. Rows
     * are unique by abr, since setScheme adds a row only when no existing row has that
     * abbreviation.
     */
    private static class MatchAbnItem implements Comparable<MatchAbnItem>{
        String abr;	// donor abr
        String desc;	// donor desc
        int min;	// donor min
        int output;
        /**
         * Number of workspace occurrences carrying this abbreviation, counted in setScheme.
         */
        int occs;

        /**
         * Null means unmatched; ADDITIONAL_STRING marks a row mapped to no host abundance.
         */
        String dbDesc;	// host db description
        int dbMin;	// host db min value
        boolean rw=false;
        boolean cv=false;
        boolean questionable=false;
        /**
         * Set for the "+" abbreviation or by the user; OK then clears the occurrences' abundance
         * instead of mapping it.
         */
        boolean additional=false;
        /**
         * Orders rows by donor lower bound, then by abbreviation, so Collections.sort in setScheme
         * lists them from the lowest abundance up; abbreviations with no donor entry keep min 0
         * and sort first.
         */
        @Override
        public int compareTo(MatchAbnItem comp) {
            if (min<comp.min) {
                return -1;
            } else if (min>comp.min) {
                return 1;
            }
            return abr.compareTo(comp.abr);
        }
    }

    /**
     * Header text per column; the empty title is the link-arrow column, "?" is the questionable
     * flag and "+" is the additional flag.
     */
    private static final String [] colTitles={
        "Abr.","Description","Min","Output","Occs","","Abundance","Min",
        "Rw","Cv","?","+"};
    private static final int [] colWidths={
        15,40,20,20,20,16,60,20,20,20,20,20};

    /**
     * Boxed constants returned for the additional column, whose class is Boolean so the table
     * shows a check box.
     */
    private static final Boolean additional=true;
    private static final Boolean notAdditional=false;

    /**
     * Placeholder host description for rows outside the count; it is non-empty, so checkMatches
     * treats such rows as matched.
     */
    private static final String ADDITIONAL_STRING="<additional/outside count>";

    private class TableModelMatchAbundance extends AbstractTableModel {
        /**
         * Rows in model order; view sorting comes from the TableRowSorter set in init, so the row
         * indices the table passes here are model indices.
         */
        LinkedList<MatchAbnItem> data = new LinkedList<MatchAbnItem>();
        @Override
        public int getRowCount() { return data.size();}
        @Override
        public int getColumnCount() { return colTitles.length;}
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            MatchAbnItem item = data.get(rowIndex);
            if (item==null) {
                return "";
            }
            try {
                switch (columnIndex) {
                    case COL_DONOR_ABR:
                        return item.abr;
                    case COL_DONOR_DESCRIPTION:
                        return item.desc;
                    // Zero or negative bounds and outputs show as an empty cell, for example on a
                    // row whose abbreviation is missing from the donor scheme, where min stays 0.
                    case COL_DONOR_MIN:
                        return ""+(item.min>0?item.min:"");
                    case COL_DONOR_OUTPUT:
                        return ""+(item.output>0?item.output:"");
                    case COL_DONOR_OCCS:
                        return item.occs;
                    // The arrow shows linked once any host description is set, including
                    // ADDITIONAL_STRING.
                    case COL_ARROW:
                        return (item.dbDesc!=null ?
                            TableModelSB.linked :
                            TableModelSB.unlinked);
                    case COL_HOST_ABUNDANCE:
                        return (item.dbDesc!=null ? item.dbDesc : "<select>");
                    case COL_HOST_MIN:
                        // Host min is blank when the row is unmatched or when the host lower bound
                        // is 0.
                        return (item.dbDesc!=null && item.dbMin >0 ? ""+item.dbMin: "");
                    case COL_HOST_RW:
                        return item.rw;
                    case COL_HOST_CV:
                        return item.cv;
                    case COL_HOST_QU:
                        return item.questionable;
                    case COL_HOST_ADDITIONAL:
                        return (item.additional ? additional : notAdditional);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
            return "";
        }
        /**
         * Occs reports Integer so the row sorter orders counts numerically; the flag columns
         * report Boolean so they render and edit as check boxes, while the arrow column gets its
         * own renderer in setupTable.
         */
        @Override
        public Class getColumnClass(int c) {
            switch (c) {
                case COL_DONOR_OCCS:
                    return Integer.class;
                case COL_ARROW:
                case COL_HOST_RW:
                case COL_HOST_CV:
                case COL_HOST_QU:
                case COL_HOST_ADDITIONAL:
                    return Boolean.class;
                default:
                    return String.class;
            }
        }
        /**
         * Only the host side is editable; the donor columns and the arrow are read-only.
         */
        @Override
        public boolean isCellEditable(int row ,int col) {
            switch (col) {
                case COL_HOST_ABUNDANCE:
                case COL_HOST_RW:
                case COL_HOST_CV:
                case COL_HOST_QU:
                case COL_HOST_ADDITIONAL:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Applies one cell edit to its row. Choosing a host abundance or setting any host flag
         * takes the row out of the additional state; ticking additional does the reverse,
         * replacing the host description with ADDITIONAL_STRING and clearing the flags, and
         * unticking it leaves the row unmatched.
         */
        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            MatchAbnItem item  = data.get(rowIndex);
            if (item==null) {
                return;
            }
            try {
                switch (columnIndex) {
                    case COL_HOST_ABUNDANCE:
                        item.dbDesc = (String)value;
                        // The host lower bound is looked up by description in the linked scheme,
                        // and a description not found there gives dbMin 0. Example: choosing a
                        // host entry whose lower bound is 5 sets dbMin to 5.
                        if (scheme.getLink().getIndexDescr(item.dbDesc)>=0) {
                            item.dbMin = scheme.getLink().getLowBound(scheme.getLink().getIndexDescr(item.dbDesc));
                        } else {
                            item.dbMin = 0;
                        }
                        if (item.additional) {
                            item.additional = false;
                            // Refires the row so the additional check box redraws unchecked.
                            fireTableRowsUpdated(rowIndex,rowIndex);
                        }
                        break;
                    case COL_HOST_RW:
                        item.rw = (Boolean)value;
                        if (item.additional) {
                            item.additional = false;
                            fireTableRowsUpdated(rowIndex,rowIndex);
                        }
                        break;
                    case COL_HOST_CV:
                        item.cv = (Boolean)value;
                        if (item.additional) {
                            item.additional = false;
                            fireTableRowsUpdated(rowIndex,rowIndex);
                        }
                        break;
                    case COL_HOST_QU:
                        item.questionable = (Boolean)value;
                        if (item.additional) {
                            item.additional = false;
                            fireTableRowsUpdated(rowIndex,rowIndex);
                        }
                        break;
                    case COL_HOST_ADDITIONAL:
                        item.additional = (Boolean)value;
                        if (item.additional) {
                            item.dbDesc = ADDITIONAL_STRING;
                            item.rw = false;
                            item.cv = false;
                            item.questionable = false;
                        } else {
                            item.dbDesc = null;
                        }
                        fireTableRowsUpdated(rowIndex, rowIndex);
                        break;
                    case COL_DONOR_ABR:
                    case COL_DONOR_DESCRIPTION:
                    case COL_DONOR_MIN:
                    case COL_DONOR_OUTPUT:
                    case COL_DONOR_OCCS:
                    case COL_ARROW:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * Applies titles and widths to all twelve columns, sets the arrow renderer, and makes the
         * abundance combo both editor and renderer of the host abundance column. The combo's items
         * are filled later by comboModelActionPerformed.
         */
        void setupTable(javax.swing.JTable jTable, javax.swing.JComboBox combo) {
            SB.setTableHeaderBold(jTable);
            for (int i=0;i<colTitles.length;i++) {
                jTable.getColumnModel().getColumn(i).setHeaderValue(colTitles[i]);
                jTable.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
            }
            jTable.getColumnModel().getColumn(COL_ARROW).setCellRenderer(new ArrowCellRenderer());
            jTable.getColumnModel().getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);
            jTable.getColumnModel().getColumn(COL_HOST_ABUNDANCE).setCellEditor(new DefaultCellEditor(combo));
            jTable.getColumnModel().getColumn(COL_HOST_ABUNDANCE).setCellRenderer(new ComboCellRenderer());
            jTable.setToolTipText("Click on Database abundance entry to select matching abundance in host database scheme.");
        }
    }
    private final TableModelMatchAbundance model = new TableModelMatchAbundance();
    /**
     * Workspace holding the donor wells; both setScheme and OK iterate over it.
     */
    private final SBdb ws;
    /**
     * Host database whose schemes fill the upper combo and are offered for linking.
     */
    private final SBdb db;

    /**
     * The donor scheme being matched; its link is the chosen host scheme and is null while
     * unmatched.
     */
    private final AbnScheme scheme;
    /**
     * Combo of host abundances used as the cell editor for the host abundance column.
     */
    private final javax.swing.JComboBox comboAbn = new javax.swing.JComboBox();
    /**
     * While this is true, comboModelActionPerformed returns at once, so refilling the scheme list
     * in init does not reset any rows.
     */
    private boolean inStartup=true;
    /** Creates new form DialogMatchAbundance */
    public DialogMatchAbundance(java.awt.Frame parent, boolean modal, SBdb ws, SBdb db, final AbnScheme wsScheme, boolean _inWizard)
    throws SQLException {
        super(parent, modal,_inWizard);
        this.ws = ws;
        this.db = db;
        // A null scheme is rejected before init, which uses the scheme throughout.
        if (wsScheme==null) {
            throw new IllegalArgumentException("Abundance Scheme passed to MatchAbundance Scheme is null");
        }
        scheme =  wsScheme;
        init();
    }

    /**
     * Order matters here. The table is configured and the scheme list filled while inStartup
     * blocks the combo handler. The flag is cleared before setScheme, so the host scheme that
     * setScheme selects passes the guard in comboModelActionPerformed. The row sorter is attached
     * last, over the filled model.
     */
    private void init() throws SQLException {
        super.init(model, "Match Abundance",scheme.toString());

        model.setupTable(jTableMatch,comboAbn);
        jTableMatch.getTableHeader().setReorderingAllowed(false);
        refreshDBCombo();
        inStartup=false;
        setScheme();
        jTableMatch.setRowSorter(new TableRowSorter<TableModelMatchAbundance>(model));
        new ColumnSortResetHandler(jTableMatch).attach();
    }

    /**
     * Validates and applies the matching. In a wizard an unlinked scheme is refused, and a linked
     * scheme needs every row matched. The workspace is then walked as in setScheme, and each
     * occurrence whose abbreviation has a row gets the host abbreviation for that row's
     * description, with the row's flags, or an empty abundance when the row is additional or
     * mapped to AbnScheme.OTC_STRG. Without a link nothing is rewritten and setOK is called
     * directly.
     */
    @Override
    void OK() {
        if (inWizard) {
            if (scheme.getLink()==null) {
                javax.swing.JOptionPane.showMessageDialog(this, "You must match or add this scheme.", getTitle(), javax.swing.JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        if (scheme.getLink()!=null && !checkMatches()) {
            javax.swing.JOptionPane.showMessageDialog(this, "You must match all terms.", getTitle(), javax.swing.JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (scheme.getLink()!=null) {
            setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
            try {
                Iterator<Well>wit = ws.getWellIterator();
                while (wit.hasNext()) {
                    Well well = wit.next();
                    // Only analyses under headers kept here are rewritten; a header is kept only
                    // when its ID is positive and equal to the scheme's ID.
                    HashSet<AnalystHeader> selectedAnalystHeaders = new HashSet<AnalystHeader>();
                    Iterator<AnalystHeader>ait =well.getAnalystHeaderIterator();
                    while (ait.hasNext()) {
                        AnalystHeader header = ait.next();
                        if (header.getAbnSchID()>0 && header.getAbnSchID()==scheme.getID()) {
                            selectedAnalystHeaders.add(header);
                        }
                    }
                    Iterator<Sample>sit=well.getSamples().iterator();
                    while (sit.hasNext()) {
                        Sample sample = sit.next();
                        Iterator<Smpdtl>dit=sample.getAnalyses().iterator();
                        while(dit.hasNext()) {
                            Smpdtl smpdtl = dit.next();
                            if (selectedAnalystHeaders.contains(smpdtl.getHeader())) {
                                Iterator<TaxonOcc>oit=smpdtl.getOccurIterator();
                                while (oit.hasNext()) {
                                    TaxonOcc occ = oit.next();
                                    if (occ.getSubAbund()!=null && occ.getSubAbund().length()>0) {
                                        Iterator<MatchAbnItem>mit =model.data.iterator();
                                        while (mit.hasNext()) {
                                            MatchAbnItem item = mit.next();
                                            // Rows are unique by abbreviation, so the first equal
                                            // row is the only one and the loop stops there.
                                            if (item.abr.equals(occ.getSubAbund())) {
                                                if (item.additional || item.dbDesc.equals(AbnScheme.OTC_STRG)) {
                                                    occ.setSubjAbund("", false, false, false);
                                                } else {
                                                    String abr = scheme.getLink().getAbr(item.dbDesc);
                                                    occ.setSubjAbund(abr, item.rw, item.cv, item.questionable);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (java.sql.SQLException sql) {
                // On failure the link is removed so the scheme counts as unmatched, and the dialog
                // is disposed.
                FrameRensaza.showStackError("Error updating workspace analyses. Scheme link unset.",sql, db);
                scheme.setLink(null);
                this.dispose();
            } catch (RuntimeException sql) {
                FrameRensaza.showStackError( "Error updating workspace analyses. Scheme link unset.",sql, db);
                scheme.setLink(null);
                this.dispose();
            } finally {
                setCursor(java.awt.Cursor.getDefaultCursor());
            }
            scheme.updateFromLink();
        }
        setOK();
    }

    /**
     * Inside a wizard, closing first asks whether to leave the guided import. A linked scheme with
     * unmatched rows is unlinked after the user confirms; answering no keeps the dialog open.
     */
    @Override
    void closeWindow() {  
        if (inWizard) {
            int opt=javax.swing.JOptionPane.showConfirmDialog(this,  "Exit guided import?", getTitle(),javax.swing.JOptionPane.YES_NO_OPTION);
            if (opt!=javax.swing.JOptionPane.YES_OPTION)  {
                return;
            }
        }
        if (scheme.getLink()!=null && !checkMatches()) {
                if (javax.swing.JOptionPane.showConfirmDialog(this, "Not all terms are matched - scheme will be unmatched. Continue?", getTitle(), javax.swing.JOptionPane.YES_NO_OPTION)
				!= javax.swing.JOptionPane.YES_OPTION) {
				return;
			}
            scheme.setLink(null);
        }
        this.dispose();
    }

    /**
     * Runs when the host scheme selection changes, and the "<Select>" string entry yields a null
     * link. Each non-additional row is reset, then auto-matched when the host scheme has the same
     * abbreviation, its description equals the donor's ignoring case (or the donor has none), and
     * its lower bound equals the donor min (or the donor min is 0). Example: donor R, "Rare", min
     * 1 matches host R, "rare", bound 1, but not host R with bound 2, which stays at <select>.
     */
    @Override
    void comboModelActionPerformed() {
        if (inStartup) {
            return;
        }
        scheme.setLink(dbModel.getSelectedItem() instanceof AbnScheme
            ? (AbnScheme)dbModel.getSelectedItem() : null);
        try {
            for (MatchAbnItem item : model.data) {
                if (!item.additional) {
                    item.dbDesc = null;
                    item.rw=false;
                    item.cv=false;
                    item.questionable=false;
                }

                comboAbn.removeAllItems();
                AbnScheme dbScheme = scheme.getLink();
                if (dbScheme!=null) {
                    if (dbScheme.getIndex(item.abr)>=0) {
                        String dbDesc = dbScheme.getClassName(item.abr);
                        int dbMin = dbScheme.getLowBound(dbScheme.getIndex(item.abr));
                        if (item.desc==null || item.desc.equalsIgnoreCase(dbDesc)) {
                            if (item.min==0 || item.min ==dbMin) {
                                item.dbDesc = dbDesc;
                                item.dbMin = dbMin;
                            }
                        }
                    }
                    // The cell-editor combo is refilled from the linked host scheme.
                    dbScheme.fillCombo(comboAbn,true);
                }
            }
            // A single full refresh redraws all rows after the loop.
            model.fireTableDataChanged();
        } catch (RuntimeException ex) {
            StackError.showStackError( "Error", ex);
        }
    }

    /**
     * Opens the scheme editor on the host database with the donor scheme; on OK the scheme list is
     * reloaded and the editor's origScheme is selected.
     */
    @Override
    void add() {
        DialogAbnScheme dialog = new DialogAbnScheme(this, true, db, scheme);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.isOK()) {
            try {
                refreshDBCombo();
                dbModel.setSelectedItem(dialog.origScheme);
            } catch (java.sql.SQLException sql) {
                FrameRensaza.showStackError( "SQL Error", sql, db);
            }
        }
    }

    @Override
    String getHelpPage() {
        return "dialogmatchabundance.html";
    }
    /**
     * Rebuilds all rows from the workspace and sorts them. It then selects the existing link or,
     * when there is none, links and selects the host scheme returned by suggestScheme.
     * Abbreviations absent from the donor scheme are logged and kept with no description and min
     * 0.
     */
    private void setScheme() {
        setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        model.data.clear();
        Iterator<Well>wit = ws.getWellIterator();
        try {
            while (wit.hasNext()) {
                Well well = wit.next();
                List<AnalystHeader> selectedAnalystHeaders = null;
                Iterator<AnalystHeader>ait =well.getAnalystHeaderIterator();
                while (ait.hasNext()) {
                    AnalystHeader header = ait.next();
                    if (header.getAbnSchID()>0 && header.getAbnSchID()==scheme.getID()) {
                        if (selectedAnalystHeaders==null) {
                            selectedAnalystHeaders = new LinkedList<AnalystHeader>();
                        }
                        selectedAnalystHeaders.add(header);
                    }
                }
                Iterator<Sample>sit=well.getSamples().iterator();
                while (sit.hasNext()) {
                    Sample sample = sit.next();
                    Iterator<Smpdtl>dit=sample.getAnalyses().iterator();
                    while(dit.hasNext()) {
                        Smpdtl smpdtl = dit.next();
                        boolean process =false;
                        if (selectedAnalystHeaders!=null) {
                            for (AnalystHeader header : selectedAnalystHeaders) {
                                // Headers are compared by reference here.
                                if (header==smpdtl.getHeader()) {
                                    process = true;
                                    break;
                                }
                            }
                        }

                        if (process) {
                            Iterator<TaxonOcc>oit=smpdtl.getOccurIterator();
                            while (oit.hasNext()) {
                                TaxonOcc occ = oit.next();
                                if (occ.getSubAbund()!=null && occ.getSubAbund().length()>0) {
                                    Iterator<MatchAbnItem>mit =model.data.iterator();
                                    boolean found = false;
                                    while (mit.hasNext()) {
                                        MatchAbnItem item = mit.next();
                                        if (item.abr.equals(occ.getSubAbund())) {
                                            found = true;
                                            item.occs++;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        MatchAbnItem item = new MatchAbnItem();
                                        item.abr = occ.getSubAbund();
                                        // The "+" abbreviation starts as additional, already
                                        // matched to the placeholder.
                                        if (item.abr.equals("+")) {
                                            item.additional = true;
                                            item.dbDesc = ADDITIONAL_STRING;
                                        }
                                        item.occs = 1;
                                        if (scheme!=null) {
                                            int index = scheme.getIndex(item.abr);
                                            if (index>=0) {
                                                item.desc = scheme.getClassName(index);
                                                item.min =scheme.getLowBound(index);
                                                item.output = scheme.getOutputValue(index);
                                            } else {
                                                System.out.println("Abn abr value not in selected donor Scheme: "+item.abr
                                                    + ". Selected Scheme: "+ scheme);
                                            }
                                        }
                                        model.data.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Collections.sort(model.data);

            if (scheme.getLink()!=null) {
                dbModel.setSelectedItem(scheme.getLink());
            } else {
                AbnScheme maxScheme = null;
                try {
                    maxScheme = suggestScheme();
                } catch (java.sql.SQLException sql) {
                    FrameRensaza.showStackError( "SQL Error searching schemes", sql, db);
                }
                if (maxScheme!=null) {
                    scheme.setLink(maxScheme);
                    dbModel.setSelectedItem(maxScheme);
                }
            }
            model.fireTableDataChanged();
        } catch (java.sql.SQLException e) {
            FrameRensaza.showStackError("Error loading well data", e, db);
        } catch (RuntimeException ex) {
            StackError.showStackError("Error: ", ex);
        } finally {
            setCursor(java.awt.Cursor.getDefaultCursor());
        }

    }

    /**
     * True when at least one occurrence under this scheme carries a non-empty abundance, that is,
     * when setScheme produced at least one row.
     */
    boolean hasAbundance() {
        return !model.data.isEmpty();
    }

    /**
     * Scores each host scheme by descHits, the rows whose donor description maps to a host
     * abbreviation, and by hits, the rows whose abbreviation has a host index above 0. More
     * descHits wins; otherwise more hits, or a name equal to the donor's ignoring case, replaces
     * the current best. Example: A with 3 descHits and 2 hits, followed by B with 3 and 4, gives
     * B. Null is returned when no scheme scores and none shares the name.
     */
    private AbnScheme suggestScheme() throws java.sql.SQLException {
        int maxHits=0;
        int maxDescHits=0;
        AbnScheme maxScheme=null;
        for (AbnScheme sch : db.getAbnSchemes()) {
            int hits=0;
            int descHits=0;
            for (MatchAbnItem item : model.data) {
                if (sch.getIndex(item.abr)>0) {
                    hits++;
                }
                if (item.desc!=null && sch.getAbr(item.desc).length()>0) {
                    descHits++;
                }
            }
            if (descHits>maxDescHits) {
                maxDescHits=descHits;
                maxHits = hits;
                maxScheme=sch;
            } else if (hits>maxHits || (sch.getName().equalsIgnoreCase(scheme.getName()))) {
                maxHits = hits;
                maxScheme=sch;
            }
        }
        return maxScheme;
    }
    /**
     * The "<Select>" string entry comes first, so choosing it leaves the scheme unlinked.
     */
    private void refreshDBCombo() throws java.sql.SQLException {
        dbModel.removeAllElements();
        dbModel.addElement("<Select>");
        Iterator<AbnScheme>sit=db.getAbnSchemes().iterator();
        while (sit.hasNext()) {
            AbnScheme abn = sit.next();
            dbModel.addElement(abn);
        }

    }

    /**
     * With no link there is nothing to check. Rows holding ADDITIONAL_STRING count as matched;
     * only a null or empty host description fails.
     */
    private boolean checkMatches() {
        if (scheme.getLink()==null) {
            return true;
        }
        for (MatchAbnItem item : model.data) {
            if (item.dbDesc==null || item.dbDesc.length()==0) {
                return false;
            }
        }
        return true;
    }

}
