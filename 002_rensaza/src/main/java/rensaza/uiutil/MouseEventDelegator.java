package rensaza.uiutil;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * A mouse listener that passes every event on to another one; subclasses add their own handling
 * around the delegate's.
 */
public class MouseEventDelegator implements MouseListener {

    /**
     * Every event goes to this listener unchanged; a null delegate makes each callback throw a
     * NullPointerException.
     */
    private final MouseListener delegate;

    public MouseEventDelegator(MouseListener delegate) {
        this.delegate = delegate;
    }

    /**
     * A subclass that overrides a callback must call super to keep the delegate informed.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        delegate.mouseClicked(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        delegate.mousePressed(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        delegate.mouseReleased(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        delegate.mouseEntered(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        delegate.mouseExited(e);
    }
}
