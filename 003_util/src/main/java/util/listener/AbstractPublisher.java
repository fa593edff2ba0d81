package util.listener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Abstract base class for Publishers. 
 * 
 * @param <E> The type of the source of the events.
 * @param <L> The type of listener that this class supports.
 */
public abstract class AbstractPublisher<E, L> implements Publisher, Observable<L> {
    /**
     * Data structure for all listeners monitoring the subject of this
     * 	publisher.
     * 
     * A WeakHashMap is used, causing keys to be garbage collected if
     * 	listeners are abandoned without having unregistered interest. 
     * 
     * Note that it is vital that the listener registration process
     * 	create a listener and register that as a listener rather than
     * 	registering (for example) a JPanel itself. If that is not done
     * 	either the listener must be registered or a reference maintained
     * 	to prevent the listener being garbage collected.
     */
    private static final Object MAP_VALUE = new Object();
	private final E subject;
    /**
     * Null until the first registration, so every reader checks for null before using the map.
     */
    private WeakHashMap<L, Object> listeners;

    /**
     * Constructor for <code>Publisher</code> instances.
     * 
     * @param subject The subject of the Publisher.
     */
    public AbstractPublisher(E subject) {
        this.subject = subject;
    }

    @Override
    public void registerListener(L l) {
        // Rejected here because WeakHashMap would accept a null key, and the Observable contract
        // promises a NullPointerException.
        if (l == null) {
            throw new NullPointerException();
        }
        if (listeners == null) {
            listeners = new WeakHashMap<L, Object>();
        }
        synchronized (this) {
            // Every key maps to the same shared value, since only the key set matters. Registering
            // the same listener twice keeps one entry.
            listeners.put(l, MAP_VALUE);
        }
    }

    @Override
    public void deleteListener(L l) {
        if (listeners == null) {
            return;
        }
        synchronized (this) {
            listeners.remove(l);
        }
    }
    
    public void deleteListeners() {
        if (listeners == null) {
            return;
        }
    	listeners.clear();
    }

    /**
     * Provides the subject of this publisher to sub-classes.
     * 
     * @return The Object which is the subject of this publisher.
     */
    protected E getSubject() {
        return subject;
    }

    /**
     * Provides a List of the registered listeners to sub-classes.
     * 
     * @return A list of the registered listeners or an empty
     * List if there are no registered listeners.
     */
	protected final List<L> getListeners() {
        if (listeners == null) {
            // The raw empty list cannot be modified, so callers must not add to the returned list.
            return Collections.EMPTY_LIST;
        }
        final List<L> result;
        synchronized (this) {
            // The copy is taken under the lock so that subclasses can notify listeners without
            // holding it. Listeners that have been garbage collected are already gone from the key
            // set.
            result = new LinkedList<L>(listeners.keySet());
        }
        return result;
    }
}
