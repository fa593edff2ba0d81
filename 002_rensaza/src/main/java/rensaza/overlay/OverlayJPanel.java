package rensaza.overlay;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

import rensaza.ITaxonSelectionChangedListener;
import rensaza.TaxonTransferHandler;

import model2_1.ImageSet;
import model2_1.Overlay;
import model2_1.SBImage;
import model2_1.SBdb;
import model2_1.Smpdtl;
import model2_1.Taxon;

import util.SBException;

/**
 * Draws an overlay as a grid of taxon cells. In count mode a cell shows the taxon's count in the
 * current analysis and a double click is passed to the click listeners, which do the counting; in
 * design mode cells are selected, taxa are dropped into cells and selected cells are dragged to
 * other cells (stored and committed at once). A positive totaliser outlines the grid in red once
 * the analysis's total count reaches it.
 */
public class OverlayJPanel extends JPanel {

    /** Told of a double click on a counted taxon; leftButton false for any other button. */
    public interface TaxonClickListener {

        void taxonClicked(Taxon taxon, boolean leftButton);
    }

    private static final Color GRID_COLOUR = Color.GRAY;
    private static final Color SELECTED_COLOUR = new Color(255, 255, 180);
    private static final Color DROP_COLOUR = new Color(180, 220, 255);

    private final SBdb db;
    private final Overlay overlay;
    private final OverlayCellArtist artist = new OverlayCellArtist();
    private final OverlayMouseSelectionManager mouseManager;
    private final List<ITaxonSelectionChangedListener> selectionListeners = new ArrayList<>();
    private final List<TaxonClickListener> clickListeners = new ArrayList<>();
    private Smpdtl smpdtl;
    /**
     * Switching mode clears the selection and the counted cell, since the two modes use them
     * differently.
     */
    private boolean countMode = true;
    private boolean showImages = true;
    private boolean useCodes = false;
    private int totaliser = 0;
    /** The first cell and number of cells a drop from elsewhere would fill, while dragging over. */
    private Point dropCell = null;
    private int dropCount = 0;
    /** Cell number of the counted cell in count mode, -1 for none. */
    public int selectedCell = -1;

    public OverlayJPanel(SBdb db, Overlay overlay, Smpdtl smpdtl) {
        this.db = db;
        this.overlay = overlay;
        this.smpdtl = smpdtl;
        setBackground(Color.WHITE);
        // Preferred size is 120 by 80 pixels per cell.
        setPreferredSize(new Dimension(overlay.getCols() * 120, overlay.getRows() * 80));
        mouseManager = new OverlayMouseSelectionManager(this, overlay, db);
        addMouseListener(mouseManager);
        addMouseMotionListener(mouseManager);
        setTransferHandler(new TaxonTransferHandler(db, null));
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public boolean isCountMode() {
        return countMode;
    }

    public void setCountMode(boolean countMode) {
        this.countMode = countMode;
        overlay.clearSelection();
        selectedCell = -1;
        repaint();
    }

    /** The analysis whose counts are shown (null: none). */
    public void setSmpdtl(Smpdtl smpdtl) {
        this.smpdtl = smpdtl;
        repaint();
    }

    public void setShowImages(boolean showImages) {
        this.showImages = showImages;
        repaint();
    }

    public void setUseCodes(boolean useCodes) {
        this.useCodes = useCodes;
        repaint();
    }

    /** The count limit (0: none). */
    public void setTotaliser(int totaliser) {
        this.totaliser = totaliser;
        repaint();
    }

    public void addTaxonSelectionListener(ITaxonSelectionChangedListener l) {
        selectionListeners.add(l);
    }

    public void addTaxonClickListener(TaxonClickListener l) {
        clickListeners.add(l);
    }

    void notifyTaxonSelectionListeners(Taxon taxon) {
        for (ITaxonSelectionChangedListener l : selectionListeners) {
            l.selectedTaxonChanged(taxon);
        }
    }

    void notifyTaxonClickListeners(Taxon taxon, boolean leftButton) {
        for (TaxonClickListener l : clickListeners) {
            l.taxonClicked(taxon, leftButton);
        }
    }

    private int cellWidth() {
        // At least 1, so getCell never divides by zero when the panel is narrower than its column
        // count, e.g. at width 0 before layout.
        return Math.max(1, getWidth() / overlay.getCols());
    }

    private int cellHeight() {
        return Math.max(1, getHeight() / overlay.getRows());
    }

    /** The cell (x column, y row) at a point, kept inside the grid. */
    Point getCell(Point p) {
        // Points outside the panel, e.g. a drag past its edge, land on the nearest border cell.
        int col = Math.min(Math.max(p.x / cellWidth(), 0), overlay.getCols() - 1);
        int row = Math.min(Math.max(p.y / cellHeight(), 0), overlay.getRows() - 1);
        return new Point(col, row);
    }

    Point getCell(MouseEvent evt) {
        return getCell(evt.getPoint());
    }

    /** The cell's number counted along the rows. */
    int getCellNumber(MouseEvent evt) {
        Point cell = getCell(evt);
        // Counted along the rows: with 5 columns, cell (2, 1) is number 7.
        return cell.y * overlay.getCols() + cell.x;
    }

    boolean hasData(int row, int col) {
        // Spec ID 0 marks an empty cell; moving taxa writes 0 to the cells it empties.
        return overlay.getSpecID(row, col) > 0;
    }

    /**
     * Marks the cells a drop of taxa from elsewhere would fill: nTaxa cells along the rows from
     * the cell at the end point.
     */
    public void setCellDropRange(Point start, Point end, int nTaxa) throws SQLException {
        // A null end clears the marking. start is not used.
        dropCell = end == null ? null : getCell(end);
        dropCount = nTaxa;
        repaint();
    }

    /**
     * Marks where the selected cells would be moved to, the first selected cell going to the cell
     * at the end point; false when some of them would fall outside the grid.
     */
    public boolean setCellMoveDropRange(Point start, Point end) throws SQLException {
        Point first = firstSelectedCell();
        if (first == null || end == null) {
            return false;
        }
        Point target = getCell(end);
        // The target is stored even when it does not fit, so the preview still shows it.
        mouseManager.setDragEndCell(target);
        repaint();
        return fits(target.x - first.x, target.y - first.y);
    }

    private Point firstSelectedCell() {
        for (int row = 0; row < overlay.getRows(); row++) {
            for (int col = 0; col < overlay.getCols(); col++) {
                if (overlay.getSelection(row, col)) {
                    return new Point(col, row);
                }
            }
        }
        return null;
    }

    private boolean fits(int dx, int dy) {
        for (int row = 0; row < overlay.getRows(); row++) {
            for (int col = 0; col < overlay.getCols(); col++) {
                if (overlay.getSelection(row, col) && (row + dy < 0 || row + dy >= overlay.getRows() || col + dx < 0
                        || col + dx >= overlay.getCols())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Moves the taxa of the selected cells so that the first selected cell lands on the cell at
     * the drop point, replacing the taxa there; committed.
     */
    public void moveSelectedTaxa(Point dropPoint) throws SQLException, SBException {
        Point first = firstSelectedCell();
        if (first == null) {
            return;
        }
        Point target = getCell(dropPoint);
        int dx = target.x - first.x;
        int dy = target.y - first.y;
        // The check comes before any change, so a move that does not fit leaves the grid
        // untouched.
        if (!fits(dx, dy)) {
            throw new SBException("The selected cells do not fit there");
        }
        int[][] moved = new int[overlay.getRows()][overlay.getCols()];
        try {
            // All selected cells are emptied before any is written. A move overlapping the
            // selection, e.g. one cell to the right, then cannot overwrite a taxon before it is
            // read.
            for (int row = 0; row < overlay.getRows(); row++) {
                for (int col = 0; col < overlay.getCols(); col++) {
                    if (overlay.getSelection(row, col)) {
                        moved[row + dy][col + dx] = overlay.getSpecID(row, col);
                        overlay.setSpecID(row, col, 0);
                    }
                }
            }
            for (int row = 0; row < overlay.getRows(); row++) {
                for (int col = 0; col < overlay.getCols(); col++) {
                    // Only non-empty sources are written. The target of an empty selected cell
                    // keeps its old taxon, and cells outside the move keep theirs.
                    if (moved[row][col] > 0) {
                        overlay.setSpecID(row, col, moved[row][col]);
                    }
                }
            }
            db.commit();
        } catch (SQLException sql) {
            db.doRollback();
            // Reloading after the rollback brings the in-memory grid back in line with the
            // database.
            overlay.load();
            throw sql;
        }
        mouseManager.setDragEndCell(null);
        repaint();
    }

    /**
     * Puts the taxa into the cells along the rows from the cell at the drop point, replacing the
     * taxa there; taxa beyond the last cell are left out. Committed.
     */
    public void fillSpecies(Point dropPoint, Collection<Taxon> taxa) throws SQLException, SBException {
        Point cell = getCell(dropPoint);
        // Filling starts at the cell number of the drop point. In a 4 by 5 grid, dropping at (3,
        // 3) gives 18, so only two taxa are placed.
        int n = cell.y * overlay.getCols() + cell.x;
        try {
            for (Iterator<Taxon> it = taxa.iterator(); it.hasNext() && n < overlay.getRows() * overlay.getCols(); n++) {
                overlay.setSpecID(n / overlay.getCols(), n % overlay.getCols(), it.next().getSpecID());
            }
            db.commit();
        } catch (SQLException sql) {
            db.doRollback();
            overlay.load();
            throw sql;
        }
        dropCell = null;
        repaint();
    }

    private OverlayCellData getCellData(int row, int col) throws SQLException, SBException {
        Taxon taxon = overlay.getTaxon(row, col);
        if (taxon == null) {
            return null;
        }
        String count = smpdtl == null ? "" : smpdtl.getOccurString(taxon);
        SBImage image = null;
        if (showImages) {
            ImageSet set = taxon.getImageType();
            if (set != null && set.getSize() > 0) {
                image = set.getImage(0);
            }
        }
        return new OverlayCellData(row, col, taxon.getGenusName(), taxon.getSpecies(), taxon.getAlphaCode(), count, image);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g = (Graphics2D) graphics;
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        int w = cellWidth();
        int h = cellHeight();
        List<OverlayCellData> cells = new ArrayList<>();
        try {
            for (int row = 0; row < overlay.getRows(); row++) {
                for (int col = 0; col < overlay.getCols(); col++) {
                    OverlayCellData data = getCellData(row, col);
                    if (data != null) {
                        cells.add(data);
                    }
                }
            }
        } catch (SQLException | SBException e) {
            // A data error is printed, and painting goes on with the cells gathered so far.
            e.printStackTrace();
        }
        // Font sizes are set up from all cells before any cell is drawn.
        artist.setupFontSize(g, cells.toArray(new OverlayCellData[0]), new Dimension(w, h), useCodes, true);
        // -1 when nothing is being dropped.
        int dropFrom = dropCell == null ? -1 : dropCell.y * overlay.getCols() + dropCell.x;
        Point first = firstSelectedCell();
        Point dragEnd = mouseManager.getDragEndCell();
        for (int row = 0; row < overlay.getRows(); row++) {
            for (int col = 0; col < overlay.getCols(); col++) {
                Rectangle r = new Rectangle(col * w, row * h, w, h);
                int n = row * overlay.getCols() + col;
                if (overlay.getSelection(row, col) || (countMode && n == selectedCell)) {
                    g.setColor(SELECTED_COLOUR);
                    g.fill(r);
                }
                // The drop and move previews show only in design mode.
                if (!countMode && dropFrom >= 0 && n >= dropFrom && n < dropFrom + dropCount) {
                    g.setColor(DROP_COLOUR);
                    g.fill(r);
                }
                if (!countMode && first != null && dragEnd != null) {
                    // A cell is part of the move preview when shifting it back by the drag offset
                    // lands on a selected cell.
                    int fromRow = row - (dragEnd.y - first.y);
                    int fromCol = col - (dragEnd.x - first.x);
                    if (fromRow >= 0 && fromRow < overlay.getRows() && fromCol >= 0 && fromCol < overlay.getCols()
                            && overlay.getSelection(fromRow, fromCol)) {
                        g.setColor(DROP_COLOUR);
                        g.fill(r);
                    }
                }
                // Grid lines go over the fills, and cell contents are drawn after all of them.
                g.setColor(GRID_COLOUR);
                g.draw(r);
            }
        }
        for (OverlayCellData data : cells) {
            artist.drawGridCell(g, new Rectangle(data.getColumn() * w, data.getRow() * h, w, h), data, showImages, useCodes);
        }
        if (smpdtl != null && totaliser > 0 && smpdtl.getTotalCount() >= totaliser) {
            g.setColor(Color.RED);
            g.setStroke(new BasicStroke(4));
            // Inset by 2 so the 4-pixel stroke, centred on the line, stays inside the panel.
            g.drawRect(2, 2, getWidth() - 4, getHeight() - 4);
        }
    }
}
