/*
 * Matches interpretation comments between the workspace well's version and the linked database
 * well's version. Only general comments are shown, plus those of the interval columns whose data
 * type is in dataTypes. The workspace interpretation is fixed when the dialog is built. The
 * database one is looked up again on each reload and may be null, which leaves the database side
 * empty.
 */
package rensaza;

import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import model2_1.IGDInterval;
import model2_1.Intcom;
import model2_1.InterpHdr;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WellInterp;
import model2_1.WsWell;

import util.MatchData;
import util.SBException;

/**
 * Matches a workspace well's interpretation comments in a version with those of its database well
 * in the version matched to: general comments, and those of the interval columns of the data types
 * loaded.
 */
public class DialogMatchIntcom extends DialogMatch {

    private final TableModelMatchIntcom model = new TableModelMatchIntcom();
    private final WsWell well;
    private final InterpHdr hdr;
    /**
     * The data types loaded; only comments of IGD types mapping into this set are shown, besides
     * general ones.
     */
    private final Set<Integer> dataTypes;
    private final WellInterp wsInterp;
    /**
     * Reassigned on every reload and null when the well has no database interpretation for the
     * version.
     */
    private WellInterp dbInterp;

    public DialogMatchIntcom(Frame parent, boolean modal, SBdb db, WsWell well, char units, InterpHdr hdr, Set<Integer> dataTypes)
            throws SQLException, SBException {
        super(parent, modal, false);
        this.well = well;
        this.hdr = hdr;
        this.dataTypes = dataTypes;
        model.units = units;
        model.wellType = well.getType();
        wsInterp = well.getAddInterp(hdr);
        initWellData(model, "Match Interpretation Comments", well, 18, TableModelMatchIntcom.colTitles, TableModelMatchIntcom.colWidths);
    }

    @Override
    MatchData<?> getMatchData() {
        return model.data;
    }

    private List<Intcom> shown(WellInterp interp) {
        List<Intcom> list = new ArrayList<>();
        for (Intcom c : interp.getIntcoms()) {
            // A comment with an IGD type of 0 or below is general and always kept; any other is
            // kept only when its IGD type converts to a data type in the set.
            if (c.getIGDType() <= 0 || dataTypes.contains(IGDInterval.igdType2dType(c.getIGDType()))) {
                list.add(c);
            }
        }
        return list;
    }

    @Override
    void reloadWellData() throws SQLException, SBException {
        dbInterp = getDbInterp(well, hdr);
        // Status is updated against the database header, or null when there is none, before the
        // lists are rebuilt.
        well.updateIntcomStatus(wsInterp, dbInterp != null ? dbInterp.getHeader() : null, model.units, true);
        model.data.init(shown(wsInterp), dbInterp != null ? shown(dbInterp) : null);
    }

    @Override
    @SuppressWarnings("unchecked")
    void removeItems(Well from, List<Object> items) throws SQLException {
        (from == well ? wsInterp : dbInterp).deleteIntcoms((List<Intcom>) (List<?>) items);
    }
}
