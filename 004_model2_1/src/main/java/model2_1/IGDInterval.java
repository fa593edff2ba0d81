package model2_1;

import java.util.List;

import model2_1.wellinterp.InterpItem;

/**
 * An interval of a well interpretation between a top and a base sample: a zone of a
 * stratigraphic scheme (IGDIntervalZone) or a palaeoenvironment (IGDIntervalEnv). Also the
 * names and numbers of the interpretation ("IGD") types:
 * 2 lithostratigraphy, 3 chronostratigraphy, 4 biozones, 5 palaeoenvironments, 10 sequence
 * stratigraphy and 26 magnetostratigraphy (chrons).
 */
public abstract class IGDInterval extends InterpItem {

    protected Sample topSample;
    protected Sample baseSample;
    protected String comments;

    /**
     * IGD_TYPES, IGD_NAMES and DATA_TYPES are parallel arrays. For example, index 2 holds type 4,
     * "Biozones" and data type 11. Adding a type means extending all three.
     */
    private static final int[] IGD_TYPES = {2, 3, 4, 5, 10, 26};
    private static final String[] IGD_NAMES = {"Lithostratigraphy", "Chronostratigraphy", "Biozones",
        "Palaeoenvironments", "Sequence stratigraphy", "Magnetostratigraphy"};
    /** Organiser data types of the IGD types above. */
    private static final int[] DATA_TYPES = {12, 10, 11, 15, 13, 10};

    protected IGDInterval(SBdb db, int wellID, int interpID, Sample topSample, Sample baseSample, String comments,
            Audit audit) {
        super(db, wellID, interpID, audit);
        this.topSample = topSample;
        this.baseSample = baseSample;
        this.comments = comments;
    }

    public abstract int getIGDType();

    public Sample getTopSample() {
        return topSample;
    }

    public Sample getBaseSample() {
        return baseSample;
    }

    public String getComments() {
        return comments;
    }

    /** The display name of an IGD type, e.g. 4 gives "Biozones"; "" for an unknown type. */
    public static String getIGDName(int igdType) {
        for (int i = 0; i < IGD_TYPES.length; i++) {
            if (IGD_TYPES[i] == igdType) {
                return IGD_NAMES[i];
            }
        }
        return "";
    }

    /** The IGD type of a display name given by getIGDName, or 0. */
    public static int getIGDType(String name) {
        for (int i = 0; i < IGD_NAMES.length; i++) {
            // Names must match exactly, including case.
            if (IGD_NAMES[i].equals(name)) {
                return IGD_TYPES[i];
            }
        }
        return 0;
    }

    /** The organiser data type holding an IGD type's intervals, e.g. 4 gives 11 (biozones). */
    public static int igdType2dType(int igdType) {
        for (int i = 0; i < IGD_TYPES.length; i++) {
            if (IGD_TYPES[i] == igdType) {
                return DATA_TYPES[i];
            }
        }
        // An unknown type gives -1 here, unlike the 0 and "" returned by the other lookups.
        return -1;
    }

    /** The IGD type of an organiser data type, e.g. 11 gives 4; SQ picks (14) give 10. */
    public static int dType2IGDtype(int dType) {
        // 14 is not in DATA_TYPES, so it is handled first. Data type 10 appears twice, and the
        // first match means 10 always gives 3, never 26.
        if (dType == 14) {
            return 10;
        }
        for (int i = 0; i < DATA_TYPES.length; i++) {
            if (DATA_TYPES[i] == dType) {
                return IGD_TYPES[i];
            }
        }
        return 0;
    }

    /** The sample of a well with the given ID, or null. */
    static Sample findSample(List<Sample> samples, int sampID) {
        // A null list or an ID of 0 or below gives null without searching.
        if (samples != null && sampID > 0) {
            for (Sample s : samples) {
                if (s.getSampID() == sampID) {
                    return s;
                }
            }
        }
        return null;
    }

    /** The ID of a sample, or 0 for none. */
    static int sampID(Sample sample) {
        return sample != null ? sample.getSampID() : 0;
    }
}
