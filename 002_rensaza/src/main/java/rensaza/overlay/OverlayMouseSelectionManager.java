/*
 * Turns mouse events on an overlay panel into cell selection, drag export, tooltips and
 * double-click actions. A press chooses between drag mode and rectangle selection. A later drag
 * either starts a TransferHandler export or rebuilds the rectangle from selectionStart to the
 * current cell. A release resets the rectangle and drag cells and shifts the history of clicked
 * cells. Clicks go through onMouseClicked, which detects double clicks from the AWT click count or
 * from a shared per-component counter that a timer clears after 800 ms. In count mode, press and
 * drag only repaint, and a click sets the panel's selected cell instead.
 */
package rensaza.overlay;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragSource;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.TransferHandler;

import rensaza.DialogTaxonImages;
import rensaza.FrameRensaza;

import model2_1.Overlay;
import model2_1.SBdb;
import model2_1.Taxon;

import util.SBException;
import util.exception.StackError;

public class OverlayMouseSelectionManager implements MouseListener, MouseMotionListener {

    private final OverlayJPanel overlayPanel;
    private final SBdb db;
    private static final Logger log = Logger.getLogger(OverlayMouseSelectionManager.class.getName());
    private final Overlay overlay;
    /**
     * Static, so the click counters are shared by every manager and keyed by component; an entry
     * is removed when it reaches 2 on the same cell or when its ClickResetter fires.
     */
    public static final Map<Component, Integer> MULTI_CLICK_MAP = new HashMap<>();
    /**
     * Scheduled ClickResetter tasks run on this timer's own background thread, not on the Swing
     * event thread.
     */
    private final Timer timer = new Timer();
    /**
     * Holds the cells of the two most recent releases: index 0 is the previous one and index 1 the
     * latest, both shifted in mouseReleased.
     */
    Point[] cellClicked = new Point[2];
    /**
     * Cell under the pointer at the previous mouseMoved, so the tooltip is looked up again only
     * when the pointer enters a different cell.
     */
    private Point lastCellMoved = null;
    private boolean dragMode;
    private boolean appendSelection;
    private Point selectionStart;
    private Point selectionEnd;
    private Point dragStartCell;
    private Point dragEndCell;
    /**
     * Copy of the selection taken at a Ctrl-press; it is restored before each drag step so the
     * rectangle is added to the old selection rather than piling up.
     */
    private boolean[][] selectionBeingAppended;

    public OverlayMouseSelectionManager(OverlayJPanel overlayPanel, Overlay overlay, SBdb db) {
        this.overlayPanel = overlayPanel;
        this.overlay = overlay;
        this.db = db;
    }

    public Point getSelectionStartCell() {
        return this.selectionStart;
    }

    public Point getSelectionEndCell() {
        return this.selectionEnd;
    }

    public Point getDragStartCell() {
        return dragStartCell;
    }

    public Point getDragEndCell() {
        return dragEndCell;
    }

    public void setDragEndCell(Point cell) {
        dragEndCell = cell;
    }

    /**
     * True only while a drag has both its start cell from mousePressed and an end cell given
     * through setDragEndCell.
     */
    public boolean areDragCellsSet() {
        return dragEndCell != null && dragStartCell != null;
    }

    //========================================================
    // MouseListener 
    //========================================================    
    @Override
    public void mouseClicked(MouseEvent evt) {
        try {
            onMouseClicked(evt);
        } catch (SBException | SQLException | IOException ex) {
            // Checked failures roll back the database transaction before the error is shown;
            // runtime failures are shown without a rollback or repaint.
            db.doRollback();
            FrameRensaza.showStackError("Error in mouse click", ex, db);
            overlayPanel.repaint();
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        if (!overlayPanel.isCountMode()) {
            Point targetCell = overlayPanel.getCell(evt);

            // Shift requests a drag and Ctrl requests adding to the selection, both read from the
            // state at the moment of the press.
            dragMode = (evt.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0;
            appendSelection = (evt.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0;
            // Drag mode starts for Shift on a cell with data, or for a plain press on an already
            // selected cell; a Ctrl-press on a selected cell falls through to selection and
            // toggles it off instead.
            if ((dragMode && overlayPanel.hasData(targetCell.y, targetCell.x)) || (overlay.getSelection(targetCell.y, targetCell.x) && !appendSelection)) {

                //Shift-dragging an unselected cell adds it to the selection
                if (dragMode && !overlay.getSelection(targetCell.y, targetCell.x)) {
                    overlay.setSelection(targetCell.y, targetCell.x, true);
                }

                // Set explicitly because the second branch of the test above enters here without
                // Shift.
                dragMode = true;
                // The rectangle corners are cleared so painting shows the drag and not a selection
                // box.
                selectionStart = null;
                selectionEnd = null;
                dragStartCell = targetCell;
                overlayPanel.setCursor(DragSource.DefaultMoveDrop);
            } else {
                //Selecting
                dragMode = false;
                selectionStart = targetCell;
                selectionEnd = targetCell;
                dragStartCell = null;
                dragEndCell = null;
                // With Ctrl the current selection is kept and snapshotted; otherwise it is dropped
                // before the new rectangle starts.
                if (appendSelection) {
                    this.selectionBeingAppended = overlay.getSelectionArrayCopy();
                } else {
                    overlay.clearSelection();
                }

                //If there is data in the cell. select individual cells
                if (overlayPanel.hasData(selectionStart.y, selectionStart.x)) {
                    boolean existingSelection = overlay.getSelection(selectionStart.y, selectionStart.x);
                    overlay.setSelection(selectionStart.y, selectionStart.x, !existingSelection);
                }
            }
        }
        overlayPanel.repaint();
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
        // The press was in drag mode, but no drop end cell was recorded before release, so the
        // whole selection is cleared, including a cell that Shift just added.
        if (dragStartCell != null && dragEndCell == null) {
            //Here the mouse was pressed but the selectedCells were not updated with a 
            //drag before the release.
            overlay.clearSelection();
        }
        this.selectionStart = null;
        this.selectionEnd = null;
        dragEndCell = null;
        dragStartCell = null;
        // AWT delivers mouseClicked after mouseReleased, so onMouseClicked compares this release's
        // cell with the one before it.
        this.cellClicked[0] = this.cellClicked[1];
        this.cellClicked[1] = overlayPanel.getCell(evt);
        overlayPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        overlayPanel.repaint();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    //========================================================
    // MouseMotionListener 
    //========================================================        
    @Override
    public void mouseDragged(MouseEvent evt) {
        try {
            if (!overlayPanel.isCountMode()) {
                Point currentCell = overlayPanel.getCell(evt);
                if (dragMode) {
                    // The event source must be a JComponent with a TransferHandler; the export is
                    // offered as a COPY action.
                    JComponent c = (JComponent) evt.getSource();
                    TransferHandler handler = c.getTransferHandler();
                    handler.exportAsDrag(c, evt, TransferHandler.COPY);

                } else if (!currentCell.equals(selectionStart)) {
                    //Selecting multiple points
                    //This isn't a drag or the current cell is not the last selected cell, reset selection window
                    if (appendSelection) {
                        // Restores the snapshot first, so shrinking the rectangle also removes
                        // cells added by earlier drag events.
                        overlay.setSelectionArray(selectionBeingAppended);
                    } else {
                        overlay.clearSelection();
                    }
                    // The rectangle is inclusive in both directions: start (x 2, y 5) and current
                    // (x 4, y 3) cover x 2..4 and y 3..5, nine cells, and only those with data are
                    // selected.
                    int minX = Math.min(currentCell.x, selectionStart.x);
                    int maxX = Math.max(currentCell.x, selectionStart.x);
                    int minY = Math.min(currentCell.y, selectionStart.y);
                    int maxY = Math.max(currentCell.y, selectionStart.y);
                    for (int x = minX; x <= maxX; x++) {
                        for (int y = minY; y <= maxY; y++) {
                            if (overlayPanel.hasData(y, x)) {
                                overlay.setSelection(y, x, true);
                            }
                        }
                    }
                    this.selectionEnd = currentCell;
                }
            }
        } catch (Exception e) { //TODO This 'exception eating' should be made more graceful
            System.out.println("Exception in mouseDragged: " + e.getMessage());
        }
        overlayPanel.repaint();
    }

    @Override
    public void mouseMoved(MouseEvent evt) {
        Point targetCell = overlayPanel.getCell(evt);
        boolean isDrag = (evt.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0;
        // Mirrors the drag test in mousePressed to show the move cursor, without the Ctrl check.
        if ((isDrag && overlayPanel.hasData(targetCell.y, targetCell.x)) || overlay.getSelection(targetCell.y, targetCell.x)) {
            overlayPanel.setCursor(DragSource.DefaultMoveDrop);
        } else {
            overlayPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

        if (!targetCell.equals(lastCellMoved)) {
            try {
                // Only cells with a positive getSpecID get a tooltip taken from their taxon; other
                // cells clear it.
                if (overlay.getSpecID(targetCell.y, targetCell.x) > 0) {
                    Taxon taxon = overlay.getTaxon(targetCell.y, targetCell.x);
                    overlayPanel.setToolTipText(taxon.toString(false, false));
                } else {
                    overlayPanel.setToolTipText(null);
                }
            } catch (Exception e) {
                System.out.println("Exception in mouseMoved: " + e.getMessage());
            }
        }
        // Updated even when the tooltip lookup failed, so a failing cell is not retried until the
        // pointer leaves it.
        lastCellMoved = targetCell;
    }

    /**
     * Handles a click on a cell: notifies listeners of the selected taxon and,
     * on a double click, either notifies click listeners (count mode) or opens
     * the taxon images dialog.
     */
    boolean onMouseClicked(MouseEvent evt) throws SBException, SQLException, IOException {
        boolean isDoubleClick = false;

        //Check if the component was last clicked within the threshold
        if (evt.getClickCount() > 1 && cellClicked[0].equals(cellClicked[1])) {
            isDoubleClick = true;
        } else {
            Component comp = evt.getComponent();
            if (!MULTI_CLICK_MAP.containsKey(comp)) {
                MULTI_CLICK_MAP.put(comp, 1);
            } else {
                int oldCounter = MULTI_CLICK_MAP.get(comp);
                MULTI_CLICK_MAP.put(comp, oldCounter + 1);
            }

            if (MULTI_CLICK_MAP.get(comp) == 2 && cellClicked[0].equals(cellClicked[1])) {
                MULTI_CLICK_MAP.remove(comp);
                isDoubleClick = true;
            } else {
                timer.schedule(new ClickResetter(comp), 800);
            }
        }

        int clickedCell = overlayPanel.getCellNumber(evt);
        Point targetCell = overlayPanel.getCell(evt);
        // The taxon is null for an empty cell, and listeners are still notified with that null.
        Taxon taxon = overlay.getTaxon(targetCell.y, targetCell.x);
        overlayPanel.notifyTaxonSelectionListeners(taxon);

        if (overlayPanel.isCountMode()) {
            // In count mode the multi-cell selection is dropped, and selectedCell holds the
            // clicked cell number, or -1 for an empty cell.
            overlay.clearSelection();
            if (taxon == null) {
                overlayPanel.selectedCell = -1;
            } else {
                overlayPanel.selectedCell = clickedCell;
            }

            if ((taxon != null && isDoubleClick)) {
                // The flag tells the listeners whether the left button was used.
                overlayPanel.notifyTaxonClickListeners(taxon, evt.getButton() == MouseEvent.BUTTON1);
            }
            overlayPanel.repaint();
            return true;
        }

        if (taxon != null && isDoubleClick) {

            overlayPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            DialogTaxonImages dialog = new DialogTaxonImages((JFrame) null, true, db, taxon);
            dialog.setAlwaysOnTop(true);

            Point p = evt.getLocationOnScreen();
            Rectangle bounds = overlayPanel.getGraphicsConfiguration().getBounds();

            // Centres the dialog on the click point but keeps its top-left corner inside the
            // screen's bounds; a click at x 100 with a dialog 400 wide gives -100, which is raised
            // to bounds.x.
            dialog.setLocation(Math.max(p.x - dialog.getWidth() / 2, bounds.x),
                    Math.max(p.y - dialog.getHeight() / 2, bounds.y));
            overlayPanel.setCursor(Cursor.getDefaultCursor());
            dialog.setVisible(true);

            overlayPanel.repaint();
        }
        return true;
    }

    /**
     * Removes the component's counter entry, so the next click there starts a fresh count at 1.
     */
    private static class ClickResetter extends TimerTask {

        private final Component component;

        public ClickResetter(Component component) {
            this.component = component;
        }

        @Override
        public void run() {
            OverlayMouseSelectionManager.MULTI_CLICK_MAP.remove(component);
        }
    }
}
