package model2_1;

/**
 * Taxon names as builder pairs (genus and taxon values) that can be looked up or stored again.
 */
public class TaxaMap {

    /**
     * The values of a taxon and of its genus.
     */
    public static class BuilderPair {
        public final Genus.Builder genusBuilder;
        public final Taxon.Builder taxonBuilder;

        public BuilderPair(Genus.Builder genusBuilder, Taxon.Builder taxonBuilder) {
            this.genusBuilder = genusBuilder;
            this.taxonBuilder = taxonBuilder;
        }
    }

    /**
     * The values of the taxon and of its genus, e.g. to store the taxon again under its old name.
     */
    public static BuilderPair copy(Taxon taxon) {
        // The taxon builder leaves out the audit, so storing it again gives a fresh audit. The
        // builders can still be changed before storing.
        return new BuilderPair(Genus.Builder.copyOf(taxon.getGenus()), Taxon.Builder.copyOf(taxon));
    }
}
