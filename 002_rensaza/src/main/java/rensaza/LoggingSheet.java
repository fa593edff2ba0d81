/*
 * Renders a printable sample logging sheet: a header block with the well, sample, analysis suite,
 * printer and counts, then one row per taxon occurrence with flag and count columns and optional
 * wrapped comments and images. The occurrence list is loaded from the sample details in the chosen
 * sort order at construction and again whenever setProperties runs. getnPages estimates the page
 * count and stores it in pages, which draw reads for the "Page n of m" label and the closing
 * border. Each draw call replays the whole layout from the first occurrence, counting page breaks,
 * and paints only the rows that fall on the requested page.
 */
package rensaza;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.sql.SQLException;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;

import model2_1.AbnScheme;
import model2_1.SBImage;
import model2_1.SBdb;
import model2_1.Smpdtl;
import model2_1.TaxonOcc;
import model2_1.Userdef;
import model2_1.Well;

import util.SBException;
import util.exception.StackError;

public class LoggingSheet extends SBPrint
{
	/**
	 * Applied to the Graphics2D in draw and getnPages; page sizes are divided by it, so layout
	 * works in units twice the printed size (e.g. 500 becomes 1000).
	 */
	double scale = 0.5;

	String font = "Arial";

	/**
	 * Records which size set is active; drawBSComments uses it to pick its character-count wrap
	 * limit when measuring.
	 */
	private boolean usingSmallFonts = true;
	int fontHeader = 22;
	int fontPanel = 18;
	int fontSmall = 14;

	/**
	 * Font objects are fixed at creation, so changing the size fields alone has no effect;
	 * setFontSizes rebuilds all six.
	 */
	Font fontBoldHdr = new Font(font, Font.BOLD, fontHeader);
	Font fontPlainPanel = new Font(font, Font.PLAIN, fontPanel);
	Font fontBoldPanel = new Font(font, Font.BOLD, fontPanel);
	Font fontPlainSmall = new Font(font, Font.PLAIN, fontSmall);
	Font fontItalicSmall = new Font(font, Font.ITALIC, fontSmall);
	Font fontBoldSmall = new Font(font, Font.BOLD, fontSmall);

	/**
	 * Vertical gap between lines, tied to the font size set (8 for small, 12 for large).
	 */
	int pad = 8;
	/**
	 * Left inset of text; also added to the name column width and subtracted from wrap widths.
	 */
	int margin = 12;

	/**
	 * Stays 1 until getnPages stores its estimate; read by drawSmallHeader and by the closing
	 * border in draw.
	 */
	int pages = 1;

	private final Well well;
	char units;

	Smpdtl smpdtl;
	Userdef user;
	String analyst;

	/**
	 * Left edge of the comment and image column, recomputed per row in draw's measuring block and
	 * reused when that row is painted.
	 */
	int xOccComms = 0;

	/**
	 * Stays null until getOccs runs with non-null sample details.
	 */
	List<TaxonOcc> occs = null;

	/**
	 * Requested image side; draw shrinks it in steps of 20 to fit the free width, and the shrunken
	 * value persists into later calls.
	 */
	int imageSize = 200;

	private String bsComment = "";
	private boolean drawWellCode = false;
	private boolean drawComments = true;
	private boolean drawImages = false;
	private boolean drawItalicNames = true;
	private boolean useCodes = false;
	private boolean drawBSComments = false;
	private boolean drawSpecType = true;
	private boolean alwaysShowSemiQuant = false;

	/**
	 * Numeric sort codes accepted by setProperties; getSortOrder maps any other value to the
	 * category order.
	 */
	static final int SORT_GENUS = 1;
	static final int SORT_CODE = 2;
	static final int SORT_CAT = 3;
	static final int SORT_ABUND = 4;
	private int sort = SORT_CAT;

	/**
	 * Loads occurrences in the default category order, since sort starts as SORT_CAT. The units
	 * char is later passed to the sample's toString in the header.
	 */
	public LoggingSheet(Well well, Smpdtl smpdtl, Userdef user, char units) throws SQLException, SBException
	{
		this.well = well;
		this.units = units;
		this.smpdtl = smpdtl;
		this.user = user;

		analyst = smpdtl.getAnalyst();
		getOccs(getSortOrder());
	}

	/**
	 * Rebuilds fonts for the chosen size and reloads occurrences, because the sort code may have
	 * changed.
	 */
	public void setProperties(boolean wellCode, boolean comments, boolean images, boolean italics, boolean small,
		boolean useCodes, int sort, boolean bsComments, boolean semiQuant, boolean specType)
	{
		drawWellCode = wellCode;
		drawComments = comments;
		drawImages = images;
		drawItalicNames = italics;
		drawSpecType = specType;
		setFontSizes(small);
		this.useCodes = useCodes;
		this.sort = sort;
		this.drawBSComments = bsComments;
		this.alwaysShowSemiQuant = semiQuant;
		getOccs(getSortOrder());
	}

	public void setBSComment(String comment)
	{
		bsComment = comment;
	}

	/**
	 * Get taxonomic occurrences in the desired sort order.
	 *
	 * @param order Sort order, one of the Smpdtl.SortOrder values.
	 */
	private void getOccs(Smpdtl.SortOrder order)
	{
		// With null sample details, occs keeps whatever it held before.
		if (smpdtl != null)
			occs = smpdtl.getOccurSorted(order);
	}

	/**
	 * Convert the numeric sort code to a sort order.
	 *
	 * @return Sort order for the current sort code.
	 */
	private Smpdtl.SortOrder getSortOrder()
	{
		// For example, 4 gives SORT_ABUND, and 7 gives SORT_CATEGORY through the default branch.
		switch (sort)
		{
			case SORT_GENUS:
				return Smpdtl.SortOrder.SORT_GENUS;
			case SORT_CODE:
				return Smpdtl.SortOrder.SORT_ALPHACODE;
			case SORT_CAT:
				return Smpdtl.SortOrder.SORT_CATEGORY;
			case SORT_ABUND:
				return Smpdtl.SortOrder.SORT_ABUND;
			default:
				return Smpdtl.SortOrder.SORT_CATEGORY;
		}
	}

	/**
	 * Small picks header/panel/small sizes 22/18/14 with pad 8; otherwise 30/26/22 with pad 12.
	 */
	private void setFontSizes(boolean small)
	{
		if (small)
		{
			fontHeader = 22;
			fontPanel = 18;
			fontSmall = 14;
			pad = 8;
			usingSmallFonts = true;
		}
		else
		{
			fontHeader = 30;
			fontPanel = 26;
			fontSmall = 22;
			pad = 12;
			usingSmallFonts = false;
		}

		fontBoldHdr = new Font(font, Font.BOLD, fontHeader);
		fontPlainPanel = new Font(font, Font.PLAIN, fontPanel);
		fontBoldPanel = new Font(font, Font.BOLD, fontPanel);
		fontPlainSmall = new Font(font, Font.PLAIN, fontSmall);
		fontItalicSmall = new Font(font, Font.ITALIC, fontSmall);
		fontBoldSmall = new Font(font, Font.BOLD, fontSmall);
	}

	// getter functions
	public boolean getDrawWellCode() {
		return drawWellCode;
	}

	public boolean getDrawComments() {
		return drawComments;
	}

	public boolean getDrawImages() {
		return drawImages;
	}

	public boolean getDrawItalicNames() {
		return drawItalicNames;
	}

	public boolean getDrawSemiQuant() {
		return alwaysShowSemiQuant;
	}

	/**
	 * Infers the option from the header size rather than usingSmallFonts; setFontSizes keeps the
	 * two in step.
	 */
	public boolean getSmallFont() {
		if (fontHeader == 22) return true;
		else return false;
	}

	public boolean getUseCodes() {
		return useCodes;
	}

	public boolean getDrawSpecType() { return drawSpecType; }

	public int getSort() {
		return sort;
	}

	public boolean getDrawBSComments() {
		return drawBSComments;
	}

	@Override
	void draw(Graphics g, int x, int y, int unscaledWidth, int unscaledHeight, int page)
	{
		Graphics2D g2 = (Graphics2D) g;
		g2.scale(scale, scale);

		// Compensates for the scale, so that after scale(0.5) the layout spans the given area,
		// e.g. 600 becomes 1200.
		int width = (int) (unscaledWidth / scale);
		int height = (int) (unscaledHeight / scale);

		g2.setColor(Color.BLACK);

		AbnScheme abnScheme = null;

		// The scheme is loaded only when semi-quantitative output is requested; on failure it
		// stays null and plain abundances are printed.
		if (alwaysShowSemiQuant)
		{
			try { abnScheme = well.getDataModel().getAbnScheme(smpdtl.getHeader().getAbnSchID(), true); }
			catch (Exception e) { StackError.showStackError("Error getting abundance scheme: ", e); }
		}

		// The main header is always measured so that the replayed layout starts page 0 at the same
		// height, but it is painted only on page 0.
		int yPos = drawMainHeader(g2, x, y, width, page, page == 0);

		if (page != 0) drawSmallHeader(g2, x, y, width, page, true);

		yPos += fontPanel + pad;
		int xPos = x + margin;

		// These attributes give italic names the same family, size and colour as the plain small
		// font.
		Map<AttributedCharacterIterator.Attribute, Object> atts = new HashMap<>();
		g2.setFont(fontPlainSmall);
		Font f = g2.getFont();

		atts.put(TextAttribute.FAMILY, f.getFamily());
		atts.put(TextAttribute.SIZE, new Float(f.getSize()));
		atts.put(TextAttribute.FOREGROUND, Color.black);

		int nameWidth = 0;

		// The first pass finds the widest displayed name, with any specimen type appended, to fix
		// where the flag columns start.
		for (TaxonOcc occ: occs)
		{
			String txstrg = useCodes && occ.getTaxon().getAlphaCode() != null
							&& !occ.getTaxon().getAlphaCode().isEmpty()?
							occ.getTaxon().getAlphaCode()
							: occ.getTaxon().toString(false, false, false);

      // Add specimen type if requested
			if (drawSpecType && occ.getSpecType() > 0) {
				try { txstrg += "," + occ.getSpecTypeString(); }
				catch (SQLException sqle)	{ sqle.printStackTrace(); /* Can't do anything about it! */ }
			}

      // Find maximum string length in terms of the length of the taxon name (possibly including specimen type)
			int strgwidth = g2.getFontMetrics().stringWidth(txstrg);
			if (strgwidth > nameWidth)
				nameWidth = strgwidth;
		}

		nameWidth += margin;

		ListIterator<TaxonOcc> it = occs.listIterator();
		// Fixed width of each flag and count column.
		int col = 44;

		// Page the replayed layout has reached; a row is painted only when this equals the
		// requested page.
		int onPage = 0;

		//iterate through taxa
		while (it.hasNext())
		{
			// Row height in text lines; stays 1 when neither comments nor images are drawn.
			int commLines = 1;
			TaxonOcc occ = it.next();

			int xOcc = xPos;

			SBImage image = null;
			int imageOffset = 0;

			try	{
				//dodgy check to see if comments/images will fit in
				if (drawComments || drawImages)
				{
					// 7.5 columns cover category (1.5), marker, reworked, ident, abundance, count
					// and caved; split counts add two more. E.g. xOcc 12, nameWidth 300, col 44:
					// 12+300+330 = 642, or 730 with split data.
					xOccComms = xOcc + nameWidth + (int) (col * 7.5) + (smpdtl.hasSplitCountData() ? col * 2 : 0);
					int imageSpace = width - xOccComms;

					//work out size for images
					if (imageSize > imageSpace)
					{
						// E.g. imageSpace 130: 200→180→160→140→120 then stops. Below 50, comments
						// and images are switched off for every later row and call.
						while (imageSize > imageSpace)
						{
							imageSize -= 20;
							if (imageSize < 50)
							{
								System.out.println("No space to write comments or print images");
								drawImages = false;
								drawComments = false;
								break;
							}
						}
					}

					//measure comments without drawing them
					g2.setFont(fontPlainSmall);
					// Measuring with draw=false, in the same font used for painting, yields the
					// wrapped line count without drawing.
					commLines = drawComments(g2, occ, yPos, xOccComms, width, false);
					image = occ.getImage();
					if (image != null && drawImages)
						imageOffset = image.getImage(imageSize, imageSize, true).getImage().getHeight(null);

					int commOffset = 0;

					//work out vertical position to next line
					if ((commLines > 1 && drawComments)
					|| (imageOffset > 0 && (!occ.getComment().isEmpty() || !occ.getColour().isEmpty()
					|| !occ.getPreservation().isEmpty())))
						commOffset = (fontSmall + pad) * commLines;

					int commColOffset = yPos + imageOffset + commOffset;

					// The comment or image block would run past the page bottom, so a new page is
					// started and the iterator is stepped back so that this occurrence is laid out
					// again as the first line of the next page, unless it already starts one.
					if (commColOffset >= height - pad
						&& yPos != y + drawSmallHeader(g2, x, y, width, page, false) + fontSmall + pad)
					{
						yPos = y + drawSmallHeader(g2, x, y, width, page, false) + fontSmall + pad;
						onPage++;
						it.previous();
						continue;
					}
				} //end if draw comments || images
			}
			catch (SQLException sqle)			{ sqle.printStackTrace(); }
			catch (SBException sbe)				{ sbe.printStackTrace(); }
			catch (IOException e)					{ e.printStackTrace(); }

			//taxon is on the requested page so draw it
			if (onPage == page)
			{
				g2.setFont(fontPlainSmall);
				g2.drawString(occ.getTaxon().getCatMnem(), xOcc, yPos);

				// Every column advances by a fixed step whether or not it prints anything, so the
				// columns stay aligned.
				xOcc = (int) (xOcc + col * 1.5);
				String occTypeString = "";

				if (drawSpecType && occ.getSpecType() > 0) {
					try { occTypeString =  "," + occ.getSpecTypeString(); }
					catch (SQLException sqle)	{ sqle.printStackTrace(); /* Can't do anything about it! */ }
				}

				// An alpha code wins when enabled and non-empty; otherwise the italic or plain
				// name is drawn with any specimen type suffix.
				if (useCodes && occ.getTaxon().getAlphaCode() != null && !occ.getTaxon().getAlphaCode().isEmpty())
				{
					g2.drawString(occ.getTaxon().getAlphaCode(), xOcc, yPos);
				}
				else if (drawItalicNames) //if draw italic text
				{
					AttributedString attstrg = occ.getTaxon().toAttributedString(true, false, false, occTypeString, null);
					// Applied over the whole string, so the name's family, size and colour match
					// the surrounding text.
					attstrg.addAttributes(atts, 0, attstrg.getIterator().getEndIndex());
					g2.drawString(attstrg.getIterator(), xOcc, yPos);
				}
				else
				{
					String strg = occ.getTaxon().toString(false, false) + occTypeString;
					g2.drawString(strg, xOcc, yPos);
				}

				xOcc += nameWidth;

				if (occ.isMarker()) //draw marker
				{
					g2.setColor(Color.PINK);
					g2.fillRect(xOcc, yPos-fontSmall, fontSmall, fontSmall);
					g2.setColor(Color.BLACK);
				}
				xOcc += col;

				//draw reworked
				if (occ.getReworked())
					g2.drawString("Rw", xOcc, yPos);
				xOcc += col;

				//draw id
				if (occ.getIdentType() == '?')
					g2.drawString("?", xOcc, yPos);
				xOcc += col;

				//draw abundances
				if (occ.isOutsideCount()) //outside count?
					g2.drawString("+", xOcc, yPos);
				else if (alwaysShowSemiQuant && abnScheme != null) //abundance scheme?
					g2.drawString("" + occ.getSubAbund(abnScheme), xOcc, yPos);
				else //plain abundance
					g2.drawString("" + occ.getSubAbund(), xOcc, yPos);
				xOcc += col;

				//draw split or total
				if (smpdtl.hasSplitCountData())
				{
					g2.drawString((occ.getCoarse() == 0 ? "" : occ.getCoarse() + ""), xOcc, yPos);
					xOcc += col;
					g2.drawString((occ.getMedium() == 0 ? "" : occ.getMedium() + ""), xOcc, yPos);
					xOcc += col;
					g2.drawString((occ.getFine() == 0 ? "" : occ.getFine() + ""), xOcc, yPos);
				}
				else
				{
					g2.drawString((occ.getMedium() == 0 ? "" : occ.getMedium() + ""), xOcc, yPos);
				}
				xOcc += col;

				//draw caved
				if (occ.getCaved())
					g2.drawString("Cv", xOcc, yPos);
				xOcc += col;

				//draw comments
				g2.setFont(fontPlainSmall);
				if (drawComments)
					drawComments(g2, occ, yPos, xOccComms, width, true);

				//draw image
				if (drawImages && image != null)
				{
					try
					{
						int imagePos = yPos;

						// drawString's y is the baseline, so subtracting the font height aligns
						// the image top with the text top.
						imagePos -= fontSmall;

						if (! occ.getComment().isEmpty() || ! occ.getColour().isEmpty() || ! occ.getPreservation().isEmpty())
							imagePos += (fontSmall + pad) * commLines;
						g2.drawImage(image.getImage(imageSize, imageSize, true).getImage(), xOccComms, imagePos, null);
					}
					catch (SQLException sql)	{ sql.printStackTrace(); }
					catch (SBException sbe)		{ sbe.printStackTrace(); }
					catch (IOException e)			{ e.printStackTrace(); }
				}
			}
			// The row height is added even for rows on other pages, so every call finds the same
			// page breaks.
			yPos += (fontSmall + pad) * commLines;

			//add the height of image to y position
			if (image != null && drawImages)
				yPos += imageOffset + pad;

			//go to next page?
			if (yPos >= height - pad)
			{
				yPos = y + drawSmallHeader(g2, x, y, width, page, false) + fontSmall + pad;
				onPage++;
			}
		}

		BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
		g2.setStroke(stroke);

		// The border fills the page when layout ran past the counted pages, or on a non-final page
		// of a multi-page sheet; otherwise it ends at the last row.
		if (onPage > pages - 1 || page + 1 != pages && pages != 1)
			g2.drawRect(x, y, width, height);
		else
			g2.drawRect(x, y, width, yPos - y);
	}

	/**
	 * Draw comments for this taxon occurrence.
	 *
	 * @param draw If false, only count the lines needed.
	 *
	 * @return Number of lines.
	 */
	private int drawComments(Graphics2D g2, TaxonOcc occ, int yPos, int xOcc, int width, boolean draw)
	{
		// Joins the non-empty parts with "; ", e.g. "worn", "" and "brown" give "worn; brown".
		String comment = occ.getComment();
		String preservation = occ.getPreservation();
		String colour = occ.getColour();

		String comments = comment;
		comments += preservation.isEmpty()? "" : (comments.isEmpty() ? preservation : "; "+preservation);
		comments += colour.isEmpty()? "" : (comments.isEmpty() ? colour : "; "+colour);

		int lines = 1;

		// Greedy word wrap on spaces; each break adds a line, and with draw=false lines are only
		// counted.
		if (g2.getFontMetrics().stringWidth(comments) > width - xOcc - margin)
		{
			StringTokenizer tokeniser = new StringTokenizer(comments, " ");
			String text = "";

			while (tokeniser.hasMoreTokens())
			{
				String tok = tokeniser.nextToken();
				if (g2.getFontMetrics().stringWidth(text + tok) < width - xOcc - margin)
					text += tok + " ";
				else
				{
					if (draw)
					{
						g2.drawString(text, xOcc, yPos);
						yPos += fontSmall + pad;
					}
					text = tok + " ";
					lines++;
				}
			}
			if (draw)
				g2.drawString(text, xOcc, yPos);
		} //end if comments too long
		else if (draw)
		{
			g2.drawString(comments, xOcc, yPos);
		}

		return lines;
	}

	/**
	 * Draw the header, except for the small header for pages > 1.
	 *
	 * @param draw If false, only work out the header height.
	 *
	 * @return Bottom of the header. (New y position for first line of text.)
	 */
	private int drawMainHeader(Graphics2D g2, int x, int y, int width, int page, boolean draw)
	{
		// The same y increments run whether or not draw is set, so draw=false returns the exact
		// height. With draw=false g2 is never touched, which lets getnPages pass null.
		int yPos = drawSmallHeader(g2, x, y, width, page, draw);
		int xPos = x + margin;

		//draw
		yPos += fontHeader + pad;
		if (draw)
		{
			g2.setFont(fontBoldHdr);

			String wellName = well.getWellName();
			wellName += drawWellCode? " ("+well.getWellCode()+")" : "";

			g2.drawString(wellName, xPos, yPos);
		}

		// The double result is truncated back to int, e.g. pad 8 gives 12 and pad 12 gives 18.
		yPos += fontHeader + pad * 1.5;
		if (draw)
			g2.drawString("" + smpdtl.getSample().toString(units), xPos, yPos);

		yPos += fontPanel + pad + pad;
		if (draw)
		{
			g2.setFont(fontPlainPanel);
			g2.drawString("Analysis suite: " + analyst + "/" + smpdtl.getAnalyNo(), xPos, yPos);
		}

		yPos += fontSmall + pad;
		if (draw)
		{
			g2.setFont(fontPlainSmall);
			g2.drawString("Printed by: " + user.getName() + " on: " + (new Date()), xPos, yPos);
		}

		yPos += pad * 2;
		if (draw)
			g2.drawLine(x, yPos, x + width, yPos);

		// Integer division: pad 8 adds 4, pad 12 adds 6.
		yPos += fontPanel + pad / 2;
		if (draw)
		{
			g2.setFont(fontPlainPanel);
			g2.drawString("Taxa: " + smpdtl.getNOccs() + ", Total count: "
						  + smpdtl.getTotalCount(), xPos, yPos);
  		}

		yPos += pad;
		if (draw)
			g2.drawLine(x, yPos, x + width, yPos);

		// The optional comment block follows the counts rule and is closed by its own rule.
		if (drawBSComments)
		{
			yPos = drawBSComments(g2, x, yPos, width, draw);
			if (draw)
				g2.drawLine(x, yPos, x + width, yPos);
		}

		return yPos;
	}

	/**
	 * Draw biostratigraphy comments for this sample, if they exist.
	 *
	 * @param draw If false, estimate the height from character counts.
	 * @return New y position.
	 */
	private int drawBSComments(Graphics2D g2, int x, int yPos, int width, boolean draw)
	{
		if (bsComment == null || bsComment.isEmpty())
			return yPos;

		int xPos = x + margin;
		yPos += fontSmall + pad;

		if (draw)
		{
			g2.setFont(fontBoldSmall);
			g2.drawString("Biostratigraphic comments:", xPos, yPos);
		}

		yPos += fontSmall + pad / 2;
		if (draw)
			g2.setFont(fontPlainSmall);

		// Measuring may run without a Graphics (getnPages passes null), so wrapping is
		// approximated by character counts instead of font metrics.
		final int APPROX_MAX_CHARS = usingSmallFonts? 116 : 70;

		if ((draw && g2.getFontMetrics().stringWidth(bsComment) > width - margin)
		|| (!draw && bsComment.length() > APPROX_MAX_CHARS))
		{
			StringTokenizer tokeniser = new StringTokenizer(bsComment, " ");
			String text = "";

			while (tokeniser.hasMoreTokens())
			{
				String tok = tokeniser.nextToken();

				if ((draw && g2.getFontMetrics().stringWidth(text + tok) < width - margin)
				|| (!draw && (text + tok).length() < APPROX_MAX_CHARS))
				{
					text += tok + " ";
				}
				else
				{
					if (draw)
						g2.drawString(text, xPos, yPos);

					// Each break advances the same amount in both modes, so the measured and drawn
					// heights follow the same steps.
					yPos += fontSmall + pad / 2;
					text = tok + " ";
				}
			}

			if (!text.isEmpty() && draw)
				g2.drawString(text, xPos, yPos);
		}
		else if (draw)
		{
			g2.drawString(bsComment, xPos, yPos);
		}

		// The final line's height is added so the returned value is the block's bottom.
		yPos += fontSmall;

		return yPos;
	}

	/**
	 * Returns the y of the rule under the title; with draw=false it only computes that position.
	 * Pages after the first prefix the page label with the sample and header, right-aligned using
	 * a width measured with a placeholder "XX of YY".
	 */
	private int drawSmallHeader(Graphics2D g2, int x, int y, int width, int page, boolean draw)
	{
		int xPos = x + margin;

		BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);

		//draw small heading
		int yPos = y + fontPanel + pad;
		if (draw)
		{
			g2.setFont(fontBoldPanel);
			g2.setStroke(stroke);
			g2.drawString("StrataBugs: " + SBdb.getDiscAdj(smpdtl.getDiscID()) + " Sample Logging Sheet", xPos, yPos);

			g2.setFont(fontPlainPanel);

			int strgw = g2.getFontMetrics().stringWidth((page > 0 ? smpdtl.getSample() + " " + smpdtl.getHeader() : "") + " - Page XX of YY");

			if (pages > 1)
				g2.drawString((page > 0 ? smpdtl.getSample() + " " + smpdtl.getHeader() + " - " : "") + "Page " + (page + 1) + " of " + pages,
				width - strgw - margin, yPos);
		}

		yPos += pad * 1.5;
		if (draw)
			g2.drawLine(x, yPos, x + width, yPos);

		return yPos;
	}

	@Override
	int getnPages(int unscaledHeight, int unscaledWidth)
	{
		int width = (int) (unscaledWidth / scale);
		int height = (int) (unscaledHeight / scale);

		int headerHeight = drawMainHeader(null, 0, 0, width, 0, false);
		int txLineHeight = fontSmall + pad;
		int ntaxa = smpdtl.getNOccs();
		int totalHeight = headerHeight + txLineHeight * (ntaxa + 5);
		int imageSpace = 0;

		if (drawImages)
		{
			for (TaxonOcc occ: smpdtl.getOccurUnsorted())
			{
				try
					{ if (occ.getImage() != null)
							imageSpace += imageSize + pad; }
				catch (SQLException sql) { sql.printStackTrace(); }
			}
		}

		totalHeight += imageSpace;

		int nPages = 1;

		// Ceiling of totalHeight/height, with a minimum of 1.
		while (nPages * height < totalHeight)
			nPages++;

		// Stored for draw's page label and border logic.
		pages = nPages;

		return nPages;
	}
}
