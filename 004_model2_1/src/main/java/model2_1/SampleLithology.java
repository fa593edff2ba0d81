package model2_1;

/**
 * A change of a sample's lithology, as observers of a well are told of it.
 */
public class SampleLithology {

    /**
     * The change names only the sample it concerns.
     */
    private final Sample sample;

    public SampleLithology(Sample sample) {
        this.sample = sample;
    }

    public Sample getSample() {
        return sample;
    }
}
