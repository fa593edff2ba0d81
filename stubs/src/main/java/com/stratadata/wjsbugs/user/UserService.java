/*
 * Stand-in for the web user-service client (a sign-in service that can't be reached from here): see
 * UserService_Service. No service answers, so the program's own handling (web services disabled) takes over.
 */
package com.stratadata.wjsbugs.user;

/**
 * The calls the program makes on the user service.
 */
public interface UserService {

    UserWeb getUser(String abr);

    boolean addUserWithDetails(String name, String abr, String website, String discipline)
            throws UserAlreadyExists_Exception, InvalidUserDetails_Exception;

    void updateUser(String originalAbr, String abr, String name, String website, String discipline)
            throws UserNotFound_Exception, UserAlreadyExists_Exception, InvalidUserDetails_Exception;
}
