package ixtenix.correlation;

import java.awt.Color;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Observable;
import java.util.Objects;
import java.util.Observer;
import java.util.Set;

import ixtenix.core.ChartProperties;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.listener.ChartEvent;
import ixtenix.listener.ChartNode;
import ixtenix.listener.ChartUpdate;

import model2_1.AgeConfidence;
import model2_1.DataType;
import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.WellEvent;

import util.SBException;

/**
 * A chart correlation built either from a shared template (scope SINGLE, observed for changes) or
 * from a standard occurrence (no template, identified by type, scope, data types, scheme and
 * hierarchy).
 */
public class Correlation extends ChartNode implements Observer {

    private final CorrelationTemplate template;             // corrsch table
    private final CorrelationScope scope;
    private final CorrelationType type;
    private int interpID;
    private CorrLineStyle defaultStyle;                     // default line style properties

    private boolean visibleOnly;                            // draw visible subset only
    private EnumSet dataTypes;                              // derived correlation data types (well event or zone)

    private CorrelationLine datum1;                         // Primary Datum object
    private CorrelationLine datum2;                         // Secondary Datum object
    private int hier;
    private IGDScheme scheme;

    private int maxUnconfidence = 100;                      // Maximum age confidence allowed for Correlator
    private boolean correlateRangedIntervals = true;        // correlate intervals with age ranges

    /* Cached lines, to avoid queries on redraw.
     * NB: cache must be updated or cleared on edits.
     */
    private Set<CorrelationLine> lines;                       // lines to be displayed
    private boolean isSelected = false;
    private static final float SELECT_WEIGHT = (float) 0.3;

    /**
     * Correlation constructor
     * Do not call directly: call createCorrelation() instead
     */
    private Correlation(CorrelationTemplate template, CorrelationType type, CorrelationScope scope) {
        this.template = template;
        this.type = type;
        this.scope = scope;
        if (template != null) {
            // Template-backed correlations must take their type from the template and always have
            // SINGLE scope; others must never be SINGLE.
            assert type == template.getType();
            assert scope == CorrelationScope.SINGLE;
            // Registers for template changes; terminate() must be called to unregister, or the
            // template keeps this object reachable.
            template.addObserver(this);
        } else {
            assert scope != CorrelationScope.SINGLE;
        }
    }

    public void terminate() {
        if (this.template != null) {
            this.template.deleteObserver(this);
        }
    }

    public static Correlation createCorrelation(CorrelationTemplate template, CorrTemplateOcc corrOcc) {

        Correlation correlation = new Correlation(template, template.getType(), CorrelationScope.SINGLE);

        correlation.interpID = corrOcc.interpID;
        correlation.defaultStyle = new CorrLineStyle(corrOcc.style);
        // chart properties for editing
        correlation.visibleOnly = corrOcc.visible;
        correlation.maxUnconfidence = corrOcc.maxUnconfidence;
        correlation.correlateRangedIntervals = corrOcc.correlateRangedIntervals;

        // Lines must be loaded before setDatum, which resolves the datum string against them.
        correlation.lines = template.getImplementedLines(correlation.defaultStyle, corrOcc.interpID);
        correlation.setDatum(corrOcc.datumString);

        return correlation;
    }

    public static Correlation createCorrelation(CorrStdOcc corrOcc, SBdb sbdb) throws SQLException {
        Correlation correlation = new Correlation(null, corrOcc.type, corrOcc.scope);

        correlation.interpID = corrOcc.interpID;
        correlation.defaultStyle = new CorrLineStyle(corrOcc.style);
        // chart properties for editing
        correlation.visibleOnly = corrOcc.visible;
        correlation.maxUnconfidence = corrOcc.maxUnconfidence;
        correlation.correlateRangedIntervals = corrOcc.correlateRangedIntervals;

        // Unit-type correlations need a positive hierarchy and scheme; other types may carry zero.
        if (CorrelationType.isUnitType(corrOcc.type)) {
            assert corrOcc.hier > 0 && corrOcc.schID > 0;
        }
        correlation.hier = corrOcc.hier;

        if (corrOcc.schID > 0) {
            correlation.scheme = sbdb.getIGDScheme(corrOcc.schID);
        }
        correlation.dataTypes = corrOcc.dataTypes;

        return correlation;
    }

    /**
     * Update derived fields from template and interp ID
     */
    @Override
    public void update(Observable o, Object arg) {
        // Only notifications from our own template are handled.
        if (template == null || o != template) {
            return;
        }
        this.lines = template.getImplementedLines(defaultStyle, interpID);
        // Datums are rematched by datum string against the fresh lines because the old line
        // objects are replaced; a datum with no match becomes null.
        if (this.datum1 != null) {
            String dString = datum1.getDatumString();
            datum1 = null;
            for (CorrelationLine l : lines) {
                if (l.getDatumString().equals(dString)) {
                    datum1 = l;
                    break;
                }
            }
        }
        // datum2 is rematched even if datum1 was lost, so datum2 can survive without datum1, which
        // hasDatum() then reports as no datum.
        if (this.datum2 != null) {
            String dString = datum2.getDatumString();
            datum2 = null;
            for (CorrelationLine l : lines) {
                if (l.getDatumString().equals(dString)) {
                    datum2 = l;
                    break;
                }
            }
        }
        setPropertyChanged();
        this.notifyListeners();
    }

    /**
     * Compare the underlying objects that this correlation represents
     * i.e. the CorrelationTemplate or the type, scope, datatypes, scheme and hierarchy
     *
     * @param o - to be compared to this correlation
     * @return true if both correlations represent the same objects, false if not
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Correlation)) {
            return false;
        }
        Correlation rhs = (Correlation) o;
        /* Created from template? */
        if (template == null ^ rhs.template == null) {
            return false;
        }
        if (template != null) {
            // Template-backed correlations compare by template ID only; interp, style and datum
            // are ignored.
            return this.template.getID() == rhs.template.getID();
        }
        return type == rhs.type && scope == rhs.scope
                && Objects.equals(dataTypes, rhs.dataTypes) && scheme == rhs.scheme && hier == rhs.hier;

    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Untemplated correlations all hash alike, consistent with equals but giving many
        // collisions.
        hash = 53 * hash + (this.template != null ? this.template.getID() : 0);
        return hash;
    }

    /* Getters */
    public int getTemplateID() {
        if (template != null) {
            return template.getID();
        }
        return 0;
    }

    public int getInterpID() {
        return interpID;
    }

    public int getSchID() {
        if (scheme != null) {
            return scheme.getID();
        }
        return 0;
    }

    public int getHier() {
        return hier;
    }

    /**
     *
     * @return the default style properties for the correlation
     */
    public String getDefaultStyle() {
        return this.defaultStyle.getProperties();
    }

    /**
     * @return the default CorrLineStyle of this Correlation
     */
    public CorrLineStyle getDefaultLineStyle() {
        return defaultStyle;
    }

    public boolean getVisibleOnly() {
        return visibleOnly;
    }

    public int getMaxUnconfidence() {
        return maxUnconfidence;
    }

    public boolean getCorrelateRangedIntervals() {
        return correlateRangedIntervals;
    }

    /**
     * @return correlation type
     */
    public CorrelationType getCorrType() {
        if (template != null) {
            assert type == template.getType();
        }
        return type;
    }

    public CorrelationScope getScope() {
        if (template != null) {
            assert scope == CorrelationScope.SINGLE;
        }
        return scope;
    }

    /**
     *
     * @param o - check if the specified object is present in the correlation data types
     * @return true if the argument object is present in the correlation data types
     */
    public boolean includesType(Object o) {
        if (dataTypes == null) {
            return false;
        }
        return dataTypes.contains(o);
    }

    /* Setters */
    /**
     *
     * @return true if the correlation has datum(s) set
     */
    public boolean hasDatum() {
        return (datum1 != null);
    }

    public void clearDatum() {
        datum2 = null;
        datum1 = null;
    }

    public void setDatum(CorrelationLine[] datum) {
        this.datum1 = datum[0];
        // The secondary datum is kept only when a primary exists; datum must hold at least two
        // elements.
        this.datum2 = (datum1 != null) ? datum[1] : null;
    }

    public EnumSet getDataTypes() {
        if (dataTypes != null) {
            // Returns a copy so callers cannot change the stored set.
            return EnumSet.copyOf(dataTypes);
        }
        return null;
    }

    /**
     * Set the data type(s) of this correlation
     *
     * @param c - next data type(s) to be set
     */
    public void setDataTypes(Collection c) {
        if (template != null) {
            throw new IllegalStateException("Attempt to set data types on templated correlation");
        }
        // No change event is raised when the new collection equals the current one.
        if (c.equals(dataTypes)) {
            return;
        }
        if (c.isEmpty()) {
            // Clears in place because EnumSet.copyOf cannot take an empty non-EnumSet collection;
            // this throws if dataTypes is still null.
            dataTypes.clear();
        } else {
            dataTypes = EnumSet.copyOf(c);
        }
        setPropertyChanged();
    }

    public void setHier(int hier) {
        if (template != null) {
            throw new IllegalStateException("Attempt to set hier on templated correlation");
        }
        if (!CorrelationType.isUnitType(type)) {
            assert false;
            return;
        }
        // Non-positive hierarchy values are silently ignored.
        if (this.hier == hier || hier <= 0) {
            return;
        }
        this.hier = hier;
        this.setPropertyChanged();
    }

    public void setSchID(IGDScheme scheme) {
        if (template != null) {
            throw new IllegalStateException("Attempt to set hier on templated correlation");
        }
        if (!CorrelationType.isUnitType(type) || scheme == null) {
            assert false;
            return;
        }
        // The scheme's IGD type must match the one derived from this correlation's data type.
        if (scheme.getIGDType() != DataType.getIGDType(type.getDataType())) {
            throw new IllegalArgumentException("Wrong scheme type for correlation");
        }
        if (this.scheme != scheme) {
            this.scheme = scheme;
            this.setPropertyChanged();
        }
    }

    /* Correlation specific stuff */
    /**
     * @return the set of CorrelationLine objects (lines) as specified by the Correlation
     */
    public Set<CorrelationLine> getLines() {
        return lines;
    }

    public CorrelationLine getDatumPrimary() {
        return datum1;
    }

    public CorrelationLine getDatumSecondary() {
        return datum2;
    }

    /**
     *
     * @return the Correlation type and a list of its related data type(s) as a string
     */
    @Override
    public String toString() {
        if (template != null) {
            return template.getName();
        }
        return toDisplayString(type, scope, dataTypes, scheme, hier);
    }

    public static String toDisplayString(
            CorrelationType type, CorrelationScope scope,
            EnumSet dataTypes, IGDScheme scheme, int hier) {
        String typeString = "";
        if (dataTypes != null) {
            for (Object o : dataTypes) {
                if (!typeString.isEmpty()) {
                    typeString += ", ";
                }
                if (o instanceof SBEvent.EventType) {
                    typeString += WellEvent.getType((SBEvent.EventType) o);
                } else {
                    typeString += o.toString();
                }
            }
        }
        if (CorrelationType.isUnitType(type)) {
            typeString += " (" + IGDIntervalZone.getHierName(DataType.getIGDType(type.getDataType()),
                    hier) + ")";
        }
        String schString = (scheme != null) ? " [" + scheme.getName() + "]" : "";

        switch (scope) {
            case ALL:
                return scope.toShortString() + " " + typeString + " " + type.toShortString() + schString;
            default:
                return typeString + " " + type.toShortString() + " " + scope.toShortString() + schString;
        }
    }

    /**
     *
     * @return the datum(s) of this Correlation as a string
     */
    public String toDatumString() {
        if (datum1 == null) {
            return "";
        }
        String s = datum1.toString();
        if (datum2 != null) {
            s += ", " + datum2.toString();
        }
        return s;
    }

    public void setInterpID(int interpID) {
        if (interpID != this.interpID) {

            this.interpID = interpID;
            // Interp IDs change the lines' hash, so the set is rebuilt after mutation to keep
            // HashSet lookups valid.
            for (CorrelationLine l : this.lines) {
                l.setInterpID(interpID);
            }
            this.lines = new HashSet<>(this.lines);
            this.setPropertyChanged();
        }
    }

    /**
     * Set whether the correlation draws visible objects only (wellcharts only)
     *
     * @param visibleOnly - true if correlation draws only visible objects, false if not
     */
    public void setVisibleOnly(boolean visibleOnly) {
        if (this.visibleOnly != visibleOnly) {
            this.visibleOnly = visibleOnly;
            setPropertyChanged();
        }
    }

    public void setMaxUnconfidence(AgeConfidence conf) {
        if (this.maxUnconfidence != conf.getDBint()) {
            this.maxUnconfidence = conf.getDBint();
            setPropertyChanged();
        }
    }

    public void setMaxUnconfidence(boolean conf) {
        // true means allow any confidence (100), false means 0.
        int unconf = (conf) ? 100 : 0;
        if (this.maxUnconfidence != unconf) {
            this.maxUnconfidence = unconf;
            setPropertyChanged();
        }
    }

    public void setCorrelateRangedIntervals(boolean b) {
        if (this.correlateRangedIntervals != b) {
            this.correlateRangedIntervals = b;
            setPropertyChanged();
        }
    }

    /**
     * Set the default colour of this correlation's lines
     *
     * @param colour - colour values
     */
    public void setDefaultLineColour(Color colour) {
        // Colour, weight and label changes raise only a soft change; boundary style raises a full
        // property change.
        if (defaultStyle.setColour(colour)) {
            setSoftChanged();
        }
    }

    /**
     *
     * @param bnd - boundary style
     */
    public void setDefaultLineStyle(IGDIntervalZone.Boundary bnd) {
        if (defaultStyle.setBnd(bnd)) {
            setPropertyChanged();
        }
    }

    public void setDefaultLineWeight(float weight) {
        if (defaultStyle.setWeight(weight)) {
            setSoftChanged();
        }
    }

    /**
     *
     * @param label - boolean values
     */
    public void setDefaultLineLabel(boolean label) {
        if (defaultStyle.setLabel(label)) {
            setSoftChanged();
        }
    }

    public void setDefaultLineLabelAbr(boolean labelAbr) {
        if (defaultStyle.setLabelAbr(labelAbr)) {
            setSoftChanged();
        }
    }

    /* Line Label Properties */

    /**
     * Set the default label position for this correlation's lines
     *
     * @param labelPos - specified label position
     */
    public void setDefaultLineLabelPosition(CorrLineStyle.LabelPosition labelPos) {
        if (defaultStyle.setPosition(labelPos)) {
            setSoftChanged();
        }
    }

    /**
     * Set the default label font size for this correlation's lines
     *
     * @param fontSize - specified font size
     */
    public void setDefaultLineLabelFontSize(ChartProperties.FontSize fontSize) {
        if (defaultStyle.setFontSize(fontSize)) {
            setSoftChanged();
        }
    }

    /**
     * Set the default label alignment for this correlation's lines
     *
     * @param alignment - specified alignment
     */
    public void setDefaultLineLabelAlignment(HorizontalAlignment alignment) {
        if (defaultStyle.setAlignment(alignment)) {
            setSoftChanged();
        }
    }

    /* Lazy modification */

    /**
     * Set the set of correlation lines of this correlation
     *
     * @param lines - set of correlation lines
     */
    public void setLines(Set<CorrelationLine> lines) {
        this.lines = lines;
    }

    /**
     * Set the datums of this correlation from a datum string
     *
     * @param datumString - specified datum
     */
    private void setDatum(String datumString) {
        if (datumString == null || datumString.isEmpty()) {
            return;
        }
        String[] s = datumString.split(",");
        // Entry i>0 is tried only once datum1 is set, so an unmatched primary also drops the
        // secondary. Entries past the second are ignored.
        for (int i = 0; i < s.length && (i <= 0 || datum1 != null); i++) {
            CorrelationLine datum = null;
            for (CorrelationLine l : lines) {
                // Entries are matched exactly against line datum strings, so spaces around commas
                // prevent a match.
                if (l.getDatumString().equals(s[i])) {
                    datum = l;
                    break;
                }
            }
            if (datum != null) {
                switch (i) {
                    case 0:
                        this.datum1 = datum;
                        break;
                    case 1:
                        this.datum2 = datum;
                        break;
                }
            }
        }
    }

    public String getDatumString() {

        if (datum1 == null) {
            return null;
        }
        // Datums must be members of the current lines set; update() keeps this true for templates.
        assert lines.contains(datum1);
        String s = datum1.getDatumString();
        if (datum2 != null) {
            assert lines.contains(datum2);
            // Joined with a comma, the format setDatum splits on, e.g. "A,B".
            s += "," + datum2.getDatumString();
        }
        return s;
    }

    public void setSelected(boolean selected) {
        if (selected == isSelected) {
            return;
        }
        isSelected = selected;
    }

    public float getDefaultLineWeight() {
        return this.defaultStyle.getWeight();
    }

    public boolean isSelected() {
        return isSelected;
    }

    /* Stubs for ChartNode methods */
    @Override
    public void prepareData(ChartUpdate update) {
    }

    @Override
    public void setData(ChartEvent e, ChartUpdate update)
            throws SBException, SQLException, IOException {
    }
}
