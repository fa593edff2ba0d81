package rensaza.sampleage;

import model2_1.ISampleProps;

import org.apache.commons.lang3.StringUtils;

/**
 * Assigns equivalence between samples based on properties.
 * Where we have two samples with properties sets A and B we
 * consider those samples equal if they compare equally. To
 * compare equally the samples must not mismatch on the type, depth
 * or label props. To be considered equivalent the props must have
 * at least one non-null compared prop (comparing equal).
 */
public class SamplePropsMatcher {

    /**
     * Depths match when they differ by less than 0.005; for example 10.004 and 10.000 match, but
     * 10.005 and 10.000 do not.
     */
    private final double precision = 0.005;

    boolean match(ISampleProps a, ISampleProps b) {
        // A sample with neither a depth nor a label can never match anything.
        if (!a.hasDepth() && a.getLabel() == null) {
            return false;
        }
        if (!b.hasDepth() && b.getLabel() == null) {
            return false;
        }
        if ((a.getType() != null && b.getType() != null) && a.getType() != b.getType()) {
            // Type is identifying, so null is as good as the same
            return false;
        }

        boolean matching = true;
        boolean comparedOne = false;
        if (a.hasDepth() && b.hasDepth() && a.getTopDepth() != null && b.getTopDepth() != null) {
            matching = matching && compareDouble(a.getTopDepth(), b.getTopDepth());
            comparedOne = true;
        }
        if (a.hasDepth() && b.hasDepth() && a.getBaseDepth() != null && b.getBaseDepth() != null) {
            matching = matching && compareDouble(a.getBaseDepth(), b.getBaseDepth());
            comparedOne = true;
        }
        // Blank labels are skipped, so a label is only compared when both sides have a non-blank
        // one; the comparison is case-sensitive.
        if (!StringUtils.isBlank(a.getLabel()) && !StringUtils.isBlank(b.getLabel())) {
            matching = matching && a.getLabel().equals(b.getLabel());
            comparedOne = true;
        }
        // Samples whose depths and labels do not overlap at all are treated as not matching, even
        // if their types agree.
        if (comparedOne) {
            return matching;
        }
        return false;
    }

    private boolean compareDouble(Double a, Double b) {
        Double diff = a - b;
        return (Math.abs(diff) < precision);
    }
}
