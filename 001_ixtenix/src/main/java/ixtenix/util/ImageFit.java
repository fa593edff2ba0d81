package ixtenix.util;

/**
 * How an image is fitted into the box it is drawn in.
 */
public enum ImageFit {
    STRETCH("Stretch to box"), WIDTH("Fit width"), HEIGHT("Fit height");

    private final String descr;

    ImageFit(String descr) {
        this.descr = descr;
    }

    @Override
    public String toString() {
        // Showing a constant as text gives its description, not its name.
        return descr;
    }
}
