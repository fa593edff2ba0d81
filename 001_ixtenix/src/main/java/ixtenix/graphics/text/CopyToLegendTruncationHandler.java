package ixtenix.graphics.text;

import ixtenix.core.ChartProperties;
import ixtenix.graphics.DimensionF;

/**
 * Truncates text that doesn't fit at a word and, when the chart key lists texts, ends it with a
 * reference "...*n" and puts the part left out into the key under n.
 */
public class CopyToLegendTruncationHandler implements ITruncationHandler {

    private final ITextMeasurer measurer;
    private final ChartProperties cp;

    public CopyToLegendTruncationHandler(ITextMeasurer measurer, ChartProperties cp) {
        this.measurer = measurer;
        this.cp = cp;
    }

    @Override
    public String[] truncate(String text, DimensionF area, TextSettings settings) {
        TextWrapper w = new TextWrapper(measurer);
        // A word too long for a line stays whole and is truncated rather than hyphenated.
        w.setHyphenateText(false);
        w.setTruncateAtWord(true);
        // cp.key may be null. Then the text ends with a plain "..." and the cut part goes nowhere.
        boolean toKey = cp.key != null && cp.key.text;
        w.setTruncationMarker(toKey ? "...*" + cp.getKeyData().getNextTextKey() : "...");
        String[] lines = w.wrapTextAndTruncate(text, area, settings);
        String remaining = w.getRemainingText(text, lines);
        // Nothing goes into the key when all the text fit.
        if (toKey && !remaining.isEmpty()) {
            cp.getKeyData().putText(remaining, true);
        }
        return lines;
    }
}
