package ixtenix.core;

/**
 * The kind of a template (panel, block or correlation type); used to check template names per kind.
 */
public interface TemplateType {
    /**
     * @return a noun naming things of this type, for messages
     */
    String getNoun();
}
