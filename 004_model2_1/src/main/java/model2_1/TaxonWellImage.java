package model2_1;

/**
 * An image set of an occurrence of a taxon, with the well, sample and analysis it was recorded in.
 */
public class TaxonWellImage {

    /**
     * The well, sample and analysis are those the image set was recorded in; all fields are set
     * once and never change.
     */
    public final Well well;
    public final Sample sample;
    public final Smpdtl smpdtl;
    public final ImageSet imageSet;
    /** Whether the set is the taxon's type image. */
    public final boolean isType;

    public TaxonWellImage(Well well, Sample sample, Smpdtl smpdtl, ImageSet imageSet, boolean isType) {
        this.well = well;
        this.sample = sample;
        this.smpdtl = smpdtl;
        this.imageSet = imageSet;
        this.isType = isType;
    }
}
