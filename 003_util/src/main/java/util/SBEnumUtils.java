package util;

public class SBEnumUtils {

    private SBEnumUtils() {
    }

    /**
     * The constant whose name matches, ignoring case, or null when none does.
     */
    public static <T extends Enum<T>> T searchEnum(Class<T> enumClass, String name) {
        for (T e : enumClass.getEnumConstants()) {
            // A null name never matches, because equalsIgnoreCase returns false for null.
            if (e.name().equalsIgnoreCase(name)) {
                return e;
            }
        }
        return null;
    }
}
