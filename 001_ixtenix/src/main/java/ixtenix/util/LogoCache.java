/*
 * Lazily loads logo.jpg from the working directory on the first request and then returns the
 * cached image. It returns null if the file is missing or unreadable.
 */
package ixtenix.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class LogoCache {
	
	private static BufferedImage IMAGE;
	private static boolean LOAD_ATTEMPTED;
	
	public static BufferedImage getLogo() {
		if (!LOAD_ATTEMPTED) {
			initLogo();
		}
		return IMAGE;
	}
	
	private static void initLogo() {
		// The flag is set before reading, so a failed load is never retried.
		LOAD_ATTEMPTED = true;
		File file = new File("logo.jpg");
		if (file.exists()) {
			System.out.println("logo file found, reading...");
            try {
                IMAGE = ImageIO.read(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
		}
		else {
			System.out.println("logo file: " + file.getAbsolutePath() + " does not exist.");
		}
	}

}
