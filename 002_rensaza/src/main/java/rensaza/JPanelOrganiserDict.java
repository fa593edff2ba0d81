/*
 * Shows the workspace as a JTree under a "Workspace" root, with one branch per dictionary kind, or
 * two branches, Charts and Panel templates, when charts is set. initTreeData rebuilds every branch
 * and refresh rebuilds only the branch of one kind, found by its title. Both move themselves onto
 * the event thread through later when called from another thread. A double click or the
 * Match/Preview button passes the selected item to openSelected, which picks the organiser's
 * action by the item's class. The cell renderer colours each item by its match status.
 */
package rensaza;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import ixtenix.core.ChartManager;
import ixtenix.core.ChartTemplate;
import ixtenix.core.PanelTemplate;

import rensaza.userconnect.SbugsExceptionHandler;

import model2_1.AbnScheme;
import model2_1.AgeCurve;
import model2_1.CompositeStandard;
import model2_1.EnvScheme;
import model2_1.Genus;
import model2_1.IGDScheme;
import model2_1.InterpHdr;
import model2_1.LogDef;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Taxon;
import model2_1.TxGroup;
import model2_1.TxGroupSet;
import model2_1.Userdef;

import util.SBException;
import util.status.SbugsStatus;

/**
 * Organiser tab of the workspace's dictionaries (analysts, taxa, events, schemes, groups and the
 * other items matched to the database, coloured by their match status) or, with charts set, of the
 * workspace's chart and panel templates. Match (or a double click) opens the match dialog of the
 * selected item; on the charts tab it previews a chart, and Exclude takes a panel template out of
 * the workspace.
 */
public class JPanelOrganiserDict extends JPanel {

    /** The dictionary kinds: their classes and the titles of their branches. */
    private static final Class<?>[] KINDS = {Userdef.class, Taxon.class, Genus.class, SBEvent.class, AbnScheme.class,
        EnvScheme.class, IGDScheme.class, CompositeStandard.class, TxGroup.class, TxGroupSet.class, LogDef.class,
        AgeCurve.class, InterpHdr.class};
    /**
     * Parallel to KINDS: the title at each index names the branch of the kind at that index, and
     * refresh finds branches by these titles.
     */
    private static final String[] TITLES = {"Analysts", "Taxa", "Independent genera", "Events", "Abundance schemes",
        "Palaeoenvironment schemes", "Interval schemes", "Composite standards", "Taxon groups", "Group sets",
        "Wireline log headers", "Age curves", "Versions"};

    final boolean charts;
    private final FrameOrganiser parent;
    /**
     * The tree model wraps this root, so branches are rebuilt by changing the root's children and
     * then reloading the model.
     */
    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("Workspace");
    private final DefaultTreeModel treeModel = new DefaultTreeModel(root);
    private final JTree jTree = new JTree(treeModel);

    public JPanelOrganiserDict(FrameOrganiser parent, boolean charts) {
        super(new BorderLayout());
        this.parent = parent;
        this.charts = charts;
        jTree.setCellRenderer(new DefaultTreeCellRenderer() {
            // The renderer's default background, kept before any status colour is set, so items
            // without a status go back to it.
            private final Color background = getBackgroundNonSelectionColor();

            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
                    int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                Object item = ((DefaultMutableTreeNode) value).getUserObject();
                // The renderer object is reused for every row, so the colour must be set for each
                // cell; otherwise one item's status colour would carry over to the next.
                setBackgroundNonSelectionColor(item instanceof SbugsStatus ? ((SbugsStatus) item).getStatus() : background);
                return this;
            }
        });
        jTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() > 1) {
                    // Counts of 2 or more all open the item, so a triple click opens it again.
                    openSelected();
                }
            }
        });
        JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton jButtonOpen = new JButton(charts ? "Preview" : "Match");
        jButtonOpen.addActionListener(e -> openSelected());
        jPanelButtons.add(jButtonOpen);
        if (charts) {
            JButton jButtonExclude = new JButton("Exclude panel");
            jButtonExclude.addActionListener(e -> {
                Object item = getSelectedItem();
                // Only panel templates can be excluded; with any other selection the button does
                // nothing.
                if (item instanceof PanelTemplate) {
                    parent.excludePanel(((PanelTemplate) item).getID());
                }
            });
            jPanelButtons.add(jButtonExclude);
        }
        add(new JScrollPane(jTree), BorderLayout.CENTER);
        add(jPanelButtons, BorderLayout.SOUTH);
    }

    private Object getSelectedItem() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) jTree.getLastSelectedPathComponent();
        return node == null ? null : node.getUserObject();
    }

    /** Rebuilds the whole tree from the workspace and its chart manager (on the event thread). */
    void initTreeData(ChartManager wsCM, SBdb ws) throws SQLException, SBException {
        // Called from another thread, it queues itself and returns at once, so its exceptions are
        // then reported by later instead of thrown to the caller.
        if (!SwingUtilities.isEventDispatchThread()) {
            later(() -> initTreeData(wsCM, ws));
            return;
        }
        root.removeAllChildren();
        if (charts) {
            // With no chart manager the charts tree is left with only its root.
            if (wsCM != null) {
                add(root, "Charts", wsCM.getCharts(null));
                add(root, "Panel templates", wsCM.getPanels(null, null, true));
            }
        } else {
            // One branch per kind, in the order of KINDS, each titled from TITLES at the same
            // index.
            for (int i = 0; i < KINDS.length; i++) {
                add(root, TITLES[i], items(KINDS[i], ws));
            }
        }
        treeModel.reload();
        // getRowCount is read on every pass, so rows shown by expanding a branch are reached and
        // expanded too.
        for (int i = 0; i < jTree.getRowCount(); i++) {
            jTree.expandRow(i);
        }
    }

    /** Rebuilds the branch of one kind of dictionary item, or the whole tree for any other type. */
    void refresh(Class<?> dataType, SBdb ws, ChartManager wsCM) throws SQLException, SBException {
        if (!SwingUtilities.isEventDispatchThread()) {
            later(() -> refresh(dataType, ws, wsCM));
            return;
        }
        // On the charts tree, or for a type not in KINDS, the loop finds nothing and the whole
        // tree is rebuilt.
        for (int i = 0; i < KINDS.length && !charts; i++) {
            if (KINDS[i] == dataType) {
                for (int c = 0; c < root.getChildCount(); c++) {
                    DefaultMutableTreeNode branch = (DefaultMutableTreeNode) root.getChildAt(c);
                    // A kind's branch is found by its title; if no branch has it, nothing changes
                    // and the method still returns.
                    if (branch.getUserObject().equals(TITLES[i])) {
                        branch.removeAllChildren();
                        for (Object item : items(KINDS[i], ws)) {
                            branch.add(new DefaultMutableTreeNode(item));
                        }
                        // Only this branch is reloaded, and it is expanded again because reloading
                        // collapses it.
                        treeModel.reload(branch);
                        jTree.expandPath(new javax.swing.tree.TreePath(branch.getPath()));
                    }
                }
                return;
            }
        }
        initTreeData(wsCM, ws);
    }

    private interface TreeUpdate {

        /**
         * Lets later take updates that throw the checked SQLException and SBException, which
         * Runnable cannot.
         */
        void run() throws SQLException, SBException;
    }

    /** Runs a tree update on the event thread when it is asked for from another thread. */
    private void later(TreeUpdate update) {
        SwingUtilities.invokeLater(() -> {
            try {
                update.run();
            } catch (SQLException | SBException | RuntimeException e) {
                SbugsExceptionHandler.showStackError("Error refreshing view", e);
            }
        });
    }

    private static void add(DefaultMutableTreeNode root, String title, Collection<?> items) {
        DefaultMutableTreeNode branch = new DefaultMutableTreeNode(title);
        for (Object item : items) {
            branch.add(new DefaultMutableTreeNode(item));
        }
        root.add(branch);
    }

    private static Collection<?> items(Class<?> kind, SBdb ws) throws SQLException {
        if (kind == Userdef.class) {
            return ws.getUsers();
        } else if (kind == Taxon.class) {
            return ws.getTaxa();
        } else if (kind == Genus.class) {
            return ws.getIndependentGenera();
        } else if (kind == SBEvent.class) {
            return ws.getEvents();
        } else if (kind == AbnScheme.class) {
            return ws.getAbnSchemes();
        } else if (kind == EnvScheme.class) {
            return ws.getEnvSchemes();
        } else if (kind == IGDScheme.class) {
            return ws.getIGDSchemes();
        } else if (kind == CompositeStandard.class) {
            return ws.getCompositeStandards();
        } else if (kind == TxGroup.class) {
            return ws.getTxGroups();
        } else if (kind == TxGroupSet.class) {
            return ws.getTxGroupSets();
        } else if (kind == LogDef.class) {
            return ws.getLogDefs();
        } else if (kind == AgeCurve.class) {
            return ws.getAgeCurves();
        } else if (kind == InterpHdr.class) {
            return ws.getInterps();
        }
        // A class that is not a dictionary kind gives an empty branch rather than an error.
        return Collections.emptyList();
    }

    /** Opens the match dialog of the selected item, or the preview of the selected chart. */
    private void openSelected() {
        Object item = getSelectedItem();
        // ChartTemplate is checked first; a panel template, or a branch title, matches no case and
        // opens nothing.
        if (item instanceof ChartTemplate) {
            parent.previewChart(((ChartTemplate) item).getID());
        } else if (item instanceof Userdef) {
            parent.matchAnalysts();
        } else if (item instanceof Taxon) {
            // Taxa matching takes an action event, so one is made here with this panel as its
            // source.
            parent.matchTaxa(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Match"));
        } else if (item instanceof Genus) {
            parent.matchGenera();
        } else if (item instanceof SBEvent) {
            parent.matchEvents();
        } else if (item instanceof AbnScheme) {
            parent.matchAbnScheme((AbnScheme) item);
        } else if (item instanceof EnvScheme) {
            parent.matchEnvScheme((EnvScheme) item);
        } else if (item instanceof IGDScheme) {
            parent.matchIGDScheme((IGDScheme) item);
        } else if (item instanceof CompositeStandard) {
            parent.matchCmpStd((CompositeStandard) item);
        } else if (item instanceof TxGroup) {
            parent.matchTxGroup((TxGroup) item);
        } else if (item instanceof TxGroupSet) {
            parent.matchTxGroupSet((TxGroupSet) item);
        } else if (item instanceof LogDef) {
            parent.matchLogDefs();
        } else if (item instanceof AgeCurve) {
            parent.matchAgeCurves();
        } else if (item instanceof InterpHdr) {
            parent.matchInterps();
        }
        // Repaints so that status colours changed by matching show at once.
        jTree.repaint();
    }
}
