package util;

import java.sql.SQLException;

/**
 * Any object that contains a String that can be compared to other strings for 
 * sorting. The getSortEntry method returns the comparable string value.The 
 * isFuncEquivalent method tests whether the object represents an aspect of 
 * the same function as another object that implements this interface.
 * 
 */
public interface SortEntry {
    
    public String getSortEntry();
    
    /**
     * Unlike getSortEntry, this can fail with SBException or SQLException, so callers must handle
     * both.
     */
    public boolean isFuncEquivalent(SortEntry second) throws SBException, SQLException;
    
}
