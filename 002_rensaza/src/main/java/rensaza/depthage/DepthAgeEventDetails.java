package rensaza.depthage;

import model2_1.SBEvent;

/**
 * A composite standard event found in a well: its depth in the well (metres) and its age in the
 * standard (Ma), as offered for snapping depth-age nodes.
 */
public class DepthAgeEventDetails {

    private final int eventID;
    private final String name;
    private final SBEvent.EventType type;
    private final double depth;
    private final double age;

    public DepthAgeEventDetails(int eventID, String name, SBEvent.EventType type, double depth, double age) {
        this.eventID = eventID;
        this.name = name;
        this.type = type;
        this.depth = depth;
        this.age = age;
    }

    public int getEventID() {
        return eventID;
    }

    public double getDepth() {
        return depth;
    }

    public double getAge() {
        return age;
    }

    /** The event's well type prefix and name, e.g. "Top G. menardii". */
    public String getNameAndTypeString() {
        // The type may be null, and a type whose prefix is empty gives the bare name, so the
        // result never starts with a space.
        String prefix = type == null ? "" : type.toString(true);
        return prefix.isEmpty() ? name : prefix + " " + name;
    }
}
