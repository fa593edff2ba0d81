/*
 * Loads one wells icon PNG from the classpath and returns it through a BaseMultiResolutionImage,
 * logging the screen resolution, the requested size and the returned size at CONFIG level.
 */
package rensaza.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BaseMultiResolutionImage;
import java.awt.image.MultiResolutionImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class IconUtils {

    private static final Logger LOGGER = Logger.getLogger(IconUtils.class.getName());

    public static java.awt.Image getWellsIcon(double width, double height) {
        LOGGER.config("Screen resolution: " + Toolkit.getDefaultToolkit().getScreenResolution());
        LOGGER.config("Image requested at " + width + "x" + height);
        java.util.List<java.awt.Image> imgList = new ArrayList<>();
        try {
            imgList.add(ImageIO.read(IconUtils.class.getResourceAsStream("/resources/icon/FrameRensaza_jButtonWells_120.png")));
        } catch (IOException ioe) {
            LOGGER.log(Level.SEVERE, "Error loading wells icon", ioe);
        }
        // With only one variant in the list, getResolutionVariant returns that same loaded image
        // whatever width and height are requested.
        MultiResolutionImage mrImage = new BaseMultiResolutionImage(imgList.toArray(new Image[]{}));
        Image resolutionVariant = mrImage.getResolutionVariant(width, height);
        LOGGER.config("Returning image varient " + resolutionVariant.getWidth(null) + "x" + resolutionVariant.getHeight(null));
        return resolutionVariant;
    }
}
