/*
 * Lists the chart panel types that have data for a well block under an interpretation, and builds
 * a panel for the user's choice. createPanelList fills the list at construction and expands each
 * biozone panel type into one entry per scheme of matching discipline. OK then asks PanelFactory
 * for a panel per selected entry, using the chart manager's default template for its type. The
 * result is left in the package field panel, and setOK runs only when every panel was created.
 */
package rensaza;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import ixtenix.core.ChartManager;
import ixtenix.core.WellBlock;
import ixtenix.panel.PanelFactory;
import ixtenix.panel.PanelType;
import ixtenix.panel.SBPanel;

import model2_1.IGDScheme;
import model2_1.SBdb;
import model2_1.WellInterp;

import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

public class DialogSelectIGDPanel extends SBDialog {

	private final SBdb db;
	private final ChartManager chartManager;
	private final DefaultListModel panelModel = new DefaultListModel();
	private final WellBlock block;
	private final WellInterp interp;

	/**
	 * After OK holds the panel built for the last selected entry; stays null until a panel has
	 * been created.
	 */
	SBPanel panel;

	public DialogSelectIGDPanel(SBDialog parent, boolean modal, SBdb db,
			WellBlock block, String title, WellInterp interp,
			ChartManager chartManager) {
		super(parent, modal);
		this.block = block;
		this.db = db;
		this.interp = interp;
		this.chartManager = chartManager;
		setTitle(title);
		initComponents();
		// Must follow initComponents, because it fills the list model and makes jButtonOK the
		// default button.
		init();
	}

	private void init() {
		getRootPane().setDefaultButton(jButtonOK);
		createPanelList();
	}

	/**
	 * Returns the biozone schemes of the interpretation, with their units
	 * loaded.
	 */
	private List<IGDScheme> getBiozoneSchemes() {
		List<IGDScheme> biozoneSchemes = new LinkedList<>();
		try {
			Iterator itS = interp.getIGDSchemes(4)
					.iterator();
			while (itS.hasNext()) {
				IGDScheme scheme = (IGDScheme) itS.next();
				// Units are loaded for each scheme as it is read; an SQLException shows an error
				// and returns the schemes gathered so far, possibly none.
				scheme.loadUnits();
				biozoneSchemes.add(scheme);
			}
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		}

		return biozoneSchemes;
	}

	/**
	 * Rebuilds the list. The interpretation is loaded into the well first so that hasData sees its
	 * data, then each type in ChartJPanelAHD.panelTypes that has data adds entries;
	 * getBiozoneSchemes is called again for every biozone type, reloading schemes and units each
	 * time.
	 */
	private void createPanelList() {
		panelModel.clear();
		try {
			block.getWell().loadInterp(interp);
			for (PanelType type : ChartJPanelAHD.panelTypes) {
				if (ChartJPanelAHD.hasData(type, block, interp)) {
					if (PanelType.isBiozonePanel(type)) {
						for (IGDScheme scheme : getBiozoneSchemes()) {
							// Only schemes whose discipline equals the type's produce an entry,
							// built with the biozone type for that discipline; a biozone type with
							// data but no matching scheme adds nothing.
							if (scheme.getDiscipline() == type.getDiscipline()) {
								panelModel
										.addElement(new PanelListElement(
												PanelType.getBiozoneType(scheme
														.getDiscipline()),
												scheme));
							}
						}
					} else {
						// Non-biozone entries carry no scheme, which OK turns into scheme ID 0.
						panelModel.addElement(new PanelListElement(type, null));
					}
				}
			}

		} catch (SQLException sql) {
			// After an error the list keeps the entries added before the failure.
			FrameRensaza.showStackError("SQL Error", sql, db);
		} catch (SBException sbe) {
			StackError.showStackError("Error", sbe);
		}
	}

	private void initComponents() {
		jButtonCancel = new JButton();
		jButtonOK = new JButton();
		jScrollPane1 = new JScrollPane();
		jListPanels = new JList();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new Dimension(285, 300));
		// Forces modality whatever the modal argument passed to the constructor was.
		setModal(true);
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

		jListPanels.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		jListPanels.setModel(panelModel);
		jListPanels.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				jListPanelsMouseClicked(evt);
			}
		});
		jScrollPane1.setViewportView(jListPanels);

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
										.addComponent(jScrollPane1,
												GroupLayout.DEFAULT_SIZE, 250,
												Short.MAX_VALUE)
										.addGroup(
												GroupLayout.Alignment.TRAILING,
												layout.createSequentialGroup()
														.addGap(0, 0,
																Short.MAX_VALUE)
														.addComponent(jButtonOK)
														.addPreferredGap(
																LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(
																jButtonCancel)))
						.addContainerGap()));
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {
				jButtonCancel, jButtonOK });
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE,
								300, Short.MAX_VALUE)
						.addGap(11, 11, 11)
						.addGroup(
								layout
										.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
										.addComponent(jButtonCancel)
										.addComponent(jButtonOK))
						.addContainerGap()));
		pack();
	}

	private void jButtonCancelActionPerformed(ActionEvent evt) {
		dispose();
	}

	private void jButtonOKActionPerformed(ActionEvent evt) {
		if (jListPanels.getSelectedValue() == null) {
			JOptionPane.showMessageDialog(this, "Select an item from the list",
					getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			PanelListElement element;
			// The list keeps JList's default multiple-interval selection, so several entries can
			// be chosen. Values come in list order and each pass overwrites panel, leaving the
			// panel of the last entry.
			Iterator itS = jListPanels.getSelectedValuesList().iterator();
			while (itS.hasNext()) {
				element = (PanelListElement) itS.next();
				panel = PanelFactory.createPanel(block, chartManager
						.getDefaultPanelTemplate(element.panelType), null,
						element.scheme != null ? element.scheme.getID() : 0);
			}
		} catch (SQLException | SBException | SBPermissionException
				sql) {
			// After an error the dialog is disposed, and setOK below is not reached.
			FrameRensaza.showStackError("Error", sql, db);
			dispose();
			return;
		}
		setOK();
	}

	private void jListPanelsMouseClicked(MouseEvent evt) {
		// A double-click acts like OK.
		if (evt.getClickCount() > 1) {
			jButtonOKActionPerformed(null);
		}
	}

	/**
	 * Pairs a panel type with an optional scheme. toString gives the list text: the type name,
	 * followed by " : " and the scheme when scheme is not null, or the type name alone when it is.
	 */
	private static class PanelListElement {

		final PanelType panelType;
		final IGDScheme scheme;

		public PanelListElement(PanelType panelType, IGDScheme scheme) {
			this.panelType = panelType;
			this.scheme = scheme;
		}

		@Override
		public String toString() {
			String string = panelType.toString();
			if (scheme != null) {
				string += " : " + scheme;
			}
			return string;
		}
	}

	// Variables declaration
	private JButton jButtonCancel;
	private JButton jButtonOK;
	private JList jListPanels;
	private JScrollPane jScrollPane1;
}
