/*
 * Holds the identity and header fields of one well returned by a search, so that a result list can
 * show them. The constructor takes every field and the getters only return them, so a result never
 * changes once built.
 */
package model2_1;

/** A well found by a search of another well database, with the header fields shown in the results. */
public class WellSearchResult {

    private final int wellID;
    /**
     * Any of these may be null: the constructor stores whatever the caller passes and checks
     * nothing.
     */
    private final String wellName, wellCode, country, field, operator, county, permission;
    private final char units;

    /**
     * The argument order follows the field order; all seven String arguments share a type, so
     * swapping two of them still compiles.
     */
    public WellSearchResult(int wellID, String wellName, String wellCode, String country, String field, String operator,
            String county, String permission, char units) {
        this.wellID = wellID;
        this.wellName = wellName;
        this.wellCode = wellCode;
        this.country = country;
        this.field = field;
        this.operator = operator;
        this.county = county;
        this.permission = permission;
        this.units = units;
    }

    public int getWellID() {
        return wellID;
    }

    public String getWellName() {
        return wellName;
    }

    public String getWellCode() {
        return wellCode;
    }

    public String getCountry() {
        return country;
    }

    public String getField() {
        return field;
    }

    public String getOperator() {
        return operator;
    }

    public String getCounty() {
        return county;
    }

    public String getPermission() {
        return permission;
    }

    /** Depth units 'M' or 'F'. */
    public char getUnits() {
        return units;
    }
}
