package util;

/**
 * An interface to fetch a link to an object.
 */
public interface SbugsLink {
    
    /**
     * Returns the linked object. Its type depends on the implementing class.
     */
    public Object getLink();
    
}
