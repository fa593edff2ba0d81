/*
 * A Swing dialog for adding or editing one event of a composite standard: its type (top, base or
 * single), its CSU or age value, its age confidence and a comment. Both constructors put the
 * starting values into a CompositeStandardEvent.Builder, build the widgets and then call init to
 * copy the builder's values into them. The event chooser and the OK handler write back into the
 * same builder, so it carries the state between the widgets and the stored data. When there is no
 * composite standard, OK only fills the builder for the caller to read. With a composite standard,
 * OK checks the values against it, adds or updates the event there and commits the database.
 */
package rensaza;

import java.awt.Cursor;
import java.sql.SQLException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import model2_1.AgeConfidence;
import model2_1.CompositeStandard;
import model2_1.CompositeStandardEvent;
import model2_1.SBEvent;
import model2_1.SBdb;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * The dialog can be opened from another dialog, with no composite, or from a frame, with a
 * composite; which constructor was used decides whether OK writes to the database.
 */
public class DialogCmpStdEvent extends SBDialog {

    /**
     * Passed to SB.lenField as the limit for the event name field.
     */
    private static final int NAMELEN = 100;
    /**
     * Passed to SB.floatFieldVal for the CSU/age field.
     */
    private static final int CSULEN = 6;
    /**
     * Passed to SB.lenField as the limit for the comment area.
     */
    private static final int COMMENTSLEN = 255;
    private final SBdb db;
    /**
     * Null when the JDialog constructor is used; the OK handler then skips every database step.
     */
    private final CompositeStandard cmpStd;
    /**
     * Non-null only when an already stored event is being edited; init then locks the type and the
     * event, and OK updates this event instead of adding a new one.
     */
    final CompositeStandardEvent cmpStdEvent;
    /**
     * Holds every value the dialog edits. It is not private, so the caller can read the result
     * after the dialog closes; with the first constructor this is the caller's own builder object
     * when one is passed.
     */
    final CompositeStandardEvent.Builder builder;
    
    /**
     * Lists every AgeConfidence constant, so the confidence combo box offers all of them.
     */
    private final DefaultComboBoxModel confModel = new DefaultComboBoxModel(AgeConfidence.values());

    /**
     * No composite is involved here, so no write check is made and OK never touches the database.
     * A null builder means a new event starts from an empty builder; otherwise the given builder
     * is shown and changed in place. isAgeScale only chooses between the "Age:" and "CSU:" labels.
     */
    public DialogCmpStdEvent(JDialog parent, boolean modal, SBdb db, CompositeStandardEvent.Builder builder, boolean isAgeScale) {
        super(parent, modal);
        this.db = db;
        this.cmpStd = null;
        this.cmpStdEvent = null; // doesn't exist yet
        if (builder == null) {
            setTitle("Event : Add");
            this.builder = new CompositeStandardEvent.Builder();
        } else {
            setTitle("Event : Edit");
            this.builder = builder;
        }
        initComponents();
        init(isAgeScale);
    }

    /**
     * Three cases: a given builder means adding with preset values (the assert expects no event
     * then); an existing event means editing a copy of it; neither means adding from scratch. When
     * editing, the event is set on the copy after copyOf. After init, a composite the user cannot
     * write leaves OK disabled, and its tooltip becomes the denied reason, replacing the one that
     * init may have set.
     */
    public DialogCmpStdEvent(JFrame parent, boolean modal, SBdb db, CompositeStandard cmpStd,
            CompositeStandardEvent event, CompositeStandardEvent.Builder builder) throws SQLException {
        super(parent, modal);
        // The composite is dereferenced in init and in the write check below, so a null one is
        // refused before any widgets are built.
        if(cmpStd == null)
            throw new IllegalArgumentException("Composite is null");
        this.db = db;
        this.cmpStd = cmpStd;
        this.cmpStdEvent = event;
         if (builder != null) {
            assert event == null;
            this.builder = builder;
            setTitle("Event : Add");
        } else if (event != null) {
            this.builder = CompositeStandardEvent.Builder.copyOf(event);
            this.builder.event(event.getEvent());
            setTitle("Event : Edit");
        } else {
            this.builder = new CompositeStandardEvent.Builder();
            setTitle("Event : Add");
        }
        initComponents();
        init(cmpStd.isAgeScale());
        if(!cmpStd.canWrite(db, null)) {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(cmpStd.getDeniedReason(db, "composite standard", false));
        }
    }

    /**
     * Must run after initComponents, because it writes into the widgets created there. It copies
     * each builder value that is set into its widget and then applies the edit locks and the write
     * check.
     */
    private void init(boolean isAgeScale) {
        if (builder.getEvent() != null) {
            jTextFieldEventName.setText(builder.getEvent().toString());
            // Enables only the type buttons that fit the chosen event, and forces SINGLE for a
            // single event.
            setEventType();
        }
        if (builder.getType() != null) {
            switch (builder.getType()) {
                case TOP:
                    jRadioButtonTop.setSelected(true);
                    break;
                case BASE:
                    jRadioButtonBase.setSelected(true);
                    break;
                case SINGLE:
                    jRadioButtonSingle.setSelected(true);
                    break;
                default:
                    // The switch handles the three event types the dialog offers.
                    assert false;
                    break;
                }
            }
        // Only a positive value is shown, so a builder whose CSU is zero or negative leaves the
        // field blank; for example 12.5 appears as "12.5".
        if (builder.getCSU() > 0) {
            jTextFieldCSU.setText("" + builder.getCSU());
        }
        jComboBoxConfidence.setSelectedItem(builder.getConfidence());
        // When a stored event is edited, its type and its event cannot change; OK then updates
        // only the CSU, errors, confidence and comment.
        if (cmpStdEvent != null) {
            jRadioButtonBase.setEnabled(false);
            jRadioButtonSingle.setEnabled(false);
            jRadioButtonTop.setEnabled(false);
            jButtonEvent.setEnabled(false);
        }
        jTextAreaComment.setText(builder.getComments());
        // These labels replace the "Top event" and "Base event" text set in initComponents; the
        // single button keeps its own label.
        jRadioButtonTop.setText(CompositeStandardEvent.getEvTypeString(SBEvent.EventType.TOP));
        jRadioButtonBase.setText(CompositeStandardEvent.getEvTypeString(SBEvent.EventType.BASE));
        if(isAgeScale)
            jLabelCSUAge.setText("Age:");
        else
            jLabelCSUAge.setText("CSU:");
        try {
            // The isConnected test comes before canWrite, so the permission query runs only when
            // there is a composite and a live connection.
            if(cmpStd != null &&db.isConnected() && !cmpStd.canWrite(db, null)) {
                jButtonOK.setEnabled(false);
                jButtonOK.setToolTipText("This is a read-only Composite Standard");
            } else
                getRootPane().setDefaultButton(jButtonOK);
        } catch (SQLException sqle) {
            // A failed permission query is only printed, and OK stays enabled.
            sqle.printStackTrace();
        }
    }

    private void setEventType() {
        // A single event can only be SINGLE, and any other event can only be TOP or BASE.
        // Disabling the buttons that don't apply keeps the chosen type consistent with the event.
        // The buttons that do apply are enabled again, so picking a second event of the other
        // kind restores them.
        if (builder.getEvent().isSingle()) {
            jRadioButtonTop.setEnabled(false);
            jRadioButtonBase.setEnabled(false);
            jRadioButtonSingle.setEnabled(true);
            jRadioButtonSingle.setSelected(true);
            builder.type(SBEvent.EventType.SINGLE);
        } else {
            jRadioButtonTop.setEnabled(true);
            jRadioButtonBase.setEnabled(true);
            jRadioButtonSingle.setEnabled(false);
            if (jRadioButtonSingle.isSelected()) {
                buttonGroupType.clearSelection();
            }
        }
    }

    /**
     * The combo box is declared raw, so setting its model gives an unchecked warning that this
     * hides.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creates every widget, wires each listener to its handler below and lays the dialog out;
        // the fields are null until this has run.
        buttonGroupType = new javax.swing.ButtonGroup();
        jButtonEvent = new javax.swing.JButton();
        jTextFieldCSU = new javax.swing.JTextField();
        jTextFieldEventName = new javax.swing.JTextField();
        jLabelCSUAge = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        jRadioButtonTop = new javax.swing.JRadioButton();
        jRadioButtonBase = new javax.swing.JRadioButton();
        jRadioButtonSingle = new javax.swing.JRadioButton();
        jButtonCancel = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaComment = new javax.swing.JTextArea();
        jLabel3 = new javax.swing.JLabel();
        jComboBoxConfidence = new javax.swing.JComboBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        jButtonEvent.setText("...");
        jButtonEvent.setToolTipText("Choose name from Event Dictionary");
        // Asks look-and-feels that honour this client property to draw the chooser button in a
        // smaller size.
        jButtonEvent.putClientProperty("JComponent.sizeVariant", "small");
        jButtonEvent.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEventActionPerformed(evt);
            }
        });

        jTextFieldCSU.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jTextFieldCSUFocusGained(evt);
            }
        });
        jTextFieldCSU.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldCSUKeyTyped(evt);
            }
        });

        // The name cannot be typed; it changes only through the event chooser, which keeps the
        // text matching builder.getEvent().
        jTextFieldEventName.setEditable(false);
        jTextFieldEventName.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldEventNameKeyTyped(evt);
            }
        });

        jLabelCSUAge.setText("CSU/Age:");

        jLabel2.setText("Event name:");

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Event Type", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(51, 102, 204)));

        // All three type buttons share one group, so at most one type is selected and setEventType
        // can clear the selection in one call.
        buttonGroupType.add(jRadioButtonTop);
        jRadioButtonTop.setText("Top event");
        jRadioButtonTop.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonTop.setMargin(new java.awt.Insets(0, 0, 0, 0));

        buttonGroupType.add(jRadioButtonBase);
        jRadioButtonBase.setText("Base event");
        jRadioButtonBase.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonBase.setMargin(new java.awt.Insets(0, 0, 0, 0));

        buttonGroupType.add(jRadioButtonSingle);
        jRadioButtonSingle.setText("Single event");
        jRadioButtonSingle.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonSingle.setMargin(new java.awt.Insets(0, 0, 0, 0));

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jRadioButtonTop)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jRadioButtonBase)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jRadioButtonSingle)
                .addContainerGap(123, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jRadioButtonTop)
                    .add(jRadioButtonBase)
                    .add(jRadioButtonSingle))
                .addContainerGap())
        );

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jLabel1.setText("Comment / reference:");

        jTextAreaComment.setColumns(20);
        jTextAreaComment.setFont(new java.awt.Font("Tahoma", 0, 13));
        jTextAreaComment.setLineWrap(true);
        jTextAreaComment.setRows(3);
        jTextAreaComment.setWrapStyleWord(true);
        jTextAreaComment.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextAreaCommentKeyTyped(evt);
            }
        });
        jScrollPane1.setViewportView(jTextAreaComment);

        jLabel3.setText("Confidence:");

        jComboBoxConfidence.setModel(confModel);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(jLabel2)
                            .add(jLabelCSUAge))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(jTextFieldCSU, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 84, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(18, 18, 18)
                                .add(jLabel3)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jComboBoxConfidence, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .add(jTextFieldEventName, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 281, Short.MAX_VALUE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonEvent, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(0, 0, Short.MAX_VALUE)
                        .add(jButtonOK)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonHelp)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonCancel))
                    .add(layout.createSequentialGroup()
                        .add(jLabel1)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(jScrollPane1))
                .addContainerGap())
        );

        // Gives OK, Help and Cancel the same width.
        layout.linkSize(new java.awt.Component[] {jButtonCancel, jButtonHelp, jButtonOK}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabelCSUAge)
                    .add(jTextFieldCSU, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel3)
                    .add(jComboBoxConfidence, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(jButtonEvent)
                    .add(jTextFieldEventName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 63, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jButtonCancel)
                    .add(jButtonHelp)
                    .add(jButtonOK))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the dialog to the preferred sizes of the layout above; it is not resizable.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Opens the event picker on the current event. The wait cursor covers building the picker and
     * is reset before the modal picker is shown, so the user does not see it while choosing; the
     * finally block resets it again on every exit. A null selection means nothing was chosen and
     * the builder keeps its event. A new choice is stored in the builder at once, before OK is
     * pressed.
     */
    private void jButtonEventActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEventActionPerformed
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            DialogSelectEvent dialog = new DialogSelectEvent(this, true, db, builder.getEvent() ,null);
            dialog.setLocationRelativeTo(this);
            setCursor(Cursor.getDefaultCursor());
            dialog.setVisible(true);
            if (dialog.selection != null) {
                builder.event(dialog.selection);
                jTextFieldEventName.setText(builder.getEvent().toString());
                setEventType();
            }
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
            return;
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
            return;
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jButtonEventActionPerformed

    /**
     * Selecting the whole text on focus means the first key typed replaces the old value instead
     * of appending to it.
     */
    private void jTextFieldCSUFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTextFieldCSUFocusGained
        jTextFieldCSU.setSelectionStart(0);
        jTextFieldCSU.setSelectionEnd(jTextFieldCSU.getText().length());
    }//GEN-LAST:event_jTextFieldCSUFocusGained

    private void jTextFieldCSUKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldCSUKeyTyped
        // A true result from the SB helper for this keystroke makes the dialog beep.
        if (SB.floatFieldVal(jTextFieldCSU, CSULEN, evt, false)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldCSUKeyTyped

    private void jTextFieldEventNameKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldEventNameKeyTyped
        // A true result from the SB helper makes the dialog beep.
        if (SB.lenField(jTextFieldEventName, NAMELEN, evt)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldEventNameKeyTyped

    /**
     * Checks run in a fixed order: an event type, an event and a non-empty CSU/age value; the
     * first one missing shows an error and returns with the dialog still open and the builder
     * unchanged. Only after all three pass are the type, CSU, confidence and comment written into
     * the builder.
     */
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        if (buttonGroupType.getSelection() == null) {
            JOptionPane.showMessageDialog(this, "Select an event type", getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        if(builder.getEvent() == null) {
            JOptionPane.showMessageDialog(this, "Select an event", getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (jTextFieldCSU.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Enter a value for Age/CSU", getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }

        SBEvent.EventType type;
        // Any state other than top or base counts as single; the selection check above guarantees
        // one button is selected.
        if (jRadioButtonTop.isSelected()) {
            type = SBEvent.EventType.TOP;
        } else if (jRadioButtonBase.isSelected()) {
            type = SBEvent.EventType.BASE;
        } else {
            type = SBEvent.EventType.SINGLE;
        }
        builder.type(type);
 
        // The field text is parsed as it is, so a value such as "12.5" is stored as 12.5.
        builder.csu(Double.parseDouble(jTextFieldCSU.getText()));
        builder.confidence((AgeConfidence) jComboBoxConfidence.getSelectedItem());
        builder.comment(jTextAreaComment.getText());

        // With no composite, the filled builder is the whole result; nothing is checked against
        // stored events and nothing is committed.
        if (cmpStd == null) {
            setOK();
        } else {  // adding or editing an event
            // Passes cmpStdEvent, which is null when adding, together with the builder.
            if (cmpStd.hasEvent(builder, cmpStdEvent)) {
                JOptionPane.showMessageDialog(this, "Event already exists in composite standard", getTitle(), JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Only TOP gets the "older than base" message; BASE and SINGLE both get the base
            // message.
            if (!cmpStd.checkCSU(builder)) {
                String msg;
                if (type == SBEvent.EventType.TOP) {
                    msg = "Top event cannot be older than existing base event";
                } else {
                    msg = "Base event cannot be younger than existing top event";
                }
                JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            try {
                // An edit writes back only the CSU, the errors, the confidence and the comment,
                // matching the fields that init leaves editable.
                if (cmpStdEvent != null) {
                    cmpStd.updateCsu(cmpStdEvent, builder.getCSU(), builder.getErrPlus(), builder.getErrMinus(), builder.getConfidence());
                    cmpStd.updateEventComment(cmpStdEvent, builder.getComments());
                } else {
                    cmpStd.addEvent(builder);
                }
                // Commit comes before the observers are notified, so listeners see the saved
                // state; setOK runs only after both succeed.
                db.commit();
                cmpStd.notifyObservers();
                setOK();
            } catch (InvalidFieldException |SBPermissionException pe) {
                JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            } catch (SQLException sql) {
                // A database failure rolls back before the error is shown, so a partly applied
                // update or add is undone.
                db.doRollback();
                FrameRensaza.showStackError("SQL Error", sql, db);
            } catch (RuntimeException re) {
                // Any other runtime failure is shown in the stack error window, and the dialog
                // stays open.
                StackError.showStackError("", re);
            }
        }
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Closes without restoring the builder, so an event picked through the chooser stays in it.
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        // Opens the help page for this dialog by its file name.
        FrameRensaza.openHelp("dialogeventcomposite.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    private void jTextAreaCommentKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextAreaCommentKeyTyped
        // Beeps when the SB helper returns true for this keystroke, with COMMENTSLEN (255) as the
        // limit.
        if (SB.lenField(jTextAreaComment, COMMENTSLEN, evt)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextAreaCommentKeyTyped
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupType;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonEvent;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JComboBox jComboBoxConfidence;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabelCSUAge;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JRadioButton jRadioButtonBase;
    private javax.swing.JRadioButton jRadioButtonSingle;
    private javax.swing.JRadioButton jRadioButtonTop;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextAreaComment;
    private javax.swing.JTextField jTextFieldCSU;
    private javax.swing.JTextField jTextFieldEventName;
    // End of variables declaration//GEN-END:variables
}
