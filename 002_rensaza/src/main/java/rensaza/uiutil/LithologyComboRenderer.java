/*
 * A list or combo cell renderer draws each Lithology entry as a 60 by 30 pattern swatch beside its
 * name. A null entry gets a white swatch labelled "(empty)", and any other value is shown as plain
 * text. Swatches are drawn by makeIcon at most once per lithology key and kept in iconCache, which
 * the single reused label consults on every render.
 */
package rensaza.uiutil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import ixtenix.core.LithologyPattern;
import ixtenix.core.SBGraphics;

import model2_1.Lithology;

public class LithologyComboRenderer extends JLabel implements ListCellRenderer
{
	private Font warningFont;
	/**
	 * The cache is keyed by Lithology, with a null key for the empty entry. Nothing is ever
	 * removed, so each distinct lithology shown keeps its image for the renderer's lifetime.
	 */
	HashMap<Lithology, ImageIcon> iconCache = new HashMap<Lithology, ImageIcon>();
	
	public LithologyComboRenderer() {
		setOpaque(true);
        setHorizontalAlignment(LEFT);
        setVerticalAlignment(CENTER);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// The same label instance is returned for every cell, so colours are reset on each call
		// rather than carried over from the previous cell.
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}

		if (value == null) {
			if (!iconCache.containsKey(null))
				iconCache.put(null, makeIcon(null));
			ImageIcon icon = iconCache.get(null);
			setText("(empty)");
			setIcon(icon);
		} else if (value instanceof Lithology) {
			Lithology l = (Lithology) value;
			if (!iconCache.containsKey(value))
				iconCache.put(l, makeIcon(l));
			ImageIcon icon = iconCache.get(l);
			String text = l.toString();
			setIcon(icon);
			// The font is reset to the list font because a previous cell may have left the italic
			// warning font set.
			setFont(list.getFont());
			if (icon != null) {
				setText(text);
			} else {
				setWarningText(text + " (no image available)", list.getFont());
			}
		} else if (value != null) {
			setText(value.toString());
		}
		return this;
	}

	protected void setWarningText(String uhOhText, Font normalFont) {
		// The italic font is derived once from the first list font passed in and reused
		// afterwards.
		if (warningFont == null)
			warningFont = normalFont.deriveFont(Font.ITALIC);
		setFont(warningFont);
		setText(uhOhText);
	}

	/**
	 * These are the swatch size in pixels, used both for the image and for the pattern's drawing
	 * area.
	 */
	private int width = 60;
	private int height = 30;

	private ImageIcon makeIcon(Lithology lithology)
	{
		ImageIcon icon;

		BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = null;
		try {
			g2d = bufferedImage.createGraphics();
			if (lithology != null) {
				AffineTransform tnf = new AffineTransform();
				tnf.scale(0.028346456587314606, 0.028346456587314606);
				g2d.transform(tnf);
				LithologyPattern.draw(lithology, new SBGraphics(g2d, null, true, true), 0, 0, width / 2.8346457F, height / 2.8346457F,
						false, false);
			} else {
				// The empty entry gets a plain white swatch so that its text lines up with the
				// other entries.
				g2d.setColor(Color.WHITE);
				g2d.fillRect(0, 0, width, height);
			}
		} finally {
			// Disposing in finally releases the graphics context even if pattern drawing throws.
			if (g2d != null)
				g2d.dispose();
		}
		icon = new ImageIcon(bufferedImage);

		return icon;
	}

}
