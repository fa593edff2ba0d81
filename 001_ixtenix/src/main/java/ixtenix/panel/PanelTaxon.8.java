package ixtenix.panel;

import java.awt.Color;
import java.sql.SQLException;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Observer;
import java.util.Set;
import ixtenix.core.ChartProperties;
import ixtenix.util.ChartObject;

import model2_1.AbnScheme;
import model2_1.Genus;
import model2_1.IGDUnit;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;

import util.ColourUtils;
import util.NumberUtils;
import util.SB;
import util.SBException;

public class PanelTaxon extends PanelTaxonBase implements Observer {
    private int nTracks;
    private int nCurves;
    private float[][][] curveData;
    private boolean[][] curveHasOutsideCount;
    private String[][] curveLabels;
    Color[][] colours;
    private List<TaxonTrack> tracks = new ArrayList<>();
    private ChartObject[][] events;
    List<Integer> specTypes = null;

    /**
     * Sets nCurves and nTracks depending on the track style and builds the tracks and their colours.
     * If the overplot data matches, the parent's tracks are reused and the track objects are reordered to match them.
     * @param track : array to hold track names and values
     * @return number of subgroups (at least 1)
     */
    private int setTracks(Object[] track, AttributedString[] title, Color[] tcColour, int nColour)
            throws SBException, SQLException {
        assert track.length==tcColour.length;
        assert track.length==nColour;
        boolean overplotMatch=false;
        String[] curves=getSubgroups();
        // With no subgroups there is still one curve.
        int nCurve=curves.length>0 ? curves.length : 1;
        // MULTI puts every colour group as a curve in a single track. Otherwise each group gets
        // its own track, with subgroups as curves.
        if (p().track_style==PanelTaxonProperties.Track.MULTI) {
            nCurves=nColour;
            nTracks=1;
        }
        else {
            nCurves=nCurve;
            nTracks=nColour;
        }
        if (isOverplot()) {
            assert p().track_style==PanelTaxonProperties.Track.SINGLE;
            // When the overplot data matches, the parent's tracks are shared and nTracks shrinks
            // to their count. Under TOTAL grouping, the first track's name is extended with this
            // panel's first track name.
            if (parent.overplotDataMatches(this)) {
                tracks = parent.getOverplotTracks(this);
                overplotMatch=true;
                assert nTracks>=tracks.size();
                nTracks=tracks.size();
                if (nTracks>0 && p().group==PanelTaxonProperties.Group.TOTAL) {
                    TaxonTrack t=tracks.get(0);
                    t.name=t.name+", "+ track[0].toString();
                }
            }
            else {
                assert nTracks==1;
            }
        }
        // With colour suites, colours are indexed by sample instead of by track.
        if (p().colourSuites)
            colours = new Color[parent.getnSamples()][nCurves];
        else
            colours = new Color[nTracks][nCurves];  // groups colours within same track

        Object[] track1 = Arrays.copyOf(track,nColour);
        String[] trackNames=new String[track1.length];
        for (int i=0; i<track1.length; i++) {
            trackNames[i]= track1[i] instanceof Genus ? ((Genus)track1[i]).toString(true) : track1[i].toString();
            // String entries become null in the copy passed on to new tracks; only their names are
            // kept.
            if (!overplotMatch && track1[i] instanceof String) track1[i]=null;
        }
        if (overplotMatch) {
            if (nTracks>1) {
                // sort tracks according to order in tracks array
                for (int i=0; i<tracks.size(); i++) {
                    for (int j=0; j<trackNames.length; j++) {
                        if (!Objects.equals(tracks.get(i).name, trackNames[j])) continue;
                        track[i]=track1[j];
                        if (!p().colourSuites) fillColourArray(tcColour[j], colours[i]);
                        break;
                    }
                }
            }
            else if (!p().colourSuites && nTracks>0)
                fillColourArray(tcColour[0], colours[0]);

        } else {
            tracks.clear();
            for (int i=0; i<nTracks; i++) {
                TaxonTrack t;
                if (p().track_style==PanelTaxonProperties.Track.MULTI) {
                    t = new TaxonTrack(null, p().group.getTrackAdj(), trackNames,null,null);
                    if (!p().colourSuites) colours[i]=tcColour;
                }
                else {
                    t = new TaxonTrack(title!=null ? title[i] : null, trackNames[i], curves, track1[i], null);
                    if (!p().colourSuites) fillColourArray(tcColour[i], colours[i]);
                }
                tracks.add(t);
            }
        }

        // reset data arrays
        curveData = new float[parent.getnSamples()][nTracks][nCurves];
        curveHasOutsideCount = new boolean[parent.getnSamples()][nCurves];
        curveLabels = new String[parent.getnSamples()][nTracks];
        return nCurve;
    }

    private void setSpecTypes() throws SBException, SQLException {
        // Computed once; a non-empty list is reused. This also keeps subgroup indices stable.
        if (specTypes!=null && !specTypes.isEmpty()) return;
        specTypes = new LinkedList<>();
        // get all the spectypes for plotted occurrences for this chart only
        for (Smpdtl s : parent.plotSmpdtl) {
            if (!parent.useAnalysis(s, false)) continue;
            for (TaxonOcc oc : s.getOccurUnsorted()) {
                // can only subgroup plotted occurrences
                if (!useOcc(oc)) continue;
                int i=oc.getSpecType();
                // Keeps first-seen order, with no duplicates. This order becomes each subgroup's
                // curve index.
                if (!specTypes.contains(i))
                    specTypes.add(i);
            }
        }
    }

    /**
     * The first entry gets the base colour, and each later one is lighter than the one before.
     */
    private static void fillColourArray(Color c, Color[] colours) {
        if (colours.length==0) return;
        int i=0;
        colours[i]=c;
        for (++i; i<colours.length; i++) {
            colours[i]=ColourUtils.getLighterColour(colours[i-1]);
        }
    }

    private String[] getSubgroups() throws SBException, SQLException {
        if (p().subgroup.getGroupNames()==null) {
            if (getBlock().getWell()!=null) {
                setSpecTypes();
                String[] s=new String[specTypes.size()];
                for (int i=0; i<specTypes.size(); i++) {
                    s[i]=parent.getDb().getSpecType(specTypes.get(i));
                }
                return s;
            }
            else {
                // Without a well, the default subgroups are adult and juvenile.
                return new String[]{"Adult", "Juvenile"};
            }
        }
        return p().subgroup.getGroupNames();
    }

    private int getSubgroupInt(TaxonOcc fss) {
        switch (p().subgroup) {
            case SITU:
                if (fss.getReworked())
                    return 1;
                else
                    return 0;
            case CONF:
                if (fss.getQuestionable())
                    return 1;
                else
                    return 0;
            case SUBTYPE:
                for (int j=0; j<specTypes.size(); j++)
                    if (fss.getSpecType()==specTypes.get(j))
                        return j;
                // A spec type not in the list falls into subgroup 0.
                return 0;
        }
        return 0;
    }

    private void setSemiQuant(float[][][] data, int[][] tally, AbnScheme[] schemes, int nCurve) throws SBException {
        switch (p().abn_style) {
            case SEMIQ:
                if (schemes==null || schemes.length!=data.length)
                    throw new IllegalArgumentException("Abundance scheme array invalid in setSemiQuant()");
                // Semi-quantitative classes map to bar heights as equal fractions of hist_height
                // in chart units. For example, class index 2 of 4 classes gives 3/4 of the height.
                float f=p().hist_height/p().horzScale;
                for (int i=0; i<parent.getnSamples(); i++) {
                    for (int j=0; j<nCurve; j++) {
                        // Only samples with both a positive count and a positive tally are
                        // converted. A sample with no scheme is zeroed.
                        if (data[i][j][0]>0 && tally[i][j] > 0) {
                            int count=(int)data[i][j][0];
                            if (schemes[i]!=null) {
                                int l=schemes[i].getIndex(count) +1;
                                data[i][j][0]=(f / schemes[i].getNClasses()) * l;
                            }
                            else data[i][j][0]=0;
                        }
                    }
                }
                break;
            case PA:
                for (int i=0; i<parent.getnSamples(); i++) {
                    for (int j=0; j<nCurve; j++) {
                        // Presence/absence: any tally gives the full histogram height, whatever
                        // the count is.
                        if (tally[i][j] > 0) {
                            data[i][j][0]=p().hist_height/p().horzScale;
                        }
                    }
                }
                break;
            default:
        }
    }

    /**
     * Converts per-taxon maps to distinct-taxon counts. A null map counts as 0.
     */
    private void setSemiQuant(float[][][] data, HashMap[][] tally, AbnScheme[] schemes, int nCurve) throws SBException {
        int[][] new_tally = new int[tally.length][nCurve];
        for (int i = 0; i < tally.length; i++) {
            HashMap[] t = tally[i];
            for (int j = 0; j < t.length; j++) {
                new_tally[i][j] = t[j] != null ? t[j].size() : 0;
            }
        }
        setSemiQuant(data, new_tally, schemes, nCurve);
    }

    /**
     * Sets the track's unit names and colours from the header scheme, if there is one
     * @param track
     * @throws SQLException
     * @throws SBException
     */
    private void setTrackUnits(TaxonTrack track) throws SQLException, SBException {
        if (p().hdrScheme==null) return;
        IGDUnit unit = null;
        if (track.minAge!=null) {
            unit=p().hdrScheme.findUnit(track.minAge, true, false);
            if (unit!=null) {
                track.unit1 = unit.getAbr();
                // The full name is used when there is no abbreviation or abbreviations are turned
                // off.
                if (track.unit1==null || !p().schAbrs) track.unit1 = unit.getName();
                track.col1 = unit.getColour();
            }
        }
        if (track.maxAge!=null) {
            IGDUnit unit1 = p().hdrScheme.findUnit(track.maxAge, false, true);
            // The max-age unit is recorded only when it differs from the min-age unit, so a track
            // inside a single unit shows one name.
            if (unit1!=null && ((unit!=null && unit1!=unit) || unit==null)) {   // skip if same unit as the min age
                track.unit2 = unit1.getAbr();
                if (track.unit2==null || !p().schAbrs) track.unit2 = unit1.getName();
                track.col2 = unit1.getColour();
            }
        }
    }

    private void copySampleData(float[][][] data1, boolean[][][] outsideData, int nCurve, ChartProperties cp, float[] dataTotals, HashMap[][] tally) {
        if (p().track_style == PanelTaxonProperties.Track.MULTI) {
            assert !isOverplot();
            float overallWidth = 0;
            for (int j = 0; j < parent.getnSamples(); j++) {
                float width = copySampleDataCurves(data1[j], outsideData!=null ? outsideData[j] : null, j, dataTotals!=null ? dataTotals[j] : 0);
                if (width > overallWidth) overallWidth = width;
            }
            TaxonTrack tt = tracks.get(0);
            tt.width = overallWidth;
        } else {
            // Single-track data is reordered to match the track order before the copy.
            data1 = sortTracks(data1, tally);
            switch (p().calc_style) {
                case COSINETHETA:
                    copySampleDataMatrix(data1,tally);
                    break;
                default:
                    for (int j = 0; j < parent.getnSamples(); j++) {
                        copySampleDataTracks(data1[j], j, nCurve, dataTotals != null ? dataTotals[j] : 0, tally != null ? tally[j] : null);
                    }
                    break;
            }
            if (events!=null) setTrackWidthEvents(cp);
        }
        // Empty tracks are removed only after all widths are computed.
        if (p().clearEmptyTracks) clearEmptyTracks();
    }

    private float copySampleDataCurves(float[][] data1, boolean[][] dataOutsideCount, int nSample, float dataTotal) {
        if (nCurves == 0) return 0;
        float maxwidth = p().minWidth;
        for (int i = 0; i < nCurves; i++) {
            float f = data1[i][0];
            if (dataOutsideCount!=null) curveHasOutsideCount[nSample][i] = curveHasOutsideCount[nSample][i]  || dataOutsideCount[i][0];
            // Curves are stacked: each stored value is cumulative, so the last curve holds the
            // sample total.
            if (i > 0)
                f += curveData[nSample][0][i - 1];
            // The width is decided only from the top curve. At or above the cutoff, the full
            // maximum width is used.
            if (i == nCurves - 1) {
                if (f < p().cutoff) {
                    if (f * p().horzScale > maxwidth) maxwidth = f * p().horzScale;
                }
                else
                    maxwidth=p().maxWidth;
            }
            curveData[nSample][0][i] = f;
        }

        float total=dataTotal;
        switch (p().calc_style) {
            case RELATIVE:
                // RELATIVE takes the total from the cumulative top curve and then falls through to
                // RELATIVE_OUTER, which uses the passed-in sample total instead. Both rescale the
                // stacked values to percentages and use the full maximum width.
                total=curveData[nSample][0][nCurves-1];
            case RELATIVE_OUTER:
                maxwidth = p().maxWidth;
                for (int i = nCurves - 1; i > -1; i--) {
                    if (curveData[nSample][0][i] > 0)
                        curveData[nSample][0][i] = curveData[nSample][0][i] / total * 100;
                }
                break;
        }
        return maxwidth;
    }

    private void copySampleDataTracks(float[][] data, int nSample, int nCurve, float dataTotal, HashMap[] hashes) {
        float sampletotal=0;
        if (p().calc_style == PanelTaxonProperties.Calc.RELATIVE_OUTER && getBlock().getWell()!=null)
            sampletotal = dataTotal;
        else
            for (int i=0; i<nTracks; i++)
                for (int j=0; j<nCurve; j++)
                    sampletotal+= data[i][j];
        switch (p().calc_style) {
            case RELATIVE:
            case RELATIVE_OUTER:
                for (int i=0; i<nTracks; i++) {
                    for (int j=0; j<nCurve; j++) {
                        float f;
                        if (sampletotal > 0)
                            f = data[i][j] / sampletotal * 100;
                        else
                            f = 0;
                        // Values are made cumulative across subgroups so they stack, and the label
                        // is written only once, at the top curve.
                        if (j > 0)
                            f += curveData[nSample][i][j-1];
                        curveData[nSample][i][j] = f;
                        if (p().showAbundance && j == nCurve - 1) {
                            // Values of at least 1 are shown as integers. Smaller ones keep 2
                            // significant figures with the leading "0" cut off, e.g. 0.034 becomes
                            // ".034". Any existing label is kept after a space.
                            if (f >= 1.0)
                                curveLabels[nSample][i] = (int) SB.round(f, 0) +
                                        (curveLabels[nSample][i]!=null ? " " + curveLabels[nSample][i] : "");
                            else if (f > 0.0001)
                                curveLabels[nSample][i] = ("" + SB.roundToSignificantFigures(f, 2)).substring(1) +
                                        (curveLabels[nSample][i]!=null ? " " + curveLabels[nSample][i] : "");
                        }
                    }
                }
                break;
            case FISHER:
                for (int i = 0; i < nTracks; i++) {
                    float val=0;
                    // Without a well, diversity comes from template data, and Fisher values are
                    // scaled by 2.5 while Shannon values are used as is.
                    if (getBlock().getWell() == null)  // no well - get from templates
                        val=getTemplateDiversityData()[i][nSample]*2.5f;
                    else {
                        HashMap hash=hashes[i];
                        if (hash!=null) {
                            double N = data[i][0];
                            double S = hash.size();
                            // The iteration only has a positive root when more than one specimen
                            // is counted and there are fewer taxa than specimens. S>=N would have
                            // no finite alpha, so the value stays 0.
                            if (N>1 && S!= 0 && S<N) {
                                double prevD = 1;
                                double b = 1;
                                while (b > 0.00001) {
                                    //alpha is defined a S =	alpha * ln ( 1 + (N / alpha) )
                                    double d = S / (Math.log(1 + (N / prevD)));  // fixed-point iteration for alpha
                                    b = Math.abs(d - prevD);
                                    prevD = d;
                                }
                                if (prevD > 0 && prevD!=Double.NaN)
                                    val = (float) prevD;
                            }
                        }
                    }
                    curveData[nSample][i][0] = val;
                    if (p().showAbundance && val>0)
                        curveLabels[nSample][i] = SB.round(val, 2) +
                                (curveLabels[nSample][i]!=null ? " " + curveLabels[nSample][i] : "");
                }
                break;
            case SHANNON:
                for(int i=0; i<nTracks; i++) {
                    float val=0;
                    if (getBlock().getWell() == null)  // no well - get from templates
                        val=getTemplateDiversityData()[i][nSample];
                    else {
                        HashMap hash=hashes[i];
                        if (hash!=null) {
                            double N = data[i][0];
                            double sum_p = 0;
                            for (Iterator it2 = hash.values().iterator(); it2.hasNext(); ) {
                                float n = (Float) it2.next();
                                // Each map value is a taxon count, and data[i][0] is the track
                                // total N. The sum of p_i*ln(p_i) is negated to give H'. For
                                // example, counts 5 and 5 give H' = ln 2, about 0.69.
                                double p_i = n / N;
                                sum_p += p_i * Math.log(p_i);
                            }
                            sum_p *= -1;
                            val = (float) sum_p;
                        }
                    }
                    curveData[nSample][i][0]=val;
                    if (p().showAbundance && val>0)
                        curveLabels[nSample][i] = SB.round(val, 2) +
                                (curveLabels[nSample][i]!=null ? " " + curveLabels[nSample][i] : "");
                }
                break;
            default:
                for (int i=0; i<nTracks; i++) {
                    for (int j=0; j<nCurve; j++) {
                        float f = data[i][j];
                        if (j > 0)
                            f += curveData[nSample][i][j-1];
                        curveData[nSample][i][j] = f;
                        if (p().showAbundance && !p().abn_style.setSemiQuant() && j == nCurve - 1 && f > 0) {
                            String s = f < 1 ? ("" + SB.roundToSignificantFigures(f, 2)).substring(1) : "" + (int)f;
                            String s2 = curveLabels[nSample][i];
                            // A "+" marker in an earlier label is dropped once a real count is
                            // shown. If nothing but the marker remains, the label becomes null.
                            if (s2!=null && s2.contains("+")) {
                                s2 = s2.replaceAll("[\\+]","");
                                if (s2.trim().isEmpty()) s2 = null;
                            }
                            curveLabels[nSample][i] = s + (s2!=null ? " " + s2 : "");
                        }
                    }
                }
                break;
        }
        for (int i=0; i<nTracks; i++) {
            TaxonTrack tt=tracks.get(i);
            float width=0;
            int labelplus = curveLabels[nSample][i]!=null ? curveLabels[nSample][i].length() : 0;
            switch(p().plot_style) {
                case NUMBERS:
                    width=labelplus;  //width number of characters for numbers without bars
                    break;
                default:
                    float curvetotal=curveData[nSample][i][nCurve-1];
                    if (p().justify==PanelTaxonProperties.Justify.CENTRE) {
                        // A centred bar spreads both ways from the middle, so half the bar plus
                        // the label and padding is doubled.
                        width = (curvetotal * p().horzScale / 2) + labelplus + 1.5f ;
                        width*=2;  // have to double it
                    }
                    else {  // left or right justified
                        width = labelplus + (curvetotal*p().horzScale) + 1.5f;
                    }
            }
            // Each track's width is capped at maxWidth and only ever grows across samples.
            if (width>p().maxWidth) width=p().maxWidth;
            if (tt.width < width) tt.width = width;
            // Total-grouped tracks get their width rounded to a tidy scale value. For example, a
            // scaled width of 47 rounds at 1 significant digit, and 100 or more rounds at 2.
            if (p().group==PanelTaxonProperties.Group.TOTAL && p().plot_style!=PanelTaxonProperties.Plot.NUMBERS) {
                float totalwidth=tt.width/p().horzScale;
                float f2;
                if (totalwidth<100)
                    f2 = (float) NumberUtils.significantDigitRounder(totalwidth, 1, 1);
                else
                    f2 = (float) NumberUtils.significantDigitRounder(totalwidth, 2, 1);
                tt.width = f2 *p().horzScale;
            }
        }
    }

    private void copySampleDataMatrix(float[][][] data, HashMap[][] tally) {
        assert p().calc_style == PanelTaxonProperties.Calc.COSINETHETA;
        if (tally==null) return;
        if (data.length<2) return;
        // The loop runs from the second-last sample downwards, comparing each sample with the one
        // below it. The last sample never gets a value and keeps 0.
        for (int nSample = parent.getnSamples()-2 ; nSample >=0 ; nSample--) {
            for (int nTrack=0; nTrack<nTracks; nTrack++) {

                HashMap iTally = tally[nSample+1][nTrack];
                HashMap jTally = tally[nSample][nTrack];
                float sumij=0, sumisq=0, sumjsq=0;
                Set taxa = new HashSet();
                if (iTally!=null) taxa.addAll(iTally.keySet());
                if (jTally!=null) taxa.addAll(jTally.keySet());
                float cos_theta=0;
                if (!taxa.isEmpty()) {
                    // The union of both samples' taxa is used, so a taxon missing from one sample
                    // counts as 0 there.
                    for (Object o : taxa) {
                        Taxon g = (Taxon) o;
                        float xik=0, xjk=0;
                        boolean oneWasUsed = false;
                        if (iTally!=null && iTally.get(g)!=null) {
                            xik = (Float) iTally.get(g);
                            oneWasUsed=true;
                        }
                        if (jTally!=null && jTally.get(g)!=null) {
                            xjk = (Float) jTally.get(g);
                            oneWasUsed=true;
                        }
                        assert oneWasUsed;
                        sumij += (xik * xjk);
                        sumisq += Math.pow(xik, 2);
                        sumjsq += Math.pow(xjk, 2);
                    }
                    // Cosine similarity between the taxon-count vectors of adjacent samples
                    // (nSample+1 and nSample). Zero vectors give 0/0, and the NaN check turns that
                    // into 0.
                    cos_theta = (float) (sumij / Math.sqrt(sumisq * sumjsq));
                    if (Float.isNaN(cos_theta)) cos_theta=0;
                    if (p().showAbundance)
                        curveLabels[nSample][nTrack] = SB.round(cos_theta, 2) +
                                (curveLabels[nSample][nTrack] != null ? " " + curveLabels[nSample][nTrack] : "");
                }
                curveData[nSample][nTrack][0] = cos_theta;
                float width = 0;
                int labelplus = curveLabels[nSample][nTrack] != null ? curveLabels[nSample][nTrack].length() : 0;
                switch (p().plot_style) {
                    case NUMBERS:
                        width = labelplus;
                        break;
                    default:
                        float curvetotal = cos_theta;
                        if (p().justify == PanelTaxonProperties.Justify.CENTRE) {
                            width = (curvetotal * p().horzScale / 2) + labelplus + 1.5f;
                            width *= 2;  // have to double it
                        } else {  // left or right justified
                            width = labelplus + (curvetotal * p().horzScale) + 1.5f;
                        }
                }
                if (width > p().maxWidth) width = p().maxWidth;
                TaxonTrack tt = tracks.get(nTrack);
                if (tt.width < width) tt.width = width;
            }
        }
    }
}
