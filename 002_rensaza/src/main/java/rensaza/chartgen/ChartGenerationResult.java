package rensaza.chartgen;

/**
 * Counts of one chart generation run: chart files created new, existing files updated, and charts
 * not written because of an error.
 */
public class ChartGenerationResult {

    private int nCreated;
    private int nUpdated;
    private int nErrors;

    /**
     * Counts change only within this package; other code only reads them.
     */
    void incrementCreated() {
        nCreated++;
    }

    void incrementUpdated() {
        nUpdated++;
    }

    void incrementErrors() {
        nErrors++;
    }

    public int getnCreated() {
        return nCreated;
    }

    public int getnUpdated() {
        return nUpdated;
    }

    public int getnErrors() {
        return nErrors;
    }
}
