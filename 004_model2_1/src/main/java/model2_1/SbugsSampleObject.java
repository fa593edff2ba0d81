package model2_1;

/**
 * An object placed at a sample, e.g. an event or a pick shown on a chart.
 */
public interface SbugsSampleObject {

    /**
     * The sample the object is placed at.
     */
    Sample getSample();
}
