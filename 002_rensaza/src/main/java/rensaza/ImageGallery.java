/*
 * Prints galleries of taxon-occurrence images drawn from a list of sample details, laid out in a
 * square grid under a header naming the well. getnPages counts the images and sets imagesPerPage
 * and pages, which draw and drawHeader read. It must therefore run before draw for paging to work.
 * draw scales the page, draws the header, then walks every image twice: the first pass measures
 * the tallest caption on the page, and the second draws grid lines, captions and fitted images for
 * that page only. setProperties chooses the grid size and which caption parts appear.
 */
package rensaza;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

import rensaza.userconnect.SbugsExceptionHandler;

import model2_1.SBImage;
import model2_1.Smpdtl;
import model2_1.TaxonOcc;
import model2_1.Well;

import util.SBException;

public class ImageGallery extends SBPrint {
    
    private List<Smpdtl> smpdtls;
    Well well;
    private boolean wholeSet = false;
    private boolean occComments = false;
    private boolean suite = true;
    private boolean excludeCats = false;
    private boolean showPath = false;
    /**
     * Any value other than 'L' or 'S' is treated as 'M', a 3 x 3 grid.
     */
    private char size = 'M'; //S = 4 x 4, M = 3 x 3, L = 2 x 2
    int pad = 8;
    Font fontBoldHdr = new Font("Arial", Font.BOLD, 22);
    Font fontCaption = new Font("Arial", Font.PLAIN, 14);
    private static int tinySize = 8;
    Font fontTiny = new Font("Arial", Font.PLAIN, tinySize);
    /**
     * Stays 0 until getnPages runs; with 0, the start and end indices in draw coincide and no
     * image is placed.
     */
    int imagesPerPage = 0;
    int pages = 1;
    /**
     * Factor applied to the graphics in draw; a value of 0.5 halves everything drawn, and lengths
     * are divided by it so the drawing still fills the given area.
     */
    double scale = 0.5;
    
    public ImageGallery(List<Smpdtl> smpdtls, Well well) {
        this.smpdtls = smpdtls;
        this.well = well;
    }
    
    /**
     * With wholeSet, every image in each occurrence's set is counted, otherwise one per occurrence
     * that has an image set. Pages are the count rounded up to whole grids: 10 images on a 3 x 3
     * grid need two passes of the loop, so 2 pages. An empty or null list, or an SQLException,
     * gives 0.
     */
    int getnPages(int height, int width){
        int n = 0;
        
        if(smpdtls == null || smpdtls.isEmpty()){
            return n;
        }
        
        // Get number of pages
        int gridSize;
        switch(size){
          case 'L':
            gridSize = 2;
            break;
          case 'S':
            gridSize = 4;
            break;
          default:
            gridSize = 3;
        }
        imagesPerPage = (int)Math.pow(gridSize, 2);   // number of thumbnails per page grid size (grid_size x grid_size)
         
        try {
            int nImages = 0;
            for (Smpdtl dtl : smpdtls) {
                for (TaxonOcc occ : dtl.getOccurUnsorted()) {
                    if (occ.hasImageSet()) {
                        if (wholeSet)
                            nImages += occ.getImageSet().getSize();
                        else
                            nImages++;
                    }
                }
            }

            int done = 0;
            while (done < nImages) {
                done += imagesPerPage;
                n++;
            }
        }
        catch (SQLException sql) {
            SbugsExceptionHandler.showStackError("Error calculating number of pages", sql);
        }
        
        // drawHeader reads pages to decide whether to print "k of n".
        pages = n; // sadly, need to stash this
               
        return pages;
    }
    
    @Override
    void draw(Graphics graphics, int x, int y, int width0, int height0, int page) {
        
        Graphics2D g = (Graphics2D)graphics;

        // Scale page down (i.e. up) according to requested scale factor
        g.scale(scale, scale);
        
        // Have to scale up length of lines to be consistent
        int width = (int)((double)width0 / scale);
        int height = (int)((double)height0 / scale);
        
        int yPos = drawHeader(g, x, y, width, height, page);
        
        // Get grid size
        int gridSize;
        switch(size){
          case 'L':
            gridSize = 2;
            break;
          case 'S':
            gridSize = 4;
            break;
          default:
            gridSize = 3;
        }
        int boxWidth = width/gridSize;
        // Boxes share the height left below the header rule, split evenly over the grid rows.
        int boxHeight = (height-(yPos - y))/gridSize;
        
        int xref = 0;
        int yref = 0;
        int n = -1;
        
        // Images are numbered across all samples in walk order; with 9 per page, page 1 takes
        // indices 9 to 17.
        int startIndex = page * imagesPerPage;   // index of first image on the page
        int endIndex = startIndex + imagesPerPage;   // index after last image on page
        
        g.setFont(fontCaption);
        FontMetrics fm = g.getFontMetrics();
        
        int captionLines = 0;   // NB calculate caption lines first (because putting it centrally aligned & recentre by adjusting paintposition)
        
        try {
            // Pass 0 only measures with drawing off and records the largest caption line count
            // among this page's images. captionHeight is computed at the start of each pass, so
            // pass 1 reserves the same caption band height in every box.
            for (int calculate = 0; calculate < 2; calculate++) {
                xref = 0;
                yref = 0;
                n = -1;
                int captionHeight = fm.getHeight() * captionLines + pad;
                for (Smpdtl dtl : smpdtls) {
                    for (TaxonOcc occ : dtl.getOccurSorted()) {
                        if(occ.hasImageSet()){
                            // Without wholeSet, only the first image of each set is used. Null
                            // images are skipped and do not advance the index n.
                            for (int nImg = 0; nImg < (wholeSet ? occ.getImageSet().getSize() : 1); nImg++) {
                                SBImage image = occ.getImageSet().getImage(nImg);
                                if(image == null)
                                    continue;
                                n++;
                                if (n >= startIndex && n < endIndex) {
                                    if (calculate == 0) {
                                        // Starts at 1 to reserve the sample/header line that pass
                                        // 1 draws first.
                                        int thisCaptionLines = 1;
                                        String occString = excludeCats ? occ.toStringNoCat() : occ.toString();
                                        thisCaptionLines += drawText(g, x + xref * boxWidth, y, boxWidth, occString, false);
                                        if (occComments && !occ.getComment().trim().isEmpty())
                                            thisCaptionLines += drawText(g, x + xref * boxWidth, y, boxWidth, occ.getComment(), false);
                                        if (image.getCaption() != null && !image.getCaption().isEmpty())
                                            thisCaptionLines += drawText(g, x + xref * boxWidth, y, boxWidth, image.getCaption(), false);
                                        if (showPath && image.getPath() != null && !image.getPath().isEmpty())
                                            thisCaptionLines += drawText(g, x + xref * boxWidth, y, boxWidth, image.getPath(), false);
                                        if (thisCaptionLines > captionLines)
                                            captionLines = thisCaptionLines;
                                    } else {
                                        // Top of the caption band at the bottom of the current
                                        // box, marked with a grey rule across the box.
                                        int ycap = yPos + yref * boxHeight + (boxHeight - captionHeight);
                                        g.setColor(Color.LIGHT_GRAY);
                                        g.drawLine(x + xref * boxWidth, ycap, x + (xref + 1) * boxWidth, ycap);
                                        g.setColor(Color.BLACK);
                                        int xcap = (x + (xref + 1) * boxWidth) - (boxWidth / 2); // Centre on x position
                                        // For multi-image sets, a small "k of m" label sits at the
                                        // right end, just above the rule.
                                        if (wholeSet && occ.getImageSet().getSize() > 1) {
                                            g.setFont(fontTiny);
                                            String no = (nImg + 1) + " of " + occ.getImageSet().getSize();
                                            g.drawString(no, x + (xref + 1) * boxWidth - g.getFontMetrics().stringWidth(no) - pad / 3, ycap - fm.getDescent());
                                            g.setFont(fontCaption);
                                        }
                                        ycap += fm.getHeight();
                                        // Sample name, followed by the detail header when suite is
                                        // set; this line is centred without wrapping.
                                        String analyref = dtl.getSample().toString() + (suite ? " " + dtl.getHeader().toString() : "");
                                        // ***** Should check widths at this stage??? Probably better than leaving it until drawing.
                                        g.drawString(analyref, xcap - fm.stringWidth(analyref) / 2, ycap);
                                        ycap += fm.getHeight();
                                        String occString = excludeCats ? occ.toStringNoCat() : occ.toString();
                                        // Each drawText call returns the lines it used, which
                                        // moves ycap down past wrapped text.
                                        ycap += fm.getHeight() * drawText(g, x + xref * boxWidth, ycap, boxWidth, occString, true);
                                        if (occComments && !occ.getComment().trim().isEmpty())
                                            ycap += fm.getHeight() * drawText(g, x + xref * boxWidth, ycap, boxWidth, occ.getComment(), true);
                                        if (image.getCaption() != null && !image.getCaption().isEmpty())
                                            ycap += fm.getHeight() * drawText(g, x + xref * boxWidth, ycap, boxWidth, image.getCaption(), true);
                                        if (showPath && image.getPath() != null && !image.getPath().isEmpty())
                                            ycap += fm.getHeight() * drawText(g, x + xref * boxWidth, ycap, boxWidth, image.getPath(), true);

                                        // Display image
                                        ImageIcon icon = image.getImage(boxWidth - (pad * 2), boxHeight - (pad * 2) - captionHeight - tinySize, true);
                                        int yimg = yPos + (yref + 1) * boxHeight - icon.getIconHeight() - captionHeight - pad - tinySize;
                                        g.drawImage(icon.getImage(), x + xref * boxWidth + (boxWidth / 2) - icon.getIconWidth() / 2, yimg, null);

                                        // Inside a row, the cursor moves right and draws the
                                        // vertical divider at the new column's left edge. At a
                                        // row's end it wraps to column 0 and draws a horizontal
                                        // divider, unless that was the last row.
                                        if (xref < gridSize - 1) {
                                            xref++;
                                            g.drawLine(x + xref * boxWidth, yPos + yref * boxHeight, x + xref * boxWidth, yPos + (yref + 1) * boxHeight + 1);  // +1 to include the bottom pixel
                                        } else {
                                            yref++;
                                            xref = 0;
                                            if (yref < gridSize) {
                                                g.drawLine(x, yPos + yref * boxHeight, x + width, yPos + yref * boxHeight);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // For a partly filled page, draws the bottom edge of the current row up to the current
            // column. With 4 images on a 3 x 3 grid, xref is 1 and yref is 1, so the line spans
            // the first box under row 1.
            if(yref < gridSize - 1){    // page not filled: close off the last row
                g.drawLine(x, yPos + (yref+1) * boxHeight, 
                    x + xref * boxWidth, yPos + (yref+1) * boxHeight);
            }
            // Frame around the whole scaled area, header included.
            g.drawRect(x, y, width, height);
        }
        catch(SQLException | SBException | IOException ex){
            SbugsExceptionHandler.showStackError("Error drawing gallery: ", ex);
        }
    }
    
    /**
     * Returns the number of lines the text takes at this width and, when draw is set, also draws
     * each line centred in the box. Text narrower than the width is a single line. Longer text is
     * split at spaces and greedily packed, with each new line drawn one font height lower.
     */
    private int drawText(Graphics g, int x, int y, int width, String text, boolean draw){
        FontMetrics fm = g.getFontMetrics();
        if(fm.stringWidth(text) > width){   // draw over multiple lines
            String line = "";
            int yPos = y;
            int lines = 1;
            StringTokenizer tokeniser = new StringTokenizer(text, " ");
            while(tokeniser.hasMoreTokens()){
                String tok = tokeniser.nextToken();
                if(fm.stringWidth(line + tok) < width){
                    line +=  tok + " ";
                }
                else{
                    if (draw)
                        g.drawString(line, x + width/2 - fm.stringWidth(line)/2, yPos);
                    yPos += fm.getHeight();
                    lines++;
                    line = tok + " ";
                }
            }
            if (draw)
                g.drawString(line, x + width/2 - fm.stringWidth(line)/2, yPos);
            return lines++;
            
        }
        else{   // on one line
            if (draw)
                g.drawString(text, x + width/2 - fm.stringWidth(text)/2, y);
            return 1;
        }
    }
    
/**
 * Draws the header and returns the y coordinate of the rule beneath it, where the grid starts. The
 * well name is left-aligned, and "k of n" is right-aligned only when there is more than one page.
 */
private int drawHeader(Graphics2D g, int x, int y, int width, int height, int page){                 // header
        
        // A one-pixel stroke with butt caps and mitred joins, used for all later grid lines.
        g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, 0));
        
        // Header
        g.setFont(fontBoldHdr);
        int yPos = y + pad + g.getFontMetrics().getAscent();
        g.drawString("Images: " + well.toString(), x + pad, yPos);

        // Page
        // ***** Hmm, problem might be if it overwrites the well. Need to check widths to see if image and page will fit
        if (pages > 1) {
            String pageString = (page + 1) + " of " + pages;
            g.drawString(pageString, x + width - g.getFontMetrics().stringWidth(pageString) - pad/2, yPos);
        }

        yPos += g.getFontMetrics().getDescent() + pad;
        g.drawLine(x, yPos, x + width, yPos);
        
        return yPos;
    }

    public char getSize() {
        return size;
    }

    public boolean getWholeSet() {
        return wholeSet;
    }

    public boolean getOccComments() {
        return occComments;
    }

    public boolean getSuite() {
        return suite;
    }
    
    /**
     * True means categories are left out of occurrence captions.
     */
    public boolean getCats() {
        return excludeCats;
    }
    
    public boolean getPicPath() {
        return showPath;
    }

    /**
     * cats sets excludeCats, and path sets whether image paths are printed. A size change affects
     * imagesPerPage only after getnPages runs again.
     */
    public void setProperties(char size, boolean wholeSet, boolean occComments, boolean suite, boolean cats, boolean path) {
        this.size = size;
        this.wholeSet = wholeSet;
        this.occComments = occComments;
        this.suite = suite;
        this.excludeCats = cats;
        this.showPath = path;
    }
}
