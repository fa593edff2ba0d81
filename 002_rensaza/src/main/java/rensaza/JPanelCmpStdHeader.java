/*
 * Provides the header form for editing a composite standard: its name, a choice of whether CSUs
 * are ages or ages come from CSUs, the top and base CSU, the min and max age, a timescale, and
 * read-only audit details. The panel and a TableModelCmpStd share the edited values. setFields
 * copies the model into the widgets. Focus-lost handlers, radio buttons and the timescale chooser
 * push edits back and call fireTableDataChanged so the table repaints. validateFields does the
 * final checks and writes the accepted name, ages and CSUs into the model, throwing
 * InvalidFieldException on the first problem.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

import model2_1.Audit;
import model2_1.CompositeStandard;
import model2_1.IGDScheme;
import model2_1.SBdb;

import util.InvalidFieldException;
import util.SB;
import util.exception.StackError;

public class JPanelCmpStdHeader extends JPanel 
{

  /**
   * Table model this panel reads from and writes into; the constructor rejects null, so every
   * handler can use it without a check.
   */
  private final TableModelCmpStd model;
  /**
   * Standard being edited, whose audit record fills the created and modified fields; when null,
   * setFields leaves those fields blank.
   */
  private final CompositeStandard std;            // may be null
  /**
   * Database used to list timescales and as the gate for looking up audit user abbreviations.
   */
  private final SBdb sbdb;
  /**
   * Owner passed to the timescale chooser; null when the constructor's parent is not a JDialog.
   */
  private final JDialog parentDialog;
    
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private ButtonGroup buttonGroupAge;
  private JButton jButtonChrono;
  private JLabel jLabel1;
  private JLabel jLabel10;
  private JLabel jLabel11;
  private JLabel jLabel12;
  private JLabel jLabel2;
  private JLabel jLabel3;
  private JLabel jLabel4;
  private JLabel jLabel5;
  private JLabel jLabel6;
  private JLabel jLabel7;
  private JLabel jLabel8;
  private JLabel jLabel9;
  private JRadioButton jRadioButtonAge;
  private JRadioButton jRadioButtonCSU;
  private JTextField jTextFieldBaseCSU;
  private JTextField jTextFieldChrono;
  private JTextField jTextFieldCreated;
  private JTextField jTextFieldCreator;
  private JTextField jTextFieldMaxAge;
  private JTextField jTextFieldMinAge;
  private JTextField jTextFieldModified;
  private JTextField jTextFieldModifier;
  private JTextField jTextFieldName;
  private JTextField jTextFieldTopCSU;
  // End of variables declaration//GEN-END:variables

  public JPanelCmpStdHeader(Component parent, TableModelCmpStd model, SBdb sbdb, CompositeStandard std) 
  {
    // The model is the only argument checked here; sbdb, std and parent may all be null.
    if (model == null)
      throw new IllegalArgumentException("Attempt to create composite standard header panel with null table model");
    this.model = model;
    this.sbdb = sbdb;
    this.std = std;
    // Any parent that is not a JDialog, including null, leaves parentDialog null.
    parentDialog = (parent instanceof JDialog ? (JDialog)parent : null);
    
    // Widgets are built with their defaults (Age radio selected, CSU fields disabled); the caller
    // is expected to call setFields afterwards to show the model's values.
    initComponents();
  }// end constructor
  
  /**
   * Sends the name through the model, then displays model.stdName rather than the argument, so the
   * field shows whatever the model stored.
   */
  public void setNameField(String name)
  {
    model.setNameField(name);    
    jTextFieldName.setText(model.stdName);    
  }
  
  /**
   * Copies the radio button choice into the model; true means the Age button is selected.
   */
  public void setModelAge(){
     model.setAgeScale(jRadioButtonAge.isSelected());
  }
  
  /**
   * Refreshes every widget from the model and from the audit record of std; the SQLException can
   * come from the user lookups below.
   */
  public void setFields() throws SQLException
  {
    jTextFieldName.setText(model.stdName);
    
    // In CSU mode both CSU fields are filled from the model and enabled. In age mode they are
    // disabled and cleared, so stale CSU numbers are not shown.
    if(!model.isAgeScale){
      jRadioButtonCSU.setSelected(true);
      jTextFieldTopCSU.setText(""+model.topCSU);
      jTextFieldTopCSU.setEnabled(true);
      jTextFieldBaseCSU.setText(""+model.baseCSU);
      jTextFieldBaseCSU.setEnabled(true);
    }else{    
      jRadioButtonAge.setSelected(true);
      jTextFieldTopCSU.setEnabled(false);
      jTextFieldTopCSU.setText("");
      jTextFieldBaseCSU.setEnabled(false);
      jTextFieldBaseCSU.setText("");
    }   
    
    // Ages are shown in both modes; string concatenation prints the doubles as Java formats them,
    // e.g. 12.5 or 0.0.
    jTextFieldMinAge.setText(""+model.minAge);
    jTextFieldMaxAge.setText(""+model.maxAge);
    // With no timescale chosen, the Timescale field keeps its current text.
    if (model.parentScheme != null)
      jTextFieldChrono.setText(model.parentScheme.toString());
    
    // set audit info
    if (std != null && std.getAudit() != null)
    {
      Audit audit = std.getAudit();
      // A null date is shown as "<unknown>", while a missing user is shown as an empty field.
      if (audit.getCreated() != null)
        jTextFieldCreated.setText(SB.df.format(audit.getCreated()));
      else jTextFieldCreated.setText("<unknown>");
      // A user id of zero or less counts as unset. The lookup goes through std.getDatabase(), and
      // sbdb only acts as the gate for it.
      if (audit.getCreator() > 0 && sbdb != null)
        jTextFieldCreator.setText(std.getDatabase().getUser(audit.getCreator()).getAbr());
      else jTextFieldCreator.setText("");
      if (audit.getModified() != null)
        jTextFieldModified.setText(SB.df.format(audit.getModified())); 
      else jTextFieldModified.setText("<unknown>");
      if (audit.getModifier() > 0 && sbdb != null)
        jTextFieldModifier.setText(std.getDatabase().getUser(audit.getModifier()).getAbr());
      else jTextFieldModifier.setText("");
    }
  }// end method
    
  /**
   * Trimmed raw text of the Top CSU field, unparsed and possibly empty.
   */
  public String getTopCSUString()
  {
    return jTextFieldTopCSU.getText().trim();
  }// end method
  
  /**
   * Trimmed raw text of the Base CSU field, unparsed and possibly empty.
   */
  public String getBaseCSUString()
  {
    return jTextFieldBaseCSU.getText().trim();
  }// end method  
  
  /**
   * Reads the radio button directly rather than model.isAgeScale, so it reflects the screen even
   * before the model is updated.
   */
  public boolean isAgeScale(){
    return jRadioButtonAge.isSelected();  
  }// end method
  
  /**
   * Checks run in this order: name, timescale, name uniqueness, ages, then CSUs. The first failure
   * throws, and values already copied into the model by earlier steps stay there.
   */
  public void validateFields(SBdb db, CompositeStandard cmpStd ) throws InvalidFieldException
  {
    
    // Trimming means a name of only spaces counts as empty.
    String name = jTextFieldName.getText().trim();
    if (name.isEmpty()) throw new InvalidFieldException("Enter a name");
    
    // make sure a timescale is selected
    if (this.model.parentScheme == null) throw new InvalidFieldException("You must select a timescale");
    
    // make sure name not already used (if a standard is provided, it is an update)
    try  
    {
      // Compares case-insensitively against every stored standard. With cmpStd null, any match is
      // a clash; otherwise the row with the same id is skipped so an update may keep its own name.
      // Example: editing id 4 named "Alpha" passes, but a new standard named "alpha" fails.
      for (CompositeStandard std : db.getCompositeStandards())
      {
        if ((cmpStd == null || (std.getStdID() != cmpStd.getStdID()))  // if db object null, its a new standard
                && name.equalsIgnoreCase(std.getName()))
          throw new InvalidFieldException("New name is already used by an existing Composite Standard");
      }// end for std    
    }
    catch (SQLException sql)
    {
      // After a database error the dialog is shown and the method returns normally, leaving the
      // name, ages and CSUs in the model unchanged.
      FrameRensaza.showStackError("SQL Error", sql, db);
      return;
    }
    
    // do an update on the model, now that the name is validated
    model.stdName = name;
    
    // age range
    String minAgeString = jTextFieldMinAge.getText().trim();
    // Both age fields are required in either mode.
    String maxAgeString = jTextFieldMaxAge.getText().trim();
    if (minAgeString.isEmpty() || maxAgeString.isEmpty()) throw new InvalidFieldException("Enter minimum and maximum ages");
    
    // The key handlers filter typing, but text can still arrive by other means, so parseDouble may
    // throw NumberFormatException to the caller.
    final double minAge = Double.parseDouble(minAgeString);
    final double maxAge = Double.parseDouble(maxAgeString);    
    // The model takes the parsed ages before the range check below, so a rejected range still
    // leaves these values in the model.
    model.minAge = minAge;
    model.maxAge = maxAge;
    
    // edit age range
    if (minAge < 0 || maxAge < 0 || (maxAge-minAge)<=1E-6) throw new InvalidFieldException("Invalid age range");    
    // Uses the radio state as it is now, not the model flag.
    boolean isAgeScale = isAgeScale();
    
    // edit CSU range if necessary
    if(!isAgeScale){
      String topCSUString = jTextFieldTopCSU.getText().trim();
      String baseCSUString = jTextFieldBaseCSU.getText().trim();
      if (topCSUString.isEmpty() || baseCSUString.isEmpty()) throw new InvalidFieldException("Enter top and base CSU");
      final double topCSU = Double.parseDouble(topCSUString);
      final double baseCSU = Double.parseDouble(baseCSUString);
      // Order does not matter because of abs, but the two values must be at least 1 apart.
      // Example: top 100, base 100.5 gives 0.5 and is rejected; top 250, base 100 passes.
      if (Math.abs(topCSU - baseCSU) < 1.0) throw new InvalidFieldException("No CSU range specified");
      model.topCSU = topCSU;
      model.baseCSU = baseCSU;
    }else{
      // In age mode both CSU values are reset to 0.0, whatever the hidden fields held.
      model.baseCSU = model.topCSU = 0.0;     
    }
    
  }// end method    
  
  /**
   * Creates every widget, wires each listener to its handler method, and lays out the panel with
   * GroupLayout. The starting state (Age selected, CSU fields disabled) matches what setFields
   * shows when the model is on an age scale.
   */
  private void initComponents() 
  {
    buttonGroupAge = new ButtonGroup();
    jLabel1 = new JLabel();
    jLabel2 = new JLabel();
    jLabel3 = new JLabel();
    jTextFieldBaseCSU = new JTextField();
    jTextFieldTopCSU = new JTextField();
    jTextFieldName = new JTextField();
    jLabel5 = new JLabel();
    jLabel6 = new JLabel();
    jTextFieldMaxAge = new JTextField();
    jTextFieldMinAge = new JTextField();
    jLabel7 = new JLabel();
    jLabel8 = new JLabel();
    jRadioButtonAge = new JRadioButton();
    jRadioButtonCSU = new JRadioButton();
    jLabel4 = new JLabel();
    jTextFieldChrono = new JTextField();
    jButtonChrono = new JButton();
    // Client property that look-and-feels supporting size variants read to draw a smaller button.
    jButtonChrono.putClientProperty( "JComponent.sizeVariant", "small" );
    jLabel9 = new JLabel();
    jTextFieldCreator = new JTextField();
    jLabel10 = new JLabel();
    jTextFieldCreated = new JTextField();
    jLabel11 = new JLabel();
    jTextFieldModifier = new JTextField();
    jLabel12 = new JLabel();
    jTextFieldModified = new JTextField();

    jLabel1.setText("Name:");

    jLabel2.setText("Top CSU:");

    jLabel3.setText("Base CSU:");

    // Disabled at start because the Age radio button is selected by default; the CSU radio handler
    // enables it.
    jTextFieldBaseCSU.setEnabled(false);
    // Leaving the field pushes its value into the model and refreshes the table; typing is
    // filtered key by key.
    jTextFieldBaseCSU.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent evt) {
        jTextFieldBaseCSUFocusLost(evt);
      }
    });
    jTextFieldBaseCSU.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent evt) {
        jTextFieldBaseCSUKeyTyped(evt);
      }
    });

    jTextFieldTopCSU.setEnabled(false);
    jTextFieldTopCSU.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent evt) {
        jTextFieldTopCSUFocusLost(evt);
      }
    });
    jTextFieldTopCSU.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent evt) {
        jTextFieldTopCSUKeyTyped(evt);
      }
    });

    jTextFieldName.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent evt) {
        jTextFieldNameFocusLost(evt);
      }
    });
    jTextFieldName.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent evt) {
        jTextFieldNameKeyTyped(evt);
      }
    });

    jLabel5.setText("Min age:");

    jLabel6.setText("Max age:");

    jTextFieldMaxAge.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent evt) {
        jTextFieldMaxAgeFocusLost(evt);
      }
    });
    jTextFieldMaxAge.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent evt) {
        jTextFieldMaxAgeKeyTyped(evt);
      }
    });

    jTextFieldMinAge.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent evt) {
        jTextFieldMinAgeFocusLost(evt);
      }
    });
    jTextFieldMinAge.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent evt) {
        jTextFieldMinAgeKeyTyped(evt);
      }
    });

    jLabel7.setText("Ma");

    jLabel8.setText("Ma");

    // Putting both radio buttons in one ButtonGroup makes them mutually exclusive.
    buttonGroupAge.add(jRadioButtonAge);
    jRadioButtonAge.setSelected(true);
    jRadioButtonAge.setText("CSUs are ages");
    jRadioButtonAge.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jRadioButtonAgeActionPerformed(evt);
      }
    });

    buttonGroupAge.add(jRadioButtonCSU);
    jRadioButtonCSU.setText("Ages are derived from CSUs");
    jRadioButtonCSU.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jRadioButtonCSUActionPerformed(evt);
      }
    });

    jLabel4.setText("Timescale:");

    // Read-only so the timescale can only be set through the "..." chooser, which also sets
    // model.parentScheme.
    jTextFieldChrono.setEditable(false);
    jTextFieldChrono.setBackground(new Color(255, 255, 204));

    jButtonChrono.setText("...");
    jButtonChrono.setToolTipText("Select a timescale");
    jButtonChrono.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jButtonChronoActionPerformed(evt);
      }
    });

    jLabel9.setText("Created by:");

    // The four audit fields are display only; setFields fills them from the standard's audit
    // record.
    jTextFieldCreator.setEditable(false);

    jLabel10.setText("On:");

    jTextFieldCreated.setEditable(false);

    jLabel11.setText("Last Modified:");

    jTextFieldModifier.setEditable(false);

    jLabel12.setText("On:");

    jTextFieldModified.setEditable(false);

    // Horizontally, columns run left to right: the labels, then the name, CSU, age and timescale
    // fields, then the "Ma" units, then the radio buttons, then the audit rows.
    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
          .addContainerGap()
          .addGroup(layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createParallelGroup(Alignment.TRAILING)
              .addComponent(jLabel2)
              .addComponent(jLabel1)
              .addComponent(jLabel3))
            .addComponent(jLabel4))
          .addPreferredGap(ComponentPlacement.RELATED)
          .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
            .addGroup(layout.createSequentialGroup()
              .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                .addComponent(jTextFieldTopCSU)
                .addComponent(jTextFieldBaseCSU, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE))
              .addGap(16, 16, 16)
              .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                .addComponent(jLabel5)
                .addComponent(jLabel6))
              .addPreferredGap(ComponentPlacement.RELATED)
              .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                .addComponent(jTextFieldMinAge)
                .addComponent(jTextFieldMaxAge, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)))
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
              .addComponent(jTextFieldChrono)
              .addPreferredGap(ComponentPlacement.RELATED)
              .addComponent(jButtonChrono, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
            .addComponent(jTextFieldName))
          .addPreferredGap(ComponentPlacement.RELATED)
          .addGroup(layout.createParallelGroup(Alignment.LEADING)
            .addComponent(jLabel8)
            .addComponent(jLabel7))
          .addGap(18, 18, 18)
          .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
            .addComponent(jRadioButtonAge, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jRadioButtonCSU, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
          .addGroup(layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
              .addGap(18, 18, 18)
              .addComponent(jLabel11)
              .addPreferredGap(ComponentPlacement.RELATED)
              .addComponent(jTextFieldModifier, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
              .addPreferredGap(ComponentPlacement.RELATED)
              .addComponent(jLabel12)
              .addPreferredGap(ComponentPlacement.RELATED)
              .addComponent(jTextFieldModified, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
              .addGap(27, 27, 27)
              .addComponent(jLabel9)
              .addPreferredGap(ComponentPlacement.RELATED)
              .addComponent(jTextFieldCreator, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
              .addPreferredGap(ComponentPlacement.RELATED)
              .addComponent(jLabel10)
              .addPreferredGap(ComponentPlacement.RELATED)
              .addComponent(jTextFieldCreated, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)))
          .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    // Vertically: the name row, then the radio and audit rows alongside the CSU and age rows, then
    // the timescale row.
    layout.setVerticalGroup(
      layout.createParallelGroup(Alignment.LEADING)
        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
          .addContainerGap()
          .addGroup(layout.createParallelGroup(Alignment.BASELINE)
            .addComponent(jTextFieldName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(jLabel1))
          .addPreferredGap(ComponentPlacement.RELATED)
          .addGroup(layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
              .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jRadioButtonAge)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                  .addComponent(jLabel9)
                  .addComponent(jTextFieldCreator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(jLabel10)
                  .addComponent(jTextFieldCreated, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
              .addPreferredGap(ComponentPlacement.RELATED)
              .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(jRadioButtonCSU)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                  .addComponent(jLabel11)
                  .addComponent(jTextFieldModifier, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(jLabel12)
                  .addComponent(jTextFieldModified, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
            .addGroup(layout.createParallelGroup(Alignment.TRAILING)
              .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                  .addComponent(jTextFieldTopCSU, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(jLabel2)
                  .addComponent(jLabel5)
                  .addComponent(jTextFieldMinAge, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(jLabel7))
                .addGap(26, 26, 26))
              .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                  .addComponent(jLabel3)
                  .addComponent(jTextFieldBaseCSU, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(jLabel6)
                  .addComponent(jTextFieldMaxAge, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(jLabel8))
                .addGap(1, 1, 1))))
          .addPreferredGap(ComponentPlacement.UNRELATED)
          .addGroup(layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createParallelGroup(Alignment.BASELINE)
              .addComponent(jTextFieldChrono, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addComponent(jLabel4))
            .addComponent(jButtonChrono))
          .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
  }//GEN-END:initComponents

  /**
   * Text that cannot be parsed, including an empty field, becomes -1 before going to the model, so
   * the model receives a value on every focus loss.
   */
  private void jTextFieldMinAgeFocusLost(FocusEvent evt)//GEN-FIRST:event_jTextFieldMinAgeFocusLost
  {//GEN-HEADEREND:event_jTextFieldMinAgeFocusLost
    double minAge;
    try
    {
      minAge = Double.parseDouble(jTextFieldMinAge.getText().trim());
    }
    catch (NumberFormatException nfe)
    {
      minAge = -1;
    }
    model.setMinAge(minAge);
    
    // Tells the table listeners that all rows may have changed, so views built on the age range
    // redraw.
    model.fireTableDataChanged();
    
  }//GEN-LAST:event_jTextFieldMinAgeFocusLost

  private void jTextFieldMinAgeKeyTyped(KeyEvent evt)//GEN-FIRST:event_jTextFieldMinAgeKeyTyped
  {//GEN-HEADEREND:event_jTextFieldMinAgeKeyTyped
    
    // Beeps whenever SB.floatFieldVal returns true for this keystroke; called with 7 and false.
    if (SB.floatFieldVal(jTextFieldMinAge, 7, evt, false))
      this.getToolkit().beep();
    
  }//GEN-LAST:event_jTextFieldMinAgeKeyTyped

  /**
   * Same as the min age handler: unparsable text becomes -1, the model is updated, and the table
   * is refreshed.
   */
  private void jTextFieldMaxAgeFocusLost(FocusEvent evt)//GEN-FIRST:event_jTextFieldMaxAgeFocusLost
  {//GEN-HEADEREND:event_jTextFieldMaxAgeFocusLost
    double age;
    try
    {
      age = Double.parseDouble(jTextFieldMaxAge.getText().trim());
    }
    catch (NumberFormatException nfe)
    {
      age = -1;
    }
    model.setMaxAge(age);
    
    model.fireTableDataChanged();    
  }//GEN-LAST:event_jTextFieldMaxAgeFocusLost

  private void jTextFieldMaxAgeKeyTyped(KeyEvent evt)//GEN-FIRST:event_jTextFieldMaxAgeKeyTyped
  {//GEN-HEADEREND:event_jTextFieldMaxAgeKeyTyped
    // Same keystroke filter as min age, with the same arguments.
    if (SB.floatFieldVal(jTextFieldMaxAge, 7, evt, false))
      this.getToolkit().beep();   
  }//GEN-LAST:event_jTextFieldMaxAgeKeyTyped

  /**
   * Unparsable or empty CSU text becomes -1 before going to the model; the table is then
   * refreshed.
   */
  private void jTextFieldTopCSUFocusLost(FocusEvent evt)//GEN-FIRST:event_jTextFieldTopCSUFocusLost
  {//GEN-HEADEREND:event_jTextFieldTopCSUFocusLost
    double csu;
    try
    {
      csu = Double.parseDouble(jTextFieldTopCSU.getText().trim());
    }
    catch (NumberFormatException nfe)
    {
      csu = -1;
    }
    model.setTopCSU(csu);
    
    model.fireTableDataChanged();
    
  }//GEN-LAST:event_jTextFieldTopCSUFocusLost

  private void jTextFieldTopCSUKeyTyped(KeyEvent evt)//GEN-FIRST:event_jTextFieldTopCSUKeyTyped
  {//GEN-HEADEREND:event_jTextFieldTopCSUKeyTyped
    // CSU fields use the integer filter SB.intFieldVal with 5 and true, unlike the float filter on
    // the age fields. Whatever text is accepted is still parsed as a double.
    if (SB.intFieldVal(jTextFieldTopCSU, 5, evt, true))
      this.getToolkit().beep();
    
  }//GEN-LAST:event_jTextFieldTopCSUKeyTyped

  /**
   * Mirror of the top CSU handler for the base value.
   */
  private void jTextFieldBaseCSUFocusLost(FocusEvent evt)//GEN-FIRST:event_jTextFieldBaseCSUFocusLost
  {//GEN-HEADEREND:event_jTextFieldBaseCSUFocusLost
    double csu;
    try
    {
      csu = Double.parseDouble(jTextFieldBaseCSU.getText().trim());
    }
    catch (NumberFormatException nfe)
    {
      csu = -1;
    }
    model.setBaseCSU(csu);
    
    model.fireTableDataChanged();
    
  }//GEN-LAST:event_jTextFieldBaseCSUFocusLost

  private void jTextFieldBaseCSUKeyTyped(KeyEvent evt)//GEN-FIRST:event_jTextFieldBaseCSUKeyTyped
  {//GEN-HEADEREND:event_jTextFieldBaseCSUKeyTyped
    // Same integer keystroke filter and arguments as the top CSU field.
    if (SB.intFieldVal(jTextFieldBaseCSU, 5, evt, true))
      this.getToolkit().beep();
  }//GEN-LAST:event_jTextFieldBaseCSUKeyTyped

  /**
   * Disables the CSU fields and refreshes the table only when switching from CSU mode, so
   * re-clicking Age does not fire a redundant refresh. Unlike setFields, the CSU text is kept.
   */
  private void jRadioButtonAgeActionPerformed(ActionEvent evt){//GEN-FIRST:event_jRadioButtonAgeActionPerformed

    if(jTextFieldTopCSU.isEnabled()){
      jTextFieldTopCSU.setEnabled(false);
      jTextFieldBaseCSU.setEnabled(false);   
     this.model.fireTableDataChanged();
    }
      
    // Runs on every click, so the model flag always matches the radio button.
    model.setAgeScale(true);
    
  }//GEN-LAST:event_jRadioButtonAgeActionPerformed

  /**
   * Mirror of the Age handler: enables the CSU fields and refreshes only on an actual switch, then
   * always updates the model flag.
   */
  private void jRadioButtonCSUActionPerformed(ActionEvent evt)//GEN-FIRST:event_jRadioButtonCSUActionPerformed
  {//GEN-HEADEREND:event_jRadioButtonCSUActionPerformed
    if(!jTextFieldTopCSU.isEnabled()){
      jTextFieldTopCSU.setEnabled(true);
      jTextFieldBaseCSU.setEnabled(true);
      this.model.fireTableDataChanged();
    }
      
    model.setAgeScale(false);
    
  }//GEN-LAST:event_jRadioButtonCSUActionPerformed

  private void jTextFieldNameKeyTyped(KeyEvent evt)//GEN-FIRST:event_jTextFieldNameKeyTyped
  {//GEN-HEADEREND:event_jTextFieldNameKeyTyped
    // Beeps when SB.lenField returns true for the keystroke, called with a limit argument of 100.
    if (SB.lenField(jTextFieldName, 100, evt))
      this.getToolkit().beep();
  }//GEN-LAST:event_jTextFieldNameKeyTyped

  /**
   * Sends the trimmed name to the model on each focus loss; uniqueness is only checked in
   * validateFields.
   */
  private void jTextFieldNameFocusLost(FocusEvent evt)//GEN-FIRST:event_jTextFieldNameFocusLost
  {//GEN-HEADEREND:event_jTextFieldNameFocusLost
    model.setNameField(jTextFieldName.getText().trim());
  }//GEN-LAST:event_jTextFieldNameFocusLost

  /**
   * Lets the user pick a timescale from the database's IGD schemes. A selection replaces
   * model.parentScheme, while cancelling leaves the previous one.
   */
  private void jButtonChronoActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonChronoActionPerformed
  {//GEN-HEADEREND:event_jButtonChronoActionPerformed
    
    try
    {
      // Copies the list returned by getIGDSchemes(3) into a new LinkedList so sorting never
      // touches the returned collection.
      List<IGDScheme> schemes = new LinkedList<>(sbdb.getIGDSchemes(3));
      // Sorts by IGDScheme's natural ordering.
      Collections.sort(schemes);
      // parentDialog may be null here when the panel's parent was not a JDialog.
      DialogList dialog = new DialogList(parentDialog, true, "Select Scheme", sbdb, schemes, true, false);
      dialog.setLocationRelativeTo(this);
      dialog.setVisible(true);
      // selection is read after setVisible returns; null means nothing was chosen.
      if (dialog.selection != null)
      {
        model.parentScheme = (IGDScheme)dialog.selection;
        // Shows getName() here, while setFields shows toString() for the same scheme.
        jTextFieldChrono.setText(model.parentScheme.getName());
      }
    }
    catch (SQLException sql)
    {
      // Database failures are shown through the frame's SQL error dialog.
      FrameRensaza.showStackError("SQL Error", sql, sbdb);
    }
    catch (RuntimeException re)
    {
      // Any other runtime failure, such as a NullPointerException when sbdb is null, is shown in a
      // stack dialog instead of escaping the event handler.
      StackError.showStackError("", re);
    }
    
  }//GEN-LAST:event_jButtonChronoActionPerformed
}// end class
