/*
 * Matches a well's interpreted lithology intervals against those of its linked database well.
 * reloadWellData refreshes the lithology status and loads both lists, with null for the database
 * side when there is no link. removeItems rebuilds the well's interval list without the chosen
 * intervals.
 */
package rensaza;

import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import model2_1.LithBase;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WsWell;

import util.MatchData;
import util.SBException;

/**
 * Matches a workspace well's interpreted lithology intervals with those of its database well.
 */
public class DialogMatchIntLith extends DialogMatch {

    private final TableModelMatchIntLith model = new TableModelMatchIntLith();
    private final WsWell well;

    public DialogMatchIntLith(Frame parent, boolean modal, WsWell well, char units, SBdb ws, SBdb db) throws SQLException, SBException {
        super(parent, modal, false);
        this.well = well;
        model.units = units;
        model.well = well;
        initWellData(model, "Match Interpreted Lithology", well, 21, TableModelMatchIntLith.colTitles, TableModelMatchIntLith.colWidths);
    }

    @Override
    MatchData<?> getMatchData() {
        return model.data;
    }

    @Override
    void reloadWellData() throws SQLException, SBException {
        // The status is refreshed before the intervals are read.
        well.updateLithologyStatus(true);
        model.data.init(well.getLithIntervals(), well.getLink() != null ? well.getLink().getLithIntervals() : null);
    }

    @Override
    void removeItems(Well from, List<Object> items) throws SQLException, SBException {
        // Works on a copy, and removeAll drops every element equal to a chosen item; items not in
        // the list are ignored. The shortened list is then set back on the well.
        List<LithBase> remaining = new ArrayList<>(from.getLithIntervals());
        remaining.removeAll(items);
        from.setLithIntervals(remaining);
    }
}
