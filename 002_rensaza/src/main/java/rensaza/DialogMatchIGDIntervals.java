/*
 * Matches the zones of one IGD type between the workspace well's version and the linked database
 * well's version. The workspace interpretation is fetched or added once, in the constructor. The
 * database interpretation is looked up again on each reload and may be null, in which case the
 * status update and the list both get null for the database side. removeItems deletes zones from
 * whichever of the two interpretations belongs to the well given.
 */
package rensaza;

import java.awt.Frame;
import java.sql.SQLException;
import java.util.List;

import model2_1.IGDInterval;
import model2_1.IGDIntervalZone;
import model2_1.InterpHdr;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WellInterp;
import model2_1.WsWell;

import util.MatchData;
import util.SBException;

/**
 * Matches a workspace well's zones of one IGD type in a version with those of its database well in
 * the version matched to; a workspace zone's conflict with the database is shown beside it.
 */
public class DialogMatchIGDIntervals extends DialogMatch {

    private final TableModelMatchIGDInterval model = new TableModelMatchIGDInterval();
    private final WsWell well;
    private final InterpHdr hdr;
    private final int igdType;

    public DialogMatchIGDIntervals(Frame parent, boolean modal, SBdb ws, SBdb db, WsWell well, char units, InterpHdr hdr, int igdType)
            throws SQLException, SBException {
        super(parent, modal, false);
        this.well = well;
        this.hdr = hdr;
        this.igdType = igdType;
        model.units = units;
        model.wsWell = well;
        model.igdType = igdType;
        // getAddInterp gives the workspace well an interpretation for hdr, which stays fixed for
        // the dialog's life.
        model.wsInterp = well.getAddInterp(hdr);
        // The data type passed on is derived from the IGD type, and so is the title.
        initWellData(model, "Match " + IGDInterval.getIGDName(igdType), well, IGDInterval.igdType2dType(igdType),
                TableModelMatchIGDInterval.colTitles, TableModelMatchIGDInterval.colWidths);
        model.setUpTable(jTableMatch);
    }

    @Override
    MatchData<?> getMatchData() {
        return model.data;
    }

    @Override
    void reloadWellData() throws SQLException, SBException {
        // Looked up again on each reload, so a database version added or linked since the last
        // reload is picked up.
        model.dbInterp = getDbInterp(well, hdr);
        well.updateZoneStatus(model.wsInterp, model.dbInterp != null ? model.dbInterp.getHeader() : null, igdType, model.units, true);
        model.data.init(model.wsInterp.getIGDList(igdType), model.dbInterp != null ? model.dbInterp.getIGDList(igdType) : null);
    }

    @Override
    @SuppressWarnings("unchecked")
    void removeItems(Well from, List<Object> items) throws SQLException, SBException {
        // The workspace well is recognised by identity; any other well is taken to be the database
        // side and uses dbInterp.
        WellInterp interp = from == well ? model.wsInterp : model.dbInterp;
        interp.deleteZones(from, (List<IGDIntervalZone>) (List<?>) items);
    }
}
