package ixtenix.panel;

import java.awt.Color;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;

import javax.swing.ImageIcon;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.SBGraphics;
import ixtenix.core.SubBlockProperties;
import ixtenix.util.ChartImage;
import ixtenix.util.ChartObject;
import ixtenix.util.TickScheme;

import model2_1.AbnScheme;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.TaxonOcc;
import util.SBException;
import util.exception.StackError;

public class PanelTaxon extends PanelTaxonBase implements Observer {
    private int nTracks;
    private int nCurves;    //per track!
    private float[][][] curveData;
    private boolean[][] curveHasOutsideCount;
    private String[][] curveLabels;
    private boolean[][] markerData;
    Color[][] colours;
    private List<TaxonTrack> tracks = new ArrayList<TaxonTrack>();
    private LinkedList<ChartImage> images;
    private ChartObject[][] events;

    private void setTrackWidthEvents(ChartProperties cp) {
        for (int i = 0; i < nTracks; i++) {
            TaxonTrack track = tracks.get(i);
            if (events[i] != null) {
                //add extra width for Event lines/names
                float maxEvWidth = 0;
                for (ChartObject co : events[i]) {
                    if (!co.getPlotName().isEmpty()) {
                        float w = SBGraphics.stringWidth(co.getPlotName(), cp.getFontSizeSmall());
                        if (w > maxEvWidth)
                            maxEvWidth = w;
                    }
                }
                // The track is widened by the widest event name plus 2.3 for the event line, so
                // names do not overlap the next track.
                track.width += maxEvWidth + 2.3f;
            }
        }
    }

    private void setLabel(TaxonOcc occ, int nSample, int track, boolean useRw, boolean useSubAbund, boolean useConf, AbnScheme subAbnScheme) {
        // A "+" marks occurrences outside the count that are not caved, and not reworked when
        // reworked ones are handled separately. The marker is added once per label.
        if ((occ.isOutsideCount() && !occ.getCaved()) && (!useRw || !occ.getReworked())) {
            if (track < curveLabels[nSample].length && (curveLabels[nSample][track] == null || !curveLabels[nSample][track].contains("+"))) {
                if (curveLabels[nSample][track] == null) {
                    curveLabels[nSample][track] = "";
                } else {
                    curveLabels[nSample][track] += " ";
                }
                curveLabels[nSample][track] += "+";
            }
        }
        if (p().showFlags) {
            if (p().track_style == PanelTaxonProperties.Track.MULTI) {
                // In multi-track style every label goes to track 0, so flags after this point
                // ignore the track argument; the "+" above has already used the real track.
                track = 0;
            }
            if (useSubAbund) {
                if (occ.getTotalCount() == 0 && occ.getSubAbund().length() > 0) {
                    // A sub-abundance string replaces whatever label is already there, including a
                    // "+", and does not append to it.
                    curveLabels[nSample][track] = occ.getSubAbund();
                } else if (p().abn_style == PanelTaxonProperties.Abundance.SEMIQ && subAbnScheme != null) {
                    curveLabels[nSample][track] = occ.getSubAbund(subAbnScheme);
                }
            }
            if (occ.getReworked() && useRw && p().subgroup != PanelTaxonProperties.SubGroup.SITU) {
                if (curveLabels[nSample][track] == null || !curveLabels[nSample][track].contains("Rw")) {
                    if (curveLabels[nSample][track] == null) {
                        curveLabels[nSample][track] = "";
                    } else {
                        curveLabels[nSample][track] += " ";
                    }
                    curveLabels[nSample][track] += "Rw";
                }
            }
            if (occ.getCaved() && p().group != PanelTaxonProperties.Group.CV) {
                if (curveLabels[nSample][track] == null || !curveLabels[nSample][track].contains("Cv")) {
                    if (curveLabels[nSample][track] == null) {
                        curveLabels[nSample][track] = "";
                    } else {
                        curveLabels[nSample][track] += " ";
                    }
                    curveLabels[nSample][track] += "Cv";
                }
            }
            // A "?" for doubtful identifications is skipped when CONF subgrouping already
            // separates them, unless the occurrence is outside the count.
            if (useConf && occ.getIdentType() == '?' && (p().subgroup != PanelTaxonProperties.SubGroup.CONF || occ.isOutsideCount())) {
                if (curveLabels[nSample][track] == null || !curveLabels[nSample][track].contains("?")) {
                    if (curveLabels[nSample][track] == null) {
                        curveLabels[nSample][track] = "";
                    } else {
                        curveLabels[nSample][track] += " ";
                    }
                    curveLabels[nSample][track] += "?";
                }
            }
        }
        if (p().showOccComments) {
            if (occ.getComment() != null && !occ.getComment().isEmpty()) {
                // Comments longer than occCommentsMaxLength are dropped rather than cut short. A
                // repeated comment is added only once.
                if ((occ.getComment().length() <= p().occCommentsMaxLength) &&
                        (curveLabels[nSample][track] == null || !curveLabels[nSample][track].contains(occ.getComment()))) {
                    if (curveLabels[nSample][track] == null) {
                        curveLabels[nSample][track] = "";
                    } else {
                        curveLabels[nSample][track] += " ";
                    }
                    // Appending to an existing label gives two spaces before the comment, while a
                    // new label starts with one space.
                    curveLabels[nSample][track] += " " + occ.getComment();
                }
            }
        }
    }

    /**
     * A track counts as empty only if no sample has a positive curve value and no label on it.
     * Tracks with labels but no data are kept so the labels are still shown.
     */
    private void clearEmptyTracks() {        //remove any tracks that have no occurrences
        LinkedList<Integer> empties = new LinkedList<Integer>();
        for (int nTrack = 0; nTrack < nTracks; nTrack++) {
            boolean empty = true;
            for (int nSample = 0; nSample < parent.getnSamples(); nSample++) {
                for (int nCurve = 0; nCurve < nCurves; nCurve++) {
                    if (curveData[nSample][nTrack][nCurve] > 0) {
                        empty = false;
                        break;
                    }
                }
                if (!empty)
                    break;
            }
            if (empty) {
                empties.add(nTrack);
            }
        }
        if (empties.isEmpty())
            return;
        //empties contains set of tracks that have no curve data
        //are there any labels to show on the empty tracks?
        LinkedList<Integer> reallyEmpty = new LinkedList<Integer>();
        for (Integer empty : empties) {
            boolean hasLabel = false;
            for (int nSample = 0; nSample < parent.getnSamples(); nSample++) {
                if (curveLabels[nSample].length > empty && curveLabels[nSample][empty] != null && !curveLabels[nSample][empty].isEmpty()) {
                    hasLabel = true;
                    break;
                }
            }
            if (!hasLabel)
                reallyEmpty.add(empty);
        }

        if (reallyEmpty.isEmpty())
            return;
        empties = reallyEmpty;

        List<TaxonTrack> newTracks = new ArrayList<TaxonTrack>();
        int i = 0;
        for (Iterator it = tracks.iterator(); it.hasNext(); ) {
            TaxonTrack t = (TaxonTrack) it.next();
            if (!empties.contains(i)) {
                newTracks.add(t);
            }
            i++;
        }
        tracks = newTracks;
        // All per-track arrays are rebuilt with the same index mapping so that tracks, data,
        // labels, colours, markers and events stay aligned.
        float[][][] newCurveData = new float[parent.getnSamples()][nTracks - empties.size()][nCurves];
        boolean[][] newCurveDataOutsideCount = new boolean[parent.getnSamples()][nCurves];
        boolean[][] newMarkerData = new boolean[parent.getnSamples()][nTracks];
        String[][] newCurveLabels = new String[parent.getnSamples()][nTracks];
        Color[][] newCurveColour = null;
        if (!p().colourSuites) {
            newCurveColour = new Color[nTracks - empties.size()][nCurves];
        }
        for (int nSample = 0; nSample < parent.getnSamples(); nSample++) {
            for (int nTrack = 0, track = 0; nTrack < nTracks; nTrack++) {
                if (empties.contains(nTrack))
                    continue;
                System.arraycopy(curveData[nSample][nTrack], 0, newCurveData[nSample][track], 0, nCurves);
                newCurveLabels[nSample][track] = curveLabels[nSample][nTrack];
                if (!p().colourSuites) {
                    System.arraycopy(colours[nTrack], 0, newCurveColour[track], 0, nCurves);
                }
                if (markerData != null && p().highlightMarkers) {
                    newMarkerData[nSample][track] = markerData[nSample][nTrack];
                }
                track++;
            }
            System.arraycopy(curveHasOutsideCount[nSample], 0, newCurveDataOutsideCount[nSample], 0, nCurves);
        }
        // The old count is kept because the event copy below still walks the original track
        // indices after nTracks has been reduced.
        int nOrigTracks = nTracks;
        nTracks -= empties.size();

        curveData = newCurveData;
        curveHasOutsideCount = newCurveDataOutsideCount;
        curveLabels = newCurveLabels;
        markerData = newMarkerData;
        if (!p().colourSuites) {
            colours = newCurveColour;
        }
        //Also events!
        if (p().drawEvents && events != null) {
            ChartObject[][] newEvents = new ChartObject[nTracks][];
            int track = 0;
            for (int nTrack = 0; nTrack < nOrigTracks; nTrack++) {
                if (empties.contains(nTrack))
                    continue;
                newEvents[track] = events[nTrack];
                track++;
            }
            events = newEvents;
        }
    }

    private void drawGrid(SBGraphics g, float xpos, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode) {
        g.setDashStroke(0.1f, 1.7f);
        g.setColor(Color.LIGHT_GRAY);
        TickScheme scheme = new TickScheme();
        scheme.calcScaleLabels(getBlock().getTopDepth(), getBlock().getScale(), getBlock().getProp().getUnits());
        float depth = 0;
        float x2 = xpos + getTracksWidth();
        // A sub-block has its own depth range in bp, so the grid covers only that range rather
        // than the whole block.
        double blockBaseDepth = ((getBlock().getProp() == bp) ? getBlock().getBaseDepth() : bp.getMax());
        double blockTopDepth = ((getBlock().getProp() == bp) ? getBlock().getTopDepth() : bp.getMin());
        // The grid starts from depth 0 and steps by the label interval to reach the first tick at
        // or below the block top. For example, with interval 50 and top 120, lines are drawn at
        // 150, 200, and so on.
        if (depth > blockTopDepth) {
            while (depth > blockTopDepth) {
                depth -= scheme.getLabelInterval();
            }
            depth += scheme.getLabelInterval();
        } else {
            while (depth < blockTopDepth) {
                depth += scheme.getLabelInterval();
            }
        }
        // The small tolerance lets a tick that lies exactly at the base depth still be drawn in
        // spite of float rounding.
        for (; depth <= blockBaseDepth + 0.0029f; depth += scheme.getLabelInterval()) {
            float ypos = getBlock().scaleDepth(depth) + y + getPanelHeaderHeight(cp, mode);
            g.drawLine(xpos, ypos, x2, ypos);
        }
        g.setColor(cp.foreground);
    }

    void setDataImages(ChartProperties cp, double[][] sections) throws SBException {
        float width = p().imageWidth - p().imagePadding;
        LinkedList newImages = new LinkedList<ChartImage>();
        ChartImage pi;
        try {
            for (Iterator sampleIt = getBlock().getWell().getSamples().iterator(); sampleIt.hasNext(); ) {
                Sample sample = (Sample) sampleIt.next();
                for (Smpdtl smpdtl : sample.getAnalyses()) {
                    if (parent.useAnalysis(smpdtl, true)) {
                        for (TaxonOcc occ : smpdtl.getOccurSorted()) {
                            if (occ.hasImageSet() &&
                                    useOcc(occ) &&
                                    (!p().filterMkrImages || occ.isMarker())) {
                                //get index of image in images list
                                int i = newImages.size();
                                //has it already previously been extracted
                                double sampleDepth = getBlock().getWell().getDepth(sample, cp.correctDepths, cp.correctCuttings);
                                float yPos = getBlock().scaleDepth((float) sampleDepth);
                                pi = null;
                                // Cached images are matched by index, which only holds while
                                // occurrences come out in the same order as the last call; the
                                // first mismatch drops the cached list from there on.
                                if (images != null && images.size() > i) {
                                    if (images.get(i).getObject() == occ) {
                                        pi = (ChartImage) images.get(i);
                                        //already have the image - just reset the origTop and depth fields
                                        pi.setOrigTop(yPos);
                                        pi.setDepth(sampleDepth);
                                    } else {
                                        //de-register any previously registered observers for occurrences in images list
                                        for (int j = i; j < images.size(); j++) {
                                            TaxonOcc to = (TaxonOcc) images.get(j).getObject();
                                            to.deleteObserver(this);
                                        }
                                        images = null; //old images list no longer matches, new images will be generated
                                    }
                                }
                                if (pi == null) {
                                    ImageIcon icon = occ.getImage().getImage();
                                    if (icon == null) {
                                        System.out.println("Warning: image null for occ: " + occ.toString() + ", analysis: " + smpdtl.toString() + ", sample: " + sample.toString());
                                        occ.getImageSet().clearImages();
                                        occ.clearImageSet();
                                        // An occurrence with no icon has its image set cleared so
                                        // it is skipped on later calls too.
                                        continue;
                                    }
                                    float imgHeight = icon.getIconHeight();
                                    float imgWidth = icon.getIconWidth();
                                    // Wide images are scaled down to fit width while keeping their
                                    // aspect ratio, e.g. 400x200 into width 100 becomes 100x50;
                                    // narrower images keep their own size.
                                    if (imgWidth > width) {
                                        float ratio = imgWidth / width;
                                        imgHeight /= ratio;
                                        imgWidth = width;
                                    }
                                    pi = new ChartImage(icon, yPos, imgWidth, imgHeight);
                                    pi.setObject(occ);
                                    pi.setDepth(sampleDepth);
                                    // The icon is held by the ChartImage, so the occurrence's copy
                                    // is released here.
                                    occ.getImageSet().clearImages(); //icon is kept in pi
                                    // A weak observer is used so this panel does not keep the
                                    // occurrence alive; updates come back through update(), which
                                    // calls updateImage.
                                    occ.addWeakObserver(this);
                                }
                                newImages.add(pi);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            StackError.showStackError(e);
            throw new SBException("Error setting data in taxon images panel:\n" + e.getMessage());
        }
        // The new list replaces the old one even when it is empty, and the early return below then
        // leaves positions untouched.
        images = newImages;
        if (images.isEmpty())
            return;

        //Set up a list of the positions of the tops of images, necessary for moveSamplePositions algorithm
        float[] symbolSizes = new float[images.size()];
        float[] movedPositions = new float[images.size()];
        for (int i = 0; i < images.size(); i++) {
            pi = (ChartImage) images.get(i);
            // Each slot is the image height plus a 1 unit gap plus one line of small caption text;
            // moveSamplePositions keeps slots from overlapping.
            symbolSizes[i] = pi.getHeight() + 1 + cp.getFontSizeSmall();    //gap plus height of caption text
            // Positions are taken from the image top, half a height above the sample depth, so a
            // centred image lines up with its sample before spreading.
            movedPositions[i] = pi.getOrigTop() - pi.getHeight() / 2;
        }
        if (sections != null) {
            int ypos = 0;
            int ddepth = 1;
            // spread the images within each section separately
            int pos = 0;
            // Each pair of adjacent rows in sections bounds one section, so n rows give n - 1
            // sections; images deeper than the last bound are never moved.
            for (int j = 0; j < sections.length - 1; j++) { //loop over sections
                int k;
                for (k = pos; k < movedPositions.length; k++) {
                    if (images.get(k).getDepth() > sections[j + 1][1])
                        break;
                }
                // Images are ordered by sample, so each section takes the consecutive run of
                // images from pos up to the first one deeper than the section's lower depth bound
                // (sections[j + 1][1]).
                if (k - pos > 0) {
                    float[] section = Arrays.copyOfRange(movedPositions, pos, k);
                    float pos1 = (float) sections[j][0];
                    float pos2 = (float) sections[j + 1][0];
                    float[] symbolSizesSection = Arrays.copyOfRange(symbolSizes, pos, k);
                    SBPanel.moveSamplePositions(k - pos,
                            section,
                            symbolSizesSection,
                            Math.min(pos1, pos2),
                            Math.max(pos1, pos2) - symbolSizesSection[symbolSizesSection.length - 1]);
                    //copy new positions back into movedPositions
                    System.arraycopy(section, 0, movedPositions, pos, k - pos);
                }
                pos = k;
            }
        } else {
            float hPosition = getBlock().scaleDepth(getBlock().getTopDepth());
            float lPosition = getBlock().scaleDepth(getBlock().getBaseDepth()) - images.getLast().getHeight() - cp.getFontSizeSmall() - 2;
            SBPanel.moveSamplePositions(images.size(), movedPositions, symbolSizes, hPosition, lPosition);
        }
        for (int i = 0; i < images.size(); i++) {
            pi = (ChartImage) images.get(i);
            pi.setMovedTop(movedPositions[i]);
        }
    }

    void updateImage(TaxonOcc occ) throws SQLException, SBException, IOException {
        System.out.println("PanelTaxon updating image for: " + occ);
        if (images == null || images.isEmpty())
            return;
        float width = p().imageWidth - p().imagePadding;
        //Find the image that belongs to occ
        for (ChartImage image : images) {
            if (image.getObject() == occ) {
                ImageIcon icon = occ.getImage().getImage();
                float imgHeight = icon.getIconHeight();
                float imgWidth = icon.getIconWidth();
                if (imgWidth > width) {
                    float ratio = imgWidth / width;
                    imgHeight /= ratio;
                    imgWidth = width;
                }

                //now create a new instance of the image based on this
                ChartImage newImage = new ChartImage(icon, image.getOrigTop(), imgWidth, imgHeight);
                newImage.setObject(occ);
                // The moved position is reused instead of running the spreading again, so only the
                // size changes; a new height can overlap neighbours until setDataImages runs.
                newImage.setMovedTop(image.getMovedTop());

                occ.getImageSet().clearImages();

                //now replace the old image with the new one
                int index = images.indexOf(image);
                // Inserting before removing keeps the new image at the same index; the old one is
                // removed by identity.
                images.add(index, newImage);
                images.remove(image);
                return;
            }
        }
        //no image was found to update
        System.out.println("TaxonPanel updateImage did not find image to update for occ: " + occ);
    }

    void drawImagesPanel(SBGraphics g, float y, float xpos, BlockProperties bp, ChartProperties cp, Chart.Mode mode) throws SQLException, SBException {
        //y is position of top of taxon panel header (i.e. the top of the sub-panel)
        if (images == null || images.isEmpty())
            return;

        // Sub-blocks that do not start at the block top draw only a plain scale line. The header
        // and sub-header are drawn only for the top piece.
        if (bp != getBlock().getProp() && !(Math.abs(getBlock().getTopDepth() - bp.getMin()) < 0.01)) {
            g.drawLine(xpos,
                    y + getPanelHeaderHeight(cp, mode) + getBlock().scaleDepth(bp.getNormal() ? bp.getMin() : bp.getMax()),
                    xpos,
                    y + bp.getHeight() + getPanelHeaderHeight(cp, mode) + getBlock().scaleDepth((bp.getNormal() ? bp.getMin() : bp.getMax())));
        } else {
            //extend scale line down sub-block panel heading
            float ref = y + cp.panelCaptionHeight + ((parent.alphabeticKey()) ? cp.panelSubHeaderHeight / 2 : 0);
            if (getCaption() != null && parent.size() > 1 && !parent.alphabeticKey()) {
                ref += parent.getInnerPanelCaptionHeight(cp);
            }
            g.drawLine(xpos, ref, xpos, y + bp.getHeight() + getPanelHeaderHeight(cp, mode));

            String subHeader = "Images" + (p().filterMkrImages ? " (markers)" : "");
            drawSubHeader(g, xpos, xpos + p().imageWidth, y, cp, bp, subHeader);
        }

        ChartImage pi;
        g.setStroke(0.1f);
        g.setColor(cp.foreground);
        g.setFontSize(cp.getFontSizeSmall());
        float shift = y + getPanelHeaderHeight(cp, mode);    //position of image non-offset label top

        float xincr = p().imagePadding / 3;
        float xleft;
        for (Iterator i = images.iterator(); i.hasNext(); ) {
            pi = (ChartImage) i.next();
            if (bp instanceof SubBlockProperties) {
                // Images outside a sub-block's depth range are left out so they are not drawn in
                // the wrong sub-panel.
                if (pi.getDepth() < bp.getMin() || pi.getDepth() > bp.getMax()) {
                    continue; //don't draw outside depth range
                }
            }
            xleft = xpos;
            // The connector runs in three equal steps of padding/3: a flat line from the sample
            // depth, a slanted line to the moved image centre, then a flat line into the image.
            g.drawLine(xleft, pi.getOrigTop() + shift, xleft += xincr, pi.getOrigTop() + shift);
            g.drawLine(xleft, pi.getOrigTop() + shift, xleft += xincr, pi.getMovedTop() + shift + pi.getHeight() / 2);
            g.drawLine(xleft, pi.getMovedTop() + shift + pi.getHeight() / 2, xleft += xincr, pi.getMovedTop() + shift + pi.getHeight() / 2);
            g.drawImage(pi.getImage(), xleft, pi.getMovedTop() + shift + 0.5f, p().imageWidth - p().imagePadding, pi.getHeight());
            g.drawRect(xleft, pi.getMovedTop() + shift + 0.5f, p().imageWidth - p().imagePadding, pi.getHeight());
            float yString = pi.getMovedTop() + shift + pi.getHeight() + cp.getFontSizeSmall() + 0.5f;
            g.drawString(((TaxonOcc) pi.getObject()).toStringNoCat(), xleft, yString, p().imageWidth - p().imagePadding, 1, true);
        }
    }

    /**
     * Discipline id character of the parent chart panel
     */
    public char getDiscID() {
        return parent.getDiscID().getChar();
    }

    /**
     * The tracks list is sorted in place, and each per-track array is then rearranged by finding
     * each track's old index by identity. This is O(n²) in the number of tracks.
     */
    private float[][][] sortTracks(float[][][] sampleData, HashMap[][] tally) {
        assert tracks.size() == nTracks;
        // In overplot mode track order does not matter, so the arrays are returned unsorted.
        if (isOverplot()) {
            return sampleData;
        }
        Object[] trackArr = tracks.toArray();
        Collections.sort(tracks, new TaxonTrackComparator(p().sortType));
        float[][][] newSampleData = new float[parent.getnSamples()][nTracks][];
        boolean[][] newMarkerData = new boolean[parent.getnSamples()][nTracks];
        String[][] newCurveLabels = new String[parent.getnSamples()][nTracks];
        Color[][] newColours = new Color[nTracks][];
        ChartObject[][] newEvents = (events == null) ? null : new ChartObject[nTracks][];
        HashMap[][] newTally = (tally == null) ? null : new HashMap[parent.getnSamples()][nTracks];
        for (int b = 0; b < nTracks; b++) {
            TaxonTrack track = tracks.get(b);
            for (int a = 0; a < nTracks; a++) {
                if (trackArr[a] == track) {
                    for (int s = 0; s < parent.getnSamples(); s++) {
                        newSampleData[s][b] = sampleData[s][a];
                        newCurveLabels[s][b] = curveLabels[s][a];
                        if (markerData != null) {
                            newMarkerData[s][b] = markerData[s][a];
                        }
                        if (newTally != null) {
                            newTally[s][b] = tally[s][a];
                        }
                    }
                    if (!p().colourSuites) {
                        newColours[b] = colours[a];
                    }
                    if (newEvents != null) {
                        newEvents[b] = events[a];
                    }
                    break;
                }
            }
        }
        curveLabels = newCurveLabels;
        if (markerData != null)
            markerData = newMarkerData;
        events = newEvents;
        if (!p().colourSuites)
            colours = newColours;
        if (newTally != null && tally != null) {
            // The caller's tally array is overwritten in place so the caller sees the new order;
            // the curve data itself is returned.
            System.arraycopy(newTally, 0, tally, 0, tally.length);
        }
        return newSampleData;
    }

    @Override
    String getDataProps() {
        String[] data = new String[5];
        String props = "";
        for (String string : data) {
            props += string + "|";
        }
        return props;
    }

    Iterator getTrackIterator() {
        return tracks.iterator();
    }

    @Override
    int getnKeyTracks() {
        assert nTracks == tracks.size();
        // Only species and genus grouping gives one key entry per track; other groupings add no
        // key tracks.
        if (p().group == PanelTaxonProperties.Group.SPEC || p().group == PanelTaxonProperties.Group.GENUS) {
            return tracks.size();
        } else {
            return 0;
        }
    }
}
