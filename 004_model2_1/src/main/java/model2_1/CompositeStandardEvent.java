package model2_1;

import java.awt.Color;
import java.util.Date;

import model2_1.api.Discipline;

import util.status.SbugsStatus;

/**
 * An event of a composite standard (table CMPSTDEV): a dictionary event used as a top, base or
 * single event at a position on the standard's scale (CSU, composite standard unit, or an age),
 * with error limits, a confidence and a comment.
 */
public class CompositeStandardEvent implements SbugsStatus, util.SortEntry {

    private final int stdID;
    private final SBEvent event;
    private final SBEvent.EventType type;
    private double csu;
    private Double errMinus;
    private Double errPlus;
    private AgeConfidence confidence;
    private String comments;
    private final Audit audit;
    Color status = SbugsStatus.STORED;

    /**
     * The audit is taken as the builder holds it; a builder without one, as after
     * clearAuditModifier, gives the event a new Audit.
     */
    CompositeStandardEvent(int stdID, Builder b) {
        this.stdID = stdID;
        this.event = b.event;
        this.type = b.type;
        this.csu = b.csu;
        this.errMinus = b.errMinus;
        this.errPlus = b.errPlus;
        this.confidence = b.confidence;
        this.comments = b.comments;
        this.audit = b.audit != null ? b.audit : new Audit();
    }

    public int getStdID() {
        return stdID;
    }

    public SBEvent getEvent() {
        return event;
    }

    public int getEvID() {
        return event.getEvID();
    }

    public String getName() {
        return event.getName();
    }

    public SBEvent.EventType getType() {
        return type;
    }

    /** The type's character, e.g. 'T' for a top. */
    public char getEvType() {
        return type.getChar();
    }

    public String getEvTypeString() {
        return getEvTypeString(type);
    }

    /** The prefix shown for a type in composite standards, e.g. "Top"; "Event" for single events. */
    public static String getEvTypeString(SBEvent.EventType type) {
        if (type == null) {
            return "";
        }
        String s = type.toString(false);
        // SINGLE has an empty short name, so single events get the word "Event"; other types with
        // an empty name stay empty.
        return s.isEmpty() && type == SBEvent.EventType.SINGLE ? "Event" : s;
    }

    public double getCSU() {
        return csu;
    }

    public Double getErrMinus() {
        return errMinus;
    }

    public Double getErrPlus() {
        return errPlus;
    }

    public AgeConfidence getConfidence() {
        return confidence;
    }

    public String getComments() {
        return comments;
    }

    public Audit getAudit() {
        return audit;
    }

    /** The discipline of the event's taxon, or null. */
    public Discipline getDisc() {
        return event.getTaxon() != null ? event.getTaxon().getDisc() : null;
    }

    /**
     * The plus error comes before the minus error here, the reverse of the field order, so callers
     * must pass them in this order.
     */
    void setCsu(double csu, Double errPlus, Double errMinus, AgeConfidence confidence) {
        this.csu = csu;
        this.errPlus = errPlus;
        this.errMinus = errMinus;
        this.confidence = confidence;
    }

    void setComments(String comments) {
        this.comments = comments;
    }

    @Override
    public Color getStatus() {
        return status;
    }

    @Override
    public String statusString() {
        // Any status other than STORED and PARTSTORED reads as "Not stored".
        return status == SbugsStatus.STORED ? "Stored" : status == SbugsStatus.PARTSTORED ? "Part stored" : "Not stored";
    }

    @Override
    public String getSortEntry() {
        // The type is part of the key, so a top and a base of one dictionary event sort as
        // separate entries.
        return event.getName() + " " + type;
    }

    /** Whether another event is of the same (or linked) dictionary event and type. */
    @Override
    public boolean isFuncEquivalent(util.SortEntry second) {
        if (!(second instanceof CompositeStandardEvent)) {
            return false;
        }
        CompositeStandardEvent o = (CompositeStandardEvent) second;
        // The link is followed one step in either direction, not along a chain of links. Events of
        // the same dictionary event but a different type are never equivalent.
        return (o.event == event || o.event == event.getLink() || o.event.getLink() == event) && o.type == type;
    }

    /** The event's name without its type. */
    public String toStringName() {
        return event.toString();
    }

    @Override
    public String toString() {
        return toString(true, false, false, false, true);
    }

    /**
     * The event as text: with its type prefix (showType), its position (showCSU), confidence below
     * confident (showConfidence), its abbreviation (abrs) and its name or else its taxon's
     * (eventNames).
     */
    public String toString(boolean showType, boolean showCSU, boolean showConfidence, boolean abrs, boolean eventNames) {
        String prefix = showType ? getEvTypeString() : "";
        // The taxon name is used only when event names are off and the event has a taxon;
        // otherwise the event's own name is shown.
        String name = !eventNames && event.getTaxon() != null ? event.getTaxon().toString() : event.toString(abrs);
        return (prefix.isEmpty() ? "" : prefix + " ") + name + (showCSU ? " (" + csu + ")" : "")
                + (showConfidence && confidence != AgeConfidence.CONFIDENT ? " (" + confidence + ")" : "");
    }

    /** The values of a composite standard event being made or edited. */
    public static class Builder {
        SBEvent event;
        /**
         * Until set, an event is a single event placed at 0 with confidence CONFIDENT.
         */
        SBEvent.EventType type = SBEvent.EventType.SINGLE;
        double csu;
        Double errMinus;
        Double errPlus;
        AgeConfidence confidence = AgeConfidence.CONFIDENT;
        String comments;
        Audit audit;

        public Builder() {
        }

        /** A copy of an event's values (its audit included). */
        public static Builder copyOf(CompositeStandardEvent e) {
            Builder b = new Builder();
            b.event = e.event;
            b.type = e.type;
            b.csu = e.csu;
            b.errMinus = e.errMinus;
            b.errPlus = e.errPlus;
            b.confidence = e.confidence;
            b.comments = e.comments;
            // The audit is copied, so changes made through the builder do not reach the copied
            // event's audit.
            b.audit = new Audit(e.audit);
            return b;
        }

        public Builder event(SBEvent event) {
            this.event = event;
            return this;
        }

        public Builder type(SBEvent.EventType type) {
            this.type = type;
            return this;
        }

        public Builder csu(double csu) {
            this.csu = csu;
            return this;
        }

        public Builder csu(Double csu) {
            // A null position is stored as 0, since the position is a primitive.
            this.csu = csu != null ? csu : 0;
            return this;
        }

        public Builder errMinus(Double errMinus) {
            this.errMinus = errMinus;
            return this;
        }

        public Builder errPlus(Double errPlus) {
            this.errPlus = errPlus;
            return this;
        }

        public Builder confidence(AgeConfidence confidence) {
            // Null falls back to CONFIDENT, so the built event always has a confidence.
            this.confidence = confidence != null ? confidence : AgeConfidence.CONFIDENT;
            return this;
        }

        public Builder comment(String comments) {
            this.comments = comments;
            return this;
        }

        public Builder audit(Audit audit) {
            this.audit = audit;
            return this;
        }

        /** Marks the builder as changed here, so the stored modifier is replaced when saved. */
        public Builder clearAuditModifier() {
            // Without an audit, building gives the event a new Audit instead of the stored one.
            audit = null;
            return this;
        }

        public SBEvent getEvent() {
            return event;
        }

        public SBEvent.EventType getType() {
            return type;
        }

        public double getCSU() {
            return csu;
        }

        public Double getErrMinus() {
            return errMinus;
        }

        public Double getErrPlus() {
            return errPlus;
        }

        /** The lowest position the event may have: its CSU less its minus error. */
        public double getMinCSU() {
            // The code treats the minus error as a position, not an offset. For example, position
            // 12 and minus error 10 give 10; a minus error of 14 gives 12.
            return errMinus != null ? Math.min(csu, errMinus) : csu;
        }

        /** The highest position the event may have: its CSU plus its plus error. */
        public double getMaxCSU() {
            // The plus error is likewise compared as a position: position 12 and plus error 15
            // give 15; a plus error of 9 gives 12.
            return errPlus != null ? Math.max(csu, errPlus) : csu;
        }

        public AgeConfidence getConfidence() {
            return confidence;
        }

        public String getComments() {
            return comments;
        }

        public Date getModified() {
            return audit != null ? audit.getModified() : null;
        }

        /** Abbreviation of the user who last changed the event, or "" (also when the users cannot be read). */
        public String getModifier(SBdb db) {
            try {
                // A modifier of 0 counts as no modifier, so no user is looked up.
                Userdef u = audit != null && audit.getModifier() != 0 ? db.getUser(audit.getModifier()) : null;
                return u != null ? u.getAbr() : "";
            } catch (java.sql.SQLException e) {
                return "";
            }
        }

        @Override
        public String toString() {
            String prefix = getEvTypeString(type);
            return (prefix.isEmpty() ? "" : prefix + " ") + event;
        }
    }
}
