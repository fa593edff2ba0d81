package ixtenix.core;

/**
 * Told when a chart has thrown away its blocks and rebuilt them from its template.
 */
public interface TemplatedBlockListener {
    /**
     * The chart passed is the one whose blocks were rebuilt.
     */
    void blocksBlatted(Chart chart);
}
