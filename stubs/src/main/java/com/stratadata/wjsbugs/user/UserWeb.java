/*
 * Stand-in for the web user-service client (a sign-in service that can't be reached from here): see
 * UserService_Service. No service answers, so the program's own handling (web services disabled) takes over.
 */
package com.stratadata.wjsbugs.user;

import model2_1.api.Discipline;
import model2_1.api.User;

/**
 * A user as the user service holds it.
 */
public class UserWeb implements User {

    private String abr;
    private String name;
    private Discipline discipline;

    public String getAbr() {
        return abr;
    }

    public String getName() {
        return name;
    }

    public Discipline getDiscipline() {
        return discipline;
    }
}
