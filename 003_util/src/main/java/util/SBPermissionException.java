/*
 * Checked exception signalling that an action is not permitted. It has the usual message and cause
 * constructors and an optional payload object that stays null until setData is called.
 */
package util;

/**
 * Exception for denial of permission to perform an action.
 */
public class SBPermissionException extends Exception {
    
    Object data = null;
    
    public SBPermissionException() {
        super();
    }
    public SBPermissionException(String message) {
        super(message);
    }
    public SBPermissionException(String message, Throwable cause) {
        super(message, cause);
    }

    
    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
    
    
}
