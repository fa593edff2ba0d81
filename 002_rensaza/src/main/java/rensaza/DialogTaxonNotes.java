/*
 * Edits a taxon's web address, references and notes. The constructor fills the URL from the taxon
 * and the two text areas from load, which reads the taxon's SPECNOTES row. OK stores the trimmed
 * URL through the taxon, replaces the notes row by deleting it and inserting a new one, then
 * commits; any SQL error rolls back and leaves the dialog open. OK is disabled unless the database
 * allows writing.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.Taxon;

import util.SBException;

/**
 * A taxon's web address, references and notes (kept in SPECNOTES, one row per taxon).
 */
public class DialogTaxonNotes extends SBDialog {

    private final SBdb db;
    private final Taxon taxon;

    public DialogTaxonNotes(Frame parent, boolean modal, SBdb db, Taxon taxon) throws SQLException, SBException {
        super(parent, modal);
        this.db = db;
        this.taxon = taxon;
        initComponents();
        setTitle("References and Notes : " + taxon.toString(false, false));
        jTextFieldURL.setText(taxon.getURL(false));
        String[] notes = load(db, taxon);
        jTextAreaReference.setText(notes[0]);
        jTextAreaNotes.setText(notes[1]);
        jButtonOK.setEnabled(SBRestrictable.canWrite(db));
    }

    /** The taxon's stored reference and notes ("" where none). */
    private static String[] load(SBdb db, Taxon taxon) throws SQLException {
        // Both fields default to "", so a taxon without a SPECNOTES row shows empty areas.
        String[] notes = {"", ""};
        try (PreparedStatement ps = db.getDatabase().prepareStatement(db.modQuery("SELECT reference,notes FROM "
                + db.DBTableName("SPECNOTES") + " WHERE spec_id=?"))) {
            ps.setInt(1, taxon.getSpecID());
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first row is read; a taxon with no row keeps the two empty strings.
                if (rs.next()) {
                    // A NULL column becomes "", so the text areas are never given null.
                    notes[0] = rs.getString(1) == null ? "" : rs.getString(1);
                    notes[1] = rs.getString(2) == null ? "" : rs.getString(2);
                }
            }
        }
        return notes;
    }

    private void jButtonOKActionPerformed() {
        try {
            // Only the URL is trimmed; references and notes are stored as typed.
            taxon.setURL(db, jTextFieldURL.getText().trim());
            // Deleting first and then inserting works whether or not the taxon already has a row,
            // and leaves one row per taxon.
            try (PreparedStatement ps = db.getDatabase().prepareStatement(db.modQuery("DELETE FROM "
                    + db.DBTableName("SPECNOTES") + " WHERE spec_id=?"))) {
                ps.setInt(1, taxon.getSpecID());
                ps.executeUpdate();
            }
            try (PreparedStatement ps = db.getDatabase().prepareStatement(db.modQuery("INSERT INTO "
                    + db.DBTableName("SPECNOTES") + " (spec_id,reference,notes) VALUES (?,?,?)"))) {
                ps.setInt(1, taxon.getSpecID());
                ps.setString(2, jTextAreaReference.getText());
                ps.setString(3, jTextAreaNotes.getText());
                ps.executeUpdate();
            }
            // The URL, the delete and the insert are committed together after all three have run.
            db.commit();
            setOK();
        } catch (SQLException sql) {
            // The rollback undoes whatever of these steps ran before the error.
            db.doRollback();
            FrameRensaza.showStackError("SQL Error storing notes", sql, db);
        }
    }

    private void initComponents() {
        JLabel jLabelURL = new JLabel("URL:");
        JLabel jLabelReference = new JLabel("References:");
        JLabel jLabelNotes = new JLabel("Notes:");
        jTextFieldURL = new JTextField(40);
        jTextAreaReference = new JTextArea(5, 40);
        jTextAreaNotes = new JTextArea(8, 40);
        jTextAreaReference.setLineWrap(true);
        jTextAreaNotes.setLineWrap(true);
        // Long lines wrap at word boundaries instead of scrolling sideways.
        jTextAreaReference.setWrapStyleWord(true);
        jTextAreaNotes.setWrapStyleWord(true);
        JScrollPane scrollReference = new JScrollPane(jTextAreaReference);
        JScrollPane scrollNotes = new JScrollPane(jTextAreaNotes);
        jButtonOK = new JButton("OK");
        JButton jButtonCancel = new JButton("Cancel");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addComponent(jLabelURL).addComponent(jTextFieldURL))
                .addComponent(jLabelReference)
                .addComponent(scrollReference, GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE)
                .addComponent(jLabelNotes)
                .addComponent(scrollNotes)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelURL).addComponent(jTextFieldURL))
                .addComponent(jLabelReference)
                .addComponent(scrollReference, GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE)
                .addComponent(jLabelNotes)
                .addComponent(scrollNotes, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    private JButton jButtonOK;
    private JTextArea jTextAreaNotes;
    private JTextArea jTextAreaReference;
    private JTextField jTextFieldURL;
}
