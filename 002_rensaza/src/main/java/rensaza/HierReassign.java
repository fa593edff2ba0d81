package rensaza;

/**
 * Counts of the linked intervals whose hierarchy level matches, or does not match, the level of
 * the database unit they are linked to.
 */
class HierReassign {

    /**
     * Both start at 0 and are filled by the caller.
     */
    int nMatchingScheme;
    int nNotMatchingScheme;
}
