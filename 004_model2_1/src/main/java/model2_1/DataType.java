package model2_1;

/**
 * The kinds of stratigraphic interpretation that schemes, panels and correlations deal with.
 */
public enum DataType {
    /**
     * The numbers are the IGD types that DEXFile iterates over (2, 3, 4, 10). EVENT has no schemes
     * and uses 0.
     */
    EVENT(0), LITHOSTRAT(2), CHRONOSTRAT(3), BIOZONE(4), SEQUENCE(10);

    /** The IGD (interval scheme) type number of the IGD_SCH table. */
    private final int igdType;

    DataType(int igdType) {
        this.igdType = igdType;
    }

    /** The IGD scheme type of a data type, e.g. LITHOSTRAT gives 2; EVENT, which has no schemes, gives 0. */
    public static int getIGDType(DataType type) {
        return type.igdType;
    }
}
