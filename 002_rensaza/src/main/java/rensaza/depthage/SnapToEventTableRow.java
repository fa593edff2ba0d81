/*
 * Holds one candidate snap of a LOC node onto an event and formats it for a table. It keeps the
 * node's depth in metres, its age and boundary, and the event details; depths are converted to the
 * chosen units on output and ages are scaled by the age format's multiplier. buildShiftRequest
 * turns the row into a shift request from the node's position to the event's.
 */
package rensaza.depthage;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import model2_1.IGDIntervalZone;

import util.AgeFormat;
import util.DepthUnits;
import util.DepthUtils;

public class SnapToEventTableRow {

    /**
     * Fraction digits used for ages: three for the MA format and none for any other format.
     */
    public static final int NODE_AGE_PRECISION_MA = 3;
    public static final int NODE_AGE_PRECISION_KA = 0;
    
    private final char units;
    private final AgeFormat ageFormat;
    private final double depth;
    private final double age;
    private final int boundary;
    private final DepthAgeEventDetails event;

    public SnapToEventTableRow(char units, AgeFormat ageFormat, 
            double depth, double age, int boundary, DepthAgeEventDetails event) {
        this.units = units;
        this.ageFormat = ageFormat;
        this.depth = depth;
        this.age = age;
        this.boundary = boundary;
        this.event = event;
    }
    
    public String getBoundaryString() {
        return IGDIntervalZone.getBoundary(boundary);
    }
    
    public String getNodeDepth() {
        double nodeDepth = DepthUtils.convFromM(depth, units, 'W');
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        nf.setMinimumFractionDigits(2);
        return nf.format(nodeDepth);
    }
    
    public String getNodeAge() {
        double nodeAge = age * ageFormat.getMultiplier();
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        nf.setMinimumFractionDigits(getNodeAgePrecision());
        return nf.format(nodeAge);
    }

    public String getEventString() {
        return event.getNameAndTypeString();
    }
    
    /**
     * Prints the event age, then its difference from the node age as event minus node. For
     * example, in MA with a node at 10.0 and an event at 10.25, the text is "10.25 (+0.25)"
     * followed by the format's description; a gap under 0.001 gives " (+0)".
     */
    public String getEventAgeWithDiff() {
        DecimalFormat nf = (DecimalFormat)NumberFormat.getInstance();
        nf.setMaximumFractionDigits(getNodeAgePrecision());
        String result = nf.format(event.getAge() * ageFormat.getMultiplier());
        // The signs are set only after the event age is formatted, so only the difference carries
        // an explicit plus.
        nf.setPositivePrefix("+");
        nf.setNegativePrefix("-");
        String diff = "";
        double min = Math.pow(0.1, getNodeAgePrecision());
        // The threshold is compared against the difference scaled to the display format. For non-MA
        // formats the precision is 0, so min is 1.0 in displayed units.
        if (Math.abs((age - event.getAge()) * ageFormat.getMultiplier()) >= min) {
            diff = " (" + nf.format((event.getAge() - age) * ageFormat.getMultiplier()) + ")";
        } else {
            diff = " (+0)";
        }
        result += diff;
        result += " " + ageFormat.getDescr();
        return result;
    }
    
    public String getEventDepthWithDiff() {
        DepthUnits du = DepthUnits.getUnits(units);
        DecimalFormat nf = (DecimalFormat)NumberFormat.getInstance();
        nf.setMaximumFractionDigits(3);
        String result = nf.format(DepthUtils.convFromM(event.getDepth(), units));
        nf.setPositivePrefix("+");
        nf.setNegativePrefix("-");
        String diff = "";
        // Unlike the age test, this 0.001 threshold is applied in metres, before conversion to the
        // display units.
        if (Math.abs(depth - event.getDepth()) >= Math.pow(0.1, 3)) {
            diff = " (" + nf.format(DepthUtils.convFromM(event.getDepth() - depth, units)) + ")";
        } else {
            diff = " (+0)";
        }
        result += diff;
        result += " " + du.getAbr();
        return result;
    }

    public LOCNodeShiftRequest buildShiftRequest() {
        // The arguments are the node depth, age and boundary, then the event age before the event
        // depth.
        return new LOCNodeShiftRequest(depth, age, boundary, event.getAge(), event.getDepth());
    }

    private int getNodeAgePrecision() {
        if (ageFormat == AgeFormat.MA) {
            return NODE_AGE_PRECISION_MA;
        } else {
            return NODE_AGE_PRECISION_KA;
        }
    }
    
}
