package ixtenix.panel;

/**
 * Taxon panel properties that can't be plotted together; tells which tab of the properties
 * dialog holds the field to change.
 */
public class InvalidTaxonFieldException extends Exception {

    /**
     * Index of the properties dialog tab to open for the field to change.
     */
    private final int tab;

    public InvalidTaxonFieldException(String message, int tab) {
        super(message);
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
