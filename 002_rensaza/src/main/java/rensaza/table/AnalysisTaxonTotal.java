package rensaza.table;

import java.util.List;
import java.util.logging.Logger;

import model2_1.AbnScheme;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;

/**
 * This class represents the total occurrence(s) in an analysis for a certain
 * taxon. If there are multiple occurrences all are represented.
 * <p>
 * This also calculates a total for a given taxon, which when multiple taxa are
 * used requires the derived values be calculated.
 * <p>
 * The occurrences and total are "tied" to the given analysis.
 */
public class AnalysisTaxonTotal {

    private static Logger log = Logger.getLogger(AnalysisTaxonTotal.class.getName());
    private final Taxon taxon;
    private final List<TaxonOcc> occs;
    private final Smpdtl analysis;
    private final AbnScheme abundanceScheme;

    /**
     * Every occurrence must carry the taxon's spec ID. A null occurrence list is accepted here,
     * but only getTotalStringValue checks for it; the other accessors throw on null.
     */
    public AnalysisTaxonTotal(Smpdtl analysis, Taxon taxon, List<TaxonOcc> occurrences, AbnScheme abundanceScheme) {
        if (analysis == null) {
            throw new IllegalArgumentException("analysis value can't be null.");
        }
        if (taxon == null) {
            throw new IllegalArgumentException("taxon value can't be null.");
        }
        if (occurrences != null) {
            for (TaxonOcc o : occurrences) {
                if (o.getSpecID() != taxon.getSpecID()) {
                    throw new IllegalArgumentException("The occurrences provided to the AnalysisTaxonTotal must match the provided taxon");
                }
            }
        }
        this.taxon = taxon;
        this.occs = occurrences;
        this.analysis = analysis;
        this.abundanceScheme = abundanceScheme;
    }

    public boolean isEmptyOccurrences() {
        return occs.isEmpty();
    }

    public boolean isSingleOccurrence() {
        return occs.size() == 1;
    }

    public boolean areAllSubjectAbundance() {
        for (TaxonOcc o : occs) {
            if (o.getSubAbund() == null || o.getSubAbund().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Throws when there are no occurrences; check isEmptyOccurrences first.
     */
    public TaxonOcc getFirstOccurrence() {
        return occs.get(0);
    }

    public String getFirstOccurrenceSubjectAbundance() {
        return occs.get(0).getSubAbund();
    }

    public int getFirstOccurrenceTotalCount() {
        return occs.get(0).getTotalCount();
    }

    public AbnScheme getAbundanceScheme() {
        return abundanceScheme;
    }

    public List<TaxonOcc> getOccurences() {
        return occs;
    }

    public Smpdtl getAnalysis() {
        return analysis;
    }

    public Taxon getTaxon() {
        return taxon;
    }

    /**
     * One occurrence: "+" when it is outside the count, then its abundance, then its plain total.
     * Several: the sum of derived counts under the scheme, e.g. 4 and a derived 10 give "14". Null
     * when there is nothing to show.
     */
    public String getTotalStringValue() {
        if (occs == null || occs.isEmpty()) {
            return null;
        }
        if (occs.size() == 1) {
            TaxonOcc o = occs.get(0);
            if (o.isOutsideCount()) {
                return "+";
            }
            if (o.getSubAbund() != null && !o.getSubAbund().isEmpty()) {
                return o.getSubAbund();
            }
            return Integer.toString(o.getTotalCount());
        }
        //for multiple taxa we need to consider if each one has derived values
        int total = 0;
        for (TaxonOcc o : occs) {
            total += o.getDerivedCount(abundanceScheme);
        }
        return Integer.toString(total);
    }
}
