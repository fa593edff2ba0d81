/*
 * A modal Swing dialog edits the settings of one untemplated chart held in a WellBlock: its top
 * and base depths, vertical scale, depth units and ordered list of panels. The constructor builds
 * the widgets, then init loads the block's values, showing depths converted from metres into the
 * block's units, and initFocus fixes the tab order. Adding, removing and reordering panels change
 * only the dialog's list model; the block is rebuilt from that list only when OK is pressed and
 * the list differs. OK parses and converts the depths back to metres, writes units, limits and
 * scale into the block, then calls setOK if anything changed, or else just closes. The
 * package-visible fields ahdDepthsSet, removedPanels and resetPanels stay set after the dialog
 * closes.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixtenix.core.ChartManager;
import ixtenix.core.ChartProperties;
import ixtenix.core.WellBlock;
import ixtenix.panel.SBPanel;

import rensaza.chart.DialogChartFont;

import model2_1.SBdb;
import model2_1.WellInterp;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.DepthUnits;
import util.DepthUtils;
import util.InvalidFieldException;
import util.SB;
import util.SbugsInputVerifier;

/**
 * Create untemplated charts.
 */
public class DialogAHDchart extends SBDialog {
    /**
     * Units the depth fields are currently shown in, 'F' or 'M'; setUnits compares the radio
     * buttons against it so the text is converted only when the units really change, and OK reads
     * the typed depths in these units.
     */
    private char units; // chart depth units (current)

    /**
     * Chart block being edited; it stays untouched until OK succeeds in writing panels, units,
     * limits, scale and depths back into it.
     */
    private final WellBlock block;

    /**
     * Database used to fill the scale list and passed to the options and panel selection dialogs.
     */
    private final SBdb db;
    /**
     * Backing model of the editable scale combo: scales from the database, plus the block's own
     * scale if the list lacks it.
     */
    private final DefaultComboBoxModel scaleModel = new DefaultComboBoxModel();
    /**
     * Working copy of the block's panels shown in the list; add, remove and move act only on this
     * model until OK.
     */
    private final DefaultListModel panelModel = new DefaultListModel();

    // chart properties, passed to the options dialog
    private final ChartProperties cp;
    /**
     * Passed through to the panel selection dialog only.
     */
    private final WellInterp wellInterp;

    /**
     * Source of the panel templates, used by the renderer to tell modified panels from unmodified
     * ones.
     */
    private final ChartManager chartManager;

    /**
     * Set by initFocus and installed as the dialog's traversal policy.
     */
    SbugsFocusTraversalPolicy focusPolicy = null;

    /**
     * Set by OK when either depth differs from the block's by more than 0.001 m.
     */
    boolean ahdDepthsSet = false; // set if top or base depth changed
    /**
     * Every panel removed with the Remove button, in removal order, including any removed before
     * Cancel.
     */
    LinkedList<SBPanel> removedPanels = new LinkedList<>(); // panels removed from the list

    // set by the reset button so the caller can recreate the chart panels
    boolean resetPanels = false;

    // set when the options dialog is closed with OK, so OK reports the change to the caller
    private boolean optionsChanged = false;

    /**
     * Passed to SB.floatFieldVal by both depth key handlers.
     */
    private static final int DEPTHLEN = 8;
    
    /** Creates new form DialogAHDchart */
    public DialogAHDchart(JFrame parent, boolean modal, SBdb db, WellBlock block, ChartProperties cp,
                          WellInterp wellInterp, ChartManager chartManager) throws SQLException {
        // The widget fields must exist before init fills them, so initComponents runs first;
        // initFocus needs the finished widgets too.
        super(parent, modal);
        this.chartManager = chartManager;
        this.block = block;
        this.db = db;
        this.cp = cp;
        this.wellInterp = wellInterp;

        initComponents();
        init();

        initFocus();
    }

    /**
     * Initialise the form.
     */
    private void init() throws SQLException {
        // Block depths are held in metres and shown here in the block's units with two decimals;
        // the well type is passed to the conversion as well.
        jTextFieldTopDepth.setText(SB.floatString(DepthUtils.convFromM(block.getTopDepth(), block.getProp().getUnits(), block.getWell().getType()), 2));
        jTextFieldBaseDepth.setText(SB.floatString(DepthUtils.convFromM(block.getBaseDepth(), block.getProp().getUnits(), block.getWell().getType()), 2));

        ((JTextField)jComboBoxVerticalScale.getEditor().getEditorComponent()).
            setInputVerifier(new SbugsInputVerifier(1.0f, 100000.0f, (int)block.getScale()));

        // getChartScales fills scaleModel; the block's scale is then cut to an integer string, so
        // 750.9 shows as "750", and appended if absent so the combo can select it.
        db.getChartScales(scaleModel);
        String sScale = Integer.toString((int)block.getScale());
        if (scaleModel.getIndexOf(sScale) < 0) scaleModel.addElement(sScale); 
        scaleModel.setSelectedItem(sScale);

        // Selecting a radio button in code fires no action event, so setUnits does not run here
        // and the fields keep the values just written.
        if (block.getProp().getUnits() == 'F') jRadioButtonFeet.setSelected(true);
        else jRadioButtonMetres.setSelected(true);

        // Starts the current units at the block's units, matching the text just put in the depth
        // fields.
        units = block.getProp().getUnits();

        setTitle("Untemplated Chart Properties");

        // Pressing Enter anywhere in the dialog runs the OK handler.
        getRootPane().setDefaultButton(jButtonOK);

        // One JLabel is reused for every cell; each call resets its icon, text, font and colours
        // so nothing carries over from the cell painted before.
        jListPanels.setCellRenderer(new ListCellRenderer() {
            JLabel label = new JLabel();
            private final Font plainFont = label.getFont().deriveFont(Font.PLAIN); // unmodified panels
            private final Font boldFont  = label.getFont().deriveFont(Font.BOLD);  // modified panels

            {
                // Opaque so the selection background set below is actually painted.
                label.setOpaque(true);
            }

            /**
             * Shows panels with modified properties in bold. Clears the item
             * icon if the list item is not a panel.
             */
            public Component getListCellRendererComponent(
                JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                label.setIcon(null);
                if (value == null || !(value instanceof SBPanel)) {
                    // shouldn't occur
                    assert false;
                    label.setText("null");
                }
                else {
                    final SBPanel panel = (SBPanel)value;
                    label.setIcon(panel.getPanelType().getIcon());
                    label.setText(value.toString());

                    // check if panel has unmodified properties - in which case will have
                    // same properties object as prototype panel in chartmanager
                    try {
                        // Compares object identity, not content: a panel whose properties equal
                        // the template's but sit in a separate object still shows in bold.
                        if (panel.getProperties() != chartManager.getPanelTemplate(panel.getTemplateID()).getProperties()) {
                            label.setFont(boldFont);
                        }
                        else {
                            label.setFont(plainFont);
                        }
                    }
                    catch (Exception ex) {
                        // If the template lookup fails, the panel is shown as unmodified.
                        label.setFont(plainFont);
                        ex.printStackTrace();
                    }
                }
                // Uses the list's own colours so selected rows look like those of an ordinary
                // list.
                label.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
                label.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
                return label;
            }
        });

        // Fills the list after the renderer is set, so the first paint already uses it.
        initPanelList();
    }

    /**
     * Lists every input in tab order: depth fields, scale, units, options, panel list and its
     * buttons, then OK, Help and Cancel; the Reset button is not in the list.
     */
    private void initFocus() {
        List<Component> focusOrder = new LinkedList<>();
        focusOrder.add(jTextFieldTopDepth);
        focusOrder.add(jTextFieldBaseDepth);
        focusOrder.add(jComboBoxVerticalScale);
        focusOrder.add(jRadioButtonMetres);
        focusOrder.add(jRadioButtonFeet);
        focusOrder.add(jButtonFonts);
        focusOrder.add(jListPanels);
        focusOrder.add(jButtonAddPanel);
        focusOrder.add(jButtonRemovePanel);
        focusOrder.add(jButtonMoveUp);
        focusOrder.add(jButtonMoveDown);
        focusOrder.add(jButtonOK);
        focusOrder.add(jButtonHelp);
        focusOrder.add(jButtonCancel);

        // SbugsFocusTraversalPolicy is built from this order and installed on the dialog.
        focusPolicy = new SbugsFocusTraversalPolicy(focusOrder);
        setFocusTraversalPolicy(focusPolicy);
    }

    /**
     * Copies the block's panel references into the model in block order, so list order matches
     * chart order, left to right.
     */
    private void initPanelList() {
        panelModel.clear();
        for (SBPanel panel : block.getPanels()) {
            panelModel.addElement(panel);
        }
        jListPanels.repaint();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * 
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        // Builds the widgets, listeners and GroupLayout; the handlers it wires up hold all the
        // behaviour.
        buttonGroupUnits = new ButtonGroup();
        buttonGroupAgeAxis = new ButtonGroup();
        jSeparator1 = new JSeparator();
        jButtonCancel = new JButton();
        jButtonOK = new JButton();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jComboBoxVerticalScale = new JComboBox<>();
        jTextFieldTopDepth = new JTextField();
        jTextFieldBaseDepth = new JTextField();
        jPanel1 = new JPanel();
        jRadioButtonMetres = new JRadioButton();
        jRadioButtonFeet = new JRadioButton();
        jScrollPane1 = new JScrollPane();
        jListPanels = new JList<>();
        jLabel4 = new JLabel();
        jButtonRemovePanel = new JButton();
        jButtonFonts = new JButton();
        jButtonAddPanel = new JButton();
        jButtonMoveUp = new JButton();
        jButtonMoveDown = new JButton();
        jSeparator2 = new JSeparator();
        jButtonHelp = new JButton();
        jButtonReset = new JButton();
        
        // Closing the window by its frame button disposes it exactly as Cancel does, leaving the
        // block unchanged.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Keeps the panel list and button rows usable when the dialog is shrunk.
        setMinimumSize(new java.awt.Dimension(465, 420));
        setModal(true);
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        }
        );
        
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        }
        );
        
        jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel1.setText("Top depth:");
        jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel2.setText("Base depth:");
        jLabel3.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel3.setText("Scale:");
        // Editable so a scale missing from the database list can be typed in; OK parses whatever
        // the editor then holds.
        jComboBoxVerticalScale.setEditable(true);
        jComboBoxVerticalScale.setModel(scaleModel);
        
        // Each depth field checks every typed key through its own handler before the character is
        // accepted.
        jTextFieldTopDepth.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldTopDepthKeyTyped(evt);
            }
        });
        
        jTextFieldBaseDepth.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldBaseDepthKeyTyped(evt);
            }
        });
        
        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Depth units", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(51, 102, 204)));
        // The button group keeps Metres and Feet mutually exclusive; Metres is the default until
        // init applies the block's units.
        buttonGroupUnits.add(jRadioButtonMetres);
        jRadioButtonMetres.setSelected(true);
        jRadioButtonMetres.setText("Metres");
        jRadioButtonMetres.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMetresActionPerformed(evt);
            }
        }
        );
        
        buttonGroupUnits.add(jRadioButtonFeet);
        jRadioButtonFeet.setText("Feet");
        jRadioButtonFeet.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonFeetActionPerformed(evt);
            }
        }
        );
        
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jRadioButtonMetres)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jRadioButtonFeet)
                .addContainerGap(22, Short.MAX_VALUE))
        );
        
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jRadioButtonMetres)
                .add(jRadioButtonFeet))
        );
        
        // The list uses panelModel directly, so model edits show at once.
        jListPanels.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        jListPanels.setModel(panelModel);
        jListPanels.setToolTipText("Panels with bold names have modified properties");
        jScrollPane1.setViewportView(jListPanels);
        
        jLabel4.setText("Panels:");
        jButtonRemovePanel.setText("Remove");
        jButtonRemovePanel.setMargin(new Insets(2, 8, 2, 8));
        jButtonRemovePanel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemovePanelActionPerformed(evt);
            }
        }
        );
        
        // The icon is loaded from the classpath at dialog creation.
        jButtonFonts.setIcon(new ImageIcon(getClass().getResource("/resources/icon/chartProperties16.png")));
        jButtonFonts.setText("Options...");
        jButtonFonts.setToolTipText("Chart display options, including fonts and core corrections");
        jButtonFonts.setMargin(new Insets(2, 8, 2, 8));
        jButtonFonts.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonFontsActionPerformed(evt);
            }
        }
        );
        
        jButtonAddPanel.setText("Add...");
        jButtonAddPanel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddPanelActionPerformed(evt);
            }
        }
        );
        
        jButtonMoveUp.setText("Move up");
        // Moving up in the list places the panel further left in the chart.
        jButtonMoveUp.setToolTipText("Panel moves left in chart");
        jButtonMoveUp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMoveUpActionPerformed(evt);
            }
        }
        );
        
        jButtonMoveDown.setText("Move down");
        jButtonMoveDown.setToolTipText("Panel moves right in chart");
        jButtonMoveDown.setMargin(new Insets(2, 8, 2, 8));
        jButtonMoveDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMoveDownActionPerformed(evt);
            }
        }
        );
        
        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        }
        );
        
        jButtonReset.setText("Reset chart...");
        jButtonReset.setToolTipText("Recreate chart using default panel templates for all available data types");
        jButtonReset.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonResetActionPerformed(evt);
            }
        }
        );
        
        // The main layout puts the depth and scale fields on the left, units and Options on the
        // right, then the panel list with its buttons and the bottom button row.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jLabel4)
                        .add(410, 410, 410))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(2, jLabel1)
                                    .add(2, jLabel2)
                                    .add(2, jLabel3))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                                        .add(1, jTextFieldTopDepth)
                                        .add(1, jTextFieldBaseDepth, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE))
                                    .add(2, jComboBoxVerticalScale, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE))
                                .add(18, 18, 18)
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .add(jButtonFonts))
                                .add(0, 0, Short.MAX_VALUE))
                            .add(jSeparator2)
                            .add(jSeparator1)
                            .add(2, layout.createSequentialGroup()
                                .add(jButtonReset)
                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(jButtonOK)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jButtonHelp)
                                .add(6, 6, 6)
                                .add(jButtonCancel))
                            .add(2, layout.createSequentialGroup()
                                .add(jScrollPane1)
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                                    .add(2, jButtonRemovePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(2, jButtonMoveUp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(2, jButtonMoveDown, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(jButtonAddPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                    .addContainerGap())))
        );
        
        // OK, Help and Cancel are given the same width.
        layout.linkSize(new Component[] {jButtonCancel, jButtonHelp, jButtonOK}, GroupLayout.HORIZONTAL);
        
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel1)
                            .add(jTextFieldTopDepth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel2)
                            .add(jTextFieldBaseDepth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel3)
                            .add(jComboBoxVerticalScale, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(jButtonFonts)))
                    .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jSeparator2, GroupLayout.PREFERRED_SIZE, 7, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel4)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jButtonAddPanel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonRemovePanel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonMoveUp)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonMoveDown)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 187, Short.MAX_VALUE))
                .add(18, 18, 18)
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButtonCancel)
                    .add(jButtonOK)
                    .add(jButtonHelp)
                    .add(jButtonReset))
                .addContainerGap())
        );
        
        pack();
    }//GEN-END:initComponents

    /**
     * Closes without writing anything to the block; list edits are discarded with the model.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonCancelActionPerformed
    {//GEN-HEADEREND:event_jButtonCancelActionPerformed
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Validates the entries and writes them into the block; on any early return the dialog stays
     * open for correction.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        // An OK from the options dialog already counts as a change, even if nothing else is edited
        // here.
        boolean change = optionsChanged;

        float topDepth, baseDepth, scale;
        try {
            // depths are stored in metres, so convert entered depths
            topDepth = (float)DepthUtils.convToM(Float.parseFloat(jTextFieldTopDepth.getText()), units, block.getWell().getType());
            baseDepth = (float)DepthUtils.convToM(Float.parseFloat(jTextFieldBaseDepth.getText()), units, block.getWell().getType());
            // Going through a string concatenation means a null selection becomes "null" and ends
            // in the numeric warning rather than a null pointer error.
            scale = Float.parseFloat(""+jComboBoxVerticalScale.getSelectedItem());
        }
        catch (NumberFormatException nfE) {
            // Any unparsable depth or scale stops OK here, before the block is touched.
            JOptionPane.showMessageDialog(this, "Enter numeric depths and scale", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // only update panels if the list differs from the block
        if (panelsDiffer()) {
            // The block's panels are replaced wholesale in list order, so reordering alone also
            // triggers a rebuild.
            block.clearPanels(); // rebuild block panels from the list
            for (int i=0; i < panelModel.size(); i++) block.addPanel((SBPanel)panelModel.getElementAt(i));
            change = true;
        }

        // units and the radio buttons are kept in step by setUnits.
        assert units == (jRadioButtonFeet.isSelected() ? 'F' : 'M');
        // Each property setter returns true when its value changed, and every such result switches
        // change on.
        if (block.getProp().setUnits(units)) change = true;

        // The order check runs on the metre values after conversion, so it holds whichever units
        // are shown.
        if (topDepth > baseDepth) {
            if (block.getWell().getType() == 'W') {
                JOptionPane.showMessageDialog(this, "Top depth is greater than base depth", getTitle(), JOptionPane.WARNING_MESSAGE);
            }
            else {
                JOptionPane.showMessageDialog(this, "Top depth is less than base depth", getTitle(), JOptionPane.WARNING_MESSAGE);
            }
            return;
        }

        // The 0.001 m tolerance absorbs float rounding from the round trip between metres and
        // displayed units, so unchanged fields do not set the flag.
        if (Math.abs(block.getTopDepth()-topDepth) > 0.001 || Math.abs(block.getBaseDepth()-baseDepth) > 0.001) {
            ahdDepthsSet = true;
        }

        // Limits are the converted top and base depths in metres.
        if (block.getProp().setLimits(topDepth, baseDepth)) change = true;

        // a 0 scale means the full depth range
        if (scale == 0) scale = baseDepth - topDepth;

        // With a scale of 0 and depths of 1000 and 1250 m, the scale given to setScale below is
        // 250.
        block.setTopDepth(topDepth);
        block.setBaseDepth(baseDepth);

        if (block.getProp().setScale(scale)) change = true;

        try {
            // The block's units object is looked up from the unit letter; a failure shows its
            // message and keeps the dialog open.
            block.setUnits(DepthUnits.getUnits(units));
        }
        catch (InvalidFieldException ifE) {
            JOptionPane.showMessageDialog(this, ifE.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // change stays false only when the options, panels, units, limits and scale were all
        // unchanged; depth edits alone only set ahdDepthsSet.
        if (change) setOK();
        else dispose();
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Beeps when SB.floatFieldVal returns true for the typed key; the field and DEPTHLEN are
     * passed along.
     */
    private void jTextFieldTopDepthKeyTyped(KeyEvent evt) { // GEN-FIRST:event_jTextFieldTopDepthKeyTyped
        if (SB.floatFieldVal(jTextFieldTopDepth, DEPTHLEN, evt, true)) getToolkit().beep();
    }// GEN-LAST:event_jTextFieldTopDepthKeyTyped

    private void jTextFieldBaseDepthKeyTyped(KeyEvent evt) { // GEN-FIRST:event_jTextFieldBaseDepthKeyTyped
        if (SB.floatFieldVal(jTextFieldBaseDepth, DEPTHLEN, evt, true)) getToolkit().beep();
    }// GEN-LAST:event_jTextFieldBaseDepthKeyTyped

    /**
     * Both unit buttons call the same method, which finds the selected one itself.
     */
    private void jRadioButtonMetresActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jRadioButtonMetresActionPerformed
        setUnits();
    }// GEN-LAST:event_jRadioButtonMetresActionPerformed

    private void jRadioButtonFeetActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jRadioButtonFeetActionPerformed
        setUnits();
    }// GEN-LAST:event_jRadioButtonFeetActionPerformed

    /**
     * Removes every selected panel, not just the first, and records each in removedPanels.
     */
    private void jButtonRemovePanelActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonRemovePanelActionPerformed
        if (jListPanels.getSelectedValue() == null) {
            JOptionPane.showMessageDialog(this, "No panel selected", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // The list allows several panels to be selected at once, so all selected values are taken
        // here.
        Object[] panels = jListPanels.getSelectedValues();
        for (Object o : panels) {
            if (o instanceof SBPanel) {
                SBPanel panel = (SBPanel)o;
                panelModel.removeElement(panel);
                removedPanels.add(panel);
            }
        }

        // updateUI makes the list redraw after the removals.
        jListPanels.updateUI();
    }// GEN-LAST:event_jButtonRemovePanelActionPerformed

    /**
     * Opens the chart options dialog on the shared ChartProperties; the wait cursor covers only
     * the dialog's construction.
     */
    private void jButtonFontsActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonFontsActionPerformed
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        DialogChartFont dialog = new DialogChartFont(this, true, cp, db);
        dialog.setLocationRelativeTo(this);
        setCursor(Cursor.getDefaultCursor());
        dialog.setVisible(true);
        // An OK result counts as a change when this dialog's OK is pressed.
        if (!dialog.isOK()) System.out.println("no changes to chartproperts");
        else optionsChanged = true;
    }// GEN-LAST:event_jButtonFontsActionPerformed

    /**
     * Opens the panel chooser; a confirmed choice is appended to the end of the list, so it lands
     * rightmost in the chart.
     */
    private void jButtonAddPanelActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonAddPanelActionPerformed
        DialogSelectIGDPanel dialog = new DialogSelectIGDPanel(this, true, db, block, "Select panels", wellInterp, chartManager);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (!dialog.isOK()) return;

        // A confirmed chooser may still have no panel, in which case the list is left as it was.
        if (dialog.panel != null) panelModel.addElement(dialog.panel);
    }// GEN-LAST:event_jButtonAddPanelActionPerformed

    private void jButtonMoveUpActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonMoveUpActionPerformed
        // Warns when the selection is not exactly one panel; getSelectedIndex then yields the
        // lowest selected index, or -1 if none is selected.
        getOnePanel(jListPanels.getSelectedIndices().length);
        movePanel(true, jListPanels.getSelectedIndex());
    }// GEN-LAST:event_jButtonMoveUpActionPerformed

    private void jButtonMoveDownActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonMoveDownActionPerformed
        // Same selection check as Move up, moving the other way.
        getOnePanel(jListPanels.getSelectedIndices().length);
        movePanel(false, jListPanels.getSelectedIndex());
    }// GEN-LAST:event_jButtonMoveDownActionPerformed

    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        // Opens the help page section for standard charts.
        FrameRensaza.openHelp("samples_chartstab.html#standardchart");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    /**
     * After confirmation, sets resetPanels and closes without writing anything to the block,
     * leaving the caller to recreate the panels.
     */
    private void jButtonResetActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonResetActionPerformed
        int opt = JOptionPane.showConfirmDialog(this, "Chart will be recreated using available data types with default panel templates.", this.getTitle(), JOptionPane.OK_CANCEL_OPTION);
        if (opt != JOptionPane.OK_OPTION) return;

        resetPanels = true;
        dispose();
    }//GEN-LAST:event_jButtonResetActionPerformed

    /**
     * Converts the text of both depth fields when the selected unit button differs from units,
     * then updates units; a field that cannot be parsed, such as a blank one, is reset to "0.0".
     */
    private void setUnits() {
        if (jRadioButtonFeet.isSelected() && units != 'F') {
            units = 'F';
            try {
                jTextFieldTopDepth.setText(""+SB.floatString(DepthUtils.convFromM(Double.parseDouble(jTextFieldTopDepth.getText()), 'F'), 2));
            }
            catch (Exception e) {
                jTextFieldTopDepth.setText("0.0");
            }

            try {
                jTextFieldBaseDepth.setText(""+SB.floatString(DepthUtils.convFromM(Double.parseDouble(jTextFieldBaseDepth.getText()), 'F'), 2));
            }
            catch (Exception e) {
                jTextFieldBaseDepth.setText("0.0");
            }
        }
        else if (jRadioButtonMetres.isSelected() && units != 'M') {
            units = 'M';
            try {
                // Switching to metres converts the shown feet values back with convToM, mirroring
                // the feet branch above.
                jTextFieldTopDepth.setText(""+SB.floatString(DepthUtils.convToM(Double.parseDouble(jTextFieldTopDepth.getText()), 'F'), 2));
            }
            catch (Exception e) {
                jTextFieldTopDepth.setText("0.0");
            }

            try {
                jTextFieldBaseDepth.setText(""+SB.floatString(DepthUtils.convToM(Double.parseDouble(jTextFieldBaseDepth.getText()), 'F'), 2));
            }
            catch (Exception e) {
                jTextFieldBaseDepth.setText("0.0");
            }
        }
    }

    /**
     * Swaps the panel at index with its neighbour and keeps it selected; for example, moving index
     * 2 up removes it, reinserts it at 1 and selects row 1.
     */
    private void movePanel(boolean up, int index) {
        // nothing selected
        if (index < 0) return;

        // check if moving could give invalid index
        if (index == panelModel.getSize()-1 && !up) {
            JOptionPane.showMessageDialog(this, "Can't move down", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (index == 0 && up) {
            JOptionPane.showMessageDialog(this, "Can't move up", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        Object panel = panelModel.remove(index);
        panelModel.add(up ? index-1 : index+1, panel);
        jListPanels.repaint();
        jListPanels.setSelectedIndex(up ? index-1 : index+1);
    }

    /**
     * Warns "Select a panel" for a count of zero and "Select one panel" for two or more; a count
     * of exactly one shows nothing.
     */
    private void getOnePanel(int len) {
        if (len != 1) JOptionPane.showMessageDialog(this, len > 1 ? "Select one panel" : "Select a panel" , getTitle(), JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Compares the block's panels with the list model element by element and in order using
     * List.equals; a block holding A, B, C against a list of A, C, B counts as different.
     */
    private boolean panelsDiffer() {
        List<Object> current = new LinkedList<>();
        for (SBPanel panel : block.getPanels()) current.add(panel);
        return !current.equals(Arrays.asList(panelModel.toArray()));
    }

// Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup buttonGroupAgeAxis;
    /**
     * Holds the Metres and Feet radio buttons.
     */
    private ButtonGroup buttonGroupUnits;
    private JButton jButtonAddPanel;
    private JButton jButtonCancel;
    private JButton jButtonFonts;
    private JButton jButtonHelp;
    private JButton jButtonMoveDown;
    private JButton jButtonMoveUp;
    private JButton jButtonOK;
    private JButton jButtonRemovePanel;
    private JButton jButtonReset;
    private JComboBox jComboBoxVerticalScale;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JList jListPanels;
    private JPanel jPanel1;
    private JRadioButton jRadioButtonFeet;
    private JRadioButton jRadioButtonMetres;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JTextField jTextFieldBaseDepth;
    private JTextField jTextFieldTopDepth;
// End of variables declaration//GEN-END:variables


}
