package model2_1;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import util.SBObservable;

/** The wireline log curves of a well, by abbreviation and top depth. */
public class Curves extends SBObservable {

    private final Well well;
    private final List<Curve> list = new ArrayList<>();

    Curves(Well well) {
        this.well = well;
    }

    void load() throws SQLException {
        list.clear();
        list.addAll(Curve.load(well.db, well.wellID));
    }

    public List<Curve> getCurves() {
        return Collections.unmodifiableList(list);
    }

    public int getSize() {
        return list.size();
    }

    /** Whether another curve of the same log definition covers part of this curve's depths. */
    public boolean checkOverlap(Curve curve) {
        // A curve without values overlaps nothing.
        if (curve.getTopDepth() == null) {
            return false;
        }
        for (Curve c : list) {
            // The comparisons are strict, so ranges that only touch do not overlap: a base at 1500
            // and a top at 1500 is not an overlap. A set top always comes with a set base.
            if (c != curve && c.getAbr().equals(curve.getAbr()) && c.getTopDepth() != null
                    && c.getTopDepth() < curve.getBaseDepth() && curve.getTopDepth() < c.getBaseDepth()) {
                return true;
            }
        }
        return false;
    }

    /** Adds a curve, stored with its values for a database well. Not committed. */
    void add(Curve curve) throws SQLException {
        // A workspace well keeps the curve only in this list.
        if (well.isStored()) {
            curve.store(well.wellID);
        }
        list.add(curve);
        // This keeps the same order as load gives: abbreviation, then top depth.
        Collections.sort(list);
        setChanged();
    }

    void delete(Collection<Curve> curves) throws SQLException {
        if (well.isStored()) {
            for (Curve c : curves) {
                c.delete();
            }
        }
        list.removeAll(curves);
        setChanged();
    }
}
