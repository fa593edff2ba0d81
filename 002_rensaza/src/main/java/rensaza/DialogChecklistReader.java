package rensaza;

import java.awt.Frame;
import java.io.File;

import javax.swing.JCheckBox;

import model2_1.SBdb;

/**
 * Parameters for reading a checklist file: those of DialogImportAnalyses, and whether sample
 * depths are their tops.
 */
public class DialogChecklistReader extends DialogImportAnalyses {

    boolean useSampleTops;
    private final JCheckBox jCheckBoxTops = new JCheckBox("Sample depths are sample tops");

    public DialogChecklistReader(Frame parent, boolean modal, SBdb db, String fileName) {
        super(parent, modal, db, "Checklist File - " + new File(fileName).getName());
        // The checkbox starts from the database's own setting.
        jCheckBoxTops.setSelected(db.useSampleTops());
        initComponents(jCheckBoxTops);
    }

    @Override
    void OK() {
        // Read before super.OK() so the field is set when the base class finishes.
        useSampleTops = jCheckBoxTops.isSelected();
        super.OK();
    }
}
