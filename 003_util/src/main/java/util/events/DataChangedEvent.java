/*
 * Immutable record of one data change: what kind of change it was, which class it affected, and
 * the changed object or list of objects. All three fields take part in equals and hashCode, so two
 * separately built events describing the same change compare equal.
 */
package util.events;

import java.util.List;
import java.util.Objects;

public class DataChangedEvent {

    /**
     * The three kinds of change an event can report; getDescription turns each one into a
     * past-tense verb.
     */
    public enum ChangeType {
        Addition, Deletion, Update 
    }
    
    private final ChangeType changeType;
    private final Class klass;
    private final Object obj;
    
    public DataChangedEvent(ChangeType type, Class klass, Object obj) {
        this.changeType = type;
        this.klass = klass;
        this.obj = obj;
    }
    
    public ChangeType getType() {
        return changeType;
    }
    
    public Class getChangeClass() {
        return klass;
    }
    
    public Object getChangeObj() {
        return obj;
    }
    
    /**
     * Builds "DataChangeEvent ", then a verb, then the class name. A List payload adds its size
     * and a plural "s": an Addition with class a.B and a three-element list gives "DataChangeEvent
     * added 3 a.Bs", and a single object gives "DataChangeEvent added a.B". A null class leaves
     * just the verb.
     */
    public String getDescription() {
        StringBuilder sb = new StringBuilder("DataChangeEvent ");
        switch (changeType) {
            case Addition: 
                sb.append("added "); break;
            case Deletion: 
                sb.append("deleted "); break;
            case Update:
                sb.append("updated "); break;
        }
        if (klass != null) {
            if (obj != null && obj instanceof List) {
                sb.append(((List)obj).size()).append(" ").append(klass.getName()).append("s");
            } else {
                sb.append(klass.getName());
            }
        }
        return sb.toString();
    }

    /**
     * Hashes the same three fields that equals compares, so equal events hash alike; null fields
     * contribute 0.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 97 * hash + Objects.hashCode(this.changeType);
        hash = 97 * hash + Objects.hashCode(this.klass);
        hash = 97 * hash + Objects.hashCode(this.obj);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DataChangedEvent other = (DataChangedEvent) obj;
        if (this.changeType != other.changeType) {
            return false;
        }
        if (!Objects.equals(this.klass, other.klass)) {
            return false;
        }
        if (!Objects.equals(this.obj, other.obj)) {
            return false;
        }
        return true;
    }
}
