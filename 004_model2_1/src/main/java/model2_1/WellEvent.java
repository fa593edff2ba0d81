package model2_1;

import model2_1.api.Discipline;

import util.DepthUtils;
import util.InvalidFieldException;
import util.status.MergeStatus;
import util.status.SbugsStatus;

/**
 * An event of the dictionary recognised at a sample of a well interpretation (table EVENTS), as
 * a top, base or single event, with a confidence, qualifier, comment, the discipline and analyst
 * who recognised it, and optional depth errors above (minus) and below (plus) the sample.
 */
public class WellEvent extends model2_1.wellinterp.InterpItem implements SbugsSampleObject {

    private final SBEvent event;
    private final SBEvent.EventType type;
    private Sample sample;
    private final AgeConfidence confidence;
    private final String qualifier;
    private String comments;
    private final Double errMinus;
    private final Double errPlus;
    private final char discID;
    private final int analyst;

    private WellEvent link;

    WellEvent(SBdb db, int wellID, int interpID, Builder b) {
        super(db, wellID, interpID, b.audit);
        this.event = b.event;
        this.type = b.type;
        this.sample = b.sample;
        this.confidence = b.confidence;
        this.qualifier = b.qualifier;
        this.comments = b.comments;
        this.errMinus = b.errMinus;
        this.errPlus = b.errPlus;
        this.discID = b.discID;
        this.analyst = b.analyst;
        // A connected database means the event is read as stored; otherwise it is new.
        this.status = db.isConnected() ? SbugsStatus.STORED : SbugsStatus.NOTSTORED;
    }

    public SBEvent getEvent() {
        return event;
    }

    public SBEvent.EventType getTypeObj() {
        return type;
    }

    public char getCharType() {
        return type.getChar();
    }

    /** The type as shown for wells, e.g. "Top". */
    public String getType() {
        return getType(type);
    }

    public static String getType(SBEvent.EventType type) {
        // A null type shows as an empty string.
        return type != null ? type.toString(true) : "";
    }

    public static String getType(char type) {
        SBEvent.EventType t = SBEvent.EventType.parseType(String.valueOf(type));
        return getType(t);
    }

    public Sample getSample() {
        return sample;
    }

    /** Puts the event at another sample (the one its sample was merged into). */
    void setSample(Sample sample) {
        this.sample = sample;
    }

    public int getSampID() {
        // An event without a sample reports sample id 0.
        return sample != null ? sample.getSampID() : 0;
    }

    public AgeConfidence getConfidence() {
        return confidence;
    }

    public IGDIntervalZone.Boundary getConfidenceAsBoundary() {
        return confidence.getBoundary();
    }

    public String getQualifier() {
        // A null qualifier reads as "", so the link comparison treats null and empty as equal.
        return qualifier != null ? qualifier : "";
    }

    public String getComments() {
        return comments;
    }

    void setComments(String comments) {
        this.comments = comments;
    }

    /** Depth error above the sample, metres, or null. */
    public Double getErrMinus() {
        return errMinus;
    }

    /** Depth error below the sample, metres, or null. */
    public Double getErrPlus() {
        return errPlus;
    }

    /** The discipline that recognised the event, 0 when not given. */
    public char getDiscID() {
        return discID;
    }

    /** The discipline that recognised the event, else that of its taxon. */
    public Discipline getDiscipline() {
        // This prefers the recognising discipline; getDiscIDTaxon prefers the taxon's. Keep the
        // two orders distinct.
        Discipline d = Discipline.getDisc(discID);
        return d != null ? d : getTaxonDisc();
    }

    /** The discipline of the event's taxon, else the one that recognised it. */
    public Discipline getDiscIDTaxon() {
        Discipline d = getTaxonDisc();
        return d != null ? d : Discipline.getDisc(discID);
    }

    private Discipline getTaxonDisc() {
        return event.getTaxon() != null ? event.getTaxon().getDisc() : null;
    }

    public int getAnalyst() {
        return analyst;
    }

    public String getAnalystString() throws java.sql.SQLException, util.SBException {
        // Analyst 0 means none and gives an empty abbreviation without a lookup.
        Userdef u = analyst != 0 ? db.getUser(analyst) : null;
        return u != null ? u.getAbr() : "";
    }

    public WellEvent getLink() {
        return link;
    }

    /** Links a workspace event to a database event and compares them. */
    public void setLink(WellEvent link) {
        this.link = link;
        // Unlinking marks the event as not stored.
        if (link == null) {
            status = SbugsStatus.NOTSTORED;
            return;
        }
        // Starts as stored; each differing field below may change the resulting status.
        MergeStatus ms = new MergeStatus(SbugsStatus.STORED);
        ms.compareStringField("Qualifier", getQualifier(), link.getQualifier(), false);
        // Comments are compared raw, unlike the qualifier, so null and "" can differ here.
        ms.compareStringField("Comments", comments, link.comments, true);
        // The Builder's default and setter keep confidence non-null, so name() is called directly.
        ms.compareStringField("Confidence", confidence.name(), link.confidence.name(), false);
        status = ms.getStatus();
    }

    @Override
    public String getSortEntry() {
        // Sorts by sample depth, then type, then event name.
        return depthKey(sample) + " " + type + " " + event.getName();
    }

    /** Whether another event is of the same (or linked) dictionary event and type. */
    @Override
    public boolean isFuncEquivalent(util.SortEntry second) {
        if (!(second instanceof WellEvent)) {
            return false;
        }
        WellEvent o = (WellEvent) second;
        // Links count in either direction, but the type must still match.
        boolean same = o.event == event || o.event == event.getLink() || o.event.getLink() == event;
        return same && o.type == type;
    }

    @Override
    public String toString() {
        return toString(true, false, false);
    }

    /**
     * The event as text: its type, name (or abbreviation), qualifier and, when sample is set, the
     * sample it is at; confidence adds a confidence below confident.
     */
    public String toString(boolean showType, boolean showSample, boolean showConfidence) {
        // Defaults: metres, qualifier shown, event names rather than abbreviations.
        return toString(showType, showSample, showConfidence, 'M', true, false, true);
    }

    /**
     * As toString(boolean, boolean, boolean) with the sample depth in the given units; abrs uses
     * the event's abbreviation, eventNames the event's name rather than its taxon's.
     */
    public String toString(boolean showType, boolean showSample, boolean showConfidence, char units,
            boolean showQualifier, boolean abrs, boolean eventNames) {
        StringBuilder sb = new StringBuilder();
        String t = showType ? getType() : "";
        if (!t.isEmpty()) {
            sb.append(t).append(' ');
        }
        // The taxon's name replaces the event's only when eventNames is false and a taxon exists.
        if (!eventNames && event.getTaxon() != null) {
            sb.append(event.getTaxon());
        } else {
            sb.append(event.toString(abrs));
        }
        if (showQualifier && qualifier != null && !qualifier.isEmpty()) {
            sb.append(' ').append(qualifier);
        }
        // Confident events add nothing, so only weaker confidences appear.
        if (showConfidence && confidence != AgeConfidence.CONFIDENT) {
            sb.append(" (").append(confidence).append(')');
        }
        if (showSample && sample != null) {
            // Depth is stored in metres; 'F' converts and labels it ft, any other unit is labelled
            // m.
            sb.append(" @ ").append(DepthUtils.convFromM(sample.getDepth(), units)).append(units == 'F' ? "ft" : "m");
        }
        return sb.toString();
    }

    /** The values of an event being recognised in a well. */
    public static class Builder {
        SBEvent event;
        SBEvent.EventType type;
        Sample sample;
        AgeConfidence confidence = AgeConfidence.CONFIDENT;
        String qualifier;
        String comments;
        Double errMinus;
        Double errPlus;
        char discID;
        int analyst;
        Audit audit;

        public Builder(SBEvent event, SBEvent.EventType type, Sample sample) {
            this.event = event;
            this.type = type;
            this.sample = sample;
        }

        /**
         * The copy keeps the original's audit along with every value.
         */
        public static Builder copyOf(WellEvent e) {
            Builder b = new Builder(e.event, e.type, e.sample).confidence(e.confidence).qualifier(e.qualifier)
                    .comments(e.comments).errors(e.errMinus, e.errPlus).disc(e.discID).analyst(e.analyst);
            b.audit = e.audit;
            return b;
        }

        public Builder sample(Sample sample) {
            this.sample = sample;
            return this;
        }

        public Builder confidence(AgeConfidence confidence) {
            // A null confidence falls back to CONFIDENT, keeping the field non-null.
            this.confidence = confidence != null ? confidence : AgeConfidence.CONFIDENT;
            return this;
        }

        public Builder qualifier(String qualifier) {
            this.qualifier = qualifier;
            return this;
        }

        public Builder comments(String comments) {
            this.comments = comments;
            return this;
        }

        public Builder errors(Double errMinus, Double errPlus) {
            this.errMinus = errMinus;
            this.errPlus = errPlus;
            return this;
        }

        public Builder disc(char discID) {
            this.discID = discID;
            return this;
        }

        public Builder analyst(int analyst) {
            this.analyst = analyst;
            return this;
        }

        public SBEvent getEvent() {
            return event;
        }

        public SBEvent.EventType getType() {
            return type;
        }

        void validate() throws InvalidFieldException {
            // Event, type and sample are all required before an event is built.
            if (event == null || type == null || sample == null) {
                throw new InvalidFieldException("An event needs a dictionary event, a type and a sample.");
            }
            // SINGLE is allowed only for single dictionary events, and top or base only for the
            // others.
            if ((type == SBEvent.EventType.SINGLE) != event.isSingle()) {
                throw new InvalidFieldException("'" + event + "' cannot be used as " + (event.isSingle() ? "a top or base" : "a single event") + ".");
            }
        }
    }
}
