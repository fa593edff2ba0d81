package ixtenix.panel;

import java.util.Arrays;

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
        if (rhs.getClass() != getClass()) throw new IllegalArgumentException(getClass().getSimpleName() + " cannot copy " + rhs);
        copyProperties(rhs);
    }

    @Override
    public boolean isSimilarTo(PanelProperties cmpProps) {
        return similarProperties(cmpProps);
    }

    @Override
    public int hashCode() {
        Object[] values = new Object[getnProps()];
        for (int i = 0; i < values.length; i++) values[i] = getProperty(i);
        return Arrays.hashCode(values);
    }

    /** @return the width as a float if it is at least 1, else null (not a valid width) */
    static Float width(Object prop) {
        float w = prop instanceof Number ? ((Number) prop).floatValue() : Float.parseFloat(prop.toString());
        return w >= 1 ? w : null;
    }
}
