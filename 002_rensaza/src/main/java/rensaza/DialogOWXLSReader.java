/*
 * Turns a picks workbook into interval zones. The constructor builds a form for the interval kind,
 * scheme name, hierarchy level and depth units, and OK hands these choices to PickReader.
 * PickReader finds the well, pick and depth columns in the first row. It gathers each later row's
 * depth under its well and unit name, as a top or a base. It then writes one zone per well and
 * unit, in the order they first appear in the sheet. The level list depends on the chosen kind, so
 * it is rebuilt whenever the kind changes.
 */
package rensaza;

import java.awt.Frame;
import java.io.File;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;

import model2_1.GenericReader;
import model2_1.IGDInterval;
import model2_1.IGDIntervalZone;
import model2_1.InterpHdr;
import model2_1.SBdb;
import model2_1.WsWell;

import util.SBException;
import util.gridreader.GridReader;
import util.gridreader.GridReaderException;

/**
 * Reads OpenWorks picks from a workbook into zones of the workspace's default version. The sheet
 * has a title row naming a well column ("Well name" or "Well"), a "Pick" column and a depth column
 * (a title starting with "Depth"); a pick named "name Top" and one named "name Base" of a well
 * make a zone of unit "name" (a pick without its partner makes a zone at its own depth). The user
 * chooses the kind of interval, the scheme the units belong to, their hierarchy level and the depth
 * units.
 */
public class DialogOWXLSReader extends SBDialog {

    /**
     * Interval kinds offered, in the same order as the kind combo's items, so a combo index picks
     * its kind from here.
     */
    private static final int[] IGD_TYPES = {2, 3, 4};

    private final SBdb ws;
    private final File file;
    private final Set<Integer> dataTypes;
    private final JComboBox jComboBoxType = new JComboBox();
    private final JComboBox jComboBoxHier = new JComboBox();
    private final JTextField jTextFieldScheme = new JTextField(25);
    private final JComboBox jComboBoxUnits = new JComboBox(new String[]{"Metres", "Feet"});

    public DialogOWXLSReader(Frame parent, boolean modal, SBdb db, SBdb ws, File file, Set<Integer> dataTypes) {
        super(parent, modal);
        this.ws = ws;
        this.file = file;
        this.dataTypes = dataTypes;
        setTitle("OpenWorks Picks - " + file.getName());
        for (int type : IGD_TYPES) {
            jComboBoxType.addItem(IGDInterval.getIGDName(type));
        }
        // The listener is added before the selection below, so selecting the third kind fires it
        // and fills the level list; selecting first would leave the level combo empty.
        jComboBoxType.addActionListener(e -> loadLevels());
        jComboBoxType.setSelectedIndex(2);
        // Proposes the file name without its last extension as the scheme, e.g. north.picks.xlsx
        // gives north.picks, and a name with no dot is kept whole.
        jTextFieldScheme.setText(file.getName().replaceFirst("\\.[^.]*$", ""));
        JLabel jLabelType = new JLabel("Picks are:");
        JLabel jLabelScheme = new JLabel("Scheme:");
        JLabel jLabelHier = new JLabel("Level:");
        JLabel jLabelUnits = new JLabel("Depth units:");
        JButton jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(e -> read());
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(e -> dispose());
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutocreateGaps(true);
        layout.setAutocreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING).add(jLabelType).add(jLabelScheme).add(jLabelHier).add(jLabelUnits))
                        .add(layout.createParallelGroup(GroupLayout.LEADING).add(jComboBoxType).add(jTextFieldScheme).add(jComboBoxHier)
                                .add(jComboBoxUnits)))
                .add(GroupLayout.TRAILING, layout.createSequentialGroup().add(jButtonOK).add(jButtonCancel)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelType).add(jComboBoxType))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelScheme).add(jTextFieldScheme))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelHier).add(jComboBoxHier))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelUnits).add(jComboBoxUnits))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButtonOK).add(jButtonCancel)));
        pack();
    }

    /**
     * Maps the kind combo's index to its interval kind; this works because the combo items were
     * added in IGD_TYPES order.
     */
    private int igdType() {
        return IGD_TYPES[jComboBoxType.getSelectedIndex()];
    }

    /**
     * Refills the level combo with the chosen kind's levels, counted from 1, so item index i
     * stands for level i + 1, which read relies on when it adds one to the selected index.
     */
    private void loadLevels() {
        jComboBoxHier.removeAllItems();
        for (int h = 1; h <= IGDIntervalZone.getNHier(igdType(), true); h++) {
            jComboBoxHier.addItem(IGDIntervalZone.getHierName(igdType(), h));
        }
    }

    /**
     * A blank scheme stops before the file is opened; otherwise the picks are read with the
     * selected kind, trimmed scheme and level, and the dialog is marked OK only when the read
     * throws nothing.
     */
    private void read() {
        if (jTextFieldScheme.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Enter the scheme name", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // The second units item, Feet, gives 'F'; Metres gives 'M'.
            new PickReader(ws, file, dataTypes, jComboBoxUnits.getSelectedIndex() == 1 ? 'F' : 'M')
                    .read(igdType(), jTextFieldScheme.getText().trim(), jComboBoxHier.getSelectedIndex() + 1);
            setOK();
        } catch (GridReaderException | SQLException | SBException ex) {
            FrameRensaza.showStackError("Error reading picks", ex, ws);
        }
    }

    /** Reads the picks through the model's reader helpers. */
    static class PickReader extends GenericReader {

        PickReader(SBdb ws, File file, Set<Integer> dataTypes, char units) {
            super(ws, file.getPath(), dataTypes, units);
        }

        /**
         * Reads every row of the workbook and takes the first as titles; an empty sheet has no
         * titles and so fails the column check below.
         */
        void read(int igdType, String schemeName, int hier) throws GridReaderException, SQLException, SBException {
            List<List<String>> rows = readRows(GridReader.getGridReader(fileName, null));
            List<String> titles = rows.isEmpty() ? List.of() : rows.get(0);
            // The check below treats a negative index as a title not found; the depth column is
            // the first title that begins with Depth in any case after trimming, e.g. "Depth (m)".
            int wellCol = column(titles, "Well name", "Well"), pickCol = column(titles, "Pick"), depthCol = -1;
            for (int c = 0; c < titles.size(); c++) {
                if (titles.get(c).trim().toUpperCase().startsWith("DEPTH")) {
                    depthCol = c;
                    break;
                }
            }
            if (wellCol < 0 || pickCol < 0 || depthCol < 0) {
                throw new SBException("The Well, Pick and Depth columns are not all in " + fileName);
            }
            // Well, then unit: {top, base}
            Map<String, Map<String, double[]>> picks = new LinkedHashMap<>();
            for (int r = 1; r < rows.size(); r++) {
                String pick = text(rows.get(r), pickCol);
                // Rows without a well name or a pick are skipped before their depth is read, so
                // such rows need no depth.
                if (text(rows.get(r), wellCol).isEmpty() || pick.isEmpty()) {
                    continue;
                }
                double depth = num(text(rows.get(r), depthCol), "depth", r);
                // Only a trailing " Base", in any case, marks a base; any other pick, including
                // one named just "Brent", fills the top slot.
                boolean base = pick.toUpperCase().endsWith(" BASE");
                // Strips a trailing Top or Base word to give the unit, so "Brent Top" at 2100 and
                // "Brent Base" at 2250 in one well meet in one range {2100, 2250}.
                String unit = pick.replaceFirst("(?i)\\s+(top|base)$", "");
                // Wells and units keep first-seen order; both ends start as NaN so a missing
                // partner can be told apart, and a repeated pick overwrites the earlier depth.
                double[] range = picks.computeIfAbsent(text(rows.get(r), wellCol), w -> new LinkedHashMap<>())
                        .computeIfAbsent(unit, u -> new double[]{Double.NaN, Double.NaN});
                range[base ? 1 : 0] = depth;
            }
            InterpHdr hdr = interp0();
            for (Map.Entry<String, Map<String, double[]>> w : picks.entrySet()) {
                WsWell well = well(w.getKey(), 'W');
                for (Map.Entry<String, double[]> u : w.getValue().entrySet()) {
                    // Each unit had at least one end set, so when one is NaN the other takes its
                    // place: a lone "Brent Base" at 2250 gives a zone from 2250 to 2250.
                    double top = Double.isNaN(u.getValue()[0]) ? u.getValue()[1] : u.getValue()[0];
                    double base = Double.isNaN(u.getValue()[1]) ? top : u.getValue()[1];
                    zone(well, hdr, scheme(igdType, schemeName, null), u.getKey(), hier, top, base);
                }
            }
        }
    }
}
