/*
 * Feeds the well's samples and those of its linked database well into the samples table model,
 * whose units and well type are set before initWellData builds the table. reloadWellData refreshes
 * sample statuses and pairs the lists again; removeItems deletes the given samples from the given
 * well in one call.
 */
package rensaza;

import java.awt.Frame;
import java.sql.SQLException;
import java.util.List;

import model2_1.Sample;
import model2_1.Well;
import model2_1.WsWell;

import util.MatchData;
import util.SBException;
import util.SBPermissionException;

/**
 * Matches a workspace well's samples with those of its database well: samples of the same depths
 * and type pair up.
 */
public class DialogMatchSamples extends DialogMatch {

    private final TableModelMatchSamples model = new TableModelMatchSamples();
    private final WsWell well;

    public DialogMatchSamples(Frame parent, boolean modal, WsWell well, char units) throws SQLException, SBException {
        super(parent, modal, false);
        this.well = well;
        model.units = units;
        model.wellType = well.getType();
        initWellData(model, "Match Samples", well, 1, TableModelMatchSamples.colTitles, TableModelMatchSamples.colWidths);
    }

    @Override
    MatchData<?> getMatchData() {
        return model.data;
    }

    @Override
    void reloadWellData() throws SQLException, SBException {
        well.updateSampleStatus(true);
        model.data.init(well.getSamples(), well.getLink() != null ? well.getLink().getSamples() : null);
    }

    @Override
    @SuppressWarnings("unchecked")
    void removeItems(Well from, List<Object> items) throws SQLException, SBException, SBPermissionException {
        // The double cast reuses the Object list as a Sample list without copying, so every item
        // must be a Sample.
        from.deleteSamples((List<Sample>) (List<?>) items);
    }
}
