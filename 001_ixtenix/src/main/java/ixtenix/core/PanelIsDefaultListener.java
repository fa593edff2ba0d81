package ixtenix.core;

/**
 * Told when a panel template becomes the default template of its type.
 */
public interface PanelIsDefaultListener {
    /**
     * The listener gets the template that is now the default, not the one it replaced.
     */
    void defaultTemplateChanged(PanelTemplate newDefault);
}
