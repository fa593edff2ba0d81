/*
 * Loads icons from classpath resources and caches them at two levels. A static map keeps one
 * factory per root path, and each factory maps normalized icon names to loaded icons. getIcon
 * resolves the root path, "/resources/icon/" by default, gets or creates that root's factory, and
 * loads each name only once. The named getters are shortcuts for fixed file names under the
 * default root. Both maps are plain HashMaps.
 */
package rensaza;

import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Static method factory to cache icons.
 */
public class IconFactory {

    private static final String DEFAULT_ICON_PATH = "/resources/icon/";

    /**
     * Keyed by root path string exactly as passed, so two spellings of the same folder get
     * separate factories and caches.
     */
    private static final HashMap<String, IconFactory> instanceMap = new HashMap<>();

    static {
        instanceMap.put(DEFAULT_ICON_PATH, new IconFactory(DEFAULT_ICON_PATH));
    }

    private final String rootPath;

    private final HashMap<String, Icon> iconMap = new HashMap<>();

    private IconFactory(String rootPath) {
        this.rootPath = rootPath;
    }

    public static Icon getIcon(String iconName) {
        return getIcon(DEFAULT_ICON_PATH, iconName);
    }

    public static Icon getIcon(String rootPath, String iconName) {
        if (iconName == null) {
            return null;
        } else {
            return getInstance(rootPath).getCachedIcon(iconName);
        }
    }

    /**
     * Creates and registers a factory the first time a root path is asked for, then reuses it.
     */
    private static IconFactory getInstance(String rootPath) {
        IconFactory factory = instanceMap.get(rootPath);
        if (factory == null) {
            factory = new IconFactory(rootPath);
            instanceMap.put(rootPath, factory);
        }
        return factory;
    }

    private Icon getCachedIcon(String iconName) {
        // Names are trimmed and given ".png" when they contain no dot, so "global" and "
        // global.png " both become the cache key "global.png".
        iconName = iconName.trim();
        if (!iconName.contains(".")) {
            iconName = iconName + ".png";
        }
        Icon imageIcon = iconMap.get(iconName);
        if (imageIcon == null) {
            // If loading throws, for example when the resource is not found, null is returned and
            // nothing is cached. The lookup is retried on every later call.
            try {
                imageIcon = new ImageIcon(IconFactory.class.getResource(rootPath + iconName));
                iconMap.put(iconName, imageIcon);
            } catch (Exception e) {
                imageIcon = null;
            }
        }
        return imageIcon;
    } /* End of getCachedIcon */

    public static Icon getIconGlobal() {
	return IconFactory.getIcon("global.png");
    }

    public static Icon getIconGlobalLocked() {
	return IconFactory.getIcon("panelGlobalLocked.png");
    }

    public static Icon getIconGlobalUnlocked() {
	return IconFactory.getIcon("panelGlobalUnlocked.png");
    }

    public static Icon getIconProject() {
	return IconFactory.getIcon("panelProject.png");
    }

    public static Icon getIconProjectLocked() {
	return IconFactory.getIcon("panelProjectLocked.png");
    }

    public static Icon getIconProjectUnlocked() {
	return IconFactory.getIcon("panelProjectUnlocked.png");
    }

    public static Icon getLockedIcon() {
	return IconFactory.getIcon("linked.png");
    }

    public static Icon getUnlockedIcon() {
	return IconFactory.getIcon("unlink.png");
    }

    public static Icon getOverriddenIcon() {
	return IconFactory.getIcon("override.png");
    }
    
}
