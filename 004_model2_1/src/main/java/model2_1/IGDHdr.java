package model2_1;

/**
 * The header of a scheme's use in a well interpretation (table IGD_HDR): comments on the
 * interpretation, its source and who authorised it.
 */
public class IGDHdr {

    private final int schID;
    private String comments;
    private String source;
    private String authorised;

    /**
     * Texts are stored exactly as given, nulls included.
     */
    IGDHdr(int schID, String comments, String source, String authorised) {
        this.schID = schID;
        this.comments = comments;
        this.source = source;
        this.authorised = authorised;
    }

    public int getSchID() {
        return schID;
    }

    public String getComments() {
        return comments;
    }

    public String getSource() {
        return source;
    }

    public String getAuthorised() {
        return authorised;
    }

    /**
     * The scheme ID stays fixed; only the texts change.
     */
    void set(String comments, String source, String authorised) {
        this.comments = comments;
        this.source = source;
        this.authorised = authorised;
    }
}
