/*
 * Shows a group's taxa in a list that load reloads from the database. The frame observes the
 * group, so each change the group reports reloads the list, and the frame stops observing once it
 * is closed. Two TaxonTransferHandlers share the drag-and-drop work: the one on the list handles
 * drags out, and the one on the frame takes drops and reloads after a successful import. The
 * list's popup menu removes the selected taxa after confirmation and commits the change. Where a
 * taxon belongs through its genus, the genus is removed too.
 */
package rensaza;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import model2_1.Genus;
import model2_1.SBdb;
import model2_1.Taxon;
import model2_1.TxGroup;

import util.SBPermissionException;

/**
 * The taxa of one group (those of its genera included). Taxa and genera dropped on the frame are
 * added to the group; dragged from its list to another group's frame taxa are copied, or moved. Selecting the frame
 * selects the group in the groups panel.
 */
public class InternalFrameGroup extends JInternalFrame implements Observer {

    /** The taxonomic database window, owner of the confirmation dialogs of drops. */
    final FrameTaxaDB frameTaxa;
    /**
     * Database that supplies the group's taxa and genera and receives commits and rollbacks.
     */
    private final SBdb sbdb;
    private final TxGroup group;
    /**
     * List entries wrap Taxon objects, as removeSelected relies on.
     */
    private final DefaultListModel<TaxonListMember> model = new DefaultListModel<>();

    public InternalFrameGroup(FrameTaxaDB parent, SBdb sbdb, TxGroup group, final JPanelGroups panelGroups) {
        this.frameTaxa = parent;
        this.sbdb = sbdb;
        this.group = group;
        initComponents();
        jList.setDragEnabled(true);
        // The list's own handler exports the selected taxa when they are dragged out.
        jList.setTransferHandler(new TaxonTransferHandler(sbdb, group));
        // The list accepts no drops itself.
        jList.setDropTarget(null);
        // Drops land on the frame; the list is reloaded once the group has taken them.
        setTransferHandler(new TaxonTransferHandler(sbdb, group) {
            @Override
            public boolean importData(TransferSupport info) {
                boolean imported = super.importData(info);
                // The list is reloaded only when the group actually took the dropped items.
                if (imported) {
                    load();
                }
                return imported;
            }
        });
        // Removed again when the frame is closed; DISPOSE_ON_CLOSE makes the closed event fire.
        group.addObserver(this);
        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameActivated(InternalFrameEvent e) {
                // Bringing the frame to the front keeps the groups panel's selection on this
                // frame's group.
                panelGroups.setSelectedGroup(InternalFrameGroup.this.group);
            }

            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                InternalFrameGroup.this.group.deleteObserver(InternalFrameGroup.this);
            }
        });
        load();
        setVisible(true);
    }

    TxGroup getGroup() {
        return group;
    }

    /** Whether the component is this frame's own list (a drop from it adds nothing). */
    boolean hasList(JComponent component) {
        // Compared by identity with this frame's list.
        return component == jList;
    }

    /** Fills the list with the group's taxa, those of its genera included. */
    private void load() {
        model.clear();
        try {
            List<Taxon> taxa = sbdb.getTxGroupTaxa(group);
            for (Taxon taxon : taxa) {
                model.addElement(new TaxonListMember(taxon));
            }
            // For example, 12 taxa in a group with 2 genera shows "12 taxa (2 genera)"; the genera
            // part is left out when there are none.
            jLabelCount.setText(taxa.size() + " taxa" + (group.getGenSize() > 0 ? " (" + group.getGenSize() + " genera)" : ""));
        } catch (SQLException sql) {
            // After an SQL error the list stays empty, because it was cleared first.
            FrameRensaza.showStackError("SQL Error loading group", sql, sbdb);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        load();
    }

    /**
     * Takes the selected taxa out of the group; a taxon that is in the group through its genus
     * takes the genus, with all its species, out.
     */
    private void removeSelected() {
        List<Taxon> taxa = new ArrayList<>();
        List<Genus> genera = new ArrayList<>();
        // Genera that are members of the group in their own right. A selected species of such a
        // genus takes the whole genus out, and the genus is collected only once however many of
        // its species are selected.
        List<Genus> groupGenera = sbdb.getTxGroupGenera(group);
        for (TaxonListMember member : jList.getSelectedValuesList()) {
            Taxon taxon = (Taxon) member.object;
            taxa.add(taxon);
            if (groupGenera.contains(taxon.getGenus()) && !genera.contains(taxon.getGenus())) {
                genera.add(taxon.getGenus());
            }
        }
        // With nothing selected, nothing is asked or removed.
        if (taxa.isEmpty()) {
            return;
        }
        // The wording depends on the count, for example "the selected taxon" or "3 selected taxa".
        String msg = "Remove " + (taxa.size() == 1 ? "the selected taxon" : taxa.size() + " selected taxa") + " from group "
                + group.getName() + "?";
        for (Genus genus : genera) {
            msg += "\nGenus " + genus + " is removed with all its species.";
        }
        if (JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // Taxa are removed first, then genera, and then the change is committed. The wait
            // cursor is reset in every case, and the list is reloaded afterwards whether or not
            // the removal succeeded.
            group.deleteTaxa(taxa);
            group.deleteGenera(genera);
            sbdb.commit();
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), "Permission Error", JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
        load();
    }

    private void initComponents() {
        jList = new SBList<>(true);
        jList.setModel(model);
        jScrollPane = new JScrollPane(jList);
        jLabelCount = new JLabel(" ");
        jPopupMenu = new JPopupMenu();
        JMenuItem jMenuItemRemove = new JMenuItem("Remove from group");
        jMenuItemRemove.addActionListener(evt -> removeSelected());
        jPopupMenu.add(jMenuItemRemove);
        // Both press and release are checked because platforms differ in which one is the popup
        // trigger.
        jList.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                popup(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                popup(evt);
            }
        });
        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jLabelCount)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addComponent(jLabelCount));
        pack();
    }

    private void popup(MouseEvent evt) {
        if (evt.isPopupTrigger()) {
            int index = jList.locationToIndex(evt.getPoint());
            // Right-clicking an unselected item selects only that item; right-clicking inside the
            // current selection keeps a multiple selection. A value of -1 means the list is empty.
            if (index >= 0 && !jList.isSelectedIndex(index)) {
                jList.setSelectedIndex(index);
            }
            jPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    private SBList<TaxonListMember> jList;
    private JLabel jLabelCount;
    private JPopupMenu jPopupMenu;
    private JScrollPane jScrollPane;
}
