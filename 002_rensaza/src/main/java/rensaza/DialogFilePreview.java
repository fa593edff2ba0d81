/*
 * Opens a dialog that reads a whole file from the given path and shows its text in a read-only
 * monospaced area, or shows a one-line message when the file cannot be read. Close or the window's
 * close box disposes the dialog.
 */
package rensaza;

import java.awt.Dialog;
import java.awt.Font;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Shows the raw text of a file that could not be read, so the user can see its format.
 */
public class DialogFilePreview extends SBDialog {

    public DialogFilePreview(Dialog parent, boolean modal, String path) {
        super(parent, modal);
        initComponents();
        // The title carries the full path.
        setTitle("File Preview : " + path);
        // The whole file is loaded in one read. RuntimeException is caught as well as IOException,
        // which covers Paths.get rejecting a malformed path, so the dialog still opens and shows
        // the message.
        try {
            // Read as ISO-8859-1, which accepts any bytes.
            jTextArea.setText(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.ISO_8859_1));
        } catch (IOException | RuntimeException e) {
            jTextArea.setText("Cannot read file: " + e.getMessage());
        }
        // Moves the caret to the start so the view opens at the top of the text.
        jTextArea.setCaretPosition(0);
        getRootPane().setDefaultButton(jButtonClose);
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jTextArea = new JTextArea(30, 80);
        jButtonClose = new JButton("Close");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jTextArea.setEditable(false);
        // A monospaced font keeps columns of fixed-width text aligned as they are in the file.
        jTextArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        jScrollPane1.setViewportView(jTextArea);
        jButtonClose.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.TRAILING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                    .add(jButtonClose))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonClose)
                .addContainerGap())
        );
        pack();
    }

    private JButton jButtonClose;
    private JScrollPane jScrollPane1;
    private JTextArea jTextArea;
}
