/*
 * Offers four side-by-side multi-select lists, loaded from the chart manager and the database:
 * well block templates, scheme block templates, group sets and groups. The caller shows the
 * dialog, checks isOK, then reads the selections through the getters. Block templates come back as
 * an SQL-style string of IDs, and group sets and groups as sets of integer IDs.
 */
package rensaza;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.HashSet;
import java.util.StringJoiner;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ixtenix.core.BlockTemplate;
import ixtenix.core.BlockType;
import ixtenix.core.ChartManager;

import model2_1.SBdb;
import model2_1.TxGroup;
import model2_1.TxGroupSet;

/**
 * Chooses the global (not project) well and scheme block templates, group sets and groups to copy
 * with a database. After OK (isOK) the getters give the IDs chosen.
 */
public class DialogSelectGlobals extends JDialog {

    /**
     * Only OK sets this; Cancel and the window close button leave it false.
     */
    boolean isOK = false;
    private final JList jListWellBlocks = new JList();
    private final JList jListSchemeBlocks = new JList();
    private final JList jListSets = new JList();
    private final JList jListGroups = new JList();

    public DialogSelectGlobals(Dialog parent, SBdb db, ChartManager cm, boolean modal) {
        super(parent, modal);
        setTitle("Select Global Templates, Sets and Groups");
        // One try covers all four loads. A failure leaves the failing list and the ones after it
        // empty, while earlier lists keep their data.
        try {
            jListWellBlocks.setListData(cm.getBlocks(BlockType.WELL, 0, false).toArray());
            jListSchemeBlocks.setListData(cm.getBlocks(BlockType.SCHEME, 0, false).toArray());
            jListSets.setListData(db.getTxGroupSets(0, false).toArray());
            jListGroups.setListData(db.getTxGroups(0, false).toArray());
        } catch (Exception ex) {
            FrameRensaza.showStackError("Error loading global items", ex, db);
        }
        // One row of four columns with 6 pixels between them, so the four lists share the width
        // equally.
        JPanel jPanelLists = new JPanel(new GridLayout(1, 4, 6, 0));
        String[] titles = {"Well blocks", "Scheme blocks", "Group sets", "Groups"};
        // Matched by index with titles: lists[i] gets the border titled titles[i].
        JList[] lists = {jListWellBlocks, jListSchemeBlocks, jListSets, jListGroups};
        for (int i = 0; i < lists.length; i++) {
            JScrollPane scroll = new JScrollPane(lists[i]);
            scroll.setBorder(BorderFactory.createTitledBorder(titles[i]));
            jPanelLists.add(scroll);
        }
        JButton jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(e -> {
            isOK = true;
            dispose();
        });
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(e -> dispose());
        JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        jPanelButtons.add(jButtonOK);
        jPanelButtons.add(jButtonCancel);
        getContentPane().add(jPanelLists, java.awt.BorderLayout.CENTER);
        getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
        // Uses a fixed size instead of pack.
        setSize(800, 400);
    }

    /** An SQL list of the IDs of the blocks selected, e.g. "(3,7)", or null when none is. */
    private static String blockIDs(JList... lists) {
        // The prefix and suffix make an empty joiner "()" of length 2, which is how the check
        // below detects that nothing is selected. For example, well block 3 and scheme block 7
        // give "(3,7)", and no selection gives null.
        StringJoiner ids = new StringJoiner(",", "(", ")");
        for (JList list : lists) {
            for (Object block : list.getSelectedValuesList()) {
                // Every list passed here must hold BlockTemplate objects, or the cast fails.
                ids.add(String.valueOf(((BlockTemplate) block).getID()));
            }
        }
        return ids.length() > 2 ? ids.toString() : null;
    }

    String getSelectedBlockTemplateIDs() {
        // Combines both block lists in one string, well IDs first.
        return blockIDs(jListWellBlocks, jListSchemeBlocks);
    }

    String getSelectedWellBlockIDs() {
        return blockIDs(jListWellBlocks);
    }

    String getSelectedSchemeBlockIDs() {
        return blockIDs(jListSchemeBlocks);
    }

    HashSet<Integer> getSelectedSetHashSet() {
        // Unlike the block getters, these return an empty set, never null, when nothing is
        // selected.
        HashSet<Integer> ids = new HashSet<>();
        for (Object set : jListSets.getSelectedValuesList()) {
            ids.add(((TxGroupSet) set).getID());
        }
        return ids;
    }

    HashSet<Integer> getSelectedGroupHashSet() {
        HashSet<Integer> ids = new HashSet<>();
        for (Object group : jListGroups.getSelectedValuesList()) {
            ids.add(((TxGroup) group).getID());
        }
        return ids;
    }
}
