/*
 * Editable combo cell editor for a chart scale whose choices and input check depend on the scale
 * type. setScale must run before editing. It refills the list only when the type changes, then
 * selects the current scale as a string, adding that string if it is absent. getCellEditorValue
 * parses the selected text back to a float, truncating it for non-age types, and returns the
 * previous scale if parsing fails.
 */
package rensaza.table;

import java.sql.SQLException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import ixtenix.core.BlockProperties;
import ixtenix.core.SchemeBlock;

import model2_1.SBdb;

import util.AgeFormat;
import util.SbugsInputVerifier;

public class ScaleEditor extends ComboEditor {

    /**
     * Depth-like scale types use depthVerifier; AGE uses ageVerifier, whose bounds are divided by
     * the MA multiplier.
     */
    private final SbugsInputVerifier depthVerifier = new SbugsInputVerifier(1f, 100000f, 2000f);
    private final SbugsInputVerifier ageVerifier = new SbugsInputVerifier((float) (0.1f / AgeFormat.MA.getMultiplier()), (float) (1000f / AgeFormat.MA.getMultiplier()), 5);
    private float scale;
    private BlockProperties.ScaleType scaleType;

    public ScaleEditor(JComboBox combo) {
        super(combo);
        combo.setEditable(true);
    }

    public void setScale(float scale, SBdb sbdb, BlockProperties.ScaleType scaleType) throws SQLException {
        JComboBox combo = (JComboBox) editorComponent;
        this.scale = scale;
        // scaleType starts null, so the first call always fills the list; later calls with the
        // same type keep the list as it is.
        if (this.scaleType != scaleType) {

            switch (scaleType) {
                case MD:
                case TVD:
                case SUBSIDENCE:
                case TWT:
                    ((DefaultComboBoxModel) combo.getModel()).removeAllElements();
                    sbdb.getChartScales((DefaultComboBoxModel) combo.getModel());
                    ((JComboBox) editorComponent).setInputVerifier(depthVerifier);
                    break;
                case AGE:
                    SchemeBlock.fillScaleCombo((DefaultComboBoxModel) combo.getModel());
                    ((JComboBox) editorComponent).setInputVerifier(ageVerifier);
                    break;

            }
            // Remembered only after the refill, so a repeated call with the same type skips the
            // database query.
            this.scaleType = scaleType;
        }
        DefaultComboBoxModel model = (DefaultComboBoxModel) ((JComboBox) editorComponent).getModel();

        final String sScale;
        // AGE keeps the decimal form, so 2.5 becomes "2.5". Other types truncate through the int
        // cast, so 2000.7 becomes "2000".
        switch (scaleType) {
            case AGE:
                sScale = Float.toString(scale);
                break;
            default:
                sScale = Integer.toString((int) scale);
        }
        // getIndexOf compares by equals, so "2000" and "2000.0" are different entries. Adding the
        // exact string guarantees that setSelectedItem has a matching item.
        if (model.getIndexOf(sScale) < 0) {
            model.addElement(sScale);
        }
        model.setSelectedItem(sScale);

    }

    @Override
    public Object getCellEditorValue() {
        JComboBox combo = (JComboBox) editorComponent;
        Object o = combo.getSelectedItem();
        try {
            // For a non-age type, "1500.9" is stored as 1500.0. Unparsable text such as "abc"
            // prints a message, and the last good scale is returned.
            float s = Float.parseFloat(o.toString());
            if (scaleType != BlockProperties.ScaleType.AGE) {
                s = (int) s;
            }
            scale = s;
        } catch (NumberFormatException e) {
            System.out.println(e.getMessage() + " in ScaleEditor");
        }
        return scale;
    }
}
