package ixtenix.panel;

import java.awt.Color;
import java.sql.SQLException;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import ixtenix.core.ChartProperties;

import model2_1.AbnScheme;
import model2_1.Category;
import model2_1.CompositeStandard;
import model2_1.Genus;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.TxGroup;
import model2_1.WellEvent;
import util.SBException;

public class PanelTaxon extends PanelTaxonBase implements Observer {

    private static final Logger LOGGER = Logger.getLogger(PanelTaxon.class.getPackage().getName());
    private int nTracks;
    private int nCurves;

    /**
     * All taxon panels have three indices: sample number, then track number, then curve number.
     */
    private float[][][] curveData;

    // If a curve datum has part of its count made up of caved or reworked
    // occurrences, register this fact here (using true)
    private boolean[][] curveHasOutsideCount;
    /**
     * Associates a label with this datum, used for semiquant records, and to
     * record orthologies, reworkings and caved occurrences.
     */
    private String[][] curveLabels;
    private Color[] analystColours; // any given analysis uses same set of colours each time it's used
    Color[][] colours; // by track (or by sample when colouring suites), then by curve
    private List<TaxonTrack> tracks = new ArrayList<TaxonTrack>();

    private void setDataGroup(final ChartProperties cp) throws SQLException, SBException {
        // Taxon-group mode needs a set or group filter on this panel or a set filter on the
        // parent, otherwise the groups are undefined.
        if (getFilterSet() == null && getFilterGroup() == null && parent.getFilterSet() == null) {
            throw new SBException("Cannot group by taxon group unless filtered by set or group");
        }

        final List<TxGroup> groups = getTxGroups();
        int n = groups.size();
        final String[] subgroups = getSubgroups();
        // With no subgroups there is still one curve per track.
        final int m = (subgroups.length > 0 ? subgroups.length : 1);

        // MULTI puts every group on one track as separate curves; otherwise each group is its own
        // track with one curve per subgroup.
        if (p().track_style == PanelTaxonProperties.Track.MULTI) {
            nCurves = n;
            nTracks = 1;
        } else {
            nCurves = m;
            nTracks = n;
        }

        // Overplotting reuses the parent's tracks and rebuilds the group list from them so curves
        // line up with the underlying panel; n is reset to match.
        if (isOverplot()) {
            tracks = parent.getOverplotTracks(this);
            nTracks = tracks.size();
            assert (p().track_style == PanelTaxonProperties.Track.SINGLE);
            groups.clear();
            for (TaxonTrack track : tracks) {
                groups.add((TxGroup) track.object);
            }
            n = groups.size();
        }

        Color[] tcColours = new Color[n];
        final String[] names = new String[n];
        for (int i = 0; i < n; i++) {
            groups.get(i).addWeakObserver(this);
            tcColours[i] = (p().inheritFilterColour ? groups.get(i).getColour() : p().colour);
            names[i] = groups.get(i).getName();
        }

        // With suite colouring, colours are indexed by sample and filled per analysis in
        // fillSampleData rather than per track.
        if (p().colourSuites) {
            colours = new Color[parent.getnSamples()][nCurves];
        } else {
            colours = new Color[nTracks][nCurves];

            if (isOverplot()) {
                for (int i = 0; i < nTracks; i++) {
                    fillColourArray(tcColours[i], colours[i]);
                }
            }
        }

        if (!isOverplot()) {
            tracks.clear();
            for (int i = 0; i < nTracks; i++) {
                TaxonTrack newTrack;

                if (p().track_style == PanelTaxonProperties.Track.MULTI) {
                    newTrack = new TaxonTrack(null, "Groups", names, null, null);
                    if (!p().colourSuites) {
                        // In MULTI mode the one track shares the group colour array, one colour
                        // per curve.
                        colours[i] = tcColours;
                    }
                } else {
                    newTrack = new TaxonTrack(null, names[i], subgroups, groups.get(i), null);
                    if (!p().colourSuites) {
                        fillColourArray(tcColours[i], colours[i]);
                    }
                    // set track ages, if required
                    if (p().cmpStd != null) {
                        p().cmpStd.loadEvents();
                        final TxGroup group = groups.get(i);
                        Double minAge = null;
                        Double maxAge = null;
                        for (final Taxon t : parent.getDb().getTxGroupTaxa(group)) {
                            final CompositeStandard.AgeRange r = p().cmpStd.getAgeRange(t);
                            // A single taxon without an age range voids the whole track range,
                            // leaving its ages unset.
                            if (r == null) { // fails if any range is null
                                minAge = null;
                                maxAge = null;
                                break;
                            }
                            // Either bound may be null; each present bound can widen both ends, so
                            // the result spans every known age of the group's taxa.
                            if (r.getMinAge() != null) {
                                if (minAge == null || r.getMinAge() < minAge) {
                                    minAge = r.getMinAge();
                                }
                                if (maxAge == null || r.getMinAge() > maxAge) {
                                    maxAge = r.getMinAge();
                                }
                            }
                            if (r.getMaxAge() != null) {
                                if (maxAge == null || r.getMaxAge() > maxAge) {
                                    maxAge = r.getMaxAge();
                                }
                                if (minAge == null || r.getMaxAge() < minAge) {
                                    minAge = r.getMaxAge();
                                }
                            }
                        }
                        // Track ages and units are set only when at least one bound was found.
                        if (minAge != null || maxAge != null) {
                            newTrack.minAge = minAge;
                            newTrack.maxAge = maxAge;
                            setTrackUnits(newTrack);
                        }
                    }
                }
                tracks.add(newTrack);
            }
        }
        curveData = new float[parent.getnSamples()][nTracks][nCurves];
        // This flag array is indexed by sample and curve only, not by track.
        curveHasOutsideCount = new boolean[parent.getnSamples()][nCurves];
        curveLabels = new String[parent.getnSamples()][nTracks];
        fillSampleData(cp, groups.toArray(), m, n);
    }

    private void setDataCat(final ChartProperties cp) throws SQLException, SBException {
        List<Category> cats = new LinkedList<Category>();
        for (final Smpdtl smpdtl : parent.plotSmpdtl) {
            if (parent.useAnalysis(smpdtl, true)) {
                for (final TaxonOcc occ : smpdtl.getOccurUnsorted()) {
                    if (useOcc(occ)) {
                        final Category c = parent.getDb().getCategory(occ.getTaxon().getCatMnem());
                        if (!cats.contains(c)) {
                            cats.add(c);
                        }
                    }
                }
            }
        }
        final int n = cats.size();
        // n is taken before sorting and filtering; tcColours and names are sized by n but filled
        // over the sorted list's size.
        cats = parent.sortFilterCategories(cats);

        final Color[] tcColours = new Color[n];
        final String[] names = new String[n];
        for (int i = 0; i < cats.size(); i++) {
            tcColours[i] = (p().inheritFilterColour ? cats.get(i).getColour() : p().colour);
            names[i] = cats.get(i).getMnem();
        }

        final int m = setTracks(names, null, tcColours, n);
        fillSampleData(cp, names, m, n);
    }

    private void setDataGenus(final ChartProperties cp) throws SQLException, SBException {
        final LinkedList<Genus> genera = new LinkedList<Genus>();

        // Outside overplotting, genera come from the occurrences used in plotted analyses,
        // deduplicated and sorted; when overplotting they follow the parent's track order.
        if (!isOverplot()) {
            for (final Smpdtl smpdtl : parent.plotSmpdtl) {
                for (final TaxonOcc occ : smpdtl.getOccurUnsorted()) {
                    if (useOcc(occ)) {
                        final Genus g = occ.getTaxon().getGenus();
                        if (!genera.contains(g)) {
                            genera.add(g);
                        }
                    }
                }
            }
            Collections.sort(genera);
        } else {
            for (final TaxonTrack track : parent.getOverplotTracks(this)) {
                genera.add((Genus) track.object);
            }
        }

        final int n = genera.size();
        final Color[] tcColours = new Color[n];
        final AttributedString[] attNames = new AttributedString[n];

        for (int i = 0; i < genera.size(); i++) {
            tcColours[i] = getDefaultColour();
            attNames[i] = toAttString(genera.get(i), false);
        }
        final Object[] arr = genera.toArray();
        final int m = setTracks(arr, attNames, tcColours, n);
        fillSampleData(cp, arr, m, n);
    }

    private void setDataSubType(final ChartProperties cp) throws SQLException, SBException {
        final LinkedList<String> types = new LinkedList<String>();

        for (final Smpdtl smpdtl : parent.plotSmpdtl) {
            for (final TaxonOcc occ : smpdtl.getOccurUnsorted()) {
                if (useOcc(occ)) {
                    final String type = occ.getSpecTypeString();
                    if (!types.contains(type)) {
                        types.add(type);
                    }
                }
            }
        }
        final int n = types.size();
        Collections.sort(types);

        final Color[] tcColours = new Color[n];
        final String[] names = new String[n];
        for (int i = 0; i < types.size(); i++) {
            tcColours[i] = getDefaultColour();
            names[i] = types.get(i);
        }
        final int m = setTracks(names, null, tcColours, n);
        fillSampleData(cp, names, m, n);
    }

    private void setDataBoolean(final ChartProperties cp) throws SQLException, SBException {
        // Boolean grouping always has two curves, in the order given by the group's curve names.
        final int n = 2;
        final Color[] tcColours = new Color[] { new Color(0x3366CC), new Color(0xCC3333) }; // blue and red
        final String[] curveNames = p().group.getCurveNames();
        assert (curveNames != null);

        final int m = setTracks(curveNames, null, tcColours, n);
        fillSampleData(cp, curveNames, m, n);
    }

    private void setDataTotal(final ChartProperties cp) throws SQLException, SBException {
        final int n = 1;
        String trackTitle;
        String prefix = null; // text shown before final track title
        if (getPanelTaxonOcc().getFilterObj() != null) {
            // An Integer filter means a category or group filter, so the prefix takes that
            // object's name; other filters describe themselves.
            if (getPanelTaxonOcc().getFilterObj().getFilter() instanceof Integer) {
                if (getFilterCat() != null) {
                    prefix = getFilterCat().getName();
                } else if (getFilterGroup() != null) {
                    prefix = getFilterGroup().getName();
                } else {
                    assert false;
                }
            } else {
                prefix = getPanelTaxonOcc().getFilterObj().toString(false);
            }
        }

        switch (p().calc_style) {
        case RELATIVE_OUTER:
            trackTitle = "% ";
            if (parent.p.filter_set != null) {
                trackTitle += parent.p.filter_set.getName();
            } else {
                trackTitle += parent.getDiscID().getAbr(true);
            }
            break;

        case RICHNESS:
        case SHANNON:
        case FISHER:
        case COSINETHETA:
            trackTitle = p().calc_style.toString();
            // Only the first letter is upper-cased; the rest keeps the enum's text.
            trackTitle = trackTitle.substring(0, 1).toUpperCase() + trackTitle.substring(1); // hack for capitalising
                                                                                              // first letter
            break;

        default:
            trackTitle = getPanelTotalTitle(p());
            if (isOverplot()) {
                trackTitle += ", cutoff = " + (int) p().cutoff;
            }
        }

        if (!p().hdr_key) {
            String dataInclustionDescriptor = getDataInclusionDescriptor();
            if (dataInclustionDescriptor != null) {
                trackTitle += ' ' + dataInclustionDescriptor;
            }
        }

        // With a prefix the title is lower-cased and bracketed, e.g. prefix "A" and title
        // "Richness" become "A (richness)".
        if (prefix != null) {
            trackTitle = prefix + " (" + trackTitle.toLowerCase() + ")";
        }

        final int m = setTracks(new String[] { trackTitle }, null, new Color[] { getDefaultColour() }, n); // wrap
                                                                                                           // string in
                                                                                                           // array
        fillSampleData(cp, null, m, n);

        // When overplot data differs from the underlying panel, both tracks get the larger width
        // so the overlay stays aligned; an empty underlying track zeroes this panel's width.
        if (isOverplot() && !parent.overplotDataMatches(this) && !tracks.isEmpty()) {
            final List<TaxonTrack> overplotTracks = parent.getOverplotTracks(this);
            if (overplotTracks.isEmpty()) {
                tracks.get(0).width = 0.0f;
                LOGGER.log(Level.WARNING, "inner taxon panel '" + toString() + "' overplot track non-empty on empty underlying track: ", this);
            } else {
                // find max width
                final TaxonTrack parentTrack = overplotTracks.get(0);
                final float maxWidth = Math.max(parentTrack.width, tracks.get(0).width);
                parentTrack.width = maxWidth;
                tracks.get(0).width = maxWidth;
            }
        }
    }

    private void fillSampleData(final ChartProperties cp, final Object[] objects, final int m, final int n) throws SQLException,
        SBException {
        assert (objects == null || objects.length == n);

        final float[][][] sampleData = new float[(parent.getnSamples())][n][m];
        final boolean[][][] sampleDataOutsideCount = new boolean[(parent.getnSamples())][n][m];
        // only needed for relative-outer method
        final float[] sampleTotal = p().calc_style == PanelTaxonProperties.Calc.RELATIVE_OUTER ? new float[parent.getnSamples()] : null;

        // per-taxon counts used for diversity, richness and semiquant calculations
        final HashMap[][] tally = new HashMap[parent.getnSamples()][n];
        final AbnScheme[] abnSchemes = new AbnScheme[parent.getnSamples()];
        Set<Taxon> eventTaxa = null;
        // eventTaxa stays null unless an interpretation exists and the option is on; null means no
        // taxon restriction.
        if (getInterp() != null && p().onlyIncludeTaxaLinkedToEvents) {
            eventTaxa = new HashSet<Taxon>();
            for (final WellEvent ev : getInterp().getEvents()) {
                final Taxon eventTaxon = ev.getEvent().getTaxon();
                eventTaxa.add(eventTaxon);
            }
        }
        final Iterator sampleIt = parent.getSampleIterator(cp);
        int nSample = 0; // index of sample excluding when missing analysis or sample is outside block range
        while (sampleIt.hasNext()) {
            final Sample sample = (Sample) sampleIt.next();
            final Boolean sampleOutside = isOutsideBlockRange(sample);
            for (final Smpdtl smpdtl : sample.getAnalyses()) {
                if (parent.useAnalysis(smpdtl, true)) {
                    // A null result means the sample lies inside the block range; any non-null
                    // value skips counting here but the value is still passed to setDataRange
                    // below.
                    if (sampleOutside == null) { // omit stuff when sample outside block range
                        if (p().colourSuites) {
                            fillColourArray(analystColours[nSample], colours[nSample]);
                        }
                        // guard against more analyses than allocated sample slots
                        if (nSample > (abnSchemes.length - 1)) {
                            System.out
                            .println("Quitting sample/analysis setting loop in PanelTaxon.fillSampleData due to array size mismatch");
                            break;
                        }
                        abnSchemes[nSample] = parent.getDb().getAbnScheme(smpdtl.getHeader().getAbnSchID(), false);
                        if (abnSchemes[nSample] != null && p().abn_style == PanelTaxonProperties.Abundance.SEMIQ) {
                            putSemiQuantSuite(smpdtl.getHeader());
                        }
                    }
                    for (final TaxonOcc fss : smpdtl.getOccurUnsorted()) {
                        // When restricted to event taxa, occurrences of other taxa contribute
                        // neither to curves nor to the relative-outer total.
                        if (eventTaxa != null && !(eventTaxa.contains(fss.getTaxon()))) {
                            continue;
                        }
                        if (useOcc(fss)) {
                            Integer j = null; // always must be set unless overplotting or outside block range

                            List<Integer> multiCurves = null; // in grouping mode, may need to add data to more than
                                                              // one curve

                            switch (p().group) {
                            case CAT:
                            case SUBTYPE:
                                final String compString;
                                switch (p().group) {
                                case CAT:
                                    compString = fss.getTaxon().getCatMnem();
                                    break;
                                case SUBTYPE:
                                    compString = fss.getSpecTypeString();
                                    break;
                                default:
                                    assert false;
                                    compString = "";
                                }
                                // find the curve index of this string
                                for (int i = 0; i < n; i++) {
                                    if (compString.equals(objects[i])) {
                                        j = i;
                                        break;
                                    }
                                }
                                break;

                            case GENUS:
                                for (int i = 0; i < n; i++) {
                                    if (((Genus) objects[i]).getGenID() == fss.getTaxon().getGenID()) {
                                        j = i;
                                        break;
                                    }
                                }
                                break;

                            // An occurrence may belong to several groups; the first match goes in
                            // j and, once a second is found, every match is gathered in
                            // multiCurves so the count is split among them.
                            case GROUP:
                                for (int i = 0; i < n; i++) {
                                    if (((TxGroup) objects[i]).isMember(fss.getTaxon().getSpecID(),
                                                                        parent.p.applySynToGroups ? parent.p
                                                                                .getSynSchID() : 0)) {
                                        if (j == null) {
                                            j = i;
                                        } else {
                                            if (multiCurves == null) {
                                                multiCurves = new LinkedList<Integer>();
                                                multiCurves.add(j);
                                            }
                                            multiCurves.add(i);
                                        }
                                    }
                                }

                                break;

                            case SITU:
                                // Reworked occurrences map to curve 1 and in-situ ones to curve 0;
                                // the same mapping for questionable below.
                                j = fss.getReworked() ? 1 : 0; // map rw true to curve 1
                                break;

                            case CONF:
                                j = fss.getQuestionable() ? 1 : 0; // map quest true to curve 1
                                break;

                            // Caved occurrences get their own index so labels and caved status are
                            // recorded, even though those curves are not plotted.
                            case CV:
                                j = fss.getCaved() ? 1 : 0; // needed to register labels for caved
                                                            // occurrences and store caved status, even
                                                            // though these aren't used for plotting
                                break;

                            default:
                                j = 0;
                                break;
                            }

                            if (sampleOutside == null) {

                                assert (isOverplot() || j != null);
                                if (j != null) {

                                    // With multiCurves the count divisor is the number of matching
                                    // groups, e.g. a taxon in 3 groups with count 6 adds 2 to each
                                    // curve.
                                    Integer[] jArr = new Integer[multiCurves != null ? multiCurves.size() : 1];

                                    if (multiCurves != null) {
                                        jArr = multiCurves.toArray(new Integer[] {});
                                    } else {
                                        jArr[0] = j;
                                    }

                                    // added for group mode in which a single occurrence may need to be added to
                                    // multiple curves
                                    for (final Integer j2 : jArr) {
                                        // countOcc takes the track index as its curve argument, so
                                        // sampleData is laid out [sample][n][m] with n objects and
                                        // m subgroups, the reverse of the field names.
                                        countOcc(sampleData, sampleDataOutsideCount, nSample, j2, m, fss,
                                                 smpdtl, abnSchemes[nSample], tally, jArr.length);

                                        setLabel(fss, nSample, j2,
                                                 p().group != PanelTaxonProperties.Group.SITU
                                                         && !Boolean.TRUE.equals(p().includeRw), p().group == PanelTaxonProperties.Group.SPEC
                                                         && p().abn_style == PanelTaxonProperties.Abundance.MIX,
                                                 p().group != PanelTaxonProperties.Group.CONF, null);
                                    }
                                }
                            }

                            // Track data ranges are only widened for SINGLE style, where j is also
                            // a track index; the size check keeps an unmatched or out-of-range
                            // curve index from reaching tracks.get, and caved or reworked
                            // occurrences never extend a range.
                            if (p().track_style == PanelTaxonProperties.Track.SINGLE && j != null && tracks.size() > j
                                                                                 && !fss.getCaved()
                                                                                 && !fss.getReworked()) {
                                tracks.get(j).setDataRange(nSample, sampleOutside);
                            }
                        }
                        // The relative-outer total uses parentUseOcc, not useOcc, so the
                        // denominator covers everything the parent panel admits, not just this
                        // panel's filter; it is summed with divisor 1, giving one total per
                        // sample.
                        if (p().calc_style == PanelTaxonProperties.Calc.RELATIVE_OUTER && sampleOutside == null && parentUseOcc(fss)) {
                            sampleTotal[nSample] += getDerivedCount(fss, smpdtl, abnSchemes[nSample], 1); // 1 for divisor, since a
                                                                                             // single total per sample
                                                                                             // is required
                        }
                    }
                    // nSample advances once per used analysis, not per sample, so a sample with
                    // two used analyses takes two slots; samples outside the block range take
                    // none, which is why the bound check above can trip.
                    if (sampleOutside == null) {
                        // note that nSample counts samples and analyses, but omits samples outside block range--thus
                        // analyses without blocks increment nSample
                        nSample++;
                    }
                }
            }
        }
        // Semiquant values are derived from the full tally, so this runs only after every sample
        // has been counted.
        if (p().abn_style.setSemiQuant()) {
            setSemiQuant(sampleData, tally, abnSchemes, n);
        }
        copySampleData(sampleData, sampleDataOutsideCount, m, cp, sampleTotal, tally);
    }

    private float getDerivedCount(final TaxonOcc fss, final Smpdtl smpdtl, final AbnScheme abnScheme, final int divisor) {
        // with mixed abundance, no abundance scheme is applied
        double derivedCount = fss.getDerivedCount(p().abn_style == PanelTaxonProperties.Abundance.MIX ? null : abnScheme, (p().useSplits ? smpdtl.getCoarse() : 0.0f), (p().useSplits ? smpdtl.getMedium() : 0.0f), (p().useSplits ? smpdtl.getFine() : 0.0f));
        derivedCount = getNormalisedCount(smpdtl, derivedCount);
        // Divisors of 0 or 1 leave the count unchanged, so a zero divisor never divides.
        if (divisor > 1) {
            derivedCount /= divisor;
        }
        return (float) derivedCount;
    }

    private double getNormalisedCount(final Smpdtl smpdtl, double derivedCount) {
        // Counts are scaled to a standard weight only for a positive sample weight and never for
        // semiquant data; e.g. normalWeight 10 and weight 5 doubles the count.
        if (p().normaliseWeight && smpdtl.getWeight() > 0 && p().abn_style != PanelTaxonProperties.Abundance.SEMIQ) {
            derivedCount *= p().normalWeight / smpdtl.getWeight();
        }
        return derivedCount;
    }

    /**
     * Adds the count of an occurrence to the sample data and tally arrays.
     *
     * @param divisor number by which the count is to be divided--the number of
     *                curves the occurrence is shared among
     */
    private void countOcc(final float[][][] sampleData, final boolean[][][] sampleDataOutsideCount, final int nSample, final int j, final int m,
                          final TaxonOcc fss, final Smpdtl smpdtl, final AbnScheme abnScheme, final HashMap[][] tally, final int divisor) {
        // With mixed abundance, a zero total count means the taxon is not present, so it adds
        // nothing and no tally entry is made.
        if (p().abn_style == PanelTaxonProperties.Abundance.MIX && fss.getTotalCount() == 0) {
            return; // omit not present taxa
        }
        // Outside-count (caved or reworked) occurrences never enter the per-taxon tally, so
        // diversity, richness and semiquant figures ignore them, while plain abundance still adds
        // them below.
        if (!fss.isOutsideCount()
            && (p().calc_style.isDiversity || p().calc_style == PanelTaxonProperties.Calc.RICHNESS || p().abn_style
                    .setSemiQuant())) {
            if (tally[nSample][j] == null) {
                tally[nSample][j] = new HashMap<Object, Float>();
            }
            // Repeated occurrences of the same taxon in one sample and curve are summed into one
            // tally entry.
            if (tally[nSample][j].get(fss.getTaxon()) == null) {
                tally[nSample][j].put(fss.getTaxon(), getDerivedCount(fss, smpdtl, abnScheme, divisor));
            } else {
                float count = (Float) tally[nSample][j].get(fss.getTaxon());
                count += (getDerivedCount(fss, smpdtl, abnScheme, divisor));
                tally[nSample][j].put(fss.getTaxon(), count);
            }
        }

        switch (p().calc_style) {
        case RICHNESS:
            // Richness adds 1 per occurrence here; distinct-taxon counting comes from the tally.
            sampleData[nSample][j][m > 1 ? getSubgroupInt(fss) : 0] += 1;
            break;

        case SHANNON:
        case FISHER:
            sampleData[nSample][j][0] += getDerivedCount(fss, smpdtl, abnScheme, divisor);
            break;

        default: // abundance horizontal range track
            // With CMF subgrouping the three slots hold coarse, medium and fine counts, so m must
            // be at least 3; these counts are not divided among shared curves.
            if (p().subgroup == PanelTaxonProperties.SubGroup.CMF) {
                final AbnScheme abnSch =
                        (p().abn_style == PanelTaxonProperties.Abundance.MIX ? null : abnScheme);
                sampleData[nSample][j][0] +=
                        getNormalisedCount(smpdtl,
                                           fss.getDerivedCount(abnSch,
                                                               TaxonOcc.SizeFraction.COARSE,
                                                               p().useSplits ? smpdtl.getCoarse() : 0.0f));
                sampleData[nSample][j][1] +=
                        getNormalisedCount(smpdtl,
                                           fss.getDerivedCount(abnSch,
                                                               TaxonOcc.SizeFraction.MEDIUM,
                                                               p().useSplits ? smpdtl.getMedium() : 0.0f));
                sampleData[nSample][j][2] +=
                        getNormalisedCount(smpdtl,
                                           fss.getDerivedCount(abnSch,
                                                               TaxonOcc.SizeFraction.FINE, p().useSplits ? smpdtl
                                                                       .getFine() : 0.0f));
            } else {
                sampleData[nSample][j][m > 1 ? getSubgroupInt(fss) : 0] += getDerivedCount(fss, smpdtl, abnScheme, divisor);

                // The flag reflects the last occurrence added to this slot, not any earlier one.
                sampleDataOutsideCount[nSample][j][m > 1 ? getSubgroupInt(fss) : 0] = fss.isOutsideCount();
            }
            break;
        }
    }
}
