/*
 * Shows the stratigraphic schemes of a fixed list of scheme types in one single-selection list and
 * records the user's pick. Both constructors build the widgets and then init loads the schemes. OK
 * or a double-click stores the selected scheme in the package field scheme and disposes, while
 * Cancel or closing the window leaves it null.
 */
package rensaza;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import model2_1.IGDScheme;
import model2_1.SBdb;

public class DialogSelectIGDScheme extends JDialog {

	SBdb ws;
	DefaultListModel model = new DefaultListModel();
	/**
	 * Null until OK succeeds, so a null value after the dialog closes means nothing was chosen.
	 */
	IGDScheme scheme = null;

	public DialogSelectIGDScheme(Frame parent, boolean modal, SBdb ws)
			throws SQLException {
		super(parent, modal);
		this.ws = ws;
		initComponents();
		init();
	}

	public DialogSelectIGDScheme(Dialog parent, boolean modal, SBdb ws)
			throws SQLException {
		super(parent, modal);
		this.ws = ws;
		initComponents();
		init();
	}

	/**
	 * Entries are grouped by type in the order of igdTypes, each group in the order getIGDSchemes
	 * returns it. An SQLException from any call ends init and reaches the constructor's caller,
	 * with the schemes loaded so far already in the model.
	 */
	private void init() throws SQLException {
		setTitle("Stratigraphic Scheme : Select");
		Iterator its;

		// scheme types listed in the dialog
		int[] igdTypes = new int[] { 3, 2, 4, 10 };
		for (int i = 0; i < igdTypes.length; i++) {
			its = ws.getIGDSchemes(igdTypes[i]).iterator();
			while (its.hasNext()) {
				model.addElement(its.next());
			}
		}
		// Refreshes the list after the model was filled; the default button lets Enter trigger OK.
		jList1.updateUI();
		getRootPane().setDefaultButton(jButtonOK);
	}

	private void initComponents() {
		jScrollPane1 = new JScrollPane();
		jList1 = new JList();
		jButtonCancel = new JButton();
		jButtonOK = new JButton();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new Dimension(275, 400));
		// Forces modality whatever the modal argument passed to the constructor was.
		setModal(true);
		jList1.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		jList1.setModel(model);
		// Single selection, so OK always takes exactly one scheme.
		jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jList1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				jList1MouseClicked(evt);
			}
		});

		jScrollPane1.setViewportView(jList1);
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								layout
										.createParallelGroup(
												GroupLayout.Alignment.LEADING)
										.addGroup(
												GroupLayout.Alignment.TRAILING,
												layout.createSequentialGroup()
														.addComponent(jButtonOK)
														.addPreferredGap(
																LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(
																jButtonCancel))
										.addComponent(jScrollPane1,
												GroupLayout.DEFAULT_SIZE, 255,
												Short.MAX_VALUE))
						.addContainerGap()));
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {
				jButtonCancel, jButtonOK });
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				GroupLayout.Alignment.TRAILING,
				layout.createSequentialGroup().addContainerGap()
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE,
								344, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.BASELINE)
										.addComponent(jButtonCancel)
										.addComponent(jButtonOK))
						.addContainerGap()));
		pack();
	}

	private void jButtonOKActionPerformed(ActionEvent evt) {
		// A negative index means no row is selected; the dialog stays open after the warning.
		if (jList1.getSelectedIndex() < 0) {
			JOptionPane.showMessageDialog(this, "No row selected", getTitle(),
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		scheme = (IGDScheme) jList1.getSelectedValue();
		dispose();
	}

	private void jButtonCancelActionPerformed(ActionEvent evt) {
		dispose();
	}

	private void jList1MouseClicked(MouseEvent evt) {
		if (evt.getClickCount() > 1) {
			// A double-click acts like OK, which ignores its event argument.
			jButtonOKActionPerformed(null);
		}
	}

	private JButton jButtonCancel;
	private JButton jButtonOK;
	private JList jList1;
	private JScrollPane jScrollPane1;
}
