package model2_1;

/**
 * The properties samples are matched by (depths in metres, type, label): those of a stored sample or of one
 * about to be made.
 */
public interface ISampleProps {

    /**
     * This is a boxed Double, so it can be null.
     */
    Double getTopDepth();

    Double getBaseDepth();

    SampleType getType();

    String getLabel();

    boolean hasDepth();
}
