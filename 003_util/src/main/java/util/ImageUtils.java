/*
 * Paints an Icon into a new ARGB image, and recolours matching pixels of an image in place.
 */
package util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

public class ImageUtils {

    private ImageUtils() {
    }

    public static BufferedImage convertIconToIntARGBBufferedImage(Icon icon) {
        // Zero-width or zero-height icons still give a 1 by 1 image, since BufferedImage rejects
        // sizes below 1.
        BufferedImage bi = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return bi;
    }

    /**
     * Replaces, in place, every pixel of colour 'from' (alpha kept) with colour 'to'.
     */
    public static void replaceColourInImage(BufferedImage image, Color from, Color to) {
        // Alpha is masked off so pixels match on RGB alone.
        int fromRGB = from.getRGB() & 0xFFFFFF;
        int toRGB = to.getRGB() & 0xFFFFFF;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = image.getRGB(x, y);
                // Fully transparent pixels are left unchanged; the unsigned shift reads alpha as 0
                // to 255.
                if ((argb & 0xFFFFFF) == fromRGB && (argb >>> 24) != 0) {
                    image.setRGB(x, y, (argb & 0xFF000000) | toRGB);
                }
            }
        }
    }
}
