package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.geom.Area;
import java.sql.SQLException;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observer;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.SBGraphics;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.graphics.text.SBFont;
import ixtenix.graphics.text.TextDirection;
import ixtenix.graphics.text.TextSettings;
import ixtenix.graphics.text.VerticalAlignment;
import model2_1.Taxon;

import util.ColourUtils;
import util.SB;
import util.SBException;

public class PanelTaxon extends PanelTaxonBase implements Observer {

    private float maxDrawnTitleHeight = 0f;

    Color[][] colours;

    private int nCurves;

    /**
     * Array indicating the data value for each curve for each sample (Index:
     * Sample Number, Track Number, Curve Number)
     */
    private float[][][] curveData;

    String getDataInclusionDescriptor() {
        String hdr = "";
        if (p().includeCv != null || p().includeQ != null || p().includeRw != null || p().subTypes != null || p().exclGroup != null) {
            Boolean[] qual = new Boolean[]{p().includeRw, p().includeQ, p().includeCv};
            String[] s = new String[]{"Rw", "?", "Cv"};
            String inclusion = "", exclusion = "";
            for (int i = 0; i < qual.length; i++) {
                if (Objects.equals(qual[i], Boolean.TRUE)) {
                    inclusion = inclusion + (inclusion.isEmpty() ? "" : ", ") + s[i];
                }
            }
            if (!inclusion.isEmpty()) {
                hdr += inclusion + " only";
            }
            for (int i = 0; i < qual.length; i++) {
                if (Objects.equals(qual[i], Boolean.FALSE)) {
                    exclusion = exclusion + (exclusion.isEmpty() ? "" : ", ") + s[i];
                }
            }
            if (p().exclGroup != null) {
                exclusion = exclusion + (exclusion.isEmpty() ? "" : ", ") + "'" + p().exclGroup.getName() + "'";
            }
            if (!exclusion.isEmpty()) {
                hdr = hdr + (hdr.isEmpty() ? "" : "; ") + exclusion + " excluded";
            }
            if (p().subTypes != null) {
                hdr += (hdr.isEmpty() ? "" : ", ") + getSubTypeHeader();
            }
        }
        if (p().thresholdCount > 0) {
            if (!hdr.isEmpty()) {
                hdr += "; ";
            }
            hdr += "Min count = " + p().thresholdCount;
        }
        if (p().onlyIncludeTaxaLinkedToEvents) {
            if (!hdr.isEmpty()) {
                hdr += "; ";
            }
            hdr += "Only showing taxon linked to events";
        }
        if (!hdr.isEmpty()) {
            hdr = '(' + hdr + ')';
        } else {
            hdr = null;
        }
        return hdr;
    }

    private void drawSubGroupHeader(SBGraphics g, float xpos, float ypos, ChartProperties cp, BlockProperties bp) throws SBException, SQLException {
        String strg = "Sub-Groups: ";

        String[] subgroups = getSubgroups();
        if (subgroups.length == 1) {
            return;
        }
        Color[] sgColours = new Color[subgroups.length];

        // Build the string & calculate colour additions
        Color colour;
        if (!p().group.hasColours()) {
            if (p().colourSuites) {
                colour = parent.getSingleSuiteColour();
                if (colour == null) {
                    colour = cp.foreground;
                }
            } else {
                colour = getDefaultColour();
            }
        } else {
            colour = cp.foreground;
        }
        for (int i = 0; i < subgroups.length; i++) {
            if (i > 0) {
                strg += ", ";
            }
            strg += subgroups[i];
            sgColours[i] = colour;
            colour = ColourUtils.getLighterColour(colour);
        }

        // Build the attributed string
        AttributedString attString = new AttributedString(strg);
        attString.addAttributes(SBPanel.getAttributes(g), 0, attString.getIterator().getEndIndex());
        for (int j = 0; j < subgroups.length; j++) {
            int begin, end;
            try {
                begin = strg.indexOf(subgroups[j]);
                end = begin + subgroups[j].length();
                attString.addAttribute(TextAttribute.FOREGROUND, sgColours[j], begin, end);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Try to draw the AttributedString
        if (!g.drawString(attString, xpos + 1, ypos, getWidth(bp), false)) {
            int key = cp.getKeyData().putText(attString);
            g.drawString("*" + (cp.keyIsVisible() ? key : ""), xpos + 1, ypos);
        }
    }

    private float getAgeUnitSize(float availableHeight) {
        if (availableHeight > 68) {
            return availableHeight / 8;
        }
        return 8.5f;
    }

    private void drawTrackHeader(SBGraphics g, ChartProperties cp, float y, float xpos, TaxonTrack track, int nTrack, Map<AttributedCharacterIterator.Attribute, Object> atts, Integer iKey, float keyWidth, float catWidth, BlockProperties bp, List<String> overplotStackSubHeaders, float headerKeyHeight) throws SQLException {

        float fontSize = cp.getFontSize();
        g.setFontStyle(Font.PLAIN);
        g.setFontSize(fontSize);
        int leftIndent = 1, baseIndent = 1;
        
        // Determine title height
        TextSettings settings = new TextSettings(HorizontalAlignment.Centre, VerticalAlignment.Bottom, TextDirection.Vertical, SBFont.buildFontFromGraphics(g, cp.getFontSize()));
        float trackNameHeight;
        if (track.attName != null) {
            trackNameHeight = g.getTextMeasurer().calculateTextHeight(track.attName, settings);            
        } else {
            trackNameHeight = g.getTextMeasurer().calculateTextHeight(track.name, settings);
        }
        float titleHeight = trackNameHeight;
        if (p().hdr_cat) {
            titleHeight += catWidth;
        }
        if (iKey != null) {
            titleHeight += keyWidth;
        }
        titleHeight += baseIndent;

        float panelSubHeaderHeight = getBlock().getHeaderHeight(cp) - cp.panelCaptionHeight;
        float subHeadingsHeight = calcSubHeadersHeight(true, Chart.Mode.NORMAL, bp, overplotStackSubHeaders, g, cp.getFontSize());
        float trackTitleTop = y + cp.panelCaptionHeight + headerKeyHeight + subHeadingsHeight;
        float maxTrackTitleHeight = panelSubHeaderHeight - headerKeyHeight - subHeadingsHeight;
        if (getCaption() != null) {
            trackTitleTop += getMinInnerCaptionHeight(g, cp);
            maxTrackTitleHeight -= getMinInnerCaptionHeight(g, cp);
        }
        float maxTrackNameHeight = maxTrackTitleHeight - baseIndent;
        if (p().hdr_cat) {
            maxTrackNameHeight -= catWidth;
        }
        if (iKey != null) {
            maxTrackNameHeight -= keyWidth;
        }
        if (titleHeight < maxTrackTitleHeight && titleHeight > maxDrawnTitleHeight) {
            maxDrawnTitleHeight = titleHeight;
        }

        if (p().track_style == PanelTaxonProperties.Track.SINGLE) {

            float ref = y + cp.panelCaptionHeight + (parent.alphabeticKey() ? cp.panelSubHeaderHeight / 2.0f : 0) + fontSize + 1.5f;
            float refPlus = 0f;
            try {
                if (p().hdr_key) {
                    if (p().subgroup != PanelTaxonProperties.SubGroup.NONE && getSubgroups().length > 1) {
                        refPlus = fontSize + 1.5f;
                        ref += refPlus;
                    }
                    if (getDataInclusionDescriptor() != null) {
                        ref += fontSize + 1.5f;
                    }
                }
                if (getCaption() != null && parent.size() > 1 && !parent.alphabeticKey()) {
                    refPlus += parent.getInnerPanelCaptionHeight(cp);
                    ref += refPlus;
                }
            } catch (Exception e) {
            }
            float ageSpace = 0f;
            float ageUnit = getAgeUnitSize(cp.panelSubHeaderHeight);
            if (parent.alphabeticKey()) {
                ageUnit /= 2.0f;
            }
            ageUnit -= refPlus;
            if (p().cmpStd != null) {
                ageSpace += ageUnit * 2;
            }
            if (p().hdrScheme != null) {
                ageSpace += ageUnit * 2;
            }

            float textPos;
            switch (p().justify) {
                case CENTRE:
                    textPos = xpos + (track.width / 2f) + g.stringHeightSB() / 2f;
                    break;
                case RIGHT:
                    textPos = xpos + track.width - (fontSize - g.stringHeightSB());
                    break;
                default:
                    textPos = xpos + fontSize;
                    break;
            }
            if (isOverplot()) {
                switch (p().justify) {
                    case RIGHT:
                        textPos -= parent.getOverplotOffset(this) * fontSize;
                        break;
                    default:
                        textPos += parent.getOverplotOffset(this) * fontSize;
                        break;
                }
            }

            if (track.attName != null) {
                // Build the attributed string
                track.attName.addAttributes(atts, 0, track.attName.getIterator().getEndIndex());
                float basePos = y + parent.getBlock().getHeaderHeight(cp) - baseIndent;
                boolean highlight = p().highlightGroup != null && track.object instanceof Taxon && p().highlightGroup.isMember(((Taxon) track.object).getSpecID(), parent.p.getSynSchID());
                if (highlight) {
                    g.setColor(p().highlightColour);
                    track.attName.addAttribute(TextAttribute.FOREGROUND, p().highlightColour);
                }
                if (iKey != null) {
                    g.drawStringVertical(iKey + "", textPos, basePos);
                    basePos = basePos - keyWidth;
                }
                // Try to draw the AttributedString
                boolean trackNameDrawn = false;
                if (p().hdr_alphacodes && track.codeName != null && !track.codeName.isEmpty()) {
                    trackNameDrawn = g.drawStringVertical(track.codeName, textPos, basePos - (p().hdr_cat ? catWidth : 0), maxTrackNameHeight, false, false, false);
                } else {
                    trackNameDrawn = g.drawStringVertical(track.attName, textPos, basePos - (p().hdr_cat ? catWidth : 0), maxTrackNameHeight, false);
                }
                if (!trackNameDrawn) {
                    if (p().hdr_cat) {
                        AttributedString aString = toAttString(track.object, true);
                        aString.addAttributes(atts, 0, aString.getIterator().getEndIndex());
                        int key = cp.getKeyData().putText(aString);
                        g.drawStringVertical("*" + (cp.keyIsVisible() ? key : ""), textPos, basePos);
                    } else {
                        int key = cp.getKeyData().putText(track.attName);
                        g.drawStringVertical("*" + (cp.keyIsVisible() ? key : ""), textPos, basePos);
                    }
                } else if (p().hdr_cat) {
                    g.setFontStyle(Font.PLAIN);
                    g.drawStringVertical(track.getToken(0), textPos, basePos, basePos, false, false, true);
                }
                if (highlight) {
                    g.setColor(cp.foreground);
                }
            } else {
                // Build the string
                float basePos = y + parent.getBlock().getHeaderHeight(cp) - baseIndent;
                if (iKey != null) {
                    g.drawStringVertical(iKey + "", textPos, basePos);
                    basePos = basePos - keyWidth;
                }
                if (!g.drawStringVertical(track.name, textPos, basePos, basePos - ref - (track.hasHeaderData() ? ageSpace : 0), false, false, false)) {
                    int key = cp.getKeyData().putText(track.name);
                    g.drawStringVertical("*" + (cp.keyIsVisible() ? key : ""), textPos, basePos);
                }
            }

            g.setStroke(0.1f);
            g.setFontStyle(Font.PLAIN);
            if (track.maxAge != null) {
                g.drawRect(xpos, (ref) + ageSpace - ageUnit, track.width, ageUnit);
                g.drawStringVertical(SB.floatString(track.maxAge.doubleValue(), 1).trim(), textPos, (ref) + ageSpace, ageUnit, false, true, true);
            }
            if (track.minAge != null) {
                g.drawRect(xpos, ref, track.width, ageUnit);
                g.drawStringVertical(SB.floatString(track.minAge.doubleValue(), 1).trim(), textPos, (ref) + ageUnit, ageUnit, false, true, true);
            }
            if (track.unit2 != null ^ track.unit1 != null) {
                g.fillRect(xpos, ref + (track.unit2 != null && track.minAge == null ? 0 : ageUnit), track.width, (track.maxAge != null && track.minAge != null ? ageUnit * 2 : ageUnit * 3), track.unit2 != null ? track.col2 : track.col1);
                g.drawStringVertical((track.unit2 != null ? track.unit2 : track.unit1), textPos, ref + ageSpace - ageUnit, ageUnit * 2, false, true, true);
            } else {
                if (track.unit2 != null) {
                    g.setColor(track.col2);
                    g.fillRect(xpos, ref + ageUnit * 2, track.width, ageUnit);
                    g.setColor(cp.foreground);
                    g.drawStringVertical(track.unit2, textPos, ref + ageUnit * 3, ageUnit, false, true, true);
                }
                if (track.unit1 != null) {
                    g.setColor(track.col1);
                    g.fillRect(xpos, ref + ageUnit, track.width, ageUnit);
                    g.setColor(cp.foreground);
                    g.drawStringVertical(track.unit1, textPos, ref + ageUnit * 2, ageUnit, false, true, true);
                }
                if (track.unit2 != null && track.unit1 != null) {
                    g.drawStringVertical("-", textPos, ref + ageUnit * 2 + g.stringWidth("-") / 2f, ageUnit, false, false, true);
                }
                if (track.unit2 != null || track.unit1 != null) {
                    g.drawRect(xpos, ref + ageUnit, track.width, ageUnit * 2);
                }
            }

        } else { // Show Multiple Events under one track

            float boxHeight = g.stringHeightSB();
            float ypos = y + parent.getBlock().getHeaderHeight(cp) - baseIndent;

            Color[] fillColours = new Color[track.curveNames.length];
            if (p().colourSuites) {
                Color baseColour = parent.getSingleSuiteColour();
                if (baseColour == null) {
                    baseColour = cp.foreground;
                }
                fillColourArray(baseColour, fillColours);
            } else {
                fillColours = colours[nTrack];
            }

            for (int nCurve = track.curveNames.length - 1; nCurve > -1; nCurve--) {
                boolean drawKey = true;
                if (p().clearEmptyTracks && (p().group != PanelTaxonProperties.Group.SPEC || p().track_style != PanelTaxonProperties.Track.MULTI)) {
                    boolean empty = true;
                    for (int nSample = 0; nSample < parent.getnSamples(); nSample++) {
                        if ((nCurve == 0 && curveData[nSample][0][nCurve] > 0)
                                || (nCurve > 0 && curveData[nSample][0][nCurve] > curveData[nSample][0][nCurve - 1])) {
                            empty = false;
                            break;
                        }
                    }
                    if (empty) {
                        drawKey = false;
                    }
                }
                if (drawKey) {
                    Color fillColour = (fillColours[nCurve] == null ? getDefaultColour() : fillColours[nCurve]);
                    g.fillRect(xpos + 1, ypos - boxHeight, boxHeight, boxHeight, fillColour);
                    g.drawString(track.curveNames[nCurve], xpos + boxHeight + 2, ypos, track.width - boxHeight - 2, 1, true);
                    ypos -= fontSize * 1.5;
                }
            }
        }
    }

    private void drawHistograms(SBGraphics g, ChartProperties cp, float y, float xpos, int nTrack, float trackWidth, int firstSample, int lastSample) {
        for (int nSample = firstSample; nSample < lastSample; nSample++) {
            for (int nCurve = nCurves - 1; nCurve > -1; nCurve--) {
                float curveValue = curveData[nSample][nTrack][nCurve];
                if (curveValue > 0) {
                    float hHist = p().hist_height;
                    float ypos;
                    if (p().histHeightSampleRange) {
                        // Stretch the bar over the sample's range where that is taller
                        float[] positions = parent.getSamplePositionRange(nSample, cp, hHist);
                        ypos = y + positions[0];
                        float range = Math.abs(positions[0] - positions[1]);
                        if (range > 0 && range > hHist) {
                            hHist = range;
                        }
                    } else {
                        ypos = y + parent.getSamplePosition(nSample) - hHist / 2f;
                    }
                    boolean wasCutoff = false;
                    if (curveValue > p().cutoff + 0.0001f) {
                        wasCutoff = true;
                        curveValue = p().cutoff;
                    }
                    float barWidth = curveValue * p().horzScale;
                    if (barWidth < 0.35f) {
                        barWidth = 0.35f;
                    }
                    Color c = p().colourSuites ? colours[nSample][nCurve] : colours[nTrack][nCurve];
                    if (c == null) {
                        c = getDefaultColour();
                    }
                    c = getEventColour(c, nTrack, nSample);
                    if (!wasCutoff) {
                        switch (p().justify) {
                            case LEFT:
                                g.fillRect(xpos, ypos, barWidth, hHist, c);
                                break;
                            case CENTRE: {
                                float centre = xpos + trackWidth / 2f;
                                g.fillRect(centre - barWidth / 2f, ypos, barWidth, hHist, c);
                                break;
                            }
                            case RIGHT:
                                g.fillRect(xpos + trackWidth - barWidth, ypos, barWidth, hHist, c);
                                break;
                            default:
                                assert false;
                                break;
                        }
                    } else {
                        // Value exceeds the cutoff: draw a shortened bar with arrow heads
                        barWidth -= 1;
                        Rectangle rect;
                        switch (p().justify) {
                            default:
                                assert false;
                            case LEFT:
                                rect = g.createRect(xpos, ypos, barWidth, hHist);
                                break;
                            case CENTRE: {
                                float centre = xpos + trackWidth / 2f;
                                rect = g.createRect(centre - barWidth / 2f, ypos, barWidth, hHist);
                                break;
                            }
                            case RIGHT:
                                rect = g.createRect(xpos + trackWidth - barWidth, ypos, barWidth, hHist);
                                break;
                        }
                        Area area = new Area(rect);
                        g.setStroke(0.1f);
                        curveValue *= p().horzScale;
                        float mid = ypos + hHist / 2f;
                        float[] ypoints = new float[]{mid - hHist, mid, mid + hHist};
                        // Right-pointing arrow head
                        switch (p().justify) {
                            case LEFT: {
                                float[] xpoints = new float[]{xpos + curveValue - 1, xpos + curveValue, xpos + curveValue - 1};
                                area.add(g.pointsToArea(xpoints, ypoints, 3));
                                break;
                            }
                            case CENTRE: {
                                float extraSpace = trackWidth - barWidth - 1;
                                float arrowPos = xpos + curveValue + extraSpace * 0.5f;
                                float[] xpoints = new float[]{arrowPos - 1, arrowPos, arrowPos - 1};
                                area.add(g.pointsToArea(xpoints, ypoints, 3));
                                break;
                            }
                            default:
                                break;
                        }
                        // Left-pointing arrow head
                        float extraSpace = trackWidth - barWidth - 1;
                        switch (p().justify) {
                            case CENTRE: {
                                float arrowPos = xpos + extraSpace * 0.5f;
                                float[] xpointsRight = new float[]{arrowPos + 1, arrowPos, arrowPos + 1};
                                area.add(g.pointsToArea(xpointsRight, ypoints, 3));
                                break;
                            }
                            case RIGHT: {
                                float arrowPos = xpos + extraSpace;
                                float[] xpointsRight = new float[]{arrowPos + 1, arrowPos, arrowPos + 1};
                                area.add(g.pointsToArea(xpointsRight, ypoints, 3));
                                break;
                            }
                            default:
                                break;
                        }
                        g.fillShape(area, c);
                        g.drawShape(area);
                    }
                }
            }
        }
        if (p().track_style == PanelTaxonProperties.Track.SINGLE) {
            drawLabels(g, cp, xpos, y, nTrack, trackWidth, firstSample, lastSample);
        }
    }
}
