/*
 * Shows a modal list of IGDScheme objects of one IGD type, sorted, and lets the user add, edit,
 * delete or inspect the usage of a scheme before picking one. The constructor builds the widgets
 * in initComponents, then init fills the shared listModel, either from a WellInterp or from the
 * SBdb. Each button handler reads the list's current selection, and Add and Delete change
 * listModel afterwards. OK stores the chosen scheme in selection and disposes the dialog, while
 * Cancel or closing the window clears it, so the caller reads getSelection once setVisible
 * returns.
 */
package rensaza;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import ixtenix.core.ChartManager;

import rensaza.list.RestrictableListRenderer;
import rensaza.model2.igdscheme.DialogIGDScheme;

import model2_1.CompositeStandard;
import model2_1.IGDScheme;
import model2_1.SBdb;
import model2_1.WellInterp;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SBException;
import util.exception.StackError;

/**
 * Dialog whose result is the selection field. It is filled by OK and is null after Cancel or a
 * window close.
 */
public class DialogSelectScheme extends javax.swing.JDialog{
	private final SBdb db;
	/**
	 * Single model reused for the dialog's lifetime: init clears and refills it, and Delete
	 * removes entries from it directly.
	 */
	private final DefaultListModel listModel = new DefaultListModel();
	/**
	 * IGD type used both to load schemes and as the type given to newly added schemes in
	 * jButtonAddActionPerformed.
	 */
	private final int igdType;
		
	/**
	 * Written only by the OK and Cancel handlers; read by callers through getSelection after the
	 * modal dialog closes.
	 */
	IGDScheme selection = null;//the final selection, null if cancelled.
	/**
	 * Selects an IGDScheme
	 *
	 * @param parent
	 * @param modal
	 * @param db
	 * @param igdType
	 * @throws java.sql.SQLException
	 * @throws util.SBException
	 */
	public DialogSelectScheme(final javax.swing.JFrame parent, final boolean modal, final SBdb db, final int igdType) throws SQLException, SBException {
		super(parent, modal);		
		this.db = db;
		this.igdType = igdType;
		initComponents();
		// init must follow initComponents because it uses jListScheme and jButtonOK, which are
		// created there; null means schemes are loaded from the database.
		init(null);
	}

	/**
	 * Selects an IGDScheme
	 *
	 * @param parent
	 * @param modal
	 * @param db
	 * @param igdType
	 * @param wellInterp
	 * @throws java.sql.SQLException
	 * @throws util.SBException
	 */
	public DialogSelectScheme(final JDialog parent, final boolean modal, final SBdb db, final int igdType, final WellInterp wellInterp) throws SQLException, SBException {
		super(parent, modal);
		this.db = db;
		this.igdType = igdType;
		initComponents();
		// With a WellInterp, the list starts from that interpretation's schemes for igdType,
		// falling back to the database if it returns null.
		init(wellInterp);
	}

	/**
	 * Rebuilds the list contents; called from both constructors and again after a successful Add.
	 */
	private void init(final WellInterp wellInterp) throws SQLException, SBException {
		this.setTitle("Scheme : Select");
		List<IGDScheme> schemes = null;
		if(wellInterp != null){
			schemes = wellInterp.getIGDSchemes(igdType);
		}
		if(schemes == null){
			// The database result is copied into a LinkedList so that Collections.sort has a
			// mutable list to reorder; sorting relies on IGDScheme's natural ordering.
			schemes = new LinkedList(db.getIGDSchemes(igdType));			
		}
		
		Collections.sort(schemes);
		// Clearing first keeps a second call (after Add) from appending duplicates of schemes
		// already shown.
		listModel.clear();
		for(IGDScheme scheme : schemes){
			listModel.addElement(scheme);
		}
		jListScheme.setModel(listModel);
		jListScheme.repaint();
		getRootPane().setDefaultButton(jButtonOK);
		jListScheme.setCellRenderer(new RestrictableListRenderer());
	}

	private void initComponents() {
		jScrollPane1 = new JScrollPane();
		jListScheme = new JList();
		jButtonAdd = new JButton();
		jButtonEdit = new JButton();
		jButtonDelete = new JButton();
		jButtonShowUsage = new JButton();
		jButtonCancel = new JButton();
		jButtonHelp = new JButton();
		jButtonOK = new JButton();

		// DISPOSE_ON_CLOSE disposes the window, and the listener below routes the close through
		// the Cancel handler so selection ends up null.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new Dimension(325, 300));
		// Forces modality after the constructor's super call, so the dialog is modal whatever
		// value was passed as modal.
		setModal(true);
		setName("Select Scheme");
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		jListScheme.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		// Placeholder model only; init replaces it with listModel before the dialog is shown.
		jListScheme.setModel(new AbstractListModel() {
			String[] strings = {"model"};
			@Override
			public int getSize() { return strings.length; }
			@Override
			public Object getElementAt(int i) { return strings[i]; }
		});
		jListScheme.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				jListSchemeMouseClicked(evt);
			}
		});

		jScrollPane1.setViewportView(jListScheme);

		jButtonAdd.setText("Add...");
		jButtonAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonAddActionPerformed(evt);
			}
		});

		jButtonEdit.setText("Edit...");
		jButtonEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonEditActionPerformed(evt);
			}
		});

		jButtonDelete.setText("Delete");
		jButtonDelete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonDeleteActionPerformed(evt);
			}
		});

		jButtonShowUsage.setText("Show Usage...");
		jButtonShowUsage.setMargin(new Insets(2, 8, 2, 8));
		jButtonShowUsage.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonShowUsageActionPerformed(evt);
			}
		});

		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		jButtonHelp.setText("Help");
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonHelpActionPerformed(evt);
			}
		});

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});

		// Horizontally the list stretches and the buttons share one column of equal width;
		// vertically a stretchable gap (preferred 117) pushes OK, Help and Cancel to the bottom.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(GroupLayout.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 208, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.TRAILING, false)
					.add(jButtonCancel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(jButtonHelp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(jButtonOK, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(jButtonAdd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(jButtonEdit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(jButtonDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(jButtonShowUsage, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(GroupLayout.TRAILING, jScrollPane1, GroupLayout.DEFAULT_SIZE, 308, Short.MAX_VALUE)
					.add(layout.createSequentialGroup()
						.add(jButtonAdd)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jButtonEdit)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jButtonDelete)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jButtonShowUsage)
						.addPreferredGap(LayoutStyle.RELATED, 117, Short.MAX_VALUE)
						.add(jButtonOK)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jButtonHelp)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jButtonCancel)))
				.addContainerGap())
		);
		pack();
	}

	private void jListSchemeMouseClicked(MouseEvent evt) {
		// A double click acts like pressing OK; passing null is fine because the OK handler never
		// reads its event.
		if(evt.getClickCount() > 1){
			jButtonOKActionPerformed(null);
		}
	}

	/**
	 * Opens the scheme editor on the selected object itself, so the list is only repainted
	 * afterwards rather than reloaded or re-sorted; changed names show through the same object.
	 */
	private void jButtonEditActionPerformed(ActionEvent evt) {
		final IGDScheme scheme = (IGDScheme)jListScheme.getSelectedValue();
		if(scheme == null){
			JOptionPane.showMessageDialog(this, "Select a scheme", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		try {
			final DialogIGDScheme dialog = new DialogIGDScheme(this, true, db, scheme, scheme.getIGDType(), null);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			jListScheme.repaint();
		} catch(SQLException sql){
			FrameRensaza.showStackError("SQL Error", sql, db);
		} catch(SBException sbe){
			StackError.showStackError("Error", sbe);
		} catch(RuntimeException re){
			StackError.showStackError("", re);
		}
	}

	private void jButtonCancelActionPerformed(ActionEvent evt) {
		selection = null;
		dispose();
	}

	private void jButtonOKActionPerformed(ActionEvent evt) {
		// The assignment happens inside the test, so an empty selection leaves selection null and
		// the dialog stays open after the message.
		if((selection = (IGDScheme)jListScheme.getSelectedValue()) == null){
			JOptionPane.showMessageDialog(this, "Select a scheme", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		dispose();
	}

	/**
	 * Lists the wells or outcrops returned by getOccs for the selected entry; a null or empty list
	 * gives an information message instead of opening DialogList.
	 */
	private void jButtonShowUsageActionPerformed(ActionEvent evt) {
		final Object selected;
		if((selected = jListScheme.getSelectedValue()) == null){
			JOptionPane.showMessageDialog(this, "No scheme selected", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		try{
			if(selected instanceof IGDScheme){
				final IGDScheme scheme = (IGDScheme)selected;
				List<String> occs = scheme.getOccs();
				if (occs != null && !occs.isEmpty()) {
					final DialogList dialog = new DialogList(this, true, scheme.toString(), db, occs, false, false);
					dialog.setLocationRelativeTo(this);
					dialog.setVisible(true);
				} else {
					JOptionPane.showMessageDialog(this, "Scheme does not occur in any wells or outcrops.", scheme.toString(), JOptionPane.INFORMATION_MESSAGE);
				}
			}
			else{
				// Entries that are not IGDScheme are treated as CompositeStandard and handled the
				// same way.
				final CompositeStandard scheme = (CompositeStandard)selected;
				final List<String> occs = scheme.getOccs();
				if(occs != null && !occs.isEmpty()){
					final DialogList dialog = new DialogList(this, true, scheme.toString(), db, occs, false, false);
					dialog.setLocationRelativeTo(this);
					dialog.setVisible(true);
				}
				else{
					JOptionPane.showMessageDialog(this, "Scheme does not occur in any wells or outcrops.", scheme.toString(), JOptionPane.INFORMATION_MESSAGE);
				}
			}
			
		} catch(SBException sbe){
			StackError.showStackError("Error", sbe);
		} catch(SQLException sql){
			FrameRensaza.showStackError("SQL Error", sql, db);
		} catch(RuntimeException re){
			StackError.showStackError("", re);
		}
	}

	/**
	 * Opens the editor with no scheme and this dialog's igdType to create one; only when the
	 * editor reports OK is the list reloaded, via init(null), which reads from the database.
	 */
	private void jButtonAddActionPerformed(ActionEvent evt) {
		try{
			final DialogIGDScheme dialog = new DialogIGDScheme(this, true, db, null, igdType, null);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			if(dialog.isOK()){
				init(null);
			}
		} catch(SQLException sql){
			FrameRensaza.showStackError("SQL Error", sql, db);
		} catch(SBException sbe){
			StackError.showStackError("Error", sbe);
		} catch(RuntimeException re){
			StackError.showStackError("", re);
		}
	}

	/**
	 * Deletion is refused, with a warning, if any check fails, tried in this order: interval
	 * occurrences, parent references, use in charts, then a yes/no confirmation. For example,
	 * getNoccs returning 3 shows "occurs 3 times in well intervals" and returns without deleting.
	 */
	private void jButtonDeleteActionPerformed(ActionEvent evt) {
		if(jListScheme.getSelectedValue() == null){
			JOptionPane.showMessageDialog(this, "No scheme selected", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		final IGDScheme scheme = (IGDScheme)jListScheme.getSelectedValue();
		try{
			final String msg = ("");
			final int occs = scheme.getNoccs();
			if(occs > 0){
				JOptionPane.showMessageDialog(this, "You cannot delete this scheme because it occurs " + occs + " times in well intervals.", getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			// The array's three collections hold scheme IDs, composite standard IDs and age curve
			// IDs; each ID is looked up and appended on its own line.
			final Collection<Integer>[] parentOccs = scheme.getParentOccs();
			String parents = "";
			for(int schID : parentOccs[0]){
				parents += "\n" + db.getIGDScheme(schID);
			}
			for(int stdID : parentOccs[1]){
				parents += "\n" + db.getCompositeStandard(stdID);
			}
			for(int curveID : parentOccs[2]){
				parents += "\n" + db.getAgeCurve(curveID);
			}
			// A non-empty string means at least one parent was found, since every appended entry
			// begins with a newline.
			if(!parents.isEmpty()){
				final String pMsg = "You can't delete this scheme because it is the parent of schemes/composites/curves:\n" + parents;
				JOptionPane.showMessageDialog(this, pMsg, getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			if(!ChartManager.checkDeleteIGDScheme(db, scheme.getID())){//check to see if the scheme is currently loaded in a chart.
				JOptionPane.showMessageDialog(this, "You can't delete this scheme because it is used in charts.", "Delete Scheme", JOptionPane.WARNING_MESSAGE);
				return;
			}
			if (JOptionPane.showConfirmDialog(this, msg + "Really delete scheme: " + scheme + "?", getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
				// The delete is committed before observers are told; notifyObservers must come
				// before deleteObservers or no observer would hear of the deletion. The entry is
				// then removed from the list without a reload.
				db.deleteIGDScheme(scheme);
				db.commit();
				scheme.notifyObservers();
				scheme.deleteObservers();
				listModel.removeElement(scheme);
			}
		} catch(SQLException sql){
			// Rolls back so a failed delete or commit leaves no partial change in the open
			// transaction.
			db.doRollback();
			FrameRensaza.showStackError("SQL Error", sql, db);
		} catch(SBException sbe){
			StackError.showStackError("Error", sbe);
		} catch(RuntimeException re){
			StackError.showStackError("", re);
		}
	}

	private void jButtonHelpActionPerformed(ActionEvent evt) {
		FrameRensaza.openHelp("dialogselectscheme.html");
	}

	/**
	 * Closing the window is treated exactly as Cancel, clearing selection.
	 */
	private void formWindowClosing(WindowEvent evt) {
		jButtonCancelActionPerformed(null);
	}
			
	/**
	 * Returns null if the dialog was cancelled or closed without a choice.
	 */
	public IGDScheme getSelection(){
		return selection;
	}
    // Variables declaration - do not modify
    private JButton jButtonAdd;
    private JButton jButtonCancel;
    private JButton jButtonDelete;
    private JButton jButtonEdit;
    private JButton jButtonHelp;
    private JButton jButtonOK;
    private JButton jButtonShowUsage;
    private JList jListScheme;
    private JScrollPane jScrollPane1;
    // End of variables declaration

}
