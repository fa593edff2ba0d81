/*
 * Edits an interpretation comment or adds a new one, working in metres internally and in the given
 * units on screen. The constructor takes the column type from the existing comment when there is
 * one and shows its depths converted from metres. store checks the text and depths and then write
 * access. It saves by deleting the old comment and adding a new one, commits, and notifies
 * interp's observers. delete asks for confirmation, removes the comment, commits and notifies.
 * Validation errors keep the dialog open; SQL errors roll back.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.Collections;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import model2_1.IGDInterval;
import model2_1.Intcom;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WellInterp;

import util.DepthUnits;
import util.DepthUtils;
import util.SB;
import util.SBException;

/**
 * Edits an interpretation comment of a well (free text against a depth interval of a column of
 * the interpretation) or adds one (intcom null) to the column of igdType: its top and base depth
 * in the given units and its text. Stored and committed on OK; Delete removes it.
 */
public class DialogIntervalComment extends SBDialog {

    /**
     * The trimmed comment must have 1 to MAXLEN characters.
     */
    private static final int MAXLEN = 4000;
    private final SBdb db;
    private final Well well;
    private final WellInterp interp;
    private final Intcom intcom;
    private final char units;
    private final int igdType;
    private final JTextField jTextFieldTop = new JTextField(10);
    private final JTextField jTextFieldBase = new JTextField(10);
    private final JTextArea jTextAreaComments = new JTextArea(5, 30);

    public DialogIntervalComment(Frame parent, boolean modal, SBdb db, Well well, WellInterp interp, Intcom intcom, char units,
            int igdType) {
        super(parent, modal);
        this.db = db;
        this.well = well;
        this.interp = interp;
        this.intcom = intcom;
        this.units = units;
        // An existing comment's own type wins over the igdType argument, which is used only when
        // adding.
        this.igdType = intcom != null ? intcom.getIGDType() : igdType;
        setTitle("Interpretation Comment : " + IGDInterval.getIGDName(this.igdType) + " - " + interp.getHeader());
        initComponents();
        if (intcom != null) {
            // Stored depths are in metres; they are converted to the display units for this well's
            // type, with 2 as the decimals argument of SB.floatString.
            jTextFieldTop.setText(SB.floatString(DepthUtils.convFromM(intcom.getTopDepth(), units, well.getType()), 2));
            jTextFieldBase.setText(SB.floatString(DepthUtils.convFromM(intcom.getBaseDepth(), units, well.getType()), 2));
            jTextAreaComments.setText(intcom.getComments());
        }
    }

    private void initComponents() {
        // Abbreviation of the display units, shown after both depth fields.
        String abr = " " + DepthUnits.getUnits(units).getAbr();
        JLabel jLabelTop = new JLabel("Top depth:");
        JLabel jLabelBase = new JLabel("Base depth:");
        JLabel jLabelTopUnits = new JLabel(abr);
        JLabel jLabelBaseUnits = new JLabel(abr);
        JLabel jLabelComments = new JLabel("Comment:");
        jTextAreaComments.setLineWrap(true);
        jTextAreaComments.setWrapStyleWord(true);
        JScrollPane jScrollPane = new JScrollPane(jTextAreaComments);
        JButton jButtonDelete = new JButton("Delete");
        JButton jButtonOK = new JButton("OK");
        JButton jButtonCancel = new JButton("Cancel");
        // Delete is shown only when editing, so delete() is reached only with a non-null intcom.
        jButtonDelete.setVisible(intcom != null);
        jButtonDelete.addActionListener(evt -> delete());
        jButtonOK.addActionListener(evt -> store());
        jButtonCancel.addActionListener(evt -> dispose());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabelTop)
                                .addComponent(jLabelBase).addComponent(jLabelComments))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup().addComponent(jTextFieldTop, GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jLabelTopUnits))
                                .addGroup(layout.createSequentialGroup().addComponent(jTextFieldBase, GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jLabelBaseUnits))
                                .addComponent(jScrollPane)))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonDelete)
                        .addComponent(jButtonOK).addComponent(jButtonCancel)));
        // Gives the three buttons the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonDelete, jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelTop)
                        .addComponent(jTextFieldTop).addComponent(jLabelTopUnits))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelBase)
                        .addComponent(jTextFieldBase).addComponent(jLabelBaseUnits))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabelComments)
                        .addComponent(jScrollPane))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonDelete)
                        .addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    /**
     * Converts the field's text to metres and wraps a NumberFormatException in an SBException
     * quoting the trimmed text, so store shows it as a warning.
     */
    private double parseDepth(JTextField field) throws SBException {
        try {
            return DialogEdits.depthInMetres(field, units, well);
        } catch (NumberFormatException e) {
            throw new SBException("Invalid depth: '" + field.getText().trim() + "'", e);
        }
    }

    private void store() {
        String text = jTextAreaComments.getText().trim();
        try {
            // An empty text or one of 4001 characters is rejected before any depth is parsed.
            if (text.isEmpty() || text.length() > MAXLEN) {
                throw new SBException("Enter a comment of at most " + MAXLEN + " characters");
            }
            double top = parseDepth(jTextFieldTop);
            // A blank base makes a comment at a single depth. Top 1200 with an empty base stores
            // 1200 to 1200.
            double base = jTextFieldBase.getText().trim().isEmpty() ? top : parseDepth(jTextFieldBase);
            // A base equal to the top is allowed; only a smaller base value is rejected.
            if (base < top) {
                throw new SBException("The base is above the top");
            }
            // Write access is checked only on OK, after validation; the form stays open when it is
            // denied.
            if (!well.canWrite(db, null)) {
                JOptionPane.showMessageDialog(this, well.getDeniedReason(db, "well", false), getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            // An edit deletes the old comment and adds the new one in one transaction. The commit
            // comes after both, and a rollback on SQL error also undoes the delete.
            if (intcom != null) {
                interp.deleteIntcoms(Collections.singletonList(intcom));
            }
            Intcom stored = interp.addIntcom(new Intcom.Builder(db, igdType, top).baseDepth(base).comments(text));
            db.commit();
            // Observers get the newly stored comment, after the commit.
            interp.notifyObservers(stored);
            setOK();
        } catch (SBException e) {
            // Covers the validation messages above; nothing is rolled back and the dialog stays
            // open.
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException e) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", e, db);
        }
    }

    private void delete() {
        if (JOptionPane.showConfirmDialog(this, "Delete this comment?", getTitle(), JOptionPane.YES_NO_OPTION)
                != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            // Reached only when editing; observers are then told of the removed comment after the
            // commit.
            interp.deleteIntcoms(Collections.singletonList(intcom));
            db.commit();
            interp.notifyObservers(intcom);
            setOK();
        } catch (SQLException e) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", e, db);
        }
    }
}
