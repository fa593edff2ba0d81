/*
 * Collects the events of every well of a chosen project in a chosen interpretation version and
 * writes them as CONOP or RASC input files, in the layouts the class comment gives. The
 * constructor fills the project and version lists and sets initOK. Export asks for a base file
 * name, strips its extension, and passes it with the two IDs and the format to the static write.
 * write gathers the events in one pass over the wells and writes every file in a second pass. The
 * dictionary and data files both take their event numbers from the one map built in the first
 * pass, so the numbers agree across files.
 */
package rensaza;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.jdesktop.layout.GroupLayout;

import model2_1.InterpHdr;
import model2_1.Project;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WellEvent;
import model2_1.WellInterp;

import util.SBException;

/**
 * Writes the events of a project's wells in a version as input files of the quantitative
 * stratigraphy programs. CONOP: name.sct (section number and well), name.evt (event number, type
 * and name) and name.dat (a line per event in a well: event, type, section, level, and move-up and
 * move-down weights of 1), with types 1 first appearance (base), 2 last appearance (top) and 4
 * other event, and levels the negated depths in metres so that they rise upwards. RASC: name.dic
 * (event number and name) and name.dat (a block per well: its name, then its event numbers from the
 * deepest up, an event at the depth of the one before it negated, ended by -1).
 * initOK is false when the database has no project to export.
 */
public class DialogExportProjectEvents extends SBDialog {

    /**
     * Set by the constructor. The dialog is built even when this is false, so the caller has to
     * check it before showing the dialog.
     */
    boolean initOK = false;
    private final SBdb db;
    private final JComboBox jComboBoxProject;
    private final JComboBox jComboBoxVersion;
    /**
     * Grouped with the RASC button in the constructor so only one can be selected. CONOP starts
     * selected.
     */
    private final JRadioButton jRadioButtonConop = new JRadioButton("CONOP", true);
    private final JRadioButton jRadioButtonRasc = new JRadioButton("RASC");

    public DialogExportProjectEvents(Frame parent, boolean modal, SBdb db) throws SBException, SQLException {
        super(parent, modal);
        this.db = db;
        setTitle("Export Project Events");
        DefaultComboBoxModel projects = new DefaultComboBoxModel();
        db.loadProjectCombo(projects, false);
        // The message is shown, but construction carries on with an empty project list.
        if (projects.getSize() == 0) {
            JOptionPane.showMessageDialog(parent, "There are no projects to export.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
        }
        initOK = projects.getSize() > 0;
        jComboBoxProject = new JComboBox(projects);
        // The version list is fixed at construction and holds every interpretation the database
        // returns, not only those of the selected project.
        jComboBoxVersion = new JComboBox(db.getInterps().toArray());
        ButtonGroup group = new ButtonGroup();
        group.add(jRadioButtonConop);
        group.add(jRadioButtonRasc);
        JLabel jLabelProject = new JLabel("Project:");
        JLabel jLabelVersion = new JLabel("Version:");
        JLabel jLabelFormat = new JLabel("Format:");
        JButton jButtonOK = new JButton("Export...");
        jButtonOK.addActionListener(e -> export());
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(e -> dispose());
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutocreateGaps(true);
        layout.setAutocreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING).add(jLabelProject).add(jLabelVersion).add(jLabelFormat))
                        .add(layout.createParallelGroup(GroupLayout.LEADING).add(jComboBoxProject).add(jComboBoxVersion)
                                .add(layout.createSequentialGroup().add(jRadioButtonConop).add(jRadioButtonRasc))))
                .add(GroupLayout.TRAILING, layout.createSequentialGroup().add(jButtonOK).add(jButtonCancel)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelProject).add(jComboBoxProject))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelVersion).add(jComboBoxVersion))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelFormat).add(jRadioButtonConop).add(jRadioButtonRasc))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButtonOK).add(jButtonCancel)));
        pack();
    }

    private void export() {
        Project project = (Project) jComboBoxProject.getSelectedItem();
        InterpHdr hdr = (InterpHdr) jComboBoxVersion.getSelectedItem();
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Base name of the files");
        // The null checks come first, so with no project or version the method returns without
        // opening the file chooser. Cancelling the chooser also returns quietly.
        if (project == null || hdr == null || chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            // Drops a final extension only when no dot, slash or backslash follows it. For
            // example, "C:\data\run.txt" becomes "C:\data\run", and "/a.b/run" is left unchanged
            // because the dot sits in a folder name.
            String base = chooser.getSelectedFile().getPath().replaceFirst("\\.[^.\\\\/]*$", "");
            int n = write(db, project.getID(), hdr.getInterpID(), base, jRadioButtonConop.isSelected());
            JOptionPane.showMessageDialog(this, n + " well(s) written", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            // The dialog is closed only on success. On an exception the error is shown and the
            // dialog stays open.
            dispose();
        } catch (IOException | SQLException | SBException ex) {
            FrameRensaza.showStackError("Error exporting events", ex, db);
        }
    }

    /** Writes the files; returns the number of wells with events. */
    static int write(SBdb db, int projID, int interpID, String base, boolean conop) throws IOException, SQLException, SBException {
        // Maps each event key (see name) to its number. Numbers start at 1 in order of first
        // appearance across all wells, and the LinkedHashMap keeps that order for the dictionary
        // file.
        Map<String, Integer> events = new LinkedHashMap<>();
        // Maps each well name to its events. The map keeps iterator order, which becomes sections
        // 1, 2 and so on. A second well with the same name replaces the first one's list but keeps
        // its place.
        Map<String, List<WellEvent>> wells = new LinkedHashMap<>();
        for (Iterator<Well> it = db.getWellIterator(projID); it.hasNext();) {
            Well well = it.next();
            well.loadInterps();
            WellInterp interp = well.getInterp(interpID);
            well.loadInterp(interp);
            // Wells without this version, or with no events in it, are skipped, so they get no
            // section and are not counted.
            if (interp == null || interp.getEvents().isEmpty()) {
                continue;
            }
            List<WellEvent> list = new ArrayList<>(interp.getEventsByDepth());
            // Reverses the order getEventsByDepth returns, so each well's events are written in
            // the opposite order in both formats.
            java.util.Collections.reverse(list);
            wells.put(well.getWellName(), list);
            for (WellEvent e : list) {
                // An event keeps the number of its first appearance. For example, if well 1 holds
                // "B X" and "T X" (numbers 1 and 2) and well 2 holds "T X" and "B Y", then "T X"
                // stays 2 and "B Y" gets 3.
                events.putIfAbsent(name(e), events.size() + 1);
            }
        }
        // The .sct writer is null for RASC, and try-with-resources does not close a null resource.
        // Each PrintWriter creates or truncates its file. If opening one fails, the resulting
        // FileNotFoundException is an IOException, and any writers already opened are closed.
        try (PrintWriter dic = new PrintWriter(base + (conop ? ".evt" : ".dic"));
                PrintWriter dat = new PrintWriter(base + ".dat");
                PrintWriter sct = conop ? new PrintWriter(base + ".sct") : null) {
            for (Map.Entry<String, Integer> e : events.entrySet()) {
                // The key's first character is the event type, and from index 2 on it is the event
                // name, as name builds it. CONOP lines add the numeric type between the number and
                // the name; RASC lines do not.
                dic.println(e.getValue() + (conop ? " " + conopType(e.getKey().charAt(0)) : "") + " " + e.getKey().substring(2));
            }
            int section = 0;
            for (Map.Entry<String, List<WellEvent>> w : wells.entrySet()) {
                // Sections are numbered from 1 in the wells map's order, so the same number links
                // a well's .sct line to its .dat lines.
                section++;
                if (conop) {
                    sct.println(section + " " + w.getKey());
                    for (WellEvent e : w.getValue()) {
                        // For example, event 12, a base ('B'), at 1520.5 in section 3 is written
                        // as "12 1 3 -1520.50 1 1".
                        dat.printf("%d %d %d %.2f 1 1%n", events.get(name(e)), conopType(e.getCharType()), section, -e.getSample().getDepth());
                    }
                } else {
                    dat.println(w.getKey());
                    // NaN makes the first comparison false, because abs(depth - NaN) is NaN, so a
                    // well's first event is always written positive.
                    double last = Double.NaN;
                    for (WellEvent e : w.getValue()) {
                        int number = events.get(name(e));
                        // An event within DepthUtils.TOLERANCE of the previous event's depth is
                        // written negated. For example, numbers 4, 7 and 9 at depths 1200, 1200
                        // and 1180 are written as 4, -7 and 9.
                        dat.println(Math.abs(e.getSample().getDepth() - last) < util.DepthUtils.TOLERANCE ? -number : number);
                        last = e.getSample().getDepth();
                    }
                    // -1 ends the well's block.
                    dat.println(-1);
                }
            }
        }
        // The number of distinct well names that had events, which equals the number of sections
        // written.
        return wells.size();
    }

    /** An event's key: its type, a space and its name. */
    private static String name(WellEvent e) {
        // The type character keeps events of the same name apart. For example, "B X" and "T X" are
        // separate keys with separate numbers.
        return e.getCharType() + " " + e.getEvent().getName();
    }

    private static int conopType(char type) {
        // 'B' maps to 1 and 'T' maps to 2. Any other character maps to 4.
        return type == 'B' ? 1 : type == 'T' ? 2 : 4;
    }
}
