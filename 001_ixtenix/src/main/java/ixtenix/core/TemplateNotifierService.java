package ixtenix.core;

import java.util.Observable;

import javax.swing.SwingUtilities;

/**
 * Passes a template's change on to its observers (charts and windows) on the event dispatch thread,
 * since templates are refreshed from the database on other threads.
 */
public final class TemplateNotifierService {

    private TemplateNotifierService() {
    }

    /**
     * Notifies the template's observers of its change, at once on the event dispatch thread,
     * else as soon as that thread is free.
     */
    public static void submitNotify(final Observable template, final Object arg) {
        if (SwingUtilities.isEventDispatchThread()) {
            template.notifyObservers(arg);
        } else {
            // Observable.notifyObservers does nothing unless the template was marked changed, and
            // a queued call reads that flag when it runs, not when it is submitted.
            SwingUtilities.invokeLater(() -> template.notifyObservers(arg));
        }
    }
}
