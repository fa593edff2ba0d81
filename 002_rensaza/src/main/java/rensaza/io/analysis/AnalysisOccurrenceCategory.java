/*
 * Holds the fixed fields of one occurrence row and orders the rows for export. compareTo sorts by
 * depth, then sample type, then analysis name. equals also requires the same label and status, and
 * hashCode uses the three sort keys.
 */
package rensaza.io.analysis;

import java.util.Objects;

import model2_1.AbnScheme;

/**
 * One analysis (or the combined analyses of a sample) as a row of exported occurrence data: its
 * sample's depths, type and label, the analysis name and status. Categories sort by depth, then
 * analysis name.
 */
public class AnalysisOccurrenceCategory implements Comparable<AnalysisOccurrenceCategory> {

    /**
     * Boxed so that a depth, top or base may be absent; compareTo counts a null depth as 0.
     */
    private final Double depth, top, base;
    private final String sampleType, analysis, label, status;
    private AbnScheme abundanceScheme;

    public AnalysisOccurrenceCategory(Double depth, Double top, Double base, String sampleType, String analysis, String label,
            String status) {
        this.depth = depth;
        this.top = top;
        this.base = base;
        this.sampleType = sampleType;
        this.analysis = analysis;
        this.label = label;
        this.status = status;
    }

    public void setAbundanceScheme(AbnScheme scheme) {
        this.abundanceScheme = scheme;
    }

    public Double getDepth() {
        return depth;
    }

    public Double getTop() {
        return top;
    }

    public Double getBase() {
        return base;
    }

    public String getSampleType() {
        return sampleType;
    }

    public String getAnalysis() {
        return analysis;
    }

    public String getLabel() {
        return label;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int compareTo(AnalysisOccurrenceCategory o) {
        // Example: depths 12.5 and null give Double.compare(12.5, 0), so the row without a depth
        // sorts first.
        int c = Double.compare(depth != null ? depth : 0, o.depth != null ? o.depth : 0);
        if (c == 0) {
            // String.valueOf turns null into the text "null", so a missing sample type or analysis
            // sorts as that word and does not throw.
            c = String.valueOf(sampleType).compareTo(String.valueOf(o.sampleType));
        }
        return c != 0 ? c : String.valueOf(analysis).compareTo(String.valueOf(o.analysis));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AnalysisOccurrenceCategory)) {
            return false;
        }
        AnalysisOccurrenceCategory o = (AnalysisOccurrenceCategory) obj;
        // Two rows with equal sort keys are still different when their label or status differs.
        return compareTo(o) == 0 && Objects.equals(label, o.label) && Objects.equals(status, o.status);
    }

    @Override
    public int hashCode() {
        return Objects.hash(depth, sampleType, analysis);
    }
}
