package model2_1.api;

/**
 * A person known by a short ID: a user or analyst of a database, or an entry of the web user
 * register.
 */
public interface User {

    /**
     * The short ID the person is known by; getName gives the name.
     */
    String getAbr();

    String getName();

    Discipline getDiscipline();
}
