package ixtenix.panel;

import java.awt.Color;
import java.sql.SQLException;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Observer;
import java.util.StringTokenizer;
import model2_1.Category;
import model2_1.CompositeStandardEvent;
import model2_1.Genus;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TxGroup;
import model2_1.TxGroupSet;
import model2_1.WellEvent;

public class PanelTaxon extends PanelTaxonBase implements Observer {

    private int nTracks;
    private int nCurves;
    private float[][][] curveData;
    private boolean[][] curveHasOutsideCount;
    private String[][] curveLabels;
    private List< TaxonTrack > tracks = new ArrayList();
    private static EnumMap<PanelTaxonProperties.Group,String[]> templateNames;
    private static Color[] templateColours;
    private static float[][] diversityTemplateData;


    @Override
    String getTextTitle(String delim) {
        String titles = "";
        switch (p().track_style) {
            case SINGLE:
                for (TaxonTrack track : tracks) {
                    if (!titles.isEmpty())
                        titles += delim;
                    String trackName = track.name;
                    // A track name containing the delimiter is quoted so the title row still
                    // splits into one field per track.
                    if (track.name.contains(delim)) {
                        trackName = "\"" + trackName + "\"";
                    }
                    titles += trackName;
                }
                break;
            case MULTI:
                // In MULTI style all curves share the first track, so the titles come from its
                // curve names; this assumes at least one track exists.
                for (String s : tracks.get(0).curveNames) {
                    if (!titles.isEmpty())
                        titles += delim;
                    titles += s;
                }
                break;
            default:
                assert false;
        }
        return titles;
    }

    @Override
    String getText(int nSample, String delim) {
        String text = "";
        switch (p().track_style) {
            case SINGLE:
                for (int i = 0; i < nTracks; i++) {
                    if (i > 0) {
                        text += delim;
                    }
                    if (p().showAbundance) {
                        if (curveLabels[nSample][i] != null) {
                            text += curveLabels[nSample][i];
                        }
                    } else {
                        // In SINGLE style the last element of each track's curve array holds the
                        // value shown; zero or negative values print as an empty cell.
                        int nCurve = curveData[nSample][i].length - 1;
                        text += curveData[nSample][i][nCurve] > 0 ? curveData[nSample][i][nCurve] : "";
                        if (p().showFlags) {
                            text += (curveLabels[nSample][i] != null ? curveLabels[nSample][i] : "");
                        }
                    }
                }
                break;
            case MULTI:
                for (int i = 0; i < nCurves; i++) {
                    if (i > 0)
                        text += delim;
                    if (curveData[nSample][0][i] > 0) {
                        // MULTI curves hold running totals, so the shown value is the difference
                        // from the previous curve. For example totals 3, 5, 9 give 3, 2 and 4.
                        float val = curveData[nSample][0][i]
                                - ((i > 0) ? curveData[nSample][0][i - 1] : 0);
                        if (val > 0) {
                            text += val;
                        } else if (curveHasOutsideCount[nSample][i]) {
                            text += "+";
                        }
                    } else if (curveHasOutsideCount[nSample][i]) {
                        text += "+";
                    }
                }
                break;
        }
        return text;
    }

    int getNtracks() {
        return nTracks;
    }

    int getNcurves() {
        return nCurves;
    }

    float[][][] getCurveData() {
        return curveData;
    }

    private String[] getTemplateNames(PanelTaxonProperties p, PanelTaxonOcc occ) throws SQLException {
        switch (p.group) {
            case CAT:
                if (occ.getFilterCat() != null) {
                    return new String[]{occ.getFilterCat().getMnem()};
                }
                break;
            case GROUP: {
                // When iterating over each group in turn, only one track is shown, so a single
                // generic name is enough.
                if (occ.getFilter() == PanelTaxonOcc.Filter.FOR_EACH_GROUP) {
                    return new String[]{"Group"};
                }
                // Return group names if available
                TxGroupSet set = null;
                // A filter set on the occurrence takes precedence over one on the parent panel.
                if (occ.getFilterSet() != null) {
                    set = occ.getFilterSet();
                } else if (parent.getFilterSet() != null) {
                    set = parent.getFilterSet();
                }
                if (set != null) {
                    List<TxGroup> groups = set.getGroups();
                    String[] groupNames = new String[groups.size()];
                    for (int i = 0; i < groupNames.length; i++) {
                        groupNames[i] = groups.get(i).getName();
                    }
                    return groupNames;
                }
                assert false;
                return new String[]{"Group"};
            }
        }
        
        // Names are cached per group, but TOTAL is always rebuilt because its title depends on the
        // current properties.
        if ((templateNames.get(p.group) == null)
                || p.group == PanelTaxonProperties.Group.TOTAL) {

            String[] names = p.group.getCurveNames();

            // The group's own curve names are used unless missing; TOTAL always takes its panel
            // title instead.
            if (names == null || p.group == PanelTaxonProperties.Group.TOTAL) {
                switch (p.group) {
                    case CAT:
                        names = new String[]{"CATA", "CATB", "CATC", "CATD"};
                        break;
                    case GENUS:
                        names = new String[]{"Genusone", "Genustwo", "Genusthree",
                            "Genusfour", "Genusfive", "Genussix"};
                        break;
                    case GROUP:
                        names = new String[]{"Group"};
                        break;
                    case SPEC:
                        names = new String[]{"Species A", "Species B", "Species C",
                            "Species D", "Species E", "Species F",
                            "Species G", "Species H"};
                        break;
                    case SUBTYPE:
                        names = new String[]{"Adult", "Juvenile"};
                        break;
                    case TOTAL:
                        names = new String[]{getPanelTotalTitle(p)};
                        break;
                    default:
                        assert false;
                }
            }
            templateNames.put(p.group, names);
        }
        return templateNames.get(p.group);
    }

    private int getNTemplateTracks(PanelTaxonProperties p, PanelTaxonOcc occ) throws SQLException {
        switch (p.group) {
            case SITU:
            case CONF:
            case CV:
            case SUBTYPE:
                return 2;
            case CAT:
                // A single category filter shows one track; otherwise one per category.
                if (occ.getFilter() instanceof Category)
                    return 1;
                else
                    return 4;
            // The track count follows the same precedence as the names: the occurrence's group
            // set, then one track per group, then the parent's group set.
            case GROUP: {
                if (occ.getFilter() instanceof TxGroupSet)
                    return ((TxGroupSet) occ.getFilter()).getGroups().size();
                else if (occ.getFilter() == PanelTaxonOcc.Filter.FOR_EACH_GROUP)
                    return 1;
                else if (parent.getFilterSet() != null)
                    return parent.getFilterSet().getGroups().size();
                assert false;
                return 1;
            }
            case TOTAL:
                return 1;
            case GENUS:
                return 6;
            case SPEC:
                return 8;
        }
        assert false;
        return 0;
    }

    private Color[] getTemplateColours(PanelTaxonProperties p, PanelTaxonOcc occ) throws SQLException {
        switch (p.group) {
            case SPEC:
            case TOTAL:
                // SPEC and TOTAL tracks get an array of null colours sized to the track count;
                // other groups take the shared template colours, padded with nulls if the template
                // is shorter.
                return new Color[getNTemplateTracks(p, occ)];
            default:
                return Arrays.copyOf(PanelTaxon.templateColours, getNTemplateTracks(p, occ));
        }
    }

    private String [] getTemplateTaxonAlphacodes(PanelTaxonProperties p, PanelTaxonOcc occ) throws SQLException{
        switch (p.group) {
            case SPEC:
                String[] codes = new String[] {"Spc A", "Spc B", "Spc C", "Spc D", "Spc E", "Spc F", "Spc G", "Spc H"};
                // There are only eight placeholder codes, so the SPEC track count must not exceed
                // that.
                assert getNTemplateTracks(p, occ) <= codes.length;
                return codes;
            default:
                return null;
        }
    }

    static float[][] getTemplateDiversityData() {
        // Built lazily once and shared by all panels through the static field; callers receive the
        // same arrays, not copies.
        if (diversityTemplateData == null) {
            diversityTemplateData = new float[8][];
            diversityTemplateData[0] = new float[]{2.78f, 2.88f, 0, 3.21f, 2.95f};
            diversityTemplateData[1] = new float[]{0.9f, 1f, 0, 0, 0};
            diversityTemplateData[2] = new float[]{0, 1f, 0, 0, 1.2f};
            diversityTemplateData[3] = new float[]{2.35f, 3.13f, 2.56f, 3.10f, 3.41f};
            diversityTemplateData[4] = new float[]{1.45f, 1.89f, 1.00f, 1.87f, 2.31f};
            diversityTemplateData[5] = new float[]{0, 1.74f, 0, 1.89f, 2.35f};
            diversityTemplateData[6] = new float[]{0, 2.67f, 0, 3.51f, 1.54f};
            diversityTemplateData[7] = new float[]{2.11f, 2.21f, 1.13f, 1.56f, 0};
        }
        return diversityTemplateData;
    }

    public class PanelTaxonObject {

        TaxonTrack track;
        Sample sample;
        Smpdtl smpdtl;
        WellEvent event;

        PanelTaxonObject(TaxonTrack track, Sample sample, Smpdtl smpdtl) {
            this.track = track;
            this.sample = sample;
            this.smpdtl = smpdtl;
        }

        /**
         * Returns the track's object, or the taxon of a CompositeStandardEvent track
         *
         * @return track object or taxon
         */
        public Object getObject() {
            // For a composite event track the event's taxon is returned rather than the event
            // itself.
            if (track.object instanceof CompositeStandardEvent) {
                return ((CompositeStandardEvent) track.object).getEvent().getTaxon();
            }
            return track.object;
        }

        /**
         * Returns Taxon (both for TaxonTrack or CompositeStandardEvent)
         *
         * @return Taxon
         */
        public Taxon getTaxon() {
            return track.getTaxon();
        }

        /**
         * Returns sample
         *
         * @return sample
         */
        public Sample getSample() {
            return sample;
        }

        public Smpdtl getSmpdtl() {
            return smpdtl;
        }

        /**
         * Returns WellEvent
         *
         * @return WellEvent
         */
        public WellEvent getEvent() {
            return event;
        }
    }
    
    class TaxonTrack {

        final AttributedString attName;
        String name;
        final String codeName;
        final Object object;
        final String[] curveNames;
        float width;
        Double minAge;
        Double maxAge;
        String unit1;
        String unit2;
        Color col1;
        Color col2;
        Integer nSampleTop; // top and base of ranges
        Integer nSampleBase; // -1 indicates outside bounds

        TaxonTrack(AttributedString attName, String name, String[] curveNames, Object object,
                final String code) {
            this.width = p().minWidth;
            this.minAge = null;
            this.maxAge = null;
            this.unit1 = null;
            this.unit2 = null;
            this.col1 = null;
            this.col2 = null;
            // A null name becomes empty so comparisons and tokenising never meet null.
            if (name == null) {
                name = "";
            }
            this.name = name;
            // An empty code is stored as null, so callers only need to test for null.
            if (code == null || code.isEmpty()) {
                this.codeName = null;
            } else {
                this.codeName = code;
            }
            this.curveNames = curveNames;
            this.attName = attName;
            this.object = object;
        }

        String getToken(int i) {
            // Tokens are split on spaces only; the first token is the category and the remaining
            // tokens, rejoined with single spaces, form the name. Index 0 gives the category, 1
            // the name, any other index an empty string. An empty name makes nextToken throw.
            StringTokenizer tok = new StringTokenizer(name, "   ");
            String cat = tok.nextToken();
            if (i == 0) {
                return cat;
            }
            String tname = "";
            if (tok.hasMoreTokens()) {
                tname = tok.nextToken();
            }
            while (tok.hasMoreTokens()) {
                tname += (" " + tok.nextToken());
            }
            if (i == 1) {
                return tname;
            }
            return "";
        }

        boolean hasHeaderData() {
            return (minAge != null || maxAge != null
                    || unit1 != null || unit2 != null);
        }

        /**
         * A non-null outside flag marks the range as open beyond the shown samples: true sets the
         * top to -1, false sets the base to -1. Only a null flag records nSample itself.
         */
        void setDataRange(int nSample, Boolean outside) {
            if (outside != null) {
                if (outside) {
                    nSampleTop = -1;
                } else {
                    nSampleBase = -1;
                }
            } else {
                // Widens the range to cover every sample seen; the first sample sets both top and
                // base because both start null.
                if (nSampleTop == null || nSample < nSampleTop) {
                    nSampleTop = nSample;
                }
                if (nSampleBase == null || nSample > nSampleBase) {
                    nSampleBase = nSample;
                }
            }
        }

        boolean hasData() {
            // A track has data only after both ends of its range are set, whether to a sample
            // index or to -1.
            return nSampleTop != null && nSampleBase != null;
        }

        @Override
        public String toString() {
            return name + " (" + nSampleTop + " - " + nSampleBase + ")";
        }

        /**
         * For Taxon tracks provides taxon reference
         *
         * @return Taxon or null
         */
        private Taxon getTaxon() {
            if (object instanceof Taxon)
                return (Taxon) object;
            else if (object instanceof CompositeStandardEvent)
                return ((CompositeStandardEvent) object).getEvent().getTaxon();
            return null;
        }

    }

    private class TaxonTrackComparator implements Comparator {

        private final PanelTaxonProperties.Sort sort;

        TaxonTrackComparator(PanelTaxonProperties.Sort sort) {
            this.sort = sort;
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Tracks are compared only with other tracks; any other object is rejected rather than
            // ordered arbitrarily.
            if (!(o1 instanceof TaxonTrack && o2 instanceof TaxonTrack)) {
                throw new IllegalArgumentException("Unidentified object in Taxon Track Comparator");
            }
            TaxonTrack t1 = (TaxonTrack) o1;
            TaxonTrack t2 = (TaxonTrack) o2;

            // Generate names for fall back comparison
            String t1name = (t1.object instanceof Taxon)
                    ? ((Taxon) t1.object).toString(false, false, false)
                    : (t1.object instanceof Genus) ? ((Genus) t1.object).toString(false)
                    : t1.name;

            String t2name = (t2.object instanceof Taxon)
                    ? ((Taxon) t2.object).toString(false, false, false)
                    : (t2.object instanceof Genus) ? ((Genus) t2.object).toString(false)
                    : t2.name;

            switch (sort) {

                case SORTAGE:
                    if (t1.object instanceof CompositeStandardEvent && t2.object instanceof CompositeStandardEvent) {
                        CompositeStandardEvent e1 = (CompositeStandardEvent) t1.object;
                        CompositeStandardEvent e2 = (CompositeStandardEvent) t2.object;
                        // Composite events are ordered by ascending CSU; equal values fall through
                        // to the later comparisons.
                        if (e1.getCSU() < e2.getCSU())
                            return -1;
                        else if (e1.getCSU() > e2.getCSU())
                            return 1;
                    } else if (parent.getBlock().getWell() != null) {
                        assert false;
                    }
                    // Equal or missing ages fall through to the species and name comparisons
                case SORTALPHASPEC:
                    // Two taxa are ordered by species name, which ends the comparison even when
                    // species are equal.
                    if (t1.object instanceof Taxon && t2.object instanceof Taxon) {
                        return ((Taxon) t1.object).getSpecies().compareTo(((Taxon) t2.object).getSpecies());
                    }
                    //    Fallthrough   
                case SORTALPHA:
                    // Groups keep the order of their group set when that set is ordered; the
                    // panel's own filter set takes precedence over the parent's.
                    if ((t1.object instanceof TxGroup && t2.object instanceof TxGroup) // Sort using groupset order.
                            && (parent.getFilterSet() != null || getFilterSet() != null)) {
                        assert p().group == PanelTaxonProperties.Group.GROUP;
                        TxGroupSet set = getFilterSet() != null ? getFilterSet() : parent.getFilterSet();
                        if (set.isOrdered()) {
                            return set.compareGroups((TxGroup) t1.object, (TxGroup) t2.object);
                        }
                    }
                    return t1name.compareTo(t2name);
                case SORTDOWNHOLE:
                case SORTUPHOLE: {
                    if (t1.hasData() && t2.hasData()) {
                        if (sort == PanelTaxonProperties.Sort.SORTDOWNHOLE) {
                            // Downhole order sorts by the top sample, then the base sample, then
                            // the name, all ascending.
                            if (t1.nSampleTop < t2.nSampleTop) {
                                return -1;
                            } else if (t1.nSampleTop > t2.nSampleTop) {
                                return 1;
                            }
                            if (t1.nSampleBase < t2.nSampleBase) {
                                return -1;
                            } else if (t1.nSampleBase > t2.nSampleBase) {
                                return 1;
                            }
                            return t1name.compareTo(t2name);
                        } else {                                 // Uphole
                            // In uphole order a base of -1 (outside bounds) is treated as the
                            // deepest possible, so those tracks sort first; without this mapping
                            // they would sort last.
                            int t1nSampleBase = t1.nSampleBase == -1 ? Integer.MAX_VALUE : t1.nSampleBase;
                            int t2nSampleBase = t2.nSampleBase == -1 ? Integer.MAX_VALUE : t2.nSampleBase;
                            // Uphole order sorts by base descending, then top descending, then
                            // name.
                            if (t1nSampleBase > t2nSampleBase) {
                                return -1;
                            } else if (t1nSampleBase < t2nSampleBase) {
                                return 1;
                            }
                            // Equal base
                            if (t1.nSampleTop > t2.nSampleTop) {
                                return -1;
                            } else if (t1.nSampleTop < t2.nSampleTop) {
                                return 1;
                            }
                            return t1name.compareTo(t2name);
                        }

                    } else if (!t1.hasData() && !t2.hasData()) {
                        return t1.name.compareTo(t2.name);
                    } else if (t1.hasData()) {
                        return -1;
                    }
                    return 1;
                }
            }
            assert false;
            return 0;
        }
    }

}
