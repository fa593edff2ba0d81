package util.listener;

/**
 * Interface to be implemented by publishers of events.
 * 
 * @param <L> The type of listener that this class supports.
 */
public interface Observable<L> {
    /**
     * Method to register a listener of the object's events.
     * 
     * @param l The listener.
     * @throws NullPointerException if the listener is null.
     */
    void registerListener(L l);

    /**
     * Method to unregister a listener of the object's events.
     * 
     * @param l The listener.
     */
    void deleteListener(L l);
}
