package rensaza;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import model2_1.SBdb;

/**
 * Parameters for reading a BugWare file: those of DialogImportAnalyses, and which of the file's
 * comments, primary events (read as tops, bases or shows: eventType 'T', 'B' or 'S'), sample
 * lithology and semi-quantitative abundances to read, and whether sample depths are their tops.
 */
public class DialogBugWareReader extends DialogImportAnalyses {

    boolean useBioStratComments;
    boolean usePrimaryEvents;
    /**
     * 'T' holds until OK reads the combo box.
     */
    char eventType = 'T';
    boolean useSampleLithology;
    boolean ignoreSemiQuant;
    boolean useSampleTops;

    private final JCheckBox jCheckBoxComments = new JCheckBox("Read biostratigraphic comments", true);
    private final JCheckBox jCheckBoxEvents = new JCheckBox("Read primary events as:", true);
    private final JComboBox jComboBoxEventType = new JComboBox(new String[]{"Tops", "Bases", "Shows"});
    private final JCheckBox jCheckBoxLithology = new JCheckBox("Read sample lithology", true);
    private final JCheckBox jCheckBoxSemiQuant = new JCheckBox("Ignore semi-quantitative abundances");
    private final JCheckBox jCheckBoxTops = new JCheckBox("Sample depths are sample tops");

    public DialogBugWareReader(Frame parent, boolean modal, SBdb db, String fileName) {
        super(parent, modal, db, "BugWare File - " + new File(fileName).getName());
        // The starting value comes from the database's own sample-top setting.
        jCheckBoxTops.setSelected(db.useSampleTops());
        JPanel jPanelEvents = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        jPanelEvents.add(jCheckBoxEvents);
        jPanelEvents.add(jComboBoxEventType);
        // These controls are laid out by the parent dialog along with its own fields.
        initComponents(jCheckBoxComments, jPanelEvents, jCheckBoxLithology, jCheckBoxSemiQuant, jCheckBoxTops);
    }

    @Override
    void OK() {
        useBioStratComments = jCheckBoxComments.isSelected();
        usePrimaryEvents = jCheckBoxEvents.isSelected();
        // The combo index maps into "TBS": Tops → 'T', Bases → 'B', Shows → 'S'. The combo entries
        // must stay in this order.
        eventType = "TBS".charAt(jComboBoxEventType.getSelectedIndex());
        useSampleLithology = jCheckBoxLithology.isSelected();
        ignoreSemiQuant = jCheckBoxSemiQuant.isSelected();
        useSampleTops = jCheckBoxTops.isSelected();
        // The fields are set before super.OK(), so they are filled in by the time the parent's OK
        // handling runs.
        super.OK();
    }
}
