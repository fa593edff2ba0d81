/*
 * Lets the user choose data types from a grid of check boxes, one for each index of
 * SBdb.dTypeNames from 1 upward. Each box starts ticked if the given set contains its index. All
 * and None set every box at once. OK collects the ticked indices into newDTypes and calls setOK,
 * while Cancel only disposes.
 */
package rensaza;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import model2_1.SBdb;

/**
 * Chooses the organiser's data types: one check box per type of SBdb.dTypeNames after the well
 * header, ticked for the types given. After OK, newDTypes holds the ticked types.
 */
public class DialogDataTypes extends SBDialog {

    /**
     * Only OK fills this set, so after Cancel it is still empty.
     */
    Set<Integer> newDTypes = new HashSet<>();
    /**
     * Has the same length as dTypeNames, so a type's index is also its box's index; slot 0 stays
     * null.
     */
    private final JCheckBox[] checkBoxes = new JCheckBox[SBdb.dTypeNames.length];

    public DialogDataTypes(Frame parent, boolean modal, Set<Integer> dataTypes) {
        super(parent, modal);
        setTitle("Data Types");
        // Zero rows and three columns make the grid fill row by row, three boxes per row, with as
        // many rows as the types need.
        JPanel jPanelTypes = new JPanel(new GridLayout(0, 3, 8, 2));
        jPanelTypes.setBorder(BorderFactory.createTitledBorder("Data types to load"));
        for (int i = 1; i < checkBoxes.length; i++) {
            // The loop index is autoboxed to Integer for the contains check against the given set.
            checkBoxes[i] = new JCheckBox(SBdb.dTypeNames[i], dataTypes.contains(i));
            jPanelTypes.add(checkBoxes[i]);
        }
        JButton jButtonAll = new JButton("All");
        jButtonAll.addActionListener(e -> setAll(true));
        JButton jButtonNone = new JButton("None");
        jButtonNone.addActionListener(e -> setAll(false));
        JButton jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(e -> {
            for (int i = 1; i < checkBoxes.length; i++) {
                if (checkBoxes[i].isSelected()) {
                    newDTypes.add(i);
                }
            }
            setOK();
        });
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(e -> dispose());
        getRootPane().setDefaultButton(jButtonOK);
        JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        jPanelButtons.add(jButtonAll);
        jPanelButtons.add(jButtonNone);
        jPanelButtons.add(jButtonOK);
        jPanelButtons.add(jButtonCancel);
        getContentPane().add(jPanelTypes, BorderLayout.CENTER);
        getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
        pack();
    }

    /**
     * Starts at 1, because slot 0 holds no box.
     */
    private void setAll(boolean selected) {
        for (int i = 1; i < checkBoxes.length; i++) {
            checkBoxes[i].setSelected(selected);
        }
    }
}
