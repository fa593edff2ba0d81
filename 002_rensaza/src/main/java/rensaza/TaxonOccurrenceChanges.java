package rensaza;

import java.util.ArrayList;
import java.util.List;

import model2_1.TaxonOcc;
import model2_1.TaxonOccCountUpdate;

/* A container for the specific actions that will be applied to a Fossil Spreadsheet 
 * to update the database records in the wells sheet.
 */
public class TaxonOccurrenceChanges {

    private final List<TaxonOcc> deletions = new ArrayList<>();
    private final List<TaxonOccCountUpdate> updates = new ArrayList<>();
    private final List<TaxonOcc.Builder> additions = new ArrayList<>();

    public void addDeletion(TaxonOcc occurrenceToDelete) {
        this.deletions.add(occurrenceToDelete);
    }

    public void addUpdate(TaxonOccCountUpdate update) {
        this.updates.add(update);
    }
    
    public void addAddition(TaxonOcc.Builder occurrenceToAdd) {
        this.additions.add(occurrenceToAdd);
    }

    public List<TaxonOcc> getDeletions() {
        return deletions;
    }

    public List<TaxonOccCountUpdate> getCountUpdates() {
        return updates;
    }
    
    public List<TaxonOcc.Builder> getAdditions() {
        return additions;
    }
}
