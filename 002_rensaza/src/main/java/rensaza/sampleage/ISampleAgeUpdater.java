package rensaza.sampleage;

import model2_1.Sample;

/**
 * Stores an age edited in the sample age table for the table's interpretation.
 */
public interface ISampleAgeUpdater {

    /** Ages and errors in Ma; null clears a value. */
    void setSampleAge(Sample sample, Double age, Double ageBelow, Float errorPlus, Float errorMinus, Double ratio);
}
