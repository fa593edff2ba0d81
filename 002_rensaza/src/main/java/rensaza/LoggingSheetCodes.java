/*
 * Prints a counting sheet for the taxa of a set of groups. The constructor gathers the taxa, gives
 * each the lowest dictionary code that maps to it, sorts them, and keeps a code and a name for
 * each. getnPages and draw then lay those lines out, followed by nEmpty blank ones, page by page
 * at half scale.
 */
package rensaza;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model2_1.SBdb;
import model2_1.Taxon;
import model2_1.TxGroup;

import util.SB;

/**
 * A blank logging sheet for counting by numeric code: one line per taxon of the groups (code,
 * name and an empty count box, in code order, taxa without a code last), then empty lines.
 */
public class LoggingSheetCodes extends SBPrint {

    /**
     * Drawing is done at half size: sizes below are in sheet units, and page sizes are doubled to
     * match.
     */
    private static final double SCALE = 0.5;
    private static final int FONT_HEADER = 22, FONT_LINE = 16, PAD = 8, MARGIN = 12, CODE_WIDTH = 80, COUNT_WIDTH = 120;
    private final Font fontHeader = new Font("Arial", Font.BOLD, FONT_HEADER);
    private final Font fontLine = new Font("Arial", Font.PLAIN, FONT_LINE);
    private final String title;
    /** Code (or "") and name of each line; empty lines are not in the list. */
    final List<String[]> lines = new ArrayList<>();
    private final int nEmpty;

    public LoggingSheetCodes(List<TxGroup> groups, SBdb sbdb, int dict, int nEmpty, String sheetName) throws SQLException {
        this.nEmpty = nEmpty;
        this.title = sheetName + "   (" + sbdb.getSIPMDicts().get(dict) + ")";
        // A taxon in several groups is listed once, and the first-seen order is kept.
        Set<Taxon> taxa = new LinkedHashSet<>();
        for (TxGroup group : groups) {
            taxa.addAll(sbdb.getTxGroupTaxa(group));
        }
        Map<Integer, Integer> entries = sbdb.getSipmDictEntries(dict, true);
        List<Object[]> coded = new ArrayList<>();
        for (Taxon taxon : taxa) {
            Integer code = null;
            // When several codes map to the same taxon, the smallest is kept. A taxon with no code
            // keeps null.
            for (Map.Entry<Integer, Integer> e : entries.entrySet()) {
                if (e.getValue() == taxon.getSpecID() && (code == null || e.getKey() < code)) {
                    code = e.getKey();
                }
            }
            coded.add(new Object[]{code, taxon.toString(false, false, false)});
        }
        // Coded taxa come first in ascending code order. Taxa without a code follow, ordered by
        // name ignoring case. For codes 12, none "b", 5, none "A" the order is 5, 12, A, b.
        coded.sort((a, b) -> a[0] == null ? (b[0] == null ? ((String) a[1]).compareToIgnoreCase((String) b[1]) : 1)
                : b[0] == null ? -1 : Integer.compare((Integer) a[0], (Integer) b[0]));
        for (Object[] c : coded) {
            lines.add(new String[]{c[0] == null ? "" : c[0].toString(), (String) c[1]});
        }
    }

    private int linesPerPage(int unscaledHeight) {
        int height = (int) (unscaledHeight / SCALE);
        // Example: an imageable height of 700 becomes 1400 sheet units; after the header (22 + 16)
        // that leaves 1362, and 1362 / 24 gives 56 lines. At least one line is always allowed.
        return Math.max(1, (height - (FONT_HEADER + 2 * PAD)) / (FONT_LINE + PAD));
    }

    @Override
    int getnPages(int unscaledHeight, int unscaledWidth) {
        int perPage = linesPerPage(unscaledHeight);
        // Rounds up: 100 taxa plus 20 blank lines at 56 per page gives 175 / 56 = 3 pages. The
        // result is never less than 1.
        return Math.max(1, (lines.size() + nEmpty + perPage - 1) / perPage);
    }

    @Override
    void draw(Graphics g, int x, int y, int unscaledWidth, int unscaledHeight, int page) {
        Graphics2D g2 = (Graphics2D) g;
        // x, y and the width are divided by SCALE after scaling, so they land at the same place on
        // the page.
        g2.scale(SCALE, SCALE);
        x = (int) (x / SCALE);
        y = (int) (y / SCALE);
        int width = (int) (unscaledWidth / SCALE);
        int perPage = linesPerPage(unscaledHeight);
        g2.setColor(Color.BLACK);
        g2.setFont(fontHeader);
        int yPos = y + FONT_HEADER;
        g2.drawString(title, x + MARGIN, yPos);
        String pageText = SB.df.format(new Date()) + "   page " + (page + 1) + " of " + getnPages(unscaledHeight, unscaledWidth);
        g2.drawString(pageText, x + width - MARGIN - g2.getFontMetrics().stringWidth(pageText), yPos);
        yPos += PAD;
        g2.drawLine(x, yPos, x + width, yPos);
        g2.setFont(fontLine);
        for (int i = page * perPage; i < Math.min((page + 1) * perPage, lines.size() + nEmpty); i++) {
            if (i < lines.size()) {
                g2.drawString(lines.get(i)[0], x + MARGIN, yPos + FONT_LINE);
                g2.drawString(lines.get(i)[1], x + MARGIN + CODE_WIDTH, yPos + FONT_LINE);
            }
            yPos += FONT_LINE + PAD;
            // The count box spans the height of the line just drawn, at the right edge. The rule
            // under the code and name stops where the count column starts.
            g2.drawRect(x + width - COUNT_WIDTH, yPos - FONT_LINE - PAD, COUNT_WIDTH - MARGIN, FONT_LINE + PAD);
            g2.drawLine(x, yPos, x + width - COUNT_WIDTH, yPos);
        }
    }
}
