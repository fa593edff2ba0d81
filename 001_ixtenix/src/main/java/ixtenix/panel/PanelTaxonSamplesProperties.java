/*
 * Holds the settings of the samples taxon panel: three own flags (analyst column, analyst colours,
 * barren marking) and a nested PanelSamplesProperties. They are exposed as one flat indexed list,
 * where indices 0 to 2 are the own flags and higher indices shift down by NEXTRA into the nested
 * set. getPropertiesString writes eight pipe-terminated 0/1 fields, and decode reads them back in
 * the same positions. Copies are deep for the nested set, and equality and hashing cover all four
 * fields.
 */
package ixtenix.panel;

import model2_1.SampleType;

public class PanelTaxonSamplesProperties extends PanelTaxonPropertiesBase {

    PanelSamplesProperties panelSamplesProperties;
    boolean analystPanel = true;
    boolean analystColours = true;
    boolean plotBarren = true;
    /**
     * The number of properties held directly by this class.
     */
    private static final int NEXTRA = 3;
    private static final int PROP_ANALY = 0;
    private static final int PROP_ANALY_COLOUR = 1;
    private static final int PROP_BARREN = 2;

    private static final String[] propNames = {
        "Analyst column",
        "Analyst colours",
        "Mark barren"
    };
    private static final int[] titleRows = {2};
    private static final String[] titleNames = {"Sampling panel"};

    /**
     * Create the properties from a data String.
     *
     * @param props data String.
     */
    PanelTaxonSamplesProperties(String props) {
        // The nested set always exists, even when no data string is given.
        panelSamplesProperties = new PanelSamplesProperties();
        if (props != null) {
            decode(props);
        }
    }

    private void decode(String string) {
        // String.split drops trailing empty strings, so the final "|" written by
        // getPropertiesString adds no entry.
        String s[] = string.split("\\|");
        // A shorter string leaves later fields at their defaults, fields past the eighth are
        // ignored, and a non-integer field throws NumberFormatException. Any number other than 1
        // reads as false.
        for (int i = 0; i < s.length; i++) {
            switch (i) {
                case 0:
                    analystPanel = Integer.parseInt(s[i]) == 1;
                    break;
                case 1:
                    plotBarren = Integer.parseInt(s[i]) == 1;
                    break;
                case 2:
                    analystColours = Integer.parseInt(s[i]) == 1;
                    break;
                case 3:
                    // Positions 3 to 7 map to nested indices 2, 1, 4, 3, 0 and must stay in step
                    // with the write order in getPropertiesString.
                    panelSamplesProperties.setProperty(2, Integer.parseInt(s[i]) == 1);
                    break;
                case 4:
                    panelSamplesProperties.setProperty(1, Integer.parseInt(s[i]) == 1);
                    break;
                case 5:
                    panelSamplesProperties.setProperty(4, Integer.parseInt(s[i]) == 1);
                    break;
                case 6:
                    panelSamplesProperties.setProperty(3, Integer.parseInt(s[i]) == 1);
                    break;
                case 7:
                    panelSamplesProperties.setProperty(0, Integer.parseInt(s[i]) == 1);
                    break;
            }
        }

    }

    private PanelTaxonSamplesProperties(PanelTaxonSamplesProperties rhs) {
        analystPanel = rhs.analystPanel;
        analystColours = rhs.analystColours;
        plotBarren = rhs.plotBarren;
        // The nested set is copied rather than shared, so edits to a copy leave the original
        // unchanged.
        panelSamplesProperties = new PanelSamplesProperties(rhs.panelSamplesProperties);
    }

    @Override
    public PanelTaxonPropertiesBase createCopy() {
        return new PanelTaxonSamplesProperties(this);
    }

    @Override
    public String getPropertiesString() {
        // Example: the default own flags with every nested flag off give "1|1|1|0|0|0|0|0|".
        String[] data = new String[8];
        data[0] = "" + (analystPanel ? 1 : 0);
        data[1] = "" + (plotBarren ? 1 : 0);
        data[2] = "" + (analystColours ? 1 : 0);
        data[3] = "" + (panelSamplesProperties.drawLabels() ? 1 : 0);
        data[4] = "" + (panelSamplesProperties.isDrawDepths() ? 1 : 0);
        data[5] = "" + (panelSamplesProperties.drawRange() ? 1 : 0);
        data[6] = "" + (panelSamplesProperties.drawUnshifted() ? 1 : 0);
        data[7] = "" + (panelSamplesProperties.drawSymbols() ? 1 : 0);
        String props = "";
        for (String string : data) {
            props += string + "|";
        }
        return props;
    }

    @Override
    public int[] getTitleRows() {
        return titleRows;
    }

    @Override
    public String getTitleName(int titleNo) {
        // Out-of-range title numbers return null instead of throwing.
        if (titleNo < 0 || titleNo > (titleNames.length - 1)) {
            return null;
        } else {
            return titleNames[titleNo];
        }
    }

    @Override
    public String getPrefs() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getnProps() {
        // The nested set's SampleType entries are left out of the count, so only part of the
        // nested list is reachable through this class.
        return propNames.length + panelSamplesProperties.getnProps() - SampleType.values().length;
    }

    @Override
    public String getPropertyName(int nProp) {
        switch (nProp) {
            case PROP_ANALY:
            case PROP_ANALY_COLOUR:
            case PROP_BARREN:
                return propNames[nProp];
            default:
                // Example: flat index 5 reads nested property 2.
                return panelSamplesProperties.getPropertyName(nProp - NEXTRA);
        }
    }

    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case PROP_ANALY:
                return analystPanel;
            case PROP_ANALY_COLOUR:
                return analystColours;
            case PROP_BARREN:
                return plotBarren;
            default:
                return panelSamplesProperties.getProperty(nProp - NEXTRA);
        }
    }

    @Override
    public boolean setProperty(int nProp, Object prop) {
        // Nothing changes, and false is returned, when the new value equals the current one or
        // both are null. Otherwise the code falls through to the switch.
        if ((getProperty(nProp) == null) ^ (prop == null) || ((getProperty(nProp) != null) && !getProperty(nProp).equals(prop))) {
        } else {
            return false;
        }
        switch (nProp) {
            case PROP_ANALY:
                // A non-Boolean throws ClassCastException, and a null value throws
                // NullPointerException on unboxing.
                analystPanel = (Boolean) prop;
                break;
            case PROP_ANALY_COLOUR:
                analystColours = (Boolean) prop;
                break;
            case PROP_BARREN:
                plotBarren = (Boolean) prop;
                break;
            default:
                // The nested set's own result is returned, and the true at the end is skipped.
                return panelSamplesProperties.setProperty(nProp - NEXTRA, prop);
        }
        return true;
    }

    @Override
    public Class<?> getPropertyClass(int nProp) {
        switch (nProp) {
            case PROP_ANALY:
            case PROP_ANALY_COLOUR:
            case PROP_BARREN:
                return Boolean.class;
            default:
                return panelSamplesProperties.getPropertyClass(nProp - NEXTRA);
        }
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // A null nested set contributes 0, matching the null handling in equals.
        hash = 59 * hash + (this.panelSamplesProperties != null ? this.panelSamplesProperties.hashCode() : 0);
        hash = 59 * hash + (this.analystPanel ? 1 : 0);
        hash = 59 * hash + (this.analystColours ? 1 : 0);
        hash = 59 * hash + (this.plotBarren ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PanelTaxonSamplesProperties other = (PanelTaxonSamplesProperties) obj;
        // The nested sets count as equal when both are the same reference or compare equal.
        if (this.panelSamplesProperties != other.panelSamplesProperties && (this.panelSamplesProperties == null || !this.panelSamplesProperties.equals(other.panelSamplesProperties))) {
            return false;
        }
        if (this.plotBarren != other.plotBarren) {
            return false;
        }
        if (this.analystColours != other.analystColours) {
            return false;
        }
        if (this.analystPanel != other.analystPanel) {
            return false;
        }
        return true;
    }

    @Override
    public PanelProperties copy() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void copy(PanelProperties pp) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isSimilarTo(PanelProperties comp) {
        // Similarity is strict equality, so any differing flag makes two settings dissimilar.
        return equals(comp);
    }

}
