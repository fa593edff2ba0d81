/*
 * Lets the user edit one stratigraphic unit held in an IGDUnit.Builder: its name, abbreviation,
 * comments, colour, hierarchy level, and its youngest and oldest age limits, each with an optional
 * reference unit. A caller constructs the dialog, calls setup with the scheme, the type that
 * decides the listed levels, the builder and the other builders, then shows it. After OK, the
 * caller calls getBuilder, which writes the controls back into that same builder. The dialog
 * registers itself with both limit panels as the source of the selected level, and changing the
 * level clears reference units whose level number is not lower.
 */
package rensaza.igdunits;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;

import rensaza.SBDialog;
import rensaza.uiutil.ColourChooser;
import rensaza.userconnect.SbugsSession;

import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnit;
import model2_1.IGDUnitBase;

import util.SB;

public class DialogIGDUnitBuilder extends SBDialog implements ISelectedHierProvider {

    /**
     * Backing model of the type combo, filled by setHierCombo; index i holds level i+1.
     */
    private final DefaultComboBoxModel modelHier = new DefaultComboBoxModel();
    private IGDScheme scheme;
    /**
     * The builder passed to setup; getBuilder edits and returns this same object, and creates a
     * new one only while it is still null.
     */
    private IGDUnit.Builder builder;
    /**
     * Candidate units passed to both limit panels; checkRefUnitHierValue never clears a reference
     * unit that is not in this list.
     */
    private List<IGDUnitBase.Builder> otherBuilders;

    /**
     * Creates new form DialogIGDUnitBuilder
     */
    public DialogIGDUnitBuilder(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        this.setTitle("Edit Stratigraphic Unit");
        // Pressing Enter triggers OK, so its validation runs.
        this.getRootPane().setDefaultButton(jButtonOk);
        this.panelIGDBuilderLimitOldest.setLimitName("Oldest");
        GroupLayout gl = (GroupLayout) getContentPane().getLayout();
        gl.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{jButtonOk, jButtonCancel});

        // Gives the oldest panel's first label and the name, type and colour labels the width of
        // the youngest panel's first label, so their fields line up.
        int width = this.panelIGDBuilderLimitYoungest.getFirstLabel().getPreferredSize().width;
        panelIGDBuilderLimitOldest.getFirstLabel().setMinimumSize(new Dimension(width, 
                panelIGDBuilderLimitOldest.getFirstLabel().getPreferredSize().height));
        jLabelName.setMinimumSize(new Dimension(width, 
                panelIGDBuilderLimitOldest.getFirstLabel().getPreferredSize().height));
        jLabelType.setMinimumSize(new Dimension(width, 
                panelIGDBuilderLimitOldest.getFirstLabel().getPreferredSize().height));
        jLabelColour.setMinimumSize(new Dimension(width, 
                panelIGDBuilderLimitOldest.getFirstLabel().getPreferredSize().height)
                );

        // Any change of selection, including one made in code, re-checks the reference units on
        // both panels.
        jComboBoxType.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                selectedTypeChanged();
            }
        });
    }

    /**
     * Must be called before the dialog is shown, with a non-null builder. otherBuilders is stored
     * first because filling and selecting the type combo can fire the listener, and its check
     * reads that list. The combo is filled before populateControls selects the builder's level in
     * it.
     */
    public void setup(IGDScheme scheme, int igdType, IGDUnit.Builder builder, List<IGDUnitBase.Builder> otherBuilders) {
        this.scheme = scheme;
        this.otherBuilders = otherBuilders;
        this.panelIGDBuilderLimitOldest.setSelectedHierProvider(this);
        this.panelIGDBuilderLimitYoungest.setSelectedHierProvider(this);
        setHierCombo(igdType);
        populateControls(builder, otherBuilders);
    }

    private void populateControls(IGDUnit.Builder builder, List<IGDUnitBase.Builder> otherBuilders) {
        this.jTextFieldName.setText(builder.getName());
        // Levels are 1-based and the combo is 0-based, so level 2 selects index 1.
        this.jComboBoxType.setSelectedIndex(builder.getHier() - 1);
        this.builder = builder;
        this.jTextFieldAbbreviation.setText(builder.getAbr());
        this.jTextFieldComments.setText(builder.getComments());
        this.colourChooser1.setColour(builder.getColour());
        
        // true pairs with the youngest limit and u_age_ref, and false with the oldest limit and
        // l_age_ref; getBuilder writes them back in the same pairing.
        panelIGDBuilderLimitYoungest.setup(this.scheme, builder, otherBuilders, 
                builder.getigdAge(true), builder.u_age_ref);
        panelIGDBuilderLimitOldest.setup(this.scheme, builder, otherBuilders, 
                builder.getigdAge(false), builder.l_age_ref);
        
    }

    /**
     * Lists levels 1 to nHier for the given type. It clears earlier entries first, so a repeated
     * setup does not add duplicates.
     */
    private void setHierCombo(int igdType) {
        modelHier.removeAllElements();
        int nHier = IGDIntervalZone.getNHier(igdType, true);
        for (int hier = 1; hier <= nHier; hier++) {
            modelHier.addElement(IGDIntervalZone.getHierName(igdType, hier));
        }
    }

    public void selectedTypeChanged() {
        checkRefUnitHierValue(panelIGDBuilderLimitOldest);
        checkRefUnitHierValue(panelIGDBuilderLimitYoungest);
    }

    /**
     * A reference unit must have a lower level number than the unit being edited. For example,
     * with level 2 selected, a reference unit at level 2 or 3 is cleared and one at level 1 is
     * kept. Only IGDUnit.Builder entries found in otherBuilders are checked.
     */
    public void checkRefUnitHierValue(PanelIGDBuilderLimit panel) {
        
        if (panel.getRefUnit() != null && this.otherBuilders.contains(panel.getRefUnit())) {
            if (panel.getRefUnit() instanceof IGDUnit.Builder) {
                IGDUnit.Builder b = (IGDUnit.Builder) panel.getRefUnit();
                if (this.getSelectedHier() <= b.getHier()) {
                    panel.clearRefUnit();
                }
            }
        }
    }

    /**
     * Copies every control into the builder without validating, so the OK handler's checks are the
     * only ones made. Ages and reference units come from the limit panels, and the level comes
     * from getSelectedHier.
     */
    public IGDUnit.Builder getBuilder() {
        IGDUnit.Builder newBuilder;
        if (this.builder == null) {
            newBuilder = new IGDUnit.Builder(SbugsSession.getDb());
        } else {
            newBuilder = builder;
        }

        newBuilder.name(this.jTextFieldName.getText());
        newBuilder.abr(this.jTextFieldAbbreviation.getText());
        newBuilder.comments(jTextFieldComments.getText());
        newBuilder.colour(colourChooser1.getColour());

        newBuilder.age(true, this.panelIGDBuilderLimitYoungest.getIGDAge());
        newBuilder.age(false, this.panelIGDBuilderLimitOldest.getIGDAge());
        
        newBuilder.u_age_ref = this.panelIGDBuilderLimitYoungest.getRefUnit();
        newBuilder.l_age_ref =  this.panelIGDBuilderLimitOldest.getRefUnit();
        
        newBuilder.hier(getSelectedHier());

        return newBuilder;
    }

    @Override
    public int getSelectedHier() {
        // Converts the 0-based combo index back to a 1-based level; with nothing selected the
        // index is -1, which gives 0.
        return jComboBoxType.getSelectedIndex() + 1;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jLabelType = new javax.swing.JLabel();
        jComboBoxType = new javax.swing.JComboBox<String>();
        jLabelName = new javax.swing.JLabel();
        jTextFieldName = new javax.swing.JTextField();
        panelIGDBuilderLimitYoungest = new rensaza.igdunits.PanelIGDBuilderLimit();
        panelIGDBuilderLimitOldest = new rensaza.igdunits.PanelIGDBuilderLimit();
        jLabel1 = new javax.swing.JLabel();
        jTextFieldAbbreviation = new javax.swing.JTextField();
        jLabelColour = new javax.swing.JLabel();
        colourChooser1 = new rensaza.uiutil.ColourChooser();
        jButtonCancel = new javax.swing.JButton();
        jButtonOk = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        jTextFieldComments = new javax.swing.JTextField();

        // Closing the window disposes of it without calling setIsOK, whereas OK and Cancel only
        // hide it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(470, 240));

        jLabelType.setText("Type");

        // Uses the shared modelHier, so setHierCombo fills this combo.
        jComboBoxType.setModel(modelHier);

        jLabelName.setText("Name");

        jLabel1.setText("Abbreviation");

        jLabelColour.setText("Colour");

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOk.setText("OK");
        jButtonOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });

        jLabel2.setText("Comments");

        // Sends each typed key to jTextFieldCommentsKeyTyped for the length check.
        jTextFieldComments.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldCommentsKeyTyped(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(panelIGDBuilderLimitYoungest, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addComponent(panelIGDBuilderLimitOldest, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelType)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxType, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelName)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldName, javax.swing.GroupLayout.PREFERRED_SIZE, 194, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldAbbreviation, javax.swing.GroupLayout.DEFAULT_SIZE, 156, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOk)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelColour)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(colourChooser1, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldComments)))
                .addContainerGap())
        );

        // Gives the Comments and Colour labels the same width, so their fields start at the same
        // point.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jLabel2, jLabelColour});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelType)
                    .addComponent(jComboBoxType, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelName)
                    .addComponent(jTextFieldName, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1)
                    .addComponent(jTextFieldAbbreviation, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelIGDBuilderLimitYoungest, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelIGDBuilderLimitOldest, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelColour)
                    .addComponent(colourChooser1, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jTextFieldComments, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOk))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>                        

    /**
     * Hides the dialog rather than disposing of it, so the caller regains control with the OK flag
     * false.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        setIsOK(false);
        setVisible(false);
    }

    /**
     * Collects every error before reporting, so the user sees both problems at once. With any
     * error, the dialog stays open. Otherwise it records OK and hides, leaving the controls for
     * getBuilder to read.
     */
    private void jButtonOkActionPerformed(ActionEvent evt) {
        
        List<String> validationErrors = new ArrayList<>();
        
        if (jTextFieldName.getText().isEmpty()) {
            validationErrors.add("No name specified.");
        }
        // The ages come from the panels' getAge, not from the getIGDAge values that getBuilder
        // stores; equal ages pass.
        if (panelIGDBuilderLimitYoungest.getAge() > panelIGDBuilderLimitOldest.getAge()) {
            validationErrors.add("Yougest age is greater than oldest age.");
        }
        
        if (validationErrors.size() > 0) {
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("Cannot update unit:\n");
            for (String error : validationErrors) {
                errorMessage.append(error).append("\n");
            }
            JOptionPane.showMessageDialog(this, errorMessage.toString(),
                    this.getTitle(), JOptionPane.WARNING_MESSAGE);
        } else {
            setIsOK(true);
            setVisible(false);
        }
    }

    /**
     * Beeps when SB.lenField, given the field, 255 and the key event, returns true.
     */
    private void jTextFieldCommentsKeyTyped(KeyEvent evt) {
        if (SB.lenField(jTextFieldComments, 255, evt)) {
            this.getToolkit().beep();
        }
    }

    // Variables declaration - do not modify                     
    private ColourChooser colourChooser1;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOk;
    private javax.swing.JComboBox<String> jComboBoxType;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabelColour;
    private javax.swing.JLabel jLabelName;
    private javax.swing.JLabel jLabelType;
    private javax.swing.JTextField jTextFieldAbbreviation;
    private javax.swing.JTextField jTextFieldComments;
    private javax.swing.JTextField jTextFieldName;
    private rensaza.igdunits.PanelIGDBuilderLimit panelIGDBuilderLimitOldest;
    private rensaza.igdunits.PanelIGDBuilderLimit panelIGDBuilderLimitYoungest;
    // End of variables declaration                   
}
