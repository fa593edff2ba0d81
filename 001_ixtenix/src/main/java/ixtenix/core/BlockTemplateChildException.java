package ixtenix.core;

import java.sql.SQLException;

/**
 * Thrown when a child block template (a parent's copy for one well) is asked for by its own ID, or
 * when a child's panels no longer line up with its parent's.
 */
public class BlockTemplateChildException extends SQLException {

    private final int childTemplateID;
    private final int wellID;

    public BlockTemplateChildException(String message, int childTemplateID, int wellID) {
        // The block and well are appended to the message, so a logged message names them even
        // where the getters are never read.
        super(message + " (block " + childTemplateID + ", well " + wellID + ")");
        this.childTemplateID = childTemplateID;
        this.wellID = wellID;
    }

    public int getChildTemplateID() {
        return childTemplateID;
    }

    public int getWellID() {
        return wellID;
    }
}
