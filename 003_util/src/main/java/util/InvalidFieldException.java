package util;

/**
 * Raised when a value entered or stored does not pass validation; the message is shown to the
 * user as it is.
 */
public class InvalidFieldException extends Exception {

    /**
     * This is a checked exception, so callers must handle or declare it. No cause is kept.
     */
    public InvalidFieldException(String message) {
        super(message);
    }
}
