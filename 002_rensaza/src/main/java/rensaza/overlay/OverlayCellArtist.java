package rensaza.overlay;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import util.RectUtils;
import util.SBException;

/**
 * Draws grid cells for the overlay grid. Each cell can be used to draw an image
 * and/or text of the taxa. This class contains the data of the fonts used and
 * helper methods to get text and image layouts.
 *
 */
public class OverlayCellArtist {

    private static final Logger log = Logger.getLogger(OverlayCellArtist.class.getName());

    private static final int HORIZONTAL_PADDING_PX = 6;
    private static final int VERTICAL_PADDING_PX = 6;
    private static final int MIN_FONT_SIZE_PX = 12;
    private static final boolean DEBUG = false;

    Font countFontNoImage = new Font("Tahoma", Font.PLAIN, 9);
    Font taxaFontNoImage = new Font("Tahoma", Font.PLAIN, 18);
    Font countFontImage = new Font("Tahoma", Font.PLAIN, 9);
    Font taxaFontImage = new Font("Tahoma", Font.PLAIN, 18);

    private FontSizeFinder fontSizeFinder;

    private ICellLayout imageLayout = new CellLayoutImageTop();
    private ICellLayout noImageLayout = new CellLayoutNoImage();

    /**
     * Creates a new cell artist using a bold Tahoma font.
     */
    public OverlayCellArtist() {
        fontSizeFinder = new FontSizeFinder("Tahoma", Font.BOLD);
    }

    /**
     * Draws the contents of a grid cell.
     *
     * @param g the graphics context for the grid
     * @param location the location of the cell
     * @param data data for the cell
     * @param showImages draw the image for the cell
     * @param useCodes draw the alpha code instead of genus and species when available
     */
    public void drawGridCell(Graphics2D g, Rectangle location, OverlayCellData data, boolean showImages, boolean useCodes) {
        Rectangle innerCellLoc = calculateCellPadding(location);

        //Clipping ensures we dont draw outside the boundaries of this cell by accident
        Shape oldClip = g.getClip();
        // Padding is applied before clipping, so text that overflows the padded area is cut off
        // instead of reaching neighbouring cells. The previous clip is restored afterwards.
        g.setClip(innerCellLoc.x, innerCellLoc.y, innerCellLoc.width, innerCellLoc.height);

        // A cell with no image always uses the no-image layout and fonts, even when images are
        // shown.
        if (showImages && data.getSBImage() != null) {
            drawGridCellWithImage(g, innerCellLoc, data, useCodes);
        } else {
            drawGridCellNoImage(g, innerCellLoc, data, useCodes);
        }

        g.setClip(oldClip);//restore old clip
    }

    private void drawGridCellWithImage(Graphics2D g, Rectangle innerCellLoc, OverlayCellData data, boolean useAlpha) {
        g.setColor(Color.BLACK);
        g.setFont(taxaFontImage);
        FontMetrics fm = g.getFontMetrics();

        Rectangle imageArea = imageLayout.getImageArea(innerCellLoc);
        Rectangle taxaArea = imageLayout.getTaxonArea(innerCellLoc);
        Rectangle countArea = imageLayout.getCountArea(innerCellLoc);

        Dimension imageDimensions = null;
        if (data.getSBImage() != null) {
            try {
                ImageIcon imageIcon = data.getSBImage().getImage(imageArea.width, imageArea.height, false);
                if (imageIcon != null) {
                    Image img = imageIcon.getImage();
                    if (img != null) {
                        g.drawImage(img, imageArea.x, imageArea.y, null);
                    }
                    imageDimensions = new Dimension(imageIcon.getIconWidth(), imageIcon.getIconHeight());
                }
            } catch (SQLException | IOException | SBException ex) {
                // A failed image load is logged and the cell still draws text and count, without
                // the extended text area.
                Logger.getLogger(OverlayCellArtist.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        //Taxa
        int halfTaxonHeight = taxaArea.height / 2;

        //If the image is narrower than its area and the image is on the left, extend the text area left towards it
        if (imageLayout instanceof CellLayoutImageLeft && imageDimensions != null
                && imageDimensions.width < imageArea.width) {
            taxaArea = RectUtils.rectangleExtendedLeft(taxaArea, imageArea.width - imageDimensions.width);
        }
        //If the image is shorter than its area and the image is on top, extend the text area up towards it
        if (imageLayout instanceof CellLayoutImageTop && imageDimensions != null
                && imageDimensions.height < imageArea.height) {
            taxaArea = RectUtils.rectangleExtendedUp(taxaArea, imageArea.height - imageDimensions.height);
        }

        if (useAlpha && data.getAlphaCode() != null && data.getAlphaCode().length() > 0) {
            //Centre to height and set position to the left
            g.drawString(data.getAlphaCode(), taxaArea.x,
                    taxaArea.y+ halfTaxonHeight + (fm.getAscent() - fm.getDescent()) / 2);
        } else {
            //Draw genus at the mid height point - descent (so it sits on the line above the half way line).
            int genusBaseline = taxaArea.y + halfTaxonHeight - fm.getDescent();

            //If the genus would start above the taxon area, lower it so its top sits at the top of the area
            if (imageLayout instanceof CellLayoutImageTop
                    && genusBaseline - fm.getAscent() < taxaArea.y) {
                // After this shift species is still one line height below, so it may fall beyond
                // the area and be clipped.
                genusBaseline = taxaArea.y + fm.getAscent();

            }

            //Species is below genus at the origin of the next line. It needs to start below the half way point so we add the line height.
            int speciesBaseline = genusBaseline + fm.getHeight();

            if (data.getGenus() != null) {
                g.drawString(data.getGenus(), taxaArea.x, genusBaseline);
            }
            if (data.getSpecies() != null) {
                g.drawString(data.getSpecies(), taxaArea.x, speciesBaseline);
            }
        }

        //Count
        g.setFont(countFontImage);
        g.setColor(Color.BLUE);
        fm = g.getFontMetrics();
        Dimension size = fontSizeFinder.calculateTextDimension(g, data.getCount(), g.getFont());

        //Draw at bottom right
        int countBaseline = countArea.y + countArea.height - fm.getDescent();

        // The count is right-aligned by subtracting its measured width from the area's right edge.
        int countStart = countArea.x + countArea.width - size.width;

        g.drawString(data.getCount(), countStart, countBaseline);
    }

    private void drawGridCellNoImage(Graphics2D g, Rectangle innerCellLoc, OverlayCellData data, boolean useAlpha) {
        g.setColor(Color.BLACK);
        g.setFont(taxaFontNoImage);
        FontMetrics fm = g.getFontMetrics();

        Rectangle taxaArea = noImageLayout.getTaxonArea(innerCellLoc);
        Rectangle countArea = noImageLayout.getCountArea(innerCellLoc);

        //Taxa
        int halfHeight = taxaArea.height / 2;
        if (useAlpha && data.getAlphaCode() != null && data.getAlphaCode().length() > 0) {
            //Draw at centre vertically and move left

            g.drawString(data.getAlphaCode(), taxaArea.x,
                    taxaArea.y + halfHeight + (fm.getAscent() - fm.getDescent()) / 2);
        } else {
            //Draw genus at the mid height point - descent (so it sits on the line above the half way line).
            int genusBaseline = taxaArea.y + halfHeight - fm.getLeading() - fm.getDescent();
            //Species is below genus at the origin of the next line. It needs to start below the half way point so we add the line height.
            int speciesBaseline = genusBaseline + fm.getHeight();

            if (data.getGenus() != null) {
                g.drawString(data.getGenus(), taxaArea.x, genusBaseline);
            }
            if (data.getSpecies() != null) {
                g.drawString(data.getSpecies(), taxaArea.x, speciesBaseline);
            }
        }

        //Count
        g.setFont(countFontNoImage);
        g.setColor(Color.BLUE);
        fm = g.getFontMetrics();
        Dimension size = fontSizeFinder.calculateTextDimension(g, data.getCount(), g.getFont());

        //Draw at bottom right
        int countBaseline = countArea.y + countArea.height - fm.getDescent();

        int countStart = countArea.x + countArea.width - size.width;

        g.drawString(data.getCount(), countStart, countBaseline);
    }

    private Rectangle calculateCellPadding(Rectangle location) {
        int newX = location.x + OverlayCellArtist.HORIZONTAL_PADDING_PX;
        int newY = location.y + OverlayCellArtist.VERTICAL_PADDING_PX;
        // With cells narrower or shorter than 12 pixels, the width or height becomes negative.
        int newWidth = location.width - (2 * OverlayCellArtist.HORIZONTAL_PADDING_PX);
        int newHeight = location.height - (2 * OverlayCellArtist.VERTICAL_PADDING_PX);
        Rectangle innerCellLoc = new Rectangle(newX, newY, newWidth, newHeight);
        return innerCellLoc;
    }

    /**
     * Calculates the taxa and count font sizes for cells with and without
     * images, and picks the image layout that allows the largest taxa font.
     */
    public void setupFontSize(Graphics2D g, OverlayCellData[] data, Dimension cellDimension,
            boolean useAlpha, boolean maximiseText) {
        Rectangle innerCellLoc = calculateCellPadding(new Rectangle(0, 0, cellDimension.width, cellDimension.height));

        // The font size is capped at half the cell height because genus and species take two
        // lines.
        int maxSize = cellDimension.height / 2;

        // Candidate strings are measured with the largest font, so widths compare on one scale.
        // Only their relative order matters here.
        String longestTaxa = getLongestTaxa(g, data, getFont(maxSize), useAlpha);
        String averageTaxa = "nnnnnnnnnnnn";
        if (maximiseText) {
            averageTaxa = getAverageTaxa(g, data, getFont(maxSize), useAlpha);
        }
        String longestCount = getLongestCountString(g, data, getFont(maxSize));

        //No image layout
        int taxaSizeNoImage = calculateTaxaFontSize(g, noImageLayout, innerCellLoc, longestTaxa, maxSize);
        // The 28 threshold decides when the longest name is judged too restrictive. Sizing then
        // falls back to the average-ish string, so longer names may be clipped by the cell clip.
        if (taxaSizeNoImage < 28 && maximiseText) {
            taxaSizeNoImage = calculateTaxaFontSize(g, noImageLayout, innerCellLoc, averageTaxa, maxSize);
        }
        if (taxaSizeNoImage < MIN_FONT_SIZE_PX) {
            taxaSizeNoImage = MIN_FONT_SIZE_PX;
        }
        taxaFontNoImage = getFont(taxaSizeNoImage);
        //No image count
        int countSizeNoImage = calculateCountFontSize(g, noImageLayout, innerCellLoc, longestCount, (int) (taxaSizeNoImage * 0.8));
        if (countSizeNoImage < MIN_FONT_SIZE_PX) {
            countSizeNoImage = MIN_FONT_SIZE_PX;
        }
        countFontNoImage = getFont(countSizeNoImage);

        //With image
        ICellLayout imageLayouts[] = new ICellLayout[]{new CellLayoutImageTop(), new CellLayoutImageLeft()};
        // Starting below any real size means the first layout always replaces the default, and a
        // later layout wins only with a strictly larger size, so ties favour image-on-top.
        int maxImageTaxaSize = -1;
        ICellLayout bestImageLayout = new CellLayoutImageTop();

        for (ICellLayout il : imageLayouts) {
            int imageTaxaSize = calculateTaxaFontSize(g, il, innerCellLoc, longestTaxa, maxSize);
            log.log(Level.CONFIG, il.getClass().getName() + " " + imageTaxaSize);
            if (imageTaxaSize < 28 && maximiseText) {
                imageTaxaSize = calculateTaxaFontSize(g, il, innerCellLoc, averageTaxa, maxSize);
            }
            log.log(Level.CONFIG, il.getClass().getName() + " " + imageTaxaSize);
            if (imageTaxaSize > maxImageTaxaSize) {
                maxImageTaxaSize = imageTaxaSize;
                bestImageLayout = il;
            }
        }

        if (maxImageTaxaSize < MIN_FONT_SIZE_PX) {
            maxImageTaxaSize = MIN_FONT_SIZE_PX;
        }
        taxaFontImage = getFont(maxImageTaxaSize);
        //image layout
        int countSizeImage = calculateCountFontSize(g, bestImageLayout, innerCellLoc, longestCount, (int) (maxImageTaxaSize * 0.8));
        if (countSizeImage < MIN_FONT_SIZE_PX) {
            countSizeImage = MIN_FONT_SIZE_PX;
        }
        countFontImage = getFont(countSizeImage);

        // The chosen layout is kept so drawing uses the same areas the fonts were sized for.
        // setupFontSize must run before drawGridCell for fonts and layout to match the cell size.
        imageLayout = bestImageLayout;

        log.log(Level.CONFIG, "font sizes no-image:" + taxaFontNoImage.getSize() + "," + countFontNoImage.getSize()
                + " image:" + taxaFontImage.getSize() + "," + countFontImage.getSize());
    }

    private int calculateTaxaFontSize(Graphics2D g, ICellLayout layout, Rectangle cell, String longestTaxa, int maxSize) {
        // Half the taxon area height is allowed per line, because genus and species are stacked in
        // two lines.
        int maxLineHeight = layout.getTaxonArea(cell).height / 2;
        int maxLineWidth = layout.getTaxonArea(cell).width;
        Dimension maxTaxaArea = new Dimension(maxLineWidth, maxLineHeight);
        return fontSizeFinder.findFontSize(g, longestTaxa, maxTaxaArea, maxSize);
    }

    private int calculateCountFontSize(Graphics2D g, ICellLayout layout, Rectangle cell, String longestCount, int maxSize) {
        Rectangle countArea = layout.getCountArea(cell);
        Dimension maxCountArea = new Dimension(countArea.width, countArea.height);
        // The count is never sized below the minimum even when 80% of the taxa size is smaller.
        int maxCountFontSize = Math.max(MIN_FONT_SIZE_PX, maxSize);
        return fontSizeFinder.findFontSize(g, longestCount, maxCountArea, maxCountFontSize);
    }

    private String getLongestTaxa(Graphics2D g, OverlayCellData[] data, Font maxSizeFont, boolean useAlpha) {
        FontMetrics fm = g.getFontMetrics(maxSizeFont);
        String longestString = "";
        // Starting at -1 lets an empty string of width 0 still be chosen. With no data, "" is
        // returned.
        int longest = -1;

        for (OverlayCellData d : data) {
            if (useAlpha && d.hasAlpha()) {
                int alphaWidth = fm.stringWidth(d.getAlphaCode());
                if (alphaWidth > longest) {
                    longest = alphaWidth;
                    longestString = d.getAlphaCode();
                }
            } else {
                if (d.hasGenus()) {
                    int genusWidth = fm.stringWidth(d.getGenus());
                    if (genusWidth > longest) {
                        longest = genusWidth;
                        longestString = d.getGenus();
                    }
                }
                if (d.hasSpecies()) {
                    int speciesWidth = fm.stringWidth(d.getSpecies());
                    if (speciesWidth > longest) {
                        longest = speciesWidth;
                        longestString = d.getSpecies();
                    }
                }
            }
        }

        return longestString;
    }

    private String getAverageTaxa(Graphics2D g, OverlayCellData[] data, Font maxSizeFont, boolean useAlpha) {
        FontMetrics fm = g.getFontMetrics(maxSizeFont);
        Map<String, Integer> sizes = new HashMap<>();
        int total = 0;

        for (OverlayCellData d : data) {
            if (useAlpha && d.hasAlpha()) {
                int alphaWidth = fm.stringWidth(d.getAlphaCode());
                // Keys are the strings themselves, so a name repeated across cells is stored once
                // in sizes but its width is added to total once per cell, which weights the mean
                // toward repeated names.
                sizes.put(d.getAlphaCode(), alphaWidth);
                total += alphaWidth;
            } else {
                if (d.hasGenus()) {
                    int genusWidth = fm.stringWidth(d.getGenus());
                    sizes.put(d.getGenus(), genusWidth);
                    total += genusWidth;
                }
                if (d.hasSpecies()) {
                    int speciesWidth = fm.stringWidth(d.getSpecies());
                    sizes.put(d.getSpecies(), speciesWidth);
                    total += speciesWidth;
                }
            }
        }

        // If every cell lacks genus, species and alpha code, sizes is empty and this divides zero
        // by zero, giving NaN; no width compares greater than NaN, so the "nnnnnnnnnnnn" default
        // is returned.
        double mean = (float) total / (float) sizes.size();
        // The target sits 15 pixels above the mean width, so the chosen string is a little wider
        // than a typical name. For widths 100, 120 and 140 the mean is 120, the target 135, and
        // the 140 string is picked.
        double target = mean + 15;
        int closest = Integer.MAX_VALUE;
        String targetString = "nnnnnnnnnnnn";

        //Pick the shortest string that is still wider than the target
        for (String s : sizes.keySet()) {
            int length = sizes.get(s);
            if (length < closest && length > target) {
                targetString = s;
                closest = length;
            }
        }

        return targetString;
    }

    private String getLongestCountString(Graphics2D g, OverlayCellData[] data, Font maxSizeFont) {
        FontMetrics fm = g.getFontMetrics(maxSizeFont);
        String longestString = "";
        int longest = -1;

        for (OverlayCellData d : data) {
            int width = fm.stringWidth(d.getCount());
            if (width > longest) {
                longest = width;
                longestString = d.getCount();
            }
        }

        return longestString;
    }

    private Font getFont(int size) {
        return new Font("Tahoma", Font.BOLD, size);
    }
}
