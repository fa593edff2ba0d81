package rensaza.model2.igdscheme;

import java.awt.Dialog;

/**
 * Asks how surfaces are created from the unit boundaries of a sequence scheme: at the top or the
 * base of each unit, as sequence boundaries or maximum flooding surfaces, each named after the
 * unit. selection stays null when cancelled.
 */
public class DialogSurfaceOption2 extends DialogSurfaceOption {

    public enum SURFACEGEN {
        SBTOP, MFSTOP, SB, MFS
    }

    /** The chosen way, or null. */
    public SURFACEGEN selection = null;

    /** @param depositional a depositional sequence scheme is bounded by sequence boundaries, a genetic one by flooding surfaces */
    public DialogSurfaceOption2(Dialog parent, boolean modal, boolean depositional) {
        super(parent, modal, "Create Surfaces from Units", "Create:", new String[]{
            "Sequence boundaries at the tops of the units", "Maximum flooding surfaces at the tops of the units",
            "Sequence boundaries at the bases of the units", "Maximum flooding surfaces at the bases of the units"},
                depositional ? 0 : 1);
    }

    @Override
    void choose(int option) {
        selection = SURFACEGEN.values()[option];
    }
}
