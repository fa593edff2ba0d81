/*
 * Holds the editable settings of the accumulation-rate panel as typed property items, registered
 * in a fixed order and filled from a properties string when constructed. The getters unwrap each
 * item's current value. showRow hides the manual maximum and its units while the automatic maximum
 * is on, and hasShowRowDependencies marks the automatic-maximum row as the one that visibility
 * depends on. setProperty sends width through a validating setter and every other row through the
 * item's own conversion. isSimilarTo compares each row exactly except width, which may differ by
 * up to 3.
 */
package ixtenix.panel;

import java.awt.Color;
import java.util.Objects;

public class PanelAccumulationRateProperties extends BasicPanelProperties
{
    
    // property names
    public static final String WIDTH_PROPERTY_NAME = "Width";
    public static final String FILL_COLOUR_PROPERTY_NAME = "Fill colour";
    public static final String PLOT_STYLE_PROPERTY_NAME = "Plot style";
    public static final String AUTO_ACCUM_RATE_MAX_PROPERTY_NAME 
            = "Use automatic rate max";
    public static final String ACCUM_RATE_MAX_PROPERTY_NAME 
            = "Accumulation rate max";
    public static final String ACCUM_RATE_UNITS_PROPERTY_NAME 
            = "Accumulation rate units";
    public static final String SHOW_TEXT_PROPERTY_NAME = "Show text";
        
    
    /**
     * Each item pairs a value type, its display name and a default: width 50, red fill,
     * centre-justified bars, automatic maximum on, manual maximum 5.0 in metres, and no text.
     */
    private final PanelPropertyItem<Integer> width 
            = new PanelPropertyItem<Integer>(Integer.class, WIDTH_PROPERTY_NAME, 50);
    private final PanelPropertyItem<Color> fillColour 
            = new PanelPropertyItem<Color>(Color.class, FILL_COLOUR_PROPERTY_NAME, 
                    Color.RED);
    private final PanelPropertyItem<PlotStyle> plotStyle 
            = new PanelPropertyItem<PlotStyle>(PlotStyle.class, PLOT_STYLE_PROPERTY_NAME, 
                    PlotStyle.BARS_CENTRE);
    private final PanelPropertyItem<Boolean> autoAccumRate
            = new PanelPropertyItem<Boolean>(Boolean.class, AUTO_ACCUM_RATE_MAX_PROPERTY_NAME,
                    true);
    /**
     * Read only when the automatic maximum is off. It is given in the chosen units per Ma, and the
     * drawing code converts a feet value to metres before scaling the bands.
     */
    private final PanelPropertyItem<Float> accumRateMax
            = new PanelPropertyItem<Float>(Float.class, ACCUM_RATE_MAX_PROPERTY_NAME,
                    5.0f);
    private final PanelPropertyItem<AccumRateUnits> accumRateUnits
            = new PanelPropertyItem<AccumRateUnits>(AccumRateUnits.class, 
                    ACCUM_RATE_UNITS_PROPERTY_NAME, AccumRateUnits.METERS);
    private final PanelPropertyItem<Boolean> showText
            = new PanelPropertyItem<Boolean>(Boolean.class, SHOW_TEXT_PROPERTY_NAME,
                    false);
    
    
    /**
     * Each constant's toString returns its description rather than the constant name.
     */
    public enum PlotStyle 
    { 
        SHADING("Use shading"), 
        BARS_CENTRE("Bar chart (centre justified)"),
        BARS_LEFT("Bar chart (left justified)");
        private final String desc;
        private PlotStyle(String desc)
        {
            this.desc = desc;
        }
        @Override
        public String toString() { return desc; }
    }
    
    /**
     * As with PlotStyle, toString gives the unit label, for example "m/Ma".
     */
    public enum AccumRateUnits 
    {
        FEET("ft/Ma"), 
        METERS("m/Ma");
        private final String desc;
        private AccumRateUnits(String desc)
        {
            this.desc = desc;
        }
        @Override
        public String toString() { return desc; }
    }
    
    /**
     * Create a new list of panel properties from the specified properties string.
     *
     * @param props properties string to initialise the property values from.
     */
    PanelAccumulationRateProperties(String props)
    {
        super(PanelType.ACCUMRATE);
        // The order of these add calls fixes the row index used by showRow,
        // hasShowRowDependencies, setProperty and isSimilarTo, so reordering them changes which
        // index means which setting.
        items.add(width);
        items.add(fillColour);
        items.add(plotStyle);
        items.add(autoAccumRate);
        items.add(accumRateMax);
        items.add(accumRateUnits);
        items.add(showText);
        // Called only after all seven items are in the list.
        setValuesFromPropertiesString(props);
    }
    
    public int getWidth()
    {
        return width.getValue();
    }

    public Color getFillColour()
    {
        return fillColour.getValue();
    }
    
    public PlotStyle getPlotStyle()
    {
        return plotStyle.getValue();
    }
    
    public boolean useAutoAccumulationRate()
    {
        return autoAccumRate.getValue();
    }
    
    public float getAccumRateMax()
    {
        return accumRateMax.getValue();
    }

    public AccumRateUnits getAccumRateUnits()
    {
        return accumRateUnits.getValue();
    }
    
    public boolean showText()
    {
        return showText.getValue();
    }
    
    
    @Override
    public boolean showRow(int row)
    {
        // A row index outside the list is treated as visible rather than rejected.
        if (row < 0 || row >= items.size())
            return true;
        
        PanelPropertyItem item = items.get(row);
        
        // manual max rate rows only shown when not using automatic max
        if (item.equals(accumRateMax) || item.equals(accumRateUnits))
            return !useAutoAccumulationRate();
        
        return true;
    }
    
    @Override
    public boolean hasShowRowDependencies(int row)
    {
        PanelPropertyItem item = items.get(row);
        // rows we know other rows depend on
        if (item.equals(autoAccumRate))
            return true;
        
        return false;
    }
    

    
    /**
     * Set property item nProp to the specified value, which could be 
     * a Integer, Float, etc depending on the property.
     *
     * @param nProp index of property to set
     * @param prop value to set property to (type will depend on property)
     * @return true if the property was changed as a result, or false if not.
     */
    @Override
    public boolean setProperty(int nProp, Object prop)
    {
        PanelPropertyItem item = items.get(nProp);
        Boolean propertyChanged;
        if (item.equals(width))
            propertyChanged = setPanelWidth(Integer.parseInt(prop.toString()));
        else
            propertyChanged = item.setValueFromObject(prop);
        return propertyChanged;
    }

    /**
     * Set the width of this panel.
     * @param panelWidth new width
     * @return true if value was changed, false if not.
     */
    private boolean setPanelWidth(int panelWidth)
    {
        // Rejects widths below 1 and any width equal to the current one. With a current width of
        // 50, a request for 50 or 0 returns false, while 51 is stored and returns true.
        if (panelWidth < 1 || Math.abs(getWidth() - panelWidth) < 1)
            return false;
        this.width.setValue(panelWidth);
        return true;
    }
    @Override
    public boolean isSimilarTo(PanelProperties comp)
    {
        if (!(comp instanceof PanelAccumulationRateProperties))
            return false;
        // An equal object counts as similar at once, before any rows are compared.
        if (this.equals(comp))
            return true;
        PanelAccumulationRateProperties rhs = (PanelAccumulationRateProperties) comp;
        for (int i = 0; i < getnProps(); i++)
        {
            PanelPropertyItem item = items.get(i);
            if (item.equals(width))
            {
                // widths within 3 of each other count as similar
                if (Math.abs(getWidth() - rhs.getWidth()) > 3)
                    return false;
            } else
            {
                // Objects.equals treats two null values as equal, so a row that is unset on both
                // sides does not break similarity.
                if (!Objects.equals(getProperty(i), rhs.getProperty(i)))
                    return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Combines the values of all seven settings, in a fixed order, using the multiplier 83.
        int hash = 3;
        hash = 83 * hash + Objects.hashCode(getWidth());
        hash = 83 * hash + Objects.hashCode(getFillColour());
        hash = 83 * hash + Objects.hashCode(getAccumRateMax());
        hash = 83 * hash + Objects.hashCode(showText());
        hash = 83 * hash + Objects.hashCode(useAutoAccumulationRate());
        hash = 83 * hash + Objects.hashCode(getAccumRateUnits());
        hash = 83 * hash + Objects.hashCode(getPlotStyle());
        return hash;
    }
    
}
