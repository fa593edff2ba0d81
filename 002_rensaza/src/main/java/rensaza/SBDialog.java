package rensaza;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;

/**
 * Base of the program's dialogs: a JDialog that remembers whether it was closed with OK.
 * Subclasses call setOK() when their OK action succeeds; callers read isOK() afterwards.
 */
public class SBDialog extends JDialog {

    /**
     * Stays false unless setOK or setIsOK sets it, so closing the window any other way reads as
     * cancelled.
     */
    private boolean ok = false;

    public SBDialog(Frame parent, boolean modal) {
        super(parent, modal);
    }

    public SBDialog(Dialog parent, boolean modal) {
        super(parent, modal);
    }

    public SBDialog(Window parent, boolean modal) {
        // With a Window parent, modal means application-modal: every window of the program is
        // blocked.
        super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
    }

    /**
     * Marks the dialog as confirmed and closes it.
     */
    protected void setOK() {
        ok = true;
        // The flag is set before dispose, so a caller returning from a modal show already sees
        // true.
        dispose();
    }

    /**
     * Sets whether the dialog counts as confirmed, without closing it.
     */
    protected void setIsOK(boolean ok) {
        this.ok = ok;
    }

    public boolean isOK() {
        return ok;
    }
}
