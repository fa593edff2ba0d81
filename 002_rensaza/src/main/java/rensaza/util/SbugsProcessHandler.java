package rensaza.util;

import java.awt.Component;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import rensaza.userconnect.SbugsExceptionHandler;

import util.InvalidFieldException;
import util.SBException;
import util.process.ProcessMessage;
import util.process.SbugsProcess;

/**
 * Runs an SbugsProcess from a dialog: each question the process raises is asked with OK/Cancel
 * and the process resumes with the answer. Invalid input is shown as a warning; a failure rolls
 * back and is shown as an error.
 */
public class SbugsProcessHandler {

    private final SbugsProcess process;
    private final Component parent;

    public SbugsProcessHandler(SbugsProcess process, Component parent) {
        this.process = process;
        this.parent = parent;
    }

    public void handleProcess() {
        try {
            process.go();
            ProcessMessage message;
            // The loop runs while the process waits on a question. A null message ends it.
            while (process.isReady() && (message = process.getCurrentMessage()) != null) {
                int opt = JOptionPane.showConfirmDialog(parent, message.message, message.title,
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                // Only OK gives YES, so closing the dialog counts as Cancel.
                process.setResponse(opt == JOptionPane.OK_OPTION ? ProcessMessage.Response.YES : ProcessMessage.Response.CANCEL);
                // go resumes the process only if the answer leaves it ready.
                if (process.isReady()) {
                    process.go();
                }
            }
        } catch (InvalidFieldException ex) {
            JOptionPane.showMessageDialog(parent, ex.getMessage(), "Warning", JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException ex) {
            SbugsExceptionHandler.showStackError(ex, parent);
        }
    }
}
