package rensaza;

import java.util.Observer;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import model2_1.api.Discipline;

/**
 * Three-tab panel (Samples, Analyses, Occurrences) for one well, registered as an Observer; the
 * tables and combo boxes are bound to the models held in the fields below, so refresh data through
 * those models rather than the components.
 */
public class JPanelWell extends JPanel implements Observer {

    /**
     * The sample table model for the well page
     */
    private final TableModelSamples tableModelSamples =
            new TableModelSamples(false);
    /**
     * The table model for the occurrence display
     */
    final TableModelOccurence tableModelOcc = new TableModelOccurence();
    /**
     * The table model for the analyses display
     */
    final TableModelAnalyses tableModelAnalyses = new TableModelAnalyses();
    /**
     * The combo box model for the analyst field
     */
    private final DefaultComboBoxModel comboModelAnalyst = new DefaultComboBoxModel();
    /**
     * The combo model for the analysis combo box
     */
    private final DefaultComboBoxModel comboModelAnalyNo = new DefaultComboBoxModel();
    /**
     * The combo model for the Discipline
     */
    private final DefaultComboBoxModel comboModelDiscipline = new DefaultComboBoxModel(Discipline.values());
    /** 
     * Group the depth unit radio buttons so that only one is selected at a time.
     */
    private javax.swing.ButtonGroup buttonGroupDepthUnits;
    /**
     * Sample add button 
     */
    private javax.swing.JButton jButtonAddSample;
    /**
     * analysis add button on samples tab
     */
    private javax.swing.JButton jButtonAddSampleSmpdtl;
    /**
     * analysis add button on analyses tab
     */
    private javax.swing.JButton jButtonAddSmpdtl;
    /**
     * button to view the analyst suites
     */
    private javax.swing.JButton jButtonAnalystHeader;
    /**
     * Delete occurrences button
     */
    private javax.swing.JButton jButtonDeleteOccurences;
    /**
     * Delete samples
     */
    private javax.swing.JButton jButtonDeleteSamples;
    /**
     * Delete analysis from Analyses tab
     */
    private javax.swing.JButton jButtonDeleteSmpdtl;
    /**
     * button to edit selected sample
     */
    private javax.swing.JButton jButtonEditSample;
    /**
     * Button to edit selected samples.
     */
    private javax.swing.JButton jButtonEditSelection;
    /**
     * Button to edit selected analysis
     */
    private javax.swing.JButton jButtonEditSmpdtl;
    /**
     * Button to move to next sample card
     */
    private javax.swing.JButton jButtonNext;
    /**
     * Occurrence comment button
     */
    private javax.swing.JButton jButtonOccComment;
    /**
     * button to edit selected occurrence(s)
     */
    private javax.swing.JButton jButtonOccEdit;
    /**
     * Occurrence event button
     */
    private javax.swing.JButton jButtonOccEvent;
    /**
     * Add all taxa from the previous analysis as unsaved occurrences.
     */
    private javax.swing.JButton jButtonOccInsertPrev;
    /**
     * Redo occurrence creation
     */
    private javax.swing.JButton jButtonOccRedo;
    /**
     * Undo occurrence creation
     */
    private javax.swing.JButton jButtonOccUndo;
    /**
     * Button to move to previous sample card
     */
    private javax.swing.JButton jButtonPrevious;
    /**
     * Save analyses as comma separated values...
     */
    private javax.swing.JButton jButtonSaveAsAnalyses;
    /**
     * Samples tab - save the Samples as a CSV file
     */
    private javax.swing.JButton jButtonSaveSamples;
    /**
     * Set selected taxa to Reworked &/or Caved
     */
    private javax.swing.JButton jButtonSetRwCv;
    /**
     * Show all analyses from this well (any discipline, any analyst)
     */
    private javax.swing.JButton jButtonShowAll;
    /**
     * Show  taxon image
     */
    private javax.swing.JButton jButtonTaxonImage;
    /**
     * check box to set barren
     */
    private javax.swing.JCheckBox jCheckBoxBarren;
    /**
     * The analysis number combo
     */
    private javax.swing.JComboBox jComboBoxAnalysisNumber;
    /**
     * The analyst combo box
     */
    private javax.swing.JComboBox jComboBoxAnalyst;
    /**
     * Discipline selected when creating new analyses
     */
    private javax.swing.JComboBox jComboBoxDiscipline;
    /**
     * Label "Discipline:" on Analyses tab
     */
    private javax.swing.JLabel jLabel1;
    /**
     * Label "Analyst:"
     */
    private javax.swing.JLabel jLabel2;
    /**
     * Label the sample ID for display
     */
    private javax.swing.JLabel jLabel3;
    /**
     * Label "Discipline"
     */
    private javax.swing.JLabel jLabel5;
    /**
     * Label Analysis Suite
     */
    private javax.swing.JLabel jLabel6;
    /**
     * Label "Suite"
     */
    private javax.swing.JLabel jLabel7;
    /**
     * # of Taxa label
     */
    private javax.swing.JLabel jLabelNtaxa;
    /**
     * number of "observed in situ" taxa on card
     */
    private javax.swing.JLabel jLabelNtaxaInSitu;
    /**
     * number of total taxa on card
     */
    private javax.swing.JLabel jLabelNtaxaTotal;
    /**
     * Label on the Samples tab
     */
    private javax.swing.JLabel jLabelSamples;
    /**
     * Label on the Analyses tab
     */
    private javax.swing.JLabel jLabelnAnalyses;
    /**
     * JPanel to contain the depth unit radio buttons
     */
    private javax.swing.JPanel jPanel2;
    /**
     * User analyses tab
     */
    private javax.swing.JPanel jPanelAnalyses;
    /**
     * Taxonomic occurrences 
     */
    private javax.swing.JPanel jPanelOccurences;
    /**
     * The tab to display sample set
     */
    private javax.swing.JPanel jPanelSamples;
    /**
     * Panel showing the taxa totals
     */
    private javax.swing.JPanel jPanelTotals;
    /**
     * Depth units as #'s of feet
     */
    private javax.swing.JRadioButton jRadioButtonFeet;
    /**
     * Depth units in #'s of metres
     */
    private javax.swing.JRadioButton jRadioButtonMetres;
    /**
     * Scroll pane for the comments text area
     */
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * The scroll pane for the Analyses tab
     */
    private javax.swing.JScrollPane jScrollPaneAnalyses;
    /**
     * Scroll pane to contain occurrence display
     */
    private javax.swing.JScrollPane jScrollPaneOccurences;
    /**
     * Scroll pane to display the Samples set
     */
    private javax.swing.JScrollPane jScrollPaneSamples;
    /**
     * separator on Occurrences tab
     */
    private javax.swing.JSeparator jSeparator1;
    /**
     * separator between the various controls on Analyses tab
     */
    private javax.swing.JSeparator jSeparator2;
    /**
     * separator between the various controls on Samples tab
     */
    private javax.swing.JSeparator jSeparator4;
    /**
     * separator between the various controls on Samples tab
     */
    private javax.swing.JSeparator jSeparator5;
    /**
     * separator for Totals panel
     */
    private javax.swing.JSeparator jSeparator6;
    /**
     * Split pane dividing occurrence table and comment table
     */
    private javax.swing.JSplitPane jSplitPane1;
    /**
     * Control tabbed pane has all sample control and display panels
     */
    private javax.swing.JTabbedPane jTabbedPaneSampleData;
    /**
     * Table to display analyses
     */
    private javax.swing.JTable jTableAnalyses;
    /**
     * Table to display occurrences
     */
    private javax.swing.JTable jTableOccurrences;
    /**
     * Table via which to select samples for editing...
     */
    private javax.swing.JTable jTableSamples;
    /**
     * Text area to display biostratigraphic comments
     */
    private javax.swing.JTextArea jTextAreaComments;
    /**
     * text field - the analysis suite
     */
    private javax.swing.JTextField jTextFieldAnalyst;
    /**
     * text field - Discipline of this analysis
     */
    private javax.swing.JTextField jTextFieldDiscipline;
    /**
     * text field - the sample label
     */
    private javax.swing.JTextField jTextFieldSample;
    /**
     * Toolbar for Undo/Redo control
     */
    private javax.swing.JToolBar jToolBarOccUndo;

    /**
     * Creates and lays out the tabs, controls and listeners of this panel.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {//GEN-BEGIN:initComponents
        // Builds every component first and wires them afterwards, so each listener and layout
        // below can refer to any field without meeting null.
        buttonGroupDepthUnits = new javax.swing.ButtonGroup();
        jTabbedPaneSampleData = new javax.swing.JTabbedPane();
        jPanelSamples = new javax.swing.JPanel();
        jButtonAddSample = new javax.swing.JButton();
        jButtonEditSample = new javax.swing.JButton();
        jButtonDeleteSamples = new javax.swing.JButton();
        jScrollPaneSamples = new javax.swing.JScrollPane();
        jTableSamples = new javax.swing.JTable();
        jButtonAddSampleSmpdtl = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jRadioButtonMetres = new javax.swing.JRadioButton();
        jRadioButtonFeet = new javax.swing.JRadioButton();
        jLabelSamples = new javax.swing.JLabel();
        jSeparator4 = new javax.swing.JSeparator();
        jSeparator5 = new javax.swing.JSeparator();
        jButtonSaveSamples = new javax.swing.JButton();
        jButtonEditSelection = new javax.swing.JButton();
        jPanelAnalyses = new javax.swing.JPanel();
        jScrollPaneAnalyses = new javax.swing.JScrollPane();
        jTableAnalyses = new javax.swing.JTable();
        jLabel1 = new javax.swing.JLabel();
        jComboBoxDiscipline = new javax.swing.JComboBox();
        jLabel2 = new javax.swing.JLabel();
        jComboBoxAnalyst = new javax.swing.JComboBox();
        jButtonAnalystHeader = new javax.swing.JButton();
        jButtonAddSmpdtl = new javax.swing.JButton();
        jButtonEditSmpdtl = new javax.swing.JButton();
        jButtonDeleteSmpdtl = new javax.swing.JButton();
        jLabel7 = new javax.swing.JLabel();
        jComboBoxAnalysisNumber = new javax.swing.JComboBox();
        jButtonShowAll = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JSeparator();
        jButtonSaveAsAnalyses = new javax.swing.JButton();
        jLabelnAnalyses = new javax.swing.JLabel();
        jPanelOccurences = new javax.swing.JPanel();
        jTextFieldSample = new javax.swing.JTextField();
        jButtonNext = new javax.swing.JButton();
        jButtonPrevious = new javax.swing.JButton();
        jCheckBoxBarren = new javax.swing.JCheckBox();
        jTextFieldAnalyst = new javax.swing.JTextField();
        jTextFieldDiscipline = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        jButtonDeleteOccurences = new javax.swing.JButton();
        jButtonOccEvent = new javax.swing.JButton();
        jButtonOccEdit = new javax.swing.JButton();
        jButtonOccComment = new javax.swing.JButton();
        jSplitPane1 = new javax.swing.JSplitPane();
        jScrollPaneOccurences = new javax.swing.JScrollPane();
        // The field is typed as JTable, so only JTable methods are used on it here.
        jTableOccurrences = new util.table.SbugsTable();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaComments = new javax.swing.JTextArea();
        jPanelTotals = new javax.swing.JPanel();
        // This grid layout is replaced by the group layout set on the same panel further down.
        jPanelTotals.setLayout(new java.awt.GridLayout(0, 1, 0, 3));
        jLabelNtaxa = new javax.swing.JLabel();
        jLabelNtaxaTotal = new javax.swing.JLabel();
        jLabelNtaxaInSitu = new javax.swing.JLabel();
        jSeparator6 = new javax.swing.JSeparator();
        jToolBarOccUndo = new javax.swing.JToolBar();
        jButtonOccUndo = new javax.swing.JButton();
        jButtonOccRedo = new javax.swing.JButton();
        jButtonOccInsertPrev = new javax.swing.JButton();
        jButtonSetRwCv = new javax.swing.JButton();
        jButtonTaxonImage = new javax.swing.JButton();

        // Minimum size (550x600) is larger than the preferred size (300x100), so layouts that
        // honour minimums keep the tabs at least 550x600.
        jTabbedPaneSampleData.setMinimumSize(new java.awt.Dimension(550, 600));
        jTabbedPaneSampleData.setPreferredSize(new java.awt.Dimension(300, 100));
        // Mouse clicks are handled as well as selection changes, so clicking the already selected
        // tab, which fires no change event, still reaches a handler.
        jTabbedPaneSampleData.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTabbedPaneSampleDataMouseClicked(evt);
            }
        });
        // Fires on every change of the selected tab, including changes made from code.
        jTabbedPaneSampleData.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPaneSampleDataStateChanged(evt);
            }
        });

        jButtonAddSample.setText("Add...");
        jButtonAddSample.setToolTipText("Add a new sample");
        jButtonAddSample.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddSampleActionPerformed(evt);
            }
        });

        jButtonEditSample.setText("Edit...");
        jButtonEditSample.setToolTipText("Edit selected sample");
        jButtonEditSample.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditSampleActionPerformed(evt);
            }
        });

        jButtonDeleteSamples.setText("Delete");
        // The tooltip is HTML, so the <br> makes the line break; the "\n" has no effect on how it
        // renders.
        jButtonDeleteSamples.setToolTipText("<html>Delete selected sample(s)<br>\n[DEL]");
        jButtonDeleteSamples.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteSamplesActionPerformed(evt);
            }
        });

        // Bound to the samples model field, so sample rows are changed through that model.
        jTableSamples.setModel(tableModelSamples);
        // Dragging a column edge resizes only the neighbouring column.
        jTableSamples.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_NEXT_COLUMN);
        jTableSamples.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableSamplesMouseClicked(evt);
            }
        });
        jTableSamples.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTableSamplesKeyPressed(evt);
            }
        });
        jScrollPaneSamples.setViewportView(jTableSamples);

        jButtonAddSampleSmpdtl.setText("Add Analysis...");
        jButtonAddSampleSmpdtl.setToolTipText("Create analysis for selected sample(s)");
        jButtonAddSampleSmpdtl.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonAddSampleSmpdtl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddSampleSmpdtlActionPerformed(evt);
            }
        });

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Units", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(51, 102, 204)));

        // Metres and Feet share one ButtonGroup, so selecting one clears the other; nothing here
        // selects either at start.
        buttonGroupDepthUnits.add(jRadioButtonMetres);
        jRadioButtonMetres.setText("Metres");
        jRadioButtonMetres.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMetresActionPerformed(evt);
            }
        });

        // Second member of the depth unit group.
        buttonGroupDepthUnits.add(jRadioButtonFeet);
        jRadioButtonFeet.setText("Feet");
        jRadioButtonFeet.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonFeetActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jRadioButtonMetres)
                    .add(jRadioButtonFeet))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jRadioButtonMetres)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jRadioButtonFeet)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Clears only the bold bit and keeps any other style bits (for example italic) of the
        // inherited font.
        jLabelSamples.setFont(jLabelSamples.getFont().deriveFont(jLabelSamples.getFont().getStyle()&~java.awt.Font.BOLD));
        jLabelSamples.setText("Samples");

        jButtonSaveSamples.setText("Save as...");
        jButtonSaveSamples.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveSamplesActionPerformed(evt);
            }
        });

        jButtonEditSelection.setText("Edit selection...");
        jButtonEditSelection.setToolTipText("Edit the currently selected samples");
        jButtonEditSelection.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditSelectionActionPerformed(evt);
            }
        });

        // The button column is a non-resizable parallel group, so every button stretches to the
        // width of the widest member and the column keeps one width; the table takes the remaining
        // width.
        org.jdesktop.layout.GroupLayout jPanelSamplesLayout = new org.jdesktop.layout.GroupLayout(jPanelSamples);
        jPanelSamples.setLayout(jPanelSamplesLayout);
        // Buttons use DEFAULT_SIZE..Short.MAX_VALUE so they fill the shared column width.
        jPanelSamplesLayout.setHorizontalGroup(
            jPanelSamplesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelSamplesLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelSamplesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(jSeparator5)
                    .add(jButtonDeleteSamples, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonEditSample, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonAddSample, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jLabelSamples)
                    .add(jSeparator4)
                    .add(jButtonSaveSamples, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonAddSampleSmpdtl, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonEditSelection, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPaneSamples, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 685, Short.MAX_VALUE))
        );
        // The 266-pixel flexible gap pushes the "Samples" label to the bottom of the button
        // column.
        jPanelSamplesLayout.setVerticalGroup(
            jPanelSamplesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelSamplesLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelSamplesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jScrollPaneSamples, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 606, Short.MAX_VALUE)
                    .add(jPanelSamplesLayout.createSequentialGroup()
                        .add(jButtonAddSample)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonEditSample)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonDeleteSamples)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonEditSelection)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jSeparator4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonAddSampleSmpdtl)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jSeparator5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 11, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonSaveSamples)
                        .add(28, 28, 28)
                        .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 266, Short.MAX_VALUE)
                        .add(jLabelSamples)
                        .addContainerGap())))
        );

        // Tab indices follow the addTab order: 0 Samples, 1 Analyses, 2 Occurrences. getResource
        // returns null if the icon is missing from the classpath, and the ImageIcon constructor
        // then throws, so these paths must exist.
        jTabbedPaneSampleData.addTab("Samples", new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_SamplesTab.png")), jPanelSamples); // NOI18N

        // Bound to the shared analyses model field, which other code in this class can reach.
        jTableAnalyses.setModel(tableModelAnalyses);
        jTableAnalyses.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_NEXT_COLUMN);
        jTableAnalyses.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableAnalysesMouseClicked(evt);
            }
        });
        jTableAnalyses.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTableAnalysesKeyPressed(evt);
            }
        });
        jScrollPaneAnalyses.setViewportView(jTableAnalyses);

        jLabel1.setForeground(new java.awt.Color(51, 102, 204));
        jLabel1.setText("Discipline:");

        // The Discipline model is filled once from Discipline.values(), so the list reflects the
        // enum at construction time.
        jComboBoxDiscipline.setModel(comboModelDiscipline);
        // Client property read by the macOS Aqua look and feel to show the list as a pop-down
        // menu; other look and feels ignore it.
        jComboBoxDiscipline.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        jComboBoxDiscipline.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxDisciplineActionPerformed(evt);
            }
        });

        jLabel2.setForeground(new java.awt.Color(51, 102, 204));
        jLabel2.setText("Analyst:");

        jComboBoxAnalyst.setModel(comboModelAnalyst);
        // Aqua pop-down hint, as for the Discipline combo.
        jComboBoxAnalyst.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        jComboBoxAnalyst.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxAnalystActionPerformed(evt);
            }
        });

        jButtonAnalystHeader.setText("...");
        jButtonAnalystHeader.setToolTipText("View analyst suites");
        // Asks look and feels that support size variants for a small button; others draw it at
        // normal size.
        jButtonAnalystHeader.putClientProperty("JComponent.sizeVariant", "small");
        jButtonAnalystHeader.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAnalystHeaderActionPerformed(evt);
            }
        });

        jButtonAddSmpdtl.setText("Add...");
        jButtonAddSmpdtl.setToolTipText("Add new analysis for selected sample");
        jButtonAddSmpdtl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddSmpdtlActionPerformed(evt);
            }
        });

        jButtonEditSmpdtl.setText("Edit...");
        jButtonEditSmpdtl.setToolTipText("Edit selected analysis");
        jButtonEditSmpdtl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditSmpdtlActionPerformed(evt);
            }
        });

        jButtonDeleteSmpdtl.setText("Delete");
        jButtonDeleteSmpdtl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteSmpdtlActionPerformed(evt);
            }
        });

        jLabel7.setForeground(new java.awt.Color(51, 102, 204));
        jLabel7.setText("Suite:");

        jComboBoxAnalysisNumber.setModel(comboModelAnalyNo);
        // Aqua pop-down hint, as for the Discipline combo.
        jComboBoxAnalysisNumber.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        jComboBoxAnalysisNumber.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxAnalysisNumberActionPerformed(evt);
            }
        });

        jButtonShowAll.setText("Show all");
        jButtonShowAll.setToolTipText("Show all disciplines, analysts and suites");
        jButtonShowAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonShowAllActionPerformed(evt);
            }
        });

        jButtonSaveAsAnalyses.setText("Save as...");
        jButtonSaveAsAnalyses.setToolTipText("Save the list (or selected) analyses as a CSV/SBG file");
        jButtonSaveAsAnalyses.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveAsAnalysesActionPerformed(evt);
            }
        });

        // Sets the bold bit on top of the existing style rather than replacing it.
        jLabelnAnalyses.setFont(jLabelnAnalyses.getFont().deriveFont(jLabelnAnalyses.getFont().getStyle() | java.awt.Font.BOLD));
        jLabelnAnalyses.setText("Analyses");

        org.jdesktop.layout.GroupLayout jPanelAnalysesLayout = new org.jdesktop.layout.GroupLayout(jPanelAnalyses);
        jPanelAnalyses.setLayout(jPanelAnalysesLayout);
        jPanelAnalysesLayout.setHorizontalGroup(
            jPanelAnalysesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelAnalysesLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelAnalysesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanelAnalysesLayout.createSequentialGroup()
                        .add(jPanelAnalysesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(2, jSeparator2)
                            .add(jButtonEditSmpdtl, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonAddSmpdtl, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonDeleteSmpdtl, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonSaveAsAnalyses, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 83, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jLabelnAnalyses))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jScrollPaneAnalyses, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 703, Short.MAX_VALUE))
                    .add(jPanelAnalysesLayout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jComboBoxDiscipline, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 128, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(7, 7, 7)
                        .add(jLabel2)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jComboBoxAnalyst, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 83, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(12, 12, 12)
                        .add(jLabel7)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jComboBoxAnalysisNumber, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 60, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonAnalystHeader, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonShowAll)))
                .addContainerGap())
        );

        // Linking makes these buttons and the separator equal in width, fixed by the widest,
        // including the 83-pixel Save button.
        jPanelAnalysesLayout.linkSize(new java.awt.Component[] {jButtonAddSmpdtl, jButtonDeleteSmpdtl, jButtonEditSmpdtl, jButtonSaveAsAnalyses, jSeparator2}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        // The row of filter combos aligns on the text baseline; the 377-pixel flexible gap pushes
        // the count label to the bottom.
        jPanelAnalysesLayout.setVerticalGroup(
            jPanelAnalysesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelAnalysesLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelAnalysesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jComboBoxDiscipline, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel2)
                    .add(jComboBoxAnalyst, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jComboBoxAnalysisNumber, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jButtonAnalystHeader)
                    .add(jButtonShowAll)
                    .add(jLabel7))
                .add(13, 13, 13)
                .add(jPanelAnalysesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanelAnalysesLayout.createSequentialGroup()
                        .add(jButtonAddSmpdtl)
                        .add(4, 4, 4)
                        .add(jButtonEditSmpdtl)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonDeleteSmpdtl)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jSeparator2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonSaveAsAnalyses)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 377, Short.MAX_VALUE)
                        .add(jLabelnAnalyses)
                        .addContainerGap())
                    .add(jScrollPaneAnalyses, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 570, Short.MAX_VALUE))
            )
        );

        // Second tab, index 1.
        jTabbedPaneSampleData.addTab("Analyses", new javax.swing.ImageIcon(getClass().getResource("/resources/frameicon/16Samples.png")), jPanelAnalyses); // NOI18N

        jTextFieldSample.setBackground(new java.awt.Color(255, 255, 204));
        jTextFieldSample.setDisabledTextColor(new java.awt.Color(0, 0, 0));
        // The field is disabled so the user cannot type in it; the black disabled text colour
        // keeps the sample label readable on the pale yellow background.
        jTextFieldSample.setEnabled(false);
        jTextFieldSample.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jTextFieldSampleFocusGained(evt);
            }
        });

        jButtonNext.setText("Next");
        jButtonNext.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNextActionPerformed(evt);
            }
        });
        jButtonNext.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jButtonNextKeyPressed(evt);
            }
        });

        jButtonPrevious.setText("Previous");
        jButtonPrevious.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPreviousActionPerformed(evt);
            }
        });
        jButtonPrevious.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jButtonPreviousKeyPressed(evt);
            }
        });

        jCheckBoxBarren.setText("Barren");
        jCheckBoxBarren.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxBarren.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jCheckBoxBarren.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxBarrenActionPerformed(evt);
            }
        });

        // Read-only and disabled like the sample field; the black disabled colour keeps the text
        // legible.
        jTextFieldAnalyst.setEditable(false);
        jTextFieldAnalyst.setBackground(new java.awt.Color(255, 255, 204));
        jTextFieldAnalyst.setDisabledTextColor(new java.awt.Color(0, 0, 0));
        jTextFieldAnalyst.setEnabled(false);

        // Read-only and disabled; black disabled text keeps it readable.
        jTextFieldDiscipline.setEditable(false);
        jTextFieldDiscipline.setBackground(new java.awt.Color(255, 255, 204));
        jTextFieldDiscipline.setDisabledTextColor(new java.awt.Color(0, 0, 0));
        jTextFieldDiscipline.setEnabled(false);

        jLabel5.setText("Discipline:");

        jLabel6.setText("Analysis suite:");

        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel3.setText("Sample: ");

        jButtonDeleteOccurences.setText("Delete");
        jButtonDeleteOccurences.setPreferredSize(new java.awt.Dimension(73, 23));
        jButtonDeleteOccurences.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteOccurencesActionPerformed(evt);
            }
        });

        jButtonOccEvent.setText("Event...");
        jButtonOccEvent.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOccEventActionPerformed(evt);
            }
        });

        jButtonOccEdit.setText("Edit...");
        jButtonOccEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOccEditActionPerformed(evt);
            }
        });

        jButtonOccComment.setText("Comment...");
        // HTML tooltip; <br> splits it over two lines.
        jButtonOccComment.setToolTipText("<html>Add selected occurrences to<br> Biostratigraphic comment at this depth</html>");
        jButtonOccComment.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOccCommentActionPerformed(evt);
            }
        });

        jSplitPane1.setBorder(null);
        jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        // Weight 1.0 gives all extra height to the top (occurrence table); the comment area below
        // keeps its size when the window grows.
        jSplitPane1.setResizeWeight(1.0);

        // Bound to the shared occurrence model field.
        jTableOccurrences.setModel(tableModelOcc);
        // The occurrence table spreads width changes over all columns; the samples and analyses
        // tables change only the column next to the one being resized.
        jTableOccurrences.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
        jTableOccurrences.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableOccurrencesMouseClicked(evt);
            }
        });
        jTableOccurrences.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTableOccurrencesKeyPressed(evt);
            }
        });
        jScrollPaneOccurences.setViewportView(jTableOccurrences);

        jSplitPane1.setTopComponent(jScrollPaneOccurences);

        // Not editable in place; the grey placeholder text invites a double-click, which is
        // handled by the mouse listener below.
        jTextAreaComments.setEditable(false);
        jTextAreaComments.setColumns(20);
        jTextAreaComments.setFont(jTextAreaComments.getFont());
        jTextAreaComments.setForeground(java.awt.Color.GRAY);
        jTextAreaComments.setLineWrap(true);
        jTextAreaComments.setRows(5);
        jTextAreaComments.setText("Double-click to add a biostratigraphic comment...");
        jTextAreaComments.setToolTipText("Biostratigraphic comments");
        jTextAreaComments.setWrapStyleWord(true);
        jTextAreaComments.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTextAreaCommentsMouseClicked(evt);
            }
        });
        // Focus loss is handled separately from the click that starts an edit.
        jTextAreaComments.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jTextAreaCommentsFocusLost(evt);
            }
        });
        jScrollPane1.setViewportView(jTextAreaComments);

        // On a vertical split the "right" component is the bottom one, so the comments sit under
        // the occurrence table.
        jSplitPane1.setRightComponent(jScrollPane1);

        // Titled border with a 2/5/5/5 pixel inner margin around the totals.
        jPanelTotals.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createTitledBorder(null, "Totals", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(51, 102, 204)), javax.swing.BorderFactory.createEmptyBorder(2, 5, 5, 5)));

        org.jdesktop.layout.GroupLayout jPanelTotalsLayout = new org.jdesktop.layout.GroupLayout(jPanelTotals);
        jPanelTotals.setLayout(jPanelTotalsLayout);
        // The labels share one non-resizable column; the trailing gap absorbs extra width.
        jPanelTotalsLayout.setHorizontalGroup(
            jPanelTotalsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelTotalsLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelTotalsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(jLabelNtaxaTotal, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 57, Short.MAX_VALUE)
                    .add(jLabelNtaxa, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jLabelNtaxaInSitu, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jSeparator6))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Linking gives the three total labels one width.
        jPanelTotalsLayout.linkSize(new java.awt.Component[] {jLabelNtaxa, jLabelNtaxaInSitu, jLabelNtaxaTotal}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        jPanelTotalsLayout.setVerticalGroup(
            jPanelTotalsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelTotalsLayout.createSequentialGroup()
                .add(jLabelNtaxa, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 16, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelNtaxaTotal, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 13, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelNtaxaInSitu, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 13, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(jSeparator6, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(23, Short.MAX_VALUE))
        );

        // Linking also gives the three total labels one height, so the 16- and 13-pixel heights
        // set above resolve to a single value.
        jPanelTotalsLayout.linkSize(new java.awt.Component[] {jLabelNtaxa, jLabelNtaxaInSitu, jLabelNtaxaTotal}, org.jdesktop.layout.GroupLayout.VERTICAL);

        // Not floatable, so the undo/redo toolbar cannot be dragged out of the Occurrences tab.
        jToolBarOccUndo.setFloatable(false);
        jToolBarOccUndo.setRollover(true);

        jButtonOccUndo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_Undo.png"))); // NOI18N
        jButtonOccUndo.setBorderPainted(false);
        // Toolbar undo/redo buttons take no focus, so clicking them leaves keyboard focus on the
        // occurrence table and its key handler keeps receiving keystrokes.
        jButtonOccUndo.setFocusable(false);
        jButtonOccUndo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonOccUndo.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonOccUndo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOccUndoActionPerformed(evt);
            }
        });
        jToolBarOccUndo.add(jButtonOccUndo);

        jButtonOccRedo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_Redo.png"))); // NOI18N
        jButtonOccRedo.setBorderPainted(false);
        // Same as undo: not focusable, so focus stays in the occurrence table.
        jButtonOccRedo.setFocusable(false);
        jButtonOccRedo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonOccRedo.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonOccRedo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOccRedoActionPerformed(evt);
            }
        });
        jToolBarOccUndo.add(jButtonOccRedo);

        jButtonOccInsertPrev.setText("Ins. prev");
        jButtonOccInsertPrev.setToolTipText("Add all taxa from previous analysis as unsaved occurrences");
        jButtonOccInsertPrev.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonOccInsertPrev.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOccInsertPrevActionPerformed(evt);
            }
        });

        jButtonSetRwCv.setText("Set Rw/Cv...");
        jButtonSetRwCv.setToolTipText("Set selected occurrence(s) to Reworked and/or Caved");
        jButtonSetRwCv.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonSetRwCv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSetRwCvActionPerformed(evt);
            }
        });

        jButtonTaxonImage.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/camera.png"))); // NOI18N
        jButtonTaxonImage.setText("Image");
        jButtonTaxonImage.setToolTipText("Display image(s) of selected taxon");
        jButtonTaxonImage.setBorderPainted(false);
        jButtonTaxonImage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonTaxonImageActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanelOccurencesLayout = new org.jdesktop.layout.GroupLayout(jPanelOccurences);
        jPanelOccurences.setLayout(jPanelOccurencesLayout);
        // The Totals panel can shrink to 0 width and grow, so it follows the width of the button
        // column above it.
        jPanelOccurencesLayout.setHorizontalGroup(
            jPanelOccurencesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelOccurencesLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelOccurencesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 792, Short.MAX_VALUE)
                    .add(jPanelOccurencesLayout.createSequentialGroup()
                        .add(jPanelOccurencesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(jLabel5)
                            .add(jLabel6))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanelOccurencesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                            .add(jTextFieldAnalyst)
                            .add(jTextFieldDiscipline, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jLabel3)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanelOccurencesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                            .add(jPanelOccurencesLayout.createSequentialGroup()
                                .add(jButtonPrevious, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 86, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jButtonNext, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 78, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(jTextFieldSample))
                        .add(18, 18, 18)
                        .add(jCheckBoxBarren)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(jPanelOccurencesLayout.createSequentialGroup()
                        .add(jPanelOccurencesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                            .add(jToolBarOccUndo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jButtonOccEdit, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonDeleteOccurences, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonOccEvent, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonOccComment, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonOccInsertPrev, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonSetRwCv, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jPanelTotals, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonTaxonImage, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jSplitPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 695, Short.MAX_VALUE)))
                .addContainerGap())
        );

        // Previous and Next are linked to one width, so the larger of 86 and 78 pixels is used for
        // both.
        jPanelOccurencesLayout.linkSize(new java.awt.Component[] {jButtonNext, jButtonPrevious}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        // The header rows align on the baseline; the split pane beside the button column takes all
        // extra height.
        jPanelOccurencesLayout.setVerticalGroup(
            jPanelOccurencesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelOccurencesLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelOccurencesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jTextFieldDiscipline, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jTextFieldSample, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel3)
                    .add(jLabel5)
                    .add(jCheckBoxBarren, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanelOccurencesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel6)
                    .add(jTextFieldAnalyst, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jButtonPrevious)
                    .add(jButtonNext))
                .add(15, 15, 15)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 8, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanelOccurencesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanelOccurencesLayout.createSequentialGroup()
                        .add(jToolBarOccUndo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jButtonOccEdit)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonDeleteOccurences, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonOccEvent)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonOccComment)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonOccInsertPrev)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonSetRwCv)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonTaxonImage, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 31, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(31, 31, 31)
                        .add(jPanelTotals, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(jSplitPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 525, Short.MAX_VALUE))
            )
        );

        // Third tab, index 2.
        jTabbedPaneSampleData.addTab("Occurrences", new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_OccTab.png")), jPanelOccurences); // NOI18N

        // The tabbed pane fills the whole panel in both directions.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jTabbedPaneSampleData, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 817, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jTabbedPaneSampleData, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 647, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents
}
