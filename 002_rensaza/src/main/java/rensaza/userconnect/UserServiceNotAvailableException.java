package rensaza.userconnect;

/**
 * Thrown when the user web service is needed but its client could not be created.
 */
public class UserServiceNotAvailableException extends Exception {

    public UserServiceNotAvailableException() {
        // The message is worded for the user and gives the remedy.
        super("Web services are not available. Check the proxy settings and restart the program.");
    }
}
