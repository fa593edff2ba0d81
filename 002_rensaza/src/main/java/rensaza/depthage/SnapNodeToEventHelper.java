/*
 * Finds composite-standard events that a well's events tie to a depth, and turns the ones near
 * each LOC node into rows for a snap-to-event table. buildRowsList loads the composite standard's
 * events and gets depth/age pairs from findMatchingEvents. It then sorts the nodes by depth, then
 * age, and pairs each node with every event that lies strictly between its neighbouring nodes and
 * inside the given depth and age windows. Each event takes its age from the composite standard and
 * its depth from the matching well event's sample.
 */
package rensaza.depthage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import model2_1.CompositeStandard;
import model2_1.CompositeStandardEvent;
import model2_1.LOCNode;
import model2_1.WellEvent;
import model2_1.WellInterp;

import util.AgeFormat;

/**
 * Helper to find the events that match the criteria for snapping.
 */
public class SnapNodeToEventHelper {

    /**
     * Age tolerance used only by the exact-match test in buildRowsList; for that test the depths
     * must be exactly equal.
     */
    public static double AGE_RANGE_TOLERANCE = 0.001; // 0.001 M.Y.
    
    /**
     * Returns an empty list when cs is null or its events are still null after loading. A load
     * failure is logged, and the method carries on with whatever events cs then holds. The nodes
     * list is sorted in place, so the caller sees the new order. Rows are grouped by node in
     * sorted order, and within a node they follow the order of findMatchingEvents.
     */
    public static List<SnapToEventTableRow> buildRowsList(char units, AgeFormat ageFormat,
                CompositeStandard cs, WellInterp wellInterp, double depthRange, 
                double ageRange, List<LOCNode> nodes, boolean hideExactMatches) {

        List<SnapToEventTableRow> rows = new ArrayList<SnapToEventTableRow>();
        
        if (cs != null) {
            try {
                cs.loadEvents();
            } catch (SQLException ex) {
                Logger.getLogger(SnapNodeToEventHelper.class.getName()).log(Level.SEVERE, "Error loading events from composite standard", ex);
            }
            if (cs.getEvents() != null) {
                List<DepthAgeEventDetails> events = SnapNodeToEventHelper.findMatchingEvents(cs, wellInterp);
                
                // Sorting makes the previous and next entries the node's neighbours in depth;
                // nodes at the same depth are ordered by age.
                Collections.sort(nodes, new Comparator<LOCNode>() {

                    @Override
                    public int compare(LOCNode o1, LOCNode o2) {
                        int result = Double.compare(o1.getDepth(), o2.getDepth());
                        if (result == 0) {
                            result = Double.compare(o1.getAge(), o2.getAge());
                        }
                        return result;
                    }
                });

                for (int i=0; i<nodes.size(); i++) {
                    LOCNode node = nodes.get(i);

                    LOCNode lastNode = null;
                    if (i > 0) {
                        lastNode = nodes.get(i-1);
                    }
                    LOCNode nextNode = null;
                    if (i < nodes.size()-1) {
                        nextNode = nodes.get(i+1);
                    }

                    // An event between two adjacent nodes can give a row for both of them: with
                    // nodes at depths 100 and 200 and a depth range of 60, an event at 150 pairs
                    // with each node whose age window it also fits.
                    for (DepthAgeEventDetails event : events) {
                        
                        // skip exact matches (if hidden), events outside the neighbouring nodes
                        // and events outside the depth/age ranges
                        if ( (hideExactMatches && (node.getDepth() == event.getDepth()) && areWithinRange(node.getAge(), event.getAge(), AGE_RANGE_TOLERANCE))
                                ||
                             (lastNode != null && event.getDepth() <= lastNode.getDepth())
                                ||
                             (nextNode != null && event.getDepth() >= nextNode.getDepth()) 
                                ||
                             !(
                                (areWithinRange(node.getDepth(), event.getDepth(), depthRange)) 
                                    && 
                                (areWithinRange(node.getAge(), event.getAge(), ageRange))
                             )
                           ) {
                            continue;
                        }
                        rows.add(new SnapToEventTableRow(units, ageFormat, node.getDepth(), node.getAge(),
                                node.getBnd(), event));
                    }
                }
            }
        }
        
        return rows;
    }

    /**
     * Counts the pairs that findMatchingEvents returns. It does not load events, so it relies on
     * cs already holding them, and it gives 0 when cs or its events are null.
     */
    public static int findNumberOfMatchingEvents(CompositeStandard cs, WellInterp wellInterp) {
        return findMatchingEvents(cs, wellInterp).size();
    }

    /**
     * For each composite-standard event, every well event with the same event ID and the same type
     * object (compared with ==) adds one entry, so one composite event can give several.
     * wellInterp must be non-null whenever cs has events.
     */
    public static List<DepthAgeEventDetails> findMatchingEvents(CompositeStandard cs, WellInterp wellInterp) {

        List<DepthAgeEventDetails> matched = new ArrayList<DepthAgeEventDetails>();
        if (cs != null && cs.getEvents() != null) {
            for (CompositeStandardEvent cse : cs.getEvents()) {
                int compositeEventId = cse.getEvent().getEvID();
                double compositeEventAge = cs.getAge(cse.getCSU());
                for (WellEvent we : wellInterp.getEvents()) {
                    if (we.getEvent().getEvID() == compositeEventId) {
                        if (cse.getType() == we.getTypeObj()) {
                            double eventDepth = we.getSample().getDepth();
                            matched.add(new DepthAgeEventDetails(compositeEventId, 
                                    we.getEvent().toString(), cse.getType(), 
                                    eventDepth, compositeEventAge));
                        }
                    }
                }
            }
        }
        
        return matched;
    }
    
    /**
     * Inclusive at both ends: a=10.5, b=10 and range=0.5 count as within range.
     */
    private static boolean areWithinRange(double a, double b, double range) {
        return (a <= (b + range) && a >= (b - range));
    }
    
}
