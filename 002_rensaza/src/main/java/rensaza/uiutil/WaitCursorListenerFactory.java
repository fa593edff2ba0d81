package rensaza.uiutil;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionListener;

/**
 * Wraps action listeners so that a component shows the wait cursor while they run.
 */
public class WaitCursorListenerFactory {

    private WaitCursorListenerFactory() {
    }

    public static ActionListener createListener(final Component component, final ActionListener listener) {
        return e -> {
            component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                listener.actionPerformed(e);
            } finally {
                component.setCursor(Cursor.getDefaultCursor());
            }
        };
    }
}
