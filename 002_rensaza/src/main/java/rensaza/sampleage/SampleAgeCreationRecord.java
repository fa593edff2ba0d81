package rensaza.sampleage;

import model2_1.ISampleProps;

/**
 * A sample to be created with its age data, e.g. from an imported age list. Ages in Ma; null
 * means no value.
 */
public class SampleAgeCreationRecord {

    /**
     * Every field is set once in the constructor; each age value may be null for none.
     */
    private final ISampleProps sampleToCreate;
    private final Double age;
    /**
     * The errors are Float while the age and ratio are Double, matching ISampleAgeUpdater.
     */
    private final Float positiveError;
    private final Float negativeError;
    private final Double isotopeRatio;

    public SampleAgeCreationRecord(ISampleProps sampleToCreate, Double age, Float positiveError, Float negativeError,
            Double isotopeRatio) {
        this.sampleToCreate = sampleToCreate;
        this.age = age;
        this.positiveError = positiveError;
        this.negativeError = negativeError;
        this.isotopeRatio = isotopeRatio;
    }

    public ISampleProps getSampleToCreate() {
        return sampleToCreate;
    }

    public Double getAge() {
        return age;
    }

    public Float getPositiveError() {
        return positiveError;
    }

    public Float getNegativeError() {
        return negativeError;
    }

    public Double getIsotopeRatio() {
        return isotopeRatio;
    }
}
