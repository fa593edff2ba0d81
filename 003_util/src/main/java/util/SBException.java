package util;

/**
 * Generic exception for warning the user that something is outside the
 * bounds of expected behaviour.
 * The "Data" field allows the exception to send additional information along 
 * with the exception.
 */
public class SBException extends Exception {
    
    /**
     * Optional payload, null until setData is called. It is not added to the message.
     */
    Object data = null;
    
    public SBException() {
        super();
    }
    public SBException(String message) {
        super(message);
    }
    public SBException(String message, Throwable cause) {
        super(message, cause);
    }

    
    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
    
    
}
