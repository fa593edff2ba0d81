/*
 * Zips the files of an H2 database with the H2 Backup tool. The constructor takes the database
 * path from the connection's host name and proposes a time-stamped zip beside it; File... can pick
 * another target through a save chooser. Backup asks before overwriting and runs the tool. It then
 * reports success, no database files found, or an SQL error, and calls setOK only when the zip
 * file exists afterwards.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import org.h2.tools.Backup;

import rensaza.userconnect.ConnectionParameters;

import util.SbugsFileFilter;

/**
 * Backs up the (closed) h2 database file of a connection into a zip file, offered on exit when
 * the connection asks for it.
 */
public class DialogBackup extends SBDialog {

    /**
     * Database path as the connection gives it, used both for the directory and for the base name
     * passed to the backup tool.
     */
    private final File dbFile;

    public DialogBackup(Frame parent, boolean modal, ConnectionParameters parms) {
        super(parent, modal);
        // The connection holds the file path without its ".h2.db" ending.
        dbFile = new File(parms.getHostName());
        initComponents();
        setTitle("Backup Database : " + parms.getName());
        getRootPane().setDefaultButton(jButtonOK);
        jTextFieldDatabase.setText(dbFile.getPath());
        // The proposed name follows <database name>_<yyyyMMdd-HHmm>.zip from the current clock, so
        // backups made in different minutes get different files.
        String zipName = dbFile.getName() + "_" + new SimpleDateFormat("yyyyMMdd-HHmm").format(new Date()) + ".zip";
        // The absolute form gives even a bare name such as "wells" a parent directory, so the zip
        // is proposed in the database's own folder: /data/wells gives /data/wells_<stamp>.zip.
        jTextFieldFile.setText(new File(dbFile.getAbsoluteFile().getParentFile(), zipName).getPath());
    }

    private void initComponents() {
        jLabel1 = new javax.swing.JLabel("Database:");
        jTextFieldDatabase = new javax.swing.JTextField(35);
        jLabel2 = new javax.swing.JLabel("Backup file:");
        jTextFieldFile = new javax.swing.JTextField(35);
        jButtonFile = new javax.swing.JButton("File...");
        jButtonOK = new javax.swing.JButton("Backup");
        jButtonCancel = new javax.swing.JButton("Cancel");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        // The database path is shown for reference only; the target file field stays editable.
        jTextFieldDatabase.setEditable(false);
        jButtonFile.addActionListener(evt -> chooseFile());
        jButtonOK.addActionListener(evt -> backup());
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabel1).addComponent(jLabel2))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jTextFieldDatabase)
                                .addGroup(layout.createSequentialGroup().addComponent(jTextFieldFile).addComponent(jButtonFile))))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{jButtonCancel, jButtonOK});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1).addComponent(jTextFieldDatabase))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel2).addComponent(jTextFieldFile).addComponent(jButtonFile))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    private void chooseFile() {
        JFileChooser chooser = new JFileChooser();
        chooser.setSelectedFile(new File(jTextFieldFile.getText()));
        chooser.setFileFilter(new SbugsFileFilter("zip", "Zip files (*.zip)"));
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            String path = chooser.getSelectedFile().getPath();
            // Adds ".zip" unless the chosen name already ends with it in any letter case: "backup"
            // becomes "backup.zip", and "B.ZIP" is kept.
            jTextFieldFile.setText(path.toLowerCase().endsWith(".zip") ? path : path + ".zip");
        }
    }

    private void backup() {
        // Trimmed, so spaces typed around the path do not become part of the file name.
        File zip = new File(jTextFieldFile.getText().trim());
        // Any answer but Yes, including closing the confirmation, leaves the existing file alone
        // and keeps this dialog open.
        if (zip.exists() && JOptionPane.showConfirmDialog(this, "File: " + zip.getPath() + " exists. Overwrite?",
                getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }
        // The tool takes a directory and a database name separately, so the path is split into its
        // absolute parent and its last component.
        String dir = dbFile.getAbsoluteFile().getParent();
        try {
            // The last argument runs the tool quietly, so it prints nothing itself; the outcome is
            // read from the zip file and any SQLException instead.
            Backup.execute(zip.getPath(), dir, dbFile.getName(), true);
            // The tool writes no zip when it finds no files for the name, so a missing zip here
            // means the path matched no database files.
            if (!zip.exists()) {
                JOptionPane.showMessageDialog(this, "No database files found for: " + dbFile.getPath(), getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            JOptionPane.showMessageDialog(this, "Database backed up to: " + zip.getPath(), getTitle(), JOptionPane.INFORMATION_MESSAGE);
            setOK();
        } catch (SQLException ex) {
            // The dialog stays open, so the target can be changed and the backup retried.
            JOptionPane.showMessageDialog(this, "Backup failed: " + ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonFile;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JTextField jTextFieldDatabase;
    private javax.swing.JTextField jTextFieldFile;
}
