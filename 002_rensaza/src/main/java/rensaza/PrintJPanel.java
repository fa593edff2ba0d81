/*
 * Treats several printable documents as one run of pages for printing, and previews the current
 * page scaled into the panel. Pages are numbered across all documents, each document's count
 * depending on the page format's imageable size.
 */
package rensaza;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Prints a list of documents one after another, each starting on a new page, and previews one
 * page of them at a time, scaled to the panel.
 */
public class PrintJPanel extends JPanel implements Printable {

    private final List<SBPrint> prints;
    private PageFormat pf;
    private int page = 0;

    public PrintJPanel(List<? extends SBPrint> prints, PageFormat pf) {
        this.prints = new ArrayList<>(prints);
        this.pf = pf;
        setBackground(Color.GRAY);
        setPreferredSize(new Dimension(450, 600));
    }

    void setPageFormat(PageFormat pf) {
        this.pf = pf;
        // Page counts change with the format, so the current page is clamped into the new range,
        // or set to 0 when there are no pages.
        page = Math.min(page, Math.max(0, getPageCount() - 1));
        repaint();
    }

    int getPageCount() {
        int n = 0;
        for (SBPrint print : prints) {
            n += print.getnPages((int) pf.getImageableHeight(), (int) pf.getImageableWidth());
        }
        return n;
    }

    int getPage() {
        return page;
    }

    /**
     * The page is not checked here. An index past the end leaves print drawing nothing, so only a
     * blank page is shown.
     */
    void setPage(int page) {
        this.page = page;
        repaint();
    }

    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) {
        int first = 0;
        for (SBPrint print : prints) {
            // Maps the overall index to a document and a page within it: with documents of 2 and 3
            // pages, index 3 is page 1 of the second.
            int n = print.getnPages((int) pf.getImageableHeight(), (int) pf.getImageableWidth());
            if (pageIndex < first + n) {
                print.draw(g, (int) pf.getImageableX(), (int) pf.getImageableY(), (int) pf.getImageableWidth(),
                        (int) pf.getImageableHeight(), pageIndex - first);
                return PAGE_EXISTS;
            }
            first += n;
        }
        return NO_SUCH_PAGE;
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g = (Graphics2D) graphics.create();
        // the page, scaled to fit with a margin, on a grey background
        double scale = Math.min((getWidth() - 20) / pf.getWidth(), (getHeight() - 20) / pf.getHeight());
        g.translate((getWidth() - pf.getWidth() * scale) / 2, (getHeight() - pf.getHeight() * scale) / 2);
        g.scale(scale, scale);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, (int) pf.getWidth(), (int) pf.getHeight());
        g.setColor(Color.BLACK);
        print(g, pf, page);
        g.dispose();
    }
}
