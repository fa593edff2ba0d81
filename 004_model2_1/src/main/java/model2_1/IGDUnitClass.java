package model2_1;

/**
 * What an age reference of a unit points at: a stored unit (IGDUnitBase) or a unit still being
 * edited (IGDUnitBase.Builder). A unit's limit can be derived from a percentage of the interval
 * between such a unit's youngest and oldest ages.
 */
public interface IGDUnitClass {

    String getName();

    int getHier();

    /** Youngest (upper) age, Ma. */
    double getUage();

    /** Oldest (lower) age, Ma. */
    double getLage();
}
