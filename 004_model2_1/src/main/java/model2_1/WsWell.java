/*
 * Keeps a workspace copy of a well next to an optional link to a database well, and tracks for
 * each item whether that link holds it. Data come in from the link through the fill methods and go
 * back through store and deleteLinkData. The fill methods for this class's own data types, and
 * store, finish by recomputing statuses. Item statuses live on the items' status fields; the TVD,
 * TWT and core-shift lists each get one colour field here. getDataMonitor builds a DTMonitor per
 * data type, units and version and caches it in a map. Every status update drops the affected
 * cache keys, so a monitor read after an update shows the new statuses.
 */
package model2_1;

import java.awt.Color;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.DoubleFunction;

import util.DepthUtils;
import util.SBException;
import util.SBPermissionException;
import util.status.DTMonitor;
import util.status.MergeStatus;
import util.status.SbugsStatus;

/**
 * A well in a workspace (an SBdb that is not connected): read from a file or copied from a
 * database well. It may be linked to a database well; each of its data items then has a status
 * saying whether the linked well holds it (STORED), holds something else in its place (CONFLICT)
 * or not (NOTSTORED), and store copies the items not yet stored into the linked well. The
 * organiser shows these per data type (SBdb.dTypeNames) through data monitors. Samples and
 * analyses (types 1, 2, 4, 6, 8, 22) are handled by Sample, interpretation data by the well's
 * WellInterp of each version.
 */
public class WsWell extends Well implements SbugsStatus {

    /** Data types of this class's own data. */
    private static final int[] WELL_DATA_TYPES = {19, 20, 21, 23, 24, 25, 26, 27};
    /** Data types of samples and analyses. */
    private static final int[] SAMPLE_DATA_TYPES = {1, 2, 4, 6, 8, 22};

    /**
     * Shared by every well read from a file: each such constructor takes the current value as its
     * well ID and then advances it. Wells copied from a database keep the database well's ID
     * instead.
     */
    private static int nextFileWellID = SBdb.FIRST_WS_ID;

    /** The file the well was read from, or null. */
    public String fileName;
    /**
     * Null means unmatched. Statuses then become NOTSTORED, fillData and deleteLinkData do
     * nothing, and store throws.
     */
    private Well link;
    /**
     * Cache keyed "dataType/units/interpID", for example "19/M/0". done drops every key of one
     * type and resetDataMonitors drops all keys, so the next getDataMonitor rebuilds the monitor
     * from current statuses.
     */
    private final Map<String, DTMonitor> monitors = new HashMap<>();
    /**
     * These three data sets are compared as whole lists rather than item by item. They start
     * NOTSTORED and are set only through listStatus.
     */
    private Color tvdStatus = NOTSTORED, twtStatus = NOTSTORED, shiftStatus = NOTSTORED;

    /** A well read from a file into workspace ws, which it joins. */
    public WsWell(SBdb ws, String fileName, WellHeader header) {
        // The ID is taken first. The header is then pointed back at this well, and only after that
        // is the well registered in the workspace.
        super(ws, nextFileWellID++, header);
        this.fileName = fileName;
        header.well = this;
        ws.addWsWell(this);
    }

    /** A copy of a database well (header only: data are filled as needed), linked to it. */
    WsWell(SBdb ws, Well dbWell) {
        // Builds a new WellHeader from the database header and keeps the database well's ID.
        // Project IDs are added from the database header afterwards. Only the header status is
        // computed here, because no data have been filled yet.
        super(ws, dbWell.getWellID(), new WellHeader(dbWell.getHeader()));
        header.well = this;
        header.getProjIDs().addAll(dbWell.getHeader().getProjIDs());
        link = dbWell;
        updateHeaderStatus();
    }

    /** Text for a status colour. */
    static String statusText(Color status) {
        // Colours are compared by identity. Any colour other than the three named ones, including
        // NODATA or UNKNOWN, reads as Not stored.
        return status == STORED ? "Stored" : status == CONFLICT ? "Conflict" : status == PARTSTORED ? "Part stored" : "Not stored";
    }

    public Well getLink() {
        return link;
    }

    /** Links the well to a database well (null: unlinks it) and updates every status. */
    public void setLink(Well link) throws SQLException, SBException {
        // updateStatus recomputes the header and every data type against the new link. With null,
        // all of them become NOTSTORED.
        this.link = link;
        updateStatus();
    }

    /**
     * Works like setLink(null), but a failing status update is only printed. The link is cleared
     * even when the update fails.
     */
    public void unMatch() {
        link = null;
        try {
            updateStatus();
        } catch (SQLException | SBException e) {
            e.printStackTrace();
        }
    }

    /** Links the well to the database well of the same name (byName) or code, if there is one. */
    public void match(SBdb db, boolean byName) throws SQLException, SBException {
        Well found = null;
        // By name, every database well is loaded and compared, ignoring case, with this well's
        // trimmed name; database names are not trimmed, and the first match wins. By code, a
        // single lookup is made.
        if (byName) {
            for (int id : getAllWellIDs(db)) {
                Well w = db.getWell(id);
                if (w.getWellName().equalsIgnoreCase(getWellName().trim())) {
                    found = w;
                    break;
                }
            }
        } else {
            found = db.getWell(getWellCode());
        }
        // When nothing is found, the current link and statuses stay as they were.
        if (found != null) {
            setLink(found);
        }
    }

    /** Changes the section type (well or outcrop). */
    public void setSectionType(char type) {
        header.setType(type);
    }

    /** The units to show the well in: its own for 'D' (default), else those given. */
    public char getPrefUnits(char units) {
        // Example: for a well in 'F', getPrefUnits('D') gives 'F' and getPrefUnits('M') gives 'M'.
        return units == 'D' ? getWellUnits() : units;
    }

    /** Whether the header has a TD or a top of section. */
    public boolean hasTDorTop() {
        // A TD or top of 0 or less counts as missing.
        return header.getTD() > 0 || header.getKicko() > 0;
    }

    /** The header status. */
    @Override
    public Color getStatus() {
        // Only the header status is used here; the statuses of data items do not affect it.
        return header.getStatus();
    }

    @Override
    public String statusString() {
        return statusText(getStatus());
    }

    // ---------------------------------------------------------------- filling from the linked well

    /** Copies the linked well's data of the data types (except interpretation data). */
    public void fillData(Set<Integer> dataTypes) throws SQLException, SBException {
        // An unmatched well has nothing to copy, so the call returns without touching any status.
        if (link == null) {
            return;
        }
        // Each of types 19 to 27 is copied by its own case. Every type is also passed on to Sample
        // below, and interpretation types are left to the other overload.
        for (int type : dataTypes) {
            switch (type) {
                case 19:
                    fillCores(null, null, false);
                    break;
                case 20:
                    for (CasingPoint cp : link.getCasing().getList()) {
                        // Each copy gets a new Audit built from the source point's audit.
                        getCasing().add(new CasingPoint(cp.getDepth(), cp.getDiam(), new Audit(cp.audit)));
                    }
                    break;
                case 21:
                    fillLithology(link.getLithIntervals());
                    break;
                case 23:
                    // fillCurves is called once per curve of the link. When several curves share
                    // an abbreviation the same abbreviation is filled again, and its duplicate
                    // check keeps those curves from being added twice.
                    for (Curve c : link.getCurves().getCurves()) {
                        fillCurves(c.getAbr());
                    }
                    break;
                case 24:
                    fillMarkers(link.getMarkers().getList());
                    break;
                case 25:
                    fillTVD(false);
                    break;
                case 26:
                    // TWT and core-shift data replace the workspace lists outright. Their statuses
                    // are set only by the updateStatus call at the end.
                    twtList = new TWTList(this, link.getTWTlist());
                    break;
                case 27:
                    coreShift = new Coreshift(link.getCoreShift());
                    break;
                default:
            }
        }
        // After the own types and the samples are copied, every data type's status is recomputed,
        // not only the types filled.
        Sample.fillWorkspace(this, dataTypes);
        updateStatus();
    }

    /** Copies the linked well's interpretation data of the data types for a version of the workspace. */
    public void fillData(Set<Integer> dataTypes, InterpHdr hdr) throws SQLException, SBException, SBPermissionException {
        // Needs both a well link and a version link. The WellInterp that getAddInterp returns for
        // hdr does the copying.
        if (link != null && hdr.getLink() != null) {
            getAddInterp(hdr).fillData(dataTypes);
        }
    }

    /**
     * Copies cored intervals of the linked well (null: all), core images (null: none) and, with
     * shifts, the core shifts.
     */
    public void fillCores(List<CoredInterval> list, List<CoreImage> images, boolean shifts) throws SQLException, SBException {
        // A null list takes every cored interval of the link. Intervals for which
        // CoredInterval.same finds a match here are skipped, so repeated fills do not duplicate
        // them.
        for (CoredInterval ci : list != null ? list : link.getCores().getList()) {
            boolean there = false;
            for (CoredInterval c : getCores().getList()) {
                there |= c.same(ci);
            }
            if (!there) {
                getCores().add(new CoredInterval(ci.getTopDepth(), ci.getBaseDepth(), ci.getCorenum(), ci.getRecovered(), new Audit(ci.audit)));
            }
        }
        if (images != null) {
            for (CoreImage ci : images) {
                // Images are rebuilt with this well as their well.
                getCoreImages().add(new CoreImage(this, ci.getTopDepth(), ci.getBaseDepth(), ci.getImage()));
            }
        }
        if (shifts) {
            coreShift = new Coreshift(link.getCoreShift());
        }
        // false: statuses and cached core monitors are refreshed, but observers are not notified.
        updateCoreStatus(false);
    }

    /** Copies the linked well's deviation survey (reloaded first with reload). */
    public void fillTVD(boolean reload) throws SQLException {
        // reload is passed on to the link's getTVDlist. The workspace list is replaced, not
        // merged.
        tvdList = new TVDList(this, link.getTVDlist(reload));
        updateTVDStatus(false);
    }

    /** Copies the linked well's curves of a log definition, and the definition. */
    public void fillCurves(String abr) throws SQLException, SBException {
        // When the link's model has a log definition for abr, it goes to db.fillLogDef before any
        // curve is copied.
        if (link.getDataModel().getLogDef(abr) != null) {
            db.fillLogDef(link.getDataModel().getLogDef(abr));
        }
        for (Curve c : link.getCurves().getCurves()) {
            if (c.getAbr().equals(abr)) {
                // A curve counts as present when one here has the same abbreviation and a non-null
                // top depth equal to its own. A link curve without a top depth therefore never
                // matches and is always copied.
                boolean there = false;
                for (Curve w : getCurves().getCurves()) {
                    there |= w.getAbr().equals(abr) && w.getTopDepth() != null && w.getTopDepth().equals(c.getTopDepth());
                }
                if (!there) {
                    getCurves().add(new Curve(db, c));
                }
            }
        }
        updateCurvesStatus(false);
    }

    /** Copies lithology intervals and qualifiers of the linked well. */
    public void fillLithology(List<LithBase> list) throws SQLException, SBException {
        for (LithBase lb : list) {
            getLithIntervals().add(lb.copy());
        }
        // The copies are appended first and sorted once by sortLith; the status comparison
        // follows.
        sortLith();
        updateLithologyStatus(false);
    }

    /** Copies seismic markers of the linked well. */
    public void fillMarkers(List<SeismicMarker> list) throws SQLException, SBException {
        for (SeismicMarker m : list) {
            boolean there = false;
            for (SeismicMarker w : getMarkers().getList()) {
                // Markers are matched by name only, ignoring case. A link marker "TOP A" is not
                // added when "Top A" is already here, even at another depth.
                there |= w.getName().equalsIgnoreCase(m.getName());
            }
            if (!there) {
                getMarkers().add(new SeismicMarker(m.getDepth(), m.getName(), m.getColour()));
            }
        }
        updateMarkersStatus(false);
    }

    /** Copies analyses of the linked well (with their samples and headers). */
    public void fillAnalyses(List<Smpdtl> dtls, boolean occurrences) throws SQLException, SBException {
        // Only delegates to Sample. No status or monitor is refreshed in this method.
        Sample.fillAnalyses(this, dtls, occurrences);
    }

    /** Drops the workspace data of a data type (of a version for interpretation data). */
    public void unloadData(int dataType, int interpID) throws SQLException, SBException {
        // Setting a field to null drops the workspace data. Type 19 drops cores and core images
        // together, and type 21 drops lithology and grain size together.
        switch (dataType) {
            case 19:
                cores = null;
                coreImages = null;
                break;
            case 20:
                casing = null;
                break;
            case 21:
                lithIntervals = null;
                grainSize = null;
                break;
            case 23:
                curves = null;
                break;
            case 24:
                markers = null;
                break;
            case 25:
                tvdList = null;
                break;
            case 26:
                twtList = null;
                break;
            case 27:
                coreShift = null;
                break;
            default:
                // Interpretation data are dropped only from the version interpID, and only when
                // the well has that version; a missing version is ignored.
                if (SBdb.isInterpDataType(dataType)) {
                    WellInterp interp = getInterp(interpID);
                    if (interp != null) {
                        interp.unloadData(dataType);
                    }
                } else if (contains(SAMPLE_DATA_TYPES, dataType)) {
                    Sample.unloadData(this, dataType);
                }
        }
        // All cached monitors are cleared, whichever type was dropped.
        resetDataMonitors();
    }

    // ---------------------------------------------------------------- storing into the linked well

    /** Deletes the linked well's data of the data types (interpretation data of every linked version). Not committed. */
    public void deleteLinkData(Set<Integer> dataTypes) throws SQLException, SBException, SBPermissionException {
        // Nothing is deleted and nothing is committed here. Statuses are not recomputed either, so
        // they stay as they were until an update runs.
        if (link == null) {
            return;
        }
        for (int type : dataTypes) {
            switch (type) {
                case 19:
                    // Each deletion walks a copy of the link's list, so removing items does not
                    // disturb the loop.
                    link.getCores().delete(new ArrayList<>(link.getCores().getList()));
                    break;
                case 20:
                    for (CasingPoint cp : new ArrayList<>(link.getCasing().getList())) {
                        link.getCasing().delete(cp);
                    }
                    break;
                case 21:
                    for (LithBase lb : new ArrayList<>(link.getLithIntervals())) {
                        // LithEdit is given the old item and null here. store uses the reverse
                        // form, null and a new item.
                        new LithBase.LithEdit(link, lb, null).doEdit();
                    }
                    break;
                case 23:
                    link.deleteCurves(new ArrayList<>(link.getCurves().getCurves()));
                    break;
                case 24:
                    for (SeismicMarker m : new ArrayList<>(link.getMarkers().getList())) {
                        link.getMarkers().delete(m);
                    }
                    break;
                case 25:
                    // TVD and TWT data are cleared by setting empty lists, and core shifts by
                    // storing an empty Coreshift.
                    link.getTVDlist(false).setList(new ArrayList<>(), false);
                    break;
                case 26:
                    link.getTWTlist().setList(new ArrayList<>());
                    break;
                case 27:
                    new Coreshift().store(link);
                    break;
                default:
            }
        }
        // Sample data go first. Then each workspace version that linked accepts deletes its own
        // data.
        Sample.deleteLinkData(this, dataTypes);
        for (Iterator<WellInterp> it = getInterpIterator(); it.hasNext();) {
            WellInterp interp = it.next();
            if (linked(interp)) {
                interp.deleteLinkData(dataTypes);
            }
        }
    }

    /** Whether the version is linked; an unmatched default version goes to the database default, as Match | Versions matches it. */
    private boolean linked(WellInterp interp) throws SQLException {
        // The link set here stays on the workspace header, so later calls find the version already
        // linked. If the link's model has no version 0, the version stays unlinked and is skipped.
        if (interp.getHeader().getLink() == null && interp.getHeader().getInterpID() == 0) {
            interp.getHeader().setLink(link.getDataModel().getInterp(0));
        }
        return interp.getHeader().getLink() != null;
    }

    /**
     * Stores the workspace data of the data types that the linked well does not hold yet
     * (items in conflict are left out). Not committed.
     */
    public void store(Set<Integer> dataTypes) throws SQLException, SBException, IOException, SBPermissionException {
        if (link == null) {
            // Unlike fillData and deleteLinkData, an unmatched well is an error here.
            throw new SBException("Well " + getWellName() + " is not matched to a database well");
        }
        // Write permission is checked once, on the link's data model, before anything is written.
        if (!link.canWrite(link.getDataModel(), null)) {
            throw new SBPermissionException(link.getDeniedReason(link.getDataModel(), "well", true));
        }
        for (int type : dataTypes) {
            switch (type) {
                case 19:
                    // Each item type first refreshes its statuses against the link as it is now.
                    // Only NOTSTORED items are added, and each gets a new Audit for the link's
                    // data model built from its own audit.
                    updateCoreStatus(false);
                    for (CoredInterval ci : getCores().getList()) {
                        if (ci.status == NOTSTORED) {
                            link.getCores().add(new CoredInterval(ci.getTopDepth(), ci.getBaseDepth(), ci.getCorenum(), ci.getRecovered(),
                                    new Audit(link.getDataModel(), db, ci.audit)));
                        }
                    }
                    break;
                case 20:
                    updateCasingStatus(false);
                    for (CasingPoint cp : getCasing().getList()) {
                        if (cp.status == NOTSTORED) {
                            link.getCasing().add(new CasingPoint(cp.getDepth(), cp.getDiam(), new Audit(link.getDataModel(), db, cp.audit)));
                        }
                    }
                    break;
                case 21:
                    updateLithologyStatus(false);
                    for (LithBase lb : getLithIntervals()) {
                        if (lb.status == NOTSTORED) {
                            new LithBase.LithEdit(link, null, lb.copy()).doEdit();
                        }
                    }
                    break;
                case 23:
                    updateCurvesStatus(false);
                    for (Curve c : getCurves().getCurves()) {
                        if (c.status == NOTSTORED) {
                            link.addCurve(new Curve(link.getDataModel(), c));
                        }
                    }
                    break;
                case 24:
                    updateMarkersStatus(false);
                    for (SeismicMarker m : getMarkers().getList()) {
                        if (m.status == NOTSTORED) {
                            link.getMarkers().add(new SeismicMarker(m.getDepth(), m.getName(), m.getColour()));
                        }
                    }
                    break;
                case 25:
                    // A whole list replaces the link's list when it differs item by item, compared
                    // through toString, and is not empty. An empty workspace list never clears the
                    // link's list.
                    if (!same(getTVDlist(false).getList(), link.getTVDlist(false).getList()) && getTVDlist(false).getSize() > 0) {
                        link.getTVDlist(false).setList(getTVDlist(false).getList(), getTVDlist(false).isIsTVDSS());
                    }
                    break;
                case 26:
                    if (!same(getTWTlist().getList(), link.getTWTlist().getList()) && getTWTlist().getSize() > 0) {
                        link.getTWTlist().setList(getTWTlist().getList());
                    }
                    break;
                case 27:
                    // A non-empty core shift is stored without being compared with the link's.
                    if (getCoreShift().getSize() > 0) {
                        new Coreshift(getCoreShift()).store(link);
                    }
                    break;
                default:
            }
        }
        Sample.storeWorkspace(this, dataTypes);
        for (Iterator<WellInterp> it = getInterpIterator(); it.hasNext();) {
            WellInterp interp = it.next();
            if (linked(interp)) {
                interp.store(dataTypes);
            }
        }
        // Statuses are recomputed only for the stored types, after the samples and the versions
        // have been stored.
        updateStatus(dataTypes);
    }

    /**
     * Compares position by position through toString, so order matters: [a, b] and [b, a] count as
     * different. Lists of different sizes are never the same.
     */
    private static boolean same(List<?> ws, List<?> db) {
        if (ws.size() != db.size()) {
            return false;
        }
        for (int i = 0; i < ws.size(); i++) {
            if (!ws.get(i).toString().equals(db.get(i).toString())) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- status

    /** Compares the header with the linked well's. */
    public void updateHeaderStatus() {
        if (link == null) {
            header.status = NOTSTORED;
            return;
        }
        WellHeader d = link.getHeader();
        // Units and type must match exactly; operator, field and county are compared
        // case-sensitively and country ignoring case. TD and RTE must be within MergeStatus.SMALL;
        // the name and code are not compared.
        boolean same = header.getWellUnits() == d.getWellUnits() && header.getType() == d.getType()
                && header.getOper().equals(d.getOper()) && header.getCountry().equalsIgnoreCase(d.getCountry())
                && header.getField().equals(d.getField()) && header.getCounty().equals(d.getCounty())
                && Math.abs(header.getTD() - d.getTD()) < MergeStatus.SMALL && Math.abs(header.getRTE() - d.getRTE()) < MergeStatus.SMALL;
        header.status = same ? STORED : CONFLICT;
    }

    /**
     * An interval is STORED when some link interval is the same. Otherwise it is CONFLICT when it
     * overlaps one, else NOTSTORED. Example: 100–110 against link 105–120 gives CONFLICT, but
     * 100–110 against 110–120 does not, because the test is strict.
     */
    public void updateCoreStatus(boolean notify) throws SQLException, SBException {
        for (CoredInterval ci : getCores().getList()) {
            ci.status = NOTSTORED;
            if (link != null) {
                for (CoredInterval d : link.getCores().getList()) {
                    if (ci.same(d)) {
                        ci.status = STORED;
                        break;
                    }
                    if (ci.getTopDepth() < d.getBaseDepth() && ci.getBaseDepth() > d.getTopDepth()) {
                        ci.status = CONFLICT;
                    }
                }
            }
        }
        done(19, notify, getCores());
    }

    public void updateCasingStatus(boolean notify) throws SQLException, SBException {
        for (CasingPoint cp : getCasing().getList()) {
            cp.status = NOTSTORED;
            if (link != null) {
                for (CasingPoint d : link.getCasing().getList()) {
                    // When several link points lie within DepthUtils.TOLERANCE, the last one in
                    // the link's list decides the status.
                    if (Math.abs(cp.getDepth() - d.getDepth()) < DepthUtils.TOLERANCE) {
                        cp.status = cp.getDiam().equals(d.getDiam()) ? STORED : CONFLICT;
                    }
                }
            }
        }
        done(20, notify, getCasing());
    }

    public void updateLithologyStatus(boolean notify) throws SQLException, SBException {
        for (LithBase lb : getLithIntervals()) {
            lb.status = NOTSTORED;
            if (link == null) {
                continue;
            }
            for (LithBase d : link.getLithIntervals()) {
                // Items of different classes never match, even at the same depth.
                if (lb.getClass() != d.getClass()) {
                    continue;
                }
                boolean sameTop = Math.abs(lb.getTopDepth() - d.getTopDepth()) < MergeStatus.SMALL;
                if (lb instanceof LithInterval) {
                    LithInterval a = (LithInterval) lb, b = (LithInterval) d;
                    if (sameTop && Math.abs(a.getBaseDepth() - b.getBaseDepth()) < MergeStatus.SMALL && a.getLithology() == b.getLithology()) {
                        lb.status = STORED;
                        break;
                    }
                    // An overlap counts only beyond SMALL at both ends. Example: 100–110 against
                    // 109.99–120 is not CONFLICT when SMALL is above 0.01.
                    if (a.getTopDepth() < b.getBaseDepth() - MergeStatus.SMALL && a.getBaseDepth() > b.getTopDepth() + MergeStatus.SMALL) {
                        lb.status = CONFLICT;
                    }
                } else if (sameTop && lb.getLithology() == d.getLithology()) {
                    lb.status = STORED;
                    break;
                }
            }
        }
        // LithBase.class is passed to observers in place of a list.
        done(21, notify, LithBase.class);
    }

    public void updateCurvesStatus(boolean notify) throws SQLException, SBException {
        for (Curve c : getCurves().getCurves()) {
            c.status = NOTSTORED;
            // Curves without a top depth are always NOTSTORED.
            if (link == null || c.getTopDepth() == null) {
                continue;
            }
            for (Curve d : link.getCurves().getCurves()) {
                if (!d.getAbr().equals(c.getAbr()) || d.getTopDepth() == null) {
                    continue;
                }
                // Only curves with the same abbreviation are compared. Both top and base must be
                // within SMALL for STORED; a strict overlap gives CONFLICT unless a later link
                // curve matches.
                if (Math.abs(d.getTopDepth() - c.getTopDepth()) < MergeStatus.SMALL && Math.abs(d.getBaseDepth() - c.getBaseDepth()) < MergeStatus.SMALL) {
                    c.status = STORED;
                    break;
                }
                if (c.getTopDepth() < d.getBaseDepth() && d.getTopDepth() < c.getBaseDepth()) {
                    c.status = CONFLICT;
                }
            }
        }
        done(23, notify, getCurves());
    }

    public void updateMarkersStatus(boolean notify) throws SQLException, SBException {
        for (SeismicMarker m : getMarkers().getList()) {
            m.status = NOTSTORED;
            if (link != null) {
                for (SeismicMarker d : link.getMarkers().getList()) {
                    if (d.getName().equalsIgnoreCase(m.getName())) {
                        // A same-named link marker gives STORED only when the depth is within
                        // SMALL and the colour is equal. When several link markers share the name,
                        // the last one decides.
                        m.status = Math.abs(d.getDepth() - m.getDepth()) < MergeStatus.SMALL && d.getColour().equals(m.getColour()) ? STORED : CONFLICT;
                    }
                }
            }
        }
        done(24, notify, getMarkers());
    }

    public void updateTVDStatus(boolean notify) throws SQLException {
        // The status is NOTSTORED when the link has no TVD points, even if the workspace list is
        // empty too.
        tvdStatus = listStatus(getTVDlist(false).getList(), link == null ? null : link.getTVDlist(false).getList());
        done(25, notify, getTVDlist(false));
    }

    private void updateTWTStatus() throws SQLException {
        twtStatus = listStatus(getTWTlist().getList(), link == null ? null : link.getTWTlist().getList());
    }

    /**
     * Each entry is compared through its string form; a null link gives a null list, so the status
     * is NOTSTORED.
     */
    private void updateShiftStatus() throws SQLException {
        List<String> ws = new ArrayList<>(), d = new ArrayList<>();
        for (int i = 0; i < getCoreShift().getSize(); i++) {
            ws.add(getCoreShift().get(i).toString());
        }
        if (link != null) {
            for (int i = 0; i < link.getCoreShift().getSize(); i++) {
                d.add(link.getCoreShift().get(i).toString());
            }
        }
        shiftStatus = listStatus(ws, link == null ? null : d);
    }

    /** Status of a whole list: stored when the linked well has the same, conflict when it has another. */
    private static Color listStatus(List<?> ws, List<?> db) {
        // Examples: link list empty gives NOTSTORED; workspace list empty with a non-empty link
        // list gives CONFLICT, because the sizes differ.
        return db == null || db.isEmpty() ? NOTSTORED : same(ws, db) ? STORED : CONFLICT;
    }

    public void updateSampleStatus(boolean notify) throws SQLException, SBException {
        // Samples (type 1) and sample lithology (type 22) each refresh and notify on their own,
        // passing their class to observers.
        Sample.updateStatus(this, 1);
        done(1, notify, Sample.class);
    }

    public void updateSampleLithologyStatus(boolean notify) throws SQLException, SBException {
        Sample.updateStatus(this, 22);
        done(22, notify, SampleLithology.class);
    }

    public void updateAnalystHeadersStatus() throws SQLException, SBException {
        // Types 2, 4, 6 and 8 are refreshed together without notifying. Every cached monitor is
        // cleared afterwards.
        for (int type : new int[]{2, 4, 6, 8}) {
            Sample.updateStatus(this, type);
        }
        resetDataMonitors();
    }

    public void updateZoneStatus(WellInterp wsInterp, InterpHdr dbHdr, int igdType, char units, boolean notify) throws SQLException, SBException {
        // Each of these version-level updates delegates to the workspace version and then clears
        // every cached monitor, not only those of one type.
        wsInterp.updateZoneStatus(dbHdr, igdType, units, notify);
        resetDataMonitors();
    }

    public void updateAllZonesStatus(WellInterp wsInterp, InterpHdr dbHdr, char units, boolean notify) throws SQLException, SBException {
        wsInterp.updateAllZonesStatus(dbHdr, units, notify);
        resetDataMonitors();
    }

    public void updateEnvStatus(WellInterp wsInterp, InterpHdr dbHdr, char units, boolean notify) throws SQLException, SBException {
        wsInterp.updateEnvStatus(dbHdr, units, notify);
        resetDataMonitors();
    }

    public void updateAllBCMStatus(WellInterp wsInterp, InterpHdr dbHdr, char units, boolean notify) throws SQLException, SBException {
        wsInterp.updateAllBCMStatus(dbHdr, units, notify);
        resetDataMonitors();
    }

    public void updateEventsStatus(WellInterp wsInterp, InterpHdr dbHdr, char units, boolean notify) throws SQLException, SBException {
        wsInterp.updateEventsStatus(dbHdr, units, notify);
        resetDataMonitors();
    }

    public void updateIntcomStatus(WellInterp wsInterp, InterpHdr dbHdr, char units, boolean notify) throws SQLException, SBException {
        wsInterp.updateIntcomStatus(dbHdr, units, notify);
        resetDataMonitors();
    }

    public void updateLOCStatus(WellInterp wsInterp, InterpHdr dbHdr, char units, boolean notify) throws SQLException, SBException {
        wsInterp.updateLOCStatus(dbHdr, units, notify);
        resetDataMonitors();
    }

    public void updateSQPickStatus(WellInterp wsInterp, InterpHdr dbHdr, char units, boolean notify) throws SQLException, SBException {
        wsInterp.updateSQPickStatus(dbHdr, units, notify);
        resetDataMonitors();
    }

    /** Updates the statuses of the workspace versions linked to the version of a database interpretation. */
    public void updateInterpStatus(WellInterp dbInterp, char units) throws SQLException, SBException {
        for (Iterator<WellInterp> it = getInterpIterator(); it.hasNext();) {
            WellInterp wsInterp = it.next();
            // Versions are matched through the interpID of their linked header. Unlinked workspace
            // versions are skipped.
            if (wsInterp.getHeader().getLink() != null && wsInterp.getHeader().getLink().getInterpID() == dbInterp.getHeader().getInterpID()) {
                wsInterp.updateStatus(units);
            }
        }
        resetDataMonitors();
    }

    /** Updates the statuses of every data type. */
    public void updateStatus() throws SQLException, SBException {
        Set<Integer> all = new java.util.HashSet<>();
        // Types run from 1 to dTypeNames.length - 1; index 0 is never included.
        for (int i = 1; i < SBdb.dTypeNames.length; i++) {
            all.add(i);
        }
        updateStatus(all);
    }

    /** Updates the header status and those of the data types given. */
    public void updateStatus(Set<Integer> dataTypes) throws SQLException, SBException {
        // The header is always recomputed first, whatever the set holds.
        updateHeaderStatus();
        for (int type : dataTypes) {
            switch (type) {
                case 19:
                    updateCoreStatus(false);
                    break;
                case 20:
                    updateCasingStatus(false);
                    break;
                case 21:
                    updateLithologyStatus(false);
                    break;
                case 23:
                    updateCurvesStatus(false);
                    break;
                case 24:
                    updateMarkersStatus(false);
                    break;
                case 25:
                    updateTVDStatus(false);
                    break;
                case 26:
                    updateTWTStatus();
                    break;
                case 27:
                    updateShiftStatus();
                    break;
                default:
                    if (contains(SAMPLE_DATA_TYPES, type)) {
                        Sample.updateStatus(this, type);
                    } else if (SBdb.isInterpDataType(type)) {
                        for (Iterator<WellInterp> it = getInterpIterator(); it.hasNext();) {
                            it.next().updateStatus(getWellUnits());
                        }
                    }
            }
        }
        // The update methods above were called with notify false, which only drops their own keys;
        // clearing everything here covers sample and interpretation monitors too.
        resetDataMonitors();
    }

    private void done(int dataType, boolean notify, Object arg) {
        // The slash in the prefix keeps types apart: type 2 drops "2/M/0" but not "21/M/0".
        monitors.keySet().removeIf(k -> k.startsWith(dataType + "/"));
        if (notify) {
            setChanged();
            notifyObservers(arg);
        }
    }

    private static boolean contains(int[] types, int type) {
        for (int t : types) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    /** Forgets the monitors of interpretation data types of a version. */
    public void resetInterpDataMonitors(Set<Integer> dataTypes, int interpID) {
        // A key is dropped when its leading type is in dataTypes and it ends with "/" plus
        // interpID. Example: for interpID 2, "t/M/2" is dropped but "t/M/12" is kept.
        monitors.keySet().removeIf(k -> dataTypes.contains(Integer.valueOf(k.substring(0, k.indexOf('/'))))
                && k.endsWith("/" + interpID));
    }

    /** The monitor of a data type of a version, in the well's units. */
    public DTMonitor getMonitor(int interpID, int dataType) throws SQLException, SBException {
        // The argument order here is interpID first, unlike getDataMonitor.
        return getDataMonitor(dataType, getWellUnits(), interpID);
    }

    public void resetDataMonitors() {
        monitors.clear();
    }

    /**
     * What the workspace holds of a data type (of a version for interpretation data), with its
     * status against the linked well and a link monitor describing the linked well's data.
     */
    public DTMonitor getDataMonitor(int dataType, char units, int interpID) throws SQLException, SBException {
        // Units are resolved before the key is built, so 'D' and the well's own units share one
        // cache entry. Example: for a well in 'M', 'D' gives key "19/M/0".
        units = getPrefUnits(units);
        String key = dataType + "/" + units + "/" + interpID;
        DTMonitor m = monitors.get(key);
        if (m == null) {
            if (contains(WELL_DATA_TYPES, dataType)) {
                m = monitor(dataType, units);
            } else if (contains(SAMPLE_DATA_TYPES, dataType)) {
                m = Sample.getDataMonitor(this, dataType, units);
            } else if (SBdb.isInterpDataType(dataType)) {
                WellInterp interp = getInterp(interpID);
                // A version the well does not have falls back to monitor. That method has no case
                // for interpretation types, so the result is an empty monitor with NODATA.
                m = interp != null ? interp.getDataMonitor(dataType, units) : monitor(dataType, units);
            } else {
                m = monitor(dataType, units);
            }
            monitors.put(key, m);
        }
        return m;
    }

    /** A monitor of this class's own data: item count and depth range, merged item status. */
    private DTMonitor monitor(int dataType, char units) throws SQLException, SBException {
        // Each case collects one depth range and one status per item, plus the number of items the
        // link holds for the monitor's link part.
        List<double[]> ranges = new ArrayList<>();
        List<Color> statuses = new ArrayList<>();
        int nLink = 0;
        switch (dataType) {
            case 19:
                for (CoredInterval c : getCores().getList()) {
                    ranges.add(new double[]{c.getTopDepth(), c.getBaseDepth()});
                    statuses.add(c.status);
                }
                nLink = link == null ? 0 : link.getCores().getSize();
                break;
            case 20:
                for (CasingPoint c : getCasing().getList()) {
                    ranges.add(new double[]{c.getDepth(), c.getDepth()});
                    statuses.add(c.status);
                }
                nLink = link == null ? 0 : link.getCasing().getList().size();
                break;
            case 21:
                for (LithBase l : getLithIntervals()) {
                    ranges.add(new double[]{l.getTopDepth(), l instanceof LithInterval ? ((LithInterval) l).getBaseDepth() : l.getTopDepth()});
                    statuses.add(l.status);
                }
                nLink = link == null ? 0 : link.getLithIntervals().size();
                break;
            case 23:
                for (Curve c : getCurves().getCurves()) {
                    // Curves without a top depth add a status but no range. A well with only such
                    // curves therefore shows NODATA.
                    if (c.getTopDepth() != null) {
                        ranges.add(new double[]{c.getTopDepth(), c.getBaseDepth()});
                    }
                    statuses.add(c.status);
                }
                nLink = link == null ? 0 : link.getCurves().getSize();
                break;
            case 24:
                for (SeismicMarker mk : getMarkers().getList()) {
                    ranges.add(new double[]{mk.getDepth(), mk.getDepth()});
                    statuses.add(mk.status);
                }
                nLink = link == null ? 0 : link.getMarkers().getList().size();
                break;
            case 25:
                for (TVDepth d : getTVDlist(false).getList()) {
                    ranges.add(new double[]{d.getDDepth(), d.getDDepth()});
                }
                // List types add one status for the whole list, whatever its length.
                statuses.add(tvdStatus);
                nLink = link == null ? 0 : link.getTVDlist(false).getSize();
                break;
            case 26:
                for (TWTDepth d : getTWTlist().getList()) {
                    ranges.add(new double[]{d.getDepth(), d.getDepth()});
                }
                statuses.add(twtStatus);
                nLink = link == null ? 0 : link.getTWTlist().getSize();
                break;
            case 27:
                for (int i = 0; i < getCoreShift().getSize(); i++) {
                    ranges.add(new double[]{getCoreShift().get(i).getDepth(), getCoreShift().get(i).getDepth()});
                }
                statuses.add(shiftStatus);
                nLink = link == null ? 0 : link.getCoreShift().getSize();
                break;
            default:
        }
        // Depths are kept in metres. Only the text is converted to the resolved units and rounded
        // by Sample.roundSampleDepth.
        return fillMonitor(linkedMonitor(link, nLink), ranges, statuses,
                depth -> Sample.roundSampleDepth(DepthUtils.convFromM(depth, units, getType()), null));
    }

    /** A monitor whose link tells how many items of the data type the linked database well (null: none) has. */
    static DTMonitor linkedMonitor(Well link, int nLink) {
        // Example: nLink 3 gives hasData true, the text "3 in database" and STORED. A null link
        // gives empty text, and nLink 0 gives NODATA.
        DTMonitor m = new DTMonitor();
        DTMonitor dbm = new DTMonitor();
        dbm.setHasData(nLink > 0);
        dbm.setStatusString(link == null ? "" : nLink + " in database");
        dbm.setStatus(nLink > 0 ? STORED : NODATA);
        m.setLink(dbm);
        return m;
    }

    /**
     * Fills a monitor with the items' count, depth range (each item's top and base; depthText writes
     * a depth in metres as shown) and merged status; without items it has no data.
     */
    static DTMonitor fillMonitor(DTMonitor m, List<double[]> ranges, List<Color> statuses, DoubleFunction<String> depthText) {
        // Without ranges the statuses are ignored, and hasData is left as the monitor already had
        // it.
        if (ranges.isEmpty()) {
            m.setStatus(NODATA);
            m.setStatusString("");
            return m;
        }
        // Top is the smallest top and base the largest base. Example: ranges 100–110 and 50–60
        // give 50 and 110, shown as "2: 50 - 110".
        double top = Double.MAX_VALUE, base = -Double.MAX_VALUE;
        for (double[] r : ranges) {
            top = Math.min(top, r[0]);
            base = Math.max(base, r[1]);
        }
        // Merging starts from UNKNOWN, and MergeStatus.merge folds in each item status in list
        // order.
        Color status = UNKNOWN;
        for (Color c : statuses) {
            status = MergeStatus.merge(status, c);
        }
        m.setHasData(true);
        m.setDepthFrom(top);
        m.setDepthTo(base);
        m.setStatus(status);
        m.setStatusString(ranges.size() + ": " + depthText.apply(top) + " - " + depthText.apply(base));
        return m;
    }
}
