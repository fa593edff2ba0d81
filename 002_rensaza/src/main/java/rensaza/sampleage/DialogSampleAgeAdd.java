/*
 * Collects a sample, an age, plus and minus errors and an isotope ratio for a well, and exposes
 * them through getters once the dialog is hidden. Each of the four text fields has a document
 * listener that reparses the whole text on every edit. The age and error values are passed through
 * AgeUtils.convertToMa with the chosen AgeFormat, and each edit then refreshes the Add button and
 * the red validity borders. The sample can only be chosen through DialogSelectSample, which hides
 * samples that already have age data for interpId. Add calls setIsOK(true) before hiding, so a
 * caller reads the getters after the dialog closes.
 */
package rensaza.sampleage;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import rensaza.DialogSelectSample;
import rensaza.SBDialog;

import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Well;

import util.AgeFormat;
import util.AgeUtils;
import util.NumberUtils;
import util.SBException;
import util.exception.StackError;

public class DialogSampleAgeAdd extends SBDialog {

	private static final Logger LOGGER = Logger.getLogger(DialogSampleAgeAdd.class.getName());

	/**
	 * Database handle used only to open the sample chooser.
	 */
	private final SBdb db;
	private final Well well;
	/**
	 * Unit code passed on to DialogSelectSample and to Sample.toString when filling the sample
	 * field.
	 */
	private final char units;
	/**
	 * Stays null until a selection is confirmed in the chooser; while it is null, Add is disabled
	 * and the sample field has a red border.
	 */
	private Sample sample = null;
	/**
	 * Result of convertToMa on the parsed age text. While it is null, Add is disabled and the age
	 * field is outlined in red.
	 */
	private Double age = null;
	/**
	 * Converted like the age, but a null value here does not block Add, so callers must accept a
	 * missing error.
	 */
	private Float errorPlus = null;
	private Float errorMinus = null;
	/**
	 * Stored exactly as parsed, with no unit conversion, and never checked when enabling Add.
	 */
	private Double ratio = null;
	/**
	 * Interpretation id; a sample counts as already dated when hasAgeData returns true for it.
	 */
	private final int interpId;
	private final AgeFormat ageUnits;
	/**
	 * Colour saved before any validation runs, so a field that becomes valid again gets back a
	 * border of its starting colour instead of red.
	 */
	private Color originalAgeBorderColor = null;
	private Color originalSampleBorderColor = null;

	/**
	 * Creates new form DialogSampleAgeAdd
	 */
	public DialogSampleAgeAdd(Frame parent, boolean modal, SBdb db, Well well, char units, int interpId, AgeFormat ageUnits) {
		super(parent, modal);
		// Creates the components first, because init() below adds listeners to them and reads
		// their borders.
		initComponents();
		this.db = db;
		this.well = well;
		this.units = units;
		this.ageUnits = ageUnits;
		this.interpId = interpId;
		// Runs after ageUnits is assigned, since it configures the fields and labels from that
		// format.
		init();
	}

	private void init() {

		//==================
		// build the text fields with sample age
		//==================
		SampleAgeTextFieldBuilder.UpdateTextFieldDocumentForSampleAge(jTextFieldAge, ageUnits);
		// The two error fields get the error variant of the document setup, not the age variant.
		// Listeners are added further down, so they attach to whatever document each field holds
		// after these calls.
		SampleAgeTextFieldBuilder.UpdateTextFieldDocumentForSampleAgeError(jTextFieldErrorPlus, ageUnits);
		SampleAgeTextFieldBuilder.UpdateTextFieldDocumentForSampleAgeError(jTextFieldErrorMinus, ageUnits);

		// Replaces the "Ma" placeholder text that initComponents puts on the three unit labels.
		jLabelAgeUnits.setText(ageUnits.getDescr());
		jLabelErrorMinusUnits.setText(ageUnits.getDescr());
		jLabelErrorPlusUnits.setText(ageUnits.getDescr());

		// The colour can only be read from a LineBorder; any other border type falls back to light
		// gray for the restore step.
		if (jTextFieldAge.getBorder() instanceof LineBorder) {
			originalAgeBorderColor = ((LineBorder) jTextFieldAge.getBorder()).getLineColor();
		} else {
			originalAgeBorderColor = Color.LIGHT_GRAY;
		}

		if (jTextFieldSample.getBorder() instanceof LineBorder) {
			originalSampleBorderColor = ((LineBorder) jTextFieldSample.getBorder()).getLineColor();
		} else {
			originalSampleBorderColor = Color.LIGHT_GRAY;
		}

		// All three document events reparse the full text, so the field and the stored age never
		// drift apart. For example, typing "2.5" fires three inserts, parsing "2", "2." and "2.5"
		// in turn.
		jTextFieldAge.getDocument().addDocumentListener(
				new DocumentListener() {

					@Override
					public void insertUpdate(DocumentEvent e) {
						ageValueChanged();
					}

					@Override
					public void removeUpdate(DocumentEvent e) {
						ageValueChanged();
					}

					@Override
					public void changedUpdate(DocumentEvent e) {
						ageValueChanged();
					}
				});

		jTextFieldErrorPlus.getDocument().addDocumentListener(
				new DocumentListener() {

					@Override
					public void insertUpdate(DocumentEvent e) {
						errorPlusChanged();
					}

					@Override
					public void removeUpdate(DocumentEvent e) {
						errorPlusChanged();
					}

					@Override
					public void changedUpdate(DocumentEvent e) {
						errorPlusChanged();
					}
				});

		jTextFieldErrorMinus.getDocument().addDocumentListener(
				new DocumentListener() {

					@Override
					public void insertUpdate(DocumentEvent e) {
						errorMinusChanged();
					}

					@Override
					public void removeUpdate(DocumentEvent e) {
						errorMinusChanged();
					}

					@Override
					public void changedUpdate(DocumentEvent e) {
						errorMinusChanged();
					}
				});
		
		// The ratio listener only stores the value, but it still runs the shared refresh step.
		jTextFieldIsotopeRatio.getDocument().addDocumentListener(
				new DocumentListener() {

					@Override
					public void insertUpdate(DocumentEvent e) {
						ratioChanged();
					}

					@Override
					public void removeUpdate(DocumentEvent e) {
						ratioChanged();
					}

					@Override
					public void changedUpdate(DocumentEvent e) {
						ratioChanged();
					}
				});
	}

	/**
	 * Parses the whole age text, converts it with the dialog's AgeFormat and stores the result,
	 * then re-evaluates the Add button and borders.
	 */
	private void ageValueChanged() {
		Double ageInUnits = NumberUtils.tryParseDouble(jTextFieldAge.getText());
		age = AgeUtils.convertToMa(ageInUnits, ageUnits);
		updateAddButtonEnabled();
	}

	private void errorPlusChanged() {
		Float errorInUnits = NumberUtils.tryParseFloat(jTextFieldErrorPlus.getText());
		errorPlus = AgeUtils.convertToMa(errorInUnits, ageUnits);

		updateAddButtonEnabled();
	}

	private void errorMinusChanged() {
		Float errorInUnits = NumberUtils.tryParseFloat(jTextFieldErrorMinus.getText());
		errorMinus = AgeUtils.convertToMa(errorInUnits, ageUnits);

		updateAddButtonEnabled();
	}

	/**
	 * Unlike the age and errors, the ratio is stored as parsed without conversion.
	 */
	private void ratioChanged() {
		ratio = NumberUtils.tryParseDouble(jTextFieldIsotopeRatio.getText());
		updateAddButtonEnabled();
	}

	/**
	 * Only the sample and the age gate Add; the errors and ratio are optional. Borders are not
	 * checked until the first edit or selection, so both fields show their original borders when
	 * the dialog opens.
	 */
	private void updateAddButtonEnabled() {

		// the add button is enabled if the age & sample have been set
		if (getSample() != null && getAge() != null) {
			jButtonAdd.setEnabled(true);
		} else {
			jButtonAdd.setEnabled(false);
		}

		// check age textfield for valid values...
		if (getAge() == null) {
			jTextFieldAge.setBorder(BorderFactory.createLineBorder(Color.RED));
		} else {
			jTextFieldAge.setBorder(BorderFactory.createLineBorder(originalAgeBorderColor));
		}

		// check samples textfield for valid values...
		if (getSample() == null) {
			jTextFieldSample.setBorder(BorderFactory.createLineBorder(Color.RED));
		} else {
			jTextFieldSample.setBorder(BorderFactory.createLineBorder(originalSampleBorderColor));
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">                          
	private void initComponents() {

		jTextFieldSample = new JTextField();
		jButtonCancel = new JButton();
		jButtonAdd = new JButton();
		// The age, error and ratio fields come from SampleAgeTextFieldBuilder rather than plain
		// JTextField, so their construction is set up there.
		jTextFieldAge = SampleAgeTextFieldBuilder.BuildSampleAgeTextField();
		jTextFieldErrorPlus = SampleAgeTextFieldBuilder.BuildSampleAgeErrorTextField();
		jTextFieldErrorMinus = SampleAgeTextFieldBuilder.BuildSampleAgeErrorTextField();
		jTextFieldIsotopeRatio = SampleAgeTextFieldBuilder.BuildIsotopeRatioTextField();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		jButtonSelectSample = new JButton();
		jLabelAgeUnits = new JLabel();
		jLabelErrorPlusUnits = new JLabel();
		jLabelErrorMinusUnits = new JLabel();

		// Closing through the window frame disposes the dialog without calling setIsOK, just as
		// Cancel does not.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Add new sample age");

		jTextFieldSample.setBackground(new Color(255, 255, 204));
		jTextFieldSample.setDisabledTextColor(new Color(0, 0, 0));
		// Disabled so the sample can only be set through the chooser button. The black disabled
		// text colour keeps the chosen name readable on the yellow background.
		jTextFieldSample.setEnabled(false);

		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		jButtonAdd.setText("Add");
		// Starts disabled because no sample or age exists yet.
		jButtonAdd.setEnabled(false);
		jButtonAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonAddActionPerformed(evt);
			}
		});

		jLabel1.setText("Sample");

		jLabel2.setText("Age");

		jLabel3.setText("Error Plus");

		jLabel4.setText("Error Minus");

		jLabel5.setText("Isotope Ratio");

		jButtonSelectSample.setText("...");
		jButtonSelectSample.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonSelectSampleActionPerformed(evt);
			}
		});

		jLabelAgeUnits.setText("Ma");

		jLabelErrorPlusUnits.setText("Ma");

		jLabelErrorMinusUnits.setText("Ma");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
										.addGap(0, 0, Short.MAX_VALUE)
										.addComponent(jButtonAdd)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jButtonCancel))
								.addGroup(layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(jLabel1)
												.addComponent(jLabel2))
										.addGap(50, 50, 50)
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
														.addComponent(jTextFieldAge, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)
														.addComponent(jTextFieldErrorPlus, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE))
												.addGroup(layout.createSequentialGroup()
														.addComponent(jTextFieldSample)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(jButtonSelectSample, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))))
								.addGroup(layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addGroup(layout.createSequentialGroup()
														.addComponent(jLabel5)
														.addGap(18, 18, 18)
														.addComponent(jTextFieldIsotopeRatio, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
												.addGroup(layout.createSequentialGroup()
														.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
																.addComponent(jLabel3)
																.addGroup(layout.createSequentialGroup()
																		.addComponent(jLabel4)
																		.addGap(30, 30, 30)
																		.addComponent(jTextFieldErrorMinus, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)))
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
																.addComponent(jLabelAgeUnits, GroupLayout.DEFAULT_SIZE, 28, Short.MAX_VALUE)
																.addComponent(jLabelErrorPlusUnits, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.addComponent(jLabelErrorMinusUnits, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
												)
										.addGap(0, 46, Short.MAX_VALUE)))
						.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jTextFieldSample, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel1)
								.addComponent(jButtonSelectSample))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(jLabel2)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(jTextFieldAge, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(jLabelAgeUnits)))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jTextFieldErrorPlus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel3)
								.addComponent(jLabelErrorPlusUnits))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jTextFieldErrorMinus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel4)
								.addComponent(jLabelErrorMinusUnits))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jTextFieldIsotopeRatio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel5))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 20, Short.MAX_VALUE)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jButtonCancel)
								.addComponent(jButtonAdd))
						.addContainerGap())
				);

		// Sizes the dialog to the preferred sizes set up in the group layout above.
		pack();
	}// </editor-fold>                        

	/**
	 * The chooser is opened with this dialog as owner and modal set to true, so setVisible blocks
	 * until it closes. If the chooser is not confirmed, or it throws, the previously chosen sample
	 * is kept.
	 */
	private void jButtonSelectSampleActionPerformed(ActionEvent evt) {
		try {
			DialogSelectSample dialog = new DialogSelectSample(this, true, db, well, null, units, false);
			// Prevents picking a sample that already has an age for this interpretation.
			dialog.hideSamples(getSamplesWithAge());
			dialog.setLocationRelativeTo(this);
			dialog.pack();
			dialog.setVisible(true);
			if (dialog.isOK()) {
				sample = dialog.getSelection();
				// The sample is shown in the configured units with surrounding whitespace trimmed.
				jTextFieldSample.setText(getSample().toString(units).trim());
			}
		} catch (SQLException | SBException ex) {
			// SQL and application errors from building the chooser are shown in an error dialog
			// instead of propagating.
			StackError.showStackError("Error opening select sample dialog", ex);
		}

		// Runs on every path, including cancel and errors, so the button and borders always
		// reflect the current sample.
		updateAddButtonEnabled();
	}

	/**
	 * Hides without calling setIsOK(true), so the caller can tell a cancel from an add.
	 */
	private void jButtonCancelActionPerformed(ActionEvent evt) {
		setVisible(false);
	}

	/**
	 * Reachable only while Add is enabled, that is, when both a sample and an age are set. setIsOK
	 * is called before hiding because a modal caller resumes once setVisible(false) runs.
	 */
	private void jButtonAddActionPerformed(ActionEvent evt) {
		setIsOK(true);
		setVisible(false);
	}

	/**
	 * Read by the caller after the dialog is hidden; may be null if the dialog was cancelled
	 * without a selection.
	 */
	public Sample getSample() {
		return sample;
	}

	/**
	 * Value after convertToMa, not the text as typed; may be null if Cancel was pressed.
	 */
	public Double getAge() {
		return age;
	}

	/**
	 * May be null even after Add, because the errors are not required.
	 */
	public Float getErrorPlus() {
		return errorPlus;
	}

	public Float getErrorMinus() {
		return errorMinus;
	}

	/**
	 * Raw parsed ratio; may be null even after Add.
	 */
	public Double getRatio() {
		return ratio;
	}

	/**
	 * Builds the exclusion list for the chooser. The loop variable shadows the sample field, but
	 * only the local is used inside the loop.
	 */
	private List<Sample> getSamplesWithAge() {
		List<Sample> samples = new ArrayList<>();
		try {
			for (Sample sample : well.getSamples()) {
				if (sample.hasAgeData(interpId)) {
					samples.add(sample);
				}
			}
		} catch (SQLException ex) {
			// If loading the well's samples fails, the error is logged and the samples gathered so
			// far are returned. In that case the chooser may hide fewer samples than it should.
			LOGGER.log(Level.SEVERE, null, ex);
		}
		return samples;
	}

    // Variables declaration - do not modify                     
    private JButton jButtonAdd;
    private JButton jButtonCancel;
    private JButton jButtonSelectSample;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabelAgeUnits;
    private JLabel jLabelErrorMinusUnits;
    private JLabel jLabelErrorPlusUnits;
    private JTextField jTextFieldAge;
    private JTextField jTextFieldErrorMinus;
    private JTextField jTextFieldErrorPlus;
    private JTextField jTextFieldIsotopeRatio;
    private JTextField jTextFieldSample;
    // End of variables declaration                   
}
