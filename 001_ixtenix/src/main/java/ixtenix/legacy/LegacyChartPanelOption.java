package ixtenix.legacy;

/**
 * Which panel templates the blocks of a converted legacy chart use.
 */
public enum LegacyChartPanelOption {
    DEFAULT("Use the default panel templates"),
    COPY("Give the converted block its own copies of the default panel templates");

    private final String descr;

    LegacyChartPanelOption(String descr) {
        this.descr = descr;
    }

    /**
     * Prints as its description wherever the option is turned into text.
     */
    @Override
    public String toString() {
        return descr;
    }
}
