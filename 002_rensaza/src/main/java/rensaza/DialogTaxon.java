/*
 * Swing dialog that adds a new taxon through SBdb, or edits an existing one, as a genus part and a
 * species part with up to eight qualifiers. Each constructor first calls initComponents to build
 * the widgets and then init to fill the category and qualifier combos and copy any given taxon
 * into them. The eight qualifier combos share the fields array: each combo's action listener calls
 * handleQualifierSelection, which records a single TaxonQual or grows a combined Qualifier. The OK
 * handler turns fields, the text boxes and the category into Genus and Taxon builders and checks
 * them for duplicates and occurrences. It then stores and commits the genus, and after that stores
 * and commits the taxon.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import ixtenix.core.ChartManager;

import rensaza.userconnect.SbugsExceptionHandler;

import model2_1.Categories;
import model2_1.Category;
import model2_1.Genus;
import model2_1.Qualifier;
import model2_1.SBEvent;
import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.TaxaMap;
import model2_1.Taxon;
import model2_1.TaxonQual;
import model2_1.api.Discipline;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * Dialog to add or update a taxon in the database
 */
public class DialogTaxon extends JDialog {
	// sizes for input fields
	private static final int GENSPECLEN   = 30;
	/**
	 * Length limits for the key handlers: AUTHLEN goes to SB.lenField for the author,
	 * ALPHNUMCODELEN for the alphanumeric code and GENSPECLEN for all four name fields, while
	 * YEARLEN goes to SB.intFieldVal for the year.
	 */
	private static final int AUTHLEN      = 50;
	private static final int YEARLEN      = 8;
	private static final int ALPHNUMCODELEN = 21;
	/**
	 * Null while adding and set to the taxon being edited. init clears it in template mode so OK
	 * adds a new record. After a successful add, the OK handler replaces it with the stored taxon
	 * so the later steps can read its species ID and name.
	 */
	Taxon taxon;
	private final SBdb db;
	
	/**
	 * Count of qualifier combos and size of fields. Slots 0–1 are genus, 2–3 sub-genus, 4–5
	 * species and 6–7 sub-species, as wired in fillQualifiers and the combo action handlers.
	 */
	private static final int NFIELDS = 8;
	/**
	 * Last recorded selection per qualifier combo: null for none, a TaxonQual for one choice, or a
	 * Qualifier combining several. The OK handler turns every slot into a Qualifier before
	 * building.
	 */
	private final Object[] fields = new Object[NFIELDS];
	
	/** Holds the value for the last used category for re-use */
	private static String lastCatSelection = null;
	/** The discipline id corresponding to the currently selected button */
	char discID;
	/**
	 * Null when built from names; otherwise only passed on to DialogMergeTaxa when the user
	 * chooses to merge.
	 */
	private final ChartManager chartManager;
	
	/**
	 * Create and initialize a dialog
	 * @param parent  	Parent frame
	 * @param modal	   Modality
	 * @param db	   Connection to the database
	 * @param taxon	   Taxon to update or add
	 * @param useAsTemplate If true, use the specified taxon as a template. This
	 *                      has the effect of using all its values, but does not
	 *                      set the taxon reference so generates a new taxon, eg
	 * 						not an update.
	 * @param chartManager Optional chart manager if this is called from within the attributes chart.
	 * @throws SQLException	On database problem
	 */
	public DialogTaxon(Frame parent, boolean modal, SBdb db, Taxon taxon, boolean useAsTemplate,
	                   ChartManager chartManager) throws SQLException {
		// taxon is assigned before init because init copies it into the widgets. initComponents
		// must come first because init writes into the widgets it creates.
		super(parent, modal);
		this.taxon = taxon;
		this.db = db;
		this.chartManager = chartManager;
		initComponents();
		init(useAsTemplate);
	}
	
	/**
	 * Create and initialize a dialog
	 * @param parent  	Parent dialog
	 * @param modal	   Modality
	 * @param db	   Connection to the database
	 * @param taxon	   Taxon to update or add
	 * @param useAsTemplate If true, use the specified taxon as a template. This
	 *                      has the effect of using all its values, but does not
	 *                      set the taxon reference so generates a new taxon, eg
	 * 						not an update.
	 * @param chartManager Optional chart manager if this is called from within the attributes chart.
	 * @throws SQLException	On database problem
	 */
	public DialogTaxon(JDialog parent, boolean modal, SBdb db, Taxon taxon, boolean useAsTemplate,
	                   ChartManager chartManager) throws SQLException {
		// Same sequence as the Frame-owned constructor; only the owner type differs.
		super(parent, modal);
		this.taxon = taxon;
		this.db = db;
		this.chartManager = chartManager;
		initComponents();
		init(useAsTemplate);
	}
	
	/**
	 * Create and initialize a dialog for a new taxon pre-filled with the given names.
	 *
	 * @param parent	Parent dialog
	 * @param modal		Modality
	 * @param db		Connection to the database
	 * @param cat		Category mnem
	 * @param genus		Genus name
	 * @param subGenus	Sub-genus name
	 * @param species	Species
	 * @param subSpecies Sub-species name
	 * @param alphaCode	Potential alpha-code
	 *
	 * @throws SQLException On error
	 */
	public DialogTaxon(JDialog parent, boolean modal,
	                   SBdb db,
	                   String cat,
	                   String genus,
	                   String subGenus,
	                   String species,
	                   String subSpecies,
	                   String alphaCode) throws SQLException {
		super(parent, modal);
		// taxon is not assigned here, so it keeps its default null and the OK handler adds a new
		// taxon.
		this.db = db;
		chartManager = null;
		initComponents();
		// With a null taxon, init leaves the form in add mode with category index 0 and no
		// qualifiers before the given names are filled in.
		init(false);
		
		// set category, first directly and then via genus name
		if (cat != null && cat.length() > 0) {
			// Tries the category whose mnemonic is cat directly.
			db.setCatSelection(jComboBoxCategory, cat);
		}
		// Falls back to the genus when no category was named or the combo still sits at index 0
		// after the direct attempt. In that case the category of the first genus found under the
		// trimmed genus name is selected; if no genus matches, index 0 stays.
		if (jComboBoxCategory.getSelectedIndex() <= 0 || cat == null || cat.length() == 0) {
			if (genus != null && genus.trim().length() > 0) {
				Genus[] genera = db.lookupGenus(new Genus.Builder().genusName(genus.trim()));
				if (genera != null && genera.length > 0) {
					Genus g = genera[0];
					db.setCatSelection(jComboBoxCategory, g.getCategory().getMnem());
				}
			}
		}
		
		// The given strings are copied untrimmed; the OK handler trims the four names before using
		// them.
		jTextFieldGenus.setText(genus);
		jTextFieldSubGenus.setText(subGenus);
		jTextFieldSpecies.setText(species);
		jTextFieldSubSpecies.setText(subSpecies);
		jTextFieldAlphanumericCode.setText(alphaCode);
	}
	
	
	/**
	 * Initialize the fields
	 * @param useAsTemplate if true, use the supplied taxon as a template for the data values and
	 *                      do not set the taxon reference so this generates a new taxon.
	 * @throws SQLException On error
	 */
	private void init(boolean useAsTemplate) throws SQLException {
		// Starts from an empty category combo before db.fillCatCombo adds entries for all
		// disciplines (null discipline).
		jComboBoxCategory.removeAllItems();
		// fillQualifiers must run before any selectQualifier call because it resets fields to
		// null. The selections made further down then record themselves in fields through the
		// combo listeners.
		fillQualifiers();
		db.fillCatCombo(jComboBoxCategory, false, null);
		// Index 0 is the starting category; an edited or template taxon with a genus switches it
		// below through setCatSelection.
		jComboBoxCategory.setSelectedIndex(0);
		setTitle("Taxon : Add"); 
		// Edit and template mode copy the same values and differ only in whether the taxon
		// reference is kept.
		if (taxon != null) {
			if (taxon.getGenus() != null) {
				jTextFieldGenus.setText(taxon.getGenus().getGenus());
				jTextFieldSubGenus.setText(taxon.getGenus().getSubGenus());
				db.setCatSelection(jComboBoxCategory, taxon.getGenus().getCategory().getMnem());
			}
			jTextFieldSpecies.setText(taxon.getSpecies());
			jTextFieldSubSpecies.setText(taxon.getSubSpecies());
			jTextFieldAuthor.setText(taxon.getAuthor());
			// A year of 0 or less counts as none stored, so the field stays empty instead of
			// showing 0.
			if (taxon.getYear() > 0) {
				jTextFieldYear.setText("" + taxon.getYear());
			}
			
			// Genus-level qualifiers (slots 0–3) come from the genus and species-level ones (4–7)
			// from the taxon. A taxon without a genus passes null to the four genus combos.
			selectQualifier(jComboBoxGenusQualifier1,    taxon.getGenus() == null ? null : taxon.getGenus().getQ1());
			selectQualifier(jComboBoxGenusQualifier2,    taxon.getGenus() == null ? null : taxon.getGenus().getQ2());
			selectQualifier(jComboBoxSubGenusQualifier1, taxon.getGenus() == null ? null : taxon.getGenus().getQ3());
			selectQualifier(jComboBoxSubGenusQualifier2, taxon.getGenus() == null ? null : taxon.getGenus().getQ4());
			
			selectQualifier(jComboBoxSpeciesQualifier1,    taxon.getQ1());
			selectQualifier(jComboBoxSpeciesQualifier2,    taxon.getQ2());
			selectQualifier(jComboBoxSubSpeciesQualifier1, taxon.getQ3());
			selectQualifier(jComboBoxSubSpeciesQualifier2, taxon.getQ4());
			jTextFieldAlphanumericCode.setText(taxon.getAlphaCode());
			if (useAsTemplate) {
				// using this taxon as a template, but still creating a new taxon
				// so do not set the taxon reference
				this.taxon = null;
				// The audit line is cleared because the taxon about to be created has no audit of
				// its own yet.
				jLabelAudit.setText("");
			}
			else {
				// modify taxon
				jTextFieldCurrentTaxon.setText(taxon.toString(true));
				// The ID and the title identify the record that the OK handler will update through
				// taxon.getSpecID().
				jTextFieldID.setText("" + taxon.getSpecID());
				setTitle("Taxon : Edit - " + taxon);
				jLabelAudit.setText(taxon.getAudit().toString(db, true));
			}
		}
		else {
			// In add mode the read-only current-taxon and ID boxes are greyed, and the ID keeps
			// its initial "No ID" text.
			jTextFieldCurrentTaxon.setBackground(Color.lightGray);
			jTextFieldID.setBackground(Color.gray);
			jLabelAudit.setText("");
		}
		
		// Without write permission the OK button is disabled and Enter triggers Cancel, so the
		// dialog can still be opened to view a taxon.
		if (!SBRestrictable.canWrite(db)) {
			jButtonOK.setEnabled(false);
			getRootPane().setDefaultButton(jButtonCancel);
		}
		else {
			getRootPane().setDefaultButton(jButtonOK);
		}
		// Packs again after the texts are set so the window fits the filled fields.
		pack();
	}
	
	/**
	 * Select the specified qualifier
	 * @param combo	The combo
	 * @param qual optional qualifier to select
	 */
	private void selectQualifier(JComboBox combo, Qualifier qual) {
		// select the qualifier
		combo.setSelectedItem(qual);
		// When qual is not among the combo items (index -1) and holds at least one element, there
		// are two cases. If getSingle gives a TaxonQual, that plain entry is selected. Otherwise a
		// copy is added as a new entry and selected. Each change of selection runs the combo's
		// action listener, so handleQualifierSelection records the shown value in fields.
		if (combo.getSelectedIndex() < 0 && qual != null && qual.hasQuals()) {
			if (qual.getSingle() != null) {
				combo.setSelectedItem(qual.getSingle());
			}
			else {
				// need to add a copy of the qualifier to be able to show it
				Qualifier copy = qual.copy();
				combo.addItem(copy);
				combo.setSelectedItem(copy);
			}
		}
	}
	
	/**
	 * Fills each qualifier combo with a leading null entry for 'no qualifier', followed by the
	 * TaxonQual values whose use(i) accepts that slot. A value may therefore appear in some combos
	 * but not in others. The order of qualBoxes must match the slot indices used by the action
	 * handlers, because fields[i] and use(i) share i.
	 */
	private void fillQualifiers() {
		JComboBox[] qualBoxes = { jComboBoxGenusQualifier1,    jComboBoxGenusQualifier2,
		                          jComboBoxSubGenusQualifier1, jComboBoxSubGenusQualifier2,
		                          jComboBoxSpeciesQualifier1,  jComboBoxSpeciesQualifier2,
		                          jComboBoxSubSpeciesQualifier1, jComboBoxSubSpeciesQualifier2 };
		// Runs NFIELDS times, so qualBoxes must hold exactly NFIELDS combos.
		for (int i=0; i<NFIELDS; i++) {
			JComboBox box = qualBoxes[i];
			// empty first entry for 'no qualifier'
			box.addItem(null);
			for (TaxonQual q : TaxonQual.values()) {
				if (q.use(i)) {
					box.addItem(q);
				}
			}
			// Clears the recorded state so a later pick starts as a single qualifier instead of
			// combining with an older value.
			fields[i] = null;
		}
	}
	
	/**
	 * Handle a selection of a qualifier
	 * @param combo	The combo
	 * @param index	Which combo
	 */
	private void handleQualifierSelection(JComboBox combo, int index) {
		// Builds a combo's value step by step. Example for slot 0: picking A stores fields[0]=A.
		// Picking B then creates Qualifier(0) holding A and B, reuses an equal entry if the combo
		// has one (else adds it) and stores it. Picking C after that adds C to the same Qualifier.
		// Picking the null entry stores null, so the next pick starts a new single.
		Object item = combo.getSelectedItem();
		// previous selection of this combo
		Object field = fields[index];
		// A null item skips all merging, and fields[index] is cleared below.
		if (item != null) {
			if (field instanceof Qualifier) {
				if (item instanceof TaxonQual) {
					TaxonQual newQual = (TaxonQual)item;
					Qualifier existingQualifier = (Qualifier) field;
					existingQualifier.addQual(newQual);
					// remove other combo entries equal to the updated qualifier, so the
					// combo does not hold 2 identical Qualifier objects with separate identities
					for (int i=0; i<combo.getItemCount(); i++) {
						Object existing = combo.getItemAt(i);
						if (existing instanceof Qualifier && existing != existingQualifier &&
								((Qualifier) existing).equals(existingQualifier)) {
							combo.removeItem(existing);
						}
					}
					// The combo shows the extended Qualifier instead of the TaxonQual that was
					// just clicked.
					item = field;
				}
				// else item must be Qualifier itself -> no action
			}
			else if (field instanceof TaxonQual) {
				// Picking the single already recorded again leaves it unchanged.
				if (item instanceof TaxonQual && item != field) {
					// combine the previous and the newly selected single qualifier
					Qualifier qualifier = new Qualifier(index);
					// add old qual
					qualifier.addQual((TaxonQual) field);
					// A false result from adding the second element means the pair is not a valid
					// combination; the newly picked single then replaces the old one.
					if (qualifier.addQual((TaxonQual)item)) {
						// is valid combination!
						boolean exists = false;
						// check if this qualifier already exists in combo box and use that one if ok
						for (int i=0; i<combo.getItemCount(); i++) {
							// if exists, reuse that instance
							if (combo.getItemAt(i) instanceof Qualifier &&
							     ((Qualifier)combo.getItemAt(i)).equals(qualifier)) {
								// An equal Qualifier already in the combo is reused so the list
								// gains no duplicate entry with the same content.
								qualifier = (Qualifier)combo.getItemAt(i);
								exists = true;
							}
						}
						if (!exists) {
							// a new qualifier unknown before -> add to combo
							combo.addItem(qualifier);
						}
						item = qualifier;
					}
					// else item stays the single TaxonQual
				}
			}
		}
		// Stores the outcome even when nothing was merged, so fields follows what the combo shows.
		fields[index] = item;
		combo.setSelectedItem(item);
	}
	
	/**
	 * A species name has been given to the dialog
	 * @param species the species to use
	 */
	void setSpecies(String species) {
		jTextFieldSpecies.setText(species);
	}
	
	/**
	 * A first species qualifier has been given to the dialog
	 * @param tq the qualifier to use
	 */
	void setSq1(TaxonQual tq) {
		// Slot 4 is the first species qualifier. The one-element Qualifier goes through
		// selectQualifier, which falls back to getSingle or a copy when the Qualifier itself is
		// not a combo item.
		Qualifier q = new Qualifier(4, tq);
		selectQualifier(jComboBoxSpeciesQualifier1,  q);
	}
	
	/**
	 * A second species qualifier has been given to the dialog
	 * @param tq the qualifier to use
	 */
	void setSq2(TaxonQual tq) {
		// Slot 5 is the second species qualifier combo.
		Qualifier q = new Qualifier(5, tq);
		selectQualifier(jComboBoxSpeciesQualifier2,  q);
	}
	
	
	
	/**
	 * Create and lay out the components.
	 */
	private void initComponents() {
		// Creates every widget before any listener or layout code below refers to it.
		buttonGroupDiscipline = new ButtonGroup();
		jPanel1 = new JPanel();
		jTextFieldAuthor = new JTextField();
		jLabel10 = new JLabel();
		jTextFieldYear = new JTextField();
		jLabel11 = new JLabel();
		jTextFieldAlphanumericCode = new JTextField();
		jLabel13 = new JLabel();
		jButtonCancel = new JButton();
		jButtonHelp = new JButton();
		jButtonConvertCase = new JButton();
		jButtonOK = new JButton();
		jSeparator1 = new JSeparator();
		jButtonBlankTaxon = new JButton();
		jButtonBlankSpecies = new JButton();
		jPanel2 = new JPanel();
		jButtonSpecies = new JButton();
		jComboBoxSpeciesQualifier2 = new JComboBox<>();
		// Client property read by look-and-feels that support it, to show the popup as a drop-down
		// list; the same setting is repeated for every qualifier combo.
		jComboBoxSpeciesQualifier2.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
		jTextFieldSpecies = new JTextField();
		jComboBoxSpeciesQualifier1 = new JComboBox<>();
		jComboBoxSpeciesQualifier1.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
		jLabel8 = new JLabel();
		jLabel9 = new JLabel();
		jComboBoxSubSpeciesQualifier1 = new JComboBox<>();
		jComboBoxSubSpeciesQualifier1.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
		jTextFieldSubSpecies = new JTextField();
		jComboBoxSubSpeciesQualifier2 = new JComboBox<>();
		jComboBoxSubSpeciesQualifier2.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
		jComboBoxSubGenusQualifier2 = new JComboBox<>();
		jComboBoxSubGenusQualifier2.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
		jTextFieldSubGenus = new JTextField();
		jComboBoxSubGenusQualifier1 = new JComboBox<>();
		jComboBoxSubGenusQualifier1.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
		jLabel4 = new JLabel();
		jTextFieldGenus = new JTextField();
		jComboBoxGenusQualifier2 = new JComboBox<>();
		jComboBoxGenusQualifier2.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
		jButtonGenera = new JButton();
		jComboBoxGenusQualifier1 = new JComboBox<>();
		jComboBoxGenusQualifier1.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
		jLabel3 = new JLabel();
		jLabel7 = new JLabel();
		jLabel6 = new JLabel();
		jLabel5 = new JLabel();
		jRadioButtonPaly = new JRadioButton();
		jComboBoxCategory = new JComboBox<>();
		jButtonUseLastCat = new JButton();
		jRadioButtonMacro = new JRadioButton();
		jRadioButtonNanno = new JRadioButton();
		jRadioButtonMicro = new JRadioButton();
		jLabel2 = new JLabel();
		jPanel3 = new JPanel();
		jLabelAudit = new JLabel();
		jTextFieldCurrentTaxon = new JTextField();
		jLabel1 = new JLabel();
		jTextFieldID = new JTextField();
		
		// Closing the window disposes it without storing anything, the same result as Cancel.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setModal(true);
		setResizable(false);

		// Key listeners on the text fields check each typed character against a length or integer
		// limit; see the KeyTyped handlers.
		jTextFieldAuthor.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				jTextFieldAuthorKeyTyped(evt);
			}
		});
		
		jLabel10.setText("Author:");
		
		jTextFieldYear.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				jTextFieldYearKeyTyped(evt);
			}
		});
		
		jLabel11.setText("Year:");
		
		jTextFieldAlphanumericCode.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				jTextFieldAlphanumericCodeKeyTyped(evt);
			}
		});
		
		jLabel13.setText("Alphanumeric code:");
		
		// Bottom panel: author and year on one row, alphanumeric code below, with fixed widths of
		// 243 for the author field and 55 for the year field.
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel1Layout.createSequentialGroup()
				.add(41, 41, 41)
				.add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false)
				.add(jPanel1Layout.createSequentialGroup()
				.add(jLabel13)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jTextFieldAlphanumericCode))
				.add(jPanel1Layout.createSequentialGroup()
				.add(jLabel10)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jTextFieldAuthor, GroupLayout.PREFERRED_SIZE, 243, GroupLayout.PREFERRED_SIZE)))
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(jLabel11)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jTextFieldYear, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		
		// Rows are baseline-aligned, and the 30-pixel tail keeps space under the code row.
		jPanel1Layout.setVerticalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel1Layout.createSequentialGroup()
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
					.add(jLabel10)
					.add(jTextFieldAuthor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(jTextFieldYear, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(jLabel11))
					.addPreferredGap(LayoutStyle.UNRELATED)
					.add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
					.add(jLabel13)
					.add(jTextFieldAlphanumericCode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.add(30, 30, 30))
		);
		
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
		
		jButtonConvertCase.setText("Convert case");
		jButtonConvertCase.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonConvertCaseActionPerformed(evt);
			}
		});
		
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});
		
		jButtonBlankTaxon.setText("Clear taxon");
		jButtonBlankTaxon.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonBlankTaxonActionPerformed(evt);
			}
		});
		
		jButtonBlankSpecies.setText("Clear species");
		jButtonBlankSpecies.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonBlankSpeciesActionPerformed(evt);
			}
		});
		
		jButtonSpecies.setText("Species...");
		jButtonSpecies.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonSpeciesActionPerformed(evt);
			}
		});
		
		jComboBoxSpeciesQualifier2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jComboBoxSpeciesQualifier2ActionPerformed(evt);
			}
		});
		
		// Ctrl+Space in the species field runs the species lookup, which reads the field
		// untrimmed, and then trims the field's text.
		jTextFieldSpecies.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,
				InputEvent.CTRL_DOWN_MASK), "species");
		jTextFieldSpecies.getActionMap().put("species", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jButtonSpeciesActionPerformed(e);
				jTextFieldSpecies.setText(jTextFieldSpecies.getText().trim());
			}
		});
		
		jTextFieldSpecies.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				jTextFieldSpeciesKeyTyped(evt);
			}
		});
		
		jComboBoxSpeciesQualifier1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jComboBoxSpeciesQualifier1ActionPerformed(evt);
			}
		});
		
		jLabel8.setText("Species:");
		
		jLabel9.setText("Sub-species:");
		
		jComboBoxSubSpeciesQualifier1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jComboBoxSubSpeciesQualifier1ActionPerformed(evt);
			}
		});
		
		jTextFieldSubSpecies.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				jTextFieldSubSpeciesKeyTyped(evt);
			}
		});
		
		jComboBoxSubSpeciesQualifier2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jComboBoxSubSpeciesQualifier2ActionPerformed(evt);
			}
		});
		
		jComboBoxSubGenusQualifier2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jComboBoxSubGenusQualifier2ActionPerformed(evt);
			}
		});
		
		jTextFieldSubGenus.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				jTextFieldSubGenusKeyTyped(evt);
			}
		});
		
		jComboBoxSubGenusQualifier1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jComboBoxSubGenusQualifier1ActionPerformed(evt);
			}
		});
		
		jLabel4.setText("Sub-genus:");
		
		// Same Ctrl+Space binding for the genus field, running the genera lookup and then
		// trimming.
		jTextFieldGenus.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,
				InputEvent.CTRL_DOWN_MASK), "genus");
		jTextFieldGenus.getActionMap().put("genus", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jButtonGeneraActionPerformed(e);
				jTextFieldGenus.setText(jTextFieldGenus.getText().trim());
			}
		});
		
		jTextFieldGenus.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				jTextFieldGenusKeyTyped(evt);
			}
		});
		
		jComboBoxGenusQualifier2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jComboBoxGenusQualifier2ActionPerformed(evt);
			}
		});
		
		jButtonGenera.setText("Genera...");
		jButtonGenera.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonGeneraActionPerformed(evt);
			}
		});
		
		jComboBoxGenusQualifier1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jComboBoxGenusQualifier1ActionPerformed(evt);
			}
		});
		
		jLabel3.setText("Genus:");
		
		jLabel7.setText("Name:");
		
		jLabel6.setText("Qualifiers:");
		
		jLabel5.setText("Qualifiers:");
		
		// The four discipline radio buttons share one ButtonGroup, so selecting one deselects the
		// others. Each handler refills the category combo.
		buttonGroupDiscipline.add(jRadioButtonPaly);
		jRadioButtonPaly.setText("Paly");
		jRadioButtonPaly.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonPalyActionPerformed(evt);
			}
		});
		
		jButtonUseLastCat.setText("Use last");
		jButtonUseLastCat.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonUseLastCatActionPerformed(evt);
			}
		});
		
		buttonGroupDiscipline.add(jRadioButtonMacro);
		jRadioButtonMacro.setText("Macro");
		jRadioButtonMacro.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonMacroActionPerformed(evt);
			}
		});
		
		buttonGroupDiscipline.add(jRadioButtonNanno);
		jRadioButtonNanno.setText("Nanno");
		jRadioButtonNanno.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonNannoActionPerformed(evt);
			}
		});
		
		buttonGroupDiscipline.add(jRadioButtonMicro);
		jRadioButtonMicro.setText("Micro");
		jRadioButtonMicro.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonMicroActionPerformed(evt);
			}
		});
		
		jLabel2.setText("Category:");
		
		// Middle panel: discipline buttons, then the category row, then a grid with left
		// qualifier, name field, right qualifier and lookup button for genus, sub-genus, species
		// and sub-species.
		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
				jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel2Layout.createSequentialGroup()
				.addContainerGap()
				.add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING)
				.add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, jLabel3)
				.add(GroupLayout.TRAILING, jLabel4)
				.add(jLabel9))
				.add(jLabel8)
				.add(jLabel2))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel2Layout.createSequentialGroup()
				.add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING, false)
				.add(jComboBoxSubSpeciesQualifier1, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(GroupLayout.LEADING, jComboBoxSpeciesQualifier1, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(GroupLayout.LEADING, jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(GroupLayout.LEADING, jComboBoxGenusQualifier1, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(GroupLayout.LEADING, jComboBoxSubGenusQualifier1, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, jTextFieldSubGenus)
				.add(jTextFieldSubSpecies)
				.add(GroupLayout.TRAILING, jTextFieldSpecies)
				.add(jPanel2Layout.createSequentialGroup()
				.add(jLabel7)
				.add(0, 0, Short.MAX_VALUE))
				.add(jTextFieldGenus))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING, false)
				.add(jComboBoxSpeciesQualifier2, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(GroupLayout.LEADING, jComboBoxSubGenusQualifier2, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(jComboBoxGenusQualifier2, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(jComboBoxSubSpeciesQualifier2, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING, false)
				.add(jButtonGenera, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(jButtonSpecies, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
				.add(jPanel2Layout.createSequentialGroup()
				.add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel2Layout.createSequentialGroup()
				.add(2, 2, 2)
				.add(jRadioButtonMicro)
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(jRadioButtonNanno)
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(jRadioButtonPaly)
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(jRadioButtonMacro))
				.add(jPanel2Layout.createSequentialGroup()
				.add(jComboBoxCategory, GroupLayout.PREFERRED_SIZE, 342, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jButtonUseLastCat, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)))
				.add(0, 0, Short.MAX_VALUE)))
				.addContainerGap())
		);
		
		// The vertical order matches the horizontal grid, with an 18-pixel gap between the genus
		// and species blocks.
		jPanel2Layout.setVerticalGroup(
				jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
				.addContainerGap()
				.add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
				.add(jRadioButtonPaly)
				.add(jRadioButtonMacro)
				.add(jRadioButtonNanno)
				.add(jRadioButtonMicro))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
				.add(jComboBoxCategory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(jButtonUseLastCat)
				.add(jLabel2))
				.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
				.add(jLabel7)
				.add(jLabel6)
				.add(jLabel5))
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
				.add(jTextFieldGenus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(jComboBoxGenusQualifier2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(jButtonGenera)
				.add(jComboBoxGenusQualifier1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(jLabel3))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
				.add(jComboBoxSubGenusQualifier2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(jTextFieldSubGenus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(jComboBoxSubGenusQualifier1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(jLabel4))
				.add(18, 18, 18)
				.add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
				.add(jButtonSpecies)
				.add(jComboBoxSpeciesQualifier2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(jTextFieldSpecies, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(jComboBoxSpeciesQualifier1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(jLabel8))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
				.add(jLabel9)
				.add(jComboBoxSubSpeciesQualifier1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(jTextFieldSubSpecies, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(jComboBoxSubSpeciesQualifier2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.add(12, 12, 12))
		);
		
		// The audit text set here is a placeholder that init replaces with the taxon's audit or
		// blanks.
		jLabelAudit.setForeground(new Color(153, 153, 153));
		jLabelAudit.setText("Created by: on:; Modified by: on:");
		
		// The current-taxon and ID boxes are display-only; init fills them when editing.
		jTextFieldCurrentTaxon.setEditable(false);
		jTextFieldCurrentTaxon.setBackground(new Color(255, 255, 204));
		
		jLabel1.setText("Current taxon:");
		
		jTextFieldID.setEditable(false);
		jTextFieldID.setBackground(new Color(255, 255, 204));
		jTextFieldID.setText("No ID");
		
		// Top panel: current taxon name and ID on one row, with the audit label right-aligned
		// beneath.
		GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(
				jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel3Layout.createSequentialGroup()
				.addContainerGap()
				.add(jLabel1)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel3Layout.createSequentialGroup()
				.add(0, 0, Short.MAX_VALUE)
				.add(jLabelAudit))
				.add(jTextFieldCurrentTaxon))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jTextFieldID, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);
		
		jPanel3Layout.setVerticalGroup(
				jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
				.add(jLabel1)
				.add(jTextFieldCurrentTaxon, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(jTextFieldID, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jLabelAudit))
		);
		
		// The window stacks the top, middle and bottom panels, a separator and the button row.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(GroupLayout.TRAILING, layout.createSequentialGroup()
				.add(layout.createParallelGroup(GroupLayout.TRAILING)
				.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(jSeparator1))
				.add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(GroupLayout.LEADING, layout.createSequentialGroup()
				.addContainerGap()
				.add(jButtonBlankTaxon)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jButtonBlankSpecies)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jButtonConvertCase)
				.add(18, 18, 18)
				.add(jButtonOK)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jButtonHelp)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jButtonCancel)
				.add(0, 0, Short.MAX_VALUE))
				.add(GroupLayout.LEADING, layout.createSequentialGroup()
				.add(10, 10, 10)
				.add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
				.addContainerGap())
		);
		
		// OK, Help and Cancel get equal widths.
		layout.linkSize(new Component[] {jButtonCancel, jButtonHelp, jButtonOK}, GroupLayout.HORIZONTAL);
		
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
				.add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jPanel1, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
				.add(jButtonCancel)
				.add(jButtonHelp)
				.add(jButtonConvertCase)
				.add(jButtonBlankTaxon)
				.add(jButtonBlankSpecies)
				.add(jButtonOK))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		
		// Sizes the window to the preferred layout before init fills it.
		pack();
	}

	/** Clear the species fields */
	private void jButtonBlankSpeciesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonBlankSpeciesActionPerformed
		// Setting null selects the 'no qualifier' entry; each combo's listener then clears its
		// slot in fields.
		jTextFieldSpecies.setText("");
		jTextFieldSubSpecies.setText("");
		jComboBoxSpeciesQualifier1.setSelectedItem(null);
		jComboBoxSpeciesQualifier2.setSelectedItem(null);
		jComboBoxSubSpeciesQualifier1.setSelectedItem(null);
		jComboBoxSubSpeciesQualifier2.setSelectedItem(null);
	}//GEN-LAST:event_jButtonBlankSpeciesActionPerformed

	/** Clear all the fields */
	private void jButtonBlankTaxonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonBlankTaxonActionPerformed
		jTextFieldGenus.setText("");
		jTextFieldSubGenus.setText("");
		jTextFieldAuthor.setText("");
		jTextFieldYear.setText("");
		jTextFieldAlphanumericCode.setText("");
		jComboBoxGenusQualifier1.setSelectedItem(null);
		jComboBoxGenusQualifier2.setSelectedItem(null);
		jComboBoxSubGenusQualifier1.setSelectedItem(null);
		jComboBoxSubGenusQualifier2.setSelectedItem(null);
		// Reuses the species clear so the whole form is emptied; category and discipline are left
		// as they are.
		jButtonBlankSpeciesActionPerformed(null);
	}//GEN-LAST:event_jButtonBlankTaxonActionPerformed

	private void jButtonConvertCaseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonConvertCaseActionPerformed
		// Applies the case rules of Genus to genus and sub-genus and those of Taxon to species and
		// sub-species.
		jTextFieldGenus.setText(Genus.toGenusCase(jTextFieldGenus.getText()));
		jTextFieldSubGenus.setText(Genus.toGenusCase(jTextFieldSubGenus.getText()));
		jTextFieldSpecies.setText(Taxon.toSpeciesCase(jTextFieldSpecies.getText()));
		jTextFieldSubSpecies.setText(Taxon.toSpeciesCase(jTextFieldSubSpecies.getText()));
	}//GEN-LAST:event_jButtonConvertCaseActionPerformed

	/**
	 * Each qualifier combo passes its fixed slot index into fields, here 7 for the second
	 * sub-species qualifier.
	 */
	private void jComboBoxSubSpeciesQualifier2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxSubSpeciesQualifier2ActionPerformed
		handleQualifierSelection(jComboBoxSubSpeciesQualifier2, 7);
	}//GEN-LAST:event_jComboBoxSubSpeciesQualifier2ActionPerformed

	private void jComboBoxSpeciesQualifier2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxSpeciesQualifier2ActionPerformed
		handleQualifierSelection(jComboBoxSpeciesQualifier2, 5);
	}//GEN-LAST:event_jComboBoxSpeciesQualifier2ActionPerformed

	private void jComboBoxSubSpeciesQualifier1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxSubSpeciesQualifier1ActionPerformed
		handleQualifierSelection(jComboBoxSubSpeciesQualifier1, 6);
	}//GEN-LAST:event_jComboBoxSubSpeciesQualifier1ActionPerformed

	private void jComboBoxSpeciesQualifier1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxSpeciesQualifier1ActionPerformed
		handleQualifierSelection(jComboBoxSpeciesQualifier1, 4);
	}//GEN-LAST:event_jComboBoxSpeciesQualifier1ActionPerformed

	private void jComboBoxSubGenusQualifier2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxSubGenusQualifier2ActionPerformed
		handleQualifierSelection(jComboBoxSubGenusQualifier2, 3);
	}//GEN-LAST:event_jComboBoxSubGenusQualifier2ActionPerformed

	private void jComboBoxGenusQualifier2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxGenusQualifier2ActionPerformed
		handleQualifierSelection(jComboBoxGenusQualifier2, 1);
	}//GEN-LAST:event_jComboBoxGenusQualifier2ActionPerformed

	private void jComboBoxSubGenusQualifier1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxSubGenusQualifier1ActionPerformed
		handleQualifierSelection(jComboBoxSubGenusQualifier1, 2);
	}//GEN-LAST:event_jComboBoxSubGenusQualifier1ActionPerformed

	private void jComboBoxGenusQualifier1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxGenusQualifier1ActionPerformed
		handleQualifierSelection(jComboBoxGenusQualifier1, 0);
	}//GEN-LAST:event_jComboBoxGenusQualifier1ActionPerformed

	private void jTextFieldYearKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldYearKeyTyped
		// SB.intFieldVal checks the key against an integer field of at most YEARLEN characters;
		// the beep follows only a true result.
		if (SB.intFieldVal(jTextFieldYear, YEARLEN, evt, false)) {
			getToolkit().beep(); // wrong input only
		}
	}//GEN-LAST:event_jTextFieldYearKeyTyped

	private void jTextFieldAlphanumericCodeKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldAlphanumericCodeKeyTyped
		// Same pattern as the year field, using SB.lenField with a limit of ALPHNUMCODELEN
		// characters.
		if (SB.lenField(jTextFieldAlphanumericCode, ALPHNUMCODELEN, evt)) {
			getToolkit().beep(); // wrong input only
		}
	}//GEN-LAST:event_jTextFieldAlphanumericCodeKeyTyped

	private void jTextFieldAuthorKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldAuthorKeyTyped
		// Author input is limited to AUTHLEN characters.
		if (SB.lenField(jTextFieldAuthor, AUTHLEN, evt)) {
			getToolkit().beep(); // wrong input only
		}
	}//GEN-LAST:event_jTextFieldAuthorKeyTyped

	private void jTextFieldSubSpeciesKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldSubSpeciesKeyTyped
		// All four name fields share the GENSPECLEN limit.
		if (SB.lenField(jTextFieldSubSpecies, GENSPECLEN, evt)) {
			getToolkit().beep(); // wrong input only
		}
	}//GEN-LAST:event_jTextFieldSubSpeciesKeyTyped

	private void jTextFieldSpeciesKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldSpeciesKeyTyped
		if (SB.lenField(jTextFieldSpecies, GENSPECLEN, evt)) {
			getToolkit().beep(); // wrong input only
		}
	}//GEN-LAST:event_jTextFieldSpeciesKeyTyped

	private void jTextFieldSubGenusKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldSubGenusKeyTyped
		if (SB.lenField(jTextFieldSubGenus, GENSPECLEN, evt)) {
			getToolkit().beep(); // wrong input only
		}
	}//GEN-LAST:event_jTextFieldSubGenusKeyTyped

	private void jTextFieldGenusKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldGenusKeyTyped
		if (SB.lenField(jTextFieldGenus, GENSPECLEN, evt)) {
			getToolkit().beep(); // wrong input only
		}
	}//GEN-LAST:event_jTextFieldGenusKeyTyped

	private void jButtonSpeciesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSpeciesActionPerformed
		try {
			// An empty mnemonic means no usable category is selected, so no lookup is made.
			String cat_mnem = Categories.getCatmnem(jComboBoxCategory);
			if (cat_mnem.isEmpty()) {
				JOptionPane.showMessageDialog(this, "Select a category", getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			// The genus text is trimmed and treated as the start of a genus name; the species text
			// is passed as typed.
			String genus = jTextFieldGenus.getText().trim();
			if (genus.isEmpty()) {
				JOptionPane.showMessageDialog(this, "Enter start of genus name to look up", getTitle(),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			String species = jTextFieldSpecies.getText();
			// The entries are cast to String after selection, so the list is expected to hold
			// display strings.
			List list = Taxon.lookupSpecies(db, cat_mnem, genus, species);
			if (list.isEmpty()) {
				JOptionPane.showMessageDialog(this, "No species found", getTitle(), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			DialogList dialog = new DialogList(this, true, "Select Species", db, list, true, false);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			if (dialog.selection != null) {
				String item = (String) dialog.selection;
				String subsp = null;
				String ss = " subsp. ";
				// An entry may carry a sub-species after " subsp. ", and the last occurrence
				// splits it off. For example "alba subsp. minor" fills species "alba" and
				// sub-species "minor". Without the marker the sub-species field keeps its old
				// text.
				if (item.contains(ss)) {
					int index = item.lastIndexOf(ss);
					subsp = item.substring(index+ss.length());
					item = item.substring(0,index);
				}
				jTextFieldSpecies.setText(item);
				if (subsp != null) {
					jTextFieldSubSpecies.setText(subsp);
				}
			} 
		} catch (SQLException sql) { 
			// Errors are shown in a dialog and the form stays as it was.
			FrameRensaza.showStackError ("Error looking up species", sql, db); 
		} 
	}//GEN-LAST:event_jButtonSpeciesActionPerformed

	private void jButtonGeneraActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonGeneraActionPerformed
		try {
			// Search criteria are the current category, the raw genus and sub-genus text and the
			// four genus-level qualifier slots.
			Category cat = db.getCategory(Categories.getCatmnem(jComboBoxCategory));
			Genus.Builder genBuilder = new Genus.Builder()
					.category(cat)
					.genusName (jTextFieldGenus.getText())
					.subGenus (jTextFieldSubGenus.getText());
			// add all set qualifiers -
			// Get the genus qualifiers
			Qualifier[] genQuals = new Qualifier[4];
			// Only slots 0 to 3 are genus qualifiers. A recorded single TaxonQual is wrapped as a
			// one-element Qualifier, and empty slots stay null in genQuals.
			for (int i=0; i<4; i++) {
				Object o = fields[i];
				if (o != null) {
					 if (o instanceof TaxonQual) {
						 // if a TaxonQual is in fields (which means that a single qualifier has been set), make it
						 // a Qualifier with single element.
						 genQuals[i] = new Qualifier(i, (TaxonQual) o);
					 }
					 else {
						 assert(fields[i] instanceof Qualifier);
						 genQuals[i] = (Qualifier) o;
					 }
				}
			}
			genBuilder.qual(0, genQuals[0])
					.qual(1, genQuals[1])
					.qual(2, genQuals[2])
					.qual(3, genQuals[3]);
			List<Genus> list = db.searchGenera(genBuilder);
			if (list.isEmpty()) {
				JOptionPane.showMessageDialog(this, "No genera found", getTitle(), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			// show categories because genera are unique to category
			class CatGen {
				// class to only show category and genus in list to select from
				final Genus genus; 
				CatGen (Genus genus) { this.genus = genus; } 
				@Override
				public String toString() { return genus.toString(true); } }
			// Each genus is wrapped so the list shows it with its category, since the same name
			// can exist in several categories.
			List<CatGen> newList = new LinkedList<>();
			for (Genus genus : list) newList.add(new CatGen(genus));
			DialogList dialog = new DialogList(this, true, "Select Genus", db, newList, true, false);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			if (dialog.selection != null) {
				// A picked genus also switches the category combo to its category and loads its
				// four qualifiers, which reach fields through the combo listeners.
				Genus genus = ((CatGen)dialog.selection).genus;
				db.setCatSelection(jComboBoxCategory, genus.getCategory().getMnem());
				jTextFieldGenus.setText (genus.getGenus());
				jTextFieldSubGenus.setText (genus.getSubGenus());
				selectQualifier(jComboBoxGenusQualifier1,    genus.getQ1());
				selectQualifier(jComboBoxGenusQualifier2,    genus.getQ2());
				selectQualifier(jComboBoxSubGenusQualifier1, genus.getQ3());
				selectQualifier(jComboBoxSubGenusQualifier2, genus.getQ4());
			} 
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		}
		catch(RuntimeException re) {
			// Runtime failures are shown in a stack error dialog instead of propagating to the
			// event thread.
			StackError.showStackError("", re);
		}
	}//GEN-LAST:event_jButtonGeneraActionPerformed

	/**
	 * Checks run in order: category, required names, names free of qualifiers, year, builder
	 * verify, then database conflicts. The handler then stores the genus, commits, stores the
	 * taxon and commits, and finally offers to rename the matching Event Dictionary entry. The
	 * merge path, the no-change path and full success dispose the dialog; every other return keeps
	 * it open for another try.
	 */
	private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		Category cat;
		try {
			// The category is looked up first; a failure here ends the handler before any input is
			// read.
			cat = db.getCategory(Categories.getCatmnem(jComboBoxCategory));
		} catch (SQLException sql) {
			SbugsExceptionHandler.showStackError("SQL Error getting category", sql, this);
			return;
		}
		String genus      = jTextFieldGenus.getText().trim();
		String subGenus   = jTextFieldSubGenus.getText().trim();
		String species    = jTextFieldSpecies.getText().trim();
		String subSpecies = jTextFieldSubSpecies.getText().trim();
		// A missing category or an empty trimmed genus or species stops here; sub-genus and
		// sub-species may be empty.
		if (cat == null || genus.length() == 0 || species.length() == 0) {
			JOptionPane.showMessageDialog(this, "Category, genus and species must be completed", getTitle(),
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		// qualifiers must not be part of the names
		for (String name : new String[]{genus,subGenus,species,subSpecies}) {
			// TaxonQual.allowName decides whether a name carries qualifier text; the first
			// rejected name is quoted in the warning.
			if(!TaxonQual.allowName(name)) {
				String s = "You must put taxon qualifiers in the appropriate qualifier fields and not part of the taxon name."+
				"\nCheck '"+name+"'.";
				JOptionPane.showMessageDialog(this, s, this.getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		// Qualifiers need to be set into fields.
		// If only 'single' has been set, make it real Qualifier objects with single element;
		// if null assign a new empty qualifier
		// otherwise object should already be a Qualifier
		for (int i=0; i<NFIELDS; i++) {
			Object o = fields[i];
			if (o != null) {
				 if (o instanceof TaxonQual) {
					 // if a TaxonQual is in fields (which means that a single qualifier has been set), make it
					 // a Qualifier with single element.
					 fields[i] = new Qualifier(i, (TaxonQual) o);
				 }
			}
			else {
				// Empty slots become Qualifier(i) objects, so the builders and the lookup below
				// can cast every fields entry to Qualifier.
				fields[i] = new Qualifier(i);
			}
		}

		// construct a taxon
		Taxon.Builder builder = new Taxon.Builder()
				.species(species)
				.subSpecies(subSpecies);
		
		// Slots 4–7 go to the species builder; slots 0–3 go to the genus builder further down.
		builder.qual(4, (Qualifier)fields[4])
				.qual(5, (Qualifier)fields[5])
				.qual(6, (Qualifier)fields[6])
				.qual(7, (Qualifier)fields[7]);
				
		// Author and alphanumeric code go in as typed, without trimming.
		builder.author(jTextFieldAuthor.getText());
		
		// An empty year stores 0. Otherwise the text is parsed and must lie in 1000..3000: for
		// example 1875 passes, while 875 or 3100 stop with a warning.
		String yString = jTextFieldYear.getText().trim();
		int year       = 0;
		if(yString.length() > 0) {
			year        = Integer.parseInt(yString);
			if (year < 1000 || year > 3000) {
				JOptionPane.showMessageDialog(this, "Invalid year", getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		builder.year(year);
		builder.alphaCode(jTextFieldAlphanumericCode.getText());
		if (taxon != null) {
			// keep audit info
			builder.audit(taxon.getAudit());
		}				
		
		// construct the genus
		Genus.Builder genBuilder = new Genus.Builder()
				.category(cat)
				.genusName(genus)
				.subGenus(subGenus);
		
		genBuilder
				.qual(0, (Qualifier)fields[0])
				.qual(1, (Qualifier)fields[1])
				.qual(2, (Qualifier)fields[2])
				.qual(3, (Qualifier)fields[3]);
		
		try {
			// The genus is verified before the taxon, so a genus error is reported first; nothing
			// has reached the database yet.
			genBuilder.verify();
			builder.verify();
		} catch (InvalidFieldException ife) {
			JOptionPane.showMessageDialog(this, ife.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}

		// original name, to detect a rename
		String originalName = "";
		// An empty originalName marks an add. The rename check at the end runs only when
		// originalName is non-empty and differs from the stored name.
		if (taxon != null) {
			originalName = taxon.toString(false, false) ;
		}
				
		// existing genus in the selected category, if any
		Genus gen = null;
		boolean createJuniorSynonym = false;
		// Scheme that receives the junior synonym if the user chooses to create one.
		int synSchID = InternalFrameTaxa.getSynSchID(db);

		//  Check if taxon already exists in database, and ask if to be created
		try {
			// The null first argument is passed in the lookup's category position, and the
			// returned matches are then sorted by category. A match in the selected category
			// blocks an add or leads to a merge offer; matches in other categories are listed for
			// confirmation.
			Taxon[] matches = db.lookupSpecies(null, genus, subGenus, species, subSpecies,
					(Qualifier)fields[0],
					(Qualifier)fields[1],
					(Qualifier)fields[2],
					(Qualifier)fields[3],
					(Qualifier)fields[4],
					(Qualifier)fields[5],
					(Qualifier)fields[6],
					(Qualifier)fields[7]);
			if (matches != null) {
				String msg = "";

				for (Taxon match : matches) {
					// The edited taxon itself is skipped by reference, so keeping its current name
					// is not reported as a duplicate.
					if (taxon == null || match != taxon) {
						// Categories are compared with ==, with both sides coming from
						// db.getCategory.
						if (db.getCategory(match.getCatMnem()) == cat) {
							String s = "Taxon already exists.";
							if (taxon == null) {
								JOptionPane.showMessageDialog(this, s , this.getTitle(), JOptionPane.WARNING_MESSAGE);
								return;
							}
							else {
								s += "\nWould you like to merge '"+originalName+"' with '" + match +"'?";
								int opt = JOptionPane.showConfirmDialog(this, s, getTitle(), JOptionPane.YES_NO_OPTION);
								if (opt != JOptionPane.OK_OPTION) {
									return;
								}
								// The merge runs in DialogMergeTaxa; this dialog then closes
								// without storing the edit.
								merge(match);
								dispose();
								return;
							}
						}
						else {
							if (!msg.isEmpty()) msg += ", ";
							msg += match.getCatMnem();
						}
					}
				}
				// One question covers all other categories; No or closing the box returns with
				// nothing stored.
				if (!msg.isEmpty()) {
					msg = "Taxon already exists in categor" + (matches.length>1 ? "ies: " : "y: ") + msg +
							"\nDo you still want to add it?";
					int opt = JOptionPane.showConfirmDialog(this, msg, this.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if(opt != JOptionPane.OK_OPTION) return;
				}
			}
			// Check if genus exists in other categories
			// Need to lookup with no category because a genus name may occur in more then one category
			Genus[] genera = db.lookupGenus (genBuilder.category(null));
			// lookupGenus was given the builder with its category cleared, so the selected
			// category is put back for the later verify, compare and store calls.
			genBuilder.category(cat);
			if (genera != null) {
				String msg = "";
				for (Genus g : genera) {
					// Finding the genus in the selected category ends the loop and sets gen, which
					// suppresses the question and lets the store step reuse this genus.
					if (g.getCategory() == cat) { gen = g; break; }
					if (!msg.isEmpty()) msg += ", ";
					msg += g.getCategory().getMnem();
				}
				if (gen == null && !msg.isEmpty()) {
					msg = "Genus already exists in categor" + (genera.length>1 ? "ies: " : "y: ") +
							msg + "\nDo you still want to add it to " + cat.getName() + "?";
					int opt = JOptionPane.showConfirmDialog (this, msg, this.getTitle(),
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (opt != JOptionPane.OK_OPTION) return;
				}
			}
			// For new taxa only: ask for confirmation when the name has a '?' (mapped to the 'Q' qualifier)
			if (taxon == null &&
					(builder.hasQual(TaxonQual.Q) || genBuilder.hasQual(TaxonQual.Q)) &&
					JOptionPane.showConfirmDialog(this,
					              "The name contains a '?'. Consider using questionable occurrences rather than creating new species.\n" +
					              "Do you want to continue?",
					              this.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
					!= JOptionPane.OK_OPTION) {
				// Declining the '?' warning ends without storing.
				return;
			}
			
			// For edits, an unchanged genus and taxon close the dialog; otherwise the taxon's
			// sample occurrences are counted before the update is allowed.
			if (taxon != null) {
				// check if anything changed
				if (taxon.getGenus().equalsBuilder(genBuilder, false) && taxon.equalsBuilder(builder)) {
					// nothing changed
					dispose();
					return;
				}
				
				// count sample occurrences of this taxon
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));		
				// The wait cursor covers checkOcc; each cancel path below resets it.
				int nOcc;
				if ((nOcc =taxon.checkOcc(false)) != 0) {
					// there are occurrences
					String s = "There " + (nOcc>1 ? "are " + nOcc + " sample occurrences (maybe from different wells)"
					                              : "is " + nOcc + " sample occurrence") +
							   " of this taxon. Are you sure you want to update it?";
					// When the taxon also matches under the second form of equalsBuilder, only Yes
					// and No are offered. Otherwise a third choice appears that creates a junior
					// synonym from the original values.
					if (taxon.getGenus().equalsBuilder(genBuilder, false) && taxon.equalsBuilder(builder, true)) {
						createJuniorSynonym = false;
						String[] buttons = { "Yes", "No" };
						int opt = JOptionPane.showOptionDialog(this, s, "Update taxon",
								JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons,
								buttons[0]);
						// Button index 1 is "No", which cancels.
						switch (opt) {
							case 1:  setCursor(Cursor.getDefaultCursor()); return;
						}
					}
					else {
						s += "\nYou can also create a new junior synonym for: " + originalName +
								" in scheme: " + db.getSynSch(synSchID).getName();
						String[] buttons = { "Yes (no synonym)", "Yes (create synonym)", "No" };
						int opt = JOptionPane.showOptionDialog(this, s, "Update taxon",
								JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons,
								buttons[1]);
						// Index 1 is "Yes (create synonym)", index 2 is "No" and index 0 updates
						// without a synonym.
						if (opt == 1) {
							createJuniorSynonym = true;
						}
						else if (opt == 2) {
							setCursor(Cursor.getDefaultCursor());
							return;   // cancel
						}
					}
				}
			}
		} catch (SQLException | RuntimeException sql) {
			// An SQL or runtime failure during the checks resets the cursor and keeps the dialog
			// open.
			setCursor(Cursor.getDefaultCursor());
			SbugsExceptionHandler.showStackError("Error validating taxon", sql);
			return;
		}

		// copy of the original taxon and genus builders
		TaxaMap.BuilderPair juniorSynonymBuilderPair = taxon != null ? TaxaMap.copy(taxon) : null;


		// store the genus, updating the existing genus when confirmed
		try {
			// gen is still null when the selected category has no genus of this name. A new taxon
			// gets that genus added at once so it has a database ID. An edited taxon starts from
			// its current genus, which the step below may update in place or replace.
			if (gen == null) {
				// it's not in the database
				if (taxon == null) {
					// add new genus NOW because it must have a dbID
					gen      = db.addGenus(genBuilder);
				}
				else {
					gen      = taxon.getGenus();
				}
			}
			// The genus differs from the builder. With one species or fewer it is updated
			// directly. With more, DialogGenusUpdate lets the user update it for all species or
			// add a new genus. Example: nSpec 3 and updateAll false call addGenus, leaving the
			// other two species on the old genus.
			if (! gen.equalsBuilder(genBuilder, false)) {
				// genus differs from the one in the database
				// count its species
				int nSpec = gen.checkNSpecies(db);
				boolean update = true;
				if (nSpec > 1) {
					DialogGenusUpdate dialog = new DialogGenusUpdate (this, true, gen,
							nSpec, !gen.equalsBuilder(genBuilder, true));
					dialog.setLocationRelativeTo(this);
					dialog.setVisible(true);
					if (!dialog.isOK()) {
						setCursor(Cursor.getDefaultCursor());
						return;
					}
					update = dialog.updateAll;
				}
				if (update) {
					// update the genus for all its species
					db.updateGenus(gen.getGenID(), genBuilder);
				}
				else {
					// add as new genus
					gen = db.addGenus(genBuilder);
				}
			}
			// Commits the genus on its own, so if storing the taxon fails afterwards the genus
			// change remains and the dialog stays open.
			db.commit();
		} catch (SQLException | RuntimeException sql) {
			setCursor(Cursor.getDefaultCursor());
			SbugsExceptionHandler.showStackError("SQL Error storing genus", sql);
			return;
		}
		
		// store the taxon with its genus
		builder.genus(gen);
		// Decided before the add branch replaces taxon, so the error message below still says
		// "adding" for a failed add.
		boolean isUpdateOperation = taxon != null;
		try {
			if (isUpdateOperation) {
				// Updates the record in place under the existing species ID. The DialogTaxonAdded
				// confirmation appears only when its static flag is set.
				db.updateSpecies(taxon.getSpecID(), builder);
				if (DialogTaxonAdded.showUpdated) {
					DialogTaxonAdded dialog = new DialogTaxonAdded(this, true, taxon.getSpecID(), true);
					dialog.setLocationRelativeTo(this);
					dialog.setVisible(true);
				}
				if (createJuniorSynonym) {
					// create a new taxon from the original values
					Taxon.Builder juniorSynonymBuilder = juniorSynonymBuilderPair.taxonBuilder;
					// look up the original genus, add it if it no longer exists
					Genus[] genusArr = db.lookupGenus(juniorSynonymBuilderPair.genusBuilder);
					// The junior synonym is built from the copy taken before any change. Its genus
					// is the first match for the original genus, or that genus is added if none
					// exists. The synonym is then appended to the edited taxon's synonymy in
					// scheme synSchID.
					Genus juniorSynonymGenus;
					if (genusArr != null && genusArr.length > 0) {
						juniorSynonymGenus = genusArr[0];
					}
					else {
						juniorSynonymGenus = db.addGenus(juniorSynonymBuilderPair.genusBuilder);
					}
					juniorSynonymBuilder.genus(juniorSynonymGenus);
					try {
						Taxon juniorSynonym = db.addTaxon(juniorSynonymBuilder);
						// add the new synonym to the synonymy in the scheme
						List<Taxon> synonymy = db.getSynonymy(synSchID, taxon.getSpecID());
						synonymy.add(juniorSynonym);
						db.updateSynonymy(synSchID, taxon, taxon, synonymy);
					} catch (SBException sbe) {
						// A synonym failure is reported, but the taxon update stays in place and
						// is committed below.
						SbugsExceptionHandler.showStackError("Error upodating synonymy - but taxon update applied", sbe);
					}
				}
			}
			else {
				// The add replaces taxon with the stored record, so the ID, listeners and final
				// name below refer to it.
				taxon = db.addTaxon(builder);
				if (DialogTaxonAdded.showAdded) {
					DialogTaxonAdded dialog = new DialogTaxonAdded(this, true, taxon.getSpecID(), false);
					dialog.setLocationRelativeTo(this);
					dialog.setVisible(true);
				}
			}
			// One commit covers the taxon and any synonym; listeners are notified only after it
			// succeeds.
			db.commit();
			taxon.notifyListeners();
		} catch (SQLException|SBPermissionException|RuntimeException sql) {
			setCursor(Cursor.getDefaultCursor());
			SbugsExceptionHandler.showStackError("Error "+(isUpdateOperation?"updating" : "adding") + " taxon", sql);
			// do not dispose dialog: allow for another try
			return;
		}
		// If the taxon name changed the Event Dictionary entries must be checked.
		if (!originalName.isEmpty() &&
				!originalName.equals(taxon.toString(false, false))) {
			// Only for a rename: the Event Dictionary entry found under the old name is offered
			// for renaming when it points at this taxon's species ID.
			try {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				int id = SBEvent.getSBEventSQL(db, originalName);
				SBEvent event = null;
				// An id of 0 or less means no event carries the old name.
				if (id > 0) {
					event = db.getSBEvent(id);
				}
				if (event != null && event.getSpecID() == taxon.getSpecID()) {
					// ask if to update
					if (JOptionPane.showConfirmDialog(this,
							"Do you want to update the Event Dictionary name associated with this taxon as well? (recommended)",
							"Update taxon", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
						db.updateSBEventName (event, taxon.toString(false, false));
						// The event rename gets its own commit, after the taxon's.
						db.commit();
					}
				}
			} catch (SQLException|SBException|SBPermissionException sql) {
				SbugsExceptionHandler.showStackError("Error updating event names", sql);
			}
			finally {
				// The cursor is reset whether or not the rename succeeded.
				setCursor(Cursor.getDefaultCursor());
			}
		}
		
		// done with this taxon
		lastCatSelection = cat.getMnem();
		// lastCatSelection, set just above, is static, so the "Use last" button of any later
		// DialogTaxon can restore this category.
		dispose();
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
		dispose();
	}//GEN-LAST:event_jButtonCancelActionPerformed

	private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
		// Opens the help page for this dialog.
		FrameRensaza.openHelp ("dialogtaxon.html");
	}//GEN-LAST:event_jButtonHelpActionPerformed

	private void jButtonUseLastCatActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonUseLastCatActionPerformed
		// Does nothing until some dialog has stored a taxon, since lastCatSelection starts as
		// null.
		if (lastCatSelection!= null) {
			db.setCatSelection(jComboBoxCategory, lastCatSelection);
		}
	}//GEN-LAST:event_jButtonUseLastCatActionPerformed

	private void jRadioButtonMicroActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMicroActionPerformed
		// Each discipline radio button refills the category combo for that discipline.
		setDiscipline(Discipline.MICRO);
	}//GEN-LAST:event_jRadioButtonMicroActionPerformed

	private void jRadioButtonNannoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonNannoActionPerformed
		setDiscipline(Discipline.NANNO);
	}//GEN-LAST:event_jRadioButtonNannoActionPerformed

	private void jRadioButtonPalyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonPalyActionPerformed
		setDiscipline(Discipline.PALY);
	}//GEN-LAST:event_jRadioButtonPalyActionPerformed

	private void jRadioButtonMacroActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMacroActionPerformed
		setDiscipline(Discipline.MACRO);
	}//GEN-LAST:event_jRadioButtonMacroActionPerformed

	/**
	 * Set the taxon discipline
	 * @param discID The discipline id
	 */
	private void setDiscipline(Discipline discID) {
		// Records the discipline's character, then refills the category combo with that
		// discipline's categories and selects the first one.
		this.discID = discID.getChar();
		jComboBoxCategory.removeAllItems();
		try {
			db.fillCatCombo(jComboBoxCategory, false, discID);
		} catch (SQLException sql) {
			FrameRensaza.showStackError ("SQL Error", sql, db);
		}
		jComboBoxCategory.setSelectedIndex(0);
		// make sure proper button is selected
		ButtonModel bm = buttonGroupDiscipline.getSelection();
		if (bm == null || bm != getButtonModel(discID)) {
			switch(discID) {
				case MICRO:
					jRadioButtonMicro.setSelected (true);
					break;
				case NANNO:
					jRadioButtonNanno.setSelected(true);
					break;
				case PALY:
					jRadioButtonPaly.setSelected(true);
					break;
				case MACRO:
					jRadioButtonMacro.setSelected(true);
					break;
				default:
					break;
			}
		}
		
	}

	/**
	 * Maps a discipline to its radio button's model; other values give null, which setDiscipline
	 * treats as a mismatch.
	 */
	private ButtonModel getButtonModel(Discipline discID) {
		switch(discID) {
			case MICRO:
				return jRadioButtonMicro.getModel();
			case NANNO:
				return jRadioButtonNanno.getModel();
			case PALY:
				return jRadioButtonPaly.getModel();
			case MACRO:
				return jRadioButtonMacro.getModel();
			default:
				return null;
		}
	}

	/**
	 * Merge the current supplied taxon with a selected existing taxon
	 * @param target The taxon to merge with
	 */
	private void merge(Taxon target) {
		// Opens DialogMergeTaxa with a list of the edited taxon and the target, the target again
		// on its own, and the chart manager. The OK handler calls this only while editing and with
		// a match other than the edited taxon.
		if (taxon != null && taxon != target) {
			LinkedList<Taxon> list = new LinkedList<>();
			list.add(taxon);
			list.add(target);
			try {
				DialogMergeTaxa dialog = new DialogMergeTaxa (this, true, db, list, target, chartManager);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
			} catch (SQLException sql) {
				FrameRensaza.showStackError("SQL Error", sql, db);
			}
			return;
		}
		assert false;
	}
	
	// Variables declaration - do not modify
	private ButtonGroup buttonGroupDiscipline;
	
	/**
	 * The two clear buttons empty the names and qualifiers but leave category and discipline
	 * alone.
	 */
	private JButton jButtonBlankSpecies;
	private JButton jButtonBlankTaxon;
	private JButton jButtonCancel;
	private JButton jButtonConvertCase;
	private JButton jButtonGenera;
	private JButton jButtonHelp;
	private JButton jButtonOK;
	private JButton jButtonSpecies;
	private JButton jButtonUseLastCat;
	/**
	 * Filled by db.fillCatCombo; Categories.getCatmnem reads the selected mnemonic from it.
	 */
	private JComboBox jComboBoxCategory;
	/**
	 * The eight qualifier combos hold null, TaxonQual or Qualifier items, and their selections are
	 * mirrored in fields slots 0–7.
	 */
	private JComboBox jComboBoxGenusQualifier1;
	private JComboBox jComboBoxGenusQualifier2;
	private JComboBox jComboBoxSpeciesQualifier1;
	private JComboBox jComboBoxSpeciesQualifier2;
	private JComboBox jComboBoxSubGenusQualifier1;
	private JComboBox jComboBoxSubGenusQualifier2;
	private JComboBox jComboBoxSubSpeciesQualifier1;
	private JComboBox jComboBoxSubSpeciesQualifier2;
	private JLabel jLabel1;
	private JLabel jLabel10;
	private JLabel jLabel11;
	private JLabel jLabel13;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel jLabel7;
	private JLabel jLabel8;
	private JLabel jLabel9;
	/**
	 * Shows the edited taxon's audit text; blank in add or template mode.
	 */
	private JLabel jLabelAudit;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	/**
	 * The discipline radio buttons, grouped in buttonGroupDiscipline.
	 */
	private JRadioButton jRadioButtonMacro;
	private JRadioButton jRadioButtonMicro;
	private JRadioButton jRadioButtonNanno;
	private JRadioButton jRadioButtonPaly;
	private JSeparator jSeparator1;
	private JTextField jTextFieldAlphanumericCode;
	private JTextField jTextFieldAuthor;
	/**
	 * Display-only boxes, filled only when editing.
	 */
	private JTextField jTextFieldCurrentTaxon;
	private JTextField jTextFieldGenus;
	private JTextField jTextFieldID;
	private JTextField jTextFieldSpecies;
	private JTextField jTextFieldSubGenus;
	private JTextField jTextFieldSubSpecies;
	/**
	 * Digits parsed by the OK handler; empty means year 0.
	 */
	private JTextField jTextFieldYear;
	// End of variables declaration
}
