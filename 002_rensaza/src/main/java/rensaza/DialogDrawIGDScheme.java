/*
 * The constructor loads the database scheme's units. It then sizes a scrolling panel from the
 * deepest hierarchy level in either scheme and from the longer unit list. Every paint calls draw,
 * which lays out both schemes and then joins the linked units. The box map is state shared between
 * these steps: it is cleared and refilled on each paint, and the link lines read it, so all boxes
 * must be recorded before any line is drawn.
 */
package rensaza;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JPanel;

import model2_1.IGDScheme;
import model2_1.IGDUnitBase;
import model2_1.SBdb;

import util.SBException;

/**
 * Draws a workspace scheme (left) beside the database scheme it is matched to (right): each
 * scheme's units as boxes in their order, one column per hierarchy level, and a line from each
 * workspace unit to the database unit it is linked to.
 */
public class DialogDrawIGDScheme extends JDialog {

    /**
     * COL is both a box's width and a hierarchy column's width, ROW is a box's height and the step
     * between rows, and GAP is the space left between the two schemes.
     */
    private static final int COL = 110, ROW = 18, GAP = 160;

    private final IGDScheme wsScheme;
    private final IGDScheme dbScheme;
    /**
     * Each unit's box as {x, y, width, height}, rebuilt on each paint and read to place the link
     * lines.
     */
    private final Map<IGDUnitBase, int[]> boxes = new HashMap<>();

    public DialogDrawIGDScheme(Dialog parent, boolean modal, IGDScheme wsScheme, IGDScheme dbScheme, SBdb db)
            throws SQLException, SBException {
        super(parent, modal);
        this.wsScheme = wsScheme;
        this.dbScheme = dbScheme;
        // Loaded before the preferred size below, which reads this scheme's unit count and levels.
        dbScheme.loadUnits();
        setTitle(wsScheme + "  /  " + dbScheme);
        JPanel jPanelDraw = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                draw((Graphics2D) g);
            }
        };
        jPanelDraw.setBackground(Color.white);
        // The width fits both schemes' columns plus the gap and a margin; with 3 levels that is
        // 2*330+160+40 = 860. The height gives each unit of the longer scheme one row, plus 60 for
        // the title and margins.
        jPanelDraw.setPreferredSize(new java.awt.Dimension(2 * (maxHier() * COL) + GAP + 40,
                Math.max(wsScheme.getUnitBases().size(), dbScheme.getUnitBases().size()) * ROW + 60));
        getContentPane().add(new javax.swing.JScrollPane(jPanelDraw));
        setSize(900, 600);
    }

    private int maxHier() {
        // Starts at 1, so empty schemes or level-0 units still reserve one column.
        int max = 1;
        for (IGDScheme s : new IGDScheme[]{wsScheme, dbScheme}) {
            for (IGDUnitBase u : s.getUnitBases()) {
                max = Math.max(max, u.getHier());
            }
        }
        return max;
    }

    /** Draws a scheme's units from x, recording their boxes. */
    private void drawScheme(Graphics2D g, IGDScheme scheme, int x) {
        g.setColor(Color.black);
        g.drawString(scheme.getName(), x, 20);
        List<IGDUnitBase> units = scheme.getUnitBases();
        for (int i = 0; i < units.size(); i++) {
            IGDUnitBase u = units.get(i);
            // Level 1 sits at x and level 3 two columns to the right (x+220); levels below 1 are
            // drawn as level 1. Each unit takes its own row in list order, with y = 30 + i*18.
            int[] box = {x + (Math.max(u.getHier(), 1) - 1) * COL, 30 + i * ROW, COL, ROW};
            boxes.put(u, box);
            g.setColor(u.getColour() != null ? u.getColour() : Color.white);
            g.fillRect(box[0], box[1], box[2], box[3]);
            g.setColor(Color.black);
            g.drawRect(box[0], box[1], box[2], box[3]);
            g.drawString(u.getName(), box[0] + 3, box[1] + ROW - 5);
        }
    }

    private void draw(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        boxes.clear();
        // The database scheme starts past the widest possible workspace tree; with maxHier 2 that
        // is 10+220+160 = 390.
        int dbX = 10 + maxHier() * COL + GAP;
        drawScheme(g, wsScheme, 10);
        drawScheme(g, dbScheme, dbX);
        g.setColor(Color.blue);
        g.setStroke(new BasicStroke(1.5f));
        for (IGDUnitBase u : wsScheme.getUnitBases()) {
            // A line needs both ends drawn; a unit with no link, or linked to a unit that has no
            // box, gets no line.
            int[] from = boxes.get(u), to = u.getLink() != null ? boxes.get(u.getLink()) : null;
            if (from != null && to != null) {
                // Runs from the right edge of the workspace box to the left edge of the linked
                // box, both at mid height.
                g.drawLine(from[0] + from[2], from[1] + ROW / 2, to[0], to[1] + ROW / 2);
            }
        }
    }
}
