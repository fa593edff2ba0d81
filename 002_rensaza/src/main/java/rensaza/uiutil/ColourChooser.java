/*
 * A small panel shows a colour as the background of a read-only, unfocusable text field, with a
 * "..." button beside it that opens the standard Swing colour dialog. The field's background is
 * the only place the colour is stored: setColour writes it and fires a ColourProperty change, and
 * getColour reads it back. The button handler calls setColour only when the dialog returns a
 * different colour.
 */
package rensaza.uiutil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ColourChooser extends JPanel {
	public static final String COLOUR_PROPERTY_NAME = "ColourProperty";

	public ColourChooser() {
		initComponents();
		// The button is made square and two pixels taller than the field, matching the inner
		// panel's one-pixel empty border on each side; for example, a 20-pixel field gives a 22 by
		// 22 button.
		int prefHeight = jTextFieldColour.getPreferredSize().height + 2;
		jButtonEdit.setPreferredSize(new Dimension(prefHeight, prefHeight));
	}

	/**
	 * Override method to return the actual baseline - the baseline of the
	 * Colour colour chooser text field - not the auxilary button.
	 */
	@Override
	public int getBaseline(int width, int height) {
		return jTextFieldColour.getBaseline(width, height);
	}

	public void setColour(Color c) {
		// The old colour must be read before it is overwritten so that listeners receive the
		// previous value.
		Color oldColour = jTextFieldColour.getBackground();
		jTextFieldColour.setBackground(c);
		// JComponent sends no event when the old and new colours are equal and non-null.
		firePropertyChange(COLOUR_PROPERTY_NAME, oldColour, c);
	}

	public Color getColour() {
		return jTextFieldColour.getBackground();
	}

	private JButton jButtonEdit;
	private JPanel jPanel1;
	private JTextField jTextFieldColour;

	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">
	private void initComponents() {
		jPanel1 = new JPanel();
		jTextFieldColour = new JTextField();
		jButtonEdit = new JButton();

		setLayout(new BorderLayout());

		jPanel1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		jPanel1.setLayout(new BorderLayout());

		jTextFieldColour.setEditable(false);
		jTextFieldColour.setBackground(new Color(255, 255, 255));
		jTextFieldColour.setColumns(6);
		jTextFieldColour.setFocusable(false);
		jPanel1.add(jTextFieldColour, BorderLayout.CENTER);

		add(jPanel1, BorderLayout.CENTER);

		jButtonEdit.setText("...");
		jButtonEdit.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jButtonEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonEditActionPerformed(evt);
			}
		});
		add(jButtonEdit, BorderLayout.AFTER_LINE_ENDS);
	}// </editor-fold>

	private void jButtonEditActionPerformed(ActionEvent evt) {
		// The dialog opens on the current colour, and the equality check below keeps an unchanged
		// confirm from reaching setColour.
		Color newColour = JColorChooser.showDialog(this, "Choose Colour", getColour());
		// null when the dialog is cancelled
		if (newColour != null && !newColour.equals(getColour()))
			setColour(newColour);
	}
}
