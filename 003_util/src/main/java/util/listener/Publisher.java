package util.listener;

/**
 * Interface for callback to support Subject/Observer design pattern.
 */
public interface Publisher {
    /**
     * Send update data to the listeners.
     */
    void notifyListeners();
}
