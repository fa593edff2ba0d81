/*
 * Shows a well's header as a form of text fields and two combos, for type and depth units. Depths
 * are entered in the chosen units and stored in metres. When the type or units change, reshow
 * converts the depths already typed, using shownType and shownUnits to know which units they are
 * in. OK parses every value before it writes anything. It then either writes each value into the
 * existing database header, or for a new or workspace well reuses the database well of the same
 * code or builds and adds a new one, and commits. Bad numbers or dates show a message and keep the
 * dialog open; database errors roll back.
 */
package rensaza;

import java.awt.Window;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;

import model2_1.SBdb;
import model2_1.Well;
import model2_1.WellHeader;
import model2_1.WsWell;

import util.DepthUtils;
import util.SB;
import util.SBException;

/**
 * Adds a database well (well null), edits a database well's header, or (for a workspace well)
 * adds the database well it stands for: the database's well of the same code when the user takes
 * it, else a new well of the header entered. After OK (isOK) well is the database well, stored
 * and committed.
 */
public class DialogWell extends SBDialog {

    /**
     * Stays false after Cancel, after declining an existing well, or after any error.
     */
    boolean isOK = false;
    /**
     * Starts as the well passed in; after OK it is the database well, which may be an existing one
     * or a new one.
     */
    Well well;
    private final SBdb db;
    private final JTextField jTextFieldName = new JTextField(25);
    private final JTextField jTextFieldCode = new JTextField(15);
    private final JTextField jTextFieldOper = new JTextField(25);
    private final JTextField jTextFieldOCS = new JTextField(15);
    private final JTextField jTextFieldSpud = new JTextField(10);
    private final JTextField jTextFieldComp = new JTextField(10);
    private final JTextField jTextFieldCountry = new JTextField(25);
    private final JTextField jTextFieldCounty = new JTextField(25);
    private final JTextField jTextFieldField = new JTextField(25);
    private final JTextField jTextFieldGeoDatum = new JTextField(15);
    private final JTextField jTextFieldLat = new JTextField(10);
    private final JTextField jTextFieldLong = new JTextField(10);
    private final JTextField jTextFieldGridX = new JTextField(10);
    private final JTextField jTextFieldGridY = new JTextField(10);
    /**
     * Index 0 stands for type 'W' and index 1 for 'O', the mapping OK and reshow both use.
     */
    private final JComboBox jComboBoxType = new JComboBox(new String[]{"Well", "Outcrop"});
    /**
     * Index 0 stands for 'M' and index 1 for 'F'.
     */
    private final JComboBox jComboBoxUnits = new JComboBox(new String[]{"Metres", "Feet"});
    private final JTextField jTextFieldRTE = new JTextField(10);
    private final JTextField jTextFieldSL = new JTextField(10);
    private final JTextField jTextFieldSB = new JTextField(10);
    private final JTextField jTextFieldKicko = new JTextField(10);
    private final JTextField jTextFieldTD = new JTextField(10);
    /** The type and units the depth fields show. */
    private char shownType = 'W', shownUnits = 'M';

    public DialogWell(Window parent, boolean modal, SBdb db, Well well) throws SQLException {
        super(parent, modal);
        this.db = db;
        this.well = well;
        // A workspace well is also titled as an add, because OK adds or picks a database well for
        // it.
        setTitle(well == null || well instanceof WsWell ? "Add Well" : "Edit Well");
        if (well != null) {
            WellHeader h = well.getHeader();
            jTextFieldName.setText(well.getWellName());
            jTextFieldCode.setText(well.getWellCode());
            // A database well's code is fixed. Workspace wells, and new wells, which never reach
            // this line, keep the code editable.
            jTextFieldCode.setEditable(well instanceof WsWell);
            jTextFieldOper.setText(h.getOper());
            jTextFieldOCS.setText(h.getOCS());
            // The same SB.df formats the date here and parses it on OK, so an unchanged date
            // survives the round trip. A missing date shows empty.
            jTextFieldSpud.setText(h.getSpud() == null ? "" : SB.df.format(h.getSpud()));
            jTextFieldComp.setText(h.getComp() == null ? "" : SB.df.format(h.getComp()));
            jTextFieldCountry.setText(h.getCountry());
            jTextFieldCounty.setText(h.getCounty());
            jTextFieldField.setText(h.getField());
            jTextFieldGeoDatum.setText(h.getGeoDatum());
            jTextFieldLat.setText(h.getLatString(true));
            jTextFieldLong.setText(h.getLongString(true));
            jTextFieldGridX.setText(String.valueOf(h.getGridX()));
            jTextFieldGridY.setText(String.valueOf(h.getGridY()));
            // Any type other than 'O' selects the well entry.
            jComboBoxType.setSelectedIndex(h.getType() == 'O' ? 1 : 0);
            jComboBoxUnits.setSelectedIndex(h.getWellUnits() == 'F' ? 1 : 0);
            // Depths and elevations are shown in the well's units, as the header is everywhere else.
            jTextFieldRTE.setText(SB.getDepthString(h.getRTE(), h.getWellUnits(), 2, h.getType()));
            jTextFieldSL.setText(SB.getDepthString(h.getSL(), h.getWellUnits(), 2, h.getType()));
            jTextFieldSB.setText(SB.getDepthString(h.getSB(), h.getWellUnits(), 2, h.getType()));
            jTextFieldKicko.setText(SB.getDepthString(h.getKicko(), h.getWellUnits(), 2, h.getType()));
            jTextFieldTD.setText(SB.getDepthString(h.getTD(), h.getWellUnits(), 2, h.getType()));
            // Records which units the depth fields hold, so the first reshow converts from the
            // right units.
            shownType = h.getType();
            shownUnits = h.getWellUnits();
        }
        // Runs last, so the combo listeners are added only after the setSelectedIndex calls above.
        // Filling the combos therefore fires no reshow.
        initComponents();
    }

    private void initComponents() {
        // Parallel to fields: entry i labels field i, with 21 of each. A new row needs an entry in
        // both arrays at the same index.
        String[] labels = {"Name:", "Code:", "Operator:", "OCS number:", "Type:", "Spud (dd-MMM-yyyy):", "Completed (dd-MMM-yyyy):", "Country:",
            "County:", "Field:", "Geodetic datum:", "Latitude (decimal, N+):", "Longitude (decimal, E+):", "Grid X:", "Grid Y:",
            "Depth units:", "Rotary table elevation:", "Rig elevation:", "Sea bed:", "Kick-off depth:", "TD:"};
        JComponent[] fields = {jTextFieldName, jTextFieldCode, jTextFieldOper, jTextFieldOCS, jComboBoxType, jTextFieldSpud,
            jTextFieldComp, jTextFieldCountry, jTextFieldCounty, jTextFieldField, jTextFieldGeoDatum, jTextFieldLat, jTextFieldLong,
            jTextFieldGridX, jTextFieldGridY, jComboBoxUnits, jTextFieldRTE, jTextFieldSL, jTextFieldSB, jTextFieldKicko, jTextFieldTD};
        JButton jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(e -> OK());
        // Both combos reconvert the typed depths whenever their selection changes.
        jComboBoxType.addActionListener(e -> reshow());
        jComboBoxUnits.addActionListener(e -> reshow());
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(e -> dispose());
        getRootPane().setDefaultButton(jButtonOK);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutocreateGaps(true);
        layout.setAutocreateContainerGaps(true);
        GroupLayout.ParallelGroup labelGroup = layout.createParallelGroup(GroupLayout.LEADING);
        GroupLayout.ParallelGroup fieldGroup = layout.createParallelGroup(GroupLayout.LEADING);
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
        // Each row puts a label and its field on one baseline. The labels share one column and the
        // fields another.
        for (int i = 0; i < labels.length; i++) {
            JLabel label = new JLabel(labels[i]);
            labelGroup.add(label);
            fieldGroup.add(fields[i]);
            vertical.add(layout.createParallelGroup(GroupLayout.BASELINE).add(label).add(fields[i]));
        }
        vertical.add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButtonOK).add(jButtonCancel));
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup().add(labelGroup).add(fieldGroup))
                .add(GroupLayout.TRAILING, layout.createSequentialGroup().add(jButtonOK).add(jButtonCancel)));
        layout.setVerticalGroup(vertical);
        pack();
    }

    /**
     * Only name and code are required. Every other field may be empty, giving null for dates and
     * latitude/longitude and 0 for grid values and depths.
     */
    private void OK() {
        String name = jTextFieldName.getText().trim(), code = jTextFieldCode.getText().trim();
        if (name.isEmpty() || code.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Enter the well's name and code", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Read from the combos now, not from shownType/shownUnits; after any reshow the two agree.
        char type = jComboBoxType.getSelectedIndex() == 1 ? 'O' : 'W';
        char units = jComboBoxUnits.getSelectedIndex() == 1 ? 'F' : 'M';
        try {
            // Every parse happens before the first header write, so a bad date or number leaves
            // the well untouched.
            Date spud = jTextFieldSpud.getText().trim().isEmpty() ? null : SB.df.parse(jTextFieldSpud.getText().trim());
            Date comp = jTextFieldComp.getText().trim().isEmpty() ? null : SB.df.parse(jTextFieldComp.getText().trim());
            Double lat = number(jTextFieldLat), lon = number(jTextFieldLong);
            double gridX = value(jTextFieldGridX), gridY = value(jTextFieldGridY);
            // Typed in the units chosen, stored in metres.
            double rte = DepthUtils.convToM(value(jTextFieldRTE), units, type);
            double sl = DepthUtils.convToM(value(jTextFieldSL), units, type);
            double sb = DepthUtils.convToM(value(jTextFieldSB), units, type);
            double kicko = DepthUtils.convToM(value(jTextFieldKicko), units, type);
            double td = DepthUtils.convToM(value(jTextFieldTD), units, type);
            // An existing database well is edited field by field, and each setter is given db.
            if (well != null && !(well instanceof WsWell)) {
                WellHeader h = well.getHeader();
                h.setWellName(db, name);
                h.setOper(db, jTextFieldOper.getText().trim());
                h.setOCS(db, jTextFieldOCS.getText().trim());
                h.setType(db, type);
                h.setSpud(db, spud);
                h.setComp(db, comp);
                h.setCountry(db, jTextFieldCountry.getText().trim());
                h.setCounty(db, jTextFieldCounty.getText().trim());
                h.setField(db, jTextFieldField.getText().trim());
                h.setGeoDatum(db, jTextFieldGeoDatum.getText().trim());
                h.setLat(db, lat);
                h.setLong(db, lon);
                h.setGridX(db, gridX);
                h.setGridY(db, gridY);
                h.setWellUnits(db, units);
                h.setRTE(db, rte);
                h.setSL(db, sl);
                h.setSB(db, sb);
                h.setKicko(db, kicko);
                h.setTD(db, td);
            } else {
                // A new or workspace well is first looked up by its code in the database.
                Well existing = db.getWell(code);
                // Yes makes the existing database well the result and writes none of the typed
                // header values.
                if (existing != null && JOptionPane.showConfirmDialog(this, "The database has a well of the code " + code + ": "
                        + existing + ".\nUse it?", getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    well = existing;
                } else if (existing != null) {
                    return;
                } else {
                    // Name, code, type and units go to the constructor. The other values are set
                    // without db, and addWell then stores the header under the code.
                    WellHeader h = new WellHeader(name, code, type, units);
                    h.setOper(jTextFieldOper.getText().trim());
                    h.setOCS(jTextFieldOCS.getText().trim());
                    h.setSpud(spud);
                    h.setComp(comp);
                    h.setCountry(jTextFieldCountry.getText().trim());
                    h.setCounty(jTextFieldCounty.getText().trim());
                    h.setField(jTextFieldField.getText().trim());
                    h.setGeoDatum(jTextFieldGeoDatum.getText().trim());
                    h.setLat(lat);
                    h.setLong(lon);
                    h.setGrid(gridX, gridY);
                    h.setRTE(rte);
                    h.setSL(sl);
                    h.setSB(sb);
                    h.setKicko(kicko);
                    h.setTD(td);
                    well = db.addWell(code, h);
                }
            }
            // One commit covers every header setter above or the addWell. When an existing well is
            // reused it commits nothing from this dialog.
            db.commit();
            isOK = true;
            dispose();
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, "Enter numbers for the location, elevations and depths", getTitle(),
                    JOptionPane.WARNING_MESSAGE);
        } catch (ParseException pe) {
            JOptionPane.showMessageDialog(this, "Enter dates as dd-MMM-yyyy, e.g. 01-Jan-2010", getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException ex) {
            db.doRollback();
            FrameRensaza.showStackError("Error saving well", ex, db);
        }
    }

    /** Shows the depths typed in the type and units now chosen. */
    private void reshow() {
        char type = jComboBoxType.getSelectedIndex() == 1 ? 'O' : 'W';
        char units = jComboBoxUnits.getSelectedIndex() == 1 ? 'F' : 'M';
        for (JTextField field : new JTextField[]{jTextFieldRTE, jTextFieldSL, jTextFieldSB, jTextFieldKicko, jTextFieldTD}) {
            try {
                if (!field.getText().trim().isEmpty()) {
                    // The text is read in the previous units (shownUnits, shownType), taken to
                    // metres, then formatted in the new units and type. Empty fields are skipped
                    // so they stay empty rather than becoming 0.
                    field.setText(SB.getDepthString(DepthUtils.convToM(value(field), shownUnits, shownType), units, 2, type));
                }
            } catch (NumberFormatException e) {
                // left as typed, refused on OK
            }
        }
        // Updated after the loop, so the next change converts from the units now shown.
        shownType = type;
        shownUnits = units;
    }

    /** The number typed in the field, or null when it is empty. */
    private static Double number(JTextField field) {
        // Double.valueOf throws NumberFormatException on non-numeric text, which OK catches.
        return field.getText().trim().isEmpty() ? null : Double.valueOf(field.getText().trim());
    }

    /** The number typed in the field, 0 when it is empty. */
    private static double value(JTextField field) {
        // An empty field reads as 0, so an empty depth is stored as 0 metres.
        return field.getText().trim().isEmpty() ? 0 : Double.parseDouble(field.getText().trim());
    }
}
