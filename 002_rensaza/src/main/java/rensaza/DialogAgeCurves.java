/*
 * Lists the database's age curves and lets the user add, edit, import and draw them. refresh
 * rebuilds the multi-select list from a sorted copy of db.getAgeCurves(). Add and Edit both go
 * through edit, which runs the curve editor modally and, on OK, puts a new curve into db's
 * collection before refreshing and reselecting it. Read parses the chosen file, lets the user pick
 * one curve, stores and commits it, and then adds it to the collection. Draw hands the selected
 * curves to the parent frame.
 */
package rensaza;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import rensaza.uiutil.FormLayout;

import model2_1.AgeCurve;
import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.TSCreatorReader;

import util.SBException;
import util.exception.StackError;

/**
 * The age curves of the database (values such as sea level against age): lists them, adds and
 * edits them, reads one from a TSCreator file, and draws the selected curves in the scheme chart.
 */
public class DialogAgeCurves extends SBDialog {

    /**
     * The frame whose drawScheme receives the selected curves in draw.
     */
    private final FrameInterpretations parent;
    private final SBdb db;
    /**
     * Backs jList; refresh clears and refills it so it shows db.getAgeCurves() in AgeCurve's
     * natural order.
     */
    private final DefaultListModel<AgeCurve> model = new DefaultListModel<>();

    public DialogAgeCurves(FrameInterpretations parent, boolean modal, SBdb db) {
        super(parent, modal);
        this.parent = parent;
        this.db = db;
        initComponents();
        setTitle("Age Curves");
        refresh();
        // Without write permission only Add and Read are disabled; Edit, Draw and Close stay
        // enabled.
        if (!SBRestrictable.canWrite(db)) {
            jButtonAdd.setEnabled(false);
            jButtonRead.setEnabled(false);
        }
    }

    /**
     * Sorts a copy, so the order of the collection held by db is never changed; on SQLException
     * the list stays empty because it was cleared first.
     */
    private void refresh() {
        model.clear();
        try {
            List<AgeCurve> curves = new ArrayList<>(db.getAgeCurves());
            Collections.sort(curves);
            for (AgeCurve c : curves) {
                model.addElement(c);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    private void initComponents() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        jList = new JList<>(model);
        jList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jButtonAdd = new JButton("Add...");
        jButtonEdit = new JButton("Edit...");
        jButtonRead = new JButton("Read TSCreator...");
        jButtonDraw = new JButton("Draw");
        jButtonClose = new JButton("Close");
        // A new curve gets ID 0 and empty strings; edit adds it to db's collection only when the
        // editor reports OK, so cancelling leaves nothing in the collection.
        jButtonAdd.addActionListener(e -> edit(new AgeCurve(db, 0, "", "", 0)));
        jButtonEdit.addActionListener(e -> {
            // Exactly one curve must be selected; zero or several selected curves give a warning
            // instead.
            if (jList.getSelectedValuesList().size() != 1) {
                JOptionPane.showMessageDialog(this, "Select a curve", getTitle(), JOptionPane.WARNING_MESSAGE);
            } else {
                edit(jList.getSelectedValue());
            }
        });
        jButtonRead.addActionListener(e -> read());
        jButtonDraw.addActionListener(e -> draw());
        jButtonClose.addActionListener(e -> dispose());
        FormLayout.layout(getContentPane(), new Component[][]{{new JScrollPane(jList)}},
                jButtonAdd, jButtonEdit, jButtonRead, jButtonDraw, jButtonClose);
        pack();
    }

    /** Edits a curve (a new one has ID 0) in the curve editor, which stores it. */
    private void edit(AgeCurve curve) {
        try {
            DialogAgeCurve dialog = new DialogAgeCurve(this, true, curve, db);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                // An edited curve is already in the collection and a new one is not, so this check
                // keeps a curve from being added twice; it relies on AgeCurve's equals.
                if (!db.getAgeCurves().contains(curve)) {
                    db.getAgeCurves().add(curve);
                }
                refresh();
                // setSelectedValue matches by equals and, with true, scrolls the list so the
                // stored curve is visible.
                jList.setSelectedValue(curve, true);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
    }

    /** Adds a curve of a TSCreator file, for a chronostratigraphic scheme. */
    private void read() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        try {
            // The reader is given a new SBdb built from db rather than db itself.
            TSCreatorReader reader = new TSCreatorReader(new SBdb(db), file.getPath());
            // A file without curves ends here with a message, and the picker dialog is never
            // shown.
            if (reader.getCurves().isEmpty()) {
                JOptionPane.showMessageDialog(this, "There are no curves in " + file.getName(), getTitle(),
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            DialogTSCAgeCurveReader dialog = new DialogTSCAgeCurveReader(this, true, db, reader);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (!dialog.isOK) {
                return;
            }
            // Builds the curve from the picked TSCreator curve, the chosen scheme ID and the
            // trimmed units.
            AgeCurve curve = dialog.curve.getAgeCurve(db, dialog.schID, dialog.units.trim());
            curve.store();
            db.commit();
            // The curve joins db's collection only after store and commit have succeeded, so a
            // rolled-back insert never appears in the list.
            db.getAgeCurves().add(curve);
            refresh();
            jList.setSelectedValue(curve, true);
        } catch (IOException ioe) {
            // A read failure is shown with its message, and no rollback is made in this case.
            JOptionPane.showMessageDialog(this, "Error reading file:\n" + ioe.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        } catch (SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    /** Draws the selected curves in the scheme chart. */
    private void draw() {
        // At least one curve must be selected to draw.
        if (jList.getSelectedValuesList().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Select the curves to draw", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // Copies the selection into a List<Object>, the element type that drawScheme is called
            // with.
            parent.drawScheme(new ArrayList<Object>(jList.getSelectedValuesList()));
        } catch (SQLException sql) {
            FrameRensaza.showStackError("Error loading charts", sql, db);
        }
    }

    private JButton jButtonAdd;
    private JButton jButtonClose;
    private JButton jButtonDraw;
    private JButton jButtonEdit;
    private JButton jButtonRead;
    private JList<AgeCurve> jList;
}
