package rensaza.uiutil;

/**
 * Told when a document refuses an insert, e.g. to beep or mark the field.
 */
public interface IDocumentInsertErrorListener {

    /**
     * Takes no arguments, so a listener is not told which text or offset was refused.
     */
    void notifyOfInsertError();
}
