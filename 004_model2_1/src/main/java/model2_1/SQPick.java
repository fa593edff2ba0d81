package model2_1;

import util.InvalidFieldException;

/**
 * A pick of a sequence stratigraphic surface at a sample of a well interpretation (table SQPICK),
 * with a boundary style, whether it is questionable or observed (rather than inferred), and the
 * informal name it was given.
 */
public class SQPick extends model2_1.wellinterp.InterpItem implements SbugsSampleObject {

    private final Surface surface;
    private Sample sample;
    private final int bnd;
    private final boolean questionable;
    private final boolean observed;
    private String infName;
    private final String qualifier;
    int pickID;

    SQPick(SBdb db, int wellID, int interpID, int pickID, Builder b) {
        super(db, wellID, interpID, b.audit);
        this.pickID = pickID;
        this.surface = b.surface;
        this.sample = b.sample;
        this.bnd = b.bnd;
        this.questionable = b.questionable;
        this.observed = b.observed;
        this.infName = b.infName;
        this.qualifier = b.qualifier;
        // The pick counts as stored only when the database is connected. A pick made in a
        // workspace starts as not stored.
        this.status = db.isConnected() ? STORED : NOTSTORED;
    }

    public Surface getSurface() {
        return surface;
    }

    public int getSurfaceID() {
        return surface.getSurfaceID();
    }

    public Surface.SurfaceType getSurfaceType() {
        return surface.getType();
    }

    /** The surface's name. */
    public String getName() {
        return surface.getName();
    }

    public String getTypeString() {
        return surface.getTypeString();
    }

    public Sample getSample() {
        return sample;
    }

    /** Puts the pick at another sample (the one its sample was merged into). */
    void setSample(Sample sample) {
        this.sample = sample;
    }

    public int getBndInt() {
        return bnd;
    }

    public IGDIntervalZone.Boundary getBnd() {
        return IGDIntervalZone.Boundary.getBnd(bnd);
    }

    public boolean isQuestionable() {
        return questionable;
    }

    public boolean isObserved() {
        return observed;
    }

    /** The name the pick was given in the source data, or null. */
    public String getInfName() {
        return infName;
    }

    public void setInfName(String infName) {
        this.infName = infName;
    }

    /** "?" for a questionable pick, else the stored qualifier or "". */
    public String getQualifier() {
        // A questionable pick always shows "?", even when it was given a qualifier.
        return questionable ? "?" : qualifier != null ? qualifier : "";
    }

    @Override
    public String getSortEntry() {
        // The sample's depth key comes first, so picks sort by depth, then by surface name, then
        // by type.
        return depthKey(sample) + " " + getName() + " " + getTypeString();
    }

    @Override
    public String toString() {
        return (questionable ? "? " : "") + surface + " " + getTypeString();
    }

    /** The values of a pick being made. */
    public static class Builder {
        final SBdb db;
        Surface surface;
        Sample sample;
        int bnd;
        boolean questionable;
        /**
         * A pick is observed unless the builder is told it is inferred.
         */
        boolean observed = true;
        String infName;
        String qualifier;
        Audit audit;

        public Builder(SBdb db, Surface surface, Sample sample, int bnd) {
            this.db = db;
            this.surface = surface;
            this.sample = sample;
            this.bnd = bnd;
        }

        public Builder sample(Sample sample) {
            this.sample = sample;
            return this;
        }

        public Builder informalName(String infName) {
            this.infName = infName;
            return this;
        }

        public Builder questionable(boolean questionable) {
            this.questionable = questionable;
            return this;
        }

        public Builder observed(boolean observed) {
            this.observed = observed;
            return this;
        }

        public Builder qualifier(String qualifier) {
            this.qualifier = qualifier;
            return this;
        }

        public Builder audit(Audit audit) {
            this.audit = audit;
            return this;
        }

        public Sample getSample() {
            return sample;
        }

        public Surface getSurface() {
            return surface;
        }

        /**
         * Only the surface and the sample are required. The boundary, flags, names and audit may
         * stay at their defaults.
         */
        void validate() throws InvalidFieldException {
            if (surface == null) {
                throw new InvalidFieldException("A pick needs a surface.");
            }
            if (sample == null) {
                throw new InvalidFieldException("A pick needs a sample.");
            }
        }
    }
}
