/*
 * Collects the distinct genus categories of the given taxa, in first-seen order, and counts how
 * many taxa use each one. Each category is offered a database category with the same mnemonic as
 * its first host choice. The combo lists a blank entry plus the database categories, limited to
 * the discipline when one is given. On OK, each matched host category is filled into the
 * workspace, and every taxon whose genus had the donor category is moved to the workspace copy of
 * the host.
 */
package rensaza;

import java.awt.Dialog;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import model2_1.Category;
import model2_1.SBdb;
import model2_1.Taxon;
import model2_1.api.Discipline;

/**
 * Matches the categories of a list of workspace taxa to database categories (of the discipline,
 * when given): each donor category with its number of taxa, and the host category chosen (found
 * by mnemonic to begin with). OK gives the taxa the host categories chosen.
 */
public class DialogMatchCategories extends DialogMatch {

    private final TableModelMatchCategories model = new TableModelMatchCategories();
    private final SBdb ws;
    private final SBdb db;
    private final List<Taxon> taxa;

    public DialogMatchCategories(Dialog parent, boolean modal, SBdb ws, SBdb db, List<Taxon> taxa, Discipline disc) throws SQLException {
        super(parent, modal, false);
        this.ws = ws;
        this.db = db;
        this.taxa = taxa;
        model.db = db;
        List<Category> donors = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        // Taxa whose genus has no category are skipped; for example, categories A, B, A, null give
        // donors [A, B] and counts [2, 1].
        for (Taxon taxon : taxa) {
            Category cat = taxon.getGenus().getCategory();
            int i = donors.indexOf(cat);
            if (i < 0 && cat != null) {
                donors.add(cat);
                counts.add(1);
            } else if (cat != null) {
                counts.set(i, counts.get(i) + 1);
            }
        }
        model.setSize(donors.size());
        for (int i = 0; i < donors.size(); i++) {
            model.donorCat[i] = donors.get(i);
            model.occs[i] = counts.get(i);
            // The host is null when the database has no category with the donor's mnemonic, which
            // leaves that row unmatched.
            model.hostCat[i] = db.getCategory(donors.get(i).getMnem());
        }
        // The blank first entry lets a row be set back to no host.
        model.categoryComboBox.addItem("");
        for (Category cat : db.getCategoryList()) {
            if (disc == null || cat.getDisc() == disc) {
                model.categoryComboBox.addItem(cat.getMnem());
            }
        }
        init(model, "Match Categories", null, null, null, null, null, null, null, null, null);
        model.setupTable(jTableMatch);
    }

    @Override
    void OK() {
        // Stops an open cell edit so that the host chosen last is written to the model before the
        // rows are read.
        if (jTableMatch.isEditing()) {
            jTableMatch.getCellEditor().stopCellEditing();
        }
        try {
            for (int i = 0; i < model.getRowCount(); i++) {
                Category host = model.hostCat[i];
                // In a wizard an unmatched row stops OK with a warning, but rows before it have
                // already been applied; outside a wizard the row is just skipped.
                if (host == null) {
                    if (inWizard) {
                        JOptionPane.showMessageDialog(this, "You must match all categories.", getTitle(), JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                    continue;
                }
                ws.fillCategory(db, host);
                // Taxa are given the workspace category with the host's mnemonic, looked up after
                // fillCategory, rather than the database object itself.
                Category wsCat = ws.getCategory(host.getMnem());
                for (Taxon taxon : taxa) {
                    // The donor is compared by identity, so only taxa holding that same category
                    // object are moved.
                    if (taxon.getGenus().getCategory() == model.donorCat[i]) {
                        taxon.getGenus().setCategory(wsCat);
                    }
                }
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
            return;
        }
        setOK();
    }
}
