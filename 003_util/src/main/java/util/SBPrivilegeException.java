/*
 * Subclass of SBException that offers only the no-argument and message constructors.
 */
package util;

public class SBPrivilegeException extends SBException {
    public SBPrivilegeException() {
    }

    public SBPrivilegeException(String message) {
        super(message);
    }
}
