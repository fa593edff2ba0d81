package ixtenix.panel;

import java.awt.Color;

import util.ColourUtils;

public class PanelPropertyItem<T> {

    private final String name; // Unique property name
    private T value;
    private final Class<T> type;

    public PanelPropertyItem(Class<T> type, String name, T value) {
	this.name = name;
	this.value = value;
	this.type = type;
    }

    public T getValue() { return value; }
    public void setValue(T value) { this.value = value; }

    /**
     * Set a new value for this property.
     * @param value New value otherwise compatible with getValueFromString
     * @return true if the value was changed, false if same as previous
     */
    public boolean setValueFromObject(Object value) {
	// A null value throws NullPointerException at getClass().
	T newValue;
	// An exact class match is required, so subclasses go through the string conversion.
	if (value.getClass()==type) {
	    newValue = (T)value;
	} else {
	    // An object of a different type is allowed for backwards compatability
	    newValue = (T)getValueFromString(value.toString(), type);
	}
	// A change is reported only when the value differs by equals(). This relies on the converted
	// value being non-null.
	if (!newValue.equals(getValue())) {
	    this.setValue(newValue);
	    return true;
	}
	return false;
    }

    /** For comparing properties. */
    public String getStringValue() {
	// Colours and enums are given stable string forms so that saved values read back through
	// getValueFromString.
	if (type==Color.class) {
	    return ColourUtils.getColourString((Color)getValue());
	} else if (type.isEnum() && getValue() instanceof Enum) {
	    /* Enums should always return a name so that backwards compatible
	     * properties can be implemented.
	     */
	    Enum enumValue = (Enum)getValue();
	    return enumValue.name(); // Uses this name to match future constants.
	}
	return getValue().toString();
    }
    public String getName() { return name; }
    public Class<T> getPropertyClass() { return type; }

    public static Object getValueFromString(String s, Class c) {

	// Convert the string to an object of given type
	if (c==String.class) {
	    return s;
	} else if (c==Boolean.class) {
	    return Boolean.parseBoolean(s);
	} else if (c==Integer.class) {
	    // Unparsable numbers throw NumberFormatException. Booleans never throw, because anything
	    // other than "true" (case ignored) parses as false.
	    return Integer.parseInt(s);
	} else if (c==Float.class) {
	    return Float.parseFloat(s);
	} else if (c==Double.class) {
	    return Double.parseDouble(s);
	} else if (c==Color.class) {
	    return ColourUtils.getColour(s);
	} else if (c.isEnum()) {
	    Object[] values = c.getEnumConstants();
	    for (Object value: values) {
		Enum enumValue = (Enum)value;
		// This comparison uses reference equality (==), not equals(). If no constant matches,
		// Enum.valueOf does the name lookup and throws IllegalArgumentException for unknown names.
		if (enumValue.name()==s) {
		    return enumValue;
		}
	    }
	    return Enum.valueOf(c, s);
	} else {
	    /* Could implement a more general approach if, e.g. getValueFromString()
	     * was implemented in all property classes but that is too much work just
	     * for the sake of a possible future property class.
	     */
	    throw new IllegalArgumentException("Unknown type to get value from "+c.toString());
	}
    }

}
