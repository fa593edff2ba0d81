/*
 * Lets the user choose the source for a block import onto a chart: one or more wells, a project,
 * or, for well blocks, the unassigned template option. init decides which rows show from the
 * BlockType. When a chart project is given, init fixes the project and limits well picking to that
 * project's wells. The well and project buttons open selection dialogs and store their results in
 * wells and project, and picking a radio button with nothing chosen yet opens the matching
 * chooser. OK checks the selection, clears whichever field was not chosen and calls setOK, after
 * which getObject and getOrder give the result.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import ixtenix.core.BlockType;
import ixtenix.core.WellBlockOrder;

import model2_1.Project;
import model2_1.SBdb;
import model2_1.Well;

import util.SBException;
import util.exception.StackError;

/**
 * Select wells or a project for a block import to a chart
 */
public class DialogChartBlockImport extends SBDialog {

    private final SBdb sbdb;
    /**
     * Project the chart belongs to, or null. When set, it is also the preset project and the only
     * source of the well list.
     */
    private final Project chartProject;
    /**
     * Passed to the well choosers to allow picking more than one well. It is always false with the
     * JDialog constructor.
     */
    private final boolean multiWell;
    /**
     * Chosen wells, kept null rather than empty, so a null test alone means no wells are chosen.
     */
    private List<Well> wells;
    /**
     * Chosen project, preset to chartProject when one is given.
     */
    private Project project;

    /**
     * Static, so one value is shared by every instance of the dialog.
     */
    private static WellBlockOrder lastOrder;

    /**
     * For use from a frame, with a chart project and the multi-well option.
     */
    public DialogChartBlockImport(Frame parent, boolean modal, SBdb sbdb, BlockType type, Project chartProject, boolean multiWell) {
        super(parent, modal);
        this.sbdb = sbdb;
        this.chartProject = chartProject;
        this.multiWell = multiWell;
        initComponents();
        init(type);
    }

    /**
     * For use from another dialog, with no chart project and single-well picking.
     */
    public DialogChartBlockImport(JDialog parent, boolean modal, SBdb sbdb, BlockType type) {
        super(parent, modal);
        this.sbdb = sbdb;
        chartProject = null;
        multiWell = false;
        initComponents();
        init(type);
    }

    /**
     * WELL shows every option. PROJECT hides the well row and preselects Project. Any other type
     * keeps the well and project rows but hides Unassigned and the order controls. The order combo
     * is filled in every case, so getOrder returns a value even when the combo is hidden.
     */
    private void init(BlockType type) {
        setTitle("Select block import option");
        if (type == BlockType.PROJECT) {
            jRadioButtonWell.setVisible(false);
            jTextFieldWell.setVisible(false);
            jButtonWell.setVisible(false);
            jRadioButtonProject.setSelected(true);
        }
        if (type != BlockType.WELL) {
            jRadioButtonUnassigned.setVisible(false);
            jSeparator2.setVisible(false);
            jComboBoxOrder.setVisible(false);
            jLabelOrder.setVisible(false);
        }
        // With a chart project, the project cannot be changed and already counts as chosen, so OK
        // with the Project option passes at once.
        if (chartProject != null) {
            jButtonProject.setEnabled(false);
            jTextFieldProject.setText(chartProject.toString());
            project = chartProject;
        }
        for (WellBlockOrder order : WellBlockOrder.values()) {
            jComboBoxOrder.addItem(order);
        }
        // Falls back to ALPHA when no earlier order is held.
        if (lastOrder != null) {
            jComboBoxOrder.setSelectedItem(lastOrder);
        } else {
            jComboBoxOrder.setSelectedItem(WellBlockOrder.ALPHA);
        }
        // Packs again because the steps above may have hidden components, and the dialog can then
        // shrink to fit.
        pack(); 
    }
        
    @SuppressWarnings("unchecked")
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        jRadioButtonWell = new JRadioButton();
        jRadioButtonProject = new JRadioButton();
        jTextFieldProject = new JTextField();
        jButtonProject = new JButton();
        jRadioButtonUnassigned = new JRadioButton();
        jTextFieldWell = new JTextField();
        jButtonWell = new JButton();
        jButtonCancel = new JButton();
        jButtonHelp = new JButton();
        jButtonOK = new JButton();
        jSeparator1 = new JSeparator();
        jLabelOrder = new JLabel();
        jComboBoxOrder = new JComboBox<>();
        jSeparator2 = new JSeparator();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        buttonGroup1.add(jRadioButtonWell);
        jRadioButtonWell.setText("Well(s):");
        jRadioButtonWell.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonWellActionPerformed(evt);
            }
        });

        buttonGroup1.add(jRadioButtonProject);
        jRadioButtonProject.setText("Project:");
        jRadioButtonProject.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonProjectActionPerformed(evt);
            }
        });

        jTextFieldProject.setEditable(false);

        jButtonProject.setText("...");
        // Asks look-and-feels that honour this client property to draw a smaller button.
        jButtonProject.putClientProperty("JComponent.sizeVariant", "small");
        jButtonProject.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonProjectActionPerformed(evt);
            }
        });

        buttonGroup1.add(jRadioButtonUnassigned);
        jRadioButtonUnassigned.setText("Unassigned (template)");

        jTextFieldWell.setEditable(false);

        jButtonWell.setText("...");
        jButtonWell.putClientProperty("JComponent.sizeVariant", "small");
        jButtonWell.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonWellActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jLabelOrder.setText("Order:");

        // Rows run from the top: well, project, Unassigned, a separator, order, another separator,
        // then OK, Help and Cancel on the right. The linkSize call below gives those three buttons
        // one width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jSeparator2)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonHelp)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel))
                    .addComponent(jSeparator1)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelOrder)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxOrder, 0, -1, Short.MAX_VALUE))
                    .addComponent(jRadioButtonUnassigned)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jRadioButtonWell)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextFieldWell))
                            .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addComponent(jRadioButtonProject)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextFieldProject, GroupLayout.PREFERRED_SIZE, 197, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jButtonProject, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jButtonWell, GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE))))
                .addContainerGap())
        );

        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonCancel, jButtonHelp, jButtonOK});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(17, 17, 17)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldWell, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jRadioButtonWell)
                    .addComponent(jButtonWell))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonProject)
                    .addComponent(jTextFieldProject, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonProject))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonUnassigned, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelOrder)
                    .addComponent(jComboBoxOrder, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonHelp)
                    .addComponent(jButtonOK))
                .addContainerGap())
        );

        pack();
    }

    /**
     * Picks wells from the whole database when no chart project is set, otherwise only from that
     * project's wells.
     */
    private void jButtonWellActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonWellActionPerformed
        if (chartProject == null) {
            // The chooser is modal, so setVisible blocks until it closes. A null selection after a
            // cancel leaves any earlier choice in wells untouched.
            DialogSelectWell dialog = new DialogSelectWell(this, true, sbdb, multiWell, null);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null) {
                wells = new ArrayList<>();
                wells.addAll(dialog.selection);
            }
        } else {
            List<Well> pWells = new LinkedList<>();
            // On a read error the message is shown and the wells read so far are still offered. If
            // none were read, the empty-project warning below follows.
            try {
                Iterator<Well> it = sbdb.getWellIterator(chartProject.getID());
                while (it.hasNext()) {
                    pWells.add(it.next());
                }
            } catch (SQLException sql) {
                FrameRensaza.showStackError("SQL Error", sql, sbdb);
            } catch (SBException sbe) {
                StackError.showStackError("Error", sbe);
            }
            if (pWells.isEmpty()) {
                JOptionPane.showMessageDialog(this, "Project '" + chartProject.getName() + "' has no wells",
                        getTitle(), JOptionPane.WARNING_MESSAGE);
                wells = null;
                return;
            }
            // DialogList reports a multi-row pick in selected and a single pick in selection.
            // wells starts empty, so choosing nothing becomes null at the check below.
            DialogList dialog = new DialogList(this, true, "Select Well From " + chartProject.getName(), sbdb, pWells, true, multiWell);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            wells = new ArrayList<>();
            if (dialog.selected != null) {
                for (Object o : dialog.selected) {
                    wells.add((Well) o);
                }
            } else if (dialog.selection != null) {
                wells.add((Well) dialog.selection);
            } 
        }
        // Turns an empty pick into null so OK only has to test for null. A non-empty pick selects
        // the Well option and shows the list's text in the field; for example, two wells appear as
        // their bracketed list string.
        if (wells == null || wells.isEmpty()) {
            wells = null;
        } else {
            jRadioButtonWell.setSelected(true);
            jTextFieldWell.setText(wells.toString());
        }
    }//GEN-LAST:event_jButtonWellActionPerformed

    /**
     * Cancelling the chooser keeps the current project. The chooser's constructor can throw as
     * well, so the try covers the whole block.
     */
    private void jButtonProjectActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonProjectActionPerformed
        try {
            DialogSelectProject dialog = new DialogSelectProject(this, true, sbdb);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null) {
                project = dialog.selection;
                jRadioButtonProject.setSelected(true);
                jTextFieldProject.setText(project.toString());
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
    }//GEN-LAST:event_jButtonProjectActionPerformed

    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * For the Well option only wells is kept, and for the Project option only project. Both are
     * cleared for Unassigned, so getObject returns a list, a project or null to match the choice.
     * A missing choice shows a warning and keeps the dialog open.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        if (buttonGroup1.getSelection() == null) {
            JOptionPane.showMessageDialog(this, "Make a selection", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        } else if (jRadioButtonWell.isSelected()) {
            if (wells == null) {
                JOptionPane.showMessageDialog(this, "Select a well", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            project = null;
        } else if (jRadioButtonProject.isSelected()) {
            if (project == null) {
                JOptionPane.showMessageDialog(this, "Select a project", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            wells = null;
        } else {
            project = null;
            wells = null;
        }
        setOK();
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Opens the project chooser when Project is picked and no project is held yet. With a chart
     * project the project is preset, so the chooser never opens from here. Passing a null event
     * works because the handler does not read it.
     */
    private void jRadioButtonProjectActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonProjectActionPerformed
        if (chartProject == null && project == null && jRadioButtonProject.isSelected()) {
            jButtonProjectActionPerformed(null);
        }
       
    }//GEN-LAST:event_jRadioButtonProjectActionPerformed

    /**
     * Opens the well chooser when Well is picked and no wells are held, passing a null event as
     * the project handler does.
     */
    private void jRadioButtonWellActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonWellActionPerformed
        if (wells == null && jRadioButtonWell.isSelected()) {
            jButtonWellActionPerformed(null);
        }
    }//GEN-LAST:event_jRadioButtonWellActionPerformed

    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        FrameRensaza.openHelp("charts_charts.html#blockimport");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    /**
     * Checks wells first. After OK at most one of wells and project is non-null, so the order only
     * matters if this is called before OK. The result is a List of Well, a Project, or null for
     * the Unassigned option or an unconfirmed dialog.
     */
    public Object getObject() {
        if (wells != null) {
            return wells;
        } else if (project != null) {
            return project;
        } else {
            return null;
        }
    }
    /**
     * The cast holds because init fills the combo only with WellBlockOrder values.
     */
    WellBlockOrder getOrder() {
        return (WellBlockOrder) (jComboBoxOrder.getSelectedItem());
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup buttonGroup1;
    private JButton jButtonCancel;
    private JButton jButtonHelp;
    private JButton jButtonOK;
    private JButton jButtonProject;
    private JButton jButtonWell;
    private JComboBox jComboBoxOrder;
    private JLabel jLabelOrder;
    private JRadioButton jRadioButtonProject;
    private JRadioButton jRadioButtonUnassigned;
    private JRadioButton jRadioButtonWell;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JTextField jTextFieldProject;
    private JTextField jTextFieldWell;
    // End of variables declaration//GEN-END:variables
}
