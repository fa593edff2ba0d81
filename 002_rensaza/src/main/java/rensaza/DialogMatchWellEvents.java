/*
 * Works like the sequence pick dialog but on well events: the workspace interpretation for hdr is
 * taken once, the database interpretation is looked up anew on each reload, and both event lists
 * are paired in the model's match data. Units are held on the model, which configures the table
 * after initWellData.
 */
package rensaza;

import java.awt.Frame;
import java.sql.SQLException;
import java.util.List;

import model2_1.InterpHdr;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WellEvent;
import model2_1.WellInterp;
import model2_1.WsWell;

import util.MatchData;
import util.SBException;

/**
 * Matches a workspace well's events in a version with those of its database well in the version
 * matched to.
 */
public class DialogMatchWellEvents extends DialogMatch {

    private final TableModelMatchWellEvents model = new TableModelMatchWellEvents();
    private final WsWell well;
    private final InterpHdr hdr;
    private final WellInterp wsInterp;
    /**
     * Reassigned by every reload; null when the database well has no interpretation for this
     * version.
     */
    private WellInterp dbInterp;

    public DialogMatchWellEvents(Frame parent, boolean modal, SBdb ws, SBdb db, WsWell well, char units, InterpHdr hdr)
            throws SQLException, SBException {
        super(parent, modal, false);
        this.well = well;
        this.hdr = hdr;
        model.units = units;
        wsInterp = well.getAddInterp(hdr);
        initWellData(model, "Match Well Events", well, 16, TableModelMatchWellEvents.colTitles, TableModelMatchWellEvents.colWidths);
        model.setUpTable(jTableMatch);
    }

    @Override
    MatchData<?> getMatchData() {
        return model.data;
    }

    @Override
    void reloadWellData() throws SQLException, SBException {
        dbInterp = getDbInterp(well, hdr);
        // Statuses are updated against the database header, or null when there is none, before the
        // lists are paired.
        well.updateEventsStatus(wsInterp, dbInterp != null ? dbInterp.getHeader() : null, model.units, true);
        model.data.init(wsInterp.getEvents(), dbInterp != null ? dbInterp.getEvents() : null);
    }

    /**
     * Deletes from the workspace interpretation when from is the workspace well, otherwise from
     * the database one.
     */
    @Override
    @SuppressWarnings("unchecked")
    void removeItems(Well from, List<Object> items) throws SQLException {
        (from == well ? wsInterp : dbInterp).deleteEvents((List<WellEvent>) (List<?>) items);
    }
}
