/*
 * A modal Swing dialog searches an SBdb for taxa by genus, sub-genus, species, sub-species, alpha
 * code, category and discipline, lists the matches in a table, and returns one or more chosen
 * Taxon objects through getSelection. A constructor fills the search fields from a given Taxon or
 * builder pair, or else restores the previous search from Lastval. The buttons call search, which
 * fills the table model. OK then copies the selected rows into selection, saves the search and
 * closes. Add opens DialogTaxon and returns the taxon it yields as the only selection. Static
 * fields keep the dialog size and the soundex prompt choice across instances.
 */
package rensaza;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.net.URI;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model2_1.Categories;
import model2_1.Lastval;
import model2_1.SBdb;
import model2_1.TaxaMap;
import model2_1.Taxon;
import model2_1.api.Discipline;

import org.apache.commons.lang3.StringUtils;

import util.SB;
import util.SBException;
import util.exception.StackError;

/**
 * Callers build it, show it and read getSelection and getSynSchID once it closes. initComponents
 * forces it modal, so showing it blocks until then. selection is filled only by OK with rows
 * selected, or by Add when DialogTaxon yields a taxon.
 */
public class DialogSelectTaxa extends JDialog {

    /**
     * Maximum lengths passed to SB.lenField by the key handlers: GENLEN for genus and sub-genus,
     * SPECLEN for species, sub-species and alpha code.
     */
    private final static int GENLEN = 30;
    private final static int SPECLEN = 30;
    /**
     * Static, so the size reached when OK last closed any instance is reapplied by init to every
     * later instance in the same JVM. Both stay null until the first OK, and until then the packed
     * size is used.
     */
    private static Integer dialogWidth;
    private static Integer dialogHeight;

    /**
     * Table model behind jTableTaxa. Its taxa list holds the current results in model order, and
     * its synSchemeID is what getSynSchID returns. As a field initializer it exists before
     * initComponents runs, which is why initComponents can install it on the table.
     */
    private final TaxonTableModel model = new TaxonTableModel();
    private final SBdb db;
    /**
     * The Taxon the dialog was opened with, set only on the Taxon constructor path. Add either
     * hands it to DialogTaxon directly or uses its longer name parts in place of the shorter
     * search field values.
     */
    private Taxon original;
    /**
     * Static, so once the user ticks the checkbox and declines the soundex offer, an empty search
     * in any instance only reports 'No taxa found' for the rest of the session.
     */
    private static boolean dontShowSoundex = false;
    /**
     * Discipline restriction passed to Taxon.search; null means no restriction. Changed only
     * through setDiscipline, which also refills the category combo to match.
     */
    private Discipline disc;

    /**
     * Result read by getSelection. It stays null when the dialog is cancelled or closed, or when
     * OK is pressed with no row selected.
     */
    List<Taxon> selection = null;

    /**
     * Creates new form DialogSelectTaxa
     * @param parent the parent frame
     * @param modal true
     * @param db connection
     * @param singleSelection if true sets single selection via table else allows multiple
     * @param initial search field values
     * @throws java.sql.SQLException
     */
    public DialogSelectTaxa(java.awt.Frame parent, boolean modal, SBdb db, boolean singleSelection, Taxon initial) throws SQLException {
        super(parent, modal);
        this.db = db;
        initComponents();
        // initComponents must run before init because init fills the fields, combo and table it
        // creates. Centring sits between the two, so it uses the packed size, before init may
        // apply a remembered size.
        SB.centreDialog(this);
        init(singleSelection, initial);
    }

    /**
     * Variant owned by a dialog. Unlike the Frame variant it does not call SB.centreDialog.
     */
    public DialogSelectTaxa(JDialog parent, boolean modal, SBdb db, boolean singleSelection, Taxon initial) throws SQLException {
        super(parent, modal);
        this.db = db;
        initComponents();
        init(singleSelection, initial);
    }

    /**
     * Seeds the search fields from the genus and taxon builders of a TaxaMap.BuilderPair instead
     * of a Taxon. original stays null, so Add never hands an existing taxon to DialogTaxon from
     * this path.
     */
    public DialogSelectTaxa(JDialog parent, boolean modal, SBdb db, boolean singleSelection, TaxaMap.BuilderPair builders) throws SQLException {
        super(parent, modal);
        this.db = db;
        initComponents();
        init(singleSelection, builders);
    }

    /**
     * Set-up shared by all three constructors; obj is a Taxon, a TaxaMap.BuilderPair or null. With
     * a taxon or builder pair the fields are seeded from it, and the previous search, discipline
     * and synonym scheme ID are not loaded. With null they are restored from Lastval instead.
     */
    private void init(boolean singleSelection, Object obj) throws SQLException {
        setTitle("Taxa : Select");
        // Both are null until some instance has been closed with OK.
        if (dialogWidth != null && dialogHeight != null) {
            setSize(dialogWidth, dialogHeight);
        }
        // Enter runs Search until the first search attempt, after which search makes OK the
        // default button.
        getRootPane().setDefaultButton(jButtonSearch);
        model.setupTable(jTableTaxa, false, db);
        // Fills the category combo for no discipline and selects its first entry, which the
        // empty-search check and Add then read.
        db.fillCatCombo(jComboBoxCategory, false, null);
        jComboBoxCategory.setSelectedIndex(0);
        // Without this the table keeps JTable's default multiple-interval selection, and OK
        // returns every selected row.
        if (singleSelection) {
            jTableTaxa.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        }
        if (obj != null) {
            if (obj instanceof Taxon) {
                Taxon taxon = (Taxon) obj;
                // stripToEmpty maps a null part to an empty string, so a missing part seeds '%'
                // alone, while 'ruber ' seeds 'ruber%'.
                jTextFieldGenus.setText(StringUtils.stripToEmpty(taxon.getGenusName()) + '%');
                jTextFieldSubGenus.setText(StringUtils.stripToEmpty(taxon.getSubGenus()) + '%');
                jTextFieldSpecies.setText(StringUtils.stripToEmpty(taxon.getSpecies()) + '%');
                jTextFieldSubSpecies.setText(StringUtils.stripToEmpty(taxon.getSubSpecies()) + '%');
                jTextFieldAlphaCode.setText(StringUtils.stripToEmpty(taxon.getAlphaCode()) + '%');
                // The read-only summary field shows the incoming taxon and keeps the pale yellow
                // set in initComponents; with no taxon it turns light grey instead.
                jTextFieldTaxon.setText(taxon.toString(true, true));
                // Remembered for Add; see jButtonAddActionPerformed.
                original = taxon;
            } else if (obj instanceof TaxaMap.BuilderPair) {
                TaxaMap.BuilderPair taxon = (TaxaMap.BuilderPair) obj;
                // The genus name and sub-genus come from genusBuilder, and the species parts and
                // alpha code from taxonBuilder, each with the same trailing '%' as on the Taxon
                // path.
                jTextFieldGenus.setText(StringUtils.stripToEmpty(taxon.genusBuilder.getName()) + '%');
                jTextFieldSubGenus.setText(StringUtils.stripToEmpty(taxon.genusBuilder.getSubGenus()) + '%');
                jTextFieldSpecies.setText(StringUtils.stripToEmpty(taxon.taxonBuilder.getName()) + '%');
                jTextFieldSubSpecies.setText(StringUtils.stripToEmpty(taxon.taxonBuilder.getSubSpecies()) + '%');
                jTextFieldAlphaCode.setText(StringUtils.stripToEmpty(taxon.taxonBuilder.getAlphaCode()) + '%');
                jTextFieldTaxon.setText(taxon.toString());
            }
        } else {
            // Grey marks that no taxon was passed in.
            jTextFieldTaxon.setBackground(Color.lightGray);
            try {
                // load last search
                String params = Lastval.getString(db, "TSEARCH");
                // The synonym scheme ID defaults to 1 when nothing is stored under SYNSCHID, and
                // it is read only on this path.
                model.synSchemeID = Lastval.getInt(db, "SYNSCHID", 1);
                // TSEARCH holds genus|subgenus|species|subspecies|category|true, as written by
                // jButtonOKActionPerformed. Tokens are applied in that order, and the sixth is
                // never read. For example, 'Glob%|%|bull%|%|...' puts 'Glob%' in genus and 'bull%'
                // in species.
                StringTokenizer tok = new StringTokenizer(params, "|");
                if (tok.hasMoreTokens()) {
                    jTextFieldGenus.setText(tok.nextToken());
                }
                if (tok.hasMoreTokens()) {
                    jTextFieldSubGenus.setText(tok.nextToken());
                }
                if (tok.hasMoreTokens()) {
                    jTextFieldSpecies.setText(tok.nextToken());
                }
                if (tok.hasMoreTokens()) {
                    jTextFieldSubSpecies.setText(tok.nextToken());
                }
                if (tok.hasMoreTokens()) {
                    // The category is restored by its display item, so it must match an entry the
                    // combo currently holds.
                    jComboBoxCategory.setSelectedItem(tok.nextToken());
                }
                // TSEARCHCT holds the discipline character saved by OK, or an empty string for no
                // restriction. setDiscipline then refills the combo for that discipline and ticks
                // the matching radio button.
                String discID = Lastval.getString(db, "TSEARCHCT");
                setDiscipline(Discipline.getDisc(discID));
            } catch (SQLException ex) {
            }
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The form code builds every widget first, then wires each button, field and radio button
        // to its handler method, and finally lays everything out with GroupLayout.
        buttonGroupDiscipline = new javax.swing.ButtonGroup();
        jTextFieldTaxon = new javax.swing.JTextField();
        jButtonCancel = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();
        jButtonSearch = new javax.swing.JButton();
        jButtonClearGenus = new javax.swing.JButton();
        jButtonClearSpecies = new javax.swing.JButton();
        jButtonClear = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableTaxa = new javax.swing.JTable();
        jLabel6 = new javax.swing.JLabel();
        jTextFieldAlphaCode = new javax.swing.JTextField();
        jComboBoxCategory = new javax.swing.JComboBox<>();
        jLabel1 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jTextFieldGenus = new javax.swing.JTextField();
        jTextFieldSubGenus = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jTextFieldSpecies = new javax.swing.JTextField();
        jTextFieldSubSpecies = new javax.swing.JTextField();
        jButtonAdd = new javax.swing.JButton();
        jButtonSwap = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jRadioButtonMicro = new javax.swing.JRadioButton();
        jRadioButtonNanno = new javax.swing.JRadioButton();
        jRadioButtonPaly = new javax.swing.JRadioButton();
        jRadioButtonMacro = new javax.swing.JRadioButton();
        jRadioButtonAllDisc = new javax.swing.JRadioButton();
        jButtonTrim = new javax.swing.JButton();
        jButtonWeb = new javax.swing.JButton();

        // Closing through the window frame disposes without touching selection, as Cancel does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(515, 400));
        // Forces modality on, so every instance blocks its caller until it closes, whatever modal
        // flag the constructor received.
        setModal(true);

        jTextFieldTaxon.setEditable(false);
        // Pale yellow by default; init turns it grey when no taxon is supplied.
        jTextFieldTaxon.setBackground(new java.awt.Color(255, 255, 204));

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonSearch.setText("Search");
        jButtonSearch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSearchActionPerformed(evt);
            }
        });

        // Calls search(true, false) through jButtonClearGenusActionPerformed, so only the category
        // and genus side are matched.
        jButtonClearGenus.setText("Search genus");
        jButtonClearGenus.setToolTipText("Search for matches from GENUS fields only");
        jButtonClearGenus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonClearGenusActionPerformed(evt);
            }
        });

        // Calls search(false, true) through jButtonClearSpeciesActionPerformed, so only the
        // species side is matched.
        jButtonClearSpecies.setText("Search species");
        jButtonClearSpecies.setToolTipText("Search for matches from SPECIES fields only");
        jButtonClearSpecies.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonClearSpeciesActionPerformed(evt);
            }
        });

        jButtonClear.setText("Clear ");
        jButtonClear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonClearActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        // Uses the model field, which already exists because field initializers run before the
        // constructor body.
        jTableTaxa.setModel(model);
        jTableTaxa.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
        // A double click acts as OK on the current selection.
        jTableTaxa.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableTaxaMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableTaxa);

        jLabel6.setText("Alpha Code:");

        // Every search field starts as '%'. search treats a field holding only '%' as unset when
        // it checks for an empty search.
        jTextFieldAlphaCode.setText("%");
        // Each text field gets the same pair of listeners. Gaining focus moves the caret to the
        // start, and each typed key is checked against the field's length limit.
        jTextFieldAlphaCode.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jTextFieldAlphaCodeFocusGained(evt);
            }
        });
        jTextFieldAlphaCode.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldAlphaCodeKeyTyped(evt);
            }
        });

        jLabel1.setText("Category:");

        jLabel3.setText("Sub-genus:");

        jLabel2.setText("Genus:");

        jTextFieldGenus.setText("%");
        jTextFieldGenus.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jTextFieldGenusFocusGained(evt);
            }
        });
        jTextFieldGenus.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldGenusKeyTyped(evt);
            }
        });

        jTextFieldSubGenus.setText("%");
        jTextFieldSubGenus.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jTextFieldSubGenusFocusGained(evt);
            }
        });
        jTextFieldSubGenus.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldSubGenusKeyTyped(evt);
            }
        });

        jLabel5.setText("Sub-species:");

        jLabel4.setText("Species:");

        jTextFieldSpecies.setText("%");
        jTextFieldSpecies.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jTextFieldSpeciesFocusGained(evt);
            }
        });
        jTextFieldSpecies.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldSpeciesKeyTyped(evt);
            }
        });

        jTextFieldSubSpecies.setText("%");
        jTextFieldSubSpecies.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jTextFieldSubSpeciesFocusGained(evt);
            }
        });
        jTextFieldSubSpecies.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldSubSpeciesKeyTyped(evt);
            }
        });

        jButtonAdd.setText("Add...");
        jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });

        jButtonSwap.setText("Swap");
        jButtonSwap.setToolTipText("Swap terms in genus and speices fields");
        jButtonSwap.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSwapActionPerformed(evt);
            }
        });

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Restrict to discipline"));

        // The five radio buttons share buttonGroupDiscipline, so at most one is selected; each one
        // calls setDiscipline.
        buttonGroupDiscipline.add(jRadioButtonMicro);
        jRadioButtonMicro.setText("Micro");
        jRadioButtonMicro.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMicroActionPerformed(evt);
            }
        });

        buttonGroupDiscipline.add(jRadioButtonNanno);
        jRadioButtonNanno.setText("Nanno");
        jRadioButtonNanno.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonNannoActionPerformed(evt);
            }
        });

        buttonGroupDiscipline.add(jRadioButtonPaly);
        jRadioButtonPaly.setText("Paly");
        jRadioButtonPaly.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonPalyActionPerformed(evt);
            }
        });

        buttonGroupDiscipline.add(jRadioButtonMacro);
        jRadioButtonMacro.setText("Macro");
        jRadioButtonMacro.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMacroActionPerformed(evt);
            }
        });

        buttonGroupDiscipline.add(jRadioButtonAllDisc);
        jRadioButtonAllDisc.setText("no restriction");
        jRadioButtonAllDisc.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonAllDiscActionPerformed(evt);
            }
        });

        // Places the radio buttons in one row: no restriction, Micro, Nanno, Paly, Macro.
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(8, 8, 8)
                .add(jRadioButtonAllDisc)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jRadioButtonMicro)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jRadioButtonNanno)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jRadioButtonPaly)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jRadioButtonMacro)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jRadioButtonMicro)
                    .add(jRadioButtonNanno)
                    .add(jRadioButtonPaly)
                    .add(jRadioButtonMacro)
                    .add(jRadioButtonAllDisc))
                .addContainerGap())
        );

        jButtonTrim.setText("Trim");
        jButtonTrim.setToolTipText("Trim the species field name to remove endings");
        jButtonTrim.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonTrimActionPerformed(evt);
            }
        });

        jButtonWeb.setText("Web ...");
        jButtonWeb.setToolTipText("Look up taxon search or selected results");
        jButtonWeb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonWebActionPerformed(evt);
            }
        });

        // From top to bottom: taxon summary, discipline panel, labelled search fields with the
        // category combo, the row of search buttons, the result table, then OK, Help and Cancel.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jTextFieldTaxon)
                    .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jScrollPane1)
                    .add(layout.createSequentialGroup()
                        .add(jButtonSearch, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 65, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonClear)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonTrim)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonSwap)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonClearGenus)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonClearSpecies)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonAdd)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonWeb))
                    .add(layout.createSequentialGroup()
                        .add(57, 57, 57)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                                .add(jButtonOK)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                .add(jButtonHelp)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                .add(jButtonCancel))
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel1)
                                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel2)
                                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel3))
                                .add(18, 18, 18)
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                                    .add(jTextFieldGenus)
                                    .add(jTextFieldSubGenus)
                                    .add(jComboBoxCategory, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 195, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                .add(18, 18, 18)
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                                        .add(jLabel4)
                                        .add(14, 14, 14))
                                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                            .add(jLabel6)
                                            .add(jLabel5))
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)))
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(jTextFieldAlphaCode, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 198, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(jTextFieldSpecies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 174, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(jTextFieldSubSpecies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 174, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
                        .add(0, 0, Short.MAX_VALUE)))
                .add(10, 10, 10))
        );

        // Gives OK, Help and Cancel one common width, and the alpha code, species and sub-species
        // fields another.
        layout.linkSize(new java.awt.Component[] {jButtonCancel, jButtonHelp, jButtonOK}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.linkSize(new java.awt.Component[] {jTextFieldAlphaCode, jTextFieldSpecies, jTextFieldSubSpecies}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jTextFieldTaxon, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(jTextFieldAlphaCode, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jLabel6)
                            .add(jComboBoxCategory, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jLabel1))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(jTextFieldSpecies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jLabel4)
                            .add(jTextFieldGenus, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jLabel2))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(jTextFieldSubSpecies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jLabel5)))
                    .add(layout.createSequentialGroup()
                        .add(49, 49, 49)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(jLabel3)
                            .add(jTextFieldSubGenus, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
                .add(18, 18, 18)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jButtonSearch)
                    .add(jButtonAdd)
                    .add(jButtonClearSpecies)
                    .add(jButtonClearGenus)
                    .add(jButtonClear)
                    .add(jButtonSwap)
                    .add(jButtonTrim)
                    .add(jButtonWeb))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 336, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jButtonCancel)
                    .add(jButtonHelp)
                    .add(jButtonOK))
                .add(6, 6, 6))
        );

        // Sizes the dialog to its preferred layout; init may then replace this with the remembered
        // size.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Opens DialogTaxon either on the original taxon or on a new taxon prefilled from the selected
     * row or the search fields. If that dialog yields a taxon, it becomes the single selected
     * taxon and this dialog closes without saving the search or its size.
     */
    private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed

        try {
            DialogTaxon dialog;
            // The original taxon itself goes to DialogTaxon when its spec ID is not positive, or
            // when its SBdb is not the same object as this dialog's.
            if (original != null && (original.getSpecID() <= 0 || original.getDatabase() != this.db)) {
                dialog = new DialogTaxon(this, true, this.db, original, true, null);
            } else {
                String genus;
                String subGenus;
                String species;
                String subSpecies;
                String cat;
                String alphaCode;
                // A selected result row takes priority over the fields. convertRowIndexToModel
                // maps the view row to its index in model.taxa, which matters whenever the view
                // order differs from the model order.
                if (model.taxa != null && model.taxa.size() > 0 && jTableTaxa.getSelectedRow() >= 0) {
                    Taxon taxon = model.taxa.get(jTableTaxa.convertRowIndexToModel(jTableTaxa.getSelectedRow()));
                    genus = taxon.getGenusName();
                    subGenus = taxon.getSubGenus();
                    species = taxon.getSpecies();
                    subSpecies = taxon.getSubSpecies();
                    cat = taxon.getCatMnem();
                    alphaCode = taxon.getAlphaCode();
                } else {
                    // Each field loses its '%' marks: replace turns them into spaces and trim
                    // drops the ones at the ends. So 'Glob%' becomes 'Glob', while an inner mark
                    // is kept as a space. Where original has a longer part, that part wins: with
                    // the field 'Glob%' and original genus 'Globigerina', length 11 beats 4 and
                    // 'Globigerina' is used.
                    genus = jTextFieldGenus.getText().replace('%', ' ').trim();
                    if (original != null && original.getGenusName().length() > genus.length()) {
                        genus = original.getGenusName();
                    }
                    species = jTextFieldSpecies.getText().replace('%', ' ').trim();
                    if (original != null && original.getSpecies().length() > species.length()) {
                        species = original.getSpecies();
                    }
                    subGenus = jTextFieldSubGenus.getText().replace('%', ' ').trim();
                    if (original != null && original.getSubGenus().length() > subGenus.length()) {
                        subGenus = original.getSubGenus();
                    }
                    subSpecies = jTextFieldSubSpecies.getText().replace('%', ' ').trim();
                    if (original != null && original.getSubSpecies().length() > subSpecies.length()) {
                        subSpecies = original.getSubSpecies();
                    }
                    // The alpha code comes from the field only; original is not consulted for it.
                    alphaCode = jTextFieldAlphaCode.getText().replace('%', ' ').trim();
                    // When the combo is at index 0 or has nothing selected, the original taxon's
                    // category is used if there is an original taxon.
                    if (jComboBoxCategory.getSelectedIndex() <= 0 && original != null) {
                        cat = original.getCatMnem();
                    } else {
                        cat = Categories.getCatmnem(jComboBoxCategory);
                    }
                }
                dialog = new DialogTaxon(this, true, this.db, cat, genus, subGenus, species, subSpecies, alphaCode);
            }
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // A non-null dialog.taxon after setVisible returns is taken as the result and wrapped
            // in a one-element selection.
            if (dialog.taxon != null) {
                this.selection = new ArrayList<>();
                this.selection.add(dialog.taxon);
                this.dispose();
            }
        } catch (SQLException sql) {
            // SQL failures from either DialogTaxon constructor are reported, and this dialog stays
            // open.
            FrameRensaza.showStackError("SQL Error opening dialog", sql, this.db);
        }
    }//GEN-LAST:event_jButtonAddActionPerformed

    private void jTableTaxaMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableTaxaMouseClicked
        // Only double or higher click counts trigger OK; a single click just changes the
        // selection. Passing null is harmless because the OK handler never reads its event.
        if (evt.getClickCount() > 1) {
            jButtonOKActionPerformed(null);
        }
    }//GEN-LAST:event_jTableTaxaMouseClicked

    /**
     * Full search on all fields. SQL, SBException and runtime failures are each shown in an error
     * window so the dialog stays usable.
     */
    private void jButtonSearchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSearchActionPerformed
        try {
            search(true, true);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, this.db);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jButtonSearchActionPerformed


    /**
     * Reads the search fields, runs Taxon.search and replaces the table contents with the result.
     * useGenus keeps the category, genus and sub-genus; useSpecies keeps species and sub-species.
     * A dropped field becomes '%' and a dropped category becomes an empty mnemonic. The alpha code
     * is kept only when both flags are true. If nothing matches, a soundex search may be offered.
     * In every no-result case the previous results stay in the table.
     */
    private void search(boolean useGenus, boolean useSpecies) throws SQLException, SBException {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // The category is sent only on the genus side. The species-only search therefore
            // always uses an empty mnemonic, which counts toward the empty-search prompt.
            String mnem = useGenus ? Categories.getCatmnem(jComboBoxCategory) : "";
            String genus = useGenus ? jTextFieldGenus.getText() : "%";
            String species = useSpecies ? jTextFieldSpecies.getText() : "%";
            String subGenus = useGenus ? jTextFieldSubGenus.getText() : "%";
            String subSpecies = useSpecies ? jTextFieldSubSpecies.getText() : "%";
            String alphaCode = useGenus && useSpecies ? jTextFieldAlphaCode.getText() : "%";
            // Asks before a search with no restriction at all. Every field must be exactly '%' and
            // the mnemonic empty, so a field holding 'Glob%' or any category skips the prompt.
            // Answering No returns before any query, and the discipline does not count in this
            // check.
            if (mnem.length() == 0 && genus.equals("%") && species.equals("%") && subGenus.equals("%") && subSpecies.equals("%") && alphaCode.equals("%")
                    && JOptionPane.showConfirmDialog(this, "No search parameters specified. \nEntire database search may take a long time. \nContinue?", getTitle(),
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
            // Passes the discipline restriction, the category mnemonic and the five text criteria;
            // the remaining arguments are null.
            List<Taxon> list = Taxon.search(this.db, this.disc, mnem, true, genus, subGenus, species, subSpecies, alphaCode, null, null, null, null, null, null, null, null);
            if (list.isEmpty()) {
                // If this database has no soundex support, or the user has opted out for the
                // session, an empty result only shows a message.
                if (!this.db.hasSoundex() || dontShowSoundex) {
                    JOptionPane.showMessageDialog(this, "No taxa found", "TaxaDB", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                JCheckBox checkbox = new JCheckBox("Do not show this message again. (In the current session)");
                String message = "No exact matches found. Search for similar sounding taxa?";
                Object[] params = {message, checkbox};
                // The checkbox state is stored only when the user declines; answering Yes leaves
                // dontShowSoundex unchanged even if the box was ticked.
                int opt = JOptionPane.showConfirmDialog(this, params, getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (opt != JOptionPane.YES_OPTION) {
                    dontShowSoundex = checkbox.isSelected();
                    return;
                }
                // The soundex search uses only the four name fields, ignoring discipline, category
                // and alpha code.
                list = Taxon.searchSoundex(this.db, genus, subGenus, species, subSpecies);
                if (list.isEmpty()) {
                    // With an empty table this returns silently; with earlier results still shown,
                    // it reports that nothing was found.
                    if (model.taxa == null || model.taxa.isEmpty()) {
                        return;
                    }
                    JOptionPane.showMessageDialog(this, "No taxa found", "TaxaDB", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            }
            // Only a non-empty result reaches this point, so a search never clears the table.
            this.model.taxa = list;
            this.model.fireTableDataChanged();
        } finally {
            // Runs on every exit, including the declined prompt and exceptions. After the first
            // search attempt, Enter confirms with OK instead of searching again, and the wait
            // cursor is always removed.
            getRootPane().setDefaultButton(jButtonOK);
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Copies the selected rows into selection, saves the search fields, discipline and column
     * widths to Lastval and commits. It then records the dialog size for later instances and
     * closes. With nothing selected it warns and stays open.
     */
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        if (jTableTaxa.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "No selection", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        int[] rows = jTableTaxa.getSelectedRows();
        if (rows.length > 0) {
            selection = new ArrayList<>();
            // Each view row is mapped to its model index before model.taxa is read, so a view
            // order that differs from the model order still picks the right taxa.
            for (int row : rows) {
                selection.add(model.taxa.get(jTableTaxa.convertRowIndexToModel(row)));
            }
        }
        // Written as genus|subgenus|species|subspecies|category|true, the layout init splits on
        // '|'. The category is stored by its display item so init can reselect it.
        String params = this.jTextFieldGenus.getText() + "|" + this.jTextFieldSubGenus.getText() + "|" + this.jTextFieldSpecies.getText() + "|"
                + this.jTextFieldSubSpecies.getText() + "|" + this.jComboBoxCategory.getSelectedItem() + "|true";
        try {
            Lastval.putString(this.db, "TSEARCH", params);
            // Stores the discipline's character, or an empty string for no restriction, for init
            // to pass to Discipline.getDisc.
            Lastval.putString(this.db, "TSEARCHCT", "" + (this.disc != null ? this.disc.getChar() : ""));
            model.putTableColumnWidths(this.db, jTableTaxa);
            // Commits the Lastval writes and column widths together. On failure the error is
            // shown, but the selection is kept and the dialog still closes.
            this.db.commit();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, this.db);
        }
        // Only OK records the size, so Cancel, Add and closing the window leave the remembered
        // size unchanged.
        dialogWidth = this.getWidth();
        dialogHeight = this.getHeight();
        dispose();
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Beeps when SB.lenField returns true for this field, its limit and the key event. The same
     * pattern repeats for every search field.
     */
    private void jTextFieldAlphaCodeKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldAlphaCodeKeyTyped
        if (SB.lenField(this.jTextFieldAlphaCode, SPECLEN, evt)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldAlphaCodeKeyTyped

    private void jTextFieldSubSpeciesKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldSubSpeciesKeyTyped
        if (SB.lenField(this.jTextFieldSubSpecies, SPECLEN, evt)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldSubSpeciesKeyTyped

    private void jTextFieldSpeciesKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldSpeciesKeyTyped
        if (SB.lenField(this.jTextFieldSpecies, SPECLEN, evt)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldSpeciesKeyTyped

    private void jTextFieldSubGenusKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldSubGenusKeyTyped
        // Sub-genus and genus are limited by GENLEN rather than SPECLEN.
        if (SB.lenField(this.jTextFieldSubGenus, GENLEN, evt)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldSubGenusKeyTyped

    private void jTextFieldGenusKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldGenusKeyTyped
        if (SB.lenField(this.jTextFieldGenus, GENLEN, evt)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldGenusKeyTyped

    /**
     * Moves the caret to the start so typed text goes before the trailing '%': a field holding '%'
     * becomes 'Glob%' after typing 'Glob'. The other four focus handlers do the same for their own
     * fields.
     */
    private void jTextFieldAlphaCodeFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTextFieldAlphaCodeFocusGained
        jTextFieldAlphaCode.setCaretPosition(0);
    }//GEN-LAST:event_jTextFieldAlphaCodeFocusGained

    private void jTextFieldSubSpeciesFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTextFieldSubSpeciesFocusGained
        jTextFieldSubSpecies.setCaretPosition(0);
    }//GEN-LAST:event_jTextFieldSubSpeciesFocusGained

    private void jTextFieldSpeciesFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTextFieldSpeciesFocusGained
        jTextFieldSpecies.setCaretPosition(0);
    }//GEN-LAST:event_jTextFieldSpeciesFocusGained

    private void jTextFieldSubGenusFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTextFieldSubGenusFocusGained
        jTextFieldSubGenus.setCaretPosition(0);
    }//GEN-LAST:event_jTextFieldSubGenusFocusGained

    private void jTextFieldGenusFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTextFieldGenusFocusGained
        jTextFieldGenus.setCaretPosition(0);
    }//GEN-LAST:event_jTextFieldGenusFocusGained

    /**
     * Resets the five text fields to '%'. The category, the discipline and the current results are
     * left as they are.
     */
    private void jButtonClearActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonClearActionPerformed
        jTextFieldSpecies.setText("%");
        jTextFieldSubSpecies.setText("%");
        jTextFieldGenus.setText("%");
        jTextFieldSubGenus.setText("%");
        jTextFieldAlphaCode.setText("%");
    }//GEN-LAST:event_jButtonClearActionPerformed

    /**
     * Species-side search via search(false, true): genus, sub-genus and alpha code become '%' and
     * the category mnemonic is empty.
     */
    private void jButtonClearSpeciesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonClearSpeciesActionPerformed
                        try {
                            search(false, true);
                        } catch (SBException sbe) {
                            StackError.showStackError("Error", sbe);
                        } catch (SQLException sql) {
                            FrameRensaza.showStackError("SQL Error", sql, this.db);
                        } catch (RuntimeException re) {
                            StackError.showStackError("", re);
                        }
    }//GEN-LAST:event_jButtonClearSpeciesActionPerformed

    /**
     * Genus-side search via search(true, false): the category, genus and sub-genus are used, while
     * species, sub-species and alpha code become '%'.
     */
    private void jButtonClearGenusActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonClearGenusActionPerformed
                        try {
                            search(true, false);
                        } catch (SBException sbe) {
                            StackError.showStackError("Error", sbe);
                        } catch (SQLException sql) {
                            FrameRensaza.showStackError("SQL Error", sql, this.db);
                        } catch (RuntimeException re) {
                            StackError.showStackError("", re);
                        }
    }//GEN-LAST:event_jButtonClearGenusActionPerformed

    /**
     * Closes with selection left as it was, normally null, and without saving the search or the
     * size.
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        FrameRensaza.openHelp("dialogselecttaxa.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    /**
     * Swaps genus with species and sub-genus with sub-species, leaving alpha code and category
     * untouched. For example, genus 'bull%' and species 'Glob%' become genus 'Glob%' and species
     * 'bull%'.
     */
    private void jButtonSwapActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSwapActionPerformed
        String gen = jTextFieldGenus.getText();
        String subGen = jTextFieldSubGenus.getText();
        String spec = jTextFieldSpecies.getText();
        String subSpec = jTextFieldSubSpecies.getText();
        jTextFieldGenus.setText(spec);
        jTextFieldSubGenus.setText(subSpec);
        jTextFieldSpecies.setText(gen);
        jTextFieldSubSpecies.setText(subGen);
    }//GEN-LAST:event_jButtonSwapActionPerformed

    /**
     * Each radio button passes its own discipline to setDiscipline; 'no restriction' passes null.
     */
    private void jRadioButtonMicroActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMicroActionPerformed
        setDiscipline(Discipline.MICRO);
    }//GEN-LAST:event_jRadioButtonMicroActionPerformed

    private void jRadioButtonNannoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonNannoActionPerformed
        setDiscipline(Discipline.NANNO);
    }//GEN-LAST:event_jRadioButtonNannoActionPerformed

    private void jRadioButtonPalyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonPalyActionPerformed
        setDiscipline(Discipline.PALY);
    }//GEN-LAST:event_jRadioButtonPalyActionPerformed

    private void jRadioButtonMacroActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMacroActionPerformed
        setDiscipline(Discipline.MACRO);
    }//GEN-LAST:event_jRadioButtonMacroActionPerformed

    private void jRadioButtonAllDiscActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonAllDiscActionPerformed
        setDiscipline(null);
    }//GEN-LAST:event_jRadioButtonAllDiscActionPerformed

    /**
     * Cuts one ending from the species and sub-species fields. Each name loses all '%' marks, then
     * the first ending in list order that it ends with is removed, if the name is longer than that
     * ending, and one '%' is appended. Longer endings come before their tails, so 'ensis' is tried
     * before 'is', 'iae' before 'ae' and 'ii' before 'i'. For example, 'menardii%' becomes
     * 'menardii', matches 'ii' and ends as 'menard%'. A field of 'a%' stays 'a%', and '%' alone
     * stays '%'.
     */
    private void jButtonTrimActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonTrimActionPerformed

        String[] names = {jTextFieldSpecies.getText(), jTextFieldSubSpecies.getText()};
        String[] endings = {"ensis", "iorum", "iae", "us", "um", "is", "or", "us", "ii", "i", "ae", "a", "e"};
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            name = name.replace("%", "");
            for (String ending : endings) {
                if (name.length() > ending.length() && name.endsWith(ending)) {
                    name = name.substring(0, name.length() - ending.length());
                    break;
                }
            }
            name = name + "%";
            names[i] = name;
        }
        jTextFieldSpecies.setText(names[0]);
        jTextFieldSubSpecies.setText(names[1]);
    }//GEN-LAST:event_jButtonTrimActionPerformed

    /**
     * With no rows selected, opens one browser search built from the four name fields; otherwise
     * it opens one per selected taxon, using its toString. The URL comes from WebSearch.getURL for
     * this db. Any failure, such as the platform not supporting browse or a malformed URI, is
     * shown as a warning and printed.
     */
    private void jButtonWebActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonWebActionPerformed
        try {
            WebSearch webSearch = new WebSearch();
            int nRows = jTableTaxa.getSelectedRowCount();
            if (nRows == 0) {
                String name = this.jTextFieldGenus.getText() + ' ' + this.jTextFieldSubGenus.getText() + ' ' + this.jTextFieldSpecies.getText() + ' ' + this.jTextFieldSubSpecies.getText();
                // Drops the '%' marks and folds double spaces: 'Glob%', '%', 'bull%' and '%' join
                // as 'Glob% % bull% %', become 'Glob  bull ', then 'Glob bull '.
                name = name.replaceAll("%", "").replaceAll("  ", " ");
                Desktop.getDesktop().browse(new URI(webSearch.getURL(this.db, name)));
            } else {
                int[] selectedRows = jTableTaxa.getSelectedRows();
                for (int i = 0; i < selectedRows.length; i++) {
                    // Maps each view row to its index in model.taxa before reading the taxon.
                    int index = jTableTaxa.convertRowIndexToModel(selectedRows[i]);
                    String name = model.taxa.get(index).toString();
                    Desktop.getDesktop().browse(new URI(webSearch.getURL(this.db, name)));
                }
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Error: " + ex.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jButtonWebActionPerformed

    /**
     * Sets the discipline used by later searches, refills the category combo for it and resets the
     * category to index 0, then makes the radio buttons agree. Both init and the radio button
     * handlers call it.
     */
    private void setDiscipline(Discipline discID) {
        this.disc = discID;
        jComboBoxCategory.removeAllItems();
        try {
            // Refills the combo for discID, as init does with null; an SQL failure is reported and
            // the method carries on.
            this.db.fillCatCombo(jComboBoxCategory,  false, discID);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, this.db);
        }
        jComboBoxCategory.setSelectedIndex(0);
        ButtonModel bm = this.buttonGroupDiscipline.getSelection();
        // Changes the buttons only when they disagree with discID, as when init restores a saved
        // discipline. setSelected fires no ActionEvent, so this never calls back into
        // setDiscipline. For null, getButtonModel gives null, so the condition holds and 'no
        // restriction' gets selected.
        if (bm == null || bm != getButtonModel(discID)) {
            if (discID == null) {
                jRadioButtonAllDisc.setSelected(true);
            } else
            switch (discID) {
                case MICRO:
                    jRadioButtonMicro.setSelected(true);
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
            }
        }
    }

    /**
     * Maps a discipline to its radio button's model. Null, or any value without a case here, gives
     * null, and 'no restriction' has no entry.
     */
    private ButtonModel getButtonModel(Discipline discID) {
        if (discID != null)
        switch (discID) {
            case MICRO:
                return jRadioButtonMicro.getModel();
            case NANNO:
                return jRadioButtonNanno.getModel();
            case PALY:
                return jRadioButtonPaly.getModel();
            case MACRO:
                return jRadioButtonMacro.getModel();
        }
        return null;
    }

    /**
     * Get the selected taxa
     * @return list of 1 or more taxa
     */
    public List<Taxon> getSelection() {
        // Null unless OK ran with rows selected or Add produced a taxon; after Add the list holds
        // exactly one taxon.
        return this.selection;
    }

    /**
     * Get the synonym scheme ID used
     * @return synonym scheme ID
     */
    public int getSynSchID() {
        // Loaded from Lastval only when the dialog was opened without a taxon; otherwise this is
        // whatever value the model holds.
        return model.synSchemeID;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupDiscipline;
    private javax.swing.JButton jButtonAdd;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonClear;
    private javax.swing.JButton jButtonClearGenus;
    private javax.swing.JButton jButtonClearSpecies;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonSearch;
    private javax.swing.JButton jButtonSwap;
    private javax.swing.JButton jButtonTrim;
    private javax.swing.JButton jButtonWeb;
    /**
     * Holds the category items from SBdb.fillCatCombo. Categories.getCatmnem turns the selection
     * into a mnemonic, and OK stores the selected item's text.
     */
    private javax.swing.JComboBox jComboBoxCategory;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JRadioButton jRadioButtonAllDisc;
    private javax.swing.JRadioButton jRadioButtonMacro;
    private javax.swing.JRadioButton jRadioButtonMicro;
    private javax.swing.JRadioButton jRadioButtonNanno;
    private javax.swing.JRadioButton jRadioButtonPaly;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Result table backed by model. Every place that reads a taxon converts the view row to a
     * model index first.
     */
    private javax.swing.JTable jTableTaxa;
    private javax.swing.JTextField jTextFieldAlphaCode;
    private javax.swing.JTextField jTextFieldGenus;
    private javax.swing.JTextField jTextFieldSpecies;
    private javax.swing.JTextField jTextFieldSubGenus;
    private javax.swing.JTextField jTextFieldSubSpecies;
    /**
     * Read-only summary of the taxon passed in, if any.
     */
    private javax.swing.JTextField jTextFieldTaxon;
    // End of variables declaration//GEN-END:variables

}
