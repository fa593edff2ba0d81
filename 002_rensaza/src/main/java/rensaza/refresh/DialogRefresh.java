/*
 * Modal dialog that lets the user choose a data refresh interval in seconds or minutes, or turn
 * refresh off. init reads the current interval from RefreshHelper, which is in milliseconds, to
 * preselect a radio button and fill the text field. OK converts the entry to seconds, raises it to
 * a 15-second floor, stores it under "DMONITOR" through Lastval, commits, and passes it to
 * RefreshHelper in milliseconds. The radio handlers enable or disable the field and replace a
 * leftover "0" with a default.
 */
package rensaza.refresh;

import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import rensaza.SBDialog;
import rensaza.userconnect.SbugsSession;
import rensaza.util.HelpUtils;

import model2_1.Lastval;
import model2_1.SBdb;

import util.SB;

/**
 * Sets refresh options
 */
public class DialogRefresh extends SBDialog {
    
    /** Minimum refresh frequency */
    private final static int MINIMUM_INTERVAL_SECONDS = 15;
    
    /**
     * The dialog is modal, and components are built before init because init sets their state.
     */
    public DialogRefresh(java.awt.Frame parent) {
        super (parent, true);
        initComponents();
        init();
    }

    private void init() {
        setTitle("Data Refresh Rate");
        // Pressing Enter anywhere in the dialog triggers OK.
        getRootPane().setDefaultButton(jButtonOK);
        // The cast applies to the millisecond value before the division by 1000, so 90000 ms gives
        // 90 seconds.
        int seconds = (int) RefreshHelper.getRefreshInterval()/1000;
        if (seconds==0) {
            jRadioButtonNorefresh.setSelected(true);
            jTextFieldRefresh.setText("0");
            jTextFieldRefresh.setEnabled(false);
        } else if (seconds > 59) {
            // Intervals of 60 seconds or more are shown in whole minutes. Integer division drops
            // the remainder, so 90 seconds displays as 1.
            jRadioButtonMinutes.setSelected(true);
            jTextFieldRefresh.setText(""+seconds/60);
        } else {
            // Intervals from 1 to 59 seconds are shown as seconds unchanged.
            jRadioButtonSeconds.setSelected(true);
            jTextFieldRefresh.setText(""+seconds);
        }
    }

    /**
     * Builds the widgets, routes each listener to a handler method below, and arranges everything
     * with org.jdesktop.layout GroupLayout.
     */
    private void initComponents() {
        buttonGroup1 = new javax.swing.ButtonGroup();
        jLabel1 = new javax.swing.JLabel();
        jTextFieldRefresh = new javax.swing.JTextField();
        jRadioButtonSeconds = new javax.swing.JRadioButton();
        jRadioButtonMinutes = new javax.swing.JRadioButton();
        jRadioButtonNorefresh = new javax.swing.JRadioButton();
        jButtonCancel = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        jButtonHelp = new JButton();
        jLabel2 = new JLabel();

        // Closing the window disposes it without saving, the same as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        jLabel1.setText("Refresh displayed data every:");

        // Every keystroke in the interval field is passed to jTextFieldRefreshKeyTyped.
        jTextFieldRefresh.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldRefreshKeyTyped(evt);
            }
        });

        // buttonGroup1 makes the three radio buttons mutually exclusive, so the field's unit is
        // whichever of seconds or minutes is selected.
        buttonGroup1.add(jRadioButtonSeconds);
        jRadioButtonSeconds.setText("Seconds");
        jRadioButtonSeconds.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonSecondsActionPerformed(evt);
            }
        });

        buttonGroup1.add(jRadioButtonMinutes);
        jRadioButtonMinutes.setText("Minutes");
        jRadioButtonMinutes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMinutesActionPerformed(evt);
            }
        });

        buttonGroup1.add(jRadioButtonNorefresh);
        jRadioButtonNorefresh.setText("Don't refresh data");
        jRadioButtonNorefresh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonNorefreshActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jLabel2.setText("This is for getting data changed by other users in a shared database");

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jRadioButtonNorefresh)
                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                            .add(jLabel1)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(jTextFieldRefresh, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 52, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(jRadioButtonSeconds)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                            .add(jRadioButtonMinutes))
                        .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                            .add(jButtonOK)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(jButtonHelp)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(jButtonCancel)))
                    .add(jSeparator1)
                    .add(jLabel2))
                .addContainerGap())
        );

        // Gives OK, Help and Cancel the same width.
        layout.linkSize(new java.awt.Component[] {jButtonCancel, jButtonHelp, jButtonOK}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap(20, Short.MAX_VALUE)
                .add(jLabel2)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jTextFieldRefresh, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jRadioButtonSeconds)
                    .add(jRadioButtonMinutes))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jRadioButtonNorefresh)
                .add(7, 7, 7)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(1, 1, 1)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jButtonCancel)
                    .add(jButtonOK)
                    .add(jButtonHelp))
                .addContainerGap())
        );

        // Sizes the dialog to the preferred sizes of the layout, so it must follow the layout
        // setup.
        pack();
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        // store value in DB and call back with value.
        
        int seconds;
        
        // With no refresh selected the field is ignored and 0 is stored.
        // RefreshHelper.startRefresh treats 0 as refresh off.
        if (jRadioButtonNorefresh.isSelected()) {
            seconds = 0;
            
        } else {
            String fieldText = jTextFieldRefresh.getText().trim();
            // An empty field leaves the dialog open with nothing saved, so the user can correct
            // it.
            if (fieldText.isEmpty()) {
                JOptionPane.showMessageDialog(this, "Please enter a refresh interval.",
                                              getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            
            try {
                // Non-numeric or out-of-range text makes parseInt throw; the catch then shows an
                // error and keeps the dialog open.
                seconds = Integer.parseInt(jTextFieldRefresh.getText().trim());
            } catch (NumberFormatException nfe) {
                JOptionPane.showMessageDialog(this, "Could not parse number of seconds.",
                                             "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // Minutes are converted to seconds: 10 minutes becomes 600.
            if (jRadioButtonMinutes.isSelected()) seconds*=60;
            
            // Any result under 15 seconds is raised to 15 after the user is told. For example, 5
            // seconds becomes 15, and 0 minutes becomes 0 and then 15.
            if (seconds < MINIMUM_INTERVAL_SECONDS) {
                JOptionPane.showMessageDialog(this, 
                        "The minimum refresh rate is " + MINIMUM_INTERVAL_SECONDS
                        + " seconds. This value will be used.", "Minimum Refresh Rate",
                        JOptionPane.INFORMATION_MESSAGE);
                seconds = MINIMUM_INTERVAL_SECONDS;
            }
        }
        
        // The value is written to the database before the in-memory interval changes. An
        // SQLException is only printed, and the new interval still takes effect for this session.
        // setRefreshInterval only replaces the stored value, so a running timer keeps its old
        // delay until startRefresh is called again.
        SBdb db = SbugsSession.getDb();
        try {
            // The database stores seconds, while RefreshHelper works in milliseconds.
            Lastval.putInt(db, "DMONITOR", seconds);
            db.commit();
        } catch (SQLException sql) {
            sql.printStackTrace();
        }
        
        // update value
        RefreshHelper.setRefreshInterval(seconds * 1000);
        
        setOK();
    }

    /**
     * Switching to seconds re-enables the field. A "0" left over from the off mode becomes 30, so
     * it does not fall under the minimum.
     */
    private void jRadioButtonSecondsActionPerformed(java.awt.event.ActionEvent evt) {
        jTextFieldRefresh.setEnabled(true);
        if (jTextFieldRefresh.getText().equals("0")) jTextFieldRefresh.setText("30");
    }

    /**
     * Switching to minutes re-enables the field, and a leftover "0" becomes 10 minutes.
     */
    private void jRadioButtonMinutesActionPerformed(java.awt.event.ActionEvent evt) {
        jTextFieldRefresh.setEnabled(true);
        if (jTextFieldRefresh.getText().equals("0")) jTextFieldRefresh.setText("10");
    }

    /**
     * The field's text is kept but disabled. OK ignores it while this option is selected.
     */
    private void jRadioButtonNorefreshActionPerformed(java.awt.event.ActionEvent evt) {
        jTextFieldRefresh.setEnabled(false);
    }

    private void jTextFieldRefreshKeyTyped(java.awt.event.KeyEvent evt) {
        // A true result from SB.intFieldVal for this keystroke sounds a beep.
        if (SB.intFieldVal(jTextFieldRefresh, 3, evt, false)) getToolkit().beep();
}

    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabel1;
    private JLabel jLabel2;
    private javax.swing.JRadioButton jRadioButtonMinutes;
    private javax.swing.JRadioButton jRadioButtonNorefresh;
    private javax.swing.JRadioButton jRadioButtonSeconds;
    private javax.swing.JSeparator jSeparator1;
    /**
     * Holds the interval as a count in the unit of the selected radio button.
     */
    private javax.swing.JTextField jTextFieldRefresh;

    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {
        // Opens the refresh section of the control panel help page.
        HelpUtils.openHelp("control_panel.html#refresh");
    }
}
