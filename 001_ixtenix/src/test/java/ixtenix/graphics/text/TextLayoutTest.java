/*
 * Checks TextWrapper, the ITextMeasurer of an SBGraphics, CopyToLegendTruncationHandler and
 * SBGraphics' box drawing, all measuring with one font's metrics. Before each test, setUp makes an
 * SBGraphics over a small image and takes its measurer. It sets width just wide enough for "the
 * quick brown" and reads the font's line height. Because of this, every box and expectation is
 * written in lines of that width instead of fixed sizes. The tests cover wrapping, truncation with
 * an ellipsis, the remaining text, hyphenation, numbered overflow into the chart key, and
 * shrinking or hiding text that overflows a box.
 */
package ixtenix.graphics.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

import ixtenix.core.ChartProperties;
import ixtenix.core.PanelKey;
import ixtenix.core.SBGraphics;
import ixtenix.graphics.DimensionF;

/**
 * Wrapping and truncating text with the font metrics of the graphics drawn on.
 */
public class TextLayoutTest {

    /**
     * Nine words separated by single spaces, each narrower than width, so the text wraps without
     * hyphenation.
     */
    private static final String TEXT = "the quick brown fox jumps over the lazy dog";

    private SBGraphics g;
    private ITextMeasurer m;
    private TextSettings horizontal;
    private float width;
    private float lineHeight;

    @Before
    public void setUp() {
        // The 10 × 10 image only supplies a Graphics2D for font metrics; its size plays no part in
        // the measurements.
        g = new SBGraphics(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics(), null, true, true);
        m = g.getTextMeasurer();
        SBFont font = new SBFont("Dialog", Font.PLAIN, 3f);
        horizontal = new TextSettings(HorizontalAlignment.Left, VerticalAlignment.Top, TextDirection.Horizontal, font);
        // The extra 0.01 lets "the quick brown" fit despite float rounding; the first-line
        // assertion needs exactly that line to fit.
        width = m.calculateTextWidth("the quick brown", horizontal) + 0.01f;
        lineHeight = m.calculateHorizontalLineHeight(font);
    }

    @Test
    public void wrapsAtSpacesWithinTheWidthInBothDirections() {
        TextWrapper w = new TextWrapper(m);
        String[] lines = w.wrapText(TEXT, width, horizontal);
        assertEquals("the quick brown", lines[0]);
        for (String line : lines) {
            assertTrue(line, m.calculateTextWidth(line, horizontal) <= width);
        }
        // Joining the lines with single spaces gives the text back, so wrapping drops only the
        // spaces it breaks at.
        assertEquals(TEXT, String.join(" ", lines));
        // Text height is the line count times the single line height, with no extra spacing
        // between lines.
        assertEquals(lines.length * lineHeight, m.calculateTextHeight(lines, horizontal), 0.001f);

        // vertical text is wrapped to the box's height and its lines stacked across the width
        TextSettings vertical = new TextSettings(HorizontalAlignment.Left, VerticalAlignment.Top, TextDirection.Vertical,
                horizontal.getFont());
        // For vertical text the box's first dimension is 10 line heights and its second is width.
        // Lines run along width and stack across the other side, so they break where the
        // horizontal ones did.
        String[] vLines = w.wrapTextAndTruncate(TEXT, new DimensionF(lineHeight * 10, width), vertical);
        assertEquals(lines.length, vLines.length);
        assertTrue(m.calculateTextDimensions(vLines, vertical).fitsInside(new DimensionF(lineHeight * 10, width)));
    }

    @Test
    public void truncatesToTheBoxAndKeepsTheRest() {
        TextWrapper w = new TextWrapper(m);
        // The box is one wrap width wide and two lines tall, while the whole text needs more
        // lines.
        DimensionF box = new DimensionF(width, lineHeight * 2);
        String[] lines = w.wrapTextAndTruncate(TEXT, box, horizontal);
        assertEquals(2, lines.length);
        // The last kept line ends with "...", which marks that text was cut.
        assertTrue(lines[1], lines[1].endsWith("..."));
        assertTrue(m.calculateTextDimensions(lines, horizontal).fitsInside(box));
        // getRemainingText gives the text after what the lines show, with the ellipsis removed.
        // Whether the cut left a space at the join is not fixed, so both joins are accepted.
        String rest = w.getRemainingText(TEXT, lines);
        String shown = lines[0] + " " + lines[1].substring(0, lines[1].length() - 3);
        assertTrue(rest, TEXT.equals(shown + rest) || TEXT.equals(shown + " " + rest));

        // With truncation at words, the kept part of the second line, a space and the remainder
        // all appear in the text, so the cut falls between words.
        w.setTruncateAtWord(true);
        lines = w.wrapTextAndTruncate(TEXT, box, horizontal);
        String kept = lines[1].substring(0, lines[1].length() - 3);
        assertTrue(TEXT.contains(lines[0] + " " + kept + " " + w.getRemainingText(TEXT, lines)));

        // all of it fits: nothing is left over
        assertEquals("", w.getRemainingText(TEXT, w.wrapTextAndTruncate(TEXT, new DimensionF(width, lineHeight * 9), horizontal)));
        // not even one line fits
        assertEquals(0, w.wrapTextAndTruncate(TEXT, new DimensionF(width, lineHeight / 2), horizontal).length);
    }

    @Test
    public void longWordsAreHyphenatedOrTruncated() {
        // A 52-letter word with no spaces cannot break at a space within width.
        String word = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz";
        TextWrapper w = new TextWrapper(m);
        String[] lines = w.wrapText(word, width, horizontal);
        assertTrue(lines.length > 1);
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(m.calculateTextWidth(lines[i], horizontal) <= width);
            // Every line except the last ends with a hyphen. Removing those hyphens and joining
            // the lines rebuilds the word, so no letter is lost.
            assertEquals(i < lines.length - 1, lines[i].endsWith("-"));
            joined.append(i < lines.length - 1 ? lines[i].substring(0, lines[i].length() - 1) : lines[i]);
        }
        assertEquals(word, joined.toString());

        // With hyphenation off, the word stays on one cut line ending in "..." even in a box five
        // lines tall. The shown part plus the remainder rebuilds the word.
        w.setHyphenateText(false);
        String[] cut = w.wrapTextAndTruncate(word, new DimensionF(width, lineHeight * 5), horizontal);
        assertEquals(1, cut.length);
        assertTrue(cut[0].endsWith("..."));
        assertEquals(word, cut[0].substring(0, cut[0].length() - 3) + w.getRemainingText(word, cut));
    }

    @Test
    public void truncatedTextGoesToTheKeyUnderItsNumber() {
        ChartProperties cp = new ChartProperties();
        // The handler sends cut text to the key only when the chart properties have one.
        cp.key = new PanelKey();
        ITruncationHandler handler = new CopyToLegendTruncationHandler(m, cp);
        String[] first = handler.truncate(TEXT, new DimensionF(width * 2, lineHeight), horizontal);
        String[] second = handler.truncate(TEXT, new DimensionF(width * 2, lineHeight), horizontal);
        // Each truncation gets the next number after its ellipsis, *1 and then *2, so the handler
        // keeps counting across calls.
        assertTrue(first[0], first[0].endsWith("...*1"));
        assertTrue(second[0], second[0].endsWith("...*2"));
        assertEquals(2, cp.getKeyData().getUnplacedText().size());
        // Each cut adds one unplaced key entry. The first entry is an ending of the text, that is,
        // the part cut off.
        assertTrue(TEXT.endsWith((String) cp.getKeyData().getUnplacedText().get(0)));

        // With key text turned off, a truncation ends in a plain "..." and adds nothing to the
        // unplaced entries.
        cp.key.text = false;
        assertTrue(handler.truncate(TEXT, new DimensionF(width * 2, lineHeight), horizontal)[0].endsWith("..."));
        assertEquals(2, cp.getKeyData().getUnplacedText().size());
    }

    @Test
    public void textInABoxIsShrunkTruncatedOrHiddenAsPreferred() {
        // The box is 1.5 lines tall, so one line fits and two do not, and the text needs several
        // lines at this width.
        Rectangle2D.Float box = new Rectangle2D.Float(10, 10, width, lineHeight * 1.5f);
        SBFont font = horizontal.getFont();
        TextLayoutPreferences prefs = new TextLayoutPreferences().setFont(font);

        assertFalse(g.willStringFitWithinBox(TEXT, box, prefs));
        // Each variant starts from a copy of prefs. With a minimum font size of 0.5 the text may
        // be shrunk until it fits the box.
        assertTrue(g.willStringFitWithinBox(TEXT, box, prefs.copy().minFontSize(0.5f)));

        Rectangle2D.Float hidden = g.drawStringWithinBox(TEXT, box, prefs.copy().hideOnOverflow());
        // When hidden on overflow, nothing is drawn and the returned rectangle has zero width.
        assertEquals(0, hidden.width, 0);

        Rectangle2D.Float truncated = g.drawStringWithinBox(TEXT, box, prefs.copy().truncateText());
        assertTrue(truncated.width > 0 && truncated.width <= box.width);
        // Truncated text keeps to one line, since only one fits, and is never wider than the box.
        assertEquals(lineHeight, truncated.height, 0.001f);

        Rectangle2D.Float wrapped = g.drawStringWithinBox(TEXT, new Rectangle2D.Float(10, 10, width, lineHeight * 9),
                prefs.copy().wrapText().setHorizontalAlignment(HorizontalAlignment.Right));
        // Wrapped text is as tall as wrapHorizontalText's line count times the line height. With
        // right alignment its right edge sits at the box's right side, 10 + width.
        assertEquals(g.wrapHorizontalText(TEXT, width, prefs).length * lineHeight, wrapped.height, 0.001f);
        assertEquals(10 + width, wrapped.x + wrapped.width, 0.001f);
    }
}
