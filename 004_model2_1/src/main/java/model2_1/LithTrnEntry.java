package model2_1;

/**
 * An entry of a lithology translation scheme: a lithology code or description used elsewhere
 * and the code of the dictionary lithology it stands for (-1: none).
 */
public class LithTrnEntry {

    /**
     * The matching key when the scheme uses codes; otherwise descr is matched.
     */
    private int code;
    private String descr;
    private int sbugsCode;

    /**
     * Values are kept as given; LithTrnScheme.storeAll writes them unchecked.
     */
    public LithTrnEntry(int code, String descr, int sbugsCode) {
        this.code = code;
        this.descr = descr;
        this.sbugsCode = sbugsCode;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public int getSbugsCode() {
        return sbugsCode;
    }

    public void setSbugsCode(int sbugsCode) {
        this.sbugsCode = sbugsCode;
    }
}
