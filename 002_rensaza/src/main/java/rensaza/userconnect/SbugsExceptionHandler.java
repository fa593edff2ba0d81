/*
 * Turns an exception into a dialog chosen by its type. Permission, invalid-field and I/O errors
 * each get a plain message dialog and return at once. SQL exceptions that the session classifies
 * as network errors lead to a reconnect-or-exit prompt. Anything else calls doRollback on the
 * session's database and then shows a stack error. The shorter overloads all delegate to the
 * three-argument form, passing null for the message or the parent component.
 */
package rensaza.userconnect;

import java.awt.Component;
import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import util.InvalidFieldException;
import util.SBPermissionException;
import util.exception.StackError;

public class SbugsExceptionHandler {
    
    private static final Logger LOGGER = Logger.getLogger(SbugsExceptionHandler.class.getName());
    private static final String DIALOG_ERROR_MESSAGE = "Error opening dialog";
    
    private SbugsExceptionHandler() {
    }

    /**
     * The type checks run first so that permission, field and file errors never reach the
     * rollback. An SQLException that is not a network error falls through to the rollback branch.
     */
    public static void showStackError(String msg, Exception ex, Component componentForMessages) {
        if(ex instanceof SBPermissionException) {
            JOptionPane.showMessageDialog(componentForMessages, ex.getMessage(), "StrataBugs Permissions", JOptionPane.WARNING_MESSAGE);
            return;
        }
        else if(ex instanceof InvalidFieldException) {
            JOptionPane.showMessageDialog(componentForMessages, ex.getMessage(), "StrataBugs Warning", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if(ex instanceof IOException) {
            JOptionPane.showMessageDialog(componentForMessages, "File error: " + ex.getMessage(), "File Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (ex instanceof SQLException && SbugsSession.isNetworkError((SQLException)ex)) {
            handleNetworkError(ex);
        } else {
            SbugsSession.getDb().doRollback();
            StackError.showStackError(msg, ex);
        }        
    }

    public static void showStackError(String msg, Exception ex) {
        showStackError(msg, ex, null);
    }

    public static void showStackError(Exception ex) {
        showStackError(null, ex, null);
    }    

    public static void showStackError(Exception ex, Component componentForMessages) {
        showStackError(null, ex, componentForMessages);
    }
    
    public static void showDialogStackError(Exception ex, Component componentForMessages) {
        showStackError(DIALOG_ERROR_MESSAGE, ex, componentForMessages);
    }

    /**
     * Only OK attempts reconnection. Cancel, or closing the dialog, exits the process with status
     * 0. If the reconnection throws, the error is shown with the original message appended. If
     * attemptReconnection returns false, nothing is shown.
     */
    private static void handleNetworkError(Exception e) {
        e.printStackTrace();
        int option = JOptionPane.showConfirmDialog(null, e.getMessage() + "\n" + "Please check your network connection before continuing.\n\n" +
                        "Press 'OK' to attempt StrataBugs reconnection, or 'Cancel' to exit from StrataBugs.", 
                        "Database Connection Error",JOptionPane.OK_CANCEL_OPTION,JOptionPane.ERROR_MESSAGE);
        if(option == JOptionPane.OK_OPTION) {
            System.out.println("Attempting to reconnect database...");
            try {
                if(SbugsSession.attemptReconnection()) {
                    JOptionPane.showMessageDialog(null, "Connection re-established.", "Connection", JOptionPane.WARNING_MESSAGE);
                }
            } catch (Exception ex) {
                showStackError("Error reconnecting database\nAfter error: " + e.getMessage(), ex);
            }
        } else {
            LOGGER.severe("Failed to handle network error - exiting");
            System.exit(0);
        }        
    }
}
