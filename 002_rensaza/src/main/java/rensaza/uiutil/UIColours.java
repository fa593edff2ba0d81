/*
 * Holds one shared colour constant, the background used for editable cells.
 */
package rensaza.uiutil;

import java.awt.Color;

public class UIColours {
	// pale cyan
	public static final Color EDITABLE_CELL_BACKGROUND = new Color(235, 255, 255);
}
