package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

import rensaza.uiutil.FormLayout;

import model2_1.IGDInterval;
import model2_1.InterpHdr;
import model2_1.Project;
import model2_1.SBdb;

/**
 * Chooses the interpretation to open in the schemes window: the type of intervals, the
 * interpretation version and the wells, either those of a project or (no project) wells chosen
 * next by hand. The choice is read from igdType, interpID and project after OK.
 */
public class DialogIGD extends SBDialog {

    /** Interval types that are zones of a scheme. */
    private static final int[] IGD_TYPES = {3, 2, 4, 10, 26};
    /**
     * Placeholder at the head of the project list; any selection that is not a Project means wells
     * are chosen by hand.
     */
    private static final String SELECT_WELLS = "<select wells>";

    int igdType;
    int interpID;
    /** The project whose wells are opened, or null to select wells. */
    Project project;

    private final DefaultComboBoxModel<Object> projectModel = new DefaultComboBoxModel<>();

    public DialogIGD(Frame parent, boolean modal, SBdb db) throws SQLException {
        super(parent, modal);
        initComponents();
        setTitle("Open Interpretation");
        for (int type : IGD_TYPES) {
            jComboBoxType.addItem(IGDInterval.getIGDName(type));
        }
        List<InterpHdr> interps = db.getInterps();
        // Sorted into InterpHdr's natural order before filling the combo.
        Collections.sort(interps);
        for (InterpHdr hdr : interps) {
            jComboBoxInterp.addItem(hdr);
        }
        // Added first, so the empty DefaultComboBoxModel selects it and "select wells" is the
        // default.
        projectModel.addElement(SELECT_WELLS);
        db.loadProjectCombo(projectModel, false);
        getRootPane().setDefaultButton(jButtonOK);
    }

    private void initComponents() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        jComboBoxType = new JComboBox<>();
        jComboBoxInterp = new JComboBox<>();
        jComboBoxProject = new JComboBox<>(projectModel);
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");
        jButtonOK.addActionListener(e -> {
            // With no versions there is no selection, so OK warns and stays open.
            if (jComboBoxInterp.getSelectedItem() == null) {
                javax.swing.JOptionPane.showMessageDialog(this, "Select a version", getTitle(),
                        javax.swing.JOptionPane.WARNING_MESSAGE);
                return;
            }
            // The type combo was filled in IGD_TYPES order, so its index is an index into
            // IGD_TYPES.
            igdType = IGD_TYPES[jComboBoxType.getSelectedIndex()];
            interpID = ((InterpHdr) jComboBoxInterp.getSelectedItem()).getInterpID();
            project = jComboBoxProject.getSelectedItem() instanceof Project ? (Project) jComboBoxProject.getSelectedItem() : null;
            setOK();
        });
        jButtonCancel.addActionListener(e -> dispose());
        FormLayout.layout(getContentPane(), new Component[][]{
            {new JLabel("Interpretation:"), jComboBoxType},
            {new JLabel("Version:"), jComboBoxInterp},
            {new JLabel("Wells of project:"), jComboBoxProject}}, jButtonOK, jButtonCancel);
        pack();
    }

    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JComboBox<InterpHdr> jComboBoxInterp;
    private JComboBox<Object> jComboBoxProject;
    private JComboBox<String> jComboBoxType;
}
