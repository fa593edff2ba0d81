package ixtenix.graphics.text;

import java.util.ArrayList;
import java.util.List;

import ixtenix.graphics.DimensionF;

/**
 * Breaks text into lines that fit a length, and cuts it short with a truncation marker when the
 * lines don't fit a box. Lengths are measured along the text's direction, so vertical text is
 * wrapped to the box's height and stacked across its width.
 */
public class TextWrapper {

    private final ITextMeasurer measurer;
    private boolean hyphenateText = true;
    private boolean truncateAtWord = false;
    private String truncationMarker = "...";

    public TextWrapper(ITextMeasurer measurer) {
        this.measurer = measurer;
    }

    /** @param hyphenate whether a word too long for a line is broken over lines with a hyphen */
    public void setHyphenateText(boolean hyphenate) {
        this.hyphenateText = hyphenate;
    }

    /** @param atWord whether truncation cuts whole words rather than characters */
    public void setTruncateAtWord(boolean atWord) {
        this.truncateAtWord = atWord;
    }

    /** @param marker the text put at the end of truncated text */
    public void setTruncationMarker(String marker) {
        // Null is stored as empty, so later code never sees a null marker. An empty marker cuts
        // text with no sign of the cut.
        this.truncationMarker = marker != null ? marker : "";
    }

    /**
     * A vertical line's length is its height, since ITextMeasurer measures in the drawing's
     * direction.
     */
    private float length(String line, TextSettings settings) {
        return settings.getTextDirection() == TextDirection.Vertical
                ? measurer.calculateTextHeight(line, settings)
                : measurer.calculateTextWidth(line, settings);
    }

    private boolean fits(String line, float maxLength, TextSettings settings) {
        return length(line, settings) <= maxLength;
    }

    /**
     * Breaks the text at spaces (and at its own line breaks) into lines no longer than
     * lineLength; a word is broken with a hyphen where it has a "\" break marker, and joined there
     * when it fits; a word longer than a line is hyphenated if hyphenation is on, else left whole.
     */
    public String[] wrapText(String text, float lineLength, TextSettings settings) {
        List<String> lines = new ArrayList<>();
        if (text == null) {
            return new String[0];
        }
        // Limit -1 keeps trailing empty paragraphs, so "a\n" gives two lines, the second one
        // empty.
        for (String paragraph : text.split("\n", -1)) {
            String current = "";
            // Splits at whitespace and just before each backslash, so "foo\bar" gives "foo" and
            // "\bar".
            for (String word : paragraph.trim().split("\\s+|(?=\\\\)")) {
                boolean part = word.startsWith("\\");
                word = part ? word.substring(1) : word;
                // Empty words are skipped, but the paragraph still adds its final line.
                if (word.isEmpty()) {
                    continue;
                }
                // A part after a break marker joins with no space, so the whole word comes back
                // when it fits.
                String candidate = current.isEmpty() ? word : current + (part ? "" : " ") + word;
                if (fits(candidate, lineLength, settings)) {
                    current = candidate;
                    continue;
                }
                if (!current.isEmpty()) {
                    // A line broken at a marker ends with a hyphen. A line broken at a space
                    // doesn't.
                    lines.add(part ? current + "-" : current);
                }
                current = word;
                // With hyphenation off, an overlong word stays whole on its own line, and
                // wrapTextAndTruncate then truncates it.
                while (hyphenateText && !fits(current, lineLength, settings) && current.length() > 1) {
                    int n = current.length() - 1;
                    // n never drops below 1, so each pass removes at least one character and the
                    // loop ends even when no prefix fits. Such a line is over length.
                    while (n > 1 && !fits(current.substring(0, n) + "-", lineLength, settings)) {
                        n--;
                    }
                    lines.add(current.substring(0, n) + "-");
                    current = current.substring(n);
                }
            }
            // Every paragraph adds a final line, even an empty one.
            lines.add(current);
        }
        return lines.toArray(new String[0]);
    }

    /**
     * Wraps the text to the box and, if the lines don't all fit, keeps what fits and ends it with
     * the truncation marker. A line too long for the box (a word that can't be hyphenated) is
     * truncated too, and the lines after it dropped.
     *
     * @return the lines to draw; none if not even one line fits across the box
     */
    public String[] wrapTextAndTruncate(String text, DimensionF box, TextSettings settings) {
        if (text == null) {
            return new String[0];
        }
        boolean vertical = settings.getTextDirection() == TextDirection.Vertical;
        float along = vertical ? box.getHeight() : box.getWidth();
        float across = vertical ? box.getWidth() : box.getHeight();
        // The horizontal line height is used for both directions, because vertical lines are
        // stacked across the box by the same amount.
        float lineHeight = measurer.calculateHorizontalLineHeight(settings.getFont());
        // The small epsilon keeps an exact fit from losing a line. A box three line heights deep
        // whose division yields 2.99999 still gives 3.
        int maxLines = (int) Math.floor(across / lineHeight + 0.0001f);
        if (maxLines < 1) {
            return new String[0];
        }
        String[] lines = wrapText(text, along, settings);
        for (int i = 0; i < lines.length; i++) {
            boolean more = i < lines.length - 1;
            if (!fits(lines[i], along, settings) || (more && i == maxLines - 1)) {
                String[] kept = new String[i + 1];
                System.arraycopy(lines, 0, kept, 0, i);
                kept[i] = truncateLine(lines[i], along, settings);
                return kept;
            }
        }
        return lines;
    }

    /** @return the line shortened to fit with the truncation marker after it */
    private String truncateLine(String line, float along, TextSettings settings) {
        // A trailing wrap hyphen is dropped before the marker goes on.
        String s = line.endsWith("-") ? line.substring(0, line.length() - 1) : line;
        if (truncateAtWord) {
            String w = s;
            // Drops whole words from the end until the rest plus the marker fits. It stops at one
            // word, then falls back to cutting characters.
            while (!fits(w + truncationMarker, along, settings) && w.lastIndexOf(' ') > 0) {
                w = w.substring(0, w.lastIndexOf(' ')).trim();
            }
            if (fits(w + truncationMarker, along, settings)) {
                return w + truncationMarker;
            }
        }
        // The cut may reach empty. The marker itself is then shortened until it fits, possibly to
        // nothing.
        while (!s.isEmpty() && !fits(s + truncationMarker, along, settings)) {
            s = s.substring(0, s.length() - 1);
        }
        String marker = truncationMarker;
        while (s.isEmpty() && !marker.isEmpty() && !fits(marker, along, settings)) {
            marker = marker.substring(0, marker.length() - 1);
        }
        return s.trim() + marker;
    }

    /**
     * @param text the text that was wrapped
     * @param lines the lines made from it by this wrapper
     * @return the part of the text the lines leave out, trimmed; empty if they hold it all
     */
    public String getRemainingText(String text, String[] lines) {
        if (text == null) {
            return "";
        }
        // pos walks the text as each line is matched, and any whitespace run in a line matches any
        // whitespace run in the text.
        int pos = 0;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // The marker is looked for on the last line only, since truncation always ends there.
            boolean truncated = i == lines.length - 1 && !truncationMarker.isEmpty() && line.endsWith(truncationMarker);
            if (truncated) {
                line = line.substring(0, line.length() - truncationMarker.length());
            }
            pos = skipSpace(text, pos);
            for (int c = 0; c < line.length(); c++) {
                char ch = line.charAt(c);
                if (Character.isWhitespace(ch)) {
                    pos = skipSpace(text, pos);
                } else if (pos < text.length() && text.charAt(pos) == ch) {
                    pos++;
                } else if (ch != '-' || c != line.length() - 1) {
                    // the line doesn't come from this text any further
                    return text.substring(pos).trim();
                }
            }
            // Nothing after a truncated line was drawn, so matching stops there.
            if (truncated) {
                break;
            }
        }
        return text.substring(Math.min(pos, text.length())).trim();
    }

    private static int skipSpace(String text, int pos) {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return pos;
    }
}
