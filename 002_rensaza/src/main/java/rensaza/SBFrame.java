package rensaza;

import java.awt.Image;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Base of the program's top-level windows: sets the title and the window icons, which are read
 * from /resources/frameicon/ (largest first).
 */
public class SBFrame extends JFrame {

    protected void init(String title, String[] iconNames) {
        setTitle(title);
        List<Image> icons = new ArrayList<>();
        for (String name : iconNames) {
            // The path is absolute from the classpath root. Names not found are skipped, so the
            // list may end up empty.
            URL url = SBFrame.class.getResource("/resources/frameicon/" + name);
            if (url != null) {
                icons.add(new ImageIcon(url).getImage());
            }
        }
        // The platform picks the size that fits each place the icon is shown.
        setIconImages(icons);
    }
}
