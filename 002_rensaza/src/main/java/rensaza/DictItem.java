package rensaza;

/**
 * A numeric code dictionary in a combo box: its ID and name.
 */
class DictItem {

    final int code;
    final String name;

    DictItem(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * The combo box shows this text, so the name appears and the code does not.
     */
    @Override
    public String toString() {
        return name;
    }
}
