/*
 * Builds a dialog of three tables for one discipline: the analyst headers at the top, the analyses
 * in the middle, and the occurrences at the bottom. reloadWellData refreshes the well's status for
 * the discipline's data type. It then loads headers and analyses for the workspace well and its
 * linked database well, passing null for the database side when there is no link, and ends by
 * refreshing the occurrences. Selecting exactly one analysis row fills the bottom table with the
 * occurrences of that row's workspace and database details.
 */
package rensaza;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import rensaza.table.SampleRenderer;

import model2_1.AnalystHeader;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.Well;
import model2_1.WsWell;

import util.MatchData;
import util.SBException;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

/**
 * Matches a workspace well's analyses of one discipline with those of its database well: the
 * analyst suites above, the analyses in the middle, and below them the occurrences of the analysis
 * selected.
 */
public class DialogMatchAnalyses extends DialogMatch {

    private final TableModelMatchAnalyses model = new TableModelMatchAnalyses();
    private final TableModelMatchAnalystHeaders headerModel = new TableModelMatchAnalystHeaders();
    private final TableModelMatchTaxonOcc occModel = new TableModelMatchTaxonOcc();
    private final WsWell well;
    private final char discID;
    private final int dataType;

    public DialogMatchAnalyses(Frame parent, boolean modal, SBdb ws, SBdb db, WsWell well, char units, char discID)
            throws SQLException, SBException {
        super(parent, modal, false);
        this.well = well;
        this.discID = discID;
        // The units go to both the analysis and occurrence models, and the header model is given
        // the well and both databases.
        model.workspace = ws;
        model.units = units;
        occModel.units = units;
        headerModel.well = well;
        headerModel.wssbdb = ws;
        headerModel.dbsbdb = db;
        // Finds the data type whose discipline is discID by trying 2, 4 and 6 in turn; a match on
        // 4 stops there, and if none of the three match, the loop ends at 8 whether or not 8
        // matches.
        int type = 2;
        while (SBdb.dt2discID(type) != discID && type < 8) {
            type += 2;
        }
        dataType = type;
        initWellData(model, "Match " + SBdb.getDiscAbr(discID) + " Analyses", well, dataType, TableModelMatchAnalyses.colTitles,
                TableModelMatchAnalyses.colWidths);
        jTableMatch.setDefaultRenderer(Sample.class, new SampleRenderer(units));
        JTable jTableHeaders = new JTable(headerModel);
        headerModel.setupTable(jTableHeaders);
        JTable jTableOccs = new JTable(occModel);
        jTableOccs.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
        // Each occurrence column up to colTitles.length takes its title and width from the two
        // parallel arrays, so colWidths must be at least as long as colTitles.
        for (int i = 0; i < TableModelMatchTaxonOcc.colTitles.length; i++) {
            jTableOccs.getColumnModel().getColumn(i).setHeaderValue(TableModelMatchTaxonOcc.colTitles[i]);
            jTableOccs.getColumnModel().getColumn(i).setPreferredWidth(TableModelMatchTaxonOcc.colWidths[i]);
        }
        JScrollPane headers = new JScrollPane(jTableHeaders);
        headers.setPreferredSize(new Dimension(600, 90));
        JScrollPane occs = new JScrollPane(jTableOccs);
        occs.setPreferredSize(new Dimension(600, 150));
        getContentPane().add(headers, BorderLayout.NORTH);
        getContentPane().add(occs, BorderLayout.SOUTH);
        // Any selection change in the analyses table reruns showOccurrences, so the bottom table
        // follows the row picked.
        jTableMatch.getSelectionModel().addListSelectionListener(e -> showOccurrences());
        setSize(900, 650);
    }

    @Override
    MatchData<?> getMatchData() {
        return model.data;
    }

    /**
     * Keeps the well's analyst headers whose discipline ID equals discID, in their original order;
     * the list is empty when none match.
     */
    private static List<AnalystHeader> headers(Well well, char discID) throws SQLException {
        List<AnalystHeader> list = new ArrayList<>();
        for (AnalystHeader h : well.getAnalystHeaders()) {
            if (h.getDiscID() == discID) {
                list.add(h);
            }
        }
        return list;
    }

    @Override
    void reloadWellData() throws SQLException, SBException {
        well.updateStatus(java.util.Collections.singleton(dataType));
        Well link = well.getLink();
        // The header table is refilled and repainted before the analyses, and a well with no link
        // gets a null database side.
        headerModel.data.init(headers(well, discID), link != null ? headers(link, discID) : null);
        headerModel.fireTableDataChanged();
        model.data.init(well.getAnalyses(discID, null, 0), link != null ? link.getAnalyses(discID, null, 0) : null);
        showOccurrences();
    }

    /** Shows the occurrences of the analyses of the one row selected. */
    private void showOccurrences() {
        try {
            // Only a single selected row yields a pair; no selection or a multiple one leaves pair
            // null, which clears both sides of the occurrence table.
            MatchData.MatchPair<?> pair = getSelectedRows().size() == 1 ? model.data.get(getSelectedRows().get(0)) : null;
            // Either side of a pair can be null when an analysis exists in only one well, so each
            // cast and lookup is guarded.
            Smpdtl ws = pair != null ? (Smpdtl) pair.getWs() : null, db = pair != null ? (Smpdtl) pair.getDb() : null;
            occModel.data.init(ws != null ? ws.getOccurUnsorted() : null, db != null ? db.getOccurUnsorted() : null);
            occModel.fireTableDataChanged();
        } catch (SQLException | SBException ex) {
            FrameRensaza.showStackError("Error", ex, null);
        }
    }

    @Override
    void removeItems(Well from, List<Object> items) throws SQLException {
        for (Object item : items) {
            Smpdtl dtl = (Smpdtl) item;
            // Each detail is deleted through its own sample, keyed by the well's ID and the
            // analyst ID of the detail's header.
            dtl.getSample().deleteDtl(from.getWellID(), dtl.getHeader().getAnalyID(), dtl);
        }
    }
}
