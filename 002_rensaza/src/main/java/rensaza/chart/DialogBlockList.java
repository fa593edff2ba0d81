/*
 * Swing dialog that lists the blocks of the parent frame's selected chart on the left and shows
 * the selected block's properties in a table on the right. updateBlockList fills the list from the
 * chart, registers the dialog as a listener on each block, sizes the renderer's columns and
 * reselects the chart's selected block; the constructor leaves the list empty until it is called.
 * The list selection listener pushes the chosen block back to the chart and swaps the table model,
 * so the toolbar's move buttons act on that block through the chart. Remove, move and close keep
 * block listeners and the list model in step with the chart.
 */
package rensaza.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.listener.ChartEvent;
import ixtenix.listener.ChartNodeListener;

import rensaza.FrameChart;
import rensaza.SBDialog;
import rensaza.chart.properties.BlockPropertiesTableModel;
import rensaza.chart.properties.PropertiesTable;
import rensaza.userconnect.SbugsSession;

public class DialogBlockList extends SBDialog implements ChartNodeListener {

    /**
     * MIN_NAME_WIDTH is the floor for the name and caption columns; MAX_NAME_WIDTH caps every
     * column, the target column included, in calcMaxStringWidth.
     */
    private static final int MIN_NAME_WIDTH = 80;
    private static final int MAX_NAME_WIDTH = 450;
    private static final int NAME_WIDTH_PADDING = 50;
    private static final int TARGET_WIDTH_PADDING = 20;
    private static final int CAPTION_WIDTH_PADDING = 20;
    /**
     * Zero-row, zero-column model shown whenever no block is selected, so the table appears blank.
     */
    private final DefaultTableModel nullModel = new DefaultTableModel(0, 0);
    /**
     * One renderer serves every row; its three column widths are reset on each updateBlockList.
     */
    ChartBlockListRenderer renderer = new ChartBlockListRenderer();
    /**
     * A single model instance is reused for every block; setBlock switches which block it
     * describes.
     */
    private final BlockPropertiesTableModel blockPropertiesModel;
    private final FrameChart myParent;
    /**
     * After updateBlockList, entry i summarises getBlocks().get(i), so list order matches chart
     * order.
     */
    private final DefaultListModel<ChartBlockSummary> blockListModel = new DefaultListModel<>();
    private JButton jButtonClose;
    private JButton jButtonMoveLeft;
    private JButton jButtonMoveRight;
    private JButton jButtonRemoveSelectedBlock;
    private JList<ChartBlockSummary> jListBlocks;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSplitPane jSplitPane1;
    private JTable jTable1;
    private JToolBar jToolBar1;

    /**
     * Creates new form DialogBlockList
     */
    public DialogBlockList(FrameChart parent, boolean modal) {
        super(parent, modal);

        this.myParent = parent;
        initComponents();

        // Built after initComponents with the parent frame and the session database, then held
        // until a block is selected.
        blockPropertiesModel = new BlockPropertiesTableModel(parent, SbugsSession.getDb());
        jTable1.setModel(nullModel);

        nullModel.fireTableDataChanged();

        jListBlocks.setModel(blockListModel);
        jListBlocks.setCellRenderer(renderer);
        // The renderer copies the list's selection colour so its custom rows highlight like a
        // normal list.
        renderer.setSelectionBackground(jListBlocks.getSelectionBackground());
        // Nothing is selected yet, so move and remove start disabled.
        setButtonsEnabled(false);

        jListBlocks.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();

                // Also reached when updateBlockList clears the model or a remove empties the list,
                // which blanks the table and disables the buttons.
                if (lsm.isSelectionEmpty()) {
                    jTable1.setModel(nullModel);
                    nullModel.fireTableDataChanged();
                    setButtonsEnabled(false);
                } else {
                    // Single selection mode makes the minimum index the only selected row.
                    int index = lsm.getMinSelectionIndex();
                    jTable1.setModel(blockPropertiesModel);
                    // The chart's selected block is set first because moveSelectedBlock later acts
                    // on the chart's selection, not on the list's.
                    myParent.getSelectedChart().setSelectedBlock(blockListModel.getElementAt(index).getBlock());
                    blockPropertiesModel.setBlock(blockListModel.getElementAt(index).getBlock());
                    blockPropertiesModel.fireTableDataChanged();
                    setButtonsEnabled(true);
                }
            }
        });
        // Replaces the title set in initComponents; the parent must already have a selected chart
        // with a template, or this line fails.
        setTitle("Chart Blocks - " + myParent.getSelectedChart().getTemplate().getName());
    }

    private void setButtonsEnabled(boolean enabled) {
        jButtonRemoveSelectedBlock.setEnabled(enabled);
        jButtonMoveLeft.setEnabled(enabled);
        jButtonMoveRight.setEnabled(enabled);
    }

    private Chart getSelectedChart() {
        return myParent.getSelectedChart();
    }

    private void setChartChanged() {
        myParent.setSelectedChartChanged();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jButtonClose = new JButton();
        jSplitPane1 = new JSplitPane();
        jScrollPane1 = new JScrollPane();
        jListBlocks = new JList<ChartBlockSummary>();
        jScrollPane2 = new JScrollPane();
        jTable1 = new PropertiesTable();
        jToolBar1 = new JToolBar();
        jButtonMoveLeft = new JButton();
        jButtonMoveRight = new JButton();
        jButtonRemoveSelectedBlock = new JButton();

        setTitle("Chart Blocks List");
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        // The divider starts at 500 px, and a resize weight of 1.0 gives all extra width to the
        // block list.
        jSplitPane1.setDividerLocation(500);
        jSplitPane1.setResizeWeight(1.0);

        // The selection listener relies on there being at most one selected row.
        jListBlocks.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(jListBlocks);

        jSplitPane1.setLeftComponent(jScrollPane1);

        // Empty placeholder model; the constructor swaps it for nullModel straight away.
        jTable1.setModel(new DefaultTableModel(
                new Object[][]{

                },
                new String[]{

                }));
        jScrollPane2.setViewportView(jTable1);

        jSplitPane1.setRightComponent(jScrollPane2);

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        jButtonMoveLeft.setIcon(new ImageIcon(getClass().getResource("/resources/icon/moveBlockLeft.png"))); // NOI18N
        jButtonMoveLeft.setToolTipText("Move left");
        jButtonMoveLeft.setBorderPainted(false);
        jButtonMoveLeft.setFocusable(false);
        jButtonMoveLeft.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonMoveLeftActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonMoveLeft);

        jButtonMoveRight.setIcon(new ImageIcon(getClass().getResource("/resources/icon/moveBlockRight.png"))); // NOI18N
        jButtonMoveRight.setToolTipText("Move right");
        jButtonMoveRight.setBorderPainted(false);
        jButtonMoveRight.setFocusable(false);
        jButtonMoveRight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonMoveRightActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonMoveRight);

        jButtonRemoveSelectedBlock.setIcon(new ImageIcon(getClass().getResource("/resources/icon/deleteBlock.png"))); // NOI18N
        jButtonRemoveSelectedBlock.setToolTipText("Remove");
        jButtonRemoveSelectedBlock.setFocusable(false);
        jButtonRemoveSelectedBlock.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonRemoveSelectedBlockActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonRemoveSelectedBlock);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addGap(0, 0, Short.MAX_VALUE)
                                                .addComponent(jButtonClose))
                                        .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 795, Short.MAX_VALUE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addGap(0, 0, Short.MAX_VALUE)))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 271, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonClose)
                                .addGap(7, 7, 7))
        );

        pack();
    }

    private void jButtonCloseActionPerformed(ActionEvent evt) {
        setOK();
        // The dialog is hidden, not disposed, so windowClosed does not fire and block listeners
        // stay registered until disposal or the next updateBlockList.
        this.setVisible(false);
    }

    private void jButtonRemoveSelectedBlockActionPerformed(ActionEvent evt) {
        ChartBlockSummary selected = jListBlocks.getSelectedValue();
        if (selected != null) {
            // The listener is dropped before removal so the deleted block no longer calls back
            // into this dialog.
            selected.getBlock().deleteListener(this);
            Chart c = getSelectedChart();
            if (c != null) {
                c.removeBlock(selected.getBlock());
                c.notifyObservers();
            }
            // Removing the selected element changes the selection, which lets the selection
            // listener reset the table and buttons.
            blockListModel.removeElement(selected);
            setChartChanged();
        }

    }

    /**
     * Fires only when the dialog is disposed, and then unregisters every block listener.
     */
    private void formWindowClosed(WindowEvent evt) {
        removeBlockObservers();
    }

    /**
     * Must run while the model still holds the summaries, before any clear, or the listeners could
     * not be reached.
     */
    private void removeBlockObservers() {
        for (int i = 0; i < blockListModel.size(); i++) {
            ChartBlockSummary summary = blockListModel.get(i);
            summary.getBlock().deleteListener(this);
        }
    }

    private void jButtonMoveLeftActionPerformed(ActionEvent evt) {
        // true moves the chart's selected block left; the list is then rebuilt so its order
        // matches, and isSelected reselects the moved block.
        getSelectedChart().moveSelectedBlock(true);
        setChartChanged();
        updateBlockList();
    }

    private void jButtonMoveRightActionPerformed(ActionEvent evt) {
        getSelectedChart().moveSelectedBlock(false);
        setChartChanged();
        updateBlockList();
    }

    public void updateBlockList() {
        if (!blockListModel.isEmpty()) {
            removeBlockObservers();
            blockListModel.removeAllElements();
        }

        ChartBlock block;
        // Defaults to row 0 when no block reports itself selected; if several do, the last one
        // wins.
        int selectedIndex = 0;
        // The old listeners were removed above, so each block is registered exactly once per
        // rebuild.
        for (int i = 0; i < getSelectedChart().getBlocks().size(); i++) {
            block = getSelectedChart().getBlocks().get(i);
            blockListModel.addElement(new ChartBlockSummary(block, getSelectedChart().getProperties()));
            if (block.isSelected()) {
                selectedIndex = i;
            }
            block.registerListener(this);
        }
        // The widths are computed only after the model is filled, because they measure the new
        // entries.
        renderer.setTargetWidth(calculateTargetWidth());
        renderer.setNameWidth(calculateNameWidth());
        renderer.setCaptionWidth(calculateCaptionWidth());
        // Setting the index fires the selection listener, which updates the chart's selected block
        // and the properties table.
        jListBlocks.setSelectedIndex(selectedIndex);
        jListBlocks.invalidate();
        jListBlocks.repaint();
    }

    /**
     * Captions get at least 80 px plus 20 padding, e.g. widest caption 120 gives 140, all under 80
     * give 100, over 450 gives 470.
     */
    private int calculateCaptionWidth() {
        String[] captions = new String[blockListModel.getSize()];
        for (int i = 0; i < blockListModel.getSize(); i++) {
            ChartBlockSummary blockSummary = blockListModel.get(i);
            captions[i] = blockSummary.getCaption();
        }
        return (calcMaxStringWidth(captions, MIN_NAME_WIDTH) + CAPTION_WIDTH_PADDING);
    }

    /**
     * Target names have no floor beyond 0, so the column is the widest measured name (capped at
     * 450) plus 20.
     */
    private int calculateTargetWidth() {
        String[] targetNames = new String[blockListModel.getSize()];
        for (int i = 0; i < blockListModel.getSize(); i++) {
            ChartBlockSummary blockSummary = blockListModel.get(i);
            targetNames[i] = blockSummary.getTarget();
        }
        return (calcMaxStringWidth(targetNames, 0) + TARGET_WIDTH_PADDING);
    }

    /**
     * Template names span 80 to 450 before the 50 px padding, so this column is always 130 to 500
     * px wide.
     */
    private int calculateNameWidth() {
        String[] templateNames = new String[blockListModel.getSize()];
        for (int i = 0; i < blockListModel.getSize(); i++) {
            ChartBlockSummary blockSummary = blockListModel.get(i);
            templateNames[i] = blockSummary.getTemplateName();
        }
        return (calcMaxStringWidth(templateNames, MIN_NAME_WIDTH) + NAME_WIDTH_PADDING);
    }

    /**
     * Every column is measured with a fresh ChartBlockListItem's target-text metric; an empty
     * array returns minWidth, and a result above 450 is cut to 450, e.g. a 600 px string yields
     * 450.
     */
    private int calcMaxStringWidth(String[] strings, int minWidth) {
        ChartBlockListItem panel = new ChartBlockListItem();
        int maxWidth = minWidth;
        int width;
        for (String s : strings) {
            width = panel.measureTargetText(s);
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        if (maxWidth > MAX_NAME_WIDTH) {
            maxWidth = MAX_NAME_WIDTH;
        }
        return maxWidth;
    }

    /**
     * Block events only invalidate and repaint the list; the model is not rebuilt, so added or
     * removed chart blocks appear only after updateBlockList.
     */
    @Override
    public void onChartEvent(ChartEvent e) {
        jListBlocks.invalidate();
        jListBlocks.repaint();
    }
}
