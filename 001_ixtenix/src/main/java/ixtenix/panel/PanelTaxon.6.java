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
import java.util.ListIterator;
import java.util.Observer;
import ixtenix.core.ChartProperties;
import ixtenix.util.ChartObject;
import ixtenix.util.ChartObjectCompareDepth;

import model2_1.AbnScheme;
import model2_1.CompositeStandard;
import model2_1.CompositeStandardEvent;
import model2_1.Genus;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.TxGroup;
import model2_1.Well;
import model2_1.WellEvent;
import util.SBException;

/**
 * Builds the per-sample curve arrays for a taxon panel, one track per taxon or event, or one
 * multi-curve track, and keeps them as the Observer of the models it charts.
 */
public class PanelTaxon extends PanelTaxonBase implements Observer
{
    private int nTracks;	 // number of tracks to be plotted.
    private int nCurves;	 // number of data channels (curves) per track
    private float[][][] curveData;
    private boolean[][] curveHasOutsideCount;
    private String[][] curveLabels;
    private Color[] analystColours;	 // colours for different Smpdtls. Only useful if colours are used for each subgroup, not for tracks.
    private boolean[][] markerData;	 // [nSample][nTrack] records whether marker species are present
    Color[][] colours;		 // colours assigned to the curves
    private List<TaxonTrack> tracks = new ArrayList();	// One track per species for single curve, species or strat event
    private ChartObject[][] events;

    /**
     * Arrays are indexed [sample][track][curve]. Tracks are the taxa or events, and curves are the
     * m subgroups (or all taxa in MULTI style). Only samples inside the block range fill a slot,
     * so nSample counts only those.
     */
    private void setDataSpecies(ChartProperties cp) throws SQLException, SBException
    {
        String[] subgroups = getSubgroups();
        int m = subgroups.length;

        int n;	//number of taxa or events.
        Color[][] tcColours;
        List<Taxon> taxa = null;	// list of taxa whether used for tracks or not

        if (!isOverplot())
        {
            // When restricted to interpreted events, the taxa come from the events and a set
            // removes duplicates. Events with no taxon add nothing, so the list may be empty.
            if (getInterp() != null && p().onlyIncludeTaxaLinkedToEvents)
            {
                HashSet<Taxon> taxaSet = new HashSet();

                for (WellEvent ev : getInterp().getEvents())
                {
                    Taxon eventTaxon = ev.getEvent().getTaxon();
                    if (eventTaxon != null)
                        taxaSet.add(eventTaxon);
                }

                taxa = new ArrayList(taxaSet);
            }
            else
            {
                // The map is keyed by an Integer, so a taxon seen in several wells is added once.
                HashMap<Integer, Taxon> taxaMap = new HashMap();
                for (Well well : getBlock().getWells())
                    well.fillTaxonList(taxaMap, parent.getDiscID().getChar(), 0, 0);
                taxa = new ArrayList(taxaMap.values());
            }

            // A single well delegates sorting to the well. Several wells use the depth-based
            // bubble sort below.
            if (getBlock().getWells().size() == 1) // single well
                getBlock().getWell().sortTaxonList(taxa, parent.getDiscID(), p().sortType.getIntegerEquivalent());
            else						// multiple wells
                sortTaxonList(taxa);				// create sorted list of taxa
            ListIterator<Taxon> listIt = taxa.listIterator();
            while (listIt.hasNext())
            {
                Taxon taxon = listIt.next();
                // Only the first non-null filter applies; each branch ends in continue, so
                // specimen, category, group, set and composite standard are tried in that order
                // and the rest are skipped.
                if (getFilterSpec() != null)
                {
                    if (taxon.getSpecID() != getFilterSpec().getSpecID())
                        listIt.remove();
                    continue;
                }
                if (getFilterCat() != null)
                {
                    if (getIncludeSubCats())
                    {
                        // With subcategories included, any category whose mnemonic starts with the
                        // filter's mnemonic is kept.
                        if (!taxon.getCatMnem().startsWith(getFilterCat().getMnem()))
                            listIt.remove();
                    }
                    else if (!taxon.getCatMnem().equals(getFilterCat().getMnem()))
                        listIt.remove();
                    continue;
                }
                if (getFilterGroup() != null)
                {
                    // Group membership is tested against the synonymy scheme only when synonyms
                    // are applied to groups, otherwise with scheme 0.
                    if (!getFilterGroup().isMember(taxon.getSpecID(), parent.p.applySynToGroups ? parent.p.synschID : 0))
                        listIt.remove();
                    continue;
                }

                if (getFilterSet() != null)
                {
                    boolean found = false;
                    for (TxGroup group : getFilterSet().getGroups())
                    {
                        if (group.isMember(taxon.getSpecID(), parent.p.applySynToGroups ? parent.p.synschID : 0))
                        {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                        listIt.remove();
                    continue;
                }

                if (getFilterCmpStd() != null)
                {
                    // Events are loaded before each membership test, since hasTaxon reads the
                    // loaded events.
                    getFilterCmpStd().loadEvents();
                    if (!getFilterCmpStd().hasTaxon(taxon.getSpecID()))
                        listIt.remove();
                }
            }

            n = taxa.size();

            tracks.clear();
            events = null;
            // MULTI puts every taxon as its own curve on one track. For example, 7 taxa give
            // nTracks=1 and nCurves=7.
            if (p().track_style == PanelTaxonProperties.Track.MULTI)
            {
                nCurves = n;
                nTracks = 1;
                tcColours = new Color[nTracks][nCurves];
                String[] curveNames = new String[n];
                for (int i = 0; i < n; i++)
                {
                    Taxon t = taxa.get(i);
                    String tString = t.toString(p().hdr_author);
                    if (parent.p.synschID > 0)
                    {
                        Taxon pref = t.getPreferred(parent.p.synschID);
                        if (pref != null)
                            tString += " (" + pref.toString(p().hdr_author) + ")";
                    }
                    curveNames[i] = tString;
                }
                TaxonTrack track = new TaxonTrack(null, "Species", curveNames, null, null);
                tracks.add(track);
            }
            else
            {
                // one track per taxon or event
                nCurves = m;
                Iterator it;

                // Age sorting takes its tracks from the composite standard's events rather than
                // from the taxa. Without a composite standard filter it throws.
                if (p().sortType != PanelTaxonProperties.Sort.SORTAGE)
                    it = taxa.iterator();
                else
                {
                    if (getFilterCmpStd() == null)
                        throw new SBException("Attempt to sort data by Event Age when Inner Panel not restricted to Composite Standard.");
                    getFilterCmpStd().loadEvents();
                    List<CompositeStandardEvent> csEvs = getFilterCmpStd().getEvents();
                    ListIterator<CompositeStandardEvent> evit = csEvs.listIterator();

                    while (evit.hasNext())
                    {
                        CompositeStandardEvent cse = evit.next();
                        Taxon et = cse.getEvent().getTaxon();

                        // Events whose taxon is absent from the filtered taxa, or that have no
                        // taxon, are removed from the standard's event list itself.
                        if (et != null && taxa.contains(et))
                            continue;
                        evit.remove();
                    }
                    // n is reset to the number of surviving events, so the track count can differ
                    // from the taxa count.
                    n = csEvs.size();
                    // note: the tracks now come from the Composite Standard events rather than the taxa.
                    it = csEvs.iterator();
                }

                nTracks = n;
                tcColours = new Color[nTracks][nCurves];
                // i starts at -1 and is raised before use, so tcColours and events stay aligned
                // with tracks.add.
                int i = -1;

                while (it.hasNext())
                {
                    Object o = it.next();
                    AttributedString attString = null;	//if event, leave taxon name empty
                    Taxon taxon;
                    String tName;

                    if (o instanceof Taxon)
                    {
                        taxon = (Taxon) o;
                        tName = taxon.toString(p().hdr_author);
                        if (parent.p.getSynSchID() > 0)
                        {
                            try
                            {
                                Taxon pref = taxon.getPreferred(parent.p.synschID);
                                if (pref != null)
                                {
                                    tName += "  (";
                                    tName += pref.toString(p().hdr_author, false);
                                    tName += ")";
                                }
                            }
                            // catch exceptions as trying to handle them at this point
                            // will throw off the whole remainder of the method.
                            // Anyway, if there's an error, the list will simply go without
                            // synonyms, which isn't too bad.
                            catch (SQLException | SBException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        attString = toAttString(taxon, false);
                    }
                    else
                    {
                        // An event track takes the event's taxon, which the age-sort filter above
                        // ensured is non-null, so taxon.getAlphaCode below does not see null here.
                        taxon = ((CompositeStandardEvent) o).getEvent().getTaxon();
                        tName = ((CompositeStandardEvent) o).toStringName();
                    }

                    TaxonTrack track = new TaxonTrack(attString, tName, null, o, taxon.getAlphaCode());
                    if (p().cmpStd != null)
                    {
                        p().cmpStd.loadEvents();
                        if (o instanceof CompositeStandardEvent)
                            track.minAge = ((CompositeStandardEvent) o).getCSU();	// for a single event, only the minimum age is set
                        else
                        {
                            CompositeStandard.AgeRange range = p().cmpStd.getAgeRange(taxon);
                            if (range != null)
                            {
                                track.minAge = range.getMinAge();
                                track.maxAge = range.getMaxAge();
                            }
                        }
                        setTrackUnits(track);
                    }
                    tracks.add(track);

                    // Set the colours
                    Color colour;
                    if (p().highlightGroup != null && p().highlightGroup.isMember(taxon.getSpecID(), parent.p.getSynSchID()))
                        colour = p().highlightColour;
                    else
                        colour = getDefaultColour();

                    i++;
                    fillColourArray(colour, tcColours[i]);

                    // Event markers are drawn only for a single well with a non-empty
                    // interpretation, since depths come from getBlock().getWell().
                    if (p().drawEvents && getBlock().getWells().size() == 1 && getInterp() != null && !getInterp().getEvents().isEmpty())
                    {
                        Taxon pref = null;
                        if (parent.p.getSynSchID() > 0)
                            pref = taxon.getPreferred(parent.p.synschID);
                        List<ChartObject> trackEvents = new LinkedList();
                        for (WellEvent ev : getInterp().getEvents())
                        {
                            // An event matches on the taxon itself or on its preferred synonym,
                            // when a synonymy scheme is set.
                            if ((ev.getEvent().getSpecID() == taxon.getSpecID()) || (pref != null && ev.getEvent().getSpecID() == pref.getSpecID()))
                            {
                                double depth = getBlock().getWell().getDepth(ev.getSample(), cp.correctDepths, cp.correctCuttings);
                                // The bounds are strict, so events exactly at the top or base
                                // depth are left out.
                                if (depth > getBlock().getTopDepth() && depth < getBlock().getBaseDepth())
                                {
                                    ChartObject co = new ChartObject(ev, getBlock().scaleDepth((float) depth));
                                    String evString = ev.toString(false, false, false); //disable default decor switches so only choose these locally
                                    // The taxon name is stripped from the event text so the label
                                    // shows only the rest, for example the event type.
                                    if (evString.contains(taxon.toString(false, false, false)))
                                    {
                                        evString = evString.replace(taxon.toString(false, false, false), "");
                                    }
                                    co.setPlotName(evString.trim()); //set track events label to whatever is not taxon name
                                    co.setCorrDepth(depth);
                                    trackEvents.add(co);
                                }
                            }
                        }
                        if (!trackEvents.isEmpty())
                        {
                            Collections.sort(trackEvents, new ChartObjectCompareDepth());
                            // The events array is created lazily. Tracks with no events keep null
                            // entries, and events stays null when no track has any.
                            if (events == null)
                                events = new ChartObject[nTracks][];
                            events[i] = trackEvents.toArray(new ChartObject[trackEvents.size()]);
                        }
                    }
                }
            }
        }
        else
        {	// overplot
            // Overplot reuses the parent's tracks, whose objects are taxa, as the Taxon cast below
            // requires.
            assert p().track_style == PanelTaxonProperties.Track.SINGLE;
            tracks = parent.getOverplotTracks(this);
            n = tracks.size();
            nTracks = n;
            nCurves = m;
            tcColours = new Color[nTracks][nCurves];

            for (int nTrack = 0; nTrack < nTracks; nTrack++)
            {
                TaxonTrack track = tracks.get(nTrack);
                Color colour;
                if (p().highlightGroup != null && p().highlightGroup.isMember(((Taxon) track.object).getSpecID(), parent.p.getSynSchID()))
                    colour = p().highlightColour;
                else
                    colour = getDefaultColour();

                fillColourArray(colour, tcColours[nTrack]);
            }
        }

        // Now take the data
        float[][][] sampleData = new float[parent.getnSamples()][n][m];
        // The tally counts occurrences per sample and track, without outside-count ones, for the
        // semi-quantitative step.
        int[][] tally = new int[parent.getnSamples()][n];		// number of occurrences, excluding outside-count data
        AbnScheme[] abnSchemes = new AbnScheme[parent.getnSamples()];	// This is the sample (analysis) abnschemes.
        float[] sampleTotal = new float[parent.getnSamples()]; 		// stores sample totals for relative abundance calculations
        curveData = new float[parent.getnSamples()][nTracks][nCurves];
        markerData = new boolean[parent.getnSamples()][nTracks];
        curveHasOutsideCount = new boolean[parent.getnSamples()][nCurves];	// this tracks whether any outside count data is present
        // The label array is sized by n, not nTracks. In MULTI style the track index j is a taxon
        // index, up to n-1.
        curveLabels = new String[parent.getnSamples()][n];

        // With colour suites each sample gets the colour of its analysis. Otherwise each sample
        // row shares the track colours.
        if (p().colourSuites)
            colours = new Color[parent.getnSamples()][nCurves];
        else
            colours = tcColours;		// point to the previously-filled colour array.

        Iterator<Sample> sampleIt = parent.getSampleIterator(cp);

        int nSample = 0;	//Count of the included samples

        while (sampleIt.hasNext())
        {
            Sample sample = sampleIt.next();
            // A null result means inside the block range. Only then are data stored and nSample
            // raised; outside samples still update track data ranges.
            Boolean sampleOutsideRange = isOutsideBlockRange(sample);
            for (Smpdtl smpdtl : sample.getAnalyses())
            {
                if (!parent.useAnalysis(smpdtl, false))
                    continue;
                if (sampleOutsideRange == null)
                {
                    // Guards against more qualifying analyses than parent.getnSamples() allowed
                    // for, which would overrun every per-sample array.
                    if (nSample > abnSchemes.length - 1)
                    {
                        System.out.println("Quitting sample/analysis setting loop in PanelTaxon.setData due to array size mismatch");
                        break;
                    }
                    if (p().colourSuites)
                        fillColourArray(analystColours[nSample], colours[nSample]);
                    abnSchemes[nSample] = parent.getDb().getAbnScheme(smpdtl.getHeader().getAbnSchID(), false);
                    if (abnSchemes[nSample] != null && p().abn_style == PanelTaxonProperties.Abundance.SEMIQ)
                        putSemiQuantSuite(smpdtl.getHeader());
                }
                Iterator<TaxonOcc> it = smpdtl.getOccurUnsorted().iterator();
                while (it.hasNext())
                {
                    TaxonOcc fss = it.next();
                    if (useOcc(fss))
                    {
                        ArrayList<Integer> matchingTracks = new ArrayList();
                        switch (p().track_style)
                        {
                            case SINGLE:
                                for (int trackNo = 0; trackNo < tracks.size(); trackNo++)
                                {
                                    Taxon t = tracks.get(trackNo).getTaxon();
                                    if (fss.getTaxon().getSpecID() == t.getSpecID())
                                    {
                                        matchingTracks.add(trackNo);
                                        // With age sorting several events can share one taxon, so
                                        // an occurrence goes to every matching track. Otherwise it
                                        // stops at the first match.
                                        if (p().sortType != PanelTaxonProperties.Sort.SORTAGE) // only with age sort can one occurrence go to several tracks
                                            break;
                                    }
                                }
                                break;
                            case MULTI:
                                // index of the taxon within the taxa list
                                int groupIndex = 0;
                                // A taxon not in the list falls back to index 0, so its counts
                                // join the first curve.
                                if (taxa != null)
                                    for (int taxaNum = 0; taxaNum < taxa.size(); taxaNum++)
                                    {
                                        Taxon t = taxa.get(taxaNum);
                                        if (fss.getTaxon().getSpecID() == t.getSpecID())
                                            groupIndex = taxaNum;
                                    }

                                matchingTracks.add(groupIndex);
                                break;
                        }

                        // At this point we have got the track(s)
                        // that will accept the data in this analysis, TaxonOcc.
                        // Now go on to add the data to the track(s).

                        for (Integer j : matchingTracks)
                        {
                            if (sampleOutsideRange == null)
                            {
                                if (p().subgroup != PanelTaxonProperties.SubGroup.CMF) // (integrate size fractions)
                                {
                                    float count = 0f;
                                    switch (p().abn_style)
                                    {
                                        case Q:
                                            count = (float) fss.getDerivedCount(abnSchemes[nSample], p().useSplits ? smpdtl.getCoarse() : 0, p().useSplits ? smpdtl.getMedium() : 0, p().useSplits ? smpdtl.getFine() : 0);
                                            break;
                                        case SEMIQ:
                                            if (abnSchemes[nSample] == null)
                                                count = 0f;
                                            else
                                                count = fss.isOutsideCount() ? 0 : fss.getDerivedCount(abnSchemes[nSample]);
                                            break;
                                        case MIX:
                                            count = (float) fss.getTotalCount(p().useSplits ? smpdtl.getCoarse() : 0, p().useSplits ? smpdtl.getMedium() : 0, p().useSplits ? smpdtl.getFine() : 0);
                                            break;
                                        case PA:
                                            // Presence-absence plots a fixed value of 5 for any
                                            // occurrence that is not outside-count.
                                            count = fss.isOutsideCount() ? 0 : 5; // automatically set to 5 if present; any counts or flags are ignored
                                            break;
                                        default:
                                            assert false;
                                    }

                                    if (p().abn_style != PanelTaxonProperties.Abundance.PA)
                                    {
                                        // Weight normalisation scales counts to normalWeight. For
                                        // example, a count of 12 in a 2 g sample with normalWeight
                                        // 10 becomes 60. Weights of 0.0029 or below are left
                                        // unscaled, which avoids dividing by zero.
                                        if (p().normaliseWeight && smpdtl.getWeight() > 0.0029f && !p().abn_style.setSemiQuant()) // don't normalise for semiquant
                                            count *= p().normalWeight / smpdtl.getWeight();

                                        // With a single subgroup every count goes into curve 0.
                                        sampleData[nSample][j][m > 1 ? getSubgroupInt(fss) : 0] += count;
                                    }
                                    else // presence-absence is not normalised, and is set rather than summed
                                        sampleData[nSample][j][m > 1 ? getSubgroupInt(fss) : 0] = count;
                                }
                                else // coarse, medium and fine fractions as separate curves
                                {
                                    // CMF writes curves 0 to 2 as coarse, medium and fine, so m
                                    // must be at least 3. Only Q and MIX have size-fraction data.
                                    switch (p().abn_style)
                                    {
                                        case Q:
                                            sampleData[nSample][j][0] += fss.getDerivedCount(abnSchemes[nSample], TaxonOcc.SizeFraction.COARSE, p().useSplits ? smpdtl.getCoarse() : 0);
                                            sampleData[nSample][j][1] += fss.getDerivedCount(abnSchemes[nSample], TaxonOcc.SizeFraction.MEDIUM, p().useSplits ? smpdtl.getMedium() : 0);
                                            sampleData[nSample][j][2] += fss.getDerivedCount(abnSchemes[nSample], TaxonOcc.SizeFraction.FINE, p().useSplits ? smpdtl.getFine() : 0);
                                            break;
                                        case MIX:
                                            // When splits are not used the factor is 1, not 0 as
                                            // in the Q branch above.
                                            sampleData[nSample][j][0] += fss.getCoarse() * (p().useSplits ? smpdtl.getCoarse() : 1);
                                            sampleData[nSample][j][1] += fss.getMedium() * (p().useSplits ? smpdtl.getMedium() : 1);
                                            sampleData[nSample][j][2] += fss.getFine() * (p().useSplits ? smpdtl.getFine() : 1);
                                            break;
                                        default:
                                            throw new SBException("Attempt to use split-factor sub-grouping for " + p().abn_style.toString());
                                    }
                                }

                                if (!fss.isOutsideCount())
                                    tally[nSample][j]++;

                                // Set the label.
                                boolean useSubjAbund = p().abn_style == PanelTaxonProperties.Abundance.MIX || (p().abn_style == PanelTaxonProperties.Abundance.SEMIQ && p().plot_style == PanelTaxonProperties.Plot.NUMBERS);
                                setLabel(fss, nSample, j, !Boolean.TRUE.equals(p().includeRw),
                                        useSubjAbund, true,
                                        abnSchemes[nSample]);

                                // a single track gets the marker flags of all taxa
                                if (nTracks == 1)
                                    markerData[nSample][0] = markerData[nSample][0] || fss.isMarker();
                                else
                                    markerData[nSample][j] = markerData[nSample][j] || fss.isMarker();
                            }

                            // Set down the track's range of first and last sample positions.
                            if (p().track_style == PanelTaxonProperties.Track.SINGLE && !fss.getCaved() && !fss.getReworked())
                                tracks.get(j).setDataRange(nSample, sampleOutsideRange);
                        }		//next track in list to place data

                    }		// end if useOcc

                    // parentUseOcc, so that in overplot the total covers the full set of corresponding wells.
                    if (p().calc_style == PanelTaxonProperties.Calc.RELATIVE_OUTER && sampleOutsideRange == null)
                    {
                        if (parentUseOcc(fss))
                            sampleTotal[nSample] += getDerivedCount(fss, smpdtl, abnSchemes[nSample], 1);
                    }
                }			// end while (it.hasNext())

                if (sampleOutsideRange == null)
                    nSample++;
            }			// end for Smpdtl

        } // next sample

        // Semi-quantitative scaling runs after all samples are summed, because it needs the
        // complete tally.
        if (p().abn_style.setSemiQuant())
            setSemiQuant(sampleData, tally, abnSchemes, n);

        copySampleData(sampleData, null, m, cp, sampleTotal, null);

    } // End setDataSpecies

    void setAnalystColours(Color[] colours)
    {
        analystColours = colours;
    }

    /**
     * Sorts the taxa by end-sample depth across wells. Sort 0 orders by shallowest first-end
     * position ascending; sort 1 uses the deepest position, descending.
     */
    private void sortTaxonList(List taxa) throws SBException, SQLException
    {
        int sort = p().sortType.getIntegerEquivalent();
        // The genus sort first gives a stable alphabetical order among taxa with equal depth,
        // since the bubble sort swaps only strictly out-of-order pairs.
        Taxon.sort(taxa, Taxon.SortOrder.SORT_GENUS);
        Float[] ypos = new Float[taxa.size()];
        for (int i = 0; i < taxa.size(); i++)
        {
            Taxon taxon = (Taxon) taxa.get(i);
            // combine the end-sample positions over all wells: the minimum for sort 0, otherwise the maximum
            for (Well well : getBlock().getWells())
            {
                double depth = well.getEndSampleDepth(taxon.getSpecID(), parent.getDiscID(), sort);
                float y = getBlock().scaleDepth((float) depth, well);
                if (ypos[i] == null)
                    ypos[i] = y;
                else if (p().sortType.getIntegerEquivalent() == 0)
                    ypos[i] = Math.min(ypos[i], y);
                else
                    ypos[i] = Math.max(ypos[i], y);
            }

        }

        // Bubble sort taxa with new depth values
        boolean swap = true;
        while (swap)
        {
            swap = false;
            for (int i = 1; i < ypos.length; i++)
            {
                // Any other sort value never swaps, so the genus order is kept.
                if ((sort == 0 && ypos[i] < ypos[i - 1]) || (sort == 1 && ypos[i] > ypos[i - 1]))
                {
                    swap = true;
                    float tempDepth = ypos[i];
                    ypos[i] = ypos[i - 1];
                    ypos[i - 1] = tempDepth;
                    Taxon tempTaxon = (Taxon) taxa.get(i);
                    taxa.remove(i);
                    taxa.add(i - 1, tempTaxon);
                    // The scan restarts after each swap, so the cost is quadratic or worse. This
                    // is fine for short taxon lists.
                    break;
                }
            }

        }
    }

    /**
     * Method to get the AttributedString for either Taxon or Genus.
     */
    private AttributedString toAttString(Object o, boolean overrideCat)
    {
        // Synonyms are requested only with a positive scheme ID; otherwise null is passed.
        if (o instanceof Taxon)
            return ((Taxon) o).toAttributedString(p().hdr_italics, p().hdr_author, overrideCat, parent.p.synschID > 0 ? parent.p.synschID : null);
        if (o instanceof Genus)
            return ((Genus) o).toAttributedString(p().hdr_italics, overrideCat);
        return null;
    }

    /**
     * Groups come from this panel's filter set, then the parent's, and finally a single-element
     * list holding this panel's filter group, which may be null.
     */
    private List<TxGroup> getTxGroups() throws SQLException
    {
        if (getFilterSet() != null)
            return getFilterSet().getGroups();

        if (parent.getFilterSet() != null)
            return parent.getFilterSet().getGroups();

        List<TxGroup> groups = new LinkedList();
        groups.add(getFilterGroup());
        return groups;
    }
}
