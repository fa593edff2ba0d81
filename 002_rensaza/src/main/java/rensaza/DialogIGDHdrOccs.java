/*
 * Lists the wells that hold headers for one scheme and lets the user choose what happens next. The
 * constructor runs one query on the IGD_HDR table for the scheme's ID, turns each distinct well ID
 * into a Well through db.getWell and fills the list model that the JList shows. The caller tells
 * the outcome apart by how the dialog ended: Delete goes through setOK, Open well disposes with
 * selectedWell set, and Cancel or closing the window disposes with selectedWell left null.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import rensaza.uiutil.FormLayout;

import model2_1.IGDScheme;
import model2_1.SBdb;
import model2_1.Well;

import util.SBException;
import util.exception.StackError;

/**
 * Before a scheme is deleted: lists the wells whose interpretations have a header (comments,
 * source, authorisation) for the scheme. OK deletes the headers with the scheme; "Open well"
 * leaves the dialog with the selected well (selectedWell) to be shown in the samples window.
 */
public class DialogIGDHdrOccs extends SBDialog {

    /** The well chosen to be opened, or null. */
    public Well selectedWell = null;

    private final DefaultListModel<Well> model = new DefaultListModel<>();

    public DialogIGDHdrOccs(Frame parent, boolean modal, SBdb db, IGDScheme scheme) {
        super(parent, modal);
        initComponents();
        setTitle("Delete Scheme : " + scheme);
        // modQuery and DBTableName adapt the SQL text and the table name to the database, and the
        // scheme ID is bound as a parameter. On an SQL or SB error the message is shown and the
        // dialog still opens, listing only the wells read before the failure.
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(
                "SELECT DISTINCT well_id FROM " + db.DBTableName("IGD_HDR") + " WHERE sch_id=?"))) {
            pStmt.setInt(1, scheme.getID());
            try (ResultSet rs = pStmt.executeQuery()) {
                while (rs.next()) {
                    Well well = db.getWell(rs.getInt(1));
                    // IDs that getWell cannot turn into a well are left out of the list.
                    if (well != null) {
                        model.addElement(well);
                    }
                }
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
    }

    private void initComponents() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        jList = new JList<>(model);
        jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jButtonOK = new JButton("Delete");
        jButtonOpen = new JButton("Open well");
        jButtonCancel = new JButton("Cancel");
        jButtonOK.setToolTipText("Delete the scheme with its interpretation headers in these wells");
        jButtonOK.addActionListener(e -> setOK());
        jButtonOpen.addActionListener(e -> {
            selectedWell = jList.getSelectedValue();
            // With nothing selected the warning is shown and the dialog stays open, and
            // selectedWell is null.
            if (selectedWell == null) {
                JOptionPane.showMessageDialog(this, "Select a well", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            dispose();
        });
        jButtonCancel.addActionListener(e -> dispose());
        // The default button is Cancel, so pressing Enter cancels rather than deleting.
        getRootPane().setDefaultButton(jButtonCancel);
        FormLayout.layout(getContentPane(), new Component[][]{
            {new JLabel("The scheme has interpretation headers in these wells:")},
            {new JScrollPane(jList)}}, jButtonOK, jButtonOpen, jButtonCancel);
        pack();
    }

    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JButton jButtonOpen;
    private JList<Well> jList;
}
