/*
 * Opens a spreadsheet of events and lets the user say which prefix in it marks top events and
 * which marks base events. The constructor builds the widgets and then creates an EventXLSReader
 * on the workspace and the file. The reader's scanPrefixes fills both combo boxes after a leading
 * null entry and reports any spreadsheet columns it did not use. OK checks the pair of choices,
 * passes it to the reader's setPrefixes and calls setOK, after which the caller takes the prepared
 * reader from getReader.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import model2_1.EventXLSReader;
import model2_1.SBdb;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;

/**
 * Reader construction and scanning happen inside the constructor, so a file that cannot be read or
 * parsed throws out of it, and the caller gets no dialog at all.
 */
public class DialogEventXLSReader extends SBDialog
{
    // these store the prefix labels, which are read from dataset 
    private EventXLSReader reader; 
    /**
     * Both models get the same entries, a null first and then every scanned prefix, so top and
     * base are picked from one list.
     */
    private final DefaultComboBoxModel topModel = new DefaultComboBoxModel(); 
    private final DefaultComboBoxModel baseModel = new DefaultComboBoxModel(); 

    private final SBdb db;     // DB
    /**
     * Passed to EventXLSReader when the file is read; the field commented as the DB is stored but
     * not used by any shown method.
     */
    private final SBdb ws;       // workspace 
    private boolean hasPrefixes; 
    
    /**
     * initComponents runs first, because it attaches topModel and baseModel to the combo boxes
     * that init then fills.
     */
    public DialogEventXLSReader(Frame parent, boolean modal, SBdb db, SBdb ws, File file) throws IOException, InvalidFormatException, IllegalStateException 
    {
        super(parent, modal);
        this.db = db; 
        this.ws = ws; 
        initComponents();
        init(file);  
    }
 
    // reads the file's prefixes into the combo boxes
    private void init(File file) throws IOException, InvalidFormatException, IllegalStateException
    {
        setTitle("Event Reader");     
        reader = new EventXLSReader(ws, file);
        // A null added first to an empty DefaultComboBoxModel is not selected automatically, and
        // later elements are not either, so both boxes start blank, meaning no prefix.
        topModel.addElement(null); 
        baseModel.addElement(null); 
        List<String> ignoredColumns = new LinkedList<>(); 
        // scanPrefixes receives the empty list and may add names to it; those names are read back
        // below. Its returned prefixes are copied in order into both models.
        List<String> prefixes = reader.scanPrefixes(ignoredColumns); 
        for (String s : prefixes)
        {
            topModel.addElement(s); 
            baseModel.addElement(s); 
        }
        jComboBoxTop.repaint(); 
        jComboBoxBase.repaint(); 
        // if ignored columns, show them at the end. 
        if (ignoredColumns.size() > 0)
        {
            String msg = "The following columns in the spreadsheet were ignored: ";
            for (String s : ignoredColumns)
                msg += s + " "; 
            JOptionPane.showMessageDialog(this, msg, "Ignored Columns", JOptionPane.INFORMATION_MESSAGE); 
        }
    }
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jButtonCancel = new JButton();
        jButtonOK = new JButton();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jComboBoxBase = new JComboBox<>();
        jComboBoxTop = new JComboBox<>();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Select file labels for top and base event types", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(51, 102, 204)));

        jLabel1.setText("Top:");

        jLabel2.setText("Base:");

        // The combo boxes use the shared models directly, so elements added in init appear without
        // setting the models again.
        jComboBoxBase.setModel(baseModel);

        jComboBoxTop.setModel(topModel);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jComboBoxTop, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jLabel2)
                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jComboBoxBase, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // linkSize gives both combo boxes the same width, although their preferred widths are set
        // to 110 and 91.
        jPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jComboBoxBase, jComboBoxTop});

        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jComboBoxTop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2)
                    .addComponent(jComboBoxBase, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel))
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // OK and Cancel are linked to one width so the two buttons match.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonCancel, jButtonOK});

        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOK))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        dispose(); 
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * A blank box gives a null item. Both null means no prefix was chosen, so the handler warns
     * and stays open. One null asks for confirmation, and Yes continues with that null passed to
     * setPrefixes. Both set and equal, for example "Top"/"Top", is refused.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
    
        String top = (String)jComboBoxTop.getSelectedItem(); 
        String base = (String)jComboBoxBase.getSelectedItem(); 
        if (top == null && base == null)
        {
            JOptionPane.showMessageDialog(this, "No top/base tags found. Event names in the file should begin with Top/Base, FAD/LAD etc.", 
                getTitle(), JOptionPane.WARNING_MESSAGE); 
            return; 
        }
        
        String msg = null; 
        if (top == null)
            msg = "No top tag selected. Only leave this blank if there are no tops in the file."; 
        else if (base == null)
            msg = "No base tag selected. Only leave this blank if there are no bases in the file."; 
        if (msg != null)
        {
            msg += "\nContinue?"; 
            int opt = JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION); 
            if (opt != JOptionPane.YES_OPTION) 
                return; 
        }
        else if (top.equals(base))
        {
            JOptionPane.showMessageDialog(this, "Top and base event types are the same!", getTitle(), 
                JOptionPane.WARNING_MESSAGE); 
            return; 
        }
        // set prefixes from dialog selection 
        reader.setPrefixes(top, base); 
        
        // set OK
        setOK(); 
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Returns the reader built in the constructor whatever the outcome; its prefixes are only
     * those from setPrefixes when OK got past every check.
     */
    public EventXLSReader getReader()
    {
        return reader; 
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JComboBox jComboBoxBase;
    private JComboBox jComboBoxTop;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    // End of variables declaration//GEN-END:variables
}
