package ixtenix.core;

/**
 * A panel occurrence to store in a block template: the occurrence that is kept (real) and the one
 * holding the values to write (active), which may be pending edits of the real one.
 */
public class PanelOccUpdate {
    private final PanelOcc real;
    private final PanelOcc active;

    /**
     * @param real the occurrence kept in the block template
     * @param active the values to store, or null if they are the real occurrence's own
     */
    public PanelOccUpdate(PanelOcc real, PanelOcc active) {
        this.real = real;
        this.active = active;
    }

    public PanelOcc getRealPanelOcc() {
        return real;
    }

    public PanelOcc getActivePanelOcc() {
        // Without pending values, the real occurrence's own values are the ones stored.
        return active != null ? active : real;
    }

    /** Gives the real occurrence the active values, so holders of the real one see them. */
    public void updateRealPanelOcc() {
        // Nothing is copied when there are no pending values or when they are the real occurrence
        // itself.
        if (active != null && active != real) {
            real.copyFields(active);
        }
    }
}
