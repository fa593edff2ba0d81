/*
 * Matches a well's casing points against those of its linked database well. reloadWellData
 * refreshes the casing status, then fills the model with both lists, using null for the database
 * side when there is no link. removeItems deletes each chosen point from the casing of the well it
 * belongs to.
 */
package rensaza;

import java.awt.Frame;
import java.sql.SQLException;
import java.util.List;

import model2_1.CasingPoint;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WsWell;

import util.MatchData;
import util.SBException;

/**
 * Matches a workspace well's casing points with those of its database well, by depth.
 */
public class DialogMatchCasing extends DialogMatch {

    private final TableModelMatchCasing model = new TableModelMatchCasing();
    private final WsWell well;

    public DialogMatchCasing(Frame parent, boolean modal, SBdb db, WsWell well, char units) throws SQLException, SBException {
        super(parent, modal, false);
        this.well = well;
        model.units = units;
        initWellData(model, "Match Casing", well, 20, TableModelMatchCasing.colTitles, TableModelMatchCasing.colWidths);
    }

    @Override
    MatchData<?> getMatchData() {
        return model.data;
    }

    @Override
    void reloadWellData() throws SQLException, SBException {
        well.updateCasingStatus(true);
        // The database side is null when the workspace well has no link.
        model.init(well.getCasing(), well.getLink() != null ? well.getLink().getCasing() : null);
    }

    @Override
    void removeItems(Well from, List<Object> items) throws SQLException, SBException {
        for (Object point : items) {
            // Every item must be a CasingPoint; any other object fails the cast.
            from.getCasing().delete((CasingPoint) point);
        }
    }
}
