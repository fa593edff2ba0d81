package model2_1;

/**
 * A lithology named in an imported file, to be matched to a lithology of the dictionary before
 * the intervals using it are added to workspace wells.
 */
public class WsLithology {

    private final String descr;
    /**
     * Null until the lithology is matched. It may be reset at any time, so it is the only part
     * that changes.
     */
    private Lithology link;

    public WsLithology(String descr) {
        this.descr = descr;
    }

    public String getDescr() {
        return descr;
    }

    /** The dictionary lithology it is matched to, or null. */
    public Lithology getLink() {
        return link;
    }

    public void setLink(Lithology link) {
        this.link = link;
    }

    /**
     * Lists of lithologies show the description as written in the file.
     */
    @Override
    public String toString() {
        return descr;
    }
}
