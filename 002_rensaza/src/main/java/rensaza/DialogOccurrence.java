/*
 * Runs a Swing dialog that either creates a new taxon occurrence in one analysis of a well or
 * edits an existing one, chosen by whether the occurrence passed in is null. Construction builds
 * the widgets first. init then loads the abundance classes and sub-types and, when editing, copies
 * the stored occurrence into the controls; it disables OK when the well cannot be written. OK
 * reads the controls back and either inserts a record through a builder, posting an undoable edit,
 * or updates the existing record after a duplicate check. After an update it can copy a changed
 * reworked flag to shallower analyses and a changed caved flag to deeper cuttings, and it ends
 * with one commit, or a rollback on error. Cancel and window closing share one path, which deletes
 * a filled image set not yet linked to the occurrence; the image set being worked on lives in the
 * table model.
 */
package rensaza;

import java.awt.Cursor;
import java.awt.Frame;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.undo.UndoableEditSupport;

import rensaza.userconnect.SbugsExceptionHandler;

import model2_1.AbnScheme;
import model2_1.ImageSet;
import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.Well;

import util.SB;
import util.SBException;
import util.exception.StackError;

/** Dialog to add/edit a TaxonOcc.
 */
public class DialogOccurrence extends SBDialog {

    /**
     * Character limits passed to SB.lenField by the three key handlers: preservation and colour
     * take 20, comments take 255. When lenField returns true, the dialog beeps.
     */
    final static private int LENPRESERVATION = 20;
    final static private int LENCOLOUR = 20;
    final static private int LENCOMMENT = 255;
    /**
     * Upper bound shared by the coarse, medium and fine spinners. With a minimum of 0 and a step
     * of 1, each count stays in 0..999999, so the sum formed in the OK handler cannot overflow an
     * int.
     */
    static private final int spinnerLimit = 999999;
    /**
     * One connection serves lookups, permission checks, the Cancel deletion and the commit or
     * rollback at the end of OK.
     */
    private final SBdb db;
    /**
     * Null means the dialog adds a new occurrence; non-null means it edits this one. A taxon
     * reassignment can replace it with another record of the same analysis.
     */
    private TaxonOcc fss;
    private final Smpdtl smpdtl;
    private final Well well;
    /**
     * Taxon shown in the name field. initFss overwrites it with the occurrence's own taxon and a
     * reassignment replaces it with the target, so it can differ from the constructor argument.
     */
    private Taxon taxon;
    /**
     * Abundance scheme for this well and analysis. It may be null, and then the semi-quantitative
     * combo holds only the blank entry added in init.
     */
    private AbnScheme abn;
    /**
     * Its public set field holds the working image set. OK stores that set, Cancel may delete it,
     * and the image-set dialog swaps it for its own result.
     */
    private final TableModelImageSet model = new TableModelImageSet();
    /**
     * Backing list of the sub-type combo, wired in initComponents and filled by initSpecTypeModel.
     */
    private final DefaultComboBoxModel specTypeModel = new DefaultComboBoxModel();
    /**
     * Only the insert path posts an edit here. Updates of an existing record and the propagated
     * reworked or caved changes post nothing.
     */
    final UndoableEditSupport undoSupport = new UndoableEditSupport();
    /**
     * Set at most once, and only for an existing occurrence, when the image-set dialog returns a
     * set that differs. It gates the observer notification and the type-image prompt in the OK
     * handler.
     */
    private boolean imageSetChanged = false;
    /**
     * Holds 1 if the loaded occurrence had an image set with a positive ID, else 0. After commit
     * it is compared again to decide whether the taxon's image-set count must be recomputed.
     */
    private int imageSets = 0;

    /** Creates new form DialogOccurrence */
    public DialogOccurrence(Frame parent,
            boolean modal,
            SBdb _db,
            Well _well,
            Smpdtl _smpdtl,
            TaxonOcc _fss,
            Taxon taxon,
            boolean isReworked,
            boolean isCaved,
            boolean isQuestionable,
            boolean isMarker,
            boolean showSplits) throws SQLException, SBException {
        // The fields are assigned before initComponents and init because init reads db, well,
        // smpdtl, fss and taxon while it fills the widgets.
        super(parent, modal);
        db = _db;
        this.taxon = taxon;
        fss = _fss;
        well = _well;
        smpdtl = _smpdtl;
        // Must precede init, which only configures widgets created here.
        initComponents();
        init(isReworked, isCaved, isQuestionable, isMarker, showSplits);
    }

    /**
     * The order inside matters: the spinners get their models and the sub-type list gets its
     * entries before initFss selects stored values in them.
     */
    private void init(boolean isReworked, boolean isCaved, boolean isQuestionable, boolean isMarker, boolean showSplits) throws SQLException, SBException {
        // The scheme is looked up with the current analysis ID, so different analyses of the same
        // well can offer different classes.
        abn = db.getAbnScheme(well, smpdtl.getAnalyID(), true);
        // The blank goes in first, so index 0 always means "no semi-quantitative class". The OK
        // handler reads a class only above index 0, and the outside-count checkbox resets the
        // combo to index 0.
        jComboBoxAbundance.addItem("");
        if (abn != null) {
            abn.fillCombo(jComboBoxAbundance, false);
        }
        jComboBoxAbundance.setSelectedIndex(0);

        // Medium starts at 1 while coarse and fine start at 0, so a new occurrence saved without
        // changes gets a count of 1. initFss overwrites all three values when editing.
        SpinnerModel modelCoarse = new SpinnerNumberModel(0, 0, spinnerLimit, 1);
        SpinnerModel modelMedium = new SpinnerNumberModel(1, 0, spinnerLimit, 1);
        SpinnerModel modelFine = new SpinnerNumberModel(0, 0, spinnerLimit, 1);
        jSpinnerCoarse.setModel(modelCoarse);
        jSpinnerMedium.setModel(modelMedium);
        jSpinnerFine.setModel(modelFine);
        // Sub-types must be loaded before initFss selects one by the value db.getSpecType returns.
        // A non-editable JComboBox only selects an item that is present in its list.
        initSpecTypeModel();
        // Editing takes every control from the stored record and may force the split spinners
        // visible. Adding takes the situation, confidence, caved and marker flags from the caller,
        // and every other control keeps its initComponents default.
        if (fss != null) {
            showSplits = initFss(showSplits);
        } else {
            // Selecting only the true button of each group is enough: when the flag is false, the
            // group's default (Positive or In-situ) stays selected.
            jRadioButtonQuestionable.setSelected(isQuestionable);
            jRadioButtonReworked.setSelected(isReworked);
            jCheckBoxMarker.setSelected(isMarker);
            jCheckBoxCaved.setSelected(isCaved);
            setTitle("Occurrence: Add - " + taxon.toString());
        }
        jTextFieldTaxonName.setText(taxon.toString());
        // With splits hidden, only the medium spinner remains, relabelled as a single count.
        // Coarse and fine are then 0 for an add, and also 0 for an edit, because initFss forces
        // splits on whenever either is above 0.
        if (!showSplits) {
            jSpinnerCoarse.setVisible(false);
            jSpinnerFine.setVisible(false);
            jLabelMedium.setText("Count:");
            jLabelCoarse.setVisible(false);
            jLabelFine.setVisible(false);
        }

        // Runs after initFss so the table is set up with the occurrence's image set already in the
        // model.
        model.setupTable(jTableImageSet);
        // Packs again because hiding the split spinners and their labels changes the size computed
        // by the pack in initComponents.
        pack();
        // For a read-only well, OK is disabled and its tooltip gives the refusal reason; pressing
        // Enter then triggers Cancel. Help, the image dialog (given the same write flag) and
        // Cancel stay usable.
        if (!well.canWrite(db, null)) {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(well.getDeniedReason(db, "well", false));
            getRootPane().setDefaultButton(jButtonCancel);
        } else {
            getRootPane().setDefaultButton(jButtonOK);
        }
    }

    /** Set values from current species occurrence.
     * @return showSplits;
     */
    private boolean initFss(boolean showSplits) throws SQLException, SBException {
        // Replaces the taxon given to the constructor with the record's own, so the name field and
        // the title show the stored taxon.
        taxon = fss.getTaxon();
        jTextFieldPreservation.setText(fss.getPreservation());
        jTextFieldColour.setText(fss.getColour());
        jTextFieldComments.setText(fss.getComment());
        // Stored split counts are never hidden. For example, coarse 2, medium 5, fine 0 makes this
        // return true even when the caller asked for no splits.
        if (fss.getCoarse() > 0 || fss.getFine() > 0) {
            showSplits = true;
        }
        jSpinnerCoarse.getModel().setValue(fss.getCoarse());
        jSpinnerMedium.getModel().setValue(fss.getMedium());
        jSpinnerFine.getModel().setValue(fss.getFine());
        // Both situation buttons are set explicitly because the group starts with In-situ
        // selected.
        jRadioButtonReworked.setSelected(fss.getReworked());
        jRadioButtonInSitu.setSelected(!fss.getReworked());
        // Only an identification type of '?' selects Questionable. Any other value leaves
        // Positive, the initComponents default, selected.
        if (fss.getIdentType() == '?') {
            jRadioButtonQuestionable.setSelected(true);
        }
        jCheckBoxCaved.setSelected(fss.getCaved());
        jCheckBoxMarker.setSelected(fss.isMarker());
        // A stored class code is mapped back to its display name for the combo. With no code and a
        // total count of 0, the record is shown as present outside the count. With a code but a
        // null scheme, the combo stays on the blank.
        if (fss.getSubAbund() != null && fss.getSubAbund().length() > 0) {
            if (abn != null) {
                jComboBoxAbundance.setSelectedItem(abn.getClassName(fss.getSubAbund()));
            }
        } else if (fss.getTotalCount() == 0) {
            jCheckBoxPresentOutsideCount.setSelected(true);
        }
        setTitle("Occurrence: Edit - " + taxon.toString());
        // The table shows the record's stored set. Cancel deletes a set only when
        // fss.hasImageSet() is false, so this set is kept if the occurrence already links it.
        model.set = fss.getImageSet();
        // Worked example: a record loaded with a set of ID 7 gives 1, and one loaded with ID 0
        // gives 0.
        imageSets = fss.getImageSet().getID() > 0 ? 1 : 0;
        // The int sub-type code is turned into the entry shown in the combo. The OK handler maps
        // the selection back with the String overload.
        jComboBoxSpecType.setSelectedItem(db.getSpecType(fss.getSpecType()));
        return showSplits;
    }

    /**
     * The list is cleared first, so it always holds exactly what the iterator yields. The OK
     * handler casts the selected element to String.
     */
    private void initSpecTypeModel() throws SQLException {
        specTypeModel.removeAllElements();
        Iterator it = db.getSpecTypeIterator();
        while (it.hasNext()) {
            specTypeModel.addElement(it.next());
        }
        jComboBoxSpecType.repaint();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        buttonGroupIdentification = new javax.swing.ButtonGroup();
        buttonGroupSituation = new javax.swing.ButtonGroup();
        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jPanel10 = new javax.swing.JPanel();
        jRadioButtonReworked = new javax.swing.JRadioButton();
        jRadioButtonInSitu = new javax.swing.JRadioButton();
        jCheckBoxCaved = new javax.swing.JCheckBox();
        jCheckBoxMarker = new javax.swing.JCheckBox();
        jLabel1 = new javax.swing.JLabel();
        jTextFieldTaxonName = new javax.swing.JTextField();
        jPanel1 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jTextFieldPreservation = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        jTextFieldColour = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        jTextFieldComments = new javax.swing.JTextField();
        jPanel2 = new javax.swing.JPanel();
        jLabelCoarse = new javax.swing.JLabel();
        jLabelMedium = new javax.swing.JLabel();
        jLabelFine = new javax.swing.JLabel();
        jSpinnerCoarse = new javax.swing.JSpinner();
        jSpinnerMedium = new javax.swing.JSpinner();
        jSpinnerFine = new javax.swing.JSpinner();
        jLabel8 = new javax.swing.JLabel();
        jComboBoxAbundance = new javax.swing.JComboBox();
        jCheckBoxPresentOutsideCount = new javax.swing.JCheckBox();
        jPanel3 = new javax.swing.JPanel();
        jRadioButtonPositive = new javax.swing.JRadioButton();
        jRadioButtonQuestionable = new javax.swing.JRadioButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableImageSet = new javax.swing.JTable();
        jButtonEditImageSet = new javax.swing.JButton();
        jLabel5 = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        jButtonHelp = new javax.swing.JButton();
        jComboBoxSpecType = new javax.swing.JComboBox();
        jLabel6 = new javax.swing.JLabel();
        jButtonEditTaxon = new javax.swing.JButton();

        // Closing the window also fires formWindowClosing, which runs the Cancel logic before the
        // window is disposed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(525, 500));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jPanel10.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Situation", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(51, 102, 204)));
        jPanel10.setMinimumSize(new java.awt.Dimension(480, 600));

        buttonGroupSituation.add(jRadioButtonReworked);
        jRadioButtonReworked.setText("Reworked");
        jRadioButtonReworked.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonReworked.setMargin(new java.awt.Insets(0, 0, 0, 0));

        buttonGroupSituation.add(jRadioButtonInSitu);
        // In-situ is the starting situation. init and initFss change it only by selecting
        // Reworked.
        jRadioButtonInSitu.setSelected(true);
        jRadioButtonInSitu.setText("In-situ");
        jRadioButtonInSitu.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonInSitu.setMargin(new java.awt.Insets(0, 0, 0, 0));

        jCheckBoxCaved.setText("Caved");
        jCheckBoxCaved.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxCaved.setMargin(new java.awt.Insets(0, 0, 0, 0));

        jCheckBoxMarker.setText("Marker");
        jCheckBoxMarker.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxMarker.setMargin(new java.awt.Insets(0, 0, 0, 0));

        org.jdesktop.layout.GroupLayout jPanel10Layout = new org.jdesktop.layout.GroupLayout(jPanel10);
        jPanel10.setLayout(jPanel10Layout);
        jPanel10Layout.setHorizontalGroup(
            jPanel10Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel10Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel10Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jRadioButtonReworked)
                    .add(jRadioButtonInSitu)
                    .add(jCheckBoxCaved)
                    .add(jCheckBoxMarker))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel10Layout.setVerticalGroup(
            jPanel10Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel10Layout.createSequentialGroup()
                .add(jRadioButtonReworked)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jRadioButtonInSitu)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jCheckBoxCaved)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jCheckBoxMarker)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel1.setText("Taxon:");

        jTextFieldTaxonName.setEditable(false);
        // Placeholder; init replaces it with the taxon name.
        jTextFieldTaxonName.setText("jTextField2");

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Comments", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(51, 102, 204)));

        jLabel2.setText("Preservation:");

        // Each text field's typed keys go to a handler that checks the field's length limit.
        jTextFieldPreservation.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldPreservationKeyTyped(evt);
            }
        });

        jLabel3.setText("Colour:");

        jTextFieldColour.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldColourKeyTyped(evt);
            }
        });

        jLabel4.setText("Comments:");

        jTextFieldComments.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldCommentsKeyTyped(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jLabel2)
                    .add(jLabel4)
                    .add(jLabel3))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jTextFieldPreservation)
                    .add(jTextFieldComments)
                    .add(jTextFieldColour))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(jTextFieldComments, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(jTextFieldPreservation, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(jTextFieldColour, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Abundance", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(51, 102, 204)));

        jLabelCoarse.setText("Coarse:");

        jLabelMedium.setText("Medium:");

        jLabelFine.setText("Fine:");

        jLabel8.setText("Semi-quantitative:");

        jComboBoxAbundance.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

        jCheckBoxPresentOutsideCount.setText("Present but outside sample count");
        // Ticking this box clears every count and the class through
        // jCheckBoxPresentOutsideCountActionPerformed.
        jCheckBoxPresentOutsideCount.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxPresentOutsideCountActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(jLabelMedium)
                            .add(jLabelCoarse)
                            .add(jLabelFine))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                            .add(jSpinnerFine)
                            .add(jSpinnerMedium)
                            .add(jSpinnerCoarse, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 79, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jComboBoxAbundance, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jLabel8)))
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(jCheckBoxPresentOutsideCount, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 265, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabelCoarse)
                    .add(jSpinnerCoarse, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel8))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabelMedium)
                    .add(jSpinnerMedium, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jComboBoxAbundance, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabelFine)
                    .add(jSpinnerFine, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jCheckBoxPresentOutsideCount)
                .addContainerGap())
        );

        jPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Identification", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(51, 102, 204)));

        buttonGroupIdentification.add(jRadioButtonPositive);
        // Positive is the starting confidence, replaced only when Questionable is selected.
        jRadioButtonPositive.setSelected(true);
        jRadioButtonPositive.setText("Positive");
        jRadioButtonPositive.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonPositive.setMargin(new java.awt.Insets(0, 0, 0, 0));

        buttonGroupIdentification.add(jRadioButtonQuestionable);
        jRadioButtonQuestionable.setText("Questionable");
        jRadioButtonQuestionable.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonQuestionable.setMargin(new java.awt.Insets(0, 0, 0, 0));

        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jRadioButtonPositive)
                    .add(jRadioButtonQuestionable))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jRadioButtonPositive)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jRadioButtonQuestionable)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The table draws from the image-set model. Assigning model.set and firing a data change
        // refreshes it.
        jTableImageSet.setModel(model);
        jScrollPane1.setViewportView(jTableImageSet);

        jButtonEditImageSet.setText("...");
        jButtonEditImageSet.setToolTipText("Edit images");
        jButtonEditImageSet.putClientProperty("JComponent.sizeVariant", "small");
        jButtonEditImageSet.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditImageSetActionPerformed(evt);
            }
        });

        jLabel5.setForeground(new java.awt.Color(51, 102, 204));
        jLabel5.setText("Images:");

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        // The combo shares specTypeModel, so initSpecTypeModel fills it without touching the
        // combo.
        jComboBoxSpecType.setModel(specTypeModel);
        jComboBoxSpecType.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

        jLabel6.setText("Sub-type:");

        jButtonEditTaxon.setText("Reassign...");
        jButtonEditTaxon.setToolTipText("Reassign the occurrences of this taxon to a different taxon");
        jButtonEditTaxon.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditTaxonActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jScrollPane1)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jSeparator1)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jTextFieldTaxonName)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonEditTaxon))
                    .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(jPanel10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 10, Short.MAX_VALUE)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                            .add(jLabel6)
                            .add(jPanel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jComboBoxSpecType, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(jLabel5)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .add(0, 0, Short.MAX_VALUE)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(layout.createSequentialGroup()
                                .add(jButtonOK, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 47, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jButtonHelp)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jButtonCancel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 65, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(jButtonEditImageSet, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 33, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );

        // OK, Help and Cancel are given the same width.
        layout.linkSize(new java.awt.Component[] {jButtonCancel, jButtonHelp, jButtonOK}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jTextFieldTaxonName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jButtonEditTaxon))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(layout.createSequentialGroup()
                        .add(jPanel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel6)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jComboBoxSpecType, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanel10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 156, Short.MAX_VALUE))
                .add(10, 10, 10)
                .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel5)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 199, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jButtonEditImageSet)
                .add(8, 8, 8)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jButtonCancel)
                    .add(jButtonHelp)
                    .add(jButtonOK))
                .addContainerGap())
        );

        // First pack. init packs again after any split controls are hidden.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jTextFieldCommentsKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldCommentsKeyTyped
        // SB.lenField gets the comments field, the 255 limit and the key event. A true result
        // makes the dialog beep.
        if (SB.lenField(jTextFieldComments, LENCOMMENT, evt)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldCommentsKeyTyped

    private void jTextFieldPreservationKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldPreservationKeyTyped
        // Same check for preservation, with a limit of 20.
        if (SB.lenField(jTextFieldPreservation, LENPRESERVATION, evt)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldPreservationKeyTyped

    private void jTextFieldColourKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldColourKeyTyped
        // Same check for colour, with a limit of 20.
        if (SB.lenField(jTextFieldColour, LENCOLOUR, evt)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldColourKeyTyped

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        try {
            // The set is deleted only when it has images and is not linked to the occurrence. That
            // is always true for a new occurrence, and for an edit only when fss.hasImageSet() is
            // false. The deletion is committed at once.
            if (model.set != null && model.set.getSize() > 0 && (fss == null || !fss.hasImageSet())) {
                // delete orphan image set, so they don't accumulate
                System.out.println("Deleting unlinked image set: ID " + model.set.getID());
                model.set.delete();
                db.commit();
            }
            // The dialog closes only after the deletion succeeded. On an error, the stack is shown
            // and the dialog stays open.
            dispose();
        } catch (SQLException | SBException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Returns false when saving would leave two records of the same taxon in this analysis with
     * equal sub-type, reworked flag and questionable flag. For an add, or an edit that keeps all
     * three values, it returns true at once. Example: an in-situ record is edited to Reworked
     * while a reworked record of that taxon with the same sub-type and confidence already exists;
     * this returns false and OK refuses to save.
     */
    boolean checkSituConfChange(int newSpecType) {
        if (fss != null && (fss.getQuestionable() != jRadioButtonQuestionable.isSelected()
                || fss.getReworked() != jRadioButtonReworked.isSelected() || fss.getSpecType() != newSpecType)) {
            // The identity test occ != fss keeps the edited record from clashing with itself. Taxa
            // are matched by spec ID.
            for (TaxonOcc occ : smpdtl.getOccurUnsorted()) {
                if (occ != fss && occ.getTaxon().getSpecID() == fss.getTaxon().getSpecID()
                        && occ.getSpecType() == newSpecType
                        && occ.getReworked() == jRadioButtonReworked.isSelected()
                        && occ.getQuestionable() == jRadioButtonQuestionable.isSelected()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Ask whether should update upwards
     * @return true if should do so, false if should not
     */
    boolean checkRwUpdate() throws SQLException, SBException {
        if (fss == null) // TBD - handle dialog also for true insert operations
        {
            return false;
        }
        // Asks only when the reworked choice differs from the stored flag. The scan stops at the
        // first sample whose depth is equal to or greater than the current one, so it relies on
        // getSamples() listing samples from shallow to deep.
        if (fss.getReworked() != jRadioButtonReworked.isSelected()) {
            boolean hasMultiSuites = false;
            boolean isDifferent = false;
            for (Sample sample : well.getSamples()) {
                if (sample.getDepth() >= smpdtl.getSample().getDepth()) {
                    break;
                }
                for (Smpdtl dtl : sample.getAnalyses()) {
                    for (TaxonOcc occ : dtl.getOccurUnsorted()) {
                        // isDifferent marks any shallower record of the same spec ID whose
                        // reworked flag differs from the new choice. hasMultiSuites marks such a
                        // record in an analysis with a different analysis ID, which picks the
                        // warning line.
                        if (occ.getSpecID() == fss.getSpecID() && occ.getReworked() != jRadioButtonReworked.isSelected()) {
                            isDifferent = true;
                            if (dtl.getAnalyID() != smpdtl.getAnalyID()) {
                                hasMultiSuites = true;
                            }
                        }
                    }
                }
            }
            // Without a differing shallower record there is nothing to propagate, so no question
            // is asked. Otherwise only a Yes returns true. Example: switching to Reworked with one
            // differing shallower record in another analysis ID asks with the warning about other
            // suites.
            if (isDifferent) {
                int opt = JOptionPane.showConfirmDialog(this, "Do you want to set ALL higher occurrences to "
                        + (jRadioButtonReworked.isSelected() ? "" : " NOT ") + " reworked?\n"
                        + (hasMultiSuites ? "(Warning: this will affect analyses outside the current suite)" : "(Will affect current suite only)"),
                        "Reworking", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                return (opt == JOptionPane.YES_OPTION);
            }
            return false;
        }
        return false;
    }

    /** Optionally update higher occurrences.
     * @param fss
     * @param well
     * @param smpdtl
     * @param isReworked
     * @param includeCurrent - set the occurrence in the current suite if differs from reworked (only supposed to be used when inserting
     * @param currentOnly - update the current suite only
     * @return nUpdated
     */
    static int doRwUpdate(TaxonOcc fss, Well well, Smpdtl smpdtl, boolean isReworked, boolean includeCurrent, boolean currentOnly) throws SQLException, SBException, FileNotFoundException, IOException {
        // A null occurrence changes nothing and returns 0.
        if (fss == null) // TBD - handle dialog also for true insert operations
        {
            return 0;
        }
        // With includeCurrent false, fss must already carry the new flag, or SBException is thrown
        // before any write. For this reason the OK handler calls this method after
        // smpdtl.updateOcc.
        if (!includeCurrent && fss.getReworked() != isReworked) {
            throw new SBException("Unexpected value of Rw flag in doRwUpdate.");
        }
        int nUpdated = 0;
        // Walks samples in list order and stops at the first sample deeper than the current one.
        // With includeCurrent false it also stops on reaching the current sample, so only
        // shallower samples change. currentOnly limits each sample to the current analysis object.
        for (Sample sample : well.getSamples()) {
            if (sample.getDepth() > smpdtl.getSample().getDepth() || (!includeCurrent && sample == smpdtl.getSample())) {
                break;
            }
            for (Smpdtl dtl : sample.getAnalyses()) {
                if (currentOnly && dtl != smpdtl) {
                    continue;
                }
                // Per analysis, the loop keeps the last record of the taxon with the other flag
                // and notes whether one with the wanted flag already exists. Example: an analysis
                // holding both an in-situ and a reworked record of the taxon is left alone when
                // Reworked is propagated.
                boolean hasSame = false;
                TaxonOcc diffOcc = null;
                for (TaxonOcc occ : dtl.getOccurUnsorted()) {
                    if (occ.getSpecID() == fss.getSpecID()) {
                        if (occ.getReworked() != isReworked) {
                            diffOcc = occ;
                        } else {
                            hasSame = true;
                        }
                    }
                }
                if (diffOcc != null && !hasSame) {
                    // Only the reworked flag changes. Questionable, sub-type, caved, marker,
                    // counts, class, texts and image set are copied from the record, and at most
                    // one record per analysis is changed.
                    dtl.updateOcc(well.getWellID(), diffOcc, isReworked, diffOcc.getQuestionable(), diffOcc.getSpecType(), diffOcc.getCaved(), diffOcc.isMarker(),
                            diffOcc.getCoarse(), diffOcc.getMedium(), diffOcc.getFine(), diffOcc.getSubAbund(), diffOcc.getPreservation(), diffOcc.getColour(), diffOcc.getComment(), diffOcc.getImageSet());
                    nUpdated++;
                }
            }
        }
        return nUpdated;  // n higher updated
    }

    /** Ask whether should update lower occurrences
     */
    boolean checkCvUpdate() throws SQLException, SBException {
        if (fss == null) // TBD - handle dialog also for true insert operations
        {
            return false;
        }
        // Asks only when the caved choice differs from the stored flag. Only samples whose type
        // string equals CU (ignoring case) and that lie strictly deeper than the current sample
        // are scanned; continue is used, so sample order does not matter.
        if (fss.getCaved() != jCheckBoxCaved.isSelected()) {
            boolean hasMultiSuites = false;
            boolean isDifferent = false;
            for (Sample sample : well.getSamples()) {
                if (!sample.getTypeString().equalsIgnoreCase("CU") || sample.getDepth() <= smpdtl.getSample().getDepth()) {
                    continue;
                }
                for (Smpdtl dtl : sample.getAnalyses()) {
                    for (TaxonOcc occ : dtl.getOccurUnsorted()) {
                        // Same marking as in checkRwUpdate, here for the caved flag: any deeper
                        // cuttings record of the spec ID that differs, and whether one lies in
                        // another analysis ID.
                        if (occ.getSpecID() == fss.getSpecID() && occ.getCaved() != jCheckBoxCaved.isSelected()) {
                            isDifferent = true;
                            if (dtl.getAnalyID() != smpdtl.getAnalyID()) {
                                hasMultiSuites = true;
                            }
                        }
                    }
                }
            }
            // No differing deeper record means no question and false. Otherwise only a Yes returns
            // true. Example: unticking Caved when two deeper cuttings records of the taxon are
            // caved, both in the current analysis ID, asks with the current-suite note.
            if (isDifferent) {
                int opt = JOptionPane.showConfirmDialog(this, "Do you want to set ALL lower occurrences in Cuttings to "
                        + (jCheckBoxCaved.isSelected() ? "" : " NOT ") + " caved?\n"
                        + (hasMultiSuites ? "(Warning: this will affect analyses outside the current suite)" : "(Affects current suite only)"),
                        "Caving", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                return (opt == JOptionPane.YES_OPTION);
            }
            return false;
        }
        return false;
    }

    /** Optionally update lower occurrences.
     * @param isCaved
     * @param includeCurrent - set the occurrence in the current suite if differs from reworked (only supposed to be used when inserting
     * @param currentOnly - update the current suite only
     * @return nUpdated
     */
    static int doCvUpdate(TaxonOcc fss, Well well, Smpdtl smpdtl, boolean isCaved, boolean includeCurrent, boolean currentOnly) throws SQLException, SBException, FileNotFoundException, IOException {
        // A null occurrence changes nothing and returns 0.
        if (fss == null) // TBD - handle dialog also for true insert operations
        {
            return 0;
        }

        // Same precondition as doRwUpdate: without includeCurrent, fss must already hold the new
        // caved flag, otherwise SBException is thrown before any write.
        if (!includeCurrent && fss.getCaved() != isCaved) {
            throw new SBException("Unexpected value of Cv flag in doCvUpdate.");
        }
        int nUpdated = 0;
        for (Sample sample : well.getSamples()) {
            // Skips non-CU samples and those shallower than the current one. Samples at the same
            // depth are kept, and the current sample itself is included only when includeCurrent
            // is true.
            if (!sample.getTypeString().equalsIgnoreCase("CU") || sample.getDepth() < smpdtl.getSample().getDepth()
                    || (!includeCurrent && sample == smpdtl.getSample())) {
                continue;
            }
            for (Smpdtl dtl : sample.getAnalyses()) {
                boolean changed = true;
                if (currentOnly && dtl != smpdtl) {
                    continue;
                }
                while (changed) // rescan after each update until no occurrence differs
                {
                    changed = false;
                    // After each update the for-each is left and restarted, so iteration never
                    // continues over the collection once updateOcc has run. Unlike doRwUpdate,
                    // every differing record of the taxon in the analysis is changed, one per
                    // pass. Example: two differing records take three passes, and the third finds
                    // none.
                    for (TaxonOcc occ : dtl.getOccurUnsorted()) {
                        if (occ.getSpecID() == fss.getSpecID() && occ.getCaved() != isCaved) {
                            // Only the caved flag changes; every other field is copied from the
                            // record.
                            dtl.updateOcc(well.getWellID(), occ, occ.getReworked(), occ.getQuestionable(), occ.getSpecType(), isCaved, occ.isMarker(),
                                    occ.getCoarse(), occ.getMedium(), occ.getFine(), occ.getSubAbund(), occ.getPreservation(), occ.getColour(), occ.getComment(), occ.getImageSet());
                            nUpdated++;
                            changed = true;
                            break;
                        }
                    }
                }
            }
        }
        // Total of records changed across all scanned analyses; the OK handler shows it in a
        // message.
        return nUpdated;
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        try {
            // The wait cursor is restored in finally, including on the early returns below.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            String subj = "";
            // An index above 0 can occur only when the scheme added entries, so abn is non-null
            // here. The display name is turned back into the class code.
            if (jComboBoxAbundance.getSelectedIndex() > 0) {
                subj = abn.getAbr((String) jComboBoxAbundance.getSelectedItem());
            }
            // The sub-type name is mapped back to its int code.
            int speciesType = db.getSpecType((String) jComboBoxSpecType.getSelectedItem());
            // Spinner values are Objects; each is read as an int by parsing its string form.
            int coarse = Integer.parseInt("" + jSpinnerCoarse.getValue());
            int medium = Integer.parseInt("" + jSpinnerMedium.getValue());
            int fine = Integer.parseInt("" + jSpinnerFine.getValue());
            String preserv = jTextFieldPreservation.getText();
            String colour = jTextFieldColour.getText();
            String comment = jTextFieldComments.getText();

            // Counts and a semi-quantitative class cannot both be stored. If the user answers No,
            // nothing is saved and the dialog stays open. If the user answers Yes, the
            // semi-quantitative class is dropped and only the counts are passed on below.
            if (coarse + medium + fine > 0 && subj.length() > 0) {
                // Example: coarse 0, medium 4, fine 0 with a class selected sums to 4 and asks.
                // All counts at 0 with a class selected passes straight on.
                if (JOptionPane.showConfirmDialog(this, "You can't mix semi-quantitative and quantitative abundance.\nIgnore semi-quantitative data?", getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                    return;
                }
                subj = "";
            }

            if (fss == null) {
                // A new record is built from every control and inserted with the well ID. The
                // returned add/delete edit goes to undoSupport. No duplicate check, reworked
                // propagation or caved propagation runs for an insert.
                TaxonOcc.Builder occ = new TaxonOcc.Builder(db, taxon, jRadioButtonReworked.isSelected(), jRadioButtonQuestionable.isSelected(), speciesType);
                occ.count(coarse, medium, fine).subjAbund(subj).caved(jCheckBoxCaved.isSelected()).
                        marker(jCheckBoxMarker.isSelected()).preservation(preserv).
                        colour(colour).comment(comment).imageSet(model.set);
                Smpdtl.OccAddDelete edit = smpdtl.insertOccurrence(occ, well.getWellID());
                undoSupport.postEdit(edit);
            } else // editing existing occurrence
            {
                // The duplicate refusal returns before any write, and the dialog stays open for
                // changes.
                if (!checkSituConfChange(speciesType)) {
                    JOptionPane.showMessageDialog(this,
                            "Cannot save - this combination of taxon, situation, confidence and sub-type already exists in the analysis.",
                            getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                // Both questions are asked before updateOcc, because they compare the flags stored
                // on fss with the controls. The propagation itself runs only after updateOcc,
                // where doRwUpdate and doCvUpdate demand that fss hold the new flags.
                boolean rwUpdate = checkRwUpdate();
                boolean cvUpdate = checkCvUpdate();
                smpdtl.updateOcc(well.getWellID(), fss, jRadioButtonReworked.isSelected(), jRadioButtonQuestionable.isSelected(), speciesType, jCheckBoxCaved.isSelected(), jCheckBoxMarker.isSelected(),
                        coarse, medium, fine, subj, preserv, colour, comment, model.set);
                // imageSetChanged indicates a potential change of the image set
                if (imageSetChanged && model.set != null) {
                    // Observers of the occurrence receive the new set. The type-image prompt
                    // appears only when the record has an image set, its taxon reports no type
                    // image and DialogTaxonImageConf.show is true. A Yes calls
                    // db.setTaxonImageSetType for the taxon and that set.
                    fss.setDataChanged();
                    fss.notifyObservers(model.set);
                    if (fss.getImageSet() != null && !fss.getTaxon().hasTypeImage() && DialogTaxonImageConf.show) {
                        DialogTaxonImageConf d = new DialogTaxonImageConf(this, true, this.getTitle());
                        d.setLocationRelativeTo(this);
                        d.setVisible(true);
                        if (d.isYes) {
                            db.setTaxonImageSetType(taxon, fss.getImageSet(), true);
                        }
                    }
                }
                if (rwUpdate) {
                    // includeCurrent and currentOnly are both false: shallower samples across all
                    // analyses are updated, and the count is shown.
                    JOptionPane.showMessageDialog(this, doRwUpdate(fss, well, smpdtl, jRadioButtonReworked.isSelected(), false, false) + " higher record(s) updated.", "Reworking", JOptionPane.INFORMATION_MESSAGE);
                }
                if (cvUpdate) {
                    // Same for deeper cuttings with the caved flag.
                    JOptionPane.showMessageDialog(this, doCvUpdate(fss, well, smpdtl, jCheckBoxCaved.isSelected(), false, false) + " lower record(s) updated.", "Caving", JOptionPane.INFORMATION_MESSAGE);
                }
            }
            // Reached only when every step above succeeded. Any SQLException, SBException or
            // IOException skips it and goes to db.doRollback().
            db.commit();
            // Recomputes the taxon's image-set count when the presence of a stored set changed.
            // Example: loaded with ID 0 (imageSets 0) and now holding ID 12 gives 1, which differs
            // from 0.
            if (fss != null && fss.getImageSet() != null && (fss.getImageSet().getID() > 0 ? 1 : 0) != imageSets) {
                taxon.getImageSetCount(true);
            }
            if (model.set != null) {
                model.set.clearImages(); // free loaded images
            }
            // Observers of the analysis are notified only after the commit.
            smpdtl.notifyObservers();
            setOK();
        } catch (SQLException | SBException | IOException e) {
            // After the rollback the error is shown and the dialog stays open for another attempt.
            db.doRollback();
            FrameRensaza.showStackError("Error", e, db);
            return;
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jButtonOKActionPerformed

    private void jCheckBoxPresentOutsideCountActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxPresentOutsideCountActionPerformed
        // Ticking zeroes all three counts and resets the class to the blank entry. Unticking
        // restores nothing.
        if (jCheckBoxPresentOutsideCount.isSelected()) {
            jSpinnerCoarse.setValue(0);
            jSpinnerMedium.setValue(0);
            jSpinnerFine.setValue(0);
            jComboBoxAbundance.setSelectedIndex(0);
        }
    }//GEN-LAST:event_jCheckBoxPresentOutsideCountActionPerformed

    private void jButtonEditImageSetActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEditImageSetActionPerformed
        try {
            // The image dialog works on a new ImageSet object built from the current set's ID (0
            // when there is none) and gets the well's write flag. model.set is replaced only if
            // that dialog ends with OK.
            DialogImageSet dialog = new DialogImageSet(this, true, db, new ImageSet(db, model.set != null ? model.set.getID() : 0), well.canWrite(db, null));
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK) {
                // Tracked only for an existing record and only until first detected: the set
                // appearing or disappearing, a different image count, or deletions reported by the
                // dialog. Example: 2 images before and 3 returned sets the flag.
                if (fss != null && !imageSetChanged) {
                    if (model.set == null ^ dialog.imageSet == null
                            || model.set.getSize() != dialog.imageSet.getSize()
                            || dialog.imagesDeleted) {
                        imageSetChanged = true;
                    }
                }
                // Takes the dialog's set and redraws the table.
                model.set = dialog.imageSet;
                model.fireTableDataChanged();
            }
        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("Error", sql, db);
        }
    }//GEN-LAST:event_jButtonEditImageSetActionPerformed

    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        // Opens the help page for this dialog.
        FrameRensaza.openHelp("dialogoccurrence.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    private void jButtonEditTaxonActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // The warning appears when this well is read-only but SBRestrictable.canWrite grants
            // general write permission; the reassignment dialog opens either way.
            if (!well.canWrite(db, null) && SBRestrictable.canWrite(db)) {
                JOptionPane.showMessageDialog(this, "WARNING: you WILL be permitted to edit the name of a taxon which occurs in this read-only well.", getTitle(), JOptionPane.WARNING_MESSAGE);
            }
            DialogTaxonReassign dialog = new DialogTaxonReassign(this, true, db, well, taxon);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK) {
                // After a confirmed reassignment, the target becomes the dialog's taxon and its
                // name is shown.
                taxon = dialog.target;
                jTextFieldTaxonName.setText(taxon.toString());

                if (fss != null) {
                    // find the occurrence of the reassigned taxon and show it
                    boolean foundTarget = false;
                    // Takes the first record, in sorted order, with the target's spec ID and the
                    // same questionable and reworked flags; sub-type is not compared.
                    for (TaxonOcc occ : smpdtl.getOccurSorted()) {
                        if (occ.getSpecID() == taxon.getSpecID() && occ.getQuestionable() == fss.getQuestionable()
                                && occ.getReworked() == fss.getReworked()) {
                            foundTarget = true;
                            fss = occ;
                            break;
                        }
                    }
                    // When no record matches, fss stays the old record while the name field
                    // already shows the target.
                    if (!foundTarget) {
                        JOptionPane.showMessageDialog(this, "Failed to find reassigned taxon target", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    // Reloads every control from the found record. Passing the current spinner
                    // visibility keeps the layout, and the returned flag is not used here.
                    initFss(jSpinnerCoarse.isVisible()); // fss,taxon found
                }
            }
        } catch (SQLException sql) {
            // SQL failures go to the frame's error display with the connection; any other failure
            // goes to StackError.
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (Exception ex) {
            StackError.showStackError("Error", ex);
        }
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // Closing the window runs the Cancel path, so a filled, unlinked image set is deleted here
        // as well.
        jButtonCancelActionPerformed(null);
    }//GEN-LAST:event_formWindowClosing
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupIdentification;
    /**
     * Keeps Reworked and In-situ mutually exclusive, so reading Reworked alone gives the
     * situation.
     */
    private javax.swing.ButtonGroup buttonGroupSituation;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonEditImageSet;
    private javax.swing.JButton jButtonEditTaxon;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JCheckBox jCheckBoxCaved;
    private javax.swing.JCheckBox jCheckBoxMarker;
    private javax.swing.JCheckBox jCheckBoxPresentOutsideCount;
    /**
     * Index 0 is the blank entry added by init; higher indices are class names from the scheme.
     */
    private javax.swing.JComboBox jComboBoxAbundance;
    /**
     * Selected item is cast to String in the OK handler and mapped to an int code.
     */
    private javax.swing.JComboBox jComboBoxSpecType;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabelCoarse;
    private javax.swing.JLabel jLabelFine;
    private javax.swing.JLabel jLabelMedium;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JRadioButton jRadioButtonInSitu;
    private javax.swing.JRadioButton jRadioButtonPositive;
    private javax.swing.JRadioButton jRadioButtonQuestionable;
    private javax.swing.JRadioButton jRadioButtonReworked;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    /**
     * The coarse, medium and fine spinners are limited to 0..spinnerLimit by their models set in
     * init.
     */
    private javax.swing.JSpinner jSpinnerCoarse;
    private javax.swing.JSpinner jSpinnerFine;
    private javax.swing.JSpinner jSpinnerMedium;
    private javax.swing.JTable jTableImageSet;
    private javax.swing.JTextField jTextFieldColour;
    private javax.swing.JTextField jTextFieldComments;
    private javax.swing.JTextField jTextFieldPreservation;
    private javax.swing.JTextField jTextFieldTaxonName;
    // End of variables declaration//GEN-END:variables
    
}
