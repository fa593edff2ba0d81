/*
 * Asks what to do with six kinds of items when a project is deleted: chart, block, panel and
 * correlation templates, taxon groups and group sets. For each kind the user picks between
 * deleting the items and making them global. The constructor builds the widgets with
 * initComponents, then init puts the caller's count in each category's border title and hides
 * categories whose count is zero. The OK handler requires an answer in every visible category,
 * copies the answers into six tri-state Boolean fields and then calls the inherited setOK. Cancel,
 * or closing the window, disposes the dialog without touching those fields.
 */
package rensaza;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;

/**
 * Extends SBDialog: the constructor passes the parent dialog and the modality flag to it, and the
 * OK handler calls its setOK once every visible category has a choice.
 */
public class DialogDeleteProject extends SBDialog {
    /**
     * Tri-state results, one per category: true when Delete was chosen, false when Make global was
     * chosen, and null when that category's button group has no selection. After an accepted OK,
     * null occurs only for hidden categories. All six start as null and stay null if the dialog is
     * cancelled or closed, so code in the same package that reads them must handle null before
     * unboxing.
     */
    Boolean deleteCharts;
    Boolean deleteBlocks;
    Boolean deletePanels;
    Boolean deleteCorr;
    Boolean deleteGroups;
    Boolean deleteSets;

    /**
     * initComponents must run before init, because init sets borders on panels and hides panels
     * that initComponents creates. Calling init first would throw a NullPointerException on
     * jPanelCharts. The six counts only shape labels and visibility and are not stored.
     */
    public DialogDeleteProject(java.awt.Dialog parent, boolean modal, int nGroups, int nSets, int nCharts, int nBlocks, int nPanels, int nCorr) {
        super(parent, modal);
        initComponents();
        init(nGroups, nSets, nCharts, nBlocks, nPanels, nCorr);
    }

    /**
     * Replaces each generated border with one whose title carries the count, hides empty
     * categories and repacks. The title is the count plus a noun, and an s is added only when the
     * count exceeds one. nCharts = 3 gives "3 Chart Templates" and nCharts = 1 gives "1 Chart
     * Template". Only exactly zero hides a panel, so a negative count leaves the panel shown with
     * a singular label.
     */
    private void init(int nGroups, int nSets, int nCharts, int nBlocks, int nPanels, int nCorr) {
        setTitle("Delete Project");
        // Font style 0 is Font.PLAIN at size 11, and the RGB color matches the generated borders.
        // As a result the Taxon Group and Group Set panels, which were generated with a
        // default-styled border, end up styled like the four template panels.
        jPanelCharts.setBorder(BorderFactory.createTitledBorder(null, "" + nCharts + " Chart Template" + (nCharts > 1 ? "s" : ""), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(51, 102, 204))); // NOI18N
        jPanelBlocks.setBorder(BorderFactory.createTitledBorder(null, "" + nBlocks + " Block Template" + (nBlocks > 1 ? "s" : ""), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(51, 102, 204))); // NOI18N
        jPanelPanels.setBorder(BorderFactory.createTitledBorder(null, "" + nPanels + " Panel Template" + (nPanels > 1 ? "s" : ""), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(51, 102, 204))); // NOI18N
        jPanelCorr.setBorder(BorderFactory.createTitledBorder(null, "" + nCorr + " Correlation Template" + (nCorr > 1 ? "s" : ""), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(51, 102, 204))); // NOI18N
        jPanelGroups.setBorder(BorderFactory.createTitledBorder(null, "" + nGroups + " Taxon Group" + (nGroups > 1 ? "s" : ""), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(51, 102, 204))); // NOI18N
        jPanelSets.setBorder(BorderFactory.createTitledBorder(null, "" + nSets + " Group Set" + (nSets > 1 ? "s" : ""), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(51, 102, 204))); // NOI18N

        // A hidden panel is how the OK handler knows to skip validation for that category. Its
        // button group then stays unselected, which leaves the matching result field null.
        if (nCharts == 0) {
            jPanelCharts.setVisible(false);
        }
        if (nBlocks == 0) {
            jPanelBlocks.setVisible(false);
        }
        if (nPanels == 0) {
            jPanelPanels.setVisible(false);
        }
        if (nCorr == 0) {
            jPanelCorr.setVisible(false);
        }
        if (nGroups == 0) {
            jPanelGroups.setVisible(false);
        }
        if (nSets == 0) {
            jPanelSets.setVisible(false);
        }
        // Runs after the hiding so the window shrinks to fit: GroupLayout by default lays out only
        // visible components, so hidden panels take no space. The pack at the end of
        // initComponents had sized the dialog for all six panels.
        pack();
    }

    /**
     * Builds every widget and the layout. Each category gets a ButtonGroup holding a Delete and a
     * Make global radio button, and neither is selected, so getSelection returns null until the
     * user clicks one. The border titles set here carry no counts and are overwritten by init.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroupChart = new javax.swing.ButtonGroup();
        buttonGroupBlock = new javax.swing.ButtonGroup();
        buttonGroupPanel = new javax.swing.ButtonGroup();
        buttonGroupCorr = new javax.swing.ButtonGroup();
        buttonGroupGroups = new javax.swing.ButtonGroup();
        buttonGroupSets = new javax.swing.ButtonGroup();
        jPanelPanels = new javax.swing.JPanel();
        jRadioButtonPanelDel = new javax.swing.JRadioButton();
        jRadioButtonPanelGlob = new javax.swing.JRadioButton();
        jPanelBlocks = new javax.swing.JPanel();
        jRadioButtonBlockDel = new javax.swing.JRadioButton();
        jRadioButtonBlockGlob = new javax.swing.JRadioButton();
        jPanelCharts = new javax.swing.JPanel();
        jRadioButtonChartDel = new javax.swing.JRadioButton();
        jRadioButtonChartGlob = new javax.swing.JRadioButton();
        jButtonCancel = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jPanelCorr = new javax.swing.JPanel();
        jRadioButtonCorrDel = new javax.swing.JRadioButton();
        jRadioButtonCorrGlob = new javax.swing.JRadioButton();
        jPanelGroups = new javax.swing.JPanel();
        jRadioButtonGroupDel = new javax.swing.JRadioButton();
        jRadioButtonGroupGlob = new javax.swing.JRadioButton();
        jPanelSets = new javax.swing.JPanel();
        jRadioButtonSetDel = new javax.swing.JRadioButton();
        jRadioButtonSetGlob = new javax.swing.JRadioButton();

        // Closing the window disposes it the same way Cancel does, so setOK is not called and the
        // result fields keep their null values.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jPanelPanels.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Panel Templates", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(51, 102, 204))); // NOI18N

        // Putting both buttons in buttonGroupPanel makes them mutually exclusive. Once one is
        // clicked, clicking a radio button cannot bring the group back to no selection, so the
        // check in the OK handler can only fail before the first click.
        buttonGroupPanel.add(jRadioButtonPanelDel);
        jRadioButtonPanelDel.setText("Delete");

        buttonGroupPanel.add(jRadioButtonPanelGlob);
        jRadioButtonPanelGlob.setText("Make global");

        javax.swing.GroupLayout jPanelPanelsLayout = new javax.swing.GroupLayout(jPanelPanels);
        jPanelPanels.setLayout(jPanelPanelsLayout);
        // The trailing container gap has a preferred size of 38 and can stretch, which keeps this
        // panel wider than its two radio buttons when the dialog gives it more room.
        jPanelPanelsLayout.setHorizontalGroup(
            jPanelPanelsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPanelsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelPanelsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonPanelDel)
                    .addComponent(jRadioButtonPanelGlob))
                .addContainerGap(38, Short.MAX_VALUE))
        );
        // Top and bottom gaps surround the two buttons, and the bottom gap is the one that
        // stretches, so extra height collects below the buttons.
        jPanelPanelsLayout.setVerticalGroup(
            jPanelPanelsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPanelsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jRadioButtonPanelDel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonPanelGlob)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanelBlocks.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Block Templates", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(51, 102, 204))); // NOI18N

        buttonGroupBlock.add(jRadioButtonBlockDel);
        jRadioButtonBlockDel.setText("Delete");

        buttonGroupBlock.add(jRadioButtonBlockGlob);
        jRadioButtonBlockGlob.setText("Make global");

        javax.swing.GroupLayout jPanelBlocksLayout = new javax.swing.GroupLayout(jPanelBlocks);
        jPanelBlocks.setLayout(jPanelBlocksLayout);
        jPanelBlocksLayout.setHorizontalGroup(
            jPanelBlocksLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelBlocksLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelBlocksLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonBlockDel)
                    .addComponent(jRadioButtonBlockGlob))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelBlocksLayout.setVerticalGroup(
            jPanelBlocksLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelBlocksLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jRadioButtonBlockDel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonBlockGlob)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Uses the same pattern as the other categories: a border, a two-button ButtonGroup and a
        // GroupLayout. The border title is replaced by init.
        jPanelCharts.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Chart Templates", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(51, 102, 204))); // NOI18N

        buttonGroupChart.add(jRadioButtonChartDel);
        jRadioButtonChartDel.setText("Delete");

        buttonGroupChart.add(jRadioButtonChartGlob);
        jRadioButtonChartGlob.setText("Make global");

        javax.swing.GroupLayout jPanelChartsLayout = new javax.swing.GroupLayout(jPanelCharts);
        jPanelCharts.setLayout(jPanelChartsLayout);
        jPanelChartsLayout.setHorizontalGroup(
            jPanelChartsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelChartsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelChartsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonChartDel)
                    .addComponent(jRadioButtonChartGlob))
                .addContainerGap(38, Short.MAX_VALUE))
        );
        // Unlike the Panels and Blocks layouts, the stretchable gap here sits above the buttons
        // and there is no bottom gap. When the panel is taller than needed, its buttons therefore
        // sit at the bottom edge.
        jPanelChartsLayout.setVerticalGroup(
            jPanelChartsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelChartsLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jRadioButtonChartDel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonChartGlob))
        );

        // The listeners only forward to the handler methods below, which hold all of the dialog's
        // behavior.
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jPanelCorr.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Correlation Templates", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(51, 102, 204))); // NOI18N

        buttonGroupCorr.add(jRadioButtonCorrDel);
        jRadioButtonCorrDel.setText("Delete");

        buttonGroupCorr.add(jRadioButtonCorrGlob);
        jRadioButtonCorrGlob.setText("Make global");

        javax.swing.GroupLayout jPanelCorrLayout = new javax.swing.GroupLayout(jPanelCorr);
        jPanelCorr.setLayout(jPanelCorrLayout);
        jPanelCorrLayout.setHorizontalGroup(
            jPanelCorrLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCorrLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelCorrLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonCorrDel)
                    .addComponent(jRadioButtonCorrGlob))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Like the Charts layout, the stretchable gap sits above the buttons, so extra height
        // pushes them to the bottom of the panel.
        jPanelCorrLayout.setVerticalGroup(
            jPanelCorrLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCorrLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jRadioButtonCorrDel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonCorrGlob))
        );

        // Unlike the four template panels, Groups and Sets get a plain titled border here. init
        // replaces it with the styled border carrying the count.
        jPanelGroups.setBorder(javax.swing.BorderFactory.createTitledBorder("Taxon Groups"));

        buttonGroupGroups.add(jRadioButtonGroupDel);
        jRadioButtonGroupDel.setText("Delete");

        buttonGroupGroups.add(jRadioButtonGroupGlob);
        jRadioButtonGroupGlob.setText("Make global");

        javax.swing.GroupLayout jPanelGroupsLayout = new javax.swing.GroupLayout(jPanelGroups);
        jPanelGroups.setLayout(jPanelGroupsLayout);
        // Same two-row arrangement as the other categories: Delete above Make global, both aligned
        // to the leading edge.
        jPanelGroupsLayout.setHorizontalGroup(
            jPanelGroupsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelGroupsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelGroupsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonGroupDel)
                    .addComponent(jRadioButtonGroupGlob))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelGroupsLayout.setVerticalGroup(
            jPanelGroupsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelGroupsLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jRadioButtonGroupDel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonGroupGlob))
        );

        jPanelSets.setBorder(javax.swing.BorderFactory.createTitledBorder("Group Sets"));

        buttonGroupSets.add(jRadioButtonSetDel);
        jRadioButtonSetDel.setText("Delete");

        buttonGroupSets.add(jRadioButtonSetGlob);
        jRadioButtonSetGlob.setText("Make global");

        javax.swing.GroupLayout jPanelSetsLayout = new javax.swing.GroupLayout(jPanelSets);
        jPanelSets.setLayout(jPanelSetsLayout);
        jPanelSetsLayout.setHorizontalGroup(
            jPanelSetsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelSetsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelSetsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonSetDel)
                    .addComponent(jRadioButtonSetGlob))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelSetsLayout.setVerticalGroup(
            jPanelSetsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelSetsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jRadioButtonSetDel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonSetGlob)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The content pane stacks the six category panels and the button row. The layout is the
        // same for every dialog, and init only changes which panels are visible.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The inner parallel group is created non-resizable, so it takes its preferred width: the
        // widest preferred width among the panels and the button row. Each panel has a maximum of
        // Short.MAX_VALUE, so all of them stretch to that shared width. The outer container gaps
        // absorb any extra window width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jPanelCharts, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelPanels, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelBlocks, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel))
                    .addComponent(jPanelCorr, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelGroups, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelSets, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // OK and Cancel are linked horizontally, so both take the wider button's preferred width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});

        // From top to bottom: Taxon Groups, Group Sets, a gap that can stretch, then Chart, Block,
        // Panel and Correlation templates, then OK and Cancel aligned on their text baseline. The
        // Block and Panel panels have their preferred height fixed at 81 rather than computed from
        // their contents.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanelGroups, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelSets, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jPanelCharts, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelBlocks, javax.swing.GroupLayout.PREFERRED_SIZE, 81, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelPanels, javax.swing.GroupLayout.PREFERRED_SIZE, 81, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelCorr, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOK))
                .addContainerGap())
        );

        // Sizes the dialog with all six panels present. init later hides some panels and packs
        // again.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Disposes without assigning the result fields, so all six remain null, and setOK is not
     * called.
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Checks the categories in a fixed order: charts, blocks, panels, correlation, groups, sets.
     * It reports only the first visible category without a choice and returns, so the dialog stays
     * open and the user must click OK again to learn of the next missing one. Hidden categories
     * are skipped entirely.
     */
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        if (jPanelCharts.isVisible() && (buttonGroupChart.getSelection() == null)) {
            JOptionPane.showMessageDialog(this, "Select an option for charts", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (jPanelBlocks.isVisible() && (buttonGroupBlock.getSelection() == null)) {
            JOptionPane.showMessageDialog(this, "Select an option for block templates", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (jPanelPanels.isVisible() && (buttonGroupPanel.getSelection() == null)) {
            JOptionPane.showMessageDialog(this, "Select an option for panel templates", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (jPanelCorr.isVisible() && (buttonGroupCorr.getSelection() == null)) {
            JOptionPane.showMessageDialog(this, "Select an option for correlation templates", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (jPanelGroups.isVisible() && (buttonGroupGroups.getSelection() == null)) {
            JOptionPane.showMessageDialog(this, "Select an option for taxon groups", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (jPanelSets.isVisible() && (buttonGroupSets.getSelection() == null)) {
            JOptionPane.showMessageDialog(this, "Select an option for group sets", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Each field becomes true when Delete is selected, false when Make global is selected, and
        // null when the group has no selection. After the checks above, a null can come only from
        // a hidden panel. For example, counts of 0 charts and 2 blocks with Make global clicked
        // for blocks give deleteCharts = null and deleteBlocks = false.
        deleteCharts = buttonGroupChart.getSelection() != null ? jRadioButtonChartDel.isSelected() : null;
        deleteBlocks = buttonGroupBlock.getSelection() != null ? jRadioButtonBlockDel.isSelected() : null;
        deletePanels = buttonGroupPanel.getSelection() != null ? jRadioButtonPanelDel.isSelected() : null;
        deleteCorr = buttonGroupCorr.getSelection() != null ? jRadioButtonCorrDel.isSelected() : null;
        deleteGroups = buttonGroupGroups.getSelection() != null ? jRadioButtonGroupDel.isSelected() : null;
        deleteSets = buttonGroupSets.getSelection() != null ? jRadioButtonSetDel.isSelected() : null;
        // Reached only after every visible category has an answer and all six result fields have
        // been assigned, so they are already set when setOK runs.
        setOK();
    }//GEN-LAST:event_jButtonOKActionPerformed
    // <editor-fold defaultstate="collapsed" desc="Variables">
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupBlock;
    /**
     * One ButtonGroup per category. Whether the group has a selection, not the visibility of its
     * buttons, decides whether the matching result field is null.
     */
    private javax.swing.ButtonGroup buttonGroupChart;
    private javax.swing.ButtonGroup buttonGroupCorr;
    private javax.swing.ButtonGroup buttonGroupGroups;
    private javax.swing.ButtonGroup buttonGroupPanel;
    private javax.swing.ButtonGroup buttonGroupSets;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    /**
     * Category panels. Their visibility, set in init from the counts, decides which categories the
     * OK handler requires an answer for.
     */
    private javax.swing.JPanel jPanelBlocks;
    private javax.swing.JPanel jPanelCharts;
    private javax.swing.JPanel jPanelCorr;
    private javax.swing.JPanel jPanelGroups;
    private javax.swing.JPanel jPanelPanels;
    private javax.swing.JPanel jPanelSets;
    /**
     * Only the Del button of each pair is read when the results are stored. A Make global choice
     * is inferred from the group having a selection while Del is unselected.
     */
    private javax.swing.JRadioButton jRadioButtonBlockDel;
    private javax.swing.JRadioButton jRadioButtonBlockGlob;
    private javax.swing.JRadioButton jRadioButtonChartDel;
    private javax.swing.JRadioButton jRadioButtonChartGlob;
    private javax.swing.JRadioButton jRadioButtonCorrDel;
    private javax.swing.JRadioButton jRadioButtonCorrGlob;
    private javax.swing.JRadioButton jRadioButtonGroupDel;
    private javax.swing.JRadioButton jRadioButtonGroupGlob;
    private javax.swing.JRadioButton jRadioButtonPanelDel;
    private javax.swing.JRadioButton jRadioButtonPanelGlob;
    private javax.swing.JRadioButton jRadioButtonSetDel;
    private javax.swing.JRadioButton jRadioButtonSetGlob;
    // End of variables declaration//GEN-END:variables
    // </editor-fold>
}
