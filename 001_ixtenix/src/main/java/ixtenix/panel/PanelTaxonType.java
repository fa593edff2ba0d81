package ixtenix.panel;

import javax.swing.Icon;

/**
 * Kinds of inner panel of a taxon panel: taxon columns, the samples column and the cluster
 * dendrogram. The names are stored in the template tables.
 */
public enum PanelTaxonType {
    /**
     * The names are stored in templates, so renaming a constant breaks saved templates. DENDRO
     * uses the chromalog panel's icon.
     */
    TAXON(PanelType.RANGE), SAMPLES(PanelType.SAMPLES), DENDRO(PanelType.CHROMALOG);

    private final PanelType iconType;

    private PanelTaxonType(PanelType iconType) {
        this.iconType = iconType;
    }

    public Icon getIcon() {
        return iconType.getIcon();
    }
}
