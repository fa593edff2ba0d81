/*
 * Collects the settings for reading one age curve from a TSCreatorReader: a scheme chosen from the
 * database, one of the reader's curves, a units string and an optional line style. The constructor
 * builds the form and fills the curve combo box from the reader; the scheme picker and style
 * dialog store their results in fields as they are used. OK checks scheme, curve and units in that
 * order and, only when all pass, stores the curve and units, sets isOK and disposes. A true isOK
 * therefore marks the package-visible fields as a complete set.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import model2_1.SBdb;
import model2_1.TSCreatorReader;
import model2_1.TSCreatorReader.TSCCurve;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SB;

public class DialogTSCAgeCurveReader extends javax.swing.JDialog {
	/**
	 * Line colour, style and width start at these defaults and change only when the style dialog
	 * closes with OK.
	 */
	Color colour = Color.BLACK;
	int style = 0;
	/**
	 * Units text, stored by OK before its blank check, so it may hold a rejected value while isOK
	 * is false.
	 */
	String units;
	float lineWidth = 0.1f;
	/**
	 * Curve picked in the combo box; set only by OK, after the scheme check has passed.
	 */
	TSCCurve curve = null;
	/**
	 * -1 means no scheme chosen yet; OK refuses while it is negative.
	 */
	int schID =-1;
	/**
	 * Becomes true only when OK passes every check; Cancel, the close box and any failed check
	 * leave it false.
	 */
	boolean isOK=false;
	/**
	 * Supplies the curves listed in the combo box.
	 */
	TSCreatorReader reader;
        /**
         * Backs jComboBoxCurves; filled once in init.
         */
        DefaultComboBoxModel model = new DefaultComboBoxModel();

        SBdb db;
        private JButton jButtonCancel;
        private JButton jButtonHelp;
        private JButton jButtonOK;
        private JButton jButtonProps;
        private JButton jButtonScheme;
        private JComboBox jComboBoxCurves;
        private JLabel jLabel2;
        private JLabel jLabel3;
        private JLabel jLabel4;
        private JSeparator jSeparator1;
        private JTextField jTextFieldScheme;
        private JTextField jTextFieldUnits;

	/**
	 * initComponents must precede init, which fills the model the combo box is bound to.
	 */
	public DialogTSCAgeCurveReader(java.awt.Dialog parent,
			boolean modal, SBdb db, TSCreatorReader reader) {
		super(parent, modal);
		this.db = db;
		this.reader = reader;
		initComponents();
		init();
	}

	private void init() {
		setTitle("Age Curve Reader");
		// Enter opens the scheme picker, the first thing OK requires.
		getRootPane().setDefaultButton(jButtonScheme);
		// DefaultComboBoxModel selects the first element added, so a reader with any curves starts
		// with the first one selected. The loop variable shadows the field curve, which stays null
		// here.
		for (TSCCurve curve : reader.getCurves()) {
			model.addElement(curve);
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
        private void initComponents() {

                jLabel2 = new JLabel();
                jTextFieldScheme = new JTextField();
                jButtonScheme = new JButton();
                jLabel3 = new JLabel();
                jButtonCancel = new JButton();
                jButtonHelp = new JButton();
                jButtonOK = new JButton();
                jSeparator1 = new JSeparator();
                jButtonProps = new JButton();
                jComboBoxCurves = new JComboBox();
                jLabel4 = new JLabel();
                jTextFieldUnits = new JTextField();

                // Closing through the window frame disposes without setting isOK.
                setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

                jLabel2.setText("Scheme:");

                jTextFieldScheme.setBackground(new Color(255, 255, 204));
                jTextFieldScheme.setEditable(false);

                jButtonScheme.setText("...");
                jButtonScheme.setToolTipText("Select scheme from a list");
                jButtonScheme.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                jButtonSchemeActionPerformed(evt);
                        }
                });

                jLabel3.setText("Curve:");

                jButtonCancel.setText("Cancel");
                jButtonCancel.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                jButtonCancelActionPerformed(evt);
                        }
                });

                jButtonHelp.setText("Help");
                jButtonHelp.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                jButtonHelpActionPerformed(evt);
                        }
                });

                jButtonOK.setText("OK");
                jButtonOK.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                jButtonOKActionPerformed(evt);
                        }
                });

                jButtonProps.setText("Style properties...");
                jButtonProps.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                jButtonPropsActionPerformed(evt);
                        }
                });

                jComboBoxCurves.setModel(model);

                jLabel4.setText("Units:");

                // Every keystroke in the units field goes through the length check in
                // jTextFieldUnitsKeyTyped.
                jTextFieldUnits.addKeyListener(new KeyAdapter() {
                        public void keyTyped(KeyEvent evt) {
                                jTextFieldUnitsKeyTyped(evt);
                        }
                });

                GroupLayout layout = new GroupLayout(getContentPane());
                getContentPane().setLayout(layout);
                layout.setHorizontalGroup(
                        layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                .addContainerGap()
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 481, Short.MAX_VALUE)
                                        .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                                .add(jButtonOK)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(jButtonHelp)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(jButtonCancel))
                                        .add(layout.createSequentialGroup()
                                                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                                        .add(jLabel3)
                                                        .add(jLabel2))
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                                                .add(jTextFieldScheme, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                .add(jButtonScheme, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                                        .add(jComboBoxCurves, GroupLayout.PREFERRED_SIZE, 315, GroupLayout.PREFERRED_SIZE)))
                                        .add(layout.createSequentialGroup()
                                                .add(13, 13, 13)
                                                .add(jLabel4)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(jButtonProps)
                                                        .add(jTextFieldUnits, GroupLayout.PREFERRED_SIZE, 198, GroupLayout.PREFERRED_SIZE))
                                                .add(0, 0, Short.MAX_VALUE)))
                                .addContainerGap())
                );

                // OK, Help and Cancel share one width.
                layout.linkSize(new Component[] {jButtonCancel, jButtonHelp, jButtonOK}, GroupLayout.HORIZONTAL);

                layout.setVerticalGroup(
                        layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                .addContainerGap()
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(jLabel2)
                                        .add(jTextFieldScheme, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(jButtonScheme))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(jLabel3)
                                        .add(jComboBoxCurves, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(jLabel4)
                                        .add(jTextFieldUnits, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(jButtonProps)
                                .add(11, 11, 11)
                                .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 7, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(jButtonCancel)
                                        .add(jButtonHelp)
                                        .add(jButtonOK))
                                .addContainerGap())
                );

                pack();
        }

    /**
     * The values are copied only when the style dialog reports OK; otherwise the previous colour,
     * style and width stay.
     */
    private void jButtonPropsActionPerformed(ActionEvent evt) {
        DialogAgeCurveProperties dialog = new DialogAgeCurveProperties(this, true, null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.isOK()) {
            colour = dialog.colour;
            style = dialog.style;
            lineWidth = dialog.lineWidth;
        }
    }

    /**
     * Checks in a fixed order and stops at the first failure with a notice: scheme, then curve,
     * then non-blank units. Example: with a scheme and curve set but units of two spaces, the trim
     * test fails, focus returns to the units field and isOK stays false.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        if (schID<0) {
            JOptionPane.showMessageDialog(this, "You must select a scheme", "Select a scheme", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Object obj = jComboBoxCurves.getSelectedItem();
        if (obj==null) {
            JOptionPane.showMessageDialog(this, "You must select a curve", "Select a curve", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        curve = (TSCCurve) obj;
        units = jTextFieldUnits.getText();
        if (units.trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Enter units", "Units", JOptionPane.INFORMATION_MESSAGE);
            jTextFieldUnits.requestFocusInWindow();
            return;
        }
        isOK = true;
        dispose();
    }

    /**
     * A null scheme means the picker was cancelled, keeping any earlier choice. An SQLException is
     * only printed, leaving schID and the scheme field as they were.
     */
    private void jButtonSchemeActionPerformed(ActionEvent evt) {
        try {
            DialogSelectIGDScheme dialog = new DialogSelectIGDScheme(this, true, db);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.scheme == null) return;
            schID = dialog.scheme.getID();
            jTextFieldScheme.setText(dialog.scheme.toString());
        } catch (SQLException sql) {
            sql.printStackTrace();
        }
    }

    /**
     * Closes with isOK still false.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Opens the help page on adding age curves.
     */
    private void jButtonHelpActionPerformed(ActionEvent evt) {
        FrameRensaza.openHelp("howtoaddagecurves.html");
    }

    /**
     * SB.lenField gets the field, the limit 25 and the key event; a true result sounds a beep.
     */
    private void jTextFieldUnitsKeyTyped(KeyEvent evt) {
        if (SB.lenField(jTextFieldUnits, 25, evt)) getToolkit().beep();
    }

}
