package ixtenix.core;

/**
 * A window holding charts. The chart manager tells it of templates, wells and blocks that are added,
 * changed or about to be deleted, so it can update or close the charts that use them.
 */
public interface ChartContainer {
    /**
     * The "will be" calls arrive before the item is gone, so a container can still close or update
     * the charts that hold it.
     */
    void chartWillBeDeleted(int chartTemplateID);

    void blockWillBeDeleted(int blockTemplateID, boolean fromRefresh);

    void wellWillBeDeleted(int wellID);

    void templateWellBlockRemovedFromChart(int chartTemplateID);

    void panelTemplateWillBeDeleted(int panelTemplateID);

    void templateDescrUpdated(TemplateDescr template);

    void templateAdded(TemplateDescr template);

    void corrTemplateWillBeDeleted(int corrID);

    void wellWillbeRemovedFromProject(int wellID, int projID);
}
