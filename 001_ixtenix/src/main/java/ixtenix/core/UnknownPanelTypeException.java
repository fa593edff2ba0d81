package ixtenix.core;

import util.SBException;

/**
 * Thrown when a stored panel template names a panel type this program doesn't know.
 */
public class UnknownPanelTypeException extends SBException {

    /**
     * Kept apart from the message so callers can tell which type was unknown without parsing text.
     */
    private final String panelTypeString;

    public UnknownPanelTypeException(String panelTypeString) {
        super("Unknown panel type: " + panelTypeString);
        this.panelTypeString = panelTypeString;
    }

    public String getPanelTypeString() {
        return panelTypeString;
    }
}
