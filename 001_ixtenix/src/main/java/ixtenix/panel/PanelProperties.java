package ixtenix.panel;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.Objects;

import util.ColourUtils;

import model2_1.DataType;

/**
 * Property set of a panel.
 * 
 * Most sub classes define members corresponding to their properties as explicit
 * fields with corresponding getter and setter methods. This, by-passes the
 * methods here for those members.
 * Other sub-classes use PanelProperty objects instead that handle their own
 * getters and setters where that is more convenient.
 */
abstract public class PanelProperties {

    /* Width either consists of a single value or 2 separate values. The
     * interpretation of these values depends on whether the column is currently
     * displayed or not. PanelWidths define which to use in this case.
     * Note that even for columns that are not displayed, an appropriate width
     * may be displayed when displayed so 2 values are required (width =
     * current width & defaultWidth = the width to use if displayed).
     */
    public static class ColumnWidth {
	/* If width is non-zero, the column is displayed with this width.
	 * If this is zero (default), the column is not displayed.
	 */
	private int width = 0;
	/* This is the width to use when the column is shown again */
	private int defaultWidth;

	/**
	 * Width is truncated to an int, so 12.9 gives 12. When hidden, the width is still kept as the
	 * default so that showing the column later restores it.
	 */
	public ColumnWidth(float newWidth, boolean show) {
	    defaultWidth = (int)newWidth; // Use new width as default
	    width = !show ? 0 : (int)newWidth;
	}

	/**
	 * The two widths are stored separately only when shown. When hidden, a positive newWidth takes
	 * priority as the default to restore, so (80, 50, false) gives default 80 and width 0.
	 */
	public ColumnWidth(float newWidth, float newDefaultWidth, boolean show) {
	    if (show) {
		/* When showing, the 2 widths can be different to
		 * provide flexibility.
		 */
		width = (int)newWidth;
		defaultWidth = (int)newDefaultWidth;
	    } else {
		// A zero or negative newWidth falls back to newDefaultWidth, so (0, 50, false) gives
		// default 50.
		defaultWidth = newWidth > 0 ? (int)newWidth : (int)newDefaultWidth;
		width = 0;
	    }
	}

	/** Explicit copy constructor */
	public ColumnWidth(ColumnWidth rhs) {
	    this.defaultWidth = rhs.defaultWidth;
	    this.width = rhs.width;
	}

	/** Set a new width for this column.
	 * If a new value +ve, it sets this as the new default width as well
	 * so that this becomes the new default for this column if it is
	 * subsequently shown.
	 */
	public void setWidth(int newWidth) {
	    // Zero or negative widths leave defaultWidth unchanged, so setWidth(0) hides the column
	    // but still keeps the width it would be restored to.
	    if (newWidth>0) defaultWidth = newWidth;
	    width = newWidth;
	}

	/** Show or hide this column.
	 * If the column is hidden, first remember its current width to
	 * set as the default width for it should it be re-shown later.
	 * If the column is displayed again, restore the width that it had last
	 * time it was shown.
	 */
	public void showColumn(boolean show) {
	    // Showing only restores the default when the column is hidden, so an already displayed
	    // width is never overwritten. When hiding, defaultWidth takes the current width even if
	    // that is already 0, so hiding twice loses the remembered width.
	    if (show) {
		// Displaying panel, so restore last displayed width,
		// now named default width.
		if (width==0) width = defaultWidth;
	    } else {
		// Hiding panel, so remember width last displayed - which
		// may be a new default width.
		defaultWidth = width;
		width = 0;
	    }
	}

	/** Determine if this column is displayed or not */
	public boolean show() { return width>0; }

	/** Get the width to use when the column is displayed */
	public float width() { return width; }

	/** Implement equals so that 2 columns can be compared */
	@Override
	public boolean equals(Object obj) { 
	    // Because instanceof is used, null returns false. Both widths must match, so two hidden
	    // columns with different defaults are not equal.
	    if (!(obj instanceof ColumnWidth)) return false;
	    ColumnWidth rhs = (ColumnWidth)obj;
	    // hashCode is not overridden to match this equals.
	    return rhs.width==this.width && rhs.defaultWidth==this.defaultWidth;
	}

	/** Determine if this column is similar to comp so
	 * its properties can be transfered to it */
	public boolean isSimilarTo(ColumnWidth comp) {

	    // Hidden columns can never be similar
	    if (width==0 && comp.width>0 || comp.width==0 && width>0) {
		// One shown and one hidden column are never similar. Two hidden columns fall through and
		// compare widths of 0, so they count as similar.
		return false;
	    }

	    // Widths need to be similar
	    return (Math.abs(width-comp.width)<SIMILAR_WIDTH_TOLERANCE);
	}
    } // End PanelProperties.ColumnWidth class


    private final PanelType panelType;

    /**
     * The difference must be strictly less than this, so widths of 100 and 102 are similar but 100
     * and 103 are not.
     */
    final protected static int SIMILAR_WIDTH_TOLERANCE = 3;



    /**
     * Indexed properties run from 0 to getnProps()-1. equals() relies on getProperty() returning
     * comparable values for each index in that range.
     */
    abstract public String getPropertiesString();
    abstract public String getPrefs();
    abstract public int getnProps();
    abstract public String getPropertyName(int iNProp);
    abstract public Object getProperty(int iNProp);
    abstract public boolean setProperty(int iNProp, Object value);
    abstract public Class<?> getPropertyClass(int iNProp);



    /* Unique names for the common properties properties. Define these
     * here so they are guaranteed to always use the same names in all
     * panel types that use them.
     * All panel types must implement: panel width, scheme and fontsize if
     * they contain such properties.
     * Code should use these names as keys when accessing properties in
     * preferences. This ensure that old names can be converted to the
     * new names used in any new preferences files.
     * Panel properties is an exception - it uses fixed names of 'PPi'.
     */
    final public static String PROP_NAME_PANEL_WIDTH = "Panel width";

    // Required by panel groups
    final public static String PROP_NAME_DISCS = "Disciplines";

    // Required by panel samples setDefaults() among others.
    final public static String PROP_NAME_COLOURS = "Use colours";
    final public static String PROP_NAME_ABRS = "Use abbrs.";
    final public static String PROP_NAME_DEPTHS = "Show depths";

    // For sharing properties in dialogues

    /* This is a synthetic name, not an actual property to define a Composite
     * Standard.
     * This may be a standard to use or a standard that is already used
     * to temporarily plot some data. It is for use in property dialogues.
     */
    final public static String PROP_NAME_CMPSTD = "Composite Standard";
    final public static String PROP_NAME_TXSET = "Group Set";


    final public static String PROP_NAME_FONTSIZE = "Font size";
    final public static String PROP_NAME_COMMENTS = "Comments";

    /**
     * This is null for objects created with the no-argument constructor.
     */
    public PanelType getPanelType() { return panelType; }

    protected PanelProperties(PanelType panelType) {
	this.panelType = panelType;
    }

    /** For use by PanelBlankProperties, whcih ignores type parameter */
    protected PanelProperties() {
	panelType = null;
    }

    /**
     * The defaults here return 0 or null, meaning none. Subclasses override only the ones they
     * hold.
     */
    public Collection getAnalystList() { return null; }

    /* All this functionality could be implemented by a single method that
     * can get any property by name. The problem is that there are so many
     * properties that it would need a very long list of name constants
     * which would be extremely unwieldy.
     * Hence, these methods allow reasonable access to the most commonly used
     * ones.
     * Many properties are based on the getProperty() and setProperty methods.
     * If all was implemented by specific methods, this would not be needed.
     */
    public int getIGDSchemeID() { return 0; }
    public int getCmpStdID() { return 0; }
    public int getEnvSchID() { return 0; }
    public int getSynSchID() { return 0; }
    public int getGrpSetID() { return 0; }
    public int getAgeCurveID() {return 0;}
    public int getBlockMbrTemplateID() { return 0; }
    /**
     * This returns null, not an empty map, when there are no log definitions.
     */
    public HashMap<String, String> getLogDefs() { return null; }

    /* Attempt to provide a convenient way to eliminate an explicit null
     * check in the UI. All properties must be checked for null before
     * calling setProperty().
     */
    public boolean allowNull(int iProp) { return false; }

    /* Some panels allow singe properties objects to be used for multiple panels
     * of similar types. But this means that there needs to be a convenient way
     * that some properties are not used. The following enables this.
     * See PanelChromalogProperties as well for an example.
     */
    /* Allow similar panels to have different rows */
    public boolean showRow(int iProp) { return true; }
    /**
     * The null and -1 defaults mean that the panel has no such feature.
     */
    public boolean hasShowRowDependencies(int iProp) { return false; }

    // Panel title rows
    public int[] getTitleRows() { return null; }
    public String getTitleName(int titleNo) { return null; }

    /* Other getters could also be added as the need arises such as
     * get/setWidth, Comments, ...
     */

    @Override
    public boolean equals(Object obj) { 
	// Sanity check
	if (!(obj instanceof PanelProperties)) return false;
	// Only this object's property count is iterated. If rhs has more properties, they are never
	// compared, and if it has fewer, getProperty may be called with an index outside its range.
	PanelProperties rhs = (PanelProperties)obj;

	/* This is a rather inefficient way of implementing equals() but maybe
	 * no worse than equals() by reflection.
	 */
	for (int iProp=0; iProp<getnProps(); ++iProp) {
	    Object iProp1 = getProperty(iProp);
	    Object iProp2 = rhs.getProperty(iProp);

            // Use this rather obscure way of checking for exactly one null object
            if ((iProp1==null) ^ (iProp2==null)) return false;

	    // Objects.equals also handles null on both sides, so the XOR check above only adds an
	    // early exit.
	    if (!Objects.equals(iProp1, iProp2)) return false;
	}
	return true; 
    }

    abstract public boolean isSimilarTo(PanelProperties cmpProps);

    /** Similarity criteria when re-opening SB5 files.
     * Currently the same as equals().
     */
    public boolean equalsLegacyPanelProperties(PanelProperties cmpProps) {
	// SB5 files are compared with equals() until different criteria are needed.
	return this.equals(cmpProps);
    }

    /* Create a copy of these properties, or copy them into destination.
     */
    abstract public PanelProperties copy();
    /**
     * The destination is expected to be of the same concrete subclass. Subclasses decide how a
     * mismatched type is handled.
     */
    abstract public void copy(PanelProperties destination);

    public DataType getDataType() { return null; }
    public String getToolTipText(int iProp) { return null; }

    /* Storage of properties held in plain fields, for classes that store every property row
     * in order: "v0|v1|...|". Values of classes that aren't text, numbers, colours, enums or
     * column widths (schemes and other database objects) are stored elsewhere and left empty.
     */

    /** @return the property rows as stored, each followed by '|' */
    protected String encodeProperties() {
	StringBuilder sb = new StringBuilder();
	for (int i = 0; i < getnProps(); i++) {
	    Object v = getProperty(i);
	    if (v instanceof ColumnWidth) {
		// a hidden column is stored as minus the width it is shown with again
		ColumnWidth w = new ColumnWidth((ColumnWidth) v);
		boolean show = w.show();
		w.showColumn(true);
		sb.append(show ? w.width() : -w.width());
	    } else if (v instanceof Color) {
		sb.append(ColourUtils.getColourString((Color) v));
	    } else if (v instanceof PanelWirelineLogProperties.Spectrum) {
		PanelWirelineLogProperties.Spectrum sp = (PanelWirelineLogProperties.Spectrum) v;
		sb.append(sp.sfHueLeft).append(',').append(sp.sfHueRight);
	    } else if (v instanceof Enum) {
		sb.append(((Enum) v).name());
	    } else if (v instanceof String || v instanceof Number || v instanceof Boolean) {
		sb.append(v);
	    }
	    sb.append('|');
	}
	return sb.toString();
    }

    /** Sets the property rows from a string written by encodeProperties; empty values keep the defaults. */
    protected void decodeProperties(String props) {
	if (props == null || props.isEmpty()) return;
	String[] s = props.split("\\|");
	for (int i = 0; i < s.length && i < getnProps(); i++) {
	    if (s[i].isEmpty()) continue;
	    Class<?> c = getPropertyClass(i);
	    try {
		if (c == ColumnWidth.class) {
		    float w = Float.parseFloat(s[i]);
		    setProperty(i, new ColumnWidth(Math.abs(w), w > 0));
		} else if (c == PanelWirelineLogProperties.Spectrum.class) {
		    String[] hues = s[i].split(",");
		    setProperty(i, new PanelWirelineLogProperties.Spectrum(Float.parseFloat(hues[0]), Float.parseFloat(hues[1])));
		} else if (c == String.class || c == Boolean.class || c == Integer.class || c == Float.class
			|| c == Double.class || c == Color.class || c.isEnum()) {
		    setProperty(i, PanelPropertyItem.getValueFromString(s[i], c));
		}
	    } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
		// a value that no longer parses keeps its default
	    }
	}
    }

    /** Copies every property row of rhs, column widths as new objects. */
    protected void copyProperties(PanelProperties rhs) {
	for (int i = 0; i < getnProps(); i++) {
	    Object v = rhs.getProperty(i);
	    setProperty(i, v instanceof ColumnWidth ? new ColumnWidth((ColumnWidth) v) : v);
	}
    }

    /** @return whether every row is equal, except column widths, which need only be similar */
    protected boolean similarProperties(PanelProperties rhs) {
	if (rhs == null || rhs.getClass() != getClass() || rhs.getnProps() != getnProps()) return false;
	for (int i = 0; i < getnProps(); i++) {
	    Object a = getProperty(i), b = rhs.getProperty(i);
	    if (a instanceof ColumnWidth && b instanceof ColumnWidth) {
		if (!((ColumnWidth) a).isSimilarTo((ColumnWidth) b)) return false;
	    } else if (!Objects.equals(a, b)) {
		return false;
	    }
	}
	return true;
    }

} // End PanelProperties class
