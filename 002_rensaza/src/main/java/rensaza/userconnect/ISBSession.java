package rensaza.userconnect;

import model2_1.SBdb;

/**
 * The running session as seen by code that only needs its database.
 */
public interface ISBSession {

    /**
     * The database connection of the running session.
     */
    SBdb getDB();
}
