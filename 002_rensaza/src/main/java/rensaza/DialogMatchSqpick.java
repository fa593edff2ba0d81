/*
 * Works on one interpretation version: wsInterp is the workspace well's interpretation for hdr,
 * taken from getAddInterp at construction, while dbInterp is looked up again on every reload. Each
 * reload updates pick statuses against the database header and pairs the two pick lists; rows show
 * the sample and surface of each side. Deletion goes to the interpretation that belongs to the
 * well passed in.
 */
package rensaza;

import java.awt.Frame;
import java.sql.SQLException;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import rensaza.table.SampleRenderer;
import rensaza.table.SampleStatusRenderer;

import model2_1.InterpHdr;
import model2_1.SBdb;
import model2_1.SQPick;
import model2_1.Sample;
import model2_1.Well;
import model2_1.WellInterp;
import model2_1.WsWell;

import util.MatchData;
import util.SBException;
import util.SBPermissionException;
import util.status.SbugsStatus;
import util.status.StringStatus;

/**
 * Matches a workspace well's sequence stratigraphic picks in a version with those of its database
 * well in the version matched to.
 */
public class DialogMatchSqpick extends DialogMatch {

    private static final String[] colTitles = {"Sample", "Surface", "", "Sample", "Surface"};
    private static final int[] colWidths = {60, 150, 16, 60, 150};

    private final MatchData<SQPick> data = new MatchData<>();
    private final WsWell well;
    private final InterpHdr hdr;
    private final char units;
    private final WellInterp wsInterp;
    /**
     * Not final: reset by each reloadWellData, and null when the database well has no
     * interpretation for this version.
     */
    private WellInterp dbInterp;

    private final AbstractTableModel model = new AbstractTableModel() {
        @Override
        public int getRowCount() {
            return data.size();
        }

        @Override
        public int getColumnCount() {
            return colTitles.length;
        }

        @Override
        public Class<?> getColumnClass(int col) {
            // Columns 0 and 3 hold Sample objects for the sample renderers, column 1 a status
            // string, column 2 the arrow Boolean, and column 4 plain text.
            return col == 2 ? Boolean.class : col == 0 || col == 3 ? Sample.class : col == 1 ? StringStatus.class : String.class;
        }

        @Override
        public Object getValueAt(int row, int col) {
            SQPick ws = data.get(row).getWs(), db = data.get(row).getDb();
            switch (col) {
                case 0:
                    return ws == null ? null : ws.getSample();
                case 1:
                    return ws == null ? null : new StringStatus(ws.toString(), ws.getStatus());
                case 2:
                    // The arrow needs both sides present and the workspace pick STORED.
                    return ws != null && db != null && ws.getStatus() == SbugsStatus.STORED;
                case 3:
                    return db == null ? null : db.getSample();
                default:
                    return db == null ? "" : db.toString();
            }
        }
    };

    public DialogMatchSqpick(Frame parent, boolean modal, SBdb ws, SBdb db, WsWell well, char units, InterpHdr hdr)
            throws SQLException, SBException {
        super(parent, modal, false);
        this.well = well;
        this.hdr = hdr;
        this.units = units;
        // Obtained once; reloadWellData and removeItems both use this same object.
        wsInterp = well.getAddInterp(hdr);
        initWellData(model, "Match Sequence Picks", well, 14, colTitles, colWidths);
        // Column 0 draws the workspace sample with its status, column 3 the database sample
        // plainly, both in the given units.
        jTableMatch.getColumnModel().getColumn(0).setCellRenderer(new SampleStatusRenderer(units));
        jTableMatch.getColumnModel().getColumn(3).setCellRenderer(new SampleRenderer(units));
    }

    @Override
    MatchData<?> getMatchData() {
        return data;
    }

    @Override
    void reloadWellData() throws SQLException, SBException {
        dbInterp = getDbInterp(well, hdr);
        // With no database interpretation the status update is given a null header.
        well.updateSQPickStatus(wsInterp, dbInterp != null ? dbInterp.getHeader() : null, units, true);
        data.init(wsInterp.getSQPicks(), dbInterp != null ? dbInterp.getSQPicks() : null);
    }

    /**
     * Any well other than the workspace well is treated as the database well, so its deletion goes
     * to dbInterp.
     */
    @Override
    @SuppressWarnings("unchecked")
    void removeItems(Well from, List<Object> items) throws SQLException, SBPermissionException {
        (from == well ? wsInterp : dbInterp).delete((List<SQPick>) (List<?>) items, from.getWellID());
    }
}
