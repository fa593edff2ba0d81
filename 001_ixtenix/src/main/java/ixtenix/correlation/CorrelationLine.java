/*
 * Abstract base for one line drawn by a correlation. It holds the correlation type, an optional
 * line style and the well interpretation ID, and falls back to defaults when the style is missing.
 * Subclasses supply the linked object, the datum key, storage, copying and XML output. Equality
 * and hashing use only the type and interpretation ID.
 */
package ixtenix.correlation;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;

import model2_1.SBdb;

import util.SB;
import util.SbugsLink;

public abstract class CorrelationLine
        implements Comparable<CorrelationLine> {

    private final CorrelationType corrType;

    private CorrLineStyle style;
    /**
     * Boxed, so it is null until a subclass copy passes one in or setInterpID is called.
     */
    private Integer interpID;

    public static final String DATUM_SEP_INNER = "-";
    /**
     * Correlation splits a stored datum pair on this outer separator, for example "a,b" into a
     * primary and a secondary datum.
     */
    public static final String DATUM_SEP_OUTER = ",";

    CorrelationLine(String props, CorrelationType corrType) {
        this.corrType = corrType;

        // rem properties already decoded by CorrelationTemplate as relevant to object
        if (props != null && !props.isEmpty()) {
            // Null or empty props leave style null, and the colour and label getters then use
            // their defaults.
            style = new CorrLineStyle(props);
        }
    }

    /* Copy constructor for use by subclasses */
    CorrelationLine(CorrelationType corrType, CorrLineStyle style, Integer interpID) {
        this.corrType = corrType;
        this.style = style;
        this.interpID = interpID;
    }

    public Object getObject() {
        return null;
    }

    public Object getObjectType() {
        return null;
    }

    public CorrLineStyle getStyle() {
        return style;
    }

    void setStyle(CorrLineStyle style) {
        this.style = style;
    }

    public CorrelationType getCorrelationType() {
        return corrType;
    }

    public int getInterpID() {
        return interpID;
    }

    void setInterpID(int interpID) {
        this.interpID = interpID;
    }

    /**
     * @return the colour of this CorrelationLine
     */
    public Color getColour() {
        // A missing style, a missing colour or pure white all give dark grey.
        if (style == null || style.getColour() == null || style.getColour().equals(Color.WHITE)) {
            return Color.DARK_GRAY;
        }
        return style.getColour();
    }

    /**
     * @return the label position of this CorrelationLine
     */
    public CorrLineStyle.LabelPosition getLabelPosition() {
        if (style == null || style.getLabelPosition() == null) {
            // The fallback position comes from each subclass.
            return getDefaultLabelPosition();
        }
        return style.getLabelPosition();
    }

    abstract CorrLineStyle.LabelPosition getDefaultLabelPosition();

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CorrelationLine)) {
            return false;
        }
        CorrelationLine rhs = (CorrelationLine) o;
        // A subclass can override canEqual to refuse comparison with unlike lines. Style is
        // ignored, so lines that differ only in style are equal.
        if (!canEqual(o)) {
            return false;
        }
        if (corrType != rhs.corrType) {
            return false;
        }
                return SB.equal(interpID, rhs.interpID);

    }

    /**
     * Can be redefined by children as appropriate. Handy when equals is used to compare unlike objects.
     */
    public boolean canEqual(Object o) {
        return (o instanceof CorrelationLine);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal lines hash alike.
        int hash = 3;
        hash = 29 * hash + (corrType != null ? corrType.hashCode() : 0);
        hash = 29 * hash + (interpID != null ? interpID.hashCode() : 0);
        return hash;
    }

    public boolean hasLink() {
        return ((SbugsLink) getObject()).getLink() != null;
    }

    abstract void store(int CHTCHNOBJ_id, SBdb sbdb, Statement stmt) throws SQLException;

    /**
     * Correlation looks up datums by matching this string against each comma-separated entry of
     * the stored datum text.
     */
    abstract String getDatumString();

    abstract boolean updateObjectType(Object obj);

    abstract CorrelationLine copy();

    abstract CorrelationLine copyLink();

    abstract void writeXML(BufferedWriter out, int indent) throws IOException;
}
