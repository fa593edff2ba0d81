/*
 * Shows a modal dialog for editing the display prefixes used for top and base events, with one
 * pair for wells and outcrops and one pair for composite standards, plus a single-prefix checkbox.
 * The constructor builds the widgets and then fills them from EventType's current prefixes. Each
 * text field's key listener beeps through SB.lenField against PREFIX_LEN. OK trims the four
 * entries, puts the top or base default in any that are blank, and rejects a pair whose top equals
 * its base. It then saves all five values as database preferences, commits, and only after that
 * pushes them into EventType through setPrefix.
 */
package rensaza;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import rensaza.userconnect.SbugsExceptionHandler;

import model2_1.SBEvent.EventType;
import model2_1.SBdb;

import util.SB;

/**
 * Holds the database connection that the OK handler writes the five EVENTPRX* preferences to and
 * then commits; no other shown method uses it.
 */
public class DialogEventPrefix extends JDialog
{
    /**
     * Supplied by the constructor; if it is null, the first putDatabasePref call in the OK handler
     * fails.
     */
    SBdb sbdb;
    /**
     * Limit passed to SB.lenField by all four key-typed handlers; a beep sounds whenever that call
     * returns true.
     */
    static final int PREFIX_LEN = 8; 
    /**
     * Substituted in the OK handler for a top field left blank or holding only spaces; it has the
     * same text that the generated code and the defaults button put in the top fields.
     */
    static final String TOP_DEFAULT = "Top"; 
    /**
     * Substituted for a blank base field, in the same way as TOP_DEFAULT.
     */
    static final String BASE_DEFAULT = "Base"; 
    
    /**
     * initComponents must run before init, because init writes to text fields and to the root
     * pane's default button that only exist once initComponents has created them; reversed, init
     * would hit null fields.
     */
    public DialogEventPrefix(Frame parent, boolean modal, SBdb db)
    {
        super(parent, modal);
        sbdb = db; 
        initComponents();
        init(); 
    }

    /**
     * Replaces the literal "Top"/"Base" text set by initComponents with the prefixes EventType
     * currently holds, so reopening the dialog shows the last saved values.
     */
    private void init()
    {
        // uses defaults but then loads from pref
        jTextFieldWellTop.setText(EventType.TOP.toString(true));
        // The boolean argument picks the pair: true gives the well/outcrop prefix and false the
        // composite-standard one, matching the first argument of EventType.setPrefix in the OK
        // handler.
        jTextFieldWellBase.setText(EventType.BASE.toString(true));
        jTextFieldCompositeTop.setText(EventType.TOP.toString(false));
        jTextFieldCompositeBase.setText(EventType.BASE.toString(false));
         
        // The checkbox starts ticked only when EventType.SINGLE's two-argument toString returns a
        // non-empty string.
        jCheckBoxSingle.setSelected(!EventType.SINGLE.toString(true,false).isEmpty()); 
        setTitle("Event Prefixes"); 
        // Making OK the default button lets Enter in any field run the same validation and save as
        // a click.
        getRootPane().setDefaultButton(jButtonOK); 
    }
    
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jButtonCancel = new JButton();
        jButtonOK = new JButton();
        jLabel3 = new JLabel();
        jSeparator1 = new JSeparator();
        jButtonDefaults = new JButton();
        jPanel1 = new JPanel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jTextFieldCompositeTop = new JTextField();
        jTextFieldCompositeBase = new JTextField();
        jPanel2 = new JPanel();
        jTextFieldWellBase = new JTextField();
        jLabel1 = new JLabel();
        jTextFieldWellTop = new JTextField();
        jLabel2 = new JLabel();
        jCheckBoxSingle = new JCheckBox();

        // Closing from the title bar disposes the dialog like Cancel, with no validation and
        // nothing saved.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        jButtonCancel.setText("Cancel");
        jButtonCancel.setMargin(new Insets(2, 10, 2, 10));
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

        // The html tags make the label wrap at each br, which a plain JLabel would not do.
        jLabel3.setText("<html>These prefixes are used when displaying<br>events throughout the system, including on<br>charts.</html>");

        jButtonDefaults.setText("Restore defaults");
        jButtonDefaults.setMargin(new Insets(2, 10, 2, 10));
        jButtonDefaults.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDefaultsActionPerformed(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Composite Standards", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(51, 102, 204)));

        jLabel4.setText(" Extinction / LAD:");

        jLabel5.setText("Inception / FAD:");

        jTextFieldCompositeTop.setText("Top");
        // keyTyped fires once per typed character, before the character is inserted, so the
        // handler sees each key as it is entered.
        jTextFieldCompositeTop.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldCompositeTopKeyTyped(evt);
            }
        });

        jTextFieldCompositeBase.setText("Base");
        jTextFieldCompositeBase.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldCompositeBaseKeyTyped(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Labels sit in a trailing-aligned column so their colons line up, and both text fields
        // share the stretchable column to their right.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(jLabel5)
                    .addComponent(jLabel4))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jTextFieldCompositeBase)
                    .addComponent(jTextFieldCompositeTop))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jTextFieldCompositeTop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(jTextFieldCompositeBase, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Wells and Outcrops", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(51, 102, 204)));

        jTextFieldWellBase.setText("Base");
        jTextFieldWellBase.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldWellBaseKeyTyped(evt);
            }
        });

        jLabel1.setText("Top / FDO:");

        jTextFieldWellTop.setText("Top");
        jTextFieldWellTop.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldWellTopKeyTyped(evt);
            }
        });

        jLabel2.setText("Base / LDO:");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(jLabel2)
                    .addComponent(jLabel1))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jTextFieldWellBase)
                    .addComponent(jTextFieldWellTop))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jTextFieldWellTop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jTextFieldWellBase, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jCheckBoxSingle.setText("Use Single prefix");

        // The content pane stacks, from top to bottom, the explanation label, the wells panel, the
        // composites panel, the checkbox, a separator and the button row.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jLabel3)
                    .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonOK)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButtonDefaults, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jSeparator1)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jCheckBoxSingle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxSingle)
                .addPreferredGap(ComponentPlacement.RELATED, 10, Short.MAX_VALUE)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonDefaults))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Puts the four literal defaults back into the text fields without saving anything; the
     * checkbox is not touched, and nothing is stored until OK succeeds.
     */
    private void jButtonDefaultsActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonDefaultsActionPerformed
    {//GEN-HEADEREND:event_jButtonDefaultsActionPerformed
        jTextFieldWellTop.setText("Top"); 
        jTextFieldWellBase.setText("Base");
        jTextFieldCompositeTop.setText("Top");
        jTextFieldCompositeBase.setText("Base");
    }//GEN-LAST:event_jButtonDefaultsActionPerformed

    private void jButtonCancelActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonCancelActionPerformed
    {//GEN-HEADEREND:event_jButtonCancelActionPerformed
        dispose(); 
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Each field is trimmed and a blank one becomes TOP_DEFAULT or BASE_DEFAULT before any
     * comparison, so a blank top is checked as "Top". Example: well top "  " and well base "Top "
     * become "Top" and "Top", so the warning shows and the dialog stays open with nothing written.
     */
    private void jButtonOKActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonOKActionPerformed
    {//GEN-HEADEREND:event_jButtonOKActionPerformed
        
        String wellTop = jTextFieldWellTop.getText().trim(); 
        if (wellTop.isEmpty()) 
            wellTop = TOP_DEFAULT; 
        String wellBase = jTextFieldWellBase.getText().trim(); 
        if (wellBase.isEmpty()) 
            wellBase = BASE_DEFAULT; 
        String stdTop = jTextFieldCompositeTop.getText().trim(); 
        if (stdTop.isEmpty()) 
            stdTop = TOP_DEFAULT; 
        String stdBase = jTextFieldCompositeBase.getText().trim(); 
        if (stdBase.isEmpty()) 
            stdBase = BASE_DEFAULT; 
        
        // The comparison is case-sensitive and only within a pair, so "Top"/"top" passes, as does
        // a well top equal to a composite top.
        if (wellTop.equals(wellBase))
        {
            JOptionPane.showMessageDialog(this, "Well top and base prefxes must be different", getTitle(), 
                JOptionPane.WARNING_MESSAGE); 
            // Returning without dispose leaves the dialog open so the user can correct the entry.
            return; 
        }
        if (stdTop.equals(stdBase))
        {
            JOptionPane.showMessageDialog(this, "Composite top and base prefxes must be different", getTitle(), 
                JOptionPane.WARNING_MESSAGE); 
            return; 
        }
        
        try
        {
            // write to DB and set global defaults
            sbdb.putDatabasePref("EVENTPRXWT", wellTop); 
            sbdb.putDatabasePref("EVENTPRXWB", wellBase); 
            sbdb.putDatabasePref("EVENTPRXCT", stdTop); 
            sbdb.putDatabasePref("EVENTPRXCB", stdBase); 
            boolean useSingle = jCheckBoxSingle.isSelected(); 
            // The checkbox value is stored with the prefixes and then handed to EventType for both
            // the well pair and the composite pair.
            sbdb.putDatabasePref("EVENTPRSGL", useSingle); 
            // The commit comes before the EventType updates, so the prefixes in memory change only
            // after the database has accepted all five values.
            sbdb.commit(); 
            // The first argument selects the pair: true for wells and outcrops, false for
            // composite standards, matching what init reads back.
            EventType.setPrefix(true, wellTop, wellBase, useSingle); 
            EventType.setPrefix(false, stdTop, stdBase, useSingle); 
        } 
        catch (SQLException sql)
        {
            SbugsExceptionHandler.showStackError("Error putting preferences", sql, this); 
        }
        dispose(); 
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * The same pattern is used for all four fields: SB.lenField is given the field, the PREFIX_LEN
     * limit and the key event, and a true result beeps.
     */
    private void jTextFieldWellTopKeyTyped(KeyEvent evt)//GEN-FIRST:event_jTextFieldWellTopKeyTyped
    {//GEN-HEADEREND:event_jTextFieldWellTopKeyTyped
        if (SB.lenField(jTextFieldWellTop, PREFIX_LEN, evt))
            getToolkit().beep(); 
    }//GEN-LAST:event_jTextFieldWellTopKeyTyped

    private void jTextFieldWellBaseKeyTyped(KeyEvent evt)//GEN-FIRST:event_jTextFieldWellBaseKeyTyped
    {//GEN-HEADEREND:event_jTextFieldWellBaseKeyTyped
        if (SB.lenField(jTextFieldWellBase, PREFIX_LEN, evt))
            getToolkit().beep(); 
    }//GEN-LAST:event_jTextFieldWellBaseKeyTyped

    private void jTextFieldCompositeTopKeyTyped(KeyEvent evt)//GEN-FIRST:event_jTextFieldCompositeTopKeyTyped
    {//GEN-HEADEREND:event_jTextFieldCompositeTopKeyTyped
        if (SB.lenField(jTextFieldCompositeTop, PREFIX_LEN, evt))
            getToolkit().beep(); 
    }//GEN-LAST:event_jTextFieldCompositeTopKeyTyped

    private void jTextFieldCompositeBaseKeyTyped(KeyEvent evt)//GEN-FIRST:event_jTextFieldCompositeBaseKeyTyped
    {//GEN-HEADEREND:event_jTextFieldCompositeBaseKeyTyped
        if (SB.lenField(jTextFieldCompositeBase, PREFIX_LEN, evt))
            getToolkit().beep(); 
    }//GEN-LAST:event_jTextFieldCompositeBaseKeyTyped

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonCancel;
    private JButton jButtonDefaults;
    private JButton jButtonOK;
    private JCheckBox jCheckBoxSingle;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JSeparator jSeparator1;
    private JTextField jTextFieldCompositeBase;
    private JTextField jTextFieldCompositeTop;
    private JTextField jTextFieldWellBase;
    private JTextField jTextFieldWellTop;
    // End of variables declaration//GEN-END:variables
}
