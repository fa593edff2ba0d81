/*
 * Records taxon occurrences for the current well and sample detail in three ways: per-size
 * quantitative counts, a semi-quantitative abundance entry, and plain presence outside the count.
 * Each public method looks for an existing occurrence with getFss, keyed by taxon, reworked flag
 * and '?' or 'P'. It then either builds a new TaxonOcc or changes the found one. A change is
 * posted as an undoable edit to the shared UndoableEditSupport, then the database is committed and
 * the sample detail's observers are notified, in that order.
 */
package rensaza.overlay;

import java.sql.SQLException;

import javax.swing.undo.UndoableEditSupport;

import model2_1.AbnScheme;
import model2_1.SBdb;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.Well;

import util.SBException;

/**
 * This class is used for incrementing, setting and removing taxon counts from
 * the database. The 3 main categories are quant counts, semi-quant, and outside
 * the count (taxon observations).
 */
public class TaxonCountManager {

    private Well well;

    private Smpdtl smpdtl;
    private final SBdb db;

    /**
     * Listeners registered through getUndoSupport receive every edit posted by the count methods.
     */
    private UndoableEditSupport undoSupport = new UndoableEditSupport();

    public TaxonCountManager(SBdb db, Well w, Smpdtl d) {
        this.db = db;

        this.well = w;
        this.smpdtl = d;
    }

    public UndoableEditSupport getUndoSupport() {
        return undoSupport;
    }

    /**
     * Comparison is by reference, so the net effect is that both fields take the given objects.
     */
    public void setSmpdtl(Well w, Smpdtl d) {
        if (w != well) {
            this.well = w;
        }
        if (d != smpdtl) {
            this.smpdtl = d;
        }
    }

    public void addQuantitativeCount(Taxon taxon, SizeFactor factor, int amount, boolean isReworked, boolean isQuestionable, boolean isMarker, boolean isCaved) throws SBException, SQLException {
        //Look for this occurance
        TaxonOcc occ = this.smpdtl.getFss(taxon, isReworked, (isQuestionable ? '?' : 'P'), 0);
        // With no occurrence, a negative amount is ignored, while zero or a positive amount
        // inserts one; zero inserts an occurrence whose counts are all zero.
        if (occ == null) {
            if (amount < 0) {
                return; //nothing to remove
            }
            insertOccurrence(taxon, factor, amount, isReworked, isQuestionable, isMarker, isCaved);
        } else {
            // Clamps an oversized removal: with a medium count of 3 and an amount of -5, the
            // amount becomes -3 and the count ends at 0.
            if (this.getSizeCount(occ, factor) + amount < 0) { //This must be an excess removal, so remove all of the observations
                amount = (-1 * this.getSizeCount(occ, factor));
            }
            // Reached when the amount was zero from the start, or the clamp made it zero.
            if (amount == 0) {
                return; //no change
            }
            //Increment/decrement the counts in the occurance
            incrementCount(occ, factor, amount);
        }
    }

    private void incrementCount(TaxonOcc occ, SizeFactor factor, int amount) throws SQLException, SBException {
        // The size is passed as the number from getSizeFactorNumber, not as the enum.
        undoSupport.postEdit(smpdtl.incrementOcc(well.getWellID(), smpdtl.getSample().getSampID(), occ, this.getSizeFactorNumber(factor), amount, true));
        db.commit();
        smpdtl.notifyObservers();
    }

    private void insertOccurrence(Taxon taxon, SizeFactor factor, int amount, boolean isReworked, boolean isQuestionable, boolean isMarker, boolean isCaved) throws SBException, SQLException {
        // Only the count matching the factor gets the amount: FINE with 4 gives coarse 0, medium
        // 0, fine 4.
        undoSupport.postEdit(smpdtl.insertOccurrence(new TaxonOcc.Builder(db, taxon, isReworked,
                isQuestionable, 0).marker(isMarker).caved(isCaved).count(
                factor == SizeFactor.COARSE ? amount : 0, //coarse
                factor == SizeFactor.MEDIUM ? amount : 0, //medium
                factor == SizeFactor.FINE ? amount : 0), well.getWellID())); //fine
        db.commit();
        smpdtl.notifyObservers();
    }

    /**
     * Sets the semi-quantitative abundance of the taxon for the current well
     * and sample, adding the occurrence if it does not exist yet.
     */
    public void setSemiQuantCount(Taxon taxon, boolean isReworked, boolean isQuestionable, boolean isMarker, boolean isCaved, String abundanceEntry) throws SQLException, SBException {
        // Nothing is written without a sample detail or when the well is not writable for this
        // database.
        if (smpdtl == null || !well.canWrite(db, null)) {
            return;
        }
        TaxonOcc occ = this.smpdtl.getFss(taxon, isReworked, (isQuestionable ? '?' : 'P'), 0);
        // The abundance scheme comes from the sample header, and without one nothing is written;
        // the scheme is used only for this check.
        AbnScheme scheme = db.getAbnScheme(smpdtl.getHeader().getAbnSchID(), false);
        if (scheme == null) {
            return;
        }
        if (occ != null) {
            //taxon has quant counts so do not allow subjective
            if (occ.getTotalCount() > 0) {
                return;
            }
            undoSupport.postEdit(smpdtl.setSubjAbund(well.getWellID(), occ, abundanceEntry));
        } else {
            undoSupport.postEdit(smpdtl.insertOccurrence(new TaxonOcc.Builder(db, taxon, isReworked, isQuestionable, 0).subjAbund(abundanceEntry)
                    .marker(isMarker).caved(isCaved), well.getWellID()));
        }
        db.commit();
        smpdtl.notifyObservers();
    }

    /**
     * Any factor other than FINE or COARSE reads the medium count.
     */
    private int getSizeCount(TaxonOcc occ, SizeFactor factor) {
        if (factor == SizeFactor.FINE) {
            return occ.getFine();
        } else if (factor == SizeFactor.COARSE) {
            return occ.getCoarse();
        } else {
            return occ.getMedium();
        }

    }

    /**
     * Maps the size to the number incrementOcc expects: fine 3, medium 2, and anything else, such
     * as coarse, 1.
     */
    private int getSizeFactorNumber(SizeFactor factor) {
        if (factor == SizeFactor.FINE) {
            return 3;
        } else if (factor == SizeFactor.MEDIUM) {
            return 2;
        } else {
            return 1;
        }
    }

    public void addOutsideTheCountOcc(Taxon t, boolean reworked, boolean questionable, boolean mkr, boolean caved) throws SBException, SQLException {
        if (smpdtl == null) {
            return;
        }
        //Look for this occurance
        TaxonOcc occ = this.smpdtl.getFss(t, reworked, questionable ? '?' : 'P', 0);

        // Only presence is recorded; an existing occurrence is left as it is, although the commit
        // and notification still run.
        if (occ == null) {
            undoSupport.postEdit(this.smpdtl.insertOccurrence(new TaxonOcc.Builder(db, t, reworked,
                    questionable, 0).marker(mkr).caved(caved), well.getWellID()));
        }
        db.commit();
        smpdtl.notifyObservers();
    }

}
