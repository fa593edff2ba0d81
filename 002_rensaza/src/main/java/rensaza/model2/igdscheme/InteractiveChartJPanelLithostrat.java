/*
 * Keeps a scheme chart in step with a LithostratTableModel and turns mouse gestures into edits of
 * the model's unit builders. Each table change rebuilds a drawing-only IGDScheme from the builders
 * and puts a new PanelLithostratScheme in the old panel's slot of the block. The same rebuild
 * records which drawn unit came from which builder. A press picks a unit and possibly one of its
 * corners, each drag step reshapes it from the shape saved at the press, and the release records
 * one undoable edit. Chart and block properties persist through Lastval.
 */
package rensaza.model2.igdscheme;

import java.awt.Dialog;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoManager;

import ixtenix.core.BlockProperties;
import ixtenix.core.BlockTemplate;
import ixtenix.core.BlockType;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartFactory;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartProperties;
import ixtenix.core.SchemeBlock;
import ixtenix.panel.PanelLithostratScheme;
import ixtenix.panel.PanelLithostratSchemeProperties;

import rensaza.ChartJPanel;
import rensaza.DialogChartTemplates;
import rensaza.FrameRensaza;
import rensaza.JScrollPaneChart;

import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnitBase;
import model2_1.Lastval;
import model2_1.LithostratUnit;
import model2_1.SBdb;

import util.InvalidFieldException;
import util.SBException;
import util.exception.StackError;

/**
 * The Graphic tab of a lithostratigraphic scheme being edited: draws the units of the table as a
 * scheme chart and lets them be reshaped with the mouse. Dragging a corner moves it, dragging
 * inside a unit moves the whole unit; SHIFT keeps the age, ALT keeps the horizontal position, and
 * CTRL-click on empty space adds a new unit. Every change goes to the table's builders and can be
 * undone.
 */
public class InteractiveChartJPanelLithostrat extends ChartJPanel {

    /**
     * The Lastval keys under which updatePref stores, and createChart reads back, the chart and
     * block property strings.
     */
    private static final String CHART_PREF = "LSTRATCHT";
    private static final String BLOCK_PREF = "LSTRATBLK";
    /** How near (mm) a press must be to a corner to move it rather than the whole unit. */
    private static final float CORNER_MM = 2.5f;

    private final LithostratTableModel model;
    private final SBdb db;
    private final UndoManager undoManager = new UndoManager();
    /**
     * Maps each unit drawn in the current panel to the table builder it came from, so that a hit
     * reported by getObject leads back to an editable builder; refresh clears and refills it.
     */
    private final Map<IGDUnitBase, LithostratUnit.Builder> builders = new HashMap<>();
    /**
     * chooseTemplate replaces this block. panel is the panel inside it that refresh added last,
     * and is null before the first refresh or after a template change.
     */
    private ChartBlock block;
    private PanelLithostratScheme panel;

    // the drag in progress
    private LithostratUnit.Builder dragged;
    /**
     * Index 0 to 3 of the pressed corner, or -1 when the whole unit moves.
     */
    private int corner;
    /**
     * dragStart, oldAges and oldX are saved at the press. Each drag step sets the shape from them
     * plus the total offset, and the release compares the final shape against them.
     */
    private Point2D.Float dragStart;
    private double[] oldAges;
    private float[] oldX;

    public InteractiveChartJPanelLithostrat(LithostratTableModel model, SBdb db, int schID, ChartManager chartManager)
            throws SQLException, SBException {
        // The chart has to exist before super runs, so a static method makes it; block is then
        // that chart's single block.
        super(createChart(db));
        this.model = model;
        this.db = db;
        block = chart.getBlockSingle();
        refresh();
        // Every table change redraws the chart, including the changes fired by dragging, adding
        // units and undo.
        model.addTableModelListener(e -> refresh());
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                pressed(evt);
            }

            @Override
            public void mouseDragged(MouseEvent evt) {
                dragged(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                released();
            }
        };
        // One adapter is registered both ways, because Swing delivers mouseDragged only to motion
        // listeners.
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    /** A chart of one scheme block, with the properties last kept by updatePref. */
    private static Chart createChart(SBdb db) throws SQLException {
        Chart c = new Chart();
        // A stored property string replaces all the chart properties; without one, a margin of 5,
        // a header height of 40 and no block captions are set.
        String chartProps = Lastval.getString(db, CHART_PREF);
        if (chartProps != null && !chartProps.isEmpty()) {
            c.setProperties(new ChartProperties(chartProps, 0));
        } else {
            c.getProperties().margin = 5;
            c.getProperties().setPanelHeaderHeight(40f);
            c.getProperties().plotBlockCaptions = false;
        }
        String blockProps = Lastval.getString(db, BLOCK_PREF);
        c.addBlock(blockProps != null && !blockProps.isEmpty() ? new SchemeBlock(new BlockProperties(blockProps)) : new SchemeBlock());
        return c;
    }

    /** Youngest and oldest ages of the units. */
    private double[] ageRange() {
        // min starts at MAX_VALUE so that the first unit sets it. With no units the result is {0,
        // 0}, which refresh treats as no range because max is not greater than min.
        double min = Double.MAX_VALUE, max = 0;
        for (IGDUnitBase.Builder b : model.scheme) {
            min = Math.min(min, b.getUage());
            max = Math.max(max, b.getLage());
        }
        return new double[]{min == Double.MAX_VALUE ? 0 : min, max};
    }

    /** Draws the table's units again: they are put into a scheme of their own, as the panel draws schemes. */
    private void refresh() {
        try {
            // The scheme is local and is handed only to the new panel. For each builder, addUnit
            // returns the unit that will be drawn, which becomes the key in builders.
            IGDScheme ws = new IGDScheme(new SBdb(), 2, "", null, null, 0);
            builders.clear();
            for (IGDUnitBase.Builder b : model.scheme) {
                try {
                    // A builder rejected by addUnit is also missing from builders, so it cannot be
                    // picked with the mouse until it is valid.
                    builders.put(ws.addUnit(b), (LithostratUnit.Builder) b);
                } catch (InvalidFieldException ife) {
                    // a unit still without a name or with its ages crossed is not drawn
                }
            }
            PanelLithostratScheme newPanel = new PanelLithostratScheme((SchemeBlock) block, ws);
            newPanel.getProperties().setProperty(PanelLithostratSchemeProperties.PROP_W_LABEL_COL_MIN, Boolean.FALSE);
            // The new panel takes the old panel's index, so any template panels around it keep
            // their order. On the first refresh, or after chooseTemplate clears panel, the new
            // panel is appended.
            int index = panel != null ? block.getPanels().indexOf(panel) : -1;
            if (index >= 0) {
                block.removePanel(panel);
                block.addPanelAt(index, newPanel);
            } else {
                block.addPanel(newPanel);
            }
            panel = newPanel;
            // a block without an age range (none kept from before, or no units yet) takes the units' ages
            double[] range = ageRange();
            // Example: block limits 0 to 0 and unit ages 5.3 to 23.0 set the limits to 5.3 and
            // 23.0 with the ideal scale for that span. The enclosing scroll pane, if there is one,
            // is then refreshed to the new size.
            if (block.getProp().getMax() <= block.getProp().getMin() && range[1] > range[0]) {
                block.getProp().setLimits((float) range[0], (float) range[1]);
                block.getProp().setScale(SchemeBlock.calcIdealScale(range[0], range[1]));
                JScrollPaneChart pane = (JScrollPaneChart) SwingUtilities.getAncestorOfClass(JScrollPaneChart.class, this);
                if (pane != null) {
                    pane.refreshView();
                }
            }
            setSize();
            repaint();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
    }

    /** The position of a mouse event in the scheme column: x as a fraction of its width, y the age; null outside it. */
    private Point2D.Float toScheme(MouseEvent evt) {
        // getPoint converts the component point to chart coordinates; without a panel origin the
        // point counts as outside the column.
        Point2D p = getPoint(evt.getPoint());
        Point2D.Float origin = chart.getPanelOrigin(panel, true, getMode(true), 0, getMode(false));
        if (origin == null) {
            return null;
        }
        float width = ((Number) panel.getProperties().getProperty(PanelLithostratSchemeProperties.PROP_WIDTH)).floatValue();
        float x = (float) (p.getX() - origin.x) / width;
        float age = block.getProp().getAge((float) p.getY() - origin.y);
        // A 5% margin on either side of the column still counts and is clamped to 0..1, so a press
        // just beside the edge can grab a unit. Example: width 40 and a point 42 right of the
        // origin give 1.05, clamped to 1; a point 43 right gives 1.075 and returns null.
        return x < -0.05f || x > 1.05f ? null : new Point2D.Float(Math.max(0, Math.min(1, x)), age);
    }

    private void pressed(MouseEvent evt) {
        dragged = null;
        Point2D.Float p = toScheme(evt);
        if (p == null) {
            return;
        }
        // builders turns the drawn unit under the mouse into its table builder, and gives null for
        // empty space or anything that is not a unit.
        Object o = getObject(evt);
        LithostratUnit.Builder b = o instanceof IGDUnitBase ? builders.get(o) : null;
        // CTRL on empty space creates a unit; CTRL on a unit falls through and drags it like a
        // plain press.
        if (b == null && (evt.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0) {
            try {
                addUnit(p);
            } catch (SBException sbe) {
                StackError.showStackError("Error", sbe);
            }
            return;
        }
        if (b == null) {
            return;
        }
        float width = ((Number) panel.getProperties().getProperty(PanelLithostratSchemeProperties.PROP_WIDTH)).floatValue();
        corner = -1;
        // Each corner's distance combines its x offset times the panel width with the age
        // difference scaled by scaleValue. The nearest corner closer than CORNER_MM is picked; if
        // none is that close, corner stays -1 and the whole unit moves.
        double best = CORNER_MM;
        for (int i = 0; i < 4; i++) {
            double dx = (b.getX(i) - p.x) * width;
            double dy = block.scaleValue((float) b.getAge(i), BlockProperties.ScaleType.AGE)
                    - block.scaleValue(p.y, BlockProperties.ScaleType.AGE);
            if (Math.hypot(dx, dy) < best) {
                best = Math.hypot(dx, dy);
                corner = i;
            }
        }
        dragged = b;
        dragStart = p;
        // ages and xs build new arrays, so this copy of the press shape is not changed by the drag
        // steps.
        oldAges = ages(b);
        oldX = xs(b);
    }

    private void dragged(MouseEvent evt) {
        // A drag with no unit pressed, or one that leaves the scheme column, is ignored, and the
        // shape stays where it last was.
        Point2D.Float p = dragged != null ? toScheme(evt) : null;
        if (p == null) {
            return;
        }
        boolean keepAge = (evt.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0;
        boolean keepX = (evt.getModifiersEx() & InputEvent.ALT_DOWN_MASK) != 0;
        // SHIFT zeroes the age offset and ALT the horizontal one. Example: a press at x 0.3
        // dragged to 0.5 adds 0.2 to every moved x, and an old x of 0.9 is clamped to 1.
        double dAge = keepAge ? 0 : p.y - dragStart.y;
        float dx = keepX ? 0 : p.x - dragStart.x;
        for (int i = 0; i < 4; i++) {
            // With corner -1 all four corners move together; otherwise only the picked corner
            // moves.
            if (corner < 0 || corner == i) {
                dragged.age(i, oldAges[i] + dAge);
                dragged.x(i, Math.max(0, Math.min(1, oldX[i] + dx)));
            }
        }
        model.fireTableDataChanged();
    }

    /** Ends a drag: the change becomes an undoable edit. */
    private void released() {
        // A press with no movement, or a drag that ends where it began, adds no edit.
        if (dragged != null && (!java.util.Arrays.equals(oldAges, ages(dragged)) || !java.util.Arrays.equals(oldX, xs(dragged)))) {
            undoManager.addEdit(new ShapeEdit(dragged, oldAges, oldX, ages(dragged), xs(dragged)));
        }
        dragged = null;
    }

    /** Adds a unit around a point, a tenth of the width wide either side and a little deep. */
    private void addUnit(Point2D.Float p) throws SBException {
        // The new unit's depth is a twentieth of the block's age range, but at least 0.1. Example:
        // limits 10 to 30 give 1.0; limits 0 to 0 give 0.1.
        double depth = Math.max(0.1, (block.getProp().getMax() - block.getProp().getMin()) / 20);
        LithostratUnit.Builder b = model.newBuilder(db);
        // The name uses the unit count plus one, and the hierarchy is the default for IGD type 2.
        b.name("New unit " + (model.scheme.size() + 1)).hier(IGDIntervalZone.getDefaultHier(2));
        // The first two corners sit at the press age and the last two at the press age plus depth.
        // The x values lie 0.1 either side of the press, clamped to the column; for example, a
        // press at x 0.05 gives 0, 0.15, 0.15, 0.
        b.age(new double[]{p.y, p.y, p.y + depth, p.y + depth});
        float[] x = {Math.max(0, p.x - 0.1f), Math.min(1, p.x + 0.1f), Math.min(1, p.x + 0.1f), Math.max(0, p.x - 0.1f)};
        for (int i = 0; i < 4; i++) {
            b.x(i, x[i]);
        }
        model.scheme.add(b);
        model.fireTableDataChanged();
        // The edit holds the builder itself, so undo removes and redo re-adds that same object.
        undoManager.addEdit(new AbstractUndoableEdit() {
            @Override
            public void undo() {
                super.undo();
                model.scheme.remove(b);
                model.fireTableDataChanged();
            }

            @Override
            public void redo() {
                super.redo();
                model.scheme.add(b);
                model.fireTableDataChanged();
            }

            @Override
            public String getPresentationName() {
                return "Add unit";
            }
        });
    }

    private static double[] ages(LithostratUnit.Builder b) {
        return new double[]{b.getAge(0), b.getAge(1), b.getAge(2), b.getAge(3)};
    }

    private static float[] xs(LithostratUnit.Builder b) {
        return new float[]{b.getX(0), b.getX(1), b.getX(2), b.getX(3)};
    }

    /** A change of a unit's shape. */
    private class ShapeEdit extends AbstractUndoableEdit {
        private final LithostratUnit.Builder b;
        private final double[] beforeAges, afterAges;
        private final float[] beforeX, afterX;

        ShapeEdit(LithostratUnit.Builder b, double[] beforeAges, float[] beforeX, double[] afterAges, float[] afterX) {
            this.b = b;
            this.beforeAges = beforeAges;
            this.beforeX = beforeX;
            this.afterAges = afterAges;
            this.afterX = afterX;
        }

        /**
         * Restores all four ages and x values, then fires a table change so the chart redraws.
         */
        private void set(double[] ages, float[] x) {
            b.age(ages);
            for (int i = 0; i < 4; i++) {
                b.x(i, x[i]);
            }
            model.fireTableDataChanged();
        }

        @Override
        public void undo() {
            // super.undo throws if the edit cannot be undone and marks it as undone, so the old
            // shape is only restored on a valid undo.
            super.undo();
            set(beforeAges, beforeX);
        }

        @Override
        public void redo() {
            super.redo();
            set(afterAges, afterX);
        }

        @Override
        public String getPresentationName() {
            return "Move " + b.getName();
        }
    }

    @Override
    public UndoManager getUndoManager() {
        return undoManager;
    }

    /** Keeps the chart's and the block's properties for the next time a scheme is drawn. */
    public void updatePref() {
        try {
            // These strings are what createChart reads for the next chart; the refresh below runs
            // even if storing them fails.
            Lastval.putString(db, CHART_PREF, chart.getProperties().getProperties());
            Lastval.putString(db, BLOCK_PREF, block.getProp().getProperties());
            db.commit();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        refresh();
    }

    /** Shows the scheme in a scheme block template chosen by the user, beside the template's panels. */
    public void chooseTemplate(Dialog parent, ChartManager chartManager) {
        DialogChartTemplates dialog = new DialogChartTemplates(parent, true, db, chartManager, BlockType.SCHEME, null, null);
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        // Only a single block template is accepted; cancelling, choosing several, or choosing
        // anything else leaves the chart unchanged.
        if (dialog.selection == null || dialog.selection.size() != 1 || !(dialog.selection.get(0) instanceof BlockTemplate)) {
            return;
        }
        try {
            ChartBlock newBlock = ChartFactory.createBlock(db, (BlockTemplate) dialog.selection.get(0));
            // A template that does not give a scheme block is ignored, and the old block stays.
            if (!(newBlock instanceof SchemeBlock)) {
                return;
            }
            chart.removeBlock(block);
            chart.addBlock(newBlock);
            chart.setData(newBlock);
            block = newBlock;
            // panel belonged to the old block, so it is cleared and refresh appends a fresh panel
            // to the new block.
            panel = null;
            refresh();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException | IOException e) {
            StackError.showStackError("Error", e);
        }
    }
}
