package rensaza.igdunits;

/**
 * Gives the hierarchy level currently chosen for the unit being edited, so that a limit panel can
 * offer only reference units of a higher level (a lower hierarchy number).
 */
public interface ISelectedHierProvider {

    /**
     * Returns the level chosen in the dialog at this moment, which may not yet be saved in the
     * builder.
     */
    int getSelectedHier();
}
