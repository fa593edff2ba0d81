package util;

/**
 * Marker type for a float property that may take negative values; property tables look up
 * their editor by this class.
 */
public final class NegativeFloat {

    /**
     * The constructor is private and the class is never instantiated; only the class object itself
     * is used.
     */
    private NegativeFloat() {
    }
}
