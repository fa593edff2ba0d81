package rensaza.model2.igdscheme;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import rensaza.DialogList;

import model2_1.IGDScheme;

/**
 * Lists the informal terms of a scheme's well intervals that are not linked to a unit, with how
 * often each is used; the terms chosen with OK (selection, null when cancelled) are added to the
 * scheme as new units.
 */
public class DialogUnlinked extends DialogList {

    /** The terms chosen, or null. */
    public List<IGDScheme.UnlinkedInterval> selection = null;

    public DialogUnlinked(Window parent, boolean modal, IGDScheme scheme, List<IGDScheme.UnlinkedInterval> list) {
        super(parent, modal, "Unlinked informal terms : " + scheme + " - select terms to add as units", scheme.getDatabase(),
                list, true, true);
    }

    @Override
    protected void setOK() {
        selection = new ArrayList<>();
        for (Object o : selected) {
            selection.add((IGDScheme.UnlinkedInterval) o);
        }
        super.setOK();
    }
}
