/*
 * Shows a palette of lithology swatches flowing left to right, each wrapped in a
 * LithologyContainer whose border marks the selection. A mouse press selects a swatch, marks it
 * with a red border, stores its lithology in the shared SelectedLithology and notifies observers.
 * A drag gesture then exports that stored lithology through LithologyTransferHandler as a link
 * action.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Observable;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import model2_1.Lithology;

public class LithologyJPanel extends JPanel implements DragGestureListener {

    /**
     * Observers of this object hear of selection changes; LithologyTransferHandler reads it to
     * build drag data.
     */
    final SelectedLithology selected = new SelectedLithology();
    final static int CELL_WIDTH = 50;
    final static int CELL_HEIGHT = 30;
    final static int MARGIN = 3;
    final static Border SELECTED_BORDER = BorderFactory.createMatteBorder(
            MARGIN, MARGIN, MARGIN, MARGIN, Color.RED);
    /**
     * A 1-pixel gray line inside MARGIN-1 of empty space adds up to MARGIN (2 + 1 = 3), the same
     * width as the selected border, so swapping borders does not shift the layout.
     */
    final static Border EMPTY_BORDER = BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(MARGIN - 1, MARGIN - 1, MARGIN - 1,
                    MARGIN - 1), BorderFactory.createMatteBorder(1, 1, 1, 1, Color.GRAY));
    private LithologyContainer selectedContainer;

    LithologyJPanel(List<Lithology> liths) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        addLithologies(liths);
        setTransferHandler(new LithologyTransferHandler());
        // set up drag gesture recognition
        DragSource ds = new DragSource();
        // ACTION_LINK matches the LINK action the transfer handler offers.
        ds.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_LINK, this);
        // Selection happens on press, so the press that begins a drag has already set the
        // lithology being dragged.
        addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent evt) {
                mClicked(evt);
            }
        });
    }

    /**
     * Clears existing children first, so a second call replaces the palette instead of appending.
     */
    private void addLithologies(List<Lithology> liths) {
        removeAll();
        for (Lithology lith : liths) {
            LithologyCellRenderer lcr = new LithologyCellRenderer();
            lcr.setPreferredSize(new Dimension(CELL_WIDTH, CELL_HEIGHT));
            lcr.lithology = lith;
            LithologyContainer container = new LithologyContainer(lcr);
            container.setBorder(EMPTY_BORDER);
            add(container);
        }
    }

    /**
     * Anything other than a LithologyContainer is dropped and null returned.
     */
    @Override
    public Component add(Component comp) {
        if (comp instanceof LithologyContainer) {
            return super.add(comp);
        }
        return null;
    }

    /**
     * Ignores the requested height and returns a fixed width of four cells, with height from
     * wrapping rows at the requested width. Each container is 56 by 36 (a 50 by 30 swatch plus a
     * 3-pixel border): at width 160, five containers fill rows of 2, 2 and 1, but the loop adds 36
     * only for the first wrap and the end adds 36 for the last partial row, giving 72.
     */
    @Override
    public void setPreferredSize(Dimension d) {
        double width = d.getWidth();
        double rowWidth = 0;
        double height = 0;
        for (Component c : getComponents()) {
            if (rowWidth + c.getPreferredSize().width > width) {
                height += c.getPreferredSize().height;
                rowWidth = 0;
            }
            rowWidth += c.getPreferredSize().width;
        }
        if (rowWidth > 0) {
            height += CELL_HEIGHT + 2 * MARGIN;
        }
        super.setPreferredSize(new Dimension(CELL_WIDTH * 4, (int) height));
    }

    /**
     * getComponentAt returns the direct child under the point, so a press on empty panel space
     * leaves the selection unchanged.
     */
    private void mClicked(MouseEvent evt) {
        Component c = getComponentAt(evt.getPoint());
        if (c instanceof LithologyContainer) {
            LithologyContainer cont = (LithologyContainer) c;
            if (selectedContainer != null) {
                selectedContainer.setBorder(EMPTY_BORDER);
            }
            cont.setBorder(SELECTED_BORDER);
            selectedContainer = cont;
            LithologyCellRenderer r = cont.lcr;
            selected.setLithology(r.lithology);
            // Observers are notified only if setLithology marked a change, so pressing the already
            // selected swatch again sends nothing.
            selected.notifyObservers();
        }
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {
        LithologyTransferHandler h = (LithologyTransferHandler) getTransferHandler();
        // The dragged data is the stored selection, not necessarily the swatch under the gesture.
        dge.startDrag(null, h.createTransferable(this));
    }

    /**
     * Its add returns null, so the renderer passed to the constructor is its only child.
     */
    private class LithologyContainer extends JPanel {

        LithologyCellRenderer lcr;

        LithologyContainer(LithologyCellRenderer lcr) {
            super(new FlowLayout(FlowLayout.LEFT, 0, 0));
            this.lcr = lcr;
            super.add(lcr);
        }

        @Override
        public Component add(Component comp) {
            return null;
        }
    }

    class SelectedLithology extends Observable {

        private Lithology selected;

        /**
         * Marks a change only for a different reference.
         */
        void setLithology(Lithology l) {
            if (selected != l) {
                selected = l;
                this.setChanged();
            }
        }

        Lithology getLithology() {
            return selected;
        }
    }
}
