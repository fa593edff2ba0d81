/*
 * Stand-in for the web user-service client (a sign-in service that can't be reached from here): see
 * UserService_Service. No service answers, so the program's own handling (web services disabled) takes over.
 */
package com.stratadata.wjsbugs.user;

import javax.xml.ws.WebServiceException;

/**
 * Makes the port to the user service. No service is reachable here: getting the port always fails.
 */
public class UserService_Service {

    /**
     * A JAX-WS client returns a port proxy here; this stub throws instead.
     */
    public UserService getUserServicePort() {
        throw new WebServiceException("User web service not available");
    }
}
