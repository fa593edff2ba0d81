package rensaza.overlay;

/**
 * Size fraction a count is recorded in: coarse, medium (the main count) or fine.
 */
public enum SizeFactor {
    /**
     * Declared from coarsest to finest, which is the order values() and ordinal() follow.
     */
    COARSE, MEDIUM, FINE
}
