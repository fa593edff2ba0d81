/*
 * Fills the shared matching table with the well's seismic markers beside those of its linked
 * database well. reloadWellData refreshes the marker statuses first and then pairs the two lists
 * in the model's match data, with no database side when the well is unlinked; removeItems deletes
 * markers one by one from whichever well it is given.
 */
package rensaza;

import java.awt.Color;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.List;

import model2_1.SBdb;
import model2_1.SeismicMarker;
import model2_1.Well;
import model2_1.WsWell;

import util.MatchData;
import util.SBException;
import util.table.ColorRenderer;

/**
 * Matches a workspace well's seismic markers with those of its database well, by depth.
 */
public class DialogMatchMarkers extends DialogMatch {

    private final TableModelMatchMarkers model = new TableModelMatchMarkers();
    private final WsWell well;

    public DialogMatchMarkers(Frame parent, boolean modal, SBdb db, WsWell well, char units) throws SQLException, SBException {
        super(parent, modal, false);
        this.well = well;
        model.units = units;
        initWellData(model, "Match Markers", well, 24, TableModelMatchMarkers.COL_TITLES, TableModelMatchMarkers.COL_WIDTHS);
        jTableMatch.setDefaultRenderer(Color.class, new ColorRenderer(true));
    }

    @Override
    MatchData<?> getMatchData() {
        return model.data;
    }

    @Override
    void reloadWellData() throws SQLException, SBException {
        // Statuses are refreshed before the lists are paired so the rows show the current state.
        well.updateMarkersStatus(true);
        model.init(well.getMarkers(), well.getLink() != null ? well.getLink().getMarkers() : null);
    }

    @Override
    void removeItems(Well from, List<Object> items) throws SQLException, SBException {
        for (Object marker : items) {
            from.getMarkers().delete((SeismicMarker) marker);
        }
    }
}
