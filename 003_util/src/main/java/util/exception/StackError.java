/*
 * Reports an exception as an error dialog and logs it at SEVERE. The dialog text joins the
 * caller's note, the exception, then either its cause or, for SQL failures, the last SQL stored in
 * SqlCache, and finally a shortened stack trace. setNoGui switches off the dialog for runs without
 * a display while the logging stays.
 */
package util.exception;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class StackError {

    private StackError() {
    }
    private static boolean HAS_GUI = true;

    public static void setNoGui() {
        HAS_GUI = false;
    }

    public static boolean hasGui() {
        return HAS_GUI;
    }
    
    // trace lines can be blank
    private static final int TRACE_LINES = 15;
    
    public static void showStackError(String msg, Exception ex) {
        msg = prepareMessage(msg);
        // Overloads are chosen by the static type, so a SQLException passed as Exception reaches
        // the SQL overload only through this runtime check.
        if (ex instanceof SQLException) {
            showStackError(msg, (SQLException) ex);
            return;
        } else if (ex instanceof RuntimeException) {
            msg += "An internal error has occured. Please copy this message to ExampleCorp Support\n\n";
        }
        
        
        String fullMessage = msg + ex.toString();
        if (ex.getCause() != null) {
            fullMessage += "\nCause: " + ex.getCause().getMessage();
        }
        fullMessage += "\n\nTrace: ";
        StackTraceElement[] trace = ex.getStackTrace();
        int numberedLines = 0;
        // Stops after 15 frames that carry a line number; frames without one are listed but not
        // counted. The first javax.swing frame is included and then ends the list, which drops the
        // event-dispatch part of the trace.
        for (int i = 0; i < trace.length && numberedLines < TRACE_LINES; i++) {
            fullMessage += "\n" + trace[i];
            if (trace[i].getLineNumber() > 0) {
                numberedLines++;
            }
            if (trace[i].getClassName().startsWith("javax.swing.")) {
                break;
            }
        }
        if (hasGui()) {
            JOptionPane.showMessageDialog(null, fullMessage, "SBugs Error", JOptionPane.ERROR_MESSAGE);
        }
        Logger.getLogger(StackError.class.getName()).log(Level.SEVERE, msg, ex);
    }
    
    /**
     * Uses msg exactly as given, since the Exception overload has already normalized it, and shows
     * the query last stored in SqlCache next to the error.
     */
    public static void showStackError(String msg, SQLException ex) {

        String fullMessage = msg + ex.toString() + "\nSQL: " + SqlCache.SQL + "\n\nTrace: ";
        StackTraceElement[] trace = ex.getStackTrace();
        int numberedLines = 0;
        for (int i = 0; i < trace.length && numberedLines < TRACE_LINES; i++) {
            fullMessage += "\n" + trace[i];
            if (trace[i].getLineNumber() > 0) {
                numberedLines++;
            }
            if (trace[i].getClassName().startsWith("javax.swing.")) {
                break;
            }
        }
        if (hasGui()) {
            JOptionPane.showMessageDialog(null, fullMessage, "SBugs SQL Error", JOptionPane.ERROR_MESSAGE);
        }
        Logger.getLogger(StackError.class.getName()).log(Level.SEVERE, msg, ex);
    }

    /**
     * Turns null into an empty string, trims it, and adds a newline only when text remains, so the
     * note sits on its own line above the exception text.
     */
    private static String prepareMessage(String msg) {
        if (msg == null) {
            msg = "";
        }
        msg = msg.trim();
        if (!msg.isEmpty()) {
            msg += "\n";
        }
        return msg;
    }

    public static void showStackError(Exception ex) {
        showStackError(null, ex);
    }

}
