/*
 * Hosts scheme charts as closable tabs inside an internal frame, each tab a JScrollPaneChart
 * wrapping an interactive chart panel, and routes toolbar buttons, keyboard shortcuts and a
 * unit-colour popup to whichever tab is selected. Tabs come from block templates through
 * openTemplate and addBlockTemplateTab, or from a single Untemplated chart built by
 * addStandardSchemePanels. Each templated tab is kept as a CHTPREF_SCH row keyed by user and this
 * frame's location string: createLoadedInstance rebuilds the tabs from those rows, chartProperties
 * updates a tab's row, and closeTab deletes it. As a chart listener registered in init, the frame
 * drops tabs, panels or well data when templates or wells are about to be deleted. Printing and
 * vector export work on the selected chart, and dragging an event range that has a taxon starts a
 * taxon transfer.
 */
package rensaza;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.undo.UndoManager;

import ixtenix.core.BlockTemplate;
import ixtenix.core.BlockType;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartContainer;
import ixtenix.core.ChartFactory;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartTemplate;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SBGraphics;
import ixtenix.core.SchemeBlock;
import ixtenix.core.TemplateDescr;
import ixtenix.core.TemplateFactory;
import ixtenix.panel.ChartPanel;
import ixtenix.panel.PanelFactory;
import ixtenix.panel.PanelRange;
import ixtenix.panel.SBPanel;

import rensaza.chart.DialogChartFont;
import rensaza.io.ImageFileType;
import rensaza.userconnect.SbugsLicense;

import model2_1.IGDUnit;
import model2_1.Lastval;
import model2_1.SBdb;
import model2_1.Taxon;

import org.apache.batik.transcoder.TranscoderException;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.SbugsFileFilter;
import util.exception.StackError;

/**
 * Contains charts, and allows the user to manipulate them.
 *
 */
@SuppressWarnings("serial")
public class InternalFrameChart extends JInternalFrame implements ChartActions, DragGestureListener, ChartContainer {

    /**
     * Owning window; used as the parent of dialogs and, in jButtonEditChartActionPerformed, as the
     * route to the top-level FrameRensaza through FrameTaxaDB or FrameInterpretations.
     */
    final JFrame parent;
    /**
     * Database session used for every preference row, colour change and commit made from this
     * frame.
     */
    final SBdb sbdb;
    /**
     * This frame registers itself with the manager in init so that the deletion callbacks below
     * reach it; the manager is also passed to ChartFactory and to the template dialogs.
     */
    private final ChartManager chartManager;
    /**
     * Taxon under the drag origin; dragGestureRecognized sets it only while the transferable is
     * being created, and it is null at all other times.
     */
    private Taxon txDragOrigin;
    /**
     * Run with a null event whenever closeTab leaves the tabbed pane empty; when this is null,
     * nothing runs.
     */
    Action lastTabClosedAction;

    /*
     * String for storing identifier for this frame instance
     */
    private final String LOC_FIELD;

    /**
     * initComponents must run first because setTooltip, called from init, writes to jLabelTooltip,
     * and the key-binding actions read jTabbedPaneChart when they fire. The frame opens with no
     * tabs; callers add them through openTemplate, addBlockTemplateTab or addStandardSchemePanels.
     */
    InternalFrameChart(JFrame parent, SBdb sbdb, final ChartManager chartManager, String title, Action lastTabClosedAction, String prefString) {
        this.parent = parent;
        this.sbdb = sbdb;
        this.chartManager = chartManager;
        this.lastTabClosedAction = lastTabClosedAction;
        this.LOC_FIELD = prefString;
        initComponents();
        initKeyBindings();
        init(title);
    }

    private void init(String title) {
        setTitle(title);
        // Clears the placeholder text that initComponents put into the status label.
        setTooltip(null);
        // From here on, chartWillBeDeleted, blockWillBeDeleted and the other listener methods are
        // called on this frame.
        chartManager.addChartListener(this);
        // dragGestureRecognized reads this handler back through getTransferHandler to build the
        // dragged taxon's transferable.
        setTransferHandler(new TaxonTransferHandler(sbdb, null));
    }

    /*
     * Zooms the chart in or out; @param in indicates direction (True = zoom in, False = zoom out)
     */
    @Override
    public void zoom(boolean in) {
        // Expects a selected tab: the selected component is cast to JScrollPaneChart and zooming
        // is delegated to it, so the toolbar buttons and the Ctrl+= and Ctrl+- bindings all end
        // here.
        JScrollPaneChart scrollPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        scrollPane.zoom(in);
    }

    /**
     * Shows the given text in the status line below the tabs; a null argument is treated as empty
     * text.
     */
    void setTooltip(String tooltip) {
        if (tooltip == null) {
            tooltip = "";
        }
        jLabelTooltip.setText(tooltip);
    }

    /**
     * Every binding uses WHEN_IN_FOCUSED_WINDOW, so a shortcut fires while focus is anywhere in
     * the window that holds this frame. Each key stroke maps to a name in the input map, and the
     * same name maps to an action in the action map; if the two names differ, the key does
     * nothing.
     */
    private void initKeyBindings() {
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_DOWN_MASK), "zoomIn");
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK), "zoomOut");
        getActionMap().put("zoomIn", new ZoomAction(true, this));
        getActionMap().put("zoomOut", new ZoomAction(false, this));

        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
        getActionMap().put("undo", new UndoRedoAction(true, this));
        // The two mask constants are distinct bits, so adding them equals OR-ing them:
        // Ctrl+Shift+Z redoes, while Ctrl+Z alone undoes.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK), "redo");
        getActionMap().put("redo", new UndoRedoAction(false, this));
        // Ctrl+P opens the chart properties dialog; it does not print.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK), "chartProperties");
        getActionMap().put("chartProperties", new ChartPropertiesAction(this));
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_DOWN_MASK), "zoomToNatural");
        // Ctrl+1 and Ctrl+0 act on the selected tab directly rather than through ChartActions, and
        // like zoom they expect a tab to be selected.
        getActionMap().put("zoomToNatural",
                new AbstractAction() {

                    public void actionPerformed(ActionEvent e) {
                        ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).zoomToNatural();
                    }
                });
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_0, InputEvent.CTRL_DOWN_MASK), "fitToScreen");
        getActionMap().put("fitToScreen",
                new AbstractAction() {

                    public void actionPerformed(ActionEvent e) {
                        ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).fitToScreen();
                    }
                });
    }

    /**
     * Read while a drag is being started; dragGestureRecognized controls when it is non-null.
     */
    public Taxon getTxDragOrigin() {
        return txDragOrigin;
    }

    /**
     * Returns the selected tab's chart, or null when there are no tabs; printing, export,
     * properties and the template buttons all operate on this chart.
     */
    private Chart getChart() {
        if (jTabbedPaneChart.getSelectedComponent() != null) {
            JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
            return sPane.getChart();
        }
        return null;
    }

    /**
     * True while the hand toggle in the toolbar is pressed; switching it off reloads every tab's
     * data in jToggleButtonInteractiveItemStateChanged.
     */
    boolean isInteractive() {
        return jToggleButtonInteractive.isSelected();
    }

    /**
     * Each tab has its own UndoManager, so undo and redo affect only the selected chart. With no
     * tab the call does nothing; with no manager, or nothing to undo or redo, it beeps instead.
     */
    public void undoRedo(boolean undo) {
        if (jTabbedPaneChart.getSelectedComponent() == null) {
            return;
        }
        UndoManager manager = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getUndoManager();
        if (manager == null || (undo && !manager.canUndo()) || (!undo && !manager.canRedo())) {
            getToolkit().beep();
            return;
        }
        // After the edit the pane is repainted so the undone or redone change shows at once.
        if (undo) {
            manager.undo();
        } else {
            manager.redo();
        }
        ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).repaint();

    }

    /**
     * Page format shared by all frames of this class. It starts null, so the first print uses the
     * printer's default page; afterwards it holds the format last returned by the preview panel,
     * which carries layout choices into the next print.
     */
    private static PageFormat printFormat = null;

    /*
     * Print the chart
     */
    void printChart(SBdb db, JFrame parentFrame) {
        // The system print dialog comes first and the preview second; cancelling either one
        // returns without printing. The preview panel is built from the chart, the page format and
        // the chart print preferences decoded from the database.
        Chart chart = getChart();
        PrinterJob job = PrinterJob.getPrinterJob();
        if (!job.printDialog()) {
            return;
        }
        final ChartJPanel printPanel = new ChartJPanel(chart, printFormat != null ? printFormat : job.defaultPage(),
                db.decodeChartPrintPrefs());
        DialogPrintPreviewChart dialog = new DialogPrintPreviewChart(parentFrame, true, printPanel, job, db);
        dialog.setVisible(true);
        if (!dialog.isOK()) {
            return;
        }

        // The preview panel is itself the Printable and supplies the page format chosen in the
        // preview.
        job.setPrintable(printPanel, printPanel.getPf());
        try {
            job.print();
        } catch (PrinterException exp) {
            // Printer errors are shown to the user and the stack trace is printed; the method
            // still stores the panel's page format afterwards.
            JOptionPane.showMessageDialog(this, "Problem printing: " + exp.getMessage());
            exp.printStackTrace();
        }
        printFormat = printPanel.getPf();
    }

    /*
     * Save the chart as a scalable vector graphic.
     */
    void exportChart(SBdb db, JFrame parentFrame) {
        //Only the vector option is offered; the raster branches remain for a non-vector setting.
        if (!(parentFrame.getParent() instanceof FrameRensaza)) {
            throw new IllegalArgumentException("Attempt to use wrong type of Frame");
        }
        boolean vector = true;
        final Chart chart = getChart();
        // With no selected tab there is nothing to export, so the user is told how to pick a chart
        // and nothing else happens.
        if (chart == null) {
            JOptionPane.showMessageDialog(this, "No chart selected/created. Use the Chart tab and select chart", "Scheme Chart", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        final JFileChooser jFileChooser = new JFileChooser();

        // Adds one filter for each ImageFileType whose vector flag matches; with the all-files
        // filter switched off, the user chooses among these types only.
        for (ImageFileType vtype : ImageFileType.values()) {
            if (vtype.isVector() == vector) {
                jFileChooser.addChoosableFileFilter(vtype.getFilter());
            }
        }
        jFileChooser.setAcceptAllFileFilterUsed(false);
        File setDir = null;
        // The last export location is read from Lastval, and an SQLException leaves setDir null.
        // Afterwards a null value, a path with no parent, or a parent that no longer exists all
        // fall back to the current directory.
        try {
            // previous directory
            if (vector) {
                setDir = new File(Lastval.getString(db, "WINVECIMG", "UNXVECIMG"));
            } else {
                setDir = new File(Lastval.getString(db, "WINRASIMG", "UNXRASIMG"));
            }
        } catch (SQLException sql) {
        }
        // Use "." as the default in case all else fails
        if (setDir == null || setDir.getParent() == null || !setDir.getParentFile().exists()) {
            setDir = new File(".");
        }
        // Any exception from setCurrentDirectory is ignored, which leaves the chooser at its own
        // default directory.
        try {
            jFileChooser.setCurrentDirectory(setDir);
        } catch (Exception e) {
            //ignore
        }
        if (JFileChooser.APPROVE_OPTION == jFileChooser.showSaveDialog(this)) {
            try {
                // The finally block restores the wait cursor on every exit, including a declined
                // overwrite and a failed write.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // Declining the overwrite prompt returns at once; nothing is written or
                // remembered.
                if (jFileChooser.getSelectedFile().exists()) {
                    if (JOptionPane.showConfirmDialog(this, "Overwrite file?", "Confirm File Overwrite", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                        return;
                    }
                }

                setDir = jFileChooser.getSelectedFile();
                SbugsFileFilter filter = (SbugsFileFilter) jFileChooser.getFileFilter();
                // When no filter is reported, the type is taken from the file name's extension.
                // For 'chart.ext' the text after the last dot, 'ext', is looked up; a name whose
                // only dot is at position 0, such as '.ext', counts as having no extension. If no
                // type matches, the default vector filter is used.
                if (filter == null) {
                    if (setDir.getName().lastIndexOf(".") > 0) {
                        ImageFileType type = ImageFileType.getType(setDir.getName().substring(setDir.getName().lastIndexOf(".") + 1));
                        if (type != null) {
                            filter = type.getFilter();
                        }
                    }
                    if (filter == null) {
                        filter = ImageFileType.getDefaultFilter(vector);
                    }
                }
                // Appends the filter's extension when the name lacks it: with extension 'ext',
                // 'chart' becomes 'chart.ext', while 'chart.ext' is kept as it is.
                if (!setDir.getName().endsWith("." + filter.getExtension())) {
                    setDir = new File(setDir.getPath() + "." + filter.getExtension());
                }
                if (vector) {
                    final File dir = setDir;
                    final ImageFileType type = ImageFileType.getType(filter.getExtension());
                    final Component messageParent = this;
                    // A modal processing dialog is shown while the worker writes the file. Showing
                    // it blocks this method until done() disposes the dialog, which happens after
                    // doInBackground returns, whether or not the write succeeded.
                    final DialogProcessing dialog = new DialogProcessing(parentFrame, true);
                    dialog.setMessage("Writing image file...");
                    dialog.setLocationRelativeTo(this);
                    new SwingWorker() {

                        boolean done;

                        // Runs off the event thread. setComplete is called only after
                        // saveVectorImage returns normally, so every caught failure leaves the
                        // task incomplete. Each kind of failure gets its own message: a file that
                        // cannot be opened, an I/O error, a missing library class, running out of
                        // memory, or any other exception. The demo-license flag is passed through
                        // to the exporter.
                        @Override
                        protected Object doInBackground() throws IOException, TranscoderException {
                            try {
                                ChartExporter.saveVectorImage(dir, type, getChart(), db, SbugsLicense.isDemoLicense());
                                dialog.setComplete();
                            } catch (FileNotFoundException fnf) {
                                JOptionPane.showMessageDialog(messageParent, fnf.getMessage(), "Error saving chart", JOptionPane.ERROR_MESSAGE);
                                dialog.setMessage(fnf.getMessage());
                            } catch (IOException ioe) {
                                StackError.showStackError("IO Error creating file", ioe);
                            } catch (NoClassDefFoundError c) {
                                JOptionPane.showMessageDialog(messageParent, "A required library may be missing - please contct your system administrator\n" + c.getMessage(), "Error saving chart", JOptionPane.ERROR_MESSAGE);
                            } catch (OutOfMemoryError e) {
                                JOptionPane.showMessageDialog(messageParent, "Error writing image - out of memory!\n"
                                        + "Note that some chart panels are more memory-intensive than others:\n"
                                        + "try removing lithology and wireline log panels, or save to SVG.", "Memory error", JOptionPane.ERROR_MESSAGE);
                            } catch (Exception e) {
                                StackError.showStackError("Error creating file", e);
                            }
                            return null;
                        }

                        @Override
                        protected void done() {
                            dialog.dispose();
                        }
                    }.execute();
                    dialog.setVisible(true);
                    // An incomplete task means the write failed, so the location is not remembered
                    // and no success message is shown.
                    if (!dialog.isTaskComplete()) {
                        return;
                    }
                }
                // Stores the file path only after a successful write; failures to store or commit
                // are ignored. The stored value is the file path itself, and the next export
                // checks that file's parent directory before using it.
                try {
                    Lastval.putString(db, vector ? "WINVECIMG" : "WINRASIMG", setDir.getPath());
                    db.commit();
                } catch (Exception e) {
                }
            } finally {
                setCursor(Cursor.getDefaultCursor());
            }
            // Reached only when the save dialog was approved and none of the early returns was
            // taken.
            JOptionPane.showMessageDialog(this, "Image written.", "Export image", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /* Remove the given tab, asking the user first for templated charts unless forced */
    private void closeTab(final JScrollPaneChart sPane, boolean force) {
        // Asks for confirmation only when the close is not forced and the chart or its single
        // block has a template; the Untemplated chart closes without a prompt. The TabTitle close
        // button passes force false, while the template-deletion callbacks and saving as a
        // template pass true.
        if (!force && (sPane.getChart().getTemplate() != null
                || sPane.getChart().getBlockSingle().getTemplate() != null)) {
            int opt = JOptionPane.showConfirmDialog(this, "Really close this tab?\nSettings for this template will be lost.", "Close tab", JOptionPane.YES_NO_OPTION);
            if (opt != JOptionPane.YES_OPTION) {
                return;
            }
        }
        // For a block-templated tab, the CHTPREF_SCH row matching this block template, this
        // frame's location and the current user is deleted and committed, so createLoadedInstance
        // will not reopen the tab. If the SQL fails, the error is shown and the tab is still
        // removed.
        if (sPane.getChart().getTemplate() == null) {
            ChartBlock block = sPane.getChart().getBlockSingle();
            if (block.getTemplate() != null) {
                try {
                    String sql = "DELETE FROM " + sbdb.DBTableName("CHTPREF_SCH")
                            + " WHERE block_id=" + block.getTemplate().getID()
                            + " AND location=" + SB.DBString(LOC_FIELD)
                            + " AND user_id=" + sbdb.getUserID();
                    try (Statement stmt = sbdb.getDatabase().createStatement()) {
                        stmt.executeUpdate(sbdb.modQuery(sql));
                    }
                    sbdb.commit();
                } catch (SQLException sql) {
                    FrameRensaza.showStackError("SQL Error", sql, sbdb);
                }
            }
        }
        // indexOfComponent returns -1 when the pane is no longer in the tabbed pane, and then
        // nothing is removed.
        final int index = jTabbedPaneChart.indexOfComponent(sPane);
        if (index > -1) {
            jTabbedPaneChart.removeTabAt(index);
        }
        // Fires only when this close empties the frame; if two tabs are open, closing one leaves
        // the other and nothing fires.
        if (jTabbedPaneChart.getTabCount() == 0 && lastTabClosedAction != null) {
            lastTabClosedAction.actionPerformed(null);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jPopupMenu1 = new javax.swing.JPopupMenu();
        jMenuItemCopyUnitColour = new javax.swing.JMenuItem();
        jMenuItemPasteUnitColour = new javax.swing.JMenuItem();
        jToolBar1 = new javax.swing.JToolBar();
        jButtonZoomIn = new javax.swing.JButton();
        jButtonZoomOut = new javax.swing.JButton();
        jToggleButtonFreezeHeader = new javax.swing.JToggleButton();
        jSeparator3 = new javax.swing.JToolBar.Separator();
        jButtonUndo = new javax.swing.JButton();
        jButtonRedo = new javax.swing.JButton();
        jToggleButtonInteractive = new javax.swing.JToggleButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        jButtonPrint = new javax.swing.JButton();
        jButtonExport = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        jButtonChartProperties = new javax.swing.JButton();
        jSeparator4 = new javax.swing.JToolBar.Separator();
        jButtonOpenTemplate = new javax.swing.JButton();
        jButtonEditChart = new javax.swing.JButton();
        jButtonSaveStandardAsTemplate = new javax.swing.JButton();
        jTabbedPaneChart = new javax.swing.JTabbedPane();
        jLabelTooltip = new javax.swing.JLabel();

        jMenuItemCopyUnitColour.setText("Copy unit colour");
        jMenuItemCopyUnitColour.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemCopyUnitColourActionPerformed(evt);
            }
        });
        jPopupMenu1.add(jMenuItemCopyUnitColour);

        jMenuItemPasteUnitColour.setText("Paste unit colour");
        jMenuItemPasteUnitColour.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPasteUnitColourActionPerformed(evt);
            }
        });
        jPopupMenu1.add(jMenuItemPasteUnitColour);

        setClosable(true);
        // With DO_NOTHING_ON_CLOSE, pressing the frame's close button neither hides nor disposes
        // the frame by itself.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/openTemplate16.png"))); // NOI18N

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        jButtonZoomIn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/ZoomIn16.png"))); // NOI18N
        jButtonZoomIn.setToolTipText("Zoom in");
        jButtonZoomIn.setBorderPainted(false);
        jButtonZoomIn.setFocusable(false);
        jButtonZoomIn.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonZoomIn.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonZoomIn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonZoomInActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonZoomIn);

        jButtonZoomOut.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/ZoomOut16.png"))); // NOI18N
        jButtonZoomOut.setToolTipText("Zoom out");
        jButtonZoomOut.setBorderPainted(false);
        jButtonZoomOut.setFocusable(false);
        jButtonZoomOut.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonZoomOut.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonZoomOut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonZoomOutActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonZoomOut);

        jToggleButtonFreezeHeader.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/freezePanes16.png"))); // NOI18N
        jToggleButtonFreezeHeader.setToolTipText("Freeze header");
        jToggleButtonFreezeHeader.setFocusable(false);
        jToggleButtonFreezeHeader.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jToggleButtonFreezeHeader.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToggleButtonFreezeHeader.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonFreezeHeaderActionPerformed(evt);
            }
        });
        jToolBar1.add(jToggleButtonFreezeHeader);
        jToolBar1.add(jSeparator3);

        jButtonUndo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/undo16.png"))); // NOI18N
        jButtonUndo.setToolTipText("Undo");
        jButtonUndo.setBorderPainted(false);
        jButtonUndo.setFocusable(false);
        jButtonUndo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonUndo.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonUndo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonUndoActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonUndo);

        jButtonRedo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/redo16.png"))); // NOI18N
        jButtonRedo.setToolTipText("Redo");
        jButtonRedo.setBorderPainted(false);
        jButtonRedo.setFocusable(false);
        jButtonRedo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonRedo.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonRedo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRedoActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonRedo);

        jToggleButtonInteractive.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/hand.png"))); // NOI18N
        jToggleButtonInteractive.setToolTipText("Toggle interactivity");
        jToggleButtonInteractive.setFocusable(false);
        jToggleButtonInteractive.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jToggleButtonInteractive.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // The interactive toggle uses an item listener, which reports the selected and deselected
        // transitions that the handler checks.
        jToggleButtonInteractive.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jToggleButtonInteractiveItemStateChanged(evt);
            }
        });
        jToolBar1.add(jToggleButtonInteractive);
        jToolBar1.add(jSeparator1);

        jButtonPrint.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/print16.png"))); // NOI18N
        jButtonPrint.setToolTipText("Print");
        jButtonPrint.setBorderPainted(false);
        jButtonPrint.setFocusable(false);
        jButtonPrint.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonPrint.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonPrint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPrintActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonPrint);

        jButtonExport.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/export16.png"))); // NOI18N
        jButtonExport.setToolTipText("Export vector image");
        jButtonExport.setBorderPainted(false);
        jButtonExport.setFocusable(false);
        jButtonExport.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonExport.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonExportActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonExport);
        jToolBar1.add(jSeparator2);

        jButtonChartProperties.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/chartProperties16.png"))); // NOI18N
        jButtonChartProperties.setToolTipText("Block Layout Properties");
        jButtonChartProperties.setBorderPainted(false);
        jButtonChartProperties.setFocusable(false);
        jButtonChartProperties.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonChartProperties.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonChartProperties.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonChartPropertiesActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonChartProperties);
        jToolBar1.add(jSeparator4);

        jButtonOpenTemplate.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/openTemplate16.png"))); // NOI18N
        jButtonOpenTemplate.setToolTipText("Open chart template");
        jButtonOpenTemplate.setBorderPainted(false);
        jButtonOpenTemplate.setFocusable(false);
        jButtonOpenTemplate.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonOpenTemplate.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonOpenTemplate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOpenTemplateActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonOpenTemplate);

        jButtonEditChart.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/editChart16.png"))); // NOI18N
        jButtonEditChart.setToolTipText("Edit template in Charts module...");
        jButtonEditChart.setBorderPainted(false);
        jButtonEditChart.setFocusable(false);
        jButtonEditChart.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonEditChart.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonEditChart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditChartActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonEditChart);

        jButtonSaveStandardAsTemplate.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/save16.png"))); // NOI18N
        jButtonSaveStandardAsTemplate.setToolTipText("Save Untemplated chart as template...");
        jButtonSaveStandardAsTemplate.setBorderPainted(false);
        jButtonSaveStandardAsTemplate.setFocusable(false);
        jButtonSaveStandardAsTemplate.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonSaveStandardAsTemplate.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonSaveStandardAsTemplate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveStandardAsTemplateActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonSaveStandardAsTemplate);

        // The change listener keeps the freeze-header toggle and the save and edit buttons in step
        // with whichever tab becomes selected.
        jTabbedPaneChart.setFocusable(false);
        jTabbedPaneChart.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPaneChartStateChanged(evt);
            }
        });

        // Placeholder text only; init replaces it with an empty string through setTooltip.
        jLabelTooltip.setText("~~~~~~~~~~~~~");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the tabs and the status label stretch with the frame, while the toolbar
        // keeps a fixed width of 428 and a gap absorbs the remaining width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPaneChart)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jToolBar1, javax.swing.GroupLayout.PREFERRED_SIZE, 428, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 253, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelTooltip)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically, the toolbar is fixed at 31 and the label at 19, and the tabbed pane takes
        // all the remaining height, with a preferred height of 532.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jToolBar1, javax.swing.GroupLayout.PREFERRED_SIZE, 31, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTabbedPaneChart, javax.swing.GroupLayout.DEFAULT_SIZE, 532, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelTooltip, javax.swing.GroupLayout.PREFERRED_SIZE, 19, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        pack();
    }// </editor-fold>
    private javax.swing.JButton jButtonChartProperties;
    private javax.swing.JButton jButtonEditChart;
    private javax.swing.JButton jButtonExport;
    private javax.swing.JButton jButtonOpenTemplate;
    private javax.swing.JButton jButtonPrint;
    private javax.swing.JButton jButtonRedo;
    private javax.swing.JButton jButtonSaveStandardAsTemplate;
    private javax.swing.JButton jButtonUndo;
    private javax.swing.JButton jButtonZoomIn;
    private javax.swing.JButton jButtonZoomOut;
    private javax.swing.JLabel jLabelTooltip;
    private javax.swing.JMenuItem jMenuItemCopyUnitColour;
    private javax.swing.JMenuItem jMenuItemPasteUnitColour;
    private javax.swing.JPopupMenu jPopupMenu1;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JToolBar.Separator jSeparator3;
    private javax.swing.JToolBar.Separator jSeparator4;
    private javax.swing.JTabbedPane jTabbedPaneChart;
    private javax.swing.JToggleButton jToggleButtonFreezeHeader;
    private javax.swing.JToggleButton jToggleButtonInteractive;
    private javax.swing.JToolBar jToolBar1;
    // End of variables declaration

    private void jButtonZoomInActionPerformed(java.awt.event.ActionEvent evt) {
        zoom(true);
    }

    private void jButtonZoomOutActionPerformed(java.awt.event.ActionEvent evt) {
        zoom(false);
    }

    private void jButtonOpenTemplateActionPerformed(java.awt.event.ActionEvent evt) {
        openTemplate();
    }

    private void jButtonChartPropertiesActionPerformed(java.awt.event.ActionEvent evt) {
        chartProperties();
    }

    private void jButtonPrintActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // Runtime exceptions raised while printing are shown in a stack-trace dialog instead
            // of reaching the event thread.
            printChart(sbdb, parent);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    private void jButtonExportActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // This also catches the IllegalArgumentException that exportChart throws when the
            // frame's parent is not a FrameRensaza.
            exportChart(sbdb, parent);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    private void jToggleButtonFreezeHeaderActionPerformed(java.awt.event.ActionEvent evt) {
        // Applies the toggle's state to the selected tab's header and refreshes its view; expects
        // a tab to be selected.
        JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        sPane.setHeader(true, jToggleButtonFreezeHeader.isSelected());
        sPane.refreshView();
    }

    private void jTabbedPaneChartStateChanged(javax.swing.event.ChangeEvent evt) {
        // Runs whenever the selected tab changes; with no selection nothing is updated. Exactly
        // one of the save and edit buttons is visible: save for a chart whose block has no
        // template, edit for one whose block has a template.
        if (jTabbedPaneChart.getSelectedComponent() != null) {
            JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
            jToggleButtonFreezeHeader.setSelected(sPane.hasHeader());
            jButtonSaveStandardAsTemplate.setVisible(sPane.getChart().getBlockSingle().getTemplate() == null);
            jButtonEditChart.setVisible(sPane.getChart().getBlockSingle().getTemplate() != null);
        }
    }

    private void jButtonUndoActionPerformed(java.awt.event.ActionEvent evt) {
        undoRedo(true);
    }

    private void jButtonRedoActionPerformed(java.awt.event.ActionEvent evt) {
        undoRedo(false);
    }
    /*
     * Point at which popup was requested
     */
    private Point popupPoint;

    /*
     * Shows the unit colour popup when a unit is under the mouse
     */
    void showPopup(MouseEvent evt) {
        // Called with mouse events from the chart; events that are not popup triggers are ignored.
        // The menu appears only when the point lies in a chart panel over an IGDUnit.
        if (!evt.isPopupTrigger()) {
            return;
        }
        // Stored before the checks so that the copy and paste items, which run later without the
        // mouse event, can look up the same object.
        popupPoint = evt.getPoint();
        JScrollPaneChart scrollPane = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent());
        ChartPanel panel = scrollPane.getSelectedPanel(evt);
        if (panel == null) {
            return;
        }
        Object obj = scrollPane.getObject(evt);
        if (obj instanceof IGDUnit) {
            jPopupMenu1.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    /**
     * Colour last copied from a unit; it stays null until the first copy, and while it is null,
     * paste does nothing.
     */
    private Color copiedColour;

    private void jMenuItemCopyUnitColourActionPerformed(java.awt.event.ActionEvent evt) {
        JScrollPaneChart scrollPane = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent());
        if (scrollPane == null) {
            return;
        }
        // Looks the unit up again at the stored popup point instead of keeping a reference from
        // showPopup.
        Object o = scrollPane.getObject(popupPoint);
        if (o != null && (o instanceof IGDUnit)) {
            copiedColour = ((IGDUnit) o).getColour();
            // A 10 by 10 pixel image filled with the copied colour becomes the paste item's icon,
            // showing which colour paste will apply.
            int d = 10;
            BufferedImage bufferedImage = new BufferedImage(d, d, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = bufferedImage.createGraphics();
            AffineTransform tnf = new AffineTransform();
            tnf.scale(0.01f, 0.01f);
            g.transform(tnf);
            SBGraphics sbg = new SBGraphics(g, null, true, true);
            sbg.setColor(copiedColour);
            sbg.fillRect(0f, 0f, d, d);
            ImageIcon icon = new ImageIcon(bufferedImage);
            jMenuItemPasteUnitColour.setIcon(icon);
        }
    }

    private void jMenuItemPasteUnitColourActionPerformed(java.awt.event.ActionEvent evt) {
        // Paste needs an earlier copy, a selected tab and a unit at the popup point; otherwise it
        // does nothing.
        if (copiedColour == null) {
            return;
        }
        JScrollPaneChart scrollPane = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent());
        if (scrollPane == null) {
            return;
        }
        Object o = scrollPane.getObject(popupPoint);
        if (o != null && (o instanceof IGDUnit)) {
            IGDUnit unit = (IGDUnit) o;
            // setColour can throw SQLException, so the colour change and the commit are treated as
            // one step: on failure the transaction is rolled back and the error shown. The pane is
            // repainted either way.
            try {
                unit.setColour(copiedColour);
                sbdb.commit();
            } catch (SQLException sql) {
                sbdb.doRollback();
                FrameRensaza.showStackError("SQL Error", sql, sbdb);
            }
            scrollPane.repaint();
        }
    }

    private void jButtonEditChartActionPerformed(java.awt.event.ActionEvent evt) {
        // Only a block-level template can be edited from here; a chart with a chart-level template
        // trips the assertion when assertions are enabled and leaves template null.
        BlockTemplate template = null;
        if (getChart().getTemplate() != null) {
            assert false;
        } else if (getChart().getBlockSingle() != null) {
            template = getChart().getBlockSingle().getTemplate();
        }
        if (template != null) {
            // The Charts module is opened on the top-level FrameRensaza, reached through the
            // parent's getParent when the parent is a FrameTaxaDB or a FrameInterpretations; for
            // any other parent type the button does nothing.
            FrameRensaza parentParent = null;
            if (parent instanceof FrameTaxaDB) {
                parentParent = ((FrameTaxaDB) parent).getParent();
            } else if (parent instanceof FrameInterpretations) {
                parentParent = ((FrameInterpretations) parent).getParent();
            }
            if (parentParent != null) {
                parentParent.openCharts(template);
            }
        } else {
            assert false;
        }
    }

    private void jButtonSaveStandardAsTemplateActionPerformed(java.awt.event.ActionEvent evt) {
        // Acts only on the Untemplated chart; a templated chart returns at once.
        Chart chart = getChart();
        if (chart.getTemplate() != null || chart.getBlockSingle().getTemplate() != null) {
            return;
        }
        // The description dialog is limited to global projects before it is shown; if the projects
        // cannot be loaded, the error is shown and nothing is created.
        DialogChartDesc dialog = new DialogChartDesc(parent, "Template : Add : " + BlockType.SCHEME, "New " + BlockType.SCHEME, null, true);
        try {
            dialog.restrictProjectToGlobal();
        } catch (SQLException ex) {
            FrameRensaza.showStackError("Error loading projects", ex, sbdb);
            return;
        }
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (!dialog.isOK()) {
            return;
        }
        try {
            // The template's name, comments and project come from the dialog; creating,
            // registering and filling the template all happen before the commit.
            BlockTemplate template = TemplateFactory.newBlockTemplate(chartManager,
                    BlockType.SCHEME, dialog.name, dialog.comments, dialog.projID);
            chartManager.addBlockTemplate(template);
            ChartBlock block = chart.getBlockSingle();
            // The new template's panels follow the Untemplated block's panel occurrences, in the
            // order the block returns its panels.
            List<PanelOcc> panelOccs = new ArrayList<PanelOcc>();
            for (SBPanel panel : block.getPanels()) {
                panelOccs.add(panel.getPanelOcc());
            }
            template.updatePanels(sbdb, BlockTemplate.createPanelOccUpdates(panelOccs));
            sbdb.commit();
            // Observers are notified only after the commit has succeeded.
            template.notifyObservers();
            // The Untemplated tab is closed with force, so no prompt appears, and because its
            // block had no template no preference row is deleted.
            closeTab((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent(), true);
            // The occurrence carries the block's well ID, or 0 when there is no well, plus its
            // project, interpretation, properties and caption, so the reopened tab shows the same
            // data and settings.
            ChartTemplate.BlockOcc occ = new ChartTemplate.BlockOcc(template.getID(),
                    block.getWell() != null ? block.getWell().getWellID() : 0,
                    block.getProjectID(), block.getInterpID(), block.getProperties(), block.getCaption());

            // Passing storeDB true inserts the CHTPREF_SCH row, so the new templated tab is
            // restored the next time the frame is loaded.
            addBlockTemplateTab(template, occ, chart.getProperties().getProperties(),
                    true, null, null, 0);
        } catch (InvalidFieldException ife) {
            // Invalid field input found while creating the template is shown as a plain error
            // message; database and permission errors get a stack dialog.
            JOptionPane.showMessageDialog(this, ife.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        } catch (SBPermissionException | SQLException | SBException sql) {
            FrameRensaza.showStackError("Error", sql, sbdb);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    private void jToggleButtonInteractiveItemStateChanged(java.awt.event.ItemEvent evt) {
        // Only switching interactivity off does any work: every tab, not only the selected one,
        // reloads its data with setData and repaints. A failure on one tab is reported with that
        // tab's title, and the loop moves on to the next tab.
        if (evt.getStateChange() == ItemEvent.DESELECTED) {
            assert (!jToggleButtonInteractive.isSelected());
            System.out.println("Not selected");
            for (int i = 0; i < jTabbedPaneChart.getTabCount(); i++) {
                JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
                try {
                    sPane.getChart().setData();
                    sPane.repaint();
                } catch (SQLException | SBException | IOException e) {
                    FrameRensaza.showStackError("Error setting data for " + jTabbedPaneChart.getTitleAt(i), e, sbdb);
                }
            }
        }
    }

    void openTemplate() {
        // Offers scheme block templates only. A tab opens only when exactly one BlockTemplate is
        // selected; it gets no occurrence or chart properties and is stored so it is reloaded
        // later.
        DialogChartTemplates dialog = new DialogChartTemplates(parent, true, sbdb, chartManager, BlockType.SCHEME, null, null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.selection != null && dialog.selection.size() == 1
                && dialog.selection.get(0) instanceof BlockTemplate) {
            BlockTemplate templ = (BlockTemplate) dialog.selection.get(0);
            addBlockTemplateTab(templ, null, null, true, null, null, 0);
        }
    }

    void addBlockTemplateTab(BlockTemplate templ, ChartTemplate.BlockOcc occ, String chartProp, boolean storeDB,
            String header, String key, int schID) { //occ is a ChartBlock-like object used to specify a well & proj
        // A template already shown in a tab is not opened twice: that tab is selected and the
        // method returns without creating a chart or storing a row. The match compares templ by
        // reference.
        for (Component c : jTabbedPaneChart.getComponents()) {
            if (c instanceof JScrollPaneChart) {
                Chart chart = ((JScrollPaneChart) c).getChart();
                if (chart.getBlockSingle() != null && chart.getBlockSingle().getTemplate() == templ) {
                    jTabbedPaneChart.setSelectedComponent(c);
                    return;
                }
            }
        }
        try {
            // When given, occ, chartProp, header, key and schID restore a saved state;
            // openTemplate passes null for all of them and 0 for schID.
            Chart chart = ChartFactory.createChart(templ, chartManager, sbdb,
                    chartProp, header, key, schID, occ);
            // setData loads the chart's data before the panel and scroll pane are built around it,
            // so a failure here stops before any tab is added.
            chart.setData();
            JScrollPaneChart scrollPane = new JScrollPaneChart(new InteractiveChartJPanelScheme(chart, this));
            scrollPane.setBorder(null);
            scrollPane.refreshView();
            // Registers this frame as the pane's drag gesture listener, which routes drags to
            // dragGestureRecognized.
            scrollPane.registerDragRecognizer(this);
            jTabbedPaneChart.addTab(templ.toString(), scrollPane);
            int index = jTabbedPaneChart.indexOfComponent(scrollPane);
            // The TabTitle component replaces the plain title so that the tab has a close button.
            jTabbedPaneChart.setTabComponentAt(index, new TabTitle(templ.toString()));
            jTabbedPaneChart.setSelectedComponent(scrollPane);
            // Only tabs the user opens are stored; createLoadedInstance passes false because its
            // tabs come from rows that already exist. The stored values are read from the chart
            // after creation, and a background scheme ID of 0 or less is stored as NULL.
            if (storeDB) {
                String sql = "INSERT INTO " + sbdb.DBTableName("CHTPREF_SCH")
                        + "(block_id,user_id,location,b_prop,c_prop,header,cht_key,sch_id) "
                        + "VALUES (" + templ.getID() + "," + sbdb.getUserID()
                        + "," + SB.DBString(LOC_FIELD)
                        + "," + SB.DBString(chart.getBlockSingle().getProperties())
                        + "," + SB.DBString(chart.getProperties().getProperties())
                        + "," + SB.DBString(chart.getProperties().getHeader())
                        + "," + SB.DBString(chart.getProperties().getKey())
                        + "," + ((chart.getProperties().bgSchID > 0) ? chart.getProperties().bgSchID : "NULL") + ")";
                try (Statement stmt = sbdb.getDatabase().createStatement()) {
                    stmt.executeUpdate(sbdb.modQuery(sql));
                    sbdb.commit();
                }
            }
        } catch (SQLException sql) {
            // Errors are reported, not thrown; if storing fails, the tab has already been added
            // and stays open.
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (SBException | IOException sbe) {
            StackError.showStackError("Error", sbe);
        }
    }

    @Override
    public void chartProperties() {
        // Does nothing when no tab is selected.
        Chart chart = getChart();
        if (chart == null) {
            return;
        }
        try {
            // The block is passed to the dialog only when the chart has no chart-level template;
            // otherwise null is passed.
            ChartBlock block = null;
            if (chart.getTemplate() == null) {
                block = chart.getBlockSingle();
            }
            DialogChartFont dialog = new DialogChartFont(parent, true, chart.getProperties(),
                    sbdb, block, true, true, true, false);
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
            // The chart is reloaded and saved only after OK and only for a block-templated chart;
            // for the Untemplated chart the dialog's result is neither reloaded nor stored here.
            if (dialog.isOK() && block != null && block.getTemplate() != null) {
                try {
                    chart.setData();
                    ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).refreshView();
                    // Rewrites this frame's preference row for the template. The well ID is stored
                    // only when the block has a well and no project, so a project takes
                    // precedence: a block with project 7 and well 3 stores well_id NULL and
                    // proj_id 7. Interpretation and background scheme IDs of 0 or less become
                    // NULL.
                    String sql = "UPDATE " + sbdb.DBTableName("CHTPREF_SCH") + " set "
                            + "well_id=" + ((block.getProject() == null && block.getWell() != null) ? block.getWell().getWellID() : "NULL")
                            + ",proj_id=" + ((block.getProject() != null) ? block.getProject().getID() : "NULL")
                            + ",interp_id=" + ((block.getInterpID() > 0) ? block.getInterpID() : "NULL")
                            + ",b_prop=" + SB.DBString(block.getProperties())
                            + ",c_prop=" + SB.DBString(chart.getProperties().getProperties())
                            + ",header=" + SB.DBString(chart.getProperties().getHeader())
                            + ",cht_key=" + SB.DBString(chart.getProperties().getKey())
                            + ",sch_id=" + ((chart.getProperties().bgSchID > 0) ? chart.getProperties().bgSchID : "NULL")
                            + " WHERE block_id=" + block.getTemplate().getID()
                            + " AND user_id=" + sbdb.getUserID()
                            + " AND location=" + SB.DBString(LOC_FIELD);
                    try (Statement stmt = sbdb.getDatabase().createStatement()) {
                        stmt.executeUpdate(sbdb.modQuery(sql));
                        sbdb.commit();
                    }
                } catch (SQLException sql) {
                    FrameRensaza.showStackError("SQL Error", sql, sbdb);
                } catch (SBException | IOException sbe) {
                    StackError.showStackError("Error", sbe);
                }
            }
        } catch (RuntimeException re) {
            // A runtime exception anywhere in the dialog flow ends in a stack dialog.
            StackError.showStackError("", re);
        }
    }

    void addStandardSchemePanels(List<PanelTemplate> panels, float minAge, float maxAge) {
        //Add a standard scheme chart if none exists
        Chart sChart = null;
        // Finds the first tab whose chart has no block template, which is the Untemplated chart.
        // This method creates such a chart only when none is found.
        for (Component c : jTabbedPaneChart.getComponents()) {
            if (c instanceof JScrollPaneChart) {
                Chart chart = ((JScrollPaneChart) c).getChart();
                if (chart.getBlockSingle() != null && chart.getBlockSingle().getTemplate() == null) {
                    sChart = chart;
                    break;
                }
            }
        }
        if (sChart == null) {
            // With no Untemplated chart, a new scheme block gets the requested age limits and a
            // scale from calcIdealScale. It goes into a chart with a fixed margin, fixed header
            // and caption heights, and block captions turned off. The duplicate check below is
            // skipped in this branch.
            SchemeBlock block = new SchemeBlock();
            block.getProp().setLimits(minAge, maxAge);
            block.getProp().setScale(SchemeBlock.calcIdealScale(minAge, maxAge));
            sChart = new Chart();
            sChart.getProperties().margin = 5;
            sChart.getProperties().setPanelHeaderHeight(75f);
            sChart.getProperties().setPanelCaptionHeight(9f);
            sChart.getProperties().plotBlockCaptions = false;
            sChart.addBlock(block);
            JScrollPaneChart scrollPane = new JScrollPaneChart(new InteractiveChartJPanelScheme(sChart, this));
            scrollPane.setBorder(null);
            scrollPane.refreshView();
            scrollPane.registerDragRecognizer(this);
            // Inserted at index 0 so the Untemplated tab always comes first; wellWillBeDeleted
            // relies on this by skipping index 0.
            jTabbedPaneChart.insertTab("Untemplated", null, scrollPane, null, 0);
            int index = jTabbedPaneChart.indexOfComponent(scrollPane);
            jTabbedPaneChart.setTabComponentAt(index, new TabTitle("Untemplated"));
            jTabbedPaneChart.setSelectedComponent(scrollPane);
        } else {
            ChartBlock block = sChart.getBlockSingle();
            ListIterator<PanelTemplate> it;
            // Each requested panel template that is already plotted, matched by template ID,
            // triggers a warning and is removed from the caller's own list through the iterator;
            // the inner break stops at the first match.
            for (it = panels.listIterator(); it.hasNext();) {
                PanelTemplate templ = it.next();
                for (SBPanel p : block.getPanels()) {
                    if (p.getTemplateID() == templ.getID()) {
                        JOptionPane.showMessageDialog(this, "'" + templ.getName() + "' is already plotted.", getTitle(), JOptionPane.WARNING_MESSAGE);
                        it.remove();
                        break;
                    }
                }
            }
            // If every requested panel was already plotted, nothing else happens.
            if (panels.isEmpty()) {
                return;
            }
            // Asks only when the new range is not already covered: for an existing range 0–100 Ma,
            // a request for 50–150 prompts for 0–150, while 10–90 does not. The range only ever
            // grows through this prompt.
            if (block.getProp().getMin() > minAge
                    || block.getProp().getMax() < maxAge) {
                minAge = Math.min(minAge, block.getProp().getMin());
                maxAge = Math.max(maxAge, block.getProp().getMax());
                int opt = JOptionPane.showConfirmDialog(this,
                        "Expand age range to " + minAge + " - " + maxAge + " Ma?",
                        "Plot Schemes", JOptionPane.YES_NO_OPTION);
                if (opt == JOptionPane.YES_OPTION) {
                    block.getProp().setLimits(minAge, maxAge);
                }
            }
        }
        // Both branches meet here: the remaining panels are created and added, the data is
        // reloaded and the selected tab's view is refreshed. Declining the range expansion still
        // adds the panels within the old limits.
        try {
            ChartBlock block = sChart.getBlockSingle();
            for (PanelTemplate templ : panels) {
                block.addPanel(PanelFactory.createPanel(block, templ, null));
            }
            sChart.setData();
            // For a newly created chart, the selected tab is the chart's own pane, because it was
            // selected just above.
            JScrollPaneChart scrollPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
            scrollPane.refreshView();
        } catch (SQLException | SBException | IOException e) {
            FrameRensaza.showStackError("Error", e, sbdb);
        }
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {
        // The cursor stays null unless the gesture is a move, in which case the copy-drop cursor
        // is used; a null cursor leaves the choice to the drag source's default handling.
        Cursor cursor = null;
        if (dge.getDragAction() == DnDConstants.ACTION_MOVE) {
            cursor = DragSource.DefaultCopyDrop;
        }
        JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        // With no tab, or while Alt is held, the gesture is ignored and left to selection.
        if (sPane == null || sPane.altKeyDown()) {
            return; //may be selecting
        }
        // A drag starts only from a range panel, on an event range whose event has a taxon; from
        // any other origin nothing is dragged.
        ChartPanel panel = sPane.getSelectedPanel(dge.getDragOrigin());
        if (panel != null && panel instanceof PanelRange) {
            Object o = sPane.getObject(dge);
            if (o instanceof PanelRange.EventRange) {
                PanelRange.EventRange er = (PanelRange.EventRange) o;
                if (er.event.getTaxon() != null) {
                    // The taxon is stored just before createTransferable is called with this
                    // frame, and getTxDragOrigin makes it available while the transferable is
                    // made.
                    txDragOrigin = er.event.getTaxon();
                    TaxonTransferHandler h = (TaxonTransferHandler) getTransferHandler();
                    dge.startDrag(cursor, h.createTransferable(this));
                }
            }
        }
        // Cleared on every path, so the field holds a taxon only while a drag is being started.
        txDragOrigin = null;
    }

    /*
     * Remove the template.
     */
    @Override
    public void chartWillBeDeleted(int chartTemplateID) {
        // Removes only the first tab whose chart-level template matches. The tab is removed
        // directly rather than through closeTab, so no preference row is deleted and
        // lastTabClosedAction does not run, even if the frame becomes empty.
        for (int i = 0; i < jTabbedPaneChart.getTabCount(); i++) {
            JScrollPaneChart pane = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
            if (pane.getChart().getTemplate() != null && pane.getChart().getTemplate().getID() == chartTemplateID) {
                jTabbedPaneChart.remove(pane);
                return;
            }
        }
    }

    /*
     * remove the relevant tabs.
     */
    @Override
    public void blockWillBeDeleted(int blockTemplateID, boolean fromRefresh) {
        // Every tab is checked, including index 0; the Untemplated chart's block has no template
        // and is skipped by the null check.
        for (int i = 0; i < jTabbedPaneChart.getTabCount(); i++) {
            // Only block-templated tabs can match. The first match is closed with force, so no
            // prompt appears and its preference row is deleted, and the loop stops there.
            JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
            if (sPane.getChart().getTemplate() == null
                    && sPane.getChart().getBlockSingle().getTemplate() != null
                    && sPane.getChart().getBlockSingle().getTemplate().getID() == blockTemplateID) {
                closeTab(sPane, true);
                return;
            }
        }
    }

    /*
     * Remove left over data.
     */
    @Override
    public void wellWillBeDeleted(int wellID) {
        // Starts at 1: index 0 is taken to be the Untemplated tab and is skipped.
        for (int i = 1; i < jTabbedPaneChart.getTabCount(); i++) {
            JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
            // Only tabs without a chart-level template are told; each one drops its data for that
            // well through wellDeleted.
            if (sPane.getChart().getTemplate() == null) {
                sPane.getChart().wellDeleted(wellID);
            }
        }
    }

    @Override
    public void templateWellBlockRemovedFromChart(int chartTemplateID) {
    }

    @Override
    public void panelTemplateWillBeDeleted(int panelTemplateID) {
        // Affects only the Untemplated chart, the first tab whose block has no template. Templated
        // tabs are left alone, and if there is no such tab nothing happens.
        ChartBlock standardBlock = null;
        JScrollPaneChart sPane = null;
        for (Component c : jTabbedPaneChart.getComponents()) {
            if (c instanceof JScrollPaneChart) {
                Chart chart = ((JScrollPaneChart) c).getChart();
                if (chart.getBlockSingle() != null
                        && chart.getBlockSingle().getTemplate() == null) {
                    standardBlock = chart.getBlockSingle();
                    sPane = (JScrollPaneChart) c;
                    break;
                }
            }
        }
        if (standardBlock == null) {
            return;
        }
        // Matching panels are collected first and removed afterwards, so the block's panel list is
        // not changed while it is being iterated.
        ArrayList<SBPanel> panelsToRemove = new ArrayList<SBPanel>();
        for (SBPanel p : standardBlock.getPanels()) {
            if (p.getTemplateID() == panelTemplateID) {
                panelsToRemove.add(p);
            }
        }
        for (SBPanel p : panelsToRemove) {
            standardBlock.removePanel(p);
        }
        // A block left with no panels has its tab closed with force; an untemplated chart would
        // not show the prompt anyway.
        if (standardBlock.getPanels().isEmpty()) {
            closeTab(sPane, true);
        }
    }

    @Override
    public void templateDescrUpdated(TemplateDescr template) {
    }

    @Override
    public void templateAdded(TemplateDescr template) {
    }

    @Override
    public void corrTemplateWillBeDeleted(int corrID) {
        //nothing
    }

    @Override
    public void wellWillbeRemovedFromProject(int wellID, int projID) {
    }

    /**
     * Tab header with the title on the left and a borderless close button on the right, five
     * pixels apart; it is not opaque, so the tab's own background shows through.
     */
    private class TabTitle extends JPanel {

        final JLabel label;

        TabTitle(String labelText) {
            super(new BorderLayout(5, 0));
            setOpaque(false);
            label = new JLabel(labelText);
            add(label, BorderLayout.WEST);
            Icon closeTabIcon = IconFactory.getIcon("closeTab");
            JButton closeButton = new JButton(closeTabIcon);
            closeButton.setRolloverIcon(IconFactory.getIcon("closeTabRollover"));
            closeButton.setRolloverEnabled(true);
            closeButton.setFocusable(false);
            closeButton.setBorderPainted(false);
            closeButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The tab's index is looked up at click time because indices shift as other
                    // tabs close. The close is not forced, so a templated tab asks for
                    // confirmation first.
                    int index = jTabbedPaneChart.indexOfTabComponent(TabTitle.this);
                    closeTab((JScrollPaneChart) jTabbedPaneChart.getComponentAt(index), false);
                }
            });
            // The button is sized exactly to the close icon and its content area is not filled, so
            // only the icon shows.
            closeButton.setPreferredSize(new Dimension(closeTabIcon.getIconWidth(), closeTabIcon.getIconHeight()));
            closeButton.setContentAreaFilled(false);
            add(closeButton, BorderLayout.EAST);
        }

        /**
         * Changes only this label's text; the title stored in the tabbed pane is left as it was.
         */
        void updateLabel(String newLabel) {
            label.setText(newLabel);
        }


    }

    /**
     * Rebuilds a frame from this user's CHTPREF_SCH rows for the given location, one tab per row
     * whose block template the chart manager still returns. The frame is created only when the
     * first row is read, so the result is null when there are no rows or when the query fails.
     */
    static InternalFrameChart createLoadedInstance(String prefString, JFrame parent, SBdb sbdb, ChartManager chartManager, String title, Action lastTabClosedAction) {
        final String sql = "SELECT block_id,well_id,proj_id,interp_id,b_prop,c_prop,header,cht_key,sch_id FROM "
                + sbdb.DBTableName("CHTPREF_SCH")
                + " WHERE user_id=" + sbdb.getUserID()
                + " AND location=" + SB.DBString(prefString.toUpperCase());
        try (Statement stmt = sbdb.getDatabase().createStatement();) {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            InternalFrameChart frame = null;
            while (rs.next()) {
                if (frame == null) {
                    frame = new InternalFrameChart(parent, sbdb, chartManager, title, lastTabClosedAction, prefString);
                }
                BlockTemplate templ = chartManager.getBlockTemplate(rs.getInt("block_id"));
                // JDBC getInt returns 0 for SQL NULL, so a NULL well, project, interpretation or
                // scheme column arrives here as 0.
                int wellID = rs.getInt("well_id");
                int projID = rs.getInt("proj_id");
                int interpID = rs.getInt("interp_id");
                String bProp = rs.getString("b_prop");
                String cProp = rs.getString("c_prop");
                String header = rs.getString("header");
                String key = rs.getString("cht_key");
                int schID = rs.getInt("sch_id");

                // Rows whose template no longer exists are skipped, but the frame made when the
                // first row was read is still returned, possibly with no tabs.
                if (templ != null) {
                    // The rebuilt occurrence has no caption. storeDB is false because the row
                    // being read already exists, so no second row is inserted.
                    ChartTemplate.BlockOcc occ = new ChartTemplate.BlockOcc(templ.getID(), wellID, projID, interpID, bProp, null);
                    frame.addBlockTemplateTab(templ, occ, cProp, false, header, key, schID);
                }
            }
            // try-with-resources closes the Statement, and closing it also closes its ResultSet.
            return frame;
        } catch (SQLException sqle) {
            FrameRensaza.showStackError("SQL Error", sqle, sbdb);
            return null;
        }
    }

    /**
     * Lets callers tell an empty frame, for example one from createLoadedInstance whose rows were
     * all skipped, from one that has tabs.
     */
    boolean hasCharts() {
        return jTabbedPaneChart.getTabCount() > 0;
    }
}
