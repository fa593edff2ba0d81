package ixtenix.panel;

import java.util.Arrays;
import java.util.Objects;

/**
 * Properties held in plain fields, one named row each, stored as the rows in order (see
 * PanelProperties.encodeProperties). Subclasses read and write their fields by row.
 */
abstract class FieldPanelProperties extends PanelProperties {

    private final String[] propNames;
    private final Class<?>[] propClasses;

    FieldPanelProperties(PanelType type, String[] propNames, Class<?>[] propClasses) {
        super(type);
        this.propNames = propNames;
        this.propClasses = propClasses;
    }

    @Override
    public int getnProps() {
        return propNames.length;
    }

    @Override
    public String getPropertyName(int nProp) {
        return propNames[nProp];
    }

    @Override
    public Class<?> getPropertyClass(int nProp) {
        return propClasses[nProp];
    }

    /**
     * Sets the row to prop when it differs from the row's value. A width row (see isWidthRow)
     * takes prop only when it is a valid width.
     *
     * @return whether the row changed
     */
    @Override
    public boolean setProperty(int nProp, Object prop) {
        // Equal values change nothing, so setField only ever sees new values.
        if (Objects.equals(getProperty(nProp), prop)) return false;
        if (isWidthRow(nProp)) {
            // Text such as "12.5" becomes 12.5f; a width below 1 leaves the row as it was.
            Float w = width(prop);
            if (w == null) return false;
            prop = w;
        }
        return setField(nProp, prop);
    }

    /**
     * Sets the field of the row to prop, which differs from the row's value and, in a width row,
     * is a valid width as a Float.
     *
     * @return whether the row changed
     */
    abstract boolean setField(int nProp, Object prop);

    /** @return whether the row holds a width, checked with width(); by default the panel width row */
    boolean isWidthRow(int nProp) {
        // Subclasses can override this to check further rows with width().
        return PROP_NAME_PANEL_WIDTH.equals(propNames[nProp]);
    }

    @Override
    public String getPrefs() {
        return encodeProperties();
    }

    @Override
    public String getPropertiesString() {
        return getPrefs();
    }

    @Override
    public void copy(PanelProperties rhs) {
        // Only the exact same class may be copied, not a subclass or another panel's properties.
        if (rhs.getClass() != getClass()) throw new IllegalArgumentException(getClass().getSimpleName() + " cannot copy " + rhs);
        copyProperties(rhs);
    }

    @Override
    public boolean isSimilarTo(PanelProperties cmpProps) {
        return similarProperties(cmpProps);
    }

    @Override
    public int hashCode() {
        // Hash of the row values in order, so changing any row changes it.
        Object[] values = new Object[getnProps()];
        for (int i = 0; i < values.length; i++) values[i] = getProperty(i);
        return Arrays.hashCode(values);
    }

    /** @return the width as a float if it is at least 1, else null (not a valid width) */
    static Float width(Object prop) {
        float w = prop instanceof Number ? ((Number) prop).floatValue() : Float.parseFloat(prop.toString());
        // For example, 0.5 gives null and 1 gives 1.0f.
        return w >= 1 ? w : null;
    }
}
