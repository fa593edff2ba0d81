/*
 * Defines the three block kinds, each carrying a long description, a short description and three
 * icons. The constructor loads the icons from the classpath under ICON_ROOT, and any icon whose
 * resource is absent stays null. toString and getNoun both return the long description, and
 * inheritsWell separates the well-backed kinds from PROJECT.
 */
package ixtenix.core;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import ixtenix.panel.PanelType;

public enum BlockType implements TemplateType {
    WELL("Well Block", "well", "blockWell.png","blockWellFolder.png","blockWell_w.png"),
    SCHEME("Scheme Block", "scheme","blockScheme.png","blockSchemeFolder.png","blockScheme_w.png"),
    PROJECT("Project Block", "project","blockProject.png","blockProjectFolder.png","blockProject_w.png");
    private final String descr;
    private final String shortDescr;
    private final ImageIcon icon;
    private final ImageIcon iconFolder;
    private final ImageIcon iconSelected;
    private static final String ICON_ROOT = "/resources/icon/";
    BlockType(String descr, String shortDescr,String icon,String iconFolder,String iconSelected) {
        this.descr = descr;
        this.shortDescr = shortDescr;
		// Array order fixes the index mapping used below: 0 is the normal icon, 1 the folder icon
		// and 2 the selected icon.
		String[] iconStrings = new String[]{icon, iconFolder, iconSelected};
		ImageIcon[] images = new ImageIcon[iconStrings.length];
		for (int i = 0; i < iconStrings.length; i++) {
			try {
                URL resource = PanelType.class.getResource(ICON_ROOT+iconStrings[i]);
                if (resource != null) {
                    images[i] = new ImageIcon(resource);
                }
            } catch (Exception e) {
				// The error is printed, not rethrown, so a bad image leaves that icon null instead
				// of failing enum initialisation.
				e.printStackTrace();
			}
		}
		this.icon = images[0];
		this.iconFolder = images[1];
		this.iconSelected = images[2];
    }
    @Override
    public String toString() {
        return descr;
    }
	public Icon getIcon(){
		return this.icon;
	}
	public Icon getIconSelected(){
		return this.iconSelected;
	}
	public Icon getIconFolder(){
		return this.iconFolder;
	}

    public String getShortDescr() {return shortDescr;}

    /**
     * Is this type something that refers to an actual well?
     */
    public static boolean inheritsWell(BlockType type) {
        switch (type) {
        case WELL:
        case SCHEME:
            return true;
        case PROJECT:
            return false;
        }
        // The compiler needs this return because the switch has no default; a null type throws
        // NullPointerException at the switch.
        return false;
    }
    @Override
    public String getNoun() {
        return this.descr;
    }
}
