/*
 * Shows a modal list of mutually exclusive radio buttons and turns the one the user picks into an
 * integer type code. Each constructor builds the form with initComponents, then init hides the
 * options the caller excluded and re-packs the window. Pressing OK with a choice maps the selected
 * button to a code in igdType and calls setOK. Pressing OK with nothing chosen shows a warning and
 * keeps the dialog open. The caller reads the result through getIgdType after the dialog closes.
 */
package rensaza;

import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class DialogSelectIGDType extends SBDialog {
	
	/**
	 * Holds the chosen type code. It stays at Java's default 0 until OK succeeds, because Cancel
	 * and the window close button never assign it.
	 */
	int igdType;
	
	/**
	 * Creates new form DialogSelectIGDType
	 */
	public DialogSelectIGDType(java.awt.Frame parent, boolean modal, boolean includeEnv) {
		super(parent, modal);
		// Places the dialog 25 pixels right of and below the parent's top-left corner; a parent at
		// (100, 200) puts the dialog at (125, 200 + 25 = 225).
		setLocation(parent.getLocation().x+25,parent.getLocation().y+25);
		initComponents();
		// This Frame variant always offers Age Curve, Composite Standard and Age Scale, and leaves
		// only the Palaeoenvironment option up to the caller.
		init(includeEnv, true, true, true);
	}
	
	/**
	 * Creates new form DialogSelectIGDType
	 */
	public DialogSelectIGDType(javax.swing.JDialog parent, boolean modal, 
			boolean includeAgeCurve, boolean includeEnv, boolean includeCmpStd, boolean includeAgeScale) {
		super(parent, modal);
		setLocation(parent.getLocation().x+25,parent.getLocation().y+25);
		initComponents();
		// The constructor takes includeAgeCurve first but init takes includeEnv first, so the
		// arguments are reordered here on purpose; swapping them would hide the wrong buttons.
		init(includeEnv, includeAgeCurve, includeCmpStd, includeAgeScale);
	}
	
	public DialogSelectIGDType(java.awt.Frame parent, boolean modal, 
			boolean includeAgeCurve, boolean includeEnv, boolean includeCmpStd, boolean includeAgeScale) {
		super(parent, modal);
		setLocation(parent.getLocation().x+25,parent.getLocation().y+25);
		initComponents();
		init(includeEnv, includeAgeCurve, includeCmpStd, includeAgeScale);
	}
	
	/**
	 * Hides each excluded radio button. Hidden buttons stay in the ButtonGroup but cannot be
	 * clicked, so the user can never select them.
	 */
	private void init(boolean includeEnv, boolean includeAgeCurve, boolean includeCmpStd, boolean includeAgeScale) {
		if (!includeEnv) {
			jRadioButtonEnv.setVisible(false);
			// Re-packing after each hide lets the GroupLayout close the gap the invisible button
			// leaves, so the window shrinks to fit the options that remain.
			pack();
		}
		if (!includeAgeCurve) {
			jRadioButtonAgeCurve.setVisible(false);
			pack();
		}
		if (!includeCmpStd) {
			jRadioButtonCmpStd.setVisible(false);
			pack();
		}
		if (!includeAgeScale) {
			jRadioButtonAgeScale.setVisible(false);
			pack();
		}
		setTitle("Select Type");
		// Makes Enter trigger OK, so a keyboard user gets the same selection check and code
		// mapping as a mouse click.
		getRootPane().setDefaultButton(jButtonOK);
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    buttonGroupIGDType = new javax.swing.ButtonGroup();
    jButtonCancel = new javax.swing.JButton();
    jButtonOK = new javax.swing.JButton();
    jSeparator1 = new javax.swing.JSeparator();
    jRadioButtonChrono = new javax.swing.JRadioButton();
    jRadioButtonLitho = new javax.swing.JRadioButton();
    jRadioButtonBiozones = new javax.swing.JRadioButton();
    jRadioButtonSequence = new javax.swing.JRadioButton();
    jRadioButtonEnv = new javax.swing.JRadioButton();
    jRadioButtonCmpStd = new javax.swing.JRadioButton();
    jRadioButtonAgeCurve = new javax.swing.JRadioButton();
    jRadioButtonAgeScale = new javax.swing.JRadioButton();

    // Closing the window disposes it exactly as Cancel does, without setting igdType.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setResizable(false);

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

    // Putting every option in one ButtonGroup allows at most one selection. No button is
    // preselected, so the user must make a choice before OK will accept.
    buttonGroupIGDType.add(jRadioButtonChrono);
    jRadioButtonChrono.setText("Chronostratigraphy");

    buttonGroupIGDType.add(jRadioButtonLitho);
    jRadioButtonLitho.setText("Lithostratigraphy");

    buttonGroupIGDType.add(jRadioButtonBiozones);
    jRadioButtonBiozones.setText("Biozones");

    buttonGroupIGDType.add(jRadioButtonSequence);
    jRadioButtonSequence.setText("Sequence");

    buttonGroupIGDType.add(jRadioButtonEnv);
    jRadioButtonEnv.setText("Palaeoenvironment");

    buttonGroupIGDType.add(jRadioButtonCmpStd);
    jRadioButtonCmpStd.setText("Event Composite Standard");

    buttonGroupIGDType.add(jRadioButtonAgeCurve);
    jRadioButtonAgeCurve.setText("Age Curve");

    buttonGroupIGDType.add(jRadioButtonAgeScale);
    jRadioButtonAgeScale.setText("Age Scale");

    org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .add(jButtonOK)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jButtonCancel)
        .add(10, 10, 10))
      .add(layout.createSequentialGroup()
        .addContainerGap()
        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
          .add(jRadioButtonCmpStd)
          .add(jRadioButtonEnv)
          .add(jRadioButtonSequence)
          .add(jRadioButtonBiozones)
          .add(jRadioButtonChrono)
          .add(jRadioButtonLitho)
          .add(jRadioButtonAgeCurve)
          .add(jRadioButtonAgeScale))
        .addContainerGap(30, Short.MAX_VALUE))
      .add(layout.createSequentialGroup()
        .add(8, 8, 8)
        .add(jSeparator1)
        .addContainerGap())
    );
    // Gives OK and Cancel the same width, whichever label is longer.
    layout.linkSize(new java.awt.Component[] {jButtonCancel, jButtonOK}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

    layout.setVerticalGroup(
      layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
        .addContainerGap()
        .add(jRadioButtonChrono)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jRadioButtonLitho)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jRadioButtonBiozones)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jRadioButtonSequence)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jRadioButtonEnv)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jRadioButtonCmpStd)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jRadioButtonAgeCurve)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jRadioButtonAgeScale)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 15, Short.MAX_VALUE)
        .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
          .add(jButtonCancel)
          .add(jButtonOK))
        .addContainerGap())
    );
    // Sizes the window with all eight options. init may call pack again afterwards to shrink it.
    pack();
  }// </editor-fold>//GEN-END:initComponents

  private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		// ButtonGroup.getSelection returns null while no radio button has been chosen. In that
		// case the handler warns and returns, leaving igdType untouched.
		if (buttonGroupIGDType.getSelection() == null) {
			JOptionPane.showMessageDialog(this, "No type selected", 
					getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// type codes of the selected kind of definition
		if (jRadioButtonChrono.isSelected()) {
			igdType = 3;
		} else if (jRadioButtonLitho.isSelected()) {
			igdType = 2;
		} else if (jRadioButtonSequence.isSelected()) {
			igdType = 10;
		} else if (jRadioButtonEnv.isSelected()) {
			igdType = 5;
		} else if (jRadioButtonBiozones.isSelected()) {
			igdType = 4;
		} else if (jRadioButtonCmpStd.isSelected()) {
			igdType = 20;
		} else if (jRadioButtonAgeCurve.isSelected()) {
			igdType = 25;
		} else if (jRadioButtonAgeScale.isSelected()) {
			// Age Scale is the only choice mapped to a negative code. Because the group allows a
			// single selection, the order of these checks does not change the result.
			igdType = -1;
		}
		// igdType is assigned before setOK runs, so the value is already in place when the OK
		// state is recorded.
		setOK();
  }//GEN-LAST:event_jButtonOKActionPerformed

  private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
		// Cancel only disposes the window, so getIgdType still returns 0 or whatever an earlier
		// successful OK stored.
		dispose();
  }//GEN-LAST:event_jButtonCancelActionPerformed

	/**
	 * Returns the code from the last successful OK, or 0 if OK never succeeded.
	 */
	public int getIgdType() {
		return igdType;
	}

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.ButtonGroup buttonGroupIGDType;
  private javax.swing.JButton jButtonCancel;
  private javax.swing.JButton jButtonOK;
  private javax.swing.JRadioButton jRadioButtonAgeCurve;
  private javax.swing.JRadioButton jRadioButtonAgeScale;
  private javax.swing.JRadioButton jRadioButtonBiozones;
  private javax.swing.JRadioButton jRadioButtonChrono;
  private javax.swing.JRadioButton jRadioButtonCmpStd;
  private javax.swing.JRadioButton jRadioButtonEnv;
  private javax.swing.JRadioButton jRadioButtonLitho;
  private javax.swing.JRadioButton jRadioButtonSequence;
  private javax.swing.JSeparator jSeparator1;
  // End of variables declaration//GEN-END:variables
  
}
