/*
 * Stand-in for the web user-service client (a sign-in service that can't be reached from here): see
 * UserService_Service. No service answers, so the program's own handling (web services disabled) takes over.
 */
package com.stratadata.wjsbugs.user;

/**
 * Fault the user service raises.
 */
public class UserNotFound_Exception extends Exception {

    public UserNotFound_Exception(String message) {
        super(message);
    }
}
