/*
 * Edits one surface of a scheme: its name, type, magnitude, age and confidence. The constructor
 * fills the form from the surface and disables OK, with the denial reason as a tooltip, when the
 * scheme cannot be written. OK parses the age and refuses an empty name or a name and type already
 * used by another surface. It then builds a copy of the surface with the new values and passes it
 * to scheme.updateSurface; no commit is made here.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import rensaza.uiutil.FormLayout;

import model2_1.AgeConfidence;
import model2_1.IGDScheme;
import model2_1.Surface;

/**
 * Edits a surface of a sequence scheme, opened from a scheme chart: its name, type, magnitude (of
 * a maximum flooding surface), age and age confidence. OK stores the change in the scheme (not
 * committed; the caller commits).
 */
public class DialogSurface extends SBDialog {

    private final Surface surface;
    private final IGDScheme scheme;

    public DialogSurface(Frame parent, boolean modal, Surface surface, IGDScheme scheme) {
        super(parent, modal);
        this.surface = surface;
        this.scheme = scheme;
        initComponents();
        setTitle("Surface : " + surface.toString(true) + " : " + scheme);
        jTextFieldName.setText(surface.getName());
        jComboBoxType.setSelectedItem(surface.getType());
        // The stored number is mapped back to a combo item, mirroring OK, where the blank item is
        // stored as 0.
        jComboBoxMagnitude.setSelectedItem(Surface.Magnitude.getMagnitude(surface.getMagnitude()));
        // String concatenation uses Java's default double format, so 23.5 shows as "23.5" and 5
        // shows as "5.0".
        jTextFieldAge.setText("" + surface.getAge());
        jComboBoxConfidence.setSelectedItem(surface.getConfidence());
        // If the permission check fails with an error, the error is reported but OK is left
        // enabled.
        try {
            if (!scheme.canWrite(scheme.getDatabase(), null)) {
                jButtonOK.setEnabled(false);
                jButtonOK.setToolTipText(scheme.getDeniedReason(scheme.getDatabase(), "scheme", false));
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, scheme.getDatabase());
        }
        getRootPane().setDefaultButton(jButtonOK);
    }

    private void initComponents() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        jTextFieldName = new JTextField(20);
        jComboBoxType = new JComboBox<>(Surface.SurfaceType.values());
        jComboBoxMagnitude = new JComboBox<>();
        // This blank first item stands for no magnitude and is saved as 0.
        jComboBoxMagnitude.addItem(null);
        for (Surface.Magnitude m : Surface.Magnitude.values()) {
            jComboBoxMagnitude.addItem(m);
        }
        jTextFieldAge = new JTextField(8);
        jComboBoxConfidence = new JComboBox<>(AgeConfidence.values());
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");
        jButtonOK.addActionListener(this::jButtonOKActionPerformed);
        jButtonCancel.addActionListener(e -> dispose());
        FormLayout.layout(getContentPane(), new Component[][]{
            {new JLabel("Name:"), jTextFieldName},
            {new JLabel("Type:"), jComboBoxType},
            {new JLabel("Magnitude:"), jComboBoxMagnitude},
            {new JLabel("Age (Ma):"), jTextFieldAge},
            {new JLabel("Confidence:"), jComboBoxConfidence}}, jButtonOK, jButtonCancel);
        pack();
    }

    private void jButtonOKActionPerformed(ActionEvent evt) {
        String name = jTextFieldName.getText().trim();
        Surface.SurfaceType type = (Surface.SurfaceType) jComboBoxType.getSelectedItem();
        double age;
        try {
            // The age must parse as a plain Java number: "12,5" fails and leaves the dialog open.
            age = Double.parseDouble(jTextFieldAge.getText().trim());
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, "Enter the age in Ma", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The lookup runs before the empty-name test, but its result is only used when the name is
        // non-empty.
        Surface other = scheme.getSurface(name, type);
        // A match carrying the same surface ID is the surface being edited, so keeping its own
        // name and type is allowed.
        if (name.isEmpty() || (other != null && other.getSurfaceID() != surface.getSurfaceID())) {
            JOptionPane.showMessageDialog(this, name.isEmpty() ? "Enter a name"
                    : "The scheme already has a surface '" + name + "' of that type", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        Surface.Magnitude mag = (Surface.Magnitude) jComboBoxMagnitude.getSelectedItem();
        try {
            // Starting from a copy of the surface keeps every field the form does not show.
            Surface.Builder b = Surface.Builder.copyOf(scheme.getDatabase(), surface).name(name).type(type).age(age)
                    .magnitude(mag != null ? mag.getValue() : 0).confidence((AgeConfidence) jComboBoxConfidence.getSelectedItem());
            scheme.updateSurface(b);
            setOK();
        } catch (SQLException sql) {
            // Rolls back whatever the failed update had written before the error is shown.
            scheme.getDatabase().doRollback();
            FrameRensaza.showStackError("SQL Error", sql, scheme.getDatabase());
        }
    }

    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JComboBox<AgeConfidence> jComboBoxConfidence;
    private JComboBox<Surface.Magnitude> jComboBoxMagnitude;
    private JComboBox<Surface.SurfaceType> jComboBoxType;
    private JTextField jTextFieldAge;
    private JTextField jTextFieldName;
}
