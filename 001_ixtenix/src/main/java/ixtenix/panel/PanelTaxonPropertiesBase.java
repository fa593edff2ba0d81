package ixtenix.panel;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import model2_1.TxGroup;

/**
 * Properties of an inner panel of a taxon panel: the occurrence filters that all inner panel
 * types share (situation, caving, identification, excluded group, sub-types, minimum count,
 * split factors and weight normalisation). Subclasses add their own and store all of them in
 * their properties string.
 */
public abstract class PanelTaxonPropertiesBase extends PanelProperties {

    /** null: no filter; true: only the qualified (reworked, caved, questionable); false: only the others */
    Boolean includeRw, includeCv, includeQ;
    TxGroup exclGroup;
    /** IDs of the species types included, or null for all */
    Set subTypes;
    int thresholdCount = 0;
    boolean useSplits = false;
    boolean normaliseWeight = false;
    float normalWeight = 10f;

    PanelTaxonPropertiesBase() {
    }

    /**
     * Copies the filters of another inner panel. The excluded group is shared, but the set of
     * sub-types is copied, so adding a type to the copy leaves the original unchanged.
     */
    PanelTaxonPropertiesBase(PanelTaxonPropertiesBase rhs) {
        includeRw = rhs.includeRw;
        includeCv = rhs.includeCv;
        includeQ = rhs.includeQ;
        exclGroup = rhs.exclGroup;
        subTypes = rhs.subTypes != null ? new HashSet<>(rhs.subTypes) : null;
        thresholdCount = rhs.thresholdCount;
        useSplits = rhs.useSplits;
        normaliseWeight = rhs.normaliseWeight;
        normalWeight = rhs.normalWeight;
    }

    /** @return the properties of a new inner panel of the type */
    static PanelTaxonPropertiesBase getDefaultProperties(PanelTaxonType type) {
        // Any type other than SAMPLES and DENDRO, including TAXON, gets taxon column properties.
        switch (type) {
            case SAMPLES:
                return new PanelTaxonSamplesProperties(null);
            case DENDRO:
                return new PanelDendrogramProperties(null);
            default:
                return new PanelTaxonProperties(null, null);
        }
    }

    /** @return a copy that shares nothing that editing changes */
    public abstract PanelTaxonPropertiesBase createCopy();

    /** Adds a species type to those included. */
    public void addSubType(int specTypeID) {
        // The set is created only on the first addition, because null means all types. After the
        // first ID is added, only the IDs added are included.
        if (subTypes == null) subTypes = new HashSet<Integer>();
        subTypes.add(specTypeID);
    }

    /** @return the IDs of the species types included, or null for all */
    public Set<Integer> getSubTypes() {
        return subTypes;
    }

    public Integer getExclGrpID() {
        return exclGroup != null ? exclGroup.getID() : null;
    }

    /** @return the ID of the highlighted group, stored with the inner panel */
    public Integer getFilterGrpID() {
        return null;
    }

    /** @return the ID of the header scheme, stored with the inner panel */
    public Integer getSchID() {
        return null;
    }

    /** @return the ID of the header composite standard */
    Integer getStdID() {
        return null;
    }

    @Override
    public PanelProperties copy() {
        return createCopy();
    }

    @Override
    public void copy(PanelProperties rhs) {
        // Copies by property index up to this object's own count, so rhs must have at least as
        // many properties with the same classes at each index.
        for (int i = 0; i < getnProps(); i++) {
            setProperty(i, rhs.getProperty(i));
        }
    }

    @Override
    public boolean isSimilarTo(PanelProperties cmpProps) {
        // Similar means equal.
        return equals(cmpProps);
    }

    @Override
    public String getPrefs() {
        return getPropertiesString();
    }

    @Override
    public boolean equals(Object obj) {
        // Any subclass is accepted and only the filters declared here are compared, so different
        // inner panel types with the same filters are equal unless a subclass overrides this.
        if (!(obj instanceof PanelTaxonPropertiesBase)) return false;
        PanelTaxonPropertiesBase rhs = (PanelTaxonPropertiesBase) obj;
        return Objects.equals(includeRw, rhs.includeRw) && Objects.equals(includeCv, rhs.includeCv)
                && Objects.equals(includeQ, rhs.includeQ) && Objects.equals(exclGroup, rhs.exclGroup)
                && Objects.equals(subTypes, rhs.subTypes) && thresholdCount == rhs.thresholdCount
                && useSplits == rhs.useSplits && normaliseWeight == rhs.normaliseWeight
                && Float.compare(normalWeight, rhs.normalWeight) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields compared in equals. Keep both in step.
        return Objects.hash(includeRw, includeCv, includeQ, exclGroup, subTypes, thresholdCount, useSplits,
                normaliseWeight, normalWeight);
    }
}
